package COM.ralvarex.networkerold.recover;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.util.Map;

public class RecoverWizard81 extends RecoverWizard {

    /**
     *   a flag indicating whether we are saving the recover resource or launching
     *   it. It is passed to the remote agent and decides the furthest page stored.
     */
    public boolean isSaveDialog = false;


    /**
     *   a flag indicating whether we are to exit when the close button is pressed
     *   or not
     */
    public boolean exitOnClose = true;


    public static String[] wizardCommonPages = {
        NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE,
        NetWorkerConstants.GTA_NWRECWIZ_PAGE_GET_VOLUME_INFO_TITLE,
        NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_TITLE,
        NetWorkerConstants.GTA_NWRECWIZ_PAGE_CHECK_RESULTS_TITLE
    };


    /**
     *   constructor
     *   @param node RapResourceNode
     *   @param clientName String
     *   @param type RecoverWizardTypes
     */
    public RecoverWizard81(RapResourceNode node, GtAttr resid, String clientName, RecoverWizardTypes type ) {
        super(node, resid, clientName, type);


        // The common pages must exist before the indices are computed and before the wizard is
        // registered in openWizards.
        createCommonPages();
        // The parameter is not read; the page field is used instead.
        initializePluginIdx(page);
        openWizards.put(node, this);
    }


