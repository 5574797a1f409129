package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.BackupServer;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The Configuration task: its tree (C1), the server and generic resource jobs (T4, T5, C2) and the launch (C31). */
class ConfigurationTest {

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

    @Test
    void treeHasTheHostsAndOneSortedNodePerSupportedType() throws Exception {
        List<String> labels = Arrays.stream(server.expand()).map(NavigationNode::getText).toList();
        assertTrue(labels.containsAll(List.of("Hosts", "Clients", "Groups", "Directives", "Audit Log")), labels.toString());
        assertFalse(labels.contains("Pools"));
        assertEquals(labels.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), labels);
    }

    @Test
    void launchStartsTheNativeClientConfigurationTool() throws Exception {
        onEdt(() -> action(server, ConfigNWLaunchActions.ConfigNWLaunchNWWiz.class, false));
        assertEquals(List.of("nwwiz -s " + console.provider.getCurrentServer()), console.provider.getSpawnedWindows());
    }

    @Test
    void serverPropertiesUpdateTheServerResource() throws Exception {
        onEdt(() -> action(server, RapResourcePropertiesAction.class, false));
        editAndOk("parallelism", "16");
        assertEquals("16", text(resources("NSR", null, null).get(0), "parallelism"));
    }

    @Test
    void newPropertiesCopyAndDeleteADirective() throws Exception {
        RapResourceNode directives = (RapResourceNode) node("Directives");
        onEdt(() -> action(directives, RapResourceNewAction.class, true));
        editAndOk("name", "skip-tmp", "directive", "skip: *.tmp");
        GtAttrList created = named("NSR directive", "skip-tmp");
        assertEquals("skip: *.tmp", text(created, "directive"));

        selectRows(directives, "skip-tmp");
        onEdt(() -> action(directives, RapResourcePropertiesAction.class, true));
        editAndOk("directive", "skip: *.bak");
        assertEquals("skip: *.bak", text(named("NSR directive", "skip-tmp"), "directive"));

        selectRows(directives, "skip-tmp");
        onEdt(() -> action(directives, RapResourceCopyAction.class, true));
        editAndOk("name", "skip-tmp-2");
        assertEquals("skip: *.bak", text(named("NSR directive", "skip-tmp-2"), "directive"));

        selectRows(directives, "skip-tmp-2");
        onEdt(() -> action(directives, RapResourceDeleteAction.class, true));
        assertNull(named("NSR directive", "skip-tmp-2"));
    }

    @Test
    void columnEditWritesEverySelectedRow() throws Exception {
        RapResourceNode policies = (RapResourceNode) node("Time Policies");
        JTable table = selectRows(policies, "Month", "Year");
        Point[] at = new Point[1];
        onEdt(() -> {
            console.frame.setVisible(true);
            Rectangle cell = table.getCellRect(0, table.getColumnModel().getColumnIndex("comment"), true);
            at[0] = table.getLocationOnScreen();
            at[0].translate(cell.x + 2, cell.y + 2);
        });
        Robot robot = new Robot();
        robot.mouseMove(at[0].x, at[0].y);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        robot.waitForIdle();
        onEdt(() -> action(policies, RapResourceNode.RapResourceEditColumnAction.class, true));
        editAndOk("comment", "kept");
        assertEquals("kept", text(named("NSR policy", "Month"), "comment"));
        assertEquals("kept", text(named("NSR policy", "Year"), "comment"));
    }

    // ---- helpers

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The child of the server node with the label, selected as a click does. */
    NavigationNode node(String label) throws Exception {
        NavigationNode n = Arrays.stream(server.expand()).filter(c -> c.getText().equals(label)).findFirst().orElseThrow();
        onEdt(() -> console.select("Configuration", n));
        return n;
    }

    /** Runs the node's action of the class (a details action when details). */
    static void action(NavigationNode n, Class<?> c, boolean details) {
        BasicAction a = details ? n.getRootNode().getDetailsActionForNode(n.getClass(), c)
                : n.getRootNode().getNodeActionForNode(n.getClass(), c);
        a.actionPerformed(new ActionEvent(n, ActionEvent.ACTION_PERFORMED, null));
    }

    /** Selects the rows of the node's table whose name is one of names; returns the table. */
    static JTable selectRows(RapResourceNode n, String... names) throws Exception {
        JTable table = (JTable) n.getPanel().getDisplay(n.getTableName()).getWidget();
        onEdt(() -> {
            table.clearSelection();
            int column = table.getColumnModel().getColumnIndex("name");
            for (int r = 0; r < table.getRowCount(); r++) {
                if (Arrays.asList(names).contains(String.valueOf(table.getValueAt(r, column)))) {
                    table.addRowSelectionInterval(r, r);
                }
            }
        });
        return table;
    }

    /** In the newest dialog: sets each attribute to its value (pairs), then presses OK. */
    static void editAndOk(String... pairs) throws Exception {
        onEdt(() -> {
            Window w = newestDialog();
            GtObjectPanel panel = (GtObjectPanel) find(w, GtObjectPanel.class, null);
            for (int i = 0; i < pairs.length; i += 2) {
                panel.setValueForAttrInPanel(pairs[i], new GtValue(pairs[i + 1]));
            }
        });
        press("OK");
    }

    static void press(String label) throws Exception {
        onEdt(() -> ((AbstractButton) find(newestDialog(), AbstractButton.class, label)).doClick(0));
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

    static Component find(Component c, Class<?> type, String text) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component f = find(child, type, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The resource of the type with the name as the server holds it, null when none. */
    GtAttrList named(String type, String name) throws Exception {
        List<GtAttrList> found = resources(type, "name", name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The server's resources of the type whose attr holds the value (all of the type when attr is null). */
    List<GtAttrList> resources(String type, String attr, String value) throws Exception {
        GtAttrList filters = new GtAttrList(new GtAttr("type", new GtValue(type)));
        if (attr != null) {
            filters.addAttr(new GtAttr(attr, new GtValue(value)));
        }
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("query_attributes", new GtValue(filters)));
        return console.provider.sendMessage("networker/query_resources", q).stream()
            .map(GtObject::getAttrList).toList();
    }

    static String text(GtAttrList r, String attr) {
        return GtAttr.firstStringValue(r.getAttr(attr));
    }
}
