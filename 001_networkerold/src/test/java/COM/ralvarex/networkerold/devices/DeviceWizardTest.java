/*
 * Drives the device configuration wizard through Swing and then checks what the server holds and
 * which requests it received. Each test opens the wizard from a Devices folder with open, which
 * stores the dialog in wizard and its first GtObjectPanel in panel; next, click, set and text all
 * work through those two fields, so open must run first. Buttons are pressed through press, which
 * clicks on the event thread while the test thread polls and answers any other dialog that
 * appears. Results are read back by sending query messages through console.provider and by
 * filtering the requests recorded by console.server.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gems.sadmin.NMCConfigWizardAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TreeGtAttrDisplay;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.BackupServer;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

/** The New Device Wizard: from a Devices folder through its pages to what the server stand-in then holds. */
class DeviceWizardTest {

    /**
     * Built fresh for every test in start; the cloud gateway test closes and replaces it. stop
     * closes whichever one is current.
     */
    private Console console;
    /**
     * Set by open. next and click look for their buttons only inside it, and press leaves it alone
     * while answering other dialogs.
     */
    private JDialog wizard;
    /**
     * The wizard's first GtObjectPanel in depth-first order; set, text and currentPage all read
     * it.
     */
    private GtObjectPanel panel;

    @BeforeEach
    void start() throws Exception {
        // Set before the Console is built and cleared in stop, so every test starts and ends with
        // the same setting.
        System.setProperty("gwt.dialogs.auto", "yes");
        console = new Console();
    }

    @AfterEach
    void stop() throws Exception {
        // Only the cloud gateway test sets this property; clearing it here keeps its 7.6.1 version
        // from leaking into later tests.
        System.clearProperty("standin.server.version");
        System.clearProperty("gwt.dialogs.auto");
        // Disposing the windows and closing the console inside one invokeAndWait keeps both on the
        // event thread, and stop returns only after both have finished.
        SwingUtilities.invokeAndWait(() -> {
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            console.close();
        });
    }

    @Test
    void dedupApplianceFoldersBecomeLabeledDevicesInANewPool() throws Exception {
        open(DevicesNWDeviceFolder.class);
        next(2);                                       // device type (dedup appliance), checklist
        JComboBox<?> systems = (JComboBox<?>) panel.getDisplay("ddomain.exisiting ddomain name").getWidget();
        assertEquals("dd1.example.com", systems.getSelectedItem().toString()); // the console's managed appliance
        host("boost");
        next(1);                                       // host: browse, the storage unit is listed
        JTree tree = (JTree) ((TreeGtAttrDisplay) panel.getDisplay("ddomain.device tree")).getWidget();
        // Row 0 is the tree's topmost shown node, so the new folder is made directly under it.
        edt(() -> tree.setSelectionRow(0));
        click("new folder");
        removeFolder("remove folder");                 // removed: it leaves the devices too
        // Zero result rows after the removal shows that the removed folder's device row went away
        // with it.
        assertEquals(0, ((TableGtAttrDisplay) panel.getDisplay("ddomain.device results")).getRowCount());
        edt(() -> tree.setSelectionRow(0));
        click("new folder");                           // below the system: a folder made by the wizard
        // addSelectionPath keeps New_Folder selected and adds dev1, so two devices are configured:
        // the pool lists both and two label operations are expected below.
        edt(() -> tree.addSelectionPath(path(tree, "dev1")));
        next(3);                                       // browse, pools, storage nodes
        set("ddomain.community string", "private");
        click("Receive SNMP trap events");             // off for the managed appliance, which has no trap events yet
        set("ddomain.trapd port", "1162");
        next(1);                                       // SNMP
        next(1);                                       // review: Configure

        // The results text is passed as the failure message, so a failing run shows what the
        // wizard reported.
        assertTrue(text("results").contains("Successfully modified Host"), text("results"));
        GtAttrList device = resource("NSR device", "dd1.example.com_dev1");
        assertEquals("dd1.example.com:/localhost/dev1", value(device, "device access information"));
        assertEquals("Data Domain", value(device, "media type"));
        assertNull(device.getSingleValueForAttr("volume error number")); // verified unlabelled (170016), labelled
        assertNotNull(resource("NSR device", "dd1.example.com_New_Folder"));
        // values sorts the names, so the check does not depend on the order in which the server
        // returns the pool's devices.
        assertEquals(List.of("dd1.example.com_New_Folder", "dd1.example.com_dev1"),
            values(resource("NSR pool", "dd1examplecom"), "devices"));
        assertEquals("dd1examplecom.003", value(resource("NSR label", "dd1examplecom"), "next")); // two volumes labelled
        assertEquals("private", value(resource("NSR Data Domain", "dd1.example.com"), "SNMP community string"));
        assertTrue(ddsm("listdir", "/localhost").contains("New_Folder"));
        // The community string is nested: the managed application's attributes value is itself an
        // attribute list, and community_string is read from it.
        assertEquals("private", NMCConfigWizardAction.getManagedAppsForHost(console.provider, "dd1.example.com").objectAt(0)
            .getAttrList().getSingleValueForAttr("attributes").getAttrListValue().getSingleValueForAttr("community_string")
            .getStringValue());
        assertEquals(1162, console.provider.sendMessage("snmp/getport", new GtObject()).objectAt(0).getAttrList()
            .getSingleValueForAttr("trapd_port").getIntValue());
        // Operation 4 is a label request; one per configured device gives two, and the first must
        // name the new pool.
        List<GtAttrList> labels = operations(4);
        assertEquals(2, labels.size());
        assertEquals("dd1examplecom", value(labels.get(0), "volume_pool"));
        // The block reads and clicks Swing components, so it runs on the event thread, where
        // doClick completes the refresh before the table is read.
        edt(() -> {                                    // View > Refresh on Devices: the new devices' remote user, no password
            JTabbedPane tabs = find(console.frame, JTabbedPane.class, null);
            tabs.setSelectedIndex(tabs.indexOfTab("Devices"));
            viewItems("Refresh").get(0).doClick();
            // The second child of the server node is read as the devices list, and its last row is
            // taken as one of the devices the wizard just made.
            NavigationNode devices = console.root("Devices").expand()[0].expand()[1];
            JTable table = (JTable) devices.getPanel().getDisplay("table_display").getWidget();
            List<String> columns = IntStream.range(0, table.getColumnCount()).mapToObj(table::getColumnName).toList();
            assertFalse(columns.contains("password"), columns.toString());
            assertEquals("boost", table.getValueAt(table.getRowCount() - 1, columns.indexOf("remote user")));
        });
    }

