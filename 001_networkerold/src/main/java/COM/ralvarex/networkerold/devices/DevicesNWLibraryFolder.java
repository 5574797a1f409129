/*
 * Navigation node for a server's library folder. It reads library rows from its details object and
 * makes each one a child: a configured library node for rows of type NSR jukebox, and an
 * unconfigured library node otherwise. On keystone servers getDetailsInstanceObject merges
 * unconfigured libraries into the same table_display rows, and getDetailsMetaInfo gives the two
 * row types their icons. The action-class methods and handleSelection choose which actions exist
 * and which are enabled, based on the keystone flag and the first selected row's type and enabled
 * state. LibraryOperation builds the navigation path to the selected library and carries a
 * selected drive name over to the new selection.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;

import java.util.Vector;

public class DevicesNWLibraryFolder extends DevicesNWNavigationNode
        implements DevicesNWUtil.EnableAction.DeviceOperations {

    public static final int MSG_GET_CUSTOM_DETAILS_INSTANCE = 7;

    public DevicesNWLibraryFolder() {
    }

    public DevicesNWLibraryFolder (
				  String serverName,
                                  RootNavigationNode rootNode,
                                  ServiceProvider provider) {

	super(serverName, "NSR jukebox",	
	    NetWorkerConstants.GTV_NSRTYPE_JB_PL, "i_tree_libfldr_16",
	    rootNode, provider);
    }

    public boolean allowsChildren() {
        return true;
    }	

    /**
     * Returns null when there is no details object, no attribute list or no library rows;
     * otherwise it returns one child per table_display row, in row order. Meta info is loaded
     * first if it is missing, and a failure there is ignored so building goes on.
     */
    public NavigationNode[] buildChildren() {

        NavigationNode children[] = null;
        GtObject inst = null ;

	if (getResourceMeta() == null) {
	    try {
	        getDetailsMetaInfo();
	    } catch(Exception e) {
		// ignored; the node is built without meta info
	    }
	}

	inst = getDetailsInstanceObject();
	if(inst == null || inst.getAttrList() == null)
	    return children;

	GtValueList libraryList = inst.getAttrList().getValueListForAttr
	    ("table_display");

	int libraryCount = libraryList.size();
	if(libraryCount == 0)
	    return children;

	children = new NavigationNode[libraryCount];
	for(int i = 0; i < libraryCount; i++) {
	    GtAttrList library = libraryList.valueAt(i).getAttrListValue();
	    String libraryName = library.getSingleValueForAttr
		    ("name").getStringValue();
	    //we create a gtobject out of this library 
	    GtObject libraryObj = new GtObject();
	    libraryObj.addAttrList(library.makeCopy());
	    String type = library.getSingleValueForAttr("type").
		    			getStringValue();

	    // Rows whose type is not NSR jukebox, such as the unconfigured libraries merged in on
	    // keystone servers, become DevicesCnfNWUncnfdLibraryNode children.
	    if(type.equalsIgnoreCase("NSR jukebox")) {
		children[i] = new DevicesNWLibraryNode(libraryName, "NSR jukebox",
			    libraryObj, getRootNode(), getServiceProvider(),
			    getServer());
	    } else {
		children[i] = new DevicesCnfNWUncnfdLibraryNode(libraryName, 
		                "NSR jukebox", libraryObj, getRootNode(),
				getServiceProvider(), getServer());
	    }
        }
	return children;
    }

    /**
     * Adds the extended mapping flag, then patches the icon column. The two domain lists are
     * passed in matching order, pairing NSR jukebox with i_table_library_16 and unconfigured
     * library with i_tree_unconfig_16.
     */
    public GtObject getDetailsMetaInfo() throws Exception {

	GtObject meta = super.getDetailsMetaInfo();
	DevicesCnfNWStorageNode.addExtendedMappingFlagToMeta(meta);

	GtValueList domain = new GtValueList();
	domain.addValue(new GtValue("NSR jukebox"));
	domain.addValue(new GtValue("unconfigured library"));

	GtValueList iconDomain = new GtValueList();
	iconDomain.addValue(new GtValue("i_table_library_16"));
	iconDomain.addValue(new GtValue("i_tree_unconfig_16"));

	DevicesNWDeviceFolder.patchIconColumn(meta, domain, iconDomain);
	return meta;

    }

    /**
     * Starts from the inherited details object, or from an empty one when that is null, so the
     * result is never null. On keystone servers the unconfigured libraries are fetched and their
     * rows combined into table_display, creating the attribute list first if needed. The result is
     * also stored with setNodeData.
     */
    public GtObject getDetailsInstanceObject() {
	GtObject inst = super.getDetailsInstanceObject();

	if (inst == null)
		inst = new GtObject ();

    	if (isKeystone()) {
		GtObjectList res = DevicesCnfNWStorageNode.getUncnfdLibraries(
										null,
										showList, 
										getServiceProvider(),
										getServer());
   		if (res != null && res.size() > 0) {
			GtObject unconf = Util.convertGtObjectListToGtObject(res, "table_display");
			if (inst.getAttrList() == null)
				inst.setAttrList(new GtAttrList());
			GtObject.combineAttrLists(inst.getAttrList(), unconf.getAttrList());
		}
	}

	setNodeData (inst);
	return inst;
    }

       
