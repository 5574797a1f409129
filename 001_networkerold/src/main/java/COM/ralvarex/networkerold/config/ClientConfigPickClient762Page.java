package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

/**
 * Pick client page for NetWorker 7.6.2; the review reports VMware client and proxy host types.
 */
@SuppressWarnings("serial")
public class ClientConfigPickClient762Page extends ClientConfigCommonPage {
    /***************************************************************************************************/
    /* */
    /* Name: ClientConfigPickClient762Page */
    /* */
    /* Description: Client config page for pick client. */
    /* */
    /***************************************************************************************************/
    public ClientConfigPickClient762Page(ClientConfigWizard configWizard) {
        super(configWizard);
    }

    @Override
    public boolean init(GtObject obj) {
        return true;
    }

    /**
     * Only revalidates; nothing from the stored client is loaded into this page when editing.
     */
    @Override
    public boolean preProcessPage(GtActionEvent e) {
        // pick client page not (and must not) be changed by a wizard edit
        return processPage(e);
    }

    @Override
    public boolean processPage(GtActionEvent e) {
        GwtWizard wizard = configWizard.getWizard();

        // Determine if the page is valid, if not then disable the 'next' button
        boolean disable = false;

        // Next stays disabled until a client name is chosen.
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

        // Re-entering with the same client as prevPickClient skips the VM lookups and keeps the
        // history unchanged.
        if ((configWizard.prevPickClient != null) && configWizard.prevPickClient.equals(configWizard.getClientName())) {
            return true;
        }

        GtValue phyHostVal = configWizard.getVMPhysicalHost(configWizard.getSelectedNode(), configWizard.getClientName());

        // This will set the boolean variable so that it will in turn set the visibility of fields
        // in flex client page 2.
        configWizard.vmOSIsWindows = configWizard.getIsVMOSWindows(configWizard.getSelectedNode(), configWizard.getClientName());

        if (phyHostVal != null) {
            configWizard.setVirtPhyscialHost(wizard, phyHostVal.getStringValue());
        }

        // On the first pick, prev and cur both become the chosen client; afterwards prev takes the
        // old cur, so prev always lags one pick behind.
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
        String clientType = configWizard.getPickClientType();

        // getPickClientType must not return null here, or equals would throw.
        if (clientType.equals(NetWorkerConstants.GTV_VMWARE_CLIENT)) {
            addReviewItem(results, NetWorkerConstants.GTV_VIRTUAL_CLIENT, "true"); // $NON-NLS-1$
        } else if (clientType.equals(NetWorkerConstants.GTV_PROXY_HOST)) {
            addReviewItem(results, NetWorkerConstants.GTV_PROXY_HOST, "true"); // $NON-NLS-1$
        }
        return results.toString();
    }

    @Override
    public GtAttrList getPageAttrs() {
        GtAttrList al = new GtAttrList();
        if (configWizard.isClientOnVirtualMachine()) {
            // The virtual client flag is only ever added when true, never written as false.
            al.addAttr(new GtAttr("virtual client", new GtValue(true)));
        }

        return al;
    }

}
