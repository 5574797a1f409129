/*
 * Drives the console's Clients node on the Swing event thread through the client properties
 * dialog, then reads the resulting NSR client resources back to check them. Each test first
 * selects rows or sends a resource message, then opens the new or modify action, edits the
 * dialog's panel and confirms with OK. The helpers editAndOk, named, text and selectRows come from
 * ConfigTask. The browse tests also open a nested save-set tree dialog, which must close before
 * the editor is the newest dialog again. The static values helper is shared with ClonesTest.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import java.awt.Window;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Clients through the properties dialog: create with a proxy, modify a proxy and update its virtual clients, browse save sets. */
class ClientsTest extends ConfigTask {

    @Test
    void newClientWithAVmwareProxyGetsItsHostTypeAndHypervisor() throws Exception {
        RapResourceNode clients = (RapResourceNode) node("Clients");
        onEdt(() -> action(clients, ConfigNWClientNode.ConfigureNewClientPropertiesAction.class, true));
        onEdt(() -> {
            GtObjectPanel panel = (GtObjectPanel) find(newestDialog(), GtObjectPanel.class, null, null);
            // The VMware radio choice and the combined proxy entry are what the client later
            // stores split into proxy backup type VADP, host beta and an application information
            // line naming vc1.
            panel.selectRadioInPanel("proxy_backup_panel", "VMware");
            panel.setValueForAttrInPanel("proxy_host_vmware", new GtValue("beta:vc1 (VADP)"));
            ((JTextComponent) panel.getDisplay("storage nodes").getWidget()).setText("sn1\nnsrserverhost"); // a node a line
        });
        editAndOk("name", "gamma");
        // Each line of the storage nodes text becomes a separate value, in entered order.
        assertEquals(List.of("sn1", "nsrserverhost"), values(named("NSR client", "gamma"), "storage nodes"));
        assertEquals("VADP", text(named("NSR client", "gamma"), "Proxy backup type"));
        assertEquals("beta", text(named("NSR client", "gamma"), "Proxy backup host"));
        assertEquals(List.of("VADP_HYPERVISOR=vc1"), values(named("NSR client", "gamma"), "application information"));
        assertNull(named("NSR client", "gamma").getAttr("proxy_backup_panel")); // the editor's panel is no client attribute
        assertEquals("No", text(named("NSR client", "gamma"), "Client direct")); // as nobody chose it
    }

    @Test
    void modifiedProxyHandsItsHypervisorToItsVirtualClients() throws Exception {
        RapResourceNode clients = (RapResourceNode) node("Clients");
        selectRows(clients, "beta");
        onEdt(() -> action(clients, ConfigNWClientNode.ConfigureModifyClientPropertiesAction.class, true));
        // Checked before any edit, while the modify dialog is the newest window.
        assertTrue(newestDialog().getHeight() <= 900, "the editor fits a screen 900 high: " + newestDialog().getHeight());
        editAndOk("application information", "VADP_HOST=vc2");
        assertEquals(List.of("VADP_HOST=vc2"), values(named("NSR client", "beta"), "application information"));
        // vm1 is expected to be a virtual client of beta, so changing beta's VADP_HOST to vc2 also
        // rewrites vm1's hypervisor line.
        assertEquals(List.of("VADP_HYPERVISOR=vc2"), values(named("NSR client", "vm1"), "application information"));
        // Fetches the root node's instance of the modify action for this node class; its enabled
        // state shows whether a selected row survived the refresh.
        BasicAction properties = clients.getRootNode().getDetailsActionForNode(clients.getClass(),
            ConfigNWClientNode.ConfigureModifyClientPropertiesAction.class);
        assertTrue(properties.isEnabled(), "beta stays selected through the refresh after OK, with its actions");
        onEdt(() -> action(clients, NavigationNode.NodeRefreshAction.class, true)); // View > Refresh
        assertTrue(properties.isEnabled());
    }

