/*
 * Lets the user clone the save sets selected in a media node to a chosen clone pool. performAction
 * stores the node, its server name and its selected save sets in fields, loads the dialog meta
 * object, fills the clone_pool field's choices from the server, and shows a dialog built over the
 * save sets with several attributes removed. The dialog reports back through gtActionPerformed,
 * which reads those same fields, so performAction must run first. On OK it asks the user to
 * confirm the pool and then sends a start_saveset_clone message naming the server, the save sets
 * and the pool.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class SaveSetCloneAction extends BasicAction implements GtActionListener {
    
    /**
     * Construct the action
     */
    public SaveSetCloneAction() {
	    // No icon and no toolbar placement are given; the action appears in the named task menu
	    // and in the popup menu, both at position 1,1.
	    super(NetWorkerConstants.GTV_MENU_MEDIA_TASK_CLONE, 
            null, 
            new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 1L, 1L),
	        null,
	        new MenuLocation(1L, 1L));
    }

    public boolean hasEllipsis() {
        return true;
    }
    
    public void performAction(ActionEvent e) {
        GtObject instanceData = null;
        
        // The cast assumes the selection is a save set node; any other node type throws
        // ClassCastException here, outside the try block. The fields set here are read later by
        // gtActionPerformed.
        node = (MediaNWSaveSetNode) getSelection();
        if (node != null) {
            serverName = node.getServerName();
            savesets = node.getSelectedSaveSets();
        
            // When no save sets are selected nothing happens: no dialog and no error.
            if (savesets != null) {
                setServiceProvider(node.getServiceProvider());
                try {
                    // Any failure from here up to show(), including loading the meta object or
                    // fetching clone pools, is caught below and shown in an exception dialog, and
                    // the clone dialog is not opened.
                    metaInfo = Util.getGuiMetaObject(
                        SaveSetCloneAction.class, 
                        "/oily/nwadmin/meta",
                        "nw_media_clone_saveset");
    
                    // update the meta data w/ clone pool data 
                    // for the Clone Pool field.
                    NetWorkerUtil.updateMetaForAttribute(
                        metaInfo, 
                        "clone_pool", 
                        NetWorkerUtil.getClonePoolDomain(getServiceProvider(), serverName));
                    
                    instanceData = getDialogInstanceData();
                    
                    // Passing this as the listener routes the OK and Cancel buttons to
                    // gtActionPerformed.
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
     * Builds the dialog's data object as a single "data" attribute holding the save set list.
     * Before that, size, volume_id, files, count, name, volume_pool, status, level, size_string
     * and object_type are removed from each entry's attribute list where present; absent ones are
     * simply skipped.
     */
    private GtObject getDialogInstanceData() {
        GtObject instanceData = new GtObject();
        GtAttr data = new GtAttr( "data" );
        GtAttrList attrList = null;
        GtAttr attr = null;
        
        for (int index = 0; index < savesets.size(); index++) {
            attrList = savesets.valueAt(index).getAttrListValue();

            attr = attrList.getAttr( "size" );
            if (attr != null)
                attrList.removeElement( attr );

            attr = attrList.getAttr( "volume_id" );
            if (attr != null)
                attrList.removeElement( attr );

            attr = attrList.getAttr( "files" );
            if (attr != null)
                attrList.removeElement( attr );

            attr = attrList.getAttr( "count" );
            if (attr != null)
                attrList.removeElement( attr );
                
            attr = attrList.getAttr( "name" );
            if (attr != null)
                attrList.removeElement( attr );
                
            attr = attrList.getAttr( "volume_pool" );
            if (attr != null)
                attrList.removeElement( attr );

            attr = attrList.getAttr( "status" );
            if (attr != null)
                attrList.removeElement( attr );
                
            attr = attrList.getAttr( "level" );
            if (attr != null)
                attrList.removeElement( attr );
                
            attr = attrList.getAttr( "size_string" );
            if (attr != null)
                attrList.removeElement( attr );
    
            attr = attrList.getAttr( "object_type" );
            if (attr != null)
                attrList.removeElement( attr );
        }

        data.addValueList(savesets);

        instanceData.addAttr(data);
        return instanceData;
    }
    
    public void gtActionPerformed(GtActionEvent e) {
        // Cancel only drops the dialog reference; nothing is sent to the server.
        if ( e.getCommand().equals(GwtDialog.CANCEL_BUTTON) ) {
            dialog = null;
        }
        else if ( e.getCommand().equals
             (GwtDialog.OK_BUTTON ) ) { 
            GtAttr pool_data = dialog.getPanel().getSelection( "clone_pool" );
            // Only the first value of the clone_pool selection is used.
            String pool = pool_data.getValueList().valueAt(0).getStringValue();
            // A missing pool and the automatic-selection constant both become the literal
            // "Automatic Selection", which is then shown in the question and sent as volume_pool.
            if ( ( pool == null ) || pool.equals( NetWorkerConstants.GTV_AUTOMATIC_SELECTION ) )
            {
                pool = "Automatic Selection";
            }

            Object arguments[] = { pool };


            // For example, pool "Clone1" gives the message "Would you like to clone saveset(s) to
            // the media pool: Clone1 ?".
            String result = GwtDialog.questionDialog
                ( node.getServiceProvider(), 
                  GstMessageFormat.format( 
                  I18N.JI18N( 17352,
                    "Would you like to clone saveset(s) to the media pool: {0} ?" ),
                  arguments ) );

            // Only an explicit No stops the clone: the event is cancelled and dialog stays set.
            // Any other answer goes on to send the request.
            if ( result.equals( GwtDialog.NO_BUTTON ) ) {
                e.cancelEvent();
                return;
            }

            try {
                // clone the saveset(s)
                GtObject query = new GtObject(); 
                
                // The request carries three attributes: server_name, saveset (the save set list
                // kept from performAction) and volume_pool.
                query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
                GtAttr ss = new GtAttr("saveset");
                ss.addValueList(savesets);
                query.addAttr(ss);
                query.addAttr(new GtAttr("volume_pool", new GtValue(pool)));
                
                getServiceProvider().sendMessage(
                    "networker/start_saveset_clone",
                    query,
                    "networker/start_saveset_clone"); 

            } catch (Exception excep) {
                // On failure the event is cancelled and dialog stays set; only a successful send
                // reaches the line that clears it.
                GwtDialog.exceptionDialog(node.getServiceProvider(), excep);
                e.cancelEvent();
                return;
            }
            dialog = null;
        }
    }
    private MediaNWSaveSetNode node = null;
    private String serverName = null;
    private GtValueList savesets;
    private GtObject metaInfo = null;
    
    private GwtDialog dialog = null;

}
