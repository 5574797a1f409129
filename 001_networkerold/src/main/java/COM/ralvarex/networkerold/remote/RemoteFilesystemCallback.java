package COM.ralvarex.networkerold.remote;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.BrowseEditableListGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RemoteFilesystemCallback is an abstract class that handles the actionPerformed event
 * from the file browser related UI components, and communicates with the nsrfsra agent
 * to provide filesystem information to the browser.
 * <BR><BR>
 * If the remote agent supports Windows disaster recovery, this callback
 * class also provides support of the VSS changes, including checking of critical volumes
 * and VSS saveset.
 * <BR><BR>
 * All the subclasses need to implement the methods to return certain attributes.
 * 
 * @see BrowseEditableListGtAttrDisplay 
 */
public abstract  class RemoteFilesystemCallback extends RapResourceNode.ResourceEditorListener
{
	/** Remote filesystem action.
	 */
	protected 	RemoteFilesystemAction		remotefs;
	/** Remote Communication API
	 */
	protected 	RemoteCommunicationApiImpl 	remoteCommApi;
	/** Listener that receives the actions not handled by this callback.
	 */
	protected 	GtActionListener 	listener;
	/**
	 * The remote agent host name.
	 */
	protected 	String 		remoteAgentHost;
	/**
	 * Current browsing client.
	 */
	protected 	String 		curClient = null;
	/**
	 * The current authserver.
	 */
	protected 	String 		curAuthServer = null;
	/** Is current browsing client NDMP filer?
	 */
	protected	boolean		curNDMP = false;
	
	/** The root entries of the browsed tree, used to find the critical volumes. */
	protected 	GtValueList		treeRootValues = null;
	/** Does the remote host support disaster recovery backup?
	 */
	protected	boolean		isWindowDR = false;
	/** Is the remote host NetWorker 8 or later?
	 */
	protected	boolean		isSteamWhistle = false;

	/** Volumes that are always treated as critical. */
	private static final HashSet<String> defaultCritVolumes = new HashSet<String>() {
		{
			// Entries matched by exact name in the check_dr_saveset handling, even when the agent
			// sets no critical_vol flag on them.
			add("VSS SYSTEM BOOT:");
			add("VSS SYSTEM FILESET:");
			add("VSS SYSTEM SERVICES:");
		}
	};
	
	/**
	 * Constructor for remote filesystem callback class.
	 * @param node The Rap resource node instance. Must not be null.
	 * @param newResource whether the node is a new created resource node.
	 * @param remoteAgentHost Remote agent host to communicate with.
	 * @param listener the listener that receives the actions not handled by this callback,
	 * can be null.
	 */
	public 	RemoteFilesystemCallback(RapResourceNode node, boolean newResource,
								String remoteAgentHost, GtActionListener listener)
	{
		// The super call must come first in Java, so the null check below runs after the
		// superclass has already been given the node.
		super(node, newResource);
		if (node == null) {
			throw new IllegalArgumentException("Argument node for RemoteFilesystemCallback " +
								"cannot be null.");
		}
		this.remoteAgentHost = remoteAgentHost;
		this.listener = listener;
		// The agent is created for the host passed in here; gtActionPerformed may later replace
		// both objects when the browsed client or auth server changes.
		remoteCommApi = new RemoteCommunicationApiImpl(node.getServiceProvider(), remoteAgentHost, 
									"nsrfsra");
		remotefs = new RemoteFilesystemAction(remoteCommApi);
	}
	
	/** Set the panel in GwtAction object
	 */
	public void setPanel(GtObjectPanel panel)
	{
		super.setPanel(panel);
		// Forwards the panel so that a BasicGtAction listener, which receives the unhandled
		// actions, works on the same panel.
		if (this.listener instanceof BasicGtAction) {
			((BasicGtAction)this.listener).setPanel(panel);
		}
	}

	/**
	 * The subclass needs to return the name of remote agent host.
	 * @return the remote agent host name
	 */
	protected abstract String getRemoteAgentHost();
	
	/** Returns the auth server name.
	 */
	protected abstract String getAuthServerName();
	
	/** Return true if this is a NDMP backup.
	 */
	protected abstract boolean isNDMP(); 
	
