package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.CommentGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Iterator;

public class ConfigNWDataProtectionPolicyNode extends NetWorkerResourceNode {

    protected static String PENDING = "pending" ;
    protected static String STATE = "state" ;

    protected static String POLICY_BRAND = I18N.JI18N(99640, "VMware Protection") ;
    protected static String VMWARE_BACKUP_ACTION = "VMware backup" ;

    protected static String DATA_PROTECTION_POLICIES_TABLE = "table_display";

    protected static GtValue TRUE_VALUE = new GtValue(true);
    protected static GtValue FALSE_VALUE = new GtValue(false);
    protected static GtValue DASH_VALUE = new GtValue("-");
    protected DPPCallback currentListener;

    private boolean refreshSent = false;
    private boolean windowClosed = false;
    private TableGtAttrDisplay table;

     public GtObject getResourceEditorMetaAndInstance(String operation,
				    GtObjectList reInstance)
	throws Exception {
	
	GtObject	dialogMeta	    = Util.getGuiMetaObject(
							 ConfigNWDataProtectionPolicyNode.class,
							 "/oily/nwadmin/meta",
							 "create_data_protection_policy");
	 //Get a list of all actions called "all actions list"
       	GtObjectList	allActionsList	= performRapQuery("NSR action", null,
							  "networker/query_resources",
							  new GtAttrList());

	//Create a hashmap of all actions
	HashMap<String, GtObject> map	= getHashMapForObjects("name", allActionsList);

	GtPath gtpath		            = GtPath.newInstance();
	GtAttrList reInstanceAttrList   = null;
	GtObject    policyActionListObj = null;
	GtObjectList eachPolicyList     = null;

	if( !operation.equals("create_resource") ) {
	    // If we are editing an existing resource............//
	    GtAttrList queryAttributes = new GtAttrList();
	    GtAttr attr = getTableSelection(DATA_PROTECTION_POLICIES_TABLE,
						      "name");
	    // With no table row selected, the first previously selected name is used, so edit needs
	    // either a table selection or attrNameSelected to be non-empty.
	    if(attr == null) {
		attr = attrNameSelected[0];
	    }
	    queryAttributes.addAttr(attr);
 	    GtAttrList list = getTableShowList();
	    list.add(new GtAttr("VBA list") );

	    eachPolicyList = performRapQuery("NSR data protection policy",
						  queryAttributes, getMessage(1),
						  list);

	    // Only the first returned policy is read; the four per-action lists below are taken as
	    // parallel to "policy action list", so index i in each must refer to the same action.
	    if( (eachPolicyList != null) && (eachPolicyList.size() > 0) ) {

		//Get the separate lists of attributes...//
		GtValueList preceedlingActionList = ((GtObject) eachPolicyList.get(0)).getAttrList().getValueListForAttr("preceeding action");
		GtValueList actionConcurrencyList = ((GtObject) eachPolicyList.get(0)).getAttrList().getValueListForAttr("action concurrency");
		GtValueList actionEnabledList = ((GtObject) eachPolicyList.get(0)).getAttrList().getValueListForAttr("action enabled");
		GtValueList taskList = ((GtObject) eachPolicyList.get(0)).getAttrList().getValueListForAttr("policy action list");

		//Create a list of actions in this policy//
		GtObjectList policyTaskList = new GtObjectList();

		//Get the right task from the action list using conc. and enabled values//
		for(int i = 0; i < taskList.size(); i++) {
		    String s = ((GtValue) taskList.get(i)).getStringValue();
		    // The name must exist in the map built from all actions; an action missing from that
		    // query leaves o null and the addAttr below throws.
		    GtObject o = map.get(s);

		    //Add concurrent as attribute...//
		    GtAttr taskConcurrencyAttr = new GtAttr("concurrent");
		    // Only the exact string "y" counts as true; any other value, including "Y", becomes
		    // false.
		    taskConcurrencyAttr.addValue((((GtValue) actionConcurrencyList.get(i)).toString().equals("y")) ?
						 TRUE_VALUE :
						 FALSE_VALUE);
		    o.addAttr(taskConcurrencyAttr);

		    //Add enabled as attribute...//
		    GtAttr actionEnabledAttr = new GtAttr("enabled");
		    actionEnabledAttr.addValue((((GtValue) actionEnabledList.get(i)).toString().equals("y")) ?
					       TRUE_VALUE :
					       FALSE_VALUE);
		    o.addAttr(actionEnabledAttr);

		    //Add Previous as attribute...//
		    GtAttr taskPreviousAttr = new GtAttr("previous");
 		    GtValue preceedingTaskValue = (GtValue) preceedlingActionList.get(i);
		    // A blank or whitespace-only preceding action is shown as "-" so the table never
		    // displays an empty cell.
		    taskPreviousAttr.addValue( (preceedingTaskValue.toString().trim().equals("")) ?
					       DASH_VALUE :
					       preceedingTaskValue);
		    o.addAttr(taskPreviousAttr);
		    
		    o.addAttr(getActionsInPolicies("data_protection_policies", s));
		    policyTaskList.add(o);

		    // Removing the name here is what later keeps this action out of the available-actions
		    // table, because the loop below drops every action no longer in the map.
		    map.remove(s);
		}
		
		//Create a GtObject from the policy task list...//
		policyActionListObj = Util.convertGtObjectListToGtObject(policyTaskList,
							      "data_protection_actions_table");
		
	    }

	    // make name ro   :start//
	    GtAttr nameAttr = dialogMeta.getAttrList().findAttr("name");
	    // In edit mode the name gets the "ro" flag, because the policy name identifies the
	    // resource being queried and edited.
	    GtAttr flags = new GtAttr("flags", new GtValue("ro"));
	    ((GtValue)nameAttr.getValueList().get(0)).getAttrListValue().add(flags)	;
	    // make name ro   :end//

	    // make   changes to display name: start//
	    GtAttr disNameAttr = dialogMeta.getAttrList().findAttr("object_display");
	    GtValueList disNameValueList = disNameAttr.getValueList();
	    GtAttrList disNameAttrList  =
		((GtValue)disNameValueList.get(0)).getAttrListValue();
	    
	    GtValue value = disNameAttrList.getSingleValueForAttr("display_name");
	    String[] strs = {POLICY_BRAND};
	    // For example, editing a policy named "Gold" produces a title of the form "Edit VMware
	    // Protection Policy - Gold".
	    value.setStringValue(GstMessageFormat.format(I18N.JI18N(99641, "Edit {0} Policy"), strs)
				 + " - " + ((GtValue)(attr.getValueList().get(0))).getStringValue());
	    // make   changes to display name: end//
	} else {
		//If the operation is create resource and not edit resource
		//get the meta object and instance corresponding to this node first,
		//and put the start time and interval in the reinstance...
		GtObjectList instanceObjectList = new GtObjectList();
		// The parent fills instanceObjectList with the default instance; only start time and
		// interval are carried over into the new instance.
		super.getResourceEditorMetaAndInstance(operation, instanceObjectList);
		GtObject o = (GtObject) instanceObjectList.get(0);
		GtAttrList instanceAttrList = o.getAttrList();
	        GtAttr startTimeAttr = instanceAttrList.findAttr("start time");
		GtAttr intervalAttr = instanceAttrList.findAttr("interval");
		reInstanceAttrList = new GtAttrList();
		reInstanceAttrList.add(startTimeAttr);
		reInstanceAttrList.add(intervalAttr);
		
		GtObject instanceObject = new GtObject();
		instanceObject.addAttrList(reInstanceAttrList);
		reInstance.add(instanceObject);

		//If the operation is create resource, remove
		//policy description, state and configuration error from ui//
		GtAttr policyDescriptionAttr = gtpath.selectFirstAttr(dialogMeta,
			"/display_desc/attribute_display/components/main_panel/components"+
			 "/properties_panel/components/policy description");

		GtAttr configStatusAttr = gtpath.selectFirstAttr(dialogMeta,
			"/display_desc/attribute_display/components/main_panel/components"+
			 "/properties_panel/components/state");

		GtAttr configErrorAttr = gtpath.selectFirstAttr(dialogMeta,
			"/display_desc/attribute_display/components/main_panel/components"+
			 "/properties_panel/components/configuration error");

			 GtValue v =  gtpath.selectFirstValue(dialogMeta, "/display_desc/attribute_display"+
	                  "/components/main_panel/components/properties_panel/components");

			// These three fields are removed from the properties panel for a new policy since it
			// has no description, state or configuration error yet.
			v.getAttrListValue().remove(policyDescriptionAttr);
			v.getAttrListValue().remove(configStatusAttr);
			v.getAttrListValue().remove(configErrorAttr);
	    
	}

	//If the actions in current list dont match those in "all actions list"
	//remove from all actions list...and build info about policies each actions
	//is present in..//
	Iterator<GtObject> iter = allActionsList.iterator();
	// After the edit loop the map holds only actions not in this policy, so this leaves the
	// actions still available to add; in create mode the map was never trimmed and every action
	// stays.
	while(iter.hasNext() ) {
	    GtObject eachTask = iter.next();
	    GtValue taskName = eachTask.getAttrList().getSingleValueForAttr("name");
	    
	    // Lookup uses toString() while the edit loop keyed by getStringValue(); both must yield
	    // the plain name for the match to hold.
	    if(map.get(taskName.toString()) == null) {
		iter.remove();
	    } else {
		eachTask.addAttr(getActionsInPolicies("data_protection_policies",
						      taskName.getStringValue()) );
	    }
	}

	//Convert allActionsList to a GtObject
	GtObject o = Util.convertGtObjectListToGtObject(allActionsList,
						 "data_protection_available_actions_table");
	
	//Add the policy's actions and the policy's own attributes//
	if(policyActionListObj != null) {
	    o.addAttrList(policyActionListObj.getAttrList());
	    o.addAttrList(((GtObject) eachPolicyList.get(0)).getAttrList());
	}

	//Get list of VBA servers...//
	GtValueList vbaNameList = new GtValueList();
	GtObjectList vbaList = performRapQuery("NSR VBA Server", null,
				     "networker/query_resources",
				     new GtAttrList());
		for(int i = 0; i < vbaList.size(); i++) {
		    GtObject eachVba = (GtObject) vbaList.get(i);
		    GtAttrList eachVbaAttrList = eachVba.getAttrList();
		    // VBA servers whose state is exactly "delete pending" are left out of the domain
		    // choices; a server with no state is kept.
		    boolean vbaStateDeletePending = false;
		    
		    GtValue stateValue = eachVbaAttrList.getSingleValueForAttr("state");
		    if(stateValue != null) {
			String state = stateValue.toString();
			if(state.equals("delete pending")) {
			    vbaStateDeletePending = true;
			}
		    }
		    if(!vbaStateDeletePending )  {
			vbaNameList.add(eachVbaAttrList.findSingleValueForAttr("name") );
		    }
		}

		GtAttr vbaDomainAttr = gtpath.selectFirstValue(dialogMeta, "/display_desc/attribute_display"+
			"/components/client_selection_main_panel/components").getAttrListValue().findAttr("domain");
			vbaDomainAttr.addValueList(vbaNameList);
		dialogMeta.getAttrList().findAttr("VBA list");

	//For a new policy the first attribute goes into the instance built above,
	//otherwise the whole object is the instance//
	if(reInstanceAttrList != null && o != null && o.getAttrList() != null){
		reInstanceAttrList.add(o.getAttrList().get(0));
	} else {
	        reInstance.add(o);
	}

 	return dialogMeta;
    }

