// Stands in for the newer plug-in API's interface COM.ralvarex.networker.remote.RemoteAgentConfigWizardInteractionApi:
// the client configuration wizard's services for a configuration plug-in.
package COM.ralvarex.networker.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValueList;

public interface RemoteAgentConfigWizardInteractionApi extends RemoteAgentWizardInteractionApi {

    GtAttrList getClientInitialValues();

    boolean isCreate();

    boolean isPowersnapClient();

    boolean isNASClient();

    GtObject getClientResourceMeta();

    boolean isDataDomainBackupEnabled();

    String getDataDomainPool();

    boolean isPoolEnabled();

    String getPool();

    GtAttrList getWizardAttr(String attrName);

    GtValueList getWizardAttrValueList(String attrName);

    boolean setWizardAttr(GtAttr wizardAttr);

    GtAttrList getPowerSnapCommonAttributes();

    // One result per path of the list.
    GtValueList arePathsSnappable(GtValueList pathList);

    boolean isNDMPClient();

    boolean isBlockBasedBackupClient();

    String getNDMPClientName();
}