	/** Return true if this is a NDMP block based backup.
	 */
	protected abstract boolean isBlockBasedBackup();
	
	/** Return the ndmp host name.
	 */
	protected abstract String getNDMPHost(); 
	
	/** Return the ndmp user name.
	 */
	protected abstract String getNDMPUser(); 
	
	/** Return the ndmp password.
	 */
	protected abstract String getNDMPPassword(); 
	
	/**
	 * Returns true, if the remote client offers a filesystem backup configuration.
	 * @param clientName A client name.
	 * @return True if a filesystem backup type is listed for the client, false otherwise.
	 */
	protected boolean isFSRAInstalled(String clientName)
	{
		try {
			GtObjectList res = RemoteAgentWizard.getExecutableList(node, clientName, 
												"Configuration");
			// A null or empty executable list means the client reports no configurations, so
			// browsing is treated as unavailable.
			if (res == null || res.size() == 0) {
				return false;
			}
			for (int i = 0; i < res.size(); i++) {
				GtObject obj = res.objectAt(i);
				GtValue val = obj.getAttrList()
							.getSingleValueForAttr("backup type");
				if (val != null) {
					String backupType = val.getStringValue();
					if ("Filesystem".equals(backupType)) {
						return true;
					}
				}
			}
		}
		catch (Exception ex) {
			// just print the error and move on
			Debug.println(ex);
		}
		return false;
	}
	
	/** Returns true if the disaster recovery support should be checked. False by default.
	 */
	protected boolean checkDRSupport()
	{
		return false;
	}
	
	/** Check if the Windows Client supports Disaster Recovery feature
	 */
	protected boolean isDRSupported(String clientName)
	{
		try {
			GtObject query = new GtObject();
			query.addAttr(new GtAttr("message type", 
								new GtValue("is dr supported")));
			GtObjectList res = null;
			try {
				Vector<String> types = new Vector<String>();
				types.addElement("is dr supported");
				// A send failure leaves res null, which the check below turns into false.
				res = remoteCommApi.sendRemoteAgentMessage(clientName,
						"nsrfsra", query, types);
			}
			catch (Exception e) {
				Debug.println(e);
			}
			if (res == null || res.size() <= 0) {
				return false;
			}
			// Only the first reply object is examined; a missing flag means no DR support.
			GtValue val = GtPath.newInstance().selectFirstValue((GtObject) res.get(0),
					"is dr supported");
			if (val == null) {
				return false;
			}
			return val.getBooleanValue();
		}
		catch (Exception e) {
			Debug.println(e);
			return false;
		}
	}
	
	/** Check if the client is NetWorker 8 or later release.
	 */
	protected boolean isClient80(String clientName)
	{
		if (clientName == null || "".equals(clientName)) {
			return false;
		}
		String ver = NetWorkerUtil.getClientNWVersion(node, clientName);
		if (ver == null || ver.length() == 0) {
			return false;
		}
	    // check the ver
		int idx = 0;
	    try {
	    	// No dot, or a dot in first position, is treated as a current client, so this returns
	    	// true.
	    	if ((idx = ver.indexOf('.')) <= 0) {
	    		return true;
	    	}
	    	String verStr = ver.substring(0, idx);
	    	// Example: "7.6.2" gives 7, which is below 8, so false; "8.0" or "19.1" gives true.
	    	if (8 > Integer.parseInt(verStr)) {
	    		return false;
	    	}
	    	return true;
	    }
	    catch (NumberFormatException e) {
	    	return true;
	    } 
	}
	
	/** Update the saveoperations so that they contains the disaster recovery off flag or not,
	 * depending on the droff parameter.
	 * @param droff  True to add the disaster recovery off flag, false to remove it.
	 * @param attr  The attribute that contains all the current saveoperations information.
	 * Must not be null.
	 */
	public void updateSaveOperations(boolean droff, GtAttr attr)
	{
		GtValue val = GtPath.newInstance().selectFirstValue(attr, "Save operations");
		// With no existing Save operations value, the flag becomes the whole value; otherwise it
		// is merged into the existing string.
		if (droff) {
			if (val == null) {
				val = new GtValue("VSS:DISASTER_RECOVERY=off");
				attr.addValue(val);
			}
			else {
				String saveop = val.getStringValue();
				saveop = RemoteFilesystemUtil.insertDRFlag(saveop);
				val.setStringValue(saveop);
			}
		}
		else {
			// When clearing the flag with no value present, there is nothing to change.
			if (val != null) {
				String saveop = val.getStringValue();
				saveop = RemoteFilesystemUtil.removeDRFlag(saveop);
				val.setStringValue(saveop);
			}
		}
	}
	
