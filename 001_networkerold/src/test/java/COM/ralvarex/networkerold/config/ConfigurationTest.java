/*
 * A JUnit test class that exercises the Configuration task end to end, using the console, the
 * server node and the user-step helpers that ConfigTask sets up before each test. Each test acts
 * the way a user would: it runs node or details actions, selects table rows, fills in the newest
 * dialog and presses OK. It then checks the outcome by querying the server's resources rather than
 * by reading the UI. Dialogs that stay open while the action runs are opened with invokeLater, and
 * the test polls for them with TestSupport.await. One test takes the server's monitor so that it
 * can order a refresh against the user's selection.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

/** The Configuration task: its tree, the server and generic resource jobs and the launch. */
class ConfigurationTest extends ConfigTask {

    @Test
    void treeHasTheHostsAndOneSortedNodePerSupportedType() throws Exception {
        List<String> labels = Arrays.stream(server.expand()).map(NavigationNode::getText).toList();
        assertTrue(labels.containsAll(List.of("Hosts", "Clients", "Groups", "Directives", "Audit Log")), labels.toString());
        assertFalse(labels.contains("Pools"));
        // The labels equal a case-insensitive sorted copy of themselves only if the tree already
        // shows them in that order, so "Audit Log" must come before "Clients", which must come
        // before "Directives".
        assertEquals(labels.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), labels);
    }

    @Test
    void launchStartsTheNativeClientConfigurationTool() throws Exception {
        onEdt(() -> action(server, ConfigNWLaunchActions.ConfigNWLaunchNWWiz.class, false));
        // The provider records each command it spawns, and List.of with one element means that
        // exactly one spawn is expected: nwwiz with -s and the current server's name.
        assertEquals(List.of("nwwiz -s " + console.provider.getCurrentServer()), console.provider.getSpawnedWindows());
        assertTrue(GwtDialog.recordedMessages.contains("message: The console would run nwwiz -s "
            + console.provider.getCurrentServer()));
    }

    @Test
    void serverPropertiesUpdateTheServerResource() throws Exception {
        onEdt(() -> ((AbstractButton) find(console.frame, AbstractButton.class, "Server Properties", null)).doClick(0));
        editAndOk("parallelism", "16");
        // With a null attr, resources returns every NSR resource, and the test reads parallelism
        // from the first of them.
        assertEquals("16", text(resources("NSR", null, null).get(0), "parallelism"));
    }

    @Test
    void newPropertiesCopyAndDeleteADirective() throws Exception {
        RapResourceNode clients = (RapResourceNode) node("Clients"); // the longest column list: its chooser fits the screen
        // invokeLater lets this thread go on to poll for the chooser while the action still holds
        // the event thread; invokeAndWait would not return until the action had finished.
        SwingUtilities.invokeLater(() -> action(clients, TableGtAttrDisplay.ChooseColumnsAction.class, false));
        TestSupport.await(() -> TestSupport.dialog("Choose Table Columns") != null);
        assertTrue(TestSupport.dialog("Choose Table Columns").getHeight() <= 900);
        press("Cancel");
        RapResourceNode directives = (RapResourceNode) node("Directives");
        // assertSame shows that the Directives node's column chooser is bound to that node's own
        // table_display, not to the Clients table that was used just before.
        assertSame(directives.getPanel().getDisplay("table_display"), ((TableGtAttrDisplay.ChooseColumnsAction)
            directives.getRootNode().getNodeActionForNode(directives.getClass(), TableGtAttrDisplay.ChooseColumnsAction.class)).getTable());
        onEdt(() -> action(directives, RapResourceNewAction.class, true));
        editAndOk("directive", "skip: *.tmp"); // without a name: refused, the editor stays open
        assertTrue(resources("NSR directive", null, null).isEmpty());
        // The editor refused the first OK and is still the newest dialog, so this call fills in
        // the same editor again, this time with a name.
        editAndOk("name", "skip-tmp", "directive", "skip: *.tmp");
        GtAttrList created = named("NSR directive", "skip-tmp");
        assertEquals("skip: *.tmp", text(created, "directive"));

        // Properties, Copy and Delete act on the selected table rows, so each of them is preceded
        // by selecting the row by its name.
        selectRows(directives, "skip-tmp");
        onEdt(() -> action(directives, RapResourcePropertiesAction.class, true));
        onEdt(() -> assertFalse(((JTextComponent) directives.getResourceEditorDialog().getPanel().getDisplay("name")
            .getWidget()).isEditable())); // an existing resource keeps its name
        editAndOk("directive", "skip: *.bak");
        assertEquals("skip: *.bak", text(named("NSR directive", "skip-tmp"), "directive"));

        selectRows(directives, "skip-tmp");
        onEdt(() -> action(directives, RapResourceCopyAction.class, true));
        editAndOk("name", "skip-tmp-2");
        // The copy changes only the name, so it carries over the directive value that was edited
        // just before.
        assertEquals("skip: *.bak", text(named("NSR directive", "skip-tmp-2"), "directive"));

        selectRows(directives, "skip-tmp-2");
        onEdt(() -> action(directives, RapResourceDeleteAction.class, true));
        assertNull(named("NSR directive", "skip-tmp-2"));
    }

    @Test
    void aPendingPolicysLateRefreshShowsTheProbesOnTheEventThread() throws Exception {
        NavigationNode policies = child("Data Protection Policies");
        RapResourceNode probes = (RapResourceNode) child("Probes");
        // A CopyOnWriteArrayList is used because the listener may add entries from any thread
        // while the test thread reads the list.
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        onEdt(() -> {
            synchronized (console.server) { // the server answers the refresh once the user is on Probes
                console.select("Configuration", policies); // Silver is pending: the plug-in asks for its refresh
                console.select("Configuration", probes);
                ((JTable) probes.getPanel().getDisplay(probes.getTableName()).getWidget()).getModel()
                    .addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
            }
        });
        TestSupport.await(() -> !onEventThread.isEmpty()); // the refresh shows the selected node's rows again
        // A single false entry means that a model event fired off the event thread.
        assertFalse(onEventThread.contains(false), "the table was told of its rows off the event thread, where it paints");
    }

    /**
     * Unlike ConfigTask.node, this only finds the child and does not select it, so the test can
     * make both selections inside its synchronized block.
     */
    private NavigationNode child(String label) {
        return Arrays.stream(server.expand()).filter(c -> c.getText().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void columnEditWritesEverySelectedRow() throws Exception {
        RapResourceNode policies = (RapResourceNode) node("Time Policies");
        // rightClick needs the cell on screen, so it shows the frame and uses a Robot on the first
        // selected row, here Month or Year.
        rightClick(selectRows(policies, "Month", "Year"), "comment");
        onEdt(() -> action(policies, RapResourceNode.RapResourceEditColumnAction.class, true));
        editAndOk("comment", "kept");
        assertEquals("kept", text(named("NSR policy", "Month"), "comment"));
        assertEquals("kept", text(named("NSR policy", "Year"), "comment"));

        RapResourceNode clients = (RapResourceNode) node("Clients");
        // The message list is cleared so that the check below sees only the messages from these
        // three column edits.
        GwtDialog.recordedMessages.clear();
        rightClick(selectRows(clients, "beta", "vm1"), "application information");
        onEdt(() -> action(clients, RapResourceNode.RapResourceAppendColumnAction.class, true));
        editAndOk("application information", "VADP_HOST=vc3");
        rightClick(selectRows(clients, "alpha", "beta"), "group");
        onEdt(() -> action(clients, RapResourceNode.RapResourceRemoveColumnAction.class, true));
        editAndOk("group", "Nightly");
        assertEquals(List.of(), GwtDialog.recordedMessages); // each editor closed without an error
        // Append adds to each selected row's list: beta already held VADP_HOST=vc1 and gains
        // VADP_HOST=vc3.
        assertEquals(List.of("VADP_HOST=vc1", "VADP_HOST=vc3"),
                     ClientsTest.values(named("NSR client", "beta"), "application information"));
        // Removing Nightly from alpha's groups leaves only Default.
        assertEquals(List.of("Default"), ClientsTest.values(named("NSR client", "alpha"), "group"));
    }
}
