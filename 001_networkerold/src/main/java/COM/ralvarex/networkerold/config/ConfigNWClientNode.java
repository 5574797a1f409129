/*
 * Serves as the navigation node for NetWorker client resources, choosing which menu, toolbar and
 * popup actions appear from the server version reported by isNW75, isNW81 and isNW762. On 7.6.2
 * and later servers the stored "Proxy backup type" and "Proxy backup host" attributes are shown
 * through a single GUI proxy panel. processMeta and processInstance turn the stored pair into
 * panel attributes. processResult turns the panel choice back into the pair before handleResource
 * sends the create or update message. After a commit, processPostCommit and
 * processMultiEditPostCommit copy the client's VADP hypervisor into the virtual clients that use
 * it as proxy. The fields resourceEditorMeta, originalMeta, saveSetWidget and currentListener
 * carry state between these editor callbacks, together with the inherited instance and meta.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.framework.LServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.recover.RecoverWizard;
import COM.ralvarex.networkerold.recover.RecoverWizard81;
import COM.ralvarex.networkerold.remote.RemoteAgentWizard;
import COM.ralvarex.networkerold.remote.RemoteFilesystemCallback;
import COM.ralvarex.networkerold.remote.RemoteSavesetGtAttrDisplay;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ConfigNWClientNode extends NetWorkerResourceNode {

	public ConfigNWClientNode() {
		super();
	}

	public ConfigNWClientNode(String serverName, RootNavigationNode rootNode, ServiceProvider serviceProvider) {
		// Fixes the resource type to "NSR client" and the client icon, and takes the node label
		// from the plural client constant.
		this(serverName, "NSR client", NetWorkerConstants.GTV_NSRTYPE_CLIENT_PL, "i_tree_client_16", rootNode, serviceProvider);
	}

	public ConfigNWClientNode(String serverName, String resourceType, String nodeName, String iconName,
			RootNavigationNode rootNode, ServiceProvider serviceProvider) {
		super(serverName, resourceType, nodeName, iconName, rootNode, serviceProvider);
		// The node gets exactly one table action, which answers drag inquiries for the client
		// table.
		gtActions = new BasicGtAction[1];
		gtActions[0] = new ClientTableGtAction();
	}

	public boolean allowsResourceDrag() {
		return true;
	}

	/**
	 * Returns false only for "backup type" and "ndmp vendor information", so these two columns are
	 * never skipped when a resource is copied; every other column may be. The column must not be
	 * null, because equals is called on it.
	 */
	protected boolean allowsToSkipForCopy(String column) {
		if (!column.equals("backup type") &&
			!column.equals("ndmp vendor information")
		) {
			return true;
		}
		return false;
	}

	public String getResourceDragActions() {
		return "action_copy";
	}

	/**
	 * Before 7.5 the superclass array is returned unchanged. Otherwise a new array one slot longer
	 * holds the same classes, with the new-client wizard appended at the end.
	 */
	public Class[] getNodeActionClasses() {
		// superclass defines a base set of functionality...
		Class[] cltmp = super.getNodeActionClasses();
		if (!isNW75()) {
			return cltmp;
		} else {
			Class[] classes = new Class[cltmp.length + 1];
			System.arraycopy(cltmp, 0, classes, 0, cltmp.length);
			int n = cltmp.length;
			classes[n++] = ConfigureNewClientWizardAction.class;
			return classes;
		}
	}

	/**
	 * From 7.5 on, the generic new and properties actions are replaced in place in the array
	 * returned by the superclass, and five more classes are appended. For example, four base
	 * classes give nine. The extra length of 5 must match the five appends that follow; the 8.1
	 * choice adds exactly one class in either branch.
	 */
	public Class[] getDetailsActionClasses() {
		// superclass defines a base set of functionality...
		Class[] cltmp = super.getDetailsActionClasses();
		if (!isNW75()) {
			return cltmp;
		} else {
			// swap the generic new/properties actions for the client specific ones
			for (int i = 0; i < cltmp.length; i++) {
				Class actionClass = cltmp[i];
				if (actionClass == RapResourceNewAction.class) {
				  cltmp[i] = ConfigureNewClientPropertiesAction.class;
				} else if (actionClass == RapResourcePropertiesAction.class) {
					cltmp[i] = ConfigureModifyClientPropertiesAction.class;
				}
			}
			Class[] classes = new Class[cltmp.length + 5];
			System.arraycopy(cltmp, 0, classes, 0, cltmp.length);
			int n = cltmp.length;
			classes[n++] = ConfigureNewClientWizardAction.class;
			classes[n++] = ModifyExistingClientWizardAction.class;
			// 8.1 servers get the action that opens RecoverWizard81 for non-legacy clients; older
			// servers get the action that may start a native recover program.
			if (isNW81()) {
				classes[n++] = RecoverWizardAction.class;
			} else {
				classes[n++] = RecoverClientWizardAction.class;
			}
			classes[n++] = ConfigurePropertiesAction.class;
			classes[n++] = CheckSnapshotAction.class;
			return classes;
		}
	}

	/**
	 * Looks up the shared action instances registered for this node class in the root node. Before
	 * 7.5 only refresh is returned; from 7.5 on, the new-properties action and the new-client
	 * wizard are returned as well, with refresh last.
	 */
	public BasicAction[] detailsActionsToEnable() {
		if (!isNW75()) {
			BasicAction[] actions = new BasicAction[1];
			actions[0] = getRootNode().getDetailsActionForNode(
					this.getClass(),
					NavigationNode.NodeRefreshAction.class);
			return actions;
		} else {
			BasicAction[] actions = new BasicAction[3];
			actions[0] = getRootNode().getDetailsActionForNode(
					this.getClass(),
					ConfigureNewClientPropertiesAction.class);
			actions[1] = getRootNode().getDetailsActionForNode(
					this.getClass(),
					ConfigureNewClientWizardAction.class);
			actions[2] = getRootNode().getDetailsActionForNode(
					this.getClass(),
					NavigationNode.NodeRefreshAction.class);
			return actions;
		}
	}

	/**
	 * The modify-properties dialog, not the generic RapResourcePropertiesAction, serves as the
	 * default details action for client rows.
	 */
	public Class getDefaultDetailsActionClass() {
		return ConfigureModifyClientPropertiesAction.class;
	}

	public GtObject getDetailsInstanceObject() {
		// The superclass object is returned unchanged.
		GtObject defaultObj = super.getDetailsInstanceObject();
		return defaultObj;
	}

	/**
	 * True only while getResourceEditorMetaAndInstance runs. It tells retrieveResourceMeta whether
	 * to keep a copy of the meta.
	 */
	protected boolean resourceEditorMeta = false;
	/**
	 * The meta that processResult hands to the superclass in the proxy path. It is set either by
	 * retrieveResourceMeta or by customizeForCopy.
	 */
	protected GtObject originalMeta = null;
	public GtObject retrieveResourceMeta(boolean includeULI, String rapType, int wizardType, boolean notifyBrowse, GtObjectList wizardInstance) throws Exception {
		GtObject metaObj = super.retrieveResourceMeta(includeULI, rapType, wizardType, notifyBrowse, wizardInstance);
		// The copy is taken before processMeta or updateProxyPanel can change metaObj, so it still
		// holds the proxy attributes that updateProxyPanel removes from Apps & Modules. Any
		// retrieve outside the editor resets it to null.
		originalMeta = (resourceEditorMeta) ? (GtObject)metaObj.makeCopy() : null;
		return metaObj;
	}
	public GtObject getResourceEditorMetaAndInstance(String rapType, GtObjectList flags) throws Exception {
		// The flag is set just around the super call so that retrieveResourceMeta, reached through
		// it, keeps a copy. The flag is reset even if the super call throws.
		resourceEditorMeta = true;
		try {
			return super.getResourceEditorMetaAndInstance(rapType, flags);
		} finally {
			resourceEditorMeta = false;
		}
	}

	/**
	 * Sends one create or update request for the resource and returns the first object of the
	 * reply, or null when the reply is null or empty. processResult runs first, so on 7.6.2
	 * servers the proxy panel choice has already become the stored proxy attributes before the
	 * instance attributes are copied into the query.
	 */
	public GtObject handleResource(GtObject meta, GtObject newinstance,
			String resourceType, boolean createIfMissing) throws Exception {
		processResult(newinstance, meta);

		GtObject query = new GtObject();
		if (this.getServer() != null) {
			query.addAttr(new GtAttr("server_name", new GtValue(this.getServer())));
		}
		if (this.getRapProgramNumber() != null) {
			query.addAttr(new GtAttr("ONC program number", new GtValue(this.getRapProgramNumber())));
		}
		if (this.getRapProgramVersion() != null) {
			query.addAttr(new GtAttr("ONC version number", new GtValue(this.getRapProgramVersion())));
		}
		query.addAttr(new GtAttr("type", new GtValue(resourceType)));
		// The instance attributes are appended after the routing attributes (server, ONC program
		// and version, type) in the same query object.
		query.addAttrList(newinstance.getAttrList());

		GtAttr encrMetaAttr = null;
		// Encryption settings travel as meta attributes, not as resource attributes, and only when
		// getEncrMetaAttr returns one for that key.
		if ((encrMetaAttr = getEncrMetaAttr("client_encr")) != null) {
			query.addMetaAttr(encrMetaAttr);
		}

		if ((encrMetaAttr = getEncrMetaAttr("server_encr")) != null) {
			query.addMetaAttr(encrMetaAttr);
		}

		// 4 = create resource, 5 = update resource
		String messageType = getMessage(createIfMissing ? 4 : 5);
		// The same message name is passed as both request and reply type.
		GtObjectList res = getServiceProvider().sendMessage(
				messageType, query, messageType);

		if (res != null && res.size() > 0) {
			return res.objectAt(0);
		}
		return null;
	}

	public void customizeForCopy(GtObject instance, GtObject meta, GtAttrList initialValues) throws Exception {
		super.customizeForCopy(instance, meta, initialValues);
		originalMeta = meta;
	}
	
	/**
	 * Base action for the two client configuration wizards. create is true for the new-client
	 * wizard and false for the modify wizard.
	 */
	public static class ClientConfigWizardAction extends BasicAction {
		public ClientConfigWizardAction(
				String name,
				String iconRootName,
				NamedMenuLocation menuLocation,
				ToolBarLocation toolBarLocation,
				MenuLocation popupMenuLocation,
				boolean create
		) {
			super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
		    this.create = create;
   		}
		/**
		 * The server version is tested from newest to oldest and the first match wins. Any server
		 * that matches none of 8.2, 8.1, 8.0, 7.6.2 or 7.6.1 gets the 7.6.0 wizard. The current
		 * selection must be a NetWorkerResourceNode, or the cast throws.
		 */
		public void performAction(ActionEvent actionEvent) {
			if (NetWorkerUtil.isNW82(this.getServiceProvider())) {
				configWizard = new ClientConfigWizard82((NetWorkerResourceNode) getSelection(), create);
			}
			else if (NetWorkerUtil.isNW81(this.getServiceProvider())) {
				configWizard = new ClientConfigWizard81((NetWorkerResourceNode) getSelection(), create);
			}
			else if (NetWorkerUtil.isNW80(this.getServiceProvider())) {
				configWizard = new ClientConfigWizard80((NetWorkerResourceNode) getSelection(), create);
			} else if (NetWorkerUtil.isNW762(this.getServiceProvider())) {
				configWizard = new ClientConfigWizard762((NetWorkerResourceNode) getSelection(), create);
			} else if (NetWorkerUtil.isNW761(this.getServiceProvider())) {
				configWizard = new ClientConfigWizard761((NetWorkerResourceNode) getSelection(), create);
			} else {
				configWizard = new ClientConfigWizard760((NetWorkerResourceNode) getSelection(), create);
			}
			configWizard.show();
		}
		/**
		 * Holds the wizard most recently opened by this action.
		 */
		public ClientConfigWizard configWizard;
		private boolean create;
	}
	
	/**
	 * Properties entry under the File menu and on the toolbar, with no popup entry.
	 */
	public static class ConfigurePropertiesAction extends RapResourcePropertiesAction {
		public ConfigurePropertiesAction() {
			super(
					GwtMenuConstants.GTV_MENU_FILE_PROPERTIES,
					"i_tool_properties_18",
					new NamedMenuLocation(
							GwtMenuConstants.GTV_MENU_FILE,
							10,
							20),
					new ToolBarLocation(10, 20),
					null	
			);
		}
	}

	/**
	 * Popup-only action (menu and toolbar are null). From 7.5 on, getDetailsActionClasses puts it
	 * in place of RapResourceNewAction.
	 */
	public static class ConfigureNewClientPropertiesAction extends RapResourceNewAction {
		public ConfigureNewClientPropertiesAction() {
			super(
					I18N.JI18N(100360, "New Client Properties"),
					"i_tool_new_18",
					null,
					null,
					new MenuLocation(2, 0, null)
			);
		}
	}

	/**
	 * Popup-only action. From 7.5 on, it replaces RapResourcePropertiesAction and is also the
	 * default details action.
	 */
	public static class ConfigureModifyClientPropertiesAction extends RapResourcePropertiesAction {
		public ConfigureModifyClientPropertiesAction() {
			super(
					I18N.JI18N(100361, "Modify Client Properties"),
					"i_tool_properties_18",
					null,
					null,
					new MenuLocation(2, 1, null)
			);
		}
	}
	
	/**
	 * Appears in the Task menu and in the popup menu, not on the toolbar.
	 */
	public static class CheckSnapshotAction extends CheckSnapshotConfig {
		public CheckSnapshotAction() {
			super(
					NetWorkerConstants.GTV_CHECK_SNAPSHOT_CONFIGURATION_ACTION,
					"i_tool_new_18",
					new NamedMenuLocation(
							GwtMenuConstants.GTV_MENU_TASK,
							16,
							16,
							null),
					null,
					new MenuLocation(
							46,
							0,
							null)
			);
		}
	}
	
	/**
	 * Opens the client wizard in create mode, bound to Ctrl+W.
	 */
	public static class ConfigureNewClientWizardAction extends ClientConfigWizardAction {
		public ConfigureNewClientWizardAction() {
			super(
					I18N.JI18N(100362, "New Client Wizard"),
					"i_tool_new_18",
					new NamedMenuLocation(
							GwtMenuConstants.GTV_MENU_TASK,
							10,
							10,
							null),
					null,
					new MenuLocation(
							1,
							0,
							null),
					true
			);
		}

		public KeyStroke getAccelerator() {
			return KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
		}
	}

	/**
	 * Opens the client wizard in modify mode on the selected client, with no icon, bound to
	 * Ctrl+M.
	 */
	public static class ModifyExistingClientWizardAction extends ClientConfigWizardAction {
		public ModifyExistingClientWizardAction() {
			super(
					I18N.JI18N(100363, "Modify Client Wizard"),
					null,
					new NamedMenuLocation(
							GwtMenuConstants.GTV_MENU_TASK,
							10,
							11,
							null),
					null,
					new MenuLocation(
							1, 
							1,
							null),
					false
			);
		}

		public KeyStroke getAccelerator() {
			return KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK);
		}
	}
	/**
	 * Recover action used before 8.1. Oracle clients get the client recover wizard; all others
	 * start a native recover program pointed at the current server.
	 */
	public static class RecoverClientWizardAction extends BasicAction {
		public RecoverClientWizardAction() {
			super(
					NetWorkerConstants.GTV_MENU_RECOVER_CLIENT,
					null,
					new NamedMenuLocation(
							GwtMenuConstants.GTV_MENU_TASK,
							15,
							15),
					null,
					new MenuLocation(
							45, 
							13)
			);
		}
		public void performAction(ActionEvent actionEvent) {
			ConfigNWClientNode node = (ConfigNWClientNode) getSelection();
			// identifySelectedResource is called first so that getSelectedResourceAttributes
			// reflects the current selection. With no selection the action does nothing, and with
			// several selected rows only the first is used.
			node.identifySelectedResource();
			GtAttrList [] selected = node.getSelectedResourceAttributes();
			if (selected.length == 0) return;
			GtAttrList al = selected[0];
			if (isOracleBackupClient(al)) {
				recoverWizard = new ClientRecoverWizard(node);
				recoverWizard.show();
			} else {
				// Util.isWindows picks the program to start: winworkr on Windows, nwrecover
				// otherwise. Both get the same "-s <current server>" arguments.
				boolean windows = Util.isWindows();
				String args[] = null;
				if (windows) {
					args = new String[3];
					args[0] = "winworkr";
					args[1] = "-s";
					args[2] = this.getServiceProvider().getCurrentServer();
					this.getServiceProvider().spawnNativeApplicationWindow(args);
				} else {
					args = new String[3];
					args[0] = "nwrecover";
					args[1] = "-s";
					args[2] = this.getServiceProvider().getCurrentServer();
					this.getServiceProvider().spawnNativeApplicationWindow(args);
				}
			}
		}
		public ClientRecoverWizard recoverWizard;
	}
	
	/**
	 * Recover action used on 8.1 servers. Only clients that isLegacyOracleBackupClient reports as
	 * legacy get the old Oracle wizard.
	 */
	public static class RecoverWizardAction extends BasicAction {
		public RecoverWizardAction() {
			super(
					NetWorkerConstants.GTV_MENU_RECOVER_CLIENT,
					null,
					new NamedMenuLocation(
							GwtMenuConstants.GTV_MENU_TASK,
							15,
							15),
					null,
					new MenuLocation(
							45, 
							13)
			);
		}
		public void performAction(ActionEvent actionEvent) {
			ConfigNWClientNode node = (ConfigNWClientNode) getSelection();
			node.identifySelectedResource();
			GtAttrList [] selected = node.getSelectedResourceAttributes();
			if (selected.length == 0) return;
			GtAttrList al = selected[0];
			// legacy Oracle clients get the old recover wizard, all others the 8.1 one
			GtAttr [] attr = node.getNameSelected();
			String name = null;
			// The client name is the first value of the first selected name attribute. It stays
			// null when nothing is selected, and null is then passed to both the legacy check and
			// RecoverWizard81.
			if (attr != null && attr.length > 0) name = attr[0].getValueList().valueAt(0).getStringValue();
			if (isLegacyOracleBackupClient(node, name, al)) {
				recoverOracleWizard = new ClientRecoverWizard(node);
				recoverOracleWizard.show();
			} else {
				recoverWizard = new RecoverWizard81(node, null, name, RecoverWizard.RecoverWizardTypes.CREATE);
				recoverWizard.show();
			}
		}
		public RecoverWizard81 recoverWizard;
		public ClientRecoverWizard recoverOracleWizard;
	}
	
	/**
	 * Runs after the superclass has processed the meta. From 7.5 on, the meta gets save-set
	 * browsing and is kept in the inherited meta field; from 7.6.2 on, the proxy attributes in
	 * Apps & Modules are swapped for the proxy panel.
	 */
	protected void processMeta(GtObject metaObj) throws Exception {
		super.processMeta(metaObj);
		if (isNW75()) {
    		NetWorkerUtil.addBrowseToSaveset(metaObj);
    		meta = metaObj;
		}

		if (isNW762()) {
			updateProxyPanel(metaObj);
		}
	}
	/**
	 * Path to the component list of the "Apps & Modules" tab, where updateProxyPanel puts the
	 * proxy panel.
	 */
	private static String GTP_CLIENT_APPS_AND_MOD = "/display_desc/attribute_display/components/Apps & Modules/components";
	/**
	 * Path to the proxy panel's selection value, which is one of "SCSI", "VMware" or the default
	 * target.
	 */
	private static String GTP_CLIENT_PROXY_PANEL = "/display_desc/attribute_display/components/Apps & Modules/components/proxy_backup_panel/select";
	/**
	 * Path to the value list that becomes the choices of the VMware proxy host field.
	 */
	private static String GTP_CLIENT_PROXY_VMARE_DOMAIN = "/display_desc/attribute_display/components/Apps & Modules/components/proxy_backup_panel/components/proxy_host_vmware_panel/components/proxy_host_vmware/domain";
	/**
	 * Path to the matching list of display strings for the VMware proxy host field.
	 * updateProxyPanel fills it in the same pass as the domain list.
	 */
	private static String GTP_CLIENT_PROXY_VMARE_DISPLAY_DOMAIN = "/display_desc/attribute_display/components/Apps & Modules/components/proxy_backup_panel/components/proxy_host_vmware_panel/components/proxy_host_vmware/display_domain";

	/**
	 * On 7.6.2 and later, turns the stored proxy type and host into the panel attribute the editor
	 * shows. A type other than SCSI, VCB or VADP adds nothing.
	 */
	protected void processInstance() throws Exception {
		if (isNW762()) {
			GtPath gtpath = GtPath.newInstance();
			GtValue proxyHost = gtpath.selectFirstValue(instance, "Proxy backup host");
			GtValue proxyType = gtpath.selectFirstValue(instance, "Proxy backup type");
			if (proxyHost != null && proxyType != null) {
				// A host with no type adds no proxy panel attribute.
				if ("SCSI".equalsIgnoreCase(proxyType.getStringValue())) {
					// SCSI keeps the bare host name, copied so that the panel attribute does not
					// share the instance's value.
					instance.addAttr(new GtAttr("proxy_host_scsi", proxyHost.makeCopy()));
				} else if ("VCB".equalsIgnoreCase(proxyType.getStringValue())) {
					String host = proxyHost.getStringValue();
					// A VCB host is shown with its type in parentheses: host "px1" becomes "px1
					// (VCB)".
					String proxy = host + " (" + "VCB" + ")";
					instance.addAttr(new GtAttr("proxy_host_vmware", new GtValue(proxy)));
				} else if ("VADP".equalsIgnoreCase(proxyType.getStringValue())) {
					// For VADP, the first "application information" value containing
					// VADP_HYPERVISOR supplies the vCenter after its last "=". For example,
					// "VADP_HYPERVISOR=vc1" with host "px1" gives "px1:vc1 (VADP)". With no such
					// value the bare host "px1" is used, and processResult reads that bare form as
					// VADP.
					GtValueList appInfo = gtpath.selectValues(instance,"application information");
					String proxy = proxyHost.getStringValue();
					for (GtValue val : appInfo) {
						String vc = null;
						String s = val.getStringValue();
						if (s.contains("VADP_HYPERVISOR")) {
							vc = s.substring(s.lastIndexOf("=")+ 1);
							proxy = proxyHost.getStringValue() + ":" + vc + " (" + "VADP" + ")";
							break;
						}
					}
					instance.addAttr(new GtAttr("proxy_host_vmware", new GtValue(proxy)));
				}
			}
			
		}
		return;
	}
	
	/**
	 * Turns the panel choice back into the stored proxy attributes before a save. This runs only
	 * on 7.6.2 and later, for "NSR client" meta, while an editor dialog exists; in every other
	 * case the arguments go to the superclass unchanged.
	 */
	public void processResult(GtObject resource, GtObject resMeta)
	throws Exception {
		GtPath gtpath = GtPath.newInstance();
		GtValue val = (GtValue) gtpath.selectFirstValue(resMeta,"name");
		String metaName = (val != null) ? val.getStringValue() : null;
		
		if (isNW762() && 
				 metaName != null && metaName.equals("NSR client") && 
				 getResourceEditorDialog() != null) {
			
			GtAttr proxySel = getResourceEditorDialog().getPanel().getSelection("proxy_backup_panel");
						
			// The stored pair is removed only when the panel has a selection, and is then rebuilt
			// from that selection. Without a selection, the pair in the resource is left as it is.
			if(proxySel != null) {
				 if(resource.getAttrList() != null) {
						resource.getAttrList().removeAttr("Proxy backup type");
						resource.getAttrList().removeAttr("Proxy backup host");
				 }
					
				GtValue v = gtpath.selectFirstValue(proxySel, "proxy_backup_panel");
				
				// SCSI copies the proxy_host_scsi attribute under the name "Proxy backup host", so
				// its values are kept as they are.
				if("SCSI".equalsIgnoreCase(v.getStringValue())) {
					GtAttr host = 
					getResourceEditorDialog().getPanel().getAttr("proxy_host_scsi").makeCopy();
					host.setName("Proxy backup host");
					resource.addAttr(host);
					resource.addAttr(new GtAttr(
							"Proxy backup type", new GtValue("SCSI")));
				} else if ("VMware".equalsIgnoreCase(v.getStringValue())) {
						GtAttr host = getResourceEditorDialog().getPanel().getAttr("proxy_host_vmware");
						GtValue hostval = gtpath.selectFirstValue(host, "proxy_host_vmware");
						if (hostval != null) {
							String vhost = hostval.getStringValue();
							// The type is the text inside the last parentheses: "px1:vc1 (VADP)"
							// gives "VADP", and "px1 (VCB)" gives "VCB". A value with no
							// parentheses is a bare VADP host, as processInstance writes it.
							boolean typed = vhost.lastIndexOf("(") >= 0 && vhost.lastIndexOf(")") > vhost.lastIndexOf("(");
							String type = typed ? vhost.substring(vhost.lastIndexOf("(")+1 ,vhost.lastIndexOf(")")) : "VADP";
							if ("VADP".equalsIgnoreCase(type)) {
								String shost = typed ? ClientConfigUtil.getProxyHost(vhost) : vhost;
								resource.addAttr(new GtAttr("Proxy backup host", new GtValue(shost)));
								resource.addAttr(new GtAttr("Proxy backup type", new GtValue("VADP")));
							} else {
								// VCB values carry a space before the parenthesis, so the host is
								// the text up to that space: "px1 (VCB)" gives "px1".
								String shost = vhost.substring(0 ,vhost.indexOf("(")-1);
								resource.addAttr(new GtAttr("Proxy backup host", new GtValue(shost)));
								resource.addAttr(new GtAttr("Proxy backup type", new GtValue("VCB")));
							}
						}
				} else if (NetWorkerConstants.GTV_DEFAULT_TARGET.equalsIgnoreCase(v.getStringValue())) {
					// Choosing the default target sends both proxy attributes built with the
					// GtAttr(String, int) constructor instead of carrying a host or type value.
					resource.addAttr(new GtAttr(
							"Proxy backup type", 6));
					resource.addAttr(new GtAttr(
							"Proxy backup host", 6));
				} else {
					//should not reach here
					Debug.println(0,"Error while processResult in ConfigNWClientNode. Invalid option:"+v.getStringValue());
				}
			}
			// The GUI-only panel attributes are always removed before the superclass runs, so they
			// are not sent as resource attributes.
			if (resource.getAttrList() != null) {
				resource.getAttrList().removeAttr("proxy_host_scsi");
				resource.getAttrList().removeAttr("proxy_host_vmware");
			}
			// The meta passed here is originalMeta, not resMeta, because updateProxyPanel has
			// already removed the proxy attributes from the edited meta.
			super.processResult(resource, originalMeta);
		} else {
			super.processResult(resource, resMeta);
		}
	}

	/**
	 * Saves a wizard result through the superclass only, without the proxy panel conversion that
	 * processResult applies.
	 */
	public void processClientConfigWizardResult(GtObject resource, GtObject resMeta) throws Exception {
		super.processResult(resource, resMeta);
	}
	
	/**
	 * Adds the VBA type column every time. If only one of proxy type and proxy host is in the
	 * list, the missing one is added; the type gets the choices VCB, VADP and SCSI.
	 */
	public GtAttrList getTableShowList() {
		GtAttrList al = super.getTableShowList();
		al.add(new GtAttr(NetWorkerConstants.NSRATTR_VBA_TYPE));
		boolean hasType = al.getAttr("Proxy backup type") != null;
		boolean hasHost = al.getAttr("Proxy backup host") != null;
		if (hasType != hasHost) {
			if (!hasType) {
				GtAttr attr = new GtAttr("Proxy backup type", new GtValue("string"));
				attr.addValue(new GtValue("VCB"));
				attr.addValue(new GtValue("VADP"));
				attr.addValue(new GtValue("SCSI"));
				al.addAttr(attr);
			} else {
				al.addAttr(new GtAttr("Proxy backup host", new GtValue("string")));
			}
		}
		// "application information" is always fetched so that the VADP hypervisor can be read and
		// rewritten for each row.
		if (al.getAttr("application information") == null) {
			al.addAttr(new GtAttr("application information",new GtValue("string")));
		}
		// "Save operations" is fetched only with "save set", because processMultiEditRow updates
		// it when the save set column is edited.
		if (al.getAttr("save set") != null) {
			al.addAttr(new GtAttr("Save operations",new GtValue("string")));
		}
		return al;
	}
	
	/**
	 * Answers host and credential questions for remote save-set browsing. When a table column is
	 * being edited (EDIT_COLUMN), each answer is read from the selected table row; otherwise it is
	 * read from the editor panel.
	 */
	public static class RemoteSavesetCallback extends RemoteFilesystemCallback {
		public RemoteSavesetCallback(
				RapResourceNode parentNode,
				boolean create,
				String host,
				GtActionListener callback) {
			super(parentNode, create, host, callback);
		}
		
		protected boolean checkDRSupport() {
			return true;
		}
		
		/**
		 * Reads the first value of attrName from the first selected row of "table_display", or
		 * returns null when the row has no such attribute. It assumes the table has a selection.
		 */
		public GtValue getFirstValueFromTableAttr(String attrName) {
			GtAttr sel = node.getPanel().getSelection("table_display");
			GtAttrList al = sel.getValueList().valueAt(0).getAttrListValue();
			GtAttr attr = al.findAttr(attrName);
			if (attr != null) return attr.getValueList().getFirstValue();
			return null;
		}
		
		/**
		 * Sources are tried in this order: an explicitly set remoteAgentHost, the gst server for
		 * NDMP clients, the row's name during a column edit, the panel's "name" attribute, and
		 * finally the name in the panel's object.
		 */
		protected String getRemoteAgentHost() {
			if (remoteAgentHost != null) return remoteAgentHost;
			if (isNDMP()) return LServiceProvider.getGstServer();
			if (colEditType == RapResourceNode.RapResourceEditColumnAction.COLUMN_OP_TYPE.EDIT_COLUMN) {
				GtValue val = getFirstValueFromTableAttr("name");
				return (val != null) ? val.getStringValue() : null;
			} else {
				GtAttr attr = getPanel().getAttr("name");
				if (attr != null) {
					GtValueList vl = attr.getValueList();
					if (vl != null) return vl.getFirstValue().getStringValue();
					return null;
				} else {
					GtObject obj = getPanel().getObject();
					attr = obj.getAttrList().findAttr("name");
					if (attr != null) {
						return attr.getValueList().getFirstValue().getStringValue();
					} else return null;
				}
			}
		}
		
		/**
		 * A missing "ndmp" attribute counts as false, in both the table row and the panel object.
		 */
		protected boolean isNDMP() {
			if (colEditType == RapResourceNode.RapResourceEditColumnAction.COLUMN_OP_TYPE.EDIT_COLUMN) {
				GtValue val = getFirstValueFromTableAttr("ndmp");
				return (val != null) ? val.getBooleanValue() : false;
			} else {
				GtObject obj = getPanel().getObject();
				GtAttr attr = obj.getAttrList().findAttr("ndmp");
				if (attr != null) {
					return attr.getValueList().getFirstValue().getBooleanValue();
				} else return false;
			}
		}

		/**
		 * Follows the same rules as isNDMP, but reads "Block based backup".
		 */
		protected boolean isBlockBasedBackup() {
			if (colEditType == RapResourceNode.RapResourceEditColumnAction.COLUMN_OP_TYPE.EDIT_COLUMN) {
				GtValue val = getFirstValueFromTableAttr("Block based backup");
				return (val != null) ? val.getBooleanValue() : false;
			} else {
				GtObject obj = getPanel().getObject();
				GtAttr attr = obj.getAttrList().findAttr("Block based backup");
				if (attr != null) {
					return attr.getValueList().getFirstValue().getBooleanValue();
				} else return false;
			}
		}

		/**
		 * Works like getRemoteAgentHost, but has no NDMP shortcut and reads only the panel object,
		 * never the panel's own "name" attribute.
		 */
		protected String getNDMPHost() {
			if (remoteAgentHost != null) return remoteAgentHost;
			if (colEditType == RapResourceNode.RapResourceEditColumnAction.COLUMN_OP_TYPE.EDIT_COLUMN) {
				GtValue val = getFirstValueFromTableAttr("name");
				return (val != null) ? val.getStringValue() : null;
			} else {
				GtObject obj = getPanel().getObject();
				GtAttr attr = obj.getAttrList().findAttr("name");
				if (attr != null) {
					return attr.getValueList().getFirstValue().getStringValue();
				} else return null;
			}
		}
		
		/**
		 * Returns null when the "remote user" attribute is missing or its value list is null.
		 */
		protected String getNDMPUser() {
			if (colEditType == RapResourceNode.RapResourceEditColumnAction.COLUMN_OP_TYPE.EDIT_COLUMN) {
				GtValue val = getFirstValueFromTableAttr("remote user");
				return (val != null) ? val.getStringValue() : null;
			} else {
				GtObject obj = getPanel().getObject();
				GtAttr attr = obj.getAttrList().findAttr("remote user");
				if (attr != null) {
					return (attr.getValueList() != null) ? attr.getValueList().getFirstValue().getStringValue() : null;
				} else return null;
			}
		}
		
		/**
		 * Follows the same rules as getNDMPUser, but reads "password".
		 */
		protected String getNDMPPassword() {
			if (colEditType == RapResourceNode.RapResourceEditColumnAction.COLUMN_OP_TYPE.EDIT_COLUMN) {
				GtValue val = getFirstValueFromTableAttr("password");
				return (val != null) ? val.getStringValue() : null;
			} else {
				GtObject obj = getPanel().getObject();
				GtAttr attr = obj.getAttrList().findAttr("password");
				if (attr != null) {
					return (attr.getValueList() != null) ? attr.getValueList().getFirstValue().getStringValue() : null;
				} else return null;
			}
		}
		
		/**
		 * If "server network interface" is missing, the answer falls back to the current server of
		 * the node's service provider.
		 */
		protected String getAuthServerName() {
			if (colEditType == RapResourceNode.RapResourceEditColumnAction.COLUMN_OP_TYPE.EDIT_COLUMN) {
				GtValue val = getFirstValueFromTableAttr("server network interface");
				return (val != null) ? val.getStringValue() : node.getServiceProvider().getCurrentServer();
			} else {
				GtAttr attr = getPanel().getAttr("server network interface");
				if (attr != null) {
					GtValueList vl = attr.getValueList();
					if (vl != null) return vl.getFirstValue().getStringValue();
				}
				return node.getServiceProvider().getCurrentServer();
			}
		}
	}
	
	/**
	 * Wraps every editor callback in a RemoteSavesetCallback with no preset host. The callback
	 * must be a ResourceEditorListener, or the cast throws. The wrapper is kept in
	 * currentListener, which processEvent and processMultiEditRow read later.
	 */
	protected GtActionListener updateRapResourceCallback(GtActionListener callback) {
		currentListener =
			new RemoteSavesetCallback(
					this,
					((ResourceEditorListener)callback).isNewResource(),
					null,
					callback);
		return currentListener;
	}
		
	/**
	 * Set by processMultiEditEvent when a sign-on or sign-off event comes from the save-set
	 * display. Sign-off does not clear it.
	 */
	protected RemoteSavesetGtAttrDisplay saveSetWidget = null;
	protected RemoteSavesetCallback currentListener = null;
	/**
	 * Returns the attributes to write into a row during a multi-row column edit, or null when the
	 * column needs no extra attribute.
	 */
	protected GtAttrList processMultiEditRow(GtAttrList selectedRow) {
		GtAttrList al = null;
		RapResourceEditColumnAction editColumn =
			(RapResourceEditColumnAction)
				getRootNode().getDetailsActionForNode(this.getClass(), RapResourceEditColumnAction.class);
		// The proxy panel column rewrites the row's "application information" so that its
		// VADP_HYPERVISOR entry matches the chosen VMware proxy.
		if (editColumn.columnName != null && editColumn.columnName.equals("proxy_backup_panel")) {
			GtAttr appAttr = selectedRow.getAttr("application information");
			appAttr = getApplicationInfoAttr(appAttr);
			al = new GtAttrList();
			al.addAttr(appAttr);
		} 
		// save set column: update the save operations from the disaster recovery checkbox
		else if (editColumn.columnName != null && editColumn.columnName.equals("save set") && saveSetWidget != null && saveSetWidget.dialog != null) {
			// A false "win_disaster_recovery" value passes true to updateSaveOperations; a missing
			// or true value passes false. If the checkbox attribute is absent, null is returned
			// and the row is left alone.
			GtAttr attr = saveSetWidget.dialog.getPanel().getAttr("win_disaster_recovery");
			if (attr != null) {
				GtValue val = GtAttr.firstValue(attr);
				attr = selectedRow.getAttr("Save operations");
				currentListener.updateSaveOperations(val != null && !val.getBooleanValue(), attr);
				al = new GtAttrList();
				al.addAttr(attr);
			}
		}
		return al;
	}
	
	/**
	 * Sign-on and sign-off events only record the save-set display and stop there. The proxy
	 * handling that follows applies only to 7.6.2 and later.
	 */
	protected void processMultiEditEvent(GtActionEvent e) {
		if (e.getCommand().equals("info_signed_on") ||
			e.getCommand().equals("info_signed_off"))
		{
			if (e.getSource() instanceof RemoteSavesetGtAttrDisplay) {
				saveSetWidget = (RemoteSavesetGtAttrDisplay) e.getSource();
			}
			return;
		}
		
		if (!isNW762()) return;
		
		// Reset restores the panel selection from the stored type: no type gives the default
		// target, SCSI gives "SCSI", and VCB or VADP gives "VMware". Any other type leaves the
		// selection list empty, and the empty list is still sent to the panel.
		if (e.getCommand().equals(GwtDialog.RESET_BUTTON)) {
			// restore the proxy selection from the instance
			GtPath gtpath = GtPath.newInstance();
			GtValue proxyType = gtpath.selectFirstValue(instance, "Proxy backup type");
			GtValue proxyHost = gtpath.selectFirstValue(instance, "Proxy backup host");
			GtAttrList al = new GtAttrList();
			if (proxyType == null) {
				al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_DEFAULT_TARGET)));

			} else if ("SCSI".equalsIgnoreCase(proxyType.getStringValue())) {
				al.addAttr(new GtAttr("select", new GtValue("SCSI")));

			} else if ("VCB".equalsIgnoreCase(proxyType.getStringValue()) ||
					"VADP".equalsIgnoreCase(proxyType.getStringValue())) {
				al.addAttr(new GtAttr("select", new GtValue("VMware")));
			}
			getResourceEditorDialog().getPanel().updateMeta(
					new GtAttr("proxy_backup_panel", new GtValue(al)));			
		}
		// OK and Reset are only ever enabled here, never disabled. Choosing the panel's current
		// stored choice again leaves them as they are.
		if (e.getCommand().equals("selectionChanged") && 
				e.getName().equals("proxy_backup_panel") &&
				 getResourceEditorDialog() != null) {
			GtPath gtpath = GtPath.newInstance();
			GtValue proxyType = gtpath.selectFirstValue(instance, "Proxy backup type");
			String type = (proxyType != null) ? proxyType.getStringValue() : null;
			if (	// Enable if None was selected and it was not none earlier 
					(NetWorkerConstants.GTV_DEFAULT_TARGET.equals(e.getData()) && type != null) ||
					// Enable if SCSI was selected and it was not SCSI earlier 
					("SCSI".equals(e.getData()) && !"SCSI".equals(type)) ||
					// Enable if VMware was selected and it was not VMware earlier
					("VMware".equals(e.getData()) &&
						(!"VADP".equals(type)
						 && !"VCB".equals(type))
					)
			) {
				getResourceEditorDialog().setButtonEnabled(GwtDialog.OK_BUTTON, true);
				getResourceEditorDialog().setButtonEnabled(GwtDialog.RESET_BUTTON, true);
			}
		}
	}
	
	/**
	 * After a multi-row edit of "application information" on 7.6.2 and later, the edited client's
	 * hypervisor is copied into its VADP virtual clients. The name comes from the inherited
	 * instance.
	 */
	protected void processMultiEditPostCommit() throws Exception {
		if (!isNW762()) return;
		RapResourceEditColumnAction editColumn =
			(RapResourceEditColumnAction)
			getRootNode().getDetailsActionForNode(this.getClass(), RapResourceEditColumnAction.class);
		if (editColumn.columnName != null && editColumn.columnName.equals("application information")) {
			String name = this.instance.getAttrList().getSingleValueForAttr("name").getStringValue();
			/* 
			 * update virtual clients with the new proxy
			 */
			updateProxyClients(name);
		}			
	}

	/**
	 * Sign-on and sign-off events are dropped before processMultiEditEvent runs, so the save-set
	 * display is recorded only on the multi-edit path.
	 */
	protected void processEvent(GtActionEvent e) {
	    if (e.getCommand().equals("info_signed_on") || 
				e.getCommand().equals("info_signed_off")) {
			return;
		}
		processMultiEditEvent(e);
		// When OK is pressed in the full editor (NO_OP, not a column edit), "application
		// information" is rewritten before commit. This relies on currentListener having been set
		// by updateRapResourceCallback.
		if (isNW762() && e.getCommand().equals(GwtDialog.OK_BUTTON)) {
			if (currentListener.colEditType == 
				RapResourceEditColumnAction.COLUMN_OP_TYPE.NO_OP) {
				GtAttr appAttr = getResourceEditorDialog().getPanel().getAttr("application information");
				appAttr = getApplicationInfoAttr(appAttr);
				getResourceEditorDialog().getPanel().setAttr("application information", appAttr);
			}
		}
	}
	
	/**
	 * Rebuilds appAttr in place and returns it. Any old VADP_HYPERVISOR values are dropped. When
	 * the panel shows a VMware proxy of type VADP, a new hypervisor value is put first, followed
	 * by the other values in their original order.
	 */
	private GtAttr getApplicationInfoAttr(GtAttr appAttr) {
		GtPath gtpath = GtPath.newInstance();
		String vadphypervisor = null;
		GtAttr attr = getResourceEditorDialog().getPanel().getAttr("proxy_backup_panel");
		GtValue value = gtpath.selectFirstValue(attr, "proxy_backup_panel");
		if (value != null && value.getStringValue().equals("VMware")) {
			GtAttr proxyAttr = getResourceEditorDialog().getPanel().getAttr("proxy_host_vmware");
			GtValue proxyVal = gtpath.selectFirstValue(proxyAttr, "proxy_host_vmware");
			if (proxyVal != null) {
				String s = proxyVal.getStringValue();
				// "px1:vc1 (VADP)" gives vc "vc1", the text between the first ":" and the space
				// before "(", and so "VADP_HYPERVISOR=vc1". A VCB proxy or a value without
				// parentheses adds no hypervisor value.
				if (s.indexOf("(") > 0 && s.lastIndexOf(")") > s.lastIndexOf("(")) {
					String vc = s.substring(s.indexOf(":") + 1,s.indexOf("(")-1);
					String type = s.substring(s.lastIndexOf("(")+1 ,s.lastIndexOf(")"));
					if ("VADP".equalsIgnoreCase(type)) {
						vadphypervisor = "VADP_HYPERVISOR" + "=" + vc;
					}
				}
			}
		}
		// Remove all the VADP_HYPERVISOR values and add the current one
		GtValueList vl = appAttr.getValueList();
		GtValueList valuelist = new GtValueList();
		if (vadphypervisor != null) valuelist.add(new GtValue(vadphypervisor));
		if (vl != null) {
			for (GtValue val : vl) {
				if (!val.getStringValue().contains("VADP_HYPERVISOR")) {
					valuelist.add(val);
				}
			}
			// The old list is emptied only when it exists. The new values are then added to the
			// same attribute.
			appAttr.getValueList().removeAllElements();
		}
		appAttr.addValueList(valuelist);
		return appAttr;
	}
	/**
	 * Name of the GUI meta object that holds the proxy panel description.
	 */
	private static String GTV_CLIENT_GUI_META_NAME = "client_proxy_panel";
	
	/**
	 * Loads the proxy panel description and puts it into the Apps & Modules tab. It presets the
	 * panel selection from the stored type and fills the VMware host choices from the server's
	 * proxy hosts.
	 */
	protected void updateProxyPanel(GtObject metaObj) {

		GtPath gtpath = GtPath.newInstance();
		
		GtObject proxyMeta = Util.getGuiMetaObject(
				ConfigNWClientNode.RemoteSavesetCallback.class,
				"/oily/nwadmin/meta",
				GTV_CLIENT_GUI_META_NAME
		);
		
		GtAttr proxyAttr = gtpath.selectFirstAttr(proxyMeta, "proxy_backup_panel");
		
		// the proxy panel meta uses a row height of 18; NW 8.1 needs 20
		if (proxyMeta != null && NetWorkerUtil.isNW81(this.getServiceProvider())) {
		    GtValue cellConstrainsValue = proxyMeta.getAttrList().findSingleValueForAttr("cell_constraints");
		    // String.replace changes every "18" in the constraint string, not only the first.
		    cellConstrainsValue.setStringValue(cellConstrainsValue.getStringValue().replace("18", "20"));
		}
		
		// replace the proxy attributes in Apps & Modules with the proxy panel
		GtValue val = gtpath.selectFirstValue(metaObj, GTP_CLIENT_APPS_AND_MOD);
		if (val != null) {
			GtAttrList cal = val.getAttrListValue();
			// The three stored proxy attributes are removed here because the panel edits them;
			// getMappedColumnName maps the same three names onto the panel.
			cal.removeAttr("Proxy backup type");
			cal.removeAttr("Proxy backup host");
			cal.removeAttr(NetWorkerConstants.NSR_SUBCLASS_PROXY_BACKUP);
			cal.addAttr(proxyAttr);
		}
		
		// The selection is preset from the inherited instance's type: SCSI selects "SCSI", VCB or
		// VADP selects "VMware", and other values keep the panel default.
		GtValue proxyType = gtpath.selectFirstValue(instance, "Proxy backup type");
		if (proxyType != null) {
			String type = proxyType.getStringValue();
			if ("SCSI".equalsIgnoreCase(type)) {
				GtValue v = gtpath.selectFirstValue(metaObj, GTP_CLIENT_PROXY_PANEL);
				v.setStringValue("SCSI");
			} else if ("VCB".equalsIgnoreCase(type) ||
					"VADP".equalsIgnoreCase(type)) {
				GtValue v = gtpath.selectFirstValue(metaObj, GTP_CLIENT_PROXY_PANEL);
				v.setStringValue("VMware");						
			}
		}
		// Each proxy host's "application information" supplies its vCenters. "VADP_HOST=vc1" on
		// host "px1" adds "px1:vc1 (VADP)" to both lists. "VCB_HOST=vc2" adds "px1 (VCB)" to the
		// domain list and "px1:vc2 (VCB)" to the display list. A value must have at least one
		// character after the key and its separator.
		GtObjectList ol = ClientConfigUtil.getProxyHosts(this);
		if (ol != null && ol.size() > 0) {
			GtAttr domain = new GtAttr("domain");
			GtAttr disdomain = new GtAttr("display_domain");
			String vc = null;
			for (GtObject obj : ol) {
				GtValue name = null;				
				GtValueList vl = null;
				name = gtpath.selectFirstValue(obj, "name");
				vl = gtpath.selectValues(obj, "application information");
				for (GtValue v: vl) {
					String proxyserver = name.getStringValue();
					String value = v.getStringValue();
					if (value.contains("VADP_HOST")) {
						if (value.length() > "VADP_HOST".length()+1) {
							vc = value.substring("VADP_HOST".length()+1);
							if (vc != null && vc.length() > 0) {
								proxyserver = name.getStringValue() + ":" + vc + " (" + "VADP" + ")";	
								// A display string that is already present is skipped, so the same
								// proxy and vCenter pair is offered only once.
								if (disdomain.getValueList() != null &&
										disdomain.getValueList().contains(new GtValue(proxyserver))) continue;
								domain.addValue(new GtValue(proxyserver));
								disdomain.addValue(new GtValue(proxyserver));
							}
						}
					} else if (value.contains("VCB_HOST")) {
						if (value.length() > "VCB_HOST".length()+1) {
							vc = value.substring("VCB_HOST".length()+1);
							if (vc != null && vc.length() > 0) {
								String pval = name.getStringValue() + " (" + "VCB" + ")";
								proxyserver = name.getStringValue() + ":" + vc + " (" + "VCB" + ")";
								if (disdomain.getValueList() != null &&
										disdomain.getValueList().contains(new GtValue(proxyserver))) continue;
								domain.addValue(new GtValue(pval));
								disdomain.addValue(new GtValue(proxyserver));
							}
						}
					}
				}
			}
			// The two lists are appended to the meta only when at least one proxy host was
			// returned.
			GtAttr domainAttr = gtpath.selectFirstAttr(metaObj, GTP_CLIENT_PROXY_VMARE_DOMAIN);
			GtAttr disdomainAttr = gtpath.selectFirstAttr(metaObj, GTP_CLIENT_PROXY_VMARE_DISPLAY_DOMAIN);
			domainAttr.addValueList(domain.getValueList());
			disdomainAttr.addValueList(disdomain.getValueList());
		}
			
	}
		
	/**
	 * Asks the server for the NSR client named host and reports whether any of its "application
	 * information" values contains VADP_HOST. A null host, an empty reply or any exception (which
	 * is logged) gives false.
	 */
	protected boolean isProxyVADP(GtValue host) {
		
			if (host == null) return false;
			
			try {	
				GtAttrList queryList = new GtAttrList();
				GtAttr attr = new GtAttr("name", host);
				queryList.addAttr(attr);
	            
				GtAttrList wantedList = new GtAttrList();
				wantedList.addAttr(new GtAttr("name", new GtValue("string")));
				wantedList.addAttr(new GtAttr("application information", new GtValue("string")));
	           
	            GtObjectList res = this.performRapQuery("NSR client", queryList, "networker/query_resources", wantedList);
				if (res == null || res.size() == 0) return false;
				GtObject obj = (GtObject) res.get(0);
	            GtValueList vl = GtPath.newInstance().selectValues(obj, "application information");
	            for (GtValue val : vl) {
	            	String s = val.getStringValue();
	            	if (s.contains("VADP_HOST")) {
	            		return true;
	            	}
	        	}
	            return false;
	     } catch (Exception e) {
	    	 Debug.println(e);
	    	 return false;
	     }
		 	
	 }

	/**
	 * Finds the virtual clients whose proxy is proxyHost with type VADP. The wanted-attribute list
	 * is sent empty. On failure an error dialog is shown and null is returned.
	 */
	public GtObjectList getVADPVirtualClients (String proxyHost) {
		GtObjectList res = null;
		try {
			GtObject query = new GtObject();
			query.addAttr(new GtAttr("server_name", new GtValue(getServer())));				
			GtAttrList queryAttrs = new GtAttrList();
			queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR client")));
			queryAttrs.addAttr(new GtAttr("virtual client", new GtValue("Yes")));				
			queryAttrs.addAttr(new GtAttr("Proxy backup host", new GtValue(proxyHost)));
			queryAttrs.addAttr(new GtAttr("Proxy backup type", new GtValue("VADP")));
			query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
	
			GtAttrList wantedAttrs = new GtAttrList();
	
			query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));
	
			String message = "networker/query_resources";
			res = getServiceProvider().sendMessage(message, query, message);
		} catch (Exception e) {
			GwtDialog.exceptionDialog(getServiceProvider(), e);
			return null;
		}
		return res;
	}
	
	/**
	 * For each returned NSR client, the VADP_HYPERVISOR values are replaced by
	 * "VADP_HYPERVISOR=<vCenterHost>" and the new "application information" is sent in an update
	 * addressed by the client's "resource identifier". Clients without application information are
	 * skipped. The first failure shows one dialog and stops the remaining updates.
	 */
	public void updateVADPVirtualClients(GtObjectList res, String vCenterHost) {
		try {
			if (res != null && res.size() > 0) {
				for (int i = 0;i < res.size(); i++) {
					GtAttrList al = ((GtObject) res.elementAt(i)).getAttrList();
					if (al.getAttr("type").getValueList().getFirstValue().getStringValue().equals("NSR client")) {
						GtValueList vlAppInfo = al.getAttr("application information").getValueList();
						if (vlAppInfo == null) continue;
						GtValueList vlNew = new GtValueList();

						//add everything except Hypervisor to the application information attribute
						for (GtValue val : vlAppInfo) {
							if (!(val.toString().contains("VADP_HYPERVISOR")))
								vlNew.add(val);
						}
						//add the new hypervisor attribute
						String newHypervisor = "VADP_HYPERVISOR" + "=" + vCenterHost;
						vlNew.add(new GtValue(newHypervisor));
						
						al.removeAttr("application information");
						GtAttr attrAppInfoNew = new GtAttr("application information");
						attrAppInfoNew.addValueList(vlNew);							
						al.addAttr(attrAppInfoNew);

						//now update this
						GtObject query = new GtObject();
						query.addAttr(new GtAttr("server_name", new GtValue(getServer())));								
						query.addAttr(new GtAttr("type", new GtValue("NSR client")));
						GtAttr resid = al.getAttr("resource identifier");
						
						query.addAttr(resid);
						query.addAttr(attrAppInfoNew);
						getServiceProvider().sendMessage("networker/update_resource", query);
					}
				}
			}
		} catch (Exception e) {
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		}
	}
	
	/**
	 * After a full editor commit on 7.6.2 and later, the committed client's name drives the update
	 * of its virtual clients.
	 */
	protected void processPostCommit() throws Exception {
		if (isNW762()) {
			GtPath gtpath = GtPath.newInstance();
			GtObject resource = getResourceEditorDialog().getPanel().getObject();
			String name = gtpath.selectFirstValue(resource, "name").getStringValue();
			updateProxyClients(name);
			
		}			
	}
	
	/**
	 * If the editor's object has several VADP_HOST entries, or none, nothing is sent.
	 */
	private void updateProxyClients(String name) throws Exception {
		/* 
		 * If the client has exactly one VADP_HOST entry, push its
		 * hypervisor to the virtual clients that use this proxy.
		 */		
		
		GtPath gtpath = GtPath.newInstance();
		GtObject resource = getResourceEditorDialog().getPanel().getObject();
		GtValueList appVl = gtpath.selectValues(resource, "application information");
		GtValueList vl = new GtValueList();
		
		for (GtValue val : appVl) {			
			String s = val.getStringValue();
			if (s.contains("VADP_HOST")) {
				vl.add(val);
			}
		}
		
		if(vl.size() == 1) { //valid entry
			String s = vl.getFirstValue().getStringValue();
			// The vCenter is the text after the first "=": "VADP_HOST=vc1" gives "vc1". It is
			// written to every VADP virtual client whose proxy host is this client's name.
			String vchost = s.substring(s.indexOf("=") + 1);
			// now query all the clients with PROXY_BACKUP_HOST = name
			GtObjectList res = getVADPVirtualClients(name);
			updateVADPVirtualClients(res, vchost);
		}
	}
	protected boolean isTableMinQuery() {
		// Always true for client tables.
		return true;
	}

	/**
	 * The three stored proxy columns all map to the single proxy panel column. That is the column
	 * name processMultiEditRow checks for when rebuilding "application information".
	 */
	public String getMappedColumnName(String columnName) {
		if (columnName.equals("Proxy backup type") ||
				columnName.equals("Proxy backup host") ||
				columnName.equals(NetWorkerConstants.NSR_SUBCLASS_PROXY_BACKUP)) {
			return "proxy_backup_panel";
		}
		return columnName;
	}

	/**
	 * method that verifies if the client is an Oracle backup client
	 * @param al, contains the attrlist of the client
	 * @return true, if client is oracle backup type or if it contains save sets with "RMAN:"
	 */
	public static boolean isOracleBackupClient(GtAttrList al) {
		// Both checks are exact and case-sensitive. An empty or null list is never Oracle.
		if (al == null || al.size() == 0) return false;
		GtValue val1 = al.getSingleValueForAttr("backup type");
		GtValue val2 = al.getSingleValueForAttr("save set");
		if (val1 != null && val1.getStringValue().equals("Oracle")) {
			return true;
		} else if (val2 != null && val2.getStringValue().startsWith("RMAN:")) {
			return true;
		}
		return false;
	}
	
	/**
	 * method that verifies if the Oracle backup client uses Legacy NMO library instead of SBT library
	 * @param node, contains the parent node
	 * @param clientName, client name
	 * @param al, attribute list of the client
	 * @return false, if the client's backup library type is SBT and true if its Legacy NMO 
	 */
	public static boolean isLegacyOracleBackupClient(RapResourceNode node, String clientName, GtAttrList al) {
		//assume that client uses Legacy NMO lib
		boolean isLegacyOraClient = true;
		// Clients that are not Oracle, and empty lists, are never legacy. For an Oracle client,
		// the answer stays true unless some entry of the client's "Recover" executable list has
		// backup type "Oracle". If the lookup throws, the error is logged and the client is
		// treated as legacy.
		if (al == null || al.size() == 0) return !isLegacyOraClient;
		if (!isOracleBackupClient(al)) return !isLegacyOraClient;
		try {
			//get executables
			GtObjectList res = RemoteAgentWizard.getExecutableList(node, clientName, "Recover");
			if (res != null && res.size() > 0) {
				for (int i = 0; i < res.size(); i++) {
					GtObject obj = (GtObject) res.objectAt(i);
					//get attributes from the executables list
					GtAttrList attrList = obj.getAttrList();
					String os = attrList.getSingleValueForAttr("backup type").getStringValue();
					if (os.equals("Oracle")) {
						//client is using SBT Oracle Client
						isLegacyOraClient = false;
					}
				}
			}
		} catch (Exception e) {
			Debug.println(e);
		}
		return isLegacyOraClient;
	}
	
	/**
	 * Answers the "inquiry_allow_drag" query with true, so client rows can always be dragged;
	 * every other command goes to the default table handling.
	 */
	public class ClientTableGtAction extends NavigationNode.DefaultTableGtAction {
		public ClientTableGtAction() {
			//drag drop
			super(ConfigNWClientNode.this);
		}

		public void gtActionPerformed(GtActionEvent actionEvent) {
			if (actionEvent.getCommand().equals("inquiry_allow_drag")) {
				actionEvent.respond(new Boolean(true));
			} else {
				super.gtActionPerformed(actionEvent);
			}
		}
	}
	
	/**
	 * Lets this node be used where the other package's ConfigNWClientNode type is expected, by
	 * forwarding these five calls to the wrapped node. Any method not overridden here runs the
	 * wrapper's own inherited code, not the real node's.
	 */
	public static class ConfigNWClientNodeWrapper extends COM.ralvarex.networker.config.ConfigNWClientNode {
		private ConfigNWClientNode realNode;

		public ConfigNWClientNodeWrapper(ConfigNWClientNode realNode) {
			this.realNode = realNode;
		}
		public GtObject fetchResourceMeta(boolean fetchInstance, String wizardType, boolean isLocal, GtObjectList hosts) throws Exception {
			return realNode.fetchResourceMeta(fetchInstance, wizardType, isLocal, hosts);
		}
		public GtObject handleResource(GtObject meta, GtObject resource, String type, boolean create) throws Exception {
			return realNode.handleResource(meta, resource, type, create);
		}
		public ServiceProvider getServiceProvider() {
			return realNode.getServiceProvider();
		}
		public String getServer() {
			return realNode.getServer();
		}
		public GtObjectList performRapQuery(String rapType, GtAttrList queryAttrs, String msgType, GtAttrList wantedAttrs) throws Exception {
			return realNode.performRapQuery(rapType, queryAttrs, msgType, wantedAttrs);
		}
	}

}
