/*
 * Exercises the nodes whose behaviour goes beyond a plain resource table: licenses and their
 * summary, schedules shown as a calendar, notifications, the audit log and the notifier. Tests act
 * through node actions and dialogs on the event thread. They check results by reading resources
 * back from the console's server, or by reading the messages GwtDialog records. setServer writes
 * straight to the server's NSR resource to set up states such as license conformance or mail home.
 * The notifier test restarts the console under a version system property that is cleared again
 * even if the restart fails.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.api.NavigationNode;
import org.junit.jupiter.api.Test;

import javax.swing.JTabbedPane;
import java.util.Arrays;

import javax.swing.AbstractButton;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The special resource nodes: licenses, schedules, notifications, audit log and notifier. */
class ResourceNodesTest extends ConfigTask {

    @Test
    void licensesAreDeletedOneAtATimeAndSummarisedLinePerLicense() throws Exception {
        RapResourceNode licenses = (RapResourceNode) node("Licenses");
        selectRows(licenses, "Base enabler", "Autochanger Module");
        // Two rows are selected, yet one delete leaves two licenses and Autochanger Module is
        // still there for the second delete.
        onEdt(() -> action(licenses, ConfigNWLicenseNode.LicenseDeleteAction.class, true));
        assertEquals(2, resources("NSR license", null, null).size());
        selectRows(licenses, "Autochanger Module");
        onEdt(() -> action(licenses, ConfigNWLicenseNode.LicenseDeleteAction.class, true));
        assertNull(named("NSR license", "Autochanger Module"));

        onEdt(() -> action(licenses, LicenseSummary.class, true));
        // The summary dialog's data display is a table with one line per license, its name in
        // column 0.
        JTable rows = (JTable) ((GtObjectPanel) find(newestDialog(), GtObjectPanel.class, null, null)).getDisplay("data")
            .getWidget();
        assertEquals(List.of("Module for Databases", "Autochanger Module"),
                     List.of(rows.getValueAt(0, 0), rows.getValueAt(1, 0)));
        // Column 1 of both lines and column 3 of the second line are joined into one string so
        // that one assertion checks all three cells.
        assertEquals("1 2 100%", rows.getValueAt(0, 1) + " " + rows.getValueAt(1, 1) + " " + rows.getValueAt(1, 3));
    }

    @Test
    void licenseSummaryRefusesALineWithoutValueAndAServerWithoutChecksum() throws Exception {
        NavigationNode licenses = node("Licenses");
        // A conformance line that names a license but carries no value makes the summary refuse,
        // with an error that quotes the line.
        setServer("license conformance", "license Database Module");
        GwtDialog.recordedMessages.clear();
        onEdt(() -> action(licenses, LicenseSummary.class, true));
        assertEquals(List.of("error: License Summary is not available: license Database Module"), GwtDialog.recordedMessages);

        // With the conformance checksum emptied, the summary cannot get its data and shows a
        // message instead of the dialog.
        setServer("license conformance checksum", null);
        GwtDialog.recordedMessages.clear();
        onEdt(() -> action(licenses, LicenseSummary.class, true));
        assertTrue(GwtDialog.recordedMessages.get(0).startsWith("message: Cannot get requested information"));
    }

