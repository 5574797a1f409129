/*
 * Serves as the shared base for navigation nodes of the Devices module, built on the NetWorker
 * resource node. On keystone nodes it appends scan-server and configure-server actions to the node
 * and Details menus, and a single table callback turns selection changes into re-enabling those
 * Details actions. It also queries NetWorker resources through performRapQuery to find the storage
 * node owning a device, to prepare create-resource objects and, before deletion, to detect mounted
 * devices and pool references. For deletion it then confirms with the user, unmounts the devices
 * and strips them from pools. On NW75 servers the metadata for the bandwidth attribute is
 * rewritten to use a custom editor.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.I18N;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/** 
* Contains the common code for all the Navigation Nodes in the Devices module.
*/
public class DevicesNWNavigationNode extends NetWorkerResourceNode {
    // messages
    public static final String DELETION_NOTE_INTRO =
	I18N.JI18N(89102,
		  "Before deleting the selected device, the following operations will be performed:");
    public static final String DELETION_NOTE_INTRO_PL =
	I18N.JI18N(89103,
		  "Before deleting selected devices, the following operations will be performed:");
    public static final String DELETION_NOTE_MOUNTED_DEVICE =
	I18N.JI18N(89104,
		  "\n\n  - This device will be unmounted");
    public static final String DELETION_NOTE_MOUNTED_DEVICES =
	I18N.JI18N(89105,
		  "\n\n  - These devices will be unmounted");
    public static final String DELETION_NOTE_POOL =
	I18N.JI18N(89106,
		  "\n\n  - The selected device will be removed from the Selection Criteria in pool");
    public static final String DELETION_NOTE_POOLS =
	I18N.JI18N(89107,
		  "\n\n  - The selected devices will be removed from the Selection Criteria in pools");
    public static final String DELETION_NOTE_RO_DEVICES = 
	I18N.JI18N(83435,
		  "\n\nNOTE: To display read-only (RO) devices, select View->Display Read Only Devices and Volumes from the main menu.");

    /**
     * Nothing in this class assigns it, so it stays null unless set elsewhere; getEnabledSelected
     * only hands it out.
     */
    protected GtAttr[] attrEnabledSelected = null;

    public DevicesNWNavigationNode() {
    }

    public DevicesNWNavigationNode(String serverName, String type, String name, 
			     String icon, RootNavigationNode root, ServiceProvider sp) {
	super(serverName, type, name, icon, root, sp);
	// one table action listener
	gtActions = new BasicGtAction[1];
	gtActions[0] = new TableSelectionCallback();	   
    } 

    public boolean doSortChildren() {return true;}

    // add server scan/configure actions to the node actions
    public Class [] getNodeActionClasses() {
	Class cltmp[] = super.getNodeActionClasses();
	// Without keystone the parent's classes are returned unchanged; otherwise the two server
	// actions go after the parent's entries, e.g. 3 parent classes give an array of 5 with scan at
	// index 3 and configure at index 4.
	if (!isKeystone()) return cltmp;
	Class [] classes = new Class [cltmp.length+2];
	System.arraycopy(cltmp, 0, classes, 0, cltmp.length);
	classes[cltmp.length] = DevicesCnfNWServerActions.ScanServerAction.class;
	classes[cltmp.length+1] = DevicesCnfNWServerActions.ConfigureServerAction.class;

	return classes;
    }

    // add actions to Details menu
    public Class [] getDetailsActionClasses() {
	Class cltmp[] = super.getDetailsActionClasses();
	// Mirrors getNodeActionClasses for the Details menu; detailsActionsToEnable looks up actions
	// for these same two classes.
	if (!isKeystone()) return cltmp;
	Class [] classes = new Class [cltmp.length+2];
	System.arraycopy(cltmp, 0, classes, 0, cltmp.length);
	classes[cltmp.length] = DevicesCnfNWServerActions.ScanServerAction.class;
	classes[cltmp.length+1] = DevicesCnfNWServerActions.ConfigureServerAction.class;

	return classes;
    }   

