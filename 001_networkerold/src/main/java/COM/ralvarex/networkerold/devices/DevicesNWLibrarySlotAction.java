package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.I18N;

import java.util.StringTokenizer;

/**
 * Action used to perform library operations on slots.
 * This is the action for Label, Inventory Slots, Scan Barcodes.
 */

public class DevicesNWLibrarySlotAction extends DevicesNWLibraryAction implements GtActionListener {
    
    /*****************************************************************
     * Member Variables
     *****************************************************************/
    
    public static final String ERR_NO_VOLUME_LABEL = I18N.JI18N(17328, "You must specify a volume label.");
    public static final String ERR_NO_SLOT = I18N.JI18N(17341, "You must specify a slot range.");
    
    // The code for the selected operation
    private long operationCode;
    
    // Flags used with Keystone to identify the slot and device options selected by the user
    private boolean useSlotSelection = true;
    private boolean useDeviceSelection = false;
    
    /*****************************************************************
     * Constructors
     *****************************************************************/
    
   /**
    * Constructs the action.
    *
    * @param name    The name associated with this action. Used for internationalization. 
    * @param iconRootName   The root name of the icon image used for this action.
    * @param menuLocation    The location of the menu item for this action.
    * @param toolBarLocation    The location of the tool bar icon for this action.
    * @param popupMenuLocation    The location of the popup menu item for this action
    */
    public DevicesNWLibrarySlotAction(String name, String iconRootName, 
        NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation,
        MenuLocation popupMenuLocation) {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }
    
    /*****************************************************************
     * Private Functions
     *****************************************************************/

    /**
     * Gets the instance data for the dialog.
     *
     * @return The GtObject containing the instance data.
     */
    private GtObject getDialogInstanceData() throws Exception {
        // The dialog starts with different fields on each platform. Keystone gets the panel's
        // current slot and device selections; the other platform gets a fixed operation type and a
        // single device.
        GtObject data = new GtObject(); 
        if (node.isKeystone()) {
            GtAttr attr = node.getPanel().getSelection("slot_data");
            // An empty selection is left out on purpose. launchOperationDialog treats a missing
            // "slot_data" or "name" attribute as "no selection" and disables that radio option.
            if (attr != null && attr.getValueList().size() > 0) {
                data.addAttr(attr);
            }
            attr = node.getPanel().getSelection("device_data");
            if (attr != null && attr.getValueList().size() > 0) {
                // The nwadmin device panel can return a complete data structure
                // for the selected devices. The label dialog needs just the
                // device names.
                GtAttr devices = new GtAttr("name", 6);
                for (int i = 0; i < attr.getValueList().size(); i++) {
                    // Each selected device entry is an attribute list. Only its "device_name"
                    // value goes into the dialog's "name" field.
                    GtValue val = attr.getValueList().valueAt(i).getAttrListValue().
                        getSingleValueForAttr("device_name");
                    devices.addValue(val);
                }
                data.addAttr(devices);
            }
            // The "prompt" option starts checked. At OK time a checked prompt on Keystone turns a
            // Label request into operation 5, the scan.
            data.addAttr(new GtAttr("prompt", new GtValue(true)));
        }
        else {
            // Use slow/verbose label and the device name
            data.addAttr(new GtAttr("operation_type", new GtValue("Slow / Verbose")));
            // Only the first device in the node's list is preselected. The rest are offered later
            // through the combo box domain set by updateDeviceList.
            String device = node.getDeviceList().valueAt(0).getStringValue();
            data.addAttr(new GtAttr("name", new GtValue(device)));            
        }
        // The pool selector always starts at "Default". updateVolumeLabel then computes the first
        // label from that pool.
        data.addAttr(new GtAttr("volume_pool_sel", new GtValue("Default")));
        
        return data;
    }

    /**
     * Gets the label for the selected volume pool.
     * If the label must match the barcode, the label returned is
     * IDS_BARCODE_LABEL. Otherwise, the label is whatever NetWorker
     * returns for the pool.
     *
     * @return The minimum label to use with the volume pool.
     */
    private String getLabelForCurrentPool() throws Exception {
        String label = null;
        // With barcode matching the label is the barcode placeholder constant, and the server is
        // not asked for a pool label.
        if (node.isBarcodeMatch()) {
            label = NetWorkerConstants.IDS_BARCODE_LABEL;
        }
        else {
            // This reads the dialog panel, so it may only be called after operationDlg has been
            // created.
            GtAttr currentPool = operationDlg.getPanel().getAttr("volume_pool_sel");
            label = DevicesNWUtil.getNextLabelForPool(getServiceProvider(), serverName, 
                currentPool.getValueList().valueAt(0).getStringValue());
        }     
        return label;
    }
    
