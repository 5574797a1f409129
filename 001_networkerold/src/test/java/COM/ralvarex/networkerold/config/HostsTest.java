package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Hosts: the peer information on a host's client-side program (C16), its port ranges (C17) and local agent (C18). */
class HostsTest extends ConfigTask {

    @Test
    void hostLeafListsCreatesAndDeletesPeerInformation() throws Exception {
        ConfigNWHostLeaf alpha = host("alpha");
        assertEquals(List.of("localhost"), names(alpha));
        onEdt(() -> action(alpha, RapResourceNewAction.class, true));
        editAndOk("name", "beta", "peer hostname", "beta");
        assertEquals(List.of("localhost", "beta"), clientResources("alpha", "NSR peer information"));

        selectRows(alpha, "localhost");
        onEdt(() -> action(alpha, RapResourceDeleteAction.class, true));
        assertEquals(List.of("beta"), clientResources("alpha", "NSR peer information"));
        assertEquals(List.of("alpha"), clientResources("localhost", "NSR peer information"));
    }

    @Test
    void portRangesAndLocalAgentAreEditedOnTheHost() throws Exception {
        ConfigNWHostLeaf alpha = host("alpha");
        onEdt(() -> action(alpha, ConfigNWHostLeaf.ConfigurePortRanges.class, true));
        editAndOk("service ports", "8000-8100");
        assertEquals("8000-8100", clientResource("alpha", "NSR system port ranges", "service ports"));

        GwtDialog.recordedMessages.clear();
        onEdt(() -> action(alpha, ConfigNWHostLeaf.ConfigureLocalAgent.class, true));
        editAndOk("auth methods", "0.0.0.0/0,nsrauth");
        assertEquals("0.0.0.0/0,nsrauth", clientResource("alpha", "NSRLA", "auth methods"));
        assertTrue(GwtDialog.recordedMessages.get(0).startsWith("message: Authentication method has changed"));
    }

    ConfigNWHostLeaf host(String name) throws Exception {
        NavigationNode leaf = Arrays.stream(node("Hosts").expand()).filter(n -> n.getText().equals(name)).findFirst()
            .orElseThrow();
        treeSelect(leaf);
        return (ConfigNWHostLeaf) leaf;
    }

    /** The names in the node's table. */
    static List<String> names(ConfigNWHostLeaf n) throws Exception {
        List<String> names = new java.util.ArrayList<>();
        javax.swing.JTable t = selectRows(n);
        for (int r = 0; r < t.getRowCount(); r++) {
            names.add(String.valueOf(t.getValueAt(r, t.getColumnModel().getColumnIndex("name"))));
        }
        return names;
    }

    /** The names of the host's client-side resources of the type, as the server holds them. */
    List<String> clientResources(String host, String type) throws Exception {
        return query(host, type).stream().map(r -> text(r, "name")).toList();
    }

    String clientResource(String host, String type, String attr) throws Exception {
        return text(query(host, type).get(0), attr);
    }

    List<GtAttrList> query(String host, String type) throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("server_name", new GtValue(host)));
        q.addAttr(new GtAttr("ONC program number", new GtValue("390113")));
        q.addAttr(new GtAttr("query_attributes", new GtValue(new GtAttrList(new GtAttr("type", new GtValue(type))))));
        return console.provider.sendMessage("networker/query_resources", q).stream().map(GtObject::getAttrList).toList();
    }
}
