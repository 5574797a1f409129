/*
 * An action that starts NAS snapshot discovery for the selected resources. performAction builds a
 * "resource_attributes" attribute holding one entry per selected resource, each with a "Start now"
 * discovery time and the resource identifier. It sends that attribute with the resource type, and
 * the server name when one is known, through the node's service provider. The node it works on
 * depends on the selection: the FromParent subclass stores the folder node in selNode and then
 * runs the base action, which uses selNode when a device node is selected and otherwise works on
 * the selection directly.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.Debug;

import java.awt.event.ActionEvent;

public class DevicesNWNASDiscovery extends BasicAction {

   /**
    * Written by DevicesNWNASDiscoveryFromParent just before it calls the base performAction. It is
    * read only when the selection is a device node.
    */
   protected NetWorkerResourceNode selNode;

   public DevicesNWNASDiscovery(String name, String iconRootName,
                              NamedMenuLocation menuLocation,
                              ToolBarLocation toolBarLocation,
                              MenuLocation popupMenuLocation) {

      super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
   }

   public void performAction(ActionEvent e) {
     boolean refresh = true;
     GtAttr startDiscoveryAttr = new GtAttr("resource_attributes",
                                            9);
     try {
         NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();
         // When a device node is selected, the parent folder's node found by the subclass supplies
         // the selected resources, and the refresh is skipped because the subclass redisplays the
         // original node itself.
         if (node instanceof  DevicesNWNASDeviceNode ) {
            node = selNode;
            refresh = false;
         } else {
           node.identifySelectedResource();
         }
         GtAttrList[] selected = null;
         selected = node.getSelectedResourceAttributes();
         // With no selected resources, nothing is sent and nothing is refreshed.
         if (selected == null || selected.length == 0)
            return;
         // Builds one value per selected resource, so two selected devices give two entries, each
         // carrying its own "resource identifier".
         for (int i =0; i <selected.length; i++) {
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("NAS device snapshot discovery time",
                                  new GtValue("Start now")));
            al.addAttr(selected[i].getAttr("resource identifier"));
            startDiscoveryAttr.addValue(new GtValue(al));
         }

        GtObject query = new GtObject();
        // server_name is added only when the node knows its server, while type and the discovery
        // list are always sent.
        if (node.getServer() != null)
            query.addAttr(new GtAttr("server_name",
                          new GtValue(node.getServer())));
        query.addAttr(new GtAttr("type", new GtValue(node.getResourceType())));
        query.addAttr(startDiscoveryAttr);
        node.getServiceProvider()
             .sendMessage(node.getMessage(7),
                        query);
        if (refresh) {
            node.refreshDetailsPane();
          }
     } catch (Exception ex) {
         // Errors are only written to the debug log, so a failed request shows no dialog and skips
         // the refresh.
         Debug.println(ex);
     }
   }

   public static class DevicesNWNASDiscoveryFromParent extends DevicesNWNASDiscovery {
      public DevicesNWNASDiscoveryFromParent() {
         super(NetWorkerConstants.GTV_RUN_NAS_DISCOVERY, "i_tool_new_18",
            new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 16, 16, null), null,
            new MenuLocation(46, 0, null));
      }

      /**
       * The order matters: the parent folder node is resolved and stored before the base action
       * runs, and the original node is redisplayed afterwards.
       */
      public void performAction(ActionEvent event) {
         RapResourceNode originalNode = (RapResourceNode) getSelection();
         selNode =
            (NetWorkerResourceNode) originalNode.identifyNodeInParentFolder();
         super.performAction(event);
         originalNode.displayObject();
      }
   }
}