    /**
     * Updates the volume label for the current volume pool.
     */
    private void updateVolumeLabel() throws Exception {
        // Only the Label operation (code 4) has a volume label field. For every other operation
        // this does nothing.
        if (operationCode != 4L) {
            return;
        }

        String label = getLabelForCurrentPool();

        // The minimum label field
        GtAttr attr = new GtAttr("volume_label", new GtValue(label)); 
        // This overwrites whatever the user typed with the pool's next label.
        operationDlg.getPanel().setAttr("volume_label", attr);
    }
    
    /**
     * Updates the device list for the current operation type.
     */
    private void updateDeviceList() {
        
        // No need to update the device list for Keystone          
        if (node.isKeystone()) {
            // On Keystone the device field comes from the panel selection and is never rebuilt
            // here.
            return;
        }
        // Slow / Verbose uses the whole device list; otherwise the device
        // field is read-only.
        String operationType = operationDlg.getPanel().getAttr("operation_type").
            getValueList().valueAt(0).getStringValue();
        
        GtAttr deviceDomain = new GtAttr("domain", 6);
        GtAttr flags = new GtAttr("flags", 6);
        
        // Enable the list only for the Slow / Verbose operation type
        if (operationType.equals("Slow / Verbose")) {
            // For Slow / Verbose the combo box lists every device of the node.
            GtValueList deviceList  = node.getDeviceList().makeCopy(null);
            deviceDomain.addValueList(deviceList);
        }
        else {
            // For any other type the domain stays empty and the field is flagged read-only.
            flags.addValue(new GtValue("ro"));
        }
        // Both "domain" and "flags" are always sent, even when empty. This way a switch back from
        // Slow / Verbose clears the earlier device domain and the earlier read-only flag.
        GtAttrList meta = new GtAttrList();
        meta.addAttr(deviceDomain);
        meta.addAttr(flags);
        GtAttr device = new GtAttr("name", new GtValue(meta));
        
        // Updates the combo box
        operationDlg.getPanel().updateMeta(device);
    }
    
    /**
     * Gets the meta data for this operation and sets up the volume pools.
     *
     * @return The GUI meta data.
     */    
    private GtObject getDialogMetaData(boolean noSlotSelection,
        boolean noDeviceSelection) throws Exception {
        
        String fileName;
                       
        // Gets the appropriate resource file; the remaining options 
        // are for the Label operation.
        if (operationCode == 6L) {
            // Operation 6 is the inventory dialog. Each platform has its own resource file, with
            // the "_p73" suffix for the non-Keystone form.
            fileName = node.isKeystone() ? "lib_inventory" : "lib_inventory_p73";
        }
        else {
            fileName = node.isKeystone() ? "lib_label" : "lib_label_p73";
        }
        GtObject meta = Util.getGuiMetaObject(DevicesNWLibrarySlotAction.class, "/oily/nwadmin/meta", fileName);

        // Disables the radio pane options that have no selection behind them
        if (node.isKeystone()) {
            // This walks display_desc, then attribute_display, then components to reach the radio
            // panes. The path must match the layout of the lib_inventory and lib_label resources.
            GtAttrList al = meta.getAttrList().getSingleValueForAttr("display_desc").
                getAttrListValue().getSingleValueForAttr("attribute_display").
                getAttrListValue().getSingleValueForAttr("components").getAttrListValue();

            // With no slots selected, "selected slots" is disabled and the default choice is
            // forced to the slot list. That way the dialog never opens on a disabled option.
            if (noSlotSelection) {
                GtAttrList rp1 = al.getSingleValueForAttr("radio_pane1").getAttrListValue();    
                // useSlotSelection follows the forced slot list default here. After that it only
                // changes when a radio_pane1 selectionChanged event arrives.
                useSlotSelection = false;
                rp1.addAttr(new GtAttr("disabled", new GtValue(NetWorkerConstants.GTV_SELECTED_SLOTS)));
                GtAttr select = rp1.getAttr("select");
                select.getValueList().removeAllElements();
                select.addValue(new GtValue(NetWorkerConstants.GTV_SLOT_LIST));
            }
            if (noDeviceSelection) {
                GtAttrList rp1 = al.getSingleValueForAttr("radio_pane2").getAttrListValue();    
                rp1.addAttr(new GtAttr("disabled", new GtValue(NetWorkerConstants.GTV_SELECTED_DEVICES)));
            }
        }
    
        // If the Label operation, fill the volume pools domain.
        if (operationCode == 4L) {
        
            GtValueList poolList = new GtValueList();
            // If the server returns no pool resources, the domain is set to an empty list instead
            // of being left unchanged.
            GtObjectList res = NetWorkerUtil.getResourceNames(getServiceProvider(), 
                serverName, "NSR pool");
    
            if (res != null) {
                for (int i = 0; i < res.size(); i++) {
                    GtAttrList al = res.objectAt(i).getAttrList();            
                    String pool = al.getSingleValueForAttr("name").getStringValue();
                    poolList.addValue(new GtValue(pool));
                }
            }
        
            // Now update the domain for the volume pools
            GtAttr poolDomain = new GtAttr("domain");
            poolDomain.addValueList(poolList);
            NetWorkerUtil.updateMetaForAttribute(meta, "volume_pool_sel", poolDomain);
                        

            // With barcode matching the label comes from the barcode, so the label field is made
            // read-only.
            if (node.isBarcodeMatch()) {
                // Read-only, since the label matches the barcode
                GtAttr flagAttr = new GtAttr("flags", new GtValue("ro"));
                NetWorkerUtil.updateMetaForAttribute(meta, "volume_label", flagAttr);
            }
        }
              
        return meta;
    }


/*****************************************************************
  * Protected Functions
 *****************************************************************/    

