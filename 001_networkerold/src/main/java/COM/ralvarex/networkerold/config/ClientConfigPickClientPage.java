package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

/***************************************************************************************************/
/* */
/* Name: ClientConfigPickClientPage */
/* */
/* Description: Client config page for pick client. */
/* */
/***************************************************************************************************/
@SuppressWarnings("serial")
public class ClientConfigPickClientPage extends ClientConfigCommonPage {

    public ClientConfigPickClientPage(ClientConfigWizard configWizard) {
        super(configWizard);
    }

    @Override
    public boolean init(GtObject obj) {
        return true;
    }

    @Override
    public boolean preProcessPage(GtActionEvent e) {
        // pick client page not (and must not) be changed by a wizard edit
        return processPage(e);
    }

    /**
     * Next stays disabled and the sidebar links are cleared until a client name is set.
     */
    @Override
    public boolean processPage(GtActionEvent e) {
        GwtWizard wizard = configWizard.getWizard();

        // Determine if the page is valid, if not then disable the 'next' button
        boolean disable = false;

        if (configWizard.getClientName() == null) {
            disable = true;
        }

        // Always try to enable and disable as need so that GWT handles the disabling!
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);

        if (disable) {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            // this page potentially disrupts the flow of the wizard (different order of pages)
            configWizard.clearSidebarHyperLinks();
        } else {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);

        }
        return true;
    }

    @Override
    public boolean postProcessPage(GtActionEvent e) {
        GwtWizard wizard = configWizard.getWizard();

        // The same client picked again skips the lookups and leaves the prev/cur history as is.
        if ((configWizard.curPickClient != null) && configWizard.curPickClient.equals(configWizard.getClientName())) {
            return true;
        }

        GtValue phyHostVal = configWizard.getVMPhysicalHost(configWizard.getSelectedNode(), configWizard.getClientName());

        // This will set the boolean variable so that it will in turn set the visibility of fields
        // in flex client page 2.
        configWizard.vmOSIsWindows = configWizard.getIsVMOSWindows(configWizard.getSelectedNode(), configWizard.getClientName());

        if (phyHostVal != null) {
            configWizard.setVirtPhyscialHost(wizard, phyHostVal.getStringValue());
        }

        // prev lags one pick behind cur; on the first pick both hold the same client.
        if ((configWizard.prevPickClient == null) && (configWizard.curPickClient == null)) {
            configWizard.prevPickClient = configWizard.getClientName();
            configWizard.prevPickClientVirtual = configWizard.isClientOnVirtualMachine();
        } else {
            configWizard.prevPickClient = configWizard.curPickClient;
            configWizard.prevPickClientVirtual = configWizard.curPickClientVirtual;
        }

        configWizard.curPickClient = configWizard.getClientName();
        configWizard.curPickClientVirtual = configWizard.isClientOnVirtualMachine();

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

        GtValue val = null;

        val = wizard.getPanel().getValueForAttrInPanel("wizard_base.name", "name");

        if (val != null) {
            addReviewItem(results, I18N.JI18N(16495, "Name"), String.valueOf(val.getStringValue()));
        }
        // This version reads the virtual client flag from the panel and reports it as true or
        // false, rather than using the pick client type.
        val = wizard.getPanel().getValueForAttrInPanel("wizard_base.virtual client", "virtual client");

        if (val != null) {
            addReviewItem(results, NetWorkerConstants.GTV_VIRTUAL_CLIENT, String.valueOf(val.getBooleanValue() ? I18N.JI18N(102596, "true") : I18N.JI18N(102597, "false"))); // $NON-NLS-1$ //$NON-NLS-2$
        }
        return results.toString();
    }

    @Override
    public GtAttrList getPageAttrs() {
        GtAttrList al = new GtAttrList();
        if (configWizard.isClientOnVirtualMachine()) {
            al.addAttr(new GtAttr("virtual client", new GtValue(true)));
        }

        return al;
    }

}
