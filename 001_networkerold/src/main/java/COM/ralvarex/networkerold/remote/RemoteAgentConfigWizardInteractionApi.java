/*
 * Declares what a configuration wizard offers back to a plugin: the client's initial values and
 * resource metadata, client-kind flags, pool settings, and named wizard attributes that can be
 * read as attribute or value lists and written one attribute at a time.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValueList;

public interface RemoteAgentConfigWizardInteractionApi extends RemoteAgentWizardInteractionApi {

    public GtAttrList getClientInitialValues();
    public boolean isCreate();
    public boolean isPowersnapClient();
    public boolean isNASClient();
    public GtObject getClientResourceMeta();
    public boolean isDataDomainBackupEnabled();
    public String getDataDomainPool();
    public boolean isPoolEnabled();
    public String  getPool();
    public GtAttrList getWizardAttr(String attrName);
    public GtValueList getWizardAttrValueList(String attrName);
    public boolean setWizardAttr(GtAttr wizardAttr);
    public GtAttrList getPowerSnapCommonAttributes();
    /**
     * Takes a whole list of paths and returns a value list, so a plugin can ask about several
     * paths in one call.
     */
    public GtValueList arePathsSnappable(GtValueList pathList);
    public boolean isNDMPClient();
    public boolean isBlockBasedBackupClient();
    public String getNDMPClientName();
}
