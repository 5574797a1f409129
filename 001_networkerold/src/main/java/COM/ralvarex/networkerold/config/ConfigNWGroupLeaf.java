/*
 * Shows one group's client resources as a navigation leaf and turns drops and menu actions on it
 * into NetWorker update messages. allowsDrop screens a drag by the type of its first row.
 * pasteTransferable then sends client rows to updateClients, which adds this leaf's group to each
 * client's group list and, on a move from another group leaf, drops the source group. A schedule
 * row goes to updateSchedule, which sets the schedule of the group selected in the parent node.
 * The groupName field feeds getGroup, the create defaults and the RemoveFromGroup action, and the
 * action lists extend those inherited from the client node.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GTransferable;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.Rebrand;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;

/**
 * Navigation leaf for a single group, showing the clients of that group.
 *
 */

public class ConfigNWGroupLeaf extends ConfigNWClientNode {
	
	/**
	 * Set only by the four-argument constructor; with the other constructors it stays null, so
	 * getGroup and the create defaults carry null.
	 */
	private String groupName;

	/**
     *  Default No Argument constructor
     *
     */
    public ConfigNWGroupLeaf() {
    	super();
    }

    /**
     *  ConfigNWGroupLeaf constructor
     *
     *  @param server2 The server name selected in the Server ComboBox
     *  @param rootNode	The root node of the Navigation Panel
     *	@param service ServiceProvider.
     *
     */
    public ConfigNWGroupLeaf(String server2, RootNavigationNode rootNode, ServiceProvider service) {
		super(server2,
			  rootNode, 
			  service);
	}

    /**
     * Passes "NSR client" as the resource type and the group name as the plural text, so the leaf
     * lists clients but is labelled by its group.
     */
    public ConfigNWGroupLeaf(String server2, String name, RootNavigationNode rootNode, ServiceProvider service) {
		super(server2,
			  "NSR client",
			  name,
			  "i_tree_group_16",
			  rootNode,
			  service);
		groupName = name;
	}

