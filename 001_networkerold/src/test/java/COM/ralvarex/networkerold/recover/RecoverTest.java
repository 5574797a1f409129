/*
 * Tests the Recover server node: its two recover tables, starting, scheduling, stopping and
 * deleting a recover, reopening a saved recover in the wizard, the job log on the Check Results
 * page, parsing recover stdin, and the reduced offer on an older server. Each test starts a
 * console, selects the first child of the Recover root, and closes the console afterwards. Rows
 * are found through row and cell by any cell equal to the recover's name. Actions run through
 * perform, which selects that row and invokes the node's details action on the EDT. Many checks
 * wait with TestSupport.await because the tables fill and change as the node polls the server.
 */
package COM.ralvarex.networkerold.recover;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The recover tables, start (now or scheduled), stop, delete a recover, the native tools (before 8.1);
 * the job log of the check results page; the recover stdin the tables read.
 */
class RecoverTest {

    /**
     * Replaced for each test. before81OnlyTheNativeToolIsOffered closes the default console and
     * sets both fields again through start(version).
     */
    private Console console;
    private RecoverNWServerNode node;

    @BeforeEach
    void start() throws Exception {
        start(null);
    }

    /** A console on a server of the version (null: the newest), its Recover server node selected. */
    private void start(String version) throws Exception {
        console = TestSupport.start(version);
        // Expansion and selection run in one EDT task and finish before start returns, so node is
        // set before any test reads it.
        SwingUtilities.invokeAndWait(() -> {
            node = (RecoverNWServerNode) console.root("Recover").expand()[0];
            console.select("Recover", node);
        });
    }

    @AfterEach
    void stop() {
        console.close();
    }

    @Test
    void tablesShowTheRecoversByTheirJobs() throws Exception {
        TestSupport.await(() -> row(table("recover completed"), "home-alpha") >= 0);
        assertTrue(row(table("recover current"), "restore-etc") >= 0);
        assertEquals("Configured", cell(table("recover completed"), "home-alpha", "Status"));
        assertEquals("/home", cell(table("recover completed"), "home-alpha", "Recover Files"));
        // The totals are awaited apart from the rows, since they may still be null when the rows
        // show; the count must then be 1.
        TestSupport.await(() -> node.getPanel().getValueForAttrInPanel("recover totals", "recover totals") != null);
        assertEquals(1, node.getPanel().getValueForAttrInPanel("recover totals", "recover totals").getIntValue());
    }

    @Test
    void startedRecoverRunsAndCompletes() throws Exception {
        TestSupport.await(() -> row(table("recover completed"), "home-alpha") >= 0);
        perform("recover completed", "home-alpha", RecoverNWServerNode.StartRecoverAction.class);
        // The first update_resource request the server received is the one sent by Start. It sets
        // status "Start now" and carries wizard data whose furthest page is 3.
        GtAttrList update = console.server.getRequests().stream().filter(r -> r.message().equals("networker/update_resource"))
            .findFirst().orElseThrow().query().getAttrList();
        assertEquals("Start now", update.getSingleValueForAttr("status").getStringValue());
        assertTrue(update.getSingleValueForAttr("wizard data").getStringValue().contains("int \"furthest page\" = 3;"));
        // The recover first appears among current recovers and later reaches Succeeded in the
        // completed table.
        TestSupport.await(() -> row(table("recover current"), "home-alpha") >= 0);
        TestSupport.await(() -> "Succeeded".equals(cell(table("recover completed"), "home-alpha", "Status")));
    }

    @Test
    void recoverToStartLaterIsScheduledUntilItsTime() throws Exception {
        TestSupport.await(() -> row(table("recover completed"), "home-alpha") >= 0);
        // A recover resource is created straight through the provider with status "Start later"
        // and a start date three seconds ahead, in whole seconds.
        GtObject later = new GtObject();
        later.addAttr(new GtAttr("server_name", new GtValue(console.provider.getCurrentServer())));
        later.addAttr(new GtAttr("type", new GtValue("NSR recover")));
        later.addAttr(new GtAttr("name", new GtValue("etc-later")));
        later.addAttr(new GtAttr("client", new GtValue("alpha")));
        later.addAttr(new GtAttr("status", new GtValue("Start later")));
        later.addAttr(new GtAttr("start date", GtValue.createGtValueTime(System.currentTimeMillis() / 1000 + 3)));
        console.provider.sendMessage("networker/create_resource", later);

        // The recover shows as Scheduled until its start date passes, then runs to Succeeded
        // without any start action.
        TestSupport.await(() -> "Scheduled".equals(cell(table("recover completed"), "etc-later", "Status")));
        TestSupport.await(() -> "Succeeded".equals(cell(table("recover completed"), "etc-later", "Status")));
    }

