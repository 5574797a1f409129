/*
 * Tests the save-set node of the media tree, media.node(5), across server versions. The test
 * started at 7.5.0 uses a query form whose fields carry no prefix. The later forms, for all save
 * sets and for VBA save sets, prefix their field names with save_set. or vmsave_set. query() fills
 * a form and switches its tab pane to the list, which is how a query is run here. shows,
 * choosesColumnsOf and ids then read what the panel displays, while media.last and
 * TestSupport.sent show what was asked of the server. Every test calls start first, because start
 * makes the console that stop closes.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.TestSupport;
import COM.ralvarex.networkerold.media.MediaNWVolumeNode.MediaNWVolShowSaveSetsAction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import static COM.ralvarex.networkerold.media.MediaSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** Save-set queries, save-set clones, expiration, the clone history from the save sets. */
class MediaSaveSetsTest {
    private Console console;
    private MediaSupport media;

    /**
     * Starts a console at the given version and returns the save-set node; console and media are
     * replaced on each call.
     */
    private NavigationNode start(String version) throws Exception {
        console = TestSupport.start(version);
        media = new MediaSupport(console);
        return media.node(5);
    }

    @AfterEach
    void stop() {
        console.close();
    }

    /** Fills the query form's fields (prefix "save_set." from 8.1), a week back, and shows the list tab. */
    private void query(NavigationNode node, String prefix, String... fields) throws Exception {
        // Picks the tab pane that holds the query and list cards: query list with no prefix,
        // vbasavesetpanel for a vm prefix, allsavesetpanel otherwise. For example, save_set. gives
        // allsavesetpanel.
        String tabs = prefix.isEmpty() ? "query list" : prefix.startsWith("vm") ? "vbasavesetpanel" : "allsavesetpanel";
        SwingUtilities.invokeAndWait(() -> node.getPanel().showCard(tabs, "ssquery"));
        GtObjectPanel p = node.getPanel();
        SwingUtilities.invokeAndWait(() -> {
            // Times are in seconds, and the range runs from seven days back to one day ahead; with
            // now = 1,000,000, begin is 395,200 and end is 1,086,400.
            long now = System.currentTimeMillis() / 1000;
            GtAttrList range = new GtAttrList();
            range.addAttr(new GtAttr("begin date", GtValue.createGtValueTime(now - 7 * 86400)));
            range.addAttr(new GtAttr("end date", GtValue.createGtValueTime(now + 86400)));
            p.setValueForAttrInPanel(prefix + "last_end_time", new GtValue(range));
            // fields holds name/value pairs. A name ending in pane selects a radio choice without
            // the prefix; any other name sets the prefixed field, and the text true becomes a
            // boolean value. For example, status_pane,Selected picks a radio, and recyclable,true
            // sets a boolean.
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i].endsWith("pane")) {
                    p.selectRadioInPanel(fields[i], fields[i + 1]);
                } else {
                    p.setValueForAttrInPanel(prefix + fields[i], fields[i + 1].equals("true") ? new GtValue(true) : new GtValue(fields[i + 1]));
                }
            }
            // Moving to the list card is the step that runs the query, as the request checks after
            // each call show.
            p.showCard(tabs, prefix.isEmpty() ? "sslist" : "sslist_pane");
        });
        // An empty invokeAndWait lets the events queued by the card switch finish before the
        // caller reads the list.
        SwingUtilities.invokeAndWait(() -> { }); // the list shows after the query
    }

    /** True when the form shows the display: each tab panel above it shows the tab that holds it. */
    private static boolean shows(NavigationNode node, String display) {
        // Walks from the display up its parents to the node's panel; any hidden ancestor, such as
        // an unselected tab, means the display is not shown.
        for (Component c = node.getPanel().getDisplay(display); c != node.getPanel(); c = c.getParent()) {
            if (!c.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /** True when the node offers Choose Table Columns, on the table the form shows. */
    private boolean choosesColumnsOf(NavigationNode node, String table) {
        // The Choose Columns action is looked up per node class under the Media root; it must be
        // enabled and aimed at this exact display, compared by identity.
        TableGtAttrDisplay.ChooseColumnsAction a = (TableGtAttrDisplay.ChooseColumnsAction) console.root("Media")
            .getNodeActionForNode(node.getClass(), TableGtAttrDisplay.ChooseColumnsAction.class);
        return a.isEnabled() && a.getTable() == node.getPanel().getDisplay(table);
    }

    private static String ids(NavigationNode node, String table) {
        // Joins the rows' save-set ids with spaces in list order, for example 3101 3100 3102; trim
        // drops the trailing space.
        GtAttr rows = node.getPanel().getNestedAttrInPanel(table);
        StringBuilder sb = new StringBuilder();
        for (GtValue r : GtAttr.valuesOf(rows)) {
            sb.append(text(r.getAttrListValue(), "saveset_id_as_string")).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void queryBefore81ListsTheSaveSetsOfItsFiltersAndStatus() throws Exception {
        NavigationNode node = start("7.5.0");
        assertInstanceOf(MediaNWSaveSetNode.class, node);
        assertNull(node.getPanel().getDisplay("rehydrated")); // no types of 8.0 before it
        query(node, "", "client_name", "alpha");
        // The ids follow the order the list shows, not numeric order.
        assertEquals("3101 3100 3102", ids(node, "sslist"));
        assertEquals(10, media.last("get_savesets_by_query").getSingleValueForAttr("level").getIntValue());
        // Type is set to Selected here so it can be checked after leaving the node and coming
        // back.
        SwingUtilities.invokeAndWait(() -> node.getPanel().selectRadioInPanel("type_pane", "Selected"));

        media.node(4); // Indexes, then back: the list still shows, with the column chooser, and the Type choice;
        media.node(5); // a new client is queried
        assertTrue(shows(node, "sslist"));
        assertTrue(choosesColumnsOf(node, "sslist"));
        assertEquals("Selected", node.getPanel().getRadioSelectedInPanel("type_pane"));
        // Type goes back to All for this query, so beta's single save set is listed.
        query(node, "", "client_name", "beta", "type_pane", "All");
        assertEquals("3201", ids(node, "sslist"));

        // The client field is emptied and the status is narrowed to recyclable, which leaves only
        // 3201.
        query(node, "", "client_name", "", "status_pane", "Selected", "recyclable", "true");
        assertEquals(2, media.last("get_savesets_by_query").getSingleValueForAttr("status").getIntValue());
        assertEquals("3201", ids(node, "sslist"));

        Component selected = node.getPanel().getDisplay("status_pane").getWidget().getComponent(1); // focus into the pane
        // The pane's focus listeners are called directly with a FOCUS_GAINED event instead of
        // moving focus.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(selected.getFocusListeners())
            .forEach(l -> l.focusGained(new FocusEvent(selected, FocusEvent.FOCUS_GAINED))));
        // A query with only the date range must still send the status chosen before focus entered
        // the pane.
        query(node, "");
        assertEquals(2, media.last("get_savesets_by_query").getSingleValueForAttr("status").getIntValue());
    }

    @Test
    void queryFrom81FiltersByStatusAndTypeMasks() throws Exception {
        NavigationNode node = start(null);
        query(node, "save_set.", "client_name", "alpha");
        assertEquals("3101 3100 3102", ids(node, "save_set.sslist"));
        assertTrue(choosesColumnsOf(node, "save_set.sslist"));
        media.node(4);
        media.node(5);
        assertTrue(shows(node, "save_set.sslist"));
        assertTrue(choosesColumnsOf(node, "save_set.sslist"));

        query(node, "save_set.", "client_name", "", "save_set_status_pane", "Selected", "recyclable", "true",
            "suspect", "true", "save_set_type_pane", "Selected", "ndmp", "true");
        GtAttrList q = media.last("get_savesets_by_query");
        // The exact status and type values sent are checked as numbers.
        assertEquals(0x20002, q.getSingleValueForAttr("status").getIntValue());
        assertEquals(0x200000, q.getSingleValueForAttr("type").getIntValue());
        assertEquals("3201", ids(node, "save_set.sslist"));

        // The count of query requests so far; it must be unchanged after the refused query.
        long sent = TestSupport.sent(console, "networker/get_savesets_by_query");
        GwtDialog.recordedMessages.clear(); // no status chosen: refused
        // Unticking both statuses leaves no status chosen.
        query(node, "save_set.", "recyclable", "false", "suspect", "false");
        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("Status is required")));
        assertEquals(sent, TestSupport.sent(console, "networker/get_savesets_by_query"));
        // The nearest JTabbedPane above the list is found, and its selected title must be the
        // query tab.
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class,
            node.getPanel().getDisplay("save_set.sslist"));                // the refused list tab gives way to the query
        assertEquals(NetWorkerConstants.GTV_TAB_SS_QUERY, tabs.getTitleAt(tabs.getSelectedIndex()));
    }

    @Test
    void vbaQueryAsksEachSelectedVba() throws Exception {
        NavigationNode node = start(null);
        // The VBA form is chosen by its radio before the vm-prefixed fields are filled.
        SwingUtilities.invokeAndWait(() -> node.getPanel().selectRadioInPanel("saveset_selection", "VBA Save Sets"));
        query(node, "vmsave_set.", "vm_name", "vm-web");
        assertEquals(2, TestSupport.sent(console, "networker/get_savesets_by_query")); // each ticked VBA: vba1, vba2
        // The last request went to vba2, after vba1.
        assertEquals("vba2.example.com", text(media.last("get_savesets_by_query"), "client"));
        assertEquals("3301", ids(node, "vmsave_set.sslist"));
        media.node(4);
        media.node(5); // back on the VBA form's list
        assertTrue(shows(node, "vmsave_set.sslist"));
    }

    @Test
    void cloneOfSelectedSaveSetsGoesToTheAutomaticPool() throws Exception {
        NavigationNode node = start(null);
        query(node, "save_set.", "client_name", "alpha");
        selectRows(node, "save_set.sslist", "saveset_id_as_string", "3101");
        media.perform(node, SaveSetCloneAction.class);
        press(dialog("Clone"), GwtDialog.OK_BUTTON);
        // With OK pressed and the dialog left untouched, the clone request names the pool
        // Automatic Selection.
        assertEquals("Automatic Selection", text(media.last("start_saveset_clone"), "volume_pool"));
        // The server then lists 3101 on volume Clone.001.
        assertTrue(media.ask("get_savesets_by_volume", new GtAttr("name", new GtValue("Clone.001"))).stream()
            .anyMatch(r -> "3101".equals(text(r.getAttrList(), "saveset_id_as_string"))));
    }

    @Test
    void expirationFromTheSaveSetListRefusesRecyclableAndKeepsOthers() throws Exception {
        NavigationNode node = start(null);
        query(node, "save_set.", "client_name", "beta");
        selectRows(node, "save_set.sslist", "saveset_id_as_string", "3201");
        GwtDialog.recordedMessages.clear();
        media.perform(node, MediaNWSaveSetNode_NW_8_0_1.MediaNWQueryManageSavesetsExpiration.class);
        // recordedMessages was cleared just before, so the first message is the refusal, and it
        // names the save set.
        assertTrue(GwtDialog.recordedMessages.get(0).contains("recyclable save set 3201"));

        query(node, "save_set.", "client_name", "alpha");
        selectRows(node, "save_set.sslist", "saveset_id_as_string", "3100");
        media.perform(node, MediaNWSaveSetNode_NW_8_0_1.MediaNWQueryManageSavesetsExpiration.class);
        JDialog d = dialog("Change Expiration");
        SwingUtilities.invokeAndWait(() -> panel(d).selectRadioInPanel("change expiration pane", "Keep Save Sets Indefinitely"));
        press(d, GwtDialog.OK_BUTTON);
        // Keeping the save set indefinitely sets clretent to Integer.MAX_VALUE, read from the
        // first save set on the server's volume ending .003.
        assertEquals(Integer.MAX_VALUE, media.ask("get_savesets_by_volume", new GtAttr("name", new GtValue(console.provider.getCurrentServer() + ".003")))
            .objectAt(0).getAttrList().getSingleValueForAttr("clretent").getTimeValue());
    }

    @Test
    void volumeSaveSetsShowTheVbaColumnFrom81() throws Exception {
        // The versions 8000 and null each start a console in turn, and only null expects the VBA
        // column; each pass disposes the dialog and closes the console before the next start.
        for (String version : new String[] {"8000", null}) {
            start(version);
            NavigationNode disk = media.node(2);
            selectRows(disk, "table_display", "name", console.provider.getCurrentServer() + ".001");
            media.perform(disk, MediaNWVolShowSaveSetsAction.class);
            JDialog list = dialog("Volume Save Sets");
            JTable table = (JTable) panel(list).getDisplay("data").getWidget();
            List<String> headers = IntStream.range(0, table.getColumnCount()).mapToObj(table::getColumnName).toList();
            // The header list is the failure message, so a wrong set of columns is visible.
            assertEquals(version == null, headers.contains("VBA"), headers.toString());
            assertFalse(headers.contains("vba_name"), headers.toString()); // before 8.1 the plug-in takes the column out
            SwingUtilities.invokeAndWait(list::dispose);
            console.close();
        }
    }

    @Test
    void expirationChoicesFromTheVolumeSaveSets() throws Exception {
        start(null);
        NavigationNode disk = media.node(2);
        String volume = console.provider.getCurrentServer() + ".001";
        selectRows(disk, "table_display", "name", volume);
        media.perform(disk, MediaNWVolShowSaveSetsAction.class);
        JDialog list = dialog("Volume Save Sets");
        SwingUtilities.invokeAndWait(() -> panel(list).setSelection("data", new GtAttr("saveset_id_as_string", new GtValue("3101"))));

        press(list, "Change Expiration"); // browse time later than the retention time: refused
        JDialog d = dialog("Change Expiration");
        long now = System.currentTimeMillis() / 1000;
        SwingUtilities.invokeAndWait(() -> {
            // Browse is set 90 days ahead and retention 60, so browse is later than retention,
            // which the dialog refuses.
            panel(d).setValueForAttrInPanel("new browse time", range(now + 90 * 86400));
            panel(d).setValueForAttrInPanel("new retention time", range(now + 60 * 86400));
        });
        GwtDialog.recordedMessages.clear();
        press(d, GwtDialog.OK_BUTTON);
        assertTrue(GwtDialog.recordedMessages.get(0).contains("cannot be earlier"));
        // No expiration request was sent for the refused input.
        assertEquals(0, TestSupport.sent(console, "networker/change_ss_expiration"));

        SwingUtilities.invokeAndWait(() -> panel(d).selectRadioInPanel("change expiration pane", "Expire Now"));
        press(d, GwtDialog.OK_BUTTON);
        GtAttrList q = media.last("change_ss_expiration");
        // Expire Now needs no dates, and its request carries no browse policy.
        assertNull(q.getAttr("browse policy"));
        // The list is polled until a row reads recyclable, which the expired save set becomes.
        TestSupport.await(() -> String.valueOf(panel(list).getAttr("data")).contains("recyclable"));
    }

    /** A date range of the day, its "To" left empty (the code reads the "begin date"). */
    private static GtValue range(long begin) {
        return new GtValue(new GtAttrList(new GtAttr("begin date", GtValue.createGtValueTime(begin))));
    }

    @Test
    void manualCloneHistoryOpensFromTheSaveSets() throws Exception {
        NavigationNode node = start(null);
        media.perform(node, MediaNWSaveSetNode.MediaNWQueryManCloneJobHistoryAction.class);
        JDialog history = dialog("Show Manual Clone History");
        // Waits for at least one job-history poll from the open dialog before closing it with OK.
        TestSupport.await(() -> TestSupport.sent(console, "networker/poll_job_history") > 0);
        press(history, GwtDialog.OK_BUTTON);
    }
}
