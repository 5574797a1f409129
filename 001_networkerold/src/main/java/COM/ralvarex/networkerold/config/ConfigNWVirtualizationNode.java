package COM.ralvarex.networkerold.config;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectionManager;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class ConfigNWVirtualizationNode extends NetWorkerResourceNode {

  private static final int CLIENT_UPDATE_SUCCESS = 0;
  private static final int CLIENT_UPDATE_FAILURE = 1;
  private static final int CLIENT_UPDATE_WARNING = 2;
  private static final int CLIENT_UPDATE_UNKNOWN = 3;

  private static final String LINE_BREAK = "\n";

  private static final String VM = "VM";
  private static final String CLIENTS = "clients";
  private static final String POLICYVBA_LIST = "policyVbaList";
  private static final int REMOVE_ACTION = 1;
  private static final int ADD_ACTION = 0;

  protected boolean resourceEditorMeta = false;
  protected GtObject originalMeta = null;

  public GtAttrList environment;
  public ConfigNWVirtualizationTopNode topNode;
  public GtObject realMeta;
  public boolean needsReset;

  public static String viewType = "map_view";

  private static Pattern nameMatch = Pattern.compile("[a-zA-Z_\\.\\-0-9]+");

  private MappingFilterAction filterAction = new MappingFilterAction();
  private HashMap<String, Integer> vmCountMap = new HashMap<>();

  private static GtAttr showNodeTypesAttr = null;

  private HashMap<String, List<String>> policyVBAMap = new HashMap<>();
  private HashMap<String, List<String>> vbaPolicyMap = new HashMap<>();
  private HashMap policyMap = new HashMap();
  private int currLevel = 1;

  private int allVMs = 0;
  private int protectedVMs = 0;
  private int unprotectedVMs = 0;
  private int overProtectedVMs = 0;
  private int cannotProtectVMs = 0;

  /**
   * NODE_OBJECT_TYPES, NODE_OBJECT_TYPES_DISPLAY and NODE_OBJECT_TYPES_ICONS are read by the same
   * index, so they must keep the same length and order.
   */
  static final List<String> NODE_OBJECT_TYPES = Arrays.asList("virtualcenter", "datacenter", "host",
          "cluster", "resource-pool", "folder", "virtual-app", "vm", "policy", "virt_host", "vc",
          "vba", "virtual-disk", "vm-template", "proxy", "virt_proxy");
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
   */
  static final List<String> DISPLAY_INFO = Arrays.asList("name", "host-name",
          "uuid", "type",
          "node_object_subtype", "os-name", "path", "last backup", "power-state",
          "state", "status", "connection-state", "moref-id"
          , "vm-morefid", "version", "policy", "vba", "protected_containers", "cluster-host", "virtualcenter");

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

  public ConfigNWVirtualizationNode() {

  }

  // Create a node of the virtualization tree.
  public ConfigNWVirtualizationNode(String serverName,
                                    RootNavigationNode rootNode,
                                    ServiceProvider provider,
                                    GtAttrList environment,
                                    ConfigNWVirtualizationTopNode topNode) {
    super(serverName, "NSR client", NetWorkerConstants.GTV_NSRTYPE_HYPERVISOR_PL,
            "i_tree_virtualization_16", rootNode, provider);
    this.environment = environment;
    this.topNode = topNode;
  }

  @Override
  public void resetNodeInformation(NavigationNode newNode) {
    super.resetNodeInformation(newNode);
    // newNode is assumed to be a ConfigNWVirtualizationNode. Any other type fails the cast after
    // the superclass has already reset.
    environment = ((ConfigNWVirtualizationNode) newNode).environment;
  }

  @Override
  public boolean allowsChildren() {
    return true;
  }

  public boolean doSortChildren() {
    return true;
  }

  @Override
  public void nodeDestroyed() {
    super.nodeDestroyed();
    closeViewDialog();
  }

  @Override
  public void nodeDeselected(NavigationNode selectingNode) {
    super.nodeDeselected(selectingNode);
    // The view dialog stays open while selection moves to another virtualization node. Any other
    // target, or none, closes it.
    if (selectingNode == null || !(selectingNode instanceof ConfigNWVirtualizationNode)) {
      closeViewDialog();
    }
  }

  @Override
  public NavigationNode[] buildChildren() {
    GtValueList vl = environment.getValueListForAttr("children");
    if (vl != null) {
      Vector children = new Vector();
      for (int i = 0; i < vl.size(); i++) {
        GtAttrList al = vl.valueAt(i).getAttrListValue();
        // VMs, VM templates and policies are not shown as tree nodes
        GtValue typeValue = al.getSingleValueForAttr("node_object_type");
        // node_object_type takes precedence. object_type is only the fallback when the former is
        // absent.
        if (typeValue == null) {
          typeValue = al.getSingleValueForAttr("object_type");
        }
        // Only the excluded types are skipped, so every other type becomes a child node, including
        // unknown ones.
        if (!(typeValue.getStringValue().equals("vm") || typeValue.getStringValue().equals("vm-template") || typeValue.getStringValue().equals("policy"))) {
          children.addElement(new ConfigNWVirtualizationNode(getServer(),
                  getRootNode(), getServiceProvider(), al, topNode));
        }
      }
      // Returns null rather than an empty array when there is no children attribute or no child
      // qualifies.
      if (children.size() > 0) {
        ConfigNWVirtualizationNode[] nodes = new ConfigNWVirtualizationNode[children.size()];
        children.copyInto(nodes);
        return nodes;
      }
    }
    return null;
  }

  public List getMoreDetailTitleInfo() {

    // realMeta stays null until getDetailsMetaInfo has run at least once.
    if (realMeta == null) {
      return null;
    }

    GtAttr detailsMoreInfo =
            realMeta.getAttrList().findAttr("more_details_title_info");
    GtValueList valueList = detailsMoreInfo.getValueList();
    List<String> list = new ArrayList<>();
    for (int i = 0; i < valueList.size(); i++) {
      String str = ((GtValue) valueList.get(i)).getStringValue();

      // Each title gets its count, or "NA" when none is known. For example, "Protected" with 3
      // becomes "Protected (3)".
      Integer count = vmCountMap.get(str);
      if (count != null) {
        list.add(str + " (" + count + ")");
      } else {
        list.add(str + " (NA)");
      }
    }
    return list;
  }

  public BasicAction getDetailTitleListener() {
    return filterAction;
  }

  /**
   * The flag is reported and cleared together, so a pending reset is seen by one caller only.
   * resetMeta needs at least one element.
   */
  public GtObject getDetailsMetaInfo(boolean[] resetMeta) throws Exception {
    resetMeta[0] = needsReset;
    needsReset = false;
    return getDetailsMetaInfo();
  }

  @Override
  public GtObject getDetailsMetaInfo() throws Exception {
    // The superclass call runs for its effects. Its result is not used, because realMeta is loaded
    // below instead.
    super.getDetailsMetaInfo();

    realMeta = Util.getGuiMetaObject(ConfigNWVirtualizationTopNode.class,
            "/oily/nwadmin/meta",
            "virtualzation_view_meta");

    // Set the sort column here
    String sortColumn = topNode.multiVirtualCenters ? "virtualcenter" : "datacenter";

    GtAttrList dispDescriptor = realMeta.getAttrList().getSingleValueForAttr(
            "display_desc").getAttrListValue();
    GtAttrList attrDisplay = dispDescriptor.getSingleValueForAttr(
            "attribute_display").getAttrListValue();
    // Only the first table_display entry gets the sort column.
    GtAttrList al = attrDisplay.findAttr("table_display").getValueList().valueAt(
            0).getAttrListValue();
    GtValue sort = al.getSingleValueForAttr("sort_column");
    sort.setStringValue(sortColumn);

    // The mapping overview is added to the first map_display value on every call. The policy and
    // VBA maps are refreshed as a side effect.
    GtAttr mappDisplayAttr = GtPath.newInstance().selectFirstAttr(realMeta,
            "/display_desc/attribute_display/components/map_card/components/map_display");
    mappDisplayAttr.getValueList().getFirstValue().getAttrListValue().addAll(
            getMappingOverviewMeta());
    return realMeta;
  }

  public boolean drawOnExpand() {
    return false;
  }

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

  private GtAttrList getMappingOverviewMeta() {
    // Both maps are rebuilt from scratch on every meta fetch. If the query fails they stay empty.
    policyVBAMap.clear();
    vbaPolicyMap.clear();
    GtObjectList res = getVBAsForPolicy();

    GtAttrList al = new GtAttrList();
    al.addAttr(new GtAttr("overview", new GtValue(true)));

    GtAttr filter2 = new GtAttr("Policy");
    GtAttrList filter2AttrList = new GtAttrList();
    filter2AttrList.add(
            new GtAttr("display_name", new GtValue(I18N.JI18N(16706, "Policy"))));
    GtValueList filter2ValueList = new GtValueList();

    GtAttr filter3 = new GtAttr("VBA");
    GtAttrList filter3AttrList = new GtAttrList();
    filter3AttrList.add(
            new GtAttr("display_name", new GtValue(I18N.JI18N(98102, "VBA"))));
    GtValueList filter3ValueList = null;

    // When the policy query failed, the exception dialog has already been shown and no overview is
    // built.
    if (res == null) {
      return null;
    }

    for (int i = 0; i < res.size(); i++) {
      // build filters for combo filter
      GtAttrList resAttrList = ((GtObject) res.get(i)).getAttrList();
      GtValue policyValue = resAttrList.getSingleValueForAttr("name");
      String policy = policyValue.getStringValue();
      GtValueList vbaValueList = resAttrList.getValueListForAttr("VBA list");

      // Every policy joins the policy filter, even one with no VBA list.
      filter2ValueList.add(policyValue);
      if (vbaValueList != null) {
        for (int j = 0; j < vbaValueList.size(); j++) {
          GtValue vbaValue = (GtValue) vbaValueList.get(j);
          // This list is created only when some policy lists a VBA, so it stays null when none do.
          if (filter3ValueList == null) {
            filter3ValueList = new GtValueList();
          }
          // A VBA shared by several policies appears only once in the VBA filter.
          if (!filter3ValueList.contains(vbaValue)) {
            filter3ValueList.addValue(vbaValue);
          }
          String vba = vbaValue.getStringValue();

          // populate vba-policy map
          List<String> policyList = vbaPolicyMap.get(vba);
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
    // The filter rule keeps only nodes whose node_object_type is "vm".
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

    // showNodeTypesAttr is static, so the first instance to reach here decides its contents for
    // all.
    if (showNodeTypesAttr == null) {
      showNodeTypesAttr = new GtAttr("showNodeTypes");
      // The static list is built once and shared by every instance, so later calls reuse it
      // unchanged. With 16 entries the bound is 16 - 7 = 9, which takes "virtualcenter" through
      // "policy" and leaves out the last seven types. Adding or reordering entries changes which
      // types are offered.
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
    }
    al.addAttr(showNodeTypesAttr);

    // Legend entries appear in the order they are added below. Icon names match those in
    // NODE_OBJECT_TYPES_ICONS.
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
    GtAttrList list = new GtAttrList();
    // displayAttributes must be at least as long as attributes, because both are read with the
    // same index.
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
    GtValueList valueList = valueAttr.getValueListForAttr(key);
    if (valueList != null) {
      // An absent attribute adds nothing. A single int (type 1) or string (type 6) value is
      // copied, and a single value of any other type is dropped. Zero or several values are copied
      // as a list, so an empty list still yields an attribute.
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

}
