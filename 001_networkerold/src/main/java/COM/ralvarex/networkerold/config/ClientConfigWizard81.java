/*
 * Runs a multi-page client configuration wizard that adapts its page order to the kind of client
 * being configured: traditional, NAS, NDMP, virtual, proxy host, or snapshot-capable
 * (isPowersnapClient). The shared pageMap array holds, for each common page index, the index of
 * the page that follows it, with -2 taking a page out of the walk and -1 ending it. The
 * updatePageMap methods rewrite that array as choices become known, then hand the wizard a cloned
 * copy. gtActionPerformed receives every panel event; on Next it usually saves the page being left
 * with postProcessCurrentPage, cancels the event if that fails, and otherwise rewrites pageMap
 * before priming the next page with preProcessNextPage. Plugin pages fetched from a remote agent
 * are linked in after pageBeforePlugin at pluginPageIdx. At the end, the review and action classes
 * turn page data and snapConfig into client resource updates, snapshot application information,
 * and lockbox secrets and users.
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
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.devices.DevicesNWUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentApi;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.rpc.nulong_t;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Twenty page objects sit in commonPages and are addressed through the Page constants; every
 * pageMap rewrite in this class uses the same constants as both indexes and values.
 */
public class ClientConfigWizard81 extends ClientConfigWizard80
{
    /**
     * Page indexes into the page map for the common pages
     */
    public static class Page
    {
	/** Page index for the first common page */
	public static final int SELECT_CLIENT_AND_TYPE_80_PAGE = 0;

	/**
         * Page index for the page indicating to the user which client and
         * backup type is being modified.
	 */
	public static final int SHOW_CLIENT_AND_TYPE_PAGE = 1;

    	/** Page index for the page which deals with the backup type */
    	public static final int SELECT_BACKUP_TYPE_PAGE = 2;

    	/** Page index for the page which deals with configuring VCB */
    	public static final int CONFIGURE_VIRTUAL_CLIENT_PAGE = 3;

    	/**
         * Page index for the page which deals with setting the VCB backup
         * level
         */
	public static final int SELECT_VCB_BACKUP_LEVEL = 4;

	/** Page index for the page which deals with client properties */
	public static final int CHOOSE_CLIENT_PROPERTIES = 5;

	/** Page index for the page which deals with client groups */
	public static final int SPECIFY_BACKUP_GROUP = 6;

    	/** Page index for the page which deals with Storage Node Affinity */
	public static final int STORAGE_NODE_AFFINITY = 7;

    	/** Page index for the page which deals with the backup target */
	public static final int SPECIFY_BACKUP_TARGET_PAGE = 8;

    	/** Page index for the page which deals with set backup level for VCB client */
    	public static final int SELECT_VCB_BACKUP_LEVEL_80 = 9;

    	/** Page index for the page which deals with Proxy Host Filesystem snapshot options */
    	public static final int SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS = 10;

    	/** Page index for the page which deals with Proxy Host Retry Lookup and Transport options */
    	public static final int SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS = 11;

    	/** Page index for the page which deals with add proxy host backup options */
    	public static final int SPECIFY_PROXY_HOST_BACKUP_OPTION = 12;

    	/** Page index for the page which deals with the snapshot policy */
    	public static final int SPECIFY_SNAPSHOT_POLICY = 13;

	/** Page index for the page which deals with powersnap options */
	public static final int SELECT_POWERSNAP_OPTIONS = 14;

	/** Page index for the page which deals with Symmetrix Mirror Policy */
	public static final int SELECT_SYMMETRIX_MIRROR_POLICY = 15;

	/** Page index for the page which deals with Clariion Mirror Policy */
	public static final int SELECT_CLARIION_MIRROR_POLICY = 16;

	/** Page index for the page which deals with EMC Recoverpoint */
	public static final int SELECT_RECOVERPOINT_CREDENTIALS = 17;

	/** Page index for the page which deals with creating a new NDMP client */
	public static final int NDMP_CLIENT_CREDS = 18;

	/** Page index for the page which deals with the Backup Options for new NDMP clients */
	public static final int NDMP_CLIENT_BACKUP_OPTIONS = 19;

	/** Page index for the page which deals with the review page */
	public static final int REVIEW_PAGE = 20;

	/** Page index for the finish page */
	public static final int FINISH_PAGE = 21;

	/** Number of common pages */
	public static final int NUMBER_OF_COMMON_PAGES = 22;
    };

    //
    // Once the plugin wizard data is fetched, the page will occupies place
    // after which ever "pageBeforePlugin".
    public int pageBeforePlugin = 2;
    // ditto, but for the index.
    public int pluginPageIdx = Page.NUMBER_OF_COMMON_PAGES;
    /**
     * Static and not final, so every instance shares it; getPageAfterPlugin returns it, naming
     * client properties (5) as the page after the plugin pages. The unnumbered pluginPageIdx
     * starts at 22, the first index past the common pages, and the splice code treats a fetched
     * plugin, or an index above 22, as the point where pageMap[pageBeforePlugin] is pointed at it.
     */
    public static int PAGE_AFTER_PLUGIN = Page.CHOOSE_CLIENT_PROPERTIES;

    /**
     * Returned by the get...ActionPriority overrides for the actions the base class builds. The
     * values are a thousand apart, in the order client, group, snapshot policy, policy, plain
     * client.
     */
    public static final int CLIENT_ACTION_PRIORITY = 1000;
    public static final int GROUP_ACTION_PRIORITY = 2000;
    public static final int SNAPSHOT_POLICY_ACTION_PRIORITY = 3000;
    public static final int POLICY_ACTION_PRIORITY = 4000;
    public static final int PLAIN_CLIENT_ACTION_PRIORITY = 5000;

    /**
     * Priority of StoreLockboxAction; at 100 it is the smallest action priority defined here.
     */
    public static final int LOCKBOX_ACTION_PRIORITY = 100;

    /**
     * Connection to the remote FSR agent
     */
    protected nulong_t connectFSRAgent;
    /**
     * FSR agent
     */
    protected RemoteAgentApi remoteFSRAgent;
    /**
     * Flag displaying if powersnap client is enabled.
     */
    protected boolean isPowerSnapEnabled;
    /**
     * Equal to string.
     */
    protected static final String EQUALS = "=";

    /**
     * Fixed option values for the interface domain of the backup target page.
     * getDataDomainInterfaceList puts the same instances into each list it builds, and
     * setWizardSpecificAttrs uses INTERFACE_IP as the default for new clients.
     */
    private static final GtValue INTERFACE_ANY = new GtValue("Any");
    private static final GtValue INTERFACE_FIBRE_CHANNEL
	= new GtValue("Fibre Channel");
    protected static final GtValue INTERFACE_IP = new GtValue("IP");

    /**
     * Constructs the wizard with the specified node.
     *
     * @param  node  the resource node
     * @param  create  switch for create
     */
    public ClientConfigWizard81(RapResourceNode node, boolean create)
    {
	super(node, create);
    }

    /** Returns the client name for a given host name.  If no match
     * is found, the given host name is returned
     * @param name the host name
     */
    protected String getClientNameForHost(String name)
    {
	// A null host returns null before any query. This also ends the localhost recursion below when
	// the remote agent host is null.
	if (name == null) return null;
	try
	{
	    // Builds a query_resources request for 'NSR client' resources on this node's server whose
	    // aliases include the given host. Only name and aliases are asked for in the reply.
	    GtObject query = new GtObject();
	    query.addAttr( new GtAttr( "server_name",
		new GtValue( node.getServer())));
	    GtAttrList queryAttrs = new GtAttrList();
	    queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR client")));
	    queryAttrs.addAttr(new GtAttr("aliases", new GtValue(name)));
	    query.addAttr(new GtAttr("query_attributes",
		new GtValue(queryAttrs)));
	    GtAttrList wantedAttrs = new GtAttrList();
	    wantedAttrs.addAttr(new GtAttr("name", 6));
	    wantedAttrs.addAttr(new GtAttr("aliases", 6));
	    query.addAttr(new GtAttr("wanted_attributes",
		new GtValue(wantedAttrs)));
	    String message = "networker/query_resources";
	    GtObjectList res = node.getServiceProvider().
		sendMessage(message, query, message);
	    // Only the first matching resource is used, so when several clients share an alias, the
	    // server's result order decides which name comes back.
	    if ((res != null) && (res.size() > 0))
	    {
		GtObject obj = (GtObject) res.get(0);
	        GtValue cname = GtPath.newInstance().selectFirstValue(
		    obj, "name");
		// The resolved name is returned only when it differs from the input. A host that already
		// is a client name falls through to the localhost check and comes back unchanged.
		if (!cname.getStringValue().equals(name))
		{
		    return (cname.getStringValue());
		}
	    }
	} catch (Exception ex)
	{
	    // A failed query is shown to the user in a dialog, and the method then falls back to the
	    // localhost and pass-through rules below instead of failing.
	    GwtDialog.exceptionDialog(getServiceProvider(), ex);
	}
	// 'localhost' in any case is resolved by repeating the lookup for the remote agent's host. For
	// example, 'LOCALHOST' with remote agent host 'hostA' returns the client whose aliases include
	// 'hostA', or 'hostA' itself when no other name matches.
	if (name.equalsIgnoreCase("localhost"))
	{
	    return (getClientNameForHost(getRemoteAgentHost()));
	}
	return (name);
    }

