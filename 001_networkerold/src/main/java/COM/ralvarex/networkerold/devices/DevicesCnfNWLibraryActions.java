package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
 * Static helpers behind the library Configure and Re-configure actions, plus the action classes
 * that call them. Each failure path shows a message dialog and returns without throwing.
 */
public class DevicesCnfNWLibraryActions {
  /**
  * This error string is used by many functions in this class
  */

  static private String err = I18N.
    JI18N(17342, "Library is not auto-configurable.\n\n"
    + "Please use jbconfig to configure the library.");
  
  static private String re_config_err = I18N.
    JI18N(17343, "This library has no serial number.\nRe-configuration "
    + "is not supported by the GUI.\n\nPlease use jbedit to re-configure "
    + "this library.");

  /**
  * Method used by the Configure and Re-configure Action to configure
  * or re-configure the jukebox.
  */
  public static void performConfiguration(DevicesNWNavigationNode node,
      String action) {
    GtAttr selection;
    String sNodeName = null;
    String serverName = null;
    GtAttrList al = null;
    //
    // Get the server name first
    //
    try {
      // The server name is looked up through an NSR resource query first. Any exception, or an
      // empty result, leaves it null so that the fallback below is used.
      GtAttrList wanted = new GtAttrList();
      wanted.addAttr(new GtAttr("name", new GtValue("string")));
      GtObjectList res = node.performRapQuery("NSR", null, "networker/query_resources", wanted);
      if (res!=null && res.size() > 0) {
        serverName =
          res.objectAt(0).getAttrList().getSingleValueForAttr("name").getStringValue();
      }
    } catch (Exception ex2) {}
    // Fallback used when the query failed or returned no objects.
    if (serverName == null) {
      serverName = node.getServer();
    }

    String libraryName = null;
    String libraryRefName = null;
    
    // Get the library name
    if ((node instanceof DevicesCnfNWStorageNode) ||
        (node instanceof DevicesNWLibraryFolder)) {
      // For storage-node and library-folder nodes the library comes from the first selected table
      // row. Only index 0 is read, so the callers reject multi-row selections before they get
      // here.
      selection  = node.getPanel().
        getSelection("table_display");
      al = selection.getValueList().valueAt(0).getAttrListValue();
    }
    else if (node instanceof DevicesNWLibraryNode) {
        al = node.getNodeData().getAttrList();
    } else {
        // Any node that is not one of the types above is cast to DevicesCnfNWLibraryNode. Any
        // other node type throws a ClassCastException here.
        al = ((DevicesCnfNWLibraryNode)node).getLibraryData().getAttrList ();
    }

    // When configuring, the library name comes from "unconfig library reference names" and the
    // reference name is the row's "name". When re-configuring, both are the configured "name".
    if (action.equals (ConfigureDeviceDialog.CONFIGURE)) {
      libraryName = al.getSingleValueForAttr
        ("unconfig library reference names").getStringValue();
      libraryRefName = al.getSingleValueForAttr("name").getStringValue ();
    } else {
      libraryName = al.getSingleValueForAttr
        ("name").getStringValue();
      libraryRefName = libraryName;
    }

    // A null name is treated as a library that cannot be auto-configured, and the generic err
    // message is shown.
    if (libraryName  == null) {
      GwtDialog.messageDialog(node.getServiceProvider(), err);
      return;
    }
    
    // Get the storage node name
    
    sNodeName = node.getStorageNodeNameForObject(libraryRefName, true);
    if (sNodeName == null) {
      GwtDialog.messageDialog(node.getServiceProvider(), err);
      return;
    }
    
    GtObjectList res = null;
    // Attributes to query for the library
    GtAttrList showList = new GtAttrList ();

    // These attributes are the ones read by isLibraryReady, doesLibraryHasSrlNum and
    // isSiloControlLibrary.
    showList.addAttr (new GtAttr("name",
                                 new GtValue ("string")));
    showList.addAttr (new GtAttr("enabled",
                                 new GtValue("string")));
    showList.addAttr (new GtAttr("ready",
                                 new GtValue("string")));
    showList.addAttr (new GtAttr("jukebox serial number",
                                 new GtValue ("string")));
    showList.addAttr (new GtAttr("STL interface lib",
                                 new GtValue ("string")));

    // Unconfigured libraries are looked up per storage node. Configured ones are looked up by name
    // on the server only.
    if (action.equals (ConfigureDeviceDialog.CONFIGURE)) {
      res = DevicesCnfNWStorageNode.getUncnfdLibraryByName
        (libraryName, sNodeName, showList, node.getServiceProvider(),
         serverName);
    } else {
      res = DevicesCnfNWStorageNode.getCnfdLibraryByName
        (libraryName, showList, node.getServiceProvider(),
         serverName);
    }

    if (res == null || res.size() == 0) {
        GwtDialog.messageDialog(node.getServiceProvider(), err);
        return;
    } else {
        // Only the first match is used, even if the query returns several.
        GtObject libraryObject = res.objectAt(0);
        String [] errMessage = new String[1];

        // The ready and enabled check is applied only when re-configuring. isLibraryReady fills
        // errMessage[0] with the text to show.
        if (action.equals(ConfigureDeviceDialog.RECONFIGURE) &&
            !isLibraryReady(libraryObject, libraryName, errMessage)) {
            GwtDialog.messageDialog(node.getServiceProvider(), errMessage[0]);
            return;
        }

        // If we are re-configuring the library, check the jukebox sn
        if (action.equals(ConfigureDeviceDialog.RECONFIGURE) &&
            !doesLibraryHasSrlNum(libraryObject, libraryName) &&
            !isSiloControlLibrary (libraryObject, libraryName)) {
          GwtDialog.messageDialog(node.getServiceProvider(), re_config_err);
          return;
        }

        // The "drive_data" attribute will have list of all the drives in
        // the library
        GtValueList driveData = libraryObject.getAttrList().
                    getValueListForAttr("drive_data");
        // Without drive data the dialog has nothing to list, so the generic err is shown instead.
        if (driveData == null || driveData.size() == 0) {
            GwtDialog.messageDialog(node.getServiceProvider(), err);
            return;
        } else {
            // Create the dialog and set the values to it
            ConfigureLibraryDialog l_dlg =
                new ConfigureLibraryDialog(node.getServiceProvider(),
                                           true, serverName, sNodeName,
                                           libraryName, libraryRefName,
                                           driveData, action);

            // Make the storage node and library name read-only in the dialog
            al = new GtAttrList();
            // One "ro" flags list is shared by both fields so that the storage node and library
            // name cannot be edited.
            al.addAttr(new GtAttr("flags",  new GtValue("ro")));
            l_dlg.getPanel().updateMeta(new GtAttr
                    ("storage node", new GtValue (al)));
            l_dlg.getPanel().updateMeta(new GtAttr
                    ("library_name", new GtValue (al)));

            // Display the dialog
            l_dlg.show();
            return;
        }
    }
  }