	/**
	 * Any failure, including an empty reply or a missing attribute, results in false.
	 */
	private boolean isFileBrowseSupportedByNDMP()
	{
		boolean isSupported = false;
		GtObject query = new GtObject();
		query.addAttr(new GtAttr("message type",
				new GtValue("ndmp check support filebrowse")));
		try {			
			GtObjectList res = remoteCommApi.sendRemoteAgentMessage(query,
									"ndmp_support_filebrowse");
			isSupported = ((GtObject) res.get(0)).getAttrList().getSingleValueForAttr(
							"ndmp_support_filebrowse").getBooleanValue();
		}
		catch (Exception e) {
			Debug.println(e);
		}
		return isSupported;
	}
	
	/** The main gtActionPerformed call, which is called by the file browser related UI components
	 * and BrowseEditableListGtAttrDisplay class.
	 */
	public void gtActionPerformed(GtActionEvent e)
	{
		if (e.getCommand().equals("browse_is_supported")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) e.getData();
			// When a table column is edited, all selected rows must share one client name, because
			// only one client can be browsed at a time.
			if (colEditType == RapResourceNode.RapResourceEditColumnAction.COLUMN_OP_TYPE.EDIT_COLUMN) {
				GtAttr sel = node.getPanel().getSelection("table_display");
				String firstName = null;
				for (int i = 0; i < sel.getValueList().size(); i++) {
					GtAttrList al = sel.getValueList().valueAt(i).getAttrListValue();
					String name = al.getSingleValueForAttr("name").
							getStringValue();
					if (firstName == null) {
						firstName = name;
					}
					else if (!firstName.equals(name)) {
						map.put("browse_not_supported_msg", 
								I18N.JI18N(86504, "Browsing is not supported for more than " +
								"one client name at a time."));
						map.put("browse_is_supported",
								Boolean.FALSE);	
						return;
					}
				}
			}				
			String clientName;
			String agentHost = getRemoteAgentHost();
			// For NDMP the browsed client is the filer, but the agent still runs on
			// getRemoteAgentHost().
			if (isNDMP()) {
				clientName = getNDMPHost();
			}
			else {
				clientName = agentHost;
			}
			
			// make sure we have a client name
			if (clientName == null) {
				map.put("browse_not_supported_msg", 
						I18N.JI18N(62867, "Please enter a client name to browse the filesystem."));
				map.put("browse_is_supported", Boolean.FALSE);
				return;
			}
			
			if (isNDMP()) {
				if ((getNDMPUser() == null) || (getNDMPPassword() == null)) {
					map.put("browse_not_supported_msg", 
							I18N.JI18N(84204, "Please enter a NDMP user name and " +
									" password to browse the filesystem."));
					map.put("browse_is_supported", Boolean.FALSE);
					return;
				}
				// NDMP credentials must be set before the support query below, which goes through
				// the same API.
				remoteCommApi.setNDMPParams(getNDMPHost(), getNDMPUser(), getNDMPPassword());
			}
			remoteCommApi.setRemoteAgentHost(agentHost);
			
			map.put("client", clientName);
			
			String serverName;
			serverName = getAuthServerName();
			remoteCommApi.setAuthServerName(serverName);
			curAuthServer = serverName;

			// do we have support?
			remotefs.setIsBlockBasedBackup(isBlockBasedBackup());
			// An unsupported NDMP filer stops here, so the DR and version flags below are not
			// added to the map.
			if (isNDMP() && !isFileBrowseSupportedByNDMP()) {
				map.put("browse_not_supported_msg", I18N.JI18N(101784, 
						"This host does not support browsing of its NDMP filesystem."));
				map.put("browse_is_supported", Boolean.FALSE);
				return;
			}
			// The configuration lookup is made for the agent host even when an NDMP filer is being
			// browsed.
			if (isFSRAInstalled(agentHost)) {
				map.put("browse_is_supported", Boolean.TRUE);
			}
			else {
				map.put("browse_not_supported_msg", GstMessageFormat.format(
						I18N.JI18N(66658, "The client name \"{0}\" is either not valid or does " +
						"not have NetWorker client 7.5 and above."), clientName));
				map.put("browse_is_supported", Boolean.FALSE);
			}
			
			// This block runs even when browsing was reported as unsupported above; the map then
			// carries both results.
			if (checkDRSupport()) {
				isWindowDR = isDRSupported(clientName);
				 
				if (isWindowDR) {
					map.put("windows_dr_supported", Boolean.TRUE);
				}
				else {
					map.put("windows_dr_supported", Boolean.FALSE);
				}
				
				// Check to see if the DR off checkbox should be checked or not.
				String saveop = null;
				// With no column edit, the value is read from the panel so that unsaved changes
				// are seen; otherwise it comes from the stored resource.
				if (this.colEditType == RapResourceNode.RapResourceEditColumnAction.COLUMN_OP_TYPE.NO_OP) {
					GtAttr attr = getPanel().getAttr("Save operations");
					saveop =  GtPath.newInstance().getFirstStringValue(attr, "Save operations");
				}
				else {
					GtValue val = node.getResourceInstance().getAttrList().getSingleValueForAttr(
						"Save operations");
					if (val != null) {
						saveop = val.getStringValue();
					}
				}
				if (RemoteFilesystemUtil.hasDRFlag(saveop)) {
					map.put("windows_dr_off_flag", Boolean.TRUE);
				}
				else {
					map.put("windows_dr_off_flag", Boolean.FALSE);
				}
								
				if (!isNDMP()) {
					isSteamWhistle = isClient80(clientName);
					if (isSteamWhistle) {
						map.put("is steamwhistle", Boolean.TRUE);
					}
					else {
						map.put("is steamwhistle", Boolean.FALSE);
					}
				}
				else {
					// NDMP clients are always reported as 8 or later, so callers take the newer
					// save-operations path.
					map.put("ndmp client", Boolean.TRUE);
					map.put("is steamwhistle", Boolean.TRUE);
				}
			}
			return;
		}
		else if (e.getCommand().equals(GtConstants.GTV_BROWSE) || 
				 (e.getSource() instanceof BrowseEditableListGtAttrDisplay.BrowseCallback && 
				  e.getName().equals("file_browser") && 
				  e.getCommand().equals("info_signed_on")))
		{
			if (e.getSource() instanceof BrowseEditableListGtAttrDisplay.BrowseCallback) {	
				BrowseEditableListGtAttrDisplay.BrowseCallback callback =
						(BrowseEditableListGtAttrDisplay.BrowseCallback) e.getSource();
				
				String agentHost = getRemoteAgentHost();
				String newClient;
				if (isNDMP()) {
					newClient = getNDMPHost();
				}
				else {
					newClient = agentHost;
				}
				String newAuthServer = getAuthServerName();
				
				// The connection is rebuilt when the client, the auth server in either direction,
				// or the NDMP mode changes; otherwise it is reused.
				if ((curClient != null && !curClient.equals(newClient)) ||
					(newAuthServer != null && !newAuthServer.equals(curAuthServer)) ||
					(curAuthServer != null && !curAuthServer.equals(newAuthServer)) ||
					curNDMP != isNDMP())  {
					// browsing a new client or requires auth on different nw server
					remotefs.close();
					// A new agent connection and action are needed because the old ones were
					// closed and were tied to the previous client's session.
					remoteCommApi = new RemoteCommunicationApiImpl(node.getServiceProvider(),
							agentHost, "nsrfsra");
					remotefs = new RemoteFilesystemAction(remoteCommApi);
					remotefs.setIsBlockBasedBackup(isBlockBasedBackup());
					if (isNDMP()) {
						this.curNDMP = true;
						remoteCommApi.setNDMPParams(getNDMPHost(), getNDMPUser(), getNDMPPassword());
						this.remotefs.setNDMPHost(getNDMPHost());
					}
					else {
						this.curNDMP = false;
					}
					// The cached roots belong to the old client and are refilled from the listing
					// below.
					this.treeRootValues = null;
				}
				GtValueList paths = null;
				// After a client change, the old selection paths do not apply, so the selection
				// falls back to "All".
				if ((this.curClient != null) && (!this.curClient.equals(newClient))) {
					GtValueList vl = new GtValueList();
					vl.addValue(new GtValue("All"));
					paths = vl;
				} else {
					paths = callback.getValues();
				}
								
				remoteCommApi.setAuthServerName(newAuthServer);
				curAuthServer = newAuthServer;
				curClient = newClient;
				// Critical-volume flags are requested only for this root listing; the next line
				// resets the setting so that later expansions don't ask for them.
				this.remotefs.setQueryCriticalVolumes(true);
				GtValueList vl = remotefs.listDirectory(null);
				this.remotefs.setQueryCriticalVolumes(false);
				// Kept for check_dr_saveset, which reads the critical_vol flags from these roots.
				treeRootValues = vl;
				GtAttrList al = new GtAttrList();
				al.addAttr(new GtAttr("name", 
						new GtValue(newClient)));
				al.addAttr(new GtAttr("object_type",
								new GtValue("client")));
				// Only the file_browser attribute is put on the panel; this children attribute is
				// replaced on the next line.
				GtAttr attr = new GtAttr("children", 9);
				attr.addValueList(vl);
				attr = new GtAttr("file_browser", new GtValue(al));
				callback.getPanel().setAttr("file_browser", attr);
				
				// mark the paths as selected also
				callback.getPanel().setSelection("file_browser", 
							remotefs.getTreeSelection(paths));					
			}
		
			if (e.getSource() instanceof RemoteSavesetGtAttrDisplay) {
				boolean isSteamwhistle = ((RemoteSavesetGtAttrDisplay)e.getSource()).isSteamWhistle;
				boolean isDR =((RemoteSavesetGtAttrDisplay)e.getSource()).isWindowDR;
				
				// Clients older than 8 always have their Save operations updated here, whether or
				// not a column is being edited.
				if (isDR && !isSteamwhistle) {					
					boolean droff = ((RemoteSavesetGtAttrDisplay )e.getSource()).hasDROffFlag;					
					GtAttr attr = getPanel().getAttr("Save operations");
					GtValue val = GtPath.newInstance().selectFirstValue(attr, "Save operations");
					if (droff) {
						if (val == null) {
							val = new GtValue("VSS:DISASTER_RECOVERY=off");
							attr.addValue(val);
						}
						else {
							String saveop = val.getStringValue();
							saveop = RemoteFilesystemUtil.insertDRFlag(saveop);
							val.setStringValue(saveop);
						}
					}
					else {
						if (val != null) {
							String saveop = val.getStringValue();
							saveop = RemoteFilesystemUtil.removeDRFlag(saveop);
							val.setStringValue(saveop);
						}
					}
					
					getPanel().setAttr("Save operations", attr);				
				}
				// only when no column is being edited
				else if (isDR && isSteamwhistle && (this.colEditType == RapResourceNode.RapResourceEditColumnAction.COLUMN_OP_TYPE.NO_OP)) {
					boolean droff = ((RemoteSavesetGtAttrDisplay )e.getSource()).hasDROffFlag;					
					GtAttr attr = getPanel().getAttr("Save operations");
					if (attr != null) {
						updateSaveOperations(droff, attr);
						getPanel().setAttr("Save operations", attr);
					}
				}
			}
			
			// The action still receives the event so that it does its own browse handling after
			// the setup above.
			remotefs.gtActionPerformed(e);
		}
		else if (e.getCommand().equals("treeExpanded") || e.getCommand().equals("treePathChecked")) {
			remotefs.gtActionPerformed(e);
		}
		
