/*
 * Sets a flag on the selected volume. performAction reads the server, volume name, volume id and
 * scan-needed state from the node, then opens a dialog built from the "nw_media_vol_flag"
 * metadata, preset to match the current scan state. On OK, gtActionPerformed maps the chosen
 * option to an index into macros and sends one start_volume_operation request with operation 7 and
 * the mapped flag value. The fields set in performAction are the shared state that
 * gtActionPerformed reads.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;

import java.awt.event.ActionEvent;

public class VolumeSetFlagAction extends BasicAction implements GtActionListener {

    private NavigationNode node = null;
    private String volumeName = null;
    private String serverName = null;
    /**
     * Decides which scan option the dialog shows selected at first.
     */
    private boolean isScanNeeded = false;
    private byte[] volumeID;
    private GtObject metaInfo = null;
    private GwtDialog dialog = null;
    // flag values sent as operation_value, indexed by the dialog choice
    static int macros[] = new int[2];
    static {
	macros[0] = 10;
	macros[1] = 11;
    }

    public VolumeSetFlagAction(String name,
			       String iconRootName,
			       NamedMenuLocation menuLocation,
			       ToolBarLocation toolBarLocation,
			       MenuLocation popupMenuLocation) {
	super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    public void performAction(ActionEvent e) throws UnsupportedSelectionException {

	node = (NavigationNode)getSelection();
	GtObject dialogInstanceData = null;
	if (node == null)
	    return;
	((VolumeOperations)node).checkMultiSelect();
	serverName = ((VolumeOperations)node).getServerName();
	volumeName = ((VolumeOperations)node).getVolumeNameFromSelVolume();
	volumeID = ((VolumeOperations)node).getVolumeIDFromSelVolume();
	// Must be read before getDialogInstanceData runs, since the preset depends on it.
	isScanNeeded = ((VolumeOperations)node).isVolumeScanNeededFromSelVolume();

	// A null volume name means no dialog opens.
	if (volumeName != null) {
	    setServiceProvider(node.getServiceProvider());	
	    try{
		metaInfo = (GtObject)Util.getGuiMetaObject(VolumeSetFlagAction.class,
							   "/oily/nwadmin/meta",
							   "nw_media_vol_flag");
		dialogInstanceData = getDialogInstanceData();

		dialog = new GwtDialog( getServiceProvider(),
					(String)getValue("Name"), false, null,
					GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons,
					null, GwtDialog.OK_BUTTON,
					this, metaInfo, dialogInstanceData);
		dialog.show();	    
	    } catch ( Exception ex ) {
		// Metadata or dialog construction errors are shown to the user, and no dialog appears.
		GwtDialog.exceptionDialog(getServiceProvider(), ex );	    
	    }
	}
    }

    private GtObject getDialogInstanceData() {
        GtObject instanceObject = new GtObject();
        instanceObject.addAttr(new GtAttr("name", new GtValue(volumeName)));
	// The initial selection mirrors the volume's current state, so pressing OK unchanged sends the
	// flag matching the current state.
	if(isScanNeeded)	 
	    instanceObject.addAttr(new GtAttr("data", 
					      new GtValue(NetWorkerConstants.GTV_VOV_SCAN_NEEDED_TEXT)));
	else
	    instanceObject.addAttr(new GtAttr("data", 
					      new GtValue(NetWorkerConstants.GTV_VOV_SCAN_NOT_NEEDED_TEXT)));
	return instanceObject;
    }

    public void gtActionPerformed(GtActionEvent e) {
	// Only OK triggers a request; other commands do nothing here.
	if (e.getCommand().equals(GwtDialog.OK_BUTTON)) {
            GtAttr s = dialog.getPanel().getSelection("data");
            // The selected option's text is looked up in metaInfo; -1 means it was not found, and
            // no request is sent.
            int index = NetWorkerUtil.getDialogIndex(metaInfo, s.getValueList().valueAt(0).getStringValue());
            if (index != -1) {
		GtObject operObj = new GtObject();
		try{
		    operObj.addAttr(new GtAttr("server_name", new GtValue(serverName)));
		    operObj.addAttr(new GtAttr("volume_id", new GtValue(volumeID)));
		    // Example: choosing the second option gives index 1, so the request carries operation
		    // 7 with operation_value 11.
		    operObj.addAttr(new GtAttr("operation", new GtValue(7)));
		    operObj.addAttr(new GtAttr("operation_value", new GtValue(macros[index])));
		    (getServiceProvider()).sendMessage("networker/start_volume_operation",operObj, "networker/start_volume_operation");
		    ((VolumeOperations)node).displayObject();
		    // The reference is dropped here without calling dispose, unlike the remove action.
		    dialog = null;
		}catch(Exception ex){
		    GwtDialog.exceptionDialog(getServiceProvider(), ex );	    
		    // After the error dialog the event is cancelled; the dialog reference is kept and the
		    // node is not refreshed.
		    e.cancelEvent();
		}
	    }				
        }
    }
   
}