    GtAttr getActionsInPolicies(String key, String actionName) throws Exception {

	//Query to get the list of policies in which this action is present...//
	GtValueList list = getActionsInPoliciesValueList(key, actionName);
	GtAttr attr = addAttr(null, key, list,
				 false);
	return attr;
    }

    protected void processPostCommit() throws Exception {
	refreshHeirarchy(this, false);
    }

    /**
     * Queries every data protection policy whose action list contains this action and returns
     * their names, one value per policy; no match gives an empty list.
     */
    GtValueList getActionsInPoliciesValueList(String key, String actionName)
	throws Exception {
	
	GtAttrList queryAttributes = new GtAttrList();	
	queryAttributes.addAttr(new GtAttr("policy action list", new GtValue(actionName) ));
	
	GtObjectList policiesActionAppearsInList = performRapQuery("NSR data protection policy",
					       queryAttributes,
					       getMessage(1),
					       new GtAttrList(new GtAttr("name")) );
		    
	GtValueList list = new GtValueList();
	for(int i = 0; i < policiesActionAppearsInList.size(); i++) {
	    GtObject object = (GtObject) policiesActionAppearsInList.elementAt(i);
	    GtValue policy = object.getAttrList().getSingleValueForAttr("name");
	    list.add(policy);
	}

	return list;
    }

