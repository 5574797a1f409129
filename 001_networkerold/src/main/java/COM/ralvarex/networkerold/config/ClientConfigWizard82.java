/*
 * Drives a multi-page client configuration wizard: after each user event it decides which page
 * comes next and which pages are skipped. gtActionPerformed sends Next, Back, sidebar, data-change
 * and selection events to the page objects in commonPages, whose slots follow the Page constants.
 * It also calls a family of updatePageMap methods that rewrite pageMap, where each entry names the
 * page that follows that index and -2 marks a page left out of the route. The kind of client
 * decides the route: NDMP, NAS, virtual, proxy host, isPowersnapClient() or traditional. For NAS
 * clients, the isRolloverNAS flag decides whether the NAS NDMP options page is shown. From the
 * review page, CreateClient82Action saves the client resource, and CreateNASDeviceAction adds a
 * NAS device resource when none exists under the client's name.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.devices.DevicesNWUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.util.Iterator;
import java.util.Map;

/**
 * Overrides the page set, page routing and review actions of ClientConfigWizard81. pageMap,
 * commonPages, wizard, create and the plugin helpers used throughout are inherited, since none of
 * them is declared here.
 */
public class ClientConfigWizard82 extends ClientConfigWizard81 {
	
	/**
	 * Each index serves both as a commonPages slot and as a pageMap position. The number literals
	 * in gtActionPerformed and in the updatePageMap methods are these same values, so renumbering
	 * a constant means changing every such literal too.
	 */
	static public class Page {
		public static final int SELECT_CLIENT_AND_TYPE_80_PAGE = 0;
		public static final int SHOW_CLIENT_AND_TYPE_PAGE = 1;
		public static final int SELECT_BACKUP_TYPE_PAGE = 2;
		public static final int CONFIGURE_VIRTUAL_CLIENT_PAGE = 3;
		public static final int SELECT_VCB_BACKUP_LEVEL = 4;
		public static final int CHOOSE_CLIENT_PROPERTIES = 5;
		public static final int SPECIFY_BACKUP_GROUP = 6;
		public static final int STORAGE_NODE_AFFINITY = 7;
		public static final int SPECIFY_BACKUP_TARGET_PAGE = 8;
		public static final int SELECT_VCB_BACKUP_LEVEL_80 = 9;
		public static final int SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS = 10;
		public static final int SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS = 11;
		public static final int SPECIFY_PROXY_HOST_BACKUP_OPTION = 12;
		public static final int SPECIFY_SNAPSHOT_POLICY = 13;
		public static final int SELECT_POWERSNAP_OPTIONS = 14;
		public static final int SELECT_SYMMETRIX_MIRROR_POLICY = 15;
		public static final int SELECT_CLARIION_MIRROR_POLICY = 16;
		public static final int SELECT_RECOVERPOINT_CREDENTIALS = 17;
		public static final int NDMP_CLIENT_CREDS = 18;
		public static final int NDMP_CLIENT_BACKUP_OPTIONS = 19;
		public static final int NAS_NDMP_CLIENT_BACKUP_OPTIONS = 20;
		public static final int REVIEW_PAGE = 21;
		public static final int FINISH_PAGE = 22;
		public static final int NUMBER_OF_COMMON_PAGES = 23;
	}

	/**
	 * The Backup Snapshots value that means no rollover. Callers compare it ignoring case, so any
	 * other value counts as rollover.
	 */
	protected static String NO_ROLLOVER_SNAPSHOT_ACTION = "None";
	/**
	 * Set by the group-page and snapshot-policy routing and by setWizardSnapShotAttrs. Read when
	 * routing to page 20 and when building the review text and the client resource.
	 */
	private boolean isRolloverNAS = false;
	/**
	 * Returned by CreateNASDeviceAction.getPriority.
	 */
	protected static final int NAS_DEVICE_ACTION_PRIORITY = 6000;
	
	public ClientConfigWizard82(RapResourceNode node, boolean create) {
		super(node, create);
	}

