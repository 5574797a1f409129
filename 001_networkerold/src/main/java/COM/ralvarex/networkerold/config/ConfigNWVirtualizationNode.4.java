package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.KeyStroke;

public class ConfigNWVirtualizationNode extends NetWorkerResourceNode {

   // current view type: "map_view" or "table_view"
   public static String viewType = "map_view";

   // matching pattern for VM names, see getStrippedName(String name)
   private static Pattern nameMatch = Pattern.compile ("[a-zA-Z_\\.\\-0-9]+");

   public static class PolicyNewAction extends RapResourceNewAction 
   {
       public PolicyNewAction(GtAttrList al) {
	   this.al = al;
       }

       public PolicyNewAction() {
	  super(I18N.JI18N(106043,"New Policy"), null, null, null,
		new MenuLocation(10L,10L)
                );
       }

       /**
        * The editor is aimed at the data protection policy node, and that node's details metadata
        * is loaded first. A failure in either step is ignored, so the editor still opens.
        */
       public void performAction(ActionEvent ae) {
	   try
	   {
	     ConfigNWVirtualizationNode vNode = 
	  	(ConfigNWVirtualizationNode)getSelection();
	     ConfigNWDataProtectionPolicyNode dppPolicyNode = vNode.getDPPPolicyNode();
	     node = dppPolicyNode;
	    
	     dppPolicyNode.getDetailsMetaInfo();
	   }
	   catch (Exception e)
	   {
	     // ignore exception and proceed
	   }
	   // Opened with no preset attributes.
	   launchResourceEditor((GtAttrList)null);
       }
       private GtAttrList al;
   }

  public static class MappingZoomInAction extends BasicAction {
    public MappingZoomInAction() {
      super(I18N.JI18N(67478, "Zoom In"), null,
            new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60L, 30L),
            null, new MenuLocation(30L, 10L));
    }

    public void performAction(ActionEvent ae) {
      ConfigNWVirtualizationNode node =
          (ConfigNWVirtualizationNode)getSelection();

      // Each map command sends a one-entry attribute list under "map_display".
      GtAttrList al = new GtAttrList();
      al.addAttr(new GtAttr("zoom", new GtValue("zoom_in")));
      GtAttr attr = new GtAttr("map_display", new GtValue(al));
      node.getPanel().updateMeta(attr);
    }

