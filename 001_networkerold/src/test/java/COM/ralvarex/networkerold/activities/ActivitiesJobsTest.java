/*
 * Drives the Monitoring task of a console against its server: each test waits until the poll shows
 * a row, selects it, performs an action on the event thread and then checks the outcome, mostly by
 * asking the server for jobs with jobd_query_job through the console's provider or by counting the
 * requests it received. The console and its Monitoring server node are set before each test; every
 * dialog is disposed and the console closed after it. Tests that need an older release close the
 * first console and start another at that version.
 */
package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerSystemPrefsAction;
import COM.ralvarex.networkerold.TestSupport;
import com.jidesoft.docking.DockableFrame;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.BackupServer;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The jobs on the rows of the Monitoring tables and the manual clone history. */
class ActivitiesJobsTest {

    private Console console;
    /**
     * The Monitoring server node whose panel holds the tables; edt and selectArchiveRequest also
     * hold its lock while they run.
     */
    private ActivitiesNWServerNode server;

    @BeforeEach
    void start() throws Exception {
        // Each test starts at the newest version; a test needing an older release closes this
        // console and calls start(version) again.
        start(null);
    }

    /** A console on a server of the version (null: the newest), its Monitoring server node selected. */
    private void start(String version) throws Exception {
        console = TestSupport.start(version);
        // Expanding and selecting run on the event thread; invokeAndWait makes sure server is set
        // before the test goes on. The first child of the Monitoring root is the server node.
        SwingUtilities.invokeAndWait(() -> {
            server = (ActivitiesNWServerNode) console.root("Monitoring").expand()[0];
            console.select("Monitoring", server);
        });
    }

