/*
 * Forms the proxy-host backup-option step of the client wizard. For review it lists the client
 * name and the virtual-client flag from the panel. When the wizard reports the client runs on a
 * virtual machine, it contributes "virtual client" = true to the page attributes. Its event hooks
 * do no work and always return true.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

public class ClientConfigProxyHostBackupOptionPage extends ClientConfigCommonPage {

    public ClientConfigProxyHostBackupOptionPage(ClientConfigWizard configWizard) {
	super(configWizard);
    }

    public boolean init(GtObject obj) {
	return true;
    }

    public boolean preProcessPage(GtActionEvent e) {
	// processPage does no work, so entering the page makes no checks.
	return processPage(e);
    }

    public boolean processPage(GtActionEvent e) {
	return true;
    }

    public boolean postProcessPage(GtActionEvent e) {
	return true;
    }

    public boolean getUserConfirmation() {
	return true;
    }

    public String getReviewContents() {
	GwtWizard wizard = configWizard.getWizard();
	
	StringBuffer results = new StringBuffer();
	GtValue val = null;
	
	// Client Name

	val = wizard.getPanel().getValueForAttrInPanel("wizard_base.name", "name");
	if (val != null)
	    addReviewItem(results, I18N.JI18N(16495, "Name"), String.valueOf(val.getStringValue()));

	// Virtual Client

	val = wizard.getPanel().getValueForAttrInPanel("wizard_base.virtual client", "virtual client");
	if (val != null)
	    addReviewItem(results, NetWorkerConstants.GTV_VIRTUAL_CLIENT,
                          String.valueOf(val.getBooleanValue() ? I18N.JI18N(102596, "true") : I18N.JI18N(102597, "false")));
	return results.toString();
    }

    public GtAttrList getPageAttrs() {
	GtAttrList al = new GtAttrList();

	// The attribute is added only for virtual machines; otherwise the list stays empty and the
	// page contributes nothing.
	if (configWizard.isClientOnVirtualMachine()) {
	    al.addAttr(new GtAttr("virtual client", new GtValue(true)));
	}
	
	return al;
    }

}