    public BasicAction [] detailsActionsToEnable() {
	BasicAction batmp[] = super.detailsActionsToEnable();
	if (!isKeystone()) return batmp;

	BasicAction [] actions = new BasicAction [batmp.length+2];
	System.arraycopy(batmp, 0, actions, 0, batmp.length);

	// Resolves the concrete Details action instances registered for this node's class, so the two
	// server actions are among those enabled on every selection change.
	actions[batmp.length] = getRootNode().getDetailsActionForNode
	    (this.getClass(), DevicesCnfNWServerActions.ScanServerAction.class);
	actions[batmp.length+1] = getRootNode().getDetailsActionForNode
	    (this.getClass(), DevicesCnfNWServerActions.ConfigureServerAction.class);

	return actions;
  } 

    public void handleSelection(GtValueList selection) {
	// Disables every Details action, then enables the chosen subset; because of this order,
	// actions present in both lists end up enabled. The selection itself is not inspected.
	enableDisableActionList(false, getDetailsActions());
	enableDisableActionList(true, detailsActionsToEnable());
    }

    public String getPreferencesKey() {
        // Uses the simple class name, e.g. COM.ralvarex.networkerold.devices.DevicesNWRootNode
        // gives DevicesNWRootNode; with no dot, lastIndexOf returns -1 and the whole name is kept.
        String cName = this.getClass().getName();
        int index = cName.lastIndexOf('.');
        return cName.substring(index+1);
    }

    /** Handle notifications from table */
    public class TableSelectionCallback extends NavigationNode.DefaultTableGtAction {
	public TableSelectionCallback() {
	};
	public void gtActionPerformed(GtActionEvent e) {
	    DevicesNWNavigationNode node = DevicesNWNavigationNode.this;
	    String c = e.getCommand();
	
	    // Only selectionChanged is handled here; every other command keeps the default table
	    // behaviour.
	    if (c.equals("selectionChanged")) {
		node.handleSelection(e.getValueList());
	    } else {
		super.gtActionPerformed(e);
	    }
	}
    }

    /**
     * Fetches all NSR Storage Node resources with their name and device or library lists, and
     * returns the name of the first one whose lists contain deviceName. Libraries are matched
     * against configured names, unconfigured reference names and unconfigured names, in that
     * order; devices are matched against configured and unconfigured device names. Returns null
     * when the query throws or nothing matches.
     */
    public String getStorageNodeNameForObject(String deviceName, boolean isLibrary) {
	GtObjectList res = null;
	try {
	    GtAttrList atl = new GtAttrList();
	    atl.addAttr(new GtAttr("name", new GtValue("string")));
	    if (isLibrary)  {
		atl.addAttr(new GtAttr("list of configured libraries", new GtValue("string")));
		atl.addAttr(new GtAttr("unconfig library names", new GtValue("string")));
		atl.addAttr(new GtAttr("unconfig library reference names", new GtValue("string")));
	    } else {
		atl.addAttr(new GtAttr("list of configured devices", new GtValue("string")));
		atl.addAttr(new GtAttr("unconfig device names", new GtValue("string")));
	    }
	    // no query parameters
	    res = performRapQuery("NSR Storage Node", null, 
				  "networker/query_resources", atl);
        } catch(Exception e) {
	    return null;
        } 
	// Matching relies on GtValueList.contains comparing list entries against this wrapped name.
	GtValue test = new GtValue(deviceName);

	GtObject found = null;
	for (int i = 0; i < res.size(); i++) {
	    if (isLibrary) {
		GtValueList vl = ((GtObject)res.objectAt(i)).getAttrList().getValueListForAttr("list of configured libraries");
		if (vl != null && vl.contains(test)) {
		    found = (GtObject)res.objectAt(i);
		    break;
		}
		vl = ((GtObject)res.objectAt(i)).getAttrList().getValueListForAttr("unconfig library reference names");
		if (vl != null && vl.contains(test)) {
		    found = (GtObject)res.objectAt(i);
		    break;
		}
		vl = ((GtObject)res.objectAt(i)).getAttrList().getValueListForAttr("unconfig library names");
		if (vl != null && vl.contains(test)) {
		    found = (GtObject)res.objectAt(i);
		    break;
		}
	    } else {
		GtValueList vl = ((GtObject)res.objectAt(i)).getAttrList().getValueListForAttr("list of configured devices");
		if (vl != null && vl.contains(test)) {
		    found = (GtObject)res.objectAt(i);
		    break;
		}
		vl = ((GtObject)res.objectAt(i)).getAttrList().getValueListForAttr("unconfig device names");
		if (vl != null && vl.contains(test)) {
		    found = (GtObject)res.objectAt(i);
		    break;
		}
	    }
	}
	if (found == null) {
	    return null;
	}
	GtValue val = found.getAttrList().getSingleValueForAttr("name");
        return val.getStringValue();
    }

