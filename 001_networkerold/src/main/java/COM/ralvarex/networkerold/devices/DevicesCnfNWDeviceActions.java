/*
 * Groups the configuration actions for stand-alone drives. ConfigureDeviceAction turns the single
 * selected drive row into an NSR device create request and rewrites a "host:path" name relative to
 * the current server. It asks for confirmation, sends the request to the server and redisplays the
 * node. ReCnfDeviceAction opens a ConfigureLibraryDialog in reconfigure mode with the rows of the
 * node's details table. ReScanDeviceAction only sets its label and menu positions and inherits its
 * behaviour.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gems.enterprise.HostSupport;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DevicesCnfNWDeviceActions {

    // pattern to split "host:path" drive names
    protected static Pattern s_snodePathRegex = Pattern.compile("^(\\S+):(\\S+.*)");

    // configures the selected stand-alone drive
    public static class ConfigureDeviceAction extends DevicesCnfNWCnfAction
    {
        public ConfigureDeviceAction()
        {
            // Placed in the task menu under the device configuration submenu, and in the node menu
            // at (50, 30).
            super(NetWorkerConstants.GTV_CONFIGURE_DRIVE, null,
                new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 60, 30,
                 new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_DEVICE_CONFIG,  60, 0)),
                null, new MenuLocation(50, 30));
        }

        public void performAction(ActionEvent event)
            throws BasicAction.UnsupportedSelectionException
        {
             //get the node we clicked on and its data
            DevicesNWNavigationNode node = (DevicesNWNavigationNode)getSelection();
            // get the selected value from the panel
            GtAttr selection = node.getPanel().getSelection("table_display");
            // With no selection the action ends silently; more than one selected row is rejected
            // just below.
            if (selection == null || selection.getValueList() == null) return;

            if (selection.getValueList().size() > 1)
                throw new BasicAction.UnsupportedSelectionException();

            GtAttrList selectedDevice =
                    selection.getValueList().valueAt(0).getAttrListValue();
            if (selectedDevice == null) return;
            // work on a copy so that the selection itself is not modified
            selectedDevice = selectedDevice.makeCopy();

            // next: find the devices folder
            DevicesNWDeviceFolder devicesFolder =
                DevicesNWDeviceFolder.findDevicesFolder(node);
            String serverName = node.getServer();
            String deviceName =
                selectedDevice.getSingleValueForAttr("name").getStringValue();

	    // split the name into host and path
            Matcher matcher = s_snodePathRegex.matcher(deviceName);
	    String newName=deviceName;
	    GtObject gstQuery = null;

	    // wrap GST code in try/catch
	    try {
                // Names without a host part before a colon keep their form. For "host1:/dev/nst0"
                // the groups are "host1" and "/dev/nst0". The name becomes "/dev/nst0" if host1
                // names the same server as the node, and "rd=host1:/dev/nst0" otherwise.
                if (matcher.matches()) {
                    if (HostSupport.sameServerNames(getServiceProvider(),
                                      matcher.group(1), serverName))
                        newName = matcher.group(2);
                    else
                        newName = "rd="+deviceName;
                }

                // Name and type are set on the copy before it is turned into the create object.
                selectedDevice.addAttr(new GtAttr("name",new GtValue(newName)));
                selectedDevice.addAttr(new GtAttr("type",new GtValue("NSR device")));

	        gstQuery = devicesFolder.buildDefaultCreateObject(selectedDevice);

	    }
	    catch (Exception exc) {  GwtDialog.exceptionDialog(getServiceProvider(),exc);
	       // A failure while building the request shows the error and stops before any question is
	       // asked.
	       return;
	    }

            // The server name is added after the create object is built, outside the try block.
            gstQuery.addAttr(new GtAttr("server_name",
                                      new GtValue(node.getServer())));

            // ask the question
            if ( !GwtDialog.questionDialog(node.getServiceProvider(),
					I18N.JI18N(17303, "Are you sure you want to configure this stand-alone drive?")).
                                               equals(GwtDialog.YES_BUTTON)) {
                // Any answer other than yes ends the action before anything is sent.
                return;
            }

            try {
                // The node is redisplayed only after the create message succeeds; an exception
                // skips the refresh and shows a dialog instead.
                node.getServiceProvider().sendMessage("networker/create_resource",gstQuery);
                node.displayObject();
            } catch (Exception exc) { GwtDialog.exceptionDialog(node.getServiceProvider(), exc); }
        }
    }

    public static class ReCnfDeviceAction extends DevicesCnfNWCnfAction
    {
        public ReCnfDeviceAction()
        {
            super(NetWorkerConstants.NSRVAL_RECONF_STANDALONG_DEVICE, null,
                 new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 60, 30,
                   new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_DEVICE_CONFIG,  60, 1)),
                 null, new MenuLocation(0, 20));
        }

        public void performAction(ActionEvent event)
        {
          // get the selected node
          NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();

          // create a Dialog object
          GtObject l_drvData = node.getDetailsInstanceObject();
	  // The dialog gets the server, the grandparent node's name, this node's name twice and the
	  // rows of the "table_display" attribute from freshly fetched details, in RECONFIGURE mode.
	  // The node must have a grandparent and must return details data.
	  ConfigureLibraryDialog l_dlg = new ConfigureLibraryDialog(node.getServiceProvider(),
                     true,  node.getServer(), node.getParent().getParent().getNodeName(),
		     node.getNodeName(),
                     node.getNodeName(),
                     l_drvData.getAttrList().getAttr("table_display").getValueList(),
                     ConfigureDeviceDialog.RECONFIGURE );

          // show this dialog
          l_dlg.show();
        }
    }

    public static class ReScanDeviceAction extends DevicesCnfNWCnfAction
    {
        public ReScanDeviceAction()
        {
            // Only the label and menu positions are set here; performing the action is inherited
            // from DevicesCnfNWCnfAction.
            super(NetWorkerConstants.NSRVAL_RESCAN_STANDALONG_DEVICE, null,
                 new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 60, 30,
                         new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_DEVICE_CONFIG,  40, 0)),
                 null, new MenuLocation(5, 20));
        }
    }
}
