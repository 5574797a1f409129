/*
 * Drives the device pages of the console against the storage node sn1. Each test opens a console,
 * selects sn1's navigation node and runs one of its actions through the helpers imported from
 * DeviceWindows. It then checks two things: the resources the server now holds, read with attr and
 * resource, and the rows the node's table shows. The unconfigured library and drive only reach the
 * table through scan(), so the tests that select them scan first. After an action, the table is
 * read only once displayObject has re-displayed the node on the event thread. start and stop
 * bracket every test, so no console carries over from one test to the next.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.networkerold.NetWorkerConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.util.List;
import java.util.stream.IntStream;

import static COM.ralvarex.networkerold.devices.DeviceWindows.*;
import static org.junit.jupiter.api.Assertions.*;

/** A storage node's libraries and drives, scanning it, configuring its library, all (a silo too), its drive. */
class DevicesStorageNodeTest {

    /**
     * Opened in start and closed in stop, so each test gets a console of its own.
     */
    private Console console;
    /**
     * sn1's node under Storage Nodes; every action in these tests is launched on it, and its panel
     * supplies the device table.
     */
    private DevicesCnfNWStorageNode node;

    @BeforeEach
    void start() throws Exception {
        console = open(null);
        node = (DevicesCnfNWStorageNode) node(console, "Storage Nodes", "sn1");
        select(console, node);
    }

    @AfterEach
    void stop() {
        close(console);
    }

    /**
     * The widget behind table_display is looked up again on each call, so rows read after
     * displayObject come from the current widget.
     */
    private JTable table() {
        return (JTable) node.getPanel().getDisplay("table_display").getWidget();
    }

    /** Scans sn1 from its node, as Scan for Devices does. */
    private void scan() throws Exception {
        launch(console, node, DevicesCnfNWServerActions.ScanServerAction.class);
        // await blocks until the start button exists, so the click does not run before the dialog
        // is up.
        await(ScanForDevicesDialog.START_SCAN_BUTTON);
        click(ScanForDevicesDialog.START_SCAN_BUTTON);
        // The scan-started message is the signal the later checks wait on before reading server
        // state.
        awaitMessage("message: " + NetWorkerConstants.IDS_DEVICE_SCAN_STARTED);
        // Re-displays the node on the event thread so the table picks up what the scan found; read
        // earlier, the table would still lack the new rows.
        SwingUtilities.invokeAndWait(node::displayObject);
    }

    @Test
    void scanShowsTheUnconfiguredLibraryAndDrive() throws Exception {
        // The library row is absent before any scan, which shows the row checked afterwards comes
        // from the scan.
        assertNull(row(table(), "scsidev@0.4.0"));
        scan();
        assertEquals("rd=sn1:lib2", attr(console, "NSR Storage Node", "sn1", "unconfig library names"));
        assertEquals("unconfigured library", row(table(), "scsidev@0.4.0").get(1));
        assertEquals("unconfigured drive", row(table(), "sn1:/dev/nst5").get(1));
        launch(console, node, RapResourcePropertiesAction.RapResourcePropertiesActionFromParent.class);
        await("unconfig device serial numbers");        // sn1's Properties: a serial number a line
        assertEquals("DRV0201\nDRV0202\nDRV0501", field("unconfig device serial numbers").getText());
        click(GwtDialog.CANCEL_BUTTON);

        // Clearing the recorded messages makes the second awaitMessage wait for this scan's
        // message instead of matching the first scan's.
        GwtDialog.recordedMessages.clear();               // again, the library's SCSI target excluded
        launch(console, node, DevicesCnfNWServerActions.ScanServerAction.class);
        await(ScanForDevicesDialog.START_SCAN_BUTTON);
        assertEquals("sn1", field("hidden_column").getText()); // sn1's details, filled and editable without a click
        assertTrue(field("skip scsi targets").isEditable());
        // Two targets are typed one a line; the server stores them comma-joined, as the assertion
        // after the scan shows.
        type("skip scsi targets", "0.4.0\n1.0.0");
        click(ScanForDevicesDialog.START_SCAN_BUTTON);
        awaitMessage("message: " + NetWorkerConstants.IDS_DEVICE_SCAN_STARTED);
        assertEquals("0.4.0,1.0.0", attr(console, "NSR Storage Node", "sn1", "skip scsi targets"));
        SwingUtilities.invokeAndWait(node::displayObject);
        // With 0.4.0 skipped the library no longer appears, while the drive sn1:/dev/nst5 is still
        // found.
        assertNull(row(table(), "scsidev@0.4.0"));
        assertEquals("unconfigured drive", row(table(), "sn1:/dev/nst5").get(1));
    }

