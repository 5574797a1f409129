package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.SelectedAction;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.JTable;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The special resource nodes: licenses (C19), schedules (C20), notifications, user groups, audit log and notifier (C28, C29). */
class ResourceNodesTest extends ConfigTask {

    @Test
    void licensesAreDeletedOneAtATimeAndSummarisedLinePerLicense() throws Exception {
        RapResourceNode licenses = (RapResourceNode) node("Licenses");
        selectRows(licenses, "Base enabler", "Autochanger Module");
        onEdt(() -> action(licenses, ConfigNWLicenseNode.LicenseDeleteAction.class, true));
        assertEquals(2, resources("NSR license", null, null).size());
        selectRows(licenses, "Autochanger Module");
        onEdt(() -> action(licenses, ConfigNWLicenseNode.LicenseDeleteAction.class, true));
        assertNull(named("NSR license", "Autochanger Module"));

        onEdt(() -> action(licenses, LicenseSummary.class, true));
        JTable rows = (JTable) ((GtObjectPanel) find(newestDialog(), GtObjectPanel.class, null, null)).getDisplay("data")
            .getWidget();
        assertEquals(List.of("NetWorker Module for Databases", "Autochanger Module"),
                     List.of(rows.getValueAt(0, 0), rows.getValueAt(1, 0)));
        assertEquals("1 2 100%", rows.getValueAt(0, 1) + " " + rows.getValueAt(1, 1) + " " + rows.getValueAt(1, 3));
    }

    @Test
    void calendarOverridesADaysLevelAndClearsIt() throws Exception {
        RapResourceNode schedules = (RapResourceNode) node("Schedules");
        SelectedAction calendar = (SelectedAction) schedules.getDetailsAction(ConfigNWScheduleNode.ShowAsCalendarAction.class);
        onEdt(() -> calendar.setSelected(true));
        selectRows(schedules, "Default");
        onEdt(() -> action(schedules, RapResourcePropertiesAction.class, true));
        BasicAction[] dayActions = schedules.getResourceEditorActions();
        Calendar today = Calendar.getInstance();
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
            schedules.getResourceEditorActions()[2].actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        });
        press("OK");
        assertTrue(named("NSR schedule", "Default").getAttr("override").getValueList().isEmpty());
    }
}
