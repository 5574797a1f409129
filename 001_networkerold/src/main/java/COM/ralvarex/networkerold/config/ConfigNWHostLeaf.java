/*
 * Tree leaf for one host under the host list. It and its anonymous helper nodes query resources
 * through one RAP program number and version. Its two task actions read the host name from this
 * leaf, or from the selected row of a host table. Each then builds a short-lived resource node for
 * that host, either "NSR system port ranges" or "NSRLA", and opens it in a properties editor.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class ConfigNWHostLeaf extends NetWorkerResourceNode {

  // RAP program number and version of the nsrexec service
  private static final String NSREXEC_PROGRAM_NUMBER = "390113";
  /**
   * Shared with the anonymous nodes built by both actions, so the port-range and local-agent
   * resources are queried through the same program as the leaf itself.
   */
  private static final String NSREXEC_PROGRAM_VERSION = "1";

  public ConfigNWHostLeaf() {
  }

  public ConfigNWHostLeaf(String name,
                          RootNavigationNode rootNode,
                          ServiceProvider serviceProvider) {
    // The host name serves both as the server this node talks to and as its display text; the
    // resource type is fixed to "NSR peer information".
    super(name,
          "NSR peer information",
          name,
          "i_tree_localhost_16",
          rootNode,
          serviceProvider);
  }

  @Override
  protected String getRapProgramNumber() {
    return NSREXEC_PROGRAM_NUMBER;
  }

  @Override
  protected String getRapProgramVersion() {
    return NSREXEC_PROGRAM_VERSION;
  }

  @Override
  public String getDetailsTitle() {
    return "Certificates: " + getText() + " (" + objectCount + ")";
  }

  @Override
  public Class[] getNodeActionClasses() {
    // ConfigurePortRanges and ConfigureLocalAgent sit beside the generic new, choose-columns and
    // refresh actions on this node's menu.
    Class[] classes = new Class[5];
    classes[0] = RapResourceNewAction.class;
    classes[1] = TableGtAttrDisplay.ChooseColumnsAction.class;
    classes[2] = ConfigurePortRanges.class;
    classes[3] = ConfigureLocalAgent.class;
    classes[4] = NavigationNode.NodeRefreshAction.class;
    return classes;
  }

  /**
   * Overriding this method give us a chance to add the data mapping
   * for extended resources.
   */
  public void tableSignedOn(TableGtAttrDisplay table) {
    // The parent registers the table first, and extended data mapping is switched on afterwards.
    super.tableSignedOn(table);
    table.setExtendedDataMapping(true);
  }

  public String getPreferencesKey() {
    // Combines the class name with the plural peer-info type, giving this node a preferences key
    // of its own.
    return("ConfigNWHostLeaf/" + NetWorkerConstants.GTV_NSRTYPE_PEERINFO_PL);
  }


  public static class ConfigurePortRanges extends BasicAction {

    public ConfigurePortRanges() {
      // Task-menu position 40/10 puts this entry just before ConfigureLocalAgent, which uses
      // 40/20.
      super(NetWorkerConstants.GTV_CONFIGURE_PORT_RANGES,
            null,
            new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 40, 10),
            null,
            new MenuLocation(40, 10));
    }

    public boolean hasEllipsis() {
      return(true);
    }

    public void performAction(ActionEvent e) {
      // The selection is this leaf or the host-list node, since ConfigNWHostNode also offers this
      // action in its details view; with nothing selected the action does nothing.
      NetWorkerResourceNode host = (NetWorkerResourceNode) getSelection();
      if (host == null)
        return;

      // if we have a host node already, get server name quickly
      // otherwise, we will have to ask the node
      String server = null;
      if (host instanceof ConfigNWHostLeaf)
        server = host.getServer();
      else {
        // On the host list, identifySelectedResource must run first so getNameSelected reflects
        // the chosen row; the first value of the first selected name is taken as the host.
        host.identifySelectedResource();
        server = host.getNameSelected()[0].getValueList().valueAt(0).getStringValue();
      }

      // Overriding the program number and version makes this node query the same program as the
      // leaf, not the parent class's own.
      final NetWorkerResourceNode ports = new NetWorkerResourceNode(server, "NSR system port ranges", server, "", host.getRootNode(), host.getServiceProvider()) {
          protected String getRapProgramNumber() {
            return NSREXEC_PROGRAM_NUMBER;
          }
          protected String getRapProgramVersion() {
            return NSREXEC_PROGRAM_VERSION;
          }
        };

      // display the port ranges resource in the properties dialog
      RapResourcePropertiesAction propertiesAction = new RapResourcePropertiesAction() {
          // The inherited node field is pointed at the port-range node before anything else. The
          // editor opens only if that node can identify a resource from its own "table_display"
          // attribute.
          public void performAction(ActionEvent event) {
            this.node = ports;
            GtObject data = node.getDetailsInstanceObject();
            GtAttr attr = data.getAttrList().getAttr("table_display");
            if (node.identifySelectedResource(attr))
              launchResourceEditor();
          }
        };
      // Runs the overridden performAction above with the same event.
      propertiesAction.actionPerformed(e);
    }
  }


  public static class ConfigureLocalAgent extends BasicAction {

    public ConfigureLocalAgent() {
      super(NetWorkerConstants.GTV_CONFIGURE_LOCAL_AGENT,
            null,
            new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 40, 20),
            null,
            new MenuLocation(40, 20));
    }

    public boolean hasEllipsis() {
      return(true);
    }

    public void performAction(ActionEvent e) {
      NetWorkerResourceNode host = (NetWorkerResourceNode) getSelection();
      if (host == null)
        return;

      // if we have a host node already, get server name quickly
      // otherwise, we will have to ask the node
      String server = null;
      if (host instanceof ConfigNWHostLeaf)
        server = host.getServer();
      else {
        host.identifySelectedResource();
        server = host.getNameSelected()[0].getValueList().valueAt(0).getStringValue();
      }

      // Built the same way as the port-range node, for the "NSRLA" resource of the chosen host.
      final NetWorkerResourceNode agent = new NetWorkerResourceNode(server, "NSRLA", server, "", host.getRootNode(), host.getServiceProvider()) {
          protected String getRapProgramNumber() {
            return NSREXEC_PROGRAM_NUMBER;
          }
          protected String getRapProgramVersion() {
            return NSREXEC_PROGRAM_VERSION;
          }
          protected void processPostCommit() throws Exception {
            // Reads the edited object from the editor panel after the commit; the "auth methods"
            // attribute has a value only when that field was changed.
            GtObject objChanged = this.editorDialog.getPanel().getObject(null, true);
            GtValue auth_status = objChanged.getAttrList().getSingleValueForAttr("auth methods");

            if ( auth_status != null ){
                // A changed authentication method triggers a notice that services on the client
                // must restart before it takes effect.
                GwtDialog.messageDialog(this.getServiceProvider(),
                                        I18N.JI18N(101530, "Authentication method has changed. " +
                                               "Change will not take effect until NetWorker services are restarted on client."));
            }

          }
        };

      // display the local agent resource in the properties dialog
      RapResourcePropertiesAction propertiesAction = new RapResourcePropertiesAction() {
          public void performAction(ActionEvent event) {
            this.node = agent;
            GtObject data = node.getDetailsInstanceObject();
            GtAttr attr = data.getAttrList().getAttr("table_display");
            if (node.identifySelectedResource(attr))
              launchResourceEditor();
          }
        };
      propertiesAction.actionPerformed(e);
    }
  }

}
