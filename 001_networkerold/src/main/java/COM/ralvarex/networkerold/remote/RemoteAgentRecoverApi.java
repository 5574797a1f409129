/*
 * Extends the base plugin contract with what a recover wizard needs from a plugin: creation and
 * review text, the recover command name, options and standard input, content and volume entry
 * lists, warnings, and notices when the plugin is loaded or about to be unloaded.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValueList;

public interface RemoteAgentRecoverApi extends RemoteAgentApi {

    public String getRecoverCreateContents();

    public void pluginLoaded();

    public void pluginBeingUnloaded(boolean showRecoverPage);

    public String getRecoverReviewContents();

    public GtAttr getWizardDataAttr(boolean getMFR);

    public String getRecoverCommandName();

    public String getRecoverCommandLineOptions();

    public String getRecoverStandardIn();

    public GtValueList getRecoverContents();

    public GtValueList getRecoverEntriesForGetVolumes();

    public GtAttrList getRecoverWarnings();

    public boolean isRecoverCancelable();

    public boolean showRequiredVolumesPage();
}
