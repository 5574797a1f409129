package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

/**
 * Show client page: the page a modify starts on. It shows the name and type of the client being
 * modified ("wizard_base.mod_client_name" and the other "mod" fields the wizard fills in), which
 * cannot be changed here, in place of the pick client page of a create.
 */
@SuppressWarnings("serial")
public class ClientConfigShowClientPage extends ClientConfigCommonPage {

    public ClientConfigShowClientPage(ClientConfigWizard configWizard) {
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

    /**
     * Nothing on the page is edited, so Next only needs the client to be known. Next is enabled
     * whenever the page is shown again, as a page left invalid may have disabled it.
     */
    @Override
    public boolean processPage(GtActionEvent e) {
        GwtWizard wizard = configWizard.getWizard();

        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);

        if (configWizard.getClientName() == null) {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
        } else {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        }
        return true;
    }

    @Override
    public boolean postProcessPage(GtActionEvent e) {
        // The client and its type were set when the wizard opened; there is nothing to keep.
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

        val = wizard.getPanel().getValueForAttrInPanel("wizard_base.mod_client_name", "mod_client_name");

        if (val != null) {
            addReviewItem(results, I18N.JI18N(16495, "Name"), String.valueOf(val.getStringValue()));
        }
        // NDMP clients have no virtual client field on this page, so no line is added for them.
        val = wizard.getPanel().getValueForAttrInPanel("wizard_base.mod virtual client", "mod virtual client");

        if (val != null) {
            addReviewItem(results, NetWorkerConstants.GTV_VIRTUAL_CLIENT, String.valueOf(val.getBooleanValue() ? I18N.JI18N(102596, "true") : I18N.JI18N(102597, "false"))); // $NON-NLS-1$ //$NON-NLS-2$
        }
        return results.toString();
    }

    /**
     * The name and type of a modified client stay as they are, so the page adds no attributes.
     */
    @Override
    public GtAttrList getPageAttrs() {
        return new GtAttrList();
    }

}