    public void customizeCopyProcess(GtObject dialogMeta,
						      GtObject instance,
						      GtAttrList initialValues)
	throws Exception {
	customizeForCopy(instance, dialogMeta,initialValues);
	
    }

    public static class ConfigDPPCopyAction extends RapResourceCopyAction {
	protected void launchResourceEditor() {
	    GtObject instance = null;
	    GtObject meta = null;

	    try {
		GtObjectList ol = new GtObjectList();
		// The copy is built from the edit-mode meta and instance of the selected policy, then
		// launched as a create so a new resource is saved.
		meta = node.getResourceEditorMetaAndInstance("edit_resource",ol);
		if(ol.size() > 0) {
		    instance = (GtObject) ol.objectAt(0);
		}

	    } catch (Exception e) {
		GwtDialog.exceptionDialog(getServiceProvider(), e);
		return;
	    }

	    RapResourceNode.ResourceEditorListener listener =
		new RapResourceNode.ResourceEditorListener(node,true,meta);

	    // Without an instance nothing is launched, so a copy with no returned instance does
	    // nothing.
	    if (instance!= null) {
		node.launchResourceEditor(
			listener,
			"create_resource",
			instance.getAttrList(),
			true
		    );
		}
	}
    }

    public boolean doSortChildren() {return true;}

