// Stands in for the console host's class COM.ralvarex.gwt.api.GwtDialog: a dialog whose content is a
// GtObjectPanel built from a view (meta) and filled with an instance, above a row of buttons. A button's
// label is also the command of the GtActionEvent that a press sends to the listener; the listener may
// veto the press (cancelEvent). A press of one of the close buttons that nobody vetoed closes the
// dialog, and its label becomes the result. While the dialog is made, the listener gets the choice each radio
// panel of the view opens with ("selectionChanged"), and a selection ("selectionChanged") that code makes once this
// class's constructor is done and before the dialog is shown (a subclass's constructor selecting a row); the panel's
// other events reach it once the dialog is shown (show() or addListeners()). The static helpers show messages,
// questions and errors.
//
// Tests and launchers: the window is a JDialog (getWindow()) titled as given; each button is a
// ButtonGtOrnamentDisplay whose text and name are its label, so a test finds it in the window tree and
// clicks it (doClick on the event thread). A modal show() blocks until a close button ends the dialog.
// The static helpers never throw and never block when the system property "gwt.dialogs.auto" is set or
// the environment is headless: they add their text to recordedMessages and return; questionDialog then
// answers NO_BUTTON when the property's value is "no" and YES_BUTTON otherwise.
package COM.ralvarex.gwt.api;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;

public class GwtDialog implements GtActionListener {

    public static final String OK_BUTTON = "OK";
    public static final String CANCEL_BUTTON = "Cancel";
    public static final String CLOSE_BUTTON = "Close";
    public static final String YES_BUTTON = "Yes";
    public static final String NO_BUTTON = "No";
    public static final String RESET_BUTTON = "Reset";
    public static final String REFRESH_BUTTON = "Refresh";
    public static final String PRINT_BUTTON = "Print";
    public static final String SAVE_BUTTON = "Save";

    public static final String[] okcanButtons = {OK_BUTTON, CANCEL_BUTTON};
    public static final String[] okcanCloseButtons = {OK_BUTTON, CANCEL_BUTTON};
    public static final String[] okrstcanButtons = {OK_BUTTON, RESET_BUTTON, CANCEL_BUTTON};
    public static final String[] okrstcanCloseButtons = {OK_BUTTON, CANCEL_BUTTON};
    public static final String[] okrstcanModifiedButtons = {OK_BUTTON, RESET_BUTTON};
    public static final String[] messageDialogButtons = {OK_BUTTON};

    /**
     * The view of a message dialog: display_desc / attribute_display / components, whose first value
     * holds the comment "msg" that shows the constructor's message (updateMeta("msg", {text}) changes
     * it); callers (after clone()) add further values to components.
     */
    public static final GtObject messageDialogMeta = makeMessageDialogMeta();

    /** The system property that makes the static helpers record instead of showing (see the top). */
    public static final String AUTO_PROPERTY = "gwt.dialogs.auto";

    /** What the static helpers recorded instead of showing, as "kind: text", oldest first. */
    public static final List<String> recordedMessages = Collections.synchronizedList(new ArrayList<String>());

    /** The listener given to the constructor. */
    protected GtActionListener callback;

    private final String[] closeButtons;
    private final String[] modifiedButtons;
    private final GtObject instance;
    private final Map<String, AbstractButton> buttonMap = new LinkedHashMap<>();
    private final JDialog window;
    private GtObjectPanel panel;
    private String result = "";
    private boolean listening;

    public GwtDialog(ServiceProvider provider, String title, boolean modal, String message) {
        this(provider, title, null, modal, message, messageDialogButtons, messageDialogButtons, null, OK_BUTTON,
             null, null, null, null, null, false, false, null, null);
    }

    public GwtDialog(ServiceProvider provider, String title, boolean modal, String message, String[] buttons,
                     String[] closeButtons, String[] modifiedButtons, String defaultButton,
                     GtActionListener listener, GtObject meta) {
        this(provider, title, null, modal, message, buttons, closeButtons, modifiedButtons, defaultButton,
             listener, meta, null, null, null, false, false, null, null);
    }

    public GwtDialog(ServiceProvider provider, String title, boolean modal, String message, String[] buttons,
                     String[] closeButtons, String[] modifiedButtons, String defaultButton,
                     GtActionListener listener, GtObject meta, GtObject instance) {
        this(provider, title, null, modal, message, buttons, closeButtons, modifiedButtons, defaultButton,
             listener, meta, instance, null, null, false, false, null, null);
    }

