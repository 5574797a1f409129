package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.BackupServer;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The jobs on the rows of the Monitoring tables (A3-A18) and the manual clone history (T7). */
class ActivitiesJobsTest {

    private Console console;
    private ActivitiesNWServerNode server;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        SwingUtilities.invokeAndWait(() -> {
            server = (ActivitiesNWServerNode) console.root("Monitoring").expand()[0];
            console.select("Monitoring", server);
        });
    }

    @AfterEach
    void stop() {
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
        assertFalse(action(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class).isEnabled());
        perform(ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class);

        GtAttrList run = latest(jobs("savegroup job", "Default"));
        assertEquals("SESSION ACTIVE", text(run, "job state"));
        assertEquals(3, children(run).size());
        TestSupport.await(() -> "Running".equals(cell("groups", "Default", "status_string")));
    }

    @Test
    void stoppingAGroupCancelsItsRunAndRestartRunsWhatDidNotSucceed() throws Exception {
        select("groups", "Nightly");
        assertFalse(action(ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class).isEnabled());
        perform(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class);
        assertEquals("CANCELLED", text(job("1010"), "job state"));
        assertEquals("CANCELLED", text(job("1012"), "job state"));

        TestSupport.await(() -> "Interrupted".equals(cell("groups", "Nightly", "status_string")));
        select("groups", "Nightly");
        perform(ActivitiesNWGroupActions.ActivitiesNWRestartGroupAction.class);
        GtAttrList rerun = latest(jobs("savegroup job", "Nightly"));
        assertNotEquals("1010", text(rerun, "job id"));
        assertEquals(List.of("/etc", "All", "/home"), children(rerun).stream().map(j -> text(j, "name")).toList());
    }

    @Test
    void groupDetailsShowTheRunsJobsAndTheFullLogOfOne() throws Exception {
        select("groups", "Nightly");
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        GwtDialog details = details().groupDetailsDialog;
        assertEquals(1, TestSupport.sent(console, "networker/jobd_query_job"));
        TestSupport.await(() -> rows(details, "completed_successfully").contains("/home")
            && rows(details, "currently_running").contains("/etc"));

        SwingUtilities.invokeAndWait(() -> ((TableGtAttrDisplay) details.getPanel().getDisplay("completed_successfully"))
            .setSelection(new GtAttr("name", new GtValue("/home"))));
        press(details.getWindow(), "Show Messages");
        Window messages = window("Show Messages");
        press(messages, "Get Full Log");
        TestSupport.await(() -> TestSupport.sent(console, "networker/fileaccess_read") == 1);
        assertTrue(texts(messages).stream().anyMatch(t -> t.contains("alpha:/home completed")));
        press(messages, "OK");
        TestSupport.await(() -> TestSupport.sent(console, "networker/fileaccess_disconnect") == 1);
    }

    @Test
    void policyStartsStopsAndShowsItsRun() throws Exception {
        select("groups", "Gold");
        perform(ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class);
        GtAttrList run = latest(jobs("policy job", "Gold"));
        assertEquals("backup-gold", text(children(run).get(0), "name"));

        TestSupport.await(() -> "Running".equals(cell("groups", "Gold", "status_string")));
        select("groups", "Gold");
        perform(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
        TestSupport.await(() -> rows(details().groupDetailsDialog, "currently_running").contains("backup-gold"));
        perform(ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class);
        assertEquals("CANCELLED", text(job(text(run, "job id")), "job state"));
    }

    // ---- helpers

    private ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction details() {
        return (ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)
            action(ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class);
    }

    /** The names of the rows of a table of the dialog. */
    private static List<String> rows(GwtDialog dialog, String table) {
        TableGtAttrDisplay d = (TableGtAttrDisplay) dialog.getPanel().getDisplay(table);
        List<String> names = new ArrayList<>();
        for (int r = 0; d != null && r < d.getRowCount(); r++) {
            names.add(text(d.getRowData(r).getAttrListValue(), "name"));
        }
        return names;
    }

    /** The shown dialog of the title, once it is shown. */
    private static Window window(String title) throws Exception {
        Window[] found = new Window[1];
        TestSupport.await(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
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
        AbstractButton button = buttons.stream().filter(b -> label.equals(b.getText())).findFirst().orElseThrow();
        SwingUtilities.invokeLater(button::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static List<String> texts(Component window) {
        List<JTextComponent> fields = new ArrayList<>();
        collect(window, JTextComponent.class, fields);
        return fields.stream().map(JTextComponent::getText).toList();
    }

    private static <T> void collect(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, found);
            }
        }
    }

    /** Selects the row of the table whose name is name, once the poll has shown it (not while a poll is shown). */
    private void select(String table, String name) throws Exception {
        TestSupport.await(() -> row(table, name) >= 0);
        SwingUtilities.invokeAndWait(() -> {
            synchronized (server) {
                display(table).setSelection(new GtAttr("name", new GtValue(name)));
            }
        });
    }

    private TableGtAttrDisplay display(String table) {
        return (TableGtAttrDisplay) server.getPanel().getDisplay(table);
    }

    private int row(String table, String name) {
        TableGtAttrDisplay d = display(table);
        for (int r = 0; d != null && r < d.getRowCount(); r++) {
            if (name.equals(text(d.getRowData(r).getAttrListValue(), "name"))) {
                return r;
            }
        }
        return -1;
    }

    private String cell(String table, String name, String attr) {
        int r = row(table, name);
        return r < 0 ? null : text(display(table).getRowData(r).getAttrListValue(), attr);
    }

    private BasicAction action(Class<?> type) {
        return console.root("Monitoring").getDetailsActionForNode(ActivitiesNWServerNode.class, type);
    }

    private void perform(Class<?> type) throws Exception {
        BasicAction action = action(type);
        assertTrue(action.isEnabled(), type.getSimpleName() + " is enabled");
        SwingUtilities.invokeAndWait(() -> {
            synchronized (server) {
                action.actionPerformed(new ActionEvent(this, 0, null));
            }
        });
    }

    /** The jobs the server holds of the type and name, as jobd_query_job answers them. */
    private List<GtAttrList> jobs(String type, String name) throws Exception {
        GtAttrList query = new GtAttrList(new GtAttr("type", new GtValue(type)));
        query.addAttr(new GtAttr("name", new GtValue(name)));
        return query(query);
    }

    private List<GtAttrList> query(GtAttrList filters) throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("query_attributes", new GtValue(filters)));
        GtObjectList reply = console.provider.sendMessage("networker/jobd_query_job", q, "networker/jobd_query_job");
        List<GtAttrList> rows = new ArrayList<>();
        reply.forEach(o -> rows.add(((GtObject) o).getAttrList()));
        return rows;
    }

    private GtAttrList job(String id) throws Exception {
        return query(new GtAttrList(new GtAttr("job id", new GtValue(id)))).get(0);
    }

    private List<GtAttrList> children(GtAttrList job) throws Exception {
        return query(new GtAttrList(new GtAttr("parent job id", new GtValue(text(job, "job id")))));
    }

    private static GtAttrList latest(List<GtAttrList> jobs) {
        return jobs.stream().max((a, b) -> Long.compare(Long.parseLong(text(a, "job id")), Long.parseLong(text(b, "job id"))))
            .orElseThrow();
    }

    private static String text(GtAttrList al, String name) {
        return GtAttr.firstStringValue(al.getAttr(name));
    }
}