    /**
     * Checks if the jukebox is enabled and ready, and returns the message
     * based on error
     *
     * @param library GtObject of the jukebox
     * @param libraryName Paramter for the message if error
     *
     * @return <code>true</code> if jukebox is enabled and ready
     */
    public static boolean isLibraryReady(GtObject library, String libraryName, String [] errorMessage) {
        
        // Throws a NullPointerException if the object lacks "ready" or "enabled", because
        // getStringValue is called without a null check.
        Object [] arguments = new Object[1];
        arguments[0] = libraryName;
        String ready = library.getAttrList().getSingleValueForAttr
            ("ready").getStringValue();
        String enabled = library.getAttrList().getSingleValueForAttr
            ("enabled").getStringValue();

        // Messages add up. If the library is both not ready and not enabled, the two texts are
        // joined, with the "not ready" text ending in a newline. If neither value is "No" (for
        // example some other string), err is used.
        String message = "";
        if (ready.equals("No")) {
            message = GstMessageFormat.format
                (I18N.JI18N(17344, "Library {0} is not ready.\n"), arguments);
        }
        if (enabled.equals("No")) {
            message = message +
                GstMessageFormat.format
                (I18N.JI18N(17345, "Library {0} is not enabled."), arguments);
        }
        if (message.length() == 0) {
            message = err;
        }

        errorMessage[0] = message;

        // Only an exact "Yes" on both counts as ready. Values other than "Yes" or "No" give false
        // together with the generic err message.
        return (ready.equals("Yes") && enabled.equals("Yes"));
    }

    /**
     * Checks if the jukebox has serial number
     *
     * @param library GtObject of the jukebox
     * @param libraryName Paramter for the message if error
     *
     * @return <code>true</code> if library has serial number
     */
    public static boolean doesLibraryHasSrlNum(GtObject library, String libraryName) {

        // Check for "jukebox serial number" attribute
        GtValue hasNum = library.getAttrList().getSingleValueForAttr
            ("jukebox serial number");

        // A missing attribute, or the placeholder text "No serial number information", both mean
        // there is no serial number. libraryName is not used.
        if ((hasNum != null) &&
            !(hasNum.getStringValue().equals("No serial number information"))) {
            return true;
        }
        return false;
    }