    // Access to node-specific preference dialog settings
    protected String getEditorPreferencesKey() {
	return "Data_Protection_Policy_Properties";
    }

  class DPPNodeDefaultTableGtAction
    extends NavigationNode.DefaultTableGtAction {

    public DPPNodeDefaultTableGtAction() {
      super(ConfigNWDataProtectionPolicyNode.this,
          ConfigNWDataProtectionPolicyNode.DATA_PROTECTION_POLICIES_TABLE);
    }

    public void gtActionPerformed(GtActionEvent e) {
	super.gtActionPerformed(e);
	Object o = e.getSource();
	if (o instanceof TableGtAttrDisplay) {
	    ConfigNWDataProtectionPolicyNode.this.table = (TableGtAttrDisplay) o;
	}

	NavigationNode[] selection =
	    ConfigNWDataProtectionPolicyNode.this.getSelectionManager().getSelection();
	// Only a selectionChanged on a data protection policy node updates the start action's enabled
	// state.
	if (selection != null &&
	    selection[0] instanceof ConfigNWDataProtectionPolicyNode &&
	    e.getCommand().equals("selectionChanged")) {

	    BasicAction[] actions = ConfigNWDataProtectionPolicyNode.this.getDetailsActions();
	    if(actions != null) { 
		TableGtAttrDisplay table=(TableGtAttrDisplay)e.getSource(); 
		int[] selectedRows = table.getSelectedRowIndices(); 
		boolean enable = true;
			// The start action is disabled when no row is selected or when the first selected
			// row's state contains "pending".
			if(selectedRows.length > 0) { 
			    GtValue eachRow=table.getRowData( table.getSelectedRowIndices()[0] ); 
			    GtValue configStatus = eachRow.getAttrListValue().getSingleValueForAttr(
						ConfigNWDataProtectionPolicyNode.STATE); 
			    if(configStatus != null){ 
				String configStatusStr = configStatus.getStringValue(); 
				if(configStatusStr.indexOf(ConfigNWDataProtectionPolicyNode.PENDING) != -1 ){ 
				    enable = false; 
				}
			    } 
			} else if(selectedRows.length == 0) { 
			    enable = false; 
				} 
			ConfigNWDataProtectionPolicyNode.this.enableDisableActionList( 
			    enable, 
			    new BasicAction[] { 
				ConfigNWDataProtectionPolicyNode.this.getRootNode().getDetailsActionForNode( 
				    selection[0].getClass(), 
				    ConfigPolicyStartAction.class)}); 
		    }
	}
    }
    }

