/*
 * Runs the VCB backup level page, where the user picks image-level, all-files or listed-files
 * backup. On entry, preProcessPage enables or disables the file-level choices based on
 * configWizard.vmOSIsWindows and clears the default proxy save sets. If the client name differs
 * from the one stored in prevClientName, it also resets the selection; it then calls processPage.
 * processPage blocks Next while listed files has no save set, and enables the save set editor only
 * for that level. getReviewContents and getPageAttrs turn the chosen level into save set values:
 * "*FULL*", "ALLVMFS" or the entered list.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.I18N;

public class ClientConfigVCBOptionsPage extends ClientConfigCommonPage {
    /**
     * Holds the client name from the last visit. It stays null before the first visit, so the
     * first entry never triggers a reset.
     */
    private String prevClientName = null;

    public ClientConfigVCBOptionsPage(ClientConfigWizard configWizard) {
        super(configWizard);
    }

    @Override
    public boolean init(GtObject obj) {
        return true;
    }

    @Override
    public boolean preProcessPage(GtActionEvent e) {
        GwtWizard wizard = configWizard.getWizard();

        // Runs on every entry, so a change in vmOSIsWindows since the last visit shows up in which
        // levels are offered.
        validateWindowsOnlyComponent(wizard);

        // reset the list of proxy save sets to be cleared
        ClientConfigUtil.clearDefaultProxySavesets(wizard);

        // if client name is changed, reset the backup level and save sets
        if (prevClientName != null &&
            prevClientName != null && 
            !prevClientName.equals(configWizard.getClientName()))
        {
            // When the client has changed, selects image level and empties the save set list, so
            // choices made for the previous client are dropped.
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("select", new GtValue(
                    NetWorkerConstants.GTV_IMAGE_LEVEL_BACKUP)));
            wizard.getPanel().updateMeta(new GtAttr("vcb backup level pane", new GtValue(al)));

            GtAttr attr = new GtAttr("save set", 6);
            al = new GtAttrList();
            al.addAttr(attr);
            attr = new GtAttr("wizard_base", new GtValue(al));
            wizard.getPanel().setAttr("wizard_base.save set", attr);

            processPage(e);
            // This early return skips the update below, so prevClientName is next refreshed by
            // postProcessPage when the page is left.
            return true;
        }

        // fire processPage to take care of next button and
        // save set component
        processPage(e);
        prevClientName = configWizard.getClientName();
        return true;
    }

    @Override
    public boolean processPage(GtActionEvent e) {
        GwtWizard wizard = configWizard.getWizard();

        boolean disable = false;
        // Listing files with no save set entered would produce an empty save set, so Next is
        // blocked until at least one is given. getVCBBackupLevel can return null, so the constant
        // is the receiver of the comparison.
        if ( NetWorkerConstants.GTV_LIST_FILES_FOR_BACKUP.equals(getVCBBackupLevel(wizard)) && (getVCBSaveSet(wizard) == null)) {
            disable = true;
        }

        if (disable) {
            // While Next is disabled, a Sidebar event still moves to the requested page, and the
            // sidebar hyperlinks are then cleared.
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            if (e.getName().equals("Sidebar")) {
                wizard.setCurrentPage(e.getData().toString()); // follow the Sidebar link even while Next is disabled
            }
            configWizard.clearSidebarHyperLinks();
        } else {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        }

        // Only the listed-files level takes user save sets; image and all-files levels map to
        // fixed values in getPageAttrs.
        if ( NetWorkerConstants.GTV_LIST_FILES_FOR_BACKUP.equals(getVCBBackupLevel(wizard)) ) {
            configWizard.enableDisableComponent("wizard_base.save set", true);
        } else {
            configWizard.enableDisableComponent("wizard_base.save set", false);
        }

        return true;
    }

    @Override
    public boolean postProcessPage(GtActionEvent e) {
        // Records the client name on leaving, for the comparison in the next preProcessPage.
        prevClientName = configWizard.getClientName();
        return true;
    }

    @Override
    public boolean getUserConfirmation() {
        return true;
    }

    @Override
    public String getReviewContents() {
        GwtWizard wizard = configWizard.getWizard();
        StringBuffer results = new StringBuffer();
        String bklevel = getVCBBackupLevel(wizard);
        // Adds at most one Save Set line, since the three levels exclude each other. A null or
        // unrecognized level gives an empty string.
        if (bklevel != null &&
             bklevel.equals(NetWorkerConstants.GTV_LIST_FILES_FOR_BACKUP)) {
            addReviewItem( results, I18N.JI18N(16770, "Save Set"), 
            		       RemoteAgentWizardInteractionApi.WizardAction.formatValueLists(getVCBSaveSet(wizard)));
        }
        if (bklevel != null &&
             bklevel.equals(NetWorkerConstants.GTV_IMAGE_LEVEL_BACKUP)) {
             addReviewItem( results, I18N.JI18N(16770, "Save Set"), "*FULL*");
        }
        if (bklevel != null &&
            bklevel.equals(NetWorkerConstants.GTV_BACKUP_ALL_FILES)) {
             addReviewItem( results, I18N.JI18N(16770, "Save Set"), "ALLVMFS");
        }

        return results.toString();
    }


    @Override
    public GtAttrList getPageAttrs() {
        GwtWizard wizard = configWizard.getWizard();

        GtAttrList al = new GtAttrList();
        String backupLevel = getVCBBackupLevel(wizard);
        // A null level gives an empty list. Any non-null level other than the two fixed ones is
        // sent as a list attribute of the entered save sets.
        if (NetWorkerConstants.GTV_IMAGE_LEVEL_BACKUP.equals(backupLevel)) {
            al.addAttr(new GtAttr("save set", new GtValue( 
            		"*FULL*")));
        } else if (NetWorkerConstants.GTV_BACKUP_ALL_FILES.equals(backupLevel)){
        	al.addAttr(new GtAttr("save set", new GtValue( 
            		"ALLVMFS")));
        } else if (backupLevel != null) {
        	GtValueList vl = getVCBSaveSet(wizard); 
            // pass the listed save sets on as a list attribute
            GtAttr attr = new GtAttr("save set", 6);
            attr.addValueList(vl);
            al.addAttr(attr);
        }
        return al;
    }

    private GtValueList getVCBSaveSet(GwtWizard wizard) {
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.save set");

        // the save sets are stored under wizard_base; select them back
        // as plain values
        GtValueList vl = GtPath.newInstance().selectValues(attr,
                "/wizard_base/save set");

        // A missing or empty selection becomes null, which processPage reads as "no save set
        // entered".
        if (vl == null || vl.size() == 0)
            return null;
        else
            return vl;
    }

    private String getVCBBackupLevel(GwtWizard wizard) {
        GtAttr attr = wizard.getPanel().getAttr(
                "vcb backup level pane");
        if (attr == null || attr.getValueList() == null || attr.getValueList().size() == 0) {
            return null;
        }
        // The first value of the pane's attribute is taken as the selected level. The method
        // returns null when the attribute or its value list is absent or empty.
        return attr.getValueList().valueAt(0).getStringValue();
    }


    /**
      * If the virtual client runs Windows, the file level backup types are
      * enabled.  Otherwise they are disabled.
      */
    private void validateWindowsOnlyComponent(GwtWizard wizard) {
        GtAttrList al = new GtAttrList();
        String disableEnableSwitch = null;
        if (configWizard.vmOSIsWindows) {
            disableEnableSwitch = "enabled";
        } else {
            disableEnableSwitch = "disabled";
        }
        // The same list is extended between the two updates, so the first marks only all-files and
        // the second marks both all-files and listed-files with the same switch.
        al = new GtAttrList();
        al.addAttr(new GtAttr(disableEnableSwitch, new GtValue(
            NetWorkerConstants.GTV_BACKUP_ALL_FILES)));
        wizard.getPanel().updateMeta(new GtAttr("vcb backup level pane", new GtValue(al)));

        al.addAttr(new GtAttr(disableEnableSwitch, new GtValue(
                NetWorkerConstants.GTV_LIST_FILES_FOR_BACKUP)));
        wizard.getPanel().updateMeta(new GtAttr("vcb backup level pane", new GtValue(al)));
    }
}
