/*
 * A JUnit test class for the data protection policy node: creating, editing, copying, deleting and
 * starting policies, editing their actions and schedules, and the policy map. Unlike ConfigTask,
 * it builds its own console, selects the policy node and waits until a policy row reads Success
 * before each test. Each test runs its editor steps on the event thread, through perform, select,
 * pick, click and press. A nested action or question dialog is answered with
 * ProtectionSupport.answerDialog, which is called before the step that opens the titled dialog and
 * is given what to do in its panel and the button to press. The button that opens such a dialog is
 * pressed with invokeLater, and the result is awaited by querying the server through the node's
 * performRapQuery.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.text.JTextComponent;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

/** VM data protection policies: create, properties, delete, copy, start, pending states, the policy map. */
class DataProtectionPolicyTest {

    private Console console;
    /**
     * This is the policy node found among the console's Configuration nodes by its class; perform,
     * select, press and query all go through it.
     */
    private ConfigNWDataProtectionPolicyNode policies;

    @BeforeEach
    void start() throws Exception {
        // recordedMessages is a static list that outlives a test, so it is cleared here before
        // several tests filter it for error messages.
        GwtDialog.recordedMessages.clear();
        console = new Console();
        policies = ProtectionSupport.child(console, ConfigNWDataProtectionPolicyNode.class);
        SwingUtilities.invokeAndWait(() -> console.select("Configuration", policies));
        TestSupport.await(() -> ProtectionSupport.rowOf((JTable) policies.getPanel().getDisplay(policies.getTableName())
            .getWidget(), "Success") >= 0); // Silver's creation was pending
    }

    @AfterEach
    void stop() {
        // Only the console is closed here; unlike ConfigTask, the open windows are not disposed.
        console.close();
    }

