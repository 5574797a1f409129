package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
 * Navigation node for the NetWorker Groups.
 * Its children are one leaf per group.
 *
 */

public class ConfigNWGroupNode extends NetWorkerResourceNode {

	/**
     *  Default No Argument constructor
     *
     */
    public ConfigNWGroupNode() {
    	super();
    }
     
    /**
     *  Group node constructor
     *
     *  @param server2 The server name selected in the Server ComboBox
     *  @param rootNode	The root node of the Navigation Panel
     *	@param service ServiceProvider.
     *
     */

    public ConfigNWGroupNode(String server2, RootNavigationNode rootNode, ServiceProvider service) {
		super(server2, "NSR group",
				   NetWorkerConstants.GTV_NSRTYPE_GROUP_PL ,  "i_tree_group_16", rootNode, service);
	}


    public boolean allowsChildren()
    {
        return true;
    }

    /**
     *  Build all the Group leaves.
     *
     */
    public NavigationNode[] buildChildren()
    {
        NavigationNode[] children = null;

        // Metadata is fetched only once. A fetch failure is ignored, so the instance data below
        // may be null and the node then has no children.
        if (getResourceMeta()==null)
        {
            // Retrieve and process config information; failures are ignored here.
            try {
                     getDetailsMetaInfo();
            } catch (Exception exception) {};
        }

        
        GtObject instanceData = getDetailsInstanceObject();
        if (instanceData!= null && instanceData.getAttrList()!=null)
        {
        	GtValueList groupList = instanceData.getAttrList().getValueListForAttr("table_display");
        	if (groupList!=null)
	        {
	            int groupCount = groupList.size();
				// The result is null when there is no instance data or no table; it is not an
				// empty array. Callers must handle the null.
				children = new NavigationNode[groupCount];

	            for (int i=0; i < groupCount; i ++)
	            {
 	                GtValue group = groupList.valueAt(i);
	                // Create a leaf for each group
	                GtAttrList  attrl = group.getAttrListValue();
	                // Each table row must have a "name", and it becomes both the leaf label and
	                // the group name it uses for queries.
	                GtValue value = attrl.getSingleValueForAttr("name");
	                String groupName = value.getStringValue();
	                children[i] = new ConfigNWGroupLeaf(getServer(), groupName, getRootNode(), getServiceProvider());
	            }
        	}        	
        	return children;
        }
        return children;
    }
    
    public boolean doSortChildren()
    {
        return true;
    }

    protected void processMeta(GtObject metaObj) throws Exception
    {
		if (metaObj == null) return;
	}
	
	public static void patchStartTime(GtObject metaObj) {
        // This assumes that "display_desc" and "attribute_display" are present; if either is
        // missing, a NullPointerException is thrown. Only a missing "start time" is tolerated.
        GtAttrList dispDescriptor = metaObj.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue();
        GtAttrList attrDisplay = dispDescriptor.getSingleValueForAttr("attribute_display").getAttrListValue();
        GtAttr attr = attrDisplay.findAttr("start time");

    	if (attr == null) return;
    	GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
    	GtValue val = (GtValue)al.getSingleValueForAttr("control");
    	//we want time only for start time.
    	val.setStringValue("Time");
    	al.addAttr(new GtAttr("date_format", new GtValue("time_only_date")));
    }

	/**
	 * Returns and array of GTNodeAction classes that should be enabled on an Details PopUp Menus
	 *
	 * @return An Array of Classes of BasicAction
	 */
	public Class[] getDetailsActionClasses()
	{
		Class[] tmp = super.getDetailsActionClasses();
		// Two actions are appended after the inherited details actions: copy with clients, then
		// start.
		Class[] classes = new Class[tmp.length + 2];

		System.arraycopy(tmp, 0, classes, 0, tmp.length);

		classes[tmp.length] = CopyWithClientsAction.class;
		classes[tmp.length+1] = ConfigGroupRunAction.class;
		
		return classes;
	}
	