    @Test
    void aftdEnteredByHandIsMadeOnADedicatedStorageNodeAndLabeled() throws Exception {
        open(DevicesNWDeviceFolder.class);
        // The device type is chosen on the first page before any Next, which sends the wizard down
        // the AFTD pages.
        edt(() -> panel.selectRadioInPanel("choose device type", "AFTD"));
        next(1);
        JComboBox<?> nodes = (JComboBox<?>) panel.getDisplay("aftd.storage_node").getWidget();
        // The index of the item whose text is sn1 is looked up; orElseThrow fails the test when
        // sn1 is not offered.
        edt(() -> nodes.setSelectedIndex(IntStream.range(0, nodes.getItemCount())
            .filter(i -> nodes.getItemAt(i).toString().equals("sn1")).findFirst().orElseThrow()));
        // The dedicated flag goes in as a boolean GtValue directly, because set would wrap it as a
        // string.
        edt(() -> panel.setAttr("aftd.aftd dedicated snode", new GtAttr("aftd dedicated snode", new GtValue(true))));
        edt(() -> panel.selectRadioInPanel("browse or manual", "Manual"));
        set("aftd.manual path", "/disk/aftd3");
        next(3);                                       // storage node, configuration, pools
        next(1);                                       // review: Configure

        // The device is looked up by the name rd=sn1:/disk/aftd3, which joins the chosen storage
        // node and the typed path.
        GtAttrList device = resource("NSR device", "rd=sn1:/disk/aftd3");
        assertEquals("adv_file", value(device, "media type"));
        assertEquals("/disk/aftd3", value(device, "device access information"));
        assertEquals("32", value(device, "max sessions"));
        assertEquals("Yes", value(resource("NSR Storage Node", "sn1"), "dedicated storage node"));
        // Only one device was configured, so the first label operation must be for it, in the
        // Default pool.
        GtAttrList label = operations(4).get(0);
        assertEquals("rd=sn1:/disk/aftd3", value(label, "name"));
        assertEquals("Default", value(label, "volume_pool"));
    }

