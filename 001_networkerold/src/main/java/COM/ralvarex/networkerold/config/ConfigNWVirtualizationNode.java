package COM.ralvarex.networkerold.config;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectionManager;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.GActionMenu;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeRenderer;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.ComboBoxGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;
import COM.ralvarex.util.Sort;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.KeyStroke;

/**
 * Every node in the virtualization subtree is an instance of this class. The tallies, policyMap
 * and vmCountMap belong to each instance and are rebuilt whenever its details are computed, while
 * viewType and showNodeTypesAttr are static and so are shared by all nodes.
 */
public class ConfigNWVirtualizationNode extends NetWorkerResourceNode {

  /**
   * Per-client status codes found in the failed_clients list returned by
   * networker/update_policy_association; the add dialog compares against the same numbers 0 to 3
   * written as literals.
   */
  private static final int CLIENT_UPDATE_SUCCESS = 0;
  private static final int CLIENT_UPDATE_FAILURE = 1;
  private static final int CLIENT_UPDATE_WARNING = 2;
  private static final int CLIENT_UPDATE_UNKNOWN = 3;

  private static final String LINE_BREAK = "\n";

  private static final String VM = "VM";
  /**
   * Same text as the literal keys of each inner map built in showRemovePolicyDialog, which holds
   * the client rows and the policy/vba pair behind one checkbox entry.
   */
  private static final String CLIENTS = "clients";
  private static final String POLICYVBA_LIST = "policyVbaList";
  /**
   * Per-client operation codes sent in each client_list entry: AddPolicyAction sends 0 and
   * showRemovePolicyDialog sends 1, matching these two values.
   */
  private static final int REMOVE_ACTION = 1;
  private static final int ADD_ACTION = 0;

  /**
   * Set to true only while retrieveResourceMeta runs for create_resource in
   * getResourceEditorMetaAndInstance, and set back to false right after.
   */
  protected boolean resourceEditorMeta = false;
  /**
   * Copy of the details meta taken when an existing resource is opened for editing, made before
   * the dialog's own copy loses its table display.
   */
  protected GtObject originalMeta = null;

  /**
   * Attribute list of the inventory object this node stands for; its children values are the
   * nested objects, and the policy-VBA edits below change it in place so the tree stays current
   * without a new query.
   */
  public GtAttrList environment;
  /**
   * Ancestor that holds the shared filter, overview filter, refresh flag, the multiVirtualCenters
   * flag and the VM-to-host and host-to-cluster lookups used while building the map.
   */
  public ConfigNWVirtualizationTopNode topNode;
  /**
   * Meta loaded by getDetailsMetaInfo; getMoreDetailTitleInfo returns null until it has been set.
   */
  public GtObject realMeta;
  /**
   * Read and cleared by getDetailsMetaInfo(boolean[]), so a pending reset is reported to the first
   * caller only.
   */
  public boolean needsReset;

  // current view type: "map_view" or "table_view"
  public static String viewType = "map_view";

  // matching pattern for VM names, see getStrippedName(String name)
  private static Pattern nameMatch = Pattern.compile("[a-zA-Z_\\.\\-0-9]+");

  /**
   * One listener shared by all title link buttons of this node; the action command of the clicked
   * button selects the VM filter.
   */
  private MappingFilterAction filterAction = new MappingFilterAction();
  // Keeps track of the number of VMs as number of all, protected, unprotected etc
  // See GTV_VCENTER_VIEW_*
  private HashMap<String, Integer> vmCountMap = new HashMap<>();

  /**
   * Built on the first call to getMappingOverviewMeta and reused afterwards, so the same attribute
   * object is added to every overview meta built by any node.
   */
  private static GtAttr showNodeTypesAttr = null;

  /**
   * Policy name to the VBA names in its VBA list, cleared and refilled by getMappingOverviewMeta
   * from the policy query, with duplicates skipped.
   */
  private HashMap<String, List<String>> policyVBAMap = new HashMap<>();
  /**
   * Reverse of policyVBAMap: VBA name to the policies that list it, filled in the same pass.
   */
  private HashMap<String, List<String>> vbaPolicyMap = new HashMap<>();
  // map to hold policyVBA information for map view
  private HashMap policyMap = new HashMap();
  /**
   * Deepest level reached by buildMapInstanceInfo; policy nodes are placed one level below it,
   * with object_type "a" followed by currLevel + 1.
   */
  private int currLevel = 1;

  /**
   * VM tallies filled during a map or table build and copied into vmCountMap; getFilterAttr also
   * reads them to set objectCount for the chosen filter.
   */
  private int allVMs = 0;
  private int protectedVMs = 0;
  private int unprotectedVMs = 0;
  private int overProtectedVMs = 0;
  private int cannotProtectVMs = 0;

  /**
   * Internal object type names. Entry i of this list, of NODE_OBJECT_TYPES_DISPLAY and of
   * NODE_OBJECT_TYPES_ICONS describe the same type, and getMappingOverviewMeta offers only the
   * first nine as show/hide choices.
   */
  static final List<String> NODE_OBJECT_TYPES = Arrays.asList("virtualcenter", "datacenter", "host",
          "cluster", "resource-pool", "folder", "virtual-app", "vm", "policy", "virt_host", "vc",
          "vba", "virtual-disk", "vm-template", "proxy", "virt_proxy");
  /**
   * Localized labels parallel to NODE_OBJECT_TYPES; the sixteen entries here fix the loop bound
   * used for showNodeTypes in getMappingOverviewMeta.
   */
  static final List<String> NODE_OBJECT_TYPES_DISPLAY = Arrays.asList(I18N.JI18N(67634, "Virtual Center"),
          I18N.JI18N(67635, "Data Center"),
          I18N.JI18N(103396, "ESX"), I18N.JI18N(67636, "Cluster"), I18N.JI18N(103397, "Resource-pool"),
          I18N.JI18N(16971, "Folder"),
          I18N.JI18N(103398, "Virtual App"),
          I18N.JI18N(67638, "VM"), I18N.JI18N(16706, "Policy"),
          I18N.JI18N(103400, "Virtual Host"), I18N.JI18N(106032, "VCenter"), I18N.JI18N(98102, "VBA"),
          I18N.JI18N(106033, "Virtual-Disk"), I18N.JI18N(106030, "VM-Template"),
          I18N.JI18N(100752, "Proxy"),
          I18N.JI18N(106031, "External Proxy"));
  /**
   * Icon keys parallel to NODE_OBJECT_TYPES, so "vm" at index 7 pairs with "virt_vm" at index 7.
   */
  static final List<String> NODE_OBJECT_TYPES_ICONS = Arrays.asList(
          "i_tree_virtualcenter_16",
          "virt_datacenter",
          "virt_host", "virt_cluster",
          "virt_resourcepool",
          "virt_folder", "virt_vapp", "virt_vm",
          "virt_dpppolicy", "virt_host", "i_tree_virtualcenter_16", "dpp_vba", "virt_disc", "virt_template",
          "virt_proxy",
          "virt_extproxy");

  /**
   * DISPLAY_INFO and DISPLAY_INFO_STR are parallel lists. Entry i here is labelled by entry i
   * there when passed to getMoreInfo.
   *
   * Attribute names passed to getMoreInfo when building the more_info text for policy and VBA
   * nodes.
   *
   * Attribute names passed with DISPLAY_INFO_STR to getMoreInfo when building more_info for the
   * policy and VBA map nodes.
   *
   * Order matters here: getAttrFromInfo reads the label at the same index of DISPLAY_INFO_STR,
   * so the two lists must keep the same order and length.
   */
  static final List<String> DISPLAY_INFO = Arrays.asList("name", "host-name",
          "uuid", "type",
          "node_object_subtype", "os-name", "path", "last backup", "power-state",
          "state", "status", "connection-state", "moref-id"
          , "vm-morefid", "version", "policy", "vba", "protected_containers", "cluster-host", "virtualcenter");

  /**
   * The labels are localized, so more_info attributes are keyed by translated text;
   * getAttrFromInfo therefore finds them through this list rather than by the raw attribute names.
   */
  static final List<String> DISPLAY_INFO_STR = Arrays.asList(I18N.JI18N(16495, "Name"),
          I18N.JI18N(16501, "Host Name"),
          I18N.JI18N(106034, "UUID"), I18N.JI18N(16494, "Type"),
          I18N.JI18N(106035, "Sub-type"), I18N.JI18N(33110, "OS"),
          I18N.JI18N(28377, "Path"), I18N.JI18N(106036, "Last Backup"), I18N.JI18N(68632, "Power State"),
          I18N.JI18N(7718, "State"), I18N.JI18N(
                  3128, "Status"), I18N.JI18N(108224, "Connection State"), I18N.JI18N(106038, "Moref-id")
          , I18N.JI18N(108252, "VM Moref-id"), I18N.JI18N(2623, "Version"),
          I18N.JI18N(16706, "Policy"),
          I18N.JI18N(98102, "VBA"), I18N.JI18N(103379, "Protected Containers"),
          I18N.JI18N(106307, "Cluster Host"), I18N.JI18N(67634, "Virtual Center"));

  /**
   * Leaves environment and topNode null, so methods that read them need those fields set before
   * use.
   */
  public ConfigNWVirtualizationNode() {

  }

  // Create a node of the virtualization tree.
  public ConfigNWVirtualizationNode(String serverName,
                                    RootNavigationNode rootNode,
                                    ServiceProvider provider,
                                    GtAttrList environment,
                                    ConfigNWVirtualizationTopNode topNode) {
    // Registers the node with the NSR client resource type, so inherited resource queries and
    // editors act on clients unless getResourceType chooses another type.
    super(serverName, "NSR client", NetWorkerConstants.GTV_NSRTYPE_HYPERVISOR_PL,
            "i_tree_virtualization_16", rootNode, provider);
    this.environment = environment;
    this.topNode = topNode;
  }

  /**
   * Besides the inherited state, takes over the replacement node's environment so later builds use
   * its newer inventory data; newNode must be a ConfigNWVirtualizationNode or the cast throws.
   */
  @Override
  public void resetNodeInformation(NavigationNode newNode) {
    super.resetNodeInformation(newNode);
    environment = ((ConfigNWVirtualizationNode) newNode).environment;
  }

  /**
   * Always true, so the tree treats every container as expandable even when buildChildren finds
   * nothing to show.
   */
  @Override
  public boolean allowsChildren() {
    return true;
  }

  public boolean doSortChildren() {
    return true;
  }

  /**
   * Removing the node also hides the mapping overview it may have opened.
   */
  @Override
  public void nodeDestroyed() {
    super.nodeDestroyed();
    closeViewDialog();
  }

  /**
   * The overview is closed only when selection moves to nothing or outside virtualization nodes,
   * so stepping between levels of this tree leaves it open.
   */
  @Override
  public void nodeDeselected(NavigationNode selectingNode) {
    super.nodeDeselected(selectingNode);
    if (selectingNode == null || !(selectingNode instanceof ConfigNWVirtualizationNode)) {
      closeViewDialog();
    }
  }

  /**
   * Creates one child node per entry of the environment's children list, except entries typed vm,
   * vm-template or policy, which appear only inside the details pane. The type comes from
   * node_object_type with object_type as the fallback, and null is returned instead of an empty
   * array when no entry qualifies.
   */
  @Override
  public NavigationNode[] buildChildren() {
    GtValueList vl = environment.getValueListForAttr("children");
    if (vl != null) {
      Vector children = new Vector();
      for (int i = 0; i < vl.size(); i++) {
        GtAttrList al = vl.valueAt(i).getAttrListValue();
        // VMs, VM templates and policies are not shown as tree nodes
        GtValue typeValue = al.getSingleValueForAttr("node_object_type");
        if (typeValue == null) {
          typeValue = al.getSingleValueForAttr("object_type");
        }
        if (!(typeValue.getStringValue().equals("vm") || typeValue.getStringValue().equals("vm-template") || typeValue.getStringValue().equals("policy"))) {
          children.addElement(new ConfigNWVirtualizationNode(getServer(),
                  getRootNode(), getServiceProvider(), al, topNode));
        }
      }
      if (children.size() > 0) {
        ConfigNWVirtualizationNode[] nodes = new ConfigNWVirtualizationNode[children.size()];
        children.copyInto(nodes);
        return nodes;
      }
    }
    return null;
  }

  /**
   * Turns each entry of the loaded meta's more_details_title_info into link text with its count
   * from vmCountMap; an entry whose count is 4 becomes "entry (4)", and one with no count yet gets
   * " (NA)". Returns null before realMeta is loaded.
   */
  public List getMoreDetailTitleInfo() {

    if (realMeta == null) {
      return null;
    }

    GtAttr detailsMoreInfo =
            realMeta.getAttrList().findAttr("more_details_title_info");
    GtValueList valueList = detailsMoreInfo.getValueList();
    List<String> list = new ArrayList<>();
    for (int i = 0; i < valueList.size(); i++) {
      String str = ((GtValue) valueList.get(i)).getStringValue();

      // vmCountMap is keyed by the GTV_VCENTER_VIEW_* constants, so a title entry shows a number
      // only when its text equals one of those keys.
      Integer count = vmCountMap.get(str);
      if (count != null) {
        list.add(str + " (" + count + ")");
      } else {
        list.add(str + " (NA)");
      }
    }
    return list;
  }

  /**
   * Title link clicks all go to the shared MappingFilterAction.
   */
  public BasicAction getDetailTitleListener() {
    return filterAction;
  }

  /**
   * resetMeta is an out-parameter: its first slot receives the pending needsReset flag, which is
   * cleared before the meta is rebuilt.
   */
  public GtObject getDetailsMetaInfo(boolean[] resetMeta) throws Exception {
    resetMeta[0] = needsReset;
    needsReset = false;
    return getDetailsMetaInfo();
  }

  /**
   * Loads the virtualization view meta, points the table's sort column at the top-level container,
   * and appends the mapping overview description to the map display before returning it.
   */
  @Override
  public GtObject getDetailsMetaInfo() throws Exception {
    super.getDetailsMetaInfo();

    realMeta = Util.getGuiMetaObject(ConfigNWVirtualizationTopNode.class,
            "/oily/nwadmin/meta",
            "virtualzation_view_meta");

    // Set the sort column here
    String sortColumn = topNode.multiVirtualCenters ? "virtualcenter" : "datacenter";

    // With several vCenters the table sorts by vCenter and otherwise by data center. The
    // display_desc/attribute_display/table_display path must exist in the meta, because each step
    // is dereferenced without a check, and only the first table_display value is changed.
    GtAttrList dispDescriptor = realMeta.getAttrList().getSingleValueForAttr(
            "display_desc").getAttrListValue();
    GtAttrList attrDisplay = dispDescriptor.getSingleValueForAttr(
            "attribute_display").getAttrListValue();
    GtAttrList al = attrDisplay.findAttr("table_display").getValueList().valueAt(
            0).getAttrListValue();
    GtValue sort = al.getSingleValueForAttr("sort_column");
    sort.setStringValue(sortColumn);

    // The mapping overview, when one is built, is added to the first map_display value on every
    // call. The policy and VBA maps are refreshed as a side effect.
    GtAttr mappDisplayAttr = GtPath.newInstance().selectFirstAttr(realMeta,
            "/display_desc/attribute_display/components/map_card/components/map_display");
    // Also rebuilds policyVBAMap and vbaPolicyMap; when the policy query fails nothing is appended
    // and the map display keeps the meta as loaded.
    GtAttrList overviewMeta = getMappingOverviewMeta();
    if (overviewMeta != null) {
      mappDisplayAttr.getValueList().getFirstValue().getAttrListValue().addAll(
              overviewMeta);
    }
    return realMeta;
  }

  /**
   * The details pane is not redrawn when the tree node is expanded.
   */
  public boolean drawOnExpand() {
    return false;
  }

  /**
   * Asks the server for every NSR data protection policy with only its name and VBA list, and
   * generateResnum adds a resnum to each result. On failure an exception dialog is shown and null
   * is returned.
   */
  private GtObjectList getVBAsForPolicy() {
    GtAttrList showList = new GtAttrList();
    // The attributes requested for each NSR data protection policy resource.
    showList.add(new GtAttr("name", new GtValue("string")));
    showList.add(new GtAttr("VBA list", new GtValue("string")));   // this is VBA list

    GtObjectList res = null;
    try {
      res = performRapQuery("NSR data protection policy", null, "networker/query_resources",
              showList);
      generateResnum(res);
    } catch (Exception e) {
      GwtDialog.exceptionDialog(getServiceProvider(), e);
    }
    return res;
  }

  @Override
  protected SelectionManager getSelectionManager() {
    return super.getSelectionManager();
  }

  /**
   * Builds the attribute list merged into the map display as its overview: a display_filter with
   * Policy and VBA choice lists plus rules that limit the overview to VMs, the showNodeTypes
   * checklist, and an icon legend. As a side effect it clears and refills policyVBAMap and
   * vbaPolicyMap from the policy query; if that query fails, the maps stay empty and null is
   * returned.
   */
  private GtAttrList getMappingOverviewMeta() {
    policyVBAMap.clear();
    vbaPolicyMap.clear();
    GtObjectList res = getVBAsForPolicy();

    GtAttrList al = new GtAttrList();
    al.addAttr(new GtAttr("overview", new GtValue(true)));

    // Filter entry that offers every policy name; its value list is filled by the loop below.
    GtAttr filter2 = new GtAttr("Policy");
    GtAttrList filter2AttrList = new GtAttrList();
    filter2AttrList.add(
            new GtAttr("display_name", new GtValue(I18N.JI18N(16706, "Policy"))));
    GtValueList filter2ValueList = new GtValueList();

    GtAttr filter3 = new GtAttr("VBA");
    GtAttrList filter3AttrList = new GtAttrList();
    filter3AttrList.add(
            new GtAttr("display_name", new GtValue(I18N.JI18N(98102, "VBA"))));
    // Created on the first VBA found in any policy's list.
    GtValueList filter3ValueList = null;

    if (res == null) {
      return null;
    }

    for (int i = 0; i < res.size(); i++) {
      // build filters for combo filter
      GtAttrList resAttrList = ((GtObject) res.get(i)).getAttrList();
      GtValue policyValue = resAttrList.getSingleValueForAttr("name");
      String policy = policyValue.getStringValue();
      GtValueList vbaValueList = resAttrList.getValueListForAttr("VBA list");

      // Each policy result adds its name once, even when it lists no VBA.
      filter2ValueList.add(policyValue);
      if (vbaValueList != null) {
        for (int j = 0; j < vbaValueList.size(); j++) {
          GtValue vbaValue = (GtValue) vbaValueList.get(j);
          if (filter3ValueList == null) {
            filter3ValueList = new GtValueList();
          }
          // A VBA shared by several policies is offered only once in the VBA filter.
          if (!filter3ValueList.contains(vbaValue)) {
            filter3ValueList.addValue(vbaValue);
          }
          String vba = vbaValue.getStringValue();

          // populate vba-policy map
          List<String> policyList = vbaPolicyMap.get(vba);
          // The two maps mirror each other: policy P listing VBA V puts P under V and V under P,
          // each list without duplicates. For example, policies gold and silver that both name
          // vba1 give vbaPolicyMap vba1 -> [gold, silver].
          if (policyList == null) {
            policyList = new ArrayList<>();
            vbaPolicyMap.put(vba, policyList);
          }
          if (!policyList.contains(policy)) {
            policyList.add(policy);
          }

          // populate policy-vba map
          List<String> vbaList = policyVBAMap.get(policy);
          if (vbaList == null) {
            vbaList = new ArrayList<>();
            policyVBAMap.put(policy, vbaList);
          }
          if (!vbaList.contains(vba)) {
            vbaList.add(vba);
          }
        }
      }
    }

    GtAttr policyValues = new GtAttr("PolicyValues", 9);
    policyValues.addValueList(filter2ValueList);
    filter2AttrList.add(policyValues);
    filter2.addValue(new GtValue(filter2AttrList));

    GtAttr vbaValues = new GtAttr("VBAValues");
    vbaValues.addValueList(filter3ValueList);
    filter3AttrList.add(vbaValues);
    filter3.addValue(new GtValue(filter3AttrList));

    GtAttr filterAttr = new GtAttr("display_filter");
    filterAttr.setType(9);
    GtAttrList filterList = new GtAttrList();
    GtAttr filterRulesAttr = new GtAttr("filter_rules");
    GtAttrList filterRulesList = new GtAttrList();

    // only VM objects are showing up in mapping overview
    GtAttr nodeObjectTypeAttr = new GtAttr("node_object_type");
    GtAttrList nodeObjectTypeList = new GtAttrList();
    nodeObjectTypeList.add(new GtAttr("name", new GtValue("vm")));
    nodeObjectTypeList.add(new GtAttr("display_name", new GtValue("VM")));
    nodeObjectTypeAttr.addValue(new GtValue(nodeObjectTypeList));
    filterRulesList.add(nodeObjectTypeAttr);

    filterRulesList.add(new GtAttr("filter_expandnode_type", new GtValue(
            "policy")));

    GtAttrList combineList = new GtAttrList();
    combineList.add(new GtAttr("vba", new GtValue("policy")));
    GtAttr combineAttr = new GtAttr(
            "combine",
            9);
    combineAttr.addValue(new GtValue(combineList));
    filterRulesList.add(combineAttr);

    filterRulesAttr.addValue(new GtValue(filterRulesList));
    filterList.add(filterRulesAttr);
    filterList.add(filter2);
    filterList.add(filter3);
    filterAttr.addValue(new GtValue(filterList));
    al.addAttr(filterAttr);

    // Built once per process. The loop runs to 16 - 7 = 9 entries, virtualcenter through policy,
    // each preselected, and a Select All entry is appended last.
    if (showNodeTypesAttr == null) {
      showNodeTypesAttr = new GtAttr("showNodeTypes");
      for (int i = 0; i < NODE_OBJECT_TYPES_DISPLAY.size() - 7; i++) {
        GtAttrList list = new GtAttrList();
        list.add(new GtAttr("name", new GtValue(NODE_OBJECT_TYPES.get(i))));
        list.add(new GtAttr("display_name", new GtValue(NODE_OBJECT_TYPES_DISPLAY.get(i))));
        list.add(new GtAttr("selected", new GtValue(Boolean.TRUE.booleanValue())));
        showNodeTypesAttr.addValue(new GtValue(list));
      }
      GtAttrList list = new GtAttrList();
      list.add(new GtAttr("name", new GtValue("selectAll")));
      list.add(new GtAttr("display_name", new GtValue(I18N.JI18N(16624, "Select All"))));
      list.add(new GtAttr("selected", new GtValue(Boolean.TRUE.booleanValue())));
      list.add(new GtAttr("exclude", new GtValue(Boolean.FALSE.booleanValue())));
      showNodeTypesAttr.addValue(new GtValue(list));
    }
    al.addAttr(showNodeTypesAttr);

    // Each legend entry maps a localized caption to the icon key drawn for that object type in the
    // map.
    GtAttr legendLabel = new GtAttr(I18N.JI18N(83176, "vCenter"), new GtValue("i_tree_virtualcenter_16"));
    GtAttr legendLabel1 = new GtAttr(I18N.JI18N(112056, "Datacenter"), new GtValue("virt_datacenter"));
    GtAttr legendLabel2 = new GtAttr(I18N.JI18N(67636, "Cluster"), new GtValue("virt_cluster"));
    GtAttr legendLabel3 = new GtAttr(I18N.JI18N(113731, "Compute Resource"), new GtValue("virt_host"));
    GtAttr legendLabel4 = new GtAttr(I18N.JI18N(106039, "Resource Pool"), new GtValue("virt_resourcepool"));
    GtAttr legendLabel5 = new GtAttr(I18N.JI18N(16971, "Folder"), new GtValue("virt_folder"));
    GtAttr legendLabel6 = new GtAttr(I18N.JI18N(112057, "vApp"), new GtValue("virt_vapp"));
    GtAttr legendLabel7 = new GtAttr(I18N.JI18N(67638, "VM"), new GtValue("virt_vm"));
    GtAttr legendLabel8 = new GtAttr(I18N.JI18N(112058, "Virtual Disk"), new GtValue("virt_disc"));
    GtAttr legendLabel9 = new GtAttr(I18N.JI18N(112059, "Virtual Proxy"), new GtValue("virt_proxy"));
    GtAttr legendLabel10 = new GtAttr(I18N.JI18N(95298, "VMware Protection Policy"), new GtValue("virt_dpppolicy"));
    GtAttr legendLabel11 = new GtAttr(I18N.JI18N(98102, "VBA"), new GtValue("dpp_vba"));
    GtAttr legendLabel12 = new GtAttr(I18N.JI18N(112060, "Protected"), new GtValue("i_tree_dotted_16"));
    GtAttr legendLabelAttr = new GtAttr("display_legend");
    legendLabelAttr.setType(9);
    GtAttrList legendList = new GtAttrList();
    legendList.add(legendLabel);
    legendList.add(legendLabel1);
    legendList.add(legendLabel2);
    legendList.add(legendLabel3);
    legendList.add(legendLabel4);
    legendList.add(legendLabel5);
    legendList.add(legendLabel6);
    legendList.add(legendLabel7);
    legendList.add(legendLabel8);
    legendList.add(legendLabel9);
    legendList.add(legendLabel10);
    legendList.add(legendLabel11);
    legendList.add(legendLabel12);

    legendLabelAttr.addValue(new GtValue(legendList));
    al.addAttr(legendLabelAttr);

    return al;
  }

  /**
   * Get the additional information for the table
   */
  public static GtAttrList getMoreInfo(GtAttrList valueAttr,
                                       List<String> attributes,
                                       List<String> displayAttributes) {
    // attributes and displayAttributes are walked by the same index, so displayAttributes must be
    // at least as long as attributes. Each attribute present in valueAttr is copied under its
    // label, and absent ones are left out.
    GtAttrList list = new GtAttrList();
    for (int i = 0; i < attributes.size(); i++) {
      addMoreInfoValue(valueAttr, list, displayAttributes.get(i), attributes.get(i));
    }
    return list;
  }

  /**
   * Add information into the additional info display
   */
  private static void addMoreInfoValue(GtAttrList valueAttr,
                                       GtAttrList list,
                                       String attribute,
                                       String key) {
    // A single value is copied according to its type code: code 1 through getIntValue and code 6
    // through getStringValue, while other codes are dropped. A list of any other length, including
    // an empty one, is copied whole under the label.
    GtValueList valueList = valueAttr.getValueListForAttr(key);
    if (valueList != null) {
      if (valueList.size() == 1) {
        GtValue value = (GtValue) valueList.get(0);
        int valueType = value.getType();
        if (valueType == 1) {
          list.add(new GtAttr(attribute, new GtValue(value.getIntValue())));
        } else if (valueType == 6) {
          list.add(new GtAttr(attribute, new GtValue(value.getStringValue())));
        }
      } else {
        GtAttr attr = new GtAttr(attribute);
        attr.addValueList(valueList);
        list.add(attr);
      }
    }
  }
    
