/*
 * Drives the client backup configuration wizard through its Swing widgets, as a user would. Each
 * test starts a Console, optionally pinned to a server version through a system property, and
 * selects rows in the Configuration tab's client table. It then runs the create or modify wizard
 * action and types, chooses and presses Next page by page. After Create or Modify it queries the
 * server's resources through the console's provider and asserts the stored attributes, groups,
 * policies, lockbox entries and agent messages. Widget access goes through run, which blocks on
 * the Swing event thread, and dialogs the wizard opens are driven from a second thread while the
 * test waits for them.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** The Client Backup Configuration wizard, create and modify, from the client table of the Configuration tab. */
class ClientWizardTest {

    /**
     * Created by start and closed in stop after each test; it stays null when a test fails before
     * start, which stop checks.
     */
    private Console console;
    /**
     * The client table node that openWizard looks up; it is reassigned each time a wizard is
     * opened.
     */
    private ConfigNWClientNode clients;
    /**
     * The wizard built by the last action run; panel, page and press all read through it, so
     * openWizard must set it before any of them is called.
     */
    private ClientConfigWizard wizard;

    /**
     * Runs before each test so that dialog messages from one test cannot leak into another.
     */
    @BeforeEach
    void recordDialogs() {
        // The dialog class reads this property; later assertions then search the recorded message
        // texts rather than answering popups.
        System.setProperty(GwtDialog.AUTO_PROPERTY, "yes");
        // recordedMessages is a static list, so it is cleared here; otherwise a message from an
        // earlier test could satisfy a later anyMatch assertion.
        GwtDialog.recordedMessages.clear();
    }

    @AfterEach
    void stop() {
        // start sets the version only when it is given one, so it is cleared here to keep a pinned
        // version, and so another wizard class, out of the next test.
        System.clearProperty("standin.server.version");
        if (console != null) {
            console.close();
        }
    }

    /**
     * Create on the newest server: a legacy VMware client through a vCenter proxy, with a new
     * browse policy and a new group.
     */
    @Test
    void createsAVirtualClientAndANewGroupOn82() throws Exception {
        // With no version the action builds the 8.2 wizard, whose first page is page_pk_client_80.
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        assertInstanceOf(ClientConfigWizard82.class, wizard);
        assertEquals("page_pk_client_80", page());
        run(() -> panel().selectRadioInPanel("pick client type pane", "Legacy VMware client"));
        type("wizard_base.name", "vm7");
        next();
        // Picks VADP through proxy1 of vcenter1 and leaves the vCenter page, since
        // vcbBackupThrough presses Next itself.
        vcbBackupThrough("VADP Backup", "proxy1:vcenter1 (VADP)");
        next(); // backup target
        next(); // backup level
        // The test types only the policy's name, so the 14 periods asserted at the end come from
        // the dialog's own values.
        inDialog("Add...", "Create Policy", "policy_base.name", "Quarter"); // a new browse policy
        next(); // properties
        run(() -> panel().selectRadioInPanel("page_groups", "Create New Group"));
        // The group form hides the Snapshot Pool field for this virtual client; the snapshot test
        // below checks it showing.
        assertFalse(panel().getDisplay(SNAPSHOT_POOL).getWidget().isShowing()); // for snapshot and NAS clients alone
        newGroup("vmgroup");
        next(); // storage nodes
        assertEquals("page_review", page());
        // press with the constant clicks the button labelled Create.
        press(GwtWizardButtons.CREATE);

        // Each value checked below goes back to one page: esx1 from the vCenter page, VADP from
        // its backup type choice, vmgroup from the Groups page and Quarter from the policy dialog.
        GtAttrList client = resource("NSR client", "vm7");
        assertEquals(List.of("vmgroup"), values(client, "group"));
        assertEquals("esx1", first(client, "physical host"));
        assertEquals("VADP", first(client, "Proxy backup type"));
        assertNotNull(resource("NSR group", "vmgroup"));
        assertEquals("Quarter", first(client, "browse policy"));
        assertEquals("14", first(resource("NSR policy", "Quarter"), "number of periods"));
    }

    @Test
    void createsAVirtualClientAndANewGroupOn760() throws Exception {
        // Version 7600 gives the 7.6 wizard, where the first page has a virtual client checkbox
        // instead of client type radios.
        start("7600");
        newVirtualClient("web1"); // its proxy proxy1 beside beta's
        openWizard(ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        assertInstanceOf(ClientConfigWizard760.class, wizard);
        type("wizard_base.name", "vm8");
        run(() -> ((JCheckBox) panel().getDisplay("wizard_base.virtual client").getWidget()).doClick());
        next();
        assertEquals(List.of("beta", "proxy1"), items("wizard_base.Proxy backup host")); // each virtual client's proxy host
        // On 7.6 the proxy box is editable, so vcbBackupThrough types proxy1 into it rather than
        // choosing an entry.
        vcbBackupThrough("VCB Backup", "proxy1");
        next(); // backup level
        assertNull(panel().getDisplay("wizard_base.powersnap enabled")); // 7.6 has no snapshot management
        assertNull(panel().getDisplay("wizard_base.Snapshot Expiration Policy")); // 7.6 has no snapshot policy
        next(); // properties
        newGroup("vm8group");
        next(); // storage nodes
        press(GwtWizardButtons.CREATE);

        GtAttrList client = resource("NSR client", "vm8");
        // The ticked checkbox is stored as the string Yes.
        assertEquals("Yes", first(client, "virtual client"));
        assertEquals(List.of("vm8group"), values(client, "group"));
        assertEquals("proxy1", first(client, "Proxy backup host"));
        assertNotNull(resource("NSR group", "vm8group"));
    }

    @Test
    void reviewsANewVmwareClientsPagesOn762() throws Exception {
        // Version 7620 gives the 7.6.2 wizard, which has the client type radios again.
        open("7620", ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        assertInstanceOf(ClientConfigWizard762.class, wizard);
        run(() -> panel().selectRadioInPanel("pick client type pane", "VMware client"));
        type("wizard_base.name", "web1");
        next();
        vcbBackupThrough("VADP Backup", "proxy1:vcenter1 (VADP)");
        // nextTo stops at page_groups or after ten presses; the page is not asserted, so a wrong
        // path fails at the group_list lookup below.
        nextTo("page_groups");
        JTable groups = (JTable) panel().getDisplay("wizard_base.group_list").getWidget();
        // Column 0 of the group table holds the tick box; rowOf finds Nightly's row, and setting
        // the value on the event thread stands in for the user's click.
        run(() -> groups.setValueAt(true, ProtectionSupport.rowOf(groups, "Nightly"), 0));
        nextTo("page_review");
        // The review is one string; finding the type, group and proxy in it shows that each of
        // those pages reached the summary.
        String review = panel().getValueForAttrInPanel("wizard_base.review_contents", "review_contents").getStringValue();
        assertTrue(review.contains("Filesystem") && review.contains("Nightly") && review.contains("proxy1"), review); // its pages
        press(GwtWizardButtons.CREATE);
        assertEquals(List.of("Nightly"), values(resource("NSR client", "web1"), "group"));
    }

    /**
     * Modify of an existing virtual client, entering a comment on the properties page.
     */
    @Test
    void modifiesAVirtualClientStartingOnTheShowClientPage() throws Exception {
        // Modify needs an existing client, so web1 is created on the server before the wizard
        // opens.
        start(null);
        newVirtualClient("web1");
        // web1 is the selected row, and the modify action opens on page_sh_client showing its
        // name.
        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, "web1");
        assertEquals("page_sh_client", page());
        assertEquals("web1", panel().getValueForAttrInPanel("wizard_base.mod_client_name", "mod_client_name").getStringValue());
        // The modify path's pages are not fixed here: up to ten Nexts walk it, type the comment
        // only when the properties page comes up, and stop at the review page.
        for (int i = 0; i < 10 && !page().equals("page_review"); i++) {
            if (page().equals("page_properties")) {
                type("wizard_base.comment", "web server");
            }
            next();
        }
        // Modify takes the place of Create on this path.
        press("Modify");

        GtAttrList client = resource("NSR client", "web1");
        assertEquals("web server", first(client, "comment"));
        // The proxy host set before the wizard survives a modify that did not touch it.
        assertEquals("proxy1", first(client, "Proxy backup host"));
    }

    @Test
    void modifiesAProxyHostsRetryLookupAndTransportOptions() throws Exception {
        start(null);
        // vcenter1 exists as a hypervisor resource, so the proxy host pages have a vCenter for
        // VADP_HOST.
        console.provider.sendMessage("networker/create_resource", resourceRequest("NSR hypervisor", "vcenter1"),
            "networker/create_resource");
        // proxy1 opens on the proxy host sequence: show client, snapshot options, retry and
        // transport, then backup option.
        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, "proxy1");
        assertEquals("page_sh_client", page());
        next();
        assertEquals("page_proxy_host_filesystem_snapshot_options", page());
        next();
        assertEquals("page_proxy_host_retry_lookup_transport_options", page());
        // Retry 3 and wait 10 come back as VADP_MAX_RETRIES=3 and VADP_MAX_BACKOFF_TIME=10 in
        // application information.
        type("wizard_base.retry failures", "3");
        type("wizard_base.wait between reties", "10");
        next();
        assertEquals("page_proxy_host_backup_option", page());
        JCheckBox backup = (JCheckBox) panel().getDisplay("wizard_base.configure proxy host for backup").getWidget();
        assertTrue(backup.isSelected());
        run(backup::doClick); // the proxy host is not backed up itself: no backup type, no plug-in
        next();
        press("Modify");

        // containsAll lets application information hold other entries; only the three written by
        // these pages are required.
        assertTrue(values(resource("NSR client", "proxy1"), "application information").containsAll(
            List.of("VADP_HOST=vcenter1", "VADP_MAX_RETRIES=3", "VADP_MAX_BACKOFF_TIME=10")));
    }

