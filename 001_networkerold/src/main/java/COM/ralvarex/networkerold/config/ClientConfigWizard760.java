/*
 * Runs a multi-page wizard that creates or modifies a client. Panel events (buttons, sidebar
 * clicks, field edits and selections) are routed to the page objects in commonPages. Whenever an
 * answer changes which pages apply, the pageMap array is rewired; each slot holds the index of the
 * page that follows, -2 hides a page and the finish slot holds -1. The choice of route depends on
 * the create, hasDedupNodes and pluginSupportDedup flags and on the virtual-client and plug-in
 * state. CreateClient760Action then merges every page's attributes into one client resource, sends
 * it, and can roll the change back.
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
 * Supplies the base wizard with its page objects, page indices, default routing, action factories
 * and priorities. It also handles panel events before passing each one on to
 * super.gtActionPerformed.
 */
public class ClientConfigWizard760 extends ClientConfigWizard {

    /**
     * Indices shared by commonPages and pageMap; the pageMap slot at one of these indices names
     * the index of the page that comes after it.
     */
    public static class Page {

        public static final int SELECT_CLIENT_AND_TYPE_PAGE = 0;
        public static final int SHOW_CLIENT_AND_TYPE_PAGE = 1;
        public static final int SELECT_BACKUP_TYPE_PAGE = 2;
        public static final int CONFIGURE_VIRTUAL_CLIENT_PAGE = 3;
        public static final int SPECIFY_DE_DUPLICATION_OPTION_PAGE = 4;
        public static final int SELECT_VCB_BACKUP_LEVEL = 5;
        public static final int CHOOSE_CLIENT_PROPERTIES = 6;
        public static final int SPECIFY_BACKUP_GROUP = 7;
        public static final int STORAGE_NODE_AFFINITY = 8;
        /**
         * getReviewPageIdx exposes this index, but createCommonPages builds no object for slots 9
         * and 10, so commonPages[REVIEW_PAGE] and commonPages[FINISH_PAGE] stay null.
         */
        public static final int REVIEW_PAGE = 9;
        public static final int FINISH_PAGE = 10;
        /**
         * Sizes commonPages, and is also the default pluginPageIdx, the first index past the
         * common pages.
         */
        public static final int NUMBER_OF_COMMON_PAGES = 11;
    }

    /**
     * getPageAfterPlugin returns this shared static value, 6 at start.
     */
    public static int PAGE_AFTER_PLUGIN = 6; //show it at the Choose Client Properties

    /**
     * Handed out by the get...Priority methods below; getPolicyActionPriority reuses
     * GROUP_ACTION_PRIORITY, so policy and group actions share 2000.
     */
    public static final int CLIENT_ACTION_PRIORITY = 1000;
    public static final int GROUP_ACTION_PRIORITY = 2000;
    public static final int PLAIN_CLIENT_ACTION_PRIORITY = 3000;

    // Set some initial constants that can be changed depending on the
    // existence for the dedup node
    public int pageBeforePlugin = Page.SELECT_BACKUP_TYPE_PAGE;
    /**
     * Routes use this index to jump into the plug-in pages; it starts at 11. pageBeforePlugin
     * above starts at SELECT_BACKUP_TYPE_PAGE (2) and is reset by the page-map update methods to
     * the page that leads into the plug-in.
     */
    public int pluginPageIdx = Page.NUMBER_OF_COMMON_PAGES;

    /**
     * create chooses between adding a new client and modifying the one in node; routing, review
     * text and the sent resource all branch on it.
     */
    public ClientConfigWizard760(RapResourceNode node, boolean create) {

        super(node, create);

    }

