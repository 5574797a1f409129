// Stands in for the newer plug-in API's interface COM.ralvarex.networker.remote.RemoteAgentRecoverApi:
// what a recover plug-in answers so the recover wizard can build and run the recover command.
package COM.ralvarex.networker.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValueList;

public interface RemoteAgentRecoverApi extends RemoteAgentApi {

    String getRecoverCreateContents();

    void pluginLoaded();

    void pluginBeingUnloaded(boolean recoveryStarted);

    String getRecoverReviewContents();

    GtAttr getWizardDataAttr(boolean getMFR);

    String getRecoverCommandName();

    String getRecoverCommandLineOptions();

    String getRecoverStandardIn();

    GtValueList getRecoverContents();

    GtValueList getRecoverEntriesForGetVolumes();

    GtAttrList getRecoverWarnings();

    boolean isRecoverCancelable();

    boolean showRequiredVolumesPage();
}
