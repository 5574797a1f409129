package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.networkerold.NetWorkerConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/** D25 a storage node's libraries and drives, D10 scanning it, D12 configuring its library, D9 its drive. */
class DevicesStorageNodeTest {

    private Console console;
    private DevicesCnfNWStorageNode node;

    @BeforeEach
    void start() throws Exception {
        console = DeviceWindows.open(null);
        node = (DevicesCnfNWStorageNode) DeviceWindows.node(console, "Storage Nodes", "sn1");
        DeviceWindows.select(console, node);
    }

    @AfterEach
    void stop() {
        DeviceWindows.close(console);
    }

    private JTable table() {
        return (JTable) node.getPanel().getDisplay("table_display").getWidget();
    }

    /** Scans sn1 from its node, as Scan for Devices does. */
    private void scan() throws Exception {
        DeviceWindows.start(console, node, DevicesCnfNWServerActions.ScanServerAction.class);
        DeviceWindows.await(ScanForDevicesDialog.START_SCAN_BUTTON);
        DeviceWindows.click(ScanForDevicesDialog.START_SCAN_BUTTON);
        DeviceWindows.awaitMessage("message: " + NetWorkerConstants.IDS_DEVICE_SCAN_STARTED);
        SwingUtilities.invokeAndWait(node::displayObject);
    }

    @Test
    void scanShowsTheUnconfiguredLibraryAndDrive() throws Exception {
        assertNull(DeviceWindows.row(table(), "scsidev@0.4.0"));
        scan();
        assertEquals("rd=sn1:lib2", DeviceWindows.text(DeviceWindows.resource(console, "NSR Storage Node", "sn1"),
            "unconfig library names"));
        assertEquals("unconfigured library", DeviceWindows.row(table(), "scsidev@0.4.0").get(1));
        assertEquals("unconfigured drive", DeviceWindows.row(table(), "sn1:/dev/nst5").get(1));
    }

    @Test
    void configureLibraryMakesItsDrivesDevices() throws Exception {
        scan();
        node.getPanel().setSelection("table_display", new GtAttr("name", new GtValue("scsidev@0.4.0")));
        DeviceWindows.start(console, node, DevicesCnfNWLibraryActions.ConfigureLibraryAction.class);
        DeviceWindows.await(ConfigureDeviceDialog.START_CONF_BUTTON);
        DeviceWindows.click(ConfigureDeviceDialog.CHK_ALL_BTTN);
        DeviceWindows.click(ConfigureDeviceDialog.START_CONF_BUTTON);

        DeviceWindows.awaitClosed();
        assertEquals("rd=sn1:/dev/nst2,rd=sn1:/dev/nst3", DeviceWindows.text(DeviceWindows.resource(console,
            "NSR jukebox", "rd=sn1:lib2"), "devices"));
        assertEquals("Yes", DeviceWindows.text(DeviceWindows.resource(console, "NSR device", "rd=sn1:/dev/nst3"),
            "jukebox device"));
        SwingUtilities.invokeAndWait(node::displayObject);
        assertEquals("NSR jukebox", DeviceWindows.row(table(), "rd=sn1:lib2").get(1));
    }

    @Test
    void configureAllLibrariesConfiguresTheNodesLibraries() throws Exception {
        DeviceWindows.run(console, node, DevicesCnfNWServerActions.ConfigureServerAction.class);
        DeviceWindows.click(GwtWizard.NEXT_BUTTON);
        DeviceWindows.click(NetWorkerConstants.GTV_START_CONFIGURATION_BTN_NAME);
        DeviceWindows.awaitText("has started");
        assertEquals("rd=sn1:/dev/nst2,rd=sn1:/dev/nst3", DeviceWindows.text(DeviceWindows.resource(console,
            "NSR jukebox", "rd=sn1:lib2"), "devices"));
        assertEquals("No", DeviceWindows.text(DeviceWindows.resource(console, "NSR device", "rd=sn1:/dev/nst2"), "enabled"));
    }

    @Test
    void configureDriveMakesTheStandAloneDriveADevice() throws Exception {
        scan();
        node.getPanel().setSelection("table_display", new GtAttr("name", new GtValue("sn1:/dev/nst5")));
        DeviceWindows.run(console, node, DevicesCnfNWDeviceActions.ConfigureDeviceAction.class);
        assertEquals("LTO Ultrium-6", DeviceWindows.text(DeviceWindows.resource(console, "NSR device",
            "rd=sn1:/dev/nst5"), "media type"));
        assertEquals("NSR device", DeviceWindows.row(table(), "rd=sn1:/dev/nst5").get(1));
    }
}
