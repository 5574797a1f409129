/*
 * Adds checks to the group page for when the user creates a new group. If the "create new group"
 * radio button is not selected, processPage hands straight to the parent. Otherwise it requires
 * interval and restart window values before letting the parent run its own checks. preProcessPage
 * refreshes the existing-group panel first.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;

public class ClientConfigGroup80Page extends ClientConfigGroupPage {
    public ClientConfigGroup80Page(ClientConfigWizard configWizard) {
        super(configWizard);
    }
    
    @Override
    public boolean preProcessPage(GtActionEvent e) {
       	// Refreshes the existing-group panel through the wizard before running the same validation
       	// that Next uses.
       	configWizard.updateExistingGroupPanel(); 
        return processPage(e);
    }

    @Override
    public boolean processPage(GtActionEvent e) {
	    GwtWizard wizard = configWizard.getWizard();
    
        if (!ClientConfigUtil.getSelectedRadioButton(wizard, "page_groups").equals(
                NetWorkerConstants.GTA_CREATE_NEW_GRP)) {
            return super.processPage(e);
        }
            
		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);    

        // Validate additional fields of the new group
		boolean disable = false;
		// Interval
		GtValue val = wizard.getPanel().getValueForAttrInPanel("wizard_base.interval", "interval");
		if (val == null) {
		    disable = true;
		}
		// Restart window is read only when interval is present, so the first missing field settles
		// the result.
		if (!disable) {
			val = wizard.getPanel().getValueForAttrInPanel("wizard_base.restart window", "restart window");
			if (val == null) {
				disable = true;
			}
		}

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
            // The parent's checks (name, client retries, start time) run and set the Next button
            // only when both extra fields are present. Its return value is ignored because it is
            // always true.
            super.processPage(e);        
        }


        // Returns true even when Next was disabled, as the parent does.
        return true;    
    }

  
}
