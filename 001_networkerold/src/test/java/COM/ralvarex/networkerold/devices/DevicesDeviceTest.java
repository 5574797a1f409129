/*
 * Exercises the actions on the Devices folder from start to end. Each test calls start to open a
 * console and select the folder, then selects a device through the panel's table_display. It runs
 * an action class on the folder and answers the action's dialogs by component name. Finally it
 * reads the NSR device resource, the table row or the requests the console's server recorded. The
 * fields are empty until start has run, and stop closes the console after every test.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;

import static COM.ralvarex.networkerold.devices.DeviceWindows.*;
import static org.junit.jupiter.api.Assertions.*;

/** The devices table, and the actions on its selected device; a cloud device's bandwidth. */
class DevicesDeviceTest {

    /**
     * Assigned by start and closed by stop; tests pass it to every DeviceWindows helper.
     */
    private Console console;
    /**
     * The Devices navigation node, which the action classes take as their target. It is assigned
     * again when a test must re-read the node.
     */
    private DevicesNWDeviceFolder folder;

    private void start(String version) throws Exception {
        console = open(version);
        folder = (DevicesNWDeviceFolder) node(console, "Devices");
        select(console, folder);
    }

    /**
     * Runs after every test, including failing ones, so that no console stays open into the next
     * test.
     */
    @AfterEach
    void stop() {
        close(console);
    }

    /**
     * Looked up again on each call instead of being cached, so the assertions made after an action
     * read whatever widget the panel holds at that moment.
     */
    private JTable table() {
        return (JTable) folder.getPanel().getDisplay("table_display").getWidget();
    }

    /**
     * Sets the folder's selection by the device's name attribute, without clicking the table. The
     * device actions then take that device as their target.
     */
    private void pick(String device) {
        folder.getPanel().setSelection("table_display", new GtAttr("name", new GtValue(device)));
    }

    /**
     * Returns null when no NSR device resource has that name, so tests can assert that a device
     * was not created or was deleted. Otherwise it returns the text of the named attribute.
     */
    private String device(String name, String attr) throws Exception {
        GtAttrList device = resource(console, "NSR device", name);
        return device == null ? null : text(device, attr);
    }

