/*
 * Drives a paged wizard that creates or modifies a backup client resource, routing button, sidebar
 * and field events to an array of common page objects indexed by the Page constants. Navigation is
 * held in pageMap, where an entry names the page that follows its index. The updatePageMap methods
 * rewrite that map as the user picks a client, a virtual client setup or a backup type, and hand a
 * clone to the wizard. On finish, CreateClient761Action gathers the attributes of the pages that
 * apply into one resource, submits it, and can roll it back. createCommonPages has to run before
 * any method that indexes commonPages.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

/**
 * Client configuration wizard for NetWorker 7.6.1 servers.
 * It extends ClientConfigWizard.
 */

public class ClientConfigWizard761 extends ClientConfigWizard{

    /**
     * Indexes shared by the commonPages array and pageMap, and createCommonPages fills its slots
     * by these values. NUMBER_OF_COMMON_PAGES sizes the array, so REVIEW_PAGE and FINISH_PAGE get
     * map entries, but createCommonPages leaves their array slots null.
     */
    public static class Page {

	public static final int SELECT_CLIENT_AND_TYPE_PAGE = 0;
	public static final int SHOW_CLIENT_AND_TYPE_PAGE = 1;
	public static final int SELECT_BACKUP_TYPE_PAGE = 2;
	public static final int CONFIGURE_VIRTUAL_CLIENT_PAGE = 3;
	public static final int SELECT_VCB_BACKUP_LEVEL = 4;
	public static final int CHOOSE_CLIENT_PROPERTIES = 5;
	public static final int SPECIFY_BACKUP_GROUP = 6;
	public static final int STORAGE_NODE_AFFINITY = 7;
	public static final int SPECIFY_BACKUP_TARGET_PAGE = 8;
	public static final int REVIEW_PAGE = 9;
	public static final int FINISH_PAGE = 10;
	public static final int NUMBER_OF_COMMON_PAGES = 11;
    }

    // the page that follows the plugin pages
    public static int PAGE_AFTER_PLUGIN = Page.CHOOSE_CLIENT_PROPERTIES;

    /**
     * Action priorities.
     */
    public static final int CLIENT_ACTION_PRIORITY = 1000;
    /**
     * getPolicyActionPriority returns this same value, so group and policy actions share one
     * priority.
     */
    public static final int GROUP_ACTION_PRIORITY  = 2000;
    public static final int PLAIN_CLIENT_ACTION_PRIORITY = 3000;
    /*
     * pluginPageIdx is the index the linked common page which is "coupled" to the plugin
     * wizard.
     */
    public int pageBeforePlugin = Page.SELECT_BACKUP_TYPE_PAGE;
    /**
     * Starts at NUMBER_OF_COMMON_PAGES (11), the first index past the common pages. When a plugin
     * wizard was fetched, updatePageMapAtConfigVcbClientPage writes it into pageMap as the page
     * after the backup target. setPluginPageIdx can move it.
     */
    public int pluginPageIdx = Page.NUMBER_OF_COMMON_PAGES;

    /**
     * All construction happens in the superclass. The create flag passed here selects add or
     * modify mode for every branch in this class.
     */
    public ClientConfigWizard761(RapResourceNode node, boolean create) {
	super(node, create);
    }

    /**
     * Calls gtActionPerformed in CLASS ClientConfigWizard
     */

