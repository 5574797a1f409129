package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

/**
 * This page is the de-duplication page contained in the client configuration
 * wizard.
 */
public class ClientConfigDedupPage extends ClientConfigCommonPage {
    // This is a container for the warning to be dispalyed on review page
    private String dedupWarning = null;
    // This indicates if there is specified deduplication node
    private boolean cfgDedupNodeBackup = false;
    // This is the currently configured deduplication node name from server. 
    private String cfgDedupNode = null;
    // This is the deduplication node name the user selected in the panel.
    private String selDedupNode = null;
    // This indicates if the user confirms the deduplication node change
    // when there is a currently configured deduplication node.
    private boolean cfgDedupchgConfirm = false;
    
    /**
     * Constructor
     * @param configWizard  client configuration wizard object
     */
    public ClientConfigDedupPage(ClientConfigWizard configWizard) {
        super(configWizard);
    }

    
    /**
     * initialize the dedupNode from the dedup object
     * @param obj        client uber object
     * @return boolean   true if successful
     */
    @Override
    public boolean init(GtObject obj) {
        GtAttrList defaultValues = obj.getAttrList();
        if (defaultValues == null) {
            return false;
        }
        // Unlike the node attribute below, this one is read without null checks, so the object
        // must carry a "De-duplication backup" attribute with at least one value.
        cfgDedupNodeBackup = defaultValues.getAttr("De-duplication backup").getValueList().
            getFirstValue().getBooleanValue();
        // Get the currentlt configured deduplication node name
        cfgDedupNode = null;
        // The configured node starts as null on every init, so an object without a node value
        // leaves no stale name from an earlier object.
        GtAttr attr = defaultValues.getAttr("De-duplication node");
        if (attr != null) {
            GtValueList vl = attr.getValueList();
            // An empty value list leaves cfgDedupNode null, which never equals a selected node and
            // so always counts as a change.
            if (vl != null && vl.size() > 0) {
                cfgDedupNode = vl.getFirstValue().getStringValue();
            }
        }
        return true;
    }

    
    /**
     * This method is executed before processPage() is executed.
     * So far nothing is validated before processPage().
     * @param e               the wizard action event
     * @return boolean        true if successful, false if failed, page not displayed
     */
    @Override
    public boolean preProcessPage(GtActionEvent e) {
        // Pre-processing simply reruns the NEXT-button check, so entering the page can raise the
        // same confirmation dialog as pressing NEXT.
        return processPage(e);
    }

    
    /**
     * This method is executed to process the page data when
     * the NEXT button is pressed on the wizard.
     * @param e               the wizard action event
     * @return boolean        true if successful, false if failed, page not displayed
     */
    @Override
    public boolean processPage(GtActionEvent e) {
	    GwtWizard wizard = configWizard.getWizard();
        boolean enable = false;

	    // A "dataChanged" event comes from editing a field rather than from navigation; the change
	    // dialog is suppressed for it so it only appears when the user tries to move on.
	    boolean dataChanged = e.getCommand().equals("dataChanged");
    
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);    

        if (!configWizard.isDedupBackupEnabled()) {
            // Dedup is not enabled, so allow wizard to continue search for
            // the information on the next page.
            enable = true;
        }
        else {
            // Get the selected dedup node name from the panel
            selDedupNode = configWizard.getDedupNodeName();
            // With dedup enabled but no node selected, enable stays false and NEXT is disabled.
            if (selDedupNode != null) {
                // Yes, it is enabled, make sure although dedup node is selected    
                enable = true;
                // The warning and confirmation are reset on every pass, so reverting to the
                // configured node, or answering NO, drops an earlier confirmation.
                dedupWarning = null;
                cfgDedupchgConfirm = false;
                // Display the dialog if the dedup node is to be changed explicitly
                // by the user.
                if (cfgDedupNodeBackup && !dataChanged && !selDedupNode.equals(cfgDedupNode)) {
                    // A deduplication node is already configured,
                    // check to make sure if this is what the user wants.
                    Object[] arguments = {cfgDedupNode, selDedupNode};
                    String resp = GwtDialog.questionDialog(configWizard.getConfigServiceProvider(), 
                        GstMessageFormat.format(I18N.JI18N(73830, "Confirm the Deduplication node change from [{0}] to [{1}]."), arguments));
                    // Any answer other than YES, including closing the dialog, keeps the user on
                    // this page.
                    if (resp.equals(GwtDialog.YES_BUTTON)) {
                        // Yes, the user explicitly selected a different dedup node
                        cfgDedupchgConfirm = true;
                        // The warning reuses the same two arguments, for example configured
                        // "nodeA" and selected "nodeB", and is shown later on the review page.
                        dedupWarning = GstMessageFormat.format(I18N.JI18N(73831, "Warning: Deduplication node will be changed from [{0}] to [{1}]."), arguments);                     
                        enable = true;
                    }
                    else {
                        // NO, you stay here.
                        enable = false;                    
                    }
                }
            }
        }
        
