/*
 * Dialog action that switches the recycle setting of the selected volume between manual and
 * automatic. performAction casts the selected node to VolumeOperations, reads the server, name, id
 * and current recycle flag, and opens a non-modal dialog built from the "nw_media_vol_recycling"
 * metadata with the current setting preselected. On OK, gtActionPerformed turns the chosen entry
 * into an index with NetWorkerUtil.getDialogIndex and sends start_volume_operation with operation
 * 3 and a value from macros. It then refreshes the node.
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

import javax.swing.Action;

public class VolumeRecycAction
    extends BasicAction implements GtActionListener {

    private NavigationNode node = null;
    private String volumeName = null;
    private String serverName = null;
    private byte[] volumeID;
    private GtObject metaInfo = null;
    /**
     * Filled from getVolumeRecycFromSelVolume and used only to pick the preselected entry.
     */
    private boolean recycMan = false;
    private GwtDialog dialog = null;

    /**
     * Maps the dialog index to "operation_value": index 0 sends 4 and index 1 sends 5.
     * getDialogIndex must therefore return 0 or 1 here.
     */
    static int [] macros = new int[2];

    static {
        macros[0] = 4;
        macros[1] = 5;
    }

    public VolumeRecycAction(String name,
			     String iconRootName, 
			     NamedMenuLocation menuLocation, 
                             ToolBarLocation toolBarLocation,
			     MenuLocation popupMenuLocation) {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    public boolean hasEllipsis() {
        return true;
    }

    public void performAction(ActionEvent event) throws UnsupportedSelectionException {
        GtObject instanceData = null;
        // The selection must also implement VolumeOperations, or the casts below throw
        // ClassCastException.
        node = (NavigationNode)getSelection();

        /****************************************************************************
         * Depending on where the operation is invoked from, return if node is null *
         ****************************************************************************/
        if (node == null) {
            return;
        }

        /*******************************************************************************
         * Get the Server Name out of the selection before continuing any  processing. *
         *******************************************************************************/

        ((VolumeOperations)node).checkMultiSelect();
        // checkMultiSelect above may throw UnsupportedSelectionException, which ends performAction
        // before the volume fields are read.
        serverName = ((VolumeOperations)node).getServerName();

        /**************************************
         * Get the volume name for processing *
         **************************************/
        volumeName = ((VolumeOperations)node).getVolumeNameFromSelVolume();
        volumeID = ((VolumeOperations)node).getVolumeIDFromSelVolume();
        recycMan = ((VolumeOperations)node).getVolumeRecycFromSelVolume();
        // Without a volume name no dialog opens. The server, id and recycle flag read above still
        // replace the earlier values.
        if (volumeName != null) {
            setServiceProvider(node.getServiceProvider());
            try {
                metaInfo = Util.getGuiMetaObject(VolumeRecycAction.class, "/oily/nwadmin/meta",
                                                 "nw_media_vol_recycling");

                instanceData = getDialogInstanceData();
                dialog = new GwtDialog(getServiceProvider(),
						(String)getValue(Action.NAME),
						false,              // fModal
						null,               // parentComponent
						GwtDialog.okcanButtons,
						GwtDialog.okcanCloseButtons,
						null,               // viewName
						GwtDialog.OK_BUTTON, // defaultCommand
						this,               // actionListener
						metaInfo,
						instanceData);
                dialog.show();
			
            } catch (Exception e) {
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }
        }
    }

    /**
     * The "data" value is manual recycling when recycMan is true and automatic otherwise, so the
     * dialog opens on the volume's current setting.
     */
    private GtObject getDialogInstanceData(){
        GtObject instanceData = new GtObject();
        instanceData.addAttr(new GtAttr("name", new GtValue(volumeName)));
        if (recycMan) {
            instanceData.addAttr(new GtAttr("data", new GtValue(
			            NetWorkerConstants.GTV_VOV_RECYCLE_MANUAL)));
        } else {
            instanceData.addAttr(new GtAttr("data", new GtValue(
		            NetWorkerConstants.GTV_VOV_RECYCLE_AUTO)));
        }
        return instanceData;
    }

    public void gtActionPerformed( GtActionEvent e) {
        if (e.getCommand().equals(GwtDialog.OK_BUTTON)) {
            GtAttr sel_data = dialog.getPanel().getSelection("data");
            // The first selected value's string is looked up in the metadata. A result of -1 sends
            // nothing and does not cancel the event.
            int index = NetWorkerUtil.getDialogIndex(metaInfo, sel_data.getValueList().valueAt(0).getStringValue());
            if (index != -1) {
                GtObject query = new GtObject();
                try {
                    query.addAttr(new GtAttr("server_name", new GtValue((String)serverName)));
                    query.addAttr(new GtAttr("volume_id", new GtValue(this.volumeID)));
                    // Operation 3 is fixed for this action; VolumeChgModeAction sends 2 through
                    // the same message.
                    query.addAttr(new GtAttr("operation", new GtValue(3)));
                    query.addAttr(new GtAttr("operation_value", new GtValue(macros[index])));
                    getServiceProvider().sendMessage("networker/start_volume_operation", query,
						      "networker/start_volume_operation");
                    ((VolumeOperations)node).displayObject();
                    dialog = null;
                } catch (Exception exception) {
                    GwtDialog.exceptionDialog(getServiceProvider(), exception);
                    // After a failed send the OK event is cancelled, and dialog keeps its
                    // reference.
                    e.cancelEvent();
                }
            }
        }
    }
}
