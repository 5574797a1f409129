package COM.ralvarex.networkerold.config;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.components.GActionMenu;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeRenderer;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Sort;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.KeyStroke;

public class ConfigNWVirtualizationNode extends NetWorkerResourceNode {
  private int allVMs = 0;
  private int protectedVMs = 0;
  private int unprotectedVMs = 0;
  private int overProtectedVMs = 0;
  private int cannotProtectVMs = 0;
  public ConfigNWVirtualizationTopNode topNode;

  public static class MappingResetAction extends BasicAction {

    public MappingResetAction() {
      super(I18N.JI18N(3678, /* Reset */ "Reset"), null,
          new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60, 65), null,
          new MenuLocation(30, 45));
    }

    public void performAction(ActionEvent cue) {

      // The selection is assumed to be this node type; the reset is sent as map_display metadata.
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
  
  
  public class MappingFilterAction extends BasicAction {

    public void performAction(ActionEvent cue) {
      ConfigNWVirtualizationNode node = ConfigNWVirtualizationNode.this;
      String command = cue.getActionCommand();
      
      ConfigNWVirtualizationTopNode topNode = getTopNode(node);

      // Any command naming "All" clears the shared filter on the top node.
      if (command.indexOf("All") == -1) {
        topNode.filter = command;
      } else {
        topNode.filter = null;
      }
      
      ButtonGtOrnamentDisplay.LinkButton source = (ButtonGtOrnamentDisplay.LinkButton) cue.getSource();
      List detailComps = node.getDetailsComponents();
      // Every details component is cast to LinkButton. Clearing the visited mark on all but the
      // clicked one leaves one highlighted link.
      for (int i=0; i<detailComps.size(); i++) {
        ButtonGtOrnamentDisplay.LinkButton b = (ButtonGtOrnamentDisplay.LinkButton) detailComps.get(i);
        if (b != source) {
          b.setLinkVisited(false);
        }
      }
           
      // Map view pushes the filter to the panel and then refreshes the title, which reads the
      // objectCount that getFilterAttr has just set. So getFilterAttr must run before
      // refreshDetailsTitle.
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
   * Returns the node itself if it is a top node; otherwise walks parents upward until one is
   * found.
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
    GtAttr filterAttr = new GtAttr("filter", 9);
    GtAttr typeAttr = new GtAttr("node_object_type", new GtValue("vm"));
    GtAttr filterByAttr = new GtAttr("filterby", 9);
    GtAttr subTypeAttr = null;
    
    // A command matching no view keeps the all-VMs count and gets an empty filterby.
    objectCount = allVMs;
    // The checks are substring tests run in order, and only the first match applies. A command
    // holding several view names takes the earliest branch, so reordering these branches changes
    // which view wins.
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
      // The operator and value are compared against the policy size. For example, "<" with 2
      // matches sizes 0 and 1.
      sizeAttrAL.add(new GtAttr("operator", new GtValue("<")));
      sizeAttrAL.add(new GtAttr("value", new GtValue(2)));
      sizeAttr.addValue(new GtValue(sizeAttrAL));
      filter1ByAL.add(sizeAttr);
      filter1.addValue(new GtValue(filter1ByAL));
      filterByAttr.addValue(new GtValue(filter1));
      objectCount = overProtectedVMs;
    } else if (command.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_CANNOTBEPROTECTED) != -1) {
      // This view filters by subtype alone. Its filterby stays empty, and the subtype attribute
      // goes between type and filterby in the list.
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
          for (int i=0; i<nodeList.size(); i++) {
            GNode eachGNode = (GNode) nodeList.get(i);
            GtAttrList eachAl = eachGNode.getAttrList();
            String type = eachAl.getSingleValueForAttr(
                "node_object_type").getStringValue();            
            GtAttr subTypeAttr = eachAl.getAttr("node_object_subtype");
            
            // Policy and VBA nodes are collected before the subtype check, so they are listed even
            // when they carry a subtype.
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
              // A node with none of containers, policy or vba can be added to a policy. A node
              // with any of them is offered removal only when it also has policyvba_protected_by;
              // otherwise it gets neither action.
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
          // The lists are created lazily, so null means no node of that kind and its actions are
          // left out.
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
        // Every action, built-in or added above, is enabled and bound to this node's selection and
        // service providers before sorting.
        for (int i=0; i<actions.size(); i++) {
          BasicAction a = (BasicAction) actions.elementAt(i);
          a.setEnabled(true);
          a.setSelectionManager(ConfigNWVirtualizationNode.this.getSelectionManager());
          a.setServiceProvider(ConfigNWVirtualizationNode.this.getServiceProvider());
        }
        BasicAction[] a = new BasicAction[actions.size()];
        actions.copyInto(a);
        // Sorting happens before proxy replacement, so the menu order is the one returned to the
        // map.
        Sort.sort(a, BasicAction.SORT_POPUPMENU);
        GActionMenu.doProxyReplacement(a, true);
        e.respond(a);
      }
      else if (command.equals("overview_filter")) {
        // This uses the first selected node only, and stores the overview filter on its top node.
        ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) ConfigNWVirtualizationNode.this.getSelectionManager().getSelection()[0];
        ConfigNWVirtualizationTopNode topNode = node.getTopNode(node);
        topNode.overViewFilter = (GtAttrList)e.getData();
      } 
    }
  }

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
        // A VM with neither containers nor VBAs gets no tooltip response.
        if (protectedContainers != null || vbas != null)
          e.respond(ConfigNWVirtualizationNode.this.getVMToolTip(
              attrList.getSingleValueForAttr("name").getStringValue(), 
              protectedContainers, vbas));
      }
    }
  }
  
  /**
   * Builds an HTML tooltip with the name in bold, followed by a table for each of containers and
   * VBAs that is present.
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
        // Each value is wrapped as a "name" attribute so the table can use "name" as its column.
        toolTipValueList.add(new GtValue(new GtAttr("name", (GtValue) protectedContainersValueList.get(i))));
      }
      tip.append("<hr><b>");
      tip.append("Protected Containers");
      tip.append("</b><br>");
      tip.append(GNodeRenderer.valueListToHtmlTable(toolTipValueList, 
          "name", 8, false));
    }
    // The list is renewed so the VBA table does not repeat the containers.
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