        // Update the wizard NEXT button based on whether the user
        // has chcked the dedup enable button and/or selected a dedup
        // node if so.
        if (enable) {
            // Enable the NEXT button to proceed
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        }
        else {
            // Disable the NEXT button to prevent proceeding
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            // If the page change happens using the sidebar hyperlinks then
            // automatically display the next page
            if (e.getName().equals("Sidebar")) {
                // When a sidebar link was used, the wizard still moves to the page named in the
                // event data, even though NEXT is disabled.
                wizard.setCurrentPage(e.getData().toString());
            }
            // Clear any of the sidebar hyperlinks
            configWizard.clearSidebarHyperLinks();
        }
        // The returned flag matches the NEXT button state, so a false return also means the page
        // is not left through NEXT.
        return enable;    
    }
    

    /**
     * This method is executed to process the page data after
     * the page has completed the field validation. This is called
     * right before displaying the next page.
     * @param e               the wizard action event
     * @return boolean        true if successful, false if failed, page not displayed
     */
    @Override
    public boolean postProcessPage(GtActionEvent e) {
        // Nothing to process after
        return true;
    }

    
    /**
     * This method identifies whether the definition of this page
     * changes after the user clicks the SAVE button in the wizard.
     * @return boolean   true if user confirmation is required, false otherwise
     */
    @Override
    public boolean getUserConfirmation() {
        // Configure the wizard to popup a warning message if the user selects
        // to change the current deduplication node name and saves it.     
        return cfgDedupchgConfirm;
    }

    
    /**
     * This method returns the contents that is displayed in the REVIEW page.
     * @return String   the contents to be displayed in the review page
     */
    @Override
    public String getReviewContents() {
        GwtWizard wizard = configWizard.getWizard();
        // Generate the item list of all the entries into a string
        // to be displayed in the review page.
        StringBuffer results = new StringBuffer();    
        GtValue val = null;
        // Page attributes
        val = wizard.getPanel().getValueForAttrInPanel("wizard_base.De-duplication backup",
            "De-duplication backup");
        // The review line for the enable flag is added only when the panel has a value for it.
        if (val != null) {
            addReviewItem(results, NetWorkerConstants.GTV_ENABLE_DE_DUPLICATION, 
                (val.getBooleanValue() == true) ? 
                    String.valueOf(I18N.JI18N(102596, "true")) : 
                    String.valueOf(I18N.JI18N(102597, "false")));
        }
        val = wizard.getPanel().getValueForAttrInPanel("wizard_base.Avamar De-duplication node",
            "Avamar De-duplication node");
        // An empty node name adds no review line at all, so any pending warning is not shown
        // either.
        if (val != null && !val.getStringValue().equals("")) {
            String dedupWarning = getDedupWarning();
            String msg = null;
            if (dedupWarning != null) {
                // The warning is appended after the node name inside an Error-styled div, so it
                // shows as an error line under the value.
                msg = val.toString() + "<div class=Error>" + dedupWarning;
            }
            else {
                msg = val.toString();
            }
            addReviewItem(results, NetWorkerConstants.GTV_NSRTYPE_DEDUP, msg);
        }
        return results.toString();
    }

    
    /**
     * This method returns the attribute list that contains all the entries
     * to be finally saved using the SAVE button in the wizard.
     * @return GtAttrList   the page attributes 
     */
    @Override
    public GtAttrList getPageAttrs() {
        GwtWizard wizard = configWizard.getWizard();
        GtAttrList al = new GtAttrList();
        GtAttrList resAl = wizard.getPanel().getObject().getAttrList();
        GtAttrList baseAl = resAl.getSingleValueForAttr("wizard_base").getAttrListValue();
        GtAttr attr = baseAl.getAttr("De-duplication backup");
        if (attr != null) {
            boolean enable = attr.getValueList().getFirstValue().getBooleanValue();
            // The panel's boolean is sent as a "Yes"/"No" string value on a new attribute built
            // for saving.
            GtAttr enableAttr = new GtAttr("De-duplication backup", 6);
            if (enable) {
                enableAttr.addValue(new GtValue("Yes"));
            }
            else {
                enableAttr.addValue(new GtValue("No"));
            }
            al.addAttr(enableAttr);
        }
        // Unlike the enable flag, the node attribute is assumed present; the panel's attribute is
        // renamed in place to the name the server object uses and then added.
        attr = baseAl.getAttr("Avamar De-duplication node");
        attr.setName("De-duplication node");
        al.addAttr(attr);
        return al;
    }
    

    /**
     * This returns the warning to be shown in the review page if it exists
     * @return String   the warning, or null if there is none
     */
    private String getDedupWarning() {
        return dedupWarning;
    }

}
