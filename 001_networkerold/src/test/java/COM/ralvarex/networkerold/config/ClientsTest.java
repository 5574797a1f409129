package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Clients through the properties dialog: create with a proxy (C3), modify a proxy and update its virtual clients (C4). */
class ClientsTest extends ConfigTask {

    @Test
    void newClientWithAVmwareProxyGetsItsHostTypeAndHypervisor() throws Exception {
        RapResourceNode clients = (RapResourceNode) node("Clients");
        onEdt(() -> action(clients, ConfigNWClientNode.ConfigureNewClientPropertiesAction.class, true));
        onEdt(() -> {
            GtObjectPanel panel = (GtObjectPanel) find(newestDialog(), GtObjectPanel.class, null, null);
            panel.selectRadioInPanel("proxy_backup_panel", "VMware");
            panel.setValueForAttrInPanel("proxy_host_vmware", new GtValue("beta:vc1 (VADP)"));
        });
        editAndOk("name", "gamma");
        assertEquals("VADP", text(named("NSR client", "gamma"), "Proxy backup type"));
        assertEquals("beta", text(named("NSR client", "gamma"), "Proxy backup host"));
        assertEquals(List.of("VADP_HYPERVISOR=vc1"), values(named("NSR client", "gamma"), "application information"));
    }

    @Test
    void modifiedProxyHandsItsHypervisorToItsVirtualClients() throws Exception {
        RapResourceNode clients = (RapResourceNode) node("Clients");
        selectRows(clients, "beta");
        onEdt(() -> action(clients, ConfigNWClientNode.ConfigureModifyClientPropertiesAction.class, true));
        editAndOk("application information", "VADP_HOST=vc2");
        assertEquals(List.of("VADP_HOST=vc2"), values(named("NSR client", "beta"), "application information"));
        assertEquals(List.of("VADP_HYPERVISOR=vc2"), values(named("NSR client", "vm1"), "application information"));
    }

    static List<String> values(COM.ralvarex.gst.GtAttrList r, String attr) {
        return r.getAttr(attr).getValueList().stream().map(GtValue::getStringValue).toList();
    }
}
