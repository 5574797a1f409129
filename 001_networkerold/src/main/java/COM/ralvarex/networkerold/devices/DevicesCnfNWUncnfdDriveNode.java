/*
 * Represents one unconfigured drive as a leaf node whose details table lists the devices named in
 * the node data's devices attribute. getDetailsInstanceObject queries configured NSR device
 * resources with those names, appends unconfigured devices found through DevicesCnfNWStorageNode,
 * numbers the rows and stores the result as node data. getEnabled reads from that node data, and
 * the details title is built from the node name.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

public class DevicesCnfNWUncnfdDriveNode extends DevicesNWNavigationNode {
    private GtValueList deviceNames = null;

    public DevicesCnfNWUncnfdDriveNode() {}
    
    public DevicesCnfNWUncnfdDriveNode(String nodeName, 
                                       GtObject nodeData, 
                                       RootNavigationNode rootNode, 
                                       ServiceProvider provider, 
                                       String serverName, 
                                       GtValueList devices) 
    {
	super(serverName, 
	      "NSR device", 
	      nodeName, 
	      "i_tree_unconfig_16", 
	      rootNode, 
	      provider);
	// deviceNames comes from the devices attribute of nodeData, which must have an attribute list.
	deviceNames = nodeData.getAttrList().getValueListForAttr("devices");
    }

    public String getMessage(int messageID) {
        return
          messageID == 1
        ? "networker/get_unconfig_device"
        : super.getMessage(messageID);
    }
    
    public String getDriveName() {
	return getText();
    }
    

    public GtValueList getDeviceNames() {
	return deviceNames;
    }

    public void resetNodeInformation(NavigationNode newNode) {
        super.resetNodeInformation(newNode);
        // The replacement node must be an unconfigured or configured drive node; any other type
        // makes the cast throw ClassCastException.
        if (newNode instanceof DevicesCnfNWUncnfdDriveNode)
	    deviceNames = ((DevicesCnfNWUncnfdDriveNode)newNode).getDeviceNames(); 
        else
	    deviceNames = ((DevicesCnfNWCnfdDriveNode)newNode).getDeviceNames(); 
    }

    public GtObject getDetailsInstanceObject() {
	GtObject instanceData = null;
	try {
	    // A single name attribute holding every device name serves as the query, matching each
	    // device that has one of those names.
	    GtAttr devices = new GtAttr("name");
	    GtValueList deviceNames = getDeviceNames();
	    devices.addValueList(deviceNames);
	    
	    GtObjectList res = new GtObjectList();
	    
	    GtAttrList al = new GtAttrList();
	    al.addAttr(devices);
	    GtObjectList resConfd = performRapQuery("NSR device", 
                                                    al, 
                                                    "networker/query_resources", 
		                                    showList);
	    if (resConfd != null && resConfd.size() > 0)
	        res.addAll(resConfd);
	    
	    GtObjectList resUnconfd = DevicesCnfNWStorageNode.getUncnfdDevices(devices, 
                                                                               showList, 
                                                                               getServiceProvider(), 
                                                                               getServer());
	    if (resUnconfd != null && resUnconfd.size() > 0) 
	        res.addAll(resUnconfd);
	    
	    // Rows from both queries are numbered by generateResnum and folded into one object under
	    // table_display; with no rows, instanceData stays null.
	    if (res != null && res.size() > 0) {
	        generateResnum(res);
		instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
            }

	} catch (Exception e) {
	    // instanceData is only assigned in the last step, so after a failure the dialog is shown
	    // and null is stored as node data.
	    Exception e1 = processException(e);
	    GwtDialog.exceptionDialog(getServiceProvider(), e1);
	}
	setNodeData(instanceData);
	return instanceData;
    }

    public GtObject getDetailsMetaInfo() throws Exception {
	GtObject metaObj = super.getDetailsMetaInfo();
	// Walks attribute_display, then the General group's components, down to the name column, and
	// replaces its icon with the unconfigured-drive icon before patching the table title.
	GtAttrList components = metaObj.getAttrList().findAttr("attribute_display").
	                        getValueList().valueAt(0).getAttrListValue();
	GtAttrList general = components.findAttr("General").getValueList().valueAt(0).
	                     getAttrListValue().getSingleValueForAttr("components").getAttrListValue();
	GtAttrList al = general.getSingleValueForAttr("name").getAttrListValue();     
	GtValueList vl = al.getAttr("icon_name").getValueList();
	vl.removeAllElements();
	vl.addValue(new GtValue("i_tree_unconfig_16"));
	Util.patchTableTitle(metaObj,"table_display", getDetailsTitle());

	return metaObj;
    }
    
    public String[] getEnabled() {
	String[] strEnabled = null;
	GtObject device = getNodeData();
	if (device != null) {
	    GtAttr attrEnabled = device.getAttrList().getAttr("enabled");
	    if (attrEnabled != null ) {
	        strEnabled = new String[1];
	        // Only the first value of the enabled attribute is returned, as a one-element array;
	        // null comes back when there is no node data or no enabled attribute.
	        strEnabled[0] = attrEnabled.getValueList().valueAt(0).getStringValue(); 
	    }
	}
	return strEnabled;
    }
  
    public String getDetailsTitle() {
        Object[] arguments = {getNodeName()};
        // With node name tape0 and the default text, the title reads Device: tape0.
        String title = GstMessageFormat.format(I18N.JI18N(17317, "Device: {0}"), arguments);
        return title;
    }

    public boolean isFolder() {return false;}
    
    public Class getDefaultDetailsActionClass() {
	return null;
    }
}