    /**
     *  Queries the names of all groups on the server.
     */
	public GtObjectList getGroups()
	{
        GtObjectList res = null;
        GtObject query = new GtObject();
		// The server name is added even when it is null, unlike the client updates.
		query.addAttr(new GtAttr("server_name", new GtValue(getServer())));
        GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR group")));
		query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

        GtAttrList wantedAttrs = new GtAttrList();
        wantedAttrs.addAttr(new GtAttr("name"));
		query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));

		String message = getMessage(1);

		try
    	{
            //Send message 
        	res = getServiceProvider().sendMessage(message, query, message);
        }
        catch (Exception e)
        {
            //Show Exception
        	GwtDialog.exceptionDialog(getServiceProvider(), e);
        }

        // Returns null if the send failed, after the error dialog has been shown.
        return res;
    }

    private GtObjectList getClients() throws Exception {
        GtObjectList res = null;
        // Get Group name from Instance
        if (getNameSelected()!=null) {
            // Only the first selected name is used. If nothing is selected, the result is null.
            String group = getNameSelected()[0].getValueList().valueAt(0).getStringValue();
            GtAttrList queryAttributes = new GtAttrList();
            queryAttributes.addAttr(new GtAttr("group", new GtValue(group)));
            GtAttrList wantedAttributes = new GtAttrList();
            wantedAttributes.addAttr(new GtAttr("group", new GtValue("string")));
            res = performRapQuery("NSR client", queryAttributes, "networker/query_resources", wantedAttributes);

        }
        return res;
    }
    
    /**
     * This is a static flag shared by every group node. It is set by the copy actions and cleared
     * on the next processAction, on cancel, or when no copy editor comes up, so two overlapping
     * copies interfere with each other.
     */
    public static boolean copyWithClients = false;
    
    protected void processAction(GtObject resource, int mode) throws Exception
    {
    	if (resource==null) return;
    	if (copyWithClients) {
        	// The flag is cleared before querying, so a failure below will not make a later plain
        	// copy also copy the clients.
        	copyWithClients = false;
        	GtValue newGroup = resource.getAttrList().getSingleValueForAttr("name");
        	GtObjectList res = getClients();
            if (res==null || res.size()==0) return;
            for (int i = 0; i < res.size(); i++) {
            	GtObject query = new GtObject();
            	query.addAttr(new GtAttr("server_name" , new GtValue(getServer())));
            	query.addAttr(new GtAttr("type" , new GtValue("NSR client")));
            	GtObject item = res.objectAt(i);
            	GtAttrList attributes = item.getAttrList();
            	GtAttr resid = attributes.getAttr("resource identifier");
            	// Each client gets its own query object. Each client's
            	// group list gains the new copy's name.
            	query.addAttr(resid);
            	GtAttr groups = attributes.getAttr("group");
            	groups.addValue(newGroup);
            	query.addAttr(groups);            
            	getServiceProvider().sendMessage(getMessage(5), query);
            }
        }
    }

    protected void processCancelCommand() {
      // Clearing the flag on cancel keeps a cancelled copy-with-clients from applying to the next
      // save.
      copyWithClients = false;  
    }
    
    /**
     *  This method is called to indicate TableInfo should be used for instance query.
     */
    protected boolean isTableMinQuery()
    {
        return true;
    }
    
    public static class CopyWithClientsAction extends RapResourceCopyAction {
        public CopyWithClientsAction()
        {
            super( NetWorkerConstants.GTV_COPY_WITH_CLIENTS, null,
                   new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 30, 20),
                   null,
                   new MenuLocation(20,20));
        }
        
        public void performAction(ActionEvent event) throws UnsupportedSelectionException {
        	copyWithClients = true;
        	try {
        		super.performAction(event);
        	} finally {
        		clearUnlessEditorShown();
        	}
        }

        /**
         * Clears the flag when no copy editor came up, since then neither OK nor Cancel will clear
         * it and the next save would copy the clients.
         */
        protected void clearUnlessEditorShown() {
        	if (node == null || node.getResourceEditorDialog() == null
        			|| !node.getResourceEditorDialog().getWindow().isVisible()) {
        		copyWithClients = false;
        	}
        }
    }

    public static class CopyWithClientsActionFromParent extends CopyWithClientsAction {
        /**
         * @see BasicAction#performAction(ActionEvent)
         */
        public void performAction(ActionEvent e)
        {
            NetWorkerResourceNode originalNode = (NetWorkerResourceNode)getSelection();

            if(originalNode == null) return;
            
            // The copy runs on the parent group node, so the editor's resulting save reaches that
            // node's processAction.
            node = (ConfigNWGroupNode)originalNode.identifyNodeInParentFolder();//Get the parent group node

            if ( node != null ) {
            	copyWithClients = true;
            	launchResourceEditor();
            	clearUnlessEditorShown();
            }
        }
    }
    
    /**
     * Implements a run action that starts the selected groups.
     */
    public static class ConfigGroupRunAction extends BasicAction
	{
        NetWorkerResourceNode node;
        
        public ConfigGroupRunAction()
        {
            super(   I18N.JI18N(16639, "Start"), null,
                     new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 35, 35),
                     null,
                     new MenuLocation(25,30));
        }

        public void performAction(ActionEvent event)
        {
            try {
                // Get the selected node from the tree
                node = (NetWorkerResourceNode) getSelection( );
                // A group node starts every selected row. A leaf looks up its single group by
                // name.
                GtPath gtpath = GtPath.newInstance();
            	GtValueList resVl = null; // List that holds RI information
            	String groupName = null;// Group Nmae as in resource
            	// Node is a group node
            	if (node instanceof ConfigNWGroupNode) {           		
            		GtAttr selAttr = node.getPanel().getSelection("table_display");
            		// Get list of values that represent the Resource Identification Number
	            	resVl = gtpath.selectValues( selAttr, "table_display/resource identifier");
	            	// Create a GtValue of the resource name of the Group.
	            	GtValue nameVal = gtpath.selectFirstValue(selAttr, "table_display/name");
	            	groupName = (nameVal).toString();// Get Group name
            	}
                // Node is a Client (Group ) leaf      			
            	else if (node instanceof ConfigNWGroupLeaf) {
            		// Get the configureNWGroup resource Name
            		groupName = node.getNodeName();
            		// Get a list of Values that contains the group Resource Identification Number.
            		GtAttrList showList = new GtAttrList();//list that hold list of attributes to display
                	showList.addAttr(new GtAttr("resource identifier", new GtValue("string")));
                	GtAttrList queryAttrs = new GtAttrList();
            		queryAttrs.addAttr(new GtAttr("name", new GtValue(groupName)));
            		GtObjectList res = node.performRapQuery("NSR group", queryAttrs, "networker/query_resources", showList);
            		if (res != null && res.size() > 0) //if there is at least one node
            			resVl = GtPath.newInstance().selectValues((GtObject)res.get(0), "resource identifier");
            	}// if statement
            	// If at least one group was found
            	if (resVl != null && resVl.size() > 0) {
            		// In case a user selects multiple nodes to start, message must be generic
            		String message = (I18N.JI18N(33727, "Are you sure you want to start selected groups?"));
            		// When exactly one group will be started, the prompt names it. Otherwise a
            		// generic message is used.
            		if (resVl.size() == 1) {//if there is only one Start Node, message personalized as below            			
	            		String[] args = {groupName };
						message = GstMessageFormat.format(I18N.JI18N(33724, "Are you sure you want to start group {0}?"), args);
            		}// if
            		String str = GwtDialog.questionDialog(node.getServiceProvider(), message);
            		if (GwtDialog.YES_BUTTON.equals(str))
            		{
            			// For every value in the Resource Identification List, Get an Attribute 
            			GtAttrList al;
	            		for (GtValue resVal : resVl)
	            		{
	            			al = new GtAttrList();
	            			// This defines a node type and it provides the provider with required information
		            		al.addAttr(new GtAttr("type", new GtValue("NSR group")));
	            			//Add a Resource Identification Number.
		            		al.addAttr(new GtAttr("resource identifier", resVal));
		            		// Requests an immediate start
		            		al.addAttr(new GtAttr("autostart", new GtValue("Start now")));
		            		// Submit the query to the provider
		            		node.updateResource(false, al, null);
	            		}//for for every group to start
            		}// if YES
            	}// if there is at least one group to Start
  		          
            } catch (Exception e) {
                // If getSelection failed before node was assigned, node may be null here.
                GwtDialog.exceptionDialog(node.getServiceProvider(), e);
                
            }
          
        }// performAction()
    }//ConfigGroupRunAction

}