    @Test
    void aftdFolderMadeWhileBrowsingTheServerIsCreatedThroughItsRemoteAgent() throws Exception {
        open(DevicesNWDeviceFolder.class);
        edt(() -> panel.selectRadioInPanel("choose device type", "AFTD"));
        next(2);                                       // storage node (the server), browse: its remote agent
        JTree tree = (JTree) ((TreeGtAttrDisplay) panel.getDisplay("aftd.browse path")).getWidget();
        // path with no names returns the path of the tree's root, so the new folder is made under
        // the root.
        edt(() -> tree.setSelectionPath(path(tree)));
        click("new aftd folder");
        removeFolder("remove aftd folder");            // removed: it leaves the devices too
        // With the folder gone, the browse value is empty again.
        assertNull(text("aftd.browse value"));
        edt(() -> tree.setSelectionPath(path(tree)));
        click("new aftd folder");
        // The first JTextField inside the tree is its cell editor; stopEditing commits the typed
        // name as the rename.
        edt(() -> {                                    // the new folder, renamed, is checked
            find(tree, JTextField.class, null).setText("backups");
            tree.stopEditing();
        });
        assertEquals("/backups", text("aftd.browse value"));   // the device row follows the rename at once
        next(1);                                       // browse
        set("aftd.device_name", "aftd1");
        next(2);                                       // configuration, pools
        next(1);                                       // review: Configure

        assertTrue(text("results").contains("Successfully added directory \"/backups\""), text("results"));
        GtAttrList device = resource("NSR device", "aftd1");
        assertEquals("/backups", value(device, "device access information"));
        assertEquals("adv_file", value(device, "media type"));
        assertEquals("aftd1", value(operations(4).get(0), "name"));
        assertNotNull(operations(4).get(0).getSingleValueForAttr("volume_label")); // the pool's next label
        // Counts the showing buttons labelled Finish among the children of the first Finish
        // button's parent; exactly one must be shown.
        assertEquals(1, Arrays.stream(find(wizard, AbstractButton.class, "Finish").getParent().getComponents())
            .filter(b -> b.isShowing() && "Finish".equals(((AbstractButton) b).getText())).count());
        click("Finish");                               // one Finish, and it closes the wizard
        assertFalse(wizard.isShowing());
        // Reopening replaces wizard and panel with the new dialog's, so the checks below read the
        // new wizard.
        open(DevicesNWDeviceFolder.class);             // the server's file tree now holds the folder
        edt(() -> panel.selectRadioInPanel("choose device type", "AFTD"));
        next(2);
        JTree again = (JTree) ((TreeGtAttrDisplay) panel.getDisplay("aftd.browse path")).getWidget();
        // path throws an AssertionError naming backups when the root has no child of that name.
        assertNotNull(path(again, "backups"));
    }

    @Test
    void dedupeNodeFolderMakesADeduplicationNode() throws Exception {
        // viewItems reads the frame's menu bar, so the Devices tab is selected first for its View
        // menu to be the one checked.
        edt(() -> {                                      // the Devices task shown: its menus
            JTabbedPane tabs = find(console.frame, JTabbedPane.class, null);
            tabs.setSelectedIndex(tabs.indexOfTab("Devices"));
        });
        open(DevicesNWDedupeNodeFolder.class);           // the dedupe node is the preselected type
        // One item proves Refresh is not listed twice in the View menu.
        assertEquals(1, viewItems("Refresh").size());    // View lists Refresh once
        next(1);
        set("avamar.name", "avamar1");
        set("avamar.remote user", "admin");
        set("avamar.password", "secret");
        next(1);                                       // dedupe node
        next(1);                                       // review: Configure

        GtAttrList node = resource("NSR De-duplication Node", "avamar1");
        assertEquals("admin", value(node, "remote user"));
    }

    @Test
    void cloudGatewayIsOfferedBefore80AndConfiguresNothing() throws Exception {
        // The version is set first; then the console made by start is closed and a new one built
        // with the property in place. stop clears it.
        System.setProperty("standin.server.version", "7.6.1");
        console.close();
        console = new Console();
        open(DevicesNWDeviceFolder.class);
        edt(() -> panel.selectRadioInPanel("choose device type", "CloudBoost"));
        next(1);
        set("avamar.name", "gateway1");
        set("avamar.remote user", "admin");
        set("avamar.password", "secret");
        next(2);                                       // the dedupe-node page, review: Configure

        // Two presses end on the finish page, yet neither the node nor any create_resource request
        // appears.
        assertEquals("devwiz_page_finish", currentPage());
        assertNull(resource("NSR De-duplication Node", "gateway1"));
        assertEquals(0, TestSupport.sent(console, "networker/create_resource"));
    }

