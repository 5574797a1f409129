/*
 * Exercises the console's Clones node, where each NSR clone resource is paired with an NSR task
 * named clone. plus the clone's name, whose action points back at the clone. The dialog tests
 * create, edit, copy, delete, start and preview clones, then check both resources on the server.
 * One test restarts the console against an older server version. The status test calls
 * getCloneStatus directly on hand-built task and clone attribute lists through the status helper.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Dialog;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

/** Scheduled clones with their tasks: create, modify, copy, delete, start, preview, last status. */
class ClonesTest extends ConfigTask {

    @Test
    void cloneIsCreatedModifiedCopiedAndDeletedWithItsTask() throws Exception {
        RapResourceNode clones = (RapResourceNode) node("Clones");
        onEdt(() -> action(clones, RapResourceNewAction.class, true));
        onEdt(() -> {
            panel().selectRadioInPanel("saveset_selection_panel", "Match SSID");
            ((AbstractButton) find(newestDialog(), AbstractButton.class, null, "day 3")).doClick(0);
            panel().setValueForAttrInPanel("autostart", new GtValue(true));
            ((JTextComponent) panel().getDisplay("ssids").getWidget()).setText("3101\n3001"); // an SSID a line
        });
        editAndOk("name", "weekly", "destination pool", "Default Clone");
        // The task takes the clone's name with a clone. prefix.
        assertEquals("exec skip exec skip skip skip skip", text(named("NSR task", "clone.weekly"), "plan"));
        assertEquals("Enabled", text(named("NSR task", "clone.weekly"), "autostart"));
        GtAttrList weekly = named("NSR clone", "weekly");
        assertEquals("Default Clone", text(weekly, "destination pool"));
        assertEquals(List.of("3101", "3001"), ClientsTest.values(weekly, "ssids"));
        assertEquals("NSR clone:weekly", text(named("NSR task", "clone.weekly"), "action"));

        selectRows(clones, "weekly");
        onEdt(() -> action(clones, RapResourcePropertiesAction.class, true));
        onEdt(() -> panel().selectRadioInPanel("saveset_selection_panel", "Match Criteria"));
        // The interval 3 and unit week are combined into the clone's start time, 3 week ago.
        editAndOk("comment", "to tape", "date_previous_interval", "3", "date_previous_units", "week");
        assertEquals("to tape", text(named("NSR clone", "weekly"), "comment"));
        assertEquals("3 week ago", text(named("NSR clone", "weekly"), "start time"));

        selectRows(clones, "weekly");
        onEdt(() -> action(clones, ConfigNWCloneNode.ConfigCloneCopyAction.class, true));
        // Copy opens the dialog prefilled from weekly, relative date fields included, with the
        // name editable for the new resource.
        onEdt(() -> assertTrue(((JTextComponent) panel().getDisplay("name").getWidget()).isEditable()));
        onEdt(() -> assertEquals("3", ((JTextComponent) panel().getDisplay("date_previous_interval").getWidget()).getText()));
        editAndOk("name", "weekly-2");
        assertEquals("3 week ago", text(named("NSR clone", "weekly-2"), "start time"));
        assertNotNull(named("NSR task", "clone.weekly-2"));

        selectRows(clones, "weekly-2");
        // Deleting the clone must remove its task too.
        onEdt(() -> action(clones, RapResourceDeleteAction.class, true));
        assertNull(named("NSR clone", "weekly-2"));
        assertNull(named("NSR task", "clone.weekly-2"));
    }

    @Test
    void lastStatusListsTheSaveSetsThenStartRunsTheClone() throws Exception {
        RapResourceNode clones = (RapResourceNode) node("Clones");
        selectRows(clones, "nightly-clone");
        onEdt(() -> action(clones, RapResourcePropertiesAction.class, true));
        JTable done = (JTable) panel().getDisplay("status_successful_ss").getWidget();
        assertTrue(done.getRowCount() >= 1);
        JTable pools = (JTable) panel().getDisplay("source pools").getWidget();
        // In the pools table, column 0 holds the Boolean check and column 1 the pool name; Default
        // must be checked.
        assertTrue(IntStream.range(0, pools.getRowCount())
            .anyMatch(r -> "Default".equals(pools.getValueAt(r, 1)) && Boolean.TRUE.equals(pools.getValueAt(r, 0))));
        assertEquals(0, ((JTable) panel().getDisplay("status_failed_ss").getWidget()).getRowCount());
        press("Cancel");

        selectRows(clones, "nightly-clone");
        // Start sets the task's autostart to Enabled and its status to running, and the clone's
        // good list then begins with save set 3001.
        onEdt(() -> action(clones, ConfigNWCloneNode.ConfigCloneRunAction.class, true));
        assertEquals("Enabled", text(named("NSR task", "clone.nightly-clone"), "autostart"));
        assertEquals("running", text(named("NSR task", "clone.nightly-clone"), "status"));
        assertTrue(text(named("NSR clone", "nightly-clone"), "good").startsWith("3001/"));
    }

