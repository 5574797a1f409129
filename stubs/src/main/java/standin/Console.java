// Stands in for the management console that hosts the plug-in: the start. It does the host's part and no more. It creates
// the backup-server stand-in and a service provider bound to it, starts the plug-in's product context, builds the five
// task trees from their root nodes and shows one window: a tab per task with the node tree, the selected node's details
// pane, the menus built from the node's actions and the product's tool bar. The plug-in's classes are named by name.
package standin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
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

import javax.swing.ButtonGroup;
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
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ProductContext;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.framework.LSelectionManager;
import COM.ralvarex.gwt.framework.LServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;

public class Console {

    static final String PRODUCT = "COM.ralvarex.networkerold.NWAdminProductContext";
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

    /** Starts the plug-in against a new server stand-in; the window is made but not shown. */
    public Console() throws Exception {
        BackupServer[] bound = new BackupServer[1];
        provider = new LServiceProvider((message, query) -> bound[0].handle(message, query));
        server = bound[0] = new BackupServer(provider.getCurrentServer());
        provider.setParentWindow(frame);
        provider.setConsole(new LServiceProvider.Console() {
            public void selectTask(String name) {
                selectTab(name);
            }

            public void resetTrees() {
                tasks.values().forEach(Task::reset);
            }

            public void showTaskMonitoring(GtObjectPanel panel, NavigationNode owner) {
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
            Arrays.sort(actions, Comparator.comparingLong((BasicAction a) -> a.getToolBarLocation().getGroup())
                                           .thenComparingLong(a -> a.getToolBarLocation().getPosition()));
            for (BasicAction action : actions) {
                action.setServiceProvider(provider);
                toolBar.add(action).setHideActionText(false);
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
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(tabs, BorderLayout.CENTER);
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

    /** Ends the session: the trees are destroyed and the product shut down. */
    public void close() {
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
            for (BasicAction action : t.actions(node, true)) {
                NamedMenuLocation location = action.getMenuLocation();
                if (location == null) {
                    continue;
                }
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

        Task(String name, RootNavigationNode root) {
            this.root = root;
            root.setServiceProvider(provider);
            root.setSelectionManager(selection);
            selection.setView(this);
            model = new DefaultTreeModel(treeNode(root));
            tree = new JTree(model);
            tree.setName(name);
            tree.setRootVisible(false);
            tree.setShowsRootHandles(true);
            tree.setCellRenderer(new DefaultTreeCellRenderer() {
                public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                              boolean leaf, int row, boolean focus) {
                    Object node = ((DefaultMutableTreeNode) value).getUserObject();
                    String text = node instanceof NavigationNode ? ((NavigationNode) node).getText() : null;
                    return super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, focus);
                }
            });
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
            if (treeNode.getChildCount() != 1
                || ((DefaultMutableTreeNode) treeNode.getFirstChild()).getUserObject() != null) {
                return;
            }
            treeNode.removeAllChildren();
            for (NavigationNode child : ((NavigationNode) treeNode.getUserObject()).expand()) {
                treeNode.add(treeNode(child));
            }
            model.nodeStructureChanged(treeNode);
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
            details.removeAll();
            if (pane != null) {
                details.add(pane, BorderLayout.CENTER);
                if (node != null) {
                    pane.setComponentPopupMenu(popup(Arrays.asList(root.getDetailsActionsForNode(node.getClass()))));
                    inheritPopup(pane);
                }
            }
            details.revalidate();
            details.repaint();
            updateMenus();
        }

        private void inheritPopup(Component c) {
            if (c instanceof JComponent) {
                for (Component child : ((JComponent) c).getComponents()) {
                    if (child instanceof JComponent) {
                        ((JComponent) child).setInheritsPopupMenu(true);
                    }
                    inheritPopup(child);
                }
            }
        }

        public void redrawTree() {
            tree.repaint();
        }
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            try {
                new Console().frame.setVisible(true);
            } catch (Exception e) {
                GwtDialog.exceptionDialog(null, e);
                System.exit(1);
            }
        });
    }
}