    /**
     * Dispatches on the command first, then on the current page name or the field name, and
     * finally passes the event to the super handler. Handlers block a move or an edit by calling
     * e.cancelEvent().
     */
    public void gtActionPerformed(GtActionEvent e) {

        // Sign-on and sign-off notices return at once, so they never reach the super handler.
        if (e.getCommand().equals("info_signed_on") || e.getCommand().equals("info_signed_off")) {
            return;
        }
        // Events that arrive before the wizard exists are dropped entirely, super handler
        // included.
        if(wizard == null) return;
        // Next: the current page name picks the handler; the tests on the upcoming page name run
        // only when no current-page name matched.
        if (e.getCommand().equals(GwtWizard.NEXT_BUTTON)) {
            if (wizard.getPageName(wizard.getCurrentPage()).equals("page_enable_dedup")) {
                // The dedup page must validate before its routing is rewritten; a false result
                // cancels the move and keeps the user on the page.
                if (commonPages[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE].processPage(e)) {
                    updatePageMapAtDedupPage();
                    preProcessNextPage(e);
                }
                else {
                    e.cancelEvent();
                }
            }
            else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client")) {
                // Resetting isStateClearAlready lets the next name edit clear the radio state
                // again. A physical client must name a valid host and have its backup-type list
                // fetched; a virtual client skips both checks and goes on.
                boolean goNextPage = true;
                isStateClearAlready = false;
                checkClientNameAlias();
                if (!isClientOnVirtualMachine()) {
                    if (isValidClientHost()) {
                        if (!fetchBackupTypeContents()) {
                            goNextPage = false;
                        }
                        else {
                            preProcessNextPage(e);
                        }
                    }
                    else {
                        goNextPage = false;
                    }
                }

                if (goNextPage) {
                    // Routing is rebuilt only when the pick has changed, and only after the page
                    // has stored its values.
                    if (isPickClientChanged()) {
                        postProcessCurrentPage(e);
                        updatePageMapAtPickClientPage();
                    }
                    preProcessNextPage(e);
                }
                else {
                    e.cancelEvent();
                }
            }
            else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client")) {

                // Routing is rewritten before validation, so it already reflects the traditional
                // or image choice even if the page then cancels.
                updatePageMapAtConfigVcbClientPage();
                if (!postProcessCurrentPage(e)) {
                    e.cancelEvent();
                }
                else {
                    preProcessNextPage(e);
                }
            }
            else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_avail_backup_type")) {
                // The page must validate and the plug-in pages must be fetched before routing
                // points at them; either failure cancels the move.
                if (postProcessCurrentPage(e)) {
                    if (!fetchPluginWizardPages()) {
                        e.cancelEvent();
                    }
                    else {
                        updatePageMapAtBackupTypePage();
                        preProcessNextPage(e);
                    }
                }
                else {
                    e.cancelEvent();
                }
            }
            else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_sh_client")) {
                // The show-client page never blocks Next; its postProcess result is ignored.
                postProcessCurrentPage(e);
                preProcessNextPage(e);
            }
            else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level")) {
                // Only validation runs here; no next-page preparation follows.
                if (!postProcessCurrentPage(e)) {
                    e.cancelEvent();
                }
            }
            else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_sn_affinity")) {
                // The post-processing result is ignored, so this page never blocks Next.
                postProcessCurrentPage(e);
            }
            else if (wizard.getPageName(wizard.getNextPage()).equals("page_properties")) {
                preProcessNextPage(e);
            }
            else if (wizard.getPageName(wizard.getNextPage()).equals("page_groups")) {
                preProcessNextPage(e);
            }
            else if (wizard.getPageName(wizard.getNextPage()).equals("page_sn_affinity")) {
                preProcessNextPage(e);

            }
        }
        else if (e.getCommand().equals(GwtWizard.BACK_BUTTON)) {
            // Next is re-enabled on every back move, because the show-client handler below can
            // disable it.
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
            // Going back to the backup type page or the VCB level page re-runs that page's
            // preparation; if it fails, the back move is cancelled.
            if (wizard.getPageName(wizard.getPreviousPage()).equals("page_avail_backup_type")) {
                if (!commonPages[wizard.getPreviousPage()].preProcessPage(e)) {
                    e.cancelEvent();
                }
            }
            else if (wizard.getPageName(wizard.getPreviousPage()).equals("page_vcb_client_backup_level")) {
                if (!commonPages[wizard.getPreviousPage()].preProcessPage(e)) {
                    e.cancelEvent();
                }
            }
            wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        }
        else if (e.getCommand().equals("click") && e.getName().equals("Sidebar")) {

            // Sidebar click: e.getData() names the target page, which is prepared before the jump;
            // the page being left is not validated.
            if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PICK_CLIENT_SIDEBAR)) {
                commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].preProcessPage(e);
            }
            else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_SHOW_CLIENT_SIDEBAR)) {
                commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE].preProcessPage(e);
            }
            else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_ENABLE_DEDUP_SIDEBAR)) {
                commonPages[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE].preProcessPage(e);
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
            }
            else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PROPERTIES_SIDEBAR)) {
                commonPages[Page.CHOOSE_CLIENT_PROPERTIES].preProcessPage(e);
            }
            else if (e.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_VCB_CLIENT_BACKUP_LEVEL_SIDEBAR)) {
                commonPages[Page.SELECT_VCB_BACKUP_LEVEL].preProcessPage(e);
            }
            // Sidebar jumps reset the Next label as well, whichever page was chosen.
            wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        }
        else if (e.getCommand().equals("dataChanged")) {
            // Field edits: the event name picks the page, and several names are honoured only
            // while their own page is current.
            if (e.getName().equals("wizard_base.name") &&
                wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client")) {

                // Typing a name clears the radio state once per stay on the page; the flag goes
                // back to false when Next is pressed on this page.
                if (!isStateClearAlready) {
                    //clear the swap state since these are radio boxes
                    clearState(false);
                    isStateClearAlready = true;
                }
                // The pick-client page stores the typed name after any clearing.
                commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].processPage(e);
            }
            else if (e.getName().equals("wizard_base.group_name") ||
                     e.getName().equals("wizard_base.group_list") ||
                     e.getName().equals("wizard_base.client retries")) { //filter out the extra events
                // Group name, group list and client retries edits go to the group page from any
                // current page.
                commonPages[Page.SPECIFY_BACKUP_GROUP].processPage(e);
            }
            else if (e.getName().equals("wizard_base.Proxy backup host") &&
                     wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client")) {

                // Proxy host edits count only on the VCB page; the physical host edit below
                // reaches that page from anywhere.
                commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].processPage(e);
            }
            else if (e.getName().equals("wizard_base.storage_node_data")) {
                // Storage node edits go to that page whatever page is current.
                commonPages[Page.STORAGE_NODE_AFFINITY].processPage(e);
            }
            else if (e.getName().equals("wizard_base.physical host")) {
                commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].processPage(e);
            }
            else if (e.getName().equals("wizard_base.save set") &&
                     wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level")) {

                commonPages[Page.SELECT_VCB_BACKUP_LEVEL].processPage(e);
            }
            else if (e.getName().equals("wizard_base.Avamar De-duplication node")) {
                // A rejected dedup node cancels the edit.
                if (!commonPages[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE].processPage(e)) {
                    e.cancelEvent();
                }
            }
        }
        else if (e.getCommand().equals("selectionChanged")) {
            // Selection changes, each gated on a field name, the current page name or both.
            if (e.getName().equals("wizard_base.avail_app_data") &&
                wizard.getPageName(wizard.getCurrentPage()).equals("page_avail_backup_type")) {

                commonPages[Page.SELECT_BACKUP_TYPE_PAGE].processPage(e);
            }
            else if (e.getName().equals("sn_radio_pane") &&
                     wizard.getPageName(wizard.getCurrentPage()).equals("page_sn_affinity")) {

                commonPages[Page.STORAGE_NODE_AFFINITY].processPage(e);
            }
            else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_groups") &&
                     (e.getName().equals("wizard_base.group_list") ||
                      e.getName().equals("page_groups"))) {

                // The group list, or the groups page itself, goes to the group page only while
                // that page is current.
                commonPages[Page.SPECIFY_BACKUP_GROUP].processPage(e);
            }
            else if (e.getName().equals("wizard_base.De-duplication backup") &&
                     wizard.getPageName(wizard.getCurrentPage()).equals("page_enable_dedup")) {
                // Sidebar links are cleared before the dedup toggle is processed, whatever the
                // toggle's result.
                clearSidebarHyperLinks();
                if (!commonPages[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE].processPage(e)) {
                    e.cancelEvent();
                }
            }
            else if (e.getName().equals("wizard_base.virtual client") &&

                     wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client")) {
                //clear the swap state since these are radio boxes
                clearState(true);
                // Marks the state as cleared so the name edit that follows does not clear it
                // again; clearState gets true here and false from a name edit.
                isStateClearAlready = true;

                commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].processPage(e);
            }
            else if (e.getName().equals("vcb backup type pane") &&

                     wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client")) {
                commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].processPage(e);
            }
            else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level")) {
                // Any selection, whatever its name, goes to the VCB level page while that page is
                // current.
                commonPages[Page.SELECT_VCB_BACKUP_LEVEL].processPage(e);
            }
            // Handle the backup type pane on the show client page of an existing client
            // whose backup type has been changed
            else if (e.getName().equals("vcb backup type pane") && !create &&
                     wizard.getPageName(wizard.getCurrentPage()).equals("page_sh_client")) {
                //if the backup type is missing or not supported, clear it and show the backup type page again
                if (!isVCB &&
                    (getRemoteAgentBackupType() == null ||
                     !isSupportedRAConfigType(getRemoteAgentHost(), getRemoteAgentBackupType()))) {
                    // For an existing non-VCB client whose remote-agent type is missing or
                    // unsupported for its host, the type is wiped and routing is rebuilt through
                    // the backup type page. If that page's contents cannot be fetched, the event
                    // is cancelled.
                    setRemoteAgentBackupType(null);
                    updatePageMapAtShowPageForNoType();

                    if (fetchBackupTypeContents()) {
                        commonPages[Page.SELECT_BACKUP_TYPE_PAGE].preProcessPage(e);
                    }
                    else {
                        e.cancelEvent();
                    }
                }
                else if (!isVCB && isPluginNeededForModify()) {
                    //not a vcb backup, the plugin pages are needed
                    if (getRemoteAgent() == null) {
                        // With no remote agent yet, routing is built and then moveIntoPlugin is
                        // tried; on failure, Next is disabled and the sidebar links cleared so the
                        // user cannot advance. When an agent already exists, nothing more is done.
                        updatePageMapAtShowClientPage();
                        if (!moveIntoPlugin()) {
                            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
                            clearSidebarHyperLinks();
                            e.cancelEvent();
                        }
                        else {
                            // Rebuilt a second time because the first pass ran before the remote
                            // agent existed; the review page then becomes the furthest reachable
                            // page.
                            updatePageMapAtShowClientPage();  //need to change since remote agent is known now
                            wizard.setFurthestPage(getReviewAndAcceptPage(pageMap));
                            wizard.setNewPageMap(pageMap, -3);
                        }
                    }
                }
                else {
                    // VCB clients, and non-VCB clients that need no plug-in, only update the
                    // furthest page and reinstall the current map.
                    wizard.setFurthestPage(getReviewAndAcceptPage(pageMap));
                    wizard.setNewPageMap(pageMap, -3);
                }
            }
        }
        else if (e.getName().equals("wizard_base.browse_policy_add") ||
                 e.getName().equals("wizard_base.retention_policy_add")) {
            // Browse and retention add buttons on the properties page, matched by name with any
            // command.
            commonPages[Page.CHOOSE_CLIENT_PROPERTIES].processPage(e);
        }
        else if (e.getName().equals("sn_up_btn") ||
                 e.getName().equals("sn_down_btn")) {
            // The up and down buttons of both storage node lists pass the button name to
            // moveStorageNode.
            moveStorageNode(e.getName());
        }
        else if (e.getName().equals("sn_rec_up_btn") ||
                 e.getName().equals("sn_rec_down_btn")) {
            moveStorageNode(e.getName());
        }
        // Every event that did not return early reaches the super handler, cancelled ones
        // included.
        super.gtActionPerformed(e);
    }

    /**
     * Writes the client. Its review text and the resource it sends come from the same page
     * objects. It keeps newResource and updatedResource so undo can reverse either a create or a
     * modify.
     */
    public class CreateClient760Action extends CreateClientAction {

        /**
         * Plug-in review rows shown ahead of the common pages' text; may be null.
         */
        private GtAttrList pluginReviewContents;
        /**
         * Result of the last handleResource call; undo of a create reads its resource identifier.
         */
        private GtObject newResource;
        /**
         * Copy of the resource built by invokeAction, null until one is built; undo of a modify
         * compares it with defaultValues.
         */
        private GtObject updatedResource;
        private String clientName;

        public CreateClient760Action(GtAttrList pluginReviewContents) {

            this.pluginReviewContents = pluginReviewContents;
            // Captured once: the remote-agent host wins when it is set, otherwise the client name,
            // so later page edits do not change it.
            clientName = getRemoteAgentHost() != null ? getRemoteAgentHost() : getClientName();
        }

        public String getName() {

            return create ? "Create Client" : "Modify Client";
        }

        public String getActionTitle() {

            // Localized title with the client name in {0}; adding and modifying use different
            // message keys.
            Object[] arguments = {clientName};
            return create ? GstMessageFormat.format(I18N.JI18N(66840, "Adding new client \"{0}\""), arguments) : GstMessageFormat.format(I18N
    .JI18N(66841, "Modifying client \"{0}\""), arguments);
        }

        public int getPriority() {

            // Delegates to the outer wizard's getClientActionPriority, which returns 1000 here.
            return getClientActionPriority();
        }

        public String getReviewContents() {

            // Builds an HTML table. Plug-in rows come first, then the pick-client text (create
            // only), the backup type row and the virtual-client sections. Dedup options follow
            // when both flags are set, then the properties, group and storage node text.
            StringBuffer results = new StringBuffer("\n" +
                                                    "<table align=left frame=void cellpadding=0 cellspacing=1>");

            GtAttrList resAl = wizard.getPanel().getObject().getAttrList();
            // No attribute list on the panel object means no review text at all, not even the
            // plug-in rows.
            if (resAl == null) {
                return "";
            }

            if (pluginReviewContents != null) {
                for (int i = 0; i < pluginReviewContents.size(); i++) {
                    GtAttr attr = (GtAttr) pluginReviewContents.elementAt(i);
                    // Each plug-in attribute becomes one row, named by the attribute and valued by
                    // its formatted value lists.
                    addReviewItem(results, attr.getName(), formatValueLists(attr.getValueList()));
                }
            }

            if (create) {
                results.append(commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].getReviewContents());
            }

            // Physical clients show the remote-agent backup type. Virtual clients on traditional
            // backup add the VCB page text. Otherwise the type reads "Filesystem", followed by
            // both the VCB page text and the VCB level page text.
            if (!isClientOnVirtualMachine()) {
                addReviewItem(results,
                              I18N.JI18N(16469, "Backup Type"),
                              getRemoteAgentBackupType());
            }
            else {
                if (isTraditionBackup()) {
                    addReviewItem(results,
                                  I18N.JI18N(16469, "Backup Type"),
                                  getRemoteAgentBackupType());
                    results.append(commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].getReviewContents());
                }
                else {
                    addReviewItem(results, I18N.JI18N(16469, "Backup Type"), "Filesystem");
                    results.append(commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].getReviewContents());
                    results.append(commonPages[Page.SELECT_VCB_BACKUP_LEVEL].getReviewContents());
                }
            }
            //add the de-duplication options
            if (hasDedupNodes && pluginSupportDedup) {
                // Same condition invokeAction uses to send the dedup attributes, so the review
                // lists exactly the dedup options that are sent.
                results.append(commonPages[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE].getReviewContents());
            }

            results.append(commonPages[Page.CHOOSE_CLIENT_PROPERTIES].getReviewContents());
            results.append(commonPages[Page.SPECIFY_BACKUP_GROUP].getReviewContents());
            results.append(commonPages[Page.STORAGE_NODE_AFFINITY].getReviewContents());
            // Closes the table; every page's text was appended inside it.
            results.append("</table>");
            return results.toString();
        }

        /**
         * Merges each page's attributes into one GtObject and sends it as an NSR client through
         * handleResource, creating or modifying according to create. Page lists that are null or
         * empty are skipped.
         */
        public String invokeAction() throws Exception {

            GtAttrList al = null;
            GtObject resource = new GtObject();

            // Cleared first, so a failure before the copy below leaves undo with nothing to
            // restore for a modify.
            updatedResource = null;

            if (create) {
                // Create starts from a copy of defaultValues plus the pick-client page attributes;
                // modify starts empty and sends only the pages' attributes.
                resource.addAttrList(defaultValues.makeCopy());
                al = commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].getPageAttrs();
                if (al != null && al.size() > 0) {
                    resource.addAttrList(al);
                }
            }

            //this is a proxy backup
            if (getRemoteAgent() != null) {
                // Proxy-backup clients take the remote agent's create attributes.
                resource.addAttrList(getRemoteAgent().getClientCreateAttrs());
            }

            //add the name
            resource.addAttr(new GtAttr("name", new GtValue(clientName)));

            //add the page attrs
            al = commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].getPageAttrs();
            // The VCB page is asked for attributes for every client, physical or virtual; a null
            // or empty list adds nothing.
            if (al != null && al.size() > 0) {
                resource.addAttrList(al);
            }

            // Backup level attributes are sent only for a virtual client that is not on
            // traditional backup.
            if (isClientOnVirtualMachine() && !isTraditionBackup()) {
                al = commonPages[Page.SELECT_VCB_BACKUP_LEVEL].getPageAttrs();
                if (al != null && al.size() > 0) {
                    resource.addAttrList(al);
                }
            }

            al = commonPages[Page.CHOOSE_CLIENT_PROPERTIES].getPageAttrs();
            if (al != null && al.size() > 0) {
                resource.addAttrList(al);
            }
            al = commonPages[Page.SPECIFY_BACKUP_GROUP].getPageAttrs();
            if (al != null && al.size() > 0) {
                resource.addAttrList(al);
            }
            al = commonPages[Page.STORAGE_NODE_AFFINITY].getPageAttrs();
            if (al != null && al.size() > 0) {
                resource.addAttrList(al);
            }
            // Dedup options are sent only when dedup nodes exist and the plug-in supports dedup.
            if (hasDedupNodes && pluginSupportDedup) { //add de-duplication options
                al = commonPages[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE].getPageAttrs();
                if (al != null && al.size() > 0) {
                    resource.addAttrList(al);
                }
            }

            //if any of the save sets are non-ascii then set
            //the save operations path mode
            boolean isNonAscii = false;

            // Scans every save set value in the assembled resource; the first non-ASCII one stops
            // the scan.
            GtValueList savesets = GtPath.newInstance().selectValues(resource, "save set");
            for (GtValue ss : savesets) {
                if (I18N.isStringNonAscii(ss.getStringValue())) {
                    isNonAscii = true;
                    break;
                }
            }

            // Example: a save set with a non-ASCII character on a Windows client adds Save
            // operations = I18N:mode=utf8path, and on other clients I18N:mode=nativepath.
            // All-ASCII save sets add nothing.
            if (isNonAscii) {
                String saveOps = "I18N:mode=nativepath";
                if (isWinClient()) {
                    saveOps = "I18N:mode=utf8path";
                }
                resource.addAttr(new GtAttr("Save operations", new GtValue(saveOps)));
            }

            // only add "resource identifier" to the resource if we are truly modifying the resource
            if (!create) {
                // The identifier comes from defaultValues, the client being modified, and ties the
                // modify to that client.
                GtAttr resid = defaultValues.getAttr("resource identifier");
                resource.addAttr(resid);
            }

            // Copied before sending, so undo has the attempted values even if handleResource
            // throws.
            updatedResource = resource.makeCopy();

            if (create) {
                // Operation failures should be handled by calling routine
                newResource = handleResource(clientMeta,
                                             resource,
                                             "NSR client",
                                             create); // add

            }
            else if (!commonPages[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE].getUserConfirmation()) {
                // Without the dedup page's user confirmation, the modify is tried only once and
                // any exception propagates.
                newResource = handleResource(clientMeta,
                                             resource,
                                             "NSR client",
                                             create); // modify
            }
            else { //user confirmed, try the modify up to two times
                // Example: tryCnt starts at 2. A first failure leaves 1 and loops again; a second
                // failure leaves 0 and rethrows. A success at either try breaks out.
                int tryCnt = 2;
                while (tryCnt > 0) {
                    try {
                        tryCnt--;
                        newResource = handleResource(clientMeta,
                                                     resource,
                                                     "NSR client",
                                                     create); // modify
                        break;
                    }
                    catch (Exception e) {
                        if (tryCnt == 0) {
                            throw e;
                        }
                    }
                }
            }
            Object[] arguments = {clientName};
            // Success message with the name in {0}; failures surface as exceptions from
            // handleResource instead.
            return create ? GstMessageFormat.format(I18N.JI18N(66842, "Successfully added new client \"{0}\""), arguments) : GstMessageFormat.format(I18N.JI18N(66843, "Successfully modified client \"{0}\""), arguments);
        }

        /**
         * Reverses invokeAction. A create is undone by sending node.getMessage(6) with a query for
         * the new resource. A modify is undone by sending back the original values of only the
         * attributes that changed.
         */
        public String undo() throws Exception {

            if (create) {
                // The query names the resource by type and by the resource identifier from
                // newResource, so it relies on invokeAction having set newResource.
                GtObject query = new GtObject();

                // Add server
                if (node.getServer() != null) {
                    // server_name is added only when the node knows its server.
                    query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
                }

                // Add type
                query.addAttr(new GtAttr("type", new GtValue("NSR client")));

                // Add resource id
                query.addAttr(newResource.getAttrList().findAttr("resource identifier"));

                // Exception thrown from sendMessage should be caught by calling
                // routine
                getServiceProvider().sendMessage(node.getMessage(6), query);
            }
            else {
                // Nothing is restored when invokeAction never reached its copy.
                if (updatedResource != null) {
                    // Retrieve previous (original) attribute values
                    GtAttrList origAl = defaultValues.makeCopy();

                    // Retrieve updated (new) attribute values
                    GtAttrList newAl = updatedResource.getAttrList();
                    // An empty updated list means no changes to restore.
                    if (newAl != null && newAl.size() > 0) {

                        // Build new attribute list of only the old values. We don't want
                        // to touch anything that has not been altered. Those attributes
                        // will not
                        // be in the returned list.
                        GtAttrList undoAttrList = compareAttrList(newAl, origAl);
                        // An empty comparison result means no attribute changed, so no message is
                        // sent and newResource keeps its value.
                        if (undoAttrList != null && undoAttrList.size() > 0) {
                            // Create resource object to set up for 'modify' action
                            GtObject undoResource = new GtObject();
                            // The identifier comes from the sent resource, so the restore targets
                            // the same client.
                            GtAttr resid = newAl.getAttr("resource identifier");
                            undoAttrList.addAttr(resid);
                            undoResource.addAttrList(undoAttrList);

                            // Operation failures should be handled by calling routine, for
                            // e.g.
                            // if response from GST is in error
                            newResource = handleResource(clientMeta,
                                                         undoResource,
                                                         "NSR client",
                                                         create); // modify
                        }
                    }
                }
            }

            Object[] arguments = {clientName};
            // This message carries a trailing <BR>, unlike the invokeAction messages.
            return GstMessageFormat.format(I18N.JI18N(66844, "Successfully rolled back client \"{0}\""), arguments) + "<BR>";
        }
    }

    /**
     * For a modify, the VCB radio panes are seeded from the existing client before the base
     * initialization runs; create skips this.
     */
    public boolean initializeWizardContext() {
        if (!create){
            initializeVcbSelections();
        }
        return super.initializeWizardContext();
    }

    /**
     * Sets the backup type pane from the client's Proxy backup type, and for VCB clients sets the
     * backup level pane from the first save set. With no Proxy backup type attribute, both panes
     * are left untouched.
     */
    protected void initializeVcbSelections() {


        GtAttr attr = defaultValues.getAttr("Proxy backup type");
        if (attr == null) {
            return;
        }

        GtValue proxyType = null;
        if (attr.getValueList() != null) {
            GtValue val = attr.getValueList().getFirstValue();
            // Only a first value equal to "VCB" selects the VCB option; any other value, or no
            // value, selects traditional.
            if (val != null && val.getStringValue().equals("VCB")) {
                proxyType = new GtValue(NetWorkerConstants.GTV_VCB_BACKUP);
            }
        }

        //set up the type pane
        GtAttrList al = new GtAttrList();
        if (proxyType == null) {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_TRADITIONAL_BACKUP)));
        }
        else {
            al.addAttr(new GtAttr("select", proxyType));
        }
        wizard.getPanel().updateMeta(new GtAttr("vcb backup type pane", new GtValue(al)));

        // Traditional clients stop here, since the level pane only applies to VCB.
        if (proxyType == null) {
            return;
        }

        //set up the save set pane
        GtValueList vl = defaultValues.getAttr("save set").getValueList();
        // With no save set value, the level pane is left unset.
        if (vl == null || vl.getFirstValue() == null) {
            return;
        }
        String ss = vl.getFirstValue().getStringValue();

        al = new GtAttrList();
        boolean clearSS = true;
        // Mapping: "*FULL*" selects image-level, "ALLVMFS" selects back up all files, and any
        // other first save set selects list files; only that last case keeps the save set field.
        if (ss.equals("*FULL*")) {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_IMAGE_LEVEL_BACKUP)));
        }
        else if (ss.equals("ALLVMFS")) {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_BACKUP_ALL_FILES)));
        }
        else {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_LIST_FILES_FOR_BACKUP)));
            clearSS = false;
        }
        wizard.getPanel().updateMeta(new GtAttr("vcb backup level pane", new GtValue(al)));

        // For image-level and all-files, the wizard's save set field is replaced by a newly built
        // save set attribute wrapped under wizard_base.
        if (clearSS) {
            attr = new GtAttr("save set", 6);
            al = new GtAttrList();
            al.addAttr(attr);
            attr = new GtAttr("wizard_base", new GtValue(al));
            wizard.getPanel().setAttr("wizard_base.save set", attr);
        }
    }

    /**
     * Copy the de-duplication node default into the wizard's Avamar attribute.
     */
    protected void setWizardSpecificAttrs(GtAttrList defaultValues, GtAttrList al) {
        // Requires defaultValues to hold a De-duplication node attribute. The copy is renamed to
        // match the panel field that getDedupNodeName reads.
        GtAttr attr = defaultValues.getAttr("De-duplication node").makeCopy();
        attr.setName("Avamar De-duplication node");
        al.addAttr(attr);
    }

    /**
     * Concrete method to set default page map.
     */
    public void setDefaultPageMap() {
        // Next page for each page index
        int order[] = {
            Page.SHOW_CLIENT_AND_TYPE_PAGE,
            Page.SELECT_BACKUP_TYPE_PAGE,
            Page.CONFIGURE_VIRTUAL_CLIENT_PAGE,
            Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE,
            Page.SELECT_VCB_BACKUP_LEVEL,
            Page.CHOOSE_CLIENT_PROPERTIES,
            Page.SPECIFY_BACKUP_GROUP,
            Page.STORAGE_NODE_AFFINITY,
            Page.REVIEW_PAGE,
            Page.FINISH_PAGE,
            Page.SELECT_CLIENT_AND_TYPE_PAGE
        };

        // Initialize the default page map with an order
        initializeDefaultPageMap(order);

        // Set the create or modify specific page map settings; -2 hides a page
        if (create) {
            // Create hides the show-client page, and the pick-client page leads to backup type.
            // Example with no dedup nodes: 0 -> 2 -> 3 -> 5 -> 6 -> 7 -> 8 -> 9.
            pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
            pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;
        }
        else {
            // Modify hides pick-client and backup type, and show-client leads to the VCB page.
            // Example with dedup nodes: 1 -> 3 -> 4 -> 5 -> 6 -> 7 -> 8 -> 9.
            pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = -2;
            pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
            pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
        }

        // If there are no de-duplication hosts then we will not show the page.
        if (hasDedupNodes == false) {
            // The VCB page jumps over the dedup page, which is hidden.
            pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
            pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
        }

        // Overwrites whatever order gave the finish slot. The map is then installed as a clone, so
        // later edits to pageMap stay local until the next setNewPageMap; 0 is passed for create
        // and 1 for modify.
        pageMap[Page.FINISH_PAGE] = -1; // Always negative
        // Set the new page map
        wizard.setNewPageMap((int[]) pageMap.clone(),
                             create ? 0 : 1);
    }

    /**
     * Factory to return derived Create Client Action Class
     */
    public CreateClientAction getCreateClientActionClass(GtAttrList review) {

        // Supplies the action that writes the client, carrying the plug-in review rows.
        return new CreateClient760Action(review);
    }

    /**
     * Factory to return derived Create Group Action Class
     */
    public CreateGroupAction getCreateGroupActionClass() {

        // The base group action is used unchanged.
        return new CreateGroupAction();
    }

    /**
     * Return the page after the plugin pages
     * 7.6 shows the page after the Choose Client Properties page
     */
    public int getPageAfterPlugin() {
        return PAGE_AFTER_PLUGIN;
    }

    /**
     * Get the index of the plugin page
     */
    public int getPluginPageIdx() {
        return pluginPageIdx;
    }

    /**
     * Set the index of the plugin page this can vary
     * depending if the dedup page is shown
     */
    public void setPluginPageIdx(int idx) {
        // Routes built after this call point at the new index; maps already installed keep the old
        // one in their clone.
        pluginPageIdx = idx;
    }

    /**
     * Get the index of the page before the plugin pages
     */
    public int getPageBeforePluginIdx() {
        return pageBeforePlugin;
    }

    /**
     * Set the index of the page before the plugin pages this can vary
     * depending if the dedup page is shown
     */
    public void setPageBeforePluginIdx(int idx) {
        // Called by the page-map update methods with the page that leads into the plug-in pages.
        pageBeforePlugin = idx;
    }

    public int getClientActionPriority() {
        return ClientConfigWizard760.CLIENT_ACTION_PRIORITY;
    }

    /**
     * Plain client actions get 3000, the largest of the three priorities.
     */
    public int getPlainClientActionPriority() {
        return ClientConfigWizard760.PLAIN_CLIENT_ACTION_PRIORITY;
    }

    public int getGroupActionPriority() {
        return ClientConfigWizard760.GROUP_ACTION_PRIORITY;
    }

    public int getPolicyActionPriority() {
        // Policy actions reuse the group priority, 2000.
        return ClientConfigWizard760.GROUP_ACTION_PRIORITY;
    }

    public GtObject getWizardMeta() throws Exception {
        // Loads the client_config_760_base_wizard description from the meta path, resolved against
        // ClientConfigWizard rather than this class. It then fills the proxy backup host domain
        // and applies Rebrand.convertObject before returning.
        GtObject meta = Util.getGuiMetaObject(ClientConfigWizard.class, "/oily/nwadmin/meta",
                "client_config_760_base_wizard");
        setProxyBackupHostDomain(meta);
        Rebrand.convertObject(meta, null);
        return meta;
    }

    public void createCommonPages() {
        // Builds nine page objects into an eleven-slot array; slots 9 and 10 stay null. Each call
        // replaces the array, dropping any earlier page state.
        commonPages = new ClientConfigCommonPage[Page.NUMBER_OF_COMMON_PAGES];

        commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE] = new ClientConfigPickClientPage(this);
        commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE] = new ClientConfigShowClientPage(this);
        commonPages[Page.SELECT_BACKUP_TYPE_PAGE] = new ClientConfigBackupTypePage(this);
        commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = new ClientConfigVCBPage(this);
        commonPages[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = new ClientConfigDedupPage(this);
        commonPages[Page.SELECT_VCB_BACKUP_LEVEL] = new ClientConfigVCBOptionsPage(this);
        commonPages[Page.CHOOSE_CLIENT_PROPERTIES] = new ClientConfigPropertiesPage(this);
        commonPages[Page.SPECIFY_BACKUP_GROUP] = new ClientConfigGroupPage(this);
        commonPages[Page.STORAGE_NODE_AFFINITY] = new ClientConfigStorageNodePage(this);
    }

    public void initializeWizardPages(GtObject defaultObj) {

        // Dereferences all nine page slots, so createCommonPages must have run first; each page
        // reads its starting values from defaultObj.
        commonPages[Page.SELECT_CLIENT_AND_TYPE_PAGE].init(defaultObj);
        commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE].init(defaultObj);
        commonPages[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE].init(defaultObj);
        commonPages[Page.SELECT_BACKUP_TYPE_PAGE].init(defaultObj);
        commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].init(defaultObj);
        commonPages[Page.SELECT_VCB_BACKUP_LEVEL].init(defaultObj);
        commonPages[Page.CHOOSE_CLIENT_PROPERTIES].init(defaultObj);
        commonPages[Page.SPECIFY_BACKUP_GROUP].init(defaultObj);
        commonPages[Page.STORAGE_NODE_AFFINITY].init(defaultObj);
    }

    /**
     * Exposes the constants: 11 pages, pick-client 0, review 9 and backup type 2.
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

    protected void updatePageMapAtPickClientPage() {
        //Order the pages depending on the wizard variations
        boolean isVirtualClient = isClientOnVirtualMachine();
        // Starts from the create defaults, then each of the four virtual/dedup cases overwrites
        // the slots it routes. Example, plug-in fetched, physical client with dedup nodes: 0 -> 2
        // -> 4 -> pluginPageIdx (11 by default), with 3 and 5 hidden and 4 as the page before the
        // plug-in.
        pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
        pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;

        //Do we have plug-in pages
        if (isPluginWizardFetched()) {
            // Route 0 -> 3 -> 2 -> 4; the dedup page's own next slot is left as it was.
            if (isVirtualClient && hasDedupNodes) {
                pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                setPageBeforePluginIdx(Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE);
            }
            else if (isVirtualClient && !hasDedupNodes) {
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = getPluginPageIdx();
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                setPageBeforePluginIdx(Page.CONFIGURE_VIRTUAL_CLIENT_PAGE);
            }
            else if (!isVirtualClient && hasDedupNodes) {
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = getPluginPageIdx();
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                setPageBeforePluginIdx(Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE);
            }
            else {
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = getPluginPageIdx();
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                // Backup type leads into the plug-in, while SELECT_CLIENT_AND_TYPE_PAGE is
                // recorded as the page before it.
                setPageBeforePluginIdx(Page.SELECT_CLIENT_AND_TYPE_PAGE);
            }
        }
        else { //no plugin wizard is fetched
            // Without plug-in pages, the route ends at the properties page instead of
            // pluginPageIdx.
            if (isVirtualClient && hasDedupNodes) {
                pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
            }
            else if (isVirtualClient && !hasDedupNodes) {
                // Only the first hop changes; the rest follows whatever the map already held.
                pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
            }
            else if (!isVirtualClient && hasDedupNodes) {
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                setPageBeforePluginIdx(Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE);
            }
            else {
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
            }
        }

        // No Plugin Review page yet - hide always all pages after this
        if (!isPluginWizardFetched()) {
            // Finish stays -1 until the plug-in pages are fetched.
            pageMap[Page.FINISH_PAGE] = -1;
        }
        wizard.setNewPageMap((int[]) pageMap.clone(),
                             create ? 0 : 1);
    }

    /**
     * Modify-side routing used after an existing client's backup type was cleared. The show-client
     * page starts the route and the backup type page is brought back in. Example, physical client
     * without dedup: 1 -> 2 -> 6, with 3, 4 and 5 hidden.
     */
    protected void updatePageMapAtShowPageForNoType() {
        // Update the wizard page map for modify client
        //Order the pages depending on the wizard variations
        boolean isVirtualClient = isClientOnVirtualMachine();
        pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = -2;
        pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;

        if (isVirtualClient && hasDedupNodes) {
            pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
            pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
            pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
        }
        else if (isVirtualClient && !hasDedupNodes) {
            pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
        }
        else if (!isVirtualClient && hasDedupNodes) {
            pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
            pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
            pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
            pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
            setPageBeforePluginIdx(Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE);
        }
        else {
            pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
            pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
            pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
            pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
            setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
        }
        // No Plugin Review page yet - hide always all pages after this
        if (!isPluginWizardFetched()) {
            pageMap[Page.FINISH_PAGE] = -1;

        }
        wizard.setNewPageMap((int[]) pageMap.clone(),
                             create ? 0 : 1);
    }

    /**
     * Modify routing out of the show-client page. With plug-in pages fetched, it routes into
     * pluginPageIdx and returns early. Otherwise it routes to the properties page, showing the VCB
     * level page only for a VCB backup.
     */
    protected void updatePageMapAtShowClientPage() {
        // Update the wizard page map from show client page
        // pk is skipped for modifying

        String vcbBackupType = null;
        boolean vcbBackup = false;
        boolean isVirtualClient = isClientOnVirtualMachine();
        if (isVirtualClient) {
            vcbBackupType = getVirtualClientBackupType();
            // vcbBackup is true only for a virtual client whose backup type equals GTV_VCB_BACKUP;
            // a null type counts as false.
            if ((vcbBackupType != null) && (vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP))) {
                vcbBackup = true;
            }
        }

        pageMap[Page.SELECT_CLIENT_AND_TYPE_PAGE] = -2;

        if (isPluginWizardFetched()) {
            // With dedup nodes, a VCB backup sets only the first hop, 1 -> 4, and the pages after
            // it keep their current routing.
            if (vcbBackup) { // don't need remote agent instance
                if (isVirtualClient && hasDedupNodes) {
                    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                }
                else if (isVirtualClient && !hasDedupNodes) {
                    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = getPluginPageIdx();
                    setPageBeforePluginIdx(Page.SHOW_CLIENT_AND_TYPE_PAGE);
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                }
                else if (!isVirtualClient && hasDedupNodes) {
                    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                }
                else {
                    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = getPluginPageIdx();
                    setPageBeforePluginIdx(Page.SHOW_CLIENT_AND_TYPE_PAGE);
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                }
            }
            else if (hasDedupNodes && pluginSupportDedup) {
                if (isVirtualClient) {
                    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
                    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = getPluginPageIdx();
                    setPageBeforePluginIdx(Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE);
                }
                else {
                    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = getPluginPageIdx();
                    setPageBeforePluginIdx(Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE);
                }
            }
            else {
                // No dedup nodes, or a plug-in without dedup support: the show-client page (and a
                // virtual client's page) lead to the plug-in's pages.
                if (isVirtualClient) {
                    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
                    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = getPluginPageIdx();
                    setPageBeforePluginIdx(Page.CONFIGURE_VIRTUAL_CLIENT_PAGE);
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                }
                else {
                    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = getPluginPageIdx();
                    setPageBeforePluginIdx(Page.SHOW_CLIENT_AND_TYPE_PAGE);
                    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                }
            }
            // hide always all pages after this if plugin is on
            pageMap[Page.FINISH_PAGE] = -1;
            // Finish is forced to -1 and the method returns, so the routing below never runs while
            // the plug-in wizard is fetched.
            wizard.setNewPageMap((int[]) pageMap.clone(),
                                 create ? 0 : 1);
            return;
        }

        //hide the vcb backup level page when this is not a vcb backup
        if (!vcbBackup) {
            // Example, physical client without dedup: 1 -> 6, with page 1 recorded as the page
            // before the plug-in.
            pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
            if (isVirtualClient && hasDedupNodes) {
                pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
                setPageBeforePluginIdx(Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE);
            }
            else if (isVirtualClient && !hasDedupNodes) {
                pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
            }
            else if (!isVirtualClient && hasDedupNodes) {
                pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
                setPageBeforePluginIdx(Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE);
            }
            else {
                pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                setPageBeforePluginIdx(Page.SHOW_CLIENT_AND_TYPE_PAGE);
            }
        }
        //show VcbOptions page if it is vcb client
        else {
            // Without dedup nodes the route is 1 -> 5 -> 6; with them, only the first hop 1 -> 4
            // is set.
            if (isVirtualClient) {
                if (hasDedupNodes) {
                    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                }
                else {
                    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
                }
            }
        }
        // hide always all pages after this
        pageMap[Page.FINISH_PAGE] = -1;
        wizard.setNewPageMap((int[]) pageMap.clone(),
                             create ? 0 : 1);
    }

    /**
     * Routes out of the VCB page, chosen by traditional versus image-level backup and by dedup
     * nodes. Plug-in pages change only the traditional, no-dedup case, where backup type leads to
     * pluginPageIdx instead of properties. The map is installed with -3 as the second argument.
     */
    protected void updatePageMapAtConfigVcbClientPage() {
        // this page is only shown for vm machine
        if (!isPluginWizardFetched()) {
            if (isTraditionBackup()) { //traditional vcb
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
                if (hasDedupNodes) {
                    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                }
                else {
                    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                    setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
                }
            }
            else { //vcb image level
                // Image-level hides backup type: 3 -> 4 -> 5 -> 6 with dedup nodes, 3 -> 5 -> 6
                // without.
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
                if (hasDedupNodes) {
                    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
                }
                else {
                    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
                }
            }
        }
        else { //plug-in pages
            if (isTraditionBackup()) { //traditional vcb
                pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
                if (hasDedupNodes) {
                    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                }
                else {
                    pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = getPluginPageIdx();
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                    setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
                }
            }
            else { //vcb image and file level
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
                if (hasDedupNodes) {
                    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
                }
                else {
                    pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
                    pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                    pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
                }
            }
        }
        wizard.setNewPageMap((int[]) pageMap.clone(), -3);
    }

    /**
     * Routes from the backup type page into the plug-in pages, through the dedup page only when
     * dedup nodes exist and the plug-in supports dedup. Example with both: 2 -> 4 -> 11 by
     * default, with 4 as the page before the plug-in.
     */
    protected void updatePageMapAtBackupTypePage() {

        if (hasDedupNodes) {
            if (pluginSupportDedup) {
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE;
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = getPluginPageIdx();
                setPageBeforePluginIdx(Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE);
            }
            else {
                pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = getPluginPageIdx();
                setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
            }
        }
        else {
            pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = getPluginPageIdx();
            setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE);
            pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = -2;
            pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
        }

        // When modifying a vcb client changed to traditional backup,
        // the furthest page is the current page
        if (!create && isVCB && getVirtualClientBackupType().equals(NetWorkerConstants.GTV_TRADITIONAL_BACKUP)) {
            // When modifying a VCB client switched to traditional backup, the current page becomes
            // the furthest page. getVirtualClientBackupType must be non-null here, because equals
            // is called on it.
            wizard.setFurthestPage(wizard.getCurrentPage());
        }
        wizard.setNewPageMap((int[]) pageMap.clone(), -3);
    }

    /**
     * Routes out of the dedup page. Traditional backup goes on to properties, or to the plug-in
     * pages once fetched, and hides the VCB level page. Other backups pass through the VCB level
     * page to properties, with or without plug-ins.
     */
    protected void updatePageMapAtDedupPage() {
        if (!isPluginWizardFetched()) {
            if (isTraditionBackup()) { //traditional backup
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                setPageBeforePluginIdx(Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE);
            }
            else {
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
            }
        }
        else { //plug-in pages
            if (isTraditionBackup()) { //traditional vcb
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = getPluginPageIdx();
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
                setPageBeforePluginIdx(Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE);
            }
            else { //vcb image and file level
                pageMap[Page.SPECIFY_DE_DUPLICATION_OPTION_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
                pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
            }
        }

        wizard.setNewPageMap((int[]) pageMap.clone(), -3);
    }

    /**
     * Adds the list from getDedupNodeList to the domain of the dedup node field in meta, and sets
     * hasDedupNodes to whether that list exists. Most page-map methods here branch on that flag.
     */
    protected void setDedupNodeDomain(GtObject meta) {
        // Fill in all the valid Dedup nodes
        GtAttr dispAttr = (GtAttr) meta.getAttrList().getAttr("display_desc");

        // The XPath query gives the domain of the dedup node field on the dedup page
        GtAttr domainAttr = GtPath.newInstance()
                        .selectAttrs(dispAttr,
                                     "/display_desc/attribute_display/components/page_enable_dedup/components/wizard_base.Avamar De-duplication node")
                        .findAttr("domain");
        // Reset first, so a null list leaves the flag false even if it was true before.
        hasDedupNodes = false;
        GtValueList vl = getDedupNodeList();
        if (vl != null) {
            domainAttr.addValueList(vl);
            hasDedupNodes = true;
        }
    }

    /*
     * Get the enable dedup flag from the page
     */
    public boolean isDedupBackupEnabled() {
        // The first value under /wizard_base/De-duplication backup in the panel attribute gives
        // the boolean.
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.De-duplication backup");
        return GtPath.newInstance().selectFirstValue(attr, "/wizard_base/De-duplication backup").getBooleanValue();
    }

    /*
     * Get the dedup node host name from the page
     */
    public String getDedupNodeName() {
        // Returns null when the panel lacks the field or the field holds no value.
        GtValue val = null;
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.Avamar De-duplication node");
        if(attr != null) {
            val = GtPath.newInstance().selectFirstValue(attr, "wizard_base/Avamar De-duplication node");
        }
        return (val != null ? val.getStringValue() : null);
    }
}