    @Test
    void stopInterruptsTheRunningRecover() throws Exception {
        TestSupport.await(() -> row(table("recover current"), "restore-etc") >= 0);
        SwingUtilities.invokeAndWait(() -> table("recover current").setRowSelectionInterval(row(table("recover current"),
            "restore-etc"), row(table("recover current"), "restore-etc")));
        long before = polls();
        TestSupport.await(() -> polls() > before + 1); // the row stays selected while its duration changes
        // Stop is performed on the row that is still selected, with no row named.
        perform(RecoverNWServerNode.StopRecoverAction.class);
        TestSupport.await(() -> "Interrupted".equals(cell(table("recover completed"), "restore-etc", "Status")));
        // After Interrupted shows, three more polls are awaited and the status is read again, so a
        // later poll must not change it back.
        long polls = TestSupport.sent(console, "networker/poll_recover_job_info");
        TestSupport.await(() -> TestSupport.sent(console, "networker/poll_recover_job_info") > polls + 2);
        assertEquals("Interrupted", cell(table("recover completed"), "restore-etc", "Status"));
    }

    @Test
    void deleteRemovesTheRecover() throws Exception {
        TestSupport.await(() -> row(table("recover completed"), "home-alpha") >= 0);
        perform("recover completed", "home-alpha", RapResourceDeleteAction.class);
        TestSupport.await(() -> row(table("recover completed"), "home-alpha") < 0);
        // Exactly one delete_resource request reaches the server.
        assertEquals(1, TestSupport.sent(console, "networker/delete_resource"));
    }