    @Test
    void previewListsWhatTheSelectionWouldCloneAndLeavesNoTemporaryClone() throws Exception {
        // Copies save set 3101 as a new entry 3104 for /opt, timed 3 * 86400 = 259200 seconds
        // before now; the preview below must list /home and /vol/home but not /opt.
        GtAttrList old = console.server.table("save sets").stream() // an incremental saved before the last day
            .filter(ss -> "3101".equals(text(ss, "saveset_id_as_string"))).findFirst().orElseThrow().makeCopy();
        old.addAttr(new GtAttr("saveset_id_as_string", new GtValue("3104")));
        old.addAttr(new GtAttr("saveset_name", new GtValue("/opt")));
        old.addAttr(new GtAttr("saveset_time", new GtValue(String.valueOf(System.currentTimeMillis() / 1000 - 3 * 86400))));
        console.server.table("save sets").add(old);
        RapResourceNode clones = (RapResourceNode) node("Clones");
        onEdt(() -> action(clones, RapResourceNewAction.class, true));
        onEdt(() -> {
            panel().setValueForAttrInPanel("name", new GtValue("incrementals"));
            ((JTextComponent) panel().getDisplay("levels").getWidget()).setText("incr\nfull"); // a level a line
            ((JTextComponent) panel().getDisplay("save sets").getWidget()).setText("/home\n/opt\n/vol/home");
        });
        // Queued on the event thread instead of run through onEdt, so the test thread does not
        // wait on the click and can poll for the preview dialog by its title.
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(newestDialog(), AbstractButton.class, null,
                                                                 "saveset_preview")).doClick(0));
        TestSupport.await(() -> ((Dialog) newestDialog()).getTitle().equals("Preview save sets"));
        JTable rows = (JTable) find(newestDialog(), JTable.class, null, null);
        // The table's focus listeners are called by hand with a FOCUS_GAINED event; its rows are
        // awaited only after that.
        onEdt(() -> Arrays.stream(rows.getFocusListeners())
            .forEach(l -> l.focusGained(new FocusEvent(rows, FocusEvent.FOCUS_GAINED))));
        TestSupport.await(() -> rows.getRowCount() == 2);
        assertEquals(List.of("/home", "/vol/home"), List.of(rows.getValueAt(0, 1), rows.getValueAt(1, 1)));
        press("Close");
        // Awaits exactly one NSR clone, then checks for one NSR task, so the preview leaves no
        // extra resource of either type.
        TestSupport.await(() -> resources("NSR clone", null, null).size() == 1);
        assertEquals(1, resources("NSR task", null, null).size());
    }

    @Test
    void aServerBefore761HasNoClones() throws Exception {
        // The console is closed and started again with the version property set; finally clears
        // the property so later tests start without 7.6.0 even if start throws.
        onEdt(() -> console.close());
        System.setProperty("standin.server.version", "7.6.0");
        try {
            start();
        } finally {
            System.clearProperty("standin.server.version");
        }
        // With version 7.6.0, none of the server node's children may be a ConfigNWCloneNode.
        assertFalse(Arrays.stream(server.expand()).anyMatch(n -> n instanceof ConfigNWCloneNode));
    }

    /**
     * Looked up on each call, so it follows whichever dialog is newest.
     */
    GtObjectPanel panel() {
        return (GtObjectPanel) find(newestDialog(), GtObjectPanel.class, null, null);
    }

    @Test
    void cloneStatusComesFromItsTaskAndItsClonedSaveSets() {
        ConfigNWCloneNode node = new ConfigNWCloneNode();
        // No last start gives Never run, and running with a start gives Running. Idle with a start
        // but no end gives Interrupted. An end with message Successful and a good value gives
        // Succeeded, while no good value or another message gives Failed.
        assertEquals("Never run", status(node, "idle", null, null, null, "3001/1"));
        assertEquals("Running", status(node, "running", "100", null, null, "3001/1"));
        assertEquals("Interrupted", status(node, "idle", "100", null, null, "3001/1"));
        assertEquals("Succeeded", status(node, "idle", "100", "200", "Successful", "3001/1"));
        assertEquals("Failed", status(node, "idle", "100", "200", "Successful", null));
        assertEquals("Failed", status(node, "idle", "100", "200", "clone failed", "3001/1"));
    }

    /** The status of a clone of save set 3001 whose task has the status, times and message, and that cloned good. */
    static String status(ConfigNWCloneNode node, String status, String start, String end, String message, String good) {
        // Only non-null times and messages become task attributes, so a null leaves the attribute
        // absent rather than empty.
        GtAttrList task = new GtAttrList(new GtAttr("status", new GtValue(status)));
        for (String[] a : new String[][] {{"last start", start}, {"last end", end}, {"last message", message}}) {
            if (a[1] != null) {
                task.addAttr(new GtAttr(a[0], new GtValue(a[1])));
            }
        }
        GtAttrList clone = new GtAttrList(new GtAttr("all", new GtValue("3001/1")));
        // A null good becomes an attribute with no value.
        clone.addAttr(good == null ? new GtAttr("good") : new GtAttr("good", new GtValue(good)));
        // The status is the first value of the attribute that getCloneStatus returns.
        return node.getCloneStatus(clone, task).getValueList().getFirstValue().getStringValue();
    }
}