    /** Sets (or with null, empties) an attribute of the server's "NSR" resource. */
    void setServer(String attr, String value) throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("type", new GtValue("NSR")));
        // The resource identifier is copied from the current NSR resource so that the update
        // addresses that resource.
        q.addAttr(resources("NSR", null, null).get(0).getAttr("resource identifier"));
        // For null, an attribute with no value is sent, which empties it on the server.
        q.addAttr(value == null ? new GtAttr(attr) : new GtAttr(attr, new GtValue(value)));
        console.provider.sendMessage("networker/update_resource", q);
    }

    @Test
    void calendarOverridesADaysLevelAndClearsIt() throws Exception {
        RapResourceNode schedules = (RapResourceNode) node("Schedules");
        // The calendar view is a selectable details action; it is switched on before the
        // properties dialog opens so that the dialog has day buttons.
        SelectedAction calendar = (SelectedAction) schedules.getDetailsAction(ConfigNWScheduleNode.ShowAsCalendarAction.class);
        onEdt(() -> calendar.setSelected(true));
        selectRows(schedules, "Default");
        onEdt(() -> action(schedules, RapResourcePropertiesAction.class, true));
        // The editor actions are read once the dialog is open; below, index 1 with "Full" sets the
        // clicked day's level and index 0 with "Skip" its action, as the saved override and action
        // show.
        BasicAction[] dayActions = schedules.getResourceEditorActions();
        Calendar today = Calendar.getInstance();
        // The expected override date is the 15th of this month; Calendar.MONTH counts from 0,
        // hence the added 1.
        String day = (today.get(Calendar.MONTH) + 1) + "/15/" + today.get(Calendar.YEAR);
        onEdt(() -> {
            ((AbstractButton) find(newestDialog(), AbstractButton.class, null, "day 15")).doClick(0);
            dayActions[1].actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Full"));
            dayActions[0].actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Skip"));
        });
        press("OK");
        GtAttrList saved = named("NSR schedule", "Default");
        assertEquals(List.of("full " + day), saved.getAttr("override").getValueList().stream().map(GtValue::getStringValue).toList());
        assertTrue(text(saved, "action").contains("skip"), text(saved, "action"));

        selectRows(schedules, "Default");
        onEdt(() -> action(schedules, RapResourcePropertiesAction.class, true));
        onEdt(() -> {
            ((AbstractButton) find(newestDialog(), AbstractButton.class, null, "day 15")).doClick(0);
            // Index 2 of the editor actions clears the clicked day, which must empty the override
            // attribute entirely.
            schedules.getResourceEditorActions()[2].actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        });
        press("OK");
        assertNull(named("NSR schedule", "Default").getAttr("override").getValueList());
    }

    @Test
    void notificationEditorShowsMailHomeEventsOnlyWhenMailHomeIsOn() throws Exception {
        RapResourceNode notifications = (RapResourceNode) node("Notifications");
        onEdt(() -> action(notifications, RapResourceNewAction.class, true));
        // Without mail home on the server, the new-notification dialog has no Mail Home Events
        // tab.
        assertFalse(hasTab("Mail Home Events"));
        press("Cancel");
        rightClick(selectRows(notifications, "Log default"), "event"); // a column edit while mail home is off
        onEdt(() -> action(notifications, RapResourceNode.RapResourceAppendColumnAction.class, true));
        // Appending adds each line of the text as a separate event after the existing ones, giving
        // five events in order.
        onEdt(() -> ((JTextComponent) ((GtObjectPanel) find(newestDialog(), GtObjectPanel.class, null, null))
            .getDisplay("event").getWidget()).setText("Media\nSnapshot"));
        press("OK");
        assertEquals(List.of("Savegroup", "Index", "Registration", "Media", "Snapshot"),
                     ClientsTest.values(named("NSR notification", "Log default"), "event"));

        setServer("status", "mail home=true");
        // After the status change the tree is refreshed and the Notifications node is looked up
        // again, and the new action runs on that node.
        onEdt(server::refresh);
        NavigationNode renewed = node("Notifications");
        onEdt(() -> action(renewed, RapResourceNewAction.class, true));
        assertTrue(hasTab("Mail Home Events"));
        onEdt(() -> ((JTextComponent) ((GtObjectPanel) find(newestDialog(), GtObjectPanel.class, null, null))
            .getDisplay("event").getWidget()).setText("Savegroup\nIndex")); // the user types an event a line
        // The two fields are separate attributes: mail home events keeps the one value given here,
        // while event keeps both typed lines.
        editAndOk("name", "Mail home", "mail home events", "Savegroup");
        assertEquals("Savegroup", text(named("NSR notification", "Mail home"), "mail home events"));
        assertEquals(List.of("Savegroup", "Index"), ClientsTest.values(named("NSR notification", "Mail home"), "event"));
    }

    @Test
    void auditLogIsEditedInPlace() throws Exception {
        RapResourceNode audit = (RapResourceNode) node("Audit Log");
        selectRows(audit, "localhost");
        onEdt(() -> action(audit, RapResourcePropertiesAction.class, true));
        editAndOk("auditing level", "high");
        assertEquals("high", text(resources("NSR auditlog", null, null).get(0), "auditing level"));
    }

    @Test
    void notifierIsConfiguredOnServersBefore81() throws Exception {
        // The console's default server shows no notifier node.
        assertFalse(Arrays.stream(server.expand()).anyMatch(n -> n instanceof ConfigNWConnectEMCNode));
        // The property is set only around the restart and cleared in finally, so later tests get
        // the default server.
        System.setProperty("standin.server.version", "8.0.0");
        try {
            onEdt(() -> console.close());
            start();
        } finally {
            System.clearProperty("standin.server.version");
        }
        assertFalse(Arrays.stream(server.expand()).anyMatch(n -> n instanceof ConfigNWDataProtectionPolicyNode)); // 8.1's
        RapResourceNode notifier = (RapResourceNode) Arrays.stream(server.expand())
            .filter(n -> n instanceof ConfigNWConnectEMCNode).findFirst().orElseThrow();
        // The notifier node is selected in the tree so that its table is showing before the
        // localhost row is picked.
        onEdt(() -> console.select("Configuration", notifier));
        selectRows(notifier, "localhost");
        onEdt(() -> action(notifier, RapResourcePropertiesAction.class, true));
        editAndOk("enabled", "Yes");
        assertEquals("Yes", text(resources("NSR ConnectEMC", null, null).get(0), "enabled"));
    }

    static boolean hasTab(String title) {
        // True only when the newest dialog holds a tab pane with that title; a dialog without tabs
        // gives false instead of failing.
        JTabbedPane tabs = (JTabbedPane) find(newestDialog(), JTabbedPane.class, null, null);
        return tabs != null && tabs.indexOfTab(title) >= 0;
    }
}
