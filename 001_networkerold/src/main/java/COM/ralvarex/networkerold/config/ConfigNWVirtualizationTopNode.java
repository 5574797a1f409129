package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.Debug;

import java.util.HashMap;

/**
 * Top node of the virtualization tree (resource type "NSR hypervisor"). Its environment is a
 * "folder" whose children are one "virtualcenter" node per hypervisor resource: the discovered
 * tree below the virtual center is the resource's "environment" attribute (attribute-list values:
 * datacenters, clusters, hosts, VMs, ...), and the "status" and "last message" of the hypervisor's
 * discovery task ("NSR task" with action "NSR hypervisor:<name>") tell whether discovery failed.
 * The node also holds the view state shared by every node below it.
 */
public class ConfigNWVirtualizationTopNode extends ConfigNWVirtualizationNode {

  // more than one virtual center: tables sort by "virtualcenter", else by "datacenter"
  public boolean multiVirtualCenters;
  // VM node_id -> node_id of the host it runs on; null until the environment is loaded
  public HashMap<String, String> vmToESX;
  // host node_id -> node_id of the cluster holding it
  public HashMap<String, String> esxToCluster;
  // the current VM view (a GTV_VCENTER_VIEW_* command), null for all VMs
  public String filter;
  // the rectangle of the map overview
  public GtAttrList overViewFilter;
  // true while the environment is being read from the server
  public boolean refreshingInProcess;

  public ConfigNWVirtualizationTopNode() {
  }

  public ConfigNWVirtualizationTopNode(String serverName,
                                       RootNavigationNode rootNode,
                                       ServiceProvider provider) {
    super(serverName, rootNode, provider, newRoot(), null);
    topNode = this;
  }

  private static GtAttrList newRoot() {
    GtAttrList root = new GtAttrList();
    root.addAttr(new GtAttr("name", new GtValue(NetWorkerConstants.GTV_NSRTYPE_HYPERVISOR_PL)));
    root.addAttr(new GtAttr("object_type", new GtValue("folder")));
    return root;
  }

  @Override
  public NavigationNode[] buildChildren() {
    loadEnvironment();
    return super.buildChildren();
  }

  @Override
  public GtObject getDetailsMetaInfo() throws Exception {
    if (vmToESX == null) {
      loadEnvironment();
    }
    return super.getDetailsMetaInfo();
  }

  /**
   * Reads the hypervisors and their discovery tasks and rebuilds the environment and the host
   * maps. On failure the error is shown and the previous environment stays.
   */
  private void loadEnvironment() {
    refreshingInProcess = true;
    try {
      GtObjectList hypervisors = queryHypervisors(this);
      GtAttrList wanted = new GtAttrList();
      wanted.addAttr(new GtAttr("action", new GtValue("string")));
      wanted.addAttr(new GtAttr("status", new GtValue("string")));
      wanted.addAttr(new GtAttr("last message", new GtValue("string")));
      GtObjectList tasks = queryTaskResources(this, null, wanted);

      GtValueList vcs = new GtValueList();
      for (int i = 0; hypervisors != null && i < hypervisors.size(); i++) {
        GtAttrList vc = virtualCenter(hypervisors.objectAt(i).getAttrList());
        String action = "NSR hypervisor:" + vc.getSingleValueForAttr("name").getStringValue();
        for (int j = 0; tasks != null && j < tasks.size(); j++) {
          GtAttrList task = tasks.objectAt(j).getAttrList();
          GtValue taskAction = task.getSingleValueForAttr("action");
          if (taskAction != null && taskAction.getStringValue().equalsIgnoreCase(action)) {
            addNotNullAttr(task, vc, "status");
            addNotNullAttr(task, vc, "last message");
            break;
          }
        }
        vcs.add(new GtValue(vc));
      }
      GtAttrList root = newRoot();
      GtAttr children = new GtAttr("children", 9);
      children.addValueList(vcs);
      root.addAttr(children);
      multiVirtualCenters = vcs.size() > 1;
      if (vcs.size() == 1) {
        root.addAttr(new GtAttr("sel_name", vcs.valueAt(0).getAttrListValue().getSingleValueForAttr("name")));
      }

      HashMap<String, String> vms = new HashMap<>();
      HashMap<String, String> hosts = new HashMap<>();
      mapHosts(root, null, null, vms, hosts);
      environment = root;
      vmToESX = vms;
      esxToCluster = hosts;
    } catch (Exception e) {
      GwtDialog.exceptionDialog(getServiceProvider(), e);
    } finally {
      refreshingInProcess = false;
    }
  }

