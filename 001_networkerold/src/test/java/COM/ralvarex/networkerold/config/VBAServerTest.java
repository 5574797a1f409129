/*
 * Tests the VBA server node under Configuration against the Console's server. Before each test the
 * node is selected, and the test waits until one server's pending deletion has taken its row out
 * of the table. The tests then check the deletion poll, a recover request built from a chosen
 * checkpoint, and the two web launches. Row lookup goes through the node's panel table, and
 * actions come from the Configuration root's details actions.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.BackupServer;
import standin.Console;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.event.ActionEvent;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** VBA servers: the list, a pending deletion, a recover from a checkpoint; the launches from the list. */
class VBAServerTest {

    private Console console;
    private VirtualizationNWVBANode node;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        node = ProtectionSupport.child(console, VirtualizationNWVBANode.class);
        SwingUtilities.invokeAndWait(() -> console.select("Configuration", node));
        // The wait ends only once the vba2 row is gone, so every test starts after the pending
        // deletion has finished.
        TestSupport.await(() -> ProtectionSupport.rowOf(table(), "vba2.example.com") < 0); // its deletion was pending
    }

    @AfterEach
    void stop() {
        console.close();
    }

    @Test
    void aPendingDeletionIsPolledUntilTheServerHasDoneIt() throws Exception {
        // Exactly one async resource poll had been sent by the time the deleted row disappeared.
        assertEquals(1, TestSupport.sent(console, "networker/resource_poll_async"));
        assertTrue(ProtectionSupport.rowOf(table(), "vba1.example.com") >= 0);
        assertEquals("NSR VBA Server", node.getPanel().getDisplay(node.getTableName()).getDisplayName());
    }

    @Test
    void recoverStartsFromTheChosenCheckpoint() throws Exception {
        selectRow("vba1.example.com");
        ProtectionSupport.answerDialog(console, "Start VBA Recover for CheckPoints", panel -> {
            JTable checkpoints = (JTable) panel.getDisplay("checkpoints_table").getWidget();
            // Row index 1 picks the second checkpoint; the assertion below expects a saveset name
            // ending in .2.
            checkpoints.setRowSelectionInterval(1, 1);
        }, "OK");
        SwingUtilities.invokeAndWait(() -> perform(VirtualizationNWVBANode.StartVBARecoverForCheckPointsAction.class));

        // Takes the first vba_recover request the server received; its query carries the VBA name
        // and the saveset name.
        BackupServer.Request recover = console.server.getRequests().stream()
            .filter(r -> r.message().equals("networker/vba_recover")).findFirst().orElseThrow();
        GtAttrList q = recover.query().getAttrList();
        assertEquals("vba1.example.com", q.getSingleValueForAttr("vba_name").getStringValue());
        assertEquals("checkpoint.vba1.example.com.2", q.getSingleValueForAttr("saveset_name").getStringValue());
    }

    @Test
    void launchesOpenTheVBAAndTheVCenterWebClient() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            selectRow("vba1.example.com");
            perform(VirtualizationNWVBANode.LaunchVBAConfigureUtilityAction.class);
            perform(VirtualizationNWVBANode.LaunchVBAAction.class);
        });
        // The windows appear in the order of the perform calls: the configure utility's page
        // first, then the vCenter web client.
        assertEquals(List.of("https://vba1.example.com:8543/ebr-configure/", "https://vc1.example.com:9443/vsphere-client/#"),
            console.provider.getSpawnedWindows());
    }

    private JTable table() {
        return (JTable) node.getPanel().getDisplay(node.getTableName()).getWidget();
    }

    /**
     * rowOf gives -1 for a missing name, and setRowSelectionInterval rejects a negative row.
     */
    private void selectRow(String name) {
        int row = ProtectionSupport.rowOf(table(), name);
        table().setRowSelectionInterval(row, row);
    }

    /**
     * Looks up the details action by its class for the node's class and fires it with the node as
     * the source.
     */
    private void perform(Class<?> actionClass) {
        console.root("Configuration").getDetailsActionForNode(node.getClass(), actionClass)
            .actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, null));
    }
}