    @Test
    void checkResultsPageShowsAndExportsTheJobLog() throws Exception {
        TestSupport.await(() -> row(table("recover completed"), "home-alpha") >= 0);
        perform("recover completed", "home-alpha", RecoverNWServerNode.OpenRecoverWizardAction.class);
        // The wizard opened for the node is looked up in RecoverWizard.openWizards by that node.
        RecoverWizard wizard = RecoverWizard.openWizards.get(node);
        RecoverCheckResultsPage page = (RecoverCheckResultsPage) wizard.getCommonPage("Check Results");
        // Registering the page as an observer of recover_job_info on the current server gives it
        // the job info of the recover started next.
        console.provider.registerObserver("recover_job_info", console.provider.getCurrentServer(), page);
        perform("recover completed", "home-alpha", RecoverNWServerNode.StartRecoverAction.class);

        String[] log = new String[1]; // the log is read when the recover starts, and grows as the recover writes it
        // The log is read on the EDT inside each check, and an exception there is rethrown
        // unchecked. String.valueOf turns a missing value into "null", so contains can still be
        // called on it.
        TestSupport.await(() -> {
            try {
                SwingUtilities.invokeAndWait(() -> log[0] = String.valueOf(wizard.getPanel()
                    .getValueForAttrInPanel("wizard_base.recover log", "recover log")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return log[0].contains("Received 1 file(s)");
        });
        // The log file is fetched once with fileaccess_fetchasync, however much the log grows.
        assertEquals(1, TestSupport.sent(console, "networker/fileaccess_fetchasync"));
        JProgressBar progress = (JProgressBar) wizard.getPanel().getDisplay("wizard_base.percentage_complete").getWidget();
        // The run counts as over once the progress bar reads Succeeded and is no longer
        // indeterminate.
        TestSupport.await(() -> "Succeeded".equals(progress.getString()) && !progress.isIndeterminate());

        Path export = Files.createTempFile("recover", ".log");
        page.exportLogFile(export.toFile());
        // The export is checked by awaiting the file's content, so a file written after
        // exportLogFile returns also passes; the temporary file is then deleted.
        TestSupport.await(() -> read(export).contains("Received 1 file(s)"));
        Files.delete(export);
        SwingUtilities.invokeAndWait(() -> wizard.getWizard().dispose());
    }

    @Test
    void openedRecoverResumesAtItsFurthestPageWithThePluginLoaded() throws Exception {
        TestSupport.await(() -> row(table("recover completed"), "home-alpha") >= 0);
        SwingUtilities.invokeAndWait(() -> table("recover completed").setRowSelectionInterval(row(table("recover completed"), "home-alpha"),
            row(table("recover completed"), "home-alpha")));
        long polls = polls();
        TestSupport.await(() -> polls() > polls + 1); // the row stays selected while the polls show the same rows
        // The wizard is opened on the row still selected, with no row named.
        perform(RecoverNWServerNode.OpenRecoverWizardAction.class);
        RecoverWizard wizard = RecoverWizard.openWizards.get(node);
        GwtWizard pages = wizard.getWizard();
        // An opened recover resumes on its furthest page, page_run_recover, and its remote agent
        // is already set.
        TestSupport.await(() -> "page_run_recover".equals(pages.getPageName(pages.getCurrentPage())));
        assertNotNull(wizard.getRemoteAgent());
        // From the first page the order is plug-in paths, volume info, then run, so a reopened
        // recover has the plug-in's page in place.
        int plugin = pages.getPageAfter(pages.getFirstPage());
        assertEquals("page_plugin_recover_paths", pages.getPageName(plugin));
        assertEquals("page_get_volume_info", pages.getPageName(pages.getPageAfter(plugin)));
        assertEquals("page_run_recover", pages.getPageName(pages.getPageAfter(pages.getPageAfter(plugin))));
        SwingUtilities.invokeAndWait(pages::dispose);

        GwtDialog.recordedMessages.clear();
        // restore-etc carries no wizard data, so opening it records a message instead of showing a
        // wizard.
        perform("recover current", "restore-etc", RecoverNWServerNode.OpenRecoverWizardAction.class); // no wizard data
        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("configured outside of NMC")));
    }

    /**
     * Reads the whole file and turns an IOException into an UncheckedIOException, so the await
     * condition that calls it has no checked exception to handle.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void recoverStdinGivesThePathsTheTimeAndTheExcludes() throws Exception {
        // The parser is an inner class of the node, so it is created on this test's node instance.
        RecoverNWServerNode.RecoverStdInParser parser = node.new RecoverStdInParser();
        // The ampersand in "/srv/a&b" is written raw in the input and must come back unchanged,
        // and the two excludepath elements come back joined by ", ".
        parser.parse("<xml><browsetime>03/15/12 10:05:00</browsetime><recoverpath>/srv/a&b</recoverpath>\n"
            + "<recoverpath>/etc</recoverpath><excludepath>/srv/tmp</excludepath><excludepath>/srv/log</excludepath></xml>");
        assertEquals("[/srv/a&b][/etc]", "[" + parser.getRecoverPath().valueAt(0).getStringValue() + "]["
            + parser.getRecoverPath().valueAt(1).getStringValue() + "]");
        assertEquals("/srv/tmp, /srv/log", parser.getExcludePath());
        // getYear counts from 1900, so "03/15/12" is 2012 and gives 112.
        assertEquals(112, parser.getBrowseTime().getYear());
        // A second parse on the same parser starts over: this input gives one recover path only
        // and no browse time.
        parser.parse("<xml><recoverpath>/home</recoverpath></xml>");
        assertEquals(1, parser.getRecoverPath().size());
        assertNull(parser.getBrowseTimeStr());
    }

    @Test
    void before81OnlyTheNativeToolIsOffered() throws Exception {
        console.close();
        // The default console is closed first, and a console on 8.0.2 then replaces it.
        start("8.0.2");
        assertTrue(find(node.getPanel(), "banner").getText().contains("does not support"));
        BasicAction[] actions = console.root("Recover").getDetailsActionsForNode(RecoverNWServerNode.class);
        assertFalse(Arrays.stream(actions).anyMatch(a -> a instanceof RecoverNWServerNode.NewRecoverAction));
        SwingUtilities.invokeAndWait(() -> console.root("Recover")
            .getDetailsActionForNode(RecoverNWServerNode.class, RecoverNWServerNode.NWLaunchNWRecover.class)
            .actionPerformed(new ActionEvent(this, 0, null)));
        // The native tool launches as the only spawned window, and its command names the current
        // server.
        assertEquals(List.of("nwrecover -s " + console.provider.getCurrentServer()), console.provider.getSpawnedWindows());
    }

    /**
     * Searches depth-first for a JLabel with that component name. A component with the name that
     * is not a JLabel is searched inside, and null means no match.
     */
    private static JLabel find(Container root, String name) {
        for (Component c : root.getComponents()) {
            if (name.equals(c.getName()) && c instanceof JLabel) {
                return (JLabel) c;
            }
            JLabel found = c instanceof Container ? find((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Selects the row of the recover in the table and performs the node's details action of that class. */
    private void perform(String table, String name, Class<? extends BasicAction> action) throws Exception {
        // row gives -1 for a name that is not shown, and setRowSelectionInterval rejects -1, so
        // callers await the row before calling this.
        SwingUtilities.invokeAndWait(() -> table(table).setRowSelectionInterval(row(table(table), name), row(table(table), name)));
        perform(action);
    }

    /** Performs the node's details action of that class on the rows selected. */
    private void perform(Class<? extends BasicAction> action) throws Exception {
        // The action is looked up by the node's class, not by the node, and is run on the EDT with
        // this test as the event source.
        SwingUtilities.invokeAndWait(() -> console.root("Recover").getDetailsActionForNode(RecoverNWServerNode.class, action)
            .actionPerformed(new ActionEvent(this, 0, null)));
    }

    private long polls() {
        // Counts every request received so far whose message ends with poll_recover_job_info, so
        // comparing two counts tells how many polls passed in between.
        return console.server.getRequests().stream().filter(r -> r.message().endsWith("poll_recover_job_info")).count();
    }

    private JTable table(String name) {
        return (JTable) node.getPanel().getDisplay(name).getWidget();
    }

    /**
     * Scans each cell row by row and returns the first row holding the name in any column, or -1.
     */
    private static int row(JTable table, String name) {
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                if (name.equals(table.getValueAt(r, c))) {
                    return r;
                }
            }
        }
        return -1;
    }

    private static Object cell(JTable table, String name, String column) {
        int r = row(table, name);
        // The r >= 0 condition ends the loop at once when the recover is not shown; a column name
        // that is not found also gives null.
        for (int c = 0; r >= 0 && c < table.getColumnCount(); c++) {
            if (column.equals(table.getColumnName(c))) {
                return table.getValueAt(r, c);
            }
        }
        return null;
    }
}