    /**
     * Launches the operation dialog.
     * @param operationCode   The operation code associated with the 
     *                        operation that is being performed.
     * @param selectedDevices   The devices selected by the user.
     * @param selectedVolume   The volume selected by the user.
     */
    protected void launchOperationDialog(long operationCode, GtValueList selectedDevices, String selectedVolume)
        throws Exception {  
            
        this.operationCode = operationCode;
        useSlotSelection = true;
        useDeviceSelection = false;
        
        // First get the instance data that will initialize the dialog, so we
        // know which attributes to disable. This is relevant only for Keystone.

        GtObject data = getDialogInstanceData();        
        // Both flags stay false outside Keystone, because those radio panes are only adjusted for
        // Keystone.
        boolean noSlotSelection = false;
        boolean noDeviceSelection = false;
        if (node.isKeystone()) {
            // This relies on getDialogInstanceData leaving out empty selections, not adding them
            // as empty attributes.
            noSlotSelection = (data.getAttrList().getAttr("slot_data") == null);       
            noDeviceSelection = (data.getAttrList().getAttr("name") == null);       
        }
        GtObject meta = getDialogMetaData(noSlotSelection, noDeviceSelection);
   
        // The dialog must exist before updateVolumeLabel and updateDeviceList run, since both read
        // and write operationDlg's panel.
        operationDlg = new GwtDialog(getServiceProvider(), null, false, null,
            GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons,
            null, GwtDialog.OK_BUTTON, this, meta, data);
        
        // For label, update the label and device list based on the default pool
        updateVolumeLabel();
        updateDeviceList();
        
        // Display the dialog
        operationDlg.show();        
    }
    
