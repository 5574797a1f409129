/*
 * Extends the base plugin contract with what a client-configuration wizard asks of a plugin:
 * attribute lists for client and group creation and review, feature-support flags, and PowerSnap
 * details. The SCM check returns a String, not a boolean.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttrList;

public interface RemoteAgentConfigApi extends RemoteAgentApi {

    public GtAttrList getClientCreateAttrs();

    public GtAttrList getClientCreateReviewContents();

    public boolean isDedupSupported();

    public boolean isDataDomainPoolSupported();

    public boolean isMediaPoolSupported();

    public boolean isPowerSnapConfigured();

    public boolean isCheckMirrorsSupported();

    public boolean isClientDirectSupported();

    public boolean isCheckpointRestartSupported();

    public GtAttrList getGroupCreateAttrs();

    public GtAttrList getPowerSnapCheckMirrorInformation();

    public String isPowerSnapSCMSupported(String scmType);
}
