package COM.ralvarex.networkerold.devices;
import COM.ralvarex.gems.enterprise.HostSupport;
import COM.ralvarex.gems.sadmin.NMCConfigWizardAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

public class DevicesNWNewDeviceWizardAction extends BasicAction implements GtActionListener {
  private GwtWizard wizard;

  private boolean isNW80 = false;

  private boolean updatingField = false, storageUnitExists = false, noLablingNeeded = false;

  private GtValueList existingDDDevices;

  private TreeSet<String> existingDDManagedHosts;

  private DeviceDataModel currentDeviceList = null;
  private AFTDDataModel currentAFTDList = null;

  private String filesystem;
  private String storageUnitName;

  // returns true if a page on the way to the given page is invalid
  public boolean isCurrentPathInvalid(String pageName) throws Exception {
    int jumpToPage = wizard.getPageIndex(wizard.sidebarToPageName(pageName));
    int currentPage = wizard.getCurrentPage();
    // Moving backwards or staying on the same page never needs validation.
    if (jumpToPage <= currentPage) {
      return false;
    } 
    // Checks each page from the current one up to the target; the wizard stops on the first
    // invalid page so the user cannot jump past it.
    while (currentPage != jumpToPage) {
      if (isPageInvalid(currentPage)) {
        wizard.setCurrentPage(currentPage);
        return true;
      } 
      currentPage = wizard.getPageAfter(currentPage);
    }
    return false;
  }

  // returns true if the given page is invalid
  public boolean isPageInvalid(int page) throws Exception {
    switch (page) {
    case 3:
      // Duplicate devices are checked before the browse and manual pages are validated.
      areThereDuplicateDevices();
      return isBrowsePageInvalid();
    case 4:
      areThereDuplicateDevices();
      return isManualPageInvalid();
    case 5:
      return isPoolsPageInvalid();
    case 6:
      return isStorageNodesPageInvalid();
    case 8:
      return isAFTDStNodePageInvalid();
    case 9:
      return isAFTDBrowsePageInvalid();
    case 12:
      return isAvamarConfigPageInvalid();
    default:
      return false;
    } 
  }

  @SuppressWarnings("deprecation")
  private HashMap<String, GtAttrList> getBrowserContents(String baseAttrName, String attrName, TreeSet<String> newFolders) {

    HashMap<String, GtAttrList> contents = new HashMap<String, GtAttrList>();
    GtValueList base = new GtValueList();
    GtValue val = getPanel().getValueForAttrInPanel(baseAttrName, attrName);
    if (val != null) {
      GtAttrList al = val.getAttrListValue();

      base = al.getValueListForAttr("children");
      if (base == null) {
        return contents;
      }
      traverseChildren(baseAttrName.equals("aftd.browse path"), contents, base, null);
    }
    return contents;
  }

  private void traverseChildren(boolean treeSupportsSlash, HashMap<String, GtAttrList> results, GtValueList nodes, String path) {
    for (int i = 0; i < nodes.size(); i++) {
      GtAttrList al = nodes.valueAt(i).getAttrListValue();
      GtValueList children = al.getValueListForAttr("children");
      String newPath = null;

      if (path == null) {
        newPath = al.getSingleValueForAttr("name").getStringValue();
        /*
         * Add a slash to the head of the path if necessary.
         */
        if (!treeSupportsSlash || (treeSupportsSlash && (!newPath.startsWith(getPathSep()) && (filesystem.equals("unix") || useNetworkPath())))) {
          newPath = getPathSep() + newPath;
        } 
      } else {
        newPath = path + ((path.endsWith(getPathSep())) ? "" : getPathSep()) + al.getSingleValueForAttr("name").getStringValue();
      } 

      // Only leaf nodes are recorded, keyed by full path; the first node seen for a path is kept
      // when paths repeat.
      if ((children != null) && (children.size() > 0)) {
        traverseChildren(treeSupportsSlash, results, children, newPath);
      } else if (!results.containsKey(newPath)) {
        results.put(newPath, al);
      } 
    } 

  }

