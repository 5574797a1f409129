package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

/**
 * Pick client page for NetWorker 8.2. Adds the NAS device client type to the review and page attributes.
 */
@SuppressWarnings("serial")
public class ClientConfigPickClient82Page extends ClientConfigPickClient81Page {
    public ClientConfigPickClient82Page(ClientConfigWizard configWizard) {
        super(configWizard);

    }

    @Override
    public String getReviewContents() {
        StringBuffer results = new StringBuffer();
        // The parent's review comes first, so the NAS line always follows the name and any type
        // line.
        String contents = super.getReviewContents();
        results.append(contents);

        String clientType = configWizard.getPickClientType();

        if (clientType.equals(NetWorkerConstants.GTV_CLIENT_TYPE_NAS)) {
            // Unlike the parent types, the NAS value goes through I18N.
            addReviewItem(results, NetWorkerConstants.GTV_CLIENT_TYPE_NAS, I18N.JI18N(102596, "true")); // $NON-NLS-1$
        }

        return results.toString();
    }

    @Override
    public GtAttrList getPageAttrs() {
        GtAttrList al = new GtAttrList();
        // Starts from the 8.1 attributes so the virtual and NDMP flags are kept.
        al = super.getPageAttrs();
        // A NAS device is also flagged as an NDMP client.
        if (configWizard.isNASClient()) {
            al.addAttr(new GtAttr("NAS device", new GtValue(true)));
            // "ndmp" may already be present from the parent when isNDMPClient is also true, giving
            // a duplicate attribute.
            al.addAttr(new GtAttr("ndmp", new GtValue(true)));
        }
        return al;
    }
}
