/*
 * Tests the recover wizard end to end: choosing the source client, saving the configuration from
 * the exit dialog, recovering again, starting from the client table, the plug-in's paths page, the
 * volumes page and its storage node, scheduling, block based backups, the backups offered over the
 * last week, and a legacy recover. Each test starts a console with the Recover server node
 * selected. open performs a details action on the EDT and returns the wizard that
 * RecoverWizard.openWizards holds for that node. Tests drive pages with pickClient, press and
 * toThePluginsPage, leave through close and save, and read the result with created, the first
 * create_resource request the server received.
 */
package COM.ralvarex.networkerold.recover;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.networkerold.TestSupport;
import COM.ralvarex.networkerold.config.ConfigNWClientNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.BackupServer;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The recover wizard: pick the source client, save the configuration by name (the name check); recover again;
 * recover a client from the client table.
 */
class RecoverWizardTest {

    /**
     * Set fresh in start for each test; node is the first child of the Recover root and the key
     * under which open finds the wizard.
     */
    private Console console;
    private RecoverNWServerNode node;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        SwingUtilities.invokeAndWait(() -> {
            node = (RecoverNWServerNode) console.root("Recover").expand()[0];
            console.select("Recover", node);
        });
    }

    /** Performs the node's details action of that class (on the selected row), as the menu does. */
    private GwtWizard open(Class<? extends BasicAction> action) throws Exception {
        SwingUtilities.invokeAndWait(() -> console.root("Recover").getDetailsActionForNode(RecoverNWServerNode.class, action)
            .actionPerformed(new ActionEvent(this, 0, null)));
        // The wizard is looked up only after the action's EDT task has returned, so it is in
        // openWizards by then.
        return RecoverWizard.openWizards.get(node).getWizard();
    }

    @AfterEach
    void stop() {
        console.close();
    }

    @Test
    void savedRecoverHoldsTheClientAndRequestor() throws Exception {
        GwtDialog.recordedMessages.clear();
        GwtWizard wizard = open(RecoverNWServerNode.NewRecoverAction.class);
        assertEquals(List.of(), GwtDialog.recordedMessages); // the server host's agent offers its recover types
        pickClient(wizard, "alpha");
        // Waiting for latest backup makes sure the client's backups have been fetched before the
        // wizard is closed.
        TestSupport.await(() -> wizard.getPanel().getValueForAttrInPanel("wizard_base.latest backup", "latest backup") != null);

        JDialog exit = close(wizard);
        save(exit, "alpha-home");

        TestSupport.await(() -> !wizard.getWindow().isVisible());
        // The saved resource names alpha as its client and the current user as its recover
        // requestor.
        GtAttrList saved = created();
        assertEquals("alpha-home", saved.getSingleValueForAttr("name").getStringValue());
        assertEquals("alpha", saved.getSingleValueForAttr("client").getStringValue());
        assertEquals(console.provider.getCurrentUser(), saved.getSingleValueForAttr("recover requestor").getStringValue());
    }

    @Test
    void nameMustBeGivenAndNew() throws Exception {
        GwtWizard wizard = open(RecoverNWServerNode.NewRecoverAction.class);
        pickClient(wizard, "alpha");
        GwtDialog.recordedMessages.clear();

        // Two bad names are tried in the same exit dialog, first an existing recover's name and
        // then a blank one. Each one records its own message, and the dialog stays open.
        JDialog exit = close(wizard);
        save(exit, "home-alpha");
        TestSupport.await(() -> GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("\"home-alpha\" is already exist")));
        save(exit, " ");
        TestSupport.await(() -> GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("Recover name is required")));
        assertTrue(exit.isVisible());
        // Cancel closes only the exit dialog: nothing is created and the wizard stays open.
        SwingUtilities.invokeAndWait(() -> button(exit, GwtDialog.CANCEL_BUTTON).doClick());
        TestSupport.await(() -> !exit.isVisible());
        assertNull(created());
        assertTrue(wizard.getWindow().isVisible());
    }

    @Test
    void recoverAgainSavesACopy() throws Exception {
        // Recover again works on the selected completed recover, so a row is awaited and row 0 is
        // selected first.
        TestSupport.await(() -> ((JTable) node.getPanel().getDisplay("recover completed").getWidget()).getRowCount() > 0);
        SwingUtilities.invokeAndWait(() -> ((JTable) node.getPanel().getDisplay("recover completed").getWidget())
            .setRowSelectionInterval(0, 0));
        GwtWizard wizard = open(RecoverNWServerNode.RecoverAgainWizardAction.class);

        // A null name keeps the name the exit dialog offers, which here is "Copy of home-alpha".
        save(close(wizard), null);

        TestSupport.await(() -> created() != null);
        assertEquals("Copy of home-alpha", created().getSingleValueForAttr("name").getStringValue());
        assertEquals("alpha", created().getSingleValueForAttr("client").getStringValue());
        assertEquals("home of alpha", created().getSingleValueForAttr("comment").getStringValue());
        // The copy takes its client, comment and stdin from the original, but it has no resource
        // identifier.
        assertNull(created().getAttr("resource identifier"));
        // the plug-in's page started from the recover's own path
        assertEquals("<xml><recoverpath>/home</recoverpath></xml>", created().getSingleValueForAttr("recover stdin")
            .getStringValue());
    }

    @Test
    void recoverOfAClientFromTheClientTable() throws Exception {
        // The client node is the first ConfigNWClientNode among the children of the Configuration
        // root's first child.
        ConfigNWClientNode clients = (ConfigNWClientNode) Arrays.stream(console.root("Configuration").expand()[0].expand())
            .filter(n -> n instanceof ConfigNWClientNode).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> console.select("Configuration", clients));
        JTable table = (JTable) clients.getPanel().getDisplay(clients.getTableName()).getWidget();
        TestSupport.await(() -> table.getRowCount() > 0);
        // Row selection and the action run in one EDT task. If several rows hold alpha, each is
        // selected in turn and the last one stays.
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                for (int c = 0; c < table.getColumnCount(); c++) {
                    if ("alpha".equals(table.getValueAt(r, c))) {
                        table.setRowSelectionInterval(r, r);
                    }
                }
            }
            console.root("Configuration").getDetailsActionForNode(ConfigNWClientNode.class,
                ConfigNWClientNode.RecoverWizardAction.class).actionPerformed(new ActionEvent(this, 0, null));
        });
        // A wizard started from the client table is filed under the client node, with alpha
        // already set as client.
        GwtWizard wizard = RecoverWizard.openWizards.get(clients).getWizard();
        assertEquals("alpha", wizard.getPanel().getStringValueForAttrInPanel("wizard_base.client", "client"));

        save(close(wizard), "alpha-from-table");

        TestSupport.await(() -> created() != null);
        assertEquals("alpha", created().getSingleValueForAttr("client").getStringValue());
    }

    /** From the server's own client: its backups are shown and Next is offered. */
    @Test
    void theServersOwnClientIsASource() throws Exception {
        GwtWizard wizard = open(RecoverNWServerNode.NewRecoverAction.class);
        // The server itself is picked as the source client, by its name.
        pickClient(wizard, console.provider.getCurrentServer());
        TestSupport.await(() -> wizard.getPanel().getValueForAttrInPanel("wizard_base.latest backup", "latest backup") != null);
        assertTrue(button(wizard.getWindow(), GwtWizard.NEXT_BUTTON).isEnabled());
        // a destination host typed, not chosen: known, it counts as chosen
        SwingUtilities.invokeAndWait(() -> {
            // The destination is typed into the combo box's editor rather than picked. The check
            // then waits until the wizard shows alpha's OS and Next is enabled again.
            button(wizard.getWindow(), "Recover to a different client").doClick();
            ((JTextComponent) ((JComboBox<?>) wizard.getPanel().getDisplay("wizard_base.destination client").getWidget())
                .getEditor().getEditorComponent()).setText("alpha");
        });
        TestSupport.await(() -> "Linux".equals(wizard.getPanel().getStringValueForAttrInPanel("wizard_base.dest client os",
            "dest client os")) && button(wizard.getWindow(), GwtWizard.NEXT_BUTTON).isEnabled());
    }

    /**
     * On to the run: the agent's plug-in page offers the client's mount points, which the recover then holds, with the
     * recover type chosen before; the volumes page between them (its volumes fetched, their storage node), to which Back
     * from the run page returns.
     */
    @Test
    void recoversThroughThePluginsPage() throws Exception {
        GwtWizard wizard = toThePluginsPage();
        // The plug-in page lists alpha's mount points, "/" and "/home", as recover paths.
        assertEquals(List.of("/", "/home"), wizard.getPanel().getValueListForAttrInPanel("plugin.recover path", "recover path")
            .stream().map(GtValue::getStringValue).toList());
        press(wizard, GwtWizard.NEXT_BUTTON);
        TestSupport.await(() -> "page_get_volume_info".equals(wizard.getPageName(wizard.getCurrentPage())));
        SwingUtilities.invokeAndWait(() -> wizard.getPanel().selectRadioInPanel("fetch vol info radio",
            "Fetch volume information")); // the volume of alpha's latest /home (no save set holds /)
        // Only the server's ".001" volume is required.
        assertEquals(List.of(console.provider.getCurrentServer() + ".001"), wizard.getPanel()
            .getValueListForAttrInPanel("wizard_base.required volumes", "required volumes").stream()
            .map(v -> v.getAttrListValue().getSingleValueForAttr("volume_name").getStringValue()).toList());
        press(wizard, GwtWizard.NEXT_BUTTON);
        TestSupport.await(() -> "page_run_recover".equals(wizard.getPageName(wizard.getCurrentPage())));
        // Back from the run page returns to the volumes page, where the Next button is labeled
        // Next again instead of Run Recover.
        press(wizard, GwtWizard.BACK_BUTTON);
        TestSupport.await(() -> "page_get_volume_info".equals(wizard.getPageName(wizard.getCurrentPage())));
        assertNull(button(wizard.getWindow(), "Run Recover")); // Next is Next again
        press(wizard, GwtWizard.NEXT_BUTTON);
        TestSupport.await(() -> "page_run_recover".equals(wizard.getPageName(wizard.getCurrentPage())));
        Document summary = ((JTextComponent) wizard.getPanel().getDisplay("wizard_base.review_contents").getWidget()).getDocument();
        // The text is read from the component's document, so any HTML tags left unrendered would
        // appear in it as "<td".
        String shown = summary.getText(0, summary.getLength());
        assertTrue(shown.contains("Source Client Name:") && !shown.contains("<td"), shown); // the summary's HTML is shown as a page
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) wizard.getPanel().getDisplay("wizard_base.name").getWidget())
            .setText("alpha-plugin"));
        // Auto Remove is pressed before Run Recover, which gives persist resource "No".
        press(wizard, "Auto Remove");
        press(wizard, "Run Recover");

        TestSupport.await(() -> created() != null);
        GtAttrList recover = created();
        assertEquals("recover", recover.getSingleValueForAttr("recover command").getStringValue());
        // The stdin holds both paths from the plug-in page, in their order.
        assertEquals(PATHS_STDIN, recover.getSingleValueForAttr("recover stdin").getStringValue());
        // the recover type chosen before the plug-in's pages were added is kept
        assertEquals("Filesystem", recover.getSingleValueForAttr("recovery type").getStringValue());
        // and the storage node of the volumes
        assertEquals("-a -s localhost -c alpha -J localhost", recover.getSingleValueForAttr("recover options").getStringValue());
        // Auto Remove: once a poll has shown its job ended, the recover leaves the tables
        assertEquals("No", recover.getSingleValueForAttr("persist resource").getStringValue());
        // The job is followed in the server's jobs table until it is COMPLETED. The recover must
        // then leave both tables, checked by column 1 of each.
        TestSupport.await(() -> console.server.table("jobs").stream().anyMatch(j -> "alpha-plugin".equals(
            GtAttr.firstStringValue(j.getAttr("name"))) && "COMPLETED".equals(GtAttr.firstStringValue(j.getAttr("job state")))));
        TestSupport.await(() -> Arrays.stream(new String[] {"recover current", "recover completed"}).allMatch(t -> {
            JTable table = (JTable) node.getPanel().getDisplay(t).getWidget();
            return IntStream.range(0, table.getRowCount()).noneMatch(r -> "alpha-plugin".equals(table.getValueAt(r, 1)));
        }));
        assertFalse(button(wizard.getWindow(), "Cancel Recover").isEnabled()); // its Check Results page saw it end
    }

    /** The volumes page for a save set on a tape volume in lib1: its storage node is the one that lists lib1, the server. */
    @Test
    void aTapeVolumesStorageNodeIsTheOneOfItsLibrary() throws Exception {
        // alpha's latest /home is then the one on the tape volume
        console.server.table("save sets").removeIf(r -> "3101".equals(r.getSingleValueForAttr("saveset_id_as_string")
            .getStringValue()));
        // With save set 3101 removed, the same steps lead to the ".003" tape volume, whose storage
        // node is the server.
        GwtWizard wizard = toThePluginsPage();
        press(wizard, GwtWizard.NEXT_BUTTON);
        TestSupport.await(() -> "page_get_volume_info".equals(wizard.getPageName(wizard.getCurrentPage())));
        SwingUtilities.invokeAndWait(() -> wizard.getPanel().selectRadioInPanel("fetch vol info radio",
            "Fetch volume information"));
        assertEquals(List.of(console.provider.getCurrentServer() + ".003"), wizard.getPanel()
            .getValueListForAttrInPanel("wizard_base.required volumes", "required volumes").stream()
            .map(v -> v.getAttrListValue().getSingleValueForAttr("volume_name").getStringValue()).toList());
        assertEquals(console.provider.getCurrentServer(), wizard.getPanel()
            .getStringValueForAttrInPanel("wizard_base.storage_node", "storage_node"));
    }

    /** Run later: "Run recover on" offers the next midnight, a time entered instead is the recover's start date. */
    @Test
    void runRecoverOnATimeSchedulesTheRecover() throws Exception {
        GwtWizard wizard = toThePluginsPage();
        press(wizard, GwtWizard.NEXT_BUTTON);
        TestSupport.await(() -> "page_get_volume_info".equals(wizard.getPageName(wizard.getCurrentPage())));
        press(wizard, GwtWizard.NEXT_BUTTON);
        TestSupport.await(() -> "page_run_recover".equals(wizard.getPageName(wizard.getCurrentPage())));
        JTextComponent runAt = (JTextComponent) wizard.getPanel().getDisplay("wizard_base.run at").getWidget();
        // The name is set and Run recover on is pressed in one EDT task, and the field then offers
        // the next midnight, ending in " 00:00:00".
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) wizard.getPanel().getDisplay("wizard_base.name").getWidget()).setText("alpha-later");
            button(wizard.getWindow(), "Run recover on").doClick();
        });
        TestSupport.await(() -> runAt.getText().endsWith(" 00:00:00"));
        // The start is one hour ahead in whole seconds, and the field's format shows seconds, so
        // the saved start date can be compared exactly.
        long at = System.currentTimeMillis() / 1000 + 3600;
        SwingUtilities.invokeAndWait(() -> {
            // postActionEvent makes the field act on the typed text as Enter would.
            runAt.setText(GtUtils.dateTimeFormatter.format(new java.util.Date(at * 1000)));
            ((javax.swing.JTextField) runAt).postActionEvent();
        });
        // a hard stop before the start: one error; the focus coming back to the field after it brings none again
        javax.swing.JTextField hardStop = (javax.swing.JTextField) wizard.getPanel().getDisplay("wizard_base.hard stop").getWidget();
        // Cleared so that the count below covers only the hard stop checks.
        GwtDialog.recordedMessages.clear();
        // The two hard stops are at - 60 and at + 3600. In each round every focus listener gets a
        // lost event and then a gained event, as when the focus leaves the field and comes back.
        for (long stop : new long[] {at - 60, at + 3600}) {
            SwingUtilities.invokeAndWait(() -> {
                hardStop.setText(GtUtils.dateTimeFormatter.format(new java.util.Date(stop * 1000)));
                hardStop.postActionEvent();
                Arrays.stream(hardStop.getFocusListeners()).forEach(l -> {
                    l.focusLost(new FocusEvent(hardStop, FocusEvent.FOCUS_LOST, true));
                    l.focusGained(new FocusEvent(hardStop, FocusEvent.FOCUS_GAINED));
                });
            });
        }
        assertEquals(1, GwtDialog.recordedMessages.size(), GwtDialog.recordedMessages.toString());
        // The button reads Schedule Recover once a time is set. It is awaited because button gives
        // null until then.
        TestSupport.await(() -> button(wizard.getWindow(), "Schedule Recover") != null);
        press(wizard, "Schedule Recover");

        TestSupport.await(() -> created() != null);
        assertEquals("Start later", created().getSingleValueForAttr("status").getStringValue());
        // The saved start date equals the chosen time in seconds.
        assertEquals(at, created().getSingleValueForAttr("start date").getTimeValue());
    }

    /**
     * From a host whose agent backs up blocks (proxy1): both block based types are offered with the backups of the
     * week, the one with a clone on tape counted under each; a block based recover runs to its end with its log.
     */
    @Test
    void blockBasedBackupsAreOfferedAndRecovered() throws Exception {
        // proxy1 is the host whose agent backs up blocks, so the block based types are listed for
        // it.
        GwtWizard wizard = toThePluginsPage("proxy1");
        Map<String, Integer> found = new HashMap<>();
        // Each offered type is keyed by its backup type with its number found; a repeated type
        // would keep the last count.
        wizard.getPanel().getValueListForAttrInPanel("wizard_base.recover types", "recover types").forEach(v -> found.put(
            v.getAttrListValue().getSingleValueForAttr("backup type").getStringValue(),
            v.getAttrListValue().getSingleValueForAttr("number found").getIntValue()));
        assertEquals(Map.of("Filesystem", 0, "Block Based Backup", 2, "Block Based Backup Clone (Tape or Cloud)", 1), found);
        press(wizard, GwtWizard.NEXT_BUTTON);
        TestSupport.await(() -> "page_get_volume_info".equals(wizard.getPageName(wizard.getCurrentPage())));
        press(wizard, GwtWizard.NEXT_BUTTON);
        TestSupport.await(() -> "page_run_recover".equals(wizard.getPageName(wizard.getCurrentPage())));
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) wizard.getPanel().getDisplay("wizard_base.name").getWidget())
            .setText("proxy1-blocks"));
        press(wizard, "Run Recover");

        TestSupport.await(() -> created() != null);
        assertEquals("Block Based Backup", created().getSingleValueForAttr("recovery type").getStringValue());
        JTextComponent log = (JTextComponent) wizard.getPanel().getDisplay("wizard_base.recover log").getWidget();
        // The log is awaited until its end line appears.
        TestSupport.await(() -> log.getText().contains("Received 1 file(s)")); // its log, to its end
        assertFalse(button(wizard.getWindow(), "Cancel Recover").isEnabled()); // its Check Results page saw it end
    }

    /**
     * The stdin expected when both of alpha's mount points are kept as recover paths.
     */
    private static final String PATHS_STDIN = "<xml><recoverpath>/</recoverpath><recoverpath>/home</recoverpath></xml>";

    /** Saved on the client page after the plug-in's page, its recovery type chosen: the page's options, once. */
    @Test
    void savedAfterThePluginsPageHoldsThePageOptionsOnce() throws Exception {
        GwtWizard wizard = toThePluginsPage();
        // Back returns to the client page, where row 0 of the recover types is selected before
        // closing.
        press(wizard, GwtWizard.BACK_BUTTON);
        SwingUtilities.invokeAndWait(() -> ((JTable) wizard.getPanel().getDisplay("wizard_base.recover types").getWidget())
            .setRowSelectionInterval(0, 0));
        save(close(wizard), "alpha-paths");

        TestSupport.await(() -> created() != null);
        // Saved before the volumes page, the options have no -J part; only the volumes page adds
        // it, as recoversThroughThePluginsPage shows.
        assertEquals("-a -s localhost -c alpha", created().getSingleValueForAttr("recover options").getStringValue());
        assertEquals(PATHS_STDIN, created().getSingleValueForAttr("recover stdin").getStringValue());
    }

    /**
     * The backups offered for the source client (those of the last week, the range widened by two hours): the client's
     * save sets cut into backups at a repeated name, oldest first, each holding its clones; bootstrap and database save
     * sets are left out, and so are those saved before the range.
     */
    @Test
    void offeredBackupsAreTheClientsSaveSetsOfTheRange() throws Exception {
        // Both values are in seconds, and the week is 604800 seconds.
        long now = System.currentTimeMillis() / 1000, weekAgo = now - 7 * 24 * 3600;
        // Save set 3101, alpha's /home, is the model for the rows added below.
        GtAttrList home = console.server.table("save sets").stream()
            .filter(r -> "3101".equals(r.getSingleValueForAttr("saveset_id_as_string").getStringValue())).findFirst().orElseThrow();
        // The additions are a clone of 3101 in Default Clone, a bootstrap and a database save set
        // inside the week, and /opt three hours before the week starts. Widened by two hours, the
        // range begins at weekAgo - 7200, so /opt at weekAgo - 10800 falls one hour outside.
        addSaveSet(home, "Default Clone", null, null);
        addSaveSet(home, null, "bootstrap", now - 100);
        addSaveSet(home, null, "RMAN:/u01", now - 50);
        addSaveSet(home, null, "/opt", weekAgo - 3 * 3600);
        GwtWizard wizard = open(RecoverNWServerNode.NewRecoverAction.class);
        pickClient(wizard, "alpha");

        // Called directly on the wizard, from weekAgo with Integer.MAX_VALUE as the end.
        List<GtAttrList> backups = RecoverWizard.openWizards.get(node).getBackupsOverRange("alpha", weekAgo, Integer.MAX_VALUE)
            .stream().map(GtObject::getAttrList).toList();
        // Two backups remain, [/home] and then [/etc, /home]. Only the second holds the clone, and
        // the first recover type counts both.
        assertEquals(List.of(List.of("/home"), List.of("/etc", "/home")), backups.stream().map(b -> b.getValueListForAttr("saveset")
            .stream().map(v -> v.getAttrListValue().getSingleValueForAttr("saveset_name").getStringValue()).toList()).toList());
        assertNull(backups.get(0).getAttr("clones"));
        GtAttrList clone = backups.get(1).getSingleValueForAttr("clones").getAttrListValue();
        assertEquals("Default Clone", clone.getSingleValueForAttr("volume_pool").getStringValue());
        GtValue types = wizard.getPanel().getValueListForAttrInPanel("wizard_base.recover types", "recover types").get(0);
        assertEquals(2, types.getAttrListValue().getSingleValueForAttr("number found").getIntValue());
    }

    /** Adds to the store a copy of the save set in another pool, or under another name and time. */
    private GtAttrList addSaveSet(GtAttrList of, String pool, String name, Long time) {
        // With a pool, the copy is a clone: the same save set with a new pool and a clone id 100
        // above the original's, so 4 would become 104. Without a pool, the name also serves as the
        // save set id, so the copy is a separate save set at time, given in seconds. Either way
        // the copy is added to the server's save set table and returned.
        GtAttrList copy = of.makeCopy();
        if (pool != null) {
            copy.addAttr(new GtAttr("volume_pool", new GtValue(pool)));
            long cloned = Long.parseLong(of.getSingleValueForAttr("clone_id").getStringValue()) + 100;
            copy.addAttr(new GtAttr("clone_id", new GtValue(String.valueOf(cloned))));
        } else {
            copy.addAttr(new GtAttr("saveset_name", new GtValue(name)));
            copy.addAttr(new GtAttr("saveset_id_as_string", new GtValue(name)));
            copy.addAttr(new GtAttr("saveset_time", new GtValue(String.valueOf(time))));
        }
        console.server.table("save sets").add(copy);
        return copy;
    }

    private static void press(GwtWizard wizard, String text) throws Exception {
        // Clicks the first button in the wizard window with that text; if no button has it, button
        // gives null and the click throws.
        SwingUtilities.invokeAndWait(() -> button(wizard.getWindow(), text).doClick());
    }

    /** A legacy Oracle client's recover takes the agent's plug-in page in the legacy wizard; Create gives its script. */
    @Test
    void legacyOracleClientRecoversThroughThePluginsPage() throws Exception {
        // oracle1 is created as a client through the provider before the client table is opened.
        GtObject client = new GtObject();
        client.addAttr(new GtAttr("server_name", new GtValue(console.provider.getCurrentServer())));
        client.addAttr(new GtAttr("type", new GtValue("NSR client")));
        client.addAttr(new GtAttr("name", new GtValue("oracle1")));
        client.addAttr(new GtAttr("save set", new GtValue("RMAN:/u01/oradata")));
        console.provider.sendMessage("networker/create_resource", client);
        ConfigNWClientNode clients = (ConfigNWClientNode) Arrays.stream(console.root("Configuration").expand()[0].expand())
            .filter(n -> n instanceof ConfigNWClientNode).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> console.select("Configuration", clients));
        JTable table = (JTable) clients.getPanel().getDisplay(clients.getTableName()).getWidget();
        // The row is awaited by column 0 holding oracle1.
        TestSupport.await(() -> IntStream.range(0, table.getRowCount()).anyMatch(r -> "oracle1".equals(table.getValueAt(r, 0))));
        // The action object is kept because the wizard it opens is read from its
        // recoverOracleWizard field, not from openWizards.
        ConfigNWClientNode.RecoverWizardAction action = (ConfigNWClientNode.RecoverWizardAction) console.root("Configuration")
            .getDetailsActionForNode(ConfigNWClientNode.class, ConfigNWClientNode.RecoverWizardAction.class);
        SwingUtilities.invokeAndWait(() -> {
            int r = IntStream.range(0, table.getRowCount()).filter(i -> "oracle1".equals(table.getValueAt(i, 0))).findFirst().orElseThrow();
            table.setRowSelectionInterval(r, r);
            action.actionPerformed(new ActionEvent(this, 0, null));
        });
        GwtWizard wizard = action.recoverOracleWizard.getWizard();
        // The legacy wizard opens straight on the plug-in's page, listing /u01 as its recover
        // path.
        assertEquals("page_plugin_recover_paths", wizard.getPageName(wizard.getCurrentPage()));
        assertEquals(List.of("/u01"), wizard.getPanel().getValueListForAttrInPanel("plugin.recover path", "recover path")
            .stream().map(GtValue::getStringValue).toList());
        press(wizard, GwtWizard.NEXT_BUTTON);
        // Next leads to page_review, and Create there fills results with the script text.
        assertEquals("page_review", wizard.getPageName(wizard.getCurrentPage()));
        press(wizard, "Create");
        String script = wizard.getPanel().getStringValueForAttrInPanel("wizard_base.results", "results");
        assertTrue(script.contains("Recover Script") && script.contains("Paths: /u01"), script);
    }

    /** Chooses the client in the source host list, as the user does. */
    /** A new recover of alpha, on to the agent's plug-in page. */
    private GwtWizard toThePluginsPage() throws Exception {
        return toThePluginsPage("alpha");
    }

    /** A new recover of the host, on to the agent's plug-in page. */
    private GwtWizard toThePluginsPage(String host) throws Exception {
        GwtWizard wizard = open(RecoverNWServerNode.NewRecoverAction.class);
        pickClient(wizard, host);
        press(wizard, GwtWizard.NEXT_BUTTON);
        // The wait ends only when the plug-in's page is current, so callers start from that page.
        TestSupport.await(() -> "page_plugin_recover_paths".equals(wizard.getPageName(wizard.getCurrentPage())));
        return wizard;
    }

    private static void pickClient(GwtWizard wizard, String name) throws Exception {
        // The selection is queued on the EDT and then awaited in the panel's client attribute, so
        // the caller goes on only after the wizard has taken the choice. Every item whose text
        // equals the name is selected in turn, so with duplicates the last one stays, and with no
        // match nothing is selected.
        SwingUtilities.invokeLater(() -> {
            JComboBox<?> box = (JComboBox<?>) wizard.getPanel().getDisplay("wizard_base.client").getWidget();
            for (int i = 0; i < box.getItemCount(); i++) {
                if (box.getItemAt(i).toString().equals(name)) {
                    box.setSelectedIndex(i);
                }
            }
        });
        TestSupport.await(() -> name.equals(wizard.getPanel().getStringValueForAttrInPanel("wizard_base.client", "client")));
    }

    /** Presses Close: the exit dialog asks whether to save. */
    private static JDialog close(GwtWizard wizard) throws Exception {
        // invokeLater lets this method go on to poll for the exit dialog while the click's handler
        // runs; invokeAndWait would not return until that handler had finished.
        SwingUtilities.invokeLater(() -> button(wizard.getWindow(), GwtDialog.CLOSE_BUTTON).doClick());
        JDialog[] exit = new JDialog[1];
        // The found dialog is stored in the array so the lambda can hand it back.
        TestSupport.await(() -> (exit[0] = exitDialog()) != null);
        return exit[0];
    }

    /** Enters the name (null: keeps the one shown) in the exit dialog and presses Save there. */
    private static void save(JDialog exit, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (name != null) {
                // The name is set through the panel that owns the exitdialog_base.name component,
                // so the panel's attribute holds it before Save is clicked in the same EDT task.
                GtObjectPanel.getPanelOf(find(exit, "exitdialog_base.name"))
                    .setValueForAttrInPanel("exitdialog_base.name", new GtValue(name));
            }
            button(exit, "Save").doClick();
        });
    }

    private GtAttrList created() {
        // Only the first create_resource request is returned, and null before any has arrived.
        return console.server.getRequests().stream().filter(r -> r.message().equals("networker/create_resource"))
            .map(BackupServer.Request::query).map(q -> q.getAttrList()).findFirst().orElse(null);
    }

    /**
     * Returns the first visible dialog titled Save Progress, or null.
     */
    private static JDialog exitDialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isVisible() && "Save Progress".equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private static AbstractButton button(Component root, String text) {
        // Returns null when no button has the text, which lets tests assert that a button is
        // absent.
        return (AbstractButton) find(root, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
    }

    private static Component find(Component root, String name) {
        return find(root, c -> name.equals(c.getName()));
    }

    /**
     * Searches depth-first, testing root before its children, and returns the first match in
     * component order or null.
     */
    private static Component find(Component root, java.util.function.Predicate<Component> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                Component found = find(c, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
