/*
 * Drives the Groups node and its group leaves the way a user would, then checks the server
 * resources that result. Each test picks a node or leaf, selects table rows and fires an action on
 * the event thread. Where a dialog opens, the test fills it and confirms it, then reads resources
 * back from the console's server. A drag is replayed by exporting the selected rows to a private
 * clipboard through the table's transfer handler, then importing that clipboard through the tree's
 * handler. Group membership is read from each client's "group" attribute in stored order, so the
 * expected lists follow that order.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.components.GTransferable;
import org.junit.jupiter.api.Test;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import java.awt.datatransfer.Clipboard;
import java.awt.dnd.DnDConstants;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Groups and their leaves: copy with clients, start, drag clients and schedules, remove a client. */
class GroupsTest extends ConfigTask {

    @Test
    void copyWithClientsPutsEveryClientOfTheGroupInTheCopy() throws Exception {
        RapResourceNode groups = (RapResourceNode) node("Groups");
        selectRows(groups, "Nightly");
        // The copy action opens a dialog for the new group, and editAndOk sets its name and
        // confirms it.
        onEdt(() -> action(groups, ConfigNWGroupNode.CopyWithClientsAction.class, true));
        editAndOk("name", "Nightly 2");
        // Nightly 2 is expected to show the start time carried over from Nightly, not a blank or
        // default one.
        assertEquals("22:00", text(named("NSR group", "Nightly 2"), "start time"));
        // Each client of Nightly gains the copy after the groups it already had: alpha keeps
        // Default and Nightly, beta keeps Nightly.
        assertEquals(List.of("Default", "Nightly", "Nightly 2"), groupsOf("alpha"));
        assertEquals(List.of("Nightly", "Nightly 2"), groupsOf("beta"));
    }

    @Test
    void startAsksThenStartsTheSelectedGroup() throws Exception {
        RapResourceNode groups = (RapResourceNode) node("Groups");
        selectRows(groups, "Default");
        onEdt(() -> action(groups, ConfigNWGroupNode.ConfigGroupRunAction.class, true));
        // Starting the group is checked on the server's jobs table, where a savegroup job named
        // Default must be in SESSION ACTIVE state.
        assertTrue(console.server.table("jobs").stream().anyMatch(j -> "savegroup job".equals(text(j, "type"))
            && "Default".equals(text(j, "name")) && "SESSION ACTIVE".equals(text(j, "job state"))));
        // After Default is started, Nightly's autostart still reads Enabled.
        assertEquals("Enabled", text(named("NSR group", "Nightly"), "autostart"));
    }

    @Test
    void draggedClientJoinsTheGroupAndDroppedScheduleBecomesItsSchedule() throws Exception {
        ConfigNWGroupLeaf group = leaf("Default");
        drag((RapResourceNode) node("Clients"), "beta", group);
        // beta already belonged to Nightly, so the drop appends Default after it instead of
        // replacing the list.
        assertEquals(List.of("Nightly", "Default"), groupsOf("beta"));
        ConfigNWGroupLeaf nightly = leaf("Nightly");
        drag((RapResourceNode) node("Clients"), "vm1", nightly); // a client in no group
        // With no earlier groups, the dropped client's list holds only the target group.
        assertEquals(List.of("Nightly"), groupsOf("vm1"));
        // Dropping a schedule row on the same leaf sets the group's schedule attribute instead of
        // changing client membership.
        drag((RapResourceNode) node("Schedules"), "Full Every Friday", group);
        assertEquals("Full Every Friday", text(named("NSR group", "Default"), "schedule"));
    }

    @Test
    void newGroupGetsATreeLeafThatTakesDroppedClients() throws Exception {
        treeSelect(leaf("Default")); // the group leaves are shown
        RapResourceNode groups = (RapResourceNode) node("Groups");
        // The group made by the New action must appear as a leaf, which leaf() finds by expanding
        // Groups again; the drag then proves that the leaf takes clients.
        onEdt(() -> action(groups, RapResourceNewAction.class, true));
        editAndOk("name", "Weekly");
        ConfigNWGroupLeaf weekly = leaf("Weekly");
        drag((RapResourceNode) node("Clients"), "beta", weekly);
        assertEquals(List.of("Nightly", "Weekly"), groupsOf("beta"));
    }

