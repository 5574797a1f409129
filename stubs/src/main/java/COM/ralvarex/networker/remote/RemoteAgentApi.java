// Stands in for the newer plug-in API's interface COM.ralvarex.networker.remote.RemoteAgentApi: the
// entry point a remote-agent plug-in implements. The console loads the plug-in class by name and
// drives it through this interface; config and recover plug-ins extend it.
package COM.ralvarex.networker.remote;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;

public interface RemoteAgentApi {

    // Called first, so the plug-in can reach back into the wizard that loaded it.
    void setInteractionApi(RemoteAgentWizardInteractionApi interactionApi);

    GtObject getWizardMeta() throws Exception;

    int[] modifyWizardAttributeDisplay(GtAttrList attrList) throws Exception;

    GtAttrList getWizardInstance() throws Exception;

    void gtActionPerformed(GtActionEvent event);
}
