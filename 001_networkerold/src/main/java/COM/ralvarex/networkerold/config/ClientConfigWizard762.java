/*
 * Drives a multi-page client-configuration wizard in its 762 variant. It routes each panel event
 * to the page object that owns it, rewires the page order as the user's choices change, and then
 * builds and submits the client resource through an undoable action. Page order lives in pageMap,
 * where each entry holds the index of the page that follows; every update* method edits entries
 * and then hands a clone to wizard.setNewPageMap. Application settings travel as "KEY=value"
 * strings in the "application information" attribute, and appInfo holds them parsed into a
 * key-to-array table, filled from the defaults and later merged with the proxy-host pages' input.
 * createCommonPages must run before initializeWizardPages or any event handler, since all of them
 * index commonPages.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class ClientConfigWizard762 extends ClientConfigWizard {
	/**
	 * Fixed indices for commonPages and pageMap. Slots 0 to 12 hold page objects, 13 and 14 are
	 * the review and finish positions, and 15 is both the array size and the first index past the
	 * common pages, which is pluginPageIdx's default.
	 */
	public static class Page {

		public static final int SELECT_CLIENT_AND_TYPE_762_PAGE			= 0;
		public static final int SHOW_CLIENT_AND_TYPE_PAGE 				= 1;
		public static final int SELECT_BACKUP_TYPE_PAGE 				= 2;
		public static final int CONFIGURE_VIRTUAL_CLIENT_PAGE 			= 3;
		public static final int SELECT_VCB_BACKUP_LEVEL 				= 4;
		public static final int CHOOSE_CLIENT_PROPERTIES 				= 5; 
		public static final int SPECIFY_BACKUP_GROUP 					= 6;
		public static final int STORAGE_NODE_AFFINITY 					= 7;
		public static final int SPECIFY_BACKUP_TARGET_PAGE		 		= 8;
		public static final int SELECT_VCB_BACKUP_LEVEL_762				= 9;
		public static final int SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS	= 10;
		public static final int SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS = 11;
		public static final int SPECIFY_PROXY_HOST_BACKUP_OPTION		= 12;
		public static final int REVIEW_PAGE 							= 13;
		public static final int FINISH_PAGE 							= 14;
		public static final int NUMBER_OF_COMMON_PAGES 					= 15;
	}
	
	/**
	 * Returned by getPageAfterPlugin; 5 equals Page.CHOOSE_CLIENT_PROPERTIES.
	 */
	public static int PAGE_AFTER_PLUGIN = 5;
	
	/**
	 * Values handed out by getClientActionPriority, getGroupActionPriority (also returned for
	 * policies) and getPlainClientActionPriority.
	 */
	public static final int CLIENT_ACTION_PRIORITY     	= 1000;
	public static final int GROUP_ACTION_PRIORITY      	= 2000;
	public static final int PLAIN_CLIENT_ACTION_PRIORITY = 4000;

	/**
	 * Index of the page whose pageMap entry is pointed at the plugin page once plugin pages exist;
	 * the update* methods move it between SELECT_BACKUP_TYPE_PAGE and SPECIFY_BACKUP_TARGET_PAGE.
	 */
	public int pageBeforePlugin = Page.SELECT_BACKUP_TYPE_PAGE;
	/**
	 * Starts at NUMBER_OF_COMMON_PAGES. The page-map updates treat a value above that as meaning
	 * plugin pages are present, even when isPluginWizardFetched reports false.
	 */
	public int pluginPageIdx = Page.NUMBER_OF_COMMON_PAGES;	//plugin page index
	
	/**
	 * Parsed "application information" entries, key to values. parseApplicationInfo resets and
	 * refills it from defaultValues, and addProxyHostAttrs lays page input over it, so keys the
	 * pages don't supply survive.
	 */
	private Hashtable<String, String[]> appInfo 	= new Hashtable<String, String[]>();
	/**
	 * Set by addProxyHostAttrs when exactly one VADP_HOST is chosen that the stored entries lack;
	 * invokeAction then pushes that host to this proxy's virtual clients.
	 */
	private String newVCenterHost = null;
    /** 
	 * Class constructor.
	 *
	 * @param p The <i>RapResourceNode</i> for this resource.
	 * @param create <b>true</b> if dialog should be in creation mode;
	 *               <b>false</b> if dialog should be in edit mode.
	 */
	public ClientConfigWizard762(RapResourceNode p, boolean create) {
		super(p, create);
	}
	
	/**
	 * Routes one panel event by its command: Next, Back, a sidebar click, dataChanged or
	 * selectionChanged, and by component name for anything else. Many branches also check the
	 * current page name, so a shared field name reaches the right page. A handler vetoes
	 * navigation with e.cancelEvent(), but super.gtActionPerformed still runs afterwards. The base
	 * class therefore sees every event except sign-on notices and events that arrive before the
	 * wizard exists.
	 */
	public void gtActionPerformed(GtActionEvent e) {

		// Sign-on and sign-off notices are dropped before anything else, so they never reach the
		// base class either.
		if(e.getCommand().equals("info_signed_on") ||
				e.getCommand().equals("info_signed_off"))
			return;

		if (wizard == null) {
			return;
		}

		if (e.getCommand().equals(GwtWizard.NEXT_BUTTON)) {
			
			// Leaving the pick-client page. A client on a virtual machine skips host validation
			// and the backup-type fetch; for other clients, an invalid host or a failed fetch
			// keeps the user on the page. isStateClearAlready is reset so the next name edit
			// clears state again.
			if (wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client_762")) {
				boolean goNextPage = true;
				isStateClearAlready = false;
				checkClientNameAlias();
				if (!isClientOnVirtualMachine()) {
					if(isValidClientHost()) {
						if(!fetchBackupTypeContents())
							goNextPage = false;
						else
							preProcessNextPage(e);
					}
					else
						goNextPage = false;
				}
				if(goNextPage) {
					// Only when the picked client differs from before are the page's values
					// committed and the route rebuilt for the chosen client type.
					if (isPickClientChanged()) {
						postProcessCurrentPage(e);
						updatePageMapAtPickClientPage();
					}				
					preProcessNextPage(e);
				}
				else 
					e.cancelEvent();
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client")) {
				// The route is rebuilt from the virtual-client choices before validation, so the
				// next page is taken from the updated map.
				updatePageMapAtConfigVcbClientPage();
				if (!postProcessCurrentPage(e))
					e.cancelEvent();
				else
					preProcessNextPage(e);
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_avail_backup_type")) {
				// A failed validation leaves the event uncancelled here. Plugin pages are fetched
				// only after the backup type is accepted, and the map update that links them runs
				// only when the fetch succeeds.
				if (postProcessCurrentPage(e)) {
					if (!fetchPluginWizardPages()) {
						e.cancelEvent();
					} else {
						updatePageMapAtBackupTypePage();
						preProcessNextPage(e);
					}
				}
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_sh_client")) {
				postProcessCurrentPage(e);
				preProcessNextPage(e);
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level_762")) {
				// Only validation runs here; the following page is not prepared.
				if (!postProcessCurrentPage(e))
					e.cancelEvent();	
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_specify_backup_target")) {
				// The route is rebuilt before validation, so the target choice decides whether the
				// level page or the plugin page comes next.
				updatePageMapBackupTargetPage();
				if (!postProcessCurrentPage(e))
					e.cancelEvent();
				else
					preProcessNextPage(e);				
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_sn_affinity")) {
				postProcessCurrentPage(e);
			} else if(wizard.getPageName(wizard.getNextPage()).equals("page_properties")) {
				preProcessNextPage(e);
			} else if(wizard.getPageName(wizard.getNextPage()).equals("page_groups")) {
				preProcessNextPage(e);
			} else if(wizard.getPageName(wizard.getNextPage()).equals("page_sn_affinity")) {
				preProcessNextPage(e);	
			} else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_proxy_host_backup_option")) {
				updatePageMapProxyHostBackupOptionPage();
				preProcessNextPage(e);
			}
		} else if (e.getCommand().equals(GwtWizard.BACK_BUTTON)) {
			// Next is re-enabled in case a page disabled it. The backup-type page and the 762
			// level page are prepared again on the way back, and a failure cancels the move.
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
			if ((wizard.getPageName(wizard.getPreviousPage()).equals("page_avail_backup_type")) || 
					(wizard.getPageName(wizard.getPreviousPage()).equals("page_vcb_client_backup_level_762"))) {
				if(!commonPages[wizard.getPreviousPage()].preProcessPage(e)) { 
					e.cancelEvent(); 
				}
			}
			// The Next button label is reset on every Back.
			wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		} else if (e.getCommand().equals("click") && e.getName().equals("Sidebar")) {
			
			// Sidebar jumps prepare the target page directly. An unknown sidebar id prepares
			// nothing but still resets the Next label.
			if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PICK_CLIENT_762_SIDEBAR)) {
				commonPages[Page.SELECT_CLIENT_AND_TYPE_762_PAGE].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_SHOW_CLIENT_SIDEBAR)) {
				commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PROPERTIES_SIDEBAR)) {
				commonPages[Page.CHOOSE_CLIENT_PROPERTIES].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_STORAGE_NODE_AFFINITY_SIDEBAR)) {
				commonPages[Page.STORAGE_NODE_AFFINITY].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_GROUPS_SIDEBAR)) {
				commonPages[Page.SPECIFY_BACKUP_GROUP].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_CONFIGURE_VCB_CLIENT_SIDEBAR)) {
				commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_BACKUP_TYPE_SIDEBAR)) {
				commonPages[Page.SELECT_BACKUP_TYPE_PAGE].preProcessPage(e);
			} else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PROPERTIES_SIDEBAR)) {
				commonPages[Page.CHOOSE_CLIENT_PROPERTIES].preProcessPage(e);
			} else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_VCB_CLIENT_BACKUP_LEVEL_762_SIDEBAR)) {
				commonPages[Page.SELECT_VCB_BACKUP_LEVEL_762].preProcessPage(e);
			} else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_SPECIFY_BACKUP_TARGET_SIDEBAR)) {
				commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].preProcessPage(e);
			}
			wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		} else if (e.getCommand().equals("dataChanged")) {
			// Name edits on the pick-client page clear earlier state once per visit.
			// isStateClearAlready stays true until Next is pressed again, so repeated edits clear
			// it only once.
			if (e.getName().equals("wizard_base.name") && wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client_762")) {
				if (!isStateClearAlready) {
					clearState(false);
					isStateClearAlready = true;
				}
				commonPages[Page.SELECT_CLIENT_AND_TYPE_762_PAGE].processPage(e);
			} else if(e.getName().equals("wizard_base.group_name")
					|| e.getName().equals("wizard_base.group_list") 
					|| e.getName().equals("wizard_base.client retries")) {
				commonPages[Page.SPECIFY_BACKUP_GROUP].processPage(e);
			} else if (e.getName().equals("wizard_base.Proxy backup host") && wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client")) {
				commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].processPage(e);
			} else if(e.getName().equals("wizard_base.storage_node_data")){
				commonPages[Page.STORAGE_NODE_AFFINITY].processPage(e);
			} else if (e.getName().equals("wizard_base.physical host")) {
				commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].processPage(e);
			} else if (e.getName().equals("wizard_base.save set") && wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level_762")) {
				commonPages[Page.SELECT_VCB_BACKUP_LEVEL_762].processPage(e);
			} else if ((e.getName().equals("wizard_base.esx server list") ||
					e.getName().equals("wizard_base.filesystem mount point")) && 
					wizard.getPageName(wizard.getCurrentPage()).
					equals("page_proxy_host_filesystem_snapshot_options")) {
				commonPages[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS].processPage(e);
			}
		} else if (e.getCommand().equals("selectionChanged")) {
			if (e.getName().equals("wizard_base.avail_app_data") && wizard.getPageName(wizard.getCurrentPage()).equals("page_avail_backup_type")) {
				commonPages[Page.SELECT_BACKUP_TYPE_PAGE].processPage(e);
			} else if (e.getName().equals("sn_radio_pane") && wizard.getPageName(wizard.getCurrentPage()).equals("page_sn_affinity")) {
				commonPages[Page.STORAGE_NODE_AFFINITY].processPage(e);
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_groups") && 
						(e.getName().equals("wizard_base.group_list") || e.getName().equals("page_groups"))) {
				commonPages[Page.SPECIFY_BACKUP_GROUP].processPage(e);
			} else if (e.getName().equals("wizard_base.De-duplication backup") && wizard.getPageName(wizard.getCurrentPage()).equals("page_enable_dedup")) {
				clearSidebarHyperLinks();
				if (!commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].processPage(e))
					e.cancelEvent();				
			} else if (e.getName().equals("pick client type pane") && wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client_762")) {
				clearState(true);
				isStateClearAlready = true;
				commonPages[Page.SELECT_CLIENT_AND_TYPE_762_PAGE].processPage(e);
			} else if (e.getName().equals("vcb backup type pane") && wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client")) {
				commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].processPage(e);				
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level_762")) {
				commonPages[Page.SELECT_VCB_BACKUP_LEVEL_762].processPage(e);
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_specify_backup_target")) {
				if (!commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].processPage(e))
					e.cancelEvent();
			} else if (e.getName().equals("wizard_base.configure proxy host for backup") && 
					wizard.getPageName(wizard.getCurrentPage()).equals("page_proxy_host_backup_option")) {
				clearSidebarHyperLinks();
				updatePageMapProxyHostBackupOptionPage();
			} else if (e.getName().equals("vcb backup type pane") && !create && wizard.getPageName(wizard.getCurrentPage()).equals("page_sh_client")) {
				if (!isVCB && ((getRemoteAgentBackupType() == null) || !isSupportedRAConfigType(getRemoteAgentHost(), getRemoteAgentBackupType()))) {
					setRemoteAgentBackupType(null);
					updatePageMapAtShowPageForNoType();
					if (!isProxyHost()) {
						if(fetchBackupTypeContents())
							commonPages[Page.SELECT_BACKUP_TYPE_PAGE].preProcessPage(e);
						else
							e.cancelEvent();
					}
				} else if (!isVCB && isPluginNeededForModify()) {
					if (getRemoteAgent() == null) {
						updatePageMapAtShowClientPage();
						if (!moveIntoPlugin()) {
							wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
							clearSidebarHyperLinks();
							e.cancelEvent();
						} else {
							// The route is rebuilt again after moveIntoPlugin has run, before the
							// review page is set as the furthest page.
							updatePageMapAtShowClientPage();
							wizard.setFurthestPage(getReviewAndAcceptPage(pageMap));
							wizard.setNewPageMap(pageMap, -3);
						}
					}
				} else {
					wizard.setFurthestPage(getReviewAndAcceptPage(pageMap));
					wizard.setNewPageMap(pageMap, -3);
				}
			}
		} else if (e.getName().equals("wizard_base.browse_policy_add") ||
				e.getName().equals("wizard_base.retention_policy_add")) {
			commonPages[Page.CHOOSE_CLIENT_PROPERTIES].processPage(e);
		} else if (e.getName().equals("new esx server button")) {
			commonPages[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS].processPage(e);
		} else if(e.getName().equals("sn_up_btn") || e.getName().equals("sn_down_btn") ||
				e.getName().equals("sn_rec_up_btn") || e.getName().equals("sn_rec_down_btn")) {
			// moveStorageNode reorders the storage-node lists, using the button name to pick the
			// list and direction.
			moveStorageNode(e.getName());
		} else if (e.getName().equals("transport_mode_up_btn") || e.getName().equals("transport_mode_down_btn")) {
			moveTransportMode(e.getName());
		}

		super.gtActionPerformed(e);
	}
	
	/**
	 * Moves the selected transport mode one place up or down in the list held in
	 * "wizard_base.transport modes list", then writes the attribute and selection back. For
	 * example, take SAN, hotadd(Virtual Proxy), NBDSSL(Secure Socket IP), NBD(IP) with the third
	 * selected: up gives SAN, NBDSSL(Secure Socket IP), hotadd(Virtual Proxy), NBD(IP). Nothing
	 * changes when the attribute or selection is missing, the mode isn't found, or it already sits
	 * at the end it would move past.
	 */
	protected void moveTransportMode(String btnName) {
		boolean up = true;

		if (btnName.equals("transport_mode_down_btn")) {
			up = false;
		}

		GtValueList modeList = new GtValueList();
		GtAttr modeAttr = wizard.getPanel().getAttr("wizard_base.transport modes list");
		if (modeAttr != null) {
			modeList = modeAttr.getValueList().getFirstValue().getAttrListValue().getAttr("transport modes list").getValueList();
		} else {
			return;
		}

		GtAttr modeSel = wizard.getPanel().getSelection("wizard_base.transport modes list");
		if (modeSel == null) {
			return;
		}

		String mode = modeSel.getValueList().getFirstValue().getAttrListValue().findAttr("transport modes list").getValueList().getFirstValue().getStringValue();
		boolean found = false; int idx = 0;
		for (idx = 0; idx < modeList.size(); idx++) {
			if (modeList.elementAt(idx).getStringValue().equals(mode)) {
				found = true;
				break;
			}
		}
		
		if (!found || (up && idx == 0) || (!up && idx == modeList.size() - 1)) {
			return;
		}
		
		String modeCopy = modeList.elementAt(idx).getStringValue();
		GtValue modeVal = new GtValue(modeCopy);
		
		// The value is removed before a new one with the same text is inserted, so the target
		// index refers to the shortened list. With four items, removing index 2 and inserting at 1
		// places it just ahead of its old neighbour.
		modeList.removeElementAt(idx);

		int newIdx = 0;
		if (up) {
			newIdx = idx - 1;
		} else {
			newIdx = idx + 1;
		}
		modeList.insertElementAt(modeVal, newIdx);
		// The outer attribute is written back to the panel, then the saved selection is restored.
		wizard.getPanel().setAttr("wizard_base.transport modes list", modeAttr);
		wizard.getPanel().setSelection("wizard_base.transport modes list", modeSel);
		
		return;
	}
	
	/**
	 * Undoable action that creates or modifies the client from all page inputs, describes itself
	 * for the review page, and can roll the change back. The client name is fixed at construction,
	 * so the remote-agent host must be set before the action is built.
	 */
	public class CreateClient762Action extends CreateClientAction {
		private GtAttrList pluginReviewContents;
		private GtObject newResource = null;
		private GtObject updatedResource = null;
		private String clientName;

		public CreateClient762Action(GtAttrList pluginReviewContents) {
			super();
			this.pluginReviewContents = pluginReviewContents;
			// The remote-agent host, when present, takes precedence over the name from the
			// pick-client page.
			clientName = getRemoteAgentHost() != null ? getRemoteAgentHost() : getClientName();
		}

		public String getName() {
			return create ? "Create Client" : "Modify Client";
		}

		public String getActionTitle() {
			Object[] arguments = { clientName };
			if (create) {
				return GstMessageFormat.format(I18N.JI18N(66840,"Adding new client \"{0}\"") ,arguments );
			} else {
				return GstMessageFormat.format(I18N.JI18N(66841,"Modifying client \"{0}\"") , arguments );
			}
		}

		public int getPriority() {
			return getClientActionPriority();
		}

		/**
		 * Builds the HTML review table: the plugin review contents, if any, then the common pages.
		 */
		public String getReviewContents() {
			boolean proxyHost = isProxyHost();
			
			StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");

			// Plugin rows appear for any non-proxy client, and for a proxy host only when it is
			// configured for backup.
			if(!proxyHost || (proxyHost && isConfigProxyHostForBackup())) {
				if(pluginReviewContents != null) {
					for (int i = 0; i < pluginReviewContents.size(); i++) {
						GtAttr attr = (GtAttr) pluginReviewContents.elementAt(i);
						addReviewItem(results, attr.getName(), formatValueLists(attr.getValueList()));
					}
				}
			}
			
			// Both helpers append their rows and close the table opened above.
			if (proxyHost) {
				getProxyHostReviewContents(results);
			} else {
				getNonProxyHostReviewContents(results);
			}

			return results.toString();
		}

		/**
		 * Assembles the resource and submits it through handleResource, returning a success
		 * message. Create mode starts from a copy of the defaults plus the pick-client page; edit
		 * mode adds the stored resource identifier. updatedResource keeps a copy of exactly what
		 * is sent, for undo.
		 */
		public String invokeAction() throws Exception {
			GtAttrList al = null;
			GtObject resource = new GtObject();
			// Cleared first, so in edit mode a failure before the copy below leaves undo nothing
			// to revert.
			updatedResource = null;
			
			if (create) {
				resource.addAttrList(defaultValues.makeCopy());
				al = commonPages[Page.SELECT_CLIENT_AND_TYPE_762_PAGE].getPageAttrs();
				if(al != null && al.size() > 0) {
					resource.addAttrList(al);
				}
			}

			resource.addAttr(new GtAttr("name", new GtValue(clientName)));
			if(isProxyHost()){
				addProxyHostAttrs(resource);
			} else {
				addNonProxyHostAttrs(resource);			
			}
			
			// Any save set containing a non-ASCII character adds a "Save operations" value:
			// utf8path mode for a Windows client, nativepath otherwise. One hit is enough, so the
			// loop stops at the first.
			boolean isNonAscii = false;
			GtValueList savesets = GtPath.newInstance().selectValues(resource, "save set");
			for (GtValue ss : savesets) {
				if (I18N.isStringNonAscii(ss.getStringValue())) {
					isNonAscii = true;
					break;
				}
			}

			if (isNonAscii) {
				String saveOps = "I18N:mode=nativepath";
				if (isWinClient()) {
					saveOps = "I18N:mode=utf8path";
				}

				resource.addAttr(new GtAttr("Save operations", new GtValue(saveOps)));
			}

			if( !create ) {
				GtAttr resid = defaultValues.getAttr("resource identifier");
				resource.addAttr(resid);
			}
			// The copy is taken before submission; undo later compares it against the defaults.
			updatedResource = resource.makeCopy();

			if(create) {
				newResource = handleResource(clientMeta, resource, "NSR client", create);
			} else if (!commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].getUserConfirmation()) {
				newResource = handleResource(clientMeta, resource, "NSR client", create);
			} else {
				int tryCnt = 2;
				while (tryCnt > 0) {
					try {
						tryCnt--;
						newResource = handleResource(clientMeta, resource, "NSR client", create);
						break;
					} catch (Exception e) {
						if (tryCnt == 0) {
							throw e;
						}
					}
				}
			}

			String retMsg = null;
			Object[] arguments = { clientName };
			if( create ) {
				retMsg = GstMessageFormat.format(I18N.JI18N(66842, "Successfully added new client \"{0}\""), arguments);
			} else {
				retMsg = GstMessageFormat.format(I18N.JI18N(66843, "Successfully modified client \"{0}\""), arguments);
			}
			
			// This runs after submission, and newVCenterHost is set by addProxyHostAttrs during
			// the build above. This proxy's virtual clients are updated to the new host. Failures
			// are logged and shown in a dialog but don't change the returned success message.
			if(isProxyHost() && newVCenterHost != null) {
				GtObjectList res = new GtObjectList();
				GtValueList clientVl = new GtValueList();
				try {
					res = ((ConfigNWClientNode)(node)).getVADPVirtualClients(clientName);
					if(res != null && res.size() > 0) {
						for(int i=0; i<res.size(); i++) {
							// The names are collected only for the log lines.
							clientVl.addValue(res.elementAt(i).getAttrList().getAttr("name").getValueList().getFirstValue());
						}
						((ConfigNWClientNode)(node)).updateVADPVirtualClients(res, newVCenterHost);
						Debug.println(2, "The vCenter '"+newVCenterHost+"' is successfully updated to these clients VADP_HYPERVISOR: '"+clientVl.valueListToString() + "'.");
					}
				} catch (Exception e) {
					Debug.println(0, "The vCenter '"+newVCenterHost+"' is FAILED to update to these clients VADP_HYPERVISOR: '"+clientVl.valueListToString() + "'.");
					GwtDialog.exceptionDialog(node.getServiceProvider() , e);
				}
			}
			
			return retMsg;
		}
		
		/**
		 * Adds rows in route order: pick-client (create only), backup type, virtual-client pages,
		 * then target, properties, group and storage node, and closes the table. A virtual-machine
		 * client not on traditional backup shows its type as "Filesystem" and lists both
		 * virtual-client pages.
		 */
		private void getNonProxyHostReviewContents(StringBuffer results) {
			if(create) {
				results.append(commonPages[Page.SELECT_CLIENT_AND_TYPE_762_PAGE].getReviewContents());
			}

			if(!isClientOnVirtualMachine()) {
				addReviewItem(results, I18N.JI18N(16469, "Backup Type"), getRemoteAgentBackupType());				
			} else {			
				if(isTraditionBackup()) {
					addReviewItem(results, I18N.JI18N(16469, "Backup Type"), getRemoteAgentBackupType());
					results.append(commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].getReviewContents());
				} else {				
					addReviewItem(results, I18N.JI18N(16469, "Backup Type"), "Filesystem");
					results.append(commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].getReviewContents());
					results.append(commonPages[Page.SELECT_VCB_BACKUP_LEVEL_762].getReviewContents());
				}
			}
			results.append(commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].getReviewContents());
			results.append(commonPages[Page.CHOOSE_CLIENT_PROPERTIES].getReviewContents());
			results.append(commonPages[Page.SPECIFY_BACKUP_GROUP].getReviewContents());
			results.append(commonPages[Page.STORAGE_NODE_AFFINITY].getReviewContents());		

			results.append("</table>");
		}
		
		/**
		 * The snapshot and retry pages are always listed. The client-backup pages appear only when
		 * the proxy is configured for backup, and the backup-type row also needs a chosen type.
		 */
		private void getProxyHostReviewContents(StringBuffer results) {
			if(create) {
				results.append(commonPages[Page.SELECT_CLIENT_AND_TYPE_762_PAGE].getReviewContents());
			}
			if (isConfigProxyHostForBackup() && getRemoteAgentBackupType() != null) { 
				addReviewItem(results, I18N.JI18N(16469, "Backup Type"), getRemoteAgentBackupType());
			}
			results.append(commonPages[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS].getReviewContents());
			results.append(commonPages[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS].getReviewContents());
			if (isConfigProxyHostForBackup()) {
				results.append(commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].getReviewContents());
				results.append(commonPages[Page.CHOOSE_CLIENT_PROPERTIES].getReviewContents());
				results.append(commonPages[Page.SPECIFY_BACKUP_GROUP].getReviewContents());
				results.append(commonPages[Page.STORAGE_NODE_AFFINITY].getReviewContents());
			}
			results.append("</table>");
			
		}
		
		/**
		 * Adds page attributes in a fixed order: remote-agent create attributes, group,
		 * virtual-client page, level page, properties, storage node, backup target. Null or empty
		 * page lists are skipped. Application information from the virtual-client pages goes
		 * through updateAppInfoAttrs, so each of those pages replaces only entries for its own
		 * key.
		 */
		private void addNonProxyHostAttrs(GtObject resource){
			GtAttrList al = null;

			if (getRemoteAgent() != null) {
				resource.addAttrList(getRemoteAgent().getClientCreateAttrs());
			}
			al = commonPages[Page.SPECIFY_BACKUP_GROUP].getPageAttrs();
			if(al != null && al.size() > 0) {
				resource.addAttrList(al);
			}
			
			al = commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].getPageAttrs();
			if (al != null && al.size() > 0) {
				updateAppInfoAttrs(resource, al, "VADP_HYPERVISOR");
			}
			// The 762 level page is used when the virtual backup type is GTV_VCB_BACKUP_762 and is
			// merged under VADP_VM_NAME; any other non-traditional type adds the older level page
			// unchanged.
			if (isClientOnVirtualMachine() && !isTraditionBackup()) {
				if(getVirtualClientBackupType().equals(NetWorkerConstants.GTV_VCB_BACKUP_762)) {
					al = commonPages[Page.SELECT_VCB_BACKUP_LEVEL_762].getPageAttrs();
					updateAppInfoAttrs(resource, al, "VADP_VM_NAME");
				}
				else {
					al = commonPages[Page.SELECT_VCB_BACKUP_LEVEL].getPageAttrs();
					if (al != null && al.size() > 0) {
						resource.addAttrList(al);
					}
				}
			}			

			al = commonPages[Page.CHOOSE_CLIENT_PROPERTIES].getPageAttrs();
			if(al != null && al.size() > 0) {
				resource.addAttrList(al);
			}
			al = commonPages[Page.STORAGE_NODE_AFFINITY].getPageAttrs();
			if(al != null && al.size() > 0) {
				resource.addAttrList(al);
			}
			
			al = commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].getPageAttrs(); 
			if (al != null && al.size() > 0) {
				resource.addAttrList(al);
			}
		}
		
		
		/**
		 * Builds the proxy-host attributes. Application information from the snapshot-options and
		 * retry-options pages is merged, parsed into newAppInfo and laid over appInfo. Keys from
		 * the pages replace the stored arrays, while stored keys the pages don't supply are kept.
		 * The merged table is then turned back into one attribute. Both pages are expected to
		 * supply an "application information" attribute.
		 */
		private void addProxyHostAttrs(GtObject resource){
			GtAttr attr = new GtAttr();
			GtAttrList al = new GtAttrList();
			
			GtAttrList fsAl = commonPages[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS].getPageAttrs();
			GtAttr fsAttr = fsAl.getAttr("application information");
			GtValueList fsVl = new GtValueList();
			if(fsAttr.getValueList() != null && fsAttr.getValueList().size() > 0) {
				fsVl = fsAttr.getValueList();
			}
			
			GtAttrList retryAl = commonPages[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS].getPageAttrs();
			GtAttr retryAttr = retryAl.getAttr("application information");
			GtValueList retryVl = new GtValueList();
			if(retryAttr.getValueList() != null && retryAttr.getValueList().size() > 0) {
				retryVl = retryAttr.getValueList();
			}
			
			// The retry page's values are merged into the snapshot page's list, which is then
			// parsed as one.
			fsVl.merge(retryVl);
		    
			Hashtable<String, String[]> newAppInfo = new Hashtable<String, String[]>();
			attr = new GtAttr("application information");
			attr.addValueList(fsVl);
			convertAppInfoToHashTbl(newAppInfo, attr);
			String[] selectedVCenterHosts = newAppInfo.get("VADP_HOST");
			// Only a single chosen host counts. With old VADP_HOST entries {vc1}, choosing VC1
			// records nothing because the match ignores case; choosing vc2 records vc2.
			if(selectedVCenterHosts != null && selectedVCenterHosts.length == 1 && isNewVCenterHost(appInfo.get("VADP_HOST"), selectedVCenterHosts[0])) {
				newVCenterHost = selectedVCenterHosts[0];
			}
			
			// putAll replaces whole arrays per key, so two old VADP_HOST entries become exactly
			// the newly chosen ones.
			appInfo.putAll(newAppInfo);

			al = ConvertAppInfoToAttrList(appInfo);
			resource.addAttrList(al);
			
			// When the proxy is configured for backup, it also gets remote-agent, backup type,
			// group, properties, target and storage-node attributes, and an edit also sets the
			// backup command.
			if (isConfigProxyHostForBackup()) {
				if (getRemoteAgent() != null) {
					resource.addAttrList(getRemoteAgent().getClientCreateAttrs());
				}
				attr = new GtAttr("backup type", new GtValue(getRemoteAgentBackupType()));
				al = new GtAttrList();
				al.add(attr);
				resource.addAttrList(al);
				
				al = commonPages[Page.SPECIFY_BACKUP_GROUP].getPageAttrs();
				if (al != null && al.size() > 0) {
					resource.addAttrList(al);
				}				
				
				al = commonPages[Page.CHOOSE_CLIENT_PROPERTIES].getPageAttrs();
				if (al != null && al.size() > 0) {
					resource.addAttrList(al);
				}				
				
				al = commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].getPageAttrs();
				if (al != null && al.size() > 0) {
					resource.addAttrList(al);
				}
				
				al = commonPages[Page.STORAGE_NODE_AFFINITY].getPageAttrs();
				if (al != null && al.size() > 0) {
					resource.addAttrList(al);
				}				

				if(!create){
					attr = new GtAttr("backup command", new GtValue("nsrvadp_save"));
					al = new GtAttrList();
					al.add(attr);
					resource.addAttrList(al);
				}
			} else /* not config a backup type for proxy host */ {
				// When it is not configured for backup, a create replaces the first "group"
				// attribute in the resource in place. An edit adds "backup type" and "backup
				// command" attributes built with the same two-argument form and 6 that
				// setWizardSpecificAttrs uses.
				if (create) {
					GtAttrList tmpAl = resource.getAttrList();
                    for(int i=0; i<tmpAl.size(); i++) {
                        attr = (GtAttr)tmpAl.elementAt(i);
                        if(attr.getName().equals("group")) {
                            attr = new GtAttr("group", 6);
                            tmpAl.setElementAt(attr, i);
                            break;
                        }
                    }
				} else {
					attr = new GtAttr("backup type", 6);
					al = new GtAttrList();
					al.add(attr);
					resource.addAttrList(al);
					
					attr = new GtAttr("backup command", 6);
					al = new GtAttrList();
					al.add(attr);
					resource.addAttrList(al);
				}
			}
			
		}

		/**
		 * Adds a page's attributes to the resource, merging its "application information" with the
		 * one already there so that only entries containing appInfoName come from the page. If
		 * either side lacks that attribute or its values, the page list is added unchanged.
		 * Example: existing VADP_HYPERVISOR=a and VADP_BACKUPROOT=x, page value VADP_HYPERVISOR=b
		 * and name VADP_HYPERVISOR give VADP_HYPERVISOR=b, then VADP_BACKUPROOT=x.
		 */
		private void updateAppInfoAttrs(GtObject resource, GtAttrList al, String appInfoName) {
			if (al == null || al.size() == 0)
				return;
			GtAttr attrNew = al.getAttr("application information");
			GtAttr attrExist = resource.getAttrList().getAttr("application information");
			if (attrNew == null || attrNew.getValueList() == null || 
					attrExist == null || attrExist.getValueList() == null) {
				resource.addAttrList(al);
				return;
			}
			GtAttrList alNew = new GtAttrList();
			// Every other page attribute is added first, without the application information.
			for (GtAttr attr : al) {
				if (!attr.getName().equals("application information"))
					alNew.add(attr);
			}
			resource.addAttrList(alNew);
			
			GtValueList vlNew = new GtValueList();
			// At most one matching page value is kept, and the match is a substring test on the
			// value's text.
			for (GtValue val : attrNew.getValueList()) {
				if (val.toString().contains(appInfoName)) {
					vlNew.add(val);
					break;
				}
			}
			for (GtValue val : attrExist.getValueList()) {
				if (!val.toString().contains(appInfoName)) {
					vlNew.add(val);
				}
			}
			attrNew = new GtAttr("application information");
			attrNew.addValueList(vlNew);
			alNew = new GtAttrList();
			alNew.add(attrNew);
			resource.addAttrList(alNew);
			return;
		}
		
		/**
		 * True when vCenterNew is absent from vCentersOld, ignoring case; false for a null new
		 * name, and true when there is no old list.
		 */
		private boolean isNewVCenterHost(String[] vCentersOld, String vCenterNew) {
			boolean isNewVCenter = true;
			if(vCenterNew == null)
				return !isNewVCenter;
			if (vCentersOld == null || vCentersOld.length == 0)
				return isNewVCenter;
			for (String s : vCentersOld) {
				if (s.equalsIgnoreCase(vCenterNew)) {
					isNewVCenter = false;
					break;
				}
			}
			return isNewVCenter;
		}

		/**
		 * In create mode, sends node.getMessage(6) with the server name (if any), the resource
		 * type and the created resource's identifier, so it relies on invokeAction having set
		 * newResource. In edit mode, once invokeAction has recorded updatedResource, the
		 * differences from a copy of the defaults are sent through handleResource under the same
		 * identifier.
		 */
		public String undo() throws Exception {
			if (create) {
				GtObject query = new GtObject();
				if (node.getServer() != null) {
					query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
				}
				query.addAttr(new GtAttr("type", new GtValue("NSR client")));
				query.addAttr(newResource.getAttrList().findAttr("resource identifier"));
				getServiceProvider().sendMessage(node.getMessage(6), query);
			} else {
				if (updatedResource != null) {
					// If the updatedResource is not null, then we go through the difference and see 
					// we remove whatever was changed
					GtAttrList origAl = defaultValues.makeCopy();
					GtAttrList newAl = updatedResource.getAttrList();
					if (newAl != null && newAl.size() > 0) {
						// Int this function we compare the two lists and see, if there are changes
						// and then we create aan attribute list
						GtAttrList undoAttrList = compareAttrList(newAl, origAl);
						if (undoAttrList != null && undoAttrList.size() > 0) {
							GtObject undoResource = new GtObject();
							GtAttr resid = newAl.getAttr("resource identifier");
							undoAttrList.addAttr(resid);
							undoResource.addAttrList(undoAttrList);
                            newResource = handleResource(clientMeta, undoResource, "NSR client", create);							
						}							
					}
				}
			}			
			// The message names the client the same way as the rest of this action.
			Object[] arguments = { clientName };
			return GstMessageFormat.format(I18N.JI18N(66844, "Successfully rolled back client \"{0}\""), arguments)  + "<BR>";
		}
	}
	
	/**
	 * Prepares backup-target and snapshot-option state, plus the virtual-client selections in edit
	 * mode, before the base class initializes; the result is whatever the base returns.
	 */
	public boolean initializeWizardContext() {	
		initializeBackupTarget();
		initializeFileSystemSnapshotOptions();
		if (!create) {
			initializeVcbSelections();
		}
		return  super.initializeWizardContext();
	}
	
	/**
	 * Sets the "vcb backup type pane" selection from attr's first value. "VADP" or "VCB" selects
	 * GTV_VCB_BACKUP_762 and returns that value; anything else, including no values, selects
	 * traditional backup and returns null.
	 */
	protected GtValue selectVCBackupType(GtAttr attr) {
		GtValue proxyType = null;
		if (attr.getValueList() != null) {
			GtValue val = attr.getValueList().getFirstValue();
			if(val != null && (val.getStringValue().equals("VADP") || val.getStringValue().equals("VCB"))) {
				proxyType = new GtValue(NetWorkerConstants.GTV_VCB_BACKUP_762);
			}
		}			
		GtAttrList al = new GtAttrList();
		if (proxyType == null) {
			al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_TRADITIONAL_BACKUP)));			
		} else {
			al.addAttr(new GtAttr("select", proxyType));
		}
		wizard.getPanel().updateMeta(new GtAttr("vcb backup type pane", new GtValue(al)));
		return proxyType;
	}
	
	/**
	 * Uses the VADP-specific lookup of the default proxy backup host.
	 */
	@Override
	protected GtAttr getDefaultProxyBackupHost(GtAttrList defaultValues) {
		return getDefaultVADPProxyBackupHost(defaultValues);
	}
	
	/**
	 * In edit mode, ticks "configure proxy host for backup" when the stored defaults already hold
	 * a backup type; in create mode the panel is left untouched.
	 */
	public void initializeFileSystemSnapshotOptions() {
		GtAttrList al = new GtAttrList();
		al = new GtAttrList();
		if (!create) {
			GtAttr attr = new GtAttr("configure proxy host for backup", new GtValue(!isProxyHostHasNoType()));
			al.addAttr(attr);
			GtAttr selAttr = new GtAttr("wizard_base", new GtValue(al));
			wizard.getPanel().setAttr("wizard_base.configure proxy host for backup", selAttr);
		}
	}

	/**
	 * Rebuilds appInfo from the stored "application information"; when that attribute is missing
	 * or has no values, appInfo stays empty.
	 */
	private void parseApplicationInfo() {
		// reset before reading the values from defaultValues
		appInfo = new Hashtable<String, String[]>();
		
		GtAttr attr = defaultValues.getAttr("application information");
		//check if attr already exists, for modify case
		if (attr == null || attr.getValueList() == null || attr.getValueList().size() == 0)
			return;
		convertAppInfoToHashTbl(appInfo, attr);
	}
	
	/**
	 * Parses "KEY=value" strings into the table. VADP_TRANSPORT_MODE values are split on | and
	 * turned into display names, so "VADP_TRANSPORT_MODE=san|nbd" gives SAN and NBD(IP). A
	 * repeated key has its values appended: VADP_HOST=h1 then VADP_HOST=h2 gives h1, h2. A string
	 * that doesn't split into exactly two parts, such as "KEY" or "KEY=" (split drops a trailing
	 * empty part), stores an empty array under its first part.
	 */
	private void convertAppInfoToHashTbl(Hashtable<String, String[]> appInfo, GtAttr attr) {
		for (GtValue val : attr.getValueList()) {
			String[] str = val.getStringValue().split("=");
			if (str.length == 2) {
				String[] appValues = null;
				// indexOf > 0 requires a | after the first character. A single mode goes through
				// the else branch and is still converted.
				if (str[0].equals("VADP_TRANSPORT_MODE") && str[1].indexOf("|") > 0) {
					appValues = parseAppInfoValues(str[1], "|");
				} else {
					appValues = new String[1];
					if(str[0].equals("VADP_TRANSPORT_MODE")) {
						appValues[0] = convertToDisplay(str[1]);
					} else {
						appValues[0] = str[1];
					}
				}
				// An existing empty array is replaced rather than merged.
				if (appInfo.get(str[0]) != null) {
					String[] oldStr = appInfo.get(str[0]);
					if (oldStr != null && oldStr.length > 0) {
						String[] newStr = mergeArray(oldStr, appValues);
						appInfo.put(str[0], newStr);
					} else {
						appInfo.put(str[0], appValues);
					}
				} else {
					appInfo.put(str[0], appValues);
				}
			} else {
				String[] emptyStr = new String[0];
				appInfo.put(str[0], emptyStr);
			}
		}
	}
	
	/**
	 * Turns the table back into one "application information" attribute. VADP_TRANSPORT_MODE
	 * becomes a single value, converted back and joined by |, and is left out when empty.
	 * VADP_HOST gives one value per host. Any other key gives "KEY=first value", or just the key
	 * when its array is empty, so further values are dropped. Value order follows the Hashtable's
	 * key iteration.
	 */
	private GtAttrList ConvertAppInfoToAttrList(Hashtable<String, String[]> appInfo) {
		GtValueList vl = new GtValueList();
		Set<String> set = appInfo.keySet();
		Iterator<String> itr = set.iterator();
		GtValue val = null;
		String valStr = null;
		while (itr.hasNext()) {
			String key = itr.next();
			if(key.equals("VADP_HOST") || key.equals("VADP_TRANSPORT_MODE")) {
				if(key.equals("VADP_TRANSPORT_MODE")) {
					String[] modeStr = appInfo.get(key);
					String str = null;
					for(String mode: modeStr) {
						if(str != null) {
							str = str + "|" + convertToOriginal(mode);
						} else {
							str = convertToOriginal(mode);
						}
					}
					if (str != null) {
						valStr = key + "=" + str;
						val = new GtValue(valStr);
						vl.add(val);
					}
				} else if (key.equals("VADP_HOST")) {
					String[] esx = appInfo.get(key);
					String str = null;
					for(String host: esx) {
						str = key + "=" + host;
						val = new GtValue(str);
						vl.add(val);
					}	
				}	
			} else {
				if (appInfo.get(key).length > 0) {
					valStr = key + "=" + appInfo.get(key)[0];
				} else {
					valStr = key;
				}
				val = new GtValue(valStr);
				vl.add(val);
			}
		}
		
		GtAttr attr = new GtAttr("application information");
		attr.addValueList(vl);
		GtAttrList al = new GtAttrList();
		al.add(attr);
		return al;
		
	}

	/**
	 * Splits appStr on sep and converts each piece to its display name. The first loop counts
	 * pieces, one more than the separators after index 0, so "san|nbd|hotadd" counts 3; the second
	 * loop fills the array. A string without sep comes back as one unconverted element.
	 */
	private String[] parseAppInfoValues(String appStr, String sep) {
		String[] subStr = null;
		if (!appStr.contains(sep)) {
			subStr = new String[1];
			subStr[0] = appStr;
			return subStr;
		}
		
		int cnt = 0;
		int idx = 0;	
		while (idx < appStr.length()) {
			cnt++;
			idx = appStr.indexOf(sep, idx+1);
			if (idx < 0)
				break;
		}
		
		subStr = new String[cnt];
		String mode = null;
		int start = 0;
		int end = 0;
		int j = 0;
		while (start < appStr.length()) {
			end = appStr.indexOf(sep, start);
			if (end < 0) {
				mode = convertToDisplay(appStr.substring(start));
				subStr[j] = mode;
				break;
			}
			
			mode = convertToDisplay(appStr.substring(start, end));
			subStr[j] = mode;
			start = end + 1;
			j++;
		}
		
		return subStr;
	}
	
	/**
	 * Maps the four stored transport codes to the names shown in the list. convertToOriginal is
	 * its inverse, and unknown strings pass through both unchanged.
	 */
	private String convertToDisplay(String str) {
		String displayStr = str;
		if (str.equals("san")) {
			displayStr = "SAN";
		} else if (str.equals("hotadd")) {
			displayStr = "hotadd(Virtual Proxy)";
		} else if (str.equals("nbd")) {
			displayStr = "NBD(IP)";
		} else if (str.equals("nbdssl")) {
			displayStr = "NBDSSL(Secure Socket IP)";
		}
		
		return displayStr;
	}
	
	private String convertToOriginal(String str) {
		String origStr = str;
		if (str.equals("SAN")) {
			origStr = "san";
		} else if (str.equals("hotadd(Virtual Proxy)")) {
			origStr = "hotadd";
		} else if (str.equals("NBD(IP)")) {
			origStr = "nbd";
		} else if (str.equals("NBDSSL(Secure Socket IP)")) {
			origStr = "nbdssl";
		}
		
		return origStr;
	}
	
	/**
	 * Returns s1 followed by s2. After the first loop, i equals s1.length, which is the offset for
	 * s2.
	 */
	private String[] mergeArray(String[] s1, String[] s2) {
		String[] newStr = new String[s1.length + s2.length]; 
		
		int i;
		for (i=0; i<s1.length; i++) {
			newStr[i] = s1[i];
		}
		
		for (int j=0; j<s2.length; j++) {
			newStr[j+i] = s2[j];
		}
		
		return newStr;
	}
	
	/**
	 * Copies wizard-specific defaults into al, reads the stored application information into
	 * appInfo, and turns it into the fields of the proxy-host pages. "Pool" is added twice, with
	 * the second copy renamed "DataDomain pool", so both pool fields start from the same default.
	 */
	protected void setWizardSpecificAttrs(GtAttrList defaultValues, GtAttrList al) {
		appInfo = new Hashtable<String, String[]>();
		parseApplicationInfo();

		if(defaultValues.getAttr("Checkpoint enabled") != null) {
			al.addAttr(defaultValues.getAttr("Checkpoint enabled").makeCopy());
		}
		if(defaultValues.getAttr("Checkpoint granularity") != null) {
			al.addAttr(defaultValues.getAttr("Checkpoint granularity").makeCopy());
		}
		if (defaultValues.getAttr("Data Domain backup") != null) {
			al.addAttr(defaultValues.getAttr("Data Domain backup").makeCopy());
		}
		if(defaultValues.getAttr("Pool") != null) {
			al.addAttr(defaultValues.getAttr("Pool").makeCopy());
			//deduplication pool
			GtAttr attr = defaultValues.getAttr("Pool").makeCopy();
			attr.setName("DataDomain pool");
			al.addAttr(attr);
		}
		
		// We will get esx sever host here
		GtObject obj = null;
		try {
			GtAttrList wantedList = new GtAttrList();
			wantedList.addAttr(new GtAttr("name", 6));
            GtObjectList res = node.performRapQuery("NSR hypervisor", null, "networker/query_resources", wantedList);
            if (res != null && res.size() > 0) {
            	obj = Util.convertGtObjectListToGtObject(res, "esx server list");
            	GtPath.newInstance().addAttr(obj, "esx server list", new GtAttr("select", new GtValue(false)));
            	GtPath.newInstance().addAttr(obj, "esx server list", new GtAttr("esx host icon", new GtValue("")));
            }
		} catch (Exception e) {
			Debug.println(e);
		}
		
		// Runs only when al has an "application information" attribute. Empty values get creation
		// defaults: mount point c:\mnt, wait time 10, and four transport modes in the order SAN,
		// hotadd, NBDSSL, NBD. The unselected server list is added too, when the query succeeded.
		if(al.getAttr("application information") != null) {
			int defaultWaitTime = 10;
			//We have to do parsing here
			GtValueList vl = al.getAttr("application information").getValueList();
			if (vl == null || vl.size() == 0) {
				GtAttr attr = new GtAttr("filesystem mount point");
				GtValue val = new GtValue("c:\\mnt");
				attr.addValue(val);
				al.add(attr);
				al.addAttr(new GtAttr("wait between reties", new GtValue(defaultWaitTime)));
				// default value for transport mode list has to be set
				attr = new GtAttr("transport modes list");
				val = new GtValue("SAN");
				attr.addValue(val);
				val = new GtValue("hotadd(Virtual Proxy)");
				attr.addValue(val);
				val = new GtValue("NBDSSL(Secure Socket IP)");
				attr.addValue(val);
				val = new GtValue("NBD(IP)");
				attr.addValue(val);
				al.add(attr);
				if (obj != null) {
					al.addAttr(obj.getAttrList().findAttr("esx server list"));
				}				
			} else {
				// Servers whose name exactly equals a stored VADP_HOST entry are marked selected.
				// The list is added only when hosts are stored and the query returned entries.
				String[] esx = appInfo.get("VADP_HOST");
				if (esx != null && esx.length > 0) {
					if(obj != null && obj.getAttrList().size()>0) {
						GtValueList esxVl = obj.getAttrList().elementAt(0).getValueList();
						if(esxVl != null && esxVl.size() > 0) {
							for(int i=0; i<esxVl.size(); i++) {
								String esxName = esxVl.elementAt(i).getAttrListValue().getAttr("name").getValueList().getFirstValue().getStringValue();
								for(int j=0; j<esx.length; j++) {
									String vadpHost = esx[j];
									if(vadpHost.equals(esxName)) {
										esxVl.elementAt(i).getAttrListValue().getAttr("select").getValueList().getFirstValue().setBooleanValue(true);
										break;
									}
								}								
							}						
						}
						al.addAttr(obj.getAttrList().findAttr("esx server list"));
					}
				}
				
				GtAttr attr = null;
				String[] str = null;
				GtValue val = null;
							
				// Stored values override the defaults: VADP_BACKUPROOT gives the mount point,
				// VADP_MAX_RETRIES the retry count and VADP_MAX_BACKOFF_TIME the wait time (10
				// when absent). Both numbers go through Integer.parseInt, so they must be decimal
				// integers.
				attr = new GtAttr("filesystem mount point");
				str = appInfo.get("VADP_BACKUPROOT");
				if (str != null && str.length > 0) {
					val = new GtValue(str[0]);
				} else {
					val = new GtValue("c:\\mnt");
				}
				attr.addValue(val);
				al.addAttr(attr);
				
				str = appInfo.get("VADP_MAX_RETRIES");
				if (str != null && str.length > 0) {
					al.addAttr(new GtAttr("retry failures", new GtValue(Integer.parseInt(str[0]))));
				}

				str = appInfo.get("VADP_MAX_BACKOFF_TIME");
				if (str != null && str.length > 0) {
					al.addAttr(new GtAttr("wait between reties", new GtValue(Integer.parseInt(str[0]))));
				} else {
					al.addAttr(new GtAttr("wait between reties", new GtValue(defaultWaitTime)));
				}
				
				// Stored transport modes are already display names, converted when appInfo was
				// parsed. With none stored, an attribute built with 6 is added instead.
				str = appInfo.get("VADP_TRANSPORT_MODE");
				if (str != null && str.length > 0) {
					GtValueList modeList = new GtValueList();
					for (int i=0; i<str.length; i++) {
						modeList.add(new GtValue(str[i]));
					}
					
					attr = new GtAttr("transport modes list");
					attr.addValueList(modeList);
					al.add(attr);
				} else {
					attr = new GtAttr("transport modes list", 6);
					al.add(attr);
				}
				
				// The virtual machine name field is added only when VADP_VM_NAME is stored.
				attr = new GtAttr("virtual machine host name");
				str = appInfo.get("VADP_VM_NAME");
				if (str != null && str.length > 0) {
					val = new GtValue(str[0]);
					attr.addValue(val);
					al.addAttr(attr);
				}
			}
		}

	}

	/**
	 * Moves the "Checkpoint granularity" domain from the client meta to the matching wizard field.
	 */
	protected void setWizardSpecificDomains(GtObject clientMeta, GtObject wizardMeta) {	
		moveDomain(clientMeta, wizardMeta, "Checkpoint granularity", "wizard_base.Checkpoint granularity");
	}
		
	/**
	 * Builds the starting route. Create mode drops the show-client page; edit mode drops the
	 * pick-client page and branches on isVCB. A virtual client runs 1→3→8→9→5 with 7→13; any other
	 * client runs 1→2→8→5 with 7→13, and the unused pages are set to -2. The finish page is marked
	 * -1.
	 */
	public void setDefaultPageMap() {
		// Page order handed to initializeDefaultPageMap before the per-mode overrides below.
		int[] order = { Page.SELECT_BACKUP_TYPE_PAGE,
				        -2, Page.CONFIGURE_VIRTUAL_CLIENT_PAGE,
				        Page.SELECT_VCB_BACKUP_LEVEL, Page.CHOOSE_CLIENT_PROPERTIES, 
				        Page.SPECIFY_BACKUP_GROUP, Page.STORAGE_NODE_AFFINITY,
				        Page.SPECIFY_BACKUP_TARGET_PAGE,
				        Page.SELECT_VCB_BACKUP_LEVEL_762,						//9
				        Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS,	//10
						Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS,	//11
						Page.SPECIFY_PROXY_HOST_BACKUP_OPTION, 					//12
						Page.REVIEW_PAGE,										//13 
						Page.FINISH_PAGE,										//14
						Page.SELECT_CLIENT_AND_TYPE_762_PAGE};					//0
		initializeDefaultPageMap(order);
		if (create) {
			pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;	
		} else if (isVCB) {
			pageMap[Page.SELECT_CLIENT_AND_TYPE_762_PAGE] = -2;							//0
			pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;							//1
			pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;									//2
			pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;							//3
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.SPECIFY_BACKUP_TARGET_PAGE;								//4
			pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL_762;							//8
			pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;											//7
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762] = Page.CHOOSE_CLIENT_PROPERTIES;								//9	
			pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS]= -2;			//10
			pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS]= -2;			//11
			pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION]= -2;			//12
		} else {
			pageMap[Page.SELECT_CLIENT_AND_TYPE_762_PAGE] = -2;							//0
			pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;								//1
			pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;								//2
			pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;								//8
			pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;								//3
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;									//4
			pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;												//7
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762] = -2;								//9
			pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS]= -2;			//10
			pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS]= -2;			//11
			pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION]= -2;			//12					
		}
		pageMap[Page.FINISH_PAGE] = -1; // finish page
		// A clone is passed, so later edits to pageMap don't touch the array just handed over. The
		// 0 or 1 matches the page left at the head of each mode's route.
		wizard.setNewPageMap((int[]) pageMap.clone(), create ? 0 : 1);
	}
	
	/**
	 * The review list passed in becomes the plugin rows of the action's review table.
	 */
	public CreateClientAction getCreateClientActionClass(GtAttrList review) {
		return new CreateClient762Action(review);
	}

	public CreateGroupAction getCreateGroupActionClass() {
		return new CreateGroupAction();
	}

	public int getPageAfterPlugin() {
		return PAGE_AFTER_PLUGIN;
	}
	
	public int getPluginPageIdx() {
		return pluginPageIdx;		
	}
	
	public void setPluginPageIdx(int idx) {
		pluginPageIdx = idx;		
	}
	public int getPageBeforePluginIdx() {
		return pageBeforePlugin;		
	}
	
	public void setPageBeforePluginIdx(int idx) {
		pageBeforePlugin = idx;		
	}
	
	public int getClientActionPriority() {
		return CLIENT_ACTION_PRIORITY;
	}
	
	public int getPlainClientActionPriority() {
		return PLAIN_CLIENT_ACTION_PRIORITY;
	}
	public int getGroupActionPriority() {
		return GROUP_ACTION_PRIORITY;
	}

	public int getPolicyActionPriority() {
		return GROUP_ACTION_PRIORITY;
	}
	
	/**
	 * Loads the wizard's panel metadata and fills the dedup node, proxy backup host and pool
	 * domains, then applies Rebrand.convertObject to the whole object before returning it.
	 */
	public GtObject getWizardMeta() throws Exception {
		GtObject meta = Util.getGuiMetaObject(ClientConfigWizard.class, "/oily/nwadmin/meta", "client_config_762_base_wizard");
		setDedupNodeDomain(meta);
		setProxyBackupHostDomain(meta);
		setPoolDomain(meta);
		Rebrand.convertObject(meta, null);
		return meta;
	}
	
	/**
	 * Allocates NUMBER_OF_COMMON_PAGES slots and fills indices 0 to 12. The REVIEW_PAGE and
	 * FINISH_PAGE slots stay null, so code must not reach those pages through commonPages.
	 */
	public void createCommonPages() {
		commonPages = new ClientConfigCommonPage[Page.NUMBER_OF_COMMON_PAGES];
		
		commonPages[Page.SELECT_CLIENT_AND_TYPE_762_PAGE] = new ClientConfigPickClient762Page(this);
		commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE] = new ClientConfigShowClientPage(this);
		commonPages[Page.SELECT_BACKUP_TYPE_PAGE] = new ClientConfigBackupTypePage(this);
		commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = new ClientConfigVCBPage(this);
		commonPages[Page.SELECT_VCB_BACKUP_LEVEL] = new ClientConfigVCBOptionsPage(this);
		commonPages[Page.CHOOSE_CLIENT_PROPERTIES] = new ClientConfigPropertiesPage(this);
		commonPages[Page.SPECIFY_BACKUP_GROUP] = new ClientConfigGroupPage(this);
		commonPages[Page.STORAGE_NODE_AFFINITY] = new ClientConfigStorageNodePage(this);
		commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE] = new ClientConfigBackupTargetPage(this);
        //used for vcb backup case
		commonPages[Page.SELECT_VCB_BACKUP_LEVEL_762] = new ClientConfigVCBOptions762Page(this);
		commonPages[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = 
				new ClientConfigProxyHostFileSystemSnapshotOptionsPage(this);
		commonPages[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = 
				new ClientConfigRetryLookupTransportOptionsPage(this);
		commonPages[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = new ClientConfigProxyHostBackupOptionPage(this);
	}


	/**
	 * Hands the default object to each page built by createCommonPages, which must therefore run
	 * first.
	 */
	public void initializeWizardPages(GtObject defaultObj) {
		commonPages[Page.SELECT_CLIENT_AND_TYPE_762_PAGE].init(defaultObj);
		commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE].init(defaultObj);
		commonPages[Page.SELECT_BACKUP_TYPE_PAGE].init(defaultObj);
		commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].init(defaultObj);
		commonPages[Page.SELECT_VCB_BACKUP_LEVEL].init(defaultObj);
		commonPages[Page.CHOOSE_CLIENT_PROPERTIES].init(defaultObj);
		commonPages[Page.SPECIFY_BACKUP_GROUP].init(defaultObj);
		commonPages[Page.STORAGE_NODE_AFFINITY].init(defaultObj);
		commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].init(defaultObj);
		commonPages[Page.SELECT_VCB_BACKUP_LEVEL_762].init(defaultObj);
		commonPages[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS].init(defaultObj);
		commonPages[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS].init(defaultObj);
		commonPages[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION].init(defaultObj);	
	}

	public int getNumberOfCommonPages() {
		return Page.NUMBER_OF_COMMON_PAGES;
	}
	
	public int getClientAndTypePageIdx() {
		return Page.SELECT_CLIENT_AND_TYPE_762_PAGE;
	}
	
	public int getReviewPageIdx() {
		return Page.REVIEW_PAGE;
	}
	
	public int getBackupTypePageIdx() {
		return Page.SELECT_BACKUP_TYPE_PAGE;
	}

	/**
	 * Rebuilds the route for the client type chosen on the pick-client page. A traditional client
	 * runs 0→2→8→5 with 7→13; a virtual-machine client runs 0→3→2→8→4 with 7→13. Any other type
	 * runs 0→10→11→12→13, with pages 1 to 8 dropped. Links not set here keep their earlier values.
	 */
	protected void updatePageMapAtPickClientPage() {
		String clientType = getPickClientType();
		if (clientType.equals(NetWorkerConstants.GTV_TRADITIONAL_NW_CLIENT)){
			pageMap[Page.SELECT_CLIENT_AND_TYPE_762_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;						//0
			pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;					//2
			pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;						//1
			pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;					//3
			pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;					//8
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;						//4
			pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;									//7
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762] = -2;					//9
			pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;	//10
			pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;	//11
			pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;					//12
			// For a traditional client, plugin pages are linked after the backup-target page.
			setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
		} else if (clientType.equals(NetWorkerConstants.GTV_VMWARE_CLIENT)){
			pageMap[Page.SELECT_CLIENT_AND_TYPE_762_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;		//0
			pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;					//1
			pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;				//2
			pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;				//3
			pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;				//8
			pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;								//7
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762] = -2;				//9
			pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS]= -2;//10
			pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS]= -2;//11
			pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION]= -2;//12							
		} else {
			pageMap[Page.SELECT_CLIENT_AND_TYPE_762_PAGE] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;//0
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762] = -2;				//9
			pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS]= Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS;//10
			pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS]= Page.SPECIFY_PROXY_HOST_BACKUP_OPTION;//11
			pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION]= Page.REVIEW_PAGE;//12
			
			pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;					//1
			pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2; 		//2
			pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;				//3
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;				//4
			pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = -2;
			pageMap[Page.SPECIFY_BACKUP_GROUP] = -2;
			pageMap[Page.STORAGE_NODE_AFFINITY] = -2;
			pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2;
		}
		
		// The finish mark is restored only while no plugin wizard has been fetched.
		if (!isPluginWizardFetched()) {
			pageMap[Page.FINISH_PAGE] = -1; // finish page
		}
		
		wizard.setNewPageMap((int[]) pageMap.clone(), create ? 0 : 1);		
	}
	
	/**
	 * Route for an edited client whose backup type was cleared. A proxy host gets 1→10→11→12→13
	 * and returns early. A virtual client whose type isn't GTV_VCB_BACKUP gets 1→3→2→8→5. A
	 * physical client without fetched plugin pages gets 1→2→8→5 with 7→13. The pick-client page is
	 * dropped in every case.
	 */
	protected void updatePageMapAtShowPageForNoType() {
		boolean vcbBackup = false;
		
		pageMap[Page.SELECT_CLIENT_AND_TYPE_762_PAGE] = -2;// for no ra
        
		if(isProxyHost()) {
			pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;//1
			pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;//2
			pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;//3
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;//4
			pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = -2;
			pageMap[Page.SPECIFY_BACKUP_GROUP] = -2;
			pageMap[Page.STORAGE_NODE_AFFINITY] = -2;
			pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2;
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762]= -2;//9
			pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS]= Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS;//10
			pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS]= Page.SPECIFY_PROXY_HOST_BACKUP_OPTION;//11
			pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION]= Page.REVIEW_PAGE;//12
			pageMap[Page.FINISH_PAGE] = -1; // finish page
			wizard.setNewPageMap((int[]) pageMap.clone(), create ? 0 : 1);
			return;
		}
		
		boolean isVirtualClient = isClientOnVirtualMachine();
		if (isVirtualClient) {
			String vcbBackupType = getVirtualClientBackupType();
			if (vcbBackupType != null && vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP)) {
				vcbBackup = true;
			} 
		}

		if(isVirtualClient) {			
			if (!vcbBackup) {
				pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;//1
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;//2
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;//3
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;//4
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;//8
				setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
			}
		} else {
			
			if (!isPluginWizardFetched()) {
				pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;//1
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;//2
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;//3
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;	 //4
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;//8
				pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;//7
				pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
				pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS]= -2;
				pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION]= -2;

				setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
			}
		}
		
		pageMap[Page.FINISH_PAGE] = -1; // finish page
		
		wizard.setNewPageMap((int[]) pageMap.clone(), create ? 0 : 1);
	}
	
	/**
	 * Route from the show-client page in edit mode, chosen by virtual backup type. Neither type
	 * gives 1→3→2→8 and 9→5. GTV_VCB_BACKUP_762 gives 1→3→8→9, then 5→6→7→13. GTV_VCB_BACKUP gives
	 * 1→3→8→4→5→6→7→13. A physical non-proxy client without plugin pages goes 1→8. A proxy host
	 * without plugin pages runs 1→10→11→12→8→5→6→7→13, and the review page becomes the furthest
	 * page.
	 */
	protected void updatePageMapAtShowClientPage() {

		String vcbBackupType = null;
		boolean vcbBackup = false;
		boolean vadpBackup = false;
		boolean proxyHost = false;
		
		boolean isVirtualClient = isClientOnVirtualMachine();
		if (isVirtualClient) {
			vcbBackupType = getVirtualClientBackupType();
			if(vcbBackupType != null) {
				if (vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP)) {
					vcbBackup = true;
				}
				else if (vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP_762)) {
					vadpBackup = true;
				}
			}
		} else if(isProxyHost()) {
			proxyHost = true;
		}

		if(isVirtualClient) {		
			if (!vcbBackup && !vadpBackup) {
				pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;//1
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;//3
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;//2
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762] = Page.CHOOSE_CLIENT_PROPERTIES;  //9
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;//4
				setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);	//2
			}
			if (vadpBackup) {
				pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;	//1
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;				//3
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;  //2
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL_762;	//8
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;//4
				pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS]=Page.CHOOSE_CLIENT_PROPERTIES;//10
				pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;	//5
				pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;		//6
				pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;	//7
				setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);	//2
			}
			if (vcbBackup) {
				pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;	//1	
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;				//3				
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2; //2
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;	//8
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;	//4
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762]=-2;//9
				pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;	//5
				pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;		//6
				pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;	//7
				setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
			}	
		}
		else if(!proxyHost) {
			if (!isPluginWizardFetched()) {
				pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;//1
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762] = -2; //VADP
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;//2
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;//3
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;	 //4
				setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
			} 
		}
		
		if (proxyHost && !isPluginWizardFetched()) {
			// for proxy host case proxy wizard not fetched
			pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;//1
			pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;//2
			pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;//3
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;//4
			pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
			pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
			pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762] = -2;//9
			pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = 
														Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS;//10
			pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = 
														Page.SPECIFY_PROXY_HOST_BACKUP_OPTION;//11
			pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SPECIFY_BACKUP_TARGET_PAGE;//12
			pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES; //8
			setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
			wizard.setFurthestPage(Page.REVIEW_PAGE);
		}
		
		pageMap[Page.FINISH_PAGE] = -1; // finish page
		
		wizard.setNewPageMap((int[]) pageMap.clone(), create ? 0 : 1);
	
	}
	
	/**
	 * Route after the virtual-client page. Traditional backup goes 3→2→8, then to the properties
	 * page, or to pluginPageIdx once plugin pages are fetched. Other backup types skip the type
	 * page and go 3→8→4→5. Without plugin pages, that case also drops the proxy and 762 level
	 * pages and sets 7→13.
	 */
	protected void updatePageMapAtConfigVcbClientPage() {
		if (!isPluginWizardFetched()) {
			if (isTraditionBackup()) {
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;	//3
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;				//4
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;  //8
				setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
			} else {
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;		//3
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;				//2
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;   //8
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;				//4
				pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;				//7
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762] = -2;			//9
				pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
				pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
				pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;					
			}
		} else {
			if (isTraditionBackup()) {
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;	//3
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;				//4
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = getPluginPageIdx();  //8
			} else {
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;		//3
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;				//2
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;   //8
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;				//4
			}
		}
		wizard.setNewPageMap((int[]) pageMap.clone(), -3);
	}
	
	/**
	 * From here on, plugin pages follow the backup-target page. In edit mode, a virtual client on
	 * traditional backup, or a proxy host with no stored type, makes the current page the furthest
	 * reachable one.
	 */
	protected void updatePageMapAtBackupTypePage() {
		setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
		//for modify
		if (!create) {
			if ((isVCB && getVirtualClientBackupType().equals(NetWorkerConstants.GTV_TRADITIONAL_BACKUP)) ||
					(isProxyHost() && isProxyHostHasNoType())) {
				wizard.setFurthestPage(wizard.getCurrentPage());
			}			
		}
		wizard.setNewPageMap((int[]) pageMap.clone(), -3);
	}
	
	/**
	 * Acts only for a virtual-machine client or "VADP"; in edit mode, the stored "Proxy backup
	 * type" value, when present, replaces the pick-page type. Traditional backup links
	 * pageBeforePlugin to the plugin page when plugin pages exist or pluginPageIdx was moved past
	 * the common pages. Other backup types route 8→9→5 and drop page 4. Any other client type
	 * leaves the map untouched.
	 */
	protected void updatePageMapBackupTargetPage(){
		String clientType = getPickClientType();
		if (!create) {
			if(defaultValues.getAttr("Proxy backup type").getValueList() != null) {
				clientType = defaultValues.getAttr("Proxy backup type").getValueList().getFirstValue().getStringValue();
			}
		}
		
		if (clientType.equals(NetWorkerConstants.GTV_VMWARE_CLIENT) || clientType.equals("VADP")) {
			if (isTraditionBackup()) {
				pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
				if (isPluginWizardFetched() || getPluginPageIdx() > Page.NUMBER_OF_COMMON_PAGES) {
					pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();
				} else {
					setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
				}				
				wizard.setNewPageMap((int[]) pageMap.clone(), -3);
			} else {
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL_762;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762]= Page.CHOOSE_CLIENT_PROPERTIES;
				wizard.setNewPageMap((int[]) pageMap.clone(), -3);
			}
		}		
	}
	
	/**
	 * Route after the proxy host backup option page. Configured for backup in create mode: only
	 * once backup types are fetched, 12→2→8→5→6→7→13. In edit mode, a proxy with no stored or
	 * chosen type is given "Filesystem", then goes 12→8 when plugin pages are fetched or 12→2→8
	 * otherwise, continuing 5→6→7→13. When not configured, create goes 12→13 and edit goes
	 * 1→10→11→12→13, with the client-backup pages dropped.
	 */
	protected void updatePageMapProxyHostBackupOptionPage(){
		if (isConfigProxyHostForBackup()) {
			if (create) {
				if(fetchBackupTypeContents()) {
					pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SELECT_BACKUP_TYPE_PAGE;
					pageMap[Page.SELECT_BACKUP_TYPE_PAGE]  = Page.SPECIFY_BACKUP_TARGET_PAGE;
					pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
					pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
					pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
					pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
					pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
					pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES; //8
					
					// The plugin link is placed on pageBeforePlugin when plugin pages exist or
					// pluginPageIdx has been moved past the common pages. Otherwise the target
					// page is recorded as the page before any later plugin.
					if (isPluginWizardFetched() || getPluginPageIdx() > Page.NUMBER_OF_COMMON_PAGES) {
						pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();
					} else {
						setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
					}	
						
					wizard.setNewPageMap((int[]) pageMap.clone(), -3);
				}
			} else {
				if (isProxyHostHasNoType() && (getRemoteAgentBackupType() == null)) {
					setRemoteAgentBackupType("Filesystem");
					setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
				}
				
				if (fetchPluginWizardPages()) {
					pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SPECIFY_BACKUP_TARGET_PAGE;
					pageMap[Page.SELECT_BACKUP_TYPE_PAGE]  = -2;
					pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
					pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
					pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;;
					pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
					pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
					pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES; //8
					
					if (!isPluginWizardFetched() && getPluginPageIdx() <= Page.NUMBER_OF_COMMON_PAGES) {
						setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
					} else {
						pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();
					}	
					
					wizard.setNewPageMap((int[]) pageMap.clone(), -3);
				} else {
					pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SELECT_BACKUP_TYPE_PAGE;
					pageMap[Page.SELECT_BACKUP_TYPE_PAGE]  = Page.SPECIFY_BACKUP_TARGET_PAGE;
					pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
					pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
					pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;;
					pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
					pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
					pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
					
					if (!isPluginWizardFetched() && getPluginPageIdx() <= Page.NUMBER_OF_COMMON_PAGES) {
						setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
					} else {
						pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();
					}	
					
					wizard.setNewPageMap((int[]) pageMap.clone(), -3);
				}
			}
		} else {
			if (create) {
				pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.REVIEW_PAGE;
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE]  = -2;
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
				pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = -2;
				pageMap[Page.SPECIFY_BACKUP_GROUP] = -2;
				pageMap[Page.STORAGE_NODE_AFFINITY] = -2;
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2; //8
				wizard.setNewPageMap((int[]) pageMap.clone(), -3);
			} else {
				pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;
				pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = 
						Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS;
				pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = Page.SPECIFY_PROXY_HOST_BACKUP_OPTION;
				pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.REVIEW_PAGE;
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE]  = -2;
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
				pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = -2;
				pageMap[Page.SPECIFY_BACKUP_GROUP] = -2;
				pageMap[Page.STORAGE_NODE_AFFINITY] = -2;
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2; //8
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL_762] = -2; //9
			}
			wizard.setNewPageMap((int[]) pageMap.clone(), -3);
		}		
	}
	
	/**
	 * Reads the proxy checkbox from the panel; false when the attribute or its value is missing.
	 */
	public boolean isConfigProxyHostForBackup() {
		GtAttr attr = wizard.getPanel().getAttr("wizard_base.configure proxy host for backup");
		GtValue val = null;
		if(attr != null) {
			val = GtPath.newInstance().selectFirstValue(attr, "wizard_base/configure proxy host for backup");
		}
		return (val != null) ? val.getBooleanValue() : false;
	}
	
	/**
	 * In create mode, true when the pick type is GTV_PROXY_HOST. In edit mode, true when any
	 * stored application information value contains VADP_HOST.
	 */
	protected boolean isProxyHost() {
		boolean proxyHost = false;
		if(create) {
			if(getPickClientType().equals(NetWorkerConstants.GTV_PROXY_HOST)) {
				proxyHost = true;
			}
		} else {
			GtAttr attr = defaultValues.getAttr("application information");
			if(attr != null  && attr.getValueList() != null && attr.getValueList().size() > 0) {
				GtValueList vl =  attr.getValueList();
				for (GtValue v: vl) {
					String value = v.getStringValue();
					if (value.contains("VADP_HOST")) {
						proxyHost = true;
						break;
					}
				}
			}
		}		
		return proxyHost;
	}
	/**
	 * True unless the stored defaults have a "backup type" with at least one value.
	 */
	protected boolean isProxyHostHasNoType() {
		GtAttr attr =defaultValues.findAttr("backup type");
		if (attr != null 
				&& attr.getValueList() != null
				&& attr.getValueList().getFirstValue() != null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Create mode uses the pick type and returns false when none is picked; edit mode uses the
	 * stored "virtual client" flag and returns false when it is absent.
	 */
	protected boolean isClientOnVirtualMachine() {
		boolean vc = false;
		if (create) {
			String clientType = getPickClientType();
			if(clientType == null) {
				return false;
			}
			vc = clientType.equals(NetWorkerConstants.GTV_VMWARE_CLIENT);
		} else {			
			GtValue val = defaultValues.getSingleValueForAttr("virtual client");
			if(val != null) {
				vc = val.getBooleanValue();
			} 
		}
		return vc;
	}
	
	public String getDedupNodeName() {
		GtAttr attr = wizard.getPanel().getAttr("wizard_base.De-duplication node");
		GtValue val = null;
		if(attr != null) {
			val = GtPath.newInstance().selectFirstValue(attr, "/wizard_base/De-duplication node");
		}
		return (val != null) ? val.getStringValue() : null;
	}
	
	/**
	 * Compares the first value of the panel's "data target pane" attribute with one target
	 * constant; the next method does the same with another.
	 */
	public boolean isDedupBackupEnabled() {
		String selection = wizard.getPanel().getAttr("data target pane").getValueList().getFirstValue().getStringValue();
		return selection.equals(NetWorkerConstants.GTV_AVAMAR_TARGET);
	}
	public boolean isDataDomainBackupEnabled() {
		String selection = wizard.getPanel().getAttr("data target pane").getValueList().getFirstValue().getStringValue();
		return selection.equals(NetWorkerConstants.GTV_DATA_DOMAIN_TARGET);
	}
	
	/**
	 * Both pool getters return null when the panel holds no value.
	 */
	public String getDataDomainPool() {
		GtValue val = wizard.getPanel().getValueForAttrInPanel("wizard_base.DataDomain pool", "DataDomain pool");
		if(val != null) {
			return val.getStringValue();
		}
		return null;
	}

	public String getPool() {
		GtValue val = wizard.getPanel().getValueForAttrInPanel("wizard_base.Pool", "Pool");
		if(val != null) {
			return val.getStringValue();
		}
		return null;
	}
	
	/**
	 * Lists one entry per proxy host and stored host value: "name:value (VADP)" for VADP_HOST
	 * entries and "name:value (VCB)" for VCB_HOST ones. The value is the text after the key plus
	 * one separator character, so "VADP_HOST=vc1" on proxy px1 gives "px1:vc1 (VADP)". Entries
	 * with nothing after the separator, and duplicates, are skipped; with no proxies the list is
	 * empty.
	 */
	protected GtValueList getProxyBackupHostDomain() {
		GtValueList proxyVl = new GtValueList();
		GtPath gtpath = GtPath.newInstance();
		GtObjectList ol = ClientConfigUtil.getProxyHosts(node);
		if (ol != null && ol.size() > 0) {
			String vc = null;
			for	(GtObject obj : ol) {
				GtValue name = gtpath.selectFirstValue(obj, "name");
				GtValueList vl = gtpath.selectValues(obj, "application information");
				for (GtValue v: vl) 
				{
					String proxyserver = name.getStringValue();
					String value = v.getStringValue();
					if (value.contains("VADP_HOST")) {
						if (value.length() > "VADP_HOST".length() + 1) {
							vc = value.substring("VADP_HOST".length() + 1);
							if (vc != null && vc.length() > 0) {
								proxyserver = name.getStringValue()+":"+vc+" ("+"VADP"+")";
								GtValue val = new GtValue(proxyserver);
								if (!proxyVl.contains(val)) {
									proxyVl.add(val);
								}
							}
						}
					} else if (value.contains("VCB_HOST")) {
						if (value.length() > "VCB_HOST".length() + 1) {
							vc = value.substring("VCB_HOST".length() + 1);
							if (vc != null && vc.length() > 0) {
								proxyserver = name.getStringValue()+" ("+"VCB"+")";
								proxyserver = name.getStringValue() + ":" + vc + " ("
										+ "VCB" + ")";
								GtValue val = new GtValue(proxyserver);
								if (!proxyVl.contains(val)) {
									proxyVl.add(val);
								}
							}
						}
					}
				}
			}
		}
		
		return proxyVl;
		
	}
}
