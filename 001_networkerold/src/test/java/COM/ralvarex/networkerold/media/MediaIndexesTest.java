/*
 * Exercises the client file index node of the media tree, reached as media.node(4), with the
 * client alpha selected before each test. Each test runs an action on that node. It then checks
 * what the action sent through media.last, and what it changed through media.ask. cycles() is the
 * shared probe: it returns the cycles of alpha's /home save set as the server now reports them.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import static COM.ralvarex.networkerold.media.MediaSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** The client file indexes, their save sets and cycles, removing the oldest cycle, cross-checking. */
class MediaIndexesTest {
    private Console console;
    private MediaSupport media;
    private NavigationNode indexes;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        media = new MediaSupport(console);
        indexes = media.node(4);
        selectRows(indexes, "table_display", "client_name", "alpha");
    }

    @AfterEach
    void stop() {
        console.close();
    }

    private GtObjectList cycles() throws Exception {
        return media.ask("get_savesets_by_client", new GtAttr("client_name", new GtValue("alpha")),
            new GtAttr("saveset_name", new GtValue("/home")));
    }

    @Test
    void indexSaveSetsShowTheirCyclesAndTheOldestCycleGoes() throws Exception {
        int clients = media.ask("get_resource_names", new GtAttr("type", new GtValue("NSR client"))).size(); // one a client
        // The title counts one entry per client resource, so the expected count is taken from the
        // server instead of being fixed.
        assertEquals("Indexes (" + clients + ")", indexes.getDetailsTitle());
        media.perform(indexes, MediaNWIndexShowSaveSetsAction.class);
        JDialog d = dialog("Index Save Sets");
        SwingUtilities.invokeAndWait(() -> panel(d).setSelection("data", new GtAttr("saveset_name", new GtValue("/home"))));
        // Selecting /home fills the details list with its three cycles.
        assertEquals(3, panel(d).getAttr("details").getValueList().size());
        press(d, MediaNWIndexShowSaveSetsAction.REMOVE_OLDEST_BUTTON);
        // The request is checked by its operation field as sent; cycles() then confirms the server
        // dropped one of the three.
        assertEquals("3", text(media.last("start_index_operation"), "operation"));
        assertEquals(2, cycles().size()); // the oldest full (3000) went
    }

    @Test
    void crossCheckDropsEntriesOfSaveSetsTheMediaDatabaseLacks() throws Exception {
        media.perform(indexes, MediaNWIndexCrossCheckAction.class);
        // await polls until the cross-check request has been sent, so the cycle checks do not run
        // before it.
        TestSupport.await(() -> media.last("start_index_operation") != null);
        assertEquals(2, cycles().size());
        // The remaining two cycles exclude save set 3000, the one whose entries the cross-check
        // removed.
        assertTrue(cycles().stream().noneMatch(r -> "3000".equals(text(r.getAttrList(), "saveset_id_as_string"))));
    }
}
