/*
 * Tests how a host leaf edits resources kept on the host's client-side program, not on the server.
 * Each test reaches the leaf through the Hosts table and the Select Host action, then drives
 * actions and dialogs on the event thread. Results are checked by querying that host directly
 * through the console's provider. Each query names the host and filters by one resource type, so
 * the checks see only that host's resources of that type.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import org.junit.jupiter.api.Test;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Hosts: the peer information on a host's client-side program, its port ranges and local agent. */
class HostsTest extends ConfigTask {

    @Test
    void hostLeafListsCreatesEditsAndDeletesPeerInformation() throws Exception {
        ConfigNWHostLeaf alpha = host("alpha");
        // alpha starts with one peer row, which the later name list shows as localhost.
        assertEquals(1, ((TableGtAttrDisplay) alpha.getPanel().getDisplay("table_display")).getRowCount());
        onEdt(() -> action(alpha, RapResourceNewAction.class, true));
        editAndOk("name", " ", "peer hostname", "beta"); // a peer needs a name
        // The blank name is refused, so the host still holds only its first peer, and the dialog
        // stays open to be cancelled.
        assertEquals(List.of("localhost"), clientResources("alpha", "NSR peer information"));
        press("Cancel");
        onEdt(() -> action(alpha, RapResourceNewAction.class, true));
        editAndOk("name", "beta", "peer hostname", "beta");
        assertEquals(List.of("localhost", "beta"), clientResources("alpha", "NSR peer information"));
        // Both rows are selected and the comment column is right-clicked, so the column edit
        // applies to each row.
        rightClick(selectRows(alpha, "localhost", "beta"), "comment");
        onEdt(() -> action(alpha, RapResourceNode.RapResourceEditColumnAction.class, true));
        editAndOk("comment", "peers"); // a column edit writes the host's rows
        assertEquals(List.of("peers", "peers"),
                     query("alpha", "NSR peer information").stream().map(r -> text(r, "comment")).toList());

        selectRows(alpha, "localhost");
        onEdt(() -> action(alpha, RapResourceDeleteAction.class, true));
        assertEquals(List.of("beta"), clientResources("alpha", "NSR peer information"));
        // Deleting alpha's localhost peer leaves the localhost host's own peer entry for alpha in
        // place.
        assertEquals(List.of("alpha"), clientResources("localhost", "NSR peer information"));
    }

    @Test
    void portRangesAndLocalAgentAreEditedOnTheHost() throws Exception {
        ConfigNWHostLeaf beta = host("beta");
        onEdt(() -> action(beta, ConfigNWHostLeaf.ConfigurePortRanges.class, true));
        editAndOk("service ports", "8000-8100");
        assertEquals("8000-8100", clientResource("beta", "NSR system port ranges", "service ports"));

        // Earlier messages are cleared so that index 0 below is the first message this action
        // records.
        GwtDialog.recordedMessages.clear();
        onEdt(() -> action(beta, ConfigNWHostLeaf.ConfigureLocalAgent.class, true));
        editAndOk("auth methods", "0.0.0.0/0,nsrauth");
        assertEquals("0.0.0.0/0,nsrauth", clientResource("beta", "NSRLA", "auth methods"));
        // Changing the authentication methods must raise a message about the change as well as
        // save the value.
        assertTrue(GwtDialog.recordedMessages.get(0).startsWith("message: Authentication method has changed"));
    }

    /** The host's leaf, reached as the user does: the host's row in the Hosts table, then Select Host. */
    ConfigNWHostLeaf host(String name) throws Exception {
        RapResourceNode hosts = (RapResourceNode) node("Hosts");
        selectRows(hosts, name);
        onEdt(() -> action(hosts, ConfigNWHostNode.SelectHostAction.class, true));
        // Select Host moves the Configuration tree's selection to the host's leaf, so the leaf is
        // read from the last node of the selection path.
        JTree tree = (JTree) find(console.frame, JTree.class, null, "Configuration");
        return (ConfigNWHostLeaf) ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
    }

    /** The names of the host's client-side resources of the type, as the server holds them. */
    List<String> clientResources(String host, String type) throws Exception {
        return query(host, type).stream().map(r -> text(r, "name")).toList();
    }

    String clientResource(String host, String type, String attr) throws Exception {
        // Reads the attribute from the first resource of the type and throws when the host has
        // none.
        return text(query(host, type).get(0), attr);
    }

    List<GtAttrList> query(String host, String type) throws Exception {
        GtObject q = new GtObject();
        // The host goes in server_name, and query_attributes holds a nested list whose type
        // attribute filters the resources.
        q.addAttr(new GtAttr("server_name", new GtValue(host)));
        q.addAttr(new GtAttr("ONC program number", new GtValue("390113")));
        q.addAttr(new GtAttr("query_attributes", new GtValue(new GtAttrList(new GtAttr("type", new GtValue(type))))));
        // Each reply object is reduced to its attribute list so callers can read fields with
        // text().
        return console.provider.sendMessage("networker/query_resources", q).stream().map(GtObject::getAttrList).toList();
    }
}
