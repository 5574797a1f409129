package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** What the Configuration task's tests share: the console on the Configuration task, its server node, and the user's steps. */
abstract class ConfigTask {

    Console console;
    NavigationNode server;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        onEdt(() -> {
            console.provider.backdoorSelectTask("Configuration");
            server = console.root("Configuration").expand()[0];
            console.select("Configuration", server);
        });
    }

    @AfterEach
    void stop() throws Exception {
        onEdt(() -> {
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            console.close();
        });
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The child of the server node with the label, selected as a click does. */
    NavigationNode node(String label) throws Exception {
        NavigationNode n = Arrays.stream(server.expand()).filter(c -> c.getText().equals(label)).findFirst().orElseThrow();
        onEdt(() -> console.select("Configuration", n));
        return n;
    }

    /** Selects the node in the Configuration tree as a click does (its parents expanded); returns the tree. */
    JTree treeSelect(NavigationNode n) throws Exception {
        JTree tree = (JTree) find(console.frame, JTree.class, null, "Configuration");
        List<NavigationNode> path = new ArrayList<>();
        for (NavigationNode p = n; p != null && p.getParent() != null; p = p.getParent()) {
            path.add(0, p);
        }
        onEdt(() -> {
            TreePath at = new TreePath(tree.getModel().getRoot());
            for (NavigationNode step : path) {
                tree.expandPath(at);
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) at.getLastPathComponent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject() == step) {
                        at = at.pathByAddingChild(parent.getChildAt(i));
                    }
                }
            }
            tree.setSelectionPath(at);
        });
        return tree;
    }

    /** Runs the node's action of the class (a details action when details). */
    static void action(NavigationNode n, Class<?> c, boolean details) {
        BasicAction a = details ? n.getRootNode().getDetailsActionForNode(n.getClass(), c)
                : n.getRootNode().getNodeActionForNode(n.getClass(), c);
        a.actionPerformed(new ActionEvent(n, ActionEvent.ACTION_PERFORMED, null));
    }

    /** Selects the rows of the node's table whose name is one of names; returns the table. */
    static JTable selectRows(RapResourceNode n, String... names) throws Exception {
        TableGtAttrDisplay display = (TableGtAttrDisplay) n.getPanel().getDisplay(n.getTableName());
        JTable table = (JTable) display.getWidget();
        onEdt(() -> {
            table.clearSelection();
            for (int r = 0; r < display.getRowCount(); r++) {
                GtValue name = display.getRowData(r).getAttrListValue().getSingleValueForAttr("name");
                if (name != null && Arrays.asList(names).contains(name.getStringValue())) {
                    int row = display.indexModelToTable(r);
                    table.addRowSelectionInterval(row, row);
                }
            }
        });
        return table;
    }

    /** In the newest dialog: sets each attribute to its value (pairs), then presses OK. */
    static void editAndOk(String... pairs) throws Exception {
        onEdt(() -> {
            Window w = newestDialog();
            GtObjectPanel panel = (GtObjectPanel) find(w, GtObjectPanel.class, null, null);
            for (int i = 0; i < pairs.length; i += 2) {
                panel.setValueForAttrInPanel(pairs[i], new GtValue(pairs[i + 1]));
            }
        });
        press("OK");
    }

    /** Right-clicks the column's cell of the first selected row in the shown console: the user opens the row menu. */
    void rightClick(JTable table, String column) throws Exception {
        Point[] at = new Point[1];
        onEdt(() -> {
            console.frame.setVisible(true);
            Rectangle cell = table.getCellRect(table.getSelectedRow(), table.getColumnModel().getColumnIndex(column), true);
            MenuSelectionManager.defaultManager().clearSelectedPath(); // the menu of an earlier right-click is closed
            at[0] = table.getLocationOnScreen();
            at[0].translate(cell.x + 2, cell.y + 2);
        });
        Robot robot = new Robot();
        robot.mouseMove(at[0].x, at[0].y);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        robot.waitForIdle();
    }

    static void press(String label) throws Exception {
        onEdt(() -> ((AbstractButton) find(newestDialog(), AbstractButton.class, label, null)).doClick(0));
    }

    static Window newestDialog() {
        Window[] all = Window.getWindows();
        for (int i = all.length - 1; i >= 0; i--) {
            if (all[i].isShowing() && all[i] instanceof javax.swing.JDialog) {
                return all[i];
            }
        }
        throw new AssertionError("no dialog open");
    }

    /** The first component of the type in c (c included) with the text (a button's) or the name, when given. */
    static Component find(Component c, Class<?> type, String text, String name) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))
            && (name == null || name.equals(c.getName()))) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component f = find(child, type, text, name);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The resource of the type with the name as the server holds it, null when none. */
    GtAttrList named(String type, String name) {
        List<GtAttrList> found = resources(type, "name", name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The server's resources of the type whose attr holds the value (all of the type when attr is null). */
    List<GtAttrList> resources(String type, String attr, String value) {
        GtAttrList filters = new GtAttrList(new GtAttr("type", new GtValue(type)));
        if (attr != null) {
            filters.addAttr(new GtAttr(attr, new GtValue(value)));
        }
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("query_attributes", new GtValue(filters)));
        try {
            return console.provider.sendMessage("networker/query_resources", q).stream().map(GtObject::getAttrList).toList();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(GtAttrList r, String attr) {
        return GtAttr.firstStringValue(r.getAttr(attr));
    }
}