    /**
     *   This method is provided to allow the page position
     *   indices to be initialized. Page position indices must be
     *   initialized in the wizard base class's constructor, but the
     *   subclasses need to be able to specify which pages are to be
     *   "lumped together", into non-plugin and plugin pages.
     *   @param Page commonPage
     */
    public void initializePluginIdx(Page commonPage) {
        // The plugin index starts just past the common pages, so plugin pages are numbered after
        // the four common ones.
        pluginPageIdx = page.getSize();
        /**
            *  the get_volume_info page is always right after the
            *  plugin pages
            */
        pageAfterPlugin = page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_GET_VOLUME_INFO_TITLE);
        /**
            *  the select client page is always right before the
            *  plugin pages
            */
        pageBeforePlugin = page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE);
        reviewPageIdx = page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_TITLE);
        checkResultsPageIdx = page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_CHECK_RESULTS_TITLE);
    }


    /**
     *   Get the meta object needed to create the data entry window
     *   @return GtObject --  a   meta object describing the GUI
     *   @throws Exception
     */
    @Override
    public GtObject getWizardMeta() throws Exception {
        GtObject meta = Util.getGuiMetaObject(RecoverWizard81.class, "/oily/nwadmin/meta", "nw_recover_wizard_81");
        GtPath gtpath = GtPath.newInstance();
        if( isModify() ) {
             // modification of existing recover only, so make the
             // source client name r/o
             GtAttr attr = gtpath.selectFirstAttr( meta, "/attr_desc/wizard_base/attr_desc/name/flags");
             // Only the first value of the flags attr is changed; this assumes the meta defines
             // name flags with at least one value.
             GtValue val = (GtValue) attr.getValueList().get( 0 );
             val.setStringValue("ro");
        }

        Rebrand.convertObject(meta, null);
        return meta;
    }


    /**
      *  Handles all the actions performed in the wizard
      *  The actions include Help, Next, Back, Finish, Cancel .. empty
      *  that is selecting any page that is not visible yet
      * @param e
      */
    @Override
    public void gtActionPerformed(GtActionEvent e) {


        // Someone has signed off. Close down the window.
        if(wizard == null || e.getCommand().equals("info_signed_off")) {
            // The base handler is skipped on sign-off or when no wizard exists.
            return;

        }

        if (e.isCommand("browse_is_supported")) {
            Map<String, Object> map = (Map<String, Object>) e.getData();
            // The browse data map is filled in before the command dispatch below, and the event
            // still falls through to it and to the base handler.
            map.put("filesystem type", srcOS.toLowerCase().startsWith("windows") ? "windows" : "unix");
        }

        if (e.getCommand().equals(GwtWizard.NEXT_BUTTON)) {
            if (!postProcessCurrentPage(e)) {
                e.cancelEvent();
            } else {
                preProcessNextPage(e);
            }

        }
        else if(e.getCommand().equals(GwtWizard.BACK_BUTTON)) {
            preProcessPreviousPage(e);
        } else if (e.getCommand().equals("click") &&
              e.getName().equals("Sidebar")) {
            if(e.getData().equals("page_check_results")) {
                processFinishPage();

            }
            else {
                if (preProcessSidebarClickedPage(e)) {
                    // going to the run recover page reads in the review contents
                    if( e.getData().equals(NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_SIDEBAR) ){
                        super.processReviewPage();
                    }

                }

            }
        }
        else if(e.getCommand().equals(GwtWizard.CLOSE_BUTTON)) {
            // if we are come from check results page, then close wizard
            if (wizard.isFinishPage() && wizard.getCurrentPage() == checkResultsPageIdx) {
                postProcessCurrentPage(e);
                closeConnection();
            } else if (!exitOnClose) {
                e.cancelEvent();
            } else {
                String exitButton = popupExitDialog();
                if( exitButton.equals(NetWorkerConstants.GTV_SAVE_BUTTON) ){

                    if (!isValidRecoverResource()) {
                        e.cancelEvent();
                    } else {
                        // set the flag so that the plugin know we are
                        // going to save the  resource
                        processReviewPage(); // so the resource is read in
                        isSaveDialog = true;
                        if( !processRecoverWizardActions() ){ // commit the recover entry
                            e.cancelEvent();
                        } else {
                            closeConnection();
                        }
                        isSaveDialog = false;
                    }
                }
                else if( exitButton.equals(NetWorkerConstants.GTV_DONT_SAVE_BUTTON) ){
                    closeConnection();
                }
                else { // also covers the case when user press Cancel button
                    e.cancelEvent();
                }
            }
        } else if(e.getCommand().equals(NetWorkerConstants.GTV_RUN_RECOVER_BUTTON)) {
            if( processCurrentPage(e) ) {
                if( !processRecoverWizardActions() ) { // commit the recover entry and launch the recover
                    e.cancelEvent();
                } else { // recover launch is ok
                    preProcessNextPage(e);
                }
            }
            else {
                e.cancelEvent();
            }

        } else if(e.getCommand().equals(NetWorkerConstants.GTV_SCHEDULE_RECOVER_BUTTON)) {
            if( !processRecoverWizardActions() ) { // commit the recover entry
                e.cancelEvent();
            }
            else {
                closeConnection();
            }
        } else if (e.getCommand().equals(NetWorkerConstants.GTV_CANCEL_RECOVER_BUTTON)) {
            if( !cancelRecover() ) { // cancel the recover
                e.cancelEvent();
            }
            else {
                // Instead of calling preProcessPreviousPage, just enable back button and unfreeze the sidebar
                wizard.enableWizardButton(GwtWizard.BACK_BUTTON);
                wizard.unfreezeSidebar();
            }

        } else if (e.getCommand().equals(GwtWizard.FINISH_BUTTON)) {
            if (!postProcessCurrentPage(e)) {
                e.cancelEvent();
            }
        } else {
            if( !processCurrentPage(e) ){ // can't go to prev or next page
                e.cancelEvent();
            }
        }

        // The base handler runs for every command, including those cancelled above.
        super.gtBaseActionPerformed(e);
    }


    /**
     *   Validates the resource - source host name is mandatory
     *   @return boolean false if it doesn't exist.
     */
    protected boolean isValidRecoverResource() {
        // A null value, a null string or an all-blank name all count as missing and show a modal
        // error.
        GtValue name = getValueForAttr(wizard, "wizard_base.client", "client" );
        if( name == null || name.getStringValue() == null ||
            name.getStringValue().trim().length() == 0) {
            GwtDialog dialog = new GwtDialog(node.getServiceProvider(),
                                             I18N.JI18N(2902,"Error"),
                                             true,
                                             I18N.JI18N(145108,"Source Host Name is required"));
            dialog.show();
            return false;
        }
        return true;
    } // isValidRecoverResource()



    /**
     *   base implementation of getCommonPages
     */
    @Override
    protected String[] getCommonPages() {
        return wizardCommonPages;
    }


    /**
     *   returns the common page with the given name
     *   @param name String
     *   @return RecoverCommonPage if found, null otherwise
     */
    public RecoverCommonPage getPageByName(String name) {
        // An unknown name makes getPageIndex return an index that may fall outside the array, so
        // the result can be an exception rather than null.
        return (commonPages[page.getPageIndex(name)]);
    }


    /**
     *   base implementation of createCommonPages
     */
    @Override
    protected void createCommonPages() {
        commonPages = new RecoverCommonPage[page.getSize()];

        commonPages[page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)] = new RecoverSelectClientPage(this);
        commonPages[page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_GET_VOLUME_INFO_TITLE)] = new RecoverGetVolumeInfoPage(this);
        commonPages[page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_TITLE)] = new RecoverRunRecoverPage(this);
        commonPages[page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_CHECK_RESULTS_TITLE)] = new RecoverCheckResultsPage(this);
    }


    /**
     *   base implementation of initializeCommonPages
     */
    @Override
    protected void initializeCommonPages(GtObject defaultObj) {
        commonPages[page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)].init(defaultObj);
        commonPages[page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_GET_VOLUME_INFO_TITLE)].init(defaultObj);
        commonPages[page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_TITLE)].init(defaultObj);
        commonPages[page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_CHECK_RESULTS_TITLE)].init(defaultObj);
    }

    /**
     *   gets a CreateRecoverAction action
     */
    @Override
    public CreateRecoverAction getCreateRecoverActionClass() {
        return(new RecoverClient81Action());
    }


    /**
     *   Enable/disable the close button based on the state.
     *   @param  enable
     */
    @Override
    public void enableDisableCloseButton( boolean enable) {
        // Only the flag is stored; the close handler consults it on the next close.
        exitOnClose = enable;
    }


    /**
     *   this class performs the save
     */
    public class RecoverClient81Action extends CreateRecoverAction {

        protected String recoverName = null;
        protected GtAttrList pluginAttrs;
        protected String pluginReviewContents;


        /**
         *   returns the action's name
         *   @return String
         */
        @Override
        public String getName() {
            return (isCreate() ? "Create Recover" : "Modify Recover");
        }


        /**
         *   returns the action's title
         *   @return String
         */
        @Override
        public String getActionTitle() {
            if( isCreate() ) {
                return I18N.JI18N(141557, "Adding new recovery");
            } else {
                return I18N.JI18N(141558, "Modifying recovery");
            }
        }


        /**
         *   returns the priority for the action class
         *   @return int
         */
        @Override
        public int getPriority() {
            return 1000;
        }

        /**
         *   returns the contents of what is about to be created/modified
         *   @return String
         */
        @Override
        public String getReviewContents() {

            // The agent's review summary is appended unescaped inside this HTML table, so it must
            // already be table-row markup.
            StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");

            results.append(((RecoverCommonPage)getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)).getReviewContents());
            if( getRemoteAgent() != null ){
                // the review contents
                if (getRemoteAgent().showRequiredVolumesPage()) {
                    results.append(((RecoverCommonPage)getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_GET_VOLUME_INFO_TITLE)).getReviewContents());
                }
                String pluginSummary = getRemoteAgent().getRecoverReviewContents();
                if (pluginSummary != null) {
                    results.append(pluginSummary);
                }
            }
            results.append("</table>");
            return (results.toString());
        }



        /**
         * Merges src into destination. Attrs missing from destination are added;
         * for existing ones, string values are appended, attr lists are merged
         * recursively and other values are added to the value list.
         */
        public void combineAttrLists(GtAttrList destination, GtAttrList src) {
            // A null or empty src leaves destination unchanged; a null destination is not checked.
            if (src == null || src.size() == 0) {
                // Nothing to add from src
                return;
            }

            for (int i = 0; i < src.size(); i++) {
                GtAttr srcAttr = (GtAttr) src.elementAt(i);
                GtAttr destAttr = destination.getAttr(srcAttr.getName());
                if (destAttr != null) {
                    // Type 6 values are joined with a space onto the first destination value, so
                    // merging the same name twice concatenates the strings rather than keeping two
                    // values. Only value 0 of src is read.
                    if (destAttr.getType() == 6) {
                        GtValue val = destAttr.getValueList().valueAt(0);
                        val.setStringValue(val.getStringValue() + " " + srcAttr.getValueList().valueAt(0). getStringValue());
                    } else if (destAttr.getType() == 9) {
                        GtAttrList alwdsrc = srcAttr.getValueList().valueAt(0).getAttrListValue();
                        GtAttrList alwddest = destAttr.getValueList().valueAt(0). getAttrListValue();
                        combineAttrLists(alwddest, alwdsrc);
                    } else {
                        //add srcAttr's valueList to destination
                        destAttr.addValueList(srcAttr.getValueList());
                    }
                } else {
                    // The src attr object itself is added, not a copy, so later in-place edits
                    // through destination also show through src.
                    destination.addAttr(srcAttr);
                }
            }
        }


        /**
         *   doubles a '\' at the start or end of the string values so the
         *   oily parser reads them correctly. Attr lists are processed
         *   recursively.
         *
         *   @param attr GtAttr
         */
        public void patchWizardDataForOilyParser(  GtAttr attr ){

            // Type 6 is handled as a string attr and type 9 as an attr-list attr, the same type
            // codes combineAttrLists relies on. Other types are left untouched.
            if( attr.getType() == 6 ){
                if( attr.getValueList() == null )
                    return;
                GtValueList vl = attr.getValueList();
                for( int i = 0; i < vl.size(); i++ ){
                    GtValue val = vl.valueAt(i);
                    String st = val.getStringValue();
                    if( st != null && st.length() > 0 ){
                        // A leading and a trailing backslash are each doubled once. For example
                        // "\dir\" becomes "\\dir\\", and "\" alone becomes "\\\" because both
                        // checks match. Calling this twice on the same attr doubles again.
                        if( st.startsWith("\\") ){
                            st = "\\" + st;
                        }
                        if( st.endsWith("\\")){
                            st = st + "\\";
                        }
                        val.setStringValue(st);
                    }
                }
            }
            else if( attr.getType() == 9 ){
                if( attr.getValueList() == null )
                    return;
                GtValueList vl = attr.getValueList();
                for( int i = 0; i < vl.size(); i++ ){
                    GtAttrList al = vl.valueAt(i).getAttrListValue();
                    // This recursion mutates the nested values in place, so the attr passed in is
                    // changed for every holder of it.
                    for( GtAttr thisAttr : al ){
                        patchWizardDataForOilyParser( thisAttr ); // recurse down
                    }
                }
            }
        }

        /**
         *   performs whatever action is intended to do
         *   @return String result of this action
         *   @throws Exception
         */
        @Override
        public String invokeAction() throws Exception {
            GtAttrList al = null;

            GtAttrList destination = new GtAttrList();

            GtAttr recvContentsAttr = null;

            al = ((RecoverCommonPage)getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)).getPageAttrs();
            combineAttrLists(destination, al);
            al = ((RecoverCommonPage)getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_TITLE)).getPageAttrs();
            combineAttrLists(destination, al);
            if( isModify() ) {
                // Modify must carry the existing resource identifier so that handleResource
                // updates the resource instead of creating a new one; create passes true for the
                // last argument.
                GtAttr resid = defaultValues.getAttr("resource identifier");
                destination.addAttr(resid);
            }
            // Setting the "recover requestor".
            GtAttr attr = new GtAttr("recover requestor",
                                     new GtValue(node.getServiceProvider().getCurrentUser()));
            destination.addAttr(attr);

            // Without a remote agent the resource holds only the client and run-recover page
            // attrs, the requestor and the furthest page; no recover command is set.
            if( getRemoteAgent() != null ){
                // the attrs
                if (getRemoteAgent().showRequiredVolumesPage()) {
                    al = ((RecoverCommonPage)getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_GET_VOLUME_INFO_TITLE)).getPageAttrs();
                    combineAttrLists(destination, al);
                }
                // The argument is false when saving, so the agent knows the resource is being
                // stored rather than launched.
                attr = getRemoteAgent().getWizardDataAttr(!isSaveDialog);
                if( attr != null ){
                    patchWizardDataForOilyParser(attr);
                    al = new GtAttrList();
                    al.addAttr(attr);
                    combineAttrLists(destination, al);
                }

                String agentCmd = getRemoteAgent().getRecoverCommandLineOptions();
                if( agentCmd != null ){
                    al = new GtAttrList();
                    al.addAttr( new GtAttr("recover options", new GtValue(agentCmd)));
                    // The options are merged into destination before they are rewritten, so the
                    // remove and replace helpers edit the value already stored under "recover
                    // options".
                    combineAttrLists(destination, al);
                    /* If the "-S" parameter is set for NDMP recover manually,
                         * the -a parameter should be removed and -d become -m.
                         */
                    if (agentCmd.contains("-S")) {
                        String recoverCmd = getRemoteAgent().getRecoverCommandName();
                        if ((recoverCmd != null) &&
                            (recoverCmd.equals("nsrndmp_recover") ||
                             recoverCmd.equals("nsrnassnap_recover"))) {
                            removeCommandOption(destination, "-a");

                            // Rename -d to -m
                            if (recoverCmd.equals("nsrndmp_recover")) {
                                // The trailing spaces in "-d " and "-m " keep the replace from
                                // touching options that merely begin with "-d". String.replace
                                // changes every occurrence, not just the first.
                                replaceCommandOption(destination, "-d ", "-m ");
                            }
                        }
                        else if ((recoverCmd != null) && recoverCmd.equals("recover")) {
                            removeCommandOption(destination, "-c");
                        }
                    }
                }

                // this stdin if it's not null
                String stdin = getRemoteAgent().getRecoverStandardIn();
                // A null or empty stdin still produces an empty "recover stdin" attr, and only in
                // that case are the agent's recover contents attached under wizard data.
                if( stdin == null || stdin.equals("") ){
                    // add an empty recover stdin string to the destination
                    al = new GtAttrList();
                    al.addAttr(new GtAttr("recover stdin", 6));
                    combineAttrLists(destination, al);
                    GtValueList recoverContents = null;
                    recoverContents = getRemoteAgent().getRecoverContents();
                    if( recoverContents != null ){
                        recvContentsAttr  = new GtAttr("recover contents", 6);
                        recvContentsAttr.addValueList(recoverContents);
                        patchWizardDataForOilyParser(recvContentsAttr);
                    }
                } else {
                    al = new GtAttrList();
                    al.addAttr( new GtAttr("recover stdin", new GtValue(stdin)));
                    combineAttrLists(destination, al);
                }

                attr = new GtAttr("recover command", new GtValue(getRemoteAgent().getRecoverCommandName()));
                destination.addAttr(attr);
            }

            al = new GtAttrList();

            /**
             *   determine the furthest page
             */
            al.addAttr( new GtAttr("furthest page", new GtValue((isSaveDialog ?
                wizard.getFurthestPage() :
                (pageMap[reviewPageIdx] == -1 ? page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_TITLE) :
                                                page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_CHECK_RESULTS_TITLE))))));

            if( recvContentsAttr != null ){
                al.addAttr(recvContentsAttr);
            }

            // The furthest page and recover contents are nested as "wizard data" > "wizard_base"
            // before merging, so they combine with any "wizard data" the remote agent supplied
            // earlier.
            attr = new GtAttr("wizard_base", new GtValue(al));
            al = new GtAttrList();
            al.addAttr(attr);
            attr = new GtAttr("wizard data", new GtValue(al));
            al = new GtAttrList();
            al.addAttr(attr);
            combineAttrLists(destination, al);

            // send the wizard data as a single string value
            attr  = destination.findAttr("wizard data");
            if (attr != null) {
                attr = new GtAttr("wizard data", new GtValue(attr.getValueList().valueAt(0).getAttrListValue().getAsString()));
                destination.addAttr(attr);
            }

            GtObject resource = new GtObject();

            resource.addAttrList(destination);
            handleResource( getRecoverResourceMeta(), resource, "NSR recover", ! isModify());

            return I18N.JI18N(95010, "Successfully commit the recover resource");
        }

        private void replaceCommandOption(GtAttrList destination, String option, String replacement) {
                GtValue val = destination.getSingleValueForAttr("recover options");
                if (val != null) {
                       val.setStringValue(val.getStringValue().replace(option, replacement));
                }
        }
        /**
         * This function get the GtValue that correspond to the Attr "recover options" 
         * and from whithin this attribute it removes the passed option. 
         * The passed options is considered as a token (values of options are specefied after space).
         * For example attrList could contain between others Attr "recover options" with the value "-R host.example -g test -f".
         * Calling removeCommandOption(destination, "-g") would change the option's value to "-R host.example -f".
         * But calling removeCommandOption(destination, "-c") would change nothing, because "-c" is not a token.
         * @param destination
         * @param option
        */
        private void removeCommandOption(GtAttrList destination, String option) {
                GtValue val = destination.getSingleValueForAttr("recover options");
                if (val != null) {
                    String str = val.getStringValue();
                    // Split recover options into tokens
                    String[] tokens = str.split(" ");
                    StringBuilder builder = new StringBuilder();
                    // Put tokens to gether except the one to remove.
                    for (int i = 0; i < tokens.length; i++) {
                        if (!tokens[i].equals(option)) {
                            // Dash tokens are joined with a single separating space; value tokens
                            // are always prefixed with a space, which keeps each value attached to
                            // its option.
                            if (tokens[i].startsWith("-")) {
                                if (builder.length() > 0) {
                                    builder.append(" ");
                                }
                                builder.append(tokens[i]);
                            } else { //values of the option
                                // A non-dash token is dropped only when the token just before it
                                // is the removed option, so "-g test" disappears as a pair. Only
                                // one value is dropped, so for "-g a b" the "b" is kept.
                                if ((i <= 0) || !tokens[i-1].equals(option)) {
                                    builder.append(" ").append(tokens[i]);
                                }
                            }
                        }
                    }
                    val.setStringValue(builder.toString());
                }

        }


        /**
         *   undoes whatever action is intended to do
         *   @return String result of this action
         *   @throws Exception
         */
        @Override
        public String undo() throws Exception {
            return null;
        }

    }


    /**
     *   returns true if the given client is NDMP
     *   @param clientName String
     *   @return boolean
     */
    @Override
    protected boolean isNDMPClient(String clientName) {
        if (clientName != null) {
            Client client = getClient(clientName);
            if (client != null && client.isNDMP())
                return true;
        }
        return false;
    }


    /**
     *   gets whether the client selected is an NDMP client or not
     *   selects the proper page to display in the Required Client Info page
     */
    @Override
    protected boolean isNDMPClient() {
        boolean isNDMP = false;

        // find the client in the client list
        if (isCreate()) {
            String name = ((RecoverSelectClientPage)getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)).getClientName( true );
            isNDMP = isNDMPClient(name);
        }
        else {
            // this is modify
            // get the "ndmp" value that was set when wizardmeta dropped
            GtValue val = getWizardDataValue("ndmp");
            // On modify, NDMP status comes from saved wizard data and is true only for exactly
            // "Yes".
            if (val != null && val.getStringValue().equals("Yes")) {
                isNDMP = true;
            }
        }

        return (isNDMP);
    }


    /**
     *   returns true if the given client is NAS
     *   @param clientName String
     *   @return boolean
     */
    @Override
    protected boolean isNASClient(String clientName) {
        if (clientName != null) {
            Client client = getClient(clientName);
            if (client != null && client.isNAS())
                return true;
        }
        return false;
    }


    /**
     *   gets whether the client selected is an NAS client or not
     *   selects the proper page to display in the Required Client Info page
     */
    @Override
    protected boolean isNASClient() {
        boolean isNAS = false;

        // find the client in the client list
        if (isCreate()) {
            String name = ((RecoverSelectClientPage)getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)).getClientName( true );
            isNAS = isNASClient(name);
        }
        else {
            // this is modify
            // get the "NAS device" value that was set when wizardmeta dropped
            GtValue val = getWizardDataValue("NAS device");
            // NAS status likewise matches only the exact string "Yes".
            if (val != null && val.getStringValue().equals("Yes")) {
                isNAS = true;
            }
        }

        return (isNAS);
    }
}
