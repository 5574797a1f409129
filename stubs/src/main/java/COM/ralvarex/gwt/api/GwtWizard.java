// Stands in for the console host's class COM.ralvarex.gwt.api.GwtWizard: a dialog of several pages
// with Back, Next, Finish and Cancel (or Close) buttons and a sidebar of the pages.
//
// The pages are the top-level components of the view (display_desc / attribute_display /
// components), in their order; the sidebar shows their labels from card_names (else sidebar_contents, else
// their names) and
// each page's comment from card_comments. One GtObjectPanel holds all pages (getPanel()); the wizard
// shows the current page and hides the others. The page map says which page follows which:
// map[i] is the page after page i, -1 none (the last page), -2 page i is left out; without a map the
// pages follow one another. Each button press goes to the listener first as a GtActionEvent whose
// command is the button's text (NEXT_BUTTON or the name given with setNextButtonName, BACK_BUTTON,
// FINISH_BUTTON or the setFinishButtonName name, CANCEL_BUTTON, CLOSE_BUTTON); then, unless the
// listener vetoed it (cancelEvent), Next moves to getNextPage() as it stands after the listener, Back
// to getPreviousPage(), and Finish, Cancel and Close close the wizard with the text as the result. A
// click on the sidebar sends command "click", name "Sidebar", data the page's label, and moves there
// unless vetoed (only up to the furthest page reached). A Next named as the Finish button stands for it:
// the Finish button is hidden, and a press of Next that leads to no page closes the wizard as Finish does.
// The window opens with the size of its largest page (as far as the screen allows), centred on its owner.
package COM.ralvarex.gwt.api;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;

public class GwtWizard extends GwtDialog {

    public static final String BACK_BUTTON = "< Back";
    public static final String NEXT_BUTTON = "Next >";
    public static final String FINISH_BUTTON = "Finish";

    private final GtObject meta;
    private final List<String> pages = new ArrayList<>();
    private final List<String> sidebarLabels = new ArrayList<>();
    private final List<String> comments = new ArrayList<>();
    private int[] pageMap;
    private int currentPage = -1;
    private int nextActivePage = -1;
    private int finishPage = -1;
    private int furthestPage = -1;
    private final Deque<Integer> history = new ArrayDeque<>();
    private final Set<AbstractButton> disabled = new HashSet<>();
    private final AbstractButton back;
    private final AbstractButton next;
    private final AbstractButton finish;
    private final AbstractButton cancel;
    private final DefaultListModel<String> sidebarModel = new DefaultListModel<>();
    private final JList<String> sidebar = new JList<>(sidebarModel);
    private final JLabel comment = new JLabel();

    /** flag: a behaviour switch of the console that the stand-in does not need. */
    public GwtWizard(ServiceProvider provider, String title, boolean modal, GtActionListener listener,
                     GtObject meta, GtObject instance, boolean flag) {
        this(provider, title, modal, listener, meta, instance, flag, false, null, null);
    }

    /** useCloseButton: a Close button in place of Cancel. */
    public GwtWizard(ServiceProvider provider, String title, boolean modal, GtActionListener listener,
                     GtObject meta, GtObject instance, boolean flag, boolean useCloseButton) {
        this(provider, title, modal, listener, meta, instance, flag, useCloseButton, null, null);
    }

