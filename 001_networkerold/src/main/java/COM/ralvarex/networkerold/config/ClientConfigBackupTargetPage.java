/*
 * Drives one wizard page that chooses where a client's backups go: the default target,
 * GTV_DATA_DOMAIN_TARGET, or a deduplication node (GTV_AVAMAR_TARGET). init loads the client's
 * current deduplication settings. preProcessPage refreshes the data target pane and the dependent
 * panels, then hands off to processPage, which decides whether Next is enabled and asks the user
 * to confirm a change of an already configured deduplication node. Block-based backup and parallel
 * save streams lock each other, checkpoint restart and the deduplication-node option.
 * getReviewContents sets showCPR, which getPageAttrs reads, so the review must be built first for
 * checkpoint attributes to be submitted.
 */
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
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.util.HashSet;

public class ClientConfigBackupTargetPage extends ClientConfigCommonPage
{   
    /**
     * Warning text built when the user confirms a node change; it is only assigned in processPage
     * and is appended to the review entry for the node target.
     */
    private String dedupWarning = null;
    /**
     * True when the loaded client already had deduplication backup on; only then can a node change
     * trigger the confirmation dialog.
     */
    private boolean cfgDedupNodeBackup = false;
    /**
     * Node name from the loaded configuration, or null when the attribute is missing or has no
     * values.
     */
    private String cfgDedupNode = null;
    private String selDedupNode = null;
    /**
     * Set to true on the first confirmed node change and never set back to false on this page.
     */
    private boolean cfgDedupchgConfirm = false;
    /**
     * Nodes the user has already confirmed, so the dialog is not shown twice for the same node;
     * created only in init when cfgDedupNodeBackup is true, and only read behind that flag.
     */
    private HashSet<String> confirmedNodes;
    /**
     * Computed in getReviewContents from the client backup types and read later by getPageAttrs.
     */
    private boolean showCPR = false;
    
    
    
    public ClientConfigBackupTargetPage(ClientConfigWizard configWizard)
    {
        super(configWizard);
    }
    
    
    /**
     * Returns false when the object has no attribute list; otherwise it records whether
     * deduplication backup was configured and, if so, which node.
     */
    @Override
    public boolean init(GtObject obj)
    {
	GtAttrList defaultValues;
	
	defaultValues = obj.getAttrList();
	if(defaultValues == null)
	{
	    return false;
	}

	// Expects the "De-duplication backup" attribute to be present with at least one value.
	cfgDedupNodeBackup = defaultValues.getAttr("De-duplication backup").getValueList().getFirstValue().getBooleanValue();
	
	if (cfgDedupNodeBackup)
	{
	    // Reset before reading so that a node from an earlier init does not survive when the
	    // attribute is now absent or empty.
	    cfgDedupNode = null;
	    if (defaultValues.getAttr("De-duplication node") != null)
	    {
		GtValueList vl = (defaultValues.getAttr("De-duplication node")).getValueList();
		if (vl != null && vl.size() > 0)
		    cfgDedupNode = vl.getFirstValue().getStringValue();
	    }
	    // A fresh set on each init, so confirmations from a previous load do not carry over.
	    confirmedNodes = new HashSet<String>();
	}
	return true;
    }
	

    /**
     * Returns true at once for Back and sidebar clicks, skipping both the refresh and the
     * validation in processPage.
     */
    @Override
    public boolean preProcessPage(GtActionEvent e)
    {
        // Do nothing if the BACK button or a sidebar link was pressed.
        if (e.getCommand().equals(GwtWizard.BACK_BUTTON) ||
            (e.getCommand().equals("click") && e.getName().equals("Sidebar")))
        {
            return true;
        }
	
        // Refresh the data target options and the dependent panels.
        resetDataTarget();
        configWizard.updateCheckpointRestartPanel();
        configWizard.updateBackupToDiskPanel();
        configWizard.updateDeDuplicationPanel();
        
        GwtWizard wizard = configWizard.getWizard();

        // The next page's comment depends on the client kind; the NDMP check comes first, so a
        // client that also passes isPowersnapClient gets the NDMP comment.
        if (wizard.getNextPageName().equalsIgnoreCase("page_specify_backup_target"))
        {
            if (configWizard.isNDMPClient()) {
                wizard.setPageComment(wizard.getNextPage(),
                                      NetWorkerConstants.GTA_NWCCWIZ_PAGE_SPECIFY_NDMP_BACKUP_TARGET_COMMENT);
            } else if (configWizard.isPowersnapClient()) {
                wizard.setPageComment(wizard.getNextPage(),
                	                      NetWorkerConstants.GTA_NWCCWIZ_PAGE_SPECIFY_BACKUP_TARGET_NOCPR_COMMENT);
	    } else {
                wizard.setPageComment(wizard.getNextPage(),
                	                      NetWorkerConstants.GTA_NWCCWIZ_PAGE_SPECIFY_BACKUP_TARGET_COMMENT);
	    }
        }

        return processPage(e);
    }