    /** The review lists the actions by priority; a failing action undoes the ones before it, last first. */
    @Test
    void reviewOrdersTheActionsAndAFailureUndoesTheDoneOnes() throws Exception {
        open(DevicesNWDeviceFolder.class);
        next(2);
        host("boost");
        edt(() -> panel.selectRadioInPanel("configuration type", "Manual"));
        next(1);
        click("new device");
        set("ddomain.manual storage unit", "/backup1");
        next(2);                                       // manual, pools
        edt(() -> panel.selectRadioInPanel("sn_radio_pane", "Create New Storage Node"));
        set("ddomain.snode new", "sn2");
        next(2);                                       // storage nodes, SNMP

        // Each action's first position in the review text is collected; -1 means it is missing,
        // and a list equal to its sorted copy means the actions appear in the listed order. For
        // example, positions 10, 40, 25 sort to 10, 25, 40 and fail.
        String review = text("review_contents");
        List<Integer> order = new ArrayList<>();
        for (String action : List.of("storage unit", "Storage Node \"sn2\"", "Device \"rd=sn2:dd1.example.com_1\"",
                                     "Label Template", "Pool \"", "Labeling device", "existing Host")) {
            order.add(review.indexOf(action));
        }
        assertFalse(order.contains(-1), review);
        assertEquals(order.stream().sorted().toList(), order, review);

        // Creating the label template directly, after the review was built and before Configure,
        // makes one of the wizard's later actions fail, so the assertions below check the undo.
        GtObject label = new GtObject();                // the pool's label template appears meanwhile
        label.addAttr(new GtAttr("type", new GtValue("NSR label")));
        label.addAttr(new GtAttr("name", new GtValue("dd1examplecom")));
        console.provider.sendMessage("networker/create_resource", label);
        next(1);                                       // Configure

        assertTrue(text("results").contains("Undoing any previous Operations"), text("results"));
        // Each earlier action was undone: the device, the new storage node, the pool and the
        // storage unit folder are gone, and no label operation was sent.
        assertNull(resource("NSR device", "rd=sn2:dd1.example.com_1"));
        assertNull(resource("NSR Storage Node", "sn2"));
        assertNull(resource("NSR pool", "dd1examplecom"));
        assertFalse(ddsm("listdir", "/localhost").contains("backup1"));
        assertEquals(0, operations(4).size());
    }

    /** The SMT check box lists the appliance's storage units; the pool type radio sets the new pool's type. */
    @Test
    void smtStorageUnitIsBrowsedAndItsFolderGoesToACloneTypePool() throws Exception {
        open(DevicesNWDeviceFolder.class);
        next(2);
        host("boost");
        click("Configure Secure Multi-Tenancy (SMT)");
        click("Use Existing Storage Unit");
        JComboBox<?> units = (JComboBox<?>) panel.getDisplay("ddomain.SMT existing su").getWidget();
        // The item whose text is tenant1 is found and the item object itself is selected, so the
        // combo holds the value it listed.
        edt(() -> units.setSelectedItem(IntStream.range(0, units.getItemCount()).mapToObj(units::getItemAt)
            .filter(u -> u.toString().equals("tenant1")).findFirst().orElseThrow()));
        next(1);                                       // host: the storage unit is the tree's only folder
        JTree tree = (JTree) ((TreeGtAttrDisplay) panel.getDisplay("ddomain.device tree")).getWidget();
        edt(() -> tree.setSelectionRow(0));
        click("new folder");
        next(1);                                       // browse
        // The Backup Clone button is searched for only inside the backup or clone widget, so a
        // same-named button elsewhere is not pressed.
        press(find((Container) panel.getDisplay("ddomain.backup or clone").getWidget(), AbstractButton.class, "Backup Clone"));
        next(2);                                       // pools, storage nodes
        next(2);                                       // SNMP, review: Configure

        // Exactly one storage unit request shows that ticking the SMT box fetched the list once.
        assertEquals(1, TestSupport.sent(console, "ddsm/get_stunits"));
        assertEquals("dd1.example.com:/tenant1/New_Folder",
            value(resource("NSR device", "dd1.example.com_New_Folder"), "device access information"));
        // The clone pool's name is the appliance name without dots plus Clone.
        assertEquals("Backup Clone", value(resource("NSR pool", "dd1examplecomClone"), "pool type"));
    }

