/*
 * Dialog action that changes the mode of the selected volume. performAction casts the selected
 * node to VolumeOperations, reads the server, volume name and id, and opens a non-modal dialog
 * built from the "nw_media_vol_mode" metadata with a preselected mode. On OK, gtActionPerformed
 * maps the chosen entry to an index through NetWorkerUtil.getDialogIndex and sends
 * start_volume_operation with operation 2 and a value from macros. It then refreshes the node. The
 * fields set in performAction are the state that gtActionPerformed reads later.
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

public class VolumeChgModeAction
    extends BasicAction implements GtActionListener {

    private NavigationNode node = null;
    private String volumeName = null;
    private String serverName = null;
    private String volumeMode = null;
    /**
     * Sent unchanged as "volume_id" on OK.
     */
    private byte[] volumeID;
    private GtObject metaInfo = null;
    /**
     * Chooses which mode getDialogInstanceData preselects. This class only ever reads it.
     */
    private boolean read_only = false;
    private GwtDialog dialog = null;
    /**
     * Maps the dialog index to "operation_value": index 0 sends 1, index 1 sends 2, and index 2
     * sends 3. getDialogIndex must therefore return at most 2.
     */
    static int [] macros = new int[3];

    static {
        macros[0] = 1;
        macros[1] = 2;
        macros[2] = 3;
    }

    public VolumeChgModeAction(String name,
			       String iconRootName, 
			       NamedMenuLocation menuLocation, 
                               ToolBarLocation toolBarLocation,
			       MenuLocation popupMenuLocation) {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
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
        // checkMultiSelect above may throw UnsupportedSelectionException, which leaves
        // performAction before any field below is updated.
        serverName = ((VolumeOperations)node).getServerName();

        /**************************************
         * Get the volume name for processing *
         **************************************/
        volumeName = ((VolumeOperations)node).getVolumeNameFromSelVolume();
        volumeID = ((VolumeOperations)node).getVolumeIDFromSelVolume();
        // Without a volume name no dialog opens. The server name and id read above still replace
        // the earlier values.
        if (volumeName != null) {
            setServiceProvider(node.getServiceProvider());
            try {
                metaInfo = Util.getGuiMetaObject(VolumeChgModeAction.class, "/oily/nwadmin/meta",
                                                 "nw_media_vol_mode");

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
     * Builds the dialog's starting values: the volume name and a "data" mode. If read_only is set,
     * recyclable text in volumeMode gives the recyclable mode and anything else gives read-only.
     * Otherwise the mode is appendable.
     */
    private GtObject getDialogInstanceData(){
        GtObject instanceData = new GtObject();
        instanceData.addAttr(new GtAttr("name", new GtValue(volumeName)));
        if (read_only) {
            // Reached only when read_only is set, and needs volumeMode to be non-null.
            if (volumeMode.equals(NetWorkerConstants.GTV_RECYC_TEXT)) {
                instanceData.addAttr(new GtAttr("data", new GtValue(
                    NetWorkerConstants.GTV_VOV_MODE_RECYCLABLE)));
            } else {
                instanceData.addAttr(new GtAttr("data", new GtValue(
                    NetWorkerConstants.GTV_VOV_MODE_READONLY)));
            }
        } else {
            instanceData.addAttr(new GtAttr("data", new GtValue(
                    NetWorkerConstants.GTV_VOV_MODE_APPENDABLE)));
        }
        return instanceData;
    }

    /**
     * Only OK is handled; Cancel and closing need no message.
     */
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
                    // Operation 2 is fixed for this action; VolumeRecycAction sends 3 through the
                    // same message.
                    query.addAttr(new GtAttr("operation", new GtValue(2)));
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
