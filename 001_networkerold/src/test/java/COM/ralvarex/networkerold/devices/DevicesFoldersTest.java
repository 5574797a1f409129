package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.networkerold.NetWorkerConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** D29, D4, D23 the libraries table; D26 dedupe nodes, D27 dedup appliance systems, D28 NAS devices. */
class DevicesFoldersTest {

    private Console console;

    @BeforeEach
    void start() throws Exception {
        console = DeviceWindows.open(null);
    }

    @AfterEach
    void stop() {
        DeviceWindows.close(console);
    }

    private NavigationNode show(String... path) throws Exception {
        NavigationNode node = DeviceWindows.node(console, path);
        DeviceWindows.select(console, node);
        return node;
    }

    private static JTable table(NavigationNode node) {
        return (JTable) node.getPanel().getDisplay("table_display").getWidget();
    }

    @Test
    void librariesShowConfiguredAndScannedUnconfiguredOnes() throws Exception {
        NavigationNode folder = show("Libraries");
        assertNotNull(DeviceWindows.row(table(folder), "lib1"));
        DeviceWindows.start(console, folder, DevicesCnfNWServerActions.ScanServerAction.class);
        DeviceWindows.await(ScanForDevicesDialog.START_SCAN_BUTTON);
        DeviceWindows.click(ScanForDevicesDialog.START_SCAN_BUTTON);
        DeviceWindows.awaitMessage("message: " + NetWorkerConstants.IDS_DEVICE_SCAN_STARTED);
        SwingUtilities.invokeAndWait(folder::displayObject);
        assertNotNull(DeviceWindows.row(table(folder), "scsidev@0.4.0"));
    }

    @Test
    void libraryIsDisabledThenDeleted() throws Exception {
        NavigationNode folder = show("Libraries");
        folder.getPanel().setSelection("table_display", new GtAttr("name", new GtValue("lib1")));
        DeviceWindows.run(console, folder, DevicesNWUtil.EnableAction.class);
        assertEquals("No", DeviceWindows.text(DeviceWindows.resource(console, "NSR jukebox", "lib1"), "enabled"));

        folder.getPanel().setSelection("table_display", new GtAttr("name", new GtValue("lib1")));
        DeviceWindows.run(console, folder, RapResourceDeleteAction.class);
        assertNull(DeviceWindows.resource(console, "NSR jukebox", "lib1"));
    }

    @Test
    void dedupeNodesAreListed() throws Exception {
        assertNotNull(DeviceWindows.row(table(show("De-duplication Nodes")), "dedup1"));
    }

    @Test
    void applianceSystemShowsItsDevicesAndFigures() throws Exception {
        NavigationNode system = show("Data Domain Systems", "dd1");
        assertNotNull(DeviceWindows.row(table(system), "rd=sn1:/nw/dd1dev"));
        assertEquals("DD-2500", system.getPanel().getAttr("ddomain_info").getValueList().valueAt(0).getAttrListValue()
            .getSingleValueForAttr("model").getStringValue());
    }

    @Test
    void nasDeviceShowsItsSnapshotsAndRunsDiscovery() throws Exception {
        NavigationNode nas = show("NAS Devices", "nas1");
        assertEquals(List.of("/vol/home", "Managed"), DeviceWindows.row(table(nas), "/vol/home").subList(0, 2));
        assertEquals(List.of("/vol/data", "Discovered"), DeviceWindows.row(table(nas), "/vol/data").subList(0, 2));

        DeviceWindows.run(console, nas, DevicesNWNASDiscovery.DevicesNWNASDiscoveryFromParent.class);
        assertEquals("Start now", DeviceWindows.text(DeviceWindows.resource(console, "NSR NAS Device", "nas1"),
            "NAS device snapshot discovery time"));
    }
}
