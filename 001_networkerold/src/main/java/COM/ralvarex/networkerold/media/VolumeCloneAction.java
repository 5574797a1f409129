/*
 * Lets the user clone the volumes selected in a media volume node to a chosen clone pool.
 * performAction stores the node, server name and selected volumes in fields, loads the dialog meta
 * object, fills its clone_pool choices from the server, and shows a dialog over the volume list
 * with some attributes removed. gtActionPerformed, the dialog's listener, depends on those fields:
 * on OK it asks the user to confirm the pool and, on Yes, sends a start_volume_clone message
 * carrying the server name, the volume IDs gathered by getVolumeIDs and the pool. Cancel and a
 * finished OK both ask the node to display itself again.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class VolumeCloneAction extends BasicAction implements GtActionListener {
    
    /**
     * Construct the action
     *
     * @param iconRootName The root name of the action's icon.
     */
    public VolumeCloneAction(String iconRootName, 
    NamedMenuLocation namedMenuLocation,
    ToolBarLocation toolBarLocation,
    MenuLocation popupMenuLocation ) {
    
	    // The caller chooses the icon and the menu, toolbar and popup placements; the label comes
	    // from the shared clone menu constant.
	    super(NetWorkerConstants.GTV_MENU_MEDIA_TASK_CLONE, 
            iconRootName, 
            namedMenuLocation,
	        toolBarLocation,
	        popupMenuLocation);
    }

    public boolean hasEllipsis() {
        return true;
    }
    
    public void performAction(ActionEvent e) {
        GtObject instanceData = null;
        String volumeName = null;
	    String mediaPool = null;
	    GtValue found = null;
        
        // The cast assumes a volume node is selected; any other kind throws ClassCastException
        // outside the try block.
        node = (MediaNWVolumeNode) getSelection();
        if (node != null) {
            serverName = node.getServerName();
            volumes = node.getSelectedVolumes();
            // No selected volumes means no dialog and no message.
            if (volumes != null) {
                setServiceProvider(node.getServiceProvider());
                // Failures while loading the meta data, fetching clone pools or building the
                // dialog end in an exception dialog, and the clone dialog is not shown.
                try {
                    metaInfo = 
                        Util.getGuiMetaObject(
                            VolumeCloneAction.class, 
                            "/oily/nwadmin/meta",
                            "nw_media_clone_volmue");
                    
                    // update the meta data w/ clone pool data 
                    // for the Clone Pool field.
                    NetWorkerUtil.updateMetaForAttribute(
                        metaInfo, 
                        "clone_pool", 
                        NetWorkerUtil.getClonePoolDomain(getServiceProvider(), serverName));
    
                    instanceData = getDialogInstanceData();
                
                    // Passing this as the listener routes OK and Cancel back to gtActionPerformed.
                    dialog = new GwtDialog(
                        getServiceProvider(),
                        (String) getValue("Name"),
                        false,
                        null,
                        GwtDialog.okcanButtons,
                        GwtDialog.okcanCloseButtons,
                        null,
                        GwtDialog.OK_BUTTON,
                        this,
                        metaInfo,
                        instanceData);
                    dialog.show();
                } catch (Exception excep) {
                    GwtDialog.exceptionDialog(getServiceProvider(), excep);
                }        
            }
        }
    }
    
    /**
     * Wraps the volume list in a single "data" attribute for the dialog. Before that, read_only,
     * worm_volume, percent_used_as_float, used_num, retention, barcode, pool_type and mode are
     * removed from each volume's attribute list where present.
     */
    private GtObject getDialogInstanceData() {
        GtObject instanceData = new GtObject();
        GtAttr data = new GtAttr( "data" );
        GtAttrList attrList = null;
        GtAttr attr = null;
        
        for (int index = 0; index < volumes.size(); index++) {
            attrList = volumes.valueAt(index).getAttrListValue();
                
            attr = attrList.getAttr( "read_only" );
            if (attr != null)
                attrList.removeElement( attr );
            
            attr = attrList.getAttr( "worm_volume" );
            if (attr != null)
                attrList.removeElement( attr );

            attr = attrList.getAttr( "percent_used_as_float" );
            if (attr != null)
                attrList.removeElement( attr );

            attr = attrList.getAttr( "used_num" );
            if (attr != null)
                attrList.removeElement( attr );
                
            attr = attrList.getAttr("retention");
            if (attr != null)
                attrList.removeElement(attr);
                
            attr = attrList.getAttr("barcode");
            if (attr != null)
                attrList.removeElement(attr);
                
            attr = attrList.getAttr( "pool_type" );
            if (attr != null)
                attrList.removeElement( attr );
               
            attr = attrList.getAttr("mode");
            if (attr != null)
                attrList.removeElement(attr);
                
        }
    
        data.addValueList(volumes);

        instanceData.addAttr(data);
        return instanceData;
    }

    /**
     * Collects the volume_id value of each selected volume in list order, skipping volumes that
     * have none. For example, three volumes where the second lacks volume_id give a two-value list
     * holding the first and third IDs.
     */
    private GtValueList getVolumeIDs() {
        GtValueList volIDs = new GtValueList();
	    GtValue found = null;
        
        for (int index = 0; index < volumes.size(); index++) {
            found = volumes.valueAt(index).getAttrListValue().getSingleValueForAttr("volume_id");
		    if (found != null)
		    	volIDs.addValue(found);
        }
        
        return volIDs;
    }

    public void gtActionPerformed(GtActionEvent e) {
        if ( e.getCommand().equals(GwtDialog.CANCEL_BUTTON) ) {
            // Cancel refreshes the node's display before dropping the dialog.
            node.displayObject();
            dialog = null;
        }
        else if ( e.getCommand().equals
             (GwtDialog.OK_BUTTON ) ) { 
            GtAttr pool_data = dialog.getPanel().
                getSelection( "clone_pool" );
            // Only the first value of the clone_pool selection counts.
            String pool = pool_data.
                getValueList().valueAt(0).getStringValue();
            // Null and the automatic-selection constant are both replaced by the literal
            // "Automatic Selection", used in the question text and as volume_pool.
            if ( ( pool == null ) || pool.equals( NetWorkerConstants.GTV_AUTOMATIC_SELECTION ) )
            {
                pool = "Automatic Selection";
            }

            Object arguments[] = { pool };


            String result = GwtDialog.questionDialog
                ( node.getServiceProvider(), 
                  GstMessageFormat.format( 
                  I18N.JI18N( 17349,
                    "Would you like to clone selected volume(s) to the media pool: {0} ?" ),
                  arguments ) );

            // Only Yes sends the request. Any other answer skips it but still reaches the refresh
            // below, and the event is not cancelled.
            if ( result.equals( GwtDialog.YES_BUTTON ) ) {

                try {
                    // clone the volume

                    GtObject query = new GtObject(); 
                    
                    query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
                    
                    // Volumes are named in the request by their volume_id values alone, not by the
                    // attribute lists shown in the dialog.
                    GtAttr volIDs = new GtAttr("volume_id");
                    volIDs.addValueList(getVolumeIDs());
                    query.addAttr(volIDs);

                    query.addAttr(new GtAttr("volume_pool", new GtValue(pool)));

                    getServiceProvider().sendMessage(
                        "networker/start_volume_clone",
                        query,
                        "networker/start_volume_clone"); 

                } catch (Exception excep) {
                    // A failure cancels the event and returns before the refresh, leaving dialog
                    // set.
                    GwtDialog.exceptionDialog(getServiceProvider(), excep);
                    e.cancelEvent();
                    return;
                }
                
            }
            // Reached after Yes with a successful send, or after any answer other than Yes.
            node.displayObject();
            dialog = null;
        }

    }
    private MediaNWVolumeNode node = null;
    private String serverName = null;
    private GtValueList volumes;
    private GtAttrList volumeList;
    private GtObject metaInfo = null;
    
    private GwtDialog dialog = null;

}
