package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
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

    // ---- helpers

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
