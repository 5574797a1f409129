/*
 * Drives a multi-page GUI wizard that works with remote agents on client hosts. It reaches them
 * over connections opened through RemoteAgentUtil and cached under a "host:executable" key. show()
 * builds the wizard from metadata supplied by the subclass. gtActionPerformed then routes each
 * button or sidebar event: it refreshes the review and finish pages, closes every cached
 * connection on Cancel or Finish, and forwards the event to the matching RemoteFilesystemAction
 * and to the loaded plugin. buildExecutableList must fill the backup-type cache before
 * spawnRemoteAgent, fetchPluginWizardPages or the sendRemoteAgentMessage forms can resolve an
 * executable name. WizardActionFactory collects named actions, renders them as HTML for review,
 * runs them by priority and rolls back completed ones when one fails.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.config.ConfigNWClientNode;
import COM.ralvarex.rpc.nulong_t;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.HTMLEncoder;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.net.InetAddress;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Base GUI class for gwt remote agent plugin support 
 * It is responsible for interacting with the GTA wizard and plugin. 
 * It exposes interface for the plugins to show on the GTA. It also
 * provides utility method integrating with the GUI 
 * Sub class implements getWizardInstance() to load
 * its wizard meta
 */
public abstract class RemoteAgentWizard implements GtActionListener, RemoteAgentWizardInteractionApi
{
	/**
	 * Key of the default RemoteFilesystemAction in remotefsMap. initializeWizard and clearState
	 * always re-insert it, so getRemoteFilesystem and setFilesystemRemoteAgent(String) can rely on
	 * it being present.
	 */
	protected static final String DEF_REMOTE_FS = "default";
	/**
	 * Created in show(); it stays null before that, so getPanel, getWizard and every panel helper
	 * below are only usable after show() has run.
	 */
	protected GwtWizard wizard;
  protected int[] pageMap; // map of wizard page than can change based on plugin behaviour
  /**
   * Non-null only after fetchPluginWizardPages has succeeded. closeConnection resets it to null,
   * so the next fetchPluginWizardPages call loads the plugin again.
   */
  protected RemoteAgentApiWrapper remoteAgent; // loaded remote plugin 
  /**
   * Created in show() and replaced by a new, empty factory in clearState, which drops every action
   * registered until then.
   */
  protected WizardActionFactory actionFactory; // provide utility to do certain action when visting review page

	
  /**
   * Null until buildExecutableList succeeds. It maps each "backup type" string to the attribute
   * list of its NSR remote agent resource, and a later resource with the same backup type replaces
   * an earlier one. The lookup helpers at the end of the class return empty results while it is
   * null.
   */
  protected Map<String, GtAttrList>  remoteAgentResourcesByBackupType; // the resources list

  /**
   * Keys come from createConnKey. closeConnection closes every value and empties the map.
   */
  protected Map<String, nulong_t> remoteAgentConnections; // all opened connection identified by host:rap_executable
	/**
	 * Supplies the service provider, the server name, RAP queries and result processing for every
	 * request this wizard sends.
	 */
	protected RapResourceNode node;
	/**
	 * Command name of the button that runs all wizard actions; gtActionPerformed only honours it
	 * while the review page is current.
	 */
	protected String goButtonName;
	/**
	 * Host used by fetchPluginWizardPages and by the send forms that take no host argument;
	 * clearState(false) resets it to null.
	 */
	protected String remoteAgentHost;
	protected String backupType; // requested backup type 
	protected String title;
	/**
	 * Keyed by the attribute name of a browsing component, plus DEF_REMOTE_FS for the default
	 * entry.
	 */
	protected Map<String, RemoteFilesystemAction> remotefsMap; // all opened remote filesystem
	boolean isVirtualHost;
	/**
	 * setVirtual sets this to true and nothing in this class resets it, so from then on
	 * setVirtualHost never overwrites isVirtualHost with a query result.
	 */
	boolean vflag; // to make sure the isVirtual creates one connection if not already set from outside.
	
	/**
	 * When ndmpHost is non-null, openConnection opens the NDMP variant, getRemoteFilesystem pushes
	 * it into the chosen filesystem action, and browse requests report it as the client.
	 */
	protected String ndmpHost;
	protected String ndmpUsername;
	protected String ndmpPassword;
	/**
	 * NAS settings are consulted only when ndmpHost is null; nasManagementName, when non-empty, is
	 * the device name openConnection passes instead of nasHost.
	 */
	protected String nasHost;
	protected String nasUsername;
	protected String nasPassword;
	protected String nasManagementName;
	/**
	 * Chooses the GwtWizard constructor that takes the extra trailing true argument in show().
	 */
	protected boolean useCloseButton;
	
	/**
	 * Only records settings; the wizard itself is not built until show().
	 */
	public RemoteAgentWizard(RapResourceNode node, String title, String goButtonName) {
		initializeWizard(node, title, goButtonName);
		useCloseButton = false;
	}

	public RemoteAgentWizard(RapResourceNode node, String title, String goButtonName, boolean useCloseButton) {
		initializeWizard(node, title, goButtonName);
		this.useCloseButton = useCloseButton;
	}

	/**
	 * Shared by both constructors. It starts an empty connection cache and a map holding only the
	 * default remote filesystem action.
	 */
	private void initializeWizard(RapResourceNode node, String title, String goButtonName) {
		this.node = node;	
		this.goButtonName = goButtonName;
		this.title = title;
		remoteAgentConnections = new HashMap<String, nulong_t>();
		remotefsMap = new HashMap<String, RemoteFilesystemAction>();
		remotefsMap.put(DEF_REMOTE_FS, new RemoteFilesystemAction(this));
	}

	/**
	 * Order matters here: the metadata and instance come from the subclass, the wizard is built
	 * from them, the action factory needs that wizard, and the page map is set before display.
	 * initializeWizardContext runs only once the wizard is visible, and a false return disposes it
	 * again. Any exception on this path is shown in a dialog rather than thrown to the caller.
	 */
	public void show() {
		try {
			GtObject wizardmeta = getWizardMeta();
			GtObject wizardInstance = getWizardInstance(wizardmeta);
			wizard = useCloseButton ? new GwtWizard(node.getServiceProvider(), title, false, this, wizardmeta, wizardInstance, false, true):
										new GwtWizard(node.getServiceProvider(), title, false, this, wizardmeta, wizardInstance, false);
			// The factory keeps this wizard to read the panel font and to disable buttons, so it
			// cannot be built before the wizard exists.
			actionFactory = new WizardActionFactory(wizard);
			setDefaultPageMap();
			wizard.show();
			// ok, we need displayed it before initializing it
			if (!initializeWizardContext()) wizard.dispose();
		} catch ( Exception e ) {
			GwtDialog.exceptionDialog(node.getServiceProvider(), e);
		}
	}	
	
	/* subclass implement this to ge the meta gt object for the FS meta */ 
	public abstract GtObject getWizardMeta() throws Exception;
	/**
	 * Feature string passed to getRemoteAgentPlugin when fetchPluginWizardPages asks the agent for
	 * its plugin.
	 */
	public abstract String getWizardFeature() throws Exception;
	
	public abstract GtObject getWizardInstance(GtObject wizardMeta) throws Exception;
	/**
	 * Called by show() after the wizard is displayed; returning false makes show() dispose the
	 * wizard.
	 */
	public abstract boolean initializeWizardContext();
	public abstract void setDefaultPageMap();
	/**
	 * Receives the page map returned by the plugin's modifyWizardAttributeDisplay, after the
	 * plugin pages have been added.
	 */
	public abstract void updateWizardPageMap(int[] pageMap);
	/**
	 * Defaults report dedup backup as disabled and no dedup node name; subclasses override them.
	 */
	public boolean isDedupBackupEnabled() {return false;}
	@Override
	public String getDedupNodeName() {return null;}	