    /*
     *  This is the big daddy that handles different static events on the
     *  panel.
     *  @param GtActionEvent the event
     */
    @Override
    public void gtActionPerformed(GtActionEvent e)
    {
	// Sign-on and sign-off notices are ignored entirely, including the base-class handling at the
	// end. Every other command is handled only once a wizard exists.
	if (!e.getCommand().equals("info_signed_on") &&
	    !e.getCommand().equals("info_signed_off"))
	{
	    if (wizard != null)
	    {
		// Next is keyed on the name of the page being left. Most branches keep the same order:
		// save the page, cancel on failure, rewrite pageMap, then preProcessNextPage, so the next
		// page is primed against the updated map.
		if (e.getCommand().equals(GwtWizard.NEXT_BUTTON))
		{
		    // User just pressed NEXT.
		    if (wizard.getPageName(wizard.getCurrentPage()).equals
			("page_pk_client_80"))
		    {
		        // We're moving off the client page.
                        boolean goNextPage = true;
                        // Check for a client alias.
                        checkClientNameAlias();
            
            		// Virtual-machine clients skip host validation and the backup type fetch here.
            		// For other clients, an invalid host or a failed fetch leaves goNextPage false
            		// and keeps the user on the pick page.
            		if (!isClientOnVirtualMachine())
            		{
                	    if (!(isValidClientHost()))
	    		    {
			        goNextPage = false;
	    		    }
	    		    else 
	    		    {
			        if(!fetchBackupTypeContents())
			        {
				    goNextPage = false;
			        }
			        else
			        {
				    // Chose client and Set up the next page.
				    preProcessNextPage(e);
			        }
	    		    }
            		}

			// The map is rebuilt only when isPickClientChanged reports a new client, or a
			// different one for modify. Picking the same client again for modify keeps the map
			// already in place.
			if (goNextPage)
			{
			    // post process the current page only if the pick
			    // client has been changed - i.e. for a new client
			    // or if you've selected a different client for
			    // modify. If you've selected the same client for
			    // modify, you don't need to do postProcess here as
			    // the data is still on the cli board.
			    if(isPickClientChanged())
			    {
				postProcessCurrentPage(e);

	    			// The map is rebuilt after postProcessCurrentPage, so it reads the client type
	    			// that was just saved.
	    			updatePageMapAtPickClientPage();
                    		// fetch plugin wizard pages
                    		if (isNASClient() && !fetchPluginWizardPages())
                    		{
                     	    	    // NAS clients fetch their plugin pages here because their walk
                     	    	    // skips the backup type page, where other clients fetch
                     	    	    // theirs. A failed fetch cancels the move, but the map rewrite
                     	    	    // above stays.
                     	    	    e.cancelEvent();
                    		}
			    }
			    preProcessNextPage(e);
			}
			else
			{
			    // Cancelling keeps the wizard on the pick page with its current choices.
			    e.cancelEvent();
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage())
			.equals("page_cfg_vcb_client"))
		    {
			// Getting ready for the backup type page.
			updatePageMapAtConfigVcbClientPage();

			// Here pageMap is rewritten before the page is saved, and a failed save cancels the
			// event without undoing that rewrite.
			if (!postProcessCurrentPage(e))
			{
			    e.cancelEvent();
			}
			else
			{
			    // The next page is primed according to the rewritten map: the backup type page for
			    // a traditional backup, otherwise the backup target page.
			    preProcessNextPage(e);
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage())
			.equals("page_avail_backup_type"))
		    {
		        // Moving off available backup types page,
		        // set up the remote agent with incoming info.
	   
		    	// Check if a Powersnap host
			if (isPowersnapClient()
		  	   && !spawnRemoteAgent(curPickClient, "Filesystem"))
			{
		           e.cancelEvent();
			}

			// For snapshot clients a Filesystem remote agent must be spawned first; if that fails
			// the event is already cancelled, and the isCanceled test skips the save. Otherwise
			// the map is rewritten before plugin pages are fetched, so pageBeforePlugin already
			// names the backup target page when the fetch runs.
			if (!e.isCanceled() && postProcessCurrentPage(e))
			{
			    // Set up the next page depending on what has
			    // been chose on the current page.
			    updatePageMapAtBackupTypePage();

		            // fetch plugin wizard pages
		            if (!fetchPluginWizardPages())
		            {
			        // A failed plugin fetch or a refused next page keeps the user on the backup
			        // type page; the map rewrite above is not undone.
			        e.cancelEvent();
		            }
			    else if (!preProcessNextPage(e))
			    {
			        e.cancelEvent();
			    }
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage())
			.equals("page_specify_backup_target"))
		    {
		        // Moving off the backup target page.
			if (!postProcessCurrentPage(e))
			{
			    e.cancelEvent();
			}
			else if (isPowersnapClient() && !fetchPluginWizardPages())
			{
			    // Only snapshot clients fetch plugin pages when leaving the target page. A failed
			    // fetch keeps the user there, and the map is left unchanged.
			    e.cancelEvent();
			}
			else
			{
			    // The map is adjusted only after any plugin fetch, because
			    // updatePageMapBackupTargetPage decides between recording and linking the splice
			    // point from isPluginWizardFetched.
			    updatePageMapBackupTargetPage();
			    preProcessNextPage(e);
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage())
			.equals("page_ps_select"))
		    {
		        // Getting ready for power snap page.
			updatePageMapAtPowerSnapOptionsPage();

			// updatePageMapAtPowerSnapOptionsPage reads the storage radio straight from the panel,
			// so it can run before the save. It keeps only the mirror page that matches the radio.
			if (!postProcessCurrentPage(e))
			{
			    e.cancelEvent();
			}
			else
			{
			    preProcessNextPage(e);
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage())
			.equals("page_ps_symmetrix_mirror"))
		    {
			// The three mirror and credentials pages only save and prime the next page; their
			// successors were fixed when the options page was left.
			if (!postProcessCurrentPage(e))
			{
			    e.cancelEvent();
			}
			else
			{
			    preProcessNextPage(e);
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage())
			.equals("page_ps_clariion_mirror"))
		    {
			if (!postProcessCurrentPage(e))
			{
			    e.cancelEvent();
			}
			else
			{
			    preProcessNextPage(e);
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage())
			.equals("page_ps_recoverpoint_credentials"))
		    {
			if (!postProcessCurrentPage(e))
			{
			    e.cancelEvent();
			}
			else
			{
			    preProcessNextPage(e);
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage())
			.equals("page_sh_client"))
		    {
			// Moving off the show_mod_client page.
			postProcessCurrentPage(e);
                        // The show-client page's save result is not checked, so Next always primes
                        // the following page.
                        preProcessNextPage(e);
		    }
		    else if(wizard.getPageName(wizard.getCurrentPage()).equals
			("page_vcb_client_backup_level_80"))
		    {
			// The 80 backup level page is saved here but not followed by preProcessNextPage; only
			// a failed save has an effect, which is to cancel the move.
			if (!postProcessCurrentPage(e))
			{
			    e.cancelEvent();
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage())
			.equals("page_specify_backup_target"))
		    {
                        if (isPowersnapClient())
                        {
                            if (postProcessCurrentPage(e))
                            {
                                //Fetch Plugin data for power snap clients
                                if (!fetchPluginWizardPages())
                                {
                                    e.cancelEvent();
                                }
                                else
                                {
                                    updatePageMapBackupTargetPage();
                                    preProcessNextPage(e);
                                }
                            }
                        }
                        else
                        {
                            updatePageMapBackupTargetPage();
                            preProcessNextPage(e);
                        }
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			("page_snapshot_policy"))
		    {
			// Leaving the snapshot policy page decides whether storage node affinity follows; see
			// updatePageMapSnapshotPolicyPage.
			if (!postProcessCurrentPage(e))
			{
			    e.cancelEvent();
			}
			else
			{
			    updatePageMapSnapshotPolicyPage();
        		    preProcessNextPage(e);
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage())
			.equals("page_sn_affinity"))
		    {
			// The affinity page is saved without checking the result and without priming the next
			// page.
			postProcessCurrentPage(e);
		    }
		    else if (wizard.getPageName(wizard.getNextPage())
			.equals("page_properties"))
		    {
			// These tests look at the next page, not the current one. They run only when no
			// current-page branch above matched, so a page whose successor is page_properties or
			// page_groups is primed here without being saved.
			preProcessNextPage(e);
		    }
		    else if (wizard.getPageName(wizard.getNextPage())
			.equals("page_groups"))
		    {
			preProcessNextPage(e);
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			("page_groups"))
		    {
			// Leaving page_groups: the group choice decides whether the snapshot policy page
			// follows, so the map is rewritten only after a successful save.
			if (!postProcessCurrentPage(e))
			{
			    e.cancelEvent();
			}
			else
			{
			    updatePageMapAtBackupGroupPage();
        		    preProcessNextPage(e);
			}
		    }
		    else if (wizard.getPageName(wizard.getNextPage())
			.equals("page_sn_affinity"))
		    {
			preProcessNextPage(e);
		    }

		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			("page_proxy_host_backup_option"))
		    {
			// The proxy host option page is not saved here; the map update itself may fetch backup
			// type contents or plugin pages before the next page is primed.
			updatePageMapProxyHostBackupOptionPage();
        		preProcessNextPage(e);
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			("page_ndmp_client_creds"))
		    {
			// NDMP credentials must save cleanly before the options page is primed.
			if (!postProcessCurrentPage(e))
			{
			    e.cancelEvent();
			}
			else
			{
        		    preProcessNextPage(e);
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			("page_ndmp_backup_options"))
		    {
			// For the NDMP options page, plugin pages are fetched whatever the save returned.
			// updatePageMapAtBackupTypePage then records the backup target page as the splice
			// point.
			postProcessCurrentPage(e);
                        if (!fetchPluginWizardPages())
                        {
                            e.cancelEvent();
                        }
			else
			{
			    updatePageMapAtBackupTypePage();
        		    preProcessNextPage(e);
			}
		    }
		}
		else if (e.getCommand().equals(GwtWizard.BACK_BUTTON))
		{
		    // Re-enable the Next button when going back.
		    wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);

          	    // Going back re-primes only the pages whose contents depend on earlier choices.
          	    // The values -1 and -2 are map markers, not page indexes, so they are excluded
          	    // before commonPages is indexed with the previous page.
          	    if (wizard.getPreviousPage() != -1
			&& wizard.getPreviousPage() != -2)
		    {
			String previousPage = wizard.getPageName(
			    wizard.getPreviousPage());

			if(previousPage.equals("page_avail_backup_type")
			    || previousPage.equals("page_vcb_client_backup_level_80")
			    || previousPage.equals("page_specify_backup_target")
			    || previousPage.equals("page_ps_select")
			    || previousPage.equals("page_ps_symmetrix_mirror")
			    || previousPage.equals("page_ps_clariion_mirror")
			    || previousPage.equals("page_ps_recoverpoint_credentials"))
			{
			    if (!commonPages[wizard.getPreviousPage()].preProcessPage(e))
			    {
			        e.cancelEvent();
			    }
			}
		    }

		    // Since the Panel always sets the nextButtonName to the predefined "NEXT" values,
		    // we have to reset it here.
		    wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		}
		else if (e.getCommand().equals("click") &&
		    e.getName().equals("Sidebar"))
		{
		    // Here we'll call the cli procedure to set up the page
		    // contents temporarily so that the user can do whatever
		    // modifications they wish to any page and still return
		    // to this page to find their choices were still there.
		    if (wizard.getPageName(wizard.getCurrentPage())
			.equals("page_specify_backup_target"))
		    {
			// Before a sidebar jump away from the backup target page, its choices are saved. A
			// failed save cancels the jump and skips all the priming below.
			if (!postProcessCurrentPage(e))
			{
			    e.cancelEvent();
			}
		    }
		    if (!e.isCanceled())
		    {
			// e.getData() names the sidebar entry that was clicked, and the matching page object
			// is primed by its Page index. For example, the groups entry primes commonPages[6],
			// SPECIFY_BACKUP_GROUP.
			if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_PICK_CLIENT_80_SIDEBAR))
			{
			    commonPages[0].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_SHOW_CLIENT_SIDEBAR))
			{
			    commonPages[1].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_PROPERTIES_SIDEBAR))
			{
			    commonPages[5].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_STORAGE_NODE_AFFINITY_SIDEBAR))
			{
			    commonPages[7].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_GROUPS_SIDEBAR))
			{
			    commonPages[6].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_CONFIGURE_VCB_CLIENT_SIDEBAR))
			{
			    commonPages[3].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_BACKUP_TYPE_SIDEBAR))
			{
			    commonPages[2].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_PROPERTIES_SIDEBAR))
			{
			    commonPages[5].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_VCB_CLIENT_BACKUP_LEVEL_80_SIDEBAR))
			{
			    // Index 9 is SELECT_VCB_BACKUP_LEVEL_80, 8 is the backup target page, 13 the
			    // snapshot policy page, and 14 to 17 the snapshot options, mirror and credentials
			    // pages.
			    commonPages[9].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_SPECIFY_BACKUP_TARGET_SIDEBAR))
			{
			    commonPages[8].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_SNAPSHOT_POLICY_SIDEBAR))
			{
			    commonPages[13].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_PS_SELECT_SIDEBAR))
			{
			    commonPages[14].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_PS_SYMMETRIX_MIRROR_SIDEBAR))
			{
			    commonPages[15].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_PS_CLARIION_MIRROR_SIDEBAR))
			{
			    commonPages[16].preProcessPage(e);
			}
			else if (e.getData().equals(NetWorkerConstants.
			    GTA_NWCCWIZ_PAGE_PS_RECOVERPOINT_CREDENTIALS_SIDEBAR))
			{
			    commonPages[17].preProcessPage(e);
			}
		    }
		    // Since the Panel always sets the nextButtonName to the predefined "NEXT" values,
		    // we have to reset it here.
		    wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		}
		// Handle dataChanged events. The remaining handling is done
		// by super.gtBaseActionPerformed(e) at the end.
		else if (e.getCommand().equals("dataChanged"))
		{
		    // A change to the client name on the pick page clears earlier wizard state once per
		    // isStateClearAlready cycle, with clearState(false). The pick page then processes
		    // every name change.
		    if (e.getName().equals("wizard_base.name")
			&& wizard.getPageName(wizard.getCurrentPage())
			    .equals("page_pk_client_80"))
			    {

			if (!isStateClearAlready)
			{
                            clearState(false);
			    isStateClearAlready = true;
			}
			commonPages[0].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.group_name")
			|| e.getName().equals("wizard_base.group_list")
			|| e.getName().equals("wizard_base.client retries")
			|| e.getName().equals("wizard_base.interval")
			|| e.getName().equals("wizard_base.restart window")
			|| e.getName().equals("wizard_base.start time"))
		    {
			// Group, retries, interval, restart window and start time fields go to the group page
			// (6) whichever page is current.
			commonPages[6].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.Proxy backup host")
			    && wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_cfg_vcb_client"))
		    {
			// The proxy backup host on the VCB configuration page, and the physical host field
			// from any page, are both handled by page 3.
			commonPages[3].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.storage_node_data"))
		    {
			// Storage node data changes go to the affinity page (7) from any page.
			commonPages[7].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.ps_datamover_proxy"))
		    {
			commonPages[14].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.ps_clariion_storage_processor_username")
			|| e.getName().equals("wizard_base.ps_clariion_storage_processor_password")
			|| e.getName().equals("wizard_base.ps_clariion_storage_processor_ipaddress"))
		    {
			// Credential fields route by name to the emcclar mirror page (16) or the emcrp
			// credentials page (17).
			commonPages[16].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.ps_recoverpoint_username")
			|| e.getName().equals("wizard_base.ps_recoverpoint_password")
			|| e.getName().equals("wizard_base.ps_recoverpoint_hostname"))
		    {
			commonPages[17].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.physical host"))
    	    	    {
			commonPages[3].processPage(e);
		    }
    		    else if (e.getName().equals("wizard_base.save set")
    			    && wizard.getPageName(wizard.getCurrentPage()).
    			    equals("page_vcb_client_backup_level_80"))
		    {
			// Save set changes count only while the 80 backup level page is current.
			commonPages[9].processPage(e);
		    }
    		    else if ((e.getName().equals("wizard_base.esx server list")
			|| e.getName().equals("wizard_base.filesystem mount point"))
			&& wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_proxy_host_filesystem_snapshot_options"))
    		    {
             		// Server list and mount point changes count only on the proxy filesystem
             		// snapshot options page (10).
             		commonPages[10].processPage(e);
		    }
    		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_snapshot_policy"))
		    {
			// On the snapshot policy page any other data change is offered to that page, which can
			// cancel it by returning false.
			if (!commonPages[13].processPage(e))
			{
			    e.cancelEvent();
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_ndmp_client_creds"))
		    {
			// On either NDMP page, any data change not matched above goes to that page, and a
			// false result cancels the event.
			if (!commonPages[18].processPage(e))
			{
			    e.cancelEvent();
			}
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_ndmp_backup_options"))
		    {
			if (!commonPages[19].processPage(e))
			{
			    e.cancelEvent();
			}
		    }
		}
		//handle selection changes
		else if (e.getCommand().equals("selectionChanged"))
		{
		    // While the NDMP options page is current, it receives every selection change, whatever
		    // control fired.
		    if (wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_ndmp_backup_options"))
		    {
			if (!commonPages[19].processPage(e))
			{
			    e.cancelEvent();
			}
		    }
		    else if ((e.getName().equals("wizard_base.avail_app_data")
			|| e.getName().equals("wizard_base.powersnap enabled"))
    		    	&& wizard.getPageName(wizard.getCurrentPage()).
    				equals("page_avail_backup_type"))
    		    {
			// On the available backup type page, changing the application or the snapshot-enabled
			// choice reprocesses that page.
			commonPages[2].processPage(e);
		    }
		    else if (e.getName().equals("sn_radio_pane")
			&& wizard.getPageName(wizard.getCurrentPage())
			    .equals("page_sn_affinity"))
		    {
			// The affinity radio pane is handled only while its own page is current.
			commonPages[7].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.ps_storage_control_options")
    		    	&& wizard.getPageName(wizard.getCurrentPage()).
    				equals("page_ps_select"))
		    {
			commonPages[14].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.local mount host"))
		    {
			// A 'local mount host' selection goes to the snapshot options page (14) from any page.
			commonPages[14].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.ps_symmetrix_mirror_type"))
		    {
			// Mirror type, operation and replication type selections route by control name to
			// pages 15, 16 and 17.
			commonPages[15].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.ps_symmetrix_operation"))
		    {
			commonPages[15].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.ps_clariion_mirror_type"))
		    {
			commonPages[16].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.ps_recoverpoint_replication_type"))
		    {
			commonPages[17].processPage(e);
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			("page_groups")
			    && (e.getName().equals("wizard_base.group_list")
			    || e.getName().equals("page_groups")))
		    {
			// On page_groups, a selection in the group list or in the page's own pane reprocesses
			// the group page.
			commonPages[6].processPage(e);
		    }
		    else if (e.getName().equals("wizard_base.De-duplication backup") &&
			wizard.getPageName(wizard.getCurrentPage()).equals("page_enable_dedup"))
		    {
			// Toggling the de-duplication choice resets sidebar links first; the backup target
			// page may then cancel the change.
			clearSidebarHyperLinks();
			if (!commonPages[8].processPage(e))
			{
			    e.cancelEvent();
			}
		    }
		    else if (e.getName().equals("pick client type pane")
			&& wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_pk_client_80"))
			{
			// Changing the client type clears state with clearState(true) and reprocesses the pick
			// page only together with that first clear. While isStateClearAlready stays true,
			// later type changes reach neither clearState nor the page.
			if (!isStateClearAlready)
			{
                            clearState(true);
			    isStateClearAlready = true;
			    commonPages[0].processPage(e);
			}
		    }
		    else if (e.getName().equals("vcb backup type pane")
			    && wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_cfg_vcb_client"))
			{
			commonPages[3].processPage(e);
		    }
    		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_vcb_client_backup_level_80"))
		    {
			// Any remaining selection on the 80 backup level page, or on the backup target page,
			// goes to that page; the target page can cancel it.
			commonPages[9].processPage(e);
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_specify_backup_target"))
		    {
			if (!commonPages[8].processPage(e))
			{
			    e.cancelEvent();
			}
		    }
		    else if (e.getName().equals(
			"wizard_base.ps_storage_control_options") &&
			wizard.getPageName(wizard.getCurrentPage()).equals(
			"page_ps_select"))
		    {
			clearSidebarHyperLinks();
		    }
		    else if (e.getName().equals(
			"wizard_base.configure proxy host for backup") &&
			wizard.getPageName(wizard.getCurrentPage()).equals(
			"page_proxy_host_backup_option"))
		    {
			// Changing the proxy backup option clears sidebar links and recomputes the map at
			// once, so the page sequence follows the selection before Next is pressed.
			clearSidebarHyperLinks();
			updatePageMapProxyHostBackupOptionPage();
		    }
    		    else if (wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_snapshot_policy"))
		    {
			if (!commonPages[13].processPage(e))
			{
			    e.cancelEvent();
			}
		    }
		    else if (e.getName().equals("vcb backup type pane")
			    && !(create)
			    && wizard.getPageName(wizard.getCurrentPage()).equals
			    ("page_sh_client"))
		    {
                        // On a modify's show-client page, selecting in the backup type pane
                        // decides how to continue. Without a supported remote agent type, the type
                        // is cleared and the map is reset for a missing type. Otherwise, a client
                        // that needs its plugin connects to it before the map is recomputed.
                        if (!(isVCB) &&
			    (getRemoteAgentBackupType() == null ||
			    !isSupportedRAConfigType(getRemoteAgentHost(),
			    getRemoteAgentBackupType())))
			{
                            // No supported backup type is known for this client yet.
                            setRemoteAgentBackupType(null);
                            updatePageMapAtShowPageForNoType();

			    // Proxy hosts skip the backup type fetch; their walk was already set by
			    // updatePageMapAtShowPageForNoType.
			    if (!isProxyHost())
			    {
				if (fetchBackupTypeContents())
				{
                                    commonPages[Page.SELECT_BACKUP_TYPE_PAGE].preProcessPage(e);
				}
				else
				{
				    e.cancelEvent();
				}
			    }
			}
			else if (!(isVCB) && (isPluginNeededForModify()))
			{
			    // need to move into the plugin to start modify, even
			    // it's not necessary, so the user did have the chance
			    // to modify plugin anyway.
			    if (getRemoteAgent() == null)
			    {
				// The map is computed before moveIntoPlugin and again after it, since a connected
				// remote agent can change which pages apply. A failed connection disables Next,
				// clears the sidebar links and cancels.
				updatePageMapAtShowClientPage();
				if (!moveIntoPlugin())
				{
				    wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
                    		    clearSidebarHyperLinks();
				    e.cancelEvent();
				}
				else
				{
				    // Recompute the pageMap now that the remote agent is connected.
				    updatePageMapAtShowClientPage();
				    // The furthest page becomes the review page found in pageMap, and -3 is passed
				    // to setNewPageMap, as in the other mid-wizard map updates.
				    wizard.setFurthestPage(getReviewAndAcceptPage(pageMap));
				    wizard.setNewPageMap(pageMap, -3);
				}
			    }
			}
			else
			{
			    // A VCB client, or one with a supported type and no plugin requirement, keeps its
			    // current map, resent with the furthest page at review.
			    wizard.setFurthestPage(getReviewAndAcceptPage(pageMap));
			    wizard.setNewPageMap(pageMap, -3);
			}
		    }
		}
		else if (e.getName().equals("wizard_base.browse_policy_add")
		    || e.getName().equals("wizard_base.retention_policy_add"))
		{
		    // The remaining tests match on the control name for any other command, such as button
		    // presses. The browse and retention policy add buttons go to the properties page.
		    commonPages[Page.CHOOSE_CLIENT_PROPERTIES].processPage(e);
		}
		else if (e.getName().equals
		    ("wizard_base.snapshot_expiration_policy_add"))
		{
		    // The snapshot expiration policy add button goes to page 13.
		    commonPages[13].processPage(e);
		}
		else if (e.getName().equals(
		    "powersnap check mirrors button"))
		{
		    // The check mirrors button validates the snapshot setup against the save sets the
		    // remote agent reports. The outcome is stored in pluginSupportPowerSnap, which
		    // updatePageMapAtBackupGroupPage reads to decide whether a new group gets the snapshot
		    // policy page.
		    GtAttrList saveSetForCheckMirror =
			this.getRemoteAgent().getPowerSnapCheckMirrorInformation();
        	    pluginSupportPowerSnap = validatePowerSnapConfig(saveSetForCheckMirror);
		}
		else if (e.getName().equals("new esx server button"))
    		{
		    commonPages[10].processPage(e);
		}
		else if (e.getName().equals("sn_up_btn")
		    || e.getName().equals("sn_down_btn")
		    || e.getName().equals("sn_rec_up_btn")
		    || e.getName().equals("sn_rec_down_btn"))
		{
		    // move Storage Node
		    moveStorageNode(e.getName());
		}
		else if (e.getName().equals("transport_mode_up_btn") || 
			 e.getName().equals("transport_mode_down_btn")) 
		{
		    // move Transport Mode
		    moveTransportMode(e.getName());
		}
		else if (e.getName().equals(GwtDialog.CANCEL_BUTTON) &&
		    snapConfig.getScmtype().equals("emcrp"))
		{
	            // A cancel-button event while the scm type is 'emcrp' is passed to the credentials
	            // page (17).
	            commonPages[17].processPage(e);
		}
		 
		// Let the base class finish handling the event.
		super.gtBaseActionPerformed(e);
	    }
	}
    }

    /**
     * Show the NDMP granularity card for NDMP clients.
     */
    @Override
    protected void showGranularityControls()
    {
	// For NDMP clients the checkpoint granularity card is switched to its NDMP variant; all other
	// clients keep the base class behavior.
	GtAttrList al = new GtAttrList();
	if (isNDMPClient())
	{
	    al.addAttr(new GtAttr("select",
		new GtValue("NDMP Checkpoint granularity card")));
	    wizard.getPanel().updateMeta(new GtAttr("checkpoint restart granularity card", new GtValue(al)));
	}
	else
	{
	    super.showGranularityControls();
	}
    }

    /**
     * Set-up the initial wizard pageMap array. The current set of pages is defined. The
     * pages we can skip with the current configuration set to -2. The finish page is
     * followed by -1.
     */
    @Override
    public void setDefaultPageMap()
    {
        // The 22 entries line up with the Page indexes: page 0 points at 2 past the -2 at position
        // 1, each later page points at the next index, and the last entry points back to page 0.
        // That last entry is then overwritten with -1 below.
        int[] order = { Page.SELECT_BACKUP_TYPE_PAGE,
                        -2,
                        Page.CONFIGURE_VIRTUAL_CLIENT_PAGE,
                        Page.SELECT_VCB_BACKUP_LEVEL,
                        Page.CHOOSE_CLIENT_PROPERTIES,
                        Page.SPECIFY_BACKUP_GROUP,
			Page.STORAGE_NODE_AFFINITY,
                        Page.SPECIFY_BACKUP_TARGET_PAGE,
                        Page.SELECT_VCB_BACKUP_LEVEL_80,
                        Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS,
                        Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS,
                        Page.SPECIFY_PROXY_HOST_BACKUP_OPTION,
			Page.SPECIFY_SNAPSHOT_POLICY,
			Page.SELECT_POWERSNAP_OPTIONS,
			Page.SELECT_SYMMETRIX_MIRROR_POLICY,
			Page.SELECT_CLARIION_MIRROR_POLICY,
			Page.SELECT_RECOVERPOINT_CREDENTIALS,
			Page.NDMP_CLIENT_CREDS,
			Page.NDMP_CLIENT_BACKUP_OPTIONS,
                        Page.REVIEW_PAGE,
			Page.FINISH_PAGE,
			Page.SELECT_CLIENT_AND_TYPE_80_PAGE
        };

        // Initialize the default page map
        initializeDefaultPageMap(order);

	// Create keeps the pick page and drops only the show-client page. The three modify branches
	// drop the pick page and differ in what follows the show-client page.
	if (create)
        {
	    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;
        }
	else if (isVCB)
	{
	    // Modifying a VCB client walks 1 -> 3 -> 8 -> 9 -> 5, where 9 is
	    // SELECT_VCB_BACKUP_LEVEL_80; affinity leads to review, and the proxy and NDMP pages are
	    // dropped.
	    pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = -2;
	    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
	    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
	    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.SPECIFY_BACKUP_TARGET_PAGE;
	    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL_80;
	    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = Page.CHOOSE_CLIENT_PROPERTIES;
	    pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
	    pageMap[Page.NDMP_CLIENT_CREDS] = -2;
	    pageMap[Page.NDMP_CLIENT_BACKUP_OPTIONS] = -2;
	}
	else if (isNDMPClient())
	{
	    // Modifying an NDMP client walks 1 -> 18 -> 19 -> 8 -> 5 -> 6 -> 13 -> 7 -> 20 -> 21:
	    // credentials and options first, then target, properties, group, snapshot policy,
	    // affinity, review and finish.
	    pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = -2;
	    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.NDMP_CLIENT_CREDS;
	    pageMap[Page.NDMP_CLIENT_CREDS] = Page.NDMP_CLIENT_BACKUP_OPTIONS;
	    pageMap[Page.NDMP_CLIENT_BACKUP_OPTIONS] = Page.SPECIFY_BACKUP_TARGET_PAGE;
	    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
	    pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
	    pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.SPECIFY_SNAPSHOT_POLICY;
	    pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = Page.STORAGE_NODE_AFFINITY;
	    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;

	    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
	    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;

	    pageMap[Page.REVIEW_PAGE] = Page.FINISH_PAGE;
	}
	else
	{
	    // Any other modify starts 1 -> 2 -> 8 -> 5 and keeps the default links after page 5, with
	    // affinity leading to review; the virtual, proxy and NDMP pages are dropped.
	    pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = -2;
	    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
	    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
	    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
	    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
	    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
	    pageMap[Page.NDMP_CLIENT_CREDS] = -2;
	    pageMap[Page.NDMP_CLIENT_BACKUP_OPTIONS] = -2;
	}
	// In every branch, -1 after the finish page ends the walk.
	pageMap[Page.FINISH_PAGE] = -1;

        // The wizard receives a clone, so later edits to pageMap take effect only at the next
        // setNewPageMap. The second argument is 0 on create and 1 on modify, matching whichever of
        // pages 0 and 1 stays in the map.
        wizard.setNewPageMap((int[])pageMap.clone(),
           create ? 0 : 1);
    }

    /**
     * This method is invoked before showing the review page. It sets up the
     * snapshot validation button and the snapshot policy and lockbox actions.
     */
    @Override
    public void processReviewPage()
    {
	// Only snapshot clients get the check mirrors button and the snapshot actions; for others the
	// button is simply hidden.
	if (isPowersnapClient())
	{
	    try
	    {
		// The button is shown only when the remote agent reports non-empty check mirror
		// information. A null or empty list hides it, and so does any Throwable, including one
		// raised because no remote agent is connected.
		GtAttrList supportedCheckMirror =
		    getRemoteAgent().getPowerSnapCheckMirrorInformation();
		if ((supportedCheckMirror != null) &&
		    (!supportedCheckMirror.isEmpty()))
		{
		    setSnapshotValidationButtonVisible(true);
		}
		else
		{
		    setSnapshotValidationButtonVisible(false);
		}
	    }
	    catch (Throwable e)
	    {
		setSnapshotValidationButtonVisible(false);
	    }

            // The policy action is removed first and re-added only when both radio choices ask for
            // it, so stepping back and changing either choice drops it on the next review.
            actionFactory.removeWizardAction("Create Snapshot Policy");

	    // Check if we are creating a new group and policy and enable
	    // the Create Snapshot Policy action.
	    if (ClientConfigUtil.getSelectedRadioButton( wizard,
	        "page_groups" )
		.equals(NetWorkerConstants.GTA_CREATE_NEW_GRP) &&
		ClientConfigUtil.getSelectedRadioButton( wizard,
		"page_snapshot_policy" )
		.equals(NetWorkerConstants.GTV_CREATE_NEW_SNAPSHOT_POLICY))
	    {
	    	// The action is queued only when page_groups selects GTA_CREATE_NEW_GRP and
	    	// page_snapshot_policy selects GTV_CREATE_NEW_SNAPSHOT_POLICY.
	    	actionFactory.addWizardAction(getCreateSnapshotPolicyActionClass());
	    }
	    // Lockbox storage is queued only when isLockboxRequired finds 'emcrp' or 'emcclar' with
	    // hostname, user name and password all filled in.
	    if (isLockboxRequired())
	    {
		actionFactory.addWizardAction(new StoreLockboxAction());
	    }
	}
	else
	{
	    setSnapshotValidationButtonVisible(false);
	}
	// The base review processing runs last, after the button and the actions are settled.
	super.processReviewPage();
    }

    @Override
    protected boolean addClientResourceIfNeeded(
	String clientName, LinkedHashSet<String> list)
    {
	// The wildcard name '*' never gets a client resource added; the method returns false without
	// consulting the base class.
	if (clientName.equals("*"))
	{
	    return (false);
	}
	return (super.addClientResourceIfNeeded(clientName, list));
    }

    /**
     * Hide/Show snapshot validation button.
     */
    protected void setSnapshotValidationButtonVisible(boolean visible)
    {
	// The panel flag is the inverse of the argument: hiding the button sets its 'invisible' flag.
	wizard.getPanel().setFlagForAttrInPanel(
	    "powersnap check mirrors button",
	    "invisible", !visible);
    }

    /**
     * Factory methods for collecting client pages data into resource.
     */
    @Override
    public ClientConfigWizard.CreateClientAction getCreateClientActionClass(GtAttrList review)
    {
	// Returns the 81 action, which adds snapshot and NDMP attributes on top of the 80 action's
	// resource.
	return new CreateClient81Action(review);
    }

    /**
     * Factory methods for collecting group pages data into resource.
     */
    @Override
    public ClientConfigWizard.CreateGroupAction getCreateGroupActionClass()
    {
	// Groups still use the 80 group action.
	return new ClientConfigWizard80.CreateGroup80Action();
    }

    /**
     * Return the pageMap index for the page which appears after the
     * plugin pages are spliced in.
     */
    @Override
    public int getPageAfterPlugin()
    {
        return (PAGE_AFTER_PLUGIN);
    }

    /**
     * Return the pageMap index for which plugin pages appear.
     */
    @Override
    public int getPluginPageIdx()
    {
	return (pluginPageIdx);
    }

    /**
     * Set the pageMap index for which plugin pages appear.
     */
    @Override
    public void setPluginPageIdx(int idx)
    {
	// This setter and setPageBeforePluginIdx only store the index. pageMap is not touched until an
	// updatePageMap method links the plugin pages in.
	pluginPageIdx = idx;
    }

    /**
     * Return the pageMap index for which page before plugin pages appear.
     */
    @Override
    public int getPageBeforePluginIdx()
    {
	return (pageBeforePlugin);
    }

    /**
     * Set the pageMap index for which page before plugin pages appear.
     */
    @Override
    public void setPageBeforePluginIdx(int idx)
    {
	pageBeforePlugin = idx;
    }

    /**
     * Return the client action priority
     */
    @Override
    public int getClientActionPriority()
    {
	return (CLIENT_ACTION_PRIORITY);
    }

    /**
     * Return the plain client action priority
     */
    @Override
    public int getPlainClientActionPriority()
    {
	return (PLAIN_CLIENT_ACTION_PRIORITY);
    }

    /**
     * Return the group action priority
     */
    @Override
    public int getGroupActionPriority()
    {
	return (GROUP_ACTION_PRIORITY);
    }

    /**
     * Return the policy action priority
     */
    @Override
    public int getPolicyActionPriority()
    {
	return (POLICY_ACTION_PRIORITY);
    }

    /**
     * Return the snapshot policy action priority
     */
    @Override
    public int getSnapshotPolicyActionPriority()
    {
	return (SNAPSHOT_POLICY_ACTION_PRIORITY);
    }

    /**
     * Return the generated wizard meta object.
     */
    @Override
    public GtObject getWizardMeta() throws Exception
    {
	// Loads the 81 wizard layout from the '/oily/nwadmin/meta' resource set, resolved relative to
	// ClientConfigWizard, and then fills in its dynamic domains.
	GtObject meta = Util.getGuiMetaObject(ClientConfigWizard.class,
	    "/oily/nwadmin/meta", "client_config_81_base_wizard");

	//
	// set up dynamic Data Domain interface options
	//
	setDataDomainInterfaceDomain(meta);

	//
	// setup dynamic Datadomain attributes
	//
	setDedupNodeDomain(meta);
	setProxyBackupHostDomain(meta);
	setPoolDomain(meta);
	setSnapshotDomains(meta);

	// Rebrand.convertObject runs after every domain is filled in, so whatever it rewrites in meta
	// covers those values too.
	Rebrand.convertObject(meta, null);

	return (meta);
    }

    @Override
    public boolean initializeWizardContext()
    {
        // On modify, the snapshot storage radio is preselected from the client's stored type
        // before the base context is set up.
        if(!create)
        {
            setPowersnapOption();
        }

        return super.initializeWizardContext();
    }

    /**
     * Set up the Any, Fibre Channel and IP options of the Data Domain
     * interface on the Data Domain pane.
     */
    protected void setDataDomainInterfaceDomain(GtObject meta)
    {
	// Walks the display description down to the interface component on the backup target page's
	// de-duplication card. When no 'domain' attribute is found there, meta is left as loaded.
	GtAttr dispAttr = meta.getAttrList().getAttr("display_desc");

	GtAttr domainAttr = GtPath.newInstance().selectAttrs(dispAttr,
	    "/display_desc/attribute_display/components/page_specify_backup_target/"
	    + "components/page_deduplication_card/components/"
	    + "data target pane/components/wizard_base.Data Domain interface")
	    .findAttr("domain");

	if (domainAttr != null)
	{
	    GtValueList vl = getDataDomainInterfaceList();
            if (vl != null)
            {
		domainAttr.addValueList(vl);
	    }
	}
    }

    /**
     * Return a list of options for the Data Domain interface
     */
    protected GtValueList getDataDomainInterfaceList()
    {
	// Builds a new list on each call, in the order Any, Fibre Channel, IP, holding the shared
	// static values.
	GtValueList list = new GtValueList();
	list.add(INTERFACE_ANY);
	list.add(INTERFACE_FIBRE_CHANNEL);
	list.add(INTERFACE_IP);

	return (list);
    }

    /**
     * Select the power snap type option of the client being modified.
     */
    protected void setPowersnapOption()
    {
	// Clients without snapshots get no preselection.
	if(!isPowersnapClient())
	    return;

	String psType = getPSClientMirrorType();
	String sel = null;

	// 'symm-dmx' and 'emcclar' have their own radios; any other stored type, 'emcrp' included,
	// selects the recoverpoint radio.
	if(psType.equals("symm-dmx"))
	{
	    sel = NetWorkerConstants.GTA_NWCCWIZ_PS_SYMMETRIX_RADIO;
	}
	else if(psType.equals("emcclar"))
	{
	    sel = NetWorkerConstants.GTA_NWCCWIZ_PS_CLARIION_RADIO;
	}
	else
	{
	    sel = NetWorkerConstants.GTA_NWCCWIZ_PS_RECOVERPOINT_RADIO;
	}

	GtAttrList al = new GtAttrList();
	al.addAttr(new GtAttr("select", new GtValue(sel)));
	// The selection is pushed into the panel meta of the storage control options component, in the
	// same form showGranularityControls uses for its card.
	wizard.getPanel().updateMeta(new GtAttr("wizard_base.ps_storage_control_options",
	    new GtValue(al)));
    }

    /**
     * Return the snapshot policy info for an existing backup group
     * @param grpName String Name of the existing backup group
     * @return GtAttrList Containing snapshot policy attr name/value
     */
    public GtAttrList getSnapshotPolicyForGroup(String grpName)
    {
	// Public wrapper around the base class's snapshot policy lookup for a group.
	return(super.getSnapshotPolicyAttrsForGroup(grpName));
    }

    /**
     * Gets the named attributes from the wizard.
     *
     * @param String attrName Name of attribute to be retrieved
     * @return GtAttrList Containing attr name/value
     */
    @Override
    public GtAttrList getWizardAttr(String attrName)
    {
	GtAttrList rtnAttrList = new GtAttrList();
	GtAttrList al = null;
	GtAttr attr = null ;

	// A null name yields an empty list instead of being passed to the base class.
	if (attrName == null)
	{
            return(rtnAttrList);
	}

	// Each recognized name builds one attribute, named exactly like the request, from snapConfig
	// or isPowersnapClient; every other name is answered by the base class.
	if (attrName.equals("powersnap enabled"))
	{
	    // Answered as the string 'Yes' or 'No', whereas setWizardSpecificAttrs stores a boolean
	    // under the same name.
	    attr = new  GtAttr("powersnap enabled", 6);

	    if (isPowersnapClient())
	    {
		attr.addValue(new GtValue("Yes"));
	    }
	    else
	    {
		attr.addValue(new GtValue("No"));
	    }
	}
	else if (attrName.equals("scm-type"))
	{
	    attr = new  GtAttr("scm-type", 6);

	    attr.addValue(new GtValue(snapConfig.getScmtype()));
	}
	else if (attrName.equals("datamover"))
	{
	    attr = new  GtAttr("datamover", 6);

	    attr.addValue(new GtValue(snapConfig.getDatamover()));
	}
	else if (attrName.equals("mirror type"))
	{
	    attr = new  GtAttr("mirror type", 6);

	    String mirrortype = null;
	    // The mirror type comes from the getter for the current scm type; any other type puts a
	    // GtValue built from null into the attribute.
	    if (snapConfig.getScmtype().equals("emcclar"))
	    {
		mirrortype = snapConfig.getClarMirrorType();
	    }
	    else if (snapConfig.getScmtype().equals("symm-dmx"))
	    {
		mirrortype = snapConfig.getSymmMirrorType();
	    }
	    else if (snapConfig.getScmtype().equals("emcrp"))
	    {
		mirrortype = snapConfig.getEmcRpMirrorType();
	    }
	    attr.addValue(new GtValue(mirrortype));
	}

	else if (attrName.equals("symm snap remote"))
	{
	    attr = new GtAttr ("symm snap remote", 6);
	    // For a stored SYMM_SNAP_REMOTE of TRUE, setPowerSnapSpecificWizardAttrs leaves
	    // isSymmIsLocal false, so this answers 'false'.
	    attr.addValue(new GtValue(
		(snapConfig.isSymmIsLocal()) ? "true": "false"));
	}
	else if (attrName.equals("clar rp hostname"))
	{
	    attr = new GtAttr ("clar rp hostname", 6);
	    String hostname = null;
	    if (snapConfig.getScmtype().equals("emcclar"))
	    {
		hostname = snapConfig.getSelectedClarIP();
	    }
	    else if (snapConfig.getScmtype().equals("emcrp"))
	    {
		hostname = snapConfig.getSelectedRpIP();
            }
	    attr.addValue(new GtValue(hostname));
	}
	else if (attrName.equals("username"))
	{
	    attr = new GtAttr ("username", 6);
	    String username = null;
	    if (snapConfig.getScmtype().equals("emcclar"))
	    {
		username = snapConfig.getClarUserName();
	    }
	    else if (snapConfig.getScmtype().equals("emcrp"))
	    {
		username = snapConfig.getRpUserName();
	    }
	    // A missing user name or password becomes an empty string, so callers get an empty value
	    // rather than none.
	    if (null != username)
	    {
		attr.addValue(new GtValue(username));
	    }
	    else
	    {
		attr.addValue(new GtValue(""));
	    }
	}
	else if (attrName.equals("password"))
	{
	    attr = new GtAttr ("password", 6);
	    String password = null;
	    if (snapConfig.getScmtype().equals("emcclar"))
	    {
		password = snapConfig.getClarPassword();
	    }
	    else if (snapConfig.getScmtype().equals("emcrp"))
	    {
		password = snapConfig.getRpPassword();
	    }
	    if (null != password)
	    {
		attr.addValue(new GtValue(password));
	    }
	    else
	    {
		attr.addValue(new GtValue(""));
	    }
	}
	else
	{
	    return(super.getWizardAttr(attrName));
	}

	// The single attribute is wrapped in a list and copied out under its name. Since every branch
	// above names the attribute after attrName, the result holds exactly that one attribute.
	al = new GtAttrList (attr);

	if (al == null || al.size() <= 0)
	{
            return(rtnAttrList);
	}
	for (int i = 0; al.size() > i; i++)
	{
      	    if (((GtAttr)al.elementAt(i)).getName().equals(attrName))
		{
		    rtnAttrList.add(al.elementAt(i));
		    return(rtnAttrList);
		}
	}
	return(rtnAttrList);
    }

    /**
     * Create the array of the common wizard pages.
     */
    @Override
    public void createCommonPages()
    {
        // Allocates all 22 slots but fills only the twenty page objects for indexes 0 to 19; the
        // REVIEW_PAGE and FINISH_PAGE slots stay null.
        commonPages = new ClientConfigCommonPage[Page.NUMBER_OF_COMMON_PAGES];
        commonPages[Page.SELECT_CLIENT_AND_TYPE_80_PAGE]
	    = new ClientConfigPickClient81Page(this);
        commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE]
	    = new ClientConfigShowClientPage(this);
        commonPages[Page.SELECT_BACKUP_TYPE_PAGE]
	    = new ClientConfigBackupTypePage(this);
        commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE]
	    = new ClientConfigVCBPage(this);
        commonPages[Page.SELECT_VCB_BACKUP_LEVEL]
	    = new ClientConfigVCBOptionsPage(this);
        commonPages[Page.CHOOSE_CLIENT_PROPERTIES]
	    = new ClientConfigProperties80Page(this);
        commonPages[Page.SPECIFY_BACKUP_GROUP]
	    = new ClientConfigGroup81Page(this);
        commonPages[Page.STORAGE_NODE_AFFINITY]
	    = new ClientConfigStorageNode81Page(this);
        commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE]
	    = new ClientConfigBackupTargetPage(this);
        commonPages[Page.SELECT_VCB_BACKUP_LEVEL_80]
	    = new ClientConfigVCBOptions80Page(this);
	commonPages[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS]
	    = new ClientConfigProxyHostFileSystemSnapshotOptionsPage(this);
	commonPages[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS]
	    = new ClientConfigRetryLookupTransportOptionsPage(this);
	commonPages[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION]
	    = new ClientConfigProxyHostBackupOptionPage(this);
        commonPages[Page.SPECIFY_SNAPSHOT_POLICY]
	    = new ClientConfigSnapshotPolicyPage(this);
	commonPages[Page.SELECT_POWERSNAP_OPTIONS]
	    = new ClientConfigPowersnapOptionsPage(this);
	commonPages[Page.SELECT_SYMMETRIX_MIRROR_POLICY]
	    = new ClientConfigSymmetrixMirrorPolicyPage(this);
	commonPages[Page.SELECT_CLARIION_MIRROR_POLICY]
	    = new ClientConfigClariionMirrorPolicy(this);
	commonPages[Page.SELECT_RECOVERPOINT_CREDENTIALS]
	    = new ClientConfigRecoverpointCredentials(this);
	commonPages[Page.NDMP_CLIENT_CREDS]
	    = new ClientConfigNDMPCredentialsPage(this);
	commonPages[Page.NDMP_CLIENT_BACKUP_OPTIONS]
	    = new ClientConfigNDMPBackupOptionsPage(this);
    }

    /**
     * Initialize the wizard pages
     */
    @Override
    public void initializeWizardPages(GtObject defaultObj)
    {
        // createCommonPages must have run first. Every page is initialized from the same default
        // object, in Page index order.
        commonPages[Page.SELECT_CLIENT_AND_TYPE_80_PAGE].init(defaultObj);
        commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE].init(defaultObj);
        commonPages[Page.SELECT_BACKUP_TYPE_PAGE].init(defaultObj);
        commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].init(defaultObj);
        commonPages[Page.SELECT_VCB_BACKUP_LEVEL].init(defaultObj);
        commonPages[Page.CHOOSE_CLIENT_PROPERTIES].init(defaultObj);
        commonPages[Page.SPECIFY_BACKUP_GROUP].init(defaultObj);
        commonPages[Page.STORAGE_NODE_AFFINITY].init(defaultObj);
        commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].init(defaultObj);
        commonPages[Page.SELECT_VCB_BACKUP_LEVEL_80].init(defaultObj);
	commonPages[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS].init(defaultObj);
	commonPages[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS].init(defaultObj);
	commonPages[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION].init(defaultObj);
        commonPages[Page.SPECIFY_SNAPSHOT_POLICY].init(defaultObj);
	commonPages[Page.SELECT_POWERSNAP_OPTIONS].init(defaultObj);
	commonPages[Page.SELECT_SYMMETRIX_MIRROR_POLICY].init(defaultObj);
	commonPages[Page.SELECT_CLARIION_MIRROR_POLICY].init(defaultObj);
	commonPages[Page.SELECT_RECOVERPOINT_CREDENTIALS].init(defaultObj);
	commonPages[Page.NDMP_CLIENT_CREDS].init(defaultObj);
	commonPages[Page.NDMP_CLIENT_BACKUP_OPTIONS].init(defaultObj);
    }

    /**
     * Get the number of common pages
     * @return int Number of common pages in list of pages
     */
    @Override
    public int getNumberOfCommonPages()
    {
	return ClientConfigWizard81.Page.NUMBER_OF_COMMON_PAGES;
    }

    /**
     * Get the pageMap index for the pick client page
     * @return int pageMap index for the pick client page
     */
    @Override
    public int getClientAndTypePageIdx()
    {
	return ClientConfigWizard81.Page.SELECT_CLIENT_AND_TYPE_80_PAGE;
    }

    /**
     * Get the pageMap index for the review page
     * @return int pageMap index for review page
     */
    @Override
    public int getReviewPageIdx()
    {
	return ClientConfigWizard81.Page.REVIEW_PAGE;
    }

    /**
     * Get the pageMap index for the backup type page
     * @return int pageMap index for backup type page
     */
    @Override
    public int getBackupTypePageIdx()
    {
	return ClientConfigWizard81.Page.SELECT_BACKUP_TYPE_PAGE;
    }

    /**
     * Get the pageMap index for the backup options page
     * @return int pageMap index for backup options page
     */
    @Override
    public int getBackupOptionsPageIdx()
    {
	// These index getters report where this layout places the pick, review, backup type and backup
	// options pages; the backup options page is the backup target page (8).
	return ClientConfigWizard81.Page.SPECIFY_BACKUP_TARGET_PAGE;
    }

    /**
     * Compute what pages will be needed (once the pick client page has seen it's data).
     */
    @Override
    protected void updatePageMapAtPickClientPage()
    {
	// On create, NDMP clients walk 0 -> 18 -> 19 -> 8 -> 5 -> 6 -> 13 -> 7 -> 20 -> 21, with
	// plugin pages linked in after the target page.
	if (isNDMPClient())
	{
	    pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = Page.NDMP_CLIENT_CREDS;
	    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;
	    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
	    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
	    pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
	    pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.SPECIFY_SNAPSHOT_POLICY;
	    pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = Page.STORAGE_NODE_AFFINITY;
	    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
	    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
	    pageMap[Page.NDMP_CLIENT_CREDS] = Page.NDMP_CLIENT_BACKUP_OPTIONS;
	    pageMap[Page.NDMP_CLIENT_BACKUP_OPTIONS] = Page.SPECIFY_BACKUP_TARGET_PAGE;
	    pageMap[Page.REVIEW_PAGE] = Page.FINISH_PAGE;
	    setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
	}
	else
	{
	    // Every non-NDMP type first drops both NDMP pages.
	    pageMap[Page.NDMP_CLIENT_CREDS]
        	= -2;
	    pageMap[Page.NDMP_CLIENT_BACKUP_OPTIONS]
        	= -2;
	    // if user selected a type, update page map now
	    String clientType = getPickClientType();
        
	    // A traditional client walks 0 -> 2 -> 8 -> 5 -> 6 -> 13 -> 7 -> 20, with plugin pages
	    // after page 8.
	    if (clientType.equals(NetWorkerConstants.GTV_TRADITIONAL_NW_CLIENT))
	    {
		pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
		pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
		pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.SPECIFY_SNAPSHOT_POLICY;
		pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = Page.STORAGE_NODE_AFFINITY;
		pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
		setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
	    }
	    else if (clientType.equals(NetWorkerConstants.GTV_CLIENT_TYPE_NAS))
	    {
		// A NAS client skips backup type and target: 0 -> 5 -> 6 -> 13 -> 7 -> 20. The splice
		// point is the pick page itself, so plugin pages come right after page 0.
		pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
		pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
		pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.SPECIFY_SNAPSHOT_POLICY;
		pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = Page.STORAGE_NODE_AFFINITY;
		pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
		setPageBeforePluginIdx(Page.SELECT_CLIENT_AND_TYPE_80_PAGE);
	    }
	    else if (clientType.equals(NetWorkerConstants.GTV_VMWARE_CLIENT_LEGACY)) // virtual client
	    {
		// The legacy virtual client type walks 0 -> 3 -> 2 -> 8 -> 4. Links after page 4 keep
		// their earlier values, and pageBeforePlugin is not changed.
		pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
		pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
		pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;		
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
	    }
	    else //proxy client
	    {
		// Any other type is treated as a proxy host: 0 -> 10 -> 11 -> 12 -> 20, with properties,
		// group, affinity and target dropped.
		pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS;
		pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = Page.SPECIFY_PROXY_HOST_BACKUP_OPTION;
		pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.REVIEW_PAGE;
		pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = -2;
		pageMap[Page.SPECIFY_BACKUP_GROUP] = -2;
		pageMap[Page.STORAGE_NODE_AFFINITY] = -2;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2;
	    }
	}

	// The finish page is re-terminated only while plugin pages are not yet fetched; once they are,
	// its entry is left unchanged.
	if (!isPluginWizardFetched())
	{
	    pageMap[Page.FINISH_PAGE] = -1;
	}
	wizard.setNewPageMap((int[])pageMap.clone(),
	    create ? 0 : 1);
    }

    /**
     * Used to refigure which pages need to be displayed when
     * the user attempts to advance past the page, but has not
     * selected a valid backup type.
     */
    @Override
    protected void updatePageMapAtShowPageForNoType()
    {
        boolean vcbBackup = false;
        // Page 0 is always dropped, since the only caller in gtActionPerformed runs on a modify's
        // show-client page.
        pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = -2;

	// If it is a proxy host and doesn't have a backup type, this is a special case.
	if (isProxyHost())
	{
	    // A proxy host without a type walks 1 -> 10 -> 11 -> 12 -> 20 and returns before the
	    // virtual client checks.
	    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;
	    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
	    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
	    pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = -2;
	    pageMap[Page.SPECIFY_BACKUP_GROUP] = -2;
	    pageMap[Page.STORAGE_NODE_AFFINITY] = -2;
	    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
	    pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS;
	    pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = Page.SPECIFY_PROXY_HOST_BACKUP_OPTION;
	    pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.REVIEW_PAGE;
	    pageMap[Page.FINISH_PAGE] = -1;
	    wizard.setNewPageMap((int[])pageMap.clone(),
	        create ? 0 : 1);
	    return;
	}
	// It's possible to have the client be a Virtual Client, but if we're
	// modifying, we haven't transferred info to this board yet.
        boolean isVirtualClient = isClientOnVirtualMachine();

	// Only GTV_VCB_BACKUP counts as VCB here; any other type, or none, sends a virtual client down
	// the non-VCB route.
	if (isVirtualClient)
	{
    	    String vcbBackupType = getVirtualClientBackupType();

	    if (vcbBackupType != null
		&& vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP))
	    {
		vcbBackup = true;
	    }
	}
	// No info supplied.
	// If isVirtualClient, it could be either VCB or VADP
	if (isVirtualClient)
	{
	    if (!vcbBackup)
	    {
		// A non-VCB virtual client walks 1 -> 3 -> 2 -> 8 -> 5, asking for the virtual client
		// settings and a backup type. A VCB virtual client keeps its current links.
		pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
	    }
	}
	else
	{
	    // Non-virtual clients are rerouted only before plugin pages exist and when not NDMP: 1 ->
	    // 2 -> 8 -> 5, with affinity leading to review. An NDMP client only records the target
	    // page as the splice point.
	    if (!isPluginWizardFetched() && !isNDMPClient())
	    {
		// this isn't a Virtual Client.
		pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
		pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
	    }
	    else if (isNDMPClient())
	    {
		setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
	    }
	}

	pageMap[Page.FINISH_PAGE] = -1;

	wizard.setNewPageMap((int[])pageMap.clone(),
	    create ? 0 : 1);
    }

    /**
     * Compute what pages will be needed (once the show client page has seen it's data).
     */
    @Override
    protected void updatePageMapAtShowClientPage()
    {
	String vcbBackupType = null;
	boolean vcbBackup = false;
	boolean vadpBackup = false;
	boolean proxyHost = false;
        // The client is classified once. Virtual clients are sorted by backup type: GTV_VCB_BACKUP
        // sets vcbBackup and GTV_VCB_BACKUP_762 sets vadpBackup. Only non-virtual clients are
        // tested for being a proxy host.
        boolean isVirtualClient = isClientOnVirtualMachine();
	if (isVirtualClient)
	{
	    vcbBackupType = getVirtualClientBackupType();
	    if (vcbBackupType != null)
	    {
		if (vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP))
		{
		    vcbBackup = true;
		}
		else if (vcbBackupType.equals(NetWorkerConstants.
		    GTV_VCB_BACKUP_762))
		{
		    vadpBackup = true;
		}
	    }
	}
	else if (isProxyHost())
	{
	    proxyHost = true;
	}
	
	if (isVirtualClient)
	{
	    // A virtual client with neither type walks 1 -> 3 -> 2 -> 8, so a backup type can still be
	    // chosen.
	    if (!vcbBackup && !vadpBackup)
	    {
		// neither a vcb nor a vadp client
                pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = Page.CHOOSE_CLIENT_PROPERTIES;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;

		setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
	    }
	    if (vadpBackup)
            {
		// The vadpBackup case walks 1 -> 3 -> 8 -> 9 -> 5 -> 6 -> 7 -> 20, using
		// SELECT_VCB_BACKUP_LEVEL_80 (9).
		pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
                pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL_80;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = Page.CHOOSE_CLIENT_PROPERTIES;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
		pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
                pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;

		setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
	    }
	    if (vcbBackup)
            {
		// this is a vcb client, and it needs to know some stuff,
		// like backup type before you can progress.
                pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
        	// The vcbBackup case walks 1 -> 3 -> 8 -> 4 -> 5 -> 6 -> 7 -> 20, using
        	// SELECT_VCB_BACKUP_LEVEL (4).
        	pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
        	pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
		pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
                pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;

		setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
	    }
	}
	else
	{
	    // Plain clients are rerouted only before plugin pages exist. Without snapshots the walk is
	    // 1 -> 8; with snapshots it is 1 -> 14, then the one mirror page for the stored type, then
	    // 8.
	    if (!proxyHost && !isPluginWizardFetched())
	    {
		// this isn't a Virtual Client.
		if (!isPowersnapClient())
		{
			pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
            		pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
			pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
			pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
			setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
		}
		else
		{
			pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SELECT_POWERSNAP_OPTIONS;

     			// 'symm-dmx' and 'emcclar' select their own mirror page (15 or 16); any other type
     			// is treated as 'emcrp' and gets the credentials page (17).
     			if (getPSClientMirrorType().equals("symm-dmx"))
     			{
			    pageMap[Page.SELECT_POWERSNAP_OPTIONS] = Page.SELECT_SYMMETRIX_MIRROR_POLICY;
			    pageMap[Page.SELECT_SYMMETRIX_MIRROR_POLICY] = Page.SPECIFY_BACKUP_TARGET_PAGE;
			    pageMap[Page.SELECT_CLARIION_MIRROR_POLICY] = -2;
			    pageMap[Page.SELECT_RECOVERPOINT_CREDENTIALS] = -2;
			}
     			else if (getPSClientMirrorType().equals("emcclar"))
     			{
			    pageMap[Page.SELECT_POWERSNAP_OPTIONS] = Page.SELECT_CLARIION_MIRROR_POLICY;
			    pageMap[Page.SELECT_SYMMETRIX_MIRROR_POLICY] = -2;
			    pageMap[Page.SELECT_CLARIION_MIRROR_POLICY] = Page.SPECIFY_BACKUP_TARGET_PAGE;
			    pageMap[Page.SELECT_RECOVERPOINT_CREDENTIALS] = -2;
			}
     			else //emcrp
     			{
			    pageMap[Page.SELECT_POWERSNAP_OPTIONS] = Page.SELECT_RECOVERPOINT_CREDENTIALS;
			    pageMap[Page.SELECT_SYMMETRIX_MIRROR_POLICY] = -2;
			    pageMap[Page.SELECT_CLARIION_MIRROR_POLICY] = -2;
			    pageMap[Page.SELECT_RECOVERPOINT_CREDENTIALS] = Page.SPECIFY_BACKUP_TARGET_PAGE;
			}

            		pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
			pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
			pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;

			setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
		}
	    }
	}

	// A proxy host, before plugin pages exist, walks 1 -> 10 -> 11 -> 12 -> 8 -> 5 -> 6 -> 7 ->
	// 20.
	if (proxyHost && (!isPluginWizardFetched()))
	{
	    // Proxy host doesn't handle virtual client issues
	    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;
	    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
	    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
	    pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
	    pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
	    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
	    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
            pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
            pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS;
            pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = Page.SPECIFY_PROXY_HOST_BACKUP_OPTION;
            pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SPECIFY_BACKUP_TARGET_PAGE;
	
	    setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
	    wizard.setFurthestPage(13);
	}

	// Re-terminates the finish page and sends a clone with the same create or modify argument as
	// setDefaultPageMap.
	pageMap[Page.FINISH_PAGE] = -1;
	wizard.setNewPageMap((int[])pageMap.clone(),
	    create ? 0 : 1);
    }

    /**
     * Compute what pages will be needed (once the configure vcb client page has seen it's data).
     */
    @Override
    protected void updatePageMapAtConfigVcbClientPage()
    {
	if (!isTraditionBackup())
	{
	    // For a non-traditional backup, isVCB is reset from the proxy host's type: exactly 'VADP'
	    // gives false, and any other type gives true.
	    String s = getProxyBackupHost();  // get from the backup type for proxy client page.
            String type = ClientConfigUtil.getProxyType(s);

            isVCB = (type.equals("VADP")) ? false : true;
	}

	// Before plugin pages exist, a traditional backup walks 3 -> 2 -> 8 -> 5 with the splice after
	// page 8. Otherwise VCB walks 3 -> 8 -> 4 -> 5 and the other case 3 -> 8 -> 9 -> 5, with the
	// three proxy pages dropped.
	if (!isPluginWizardFetched())
	{
	    if (isTraditionBackup())
	    {
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
        	pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;

		setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
	    }
	    else
	    {
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
		if(isVCB)
		{
		    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
		    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		}
		else
		{
		    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL_80;
        	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = Page.CHOOSE_CLIENT_PROPERTIES;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		}
		pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
	    }
	}
	else
	{
	    // Once plugin pages are fetched, the same routes apply, except that a traditional backup
	    // sends page 8 straight to pluginPageIdx and the proxy pages are left alone.
	    if (isTraditionBackup())
	    {
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
        	pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = getPluginPageIdx();
	    }
	    else
	    {
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
		if(isVCB)
		{
		    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
		    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		}
		else
		{
		    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL_80;
		    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = Page.CHOOSE_CLIENT_PROPERTIES;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		}
	    }
 	}
	wizard.setNewPageMap((int[])pageMap.clone(), -3);
    }

    /**
     * Compute what pages will be needed (once the backup type page has seen it's data).
     */
    @Override
    protected void updatePageMapAtBackupTypePage()
    {
	// if we have plugin to fetch, then we'll have to stop at the backup options page,
	// then move onto the plugin pages.
	setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);

	// On modify only two things happen. The furthest page is pulled back to the current page for a
	// VCB client with a traditional backup type, or for a proxy host with no type. Snapshot
	// clients get the full snapshot chain if plugin pages are not yet fetched.
	if (!create)
	{
	    if ((isVCB && getVirtualClientBackupType().equals(
		NetWorkerConstants.GTV_TRADITIONAL_BACKUP)) || (isProxyHost() && isProxyHostHasNoType()))
	    {
		 // reset the furthest page to the current page
		 wizard.setFurthestPage(wizard.getCurrentPage());
	    }

	    if (!isPluginWizardFetched() && isPowersnapClient())
	    {
		updatePowerSnapPageSetup();
	    }
	}
	else
	{
	    if (!isPluginWizardFetched())
	    {
		if (isPowersnapClient())
		{
		    updatePowerSnapPageSetup();
		}
		else
		{
		    // A new client without snapshots walks 8 -> 5 -> 6 -> 13 -> 7 -> 20, with every
		    // snapshot, VCB and proxy page dropped; the successor of page 2 keeps its earlier
		    // value.
		    pageMap[Page.SELECT_POWERSNAP_OPTIONS] = -2;
		    pageMap[Page.SELECT_SYMMETRIX_MIRROR_POLICY] = -2;
		    pageMap[Page.SELECT_CLARIION_MIRROR_POLICY] = -2;
		    pageMap[Page.SELECT_RECOVERPOINT_CREDENTIALS] = -2;
		    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
		    pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
		    pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.SPECIFY_SNAPSHOT_POLICY;
		    pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = Page.STORAGE_NODE_AFFINITY;
		    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
        	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		    pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
        	    pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
        	    pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
		    setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
		}
	    }
	}
	// Sent even when nothing above changed, so the wizard always holds the current map after the
	// type page.
	wizard.setNewPageMap((int[])pageMap.clone(), -3);
    }

    /**
     * Links every snapshot page into one chain, 2 -> 14 -> 15 -> 16 -> 17 -> 8 -> 5 -> 6 -> 13 ->
     * 7 -> 20; updatePageMapAtPowerSnapOptionsPage later cuts it down to the one mirror page
     * chosen. It does not call setNewPageMap, so the caller must.
     */
    protected void updatePowerSnapPageSetup()
    {
	pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SELECT_POWERSNAP_OPTIONS;
	pageMap[Page.SELECT_POWERSNAP_OPTIONS] = Page.SELECT_SYMMETRIX_MIRROR_POLICY;
	pageMap[Page.SELECT_SYMMETRIX_MIRROR_POLICY] = Page.SELECT_CLARIION_MIRROR_POLICY;
	pageMap[Page.SELECT_CLARIION_MIRROR_POLICY] = Page.SELECT_RECOVERPOINT_CREDENTIALS;
	pageMap[Page.SELECT_RECOVERPOINT_CREDENTIALS] = Page.SPECIFY_BACKUP_TARGET_PAGE;

	pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
	pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
	pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
	pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
	pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.SPECIFY_SNAPSHOT_POLICY;
	pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = Page.STORAGE_NODE_AFFINITY;
	pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
        pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
        pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
        pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
        pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;

	setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
    }

    /**
     * Reads the storage control radio from the panel and keeps only the matching page between 14
     * and the target page: GTA_NWCCWIZ_PS_SYMMETRIX_RADIO gives 14 -> 15 -> 8,
     * GTA_NWCCWIZ_PS_CLARIION_RADIO gives 14 -> 16 -> 8, and any other value gives 14 -> 17 -> 8.
     */
    protected void updatePageMapAtPowerSnapOptionsPage()
    {
        String sel = wizard.getPanel().getValueForAttrInPanel ("wizard_base.ps_storage_control_options",
	    "ps_storage_control_options").getStringValue();
        if (sel.equals(NetWorkerConstants.GTA_NWCCWIZ_PS_SYMMETRIX_RADIO))
        {
		pageMap[Page.SELECT_POWERSNAP_OPTIONS] = Page.SELECT_SYMMETRIX_MIRROR_POLICY;
		pageMap[Page.SELECT_SYMMETRIX_MIRROR_POLICY] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		pageMap[Page.SELECT_CLARIION_MIRROR_POLICY] = -2;
		pageMap[Page.SELECT_RECOVERPOINT_CREDENTIALS] = -2;
        }
        else if (sel.equals(NetWorkerConstants.GTA_NWCCWIZ_PS_CLARIION_RADIO))
        {
		pageMap[Page.SELECT_POWERSNAP_OPTIONS] = Page.SELECT_CLARIION_MIRROR_POLICY;
		pageMap[Page.SELECT_SYMMETRIX_MIRROR_POLICY] = -2;
		pageMap[Page.SELECT_CLARIION_MIRROR_POLICY] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		pageMap[Page.SELECT_RECOVERPOINT_CREDENTIALS] = -2;
        }
        else  //recoverpoint
        {
		pageMap[Page.SELECT_POWERSNAP_OPTIONS] = Page.SELECT_RECOVERPOINT_CREDENTIALS;
		pageMap[Page.SELECT_SYMMETRIX_MIRROR_POLICY] = -2;
		pageMap[Page.SELECT_CLARIION_MIRROR_POLICY] = -2;
		pageMap[Page.SELECT_RECOVERPOINT_CREDENTIALS] = Page.SPECIFY_BACKUP_TARGET_PAGE;
        }
        wizard.setNewPageMap((int[])pageMap.clone(), -3);
    }

    /**
     * Compute what pages will be needed (once the backup target page has seen it's data).
     */
    @Override
    protected void updatePageMapBackupTargetPage()
    {
	// On modify, the stored 'Proxy backup type' overrides the picked type, so an existing 'VADP'
	// client is recognized here.
	String clientType = getPickClientType();
	if (!create && defaultValues.getAttr("Proxy backup type").getValueList()!= null) {
        clientType = defaultValues.getAttr("Proxy backup type").
            getValueList().getFirstValue().getStringValue();
	}

	// Only legacy virtual and 'VADP' clients change anything; for all other types the map is
	// neither touched nor resent.
	if (clientType.equals(NetWorkerConstants.GTV_VMWARE_CLIENT_LEGACY) || clientType.equals("VADP"))
	{
	    if (isTraditionBackup())
	    {
		pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
		// Splice in the plugin pages once they are known.
		if (!isPluginWizardFetched() && getPluginPageIdx()<= ClientConfigWizard81.Page.NUMBER_OF_COMMON_PAGES)
		{
		    // Before plugin pages exist, with the index still at or below 22, only the splice
		    // point is recorded.
		    setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
		}
		else
		{
		    // Afterwards page 8's successor becomes the plugin pages. For example, with
		    // pageBeforePlugin 8 and pluginPageIdx 22, pageMap[8] becomes 22.
		    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		    pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();
		}
		wizard.setNewPageMap((int[])pageMap.clone(), -3);
	    }
	    else
	    {
		// Non-traditional backups go 8 -> 9 -> 5 through SELECT_VCB_BACKUP_LEVEL_80.
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL_80;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = Page.CHOOSE_CLIENT_PROPERTIES;
		wizard.setNewPageMap((int[])pageMap.clone(), -3);
	    }
	}
    }

    /**
     * Update the page map at the proxy host backup option page.
     */
    @Override
    protected void updatePageMapProxyHostBackupOptionPage()
    {
	// When the proxy host is also to be backed up, the normal client pages are added after the
	// proxy backup option page (12).
	if (isConfigProxyHostForBackup()==true)
	{
	    if (create==true)
	    {
    		// On create, the walk becomes 12 -> 2 -> 8 -> 5 -> 6 -> 7 -> 20, but only if backup
    		// type contents load; otherwise the map stays as it was and is not resent.
    		if (fetchBackupTypeContents())
		{

		    pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SELECT_BACKUP_TYPE_PAGE;
		    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
		    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		    pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
		    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
		    pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
		    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;


		    // Splicing overwrites the link just set for the splice page. For example, with
		    // pageBeforePlugin 8 and pluginPageIdx 22, page 8 leads to 22 instead of 5.
		    if (isPluginWizardFetched() || getPluginPageIdx() > ClientConfigWizard81.Page.NUMBER_OF_COMMON_PAGES)
		    {
		    	pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();
		    }
		    else
		    {
			setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
		    }

		    wizard.setNewPageMap((int[])pageMap.clone(), -3);
		}
	    }
	    else
	    {
		// A modified proxy host with no type gets 'Filesystem' as its remote agent type before
		// plugin pages are fetched for it.
		if (isProxyHostHasNoType() && getRemoteAgentBackupType() == null)
		{
		    setRemoteAgentBackupType("Filesystem");
		    setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
		}

		// fetch plugin contents
		if (fetchPluginWizardPages())
		{
		    
		    // After a successful fetch the backup type page is skipped: 12 -> 8 -> 5 -> 6 -> 7 ->
		    // 20.
		    pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
		    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
		    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		    pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
		    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
		    pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
		    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;

		    if (isPluginWizardFetched() || getPluginPageIdx() > ClientConfigWizard81.Page.NUMBER_OF_COMMON_PAGES)
		    {
		    	pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();
		    }
		    else
		    {
			setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
		    }

		    wizard.setNewPageMap((int[])pageMap.clone(), -3);


		}
		else
		{
		    // If the fetch fails, the type page stays in the walk: 12 -> 2 -> 8 -> 5 -> 6 -> 7 ->
		    // 20.
		    pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SELECT_BACKUP_TYPE_PAGE;
		    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
		    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		    pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
		    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
		    pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
		    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;

		    if (isPluginWizardFetched() || getPluginPageIdx() > ClientConfigWizard81.Page.NUMBER_OF_COMMON_PAGES)
		    {
		    	pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();
		    }
		    else
		    {
			setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
		    }

		    wizard.setNewPageMap((int[])pageMap.clone(), -3);
		}
	    }
	}
	else
	{
	    // Without backup of the proxy itself, create goes straight from page 12 to review, and
	    // modify walks 1 -> 10 -> 11 -> 12 -> 20.
	    if (create == true)
	    {
		pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.REVIEW_PAGE;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = -2;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2;
		pageMap[Page.SPECIFY_BACKUP_GROUP] = -2;
		pageMap[Page.STORAGE_NODE_AFFINITY] = -2;
		wizard.setNewPageMap((int[])pageMap.clone(), -3);
	    }
	    else
	    {
		pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = -2;
		pageMap[Page.SPECIFY_BACKUP_GROUP] = -2;
		pageMap[Page.STORAGE_NODE_AFFINITY] = -2;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
		pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS;
		pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = Page.SPECIFY_PROXY_HOST_BACKUP_OPTION;
		pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.REVIEW_PAGE;
	    }
	    wizard.setNewPageMap((int[])pageMap.clone(), -3);
	}
    }

    /**
     * Compute what pages will be needed (once the backup group page has seen it's data).
     */
    @Override
    protected void updatePageMapAtBackupGroupPage()
    {
        // && binds tighter than ||, so a new group gets the snapshot policy page either for a
        // snapshot client, or when pluginSupportPowerSnap is set and the client is applicable.
        // Routes: 6 -> 13 -> 7 -> 20 in that case; 6 -> 20 for a snapshot client keeping an
        // existing group; 6 -> 7 -> 20 otherwise.
        if (ClientConfigUtil.getSelectedRadioButton( wizard, 
	    "page_groups")
	    .equals( NetWorkerConstants.GTA_CREATE_NEW_GRP)
	    && (isPowersnapClient() || pluginSupportPowerSnap
		&& isClientPowerSnapApplicable()))
	{
	    pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.SPECIFY_SNAPSHOT_POLICY;
	    pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = Page.STORAGE_NODE_AFFINITY;
	    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
	}
	else if (isPowersnapClient())
	{
	    pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.REVIEW_PAGE;
	    pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = -2;
	    pageMap[Page.STORAGE_NODE_AFFINITY] = -2;
	}
	else
	{
	    pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
	    pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = -2;
	    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
	}
	wizard.setNewPageMap((int[])pageMap.clone(), -3);
    }

    /**
     * Snapshot clients go from the policy page straight to review (13 -> 20) and drop affinity;
     * other clients go 13 -> 7 -> 20.
     */
    protected void updatePageMapSnapshotPolicyPage()
    {
	if (isPowersnapClient())
	{
	    pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = Page.REVIEW_PAGE;
	    pageMap[Page.STORAGE_NODE_AFFINITY] = -2;
	}
	else
	{
	    pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = Page.STORAGE_NODE_AFFINITY;
	    pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
	}
	wizard.setNewPageMap((int[])pageMap.clone(), -3);
    }

    /**
     * Returns whether the plugin supports snapshots
     * @return boolean Whether the plugin supports snapshots
     */
    @Override
    protected boolean isPluginSupportPowerSnap()
    {
        return (pluginSupportPowerSnap);
    }

    /**
     * Are we using a power snap client?
     */
    @Override
    public boolean isPowersnapClient()
    {
	// On create, the answer comes from the panel's 'powersnap enabled' control, and no value means
	// false.
	if(create)
	{
            GtValue val = wizard.getPanel().getValueForAttrInPanel(
            "wizard_base.powersnap enabled", "powersnap enabled");

	    if(val == null)
		return false;

	    return (val.getBooleanValue());
	}
	else
	{
	    // On modify, the client counts as a snapshot client when any 'application information'
	    // entry contains NSR_DATA_MOVER, for example 'NSR_DATA_MOVER = hostB'.
	    GtValueList vlAppInfo =	defaultValues.getAttr
		("application information").getValueList();

	    if(vlAppInfo == null)
		return false;

	    for(GtValue val : vlAppInfo)
	    {
		if (val.toString().contains("NSR_DATA_MOVER"))
		{
		    return true;
		}
	    }
	}
	return false;
    }

    /*
     * Is the client a NAS client?
     */
    @Override
    public boolean isNASClient()
    {
    	boolean isNAS = false;

	// On create, the picked type decides, and any exception while reading it leaves the answer
	// false.
	if (isCreate()) 
	{
	    try 
	    {
		String clientType = getPickClientType();
	        isNAS = clientType.equals(NetWorkerConstants.GTV_CLIENT_TYPE_NAS);
	    } 
	    catch (Exception e) 
	    {
	    }
	} 
	else 
	{
	    // get the client values by RAP to determine whether this is a NAS client
            GtAttrList clientInitialValues = getClientInitialValues();
            // On modify, the stored 'NAS management user' value is read as a boolean; missing
            // initial values or a missing value mean false.
            if (clientInitialValues != null) 
	    {
                GtValue value = clientInitialValues.getSingleValueForAttr("NAS management user");
                if (value != null) 
		{
	    	    isNAS = value.getBooleanValue();
		}
            }
	} 
        return isNAS;
    }

    /**
     * Get power snap common attributes required in the attribute LIst
     */
    @Override
    public GtAttrList getPowerSnapCommonAttributes ()
    {
	// The list always holds NSR_SNAP_TYPE and NSR_DATA_MOVER, plus two entries for 'symm-dmx' or
	// 'emcclar' and four for 'emcrp'. Any other type gets only the two common entries.
	GtAttrList powerSnapAttrList = new GtAttrList();
	String scmType = snapConfig.getScmtype(); 

	powerSnapAttrList.addAttr (new GtAttr("NSR_SNAP_TYPE",
	    new GtValue(scmType)));

	powerSnapAttrList.addAttr (new GtAttr("NSR_DATA_MOVER",
	    new GtValue(snapConfig.getDatamover())));

	if (scmType.equals("symm-dmx"))
	{
	    powerSnapAttrList.addAttr (new GtAttr("SYMM_SNAP_TECH",
		new GtValue(snapConfig.getSymmMirrorType())));
	    // SYMM_SNAP_REMOTE is written from isSymmIsLocal, the flag that
	    // setPowerSnapSpecificWizardAttrs derives from a stored SYMM_SNAP_REMOTE.
	    powerSnapAttrList.addAttr (new GtAttr("SYMM_SNAP_REMOTE",
		new GtValue(snapConfig.isSymmIsLocal()?"true":"false")));
	}
	else if (scmType.equals("emcclar"))
	{
	    powerSnapAttrList.addAttr (new GtAttr("EMCCLAR_SNAP_SUBTYPE",
		new GtValue(snapConfig.getClarMirrorType())));

	    powerSnapAttrList.addAttr (new GtAttr("FRAME_IP",
		new GtValue(snapConfig.getSelectedClarIP())));
	}
	else if (scmType.equals("emcrp"))
	{
	    powerSnapAttrList.addAttr (new GtAttr("NSR_SNAP_TECH",
		new GtValue(snapConfig.getEmcRpMirrorType())));

	    powerSnapAttrList.addAttr (new GtAttr("RP_APPLIANCE_NAME",
		new GtValue(snapConfig.getSelectedRpIP())));

	    powerSnapAttrList.addAttr (new GtAttr("username",
		new GtValue(snapConfig.getRpUserName())));

	    powerSnapAttrList.addAttr (new GtAttr("password",
		new GtValue(snapConfig.getRpPassword())));

	}
	return (powerSnapAttrList);
    }

    /**
     * Concatenates the options page's review text with the text of the one mirror page for the
     * current scm type; an unrecognized type adds only the options text.
     */
    public String getPowerSnapReviewContents()
    {
	String scmType = snapConfig.getScmtype();
	StringBuffer results = new StringBuffer();

	results.append(commonPages[Page.SELECT_POWERSNAP_OPTIONS].getReviewContents());
	if (scmType.equals("symm-dmx"))
	{
	    results.append (commonPages[Page.SELECT_SYMMETRIX_MIRROR_POLICY].getReviewContents());
	}
	else if (scmType.equals("emcclar"))
	{
	    results.append (commonPages[Page.SELECT_CLARIION_MIRROR_POLICY].getReviewContents());
	}
	else if (scmType.equals("emcrp"))
	{
	    results.append (commonPages[Page.SELECT_RECOVERPOINT_CREDENTIALS].getReviewContents());
	}
	return (results.toString());
    }

    /** Call the provider to ask if paths are snappable. Derived class
     * override takes additional input parameters to the query.
     * @param pathComponents GtValueList of path components.
     * @return GtValueList list of the given paths that lie on a snappable disk
     */
    @Override
    public GtValueList arePathsSnappable(GtValueList pathComponents)
    {
	GtValueList snappableList = new GtValueList();
	String filesystemType = null;
	GtObject query = new GtObject();
        // The query is built from getPowerSnapCommonAttributes. Whenever a required part is
        // missing or empty, the method returns null instead of querying.
        GtAttrList powerSnapAttrList = getPowerSnapCommonAttributes();
	if (powerSnapAttrList == null || powerSnapAttrList.size() == 0)
	{
	    return null;
	}

	GtValue scmValue = null;
	if (powerSnapAttrList.getAttr("NSR_SNAP_TYPE") != null)
	{
	    scmValue = powerSnapAttrList.getAttr("NSR_SNAP_TYPE").getValueList().getFirstValue();
	}

	GtValueList testResult = new GtValueList();
	String scmtype = null;
	if ((null != scmValue )
	    && (scmValue.getLength() > 0))
	{
            scmtype = scmValue.getStringValue();
	}
	else
	{
	    return null;
	}

	if ((null != scmtype)
	     && (!scmtype.isEmpty()))
	{
	    // scm-type goes in first. Each storage type then adds its host or locality setting and
	    // picks the attribute that carries its mirror type.
	    query.addAttr(new GtAttr("scm-type", scmValue ));

	    GtValue mirrorType = null;
	    if (scmtype.equals("symm-dmx"))
	    {
		GtValue isSymmLocalValue = null;
		if(powerSnapAttrList.getAttr("SYMM_SNAP_REMOTE") != null)
		{
		    isSymmLocalValue = powerSnapAttrList.getAttr("SYMM_SNAP_REMOTE").getValueList().getFirstValue();
		}

		if ((null != isSymmLocalValue) &&
		    (isSymmLocalValue.getLength() > 0 ))
		{
		    // The value sent is compareToIgnoreCase against 'false': a stored 'false' gives 0, and
		    // 'true' gives 14 ('t' minus 'f'). So zero means the stored flag string is false.
		    query.addAttr(new GtAttr ("symm snap remote", 
		    new GtValue(isSymmLocalValue.getStringValue().compareToIgnoreCase("false"))));
		}
		else
		{
		    return null;
		}

		if(powerSnapAttrList.getAttr("SYMM_SNAP_TECH") != null)
		{
		    mirrorType = powerSnapAttrList.getAttr("SYMM_SNAP_TECH").getValueList().getFirstValue();
		}
	    }
	    else if (scmtype.equals("emcclar"))
	    {
		GtValue clarHostname = null;
		if (powerSnapAttrList.getAttr("FRAME_IP") != null)
		{
		    clarHostname =
			powerSnapAttrList.getAttr("FRAME_IP").getValueList().getFirstValue();
		}
		if ((null != clarHostname) && (clarHostname.getLength()>0))
		{
            	    // 'emcclar' and 'emcrp' both send their host under 'clar rp hostname', the
            	    // same name getWizardAttr answers.
            	    query.addAttr(new GtAttr ("clar rp hostname", clarHostname));
		}
		else
		{
		    return null;
		}

		if(powerSnapAttrList.getAttr("EMCCLAR_SNAP_SUBTYPE") != null)
		{
		    mirrorType = powerSnapAttrList.getAttr("EMCCLAR_SNAP_SUBTYPE")
				.getValueList().getFirstValue();
		}
            }
	    else if (scmtype.equals("emcrp"))
	    {                              
		GtValue rpHostname = null;
		if(powerSnapAttrList.getAttr("RP_APPLIANCE_NAME") != null)
		{
		    rpHostname = powerSnapAttrList.getAttr("RP_APPLIANCE_NAME").getValueList().getFirstValue();
		}
		if( (null != rpHostname)
		    && (rpHostname.getLength()>0))
		{
		    query.addAttr(new GtAttr ("clar rp hostname", rpHostname));
		}
		else
		{
		    return null;
		}
		    
		GtValue userName = null;
		if(powerSnapAttrList.getAttr("username") != null)
		{
		    userName = powerSnapAttrList.getAttr("username").getValueList().getFirstValue();
		}
		if (null != userName && userName.getLength() > 0 )
		{
		    // The user name is optional for this query and is sent only when non-empty.
		    query.addAttr(new GtAttr ("username", userName));
		}
		
		GtValue password = null;
		if(powerSnapAttrList.getAttr("password") != null)
		{
		    password =
			powerSnapAttrList.getAttr("password").getValueList().getFirstValue();
		}
		// The password is sent only when non-empty, and is then marked for encryption through
		// setEncrAttr, whose returned object replaces query.
		if (null != password && password.getLength() > 0)
		{
		    query.addAttr(new GtAttr("password", password));

		    GtAttr pswdMetaAttr = new GtAttr("password", 6);

		    query = setEncrAttr(query, new GtAttrList(pswdMetaAttr));
		}
	    
		if(powerSnapAttrList.getAttr("NSR_SNAP_TECH") != null)
		{
		    mirrorType = powerSnapAttrList.getAttr("NSR_SNAP_TECH").getValueList().getFirstValue();
		}
	    }
	    if ((null != mirrorType)
		&& (mirrorType.getLength() > 0 ))
	    {
		query.addAttr(new GtAttr("mirror type", mirrorType));
	    }
	    else
	    {
		return null;
	    }

	    GtValue dataMover = null;
	    if(powerSnapAttrList.getAttr("NSR_DATA_MOVER") != null)
	    {
		dataMover = powerSnapAttrList.getAttr("NSR_DATA_MOVER").getValueList().getFirstValue();
	    }
	    if ((null != dataMover) && (dataMover.getLength() > 0))
	    {
		query.addAttr(new GtAttr("datamover", dataMover));
	    }
	    else
	    {
		return null;			
	    }
	    // With every part present, the request is tagged 'list ps volumes' and addressed to the
	    // configured server.
	    query.addAttr(new GtAttr("message type", new GtValue("list ps volumes")));
	    query.addAttr(new GtAttr("nsr_server", new GtValue(getConfigServer())));

	    GtObjectList res = null;
	    try
	    {
                // The remote agent is asked with the type names client, disk, dir and file. A send
                // failure is shown to the user and then handled like an empty reply, returning
                // null.
                Vector<String> types = new Vector<String>();
                types.addElement("client");
                types.addElement("disk");
                types.addElement("dir");
                types.addElement("file");
	        res = sendFSPSRemoteAgentMessage(query, types);
	    }
	    catch (Exception e)
	    {
		GwtDialog.exceptionDialog(getServiceProvider(), e);
            }
	    if (res == null || res.isEmpty())
	    {
		return null;
	    }                
	    GtValue filesystemValue = null;
	    // The filesystem type of the first reply object applies to all objects. Each object gets a
	    // match_case flag that is false only for 'windows' in any case.
	    filesystemValue =
		res.objectAt(0).getAttrList().getSingleValueForAttr("filesystem type");
	    if ((null != filesystemValue))
	    {
		filesystemType = filesystemValue.getStringValue();
	    }
	    GtValue matchCase;
	    GtValueList vl = null;
            vl =new GtValueList();
	    matchCase = new GtValue(!"windows".equalsIgnoreCase(filesystemType));
	    //Append and Return result
            for (int i=0; i < res.size(); i++)
	    {
		res.objectAt(i).getAttrList().add(new GtAttr("match_case", matchCase));
		vl.addValue(new GtValue(res.objectAt(i).getAttrList()));
	    }
            snappableList  = vl; 
            GtValueList testvalueList = pathComponents;

	    // Each reply object whose object_type is 'disk' acts as a path prefix, and every input
	    // path starting with it is returned, ignoring case on 'windows' and exact otherwise. For
	    // example, disk 'C:\' matches 'c:\data\x' on Windows, and disk '/data' matches '/data/db'
	    // elsewhere. A path under two disk names is returned twice.
	    for (GtValue snapPath : snappableList)
            {
	        GtValue snapPathName = snapPath.getAttrListValue().
		getSingleValueForAttr("name");
	    	GtValue type = snapPath.getAttrListValue().
		getSingleValueForAttr("object_type");

		if ((type == null) || (snapPathName == null) ||
		   (!type.getStringValue().equalsIgnoreCase("disk")))
		{
		    continue;
		}
		for (GtValue testPath : testvalueList)
                {         
		    GtValue testPathName = 
			testPath.getAttrListValue().getSingleValueForAttr("name");  
		    if ((null != filesystemType) && (filesystemType.equals("windows")))
		    {
		        if (testPathName.getStringValue().toLowerCase().
			startsWith(snapPathName.getStringValue().toLowerCase()))
			{
			    testResult.add(testPath);
			}
	            }  
		    else
		    {   
			if (testPathName.getStringValue().
			    startsWith(snapPathName.getStringValue()))
			{
			    testResult.add(testPath);
			}
                    }  
		}
	    }
	    return (testResult);
	}
	return null;
    }

    /**
     * Validate the power snap configuration on mount host
     */
    public boolean validatePowerSnapConfig(GtAttrList checkMirrorSaveset)
    {
        GtObject query = new GtObject();
        GtObjectList res = null;

	String scmType =  null;
	// Reads the current settings back through getWizardAttrValue, using the same names
	// getWizardAttr answers.
	GtValue scmTypeValue = getWizardAttrValue("scm-type"); 
	if (null != scmTypeValue)
	{
	    scmType = scmTypeValue.getStringValue();
	}

	GtValue mirrorType =  getWizardAttrValue("mirror type");
	GtValue datamover = getWizardAttrValue("datamover");
	GtValue retainSnapshot =
	    getWizardAttrValue("Retain Snapshots");
	// The query is skipped only when the scm type, the mirror type, and either the datamover or
	// retain snapshots are all missing. res then stays null, and the method ends below with the
	// 'Could not validate' error and false.
	if (null == scmTypeValue &&
		null == mirrorType && (null == datamover || null == retainSnapshot))
	{
	    Debug.println(0, "Missing parameter printed as null. scmTypeValue:"  + 
		scmTypeValue + " mirrorType:" + mirrorType + " mount host:" + datamover +
		" retainSnapshot:" + retainSnapshot);
	}
	else
    	{
	    GtValue hostsname = null;
	    GtValue username = null;
	    GtValue password = null;
            query.addAttr(new GtAttr("mirror type", mirrorType));
	    query.addAttr(new GtAttr("message type", new GtValue("powersnap check mirrors")));

	    // The save sets to check come from the 'Check Mirror Saveset' attribute of the list passed
	    // in, which gtActionPerformed takes from the remote agent's
	    // getPowerSnapCheckMirrorInformation.
	    GtAttr attr = new GtAttr("save set", 6);
            attr.addValueList(checkMirrorSaveset.getAttr(
		"Check Mirror Saveset").getValueList());
	    query.addAttr(attr); 
            // The server name is the client's stored 'server' value.
            query.addAttr(new GtAttr("nsr_server", new GtValue(
		getClientInitialValues().getSingleValueForAttr("server").getStringValue())));
	    query.addAttr(new GtAttr("datamover", datamover));
	    query.addAttr(new GtAttr("scm-type", scmTypeValue));
	    // Retain Snapshots is optional and is sent only when set.
	    if (null != retainSnapshot)
	    {
		query.addAttr(new GtAttr(
		    "Retain Snapshots", retainSnapshot));
	    }
	    
	    // 'emcclar' and 'emcrp' need a storage hostname, and 'emcrp' also needs a user name and
	    // password. A missing one shows an error and returns false before anything is sent; the
	    // log line masks the password.
	    if (scmType.equalsIgnoreCase("emcrp")
		|| scmType.equalsIgnoreCase("emcclar")) 
	    {
		hostsname = getWizardAttrValue("clar rp hostname");
		if (null == hostsname)
		{
		    Debug.println(0, "Hostname is null");

		    GwtDialog dialog = new GwtDialog(this.getServiceProvider(),
		    I18N.JI18N(2902,"Error"), true, Rebrand.
		convert("Hostname required to validate the snapshot management."));
        	    dialog.show();
		    return false;
		}                                           
		query.addAttr(new GtAttr(
		    "clar rp hostname", hostsname));                                           
		if (scmType.equalsIgnoreCase("emcrp")) 
		{
		    username = getWizardAttrValue("username");
		    password = getWizardAttrValue("password");
		    if (null == username || null == password)
		    {
			Debug.println(0, "Missing parameter printed as null. username:"  + 
			    username + " password:" + (null == password ? "null" : "***"));

			GwtDialog dialog = new GwtDialog(this.getServiceProvider(),
			I18N.JI18N(2902,"Error"), true, Rebrand.
		    convert("Both user name and password are required to validate the snapshot management."));
        		dialog.show();
			return false;
		    }                                          
		    query.addAttr(new GtAttr(
			"username", username));                                           
		    query.addAttr(new GtAttr(
			"password", password));
		                                                                                
		    GtAttr pswdMetaAttr = new GtAttr("password", 6);
		                                                                                
		    query = setEncrAttr(query, new GtAttrList(pswdMetaAttr));
		}                                      
	    }                   

	    // get remote agent for Filesystem backup type
	    Vector<String> types = new Vector<String>();
	    // The reply is asked for with the 'Reason string' type name, and the first reply object's
	    // Reason string decides the result below.
	    types.addElement("Reason string");

	    try
	    {
	    	res = sendFSPSRemoteAgentMessage (query, types);

		query = null;
	    }
	    catch (Exception ex)
	    {
	    	ex.printStackTrace();
		GwtDialog dialog = new GwtDialog(this.getServiceProvider(),
		I18N.JI18N(2902,"Error"), true, Rebrand.convert(ex.getMessage()));
		dialog.show();
	    	return false;
	    }
	}

	String validate = null;	
	if (res == null || res.isEmpty())
	{
	    GwtDialog dialog = new GwtDialog(this.getServiceProvider(),
		I18N.JI18N(2902,"Error"), true, 
		    Rebrand.convert("Could not validate the snapshot configuration."));
            dialog.show();
            return false;
        }
	else
	{
	    // The agent's reason string is shown as information and true is returned. An empty reason
	    // string shows an error dialog and returns false, as do a missing reply and a failure
	    // to send.
	    validate = res.objectAt(0).getAttrList().getSingleValueForAttr("Reason string").toString();

	    if (null != validate && !validate.isEmpty())
	    {
        	GwtDialog dialog = new GwtDialog(this.getServiceProvider(),
		I18N.JI18N(3112,"Information"), true, Rebrand.convert(validate));
		dialog.show();
	    	return true;
	    }
	    else
	    {
        	GwtDialog dialog = new GwtDialog(this.getServiceProvider(),
		I18N.JI18N(2902,"Error"), true, 
		    Rebrand.convert("The remote agent process returned an incorrect result. Check the" +
			" remote agent logs."));
		dialog.show();
	    	return false;
	    }
	}		
    }

    /**
     * Override to set wizard attributes.
     * @param defaultValues Client attributes.
     * @param al Augmented Wizard attributes.
     */
    @Override
    protected void setWizardSpecificAttrs(GtAttrList defaultValues,
	GtAttrList al)
    {
	// On modify, the stored client drives the extra attributes; on create, only the interface
	// default of IP is added. The base class runs last, with these attributes already in al.
	if (!isCreate())
	{
	    if (isPowersnapClient())
	    {
		al.addAttr(
		    new GtAttr(
			"powersnap enabled", 
			new GtValue(true)));

		setPowerSnapSpecificWizardAttrs(defaultValues, al);
	    }

	    if (isNDMPClient() && !isNASClient())
	    {
		setNDMPClientSpecificWizardAttrs(defaultValues, al);
	    }

	    if (defaultValues.getAttr("Block based backup") != null)
	    {
		// The stored block based backup and interface attributes are carried into the wizard list
		// only when the client has them.
		al.addAttr(defaultValues.getAttr("Block based backup").makeCopy());
	    }

	    if (defaultValues.getAttr("Data Domain interface") != null)
	    {
		al.addAttr(defaultValues.getAttr("Data Domain interface").makeCopy());
	    }
	}
	else
	{
	    GtAttr attr = new GtAttr("Data Domain interface", INTERFACE_IP);
	    al.addAttr(attr);
	}

	super.setWizardSpecificAttrs(defaultValues,al);
    }

    /**
     * Get the wizard attributes specific to power snap clients
     */
    protected void setPowerSnapSpecificWizardAttrs(GtAttrList defaultValues, 
	GtAttrList al)
    {	
	GtValueList valList = null;
	GtValueList tempVaList = new GtValueList();
	GtAttr appInfoAl = null; 
	// Entries of the form KEY = value are split at the first '=', and the trimmed right side goes
	// into snapConfig. For example, 'NSR_SNAP_TYPE = emcclar' sets the scm type to 'emcclar'.
	appInfoAl = getClientInitialValues().getAttr("application information");

	valList = appInfoAl.getValueList();

	if (null != valList)
	{
	    // tempVaList starts with every entry. Each recognized entry is removed from it, and
	    // whatever remains, including entries without '=', is saved as origAppInfo, which
	    // addPowerSnapAttrs merges back when the client is saved.
	    tempVaList.merge(valList);

	    // parsing through appInfo and getting the values for datamover , scmtype
	    for (GtValue val : valList)
	    {
		if (val.getStringValue().contains(EQUALS))
		{
		    String appInfoString = val.getStringValue().split(EQUALS, 2)[1].trim();

		    if (val.getStringValue().contains("NSR_DATA_MOVER"))
		    {
			snapConfig.setDatamover(appInfoString);
	        	tempVaList.remove(val);
		    }
		    else if (val.getStringValue().contains("NSR_SNAP_TYPE"))
		    {
			snapConfig.setScmtype(appInfoString);
			tempVaList.remove(val);
		    }
		    else if (val.getStringValue().contains("SYMM_SNAP_TECH"))
		    {
			// A SYMM_SNAP_TECH of SNAP, in any case, is stored as VDEV; other values are kept as
			// they are.
			if (appInfoString.equalsIgnoreCase("SNAP"))
			{
			    appInfoString = "VDEV";
			}	
			snapConfig.setSymmMirrorType(appInfoString);
			tempVaList.remove(val);
		    }
		    else if (val.getStringValue().contains("SYMM_SNAP_REMOTE"))
		    {
			// isSymmIsLocal is the inverse of the stored flag: TRUE in any case gives false, and
			// anything else gives true.
			snapConfig.setSymmIsLocal(appInfoString.equalsIgnoreCase("TRUE")?false:true);
			tempVaList.remove(val);
		    }
		    else if (val.getStringValue().contains("EMCCLAR_SNAP_SUBTYPE"))
		    {
			snapConfig.setClarMirrorTypeModify(appInfoString);
			tempVaList.remove(val);
		    }
		    else if (val.getStringValue().contains("FRAME_IP"))
		    {
			snapConfig.setSelectedClarIP(appInfoString);
			tempVaList.remove(val);
		    }
		    else if (val.getStringValue().contains("NSR_SNAP_TECH"))
		    {	
			snapConfig.setEmcRpMirrorTypeModify(appInfoString);
			tempVaList.remove(val);
	    	    }   
		    else if (val.getStringValue().contains("RP_APPLIANCE_NAME"))
		    {
			snapConfig.setSelectedRpIP(appInfoString);
			tempVaList.remove(val);
			try
			{
			    // For RP_APPLIANCE_NAME, the user name and password are read from the lockbox
			    // under 'RP_APPLIANCE_NAME_<value>_username' and '_password', for the client
			    // resolved by getClientNameForHost. Empty or missing secrets leave snapConfig
			    // unchanged, and any failure is ignored.
			    String lockboxname = getClientNameForHost(getClientName());
			    GtValue username = lockboxRetrieveSecret(
			    lockboxname,
				"RP_APPLIANCE_NAME_" + appInfoString + "_username");
			    if (null != username && username.getLength() > 0)
			    {
				snapConfig.setRpUserName(username.getStringValue());
			    }
			    GtValue password = lockboxRetrieveSecret(
			    lockboxname,
				"RP_APPLIANCE_NAME_" + appInfoString + "_password");
			    if (null != password && password.getLength() > 0)
			    {
				snapConfig.setRpPassword(password.getStringValue());
			    }
			}
			catch (Exception e) {}
		    }
		}
	    }
	    snapConfig.setOrigAppInfo(tempVaList);
	}
    }

    /**
     * True only for scm type 'emcrp' or 'emcclar', in any case, with a non-empty user name,
     * hostname and password; processReviewPage uses it to queue StoreLockboxAction.
     */
    public boolean isLockboxRequired()
    {
	GtValue scmType = getWizardAttrValue("scm-type");
	GtValue username = getWizardAttrValue("username");
        GtValue password = getWizardAttrValue("password");
	GtValue hostname = getWizardAttrValue("clar rp hostname");

	if( (null != scmType)
	    && (scmType.getStringValue().equalsIgnoreCase("emcrp")
	    || scmType.getStringValue().equalsIgnoreCase("emcclar"))
	    && (null != username) && (!username.getStringValue().isEmpty())
	    && (null != hostname) && (!hostname.getStringValue().isEmpty())
	    && (null != password && !password.getStringValue().isEmpty() )) 
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }


    /**
     * Store a secret into the client's lockbox.
     * @param clientName name of the lockbox client
     * @param name name of the secret
     * @param value value of the secret
     */
    @Override
    public void lockboxStoreSecret(String clientName, String name, String value)
	throws Exception
    {      
	String lockboxname = clientName;

	// Builds a lockbox_store_secret request for the node's server and the given lockbox client.
	// The secret name and value are marked for encryption through setEncrAttr before the message
	// is sent.
	GtObject msg = new GtObject();
	msg.addAttr(new GtAttr("nsrserverhost", new GtValue(node.getServer())));
	msg.addAttr(new GtAttr("client_name", new GtValue(lockboxname)));
	msg.addAttr(new GtAttr("lockbox_secret_name",new GtValue(name)));
	msg.addAttr(new GtAttr("lockbox_secret_value",new GtValue(value)));
	msg.addAttr(new GtAttr("canonical_notused",new GtValue("TRUE")));                                        
	GtAttrList encryptedAttrList = new GtAttrList();
	encryptedAttrList.add(new GtAttr("lockbox_secret_name", 6));
	encryptedAttrList.add(new GtAttr("lockbox_secret_value", 6));
	setEncrAttr(msg, encryptedAttrList);
	node.getServiceProvider().sendMessage("networker/lockbox_store_secret",
	msg, "networker/lockbox_store_secret");
    }

    /**
     * Add a user to the users list of the client's lockbox resource,
     * unless it is already there.
     *
     * @param clientName name of the lockbox client
     * @param userHost user@host entry to add
     */ 
    @Override
    public void lockboxAddUser(String clientName, String userHost)
    	throws Exception
    {
        String lockboxname = clientName;

        // Looks up the 'NSR lockbox' resource named after the client; when none is found the
        // method returns without adding anything.
        GtObject query = new GtObject();
	query.addAttr(new GtAttr("server_name",
	    new GtValue(node.getServer())));
	GtAttrList queryAttrs = new GtAttrList();
	queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR lockbox")));
	queryAttrs.addAttr(new GtAttr("name", new GtValue(lockboxname)));
	query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
	String message = "networker/query_resources";
	GtObjectList res = getServiceProvider().sendMessage(message, query, message);
	if (res == null || res.size() == 0) return;
	GtAttr userAttr = ((GtObject)res.get(0)).getAttrList().getAttr("users");
	// An empty user list is created on demand. An exact-string duplicate ends the method with a
	// debug note and no update, so adding 'root@hostA' twice changes the resource once.
	if (userAttr.getValueList() == null)
	{
	    GtValueList vl = new GtValueList();
	    vl.add(new GtValue(userHost));
	    userAttr.addValueList(vl);
    	}
	else {
            for (int i = 0; i < userAttr.getValueList().size(); i++)
	    {
  	      	if (((GtValue)userAttr.getValueList().
		    elementAt(i)).getStringValue().equals(userHost))
		{
		    Debug.println(3,
			userHost+" is already in the User list");
		    return;
		}
	    }
	    userAttr.getValueList().add(new GtValue(userHost));	    
	}
    	GtAttr resAttr =
	    ((GtObject)res.get(0)).getAttrList().getAttr("resource identifier");
    	GtObjectList cre = new GtObjectList();
    	// The update sends only the users and resource identifier attributes, against freshly
    	// fetched 'NSR lockbox' meta, with false as the create flag.
    	GtObject lockBoxMeta = ((NetWorkerResourceNode)node).fetchResourceMeta(
    	    true, "NSR lockbox", true, cre);
    	GtObject resource = new GtObject();
    	resource.addAttr(userAttr);
    	resource.addAttr(resAttr);
    	handleResource(lockBoxMeta, resource, "NSR lockbox", false);                   
    }

    /**
     * A review-time action that processReviewPage queues when isLockboxRequired holds. It stores
     * 'emcclar' credentials and gives the remote agent host and the datamover host access to the
     * client's lockbox.
     */
    public class StoreLockboxAction extends RemoteAgentWizardInteractionApi.WizardAction
    {
        @Override
        public String getName()
        {
            return (I18N.JI18N(71154, "Lockbox Update"));
        }

        @Override
        public String getActionTitle()
        {
            return (I18N.JI18N(71155,"Storing credentials to the lockbox"));
        }

        @Override
        public int getPriority()
        {
	    return (LOCKBOX_ACTION_PRIORITY); 
        }

        @Override
        public String getReviewContents()
        {
            // Contributes no text to the review page.
            return ("");
        }

        @Override
        public String invokeAction() throws Exception
        {
	    String result = null;
            GtValue hostname = ClientConfigWizard81.this.getWizardAttrValue(
		"clar rp hostname");
	    GtValue scmType = ClientConfigWizard81.this.getWizardAttrValue(
		"scm-type");
       	    GtValue username = ClientConfigWizard81.this.getWizardAttrValue(
		"username");
	    GtValue password = ClientConfigWizard81.this.getWizardAttrValue(
		"password");
	    GtValue datamover = ClientConfigWizard81.this.getWizardAttrValue(
		"datamover");                     
	    String clientName =  ClientConfigWizard81.this.getClientNameForHost(
		ClientConfigWizard81.this.getClientName());
	    // The remote agent host fills {0} in both the success and the failure message.
	    Object[] arguments = {ClientConfigWizard81.this.getRemoteAgentHost() };

	    // Any missing setting returns the failure message instead of throwing, and nothing is
	    // written to the lockbox.
	    if ((null == hostname) || (null == scmType) || (null == username) ||
		(null == password) || (null == datamover))
	    {
		result = GstMessageFormat.format(I18N.JI18N(
		138791,
		"Failed to update the lockbox. Hostname: " + " \"{0}\""),
			    arguments);
	    }
	    else
	    {
       	    	// The success message is prepared first and returned only if every lockbox call
       	    	// below completes; an exception from them propagates unchanged.
       	    	result = GstMessageFormat.format(
		I18N.JI18N(107595,
			    "Successfully updated the lockbox. Hostname: " + " \"{0}\""), 			    
			    arguments);
		try
		{
		    // The RecoverPoint credentials page stores its RP_APPLIANCE_NAME_ secrets itself;
		    // emcclar writes the FRAME_IP_ secrets here. Both then add the lockbox users below.
		    if (scmType.getStringValue().equalsIgnoreCase("emcclar"))
		    {                                               
			// For 'emcclar' the credentials are stored as FRAME_IP_<hostname>_username and
			// _password; for example, hostname 'arrayA' gives 'FRAME_IP_arrayA_username'.
			ClientConfigWizard81.this.lockboxStoreSecret(
		        clientName, "FRAME_IP_" + hostname.getStringValue() + "_username",
			    username.getStringValue());
		        ClientConfigWizard81.this.lockboxStoreSecret(
		        clientName, "FRAME_IP_" + hostname.getStringValue() + "_password",
			    password.getStringValue());                            
	    	    }

		    String userPrefix = null;
    		    // The lockbox user is system@ on Windows clients and root@ otherwise, followed by
    		    // the remote agent host, as in 'root@hostA'. The datamover host gets a second
    		    // entry with the same prefix.
    		    if (ClientConfigWizard81.this.isWinClient())
		    {
			userPrefix = "system@";
		    }                                             
		    else                                          
		    {                                               
			userPrefix = "root@";                        
	    	    }
		    ClientConfigWizard81.this.lockboxAddUser(clientName, userPrefix + 
		        ClientConfigWizard81.this.getRemoteAgentHost());
		    if (null != datamover && !datamover.getStringValue().isEmpty())
		    {
			// the datamover host also needs access to the lockbox
			ClientConfigWizard81.this.lockboxAddUser(clientName, userPrefix + 
		        datamover.getStringValue());
		    }
		}
		catch (Exception e)
		{
		    throw e;
		}                                        
		return (result);	
	    }
	    return (result);
        }
        
        @Override
        public String undo() throws Exception
        {
	    // Undo reverses nothing; it only returns the rollback message.
	    String result = I18N.JI18N(
		71157, "Successfully rollled back the lockbox updates.");
            return result;
        }
    }

    /**
     * Inner class CreateClientAction to implement the execution method
     */
    public class CreateClient81Action extends ClientConfigWizard80.CreateClient80Action
    {
	public CreateClient81Action(GtAttrList review)
	{
	    super(review);

	    // NDMP clients are reported under getNDMPClientName, which for an NDMP client is the
	    // wizard's client name.
	    if (isNDMPClient())
	    {
		clientName = getNDMPClientName();
	    }
	}

        /** Populate the review contents
         * @param results StringBuffer we are appending the contents to.
         */
        @Override
        protected void populateReviewContents(StringBuffer results)
        {
	    // The base review text comes first, then the snapshot summary, then, for NDMP clients that
	    // are not NAS, the credentials and options pages.
	    super.populateReviewContents(results);

	    if (isPowersnapClient())
	    {
		results.append( getPowerSnapReviewContents());
	    }

	    if (isNDMPClient() && !isNASClient())
	    {
	        results.append(commonPages[Page.NDMP_CLIENT_CREDS].getReviewContents());
		results.append(commonPages[Page.NDMP_CLIENT_BACKUP_OPTIONS].getReviewContents());
	    }
	}

        /** Get attributes for the resource.
         * @param resource GtObject Resource to update.
         * @return GtObject
         */
	@Override
	public GtObject getResource(GtObject resource)
	{
	    // The base attributes come first; snapshot application information and NDMP page
	    // attributes are then layered onto the same resource.
	    GtObject updatedResource = super.getResource(resource);

	    if (isPowersnapClient())
	    {
		updatedResource = addPowerSnapAttrs( updatedResource );
	    }
                
	    if (isNDMPClient() && !isNASClient())
	    {
		updatedResource = updateResourcesFromNDMPPages(updatedResource );
	    }

	    return (updatedResource);
	}

        protected GtObject updateResourcesFromNDMPPages(GtObject resource)
	{
	    // Credentials page attributes are added as they are. From the options page, only the keys
	    // of its application information are applied, each through updateAppInfoAttrs.
	    GtAttrList al = commonPages[Page.NDMP_CLIENT_CREDS].getPageAttrs();
	    if (al.size() > 0)
	    {
		resource.addAttrList(al);
	    }

	    al = commonPages[Page.NDMP_CLIENT_BACKUP_OPTIONS].getPageAttrs();
	    if (al.size() > 0)
	    {
		GtAttr ndmpAppInfoAttr = al.getAttr("application information");
		GtAttr attr = new GtAttr("application information");
		attr.addValueList(ndmpAppInfoAttr.getValueList());
		Map<String, String[]> ndmpAppInfoMap = convertAppInfoToMap(attr);
		Iterator<String> keys = ndmpAppInfoMap.keySet().iterator();
		while (keys.hasNext())
		{
		    updateAppInfoAttrs(resource, al, keys.next());
		}
	    }
	    return (resource);
	}

        /**
         * Form the resource required for a client and stick it into a new
	 * object.
         */
        @Override
        public String invokeAction() throws Exception
        {
            GtObject resource = new GtObject();
            resource = getResource(resource);
	    // Create goes through handleCreate; modify sends the resource through handleResource as an
	    // 'NSR client' and keeps the result in newResource.
	    if (create)
	    {
		handleCreate(resource);
	    }
	    else 
	    {
                if (!commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].getUserConfirmation())
                {
	            newResource = ClientConfigWizard81.this.handleResource(clientMeta,
		           resource, "NSR client", create);
                }
                else
                {
                    // On the confirmed path the update is tried up to twice; only the last
                    // attempt's exception propagates.
                    int tryCnt = 2;
                    while (tryCnt > 0)
                    {
                        try
                        {
                            tryCnt--;
                            newResource = ClientConfigWizard81.this.handleResource(clientMeta,
                            resource, "NSR client", create);
                            break;
                        }
                        catch(Exception e)
                        {
                            if(tryCnt == 0)
                            {
                                throw e;
                            }                          
                        }
                    } 
                }
	    }
	    String retMsg = null;
	    Object[] arguments = {clientName};

	    if(create)
	    {
    		retMsg = GstMessageFormat.format(
		    I18N.JI18N(
			66842,
			"Successfully added new client \"{0}\""),
		    arguments);
	    }
	    else
	    {
	    	retMsg = GstMessageFormat.format(
		    I18N.JI18N(66843,
			"Successfully modified client \"{0}\""),
	    	        arguments);
	    }

	    // propagate a new vCenter to the virtual clients of this proxy host
	    if (isProxyHost() && newVCenterHost != null)
	    {
	        // After a proxy host update that set newVCenterHost, each of that host's VADP virtual
	        // clients is updated to the new host. Failures are logged and shown, but the success
	        // message is still returned.
	        GtObjectList res = new GtObjectList();
	        GtValueList clientVl = new GtValueList();

	        try
	        {

	            res = ((ConfigNWClientNode)ClientConfigWizard81.this.node).
	    	        getVADPVirtualClients(clientName);

	            if (res != null && res.size() > 0)
	    	    {
                    	for (int i=0; i < res.size(); i++)
		    	{
			    clientVl.addValue(
			        ((GtObject)res.elementAt(i)).getAttrList().getAttr("name").
			        getValueList().getFirstValue());
			}

	    	        ((ConfigNWClientNode)ClientConfigWizard81.this.node).updateVADPVirtualClients(res, newVCenterHost);

			String vcHostMsg = "The vCenter \'" + newVCenterHost + 
			    "\' is successfully updated to these clients VADP_HYPERVISOR: " + 
				 "\'" + clientVl.valueListToString() + "\'.";
                        Debug.println(2, vcHostMsg); 

		    }
	        }
		catch(Exception e)
		{
			String vcHostMsg = "The vCenter \'" + newVCenterHost + 
			    "\' is FAILED to update to these clients VADP_HYPERVISOR: " + 
				 "\'" + clientVl.valueListToString() + "\'." ;
                        Debug.println(0, vcHostMsg);  

		    GwtDialog.exceptionDialog(ClientConfigWizard81.this.node.getServiceProvider(), e);
	 	}
	    }
    	    return (retMsg);
	}

	/**
	 * Add power snap attributes
	 * @param resource GtObject
	 */
	private GtObject addPowerSnapAttrs(GtObject resource)
	{
	    // Application information is gathered from the snapshot options page, then the one mirror
	    // page for the current scm type, then the entries setPowerSnapSpecificWizardAttrs left in
	    // origAppInfo.
	    GtAttrList al = new GtAttrList();
	    GtAttr attr = new GtAttr();
	    GtValueList psVl = new GtValueList();

	    GtAttrList scmAl = commonPages[Page.SELECT_POWERSNAP_OPTIONS].getPageAttrs();
	    GtAttr scmAttr = scmAl.getAttr("application information");
	    GtValueList scmVl = new GtValueList();
	    if (null !=  scmAttr.getValueList()
		&& scmAttr.getValueList().size() > 0)
	    {
		scmVl = scmAttr.getValueList();
	    }

	    psVl.merge(scmVl);

	    if(snapConfig.getScmtype().equals("symm-dmx"))
	    {
		GtAttrList symmAl = commonPages[Page.SELECT_SYMMETRIX_MIRROR_POLICY].getPageAttrs();
		GtAttr symmAttr = symmAl.getAttr("application information");
		GtValueList symmVl = new GtValueList();
		if ( null !=  symmAttr.getValueList()
		    && symmAttr.getValueList().size() > 0 )
		{
		    symmVl = symmAttr.getValueList();
		}

	        psVl.merge(symmVl);
	    }
	    else if(snapConfig.getScmtype().equals("emcclar"))
	    {
		GtAttrList clarAl = commonPages[Page.SELECT_CLARIION_MIRROR_POLICY].getPageAttrs();
		GtAttr clarAttr = clarAl.getAttr("application information");
		GtValueList clarVl = new GtValueList();
		if ( null !=  clarAttr.getValueList()
		    && clarAttr.getValueList().size() > 0 )
		{
		    clarVl = clarAttr.getValueList();
		}

		psVl.merge(clarVl);
	    }
	    else if(snapConfig.getScmtype().equals("emcrp"))
	    {
		GtAttrList rpAl = commonPages[Page.SELECT_RECOVERPOINT_CREDENTIALS].getPageAttrs();
		GtAttr rpAttr = rpAl.getAttr("application information");
		GtValueList rpVl = new GtValueList();
		if ( null !=  rpAttr.getValueList()
		    && rpAttr.getValueList().size() > 0) {
		    rpVl = rpAttr.getValueList();
		}
                psVl.merge(rpVl);
	    }

	    if((null != snapConfig.getOrigAppInfo()) && (!snapConfig.getOrigAppInfo().isEmpty()))
	    {
		psVl.merge(snapConfig.getOrigAppInfo());
	    }

	    attr = new GtAttr("application information");
	    attr.addValueList(psVl);
	    // The merged list passes through a Map<String, String[]> and back to attributes, so each
	    // key ends up as a single entry in the resource.
	    Map<String, String[]> newAppInfo = ClientConfigWizard81.this.convertAppInfoToMap(attr);
	    al = ClientConfigWizard81.this.ConvertAppInfoToAttrList(newAppInfo);

	    resource.addAttrList(al);

	    return (resource);
	}
    }

    // NDMP related methods

    /**
     * Checks if this client is an NDMP client.
     * @return  <CODE>boolean</CODE>
     */
    @Override
    public boolean isNDMPClient()
    {
    	boolean isNDMP = false;

	// On create, the picked type must equal GTV_CLIENT_TYPE_NDMP, and errors while reading it give
	// false. On modify, the stored 'ndmp' value is read as a boolean.
	if (isCreate())
	{
	    try
	    {
	        String clientType = getPickClientType();
	        isNDMP = clientType.equals(NetWorkerConstants.GTV_CLIENT_TYPE_NDMP);
	    }
	    catch (Exception e)
	    {
	    }
	}
	else
	{
            GtAttrList clientInitialValues = getClientInitialValues();

            if (clientInitialValues != null)
	    {
                GtValue value = clientInitialValues.getSingleValueForAttr("ndmp");
                if (value != null)
		{
	    	    isNDMP = value.getBooleanValue();
		}
            }
	}
        return isNDMP;
    }

    @Override
    public boolean isBlockBasedBackupClient()
    {
        boolean isBBB = false;
        // Any exception from isBlockBackupEnabled is taken as false.
        try
	{
            isBBB = isBlockBackupEnabled();
        }
        catch (Exception e)
	{
        }
        return isBBB;
    }

    /**
     * Gets the name of the NDMP client.
     * @return client name, or null if this is not an NDMP client
     */
    @Override
    public String getNDMPClientName()
    {
        if (isNDMPClient())
        {
    	    return getClientName();
        }
        return null;
    }

    /**
     * Check if this client supports Checkpoint restart backups.
     * @return  <CODE>boolean</CODE>
     */
    @Override
    public boolean isCheckpointRestartSupported()
    {
        if (isNDMPClient())
        {
            // For NDMP clients on create, the options page decides. On modify, the mere presence
            // of a stored 'Checkpoint enabled' attribute returns true, whatever its value. All
            // other cases fall through to the base class.
            if (isCreate())
            {
        	ClientConfigNDMPBackupOptionsPage page = (ClientConfigNDMPBackupOptionsPage) commonPages[Page.NDMP_CLIENT_BACKUP_OPTIONS];
		return page.isCheckpointRestartSupported();
            }
            else
            {
	        GtAttr attr = getClientInitialValues().getAttr("Checkpoint enabled");
	    	if (attr != null)
	    	{
	            return true;
	    	}
            }
        }
	return super .isCheckpointRestartSupported();
    }

    @Override
    protected GtObjectList getNonSnapshotGroups()
    {
        return nonSnapshotGroups;
    }

    protected void removeWizardMetaComponents()
    {
        // Follows the first value of attribute_display to page_sh_client, then to its components
        // list, and removes the version, OS type, backup type and virtual client rows. wizardMeta
        // is changed in place, through the iterator.
        GtAttr attrDisplay = wizardMeta.getAttrList().findAttr("attribute_display");
        GtAttr attr = attrDisplay.getValueList().valueAt(0).
            getAttrListValue().findAttr("page_sh_client");

        attr = attr.getValueList().valueAt(0).
            getAttrListValue().getAttr("components");

        Iterator<GtAttr> iterator = attr.getValueList().valueAt(0).getAttrListValue().iterator();
        while (iterator.hasNext())
        {
            GtAttr att = iterator.next();
            String name = att.getName();
            if (name.equals("wizard_base.mod NetWorker version") || name.equals("wizard_base.mod client OS type")
                || name.equals("wizard_base.mod_backup_type") || name.equals("wizard_base.mod virtual client"))
            {
                iterator.remove();
            }
        }
    }

    protected void setNDMPClientSpecificWizardAttrs(GtAttrList defaultValues, GtAttrList al)
    {
        if (!isCreate() && isNDMPClient())
        {
            // For an NDMP modify, the show-client rows are removed first, then defaults are added:
            // Client direct false and Checkpoint enabled false, each followed by a true entry when
            // the stored values call for it.
            removeWizardMetaComponents();

            al.addAttr(new GtAttr("Client direct", new GtValue(false)));

            GtAttr backupCommandAttr = defaultValues.getAttr("backup command");

            if (backupCommandAttr.getValueList() != null)
            {
                GtValue commandValue = backupCommandAttr.getValueList().valueAt(0);

                // A second Client direct attribute, set to true, is added when the first backup
                // command contains '-M'.
                if (commandValue != null && commandValue.getStringValue().contains("-M"))
                {
                    al.addAttr(new GtAttr("Client direct", new GtValue(true)));
                }
            }
            //Client direct done

            GtAttr attr = new GtAttr("Checkpoint enabled", new GtValue(false));
            al.addAttr(attr);

            GtAttr appInfoAttr = defaultValues.getAttr("application information");

            if (appInfoAttr != null && appInfoAttr.getValueList() != null)
            {
                Iterator<GtValue> valueIterator = appInfoAttr.getValueList().iterator();

                while (valueIterator.hasNext())
                {
                    GtValue value = valueIterator.next();
                    String keyValue = value.getStringValue();
                    // Entries are split on every '=' and used only when exactly two parts result:
                    // 'A=B' is used, while 'A=B=C' and 'A=' are skipped.
                    String tokens[] = keyValue.split("=");

                    if (tokens.length != 2)
                    {
                        continue;
                    }
                    String property = tokens[0].trim();
                    String propertyVal = tokens[1].trim();

                    if (property.equals("CHECKPOINT_INTERVAL_IN_BYTES"))
                    {
                        Pattern p = Pattern.compile("[a-zA-Z]");
                        Matcher m = p.matcher(propertyVal);
                        m.matches();
                        String granularity = null;
                        String multiplier = "Bytes";

                        // The number is the text before the first letter, and the unit is the rest
                        // in upper case. '10 MB' gives 10 and MB; '512k' gives 512 and Bytes,
                        // since only KB, MB, GB and TB are kept; '4096' has no letter and gives
                        // 4096 and Bytes.
                        if (m.find())
                        {
                            granularity = propertyVal.substring(0, m.start()).trim();

                            multiplier = propertyVal.substring(m.start()).trim().toUpperCase();

                            if (!multiplier.equals("KB") && !multiplier.equals("MB") && !multiplier.equals("GB") && !multiplier.equals("TB"))
                            {
                                multiplier = "Bytes";
                            }
                        }
                        else
                        {
                            granularity = propertyVal.trim();
                        }

                        // A granularity that is not a plain integer makes Integer.parseInt throw
                        // NumberFormatException out of this method; the stale age below behaves
                        // the same way.
                        attr = new GtAttr("NDMP Checkpoint granularity", new GtValue(Integer.parseInt(granularity)));
                        al.addAttr(attr);
                        attr = new GtAttr("NDMP Checkpoint granularity multiplier", new GtValue(multiplier));
                        al.addAttr(attr);
                        attr = new GtAttr("Checkpoint enabled", new GtValue(true));
                        al.addAttr(attr);
                    }
                    else if (property.equals("RESTART_CONTEXT_STALE_AGE_IN_SECONDS"))
                    {
                        attr = new GtAttr("NDMP Checkpoint stale age", new GtValue(Integer.parseInt(propertyVal)));
                        al.addAttr(attr);
                    }
                }
            }
        }
    }

    @Override
    protected void updateBackupToDiskPanel()
    {
        // The block based backup card is chosen before the base panel update, and the NDMP patch
        // runs after it, so its card and help text are applied last.
        enableBBBSupport();
        super.updateBackupToDiskPanel();
        patchBackupOptionsPage();
    }

    @Override
    protected void updateDeDuplicationPanel()
    {
        // NDMP clients get the empty de-duplication card instead of the base panel.
        if (isNDMPClient())
        {
            wizard.getPanel().showCard("page_deduplication_card", "empty_card");
        }
        else
        {
            super.updateDeDuplicationPanel();
        }
    }

    protected void enableBBBSupport()
    {
        if (isBlockBackupSupported())
        {
            wizard.getPanel().showCard("block based backup pane", "page_block_based_backup_card");
        }
        else
        {
	    wizard.getPanel().showCard("block based backup pane", "empty_card");
        }
    }

    @Override
    protected boolean isBlockBackupSupported()
    {
        boolean isSupported = false;

        // NDMP and snapshot clients never support block based backup; other clients ask whether
        // their remote agent backup type lists the 'Block Based Backup' feature.
        if (isNDMPClient())
        {
            isSupported = false;
        }
	else if (isPowersnapClient())
	{
	    isSupported = false;
	}
        else
        {
	    isSupported = isFeatureSupportedByBackupType(getRemoteAgentBackupType(),
	        "Block Based Backup");
        }
        return isSupported;
    }

    @Override
    protected boolean isBlockBackupEnabled()
    {
	//If block based backup is supported, then check the block based backup
	//flag, otherwise, always return false
	if (isBlockBackupSupported())
	{
	    GtValue val = getPanel().getValueForAttrInPanel("wizard_base.Block based backup",
                                                            "Block based backup");

	    if( val != null)
	    {
	        return(val.getBooleanValue());
	    }
	    else
	    {
		return false;
	    }
	}
	else
	{
            return false;
	}
    }

    protected void patchBackupOptionsPage()
    {
        // NDMP clients get the empty backup-to-disk card and the NDMP checkpoint restart help;
        // other clients get the standard help text.
        String helpForEnableCPR =  NetWorkerConstants.GTV_CPR_HELP_TEXT; 

        if (isNDMPClient())
        {
            wizard.getPanel().showCard("backup to disk pane", 
                                       "page_backup_to_disk_empty_card");

            helpForEnableCPR =  NetWorkerConstants.GTV_NDMP_CPR_HELP_TEXT;
        }

        // The first help value of page_checkpoint_restart_card in wizardMeta is overwritten in
        // place, and the wizard's help table is then refreshed from the changed meta.
        GtAttr attr = wizardMeta.getAttrList().findAttr("page_checkpoint_restart_card");
        GtAttr helpAttr = attr.getValueList().valueAt(
                            0).getAttrListValue().getAttr("help");
        helpAttr.getValueList().set(0, new GtValue(helpForEnableCPR));
        wizard.updateHelpTable(wizardMeta);
    }

    @Override
    protected void setGlobalClientValues()
    {
        GtAttrList queryAttrs = new GtAttrList();
        // The client is looked up by the remote agent host when one is known, and otherwise by the
        // wizard's client name.
        if (getRemoteAgentHost() != null) 
	{
            queryAttrs.addAttr(new GtAttr("name", new GtValue(getRemoteAgentHost())));
        } 
	else 
	{
            queryAttrs.addAttr(new GtAttr("name", new GtValue(getClientName())));
        }

        GtAttrList wantedList = new GtAttrList();
        wantedList.addAttr(new GtAttr("name", 6));
        wantedList.addAttr(new GtAttr("storage nodes", 6));
        wantedList.addAttr(new GtAttr("parallelism", 1));
        wantedList.addAttr(new GtAttr("Proxy backup type", 6));

        GtAttrList client = null;

        try
	{
            GtObjectList res = node.performRapQuery("NSR client",
                queryAttrs, "networker/query_resources", wantedList);

            // On create, any existing client with this name counts as a sibling; on modify, a
            // second match is needed. So one match gives true on create and false on modify.
            if (res != null && (create && res.size() > 0 || res.size() > 1))
            {
                // we have this flag for storage node validation in client creation.
                chosenClientHasSiblings = true;
            }
            else
            {
                chosenClientHasSiblings = false;
            }

            if (res != null && res.size() > 0)
	    {
                // The first match supplies storage nodes and parallelism; with no match, the
                // wizard's default values are used.
                client = res.objectAt(0).getAttrList();
            }
	    else 
	    {
                client = defaultValues;
            }
        }
        catch (Exception e)
	{
            return; // no client selected.. wait for it.
        }

        GtObjectList snodes = DevicesNWUtil.getSnodes((NetWorkerResourceNode)node);
        // Every storage node's name becomes a value of the domain from which the storage node list
        // is built.
        GtAttr domain = new GtAttr("domain", 6);
        for (int i = 0; i < snodes.size(); i++)
        {
            domain.addValue(snodes.objectAt(i).getAttrList().getSingleValueForAttr("name"));
        }

        // The server's own storage node is located among those names and used both to build the
        // list and to set the radio button, with the client's current storage nodes as the
        // selection.
        GtValue foundServer = findServerStorageNode(node, domain.getValueList());
        GtAttr curSN = client.getAttr("storage nodes");
        GtValueList curSNList = curSN.getValueList();
        setupStorageNodeList(curSNList, domain.getValueList(), foundServer);

        String path = "/storage_node_data/name[name=?]";

        setBackupStorageNodeList(path, domain, curSNList, snodes, wizard);

        setBackupStorageNodeRadioButton(curSNList, foundServer, wizard);

	setParallelism(client, wizard);
    }

    /** Filter unavailable applications.
      * @param availAppAttr GtAttr available applications
      */
    @Override
    protected void filterAvailApp(GtAttr availAppAttr)
    {
        // Only on a snapshot client's modify: available applications whose ps_enabled value is
        // 'No' are removed from the list in place, through the iterator.
        if (!isCreate() && isPowersnapClient())
        {
            GtValueList valueList = availAppAttr.getValueList();

            if (valueList != null)
            {
                Iterator<GtValue> values = valueList.iterator();
                while (values.hasNext())
                {
                    GtValue value = values.next();

                    value = value.getAttrListValue().getSingleValueForAttr("ps_enabled");

                    if (value.equals(new GtValue("No")))
                    {
                        values.remove();
                    }
                } //while(val..)
            } //if vl != null
        }
    }

    /** 
     * Return whether or not the client is a proxy host
     *
     * @return boolean
     */
    @Override
    protected boolean isProxyHost()
    {
	boolean proxyHost = false;

	if (create)
	{
	    // On create, the picked type must be GTV_PROXY_HOST_LEGACY; on modify, any application
	    // information entry containing VADP_HOST marks a proxy host.
	    if (getPickClientType().equals(NetWorkerConstants.
		GTV_PROXY_HOST_LEGACY))
	    {
		proxyHost = true;
	    }
	}
	else
	{
	    GtAttr attr = defaultValues.getAttr(
		"application information");
	    if (null != attr && attr.getValueList() != null
		&& attr.getValueList().size() > 0)
	    {
		GtValueList vl = attr.getValueList();
		for (Iterator iterator = vl.iterator(); iterator.hasNext();)
		{
		    GtValue v = (GtValue)iterator.next( );
		    String value = v.getStringValue( );
		    if (value.contains("VADP_HOST"))
		    {
		        proxyHost = true;
			break;
		    }

		}
	    }
	}

	return proxyHost;
    }

    /**
     * Return whether the client is on a virtual machine or not.
     *
     * @return boolean
     */
    @Override
    protected boolean isClientOnVirtualMachine()
    {
	boolean vc = false;
	if (create)
	{
	    // On create, only GTV_VMWARE_CLIENT_LEGACY counts, and no picked type means false. On
	    // modify, the stored 'virtual client' value is read as a boolean, and a missing value
	    // means false.
	    String clientType = getPickClientType();

	    if (clientType == null)
	    {
		return false;
	    }

	    vc = (clientType.equals(
		NetWorkerConstants.GTV_VMWARE_CLIENT_LEGACY) ? true
		    : false);
	}
	else
	{
	    GtValue val = defaultValues.getSingleValueForAttr(
		"virtual client");

	    if (val != null)
		vc = val.getBooleanValue();
	}

	return vc;
    }
}