    /** A wrong storage user keeps the wizard on the host page. */
    @Test
    void wrongApplianceCredentialsKeepTheHostPage() throws Exception {
        open(DevicesNWDeviceFolder.class);
        next(2);
        host("wrong");
        next(1);
        // After Next with the wrong user, the visible page is still the host page.
        assertEquals("devwiz_page_host", currentPage());
    }

    // ---- helpers

    private void open(Class<? extends NavigationNode> folderClass) throws Exception {
        // Finding the folder, selecting it and performing the wizard action all happen on the
        // event thread; the action gets this as source and a null command.
        edt(() -> {
            NavigationNode server = console.root("Devices").expand()[0];
            NavigationNode folder = Arrays.stream(server.expand()).filter(folderClass::isInstance).findFirst().orElseThrow();
            console.select("Devices", folder);
            BasicAction action = console.root("Devices").getNodeActionForNode(folderClass, DevicesNWNewDeviceWizardAction.class);
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        });
        // The wizard is found by title among the showing dialogs once the action has returned;
        // orElseThrow fails the test when none is shown.
        wizard = (JDialog) Arrays.stream(Window.getWindows())
            .filter(w -> w.isShowing() && w instanceof JDialog && "Device Configuration Wizard".equals(((JDialog) w).getTitle()))
            .findFirst().orElseThrow();
        panel = find(wizard, GtObjectPanel.class, null);
    }

    /** The items of the text in the menu bar's View menu. */
    private List<JMenuItem> viewItems(String text) {
        // Items of every menu titled View are collected, so a second View menu would also be
        // counted.
        JMenuBar bar = console.frame.getJMenuBar();
        return IntStream.range(0, bar.getMenuCount()).mapToObj(bar::getMenu).filter(m -> m.getText().equals("View"))
            .flatMap(m -> Arrays.stream(m.getMenuComponents())).map(JMenuItem.class::cast)
            .filter(i -> i.getText().equals(text)).toList();
    }

    /** The appliance of the existing systems (the console's managed ones), and its storage user. */
    private void host(String user) throws Exception {
        // Picks an existing appliance name; the password is always boost, while the user varies
        // (wrong in the credentials test).
        edt(() -> panel.selectRadioInPanel("ddsysname radio", "Existing System Name"));
        set("ddomain.ost username", user);
        set("ddomain.ost password", "boost");
    }

    /** Presses Next (Configure on the review page) the given number of times. */
    private void next(int times) throws Exception {
        // Each round prefers Next > and falls back to Configure on the review page; the enabled
        // check names the current page, so a stalled page shows in the failure.
        for (int i = 0; i < times; i++) {
            AbstractButton next = find(wizard, AbstractButton.class, "Next >");
            AbstractButton button = next != null ? next : find(wizard, AbstractButton.class, "Configure");
            assertTrue(button.isEnabled(), "Next is enabled on " + currentPage());
            press(button);
        }
    }

    private void click(String name) throws Exception {
        press(find(wizard, AbstractButton.class, name));
    }