    /**
     * Gets the create_resource metadata plus a new instance, drops from attrsToSet every attribute
     * that should not be preset, adds the rest to the instance and lets processResult apply the
     * metadata. The caller's attrsToSet is edited in place. An attribute is dropped when it is
     * resnum or resource identifier, has no values, is a type 6 attribute whose first value is an
     * empty string, or is absent from the metadata's attribute_display list.
     */
    public GtObject buildDefaultCreateObject(GtAttrList attrsToSet) throws Exception {
        GtObjectList reInstance = new GtObjectList(); 
	GtObject metaRet = getResourceEditorMetaAndInstance(
	    "create_resource", reInstance);

	GtObject obj = (GtObject)reInstance.firstElement();

	GtAttrList attrDisplay = (metaRet.getAttrList().getSingleValueForAttr(
	    "display_desc").getAttrListValue().getSingleValueForAttr(
	    "attribute_display").getAttrListValue());
	if (attrsToSet != null) {
	    for (int i = 0; i < attrsToSet.size(); i++) {
		GtAttr attrNext = (GtAttr)attrsToSet.elementAt(i);
		// type 6: string attribute
		if (attrNext.getName().equals("resnum") || 
		    attrNext.getName().equals("resource identifier") ||
		    attrNext.getValueList() == null ||
		    attrNext.getValueList().size() == 0 ||
		    (attrNext.getType() == 6 &&
		     attrNext.getValueList().valueAt(0).getStringValue().equals("")) ||
		    attrDisplay.findAttr(attrNext.getName()) == null) {
			attrsToSet.removeElementAt(i);
			// Stepping back keeps the element that slid into slot i from being skipped: removing
			// index 2 of 5 moves the old index 3 to 2, i becomes 1, and the loop increment returns
			// it to 2.
			i--;
			continue;
		}		    
	    }
	    obj.addAttrList(attrsToSet);
	}
	processResult(obj,metaRet);	    
	return obj;
    }

    public static boolean isEnabled(GtAttrList al) {
	// Only an exact Yes counts; a missing attribute, No or a lowercase yes all give false.
	GtValue val = al.getSingleValueForAttr("enabled");
	if (val == null) {
	    return false;
	}
	return (val.getStringValue().equals("Yes"))?true:false;
    }

