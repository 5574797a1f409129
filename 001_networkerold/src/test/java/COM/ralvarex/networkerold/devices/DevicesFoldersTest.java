/*
 * Checks the navigation folders other than Devices: Libraries, De-duplication Nodes, Data Domain
 * Systems and NAS Devices. A fresh console is opened before every test and closed after it. The
 * show helper finds a node by its path and selects it, then the test reads that node's
 * table_display through table. The tests run or launch actions on a node and check table rows,
 * resource attributes or the requests the console recorded. One test reopens the console for an
 * older server version.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.NetWorkerConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import COM.ralvarex.gems.sadmin.NMCConfigWizardAction;
import standin.Console;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import static COM.ralvarex.networkerold.devices.DeviceWindows.*;
import static org.junit.jupiter.api.Assertions.*;

/** The libraries table; dedupe nodes, dedup appliance systems, NAS devices. */
class DevicesFoldersTest {

    private Console console;

    @BeforeEach
    void start() throws Exception {
        console = open(null);
    }

    @AfterEach
    void stop() {
        close(console);
    }

    /**
     * Finds the node by its path in the navigation tree and selects it before returning it, so
     * callers read the panel of a selected node.
     */
    private NavigationNode show(String... path) throws Exception {
        NavigationNode node = node(console, path);
        select(console, node);
        return node;
    }

    /**
     * Static because it uses only the given node. It reads the JTable behind that node's
     * table_display.
     */
    private static JTable table(NavigationNode node) {
        return (JTable) node.getPanel().getDisplay("table_display").getWidget();
    }

    @Test
    void librariesShowConfiguredAndScannedUnconfiguredOnes() throws Exception {
        NavigationNode folder = show("Libraries");
        assertNotNull(row(table(folder), "lib1"));
        // The scan dialog is launched, and the test then waits for its start button to appear
        // before clicking it.
        launch(console, folder, DevicesCnfNWServerActions.ScanServerAction.class);
        await(ScanForDevicesDialog.START_SCAN_BUTTON);
        click(ScanForDevicesDialog.START_SCAN_BUTTON);
        // Waits for the scan-started message before re-reading the folder, so the scanned device
        // can already be listed.
        awaitMessage("message: " + NetWorkerConstants.IDS_DEVICE_SCAN_STARTED);
        SwingUtilities.invokeAndWait(folder::displayObject);
        assertNotNull(row(table(folder), "scsidev@0.4.0"));
    }

    @Test
    void libraryIsDisabledThenDeleted() throws Exception {
        NavigationNode folder = show("Libraries");
        folder.getPanel().setSelection("table_display", new GtAttr("name", new GtValue("lib1")));
        // lib1 starts enabled, so this Enable action turns its enabled attribute to "No".
        run(console, folder, DevicesNWUtil.EnableAction.class);
        assertEquals("No", attr(console, "NSR jukebox", "lib1", "enabled"));

        // lib1 is selected again before Delete instead of relying on the selection made for
        // Enable.
        folder.getPanel().setSelection("table_display", new GtAttr("name", new GtValue("lib1")));
        run(console, folder, RapResourceDeleteAction.class);
        assertNull(resource(console, "NSR jukebox", "lib1"));
        // After the delete, the storage node's list of configured libraries keeps only silo1.
        assertEquals("silo1", attr(console, "NSR Storage Node", "localhost", "list of configured libraries"));
    }

