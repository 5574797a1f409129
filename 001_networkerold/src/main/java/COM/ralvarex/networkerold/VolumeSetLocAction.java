/*
 * Sets the location text of the selected volume. performAction needs both a server name and a
 * volume name from the node. It reads the volume's current location and opens an OK/Reset/Cancel
 * dialog built from the "nw_media_vol_location" metadata, with that location preset. On OK,
 * gtActionPerformed sends a start_volume_operation request with operation 1, operation_value 0 and
 * a location attribute holding the first entered value, then refreshes the node.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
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

public class VolumeSetLocAction extends BasicAction implements GtActionListener {
    
    private NavigationNode node = null;
    private String volumeName = null;
    private String serverName = null;
    private  byte [] volumeId ;
    /**
     * Current location of the volume; null means the dialog gets no preset data value.
     */
    private String location = null;
    private GtObject metaInfo = null;
    private GwtDialog dialog = null;
    
    public VolumeSetLocAction( String name, String iconRootName,
			       NamedMenuLocation menuLocation,
			       ToolBarLocation toolBarLocation,
			       MenuLocation popupMenuLocation ) {
	
	super( name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation );
	
    }
    
    
    public void performAction( ActionEvent e ) throws UnsupportedSelectionException {
	
	node = ( NavigationNode )getSelection();
	GtObject dialogInstanceData = null;
	// No selection: return before reading any volume fields.
	if (node == null) {
	    return;
	}
	((VolumeOperations)node).checkMultiSelect();
	serverName = ((VolumeOperations)node).getServerName();
	// A null server name skips the rest, so no dialog opens and the volume fields keep their
	// previous values.
	if (serverName != null) {
	    volumeName = ((VolumeOperations)node).getVolumeNameFromSelVolume();
	    volumeId    =((VolumeOperations)node).getVolumeIDFromSelVolume();
	    location = ((VolumeOperations)node).getVolumeLocFromSelVolume();
	    if (volumeName != null) {
		setServiceProvider( node.getServiceProvider() );	
		try {
		    metaInfo = (GtObject)Util.getGuiMetaObject(VolumeSetLocAction.class,
							       "/oily/nwadmin/meta",
							       "nw_media_vol_location");
		    dialogInstanceData = getDialogInstanceData();
		    // Uses the ok/reset/cancel button set and also passes a modified-buttons set, where
		    // the other volume actions pass null.
		    dialog = new GwtDialog( getServiceProvider(),(String)getValue("Name"), false, null,
					    GwtDialog.okrstcanButtons, GwtDialog.okrstcanCloseButtons,
					    GwtDialog.okrstcanModifiedButtons, GwtDialog.OK_BUTTON, this, metaInfo, dialogInstanceData);

		    dialog.show();	    
		} catch ( Exception ex ) {
		    GwtDialog.exceptionDialog(getServiceProvider(), ex );	    
		}
	    }
	}
    }
    
    private GtObject getDialogInstanceData() {
	GtObject instanceObject = new GtObject();
	instanceObject.addAttr(new GtAttr("name", new GtValue(volumeName)));
	
	// The data attribute is left out entirely when no location is known.
	if(location != null) {
	    instanceObject.addAttr(new GtAttr("data", new GtValue(location)));
	}		
	return instanceObject;
    }

  
    public void gtActionPerformed(GtActionEvent e) {
	
	if (e.getCommand().equals(GwtDialog.OK_BUTTON) ) { 
	    // Reads the list of values entered for the data field; the null and size checks below
	    // cover an empty entry.
	    GtValueList vl = (GtValueList)dialog.getPanel().getSelection("data").getValueList();
	    GtObject operObj = new GtObject();
	    try {
		operObj.addAttr(new GtAttr("server_name", new GtValue(serverName)));
		operObj.addAttr(new GtAttr("volume_id", new GtValue(volumeId)));
		operObj.addAttr(new GtAttr("operation", new GtValue(1)));
		operObj.addAttr(new GtAttr("operation_value", new GtValue((int)0)));
		// attribute type code 6 for the location value
		GtAttr attr = new GtAttr("location", 6);
		// Example: entering "Shelf 3" sends location with that single value; an empty field sends
		// the location attribute with no values.
		if(vl!=null&&vl.size()>0) {
		    attr.addValue(new GtValue(vl.valueAt(0).getStringValue()));
		}
		operObj.addAttr(attr);
		(getServiceProvider()).sendMessage("networker/start_volume_operation",operObj, "networker/start_volume_operation");	
		((VolumeOperations)node).displayObject();
		// On success the dialog reference is dropped, and the node has already been refreshed.
		dialog = null;
	    } catch(Exception ex){
		GwtDialog.exceptionDialog(getServiceProvider(), ex );	    
		// After an error the event is cancelled, and the node is not refreshed.
		e.cancelEvent();
	    }
	} 
	  
    }
}