    public KeyStroke getAccelerator() {
      // Ctrl with the plus key.
      return KeyStroke.getKeyStroke(KeyEvent.VK_PLUS,
                                    InputEvent.CTRL_DOWN_MASK);
    }
  }

  public static class MappingZoomOutAction extends BasicAction {
    public MappingZoomOutAction() {
      super(I18N.JI18N(67479, "Zoom Out"), null,
            new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60L, 40L),
            null, new MenuLocation(30L, 20L));
    }

    public void performAction(ActionEvent ae) {
      ConfigNWVirtualizationNode node =
          (ConfigNWVirtualizationNode)getSelection();

      GtAttrList al = new GtAttrList();
      al.addAttr(new GtAttr("zoom", new GtValue("zoom_out")));
      GtAttr attr = new GtAttr("map_display", new GtValue(al));
      node.getPanel().updateMeta(attr);
    }

    public KeyStroke getAccelerator() {
      return KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
                                    InputEvent.CTRL_DOWN_MASK);
    }
  }

  public static class MappingZoomAreaAction extends BasicAction {
    public MappingZoomAreaAction() {
      super(I18N.JI18N(67480, "Zoom Area"), null,
            new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60L, 50L),
            null, new MenuLocation(30L, 30L));
    }

    public void performAction(ActionEvent ae) {
      ConfigNWVirtualizationNode node =
          (ConfigNWVirtualizationNode)getSelection();

      GtAttrList al = new GtAttrList();
      al.addAttr(new GtAttr("zoom_area", new GtValue(true)));
      GtAttr attr = new GtAttr("map_display", new GtValue(al));
      node.getPanel().updateMeta(attr);
    }
  }

  public static class MappingFitContentAction extends BasicAction {
    public MappingFitContentAction() {
      super(I18N.JI18N(67481, "Fit Content"), null,
            new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60L, 60L),
            null, new MenuLocation(30L, 40L));
    }

    public void performAction(ActionEvent ae) {
      ConfigNWVirtualizationNode node =
          (ConfigNWVirtualizationNode)getSelection();

      GtAttrList al = new GtAttrList();
      al.addAttr(new GtAttr("fit_content", new GtValue(true)));
      GtAttr attr = new GtAttr("map_display", new GtValue(al));
      node.getPanel().updateMeta(attr);
    }      

    public KeyStroke getAccelerator() {
      return KeyStroke.getKeyStroke(KeyEvent.VK_0,
                                    InputEvent.CTRL_DOWN_MASK);
    }
  }

  // method to strip the name of things that would make our regex not very happy
  private String getStrippedName(String name) {
    // A null name throws here, before the try block.
    Matcher matcher = nameMatch.matcher(name);
    String tmp;
    try {
      // Only the first run of allowed characters is kept. For example, "web-01 (old)" becomes
      // "web-01". A name with no allowed character at all comes back unchanged.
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
    GtAttrList al = new GtAttrList();
    al.addAttr(new GtAttr("overview", new GtValue(false)));
    GtAttr attr = new GtAttr("map_display", new GtValue(al));
    // This may run before a panel exists, so null is tolerated here.
    if (getPanel() != null)
       getPanel().updateMeta(attr);
  }

  public String[] getResourceModifyButtons(String title) 
  {
    // Creating a resource shows no modify buttons; every other title defers to the parent.
    if (title != null &&
	title.equals("create_resource"))
    {
      return null;
    }
    return super.getResourceModifyButtons(title);
  }

  public static class VisualizationModeAction extends GroupAction 
  {
    public static Vector actions = new Vector();

    public VisualizationModeAction() 
    {
      // The map entry is passed as the starting choice, matching the initial viewType of
      // "map_view".
      super(GROUPS, ICONS, 
	new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 50L, 20L),
	new ToolBarLocation(150L, 10L), 
	new MenuLocation(30L, 0L),
	GtConstants.GTV_MAP_STR);
      // Every constructed instance is kept in the shared static list.
      actions.addElement(this);
    }

    public void performAction(ActionEvent ae) 
    {
      String newView = null;
      // getSelected() is read only after the group action has handled the event.
      super.performAction(ae);
      ConfigNWVirtualizationNode node = 
         (ConfigNWVirtualizationNode)getSelection();

      if (node != null) 
      {
        if (getSelected().equals(GtConstants.GTV_TABLE_STR)) {
          newView = "table_view";
          // Leaving the map hides its overview before the table is shown.
          node.closeViewDialog();
        } else if (getSelected().equals(GtConstants.GTV_MAP_STR)) {
          newView = "map_view";
        }
        // viewType is static, so this switches the view for every instance of this node.
        viewType = newView;
        node.getPanel().displayObject(node.getDetailsInstanceObject());
        // A null selection puts the details actions back into their no-selection state for the new
        // view.
        node.handleSelection(null);
      }
    }
    /**
     * GROUPS, ICONS and ACCELERATORS are matched by index: table with Ctrl+T, then map with
     * Ctrl+M.
     */
    private static final String GROUPS[] = 
                { GtConstants.GTV_TABLE_STR, GtConstants.GTV_MAP_STR };
    private static final KeyStroke ACCELERATORS[] = {
      KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK)};

    public KeyStroke[] getAccelerators() 
    {
      return ACCELERATORS;
    }
    private static final String ICONS[] = { "i_tool_table_18", "i_mapview_18" };
  }

  public BasicGtAction[] getDetailsGtActions() {
    // The array order fixes the order of the click, table and tooltip callbacks.
    BasicGtAction[] gtActions = new BasicGtAction[3];
    gtActions[0] = new MappingClickGtAction();
    gtActions[1] = new TableSelectionCallback();
    gtActions[2] = new MappingToolTipGtAction();
    return gtActions;
  }

  public class MappingToolTipGtAction extends BasicGtAction {
    public MappingToolTipGtAction() {
      super("tooltip action", "map_display");
    }

    /**
     * No response is sent unless the node has protected containers or a VBA. The node's attribute
     * list must carry a "name".
     */
    public void gtActionPerformed(GtActionEvent ae) {
      String command = ae.getCommand();
      if (command.equals("mapping_node_tooltip")) {
        Object o = ae.getData();
        GNode gnode = (GNode)o;
        GtAttrList attrList = gnode.getAttrList();
        GtAttr protectedContainers = attrList.getAttr("protected_containers");
        GtAttr vbas = attrList.getAttr("vba");
        if (!(protectedContainers == null && vbas == null)) {
          ae.respond(getVMToolTip(attrList.getSingleValueForAttr("name").getStringValue(),
                                  protectedContainers,
                                  vbas));
        }
      }
    }
  }

  public BasicAction[] nodeActionsToEnable() {
    BasicAction actions[] =super.nodeActionsToEnable();
    if (actions == null)
       return null;
    return actions;
  }

  public BasicAction[] detailsActionsToEnable() 
  {
    BasicAction mapActions[] =  getMapActions();
    int baseLength = inMapView() ? mapActions.length : 7;
    // In table view baseLength is 7, so the array has 14 slots: 0-6 hold the policy and VBA
    // actions, slot 7 the view switch, and 8-13 stay null. In map view baseLength is 6
    // (getMapActions' length). The six map actions are then copied over slots 2-7, and slot 6 is
    // written again below.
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
    // The copy starts at slot 2, so in map view slots 0 and 1 keep the new-policy and
    // policy-properties actions. The map actions replace whatever the copy range covers.
    if (inMapView()) {
      System.arraycopy(mapActions, 0, actions, 2, mapActions.length);
    }
    actions[baseLength] = getRootNode().getDetailsActionForNode(
                 this.getClass(),VisualizationModeAction.class);
         
    return actions;
  }

  public class TableSelectionCallback extends NavigationNode.DefaultTableGtAction {
    public TableSelectionCallback() {
      super(ConfigNWVirtualizationNode.this);
    }

    public void gtActionPerformed(GtActionEvent ae) {
      ConfigNWVirtualizationNode node = ConfigNWVirtualizationNode.this;
      String command = ae.getCommand();

      if (command.equals("selectionChanged")) {
   	TableGtAttrDisplay table =  (TableGtAttrDisplay)ae.getSource();
        // Sign-on happens only when rows are actually selected, but handleSelection runs even for
        // an empty table selection.
        int selCount = table.getSelectedRowCount();
        if (selCount != 0)
          tableSignedOn((TableGtAttrDisplay)ae.getSource());
        node.handleSelection(ae.getValueList());
      } else if (ae.getCommand().equals("doubleClick")) {
        // Only the first double-clicked row is checked. The default handling runs only when that
        // row has both a name and a resource identifier; otherwise the click is ignored.
        GtAttrList al = ae.getValueList().valueAt(0).getAttrListValue();
        GtAttr na = null;
        GtAttr ri = null;
        na = al.getAttr("name");
        ri = al.getAttr("resource identifier");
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

    // A null or empty selection skips the sorting below and falls through to disable the six
    // selection actions.
    if (vl != null && vl.size() != 0)
    {
           List<GtAttrList> policyPropertiesList = new ArrayList<GtAttrList>();
           List<GtAttrList> vbaPropertiesList = new ArrayList<GtAttrList>();
	   List<GtAttrList> launchVBAConfigureList = new ArrayList<GtAttrList>();
           List<GtAttrList> launchVBAList = new ArrayList<GtAttrList>();
           List<GtAttrList> removePolicyList = new ArrayList<GtAttrList>();
           List<GtAttrList> addPolicyList = new ArrayList<GtAttrList>();
	   for (int i = 0; i < vl.size(); i++) {
	        al = vl.valueAt(i).getAttrListValue();
                GtValueList policies= al.getValueListForAttr("policy");
		// Rows carrying node_object_subtype count toward no action at all, not even add-policy.
		GtAttr subTypeAttr = al.getAttr("node_object_subtype");
		if (subTypeAttr != null) {
		  continue;
		}
                // A row with at least one policy enables properties, VBA properties, configure and
                // launch. It enables remove only if it is also protected by a policy VBA. A row
                // with no policy, or an empty list, enables only add.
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

           if (policyPropertiesList.size() > 0) {
             propA.setEnabled(true);
             // The action receives exactly the rows that qualified for it, not the whole
             // selection.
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

        // Only two slots are filled, and the third stays null.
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

  public ConfigNWGroupNode getGroupNode()
  {
    // Climbs past any chain of virtualization nodes to the first other ancestor, then returns that
    // ancestor's first child of the wanted type, or null. Callers need such an ancestor to exist,
    // since p.getChildren() is called on whatever the loop stops at.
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

  public static class GroupPropertiesAction extends RapResourcePropertiesAction 
  {
      /**
       * Edits the group node, not this one. The query carries the selected node's name, or nothing
       * when no node is selected.
       */
      public void performAction(ActionEvent ae)
         throws BasicAction.UnsupportedSelectionException
      {
  	  try
          {
	     ConfigNWVirtualizationNode vNode =
    		(ConfigNWVirtualizationNode)getSelection();
	     ConfigNWGroupNode group = vNode.getGroupNode();
	     node = group;
	     GtAttrList selected = vNode.getSelectedNode();
	     GtAttrList query = new GtAttrList();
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
	      // Only the first query result is used, and its resource number must be generated before
	      // identification. Any failure, including an empty result, is swallowed and the editor
	      // still opens.
	      group.identifyResourceFromAttrList(res.objectAt(0).getAttrList());
	  }
          catch (Exception e) { }
	  launchResourceEditor();
      }
  }

}
