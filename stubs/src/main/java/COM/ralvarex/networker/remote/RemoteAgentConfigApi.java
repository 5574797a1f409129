// Stands in for the newer plug-in API's interface COM.ralvarex.networker.remote.RemoteAgentConfigApi:
// what a client configuration plug-in answers so the wizard can build its pages and create actions.
package COM.ralvarex.networker.remote;

import COM.ralvarex.gst.GtAttrList;

public interface RemoteAgentConfigApi extends RemoteAgentApi {

    GtAttrList getClientCreateAttrs();

    GtAttrList getClientCreateReviewContents();

    boolean isDedupSupported();

    boolean isDataDomainPoolSupported();

    boolean isMediaPoolSupported();

    boolean isPowerSnapConfigured();

    boolean isCheckMirrorsSupported();

    boolean isClientDirectSupported();

    boolean isCheckpointRestartSupported();

    GtAttrList getGroupCreateAttrs();

    GtAttrList getPowerSnapCheckMirrorInformation();

    String isPowerSnapSCMSupported(String scmType);
}
