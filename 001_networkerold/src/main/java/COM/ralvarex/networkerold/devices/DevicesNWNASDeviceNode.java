/*
 * A navigation node for one NAS device whose details pane lists the device's savesets on a server.
 * getDetailsInstanceObject sends a range query covering everything from time zero up to now. From
 * the reply it drops rows that lack the snapshot managed flag, adds a managed/discovered label and
 * a row index to each remaining row, and packs the rows under "table_display". The same call sets
 * objectCount, which getDetailsTitle shows, so the title reflects the most recent query. The
 * action-class methods offer discovery, expiration changes and the parent-folder resource actions.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.networkerold.ManageSavesetsExpiration;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

import java.util.Vector;

public class DevicesNWNASDeviceNode extends NetWorkerResourceNode {

   /**
    * Kept separately so the query can send it as "server_name".
    */
   private String serverName;

   public DevicesNWNASDeviceNode() {
   }

      public DevicesNWNASDeviceNode(String serverName, String nodeName,
                                RootNavigationNode rootNode,
                                ServiceProvider provider) {
      // "NSR NAS Device" is the NSR resource type of these nodes;
      // nodeName is used as the displayed text
      super(serverName, "NSR NAS Device",
            nodeName,
            "i_tree_nasdevice_16",
            rootNode,
            provider);
      this.serverName = serverName;
   }

   /**
    * For example, a node named "nas1" whose last query kept 12 rows shows "nas1 (12)".
    */
   public String getDetailsTitle() {
      return getText()+" ("+objectCount+")";
   }


   /**
    * objectCount is reset before the query, so a failed query or a query with no results leaves
    * the count at 0 and returns null.
    */
   public GtObject getDetailsInstanceObject() {
      GtObject instanceData = null;
      boolean isManaged = true;
      objectCount = 0;
      try {
         GtObject query = new GtObject();
         query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
         query.addAttr(new GtAttr("client", new GtValue(getNodeName())));
         // Query the whole time range up to now
         long startTime = 0;
         // The end time is in whole seconds since the epoch, because the milliseconds are divided
         // by 1000. Together with a start of 0, the query spans all recorded time.
         long endTime = System.currentTimeMillis()/1000;
         query.addAttr(new GtAttr("start_time", GtValue.createGtValueTime(startTime)));
         query.addAttr(new GtAttr("end_time", GtValue.createGtValueTime(endTime)));
         GtObjectList res =
             getServiceProvider().sendMessage("networker/get_savesets_by_range", query,
                                                "networker/get_savesets_by_range");

         if (res != null && res.size() >0) {
            // i advances only when a row is kept. A removal shifts the later rows down, so the
            // same index then points at the next row. For example, with rows [A without the flag,
            // B, C], A is removed, B gets resnum "0" and C gets "1".
            for (int i = 0; i < res.size();/*no incr */) {
               GtAttrList al = ((GtObject) res.elementAt(i)).getAttrList();
               // Drop entries that lack the snapshot managed flag
               if (al.getSingleValueForAttr("saveset_snapshot_managed_flag")
                 == null) {
                   res.remove(i);
                   continue;
               }
               // Only the first value of the flag's value list is read. true gives the managed
               // label and false gives the discovered label.
               isManaged = al.getAttr("saveset_snapshot_managed_flag").
                   getValueList().getFirstValue().getBooleanValue();

               al.add(new GtAttr("saveset_snapshot_managed_flag_string",
                  new GtValue(
                     isManaged ?
                        NetWorkerConstants.GTV_SNAPSHOT_NAS_MANAGED
                     : NetWorkerConstants.GTV_SNAPSHOT_NAS_DISCOVERED
                  )));
               // The post-increment stores the current index as the row number and only then moves
               // to the next row.
               al.add(new GtAttr("resnum", new GtValue(String.valueOf(i++))));
            }

            // The count is taken after filtering. If every row is dropped, the count is 0 and an
            // empty list is still converted.
            objectCount = res.size();
            //convert result to GtObject
            instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
         }
      } catch (Exception e) {
         // Any exception is shown to the user in a dialog. instanceData is assigned only as the
         // last step of the try block, so it stays null after a failure.
         GwtDialog.exceptionDialog(getServiceProvider(), e);
      }
      // The node data is replaced on every call, including with null.
      setNodeData(instanceData);
      return instanceData;
   }

   /**
    * A fixed two-entry list that ignores the superclass actions, and getDefaultDetailsActionClass
    * names no default.
    */
   public Class[] getDetailsActionClasses() {
      Class[] classes = new Class[2];
      classes[0] = DevicesNWNASDiscovery.DevicesNWNASDiscoveryFromParent.class;
      classes[1] = ChangeExpirationAction.class;
      return classes;
   }

   public Class getDefaultDetailsActionClass() {
      return null;
   }

   /**
    * The table metadata is the GUI meta object "nw_saveset_nas_devices", loaded through
    * Util.getGuiMetaObject from the "/oily/nwadmin/meta" path.
    */
   public GtObject getDetailsMetaInfo() throws Exception {
      GtObject meta = Util.getGuiMetaObject(DevicesNWNASDeviceNode.class,
                                            "/oily/nwadmin/meta",
                                            "nw_saveset_nas_devices");
      return meta;
   }

   /**
    * Removes every RapResourceNewAction from the superclass list, then appends five classes in a
    * fixed order. For example, [RapResourceNewAction, P] becomes [P, DevicesNWNASModifyAction,
    * RapResourceDeleteActionFromParent, DevicesNWNASDiscoveryFromParent, DevicesNWNASProperties,
    * ClientConfigWizardActionFromParent].
    */
   public Class[] getNodeActionClasses() {
     Class[] tmp = super.getNodeActionClasses();
     Vector<Class> classesVector = new Vector<Class>();
     for (int i = 0; i < tmp.length ; i++) {
        if (!tmp[i].equals(RapResourceNewAction.class)) {
           classesVector.add(tmp[i]);
        }
     }
     classesVector.add(DevicesNWNASModifyAction.class);
     classesVector.add(RapResourceDeleteAction.RapResourceDeleteActionFromParent.class);
     classesVector.add(DevicesNWNASDiscovery.DevicesNWNASDiscoveryFromParent.class);
     classesVector.add(DevicesNWNASProperties.class);
     classesVector.add(ClientConfigWizardAction.ClientConfigWizardActionFromParent.class);
     Class[] classes = new Class[classesVector.size()];
     classes = classesVector.toArray(classes);
     return classes;
  }

  public static class DevicesNWNASModifyAction extends RapResourcePropertiesAction.RapResourcePropertiesActionFromParent {
     public DevicesNWNASModifyAction() {
        super(NetWorkerConstants.GTV_MODIFY_NAS_DEVICE_PROPERTIES);
     }
  }

   /**
    * Has no body and uses the parent's no-argument constructor.
    */
   public static class DevicesNWNASProperties extends RapResourcePropertiesAction.RapResourcePropertiesActionFromParent {
   }




   public static class ChangeExpirationAction extends ManageSavesetsExpiration {

      public ChangeExpirationAction() {
         super(NetWorkerConstants.GTV_CHANGE_EXPIRATION, null,
               new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 16, 16, null), null,
               new MenuLocation(46, 0, null));
      }

      /**
       * Returns null when nothing is selected. The selected node's service provider is adopted
       * only if that provider reports a current server. The node identifies its selected resource
       * first, which must happen before its attributes are read.
       */
      public GtAttrList[] getSelected() {
         GtAttrList[] selectedList = null;
         NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();
         if (node == null)
            return selectedList;
         String serverName = node.getServiceProvider().getCurrentServer();
         if (serverName != null) {
            setServiceProvider(node.getServiceProvider());
         }
         node.identifySelectedResource();
         return node.getSelectedResourceAttributes();
      }
   }
}
