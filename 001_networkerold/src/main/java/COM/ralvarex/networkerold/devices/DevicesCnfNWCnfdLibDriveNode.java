/*
 * Specialises the configured drive node for a drive inside a library. It uses the library drive
 * icon, adds the library operation to the details actions and enables it on any non-empty
 * selection. It also maps row types to icons and sets the title of the details table.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;

public class DevicesCnfNWCnfdLibDriveNode extends DevicesCnfNWCnfdDriveNode
{

    public DevicesCnfNWCnfdLibDriveNode() {}

    public DevicesCnfNWCnfdLibDriveNode(String nodeName, GtObject nodeData, RootNavigationNode rootNode, ServiceProvider sp,
                                          String context, GtValueList deviceNames)
    {
        super(nodeName, nodeData, rootNode, sp, context, 
	     "i_table_libdriveidle_16", deviceNames);
    }

    public Class[] getDetailsActionClasses()
    {
        Class[] cltmp = super.getDetailsActionClasses();
        // One extra slot at the end for LibraryOperation, after every inherited class in its
        // original order.
        Class[] classes = new Class[cltmp.length+1];
        System.arraycopy(cltmp, 0, classes, 0, cltmp.length);
        classes[cltmp.length] = DevicesNWLibraryFolder.LibraryOperation.class;
        return classes;
    }

    public void handleSelection(GtValueList selection)
    {
        super.handleSelection(selection);

        // The superclass skips its own enabling for rows that are not "NSR device", but this check
        // only tests for emptiness, so LibraryOperation is enabled for any selected row.
        if (selection == null || selection.size() == 0) return;

        BasicAction []actions = new BasicAction[1];
        actions[0] = getRootNode().getDetailsActionForNode(getClass(),
                                          DevicesNWLibraryFolder.LibraryOperation.class);
        enableDisableActionList(true, actions);
    }

    public GtObject getDetailsMetaInfo() throws Exception
    {
        GtObject metaObj = super.getDetailsMetaInfo();
        // icons for configured and unconfigured drives
        GtValueList domain = new GtValueList();
        // Domain and icon lists are matched by position: "NSR device" rows get the library device
        // icon and "unconfigured drive" rows get the unconfigured icon.
        domain.addValue(new GtValue("NSR device"));
        domain.addValue(new GtValue("unconfigured drive"));
        GtValueList iconDomain = new GtValueList();
        iconDomain.addValue(new GtValue("i_table_libdeviceidle_16"));
        iconDomain.addValue(new GtValue("i_tree_unconfig_16"));
        // Patch the meta data with this meta
        DevicesNWDeviceFolder.patchIconColumn(metaObj,domain, iconDomain);
        // now patch the title of the table
        Util.patchTableTitle(metaObj, "table_display", getDetailsTitle());
        return metaObj;
    }
}