    /** Presses the button as the user does, answering Cancel to a question that it asks (a new device asks none). */
    private void press(AbstractButton button) throws Exception {
        // invokeLater rather than invokeAndWait, because the click may open a modal dialog that
        // keeps doClick from returning until it is answered. done turns true only once doClick
        // returns.
        boolean[] done = {false};
        SwingUtilities.invokeLater(() -> {
            button.doClick();
            done[0] = true;
        });
        // Each poll answers any other showing dialog with its Cancel button, or disposes it when
        // it has none, and stops waiting once the click has returned.
        TestSupport.await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w != wizard && w.isShowing()) {
                    AbstractButton answer = find((JDialog) w, AbstractButton.class, "Cancel");
                    SwingUtilities.invokeLater(answer != null ? answer::doClick : w::dispose);
                }
            }
            return done[0];
        });
    }

    /** Removes the selected folder with the button: no error shows. */
    private void removeFolder(String button) throws Exception {
        // Only messages recorded after this size, that is during the click, are compared, so
        // earlier ones do not matter; an empty list means none appeared.
        int messages = GwtDialog.recordedMessages.size();
        click(button);
        assertEquals(List.of(), GwtDialog.recordedMessages.subList(messages, GwtDialog.recordedMessages.size()));
    }

    private void set(String name, String value) throws Exception {
        // The attribute gets the same name as the display and a string value; for a boolean see
        // the direct setAttr call in the AFTD test.
        edt(() -> panel.setAttr(name, new GtAttr(name, new GtValue(value))));
    }

    private String text(String name) {
        // The name is passed both as the display to look in and as the attribute to read.
        return panel.getStringValueForAttrInPanel(name, name);
    }

    private String currentPage() {
        return visiblePage(panel);
    }

    /**
     * Depth-first: a child whose name starts with devwiz_page gives its name if visible and is not
     * searched further, other containers are searched, and the first visible page found wins.
     */
    private static String visiblePage(Container c) {
        for (Component child : c.getComponents()) {
            String name = child.getName();
            String page = name != null && name.startsWith("devwiz_page") ? (child.isVisible() ? name : null)
                : child instanceof Container ? visiblePage((Container) child) : null;
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /**
     * For each name, the first child whose text equals it is appended. path still equal to parent
     * means no child matched, so an AssertionError names the missing entry. Example: path(tree,
     * "dev1") gives root, dev1; no names gives the root alone.
     */
    private static TreePath path(JTree tree, String... names) {
        TreePath path = new TreePath(tree.getModel().getRoot());
        for (String name : names) {
            TreeNode node = (TreeNode) path.getLastPathComponent();
            TreePath parent = path;
            for (int i = 0; i < node.getChildCount() && path == parent; i++) {
                path = name.equals(node.getChildAt(i).toString()) ? path.pathByAddingChild(node.getChildAt(i)) : path;
            }
            if (path == parent) {
                throw new AssertionError(name + " is not in the tree");
            }
        }
        return path;
    }

    /** The resource of the type and name on the server, or null. */
    private GtAttrList resource(String type, String name) throws Exception {
        // The filter asks for one resource by type and name; an empty reply gives null, otherwise
        // the first object's attributes.
        GtAttrList filter = new GtAttrList(new GtAttr("type", new GtValue(type)));
        filter.addAttr(new GtAttr("name", new GtValue(name)));
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("query_attributes", new GtValue(filter)));
        GtObjectList res = console.provider.sendMessage("networker/query_resources", query);
        return res.isEmpty() ? null : res.objectAt(0).getAttrList();
    }

    /** The names of the folders below the path on the appliance. */
    private List<String> ddsm(String message, String path) throws Exception {
        GtObject query = new GtObject();
        // The appliance host and credentials are fixed to the ones the tests log in with; only the
        // message and path vary.
        for (String[] a : new String[][] {{"hostname", "dd1.example.com"}, {"username", "boost"}, {"password", "boost"},
                                          {"path", path}}) {
            query.addAttr(new GtAttr(a[0], new GtValue(a[1])));
        }
        List<String> names = new ArrayList<>();
        // Each reply object contributes its name attribute, in reply order.
        for (GtObject row : console.provider.sendMessage("ddsm/" + message, query)) {
            names.add(row.getAttrList().getSingleValueForAttr("name").getStringValue());
        }
        return names;
    }

    /** The device operations of the number (4 label, 1 mount, ...) that the server received. */
    private List<GtAttrList> operations(int operation) {
        // Reads what the server recorded, not what it stored, so label operations undone later
        // still count until removed from the record.
        return console.server.getRequests().stream()
            .filter(r -> r.message().equals("networker/start_device_operation")
                && r.query().getAttrList().getSingleValueForAttr("operation").getIntValue() == operation)
            .map(r -> r.query().getAttrList()).toList();
    }

    private static String value(GtAttrList al, String name) {
        return al.getSingleValueForAttr(name).getStringValue();
    }

    private static List<String> values(GtAttrList al, String name) {
        // Sorted, so comparisons do not depend on the server's order.
        return al.getValueListForAttr(name).stream().map(GtValue::getStringValue).sorted().toList();
    }

    private static void edt(Runnable r) throws Exception {
        // invokeAndWait returns only after the code has run on the event thread, so the next step
        // sees its effects.
        SwingUtilities.invokeAndWait(r);
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Container c, Class<T> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName())
                || child instanceof AbstractButton && name.equals(((AbstractButton) child).getText()))) {
                return (T) child;
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
