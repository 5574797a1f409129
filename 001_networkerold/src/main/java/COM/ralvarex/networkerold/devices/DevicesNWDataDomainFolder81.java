/*
 * Shows the NSR Data Domain devices folder in the navigation tree. It builds one child node for
 * each system listed in the server's table_display data and picks each child's icon from a shared
 * priority map. It also sets the folder's tree and details actions. The properties action stores
 * on this folder the selected system name, that system's first DataDomain managed app and the
 * app's community string. When the edited resource is later processed with action code 5,
 * processAction compares the new SNMP community string with the stored one and, if they differ,
 * either adds a host with a managed app or modifies the existing app, so the properties action
 * must run first.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.ddomain.DDomainConstants;
import COM.ralvarex.ddomain.DDomainUtil;
import COM.ralvarex.gems.enterprise.EnterpriseRootFolderNode;
import COM.ralvarex.gems.sadmin.NMCConfigWizardAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

import java.awt.event.ActionEvent;

public class DevicesNWDataDomainFolder81 extends NetWorkerResourceNode {
	/**
	 * Name of the system chosen in the properties action; processAction uses it as the host name
	 * when adding or modifying the managed app.
	 */
	protected String selectedDDRName;
	/**
	 * First managed app named DataDomain found for the selected system, or null, in which case
	 * processAction adds a new host instead of modifying an app.
	 */
	protected GtObject existingManagedApp;
	/**
	 * Community string read from the existing managed app at selection time, or null; compared
	 * with the edited value in processAction.
	 */
	protected String mapp_comm_str = null;
	/**
	 * Community string read back from the edited resource; stays null when that attribute has no
	 * value list.
	 */
	protected String comm_str_new = null;
	/**
	 * Child to redisplay and select on the next displayObject call; it is cleared after that one
	 * use.
	 */
	DevicesNWDataDomainNode refresh_childnode = null;
	
	public DevicesNWDataDomainFolder81() {
	}
	
	public DevicesNWDataDomainFolder81(RootNavigationNode rootNode, ServiceProvider provider) {
        super(provider.getCurrentServer(), 
		      "NSR Data Domain",
			  NetWorkerConstants.GTV_NSRTYPE_DDOMAIN_PL,
			  "i_tree_dd-folder_16",
			  rootNode,
			  provider);
    }
	
    public boolean isFolder() {
		return true;
	}
	
	public boolean allowsChildren() {
		return true;
	}
	
    /**
     * Loads metadata on demand, ignoring any failure, then turns each entry of table_display into
     * one child named by its name attribute. It returns null when there is no instance data, no
     * attribute list or no table_display list.
     */
    public NavigationNode[] buildChildren() {
		NavigationNode children[] = null;
		if (getResourceMeta() == null)   {
			try {
				getDetailsMetaInfo();
			} catch(Exception e) {
				/* Nothing to do here */
			}
		}
		// 1. get list of type DevicesNWDataDomainNode from server
		GtObject instanceData = getDetailsInstanceObject();
		if (instanceData == null || instanceData.getAttrList() == null) {
			return children;
		}
		/* now get the list of names */
		GtValueList vist = instanceData.getAttrList().getValueListForAttr("table_display");
		if (vist != null) {
			int count = vist.size();
			children = new NavigationNode[count];
			for (int i=0; i < count; i++) {
				GtValue val = vist.valueAt(i);
				GtAttrList attrl = val.getAttrListValue();
				String name = attrl.getSingleValueForAttr("name").getStringValue();
				
				// A system missing from the priority map falls back to 7 and gets
				// treeDDSysNodeIcons[7]; a system mapped to 2 gets element 2.
				Integer priority = new Integer(7);
				if (EnterpriseRootFolderNode.dataDomainSystemsPriority.containsKey(name)) {
					priority = (Integer) EnterpriseRootFolderNode.dataDomainSystemsPriority.get(name);
				}
				String icon = (String) DDomainUtil.treeDDSysNodeIcons[priority.intValue()]; 
				DevicesNWDataDomainNode node = new DevicesNWDataDomainNode(getRootNode(),
						   getServiceProvider(),
						   name,
						   icon);
				children[i] = node;
			}
		}
		
		return children;
		
    }

    /**
     * Copies the inherited actions without RapResourceNewAction and puts the new-device wizard in
     * the last slot. For example, inherited [Refresh, New, Delete] filters to [Refresh, Delete,
     * empty], and the wizard fills the empty slot.
     */
    public Class[] getNodeActionClasses()
    {
        Class cltmp[] = super.getNodeActionClasses();
        Class classes[] = new Class[cltmp.length];
        int pos = 0;
        for(int i = 0; i < cltmp.length; i++)       
            if(!cltmp[i].equals(RapResourceNewAction.class))
                classes[pos++] = cltmp[i];
        classes[classes.length - 1] = DevicesNWNewDeviceWizardAction.class;
        return classes;
    }
    
    public Class[] getDetailsActionClasses()
    {
        Class classes[] = new Class[5];
        classes[0] = NavigationNode.NodeRefreshAction.class;
        classes[1] = DevicesNWNewDeviceWizardAction.class;
        classes[2] = SelectSystem.class;
        classes[3] = DDRPropertiesAction.class;
        classes[4] = RapResourceDeleteAction.class;
        return classes;
    }
    
    /**
     * Of the five details actions, only refresh and new device are enabled here.
     */
    public BasicAction[] detailsActionsToEnable()
    {
        BasicAction actions[] = new BasicAction[2];
        actions[0] = getRootNode().getDetailsActionForNode(getClass(), NavigationNode.NodeRefreshAction.class);
        actions[1] = getRootNode().getDetailsActionForNode(getClass(), DevicesNWNewDeviceWizardAction.class);
        return actions;
    }
    
    public Class getDefaultDetailsActionClass()
    {
        return SelectSystem.class;
    }
    
    /**
     * Selection-change action for the devices task, with every other constructor argument null; it
     * is also the folder's default details action.
     */
    public static class SelectSystem extends DevicesNWUtil.ChangeSelection
    {
    	public SelectSystem()
        {
            super(NetWorkerConstants.GTV_TASK_DEVICES, null, null, null, null, null);
        }
   	}
    
    public static class DDRPropertiesAction extends RapResourcePropertiesAction
    {

        public void performAction(ActionEvent actionevent)
            throws BasicAction.UnsupportedSelectionException
        {
            node = (RapResourceNode)getSelection();
            if(node == null || !node.identifySelectedResource())
                return;
            if(node.getNameSelected() != null)
            {
                ((DevicesNWDataDomainFolder81)node).selectedDDRName = node.getNameSelected()[0].getValueList().valueAt(0).getStringValue();
                // Managed apps are looked up by that host name; both stored fields are then
                // cleared so that values from an earlier selection do not remain when no
                // DataDomain app is found.
                GtObjectList managedApps = NMCConfigWizardAction.getManagedAppsForHost(getServiceProvider(), ((DevicesNWDataDomainFolder81)node).selectedDDRName);
                ((DevicesNWDataDomainFolder81)node).existingManagedApp = null;
                ((DevicesNWDataDomainFolder81)node).mapp_comm_str = null;
                if(managedApps != null && managedApps.size() > 0)
                {
                    for(int i = 0; i < managedApps.size(); i++)
                    {
                    GtObject mapp = managedApps.objectAt(i);
                    // Each managed app is checked, and the first one named DataDomain is kept.
                    // Otherwise the save path creates a new host.
                    if(mapp.getAttrList().getSingleValueForAttr("name").getStringValue().equals("DataDomain"))
                    {
                    	((DevicesNWDataDomainFolder81)node).existingManagedApp = mapp;
                        // The community string is read only when the path yields a value;
                        // otherwise it stays null, which processAction treats as having no string.
                        if(GtPath.newInstance().selectFirstValue(mapp, "attributes/community_string") != null)
                        	((DevicesNWDataDomainFolder81)node).mapp_comm_str = GtPath.newInstance().selectFirstValue(mapp, "attributes/community_string").getStringValue();
                        break;
                    }
                    }
                }
                // The editor opens whether or not a managed app was found.
                launchResourceEditor();
            }
        }
        
    }
    
    /**
     * After the normal display, a pending child is redisplayed and selected by the path server,
     * Data Domain type, system name.
     */
    public void displayObject() {
		super.displayObject();
	 	 if (refresh_childnode != null) {
		 refresh_childnode.displayObject();
		 String[] strPath = new String[3];
		 strPath[0] = serverName;
		 strPath[1] = NetWorkerConstants.GTV_NSRTYPE_DDOMAIN_PL;
		 strPath[2] = refresh_childnode.dataDomainServer;
		 refresh_childnode.setSelection(null, null, strPath);
		 refresh_childnode = null;
    	 }
	}
	
	/**
	 * The closed icon is always element 7 of the folder icon table.
	 */
	public String getClosedIcon() {
	    return DDomainUtil.treeDDFolderIcons[7];
	}

    protected boolean supportsMultiEdit()
    {
        return false;
    }
    
    protected void processAction(GtObject resource, int action)
            throws Exception
     {
    	// Only action code 5 syncs the community string; any other code returns without doing
    	// anything.
    	if(action == 5)
    	{
    		//Difference between modified and existing community string
    		comm_str_new = null;
    		//Get new community string value
            GtAttrList showList = new GtAttrList();
            // Requests just the name and the SNMP community string of this resource type.
            showList.addAttr(new GtAttr("name", new GtValue("string")));
            showList.addAttr(new GtAttr("SNMP community string", new GtValue("string")));
            GtObject obj =  getResourceInstanceObject(getResourceType(), showList);
            GtAttr att = obj.getAttrList().findAttr("SNMP community string");
            // If both strings are null or both are equal, nothing changed and the method returns.
            // Any other pairing goes to the update branch, such as stored "public" with new
            // "private", or stored null with new "public".
            if(att != null && att.getValueList() != null)
            	comm_str_new = att.getValueList().getFirstValue().getStringValue();
            //Do nothing if there is no difference in String O/P
            if(mapp_comm_str == null && comm_str_new == null || mapp_comm_str != null && comm_str_new != null && mapp_comm_str.equals(comm_str_new))
            	return;
            else if(mapp_comm_str == null && comm_str_new != null || mapp_comm_str != null && comm_str_new == null || mapp_comm_str != null && comm_str_new != null && !mapp_comm_str.equals(comm_str_new))
            {
            // Change to new community string
            // Build 'attributes' attr-list with the community_string and enabled traps entries
                GtAttrList attributes = new GtAttrList();
                GtValueList trapvalues = null;
                GtAttr featureAttr = null;
                if(existingManagedApp != null)
                {
                    // Starts from a copy of the existing app's attributes, so its other entries
                    // are kept and the stored object is not changed in place. Its app_feature
                    // attribute and enabled traps are also taken.
                    attributes = existingManagedApp.getAttrList().getSingleValueForAttr("attributes").getAttrListValue().makeCopy();
                    featureAttr = existingManagedApp.getAttrList().getAttr("app_feature");
                    trapvalues = GtPath.newInstance().selectValues(existingManagedApp, "attributes/enabled traps");
                }
                GtAttr attr = null;
                // When the new value is null, an empty community_string attribute is added.
                if(comm_str_new != null)
                    attr = new GtAttr("community_string", new GtValue(comm_str_new));
                else
                    attr = new GtAttr("community_string");
                attributes.addAttr(attr);
                // Enabled traps are rebuilt from the existing trap values, or from an empty list
                // when there is no existing app.
                GtAttr traps = new GtAttr("enabled traps", 6);
                if(trapvalues == null)
                    trapvalues = new GtValueList();
                traps.addValueList(trapvalues);
                attributes.addAttr(traps);
                GtAttr attrs = new GtAttr("attributes", new GtValue(attributes));
                // An empty app_feature attribute is used when the existing app has none or there
                // is no app.
                if(featureAttr == null)
                    featureAttr = new GtAttr("app_feature", 6);
                // Filled only by the add-host call; its first value is taken as the new host's ID.
                GtValueList vl = new GtValueList();
                GtValue hostID = null;
                try
                {
                    hostID = null;
                    if(existingManagedApp == null)
                    {
                        // With no existing app, adds a host named after the selected system with a
                        // DataDomain managed app and the built attributes.
                        NMCConfigWizardAction.addHostWithManagedAppAndFeatures(getServiceProvider(), selectedDDRName, "DataDomain", DDomainConstants.GTV_DATA_DOMAIN_DESCRIPTION, "EMC Corporation", null, attrs, featureAttr, vl);
                        if(vl.size() > 0)
                            hostID = vl.valueAt(0);
                    } else
                    {
                        // With an existing app, a copy with the new attributes block is sent as a
                        // modification.
                        GtObject managedApp = existingManagedApp.makeCopy();
                        managedApp.addAttr(attrs);
                        NMCConfigWizardAction.modifyManagedApp(getServiceProvider(), selectedDDRName, "DataDomain", managedApp, featureAttr);
                    }
                }
                catch(Exception e)
                {
                    // On failure, a host that was added is removed before the exception is
                    // rethrown, so no half-created host stays behind. On the modify path vl stays
                    // empty, so nothing is removed.
                    if(hostID == null && vl.size() > 0)
                        hostID = vl.valueAt(0);
                    if(hostID != null)
                        NMCConfigWizardAction.removeHost(getServiceProvider(), hostID);
                    throw e;
                }
            }
    	}
     }
}