    @Test
    void newFileDeviceIsVerifiedAndOneThatFailsIsRemoved() throws Exception {
        start(null);
        run(console, folder, DevicesNWDeviceFolder.DeviceResourceNewAction.class);
        type("name", "/backup/aftd3");
        click(GwtDialog.OK_BUTTON);
        assertEquals("adv_file", device("/backup/aftd3", "media type"));
        assertEquals("8", last(console, "networker/start_device_operation", "operation"));
        assertEquals("4", device("/backup/aftd3", "target sessions")); // New gives a file device its session defaults
        // The column is found by its header name, so the check does not depend on column order.
        // The new file device shows 32 max sessions and the existing rd=sn1 device shows 60.
        int max = table().getColumnModel().getColumnIndex("max sessions");
        assertEquals("32", row(table(), "/backup/aftd3").get(max));
        assertEquals("60", row(table(), "rd=sn1:/nw/dd1dev").get(max));

        pick("/backup/aftd2");
        run(console, folder, DevicesNWDeviceFolder.DeviceResourceCopyAction.class); // a copy is a new device, named anew
        // Finds the component named "name" in the copy dialog and keeps only its text components.
        // The first of them must be editable, so the copy can be given a new name.
        assertTrue(all(find(Component.class, p -> "name".equals(p.getName())), JTextComponent.class).get(0).isEditable());
        type("name", "/backup/aftd4");
        click(GwtDialog.OK_BUTTON);
        assertEquals("adv_file", device("/backup/aftd4", "media type"));
        assertNull(device("/backup/aftd4", "volume name")); // the source's volume stays in the source

        // A relative path is refused. No resource exists afterwards, and a recorded message says
        // the name "is not absolute".
        run(console, folder, DevicesNWDeviceFolder.DeviceResourceNewAction.class);
        type("name", "backup/relative");
        click(GwtDialog.OK_BUTTON);
        assertNull(device("backup/relative", "name"));
        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("is not absolute")));
    }

    @Test
    void cloudDeviceKeepsTheBandwidthScheduleEditedInItsEditor() throws Exception {
        start(null);
        run(console, folder, DevicesNWDeviceFolder.DeviceResourceNewAction.class);
        type("name", "cloud1");
        type("media type", "Atmos COS");
        // Edit opens a modal dialog, and a modal dialog blocks the call that opens it until the
        // dialog closes. The click is therefore queued on the event thread, and the test goes on
        // to wait for the dialog's sel_bandwidth field.
        SwingUtilities.invokeLater(() -> find(AbstractButton.class, b -> "Edit".equals(b.getText())).doClick(0)); // modal
        await("sel_bandwidth");
        click("New");
        type("sel_bandwidth", "50");
        click(GwtDialog.OK_BUTTON);
        // Waits until the device dialog lists the new schedule row before confirming the outer
        // dialog. Without this wait, OK could save the device before the schedule has been added
        // to it.
        awaitText("50 Mbps");
        click(GwtDialog.OK_BUTTON);
        // The schedule is saved in the device's bandwidth attribute as one string, and the 50
        // typed into sel_bandwidth is its last field.
        assertEquals("Sunday;10:00;11:00;50", device("cloud1", "bandwidth"));
    }

    @Test
    void readOnlyDevicesShowOnlyWhenAsked() throws Exception {
        start("7.6.2");
        assertNull(row(table(), "/backup/aftd1/_AF_readonly"));
        // displayRODevices is a static flag that the DisplayROModeAction changes. The finally
        // block resets it, so a failure here cannot leave read-only devices visible in later tests
        // run in the same JVM.
        try {
            run(console, folder, DevicesNWDeviceFolder.DisplayROModeAction.class);
            // The folder node is looked up and selected again before its table is read, so the
            // read-only row is sought in the table displayed after the mode change.
            folder = (DevicesNWDeviceFolder) node(console, "Devices");
            select(console, folder);
            assertNotNull(row(table(), "/backup/aftd1/_AF_readonly"));
        } finally {
            DevicesNWDeviceFolder.displayRODevices = false;
        }
    }

    @Test
    void unmountAndMountTheSelectedDevice() throws Exception {
        start(null);
        pick("/backup/aftd1");
        run(console, folder, DevicesNWDeviceFolder.DeviceUnmountAction.class);
        // After unmounting, the volume name is an empty string, not a missing attribute.
        assertEquals("", device("/backup/aftd1", "volume name"));

        pick("/backup/aftd1");
        run(console, folder, DevicesNWDeviceFolder.DeviceMountAction.class);
        assertEquals("localhost.001", device("/backup/aftd1", "volume name"));
        // The mounted volume must also appear in the folder's table, and its column is found by
        // the header "volume name".
        assertEquals("localhost.001", row(table(), "/backup/aftd1").get(
            table().getColumnModel().getColumnIndex("volume name")));
    }

    @Test
    void labelAsksBeforeRelabellingAndLabelsIntoThePool() throws Exception {
        start(null);
        pick("/backup/aftd2");
        run(console, folder, DevicesNWDeviceFolder.DeviceLabelAction.class);
        awaitText("Clone.001");
        type("volume_label", "Clone.002");
        click(GwtDialog.OK_BUTTON);

        // Because aftd2 already holds Clone.001, a question naming the new label Clone.002 must
        // have been recorded before the label was written.
        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.startsWith("question:") && m.contains("Clone.002")));
        assertEquals("4", last(console, "networker/start_device_operation", "operation"));
        assertEquals("Clone.002", device("/backup/aftd2", "volume name"));
        assertEquals("Default Clone", device("/backup/aftd2", "volume pool"));
        // Once Clone.002 has been used, the server offers Clone.003 as the pool's next label. This
        // shows that labelling advanced the pool's counter.
        assertEquals("Clone.003", text(send(console, "networker/get_next_label_for_pool",
            new GtAttr("volume_pool", new GtValue("Default Clone"))), "volume_pool"));
    }

    @Test
    void ejectEmptiesTheDrive() throws Exception {
        start(null);
        pick("/dev/nst0");
        run(console, folder, DevicesNWDeviceFolder.DeviceEjectAction.class);
        // Ejecting leaves both the label and the pool as empty strings on the device resource.
        assertEquals("", device("/dev/nst0", "volume label"));
        assertEquals("", device("/dev/nst0", "volume pool"));
        assertEquals("6", last(console, "networker/start_device_operation", "operation"));
    }

    @Test
    void enableTogglesTheSelectedDevice() throws Exception {
        start(null);
        pick("/dev/nst1");
        run(console, folder, DevicesNWUtil.EnableAction.class);
        // Enable works on the device picked just before it, and that device ends with enabled set
        // to "Yes".
        assertEquals("Yes", device("/dev/nst1", "enabled"));
    }

    @Test
    void deleteUnmountsLeavesThePoolsErasesAndDeletes() throws Exception {
        start(null);
        pick("/backup/aftd2");
        // The action is started with launch, and its dialogs are then answered step by step from
        // the test.
        launch(console, folder, DevicesNWDeviceFolder.DeviceResourceDeleteAction.class);
        await("erase");
        Component question = find(Component.class, c -> "msg".equals(c.getName()));
        Component erase = find(Component.class, c -> "erase".equals(c.getName()));
        // A layout check: the erase box's top edge must not be above the bottom edge of the
        // question component named msg.
        assertTrue(erase.getY() >= question.getY() + question.getHeight(), "the erase box stands below the question");
        clickPart("erase");
        click(GwtDialog.YES_BUTTON);
        // A second question names the pool Default Clone, which lists the device. It must be
        // confirmed as well before the delete goes on.
        awaitText("Default Clone");
        click(GwtDialog.YES_BUTTON);

        // The delete finishes later than the clicks, so the test waits until exactly one
        // delete_resource request has been recorded before it checks the resources.
        TestSupport.await(() -> TestSupport.sent(console, "networker/delete_resource") == 1);
        assertNull(resource(console, "NSR device", "/backup/aftd2"));
        // Removing the device from the pool leaves that pool's devices attribute as an empty
        // string.
        assertEquals("", attr(console, "NSR pool", "Default Clone", "devices"));
        // Collects the operation of every recorded start_device_operation request in the order
        // sent. Exactly two must have been sent, 2 followed by 7.
        assertEquals(java.util.List.of("2", "7"), console.server.getRequests().stream()
            .filter(r -> r.message().equals("networker/start_device_operation"))
            .map(r -> r.query().getAttrList().getSingleValueForAttr("operation").getStringValue()).toList());
    }
}