	/**
	 * Dispatches one wizard event, first by command (Next, Back, sidebar click, dataChanged,
	 * selectionChanged) and otherwise by component name for buttons. Each else-if chain is tested
	 * in order and stops at its first match. Handlers refuse a move with e.cancelEvent(), and
	 * later steps read that back through e.isCanceled(). Apart from the two early returns, every
	 * path ends in gtBaseActionPerformed.
	 */
	@Override
	public void gtActionPerformed(GtActionEvent e) {
		// Sign-on notices skip all handling, including the base handler.
		if (e.getCommand().equals("info_signed_on") || e.getCommand().equals("info_signed_off")) {
			return;
		}
		// Without a wizard there are no pages to look up, so nothing below can run.
		if(wizard == null) return;

		if (e.getCommand().equals(GwtWizard.NEXT_BUTTON)) {

			// Pick-client page. The host is validated and backup types are loaded only for clients
			// not on a virtual machine. The page map is rebuilt only when isPickClientChanged()
			// reports a new choice.
			if(wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client_80")) {
				boolean goNextPage = true;
				checkClientNameAlias();
				// If we are in virtualization environment, no need to help pick type.
				if ( !isClientOnVirtualMachine() ) {
					// If valid client host, then fetch the backup type contents.
					if (isValidClientHost())
					{
						// A false return means the backup types could not be loaded, so the move
						// forward is refused.
						if ( fetchBackupTypeContents() == false )
							goNextPage = false;
						else {
							preProcessNextPage(e);
						}
					} else
						goNextPage = false;
				}
	
				// Virtual-machine clients arrive here with goNextPage still true, having skipped
				// host validation and backup type loading.
				if (goNextPage) {
					if (isPickClientChanged()) {
						postProcessCurrentPage(e);
						updatePageMapAtPickClientPage();
					}
					// NAS clients need their plugin pages before moving on. If those can't be
					// fetched, the event is cancelled instead of preparing the next page.
					if ( isNASClient() ) {
						if (fetchPluginWizardPages() == false) {
							e.cancelEvent();
						}
						else {
							preProcessNextPage(e);
						}
					} 
					else {
						preProcessNextPage(e);
					}
					
				} else
					e.cancelEvent();
			} else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client")) {
				// The map is rewritten before the page is validated, so the route already reflects
				// this page's choice even when validation then cancels the move.
				updatePageMapAtConfigVcbClientPage();
				if (postProcessCurrentPage(e) == false)
					e.cancelEvent();
				else {
					preProcessNextPage(e);
				}

			} else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_avail_backup_type")) {
				// For isPowersnapClient() clients, a remote agent for the Filesystem type must
				// start before the page is accepted.
				if ( isPowersnapClient() ) {
					if ( !spawnRemoteAgent( curPickClient, "Filesystem" ) ) {
						e.cancelEvent();
					}
				}
				// Checking isCanceled() keeps a failed agent start from running page validation,
				// routing and plugin fetching.
				if ( !e.isCanceled() && postProcessCurrentPage(e) ) {
					updatePageMapAtBackupTypePage();
					if ( fetchPluginWizardPages() == false )
						e.cancelEvent();
					else if ( preProcessNextPage(e) == false )
						e.cancelEvent();
				}
			} else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_specify_backup_target")) {
				// Backup target page: validate first. isPowersnapClient() clients must also fetch
				// plugin pages, and only then is the route updated.
				if ( postProcessCurrentPage(e) == false )
					e.cancelEvent();
				else if ( isPowersnapClient() && (fetchPluginWizardPages() == false) )
					e.cancelEvent();
				else {
					updatePageMapBackupTargetPage();
					preProcessNextPage(e);
				}
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_ps_select")) {
				// The route is set from the chosen options before validation, as on the VCB page.
				updatePageMapAtPowerSnapOptionsPage();
				if ( postProcessCurrentPage(e) == false )
					e.cancelEvent();
				else {
					preProcessNextPage(e);
				}
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_ps_symmetrix_mirror")) {
				if ( postProcessCurrentPage(e) == false )
					e.cancelEvent();
				else {
					preProcessNextPage(e);
				}
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_ps_clariion_mirror")) {
				if ( postProcessCurrentPage(e) == false )
					e.cancelEvent();
				else {
					preProcessNextPage(e);
				}
			} else if ( wizard.getPageName( wizard.getCurrentPage()).equals( "page_ps_recoverpoint_credentials" ) ) {
				if ( postProcessCurrentPage( e ) == false )
					e.cancelEvent();
				else {
					preProcessNextPage( e );
				}
			} else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_sh_client")) {
				// The show-client page's validation result is ignored, and the next page is
				// prepared every time.
				postProcessCurrentPage(e);
				preProcessNextPage(e);
			} else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level_80")) {
				// Only validation happens for this page; no next page is prepared here.
				if (postProcessCurrentPage(e) == false)
					e.cancelEvent();
			} else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_specify_backup_target")) {
				if(isPowersnapClient()) {
					if(postProcessCurrentPage(e)==true) {
						if ( fetchPluginWizardPages() == false ) {
							e.cancelEvent();
						} else {
							updatePageMapBackupTargetPage();
							preProcessNextPage(e);
						}
					}
				} else {
					updatePageMapBackupTargetPage();
					preProcessNextPage(e);
				}
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_snapshot_policy")) {
				// Snapshot policy page: after validation the route is rebuilt, because for NAS
				// clients the chosen policy decides whether page 20 follows.
				if ( postProcessCurrentPage(e) == false ) {
					e.cancelEvent();
				} else {
					updatePageMapSnapshotPolicyPage();
					
					if ( preProcessNextPage( e ) == false ) {
						e.cancelEvent();
					}
				}
			} else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_sn_affinity")) {
				// The storage-node page's validation result is ignored, so leaving it never
				// cancels.
				postProcessCurrentPage(e);
			} else if(wizard.getPageName(wizard.getNextPage()).equals("page_properties")) {
				preProcessNextPage(e);
			} else if(wizard.getPageName(wizard.getNextPage()).equals("page_groups")) {
				preProcessNextPage(e);
			} else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_groups")) {
				// Group page: validate, route by the group choice (see
				// updatePageMapAtBackupGroupPage), then prepare the next page. Any refusal
				// cancels.
				if ( postProcessCurrentPage(e) == false ) {
					e.cancelEvent();
				} else {
					updatePageMapAtBackupGroupPage();
					if ( preProcessNextPage( e ) == false ) {
						e.cancelEvent();
					}
					
				}
			} else if( wizard.getPageName(wizard.getNextPage()).equals("page_sn_affinity")) {
				preProcessNextPage(e);
			} else if(wizard.getPageName(wizard.getNextPage()).equals("page_nas_ndmp_backup_options")) {
				preProcessNextPage(e);
			} else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_proxy_host_backup_option")) {
	               // Whether the proxy host is configured for backup decides the route before the
	               // next page is prepared.
	               updatePageMapProxyHostBackupOptionPage();
	               preProcessNextPage( e );
	        } else if ( wizard.getPageName( wizard.getCurrentPage()).equals( "page_ndmp_client_creds" ) ) {
	        	if ( postProcessCurrentPage( e ) == false ) {
	        		e.cancelEvent( );
	        	} else {
	        		preProcessNextPage( e );
	        	}
	        } else if ( wizard.getPageName( wizard.getCurrentPage()).equals( "page_ndmp_backup_options" ) ) {
	        	// The validation result is ignored here. Plugin pages are fetched, and the
	        	// backup-type routing is applied only when that succeeds.
	        	postProcessCurrentPage( e );
	        	
	        	if (fetchPluginWizardPages() == false) {
					e.cancelEvent();
				}
	        	else {
	        		updatePageMapAtBackupTypePage();
	        		preProcessNextPage( e );
	        	}
	        }
			
		}
		else if(e.getCommand().equals(GwtWizard.BACK_BUTTON)) {
			// Going back re-enables Next, which the show-client handler may have disabled.
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
			// -1 and -2 are pageMap markers, not page indices, and would index commonPages out of
			// range.
			if ( (wizard.getPreviousPage() != -1) && (wizard.getPreviousPage() != -2) ) {
				String previousPage = wizard.getPageName( wizard.getPreviousPage() );
				// Only these pages are prepared again when the user returns to them. A false
				// result from that page cancels the move back.
				if ( (previousPage.equals( "page_avail_backup_type" ) ||
				      previousPage.equals( "page_vcb_client_backup_level_80" ) ||
				      previousPage.equals( "page_specify_backup_target" ) ||
				      previousPage.equals( "page_ps_select" ) ||
				      previousPage.equals( "page_ps_symmetrix_mirror" ) ||
				      previousPage.equals( "page_ps_clariion_mirror" ) ||
				      previousPage.equals( "page_ps_recoverpoint_credentials" ) ) &&
				      (commonPages[wizard.getPreviousPage()].preProcessPage(e) == false) )
					e.cancelEvent();
				
			}
			wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		}
		else if(e.getCommand().equals("click") && e.getName().equals("Sidebar")) {
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
			
			// Leaving the backup target page through the sidebar runs the same validation as Next,
			// and a failure blocks the jump.
			if ( (wizard.getPageName( wizard.getCurrentPage() ).equals( "page_specify_backup_target" )) &&
			     (postProcessCurrentPage(e) == false) ) {
				e.cancelEvent();
			}			
			
			if (e.isCanceled() == false) {
				// Each sidebar link prepares the page it opens. The commonPages slot used is the
				// matching Page constant.
				if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PICK_CLIENT_80_SIDEBAR)) {
					commonPages[0].preProcessPage(e);
				} else if(e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_SHOW_CLIENT_SIDEBAR)) {
					commonPages[1].preProcessPage(e);
				} else if(e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PROPERTIES_SIDEBAR)) {
					commonPages[5].preProcessPage(e);
				} else if(e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_STORAGE_NODE_AFFINITY_SIDEBAR)) {
					commonPages[7].preProcessPage(e);
				} else if(e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_GROUPS_SIDEBAR)) {
					commonPages[6].preProcessPage(e);
				} else if(e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_CONFIGURE_VCB_CLIENT_SIDEBAR)) {
					commonPages[3].preProcessPage(e);
				} else if(e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_BACKUP_TYPE_SIDEBAR)) {
					commonPages[2].preProcessPage(e);
				} else if(e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PROPERTIES_SIDEBAR)) {
					commonPages[5].preProcessPage(e);
				} else if(e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_VCB_CLIENT_BACKUP_LEVEL_80_SIDEBAR)) {
					commonPages[9].preProcessPage(e);
				} else if(e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_SPECIFY_BACKUP_TARGET_SIDEBAR)) {
					commonPages[8].preProcessPage(e);
				} else if (e.getData().equals( NetWorkerConstants.GTA_NWCCWIZ_PAGE_SNAPSHOT_POLICY_SIDEBAR ) ) {
					commonPages[13].preProcessPage( e );
				} else if (e.getData().equals( NetWorkerConstants.GTA_NWCCWIZ_PAGE_PS_SELECT_SIDEBAR ) ) {
					commonPages[14].preProcessPage( e );
				} else if (e.getData().equals( NetWorkerConstants.GTA_NWCCWIZ_PAGE_PS_SYMMETRIX_MIRROR_SIDEBAR ) ) {
					commonPages[15].preProcessPage( e );
				} else if (e.getData().equals( NetWorkerConstants.GTA_NWCCWIZ_PAGE_PS_CLARIION_MIRROR_SIDEBAR ) ) {
					commonPages[16].preProcessPage( e );
				} else if (e.getData().equals( NetWorkerConstants.GTA_NWCCWIZ_PAGE_NAS_NDMP_BACKUP_OPTIONS_TITLE)) {
					commonPages[20].preProcessPage(e);
				} else if ( e.getData().equals( NetWorkerConstants.GTA_NWCCWIZ_PAGE_PS_RECOVERPOINT_CREDENTIALS_SIDEBAR ) ) {
					commonPages[17].preProcessPage( e );
				}
			}

			wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);

		} else if(e.getCommand().equals("dataChanged")) {
			// Editing the client name on the pick-client page clears its state only once. After
			// that isStateClearAlready is true, so later keystrokes don't clear again.
			if (e.getName().equals("wizard_base.name") && wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client_80")) {
				// Clear the state of the pick client page only once.
				if (isStateClearAlready == false) {
					clearState(false);
					isStateClearAlready = true;
				}

				commonPages[0].processPage(e);
			}
			
			else if(e.getName().equals("wizard_base.group_name") || e.getName().equals("wizard_base.group_list") || e.getName().equals("wizard_base.client retries") || e.getName().equals("wizard_base.interval") || e.getName().equals("wizard_base.restart window") || e.getName().equals( "wizard_base.start time" ) ) {
				commonPages[6].processPage(e);
			}
			else if(e.getName().equals("wizard_base.Proxy backup host") && ( wizard.getPageName( wizard.getCurrentPage() ).equals( "page_cfg_vcb_client" ) ) ) {
				commonPages[3].processPage(e);
			}
			else if(e.getName().equals("wizard_base.storage_node_data")) {
				commonPages[7].processPage(e);
			}
			else if ( e.getName().equals( "wizard_base.ps_datamover_proxy" ) ) {
				commonPages[14].processPage( e );
			}
			else if ( e.getName().equals( "wizard_base.ps_clariion_storage_processor_username" ) ||
			     ( e.getName().equals( "wizard_base.ps_clariion_storage_processor_password" ) ) ||
			     ( e.getName().equals( "wizard_base.ps_clariion_storage_processor_ipaddress" ) ) ) {
				commonPages[16].processPage( e );
			}
			else if ( e.getName().equals( "wizard_base.ps_recoverpoint_username" ) ||
				     ( e.getName().equals( "wizard_base.ps_recoverpoint_password" ) ) ||
				     ( e.getName().equals( "wizard_base.ps_recoverpoint_hostname" ) ) ) {
				commonPages[17].processPage( e );
			}
			else if(e.getName().equals("wizard_base.physical host")) {			
				commonPages[3].processPage(e);
			}
			else if ( e.getName().equals( "wizard_base.save set" ) && ( wizard.getPageName( wizard.getCurrentPage() ).equals( "page_vcb_client_backup_level_80") ) ) {
				commonPages[9].processPage( e );
			}
			else if ( ( ( e.getName().equals( "wizard_base.esx server list" ) ) || ( e.getName().equals( "wizard_base.filesystem mount point" ) ) ) && ( wizard.getPageName( wizard.getCurrentPage() ).equals( "page_proxy_host_filesystem_snapshot_options" ) ) ) {
				commonPages[10].processPage(e);
			}
			else if (wizard.getPageName( wizard.getCurrentPage() ).equals( "page_snapshot_policy" ) )
			{
				if ( commonPages[13].processPage(e) == false ) {
					e.cancelEvent();
				}				
			}
			else if ( wizard.getPageName( wizard.getCurrentPage() ).equals( "page_ndmp_client_creds" ) ) {
				if ( commonPages[18].processPage(e) == false ) {
					e.cancelEvent();
				}				
			}
			else if ( wizard.getPageName( wizard.getCurrentPage() ).equals( "page_ndmp_backup_options" ) ) {
				if ( commonPages[19].processPage(e) == false ) {
					e.cancelEvent();
				}				
			}
			else if ( wizard.getPageName( wizard.getCurrentPage() ).equals("page_nas_ndmp_backup_options")) {
				if (commonPages[20].processPage(e) == false) {
					e.cancelEvent();
				}
			}
		} else if(e.getCommand().equals("selectionChanged")) {
			// On the two NDMP option pages, every selection goes to the page whatever component
			// fired it.
			if ( wizard.getPageName( wizard.getCurrentPage() ).equals( "page_ndmp_backup_options" ) ) {
				if (commonPages[19].processPage(e) == false) {
					e.cancelEvent();
				}
			} else if ( wizard.getPageName( wizard.getCurrentPage() ).equals( "page_nas_ndmp_backup_options") ) {
				if (commonPages[20].processPage(e) == false) {
					e.cancelEvent();
				}
			} else if( (( e.getName().equals("wizard_base.avail_app_data") ) || e.getName().equals("wizard_base.powersnap enabled")) && (wizard.getPageName( wizard.getCurrentPage() ).equals( "page_avail_backup_type" ) ) ) {
				commonPages[2].processPage(e);
			} else if(e.getName().equals("sn_radio_pane") && wizard.getPageName( wizard.getCurrentPage() ).equals( "page_sn_affinity" ) ) {
				commonPages[7].processPage(e);
			} else if ( e.getName().equals( "wizard_base.ps_storage_control_options" ) && wizard.getPageName(wizard.getCurrentPage()).equals("page_ps_select") ) {
				commonPages[14].processPage( e );
			} else if ( e.getName().equals( "wizard_base.local mount host" ) ) {
				commonPages[14].processPage( e );
			} else if ( e.getName().equals( "wizard_base.ps_symmetrix_mirror_type" ) ) {
				commonPages[15].processPage( e );
			} else if ( e.getName().equals( "wizard_base.ps_symmetrix_operation" ) ) {
				commonPages[15].processPage( e );
			} else if ( e.getName().equals( "wizard_base.ps_clariion_mirror_type" ) ) {
				commonPages[16].processPage( e );
			} else if ( e.getName().equals( "wizard_base.ps_recoverpoint_replication_type" ) ) {
				commonPages[17].processPage( e );
			} else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_groups") && ( (e.getName().equals("wizard_base.group_list")) || (e.getName().equals("page_groups")) ) ) {
				commonPages[6].processPage(e);
			} else if ( e.getName().equals( "wizard_base.De-duplication backup" ) &&
			            wizard.getPageName( wizard.getCurrentPage() ).equals( "page_enable_dedup" ) ) {
				clearSidebarHyperLinks();
				
				if ( commonPages[8].processPage(e) == false )
					e.cancelEvent();
			} else if ( e.getName().equals( "pick client type pane" ) &&
			            wizard.getPageName( wizard.getCurrentPage() ).equals( "page_pk_client_80" ) ) {

				// While plugin pages are being fetched, a change of client type must not wipe
				// state. Otherwise the full clear runs and is flagged, so a later name edit
				// doesn't clear again.
				if ( fetchingPluginPages == false ) {
					clearState(true);
					isStateClearAlready = true;
				}
				commonPages[0].processPage(e);
			}
			else if ( e.getName().equals( "vcb backup type pane" ) &&
			          wizard.getPageName( wizard.getCurrentPage() ).equals( "page_cfg_vcb_client" ) ) {
				commonPages[3].processPage(e);
			}
			else if ( wizard.getPageName( wizard.getCurrentPage() ).equals( "page_vcb_client_backup_level_80" ) ) {
				commonPages[9].processPage(e);
			} else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_specify_backup_target")) {
				if ( commonPages[8].processPage(e) == false )
					e.cancelEvent();
			} else if ( e.getName().equals( "wizard_base.ps_storage_control_options" ) && wizard.getPageName(wizard.getCurrentPage()).equals("page_ps_select") ) {
				clearSidebarHyperLinks();
			} else if ( e.getName().equals( "wizard_base.configure proxy host for backup" ) && wizard.getPageName(wizard.getCurrentPage()).equals( "page_proxy_host_backup_option" ) ) {
				clearSidebarHyperLinks();
				updatePageMapProxyHostBackupOptionPage();
			} else if (wizard.getPageName( wizard.getCurrentPage() ).equals( "page_snapshot_policy" ) ) {
				if ( commonPages[13].processPage(e) == false )
					e.cancelEvent();
			} else if ( e.getName().equals( "vcb backup type pane" ) &&
					!create && wizard.getPageName( wizard.getCurrentPage() ).equals( "page_sh_client" ) ) {
				
				// If the backup type is not specified or not supported, reset it to null before going into the plug-in.
				if ( ((isVCB == false) && ((getRemoteAgentBackupType() == null) || (isSupportedRAConfigType(getRemoteAgentHost(), getRemoteAgentBackupType()) == false)))  ) {
					setRemoteAgentBackupType( null );
					updatePageMapAtShowPageForNoType();
					if ( isNASClient() ) {
						setRemoteAgentBackupType( "Filesystem" );
						if (fetchPluginWizardPages() == false) {
							e.cancelEvent();
						}
					} else if ( isProxyHost() == false ) {
						if ( fetchBackupTypeContents() ) {
							commonPages[2].preProcessPage(e);
						} else
							e.cancelEvent();
					}
				} else {
					if ( isNASClient() ) {
						if( getRemoteAgent() == null ) {
							updatePageMapAtShowClientPage();
							if (fetchPluginWizardPages() == false) {
								e.cancelEvent();
							}
						}
					} else if   ( (isVCB == false) && isPluginNeededForModify() ) {
						if( getRemoteAgent() == null ) {
							updatePageMapAtShowClientPage();
							// If the plugin can't be entered, Next is disabled and the sidebar
							// links are cleared so the user can't move ahead. Otherwise the route
							// is rebuilt and the review page becomes the furthest page reachable.
							if ( moveIntoPlugin() == false ) {
								wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
								clearSidebarHyperLinks();
								e.cancelEvent();
							} else {
								updatePageMapAtShowClientPage();
								wizard.setFurthestPage(getReviewAndAcceptPage( pageMap ));
								wizard.setNewPageMap(pageMap, -3);
							}
						}
					} else {
						// When no plugin is needed, the review page is reachable right away.
						wizard.setFurthestPage(getReviewAndAcceptPage( pageMap ));
						wizard.setNewPageMap(pageMap, -3);
					}
				} 
			}
		} else if(e.getName().equals("wizard_base.browse_policy_add") || e.getName().equals("wizard_base.retention_policy_add") ) {
			commonPages[5].processPage(e);
		}
		else if ( e.getName().equals( "wizard_base.snapshot_expiration_policy_add" ) ) {
			commonPages[13].processPage(e);
		}
		else if ( e.getName().equals( "powersnap check mirrors button" ) ) {
			// Reads the mirror information again from the remote agent and stores the validation
			// result in pluginSupportPowerSnap, which group-page routing later reads.
			GtAttrList saveSetForCheckMirror = getRemoteAgent().getPowerSnapCheckMirrorInformation();
			pluginSupportPowerSnap = validatePowerSnapConfig( saveSetForCheckMirror );
		}
		else if(e.getName().equals("new esx server button") ) {
			commonPages[10].processPage(e);
		}
		else if ( e.getName().equals("sn_up_btn") || 
				e.getName().equals("sn_down_btn") ||
				e.getName().equals("sn_rec_up_btn") || 
				e.getName().equals("sn_rec_down_btn") ) {
			// The four storage-node list buttons share one handler, which is given the button's
			// name.
			moveStorageNode(e.getName());
		}
		else if ( e.getName().equals("transport_mode_up_btn") || 
				e.getName().equals("transport_mode_down_btn") ) {
			moveTransportMode(e.getName());
		}
		else if ( (e.getName().equals( GwtDialog.CANCEL_BUTTON )) && snapConfig.getScmtype().equals( "emcrp" ) ) {
			commonPages[17].processPage(e);
		}
		super.gtBaseActionPerformed(e);
	}



	/**
	 * Supplies the action that saves the client when the review page is accepted.
	 */
	@Override
	public ClientConfigWizard.CreateClientAction getCreateClientActionClass(GtAttrList review) {
		return new CreateClient82Action(review);
	}



	/**
	 * Saves the client and reports success. Adds NAS-only attributes, and for proxy hosts makes a
	 * follow-up pass over the linked virtual clients.
	 */
	public class CreateClient82Action extends ClientConfigWizard81.CreateClient81Action {
		
		public CreateClient82Action(GtAttrList review) {
			super( review );
			
			// For NDMP and NAS clients, clientName is replaced with getClientName().
			if ( isNDMPClient() || isNASClient() ) {
				clientName = getClientName();
			}
		}

		// Adds the NAS NDMP backup options to the review page.
		@Override
		protected void populateReviewContents(StringBuffer results) {
			super.populateReviewContents(results);
			// Page 20's review text appears only for rollover NAS clients, the same condition that
			// puts that page in the route.
			if (isNASClient() && isRolloverNAS()) {				
				results.append( commonPages[20].getReviewContents() );
			}
		}

		@Override
		public GtObject getResource(GtObject resource) {
			GtObject updatedResource = super.getResource(resource);
			if (isNASClient() && isRolloverNAS()) {
				GtAttrList al = commonPages[20].getPageAttrs();
				// An empty attribute list from page 20 leaves the resource as the parent built it.
				if (al.size() > 0) {
					GtAttr ndmpAppInfoAttr = al.getAttr("application information");
					GtAttr attr = new GtAttr("application information");
					attr.addValueList(ndmpAppInfoAttr.getValueList());
					// The page's application information is turned into a map, and each key is
					// applied to the resource separately through updateAppInfoAttrs.
					Map<String, String[]> ndmpAppInfoMap = convertAppInfoToMap(attr);
					Iterator<String> keys = ndmpAppInfoMap.keySet().iterator();
					while(keys.hasNext()) {
						super.updateAppInfoAttrs(updatedResource, al, keys.next());
					}
				}
			}
			// New NAS clients get both flags set to false.
			if (create == true && isNASClient() == true) {
				GtAttr attr = new GtAttr( "Client direct", new GtValue( false ));
				updatedResource.addAttr( attr );
				attr = new GtAttr( "Backup renamed directories", new GtValue( false ));
				updatedResource.addAttr( attr );
			}
			
			return updatedResource;
		}
		
		@Override
		public String invokeAction() throws Exception {
	        GtObject resource = new GtObject();			

			// The resource starts empty and is filled by getResource, including the NAS additions
			// above.
			resource = getResource(resource);
			
			if(create) {
				super.handleCreate(resource);
			} else {
				// With user confirmation from page 8, the modify is tried at most twice. tryCnt
				// goes from 2 to 1 before the first call and from 1 to 0 before the second, and
				// only the second failure is rethrown.
				if (commonPages[8].getUserConfirmation()) {
					int tryCnt = 2; 
					while (tryCnt > 0) {
						try{
							tryCnt--;
							newResource = handleResource(clientMeta, resource, "NSR client", create);
							break;
						}catch(Exception e){
							if (tryCnt == 0) 
								throw e;
						}
					}
				} else
					newResource = handleResource(clientMeta, resource, "NSR client", create);				
			}			
			
			String retMsg = null;
			Object[] arguments = { clientName };
			if(create) {
				retMsg = GstMessageFormat.format(I18N.JI18N(66842, "Successfully added new client \"{0}\""), arguments);
			} else {
				retMsg = GstMessageFormat.format(I18N.JI18N(66843, "Successfully modified client \"{0}\""), arguments);
			}
				
			// We have the new vCenter host, so update all associated virtual clients VADP_HYPERVISOR attribute(s).
			if ( isProxyHost() && (newVCenterHost != null) ) {
				GtObjectList res = new GtObjectList();
				// Collect client names into a value list for display
				GtValueList clientVl = new GtValueList();
				try {
					// Find all virtual clients linked to this proxy.
					res = ((ConfigNWClientNode)node).getVADPVirtualClients( clientName );
					if ( (res != null) && (res.size() > 0) ) {
						// The client names are gathered only for the log lines.
						for ( int i = 0; i < res.size(); i++ )
							clientVl.addValue(res.objectAt(i).getAttrList().getAttr( "name" ).getValueList().getFirstValue());
						((ConfigNWClientNode)node).updateVADPVirtualClients( res, newVCenterHost );
						Debug.println( 2, "The vCenter '" + newVCenterHost + "' is successfully updated to these clients " + 
							"VADP_HYPERVISOR: '" + clientVl.valueListToString() + "'." );
					}
				} catch (Exception e) {
					Debug.println( 0, "The vCenter '" + newVCenterHost + "' is FAILED to update to these clients " + 
						"VADP_HYPERVISOR: '" + clientVl.valueListToString() + "'." );
					GwtDialog.exceptionDialog(node.getServiceProvider(), e);
				}
			} 
			
			return retMsg;
		}
	}
	
	/**
	 * Loads the wizard description, fills its choice domains from server data, then passes the
	 * filled object through Rebrand.convertObject before returning it.
	 */
	@Override
	public GtObject getWizardMeta() throws Exception {
		GtObject meta =  Util.getGuiMetaObject(ClientConfigWizard.class, "/oily/nwadmin/meta", "client_config_82_base_wizard");
	    setDataDomainInterfaceDomain( meta );
	    setDedupNodeDomain( meta );
        setProxyBackupHostDomain(meta);
        setPoolDomain(meta);
        setSnapshotDomains(meta);		
	    Rebrand.convertObject( meta, null );
		return meta;
	}

	/**
	 * Builds the starting route. Create only drops page 1. A VCB modify runs 1→3→8→9→5 and ends
	 * 7→21. An NDMP, non-NAS modify runs 1→18→19→8→5→6→13→7→21→22. Other modifies run 1→2→8→5,
	 * with 7→21.
	 */
	@Override
	public void setDefaultPageMap() {
		int order[] = { 2, -2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 0 };

		initializeDefaultPageMap(order);
		
		if (create == true) {
			pageMap[1] = -2;
		} else if (isVCB) {
			pageMap[0] = -2;
			pageMap[1] = 3;
			pageMap[2] = -2;
			pageMap[3] = 8;
			pageMap[4] = 8;
			pageMap[8] = 9;
			pageMap[7] = 21;
			pageMap[9] = 5;
			pageMap[10] = -2;
			pageMap[11] = -2;
			pageMap[12] = -2;
			pageMap[18] = -2;
			pageMap[19] = -2;
			pageMap[20] = -2;
		} else if (isNDMPClient() && (!isNASClient())) {
			// Start at the NDMP creds page
			pageMap[0] = -2;
			pageMap[1] = 18;
	
			pageMap[18] = 19;					
			pageMap[19] = 8;
			pageMap[8] = 5;
			pageMap[5] = 6;
			pageMap[6] = 13;
			pageMap[13] = 7;
			pageMap[7] = 21;
			
			// Unused NDMP Pages
			pageMap[2] = -2;
			pageMap[3] = -2;
			pageMap[4] = -2;
			pageMap[9] = -2;
			pageMap[10] = -2;
			pageMap[11] = -2;
			pageMap[12] = -2;
			
			pageMap[20] = -2;
			pageMap[21] = 22;
		} else {
			// Start at avail backup type pane
			pageMap[0] = -2;
			pageMap[1] = 2;
	
			pageMap[2] = 8;
			pageMap[3] = -2;
			pageMap[8] = 5;
			pageMap[4] = -2;
			pageMap[7] = 21;
			
			// Unused VCB Pages
			pageMap[9] = -2;
			
			pageMap[10] = -2;
			pageMap[11] = -2;
			pageMap[12] = -2;
			pageMap[18] = -2;
			pageMap[19] = -2;
			pageMap[20] = -2;
		}
		pageMap[22] = -1; // Don't use finish page
		// The wizard receives a clone, so later edits to pageMap stay local until the next
		// setNewPageMap call.
		wizard.setNewPageMap((int[]) pageMap.clone(), (create == true) ? 0 : 1);		
	}
	
	@Override
	public void createCommonPages()
	{
		// Sized to NUMBER_OF_COMMON_PAGES. Each slot below must match its Page constant, because
		// dispatch and routing refer to pages by number.
		commonPages = new ClientConfigCommonPage[23];
		
		commonPages[0] = new ClientConfigPickClient82Page(this);	
		commonPages[1] = new ClientConfigShowClientPage(this);
		commonPages[2] = new ClientConfigBackupTypePage(this);
		commonPages[3] = new ClientConfigVCBPage(this);
		commonPages[4] = new ClientConfigVCBOptionsPage(this);
		commonPages[5] = new ClientConfigProperties80Page(this);
		commonPages[6] = new ClientConfigGroup81Page(this);
		commonPages[7] = new ClientConfigStorageNode82Page(this);
		commonPages[8] = new ClientConfigBackupTargetPage(this);
		commonPages[9] = new ClientConfigVCBOptions80Page(this);
		commonPages[10] = new ClientConfigProxyHostFileSystemSnapshotOptionsPage(this);
		commonPages[11] = new ClientConfigRetryLookupTransportOptionsPage(this);
		commonPages[12] = new ClientConfigProxyHostBackupOptionPage(this);
		commonPages[13] = new ClientConfigSnapshotPolicyPage(this);
		commonPages[14] = new ClientConfigPowersnapOptionsPage(this);
		commonPages[15] = new ClientConfigSymmetrixMirrorPolicyPage(this);
		commonPages[16] = new ClientConfigClariionMirrorPolicy(this);
		commonPages[17] = new ClientConfigRecoverpointCredentials(this);
		commonPages[18] = new ClientConfigNDMPCredentialsPage(this);
		commonPages[19] = new ClientConfigNDMPBackupOptionsPage(this);
		commonPages[20] = new ClientConfigNASNDMPBackupOptionsPage(this);
	}

	@Override
	public void initializeWizardPages(GtObject defaultObj) {
		// After the parent's pass, the NAS NDMP options page at slot 20 is initialized with the
		// same defaults.
		super.initializeWizardPages(defaultObj);
		commonPages[20].init(defaultObj);
		
	}
	
	/**
	 * Route after a create pick. NDMP: 0→18→19→8→5→6→13→7→21→22. Traditional: 0→2→8→5→6→13→7→21.
	 * NAS: 0→5→6→13→7→21. GTV_VMWARE_CLIENT_LEGACY: 0→3→2→8→4, with 7→21. Any other type:
	 * 0→10→11→12→21, with pages 1 to 8 dropped.
	 */
	@Override
	protected void updatePageMapAtPickClientPage() {
		if ( isNDMPClient() ) {
			pageMap[0] = 18;
			pageMap[1] = -2;
			pageMap[2] = -2;
			pageMap[3] = -2;
			pageMap[4] = -2;
			pageMap[5] = 6;
			pageMap[6] = 13;
			pageMap[7] = 21;
			pageMap[8] = 5;
			pageMap[9] = -2;
			pageMap[10] = -2;
			pageMap[11] = -2;
			pageMap[12] = -2;
			pageMap[20] = -2;
			pageMap[13] = 7;
			pageMap[18] = 19;
			pageMap[19] = 8;
			pageMap[21] = 22;
			setPageBeforePluginIdx( 8 );
		} else {
			// Don't enable the NDMP pages.
			pageMap[18] = -2;
			pageMap[19] = -2;

			String clientType = getPickClientType();
			
			if ( clientType.equals( NetWorkerConstants.GTV_TRADITIONAL_NW_CLIENT ) ) {
				pageMap[0] = 2;
				pageMap[1] = -2;
				pageMap[2] = 8;
				pageMap[3] = -2;
				pageMap[4] = -2;
				pageMap[8] = 5;
				pageMap[5] = 6;
				pageMap[6] = 13;
				pageMap[13] = 7;
				pageMap[7] = 21;
				pageMap[9] = -2;
				pageMap[10] = -2;
				pageMap[11] = -2;
				pageMap[12] = -2;
				pageMap[20] = -2;
				setPageBeforePluginIdx( 8 );
			} else if (clientType.equals(NetWorkerConstants.GTV_CLIENT_TYPE_NAS)) {
				pageMap[0] = 5;
				pageMap[1] = -2;
				pageMap[2] = -2;
				pageMap[3] = -2;
				pageMap[4] = -2;
				pageMap[8] = -2;
				pageMap[5] = 6;
				pageMap[6] = 13;
				pageMap[13] = 7;
				pageMap[7] = 21;
				pageMap[9] = -2;
				pageMap[10] = -2;
				pageMap[11] = -2;
				pageMap[12] = -2;
				setPageBeforePluginIdx( 0 );
			} else if ( clientType.equals( NetWorkerConstants.GTV_VMWARE_CLIENT_LEGACY ) ) {
				pageMap[0] = 3;
				pageMap[1] = -2;
				pageMap[3] = 2;
				pageMap[2] = 8;
				pageMap[8] = 4;
				pageMap[7] = 21;
				pageMap[9] = -2;
				pageMap[10] = -2;
				pageMap[11] = -2;
				pageMap[12] = -2;
				pageMap[20] = -2;
			} else {
				pageMap[0] = 10;
				pageMap[9] = -2;
				pageMap[10] = 11;
				pageMap[11] = 12;
				pageMap[12] = 21;
				pageMap[1] = -2;
				pageMap[2] = -2;
				pageMap[3] = -2;
				pageMap[4] = -2;
				pageMap[5] = -2;
				pageMap[6] = -2;
				pageMap[7] = -2;
				pageMap[8] = -2;
				pageMap[20] = -2;
			}			
		}

		// Until plugin pages are fetched, the finish page stays out of the route.
		if ( isPluginWizardFetched() == false )
			pageMap[22] = -1;

		wizard.setNewPageMap((int[]) pageMap.clone(), (create == true) ? 0 : 1 );
	}
	
	/**
	 * Modify with no backup type chosen yet. Page 0 is dropped and the route is chosen by client
	 * kind.
	 */
	@Override
	protected void updatePageMapAtShowPageForNoType() {
		boolean vcbBackup	= false;
		
		pageMap[0] = -2;

		// Proxy hosts take 1→10→11→12→21. The early return keeps the later branches from
		// overriding this route.
		if ( isProxyHost() ) {
			pageMap[1] = 10;
			pageMap[2] = -2;
			pageMap[3] = -2;
			pageMap[4] = -2;
			pageMap[5] = -2;
			pageMap[6] = -2;
			pageMap[7] = -2;
			pageMap[8] = -2;
			pageMap[9] = -2;
			pageMap[18] = -2;
			pageMap[19] = -2;
			pageMap[20] = -2;
			pageMap[10] = 11;
			pageMap[11] = 12;
			pageMap[12] = 21;			
			pageMap[22] = -1;
			wizard.setNewPageMap((int[]) pageMap.clone(), (create == true) ? 0 : 1 );
			return;
		}
 
		// Entry point for modify at a No type radio button.
		// Determine if additional VMWare related pages should be setup.
		boolean isVirtualClient = isClientOnVirtualMachine();
		
		if (isVirtualClient) {
			String vcbBackupType = getVirtualClientBackupType();
			if (vcbBackupType != null) {
				if (vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP)) {
					vcbBackup = true;
				}
			}
		}

		// Virtual clients using GTV_VCB_BACKUP keep the existing map apart from pages 0 and 22.
		// Other virtual clients take 1→3→2→8→5.
		if (isVirtualClient) {
			if (!vcbBackup) {
				pageMap[1] = 3;
				pageMap[2] = 8;
				pageMap[3] = 2;
				pageMap[4] = -2;
				pageMap[18] = -2;
				pageMap[19] = -2;
				pageMap[20] = -2;
				pageMap[8] = 5;
				setPageBeforePluginIdx( 8 );
			}
		}
		else if (isPluginWizardFetched() == false && isNDMPClient() == false && isNASClient() == false) {
			pageMap[1] = 2;
			pageMap[2] = 8;
			pageMap[3] = -2;
			pageMap[4] = -2;
			pageMap[18] = -2;
			pageMap[19] = -2;
			pageMap[20] = -2;
			pageMap[8] = 5;
			pageMap[7] = 21;
		} else if ( isNDMPClient() == true && isNASClient() == false) {
			pageMap[20] = -2;
			setPageBeforePluginIdx( 8 );
		}
		else if(isNASClient() == true) {
			pageMap[1] = 5;
			if ( isRolloverNAS() == true ){
				pageMap[6] = 20;
				pageMap[20] = 21;
			}
			else{
				pageMap[6] = 21;
				pageMap[20] = -2;
			}
			pageMap[2] = -2;
			pageMap[18] = -2;
			pageMap[19] = -2;
			pageMap[8] = -2;
			pageMap[7] = -2;
			setPageBeforePluginIdx(1);
		}
		
		pageMap[22] = -1;
		wizard.setNewPageMap((int[]) pageMap.clone(), (create == true) ? 0 : 1 );
	}
	
	/**
	 * Rebuilds the modify route from the show-client page, based on the virtual backup type, proxy
	 * host, isPowersnapClient() and NAS status.
	 */
	@Override
	protected void updatePageMapAtShowClientPage() {
		String vcbBackupType	= null;
		boolean vcbBackup		= false;
		boolean vadpBackup		= false;
		boolean proxyHost		= false;
		
		boolean isVirtualClient = isClientOnVirtualMachine();
		// vcbBackup and vadpBackup are set by exclusive branches, so at most one of the two routes
		// below applies. The traditional route is taken when neither is set.
		if ( isVirtualClient ) {
			vcbBackupType = getVirtualClientBackupType();
			if (vcbBackupType != null) {
				if (vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP)) {
					vcbBackup = true;
				} else if ( vcbBackupType.equals( NetWorkerConstants.GTV_VCB_BACKUP_762 ) ) {
					vadpBackup = true;					
				}
			}
		} else if ( isProxyHost() ) {
			proxyHost = true;
		}
		
		if ( isVirtualClient ) {
			pageMap[18] = -2;
			pageMap[19] = -2;
			pageMap[20] = -2;
			if (!vcbBackup && !vadpBackup) {
				// VMWare add-on client Traditional Backup
				pageMap[1] = 3;
				pageMap[3] = 2;
				pageMap[2] = 8;
				pageMap[9] = 5;
				pageMap[4] = -2;			
				setPageBeforePluginIdx( 2 );
			}

			// Route 1→3→8→9, plus 10→5→6→7→21.
			if ( vadpBackup ) {
				pageMap[1] = 3;
				pageMap[2] = -2;			
				pageMap[3] = 8;
				pageMap[8] = 9;
				pageMap[10] = 5;
				pageMap[4] = -2;
				pageMap[5] = 6;
				pageMap[6] = 7;
				pageMap[7] = 21;			
				setPageBeforePluginIdx( 2 );
			} 

			// Route 1→3→8→4→5→6→7→21, with page 9 dropped.
			if ( vcbBackup ) {
				pageMap[1] = 3;
				pageMap[2] = -2;			
				pageMap[3] = 8;
				pageMap[8] = 4;
				pageMap[4] = 5;
				pageMap[9] = -2;
				pageMap[5] = 6;
				pageMap[6] = 7;
				pageMap[7] = 21;			
				setPageBeforePluginIdx( 2 );
			}
		} else if ( !proxyHost && !isPluginWizardFetched()) {
			if ( !isPowersnapClient() ) {
		    	if(isNASClient() == true) {
		    		pageMap[1] = 5;
		    		if ( isRolloverNAS() == true ){
		    			pageMap[6] = 20;
						pageMap[20] = 21;
		    		}
		    		else{
		    			pageMap[6] = 21;
		    			pageMap[20] = -2;
		    		}
					pageMap[2] = -2;
					pageMap[18] = -2;
					pageMap[19] = -2;
					pageMap[8] = -2;
					pageMap[7] = -2;
					setPageBeforePluginIdx(1);
				}
				else{
					// Plain clients go straight from the show-client page to the backup target
					// page, 1→8.
					pageMap[1] = 8;
					pageMap[9] = -2;
					pageMap[2] = -2;
					pageMap[3] = -2;
					pageMap[4] = -2;
					pageMap[18] = -2;
					pageMap[19] = -2;
					pageMap[20] = -2;
					setPageBeforePluginIdx( 8 );
				}
			} else {
				// PowerSnap Client setup.
				pageMap[1] = 14;
				// The mirror type string chooses which of pages 15, 16 and 17 sits between 14 and
				// 8; the other two are dropped. For example, "emcclar" gives 1→14→16→8.
				if ( getPSClientMirrorType().equals( "symm-dmx" ) ) {
					pageMap[14] = 15;
					pageMap[15] = 8;
					pageMap[16] = -2;
					pageMap[17] = -2;
				} else if ( getPSClientMirrorType().equals( "emcclar" ) ) {
					pageMap[14] = 16;
					pageMap[15] = -2;
					pageMap[16] = 8;
					pageMap[17] = -2;
				} else {
					// PowerSnap Recoverpoint clients
					pageMap[14] = 17;
					pageMap[15] = -2;
					pageMap[16] = -2;
					pageMap[17] = 8;
				}

				pageMap[9] = -2;
				pageMap[2] = -2;
				pageMap[3] = -2;
				pageMap[4] = -2;
				pageMap[18] = -2;
				pageMap[19] = -2;
				pageMap[20] = -2;
				setPageBeforePluginIdx( 8 );
			}
		}

		// Proxy hosts without plugin pages take 1→10→11→12→8→5→6→7→21.
		if ( proxyHost && !isPluginWizardFetched() ) {
			pageMap[1] = 10;
			pageMap[2] = -2;
			pageMap[3] = -2;
			pageMap[4] = -2;
			pageMap[18] = -2;
			pageMap[19] = -2;
			pageMap[20] = -2;
			pageMap[5] = 6;
			pageMap[6] = 7;
			pageMap[7] = 21;
			pageMap[9] = -2;
			pageMap[10] = 11;
			pageMap[11] = 12;
			pageMap[12] = 8;
			pageMap[8] = 5;
			
			setPageBeforePluginIdx( 8 );
			wizard.setFurthestPage(13);
		}

		pageMap[22] = -1;
		wizard.setNewPageMap((int[]) pageMap.clone(), (create == true) ? 0 : 1 );		
	}
	
	/**
	 * Routes after the group page. Because && binds tighter than ||, the first test is a new group
	 * together with any of: isPowersnapClient(); pluginSupportPowerSnap with
	 * isClientPowerSnapApplicable(); or isNASClient(). Those cases go 6→13→7→21.
	 */
	@Override
	protected void updatePageMapAtBackupGroupPage( ) {
		if ( ClientConfigUtil.getSelectedRadioButton( wizard, "page_groups" ).equals( NetWorkerConstants.GTA_CREATE_NEW_GRP ) && 
				( isPowersnapClient() || pluginSupportPowerSnap && isClientPowerSnapApplicable() || isNASClient() ) ) {
			pageMap[6] = 13;
			pageMap[13] = 7;
			pageMap[7] = 21;
		} else if ( isPowersnapClient() ) {
			pageMap[6] = 21;
			pageMap[13] = -2;
			pageMap[7] = -2;
		} else if (isNASClient()) {
			// With an existing group, a NAS client's rollover flag comes from that group's
			// snapshot policy. With no group selected, the flag keeps its old value and the route
			// is built as if it were false.
			boolean isRollover = false;
			GtValueList vl = getSelectedExistingGroup();
			if (vl != null && vl.size() > 0) {				
				GtAttrList al = getSnapshotPolicyAttrsForGroup(vl.getFirstValue().getStringValue());			
				if (al != null) {
					isRollover = !al.getSingleValueForAttr("Backup Snapshots").getStringValue().equalsIgnoreCase(NO_ROLLOVER_SNAPSHOT_ACTION);
				}
				setRolloverNAS(isRollover);
			}
			if(isRollover) {
				pageMap[6] = 20;
				pageMap[20] = 21;
				pageMap[13] = -2;
				pageMap[7] = -2;
			}
			else {
				pageMap[6] = 21;
				pageMap[20] = -2;
				pageMap[13] = -2;
				pageMap[7] = -2;
			}
		} else {
			pageMap[6] = 7;
			pageMap[13] = -2;
			pageMap[7] = 21;
		}
		wizard.setNewPageMap((int[]) pageMap.clone(), -3);
	}

	/**
	 * Routes after the snapshot policy page. isPowersnapClient() clients go 13→21; NAS clients go
	 * 13→20→21 for rollover, else 13→21; all others go 13→7→21.
	 */
	@Override
	protected void updatePageMapSnapshotPolicyPage() {
		if ( isPowersnapClient() ) {
			pageMap[13] = 21;
			pageMap[7] = -2;
		} else if (isNASClient()) {
				boolean isRollover = false;
				GtAttrList al = getSnapPolicyPageAttrs();
				// If the page returns no attributes, the flag keeps its old value and the route
				// uses 13→21.
				if (al != null) {
					String snapAction = al.getAttr("Backup Snapshots").getValueList().getFirstValue().getStringValue();
					isRollover = !snapAction.equalsIgnoreCase(NO_ROLLOVER_SNAPSHOT_ACTION);
					setRolloverNAS(isRollover);
				}
				if(isRollover) {
					pageMap[13] = 20;
					pageMap[20] = 21;
					pageMap[7] = -2;
				}
				else {
					pageMap[13] = 21;
					pageMap[7] = -2;
				}
		} else {
			pageMap[13] = 7;
			pageMap[7] = 21;
		}
		wizard.setNewPageMap((int[]) pageMap.clone(), -3);
	}

	/**
	 * Routes after the proxy-host backup option page, by whether the host is configured for backup
	 * and by create or modify.
	 */
	@Override
	protected void updatePageMapProxyHostBackupOptionPage() {
       if ( isConfigProxyHostForBackup() ) {
          // Create: the backup type page joins the route only when its contents load, as
          // 12→2→8→5→6→7→21. On failure the map is left untouched.
          if ( create ) {
             if ( fetchBackupTypeContents() ) {
                pageMap[12] = 2;
                pageMap[2] = 8;
                pageMap[3] = -2;
                pageMap[4] = -2;
                pageMap[5] = 6;
                pageMap[6] = 7;
                pageMap[7] = 21;
                pageMap[8] = 5;

             	// 23 equals NUMBER_OF_COMMON_PAGES. In the other case, the page from
             	// getPageBeforePluginIdx() is linked directly to getPluginPageIdx().
             	if ( !isPluginWizardFetched() && (getPluginPageIdx() <= 23) )
                	setPageBeforePluginIdx( 8 );
             	else
                	pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();

             	wizard.setNewPageMap((int[]) pageMap.clone(), -3);
             }
          } else {
             // Set the remote agent's backup type if it was not set, to avoid a possible failure in the plugin.
             if ( isProxyHostHasNoType() && (getRemoteAgentBackupType() == null) ) {
                 setRemoteAgentBackupType( "Filesystem" );
                 setPageBeforePluginIdx( 8 );
             }

             // If plugin pages were fetched, the backup type page is skipped (12→8); otherwise it
             // stays (12→2→8).
             if ( fetchPluginWizardPages() ) {
                pageMap[12] = 8;
                pageMap[2] = -2;
                pageMap[3] = -2;
                pageMap[4] = -2;
                pageMap[5] = 6;
                pageMap[6] = 7;
                pageMap[7] = 21;
                pageMap[8] = 5;

             	if ( !isPluginWizardFetched() && (getPluginPageIdx() <= 23) ) 
                	setPageBeforePluginIdx( 8 );
             	else
                	pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();

                wizard.setNewPageMap((int[]) pageMap.clone(), -3);
             } else {
                pageMap[12] = 2;
                pageMap[2] = 8;
                pageMap[3] = -2;
                pageMap[4] = -2;
                pageMap[5] = 6;
                pageMap[6] = 7;
                pageMap[7] = 21;
                pageMap[8] = 5;

             	if ( !isPluginWizardFetched() && (getPluginPageIdx() <= 23) )
                	setPageBeforePluginIdx( 8 );
             	else
                	pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();

             	wizard.setNewPageMap((int[])pageMap.clone(), -3);
             }
          }
       } else {
          // Not configured for backup: create goes 12→21, straight to review, while modify runs
          // 1→10→11→12→21.
          if ( create ) {
             pageMap[12] = 21;
             pageMap[2] = -2;
             pageMap[3] = -2;
             pageMap[4] = -2;
             pageMap[5] = -2;
             pageMap[6] = -2;
             pageMap[7] = -2;
             pageMap[8] = -2;
             wizard.setNewPageMap((int[]) pageMap.clone(), -3);
          } else {
             pageMap[1] = 10;
             pageMap[2] = -2;
             pageMap[3] = -2;
             pageMap[4] = -2;
             pageMap[5] = -2;
             pageMap[6] = -2;
             pageMap[7] = -2;
             pageMap[8] = -2;
             pageMap[9] = -2;
             pageMap[10] = 11;
             pageMap[11] = 12;
             pageMap[12] = 21;
          }
          wizard.setNewPageMap((int[]) pageMap.clone(), -3);
       }
    }	

	@Override
	protected void updatePageMapAtBackupTypePage() {
		// Set first, so every branch below starts from the same page before the plugin.
		setPageBeforePluginIdx( 8 );

		if (create == false) {
			/* If we have a traditional backup type with a VCB or proxy host,
			 * allow the user to go up to the current page.
			 */
			boolean enableFinish = false;
			// On modify, a VCB client with traditional backup, or a proxy host with no type, may
			// jump ahead: the furthest reachable page becomes the current one.
			if ( isVCB && getVirtualClientBackupType().equals( NetWorkerConstants.GTV_TRADITIONAL_BACKUP ) )
				enableFinish = true;
			else if ( isProxyHost() && isProxyHostHasNoType() )
				enableFinish = true;

			if (enableFinish)
				wizard.setFurthestPage(wizard.getCurrentPage());
	
			if ( !isPluginWizardFetched() && isPowersnapClient() ){
				updatePowerSnapPageSetup();
			}
		} else if (!isPluginWizardFetched()){
			if ( isPowersnapClient() ) {
				updatePowerSnapPageSetup();
			} else {
				// Create without plugin pages, for a client that is not isPowersnapClient(): pages
				// 14 to 17 are dropped and the route runs 8→5→6→13→7→21.
				pageMap[14] = -2;
				pageMap[15] = -2;
				pageMap[16] = -2;
				pageMap[17] = -2;
				pageMap[4] = -2;
				pageMap[8] = 5;
				pageMap[5] = 6;
				pageMap[6] = 13;
				pageMap[13] = 7;
				pageMap[7] = 21;	
				
				setPageBeforePluginIdx( 8 );
			}
		}
		wizard.setNewPageMap((int[]) pageMap.clone(), -3);
	}

	@Override
	protected void setWizardSnapShotAttrs(GtAttrList defaultValues, GtAttrList al) {
		super.setWizardSnapShotAttrs(defaultValues, al);

		// On modify of a NAS client, finds the client's group in snapshotGroups and sets the
		// rollover flag from that group's snapshot policy.
		if (!isCreate() && isNASClient() && (snapshotGroups != null && snapshotGroups.size() != 0)) {
			// Find selected snapshot.
			GtAttr selGrp = defaultValues.getAttr("group");
			if ((selGrp != null) && (selGrp.getValueList() != null) && (selGrp.getValueList().size() != 0)) {
				String selGrpName = selGrp.getValueList().getFirstValue().getStringValue();
			
				// The group list is flattened into one object whose first attribute holds one
				// attribute list per group. The loop stops at the first name match, and no match
				// leaves the flag unchanged.
				GtObject obj = Util.convertGtObjectListToGtObject(snapshotGroups, "group_with_snapshot_policy");
				GtValueList vl = ((GtAttr) obj.getAttrList().elementAt(0)).getValueList();
				for (int i = 0; i <  vl.size(); i++) {
					GtAttrList snapAl = ((GtValue) vl.elementAt(i)).getAttrListValue();	
					if (snapAl.getSingleValueForAttr("name").getStringValue().equals(selGrpName)) {
						String snap = snapAl.getAttr("Snapshot Policy").getValueList().getFirstValue().getStringValue();
						setRolloverNAS(isRolloverSnapPolicy(snap));
						break;
					}
				}
			}
		}
	}
	
	/**
	 * The only writer of isRolloverNAS.
	 */
	protected void setRolloverNAS(boolean isRollover) {
		isRolloverNAS = isRollover;
	}
	
	protected boolean isRolloverNAS() {
		return isRolloverNAS;
	}
	
	/**
	 * Rebuilds the NAS-specific review actions before the parent fills in the review page.
	 */
	@Override
	public void processReviewPage() {
		if (isNASClient() == true) {
			// Both actions are removed first and added back below only when still needed, so the
			// queue follows the current choices.
			actionFactory.removeWizardAction("Create Snapshot Policy");
			actionFactory.removeWizardAction("Create NAS Device");
			
			// A snapshot policy action is queued only when both a new group and a new snapshot
			// policy were chosen.
			if ( ClientConfigUtil.getSelectedRadioButton( wizard, "page_groups" ).equals( NetWorkerConstants.GTA_CREATE_NEW_GRP ) && 
					ClientConfigUtil.getSelectedRadioButton( wizard, "page_snapshot_policy").equals( NetWorkerConstants.GTV_CREATE_NEW_SNAPSHOT_POLICY) ) {												
				actionFactory.addWizardAction(getCreateSnapshotPolicyActionClass());
			}
			
			boolean createNASDevice = false;
			try {
				GtAttrList queryAttrs = new GtAttrList();
				
				queryAttrs.addAttr(new GtAttr("name", new GtValue(getClientName())));
				
				GtObjectList res = node.performRapQuery("NSR NAS Device", queryAttrs, "networker/query_resources", null);
				
				// No device under the client's name means one must be created. A failed query also
				// leads to creating it.
				createNASDevice = !(res != null && res.size() > 0);
			} catch (Exception ex) {
				createNASDevice = true;
			}
			// Creating the device also needs a remote agent and usable credentials from
			// getNASDeviceCreateAttrs.
			if (createNASDevice && getRemoteAgent() != null ) {
				GtAttrList al = getNASDeviceCreateAttrs();
				if (al != null && !al.isEmpty()) {
					al.addAttr(new GtAttr("name", new GtValue(getClientName())));
					actionFactory.addWizardAction(new CreateNASDeviceAction(al));
				}				
			}
		}
		super.processReviewPage();
	}
	
	/**
	 * Returns the NAS management user and password, plus the management name when it has a value.
	 * Returns null if there is no agent, no attribute list, or either credential has no value.
	 */
	private GtAttrList getNASDeviceCreateAttrs() {
		if (getRemoteAgent() == null) {
			return null;
		}
		
		GtAttrList al = getRemoteAgent().getClientCreateAttrs();
		if (al == null) {
			return null;
		}
		
		GtAttrList newAl = new GtAttrList();
		GtAttr attr = al.findAttr("NAS management user");
		if (attr != null && !attr.getValueList().isEmpty()) {
			newAl.addAttr(attr);
		} else {
			return null;
		}
		
		attr = al.findAttr("NAS management password");
		if (attr != null && !attr.getValueList().isEmpty()) {
			newAl.addAttr(attr);
		} else {
			return null;
		}
		
		attr = al.findAttr("NAS device management name");
		if (attr != null && !attr.getValueList().isEmpty()) {
			newAl.addAttr(attr);
		}
		
		return newAl;
	}

	/**
	 * On create, the picked client type decides, and any exception while reading it counts as not
	 * NAS. On modify, the NAS device attribute of the client's initial values decides, and a
	 * missing value counts as false.
	 */
	@Override
	public boolean isNASClient() {
		boolean isNAS = false;
		
		if(isCreate()) {
			try{
				String clientType = getPickClientType();
				if (clientType.equals(NetWorkerConstants.GTV_CLIENT_TYPE_NAS)) {
					isNAS = true;
				}
			}catch(Exception e){
				// Not a NAS client if the client type is not available.
			}
		}
		else {
			GtAttrList clientInitialValues = getClientInitialValues();
			if(clientInitialValues != null) {
				GtValue value = clientInitialValues.getSingleValueForAttr("NAS device");
				if(value != null) {
					isNAS = value.getBooleanValue();
				}
			}
		}
		return isNAS;
	}


	@Override
	public int getNumberOfCommonPages() {
		return Page.NUMBER_OF_COMMON_PAGES;
	}
	
	@Override
	public int getReviewPageIdx() {
		return Page.REVIEW_PAGE;
	}	
	
	/**
	 * A null name gives false. Otherwise the named policy is queried, and any Backup Snapshots
	 * value equal to none (ignoring case) gives false; all other outcomes give true. Exceptions
	 * are logged and also leave true. Example: a policy whose Backup Snapshots is None returns
	 * false.
	 */
	@Override
	public boolean isRolloverSnapPolicy(String name) {
		GtAttrList snap = null;
		boolean isRollover = true;
		
		if (name == null) {
			return !isRollover;
		}
		try {
			GtAttrList queryAttrs = new GtAttrList();
			
			queryAttrs.addAttr(new GtAttr("name", new GtValue(name)));
			
			GtObjectList res = node.performRapQuery("NSR Snapshot Policy", queryAttrs, "networker/query_resources", null);
			
			if (res != null && res.size() > 0) {
				snap = res.objectAt(0).getAttrList();
			}
			
			GtValueList vl = snap.getValueListForAttr("Backup Snapshots");
			if (vl != null && vl.size() > 0) {
				for (int i = 0; i < vl.size(); i++) {
					if (((GtValue)vl.elementAt(i)).getStringValue().equalsIgnoreCase("none")) {
						isRollover = false;
						return isRollover;
					}
				}
			}
		} catch ( Exception e ) {
			Debug.println(e);
		}
		return isRollover;
	}

	
	/**
	 * Parallel save streams are offered only to clients that are neither NDMP nor virtual and
	 * whose defaults carry that attribute.
	 */
	@Override
	protected boolean isPSSSupported() {
		boolean isSupported = false;
		if ( isNDMPClient() ) {
			isSupported = false;
		} else if ( isClientOnVirtualMachine() ) {
			isSupported = false;
		} else {
			GtValue val = defaultValues.getSingleValueForAttr("Parallel save streams per save set");
			if (val != null) {
				isSupported = true;
			}
		}
        return isSupported;
	}
	
	/**
	 * Reads the checkbox value from the panel. Gives false when the feature is unsupported or the
	 * panel has no value.
	 */
	@Override
	protected boolean isPSSEnabled() {
		if (isPSSSupported()) {
			GtValue val = getPanel().getValueForAttrInPanel("wizard_base.Parallel save streams per save set",
					"Parallel save streams per save set");
			if(val != null) {
				return (val.getBooleanValue());
			}
		}
		return false;
	}
	/**
	 * On modify, adds the NAS device and parallel save stream attributes from defaultValues to al,
	 * and trims the wizard meta for NAS clients, before the parent adds its own attributes.
	 */
	@Override
	protected void setWizardSpecificAttrs(GtAttrList defaultValues, GtAttrList al) {
		if (!isCreate()) {
			if (defaultValues.getAttr("NAS device") != null) {
				al.addAttr(defaultValues.getAttr("NAS device").makeCopy());
			}

			if(isNASClient()) {
				setNASClientSpecificWizardAttrs(defaultValues, al);
			}
			
			if (defaultValues.getAttr("Parallel save streams per save set") != null) {
				al.addAttr(defaultValues.getAttr("Parallel save streams per save set").makeCopy());
			}
		} 
		super.setWizardSpecificAttrs(defaultValues, al);
		
	}
	
	/**
	 * Loads storage-node and parallelism settings for the client into the wizard. NDMP and NAS
	 * clients are looked up by client name; others by remote agent host when known, else by client
	 * name.
	 */
	@Override
	protected void setGlobalClientValues() {
		GtAttrList queryAttrs = new GtAttrList();		
		
		if (isNDMPClient() || isNASClient() ) {
			queryAttrs.addAttr(new GtAttr("name", new GtValue(getClientName())));
		} else {
			if (getRemoteAgentHost() != null) {
				queryAttrs.addAttr(new GtAttr("name", new GtValue(getRemoteAgentHost())));
			} else {
				queryAttrs.addAttr(new GtAttr("name", new GtValue(getClientName())));
			}
		}
		GtAttrList wantedList = new GtAttrList();

		wantedList.addAttr(new GtAttr("name", 6));
		wantedList.addAttr(new GtAttr("storage nodes", 6));
		wantedList.addAttr(new GtAttr("autoselect storage node", 6));
		wantedList.addAttr(new GtAttr("parallelism", 1));
		wantedList.addAttr(new GtAttr( "Proxy backup type", 6));
		GtAttrList client = null;
		
		try {
			GtObjectList res = node.performRapQuery("NSR client", queryAttrs, "networker/query_resources", wantedList);
			
			// On create, any existing client with the name counts as a sibling; on modify, more
			// than one match is needed. Examples: modify with 2 results gives true, create with 1
			// gives true, modify with 1 gives false.
			if( res != null && 
					((create && (res.size() > 0)) ||
					(res.size() > 1)))
				chosenClientHasSiblings = true;
			else
				chosenClientHasSiblings = false;

			// With no match, defaultValues serves as the client record.
			if ((res != null) && (res.size() > 0)) {
				client = res.objectAt(0).getAttrList();
			} else {
				client = defaultValues;
			}
		} catch (Exception e) {
			// A failed query returns early, leaving the storage node and parallelism controls
			// untouched.
			return;
		}
		
		// The domain collects the name of every storage node known to the server.
		GtObjectList snodes = DevicesNWUtil.getSnodes((NetWorkerResourceNode) node);
		GtAttr domain = new GtAttr("domain", 6);
		
		for(int i = 0; i< snodes.size(); i++) {
			domain.addValue(snodes.objectAt(i).getAttrList().getSingleValueForAttr("name"));
		}

		GtValue foundServer = findServerStorageNode(node, domain.getValueList());
		
		GtAttr curSN = client.getAttr("storage nodes");       
        GtValueList curSNList = curSN.getValueList();
		setupStorageNodeList(curSNList, domain.getValueList(), foundServer);

		// The path selects the storage-node entry by name for each value of the domain.
		String path = "/storage_node_data/name[name=?]";
		setBackupStorageNodeList(path, domain, curSNList, snodes, wizard);

		setBackupStorageNodeRadioButton(client, curSNList, foundServer, wizard);

		setParallelism(client, wizard);
	}

	/**
	 * After the shared radio setup, a modified client whose autoselect storage node first value is
	 * Enabled (any case) gets the auto option selected.
	 */
	private void setBackupStorageNodeRadioButton(GtAttrList client, GtValueList curSNList, GtValue foundServer, GwtWizard wizard) {
		setBackupStorageNodeRadioButton(curSNList, foundServer, wizard);
		
		// When modifying a client with automatic storage node selection enabled, select the auto radio button.
			if(create == false) {
				GtAttr autoAttr = client.getAttr("autoselect storage node");
				if(autoAttr.getValueList().getFirstValue().getStringValue().equalsIgnoreCase("Enabled")) {
					GtAttrList al = new GtAttrList();
					al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_AFFINITY_AUTO)));
					wizard.getPanel().updateMeta(new GtAttr("sn_radio_pane", new GtValue(al)));
				}
			}

	}
	
	/**
	 * On modify of a NAS client, removes wizard meta components.
	 */
	private void setNASClientSpecificWizardAttrs(GtAttrList defaultValues,GtAttrList al) {
		if(!isCreate() && isNASClient()) {
			removeWizardMetaComponents();
		}
	}
		
	
	/**
	 * Review action that adds a NAS device resource named after the client, with its management
	 * credentials.
	 */
	public class CreateNASDeviceAction extends RemoteAgentWizardInteractionApi.WizardAction {
		
		private GtObject newNASDeviceRes = null;
		private GtAttrList nasDevice = null;
		private String nasDeviceName = null;
		private String mgmtUsername = null;
		private String mgmtPassword = null;
		private String mgmtName = null;
		
		/**
		 * The list must hold name, user and password; the management name is optional.
		 */
		public CreateNASDeviceAction(GtAttrList newNasDevice) {
			nasDevice = newNasDevice;
			nasDeviceName = nasDevice.getSingleValueForAttr("name").getStringValue();
			mgmtUsername = nasDevice.getSingleValueForAttr("NAS management user").getStringValue();
			mgmtPassword = nasDevice.getSingleValueForAttr("NAS management password").getStringValue();
			if (nasDevice.getSingleValueForAttr("NAS device management name") != null) {
				mgmtName = nasDevice.getSingleValueForAttr("NAS device management name").getStringValue();
			}
		}
		
		@Override
		public String getName() {
			return "Create NAS Device";
		}

		@Override
		public String getActionTitle() {
			Object[] arguments = { nasDeviceName };
			return GstMessageFormat.format(I18N.JI18N(107520, "Adding new NAS Device \"{0}\""), arguments);
		}
		
		@Override
		public int getPriority() {
			return NAS_DEVICE_ACTION_PRIORITY;
		}
	
		@Override
		public String getReviewContents() {
			StringBuffer results = new StringBuffer();

			results.append("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
			
			addReviewItem(results, I18N.JI18N(107521, "NAS Device Name"), nasDeviceName);
			addReviewItem(results, I18N.JI18N(16505, "User Name"), mgmtUsername);
			// The password is never shown; a fixed mask is displayed in its place.
			addReviewItem(results, I18N.JI18N(16506, "Password"), "********");
			if (mgmtName != null) {
				addReviewItem(results, I18N.JI18N(103367, "Management Name"), mgmtName);
			}

			results.append("</table>");

			return results.toString();
		}
		
		@Override
		public String invokeAction() throws Exception {
			GtObjectList cre = new GtObjectList();
			// Fetches the NAS device meta, takes the first template resource from cre, fills in
			// the values and saves it. The saved result is kept for undo.
			GtObject meta = ((NetWorkerResourceNode) node).fetchResourceMeta(true, "NSR NAS Device", false, cre);
			GtObject resource = (GtObject) cre.elementAt(0);
			GtAttr attr = new GtAttr("name", new GtValue(nasDeviceName));
			resource.addAttr(attr);
			
			attr = new GtAttr("NAS management user", new GtValue(mgmtUsername));
			resource.addAttr(attr);
			
			attr = new GtAttr( "NAS management password", new GtValue(mgmtPassword));
			resource.addAttr(attr);
			
			if (mgmtName != null) {
				attr = new GtAttr("NAS device management name", new GtValue(mgmtName));
				resource.addAttr(attr);
			}
			
			newNASDeviceRes = handleResource(meta, resource,
					"NSR NAS Device", true);

			Object[] arguments = {
					nasDeviceName
			};

			return GstMessageFormat
					.format(I18N.JI18N(107522, "Successfully added new NAS Device "
							+ " \"{0}\""), arguments);
		}
		
		
		@Override
		public String undo() throws Exception {
			GtObject query = new GtObject();
			if(node.getServer() != null) {
				query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
			}
			query.addAttr(new GtAttr("type", new GtValue( "NSR NAS Device")));
			query.addAttr(newNASDeviceRes.getAttrList().findAttr("resource identifier"));
			
			getServiceProvider().sendMessage(node.getMessage(6), query);
			
			Object[] arguments = { nasDeviceName };
			
			return GstMessageFormat.format(I18N.JI18N(107523, "Successfully rolled back NAS Device "
					+ "\"{0}\""), arguments);
		}
	}
}