    /**
     * Gets a GtValueList containing slots corresponding to the
     * user's slot selection in the dialog.
     * @param attributes   The GtAttrList for the information in the dialog.
     * @return A GtValueList containing the slot names, or null if
     *         no slots were specified.
     */
    private GtValueList getSlotSelection(GtAttrList attributes) {
            
        GtValueList slots = null;
        if (useSlotSelection) {
            // Each "slot_data" entry is an attribute list, and only its "slot_name" is passed on.
            // If there are no entries, null is returned.
            GtValueList vl = attributes.getValueListForAttr("slot_data");
            if (vl != null && vl.size() > 0) {
                slots = new GtValueList();
                for (int i = 0; i < vl.size(); i++) {
                    GtValue val = vl.valueAt(i).getAttrListValue().
                        getSingleValueForAttr("slot_name");
                    slots.addValue(val);
                }
            }
        }
        else {
            // Slot list
            GtValue val = attributes.getSingleValueForAttr("slot_list");
            // The slot list is split on commas and each token is trimmed. StringTokenizer skips
            // empty tokens, so "3, 5-7,,9" yields "3", "5-7" and "9". A blank list yields null.
            StringTokenizer st = new StringTokenizer(val.getStringValue(), ",", false);
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                if (slots == null) {
                    slots = new GtValueList();
                }
                slots.addValue(new GtValue(tok.trim()));                    
            }
        }
        return slots;
    }            

    /*****************************************************************
     * Event Handlers
     *****************************************************************/    
    
    /**
     * Method called when an event occurs in the operation dialog.
     */
    public void gtActionPerformed(GtActionEvent e) {
        
        // We are only interested in events that happen in the dialog
        String command = e.getCommand();
        // Sign-on and sign-off notices are not dialog actions and are ignored.
        if (command.equals("info_signed_on") || command.equals("info_signed_off")) {
            return;
        }
        
        // The operation_type field is matched by name before the command is looked at, so any
        // event from it rebuilds the device list.
        if (e.getName().equals("operation_type")) {
            updateDeviceList();
        }
        
        // A selectionChanged event on the volume pool that's used for labelling
        // in order to update the volume label 
        else if (command.equals("selectionChanged")) {
            if (e.getName().equals("volume_pool_sel")) {
                // If label matches bar code, skip
                if (!node.isBarcodeMatch()) {
                    try {
                        updateVolumeLabel();
                    }
                    catch (Exception e1) {
                        // Nothing to do here
                    }
                }
            }
            else if (e.getName().equals("radio_pane1")) {
                // These flags record the radio choices. getSlotSelection and the OK handling read
                // them later.
                useSlotSelection = e.getData().equals(NetWorkerConstants.GTV_SELECTED_SLOTS);
            }
            else if (e.getName().equals("radio_pane2")) {
                useDeviceSelection = e.getData().equals(NetWorkerConstants.GTV_SELECTED_DEVICES);
            }
        }        
        
        // Validate the operation.
        else if (e.getCommand().equals(GwtDialog.OK_BUTTON)) {
            if (!validateOperation()) {
                // Cancelling the OK event keeps the dialog open so the user can correct the input.
                // validateOperation has already shown the error.
                e.cancelEvent();
                return;
            }
            
            try {
                
                // Get the attributes
                GtAttrList attributes = operationDlg.getPanel().getObject().getAttrList();

                String volumePool = null;
                String startLabel = null;
                boolean manualRecycle = false;
                boolean initElementStatus = false;
                boolean forceLoadAndVerify = false;
                
                // Storage devices (list) used for the selected operation
                GtValueList devices = null;
                
                // Additional parameters for doOperation
                GtValueList slots = null;
                String firstSlot = null;
                String lastSlot = null;
                String firstSN = null;
                String lastSN = null;
                
                // Operation code passed to doOperation
                long opCode = operationCode;
                
                // Gets additional info specific to Label
                if (operationCode == 4L) {
                    volumePool = attributes.getSingleValueForAttr("volume_pool_sel").getStringValue();
                    if (node.isBarcodeMatch()) {
                        startLabel = NetWorkerConstants.IDS_BARCODE_LABEL;
                    }
                    else {
                        startLabel = attributes.getSingleValueForAttr("volume_label").getStringValue();
                    }
                    manualRecycle = attributes.getSingleValueForAttr("recycle").getBooleanValue();                
                    
                    // Check if Label is actually a scan operation
                    if (node.isKeystone() && attributes.getSingleValueForAttr("prompt").getBooleanValue()) {
                        // A checked "prompt" on Keystone sends the scan operation (5) instead of
                        // Label. The label and pool values are still passed along.
                        opCode = 5L;
                    }
                }
                else {
                    // Option for Keystone only
                    if (node.isKeystone()) {
                        if (attributes.getSingleValueForAttr("init_element_status").getBooleanValue()) {
                            initElementStatus = true;
                        }
                        if (attributes.getSingleValueForAttr("force_verify").getBooleanValue()) {
                            forceLoadAndVerify = true;
                        }
                    }
                }               

                // Gets operation parameters specific to the user interface
                if (node.isKeystone()) {
                    // Devices are passed only when "selected devices" is chosen. Otherwise devices
                    // stays null.
                    if (useDeviceSelection) {
                        devices = attributes.getValueListForAttr("name");
                    }
                    slots = getSlotSelection(attributes);
                }
                else {
                    // Option for Legato73 only: Slow/Verbose
                    String operationType = attributes.getSingleValueForAttr("operation_type").getStringValue();                
                    
                    // Get the device name only for Label/s&v
                    if (operationType.equals("Slow / Verbose")) {
                        devices = attributes.getValueListForAttr("name");
                    }
                    // Outside Keystone the range entered in "first" and "last" is passed as
                    // firstSN and lastSN. The slots list stays null.
                    firstSN = attributes.getSingleValueForAttr("first").getStringValue();
                    lastSN = attributes.getSingleValueForAttr("last").getStringValue();
                }
                
                // Gets the physical slots information; this is independent
                // of the differences in the user interface.
                String[] slotsarray = node.getPhysicalSlots();
                // getPhysicalSlots gives the first and last slot as elements 0 and 1. When it
                // returns null, both stay null.
                if (slotsarray != null) {
                    firstSlot = slotsarray[0];
                    lastSlot = slotsarray[1];
                }                

                // Starts the operation
                int opValue = 0;
                // The options are combined as bits: recycle 1, init element status 2, force load
                // and verify 4. For example, recycle with force verify gives 1 | 4 = 5.
                if (manualRecycle) {
                    opValue |= 1;
                }
                if (initElementStatus) {
                    opValue |= 2;
                }   
                if (forceLoadAndVerify) {
                    opValue |= 4;
                }   
                doOperation(opCode, opValue, devices, slots, firstSlot,
                    lastSlot, firstSN, lastSN, startLabel, volumePool, node.isTwoSided(),
                    node.isBarcodeMatch(), false, null);
            }
            catch (Exception exception) {
                // A failed operation is reported and the OK is cancelled, so the dialog stays
                // open.
                GwtDialog.exceptionDialog(getServiceProvider(), exception);
                e.cancelEvent();
                return;
            }
            finally {
                // The node is redisplayed whether the operation succeeded or failed.
                node.displayObject();
            }
        }
    }
    
    /**
     * Validates the operation before we allow the user to proceed.
     */
    private boolean validateOperation() {
        
        boolean valid = true;
        try {
            
            // Get the attributes
            GtAttrList attributes = operationDlg.getPanel().getObject().getAttrList();

            // Validate the slot or slot range
            if (node.isKeystone()) {
                // With "selected slots" on Keystone no text is required. Only the slot list option
                // needs a "slot_list" value.
                if (!useSlotSelection) {
                    GtValue val = attributes.getSingleValueForAttr("slot_list");
                    if (val == null) {
                        throw new Exception(ERR_NO_SLOT);
                    }
                }
            }
            else {
                GtValue firstVal = attributes.getSingleValueForAttr("first");
                GtValue lastVal = attributes.getSingleValueForAttr("last");
                // Outside Keystone both ends of the range are required.
                if (firstVal == null || lastVal == null) {
                    throw new Exception(ERR_NO_SLOT);
                }
            }
            
            // Volume label
            if (operationCode == 4L && !node.isBarcodeMatch()) {
        
                // See if there was a volume label typed by the user
                GtValue labelValue = attributes.getSingleValueForAttr("volume_label");
                if (labelValue == null) {
                    throw new Exception(ERR_NO_VOLUME_LABEL);
                }
                String currentLabel = labelValue.getStringValue();
                String labelForPool = getLabelForCurrentPool();
                // An empty pool label means there is no generated label to compare with, so any
                // typed label is accepted.
                if (!labelForPool.equals(currentLabel) && !labelForPool.equals("")) {
                    
                    // If the user tries to change the volume label while trying to label
                    // more than one slot within that pool, display an error message.
                    // This means that the user assigned a label which is different from
                    // the auto generated label, and selected more than one slot.
                    
                    // Assume one slot
                    boolean singleSlot = true;
                    
                    // A label that differs from the generated one may be applied to only one slot.
                    // More than one slot would all need distinct labels.
                    if (node.isKeystone()) {
                        GtValueList vl = getSlotSelection(attributes);
                        if (vl == null) {
                            throw new Exception(ERR_NO_SLOT);
                        }
                        if (vl.size() > 1) {
                            singleSlot = false;
                        }
                        else {
                            // Check if it's a range whose two ends are equal
                            String sval = vl.valueAt(0).getStringValue();
                            // A single entry still counts as several slots when it is a range with
                            // different ends. "4-4" is one slot and "4-6" is not. The index > 0
                            // check means a leading dash is not read as a range.
                            int index = sval.indexOf("-");
                            if (index > 0) {
                                if (!sval.substring(0, index).equals(sval.substring(index + 1, sval.length()))) {
                                    singleSlot = false;
                                }
                            }
                        }                        
                    }
                    else {    
                        // Check to see if user is trying to label more than one slot        
                        String first = attributes.getSingleValueForAttr("first").getStringValue().toLowerCase();
                        String last = attributes.getSingleValueForAttr("last").getStringValue().toLowerCase();
                        singleSlot = first.equals(last);
                    }
                    
                    if (!singleSlot) {
                        throw new Exception(NetWorkerConstants.IDS_ERR_LABEL_FOR_RANGE);
                    }                    
                }
            }
        }
        catch (Exception e) {
            // Every validation error, including a failed pool lookup, is shown to the user and
            // returns false.
            GwtDialog.exceptionDialog(getServiceProvider(), e);
            valid = false;
            try {
                // After a failed check the label field is reset to the pool's generated label.
                updateVolumeLabel();
            }
            catch (Exception e1) {
                // Nothing to do here
            }
        }
        
        return valid;
    }
}