    public GwtDialog getResourceEditorDialog() {
       return super.getResourceEditorDialog();
    }

	protected GtActionListener updateRapResourceCallback(GtActionListener listener) {
		currentListener =
	new DPPCallback(this, ((RapResourceNode.ResourceEditorListener)listener).isNewResource());
		return currentListener;
	}

      	public GtObject getTaskResourceMeta(boolean create, String type, int messageID,
						     GtObjectList createInstance)
	throws Exception {
	    return  retrieveResourceMeta(create, type, messageID,
						       createInstance) ;
	}

    static GtAttr addAttr(
	GtValue table, String key,
	GtValueList list, boolean add) {
	GtAttr attr = new GtAttr(key);
	// The attribute is always given type 6; when add is false the table argument is never read and
	// may be null.
	attr.setType(6);
	attr.addValueList(list);

	if(add) {
	    table.getAttrListValue().add(attr);
	}
	return attr;
    }

    private DPPMessageCallback getMessageCallBack( ConfigNWDataProtectionPolicyNode node ){
	DPPMessageCallback dppMessageCallback = new DPPMessageCallback();
	dppMessageCallback.setNode( node );
	return dppMessageCallback;
    }

    private class DPPMessageCallback implements ServiceProvider.GtMessageCallback{
        ConfigNWDataProtectionPolicyNode node;

        private void setNode( ConfigNWDataProtectionPolicyNode node ){
            this.node = node;
        }
        /**
         * The details pane is refreshed only while the window is open; a policy leaf is refreshed
         * only when it is pending or in error, any other selected node always. The hierarchy is
         * refreshed in every case.
         */
        public void response(GtMessageResponse response) {
	
		if ( !windowClosed && node.getSelectionManager().getSelection()!= null && node.getSelectionManager().getSelection().length > 0  ){
			if (node.getSelectionManager().getSelection()[0] instanceof ConfigNWDataProtectionPolicyLeaf
				&&  ((ConfigNWDataProtectionPolicyLeaf)node.getSelectionManager().getSelection()[0]).isPolicyPendingOrError() ) {
					node.getSelectionManager().getSelection()[0].refreshDetailsPane();
				} else if ( !(node.getSelectionManager().getSelection()[0] instanceof ConfigNWDataProtectionPolicyLeaf) ){
					node.getSelectionManager().getSelection()[0].refreshDetailsPane();
				}
		}
	
	node.refreshHeirarchy( node, false );
        }
        /**
         * Clearing refreshSent when the message completes allows another refresh to be sent.
         */
        public void finished() {
            refreshSent = false;
        }
    }

    public void nodeDestroyed()
   { 
	// Set so that late message responses stop refreshing the details pane of a destroyed window.
	windowClosed= true;
   }

    public static class DPPCallback extends RapResourceNode.ResourceEditorListener {