		// Closing the dialog ends the agent session; this check runs after the branches above have
		// been handled.
		if ((e.getCommand().equals(GwtWizard.CANCEL_BUTTON) || e.getCommand().equals(GwtWizard.OK_BUTTON)) 
			&& remotefs != null) {
			remotefs.close();
		}
		
		if ((e.getSource() instanceof RemoteSavesetGtAttrDisplay) && e.getCommand().equals("check_dr_saveset")) {
			GtPath gtpath = GtPath.newInstance();
			GtAttr sel = (GtAttr)e.getData();
			List<String> needselection = new ArrayList<String>();
			GtValueList criticalVolumes = new GtValueList(); 
			// treeRootValues is filled only by a browse; if this command comes before any browse,
			// an empty list is iterated instead.
			for (GtValue val : (this.treeRootValues != null ? this.treeRootValues : new GtValueList())) {
				GtAttrList als = val.getAttrListValue();
				GtAttr nameAttr = als.getAttr("name");
				String name = nameAttr.getValueList().getFirstValue().getStringValue();
				
				GtAttr criticalVolAttr = als.getAttr("critical_vol");
				boolean isCritical = false;
				if (criticalVolAttr != null && criticalVolAttr.getValueList() != null && criticalVolAttr.getValueList().size() > 0) {
					isCritical = criticalVolAttr.getValueList().getFirstValue().getBooleanValue();
				} 
				isCritical = isCritical || defaultCritVolumes.contains(name);
				
				if (isCritical) {
					// add the new volume to critical volumes
					criticalVolumes.add(val);				
					
					GtValueList vll = new GtValueList();
					vll.add(new GtValue(name));
					
					// A volume counts as fully selected only when it is selected by name and none
					// of its children are picked one by one; partially selected volumes still need
					// selecting.
					if (gtpath.contains(sel, "/file_browser/children/name[@=?]", vll) 
							&&  !gtpath.contains(sel, "/file_browser/children/children[name=?]", vll)) {
						continue;
					}
					
					needselection.add(name);				
				}
			}
			
			if (needselection.size() > 0) {
				GtAttrList  fblist = gtpath.selectAttrs(sel, "/file_browser");
				GtAttr filebrowser = null;
				// With nothing selected yet, an empty file_browser/children structure is built to
				// receive the volumes.
				if (fblist.size() == 0) {
					filebrowser = new GtAttr("file_browser");
					filebrowser.addValue(new GtValue(new GtAttr("children")));
				} else {
					filebrowser = ((GtAttr) fblist.get(0)).makeCopy();
				}
				GtAttrList children = gtpath.selectAttrs(filebrowser, "/file_browser/children");
				
				for (GtValue val : criticalVolumes) {					
					GtAttrList als = val.getAttrListValue();
					GtAttr nameAttr = als.getAttr("name");
					String name = nameAttr.getValueList().getFirstValue().getStringValue();
					
					// Every critical volume, including ones that were already fully selected,
					// replaces any existing entry with the same name, so selecting it means
					// selecting the whole volume.
					if (children.size() > 0) {
						GtAttr cattr = (GtAttr) children.get(0);
						GtValueList cvl = cattr.getValueList();
						for (GtValue cval : cvl) {						
							GtAttr cnAttr = cval.getAttrListValue().getAttr("name");
							if (cnAttr.getValueList() != null && cnAttr.getValueList().size() > 0 
								&& cnAttr.getValueList().getFirstValue().getStringValue().equals(name)) {
								// Breaking right after the removal keeps the loop from continuing
								// over a list that has just been changed.
								cvl.remove(cval);
								break;					
							}
						}
						GtValue volume = val.makeCopy();
						// Each copied volume loses its children, so the whole volume is selected
						// instead of some of its subpaths.
						volume.getAttrListValue().removeAttr("children");
						cvl.add(volume);
					}
				}
				sel = filebrowser.makeCopy();
			}
			// If nothing needed selecting, the caller gets back its original selection unchanged.
			e.respond(sel);
			return;
		} else if ((e.getSource() instanceof RemoteSavesetGtAttrDisplay) && 
				e.getCommand().equals("check_mount_points")) {
			String selectedPaths = (String) e.getData();
			String modifiedPaths = selectedPaths;
			// split paths by new line into a vector
			Vector<String> selectedPathVec = getVecStringFromNewLineDelimitedString(selectedPaths);
			// get mount points
			Vector<String> remoteMountPointVec = remotefs.getRemoteMountPoints();
			// get the direct parent paths 
			Vector<String> directParentVec = getDirectParent(remoteMountPointVec, remotefs.getPathSep());
			for (String selectPath : selectedPathVec) {
				// Only a path that is the direct parent of a mount point triggers the question.
				if (directParentVec.contains(selectPath)) {
					Object[] arguments = { selectPath };
					String message = GstMessageFormat.format(I18N.JI18N(143941, 
							"The selected path {0} contains remote mount point(s).\nDo you want to include all its subfolders and files into the selected path?"), 
						arguments);
					// show popup dialog with Yes and No options
					String result = GwtDialog.questionDialog(remotefs.communicationApi.getServiceProvider(), message);
					if (GwtDialog.YES_BUTTON.equals(result)) {
						String newPath = getDirectChildren (selectPath, remotefs.getPathSep());
						if (newPath != null) {
							// replace the selectPath with newPath in the returned modifedPaths
							modifiedPaths = modifiedPaths.replaceAll("(?md)^" + Pattern.quote(selectPath) + "$",
									Matcher.quoteReplacement(newPath));
						}
					}
				}
			}
			e.respond(modifiedPaths);
			return;
		} else if (listener != null) {
			// if there is a listener to inform the owner of this callback to
			// do something based on the action
			listener.gtActionPerformed(e);
		}
	}
	
	/**
	 * Get the Vector<String> object out from a new line delimited String object.
	 * @param inString
	 * @return a Vector with one element per line
	 */
	private Vector<String> getVecStringFromNewLineDelimitedString(String inString) {
		// A trailing blank line produces no element, but a blank line in the middle gives an empty
		// string.
		String[] arrayString = inString.split("\\n");
		Vector<String> vecString = new Vector<String>();
		for (String aString : arrayString) {
			vecString.add(aString);
		}
		return vecString;
	}
	
	/**
	 * Get the Vector of immediate parent paths of the input pathVec.
	 * @param dirVec the Vector of pathes whose direct parents will be returned in a Vector
	 * @param pathSep the file path separator
	 * @return a Vector of all the direct parent paths
	 */
	private Vector<String> getDirectParent(Vector<String> dirVec, String pathSep) {
		Vector<String> directParentVec = new Vector<String>();
		for (String aDir : dirVec) {
			int indexOfLastSep = aDir.lastIndexOf(pathSep);
			if (indexOfLastSep >= 0) {
				// A separator at index 0 means the parent is the root; for example "/mnt" gives
				// "/", while "/a/b" gives "/a".
				String directParent = (indexOfLastSep == 0) ? pathSep : 
					aDir.substring(0, indexOfLastSep);
				// Parents are kept unique, so several mount points under one directory trigger
				// only one question.
				if (!directParentVec.contains(directParent)) {
					directParentVec.add(directParent);
				}
			}
		}
		return directParentVec;
	}
	
	/**
	 * Find out the direct children under "dir", and append "dir" to the full path of the direct children 
	 * before returning the newPath.
	 * @param dir
	 * @return a new line seperated string that contains all the direct children paths of dir 
	 */
	private String getDirectChildren (String dir, String pathSep) {
		Vector<Object> dirVec = new Vector<Object>();
		dirVec.add(new GtValue(new GtAttrList(new GtAttr("name", new GtValue(dir)))));
		GtValueList vl = remotefs.listDirectory(dirVec);
		if (vl == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(120);
		for (int i = 0; i < vl.size(); i++) {				
			String child = vl.valueAt(i).getAttrListValue()
				.getSingleValueForAttr("name").getStringValue();
			if (child != null) {
				// For example, dir "/a" with child "b" gives "/a/b". With dir equal to "/", the
				// separator is doubled, giving "//b".
				sb.append(dir).append(pathSep).append(child).append("\n");		    
			}
		}
		// The trailing newline is removed only when the buffer is longer than 2 characters; an
		// empty listing gives an empty string, not null.
		if (sb.length() > 2) {		    
			sb.deleteCharAt(sb.length()-1); // remove the last new line break
		}
		String newPath = sb.toString();
		return newPath;
	}
}
