/*
 * Shows one configured stand-alone drive as a leaf navigation node. Its details table lists, by
 * name, both the configured NSR device resources and the unconfigured drives that match the node's
 * device names. getDetailsInstanceObject merges the two query results into a "table_display"
 * object and stores it as node data. The selection in that table then feeds getEnabled and
 * handleSelection, which enable the properties and enable actions only for configured rows. The
 * action-class methods trim the inherited lists and add the enable action, and the nested
 * DeviceOperation action moves to the device list and reselects the chosen device by name.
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
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.util.Vector;

public class DevicesCnfNWCnfdDriveNode extends DevicesNWNavigationNode implements DevicesNWUtil.EnableAction.DeviceOperations
{
    /**
     * Names of the devices this drive stands for; they are the "name" filter for both queries in
     * getDetailsInstanceObject and are carried over by resetNodeInformation.
     */
    private GtValueList deviceNames = null;

    public DevicesCnfNWCnfdDriveNode() {}

    public DevicesCnfNWCnfdDriveNode(String nodeName, GtObject nodeData, RootNavigationNode rootNode, ServiceProvider sp,
                                      String context, String icon, GtValueList deviceNames)
    {
        super(context, "NSR device", nodeName, icon, rootNode, sp);
        // the device names are taken from the passed list
        this.deviceNames = deviceNames;
    }

    public boolean allowsChildren() { return false; }

    public GtValueList getDeviceNames() { return deviceNames; }

    public void resetNodeInformation(NavigationNode newNode)
    {
        // Copies the device names from the replacing node; newNode must be a configured or an
        // unconfigured drive node, since any other type fails the cast in the else branch.
        super.resetNodeInformation(newNode);
        // Here, we need to check which node we are putting in
        if (newNode instanceof DevicesCnfNWCnfdDriveNode) {
            deviceNames = ((DevicesCnfNWCnfdDriveNode) newNode).getDeviceNames();
        } else {
            deviceNames = ((DevicesCnfNWUncnfdDriveNode) newNode).getDeviceNames();
        }
    }

    public GtObject getDetailsInstanceObject()
    {
        // Stays null if both queries return nothing or anything throws, and setNodeData below then
        // stores that null.
        GtObject instanceData = null;

        try {
            // A single "name" attribute holding every device name, so each query matches rows for
            // any of them.
            GtAttr devices = new GtAttr("name");
            GtValueList deviceNames = getDeviceNames();
            devices.addValueList(deviceNames);
            GtObjectList res = new GtObjectList();

            // query the configured and the unconfigured devices by name
            GtAttrList al = new GtAttrList(); al.addAttr(devices);
            // Configured devices come from a RAP query of type "NSR device" and unconfigured ones
            // from the storage node helper; both use the same name filter and show list.
            GtObjectList resConfd = performRapQuery("NSR device", al, "networker/query_resources", showList);
            if (resConfd != null && resConfd.size() > 0)
                res.addAll(resConfd);

            GtObjectList resUnconfd = DevicesCnfNWStorageNode.getUncnfdDevices(devices, showList,
                                                  getServiceProvider(), getServer());
            if (resUnconfd != null && resUnconfd.size() > 0)
                res.addAll(resUnconfd);

            if (res != null && res.size() > 0) {
                generateResnum(res);
                instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
            }

        } catch (Exception e) { GwtDialog.exceptionDialog(getServiceProvider(), processException(e)); }

        // Runs on success and failure alike, so a failed or empty lookup replaces earlier node
        // data with null.
        setNodeData(instanceData);

        return instanceData;
    }

    public String getDriveName() { return this.getText(); }

    /**
     * The node name fills {0}, so a node named "drive1" gives "Drive: drive1" when message 17318
     * falls back to its default text.
     */
    public String getDetailsTitle() { Object[] arguments = {this.getNodeName()};
         return(GstMessageFormat.format(I18N.JI18N(17318, "Drive: {0}"), arguments)); }

    public boolean isFolder() { return false; }

    // EnableAction.DeviceOperations
    public String[] getEnabled()
    {
        // Stays null when nothing is selected; otherwise it holds the "enabled" value of each
        // selected row, in selection order.
        String [] strEnabled = null;
        // gets the selected drives
        GtAttr attr = getPanel().getSelection("table_display");
        if (attr != null) {
            // one enabled value per selected drive
            strEnabled = new String[attr.getValueList().size()];
            // get the attr value (enable)
            for ( int i = 0; i < attr.getValueList().size(); i++) {
                GtAttrList attributes = attr.getValueList().valueAt(i).getAttrListValue();
                strEnabled[i]=attributes.getSingleValueForAttr("enabled").getStringValue();
            }
        }
        return strEnabled;
    }

    // Remove the new action
    public Class[] getNodeActionClasses()
    {
        Class[] cltmp = super.getNodeActionClasses();
        // One slot shorter than the inherited list, so that list must hold RapResourceNewAction
        // exactly once for the copy to fill every slot.
        Class[] classes = new Class[cltmp.length-1];
        int j =0;
        for (int i = 0; i < cltmp.length; i++) {
            if (!cltmp[i].equals(RapResourceNewAction.class)) {
                classes[j++] = cltmp[i];
            }
        }
        return classes;
    }

    public Class[] getDetailsActionClasses()
    {
        Class[] cltmp = super.getDetailsActionClasses();
        // Three inherited classes are dropped and one is added. With six inherited classes that
        // include new, delete and copy once each, the result has 6-2 = 4 slots: the three kept
        // classes plus the enable action.
        Class[] classes = new Class[cltmp.length-2];
        int j=0;
        for (int i = 0; i < cltmp.length; i++) {
            if (cltmp[i].equals(RapResourceNewAction.class)) {
                continue;
            }
            if (cltmp[i].equals(RapResourceDeleteAction.class)) {
                continue;
            }
            if (cltmp[i].equals(RapResourceCopyAction.class)) {
                continue;
            }
            classes[j++] = cltmp[i];
        }
        //now add the enable action
        classes[j++] = DevicesNWUtil.EnableAction.class;
        return classes;
    }

    public BasicAction[] detailsActionsToEnable()
    {
        // Scan and configure server actions are the ones enabled for this node's details view.
        BasicAction[] actions = new BasicAction[2];
        actions[0] = getRootNode().getDetailsActionForNode(getClass(), DevicesCnfNWServerActions.ScanServerAction.class);
        actions[1] = getRootNode().getDetailsActionForNode(getClass(), DevicesCnfNWServerActions.ConfigureServerAction.class);
        return actions;
    }

    public void handleSelection(GtValueList selection)
    {
        super.handleSelection(selection);
        // super.handleSelection still runs on an empty selection; only the extra enabling below is
        // skipped.
        if (selection == null || selection.size() == 0) return;

        // Get the type of the first selected object
        if (!selection.getFirstValue().getAttrListValue().getSingleValueForAttr("type").getStringValue().equals("NSR device"))

            return;

        // Reached only when the first selected row is a configured "NSR device"; unconfigured rows
        // leave these two actions untouched here.
        BasicAction[] actions = new BasicAction[2];
        actions[0] = getRootNode().getDetailsActionForNode(getClass(), RapResourcePropertiesAction.class);
        actions[1] = getRootNode().getDetailsActionForNode(getClass(), DevicesNWUtil.EnableAction.class);
        enableDisableActionList(true, actions);
    }

    // Device Ops on NodeMenu
    public static class DeviceOperation extends DevicesNWUtil.ChangeSelection
    {
        public DeviceOperation()
        {
            // Registered as a devices task action at node menu location (30, 20).
            super(NetWorkerConstants.GTV_TASK_DEVICES, I18N.JI18N(3157, "Device Operations"),null,null,null,
                  new MenuLocation(30, 20));
        }

        // build Path to create "virtual" node
        public Vector buildPath(NetWorkerResourceNode node)
        {
            // The server followed by the plural device type names the device list node under that
            // server.
            Vector<String> path=new Vector<String>();
            path.addElement(node.getServer());
            path.addElement(NetWorkerConstants.GTV_NSRTYPE_DEVICE_PL);
             return path;
        }

        public void performAction(ActionEvent event)
            throws BasicAction.UnsupportedSelectionException
        {
            // The selected node must be a DevicesNWNavigationNode.
            DevicesNWNavigationNode node = (DevicesNWNavigationNode)getSelection();

            // get the selected value from the panel
            GtAttr selection = node.getPanel().getSelection("table_display");

            // With no selection nothing happens, and the superclass action is not run either.
            if (selection != null && selection.getValueList() != null) {
                if (selection.getValueList().size() > 1)
                    throw new BasicAction.UnsupportedSelectionException();

                // Get the selected name
                String deviceName = selection.getValueList().valueAt(0).getAttrListValue()
                                    .getSingleValueForAttr("name").getStringValue();
                // invoke the super class perform action
                super.performAction(event);

                // reset the "virtual" node (new)
                node = (DevicesNWNavigationNode) getSelection();
                // add the value and reset the selection
                GtAttr attr = new GtAttr("name", new GtValue(deviceName));
                // getSelection is read again after the superclass action, so the device name is
                // selected in the panel of the node selected at that point, not the one first
                // clicked.
                node.getPanel().setSelection("table_display", attr);
            }
        }
    }
}
