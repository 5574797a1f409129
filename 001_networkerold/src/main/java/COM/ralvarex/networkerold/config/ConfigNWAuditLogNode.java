/*
 * Navigation node for NSR auditlog resources. Its details view offers only the properties action,
 * and the node offers a column chooser, which is pointed at the table when that table signs on.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

public class ConfigNWAuditLogNode extends NetWorkerResourceNode {

    public ConfigNWAuditLogNode() {
    }


    public ConfigNWAuditLogNode(String name, RootNavigationNode root, ServiceProvider sp) {
      super(name, "NSR auditlog", NetWorkerConstants.GTV_NSRTYPE_AUDITLOG, "i_tree_auditlog_16" , root, sp);
    }

      public ConfigNWAuditLogNode(String server, String resourceType, String nodeName, String iconName, RootNavigationNode root, ServiceProvider sp) {
       super(server, resourceType, nodeName, iconName, root, sp);
   }

     public Class[] getDetailsActionClasses() {
        Class[] classes =  {RapResourcePropertiesAction.class};
        return classes;

     }
 
     public Class[] getNodeActionClasses() {
        Class[] classes = {TableGtAttrDisplay.ChooseColumnsAction.class};
        return classes;
     }

     /**
      * Returns null, so no details actions are enabled here.
      */
     public BasicAction[] detailsActionsToEnable() {
         return null;
     }

      public void tableSignedOn(TableGtAttrDisplay table) {
          // Fetches the root node's column chooser action for this node class and binds it to the
          // newly signed-on table.
          TableGtAttrDisplay.ChooseColumnsAction colAction = (TableGtAttrDisplay.ChooseColumnsAction)getRootNode().getNodeActionForNode(this.getClass(), TableGtAttrDisplay.ChooseColumnsAction.class);
          colAction.setTable(table);
      }
}
