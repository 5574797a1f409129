/*
 * Changes what is recorded for the selected volume by removing its entries. performAction reads
 * the server, volume name and volume id from the selected node and opens an OK/Cancel dialog built
 * from the "nw_media_vol_remove" metadata, with file-entry removal preselected. The action is its
 * own dialog listener, so an OK press reaches gtActionPerformed. That method maps the chosen
 * option to an index into macros, asks for confirmation, sends one or two start_volume_operation
 * messages through removeVolume, and then refreshes the node. gtActionPerformed and removeVolume
 * read the fields that performAction fills, so performAction must run first.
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
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class VolumeRemoveAction extends BasicAction implements GtActionListener {

    /**
     * Selection captured by performAction; every later cast to VolumeOperations assumes the
     * selected node implements that interface.
     */
    private NavigationNode node = null;
    private String volumeName = null;
    private String serverName = null;
    private boolean fileIndex = true;
    /**
     * Raw id bytes of the selected volume, sent as the volume_id attribute of each request.
     */
    private byte[] volumeID;
    /**
     * Kept after the dialog is built so gtActionPerformed can turn the selected option string back
     * into an index.
     */
    private GtObject metaInfo = null;
    private boolean read_only = false;
    /**
     * Holds the open dialog; gtActionPerformed reads its panel selection and clears it after the
     * confirmation question.
     */
    private GwtDialog dialog = null;
    // removal modes, indexed by the dialog choice; 7 also removes the media entries
    static int macros[] = new int[2];
    static {
	macros[0] = 7;
	macros[1] = 6;
    }

    public VolumeRemoveAction(String name,
			      String iconRootName,
			      NamedMenuLocation menuLocation,
			      ToolBarLocation toolBarLocation,
			      MenuLocation popupMenuLocation) {
	super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    public void performAction(ActionEvent e) throws UnsupportedSelectionException {

	// With no selection the method returns before any field is set or any dialog is shown.
	node = (NavigationNode)getSelection();
	GtObject dialogInstanceData = null;
	if (node == null)
	    return;
	((VolumeOperations)node).checkMultiSelect();
	serverName = ((VolumeOperations)node).getServerName();

	volumeName =((VolumeOperations)node).getVolumeNameFromSelVolume();
	volumeID = ((VolumeOperations)node).getVolumeIDFromSelVolume();
	// A null volume name means no dialog opens, though serverName and volumeID have already been
	// overwritten.
	if (volumeName != null) {
	    // The node's service provider is adopted so the dialog and the later sendMessage calls use
	    // the same provider.
	    setServiceProvider(node.getServiceProvider());	

	    try{
		metaInfo = (GtObject)Util.getGuiMetaObject(VolumeRemoveAction.class,
							   "/oily/nwadmin/meta",
							   "nw_media_vol_remove");
		dialogInstanceData = getDialogInstanceData();
		dialog = new GwtDialog( getServiceProvider(),
					(String)getValue("Name"), false, null,
					GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons,
					null,
					GwtDialog.OK_BUTTON,
					this, metaInfo, dialogInstanceData);
		dialog.show();	    
	    } catch ( Exception ex ) {
		GwtDialog.exceptionDialog(getServiceProvider(), ex );	    
	    }
	}
    }
    /**
     * Builds a request from the stored server name and volume id plus the given operation code,
     * and sends it under the same path for both the first and third arguments; failures propagate
     * to the caller.
     */
    public void removeVolume(int oper) throws Exception {
	GtObject operObj = new GtObject();
        operObj.addAttr(new GtAttr("server_name", new GtValue(serverName)));
	operObj.addAttr(new GtAttr("volume_id", new GtValue(volumeID)));
	operObj.addAttr(new GtAttr("operation", new GtValue(oper)));
	// Always 0 here, passed as a float, whereas the flag and location actions send an int value.
	operObj.addAttr(new GtAttr("operation_value", new GtValue((float)0)));
	(getServiceProvider()).sendMessage("networker/start_volume_operation", operObj, "networker/start_volume_operation");	
    }
  
    /**
     * The name attribute labels the volume, and data gives the option preselected when the dialog
     * opens.
     */
    private GtObject getDialogInstanceData() {
        GtObject instanceObject = new GtObject();
        instanceObject.addAttr(new GtAttr("name", new GtValue(volumeName)));
	instanceObject.addAttr(new GtAttr("data",
					  new GtValue(NetWorkerConstants.
						      GTV_VOV_REMOVE_FILE_ENTRIES)));
	return instanceObject;
    }

    public void gtActionPerformed(GtActionEvent e) {
         // Only OK is handled; any other command leaves the fields and dialog untouched.
         if (e.getCommand().equals(GwtDialog.OK_BUTTON)) {
              GtAttr s = dialog.getPanel().getSelection("data");
              // An option string not found in metaInfo gives -1, and the whole block is skipped.
              int index = NetWorkerUtil.getDialogIndex(metaInfo,
                                       s.getValueList().valueAt(0).
						       getStringValue());
              if (index != -1) {
					// Example: index 0 gives macros value 7, so the question names file and media
					// entries; index 1 gives 6 and keeps the file-entries wording.
					String removeType = NetWorkerConstants.GTV_VOV_REMOVE_FILE_ENTRIES;
					if (macros[index] == 7)
							removeType = NetWorkerConstants.GTV_VOV_REMOVE_FILE_MEDIA_ENTRIES;
                   	Object[] arguments = {volumeName, removeType};
                   	String n = GwtDialog.questionDialog(node.getServiceProvider(),
                	    GstMessageFormat.format(I18N.JI18N(17260,
                    	"Are you sure you want to remove volume {0} \nfrom {1}?"),
                                                            arguments));
                    // The dialog is disposed before the answer is checked, so a No answer also
                    // closes it.
                    dialog.dispose();
                    dialog = null;
                    if (n.equals(GwtDialog.YES_BUTTON)) {
                      	try {
                       	  	// Operation 4 is always sent first, and 5 follows only for mode 7; if
                       	  	// sending 4 throws, 5 is skipped because both calls share one try.
                       	  	removeVolume(4);
			  				if (macros[index] == 7)
				  				removeVolume(5);
                        } 
                        catch ( Exception ex ) {
                          	GwtDialog.exceptionDialog(getServiceProvider(), ex );
                       	}
			((VolumeOperations)node).displayObject();
		    }
                }
          }
    }
}
