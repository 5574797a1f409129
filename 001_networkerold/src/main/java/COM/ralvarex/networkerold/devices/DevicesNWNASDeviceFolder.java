/*
 * A navigation-tree folder node that lists a server's NAS devices and configures the actions
 * offered on them. buildChildren makes sure the resource metadata is loaded, then reads the
 * "table_display" rows of the folder's instance data and creates one DevicesNWNASDeviceNode per
 * row, named after the row's "name" attribute. The action-class methods start from the superclass
 * lists: they swap the generic new and properties actions for NAS-specific ones and append the
 * client wizard, discovery and configure-properties actions. detailsActionsToEnable then fetches
 * the instances of several of those classes from the root node.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;

public class DevicesNWNASDeviceFolder extends NetWorkerResourceNode {

   public DevicesNWNASDeviceFolder() {}

   /**
    * The folder's label is localized, with "NAS Devices" as the fallback text, and it uses the
    * folder icon.
    */
   public DevicesNWNASDeviceFolder(String serverName, RootNavigationNode rootNode,
                                  ServiceProvider provider) {
      // "NSR NAS Device" is the NSR resource type of these nodes
      super(serverName, "NSR NAS Device",
            I18N.JI18N(104136, "NAS Devices"),
            "i_tree_nasdevices-folder_16",
            rootNode, provider);
   }

   public boolean allowsChildren() {
      return true;
   }


   /**
    * Returns null when there is no instance data, no attribute list or no "table_display" list.
    * Otherwise the array has exactly one node per row, so a table with zero rows gives an empty
    * array rather than null.
    */
   public NavigationNode[] buildChildren() {
      NavigationNode[] children = null;
      // Metadata is fetched only when it has not been loaded yet. Any failure is ignored, so
      // children are still built from whatever getDetailsInstanceObject returns.
      if (getResourceMeta() == null) {
         try {
            getDetailsMetaInfo();
         } catch (Exception e) {
         }
      }

      GtObject instanceData = getDetailsInstanceObject();
      if (instanceData != null && instanceData.getAttrList() != null) {
         GtValueList deviceList =
                 instanceData.getAttrList().getValueListForAttr("table_display");
         if (deviceList != null) {
            int groupCount = deviceList.size();
            children = new DevicesNWNASDeviceNode[groupCount];
            for (int i=0; i<groupCount; i++) {
               GtValue group = deviceList.valueAt(i);
               GtAttrList attrl = group.getAttrListValue();
               // Each row's "name" value becomes the child's node name, which the child
               // constructor also uses as its displayed text.
               String deviceName =
                  attrl.getSingleValueForAttr("name").getStringValue();
               children[i] = new DevicesNWNASDeviceNode(getServer(),
                                                        deviceName,
                                                        getRootNode(),
                                                        getServiceProvider());
            }
         }
         return children;
      }

      return children;
   }

   public boolean doSortChildren() {return true;}

   /**
    * Keeps the superclass order and replaces classes in place, then appends three more. For
    * example, a superclass list [RapResourceNewAction, RapResourcePropertiesAction, X] becomes
    * [DevicesNWNASNewAction, DevicesNWNASModifyAction, X, ClientConfigWizardAction,
    * DevicesNWNASDiscoverAction, ConfigurePropertiesAction].
    */
   public Class[] getDetailsActionClasses() {
      Class[] tmp = super.getDetailsActionClasses();
      Class[] classes = new Class[tmp.length + 3];
      for (int i=0; i<tmp.length; i++) {
         if (tmp[i].equals(RapResourceNewAction.class)) {
            classes[i] = DevicesNWNASNewAction.class;
         } else if (tmp[i].equals(RapResourcePropertiesAction.class)) {
            classes[i] = DevicesNWNASModifyAction.class;
         } else {
            classes[i] = tmp[i];
         }
      }
      classes[tmp.length] = ClientConfigWizardAction.class;
      classes[tmp.length +1] =  DevicesNWNASDiscoverAction.class;
      classes[tmp.length +2] =  ConfigurePropertiesAction.class;
      return classes;
   }

   /**
    * The root node is asked for the action instances it holds for this node class. The new action
    * requested is the NAS-specific class that getDetailsActionClasses substitutes for the generic
    * one.
    */
   public BasicAction[] detailsActionsToEnable() {
      BasicAction[] actions = new BasicAction[3];
      actions[0] = getRootNode().getDetailsActionForNode(getClass(), ClientConfigWizardAction.class);
      actions[1] =  getRootNode().getDetailsActionForNode(getClass(), DevicesNWNASNewAction.class);
      actions[2] = getRootNode().getDetailsActionForNode(getClass(), NavigationNode.NodeRefreshAction.class);
      return actions;
   }

   /**
    * Names the configure-properties action, which getDetailsActionClasses always appends as the
    * last entry.
    */
   public Class getDefaultDetailsActionClass() {
      return ConfigurePropertiesAction.class;
   }

   /**
    * Copies the superclass node actions unchanged and adds only the client configuration wizard at
    * the end.
    */
   public Class[] getNodeActionClasses() {
      Class[] tmp = super.getNodeActionClasses();
      Class[] classes = new Class[tmp.length + 1];
      System.arraycopy(tmp, 0, classes, 0, tmp.length);
      classes[tmp.length] = ClientConfigWizardAction.class;
      return classes;
   }

   protected boolean isTableMinQuery() {
     return true;
   }


   /**
    * Reuses the standard file-properties menu label and properties icon, and places the action in
    * the File menu and on the toolbar, with no popup location.
    */
   public static class ConfigurePropertiesAction extends RapResourcePropertiesAction {
      public ConfigurePropertiesAction() {
         super(GwtMenuConstants.GTV_MENU_FILE_PROPERTIES, "i_tool_properties_18",
               new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10, 20),
               new ToolBarLocation(10, 20), null);
      }
   }

   /**
    * Reuses the generic properties behaviour under the NAS modify label. It takes the place of
    * RapResourcePropertiesAction in this folder's details actions.
    */
   public static class DevicesNWNASModifyAction extends RapResourcePropertiesAction {
     public DevicesNWNASModifyAction() {
        super(NetWorkerConstants.GTV_MODIFY_NAS_DEVICE_PROPERTIES, "i_tool_new_18", null, null,
           new MenuLocation(2, 2, null));
     }
   }

  /**
   * Takes the place of RapResourceNewAction in the details actions, so "new" creates a NAS device
   * with the NAS-specific label.
   */
  public static class DevicesNWNASNewAction extends RapResourceNewAction {
     public DevicesNWNASNewAction() {
        super(NetWorkerConstants.GTV_NEW_NAS_DEVICE_PROPERTIES, "i_tool_new_18", null, null,
           new MenuLocation(2, 1, null));
     }
  }

  /**
   * The arguments follow the base constructor order: name, icon, Task-menu location, no toolbar
   * location, popup location. performAction is inherited, so on this folder it identifies the
   * selected resources itself and refreshes the details pane afterwards.
   */
  public static class DevicesNWNASDiscoverAction extends DevicesNWNASDiscovery {
     public DevicesNWNASDiscoverAction() {
        super(NetWorkerConstants.GTV_RUN_NAS_DISCOVERY, "i_tool_new_18",
           new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 16, 16, null), null,
           new MenuLocation(46, 0, null));

     }
  }
}