    @Test
    void addsAVCenterThroughTheHypervisorDialogToAProxyHost() throws Exception {
        start(null);
        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, "proxy1");
        next();
        assertEquals("page_proxy_host_filesystem_snapshot_options", page());
        // inDialog fills name, user and password, presses OK and waits until the dialog is gone,
        // so the list below already holds vcenter2.
        inDialog("New...", "Create vCenter host", "hypervisor_base.name", "vcenter2", "hypervisor_base.username", "admin",
            "hypervisor_base.password", "secret");
        JTable list = (JTable) panel().getDisplay("wizard_base.esx server list").getWidget();
        run(() -> list.setValueAt(true, ProtectionSupport.rowOf(list, "vcenter2"), 0)); // the user ticks the new vCenter
        next();
        next();
        run(((JCheckBox) panel().getDisplay("wizard_base.configure proxy host for backup").getWidget())::doClick);
        next();
        press("Modify");

        // The hypervisor vcenter2 holds the user typed in the dialog, and the ticked vCenter
        // becomes proxy1's VADP_HOST.
        assertEquals("admin", first(resource("NSR hypervisor", "vcenter2"), "username"));
        assertTrue(values(resource("NSR client", "proxy1"), "application information").contains("VADP_HOST=vcenter2"));
    }

    @Test
    void pickClientAcceptsOnlyAHostThatResolvesAndOffersItsAgentsBackupTypes() throws Exception {
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        // nohost does not resolve: Next leaves the page unchanged and records the failure message.
        type("wizard_base.name", "nohost");
        next();
        assertEquals("page_pk_client_80", page());
        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("Failed to resolve client host nohost")));

        // gamma resolves; its agent reports one backup type, Filesystem, which the table has
        // selected, and Linux as the OS.
        type("wizard_base.name", "gamma");
        next();
        assertEquals("page_avail_backup_type", page());
        JTable types = (JTable) panel().getDisplay("wizard_base.avail_app_data").getWidget();
        assertEquals(1, types.getRowCount());
        assertEquals("Filesystem", types.getValueAt(types.getSelectedRow(), 0));
        assertEquals("Linux", panel().getValueForAttrInPanel("wizard_base.client OS type", "client OS type").getStringValue());
    }

    @Test
    void createsAFileSystemClientWithThePluginsSaveSets() throws Exception {
        // Create and then modify of a file system client with a Data Domain target, plug-in save
        // sets and Auto storage node affinity.
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        type("wizard_base.name", "gamma");
        next();
        next(); // backup type: Filesystem, whose plug-in the agent serves
        // press finds the Data Domain backup button by its text, which brings up its interface and
        // pool combos.
        press("Data Domain backup");
        choose("wizard_base.Data Domain interface", "Fibre Channel");
        choose("wizard_base.Pool", "Tape");
        next(); // backup target
        assertEquals("page_plugin_save_sets", page());
        // The plug-in page starts with / as its only save set; the test replaces it with
        // /srv/data.
        assertEquals(List.of("/"), panel().getValueListForAttrInPanel(PLUGIN_SAVE_SETS, "save set").stream()
            .map(GtValue::getStringValue).toList());
        GtValueList saveSets = new GtValueList();
        saveSets.add(new GtValue("/srv/data"));
        run(() -> panel().setValueListForAttrInPanel(PLUGIN_SAVE_SETS, saveSets));
        nextTo("page_sn_affinity");
        // Auto affinity comes back as autoselect storage node Enabled in the stored client.
        run(() -> panel().selectRadioInPanel("sn_radio_pane", "Auto"));
        nextTo("page_review");
        press(GwtWizardButtons.CREATE);
        assertEquals(List.of("/srv/data"), values(resource("NSR client", "gamma"), "save set"));

        // openWizard looks up the client table under this same first child of Configuration.
        run(() -> console.select("Configuration", console.root("Configuration").expand()[0]));
        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, "gamma"); // the stored values come back
        nextTo("page_specify_backup_target");
        // The first value of the data target pane is the target radio chosen when gamma was
        // created.
        assertEquals("Data Domain backup", panel().getAttr("data target pane").getValueList().getFirstValue().getStringValue());
        assertEquals("Fibre Channel", panel().getValueForAttrInPanel("wizard_base.Data Domain interface",
            "Data Domain interface").getStringValue());
        nextTo("page_sn_affinity");
        assertEquals("Auto", panel().getSelection("sn_radio_pane").getValueList().valueAt(0).getStringValue());
        nextTo("page_review");
        press("Modify");
        // Modify without edits writes back the same save set, Data Domain flag and interface, pool
        // and affinity.
        assertEquals(List.of("/srv/data"), values(resource("NSR client", "gamma"), "save set"));
        assertEquals("Yes", first(resource("NSR client", "gamma"), "Data Domain backup"));
        assertEquals("Fibre Channel", first(resource("NSR client", "gamma"), "Data Domain interface"));
        assertEquals("Tape", first(resource("NSR client", "gamma"), "Pool"));
        assertEquals("Enabled", first(resource("NSR client", "gamma"), "autoselect storage node"));
    }

    /** Modify of a client whose confirmed new de-duplication node is stored with one update of the client. */
    @Test
    void modifyStoresAConfirmedDeduplicationNodeChangeWithOneUpdate() throws Exception {
        // dedup2 gives the modify wizard a second node to switch to.
        start(null);
        console.provider.sendMessage("networker/create_resource", resourceRequest("NSR De-duplication Node", "dedup2"),
            "networker/create_resource");
        // gamma exists with Filesystem, de-duplication on dedup1 and one save set, so the wizard
        // opens on an existing de-duplication client.
        GtObject q = resourceRequest("NSR client", "gamma");
        for (String[] a : new String[][] {{"backup type", "Filesystem"}, {"De-duplication backup", "Yes"},
            {"De-duplication node", "dedup1"}, {"save set", "/srv/data"}}) {
            q.addAttr(new GtAttr(a[0], new GtValue(a[1])));
        }
        console.provider.sendMessage("networker/create_resource", q, "networker/create_resource");
        // The resource identifier picks out gamma's update requests from all others the server
        // receives.
        String id = first(resource("NSR client", "gamma"), "resource identifier");
        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, "gamma");
        nextTo("page_specify_backup_target");
        // Pressing the Avamar deduplication button shows the node combo; choosing dedup2 changes
        // the stored dedup1.
        press("Avamar deduplication backup");
        choose("wizard_base.De-duplication node", "dedup2");
        next(); // the change is confirmed: Yes
        // The recorded question names both nodes; the test goes on past it, so the change counts
        // as confirmed.
        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("[dedup1] to [dedup2]")),
            GwtDialog.recordedMessages.toString());
        nextTo("page_review");
        press("Modify");

        // Counts update_resource requests carrying gamma's identifier: one means the node change
        // and the rest of the modify went in a single update.
        assertEquals(1, console.server.getRequests().stream().filter(r -> r.message().equals("networker/update_resource")
            && id.equals(r.query().getAttrList().getSingleValueForAttr("resource identifier").getStringValue())).count());
        assertEquals("dedup2", first(resource("NSR client", "gamma"), "De-duplication node"));
    }

    @Test
    void createsARecoverPointSnapshotClientThroughTheSnapshotPages() throws Exception {
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        // Ticks snapshot management for gamma and lands on the array page, page_ps_select.
        snapshotClientToTheArrayPage();
        assertEquals("page_ps_select", page());
        press("RecoverPoint"); // enabled: the agent lists the array and the plug-in takes it
        choose("wizard_base.ps_datamover_proxy", "gamma");
        next();
        assertEquals("page_ps_recoverpoint_credentials", page());
        type("wizard_base.ps_recoverpoint_hostname", "rp1");
        type("wizard_base.ps_recoverpoint_username", "admin");
        type("wizard_base.ps_recoverpoint_password", "secret");
        choose("wizard_base.ps_recoverpoint_replication_type", "CRR");
        nextTo("page_review");
        press(GwtWizardButtons.CREATE);

        // assertEquals on the list checks the order too: snapshot type, data mover, the technology
        // from the CRR choice, then the appliance name.
        assertEquals(List.of("NSR_SNAP_TYPE=emcrp", "NSR_DATA_MOVER=gamma", "NSR_SNAP_TECH=RP_CRR", "RP_APPLIANCE_NAME=rp1"),
            values(resource("NSR client", "gamma"), "application information"));
        // The password is not in the client resource; it is read from gamma's lockbox under a key
        // built from RP_APPLIANCE_NAME, the host rp1 and password.
        assertEquals("secret", wizard.lockboxRetrieveSecret("gamma", "RP_APPLIANCE_NAME_rp1_password").getStringValue());
        assertEquals(List.of("root@gamma"), GtAttr.valuesOf(resource("NSR lockbox", "gamma").getAttr("users")).stream()
            .map(GtValue::getStringValue).toList()); // the lockbox lets the client in
    }

    @Test
    void modifyOfAClariionClientShowsItsStorageProcessor() throws Exception {
        // An array client whose storage processor address is typed twice; the text shown last is
        // the one stored and shown again on modify.
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        snapshotClientToTheArrayPage();
        press("VNX/VNXe/VNXe2/CLARiiON");
        choose("wizard_base.ps_datamover_proxy", "gamma");
        next();
        assertEquals("page_ps_clariion_mirror", page());
        // The address is an editable combo: the test writes to its editor component, as typing
        // does.
        JComboBox<?> address = (JComboBox<?>) panel().getDisplay(CLARIION_ADDRESS).getWidget();
        JTextComponent typed = (JTextComponent) address.getEditor().getEditorComponent();
        type("wizard_base.ps_clariion_storage_processor_username", "admin");
        type("wizard_base.ps_clariion_storage_processor_password", "secret");
        run(() -> typed.setText("spa1")); // the user types the address last: Next is enabled as it is typed
        // Next is checked while spa1 is typed but not yet committed to the combo.
        run(() -> assertTrue(TestSupport.button(wizard.getWizard().getWindow(), GwtWizard.NEXT_BUTTON).isEnabled()));
        // Firing the editor's action commits spa1; spa2 is then typed over without a commit, and
        // it is spa2 that the modify page and FRAME_IP show.
        run(() -> address.actionPerformed(new ActionEvent(address.getEditor(), ActionEvent.ACTION_PERFORMED, "")));
        run(() -> typed.setText("spa2")); // typed over, not left
        nextTo("page_review");
        press(GwtWizardButtons.CREATE);
        // Finish closes the result page before the modify wizard opens.
        press("Finish");

        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, "gamma");
        nextTo("page_ps_clariion_mirror");
        assertEquals("spa2", panel().getValueForAttrInPanel(CLARIION_ADDRESS, "ps_clariion_storage_processor_ipaddress")
            .getStringValue());
        nextTo("page_review");
        press("Modify");
        assertTrue(values(resource("NSR client", "gamma"), "application information").contains("FRAME_IP=spa2"));
    }

    /**
     * Attribute keys used more than once; keys with the plugin prefix belong to the plug-in page,
     * those with wizard_base to the wizard's own pages.
     */
    private static final String CLARIION_ADDRESS = "wizard_base.ps_clariion_storage_processor_ipaddress";

    private static final String PLUGIN_SAVE_SETS = "plugin.save set";

    private static final String SNAPSHOT_POOL = "wizard_base.Snapshot Pool";

    @Test
    void createsASnapshotClientWithANewGroupAndANewSnapshotPolicy() throws Exception {
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        snapshotClientToTheGroupsPage();
        run(() -> panel().selectRadioInPanel("page_groups", "Create New Group"));
        // The group form shows the Snapshot Pool field for a snapshot client.
        assertTrue(panel().getDisplay(SNAPSHOT_POOL).getWidget().isShowing());
        newGroup("snapgrp");
        // After the new group a snapshot client gets the snapshot policy page, which the virtual
        // client test does not pass through.
        assertEquals("page_snapshot_policy", page());
        press("Create New Snapshot Policy");
        type("wizard_base.snapshot_policy_name", "Hourly");
        // Last Snapshot is stored in the policy as Backup Snapshots Last.
        press("Last Snapshot");
        next();
        // One Next from the policy page reaches the page with Create.
        press(GwtWizardButtons.CREATE);

        assertEquals("Hourly", first(resource("NSR group", "snapgrp"), "Snapshot Policy"));
        assertEquals("Yes", first(resource("NSR group", "snapgrp"), "snapshot")); // as the seed's groups read
        assertEquals("Last", first(resource("NSR Snapshot Policy", "Hourly"), "Backup Snapshots"));
        press("Finish");
        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, "gamma"); // modify it
        nextTo("page_ps_select");
        // alpha is the data mover the array page offered when gamma was created.
        assertEquals("alpha", panel().getValueForAttrInPanel("wizard_base.ps_datamover_proxy", "ps_datamover_proxy")
            .getStringValue());
        nextTo("page_review");
        press("Modify");
        // The data mover alpha comes before the server host in storage nodes after the modify.
        assertEquals(List.of("alpha", "nsrserverhost"), values(resource("NSR client", "gamma"), "storage nodes"));
    }

    @Test
    void modifiesASnapshotClientOn80InItsSnapshotGroup() throws Exception {
        // Version 8000 gives the 8.0 wizard.
        open("8000", ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        assertInstanceOf(ClientConfigWizard80.class, wizard);
        type("wizard_base.name", "gamma");
        next();
        // Ticks snapshot management on the page after the name; the two checks after it show
        // fields this wizard lacks.
        run(((JCheckBox) panel().getDisplay("wizard_base.powersnap enabled").getWidget())::doClick);
        assertNull(panel().getDisplay("wizard_base.Data Domain interface")); // only 8.1 and later fill it
        assertNull(panel().getDisplay("wizard_base.Block based backup")); // and read it
        nextTo("page_groups");
        // newGroup presses Next, and the snapshot policy page follows it.
        newGroup("Snap80");
        press("Create New Snapshot Policy");
        type("wizard_base.snapshot_policy_name", "Hourly");
        nextTo("page_review");
        press(GwtWizardButtons.CREATE);
        press("Finish");

        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, "gamma"); // still a snapshot client
        nextTo("page_groups");
        // The modify wizard shows the table of snapshot groups because gamma is still a snapshot
        // client, with Snap80 ticked.
        JTable groups = (JTable) panel().getDisplay("wizard_base.group_with_snapshot_policy").getWidget();
        assertTrue(groups.isShowing());
        assertEquals(true, groups.getValueAt(ProtectionSupport.rowOf(groups, "Snap80"), 0));
        nextTo("page_review");
        press("Modify");
        assertEquals(List.of("Snap80"), values(resource("NSR client", "gamma"), "group"));
    }

    @Test
    void aSnapshotClientJoinsAnExistingGroupWithoutSnapshotPolicy() throws Exception {
        start(null);
        // An existing snapshot group without a snapshot policy; ticking it and one Next reach
        // Create, with no policy page in between.
        GtObject q = resourceRequest("NSR group", "nopolicy");
        q.addAttr(new GtAttr("snapshot", new GtValue("Yes")));
        console.provider.sendMessage("networker/create_resource", q, "networker/create_resource");
        openWizard(ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        snapshotClientToTheArrayPage();
        run(((JCheckBox) panel().getDisplay("wizard_base.local mount host").getWidget())::doClick); // gamma mounts
        choose("wizard_base.ps_datamover_proxy", "sn1"); // the storage node
        nextTo("page_groups");
        JTable groups = (JTable) panel().getDisplay("wizard_base.group_with_snapshot_policy").getWidget();
        run(() -> groups.setValueAt(true, ProtectionSupport.rowOf(groups, "nopolicy"), 0));
        next();
        press(GwtWizardButtons.CREATE);

        GtAttrList client = resource("NSR client", "gamma");
        assertEquals(List.of("nopolicy"), values(client, "group"));
        // With local mount ticked, the data mover in application information is gamma itself,
        // while the chosen sn1 goes into storage nodes before the server.
        assertTrue(values(client, "application information").contains("NSR_DATA_MOVER=gamma"));
        assertEquals(List.of("sn1", "nsrserverhost"), values(client, "storage nodes"));
        press("Finish");
        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, "gamma"); // gamma still mounts
        nextTo("page_ps_select");
        choose("wizard_base.ps_datamover_proxy", "alpha");
        nextTo("page_review");
        press("Modify");
        // Choosing alpha on modify changes only storage nodes; gamma stays the data mover.
        assertTrue(values(resource("NSR client", "gamma"), "application information").contains("NSR_DATA_MOVER=gamma"));
        assertEquals(List.of("alpha", "nsrserverhost"), values(resource("NSR client", "gamma"), "storage nodes"));
    }

    @Test
    void storesTheParallelismAndScheduleOfThePropertiesPage() throws Exception {
        start(null);
        GtObject other = resourceRequest("NSR client", "gamma"); // gamma as a client of another backup type
        other.addAttr(new GtAttr("backup type", new GtValue("Oracle")));
        other.addAttr(new GtAttr("parallelism", new GtValue("9")));
        console.provider.sendMessage("networker/create_resource", other, "networker/create_resource");
        // Creating gamma again through the default Filesystem path gives a second client resource
        // of the same name.
        openWizard(ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        type("wizard_base.name", "gamma");
        next();
        // Walks up to ten pages, filling parallelism and schedule only on the properties page.
        for (int i = 0; i < 10 && !page().equals("page_review"); i++) {
            if (page().equals("page_properties")) {
                type("wizard_base.parallelism", "6");
                choose("wizard_base.schedule", "Full Every Friday");
            }
            next();
        }
        press(GwtWizardButtons.CREATE);

        // resources returns both gammas in the server's order; index 1 is the one this wizard
        // created.
        GtAttrList client = resources("NSR client", "gamma").get(1);
        assertEquals("6", first(client, "parallelism"));
        assertEquals("Full Every Friday", first(client, "schedule"));
        press("Finish");
        // last set to true selects only the last gamma row, the one just created.
        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, true, "gamma"); // the new gamma
        nextTo("page_properties"); // the host's parallelism, as set last
        assertEquals("6", panel().getValueForAttrInPanel("wizard_base.parallelism", "parallelism").getStringValue());
    }

    @Test
    void storesTheRecoverStorageNodesTheUserTicks() throws Exception {
        open("8000", ConfigNWClientNode.ConfigureNewClientWizardAction.class); // from 8.1 the wizard keeps none
        type("wizard_base.name", "gamma");
        next();
        nextTo("page_sn_affinity");
        // The recover list radio makes the ticked rows the stored recover storage nodes.
        run(() -> panel().selectRadioInPanel("rec_sn_radio_pane", "Recover Storage Node List"));
        JTable rec = (JTable) panel().getDisplay("wizard_base.storage_node_recover_data").getWidget();
        int sn1 = ProtectionSupport.rowOf(rec, "sn1"); // the rows show their storage nodes
        run(() -> rec.setValueAt(true, sn1, 0));
        next();
        press(GwtWizardButtons.CREATE);

        // Only the ticked sn1 is stored, out of all rows of the table.
        assertEquals(List.of("sn1"), values(resource("NSR client", "gamma"), "recover storage nodes"));
    }

    @Test
    void storesTheNdmpOptionsTheUserTicks() throws Exception {
        ndmpClientToTheOptionsPage();
        // Only DIRECT is unticked, so the other preset options keep their values.
        press("DIRECT"); // the options come ticked; the user unticks DIRECT
        type("wizard_base.ndmp array name", "arrX");
        next();
        assertEquals("page_specify_backup_target", page()); // filer1 (NDMP 4) restarts from checkpoints
        run(((JCheckBox) panel().getDisplay("wizard_base.Checkpoint enabled").getWidget())::doClick);
        JComboBox<?> granularity = (JComboBox<?>) panel().getDisplay("wizard_base.NDMP Checkpoint granularity").getWidget();
        assertTrue(granularity.isShowing());
        // Granularity is an editable combo: 512 is typed and the multiplier KB chosen, stored
        // together as CHECKPOINT_INTERVAL_IN_BYTES=512KB.
        run(() -> ((JTextComponent) granularity.getEditor().getEditorComponent()).setText("512"));
        choose("wizard_base.NDMP Checkpoint granularity multiplier", "KB");
        nextTo("page_review");
        press(GwtWizardButtons.CREATE);

        // The stale age entry is expected although no page here sets it.
        List<String> checkpoint = List.of("CHECKPOINT_INTERVAL_IN_BYTES=512KB", "RESTART_CONTEXT_STALE_AGE_IN_SECONDS=86400");
        // Unticking DIRECT stores DIRECT=N, while HIST, left ticked, stays Y.
        assertTrue(values(resource("NSR client", "filer1"), "application information").containsAll(List.of("HIST=Y", "DIRECT=N")));
        assertTrue(values(resource("NSR client", "filer1"), "application information").containsAll(checkpoint));
        assertEquals("arrX", first(resource("NSR client", "filer1"), "NDMP array name"));
        press("Finish");
        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, "filer1"); // no edits: all stays
        nextTo("page_review");
        press("Modify");
        assertEquals("arrX", first(resource("NSR client", "filer1"), "NDMP array name"));
        assertTrue(values(resource("NSR client", "filer1"), "application information").containsAll(checkpoint));
    }

    @Test
    void offersClientDirectCheckpointRestartAndBlockBasedBackupWhereTheHostsAgentDoes() throws Exception {
        // Version 8110 gives a wizard with checkpoint, client direct and block based backup on the
        // backup target page.
        open("8110", ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        type("wizard_base.name", "alpha");
        nextTo("page_specify_backup_target");
        assertNull(panel().getDisplay("wizard_base.Parallel save streams per save set")); // only the 8.2 wizard reads it
        run(((JCheckBox) panel().getDisplay("wizard_base.Checkpoint enabled").getWidget())::doClick);
        choose("wizard_base.Checkpoint granularity", "File");
        run(((JCheckBox) panel().getDisplay("wizard_base.Client direct").getWidget())::doClick);
        nextTo("page_review");
        press(GwtWizardButtons.CREATE);
        // The three attributes are read from the created alpha, the second resource of that name.
        List<String> stored = List.of("Checkpoint enabled", "Checkpoint granularity", "Client direct");
        GtAttrList created = resources("NSR client", "alpha").get(1);
        assertEquals(List.of("Yes", "File", "Yes"), stored.stream().map(a -> first(created, a)).toList());

        press("Finish");
        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, true, "alpha"); // read back and kept
        nextTo("page_review");
        press("Modify");
        GtAttrList modified = resources("NSR client", "alpha").get(1);
        assertEquals(List.of("Yes", "File", "Yes"), stored.stream().map(a -> first(modified, a)).toList());

        press("Finish");
        openWizard(ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        type("wizard_base.name", "proxy1"); // its agent backs up blocks, to disk
        nextTo("page_specify_backup_target");
        run(((JCheckBox) panel().getDisplay("wizard_base.Block based backup").getWidget())::doClick);
        nextTo("page_review");
        press(GwtWizardButtons.CREATE);
        GtAttrList blocks = resources("NSR client", "proxy1").get(1);
        // Ticking only block based backup for proxy1 also stores Client direct Yes.
        assertEquals(List.of("Yes", "Yes"), Stream.of("Block based backup", "Client direct").map(a -> first(blocks, a)).toList());

        press("Finish");
        openWizard(ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        type("wizard_base.name", "beta"); // its agent offers none of them
        nextTo("page_specify_backup_target");
        // isShowing is false for all three boxes, so for beta they exist but stay hidden.
        assertEquals(List.of(false, false, false), Stream.of("Checkpoint enabled", "Client direct", "Block based backup")
            .map(box -> panel().getDisplay("wizard_base." + box).getWidget().isShowing()).toList());
    }

    @Test
    void readsAnNdmpDevicesBackupTypesWithItsCredentials() throws Exception {
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        run(() -> panel().selectRadioInPanel("pick client type pane", "NDMP client"));
        type("wizard_base.name", "filer1");
        next();
        assertEquals("page_ndmp_client_creds", page());
        type("wizard_base.ndmp_username", "ndmp");
        // A wrong password keeps the credentials page and records the login failure; the right
        // password on the next try gets through.
        type("wizard_base.ndmp_password", "wrong");
        next();
        assertEquals("page_ndmp_client_creds", page());
        type("wizard_base.ndmp_password", "secret");
        next();
        assertEquals("page_ndmp_backup_options", page());
        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("cannot log in to filer1")));
        assertEquals("Filer Systems", panel().getValueForAttrInPanel("wizard_base.vendor_name", "vendor_name").getStringValue());
        // sorted keeps the check independent of the order the agent lists the types in.
        assertEquals(List.of("dump", "tar"), items("wizard_base.ndmp backup type").stream().sorted().toList());
    }

    @Test
    void createsANasClientInARolloverGroupWithTheNdmpCredentialsOfThePluginsPage() throws Exception {
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        run(() -> panel().selectRadioInPanel("pick client type pane", "NAS device"));
        type("wizard_base.name", "filer1");
        next();
        // A NAS device goes from the name page to the plug-in page, whose remote user and password
        // are its NDMP credentials.
        assertEquals("page_plugin_save_sets", page());
        type("plugin.remote user", "ndmp");
        type("plugin.password", "wrong");
        nextTo("page_groups");
        JTable groups = (JTable) panel().getDisplay("wizard_base.group_with_snapshot_policy").getWidget();
        run(() -> groups.setValueAt(true, ProtectionSupport.rowOf(groups, "Snapshots"), 0)); // its policy backs up
        // The login is checked on leaving the groups page: with the wrong password the page stays
        // and the failure is recorded.
        next();
        assertEquals("page_groups", page());
        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("cannot log in to filer1")));
        // Two Backs return to the plug-in page to give the right password.
        press(GwtWizard.BACK_BUTTON);
        press(GwtWizard.BACK_BUTTON);
        type("plugin.password", "secret");
        nextTo("page_nas_ndmp_backup_options");
        // dump is the backup type the page offers first.
        assertEquals("dump", panel().getValueForAttrInPanel("wizard_base.nas ndmp backup type", "nas ndmp backup type")
            .getStringValue());
        choose("wizard_base.nas ndmp backup type", "tar");
        Container options = (Container) panel().getDisplay("wizard_base.nas ndmp app info options").getWidget();
        // The option boxes are found by label among the panel's children; unticking UPDATE gives
        // UPDATE=N.
        run(() -> Arrays.stream(options.getComponents()).map(JCheckBox.class::cast)
            .filter(box -> box.getText().equals("UPDATE")).findFirst().orElseThrow().doClick());
        next();
        press(GwtWizardButtons.CREATE);
        GtAttrList client = resource("NSR client", "filer1");
        assertEquals(List.of("Snapshots"), values(client, "group"));
        assertEquals("ndmp", first(client, "remote user"));
        assertEquals("Yes", first(client, "NAS device")); // the wizard's true, stored as the choice
        assertTrue(values(client, "application information").containsAll(List.of("BUTYPE=tar", "HIST=Y", "UPDATE=N")));

        press("Finish");
        openWizard(ConfigNWClientNode.ModifyExistingClientWizardAction.class, "filer1"); // the stored credentials
        nextTo("page_nas_ndmp_backup_options");
        assertEquals("tar", panel().getValueForAttrInPanel("wizard_base.nas ndmp backup type", "nas ndmp backup type")
            .getStringValue()); // the stored backup type
        nextTo("page_review");
        press("Modify");
        assertEquals("ndmp", first(resource("NSR client", "filer1"), "remote user"));
        assertTrue(values(resource("NSR client", "filer1"), "application information").contains("BUTYPE=tar"));
    }

    @Test
    void browsesAnNdmpDevicesFileSystem() throws Exception {
        ndmpClientToTheOptionsPage();
        // The event handler fills this map: whether browsing works and for which client.
        java.util.Map<String, Object> browse = new java.util.HashMap<>();
        run(() -> panel().fireGtActionEvent(new GtActionEvent(this, "browse_is_supported", "file_browser", browse), panel()));
        assertEquals(Boolean.TRUE, browse.get("browse_is_supported"));
        assertEquals("filer1", browse.get("client"));
        // Expanding the client node lists its volume; expanding the volume lists its directory.
        assertEquals(List.of("/vol/vol0"), names(expand(new Vector<>(List.of(node("filer1"))))));
        assertEquals(List.of("home"), names(expand(new Vector<>(List.of(node("filer1"), node("/vol/vol0"))))));
        // Keeps the requests whose message type ends in filebrowse or list files: one support
        // check, then one listing per expansion, in that order.
        assertEquals(List.of("ndmp check support filebrowse", "ndmp list files", "ndmp list files"), console.server.getRequests()
            .stream().map(r -> r.query() == null ? null : r.query().getAttrList().getSingleValueForAttr("message type"))
            .filter(t -> t != null && t.getStringValue().matches(".*(filebrowse|list files)")).map(GtValue::getStringValue).toList());
    }

    @Test
    void aFailedActionUndoesTheActionsBeforeIt() throws Exception {
        open("7600", ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        type("wizard_base.name", "vm9");
        run(() -> ((JCheckBox) panel().getDisplay("wizard_base.virtual client").getWidget()).doClick());
        next();
        vcbBackupThrough("VCB Backup", "proxy9");
        next();
        next();
        newGroup("late");
        next();
        // The group late is made on the server after the wizard's pages are done, so the wizard's
        // own creation of late fails at Create.
        console.provider.sendMessage("networker/create_resource", resourceRequest("NSR group", "late"), "networker/create_resource");
        press(GwtWizardButtons.CREATE);

        // The results report the rollback, and neither client resource the wizard made remains.
        String results = panel().getValueForAttrInPanel("wizard_base.results", "results").getStringValue();
        assertTrue(results.contains("Rolling Back"), results);
        assertNull(resource("NSR client", "proxy9"));
        assertNull(resource("NSR client", "vm9"));
    }

    @Test
    void checksASnapshotClientsSaveSetsOnItsHost() throws Exception {
        start(null);
        // gamma has a snapshot type and two save sets; the check reports only /srv/logs as missing
        // on the host.
        GtObject q = resourceRequest("NSR client", "gamma");
        q.addAttr(new GtAttr("backup type", new GtValue("Filesystem")));
        q.addAttr(new GtAttr("application information", new GtValue("NSR_SNAP_TYPE=symm-dmx")));
        q.addAttr(new GtAttr("save set", new GtValue("/srv/data")));
        q.getAttrList().getAttr("save set").addValue(new GtValue("/srv/logs"));
        console.provider.sendMessage("networker/create_resource", q, "networker/create_resource");
        // A null action class only selects gamma's row in the client table.
        openWizard(null, "gamma");
        BasicAction check = console.root("Configuration").getDetailsActionForNode(ConfigNWClientNode.class,
            ConfigNWClientNode.CheckSnapshotAction.class);
        // The action is enabled by hand and run on its own thread, since the Information dialog it
        // shows waits for OK.
        run(() -> check.setEnabled(true));
        new Thread(() -> check.actionPerformed(new ActionEvent(this, 0, check.getName()))).start();
        TestSupport.await(() -> TestSupport.dialog("Information") != null);
        Window shown = TestSupport.dialog("Information");
        assertTrue(text(shown).contains("Save sets not found on gamma: /srv/logs"), text(shown));
        run(() -> TestSupport.button(shown, GwtDialog.OK_BUTTON).doClick());
        // The agent connection opened for the check is closed after OK, so connects and
        // disconnects match.
        TestSupport.await(() -> TestSupport.sent(console, "networker/remote_agent_disconnect") == 1);
        assertEquals(TestSupport.sent(console, "networker/remote_agent_connect"),
            TestSupport.sent(console, "networker/remote_agent_disconnect"));
    }

    @Test
    void browsesThePickedClientsFileSystem() throws Exception {
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        type("wizard_base.name", "gamma");
        next();
        // Paths start at the client node; the second expansion goes through / and srv.
        Vector<Object> root = expand(new Vector<>(List.of(node("gamma"))));
        assertEquals(List.of("etc", "srv"), names(root));
        Vector<Object> srv = expand(new Vector<>(List.of(node("gamma"), node("/"), node("srv"))));
        assertEquals(List.of("data"), names(srv));
        // Both expansions share one agent connection.
        assertEquals(1, TestSupport.sent(console, "networker/remote_agent_connect"));

        // Cancel closes the wizard and with it the agent connection.
        press(GwtDialog.CANCEL_BUTTON);
        assertEquals(1, TestSupport.sent(console, "networker/remote_agent_disconnect"));
    }

    @Test
    void keepsLockboxSecretsAndAsksTheAgentForClientFacts() throws Exception {
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        wizard.lockboxStoreSecret("gamma", "FRAME_IP_array1_username", "admin");
        assertEquals("admin", wizard.lockboxRetrieveSecret("gamma", "FRAME_IP_array1_username").getStringValue());
        wizard.lockboxDeleteSecret("gamma", "FRAME_IP_array1_username");
        // After delete the key is gone, and retrieving it throws.
        assertThrows(Exception.class, () -> wizard.lockboxRetrieveSecret("gamma", "FRAME_IP_array1_username"));
        wizard.lockboxAddUser("alpha", "root@gamma");
        // alpha's lockbox keeps its earlier user and gains root@gamma after it.
        assertEquals(List.of("user=root,host=localhost", "root@gamma"), values(resource("NSR lockbox", "alpha"), "users"));
        console.provider.sendMessage("networker/create_resource", resourceRequest("NSR client", "gamma"),
            "networker/create_resource");
        wizard.lockboxAddUser("gamma", "root@gamma"); // a new client has its lockbox
        assertEquals(List.of("root@gamma"), values(resource("NSR lockbox", "gamma"), "users"));

        GtObject isVirtual = new GtObject();
        isVirtual.addAttr(new GtAttr("message type", new GtValue("is virtual")));
        // A raw message to beta's nsrfsra agent; the first reply object holds the requested is
        // virtual attribute.
        GtObjectList res = wizard.sendRemoteAgentMessage("beta", "nsrfsra", isVirtual, new Vector<>(List.of("is virtual")));
        assertTrue(res.objectAt(0).getAttrList().getSingleValueForAttr("is virtual").getBooleanValue());
        assertThrows(Exception.class, () -> wizard.openConnection("nohost", "nsrfsra"));
        // closeConnection shows as one disconnect request.
        wizard.closeConnection();
        assertEquals(1, TestSupport.sent(console, "networker/remote_agent_disconnect"));
    }



    // ---- driving the wizard as a user does

    /** Expands the file browser's node at the path (from the client's node), as the browse dialog's tree does; returns the children. */
    private Vector<Object> expand(Vector<Object> path) throws Exception {
        // The path travels as the event's data.
        run(() -> panel().fireGtActionEvent(new GtActionEvent(this, "treeExpanded", "file_browser", path), panel()));
        @SuppressWarnings("unchecked")
        Vector<Object> children = path.isEmpty() ? path : new Vector<>(((GtValueList) path.get(0)));
        return children;
    }

    /**
     * A tree node as the browser takes it: an attribute list holding only a name.
     */
    private static GtValue node(String name) {
        return new GtValue(new GtAttrList(new GtAttr("name", new GtValue(name))));
    }

    /**
     * Sorted so that checks do not depend on the order of the listing.
     */
    private static List<String> names(Vector<Object> nodes) {
        return nodes.stream().map(n -> ((GtValue) n).getAttrListValue().getSingleValueForAttr("name").getStringValue())
            .sorted().toList();
    }

    /**
     * Its one constant is passed to press, which clicks Create for it.
     */
    private enum GwtWizardButtons { CREATE }

    /** Starts the console at the version (null: newest) and runs the wizard action on the client table. */
    private void open(String version, Class<? extends BasicAction> actionClass) throws Exception {
        start(version);
        openWizard(actionClass);
    }

    private void start(String version) throws Exception {
        // Only a given version sets the property, which stop clears again.
        if (version != null) {
            System.setProperty("standin.server.version", version);
        }
        console = new Console();
    }

    /** Selects the client table and in it the rows of the names, and runs the wizard action. */
    private void openWizard(Class<? extends BasicAction> actionClass, String... rows) throws Exception {
        openWizard(actionClass, false, rows);
    }

    /** As above; with last, of the rows of one name only the last one is selected (as the user clicks it). */
    private void openWizard(Class<? extends BasicAction> actionClass, boolean last, String... rows) throws Exception {
        // The client table is the first ConfigNWClientNode among the children of the Configuration
        // root's first child; orElseThrow fails the test when there is none.
        clients = (ConfigNWClientNode) Arrays.stream(console.root("Configuration").expand()[0].expand())
            .filter(n -> n instanceof ConfigNWClientNode).findFirst().orElseThrow();
        run(() -> console.select("Configuration", clients));
        JTable table = (JTable) clients.getPanel().getDisplay(clients.getTableName()).getWidget();
        run(() -> {
            // Rows are matched by the text of the name column, and each match is added to the
            // selection.
            int column = table.getColumnModel().getColumnIndex("name");
            for (int r = 0; r < table.getRowCount(); r++) {
                if (Arrays.asList(rows).contains(String.valueOf(table.getValueAt(r, column)))) {
                    // Clearing before each match leaves only the last match selected; without
                    // last, all matching rows stay selected, for example both gammas.
                    if (last) {
                        table.clearSelection();
                    }
                    table.addRowSelectionInterval(r, r);
                }
            }
        });
        // With no action class the method stops after the selection, for tests that run another
        // action on the selected row.
        if (actionClass == null) {
            return;
        }
        // The action is the first details action of the client node that is an instance of the
        // wanted class.
        ConfigNWClientNode.ClientConfigWizardAction action = (ConfigNWClientNode.ClientConfigWizardAction) Arrays.stream(
                console.root("Configuration").getDetailsActionsForNode(ConfigNWClientNode.class))
            .filter(actionClass::isInstance).findFirst().orElseThrow();
        // The action builds the wizard on the event thread; it is then read from the action's
        // configWizard field.
        run(() -> action.actionPerformed(null));
        wizard = action.configWizard;
    }

    /** The entries of the attribute's combo box, in its order. */
    private List<String> items(String attr) {
        JComboBox<?> box = (JComboBox<?>) panel().getDisplay(attr).getWidget();
        // String forms of the items, so entries compare as text.
        return IntStream.range(0, box.getItemCount()).mapToObj(i -> String.valueOf(box.getItemAt(i))).toList();
    }

    private void vcbBackupThrough(String backup, String proxy) throws Exception {
        // Starts on the vCenter page, fills physical host esx1, picks the backup radio and the
        // proxy, then presses Next.
        assertEquals("page_cfg_vcb_client", page());
        type("wizard_base.physical host", "esx1");
        run(() -> panel().selectRadioInPanel("vcb backup type pane", backup));
        JComboBox<?> box = (JComboBox<?>) panel().getDisplay("wizard_base.Proxy backup host").getWidget();
        if (box.isEditable()) { // 7.6.0, 7.6.1: a host name, typed or chosen
            run(() -> ((JTextComponent) box.getEditor().getEditorComponent()).setText(proxy));
        } else {
            choose("wizard_base.Proxy backup host", proxy); // one of the wizard's "host:vCenter (type)" choices
        }
        next();
    }

    /** A snapshot-management client gamma (VMAX, data mover alpha) up to the Groups page. */
    /** The new NDMP client filer1, its credentials given, on to its backup options. */
    private void ndmpClientToTheOptionsPage() throws Exception {
        // Starts the newest console and picks the NDMP client type for filer1.
        open(null, ConfigNWClientNode.ConfigureNewClientWizardAction.class);
        run(() -> panel().selectRadioInPanel("pick client type pane", "NDMP client"));
        type("wizard_base.name", "filer1");
        next();
        type("wizard_base.ndmp_username", "ndmp");
        type("wizard_base.ndmp_password", "secret");
        next();
        assertEquals("page_ndmp_backup_options", page());
    }

    /** The new client gamma, with snapshot management, on to the page that chooses the array. */
    private void snapshotClientToTheArrayPage() throws Exception {
        type("wizard_base.name", "gamma");
        next();
        // Ticking snapshot management on the page after the name sends the client into the array
        // pages.
        run(((JCheckBox) panel().getDisplay("wizard_base.powersnap enabled").getWidget())::doClick);
        next();
    }

    private void snapshotClientToTheGroupsPage() throws Exception {
        snapshotClientToTheArrayPage();
        nextTo("page_groups"); // VMAX/Symmetrix, the array chosen at first
    }

    private void newGroup(String name) throws Exception {
        // Requires the groups page; after naming the group, Next leaves for whatever page follows
        // it for that client type.
        assertEquals("page_groups", page());
        run(() -> panel().selectRadioInPanel("page_groups", "Create New Group"));
        type("wizard_base.group_name", name);
        next();
    }

    private GtObjectPanel panel() {
        // Read anew on each call, so it follows page changes.
        return wizard.getWizard().getPanel();
    }

    private String page() {
        GwtWizard w = wizard.getWizard();
        return w.getPageName(w.getCurrentPage());
    }

    /** Types the text into the field, as the user does. */
    private void type(String attr, String text) throws Exception {
        // Writing to the text component stands in for the user's keystrokes.
        run(() -> ((JTextComponent) panel().getDisplay(attr).getWidget()).setText(text));
    }

    private void next() throws Exception {
        press(GwtWizard.NEXT_BUTTON);
    }

    /** Presses Next until the page shows (ten times at most). */
    private void nextTo(String page) throws Exception {
        // Stops as soon as the page shows; if it never comes, ten presses end the loop and the
        // assertions after it fail.
        for (int i = 0; i < 10 && !page().equals(page); i++) {
            next();
        }
    }

    /** Chooses the item of the text in the combo box of the attribute. */
    private void choose(String attr, String text) throws Exception {
        // Matches items by their string form; orElseThrow fails the test when no item matches, for
        // example a proxy missing from the list.
        JComboBox<?> box = (JComboBox<?>) panel().getDisplay(attr).getWidget();
        run(() -> box.setSelectedIndex(IntStream.range(0, box.getItemCount())
            .filter(i -> text.equals(String.valueOf(box.getItemAt(i)))).findFirst().orElseThrow()));
    }

    private void press(GwtWizardButtons button) throws Exception {
        // The constant is not read; the Create button is pressed by its text.
        press("Create");
    }

    /** Clicks the wizard's button of the text; fails when it is disabled. */
    private void press(String text) throws Exception {
        // Lookup, checks and click all run on the event thread; failure texts carry the page and
        // the recorded dialog messages.
        run(() -> {
            AbstractButton b = TestSupport.button(wizard.getWizard().getWindow(), text);
            assertNotNull(b, "no button " + text + " on " + page() + " " + GwtDialog.recordedMessages);
            assertTrue(b.isEnabled(), text + " is disabled on " + page() + " " + GwtDialog.recordedMessages);
            b.doClick();
        });
    }

    /** Presses the wizard's button, and in the dialog of the title it opens types each attribute's text (pairs) and presses OK. */
    private void inDialog(String button, String title, String... pairs) throws Exception {
        // The click runs from another thread because run returns only after the click does, which
        // is once the dialog it opens has closed.
        java.awt.Component page = wizard.getWizard().getWindow();
        new Thread(() -> assertDoesNotThrow(() -> run(() -> TestSupport.button(page, button).doClick()))).start();
        TestSupport.await(() -> TestSupport.dialog(title) != null);
        // The dialog's form is found by type; pairs alternate attribute key and text, so an odd
        // count fails on the last index.
        GtObjectPanel form = (GtObjectPanel) ConfigTask.find(TestSupport.dialog(title), GtObjectPanel.class, null, null);
        run(() -> {
            for (int i = 0; i < pairs.length; i += 2) {
                ((JTextComponent) form.getDisplay(pairs[i]).getWidget()).setText(pairs[i + 1]);
            }
            TestSupport.button(TestSupport.dialog(title), "OK").doClick();
        });
        // Waiting until the dialog is gone means the wizard page already reflects the OK.
        TestSupport.await(() -> TestSupport.dialog(title) == null);
    }

    /** The texts of the component's text parts. */
    private static String text(Component c) {
        // Collects text of text components and labels, depth first through containers, so a
        // dialog's whole message can be matched.
        StringBuilder b = new StringBuilder(c instanceof JTextComponent ? ((JTextComponent) c).getText()
            : c instanceof JLabel ? ((JLabel) c).getText() : "");
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            b.append(text(child));
        }
        return b.toString();
    }

    /** A virtual client backed up through the proxy host proxy1 of the VM manager vcenter1 (made before the wizard opens). */
    private void newVirtualClient(String name) throws Exception {
        GtObject q = resourceRequest("NSR client", name);
        // The attributes of a VADP virtual client on esx1 through proxy1, with vcenter1 named in
        // application information.
        for (String[] a : new String[][] {{"virtual client", "Yes"}, {"physical host", "esx1"}, {"backup type", "Filesystem"},
            {"Proxy backup type", "VADP"}, {"Proxy backup host", "proxy1"}, {"application information", "VADP_HYPERVISOR=vcenter1"},
            {"save set", "*FULL*"}}) {
            q.addAttr(new GtAttr(a[0], new GtValue(a[1])));
        }
        console.provider.sendMessage("networker/create_resource", q, "networker/create_resource");
    }

    private GtObject resourceRequest(String type, String name) {
        // The create request names the server first, then type and name; callers add more
        // attributes before sending it.
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("server_name", new GtValue(console.provider.getCurrentServer())));
        q.addAttr(new GtAttr("type", new GtValue(type)));
        q.addAttr(new GtAttr("name", new GtValue(name)));
        return q;
    }

    /** The resource of the type and name that the stand-in server holds, null when none. */
    private GtAttrList resource(String type, String name) throws Exception {
        // The first match in the server's order, or null when nothing matches.
        List<GtAttrList> res = resources(type, name);
        return res.isEmpty() ? null : res.get(0);
    }

    /** The resources of the type and name that the stand-in server holds, in its order. */
    private List<GtAttrList> resources(String type, String name) throws Exception {
        // The query names the server and a filter list of type and name.
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("server_name", new GtValue(console.provider.getCurrentServer())));
        GtAttrList filter = new GtAttrList(new GtAttr("type", new GtValue(type)));
        filter.addAttr(new GtAttr("name", new GtValue(name)));
        q.addAttr(new GtAttr("query_attributes", new GtValue(filter)));
        GtObjectList res = console.provider.sendMessage("networker/query_resources", q, "networker/query_resources");
        // Each result object gives its attribute list, kept in the order returned.
        return IntStream.range(0, res.size()).mapToObj(i -> res.objectAt(i).getAttrList()).toList();
    }

    private static List<String> values(GtAttrList r, String attr) {
        // Fails with a null pointer when the resource lacks the attribute.
        return r.getAttr(attr).getValueList().stream().map(GtValue::getStringValue).toList();
    }

    private static String first(GtAttrList r, String attr) {
        // The single value of the attribute, as text.
        return r.getSingleValueForAttr(attr).getStringValue();
    }

    private static void run(Runnable r) throws Exception {
        // invokeAndWait blocks until the event thread has run r and rethrows its failure wrapped,
        // so assertions inside run fail the test.
        SwingUtilities.invokeAndWait(r);
    }
}
