/*
 * Carries out an operation on one device selected in a devices folder's table. performAction reads
 * the folder's selection and refuses more than one row. It records the server and device name in
 * fields, then maps the command string to a numeric code and sends a start-device-operation
 * message. Label and mount commands skip that send. The panel is then redisplayed and the device
 * row reselected by name.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
 * DevicesNWDeviceAction implements all of the actions
 * available on the NetWorker server's "Devices" devices nodes.
 */
public class DevicesNWDeviceAction extends BasicAction
{
	public static final int ERR_NO_LABEL = 130;

	public static final String ERR_INTERNAL_ERROR = I18N.JI18N(18888, "Internal error");

	/**
	 * Filled in by performAction from the selected row; the instance doOperation reads serverName
	 * and deviceName, so performAction must run before it.
	 */
	protected String serverName;
	protected String deviceName;
	protected DevicesNWDeviceFolder node;

	public DevicesNWDeviceAction(String name, String iconRootName, NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation)
	{
		super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
	}

     /**
      * Only the action whose name equals the label constant reports an ellipsis.
      */
     public boolean hasEllipsis() {
        boolean retVal = false;
        if (getName().compareTo(NetWorkerConstants.NSRVAL_LBL) == 0)
            retVal = true;
        return retVal;
    }

	public void doOperation(long operation, long opValue, String volumeLabel, String volumePool) throws Exception
	{
		doOperation(getServiceProvider(), operation, opValue, volumeLabel, volumePool, serverName, deviceName);
	}

	/**
	 * Static form lets callers without an action instance start an operation. Both operation and
	 * opValue are narrowed to int before being sent. The volume label and pool attributes are
	 * added only when they are non-null.
	 */
	public static void doOperation(ServiceProvider provider, long operation, long opValue, String volumeLabel, String volumePool, String serverName, String deviceName) throws Exception
	{
		// make query object
		GtObject query = new GtObject();
		query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
		query.addAttr(new GtAttr("name", new GtValue(deviceName)));
		query.addAttr(new GtAttr("operation", new GtValue((int)operation)));
		query.addAttr(new GtAttr("operation_value", new GtValue((int)opValue)));

		if (volumeLabel != null)
		{
			query.addAttr(new GtAttr("volume_label", new GtValue(volumeLabel)));
		}
		if (volumePool != null)
		{
			query.addAttr(new GtAttr("volume_pool", new GtValue(volumePool)));
		}

		// send message to server
		provider.sendMessage("networker/start_device_operation", query, "networker/start_device_operation");
	}

	/**
	 * getOperationCode returns the NSR Operation Code for
	 * the corresponding operation represented as a string.
	 */
	public long getOperationCode(String operation)
	{
		// Any string not matched below yields 0; for example the eject/withdraw command yields 6
		// and label yields 4.
		long code =0;

		if (operation.equals(NetWorkerConstants.NSRVAL_MNT))
		{
			code = 1;
		}
		else if (operation.equals(NetWorkerConstants.NSRVAL_UNMNT))
		{
			code = 2;
		}
		else if (operation.equals(NetWorkerConstants.NSRVAL_LBL))
		{
			code = 4;
		}
		else if (operation.equals(NetWorkerConstants.GTV_EJECT_WITHDRAW))
		{
			code = 6;
		}
		return code;
	}


	/**
	 * Overrides BasicAction's method to handle how actions get performed.
	 */
	public void performAction(ActionEvent e) throws BasicAction.UnsupportedSelectionException {
		// get selected device(s)
		node = (DevicesNWDeviceFolder) getSelection();
		if (node == null) {
			return;
		}

		// make sure only one device is selected
		GtAttr selection = node.getPanel().getSelection("table_display");
		// An empty selection returns silently, while two or more selected rows raise
		// UnsupportedSelectionException so only single-device operations proceed.
		if ((selection == null) || (selection.getValueList() == null)) {
			return;
		} else if (selection.getValueList().size() > 1) {
			throw new BasicAction.UnsupportedSelectionException();
		}

		// get server name, device name, and attributes for device
		serverName = node.getServer();
		deviceName = node.getSelectedDeviceName();
		GtAttrList attributes = node.getSelectedDevice();
		setServiceProvider(node.getServiceProvider());

		// label and mount requests are not handled here
		if (!e.getActionCommand().equals(NetWorkerConstants.NSRVAL_LBL)
			&& !e.getActionCommand().equals(NetWorkerConstants.NSRVAL_MNT))
		{
			// send message indicating operation to perform
			try {
				try {
					// Sent with operation value 0 and no volume label or pool; a failure is shown
					// in a dialog rather than thrown to the caller.
					doOperation(getOperationCode(e.getActionCommand()), 0, null, null);
				} catch (Exception ex) {
					GwtDialog.exceptionDialog(getServiceProvider(), ex);
				}
			} finally {
				// update user interface
				try {
					// Runs in the finally block, so the panel is redisplayed even when sending the
					// operation failed.
					node.getPanel().displayObject(node.getDetailsInstanceObject());
				} catch (Exception ex) {
					GwtDialog.exceptionDialog(getServiceProvider(), ex);
				}
			}
		}

		// Reselects the device row by its name so the same device stays selected after the panel
		// is redisplayed above.
		if ((attributes != null) && (attributes.getSingleValueForAttr("name") != null)) {
			// select the name of the selected device
			GtAttr attr = new GtAttr("name", new GtValue(attributes.getSingleValueForAttr("name").getStringValue()));
			node.getPanel().setSelection("table_display", attr);
		}
	}
}