    public GwtDialog(ServiceProvider provider, String title, boolean modal, String message, String[] buttons,
                     String[] closeButtons, String[] modifiedButtons, String defaultButton,
                     GtActionListener listener, GtObject meta, GtObject instance, BasicAction[] actions,
                     BasicAction[] disableActions, String prefsKey, String prefsSubKey) {
        this(provider, title, null, modal, message, buttons, closeButtons, modifiedButtons, defaultButton,
             listener, meta, instance, actions, disableActions, false, false, prefsKey, prefsSubKey);
    }

    /** flag: a behaviour switch of the console that the stand-in does not need. */
    public GwtDialog(ServiceProvider provider, String title, boolean modal, String message, String[] buttons,
                     String[] closeButtons, String[] modifiedButtons, String defaultButton,
                     GtActionListener listener, GtObject meta, GtObject instance, BasicAction[] actions,
                     BasicAction[] disableActions, boolean flag, String prefsKey, String prefsSubKey) {
        this(provider, title, null, modal, message, buttons, closeButtons, modifiedButtons, defaultButton,
             listener, meta, instance, actions, disableActions, flag, false, prefsKey, prefsSubKey);
    }

    /** flag1, flag2: behaviour switches of the console that the stand-in does not need. */
    public GwtDialog(ServiceProvider provider, String title, boolean modal, String message, String[] buttons,
                     String[] closeButtons, String[] modifiedButtons, String defaultButton,
                     GtActionListener listener, GtObject meta, GtObject instance, BasicAction[] actions,
                     BasicAction[] disableActions, boolean flag1, boolean flag2, String prefsKey,
                     String prefsSubKey) {
        this(provider, title, null, modal, message, buttons, closeButtons, modifiedButtons, defaultButton,
             listener, meta, instance, actions, disableActions, flag1, flag2, prefsKey, prefsSubKey);
    }