  public void handleTreeSelected(GtAttr attr, boolean AFTD) {
    String warning = null;
    String iconName = null;
    boolean addButtonState = AFTD;
    boolean removeButtonState = false;
    boolean readOnly = false;

    // walk down to the selected leaf node
    for (; attr != null; attr = attr.getValueList().valueAt(0).getAttrListValue().getAttr("children")) {
      GtAttr children = attr.getValueList().valueAt(0).getAttrListValue().getAttr("children");
      if (children == null) {
        break;
      } 
    }

    if (attr != null) {
      GtValue isDisabled = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("is_disabled");
      if (isDisabled != null) {
        readOnly = isDisabled.getBooleanValue();
      } 
      String type = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("object_type").getStringValue();
      if (type.equals("st node")) {
        addButtonState = (filesystem.equals("unix") || useNetworkPath());
      } else if (type.equals("device")) {
        warning = (isNW80 ? NetWorkerConstants.GTA_EXISTING_DEV_WARNING_80 : NetWorkerConstants.GTA_EXISTING_DEV_WARNING);
        iconName = (isNW80 ? "i_tool_device_18" : "i_tool_volhdr_18");
        addButtonState = false;
      } else if (type.equals("device unlabeled")) {
        warning = (isNW80 ? NetWorkerConstants.GTA_EXISTING_DEV_WARNING_80 : NetWorkerConstants.GTA_EXISTING_DEV_WARNING);
        iconName = (isNW80 ? "i_tool_device_18" : "i_tool_volhdr_18");
        addButtonState = false;
      } else if (type.equals("aftd ours")) {
        warning = NetWorkerConstants.GTA_AFTD_OURS_WARNING;
        iconName = "i_tool_volhdr_18";
        addButtonState = false;
      } else if (type.equals("aftd other dz")) {
        Object[] arguments = {
                              attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("datazone id")
                                  .getStringValue()
        };
        warning = GstMessageFormat.format(NetWorkerConstants.GTA_AFTD_OTHER_DZ_WARNING, arguments);
        iconName = "i_tool_volhdr_18";
        addButtonState = false;
      } else if (type.equals("volhdr")) {
        warning = NetWorkerConstants.GTA_EXISTING_VOLHDR_WARNING;
        iconName = "i_tool_volhdr_18";
        addButtonState = false;
      } else if (type.equals("new folder")) {
        removeButtonState = true;
      } else if (type.equals("ddr")) {
        addButtonState = true;
      } else if (readOnly) {
        String username = getPanel().getStringValueForAttrInPanel("aftd.remote user", "remote user");

        Object[] arguments = {username};
        warning = GstMessageFormat.format(I18N.JI18N(80871, "[{0}] has read only permission for this folder."), arguments);
        iconName = "i_table_notify_16";
        addButtonState = false;
      } 
    }

    attr = new GtAttr("text", new GtValue((warning != null ? warning : "")));
    GtAttrList al = new GtAttrList();
    al.addAttr(attr);
    if (iconName != null) {
      al.addAttr(new GtAttr("icon_name", new GtValue(iconName)));
    } 
    getPanel().updateMeta(new GtAttr((AFTD ? "existing aftd" : "device exists comment"), new GtValue(al)));

    if (removeButtonState) {
      wizard.enableWizardButton((AFTD ? "remove aftd folder" : "remove folder"));
    } else {
      wizard.disableWizardButton((AFTD ? "remove aftd folder" : "remove folder"));
    } 
    if (addButtonState) {
      wizard.enableWizardButton((AFTD ? "new aftd folder" : "new folder"));
    } else {
      wizard.disableWizardButton((AFTD ? "new aftd folder" : "new folder"));
    } 
  }

