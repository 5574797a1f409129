// Stands in for the management console that hosts the plug-in: the start. It does the host's part and no more. It creates
// the backup-server stand-in and a service provider bound to it, registers the server's dedup appliances (seed table
// "dedup appliances", with their SNMP community) as the console's managed "DataDomain" hosts, starts the plug-in's
// product context, builds the five task trees from their root nodes and shows one window: a tab per task with the node
// tree, the selected node's details pane, the menus built from the node's actions and the product's tool bar, and below
// the tabs the task monitoring area (the panel a node hands over, with its view actions on right-click). Rows dragged
// from a resource node's table drop on a tree node that allows them (pasteTransferable). A refreshed node's rows are
// built again; a tree row's tip names the node's image; the server nodes' alert flags follow the "monitoring" poll. The
// plug-in's classes are named by name.
package standin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.DropMode;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.ddomain.DDomainConstants;
import COM.ralvarex.gems.sadmin.NMCConfigWizardAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ProductContext;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.components.GTransferable;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.framework.LSelectionManager;
import COM.ralvarex.gwt.framework.LServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;

public class Console {

    static final String PRODUCT = "COM.ralvarex.networkerold.NWAdminProductContext";
    static final String SERVER_NODE = "COM.ralvarex.networkerold.NetWorkerServerNode";
    static final String[][] TASKS = {
        {"Monitoring", "COM.ralvarex.networkerold.activities.ActivitiesNWRootNode"},
        {"Configuration", "COM.ralvarex.networkerold.config.ConfigNWRootNode"},
        {"Devices", "COM.ralvarex.networkerold.devices.DevicesNWRootNode"},
        {"Media", "COM.ralvarex.networkerold.media.MediaNWRootNode"},
        {"Recover", "COM.ralvarex.networkerold.recover.RecoverNWRootNode"},
    };

    public final BackupServer server;
    public final LServiceProvider provider;
    public final ProductContext product;
    public final JFrame frame = new JFrame();
    private final JTabbedPane tabs = new JTabbedPane();
    private final JMenuBar menuBar = new JMenuBar();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final JPanel monitor = new JPanel(new BorderLayout());
    /** The product's actions that have a menu place; they act on the current task's selection. */
    private final List<BasicAction> productMenuActions = new ArrayList<>();

