package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.remote.RemoteAgentWizard;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

//
// This page is the Group Content page for the client configuration wizard
//
public class ClientConfigGroupPage extends ClientConfigCommonPage {
    public ClientConfigGroupPage(ClientConfigWizard configWizard) {
        super(configWizard);
    }
    
    @Override
    public boolean init(GtObject obj) {
        return true;
    }
    
    @Override
    public boolean preProcessPage(GtActionEvent e) {
        return processPage(e);
    }

    @Override
    public boolean processPage(GtActionEvent e) {
	    GwtWizard wizard = configWizard.getWizard();

		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);    

        boolean disable = false;    
        // Validation applies only to a new group; adding existing groups always enables NEXT.
        if (ClientConfigUtil.getSelectedRadioButton(wizard, "page_groups").equals(
                NetWorkerConstants.GTA_CREATE_NEW_GRP)) {
			// Validate fields
			// if command is selectionChanged then this is a group change to snapshot
			if (e.getCommand().equals("selectionChanged") && 
				configWizard.isNASClient()) {
			    // A selection change on a NAS client clears the snapshot pool so no pool chosen
			    // for another group type is kept.
			    wizard.getPanel().setValueForAttrInPanel("wizard_base.Snapshot Pool", new GtValue(""));
			}   
			
			GtValue val = wizard.getPanel().getValueForAttrInPanel("wizard_base.group_name", "group_name");
			GtValueList groupDomains = RemoteAgentWizard.getDomain(configWizard.clientMeta, "group", null);
			// The group name is missing or already exists
			if (val == null || groupDomains == null || groupDomains.contains(val, true)) {
				if (val != null && val.getStringValue().trim().length() > 0 && groupDomains != null &&
				    e.getCommand().equals("dataChanged")) {
				    Object[] arguments = { val.getStringValue() };
					String message = GstMessageFormat.format(I18N.JI18N(144411, 
					    "The new group name \"{0}\" already exists"), arguments);

					GwtDialog.exceptionDialog(configWizard.getConfigServiceProvider(), message);
                }
				disable = true;
			}			
			// Check if client retries is valid.
			if (!disable) {
				// Retries are validated only after the name passes, so one dialog at a time is
				// shown.
				disable = !isClientRetriesValid(e, wizard);
			}
			// Start Time
			if (!disable) {
				val = wizard.getPanel().getValueForAttrInPanel("wizard_base.start time", "start time");
				if (val == null) { disable = true; }
			}			
		} // End if group radio button is "Create New Group"
        
		if (disable) {
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            // If the page change happens using the sidebar hyperlinks then
            // automatically display the next page
            if (e.getName().equals("Sidebar")) {
                wizard.setCurrentPage(e.getData().toString());
            }
            // Clear any of the sidebar hyperlinks
            configWizard.clearSidebarHyperLinks();
		}
		else {
 		    wizard.enableWizardButton(GwtWizard.NEXT_BUTTON); 
        }   
        
