// Stands in for the console host's class COM.ralvarex.gwt.api.NavigationNode: a node of a console window's
// navigation tree, which also fills the details pane while it is selected.
//
// Tree: getChildren() builds the children with buildChildren() on first use (when allowsChildren()) and
// builds them again on refresh(); expand() gives a launcher the children of a node with their parent set.
// Details: openDetailsPane() builds the pane (the details title above a GtObjectPanel made from
// getDetailsMetaInfo(), wired to getDetailsGtActions() and filled by displayObject(); once its data was changed,
// each event calls hasBeenModified) and sets the actions'
// enabled state; closeDetailsPane() drops it, and getPanel() is null again. A pane shown again shows the tabs and
// radio choices that the node's last pane showed, unreported (the node saw each change to them), but no selected
// rows: when the last pane held rows told selected, their table tells the node that none is. Rows that stay
// selected through refreshDetailsPane() keep the details actions, told again (GtObjectPanel.tellKeptSelection).
// Actions: the instances of the node's action classes belong to its root (one per node class), see RootNavigationNode.
package COM.ralvarex.gwt.api;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.framework.LSelectionManager;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;

public abstract class NavigationNode {

    /** The number of objects the details show, set by getDetailsInstanceObject(). */
    protected int objectCount;

    /** The details title while the details pane is open, else null. */
    protected JLabel detailsTitle;

    private String text;
    private RootNavigationNode rootNode;
    private ServiceProvider provider;
    private NavigationNode parent;
    private NavigationNode[] children;
    private GtObject nodeData;
    private GtObjectPanel panel;
    /** The part each tab panel (the choice each radio button) of the last details pane showed (see openDetailsPane). */
    private Map<String, String> shownTabs = Map.of();
    /** True once the node's first details pane was shown (see showDetails). */
    private boolean detailsShown;
    /** The table of the last details pane that the node's column chooser worked on (see openDetailsPane). */
    private String chooserTable;
    /** The table of the last details pane that held the rows told selected last, as it closed (see openDetailsPane). */
    private String selectingTable;

    /** For making nodes by reflection, to learn the action classes of their class. */
    public NavigationNode() {
    }

    public NavigationNode(String text, RootNavigationNode rootNode, ServiceProvider provider) {
        this.text = text;
        this.rootNode = rootNode;
        this.provider = provider;
    }

    void attach(RootNavigationNode root, ServiceProvider provider) {
        this.rootNode = root;
        this.provider = provider;
    }

    public ServiceProvider getServiceProvider() {
        return provider;
    }

    public void setServiceProvider(ServiceProvider provider) {
        this.provider = provider;
    }

    public RootNavigationNode getRootNode() {
        return rootNode;
    }

    /** The selection manager of the node's window (its root's). */
    protected SelectionManager getSelectionManager() {
        RootNavigationNode root = getRootNode();
        return root == null ? null : root.treeSelectionManager();
    }

    public boolean isSelected() {
        SelectionManager manager = getSelectionManager();
        NavigationNode[] selection = manager == null ? null : manager.getSelection();
        return selection != null && Arrays.asList(selection).contains(this);
    }

    public String getText() {
        return text;
    }

    public String getNodeName() {
        return getText();
    }

    public GtObject getNodeData() {
        return nodeData;
    }

    public void setNodeData(GtObject data) {
        this.nodeData = data;
    }

    /** Help is not rebuilt: the id is not kept. */
    public void setHelpID(int helpID) {
    }

    // ---- tree -----------------------------------------------------------------------------------

    /** Makes the node's children; none by default. */
    public NavigationNode[] buildChildren() {
        return null;
    }

    public boolean allowsChildren() {
        return false;
    }

    /** True when the children are shown sorted by their labels. */
    public boolean doSortChildren() {
        return false;
    }

    public boolean isFolder() {
        return allowsChildren();
    }

    /** The name of the node's tree image; null for none. */
    public String getClosedIcon() {
        return null;
    }

    public NavigationNode getParent() {
        return parent;
    }