    /**
     * Depth-first walk of the inventory tree that appends map nodes and edges and tallies VMs. VM
     * entries are added as they are and linked from their host. Virtual disks and entries without
     * node_id are not listed. Policy entries are set aside in policyMap for
     * fillInPolicyVBAInfoForMapData. Other containers become new, trimmed node lists. filter
     * changes only objectCount, never which nodes are drawn.
     */
    public void buildMapInstanceInfo(GtValueList nodeList, GtValueList edgeList, GtAttrList current, 
    		int level, String parent, String filter) {
        // node_object_type takes precedence over object_type when both are present.
        GtValue typeValue = current.getSingleValueForAttr("node_object_type");
        if (null == typeValue) {
            typeValue = current.getSingleValueForAttr("object_type");
        }
        String type = typeValue.getStringValue();
        String name = current.getSingleValueForAttr("name").getStringValue();
        String id = null;
        GtAttrList nodeAttrList = null;
        GtValueList children = current.getValueListForAttr("children");
        // The VM entry itself is reused as the map node, so the name and object_type added here
        // are written into the environment tree as well.
        if (type.equals("vm")) {
            GtValue idValue = current.getSingleValueForAttr("node_id");
            id = idValue.getStringValue();
            nodeAttrList = current;
            nodeAttrList.addAttr(new GtAttr("name", new GtValue(name)));
            // Depth is encoded in object_type; for example, a VM at level 3 gets "a3". Code that
            // needs the real type must therefore read node_object_type first.
            nodeAttrList.addAttr(new GtAttr("object_type", new GtValue("a" + level)));
            //to compute number of VMs not protected
            GtAttr vbasAttr = nodeAttrList.getAttr("vba");
            // VM classification: any node_object_subtype marks the VM as unprotectable. Otherwise
            // a vba attribute marks it protected, and more than one VBA value also counts it as
            // over-protected, so a VM with two VBAs adds one to both protectedVMs and
            // overProtectedVMs.
            GtAttr subTypeAttr = nodeAttrList.getAttr("node_object_subtype");
            if(null == subTypeAttr) {
            	if(null != vbasAttr) {
            		GtValueList vbasValueList = vbasAttr.getValueList();
            		int numberVBAsProtecting = vbasValueList.size();
            		protectedVMs ++;
            		if(numberVBAsProtecting > 1) {
            			overProtectedVMs ++;
            		}
            	} else {
            		unprotectedVMs ++;
            	}
            } else {
            	cannotProtectVMs ++;
            }
            nodeList.add(new GtValue(nodeAttrList));
            GtAttrList al = new GtAttrList();
            // The edge source is the host id recorded for this VM in topNode.vmToESX, and the VM's
            // node_id is the target.
            al.addAttr(new GtAttr("source_node", 
                    new GtValue(topNode.vmToESX.get(id))));
            al.addAttr(new GtAttr("target_node", new GtValue(id)));
            edgeList.add(new GtValue(al));
            allVMs ++;
        	// allVMs counts every VM, while objectCount counts only those that pass the active
        	// filter, or all of them when no filter is set.
        	if((filter == null) || addFilteredRow(filter, current)) {
        		objectCount++;
        	}
        } else if (!type.equals("virtual-disk")) {
            //vmdks and nodes without node_id are not shown in the tree
            GtValue nodeIdValue = current.getSingleValueForAttr("node_id");
            // Containers without node_id are not listed, but the walk still descends into their
            // children below.
            if (nodeIdValue != null) {
                id = current.getSingleValueForAttr("node_id").getStringValue();
                // Containers get a new node list rather than the tree entry; the children
                // attribute object is added to it as is.
                nodeAttrList = new GtAttrList();
                nodeAttrList.addAttr(new GtAttr("object_type", new GtValue("a" + level)));
                nodeAttrList.addAttr(new GtAttr("name", new GtValue(name)));
                nodeAttrList.addAttr(new GtAttr("node_object_type", new GtValue(type)));
                nodeAttrList.addAttr(new GtAttr("node_id", new GtValue(id)));
                boolean add = false;
                if (children != null) {
                    nodeAttrList.addAttr(current.getAttr("children"));
                }
                // Policy entries are not drawn where they sit in the tree. Each one is stored in
                // policyMap under its name, together with its parent, and is rebuilt later as a
                // single node per policy.
                if (type.equals("policy")) {
                	addNotNullAttr(current, nodeAttrList, "node_renderer");
                    //policy is a special case, not in our hierarchy, so we have to re-create it
                    List policyList = (List)policyMap.get(name);
                    if (policyList == null) {
                        policyList = new ArrayList();
                        policyMap.put(name, policyList);
                    }
                    addNotNullAttr(current, nodeAttrList, "parent");
                    policyList.add(nodeAttrList);
                } else if (!type.equals("vba")) {
                	addNotNullAttr(current, nodeAttrList, "policyvba_protected_by");
                    addNotNullAttr(current, nodeAttrList, "protected_containers");
                    addNotNullAttr(current, nodeAttrList, "vba");
                    addNotNullAttr(current, nodeAttrList, "warning");
                    addNotNullAttr(current, nodeAttrList, "more_info");
                    addNotNullAttr(current, nodeAttrList, "virtualcenter");
                    nodeList.add(new GtValue(nodeAttrList));
                }
                // A host-to-cluster edge is added only when the cluster's node is already in
                // nodeList, meaning it was visited earlier in this walk; the search stops at the
                // first match.
                GtAttrList al = new GtAttrList();
                String cluster = topNode.esxToCluster.get(id);
                if (cluster != null && !type.equals("policy") && !type.equals("vba")) {
                    for (int i = 0; i < nodeList.size(); i++) {
                        if (nodeList.valueAt(i).getAttrListValue()
                                .getSingleValueForAttr("node_id")
                                .getStringValue().equals(cluster)) {
                            al.addAttr(new GtAttr("source_node", new GtValue(cluster)));
                            al.addAttr(new GtAttr("target_node", new GtValue(id)));
                            edgeList.add(new GtValue(al));
                            break;
                        }
                    }
                }
            }
        }
        // currLevel keeps the deepest child level seen, so later policy nodes sit below every
        // container.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
            	int level1 = level + 1;
                if (level1 > currLevel) {
                    currLevel = level1;
                }
                GtAttrList child = children.valueAt(i).getAttrListValue();
                buildMapInstanceInfo(nodeList, edgeList, child, level1, id, filter);
            }
        }
    }
    
    /**
     * Adds the named attribute to toAttr only when fromAttr has it, so an absent attribute leaves
     * no empty entry.
     */
    protected static void addNotNullAttr(GtAttrList fromAttr, GtAttrList toAttr, String attrName) {
        GtAttr attr = fromAttr.getAttr(attrName);
        if (attr != null) {
            toAttr.addAttr(attr);
        }
    }    
    
    /**
     * Queries all NSR client resources with this node's show list and adds resnum values; on error
     * it shows a dialog and returns null.
     */
    public GtObjectList getClientList() {
    	GtObjectList res = null;
    	try {
    		res = performRapQuery("NSR client", null, "networker/query_resources", this.getShowList());
    		generateResnum(res);
    	} catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
    	return res;
    }

    /**
     * Runs the NSR group query through the sibling group node, loading that node's meta first when
     * its show list is not set yet, because the query passes that show list.
     */
    public GtObjectList getGroupList() {
    	GtObjectList res = null;
    	try {
    		ConfigNWGroupNode group = this.getGroupNode();
    		if(group.getShowList() == null) {
    			group.getDetailsMetaInfo();
    		}
    		res = group.performRapQuery("NSR group", null, "networker/query_resources", group.getShowList());
    		generateResnum(res);
    	} catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
    	return res;
    }
    
    /**
     * Compares case-insensitively against the client name and then each alias; for example, a
     * client named WEB01 matches VM web01 through its name alone.
     */
    public boolean matchClientToVM(GtObject gt, String vmName) {
    	if(gt.getAttrList().getSingleValueForAttr("name").getStringValue().equalsIgnoreCase(vmName)) { 		
    		return true;	
    	}
    	GtValueList aliases = gt.getAttrList().getValueListForAttr("aliases");
    	if(aliases != null) {
    		for(int k=0;k<aliases.size();k++) {
    			if(aliases.valueAt(k).getStringValue().equalsIgnoreCase(vmName)) { 		
    	    		return true;
    			}
    		}
    	}			
    	return false;
    }
    
    /**
     * Loads the VBA node's meta first, showing any error, then returns that node's instance data.
     */
    public GtObject getVBAList(VirtualizationNWVBANode vbaNode) {
    	try {
            vbaNode.getDetailsMetaInfo();
        } catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
        GtObject vbaInstance = vbaNode.getDetailsInstanceObject();
		return vbaInstance;
    }
    
    //fill in real policy info: specifically the trees for the VBAs underneath each policy
    public void fillInPolicyVBAInfoForMapData(GtValueList nodeList, GtValueList edgeList) {
        HashMap<String, GtAttrList> map = new HashMap<String, GtAttrList>();
        ArrayList<String> vbaList = new ArrayList<String>();
        Object[] policyVBAs = this.policyMap.keySet().toArray();
        int level = currLevel + 1;

        for (int i = 0; i < policyVBAs.length; i++) {
            String policyName = (String)policyVBAs[i];
            List policyList = (List)policyMap.get(policyName);
            for (int j = 0; j < policyList.size(); j++) {
                GtValue nameValue = new GtValue(policyName);
                GtAttrList policyAttrList = null;
                // The first entry for a policy name creates the shared node; later entries with
                // the same name only add their VBAs and edges to it.
                if (map.get(policyName) == null) {
                    policyAttrList = new GtAttrList();
                    policyAttrList.addAttr(new GtAttr("name", nameValue));
                    policyAttrList.addAttr(new GtAttr("node_object_type", new GtValue("policy")));
                    policyAttrList.add(new GtAttr("node_id", nameValue));
                    policyAttrList.addAttr(new GtAttr("node_renderer",new GtValue("COM.ralvarex.networkerold.config.MappingGroupFolderRenderer")));
                    policyAttrList.addAttr(new GtAttr("object_type", new GtValue("a" + level)));                    
                    // more_info is built from the few attributes just set, and of DISPLAY_INFO
                    // only "name" is among them, so just the name is listed.
                    policyAttrList.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(policyAttrList, DISPLAY_INFO, DISPLAY_INFO_STR))));
                    map.put(policyName, policyAttrList);
                } else {
                    policyAttrList = map.get(policyName);
                }
                GtAttrList policyFromList = (GtAttrList)policyList.get(j);
                // parent is the id of the container that the policy was attached to; it becomes
                // the target of each dashed VBA edge.
                GtValue target = policyFromList.getSingleValueForAttr("parent");
                GtAttr childrenAttr = policyFromList.getAttr("children");
                GtAttr policyChildrenAttr = policyAttrList.getAttr("children");
                // Every stored policy entry must have a children attribute, because getValueList
                // is called on it directly.
                GtValueList childrenValueList = childrenAttr.getValueList();
                if(childrenValueList!=null) {
	                for (int k = 0; k < childrenValueList.size(); k++) {
	                    GtAttrList eachChild = ((GtValue)childrenValueList.get(k)).getAttrListValue();
	                    GtAttr vbaNodeAttr = eachChild.getAttr("node_id");                //this is used for node creation
	                    GtAttr vbaNodeNameAttr = eachChild.getAttr("name");               //mapping group use only
	                    // The id joins the VBA's first name value and the policy value with ":",
	                    // for example "vba1:gold".
	                    String vbaNodeId = ((GtValue)vbaNodeNameAttr.getValueList().get(0)).toString()+":"+nameValue;
	                    GtValue vbaNodeValue = new GtValue(vbaNodeId);
	                    // A VBA already placed under this policy is not added again, but an edge
	                    // is still drawn for every entry, so one VBA node can link to several
	                    // containers.
	                    if (!vbaList.contains(vbaNodeId)) {
	                        eachChild.add(new GtAttr("node_object_type", new GtValue("vba")));
	                        eachChild.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(eachChild, DISPLAY_INFO, DISPLAY_INFO_STR))));
	                        //add in a node instance id that is the vba name:policy name, so it's unique
	                        vbaNodeAttr.getValueList().removeAllElements();
	                        vbaNodeAttr.addValue(vbaNodeValue);
	                        if (policyChildrenAttr == null) {
	                            policyChildrenAttr = new GtAttr("children");
	                            policyChildrenAttr.addValueList(new GtValueList());
	                            policyAttrList.add(policyChildrenAttr);
	                        }
	                        policyChildrenAttr.addValue(new GtValue(eachChild));
	                        vbaList.add(vbaNodeId);
	                        nodeList.add(new GtValue(eachChild));
	                    }
	                    //now add an edge linking the vmgraph to the dummy node we've just created
	                    GtAttrList al = new GtAttrList();
	                    al.addAttr(new GtAttr("source_node", vbaNodeValue));
	                    al.addAttr(new GtAttr("target_node", target));
	                    al.addAttr(new GtAttr("edge_line_type", new GtValue("dashed")));
	                    GtValue edgeValue = new GtValue(al);
	                    edgeList.add(edgeValue);
	                }
                }
            }
        }
        //now, add the policy subtrees to appropriate place
        Object[] values = map.values().toArray();
        // Policy nodes are appended after all other nodes, one per name.
        for (int i = 0; i < values.length; i++) {
            nodeList.add(new GtValue((GtAttrList)values[i]));
        }
    }

    /**
     * Adds NSR client data to a map that is already built. For each VM node whose name matches a
     * client by name or alias, one application node per client group becomes a child of the VM,
     * with edges from VM to application (dashed when scheduled backup is off), application to
     * group, and application to proxy host. Group and proxy-host nodes are appended at the end,
     * one per distinct name. allVMs and objectCount are recounted, and the VM count is stored
     * under "All".
     */
    public void fillInClientInfoForMapData(GtValueList nodeList, GtValueList edgeList) {
    	GtObjectList res = getClientList();
    	int i=0, j=0;
    	objectCount=0;
    	allVMs=0;
    	Hashtable<String, String> groupList = new Hashtable<String, String>();
    	Set<String> proxyHosts = new HashSet<String>();
    	// nodeList grows during this loop, but the application nodes added to it are not typed vm,
    	// so they pass through without further work.
    	for(i=0; i<nodeList.size(); i++) {
    		GtAttrList nl = nodeList.valueAt(i).getAttrListValue();
    		GtValue objType = nl.getSingleValueForAttr("node_object_type");
    		if(objType == null) {
    			objType = nl.getSingleValueForAttr("object_type");
    		}
    		if(objType.getStringValue().equals("vm")) {
    			allVMs++;
    			objectCount++;
    			String clientName = nl.getSingleValueForAttr("name").getStringValue();
    			String id = nl.getSingleValueForAttr("node_id").getStringValue();  
    			for(j=0; j<res.size(); j++) {
    				GtObject obj = res.objectAt(j);
    				if(this.matchClientToVM(obj, clientName)) {	
    					GtValueList groupVl = obj.getAttrList().getValueListForAttr("group");
    					// A client with no group still yields one application node, built from a
    					// single empty value.
    					if(groupVl == null) {
    						groupVl = new GtValueList();
    						groupVl.addValue(new GtValue());
    					}
    					for(GtValue grpVal : groupVl) {
	    					String applicationName = obj.getAttrList().getSingleValueForAttr("resnum").getStringValue();
	    					String groupName = grpVal.toString();
	    					boolean scheduled = obj.getAttrList().getSingleValueForAttr("scheduled backup").getBooleanValue();
	    					// Application ids join resnum, "application" and the group; for
	    					// example, resnum R in group Daily gives "R:application:Daily", so one
	    					// client in two groups gives two nodes.
	    					String appId = applicationName+":"+"application"+":"+groupName;
				    		GtAttrList al = new GtAttrList();
			                al.addAttr(new GtAttr("object_type", new GtValue("application")));
			                al.addAttr(new GtAttr("name", new GtValue(applicationName)));
			                al.addAttr(new GtAttr("node_id", new GtValue(appId)));			        		
			        		al.addAttr(new GtAttr("display_name", new GtValue(obj.getAttrList().getSingleValueForAttr("name").getStringValue())));
			        		// makeCopy is called on each of these attributes directly, so every
			        		// matched client must carry comment, backup type, group, save set,
			        		// aliases and Proxy backup type.
			        		al.addAttr(obj.getAttrList().getAttr("comment").makeCopy());
			        		al.addAttr(obj.getAttrList().getAttr("backup type").makeCopy());
			        		al.addAttr(obj.getAttrList().getAttr("group").makeCopy());
			        		al.addAttr(obj.getAttrList().getAttr("save set").makeCopy());
			        		al.addAttr(obj.getAttrList().getAttr("aliases").makeCopy());
			        		al.addAttr(obj.getAttrList().getAttr("Proxy backup type").makeCopy());
			        		// backup type is copied a second time under the name app_type.
			        		GtAttr atype = obj.getAttrList().getAttr("backup type").makeCopy();
			        		atype.setName("app_type");
			        		al.addAttr(atype);
			        		nodeList.add(new GtValue(al));	
							GtAttr children = nl.getAttr("children");
							if(children != null) {
								children.addValue(new GtValue(al));
							} else {
								nl.addAttr(new GtAttr("children",new GtValue(al)));
							}		        		
			        		//now add an edge
		                    al = new GtAttrList();
		                    al.addAttr(new GtAttr("source_node", new GtValue(id)));
		                    al.addAttr(new GtAttr("target_node", new GtValue(appId)));
		                    if(!scheduled) {
		                    	al.addAttr(new GtAttr("edge_line_type", new GtValue("dashed")));
		                    }
		                    edgeList.add(new GtValue(al));
		    				if(groupName != null) {
		    					// The Hashtable is keyed by group name, so each group gets one
		    					// node below however many clients use it.
		    					groupList.put(groupName, clientName);
			                    al = new GtAttrList();
			                    al.addAttr(new GtAttr("source_node", new GtValue(appId)));
			                    // Group node ids are the group name plus ":group", matching the
			                    // ids given to the group nodes after the loop.
			                    al.addAttr(new GtAttr("target_node", new GtValue(grpVal.getStringValue()+":"+"group")));
			                    edgeList.add(new GtValue(al));
		    				}
		    				
		    				GtValue proxyVal = obj.getAttrList().getSingleValueForAttr("Proxy backup host");
		    				String proxyHost = null;
		    				if(proxyVal != null) {
		    					proxyHost = proxyVal.getStringValue();
		    				}
		    				if(proxyHost != null && proxyHost.length()>0) {
		    					proxyHosts.add(proxyHost);
			                    al = new GtAttrList();
			                    al.addAttr(new GtAttr("source_node", new GtValue(appId)));
			                    // Proxy host ids use the suffix ":proxy_host", matching the nodes
			                    // created after the loop; the HashSet keeps each host once.
			                    al.addAttr(new GtAttr("target_node", new GtValue(proxyHost+":"+"proxy_host")));
			                    edgeList.add(new GtValue(al));
		    				}
    					}
    				}    				
    			}
    		}
    	}
    	// Only the "All" count is updated here; the other tallies are left as they were.
    	vmCountMap.put("All", objectCount);
		
		Enumeration groupNames = groupList.keys();
		GtAttrList al;
		// Each distinct group gets a node. Name, comment, autostart and start time are copied from
		// the first group resource with that name, and a group missing from the query gets only
		// its type and id.
		res = getGroupList();
		while(groupNames.hasMoreElements()) {
			al = new GtAttrList();
			String name = (String) groupNames.nextElement();
            al.addAttr(new GtAttr("object_type", new GtValue("group")));
            al.addAttr(new GtAttr("node_id", new GtValue(name+":"+"group")));
			for(i=0; i<res.size(); i++) {
				GtAttrList gal = res.objectAt(i).getAttrList();
				if(name.equals(gal.getSingleValueForAttr("name").getStringValue())) {
					al.addAttr(gal.getAttr("name"));
					al.addAttr(gal.getAttr("comment"));
					al.addAttr(gal.getAttr("autostart"));
					al.addAttr(gal.getAttr("start time"));
					break;
				}
			}
    		nodeList.add(new GtValue(al));
		}
		
		for (String proxyHost: proxyHosts) {
			al = new GtAttrList();
            al.addAttr(new GtAttr("object_type", new GtValue("proxy_host")));
            al.addAttr(new GtAttr("node_id", new GtValue(proxyHost+":"+"proxy_host")));
            al.addAttr(new GtAttr("name", new GtValue(proxyHost)));
    		nodeList.add(new GtValue(al));
		}
    }    
    
    /**
     * Recursive walk that turns each VM into a table row. The names of the nearest vCenter, data
     * center, cluster and host seen on the way down are passed along as parameters, so each row
     * shows its location. Tallies are taken for every VM, but the row is added only when it passes
     * the filter.
     */
    public void buildTableInstanceInfo(GtObjectList clientData, GtValueList rowList, GtAttrList current, String virtualCenter, String dataCenter, String cluster, String esxServer, String filter) {
        GtValue typeValue = current.getSingleValueForAttr("node_object_type");
        if (null == typeValue) {
            typeValue = current.getSingleValueForAttr("object_type");
        }
        String type = typeValue.getStringValue();
        String name = current.getSingleValueForAttr("name").getStringValue();
        // Container types only change the location handed to their descendants; other types such
        // as folders are walked through without changing it.
        if (type.equals("virtualcenter")) {
            virtualCenter = name;
        } else if (type.equals("datacenter")) {
            dataCenter = name;
        } else if (type.equals("cluster")) {
            cluster = name;
        } else if (type.equals("host")) {
            esxServer = name;
        } else if (type.equals("vm")) {
                GtAttrList al = new GtAttrList();
                al.addAttr(new GtAttr("object_type", new GtValue(type)));
                if (null != virtualCenter) {
                  al.addAttr(new GtAttr("virtualcenter", new GtValue(virtualCenter)));
                }
                if (null != dataCenter) {
                  al.addAttr(new GtAttr("datacenter", new GtValue(dataCenter)));
                }
                if (cluster != null) {
                    al.addAttr(new GtAttr("cluster", new GtValue(cluster)));
                }
                if (esxServer != null) {
                    al.addAttr(new GtAttr("host", new GtValue(esxServer)));
                }
                al.addAttr(new GtAttr("vm", new GtValue(name)));        
                // path is read without a check, so every VM entry must carry it.
                al.addAttr(new GtAttr("path", new GtValue(current.getSingleValueForAttr("path").getStringValue())));
                addNotNullAttr(current, al, "policy");
                addNotNullAttr(current, al, "vba");
                addNotNullAttr(current, al, "protected_containers");
                addNotNullAttr(current, al, "vmdk");
                addNotNullAttr(current, al, "policyvba_protected_by");
                addNotNullAttr(current, al, "name");
                addNotNullAttr(current, al, "moref-id");
                addNotNullAttr(current, al, "uuid");
                addNotNullAttr(current, al, "type");          
                addNotNullAttr(current, al, "node_object_subtype");
                addNotNullAttr(current, al, "node_id");
                //to compute number of VMs not protected
                GtAttr subTypeAttr = current.getAttr("node_object_subtype");
                GtAttr vbasAttr = current.getAttr("vba");
                if(null == subTypeAttr) {
                	if(null != vbasAttr) {
                		GtValueList vbasValueList = vbasAttr.getValueList();
                		int numberVBAsProtecting = vbasValueList.size();
                		protectedVMs ++;
                		if(numberVBAsProtecting > 1) {
                			overProtectedVMs ++;
                		}
                	} else {
                		unprotectedVMs ++;
                	}
                } else {
                	cannotProtectVMs ++;
                }
                // The filter is tested on the row built here, whose policy and node_object_subtype
                // were copied from the tree entry.
                if((filter == null) || addFilteredRow(filter, al)) {
                	rowList.add(new GtValue(al));
                }
            allVMs ++;
            }
            // The children of every entry are visited, VMs included, so nested entries are reached
            // too.
            GtValueList children = current.getValueListForAttr("children");
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    buildTableInstanceInfo(clientData, rowList, children.valueAt(i).getAttrListValue(), virtualCenter, dataCenter, cluster, esxServer, filter);
                }
            }
        }

	/**
	 * Decides whether a VM row belongs to the view named by filter. Unprotected means no policy
	 * and no subtype. Protected means a policy and no subtype. Over-protected means no subtype and
	 * more than one policy value. Cannot-be-protected means any subtype. Any other filter text
	 * keeps every row. The indexOf tests run in this order, so text containing several constants
	 * is judged by the first one that matches.
	 */
	private boolean addFilteredRow(String filter, GtAttrList al)
	{
		GtAttr policyAttr = al.getAttr("policy");
		boolean returnValue = false;
		GtValue subType = al.getSingleValueForAttr("node_object_subtype");
		if (filter.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_UNPROTECTED) != -1)
		{
			//Only untagged VMs bucket in unprotected
			if ((policyAttr == null) && (subType == null))
				returnValue = true;
		}
		else if (filter.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_PROTECTED) != -1)
		{
			if ((policyAttr != null) && (subType == null))
				returnValue = true;
		}
		else if (filter.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_OVERPROTECTED) != -1)
		{
			if ((policyAttr != null) && (subType == null))
			{
				GtValueList policyValueList = policyAttr.getValueList();
				if ((policyValueList != null) && (policyValueList.size() > 1))
					returnValue = true;
			}
		}
		else if (filter.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_CANNOTBEPROTECTED) != -1)
		{
			if (subType != null)
				returnValue = true;	
		}
		else //No filtering
		{
			returnValue = true;
		}
		return returnValue;
	}


	/**
	 * Builds the details instance for the current view after resetting the tallies. Map view walks
	 * the environment into node and edge lists, adds the VBA subtrees of policies, and attaches
	 * the active filter and overview filter. Table view builds VM rows with their location. In
	 * both cases the tallies end up in vmCountMap and the title link counts are refreshed.
	 */
	public GtObject getDetailsInstanceObject() 
	{
		allVMs = 0;
		objectCount = 0;
		protectedVMs = 0;
		unprotectedVMs = 0;
		overProtectedVMs = 0;
		cannotProtectVMs = 0;
		ConfigNWVirtualizationTopNode topNode = getTopNode(this);
		String filter = topNode.filter;	

		// The card is switched before the data is built, so the panel shows the display that
		// matches viewType.
		pickCardBasedOnViewType();
		GtObject obj = new GtObject();
		if (inMapView()) 
		{
			// policyMap must be emptied before each walk, because buildMapInstanceInfo only ever
			// appends to it.
			policyMap.clear();
			GtAttr attr = new GtAttr("map_display", 9);
			GtAttrList al = new GtAttrList();
			GtValueList nodeList = new GtValueList();
			GtValueList edgeList = new GtValueList();
			buildMapInstanceInfo(nodeList, edgeList, environment, 1, null, filter);
			fillInPolicyVBAInfoForMapData(nodeList, edgeList);	
			GtAttr nodeAttr = new GtAttr("node_list", 9);
			if ((nodeList != null) && (nodeList.size() > 0))
			{
				nodeAttr.addValueList(nodeList);
				al.addAttr(nodeAttr);
			}
			GtAttr edgeAttr = new GtAttr("edge_list", 9);
			if ((edgeList != null) && (edgeList.size() > 0))
			{
				edgeAttr.addValueList(edgeList);
				al.addAttr(edgeAttr);
			}
			// getFilterAttr also overwrites objectCount with the tally for the chosen filter.
			if (filter != null)
				al.addAttr(getFilterAttr(filter));
			if (topNode.overViewFilter != null)
			{
				GtAttr overviewFilterAttr = new GtAttr("overview_filter");
				overviewFilterAttr.setType(9);
				overviewFilterAttr.addValue(new GtValue(topNode.overViewFilter));
				al.addAttr(overviewFilterAttr);
			}
			attr.addValue(new GtValue(al));
			obj.addAttr(attr);
		}
		else 
		{
			GtAttr attr = new GtAttr("table_display", 9);
			GtObjectList res = getClientList();
			GtValueList rowList = new GtValueList();
			
			String virtualCenter = null;
			String dataCenter = null;
			String cluster = null;

			// Only ancestors that are virtualization nodes are read, and each one's object_type
			// decides which location name it supplies to the rows.
			for (NavigationNode p = getParent(); p != null && (p instanceof ConfigNWVirtualizationNode);
			p = p.getParent()) 
			{
				ConfigNWVirtualizationNode parent = (ConfigNWVirtualizationNode)p;
				String type = parent.environment.getSingleValueForAttr("object_type").getStringValue();
				String name = parent.environment.getSingleValueForAttr("name").getStringValue();
				if (type.equals("virtualcenter")) 
				{
					virtualCenter = name;
				}
				else if (type.equals("datacenter")) 
				{
					dataCenter = name;
				} 
				else if (type.equals("cluster")) 
				{
					cluster = name;
				}
			}

			if (res != null)
				buildTableInstanceInfo(res, rowList, environment,
						virtualCenter, dataCenter, cluster, null, filter);
			// In table view objectCount is the number of rows actually shown, after filtering.
			objectCount = rowList.size();	

			// With a single vCenter, every row gets the top node's sel_name as its virtualcenter
			// value.
			if (!topNode.multiVirtualCenters)
			{
				GtValue val = topNode.environment.getSingleValueForAttr("sel_name");
				if (val != null)
					for (GtValue row: rowList)
					{
						GtAttrList al = row.getAttrListValue();
						al.addAttr(new GtAttr("virtualcenter", val));
					}
			}
			attr.addValueList(rowList);
			obj.addAttr(attr);
		}
		// These keys are the GTV_VCENTER_VIEW_* constants that getMoreDetailTitleInfo and
		// refreshTitleComponents look up.
		vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_ALL, allVMs);
		vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_PROTECTED, protectedVMs);
		vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_UNPROTECTED, unprotectedVMs);
		vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_OVERPROTECTED, overProtectedVMs);
		vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_CANNOTBEPROTECTED, cannotProtectVMs);
		refreshTitleComponents();
		return obj;
	}

	/**
	 * Rebuilds the instance and redraws it only when a panel is attached.
	 */
	public void displayObject() 
	{
		if (getPanel() != null)
			super.displayObject(getDetailsInstanceObject(), "table_display", "vm");
	}

	/**
	 * For create_resource, returns the meta for a new resource of getResourceType, with
	 * resourceEditorMeta raised while it is fetched. Any other operation reloads the inherited
	 * details meta, keeps one copy in originalMeta, strips the table display from a second copy
	 * for the dialog, and adds the selected resource's instance to reInstance when there is one.
	 */
	public GtObject getResourceEditorMetaAndInstance(String operation,
			GtObjectList reInstance) throws Exception
			{
		GtObject dialogMeta = null;
		if (operation.equals("create_resource")) 
		{
			resourceEditorMeta = true;
			dialogMeta = retrieveResourceMeta(true, getResourceType(), 3,
					reInstance);
			resourceEditorMeta = false;
		}
		else 
		{
			showList = null;
			meta = super.getDetailsMetaInfo();
			originalMeta = meta.makeCopy();
			dialogMeta = meta.makeCopy();
			Util.removeTableDisplayFromMeta(dialogMeta);
			GtObject instanceData = getResourceInstanceObject(getResourceType(), getShowList());
			if (instanceData != null)
				reInstance.addElement(instanceData);
		}
		return dialogMeta;
			}

	/**
	 * Seeds a new client with the selected name, "virtual client" set to true, and a "physical
	 * host". Returns null when nothing is selected. In map view the host is found by following
	 * edges upward from the selected node. In table view it is the host column of the first
	 * selected row, and with no selected row the list is returned without a physical host.
	 */
	protected GtAttrList getIntialCreateAttrs() 
	{
		identifySelectedResource();
		if ((attrNameSelected == null)|| (attrNameSelected.length <= 0) || (attrNameSelected[0] == null))
			return null;
		GtAttrList al = new GtAttrList();
		al.addAttr(attrNameSelected[0]);
		al.addAttr(new GtAttr("virtual client", new GtValue(true)));
		String physicalHost = null;
		if(inMapView())
		{
			GtAttrList sel = getSelectedNode();
			GtAttrList mapData = getPanel().getAttr("map_display").getValueList().valueAt(0).getAttrListValue();
			// A VM's incoming edge comes from its host (see buildMapInstanceInfo), so the name of
			// that edge's source node is the physical host.
			if((sel != null) && (sel.getSingleValueForAttr("object_type").getStringValue().equals("vm")))
			{
				String id = sel.getSingleValueForAttr("node_id").getStringValue();
				String parentid  = getParentNodeId(id, mapData.getValueListForAttr("edge_list"));
				GtAttrList contents = getNodeContents(parentid , mapData.getValueListForAttr("node_list"));
				if (contents != null)
					physicalHost = contents.getSingleValueForAttr("name").getStringValue();
			}
			else
			{
				String id = null;
				if (sel != null)
					id = sel.getSingleValueForAttr("node_id").getStringValue();
				// Any other selection, such as an application node under a VM, needs two hops:
				// first from the application to its VM, then from the VM to its host.
				String parentid  = getParentNodeId(id, mapData.getValueListForAttr("edge_list"));
				parentid  = getParentNodeId(parentid, mapData.getValueListForAttr("edge_list"));
				GtAttrList contents = getNodeContents(parentid , mapData.getValueListForAttr("node_list"));
				if (contents != null)
					physicalHost = contents.getSingleValueForAttr("name").getStringValue();
			}
		}
		else
		{
			GtAttr attr = getPanel().getSelection("table_display");
			if ((attr == null) || (attr.getValueList() == null) || (attr.getValueList().size() <= 0))
				return al;
			GtAttrList sel = attr.getValueList().valueAt(0).getAttrListValue();
			physicalHost = sel.getSingleValueForAttr("host").getStringValue();
		}
		al.addAttr(new GtAttr("physical host", new GtValue(physicalHost)));
		return al;
	}

	/**
	 * Linear search of a node list by node_id that returns the first match or null; every node in
	 * the list must carry node_id.
	 */
	public GtAttrList getNodeContents(String nodeId, GtValueList nodeList)
	{
		for (int i = 0; i < nodeList.size(); i++)
		{
			GtAttrList al = nodeList.valueAt(i).getAttrListValue();
			if (al.getSingleValueForAttr("node_id").getStringValue().equals(nodeId))
				return al;
		}
		return null;
	}

	/**
	 * Returns the source of the first edge whose target is nodeId, or null when none matches.
	 */
	public String getParentNodeId(String nodeId, GtValueList edgeList)
	{
		for (int i = 0; i < edgeList.size(); i++)
		{
			GtAttrList al = edgeList.valueAt(i).getAttrListValue();
			if (al.getSingleValueForAttr("target_node").getStringValue().equals(nodeId))
				return al.getSingleValueForAttr("source_node").getStringValue();
		}
		return null;
	}

	public String getNodeName() 
	{
		return environment.getSingleValueForAttr("name").getStringValue();
	}

	/**
	 * Title text such as "Cluster: prod (12)", where the number is objectCount from the last
	 * build; " Refreshing..." is appended while the top node is refreshing.
	 */
	public String getDetailsTitle()
	{
		ConfigNWVirtualizationTopNode topNode = getTopNode(this);
		String displayType = null;
		String type = environment.getSingleValueForAttr("object_type").getStringValue();
		if (type.equals("datacenter"))
			displayType =  I18N.JI18N(67635, "Data Center");
		else if (type.equals("cluster"))
			displayType =  I18N.JI18N(67636, "Cluster");
		else if (type.equals("host"))
			displayType =  I18N.JI18N(16589, "Host");
		else if (type.equals("virtualcenter"))
			displayType =  I18N.JI18N(67634, "Virtual Center");
		else if (type.equals("folder"))
			displayType =  I18N.JI18N(16971, "Folder");
		else if (type.equals("resource-pool"))
			displayType =  I18N.JI18N(106039, "Resource Pool");
		else if (type.equals("virtual-app"))
			displayType =  I18N.JI18N(106040, "Virtual Application");
		else if (type.equals("vm-template"))
			displayType =  I18N.JI18N(106041, "VM Template");
		if (!topNode.refreshingInProcess)
			return displayType + ": " + getNodeName() + " (" + objectCount + ")";
		return displayType + ": " + getNodeName() + " (" + objectCount + ")" + " Refreshing...";
	}

	/**
	 * Gives one preferences key per object type, so, for example, all clusters share settings
	 * saved under "ConfigNWVirtualizationNode/cluster".
	 */
	public String getPreferencesKey() 
	{
		String type = environment.getSingleValueForAttr("object_type").getStringValue();
		return "ConfigNWVirtualizationNode/" + type;
	}

	/**
	 * Picks the tree icon by object_type. Unknown types fall back to the folder icon, and a
	 * vCenter can show the failure icon from getVCIcon.
	 */
	public String getClosedIcon()
	{
		String type = environment.getSingleValueForAttr("object_type").getStringValue();
		if (type.equals("datacenter"))
			return "i_tree_vdatacenter_16";
		if (type.equals("cluster"))
			return "i_tree_cluster_16";
		if (type.equals("host"))
			return "i_tree_esx_16";
		if (type.equals("virtualcenter"))
			return getVCIcon();
		if (type.equals("folder"))
			return "i_tree_virtfolder_16";
		if (type.equals("resource-pool"))
			return "i_tree_virtresourcepool_16";
		if (type.equals("virtual-app"))
			return "i_tree_vapp_16";
		return "i_tree_virtfolder_16";
	}

	protected String getVCIcon() 
	{
		if (hasAutoDiscoveryFailed(environment))
			return "i_tree_virtualcenterF_16"; //auto discovery failed
		return "i_tree_virtualcenter_16"; //no problem
	}


	/**
	 * Discovery counts as failed when status is "idle" and the trimmed last message is non-empty
	 * and is neither "Successful" nor "Skip based on schedule", ignoring case. For example, idle
	 * with "Connection refused" returns true, while idle with an empty message returns false.
	 */
	protected static boolean hasAutoDiscoveryFailed(GtAttrList al) 
	{
		GtValue lastMesage = al.getSingleValueForAttr("last message");
		GtValue status = al.getSingleValueForAttr("status");
		if ((status != null) && (status.getStringValue().equalsIgnoreCase("idle")) && (lastMesage != null)) 
		{
			String message = lastMesage.getStringValue().trim();
			if ((message.length() > 0) && (!message.equalsIgnoreCase("Successful")) && (!message.equalsIgnoreCase("Skip based on schedule")) )
				return true;
		}
		return false;
	}

	/**
	 * Only the choose-columns action is offered on the tree node itself.
	 */
	public Class[] getNodeActionClasses()
	{
		Class[] classes = new Class[1];
		classes[0] = TableGtAttrDisplay.ChooseColumnsAction.class;
		return classes;
	}

	/**
	 * All details action classes this node can show; detailsActionsToEnable and handleSelection
	 * decide which of them are enabled.
	 */
	public Class[] getDetailsActionClasses() 
	{
		Class[] classes = {VisualizationModeAction.class, MappingZoomInAction.class,  MappingZoomOutAction.class, MappingZoomAreaAction.class, MappingFitContentAction.class, MappingResetAction.class, PolicyNewAction.class, PolicyPropertiesAction.class, VBAPropertiesAction.class, AddPolicyAction.class, RemovePolicyAction.class, LaunchVBAConfigureUtilityAction.class, LaunchVBAAction.class};
		return classes;
	}

	/**
	 * Returns the selected map node only when exactly one node is selected; no selection or
	 * several give null.
	 */
	public GtAttrList getSelectedNode() 
	{
		GtObjectPanel panel = getPanel();
		if (panel != null) 
		{
			GtAttr selAttr = panel.getSelection("map_display");
			if ((selAttr != null) && (selAttr.getValueList() != null) && (selAttr.getValueList().size() == 1))
			{
				GtAttrList al = selAttr.getValueList().valueAt(0).getAttrListValue();
				return al;
			}
		}
		return null;
	}

	/**
	 * Table rows are always clients; only in map view does a selected group node switch the type
	 * to NSR group.
	 */
	public String getResourceType()
	{
		if(!inMapView())
		{
			return "NSR client";
		}
		GtAttrList selected = getSelectedNode();
		if ((selected != null) && selected.getSingleValueForAttr("object_type").getStringValue().equals("group"))
			return "NSR group";
		return "NSR client";
	}

	/**
	 * Fills attrNameSelected, attrResidSelected and resAttributes for the inherited editor
	 * actions. Table view runs the inherited lookup first and then replaces each name with the
	 * row's vm column. In map view, an application node is resolved through its name, a proxy host
	 * through a client query on its name, and a VM through its cleaned name only. Returns whether
	 * a resource identifier array is set.
	 */
	public boolean identifySelectedResource()
	{
		GtObject obj = null;

		if(!inMapView())
		{
			super.identifySelectedResource();
			GtAttr attr = getPanel().getSelection("table_display");
			if ((attrNameSelected != null) && (attr != null))
			{
				GtValueList vl = attr.getValueList();
				for (int i = 0; i < vl.size(); i++)
				{
					GtAttrList al = attr.getValueList().valueAt(i).getAttrListValue();
					if (i < attrNameSelected.length)
						attrNameSelected[i] = new GtAttr("name", al.getSingleValueForAttr("vm").makeCopy());
				}
			}
		}
		else
		{
			GtAttrList selected = getSelectedNode();
			if (selected == null)
				return false;
			String type = selected.getSingleValueForAttr("object_type").getStringValue();
			if (type.equals("application")) 
			{
				attrNameSelected = new GtAttr[1];
				attrResidSelected = new GtAttr[1];
				resAttributes = new GtAttrList[1];
				// An application node's name is its client's resnum (see
				// fillInClientInfoForMapData), and that value is used as the resource identifier
				// for the instance lookup.
				attrResidSelected[0] = new GtAttr("resource identifier", selected.getSingleValueForAttr("name"));
				try {
					obj = getResourceInstanceObject("NSR client", getShowList());
				} catch (Exception e)
				{
					return false;
				}
				resAttributes[0] = obj.getAttrList();
				attrNameSelected[0] = resAttributes[0].getAttr("name");
				attrResidSelected[0] = resAttributes[0].getAttr("resource identifier");
			} 
			else if (type.equals("proxy_host")) 
			{
				attrNameSelected = new GtAttr[1];
				attrResidSelected = new GtAttr[1];
				resAttributes = new GtAttrList[1];
				GtObjectList res = null;
				try 
				{
					GtAttrList query = new GtAttrList();
					query.addAttr(selected.getAttr("name"));
					res = performRapQuery("NSR client", query, "networker/query_resources", getShowList());
					generateResnum(res);
					// When no client has the proxy host's name, there is nothing to edit.
					if (res.size() == 0) 
					{
						return false;
					}
					attrResidSelected[0] = res.objectAt(0).getAttrList().getAttr("resource identifier");
					obj = getResourceInstanceObject("NSR client", getShowList());
				} catch (Exception e) 
				{
					Debug.println(e);
					return false;
				}
				if (obj != null) 
				{
					resAttributes[0] = obj.getAttrList();
					attrNameSelected[0] = resAttributes[0].getAttr("name");
					attrResidSelected[0] = resAttributes[0].getAttr("resource identifier");
				} 
			} 
			else if (type.equals("vm")) 
			{
				attrNameSelected = new GtAttr[1];
				String name = selected.getSingleValueForAttr("name").getStringValue();
				// VMs get only a name, cleaned by getStrippedName, and no resource identifier.
				name = getStrippedName(name);
				attrNameSelected[0] = new GtAttr("name", new GtValue(name));
			}
		}
		return attrResidSelected != null;
	}

  // method to strip the name of things that would make our regex not very happy
  private String getStrippedName(String name) {
    // Keeps only the first run of letters, digits, "_", "." and "-"; for example, "web 01" becomes
    // "web", and a debug line records the change. When no such run exists, the name is returned
    // unchanged.
    Matcher matcher = nameMatch.matcher(name);
    String tmp;
    try {
      if (matcher.find()) {
        tmp = matcher.group(0).toString();
        if (!tmp.equals(name)) {
          Debug.println(0, "Found vm named '" + name + "' which is not a valid hostname, using '" + tmp + "' instead."); 
          name = tmp;
        }
      }
    } catch (Exception e) {
      Debug.println(e);
    }
    return name;
  }
    

  /**
   * Tells the panel to show map_card or table_card according to the shared viewType; a panel must
   * be attached.
   */
  public void pickCardBasedOnViewType() {
    GtAttrList al = new GtAttrList();
    al.addAttr(new GtAttr("select",
                          new GtValue((viewType.equals("map_view")
                                       ? "map_card" : "table_card"))));
    getPanel().updateMeta(new GtAttr("attribute_display", new GtValue(al)));
  }

  public boolean inMapView() {
    return viewType.equals("map_view");
  }

  // cleanup the mapping view
  public void closeViewDialog() {
    // The overview is hidden by sending overview=false inside a map_display update; without a
    // panel nothing is sent.
    GtAttrList al = new GtAttrList();
    al.addAttr(new GtAttr("overview", new GtValue(false)));
    GtAttr attr = new GtAttr("map_display", new GtValue(al));
    if (getPanel() != null)
       getPanel().updateMeta(attr);
  }

  /**
   * The create dialog gets no modify buttons; other titles keep the inherited set.
   */
  public String[] getResourceModifyButtons(String title) 
  {
    if (title != null &&
	title.equals("create_resource"))
    {
      return null;
    }
    return super.getResourceModifyButtons(title);
  }

  /**
   * Toolbar and menu toggle between table and map; every instance is kept in the static actions
   * vector.
   */
  public static class VisualizationModeAction extends GroupAction 
  {
    public static Vector actions = new Vector();

    public VisualizationModeAction() 
    {
      super(GROUPS, ICONS, 
	new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 50L, 20L),
	new ToolBarLocation(150L, 10L), 
	new MenuLocation(30L, 0L),
	GtConstants.GTV_MAP_STR);
      actions.addElement(this);
    }

    public void performAction(ActionEvent ae) 
    {
      String newView = null;
      super.performAction(ae);
      ConfigNWVirtualizationNode node = 
         (ConfigNWVirtualizationNode)getSelection();

      if (node != null) 
      {
        if (getSelected().equals(GtConstants.GTV_TABLE_STR)) {
          newView = "table_view";
          node.closeViewDialog();
        } else if (getSelected().equals(GtConstants.GTV_MAP_STR)) {
          newView = "map_view";
        }
        // viewType is static, so switching here changes the view of every virtualization node;
        // leaving the map also hides its overview just above.
        viewType = newView;
        // The details are rebuilt at once in the new view, and the action states are reset as if
        // nothing were selected.
        node.getPanel().displayObject(node.getDetailsInstanceObject());
        node.handleSelection(null);
      }
    }
    private static final String GROUPS[] = 
                { GtConstants.GTV_TABLE_STR, GtConstants.GTV_MAP_STR };
    /**
     * In the same order as GROUPS: Ctrl+T selects the table and Ctrl+M selects the map.
     */
    private static final KeyStroke ACCELERATORS[] = {
      KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK)};

    public KeyStroke[] getAccelerators() 
    {
      return ACCELERATORS;
    }
    private static final String ICONS[] = { "i_tool_table_18", "i_mapview_18" };
  }

  /**
   * Panel callbacks for clicks and right-click menus on the map, table selection changes and
   * double clicks, and map tooltips.
   */
  public BasicGtAction[] getDetailsGtActions() {
    BasicGtAction[] gtActions = new BasicGtAction[3];
    gtActions[0] = new MappingClickGtAction();
    gtActions[1] = new TableSelectionCallback();
    gtActions[2] = new MappingToolTipGtAction();
    return gtActions;
  }

  public BasicAction[] nodeActionsToEnable() {
    BasicAction actions[] =super.nodeActionsToEnable();
    if (actions == null)
       return null;
    return actions;
  }

  /**
   * Builds the list of details actions to enable. The seven policy and VBA actions fill slots 0 to
   * 6 first, and in map view the six map actions are then copied in starting at slot 2.
   */
  public BasicAction[] detailsActionsToEnable() 
  {
    BasicAction mapActions[] =  getMapActions();
    int baseLength = inMapView() ? mapActions.length : 7;
    BasicAction actions[] = new BasicAction[baseLength + 7];
    actions[0] = getRootNode().getDetailsActionForNode(
			    this.getClass(),PolicyNewAction.class);
    actions[1] = getRootNode().getDetailsActionForNode(
			    this.getClass(),PolicyPropertiesAction.class);
    actions[2] = getRootNode().getDetailsActionForNode(
			    this.getClass(),VBAPropertiesAction.class);
    actions[3] = getRootNode().getDetailsActionForNode(
			    this.getClass(),AddPolicyAction.class);
    actions[4] = getRootNode().getDetailsActionForNode(
			    this.getClass(),RemovePolicyAction.class);
    actions[5] = getRootNode().getDetailsActionForNode(
			    this.getClass(),LaunchVBAConfigureUtilityAction.class);
    actions[6] = getRootNode().getDetailsActionForNode(
			    this.getClass(),LaunchVBAAction.class);
    // The view switch is placed at slot baseLength, which is 7 in table view.
    if (inMapView()) {
      System.arraycopy(mapActions, 0, actions, 2, mapActions.length);
    }
    actions[baseLength] = getRootNode().getDetailsActionForNode(
                 this.getClass(),VisualizationModeAction.class);
         
    return actions;
  }

  /**
   * Table callback: a selection change reruns handleSelection, and a double click is passed on
   * only for rows that carry both name and resource identifier.
   */
  public class TableSelectionCallback extends NavigationNode.DefaultTableGtAction {
    public TableSelectionCallback() {
      super(ConfigNWVirtualizationNode.this);
    }

    public void gtActionPerformed(GtActionEvent ae) {
      ConfigNWVirtualizationNode node = ConfigNWVirtualizationNode.this;
      String command = ae.getCommand();

      if (command.equals("selectionChanged")) {
   	TableGtAttrDisplay table =  (TableGtAttrDisplay)ae.getSource();
        int selCount = table.getSelectedRowCount();
        // tableSignedOn runs only when at least one row is selected, while handleSelection always
        // runs.
        if (selCount != 0)
          tableSignedOn((TableGtAttrDisplay)ae.getSource());
        node.handleSelection(ae.getValueList());
      } else if (ae.getCommand().equals("doubleClick")) {
        GtAttrList al = ae.getValueList().valueAt(0).getAttrListValue();
        GtAttr na = null;
        GtAttr ri = null;
        na = al.getAttr("name");
        ri = al.getAttr("resource identifier");
        // Rows built by buildTableInstanceInfo carry no resource identifier, so a double click on
        // them stops here.
        if (na == null || ri == null)
        {
           return;
        }
        else
        {
	   super.gtActionPerformed(ae);
        }
    } 
    else
    {
        super.gtActionPerformed(ae);
    }
    }
  }

  /**
   * Resets the details actions for the given selection. All of them are disabled, the baseline
   * from detailsActionsToEnable is enabled, and then the policy and VBA actions are armed with the
   * rows they will act on. With no selection, those six are disabled.
   */
  public void handleSelection(GtValueList vl) 
  {
    // set all the details actions to false
    enableDisableActionList(false, getDetailsActions());

    // now set all the useful actions to enabled
    enableDisableActionList(true, detailsActionsToEnable());
    GtAttrList al;

    // policy props
    PolicyPropertiesAction propA = 
       (PolicyPropertiesAction)getRootNode().getDetailsActionForNode( 
       this.getClass(),PolicyPropertiesAction.class);

    // vba policy props
    VBAPropertiesAction vbapropA = 
       (VBAPropertiesAction)getRootNode().getDetailsActionForNode( 
       this.getClass(),VBAPropertiesAction.class);

    // add policy to new pb
    AddPolicyAction addA = 
       (AddPolicyAction)getRootNode().getDetailsActionForNode( 
       this.getClass(),AddPolicyAction.class);

    // remove policy from pb
    RemovePolicyAction removeA = 
       (RemovePolicyAction)getRootNode().getDetailsActionForNode( 
       this.getClass(),RemovePolicyAction.class);

    // launch vba config utility
    LaunchVBAConfigureUtilityAction configVBA = 
      (LaunchVBAConfigureUtilityAction)getRootNode().getDetailsActionForNode( 
        this.getClass(),LaunchVBAConfigureUtilityAction.class);

    // launch backup policy
    LaunchVBAAction launchVBA = 
      (LaunchVBAAction)getRootNode().getDetailsActionForNode( 
        this.getClass(),LaunchVBAAction.class);

    if (vl != null && vl.size() != 0)
    {
           List<GtAttrList> policyPropertiesList = new ArrayList<GtAttrList>();
           List<GtAttrList> vbaPropertiesList = new ArrayList<GtAttrList>();
	   List<GtAttrList> launchVBAConfigureList = new ArrayList<GtAttrList>();
           List<GtAttrList> launchVBAList = new ArrayList<GtAttrList>();
           List<GtAttrList> removePolicyList = new ArrayList<GtAttrList>();
           List<GtAttrList> addPolicyList = new ArrayList<GtAttrList>();
	   // Rows with a node_object_subtype are skipped entirely. A row with policies feeds policy
	   // properties, VBA properties and both launch actions, plus Remove when it has
	   // policyvba_protected_by; a row without policies feeds Add. For example, selecting one
	   // protected VM and one unprotected VM enables all six, each holding only its own row.
	   for (int i = 0; i < vl.size(); i++) {
	        al = vl.valueAt(i).getAttrListValue();
                GtValueList policies= al.getValueListForAttr("policy");
		GtAttr subTypeAttr = al.getAttr("node_object_subtype");
		if (subTypeAttr != null) {
		  continue;
		}
                if (policies != null && policies.size() != 0) {
                   policyPropertiesList.add(al);
                   vbaPropertiesList.add(al);
		   launchVBAConfigureList.add(al);
		   launchVBAList.add(al);
  	 	   GtAttr policyVBAProtectedBy = al.getAttr("policyvba_protected_by");
  		   if (policyVBAProtectedBy != null) {
                     removePolicyList.add(al);
	          }
                } else {
                  addPolicyList.add(al);
                }
           }

           // Each action receives only its own rows through its vl field, or null when disabled,
           // and its performAction reads that list.
           if (policyPropertiesList.size() > 0) {
             propA.setEnabled(true);
             propA.vl = policyPropertiesList;
           } else {
             propA.setEnabled(false);
             propA.vl = null;
           }

           if (vbaPropertiesList.size() > 0) {
             vbapropA.setEnabled(true);
             vbapropA.vl = vbaPropertiesList;
           } else {
             vbapropA.setEnabled(false);
             vbapropA.vl = null;
           }

           if (launchVBAConfigureList.size() > 0) {
             configVBA.setEnabled(true);
             configVBA.vl = launchVBAConfigureList;
           } else {
             configVBA.setEnabled(false);
             configVBA.vl = null;
           }

           if (launchVBAList.size() > 0) {
             launchVBA.setEnabled(true);
             launchVBA.vl = launchVBAList;
           } else {
             launchVBA.setEnabled(false);
             launchVBA.vl = null;
           }

           if (removePolicyList.size() > 0) {
             removeA.setEnabled(true);
             removeA.vl = removePolicyList;
           } else {
             removeA.setEnabled(false);
             removeA.vl = null;
           }

           if (addPolicyList.size() > 0) {
             addA.setEnabled(true);
             addA.vl = addPolicyList;
           } else {
             addA.setEnabled(false);
             addA.vl = null;
           }

        // With a selection, New and Refresh are also enabled before returning.
        BasicAction[] actions = new BasicAction[3];
        int i = 0;
        actions[i++] = getRootNode().getDetailsActionForNode( 
	     this.getClass(),RapResourceNewAction.class);
        actions[i++] = getRootNode().getDetailsActionForNode( 
	     this.getClass(),NavigationNode.NodeRefreshAction.class);
        enableDisableActionList(true, actions);
        return;
    }
    propA.setEnabled(false);
    vbapropA.setEnabled(false);
    addA.setEnabled(false);
    removeA.setEnabled(false);
    launchVBA.setEnabled(false);
    configVBA.setEnabled(false);
  }

  // actions available in the map view
  public BasicAction[] getMapActions() {
    // Listed in toolbar order: view switch, zoom in, zoom out, zoom area, fit content and reset.
    BasicAction actions[] = new BasicAction[6];
    actions[0] = getRootNode().getDetailsActionForNode(
			    this.getClass(),VisualizationModeAction.class);
    actions[1] = getRootNode().getDetailsActionForNode(
			    this.getClass(),MappingZoomInAction.class);
    actions[2] = getRootNode().getDetailsActionForNode(
			    this.getClass(),MappingZoomOutAction.class);
    actions[3] = getRootNode().getDetailsActionForNode(
			    this.getClass(),MappingZoomAreaAction.class);
    actions[4] = getRootNode().getDetailsActionForNode(
			    this.getClass(),MappingFitContentAction.class);
    actions[5] = getRootNode().getDetailsActionForNode(
			    this.getClass(),MappingResetAction.class);
    return actions;
  }

  /**
   * Climbs past all virtualization ancestors and returns the first group node among the children
   * of the ancestor reached, or null. That ancestor must exist, because its children are read
   * directly.
   */
  public ConfigNWGroupNode getGroupNode()
  {
    NavigationNode p = getParent();
    while( p != null && p instanceof ConfigNWVirtualizationNode)
    {
	p = p.getParent();
    }
    NavigationNode c[] = p.getChildren();
    for (int i = 0; i < c.length; i++)
      if (c[i] instanceof ConfigNWGroupNode)
	  return (ConfigNWGroupNode)c[i];
    return null;
  }
  /**
   * Same search as getGroupNode, for the data protection policy node.
   */
  public ConfigNWDataProtectionPolicyNode getDPPPolicyNode()
  {
    NavigationNode p = getParent();
    while( p != null && p instanceof ConfigNWVirtualizationNode)
    {
	p = p.getParent();
    }
    NavigationNode c[] = p.getChildren();
    for (int i = 0; i < c.length; i++)
      if (c[i] instanceof ConfigNWDataProtectionPolicyNode)
	  return (ConfigNWDataProtectionPolicyNode)c[i];
    return null;
  }
  /**
   * Same search as getGroupNode, for the VBA node.
   */
  public VirtualizationNWVBANode getVBANode()
  {
    NavigationNode p = getParent();
    while( p != null && p instanceof ConfigNWVirtualizationNode)
    {
	p = p.getParent();
    }
    NavigationNode c[] = p.getChildren();
    for (int i = 0; i < c.length; i++)
      if (c[i] instanceof VirtualizationNWVBANode)
	  return (VirtualizationNWVBANode)c[i];
    return null;
  }

  /**
   * Opens the properties editor of the group selected in the map. It retargets this action to the
   * group node and identifies the first NSR group whose name matches. Any exception is ignored,
   * and the editor is launched in either case.
   */
  public static class GroupPropertiesAction extends RapResourcePropertiesAction 
  {
      public void performAction(ActionEvent ae)
         throws BasicAction.UnsupportedSelectionException
      {
  	  try
          {
	     ConfigNWVirtualizationNode vNode =
    		(ConfigNWVirtualizationNode)getSelection();
	     ConfigNWGroupNode group = vNode.getGroupNode();
	     // node is the inherited target of the editor, so pointing it at the group makes
	     // launchResourceEditor edit a group instead of a client.
	     node = group;
	     GtAttrList selected = vNode.getSelectedNode();
	     GtAttrList query = new GtAttrList();
	     // With nothing selected the query has no name, so the first group returned is used.
	     if (selected != null)
	       query.addAttr(selected.getAttr("name"));
	     group.getDetailsMetaInfo();
             GtObjectList res = group.performRapQuery(
	         "NSR group",
	         query,
                 "networker/query_resources",
                 group.getShowList());

	      // generate packed res id
	      vNode.generateResnum(res);
	      group.identifyResourceFromAttrList(res.objectAt(0).getAttrList());
	  }
          catch (Exception e) { }
	  launchResourceEditor();
      }
  }

	/**
	 * Opens the editor of the policy behind the clicked VMs or policy nodes; vl is set by
	 * handleSelection or by the map's right-click menu.
	 */
	public static class PolicyPropertiesAction extends RapResourcePropertiesAction {
		List<GtAttrList> vl;

		public PolicyPropertiesAction(List<GtAttrList> vl) {
			this.vl = vl;
		}

		public PolicyPropertiesAction() {
			super(I18N.JI18N(106042, "Policy Properties"), null, null, null,
					new MenuLocation(10L, 20L));
		}

		/**
		 * Policies of VM rows are merged without duplicates, while a policy node opens its editor
		 * at once. Afterwards, two or more merged policies bring up a choice, one opens directly,
		 * and none adds nothing more. For example, VMs with [gold] and [gold, silver] offer a
		 * choice of gold and silver.
		 */
		public void performAction(ActionEvent event) throws BasicAction.UnsupportedSelectionException {
			GtValueList policies = new GtValueList();
			ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();

			for (int i = 0; i < vl.size(); i++) {
				GtAttrList al = vl.get(i);
				GtValue objectTypeValue = al.getSingleValueForAttr("node_object_type");

				if (objectTypeValue == null) {
					objectTypeValue = al.getSingleValueForAttr("object_type");
				}

				if (objectTypeValue != null) {
					String objectType = objectTypeValue.getStringValue();
					if (objectType.equals("vm")) {
						GtValueList list = al.getValueListForAttr("policy");
						if (list.size() > 0) {
							for (int j = 0; j < list.size(); j++) {
								GtValue value = (GtValue) list.get(j);
								if (!policies.contains(value)) {
									policies.add(value);
								}
							}
						}
					} else if (objectType.equals("policy")) {
						launchPolicyEditor(vNode, al.getAttr("name"));
					}
				}
			}

			if (policies.size() > 1) {
				showPoliciesDialog(vNode, policies);
			} else if (policies.size() == 1) {
				launchPolicyEditor(vNode, new GtAttr("name", (GtValue) policies.get(0)));
			}
		}

		/**
		 * Retargets the action to the data protection policy node, finds the policy by name in the
		 * first attribute of that node's instance data, and identifies it for the editor. A name
		 * that is not found shows a message and stops; other exceptions are ignored and the editor
		 * still opens.
		 */
		private void launchPolicyEditor(ConfigNWVirtualizationNode vNode, GtAttr policyAttr) {
			try {
				String policyName = GtAttr.firstStringValue(policyAttr);

				ConfigNWDataProtectionPolicyNode dppPolicyNode = vNode.getDPPPolicyNode();
				this.node = dppPolicyNode;
				dppPolicyNode.getDetailsMetaInfo();

				GtObject dppPolicyNodeInstance = dppPolicyNode.getDetailsInstanceObject();
				if (dppPolicyNodeInstance != null && dppPolicyNodeInstance.getAttrList().size() > 0) {
					GtValueList policyInstanceValueList = ((GtAttr) dppPolicyNodeInstance.getAttrList().get(0))
							.getValueList();
					GtAttrList policy = null;
					for (int i = 0; i < policyInstanceValueList.size(); i++) {
						GtAttrList eachPolicy = ((GtValue) policyInstanceValueList.get(i)).getAttrListValue();
						String eachPolicyName = eachPolicy.getSingleValueForAttr("name").getStringValue();
						if (eachPolicyName.equals(policyName)) {
							policy = eachPolicy;
							break;
						}
					}

					if (policy == null) {
						GwtDialog.messageDialog(getServiceProvider(), I18N.JI18N(112811, "Resource does not exist."));
						return;
					}
					dppPolicyNode.identifyResourceFromAttrList(policy);
				}
			} catch (Exception e) {
			}
			launchResourceEditor();
		}

		/**
		 * One-field dialog whose combo offers the given policies; on OK the chosen value opens
		 * that policy's editor.
		 */
		private void showPoliciesDialog(ConfigNWVirtualizationNode vNode, GtValueList policies) {
			GtObject dlgMeta = new GtObject();
			GtAttrList display = new GtAttrList();
			GtAttrList components = new GtAttrList();
			GtAttrList clist = new GtAttrList();
			String policiesStr = I18N.JI18N(2625, "Policies");

			GtValueList vlInsets = new GtValueList();

			GtAttrList policiesCombo = new GtAttrList();

			policiesCombo.addAttr(new GtAttr("xPos", new GtValue(1)));
			policiesCombo.addAttr(new GtAttr("yPos", new GtValue(1)));
			policiesCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
			GtAttr policiesDomainAttr = new GtAttr("domain");
			policiesDomainAttr.addValueList(policies);
			policiesCombo.addAttr(policiesDomainAttr);

			GtAttr policiesInsets = new GtAttr("insets");
			vlInsets = new GtValueList();
			vlInsets.addValue(new GtValue(12));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(10));
			policiesInsets.addValueList(vlInsets);
			policiesCombo.addAttr(policiesInsets);

			clist.addAttr(new GtAttr(policiesStr, new GtValue(policiesCombo)));

			components.addAttr(new GtAttr("components", new GtValue(clist)));
			display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
			dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));

			GwtDialog dialog = new GwtDialog(vNode.getServiceProvider(),
					Rebrand.convert(I18N.JI18N(2625, "Policies")), null, true, null, GwtDialog.okcanButtons,
					GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON, null, dlgMeta, null, null, null, true,
					false, null, null);

			dialog.show();

			if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
				GtObject result = dialog.getObject(null);
				try {
					launchPolicyEditor(vNode,
							new GtAttr("name", result.getAttrList().findSingleValueForAttr(policiesStr)));
				} catch (Exception e) {
					GwtDialog.messageDialog(null, e.getLocalizedMessage());
				}
			}
		}
	}

	public static class PolicyNewAction extends RapResourceNewAction {
		private GtAttrList al;

		public PolicyNewAction(GtAttrList al) {
			this.al = al;
		}

		public PolicyNewAction() {
			super(I18N.JI18N(106043, "New Policy"), null, null, null, new MenuLocation(10L, 10L));
		}

		/**
		 * Retargets the action to the data protection policy node, loads its meta and opens a
		 * blank editor; any error during the lookup is ignored.
		 */
		public void performAction(ActionEvent event) {
			try {
				ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();
				ConfigNWDataProtectionPolicyNode dppPolicyNode = vNode.getDPPPolicyNode();
				this.node = dppPolicyNode;
				dppPolicyNode.getDetailsMetaInfo();
			} catch (Exception e) {
			}
			launchResourceEditor(null);
		}
	}

	/**
	 * Opens the editor of a VBA chosen from the clicked VMs or VBA nodes.
	 */
	public static class VBAPropertiesAction extends RapResourcePropertiesAction {
		private List<GtAttrList> vl;

		public VBAPropertiesAction(List<GtAttrList> vl) {
			this.vl = vl;
		}

		public VBAPropertiesAction() {
			super(I18N.JI18N(106044, "VBA Properties"), null, null, null,
					new MenuLocation(10L, 20L));
		}

		/**
		 * VM rows contribute their VBA names, and a VBA node contributes the name of the single
		 * selected map node. Two or more names open a choice dialog, and otherwise the first name
		 * is edited. Any exception is dropped without a message.
		 */
		public void performAction(ActionEvent event) throws BasicAction.UnsupportedSelectionException {
			try {
				GtValueList vbas = new GtValueList();
				ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();

				for (int i = 0; i < vl.size(); i++) {
					GtAttrList al = vl.get(i);
					GtValue objectTypeValue = al.getSingleValueForAttr("node_object_type");

					if (objectTypeValue == null) {
						objectTypeValue = al.getSingleValueForAttr("object_type");
					}

					if (objectTypeValue != null) {
						String objectType = objectTypeValue.getStringValue();
						if (objectType.equals("vm")) {
							GtValueList list = al.getValueListForAttr("vba");
							// Each VBA of the VM's entries ("vba(policy)") is added once.
							if (list.size() > 0) {
								for (int j = 0; j < list.size(); j++) {
									GtValue value = (GtValue) list.get(j);
									String s = value.getStringValue();
									// Every vba value must contain "(" for this cut; both
									// "vba1(gold)" and "vba1(silver)" become "vba1".
									s = s.substring(0, s.indexOf('('));
									value = new GtValue(s);
									if (!vbas.contains(value)) {
										vbas.add(value);
									}
								}
							}
						} else if (objectType.equals("vba")) {
							vNode.getVBANode();
							GtAttrList selected = vNode.getSelectedNode();
							if (selected != null) {
								vbas.add(selected.getSingleValueForAttr("name"));
							}
						}
					}
				}

				if (vbas.size() > 1) {
					showVBADialog(vNode, vbas);
				} else {
					GtValue value = (GtValue) vbas.get(0);
					launchVBAEditor(vNode, new GtAttr("name", value));
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Retargets the action to the VBA node and identifies the VBA whose name matches, from the
		 * first attribute of that node's instance data. Errors are ignored and the editor opens
		 * regardless.
		 */
		private void launchVBAEditor(ConfigNWVirtualizationNode vNode, GtAttr vbaAttr) {
			try {
				String vbaName = GtAttr.firstStringValue(vbaAttr);

				VirtualizationNWVBANode vbaNode = vNode.getVBANode();
				this.node = vbaNode;
				vbaNode.getDetailsMetaInfo();

				GtObject vbaNodeInstance = vbaNode.getDetailsInstanceObject();

				if (vbaNodeInstance != null && vbaNodeInstance.getAttrList().size() > 0) {
					GtValueList vbaInstanceValueList = ((GtAttr) vbaNodeInstance.getAttrList().get(0)).getValueList();
					GtAttrList vba = null;
					for (int i = 0; i < vbaInstanceValueList.size(); i++) {
						GtAttrList eachVBA = ((GtValue) vbaInstanceValueList.get(i)).getAttrListValue();
						String eachVBAName = eachVBA.getSingleValueForAttr("name").getStringValue();
						if (eachVBAName.equals(vbaName)) {
							vba = eachVBA;
							break;
						}
					}
					vbaNode.identifyResourceFromAttrList(vba);
				}
			} catch (Exception e) {
			}
			launchResourceEditor();
		}

		/**
		 * Same one-field choice dialog as for policies, listing VBAs; OK opens the chosen VBA's
		 * editor.
		 */
		private void showVBADialog(ConfigNWVirtualizationNode vNode, GtValueList vbas) {
			GtObject dlgMeta = new GtObject();
			GtAttrList display = new GtAttrList();
			GtAttrList components = new GtAttrList();
			GtAttrList clist = new GtAttrList();
			String vbasStr = I18N.JI18N(106045, "VBAs");

			GtValueList vlInsets = new GtValueList();

			GtAttrList vbasCombo = new GtAttrList();

			vbasCombo.addAttr(new GtAttr("xPos", new GtValue(1)));
			vbasCombo.addAttr(new GtAttr("yPos", new GtValue(1)));
			vbasCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
			GtAttr policiesDomainAttr = new GtAttr("domain");
			policiesDomainAttr.addValueList(vbas);
			vbasCombo.addAttr(policiesDomainAttr);

			GtAttr policiesInsets = new GtAttr("insets");
			vlInsets = new GtValueList();
			vlInsets.addValue(new GtValue(12));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(10));
			policiesInsets.addValueList(vlInsets);
			vbasCombo.addAttr(policiesInsets);

			clist.addAttr(new GtAttr(vbasStr, new GtValue(vbasCombo)));

			components.addAttr(new GtAttr("components", new GtValue(clist)));
			display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
			dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));

			GwtDialog dialog = new GwtDialog(vNode.getServiceProvider(),
					Rebrand.convert(I18N.JI18N(106045, "VBAs")), null, true, null, GwtDialog.okcanButtons,
					GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON, null, dlgMeta, null, null, null, true,
					false, null, null);

			dialog.show();

			if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
				GtObject result = dialog.getObject(null);
				try {
					launchVBAEditor(vNode, new GtAttr("name", result.getAttrList().findSingleValueForAttr(vbasStr)));
				} catch (Exception e) {
					GwtDialog.messageDialog(null, e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Builds a map from vCenter host to VMware backup type to policy names. Each VBA's vCenter
	 * comes from the VBA table, and each policy's backup type is read from the NSR action named
	 * first in its action list. The policy is then filed under the vCenter of every VBA it lists;
	 * for example, policy gold with action type T listing vba1 on vc1 yields vc1 -> {T: [gold]}.
	 */
	private Map<String, Map<String, GtValueList>> getPolicyMap() {
		Map<String, Map<String, GtValueList>> map = new HashMap<String, Map<String, GtValueList>>();
		ConfigNWDataProtectionPolicyNode dppPolicyNode = getDPPPolicyNode();
		GtObject policiesObject = dppPolicyNode.getDetailsInstanceObject();
		GtObject vbasObject = getVBAList(getVBANode());

		GtValueList policiesValueList = policiesObject.getAttrList().getValueListForAttr("table_display");

		GtValueList vbasValueList = vbasObject.getAttrList().getValueListForAttr("table_display");

		Map<GtValue, GtValue> vbaVCenterMap = new HashMap<GtValue, GtValue>();
		for (int i = 0; i < vbasValueList.size(); i++) {
			GtAttrList eachVBA = ((GtValue) vbasValueList.get(i)).getAttrListValue();
			GtValue name = eachVBA.getSingleValueForAttr("name");
			GtValue vCenter = eachVBA.getSingleValueForAttr("vCenter Host");
			vbaVCenterMap.put(name, vCenter);
		}
		for (int i = 0; i < policiesValueList.size(); i++) {
			GtAttrList eachPolicy = ((GtValue) policiesValueList.get(i)).getAttrListValue();
			GtValueList actions = eachPolicy.getValueListForAttr("policy action list");
			GtValue typeOfVMwareBackup = null;
			// Only the first action's type is used; a failed action query is logged at debug level
			// and leaves the type unknown.
			if (actions != null && actions.size() > 0) {
				GtValue actionName = (GtValue) actions.get(0);
				try {
					GtAttrList queryAttributes = new GtAttrList();
					queryAttributes.addAttr(new GtAttr("name", actionName));
					GtObjectList actionObjectList = performRapQuery("NSR action", queryAttributes,
							getMessage(1), new GtAttrList());
					if (actionObjectList != null && actionObjectList.size() > 0) {
						typeOfVMwareBackup = ((GtObject) actionObjectList.get(0)).getAttrList()
								.getSingleValueForAttr("Type of VMware backup");
					}

				} catch (Exception err) {
					Debug.println(5, err.getMessage());
				}
			}
			GtValueList eachPolicyVBAs = eachPolicy.getValueListForAttr("VBA list");
			if (eachPolicyVBAs != null) {
				for (int j = 0; j < eachPolicyVBAs.size(); j++) {
					GtValue eachVBA = (GtValue) eachPolicyVBAs.get(j);
					GtValue vCenterValue = vbaVCenterMap.get(eachVBA);
					// Every VBA that a policy lists must appear in the VBA table, because its
					// vCenter is read without a null check.
					String vCenter = vCenterValue.getStringValue();
					Map<String, GtValueList> innerMap = map.get(vCenter);
					// A policy with no known backup type still creates its vCenter's entry but is
					// not filed under any type, so the Add dialog does not offer it.
					if (innerMap == null) {
						innerMap = new HashMap<String, GtValueList>();
						GtValueList policies = new GtValueList();
						policies.add(eachPolicy.getSingleValueForAttr("name"));
						if (typeOfVMwareBackup != null) {
							innerMap.put(typeOfVMwareBackup.getStringValue(), policies);
						}
						map.put(vCenter, innerMap);
					} else {
						GtValueList policies = null;
						if (typeOfVMwareBackup != null) {
							policies = innerMap.get(typeOfVMwareBackup.getStringValue());
						}

						if (policies == null) {
							policies = new GtValueList();
							policies.add(eachPolicy.getSingleValueForAttr("name"));
							if (typeOfVMwareBackup != null) {
								innerMap.put(typeOfVMwareBackup.getStringValue(), policies);
							}
						} else {
							policies.add(eachPolicy.getSingleValueForAttr("name"));
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * Gathers the selected VMs and disks per vCenter and subtype, together with matching policies
	 * and their VBAs, for the Add Policy-VBA dialog.
	 *
	 * Action behind Add Policy-VBA. It lets the user pick vCenter, subtype, policy and VBA, then
	 * sends networker/update_policy_association for the clients of that vCenter and subtype.
	 */
	public static class AddPolicyAction extends BasicAction implements GtActionListener {
		/**
		 * Rows the action works on, taken from the selection or the right-click menu.
		 */
		private List<GtAttrList> vl;
		private Map<String, GtValueList> policyVBAsMap;
		/**
		 * dialog holds the open Add dialog so the combo callback can reach its panel; after the
		 * request it is replaced by the error dialog when there is a report.
		 */
		private GwtDialog dialog, vCenterDialog;

		public AddPolicyAction(List<GtAttrList> vl) {
			super(I18N.JI18N(106172, "Add Policy-VBA"), null, null, null, new MenuLocation(10L, 10L));
			this.vl = vl;
		}

		public AddPolicyAction() {
			super(I18N.JI18N(106172, "Add Policy-VBA"), null, null, null, new MenuLocation(10L, 10L));
		}

		/**
		 * Gathers everything the dialog needs before showing it. policyVBAMap pairs each policy
		 * with those of its VBAs that exist in the VBA list. vCenterMap groups the rows by vCenter
		 * and subtype (VirtualMachine, or VMDK for virtual disks), keeping the row names, the
		 * client rows and the matching policies. A row without virtualcenter stops the action with
		 * a message.
		 */
		@Override
		public void performAction(ActionEvent event) {
			Map<String, Map<String, Map<String, GtValueList>>> vCenterMap = new HashMap<String, Map<String, Map<String, GtValueList>>>();
			Map<String, GtValueList> policyVBAMap = new HashMap<String, GtValueList>();
			try {
				ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();
				ConfigNWDataProtectionPolicyNode dppPolicyNode = vNode.getDPPPolicyNode();
				Map<String, Map<String, GtValueList>> map = vNode.getPolicyMap();
				dppPolicyNode.getDetailsMetaInfo();
				GtObject vbaObjects = vNode.getVBAList(vNode.getVBANode());
				GtObjectList policiesRes = vNode.getVBAsForPolicy();
				for (int k = 0; k < policiesRes.size(); k++) {
					GtAttrList policyAttrList = ((GtObject) policiesRes.get(k)).getAttrList();
					String eachPolicy = policyAttrList.getSingleValueForAttr("name").getStringValue();
					GtValueList policyVbaList = policyAttrList.getValueListForAttr("VBA list");
					if (policyVbaList != null && vbaObjects != null && vbaObjects.getAttrList() != null
							&& vbaObjects.getAttrList().size() > 0) {
						GtValueList vbaObjectsValueList = ((GtAttr) vbaObjects.getAttrList().get(0)).getValueList();
						if (vbaObjectsValueList != null) {
							for (int j = 0; j < vbaObjectsValueList.size(); j++) {
								GtAttrList eachVBA = ((GtValue) vbaObjectsValueList.get(j)).getAttrListValue();
								GtValue vbaValue = eachVBA.getSingleValueForAttr("name");
								if (policyVbaList.contains(vbaValue)) {
									GtValueList vbaList = policyVBAMap.get(eachPolicy);
									if (vbaList == null) {
										vbaList = new GtValueList();
										policyVBAMap.put(eachPolicy, vbaList);
									}
									if (!vbaList.contains(vbaValue)) {
										vbaList.add(vbaValue);
									}
								}
							}
						}
					}
				}
				for (int i = 0; i < vl.size(); i++) {
					GtAttrList al = vl.get(i);
					GtValue vCenterValue = al.getSingleValueForAttr("virtualcenter");
					if (vCenterValue == null) {
						GwtDialog.messageDialog(vNode.getServiceProvider(),
								I18N.JI18N(106671, "There is no vCenter specified."));
						return;
					}
					Map<String, Map<String, GtValueList>> eachvCenterMap = vCenterMap
							.get(vCenterValue.getStringValue());
					String vCenterString = vCenterValue.getStringValue();
					Map<String, GtValueList> subTypePolicies = map.get(vCenterString);
					if (eachvCenterMap == null) {
						eachvCenterMap = new HashMap<String, Map<String, GtValueList>>();
						vCenterMap.put(vCenterString, eachvCenterMap);
					}
					GtValue typeValue = al.getSingleValueForAttr("node_object_type");
					if (typeValue == null)
						typeValue = al.getSingleValueForAttr("object_type");
					String type = typeValue.getStringValue();

					String subType = "VirtualMachine";
					if (type.equals("virtual-disk")) {
						subType = "VMDK";
					}
					Map<String, GtValueList> subTypeMap = eachvCenterMap.get(subType);
					GtValueList policiesValueList = null;
					if (subTypePolicies != null) {
						policiesValueList = subTypePolicies.get(subType);
					}
					GtValueList nameValueList = null;
					GtValueList clientList = null;
					// A subtype group is created only when getPolicyMap has policies for that
					// vCenter and subtype; rows of a subtype without policies still register their
					// vCenter but are otherwise dropped.
					if (subTypeMap == null && policiesValueList != null) {
						subTypeMap = new HashMap<String, GtValueList>();
						nameValueList = new GtValueList();
						subTypeMap.put("name", nameValueList);
						clientList = new GtValueList();
						clientList.add(new GtValue(al));
						subTypeMap.put("client_list", clientList);
						subTypeMap.put("policies", policiesValueList);
						eachvCenterMap.put(subType, subTypeMap);
					} else if (subTypeMap != null) {
						nameValueList = subTypeMap.get("name");
						clientList = subTypeMap.get("client_list");
						clientList.add(new GtValue(al));
					}
					GtValue name = al.getSingleValueForAttr("name");
					// Each name is recorded once, while client_list keeps every row, duplicates
					// included.
					if (nameValueList != null && !nameValueList.contains(name)) {
						nameValueList.add(name);
					}
				}
				if (vCenterMap.size() > 0) {
					showAddPolicyDialog(vNode, vl, policyVBAMap, vCenterMap);
				}
			} catch (Exception e) {
				GwtDialog.exceptionDialog(getServiceProvider(), e);
			}
		}

        /**
         * Shows the cascading vCenter, subtype, policy and VBA dialog and applies the choice. Each
         * combo starts at its first entry, and the dependent combos are refilled on every change.
         * On OK, one add request is sent for the client rows of the chosen vCenter and subtype,
         * followed by a report of per-client outcomes and an update of the tree and the map or
         * table.
         */
        @SuppressWarnings("unchecked")
        private void showAddPolicyDialog(final ConfigNWVirtualizationNode vNode, List<GtAttrList> vl,
                                         Map<String, GtValueList> policyVBAsMap, Map<String, Map<String, Map<String, GtValueList>>> vCenterMap) {
            Object[] vCenterKeys = vCenterMap.keySet().toArray();

            GtValueList vCenterValueList = new GtValueList();
            GtValueList subTypeValueList = new GtValueList();
            GtValueList policiesValueList = new GtValueList();
            GtValueList vbaValueList = new GtValueList();
            int vCenterMapSize = vCenterMap.size();
            int subTypeMapSize = 0;
            // Only the first vCenter's first subtype seeds the initial subtype, policy and VBA
            // domains; the VBAs are those of its first policy.
            for (int i = 0; i < vCenterKeys.length; i++) {
                String key = (String) vCenterKeys[i];
                vCenterValueList.add(new GtValue(key));
                if (i == 0) {
                    Map subTypeMap = vCenterMap.get(key);
                    if (null != subTypeMap) {
                        Object[] subtypeKeys = subTypeMap.keySet().toArray();
                        if (vCenterMapSize == 1)
                            subTypeMapSize = subTypeMap.size();
                        for (int j = 0; j < subtypeKeys.length; j++) {
                            String subTypeKey = (String) subtypeKeys[j];
                            subTypeValueList.add(new GtValue(subTypeKey));
                            if (j == 0) {
                                Map eachSubType = (Map) subTypeMap.get(subTypeKey);
                                GtValueList policies = (GtValueList) eachSubType.get("policies");
                                for (int k = 0; k < policies.size(); k++) {
                                    GtValue policy = (GtValue) policies.get(k);
                                    if (!(policiesValueList.contains(policy))) {
                                        policiesValueList.add(policy);
                                    }
                                    if (k == 0)
                                        vbaValueList = policyVBAsMap.get(policy.getStringValue());
                                }
                            }
                        }
                    }
                }
            }
            // When no subtype, policy or VBA can be preselected, the user is told there are no
            // policies and the dialog is not shown.
            if (vCenterMapSize == 0 || subTypeMapSize == 0 || policiesValueList.size() == 0 ||
                    vbaValueList.size() == 0) {
                try {
                    GwtDialog.messageDialog(vNode.getServiceProvider(), I18N.JI18N(137099, "There are no Policies available."));
                    return;
                } catch (Exception e) {
                    GwtDialog.messageDialog(null, e.getLocalizedMessage());
                }
            }

            GtAttrList clist = new GtAttrList();
            GtObject dlgMeta = new GtObject();
            GtAttrList display = new GtAttrList();
            GtAttrList compList = new GtAttrList();

            String vCenterStr = "vCenter";
            GtValueList vlInsets = new GtValueList();
            GtAttrList vCenterCombo = new GtAttrList();
            vCenterCombo.addAttr(new GtAttr("xPos", new GtValue(0)));
            vCenterCombo.addAttr(new GtAttr("yPos", new GtValue(1)));
            vCenterCombo.addAttr(new GtAttr("display_name", new GtValue(I18N.JI18N(83176, "vCenter"))));
            vCenterCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
            GtAttr vCenterDomainAttr = new GtAttr("domain");
            final GtAttr subTypeDomainAttr = new GtAttr("domain");

            vCenterDomainAttr.addValueList(vCenterValueList);
            subTypeDomainAttr.addValueList(subTypeValueList);
            vCenterCombo.addAttr(vCenterDomainAttr);
            GtAttr vCenterComboInsets = new GtAttr("insets");
            vlInsets = new GtValueList();
            vlInsets.addValue(new GtValue(12));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vCenterComboInsets.addValueList(vlInsets);
            vCenterCombo.addAttr(vCenterComboInsets);
            clist.addAttr(new GtAttr("vCenter", new GtValue(vCenterCombo)));

            String subTypeStr = "subtype";
            GtAttrList subTypeCombo = new GtAttrList();
            subTypeCombo.addAttr(new GtAttr("xPos", new GtValue(0)));
            subTypeCombo.addAttr(new GtAttr("yPos", new GtValue(2)));
            subTypeCombo.addAttr(new GtAttr("display_name", new GtValue(I18N.JI18N(122628, "Subtype"))));
            subTypeCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
            subTypeCombo.addAttr(subTypeDomainAttr);
            GtAttr subTypeInsets = new GtAttr("insets");
            vlInsets = new GtValueList();
            vlInsets.addValue(new GtValue(12));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            subTypeInsets.addValueList(vlInsets);
            subTypeCombo.addAttr(subTypeInsets);
            clist.addAttr(new GtAttr("subtype", new GtValue(subTypeCombo)));

            String policyStr = I18N.JI18N(16706, "Policy");
            vlInsets = new GtValueList();
            GtAttrList policyCombo = new GtAttrList();
            policyCombo.addAttr(new GtAttr("xPos", new GtValue(0)));
            policyCombo.addAttr(new GtAttr("yPos", new GtValue(3)));
            policyCombo.addAttr(new GtAttr("display_name", new GtValue(policyStr)));
            policyCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
            GtAttr policyDomainAttr = new GtAttr("domain");
            policyDomainAttr.addValueList(policiesValueList);
            policyCombo.addAttr(policyDomainAttr);
            GtAttr policiesInsets = new GtAttr("insets");
            vlInsets = new GtValueList();
            vlInsets.addValue(new GtValue(12));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            policiesInsets.addValueList(vlInsets);
            policyCombo.addAttr(policiesInsets);
            clist.addAttr(new GtAttr("policy", new GtValue(policyCombo)));

            String vbaStr = I18N.JI18N(98102, "VBA");
            vlInsets = new GtValueList();
            GtAttrList vbasCombo = new GtAttrList();
            vbasCombo.addAttr(new GtAttr("xPos", new GtValue(0)));
            vbasCombo.addAttr(new GtAttr("yPos", new GtValue(4)));
            vbasCombo.addAttr(new GtAttr("display_name", new GtValue(vbaStr)));
            vbasCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
            vbasCombo.addAttr(new GtAttr("name", new GtValue("vba")));
            GtAttr vbasDomainAttr = new GtAttr("domain");
            vbasDomainAttr.addValueList(vbaValueList);
            vbasCombo.addAttr(new GtAttr("display_name", new GtValue(vbaStr)));
            vbasCombo.addAttr(vbasDomainAttr);
            GtAttr vbasInsets = new GtAttr("insets");
            vlInsets = new GtValueList();
            vlInsets.addValue(new GtValue(12));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vbasInsets.addValueList(vlInsets);
            vbasCombo.addAttr(vbasInsets);
            clist.addAttr(new GtAttr("vba", new GtValue(vbasCombo)));


            // Header label: the action title followed by the single row's name, or "Multiple
            // Clients".
            GtAttrList list = new GtAttrList();
            list.addAttr(new GtAttr("xPos", new GtValue(0)));
            list.addAttr(new GtAttr("yPos", new GtValue(0)));
            list.addAttr(new GtAttr("ornament", new GtValue("Comment")));
            String nodeName = null;
            if (vl.size() == 1) {
                nodeName = vl.get(0).getSingleValueForAttr("name").getStringValue();
            } else {
                nodeName = "Multiple Clients";
            }

            list.addAttr(new GtAttr("text", new GtValue(I18N.JI18N(106172, "Add Policy-VBA") + " - " + nodeName)));
            clist.addAttr(new GtAttr("label", new GtValue(list)));


            compList.addAttr(new GtAttr("components", new GtValue(clist)));
            display.addAttr(new GtAttr("attribute_display", new GtValue(compList)));
            dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));

            // Listener handed to the dialog that keeps the combos consistent. On each change the
            // current selections are read first; then each dependent combo gets a new domain and
            // keeps its selection when that value is still allowed, or switches to the first entry
            // otherwise.
            BasicGtAction vCenterCallBack = new BasicGtAction("vCenter", "vCenter") {
                @Override
                public void gtActionPerformed(GtActionEvent e) {
                    if (e.getCommand().equals("selectionChanged")) {
                        String name = e.getName();

                        // New domain and display_domain attributes, filled below and sent to each
                        // combo as its stored and shown values.
                        GtAttr subTypeDisplayDomainAttr = new GtAttr("display_domain", 6);
                        GtAttr subTypeDomainAttr = new GtAttr("domain", 6);
                        GtAttr policyDisplayDomainAttr = new GtAttr("display_domain", 6);
                        GtAttr policyDomainAttr = new GtAttr("domain", 6);
                        GtAttr vbaDisplayDomainAttr = new GtAttr("display_domain", 6);
                        GtAttr vbaDomainAttr = new GtAttr("domain", 6);
                        GtAttr selectedSubTypeAttr = dialog.getPanel().getAttr("subtype");
                        GtValue selectedSubTypeValue = GtAttr.firstValue(selectedSubTypeAttr);
                        GtAttr selectedPolicyAttr = dialog.getPanel().getAttr("policy");
                        GtValue selectedPolicyValue = GtAttr.firstValue(selectedPolicyAttr);
                        GtAttr selectedVBAAttr = dialog.getPanel().getAttr("vba");
                        GtValue selectedVBAValue = GtAttr.firstValue(selectedVBAAttr);
                        if (name.equals("vCenter")) {
                            Object data = e.getData();
                            // The event data is the newly chosen vCenter, and its subtypes replace
                            // the current subtype list.
                            Map subTypeMap = vCenterMap.get(data);
                            if (subTypeMap != null) {
                                Object[] subTypeKeys = subTypeMap.keySet().toArray();
                                boolean available = false;
                                for (int i = 0; i < subTypeKeys.length; i++) {
                                    GtValue subTypeValue = new GtValue((String) subTypeKeys[i]);
                                    subTypeDisplayDomainAttr.addValue(subTypeValue);
                                    subTypeDomainAttr.addValue(subTypeValue);
                                    // The current subtype is kept when it exists under the new
                                    // vCenter; otherwise the first subtype key is selected.
                                    if (selectedSubTypeValue.equals(subTypeValue))
                                        available = true;
                                }
                                if (!available) {
                                    selectedSubTypeValue = new GtValue((String) subTypeKeys[0]);
                                    selectedSubTypeAttr.getValueList().removeAllElements();
                                    selectedSubTypeAttr.addValue(selectedSubTypeValue);
                                }
                                Map map = (Map) subTypeMap.get(selectedSubTypeValue.getStringValue());

                                GtValueList policies = (GtValueList) map.get("policies");
                                if (!policies.contains(selectedPolicyValue)) {
                                    selectedPolicyValue = (GtValue) policies.get(0);
                                    selectedPolicyAttr.getValueList().removeAllElements();
                                    selectedPolicyAttr.addValue(selectedPolicyValue);
                                }
                                policyDisplayDomainAttr.addValueList(policies);
                                policyDomainAttr.addValueList(policies);
                                // policyVBAsMap must hold a VBA list for every policy offered,
                                // because vbas is used without a null check.
                                GtValueList vbas = policyVBAsMap.get(selectedPolicyValue.getStringValue());
                                if (!vbas.contains(selectedVBAValue)) {
                                    selectedVBAValue = (GtValue) vbas.get(0);
                                    selectedVBAAttr.getValueList().removeAllElements();
                                    selectedVBAAttr.addValue(selectedVBAValue);
                                }
                                vbaDisplayDomainAttr.addValueList(vbas);
                                vbaDomainAttr.addValueList(vbas);
                            } else {
                                subTypeDisplayDomainAttr.addValue(new GtValue(" "));
                                subTypeDomainAttr.addValue(new GtValue("None"));
                                policyDisplayDomainAttr.addValue(new GtValue(" "));
                                policyDomainAttr.addValue(new GtValue("None"));
                                vbaDisplayDomainAttr.addValue(new GtValue(" "));
                                vbaDomainAttr.addValue(new GtValue("None"));
                            }
                            GtAttrList al = new GtAttrList();
                            al.addAttr(subTypeDisplayDomainAttr);
                            al.addAttr(subTypeDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("subtype", new GtValue(al)));

                            al = new GtAttrList();
                            al.addAttr(policyDisplayDomainAttr);
                            al.addAttr(policyDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("policy", new GtValue(al)));

                            al = new GtAttrList();
                            al.addAttr(vbaDisplayDomainAttr);
                            al.addAttr(vbaDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("vba", new GtValue(al)));
                            // Selections are applied again after the domains change, so the combos
                            // show the values chosen above.
                            dialog.getPanel().setSelection("subtype", selectedSubTypeAttr);
                            dialog.getPanel().setSelection("policy", selectedPolicyAttr);
                            dialog.getPanel().setSelection("vba", selectedVBAAttr);
                        } else if (name.equals("subtype")) {
                            GtAttr selectedVCenterAttr = dialog.getPanel().getAttr("vCenter");
                            GtValue selectedVCenterValue = GtAttr.firstValue(selectedVCenterAttr);
                            e.getData();
                            Map subTypeMap = vCenterMap.get(selectedVCenterValue.getStringValue());
                            Map map = (Map) subTypeMap.get(selectedSubTypeValue.getStringValue());
                            GtValueList policies = (GtValueList) map.get("policies");
                            if (policies != null) {
                                if (!policies.contains(selectedPolicyValue)) {
                                    selectedPolicyValue = (GtValue) policies.get(0);
                                    selectedPolicyAttr.getValueList().removeAllElements();
                                    selectedPolicyAttr.addValue(selectedPolicyValue);
                                }
                                policyDisplayDomainAttr.addValueList(policies);
                                policyDomainAttr.addValueList(policies);
                                GtValueList vbas = policyVBAsMap.get(selectedPolicyValue.getStringValue());
                                if (!vbas.contains(selectedVBAValue)) {
                                    selectedVBAValue = (GtValue) vbas.get(0);
                                    selectedVBAAttr.getValueList().removeAllElements();
                                    selectedVBAAttr.addValue(selectedVBAValue);
                                }
                                vbaDisplayDomainAttr.addValueList(vbas);
                                vbaDomainAttr.addValueList(vbas);
                            } else {
                                policyDisplayDomainAttr.addValue(new GtValue(" "));
                                policyDomainAttr.addValue(new GtValue("None"));
                                vbaDisplayDomainAttr.addValue(new GtValue(" "));
                                vbaDomainAttr.addValue(new GtValue("None"));
                            }
                            GtAttrList al = new GtAttrList();
                            al.addAttr(policyDisplayDomainAttr);
                            al.addAttr(policyDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("policy", new GtValue(al)));

                            al = new GtAttrList();
                            al.addAttr(vbaDisplayDomainAttr);
                            al.addAttr(vbaDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("vba", new GtValue(al)));
                            dialog.getPanel().setSelection("subtype", selectedSubTypeAttr);
                            dialog.getPanel().setSelection("policy", selectedPolicyAttr);
                            dialog.getPanel().setSelection("vba", selectedVBAAttr);
                        } else if (name.equals("policy")) {
                            Object data = e.getData();
                            GtValueList vbas = policyVBAsMap.get(data);
                            if (vbas != null) {
                                if (!vbas.contains(selectedVBAValue)) {
                                    selectedVBAValue = (GtValue) vbas.get(0);
                                    selectedVBAAttr.getValueList().removeAllElements();
                                    selectedVBAAttr.addValue(selectedVBAValue);
                                }
                                vbaDisplayDomainAttr.addValueList(vbas);
                                vbaDomainAttr.addValueList(vbas);
                            } else {
                                vbaDisplayDomainAttr.addValue(new GtValue(" "));
                                vbaDomainAttr.addValue(new GtValue("None"));
                            }
                            GtAttrList al = new GtAttrList();
                            al.addAttr(vbaDisplayDomainAttr);
                            al.addAttr(vbaDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("vba", new GtValue(al)));
                            dialog.getPanel().setSelection("subtype", selectedSubTypeAttr);
                            dialog.getPanel().setSelection("policy", selectedPolicyAttr);
                            dialog.getPanel().setSelection("vba", selectedVBAAttr);
                        }
                    }
                }
            };

            dialog = new GwtDialog(vNode.getServiceProvider(), Rebrand.convert(I18N.JI18N(106172, "Add Policy-VBA") + " - " +
                    nodeName), null, true, null, GwtDialog.okcanButtons,
                    GwtDialog.okcanCloseButtons, null,
                    GwtDialog.OK_BUTTON, vCenterCallBack, dlgMeta, null, null, null, true, false, null, null);
            dialog.show();
            // On OK the four chosen values are read back from the panel, and the client rows
            // stored for the chosen vCenter and subtype form the request.
            if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
                // Construct the complex attribute and call the Add Policy method.
                GtAttr vCenterAttr = dialog.getPanel().getAttr("vCenter");
                GtValue vCenterValue = GtAttr.firstValue(vCenterAttr);

                GtAttr subTypeAttr = dialog.getPanel().getAttr("subtype");
                GtValue subTypeValue = GtAttr.firstValue(subTypeAttr);

                GtAttr policyAttr = dialog.getPanel().getAttr("policy");
                GtValue policyValue = GtAttr.firstValue(policyAttr);

                GtAttr vbaAttr = dialog.getPanel().getAttr("vba");
                GtValue vbaValue = GtAttr.firstValue(vbaAttr);

                Map subTypeMap = vCenterMap.get(vCenterValue.getStringValue());
                Map innerMap = (Map) subTypeMap.get(subTypeValue.getStringValue());
                GtValueList clientList = (GtValueList) innerMap.get("client_list");
                GtObject query = new GtObject();
                query.addAttr(new GtAttr("server_name", new GtValue(getServiceProvider().getCurrentServer())));
                GtAttr clientParamsListAttr = new GtAttr("client_params_list", 9);

                GtAttrList clientParamsListAttrList = new GtAttrList();

                clientParamsListAttrList.add(new GtAttr("vba_name", vbaValue));
                clientParamsListAttrList.add(new GtAttr("policy_name", policyValue));
                GtAttr clientListAttr = new GtAttr("client_list", 9);

                // Each client is identified by type, uuid, moref-id, vm-morefid and filename,
                // whichever are found in more_info or on the row, and is marked with operation 0,
                // the ADD_ACTION value.
                for (int i = 0; i < clientList.size(); i++) {
                    GtAttrList al = ((GtValue) clientList.get(i)).getAttrListValue();
                    GtAttrList clientListAttrList = new GtAttrList();
                    GtAttr attr = vNode.getAttrFromInfo("type", al);
                    if (attr != null)
                        clientListAttrList.add(attr);
                    attr = vNode.getAttrFromInfo("uuid", al);
                    if (attr != null)
                        clientListAttrList.add(attr);
                    attr = vNode.getAttrFromInfo("moref-id", al);
                    if (attr != null)
                        clientListAttrList.add(attr);
                    attr = vNode.getAttrFromInfo("vm-morefid", al);
                    if (attr != null)
                        clientListAttrList.add(attr);
                    attr = vNode.getAttrFromInfo("filename", al);
                    if (attr != null)
                        clientListAttrList.add(attr);

                    clientListAttrList.add(new GtAttr("operation", new GtValue(0)));
                    clientListAttr.addValue(new GtValue(clientListAttrList));
                }
                clientParamsListAttrList.add(clientListAttr);
                clientParamsListAttr.addValue(new GtValue(clientParamsListAttrList));
                query.addAttr(clientParamsListAttr);
                try {
                    // Send the policy association update.
                    GtObjectList returnSendMessage = getServiceProvider().sendMessage("networker/update_policy_association",
                            query, "networker/update_policy_association");
                    // sb collects the report across all returned objects; it stays null when no
                    // object lists failed clients, and then no dialog is shown.
                    StringBuffer sb = null;
                    if (returnSendMessage != null && returnSendMessage.size() > 0) {
                        // These four buffers are created outside the loop over returned objects,
                        // so entries from one object stay in them for the next.
                        StringBuffer successSB = null;
                        StringBuffer failureSB = null;
                        StringBuffer warningSB = null;
                        StringBuffer unknownSB = null;

                        for (int i = 0; i < returnSendMessage.size(); i++) {
                            GtObject returnedObject = (GtObject) returnSendMessage.get(i);
                            GtAttrList returnedObjectList = returnedObject.getAttrList();
                            GtValue returnedObjectPolicy = returnedObjectList.getSingleValueForAttr("policy_name");
                            GtValue returnedObjectVba = returnedObjectList.getSingleValueForAttr("vba_name");
                            GtValueList returnedObjectfailedClients = returnedObjectList.getValueListForAttr("failed_clients");
                            if (returnedObjectfailedClients != null && returnedObjectfailedClients.size() > 0) {
                                if (sb == null) {
                                    sb = new StringBuffer();
                                }
                                sb.append("\n");
                                sb.append("Policy: ");
                                sb.append(returnedObjectPolicy.getStringValue());
                                sb.append("\n");
                                sb.append("VBA: ");
                                sb.append(returnedObjectVba.getStringValue());
                                sb.append("\n");
                                sb.append("Reason(s): ");
                                sb.append("\n");

                                for (int j = 0; j < returnedObjectfailedClients.size(); j++) {
                                    int status = ((GtValue) returnedObjectfailedClients.get(j)).getAttrListValue().
                                            getSingleValueForAttr("status").getIntValue();
                                    // A VM client is reported by moref-id, and a disk client by
                                    // vm-morefid plus filename.
                                    GtValue returnedMoref = ((GtValue) returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("moref-id");
                                    GtValue returnedFileName = null;
                                    if (returnedMoref == null) {
                                        returnedMoref = ((GtValue) returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("vm-morefid");
                                        returnedFileName = ((GtValue) returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("filename");
                                    }
                                    String name = null;
                                    String path = null;
                                    String returnedMorefString = null;
                                    // The reported client is located among the sent rows by moref
                                    // and, for disks, by filename, which gives its display name
                                    // and path for the report.
                                    for (Iterator iterator = clientList.iterator(); iterator.hasNext(); ) {
                                        GtAttrList al = ((GtValue) iterator.next()).getAttrListValue();
                                        GtAttr morefIdAttr = vNode.getAttrFromInfo("moref-id", al);
                                        GtValue fileNameValue = null;
                                        if (morefIdAttr == null) {
                                            morefIdAttr = vNode.getAttrFromInfo("vm-morefid", al);
                                            GtAttr fileNameAttr = vNode.getAttrFromInfo("filename", al);
                                            if (fileNameAttr != null) {
                                                fileNameValue = GtAttr.firstValue(fileNameAttr);
                                            }
                                        }
                                        GtValue morefIdValue = GtAttr.firstValue(morefIdAttr);
                                        if (returnedMoref != null && morefIdValue != null && morefIdValue.equals(returnedMoref)
                                                && (returnedFileName == null || returnedFileName.equals(fileNameValue))) {
                                            name = al.getSingleValueForAttr("display_name").getStringValue();
                                            GtValue pathValue = al.getSingleValueForAttr("path");
                                            if (pathValue != null)
                                                path = pathValue.getStringValue();
                                            returnedMorefString = returnedMoref.getStringValue();
                                            // Failed (1) and unknown (3) clients are dropped from the list to refresh.
                                            if (status == 1 || status == 3) {
                                                iterator.remove();
                                            } else {
                                                continue;
                                            }
                                        }
                                    }
                                    // Failure lines are indented with a tab, unknown and warning
                                    // lines are not, and success entries list only path and
                                    // reason.
                                    if (status == 1 || status == 3) {
                                        if (status == 1) {
                                            if (failureSB == null) {
                                                failureSB = new StringBuffer();
                                            }
                                            failureSB.append("\n");
                                            failureSB.append("\tClient: " + name);
                                            failureSB.append("\n");
                                            if (path != null) {
                                                failureSB.append("\tPath: ");
                                                failureSB.append(path);
                                                failureSB.append("\n");
                                            }
                                            failureSB.append("\t");
                                            vNode.appendMessage(((GtValue) returnedObjectfailedClients.get(j)), failureSB, name, returnedMorefString);
                                        } else {
                                            if (unknownSB == null) {
                                                unknownSB = new StringBuffer();
                                            }
                                            unknownSB.append("\n");
                                            unknownSB.append("Client: " + name);
                                            unknownSB.append("\n");
                                            if (path != null) {
                                                unknownSB.append("\tPath: ");
                                                unknownSB.append(path);
                                                unknownSB.append("\n");
                                            }
                                            unknownSB.append("\t");
                                            vNode.appendMessage(((GtValue) returnedObjectfailedClients.get(j)), unknownSB, name, returnedMorefString);
                                        }
                                    } else if (status == 2) {
                                        if (warningSB == null) {
                                            warningSB = new StringBuffer();
                                        }
                                        warningSB.append("\n");
                                        warningSB.append("Client: " + name);
                                        warningSB.append("\n");
                                        if (path != null) {
                                            warningSB.append("\tPath: ");
                                            warningSB.append(path);
                                            warningSB.append("\n");
                                        }
                                        warningSB.append("\t");
                                        vNode.appendMessage(((GtValue) returnedObjectfailedClients.get(j)), warningSB, name, returnedMorefString);
                                    } else if (status == 0) {
                                        if (successSB == null) {
                                            successSB = new StringBuffer();
                                        }
                                        if (path != null) {
                                            successSB.append("\tPath: ");
                                            successSB.append(path);
                                            successSB.append("\n");
                                        }
                                        successSB.append("\t");
                                        vNode.appendMessage(((GtValue) returnedObjectfailedClients.get(j)), successSB, name, returnedMorefString);
                                    }
                                }
                                // After each returned object only one section is appended, in the
                                // order failed, unknown, warning, success, so the first non-empty
                                // buffer wins.
                                if (failureSB != null) {
                                    sb.append("Client Update Failed:");
                                    sb.append("\n");
                                    sb.append(failureSB.toString());
                                    sb.append("\n");
                                } else if (unknownSB != null) {
                                    sb.append("Client Update Unknown:");
                                    sb.append("\n");
                                    sb.append(unknownSB.toString());
                                    sb.append("\n");
                                } else if (warningSB != null) {
                                    sb.append("Client Update Warning:");
                                    sb.append("\n");
                                    sb.append(warningSB.toString());
                                    sb.append("\n");
                                } else if (successSB != null) {
                                    sb.append("Client Update Success:");
                                    sb.append("\n");
                                    sb.append(successSB.toString());
                                    sb.append("\n");
                                }
                            }
                        }
                    }
                    if (sb != null) {
                        // The report reuses a clone of the standard message dialog meta with an
                        // extra Comment component that holds the text.
                        GtObject errorDlgMeta = (GtObject)GwtDialog.messageDialogMeta.clone();
                        GtAttr ad = errorDlgMeta.getAttrList().findAttr("attribute_display");
                        GtAttrList errorDlgCompList = new GtAttrList();
                        GtAttrList errorAL = new GtAttrList();
                        errorAL.addAttr(new GtAttr("text", new GtValue(MessageFormat.format(
                                I18N.JI18N(112908, "Error/Warnings occurred while adding client to the Policy on the VBA\n{0}"),
                                sb.toString()))));
                        errorAL.addAttr(new GtAttr("ornament", new GtValue("Comment")));
                        errorAL.addAttr(new GtAttr("type", new GtValue("string")));
                        errorDlgCompList.addAttr(new GtAttr("error", new GtValue(errorAL)));
                        GtAttr comp = ad.getValueList().valueAt(0).getAttrListValue().getAttr("components");
                        comp.addValue(new GtValue(errorDlgCompList));
                        dialog = new GwtDialog(getServiceProvider(), nodeName + " - " +
                                I18N.JI18N(112909, "Error/Warning Adding Policy VBA"), true,
                                null, GwtDialog.messageDialogButtons, GwtDialog.messageDialogButtons,
                                null, null, null, errorDlgMeta, null);
                        dialog.show();
                    }
                    // Clients still in clientList are updated locally. The policy and VBA are
                    // added to the environment tree, and in map view an incremental update adds
                    // the policy node, its VBA child with id "vba:policy", and a dashed edge to
                    // each client.
                    if (clientList.size() > 0) {
                        GtValueList edgeList = new GtValueList();
                        GtAttrList returnAL = new GtAttrList();
                        GtValueList nodesToBeUpdated = new GtValueList();
                        for (int i = 0; i < clientList.size(); i++) {
                            GtAttrList al = ((GtValue) clientList.get(i)).getAttrListValue();
                            GtAttr pathAttr = vNode.getAttrFromInfo("path", al);
                            vNode.addPolicyVbaToEnvironment(al.getSingleValueForAttr("node_id"), GtAttr.firstValue(pathAttr), policyAttr,
                                    vbaAttr, vNode.environment, nodesToBeUpdated,
                                    false, vCenterValue.getStringValue());
                            if (vNode.inMapView()) {
                                returnAL.addAttr(new GtAttr("update", new GtValue("add_edge")));
                                GtAttrList policyAttrList = new GtAttrList();
                                policyAttrList.addAttr(new GtAttr("name", policyValue));
                                policyAttrList.addAttr(new GtAttr("node_object_type", new GtValue("policy")));
                                policyAttrList.add(new GtAttr("node_id", policyValue));
                                policyAttrList.addAttr(new GtAttr("node_renderer", new GtValue("COM.ralvarex.networkerold.config.MappingGroupFolderRenderer")));
                                policyAttrList.addAttr(new GtAttr("object_type", new GtValue("a" + (vNode.currLevel + 1))));
                                policyAttrList.addAttr(new GtAttr("more_info", new GtValue(ConfigNWVirtualizationNode.getMoreInfo(policyAttrList,
                                        DISPLAY_INFO, DISPLAY_INFO_STR))));
                                GtAttr policyChildrenAttr = new GtAttr("children");
                                GtAttrList policyChildrenAttrList = new GtAttrList();
                                // Uses the same "vba:policy" id scheme as
                                // fillInPolicyVBAInfoForMapData.
                                GtValue sourceValue = new GtValue(vbaValue.getStringValue() + ":" + policyValue.getStringValue());
                                policyChildrenAttrList.add(new GtAttr("node_id", sourceValue));
                                policyChildrenAttrList.add(new GtAttr("name", vbaValue));
                                policyChildrenAttrList.addAttr(new GtAttr("object_type", new GtValue("vba")));
                                policyChildrenAttrList.add(new GtAttr("node_object_type", new GtValue("vba")));
                                policyChildrenAttrList.addAttr(new GtAttr("more_info", new GtValue(ConfigNWVirtualizationNode.getMoreInfo(policyChildrenAttrList,
                                        DISPLAY_INFO, DISPLAY_INFO_STR))));
                                policyChildrenAttr.addValue(new GtValue(policyChildrenAttrList));
                                policyAttrList.add(policyChildrenAttr);
                                GtAttr nodeAttr = new GtAttr("node_list", 9);
                                GtValueList nodeList = new GtValueList();
                                nodeList.add(new GtValue(policyAttrList));
                                nodeList.add(new GtValue(policyChildrenAttrList));
                                nodeAttr.addValueList(nodeList);
                                returnAL.addAttr(nodeAttr);
                                GtAttr policyToBeUpdatedAttr = new GtAttr("main_source", 9);
                                policyToBeUpdatedAttr.addValue(new GtValue(policyAttrList));
                                returnAL.addAttr(policyToBeUpdatedAttr);
                                GtAttr source = new GtAttr("source_node", sourceValue);
                                GtAttr target = new GtAttr("target_node", al.getSingleValueForAttr("node_id"));
                                GtAttr lineType = new GtAttr("edge_line_type", new GtValue("dashed"));
                                GtAttrList pathToBeAdded = new GtAttrList();
                                pathToBeAdded.add(source);
                                pathToBeAdded.add(target);
                                pathToBeAdded.add(lineType);
                                edgeList.add(new GtValue(pathToBeAdded));
                            }
                        }
                        // The map is patched rather than rebuilt: the update names the changed
                        // nodes and the attributes to refresh on them, and updatePolicyMap then
                        // recounts the VMs from the edited tree.
                        if (vNode.inMapView()) {
                            GtAttr edgeAttr = new GtAttr("edge_list");
                            edgeAttr.addValueList(edgeList);
                            returnAL.addAttr(edgeAttr);
                            GtAttr nodesToBeUpdatedAttr = new GtAttr("nodes_to_be_updated");
                            nodesToBeUpdatedAttr.addValueList(nodesToBeUpdated);
                            returnAL.addAttr(nodesToBeUpdatedAttr);
                            GtAttr nodeAttrsToBeUpdatedAttr = new GtAttr("node_attrs_to_be_updated");
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("vba"));
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("policy"));
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("policyvba_protected_by"));
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("warning"));
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("more_info"));
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("protected_containers"));
                            returnAL.addAttr(nodeAttrsToBeUpdatedAttr);
                            GtAttr updateAttr = new GtAttr("map_display", new GtValue(returnAL));
                            vNode.getPanel().updateMeta(updateAttr);
                            vNode.updatePolicyMap();
                        } else {
                            vNode.getPanel().displayObject(vNode.getDetailsInstanceObject());
                        }
                    }
                } catch (Exception e) {
                    GwtDialog.exceptionDialog(getServiceProvider(), e);
                }
            }
        }

        /**
         * Combo listener for a policy change that swaps the VBA domain for that policy's VBAs; the
         * event data must be the policy name as a String.
         */
        @Override
        public void gtActionPerformed(GtActionEvent e) {
            Object o = e.getSource();
            String command = e.getCommand();

            if (o instanceof ComboBoxGtAttrDisplay && command.equals("selectionChanged")) {
                ComboBoxGtAttrDisplay c = (ComboBoxGtAttrDisplay)o;
                String name = c.getName();

                if (name.equals("policy")) {
                    Object data = e.getData();
                    if (data instanceof String) {
                        GtAttr vbaAttr = new GtAttr("vba", 9);

                        GtAttr vbasDomainAttr = new GtAttr("domain");
                        // NOTE: this code depends on policyVBAsMap being non-null
                        // after a policy choice item is chosen
                        vbasDomainAttr.addValueList(policyVBAsMap.get((String)data));

                        GtAttrList list = new GtAttrList();
                        list.add(vbasDomainAttr);

                        vbaAttr.addValue(new GtValue(list));
                        dialog.getPanel().updateMeta(vbaAttr);
                    }
                }
            }
        }
    }

    // appends the reason of a returned value, optionally followed by a name and a moref string
    private void appendMessage(GtValue value, StringBuffer sb, String name, String returnedMorefString) {
        sb.append(value.getAttrListValue().getSingleValueForAttr("reason").getStringValue());
        if (name != null) {
            sb.append(": ");
            sb.append(name);
        }
        if (returnedMorefString != null) {
            sb.append(": ");
            sb.append(returnedMorefString);
        }
        sb.append("\n");
    }

    /**
     * Recursive walk that records a new policy-VBA pair on the node whose node_id equals
     * containerToBeAddedTo and on its descendants. The container gets a policy child holding a VBA
     * child. Each descendant that is not itself a policy or VBA node gets the policy,
     * "vba(policy)" and the path added. Every changed node is appended to nodesToBeUpdated for the
     * map update.
     */
    private void addPolicyVbaToEnvironment(GtValue containerToBeAddedTo, GtValue path, GtAttr policyAttr, GtAttr vbaAttr,
                                           GtAttrList current, GtValueList nodesToBeUpdated, boolean updateChildren,
                                           String virtualCenter) {
        GtValue idValue = current.getSingleValueForAttr("node_id");
        GtValue typeValue = current.getSingleValueForAttr("node_object_type");
        if (typeValue == null) {
            typeValue = current.getSingleValueForAttr("object_type");
        }
        String objTypeStr = typeValue.getStringValue();
            
        boolean updateChildren1 = false;
        // Only a match turns updateChildren on, and only for its own subtree; nodes elsewhere keep
        // the flag they were called with.
        if (idValue != null && idValue.equals(containerToBeAddedTo)) {
            // update child of this treeNode as well
            updateChildren1 = true;
            addPolicyVBA(containerToBeAddedTo, current, policyAttr, vbaAttr, virtualCenter);
            nodesToBeUpdated.add(new GtValue(current));
        } else {
            if (updateChildren) {
                // update children with policy/vba of this interested containerToBeAddedTo
                if (!objTypeStr.equals("vba") && !objTypeStr.equals("policy")) {
                    addPolicyVBAToChildren(containerToBeAddedTo, current, policyAttr, vbaAttr, path);
                    nodesToBeUpdated.add(new GtValue(current));
                }
            }
        }
        
        GtValueList children = current.getValueListForAttr("children");
        if (children != null) {
            // navigate the child treeNodes
            for (int i = 0; i < children.size(); i++) {
                GtAttrList child = children.valueAt(i).getAttrListValue();
                // The policy node just added to the container's children is visited here too, but
                // its type keeps it out of the descendant update.
                addPolicyVbaToEnvironment(containerToBeAddedTo, path, policyAttr, vbaAttr, child, nodesToBeUpdated,
                                          (updateChildren ? updateChildren : updateChildren1), virtualCenter);
            }
        }
    }
    
    /**
     * Marks the container al as protecting. It appends a policy child, whose node_id is the policy
     * and whose parent is al's node_id, holding one VBA child. It also adds "vba(policy)" and the
     * policy to al's own attributes and records the pair in policyvba_protected_by. more_info is
     * rebuilt afterwards so the info box lists the new values.
     */
    private void addPolicyVBA(GtValue containerToBeAddedTo, GtAttrList al, GtAttr policyAttr,
                              GtAttr vbaAttr, String virtualCenter) {
        GtValue vbaValue = GtAttr.firstValue(vbaAttr);
        GtValue policyValue = GtAttr.firstValue(policyAttr);
        GtAttr children = al.getAttr("children");
        GtValueList childrenValueList = null;
        // children may be missing, or present without a value list; both cases get an empty list
        // first.
        if (children == null) {
            children = new GtAttr("children", 9);
            childrenValueList = new GtValueList();
            children.addValueList(childrenValueList);
            al.add(children);
        }
        childrenValueList = children.getValueList();
        if (childrenValueList == null) {
            childrenValueList = new GtValueList();
            children.addValueList(childrenValueList);
        }
        
        GtAttrList addPolicyAttrList = new GtAttrList();
        addPolicyAttrList.add(new GtAttr("name", policyValue));
        addPolicyAttrList.add(new GtAttr("object_type", new GtValue("policy")));
        addPolicyAttrList.add(new GtAttr("node_id", policyValue));

        addPolicyAttrList.add(new GtAttr("parent", al.getSingleValueForAttr("node_id")));
        addPolicyAttrList.add(new GtAttr("virtualcenter", new GtValue(virtualCenter)));
        
        GtAttr vbaChildren = new GtAttr("children", 9);
        GtValueList vbaChildrenValueList = new GtValueList();
        GtAttrList addVBAAttrList = new GtAttrList();
        addVBAAttrList.add(new GtAttr("name", vbaValue));
        addVBAAttrList.add(new GtAttr("object_type", new GtValue("vba")));
        addVBAAttrList.add(new GtAttr("node_id", vbaValue));
        
        vbaChildrenValueList.add(new GtValue(addVBAAttrList));
        vbaChildren.addValueList(vbaChildrenValueList);
        
        addPolicyAttrList.add(vbaChildren);
        
        childrenValueList.add(new GtValue(addPolicyAttrList));
        
        // the vba is shown together with its policy as "vba(policy)"
        String policyVBA = vbaValue.getStringValue() + "(" +
        policyValue.getStringValue() + ")";

        // For example, vba1 with policy gold is added as "vba1(gold)".
        al.add(new GtAttr("vba", new GtValue(policyVBA)));
        al.add(new GtAttr("policy", policyValue.makeCopy()));

        GtValueList protectedByList = al.getValueListForAttr("policyvba_protected_by");
        GtAttrList policyVBAAttrList = new GtAttrList();
        policyVBAAttrList.add(new GtAttr("policy", policyValue.makeCopy()));
        policyVBAAttrList.add(new GtAttr("vba", vbaValue.makeCopy()));

        if (protectedByList == null) {
            GtAttr protectedByAttr = new GtAttr("policyvba_protected_by");
            protectedByAttr.addValue(new GtValue(policyVBAAttrList));
            al.add(protectedByAttr);
        } else {
            protectedByList.add(new GtValue(policyVBAAttrList));
        }
        
        al.removeAttr("more_info");
        al.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(al, DISPLAY_INFO, DISPLAY_INFO_STR))));

        // The warning flag is set when the container already had a pair and now has two or more; a
        // first pair sets none.
        if (protectedByList != null && protectedByList.size() > 1) {
            al.addAttr(new GtAttr("warning", new GtValue(Boolean.TRUE.booleanValue())));
        }
    }

    /*
    register the protection that was changed downward to clients
    fetch first value of policy and vba from attribute
    not expecting value list for each
    fetch the value lists for the policy, vba and protected_containers
    attributes of this al, if present add to them, else create a new
    attribute
    */
    private void addPolicyVBAToChildren(GtValue containerToBeAddedTo, GtAttrList al, GtAttr policyAttr,
                                        GtAttr vbaAttr, GtValue path) {
        // only the first policy and vba values are used
        GtValue policyValue = GtAttr.firstValue(policyAttr);
        String policyName = policyValue.getStringValue();
        GtValue vbaValue = GtAttr.firstValue(vbaAttr);
        String vbaName = vbaValue.getStringValue();
        GtValue typeValue = al.getSingleValueForAttr("node_object_type");
        if (typeValue == null) {
            typeValue = al.getSingleValueForAttr("object_type");
        }
        
        // Each attribute is extended when present and created otherwise, so a child already
        // protected by one pair ends up holding both values.
        GtValueList policyList = al.getValueListForAttr("policy");
        if (policyList == null) {
            al.add(policyAttr.makeCopy());
        }
        else {
            policyList.add(policyValue.makeCopy());
        }
        
        GtValueList vbaList = al.getValueListForAttr("vba");
        String policyVBA = vbaName + "(" + policyName + ")";
        if (vbaList == null) {
            GtAttr vbaToBeAdded = new GtAttr("vba", new GtValue(policyVBA));
            al.add(vbaToBeAdded);
        }
        else {
            vbaList.add(new GtValue(policyVBA));
        }
        
        // The container's path is what a descendant lists as a protected container, and removal
        // later deletes that same path.
        GtValueList protectedConytainersList = al.getValueListForAttr("protected_containers");
        if (protectedConytainersList == null) {
            GtAttr protectedContainers = new GtAttr("protected_containers", path.makeCopy());
            al.add(protectedContainers);
        }
        else {
            protectedConytainersList.add(path.makeCopy());
        }

        GtAttr warningAttr = al.getAttr("warning");
        // The warning follows the VBA count when a vba list existed before this call: two or more
        // entries add it, and one or fewer remove it. For example, "v1(p1)" plus "v2(p2)" gives
        // two entries and sets the warning.
        if (warningAttr != null && vbaList != null && vbaList.size() <= 1) {
            al.removeAttr("warning");
        } else if (warningAttr == null && vbaList != null && vbaList.size() > 1)
            al.add(new GtAttr("warning", new GtValue(Boolean.TRUE.booleanValue())));

        // update the more_info attribute with the new policy/vba info
        if (al.getAttr("more_info") != null) {
            al.removeAttr("more_info");
        }
        al.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(al, DISPLAY_INFO, DISPLAY_INFO_STR))));
    }

    /**
     * Removes chosen policy-VBA pairs from the selected clients after a confirmation dialog; the
     * rows come from handleSelection or the right-click menu.
     */
    @SuppressWarnings("serial")
    public static class RemovePolicyAction extends BasicAction {
        private List<GtAttrList> vl;
        
        public RemovePolicyAction(List<GtAttrList> vl) {
            super(I18N.JI18N(106173, "Remove Policy-VBA"), null, null, null, new MenuLocation(10L, 20L));
            this.vl = vl;
        }
        
        public RemovePolicyAction() {
            super(I18N.JI18N(106173, "Remove Policy-VBA"), null, null, null, new MenuLocation(10L, 10L));
        }

        @Override
        public void performAction(ActionEvent event) {
            try {
                ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode)getSelection();
                ConfigNWDataProtectionPolicyNode dppPolicyNode = vNode.getDPPPolicyNode();
                // The policy node's meta is loaded before the dialog is built.
                dppPolicyNode.getDetailsMetaInfo();
                vNode.showRemovePolicyDialog(vNode, vl);
            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }            
        }        
    }

    // UI component that lists the Policy-VBAs of the selected clients; unchecked ones are removed from them.
    private void showRemovePolicyDialog(ConfigNWVirtualizationNode vNode, List<GtAttrList> vl) {
        // All info for a single client is in al
		GtAttrList clist = new GtAttrList();
	    GtObject dlgMeta = new GtObject();
	    GtAttrList display = new GtAttrList();
	    GtAttrList compList = new GtAttrList();		    
	    // domain holds the stored values and display_domain the shown labels; both receive each
	    // "policy - vba" string once, such as "gold - vba1".
	    GtAttr domain = new GtAttr("domain", 6);
	    GtAttr displayDomain = new GtAttr("display_domain", 6);
    	GtValueList policyVbaList = new GtValueList();		    
    	// Maps each "policy - vba" value to an inner map holding the client rows it protects and
    	// the pair itself, so unchecked entries can be sent one pair at a time.
    	Map<GtValue,Map> policyClientMap = new HashMap<GtValue,Map>();

        for (int i = 0; i < vl.size(); i++) {
            GtAttrList al = vl.get(i);
            // Every row here must carry policyvba_protected_by, because the list is read without a
            // check.
            GtValueList policiesVbas = al.getValueListForAttr("policyvba_protected_by");
            for (int j = 0; j < policiesVbas.size(); j++) {
                GtAttrList policiyVbaList = ((GtValue) policiesVbas.get(j)).getAttrListValue();
                GtValue policyValue = policiyVbaList.getSingleValueForAttr("policy");
                GtValue vbaValue = policiyVbaList.getSingleValueForAttr("vba");
                
                String policyVbaStr = policyValue.getStringValue() + " - " + vbaValue.getStringValue();
                
                // Both checks run before policyVbaList receives the value, so the label and the
                // value are added together and only once.
                if(!policyVbaList.contains(new GtValue(policyVbaStr))) {
                    displayDomain.addValue(new GtValue(policyVbaStr));
                }
                
                GtValue policyVbaValue = new GtValue(policyVbaStr);
                // Adds distinct value to new domain
                if(!policyVbaList.contains(policyVbaValue)) {
                    policyVbaList.addValue(policyVbaValue);
                    domain.addValue(policyVbaValue);
                }                
            
                Map innerMap = policyClientMap.get(policyVbaValue);
                List<GtAttrList> clients = null;
    			if(innerMap == null) {
    				// the key is not in the map
    				innerMap = new HashMap();
    				clients = new ArrayList <GtAttrList>();
    				innerMap.put("clients",clients);
    				// The stored pair comes from the first client seen with this value.
    				innerMap.put("policyVbaList",policiyVbaList);
    				policyClientMap.put(policyVbaValue, innerMap);
    			} else {
    				// the key is present in the map
   					clients = (List)innerMap.get("clients");
    			}
    			clients.add(al);
    		}
    	}
    	
    	GtAttrList policyVBACheckBox = new GtAttrList();				
		policyVBACheckBox.addAttr(new GtAttr("xPos", new GtValue(0)));
		policyVBACheckBox.addAttr(new GtAttr("yPos", new GtValue(1)));
		policyVBACheckBox.addAttr(new GtAttr("control", new GtValue("CheckBoxList")));
		policyVBACheckBox.addAttr(new GtAttr("type", new GtValue("string")));
		policyVBACheckBox.addAttr(domain);
		policyVBACheckBox.addAttr(displayDomain);
		policyVBACheckBox.addAttr(new GtAttr("label_type", new GtValue("label_skip")));
				                

        clist.addAttr(new GtAttr("policyVbaList", new GtValue(policyVBACheckBox)));
        GtAttrList list = new GtAttrList();
        list.addAttr(new GtAttr("xPos", new GtValue(0)));
        list.addAttr(new GtAttr("yPos", new GtValue(0)));
        list.addAttr(new GtAttr("ornament", new GtValue("Comment")));
        String nodeName = null;
        if(vl.size() == 1) {
           nodeName = vl.get(0).getSingleValueForAttr("name").getStringValue();
        } else {
        	nodeName = "Multiple Clients";
        }
        list.addAttr(new GtAttr("text", new GtValue(I18N.JI18N(106173, "Remove Policy-VBA") + " - " + nodeName)));
        clist.addAttr(new GtAttr("label", new GtValue(list)));        
        compList.addAttr(new GtAttr("components", new GtValue(clist)));
 
        display.addAttr(new GtAttr("attribute_display", new GtValue(compList)));

		dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));
			
        // The dialog instance lists every pair, so all checkboxes start checked and the user
        // unchecks the ones to remove.
        GtObject dialogInstance = new GtObject();
        GtAttr dialogInstanceAttr = new GtAttr("policyVbaList");
        dialogInstanceAttr.addValueList(policyVbaList);
        dialogInstance.addAttr(dialogInstanceAttr);
       	
      	// Call the dialog with parameters //
        GwtDialog dialog = new GwtDialog(vNode.getServiceProvider(), Rebrand.convert(I18N.JI18N(106173, "Remove Policy-VBA") + " - " + nodeName),
                null, true, null, GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, 
                new String[] {GwtDialog.OK_BUTTON}, GwtDialog.OK_BUTTON, null, dlgMeta,
                dialogInstance, null, null, true, false, null, null);

        dialog.show();
        // After OK, each pair missing from the returned checked list is sent as its own request,
        // with operation 1 (the REMOVE_ACTION value), for all clients that hold it; checked pairs
        // are skipped.
        if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
            try {
            	GtAttr resultAttr = (GtAttr)dialog.getPanel().getAttr("policyVbaList");
            	GtValueList resultValueList = resultAttr.getValueList();
            	
                GtObject query = new GtObject();
                query.addAttr(new GtAttr("server_name",
                        new GtValue(getServiceProvider().getCurrentServer())));
                boolean remove = false;

            	Object [] keys =  policyClientMap.keySet().toArray();
            	    	

            	for(int i = 0; i < keys.length; i++) {
            		remove = false;
            		// Each removed policy-VBA is sent on its own, as the single client_params_list
            		// attribute of the query.
            		GtAttr clientParamsListAttr = new GtAttr("client_params_list", 9);
	                // Rows sent for this pair, used first to match failures to names and then to
	                // edit the local tree.
	                List<GtAttrList> policiesPathsToBeRemovedFromClients = new ArrayList<GtAttrList>();

            		GtValue keyValue = (GtValue)keys[i];
            		Map innerMap = policyClientMap.get(keyValue);
            		List <GtAttrList> clientList = null;
            		GtAttrList policiyVbaList = (GtAttrList)innerMap.get("policyVbaList");
            		GtValue policyValue = policiyVbaList.getSingleValueForAttr("policy");
                	GtValue vbaValue = policiyVbaList.getSingleValueForAttr("vba");
                	
                	// policy-vba not present in return list so delete
                	if(resultValueList == null || !resultValueList.contains(keyValue)) {
                		remove = true;
                		clientList = (List <GtAttrList>)innerMap.get("clients");
	                	GtAttrList clientParamsListAttrList = new GtAttrList();
	                    clientParamsListAttrList.add(new GtAttr("vba_name",vbaValue));
	                    clientParamsListAttrList.add(new GtAttr("policy_name",policyValue));
	                	
	                    GtAttr clientListAttr = new GtAttr("client_list", 9);
	                    for(int j = 0; j < clientList.size(); j ++) {
	                    	GtAttrList al = clientList.get(j);
	                    	GtAttrList clientListAttrList = new GtAttrList();
	                    	GtAttr attr = getAttrFromInfo("type", al);
		                    if(attr != null) {clientListAttrList.add(attr);}
		                    attr = getAttrFromInfo("uuid", al);
		                    if(attr != null) {clientListAttrList.add(attr);}
		                    attr = getAttrFromInfo("moref-id", al);
		                    if(attr != null) {clientListAttrList.add(attr);}
		                    attr = getAttrFromInfo("vm-morefid", al);
		                    if(attr != null) {clientListAttrList.add(attr);}
		                    attr = getAttrFromInfo("filename", al);
		                    if(attr != null) {clientListAttrList.add(attr);}
		                    clientListAttrList.add(new GtAttr("operation", new GtValue(1)));
				            clientListAttr.addValue(new GtValue(clientListAttrList));
				            // add this to a list for later use in deleting policy-VBA from the client list
				            policiesPathsToBeRemovedFromClients.add(al);
	                    }
	                    clientParamsListAttrList.add(clientListAttr);
	                    clientParamsListAttr.addValue(new GtValue(clientParamsListAttrList));
	                    query.addAttr(clientParamsListAttr);
                	}
                	if(!remove) {
                		continue;
                	}
                	
	                // send the policy association update to the server
	                GtObjectList returnSendMessage = getServiceProvider().sendMessage("networker/update_policy_association", query, "networker/update_policy_association");
	                // The parameter list is taken off the query after each send, so the next
	                // pair's request carries only its own list.
	                query.getAttrList().removeAttr("client_params_list");
	                StringBuffer sb = null;      
	                if (returnSendMessage != null && returnSendMessage.size() > 0) {
	                	for(int k = 0; k < returnSendMessage.size(); k++) {
	                		GtObject returnedObject = (GtObject)returnSendMessage.get(k);
	                		GtAttrList returnedObjectList = returnedObject.getAttrList();
	                		GtValue returnedObjectPolicy = returnedObjectList.getSingleValueForAttr("policy_name");
	                		GtValue returnedObjectVba = returnedObjectList.getSingleValueForAttr("vba_name");
	                		GtValueList returnedObjectfailedClients = returnedObjectList.getValueListForAttr("failed_clients");
	                		if (returnedObjectfailedClients != null && returnedObjectfailedClients.size() > 0) {
	                			if(sb == null) {
	                				sb = new StringBuffer();
	                			}
	                			sb.append("\n");
	                			sb.append("Policy: ");
	                			sb.append(returnedObjectPolicy.getStringValue());
	                			sb.append("\n");
	                			sb.append("VBA: ");
	                			sb.append(returnedObjectVba.getStringValue());
	                			sb.append("\n");
	                			sb.append("Reason(s): ");
	                			// Each failure is matched to a sent row by moref and, when
	                			// reported, by filename. A matched row is taken out of
	                			// policiesPathsToBeRemovedFromClients, so the pair is not removed
	                			// locally for that client.
	                			for(int j = 0; j < returnedObjectfailedClients.size(); j ++) {
	                				GtValue morefIDReturnedValue = ((GtValue)returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("moref-id");
	                				GtValue fileNameReturnedValue = null;
                    				if(morefIDReturnedValue == null) {
                    					morefIDReturnedValue = ((GtValue)returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("vm-morefid");
                    					fileNameReturnedValue = ((GtValue)returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("filename");
                    				}
                    				Iterator iterator = policiesPathsToBeRemovedFromClients.iterator();
                    				String name = null;
                    				String path = null;
                    				while (iterator.hasNext()) {
                    					GtAttrList policiyPathToBeRemovedAttrList = (GtAttrList)iterator.next();
                    					GtAttr morefIDAttr = getAttrFromInfo("moref-id", policiyPathToBeRemovedAttrList);
                    					GtValue fileNameValue = null;
	                				    if(morefIDAttr == null) {
		                                    morefIDAttr = getAttrFromInfo("vm-morefid", policiyPathToBeRemovedAttrList);
	                    					GtAttr fileNameAttr = getAttrFromInfo("filename", policiyPathToBeRemovedAttrList);
	                    					if(fileNameAttr != null) {
	                				            fileNameValue = GtAttr.firstValue(fileNameAttr);
	                                        }	                    					
		                                }
                    					if(morefIDAttr != null) {
                    						GtValue morefIDValue = GtAttr.firstValue(morefIDAttr);
	                    					if(morefIDValue != null && morefIDValue.equals(morefIDReturnedValue)) {
	                    						if(fileNameReturnedValue != null) {
	                    							if(!fileNameReturnedValue.equals(fileNameValue)) {
	                    								continue;
	                    							}
	                    						}
		                    					// remove item so I won't need to iterate over it each time
		                    					iterator.remove();                    						
				                    			// display_name is preferred, with name as the
				                    			// fallback.
				                    			GtValue nameValue = policiyPathToBeRemovedAttrList.getSingleValueForAttr("display_name");
				                    			if(nameValue == null) {
				                    				nameValue = policiyPathToBeRemovedAttrList.getSingleValueForAttr("name");	                    				
				                    			}
				                    			if(nameValue != null) {
				                    				name = nameValue.getStringValue();
				                    			}
				                    			GtValue pathValue = policiyPathToBeRemovedAttrList.getSingleValueForAttr("path");
				                    			if(pathValue != null) {
				                    				path = pathValue.getStringValue();	                    				
				                    			}	                    					
	                    					}
	                    				}
	                    			}
	                				// The report lists client, path and reason for each failure,
	                				// leaving out client or path when no row matched.
	                				if(name != null) {
                    					sb.append("\n");
                    					sb.append("\t");
	                    				sb.append("Client: ");
	                    				sb.append(name);
	                    				sb.append("\n");
	                    			}
	                    			if(path != null) {
	                    				if(name == null) {
	                    					sb.append("\n");
	                    				}
	                    				sb.append("\t");
	                    				sb.append("Path: ");
	                    				sb.append(path);
	                    				sb.append("\n"); 
	                    			}
	                    			sb.append("\t" + ((GtValue)returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("reason").getStringValue());
		                			sb.append("\n");
                    			}
	                		}
	                	}                	                	                
	                }
	                if(sb != null) {
		                GtObject errorDlgMeta = (GtObject)GwtDialog.messageDialogMeta.clone();
			        	GtAttr ad = errorDlgMeta.getAttrList().findAttr("attribute_display");
	                	GtAttrList errorDlgCompList = new GtAttrList();
	                	GtAttrList errorAL = new GtAttrList();	
	                	errorAL.addAttr(new GtAttr("text", new GtValue(MessageFormat.format(I18N.JI18N(106673, "Error removing following Policy(s) and VBA(s)\n{0}"), sb.toString()))));
	                	errorAL.addAttr(new GtAttr("ornament", new GtValue("Comment")));
	                	errorAL.addAttr(new GtAttr("type", new GtValue("string")));
	                	errorDlgCompList.addAttr(new GtAttr("error", new GtValue(errorAL)));
	                	GtAttr comp =  ad.getValueList().valueAt(0).getAttrListValue().getAttr("components");
	                	comp.addValue(new GtValue(errorDlgCompList));	
	        
	                	dialog = new GwtDialog(getServiceProvider(), I18N.JI18N(106674, "Error Removing Policy VBA"), true, null, GwtDialog.messageDialogButtons, GwtDialog.messageDialogButtons, null, null, null, errorDlgMeta, null);
	                    dialog.show();
	                }
	                
	                // remove the values from the client
                    if(policiesPathsToBeRemovedFromClients != null && policiesPathsToBeRemovedFromClients.size() > 0) {
                    	// environment tree can have multiple instances so iterate over and remove
                    	GtValueList nodesToBeUpdated = new GtValueList();
                    	// Each remaining client loses the pair in the environment tree. In map
                    	// view a remove_edge update drops the edge from "vba:policy" to that
                    	// client and names the nodes and attributes to refresh; otherwise the
                    	// table is rebuilt.
                    	for(int j = 0; j < policiesPathsToBeRemovedFromClients.size(); j++) {
                    		GtAttrList al = policiesPathsToBeRemovedFromClients.get(j);
                    	    GtAttr pathAttr = getAttrFromInfo("path", al);
                    	    List<GtAttrList> policiesPathsToBeRemoved = new ArrayList<GtAttrList>();
                    		policiesPathsToBeRemoved.add(policiyVbaList);
                    	    removePolicyVbaFromEnvironment(al.getSingleValueForAttr("node_id"), pathAttr == null ? null : GtAttr.firstValue(pathAttr), policiesPathsToBeRemoved, environment, nodesToBeUpdated, false);
                    	    if(inMapView()) {                     
                                GtAttrList returnAL = new GtAttrList();
                                returnAL.addAttr(new GtAttr("update", new GtValue("remove_edge")));
                                GtValueList edgeList = new GtValueList();
                                GtAttr source = new GtAttr("source",  new GtValue(vbaValue.getStringValue() + ":" + policyValue));
                                GtAttr target = new GtAttr("target", al.getSingleValueForAttr("node_id"));
                                GtAttrList pathToBeRemoved = new GtAttrList();
                                pathToBeRemoved.add(source);
                                pathToBeRemoved.add(target);
                                edgeList.add(new GtValue(pathToBeRemoved));
                                GtAttr edgeAttr = new GtAttr("edge_list");
                                edgeAttr.addValueList(edgeList);
                                returnAL.addAttr(edgeAttr);
                                GtAttr nodesToBeUpdatedAttr = new GtAttr("nodes_to_be_updated");
                                nodesToBeUpdatedAttr.addValueList(nodesToBeUpdated);
                                returnAL.addAttr(nodesToBeUpdatedAttr);
                                                      
                                GtAttr nodeAttrsToBeUpdatedAttr = new GtAttr("node_attrs_to_be_updated");
                                nodeAttrsToBeUpdatedAttr.addValue(new GtValue("vba"));
                                nodeAttrsToBeUpdatedAttr.addValue(new GtValue("policy"));
                                nodeAttrsToBeUpdatedAttr.addValue(new GtValue("policyvba_protected_by"));
                                nodeAttrsToBeUpdatedAttr.addValue(new GtValue("warning"));                                  
                                nodeAttrsToBeUpdatedAttr.addValue(new GtValue("more_info"));
                                nodeAttrsToBeUpdatedAttr.addValue(new GtValue("protected_containers"));
                                returnAL.addAttr(nodeAttrsToBeUpdatedAttr);
                                // The counts are recomputed before the map is patched.
                                updatePolicyMap();
                                GtAttr attr = new GtAttr("map_display", new GtValue(returnAL));
                            	vNode.getPanel().updateMeta(attr);
                    	    } else {
                    	        vNode.getPanel().displayObject(getDetailsInstanceObject());
                    	    }
                    	}
                    }
                }
                
            } catch (Exception e) {
                GwtDialog.messageDialog(null, e.getLocalizedMessage());
            }
        } 
    }   	

    /**
     * Recomputes the VM tallies and policyMap by rerunning the map walk on the edited tree, then
     * pushes the counts to the title; the node and edge lists built along the way are discarded.
     */
    private void updatePolicyMap() {
    	// reset the counters and rebuild the map data from the environment tree
    	objectCount = 0;
    	allVMs = 0;
    	protectedVMs = 0;
    	unprotectedVMs = 0;
	    overProtectedVMs = 0;
	    cannotProtectVMs = 0;
	    pickCardBasedOnViewType();
		policyMap.clear();
		GtValueList nodeList = new GtValueList();
		GtValueList edgeList = new GtValueList();
		ConfigNWVirtualizationTopNode topNode = getTopNode(this);
		String filter = topNode.filter;
		buildMapInstanceInfo(nodeList, edgeList, environment, 1, null, filter);
		fillInPolicyVBAInfoForMapData(nodeList, edgeList);
		updateVMCount();		
	}
	
    private void updateVMCount() {        
        vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_ALL, allVMs);
        vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_PROTECTED, protectedVMs);
        vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_UNPROTECTED, unprotectedVMs);
        vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_OVERPROTECTED, overProtectedVMs);
        vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_CANNOTBEPROTECTED, cannotProtectVMs);
        refreshTitleComponents();
    }
	
    /**
     * Relabels each details link button with its current count. The text before "(" is the key, so
     * "Protected (7)" becomes "Protected" plus that key's count from vmCountMap. Every button text
     * must contain "(" and every key must be present in vmCountMap.
     */
    private void refreshTitleComponents() {
        List comps = getDetailsComponents();
        if(comps == null) {
            return;
        }
        for (int i=0; i<comps.size(); i++) {
            ButtonGtOrnamentDisplay.LinkButton b = (ButtonGtOrnamentDisplay.LinkButton) comps.get(i);
            String text = b.getText();
            text = text.substring(0, text.indexOf("(")).trim();
            int count = vmCountMap.get(text).intValue();
            b.setText(text+ " (" + count + ")");
        }
    }
    
    /**
     * Mirror of addPolicyVbaToEnvironment. The matching container loses the pair's policy and VBA
     * child nodes, and its descendants that are not policy or VBA nodes lose the policy,
     * "vba(policy)" and the path. Each changed node is added to nodesToBeUpdated.
     */
    private void removePolicyVbaFromEnvironment(GtValue containerToBeRemovedFrom, GtValue path, List<GtAttrList> policiesPathsToBeRemoved, GtAttrList current, GtValueList nodesToBeUpdated, boolean updateChildren) {
        GtValue idValue = current.getSingleValueForAttr("node_id");
        boolean updateChildren1 = updateChildren;
        if(idValue != null && idValue.equals(containerToBeRemovedFrom)) {
            updateChildren1 = true;
            removePolicyVBA(policiesPathsToBeRemoved, current);
            nodesToBeUpdated.add(new GtValue(current));
        } else {
            if(updateChildren == true) {
                GtValue typeValue = current.getSingleValueForAttr("node_object_type");
                if(typeValue == null) {
                    typeValue = current.getSingleValueForAttr("object_type");
                }
                if(typeValue != null && !typeValue.getStringValue().equals("policy") && !typeValue.getStringValue().equals("vba")) {
                    removePolicyVBAFromChildren(policiesPathsToBeRemoved, current, path);
                    nodesToBeUpdated.add(new GtValue(current));
                }
            }
        }
        GtValueList children = current.getValueListForAttr("children");
        if(children != null) {
            for(int i=0; i<children.size(); i++) {
                GtAttrList child = children.valueAt(i).getAttrListValue();
                removePolicyVbaFromEnvironment(containerToBeRemovedFrom, path, policiesPathsToBeRemoved, child, nodesToBeUpdated, updateChildren1);
            }
        }
    }
    
    /**
     * Drops each listed pair from a descendant's policy, vba and protected_containers lists, and
     * removes an attribute once its list is empty; for example, vba ["v1(p1)", "v2(p2)"] minus
     * p2/v2 leaves ["v1(p1)"]. The warning goes once one VBA or none is left, and more_info is
     * rebuilt.
     */
    private void removePolicyVBAFromChildren(List<GtAttrList> policiesPathsToBeRemoved, GtAttrList al, GtValue path) {
        // This internal function updates one attrList of the attributes associated with a vm.
        for (int i = 0; i < policiesPathsToBeRemoved.size(); i++) {
            GtAttrList policiesPaths = policiesPathsToBeRemoved.get(i);
            GtValue vbaValue = policiesPaths.getSingleValueForAttr("vba");
            GtValue policyValue = policiesPaths.getSingleValueForAttr("policy");
            
            GtValueList policyList = al.getValueListForAttr("policy");
            if (policyList != null) {
                policyList.remove(policyValue);
                if (policyList.size() == 0) {
                    al.removeAttr("policy");
                }
            }
            
            GtValueList vbaList = al.getValueListForAttr("vba");
            if (vbaList != null) {
                vbaList.remove(new GtValue(vbaValue.getStringValue() + "(" + policyValue.getStringValue() + ")"));
                if (vbaList.size() == 0) {
                    al.removeAttr("vba");
                }
            }

            GtValueList protectedConytainersList = al.getValueListForAttr("protected_containers");
            if (protectedConytainersList != null) {
                protectedConytainersList.remove(path);
                if (protectedConytainersList.size() == 0) {
                    al.removeAttr("protected_containers");
                }
            }

            // If at most one VBA is left and there is a warning, then remove the warning
            GtAttr warningAttr = al.getAttr("warning");
            if (warningAttr != null && vbaList != null && vbaList.size() <= 1) {
            	al.removeAttr("warning");
            }
        }
        
        if (al.getAttr("more_info") != null) {
            al.removeAttr("more_info");
        }
        al.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(al, DISPLAY_INFO, DISPLAY_INFO_STR))));
    }
    
    /**
     * Removes a pair from the container itself. Inside the policy child named after the pair's
     * policy, the matching VBA child is dropped, or the whole policy child when that VBA was its
     * only child. Only in the second case are al's policy, vba and protected-by lists shrunk or
     * removed, more_info rebuilt, and the warning cleared when one VBA is left.
     */
    private void removePolicyVBA(List<GtAttrList> policiesPathsToBeRemoved, GtAttrList al) {
        // This internal function updates one attrList of the attributes associated with a vm.
        for (int i = 0; i < policiesPathsToBeRemoved.size(); i++) {
            GtAttrList policiesPaths = policiesPathsToBeRemoved.get(i);
            GtValue vbaValue = policiesPaths.getSingleValueForAttr("vba");
            GtValue policyValue = policiesPaths.getSingleValueForAttr("policy");
            
            GtAttr children = al.getAttr("children");
            // children is read without a check, so the container must have a children attribute.
            GtValueList childrenValueList = children.getValueList();
            Iterator childrenValueIterator = childrenValueList.iterator();
            while (childrenValueIterator.hasNext()) {
                // Read the child node of the vm
                GtValue childValue = (GtValue) childrenValueIterator.next();
                GtValue childTypeValue = childValue.getAttrListValue().getSingleValueForAttr("object_type");
                if (childTypeValue.getStringValue().equals("policy")) {
                    // Only process the policy node (the parent of the VBA node)
                    GtValue childNameValue = childValue.getAttrListValue().getSingleValueForAttr("name");
                    if (policyValue.equals(childNameValue)) {
                        // Only process the target policy
                        GtAttr gChildren = childValue.getAttrListValue().getAttr("children");
                        GtValueList gChildrenValueList = gChildren.getValueList();
                        Iterator gChildrenValueIterator = gChildrenValueList.iterator();
                        while (gChildrenValueIterator.hasNext()) {
                            GtValue gChildValue = (GtValue) gChildrenValueIterator.next();
                            GtValue gChildTypeValue = gChildValue.getAttrListValue().getSingleValueForAttr("object_type");
                            GtValue gChildNameValue = gChildValue.getAttrListValue().getSingleValueForAttr("name");
                            
                            if (gChildTypeValue.getStringValue().equals("vba") && gChildNameValue.equals(vbaValue)) {
                                // Only process the target VBA 
                                if (gChildrenValueList.size() == 1) {
                                    // The VBA is the only child of the policy, so remove the policy node itself.
                                    childrenValueIterator.remove();
                                    
                                    GtValueList policyList = al.getValueListForAttr("policy");
                                    if (policyList.size() == 1) {
                                        al.removeAttr("policy");
                                    } else {
                                        policyList.remove(policyValue);
                                    }
                                    
                                    GtValueList vbaList = al.getValueListForAttr("vba");
                                    if (vbaList.size() == 1) {
                                        al.removeAttr("vba");
                                    } else {
                                        vbaList.remove(new GtValue(vbaValue.getStringValue() + "(" + policyValue.getStringValue() + ")"));
                                    }
                                    
                                    GtValueList protectedByList = al.getValueListForAttr("policyvba_protected_by");
                                    if (protectedByList.size() == 1) {
                                        al.removeAttr("policyvba_protected_by");
                                    } else {
                                        protectedByList.remove(new GtValue(policiesPaths));
                                    }
                                    
                                    // Need to re-write more_info so that the above node removal will be reflected in the infobox.
                                    al.removeAttr("more_info");
                                    al.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(al, DISPLAY_INFO, DISPLAY_INFO_STR))));
                                    
                                    // If one VBA is left and there is a warning, then remove the warning
                                    GtAttr warningAttr = al.getAttr("warning");
                                    if (warningAttr != null && vbaList != null && vbaList.size() == 1) {
                                    	al.removeAttr("warning");
                                    }
                                } else {
                                    gChildrenValueIterator.remove();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Looks up a value by attribute name, preferring the more_info entry. The name is translated
     * to its label through DISPLAY_INFO and DISPLAY_INFO_STR, and the first value under that label
     * in the first more_info list is returned as a new attribute with the given name. For example,
     * "uuid" is index 2, so the "UUID" label is searched. Names outside DISPLAY_INFO, such as
     * "filename", and missing entries fall back to al's own attribute, which may be null.
     */
    private GtAttr getAttrFromInfo(String name, GtAttrList al) {
        GtValueList moreInfo = al.getValueListForAttr("more_info");
        GtAttr attr = new GtAttr(name);
        int index = DISPLAY_INFO.indexOf(name);
        if ((moreInfo != null) && (index != -1)) {
            String key = DISPLAY_INFO_STR.get(index);
            GtAttrList attrList = moreInfo.getFirstValue().getAttrListValue();
            for (int i = 0; i < attrList.size(); i++) {
                GtAttr eachAttr = (GtAttr) attrList.get(i);
                String eachAttrName = eachAttr.getName();
                if (eachAttrName.equals(key)) {
                    attr.addValue(GtAttr.firstValue(eachAttr));
                    return attr;
                }
            }
        }
        return al.getAttr(name);
    }
    
    // Inner class to launch VBA Configure utility
    public static class LaunchVBAConfigureUtilityAction extends BasicAction {        
        /**
         * Rows from the selection or the right-click menu whose VBAs are offered.
         */
        private List<GtAttrList> vl;
        
        public LaunchVBAConfigureUtilityAction(List<GtAttrList> vl) {        	
            super(I18N.JI18N(98598, "Launch VBA Configure Utility"), null, null, null, new MenuLocation(70, 20));
            this.vl = vl;
        }
        
        public LaunchVBAConfigureUtilityAction() { 
            super(I18N.JI18N(98598, "Launch VBA Configure Utility"), null, null, null, new MenuLocation(70, 20));
        }
        
        /**
         * Opens the VBA configure page for a VBA collected from the selected VM or VBA rows.
         */
        @Override
        public void performAction(ActionEvent event) {
        	ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();
        	
        	// We should create a the GtValueList for showing up in the ComboBox
        	GtValueList vbas = new GtValueList();
        	for (int i = 0; i < vl.size(); i++) {
        		GtAttrList al = vl.get(i);
	        	
        		// Fall back to object_type when node_object_type is missing
        		GtValue objectTypeValue = al.getSingleValueForAttr("node_object_type");
        		if (objectTypeValue == null) {
        			objectTypeValue = al.getSingleValueForAttr("object_type");
        		}
        		if (objectTypeValue != null){
        			String objectType = objectTypeValue.getStringValue();
            		
            		// In the VM case, each element in "vba" has the form name(policy); keep only the name
            		if (objectType.equals("vm")) {
            			GtValueList list = al.getValueListForAttr("vba");
		        		for (int j = 0; j < list.size(); j++) {
		        			GtValue value = (GtValue) list.get(j);
		        			String s = value.getStringValue();
		        			s = s.substring(0, s.indexOf('('));
		        			value = new GtValue(s);
		        			if (!vbas.contains(value)) {
		        				vbas.add(value);
		        			}
		        		}
            		} else if (objectType.equals("vba")) {
            			// In the VBA case, we need to read in the "name" attribute
		        		GtAttr vbaNameAttr = al.getAttr("name");
		        		if (vbaNameAttr != null) {
		        			GtValue value = vbaNameAttr.getValueList().getFirstValue();
		        			if (!vbas.contains(value)) {
		        				vbas.add(value);
		        			}
		        		}
            		}
        		}
        	}
        	// Two or more VBAs go through a choice dialog, exactly one opens directly, and none
        	// does nothing.
        	if (vbas.size() > 1) {
        		// There are multiple VBAs
        		vNode.showVBADialog(vNode, vbas);
        	} else if (vbas.size() == 1) {
        		GtValue value =  (GtValue) vbas.get(0);
        		VirtualizationNWVBANode vbaNode = vNode.getVBANode();
        		launchVBAConfigureUtility(value, vbaNode);
        	}
        }
        
        // Create and launch a new window for VBA Configure Utility service
        private void launchVBAConfigureUtility(GtValue vbaNameValue, VirtualizationNWVBANode vbaNode) {
            if (vbaNameValue != null) {
                // The page address uses the VBA value as host name over HTTPS, with a fixed port
                // and path.
                String vbaName = vbaNameValue.toString();
                
                vbaNode.getServiceProvider().spawnApplicationWindow(null, null,
                    "https://" + vbaName + ":8543/ebr-configure/");
            } else {
                GwtDialog.messageDialog(vbaNode.getServiceProvider(),
                	I18N.JI18N(98599, "VBA name is not specified."));
            }
        }
    }
    
    /**
     * Choice dialog for the configure utility: on OK the selected VBA's configure page opens, and
     * any error is shown as a message.
     */
    private void showVBADialog(ConfigNWVirtualizationNode vNode, GtValueList vbas) {
    	// First, we must create a dialog-display meta
    	GtObject dlgMeta = new GtObject();
    	GtAttrList display = new GtAttrList();
    	GtAttrList components = new GtAttrList();
    	GtAttrList clist = new GtAttrList();
    	
    	String vbasStr = I18N.JI18N(106045, "VBAs");
    	
	    // The combo box component holds its position, control type, domain and insets.
	    // " insets <12, 10, 10, 10>" defines margins of the component with value 12:top, 10:left, 10:bottom, 10:right
    	GtAttrList vbasCombo = new GtAttrList();
    	vbasCombo.addAttr(new GtAttr("xPos", new GtValue(1)));
    	vbasCombo.addAttr(new GtAttr("yPos", new GtValue(1)));
    	vbasCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
    	
    	GtAttr policiesDomainAttr = new GtAttr("domain");
    	policiesDomainAttr.addValueList(vbas);
    	vbasCombo.addAttr(policiesDomainAttr);
    	
    	GtAttr policiesInsets = new GtAttr("insets");
    	GtValueList vlInsets = new GtValueList();
    	vlInsets.addValue(new GtValue(12));
    	vlInsets.addValue(new GtValue(10));
    	vlInsets.addValue(new GtValue(10));
    	vlInsets.addValue(new GtValue(10));
    	policiesInsets.addValueList(vlInsets);
    	vbasCombo.addAttr(policiesInsets);
    	
    	clist.addAttr(new GtAttr(vbasStr, new GtValue(vbasCombo)));
    	
    	components.addAttr(new GtAttr("components", new GtValue(clist)));
    	
    	display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
    	dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));
    	
    	// After the meta is created, we must create a GwtDialog
    	GwtDialog dialog = new GwtDialog(vNode.getServiceProvider(), Rebrand.convert(I18N.JI18N(106045, "VBAs")),
    			null, true, null, GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON, null,
    			dlgMeta, null, null, null, true, false, null, null);
    	dialog.show();
    	
    	if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
            GtObject result = dialog.getObject(null);
            try {
                String vbaName = result.getAttrList().findSingleValueForAttr("VBAs").toString();
                vNode.getServiceProvider().spawnApplicationWindow(null, null,
                    "https://" + vbaName + ":8543/ebr-configure/");
            } catch (Exception e) {
                GwtDialog.messageDialog(null, e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * Opens the vSphere web client of the vCenter that a VBA is registered with.
     */
    public static class LaunchVBAAction extends BasicAction {
        private List<GtAttrList> vl;
        
        public LaunchVBAAction() {
            super(I18N.JI18N(97661, "Launch vSphere Web Client"), null, null, null, new MenuLocation(70, 10));
        }
        
        @Override
        public void performAction(ActionEvent event) {
        	ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();
        	
        	// We should create a the GtValueList for showing up in the ComboBox
        	GtValueList vbas = new GtValueList();
        	
        	// When vl is null, the name of the single selected map node is used, or no name when
        	// nothing is selected.
        	if (vl == null) {
        	    GtAttrList selected = vNode.getSelectedNode();
        	    GtAttr vbaNameAttr = null;
        	    if (selected != null) {
        	        vbaNameAttr = selected.getAttr("name");
        	    }
        	    launchvSphereClient(vNode, vbaNameAttr);
        	} else {
        	    // Each row contributes its first vba value, with the "(policy)" part removed,
        	    // once.
        	    for (int i = 0; i < vl.size(); i++) {
    	        	// Collect the first VBA name of each node
    	        	GtAttrList al = vl.get(i);
    	        	GtValueList list = al.getValueListForAttr("vba");
    	        	GtValue value = (GtValue) list.get(0);
    	        	String s = value.getStringValue();
    	        	s = s.substring(0, s.indexOf('('));
    	        	value = new GtValue(s);
    	        	if (!vbas.contains(value)) {
    	        		vbas.add(value);
    	        	}
            	}
        	    if (vbas.size() > 1) {
                    // There are multiple VBAs
                    showVBADialog(vNode, vbas);
                } else {
                    GtAttr name = new GtAttr("name", (GtValue) vbas.get(0));
                    launchvSphereClient(vNode, name);
                }
        	}
        }
        
        /**
         * Queries NSR VBA Server resources, filtered by name when one is given, identifies the
         * first result on the VBA node, and reads its vCenter Web Client Host and vCenter Host.
         */
        private void launchvSphereClient(ConfigNWVirtualizationNode vNode,
                GtAttr vbaNameAttr) {
            // Any exception in the query or the launch is reported in an exception dialog.
            try {
                VirtualizationNWVBANode vbaNode = vNode.getVBANode();

                GtAttrList query = new GtAttrList();
                if (vbaNameAttr != null) {
                    query.addAttr(vbaNameAttr);
                }
                vbaNode.getDetailsMetaInfo();
                GtObjectList res = vbaNode.performRapQuery("NSR VBA Server", query, 
                        "networker/query_resources", vbaNode.getShowList());
                GtAttr vCenterNameAttr = null;
                GtAttr vCenterWebClientAttr = null;
                if (res != null) {
                    vNode.generateResnum(res);
                    vbaNode.identifyResourceFromAttrList(res.objectAt(0)
                            .getAttrList());
                    GtAttrList resAttrList = ((GtObject) res.get(0)).getAttrList();

                    vCenterNameAttr = resAttrList.getAttr("vCenter Host");
                    vCenterWebClientAttr = resAttrList.getAttr("vCenter Web Client Host");
                }
                
                // Prefer the web client host, then the vCenter host
                if (vCenterWebClientAttr != null && vCenterWebClientAttr.getValueList() != null 
                        && vCenterWebClientAttr.getValueList().size() > 0) {
                    String vCenterWebClient = vCenterWebClientAttr.getValueList().getFirstValue().toString();
                    // Both branches open an HTTPS address built from the chosen host, with a fixed
                    // port and path.
                    vbaNode.getServiceProvider().spawnApplicationWindow(null, null,
                        "https://" + vCenterWebClient + ":9443/vsphere-client/#");
                } else if (vCenterNameAttr != null) {
                    String vCenterName = vCenterNameAttr.getValueList()
                            .getFirstValue().toString();
                    vbaNode.getServiceProvider().spawnApplicationWindow(null,
                            null,
                            "https://" + vCenterName + ":9443/vsphere-client/#");
                } else {
                    GwtDialog.messageDialog(vbaNode.getServiceProvider(),
                            I18N.JI18N(97662,
                            "vCenter Host Name is not specified."));
                }
            } catch (Exception e) {    
                GwtDialog.exceptionDialog(vNode.getServiceProvider(), e);
            }
        }
        
        // Same dialog as the outer showVBADialog, but launches the vSphere client for the chosen VBA
        private void showVBADialog(ConfigNWVirtualizationNode vNode, GtValueList vbas) {
            // First, we must create a dialog-display meta
        	GtObject dlgMeta = new GtObject();
        	GtAttrList display = new GtAttrList();
        	GtAttrList components = new GtAttrList();
        	GtAttrList clist = new GtAttrList();
        	
        	String vbasStr = I18N.JI18N(106045, "VBAs");
        	GtValueList vlInsets = new GtValueList();
        	
    	    // The combo box component holds its position, control type, domain and insets.
    	    // " insets <12, 10, 10, 10>" defines margins of the component with value 12:top, 10:left, 10:bottom, 10:right
        	GtAttrList vbasCombo = new GtAttrList();
        	vbasCombo.addAttr(new GtAttr("xPos", new GtValue(1)));
        	vbasCombo.addAttr(new GtAttr("yPos", new GtValue(1)));
        	vbasCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
        	
        	GtAttr policiesDomainAttr = new GtAttr("domain");
        	policiesDomainAttr.addValueList(vbas);
        	vbasCombo.addAttr(policiesDomainAttr);
        	
        	GtAttr policiesInsets = new GtAttr("insets");
        	vlInsets = new GtValueList();
        	vlInsets.addValue(new GtValue(12));
        	vlInsets.addValue(new GtValue(10));
        	vlInsets.addValue(new GtValue(10));
        	vlInsets.addValue(new GtValue(10));
        	policiesInsets.addValueList(vlInsets);
        	vbasCombo.addAttr(policiesInsets);
        	
        	clist.addAttr(new GtAttr(vbasStr, new GtValue(vbasCombo)));
        	
        	components.addAttr(new GtAttr("components", new GtValue(clist)));
        	
        	display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
        	dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));
        	
        	// After the meta is created, we must create a GwtDialog
        	GwtDialog dialog = new GwtDialog(vNode.getServiceProvider(), Rebrand.convert(I18N.JI18N(106045, "VBAs")),
        			null, true, null, GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON, null,
        			dlgMeta, null, null, null, true, false, null, null);
        	dialog.show();
        	
        	if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
                GtObject result = dialog.getObject(null);
                try {
                    String vbaName = result.getAttrList().findSingleValueForAttr("VBAs").toString();
                    GtAttr name = new GtAttr("name", new GtValue(vbaName));
                    launchvSphereClient(vNode, name);
                } catch (Exception e) {
                    GwtDialog.messageDialog(null, e.getLocalizedMessage());
                }
            }
        }
    }
    
    /**
     * Group copy-with-clients started from the map. The group whose name matches the selected node
     * is identified on the group node, the shared copyWithClients flag is raised, and the editor
     * is launched. When an error occurs the flag stays as it was and the editor still opens.
     */
    public static class GroupCopyWithClientsAction extends ConfigNWGroupNode.CopyWithClientsAction {

        @Override
        public void performAction(ActionEvent event) {
            try {
                ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();
                ConfigNWGroupNode group = vNode.getGroupNode();
                node = group;
                GtAttrList selected = vNode.getSelectedNode();
                GtAttrList query = new GtAttrList();
                if (selected != null) {
                    query.addAttr(selected.getAttr("name"));
                }
                group.getDetailsMetaInfo();
                GtObjectList res = group.performRapQuery("NSR group", query, 
                                        "networker/query_resources", group.getShowList());
                vNode.generateResnum(res);
                group.identifyResourceFromAttrList(res.objectAt(0)
                        .getAttrList());
                
                ConfigNWGroupNode.copyWithClients = true;
            } catch (Exception e) {    
            }
            launchResourceEditor();   
        }
    }

    //map display meta
    public static class MappingZoomInAction extends BasicAction {

        public MappingZoomInAction() {
            super(I18N.JI18N(67478, "Zoom In"), null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW,
                60, 30), null, new MenuLocation(30, 10));
        }

        /**
         * Sends zoom=zoom_in to the panel inside a map_display update.
         */
        @Override
        public void performAction(ActionEvent event) {
            ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) getSelection();
            
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("zoom", new GtValue("zoom_in")));
            
            GtAttr attr = new GtAttr("map_display", new GtValue(al));
            node.getPanel().updateMeta(attr);
        }
        
        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(521, InputEvent.CTRL_DOWN_MASK);
        }
    }
    
    public static class MappingZoomOutAction extends BasicAction {

        public MappingZoomOutAction() {
            super(I18N.JI18N(67479, "Zoom Out"), null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW,
                60, 40), null, new MenuLocation(30, 20));
        }

        /**
         * Sends zoom=zoom_out to the panel inside a map_display update.
         */
        @Override
        public void performAction(ActionEvent event) {
            ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) getSelection();
            
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("zoom", new GtValue("zoom_out")));
            
            GtAttr attr = new GtAttr("map_display", new GtValue(al));
            node.getPanel().updateMeta(attr);
        }
        
        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(45, InputEvent.CTRL_DOWN_MASK);
        }
    }
    
    public static class MappingZoomAreaAction extends BasicAction {

        public MappingZoomAreaAction() {
            super(I18N.JI18N(67480, "Zoom Area"), null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW,
                60, 50), null, new MenuLocation(30, 30));
        }

        /**
         * Sends zoom_area=true inside a map_display update.
         */
        @Override
        public void performAction(ActionEvent event) {
            ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) getSelection();
            
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("zoom_area", new GtValue(true)));
            
            GtAttr attr = new GtAttr("map_display", new GtValue(al));
            node.getPanel().updateMeta(attr);
        }
    }
    
    public static class MappingFitContentAction extends BasicAction {

        public MappingFitContentAction() {
            super(I18N.JI18N(67481, "Fit Content"), null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW,
                60, 60), null, new MenuLocation(30, 40));
        }

        /**
         * Sends fit_content=true inside a map_display update.
         */
        @Override
        public void performAction(ActionEvent event) {
            ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) getSelection();
            
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("fit_content", new GtValue(true)));
            
            GtAttr attr = new GtAttr("map_display", new GtValue(al));
            node.getPanel().updateMeta(attr);
        }
        
        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(48, InputEvent.CTRL_DOWN_MASK);
        }
    }

  public static class MappingResetAction extends BasicAction {

    public MappingResetAction() {
      super(I18N.JI18N(3678, /* Reset */ "Reset"), null,
          new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60, 65), null,
          new MenuLocation(30, 45));
    }

    /**
     * Sends reset_to_default=true inside a map_display update.
     */
    public void performAction(ActionEvent cue) {

      ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) getSelection();
      /* update child display */
      GtAttrList al = new GtAttrList();
      al.addAttr(new GtAttr("reset_to_default", new GtValue(true)));
      GtAttr attr = new GtAttr("map_display", new GtValue(al));
      node.getPanel().updateMeta(attr);
    }

    public KeyStroke getAccelerator() {
      return KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
    }
  }
  
  
  /**
   * Handles clicks on the title link buttons.
   */
  public class MappingFilterAction extends BasicAction {

    public void performAction(ActionEvent cue) {
      ConfigNWVirtualizationNode node = ConfigNWVirtualizationNode.this;
      String command = cue.getActionCommand();
      
      ConfigNWVirtualizationTopNode topNode = getTopNode(node);

      // A command containing "All" clears the shared filter; any other command becomes the filter
      // for every node under the same top node.
      if (command.indexOf("All") == -1) {
        topNode.filter = command;
      } else {
        topNode.filter = null;
      }
      
      // The source must be a LinkButton, and so must every details component; all buttons except
      // the clicked one are marked unvisited.
      ButtonGtOrnamentDisplay.LinkButton source = (ButtonGtOrnamentDisplay.LinkButton) cue.getSource();
      List detailComps = node.getDetailsComponents();
      for (int i=0; i<detailComps.size(); i++) {
        ButtonGtOrnamentDisplay.LinkButton b = (ButtonGtOrnamentDisplay.LinkButton) detailComps.get(i);
        if (b != source) {
          b.setLinkVisited(false);
        }
      }
           
      // Map view only sends the new filter to the panel and refreshes the title, whose count
      // getFilterAttr has just set; table view rebuilds the rows through displayObject.
      if (ConfigNWVirtualizationNode.this.inMapView()) {
        GtAttrList al = new GtAttrList();
        al.addAttr(getFilterAttr(command));
        GtAttr attr = new GtAttr("map_display", new GtValue(al));
        node.getPanel().updateMeta(attr);
        node.refreshDetailsTitle();
      } else {
        node.displayObject();
      }
    }
  }

  /**
   * Returns node itself when it is the top node, and otherwise its nearest top-node ancestor.
   */
  private ConfigNWVirtualizationTopNode getTopNode(NavigationNode node) {
    ConfigNWVirtualizationTopNode topNode = null;
    if (node instanceof ConfigNWVirtualizationTopNode) return (ConfigNWVirtualizationTopNode) node;
    NavigationNode findNode = node.getParent();
    while (topNode == null) {
      if (findNode instanceof ConfigNWVirtualizationTopNode) return (ConfigNWVirtualizationTopNode) findNode;
      findNode = findNode.getParent();
    }
    
    return null;
  }

  // Builds the map filter for the given view command and sets objectCount to the matching VM count.
  private GtAttr getFilterAttr(String command) {
    // filterby carries one size test on policy for each view: operator ">" with 0 for unprotected,
    // "<" with 1 for protected, and "<" with 2 for over-protected. Cannot-be-protected instead
    // adds a node_object_subtype test with "value_not_null", and any other command keeps allVMs as
    // the count.
    GtAttr filterAttr = new GtAttr("filter", 9);
    GtAttr typeAttr = new GtAttr("node_object_type", new GtValue("vm"));
    GtAttr filterByAttr = new GtAttr("filterby", 9);
    GtAttr subTypeAttr = null;
    
    objectCount = allVMs;
    if (command.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_UNPROTECTED) != -1) {
      GtAttr filter1 = new GtAttr("policy", 9);
      GtAttrList filter1ByAL = new GtAttrList();
      GtAttr sizeAttr = new GtAttr("size", 9);
      GtAttrList sizeAttrAL = new GtAttrList();
      sizeAttrAL.add(new GtAttr("operator", new GtValue(">")));
      sizeAttrAL.add(new GtAttr("value", new GtValue(0)));
      sizeAttr.addValue(new GtValue(sizeAttrAL));
      filter1ByAL.add(sizeAttr);
      filter1.addValue(new GtValue(filter1ByAL));
      filterByAttr.addValue(new GtValue(filter1));  
      objectCount = unprotectedVMs;
    } else if (command.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_PROTECTED) != -1) {
      GtAttr filter1 = new GtAttr("policy", 9);
      GtAttrList filter1ByAL = new GtAttrList();
      GtAttr sizeAttr = new GtAttr("size", 9);
      GtAttrList sizeAttrAL = new GtAttrList();
      sizeAttrAL.add(new GtAttr("operator", new GtValue("<")));
      sizeAttrAL.add(new GtAttr("value", new GtValue(1)));
      sizeAttr.addValue(new GtValue(sizeAttrAL));
      filter1ByAL.add(sizeAttr);
      filter1.addValue(new GtValue(filter1ByAL));
      filterByAttr.addValue(new GtValue(filter1));
      objectCount = protectedVMs;
    } else if (command.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_OVERPROTECTED) != -1) {
      GtAttr filter1 = new GtAttr("policy", 9);
      GtAttrList filter1ByAL = new GtAttrList();
      GtAttr sizeAttr = new GtAttr("size", 9);
      GtAttrList sizeAttrAL = new GtAttrList();
      sizeAttrAL.add(new GtAttr("operator", new GtValue("<")));
      sizeAttrAL.add(new GtAttr("value", new GtValue(2)));
      sizeAttr.addValue(new GtValue(sizeAttrAL));
      filter1ByAL.add(sizeAttr);
      filter1.addValue(new GtValue(filter1ByAL));
      filterByAttr.addValue(new GtValue(filter1));
      objectCount = overProtectedVMs;
    } else if (command.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_CANNOTBEPROTECTED) != -1) {
      subTypeAttr = new GtAttr("node_object_subtype", new GtValue("value_not_null"));
      objectCount = cannotProtectVMs;
    }    
    GtAttrList filterAttrList = new GtAttrList();
    filterAttrList.add(typeAttr);
    if (subTypeAttr != null) filterAttrList.add(subTypeAttr);
    filterAttrList.add(filterByAttr);
    filterAttr.addValue(new GtValue(filterAttrList));
    
    return filterAttr;
  }
  
  /**
   * Map callback: a right click gets a context menu of the map actions plus actions that match the
   * clicked nodes, and an overview filter change is stored on the top node.
   */
  public class MappingClickGtAction extends BasicGtAction {
    public MappingClickGtAction() {
      super("click action", "map_display");
    }

    public void gtActionPerformed(GtActionEvent e) {
      String command = e.getCommand();
      if ("mapping_right_click".equals(command)) {
        BasicAction[] tmp = ConfigNWVirtualizationNode.this.getMapActions();
        Vector actions = new Vector();
        for (int i = 0; i<tmp.length; i++) {
          actions.addElement(tmp[i]);
        }
        List<GNode> nodeList = (List) e.getData();
        if (nodeList != null && nodeList.size() > 0) {
          List<GtAttrList> addToPolicyList = null;
          List<GtAttrList> removeFromPolicyList = null;
          List<GtAttrList> vBAPropertiesList = null;
          List<GtAttrList> policyPropertiesList = null;
          // The type is read from node_object_type only. Policy and VBA nodes feed the properties
          // actions. vCenters, nodes with a subtype, templates, and disks whose folder parent has
          // a subtype are skipped. Other nodes with no protected containers, policy or vba can be
          // added to a policy, and those with policyvba_protected_by can have it removed.
          for (int i=0; i<nodeList.size(); i++) {
            GNode eachGNode = (GNode) nodeList.get(i);
            GtAttrList eachAl = eachGNode.getAttrList();
            String type = eachAl.getSingleValueForAttr(
                "node_object_type").getStringValue();            
            GtAttr subTypeAttr = eachAl.getAttr("node_object_subtype");
            
            if (type.equals("policy")) {
              if (policyPropertiesList == null)
                policyPropertiesList = new ArrayList<GtAttrList>();
              policyPropertiesList.add(eachAl);
            } else if (type.equals("vba")) {
              if (vBAPropertiesList == null)
                vBAPropertiesList = new ArrayList<GtAttrList>();
              vBAPropertiesList.add(eachAl);
            } else if (type.equals("virtualcenter")) {
              continue;
            } else if (subTypeAttr != null) {
              continue;
            } else if (type.equals("vm-template")) {
              continue;
            } else if (type.equals("virtual-disk") &&
                eachGNode.getFolderParent().getNodeObjectSubType() != null) {
              continue;
            } else {
              GtAttr protectedContainersAttr = eachAl.getAttr("protected_containers");
              GtAttr policyAttr = eachAl.getAttr("policy");
              GtAttr vbaAttr = eachAl.getAttr("vba");
              GtAttr protectedByAttr = eachAl.getAttr("policyvba_protected_by");
              if (protectedContainersAttr == null && policyAttr == null && vbaAttr == null) {
                if (addToPolicyList == null)
                  addToPolicyList = new ArrayList<GtAttrList>();
                addToPolicyList.add(eachAl);
              } else if (protectedByAttr != null) {
                if (removeFromPolicyList == null)
                  removeFromPolicyList = new ArrayList<GtAttrList>();
                removeFromPolicyList.add(eachAl);
              }
            }
          }
          // New action instances are created for this menu, each holding its own rows, instead of
          // the shared ones armed by handleSelection.
          if (policyPropertiesList != null)
            actions.addElement(new PolicyPropertiesAction(policyPropertiesList));
          if (vBAPropertiesList != null) {
            actions.addElement(new VBAPropertiesAction(vBAPropertiesList));
            actions.addElement(new LaunchVBAAction());
            actions.addElement(new LaunchVBAConfigureUtilityAction(vBAPropertiesList));
          }
          if (addToPolicyList != null) {
            actions.addElement(new AddPolicyAction(addToPolicyList));
          }
          if (removeFromPolicyList != null) {
            actions.addElement(new RemovePolicyAction(removeFromPolicyList));
          }
        }
        // Every menu action is enabled and wired to this node's selection manager and service
        // provider before the sorted array is returned through e.respond.
        for (int i=0; i<actions.size(); i++) {
          BasicAction a = (BasicAction) actions.elementAt(i);
          a.setEnabled(true);
          a.setSelectionManager(ConfigNWVirtualizationNode.this.getSelectionManager());
          a.setServiceProvider(ConfigNWVirtualizationNode.this.getServiceProvider());
        }
        BasicAction[] a = new BasicAction[actions.size()];
        actions.copyInto(a);
        Sort.sort(a, BasicAction.SORT_POPUPMENU);
        GActionMenu.doProxyReplacement(a, true);
        e.respond(a);
      }
      else if (command.equals("overview_filter")) {
        // The overview filter is stored on the top node of the first selected node, where
        // getDetailsInstanceObject reads it on the next build.
        ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) ConfigNWVirtualizationNode.this.getSelectionManager().getSelection()[0];
        ConfigNWVirtualizationTopNode topNode = node.getTopNode(node);
        topNode.overViewFilter = (GtAttrList)e.getData();
      } 
    }
  }

  /**
   * Map tooltip callback that answers only for nodes with protected containers or VBAs.
   */
  public class MappingToolTipGtAction extends BasicGtAction {
    public MappingToolTipGtAction() {
      super("tooltip action", "map_display");
    }

    public void gtActionPerformed(GtActionEvent e) {
      String command = e.getCommand();
      if (command.equals("mapping_node_tooltip")) {
        Object o = e.getData();
        GNode gnode = (GNode) o;
        GtAttrList attrList = gnode.getAttrList();
        GtAttr protectedContainers = attrList.getAttr("protected_containers");
        GtAttr vbas = attrList.getAttr("vba");
        if (protectedContainers != null || vbas != null)
          e.respond(ConfigNWVirtualizationNode.this.getVMToolTip(
              attrList.getSingleValueForAttr("name").getStringValue(), 
              protectedContainers, vbas));
      }
    }
  }
  
  /**
   * Builds an HTML tooltip with the name in bold and, when present, a ruled section of protected
   * containers and one of VBAs, each drawn as a table of name values.
   */
  public String getVMToolTip(String name, GtAttr protectedContainers, GtAttr vbas) {
    StringBuffer tip = new StringBuffer();
    tip.append("<html><b>");
    tip.append(name);
    tip.append("</b>");
    GtValueList toolTipValueList = new GtValueList();
    if (protectedContainers != null) {
      GtValueList protectedContainersValueList = protectedContainers.getValueList();
      for (int i=0; i<protectedContainersValueList.size(); i++) {
        toolTipValueList.add(new GtValue(new GtAttr("name", (GtValue) protectedContainersValueList.get(i))));
      }
      tip.append("<hr><b>");
      tip.append("Protected Containers");
      tip.append("</b><br>");
      tip.append(GNodeRenderer.valueListToHtmlTable(toolTipValueList, 
          "name", 8, false));
    }
    toolTipValueList = new GtValueList();
    if (vbas != null) {
      GtValueList vbasValueList = vbas.getValueList();
      for (int i=0; i<vbasValueList.size(); i++) {
        toolTipValueList.add(new GtValue(new GtAttr("name", (GtValue) vbasValueList.get(i))));
      }
      tip.append("<hr><b>");
      tip.append("VBAs");
      tip.append("</b><br>");
      tip.append(GNodeRenderer.valueListToHtmlTable(toolTipValueList, 
          "name", 8, false));
    }
    tip.append("</html>");
    return tip.toString();
  }
}
