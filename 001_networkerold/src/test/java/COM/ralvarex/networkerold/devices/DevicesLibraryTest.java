/*
 * Covers the library node lib1 and, through the silo helper, silo1. It checks the device_data,
 * slot_data and nsr_opstat tables, the actions started from the node, and the records those
 * actions change. Before each test a fresh console is opened with lib1 selected; tests select rows
 * through the panel, run or launch an action and answer its dialog. They then check slot rows,
 * resource attributes or the operation in the last recorded request. library is replaced by the
 * silo helper and by the older-server test.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.IntStream;

import static COM.ralvarex.networkerold.devices.DeviceWindows.*;
import static org.junit.jupiter.api.Assertions.*;

/** A library's devices and slots, and the operations started from its node (also a silo's). */
class DevicesLibraryTest {

    private Console console;
    /**
     * The selected library node. It is replaced when a test switches to silo1 or reopens the
     * console.
     */
    private DevicesNWLibraryNode library;

    @BeforeEach
    void start() throws Exception {
        console = open(null);
        library = (DevicesNWLibraryNode) node(console, "Libraries", "lib1");
        select(console, library);
    }

    @AfterEach
    void stop() {
        close(console);
    }

    /**
     * Reads the slot_data table again on every call, so values are read after the action has run.
     * It returns null when no row matches, which the withdraw and remove checks rely on.
     */
    private List<String> slotRow(String slot) {
        return row((JTable) library.getPanel().getDisplay("slot_data").getWidget(), slot);
    }

