/*
 * Drives the disk and tape volume nodes of the Media tree through the console the way a user does,
 * then checks each outcome both in the Swing tables and in the server's own records. Each test
 * gets a fresh console in start and closes it in stop, so volume changes made by one test do not
 * reach the next. Volume actions go through change, which selects a row by name, performs the
 * details action, waits for its dialog and presses OK. Results are read back with MediaSupport's
 * volume, ask and last, which either query the server or scan the requests it received.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.TestSupport;
import COM.ralvarex.networkerold.media.MediaNWVolumeNode.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static COM.ralvarex.networkerold.media.MediaSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** The disk and tape volume nodes, their table and the volume operations. */
class MediaVolumesTest {
    /**
     * Created anew for each test in start. media wraps it, and server holds its current server
     * name, which prefixes every volume name the tests use, e.g. server + ".003".
     */
    private Console console;
    private MediaSupport media;
    private String server;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        media = new MediaSupport(console);
        server = console.provider.getCurrentServer();
    }

    @AfterEach
    void stop() {
        console.close();
    }

    /** Opens the dialog of the action on the volume, chooses the value and presses OK. */
    private void change(NavigationNode node, String volume, Class<?> action, String title, String value) throws Exception {
        // The row is found by its name column as the table shows it, which may carry a mark such
        // as "(W)", so callers pass the shown name. The dialog is found by the start of its title,
        // and its "data" selection is set on the EDT before OK, so the choice is already in the
        // panel when the button's handler runs.
        selectRows(node, "table_display", "name", volume);
        media.perform(node, action);
        JDialog d = dialog(title);
        SwingUtilities.invokeAndWait(() -> panel(d).setSelection("data", new GtAttr("data", new GtValue(value))));
        press(d, GwtDialog.OK_BUTTON);
    }

    @Test
    void volumeTablesShowTheirFamilyWithNameMarks() throws Exception {
        // Child 2 of the Media server node is Disk Volumes and child 3 is Tape Volumes, as
        // MediaSupport.node numbers them.
        NavigationNode disk = media.node(2);
        JTable table = (JTable) disk.getPanel().getDisplay("table_display").getWidget();
        assertEquals(3, table.getRowCount()); // the RO volume is shown from 8.0 on, marked
        // The third row's name is the server's ".001" volume with ".RO(R)" appended.
        assertEquals(server + ".001.RO(R)", disk.getPanel().getAttr("table_display").getValueList().valueAt(2)
            .getAttrListValue().getSingleValueForAttr("name").getStringValue());
        // A disk volume is selected before moving to tape, so the later check can show that
        // returning to the disk node does not bring this selection back.
        selectRows(disk, "table_display", "name", server + ".001");
        NavigationNode tape = media.node(3);
        assertEquals("Tape Volumes (2)", tape.getDetailsTitle());
        assertEquals("100.0", tape.getPanel().getAttr("table_display").getValueList().valueAt(0).getAttrListValue()
            .getSingleValueForAttr("percent_used_as_float").getStringValue());
        media.node(2); // Disk Volumes shown again, no volume selected: no volume action
        assertNull(disk.getPanel().getSelection("table_display"));
        // With no row selected, the mode change action looked up for the disk node's class is
        // disabled.
        assertFalse(console.root("Media").getDetailsActionForNode(disk.getClass(), MediaNWVolChgModeAction.class)
            .isEnabled());
    }

    @Test
    void modeLocationRecycleAndScanChangeTheVolume() throws Exception {
        NavigationNode tape = media.node(3);
        // The same tape volume takes four changes in turn. Each is checked through get_volumes, so
        // the server's record must change, not just the table.
        String volume = server + ".003";
        change(tape, volume, MediaNWVolChgModeAction.class, "Change Mode", "Read Only");
        assertEquals("read only", text(media.volume(volume), "mode"));
        change(tape, volume, MediaNWVolSetLocAction.class, "Set Location", "vault 7");
        assertEquals("vault 7", text(media.volume(volume), "location"));
        change(tape, volume, MediaNWVolRecycAction.class, "Recycle", "Manual");
        // Recycle set to Manual is checked only by the mode ending in "man", leaving the rest of
        // the mode string open.
        assertTrue(text(media.volume(volume), "mode").endsWith("man"));
        change(tape, volume, MediaNWVolSetFlagAction.class, "Mark Scan Needed", "Scan Needed");
        assertEquals("true", text(media.volume(volume), "volume_scan_needed"));
    }

    @Test
    void deleteRefusesAMountedVolumeAndRemovesAnUnmountedOne() throws Exception {
        NavigationNode tape = media.node(3);
        // Cleared so that the first message recorded by the refused delete sits at index 0.
        GwtDialog.recordedMessages.clear();
        selectRows(tape, "table_display", "name", server + ".003");
        media.perform(tape, MediaNWVolRemoveAction.class);
        // Deleting the ".003" volume records a message holding the deletion note text instead of
        // removing it.
        assertTrue(GwtDialog.recordedMessages.get(0).contains(MediaNWVolumeNode.DELETION_NOTE_INTRO_SAME));

        String volume = server + ".002";
        // The ".002" row is selected by its shown name with "(W)", while the server's record and
        // its save sets are looked up by the plain name. Choosing File and Media Entries removes
        // the volume and its save sets, one table row, and lowers the count in the title from 2 to
        // 1.
        change(tape, volume + "(W)", MediaNWVolRemoveAction.class, "Delete", "File and Media Entries");
        assertNull(media.volume(volume));
        assertTrue(media.ask("get_savesets_by_volume", new GtAttr("name", new GtValue(volume))).isEmpty());
        assertEquals(1, ((JTable) tape.getPanel().getDisplay("table_display").getWidget()).getRowCount());
        assertEquals("Tape Volumes (1)", ((JLabel) tape.getPanel().getParent().getComponent(0)).getText()); // the shown title
    }

    @Test
    void saveSetStatusChangesFromTheVolumeSaveSets() throws Exception {
        NavigationNode disk = media.node(2);
        selectRows(disk, "table_display", "name", server + ".001");
        media.perform(disk, MediaNWVolShowSaveSetsAction.class);
        JDialog list = dialog("Volume Save Sets");
        // Save set 3101 is picked by its id in the list dialog before Change Status opens the
        // second dialog.
        SwingUtilities.invokeAndWait(() -> panel(list).setSelection("data", new GtAttr("saveset_id_as_string", new GtValue("3101"))));
        press(list, "Change Status");
        JDialog status = dialog("Change Save Set Status");
        SwingUtilities.invokeAndWait(() -> panel(status).setSelection("data", new GtAttr("data", new GtValue("Suspect"))));
        press(status, GwtDialog.OK_BUTTON);
        GtAttrList q = media.last("start_volume_operation");
        // The status change goes out as a start_volume_operation request, and its operation_value
        // must be 9.
        assertEquals(9, q.getSingleValueForAttr("operation_value").getIntValue());
        assertTrue(media.ask("get_savesets_by_volume", new GtAttr("name", new GtValue(server + ".001"))).stream()
            .anyMatch(r -> "3101".equals(text(r.getAttrList(), "saveset_id_as_string")) && text(r.getAttrList(), "status").contains("suspect")));
    }

    @Test
    void cloneCopiesTheVolumesSaveSetsToTheChosenPool() throws Exception {
        NavigationNode tape = media.node(3);
        selectRows(tape, "table_display", "name", server + ".003");
        media.perform(tape, MediaNWVolCloneAction.class);
        JDialog d = dialog("Clone");
        // Clone.001 is looked up in the server's volumes table and its row is changed in place.
        // Making it full makes the first clone fail; making it appendable lets OK succeed on the
        // same dialog.
        SwingUtilities.invokeAndWait(() -> panel(d).setSelection("clone_pool", new GtAttr("clone_pool", new GtValue("Default Clone"))));
        GtAttrList cloneVolume = console.server.table("volumes").stream()
            .filter(v -> "Clone.001".equals(text(v, "name"))).findFirst().orElseThrow();
        cloneVolume.addAttr(new GtAttr("mode", new GtValue("full")));
        press(d, GwtDialog.OK_BUTTON);
        assertTrue(d.isShowing(), "a failed clone leaves the dialog open for another try");
        cloneVolume.addAttr(new GtAttr("mode", new GtValue("appendable")));
        press(d, GwtDialog.OK_BUTTON);
        // The clone request names the chosen pool, and save set 3100 from the ".003" volume then
        // stands on Clone.001.
        assertEquals("Default Clone", text(media.last("start_volume_clone"), "volume_pool"));
        assertTrue(media.ask("get_savesets_by_volume", new GtAttr("name", new GtValue("Clone.001"))).stream()
            .anyMatch(r -> "3100".equals(text(r.getAttrList(), "saveset_id_as_string"))));
        // The job query asks for clone jobs with flags 16 and keeps the one whose command names
        // save set 3100, taking its job id.
        GtAttrList manualClones = new GtAttrList(new GtAttr("type", new GtValue("clone job")));
        manualClones.addAttr(new GtAttr("flags", new GtValue("16")));
        String job = media.ask("jobd_query_job", new GtAttr("query_attributes", new GtValue(manualClones))).stream()
            .map(j -> j.getAttrList()).filter(j -> text(j, "command").contains(" 3100/")).findFirst()
            .map(j -> text(j, "job id")).orElseThrow();
        // After the first clone the history has 3 rows, and the job is selected so that its
        // details show.
        JDialog history = cloneHistory(tape, 3, job); // the job's messages tell what it cloned
        assertEquals("cloned save set 3100 to pool 'Default Clone'", text(panel(history).getAttr("details").getValueList()
            .valueAt(0).getAttrListValue(), "message string"));
        press(history, GwtDialog.OK_BUTTON);

        media.perform(tape, MediaNWVolCloneAction.class); // again: 3100 stands on Clone.001 already, so nothing is cloned
        JDialog again = dialog("Clone");
        SwingUtilities.invokeAndWait(() -> panel(again).setSelection("clone_pool", new GtAttr("clone_pool", new GtValue("Default Clone"))));
        press(again, GwtDialog.OK_BUTTON);
        String none = String.valueOf(Long.parseLong(job) + 2); // after the first job and its message
        // After the repeated clone the history has 4 rows. The id two past the first job's is
        // selected, and its details value list must be null.
        assertNull(panel(cloneHistory(tape, 4, none)).getAttr("details").getValueList()); // no message of a save set it did not clone
    }

    /** Opens the node's manual clone history, waits for its rows (so many) and selects the job in them. */
    private JDialog cloneHistory(NavigationNode node, int rows, String job) throws Exception {
        media.perform(node, MediaNWQueryManCloneJobHistoryAction.class);
        JDialog history = dialog("Show Manual Clone History");
        TableGtAttrDisplay jobs = (TableGtAttrDisplay) panel(history).getDisplay("data");
        TestSupport.await(() -> jobs.getRowCount() == rows);
        SwingUtilities.invokeAndWait(() -> jobs.setSelection(new GtAttr("job id", new GtValue(job))));
        return history;
    }

    @Test
    void manualCloneHistoryOpensFromTheVolumes() throws Exception {
        NavigationNode disk = media.node(2);
        media.perform(disk, MediaNWQueryManCloneJobHistoryAction.class);
        JDialog history = dialog("Show Manual Clone History");
        // The test needs only that the history dialog has sent at least one poll_job_history
        // request, and it then closes the dialog with OK.
        TestSupport.await(() -> TestSupport.sent(console, "networker/poll_job_history") > 0);
        press(history, GwtDialog.OK_BUTTON);
    }
}