    /**
     * The full form. parent: the window to place the dialog over (null: the provider's window);
     * message: text shown in the view's "msg" comment, or above the view when it has none (may be
     * null; with no meta the view is messageDialogMeta); buttons: the labels of the button row;
     * closeButtons: those that close the dialog; modifiedButtons: those enabled only once the view
     * was changed; defaultButton: pressed by Enter; listener: gets the events (may be null); meta,
     * instance: the view and its data (meta null: no view); actions: shown as a tool bar, those in
     * disableActions disabled; prefsKey, prefsSubKey: the key of the view's stored layout.
     */
    public GwtDialog(ServiceProvider provider, String title, Component parent, boolean modal, String message,
                     String[] buttons, String[] closeButtons, String[] modifiedButtons, String defaultButton,
                     GtActionListener listener, GtObject meta, GtObject instance, BasicAction[] actions,
                     BasicAction[] disableActions, boolean flag1, boolean flag2, String prefsKey,
                     String prefsSubKey) {
        this.callback = listener;
        this.closeButtons = closeButtons == null ? new String[0] : closeButtons;
        this.modifiedButtons = modifiedButtons == null ? new String[0] : modifiedButtons;
        this.instance = instance;

        Window owner = parent instanceof Window ? (Window) parent
                : parent != null ? SwingUtilities.getWindowAncestor(parent) : parentWindow(provider);
        window = new JDialog(owner, title, modal ? JDialog.DEFAULT_MODALITY_TYPE : JDialog.ModalityType.MODELESS);
        window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        window.getContentPane().setLayout(new BorderLayout(4, 4));

        JPanel north = new JPanel(new BorderLayout());
        if (actions != null && actions.length > 0) {
            JToolBar bar = new JToolBar();
            bar.setFloatable(false);
            for (BasicAction a : actions) {
                if (a instanceof GroupAction) {
                    bar.add(choices((GroupAction) a));
                } else if (a != null) {
                    bar.add(a);
                }
            }
            north.add(bar, BorderLayout.NORTH);
            if (disableActions != null) {
                for (BasicAction a : disableActions) {
                    if (a != null) {
                        a.setEnabled(false);
                    }
                }
            }
        }
        GtObject view = meta == null && message != null ? messageDialogMeta : meta;
        if (message != null && view != null) {
            view = view.makeCopy();
            if (setMessage(view, message)) {
                message = null;
            }
        }
        if (message != null) {
            JTextArea text = new JTextArea(message);
            text.setEditable(false);
            text.setOpaque(false);
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            text.setColumns(40);
            north.add(text, BorderLayout.CENTER);
        }
        window.getContentPane().add(north, BorderLayout.NORTH);

        if (view != null) {
            String key = prefsKey == null ? prefsSubKey : prefsSubKey == null ? prefsKey : prefsKey + "." + prefsSubKey;
            panel = new GtObjectPanel(view, provider, key);
            if (listener instanceof BasicGtAction && ((BasicGtAction) listener).getPanel() == null) {
                ((BasicGtAction) listener).setPanel(panel); // a table action of the dialog's view, a callback reading its form
            }
            if (instance != null) {
                panel.displayObject(instance);
            }
            if (listener != null) {
                for (GtActionEvent e : panel.radioPanelChoices()) {
                    listener.gtActionPerformed(e); // the choice each radio panel opens with, while the dialog is made
                }
            }
            window.getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
        }

        JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (buttons != null) {
            for (String label : buttons) {
                JButton b = makeButton(label);
                row.add(b);
                if (label.equals(defaultButton)) {
                    window.getRootPane().setDefaultButton(b);
                }
            }
        }
        enableModifiedButtons(false);
        window.getContentPane().add(row, BorderLayout.SOUTH);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeBoxPressed(defaultButton);
            }
        });
        window.pack();
        window.setLocationRelativeTo(owner);
        if (panel != null) { // selections made before the dialog listens (a subclass's constructor), not after
            panel.addGtActionListener(null, e -> {
                if (!listening && "selectionChanged".equals(e.getCommand())) {
                    gtActionPerformed(e);
                }
            });
        }
    }

    /** A group action as a tool-bar button (named by its popup submenu) that offers its choices. */
    private static JButton choices(GroupAction group) {
        MenuLocation at = group.getPopupMenuLocation();
        JButton b = new JButton(at != null && at.getParent() != null ? at.getParent().getMenuName() : group.getName());
        b.addActionListener(ev -> {
            JPopupMenu menu = new JPopupMenu();
            for (String name : group.getNames()) {
                JMenuItem item = new JRadioButtonMenuItem(name, name.equals(group.getSelected()));
                item.addActionListener(e -> group.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, name)));
                menu.add(item);
            }
            menu.show(b, 0, b.getHeight());
        });
        b.setEnabled(group.isEnabled());
        group.addPropertyChangeListener(e -> b.setEnabled(group.isEnabled()));
        return b;
    }

    /**
     * Makes a button of the row: its text is the label, and a press (a click, or Return for the default button) sends a
     * GtActionEvent whose command and name are the button's text at the time to gtActionPerformed, once text typed
     * into a combo box of the view was taken.
     */
    private JButton makeButton(String label) {
        ButtonGtOrnamentDisplay b = new ButtonGtOrnamentDisplay(label);
        b.addActionListener(ev -> {
            if (panel != null) {
                panel.takeTypedText();
            }
            gtActionPerformed(new GtActionEvent(b, b.getText(), b.getText(), null));
        });
        buttonMap.put(label, b);
        return b;
    }

    /** The button with the label, or null. */
    AbstractButton getButton(String label) {
        return buttonMap.get(label);
    }

    /** The window's close box presses Cancel, Close or No when the dialog has one, else the default button. */
    private void closeBoxPressed(String defaultButton) {
        for (String b : new String[] {CANCEL_BUTTON, CLOSE_BUTTON, NO_BUTTON}) {
            if (buttonMap.containsKey(b)) {
                buttonMap.get(b).doClick(0);
                return;
            }
        }
        if (defaultButton != null && buttonMap.containsKey(defaultButton)) {
            buttonMap.get(defaultButton).doClick(0);
        } else {
            dispose();
        }
    }

    /**
     * Panel events go to the listener; a button press goes to the listener and then, unless vetoed,
     * a close button closes the dialog with its label as the result. Once the panel was changed, the
     * modified buttons are enabled.
     */
    public void gtActionPerformed(GtActionEvent e) {
        boolean button = buttonMap.containsValue(e.getSource());
        if (!button && panel != null && panel.isModified()) {
            enableModifiedButtons(true);
        }
        if (callback != null && callback != this) {
            callback.gtActionPerformed(e);
        }
        if (button && !e.isCanceled() && Arrays.asList(closeButtons).contains(e.getCommand())) {
            setResult(e.getCommand());
            dispose();
        }
    }

    /** Makes this dialog the listener of its panel's events (show() does it if it was not done). */
    public void addListeners() {
        listening = true;
        if (panel != null) {
            panel.addGtActionListener(null, this);
        }
    }

    /** Shows the dialog; a modal one returns when it was closed. The listener gets events from now on. */
    public void show() {
        if (!listening) {
            addListeners();
        }
        window.setVisible(true);
    }

    public void dispose() {
        window.setVisible(false);
        window.dispose();
    }

    public GtObjectPanel getPanel() {
        return panel;
    }

    /** The label of the button that closed the dialog; "" while it is open or when closed otherwise. */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /** The instance given to the constructor. */
    public GtObject getInstance() {
        return instance;
    }

    /** The values of the view; attrName (callers pass null) takes no part. */
    public GtObject getObject(String attrName) {
        return panel == null ? null : panel.getObject();
    }

    public Component getWindow() {
        return window;
    }

    public void setSize(Dimension size) {
        window.setSize(size);
    }

    public void setButtonEnabled(String button, boolean enabled) {
        AbstractButton b = buttonMap.get(button);
        if (b != null) {
            b.setEnabled(enabled);
        }
    }

    public void updateMeta(GtAttr metaAttr) {
        if (panel != null) {
            panel.updateMeta(metaAttr);
        }
    }

    /** Marks the view (attrName: one attribute of it) as changed or not; enables the modified buttons or not. */
    public void hasBeenModified(boolean modified, String attrName) {
        if (panel != null) {
            panel.hasBeenModified(modified, attrName);
        }
        enableModifiedButtons(modified);
    }

    private void enableModifiedButtons(boolean enabled) {
        for (String b : modifiedButtons) {
            setButtonEnabled(b, enabled);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Static helpers

    public static void exceptionDialog(ServiceProvider provider, Exception e) {
        if (e != null) {
            show(provider, "error", "Error", textOf(e), JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void exceptionDialog(ServiceProvider provider, String message) {
        show(provider, "error", "Error", message, JOptionPane.ERROR_MESSAGE);
    }

    public static void systemErrorDialog(ServiceProvider provider, Exception e) {
        if (e != null) {
            show(provider, "system error", "System Error", textOf(e), JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void messageDialog(ServiceProvider provider, String message) {
        show(provider, "message", "Information", message, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Asks a Yes/No question; answers YES_BUTTON or NO_BUTTON (closing the box answers No). */
    public static String questionDialog(ServiceProvider provider, String message) {
        if (isAuto()) {
            recordedMessages.add("question: " + message);
            return "no".equalsIgnoreCase(System.getProperty(AUTO_PROPERTY)) ? NO_BUTTON : YES_BUTTON;
        }
        try {
            Object[] options = {YES_BUTTON, NO_BUTTON};
            int answer = JOptionPane.showOptionDialog(parentWindow(provider), message, "Question",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            return answer == 0 ? YES_BUTTON : NO_BUTTON;
        } catch (RuntimeException ex) {
            recordedMessages.add("question: " + message);
            return NO_BUTTON;
        }
    }

    private static boolean isAuto() {
        return System.getProperty(AUTO_PROPERTY) != null || GraphicsEnvironment.isHeadless();
    }

    private static void show(ServiceProvider provider, String kind, String title, String text, int type) {
        if (!isAuto()) {
            try {
                JOptionPane.showMessageDialog(parentWindow(provider), text, title, type);
                return;
            } catch (RuntimeException ex) {
                // no display after all: recorded below
            }
        }
        recordedMessages.add(kind + ": " + text);
    }

    private static String textOf(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private static Window parentWindow(ServiceProvider provider) {
        try {
            if (provider instanceof ModalDialogHack) {
                Component c = ((ModalDialogHack) provider).getParentWindow();
                return c instanceof Window ? (Window) c : c == null ? null : SwingUtilities.getWindowAncestor(c);
            }
        } catch (RuntimeException e) {
            // no window: the dialog is placed on its own
        }
        return null;
    }

    /** Puts the message into the view's "msg" comment (a part of attribute_display); false when it has none. */
    private static boolean setMessage(GtObject view, String message) {
        GtAttrList ad = Util.attributeDisplay(view);
        GtValueList components = ad == null ? null : ad.getValueListForAttr("components");
        for (int i = 0; components != null && i < components.size(); i++) {
            GtAttrList parts = components.valueAt(i).getAttrListValue();
            GtValue msg = parts == null ? null : parts.getSingleValueForAttr("msg");
            if (msg != null && msg.getAttrListValue() != null) {
                msg.getAttrListValue().removeAttr("text");
                msg.getAttrListValue().addAttr(new GtAttr("text", new GtValue(message)));
                return true;
            }
        }
        return false;
    }

    private static GtObject makeMessageDialogMeta() {
        GtAttrList msg = new GtAttrList();
        msg.addAttr(new GtAttr("ornament", new GtValue("Comment")));
        msg.addAttr(new GtAttr("text", new GtValue("")));
        GtAttrList attributeDisplay = new GtAttrList();
        attributeDisplay.addAttr(new GtAttr("components", new GtValue(new GtAttrList(new GtAttr("msg", new GtValue(msg))))));
        GtAttrList displayDesc = new GtAttrList();
        displayDesc.addAttr(new GtAttr("attribute_display", new GtValue(attributeDisplay)));
        GtObject meta = new GtObject();
        meta.addAttr(new GtAttr("display_desc", new GtValue(displayDesc)));
        return meta;
    }

    /**
     * Implemented by the console's service provider: the window that dialogs of its own (file
     * choosers, print dialogs) are placed over.
     */
    public static interface ModalDialogHack {
        Component getParentWindow();
    }
}
