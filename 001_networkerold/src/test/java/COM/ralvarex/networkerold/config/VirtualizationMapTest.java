/*
 * Exercises the vCenter node's virtualization view in both map and table modes against the
 * Console's server. Each test selects the top virtualization node and then its first child.
 * Actions come either from the Configuration root's details actions (perform) or from the map's
 * right-click menu, obtained by firing a mapping_right_click event and reading its response
 * (popupAction). Dialogs are answered ahead of the action through ProtectionSupport.answerDialog.
 * Results are checked in the server's hypervisor environment (serverVM), in the map's node and
 * edge lists, and in what the map actually draws, found by probing tooltips. stop resets the
 * static view type so that a switch to the table does not carry into later tests.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.CommentGtOrnamentDisplay;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

/** The map and table of the VM environment, policy editors and launches from it, policy-VBA pairs. */
class VirtualizationMapTest {

    private Console console;
    /**
     * The first child of the virtualization top node; all map, table and query helpers go through
     * its panel.
     */
    private ConfigNWVirtualizationNode vCenter;
    /** The label of the Add Policy-VBA dialog's policy choice, as the last answered dialog showed it. */
    private String policyLabel;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        ConfigNWVirtualizationTopNode top = ProtectionSupport.child(console, ConfigNWVirtualizationTopNode.class);
        SwingUtilities.invokeAndWait(() -> {
            console.select("Configuration", top);
            // The expand and both selections run in one event-thread task, and the first child is
            // taken as the vCenter.
            vCenter = (ConfigNWVirtualizationNode) top.expand()[0];
            console.select("Configuration", vCenter);
        });
    }

    @AfterEach
    void stop() {
        // viewType is static, so a test that switched to the table would otherwise start the next
        // test in table mode.
        ConfigNWVirtualizationNode.viewType = "map_view";
        console.close();
    }

    @Test
    void mapAndTableShowTheVMsAndCountTheirProtection() throws Exception {
        // The counts in the order getMoreDetailTitleInfo returns them; the map's filter links
        // carry the same texts.
        List<String> counts = List.of("All (3)", "Protected (1)", "Unprotected (1)", "Overprotected (0)",
            "Cannot be protected (1)");
        assertEquals("vc1.example.com", vCenter.getNodeName());
        assertEquals(counts, vCenter.getMoreDetailTitleInfo());
        // each filter link of the map shows the VMs that its count names
        List<List<String>> vms = List.of(List.of("db01", "ft01", "web01"), List.of("web01"), List.of("db01"), List.of(), List.of("ft01"));
        // Clicks the links from last to first, so All comes last and leaves the map unfiltered
        // before the table switch.
        for (int i = 4; i >= 0; i--) {
            String link = counts.get(i);
            SwingUtilities.invokeAndWait(() -> ((AbstractButton) ConfigTask.find(console.frame, AbstractButton.class, link, null)).doClick());
            // retainAll keeps only the three VM names, dropping the folders, hosts, policies and
            // VBAs that the map also draws; the TreeSet keeps them sorted so they match the lists.
            Set<String> shown = drawn();
            shown.retainAll(vms.get(0));
            // For example, Protected (1) must leave only web01 of the three VMs drawn.
            assertEquals(vms.get(i), List.copyOf(shown), link);
        }

        SwingUtilities.invokeAndWait(() -> perform(ConfigNWVirtualizationNode.VisualizationModeAction.class, "Table"));
        JTable table = (JTable) vCenter.getPanel().getDisplay("table_display").getWidget();
        // The table holds one row per VM, three here, and shows each VM's host as well; switching
        // modes keeps the counts unchanged.
        assertEquals(3, table.getRowCount());
        int row = ProtectionSupport.rowOf(table, "db01");
        assertTrue(ProtectionSupport.rowOf(table, "esx1.example.com") >= 0 && row >= 0);
        assertEquals(counts, vCenter.getMoreDetailTitleInfo());
    }

    @Test
    void mapZoomsResetsAndTellsAVMsProtectionAndTheFilterNarrowsTheTable() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JComponent map = vCenter.getPanel().getDisplay("map_display").getWidget();
            // Resetting first gives a known width, and zooming in then out must return to exactly
            // that width.
            perform(ConfigNWVirtualizationNode.MappingResetAction.class, null);
            int width = map.getPreferredSize().width;
            perform(ConfigNWVirtualizationNode.MappingZoomInAction.class, null);
            assertTrue(map.getPreferredSize().width > width);
            perform(ConfigNWVirtualizationNode.MappingZoomOutAction.class, null);
            assertEquals(width, map.getPreferredSize().width);
            perform(ConfigNWVirtualizationNode.MappingFitContentAction.class, null);
            GNode vm = mapNode("web01");
            // The tooltip is requested as a panel action event; the panel's handler puts the text
            // into the event's response.
            GtActionEvent tip = new GtActionEvent(vm, "mapping_node_tooltip", "map_display", vm);
            vCenter.getPanel().fireGtActionEvent(tip, vCenter.getPanel().getDisplay("map_display"));
            assertTrue(((String) tip.getResponse()).contains("vba1.example.com(Gold)"), String.valueOf(tip.getResponse()));

            perform(ConfigNWVirtualizationNode.VisualizationModeAction.class, "Table");
            ((AbstractButton) ConfigTask.find(console.frame, AbstractButton.class, "Protected (1)", null)).doClick();
            // The Protected filter clicked above narrows the table as well, to the one row for
            // web01.
            JTable table = (JTable) vCenter.getPanel().getDisplay("table_display").getWidget();
            assertEquals(1, table.getRowCount());
            assertTrue(ProtectionSupport.rowOf(table, "web01") >= 0);
        });
    }

    /** A double-click on the first folder of the map (the vCenter, drawn at 20,20) closes it and is no table's. */
    @Test
    void doubleClickOnAMapFolderClosesIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JComponent map = vCenter.getPanel().getDisplay("map_display").getWidget();
            int width = map.getPreferredSize().width;
            // A two-click MOUSE_CLICKED event at 25,25, inside the folder drawn at 20,20, is sent
            // straight to the map's listeners instead of through the event queue.
            MouseEvent twice = new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0, 25, 25, 2, false, MouseEvent.BUTTON1);
            for (MouseListener l : map.getMouseListeners()) {
                l.mouseClicked(twice);
            }
            // The closed folder shows as a smaller preferred width of the map.
            assertTrue(map.getPreferredSize().width < width);
        });
    }

    /** On a host drawn inside its cluster: its VMs are added to a pair and removed from it again. */
    @Test
    void aHostInsideItsClusterAddsItsVMsToAPairAndRemovesThem() throws Exception {
        // The empty fill keeps the dialog's first choices, which here are Gold on vba1; the
        // answers are set up before the action opens the dialog.
        List<String> reports = answerAdd("esx1.example.com", panel -> { });
        SwingUtilities.invokeAndWait(() -> popupAction("esx1.example.com", ConfigNWVirtualizationNode.AddPolicyAction.class)
            .actionPerformed(new ActionEvent(vCenter, ActionEvent.ACTION_PERFORMED, null)));
        assertTrue(reports.isEmpty(), String.valueOf(reports));
        // Protecting the host records the policy on the host and records the pair and the
        // container path on each VM under it, such as db01.
        assertEquals(List.of("Gold"), serverVM("esx1.example.com", "policy"));
        assertEquals(List.of("vba1.example.com(Gold)"), serverVM("db01", "vba"));
        assertEquals(List.of("/DC1/host/CL1/esx1.example.com"), serverVM("db01", "protected_containers"));
        assertNotNull(mapNode("esx1.example.com").getAttrList().getAttr("policyvba_protected_by"));
        // The pair's edge goes to the host's node id rather than to each VM under it.
        assertTrue(edges().contains("vba1.example.com:Gold > host-10"), String.valueOf(edges()));
        // subList(1, 4) skips All and Cannot be protected; after the add no VM is left unprotected
        // and one counts as overprotected.
        assertEquals(List.of("Protected (2)", "Unprotected (0)", "Overprotected (1)"),
            vCenter.getMoreDetailTitleInfo().subList(1, 4));

        // An empty policyVbaList leaves no pair checked, so the host's pair is removed.
        ProtectionSupport.answerDialog(console, "Remove Policy-VBA", panel -> panel.setAttr("policyVbaList", new GtAttr("policyVbaList")), "OK");
        SwingUtilities.invokeAndWait(() -> popupAction("esx1.example.com", ConfigNWVirtualizationNode.RemovePolicyAction.class)
            .actionPerformed(new ActionEvent(vCenter, ActionEvent.ACTION_PERFORMED, null)));
        assertNull(serverVM("esx1.example.com", "policy"));
        assertNull(serverVM("db01", "vba"));
        // web01 keeps its own Gold pair, so the counts return to where they started and the Gold
        // and vba1 nodes are still drawn.
        assertEquals(List.of("vba1.example.com(Gold)"), serverVM("web01", "vba"));
        assertEquals(List.of("Protected (1)", "Unprotected (1)", "Overprotected (0)"),
            vCenter.getMoreDetailTitleInfo().subList(1, 4));
        assertFalse(edges().contains("vba1.example.com:Gold > host-10"), String.valueOf(edges())); // Gold stays, for web01
        assertTrue(drawn().containsAll(List.of("Gold", "vba1.example.com")), String.valueOf(drawn()));
    }

    /**
     * A pair the map does not show yet: its policy and VBA nodes and their edge to the VM are drawn at once, and
     * the filter link chosen before still holds.
     */
    @Test
    void addingAVMProtectsItWithThePair() throws Exception {
        // The map is filtered to unprotected VMs first; after the add, db01 no longer qualifies,
        // so no VM is drawn but the new Silver node is.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) ConfigTask.find(console.frame, AbstractButton.class, "Unprotected (1)", null)).doClick());
        // The fill changes the policy choice to Silver before OK is pressed.
        List<String> reports = answerAdd("db01", panel -> panel.setAttr("policy", new GtAttr("policy", new GtValue("Silver"))));
        SwingUtilities.invokeAndWait(() -> popupAction("db01", ConfigNWVirtualizationNode.AddPolicyAction.class)
            .actionPerformed(new ActionEvent(vCenter, ActionEvent.ACTION_PERFORMED, null)));
        assertEquals(List.of("Silver"), serverVM("db01", "policy"));
        assertEquals(List.of("vba1.example.com(Silver)"), serverVM("db01", "vba"));
        assertTrue(reports.isEmpty());
        // policyLabel is read from the dialog's policy display before fill runs.
        assertEquals("Policy", policyLabel);
        assertEquals("Protected (2)", vCenter.getMoreDetailTitleInfo().get(1));
        Set<String> shown = drawn();
        assertTrue(shown.contains("Silver") && Collections.disjoint(shown, List.of("db01", "ft01", "web01")), String.valueOf(shown));
        // The node id joins the VBA and the policy with a colon, while the node's name is the VBA
        // alone.
        assertEquals("vba1.example.com", mapNode("vba1.example.com:Silver").getName());
        // The edge targets vm-102, which the server's error text further on pairs with db01.
        assertTrue(edges().contains("vba1.example.com:Silver > vm-102"), String.valueOf(edges()));
    }

    @Test
    void clientsTheServerRefusesAreListedAndNotShownProtected() throws Exception {
        // setPolicyVBAs replaces Gold's VBA list on the server while the dialog is open, so the
        // server refuses db01 once the add is sent.
        List<String> reports = answerAdd("db01", panel -> setPolicyVBAs("Gold", "vba9.example.com")); // changed meanwhile
        SwingUtilities.invokeAndWait(() -> popupAction("db01", ConfigNWVirtualizationNode.AddPolicyAction.class)
            .actionPerformed(new ActionEvent(vCenter, ActionEvent.ACTION_PERFORMED, null)));

        // The refused VM gets no policy on the server or on its map node, and exactly one report
        // names it.
        assertNull(serverVM("db01", "policy"));
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).contains("Client Update Failed"), reports.get(0));
        assertTrue(reports.get(0).contains("VBA vba1.example.com is not in policy Gold: db01: vm-102"), reports.get(0));
        assertNull(mapNode("db01").getAttrList().getAttr("policy"));
    }

    @Test
    void removingTheUncheckedPairUnprotectsTheVM() throws Exception {
        // Same empty answer as for the host, here on web01 directly, which holds the only Gold
        // pair.
        ProtectionSupport.answerDialog(console, "Remove Policy-VBA", panel -> panel.setAttr("policyVbaList", new GtAttr("policyVbaList")), "OK");
        SwingUtilities.invokeAndWait(() -> popupAction("web01", ConfigNWVirtualizationNode.RemovePolicyAction.class)
            .actionPerformed(new ActionEvent(vCenter, ActionEvent.ACTION_PERFORMED, null)));

        assertNull(serverVM("web01", "policy"));
        // Both the policy and the protected-by attribute are gone from web01.
        assertNull(serverVM("web01", "policyvba_protected_by"));
        Set<String> shown = drawn();
        // With its only VM unprotected, Gold and vba1 are no longer drawn, while web01 still is.
        assertTrue(shown.contains("web01") && !shown.contains("Gold") && !shown.contains("vba1.example.com"), String.valueOf(shown));
        // No edge's source starts with vba1 any more.
        assertEquals(List.of(), edges().stream().filter(e -> e.startsWith("vba1")).toList());
    }

    /** Several VMs at once: the unchecked pair is removed from its VM once, the checked one stays, no error is shown. */
    @Test
    void removingAPairFromSeveralVMsKeepsTheCheckedPair() throws Exception {
        // Gives db01 a Silver pair, so the two VMs hold different pairs: db01 Silver and web01
        // Gold.
        answerAdd("db01", panel -> panel.setAttr("policy", new GtAttr("policy", new GtValue("Silver"))));
        SwingUtilities.invokeAndWait(() -> popupAction("db01", ConfigNWVirtualizationNode.AddPolicyAction.class)
            .actionPerformed(new ActionEvent(vCenter, ActionEvent.ACTION_PERFORMED, null)));
        List<String> errors = new ArrayList<>();
        // Keeping Gold checked removes only the unchecked Silver pair; the nested answer collects
        // the text of any error report, which must stay empty.
        ProtectionSupport.answerDialog(console, "Remove Policy-VBA", panel -> {
            panel.setAttr("policyVbaList", new GtAttr("policyVbaList", new GtValue("Gold - vba1.example.com")));
            ProtectionSupport.answerDialog(console, "Error Removing Policy VBA",
                report -> errors.add(ProtectionSupport.find(report, CommentGtOrnamentDisplay.class, "error").getText()), "OK");
        }, "OK");
        // Both map nodes go into one right-click, so the dialog acts on the two VMs together.
        SwingUtilities.invokeAndWait(() -> popupAction(List.of(mapNode("db01"), mapNode("web01")),
            ConfigNWVirtualizationNode.RemovePolicyAction.class).actionPerformed(new ActionEvent(vCenter, ActionEvent.ACTION_PERFORMED, null)));

        assertNull(serverVM("db01", "policy"));
        assertEquals(List.of("Gold"), serverVM("web01", "policy"));
        assertEquals(List.of(), errors);
    }

    /**
     * New Policy from the map: the reply to the new policy's state poll, on a thread of its own, refreshes the map
     * (DPPMessageCallback). The map changes on the event thread, not while that thread paints it.
     */
    @Test
    void aRefreshFromAReplysThreadRedrawsTheMapOnTheEventThread() throws Exception {
        // painting tells the test that the event thread is blocked, and painted releases it.
        CountDownLatch painting = new CountDownLatch(1);
        CountDownLatch painted = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> { // the event thread is busy, as in a paint of the map
            painting.countDown();
            try {
                painted.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // From here until painted counts down, no other event-thread task can run.
        painting.await();
        // refreshDetailsPane runs on a thread of its own, as a reply callback would; join waits up
        // to ten seconds.
        Thread reply = new Thread(vCenter::refreshDetailsPane);
        reply.start();
        reply.join(10000);
        JComponent map = vCenter.getPanel().getDisplay("map_display").getWidget();
        // Read while the event thread is still blocked; the final assertion needs it to be smaller
        // than the width after the queued redraw, so the refresh must not place the map from the
        // reply thread.
        int placedMeanwhile = map.getPreferredSize().width;
        painted.countDown();
        // drawn uses invokeAndWait, which runs after the work the refresh queued, so the map is
        // complete by then.
        assertTrue(drawn().containsAll(List.of("db01", "ft01", "web01")), String.valueOf(drawn()));
        assertTrue(placedMeanwhile < map.getPreferredSize().width, placedMeanwhile + " " + map.getPreferredSize());
    }

    @Test
    void policyAndVBAEditorsAndLaunchesFromTheMapAndTable() throws Exception {
        ConfigNWDataProtectionPolicyNode policies = ProtectionSupport.child(console, ConfigNWDataProtectionPolicyNode.class);
        VirtualizationNWVBANode vbas = ProtectionSupport.child(console, VirtualizationNWVBANode.class);
        SwingUtilities.invokeAndWait(() -> {
            // Selects the Gold node in the map and wraps the selected value as a GNode, giving the
            // policy node as the map draws it.
            vCenter.getPanel().setSelection("map_display", new GtAttr("map_display", new GtValue("Gold")));
            GNode gold = new GNode(vCenter.getPanel().getSelection("map_display").getValueList().valueAt(0).getAttrListValue());
            popupAction(gold, ConfigNWVirtualizationNode.PolicyPropertiesAction.class) // the policy node the map draws
                .actionPerformed(new ActionEvent(vCenter, ActionEvent.ACTION_PERFORMED, null));
            // edit sets the comment and presses OK; the comment is read back from the server at
            // the end.
            edit(policies.getResourceEditorDialog(), "gold VMs");
            // Selects the vba1 node of the Gold pair by its id before using its launches.
            vCenter.getPanel().setSelection("map_display", new GtAttr("map_display", new GtValue("vba1.example.com:Gold")));
            popupAction("vba1.example.com", ConfigNWVirtualizationNode.LaunchVBAAction.class)
                .actionPerformed(new ActionEvent(vCenter, ActionEvent.ACTION_PERFORMED, null));
            popupAction("vba1.example.com", ConfigNWVirtualizationNode.LaunchVBAConfigureUtilityAction.class)
                .actionPerformed(new ActionEvent(vCenter, ActionEvent.ACTION_PERFORMED, null));

            perform(ConfigNWVirtualizationNode.VisualizationModeAction.class, "Table");
            JTable table = (JTable) vCenter.getPanel().getDisplay("table_display").getWidget();
            int row = ProtectionSupport.rowOf(table, "web01");
            table.setRowSelectionInterval(row, row);
            perform(ConfigNWVirtualizationNode.VBAPropertiesAction.class, null);
            edit(vbas.getResourceEditorDialog(), "backs up DC1");
            // The new-policy action opens the policy node's editor dialog, whose window title
            // shows the VMware form.
            perform(ConfigNWVirtualizationNode.PolicyNewAction.class, null);
            assertEquals("Create VMware Policy", ((JDialog) policies.getResourceEditorDialog().getWindow()).getTitle());
        });
        assertEquals("gold VMs", comment("NSR data protection policy", "Gold"));
        assertEquals("backs up DC1", comment("NSR VBA Server", "vba1.example.com"));
        // In the order of the two launches: the VBA launch opens the vCenter web client, and the
        // configure utility opens the VBA's page.
        assertEquals(List.of("https://vc1.example.com:9443/vsphere-client/#", "https://vba1.example.com:8543/ebr-configure/"),
            console.provider.getSpawnedWindows());
    }

    /**
     * Reads the comment back with a fresh query by type and name, so it shows what the server
     * stored rather than what an editor holds.
     */
    private String comment(String type, String name) throws Exception {
        GtAttrList q = new GtAttrList(new GtAttr("name", new GtValue(name)));
        return vCenter.performRapQuery(type, q, "networker/query_resources", null).objectAt(0).getAttrList()
            .getSingleValueForAttr("comment").getStringValue();
    }

    /**
     * Sets the comment on the editor's panel and then presses its OK button, so that the editor
     * sends the change.
     */
    private static void edit(GwtDialog editor, String comment) {
        editor.getPanel().setAttr("comment", new GtAttr("comment", new GtValue(comment)));
        ProtectionSupport.find(editor.getWindow(), AbstractButton.class, "OK").doClick();
    }

    /**
     * Answers the Add Policy-VBA dialog of the node with its first choices after fill has run on its form; the texts
     * of the reports shown after it.
     */
    private List<String> answerAdd(String node, Consumer<GtObjectPanel> fill) {
        // Each report's error text is collected, so an empty list means no report was shown; its
        // answer is registered inside the add dialog's answer, after fill runs.
        List<String> reports = new ArrayList<>();
        ProtectionSupport.answerDialog(console, "Add Policy-VBA", panel -> {
            policyLabel = panel.getDisplay("policy").getDisplayName();
            fill.accept(panel);
            ProtectionSupport.answerDialog(console, node + " - Error/Warning",
                report -> reports.add(ProtectionSupport.find(report, CommentGtOrnamentDisplay.class, "error").getText()), "OK");
        }, "OK");
        return reports;
    }

    /** The action of the map's right-click menu on the VM. */
    private BasicAction popupAction(String vm, Class<?> type) {
        return popupAction(mapNode(vm), type);
    }

    private BasicAction popupAction(GNode node, Class<?> type) {
        return popupAction(List.of(node), type);
    }

    /** The action of the map's right-click menu on the nodes selected together. */
    private BasicAction popupAction(List<GNode> nodes, Class<?> type) {
        // The first node is the event's source and the whole list its argument; the handler
        // answers with the menu's actions as an array in the response.
        GtActionEvent right = new GtActionEvent(nodes.get(0), "mapping_right_click", "map_display", new ArrayList<>(nodes));
        vCenter.getPanel().fireGtActionEvent(right, vCenter.getPanel().getDisplay("map_display"));
        // Takes the first action of the wanted class; orElseThrow fails the test when the menu
        // lacks it.
        return Arrays.stream((BasicAction[]) right.getResponse()).filter(type::isInstance).findFirst().orElseThrow();
    }

    /** The map's node of the name (or node id). */
    private GNode mapNode(String name) {
        // Wraps each node_list entry as a GNode and matches it by name or by node id, so a pair
        // node such as vba1.example.com:Silver can be found by its id.
        return mapList("node_list").stream().map(GtValue::getAttrListValue).map(GNode::new)
            .filter(n -> name.equals(n.getName()) || name.equals(n.getNodeId())).findFirst().orElseThrow();
    }

    private GtValueList mapList(String attr) {
        // The first value of the map_display attribute is an attribute list that holds node_list
        // and edge_list.
        return vCenter.getPanel().getAttr("map_display").getValueList().valueAt(0).getAttrListValue().getValueListForAttr(attr);
    }

    /** The map's edges, "source > target" each. */
    private List<String> edges() {
        // Source and target are node ids, so an entry reads like vba1.example.com:Gold > host-10.
        return mapList("edge_list").stream().map(GtValue::getAttrListValue)
            .map(e -> e.getSingleValueForAttr("source_node").getStringValue() + " > " + e.getSingleValueForAttr("target_node").getStringValue())
            .toList();
    }

    /** The names of the nodes that the map draws, as its tips name them with the mouse over each point of it. */
    private Set<String> drawn() throws Exception {
        Set<String> names = new TreeSet<>();
        SwingUtilities.invokeAndWait(() -> {
            JComponent map = vCenter.getPanel().getDisplay("map_display").getWidget();
            // Probes a 5-pixel grid over the whole preferred size of the map.
            for (int x = 0; x < map.getPreferredSize().width; x += 5) {
                for (int y = 0; y < map.getPreferredSize().height; y += 5) {
                    String tip = map.getToolTipText(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
                    if (tip != null) {
                        // Strips a leading <html><b> and keeps the text before the first space or
                        // <, so a tip that begins with <html><b>web01 gives web01.
                        names.add(tip.replaceFirst("^<html><b>", "").split("[ <]")[0]);
                    }
                }
            }
        });
        return names;
    }

    /**
     * Queries the policy by name for its resource identifier, then sends an update that replaces
     * its VBA list with the single VBA.
     */
    private void setPolicyVBAs(String policy, String vba) {
        try {
            GtAttrList q = new GtAttrList(new GtAttr("name", new GtValue(policy)));
            GtAttrList found = vCenter.performRapQuery("NSR data protection policy", q, "networker/query_resources", null)
                .objectAt(0).getAttrList();
            GtObject update = new GtObject();
            update.addAttr(new GtAttr("type", new GtValue("NSR data protection policy")));
            update.addAttr(found.getAttr("resource identifier"));
            update.addAttr(new GtAttr("VBA list", new GtValue(vba)));
            console.provider.sendMessage("networker/update_resource", update, "networker/update_resource");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The values of the VM's attribute in the server's VM environment, null when it has none. */
    private List<String> serverVM(String vm, String attr) throws Exception {
        // The first hypervisor resource's environment is a tree of named nodes, which find
        // searches for the VM.
        GtAttrList vc = vCenter.performRapQuery("NSR hypervisor", null, "networker/query_resources", null).objectAt(0).getAttrList();
        GtAttrList node = find(vc.getValueListForAttr("environment"), vm);
        GtValueList values = node.getValueListForAttr(attr);
        // Gives null when the VM lacks the attribute, which the tests check with assertNull.
        return values == null ? null : values.stream().map(GtValue::getStringValue).toList();
    }

    /**
     * Depth-first search: checks each node's name and then its children, returning the first
     * match; a null children list is treated as empty.
     */
    private static GtAttrList find(GtValueList nodes, String vm) {
        for (GtValue v : nodes == null ? new GtValueList() : nodes) {
            GtAttrList n = v.getAttrListValue();
            GtAttrList found = vm.equals(n.getSingleValueForAttr("name").getStringValue()) ? n
                : find(n.getValueListForAttr("children"), vm);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * command becomes the event's action command, such as Table for the view mode, or stays null
     * for actions that need none.
     */
    private void perform(Class<?> actionClass, String command) {
        console.root("Configuration").getDetailsActionForNode(vCenter.getClass(), actionClass)
            .actionPerformed(new ActionEvent(vCenter, ActionEvent.ACTION_PERFORMED, command));
    }
}