    @Test
    void newPolicyTakesTheAddedActionAndTheVBA() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            perform(policies, RapResourceNewAction.class);
            GtObjectPanel editor = policies.getResourceEditorDialog().getPanel();
            // The action is selected in the available table, and add_button then moves it into the
            // policy's own action list.
            select(editor, "data_protection_available_actions_table", "backup-gold");
            press("add_button");
            editor.setAttr("name", new GtAttr("name", new GtValue("Bronze")));
            editor.setAttr("VBA list", new GtAttr("VBA list", new GtValue("vba1.example.com")));
            press("OK");
        });
        GtAttrList bronze = policy("Bronze");
        assertEquals(List.of("backup-gold"), values(bronze, "policy action list"));
        // backup-gold is the only action, so it has no preceding action and the server stores an
        // empty value for it.
        assertEquals(List.of(""), values(bronze, "preceeding action")); // "?" stands for none
        assertEquals(List.of("y"), values(bronze, "action enabled"));
        assertEquals(List.of("vba1.example.com"), values(bronze, "VBA list"));
    }

    /**
     * The nested create dialog sets the name and makes a new schedule; pressing OK in it creates
     * the action on the server even though the policy editor is never confirmed.
     */
    @Test
    void newActionMakesItsNewSchedule() throws Exception {
        ProtectionSupport.answerDialog(console, "Create VMware Action", action -> {
            action.setAttr("name", new GtAttr("name", new GtValue("backup-bronze")));
            newSchedule(action, "VM weekly");
        }, "OK");
        SwingUtilities.invokeAndWait(() -> perform(policies, RapResourceNewAction.class));
        // new_button opens the nested dialog, so it is pressed with invokeLater to free this
        // thread for the await below.
        SwingUtilities.invokeLater(() -> press("new_button"));
        TestSupport.await(() -> !query("NSR action", "backup-bronze").isEmpty());
        assertEquals(List.of("VM weekly"), values(query("NSR action", "backup-bronze").objectAt(0).getAttrList(), "schedule"));
        assertEquals(List.of(), GwtDialog.recordedMessages.stream().filter(m -> m.startsWith("error")).toList());
    }

    @Test
    void propertiesChangeThePolicyAndCopyMakesAnother() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            select(policies.getPanel(), policies.getTableName(), "Gold");
            perform(policies, RapResourcePropertiesAction.class);
            policies.getResourceEditorDialog().getPanel().setAttr("comment", new GtAttr("comment", new GtValue("gold VMs")));
            select(policies.getResourceEditorDialog().getPanel(), "data_protection_available_actions_table", "clone-old");
            press("add_button"); // the available table's last row
            press("OK");
            select(policies.getPanel(), policies.getTableName(), "Silver"); // its state: "Success"
            perform(policies, ConfigNWDataProtectionPolicyNode.ConfigDPPCopyAction.class);
            // A copy's name stays editable, whereas an existing resource keeps its name.
            assertTrue(((JTextComponent) policies.getResourceEditorDialog().getPanel().getDisplay("name").getWidget()).isEditable());
            policies.getResourceEditorDialog().getPanel().setAttr("name", new GtAttr("name", new GtValue("Platinum")));
            select(policies.getResourceEditorDialog().getPanel(), "data_protection_available_actions_table", "clone-old");
            press("add_button"); // the copy takes what its dialog holds
            press("OK");
        });
        assertEquals(List.of("gold VMs"), values(policy("Gold"), "comment"));
        assertEquals(List.of("backup-gold", "clone-old"), values(policy("Gold"), "policy action list"));
        // data_protection_actions_table is part of the editor only and is never saved as an
        // attribute of the policy.
        assertNull(policy("Gold").getAttr("data_protection_actions_table"));
        assertEquals(List.of("backup-silver", "clone-old"), values(policy("Platinum"), "policy action list"));
        // Silver's state is Success, but the copy comes back with an empty state.
        assertEquals(List.of(""), values(policy("Platinum"), "state"));
        assertNull(policy("Platinum").getAttr("data_protection_actions_table"));
    }

    @Test
    void actionTableEditsPreviousConcurrentAndEnabledInPlace() throws Exception {
        ProtectionSupport.answerDialog(console, "Create VMware Action", action -> {
            action.setAttr("name", new GtAttr("name", new GtValue("clone-new")));
            choose(action, "action type", "clone");
            choose(action, "destination pool", "Default Clone");
        }, "OK");
        SwingUtilities.invokeAndWait(() -> {
            // After clone-old is added, Gold's actions are backup-gold and clone-old, and
            // clone-old stays selected when clone-new is created.
            editPolicyRow("Gold", "data_protection_available_actions_table", "clone-old");
            press("add_button");
        });
        SwingUtilities.invokeLater(() -> press("new_button")); // clone-new follows the selected clone-old
        JTable actions = (JTable) policies.getResourceEditorDialog().getPanel().getDisplay("data_protection_actions_table")
            .getWidget();
        TestSupport.await(() -> ProtectionSupport.rowOf(actions, "clone-new") >= 0);
        SwingUtilities.invokeAndWait(() -> {
            // The first action can only follow none, shown as "-".
            assertEquals(List.of("-"), pick(actions, "backup-gold", "-"));
            // clone-new can follow either backup-gold or clone-old; picking backup-gold attaches
            // it to the first action.
            assertEquals(List.of("backup-gold", "clone-old"), pick(actions, "clone-new", "backup-gold"));
            // Picking clone-new for clone-old gives the chain backup-gold, clone-new, clone-old;
            // the rows are reordered to match, and clone-old is now at row 2.
            pick(actions, "clone-old", "clone-new"); // the rows follow the chain again, the edited row selected
            assertEquals(List.of("backup-gold", "clone-new", "clone-old"), IntStream.range(0, actions.getRowCount())
                .mapToObj(r -> actions.getValueAt(r, 0)).toList());
            assertEquals(2, actions.getSelectedRow());
            // This makes clone-new follow clone-old while clone-old follows clone-new, so the
            // editor shows an exception text that contains "cyclic".
            pick(actions, "clone-new", "clone-old"); // a loop
            assertTrue(ProtectionSupport.find(policies.getResourceEditorDialog().getWindow(), JLabel.class, "exception")
                .getText().contains("cyclic"));
            pick(actions, "clone-new", "backup-gold");
            click(actions, "clone-old", "Concurrent");
            click(actions, "clone-new", "Enabled");
            // The Enabled click leaves only clone-new, at row 1, selected.
            assertArrayEquals(new int[] {1}, actions.getSelectedRows());
            press("OK");
        });
        GtAttrList gold = policy("Gold");
        assertEquals(List.of("backup-gold", "clone-new", "clone-old"), values(gold, "policy action list"));
        assertEquals(List.of("", "backup-gold", "clone-new"), values(gold, "preceeding action"));
        // Only clone-old was toggled to concurrent, so the flags in chain order read n, n, y.
        assertEquals(List.of("n", "n", "y"), values(gold, "action concurrency"));
        // clone-new was toggled from enabled, so it alone reads n.
        assertEquals(List.of("y", "n", "y"), values(gold, "action enabled"));
    }

    @Test
    void policyEditorEditsAnActionWithItsSchedule() throws Exception {
        // The action editor's title is "Edit VMware Action - " followed by the action's name; its
        // second tab is Schedule, and its period starts as Week.
        ProtectionSupport.answerDialog(console, "Edit VMware Action - backup-gold", action -> {
            JTabbedPane tabs = ProtectionSupport.find(action, JTabbedPane.class, null);
            assertEquals("Schedule", tabs.getTitleAt(1));
            assertEquals("Week", GtAttr.firstStringValue(action.getAttr("period")));
            action.setAttr("comment", new GtAttr("comment", new GtValue("nightly VMs")));
            newSchedule(action, "VM nightly");
            ProtectionSupport.find(action, AbstractButton.class, "day 2").doClick(); // Monday: incr to full
        }, "OK");
        List<TableModelEvent> redrawn = new CopyOnWriteArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            editPolicyRow("Gold", "data_protection_actions_table", "backup-gold");
            ((JTable) policies.getResourceEditorDialog().getPanel().getDisplay("data_protection_actions_table")
                .getWidget()).getModel().addTableModelListener(redrawn::add);
            press("edit_button");
        });
        TestSupport.await(() -> values(query("NSR action", "backup-gold").objectAt(0).getAttrList(), "comment")
            .equals(List.of("nightly VMs")));
        // the row edited in place is drawn again as the action's editor closes
        TestSupport.await(() -> redrawn.stream().anyMatch(e -> e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == 0));
        assertEquals(List.of("VM nightly"), values(query("NSR action", "backup-gold").objectAt(0).getAttrList(), "schedule"));
        // The new schedule starts from the default week of full followed by six incr, and the day
        // 2 click turns the second day into full as well, giving full full incr incr incr incr
        // incr.
        assertEquals(List.of("full full incr incr incr incr incr"), values(query("NSR schedule", "VM nightly").objectAt(0).getAttrList(), "action"));
    }

    /** A new schedule made after another schedule was chosen gets the weekly default days, not the chosen one's. */
    @Test
    void newScheduleAfterAChosenScheduleGetsTheDefaultDays() throws Exception {
        ProtectionSupport.answerDialog(console, "Edit VMware Action - backup-gold", action -> {
            choose(action, "schedule", "Full Every Friday");
            newSchedule(action, "VM fresh");
        }, "OK");
        SwingUtilities.invokeAndWait(() -> {
            editPolicyRow("Gold", "data_protection_actions_table", "backup-gold");
            press("edit_button");
        });
        TestSupport.await(() -> !query("NSR schedule", "VM fresh").isEmpty());
        // Full Every Friday was chosen first, yet the new schedule holds the default week: full on
        // the first day and incr on the other six.
        assertEquals(List.of("full incr incr incr incr incr incr"), values(query("NSR schedule", "VM fresh").objectAt(0).getAttrList(), "action"));
    }

    @Test
    void availableCloneActionEditsWithItsPool() throws Exception {
        // A lambda can only capture effectively final locals, so the pool box's enabled state and
        // shown item are written into this array and checked after the dialog closes.
        Object[] pool = new Object[2];
        ProtectionSupport.answerDialog(console, "Edit VMware Action - clone-old", action -> {
            JComboBox<?> poolBox = (JComboBox<?>) action.getDisplay("destination pool").getWidget();
            pool[0] = poolBox.isEnabled();
            pool[1] = String.valueOf(poolBox.getSelectedItem());
            choose(action, "action type", "VMware backup");
            choose(action, "action type", "clone"); // empties "Type of VMware backup"
            choose(action, "destination pool", "Default Clone");
            action.setAttr("destination storage node", new GtAttr("destination storage node", new GtValue("sn1")));
            action.setAttr("comment", new GtAttr("comment", new GtValue("old clones")));
        }, "OK");
        SwingUtilities.invokeAndWait(() -> {
            editPolicyRow("Silver", "data_protection_available_actions_table", "clone-old");
            // edit_button1 edits the row that is selected in the available actions table.
            press("edit_button1");
        });
        TestSupport.await(() -> values(query("NSR action", "clone-old").objectAt(0).getAttrList(), "comment")
            .equals(List.of("old clones")));
        assertEquals(List.of(true, "Default Clone"), Arrays.asList(pool));
        assertEquals(List.of("clone"), values(query("NSR action", "clone-old").objectAt(0).getAttrList(), "action type"));
        assertEquals(List.of(), GwtDialog.recordedMessages.stream().filter(m -> m.startsWith("error")).toList());
        // switched to VMware backup, it keeps the type of VMware backup that it shows
        ProtectionSupport.answerDialog(console, "Edit VMware Action - clone-old", action -> choose(action, "action type",
            "VMware backup"), "OK");
        SwingUtilities.invokeAndWait(() -> press("edit_button1"));
        TestSupport.await(() -> values(query("NSR action", "clone-old").objectAt(0).getAttrList(), "action type")
            .equals(List.of("VMware backup")));
        // Switching the type back keeps the type of backup that the box showed, which is stored as
        // VirtualMachine.
        assertEquals(List.of("VirtualMachine"), values(query("NSR action", "clone-old").objectAt(0).getAttrList(),
            "Type of VMware backup"));
    }

    @Test
    void deleteAlsoDeletesTheActionsNoOtherPolicyUses() throws Exception {
        // The Question dialog's delete_actions is set to true and the dialog is confirmed with its
        // Yes button.
        ProtectionSupport.answerDialog(console, "Question", panel -> panel.setAttr("delete_actions",
            new GtAttr("delete_actions", new GtValue(true))), GwtDialog.YES_BUTTON);
        SwingUtilities.invokeAndWait(() -> {
            select(policies.getPanel(), policies.getTableName(), "Gold");
            perform(policies, ConfigNWDataProtectionPolicyNode.RapResourceDeleteAction_DPP.class);
        });
        assertNull(policy("Gold"));
        // Only Gold used backup-gold, so it is deleted; backup-silver remains because Silver still
        // uses it.
        assertEquals(0, query("NSR action", "backup-gold").size());
        assertEquals(1, query("NSR action", "backup-silver").size());
    }

    @Test
    void startStartsThePolicyAndPendingPoliciesSettle() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            select(policies.getPanel(), policies.getTableName(), "Gold");
            perform(policies, ConfigNWDataProtectionPolicyNode.ConfigPolicyStartAction.class);
        });
        // The start is checked in the server's jobs table: some job must have type "policy job"
        // and name Gold.
        assertTrue(console.server.table("jobs").stream().anyMatch(j -> j.getSingleValueForAttr("type") != null
            && "policy job".equals(j.getSingleValueForAttr("type").getStringValue())
            && "Gold".equals(j.getSingleValueForAttr("name").getStringValue())));
        assertEquals(List.of("Success"), values(policy("Silver"), "state"));
    }

    @Test
    void policyLeafMapsTheActionsFromTheData() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            NavigationNode gold = Arrays.stream(policies.expand()).filter(n -> n.getNodeName().equals("Gold"))
                .findFirst().orElseThrow();
            console.select("Configuration", gold);
            GtValueList nodes = gold.getPanel().getAttr("map_display").getValueList().valueAt(0).getAttrListValue()
                .getValueListForAttr("node_list");
            // The map's node_list holds a Data node followed by one node per action of Gold.
            assertEquals(List.of("Data", "backup-gold"),
                nodes.stream().map(n -> n.getAttrListValue().getSingleValueForAttr("node_id").getStringValue()).toList());
            for (Class<?> zoom : List.of(ConfigNWDataProtectionPolicyLeaf.DPPMappingZoomInAction.class,
                    ConfigNWDataProtectionPolicyLeaf.DPPMappingFitContentAction.class,
                    ConfigNWDataProtectionPolicyLeaf.DPPMappingResetAction.class)) {
                // Each zoom, fit and reset action is run on the leaf; the only check is that no
                // error message is recorded.
                perform(gold, zoom);
            }
        });
        assertTrue(GwtDialog.recordedMessages.stream().noneMatch(m -> m.startsWith("error")), GwtDialog.recordedMessages.toString());
    }

    private void perform(NavigationNode node, Class<?> actionClass) {
        // Every action here is a details action, taken from the Configuration root for the node's
        // class, with the node itself as the event source.
        console.root("Configuration").getDetailsActionForNode(node.getClass(), actionClass)
            .actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, null));
    }

    /** Opens the policy's properties and selects the row of the name in the table of its editor. */
    private void editPolicyRow(String policy, String table, String name) {
        select(policies.getPanel(), policies.getTableName(), policy);
        perform(policies, RapResourcePropertiesAction.class);
        // This must come after perform: the resource editor dialog, and with it the table, exists
        // only once Properties has run.
        select(policies.getResourceEditorDialog().getPanel(), table, name);
    }

    private static void select(GtObjectPanel panel, String table, String name) {
        JTable t = (JTable) panel.getDisplay(table).getWidget();
        int row = ProtectionSupport.rowOf(t, name);
        t.setRowSelectionInterval(row, row);
    }

    /** A click of the mouse on the cell of the action's row in the column of the header. */
    private static void click(JTable table, String action, String column) {
        // The row is found by the action name in column 0; orElseThrow fails the test when no row
        // matches.
        int row = IntStream.range(0, table.getRowCount()).filter(r -> action.equals(table.getValueAt(r, 0))).findFirst()
            .orElseThrow();
        Rectangle cell = table.getCellRect(row, table.getColumnModel().getColumnIndex(column), false);
        // This dispatches press, release and click at the cell's centre with button 1 and a click
        // count of 1; only the press carries BUTTON1_DOWN_MASK.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            table.dispatchEvent(new MouseEvent(table, id, 0, id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
        }
    }

    /** Clicks the action's Previous cell and picks the choice of its list; gives back the choices offered. */
    private static List<String> pick(JTable table, String action, String choice) {
        click(table, action, "Previous");
        // The click is expected to start a combo box editor in the cell; assertInstanceOf fails
        // the test if it starts anything else.
        JComboBox<?> box = assertInstanceOf(JComboBox.class, table.getEditorComponent());
        List<String> offered = IntStream.range(0, box.getItemCount()).mapToObj(i -> String.valueOf(box.getItemAt(i))).toList();
        box.setSelectedItem(choice);
        // The choice is set directly on the box, so the popup that the click may have opened is
        // hidden again.
        box.setPopupVisible(false);
        return offered;
    }

    private static void choose(GtObjectPanel panel, String attr, String label) {
        JComboBox<?> box = (JComboBox<?>) panel.getDisplay(attr).getWidget();
        // The index chosen is that of the first item whose string equals the label, and the call
        // throws when no item matches.
        box.setSelectedIndex(IntStream.range(0, box.getItemCount())
            .filter(i -> label.equals(String.valueOf(box.getItemAt(i)))).findFirst().orElseThrow());
    }

    private void press(String button) {
        // Buttons are looked up by name in the resource editor dialog's window only, not in nested
        // dialogs.
        ProtectionSupport.find(policies.getResourceEditorDialog().getWindow(), AbstractButton.class, button).doClick();
    }

    private GtAttrList policy(String name) {
        GtObjectList found = query("NSR data protection policy", name);
        // Returns null when the query finds no policy of that name, so tests can assert that a
        // policy was deleted.
        return found.isEmpty() ? null : found.objectAt(0).getAttrList();
    }

    private GtObjectList query(String type, String name) {
        try {
            return policies.performRapQuery(type, new GtAttrList(new GtAttr("name", new GtValue(name))),
                "networker/query_resources", null);
        } catch (Exception e) {
            // Checked exceptions from the query are rethrown unchecked so that callers, including
            // await lambdas, need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static List<String> values(GtAttrList resource, String attr) {
        GtValueList values = resource.getValueListForAttr(attr);
        // An attribute the resource lacks gives an empty list rather than null, so
        // assertEquals(List.of()) can check it.
        return values == null ? List.of() : values.stream().map(GtValue::getStringValue).toList();
    }

    /** In the action editor: Create/Edit new Schedule, then the name typed in the schedule's box. */
    private static void newSchedule(GtObjectPanel action, String name) {
        // The button's name is spelled "new_shedule" exactly as the lookup needs it.
        ProtectionSupport.find(action, AbstractButton.class, "new_shedule").doClick();
        JComboBox<?> schedule = (JComboBox<?>) action.getDisplay("schedule").getWidget();
        schedule.getEditor().setItem(name);
        // Setting the editor's item only changes the typed text; the action event makes the combo
        // box take it as its value.
        schedule.actionPerformed(new ActionEvent(schedule.getEditor(), ActionEvent.ACTION_PERFORMED, ""));
    }
}
