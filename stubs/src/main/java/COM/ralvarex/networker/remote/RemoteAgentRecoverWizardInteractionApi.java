// Stands in for the newer plug-in API's interface COM.ralvarex.networker.remote.RemoteAgentRecoverWizardInteractionApi:
// the recover wizard's services for a recover plug-in.
package COM.ralvarex.networker.remote;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

public interface RemoteAgentRecoverWizardInteractionApi extends RemoteAgentWizardInteractionApi {

    void enableDisableCloseButton(boolean enable);

    GtAttrList getRecoverInitialValues();

    boolean isCreate();

    boolean isModify();

    boolean isPowersnapClient();

    GtObject getRecoverResourceMeta();

    GtValue getWizardAttrValue(String attrName);

    GtValueList getWizardAttrValueList(String attrName);

    GtObjectList getBackupsOverRange(String host, long beginTime, long endTime) throws Exception;

    boolean isUnsupportedSaveset(String clientHost);

    GtObjectList queryMediaDatabase(String client, long beginTime, long endTime) throws Exception;

    String getCurrentServer();
}
