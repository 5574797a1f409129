/*
 * Stops NDMP clients that have Checkpoint Restart enabled from using groups whose client retries
 * value is below 1. postProcessPage checks each selected existing group against the wizard's
 * non-snapshot groups, and isClientRetriesValid checks a new group's panel value. Either failure
 * shows an error dialog and returns false, and otherwise the parent's checks decide.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.util.I18N;

public class ClientConfigGroup81Page extends ClientConfigGroup80Page {
	private static final String NDMP_GROUP_CLIENT_RETRIES_ERROR = I18N.JI18N(93044, "For NDMP client with Checkpoint Restart enabled, you cannot select Groups with Client Retries < 1.");

	public ClientConfigGroup81Page(ClientConfigWizard configWizard) {
        super(configWizard);
    }
    
    /**
     * Casts the wizard to ClientConfigWizard81, so this page needs that subtype.
     */
    @Override
    public boolean preProcessPage(GtActionEvent e) {
       	((ClientConfigWizard81)configWizard).updateExistingGroupPanel(); 
        return processPage(e);
    }

    @Override
    public boolean postProcessPage(GtActionEvent e) {
		if (configWizard.isNDMPClient() && configWizard.isCheckpointRestartEnabled()) {
			GtObjectList objectList = configWizard.getNonSnapshotGroups();
			GtValueList selectedGroups = configWizard.getSelectedExistingGroup();
			if (selectedGroups != null) {
				// Selected names are matched to group objects by their "name" attribute, and a
				// selected group missing from the list is skipped. For example, if group "A" is
				// selected and has client retries 0, the dialog is shown and false keeps the user
				// on the page.
				for (GtValue selectedGroup : selectedGroups) {
					for (GtObject object : objectList) {
						String groupName = object.getAttrList().getAttr("name").getValueList().getFirstValue().getStringValue();
						if (groupName.equals(selectedGroup.getStringValue())) {
							GtAttr cr = object.getAttrList().getAttr("client retries");
							if (cr.getValueList().getFirstValue().getIntValue() < 1) {
								GwtDialog.exceptionDialog(configWizard.getConfigServiceProvider(), new Exception(NDMP_GROUP_CLIENT_RETRIES_ERROR));
				    			return false;
							}
						}
					}
				}
			}
		}
		// Reached only when no selected group failed, so the parent's VMAX R2 snapshot policy
		// check still runs.
		return super.postProcessPage(e);
	}

	@Override
	protected boolean isClientRetriesValid(GtActionEvent e, GwtWizard wizard) {
		if (configWizard.isNDMPClient() && configWizard.isCheckpointRestartEnabled()) {
			GtValue val = wizard.getPanel().getValueForAttrInPanel("wizard_base.client retries", "client retries");

			// A value of 0 fails and 1 passes. A passing value still goes through the parent's
			// check below.
			if (val.getIntValue() < 1) {
				GwtDialog.exceptionDialog(configWizard.getConfigServiceProvider(), new Exception(NDMP_GROUP_CLIENT_RETRIES_ERROR));
    			return false;
			}
		}
		// The parent fails when reading the panel value throws an exception.
		return super.isClientRetriesValid(e, wizard);
	}
}