    public GwtWizard(ServiceProvider provider, String title, boolean modal, GtActionListener listener,
                     GtObject meta, GtObject instance, boolean flag, boolean useCloseButton, String prefsKey,
                     String prefsSubKey) {
        super(provider, title, null, modal, null,
              new String[] {BACK_BUTTON, NEXT_BUTTON, FINISH_BUTTON, useCloseButton ? CLOSE_BUTTON : CANCEL_BUTTON},
              null, null, NEXT_BUTTON, listener, meta, instance, null, null, flag, useCloseButton, prefsKey,
              prefsSubKey);
        this.meta = meta;
        back = getButton(BACK_BUTTON);
        next = getButton(NEXT_BUTTON);
        finish = getButton(FINISH_BUTTON);
        cancel = getButton(useCloseButton ? CLOSE_BUTTON : CANCEL_BUTTON);

        sidebar.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sidebar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int i = sidebar.locationToIndex(e.getPoint());
                if (i >= 0 && sidebar.isEnabled()) {
                    sidebarClicked(sidebarModel.get(i));
                }
            }
        });
        JDialog window = (JDialog) getWindow();
        Container content = window.getContentPane();
        JScrollPane side = new JScrollPane(sidebar);
        side.setPreferredSize(new Dimension(180, 300));
        content.add(side, BorderLayout.WEST);
        Container north = (Container) ((BorderLayout) content.getLayout()).getLayoutComponent(BorderLayout.NORTH);
        north.add(comment, BorderLayout.SOUTH);

        readPages();
        pageMap = linearMap();
        fit(window);
        showPage(getStartPageNumInPageMap(pageMap));
    }

    /** Sizes the window to its largest page, within the screen, and centres it on its owner. */
    private void fit(JDialog window) {
        Dimension most = new Dimension();
        for (int i = 0; i < pages.size(); i++) {
            for (int j = 0; j < pages.size(); j++) {
                getPanel().setFlagForAttrInPanel(pages.get(j), "invisible", j != i);
            }
            Dimension page = getPanel().getPreferredSize();
            most.setSize(Math.max(most.width, page.width), Math.max(most.height, page.height));
        }
        JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, getPanel());
        Insets border = scroll.getInsets();
        scroll.setPreferredSize(new Dimension(most.width + border.left + border.right, most.height + border.top + border.bottom));
        window.pack();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        window.setSize(Math.min(window.getWidth(), screen.width), Math.min(window.getHeight(), screen.height));
        window.setLocationRelativeTo(window.getOwner());
    }

    /** The page no other page leads to (and not left out): where a page map starts. */
    public static int getStartPageNumInPageMap(int[] pageMap) {
        for (int i = 0; i < pageMap.length; i++) {
            if (pageMap[i] == -2) {
                continue;
            }
            boolean target = false;
            for (int p : pageMap) {
                target |= p == i;
            }
            if (!target) {
                return i;
            }
        }
        return pageMap.length > 0 ? 0 : -1;
    }

    // ----------------------------------------------------------------------------------------
    // Events

    /** Button presses as described at the top; other events go to the listener. */
    public void gtActionPerformed(GtActionEvent e) {
        Object src = e.getSource();
        if (src != back && src != next && src != finish && src != cancel) {
            super.gtActionPerformed(e);
            return;
        }
        if (callback != null) {
            callback.gtActionPerformed(e);
        }
        if (e.isCanceled()) {
            return;
        }
        if (src == next) {
            int p = getNextPage();
            if (p >= 0) {
                moveTo(p, true);
            } else if (!finish.isVisible()) {
                setResult(e.getCommand());
                dispose();
            }
        } else if (src == back) {
            int p = getPreviousPage();
            if (p >= 0) {
                history.poll();
                showPage(p);
            }
        } else {
            setResult(e.getCommand());
            dispose();
        }
    }

    private void sidebarClicked(String label) {
        int target = getPageIndex(sidebarToPageName(label));
        List<Integer> path = pathOf();
        int pos = path.indexOf(target);
        if (target < 0 || target == currentPage || pos < 0 || pos > Math.max(path.indexOf(furthestPage), 0)) {
            updateSidebar();
            return;
        }
        GtActionEvent e = new GtActionEvent(this, "click", "Sidebar", label);
        if (callback != null) {
            callback.gtActionPerformed(e);
        }
        if (!e.isCanceled()) {
            moveTo(target, false);
        } else {
            updateSidebar();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Page map and position

    public void setNewPageMap(int[] pageMap, int currentPage) {
        this.pageMap = pageMap;
        if (currentPage != -3 && currentPage >= 0) {
            moveTo(currentPage, false);
        } else {
            refresh();
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        moveTo(page, false);
    }

    public void setCurrentPage(String pageName) {
        int p = getPageIndex(pageName);
        if (p >= 0) {
            moveTo(p, false);
        }
    }

    /** The page Next leads to: the one set with setNextActivePage, else the page map's; -1 none. */
    public int getNextPage() {
        int p = nextActivePage >= 0 ? nextActivePage : getPageAfter(currentPage);
        return p >= 0 ? p : -1;
    }

    /** The page Back leads to: the page Next came from (see moveTo), else the one the map leads here from. */
    public int getPreviousPage() {
        if (!history.isEmpty()) {
            return history.peek();
        }
        for (int i = 0; i < pageMap.length; i++) {
            if (pageMap[i] == currentPage && currentPage >= 0) {
                return i;
            }
        }
        return -1;
    }

    public String getNextPageName() {
        return getPageName(getNextPage());
    }

    public int getPageAfter(int page) {
        return page >= 0 && page < pageMap.length ? pageMap[page] : -1;
    }

    public int getFirstPage() {
        return getStartPageNumInPageMap(pageMap);
    }

    public int getFurthestPage() {
        return furthestPage;
    }

    public void setFurthestPage(int page) {
        furthestPage = page;
        updateSidebar();
    }

    public int getNextActivePage() {
        return nextActivePage;
    }

    /** Makes Next lead to the page (until the page changes). */
    public void setNextActivePage(int page) {
        nextActivePage = page;
        updateButtons();
    }

    public void setFinishPage(int page) {
        finishPage = page;
        updateButtons();
    }

    /** Whether the current page is the finish page: the one set with setFinishPage, or one Next cannot leave. */
    public boolean isFinishPage() {
        return currentPage >= 0 && (currentPage == finishPage || getNextPage() < 0);
    }

    public String getPageName(int page) {
        return page >= 0 && page < pages.size() ? pages.get(page) : null;
    }

    public int getPageIndex(String pageName) {
        return pages.indexOf(pageName);
    }

    /** The page of a sidebar label (a page name is taken as itself). */
    public String sidebarToPageName(String sidebarLabel) {
        int i = sidebarLabels.indexOf(sidebarLabel);
        return i >= 0 ? pages.get(i) : pages.contains(sidebarLabel) ? sidebarLabel : null;
    }

    public boolean isCurrentPageName(String pageName) {
        return pageName != null && pageName.equals(getPageName(currentPage));
    }

    public boolean isNextPageName(String pageName) {
        return pageName != null && pageName.equals(getNextPageName());
    }

    public boolean isPreviousPageName(String pageName) {
        return pageName != null && pageName.equals(getPageName(getPreviousPage()));
    }

    /** The values of a page: the page's own attribute list when the panel keeps one, else all values. */
    public GtObject getPageObject(int page, String attrName) {
        GtObject all = getPanel().getObject();
        GtValue v = all == null || all.getAttrList() == null ? null
                : all.getAttrList().getSingleValueForAttr(getPageName(page));
        if (v == null || v.getAttrListValue() == null) {
            return all;
        }
        GtObject o = new GtObject();
        o.setAttrList(v.getAttrListValue());
        return o;
    }

    public void setPageComment(int page, String text) {
        if (page >= 0 && page < comments.size()) {
            comments.set(page, text);
            if (page == currentPage) {
                comment.setText(text);
            }
        }
    }

    /** Puts the page map back to the pages in their order, from the first. */
    public void resetPageOrder() {
        pageMap = linearMap();
        history.clear();
        nextActivePage = -1;
        refresh();
    }

    // ----------------------------------------------------------------------------------------
    // Buttons and sidebar

    /** Enables the button of the command again (after disableWizardButton) where the page allows it; or a button of the pages. */
    public void enableWizardButton(String button) {
        AbstractButton b = buttonOf(button);
        if (b != null) {
            disabled.remove(b);
            updateButtons();
        } else if (getPanel() != null) {
            getPanel().setReadOnlyState(false, button);
        }
    }

    /** Keeps the button of the command disabled until enableWizardButton; or disables a button of the pages. */
    public void disableWizardButton(String button) {
        AbstractButton b = buttonOf(button);
        if (b != null) {
            disabled.add(b);
            updateButtons();
        } else if (getPanel() != null) {
            getPanel().setReadOnlyState(true, button);
        }
    }

    public void setButtonEnabled(String button, boolean enabled) {
        if (buttonOf(button) == null) {
            super.setButtonEnabled(button, enabled);
        } else if (enabled) {
            enableWizardButton(button);
        } else {
            disableWizardButton(button);
        }
    }

    /** Names the Next button; the name is also the command its press sends. */
    public void setNextButtonName(String name) {
        next.setText(name);
        finish.setVisible(!name.equals(finish.getText()));
        updateButtons();
    }

    public void setFinishButtonName(String name) {
        finish.setText(name);
    }

    /** Forgets the pages reached beyond the current one: the sidebar leads no further than here. */
    public void clearSidebar() {
        furthestPage = currentPage;
        updateSidebar();
    }

    public void freezeSidebar() {
        sidebar.setEnabled(false);
    }

    public void unfreezeSidebar() {
        sidebar.setEnabled(true);
    }

    /** Help is not shown by the stand-in. */
    public void updateHelpTable(GtObject meta) {
    }

    // ----------------------------------------------------------------------------------------
    // Adding and removing pages

    /** Adds the pages of a view's attribute_display (components, card_names, card_comments) at the end. */
    public void addNewPagesToWizard(GtAttrList pageDisplay) {
        GtAttrList display = attributeDisplay();
        for (String key : new String[] {"components", "card_names", "card_comments"}) {
            GtAttr added = pageDisplay.getAttr(key);
            if (added == null) {
                continue;
            }
            GtAttr here = display.getAttr(key);
            if (here == null) {
                display.addAttr(added.makeCopy());
            } else {
                here.addValueList(added.makeCopy().getValueList());
            }
        }
        rebuild();
    }

    /** Removes the pages from..to (both included). */
    public void removePagesFromWizard(int from, int to) {
        GtAttrList display = attributeDisplay();
        GtAttr components = display.getAttr("components");
        for (int page = to; page >= from; page--) {
            String name = getPageName(page);
            if (name == null) {
                continue;
            }
            for (GtValue v : components.getValueList()) {
                if (v.getAttrListValue() != null) {
                    v.getAttrListValue().removeAttr(name);
                }
            }
            components.getValueList().removeIf(v -> v.getAttrListValue() != null && v.getAttrListValue().isEmpty());
            for (String key : new String[] {"card_names", "card_comments"}) {
                GtAttr a = display.getAttr(key);
                if (page < GtAttr.valuesOf(a).size()) {
                    a.getValueList().remove(page);
                }
            }
        }
        rebuild();
    }

    // ----------------------------------------------------------------------------------------
    // Internals

    private GtAttrList attributeDisplay() {
        GtAttrList ad = Util.attributeDisplay(meta);
        return ad == null ? new GtAttrList() : ad;
    }

    /** Reads the pages, their sidebar labels and comments from the view. */
    private void readPages() {
        pages.clear();
        sidebarLabels.clear();
        comments.clear();
        GtAttrList display = attributeDisplay();
        GtAttr components = display.getAttr("components");
        if (components != null) {
            for (GtValue v : components.getValueList()) {
                if (v.getAttrListValue() != null) {
                    for (GtAttr page : v.getAttrListValue()) {
                        pages.add(page.getName());
                    }
                }
            }
        }
        for (int i = 0; i < pages.size(); i++) {
            GtAttr labels = display.getAttr("card_names");
            sidebarLabels.add(textAt(labels != null ? labels : display.getAttr("sidebar_contents"), i, pages.get(i)));
            comments.add(textAt(display.getAttr("card_comments"), i, ""));
        }
    }

    private static String textAt(GtAttr attr, int i, String otherwise) {
        return i < GtAttr.valuesOf(attr).size() ? attr.getValueList().valueAt(i).getStringValue() : otherwise;
    }

    /** Builds the panel again from the changed view, keeping the values entered. */
    private void rebuild() {
        GtObject values = getPanel().getObject(null, false, true);
        readPages();
        getPanel().resetMeta(meta, values);
        int p = currentPage;
        currentPage = -1;
        showPage(p >= 0 && p < pages.size() ? p : getStartPageNumInPageMap(pageMap));
    }

    private int[] linearMap() {
        int[] map = new int[pages.size()];
        for (int i = 0; i < map.length; i++) {
            map[i] = i + 1 < map.length ? i + 1 : -1;
        }
        return map;
    }

    /**
     * Moves to a page by Next or a jump (setCurrentPage, the sidebar): from a page Next reached, Back comes back here;
     * a jump back along the way drops the pages after it; from a page jumped to elsewhere, Back follows the page map.
     */
    private void moveTo(int page, boolean byNext) {
        if (page == currentPage || page < 0 || page >= pages.size()) {
            refresh();
            return;
        }
        if (history.contains(page)) {
            while (!history.isEmpty() && history.pop() != page) {
                // drop the pages after the one jumped back to
            }
        } else if (byNext && currentPage >= 0) {
            history.push(currentPage);
        } else {
            history.clear();
        }
        showPage(page);
    }

    /** Shows the page (the others hidden) with its comment, and updates the buttons and sidebar. */
    private void showPage(int page) {
        if (page < 0 || page >= pages.size()) {
            refresh();
            return;
        }
        getPanel().showCard("attribute_display", pages.get(page));
        for (int i = 0; i < pages.size(); i++) {
            getPanel().setFlagForAttrInPanel(pages.get(i), "invisible", i != page);
        }
        currentPage = page;
        nextActivePage = -1;
        List<Integer> path = pathOf();
        if (path.indexOf(page) > path.indexOf(furthestPage)) {
            furthestPage = page;
        }
        comment.setText(comments.get(page));
        getPanel().revalidate();
        getPanel().repaint();
        refresh();
    }

    private void refresh() {
        updateButtons();
        updateSidebar();
    }

    private void updateButtons() {
        back.setEnabled(getPreviousPage() >= 0 && !disabled.contains(back));
        next.setEnabled((getNextPage() >= 0 || !finish.isVisible() && isFinishPage()) && !disabled.contains(next));
        finish.setEnabled(isFinishPage() && !disabled.contains(finish));
        cancel.setEnabled(!disabled.contains(cancel));
    }

    /** The pages in map order from the start page. */
    private List<Integer> pathOf() {
        List<Integer> path = new ArrayList<>();
        for (int p = getStartPageNumInPageMap(pageMap); p >= 0 && p < pages.size() && !path.contains(p);
             p = getPageAfter(p)) {
            path.add(p);
        }
        if (currentPage >= 0 && !path.contains(currentPage)) {
            path.add(currentPage);
        }
        return path;
    }

    private void updateSidebar() {
        sidebarModel.clear();
        List<Integer> path = pathOf();
        for (int p : path) {
            sidebarModel.addElement(sidebarLabels.get(p));
        }
        sidebar.setSelectedIndex(path.indexOf(currentPage));
    }

    /** The wizard button of a command: the role's constant, or the current text of Next or Finish. */
    private AbstractButton buttonOf(String command) {
        if (BACK_BUTTON.equals(command)) {
            return back;
        }
        if (NEXT_BUTTON.equals(command) || next.getText().equals(command)) {
            return next;
        }
        if (FINISH_BUTTON.equals(command) || finish.getText().equals(command)) {
            return finish;
        }
        if (CANCEL_BUTTON.equals(command) || CLOSE_BUTTON.equals(command)) {
            return cancel;
        }
        return null;
    }
}