	/** subclass can override base getter/setter to provide settings 
	 for the dialog. This is more appropriate then using client node 
	 as a storage for the dialog.
	 This support gtFullName.attrname
	*/
	public GtAttrList getWizardAttr(String attrName) {return null;}
	/**
	 * Default returns null and the setter returns false, meaning the base wizard stores no
	 * settings of its own.
	 */
	public GtValueList getWizardAttrValueList(String attrName) {return null;}
	public boolean setWizardAttr(GtAttr attr) {return false;}
	
	public void setRemoteAgentHost(String remoteAgentHost) {this.remoteAgentHost = remoteAgentHost;}
	public String getRemoteAgentHost() {return remoteAgentHost;}
	public void setRemoteAgentBackupType(String backupType) {
		this.backupType = backupType;
	}
	public String getRemoteAgentBackupType() {return backupType;}
	
  /**
   * Cancelled events return at once, so neither the filesystem action nor the plugin sees them.
   * Otherwise the event is handled here first, then forwarded to a RemoteFilesystemAction and to
   * the plugin, and finally the Next button is handled.
   */
  public void gtActionPerformed(GtActionEvent e) {
    if (e.isCanceled()) {return;} 

    // Back rebuilds the review contents when the wizard reports page_review as the previous page.
    if (e.isCommand(GwtWizard.BACK_BUTTON)) {
      // Check to see if this page is coming from the review page
      if (wizard.isPreviousPageName("page_review")) {
        processReviewPage();
      } 
		} else if ( e.isCommand("click") && e.isName("Sidebar")) {
			// Check to see if this page is coming from the review and finish page
			if ( e.isData( NetWorkerConstants.GTA_NWWIZ_PAGE_REVIEW_SIDEBAR )) {
				processReviewPage();
			} else if ( e.isData( NetWorkerConstants.GTA_NWWIZ_PAGE_FINISH_SIDEBAR )) {
				processFinishPage();
			} 
    } else if (e.isCommand(GwtWizard.CANCEL_BUTTON)) {
			// Cancel without data asks for confirmation first. Answering anything but Yes cancels
			// the event so the wizard stays open; Cancel with data closes without asking.
			if ( e.getData() == null ) {
				String answer = GwtDialog.questionDialog(getServiceProvider(), I18N.JI18N(64366, "Are you sure you want to close this wizard?"));
				if (GwtDialog.YES_BUTTON.equals(answer)) {
					closeConnection();
					node.displayObject();
				} else {
					e.cancelEvent();
				}
			} else {
				closeConnection();
				node.displayObject();
			}
    } else if (e.isCommand(GwtWizard.FINISH_BUTTON)) {
			closeConnection();
			node.displayObject();
		} else if (e.isCommand(goButtonName) ) {
			// The function will check which page we are on.
			if (wizard.isCurrentPageName("page_review")) {
				processWizardActions();
			}
		} else if (e.isCommand("browse_is_supported")) {
			// This fills the event's data map before the filesystem action sees the same event, so
			// that action receives the client name and support flag already set.
			processBrowseParameters(e);
		}
		// pass the event on to the matching remote filesystem and the loaded plugin
		getRemoteFilesystem(e).gtActionPerformed(e);
		// After Cancel or Finish, closeConnection has already set remoteAgent to null, so the
		// plugin is not notified of those events.
		if ( remoteAgent != null )
			remoteAgent.gtActionPerformed(e);
  // Make sure that Panel is in a good state to go to next page
  if (e.isCommand(GwtWizard.NEXT_BUTTON))  {
    if (wizard.isNextPageName("page_review")) {
      processReviewPage();
    } else if (wizard.isNextPageName("page_finish")) {
      processFinishPage();
		}
  }
	}
	
	/**
	 * Only treeExpanded events from file_browser and browse_is_supported events are routed by
	 * component. Every other event, and any component name with no entry in remotefsMap, goes to
	 * the default action. Each call also pushes ndmpHost into the chosen action when it is set.
	 */
	protected RemoteFilesystemAction getRemoteFilesystem(GtActionEvent e) {
		RemoteFilesystemAction fs = remotefsMap.get(DEF_REMOTE_FS);
		if ((e.isCommand("treeExpanded") && e.isName("file_browser")) ||
				(e.isCommand("browse_is_supported"))) {
			Object source = e.getSource();
			String gtAttrName = null;
			// The component name comes from a BasicGtAction's GtAttr name or from a
			// GtAttrDisplay's name; other sources leave it null, which falls back to the default
			// action.
			if ( source instanceof BasicGtAction) {
				gtAttrName = ((BasicGtAction) source).getGtAttrName();
			} else if ( source instanceof GtAttrDisplay ) {
				gtAttrName = ((GtAttrDisplay) source).getName();
			}		
			if ( remotefsMap.get(gtAttrName) != null ) {
				fs = remotefsMap.get(gtAttrName);
			}
		}
		if ( ndmpHost != null ) {
			fs.setNDMPHost(ndmpHost);
		}
		return fs;
	}
	