    /** A VADP client whose application information names no hypervisor is edited and keeps its proxy host. */
    @Test
    void vadpClientWithoutHypervisorIsEditedAndKeepsItsProxy() throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("type", new GtValue("NSR client")));
        // Copying vm1's resource identifier into the query makes the update target the existing
        // vm1 rather than create a resource, giving it application information with VADP_HOST but
        // no hypervisor.
        q.addAttr(named("NSR client", "vm1").getAttr("resource identifier"));
        q.addAttr(new GtAttr("application information", new GtValue("VADP_HOST=beta")));
        console.provider.sendMessage("networker/update_resource", q);
        RapResourceNode clients = (RapResourceNode) node("Clients");
        selectRows(clients, "vm1");
        onEdt(() -> action(clients, ConfigNWClientNode.ConfigureModifyClientPropertiesAction.class, true));
        editAndOk("comment", "moved to rack 2");
        assertEquals("moved to rack 2", text(named("NSR client", "vm1"), "comment"));
        // With no hypervisor named, the proxy host is expected to come from VADP_HOST alone.
        assertEquals("beta", text(named("NSR client", "vm1"), "Proxy backup host"));
        assertEquals("VADP", text(named("NSR client", "vm1"), "Proxy backup type"));
    }

    @Test
    void browsePicksSaveSetsFromTheClientsFileSystem() throws Exception {
        RapResourceNode clients = (RapResourceNode) node("Clients");
        selectRows(clients, "alpha");
        onEdt(() -> action(clients, ConfigNWClientNode.ConfigureModifyClientPropertiesAction.class, true));
        Window editor = newestDialog();
        onEdt(() -> { // the user adds /home/docs, nested in the save set /home, and *FULL* first, which no listing has
            // The edit goes through the client's attribute, with *FULL* inserted at index 0, and
            // is then pushed into the dialog's panel so Browse starts from it.
            GtAttr saveSets = named("NSR client", "alpha").getAttr("save set");
            saveSets.addValue(new GtValue("/home/docs"));
            saveSets.getValueList().add(0, new GtValue("*FULL*"));
            ((GtObjectPanel) find(editor, GtObjectPanel.class, null, null)).setAttr("save set", saveSets);
        });
        // Clicked from a separate thread, so the test thread is not held while the click runs and
        // can poll for the tree dialog instead.
        new Thread(() -> assertDoesNotThrow(() -> onEdt(() -> ((AbstractButton) find(editor, AbstractButton.class, "Browse...", null)).doClick(0)))).start();
        // More than one row means the tree shows children below its root.
        TestSupport.await(() -> find(newestDialog(), JTree.class, null, null) instanceof JTree t && t.getRowCount() > 1);
        JTree tree = (JTree) find(newestDialog(), JTree.class, null, null);
        // The nested /home/docs comes preselected as the child docs under the /home node.
        assertTrue(Arrays.stream(tree.getSelectionPaths()).anyMatch(p -> p.toString().equals("[alpha, /home, docs]")));
        onEdt(() -> { // its save sets come checked; the user expands etc, checks /opt and unchecks *FULL*
            // Rows are matched by their path strings; expanding etc inserts rows after it, which
            // the loop still reaches since getRowCount is reread on each pass.
            for (int r = 0; r < tree.getRowCount(); r++) {
                if (tree.getPathForRow(r).toString().equals("[alpha, etc]")) {
                    tree.expandRow(r);
                }
                if (tree.getPathForRow(r).toString().equals("[alpha, opt]")) {
                    tree.addSelectionRow(r);
                }
                if (tree.getPathForRow(r).toString().equals("[alpha, *FULL*]")) {
                    tree.removeSelectionRow(r);
                }
            }
        });
        // hosts shows up only because etc was expanded; the full row list is the failure message.
        assertTrue(treeRows(tree).contains("[alpha, etc, hosts]"), treeRows(tree).toString());
        // The first OK closes the browse dialog; the editor has to be newest again before the
        // second OK applies it.
        press("OK");
        TestSupport.await(() -> newestDialog() == editor);
        press("OK");
        // Sorted because order is not asserted; /home/docs is gone as it lies under /home, *FULL*
        // as it was unchecked, and /opt is added.
        assertEquals(List.of("/etc", "/home", "/opt"), values(named("NSR client", "alpha"), "save set").stream().sorted().toList());
        // Exactly one remote agent connection is sent for this browse.
        assertEquals(1, TestSupport.sent(console, "networker/remote_agent_connect"));
    }

    /** Browse keeps an NDMP save set whose path only begins with the name of the device's volume. */
    @Test
    void browseKeepsAnNdmpSaveSetBesideAVolumeOfASimilarName() throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("type", new GtValue("NSR client")));
        // Builds an NDMP client whose single save set lies under /vol/vol0_old.
        for (String[] a : new String[][] {{"name", "filer1"}, {"ndmp", "Yes"}, {"remote user", "ndmp"}, {"password", "secret"},
                                          {"save set", "/vol/vol0_old/x"}}) {
            q.addAttr(new GtAttr(a[0], new GtValue(a[1])));
        }
        console.provider.sendMessage("networker/create_resource", q, "networker/create_resource");
        RapResourceNode clients = (RapResourceNode) node("Clients");
        selectRows(clients, "filer1");
        onEdt(() -> action(clients, ConfigNWClientNode.ConfigureModifyClientPropertiesAction.class, true));
        Window editor = newestDialog();
        new Thread(() -> assertDoesNotThrow(() -> onEdt(() -> ((AbstractButton) find(editor, AbstractButton.class, "Browse...", null)).doClick(0)))).start();
        TestSupport.await(() -> find(newestDialog(), JTree.class, null, null) instanceof JTree t && t.getRowCount() > 1);
        // OK is pressed with the tree untouched, so the save set must come back unchanged.
        press("OK");
        TestSupport.await(() -> newestDialog() == editor);
        press("OK");
        assertEquals(List.of("/vol/vol0_old/x"), values(named("NSR client", "filer1"), "save set"));
    }

    /**
     * getRowCount counts only visible rows, so children of collapsed nodes are absent from this
     * list.
     */
    private static List<String> treeRows(JTree tree) {
        return java.util.stream.IntStream.range(0, tree.getRowCount()).mapToObj(r -> tree.getPathForRow(r).toString()).toList();
    }

    static List<String> values(COM.ralvarex.gst.GtAttrList r, String attr) {
        return r.getAttr(attr).getValueList().stream().map(GtValue::getStringValue).toList();
    }
}