	// Accepts dropped table rows of clients or schedules.
	public boolean allowsDrop(Transferable t)
	{
		boolean allows = false;
		try
		{
			// Only the first flavor is examined; a transferable of another class, an empty flavor
			// array or a failed read throws and falls to the catch below.
			GTransferable.GDataFlavor [] transferFlavors = (GTransferable.GDataFlavor [])t.getTransferDataFlavors();
			GTransferable data = (GTransferable)t.getTransferData(transferFlavors[0]);
			// Set to allow GTable copy only
			if (transferFlavors[0].equals(GTransferable.TABLE_FLAVOR))
			{
				GtAttr attr = (GtAttr)data.copyTransferable();
				GtValueList vl = attr.getValueList();
				if(vl != null)
				{
					// Row 0 alone decides for the whole selection, so rows [client, schedule] are
					// accepted because the first row is a client.
					GtAttrList al = vl.valueAt(0).getAttrListValue();
					String resourceType = al.getSingleValueForAttr("type").getStringValue();
					allows =  resourceType.equalsIgnoreCase("NSR client") || resourceType.equalsIgnoreCase("NSR schedule");
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a first row without a "type" attribute, refuses the drop rather
			// than propagating.
			allows = false;
		}
		return allows;
	}
	
	public boolean allowsResourceDrag()
	{
	  return true;
	}
	
	public String getResourceDragActions()
	{
		return "action_copy_or_move";
	}	
	/**
	 * Appends RemoveFromGroup after the inherited details actions; an inherited array of 3 becomes
	 * 4 with RemoveFromGroup at index 3.
	 */
	public Class[] getDetailsActionClasses()
	{
		Class[] tmp = super.getDetailsActionClasses();
		Class[] classes = new Class[tmp.length + 1];

		System.arraycopy(tmp, 0, classes, 0, tmp.length);

		classes[tmp.length] = RemoveFromGroup.class;
		
		return classes;
	}

	public String getGroup()
	{
		return groupName;
	}
	/**
	 * Returns the displayDescriptor object
	 */
	public GtObject getDetailsMetaInfo() throws Exception
	{
		// The title built next, converted NSR type name, server, group plural and this node's text
		// joined by " - ", is written into the table_display title of the metadata.
		GtObject meta = super.getDetailsMetaInfo();
		String title = Rebrand.convert(NetWorkerConstants.GTV_NSRTYPE_NSR) + " " + getServer() + " - "
        	   + NetWorkerConstants.GTV_NSRTYPE_GROUP_PL + " - " + getText();
        	   
        	   	
	    Util.patchTableTitle(meta, "table_display", title);
		// Return the meta data 
		return this.meta;
	}

	/**
	 * Returns and array of GTNodeAction classes that should be enabled on an Navigation Tree PopUp Menus
	 *
	 * @return An Array of Classes of BasicActions
	 */
	public Class[] getNodeActionClasses()
	{
		Class[] sclasses = super.getNodeActionClasses();
		// Six group entries follow the inherited ones in this fixed order, so the resulting array
		// is always six longer than the superclass array.
		Class[] classes = new Class[sclasses.length + 6];

		System.arraycopy(sclasses, 0, classes, 0, sclasses.length);

		classes[sclasses.length] = RapResourcePropertiesAction.RapResourcePropertiesActionFromParent.class;
		classes[sclasses.length+1] = RapResourceDeleteAction.RapResourceDeleteActionFromParent.class;
		classes[sclasses.length+2] = RapResourceCopyAction.RapResourceCopyFromParentAction.class;
		classes[sclasses.length+3] = ConfigNWGroupNode.CopyWithClientsActionFromParent.class;
		classes[sclasses.length+4] = ConfigNWGroupNode.ConfigGroupRunAction.class; 
		classes[sclasses.length+5] = ConfigNWGroupModifyProperties.class;
		
		return classes;
	}

	/**
	 * Properties action that only changes the menu label to the File menu properties entry and
	 * otherwise behaves as its superclass.
	 */
	public static class ConfigNWGroupModifyProperties extends
			RapResourcePropertiesAction.RapResourcePropertiesActionFromParent {
		
        public ConfigNWGroupModifyProperties()
        {
            super(GwtMenuConstants.GTV_MENU_FILE_PROPERTIES);
        }
	}
	
	protected GtAttrList getOptionalAttributes(int messageID)
    {
		GtAttrList queryAttributes = new GtAttrList();
        // Only message ID 1 gets the group attribute; any other ID yields an empty list.
        // getIntialCreateAttrs asks for ID 1, so a client created from this leaf starts in this
        // group.
        if ((messageID == 1))
            queryAttributes.addAttr(new GtAttr("group", new GtValue(getGroup())));

        return queryAttributes;
    }

	protected GtAttrList getIntialCreateAttrs() 
	{
        return getOptionalAttributes(1);
    }
	
	public String getPreferencesKey()
    {
        // The key holds no group name, so every group leaf shares a single preferences entry.
        return "ConfigNWClientNode/" + NetWorkerConstants.GTV_NSRTYPE_CLIENT_PL;
    }
 
	// Handles dropped clients and schedules.
  	public void pasteTransferable(Object data, int action, Object context)
    {
        // The data is cast to GtAttr without a flavor check; a null value list does nothing.
        GtAttr attr = (GtAttr)data;
        GtValueList resources = attr.getValueList();
        if (resources!=null)
        {
            // Figure out type of first resource - it will uniquely identify the rest
            GtAttrList al = resources.valueAt(0).getAttrListValue();
            String resourceType = al.getSingleValueForAttr("type").getStringValue();
            // Any type other than "NSR client" is handled as a schedule, which relies on
            // allowsDrop admitting only clients and schedules.
            if (resourceType.equalsIgnoreCase("NSR client"))
                updateClients(resources, action, context);
            else
                updateSchedule(resources);
        }
     }
  	protected void updateClients(GtValueList clients, int action, Object context)
    {
        String newGroupName = getGroup();
        GtValue newGroupVal = new GtValue(newGroupName);
        String oldGroupName = null;
        GtValue oldGroupVal = null;
    	// The source group is removed only for a move from another group leaf; a copy or a drag
    	// from elsewhere only adds. Moving a client from leaf "A" to leaf "B" turns its list [A,
    	// X] into [A, X, B] and then [X, B].
    	if (context instanceof ConfigNWGroupLeaf &&
            action == DnDConstants.ACTION_MOVE) {
            oldGroupName = ((ConfigNWGroupLeaf)context).getGroup();
            oldGroupVal = new GtValue(oldGroupName);
        }
        try
        {
            for(int i=0; i<clients.size(); i++)
            {
                GtAttr resid = clients.valueAt(i).getAttrListValue().getAttr("resource identifier");
                // Each client gets its own query object. One update is sent per client.
                GtObject query = new GtObject();
                if (getServer()!=null) query.addAttr(new GtAttr("server_name" , new GtValue(getServer())));
                query.addAttr(new GtAttr("type" , new GtValue("NSR client")));
                query.addAttr(resid);
                GtAttr group = clients.valueAt(i).getAttrListValue().getAttr("group");
                GtValueList vl = group.getValueList();
                // A group attribute without a value list gets an empty one so the new group can be
                // added to it.
                if( vl == null)
                {
                    vl = new GtValueList();
                    group.addValueList(vl);
                }
                // The contains check keeps the group from being listed twice when the client
                // already belongs to it.
                if (!vl.contains(newGroupVal))
                    vl.addValue(newGroupVal);
                // When source and target group are equal the list is left with the group in it
                // instead of removing it again.
                if (oldGroupName != null) {
                	if (!oldGroupName.equals(newGroupName))
                		vl.remove(oldGroupVal);
                }
                // The whole modified group list goes into the update, not only the added name.
                query.addAttr(group);
                // Sends the updated client resource
               	getServiceProvider().sendMessage("networker/update_resource" , query);
            }
        }
        catch (Exception exception)
        {
            // A failure ends the loop: clients already sent stay updated and the remaining ones
            // are skipped.
            GwtDialog.exceptionDialog(getServiceProvider(), exception);
        }
    }
  	
	protected void updateSchedule(GtValueList schedule)
    {
        try {
			// Only one schedule can be applied; more rows raise UnsupportedSelectionException,
			// which the catch shows as a dialog.
			if (schedule.size()>1)
			    throw new BasicAction.UnsupportedSelectionException();
			
            GtObject query = new GtObject();
            if (getServer()!=null) 	query.addAttr(new GtAttr("server_name" , new GtValue(getServer())));
            // The update targets the NSR group resource, so the parent node's current selection,
            // not this leaf's groupName, decides which group gets the schedule.
            query.addAttr(new GtAttr("type" , new GtValue("NSR group")));
            
            //Get the resource identifier from the parent ConfigNWGroupNode
            GtAttr resID = identifyNodeInParentFolder().getResidSelected()[0];            
            query.addAttr(resID);

            // The new schedule is the "name" value of the single dropped row.
            String newSchedule = schedule.valueAt(0).getAttrListValue().getSingleValueForAttr("name").getStringValue();
            query.addAttr(new GtAttr("schedule", new GtValue(newSchedule)));
            getServiceProvider().sendMessage("networker/update_resource" , query);
        }catch ( Exception exception ) {
            GwtDialog.exceptionDialog(getServiceProvider(), exception);
        }
    }
	
	/**
	 * Task-menu action that asks the server to remove each selected client row of the details
	 * table from the leaf's group, then refreshes the leaf.
	 */
	public static class RemoveFromGroup extends BasicAction
	{		
		public RemoveFromGroup()
		{
			super(NetWorkerConstants.GTV_REMOVE_CLIENT_FROM_GROUP, null,
					   new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 30, 10),
					   null,
					   new MenuLocation(30,10));
		}

		public void performAction(ActionEvent e)
		{
			ConfigNWGroupLeaf node = (ConfigNWGroupLeaf)getSelection();
			if(node == null) return;
			GtValueList selection = node.getPanel().getSelection("table_display").getValueList();
			
			// The query is built once with server, type and group; each loop pass adds the next
			// row's resource identifier to the same object before sending.
			GtObject query = new GtObject();
			// Set server_name if not null
            if (node.getServer() != null)
            	query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));

			query.addAttr(new GtAttr("type", new GtValue(node.getResourceType())));
			query.addAttr(new GtAttr("group", new GtValue(node.getGroup())));
			
			try
			{
	            for(int i=0; i<selection.size(); i++)
	            {
	                GtAttr resid = selection.valueAt(i).getAttrListValue().getAttr("resource identifier");
	                query.addAttr(resid);    
	                node.getServiceProvider().sendMessage("networker/remove_client_from_group", query); 
	            }
	         }
	         catch (Exception exception)
	         {
		         GwtDialog.exceptionDialog(node.getServiceProvider(), exception);
	         }
	         finally
	         {	         	
		         // Runs even after a failure so the table is redisplayed with whatever the server
		         // applied.
		         node.displayObject();
	         }
		}
	}
}
