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
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentWizard;
import COM.ralvarex.networkerold.remote.RemoteCommunicationApiImpl;
import COM.ralvarex.networkerold.remote.RemoteFilesystemUtil;
import COM.ralvarex.util.I18N;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class DevicesNWNewDeviceWizardAction extends BasicAction implements
										    GtActionListener
										    
{
    private static final String CONFIGURE_BUTTON = 
	I18N.JI18N(16425, "Configure"); // FOT18N
    private static final String DEFAULT_DEVICE_NAME = 
	I18N.JI18N(91653, "<Enter a device name>"); // FOT18N
    private GwtWizard wizard;
    private boolean isNW80 = false;
    private int currentID;
    private boolean isNFS = false;
    private GtValueList existingAFTDDevices;
    private TreeSet<String> dedicatedStorageNodes;
    private AFTDDataModel currentAFTDList;

    private RemoteAgentWizard.WizardActionFactory actionFactory;
    private RemoteCommunicationApiImpl remoteCommApi;
    
    private String filesystem;


    public void openRemoteShare()
	throws Exception
    {
	String path = getShareName();

	// A share given as just "host:" gets a trailing "/" so the remote agent is asked to open the
	// export root rather than an empty path.
	if (isNFS && path.indexOf(":") == (path.length()-1))
	{
	    path = new String(getShareName()+"/");
	}
	GtObject query = new GtObject();
	query.addAttr(new GtAttr("message type",
				 new GtValue("open remote share")));
	String user = getPanel().
	    getStringValueForAttrInPanel("aftd.remote user",
					 "remote user");
	String password = getPanel().
	    getStringValueForAttrInPanel("aftd.password",
					 "password");
	if (isNFS)
	{
	    query.addAttr(new GtAttr("is_nfs", new GtValue(true)));
	    // NFS shares may have no password, but the isEmpty check below needs a non-null string.
	    if (password == null)
	    {
		password = "";
	    }
	}
	query.addAttr(new GtAttr("remote user", new GtValue(user)));
	query.addAttr(new GtAttr("password", new GtValue(password)));
	query.addAttr(new GtAttr("dir", new GtValue(path)));
	GtAttrList encrAttr = new GtAttrList();
	// Only non-empty credentials are listed for encryption; when both are empty no encryption meta
	// attributes are attached at all.
	if (!user.isEmpty())
	{
	    encrAttr.addAttr(new GtAttr("remote user", 6));
	}
	if (!password.isEmpty())
	{
	    encrAttr.addAttr(new GtAttr("password", 6));
	}
	if (!encrAttr.isEmpty())
	{
	    GtAttr clientEncrMetaAttr =
		new GtAttr("client_encr",
			   new GtValue(encrAttr));
	    GtAttr serverEncrMetaAttr =
		new GtAttr("server_encr",
			   new GtValue(encrAttr));
	    // The same attribute list is marked for encryption on both the client and the server leg
	    // of the message.
	    query.addMetaAttr(clientEncrMetaAttr);
	    query.addMetaAttr(serverEncrMetaAttr);
	}
	remoteCommApi.sendRemoteAgentMessage(query);
    }


    public GtValueList listAFTDDirectory(Vector<Object> pathComponents)
	throws Exception
    {
	GtObject query = new GtObject();
	GtValueList filesAtRoot = null; /* used for root processing */
	
	query.addAttr(new GtAttr("message type",
				 new GtValue("list files")));
	if (isNW80)
	{
	    query.addAttr(new GtAttr("check dev serial", new GtValue(true)));
	}
	else
	{
	    query.addAttr(new GtAttr("check volhdr", new GtValue(true)));
	}
	String path = "";

	boolean isFSTab = false;

	// A network share is always made the first path component, so the listing is relative to the
	// share and the filesystem style is guessed from a backslash in the share name when still
	// unknown.
	if (useNetworkPath())
	{
	    String np = getShareName();
	    if (filesystem == null)
	    {
	        filesystem = (np.indexOf('\\') >= 0) ? "windows" : "unix";
	    }
	    if (pathComponents == null)
	    {
	    	pathComponents =  new Vector<Object>();
	    }
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("name", new GtValue(np)));
	    // Inserting at index 0 changes the caller's vector as well as the local reference.
	    pathComponents.insertElementAt(new GtValue(al), 0);
	}
	if (pathComponents != null)
	{
	    for (int i = 0; i < pathComponents.size(); i++)
	    {
		GtValue val = (GtValue)pathComponents.elementAt(i);
		String name = val.getAttrListValue().
		    getSingleValueForAttr("name").getStringValue();
		
		// Only the first component is joined without a separator, except on a Unix local path
		// whose first name lacks a leading "/", which gets one prepended. For example, components
		// "/", "data", "aftd" build "//data/aftd" is avoided because "/" already starts with the
		// separator, giving "/" + "/data"... so a first component that is already "/" is taken as
		// is.
		if (i != 0 || (filesystem.equals("unix") && !isNFS && 
				!name.startsWith(getPathSep())))
		{
		    path += getPathSep();
		}
		path += name;

	    }
	    String tmpPath = path;
	    if (isNFS)
	    {
		// For NFS the "host:" prefix is stripped before sending, so "nas:/exports/a" is sent as
		// "/exports/a"; a path with no colon, or ending at the colon, is sent whole.
		int index = path.indexOf(":");
	        if (index > 0 && path.length() > index + 1)
	        {
		    tmpPath = path.substring(index+1);
		}
		query.addAttr(new GtAttr("is_nfs", new GtValue(true)));
	    }
	    query.addAttr(new GtAttr("dir", new GtValue(tmpPath)));
	}
	else if (filesystem == null)
	{
	    query.addAttr(new GtAttr("list fstab", 6));
	    isFSTab = true;
	}

	GtObjectList res = null;
	try
	{
	    Vector<String> types = new Vector<String>();
	    types.addElement("disk");
	    types.addElement("system volume");
	    types.addElement("dir");
	    types.addElement("file");
	    types.addElement("volhdr");
	    types.addElement("device");

	    res = remoteCommApi.sendRemoteAgentMessage(query,types);
	}
	catch (Exception e)
	{
	    throw e;
	}

	// The filesystem type is taken from the first returned object only, and stays null if the
	// reply is empty.
	if (filesystem == null)
	{
	    if (res != null && res.size() > 0)
	    {
		filesystem = res.objectAt(0).getAttrList().
		    getSingleValueForAttr("filesystem type").
		    getStringValue();
	    }
	}

	// A Unix mount table has no entry for the root itself, so "/" is listed by a recursive call
	// and handed to post-processing to merge into the display.
	if (isFSTab && filesystem.equals("unix")) //add "/" to the fstab display
	{
	    Vector v = new Vector<Object>();
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("name", new GtValue(getPathSep())));
	    v.add(new GtValue(al));
	    filesAtRoot = listAFTDDirectory(v);
	}
	    
	GtValueList vl = RemoteFilesystemUtil.
	    postProcessDirectoryListing(res, filesystem.equals("unix"), isFSTab, true, getPathSep(), filesAtRoot);

	if (vl != null)
	{
	    String hostname =
		getPanel().getStringValueForAttrInPanel("aftd.storage_node",
							"storage_node");
	    for (int i = 0; i < vl.size(); i++)
	    {
		GtAttrList al = vl.valueAt(i).getAttrListValue();
		String type = al.getSingleValueForAttr("object_type").
		    getStringValue();
		if (type.equals("dir") || type.equals("volhdr"))
		{
		    String fullPath = path + getPathSep() +
			al.getSingleValueForAttr("name").getStringValue();

		    // Names are compared in the same form the device list stores them: "rd=host:" is
		    // prefixed unless the chosen storage node is the default one.
		    if (currentAFTDList.defaultStorageNodeName == null ||
			!hostname.equals(currentAFTDList.
					 defaultStorageNodeName))
		    {
			fullPath = "rd=" + hostname + ":" + fullPath;
		    }
		    
		    /* For the AFTD case, we check to see if there's an 
		       existing full pathname match in the existing device
		       list.  If so, it's a AFTD already.
		    */
		    for (int j = 0; j < existingAFTDDevices.size(); j++)
		    {
			GtAttrList eal = existingAFTDDevices.
			    valueAt(j).getAttrListValue();
			if (eal.getSingleValueForAttr("name").getStringValue().
			    equals(fullPath))
			{
			    al.addAttr(new GtAttr("object_type",
						  new GtValue("device")));
			    break;
			}
		    }
		}
		else if (type.equals("device"))
		{
		    /* For icon selection, we check to see if there's an
		       existing device with the path id.  If so and the
		       device has a label, we set the device icon; otherwise,
		       an unlabeled icon.
		    */
		    GtValue val = al.getSingleValueForAttr("path id");
		    if (val != null)
		    {
			String pathId = val.getStringValue();
			// A device already known by path id is shown labeled or unlabeled depending on whether
			// the listing carries a label attribute.
			boolean gotone = false;
			for (int j = 0; j < existingAFTDDevices.size(); j++)
			{
			    GtAttrList eal = existingAFTDDevices.
				valueAt(j).getAttrListValue();
			    val = eal.getSingleValueForAttr("path id");
			    if (val != null &&
				pathId.equals(val.getStringValue()))
			    {
				GtAttr attr = al.getAttr("label");
				al.addAttr(new GtAttr("object_type", new GtValue(
						      attr != null ?
						      "device" :
						      "device unlabeled")));

				gotone = true;
				break;
			    }
			}
			
			// An unknown device is classed by data zone: matching the current data zone id gives
			// "aftd ours", anything else, including no id, gives "aftd other dz".
			if (!gotone)
			{
			    boolean ours = false;
			    val = al.getSingleValueForAttr("datazone id");
			    if (val != null)
			    {
				String id = getDatazoneID();
				if (id != null &&
				    val.getStringValue().equals(id))
				{
				    ours = true;
				}
			    }
			    al.addAttr(new GtAttr("object_type",
						  new GtValue(ours ? 
							      "aftd ours"
							      : "aftd other dz")));
			}
		    }
		}
	    }
	}

	return vl;
    }


    /**
     * Defaults to "/" until the filesystem type is known.
     */
    private String getPathSep()
    {
	return (filesystem == null || filesystem.equals("unix")) ? "/" : "\\";
    }

   /**
    * Rows of the wizard's AFTD table; each added row gets a unique hidden_id from the outer
    * currentID counter.
    */
   public class AFTDDataModel extends DeviceDataModel
	{
	    
	    public AFTDDataModel()
	    {
		super();
		basename = "aftd";
		getDefaults();
	    }

	    public void getDefaults()
	    {
		defaultStorageNodeName = getDefaultStorageNodeName();
		defaultPoolName = "Default";
		defaultPoolType = "Backup";
	    }
	    
	    /* Devices on a storage node other than the default one
	       get a "rd=<host>:" prefix.
	    */
	    public String getFullDeviceName(String name)
	    {
		String hostname =
		    getPanel().getStringValueForAttrInPanel("aftd.storage_node",
							    "storage_node");
		
		// Names on the default storage node are used bare.
		if (currentAFTDList.defaultStorageNodeName != null &&
		    hostname.equals(currentAFTDList.defaultStorageNodeName))
		{
		    return name;
		}
		
		// An existing "rd=" prefix is replaced so a changed storage node does not stack prefixes;
		// for example "rd=old:/d" becomes "rd=new:/d".
		if (name.startsWith("rd="))
		{
		    /* If current hostname is not same as previous one
		       then replace old with new hostname
		    */
		    int i = name.indexOf(":");
		    // The colon must lie after "rd", so a name without a colon is kept and prefixed whole.
		    if ((i > ("rd=".length()-1)) &&	// indexOf returns -1 on fail
			(i < name.length()))
		    {
			name = name.substring(i+1);
		    }
		}
	     		
		return "rd=" + hostname + ":" + name;
	    }
	    
	    /* This does not update the device_name if isNW80, since the
	       user defined that.  PLEASE NOTE: that makes it easy to
	       inadvertantly define two devices that are the same with
	       different names.
	    */
	    public void updateDevicePath(String oldPath, String newPath)
	    {
		for (int i = 0; i < size(); i++)
		{
		    GtAttrList row = valueAt(i).getAttrListValue();
		    GtValue val = row.getSingleValueForAttr("device path");
		    String curPath = val.getStringValue();

		    // Stored paths include the share prefix, so it is removed before comparing with the
		    // tree path and added back before storing.
		    if (useNetworkPath())
		    {
			String share = getShareName();
			if (curPath.startsWith(share))
			{
			    curPath = curPath.substring(share.length());
			}
		    }
		    
		    if (curPath.startsWith(oldPath))
		    {
			if (!curPath.equals(oldPath))
			{
			    // A prefix match counts only on a separator boundary, so oldPath "/a" moves "/a/b"
			    // but not "/ab".
			    if (!curPath.substring(oldPath.length(), 
						   oldPath.length() + 1).
				equals(getPathSep()))
			    {
				continue;
			    }
			    String tail = curPath.substring(oldPath.length());
			    // The remainder after oldPath is kept, so moving "/a" to "/x" turns "/a/b" into
			    // "/x/b".
			    newPath += tail;
			}
			// The device name is built before the share is prepended, so it never contains the
			// share prefix.
			String fullName = getFullDeviceName(newPath);
			
			if (useNetworkPath())
			{
			    String share = getShareName();
			    newPath =  share + newPath;
			}
			
			val.setStringValue(newPath);
			if (!isNW80)
			{
			    val = row.getSingleValueForAttr("device_name");
			    val.setStringValue(fullName);
			}
			    
			/* break out assuming no duplicates */
			break;
		    }
		}
	    }
	    
	    public GtAttrList addDevice(GtAttrList al)
	    {
		al.addAttr(new GtAttr("object_type", new GtValue("new folder")));
		populateAttrList(al);
		return al;
	    }
	    
	    public GtAttrList addNewDeviceFromTree(String path, String type)
	    {
		GtAttrList deviceToAdd = new GtAttrList();
		
		// Only in the NW80 mode is the share prepended to a path picked from the tree.
		if (isNW80)
		{
		    if (useNetworkPath())
		    {
			String share = getShareName();
			path = share + path;
		    }
		}
		deviceToAdd.addAttr(new GtAttr("device path",
					       new GtValue(path)));
		
		String deviceName = null;
		
		// In NW80 mode the user supplies the name, so a placeholder is shown instead of one
		// derived from the path.
		if (isNW80)
		{
		    deviceName = DEFAULT_DEVICE_NAME;
		}
		else
		{
		    deviceName = getFullDeviceName(path);
		}
		deviceToAdd.addAttr(new GtAttr("device_name",
					       new GtValue(deviceName)));
				    
		deviceToAdd.addAttr(new GtAttr("object_type",
					       new GtValue(type)));
		populateAttrList(deviceToAdd);
		
		return deviceToAdd;
	    }
	    
	    private void populateAttrList(GtAttrList attrList)
	    {
		// NW80 rows get client direct and four target sessions; others get one target session.
		if (isNW80)
		{
		    attrList.
			addAttr(new GtAttr("client direct",
					   6));
		    attrList.addAttr(new GtAttr("target sessions",
						new GtValue(4)));
		}
		else
		{
		    attrList.addAttr(new GtAttr("target sessions",
						new GtValue(1)));
		}
		attrList.addAttr(new GtAttr("pool_type",
					    new GtValue(defaultPoolType)));
		attrList.addAttr(new GtAttr("pool_name",
					    new GtValue(defaultPoolName)));
		attrList.addAttr(new GtAttr("comment",
					    6));
				    
		attrList.addAttr(new GtAttr("max sessions",
					    new GtValue(32)));
		attrList.addAttr(new GtAttr("pools label",
					    new GtValue(true)));
		attrList.addAttr(new GtAttr("new pool",
					    new GtValue(false)));
		attrList.addAttr(new GtAttr("hidden_id",
					    new GtValue(currentID++)));
		
		// The dedicated flag is false unless the panel has the checkbox and it is set.
		boolean dedicated = false;
		
		GtValue val = getPanel().
		    getValueForAttrInPanel("aftd.aftd dedicated snode",
					   "aftd dedicated snode");
		if (val != null)
		{
		    if (val.getBooleanValue())
		    {
			dedicated = true;
		    }
		}
		
		attrList.addAttr(new GtAttr("dedicated snode",
					    new GtValue(dedicated)));
		// Every populated row is appended to the table, including rows built by addDevice and
		// addNewDeviceFromTree.
		addValue(new GtValue(attrList));
	    }

	}

    private void addNewPools(HashMap<String, GtAttrList> newPools,
			     HashMap<String, TreeSet<String>> poolToDevList)
    {
	Iterator<String>
	    newPoolIterator = newPools.keySet().iterator();
	while (newPoolIterator.hasNext())
	{
	    String name = newPoolIterator.next();
	    // Removing the pool from the map keeps modifyExistingPools from also handling a pool that
	    // is being created here, so new pools must be added first.
	    TreeSet<String> devList = poolToDevList.remove(name);
	    WizardResourceAction action =
		new AddPoolAction(devList);
	    action.setupAction(newPools.get(name));
	    actionFactory.addWizardAction(action);
	    // A label template action is queued only for pools that do not already have one.
	    if (!hasLabelTemplate(name))
	    {
		action = new AddLabelTemplateAction();
		action.setupAction(newPools.get(name));
		actionFactory.addWizardAction(action);
	    }
	}
    }
    
    private void modifyExistingPools(HashMap<String, TreeSet<String>> poolToDevList)
    {
	Iterator<String>
	    poolsIterator = poolToDevList.keySet().iterator();
	while (poolsIterator.hasNext())
	{
	    String name = poolsIterator.next();
	    // The Default pool is never enabled or modified by the wizard.
	    if (name.equals("Default"))
	    {
		continue;
	    }
	     /* There's the strange rule that an existing pool should be
		enabled even if it is not marked as such. */
	    createEnablePoolAction(name);
	    TreeSet<String> devList = poolToDevList.get(name);
	    WizardResourceAction action =
		new ModifyPoolAction(devList);
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("name", new GtValue(name)));
	    action.setupAction(al);
	    actionFactory.addWizardAction(action);
	}
    }
    
    private void createAFTDModifyStorageNodeActionIfNecessary()
    {
        // Only applies from NW82 on, and only when an existing storage node is chosen.
        if(NetWorkerUtil.isNW82(getServiceProvider())) {	    
        	boolean pickExistingNode =
        		getPanel().isRadioSelectedInPanel("sn_radio_pane",NetWorkerConstants.GTA_USE_EXISTING_SN_STR);

        	if(pickExistingNode) {
        		String sNodeName =
        			getPanel().getStringValueForAttrInPanel("aftd.storage_node","storage_node");

        		/* nothing to do if no storage node is selected */
				if (sNodeName == null) {
					return;
				}

				boolean wasDedicated = dedicatedStorageNodes.contains(sNodeName);
				boolean newValueForIsDedicated = false;
				GtValue bVal =
					getPanel().
				      getValueForAttrInPanel("aftd.aftd dedicated snode",
				    						 "aftd dedicated snode");
				if (bVal != null && bVal.getBooleanValue()) {
					newValueForIsDedicated = true;
				}
				// An action is considered only when the dedicated setting differs from what the
				// node had.
				if (wasDedicated != newValueForIsDedicated) {
					new ModifyStorageNodeAction(sNodeName, newValueForIsDedicated);
				}
			} 
        }
    }
    
    private void validateTargetAndMaxSessions(String[] attributeNames, boolean displayErrorDialog) {
    	boolean isAttributeValueValid = true;
    	GtAttr attr = null;
    	for(int i=0; i<attributeNames.length; i++) {
	    	try {
	    		if(attributeNames[i].equalsIgnoreCase("aftd.target sessions")) {
	    			attr = getPanel().getAttr("aftd.target sessions");
	    		} else if(attributeNames[i].equalsIgnoreCase("aftd.max sessions")) {
	    			attr = getPanel().getAttr("aftd.max sessions");
	    		}
			} catch (NumberFormatException e) {
				isAttributeValueValid = false;
			}

			if (!isAttributeValueValid) {
				wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
				if(displayErrorDialog) {
					if(attributeNames[i].equalsIgnoreCase("aftd.target sessions")) {
						GwtDialog.exceptionDialog(getServiceProvider(),
							new Exception(I18N.JI18N(146343, "Target Sessions is out of the valid range [1 to 512]. Please modify the input value.")));
					} else if(attributeNames[i].equalsIgnoreCase("aftd.max sessions")) {
						GwtDialog.exceptionDialog(getServiceProvider(),
							new Exception(I18N.JI18N(146344, "Max Sessions is out of the valid range [1 to 512]. Please modify the input value.")));
					}
				}
			}
    	}
    }
    
    /**
     * Returns false when the query fails, after cancelling the event and showing the error, or
     * when any matching node reports enabled "No"; no result or no match counts as enabled.
     */
    private boolean isStorageNodeEnabled(GtActionEvent e, String hostname) {
    	GtObjectList res = null;
    	try
        {
            NetWorkerResourceNode node = 
                (NetWorkerResourceNode) getSelection();

            GtAttrList query = new GtAttrList();
            query.addAttr(new GtAttr("name", new GtValue(hostname)));

            GtAttrList showList = new GtAttrList();
            showList.addAttr(new GtAttr("name", new GtValue("string")));
            showList.addAttr(new GtAttr("enabled", new GtValue("string")));
            res = node.performRapQuery("NSR Storage Node",
                                       query,
                                       "networker/query_resources",
                                       showList);
        }
        catch (Exception exp)
        {
                e.cancelEvent();
                GwtDialog.exceptionDialog(getServiceProvider(), exp);
                return false;
        }
        if(null != res)
        {
            for (int i = 0; i < res.size(); i++)
            {
                GtObject obj = res.objectAt(i);
                if(obj != null)
                {
                    GtValue isEnabled = obj.getAttrList().getSingleValueForAttr("enabled");
                    if(isEnabled.getStringValue().equals("No"))
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Cancels the step and pins the wizard on the current page with Next and Configure disabled
     * until the node is enabled.
     */
    private void showStorageNodeStatusErrorDialog(GtActionEvent e)
    {
    		e.cancelEvent();
    		wizard.setFurthestPage(wizard.getCurrentPage());
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
			wizard.disableWizardButton(CONFIGURE_BUTTON);
			GwtDialog dialog = new GwtDialog
			(getServiceProvider(),
							 I18N.JI18N(146606, "Configuration Error!"),
							  true,
							  I18N.JI18N(146607, "Enable the Storage Node to proceed with device configuration."),
							  GwtDialog.messageDialogButtons,
							  GwtDialog.messageDialogButtons,
							  null,
							  GwtDialog.OK_BUTTON,
							  null,
							  null);
							  dialog.show();
						
    }
    private boolean processStNodeEnabledStateForAFTD (GtActionEvent e) throws Exception {
    	String hostname = getPanel().getStringValueForAttrInPanel("aftd.storage_node",
																 "storage_node");
		boolean isEnabled = isStorageNodeEnabled(e, hostname);	
		if (isEnabled) {
			 return true;
		}
		else {
			showStorageNodeStatusErrorDialog(e);
			return false;
		}
	}
    	
    /**
     * Checks only the first selected row of the storage node table; no selection or no storage
     * node name lets the wizard proceed.
     */
    private boolean processStNodeEnabledStateForNonAFTD (GtActionEvent e) throws Exception {
    	GtAttr tableAttr =
			getPanel().
			getSelection("ddomain.device storage nodes");
		if(tableAttr!=null && tableAttr.getValueList()!=null)
		{
			GtAttrList snValues = tableAttr.getValueList().valueAt(0)
				.getAttrListValue().getSingleValueForAttr("device storage nodes")
				.getAttrListValue();
			
			GtValue snName = snValues.getSingleValueForAttr("storage_node");
			
			if(null != snName)
			{
				boolean isEnabled = isStorageNodeEnabled(e, snName.getStringValue());	
				if (isEnabled) {
					 return true;
				}
				else {
					showStorageNodeStatusErrorDialog(e);
					return false;
				}
			}
		}
		return true;
	}
    
    private boolean isDDBoost() {
    	boolean data_domain =
    		getPanel().
			isRadioSelectedInPanel("choose device type",NetWorkerConstants.GTV_TYPE_DDOMAIN);
    	return data_domain;
    }
    
    private boolean isAFTD() {
    	boolean aftd =
    		getPanel().
			isRadioSelectedInPanel("choose device type",NetWorkerConstants.GTV_TYPE_AFTD);
    	return aftd;
    }
    
    private boolean isAvamar() {
    	boolean avamar =
    		getPanel().
			isRadioSelectedInPanel("choose device type",NetWorkerConstants.GTV_TYPE_AVAMAR);
    	return avamar;
    }
}
