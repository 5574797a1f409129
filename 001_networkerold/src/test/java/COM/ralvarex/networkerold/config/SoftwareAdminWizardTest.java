/*
 * Drives the software administration wizard through Swing as a user would. Each test opens the
 * wizard from the Configuration server node's subtask action. It then picks radio choices, table
 * rows and text by display name, presses Next, and checks the result in the Console server's
 * tables ("jobs", "installed software", "repository") or on the wizard's pages. All widget work
 * runs on the event thread through invokeAndWait, while waits for jobs poll with TestSupport.await
 * from the test thread. Each test starts with the wizard past its introduction and ends by
 * pressing Cancel and closing the console.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The software administration wizard, from the Configuration server node's subtask, task by task. */
class SoftwareAdminWizardTest {

    /**
     * Created fresh for each test in start and closed in close, so no server state carries from
     * one test to the next.
     */
    private Console console;
    /**
     * The wizard dialog that page, click and find search; each call to open reassigns it, so the
     * helpers always act on the latest wizard.
     */
    private JDialog wizard;

    @BeforeEach
    void start() throws Exception {
        console = new Console();
        open();
    }

    /** Opens the wizard from the subtask and goes past its introduction. */
    private void open() throws Exception {
        // Expands, selects and fires the action on the event thread; the first child of the
        // Configuration root is taken as the server node.
        SwingUtilities.invokeAndWait(() -> {
            NavigationNode server = console.root("Configuration").expand()[0];
            console.select("Configuration", server);
            // Picks the subtask action by its class among those offered for the server node's
            // class; orElseThrow fails the test when none is offered.
            BasicAction action = Arrays.stream(console.root("Configuration").getSubtaskActionsForNode(server.getClass()))
                .filter(a -> a instanceof NMCClientPushWizardAction).findFirst().orElseThrow();
            action.actionPerformed(new ActionEvent(this, 0, null));
        });
        // Finds the wizard among all windows by its title constant; requiring isVisible keeps out
        // hidden windows, which Window.getWindows also returns.
        wizard = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isVisible()
            && NetWorkerConstants.GTV_MENU_CONFIGURE_SWADMIN_WIZ.equals(((JDialog) w).getTitle()))
            .map(w -> (JDialog) w).findFirst().orElseThrow();
        SwingUtilities.invokeAndWait(() -> click("Next >")); // past the introduction
    }

    @AfterEach
    void close() throws Exception {
        // Cancels whichever wizard open found last, including one reopened within a test.
        SwingUtilities.invokeAndWait(() -> click("Cancel"));
        console.close();
    }

    @Test
    void inventoryRecordsWhatTheClientHolds() throws Exception {
        String server = console.provider.getCurrentServer(); // no inventory of it yet
        choose("CP_Page_Welcome.options", "Inventory Clients");
        select("CP_Clients.table", server);
        choose("CP_Inv_Start.options", "Yes");
        // Answering Yes leads to the monitor; the wait polls until its master table has a cell
        // equal to "Inventory".
        TestSupport.await(() -> rowOf("CP_Monitor.master_table", "Inventory") != null);

        // masterJob reads the server's store directly, so this waits on the job's own status, not
        // on what the page shows.
        TestSupport.await(() -> "Completed".equals(text(masterJob(), "status")));
        assertEquals("9.0.1", text(row("installed software", server), "version")); // as its host has it
    }

    @Test
    void monitorCancelsAndRestartsAJob() throws Exception {
        choose("CP_Page_Welcome.options", "Inventory Clients");
        select("CP_Clients.table", "beta");
        // Answering No returns to the welcome page, from which Monitor Jobs reaches the monitor
        // with the job still running.
        choose("CP_Inv_Start.options", "No");
        choose("CP_Page_Welcome.options", "Monitor Jobs");
        // On a CP_Monitor table, select only sets the selection, so Cancel Job below acts on the
        // running row.
        select("CP_Monitor.master_table", "Running");
        SwingUtilities.invokeAndWait(() -> click("Cancel Job"));
        // Checked right after the click with no wait, so the abort must already be in the store.
        assertEquals("Aborted", text(masterJob(), "status"));

        // The monitor table shows the abort only once it refreshes, hence the wait before that row
        // is selected.
        TestSupport.await(() -> rowOf("CP_Monitor.master_table", "Aborted") != null);
        select("CP_Monitor.master_table", "Aborted");
        SwingUtilities.invokeAndWait(() -> click("Restart Job"));
        TestSupport.await(() -> "Completed".equals(text(masterJob(), "status")));
    }

    @Test
    void repositoryAddsAndRemovesProducts() throws Exception {
        choose("CP_Page_Welcome.options", "Manage Software Repository");
        choose("CP_Rep_Action.options", "Add/Update Products");
        choose("CP_Upgrade_Platform.options", "Unix");
        // enter types into the first text component of the location display and then presses Next.
        enter("CP_MKit_Location.location", "/media/kit-9.0");
        select("CP_Select_Products.table", "Storage Node");
        // Selecting the product and pressing Next completes the add, so the repository row is
        // checked without a wait.
        assertEquals("9.0.1", text(row("repository", "Storage Node"), "version"));

        choose("CP_Page_Welcome.options", "Manage Software Repository");
        choose("CP_Rep_Action.options", "Remove Products");
        select("CP_Select_Products_Remove.table", "Storage Node");
        // row returns null when no repository row holds the value in any attribute, which is how
        // the removal shows.
        assertNull(row("repository", "Storage Node"));
    }

    @Test
    void upgradeByProductThenByClient() throws Exception {
        choose("CP_Page_Welcome.options", "Upgrade Client Software");
        choose("CP_Upgrade_Type.options", "Upgrade by Product");
        select("CP_Upgrade_Select_Products.table", "Linux");
        select("CP_Select_Products_Upgrade.table", "alpha");
        // The upgrade runs asynchronously; the wait ends once alpha's installed-software row shows
        // the new version.
        TestSupport.await(() -> "8.2.1".equals(text(row("installed software", "alpha"), "version")));
        // Cancels this wizard so that open can start a fresh one; close later cancels that second
        // one.
        SwingUtilities.invokeAndWait(() -> click("Cancel"));

        open();
        choose("CP_Page_Welcome.options", "Upgrade Client Software");
        choose("CP_Upgrade_Type.options", "Upgrade by Client");
        // Only inventoried clients are offered; alpha has the repository's version now, so nothing is left for it.
        assertNull(rowOf("CP_Upgrade_Select_Clients.table", console.provider.getCurrentServer()));
        select("CP_Upgrade_Select_Clients.table", "alpha");
        // Selecting alpha and pressing Next leaves the client table showing, since alpha has
        // nothing left to upgrade.
        assertTrue(table("CP_Upgrade_Select_Clients.table").isShowing());
        SwingUtilities.invokeAndWait(() -> click("< Back")); // back to the choice of the upgrade
        assertTrue(page().getDisplay("CP_Upgrade_Type.options").isShowing());
    }

    // ---- driving the wizard as a user does

    /** Chooses the radio button on the current page and presses Next. */
    private void choose(String radio, String choice) throws Exception {
        // The radio choice and Next run as one event-thread task, so the next page is in place
        // before the test goes on.
        SwingUtilities.invokeAndWait(() -> {
            page().selectRadioInPanel(radio, choice);
            click("Next >");
        });
    }

    /**
     * Sets the text of the first text component inside the named display and presses Next, both on
     * the event thread.
     */
    private void enter(String field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.text.JTextComponent) find(page().getDisplay(field).getWidget(), javax.swing.text.JTextComponent.class))
                .setText(text);
            click("Next >");
        });
    }

    /** Selects the table's row that holds the value and presses Next (the monitor's table: only selects). */
    private void select(String table, String value) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable t = table(table);
            int row = rowIndex(t, value);
            // Fails with the value and the table name in the message when no cell matches.
            assertTrue(row >= 0, value + " is not in " + table);
            t.setRowSelectionInterval(row, row);
            // Tables whose name starts with CP_Monitor are only selected, so that buttons such as
            // Cancel Job can then act on the row.
            if (!table.startsWith("CP_Monitor")) {
                click("Next >");
            }
        });
    }

    /**
     * Returns the value itself when some row contains it and null otherwise; it can be called off
     * the event thread, as await conditions do.
     */
    private Object rowOf(String table, String value) {
        // The one-element array lets the event-thread lambda hand back its result, since a lambda
        // cannot assign a local variable.
        Object[] row = new Object[1];
        try {
            SwingUtilities.invokeAndWait(() -> row[0] = rowIndex(table(table), value) < 0 ? null : value);
        } catch (Exception e) {
            // Wraps the checked exceptions of invokeAndWait, so that callers, including await
            // lambdas, need not declare them.
            throw new IllegalStateException(e);
        }
        return row[0];
    }

    /**
     * Scans the cells row by row and returns the first row with any cell whose String.valueOf
     * equals the value, or -1 when none does; a null cell compares as "null".
     */
    private static int rowIndex(JTable t, String value) {
        for (int r = 0; r < t.getRowCount(); r++) {
            for (int c = 0; c < t.getColumnCount(); c++) {
                if (value.equals(String.valueOf(t.getValueAt(r, c)))) {
                    return r;
                }
            }
        }
        return -1;
    }

    /**
     * The table is the first JTable found in a depth-first walk of the named display's widget.
     */
    private JTable table(String name) {
        return (JTable) find(page().getDisplay(name).getWidget(), JTable.class);
    }

    /**
     * The current page is taken as the first GtObjectPanel in the wizard's component tree.
     */
    private GtObjectPanel page() {
        return (GtObjectPanel) find(wizard, GtObjectPanel.class);
    }

    /**
     * Matches a button anywhere in the wizard by its exact text; doClick fires its listeners on
     * the calling thread, which callers keep on the event thread.
     */
    private void click(String label) {
        AbstractButton b = (AbstractButton) all(wizard).stream()
            .filter(c -> c instanceof AbstractButton && label.equals(((AbstractButton) c).getText())).findFirst().orElseThrow();
        b.doClick();
    }

    /**
     * orElseThrow fails the test when no component of the type exists.
     */
    private static Component find(Component root, Class<?> type) {
        return all(root).stream().filter(type::isInstance).findFirst().orElseThrow();
    }

    /**
     * Pre-order walk that lists each parent before its children, so find returns an ancestor
     * before any matching descendant.
     */
    private static List<Component> all(Component c) {
        List<Component> list = new ArrayList<>(List.of(c));
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                list.addAll(all(child));
            }
        }
        return list;
    }

    // ---- the stand-in's store

    private GtAttrList masterJob() {
        // Keeps only the master jobs, in the order of the jobs table, and uses the last one
        // listed; get throws when no master job exists.
        List<GtAttrList> jobs = console.server.table("jobs").stream()
            .filter(j -> "Client push master job".equals(text(j, "type"))).toList();
        return jobs.get(jobs.size() - 1);
    }

    /**
     * Matches the first row in which any value of any attribute has the given string form, or
     * gives null when none does.
     */
    private GtAttrList row(String table, String value) {
        return console.server.table(table).stream().filter(r -> r.stream().anyMatch(
            a -> a.getValueList().stream().anyMatch(v -> value.equals(v.getStringValue())))).findFirst().orElse(null);
    }

    /**
     * Gives null when the attribute is absent, so status checks inside awaits simply stay false
     * until it appears.
     */
    private static String text(GtAttrList r, String name) {
        return r.getSingleValueForAttr(name) == null ? null : r.getSingleValueForAttr(name).getStringValue();
    }
}
