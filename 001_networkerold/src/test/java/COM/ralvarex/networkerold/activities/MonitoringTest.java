/*
 * Tests for the Monitoring task drive a Console, select the first node under the Monitoring root
 * as the server, and then wait for the server poll to change tables, icons and actions. Each test
 * gets a fresh console in start and has it closed in stop. The table helper reads a named display
 * from the server's current panel, and rowOf scans that display for a row holding a value. Tests
 * call both inside TestSupport.await, so they retry until the data shows up.
 */
package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerServerNode;
import COM.ralvarex.networkerold.SupplyInputAction;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.BackupServer;
import standin.Console;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The Monitoring task, server availability, Supply Input: all fed by the server_activities poll. */
class MonitoringTest {

    private Console console;
    private ActivitiesNWServerNode server;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        // Expansion and selection run through invokeAndWait on the event thread, so start returns
        // only after the node is selected.
        SwingUtilities.invokeAndWait(() -> {
            // The cast expects the first child of the Monitoring root to be an
            // ActivitiesNWServerNode; any other node fails start with a ClassCastException.
            server = (ActivitiesNWServerNode) console.root("Monitoring").expand()[0];
            console.select("Monitoring", server);
        });
    }

    @AfterEach
    void stop() {
        console.close();
    }

    @Test
    void groupsTableShowsTheServersGroups() throws Exception {
        GtObject group = new GtObject();
        group.addAttr(new GtAttr("server_name", new GtValue(console.provider.getCurrentServer())));
        group.addAttr(new GtAttr("type", new GtValue("NSR group")));
        group.addAttr(new GtAttr("name", new GtValue("Weekend")));
        // The group is sent as a provider message rather than put in the table, so the test waits
        // for its row before checking for the Never run cell.
        console.provider.sendMessage("networker/create_resource", group, "networker/create_resource");

        TestSupport.await(() -> rowOf(table("groups"), "Weekend") != null);
        assertTrue(rowOf(table("groups"), "Weekend").contains("Never run"));
    }

    @Test
    void rowsKeepTheirRightClickMenuOnceThePollLaidThePanelOut() throws Exception {
        TestSupport.await(() -> rowOf(table("groups"), "Default") != null);
        // The popup is read on the event thread, and every popup component is cast to JMenuItem;
        // the test passes once any item reads Start.
        SwingUtilities.invokeAndWait(() -> assertTrue(Arrays.stream(table("groups").getComponentPopupMenu().getComponents())
            .anyMatch(item -> "Start".equals(((JMenuItem) item).getText()))));
    }

    @Test
    void sessionsAreSplitByTheirType() throws Exception {
        TestSupport.await(() -> rowOf(table("Save Sessions"), "/etc") != null);
        // The /etc row shows the Save Sessions table is filled, so the missing restore-etc row
        // there is not just an empty table.
        assertNull(rowOf(table("Save Sessions"), "restore-etc"));
        assertNotNull(rowOf(table("Recover Sessions"), "restore-etc"));
        assertNotNull(rowOf(table("All Sessions"), "restore-etc"));
    }

    @Test
    void serverNodesGoDownAndComeBackWithThePoll() throws Exception {
        NetWorkerServerNode config = (NetWorkerServerNode) console.root("Configuration").expand()[0];
        // Stopping the server should mark both the Configuration node and the provider as down,
        // and restarting clears both; each change is awaited, not read at once.
        console.server.setRunning(false);
        TestSupport.await(config::isServerDown);
        assertTrue(console.provider.isManagedApplicationDown());
        console.server.setRunning(true);
        TestSupport.await(() -> !config.isServerDown());
        assertFalse(console.provider.isManagedApplicationDown());
    }

    @Test
    void serverNodesShowAlertsWhileThePollHoldsAlertRows() throws Exception {
        NetWorkerServerNode config = (NetWorkerServerNode) console.root("Configuration").expand()[0];
        // This first await holds while alert rows exist; once they are cleared, the closed icon
        // should fall back to the default icon.
        TestSupport.await(() -> config.getAlertIcon().equals(config.getClosedIcon()));
        synchronized (console.server) { // not while a poll is answered
            console.server.table("alerts").clear();
        }
        TestSupport.await(() -> config.getDefaultIcon().equals(config.getClosedIcon()));
    }

    @Test
    void supplyInputAnswersThePendingPrompt() throws Exception {
        SupplyInputAction supply = (SupplyInputAction) Arrays.stream(console.product.getActions())
            .filter(a -> a instanceof SupplyInputAction).findFirst().orElseThrow();
        TestSupport.await(supply::isEnabled);

        // The event's source, id 0 and null command only fill the constructor; the result is
        // checked through the request the action sends.
        supply.actionPerformed(new ActionEvent(this, 0, null));

        // orElseThrow fails the test if no start_nsr_opstat_operation request was recorded.
        BackupServer.Request answer = console.server.getRequests().stream()
            .filter(r -> r.message().equals("networker/start_nsr_opstat_operation")).findFirst().orElseThrow();
        GtAttrList q = answer.query().getAttrList();
        assertEquals("5001", q.getSingleValueForAttr("operation instance").getStringValue());
        assertEquals("prompt_yes", q.getSingleValueForAttr("operation").getStringValue());
        TestSupport.await(() -> !supply.isEnabled());
    }

    /** Closing the console after the server node's details pane was closed ends the session without an error. */
    @Test
    void consoleClosesAfterTheServerNodeWasDeselected() throws Exception {
        // Selecting null drops the server node's panel before the console is closed.
        SwingUtilities.invokeAndWait(() -> console.select("Monitoring", null));
        assertNull(server.getPanel());

        assertDoesNotThrow(console::close);
    }

    /** The table as shown now (a poll may lay the panel out anew: while it does, an empty table). */
    private JTable table(String name) {
        GtAttrDisplay display = server.getPanel().getDisplay(name);
        // A missing display yields a new empty JTable, so rowOf sees zero rows and the await keeps
        // retrying instead of throwing.
        return display == null ? new JTable() : (JTable) display.getWidget();
    }

    /** The cells of the first row that has a cell holding value, null when there is none. */
    private static List<Object> rowOf(JTable table, String value) {
        // List.contains compares with equals, so a cell must equal the string exactly: "Weekend"
        // matches a cell holding Weekend, not Weekend group.
        for (int r = 0; r < table.getRowCount(); r++) {
            List<Object> row = new ArrayList<>();
            for (int c = 0; c < table.getColumnCount(); c++) {
                row.add(table.getValueAt(r, c));
            }
            if (row.contains(value)) {
                return row;
            }
        }
        return null;
    }
}