    @Override
    public boolean processPage(GtActionEvent e)
    {
        GwtWizard wizard = configWizard.getWizard();
        boolean enable = false;
        GtValue val = null;

        // Data-change events skip the confirmation dialog, so it appears on other events such as
        // Next rather than while the user is still editing the field.
        boolean dataChanged = e.getCommand().equals("dataChanged");

        // The Next button's label is reset to the standard one on every pass.
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);

        String selection = getDataTargetSelection();

        // The default and GTV_DATA_DOMAIN_TARGET choices need no node, so Next is enabled for them
        // unconditionally.
        if (selection.equals(NetWorkerConstants.GTV_DEFAULT_TARGET) ||
            selection.equals(NetWorkerConstants.GTV_DATA_DOMAIN_TARGET))
        {
            enable = true;
        }
        else
        {
            // For the node target, Next stays disabled until the panel holds a node value.
            val = wizard.getPanel().getValueForAttrInPanel(
                "wizard_base.De-duplication node",
                "De-duplication node");
            if (val != null)
            {
                selDedupNode = val.getStringValue();
                enable = true;
                // Example: configured "nodeA", user picks "nodeB": the dialog appears; Yes sets
                // the confirmation flag, builds the warning and remembers "nodeB", so picking it
                // again asks nothing. No disables Next. Picking "nodeA" back never asks.
                if (cfgDedupNodeBackup && !dataChanged && !selDedupNode.equals(cfgDedupNode) &&
			 !confirmedNodes.contains(selDedupNode))
                {
                    Object[] arguments = {cfgDedupNode, selDedupNode};
                    String resp = GwtDialog.questionDialog(configWizard.getConfigServiceProvider(),
                                  GstMessageFormat.format(
                                  I18N.JI18N(73830,
                                  "Confirm the Deduplication node change from [{0}] to [{1}]."),
                                  arguments));
                    if (resp.equals(GwtDialog.YES_BUTTON))
		    {
                        cfgDedupchgConfirm = true;
		        dedupWarning =  GstMessageFormat.format(
				I18N.JI18N(73831,
				"Warning: Deduplication node will be changed from [{0}] to [{1}]."),
				arguments);
		        enable = true;
		        confirmedNodes.add(selDedupNode);
	            }
		    else 
		        enable = false;
	        }
            }
        }

        if (enable)
        {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        }
        else
        {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            // When Next is disabled by a sidebar event, the current page is set to the name
            // carried in the event's data.
            if (e.getName().equals("Sidebar"))
            {
                wizard.setCurrentPage(e.getData().toString());
            }
            configWizard.clearSidebarHyperLinks();
        }
	
        // Block-backup handling runs only on navigation, sidebar or block-backup checkbox events,
        // and only when isNW81 holds for the service provider.
        if (e.isNameIn(new String[] {GwtWizard.NEXT_BUTTON, GwtWizard.BACK_BUTTON, "Sidebar", "wizard_base.Block based backup" }) &&
            NetWorkerUtil.isNW81(configWizard.getServiceProvider()))
        {
            // Toggling block backup after the user has already gone past this page clears the
            // saved page state before the options are reapplied.
            if (e.isName("wizard_base.Block based backup") &&
                (wizard.getFurthestPage() != wizard.getCurrentPage()))
            {
                // Reset the page state if the user has already moved
                // beyond this page (i.e. revising the BBB decision).
                configWizard.clearBackupTargetPageState();
            }

            handleBlockBackupOptionSelection();
        }

        // Parallel save stream handling follows the same event filter but is gated on isNW82
        // instead.
        if (e.isNameIn(new String[] {GwtWizard.NEXT_BUTTON, GwtWizard.BACK_BUTTON, "Sidebar", "wizard_base.Parallel save streams per save set" }) &&
            NetWorkerUtil.isNW82(configWizard.getServiceProvider()))
        {
            handlePSSOptionSelection();
        }

