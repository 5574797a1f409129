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
                   // One message object is reused for every node, so each pass adds another
                   // enabled and resource attribute to the same object before sending it.
                   for (int i = 0; i < selnode.getResidSelected().length; i++) {
                       //Toggle the current enabled state of each selected storage node
                       GtAttr disattr = selnode.getEnabledSelected()[i];
                       GtValue strval = disattr.getValueList().getFirstValue();
                       _objMess.addAttr(new GtAttr("enabled", 
                                                new GtValue(
                                           strval.getStringValue().equals("Yes") ? "No" : "Yes")));
                       _objMess.addAttr(selnode.getResidSelected()[i]);
                       selnode.getServiceProvider().sendMessage(selnode.getMessage(5),
                                            _objMess);
                   }
               } catch (Exception exception) {
                   GwtDialog.exceptionDialog(selnode.getServiceProvider(),
                                    exception);
                   // If any send fails an error is shown and false is returned; nodes already sent
                   // remain changed.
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
