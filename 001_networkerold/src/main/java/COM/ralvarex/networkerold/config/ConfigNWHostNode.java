/*
 * Tree node listing the hosts known to a server as clients or storage nodes, leaving out NDMP
 * clients and NDMP storage nodes. getLocalHosts runs three queries and returns a map from host
 * name to a type label. buildChildren turns that map into ConfigNWHostLeaf children, and
 * getDetailsInstanceObject turns it into a table with one row per host. Both methods query again
 * on every call. Choosing a row runs SelectHostAction, which moves the tree to the matching child
 * leaf.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

public class ConfigNWHostNode extends NetWorkerResourceNode {

  public ConfigNWHostNode() {
  }

  public ConfigNWHostNode(String serverName,
                          RootNavigationNode rootNode,
                          ServiceProvider serviceProvider) {
    super(serverName,
          "NSRLA",
          NetWorkerConstants.GTV_NSRTYPE_HOST_PL,
          "i_tree_localhost_16",
          rootNode,
          serviceProvider);
  }

  public boolean allowsChildren() {
    return(true);
  }

  public NavigationNode[] buildChildren() {
    // Stays null when no hosts are found, so the node then has no child array.
    NavigationNode[] children = null;

// we need to return all the registered hosts
    Map<String, String> hosts = getLocalHosts();
    if (!hosts.isEmpty()) {
      children = new NavigationNode[hosts.size()];
      int i = 0;
      // HashMap order is arbitrary; doSortChildren returning true leaves ordering to the tree.
      for (String host : hosts.keySet()) {
        children[i++] = new ConfigNWHostLeaf(host, getRootNode(), getServiceProvider());
      }
    }
    return children;
  }

  public boolean doSortChildren() {
    return true;
  }

  public Class getDefaultDetailsActionClass() {
    return(SelectHostAction.class);
  }

  public GtObject getDetailsMetaInfo() throws Exception {

    // Loads the summary table layout, then puts the current details title into its "table_display"
    // header.
    GtObject meta = Util.getGuiMetaObject(ConfigNWHostNode.class, "/oily/nwadmin/meta", "nw_config_local_host_summary");
    Util.patchTableTitle(meta, "table_display", getDetailsTitle());
    return meta;
  }

  public GtObject getDetailsInstanceObject() {

    Map<String, String> hosts = getLocalHosts();
    // Reset before the query so the count is 0 when no hosts come back.
    objectCount = 0;
    GtObject instance = new GtObject();
    GtAttr tableAttr = new GtAttr("table_display", 9);

    // With no hosts, no "table_display" attribute is added and an empty object is returned.
    if (!hosts.isEmpty()) {
      String host;
      GtAttrList al;
      objectCount = hosts.size();

      for (String  hostslit: hosts.keySet()) {
        host = hostslit;
        al = new GtAttrList();
        // Each row carries the host name and the label from getLocalHosts, such as the client
        // label, the storage-node label, or both joined by a comma.
        al.addAttr(new GtAttr("name", new GtValue(host)));

        String type = hosts.get(host);
        al.addAttr(new GtAttr("host_type", new GtValue(type)));
        tableAttr.addValue(new GtValue(al));
      }
      instance.addAttr(tableAttr);
    }
    return instance;
  }

  public BasicAction[] detailsActionsToEnable() {
    BasicAction[] actions = new BasicAction[3];

    // Only the refresh action is fetched from the root node; the other two slots are left null.
    actions[0] = getRootNode().
      getDetailsActionForNode(this.getClass(), NavigationNode.NodeRefreshAction.class);
    return actions;
  }

  /**
   * Default actions to manage local hosts
   */
  public Class[] getDetailsActionClasses() {
    // SelectHostAction is also the default details action, so it runs when a row is chosen.
    Class[] classes = new Class[4];
    classes[0] = ConfigNWHostLeaf.ConfigurePortRanges.class;
    classes[1] = ConfigNWHostLeaf.ConfigureLocalAgent.class;
    classes[2] = NavigationNode.NodeRefreshAction.class;
    classes[3] = SelectHostAction.class;
    return classes;
  }

  public Class[] getNodeActionClasses() {
    Class[] classes = new Class[2];
    classes[0] = NavigationNode.NodeRefreshAction.class;
    classes[1] = TableGtAttrDisplay.ChooseColumnsAction.class;
    return classes;
  }

  /**
   * Returns a map from host name to a display label. If any query throws, an exception dialog is
   * shown and the hosts gathered so far are returned, possibly none.
   */
  private Map<String, String> getLocalHosts() {

    GtAttrList showList = new GtAttrList();
    GtAttrList queryList = new GtAttrList();
    Map<String, String> hosts = new HashMap<String, String>();
    HashSet<String> hostsExcluded = new HashSet<String>(); // hosts to exclude from the result
    GtObjectList res;

    try {
      // collect NDMP clients, to be excluded
      queryList.addAttr(new GtAttr("ndmp", new GtValue("Yes")));
      showList.addAttr(new GtAttr("name", new GtValue("string")));
      res = this.performRapQuery("NSR client", queryList, "networker/query_resources", showList);
      if (res != null && res.size() > 0 ) {
        for ( GtObject obj : res)  {
          hostsExcluded.add( obj.getAttrList().getSingleValueForAttr("name").getStringValue());
        }
      }

      // collect NDMP storage nodes, to be excluded
      showList = new GtAttrList();
      // Fresh lists are used so the ndmp client filter does not carry into the storage-node query.
      queryList = new GtAttrList();
      queryList.addAttr(new GtAttr("type of storage node", new GtValue("ndmp")));
      showList.addAttr(new GtAttr("name", new GtValue("string")));
      res = this.performRapQuery("NSR Storage Node", queryList, "networker/query_resources", showList);
      if (res != null && res.size() > 0 ) {
        for ( GtObject obj : res)  {
          hostsExcluded.add( obj.getAttrList().getSingleValueForAttr("name").getStringValue());
        }
      }

      // now query both clients and storage nodes
      GtAttr types = new GtAttr("type");
      // One multi-valued "type" attribute asks for both resource types in a single message, each
      // returned with its name and type.
      types.addValue(new GtValue("NSR client"));
      types.addValue(new GtValue("NSR Storage Node"));
      showList = new GtAttrList();
      showList.addAttr(new GtAttr("name", new GtValue("string")));
      showList.addAttr(new GtAttr("type", new GtValue("string")));

      GtObject query = new GtObject();
      query.addAttr(new GtAttr("server_name", new GtValue(getServer())));
      query.addAttr(new GtAttr("query_attributes", new GtValue(types)));
      query.addAttr(new GtAttr("wanted_attributes", new GtValue(showList)));

      String msg = getMessage(1);
      res = this.getServiceProvider().sendMessage(msg,query,msg);
      if (res != null && res.size() > 0 ) {
        for ( GtObject obj : res)  {
          // first check if this is to be excluded
          String name = obj.getAttrList().getSingleValueForAttr("name").getStringValue();
          // Exclusion matches exact names, so a host excluded as an NDMP client is skipped under
          // either type.
          if ( hostsExcluded.contains( name)) {
            continue;
          }
          String type = obj.getAttrList().getSingleValueForAttr("type").getStringValue();
  
          String display = "";
          // Any type other than "NSR client" is labelled as a storage node.
          if (type.equals("NSR client")) {
            display = NetWorkerConstants.GTV_NSRTYPE_CLIENT;
          } else {
            display = NetWorkerConstants.GTV_NSRTYPE_SNODE;
          }
          String value = hosts.get(name);
          // A host seen under both types gets the combined label. For example, "h1" seen first as
          // a client and then as a storage node becomes "<client>, <snode>". A third sighting
          // compares unequal again and simply rewrites the same combined label.
          if (value == null) {
            hosts.put(name, display);
          } else if (!value.equals(display)) {
            hosts.put(name, NetWorkerConstants.GTV_NSRTYPE_CLIENT + ", " + NetWorkerConstants.GTV_NSRTYPE_SNODE);
          }
        }
      }

    } catch (Exception e) {
      GwtDialog.exceptionDialog(getServiceProvider(), e);
    }

    return hosts;
  }

// action when user select a host in the list, it will move the explorer to properties page

  public static class SelectHostAction extends BasicAction {

    public void performAction(ActionEvent e) {

      // The selection is assumed to be this host-list node, so the cast holds only when the action
      // runs from its details view.
      ConfigNWHostNode node = (ConfigNWHostNode) getSelection();

      Vector<String> buildPath = new Vector<String>();
      NavigationNode parent = node;
      // Walks up the parents, inserting each text at the front, so the path runs from the root
      // down to this node.
      while (parent != null) {
        buildPath.insertElementAt(parent.getText(), 0);
        parent = parent.getParent();
      }
      GtAttr attr = node.getPanel().getSelection("table_display");
      // The host name from the first selected table row matches the name of a ConfigNWHostLeaf
      // child, so the path ends at that leaf.
      String selection = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("name").getStringValue();
      buildPath.addElement(selection);

      // selected host
      String[] path = new String[buildPath.size()];
      buildPath.copyInto(path);
      // Selecting the full path moves the explorer to the chosen host's leaf.
      node.setSelection(null, null, path);
    }
  }
 
}