        return enable;
    }


    /**
     * Refuses to leave the page when the node target is chosen with checkpoint enabled and block
     * backup off; it shows an error and returns false.
     */
    @Override
    public boolean postProcessPage(GtActionEvent e)
    {
        GwtWizard wizard = configWizard.getWizard();

        if (!configWizard.isBlockBackupEnabled() &&
            getDataTargetSelection().equals(NetWorkerConstants.GTV_AVAMAR_TARGET) &&
            wizard.getPanel().getObject().getAttrList().
                getSingleValueForAttr("wizard_base").getAttrListValue().
                getSingleValueForAttr("Checkpoint enabled").getBooleanValue())
        {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            if (e.getName().equals("Sidebar"))
            {
                // Sets the current page back to this page's own name, so a sidebar click does not
                // move away.
                wizard.setCurrentPage(configWizard.getWizard().getPageName(configWizard.getWizard().getCurrentPage()));
            }
            configWizard.clearSidebarHyperLinks();
            String errMessage = I18N.JI18N(101785, "Checkpoint restart does not support Avamar deduplication backup");
            GwtDialog.exceptionDialog(configWizard.getConfigServiceProvider(), errMessage);
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /**
     * True once any deduplication node change has been confirmed in processPage.
     */
    @Override
    public boolean getUserConfirmation()
    {
        return cfgDedupchgConfirm;
    }
    
    /**
     * Builds the review text through addReviewItem, one item per setting, and as a side effect
     * recomputes showCPR for getPageAttrs.
     */
    @Override
    public String getReviewContents()
    {
        GwtWizard wizard = configWizard.getWizard();
        StringBuffer results = new StringBuffer();
        GtValue val = null;

        String selection = getDataTargetSelection();

        if (selection.equals(NetWorkerConstants.GTV_DEFAULT_TARGET))
        {
	    // The default target is listed only for clients that are neither NDMP nor NAS.
	    if (!configWizard.isNDMPClient() && !configWizard.isNASClient()) {
                addReviewItem(results, I18N.JI18N(73836, "Deduplication"),
                	      NetWorkerConstants.GTV_DEFAULT_TARGET);
            }
        }
        else if (selection.equals(NetWorkerConstants.GTV_DATA_DOMAIN_TARGET))
        {
            addReviewItem(results, NetWorkerConstants.GTV_DATA_DOMAIN_TARGET, I18N.JI18N(102596, "true"));
            if (NetWorkerUtil.isNW81(configWizard.getServiceProvider()))
            {
                val = wizard.getPanel().getValueForAttrInPanel(
                    "wizard_base.Data Domain interface",
                    "Data Domain interface");
                addReviewItem(results, NetWorkerConstants.GTV_DATADOMAIN_INTERFACE, val.getStringValue());
            }
        }
        else
        {
            val = wizard.getPanel().getValueForAttrInPanel(
                "wizard_base.De-duplication node",
                "De-duplication node");
            String contents = val.toString();
		
	    String dedupWarning = getDedupWarning();
	    // The warning is placed in an Error-classed div so the review shows it as an error beneath
	    // the node name.
	    if (dedupWarning != null)
		contents += "<div class=Error>" + dedupWarning;
                
            addReviewItem(results, NetWorkerConstants.GTV_AVAMAR_TARGET, contents);
        }

	String backupType = configWizard.getClientBackupType();
	String vcBackupType = configWizard.getVirtualClientBackupType();
	// Reset on every call so a value from a previous review does not stick.
	showCPR = false;
	
	if (backupType == null && vcBackupType == null)
	{
	    showCPR = false;
	}
	else 
	{
	    // On a virtual machine, checkpoint rows need the virtual-client type
	    // GTV_TRADITIONAL_BACKUP and the backup type "Filesystem"; elsewhere "Filesystem" alone
	    // suffices. Example: a VM with the traditional type but a null backup type gives false.
	    if (configWizard.isClientOnVirtualMachine())
	    {
	        if (vcBackupType != null && vcBackupType.equals(NetWorkerConstants.GTV_TRADITIONAL_BACKUP))
	        {
		    if ("Filesystem".equals(backupType))
		    {
			showCPR = true;
		    }
	        }
	    } else
	    {
	        if (backupType != null && backupType.equals("Filesystem"))
		{
		    showCPR = true;
		}
	    }
	    
            if (showCPR)
	    {
                // Checkpoint rows appear only when neither block backup nor parallel save streams
                // are on, the same rule getPageAttrs applies.
                if (!configWizard.isBlockBackupEnabled() && !configWizard.isPSSEnabled()) 
                {
                    val = wizard.getPanel().getValueForAttrInPanel(
                        "wizard_base.Checkpoint enabled",
                        "Checkpoint enabled");
                    if (val != null)
                    {
                        addReviewItem(results, I18N.JI18N(74289, "Checkpoint Enabled"),
                                      String.valueOf(val.getBooleanValue() ?
                                                     I18N.JI18N(102596, "true") :
                                                     I18N.JI18N(102597, "false")));
                    }
	    
                    // Granularity is left out for NDMP and NAS clients, while the enabled flag is
                    // still shown.
                    if (!configWizard.isNDMPClient() && !configWizard.isNASClient()) {
                        val = wizard.getPanel().getValueForAttrInPanel(
                            "wizard_base.Checkpoint granularity",
                            "Checkpoint granularity");
                        if (val != null)
                        {
                            addReviewItem(results, I18N.JI18N(80295, "Checkpoint Granularity"), val.toString());
                        }
                    }
                }
	    }
	}

        // Block Backup and Client Direct rows appear only when the plugin supports client direct.
        if (configWizard.pluginSupportClientDirect)
        {
	    if (configWizard.isBlockBackupSupported()) 
	    {
                addReviewItem(results, I18N.JI18N(95406, "Block Backup"),
		String.valueOf(configWizard.isBlockBackupEnabled() ? I18N.JI18N(102596, "true") : 
		I18N.JI18N(102597, "false")));
	    }

	    if (!configWizard.isNDMPClient() && !configWizard.isNASClient()) {
            	val = wizard.getPanel().getValueForAttrInPanel(
                "wizard_base.Client direct",
                    "Client direct");
                if (val != null)
                {
                    addReviewItem(results, I18N.JI18N(87936, "Client Direct"),
                                  String.valueOf(val.getBooleanValue() ?
                                                 I18N.JI18N(102596, "true") :
                                                 I18N.JI18N(102597, "false")));
                }
            }
        }
        // The parallel save stream row shows the wizard's flag, not a panel value.
        if (configWizard.isPSSSupported())
        {
            addReviewItem(results, I18N.JI18N(100861, "Parallel save streams per save set"),
                          String.valueOf(configWizard.isPSSEnabled() ?
                                         I18N.JI18N(102596, "true") : I18N.JI18N(102597, "false")));
        }
	
        // A Pool row is always added, with an empty value when the panel has none.
        val = wizard.getPanel().getValueForAttrInPanel(
            "wizard_base.Pool", "Pool");
            
        if (val != null)
        {
            addReviewItem(results, I18N.JI18N(16479, "Pool"), val.toString());
        }
	else 
	    addReviewItem(results, I18N.JI18N(16479, "Pool"), "");

        return results.toString();
    }


    /**
     * Builds the attributes submitted for this page, copying values from the "wizard_base"
     * attribute list of the panel object.
     */
    @Override
    public GtAttrList getPageAttrs()
    {
        GwtWizard wizard = configWizard.getWizard();
        GtAttrList al = new GtAttrList();
        GtAttr attr;
        GtValue val;
        
        GtAttrList resAl = wizard.getPanel().getObject().getAttrList();
        GtAttrList baseAl = resAl.getSingleValueForAttr("wizard_base").
                                  getAttrListValue();
        
        String selection = getDataTargetSelection();

        // Each target writes both backup flags: default sets both to "No", the Data Domain choice
        // sets only its flag to "Yes", and the node target sets deduplication to "Yes" and copies
        // the node attribute.
        if (selection.equals(NetWorkerConstants.GTV_DEFAULT_TARGET))
        {
            attr = new GtAttr("De-duplication backup", 6);
            attr.addValue(new GtValue("No"));
            al.addAttr(attr);
            attr = new GtAttr("Data Domain backup", 6);
            attr.addValue(new GtValue("No"));
            al.addAttr(attr);
        }
        else if (selection.equals(NetWorkerConstants.GTV_DATA_DOMAIN_TARGET))
        {
            attr = new GtAttr("De-duplication backup", 6);
            attr.addValue(new GtValue("No"));
            al.addAttr(attr);
            attr = new GtAttr("Data Domain backup", 6);
            attr.addValue(new GtValue("Yes"));
            al.addAttr(attr);
            if (NetWorkerUtil.isNW81(configWizard.getServiceProvider()))
            {
                val = wizard.getPanel().getValueForAttrInPanel(
                    "wizard_base.Data Domain interface",
                    "Data Domain interface");
                attr = new GtAttr("Data Domain interface", 6);
                attr.addValue(val);
                al.addAttr(attr);
            }
        }
        else 
        {
            attr = new GtAttr("De-duplication backup", 6);
            attr.addValue(new GtValue("Yes"));
            al.addAttr(attr);
            al.addAttr(baseAl.getAttr("De-duplication node"));
            attr = new GtAttr("Data Domain backup", 6);
            attr.addValue(new GtValue("No"));
            al.addAttr(attr);
        }
        
        // Relies on showCPR from the last getReviewContents call; if none has run, no checkpoint
        // attribute is added.
        if (showCPR)
	{
            if (!configWizard.isBlockBackupEnabled() && !configWizard.isPSSEnabled()) 
            {
                al.addAttr(baseAl.getAttr("Checkpoint enabled"));
	        if (!configWizard.isNDMPClient() && !configWizard.isNASClient()) {
	            al.addAttr(baseAl.getAttr("Checkpoint granularity"));
		}
            }
            else 
            {
                // With block backup or parallel streams on, checkpoint is sent explicitly as false
                // rather than omitted.
                al.addAttr(new GtAttr("Checkpoint enabled", new GtValue(false)));
            }
	}

        // Client direct is sent only when the plugin supports it and the base list holds the
        // attribute; NDMP and NAS clients without block-backup support get it forced to false.
        if (configWizard.pluginSupportClientDirect && baseAl.getAttr("Client direct") != null)
        {
	    if (configWizard.isBlockBackupSupported()) 
	    {
                al.addAttr(new GtAttr("Block based backup", new GtValue(configWizard.isBlockBackupEnabled())));
	        al.addAttr(baseAl.getAttr("Client direct"));
	    }
	    else if (!configWizard.isNDMPClient() && !configWizard.isNASClient())
	    {
                al.addAttr(baseAl.getAttr("Client direct"));
	    } else {
	        al.addAttr(new GtAttr("Client direct", new GtValue(false)));
	    }
        }
        if (configWizard.isPSSSupported())
        {
            al.addAttr(new GtAttr("Parallel save streams per save set",
		      new GtValue(configWizard.isPSSEnabled())));
        }

        // Pool is copied from the base list in every case.
        al.addAttr(baseAl.getAttr("Pool"));
        
        return al;
    }
    

    private String getDedupWarning()
    {
	return dedupWarning;
    }
    
    
    /**
     * Returns the first value of the data target pane; expects the pane attribute to hold at least
     * one value.
     */
    private String getDataTargetSelection()
    {
        GtAttr attr = configWizard.getWizard().getPanel().getAttr("data target pane");
        return attr.getValueList().getFirstValue().getStringValue();
    }


    /**
     * Updates the enabled/disabled state of the data target options.
     * The Avamar deduplication target is disabled if the plugin does not
     * support deduplication or block based backup is enabled; the Data Domain
     * target is disabled if the plugin does not support Data Domain pools.
     * Finally the current selection is re-applied to the panel.
     */
    
    private void resetDataTarget()
    {
        GwtWizard wizard = configWizard.getWizard();
        GtAttr attr;
        GtAttrList al;
        String disableEnableSwitch;
        
        disableEnableSwitch = "enabled";
        if (!configWizard.pluginSupportDedup || configWizard.isBlockBackupEnabled())
        {
            disableEnableSwitch = "disabled";
        }
        
        al = new GtAttrList();
        al.addAttr(new GtAttr(
            disableEnableSwitch,
            new GtValue(NetWorkerConstants.GTV_AVAMAR_TARGET)));
        // Each updateMeta call carries one enable/disable switch for one option, so the two
        // options are updated in separate calls.
        wizard.getPanel().updateMeta(
            new GtAttr("data target pane", new GtValue(al)));
        
        disableEnableSwitch = "enabled";
        if (!configWizard.pluginSupportDDPool)
        {
            disableEnableSwitch = "disabled";
        }
        
        al = new GtAttrList();
        al.addAttr(new GtAttr(
            disableEnableSwitch,
            new GtValue(NetWorkerConstants.GTV_DATA_DOMAIN_TARGET)));
        wizard.getPanel().updateMeta(
            new GtAttr("data target pane", new GtValue(al)));

        al = new GtAttrList();
        // The current selection is re-sent last, so the pane keeps the user's choice after the
        // option states change.
        attr = new GtAttr("select", new GtValue(getDataTargetSelection()));
        al.addAttr(attr);
        wizard.getPanel().updateMeta(
            new GtAttr("data target pane", new GtValue(al)));
    }



    /**
     * Function that handles enabling and disabling of options/fields in the 
     * Specify Backup Target page in response to block based backup feature
     * being enabled or disabled.
     *
     * Note that if PSS has been enabled, nothing is done.
     * If BBB is enabled, then "DFA" option will be checked and made read-only,
     * "Checkpoint restart" and "PSS" will be made read-only and
     * "Deduplication backup" will be disabled.
     * If BBB is disabled, then these options are editable again and
     * "Deduplication backup" is enabled if the plugin supports it.
     */
    protected void handleBlockBackupOptionSelection()
    {
        if (configWizard.isPSSEnabled())
        {
            return;
        }

        boolean isDFAEnabled = true;
        boolean isPSSEnabled = true;
        boolean isCheckpoinRestartEnabled = true;
        boolean isAvamarDedupEnabled = true;

        if (configWizard.isBlockBackupEnabled())
        {
            // Client direct is forced on before it is made read-only below, so it cannot remain
            // off while block backup is on.
            configWizard.getPanel().setValueForAttrInPanel(
                "wizard_base.Client direct",
                new GtValue(true));
            isDFAEnabled = false;
            isPSSEnabled = false;
            isCheckpoinRestartEnabled = false;
            isAvamarDedupEnabled = false;
        }

        configWizard.getPanel().setReadOnlyState(
            !isDFAEnabled, "wizard_base.Client direct");

        // The parallel save stream field is touched only when supported, while the checkpoint
        // fields are set regardless of checkpoint support.
        if (configWizard.isPSSSupported())
        {
            configWizard.getPanel().setReadOnlyState(
                !isPSSEnabled, "wizard_base.Parallel save streams per save set");
        }

        configWizard.getPanel().setReadOnlyState(
            !isCheckpoinRestartEnabled,
            "wizard_base.Checkpoint enabled");
        configWizard.getPanel().setReadOnlyState(
            !isCheckpoinRestartEnabled,  
            "wizard_base.Checkpoint granularity");

        enableDisableAvamarDedupOption(isAvamarDedupEnabled);
    }

    /**
     * Function that handles enabling and disabling of options/fields in the 
     * Specify Backup Target page in response to parallel save streams option
     * selection or de-selection by the user.
     *
     * Note that if BBB has been enabled, nothing is done.
     * 
     * If PSS has been enabled, then "BBB" (if supported) and "Checkpoint
     * restart" (if supported) will be made read-only and "Deduplication backup" 
     * will be disabled.
     *
     * If PSS has been disabled, then these options are editable again and
     * "Deduplication backup" is enabled if the plugin supports it.
     */
    private void handlePSSOptionSelection()
    {
        if (configWizard.isBlockBackupEnabled())
        {
            return;
        }

        boolean isBBBEnabled = true;
        boolean isCheckpoinRestartEnabled = true;
        boolean isAvamarDedupEnabled = true;

        if (configWizard.isPSSEnabled())
        {
            isBBBEnabled = false;
            isCheckpoinRestartEnabled = false;
            isAvamarDedupEnabled = false;
        }

        // Block backup and checkpoint fields are changed only when the wizard reports them
        // supported.
        if (configWizard.isBlockBackupSupported())
        {
            configWizard.getPanel().setReadOnlyState(
		!isBBBEnabled, "wizard_base.Block based backup");
        }

        if (configWizard.isCheckpointRestartSupported())
        {
            configWizard.getPanel().setReadOnlyState(
                !isCheckpoinRestartEnabled,
                "wizard_base.Checkpoint enabled");
            configWizard.getPanel().setReadOnlyState(
                !isCheckpoinRestartEnabled,
                "wizard_base.Checkpoint granularity");
        }

        enableDisableAvamarDedupOption(isAvamarDedupEnabled);
    }

    /**
     * Sends nothing when the plugin lacks deduplication support, leaving the option as
     * resetDataTarget left it, which is disabled in that case.
     */
    private void enableDisableAvamarDedupOption(boolean isAvamarDedupEnabled)
    {
        if (configWizard.pluginSupportDedup)
        {
            GtAttrList al = new GtAttrList();
            String disableEnableSwitch = isAvamarDedupEnabled ? "enabled" : "disabled";
            al.addAttr(new GtAttr(
		disableEnableSwitch,
                new GtValue(NetWorkerConstants.GTV_AVAMAR_TARGET)));
            configWizard.getPanel().updateMeta(
                new GtAttr("data target pane", new GtValue(al)));
        }
    }
}
