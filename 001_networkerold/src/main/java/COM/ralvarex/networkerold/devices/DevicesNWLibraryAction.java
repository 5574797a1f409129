/*
 * Runs a library (autochanger) operation chosen from a menu, toolbar or popup on a selected
 * library node. performAction first stores the node, server and library name in fields. It then
 * maps the action command to a numeric operation code and gathers the selected devices and slots
 * from the node's panel. Next it either hands the operation to launchOperationDialog, sends it at
 * once through doOperation, or asks for confirmation in confirmAndFireOperations before sending.
 * doOperation packs the code and selections into a GtObject, sends it as a
 * start_autochanger_operation message, and on keystone servers registers the started operation
 * with DevicesNWServerNode.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class DevicesNWLibraryAction extends BasicAction {
    /**
     * serverName and libraryName are set by performAction from the selected node and read by
     * doOperation into the query, so doOperation must not run before performAction has.
     */
    protected String serverName;
    protected String libraryName;
    protected GwtDialog operationDlg;

    /**
     * The library node selected when performAction ran; the selection helpers, the confirmation
     * step and the keystone checks all read it, so it must be non-null by then.
     */
    protected DevicesNWLibraryNode node;

    public DevicesNWLibraryAction(String name, String iconRootName,
				  NamedMenuLocation menuLocation,
				  ToolBarLocation toolBarLocation,
				  MenuLocation popupMenuLocation) {
	super(name, iconRootName, menuLocation,
	      toolBarLocation, popupMenuLocation);
    }

    /**
     * True for label, inventory, silo add and silo remove, the same four commands whose codes (4,
     * 6, 11, 12) performAction sends to launchOperationDialog instead of running at once.
     */
    public boolean hasEllipsis() {
	boolean retVal = false;
	String name = getName();
	if ((name.compareTo(NetWorkerConstants.NSRVAL_LBL) == 0) || 
	    (name.compareTo(NetWorkerConstants.NSRVAL_INVENTORY) == 0) ||
	    (name.compareTo(NetWorkerConstants.NSRVAL_STL_ADD) == 0) ||
	    (name.compareTo(NetWorkerConstants.NSRVAL_STL_REMOVE) == 0)) {
	    retVal = true;
	}
	return retVal;
    }
    
    /**
     * Builds and sends the start_autochanger_operation request. Server, library, operation code
     * and opValue are always added, while each list or string argument is added only when
     * non-null, so callers pass null to leave it out. The four flags (supported, is_two_sided,
     * barcode, barcode_as_list) are always sent. Both longs are narrowed to int, which holds for
     * the small codes used here.
     */
    protected void doOperation(long operationCode,
        long opValue,
	GtValueList devices, GtValueList slots,
	String firstSlot, String lastSlot,
	String firstSlotInRange, String lastSlotInRange,
	String volume, String pool,
	boolean isTwoSided,
	boolean isBarcodeMatch,
	boolean isList, GtValueList barcodes)
        throws Exception {
	GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        query.addAttr(new GtAttr("name", new GtValue(libraryName)));
        query.addAttr(new GtAttr("operation", new GtValue((int)operationCode)));
        query.addAttr(new GtAttr("operation_value",
				 new GtValue((int) opValue)));
	// Device, slot and barcode lists each become one multi-value attribute filled through
	// addValueList.
	if (devices != null) {
		GtAttr attr = new GtAttr("operation_device", 6);
		attr.addValueList(devices);
		query.addAttr(attr);
	}
	if (firstSlot != null) {
	    query.addAttr(new GtAttr("first_slot_name",new GtValue(firstSlot)));
	}
	if (lastSlot != null) {
	    query.addAttr(new GtAttr("last_slot_name",new GtValue(lastSlot)));
	}
	if (slots != null) {
		GtAttr attr = new GtAttr("slot_list", 6);
		attr.addValueList(slots);
		query.addAttr(attr);
	}
	if (firstSlotInRange != null) {
	    query.addAttr(new GtAttr("first_slot_name_in_range",
				     new GtValue(firstSlotInRange)));
	}
	if (lastSlotInRange != null) {
	    query.addAttr(new GtAttr("last_slot_name_in_range",
				     new GtValue(lastSlotInRange)));
	}
	if (volume != null) {
	    query.addAttr(new GtAttr("operation_template", new GtValue(volume)));
	}
	if (pool != null) {
	    query.addAttr(new GtAttr("operation volume pool", new GtValue(pool)));
	}
	query.addAttr(new GtAttr("supported", new GtValue(true)));
	query.addAttr(new GtAttr("is_two_sided", new GtValue(isTwoSided)));
	query.addAttr(new GtAttr("barcode", new GtValue(isBarcodeMatch)));
	query.addAttr(new GtAttr("barcode_as_list", new GtValue(isList)));
	if (barcodes != null) {
		GtAttr attr = new GtAttr("operation_barcodes", 6);
		attr.addValueList(barcodes);
		query.addAttr(attr);
	}
	GtObjectList res = getServiceProvider().sendMessage("networker/start_autochanger_operation", query, "networker/start_autochanger_operation");
	// Only keystone servers track the started operation: the instance number of the first returned
	// object is recorded through DevicesNWServerNode.insertNewOperation, and a null or empty reply
	// records nothing.
	if (node.isKeystone()) {
		if (res != null && res.size() > 0) {
			GtObject obj = res.objectAt(0);
			DevicesNWServerNode.insertNewOperation(getServiceProvider(), DevicesNWServerNode.getInstanceNumber(obj));
		}
	}
    }

    /**
     * Maps an action command to its operation code by exact string match. Any unmatched command
     * gives 0, which performAction routes to the confirmation branch. Example: the reset command
     * yields 8, and load-without-mount, tested last, yields 3.
     */
    private long getOperationCode(String operation) {
    	long code = 0;
    	if (operation.equals(NetWorkerConstants.NSRVAL_MNT))
    		code = 1;
    	else if (operation.equals(NetWorkerConstants.NSRVAL_UNMNT))
    		code = 2;
    	else if (operation.equals(NetWorkerConstants.NSRVAL_LBL))
    		code = 4;
    	else if (operation.equals(NetWorkerConstants.NSRVAL_INVENTORY))
    		code = 6;
    	else if (operation.equals(NetWorkerConstants.NSRVAL_RESET))
    		code = 8;
    	else if (operation.equals(NetWorkerConstants.NSRVAL_DEPOSIT))
    		code = 9;
    	else if (operation.equals(NetWorkerConstants.GTV_EJECT_WITHDRAW))
    		code = 10;
    	else if (operation.equals(NetWorkerConstants.NSRVAL_STL_ADD))
    		code = 11;
    	else if (operation.equals(NetWorkerConstants.NSRVAL_STL_REMOVE))
    		code = 12;
    	else if (operation.equals(NetWorkerConstants.NSRVAL_STL_RELEASE))
    		code = 13;
	else if (operation.equals(NetWorkerConstants.NSRVAL_LD_NO_MNT))
		code = 3;
    	return (code);
    }

    /**
     * For mount, unmount, load-without-mount and release (codes 1, 2, 3, 13), collects the
     * device_name of each row selected in the panel's device_data table, in selection order. It
     * returns null for other codes or an empty selection, which doOperation then leaves out of the
     * request.
     */
    protected GtValueList getSelectedDevices(long operationCode) {
    	GtValueList selectedDevices = null;

    	switch ((int) operationCode) {
    		case 1:
    		case 2:
    		case 3:
    		case 13:
    			GtAttr attr = (GtAttr)node.getPanel().getSelection("device_data");
    			if ((attr != null) && (attr.getValueList().size() > 0)) {
                                selectedDevices = new GtValueList();
                                GtValueList vl = attr.getValueList();
                                for(int i = 0; i < vl.size(); i++) {
    					selectedDevices.addValue(vl.valueAt(i).getAttrListValue().getSingleValueForAttr("device_name"));
                                }
    			}
    			break;
    	}
    	
    	return (selectedDevices);
    }
    
    /**
     * Follows the same pattern for slots: for mount, load-without-mount and eject (1, 3, 10) it
     * returns the slot_name of each selected slot_data row, and null otherwise. Example: two slots
     * selected for mount give a two-entry list, which performAction rejects on non-keystone
     * servers.
     */
    protected GtValueList getSelectedSlots(long operationCode) {
    	GtValueList selectedSlots = null;

    	switch ((int) operationCode) {
    		case 1: //Mount
    		case 3: //Load-No-Mount
    		case 10: //Eject
    			GtAttr attr = (GtAttr)node.getPanel().getSelection("slot_data");
    			if ((attr != null) && (attr.getValueList().size() > 0)) {
    				selectedSlots = new GtValueList();
                                GtValueList vl = attr.getValueList();
    				for(int i = 0; i < vl.size(); i++)
    				    selectedSlots.addValue(vl.valueAt(i).getAttrListValue().getSingleValueForAttr("slot_name"));
    			}
    			break;
    	}

    	return (selectedSlots);
    }
    
    /**
     * Only code 14, which confirmAndFireOperations passes for a silo withdraw, produces a list,
     * and getOperationCode never returns 14. Rows whose STL_barcodes value is missing or empty are
     * skipped, so the list can be empty even when slots are selected.
     */
    protected GtValueList getSelectedBarcodes(long operationCode) {
    	GtValueList selectedBarcodes = null;

    	switch ((int) operationCode) {
    		case 14: //Silo Withdraw-Eject
    			GtAttr attr = (GtAttr)node.getPanel().getSelection("slot_data");
    			if ((attr != null) && (attr.getValueList().size() > 0)) {
    				selectedBarcodes = new GtValueList();
                                GtValueList vl = attr.getValueList();
                                for(int i = 0; i < vl.size(); i++) {
    					GtValue val = vl.valueAt(i).getAttrListValue().getSingleValueForAttr("STL_barcodes");
    					if (val != null && val.getStringValue().length() > 0)
    						selectedBarcodes.addValue(val);
                                }
    			}
    			break;
    	}

    	return (selectedBarcodes);
    }
    
    protected void launchOperationDialog(long operationCode, GtValueList selectedDevices, String selectedVolume)
    	throws Exception {
    }
    
    /**
     * Picks a confirmation message for reset, deposit, withdraw/eject or release, shows a yes/no
     * question, and sends the operation only on yes. A silo library here means a keystone server
     * whose library type is 2.
     */
    private void confirmAndFireOperations(String op, long opCode, GtValueList selectedDevices, GtValueList selectedSlots) throws Exception {

    	String message = null;
    	
    	boolean isSTL = false;
	if (node.isKeystone() && node.getLibraryType() == 2)
		isSTL = true;
    	
    	if (op.equals(NetWorkerConstants.NSRVAL_RESET)) {
    		message = I18N.JI18N(17337, "Are you sure you want to reset the library?");
    	} else if (op.equals(NetWorkerConstants.NSRVAL_DEPOSIT)) {
	    		if (isSTL)
	    			message = I18N.JI18N(72707, "Are you sure you want to deposit silo volumes?");
	    		else
	    			message = I18N.JI18N(17338, "Are you sure you want to deposit the volumes?");
	} else if (op.equals(NetWorkerConstants.GTV_EJECT_WITHDRAW)) {
    		// The four phrases fill placeholders {0} to {3}, and the silo flag together with the
    		// number of selected slots picks one. Example: a silo library with three slots
    		// selected uses {3}, "withdraw and remove the silo volumes".
    		Object[] arguments = { 
    				I18N.JI18N(72475, "withdraw the volume"),
    				I18N.JI18N(72476, "withdraw the volumes"),
    				I18N.JI18N(72477, "withdraw and remove the silo volume"),
    				I18N.JI18N(72478, "withdraw and remove the silo volumes") };
    		if (isSTL) {
			if (selectedSlots.size() > 1)
				message = COM.ralvarex.util.GstMessageFormat.format(I18N.JI18N(72479, "Are you sure you want to {3}?"), arguments);
			else
				message = COM.ralvarex.util.GstMessageFormat.format(I18N.JI18N(72480, "Are you sure you want to {2}?"), arguments);
    		} else {
			if (selectedSlots.size() > 1)
				message = COM.ralvarex.util.GstMessageFormat.format(I18N.JI18N(72481, "Are you sure you want to {1}?"), arguments);
			else
				message = COM.ralvarex.util.GstMessageFormat.format(I18N.JI18N(72482, "Are you sure you want to {0}?"), arguments);
    		}
    	} else if (op.equals(NetWorkerConstants.NSRVAL_STL_RELEASE)) {
    		message = I18N.JI18N(17340, "Are you sure you want to release devices?");
    	}
    	
        // On a silo library, withdraw is sent as code 14 with the selected barcodes as a list and
        // no devices or slots, and deposit opens the dialog with code 15. Every other confirmed
        // operation is sent with its own code and the gathered devices and slots.
        if (GwtDialog.questionDialog(node.getServiceProvider(), message).equals(GwtDialog.YES_BUTTON)) {
			if (isSTL && (op.equals(NetWorkerConstants.GTV_EJECT_WITHDRAW) || op.equals(NetWorkerConstants.NSRVAL_DEPOSIT))) {
				if (op.equals(NetWorkerConstants.GTV_EJECT_WITHDRAW))
					doOperation(14, 0, null, null, null, null, null, null, null, null, false, false, true, getSelectedBarcodes(14));
				else {
					try {
		    				launchOperationDialog(15, selectedDevices, null);
					} catch (Exception exception) {
		    				GwtDialog.exceptionDialog(getServiceProvider (), exception);
					}
				}
			} else {
		    		doOperation(opCode, 0, selectedDevices, selectedSlots, null, null, null, null, null, null, false, false, false, null);
        		}
        }
    }

    /**
     * Dispatches the chosen command for the selected library, and a null selection does nothing.
     * Label, inventory, silo add and silo remove go to launchOperationDialog, while mount, unmount
     * and load-without-mount are sent at once. All other codes, including 0 for an unknown
     * command, need confirmation first.
     */
    public void performAction(ActionEvent e) 
    	throws BasicAction.UnsupportedSelectionException {

        node = (DevicesNWLibraryNode)getSelection();
	if (node == null) {
	    return ;
	}
        serverName = node.getServer();
        libraryName = node.libraryName;
        // The node's service provider is copied onto this action before anything is sent, because
        // doOperation and the error dialogs use getServiceProvider.
        setServiceProvider (node.getServiceProvider ());

    	long operationCode = getOperationCode(e.getActionCommand());
    	GtValueList selectedDevices = getSelectedDevices(operationCode);
    	GtValueList selectedSlots = getSelectedSlots(operationCode);
    	String selectedVolume = null;
    	
		// Non-keystone servers reject mounting from several slots and unmounting several devices;
		// a null list means nothing is selected and passes both checks.
		if (!node.isKeystone()) {
			if (operationCode == 1 && selectedSlots != null && selectedSlots.size() > 1)
				throw new UnsupportedSelectionException();
			if (operationCode == 2 && selectedDevices != null && selectedDevices.size() > 1)
				throw new UnsupportedSelectionException();
		}
    	
    	if (operationCode == 4 || //Label
    		operationCode == 6 || //Inventory
    		operationCode == 11 || //Add to silo
    		operationCode == 12){ //Remove from silo
    		try {
    				launchOperationDialog(operationCode, selectedDevices, selectedVolume);
    		} catch (Exception exception) {
    				GwtDialog.exceptionDialog(getServiceProvider (), exception);
    		}
    	} else if(operationCode == 1 || //Mount
    		  operationCode == 2 || //Unmount
		  operationCode == 3) { //Load-No-Mount
    		// Failures are shown in an exception dialog instead of being thrown, and
    		// node.displayObject runs in the finally block whether the operation succeeded or
    		// failed.
    		try {
				doOperation(operationCode, 0, selectedDevices, selectedSlots, null, null, null, null, null, null, false, false, false, null);
			} catch (Exception exception) {
				GwtDialog.exceptionDialog(getServiceProvider (), exception);
			} finally {
				node.displayObject();
			}
    	} else {
			try {
				confirmAndFireOperations(e.getActionCommand(), operationCode, selectedDevices, selectedSlots);
			} catch (Exception exception) {
				GwtDialog.exceptionDialog(getServiceProvider (), exception);
			} finally {
				node.displayObject();
			}
    	}
    }
}
