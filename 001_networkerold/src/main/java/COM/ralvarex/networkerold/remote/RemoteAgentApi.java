/*
 * Declares the base contract between the old wizard code and a remote-agent plugin: handing it an
 * interaction object, fetching wizard metadata and instance attributes, adjusting which pages
 * display, and passing on panel action events.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;

public interface RemoteAgentApi {

    public void setInteractionApi(RemoteAgentWizardInteractionApi interactionApi);
    public GtObject getWizardMeta() throws Exception;
    public int [] modifyWizardAttributeDisplay(GtAttrList attrList) throws Exception;
    public GtAttrList getWizardInstance() throws Exception;
    public void gtActionPerformed(GtActionEvent event);
}
