package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import org.junit.jupiter.api.Test;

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
}