    public void gtActionPerformed(GtActionEvent e)
    {
	// Unless one of the two early returns below fires, control reaches super.gtActionPerformed at
	// the end of this method, even after cancelEvent has been called on the event.
	if ((e.getCommand().equals("info_signed_on")) ||
	    (e.getCommand().equals("info_signed_off")))
	{
	    // ignore these events
	    return;
	} else if (wizard == null) {
	    // ignore all other events when there is no wizard
	    return;
	} else if (e.getCommand().equals(GwtWizard.NEXT_BUTTON)) {
	    // process this page to transition to the next page
	    // if this is the pick client page and no virtual machine is
	    // detected then get backup types.
	    if ((wizard.getPageName(wizard.getCurrentPage())).equals("page_pk_client")) {
                // On Next from the pick-client page, a physical client must pass the host check
                // and have its backup types fetched, or the move is cancelled. A client on a
                // virtual machine skips both checks.
                boolean goNextPage = true;
                // Re-arms the one-time state clear that the dataChanged handler runs when the
                // client name is edited, so a later return to this page clears again on the first
                // edit.
                isStateClearAlready = false;
                checkClientNameAlias();
	        if ((!isClientOnVirtualMachine()) )
	        {
                    if(isValidClientHost()) {
                        if (!fetchBackupTypeContents()){
                            goNextPage = false;
                        }
                        else
                        {
                        preProcessNextPage(e);
                        }
                    } else {
                        goNextPage = false;
                    }
	        }

                if (goNextPage) {
                    // The page is post-processed and the map rebuilt only when the picked client
                    // changed. Going forward again without an edit keeps the pages already set up.
                    if (isPickClientChanged()) {
                        postProcessCurrentPage(e);
                        updatePageMapAtPickClientPage();
                    }
                    preProcessNextPage(e);
                } else {
                    e.cancelEvent();
                }
            } else if ((wizard.getPageName(wizard.getCurrentPage())).equals("page_cfg_vcb_client")) {
                // The map is rewritten from the traditional-or-VCB choice on this page before
                // post-processing. If post-processing fails, the move is cancelled but the
                // rewritten map stays.
                updatePageMapAtConfigVcbClientPage();
		if (!postProcessCurrentPage(e)) {
                    e.cancelEvent();
                } else {
                    preProcessNextPage(e);
		}
	    } else if ((wizard.getPageName(wizard.getCurrentPage())).equals("page_avail_backup_type")) {
		// Plugin pages are fetched only after this page validates. A false result from
		// fetchPluginWizardPages cancels the move and leaves the map unchanged.
		if (postProcessCurrentPage(e)) {
                    if (!fetchPluginWizardPages()) {
                        // user cancelled plugin
                        e.cancelEvent();
                    } else {
                        updatePageMapAtBackupTypePage();
                        preProcessNextPage(e);
                    }
                } else {
                    e.cancelEvent();
                }
	    } else if ((wizard.getPageName(wizard.getCurrentPage())).equals("page_sh_client")) {
		postProcessCurrentPage(e);  //there is nothing to check
                preProcessNextPage(e);
            } else if ((wizard.getPageName(wizard.getCurrentPage())).equals(
			   "page_vcb_client_backup_level")) {
		// No preProcessNextPage follows on this page. Only a failed post-processing affects the
		// move, by cancelling it.
		if (!postProcessCurrentPage(e)) {
                    e.cancelEvent();
                }
            } else if ((wizard.getPageName(wizard.getCurrentPage())).equals("page_specify_backup_target")) {
                updatePageMapBackupTargetPage();
		if (!postProcessCurrentPage(e)) {
                    e.cancelEvent();
                } else {
                    preProcessNextPage(e);
                }
            } else if ((wizard.getPageName(wizard.getCurrentPage())).equals("page_sn_affinity")) {
                // Leaving the affinity page ignores the post-processing result and does not
                // pre-process the next page.
                postProcessCurrentPage(e);
	    } else if ((wizard.getPageName(wizard.getNextPage())).equals("page_properties")) {
                preProcessNextPage(e);
            } else if ((wizard.getPageName(wizard.getNextPage())).equals("page_groups")) {
                preProcessNextPage(e);
            } else if ((wizard.getPageName(wizard.getNextPage())).equals("page_sn_affinity")) {
                preProcessNextPage(e);
	    }
	} else if (e.getCommand().equals(GwtWizard.BACK_BUTTON)) {
            // the next button has to be enabled again when going back
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
            // Stepping back onto the backup-type or VCB-level page re-runs that page's
            // pre-processing. On failure the back move is cancelled, though the Next button has
            // already been re-enabled.
            if (((wizard.getPageName(wizard.getPreviousPage())).equals("page_avail_backup_type")) ||
		((wizard.getPageName(wizard.getPreviousPage())).equals("page_vcb_client_backup_level"))) {
		if (!commonPages[wizard.getPreviousPage()].preProcessPage(e)) {
                    e.cancelEvent();
                }
            }
            // The Next button name is reset on every back move, whichever page is left.
            wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        } else if (e.getCommand().equals("click") &&
		   e.getName().equals("Sidebar")) {
	    // A sidebar click pre-processes only the page it jumps to. Data matching none of the
	    // sidebar constants pre-processes nothing, but still resets the Next button name below.
	    if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PICK_CLIENT_SIDEBAR)) {
		commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].preProcessPage(e);
	    } else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_SHOW_CLIENT_SIDEBAR)) {
		commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE].preProcessPage(e);
	    } else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PROPERTIES_SIDEBAR)) {
		commonPages[Page.CHOOSE_CLIENT_PROPERTIES].preProcessPage(e);
            } else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_STORAGE_NODE_AFFINITY_SIDEBAR)) {
		commonPages[Page.STORAGE_NODE_AFFINITY].preProcessPage(e);
            } else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_GROUPS_SIDEBAR)) {
		commonPages[Page.SPECIFY_BACKUP_GROUP].preProcessPage(e);
            } else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_CONFIGURE_VCB_CLIENT_SIDEBAR)) {
		commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].preProcessPage(e);
	    } else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_BACKUP_TYPE_SIDEBAR)) {
		commonPages[Page.SELECT_BACKUP_TYPE_PAGE].preProcessPage(e);
            } else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PROPERTIES_SIDEBAR)) {
		commonPages[Page.CHOOSE_CLIENT_PROPERTIES].preProcessPage(e);
            } else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_VCB_CLIENT_BACKUP_LEVEL_SIDEBAR)) {
		commonPages[Page.SELECT_VCB_BACKUP_LEVEL].preProcessPage(e);
            } else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_SPECIFY_BACKUP_TARGET_SIDEBAR)) {
		commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].preProcessPage(e);
            }
            wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        } else if (e.getCommand().equals("dataChanged")) {
            /* the state is cleared only once while the client name is
             * being edited on the pick client page.
             */
            if ((e.getName().equals("wizard_base.name")) &&
                (wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client"))) {
                // The flag limits the clear to once per stay on the pick-client page. The first
                // name edit clears state, later edits only reach processPage, and pressing Next on
                // that page resets the flag.
                if (!isStateClearAlready) {
                    clearState(false);
                    isStateClearAlready = true;
                }
		commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].processPage(e);
            } else if ((e.getName().equals("wizard_base.group_name")) ||
                       (e.getName().equals("wizard_base.group_list")) ||
                       (e.getName().equals("wizard_base.client retries"))) {
		// Group name, group list and retry edits go to the group page whatever page is current.
		commonPages[Page.SPECIFY_BACKUP_GROUP].processPage(e);
            } else if ((e.getName().equals("wizard_base.Proxy backup host")) &&
                       (wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client"))) {
		commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].processPage(e);
            } else if ((e.getName().equals("wizard_base.storage_node_data"))) {
                // Storage node data and physical host edits are routed without checking the
                // current page.
                commonPages[Page.STORAGE_NODE_AFFINITY].processPage(e);
            } else if ((e.getName().equals("wizard_base.physical host"))) {
                commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].processPage(e);
            } else if ((e.getName().equals("wizard_base.save set")) &&
                       (wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level"))) {
                commonPages[Page.SELECT_VCB_BACKUP_LEVEL].processPage(e);
            }
        } else if (e.getCommand().equals("selectionChanged")) {
            // Branch order matters here. The VCB-level and backup-target tests further down match
            // any control name on those pages, so a name-specific branch for either page must sit
            // above them.
            if ((e.getName().equals("wizard_base.avail_app_data")) &&
                (wizard.getPageName(wizard.getCurrentPage()).equals("page_avail_backup_type"))) {
                commonPages[Page.SELECT_BACKUP_TYPE_PAGE].processPage(e);
            } else if ((e.getName().equals("sn_radio_pane")) &&
                       (wizard.getPageName(wizard.getCurrentPage()).equals("page_sn_affinity"))) {
                commonPages[Page.STORAGE_NODE_AFFINITY].processPage(e);
            } else if ((wizard.getPageName(wizard.getCurrentPage()).equals("page_groups")) &&
                             (e.getName().equals("wizard_base.group_list") || e.getName().equals("page_groups"))) {
                commonPages[Page.SPECIFY_BACKUP_GROUP].processPage(e);
            } else if ((e.getName().equals("wizard_base.De-duplication backup")) &&
                 (wizard.getPageName(wizard.getCurrentPage()).equals("page_enable_dedup"))) {
                 // The sidebar links are cleared before the backup target page processes the
                 // deduplication choice. A false result cancels the selection event.
                 clearSidebarHyperLinks();
                 if (!commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].processPage(e)) {
                     e.cancelEvent();
                 }
            } else if ((e.getName().equals("wizard_base.virtual client")) &&
                 (wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client"))) {
                     // Unlike a name edit, toggling the virtual-client selection clears state
                     // every time. It also sets the flag, so the next name edit on this page does
                     // not clear again.
                     clearState(true);
                     isStateClearAlready = true;
                     commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].processPage(e);
            } else if ((e.getName().equals("vcb backup type pane")) &&
                       (wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client"))) {
                commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].processPage(e);
            } else if ((wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level"))) {
                commonPages[Page.SELECT_VCB_BACKUP_LEVEL].processPage(e);
            } else if ((wizard.getPageName(wizard.getCurrentPage()).equals("page_specify_backup_target"))) {
                if (!commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].processPage(e)) {
                    e.cancelEvent();
                }
	    // Check the "Save data From" value to see which page the wizard should jump to
	    } else if ((e.getName().equals("vcb backup type pane")) &&
		       (!create) &&
		       (wizard.getPageName(wizard.getCurrentPage()).equals("page_sh_client"))) {
		// Runs only in modify mode. A non-VCB client whose remote agent type is missing, or not
		// supported for its host, loses that type and is rerouted to the backup-type page. If the
		// types cannot be fetched, the event is cancelled.
		if ((!isVCB) && (getRemoteAgentBackupType() == null || !isSupportedRAConfigType(getRemoteAgentHost(), getRemoteAgentBackupType()))) {
                    // clean up the backup type value
                    setRemoteAgentBackupType(null);
		    // Update the page map for a client without a backup type
		    // and fetch the available backup types
		    updatePageMapAtShowPageForNoType();
		    if (fetchBackupTypeContents()) {
			commonPages[Page.SELECT_BACKUP_TYPE_PAGE].preProcessPage(e);
		    } else {
			e.cancelEvent();
		    }

		} else if (!isVCB && isPluginNeededForModify()) {

                    // A plugin-backed client gets new pages only while no remote agent is loaded.
                    // Once one exists, this branch changes nothing.
                    if (getRemoteAgent() == null) {

                        updatePageMapAtShowClientPage();
                        // updatePageMapAtShowClientPage runs again after a successful
                        // moveIntoPlugin, so its isPluginWizardFetched check is re-evaluated after
                        // the plugin has been entered.
                        if (!moveIntoPlugin()) {
                            // grey out next button if get agent content failed
                            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
                            // need to clean hyper link from sidebar or this
                            // page will still be there on the side bar list.
                            clearSidebarHyperLinks();
                            // cancel event to make this page selectable
                            // on the side bar if get agent content failed
                            e.cancelEvent();
                        } else {
                            // then change to the correct page mapping
                            updatePageMapAtShowClientPage();
                            // the furthest page is the review page
                            wizard.setFurthestPage(getReviewAndAcceptPage(pageMap));
                            // update the page mapping
                            wizard.setNewPageMap(pageMap, -3);
                        }
                    }
		} else {
		    // the furthest page is the review page
		    wizard.setFurthestPage(getReviewAndAcceptPage(pageMap));
		    // update the page mapping
		    wizard.setNewPageMap(pageMap, -3);
		}
	    }
	} else if ((e.getName().equals("wizard_base.browse_policy_add")) ||
		   (e.getName().equals("wizard_base.retention_policy_add"))) {
	    // This test and the storage node button test below check only the control name, not the
	    // command. They run for any command not matched by the branches above.
	    commonPages[Page.CHOOSE_CLIENT_PROPERTIES].processPage(e);
	} else if ((e.getName().equals("sn_up_btn")) ||
		   (e.getName().equals("sn_down_btn")) ||
		   (e.getName().equals("sn_rec_up_btn")) ||
		   (e.getName().equals("sn_rec_down_btn"))) {
	    moveStorageNode(e.getName());
        }
	// Every event that got past the two early returns reaches the superclass handler, after this
	// class's own handling.
	super.gtActionPerformed(e);
    }

    /**
     * Create client action class encapsulates logic behind client creation (modification)
     * process.
     */

    public class CreateClient761Action extends ClientConfigWizard.CreateClientAction {

	// Attributes needed to rollback the action
	private GtObject newResource;
	/**
	 * Copy of the resource that invokeAction sends, and what undo compares with the defaults in
	 * modify mode. It is set to null at the start of each invokeAction, so undo skips the revert
	 * if that run failed before storing the copy.
	 */
	private GtObject updatedResource;
	/**
	 * Review rows supplied by the plugin wizard. When null, getReviewContents adds no plugin rows.
	 */
	private GtAttrList pluginReviewContents;
	/**
	 * Fixed at construction: the remote agent host when one is set, else the client name. Used as
	 * the resource's name attribute and in every message.
	 */
	private String clientName;

        /**
         * The name is captured once here, so a later change to the host or client name does not
         * reach this action.
         */
        public CreateClient761Action(GtAttrList pluginReviewContents) {
	    this.pluginReviewContents = pluginReviewContents;
	    /*
	     * Determines the client name
	     * It returns the remote agent host if set or if not set, the client name.
	     */
	    clientName = getRemoteAgentHost() != null ? getRemoteAgentHost() : getClientName();

        }

	/**
	 * Returns the label for the mode selected by create.
	 */
	public String getName() {
	    return create ? "Create Client" : "Modify Client";
	}

        /**
         * Example: in create mode with clientName "alpha", the title reads Adding new client
         * "alpha". Each call passes a message id together with the quoted English text.
         */
        public String getActionTitle() {
	    Object[] arguments = {clientName};

	    if (create) {
		return GstMessageFormat.format(I18N.JI18N(66840,
					 "Adding new client \"{0}\""),
			      arguments);
	    } else {
		return GstMessageFormat.format(I18N.JI18N(66841,
					 "Modifying client \"{0}\""),
			      arguments);
	    }
        }

	/**
	 * Delegates to the outer wizard, which in this class returns CLIENT_ACTION_PRIORITY (1000).
	 */
	public int getPriority() {
	    return getClientActionPriority();
	}

        /**
         * Builds an HTML table of review rows: plugin rows first, then the pick-client rows when
         * creating, then a backup type row and the pages that apply.
         */
        public String getReviewContents() {
            StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
            GtAttr attr;

            GtAttrList resAl = wizard.getPanel().getObject().getAttrList();
            // With no attribute list on the panel object, the review is an empty string rather
            // than an empty table.
            if (resAl==null) {
                return "";
            }

            /* plugin's review contents should be placed first */
            if (pluginReviewContents != null) {
                for (int i=0; i<pluginReviewContents.size(); i++) {
                    attr = (GtAttr)pluginReviewContents.elementAt(i);
                    addReviewItem(results, attr.getName(), formatValueLists(attr.getValueList()));
                }
            }
	    // Rows from the pick-client page appear only when creating.
	    if (create) {
		results.append(commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].getReviewContents());
	    }

            // Backup type row, in three cases. A physical client shows the remote agent type. A
            // virtual client on traditional backup shows that type plus the virtual client page.
            // Any other virtual setup shows the fixed text "Filesystem", followed by the virtual
            // client and VCB level pages.
            if( !isClientOnVirtualMachine() ) {
                // for non virtual machines add the backup type
                addReviewItem(results,
                      I18N.JI18N(16469, "Backup Type"),
                      getRemoteAgentBackupType());
            } else {
                if (isTraditionBackup()) {
                    addReviewItem(results,
                          I18N.JI18N(16469, "Backup Type"),
                          getRemoteAgentBackupType());
		    results.append(commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].getReviewContents());
                } else {
                    addReviewItem(results,
                          I18N.JI18N(16469, "Backup Type"),
                          "Filesystem");
		    results.append(commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].getReviewContents());
		    results.append(commonPages[Page.SELECT_VCB_BACKUP_LEVEL].getReviewContents());
                }
            }
	    // The remaining pages follow in a fixed order: backup target, properties, group, then
	    // storage node affinity.
	    results.append(commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].getReviewContents());
	    results.append(commonPages[Page.CHOOSE_CLIENT_PROPERTIES].getReviewContents());
	    results.append(commonPages[Page.SPECIFY_BACKUP_GROUP].getReviewContents());

            results.append(commonPages[Page.STORAGE_NODE_AFFINITY].getReviewContents());
	    results.append("</table>");
            return results.toString();
        }

        /**
         * Builds the resource in layers: defaults and pick-client page (create only), plugin
         * attributes, the name, then each page's attributes. It then submits the result as an NSR
         * client. Pages returning null or empty lists add nothing.
         */
        public String invokeAction() throws Exception {
            GtAttrList al = null;
            GtObject resource = new GtObject();
            GtAttr resid = null;
	    updatedResource = null;

	    if (create) {
		// Only creation seeds the resource with the defaults and the pick-client page. Modify mode
		// sends the page attributes plus the resource identifier added further down.
		resource.addAttrList(defaultValues.makeCopy());
		al = commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].getPageAttrs();
		if(al != null && al.size() > 0)
		    resource.addAttrList(al);
            }

	    // Add the attributes entered in the plugin wizard.
	    if (getRemoteAgent() != null) {
		resource.addAttrList(getRemoteAgent().getClientCreateAttrs());
	    }

	    // The name comes from clientName, so with a remote agent host set, the resource is named
	    // after that host.
	    resource.addAttr( new GtAttr("name", new GtValue(clientName)) );

	    al = commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].getPageAttrs();
	    if(al != null && al.size() > 0)
		resource.addAttrList(al);

            // VCB level attributes are added only for a virtual client not on traditional backup,
            // matching the rows shown in the review.
            if( (isClientOnVirtualMachine()) && (!isTraditionBackup())) {
                al = commonPages[Page.SELECT_VCB_BACKUP_LEVEL].getPageAttrs();
                if(al != null && al.size() > 0)
                    resource.addAttrList(al);
            }

	    al = commonPages[Page.CHOOSE_CLIENT_PROPERTIES].getPageAttrs();
	    if(al != null && al.size() > 0)
		resource.addAttrList(al);

	    al = commonPages[Page.SPECIFY_BACKUP_GROUP].getPageAttrs();
	    if(al != null && al.size() > 0)
		resource.addAttrList(al);

            al = commonPages[Page.STORAGE_NODE_AFFINITY].getPageAttrs();
	    if(al != null && al.size() > 0)
		resource.addAttrList(al);

	    al = commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].getPageAttrs();
	    if(al != null && al.size() > 0)
                resource.addAttrList(al);

            // Any save set containing a non-ASCII character adds a Save operations attribute, and
            // the scan stops at the first match. Example: a save set path containing "é" yields
            // "I18N:mode=utf8path" when isWinClient is true, and "I18N:mode=nativepath" otherwise.
            boolean isNonAscii = false;
            GtValueList savesets = GtPath.newInstance().selectValues(resource, "save set");
            for(GtValue ss : savesets)
            {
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

	    // In modify mode, the resource identifier from the defaults goes into the sent resource.
	    // undo later reads it back from updatedResource.
	    if (!create)
	    {
		// Add the resource id attribute
		resid = defaultValues.getAttr("resource identifier");
		resource.addAttr(resid);
	    }

	    // Save this as it may be needed to rollback
	    updatedResource = resource.makeCopy();

	    if (create) {
		newResource = handleResource(clientMeta,
					 resource,
					 "NSR client",
					 create);
	    } else {
                // When the backup target page holds a user confirmation, the update is tried
                // twice. tryCnt starts at 2; a first failure leaves it at 1 and loops. A second
                // failure leaves 0 and is rethrown, while any success breaks out at once.
                if(!commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].getUserConfirmation()) {
		    newResource = handleResource(clientMeta,
						 resource,
						 "NSR client",
						 create);
                } else {
		    // try the update up to two times; only a failure of the
		    // last attempt is reported
		    int tryCnt = 2;
		    while (tryCnt > 0) {
			try {
			    tryCnt--;
			    newResource = handleResource(clientMeta,
							 resource,
							 "NSR client",
							 create);
			    break;
			} catch (Exception e) {
			    if (tryCnt == 0) {
				throw e;
			    }
			}
		    }
		}
	    }

	    // Example: modifying client "alpha" returns Successfully modified client "alpha".
	    Object[] arguments = {clientName};

	    if (create) {
		return GstMessageFormat.format(I18N.JI18N(66842,
					 "Successfully added new client \"{0}\""),
			      arguments);
	    } else {
		return GstMessageFormat.format(I18N.JI18N(66843,
					 "Successfully modified client \"{0}\""),
			      arguments);
	    }
        }

	/**
	 * Create rollback deletes the new client by its resource identifier. Modify rollback sends the
	 * list that compareAttrList derives from the sent attributes and a copy of the defaults.
	 */
	public String undo() throws Exception {
	    if (create) {
		GtObject query = new GtObject();
		// The server name goes into the query only when the node has one.
		if (node.getServer() != null) {
		    query.addAttr(new GtAttr("server_name",
					     new GtValue(node.getServer())));
		}
	    	query.addAttr(new GtAttr("type", new GtValue("NSR client")));
		// The identifier is read from newResource, the object handleResource returned in
		// invokeAction, and the query is sent with node.getMessage(6).
		query.addAttr(newResource.getAttrList().findAttr("resource identifier"));

		// remove the newly created client
		getServiceProvider().sendMessage(node.getMessage(6), query);
	    } else {
		// Skipped when invokeAction stopped before storing its copy, because updatedResource is
		// then null.
		if (updatedResource != null) {
		    // Compare the original attributes with the updated
		    // ones to revert to the original state.
		    GtAttrList origAl = defaultValues.makeCopy();
		    GtAttrList newAl = updatedResource.getAttrList();
		    if ((newAl != null) && (newAl.size() > 0)) {
			// Nothing is sent when the comparison yields no attributes. Otherwise the resource
			// identifier is appended so the revert is applied to the same client.
			GtAttrList undoAttrList = compareAttrList(newAl, origAl);
			if ((undoAttrList != null) && (undoAttrList.size()>0)) {
			    // Add resid attr into undoAttrList
			    GtObject undoResource = new GtObject();
			    GtAttr resid = newAl.getAttr("resource identifier");
			    undoAttrList.addAttr(resid);

			    // Call handleResource to revert the resource
			    undoResource.addAttrList(undoAttrList);
			    newResource = handleResource(clientMeta,
							 undoResource,
							 "NSR client",
							 create);
			}
		    }
		}
            }

	    // The rollback message ends with an HTML "<BR>" break.
	    Object[] arguments = {clientName};
	    return GstMessageFormat.format(I18N.JI18N(66844,
				     "Successfully rolled back client \"{0}\""),
			  arguments) + "<BR>";
	}
    }

    /**
     * Initialize the values in the context of the wizard.
     */
    public boolean initializeWizardContext() {
	// Backup target state is set up before the superclass runs. VCB selections are loaded only in
	// modify mode.
	initializeBackupTarget();
        if(!create) {
            initializeVcbSelections();
        }
	return super.initializeWizardContext();
    }

    /**
     * Copy the wizard specific attributes from the default values
     */
    protected void setWizardSpecificAttrs(GtAttrList defaultValues, GtAttrList al) {

        // Each attribute is copied only when the defaults hold it. A missing one is left out
        // without notice.
        if (defaultValues.getAttr("Checkpoint enabled") != null) {
            al.addAttr(defaultValues.getAttr("Checkpoint enabled").makeCopy());
        }
        if (defaultValues.getAttr("Checkpoint granularity") != null) {
            al.addAttr(defaultValues.getAttr("Checkpoint granularity").makeCopy());
        }
        if (defaultValues.getAttr("Data Domain backup") != null) {
            al.addAttr(defaultValues.getAttr("Data Domain backup").makeCopy());
        }
        // Pool is copied twice, once under its own name and once renamed to "DataDomain pool", so
        // one default seeds both pool fields.
        if (defaultValues.getAttr("Pool") != null) {
            al.addAttr(defaultValues.getAttr("Pool").makeCopy());
            GtAttr attr = defaultValues.getAttr("Pool").makeCopy();
            attr.setName("DataDomain pool");
            al.addAttr(attr);
        }


    }

    /*
     * Hooks wizard specific client attribute domains to the wizard object.
     */
    protected void setWizardSpecificDomains(GtObject clientMeta, GtObject wizardMeta) {
        // Only the checkpoint granularity domain is moved, from its client meta name to its
        // wizard_base name.
        moveDomain(clientMeta, wizardMeta, "Checkpoint granularity", "wizard_base.Checkpoint granularity");
    }

    /*
     * This method has to define the default page mapping.
     */
    public void setDefaultPageMap() {

	// Lists every page once, and the trailing numbers are the Page values.
	// initializeDefaultPageMap builds pageMap from this order, and the lines below then overwrite
	// entries per mode.
	int order[] = {
	    Page.SHOW_CLIENT_AND_TYPE_PAGE, // 1
	    Page.SELECT_BACKUP_TYPE_PAGE,   // 2
	    Page.CONFIGURE_VIRTUAL_CLIENT_PAGE,  // 3
            Page.SPECIFY_BACKUP_TARGET_PAGE,     // 8
	    Page.CHOOSE_CLIENT_PROPERTIES,       // 5
	    Page.SPECIFY_BACKUP_GROUP,           // 6
	    Page.STORAGE_NODE_AFFINITY,          // 7
	    Page.REVIEW_PAGE,                    // 9
	    Page.SELECT_VCB_BACKUP_LEVEL,        // 4
	    Page.FINISH_PAGE,                    // 10
	    Page.SELECT_CLIENT_AND_TYPE_PAGE     // 0
	};

	initializeDefaultPageMap(order);

	// Create starts on pick-client and goes on to backup-type, dropping show-client. Modify drops
	// pick-client and backup-type, and leads show-client to the virtual client page.
	if (create) {
	    pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
	    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;
	} else {
	    pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = -2;
	    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
	    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
	}

	// Delete the Finish page
	pageMap[Page.FINISH_PAGE] = -1;

	// A clone is passed so later edits to pageMap stay local until the next setNewPageMap. The
	// second argument is 0 when creating and 1 when modifying.
	wizard.setNewPageMap((int[]) pageMap.clone(),
			     (create) ? 0 : 1);
    }

    /* Method to get the custom create client action class */
    public ClientConfigWizard.CreateClientAction getCreateClientActionClass(GtAttrList review) {
        // Wraps the plugin review rows handed in by the caller.
        return new CreateClient761Action(review);
    }

    /* Method to get the custom create group action class */
    public ClientConfigWizard.CreateGroupAction getCreateGroupActionClass() {
        // Group creation uses the base class action unchanged.
        return new ClientConfigWizard.CreateGroupAction();
    }

    public int getPageAfterPlugin() {
	// Returns CHOOSE_CLIENT_PROPERTIES (5) unless the public static field has been reassigned.
	return PAGE_AFTER_PLUGIN;
    }

    public int getPluginPageIdx() {
	return pluginPageIdx;
    }

    public void setPluginPageIdx(int idx) {
	// The index is stored as given, with no range check.
	pluginPageIdx = idx;
    }

    public int getPageBeforePluginIdx() {
	return pageBeforePlugin;
    }

    public void setPageBeforePluginIdx(int idx) {
	// The updatePageMap methods set this to SPECIFY_BACKUP_TARGET_PAGE, or to
	// SELECT_BACKUP_TYPE_PAGE on the virtual show-client path.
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

    /**
     * Shares GROUP_ACTION_PRIORITY (2000) with group actions.
     */
    public int getPolicyActionPriority() {
        return GROUP_ACTION_PRIORITY;
    }

    /**
     * getWizardMeta() returns the meta object of the client_config_761_base_wizard,
     * with the de-duplication node, proxy backup host and pool domains set.
     * @throws Exception
     */
    public GtObject getWizardMeta() throws Exception  {

	// Loads the base meta object from the gui meta resources relative to ClientConfigWizard. It
	// fills the three domains first and calls Rebrand.convertObject last, so the conversion also
	// covers those domains.
	GtObject meta = Util.getGuiMetaObject(ClientConfigWizard.class,
                "/oily/nwadmin/meta",
                "client_config_761_base_wizard");

        setDedupNodeDomain(meta);
        setProxyBackupHostDomain(meta);
        setPoolDomain(meta);
	Rebrand.convertObject(meta, null);
        return meta;
    }

  /*====================================================================
    METHOD: createCommonPages

    Create the common wizard pages.

    NOTE: The order of the pages in the array below *MUST* match the
    order of the "*_PAGE" "enum"s.
  ====================================================================*/

    public void createCommonPages() {

	// Nine pages are created here. Indexes 9 and 10, review and finish, stay null.
	commonPages = new ClientConfigCommonPage[Page.NUMBER_OF_COMMON_PAGES];

	commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE]     = new ClientConfigPickClientPage(this);
	commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE]       = new ClientConfigShowClientPage(this);
	commonPages[Page.SELECT_BACKUP_TYPE_PAGE]         = new ClientConfigBackupTypePage(this);
	commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE]   = new ClientConfigVCBPage(this);
	commonPages[Page.SELECT_VCB_BACKUP_LEVEL]         = new ClientConfigVCBOptionsPage(this);
	commonPages[Page.CHOOSE_CLIENT_PROPERTIES]        = new ClientConfigPropertiesPage(this);
	commonPages[Page.SPECIFY_BACKUP_GROUP]            = new ClientConfigGroupPage(this);
	commonPages[Page.STORAGE_NODE_AFFINITY]           = new ClientConfigStorageNodePage(this);
	commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE]      = new ClientConfigBackupTargetPage(this);
    }

    /*======================================================================
      METHOD: initializeWizardPages

      Initialize the common Wizard Pages to use the defaults. Required to seed the pages values.
      ====================================================================*/
    public void initializeWizardPages(GtObject defaultObj) {
	// Every created page is seeded from the same default object, in index order.
	commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].init(defaultObj);
	commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE].init(defaultObj);
	commonPages[Page.SELECT_BACKUP_TYPE_PAGE].init(defaultObj);
	commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].init(defaultObj);
	commonPages[Page.SELECT_VCB_BACKUP_LEVEL].init(defaultObj);
	commonPages[Page.CHOOSE_CLIENT_PROPERTIES].init(defaultObj);
	commonPages[Page.SPECIFY_BACKUP_GROUP].init(defaultObj);
	commonPages[Page.STORAGE_NODE_AFFINITY].init(defaultObj);
	commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].init(defaultObj);
    }

    /**
     * Returns 11, a count that includes the review and finish slots, which have no page objects.
     */
    public int getNumberOfCommonPages() {
	return Page.NUMBER_OF_COMMON_PAGES;
    }
    public int getClientAndTypePageIdx() {
	return Page.SELECT_CLIENT_AND_TYPE_PAGE;
    }

    public int getReviewPageIdx() {
	 return Page.REVIEW_PAGE;
    }

    public int getBackupTypePageIdx() {
	return Page.SELECT_BACKUP_TYPE_PAGE;
    }

    /**
     * A physical client gets the chain 0→2→8→5→6, with show-client, virtual client and VCB level
     * pages set to -2. A virtual client gets 0→3→2→8→4. The finish page is dropped only when no
     * plugin wizard was fetched.
     */
    protected void updatePageMapAtPickClientPage() {
	boolean isVirtualClient = isClientOnVirtualMachine();
        if(!isVirtualClient) { // Not a Virtual machine
            pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
            pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;

	    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
	    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;

	    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
	    pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;

            setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
	} else {
	    pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
            pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;

	    // start VCB pages
	    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
	    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
	    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
    	    // end VCB pages

	}

	if (!isPluginWizardFetched()) {
	    // Delete the Finish page since there are no plugin pages
	    pageMap[Page.FINISH_PAGE] = -1;
        }

	wizard.setNewPageMap((int[]) pageMap.clone(),
			     (create) ? 0 : 1);
    }

    /**
     * Called from the show-client page when the client has no usable backup type. Pick-client is
     * always set to -2 here.
     */
    protected void updatePageMapAtShowPageForNoType() {
	boolean vcbBackup = false;

	pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = -2;
	boolean isVirtualClient = isClientOnVirtualMachine();

	// vcbBackup is true only when the virtual backup type equals GTV_VCB_BACKUP. A VCB virtual
	// client then keeps its map apart from the pick-client and finish entries.
	if (isVirtualClient ) {
	    String vcbBackupType   = getVirtualClientBackupType();
	    if ((vcbBackupType != null) &&
		    (vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP))) {
		vcbBackup = true;
	    }
	}

	// If there are no backup types set pageMap[PAGE_1] to be
	// the next page to be displayed in the sequence.
	if (isVirtualClient) {
	    if (!vcbBackup) {
		pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
	    }
	}
	else if (!isPluginWizardFetched()) {
	    // A physical client without a fetched plugin runs 1→2→8→5. With a plugin fetched, only the
	    // pick-client and finish entries change.
	    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
	    pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;

	    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
	    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
	    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
            setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
	}

	// Delete the Finish page
	pageMap[Page.FINISH_PAGE] = -1;
	wizard.setNewPageMap((int[]) pageMap.clone(),
			     (create) ? 0 : 1);
    }

    /**
     * Called from the show-client page when a plugin is needed for modify. The virtual non-VCB
     * chain is 1→3→2→8→5.
     */
    protected void updatePageMapAtShowClientPage() {
	String vcbBackupType   = null;
	boolean vcbBackup = false;

	boolean isVirtualClient = isClientOnVirtualMachine();

	if (isVirtualClient) {
	    vcbBackupType   = getVirtualClientBackupType();
	    if ((vcbBackupType != null) &&
		(vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP))) {
		vcbBackup = true;
	    }
	}

	if (isVirtualClient) {
	    if (!vcbBackup) {
		pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
		pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
		pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;

		pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
		pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                // Unlike updatePageMapAtShowPageForNoType, this path records the backup-type page,
                // not the backup target, as the page before the plugin.
                setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
	    }
	} else {
            if (!isPluginWizardFetched()) {
                // Without a fetched plugin, the physical path runs 1→8→5, skipping backup type and
                // both virtual pages. With a plugin, those entries stay as they were.
                pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
                pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;

                // start setup VCB pages
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                // end of setup VCB pages

                setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
            }
	}

	// Delete the Finish page
	pageMap[Page.FINISH_PAGE] = -1;

	wizard.setNewPageMap((int[]) pageMap.clone(),
			     (create) ? 0 : 1);
    }


    /**
     * Four cases, by plugin fetched and traditional backup. Traditional runs 3→2→8, then 8→5
     * without a plugin or 8→pluginPageIdx with one. VCB runs 3→8→4→5 in both cases.
     */
    protected void updatePageMapAtConfigVcbClientPage() {
        if (!isPluginWizardFetched()) {
            if (isTraditionBackup()) {
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                // the user wants to do traditional backup, so next page should
                // be the "backup target" page
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
                // after "backup target" page comes the "client properties page"
                // setup rest page mapping
                pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
                // The page before the plugin is recorded only on the traditional path without a
                // plugin.
                setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
            } else {
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
                pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
            }
        } else {
            if (isTraditionBackup()) {
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                // the user wants to do traditional backup, so next page should
                // be the "backup target" page
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
                // after the "backup target" comes the plugin page
                pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = getPluginPageIdx();
            } else {
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
                pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
            }
        }
	wizard.setNewPageMap((int[]) pageMap.clone(), -3);
    }


    protected void updatePageMapAtBackupTypePage() {
	// Always records the backup target page as the one before the plugin, whatever the mode.
	setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);// this just is the page index in the page map

	// When a client that was VCB is modified to traditional backup, the furthest page is pulled
	// back to the current page.
	if (!(create) && (isVCB)) {
	    if ((getVirtualClientBackupType()).equals(NetWorkerConstants.GTV_TRADITIONAL_BACKUP)) {
		// switch from VCB to traditional backup type means that
		// we should invalidate the rest of wizard pages
		wizard.setFurthestPage(wizard.getCurrentPage());
	    }
	}

	wizard.setNewPageMap((int[]) pageMap.clone(), -3);
    }

    /**
     * Called by the Next handler before the backup target page is post-processed. It leaves the
     * map as it is.
     */
    protected void updatePageMapBackupTargetPage() {
	// nothing to update here
    }


    /**
     * @return the selected de-duplication node, or null if there is none.
     */
    public String getDedupNodeName() {
	GtValue val = null;
	// Returns null when the panel has no node attribute or the path finds no value.
	GtAttr attr = wizard.getPanel().getAttr("wizard_base.De-duplication node");

	if (attr != null) {
	    val = GtPath.newInstance().selectFirstValue(attr, "/wizard_base/De-duplication node");
	}

	return (val != null) ? val.getStringValue() : null;
    }

    /**
     * @return true if Backup Target en-dedupe is selected
     */
    public boolean isDedupBackupEnabled() {
	// Reads the first value of the data target pane and compares it with the deduplication target
	// constant. The pane must exist and hold a value.
	String selection = wizard.getPanel()
	    .getAttr("data target pane")
	    .getValueList().getFirstValue().getStringValue();
	return selection.equals(NetWorkerConstants.GTV_AVAMAR_TARGET);
    }

    /**
     * @return true if Backup Target data domain deduplication is selected
     */
    public boolean isDataDomainBackupEnabled() {
        // Same read as isDedupBackupEnabled, compared with GTV_DATA_DOMAIN_TARGET instead.
        String selection = wizard.getPanel()
                .getAttr("data target pane").getValueList().getFirstValue().getStringValue();
        return selection.equals(NetWorkerConstants.GTV_DATA_DOMAIN_TARGET);
    }

    /**
     * @return DataDomain pool value selected
     */
    public String getDataDomainPool() {
        // Null when the panel holds no value for that field.
        GtValue val = wizard.getPanel().getValueForAttrInPanel("wizard_base.DataDomain pool",
                "DataDomain pool");
        if (val != null) {
            return val.getStringValue();
        }
        return null;

    }

    /**
     * @return Pool value selected
     */
    public String getPool() {
        // Same lookup as getDataDomainPool, applied to the plain pool field.
        GtValue val = wizard.getPanel().getValueForAttrInPanel("wizard_base.Pool",
                "Pool");
        if (val != null) {
            return val.getStringValue();
        }
        return null;
    }
}