    @Test
    void scanAddsANewStorageNode() throws Exception {
        launch(console, node, DevicesCnfNWServerActions.ScanServerAction.class);
        await(ScanForDevicesDialog.START_SCAN_BUTTON);
        // Each click of the storage-node button is followed by typing a name into hidden_column,
        // which fills the new row.
        click(NetWorkerConstants.GTV_STORAGE_NODE_BTN_NAME);
        type("hidden_column", "sn2");
        click("Search all LUNs");                      // kept in sn2's row when sn1's row is selected
        click(NetWorkerConstants.GTV_STORAGE_NODE_BTN_NAME);
        type("hidden_column", "sn3");
        // An always-true predicate makes find return the first JTable it meets, here the dialog's
        // storage-node table.
        JTable rows = find(JTable.class, t -> true);
        assertNotNull(row(rows, "sn3"));                // the name typed shows in the table
        for (String unticked : List.of("sn3", "sn1")) { // neither made nor scanned, also after another row is selected
            // Finds the row whose second column holds the name; orElseThrow fails the test if no
            // row has it.
            int at = IntStream.range(0, rows.getRowCount()).filter(r -> unticked.equals(rows.getValueAt(r, 1))).findFirst().orElseThrow();
            // On the event thread the row is selected first and then its column-0 tick is cleared,
            // as a user would do it.
            SwingUtilities.invokeAndWait(() -> {
                rows.setRowSelectionInterval(at, at);
                rows.setValueAt(false, at, 0);
            });
        }
        SwingUtilities.invokeAndWait(() -> rows.setRowSelectionInterval(0, 0));
        click(ScanForDevicesDialog.START_SCAN_BUTTON);
        awaitMessage("message: " + NetWorkerConstants.IDS_DEVICE_SCAN_STARTED);
        assertEquals("sn2", attr(console, "NSR Storage Node", "sn2", "name"));
        // sn3 was unticked, so no resource is made for it.
        assertNull(resource(console, "NSR Storage Node", "sn3"));
        assertEquals("No", attr(console, "NSR Storage Node", "sn2", "use persistent names")); // the server's default
        assertEquals("Yes", attr(console, "NSR Storage Node", "sn2", "search all luns"));   // as scanned
        // Only one config_snode_data entry is expected across all scan requests, rendered as name
        // and search_all_luns; this shows sn2 was the only node scanned and that its LUN choice
        // was sent.
        assertEquals(List.of("sn2 true"), console.server.getRequests().stream()
            .filter(r -> r.message().equals("networker/scan_storage_node_devices"))
            .flatMap(r -> r.query().getAttrList().getValueListForAttr("config_snode_data").stream())
            .map(v -> text(v.getAttrListValue(), "storage_node") + " " + text(v.getAttrListValue(), "search_all_luns")).toList());
    }