    /** The children, built on first use. */
    public NavigationNode[] getChildren() {
        if (children == null) {
            NavigationNode[] built = allowsChildren() ? buildChildren() : null;
            children = built == null ? new NavigationNode[0] : built;
            if (doSortChildren()) {
                Arrays.sort(children, Comparator.nullsLast(Comparator.comparing(NavigationNode::getText,
                    Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER))));
            }
            adopt(children);
        }
        return children;
    }

    /** For the tree of a launcher: the children (without empty slots), each with this node as parent. */
    public NavigationNode[] expand() {
        NavigationNode[] kids = getChildren();
        if (kids == null) {
            return new NavigationNode[0];
        }
        adopt(kids);
        return Arrays.stream(kids).filter(Objects::nonNull).toArray(NavigationNode[]::new);
    }

    private void adopt(NavigationNode[] kids) {
        for (NavigationNode kid : kids) {
            if (kid != null && kid.parent == null) {
                kid.parent = this;
            }
        }
    }

    /** Drops the children (they are destroyed), builds them again and redraws the tree. */
    public void refresh() {
        NavigationNode[] old = children;
        children = null;
        if (old != null) {
            for (NavigationNode kid : old) {
                if (kid != null) {
                    kid.destroyTree();
                }
            }
        }
        getChildren();
        SelectionManager manager = getSelectionManager();
        if (manager != null) {
            manager.redrawTree();
        }
    }

    /** The node leaves the tree: nodeDestroyed() for it and for every child built under it. */
    public void destroyTree() {
        if (children != null) {
            for (NavigationNode kid : children) {
                if (kid != null) {
                    kid.destroyTree();
                }
            }
        }
        nodeDestroyed();
    }

    /**
     * Selects the node that path names: the labels (getText()) from the top of the tree down, the root's
     * own label first or left out. Nothing happens when no node has that path.
     */
    public void setSelection(Object arg0, Object arg1, String[] path) {
        NavigationNode node = getRootNode();
        if (node == null || path == null) {
            return;
        }
        int i = path.length > 0 && Objects.equals(path[0], node.getText()) ? 1 : 0;
        for (; i < path.length && node != null; i++) {
            String label = path[i];
            node = Arrays.stream(node.expand()).filter(kid -> Objects.equals(kid.getText(), label))
                .findFirst().orElse(null);
        }
        SelectionManager manager = getSelectionManager();
        if (node != null && manager instanceof LSelectionManager) {
            ((LSelectionManager) manager).select(node);
        }
    }

    // ---- selection hooks ------------------------------------------------------------------------

    public void nodeSelected() {
    }

    /** newSelection: the node selected next (may be null). */
    public void nodeDeselected(NavigationNode newSelection) {
    }

    /** The node left the tree, or its window closed. */
    public void nodeDestroyed() {
    }

    // ---- details pane ---------------------------------------------------------------------------

    /** The view of the details; null: the details pane shows only its title. */
    public GtObject getDetailsMetaInfo() throws Exception {
        return null;
    }

    /** The view of the details; resetMeta[0] set true asks for the pane to be laid out anew. */
    public GtObject getDetailsMetaInfo(boolean[] resetMeta) throws Exception {
        return getDetailsMetaInfo();
    }

    /** The data the details show. */
    public GtObject getDetailsInstanceObject() {
        return null;
    }

    public String getDetailsTitle() {
        return getText();
    }

    /** The listeners of the details panel. */
    public BasicGtAction[] getDetailsGtActions() {
        return null;
    }

    /** The key of the details panel's stored layout. */
    public String getPreferencesKey() {
        return getClass().getName();
    }

    /** The details panel while the details pane is open, else null. */
    public GtObjectPanel getPanel() {
        return panel;
    }

    /** Shows getDetailsInstanceObject() in the details panel, and getDetailsTitle() above it. */
    public void displayObject() {
        if (panel != null) {
            panel.displayObject(getDetailsInstanceObject());
            showTitle();
        }
    }

    /**
     * Shows instance in the details panel, and getDetailsTitle() above it; tableAttrName (may be null) is the
     * table attribute whose selected rows, found again by their column selName, stay selected.
     */
    public void displayObject(GtObject instance, String tableAttrName, String selName) {
        if (panel == null) {
            return;
        }
        if (tableAttrName == null) {
            panel.displayObject(instance);
        } else {
            panel.displayObject(instance, tableAttrName, selName);
        }
        showTitle();
    }

    private void showTitle() {
        if (detailsTitle != null) {
            detailsTitle.setText(getDetailsTitle());
        }
    }

    /** The node's column chooser, or null. */
    private TableGtAttrDisplay.ChooseColumnsAction columnChooser() {
        RootNavigationNode root = getRootNode();
        BasicAction chooser = root == null ? null
            : root.getNodeActionForNode(getClass(), TableGtAttrDisplay.ChooseColumnsAction.class);
        return chooser instanceof TableGtAttrDisplay.ChooseColumnsAction ? (TableGtAttrDisplay.ChooseColumnsAction) chooser : null;
    }

    /** A table display of the details panel was made: the node's column chooser works on it. */
    public void tableSignedOn(TableGtAttrDisplay table) {
        TableGtAttrDisplay.ChooseColumnsAction chooser = columnChooser();
        if (chooser != null) {
            chooser.setTable(table);
        }
    }

    /** Builds the details pane for the selected node; see the top of the file. */
    public JComponent openDetailsPane() throws Exception {
        closeDetailsPane();
        JPanel pane = new JPanel(new BorderLayout());
        detailsTitle = new JLabel(getText());
        pane.add(detailsTitle, BorderLayout.NORTH);
        GtObject meta = getDetailsMetaInfo();
        if (meta != null) {
            panel = new GtObjectPanel(meta, getServiceProvider(), getPreferencesKey());
            shownTabs.forEach(panel::showCard); // before the listeners: no "tabChange"
            BasicGtAction[] gtActions = getDetailsGtActions();
            if (gtActions != null) {
                for (BasicGtAction gtAction : gtActions) {
                    if (gtAction != null) {
                        gtAction.setPanel(panel);
                        if (gtAction instanceof DefaultTableGtAction) {
                            ((DefaultTableGtAction) gtAction).actFor(this);
                        }
                        panel.addGtActionListener(gtAction.getGtAttrName(), gtAction);
                    }
                }
                panel.keepGtActionListeners();
            }
            panel.tellNoSelection(selectingTable); // the node heard last of rows selected, and none is here
            // A node that sets its node actions itself (see showDetails) has its column chooser back on the table it
            // chose last: the tables signing on again to its listeners may have handed the chooser another.
            TableGtAttrDisplay.ChooseColumnsAction chooser = columnChooser();
            if (chooser != null && nodeActionsToEnable() == null && panel.getDisplay(chooserTable) instanceof TableGtAttrDisplay) {
                chooser.setTable((TableGtAttrDisplay) panel.getDisplay(chooserTable));
            }
            GtObjectPanel shown = panel;
            panel.addGtActionListener(null, e -> {
                if (shown.isModified()) {
                    hasBeenModified(true, e.getName());
                }
            });
            pane.add(panel, BorderLayout.CENTER);
        }
        showDetails();
        return pane;
    }

    /** The user changed the data of the details pane (attrName: the part that reported it). */
    public void hasBeenModified(boolean modified, Object attrName) {
    }

    public void closeDetailsPane() {
        if (panel != null) {
            shownTabs = panel.shownTabs();
            TableGtAttrDisplay table = columnChooser() == null ? null : columnChooser().getTable();
            chooserTable = table == null ? null : table.getName();
            selectingTable = panel.getSelectingTable();
            panel.removeAllGtActionListeners();
        }
        panel = null;
        detailsTitle = null;
    }

    /** Shows the details again (laid out anew when getDetailsMetaInfo(boolean[]) asks for it). */
    public void refreshDetailsPane() {
        if (panel == null) {
            return;
        }
        try {
            boolean[] resetMeta = {false};
            GtObject meta = getDetailsMetaInfo(resetMeta);
            if (resetMeta[0] && meta != null) {
                panel.resetMeta(meta, null);
            }
            showDetails();
        } catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
    }

    private void showDetails() {
        displayObject();
        showTitle();
        // Rows that stay selected keep the details actions their selection set, told again if no event told them
        if (panel == null || !panel.tellKeptSelection()) {
            enableDisableActionList(false, getDetailsActions());
            enableDisableActionList(true, detailsActionsToEnable());
        }
        // A node that names no node actions to enable (null) enables and disables them itself: they start
        // disabled with its first pane and then stay as it set them, also on a pane shown again on its tabs.
        BasicAction[] nodeActions = nodeActionsToEnable();
        RootNavigationNode root = getRootNode();
        if (root != null && (nodeActions != null || !detailsShown)) {
            enableDisableActionList(false, root.getNodeActionsForNode(getClass()));
        }
        enableDisableActionList(true, nodeActions);
        detailsShown = true;
    }

    // ---- actions --------------------------------------------------------------------------------

    /** The classes of the actions on the node itself (tree popup, menus). */
    public Class[] getNodeActionClasses() {
        return new Class[0];
    }

    /** The classes of the actions on what the details show. */
    public Class[] getDetailsActionClasses() {
        return new Class[0];
    }

    /** The classes of the node's sub-task actions. */
    public Class[] getSubtaskActionClasses() {
        return new Class[0];
    }

    /** The class of the details action that a double click runs; null for none. */
    public Class getDefaultDetailsActionClass() {
        return null;
    }

    /** The node actions to enable while the node is selected: all of them. */
    public BasicAction[] nodeActionsToEnable() {
        RootNavigationNode root = getRootNode();
        return root == null ? new BasicAction[0] : root.getNodeActionsForNode(getClass());
    }

    /** The details actions to enable while nothing in the details is selected: none. */
    public BasicAction[] detailsActionsToEnable() {
        return new BasicAction[0];
    }

    public BasicAction[] getDetailsActions() {
        RootNavigationNode root = getRootNode();
        return root == null ? new BasicAction[0] : root.getDetailsActionsForNode(getClass());
    }

    public BasicAction getDetailsAction(Class actionClass) {
        RootNavigationNode root = getRootNode();
        return root == null ? null : root.getDetailsActionForNode(getClass(), actionClass);
    }

    public void enableDisableActionList(boolean enable, BasicAction[] actions) {
        if (actions != null) {
            for (BasicAction action : actions) {
                if (action != null) {
                    action.setEnabled(enable);
                }
            }
        }
    }

    /**
     * The usual listener of a details table: a selection enables the node's details actions (no selection:
     * only detailsActionsToEnable()), a double click runs the default details action, and a table that
     * signs on goes to tableSignedOn.
     */
    public static class DefaultTableGtAction extends BasicGtAction {
        private NavigationNode node;

        /** Without a node it acts for the node whose details panel it listens to (openDetailsPane). */
        public DefaultTableGtAction() {
            this(null, null);
        }

        void actFor(NavigationNode node) {
            if (this.node == null) {
                this.node = node;
            }
        }

        public DefaultTableGtAction(NavigationNode node) {
            this(node, null);
        }

        /** gtAttrName: the table attribute listened to; null: every display of the panel. */
        public DefaultTableGtAction(NavigationNode node, String gtAttrName) {
            super(null, gtAttrName);
            this.node = node;
        }

        public void gtActionPerformed(GtActionEvent e) {
            if (node == null) {
                return;
            }
            String command = e.getCommand();
            if ("info_signed_on".equals(command) && e.getSource() instanceof TableGtAttrDisplay) {
                node.tableSignedOn((TableGtAttrDisplay) e.getSource());
            } else if ("selectionChanged".equals(command)) {
                GtValueList selection = e.getValueList();
                boolean selected = selection != null && selection.size() > 0;
                node.enableDisableActionList(selected, node.getDetailsActions());
                if (!selected) {
                    node.enableDisableActionList(true, node.detailsActionsToEnable());
                }
            } else if ("doubleClick".equals(command)) {
                Class actionClass = node.getDefaultDetailsActionClass();
                BasicAction action = actionClass == null ? null : node.getDetailsAction(actionClass);
                if (action != null) {
                    action.actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, null));
                }
            }
        }
    }

    /** The View menu's Refresh: builds the selected node's children and details again. */
    public static class NodeRefreshAction extends BasicAction {
        public NodeRefreshAction() {
            super(GwtMenuConstants.GTV_MENU_VIEW_REFRESH, "i_tool_refresh_18",
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 100L, 10L), null, new MenuLocation(100L, 10L));
        }

        public void performAction(ActionEvent e) {
            NavigationNode node = getSelection();
            if (node != null) {
                node.refresh();
                node.refreshDetailsPane();
            }
        }
    }
}
