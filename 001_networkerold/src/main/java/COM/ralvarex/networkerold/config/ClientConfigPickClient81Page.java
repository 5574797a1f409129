/*
 * Keeps the 8.0 pick-client validation, flip-forward bookkeeping and page attributes as they are,
 * and replaces only the review text.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

/**
 * Pick client page for NetWorker 8.1. The review lists the legacy VMware client and proxy host types as well as NDMP clients.
 */
@SuppressWarnings("serial")
public class ClientConfigPickClient81Page extends ClientConfigPickClient80Page {
    public ClientConfigPickClient81Page(ClientConfigWizard configWizard) {
        super(configWizard);
    }

    @Override
    public String getReviewContents() {
        // The name row is built the same way as in the parent, since the parent's review is
        // replaced here and not called.
        GwtWizard wizard = configWizard.getWizard();

        StringBuffer results = new StringBuffer();

        GtValue val = null;

        val = wizard.getPanel().getValueForAttrInPanel("wizard_base.name", "name");

        if (val != null) {
            addReviewItem(results, I18N.JI18N(16495, "Name"), String.valueOf(val.getStringValue()));
        }
        String clientType = configWizard.getPickClientType();

        // The 8.0 VMware and proxy constants are not checked here. A client type matching neither
        // legacy constant nor NDMP adds no type row, so the review then shows only the name.
        if (clientType.equals(NetWorkerConstants.GTV_VMWARE_CLIENT_LEGACY)) {
            addReviewItem(results, NetWorkerConstants.GTV_VMWARE_CLIENT_LEGACY, "true"); // $NON-NLS-1$
        } else if (clientType.equals(NetWorkerConstants.GTV_PROXY_HOST_LEGACY)) {
            addReviewItem(results, NetWorkerConstants.GTV_PROXY_HOST_LEGACY, "true"); // $NON-NLS-1$
        } else if (clientType.equals(NetWorkerConstants.GTV_CLIENT_TYPE_NDMP)) {
            addReviewItem(results, NetWorkerConstants.GTV_CLIENT_TYPE_NDMP, "true"); // $NON-NLS-1$
        }
        return results.toString();
    }
}