  public void handleTreePathChecked(DeviceDataModel model, String treeBaseName, String treeName, String tableBaseName,
      String tableName) {
    GtAttrList selection = null;

    HashMap<String, GtAttrList> contents = getBrowserContents(treeBaseName, treeName, null);

    if (contents.isEmpty()) {
      model.clear();
    } else {
      // A row marked true still has a matching checked path in the tree; unmarked rows are
      // unchecked paths and are removed below.
      boolean[] tableRows = (model.size() == 0 ? null : new boolean[model.size()]);
      for (Map.Entry<String, GtAttrList> treePath : contents.entrySet()) {
        int foundDevices = 0;
        for (int j = 0; j < model.size(); j++) {
          GtAttrList al = model.valueAt(j).getAttrListValue();
          GtValue val = al.getSingleValueForAttr(model == currentDeviceList ? "storage unit" : "device path");
          if (val != null) {
            String unitName = val.getStringValue();
            String key = treePath.getKey();
            // For network path AFTD devices the stored path includes the share name, so the tree
            // key is prefixed with the share (and a separator) before comparing.
            if (model == currentAFTDList && useNetworkPath()) {
              String share = getShareName();
              if (!key.startsWith(getPathSep())) {
                key = getPathSep() + key;
              } 
              key = share + key;
            } 
            if (key.equals(unitName)) {
              foundDevices++;
              if (tableRows != null) {
                tableRows[j] = true;
              } 
            } 
          } 
        } 
        // A checked tree path with no matching table row is added as a new device; the last one
        // added becomes the table selection.
        if (foundDevices == 0) {
          String type = treePath.getValue().getSingleValueForAttr("object_type").getStringValue();
          selection = model.addNewDeviceFromTree(treePath.getKey(), type);
        } 
      } 

      if (tableRows != null) {
        // Rows are removed from the highest index down so that removing a row does not shift the
        // indexes of rows still to be checked.
        for (int i = tableRows.length - 1; i >= 0; i--) {
          if (!tableRows[i]) {
            model.remove(i);
          } 
        } 
      } 
    } 

    if (model == currentDeviceList) {
      model.refreshTable(selection, tableBaseName, tableName, true);
    } else {
      updateAFTDBrowseValue();
    } 

    GtValueList vl = model.getFilteredModel(false, "object_type", new GtValue("device"));
    // When the table has entries but none is an existing labeled "device", labeling pages are
    // skipped and pools are switched off; the state is switched back once a labeled device appears
    // again.
    if ((model.size() > 0) && ((vl == null) || (vl.size() == 0))) {
      noLablingNeeded = true;
      setWizardPageMap();
      if (model == currentDeviceList) {
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("use pools", new GtValue(false)));
        GtAttr attr = new GtAttr("ddomain", new GtValue(al));
        getPanel().setAttr("ddomain.use pools", attr);
      }
    } else if (noLablingNeeded) {
      noLablingNeeded = false;
      setWizardPageMap();
      if (model == currentDeviceList) {
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("use pools", new GtValue(true)));
        GtAttr attr = new GtAttr("ddomain", new GtValue(al));
        getPanel().setAttr("ddomain.use pools", attr);
      }
    } 
  }

  public void handleTreeExpanded(GtActionEvent e, String whichTree) throws Exception {
    @SuppressWarnings("unchecked")
    Vector<Object> vec = (Vector<Object>) e.getData();
    GtValueList vl = null;
    boolean newFolder = false;

    if (vec.size() < 1) {
      return;
    } 

    // The first element of the event data is dropped; what remains is the path of nodes to the
    // expanded one, which may be empty for the root.
    vec.removeElementAt(0);

    if (vec.size() > 0) {
      // A folder created in the wizard exists only in the tree, so its children come from the node
      // itself instead of a directory listing.
      GtAttrList al = ((GtValue) vec.elementAt(vec.size() - 1)).getAttrListValue();
      if (al.getSingleValueForAttr("object_type").getStringValue().equals("new folder")) {
        vl = al.getValueListForAttr("children");
        newFolder = true;
      }
    }

    if (!newFolder) {
      if (whichTree.equals("device tree")) {
        vl = listDDCLDirectory();
      } else {
        vl = listAFTDDirectory(vec.size() == 0 ? null : vec);
      }
    }

    // The event data vector is reused as the reply: it is emptied and then holds the child list,
    // or stays empty when no children were found.
    vec.removeAllElements();
    if (vl != null) {
      vec.addElement(vl);
    } 
  }

  private boolean validateStoragePath(String path) {
    // Paths longer than 512 characters show an error dialog and are rejected.
    if (path.length() > 512) {
      GwtDialog.exceptionDialog(getServiceProvider(), new Exception(I18N.JI18N(83882,
          "Storage Path cannot exceed 512 characters")));
      return false;
    } 
    return true;
  }

  @SuppressWarnings("deprecation")
  public void handleTreeNodeChanging(GtActionEvent e, DeviceDataModel model, boolean aftd) {
    String path = null;
    GtAttrList al = null;

    GtAttr attr = (GtAttr) e.getData();
    if (attr != null && attr.getValueList() != null && attr.getValueList().size() > 0) {
      al = attr.getValueList().valueAt(0).getAttrListValue();
      GtValue children = al.getSingleValueForAttr("children");
      // Walks the single-child chain from the root to the renamed node, building its full path
      // with one separator between parts.
      while (children != null) {
        al = children.getAttrListValue();

        if (path == null) {
          path = al.getSingleValueForAttr("name").getStringValue();
          if (!aftd || filesystem.equals("unix") || (useNetworkPath() && !path.startsWith(getPathSep()))) {
            path = getPathSep() + path;
          } 
        } else {
          path = path + ((path.endsWith(getPathSep())) ? "" : getPathSep()) + al.getSingleValueForAttr("name").getStringValue();
        } 

        children = al.getSingleValueForAttr("children");
      }

      String name = al.getSingleValueForAttr("new name").getStringValue();
      // Only non-AFTD names are checked against the 512 character limit; a too-long name cancels
      // the rename event.
      if (!aftd && !validateStoragePath(name)) {
        e.cancelEvent();
        return;
      } 

      // The renamed node keeps its parent path; for example "/su/old" renamed to "new" becomes
      // "/su/new".
      String newPath = path.substring(0, path.lastIndexOf(getPathSep()));

      model.updateDevicePath(path, newPath + getPathSep() + name);
      if (model == currentDeviceList) {
        model.refreshTable(null, "ddomain.device results", "device results", true);
      } else {
        updateAFTDBrowseValue();
      } 
    } 
  }

  public String getDDSystemName() {
    if (getPanel().isRadioSelectedInPanel("ddsysname radio", NetWorkerConstants.GTA_EXISTING_DD_NAME_STR)) {
      return getPanel().getStringValueForAttrInPanel("ddomain.exisiting ddomain name", "exisiting ddomain name");
    } else {
      return getPanel().getStringValueForAttrInPanel("ddomain.new ddomain name", "new ddomain name");
    } 
  }

  public String getSMTConfiguredStorageUnit() {
    if (isUsingExistingStorageUnit()) {
      return getPanel().getStringValueForAttrInPanel("ddomain.SMT existing su", "SMT existing su");
    } else {
      return getPanel().getStringValueForAttrInPanel("ddomain.SMT new su", "SMT new su");
    } 
  }

  public Boolean isUsingExistingStorageUnit() {
    return getPanel().isRadioSelectedInPanel("SMT su pane", NetWorkerConstants.GTV_USE_EXISTING_SU_BTN);
  }

  public GtObjectList callDDCLFunction(String pathAttrName, String path, String message) throws Exception {
    NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
    GtObject query = new GtObject();

    if (node.getServer() != null) {
      query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
    } 
    String uname = getPanel().getStringValueForAttrInPanel("ddomain.ost username", "ost username");
    query.addAttr(new GtAttr("username", new GtValue(uname)));
    String passwd = getPanel().getStringValueForAttrInPanel("ddomain.ost password", "ost password");
    query.addAttr(new GtAttr("password", new GtValue(passwd)));
    String host = getDDSystemName();
    query.addAttr(new GtAttr("hostname", new GtValue(host)));
    if ((path != null) && (!path.equals(""))) {
      query.addAttr(new GtAttr(pathAttrName, new GtValue(path)));
    } 
    Vector types = new Vector();
    types.add("dir");
    types.add("file");
    types.add("volhdr");
    types.add(message);
    /* Set the encryption level for the credential fields. */
    GtAttrList al = new GtAttrList();
    al.addAttr(new GtAttr("username", 9));
    al.addAttr(new GtAttr("password", 9));
    GtAttr encrMetaAttr = new GtAttr("client_encr", new GtValue(al));
    /* Attach the encryption spec as a metadata attribute. */
    query.addMetaAttr(encrMetaAttr);
    GtObjectList res = node.getServiceProvider().sendMessage(message, query, types);
    return res;
  }

  private boolean isDDSystemV53(@SuppressWarnings("unused") String host) {
    try {
      GtObjectList res = callDDCLFunction(null, null, "ddsm/get_version");
      if (res != null && res.size() > 0) {
        String version = res.objectAt(0).getAttrList().getSingleValueForAttr("dd_sys_ver").getStringValue();
        String versionComponents[] = version.split("\\.", 5);

        if (versionComponents == null)
          return false;

        int v = 0;

        if (versionComponents.length > 1)
          v = Integer.valueOf(versionComponents[0]);

        if (v > 5)
          return true;
        if (v < 5)
          return false;

        // v = 5

        v = 0;
        if (versionComponents.length > 2)
          v = Integer.valueOf(versionComponents[1]);

        if (v < 3)
          return false;

        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public GtValueList listDDCLDirectory() throws Exception {
    String path = getPathSep() + storageUnitName;
    GtObjectList res = null;

    try {
      res = callDDCLFunction("path", path, "ddsm/listdir");
    } catch (Exception e) {
      Debug.println(1, "GTM_DDSM_LISTDIR returns: " + e.getMessage());
      // A failure whose message contains 5004 makes this return null so the expanded node gets no
      // children; any other failure is rethrown to the caller.
      if (e instanceof GtException && ((GtException) e).getMessage().indexOf("5004") >= 0) {
        return null;
      }
      throw e;
    }

    GtValueList vl = null;
    // Reaching this point means the listing call did not fail, which is taken as proof that the
    // storage unit directory exists.
    storageUnitExists = true;

    if (res != null) {
      String ddSystem = HostSupport.getHostNameByAddress(getServiceProvider(), getDDSystemName());
      vl = new GtValueList();
      for (int i = 0; i < res.size(); i++) {
        GtAttrList al = res.objectAt(i).getAttrList();
        String objType = al.getSingleValueForAttr("object_type").getStringValue();
        if (objType.equals("dir") || objType.equals("volhdr")) {
          // Entries are matched against existing devices by resolved host name and by the full
          // path under the storage unit; a directory match becomes "device unlabeled" and a volume
          // header match becomes "device".
          String fullPath = path + "/" + al.getSingleValueForAttr("name").getStringValue();
          for (int j = 0; j < existingDDDevices.size(); j++) {
            GtAttrList eal = existingDDDevices.valueAt(j).getAttrListValue();
            if (HostSupport.hostNameCompare(
                HostSupport.getHostNameByAddress(getServiceProvider(), eal.getSingleValueForAttr("hostname").getStringValue()), ddSystem)
                && eal.getSingleValueForAttr("path").getStringValue().equals(fullPath)) {
              al.addAttr(new GtAttr("object_type", new GtValue((objType.equals("dir") ? "device unlabeled" : "device"))));
              break;
            }
          }
        }
        // Entries named ".snapshot" are left out of the tree, and every kept entry gets an empty
        // "children" attribute so the tree shows it as expandable.
        if (!al.getSingleValueForAttr("name").getStringValue().equals(".snapshot")) {
          al.addAttr(new GtAttr("children", 9));
          vl.addValue(new GtValue(al));
        }
      }
    }
    return vl;
  }

  public void checkDataDomainHostname(GtActionEvent event) {
    // A change made while a field is being set by code is cancelled so it does not trigger this
    // check again.
    if (updatingField) {
      event.cancelEvent();
      return;
    }
    if (getPanel().isRadioSelectedInPanel("ddsysname radio", NetWorkerConstants.GTA_NEW_DD_NAME_STR)
        && existingDDManagedHosts != null) {
      String system = getDDSystemName();
      String existingName = NMCConfigWizardAction.isHostInList(getServiceProvider(), existingDDManagedHosts, system);
      if (existingName == null) {
        return;
      }
      Object[] arguments = {system, existingName};
      String msg = GstMessageFormat.format(I18N.JI18N(80760,
          "The Data Domain System \"{0}\" is already defined as \"{1}\".\nData Domain System \"{1}\" will be used instead.\n\nIf you wish to enter a different Data Domain System press Cancel."),
          arguments);
      GwtDialog dialog = new GwtDialog(getServiceProvider(), I18N.JI18N(80761, "Existing System"), true, msg,
          GwtDialog.okcanButtons, GwtDialog.okcanButtons, null, GwtDialog.OK_BUTTON, null, null);
      dialog.show();
      // Cancel keeps the new name the user typed; OK switches the radio to the existing system and
      // fills in its defined name.
      if (dialog.getResult().equals(GwtDialog.CANCEL_BUTTON)) {
        event.cancelEvent();
        return;
      }
      // switch to the already defined system name
      GtAttrList ual = new GtAttrList();
      ual.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTA_EXISTING_DD_NAME_STR)));
      getPanel().updateMeta(new GtAttr("ddsysname radio", new GtValue(ual)));
      GtAttrList al = new GtAttrList();
      al.addAttr(new GtAttr("exisiting ddomain name", new GtValue(existingName)));
      GtAttr attr = new GtAttr("ddomain", new GtValue(al));
      getPanel().setAttr("ddomain.exisiting ddomain name", attr);
    }
  }
}
