package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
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
import COM.ralvarex.util.I18N;

/**
  * Action used to perform add/remove volume to/from STL library operation.
 */

public class DevicesNWLibraryVolumeAction extends DevicesNWLibraryAction implements GtActionListener {
    
    /*****************************************************************
     * Member Variables
     *****************************************************************/
    
    // The code for the selected operation
    private long operationCode;
    
    // The barcode selection made in the data field
    private String barcodeSelection;
    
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
    public DevicesNWLibraryVolumeAction(String name, String iconRootName, 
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
        GtObject data = new GtObject(); 
        // Only the remove operation (12) on Keystone is seeded from the panel's slot selection.
        // Every other case shows the current barcode choice in "data".
        if (node.isKeystone() && operationCode == 12L) {
            GtAttr attr = node.getPanel().getSelection("slot_data");
            if (attr != null && attr.getValueList().size() > 0) {
                data.addAttr(attr);
            }          
        }
        else {
            // barcodeSelection must already be set by initializeData or by a "data" event before
            // this runs.
            data.addAttr(new GtAttr("data", new GtValue(barcodeSelection)));
        }
        // An empty "barcode" attribute is always added, so redisplaying this object also clears
        // the barcode field.
        data.addAttr(new GtAttr("barcode", 6));
        return data;
    }
    
    /**
     * Initializes the data used in the dialog.
     */    
    private void initializeData() {
        // The default choice is the template. The option strings differ by platform and must match
        // those checked in startOperation.
        barcodeSelection = node.isKeystone() ? "Barcode Template" : "Template";       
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
            
        // This is stored first because getDialogInstanceData branches on it.
        this.operationCode = operationCode;
        
        // Get the dialog meta data
        GtObject meta = Util.getGuiMetaObject(DevicesNWLibraryVolumeAction.class, 
            "/oily/nwadmin/meta", 
            !node.isKeystone() ? "lib_add_volumes_p73" : 
            operationCode == 11L || 
            operationCode == 15L ? "lib_add_volumes" : "lib_remove_volumes");
              
        // Initialize the data and get the instance data
        initializeData();
        GtObject data = getDialogInstanceData();                
           
        // Create the dialog
        String title = operationCode == 11L || 
            operationCode == 15L ? NetWorkerConstants.IDS_ADD_STL_VOLUMES :
        NetWorkerConstants.IDS_REMOVE_STL_VOLUMES;  
        operationDlg = new GwtDialog(getServiceProvider(), title, false, null,
            GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons,
            null, GwtDialog.OK_BUTTON, this, meta, data);
          
        // Display the dialog
        operationDlg.show();        
    }
    
    /**
     * Starts the selected operation.
     */
    private boolean startOperation() {
        
        // Get the attributes
        GtAttrList attributes = operationDlg.getPanel().getObject().getAttrList();

        boolean isList = false;
        GtValueList barcodeList = null;
        
        // Gets the barcode list
        if (node.isKeystone()) {
            // On Keystone, every choice other than "Barcode Template" counts as a list. Outside
            // Keystone, only "List" does.
            isList = !barcodeSelection.equals("Barcode Template");
            // A Keystone remove with a list takes its barcodes from the selected slots, not from
            // the barcode field.
            if (isList && operationCode == 12L) {
                GtValueList vl = attributes.getValueListForAttr("slot_data");
                if (vl != null) {
                    // Get the list of barcodes
                    barcodeList = new GtValueList();
                    for (int i = 0; i < vl.size(); i++) {
                        GtValue val = vl.valueAt(i).getAttrListValue().
                            getSingleValueForAttr("STL_barcodes");
                        // Slots without a barcode are skipped. If none have one, the list stays
                        // empty and is rejected below.
                        if (val != null && val.getStringValue().length() > 0) {
                            barcodeList.addValue(val);
                        }
                    }
                }
            }
            else {
                barcodeList = attributes.getValueListForAttr("barcode");                                    
            }
        }
        else {
            isList = barcodeSelection.equals("List");
            barcodeList = attributes.getValueListForAttr("barcode");
        }            

        try {
            // A null or empty barcode list is reported as an error, and the operation is not
            // started.
            if (barcodeList == null || barcodeList.size() == 0) {
                throw new Exception(I18N.JI18N(34026, "Missing barcode information"));
            }
            doOperation(operationCode, 0L, null, null, null, null, null, null, null, null, false, false,
                isList, barcodeList);
        }
        catch (Exception exception) {
            GwtDialog.exceptionDialog(getServiceProvider(), exception);
            return false;
        }
        return true;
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
        if (command.equals("info_signed_on") || command.equals("info_signed_off")) {
            return;
        }
        
        if (e.getName().equals("data")) {
            // For the "data" field the command carries the chosen option. Redisplaying then resets
            // the dialog fields for that option.
            barcodeSelection = e.getCommand();
            try {
                operationDlg.getPanel().displayObject(getDialogInstanceData());
            }
            catch (Exception exception) {
                GwtDialog.exceptionDialog(getServiceProvider(), exception);
            }
        }
        else if (e.getCommand().equals("selectionChanged")) {
            // Other selection changes store the event data as the barcode choice.
            barcodeSelection = (String)e.getData();
        }

        // Start the operation.
        else if (e.getCommand().equals(GwtDialog.OK_BUTTON)) { 
            // A failed start keeps the dialog open. The node is refreshed only after a successful
            // start.
            if (!startOperation()) {
                e.cancelEvent();
            }            
            else {
                node.displayObject();
            }
        }
    }
 }