    @AfterEach
    void stop() {
        // A test that fails can leave dialogs open; disposing them keeps window(), which takes any
        // showing dialog whose title ends with the text, from finding them in the next test.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog) {
                w.dispose();
            }
        }
        console.close();
    }

    @Test
    void startingAGroupRunsItsClients() throws Exception {
        select("groups", "Default");
        // Default is not running at the start, so Stop is not offered; perform then fails the test
        // if Start is not enabled.
        assertFalse(action(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class).isEnabled());
        perform(ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class);

        // The run is the Default savegroup job with the highest id; its three child jobs are the
        // client save jobs.
        GtAttrList run = latest(jobs("savegroup job", "Default"));
        assertEquals("SESSION ACTIVE", text(run, "job state"));
        assertEquals(3, children(run).size());
        // The table's status only changes when the next poll comes in, hence the wait.
        TestSupport.await(() -> "Running".equals(cell("groups", "Default", "status_string")));
    }

    @Test
    void stoppingAGroupCancelsItsRunAndRestartRunsWhatDidNotSucceed() throws Exception {
        select("groups", "Nightly");
        // Nightly is already running (job 1010 with child 1012), so Start is disabled and Stop is
        // offered.
        assertFalse(action(ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class).isEnabled());
        perform(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class);
        assertEquals("CANCELLED", text(job("1010"), "job state"));
        assertEquals("CANCELLED", text(job("1012"), "job state"));
        // Of the 4 save sets only one had succeeded, so the log counts 3 as cancelled.
        TestSupport.await(() -> row("log", "server message", "Savegroup Nightly cancelled, 4 save set(s) (1 succeeded, 3 cancelled)") >= 0);

        TestSupport.await(() -> "Interrupted".equals(cell("groups", "Nightly", "status_string")));
        select("groups", "Nightly");
        perform(ActivitiesNWGroupActions.ActivitiesNWRestartGroupAction.class);
        GtAttrList rerun = latest(jobs("savegroup job", "Nightly"));
        assertNotEquals("1010", text(rerun, "job id"));
        // The rerun has a new job id and holds only the save sets that did not succeed in the
        // stopped run.
        assertEquals(List.of("/etc", "All", "/home"), children(rerun).stream().map(j -> text(j, "name")).toList());

        TestSupport.await(() -> "Running".equals(cell("groups", "Nightly", "status_string")));
        select("groups", "Nightly"); // the stopped run, now a previous one, reads as interrupted
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        GwtDialog details = details().groupDetailsDialog;
        JComboBox<?> runs = (JComboBox<?>) details.getPanel().getDisplay("last_run_time").getWidget();
        // The last entry of the run chooser is the earlier run here, the stopped job 1010, shown
        // by its start time.
        edt(() -> runs.setSelectedIndex(runs.getItemCount() - 1));
        assertEquals(date(job("1010")), runs.getSelectedItem().toString());
        assertEquals("Interrupted", ((JTextComponent) details.getPanel().getDisplay("completion status").getWidget()).getText());
    }

    /**
     * The run chooser of a group that ran before: its runs read as dates, and the previous run (seed job 1001,
     * progress 1/1/0) as Succeeded, also after the focus came back to the Operations table that had it before the
     * right-click's menu (Java reports the menu's hold on the keys as a permanent loss to the window's root pane).
     */
    @Test
    void groupDetailsShowAPreviousRunChosenByItsDate() throws Exception {
        select("groups", "Default");
        perform(ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class);
        TestSupport.await(() -> "Running".equals(cell("groups", "Default", "status_string")));
        select("groups", "Default");
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        GwtDialog details = details().groupDetailsDialog;
        // The Operations table of the server node, whose focus listeners get the simulated loss
        // and gain.
        JTable operations = (JTable) display("nsr_opstat").getWidget();
        JRootPane root = SwingUtilities.getRootPane(operations);
        // The listeners are called directly with the root pane as the other component, as no real
        // focus change happens on a console that is not shown.
        edt(() -> {
            for (FocusListener l : operations.getFocusListeners()) {
                l.focusLost(new FocusEvent(operations, FocusEvent.FOCUS_LOST, false, root));
                l.focusGained(new FocusEvent(operations, FocusEvent.FOCUS_GAINED, false, root));
            }
        });

        JComboBox<?> runs = (JComboBox<?>) details.getPanel().getDisplay("last_run_time").getWidget();
        assertEquals(date(latest(jobs("savegroup job", "Default"))), runs.getSelectedItem().toString());
        assertEquals(2, runs.getItemCount()); // the current run and 1001, each once
        // Cleared so the check below sees only messages raised by changing the run.
        GwtDialog.recordedMessages.clear();
        edt(() -> runs.setSelectedIndex(runs.getItemCount() - 1));
        assertEquals(date(job("1001")), runs.getSelectedItem().toString());
        assertEquals(List.of(), GwtDialog.recordedMessages);
        assertEquals("Succeeded", ((JTextComponent) details.getPanel().getDisplay("completion status").getWidget()).getText());
    }

    @Test
    void groupDetailsShowTheRunsJobsAndTheFullLogOfOne() throws Exception {
        select("groups", "Nightly");
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        GwtDialog details = details().groupDetailsDialog;
        // Opening the details sends exactly one job query; the tables then fill from the polls, so
        // their rows are awaited.
        assertEquals(1, TestSupport.sent(console, "networker/jobd_query_job"));
        TestSupport.await(() -> rows(details, "completed_successfully").contains("/home")
            && rows(details, "currently_running").contains("/etc"));

        SwingUtilities.invokeAndWait(() -> ((TableGtAttrDisplay) details.getPanel().getDisplay("completed_successfully"))
            .setSelection(new GtAttr("name", new GtValue("/home"))));
        // With /home selected in Completed Successfully, Show Messages opens a window whose Get
        // Full Log reads the log with exactly one fileaccess_read request.
        press(details.getWindow(), "Show Messages");
        Window messages = window("Show Messages");
        press(messages, "Get Full Log");
        TestSupport.await(() -> TestSupport.sent(console, "networker/fileaccess_read") == 1);
        assertTrue(texts(messages).stream().anyMatch(t -> t.contains("alpha:/home completed")));
        press(messages, "OK");
        // Closing the messages window ends the file access with one disconnect request.
        TestSupport.await(() -> TestSupport.sent(console, "networker/fileaccess_disconnect") == 1);

        edt(() -> ((TableGtAttrDisplay) details.getPanel().getDisplay("cloning"))
            .setSelection(new GtAttr("name", new GtValue("Nightly clone"))));
        press(details.getWindow(), "Clone Details");
        assertTrue(texts(window("Nightly clone Details")).contains("Succeeded"));
        // The clone details list the save sets the clone saved successfully, here only /home.
        assertEquals(List.of("/home"), column(details().cloneInGroupDetailsDialog, "status_successful_ss", "saveset_name"));

        // a row of another table clears Cloning's, and its buttons stay through the polls
        edt(() -> ((TableGtAttrDisplay) details.getPanel().getDisplay("completed_successfully"))
            .setSelection(new GtAttr("name", new GtValue("/home"))));
        long polls = TestSupport.sent(console, "networker/poll_group_details");
        // Waiting for at least two more group detail polls makes sure a whole poll ran after the
        // selection moved to the other table.
        TestSupport.await(() -> TestSupport.sent(console, "networker/poll_group_details") > polls + 1);
        // An empty run on the event thread applies the updates the polls queued before the checks
        // read the panel.
        edt(() -> { });
        assertNull(details.getPanel().getSelection("cloning"));
        assertTrue(TestSupport.button(details.getWindow(), "Show Messages").isEnabled());
        assertFalse(TestSupport.button(details.getWindow(), "Clone Details").isEnabled());
    }

    @Test
    void groupDetailsBeforeKeystoneComeInOneAnswer() throws Exception {
        console.close();
        start("7.2.0");
        select("groups", "Nightly");
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        GwtDialog details = details().groupDetailsDialog;
        // At 7.2.0 the tables are already full when the dialog opens, so they are read without
        // waiting for a poll.
        assertEquals(List.of("/etc", "/home"), rows(details, "currently_running"));
        assertEquals(List.of("All"), rows(details, "waiting_to_run"));
    }

    /** Group details before 8.1: a group with a BMR client shows the BMR profiling pane. */
    @Test
    void groupDetailsBefore81ShowTheBmrPaneOfAGroupWithABmrClient() throws Exception {
        console.close();
        start("8.0.2");
        select("groups", "Nightly");
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        // At 8.0.2 the group dialog carries a bmr_profiling display.
        assertNotNull(details().groupDetailsDialog.getPanel().getDisplay("bmr_profiling"));
    }

    @Test
    void statusDecidesWhichRunActionsAreOffered() {
        // Runs every numeric status 0 to 9 through the rules: for example status 4 lets a group be
        // started but not restarted or stopped, and lets a clone be stopped but not started.
        for (int status = 0; status <= 9; status++) {
            assertEquals(status >= 1 && status <= 4, ActivitiesNWGroupActions.groupCanBeStarted(status));
            assertEquals(status == 2 || status == 3, ActivitiesNWGroupActions.groupCanBeRestarted(status));
            assertEquals(status >= 5 && status <= 8, ActivitiesNWGroupActions.groupCanBeStopped(status));
            assertEquals(status >= 1 && status <= 4, ActivitiesNWDPPolicyActions.dpPolicyCanBeStarted(status));
            assertEquals(status == 5, ActivitiesNWDPPolicyActions.dpPolicyCanBeStopped(status));
            assertEquals(status >= 1 && status <= 5 && status != 4, ActivitiesNWCloneActions.cloneCanBeStarted(status));
            assertEquals(status == 4, ActivitiesNWCloneActions.cloneCanBeStopped(status));
        }
        // Archive requests are judged by their status text: only a running one can be stopped,
        // only a scheduled one disabled, and any other can be started.
        for (String status : List.of("Running", "Scheduled", "Idle", "Disabled")) {
            assertEquals(!status.equals("Running"), ActivitiesNWArchiveReqActions.archivereqCanBeStarted(status));
            assertEquals(status.equals("Running"), ActivitiesNWArchiveReqActions.archivereqCanBeStopped(status));
            assertEquals(status.equals("Scheduled"), ActivitiesNWArchiveReqActions.archivereqCanBeDisabled(status));
        }
        for (String status : List.of("Running", "Queued", "Succeeded", "Cancelled")) {
            // Only a running or queued operation can be stopped; a succeeded or cancelled one
            // cannot.
            assertEquals(status.equals("Running") || status.equals("Queued"), ActivitiesNWOpStatusActions.opStatusCanBeStopped(status));
        }
    }

    @Test
    void policyStartsStopsAndShowsItsRun() throws Exception {
        select("groups", "Gold");
        perform(ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class);
        // A policy run is a policy job whose first child is the backup-gold workflow.
        GtAttrList run = latest(jobs("policy job", "Gold"));
        assertEquals("backup-gold", text(children(run).get(0), "name"));
        TestSupport.await(() -> row("log", "server message", "Policy Gold started") >= 0);
        select("Save Sessions", "web01"); // the VM that Gold protects through vba1, backed up by it
        // The cells are read from the JTable as shown, so the model row is turned into the view
        // row first.
        assertEquals(List.of("vba1.example.com", "vba1.example.com"), shown("Save Sessions", "web01", "VBA Name", "Proxy Name"));
        assertFalse(action(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class).isEnabled());

        TestSupport.await(() -> "Running".equals(cell("groups", "Gold", "status_string")));
        select("groups", "Gold");
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        TestSupport.await(() -> rows(details().groupDetailsDialog, "currently_running").contains("backup-gold"));
        // Stop acts on Gold, the selected group, while its details dialog is still open, and
        // cancels the run's job.
        perform(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class);
        assertEquals("CANCELLED", text(job(text(run, "job id")), "job state"));
    }

    @Test
    void cloneShowsItsLastRunThenStartsAndStops() throws Exception {
        select("clones", "nightly-clone");
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        // Before Start the clone details already show the last run, with All as the saved save
        // set.
        TestSupport.await(() -> column(details().cloneDetailsDialog, "status_successful_ss", "saveset_name").equals(List.of("All")));
        assertTrue(texts(details().cloneDetailsDialog.getWindow()).contains("Succeeded"));
        assertFalse(action(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class).isEnabled());

        perform(ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class);
        GtAttrList run = latest(jobs("clone job", "nightly-clone"));
        assertEquals("SESSION ACTIVE", text(run, "job state"));
        TestSupport.await(() -> "Running".equals(cell("clones", "nightly-clone", "status_string")));
        select("clones", "nightly-clone");
        select("groups", "Nightly");
        rightClick("clones", "name", "nightly-clone"); // a selected row: its menu acts on it, not on Nightly
        perform(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class);
        assertEquals("CANCELLED", text(job(text(run, "job id")), "job state"));
        // Stopping the clone leaves Nightly's run, job 1010, active.
        assertEquals("SESSION ACTIVE", text(job("1010"), "job state"));
    }

    @Test
    void aCloneRunThatEndedListsTheSaveSetsItCloned() throws Exception {
        select("clones", "nightly-clone");
        perform(ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class);
        Thread.sleep(30_000); // a run ends after 30 s
        // Once the run has ended the status reads Successful on the next poll.
        TestSupport.await(() -> "Successful".equals(cell("clones", "nightly-clone", "status_string")));
        select("clones", "nightly-clone");
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        // containsAll lets the list hold more save sets than the two checked.
        TestSupport.await(() -> column(details().cloneDetailsDialog, "status_successful_ss", "saveset_name")
            .containsAll(List.of("All", "/home")));
    }

    @Test
    void stoppingASessionCancelsItsJob() throws Exception {
        TestSupport.await(() -> row("Save Sessions", "job id", "1012") >= 0);
        rightClick("Save Sessions", "job id", "1012");
        perform(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class);
        assertEquals("CANCELLED", text(job("1012"), "job state"));
        // Stopping a session cancels only that job; its parent run 1010 stays active.
        assertEquals("SESSION ACTIVE", text(job("1010"), "job state"));

        select("groups", "Default"); // a run one of whose jobs was stopped ends interrupted
        perform(ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class);
        // The first child of the new Default run is the session that gets stopped.
        String save = text(children(latest(jobs("savegroup job", "Default"))).get(0), "job id");
        TestSupport.await(() -> row("Save Sessions", "job id", save) >= 0);
        rightClick("Save Sessions", "job id", save);
        perform(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class);
        Thread.sleep(30_000); // a run ends after 30 s
        TestSupport.await(() -> "Interrupted".equals(cell("groups", "Default", "status_string")));
        // One cancelled and two succeeded save sets make the run end interrupted, and the log
        // reports those counts.
        assertTrue(row("log", "server message", "Savegroup Default cancelled, 3 save set(s) (1 cancelled, 2 succeeded)") >= 0);
    }

    @Test
    void stoppingARecoverPipeStopsItsParentAndStoppingARecoverStopsTheResourcesRun() throws Exception {
        select("Synthetic Full Sessions", "job id", "1502");
        perform(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class);
        // Stopping the pipe job 1502 also cancels job 1501, its parent.
        assertEquals("CANCELLED", text(job("1501"), "job state"));
        assertEquals("CANCELLED", text(job("1502"), "job state"));

        select("Recover Sessions", "job id", "1201");
        perform(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class);
        // Job 1201 is stopped from the Recover Sessions table.
        assertEquals("CANCELLED", text(job("1201"), "job state"));
    }

    @Test
    void operationStops() throws Exception {
        select("nsr_opstat", "operation instance", "5001");
        perform(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class);
        // The row is named lib1; its status turns Cancelled on a later poll.
        TestSupport.await(() -> "Cancelled".equals(cell("nsr_opstat", "lib1", "status")));
        assertEquals(1, console.server.getRequests().stream()
            .filter(r -> r.message().equals("networker/start_nsr_opstat_operation")).count()); // one stop a selected operation
    }

    @Test
    void operationTakesTheInputItAsksFor() throws Exception {
        select("nsr_opstat", "operation instance", "5001");
        perform(ActivitiesNWProxyActions.ActivitiesNWSupplyInputProxyAction.class);
        // The input goes out as a start_nsr_opstat_operation request whose operation is
        // prompt_yes.
        assertEquals("prompt_yes", text(last("networker/start_nsr_opstat_operation"), "operation"));
        // After the input the action stops being enabled within the wait.
        TestSupport.await(() -> !action(ActivitiesNWProxyActions.ActivitiesNWSupplyInputProxyAction.class).isEnabled());
    }

    @Test
    void operationDetailsShowItsRecord() throws Exception {
        select("nsr_opstat", "operation instance", "5001");
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        // The details window of the operation lib1 shows its record as text, operation included.
        assertTrue(texts(window("lib1 Details")).stream().anyMatch(t -> t.contains("operation: Label")));
    }

    @Test
    void manualCloneHistoryListsTheJobsAndStopsOne() throws Exception {
        // The history action belongs to the server node and is fetched from the Monitoring root,
        // then run directly on the event thread.
        SwingUtilities.invokeAndWait(() -> console.root("Monitoring").getNodeActionForNode(ActivitiesNWServerNode.class,
            ActivitiesNWJobActions.ActivitiesNWJobShowHistoryAction.class).actionPerformed(new ActionEvent(this, 0, null)));
        Window history = window("Show Manual Clone History");
        List<TableGtAttrDisplay> tables = new ArrayList<>();
        collect(history, TableGtAttrDisplay.class, tables);
        // The two tables of the history window are told apart by their component names, data and
        // details.
        TableGtAttrDisplay data = tables.stream().filter(t -> t.getName().equals("data")).findFirst().orElseThrow();
        TableGtAttrDisplay messages = tables.stream().filter(t -> t.getName().equals("details")).findFirst().orElseThrow();
        TestSupport.await(() -> data.getRowCount() == 2);

        SwingUtilities.invokeAndWait(() -> data.setSelection(new GtAttr("job id", new GtValue("1401"))));
        // Selecting job 1401 fills the details table with its messages; the first row is checked.
        assertEquals("cloning save set 3101 to pool 'Default Clone'",
            text(messages.getRowData(0).getAttrListValue(), "message string"));
        press(history, "Stop Selected Operation");
        // Stop Selected Operation sends one jobd_cancel_job request, after which the job reads as
        // cancelled.
        TestSupport.await(() -> TestSupport.sent(console, "networker/jobd_cancel_job") == 1);
        assertEquals("CANCELLED", text(job("1401"), "job state"));
    }

    @Test
    void archiveRequestDisablesStartsAndStops() throws Exception {
        selectArchiveRequest();
        assertFalse(action(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class).isEnabled());
        perform(ActivitiesNWArchiveReqActions.ActivitiesNWDisableArchiveReqAction.class);
        TestSupport.await(() -> "Disabled".equals(cell("archive_requests", "yearly-docs", "status_string")));
        // The row is selected again before each action, the helper waiting until the poll shows
        // it.
        select("archive_requests", "yearly-docs");
        perform(ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class);
        TestSupport.await(() -> "Running".equals(cell("archive_requests", "yearly-docs", "status_string")));
        select("archive_requests", "yearly-docs");
        perform(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class);
        TestSupport.await(() -> "Idle".equals(cell("archive_requests", "yearly-docs", "status_string")));
    }

    @Test
    void archiveRequestIsScheduled() throws Exception {
        selectArchiveRequest();
        perform(ActivitiesNWArchiveReqActions.ActivitiesNWArchiveReqScheduleAction.class);
        Window schedule = window("Schedule yearly-docs");
        GwtDialog.recordedMessages.clear();
        press(schedule, "OK"); // no time: sent without one, the server's refusal is shown and the dialog stays
        assertTrue(GwtDialog.recordedMessages.stream().anyMatch(m -> m.contains("no 'start_time'")));
        assertTrue(schedule.isShowing());
        List<JTextComponent> fields = new ArrayList<>();
        collect(schedule, JTextComponent.class, fields);
        // The first text field found in the schedule dialog is the start time field.
        SwingUtilities.invokeAndWait(() -> fields.get(0).setText("21:45"));
        press(schedule, "OK");
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("query_attributes", new GtValue(new GtAttrList(new GtAttr("type",
            new GtValue("NSR archive request"))))));
        // The server's own archive request resource is queried to check what was stored, not what
        // the dialog shows.
        GtAttrList request = console.provider.sendMessage("networker/query_resources", q, "").objectAt(0).getAttrList();
        assertEquals("21:45", text(request, "start time"));
        assertEquals("start later", text(request, "status"));
    }

    @Test
    void archiveRequestDetailsShowTheRequest() throws Exception {
        selectArchiveRequest();
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        assertTrue(texts(window("yearly-docs Details")).stream().anyMatch(t -> t.contains("save set: /home/docs")));
    }

    @Test
    void systemPreferencesOpenFromTheFileMenuWithTheServersDefinition() throws Exception {
        JMenuItem item = null;
        for (int i = 0; i < console.frame.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = console.frame.getJMenuBar().getMenu(i);
            // The inner loop only runs for the File menu, and keeps the last of its items whose
            // action opens the system preferences.
            for (int j = 0; j < menu.getItemCount() && menu.getText().equals("File"); j++) {
                item = menu.getItem(j).getAction() instanceof NetWorkerSystemPrefsAction ? menu.getItem(j) : item;
            }
        }
        // invokeLater, as the preferences dialog may block the event thread while it is shown.
        SwingUtilities.invokeLater(item::doClick);
        Window prefs = window(item.getText());
        // The dialog's definition is fetched with a psm/fetch request named
        // networker_system_prefs.
        assertEquals("networker_system_prefs", text(last("psm/fetch"), "name"));
        List<JTextComponent> fields = new ArrayList<>();
        collect(prefs, JTextComponent.class, fields);
        SwingUtilities.invokeAndWait(() -> fields.get(0).setText("10"));
        press(prefs, "OK");
        // OK with the first field set to 10 closes the dialog.
        TestSupport.await(() -> !prefs.isShowing());
    }

    @Test
    void viewShowsPanelsWithTheirCheckMarksMovesThemToTheTaskMonitorAndResets() throws Exception {
        BasicAction show = console.root("Monitoring").getNodeActionForNode(ActivitiesNWServerNode.class,
            ActivitiesNWServerNode.ShowDevicesAction.class);
        DockableFrame devices = server.dockingPanel.getDockingManager().getFrame("devices");
        assertTrue(((ActivitiesNWServerNode.ShowDevicesAction) show).getSelected());
        // Show Devices toggles the devices frame and its check mark together.
        edt(() -> show.actionPerformed(new ActionEvent(this, 0, null)));
        assertFalse(devices.isVisible());
        assertFalse(((ActivitiesNWServerNode.ShowDevicesAction) show).getSelected());
        edt(() -> show.actionPerformed(new ActionEvent(this, 0, null)));
        assertTrue(devices.isVisible());

        JComponent monitor = (JComponent) server.monitorTaskPanel.getParent();
        edt(() -> {
            // The frame is shown for the moment the popup needs, since Swing only shows a popup on
            // a component that is showing.
            console.frame.setVisible(true);
            JPopupMenu view = monitor.getComponentPopupMenu();
            view.show(monitor, 0, 0);
            for (Component item : view.getComponents()) {
                if (((JMenuItem) item).getAction() instanceof ActivitiesNWServerNode.TaskMonitorViewDevicesAction) {
                    ((JMenuItem) item).doClick();
                }
            }
            view.setVisible(false);
            console.frame.setVisible(false);
        });
        // The Task Monitor menu item moves the devices frame into the task monitoring panel.
        assertTrue(server.taskMonitoringPanel.getDockingManager().getAllFrameNames().contains("devices"));
        edt(() -> show.actionPerformed(new ActionEvent(this, 0, null)));
        // With devices moved, the Show Devices action toggles its tick off.
        assertFalse(((ActivitiesNWServerNode.ShowDevicesAction) show).getSelected());

        edt(() -> console.root("Monitoring").getNodeActionForNode(ActivitiesNWServerNode.class,
            ActivitiesNWServerNode.ResetToDefaultAction.class).actionPerformed(new ActionEvent(this, 0, null)));
        // Reset puts only log and alerts in the task monitor and makes devices visible in the main
        // panel again.
        assertEquals(List.of("log", "alerts"), server.taskMonitoringPanel.getDockingManager().getAllFrameNames());
        assertTrue(server.dockingPanel.getDockingManager().getFrame("devices").isVisible());
        assertTrue(((ActivitiesNWServerNode.ShowDevicesAction) show).getSelected()); // the tick follows the frame
    }

    // ---- helpers

    /** Shows the archive requests (a press in their frame starts their poll) and selects one. */
    private void selectArchiveRequest() throws Exception {
        // The frame's mouse listeners are called directly, under the node's lock, because no real
        // press can reach a console that is not shown.
        DockableFrame frame = server.dockingPanel.getDockingManager().getFrame("archive_requests");
        SwingUtilities.invokeAndWait(() -> {
            synchronized (server) {
                for (MouseListener l : frame.getMouseListeners()) {
                    l.mousePressed(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
                }
            }
        });
        select("archive_requests", "yearly-docs");
    }

    private ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction details() {
        // The details action keeps the dialogs it opened, such as groupDetailsDialog and
        // cloneDetailsDialog, which the tests read.
        return (ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)
            action(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
    }

    private static List<String> rows(GwtDialog dialog, String table) {
        // A table's rows are read by their name attribute.
        return column(dialog, table, "name");
    }

    /** The values of attr in the rows of a table of the dialog. */
    private static List<String> column(GwtDialog dialog, String table, String attr) {
        TableGtAttrDisplay d = (TableGtAttrDisplay) dialog.getPanel().getDisplay(table);
        List<String> values = new ArrayList<>();
        // A table the dialog lacks gives an empty list instead of failing.
        for (int r = 0; d != null && r < d.getRowCount(); r++) {
            values.add(text(d.getRowData(r).getAttrListValue(), attr));
        }
        return values;
    }

    /** The request of the last message of the name. */
    private GtAttrList last(String message) {
        // A message that was never sent makes sent.get(-1) throw.
        List<BackupServer.Request> sent = console.server.getRequests().stream().filter(r -> r.message().equals(message))
            .toList();
        return sent.get(sent.size() - 1).query().getAttrList();
    }

    /** The shown dialog of the title, once it is shown. */
    private static Window window(String title) throws Exception {
        // A one-element array lets the lambda record the window; the last matching showing dialog
        // wins, and String.valueOf turns a null title into text.
        Window[] found = new Window[1];
        TestSupport.await(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && String.valueOf(((JDialog) w).getTitle()).endsWith(title)) {
                    found[0] = w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the button of the label in the window (later, as a modal dialog may open from it). */
    private static void press(Component window, String label) throws Exception {
        List<AbstractButton> buttons = new ArrayList<>();
        collect(window, AbstractButton.class, buttons);
        // A label with no button fails the test through orElseThrow.
        AbstractButton button = buttons.stream().filter(b -> label.equals(b.getText())).findFirst().orElseThrow();
        SwingUtilities.invokeLater(button::doClick);
        // The empty run returns once the click has run, or, when the click opened a modal dialog,
        // once that dialog's own event loop has reached it.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static List<String> texts(Component window) {
        List<JTextComponent> fields = new ArrayList<>();
        collect(window, JTextComponent.class, fields);
        // The text of every text component of the window, in the depth-first order collect gives.
        return fields.stream().map(JTextComponent::getText).toList();
    }

    private static <T> void collect(Component c, Class<T> type, List<T> found) {
        // The component itself is checked before its children, so the results come depth first and
        // get(0) is the first found.
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, found);
            }
        }
    }

    private void select(String table, String name) throws Exception {
        select(table, "name", name);
    }

    /** Selects the row of the table whose attr is value, once the poll has shown it (not while a poll is shown). */
    private void select(String table, String attr, String value) throws Exception {
        // Waiting for the row keeps the selection from being set on a table the poll has not
        // filled yet.
        TestSupport.await(() -> row(table, attr, value) >= 0);
        edt(() -> display(table).setSelection(new GtAttr(attr, new GtValue(value))));
    }

    /** A right-click (the button pressed; the console is not shown, so no menu) on the row of the table whose attr is value. */
    private void rightClick(String table, String attr, String value) throws Exception {
        edt(() -> {
            JComponent t = display(table).getWidget();
            // row gives the model index; indexModelToTable turns it into the row shown, whose
            // first cell is pressed 2 px inside its corner.
            java.awt.Rectangle cell = display(table).getCellRect(display(table).indexModelToTable(row(table, attr, value)), 0, true);
            // Only the right-button press is sent; with no menu shown the press alone moves the
            // action's target to this row.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON3_DOWN_MASK,
                cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON3));
        });
    }

    private TableGtAttrDisplay display(String table) {
        return (TableGtAttrDisplay) server.getPanel().getDisplay(table);
    }

    private int row(String table, String attr, String value) {
        TableGtAttrDisplay d = display(table);
        // A missing table or value gives -1.
        for (int r = 0; d != null && r < d.getRowCount(); r++) {
            if (value.equals(text(d.getRowData(r).getAttrListValue(), attr))) {
                return r;
            }
        }
        return -1;
    }

    private String cell(String table, String name, String attr) {
        int r = row(table, "name", name);
        // null when the poll has not shown the row.
        return r < 0 ? null : text(display(table).getRowData(r).getAttrListValue(), attr);
    }

    /** The cells that the table shows in the row of the name, in the columns of the headings. */
    private List<Object> shown(String table, String name, String... headings) {
        JTable t = (JTable) display(table).getWidget();
        int r = display(table).indexModelToTable(row(table, "name", name));
        // Each heading is found through the column model, so moved columns still give the right
        // cell.
        return java.util.Arrays.stream(headings).map(h -> t.getValueAt(r, t.getColumnModel().getColumnIndex(h))).toList();
    }

    private BasicAction action(Class<?> type) {
        // The action as the details pane offers it for the server node.
        return console.root("Monitoring").getDetailsActionForNode(ActivitiesNWServerNode.class, type);
    }

    private void perform(Class<?> type) throws Exception {
        BasicAction action = action(type);
        // A disabled action fails the test with its class name instead of being performed
        // silently.
        assertTrue(action.isEnabled(), type.getSimpleName() + " is enabled");
        edt(() -> action.actionPerformed(new ActionEvent(this, 0, null)));
    }

    /** Runs on the event thread, not while a poll is shown. */
    private void edt(Runnable run) throws Exception {
        // Runs and waits on the event thread while holding the server node's lock.
        SwingUtilities.invokeAndWait(() -> {
            synchronized (server) {
                run.run();
            }
        });
    }

    /** The jobs the server holds of the type and name, as jobd_query_job answers them. */
    private List<GtAttrList> jobs(String type, String name) throws Exception {
        // Both filters apply, so only jobs of that type and that name come back.
        GtAttrList query = new GtAttrList(new GtAttr("type", new GtValue(type)));
        query.addAttr(new GtAttr("name", new GtValue(name)));
        return query(query);
    }

    private List<GtAttrList> query(GtAttrList filters) throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("query_attributes", new GtValue(filters)));
        // Sent through the console's own provider, the same path the console uses.
        GtObjectList reply = console.provider.sendMessage("networker/jobd_query_job", q, "networker/jobd_query_job");
        List<GtAttrList> rows = new ArrayList<>();
        reply.forEach(o -> rows.add(o.getAttrList()));
        return rows;
    }

    private GtAttrList job(String id) throws Exception {
        // get(0) throws when no job has the id.
        return query(new GtAttrList(new GtAttr("job id", new GtValue(id)))).get(0);
    }

    private List<GtAttrList> children(GtAttrList job) throws Exception {
        // A job's children are the jobs whose parent job id is its job id.
        return query(new GtAttrList(new GtAttr("parent job id", new GtValue(text(job, "job id")))));
    }

    private static GtAttrList latest(List<GtAttrList> jobs) {
        // Ids compare as numbers, so job 1000 counts as later than job 999 although "999" sorts
        // after "1000" as text; an empty list throws.
        return jobs.stream().max((a, b) -> Long.compare(Long.parseLong(text(a, "job id")), Long.parseLong(text(b, "job id"))))
            .orElseThrow();
    }

    /** The job's start time as the console shows a time. */
    private static String date(GtAttrList job) {
        // The start time is in seconds; for example 60 becomes 60000 ms before formatting.
        return GtUtils.dateTimeFormatter.format(new Date(Long.parseLong(text(job, "start time")) * 1000));
    }

    private static String text(GtAttrList al, String name) {
        // The first string value of the attribute.
        return GtAttr.firstStringValue(al.getAttr(name));
    }
}