    /** Starts the plug-in against a new server stand-in; the window is made but not shown. */
    public Console() throws Exception {
        BackupServer[] bound = new BackupServer[1];
        provider = new LServiceProvider(new LServiceProvider.MessageHandler() {
            public GtObjectList handle(String message, GtObject query) throws Exception {
                return bound[0].handle(message, query);
            }

            public void handleAsync(String message, GtObject query, Consumer<GtObjectList> out) throws Exception {
                bound[0].handleAsync(message, query, out);
            }
        });
        server = bound[0] = new BackupServer(provider.getCurrentServer());
        for (GtAttrList dd : server.table("dedup appliances")) {
            NMCConfigWizardAction.addHostWithManagedAppAndFeatures(provider, BackupServer.text(dd, "hostname"), "DataDomain",
                DDomainConstants.GTV_DATA_DOMAIN_DESCRIPTION, "Example Storage Inc", null,
                new GtAttr("attributes", new GtValue(new GtAttrList(new GtAttr("community_string",
                    new GtValue(BackupServer.text(dd, "community string")))))), null, null);
        }
        provider.setParentWindow(frame);
        provider.setConsole(new LServiceProvider.Console() {
            public void selectTask(String name) {
                selectTab(name);
            }

            public void resetTrees() {
                tasks.values().forEach(Task::reset);
            }

            public void showTaskMonitoring(GtObjectPanel panel, NavigationNode owner) {
                showMonitoring(panel, owner);
            }
        });
        product = (ProductContext) Class.forName(PRODUCT).getDeclaredConstructor().newInstance();
        product.setServiceProvider(provider);
        product.startUp();

        frame.setTitle("Console: " + provider.getCurrentServer());
        frame.setJMenuBar(menuBar);
        JToolBar toolBar = new JToolBar();
        BasicAction[] actions = product.getActions();
        if (actions != null) {
            actions = actions.clone();
            Arrays.sort(actions, Comparator.comparingLong((BasicAction a) -> a.getToolBarLocation() == null ? Long.MAX_VALUE
                                               : a.getToolBarLocation().getGroup())
                                           .thenComparingLong(a -> a.getToolBarLocation() == null ? 0
                                               : a.getToolBarLocation().getPosition()));
            for (BasicAction action : actions) {
                action.setServiceProvider(provider);
                if (action.getToolBarLocation() != null) {
                    toolBar.add(action).setHideActionText(false);
                }
                if (action.getMenuLocation() != null) {
                    productMenuActions.add(action);
                }
            }
        }
        for (String[] task : TASKS) {
            RootNavigationNode root;
            try {
                root = (RootNavigationNode) Class.forName(task[1]).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException | LinkageError e) {
                continue; // the task's classes are not built
            }
            Task t = new Task(task[0], root);
            tasks.put(task[0], t);
            tabs.addTab(task[0], t.split);
        }
        tabs.addChangeListener(e -> showTask());
        provider.registerObserver("monitoring", provider.getCurrentServer(),
                                  (key, poll) -> SwingUtilities.invokeLater(() -> showAlerts(poll)));
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        JSplitPane monitoring = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs, monitor);
        monitoring.setResizeWeight(0.75);
        frame.getContentPane().add(monitoring, BorderLayout.CENTER);
        frame.setSize(1100, 750);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                close();
            }
        });
        if (provider.getSelectedTask() != null) {
            selectTab(provider.getSelectedTask()); // asked for during start-up, before the tabs were made
        }
        showTask();
    }

    /** Shows the task monitoring panel below the tabs; a right-click offers the owner's view actions. */
    private void showMonitoring(GtObjectPanel panel, NavigationNode owner) {
        Task task = tasks.values().stream().filter(t -> t.root == owner.getRootNode()).findFirst().orElse(null);
        monitor.removeAll();
        monitor.add(panel, BorderLayout.CENTER);
        monitor.setComponentPopupMenu(new JPopupMenu() {
            public void show(Component invoker, int x, int y) {
                removeAll();
                Vector<BasicAction> view = new Vector<>();
                if (owner instanceof ServiceProvider.GetTaskMonitorViewActions) {
                    ((ServiceProvider.GetTaskMonitorViewActions) owner).getViewActions(view);
                }
                for (BasicAction action : view) {
                    action.setServiceProvider(provider);
                    action.setSelectionManager(task == null ? null : task.selection);
                    Console.add(this, action);
                }
                super.show(invoker, x, y);
            }
        });
        if (task != null) {
            task.inheritPopup(monitor);
        }
        monitor.revalidate();
        monitor.repaint();
    }

    /** Sets each task's server node's alert flag from whether the "monitoring" poll holds alert rows, and redraws the trees. */
    private void showAlerts(Object poll) {
        GtObjectList rows = poll instanceof GtMessageResponse ? ((GtMessageResponse) poll).responseData : null;
        boolean alerts = rows != null && rows.stream().anyMatch(row -> row.getAttrList() != null
            && "alert".equals(GtAttr.firstStringValue(row.getAttrList().getAttr("data_type"))));
        try {
            Class<?> server = Class.forName(SERVER_NODE);
            for (Task t : tasks.values()) {
                for (NavigationNode node : t.root.expand()) {
                    if (server.isInstance(node)) {
                        server.getMethod("setAlertFlag", boolean.class).invoke(node, alerts);
                    }
                }
                t.redrawTree();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void selectTab(String task) {
        int index = tabs.indexOfTab(task);
        if (index >= 0) {
            tabs.setSelectedIndex(index);
        }
    }

    /** A task shown for the first time selects its top node; the menus follow the task's selection. */
    private void showTask() {
        Task t = tasks.get(selectedTask());
        if (t != null && t.selectedNode() == null && t.tree.getRowCount() > 0) {
            t.tree.setSelectionRow(0);
        }
        updateMenus();
    }

    /** The root node of a task ("Monitoring", "Configuration", ...), null when its classes are not built. */
    public RootNavigationNode root(String task) {
        Task t = tasks.get(task);
        return t == null ? null : t.root;
    }

    /** Selects node in its task's tree and shows its details, as a click on it does. */
    public void select(String task, NavigationNode node) {
        tasks.get(task).selection.select(node);
    }

    public String selectedTask() {
        int index = tabs.getSelectedIndex();
        return index < 0 ? null : tabs.getTitleAt(index);
    }

    /** Ends the session, on the event thread as a window's close does: the trees are destroyed and the product shut down. */
    public void close() {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(this::close);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        tasks.values().forEach(t -> t.root.destroyTree());
        try {
            product.shutDown();
        } catch (Exception e) {
            GwtDialog.exceptionDialog(provider, e);
        }
    }

    /** Rebuilds the menu bar from the actions of the node selected in the current task. */
    private void updateMenus() {
        menuBar.removeAll();
        Task t = tasks.get(selectedTask());
        NavigationNode node = t == null ? null : t.selectedNode();
        if (node != null) {
            Map<String, JMenu> menus = new LinkedHashMap<>();
            List<BasicAction> menuActions = t.actions(node, true);
            for (BasicAction action : productMenuActions) {
                action.setSelectionManager(t.selection);
                menuActions.add(action);
            }
            List<Class<?>> listed = new ArrayList<>(); // a class both the node and its details list is one item
            for (BasicAction action : menuActions) {
                NamedMenuLocation location = action.getMenuLocation();
                if (location == null || listed.contains(action.getClass())) {
                    continue;
                }
                listed.add(action.getClass());
                JMenu menu = menus.computeIfAbsent(location.getMenuName(), JMenu::new);
                for (NamedMenuLocation sub = location.getParent(); sub != null; sub = sub.getParent()) {
                    menu = subMenu(menu, sub.getMenuName());
                }
                add(menu, action);
            }
            menus.values().forEach(menuBar::add);
        }
        menuBar.revalidate();
        menuBar.repaint();
    }

    private static JMenu subMenu(JMenu menu, String name) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu && name.equals(((JMenu) c).getText())) {
                return (JMenu) c;
            }
        }
        JMenu sub = new JMenu(name);
        menu.add(sub);
        return sub;
    }

    /** Adds the action's item to the menu: a check box for a selected action, a radio item a choice for a group action. */
    private static void add(Container menu, BasicAction action) {
        if (action instanceof GroupAction) {
            GroupAction group = (GroupAction) action;
            ButtonGroup choices = new ButtonGroup();
            for (String name : group.getNames()) {
                JRadioButtonMenuItem item = new JRadioButtonMenuItem(name, name.equals(group.getSelected()));
                item.addActionListener(e -> group.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, name)));
                choices.add(item);
                menu.add(item);
            }
            return;
        }
        JMenuItem item = action instanceof SelectedAction ? new JCheckBoxMenuItem(action) : new JMenuItem(action);
        if (action.hasEllipsis()) {
            item.setText(action.getName() + "...");
            item.setActionCommand(action.getName()); // the command stays the action's name
        }
        item.setAccelerator(action.getAccelerator());
        menu.add(item);
    }

    private static JPopupMenu popup(List<BasicAction> actions) {
        JPopupMenu popup = new JPopupMenu();
        actions.stream().filter(a -> a.getPopupMenuLocation() != null).sorted(BasicAction.SORT_POPUPMENU)
               .forEach(a -> add(popup, a));
        return popup;
    }

    /** One task: its root, tree, selection and details pane. */
    private class Task implements LSelectionManager.View {
        final RootNavigationNode root;
        final LSelectionManager selection = new LSelectionManager();
        final DefaultTreeModel model;
        final JTree tree;
        final JPanel details = new JPanel(new BorderLayout());
        final JSplitPane split;
        /** The node whose rows were dragged last. */
        NavigationNode dragSource;

        Task(String name, RootNavigationNode root) {
            this.root = root;
            root.setServiceProvider(provider);
            root.setSelectionManager(selection);
            selection.setView(this);
            model = new DefaultTreeModel(treeNode(root), true);
            tree = new JTree(model);
            tree.setName(name);
            tree.setDropMode(DropMode.ON);
            tree.setTransferHandler(new DropHandler());
            tree.setRootVisible(false);
            tree.setShowsRootHandles(true);
            tree.setCellRenderer(new DefaultTreeCellRenderer() {
                public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                              boolean leaf, int row, boolean focus) {
                    Object node = ((DefaultMutableTreeNode) value).getUserObject();
                    String text = node instanceof NavigationNode ? ((NavigationNode) node).getNodeName() : null;
                    setToolTipText(node instanceof NavigationNode ? ((NavigationNode) node).getClosedIcon() : null);
                    return super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, focus);
                }
            });
            ToolTipManager.sharedInstance().registerComponent(tree); // the tip names the node's image (no images here)
            tree.addTreeWillExpandListener(new TreeWillExpandListener() {
                public void treeWillExpand(TreeExpansionEvent e) {
                    load((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
                }

                public void treeWillCollapse(TreeExpansionEvent e) {
                }
            });
            tree.addTreeSelectionListener(e -> {
                TreePath path = tree.getSelectionPath();
                selection.select(path == null ? null
                    : (NavigationNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
            });
            tree.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    popup(e);
                }

                public void mouseReleased(MouseEvent e) {
                    popup(e);
                }

                private void popup(MouseEvent e) {
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    if (e.isPopupTrigger() && path != null) {
                        tree.setSelectionPath(path);
                        NavigationNode node = selectedNode();
                        if (node != null) {
                            Console.popup(actions(node, false)).show(tree, e.getX(), e.getY());
                        }
                    }
                }
            });
            load((DefaultMutableTreeNode) model.getRoot());
            split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), details);
            split.setDividerLocation(260);
            if (tree.getRowCount() > 0) {
                tree.expandRow(0);
            }
        }

        private DefaultMutableTreeNode treeNode(NavigationNode node) {
            DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
            treeNode.setAllowsChildren(node.allowsChildren());
            if (node.allowsChildren()) {
                treeNode.add(new DefaultMutableTreeNode(null, false)); // until the children are built
            }
            return treeNode;
        }

        /** Builds the children of a tree node from its navigation node, once. */
        private void load(DefaultMutableTreeNode treeNode) {
            if (!built(treeNode)) {
                fill(treeNode);
            }
        }

        private boolean built(DefaultMutableTreeNode treeNode) {
            return treeNode.getChildCount() != 1
                || ((DefaultMutableTreeNode) treeNode.getFirstChild()).getUserObject() != null;
        }

        private void fill(DefaultMutableTreeNode treeNode) {
            treeNode.removeAllChildren();
            for (NavigationNode child : ((NavigationNode) treeNode.getUserObject()).expand()) {
                treeNode.add(treeNode(child));
            }
            model.nodeStructureChanged(treeNode);
        }

        /** Builds again the rows of the built tree nodes whose navigation node has new children (after its refresh). */
        private void rebuild(DefaultMutableTreeNode treeNode) {
            if (!built(treeNode)) {
                return;
            }
            List<Object> shown = new ArrayList<>();
            treeNode.children().asIterator().forEachRemaining(c -> shown.add(((DefaultMutableTreeNode) c).getUserObject()));
            if (!shown.equals(Arrays.asList(((NavigationNode) treeNode.getUserObject()).expand()))) {
                fill(treeNode);
            }
            for (int i = 0; i < treeNode.getChildCount(); i++) {
                rebuild((DefaultMutableTreeNode) treeNode.getChildAt(i));
            }
        }

        /** Selects the row with the labels of the old path, or the nearest row above it that still exists. */
        private void selectAgain(TreePath old) {
            TreePath at = new TreePath(model.getRoot());
            for (int i = 1; i < old.getPathCount(); i++) {
                String label = ((NavigationNode) ((DefaultMutableTreeNode) old.getPathComponent(i)).getUserObject()).getText();
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) at.getLastPathComponent(), next = null;
                load(parent);
                for (int k = 0; next == null && k < parent.getChildCount(); k++) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(k);
                    next = Objects.equals(label, ((NavigationNode) child.getUserObject()).getText()) ? child : null;
                }
                if (next == null) {
                    break;
                }
                at = at.pathByAddingChild(next);
            }
            if (at.getPathCount() > 1) {
                tree.setSelectionPath(at);
            }
        }

        /** Selects the node's row in the tree, building and expanding its parents' rows. */
        private void showInTree(NavigationNode node) {
            List<NavigationNode> path = new ArrayList<>();
            for (NavigationNode n = node; n != null && n != root; n = n.getParent()) {
                path.add(0, n);
            }
            TreePath at = new TreePath(model.getRoot());
            for (NavigationNode step : path) {
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) at.getLastPathComponent();
                load(parent);
                TreePath next = null;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject() == step) {
                        next = at.pathByAddingChild(parent.getChildAt(i));
                    }
                }
                if (next == null) {
                    return;
                }
                at = next;
            }
            tree.setSelectionPath(at);
            tree.scrollPathToVisible(at);
        }

        NavigationNode selectedNode() {
            NavigationNode[] selected = selection.getSelection();
            return selected.length == 0 ? null : selected[0];
        }

        /** The node's actions: node actions, then, with details, its details and sub-task actions. */
        List<BasicAction> actions(NavigationNode node, boolean withDetails) {
            List<BasicAction> list = new ArrayList<>(Arrays.asList(root.getNodeActionsForNode(node.getClass())));
            if (withDetails) {
                list.addAll(Arrays.asList(root.getDetailsActionsForNode(node.getClass())));
                list.addAll(Arrays.asList(root.getSubtaskActionsForNode(node.getClass())));
            }
            return list;
        }

        /** Builds the tree anew; a task that showed a node shows its top node again. */
        void reset() {
            boolean shown = selectedNode() != null;
            root.refresh(); // the nodes are destroyed while their details are still shown
            selection.select(null);
            DefaultMutableTreeNode top = (DefaultMutableTreeNode) model.getRoot();
            top.removeAllChildren();
            top.add(new DefaultMutableTreeNode(null, false));
            load(top);
            if (shown && tree.getRowCount() > 0) {
                tree.setSelectionRow(0);
            }
        }

        public void selectionChanged(NavigationNode node, JComponent pane) {
            TreePath shown = tree.getSelectionPath();
            if (node != null
                && (shown == null || node != ((DefaultMutableTreeNode) shown.getLastPathComponent()).getUserObject())) {
                showInTree(node); // a node selected by code (e.g. a jump to a host) is shown selected in the tree
            }
            details.removeAll();
            if (pane != null) {
                details.add(pane, BorderLayout.CENTER);
                if (node != null) {
                    pane.setComponentPopupMenu(
                        columnPopup(popup(Arrays.asList(root.getDetailsActionsForNode(node.getClass()))), node));
                    inheritPopup(pane);
                    dragRows(pane, node);
                }
            }
            details.revalidate();
            details.repaint();
            updateMenus();
        }

        /** The components in c, also those added later (a panel laid out anew), show the popup of the one above them. */
        private void inheritPopup(Component c) {
            if (c instanceof JComponent) {
                if (!Arrays.asList(((JComponent) c).getContainerListeners()).contains(inheritAdded)) {
                    ((JComponent) c).addContainerListener(inheritAdded);
                }
                for (Component child : ((JComponent) c).getComponents()) {
                    inherit(child);
                }
            }
        }

        private void inherit(Component child) {
            if (child instanceof JComponent) {
                ((JComponent) child).setInheritsPopupMenu(true);
            }
            inheritPopup(child);
        }

        private final ContainerListener inheritAdded = new ContainerAdapter() {
            public void componentAdded(ContainerEvent e) {
                inherit(e.getChild());
            }
        };

        /** The popup's items in a popup that, shown over a column of a resource node's table, first names the column to the node (the column edits). */
        private JPopupMenu columnPopup(JPopupMenu items, NavigationNode node) {
            JPopupMenu popup = new JPopupMenu() {
                public void show(Component invoker, int x, int y) {
                    Object display = invoker instanceof JTable
                        ? ((JTable) invoker).getClientProperty(TableGtAttrDisplay.class) : null;
                    if (display != null && node instanceof RapResourceNode) {
                        ((RapResourceNode) node).contextMenuFiringForMultiSelect(
                            ((TableGtAttrDisplay) display).getColumnAttrAt(new java.awt.Point(x, y)));
                    }
                    super.show(invoker, x, y);
                }
            };
            for (Component item : items.getComponents()) {
                popup.add(item);
            }
            return popup;
        }

        /** The rows of a resource node's tables that the node lets drag are dragged as a GTransferable of the rows. */
        private void dragRows(Component c, NavigationNode node) {
            Object display = c instanceof JTable ? ((JTable) c).getClientProperty(TableGtAttrDisplay.class) : null;
            if (display != null && node instanceof RapResourceNode && ((RapResourceNode) node).allowsResourceDrag()) {
                ((JTable) c).setDragEnabled(true);
                ((JTable) c).setTransferHandler(new TransferHandler() {
                    public int getSourceActions(JComponent table) {
                        return "action_copy_or_move".equals(((RapResourceNode) node).getResourceDragActions())
                            ? COPY_OR_MOVE : COPY;
                    }

                    protected Transferable createTransferable(JComponent table) {
                        dragSource = node;
                        TableGtAttrDisplay rows = (TableGtAttrDisplay) display;
                        return rows.getSelection() == null ? null : new GTransferable(rows.getName(), rows.getSelection());
                    }
                });
            }
            if (c instanceof Container) {
                for (Component child : ((Container) c).getComponents()) {
                    dragRows(child, node);
                }
            }
        }

        /**
         * Drops (or pastes on the selected node) dragged resource rows on a resource node of the tree that allows
         * them: the node's pasteTransferable gets the rows, the drop action and the node they were dragged from.
         */
        private class DropHandler extends TransferHandler {
            private NavigationNode target(TransferSupport support) {
                TreePath path = support.isDrop() ? ((JTree.DropLocation) support.getDropLocation()).getPath()
                    : tree.getSelectionPath();
                Object node = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                return node instanceof RapResourceNode
                    && ((RapResourceNode) node).allowsDrop(support.getTransferable()) ? (NavigationNode) node : null;
            }

            public boolean canImport(TransferSupport support) {
                return support.isDataFlavorSupported(GTransferable.TABLE_FLAVOR) && target(support) != null;
            }

            public boolean importData(TransferSupport support) {
                RapResourceNode node = canImport(support) ? (RapResourceNode) target(support) : null;
                if (node == null) {
                    return false;
                }
                try {
                    GTransferable rows = (GTransferable) support.getTransferable().getTransferData(GTransferable.TABLE_FLAVOR);
                    node.pasteTransferable(rows.copyTransferable(), support.isDrop() ? support.getDropAction()
                        : TransferHandler.COPY, dragSource);
                } catch (Exception e) {
                    GwtDialog.exceptionDialog(provider, e);
                    return false;
                }
                return true;
            }
        }

        /** A node was refreshed or drawn anew: its rows are built again from the node, the selection kept where it still exists. */
        public void redrawTree() {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(this::redrawTree);
                return;
            }
            TreePath selected = tree.getSelectionPath();
            rebuild((DefaultMutableTreeNode) model.getRoot());
            if (selected != null && tree.getSelectionPath() == null) {
                selectAgain(selected);
            }
            tree.repaint();
        }
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            Thread.currentThread().setUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // also under mvn exec:java
            try {
                new Console().frame.setVisible(true);
            } catch (Exception e) {
                GwtDialog.exceptionDialog(null, e);
                System.exit(1);
            }
        });
    }
}
