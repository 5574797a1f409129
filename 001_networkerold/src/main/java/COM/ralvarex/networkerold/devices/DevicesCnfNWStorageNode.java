/*
 * Builds a storage-node tree node that lists the node's libraries and devices, both configured and
 * unconfigured, in one details table and as library child nodes. getDetailsMetaInfo must run
 * before getDetailsInstanceObject, because it fills deviceShowList, which the device queries use.
 * getDetailsInstanceObject sends several server messages through getLibrariesOrDrives, tags each
 * row with a "type" value, merges the rows under "table_display" and stores the row count for the
 * title. That "type" value then drives the child nodes, the default action and which actions
 * handleSelection enables. The nested action classes open the property editor for the selected
 * row's resource type.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;

import java.util.Vector;

/**
 * Navigation node for a storage node, listing its libraries and devices.
 *
 */

public class DevicesCnfNWStorageNode extends DevicesNWNavigationNode 
	implements DevicesNWUtil.EnableAction.DeviceOperations
{

    /**
     * Holds the nodes built by buildChildren, or null when there were none, so getChildren queries
     * again on each call until some exist.
     */
    private NavigationNode[] childrenCache = null;
    /**
     * Metadata for the "NSR device" resource type, fetched in getDetailsMetaInfo.
     */
    private GtObject deviceMeta;
    /**
     * Attributes requested for device rows; it stays null until getDetailsMetaInfo runs, and a
     * null list sends device queries without "wanted_attributes".
     */
    private GtAttrList deviceShowList;

    public DevicesCnfNWStorageNode() {
	super();
    }

    public DevicesCnfNWStorageNode(String nodeName, String serverName,
			           GtObject nodeData, RootNavigationNode rootNode,
			           ServiceProvider provider) {
	super(serverName, "NSR jukebox",
	      nodeName, "i_tree_sn_16",
	      rootNode, provider);
    }

    /**
     * Not a folder, yet allowsChildren is true: children are the library nodes that buildChildren
     * makes on demand.
     */
    public boolean isFolder() {
        return false;
    }

    public boolean allowsChildren() {
        return true;
    }

   /**
    * Build the child nodes for the configured and
    * unconfigured libraries. 
    *
    * @return The child nodes, or null if there are none.
    */
    public NavigationNode[] buildChildren() {

	// Metadata is loaded first so deviceShowList is set before the instance query. A failure is
	// ignored, and the device queries then go out without a wanted list.
	if (getResourceMeta() == null) {
	    try {
		getDetailsMetaInfo();
	    } catch (Exception e) {}
	}

	GtObject inst = getDetailsInstanceObject();	

	if (inst == null || inst.getAttrList() == null) {
	    return null;
	}

        GtValueList list = inst.getAttrList().
             getValueListForAttr("table_display");

	if (list.size() == 0) {
	    return null;
	}

        Vector<NavigationNode> children = new Vector<NavigationNode>();
	GtAttrList al;
	String name;
	GtObject obj;
	String type;
	// Each table row becomes a child node only when its type is a configured ("NSR jukebox", any
	// case) or unconfigured library. Device rows in the same table get no child node.
	for( int i = 0; i < list.size(); i++) {
	    al = list.valueAt(i).getAttrListValue();
	    name = al.getSingleValueForAttr("name").getStringValue();
	    obj = new GtObject();
	    // The child gets a copy of the row's attributes, so later changes to the child leave the
	    // table row as it is.
	    obj.addAttrList(al.makeCopy());
	    type = 
		al.getSingleValueForAttr("type").getStringValue();
	    if (type.equalsIgnoreCase("NSR jukebox")) {
		children.addElement(
			new DevicesCnfNWCnfdLibraryNode
            		(name, "NSR jukebox", 
		         obj, getRootNode(), getServiceProvider(), getServer())
		);
	    } else if (type.equals("unconfigured library")) {
            	children.addElement(
		    new DevicesCnfNWUncnfdLibraryNode
                    (name, "NSR jukebox", 
		         obj, getRootNode(), getServiceProvider(), getServer())
		);
	    }
	}
	if (children.size() == 0) {
	    childrenCache = null;
	} else {
            childrenCache = new NavigationNode[children.size()];
            children.copyInto(childrenCache);
        }
	return childrenCache;
    }

    public NavigationNode[] getChildren() {
        if (childrenCache == null) {
            buildChildren();
        }
        return childrenCache;
    }

   /**
    * This method returns the details panel instance data.
    *
    * @return instance data
    */
    public GtObject getDetailsInstanceObject() {

	GtObject instanceData = null;
	// The count is reset first so that the title shows 0 when no rows come back.
	objectCount = 0;
	GtObjectList res = new GtObjectList();
	// Configured libraries, unconfigured libraries and configured devices are appended in this
	// order, which sets the row order of the table. Libraries use showList and devices use
	// deviceShowList.
	GtObjectList tmp = getCnfdLibraries(getNodeName(),
				      showList,
                                      getServiceProvider(),
                                      getServer());
	if (tmp != null && tmp.size() > 0) {
	    res.addAll(tmp);
	}

	tmp = getUncnfdLibraries(getNodeName(),
				      showList,
                                      getServiceProvider(),
                                      getServer());
	if (tmp != null && tmp.size() > 0) {
	    res.addAll(tmp);
	}

	tmp = getCnfdDevices(getNodeName(),
			           deviceShowList,
                                   getServiceProvider(),
                                   getServer());
	if (tmp != null && tmp.size() > 0) {
	    res.addAll(tmp);
	}

	GtAttr devices = null;
	try {
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("name", new GtValue(getNodeName())));
	    GtAttrList wanted = new GtAttrList();
	    wanted.addAttr(new GtAttr("name", new GtValue("string")));
	    wanted.addAttr(new GtAttr
			("unconfig device names", new GtValue("string")));
	    // Asks the storage-node resource for its "unconfig device names". Only the first returned
	    // object is read.
	    GtObjectList ol = performRapQuery("NSR Storage Node",
				al, "networker/query_resources", wanted);
	    if (ol != null && ol.size() > 0) {
		devices = ol.objectAt(0).
			  getAttrList().getAttr("unconfig device names");
	    }	

	    if (devices != null && devices.getValueList() != null) {
 		if (devices.getValueList().size() > 0) {
		    GtValueList vl = devices.getValueList();
		    // Builds one multi-valued "name" attribute with every device name prefixed by the node
		    // name. For node "sn1" and names "/dev/a" and "/dev/b", the values are "sn1:/dev/a"
		    // and "sn1:/dev/b". The loop starts at 1 because value 0 is already in the
		    // constructor.
		    GtAttr attr = new GtAttr("name", new GtValue(getNodeName() + ":" + 
					vl.valueAt(0)));
		    for (int i = 1; i < vl.size(); i++) {
			attr.addValue(new GtValue(getNodeName() + ":" + 
					vl.valueAt(i)));
		    }
		    tmp = getUncnfdDevices(attr, deviceShowList, 
			                 getServiceProvider(), getServer());
		    if (tmp != null && tmp.size() > 0) {
			res.addAll(tmp);
		    }
	        }
	    }
	} catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
	}	

	if (res != null && res.size() > 0) {
	    // Merges all rows into one object under "table_display" only when some exist. Otherwise
	    // instanceData stays null and is passed on as null.
	    generateResnum(res);
	    instanceData = Util.convertGtObjectListToGtObject(res, 
				"table_display");
	}
  
	// Remove read-only devices if the NetWorker Server is not NW80 and
	// read-only devices are not to be displayed.
        if (!NetWorkerUtil.isNW80(getServiceProvider()) &&
            !DevicesNWDeviceFolder.displayRODevices) {
            instanceData = removeReadOnlyDevices(instanceData);
        }

	// The count is taken after read-only devices may have been removed, so the title matches the
	// visible rows.
	if (instanceData != null && instanceData.getAttrList() != null &&
	    instanceData.getAttrList().getAttr("table_display") != null &&
	    instanceData.getAttrList().getAttr("table_display").getValueList() != null) {
	    objectCount = instanceData.getAttrList().getAttr("table_display").
						getValueList().size();
	}
	// The result is also stored as node data, and the other methods look up rows there.
	setNodeData(instanceData);			      
	return instanceData;
    }

    public GtObject getDetailsMetaInfo() throws Exception {
	// The superclass call comes first, as it sets up the library metadata and showList that this
	// node also uses.
	super.getDetailsMetaInfo();
	deviceMeta = retrieveResourceMeta(false, "NSR device", 2,
                                       null);
        deviceShowList = makeShowList(deviceMeta);
        GtObject meta = null;
	// The table metadata comes from a shared GUI resource. Only its title is patched with this
	// node's name and count.
	meta = Util.getGuiMetaObject(
                DevicesCnfNWStorageNode.class,
                "/oily/nwadmin/meta",
                "nw_devices_all_folders");
	Util.patchTableTitle(meta, "table_display", 
				   getDetailsTitle());
	return meta;
    }

    public String getDetailsTitle() {
	// For example, with node text "sn1" and three rows, it gives the storage-node type constant
	// followed by ": sn1 (3)". The count is whatever the last getDetailsInstanceObject call left.
	return NetWorkerConstants.GTV_NSRTYPE_SNODE + ": " 
                  + getText()  + " (" + objectCount + ")" ;
    }

    public Class getDefaultDetailsActionClass() {
	// Only the first selected row decides the action. A library goes to ChangeSelection, an
	// unconfigured library to ConfigureLibraryAction and a configured device to the properties
	// action. Any other type, such as the "unconfigured drive" tag that getLibrariesOrDrives gives
	// unconfigured devices, falls through to ConfigureDeviceAction.
	GtAttr attr = getPanel().getSelection("table_display");
	GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
	String type =  
		al.getSingleValueForAttr("type").getStringValue();
	if (type.equalsIgnoreCase("NSR jukebox")) {
	    return DevicesNWUtil.ChangeSelection.class;
	} else if (type.equals("unconfigured library")) {
            return DevicesCnfNWLibraryActions.ConfigureLibraryAction.class;
	} else if (type.equalsIgnoreCase("NSR device")) {
                return DeviceResourcePropertiesAction.class;
	}
        return DevicesCnfNWDeviceActions.ConfigureDeviceAction.class;
    }

    /**
     * Walks display_desc, then attribute_display, then table_display, taking the first value at
     * each level, and adds "extended_data_mapping" to the table's "flags". The flags attribute is
     * created first when the table has none, so the flag is always added.
     */
    public static void addExtendedMappingFlagToMeta(GtObject meta) {

	GtAttr at_disp_desc = 
	    meta.getAttrList().getAttr("display_desc");
	GtAttr at_disp_attr = 
	    at_disp_desc.getValueList().getFirstValue().getAttrListValue().
		getAttr("attribute_display");
	GtAttr at_table_attr =
	    at_disp_attr.getValueList().getFirstValue().getAttrListValue().
                getAttr("table_display");
	GtAttr flags =
	    at_table_attr.getValueList().getFirstValue().getAttrListValue().
		getAttr("flags");

	if (flags == null) {
	    flags = new GtAttr("flags", 6);
	    at_table_attr.getValueList().getFirstValue().getAttrListValue().
		addAttr(flags);
        }

	flags.addValue(new GtValue("extended_data_mapping"));
    }

    public boolean identifySelectedResource() {
	// The superclass lookup wins when it succeeds. Otherwise this node is found by name among the
	// rows of the first attribute of the parent's node data.
	if (super.identifySelectedResource()) return true;
        String snodeName = getNodeName();
        GtAttr attr = (GtAttr)getParent().getNodeData().
                                      getAttrList().elementAt(0);
        // The selection is cleared before scanning, so a missing name returns false instead of a
        // previous selection.
        attrNameSelected = null;
        attrResidSelected = null;
        attrEnabledSelected = null;

        if (attr != null) {
            GtValueList vl = attr.getValueList();
            for (int i = 0; i < vl.size(); i++) {
                if (((GtValue)vl.elementAt(i))
                      .getAttrListValue()
                      .getAttr("name")
                      .getValueList().getFirstValue()
                      .getStringValue().equals(snodeName)) 
                {
                    // Single-element arrays: this node is the only selected resource, and its
                    // whole row is kept in resAttributes for later editor calls.
                    attrNameSelected = new GtAttr[1];
                    attrResidSelected = new GtAttr[1];
                    attrEnabledSelected = new GtAttr[1];
		    resAttributes = new GtAttrList[1];
		    resAttributes[0] = vl.valueAt(i).getAttrListValue();
                    attrNameSelected[0] =
                            resAttributes[0]
                                .getAttr("name");
                    attrResidSelected[0] =
                            resAttributes[0]
                                .getAttr("resource identifier");
                    attrEnabledSelected[0] =
                            resAttributes[0]
                                .getAttr("enabled");
                    break;
                }
            }
        }
        return (attrResidSelected != null);
    }

    /**
     * Reads the "enabled" value of the parent's row with this node's name. It is true only when
     * the first value is exactly "Yes", and false when no row matches.
     */
    protected boolean isEnabled() {
        String snodeName = getNodeName();
        GtAttr attr = (GtAttr)getParent().getNodeData().
                                      getAttrList().elementAt(0);

        if (attr != null) {
            GtValueList vl = attr.getValueList();
            for (int i=0; i<vl.size(); i++) {
                if (((GtValue)vl.elementAt(i))
                      .getAttrListValue()
                      .getAttr("name")
                      .getValueList().getFirstValue()
                      .getStringValue().equals(snodeName)) {

		    GtAttr enabledAttr = ((GtValue)vl.elementAt(i))
                                .getAttrListValue()
                                .getAttr("enabled");
                    if (enabledAttr.getValueList().getFirstValue()
                                .getStringValue()
                                .equals("Yes")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Lookup by name across all storage nodes, since storageNode is passed as null, so no
     * "storage_node" restriction is sent.
     */
    public static GtObjectList getCnfdLibraryByName(String name, 
				  GtAttrList showList,
                                  ServiceProvider provider, String serverName) 
    {

	return getLibrariesOrDrives(null,
				new GtAttr("name",
				      new GtValue(name)),
			        "networker/get_config_library",
				showList, provider, serverName);
    }

    /**
     * Unlike the configured lookup, this one is limited to the given storage node.
     */
    public static GtObjectList getUncnfdLibraryByName(String name,
				  String storageNode,
				  GtAttrList showList,
                                  ServiceProvider provider, String serverName)
    {
        return getLibrariesOrDrives(storageNode,
                                new GtAttr("name",
                                      new GtValue(name)),
                                "networker/get_unconfig_library",
                                showList, provider, serverName);
    }


    public static GtObjectList getCnfdLibraries(String storageNode, 
				  GtAttrList showList,
                                  ServiceProvider provider, String serverName) 
    {
	return getLibrariesOrDrives(storageNode, null, 
			 "networker/get_config_library",
				showList, provider, serverName);
    }

    public static GtObjectList getUncnfdLibraries(String storageNode, 
				  GtAttrList showList,
                                  ServiceProvider provider, String serverName)
    {

	return getLibrariesOrDrives(storageNode, null, 
			"networker/get_unconfig_library",
				showList, provider, serverName);
    }

    public static GtObjectList getCnfdDevices(String storageNode, 
				  GtAttrList showList,
                                  ServiceProvider provider, String serverName)
    {
        return getLibrariesOrDrives(storageNode, null,
                                "networker/get_config_drive",
                                showList, provider, serverName);
    }

    public static GtObjectList getUncnfdDrives(String storageNode, 
                                  ServiceProvider provider, String serverName) 
    {
        // No wanted list is sent, so the server decides which attributes come back.
        return getLibrariesOrDrives(storageNode, null,
                        "networker/get_unconfig_drive",
                        null, provider, serverName); 
    }

    /**
     * The storage node is not sent here. The node is instead encoded in each "node:device" value
     * of the name attribute.
     */
    public static GtObjectList getUncnfdDevices(GtAttr devices,
				  GtAttrList showList,
                                  ServiceProvider provider, String serverName) 
    {
	return getLibrariesOrDrives(null, devices, 
                        "networker/get_unconfig_device",
                        showList, provider, serverName);
    }

    /**
     * Builds a query object for the given message, sends it and tags each result row with a "type"
     * value. It returns null on failure or when the server returns nothing.
     */
    private static GtObjectList getLibrariesOrDrives(String storageNode, 
			GtAttr name, String message, GtAttrList showList, 
			ServiceProvider provider, String serverName)
    {
	GtObjectList res = null;
	GtObject query = new GtObject();
	boolean isLibrary = false;

	query.addAttr(new GtAttr("server_name",
                        new GtValue(serverName)));

	// "storage_node" is sent only when a node is given, so a null node leaves the query
	// unrestricted by node.
	if (storageNode != null) {
	    query.addAttr(new GtAttr("storage_node",
		                      new GtValue(storageNode)));
	}

	// Library messages wrap the type and optional name filter inside "query_attributes", and so
	// does the unconfigured-device message. The drive messages put a name filter at the top level.
	if (message.equals("networker/get_config_library") ||
	    message.equals("networker/get_unconfig_library"))
	{
        	GtAttrList queryAttrs = new GtAttrList();
        	queryAttrs.addAttr(new GtAttr("type", 
			new GtValue("NSR jukebox")));
		if (name != null) queryAttrs.addAttr(name);
		query.addAttr(
			new GtAttr("query_attributes", 
		                                        new GtValue(queryAttrs)));
		isLibrary = true;
	} else if (message.equals("networker/get_unconfig_device")) {
		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type",
                        new GtValue("NSR device")));
		if (name != null)  queryAttrs.addAttr(name);
                query.addAttr(
                        new GtAttr("query_attributes",
					new GtValue(queryAttrs)));
	} else {
		if (name != null) query.addAttr(name);
	}

	if (showList != null) {
            query.addAttr(
                new GtAttr("wanted_attributes",
                                    new GtValue(showList)));
        }

	try {
            // On an exception a dialog is shown and res stays null, so the caller gets null, not
            // an empty list.
            res = provider.sendMessage(message, query, message);
        } catch (Exception e) {
            GwtDialog.exceptionDialog(provider, e);
        }

    	// "configured" is true only for the two config messages. Results of get_unconfig_device
    	// are therefore tagged "unconfigured drive", the same as get_unconfig_drive, since neither
    	// is a library nor configured.
    	boolean configured = 
		(message.equals ("networker/get_config_library") ||
		message.equals ("networker/get_config_drive"));

   	if (res != null) {
    	    for (int i = 0; i < res.size(); i++) {
            	GtObject obj = res.objectAt(i);
                obj.getAttrList().addAttr(
                    new GtAttr("type",
                                new GtValue(isLibrary ?
					    	     (configured ?
		                       		"NSR jukebox" :
		                       		"unconfigured library")
			                 : 
                                             (configured ?
                                            	"NSR device":
					       	"unconfigured drive")
					    )
		    )
		);
		// Unconfigured libraries carry the display name in the reference names attribute
		if (message.equals ("networker/get_unconfig_library")) {
		    GtAttr unconfname = obj.getAttrList()
				.getAttr("name");
		    GtAttr refname = obj.getAttrList()
				.getAttr("unconfig library reference names");
		    // Swapping the two attribute names moves the reference name into "name", and the
		    // server's original name is kept under the reference attribute.
		    unconfname.setName("unconfig library reference names");
		    refname.setName("name");
		}
            }
    	}
    	return res;
    }
    public Class[] getNodeActionClasses() {
        Class[] tmp = super.getNodeActionClasses();
	Class[] classes;
        int newLength = 0;
        int j = 0;

        // When the superclass array holds RapResourceNewAction exactly once, the sizes fit. For a
        // base of 4 with NW80 there are 7 slots: EnableAction, the 3 kept entries and the 3 fixed
        // ones.
        if (isNW80()) {
            newLength = tmp.length+3;
            classes = new Class[newLength];
            classes[j++] = StorageNodesNWUtil.EnableAction.class;
        } else {
            // Without NW80 there is no enable action: two extra slots and the one of the skipped
            // RapResourceNewAction hold the three fixed actions.
            newLength = tmp.length+2;
            classes = new Class[newLength];
        }

        // The generic "new" action is dropped, because storage nodes are not created from this
        // menu.
        for (int i=0; i<tmp.length; i++) {
            if (!tmp[i].equals(RapResourceNewAction.class)) {
                classes[j++] = tmp[i];
            }
        }

        classes[j++] =
                RapResourceDeleteAction.RapResourceDeleteActionFromParent.class;
        classes[j++] =
                RapResourcePropertiesAction.RapResourcePropertiesActionFromParent.class;
        classes[j++] =
                DevicesCnfStorageNodeModifyProperties.class;
        return classes;
    }

    public Class[] getDetailsActionClasses() {
	// Five extra slots are enough only when New, Delete and Copy each appear once in the
	// superclass array and are dropped. For example, a base of 6 with those three and Properties
	// gives 3 kept plus 8 appended, which is 11.
	Class[] cltmp = super.getDetailsActionClasses();
	Class[] classes = new Class[cltmp.length + 5];
	int j = 0;

	for (int i = 0; i < cltmp.length; i++) {
	    if (cltmp[i].equals(RapResourceNewAction.class) ||
                cltmp[i].equals(RapResourceDeleteAction.class) ||
		cltmp[i].equals(RapResourceCopyAction.class)) {
            } 
	    else if (cltmp[i].equals(RapResourcePropertiesAction.class)) { 
                // The generic properties action is swapped for the one that opens the editor
                // matching the row's type.
                classes[j++] = DeviceResourcePropertiesAction.class;
	    }			
	    else {
		classes[j++] = cltmp[i];
	    }
	} 

	classes[j++] = DevicesNWUtil.EnableAction.class;
	classes[j++] = DevicesNWDeviceFolder.DeviceResourceDeleteAction.class;
        classes[j++] = DevicesNWLibraryFolder.LibraryOperation.class;
	classes[j++] = DevicesCnfNWCnfdDriveNode.DeviceOperation.class;
        classes[j++] = DevicesCnfNWLibraryActions.ConfigureLibraryAction.class;
        classes[j++] = DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class;
	classes[j++] = DevicesCnfNWDeviceActions.ConfigureDeviceAction.class;
        classes[j++] = DevicesNWUtil.ChangeSelection.class;

	return classes;
    }

    /**
     * These server-level scan and configure actions are the ones to enable on this node's details
     * panel.
     */
    public BasicAction[] detailsActionsToEnable() {

        BasicAction[] actions = new BasicAction[2];

        actions[0] = getRootNode().getDetailsActionForNode(this.getClass(),
                DevicesCnfNWServerActions.ScanServerAction.class);

	actions[1] = getRootNode().getDetailsActionForNode(this.getClass(),
		DevicesCnfNWServerActions.ConfigureServerAction.class);
	return actions;
    }

    public void handleSelection(GtValueList selection) {

        // The superclass runs first, then this node narrows the enabled actions to those that fit
        // the selected row type.
        super.handleSelection(selection);
	
	String type = null;
	BasicAction[] actions = null;

        if (selection == null || selection.size() == 0) {
            return;
        } else {
            type = selection.getFirstValue().getAttrListValue().
                        getSingleValueForAttr("type").getStringValue();
        }

        // A mixed selection returns here without enabling anything more, because no single action
        // set fits rows of different types.
        for (int i = 1; i < selection.size(); i++) {
            if (!selection.valueAt(i).getAttrListValue().
                        getSingleValueForAttr("type").
                        getStringValue().equals(type))
            {
                return;
            }
        }
	if (type.equalsIgnoreCase("NSR jukebox")) {
	    boolean enabled = DevicesNWNavigationNode.isEnabled
                (selection.getFirstValue().getAttrListValue());
	    // A library gets properties, delete, library operation and enable. A fifth slot,
	    // reconfigure, is added only when the first selected library is enabled.
	    actions = new BasicAction[enabled?5:4];
	    actions[0] = getRootNode().getDetailsActionForNode(this.getClass(),
                DeviceResourcePropertiesAction.class);
	    actions[1] = getRootNode().getDetailsActionForNode(this.getClass(),
                DevicesNWDeviceFolder.DeviceResourceDeleteAction.class);
	    actions[2] = getRootNode().getDetailsActionForNode(this.getClass(),
                DevicesNWLibraryFolder.LibraryOperation.class);
	    actions[3] = getRootNode().getDetailsActionForNode(this.getClass(),
                DevicesNWUtil.EnableAction.class);
	    if (enabled) {
		actions[4] = getRootNode().getDetailsActionForNode(this.getClass(),
                DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class);
	    }
	} else if (type.equals("unconfigured library")) {
	    actions = new BasicAction[1];
            actions[0] = getRootNode().getDetailsActionForNode(this.getClass(),
                DevicesCnfNWLibraryActions.ConfigureLibraryAction.class);
	} else if (type.equalsIgnoreCase("NSR device")) {
	   actions = new BasicAction[4];
	   actions[0] = getRootNode().getDetailsActionForNode(this.getClass(),
                DeviceResourcePropertiesAction.class);
	   actions[1] = getRootNode().getDetailsActionForNode(this.getClass(),
                DevicesNWDeviceFolder.DeviceResourceDeleteAction.class);
	   actions[2] = getRootNode().getDetailsActionForNode(this.getClass(),
                DevicesNWUtil.EnableAction.class);
	   actions[3] = getRootNode().getDetailsActionForNode(this.getClass(),
                DevicesCnfNWCnfdDriveNode.DeviceOperation.class);
	} else {
	    // The remaining case covers rows tagged "unconfigured drive", which can only be
	    // configured.
	    actions = new BasicAction[1];
            actions[0] = getRootNode().getDetailsActionForNode(this.getClass(),
                DevicesCnfNWDeviceActions.ConfigureDeviceAction.class);
	}

    	enableDisableActionList(true, actions);
    }

    /**
     * Returns one "enabled" string per selected table row, in selection order. It returns null
     * when the panel has no "table_display" selection.
     */
    public String[] getEnabled() {
	String[] strEnabled = null;
        GtAttr attr = getPanel().
                    getSelection("table_display");
	if (attr != null) {
	    strEnabled = new String[attr.getValueList().size()];
            for (int i = 0; i < attr.getValueList().size(); i++) {
                strEnabled[i] = attr.getValueList().valueAt(i).getAttrListValue().
                                getSingleValueForAttr("enabled").getStringValue();
            }
        }
        return strEnabled;
    }

    public GtObject getResourceEditorMetaAndInstance(String operation,
						    GtObjectList reInstance) 
	throws Exception
    {
	GtObject instanceData = null;
	GtObject dialogMeta = null;
	// Depends on identifySelectedResource having filled resAttributes. With no selection it
	// returns null meta and adds nothing to reInstance.
	if (attrResidSelected != null && resAttributes != null) {
	    String type = resAttributes[0].getSingleValueForAttr("type").
						getStringValue();
	    // The type of the first selected row picks both the editor metadata and which wanted list
	    // is used: deviceShowList for devices, showList otherwise.
	    dialogMeta = retrieveResourceMeta(false, type, 2, 
					null);
	    // The table part is stripped because the editor shows a single resource, not a table.
	    Util.removeTableDisplayFromMeta(dialogMeta);
	    instanceData = getResourceInstanceObject(type, type.equalsIgnoreCase("NSR device") ?
					deviceShowList : showList);
	    if (instanceData != null) {
		reInstance.addElement(instanceData);
	    }
	}
	return dialogMeta;
    }

    static public class DeviceResourcePropertiesAction 
	extends RapResourcePropertiesAction 
    {
	/**
	 * Opens an "edit_resource" editor built from metadata for the selected resource's type. If the
	 * metadata fetch fails, a dialog is shown and no editor opens.
	 */
	protected void launchResourceEditor() {
	    DevicesCnfNWStorageNode node = (DevicesCnfNWStorageNode)getSelection();
	    String type = node.getSelectedResourceAttributes()[0]
		    .getSingleValueForAttr("type").getStringValue();
	    GtObject dialogMeta = null;

            try {
                dialogMeta = node.
			retrieveResourceMeta(false, type, 2, null);
            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(getServiceProvider(), e);
                return;
            }
            RapResourceNode.ResourceEditorListener listener =
                new RapResourceNode.ResourceEditorListener(node, false, dialogMeta);
            node.launchResourceEditor(listener, "edit_resource", null);
        }
    }

    /**
     * A properties action that works on the parent's selection and uses the File-menu properties
     * label.
     */
    static public class DevicesCnfStorageNodeModifyProperties
         extends RapResourcePropertiesAction.RapResourcePropertiesActionFromParent
    {
         public DevicesCnfStorageNodeModifyProperties() {
              super(GwtMenuConstants.GTV_MENU_FILE_PROPERTIES);
         }
    }
}
