/*
 * Toggles the enabled state of the storage nodes selected in a navigation node by sending one
 * request per selected node to that node's server. toggleEnable builds a base message holding the
 * server name and the storage node type, then adds each node's flipped enabled value and resource
 * id to its own request. It returns true once every request is sent, and false when nothing is
 * identified or any send throws.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;

public class StorageNodesNWUtil {
    public static class EnableAction extends DevicesNWUtil.EnableAction{
        public boolean toggleEnable() {
            DevicesNWNavigationNode selnode =
                (DevicesNWNavigationNode)getSelection();
            if ((selnode != null) && (selnode.identifySelectedResource())) {
                GtObject _objMess = new GtObject();
                _objMess.addAttr(new GtAttr("server_name", new GtValue(selnode.getServer())));
                _objMess.addAttr(new GtAttr("type", new GtValue("NSR Storage Node")));
                try {
                   // Each message carries the server name, the type and one node's enabled
                   // value and resource id alone.
                   for (int i = 0; i < selnode.getResidSelected().length; i++) {
                       //Toggle the current enabled state of each selected storage node
                       GtAttr disattr = selnode.getEnabledSelected()[i];
                       // The enabled attribute at index i must belong to the resource id at the
                       // same index, so the two selected arrays are read in parallel.
                       GtValue strval = disattr.getValueList().getFirstValue();
                       GtObject request = _objMess.makeCopy();
                       request.addAttr(new GtAttr("enabled", 
                                                new GtValue(
                                           strval.getStringValue().equals("Yes") ? "No" : "Yes")));
                       request.addAttr(selnode.getResidSelected()[i]);
                       selnode.getServiceProvider().sendMessage(selnode.getMessage(5),
                                            request);
                   }
               } catch (Exception exception) {
                   // A failure stops the loop, so nodes already sent keep their new state while
                   // later ones are left unchanged.
                   GwtDialog.exceptionDialog(selnode.getServiceProvider(),
                                    exception);
                   return false;
               }
               return true;
            }
            return false;
        }
    }
    public static StorageNodesNWUtil newInstance() {
        return new StorageNodesNWUtil();
    }
}