    protected void processMeta(GtObject metaObj) throws Exception {
	// Parent processing runs before the NW75-only bandwidth edit, which then changes the same
	// metadata object.
	super.processMeta(metaObj);
	if (isNW75())
	    addBrowseToBandwith(metaObj);
    }
    /**
     * Follows metaObj to its bandwidth attribute and into the attribute list held by that
     * attribute's first value. It switches that list's control to CloudBandwidthEditableList and
     * adds a custom package, an Edit browse button label and a browse icon. It returns without
     * change if metaObj, its attribute list or the bandwidth attribute is missing; a missing
     * control attribute still gets the three extra attributes.
     */
    public void addBrowseToBandwith(GtObject metaObj) {
        if (metaObj == null) {
            return;
        }

        GtAttrList al = metaObj.getAttrList();
	if (al != null) {
            GtAttr attr = null;
            attr = al.findAttr("bandwidth");
	    
            GtValueList vl = null;
            if (attr != null) {
                vl = attr.getValueList(); 
            }

	    if (vl != null) {
		al = vl.getFirstValue().getAttrListValue();
                attr = al.findAttr("control");

		// change the type of the control
		if (attr != null) {
		    attr.getValueList().getFirstValue().setStringValue(
						   "CloudBandwidthEditableList");
		}

		GtAttr custom = new GtAttr("custom_package");
		custom.addValue(new GtValue("COM.ralvarex.networkerold.devices."));
		al.addAttr(custom);

		GtAttr attrtext = new GtAttr("browse_button_name");
		attrtext.addValue(new GtValue(I18N.JI18N(16618, "Edit")));
		al.addAttr(attrtext);

		GtAttr icon = new GtAttr("browse_image");
		icon.addValue(new GtValue("i_cloud_bandwidth_16"));
		al.addAttr(icon);

	    }
	}
    }

    /**
     * Filters the table_display rows of a listing object, removing every row whose name ends with
     * _AF_readonly; a null object or null attribute list is returned as is.
     */
    protected GtObject removeReadOnlyDevices(GtObject obj) {
	
	if (obj == null || obj.getAttrList() == null)
	    return obj;
        GtValueList vl = obj.getAttrList().getValueListForAttr("table_display");
        // reverse order to avoid side effects
        for (int i = vl.size() -1; i >= 0;  i--) {
	    GtAttrList al = vl.valueAt(i).getAttrListValue();

	    GtValue val = al.getSingleValueForAttr("name");
	    String name = val.getStringValue();
	    if (name.endsWith("_AF_readonly")) {
		vl.remove(i);
	    }
        }
	return obj;
    }