    @Test
    void doubleClickOnALibraryRowSelectsTheLibrarysNode() throws Exception {
        JTable table = table(show("Libraries"));
        // The first row is selected, then a mouse click with a click count of 2 is sent one pixel
        // inside cell (0, 0). Both steps run on the event thread, where Swing expects component
        // events.
        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(0, 0);
            Rectangle cell = table.getCellRect(0, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 2, false,
                                               MouseEvent.BUTTON1));
        });
        assertTrue(node(console, "Libraries", "lib1").isSelected());
    }

    /**
     * After the resource is deleted, the row is looked up again in the same folder's table and
     * must be gone.
     */
    @Test
    void dedupeNodeIsListedAndLeavesTheTableWhenDeleted() throws Exception {
        NavigationNode folder = show("De-duplication Nodes");
        assertNotNull(row(table(folder), "dedup1"));
        folder.getPanel().setSelection("table_display", new GtAttr("name", new GtValue("dedup1")));
        run(console, folder, RapResourceDeleteAction.class);
        assertNull(row(table(folder), "dedup1"));
    }

    @Test
    void applianceSystemShowsItsDevicesAndFigures() throws Exception {
        NavigationNode system = show("Data Domain Systems", "dd1");
        assertNotNull(row(table(system), "rd=sn1:/nw/dd1dev"));
        // The model is read from the first entry of the system's ddomain_info attribute.
        assertEquals("DD-2500", system.getPanel().getAttr("ddomain_info").getValueList().valueAt(0).getAttrListValue()
            .getSingleValueForAttr("model").getStringValue());
        // the appliance answers SNMP for the resource's community string: its alerts are shown
        assertEquals("WARNING", system.getPanel().getAttr("ddomain_alerts").getValueList().valueAt(0).getAttrListValue()
            .getSingleValueForAttr("alert_severity").getStringValue());
    }

    @Test
    void olderServersListTheManagedAppliancesTheirDevicesUse() throws Exception {
        // The default console from @BeforeEach is closed first, so that only the 8.0 console stays
        // open. stop later closes that one.
        close(console);
        console = open("8.0");
        // Adds a second managed host, dd9, as a DataDomain appliance. It has no device on this
        // server.
        NMCConfigWizardAction.addHostWithManagedAppAndFeatures(console.provider, "dd9", "DataDomain", "", "", null,
            null, null, null);
        // the seed's managed appliance dd1.example.com, which the device reaches as dd1; opening the folder lists them
        assertNotNull(row(table(show("Data Domain Systems", "dd1.example.com")), "rd=sn1:/nw/dd1dev"));
        // Only the first column is compared: the Data Domain Systems folder lists the appliance
        // under its managed name.
        assertEquals(List.of("dd1.example.com"), row(table(show("Data Domain Systems")), "dd1.example.com").subList(0, 1));
        assertEquals(1, table(node(console, "Data Domain Systems")).getRowCount()); // dd9 has no device here
    }

    @Test
    void nasDeviceShowsItsSnapshotsAndRunsDiscovery() throws Exception {
        NavigationNode nas = show("NAS Devices", "nas1");
        // Each snapshot row begins with its save set name followed by its state. /vol/home is
        // Managed and /vol/data is Discovered.
        assertEquals(List.of("/vol/home", "Managed"), row(table(nas), "/vol/home").subList(0, 2));
        assertEquals(List.of("/vol/data", "Discovered"), row(table(nas), "/vol/data").subList(0, 2));

        run(console, nas, DevicesNWNASDiscovery.DevicesNWNASDiscoveryFromParent.class);
        // Discovery started from the NAS node sets the device's snapshot discovery time to "Start
        // now".
        assertEquals("Start now", attr(console, "NSR NAS Device", "nas1", "NAS device snapshot discovery time"));
    }

    @Test
    void newClientWizardOfTheNasFolderOffersTheStorageNodes() throws Exception {
        // The wizard is launched from the NAS Devices folder, and the test then waits for its
        // first pane before choosing the NDMP client type.
        launch(console, show("NAS Devices"), ClientConfigWizardAction.class);
        await("pick client type pane");
        click("NDMP client");
        type("wizard_base.name", "filer1");
        click(GwtWizard.NEXT_BUTTON);
        type("wizard_base.ndmp_username", "ndmp");
        type("wizard_base.ndmp_password", "secret");
        // Clicks Next until the step list selects Storage Node Affinity. The limit of 10 clicks
        // makes a missing step end the loop; the test then fails at the row lookup that follows
        // instead of running on.
        for (int i = 0; i < 10 && !"Storage Node Affinity".equals(find(JList.class, l -> true).getSelectedValue()); i++) {
            click(GwtWizard.NEXT_BUTTON);
        }
        assertNotNull(row(all(find(Component.class, c -> "wizard_base.storage_node_data".equals(c.getName())),
            JTable.class).get(0), "sn1")); // as from Configuration > Clients
        click(GwtWizard.NEXT_BUTTON);
        click("Create");
        // The NDMP user typed into the wizard becomes the new client's remote user.
        assertEquals("ndmp", attr(console, "NSR client", "filer1", "remote user"));
    }

    @Test
    void snapshotSaveSetOfANasDeviceIsKeptIndefinitely() throws Exception {
        NavigationNode nas = show("NAS Devices", "nas1");
        // The snapshot save set is selected by its saveset_name before the Change Expiration
        // dialog opens.
        nas.getPanel().setSelection("table_display", new GtAttr("saveset_name", new GtValue("/vol/home")));
        launch(console, nas, DevicesNWNASDeviceNode.ChangeExpirationAction.class);
        await("change expiration pane");
        // The radio button is chosen on the event thread, inside the panel that holds the change
        // expiration pane.
        SwingUtilities.invokeAndWait(() -> find(GtObjectPanel.class, p -> p.getDisplay("change expiration pane") != null)
            .selectRadioInPanel("change expiration pane", "Keep Save Sets Indefinitely"));
        click(GwtDialog.OK_BUTTON);
        // Waits for the dialog to close before querying, so the new retention has been saved.
        awaitClosed();
        // The range starts at time 0 and ends at the current time in seconds, since
        // currentTimeMillis divided by 1000 gives seconds.
        GtAttrList home = send(console, "networker/get_savesets_by_range", new GtAttr("client", new GtValue("nas1")),
            new GtAttr("start_time", GtValue.createGtValueTime(0)),
            new GtAttr("end_time", GtValue.createGtValueTime(System.currentTimeMillis() / 1000)));
        assertEquals("3401", text(home, "saveset_id_as_string"));
        // Keeping a save set indefinitely is stored as Integer.MAX_VALUE in its clretent time.
        assertEquals(Integer.MAX_VALUE, home.getSingleValueForAttr("clretent").getTimeValue());
    }
}
