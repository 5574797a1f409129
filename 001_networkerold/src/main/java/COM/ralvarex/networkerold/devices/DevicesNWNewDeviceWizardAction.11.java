package COM.ralvarex.networkerold.devices;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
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
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class DevicesNWNewDeviceWizardAction extends BasicAction
				            implements GtActionListener
{
	private GwtWizard wizard;
	private boolean isNW80 = false;
	private boolean isNW81 = false;

    // Counters for the hidden row keys
    private int currentID;
    private int currentStorageUnitID;
    
    // Flag to indicate that component updating should not prompt user
    private boolean updatingField;

	// Cached data
	private boolean loadedAFTDSNDomain;
	private GtObjectList pools;
	private GtValueList storageNodes;
	private GtValueList existingDDDevices;
	private GtValueList existingAFTDDevices;
	private GtValueList existingOtherDevices;
	private TreeSet<String> dedicatedStorageNodes;
	
	// AFTD Data model
	private AFTDDataModel currentAFTDList;

	// Storage unit and datazone
	private String storageUnitName;
	private String datazoneID;
	
	private static final String DEFAULT_DEVICE_NAME = I18N.JI18N(91653, "<Enter a device name>");
	private static final String QUESTION_ENABLE_POOL = I18N.JI18N(101734, "Pool {0} is disabled. Do you wish to enable it so that it can be used for labeling?");
	private Set<String> poolsToBeEnabled = new HashSet<String>();
	
	/**
	* Data Model for the devices tables
	*/
	public class DeviceDataModel extends GtValueList
	{
		public String 	defaultPoolName;
		public String 	defaultPoolType;
		public boolean 	defaultNewPool;
		public String 	defaultStorageNodeName;

		/**
		* Refreshes a devices table table and optionally sets a selection.
		* @param tableContents The list containing all the rows in the table
		* @param newSelection The list containing the selection to set (if any)
		* @param tableBaseName full name (attr.name) of table
		* @param tableName The name of the table (devices/snodes)
		*/
		public void refreshTable(GtAttr tableContents, GtAttrList newSelection,
                                 String tableBaseName, String tableName)
		{		 
			// Store the current selection
			GtAttr selection = null;
			if (newSelection == null) {
				selection = getPanel().getSelection(tableBaseName);
			}

			// Set the table data
			boolean prevUpdatingField = updatingField;
			if (tableContents.getValueList() != null) {
				// updatingField is raised only while real rows are pushed, so change listeners
				// fired by setAttr know the update came from code and must not prompt the user;
				// the prior value is restored rather than cleared so nested refreshes keep an
				// outer flag set.
				updatingField = true;
			}
			getPanel().setAttr(tableBaseName, tableContents);
			if (tableContents.getValueList() != null) {
				updatingField = prevUpdatingField;
			}

			if (tableContents.getValueList() != null) {
				GtAttr key = null;
				if (newSelection != null) { // Added a new row, select this instead
					key = newSelection.getAttr("hidden_id");
				} else {
					// Fetch the row id for the selection in the new table
					if (selection != null && selection.getValueList() != null
							&& selection.getValueList().size() > 0) {
						// The table attribute holds one attribute-list value whose tableName entry
						// is the row list, so valueAt(0) is the wrapper and rows are read from
						// inside it.
						GtValueList rows = tableContents.getValueList().valueAt(0).
								getAttrListValue().getValueListForAttr(tableName);
						key = new GtAttr("hidden_id", 1);
						GtValueList vl = selection.getValueList().valueAt(0).
								getAttrListValue().getValueListForAttr(tableName);
						// Only previously selected hidden_id keys that still exist in the new rows
						// are kept; rows removed by the refresh drop out of the selection.
						for (int i = 0; i < vl.size(); i++) {
							GtValue hKey = vl.valueAt(i).getAttrListValue().getSingleValueForAttr("hidden_id");
							for (int j = 0; j < rows.size(); j++) {
								GtValue rKey = rows.valueAt(j).getAttrListValue().
										getSingleValueForAttr("hidden_id");
								if (hKey.equals(rKey)) {
									key.addValue(hKey);
									break;
								}
							}
						}
					}
				}
				// A key with no values means none of the old selection survived, so the selection
				// falls back to the first row just like having no key at all.
				if (key == null || key.getValueList() == null) {
					// Select the first row
					if (tableContents.getValueList().size() > 0) {
						if (key == null) {
							key = new GtAttr("hidden_id", 1);
						}
						// This replaces the key created just above with the first row's own
						// hidden_id attribute, so that created key is never used; with an empty
						// table the key stays as it was.
						key = tableContents.getValueList().valueAt(0).getAttrListValue().
								getSingleValueForAttr(tableName).getAttrListValue().getAttr("hidden_id");
					}
				}
				getPanel().setSelection(tableBaseName, key);
			}
		}
			
		/**
		* Add a new device to the list
		* @param path the storage unit path of the device
		* @param type the object type of the device
		*/
		public GtAttrList addNewDeviceFromTree(String path, String type)
		{
			GtAttrList deviceToAdd = new GtAttrList();
			int index = path.lastIndexOf("/");
			String ddSysName = getDDSystemName();
			// The device name is the Data Domain system name, an underscore and the last path
			// segment, e.g. system "dd1" and path "/su/dev3" give "dd1_dev3"; with no "/" the
			// index is -1 and the whole path is used.
			String devName = ddSysName + "_" + path.substring(index + 1);
			boolean foundPool = false;
			deviceToAdd.addAttr(new GtAttr("device_name", new GtValue(devName)));
			deviceToAdd.addAttr(new GtAttr("object_type", new GtValue(type)));
			deviceToAdd.addAttr(new GtAttr("storage unit", new GtValue(path)));
			
			// If existing device look for existing pool
			if (type.equals("device") || type.equals("device unlabeled")) {
				// This must match the stored "device access information" exactly, e.g. "dd1:" +
				// separator + storage unit + path, or the existing device's pool is not found.
				String accessPath = ddSysName + ":" + getPathSep() + storageUnitName + path;
				for (int i = 0; i < existingDDDevices.size(); i++) {
					GtAttrList al = existingDDDevices.valueAt(i).getAttrListValue();
					String access = al.getSingleValueForAttr("device access information")
							.getStringValue();
					if (access.equals(accessPath)) {
						GtValue pVal = al.getSingleValueForAttr("volume pool");
						GtValue dNameVal = al.getSingleValueForAttr("name");
						for (int j = 0; j < pools.size(); j++) {
							GtObject obj = pools.objectAt(j);
							GtAttrList pal = obj.getAttrList();
							GtValue pname = pal.getSingleValueForAttr("name");
							GtValueList devCrit = pal.getValueListForAttr("devices");
							// A pool matches either by the device's "volume pool" name or by
							// listing the device name in its "devices" criteria; several matching
							// pools each add their own pool attributes, so the row can end up with
							// duplicate pool entries.
							if ((pVal != null && pname.equals(pVal)) ||
									(devCrit != null && devCrit.contains(dNameVal))) {
								foundPool = true;
								deviceToAdd.addAttr(new GtAttr("pool_type",
										pal.getSingleValueForAttr("pool type")));
								deviceToAdd.addAttr(new GtAttr("pool_name", pname));
								deviceToAdd.addAttr(new GtAttr("pools label",
										new GtValue(false)));
								deviceToAdd.addAttr(new GtAttr("new pool",
										new GtValue(false)));
							}
						}
					}
				}
			}
			
			// Add defaults as needed
			if (!foundPool) {
				deviceToAdd.addAttr(new GtAttr("pool_type", new GtValue(defaultPoolType)));
				deviceToAdd.addAttr(new GtAttr("pool_name", new GtValue(defaultPoolName)));
				deviceToAdd.addAttr(new GtAttr("pools label", new GtValue(true)));
				deviceToAdd.addAttr(new GtAttr("new pool", new GtValue(defaultNewPool)));
			}
			
			if (defaultStorageNodeName != null) {
				deviceToAdd.addAttr(new GtAttr("storage_node", 
										new GtValue(defaultStorageNodeName)));
			} else {
				// Without a default storage node the first known node is used; this assumes
				// storageNodes is not empty, otherwise valueAt(0) fails.
				deviceToAdd.addAttr(new GtAttr("storage_node", storageNodes.valueAt(0)));
			}
			deviceToAdd.addAttr(new GtAttr("dedicated snode", new GtValue(false)));
			deviceToAdd.addAttr(new GtAttr("new stnode", new GtValue(false)));
			// Both counters only increase, so every added row gets a distinct hidden_id and
			// hidden_storageunit_id for the life of this action; refreshTable relies on hidden_id
			// to find rows again.
			deviceToAdd.addAttr(new GtAttr("hidden_id", new GtValue(
						(DevicesNWNewDeviceWizardAction.this.currentID++))));
			deviceToAdd.addAttr(new GtAttr("hidden_storageunit_id", new GtValue(
									(DevicesNWNewDeviceWizardAction.this.currentStorageUnitID++))));
			addValue(new GtValue(deviceToAdd));
			return deviceToAdd;
		}
	}

	public String getDatazoneID()
	{
		// The datazone id is queried once and cached; a failed or empty query leaves it null, so
		// the next call queries again.
		if (this.datazoneID != null) {
			return this.datazoneID;
		}
		NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();

		GtAttrList showList = new GtAttrList();
		GtAttrList query = new GtAttrList();
		showList.addAttr(new GtAttr("datazone id", new GtValue("string")));
      	try {	
			// Any exception is printed and swallowed, so callers must handle a null result.
			GtObjectList res = node.performRapQuery("NSR", query, 
										"networker/query_resources", showList);
			if (res != null && res.size() != 0) {
				this.datazoneID = res.objectAt(0).getAttrList().
										getSingleValueForAttr("datazone id").getStringValue();
			}
	} catch (Exception e) {
		e.printStackTrace();
	}

	return this.datazoneID;
	}
    
	/**
	* Returns true if the network path page should be visible
	*/
	public boolean useNetworkPath()
	{
		// Remote storage paths are only offered from NW 8.0 on; earlier versions always use local
		// paths.
		if (!isNW80) {
			return false;
		}
		GtValue val = getPanel().getValueForAttrInPanel(
				"aftd.aftd storage is remote", "aftd storage is remote");
		boolean nwPath = false;
		if (val != null && val.getBooleanValue()) {
			nwPath = true;		
		}
		return nwPath;
	}

	/** 
	* Returns the share name to use in tree queries
	*/
	public String getShareName()
	{
		String share = getPanel().getStringValueForAttrInPanel(
				"aftd.aftd network path", "aftd network path");
		if (share == null)
			return null;

		// The separator is chosen from the share itself: any "/" means a Unix-style share,
		// otherwise Windows "\\"; one trailing separator is removed so a path can be appended with
		// its own separator, e.g. "host:/export/" becomes "host:/export".
		String pathSep = (share.contains("/")) ? "/" : "\\";
		if (share.endsWith(pathSep)) {
			share = share.substring(0, share.length() - 1);
		}
		return share;	

	}

    public void enableDisableNetworkPath()
    {
        // Update fields to readonly
        boolean prevUpdatingField = this.updatingField;
        // Setting the read-only state fires component updates that must not prompt the user, so
        // the flag is held high for that call only.
        this.updatingField = true;
        boolean disable = !useNetworkPath();
        updateComponentReadOnlyState(disable, "aftd.aftd network path"); 
        this.updatingField = prevUpdatingField;
    }

	/**
	* Update the browse value field
	*/
	public void updateAFTDBrowseValue()
	{
		// Construct the attribute
		GtAttr attr = new GtAttr("browse value", 6); 
		for (int i = 0; i < currentAFTDList.size(); i++) {
			GtAttrList row = currentAFTDList.valueAt(i).getAttrListValue();
			attr.addValue(row.getSingleValueForAttr("device path"));
		}
		GtAttrList al = new GtAttrList();
		al.addAttr(attr);
		GtAttr base = new GtAttr("aftd", new GtValue(al));
		getPanel().setAttr("aftd.browse value", base);
	}

	/**
	* Returns true if the storage node page is not ready
	*/
	private boolean isAFTDStNodePageInvalid()
	{
		boolean isInvalid = false;
		// Checks go in order: storage node, then either remote path with its credentials or a
		// manual path; browse mode needs only a storage node here.
		if (!isStorageNodeSpecified()) {
			isInvalid = true;			
		} else if (useNetworkPath()) {		
			if (!isNetworkPathSpecified()) {
				isInvalid = true;
			} else if (isNFSPathSpecified()) {
					// If NFS path, username must be specified
					if (!isUsernameSpecified()) {
						isInvalid = true;
					}
			} else if (!isUsernameAndPasswordSpecified()) {	
				// CIFS path, username/password must be specified
				isInvalid = true;
			}
		} else if (useManualDevicePath()) {	
            if (!isManualPathSpecified()) {
                isInvalid = true;
            }
		}
		return isInvalid;
	}

	/**
	* Returns true if storage node is specified
	*/
	private boolean isStorageNodeSpecified()
	{
		if (getPanel().getStringValueForAttrInPanel(
							"aftd.storage_node", 
							"storage_node") == null) {
			return false; 
		}
		return true;
	}

	/**
	* Returns true if the manual device path option is selected.
	*/
	private boolean useManualDevicePath()
	{
		// The browse radio value differs before NW 8.0, so the matching constant must be used or
		// manual mode would be assumed.
		if (getPanel().isRadioSelectedInPanel("browse or manual",
                    isNW80 ? NetWorkerConstants.GTV_BROWSE_AFTD : 
                    NetWorkerConstants.GTV_BROWSE_AFTD_PRE_80)) {
            return false;
        }
		return true;
    }

	/**
	* Returns true if a manual path is specified
	*/
	private boolean isManualPathSpecified()
	{
        if (getPanel().getStringValueForAttrInPanel(
							"aftd.manual path", 
							"manual path") == null) {
			return false;
		}
        return true;
	}

	/**
	* Returns true if username/password are specified for the aftd path
	*/
	private boolean isUsernameAndPasswordSpecified()
	{
		if (getPanel().getStringValueForAttrInPanel(
							"aftd.remote user", 
							"remote user")  == null ||
				getPanel().getStringValueForAttrInPanel(
							"aftd.password", 
							"password") == null) {
			return false;
		}
		return true;
	}

	/**
	* Returns true if username is specified for the aftd path
	*/
	private boolean isUsernameSpecified()
	{
		if (getPanel().getStringValueForAttrInPanel(
								"aftd.remote user", 
								"remote user")  == null) {
			return false;
		}
		return true;
	}

	/**
	* Returns true if network path is specified for the aftd path
	*/
	private boolean isNetworkPathSpecified()
	{
		if (getPanel().getStringValueForAttrInPanel(
						"aftd.aftd network path", 
						"aftd network path") == null) {
			return false;
		}
		return true;
	}
	/** 
	* Returns true if the given path is an NFS path
	*/
	private boolean isNFSPath(String path)
    {
        if (path == null)
            return false;
		int colonIndex = path.indexOf(":");
		int slashIndex = path.indexOf('/');
		// NFS paths are only recognised on NW 8.1 and look like "host:" or "host:/path", with the
		// colon not first and before any slash; UNC paths starting with "\\\\" are never NFS.
		if (isNW81 && !path.startsWith("\\\\") && 
				(((colonIndex > 0) && (slashIndex < 0) && 
				  (colonIndex == (path.length() - 1))) ||
				 ((colonIndex > 0) && (slashIndex > 0) && 
				  (colonIndex < slashIndex)))) {
			return true;
		}
		return false;
    }

	/** 
	* Returns true if the network path is an NFS path
	*/
	private boolean isNFSPathSpecified()
    {
        String path = getPanel().getStringValueForAttrInPanel(
                        "aftd.aftd network path", 
			            "aftd network path");
		return isNFSPath(path);
	}

	/**
	* Handler for storage node page.
	* @param clearDevices true if devices should be cleared before page 
	*            is shown
	* @param snChanged true if storage node has changed.
	*/
	public void processAFTDStNodePage(boolean clearDevices, boolean snChanged)
	{
		if (clearDevices &&   // may have come from aftd config page
				wizard.getFurthestPage() != wizard.getCurrentPage()) {
			// Devices are cleared only when the user has gone past this page and come back, since
			// earlier device choices may no longer fit a changed storage node.
			this.clearAFTDDevices(true);
		}

		// Update the hidden attribute if storage node 
		// has changed
		if (snChanged) {
			String hostname = getPanel().getStringValueForAttrInPanel(
                                "aftd.storage_node", "storage_node");
			// The dedicated flag follows the chosen host; it is editable only when a different
			// default storage node was preset.
			boolean dedicatedValue = dedicatedStorageNodes.contains(hostname);
			GtAttr attr = new GtAttr("aftd dedicated snode", new GtValue(dedicatedValue));
			GtAttrList al = new GtAttrList();
			al.addAttr(attr);
			GtAttr base = new GtAttr("aftd", new GtValue(al));
			getPanel().setAttr("aftd.aftd dedicated snode", base);
			updateComponentReadOnlyState((currentAFTDList.defaultStorageNodeName == null) 
				|| (currentAFTDList.defaultStorageNodeName.equals(hostname)),
                "aftd.aftd dedicated snode");
		}
		// Enable next button if valid
		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		if (isAFTDStNodePageInvalid()) {
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
		} else {
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		}
	}

	/**
	* Handler for showing advanced aftd storage node page
	*/
	public void showAFTDStNodePage()
	throws Exception
	{
		if (!loadedAFTDSNDomain) {
			// Without storage nodes the page cannot offer a choice, so an exception stops the
			// wizard here; the domain is loaded only once.
			if (storageNodes.size() == 0) {
				throw new Exception(I18N.JI18N(88376, "There are no defined storage nodes on this server."));
			}
			loadedAFTDSNDomain = true;	

			// Fill the storage node choices
			setExistingSNodeDomain("aftd.storage_node");

			GtAttrList al = new GtAttrList();
			if (currentAFTDList.defaultStorageNodeName == null) {
				al.addAttr(new GtAttr("storage_node", storageNodes.valueAt(0)));
			} else {
				al.addAttr(new GtAttr("storage_node", 
								new GtValue(currentAFTDList.defaultStorageNodeName)));
			}
			GtAttr base = new GtAttr("aftd", new GtValue(al));
			getPanel().setAttr("aftd.storage_node", base);
		}
	}

	/**
	* Create a set of AFTD devices from the manually entered paths. 
	*/
	public void makeManualAFTDDevices()
	throws Exception
	{
		// Manual devices are built only while the list is empty, so returning to this step does
		// not add the same paths twice.
		if (currentAFTDList.size() != 0)
			return;
		
		GtValueList vl = getPanel().getValueListForAttrInPanel(
                        "aftd.manual path", "manual path");

		// Add all paths found to device list
		if (vl != null) {
			for (int i = 0; i < vl.size(); i++) {
				String path = vl.valueAt(i).getStringValue();
				String name = path;
				// For a remote share the display name stays the entered path while the stored path
				// gets the share in front, e.g. share "\\\\srv\\s" and path "d1" give
				// "\\\\srv\\s\\d1".
				if (useNetworkPath()) {
					String share = getShareName();
					String manPathSep = "/";
					if (share.indexOf('\\') >= 0) {
						// Windows share
						manPathSep = "\\";
					}
					// If we are using a share, the actual path will be share
					// + separator + path	
					if (!path.startsWith(manPathSep)) {
						path = manPathSep + path;
					}
					path = share + path;
				}

				GtAttrList al = new GtAttrList();
				al.addAttr(new GtAttr("device_name", new GtValue(name)));
				al.addAttr(new GtAttr("device path", new GtValue(path)));
				currentAFTDList.addDevice(al);
			}
		}
	}

	/** 
	* Returns true if the browse page is invalid
	*/
	public boolean isAFTDBrowsePageInvalid()
	{
		GtValueList vl = getPanel().getValueListForAttrInPanel(
							"aftd.browse path", "browse path");
		return (vl == null || vl.size() == 0);
	}

	/** 
	* Handler for BrowsePage
	*/
	public void processAFTDBrowsePage(GtActionEvent e)
	{
		loadAFTDTree(e);	
        // A canceled tree load leaves the page as it is and does not touch the buttons.
        if (e.isCanceled()) 
            return;

		wizard.setPageComment(9, 
                    (useNetworkPath() ? NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_BROWSE_REMOTE_COMMENT : 
                     NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_BROWSE_COMMENT));
    
		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		if (isAFTDBrowsePageInvalid()) {
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
		} else {
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		}
	}
	
	/**
	* Show handler for aftd pools page
	*/
	public void showAFTDPoolsPage()
	{
		GtValueList vl = currentAFTDList.getFilteredModel(false,
				"object_type", new GtValue("device"));
		GtAttr attr = currentAFTDList.getTableAttr(vl, "aftd pools table", false);
		currentAFTDList.refreshTable(attr, null, "aftd.aftd pools table", "aftd pools table");
	}
	
	/**
	* Validate the pools page
	*/
	public void processAFTDPoolsPage()
	{
		boolean disable = false;

		// Validate that all label pools have a name
		for (GtValue value : currentAFTDList) {
			GtAttrList al  = value.getAttrListValue();
			GtValue shouldPoolBeLabeled = al.getSingleValueForAttr("pools label");
			if (shouldPoolBeLabeled != null && shouldPoolBeLabeled.getBooleanValue()) {
				GtValue poolName = al.getSingleValueForAttr("pool_name");
				if (poolName == null || poolName.getStringValue().isEmpty()) {
					disable = true;
					break;
				}
			}
		}

		// Enable next button if valid
		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		if (disable) {
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
		} else {
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		}
	}

	/**
	 * Iterates over all "pool_name" values in currentAFTDList and checks whether each
	 * pool to be labeled is enabled. If a pool is disabled, displays a Yes|No
	 * dialog to the user asking whether to enable it.
	 */
	private boolean ensureAFTDPoolsAreEnabledForLabeling() throws Exception 
	{
		boolean allGood = true;
		// Validate that all label pools are enabled, if not, prompt and take
		// action.
		for (GtValue value : currentAFTDList) {
			GtAttrList al  = value.getAttrListValue();
			GtValue shouldPoolBeLabeled = al.getSingleValueForAttr("pools label");
			GtValue poolName = al.getSingleValueForAttr("pool_name");
			if (poolName == null) {
				continue;
			}				
			// The first pool the user refuses to enable stops the loop, so later pools are not
			// asked about.
			if (!isPoolEnabled(poolName.getStringValue(), shouldPoolBeLabeled)) {
				allGood = false;
				break;
			}
		}

		return allGood;
	}

	/**
	 * @return true if all the pools that should be labeled are in enabled state.
	 */
	private boolean ensureDataDomainPoolsAreEnabledForLabeling()
	{
		boolean allGood = true;
		GtValue val = getPanel().getValueForAttrInPanel("ddomain.use pools", "use pools");

		if (val != null && val.getBooleanValue()) {
			GtValueList vl = getPanel().getValueListForAttrInPanel(
											"ddomain.device pools", "device pools");
			if (vl != null) {
				for (GtValue value : vl) {
					val = value.getAttrListValue().getSingleValueForAttr("pool_name");
					// This assumes every device pool row carries a pool_name; a row without one
					// fails here.
					String poolName = val.getStringValue();
					val = value.getAttrListValue().getSingleValueForAttr("pools label");
					if (!isPoolEnabled(poolName, val)) {
						allGood = false;
						break;
					}
				}
			}
		}
		return allGood;
	}

	/**
	 * Helper method: returns false only when "pool" is disabled and the user
	 * declines to enable it. In all the other cases return true.
	 * @param poolName name of the pool to be enabled
	 * @param shouldPoolBeLabeled true means "pool" related check box is checked
	 * @return boolean, see the method description.
	 */
	private boolean isPoolEnabled(String poolName, GtValue shouldPoolBeLabeled)
	{
		boolean allGood = false;
		if (shouldPoolBeLabeled == null || !shouldPoolBeLabeled.getBooleanValue()) {
			// Pools no longer labeled are taken off the enable set, so a previous "Yes" is not
			// applied to them.
			poolsToBeEnabled.remove(poolName);
			allGood = true;					
		} else if (poolsToBeEnabled.contains(poolName)) {
			allGood = true;			
		} else {
			// Get the pool and check whether its enabled
			// attribute is set to "No"
			GtAttrList pal = getPool(poolName);
			// Only a pool whose "enabled" attribute is exactly "No" counts as disabled; unknown
			// pools pass.
			if (pal != null && pal.getSingleValueForAttr("enabled").equals(new GtValue("No"))) {
				// This means that we found the pool with the attribute set
				// to "No". So, ask user to take appropriate action.
				String[] buttons = {GwtDialog.YES_BUTTON, GwtDialog.NO_BUTTON};
				Object[] arguments = { poolName };
				String question = GstMessageFormat.format(QUESTION_ENABLE_POOL, arguments);
				if (askUser(question, buttons, GwtDialog.YES_BUTTON).equals(GwtDialog.YES_BUTTON)) {
					// Add it to the list of pools to be enabled.
					poolsToBeEnabled.add(poolName);
					allGood = true;
				} else {
					poolsToBeEnabled.remove(poolName);
				}
			} else {
				// Pool is not disabled, nothing to do.
				allGood = true;
			}
		}
		return allGood;
	}

	private String askUser(String question, String[] options, String defaultOption)
	{
		// The dialog is modal, so show returns only once the user has answered and getResult holds
		// the chosen button.
		GwtDialog dialog = new GwtDialog(getServiceProvider(),
				I18N.JI18N(17170, "Question"), true, question, options, options,
				null,
				defaultOption, null, (GtObject)GwtDialog.messageDialogMeta.clone(), null);
		dialog.show();
		return dialog.getResult();
	}

	/**
	* Show handler for aftd config page
	*/
	public void showAFTDConfigPage()
	{
		currentAFTDList.refreshTable(null, "aftd.aftd config table", "aftd config table", false);
	}

	/**
	* Validate the aftd config page.
	*/
	public void processAFTDConfigPage()
	{
		boolean disable = false;
		TreeSet<String> devices = new TreeSet<String>();
		for (int i = 0; i < currentAFTDList.size(); i++) {
			GtAttrList al = currentAFTDList.valueAt(i).getAttrListValue();
			GtValue val = al.getSingleValueForAttr("device_name");
			if (val == null || val.getStringValue() == null ||
					val.getStringValue().equals("")) { // Device name must be set
				disable = true;
				break;
			} else {
				String name = val.getStringValue();	
				// The placeholder text counts as no name, so the user must replace it.
				if (name.equals(DEFAULT_DEVICE_NAME)) {	// Must not have default value	
					disable = true;
					break;
				} else if (devices.contains(name)) {	// Cannot have duplicate values
					disable = true;
					break;
				} else {
					//Check for duplicates with existing AFTD or DD devices or other devices
					devices.add(name);
					if (containsName(existingAFTDDevices, name)
							|| containsName(existingDDDevices, name)
							|| containsName(existingOtherDevices, name)) {
						disable = true;
						break;
					}
				}
			}
		}
	
		// Enable next button if valid
		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		if (disable) {
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
		} else {
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		}
	}

	private boolean containsName(GtValueList gtValueList, String name) 
	{
		if (gtValueList != null) {
			for (GtValue value : gtValueList) {
				GtAttrList eal = value.getAttrListValue();
				// Each existing device is assumed to carry a "name" attribute; a missing one fails
				// here rather than being skipped.
				if (eal.getSingleValueForAttr("name").getStringValue().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
}
