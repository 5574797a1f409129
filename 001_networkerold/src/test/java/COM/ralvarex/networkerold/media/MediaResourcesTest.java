/*
 * Tests the label and pool pages of the media tree through the generic resource actions: new,
 * delete and properties. Each test makes its own console, either the default one or one started at
 * version 7.6.2, wraps it in MediaSupport, and relies on stop to close it. Resources are created
 * straight on the server through media.ask. The nodes and dialogs are then driven as a user would
 * drive them. Results are checked by querying the server again or by reading the last update
 * request.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import static COM.ralvarex.networkerold.media.MediaSupport.*;
import static org.junit.jupiter.api.Assertions.*;

/** Label templates and pools through the resource jobs; before 8.0 the read-only volume, device and internal-pool rules. */
class MediaResourcesTest {
    /**
     * Assigned inside each test because the two tests start their consoles differently; stop
     * closes whichever one was made.
     */
    private Console console;
    private MediaSupport media;

    @AfterEach
    void stop() {
        console.close();
    }

    /**
     * Sends query_resources with a type-and-name query and treats any match as present; an empty
     * result means no such label.
     */
    private boolean labelExists(String name) throws Exception {
        GtAttrList query = new GtAttrList(new GtAttr("type", new GtValue("NSR label")));
        query.addAttr(new GtAttr("name", new GtValue(name)));
        return !media.ask("query_resources", new GtAttr("query_attributes", new GtValue(query))).isEmpty();
    }

    @Test
    void labelTemplatesAreCreatedAndDeleted() throws Exception {
        console = new Console();
        media = new MediaSupport(console);
        NavigationNode labels = media.node(0);
        media.perform(labels, RapResourceNewAction.class);
        JDialog editor = dialog("Create");
        // The name is set in the dialog's panel on the event thread before OK, so the created
        // label is called Offsite.
        SwingUtilities.invokeAndWait(() -> panel(editor).setValueForAttrInPanel("name", new GtValue("Offsite")));
        press(editor, GwtDialog.OK_BUTTON);
        assertTrue(labelExists("Offsite"));

        selectRows(labels, "table_display", "name", "Offsite");
        media.perform(labels, RapResourceDeleteAction.class);
        assertFalse(labelExists("Offsite"));
    }

    @Test
    void before80ReadOnlyVolumesDevicesAndTheInternalPoolAreHiddenButDevicesKept() throws Exception {
        console = TestSupport.start("7.6.2");
        media = new MediaSupport(console);
        // Makes two devices, the second with the _AF_readonly suffix, and a pool Win whose devices
        // attribute lists both; for the devices themselves the attribute is sent with no values.
        for (String[] r : new String[][] {{"NSR device", "D:\\aftd3"}, {"NSR device", "D:\\aftd3\\_AF_readonly"},
                                          {"NSR pool", "Win"}}) { // the seed has the pool "Default Pool VBA Internal"
            GtAttr devices = new GtAttr("devices");
            if (r[1].equals("Win")) {
                devices.addValue(new GtValue("D:\\aftd3"));
                devices.addValue(new GtValue("D:\\aftd3\\_AF_readonly"));
            }
            media.ask("create_resource", new GtAttr("type", new GtValue(r[0])), new GtAttr("name", new GtValue(r[1])), devices);
        }
        assertEquals("Disk Volumes (2)", media.node(2).getDetailsTitle());
        NavigationNode pools = media.node(1);
        // The pool table's text as a whole is searched, so the internal pool must be absent from
        // every row.
        assertFalse(String.valueOf(pools.getPanel().getAttr("table_display")).contains("VBA Internal"));

        // A third device, made after the pool, is the one added through the dialog.
        media.ask("create_resource", new GtAttr("type", new GtValue("NSR device")), new GtAttr("name", new GtValue("D:\\aftd4")));
        selectRows(pools, "table_display", "name", "Win");
        media.perform(pools, RapResourcePropertiesAction.class);
        JDialog editor = dialog("Pool Properties");
        GtObjectPanel form = panel(editor);
        GtValueList shown = form.getAttr("devices").getValueList();
        // The form shows one device; Win's read-only device is hidden.
        assertEquals(1, shown.size());
        // makeCopy gives a list the new device can be added to before it is set back on the form.
        GtValueList edited = shown.makeCopy(null);
        edited.add(new GtValue("D:\\aftd4"));
        SwingUtilities.invokeAndWait(() -> form.setValueListForAttrInPanel("devices", edited));
        press(editor, GwtDialog.OK_BUTTON);
        // Three devices go out: the one shown, the one added, and the hidden read-only one, which
        // is kept although the form never showed it.
        assertEquals(3, media.last("update_resource").getAttr("devices").getValueList().size());
    }
}