    /**
     * Runs before deletion of the selected devices. For each distinct selected name it collects
     * mounted device names from the full device list, and the pools whose devices list holds that
     * name. If there is nothing to report it returns true at once. Otherwise it shows a Yes/Cancel
     * question: on Yes it unmounts the collected devices, removes the names from each pool and
     * returns true; on anything else it returns false without changes.
     */
    public boolean checkDeviceStatus(boolean displayRODevices) throws Exception {
	GtAttrList[] resAttributes = getSelectedResourceAttributes();
	GtObjectList devicesAll = null, poolsAll = null;
	Vector deviceMounted = new Vector();
	// Maps each pool name to the HashSet of selected device names to remove from that pool.
	HashMap poolChecked = new HashMap();
	Vector uniqueNames = new Vector();
	boolean ROdevices = false;

	devicesAll = getDeviceInfo();
	poolsAll = getPoolInfo();
	for (GtAttrList deviceSelected : resAttributes) {
	    String nameSelected = deviceSelected.getSingleValueForAttr("name").getStringValue();
	    GtValue val = deviceSelected.getSingleValueForAttr("media type");
	    // Only adv_file and Data Domain devices come as read-write and read-only pairs, which
	    // decides the suffix trim and how many device matches the scan below expects.
	    boolean isRWRO = val != null && 
		(val.getStringValue().equals("adv_file") || val.getStringValue().equals("Data Domain"));
	    boolean isRO = nameSelected.endsWith("_AF_readonly");
	    if (isRWRO && isRO) {
		// Trims with the same length cut that the scan applies to every device name, so both sides
		// of the comparison are reduced alike.
		nameSelected = nameSelected.substring(0, nameSelected.length()-13);
	    }
	    // Selecting a device in both its forms therefore leads to a single check of it.
	    if (uniqueNames.contains(nameSelected))
		continue;
	    uniqueNames.add(nameSelected);

	    int matchCount = 0;

	    for (GtObject deviceNext : devicesAll) {
		boolean ro = false;
		GtAttrList al = deviceNext.getAttrList();
		String nameFull = al.getSingleValueForAttr("name").getStringValue();
		String nameNext = nameFull;
		// strip the read-only suffix so both the RW and the RO device
		// of a selected device are checked for a mounted volume
		if (nameNext.endsWith("_AF_readonly")) {
		    nameNext = nameNext.substring(0, nameNext.length()-13);
		    ro = true;
		}
		if (nameNext.equals(nameSelected)) {
		    val = al.getSingleValueForAttr("volume name");
		    if (val != null && val.getStringValue() != null) {
			// The full name, suffix included, is stored because it is what gets unmounted later; a
			// mounted read-only device also turns on the read-only note.
			deviceMounted.add(nameFull);
			if (ro) ROdevices = true;
		    }
		    matchCount++;
		} else {
		    continue;
		}
		// For paired media the scan stops after the second match: the first match sets matchCount
		// to 1, the second to 2, which resets to 0 and breaks. For other media the first match
		// gives 1 and breaks at once.
		if (matchCount == 2)
			matchCount = 0;
		if (matchCount == 0 || (!isRWRO && matchCount == 1))
		    break;
	    }
	    // check if device is part of pool
	    for (GtObject poolNext : poolsAll) {
		GtAttrList al = poolNext.getAttrList();
		String poolName = al.getSingleValueForAttr("name").getStringValue();
		GtValueList devList = al.getValueListForAttr("devices");
		if (devList == null)
		    continue;
		// Stops at the first entry equal to the selected name, so each pool records that name
		// once.
		for (GtValue value : devList) {
		    if (value.getStringValue().equals(nameSelected)) {
			if (!poolChecked.values().contains(poolName)) {
			    HashSet<String> devices = (HashSet<String>)poolChecked.get(poolName);
			    if (devices == null) {
				devices = new HashSet();
				poolChecked.put(poolName, devices);
			    }
			    devices.add(value.getStringValue());
			}			
			break;
		    }
		}
	    }
	}
	// Nothing is mounted and no pool refers to the devices, so deletion may go ahead without
	// asking.
	if (deviceMounted.isEmpty() && poolChecked.isEmpty()) {
	    return true;
	}
	// The intro is singular only for a single selected resource; the mounted and pool notes pick
	// singular or plural from their own counts, and each is followed by the names on tab-indented
	// lines.
	String message = (resAttributes.length == 1)?DELETION_NOTE_INTRO:DELETION_NOTE_INTRO_PL;
	if (!deviceMounted.isEmpty()) {
	    message += (deviceMounted.size() == 1)?
		DELETION_NOTE_MOUNTED_DEVICE:DELETION_NOTE_MOUNTED_DEVICES;
	    Iterator it = deviceMounted.iterator();
	    while (it.hasNext()) {
		message +=  "\n\t" + (String)it.next();
	    }
	}
	if (!poolChecked.isEmpty()) {
	    message += (poolChecked.size() == 1)?
		DELETION_NOTE_POOL:DELETION_NOTE_POOLS;
	    Iterator it = poolChecked.keySet().iterator();
	    while (it.hasNext()) {
		message +=  "\n\t" + (String)it.next();
	    }
	}
	// The read-only hint is added only for servers that are not NW80, when a mounted read-only
	// device was found and the caller is not showing read-only devices.
	if (!NetWorkerUtil.isNW80(getServiceProvider()) && ROdevices && !displayRODevices) {
	    message += DELETION_NOTE_RO_DEVICES;
	}
	
	String buttons [] = new String [2];
	buttons[0] = GwtDialog.YES_BUTTON;
	buttons[1] = GwtDialog.CANCEL_BUTTON;

	GwtDialog dialog = new GwtDialog(getServiceProvider(), 
		I18N.JI18N(17170, "Question"), true, message, buttons, buttons, null,
				 GwtDialog.YES_BUTTON, null, (GtObject)GwtDialog.messageDialogMeta.clone(), null);
	dialog.show();
	// Cancel or any other result returns false and leaves devices and pools untouched.
	if (dialog.getResult().equals(GwtDialog.YES_BUTTON)) {
	    if (!deviceMounted.isEmpty()) {
		// One unmount action is reused, with server and device name reset before each device.
		DevicesNWDeviceFolder.DeviceUnmountAction unmount = 
		    new DevicesNWDeviceFolder.DeviceUnmountAction();
		unmount.setServiceProvider(getServiceProvider());            
		Iterator it = deviceMounted.iterator();
		while (it.hasNext()) {
		    String devName  = (String)it.next();
		    unmount.serverName = getServer();
		    unmount.deviceName = devName;
		    setServiceProvider(getServiceProvider());            
		    // non-interactive unmount
		    unmount.doOperation(2L, 0L, null, null);
		}
	    }
	    if (!poolChecked.isEmpty()) {
		Iterator it = poolChecked.keySet().iterator();
		while (it.hasNext()) {
		    String poolName  = (String)it.next();
		    GtAttrList query = new GtAttrList();
		    GtAttrList showList = new GtAttrList();
		    
		    query.addAttr(new GtAttr("name", new GtValue(poolName)));
		    showList.addAttr(new GtAttr("devices", new GtValue("string")));

		    // Each pool is queried again by name and its current devices list is edited, rather
		    // than the list read by getPoolInfo; a pool that no longer comes back is skipped.
		    GtObjectList res = 
			performRapQuery("NSR pool", query, "networker/query_resources", showList);

		    if (res != null 
			&& res.size() > 0) {
			GtObject obj = (GtObject)res.objectAt(0);
			// Adds the server name and resource type to the fetched pool object before it is sent
			// as the update.
			obj.getAttrList().addAttr(new GtAttr("server_name",
							     new GtValue(getServer())));
			obj.getAttrList().addAttr(new GtAttr("type",
							     new GtValue("NSR pool")));
			GtValueList vl = obj.getAttrList().getValueListForAttr("devices");
			HashSet<String> devices = (HashSet<String>)poolChecked.get(poolName);
			// Removes each collected device name from the pool's list, relying on GtValue
			// equality, then submits the changed pool.
			for (String dev : devices) {
			    vl.remove(new GtValue(dev));
			}
			getServiceProvider().sendMessage(
							 "networker/update_resource", obj, "networker/update_resource");
		    }
		}
	    }
	    return true;
	}
	return false;
    }

    public GtObjectList getDeviceInfo() throws Exception {
	// An empty query selects every NSR device; the three shown attributes are the ones
	// checkDeviceStatus reads.
	GtAttrList showList = new GtAttrList();
	GtAttrList query = new GtAttrList();
	showList.addAttr(new GtAttr("name", new GtValue("string")));
	showList.addAttr(new GtAttr("media type", new GtValue("string")));
	showList.addAttr(new GtAttr("volume name", new GtValue("string")));
	GtObjectList res =
		performRapQuery("NSR device", query, "networker/query_resources", showList);
	return res;
    }

    public GtObjectList getPoolInfo() throws Exception {
	// Uses the same pattern for pools, returning each pool's name and device list.
	GtAttrList query = new GtAttrList();
	GtAttrList showList = new GtAttrList();
	showList.addAttr(new GtAttr("name", new GtValue("string")));
	showList.addAttr(new GtAttr("devices", new GtValue("string")));
	GtObjectList res =
		performRapQuery("NSR pool", query, "networker/query_resources", showList);
	return res;
    }

    public GtAttr[] getEnabledSelected() {return attrEnabledSelected;}
}