        // True is always returned; NEXT is blocked only through the button state.
        return true;    
    }
    
    @Override
    public boolean postProcessPage(GtActionEvent e) {
        // Following code is added to make sure if VMAX R2 is selected
        // as the storage then snap policies for groups should have Retain
        // snapshot with 0 or disabled values.

        String errMessage = null;
        boolean valid = true;
        GwtWizard wizard = configWizard.getWizard();
		// The R2 retention rule applies only when existing groups are added for a PowerSnap
		// client.
		if (!ClientConfigUtil.getSelectedRadioButton(wizard, "page_groups").equals(
            NetWorkerConstants.GTA_CREATE_NEW_GRP) && configWizard.isPowersnapClient()) {
            // check for existing groups to add
            GtValueList vl = configWizard.getSelectedExistingGroup();
            if (vl != null && (vl.size() > 0)) {
                 for (int i = 0; i < vl.size(); i++) {
                    int snapshotsToRetain = 0;
                    String grpName = vl.valueAt(i).getStringValue();
                    GtAttrList al = configWizard.getSnapshotPolicyAttrsForGroup(grpName);
                    if (al != null && al.size() > 0) {
                        // get values for snapshots to retain
                        snapshotsToRetain = al.findSingleValueForAttr("Retain Snapshots").getIntValue();
                        // Under VMAX R2 any retention above 0, for example 1, rejects the group
                        // and stops at the first one found.
                        if (configWizard.snapConfig.getSymmMirrorType().equals("R2") && snapshotsToRetain > 0) {
                                // Invalid group. Display warning message
                                valid = false;
                                errMessage = I18N.JI18N(101576, "Snapshot Management VMAX R2 configurations require a snapshot policy\n having \"Retain Snapshots\" with a value of 0.");
                                GwtDialog.exceptionDialog(configWizard.getConfigServiceProvider(), errMessage); 
                                return valid;
                        }
                    }
                }
            }
        }
        
        return valid;
    }
    
    @Override
    public boolean getUserConfirmation() {
        // Nothing major, so ignore
        return true;
    }
        

    @Override
    public String getReviewContents() {
	    GwtWizard wizard = configWizard.getWizard();
        GtValueList vl = null;

        // Generate the item list of all the entries into a string
        // to be displayed in the review page.
        StringBuffer results = new StringBuffer();    
        if (ClientConfigUtil.getSelectedRadioButton(wizard, "page_groups").
                equals(NetWorkerConstants.GTA_CREATE_NEW_GRP)) {
	        GtValue val = wizard.getPanel().getValueForAttrInPanel("wizard_base.group_name", "group_name");
	        addReviewItem(results, I18N.JI18N(16697, "Group"), val == null ? "" : val.toString());
        }
        else {
            vl = configWizard.getSelectedExistingGroup();
            addReviewItem(results, I18N.JI18N(16697, "Group"), vl == null ? "" : vl.valueListToString());
        }
        return results.toString();    
    }
    
    @Override
    public GtAttrList getPageAttrs() {
	    GwtWizard wizard = configWizard.getWizard();
 
	    // Get the data on page
        GtAttrList al = new GtAttrList();
        GtAttr attr = null;
        // Get the object
        GtAttrList resAl = wizard.getPanel().getObject().getAttrList();   
        GtAttrList baseAl = resAl.getSingleValueForAttr("wizard_base").getAttrListValue();
        
        if (ClientConfigUtil.getSelectedRadioButton(wizard, "page_groups").
                equals(NetWorkerConstants.GTA_ADD_EXISTING_GRP)) {
            GtValueList vl = configWizard.getSelectedExistingGroup();
            // Choosing existing groups without selecting any still sends an empty "group"
            // attribute, which clears the client's groups.
            if (vl == null || vl.size() == 0) {
                // No existing group selected: send an empty group attribute
                al.addAttr(new GtAttr("group", 6));
            }
            else {
                GtAttr gattr = new GtAttr("group");
                gattr.addValueList(vl);
                al.addAttr(gattr);
            }
        }
        else {
            // Use the new group name as the client's group
            attr = baseAl.getAttr("group_name").makeCopy();
            attr.setName("group");
            al.addAttr(attr);
        }
        return al;
    }

    protected boolean isClientRetriesValid(GtActionEvent e, GwtWizard wizard) {
        try {
            // Reading the value is itself the check; a value the panel cannot read raises the
            // exception that marks retries invalid.
            wizard.getPanel().getValueForAttrInPanel("wizard_base.client retries", "client retries");
        } catch (Exception ex) {
            // The error dialog appears only on the groups page and only for an event from the
            // retries field itself; elsewhere it fails without a dialog.
            if (wizard.getPageName(wizard.getCurrentPage()).equals("page_groups")) {
                if (e.getName().equals("wizard_base.client retries")) {
                    GwtDialog.exceptionDialog(configWizard.getConfigServiceProvider(), ex);
                }
            }
            return false;
        }
        return true;
    }
}