    @Test
    void configureLibraryMakesItsDrivesDevices() throws Exception {
        scan();
        // Selects the library's row by its name value, as a click in the table would, so the
        // configure action acts on that library.
        node.getPanel().setSelection("table_display", new GtAttr("name", new GtValue("scsidev@0.4.0")));
        launch(console, node, DevicesCnfNWLibraryActions.ConfigureLibraryAction.class);
        await(ConfigureDeviceDialog.START_CONF_BUTTON);
        JTable drives = find(JTable.class, t -> true);             // the selection buttons beside the drive table
        AbstractButton checkAll = find(AbstractButton.class, b -> ConfigureDeviceDialog.CHK_ALL_BTTN.equals(b.getText()));
        // Both bounds are converted into their root component's coordinates (null destination), so
        // components with different parents can be compared; an overlap would mean the check-all
        // button covers the drive table.
        assertFalse(SwingUtilities.convertRectangle(drives.getParent(), drives.getBounds(), null)
            .intersects(SwingUtilities.convertRectangle(checkAll.getParent(), checkAll.getBounds(), null)));
        click(ConfigureDeviceDialog.CHK_ALL_BTTN);
        click(ConfigureDeviceDialog.START_CONF_BUTTON);

        // Waits for the configure dialog to close before the resources are read.
        awaitClosed();
        // Both library drives, nst2 and nst3, become devices of the jukebox, in that order.
        assertEquals("rd=sn1:/dev/nst2,rd=sn1:/dev/nst3", attr(console, "NSR jukebox", "rd=sn1:lib2", "devices"));
        assertEquals("Yes", attr(console, "NSR device", "rd=sn1:/dev/nst3", "jukebox device"));
        SwingUtilities.invokeAndWait(node::displayObject);
        // After re-display the library row is keyed by its jukebox name and typed NSR jukebox
        // instead of unconfigured.
        assertEquals("NSR jukebox", row(table(), "rd=sn1:lib2").get(1));
    }

    @Test
    void configureAllLibrariesConfiguresTheNodesLibraries() throws Exception {
        run(console, node, DevicesCnfNWServerActions.ConfigureServerAction.class);
        click(GwtWizard.NEXT_BUTTON);
        assertTrue(find(JRadioButton.class, b -> "scsi".equals(b.getText())).isSelected()); // the selected row's scan type
        click(NetWorkerConstants.GTV_START_CONFIGURATION_BTN_NAME);
        // Waiting for the started text makes the resource checks run only after configuration has
        // begun.
        awaitText("has started");
        assertEquals("rd=sn1:/dev/nst2,rd=sn1:/dev/nst3", attr(console, "NSR jukebox", "rd=sn1:lib2", "devices"));
        // The drives are configured but left disabled.
        assertEquals("No", attr(console, "NSR device", "rd=sn1:/dev/nst2", "enabled"));
    }

    @Test
    void configureAllLibrariesConfiguresTheSiloThatTheControllerServes() throws Exception {
        run(console, node, DevicesCnfNWServerActions.ConfigureServerAction.class);
        // Choosing Silo leads the wizard, after two Next clicks, to the silo host and library
        // fields.
        click("Silo");
        click(GwtWizard.NEXT_BUTTON);
        click(GwtWizard.NEXT_BUTTON);
        type("page_four.sel_silo_host_name", "acsls1");
        click("Test silo connectivity");
        // The connectivity result is awaited before the library name is entered.
        awaitMessage("message: Silo controller connectivity succeeded.");
        type("page_four.sel_silo_library_name", "acs1");
        click(NetWorkerConstants.GTV_START_CONFIGURATION_BTN_NAME);
        awaitText("has started");
        // The silo jukebox gets the single drive nst6.
        assertEquals("rd=sn1:/dev/nst6", attr(console, "NSR jukebox", "rd=sn1:silo2", "devices"));
    }

    @Test
    void configureDriveMakesTheStandAloneDriveADevice() throws Exception {
        scan();
        node.getPanel().setSelection("table_display", new GtAttr("name", new GtValue("sn1:/dev/nst5")));
        run(console, node, DevicesCnfNWDeviceActions.ConfigureDeviceAction.class);
        // Media type and family are filled in for the new device.
        assertEquals("LTO Ultrium-6", attr(console, "NSR device", "rd=sn1:/dev/nst5", "media type"));
        assertEquals("tape", attr(console, "NSR device", "rd=sn1:/dev/nst5", "media family"));
        // The drive's row now carries its rd= name and is typed NSR device.
        assertEquals("NSR device", row(table(), "rd=sn1:/dev/nst5").get(1));
        // only lib2's drives stay unconfigured
        assertEquals("/dev/nst2,/dev/nst3", attr(console, "NSR Storage Node", "sn1", "unconfig device names"));
    }
}
