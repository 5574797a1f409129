package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.components.GTransferable;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.Test;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import java.awt.datatransfer.Clipboard;
import java.awt.dnd.DnDConstants;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Groups and their leaves: copy with clients (C11), start (C12), drag clients and schedules (C13, C14), remove a client (C15). */
class GroupsTest extends ConfigTask {

    @Test
    void copyWithClientsPutsEveryClientOfTheGroupInTheCopy() throws Exception {
        RapResourceNode groups = (RapResourceNode) node("Groups");
        selectRows(groups, "Nightly");
        onEdt(() -> action(groups, ConfigNWGroupNode.CopyWithClientsAction.class, true));
        editAndOk("name", "Nightly 2");
        assertEquals("22:00", text(named("NSR group", "Nightly 2"), "start time"));
        assertEquals(List.of("Default", "Nightly", "Nightly 2"), groupsOf("alpha"));
        assertEquals(List.of("Nightly", "Nightly 2"), groupsOf("beta"));
    }

    @Test
    void startAsksThenStartsTheSelectedGroup() throws Exception {
        RapResourceNode groups = (RapResourceNode) node("Groups");
        selectRows(groups, "Default");
        onEdt(() -> action(groups, ConfigNWGroupNode.ConfigGroupRunAction.class, true));
        assertTrue(console.server.table("jobs").stream().anyMatch(j -> "savegroup job".equals(text(j, "type"))
            && "Default".equals(text(j, "name")) && "SESSION ACTIVE".equals(text(j, "job state"))));
        assertEquals("Enabled", text(named("NSR group", "Nightly"), "autostart"));
    }

    @Test
    void clientDraggedFromTheClientsTableJoinsTheGroup() throws Exception {
        RapResourceNode clients = (RapResourceNode) node("Clients");
        JTable table = selectRows(clients, "beta");
        Clipboard clip = new Clipboard("drag");
        onEdt(() -> table.getTransferHandler().exportToClipboard(table, clip, TransferHandler.COPY));
        JTree tree = treeSelect(leaf("Default"));
        onEdt(() -> assertTrue(tree.getTransferHandler().importData(
            new TransferHandler.TransferSupport(tree, clip.getContents(null)))));
        assertEquals(List.of("Nightly", "Default"), groupsOf("beta"));
    }

    @Test
    void scheduleDroppedOnAGroupBecomesItsSchedule() throws Exception {
        RapResourceNode schedules = (RapResourceNode) node("Schedules");
        JTable table = selectRows(schedules, "Full Every Friday");
        Clipboard clip = new Clipboard("drag");
        onEdt(() -> table.getTransferHandler().exportToClipboard(table, clip, TransferHandler.COPY));
        JTree tree = treeSelect(leaf("Default"));
        onEdt(() -> tree.getTransferHandler().importData(new TransferHandler.TransferSupport(tree, clip.getContents(null))));
        assertEquals("Full Every Friday", text(named("NSR group", "Default"), "schedule"));
    }

    @Test
    void movedClientLeavesItsOldGroupAndDropsAcceptOnlyClientsAndSchedules() throws Exception {
        ConfigNWGroupLeaf from = leaf("Nightly"), to = leaf("Default");
        GtAttrList beta = resources("NSR client", "name", "beta").get(0);
        GtAttr rows = new GtAttr("table_display", GtValue.ATTRLIST);
        rows.addValue(new GtValue(beta));
        assertTrue(to.allowsDrop(new GTransferable("table_display", rows)));
        to.pasteTransferable(rows.makeCopy(), DnDConstants.ACTION_MOVE, from);
        assertEquals(List.of("Default"), groupsOf("beta"));

        GtAttr pools = new GtAttr("table_display", GtValue.ATTRLIST);
        pools.addValue(new GtValue(resources("NSR pool", null, null).get(0)));
        assertFalse(to.allowsDrop(new GTransferable("table_display", pools)));
        assertFalse(to.allowsDrop(new GTransferable("table_display", new GtAttr("table_display", GtValue.ATTRLIST))));
    }

    @Test
    void removeFromGroupTakesTheSelectedClientsOutOfTheLeafsGroup() throws Exception {
        ConfigNWGroupLeaf nightly = leaf("Nightly");
        treeSelect(nightly);
        selectRows(nightly, "alpha", "beta");
        onEdt(() -> action(nightly, ConfigNWGroupLeaf.RemoveFromGroup.class, true));
        assertEquals(List.of("Default"), groupsOf("alpha"));
        assertEquals(List.of(), groupsOf("beta"));
    }

    ConfigNWGroupLeaf leaf(String group) throws Exception {
        return (ConfigNWGroupLeaf) Arrays.stream(node("Groups").expand()).filter(n -> n.getText().equals(group))
            .findFirst().orElseThrow();
    }

    List<String> groupsOf(String client) throws Exception {
        return resources("NSR client", "name", client).get(0).getAttr("group").getValueList().stream()
            .map(GtValue::getStringValue).toList();
    }
}