    /**
     * Checks if this is a Silo Control library
     *
     * @param library GtObject of the library
     * @param libraryName Name of the library
     *
     * @return <code>true</code> if it is the Silo Control library
     */
    public static boolean isSiloControlLibrary(GtObject library, String libraryName) {

        // Check for the "STL interface lib" attribute
        GtValue hasValue = library.getAttrList().getSingleValueForAttr
            ("STL interface lib");

        // Returns true when the attribute is present and its value is not the literal attribute
        // name itself. libraryName is not used.
        if ((hasValue != null) &&
            !(hasValue.getStringValue().equals("STL interface lib"))) {
            return true;
        }
        return false;
    }

  /**
   * Configure Library Action for the Devices configuration category.
   */
  public static class ConfigureLibraryAction extends DevicesCnfNWCnfAction {
    public ConfigureLibraryAction() {
      super(NetWorkerConstants.GTV_CONFIGURE_LIBRARY, null,
          new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 60L, 10L, 
              new NamedMenuLocation(
                  NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_CONFIG,
                  0L, 0L)), null,
          new MenuLocation(60L, 10L));
    }

    public boolean hasEllipsis() {
        return true;
    }

    @Override
    public void performAction(ActionEvent evt) 
      throws BasicAction.UnsupportedSelectionException {

      // Multi-row table selections are rejected, because performConfiguration reads only the first
      // row.
      DevicesNWNavigationNode node = 
        (DevicesNWNavigationNode)getSelection();

      GtAttr selection = node.getPanel().
            getSelection("table_display");

      if (selection != null && selection.getValueList() != null &&
                selection.getValueList().size() > 1) {
          throw new BasicAction.UnsupportedSelectionException();
      }

      performConfiguration(node, ConfigureDeviceDialog.CONFIGURE);
      // Refreshes the selection and redisplays once the dialog is shown, whether or not
      // configuration went ahead.
      getSelectionManager().refreshSelection();
      node.displayObject();
    }
  }

  /**
   * Re-Configure Library Action for the Devices configuration category.
   */
  public static class ReConfigureLibraryAction extends DevicesCnfNWCnfAction {
    public ReConfigureLibraryAction() {
      super(NetWorkerConstants.GTV_RECONFIGURE_LIBRARY, null,
          new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 60L, 20L, 
              new NamedMenuLocation(
                  NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_CONFIG,
                  0L, 1L)), null,
          new MenuLocation(60L, 20L));
    }

    public boolean hasEllipsis() {
        return true;
    }

    @Override
    public void performAction(ActionEvent evt) 
      throws BasicAction.UnsupportedSelectionException {

      DevicesNWNavigationNode node = 
        (DevicesNWNavigationNode)getSelection();

      GtAttr selection = node.getPanel().
            getSelection("table_display");

      // Same single-row rule as the Configure action.
      if (selection != null && selection.getValueList() != null &&
                selection.getValueList().size() > 1) {
          throw new BasicAction.UnsupportedSelectionException();
      }

      performConfiguration(node, ConfigureDeviceDialog.RECONFIGURE);
      getSelectionManager().refreshSelection();
      node.displayObject();
    }
  }

  /**
   * Rescan Library Action for the Devices configuration category.
   */
  public static class ReScanSLibraryAction extends DevicesCnfNWCnfAction {

      public ReScanSLibraryAction() {
          super(NetWorkerConstants.NSRVAL_RESCANF_LIBRARY, null,
                new NamedMenuLocation
              (GwtMenuConstants.GTV_MENU_TASK, 60L, 10L,
               new NamedMenuLocation
               (NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_CONFIG,
                60L, 0L)), null, new MenuLocation(5L, 20L));
      }
  }

  /**
   * Verify Library Action for the Devices configuration category.
   */
  public static class VerifyLibraryAction extends DevicesCnfNWCnfAction {

      public VerifyLibraryAction() {
          super(NetWorkerConstants.NSRVAL_VERIFY_LIBRARY, null,
                new NamedMenuLocation
              (GwtMenuConstants.GTV_MENU_TASK, 60L, 10L,
               new NamedMenuLocation
               (NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_CONFIG,
                60L, 1L)), null, new MenuLocation(5L, 30L));
      }
  }
}
