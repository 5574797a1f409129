package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.*;

/** D1 to D8: the devices table, and the actions on its selected device. */
class DevicesDeviceTest {

    private Console console;
    private DevicesNWDeviceFolder folder;

    private void start(String version) throws Exception {
        console = DeviceWindows.open(version);
        folder = (DevicesNWDeviceFolder) DeviceWindows.node(console, "Devices");
        DeviceWindows.select(console, folder);
    }

    @AfterEach
    void stop() {
        DeviceWindows.close(console);
    }

    private JTable table() {
        return (JTable) folder.getPanel().getDisplay("table_display").getWidget();
    }

    private void pick(String device) {
        folder.getPanel().setSelection("table_display", new GtAttr("name", new GtValue(device)));
    }

    private String device(String name, String attr) throws Exception {
        GtAttrList device = DeviceWindows.resource(console, "NSR device", name);
        return device == null ? null : DeviceWindows.text(device, attr);
    }

    @Test
    void newFileDeviceIsVerifiedAndOneThatFailsIsRemoved() throws Exception {
        start(null);
        DeviceWindows.run(console, folder, DevicesNWDeviceFolder.DeviceResourceNewAction.class);
        DeviceWindows.type("name", "/backup/aftd3");
        DeviceWindows.click(GwtDialog.OK_BUTTON);
        assertEquals("adv_file", device("/backup/aftd3", "media type"));
        assertEquals("8", DeviceWindows.last(console, "networker/start_device_operation", "operation"));

        DeviceWindows.run(console, folder, DevicesNWDeviceFolder.DeviceResourceNewAction.class);
        DeviceWindows.type("name", "backup/relative");
        DeviceWindows.click(GwtDialog.OK_BUTTON);
        assertNull(device("backup/relative", "name"));
        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("is not absolute")));
    }

    @Test
    void readOnlyDevicesShowOnlyWhenAsked() throws Exception {
        start("7.6.2");
        assertNull(DeviceWindows.row(table(), "/backup/aftd1/_AF_readonly"));
        try {
            DeviceWindows.run(console, folder, DevicesNWDeviceFolder.DisplayROModeAction.class);
            folder = (DevicesNWDeviceFolder) DeviceWindows.node(console, "Devices");
            DeviceWindows.select(console, folder);
            assertNotNull(DeviceWindows.row(table(), "/backup/aftd1/_AF_readonly"));
        } finally {
            DevicesNWDeviceFolder.displayRODevices = false;
        }
    }

    @Test
    void unmountAndMountTheSelectedDevice() throws Exception {
        start(null);
        pick("/backup/aftd1");
        DeviceWindows.run(console, folder, DevicesNWDeviceFolder.DeviceUnmountAction.class);
        assertEquals("", device("/backup/aftd1", "volume name"));

        pick("/backup/aftd1");
        DeviceWindows.run(console, folder, DevicesNWDeviceFolder.DeviceMountAction.class);
        assertEquals("localhost.001", device("/backup/aftd1", "volume name"));
        assertEquals("localhost.001", DeviceWindows.row(table(), "/backup/aftd1").get(
            table().getColumnModel().getColumnIndex("volume name")));
    }

    @Test
    void labelAsksBeforeRelabellingAndLabelsIntoThePool() throws Exception {
        start(null);
        pick("/backup/aftd2");
        DeviceWindows.run(console, folder, DevicesNWDeviceFolder.DeviceLabelAction.class);
        DeviceWindows.awaitText("Clone.001");
        DeviceWindows.type("volume_label", "Clone.002");
        DeviceWindows.click(GwtDialog.OK_BUTTON);

        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.startsWith("question:") && m.contains("Clone.002")));
        assertEquals("4", DeviceWindows.last(console, "networker/start_device_operation", "operation"));
        assertEquals("Clone.002", device("/backup/aftd2", "volume name"));
        assertEquals("Default Clone", device("/backup/aftd2", "volume pool"));
        assertEquals("Clone.003", DeviceWindows.text(DeviceWindows.send(console, "networker/get_next_label_for_pool",
            new GtAttr("volume_pool", new GtValue("Default Clone"))), "volume_pool"));
    }

    @Test
    void ejectEmptiesTheDrive() throws Exception {
        start(null);
        pick("/dev/nst0");
        DeviceWindows.run(console, folder, DevicesNWDeviceFolder.DeviceEjectAction.class);
        assertEquals("", device("/dev/nst0", "volume label"));
        assertEquals("6", DeviceWindows.last(console, "networker/start_device_operation", "operation"));
    }

    @Test
    void enableTogglesTheSelectedDevice() throws Exception {
        start(null);
        pick("/dev/nst1");
        DeviceWindows.run(console, folder, DevicesNWUtil.EnableAction.class);
        assertEquals("Yes", device("/dev/nst1", "enabled"));
    }

    @Test
    void deleteUnmountsLeavesThePoolsErasesAndDeletes() throws Exception {
        start(null);
        pick("/backup/aftd2");
        DeviceWindows.start(console, folder, DevicesNWDeviceFolder.DeviceResourceDeleteAction.class);
        DeviceWindows.await("erase");
        DeviceWindows.clickPart("erase");
        DeviceWindows.click(GwtDialog.YES_BUTTON);
        DeviceWindows.awaitText("Default Clone");
        DeviceWindows.click(GwtDialog.YES_BUTTON);

        TestSupport.await(() -> TestSupport.sent(console, "networker/delete_resource") == 1);
        assertNull(DeviceWindows.resource(console, "NSR device", "/backup/aftd2"));
        assertEquals("", DeviceWindows.text(DeviceWindows.resource(console, "NSR pool", "Default Clone"), "devices"));
        assertEquals(java.util.List.of("2", "7"), console.server.getRequests().stream()
            .filter(r -> r.message().equals("networker/start_device_operation"))
            .map(r -> r.query().getAttrList().getSingleValueForAttr("operation").getStringValue()).toList());
    }
}