	/**
	 * The event data must be a Map, since the cast fails otherwise. Its "client" entry gets
	 * ndmpHost, else nasHost, else the filesystem action's agent host. For example, with ndmpHost
	 * "n1" and nasHost "s1" set, the client is "n1".
	 */
	protected void processBrowseParameters(GtActionEvent e) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) e.getData();
		// an NDMP or NAS host takes precedence over the filesystem agent host
		String clientName = getRemoteFilesystem(e).getRemoteAgentHost();
		if ( ndmpHost != null ) {
			clientName = ndmpHost;
		} else if ( nasHost != null ) {
			clientName = nasHost;
		}
		map.put("client", clientName);
		boolean isSupported = isFilesystemBrowsingSupportedByClient();		
		map.put("browse_is_supported", isSupported);
  }

	/**
	 * Starts as true and only asks the agent when an NDMP or NAS host is set; NDMP is checked
	 * first, so a NAS host is not queried while ndmpHost is set. A failed request is logged and
	 * leaves the result true.
	 */
	protected boolean isFilesystemBrowsingSupportedByClient() {
		boolean isSupported = true;
		if ( ndmpHost != null ) {
			GtObject query = new GtObject();
			query.addAttr( new GtAttr( "message type", new GtValue( "ndmp check support filebrowse")));
			try {
				GtObjectList res = sendRemoteAgentMessage( query, "ndmp_support_filebrowse");
				// The reply is read from the first returned object; its boolean attribute becomes
				// the answer.
				isSupported = ((GtObject) res.get(0)).getAttrList().getSingleValueForAttr("ndmp_support_filebrowse").getBooleanValue();
			} catch (Exception e) {
				Debug.println(e);
			}			
		} else if ( nasHost != null ) {
			GtObject query = new GtObject();
			query.addAttr( new GtAttr( "message type", new GtValue( "nas snap check support filebrowse")));
			try {
				GtObjectList res = sendRemoteAgentMessage( query, "nas snap support filebrowse");
				isSupported = ((GtObject) res.get(0)).getAttrList().getSingleValueForAttr("nas snap support filebrowse").getBooleanValue();
			} catch (Exception e) {
				Debug.println(e);
			}			
		}
		return isSupported;
	}
	
  /** 
   * implements RemoteAgentWizardInteractionApi. This closes all connection opened by this wizard to plugin
	 * and the current plugin
   */
  public void closeConnection() {
		// close all wizard attr related connection
		remoteAgent = null;
		Collection<nulong_t> connections = remoteAgentConnections.values();
		if ( connections != null ) {
			Iterator<nulong_t> iterator = connections.iterator();
			while(iterator.hasNext()) {
				nulong_t conn = iterator.next();
				if ( conn != null ) 
					RemoteAgentUtil.closeRemoveAgentConnectionConnection(node.getServiceProvider(), conn);				
			}
		}
		remoteAgentConnections.clear();
  }

  /**
   * Example: host "c1" with executable "e1" gives the key "c1:e1"; a null host gives "null:e1".
   */
  protected String createConnKey(String remoteAgentHost, String remoteAgentExecuable) {
		return remoteAgentHost + ":" + remoteAgentExecuable;
	}
	
  /**
   * Needs buildExecutableList to have cached backupType. A missing backup type or executable name
   * raises an exception that is shown in a dialog, after which the wizard is disposed and false is
   * returned. It returns true only when openConnection yields a connection, and that connection
   * stays cached for later messages.
   */
  public boolean spawnRemoteAgent(String agentHost, String backupType) {
		try
    {
      if (!remoteAgentResourcesByBackupType.containsKey(backupType)) {
        throw new Exception(I18N.JI18N(92463, "Unable to spawn remote agent"));
			}
			System.setSecurityManager( null );
			String remoteExecutableName = getRemoteAgentExecutableName(backupType);
			if (remoteExecutableName == null) {
				throw new Exception(I18N.JI18N(92464, "The remote agent is not found."));
			}
			if ( openConnection(agentHost, remoteExecutableName) != null ) {
				return true;
			} else {
				return false;
			}
    }
    catch ( Exception e )
    {
      GwtDialog.exceptionDialog(node.getServiceProvider(), e);
			wizard.dispose();
    }
		return false;
  }

  /**
   * Reuses the cached connection for this host and executable, otherwise opens a new one. NDMP is
   * chosen when ndmpHost is set, NAS when a device name is known, and a plain connection
   * otherwise. A null result is not cached, so the next call tries again. The key ignores the NDMP
   * and NAS settings, so a connection cached before setNDMPParams or setNASParams stays in use
   * until closeConnection.
   */
  public nulong_t openConnection(String agentHost, String agentExecuable) throws Exception {
		String key = createConnKey(agentHost, agentExecuable);
		nulong_t conn = remoteAgentConnections.get(key);
		if ( conn == null ) {
			// ndmpHost overide everything
			String nasDevice = nasManagementName;
			// Example: nasManagementName "" with nasHost "s1" opens a NAS connection to device
			// "s1"; a non-empty management name is used as it stands.
			if ( nasDevice == null || nasDevice.isEmpty() ) nasDevice = nasHost;
			if ( ndmpHost != null ) {
				conn = RemoteAgentUtil.openRemoteAgentConnectionforNDMP(getServiceProvider(),
					RemoteAgentUtil.getAuthServerName(getServiceProvider(), node.getServer(), agentHost), null, null,
					agentHost, agentExecuable, ndmpHost, ndmpUsername, ndmpPassword);
			} else if ( nasDevice != null ) {
				conn = RemoteAgentUtil.openRemoteAgentConnectionforNAS(getServiceProvider(),
					RemoteAgentUtil.getAuthServerName(getServiceProvider(), node.getServer(), agentHost), null, null,
					agentHost, agentExecuable, nasDevice, nasUsername, nasPassword);
			} else {
				conn = RemoteAgentUtil.openRemoteAgentConnection(getServiceProvider(),
					RemoteAgentUtil.getAuthServerName(getServiceProvider(), node.getServer(), agentHost), null, null,
					agentHost, agentExecuable);
			}
			if ( conn != null ) {
				remoteAgentConnections.put(key, conn);
			}
		}
		return conn;
	}

  /**
   * Process the Review page
   */
  public void processReviewPage() {
    wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		String results = actionFactory.buildReviewContents();
    GtAttr attr = new GtAttr("review_contents", new GtValue( results));
    GtAttrList al = new GtAttrList();
    al.addAttr(attr);
    // Nests review_contents inside a wizard_base attribute list so the structure matches the full
    // name "wizard_base.review_contents" passed to setAttr.
    attr = new GtAttr("wizard_base", new GtValue(al));
    getPanel().setAttr("wizard_base.review_contents", attr);
  }

  /**
   * Relabels the Next button as Finish, so the next press arrives as FINISH_BUTTON and closes the
   * connections.
   */
  public void processFinishPage() {
    wizard.setNextButtonName(GwtWizard.FINISH_BUTTON);
    wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
  }
	
	/**
	 * Invoke the wizard actions and show their results
	 */
	protected void processWizardActions() {
		String results = actionFactory.invokeWizardActions();
    GtAttr attr = new GtAttr("results", new GtValue(results));
    GtAttrList al = new GtAttrList();
    al.addAttr(attr);
    attr = new GtAttr("wizard_base", new GtValue(al));
    getPanel().setAttr("wizard_base.results", attr);
	}

	/**
	 * Sends a RAP query to clientName for NSR remote agent resources whose features match the
	 * given feature, asking for name, backup type, features and executable as strings.
	 */
	public static GtObjectList getExecutableList(RapResourceNode node, String clientName, String feature) throws Exception {
		GtAttrList showList = new GtAttrList();
		showList.addAttr( new GtAttr("name", new GtValue("string")));
		showList.addAttr( new GtAttr("backup type", new GtValue("string")));
		showList.addAttr( new GtAttr("features", new GtValue("string")));
		showList.addAttr( new GtAttr("remote agent executable", new GtValue("string")));
		final  GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr( new GtAttr("features", new GtValue(feature)) );
		return node.performRapQuery(clientName,
				"390113",
				"1",
				"NSR remote agent", queryAttrs,
				"networker/query_resources", showList);
	}
	
  /**
   * Queries every NSR client resource with no filter, since the query attributes are null,
   * returning only name and backup type.
   */
  public GtObjectList getNWClientList() throws Exception {
		GtAttrList showList = new GtAttrList();
		showList.addAttr( new GtAttr("name", new GtValue("string")));
		showList.addAttr( new GtAttr("backup type", new GtValue("string")));
		final  GtAttrList queryAttrs = null;
		return  node.performRapQuery("NSR client",
																	queryAttrs,
																	"networker/query_resources", 
																	showList);
	}
	
  /**
	 * Build the backup type to attrlist pair cache
   * @param clientName Client to perform the query.
   * @return true on no error
   */
  public boolean buildExecutableList(String clientName, String feature)
  {
    // A null or empty result is turned into an exception. The cache is replaced only after a
    // non-empty result, so a failed call leaves any earlier cache in place. When several resources
    // share a backup type, the last one wins.
    try
    {
			GtObjectList res = getExecutableList(node, clientName, feature);
      if ( (res == null) || (res.size() == 0) )
      {
        throw  new Exception( I18N.JI18N( 101217, "This host is either improperly configured or does not support this operation."));
      }
			remoteAgentResourcesByBackupType = new HashMap<String, GtAttrList>();
			for ( int i = 0; i < res.size(); i++ ) {
				GtObject obj = res.objectAt(i);
				GtAttrList attrList = obj.getAttrList();
				GtValue val = attrList.getSingleValueForAttr("backup type");
				remoteAgentResourcesByBackupType.put(val.getStringValue(), attrList);
			}
      return true;
    }
    catch ( Exception e )
    {
			// Example: host "c1" failing with message "m" shows "Connecting to host c1 failed:"
			// followed by a new line and "m".
			Object[] arguments = {clientName, e.getMessage()};
			String message = MessageFormat.format(
				I18N.JI18N(140172, "Connecting to host {0} failed:\n{1}"), arguments);
			GwtDialog.exceptionDialog(node.getServiceProvider(), message);
    }
    return  false;
  }

	/** 
	 * Load the plugin context. This is the main difference between FilesystemWizard and other plugin wizards.
	 * Remote FS can share different client and plugin context. However plugin wizards tend to turn the dialog
	 * from plugin root to plugin root specific within the dialog, so it is better if we reuse the same dialog.
	 * This is achieve by reencoding the wizard panel for the plugin wizard
	 */
	public boolean fetchPluginWizardPages() {
		// Returns at once while a plugin is already loaded, so repeated calls do not reload it;
		// only closeConnection clears it.
		if (remoteAgent != null) return true;
		System.setSecurityManager( null );
		try {
			nulong_t connection = null;
			String remoteExecutableName = getRemoteAgentExecutableName(backupType);
				if (remoteExecutableName == null) {
				throw new Exception(I18N.JI18N(101217, "This host is either improperly configured or does not support this operation."));
			}
			// A null connection returns false with no dialog and without disposing the wizard,
			// unlike the exception path below.
			if ( ( connection = openConnection(remoteAgentHost, remoteExecutableName)) == null) return false;
			// The client's debug level is forwarded to the remote agent only when it is above
			// zero.
			if ( Debug.level > 0 ) {
				RemoteAgentUtil.turnOnDebug(node.getServiceProvider(), connection, Debug.level);
			}
			GtObject plugin = RemoteAgentUtil.getRemoteAgentPlugin(node.getServiceProvider(), connection, getWizardFeature() );
			if ( plugin == null ) {
				throw new Exception(I18N.JI18N(101217, "This host is either improperly configured or does not support this operation."));
			}
			// The agent's plugin description lists the jar files to load and the class to
			// instantiate from them.
			GtValueList jarFiles = plugin.getAttrList().getValueListForAttr("plugin jars");
			String className = plugin.getAttrList().getSingleValueForAttr("main classname").getStringValue();
			if ( className == null ) {
				throw new Exception(I18N.JI18N(100839, "Unable to get the operation class name"));
			}
			// This empty list is handed to getURLClassLoaderForJarFiles along with the jars;
			// loadPluginResource then registers a bundle for each entry it holds.
			GtValueList resourceFiles = new GtValueList();

			URLClassLoader loader = RemoteAgentUtil.getURLClassLoaderForJarFiles(getServiceProvider(), this.getClass(), jarFiles, resourceFiles);
			loadPluginResource(loader, resourceFiles );
			Class pluginClass = loader.loadClass(className);
			// instantiate the plugin
			remoteAgent = new RemoteAgentApiWrapper((COM.ralvarex.networker.remote.RemoteAgentApi) pluginClass.newInstance());
			// Hands this wizard to the plugin so it can send agent messages, read and set panel
			// values, and register wizard actions.
			remoteAgent.setInteractionApi(this);
			// superseed default class loader with plugin one that has the translation from the server program
			Util.installAlternativeResourceLoader( remoteAgent.getClass() );
			GtObject meta = remoteAgent.getWizardMeta();
			// The plugin metadata goes through Rebrand.convertObject before it is turned into
			// display attributes.
			Rebrand.convertObject(meta, null);
			GtAttrList al = getPanel().getDisplayDescriptor(meta);
			// Only the attribute_display list of the descriptor is kept; the plugin and the wizard
			// both work on that list.
			al = al.getSingleValueForAttr("attribute_display").getAttrListValue();
			// those two calls modify al!!!
			int[] pluginPageMap = remoteAgent.modifyWizardAttributeDisplay(al);
			wizard.addNewPagesToWizard(al);
			updateWizardPageMap(pluginPageMap);
			// instance is added after metadata is updated
			GtObject obj = getPanel().getObject(null, false, true);
			al = remoteAgent.getWizardInstance();
			if ( al != null ) obj.addAttrList(al);
			getPanel().displayObject(obj);
			// update help for help link because we re-display the dialog with the new
			// gtobject panel for the remote agent plugin, we must update the help to point to this one.
			wizard.updateHelpTable(meta);
			// Runs last, once pages, instance values and help all reflect the plugin.
			notifyLoadedPlugin();
			return true;
		} catch (Exception e) {
			// Any failure shows a dialog, closes every cached connection and disposes the wizard,
			// so a partly loaded plugin never stays active.
			GwtDialog.exceptionDialog(node.getServiceProvider(), e);
			closeConnection();
			wizard.dispose();
			return false;
		}
	}

	// hook called once all plugin wizard pages are loaded
	public void notifyLoadedPlugin() {
	}

	/** Registers the resource bundles shipped with the plugin jars. */
	protected void loadPluginResource(ClassLoader loader, GtValueList resourceFiles) {
		// Each entry must end in ".properties", otherwise the substring end is -1 and it throws.
		// Example: "lib/msgs.properties" has its last "/" at 3 and the extension at 8, so
		// substring(4, 8) registers "msgs". A name with no "/" keeps everything before the
		// extension.
		for ( int i = 0; i < resourceFiles.size(); i++ ) {
			GtValue val = (GtValue) resourceFiles.get(i);
			String name = val.getStringValue();
			// bundle name is the file name without path and .properties extension
			name = name.substring(name.lastIndexOf("/")+1, name.lastIndexOf(".properties"));
			I18N.registerBundle(name, loader);
		}
	}
	
	/** helpder for getting remote agent plugin working with GTA */
	public GtObjectPanel getPanel() {return wizard.getPanel();}
	/**
	 * These helpers forward to the wizard's current GtObjectPanel, which also holds plugin
	 * attributes once fetchPluginWizardPages has redisplayed it.
	 */
	public boolean isRadioSelectedInPanel(String radioPanelName, String radioName) {
		return getPanel().isRadioSelectedInPanel(radioPanelName, radioName);
	}
	
	public void selectRadioInPanel(String radioPanelName, String radioName) {
		getPanel().selectRadioInPanel(radioPanelName, radioName);
	}
  
	public GtValue getValueForAttrInPanel(String attrFullName, String attrName) {
		 return getPanel().getValueForAttrInPanel(attrFullName, attrName);		
	}
  
	public String getStringValueForAttrInPanel(String attrFullName, String attrName) {
		return getPanel().getStringValueForAttrInPanel(attrFullName, attrName);
	}
	
	public GtValue getSelectedValueForAttrInPanel(String attrFullName, String attrName) {
		return getPanel().getSelectedValueForAttrInPanel(attrFullName, attrName);		
	}

	public GtValue getSelectedTableValueForAttrInPanel(String attrFullName, String attrName, String colName) {
		return getPanel().getSelectedTableValueForAttrInPanel(attrFullName, attrName, colName);		
	}
	
	public GtValueList getValueListForAttrInPanel(String attrFullName, String attrName) {
		return getPanel().getValueListForAttrInPanel(attrFullName, attrName);		
	}

	public void setValueForAttrInPanel(String attrFullName, GtValue val) {
		getPanel().setValueForAttrInPanel(attrFullName, val);
	}

	public void setValueListForAttrInPanel(String attrFullName, GtValueList vl) {
		 getPanel().setValueListForAttrInPanel( attrFullName, vl);
	}

	/**
	 * Copies the "domain" attribute found in the first value of attrName in resMeta into the first
	 * value of destinationName in wizardMeta. It does nothing if either attribute is missing or
	 * has no values. makeCopy keeps the two metadata objects from sharing the attribute.
	 */
	public static void moveDomain(GtObject resMeta, GtObject wizardMeta, String attrName, String destinationName) {
		GtAttr orig = resMeta.getAttrList().findAttr(attrName);
		if ( orig != null &&  orig.getValueList() != null && orig.getValueList().size() > 0 ) {
			GtAttrList al = orig.getValueList().valueAt(0).getAttrListValue();
			GtAttr domain = al.getAttr("domain");
			if ( domain != null ) {
				GtAttr updateAttr = wizardMeta.getAttrList().findAttr(destinationName);
				if ( updateAttr != null &&  updateAttr.getValueList() != null && updateAttr.getValueList().size() > 0 ) {
					al = updateAttr.getValueList().valueAt(0).getAttrListValue();
					al.addAttr(domain.makeCopy());
				}
			}
		}
	}
	
	/**
	 * Returns the value list of the "domain" attribute inside the first value of attrName, or null
	 * when the attribute, its values or the domain are missing.
	 */
	public static GtValueList getDomain(GtObject resMeta, String attrName, String destinationName) {
		GtAttr orig = resMeta.getAttrList().findAttr(attrName);
		if ( orig != null && orig.getValueList() != null && orig.getValueList().size() > 0 ) {
			GtAttrList al = orig.getValueList().valueAt(0).getAttrListValue();
			GtAttr domain = al.getAttr("domain");
			if ( domain != null ) {
				return domain.getValueList();
			}
		}
		return null;
	}
	
  // ***** RemoteAgentWizardInteractionApi Methods *****
  public GwtWizard getWizard() {return wizard;}
  public ServiceProvider getServiceProvider() {return node.getServiceProvider();}
  public NavigationNode getNode() {return node;}
	
	/** Server that authenticates the remote agent host, or the node's server
	 * when no remote agent host is set.
	 */
	public String getNWServerNameFromClient()	{
		if ( remoteAgentHost == null ) return node.getServer();
		// The authentication server is looked up from the node's server and the remote agent host.
		return RemoteAgentUtil.getAuthServerName(getServiceProvider(), node.getServer(), remoteAgentHost);
	}
	
  /**
   * Uses remoteAgentHost and the executable cached for backupType, opening or reusing the
   * connection. It adds a "connection" attribute to the caller's msg, so sending the same object
   * twice adds that attribute again.
   */
  public void sendRemoteAgentMessage(GtObject msg) throws Exception {
		nulong_t connection = openConnection(remoteAgentHost, getRemoteAgentExecutableName(backupType));
		msg.addAttr( new GtAttr("connection", new GtValue( connection)) );
		node.getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg);
	}

  /**
   * Same connection handling; the reply objects of objectType are returned.
   */
  public GtObjectList sendRemoteAgentMessage(GtObject msg, String objectType) throws Exception {
		nulong_t connection = openConnection(remoteAgentHost, getRemoteAgentExecutableName(backupType));
		msg.addAttr( new GtAttr("connection", new GtValue( connection)) );
		return node.getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectType);
	}

  public GtObjectList sendRemoteAgentMessage(GtObject msg, Vector objectTypes) throws Exception {
		nulong_t connection = openConnection(remoteAgentHost, getRemoteAgentExecutableName(backupType));
		msg.addAttr( new GtAttr("connection", new GtValue( connection)) );
		return node.getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectTypes);
	}

  /**
   * Host and executable are given explicitly, bypassing the backup-type cache.
   */
  public GtObjectList sendRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecuable, GtObject msg, Vector objectTypes) throws Exception {
		msg.addAttr( new GtAttr("connection", new GtValue( openConnection(remoteAgentHost, remoteAgentExecuable))) );
		return node.getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectTypes);
	}

	/**
	 * Host and backup type are given explicitly; the executable still comes from the backup-type
	 * cache.
	 */
	public GtObjectList sendRemoteAgentMessage(GtObject msg, String remoteAgentHost,
																						 String backupType, Vector objectTypes) throws Exception {
		msg.addAttr( new GtAttr("connection",
				new GtValue(openConnection(remoteAgentHost, getRemoteAgentExecutableName(backupType)))) );
		return node.getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectTypes);
	}

	/** 
	 * @param msg
	 * @param remoteAgentHost
	 * @param backupType
	 * @param objectTypes
	 * @param callback
	 * @throws Exception
	 */
	public int sendRemoteAgentMessageAsync(GtObject msg, String remoteAgentHost,
			String backupType, Vector objectTypes, ServiceProvider.GtMessageCallback callback) throws Exception {
		msg.addAttr( new GtAttr("connection",
				new GtValue(openConnection(remoteAgentHost, getRemoteAgentExecutableName(backupType)))) );
		msg.addAttr(new GtAttr("message async", new GtValue("Yes")));
		return getServiceProvider().sendMessageAsync(
				"networker/remote_agent_sendmsg", msg, objectTypes, callback);
 	}	
	
	/** cancel any current asynchronous operation on this pair of remote agent */
	public void remoteAgentCancelCurrentAsyncMsg(String remoteAgentHost, String backupType) throws Exception {
		GtObject msg = new GtObject();
		msg.addAttr( new GtAttr("connection",
				new GtValue(openConnection(remoteAgentHost, getRemoteAgentExecutableName(backupType)))) );
		getServiceProvider().sendMessage("networker/remote_agent_cancel", msg);
	}
	
  /**
   * The FSPS forms always resolve the executable of the "Filesystem" backup type, whatever
   * backupType the wizard currently holds.
   */
  public void sendFSPSRemoteAgentMessage(GtObject msg) throws Exception {
		nulong_t connection = openConnection(remoteAgentHost, getRemoteAgentExecutableName("Filesystem"));
		msg.addAttr( new GtAttr("connection", new GtValue( connection)) );
		node.getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg);
	}
  public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, String objectType) throws Exception {
		nulong_t connection = openConnection(remoteAgentHost, getRemoteAgentExecutableName("Filesystem"));
		msg.addAttr( new GtAttr("connection", new GtValue( connection)) );
		return node.getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectType);
	}
  public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, Vector objectTypes) throws Exception {
		nulong_t connection = openConnection(remoteAgentHost, getRemoteAgentExecutableName("Filesystem"));
		msg.addAttr( new GtAttr("connection", new GtValue( connection)) );
		return node.getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectTypes);
	}
  public GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecuable, GtObject msg, Vector objectTypes) throws Exception {
		msg.addAttr( new GtAttr("connection", new GtValue( openConnection(remoteAgentHost, remoteAgentExecuable))) );
		return node.getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectTypes);
	}
  // List forms of RemoteAgentCommunicationApi, handed on to the Vector forms above.
  public GtObjectList sendRemoteAgentMessage(GtObject msg, List objectTypes) throws Exception {return sendRemoteAgentMessage(msg, new Vector(objectTypes));}
  public GtObjectList sendRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecuable, GtObject msg, List objectTypes) throws Exception {return sendRemoteAgentMessage(remoteAgentHost, remoteAgentExecuable, msg, new Vector(objectTypes));}
  public GtObjectList sendRemoteAgentMessage(GtObject msg, String remoteAgentHost, String backupType, List objectTypes) throws Exception {return sendRemoteAgentMessage(msg, remoteAgentHost, backupType, new Vector(objectTypes));}
  public int sendRemoteAgentMessageAsync(GtObject msg, String remoteAgentHost, String backupType, List objectTypes, ServiceProvider.GtMessageCallback callback) throws Exception {return sendRemoteAgentMessageAsync(msg, remoteAgentHost, backupType, new Vector(objectTypes), callback);}
  public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, List objectTypes) throws Exception {return sendFSPSRemoteAgentMessage(msg, new Vector(objectTypes));}
  public GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecuable, GtObject msg, List objectTypes) throws Exception {return sendFSPSRemoteAgentMessage(remoteAgentHost, remoteAgentExecuable, msg, new Vector(objectTypes));}
	/**
	 * Attaches the same attribute list as both the client_encr and server_encr meta attributes, so
	 * both sides treat those attributes as encrypted. It returns msg itself for chaining.
	 */
	public GtObject setEncrAttr(GtObject msg, GtAttrList encryptedAttrList)
	{
		// Mark the encrypted attributes for both the client and the server side
		GtAttr clntEncrAttr = new GtAttr("client_encr", 9);
		clntEncrAttr.addValue(new GtValue(encryptedAttrList));
		msg.addMetaAttr(clntEncrAttr);
		GtAttr serverEncrAttr = new GtAttr("server_encr", 9);
		serverEncrAttr.addValue(new GtValue(encryptedAttrList));
		msg.addMetaAttr(serverEncrAttr);
		return msg;
	}
	
  /**
   * Registering an action whose name is already present replaces the earlier one.
   */
  public void addWizardAction( RemoteAgentWizardInteractionApi.WizardAction action) {
		actionFactory.addWizardAction(action);
	}

  public void removeWizardAction( RemoteAgentWizardInteractionApi.WizardAction action) {
		actionFactory.removeWizardAction(action);
	}
	
	public void removeWizardAction(String actionName) {
		actionFactory.removeWizardAction(actionName);
	}

	// unlike cnfg wizard, client wizard may not be a resource type. During
	// auto-config from plugin, we must search for it resource	
	protected GtObject handleResource(GtObject meta, GtObject resource, String type, boolean create) throws Exception {
		if ( node instanceof ConfigNWClientNode ) {
			((ConfigNWClientNode) node).processClientConfigWizardResult(resource, meta);
		} else {
			node.processResult(resource, meta);
		}
		GtObject query = new GtObject();
		if (node.getServer() != null) {
			query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
		}
		if ( getRapProgramNumber() != null ) {
			query.addAttr( new GtAttr("ONC program number", new GtValue(getRapProgramNumber())));
		}
		if ( getRapProgramVersion() != null ) {
			query.addAttr( new GtAttr("ONC version number", new GtValue(getRapProgramVersion())));
		}
		query.addAttr( new GtAttr("type", new GtValue(type)) );
		query.addAttrList( resource.getAttrList() );
		GtAttr encrMetaAttr;

		if (null != (encrMetaAttr = node.getEncrMetaAttr("client_encr"))) {
			query.addMetaAttr(encrMetaAttr);
		}
		if (null != (encrMetaAttr = node.getEncrMetaAttr("server_encr"))) {
			query.addMetaAttr(encrMetaAttr);
		}
		// The reply is requested with the same string as its object type.
		String msgType = node.getMessage(create ? 4 : 5);
		GtObjectList res = getServiceProvider().sendMessage(msgType, query, msgType);
		if ( ( res != null ) && ( res.size() > 0 ) ) {
			return res.objectAt(0);
		}
		return null;
	}
	
	/**
	 * Both default to null, so handleResource leaves out the ONC attributes unless a subclass
	 * overrides these.
	 */
	protected String getRapProgramVersion() {return null;}
	protected String getRapProgramNumber() {return null;}

	/**
	 * Sends the secret name and value for clientName to the lockbox of the node's server, with
	 * both attributes marked encrypted through setEncrAttr.
	 */
	public void lockboxStoreSecret( String clientName, String name, String value ) throws Exception {
		GtObject msg = new GtObject();
		msg.addAttr( new GtAttr( "nsrserverhost", new GtValue(node.getServer() ) ) );
		msg.addAttr( new GtAttr( "client_name", new GtValue( clientName)));
		msg.addAttr( new GtAttr( "lockbox_secret_name", new GtValue( name)));
		msg.addAttr( new GtAttr( "lockbox_secret_value", new GtValue( value)));
		msg.addAttr( new GtAttr( "canonical_notused", new GtValue( "TRUE")));
		GtAttrList encryptedAttrList = new GtAttrList();
		encryptedAttrList.add(new GtAttr("lockbox_secret_name", 6));
		encryptedAttrList.add(new GtAttr("lockbox_secret_value", 6));
		setEncrAttr(msg, encryptedAttrList);
		node.getServiceProvider().sendMessage("networker/lockbox_store_secret", msg, "networker/lockbox_store_secret");
	}

	/**
	 * Marks both name and value attributes encrypted for the exchange and returns
	 * lockbox_secret_value from the first reply, or null when there is none.
	 */
	public GtValue lockboxRetrieveSecret( String clientName, String name) throws Exception {
		GtObject msg = new GtObject();
		msg.addAttr( new GtAttr( "nsrserverhost", new GtValue(node.getServer() ) ) );
		msg.addAttr( new GtAttr( "client_name", new GtValue( clientName)));
		msg.addAttr( new GtAttr( "lockbox_secret_name", new GtValue( name)));
		msg.addAttr( new GtAttr( "canonical_notused", new GtValue( "TRUE")));
		GtAttrList encryptedAttrList = new GtAttrList();
		encryptedAttrList.add(new GtAttr("lockbox_secret_name", 6));
		encryptedAttrList.add(new GtAttr("lockbox_secret_value", 6));
		setEncrAttr(msg, encryptedAttrList);
		GtObjectList res = node.getServiceProvider().sendMessage("networker/lockbox_retrieve_secret", msg, "networker/lockbox_retrieve_secret");
		if ( res != null && res.size() > 0 ) {
			return ((GtObject) res.get(0)).getAttrList().getSingleValueForAttr("lockbox_secret_value");
		}
		return null;
	}

	/**
	 * Only the secret name is sent here, and no encryption meta attributes are attached, unlike
	 * the store and retrieve calls.
	 */
	public void lockboxDeleteSecret( String clientName, String name ) throws Exception {
		GtObject msg = new GtObject();
		msg.addAttr( new GtAttr( "nsrserverhost", new GtValue(node.getServer() ) ) );
		msg.addAttr( new GtAttr( "client_name", new GtValue( clientName)));
		msg.addAttr( new GtAttr( "lockbox_secret_name", new GtValue( name)));
		msg.addAttr( new GtAttr( "canonical_notused", new GtValue( "TRUE")));
		node.getServiceProvider().sendMessage("networker/lockbox_delete_secret", msg, "networker/lockbox_delete_secret");
	}
		
	/**
	 * Looks up the NSR lockbox resource named clientName and returns silently if there is none. It
	 * appends userHost to its users unless an exact, case-sensitive match is already present, then
	 * updates the resource with create set to false. The node must be a NetWorkerResourceNode for
	 * the metadata fetch.
	 */
	public void lockboxAddUser( String clientName, String userHost ) throws Exception {
		GtObject query = new GtObject();
		query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr( new GtAttr("type", new GtValue("NSR lockbox")) );
		queryAttrs.addAttr( new GtAttr("name", new GtValue(clientName)) );
		query.addAttr( new GtAttr("query_attributes", new GtValue(queryAttrs)) );
		String message = "networker/query_resources";
		GtObjectList res = getServiceProvider().sendMessage(message, query, message);
		if ( (res == null) || (res.size() == 0) ) return;
		GtAttr userAttr = ((GtObject) res.get(0)).getAttrList().getAttr("users");
		if ( userAttr.getValueList() == null ) {
			GtValueList vl = new GtValueList();
			vl.add(new GtValue(userHost));
			userAttr.addValueList(vl);
		} else {
			for ( int i = 0; i < userAttr.getValueList().size(); i++ ) {
				if ( ((GtValue) userAttr.getValueList().elementAt(i)).getStringValue().equals(userHost) ) {
					Debug.println(3, userHost + " is already in the User list");
					return;
				}
			}
			userAttr.getValueList().add(new GtValue(userHost));
		}
		// The update resource carries only the users list and the resource identifier, so
		// handleResource changes just that list.
		GtAttr resAttr = ((GtObject) res.get(0)).getAttrList().getAttr("resource identifier");
		GtObjectList cre = new GtObjectList();	
		GtObject lockBoxMeta = ((NetWorkerResourceNode) node).fetchResourceMeta(true, "NSR lockbox", true, cre);
		GtObject resource = new GtObject();
		resource.addAttr(userAttr);
		resource.addAttr(resAttr);
		handleResource( lockBoxMeta, resource,"NSR lockbox", false);
	}

	/**
	 * The query uses node.getServer() and returns lockbox_qop from the first reply, or null.
	 */
	public GtValue lockboxQoP(String serverName) throws Exception {
		GtObject msg = new GtObject();
		msg.addAttr( new GtAttr( "nsrserverhost", new GtValue(node.getServer() ) ) );
		GtObjectList res = node.getServiceProvider().sendMessage("networker/lockbox_qop", msg, "networker/lockbox_qop");
		if ( res != null && res.size() > 0 ) {
			return ((GtObject) res.get(0)).getAttrList().getSingleValueForAttr("lockbox_qop");
		}
		return null;
	}

	/**
	 * Asks the remote agent over the current host and backup-type connection whether clientName is
	 * virtual. A failed request is logged and the answer is false.
	 */
	protected boolean isClientVirtual(String clientName ) {
		boolean isVirtual = false;
		GtObject query = new GtObject();
		query.addAttr( new GtAttr( "message type", new GtValue( "is virtual")));
		query.addAttr( new GtAttr( "client name", new GtValue( clientName)));
		GtObjectList res = null;
		try {
			Vector<String> types = new Vector<String>();
			types.addElement("is virtual");
			res = sendRemoteAgentMessage( query, types);
		} catch (Exception e){Debug.println(e);}
		if ( res != null && res.size() > 0 ) {
			isVirtual = res.objectAt(0).getAttrList().getSingleValueForAttr("is virtual").getBooleanValue();
		}
		return isVirtual;
	}
	
	/**
	 * Queries the agent only while setVirtual has never been called.
	 */
	protected void setVirtualHost(String clientName ) {
		if ( vflag ) return;
		isVirtualHost = isClientVirtual(clientName);
	}
	
	public boolean isVirtual() {return isVirtualHost;}

	public void setVirtual(boolean isVirtual) {isVirtualHost = isVirtual; vflag = true;}
	
	/**
	 * Keeps the given name unless the resolved canonical name is longer. Example: given "c1.dom"
	 * with canonical "c1", it returns "c1.dom"; given "c1" with canonical "c1.dom", it returns
	 * "c1.dom". A failed lookup is logged and returns null.
	 */
	public String getCanonicalHostName(String hostName) {
		try {
			InetAddress addr = InetAddress.getByName(hostName);
			String cn = addr.getCanonicalHostName();
			// keep the given name unless the canonical name is longer
			if ( cn.length() <= hostName.length())
				return hostName;
			return cn;
		} catch (Exception e	) {
			Debug.print(1, e.getMessage());
			return null;
		}		
	}
	/**
	 * Sets the agent host of the default remote filesystem action only.
	 */
	public void setFilesystemRemoteAgent(String agentHost) {
		remotefsMap.get(DEF_REMOTE_FS).setRemoteAgentHost(agentHost);
	}

	/**
	 * Creates and registers an action for compName on first use, so later browse events from that
	 * component are routed to it.
	 */
	public void setFilesystemRemoteAgent(String compName, String agentHost) {
		RemoteFilesystemAction fs = remotefsMap.get(compName);
		if ( fs == null ) {
			fs = new RemoteFilesystemAction(this);
			remotefsMap.put(compName, fs);
		}
		fs.setRemoteAgentHost(agentHost);
	}

	/**
	 * No-op by default; subclasses that support snapshots override it.
	 */
	public void setSnapshotSupport(SNAPSHOT_SUPPORT_TYPE support) {
	}

	public int getVersion() {
		// the version of the GUI plugin (direct instantiation) but not the GST version
		return 5;
	}
	
	/**
	 * Only connections opened afterwards use the NDMP variant; connections already cached stay as
	 * they are.
	 */
	public void setNDMPParams(String ndmpHost, String ndmpUser, String ndmpPassword) {
		this.ndmpHost = ndmpHost;
		this.ndmpUsername = ndmpUser;
		this.ndmpPassword = ndmpPassword;
	}
	public void setNASParams(String nasHost, String nasUser, String nasPassword, String nasManagementName) {
		this.nasHost = nasHost;
		this.nasUsername = nasUser;
		this.nasPassword = nasPassword;
		// A null management name falls back to nasHost. An empty string is stored as given, and
		// openConnection then falls back to nasHost itself.
		if ( nasManagementName == null ) this.nasManagementName = nasHost;
		else this.nasManagementName = nasManagementName;
	}
	
	/**
	 * Holds the wizard's actions and orders them by descending priority. compare returns wa2 minus
	 * wa1, so priorities 10 and 3 give -7 and the action with priority 10 sorts first.
	 */
	public static class WizardActionFactory implements Comparator<WizardAction> {
		ArrayList<WizardAction> wizardActions = new ArrayList<WizardAction>();
		GwtWizard wizard;

		public WizardActionFactory(GwtWizard wizard) {this.wizard = wizard;}

		public int compare(WizardAction wa1, WizardAction wa2) {
			return wa2.getPriority() - wa1.getPriority(  );
		}

		/**
		 * Removes the first action with the same name, then appends the new one.
		 */
		public void addWizardAction(WizardAction action) {
			for ( int i = 0; i < wizardActions.size(); i++ ) {
				if ( wizardActions.get(i).getName().equals(action.getName())) {
					wizardActions.remove(i);
					break;
				}
			}
			wizardActions.add(action);
		}
		
		public void removeWizardAction(WizardAction action) {wizardActions.remove(action);}
		public void removeWizardAction(String actionName) {
			for ( int i = 0; i < wizardActions.size(); i++ ) {
				if ( wizardActions.get(i).getName().equals(actionName)) {
					wizardActions.remove(i);
					break;
				}
			}
		}
		
		public void clearWizardActions() {wizardActions.clear();}
		
		public String buildReviewContents() {return runActionsGetOutput(true);}
		
		/**
		 * Runs only the first action in the list's current order, which the last sort left in
		 * place, and lets its exception propagate. Only after it succeeds are Back, Cancel and
		 * Close disabled and the sidebar frozen.
		 */
		public void invokeWizardAction() throws Exception {
			if ( wizardActions.size() == 0 ) return;
			WizardAction action = wizardActions.get(0);
			action.invokeAction();
			// we may need to invoke the rest of the actions by the caller, SHOULD not block GUI.
			wizard.disableWizardButton(GwtWizard.BACK_BUTTON);
			wizard.disableWizardButton(GwtWizard.CANCEL_BUTTON);
			wizard.disableWizardButton(GwtWizard.CLOSE_BUTTON);
			wizard.freezeSidebar();
		}
		
		public String invokeWizardActions() {return runActionsGetOutput(false);}
		
		
		/**
		 * Builds one HTML table with styles taken from the panel font, where headers are 2 points
		 * larger (a 12 pt font gives 14 pt headers). Actions are sorted, then each one either
		 * shows its review contents or runs. The first Throwable stops the loop and undoes the
		 * earlier actions. Example: with three actions and the one at index 1 failing, only index
		 * 0 is rolled back and index 2 never runs.
		 */
		private String runActionsGetOutput(boolean review) {
			StringBuffer results = new StringBuffer("<html><head><style type=\"text/css\"><!--");
			results.append(".ActionHdr{background-color: #D8E8FE;");
			results.append("font-family:");
			results.append(wizard.getPanel().getFont().getFamily());
			results.append(";font-size:");
			results.append(wizard.getPanel().getFont().getSize()+2);
			results.append("pt");
			results.append(";font-weight:bold;}");
			results.append("TD{font-family:");
			results.append(wizard.getPanel().getFont().getFamily());
			results.append(";font-size:");
			results.append(wizard.getPanel().getFont().getSize());
			results.append("pt");
			results.append(";font-weight:");
			results.append(wizard.getPanel().getFont().isBold() ? "bold;}" : "normal;}");
			results.append(".Error{color: #FF0000;}");
			results.append("--></style></head>");                                                  
			results.append("<body>\n<table width=100% align=left frame=void>");
			// Sorting in place also fixes the order that undoWizardActions and invokeWizardAction
			// later rely on.
			Collections.sort(wizardActions, this);
			boolean failed = false;
			int i = 0;
			while (i < wizardActions.size()) {
				WizardAction action = wizardActions.get(i);
				results.append("\n<tr><td colspan=2 class=ActionHdr>");
				results.append(action.getActionTitle());
				results.append("</td></tr>");
				results.append("\n<tr><td width=50></td><td>");
				if ( review ) {
					results.append(action.getReviewContents());
				} else {
					try {
						results.append(action.invokeAction());
					} catch (Throwable e) {
						results.append(I18N.JI18N(66837, "Operation Failed")+"<br>");
						results.append("<div class=Error>");
						// The exception message is HTML-encoded so it cannot alter the report
						// markup.
						results.append(HTMLEncoder.encode(e.getMessage()));
						failed = true;
					}
				}
				results.append("</td></tr>");
				if ( failed ) {
					if ( i != 0 ) { // nothing to undo if the first op fail.
						results.append("\n<tr><td colspan=2 class=ActionHdr>");
						results.append(I18N.JI18N(66838, "Undoing any previous Operations"));
						results.append("</td></tr>");
						results.append("\n<tr><td width=50></td><td>");
						results.append(undoWizardActions(i-1));
						results.append("</td></tr>");
					}
					break;
				}
				i++;
			}
			results.append("</table></body></html>");
			// Navigation is locked only after a real run in which every action succeeded; a review
			// or a failed run leaves the buttons usable.
			if ( !review && !failed) {
				wizard.disableWizardButton(GwtWizard.BACK_BUTTON);
				wizard.disableWizardButton(GwtWizard.CANCEL_BUTTON);
				wizard.disableWizardButton(GwtWizard.CLOSE_BUTTON);
				wizard.freezeSidebar();
			}
			return results.toString();
		}
			
		/**
		 * The parameter is the last index to undo, not the failing one. Actions run back from
		 * there to index 0. An exception from one undo is appended to the report and the rollback
		 * continues with the rest.
		 */
		public String undoWizardActions(int failed) {
			StringBuffer results = new StringBuffer();
			Collections.sort(wizardActions, this);
			for ( int i = failed; i >= 0; i-- ) {
				WizardAction action = wizardActions.get(i);
				Object[] arguments = {action.getActionTitle()};
				results.append(GstMessageFormat.format(I18N.JI18N(78475, "Rolling Back {0}"), arguments));
				results.append("<br>");
				try {
					results.append(action.undo());
				} catch (Exception e) {
					results.append(e.getMessage());
					results.append("<br>");
				}
			} 
			return results.toString();
		}
	}

	
	/**
	 * Closes and discards every remote filesystem action and restores a fresh default entry.
	 * Unless only the backup type changed, it also forgets the agent host and the backup-type
	 * cache. It always replaces the action factory, dropping every registered action, while cached
	 * connections stay open.
	 */
	protected void clearState(boolean bkupTypeChange) {
		Iterator<RemoteFilesystemAction> actions = remotefsMap.values().iterator();
		while(actions.hasNext())
			((RemoteFilesystemAction) actions.next()).close();
		remotefsMap.clear();
		remotefsMap.put(DEF_REMOTE_FS, new RemoteFilesystemAction(this));
		if ( !bkupTypeChange ) {
			setRemoteAgentHost(null);
			if ( remoteAgentResourcesByBackupType != null ){
				remoteAgentResourcesByBackupType.clear();
				remoteAgentResourcesByBackupType = null;
			}
		}
		actionFactory = new WizardActionFactory(wizard);
	}
		
	/**
	 * Reads the first value of attrFullName as an attribute list and returns attrName from it. The
	 * result is null when the attribute or its value list is missing.
	 */
	public static GtValue getValueForAttr(GwtWizard wizard, String attrFullName, String attrName) {
		GtAttr attr = wizard.getPanel().getAttr(attrFullName);
		GtValue val = null;
		if ( (attr != null) && (attr.getValueList() != null) ) {
			val = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr(attrName);
		}
		return val;
	}
	
	/**
	 * Same lookup as getValueForAttr, applied to the panel's current selection instead of the
	 * attribute.
	 */
	public static GtValue getSelectedValueForAttr(GwtWizard wizard, String attrFullName, String attrName) {
		GtAttr attr = wizard.getPanel().getSelection(attrFullName);
		GtValue val = null;
		if ( (attr != null) && (attr.getValueList() != null) ) {
			val = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr(attrName);
		}
		return val;
	}
	
	/**
	 * The value of attrName is itself an attribute list holding colName, and the column value is
	 * returned. If that value is not an attribute list, the value of attrName itself is returned.
	 * A missing selection or attribute gives null.
	 */
	public static GtValue getSelectedTableValueForAttr(GwtWizard wizard, String attrFullName, String attrName, String colName) {
		GtAttr attr = wizard.getPanel().getSelection(attrFullName);
		if ( (attr == null) || (attr.getValueList() == null) ) {
			return null;
		} 
		GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
		if ( al == null ) return null;
		GtValue val = al.getSingleValueForAttr(attrName);
		if ( val != null ) {
			al = val.getAttrListValue();
			if ( al != null ) {
				val = al.getSingleValueForAttr(colName);
			}
		}
		return val;
	}
		
	/**
	 * Returns every value of attrName inside the first value of attrFullName, or null when the
	 * attribute or its value list is missing.
	 */
	public static GtValueList getValueListForAttr(GwtWizard wizard, String attrFullName, String attrName) {
		GtAttr attr = wizard.getPanel().getAttr(attrFullName);
		GtValueList vl = null;
		if ( (attr != null) && (attr.getValueList() != null) ) {
			vl = attr.getValueList().valueAt(0).getAttrListValue().getValueListForAttr(attrName);
		}
		return vl;
	}
	
	/**
	 * Performs the same lookup as getValueListForAttr.
	 */
	public static GtValueList getTableValueListForAttr(GwtWizard wizard, String attrFullName, String attrName) {
		GtAttr attr = wizard.getPanel().getAttr(attrFullName);
		GtValueList vl = null;
		if ( (attr != null) && (attr.getValueList() != null) ) {
			vl = attr.getValueList().valueAt(0).getAttrListValue().getValueListForAttr(attrName);
		}
		return vl;
	}

	/**
	 * True only when the cached features of backupType contain a value equal to featureName. For
	 * example, features "a" and "b" with featureName "b" gives true. An unknown backup type or an
	 * empty cache gives false.
	 */
	protected boolean isFeatureSupportedByBackupType(String backupType, String featureName) {
		GtValueList list = getRemoteAgentResourceValues( backupType, "features" );
		if ( list != null && !list.isEmpty() ) {
			return list.contains(new GtValue(featureName));
		}
		return false;
	}
	
	/**
	 * Returns null when the backup type is not cached or has no executable value, and callers such
	 * as spawnRemoteAgent check for that.
	 */
	protected String getRemoteAgentExecutableName( String backupType ) {
		GtValue value = getRemoteAgentResourceValue( backupType, "remote agent executable" );
		if ( value != null ) {
			return value.getStringValue();
		}
		return null;
	}

	/**
	 * Returns the first value of the attribute, or null when the list is empty.
	 */
	protected GtValue getRemoteAgentResourceValue( String backupType, String attributeName ) {
		GtValueList valueList = getRemoteAgentResourceValues(backupType, attributeName);
		if ( ! valueList.isEmpty() ) {
			return valueList.valueAt(0);
		}
		return null;
	}
	
	/**
	 * Returns an empty list instead of null when there is no cache yet, the backup type is
	 * unknown, or its resource lacks the attribute.
	 */
	protected GtValueList getRemoteAgentResourceValues( String backupType, String attributeName ) {
		if ( remoteAgentResourcesByBackupType != null ) {
			GtAttrList attrList = remoteAgentResourcesByBackupType.get( backupType );
			if ( ( attrList != null ) && ( ! attrList.isEmpty() ) ) {
				GtAttr attr = attrList.findAttr(attributeName);
				if ( attr != null ) {
					return attr.getValueList();
				}
			}
		}
		return new GtValueList();
	}

}