  	private TableGtAttrDisplay.ChooseColumnsAction availbleTaskChooseColumns =
	    new TableGtAttrDisplay.ChooseColumnsAction();
  
  	private TableGtAttrDisplay.ChooseColumnsAction taskChooseColumns =
	    new TableGtAttrDisplay.ChooseColumnsAction();

	private TableGtAttrDisplay availableTasksTable;
	private TableGtAttrDisplay dPPActionsTable;
	private ButtonGtOrnamentDisplay addButton;
	private ButtonGtOrnamentDisplay removeButton;
	private ButtonGtOrnamentDisplay editButton;
	private ButtonGtOrnamentDisplay editButton1;
	private ButtonGtOrnamentDisplay deleteButton;
	private ButtonGtOrnamentDisplay deleteButton1;
	private ButtonGtOrnamentDisplay newButton;
	private GtValue policyNameValue;
	private	CommentGtOrnamentDisplay exception;
    private boolean hadCloneActions;

   DPPCallback(RapResourceNode node, boolean newResource) {
	super(node, newResource);
	setPolicyName( node, newResource );

    }

	private boolean isVbaSaveInternalPool(GtValue vbasaveRow) {
		GtAttr destPoolAttr = vbasaveRow.getAttrListValue().getAttr("destination pool");
		String destPool = destPoolAttr.getValueList().getFirstValue().toString();
		// Only the exact pool name "Default Pool VBA Internal" counts as the internal pool.
		if(destPool.equals("Default Pool VBA Internal")) {
			return true;
		}
		return false;
	}

	// Searches the component tree for a button or comment with the given name
	private Component getComponent(String componentName, Component component) {
		Component found = null;
		if((Object) component instanceof ButtonGtOrnamentDisplay) {
			ButtonGtOrnamentDisplay button = (ButtonGtOrnamentDisplay)(Object)component;
			if(button.getName() != null) {
				if(button.getName().equals(componentName)) {
				    return component;
				}
			}
		} else if((Object) component instanceof CommentGtOrnamentDisplay) {
		    CommentGtOrnamentDisplay comment = (CommentGtOrnamentDisplay)(Object)component;
			if(comment.getName() != null) {
				if(comment.getName().equals(componentName)) {
				    return component;
				}
			}			
		}
		
		for(Component child : ((Container)component).getComponents() ) {
			found = getComponent(componentName, child);
			if(found != null) {
				return found;
			}
		}
		return found;
	}

    /**
     * An index of -1 means that kind of action is not present; each present kind is named in the
     * message, joined by " or ".
     */
    private void displayCyclicException(int rootActionIndex, int backupActionIndex,
										String policyActionName) {
		StringBuffer sb = new StringBuffer();
		if(rootActionIndex != -1) {
			sb.append(VMWARE_BACKUP_ACTION + " action");
		}

		if(backupActionIndex != -1) {
			if(sb.length() != 0) {
				sb.append(" or ");
			}
			sb.append("VBA checkpoint backup action");
		}

		String[] strs = {policyActionName, sb.toString(), "VBA checkpoint discover"};
		
		boolean matchedAction = false;
		int discoverActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint discover");
		if(discoverActionIndex != -1) {
			GtValue discoverActionValue = dPPActionsTable.getRowData(discoverActionIndex);
			String discoverActionName = discoverActionValue.getAttrListValue().findSingleValueForAttr("name").getStringValue();
			// If the action is itself the checkpoint discover action, it gets the "cannot have a
			// previous action" warning instead of the cyclic-dependency warning.
			if(discoverActionName.equals(policyActionName)) {
				matchedAction = true;
				exception.setText(
				GstMessageFormat.format(I18N.JI18N(102883, "Warning: {0} " +
						"is of type {2} and cannot have a previous action."), strs));
			}
		}
		if(!matchedAction) {
			    exception.setText(
					GstMessageFormat.format(I18N.JI18N(102884, "Warning: {0} " +
						"is causing a cyclic dependency since it is not linked to {1}."), strs));
         }		
	}

}

}