    /** Drags the row of the node's table onto the tree node (through the console's transfer handlers). */
    void drag(RapResourceNode from, String row, NavigationNode to) throws Exception {
        // The row is selected first so that the export has that row to carry.
        JTable table = selectRows(from, row);
        // A locally created Clipboard keeps the drag away from the system clipboard.
        Clipboard clip = new Clipboard("drag");
        onEdt(() -> table.getTransferHandler().exportToClipboard(table, clip, TransferHandler.COPY));
        // The target node is selected before the import, and the import's result is asserted, so a
        // refused drop fails the test.
        JTree tree = treeSelect(to);
        onEdt(() -> assertTrue(tree.getTransferHandler().importData(
            new TransferHandler.TransferSupport(tree, clip.getContents(null)))));
    }

    @Test
    void movedClientLeavesItsOldGroupAndDropsAcceptOnlyClientsAndSchedules() throws Exception {
        ConfigNWGroupLeaf from = leaf("Nightly"), to = leaf("Default");
        // beta's whole attribute list is wrapped as one value of a table_display attribute, the
        // shape the leaf checks with allowsDrop.
        GtAttrList beta = resources("NSR client", "name", "beta").get(0);
        GtAttr rows = new GtAttr("table_display", GtValue.ATTRLIST);
        rows.addValue(new GtValue(beta));
        assertTrue(to.allowsDrop(new GTransferable("table_display", rows)));
        // The paste gets a copy of the rows, a move action and the source leaf, so beta must leave
        // Nightly as well as join Default.
        to.pasteTransferable(rows.makeCopy(), DnDConstants.ACTION_MOVE, from);
        assertEquals(List.of("Default"), groupsOf("beta"));

        // A pool row is neither a client nor a schedule, so the leaf must refuse it; a row list
        // with no values is refused as well.
        GtAttr pools = new GtAttr("table_display", GtValue.ATTRLIST);
        pools.addValue(new GtValue(resources("NSR pool", null, null).get(0)));
        assertFalse(to.allowsDrop(new GTransferable("table_display", pools)));
        assertFalse(to.allowsDrop(new GTransferable("table_display", new GtAttr("table_display", GtValue.ATTRLIST))));
    }

    @Test
    void removeFromGroupTakesTheSelectedClientsOutOfTheLeafsGroup() throws Exception {
        ConfigNWGroupLeaf nightly = leaf("Nightly");
        // The leaf is selected in the tree first so that its own table is the one in which alpha
        // and beta get selected.
        treeSelect(nightly);
        selectRows(nightly, "alpha", "beta");
        onEdt(() -> action(nightly, ConfigNWGroupLeaf.RemoveFromGroup.class, true));
        assertEquals(List.of("Default"), groupsOf("alpha"));
        // beta was only in Nightly, so its group list becomes empty.
        assertEquals(List.of(), groupsOf("beta"));
        assertFalse(nightly.getDetailsAction(ConfigNWGroupLeaf.RemoveFromGroup.class).isEnabled()); // nothing selected
    }

    ConfigNWGroupLeaf leaf(String group) throws Exception {
        // Matches the children of Groups by exact text; orElseThrow fails the test when no child
        // has that text, and the cast fails if the match is not a group leaf.
        return (ConfigNWGroupLeaf) Arrays.stream(node("Groups").expand()).filter(n -> n.getText().equals(group))
            .findFirst().orElseThrow();
    }

    List<String> groupsOf(String client) throws Exception {
        // get(0) assumes that the name query returns a client and throws when none does; the group
        // values are mapped to strings in the order they are stored.
        return GtAttr.valuesOf(resources("NSR client", "name", client).get(0).getAttr("group")).stream()
            .map(GtValue::getStringValue).toList();
    }
}