    @Test
    void libraryShowsItsDrivesAndSlots() throws Exception {
        JTable devices = (JTable) library.getPanel().getDisplay("device_data").getWidget();
        // Column 1 of a drive's row shows the volume the drive holds.
        assertEquals("localhost.003", row(devices, "/dev/nst0").get(1));
        assertEquals(List.of("3", "localhost.003", "A00003"), slotRow("3").subList(0, 3));
        // Displaying the library has sent exactly one get_autochanger_type request.
        assertEquals(1, TestSupport.sent(console, "networker/get_autochanger_type"));

        JTable slots = (JTable) library.getPanel().getDisplay("slot_data").getWidget(); // a press into the slots' frame
        // A single press at (5, 5) in the slots table is sent on the event thread. The test makes
        // no assertion afterwards, so it passes as long as handling the press throws nothing.
        SwingUtilities.invokeAndWait(() -> slots.dispatchEvent(
            new MouseEvent(slots, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    void inventoryReadsTheLabelsOfTheListedSlots() throws Exception {
        run(console, library, DevicesNWLibraryNode.LibraryInventoryAction.class);
        click("Slot List");
        type("slot_list", "1-2");
        click(GwtDialog.OK_BUTTON);

        // Slot 2's volume is listed with a "(W)" suffix.
        assertEquals("localhost.002(W)", slotRow("2").get(1)); // a WORM volume
        // Inventory leaves slot 1's label column as an empty string.
        assertEquals("", slotRow("1").get(1));
        assertEquals("6", last(console, "networker/start_autochanger_operation", "operation"));
    }

    @Test
    void olderServersInventoryARangeWithinThePhysicalSlots() throws Exception {
        // The default console is closed and a 7.2 console is opened, because that version's
        // inventory dialog asks for first and last slots instead of a slot list.
        console.close();
        console = open("7.2");
        library = (DevicesNWLibraryNode) node(console, "Libraries", "lib1");
        select(console, library);
        run(console, library, DevicesNWLibraryNode.LibraryInventoryAction.class);
        type("first", "2");
        type("last", "9");
        click(GwtDialog.OK_BUTTON);
        // A range of 2 to 9 runs past the 8 physical slots and is refused with a message that
        // names both ranges.
        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("'2-9' is not within the slots 1-8")));

        // first is still 2, so setting last to 2 makes the one-slot range 2-2, which is accepted.
        type("last", "2");
        click(GwtDialog.OK_BUTTON);
        assertEquals("localhost.002(W)", slotRow("2").get(1)); // a WORM volume
    }

    @Test
    void labellingARangeNeedsThePoolsNextLabel() throws Exception {
        run(console, library, DevicesNWLibraryNode.LibraryLabelAction.class);
        click("Slot List");
        type("slot_list", "1-2");
        type("volume_label", "special");
        click(GwtDialog.OK_BUTTON);
        // A custom label for a range of slots is refused before any autochanger request is sent.
        assertTrue(GwtDialog.recordedMessages.contains("error: Labeling needs a single slot, not a range of slots."));
        assertEquals(0, TestSupport.sent(console, "networker/start_autochanger_operation"));

        // The second attempt gives the pool's next label. Slot 1 gets localhost.004 and slot 2 the
        // label after it, localhost.005.
        type("slot_list", "1-2");
        type("volume_label", "localhost.004");
        click("Allow manual recycle");
        click("Prompt to overwrite existing label"); // slot 2 holds a label: relabel without asking
        click(GwtDialog.OK_BUTTON);
        assertEquals("localhost.004", slotRow("1").get(1));
        assertEquals("localhost.005", slotRow("2").get(1));
        GtAttrList volume = send(console, "networker/get_volumes", new GtAttr("name", new GtValue("localhost.004")));
        // With Allow manual recycle ticked, the labelled volume's mode reads "appendable,man".
        assertEquals("appendable,man", text(volume, "mode"));

        GtAttr fields = new GtAttr("fields");                  // a template without a next: its fields' first values
        List.of("HY", "A-Z", "01-50").forEach(f -> fields.addValue(new GtValue(f)));
        // The label template HY and the pool HalfPool that uses it are created by sending requests
        // directly, not through dialogs.
        send(console, "networker/create_resource", new GtAttr("type", new GtValue("NSR label")),
            new GtAttr("name", new GtValue("HY")), fields);
        send(console, "networker/create_resource", new GtAttr("type", new GtValue("NSR pool")),
            new GtAttr("name", new GtValue("HalfPool")), new GtAttr("label template", new GtValue("HY")));
        run(console, library, DevicesNWLibraryNode.LibraryLabelAction.class);
        click("Slot List");
        type("slot_list", "4");
        JComboBox<?> pools = (JComboBox<?>) find(GtObjectPanel.class, p -> p.getAttr("volume_pool_sel") != null)
            .getDisplay("volume_pool_sel").getWidget();
        // Picks the HalfPool entry by its text, because its index in the combo box is not fixed.
        // orElseThrow fails the test if the pool is missing.
        SwingUtilities.invokeAndWait(() -> pools.setSelectedIndex(IntStream.range(0, pools.getItemCount())
            .filter(i -> pools.getItemAt(i).toString().equals("HalfPool")).findFirst().orElseThrow()));
        // The label the dialog offers is read before OK. Expected: HY.A.01, the first value of
        // each field, and after labelling the template's next becomes HY.A.02.
        String offered = field("volume_label").getText();
        click(GwtDialog.OK_BUTTON);                            // offered, labelled, and the template's next
        assertEquals(List.of("HY.A.01", "HY.A.01", "HY.A.02"),
            List.of(offered, slotRow("4").get(1), attr(console, "NSR label", "HY", "next")));
    }

    @Test
    void labellingALabelledCartridgeAsksFirst() throws Exception {
        // The number of save sets before relabelling, used later to check that exactly one save
        // set was removed.
        int saveSets = console.server.table("save sets").size();
        run(console, library, DevicesNWLibraryNode.LibraryLabelAction.class);
        click("Slot List");
        type("slot_list", "3");
        click(GwtDialog.OK_BUTTON);
        // Slot 3 already holds localhost.003, so the dialog asks for confirmation before
        // relabelling.
        awaitText("Volume localhost.003 in slot 3 is already labeled. Relabel it?");
        click(GwtDialog.YES_BUTTON);
        // Relabelling completes later than the click, so the test waits until slot 3 shows
        // localhost.004.
        TestSupport.await(() -> "localhost.004".equals(slotRow("3").get(1)));
        assertEquals(List.of("localhost.004", "localhost.004", "Default"), // /dev/nst0 holds slot 3: its new label
            List.of(attr(console, "NSR device", "/dev/nst0", "volume name"),
                attr(console, "NSR device", "/dev/nst0", "volume label"), attr(console, "NSR device", "/dev/nst0", "volume pool")));
        assertEquals(saveSets - 1, console.server.table("save sets").size()); // /home went with localhost.003, no other
        assertTrue(console.server.table("save sets").stream().noneMatch(r -> "localhost.003".equals(text(r, "volume"))));

        library.getPanel().setSelection("slot_data", new GtAttr("slot_name", new GtValue("1")));
        run(console, library, DevicesNWLibraryNode.LibraryLabelAction.class); // opens on Selected Slots
        click(GwtDialog.OK_BUTTON);
        // localhost.004 is now used, so the next label, localhost.005, goes to slot 1.
        TestSupport.await(() -> "localhost.005".equals(slotRow("1").get(1)));
    }

    @Test
    void barcodeLibrariesLabelEachVolumeWithItsBarcode() throws Exception {
        GtAttrList jukebox = resource(console, "NSR jukebox", "lib1");
        // Turning on match bar code labels makes labelling use the barcodes. displayObject then
        // runs on the event thread to reload the node.
        update(console, jukebox, new GtAttr("match bar code labels", new GtValue("Yes")));
        SwingUtilities.invokeAndWait(library::displayObject);
        run(console, library, DevicesNWLibraryNode.LibraryLabelAction.class);
        click("Slot List");
        // A slot list can name single slots separated by a comma and a space.
        type("slot_list", "1, 4");
        click(GwtDialog.OK_BUTTON);

        assertEquals("A00001", slotRow("1").get(1));
        assertEquals("A00004", slotRow("4").get(1));
    }

    @Test
    void unmountThenMountMovesTheVolume() throws Exception {
        library.getPanel().setSelection("device_data", new GtAttr("device_name", new GtValue("/dev/nst0")));
        run(console, library, DevicesNWLibraryNode.LibraryUnmountAction.class);
        assertEquals("", attr(console, "NSR device", "/dev/nst0", "volume name"));
        // After the unmount, no drive holds a loaded slot, and loaded slots reads ",".
        assertEquals(",", attr(console, "NSR jukebox", "lib1", "loaded slots"));
        assertEquals("", attr(console, "NSR device", "/dev/nst0", "volume pool")); // the volume took its pool along

        library.getPanel().setSelection("slot_data", new GtAttr("slot_name", new GtValue("3")));
        run(console, library, DevicesNWLibraryNode.LibraryMountAction.class);
        assertEquals("localhost.003", attr(console, "NSR device", "/dev/nst0", "volume name"));
        // Mounting slot 3 again restores its volume and the pool Tape to /dev/nst0.
        assertEquals("Tape", attr(console, "NSR device", "/dev/nst0", "volume pool"));
    }

    @Test
    void resetAsksAndUnloadsEveryDrive() throws Exception {
        run(console, library, DevicesNWLibraryNode.LibraryResetAction.class);
        assertTrue(GwtDialog.recordedMessages.contains("question: Are you sure you want to reset the library?"));
        // After reset, no drive holds a loaded slot.
        assertEquals(",", attr(console, "NSR jukebox", "lib1", "loaded slots"));
    }

    @Test
    void depositTakesBackTheCartridgeWithdrawnToThePort() throws Exception {
        library.getPanel().setSelection("slot_data", new GtAttr("slot_name", new GtValue("3")));
        run(console, library, DevicesNWLibraryNode.LibraryWithdrawAction.class);
        // Once withdrawn, the cartridge's barcode A00003 matches no slot row.
        assertNull(slotRow("A00003"));

        run(console, library, DevicesNWLibraryNode.LibraryDepositAction.class); // names no barcodes
        // Deposit puts A00003 back into slot 3, with an empty label column.
        assertEquals(List.of("3", "", "A00003"), slotRow("A00003").subList(0, 3));
    }

    @Test
    void operationsOfTheLibraryAreFollowed() throws Exception {
        // The test waits until the node lists both operations before selecting one by its
        // operation instance.
        TestSupport.await(() -> ((JTable) library.getPanel().getDisplay("nsr_opstat").getWidget()).getRowCount() == 2);
        library.getPanel().setSelection("nsr_opstat", new GtAttr("operation instance", new GtValue("5001")));
        run(console, library, DevicesNWLibraryNode.LibraryNodeStopOperationAction.class);
        // Stopping operation 5001 sends a start_nsr_opstat_operation request with the operation
        // cancel_full.
        assertEquals("cancel_full", last(console, "networker/start_nsr_opstat_operation", "operation"));
    }

    @Test
    void detailsOfAnOperationShowItsRecord() throws Exception {
        TestSupport.await(() -> ((JTable) library.getPanel().getDisplay("nsr_opstat").getWidget()).getRowCount() == 2);
        library.getPanel().setSelection("nsr_opstat", new GtAttr("operation instance", new GtValue("5002")));
        launch(console, library, DevicesNWLibraryNode.LibraryNodeOperationDetailsAction.class);
        // The details dialog shows the record's operation, and the record was fetched by instance
        // 5002.
        awaitText("operation: Inventory");
        assertEquals("5002", last(console, "networker/get_nsr_opstat_details", "operation instance"));
        click(GwtDialog.CLOSE_BUTTON);
    }

    @Test
    void aSlotsVolumeChangesItsModeFromTheLibrary() throws Exception {
        library.getPanel().setSelection("slot_data", new GtAttr("slot_name", new GtValue("3")));
        launch(console, library, DevicesNWLibraryNode.LibraryNodeChgModeAction.class);
        await("data");
        // The mode Read Only is selected inside the panel that holds the data display, on the
        // event thread.
        SwingUtilities.invokeAndWait(() -> find(GtObjectPanel.class, p -> p.getAttr("data") != null)
            .setSelection("data", new GtAttr("data", new GtValue("Read Only"))));
        click(GwtDialog.OK_BUTTON);
        GtAttrList volume = send(console, "networker/get_volumes", new GtAttr("name", new GtValue("localhost.003")));
        // The new mode is checked by querying slot 3's volume localhost.003 directly.
        assertEquals("read only", text(volume, "mode"));
    }

    /** Selects the silo library silo1 in place of lib1. */
    private void silo() throws Exception {
        library = (DevicesNWLibraryNode) node(console, "Libraries", "silo1");
        select(console, library);
    }

    @Test
    void siloVolumesAreAddedRemovedAndTheDrivesReleased() throws Exception {
        silo();
        run(console, library, DevicesNWLibraryNode.LibrarySTLAddAction.class);
        type("barcode", "S00010-S00011"); // a template: the range
        click(GwtDialog.OK_BUTTON);
        // The two barcodes fill slots 4 and 5; column 2 of slot 5 holds S00011.
        assertEquals("S00011", slotRow("5").get(2));

        library.getPanel().setSelection("slot_data", new GtAttr("slot_name", new GtValue("4")));
        run(console, library, DevicesNWLibraryNode.LibrarySTLRemoveAction.class);
        click("Selected Slots");
        click(GwtDialog.OK_BUTTON);
        // Removing the selected slot 4 drops the S00010 cartridge from the table.
        assertNull(slotRow("S00010"));

        library.getPanel().setSelection("device_data", new GtAttr("device_name", new GtValue("/dev/nst4")));
        run(console, library, DevicesNWLibraryNode.LibrarySTLReleaseAction.class);
        // Releasing /dev/nst4 leaves silo1's loaded slots empty.
        assertEquals("", attr(console, "NSR jukebox", "silo1", "loaded slots"));
    }

    @Test
    void siloDepositTakesTheListedBarcodesAndWithdrawTheSelectedSlots() throws Exception {
        silo();
        run(console, library, DevicesNWLibraryNode.LibrarySTLDepositAction.class);
        click("Barcode List");
        type("barcode", "S00020");
        click(GwtDialog.OK_BUTTON);
        // The barcode in the list was deposited into slot 4.
        assertEquals("S00020", slotRow("4").get(2));

        library.getPanel().setSelection("slot_data", new GtAttr("slot_name", new GtValue("2")));
        run(console, library, DevicesNWLibraryNode.LibraryWithdrawAction.class);
        // Withdrawing the selected slot 2 removes its cartridge S00002 from the table.
        assertNull(slotRow("S00002"));
        assertEquals("14", last(console, "networker/start_autochanger_operation", "operation"));
        assertEquals("", attr(console, "NSR jukebox", "silo1", "loaded slots")); // /dev/nst4 held slot 2's cartridge

        launch(console, library, RapResourcePropertiesAction.RapResourcePropertiesActionFromParent.class);
        await("barcodes");                             // Properties shows the slots' barcodes, one a line, read-only
        JTextComponent barcodes = field("barcodes");
        // The Properties dialog lists one line for each slot in order, with an empty line where a
        // slot has no barcode, such as slot 2 after its withdrawal.
        assertEquals("S00001\n\nS00003\nS00020\n\n", barcodes.getText());
        assertFalse(barcodes.isEditable());
        click(GwtDialog.CANCEL_BUTTON);
    }

    @Test
    void reconfigureGivesTheLibraryTheDriveTickedInTheTable() throws Exception {
        launch(console, library, DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class);
        await(ConfigureDeviceDialog.START_CONF_BUTTON);
        // All drive ticks are cleared first, so that only the one ticked below is configured.
        click(ConfigureDeviceDialog.CLR_ALL_BTTN);
        SwingUtilities.invokeAndWait(() -> {
            JTable drives = find(JTable.class, t -> "Drive 1".equals(t.getColumnName(1)));
            // Row 0, column 1 ticks Drive 1. The value is set on the event thread.
            drives.setValueAt(true, 0, 1); // Drive 1
        });
        click(ConfigureDeviceDialog.START_CONF_BUTTON);
        awaitClosed();
        assertEquals("0", last(console, "networker/reconfig_storage_node_library", "library_conf_type"));
        // After reconfiguring, lib1's devices attribute holds only /dev/nst0.
        assertEquals("/dev/nst0", attr(console, "NSR jukebox", "lib1", "devices"));

        launch(console, library, DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class); // the library's drives
        await(ConfigureDeviceDialog.START_CONF_BUTTON);
        // Reopening the dialog still finds a table whose column 2 is headed Drive 2.
        assertNotNull(find(JTable.class, t -> t.getColumnCount() > 2 && "Drive 2".equals(t.getColumnName(2))));
    }
}