  // the "name" and "environment" of every hypervisor resource
  private static GtObjectList queryHypervisors(RapResourceNode node) throws Exception {
    GtAttrList wanted = new GtAttrList();
    wanted.addAttr(new GtAttr("name", new GtValue("string")));
    wanted.addAttr(new GtAttr("environment", new GtValue("string")));
    return node.performRapQuery("NSR hypervisor", null, "networker/query_resources", wanted);
  }

  // the virtual center node of a hypervisor resource, its discovered tree as children
  private static GtAttrList virtualCenter(GtAttrList hypervisor) {
    GtAttrList vc = new GtAttrList();
    vc.addAttr(hypervisor.getAttr("name").makeCopy());
    vc.addAttr(new GtAttr("object_type", new GtValue("virtualcenter")));
    vc.addAttr(new GtAttr("node_id", hypervisor.getSingleValueForAttr("name").makeCopy()));
    GtAttr children = new GtAttr("children", 9);
    GtValueList found = hypervisor.getValueListForAttr("environment");
    if (found != null) {
      children.addValueList(found);
    }
    vc.addAttr(children);
    return vc;
  }

  private static String typeOf(GtAttrList al) {
    GtValue type = al.getSingleValueForAttr("node_object_type");
    if (type == null) {
      type = al.getSingleValueForAttr("object_type");
    }
    return type == null ? "" : type.getStringValue();
  }

  // records the host of every VM and the cluster of every host; host and cluster are the
  // node_ids of the nearest enclosing host and cluster
  private static void mapHosts(GtAttrList current, String host, String cluster,
                               HashMap<String, String> vms, HashMap<String, String> hosts) {
    String type = typeOf(current);
    GtValue idValue = current.getSingleValueForAttr("node_id");
    String id = idValue == null ? null : idValue.getStringValue();
    if (id != null && type.equals("cluster")) {
      cluster = id;
    } else if (id != null && type.equals("host")) {
      host = id;
      if (cluster != null) {
        hosts.put(id, cluster);
      }
    } else if (id != null && type.equals("vm") && host != null) {
      vms.put(id, host);
    }
    GtValueList children = current.getValueListForAttr("children");
    for (int i = 0; children != null && i < children.size(); i++) {
      mapHosts(children.valueAt(i).getAttrListValue(), host, cluster, vms, hosts);
    }
  }

  /**
   * The attributes of the VM named vmName (compared ignoring case) in the environment of the
   * hypervisors, with "host" added: the name of the host it runs on. Null when no hypervisor knows
   * such a VM or the query fails.
   */
  public static GtAttrList getVMInfo(RapResourceNode node, String vmName) {
    try {
      GtObjectList hypervisors = queryHypervisors(node);
      for (int i = 0; hypervisors != null && i < hypervisors.size(); i++) {
        GtAttrList vm = findVM(virtualCenter(hypervisors.objectAt(i).getAttrList()), vmName, null);
        if (vm != null) {
          return vm;
        }
      }
    } catch (Exception e) {
      Debug.println(e);
    }
    return null;
  }

  private static GtAttrList findVM(GtAttrList current, String vmName, String host) {
    String type = typeOf(current);
    GtValue name = current.getSingleValueForAttr("name");
    if (type.equals("host") && name != null) {
      host = name.getStringValue();
    } else if (type.equals("vm") && name != null && name.getStringValue().equalsIgnoreCase(vmName)) {
      GtAttrList vm = current.makeCopy();
      if (host != null) {
        vm.addAttr(new GtAttr("host", new GtValue(host)));
      }
      return vm;
    }
    GtValueList children = current.getValueListForAttr("children");
    for (int i = 0; children != null && i < children.size(); i++) {
      GtAttrList vm = findVM(children.valueAt(i).getAttrListValue(), vmName, host);
      if (vm != null) {
        return vm;
      }
    }
    return null;
  }

  /**
   * The "NSR task" resources that match query (null: all), with the wanted attributes.
   */
  public static GtObjectList queryTaskResources(RapResourceNode node, GtAttrList query,
                                                GtAttrList wanted) throws Exception {
    return node.performRapQuery("NSR task", query, "networker/query_resources", wanted);
  }
}
