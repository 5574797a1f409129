package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.devices.DevicesNWDeviceFolder;

/**
 * Extends the superclass to customize backend data as necessary.
 * Currently used to remove "read-only" devices from the displayed 
 * device selection field unless read-only devices are to be displayed.
 *
 */
public class MediaNWPoolNode extends NetWorkerResourceNode {

    /**
     * Store the removed read-only values of the "devices" attribute
     */
    protected GtValueList vlFull = new GtValueList();

    /**
     * Constructor for loading through the menu
     */
    public MediaNWPoolNode() {
		super();
    }

    /**
     * Create a new MediaNWPoolNode
     * 
     * @param serverName name of server
     * @param resourceType name of resource type
     * @param text node text
     * @param iconBase the icon base
     * @param root the RootNavigationNode
     * @param provider the serviceProvider
     */
    public MediaNWPoolNode(String serverName, String resourceType, String text, String iconBase, RootNavigationNode root, ServiceProvider provider) {
		super(serverName, resourceType, text, iconBase, root, provider);
    }

    /**
     * Get the metadata associated with this resource type.
     *
     * @param getVisibility   true if the method should query for all of the various conditions and 
     *			  restrictions of attributes; false otherwise.
     * @param visibilityOpStr the LEQ query expression for a select operation
     * @param operationType   a constant describing the types of operations to be performed on
     *			  the resource type
     * @param allAttrs 
     * @param createInstance used when we are creating a resource which specifies the values of the attributes
     *
     * @throws Exception if any of the back-end message services fail
     */
    public GtObject retrieveResourceMeta(boolean getVisibility, String visibilityOpStr, int operationType, boolean allAttrs, GtObjectList createInstance) throws Exception {

		GtObject metaObj = super.retrieveResourceMeta(getVisibility, visibilityOpStr, operationType, allAttrs, createInstance);
		// Read-only devices are filtered only for servers that are not NW 8.0 and only when the
		// device folder is not set to show them; processResult and getResourceInstanceObject apply
		// the same check.
		if (!NetWorkerUtil.isNW80(getServiceProvider()) && !DevicesNWDeviceFolder.displayRODevices) {
			removeReadOnlyDevices(metaObj);
		}
		return metaObj;
    }

    /**
     * Removes the "read-only" devices (names ending in "_AF_readonly") from the
     * devices selection domain of the pool meta information and keeps them in vlFull.
     *
     * @param obj      the object returned by standard meta retrieval
     */
    private void removeReadOnlyDevices(GtObject obj) {

		if (obj == null) {
			return;
		}
		
		// vlFull holds only the names removed from the most recent meta object, so it is emptied
		// before each run.
		if (!vlFull.isEmpty()) {
			vlFull.clear();
		}
		
		// first, let's find the devices attribute so that we know what list to work on.
		String attrPath = "/display_desc/attribute_display/components/Selection Criteria/components/devices/domain";
		// The path depends on the "Selection Criteria" group layout in the meta; if it does not
		// match, nothing is removed.
		GtAttr attr = GtPath.newInstance().selectFirstAttr(obj, attrPath);
		if (attr == null) {
			return;
		}
	
		GtValueList vl = attr.getValueList();
	
		// work from end to beginning.
		for (int i = vl.size()-1; i >= 0; i--) {
			String name = vl.valueAt(i).getStringValue();
			if (name.endsWith("_AF_readonly")) {
				// save the full name so processResult can match against it later
				vlFull.add(vl.valueAt(i));
				// and then remove it for this instance
				vl.remove(i);
			}
		}
	}

    /**
     * Process the result of a back-end query
     *
     * @param resource the resource object to handle
     * @param resMeta the resource meta-data
     *
     * @throws Exception if any of the back-end message services fail
     */
    public void processResult(GtObject resource, GtObject resMeta) throws Exception {

		if (!NetWorkerUtil.isNW80(getServiceProvider()) && !DevicesNWDeviceFolder.displayRODevices && !vlFull.isEmpty()) {
			// add the full read-only device names to the devices value
			//  where they match the removed ones.
			GtAttr attrDevice = resource.getAttrList().findAttr("devices");
			if (attrDevice != null) {
				GtValueList vl = attrDevice.getValueList();
				if (vl != null) {
					// work from end to beginning
					for (int i = vl.size()-1; i >= 0; i--) {
						String name = vl.valueAt(i).getStringValue();
						// Appends the suffix written with an escaped underscore, e.g. "dev1"
						// becomes the Java string "dev1\_AF_readonly", and adds it only if that
						// exact value is in vlFull.
						String nameFull = name + "\\_AF_readonly";
						GtValue nameFullVal = new GtValue(nameFull);
						// The matching full names go onto the end of the list; since the loop runs
						// backwards from the old size, the added entries are not revisited.
						if (vlFull.contains(nameFullVal)) {
							vl.add(nameFullVal);
						}
					}
				}
			}
		}

		super.processResult(resource, resMeta);
    }

    /** Get this resource's instance objects */
    public GtObject getResourceInstanceObject(String showAllStr, GtAttrList createAlist) throws Exception {

		GtObject obj = super.getResourceInstanceObject(showAllStr, createAlist);
		// Read-only names are removed from the instance data as well, so the values agree with the
		// filtered selection domain.
		if (obj != null && !NetWorkerUtil.isNW80(getServiceProvider()) && !DevicesNWDeviceFolder.displayRODevices) {
			// first, let's find the devices attribute
			GtValueList vl = obj.getAttrList().getValueListForAttr("devices");
			if (vl != null) {
				for (int i = vl.size()-1; i >= 0; i--) {
					String name = vl.valueAt(i).getStringValue();
					if (name.endsWith("_AF_readonly")) {
							vl.remove(i);
					}
				}
			}
		}
		return obj;
    }

    public GtObject getDetailsInstanceObject() {

        	GtObject defaultObj = super.getDetailsInstanceObject();
		// The entry named "Default Pool VBA Internal" is filtered from the details listing.
		filterInstanceObject(defaultObj, "name", "Default Pool VBA Internal");
		return defaultObj;		
    }
	
}