/**
*	@return Class returns the default action class of the node.
*/

    public Class getDefaultDetailsActionClass () {
	// Only the first selected row decides: a configured library defaults to the selection-change
	// action, and any other type to configuring the library. A table_display selection with at
	// least one row must exist here.
	GtAttr attr = (GtAttr) getPanel().getSelection
	    ("table_display");
	GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
	String type = al.getSingleValueForAttr("type").getStringValue();
	if(type.equalsIgnoreCase("NSR jukebox"))
	    return DevicesNWUtil.ChangeSelection.class;
	else
	    return DevicesCnfNWLibraryActions.ConfigureLibraryAction.class ;
	
    }

    /**
     * Drops the New and Copy actions from the inherited list, then appends enable, library
     * operation and selection change, plus configure and reconfigure on keystone servers. The
     * array size assumes both New and Copy were inherited: removing two and adding three (five on
     * keystone) gives a net growth of one (three).
     */
    public Class[] getDetailsActionClasses() {

        Class cltmp[] = super.getDetailsActionClasses();
	boolean keystone = isKeystone();
	Class classes[] = new Class[cltmp.length + (keystone ? 3 : 1)];

	int j = 0;
	for (int i = 0; i < cltmp.length; i++) {
		if (!cltmp[i].equals(RapResourceNewAction.class) && 
		    !cltmp[i].equals(RapResourceCopyAction.class)) {
		    classes[j++] = cltmp[i]; 
		}
	}

	classes[j++] = DevicesNWUtil.EnableAction.class;
	classes[j++] = LibraryOperation.class;
	classes[j++] = DevicesNWUtil.ChangeSelection.class;
	if (keystone) {
		classes[j++] = DevicesCnfNWLibraryActions.ConfigureLibraryAction.class;
		classes[j++] = DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class;
	}
        return classes;
    }

    /**
     * getEnabled returns the "enabled" value of each selected
     * library, or null if nothing is selected
     */

    public String[] getEnabled() {
	String strEnabled[] = null;
        GtAttr attr = (GtAttr)getPanel().getSelection("table_display");
        if (attr != null) {
                // The array has one entry per selected row in selection order, and each row must
                // carry an enabled value.
                strEnabled = new String[attr.getValueList().size()];

                for (int i = 0; i < attr.getValueList().size(); i++) {
                        GtAttrList attributes = attr.getValueList().valueAt(i).getAttrListValue();
                        strEnabled[i] = attributes.getSingleValueForAttr("enabled").getStringValue();
                }
        }

        return strEnabled;
    }

    /**
     * Removes RapResourceNewAction from the inherited node actions; because the new array is one
     * shorter, the inherited list must contain that class exactly once.
     */
    public Class[] getNodeActionClasses() {
    	Class[] sclasses = super.getNodeActionClasses();
    	
    	Class[] newClasses = new Class[sclasses.length - 1];
    	
    	int j = 0;
    	for(int i = 0; i < sclasses.length; i++) {
    		if(sclasses[i] != RapResourceNewAction.class) {
    			newClasses[j++] = sclasses[i];
    		}
    	}
    	
		return newClasses;
    }

    /**
     * Actions for a selected configured library are properties, delete, enable, library operation
     * and refresh. Reconfigure is added when the server is keystone and the library is enabled,
     * giving 6 actions instead of 5.
     */
    public BasicAction[] configuredActions(boolean enabled) {
    	boolean keystone = isKeystone();
        BasicAction[] actions = new BasicAction[ keystone && enabled ? 6 : 5];
        int i = 0;
        actions[i++] = getRootNode().getDetailsActionForNode(getClass(), RapResourcePropertiesAction.class);
	    actions[i++] = getRootNode().getDetailsActionForNode(getClass(), RapResourceDeleteAction.class);
        actions[i++] = getRootNode().getDetailsActionForNode(getClass(), DevicesNWUtil.EnableAction.class);
        actions[i++] = getRootNode().getDetailsActionForNode(getClass(), LibraryOperation.class);
		actions[i++] = getRootNode().getDetailsActionForNode(getClass(), NavigationNode.NodeRefreshAction.class);
		if (keystone && enabled)
			actions[i++] = getRootNode().getDetailsActionForNode(getClass(), DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class);
        return actions;
    }

    /**
     * Unconfigured rows offer only configure and refresh, and only on keystone servers; elsewhere
     * null is returned.
     */
    public BasicAction[] unconfiguredActions() {
    	if (!isKeystone())
    		return null;
        BasicAction[] actions = new BasicAction[2];

        actions[0] = getRootNode().getDetailsActionForNode(getClass(), DevicesCnfNWLibraryActions.ConfigureLibraryAction.class);
		actions[1] = getRootNode().getDetailsActionForNode(getClass(), NavigationNode.NodeRefreshAction.class);
        return actions;
    }

    /**
     * On keystone servers returns scan, configure server and refresh, and null otherwise.
     */
    public BasicAction[] detailsActionsToEnable() {
    	if (!isKeystone())
    		return null;
    	BasicAction[] actions = new BasicAction[ 3 ];

        actions[0] = getRootNode().getDetailsActionForNode(getClass(), DevicesCnfNWServerActions.ScanServerAction.class);
		actions[1] = getRootNode().getDetailsActionForNode(getClass(), DevicesCnfNWServerActions.ConfigureServerAction.class);
		actions[2] = getRootNode().getDetailsActionForNode(getClass(), NavigationNode.NodeRefreshAction.class);
        return actions;
    }

    /**
     * After the inherited handling, a null or empty selection stops here. Otherwise the first
     * selected row's enabled state and type choose between configuredActions and
     * unconfiguredActions, and that set is then enabled.
     */
    public void handleSelection(GtValueList selection) {
		super.handleSelection(selection);
		String type = null;
		BasicAction[] actions = null;

		if(selection == null || selection.size() == 0)
		    return;

	    boolean enabled = DevicesNWNavigationNode.isEnabled(selection.getFirstValue().getAttrListValue());
		type = selection.getFirstValue().getAttrListValue().getSingleValueForAttr("type").getStringValue();		    		
		if (type.equalsIgnoreCase("NSR jukebox")) {		    		
			actions = configuredActions(enabled);	    		
		} else {
			actions = unconfiguredActions();
		}		
		
		enableDisableActionList(true, actions);
    }
    
    /**
     * Library Operations menu action; it extends the selection-change action and supplies the path
     * to the library to show.
     */
    public static class LibraryOperation extends DevicesNWUtil.ChangeSelection {
	public LibraryOperation() {
	    super(NetWorkerConstants.GTV_TASK_DEVICES, 
			I18N.JI18N(16655,"Library Operations"), 
			null, null, null, new MenuLocation(30, 20));
	}
	
	/**
	 * The path is server, then library folder type, then library name. The name comes from the
	 * parent of a configured drive node, from a configured library node itself, or otherwise from
	 * the first table_display row; with no such selection, null is returned.
	 */
	public Vector buildPath(NetWorkerResourceNode theNode) {
			Vector<String> path = new Vector<String>();
		    String libraryName = null ;
	        
	        if (theNode instanceof DevicesCnfNWCnfdLibDriveNode) {
	        	libraryName = theNode.getParent().getNodeName();
	        } else if (theNode instanceof DevicesCnfNWCnfdLibraryNode) {
	        	libraryName = theNode.getNodeName();
	        } else {
		    	GtAttr attr = (GtAttr) theNode.getPanel().getSelection("table_display");
		    	if(attr == null)
		    	    return null ;
		   		libraryName = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("name").getStringValue();
	        }
			
			path.addElement(theNode.getServer());
			path.addElement(NetWorkerConstants.GTV_NSRTYPE_JB_PL);
			path.addElement(libraryName);
				
	        return path;
	}

	/**
	 * Rejects selections of more than one row. For a configured drive node, the selected row's
	 * name is saved before super.performAction. getSelection is then read again, and the saved
	 * name is set as the device_data selection of the node it returns.
	 */
	public void performAction(java.awt.event.ActionEvent event)
        throws UnsupportedSelectionException {
			DevicesNWNavigationNode node = (DevicesNWNavigationNode)getSelection();
			GtAttr selection = (GtAttr)node.getPanel().getSelection("table_display");
			
			// allow only one library to be selected
			if (selection!=null && selection.getValueList()!=null && selection.getValueList().size() > 1)
				throw new UnsupportedSelectionException();
			
	        String deviceName =null; 
	        if (node instanceof DevicesCnfNWCnfdLibDriveNode && selection != null) {
		    deviceName = selection.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("name").getStringValue();
	        }
			super.performAction(event);
	        if (deviceName != null) {
				node = (DevicesNWNavigationNode)getSelection();
				GtAttr attr = new GtAttr("device_name", new GtValue(deviceName));
				node.getPanel().setSelection("device_data", attr);
	        }
    }
    }	
}
