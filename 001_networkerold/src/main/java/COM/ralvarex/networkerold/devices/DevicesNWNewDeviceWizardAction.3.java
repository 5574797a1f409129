package COM.ralvarex.networkerold.devices;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.RadioButtonGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.SingleTextGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TreeGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

/**
 * Wizard controller for creating backup devices of three kinds: DD Boost, AFTD and Avamar. Every
 * wizard and panel event arrives through gtActionPerformed, which routes it by command, then by
 * current page or attribute name.
 */
public class DevicesNWNewDeviceWizardAction extends BasicAction implements GtActionListener
{
    private GwtWizard wizard;
    private boolean isNW80 = false;
    private boolean isNW81 = false;
	private TreeGtAttrDisplay browseDDTree, browseAFTDTree;
	private boolean noLablingNeeded;
	private GtValueList storageNodes;
	private DeviceDataModel currentDeviceList;
	private AFTDDataModel currentAFTDList;
	private static final String CONFIGURE_BUTTON = I18N.JI18N(16425, "Configure");
    private static final String DEFAULT_DEVICE_NAME = I18N.JI18N(91653, "<Enter a device name>");
	
    /**
     * Sign-on events arrive before the wizard field is checked, so the two tree displays are
     * captured even while no wizard is active. Any exception thrown below is shown in a dialog,
     * and the event is cancelled so the wizard stays on the current page.
     */
    @Override
    public void gtActionPerformed(GtActionEvent event)
    {
        if (event.getCommand().equals("info_signed_on"))
        {
            // Only the device tree and the AFTD browse path tree are kept. Other signed-on
            // components are ignored. The add and remove folder buttons later act on these
            // references.
            if (event.getName().equals("ddomain.device tree"))
                browseDDTree = (TreeGtAttrDisplay) event.getSource();
            else if (event.getName().equals("aftd.browse path"))
                browseAFTDTree = (TreeGtAttrDisplay) event.getSource();
            // Sign-on and sign-off events return without reaching the wizard-null guard or the try
            // block, so they never open an error dialog.
            return;
        }
        else if (event.getCommand().equals("info_signed_off"))
        {
            return;
        }
        
        // The wizard field is set to null once Finish or Cancel is handled, so any late event
        // after that is dropped here.
        if (wizard == null)
            return;
        
        try
        {
            if (event.getCommand().equals(GwtWizard.NEXT_BUTTON))
            {
                // Next is resolved from the page being left, not the page being entered. Each
                // branch prepares and validates the page that will follow.
                if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_pick_type"))
                {
                    if (getPanel().isRadioSelectedInPanel("choose device type",
                            NetWorkerConstants.GTV_TYPE_DDOMAIN))
                    {
                        // A DD Boost device needs a storage node. With an empty list the exception
                        // cancels the Next step, so the wizard stays on the type page.
                        if(storageNodes.size() == 0)
                            throw new Exception(I18N.JI18N(88376,"There are no defined storage nodes on this server."));
                        
                        processChecklistPage();
                    }
                    else if (getPanel().isRadioSelectedInPanel("choose device type",
                            NetWorkerConstants.GTV_TYPE_AFTD))
                    {
                        showAFTDStNodePage();
                        // Neither DD Boost nor AFTD is selected here, so the type is treated as
                        // Avamar.
                        processAFTDStNodePage(false, false);
                    }
                    else
                        processAvamarConfigPage(false);
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_checklist"))
                {
                	processHostPage(event);
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_host"))
                {
                    // The storage unit name is reset before the browse or manual page is prepared,
                    // so that page does not carry a name built from the previous host values.
                    resetStorageUnitName();
                    
                	if (getPanel().isRadioSelectedInPanel("configuration type",
                			NetWorkerConstants.GTV_DDOMAIN_BROWSE))
                		processBrowsePage(event);
                	else
                		processManualPage(event);

                	// If preparing the browse or manual page cancelled the event, the host page is
                	// validated again because the wizard remains on it.
                	if (event.isCanceled())
                	    processHostPage(event);
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_browse"))
                {
                	// When no labeling is needed, the pools page is skipped and the storage nodes
                	// page comes next. The Back handler for the storage nodes page mirrors this
                	// skip.
                	if (!noLablingNeeded)
                	{
	                	showPoolsPage();
	                	processPoolsPage();
                	}
                	else
                	{
                		showStorageNodesPage();
                		processStoragNodesPage();
                	}
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_manual"))
                {
                	if (!noLablingNeeded)
                	{
	                	showPoolsPage();
	                	processPoolsPage();
                	}
                	else
                	{
                		showStorageNodesPage();
                		processStoragNodesPage();
                	}
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_pools"))
                {
                	// Check for valid user entered pool names
                	validateNewPoolNames();

                	// If the selected pools are not enabled for labeling, Next is cancelled and
                	// the wizard stays on the pools page. The storage node radio state is
                	// refreshed only after that page is shown.
                	if(ensureDataDomainPoolsAreEnabledForLabeling())
	                {
	                	showStorageNodesPage();
	                	processStoragNodesPage();
                		handleSNDataChanged("sn_radio_pane");
	                }
                	else 
                		event.cancelEvent();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_storage_nodes"))
                {
                	// The duplicate check and the SNMP preload run only when the storage node
                	// state check passes. Otherwise the wizard stays on the storage nodes page.
                	if (processStNodeEnabledStateForNonAFTD(event))
                    {
                		areThereDuplicateDevices();
                		// The wizard always creates new devices, so it preloads the SNMP page in
                		// create mode, not modify mode.
                		final boolean modifyingDevices = false;
                	    preloadSNMPPage (modifyingDevices);
                	    processSNMPPage();
                    }
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_snmp"))
                {
                	processReviewPage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_st_node"))
                {
                    if (processStNodeEnabledStateForAFTD(event))
                    {
                        // The value of the browse radio button depends on the server version: NW
                        // 8.0 and later use a different constant from earlier versions.
                        if (getPanel().isRadioSelectedInPanel("browse or manual",
                                (isNW80 ? NetWorkerConstants.GTV_BROWSE_AFTD :
                                    NetWorkerConstants.GTV_BROWSE_AFTD_PRE_80 )))
                            processAFTDBrowsePage(event);
                        else
                        {
                            // Manual entry builds the device list itself before the config page is
                            // shown, because the config page works from that list.
                            makeManualAFTDDevices();
                            showAFTDConfigPage();
                            processAFTDConfigPage();
                        }
                    }
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_browse"))
                {
                    // Session limits are checked after the config page has been prepared, so the
                    // check reads the values that page holds.
                    showAFTDConfigPage();
                    processAFTDConfigPage();

                    // Check for valid target and max sessions
                    validateTargetAndMaxSessions(new String[] { "aftd.target sessions", "aftd.max sessions" }, true);
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_config"))
                {
                	// This mirrors the DD Boost flow: when no labeling is needed, the AFTD pools
                	// page is skipped and the wizard goes straight to review.
                	if (!noLablingNeeded)
                	{
 	                    showAFTDPoolsPage();
	                	processAFTDPoolsPage();
                	}
                	else
	                    processAFTDReviewPage();

                    // Check for valid target and max sessions
                    validateTargetAndMaxSessions(new String[] { "aftd.target sessions", "aftd.max sessions" }, true);  
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_pools"))
                {
                	// If the AFTD pools are not enabled for labeling, Next is cancelled and the
                	// wizard stays on the pools page.
                	if(ensureAFTDPoolsAreEnabledForLabeling())
	                    processAFTDReviewPage();
                	else 
                		event.cancelEvent();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_avamar_config"))
                {
                	processAvamarReviewPage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_review"))
                	processFinishPage();
            }
            else if (event.getCommand().equals(GwtWizard.BACK_BUTTON))
            {
                // Back also resolves from the page being left. Each branch re-prepares the page it
                // returns to.
                if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_checklist"))
                    processPickTypePage();
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_host"))
                	processChecklistPage();
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_browse"))
                	processHostPage(event);
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_manual"))
                	processHostPage(event);
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_pools"))
                {
                	// The wizard returns to whichever host configuration path was chosen, browse
                	// or manual. The radio button value decides, not the page history.
                	if (getPanel().isRadioSelectedInPanel("configuration type",
                			NetWorkerConstants.GTV_DDOMAIN_BROWSE))
					{
						showBrowsePage();
						processBrowsePage(event);
					}
                	else
                	{
                		showManualPage();
                		processManualPage(event);
                	}
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_storage_nodes"))
                {
                	// When no labeling was needed, the pools page was skipped on the way forward,
                	// so Back skips it too.
                	if (noLablingNeeded)
                	{
                    	if (getPanel().isRadioSelectedInPanel("configuration type",
                    			NetWorkerConstants.GTV_DDOMAIN_BROWSE))
						{
							showBrowsePage();
							processBrowsePage(event);
						}
                    	else
                    	{
                    		showManualPage();
                    		processManualPage(event);
                    	}
                	}
                	else
                	{
	                	showPoolsPage();
	                	processPoolsPage();
                	}
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_snmp"))
                {
                	showStorageNodesPage();
                	processStoragNodesPage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_st_node"))
                {
                    processPickTypePage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_avamar_config"))
                {
                	processPickTypePage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_browse"))
                {
                    showAFTDStNodePage();
                    processAFTDStNodePage(false, false);
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_config"))
                {
                    // The AFTD config page is reached from either the browse page or the storage
                    // node page with manual entry. The previous page decides where Back goes.
                    if (wizard.getPageName(wizard.getPreviousPage()).equals("devwiz_page_aftd_browse"))
                        processAFTDBrowsePage(event);
                    else
                    {
                        showAFTDStNodePage();
                        processAFTDStNodePage(false, false);
                    }
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_pools"))
                {
                    showAFTDConfigPage();
                    processAFTDConfigPage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_review"))
                {
                	// For DD Boost only the SNMP page is re-processed on the way back. AFTD
                	// returns to the pools page or the config page, depending on the labeling
                	// skip. Avamar also falls into that AFTD branch.
                	if (getPanel().isRadioSelectedInPanel("choose device type",
                			NetWorkerConstants.GTV_TYPE_DDOMAIN))
                		processSNMPPage();
                	else
                	{
                	    if (noLablingNeeded) {
                            showAFTDConfigPage();
                            processAFTDConfigPage();
                        } else {
                            showAFTDPoolsPage();
                            processAFTDPoolsPage();
                        }
                	}
                }
            }
            else if (event.getCommand().equals("click") && event.getName().equals("Sidebar"))
            {
                // The sidebar was clicked, which will bring us to the associated page.
                // May need to throw an exception if current page is invalid
                if (isCurrentPathInvalid((String) event.getData()))
                	throw new Exception (I18N.JI18N(79479, "You must complete the current page before moving."));

                // Switch on the data.
            	if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_PICK_TYPE_SIDEBAR))
            	    processPickTypePage();
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_CHECKLIST_SIDEBAR))
            	    processChecklistPage();
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_HOST_SIDEBAR))
					processHostPage(event);
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_BROWSE_SIDEBAR))
            	{
					// On a sidebar jump the target page is shown first and then prepared, the same
					// order Next uses.
					showBrowsePage();
        			processBrowsePage(event);
            	}
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_MANUAL_SIDEBAR))
            	{
            		showManualPage();
            		processManualPage(event);
            	}
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_POOLS_SIDEBAR))
            	{
					showPoolsPage();
					processPoolsPage();
            	}
            	else if (event.getData().equals(isNW81 ? NetWorkerConstants.GTA_DEVWIZ_PAGE_STORAGE_NODES_SIDEBAR 
            					: NetWorkerConstants.GTA_DEVWIZ_PAGE_STORAGE_NODES_SIDEBAR_PRE_81 ))
            	{
            		// Jumping past the pools page this way still validates pool names, just as
            		// Next from the pools page does.
            		validateNewPoolNames();
            		showStorageNodesPage();
            		processStoragNodesPage();
            	}
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_SNMP_SIDEBAR))
            	{
                	// The duplicate-device check must run before SNMP, because jumping there skips
                	// the storage nodes page, where Next would have run it.
                	areThereDuplicateDevices();
            		processSNMPPage();
            	}
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_ST_NODE_SIDEBAR))
                {
            	    showAFTDStNodePage();
                    processAFTDStNodePage(false, false);
                }
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_BROWSE_SIDEBAR))
                {
                    processAFTDBrowsePage(event);
                }
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_CONFIG_SIDEBAR))
                {
                    showAFTDConfigPage();
                    processAFTDConfigPage();

                    // Check for valid target and max sessions
                    validateTargetAndMaxSessions(new String[] { "aftd.target sessions", "aftd.max sessions" }, true);
                }
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_POOLS_SIDEBAR))
                {
            		showAFTDPoolsPage();
                	processAFTDPoolsPage();
                }
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_AVAMAR_CONFIG_SIDEBAR))
                {
                	processAvamarConfigPage(false);
                }
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_REVIEW_SIDEBAR))
            	{
            		if (getPanel().isRadioSelectedInPanel("choose device type",
            				NetWorkerConstants.GTV_TYPE_DDOMAIN))
            			processReviewPage();
	                else if (getPanel().isRadioSelectedInPanel("choose device type",
	                		NetWorkerConstants.GTV_TYPE_AFTD))
	                        processAFTDReviewPage();
	                else
	                		processAvamarReviewPage();
            	}
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_FINISH_SIDEBAR))
            		processFinishPage();
            }
            else if (event.getCommand().equals("dataSet"))
            {
                // When the AFTD device name still holds its placeholder, the text is highlighted
                // and Next is disabled until a real name is typed.
                if (event.getName().equals("aftd.device_name"))
                {
                    final Object source = event.getSource();
                    
                    if (source instanceof SingleTextGtAttrDisplay)
                    {
                        final SingleTextGtAttrDisplay deviceNameField = (SingleTextGtAttrDisplay) source;
                        final String deviceName = (String) event.getData();
                        
                        if (DEFAULT_DEVICE_NAME.equals(deviceName))
                        {
                            deviceNameField.highlightText();
                            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
                        }
                        else
                        {
                            validateTargetAndMaxSessions(new String[]{"aftd.target sessions", "aftd.max sessions"}, true );
                        }
                    }
                }
            }
            // See if this is from a data changed.
            else if (event.getCommand().equals("dataChanged"))
            {
                // Switch on the name.
                if ( wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_host") &&
                        (event.getName().equals("ddomain.new ddomain name") || 
                         event.getName().equals("ddomain.ost username") ||
                         event.getName().equals("ddomain.ost password") ||
                         event.getName().equals("ddomain.SMT new su")))
                {
                    // The system name or its credentials changed.
                    handleDDSystemNameChanged();
                    
                    // Need to rerun the validation
                    processHostPage(event);
                }
                else if (event.getName().equals("ddomain.device device name"))
                {
                	// The model is updated from the changed value before the page is re-validated.
                	// Reversing the two calls would validate stale data.
                	handleDeviceNameChanged();
                    processBrowsePage(event);
                }
                else if (event.getName().equals("ddomain.manual device name") ||
                         event.getName().equals("ddomain.manual storage unit"))
                {
                    handleManualDeviceChanged(event);
                    processManualPage(event);
                }
                else if (event.getName().equals("ddomain.use new pool"))
                {
                    handlePoolDataChanged(currentDeviceList, "use new pool");
                }
                else if (event.getName().equals("ddomain.snode new"))
                {
                    handleSNDataChanged("snode new");
                }
                else if (event.getName().equals("ddomain.fc hostname"))
                {
                	handleSNDataChanged("ddomain.fc hostname");
                }
                else if (event.getName().equals("ddomain.community string"))
                {
                    processSNMPPage();
                }
                else if (event.getName().equals("aftd.remote user") ||
                        event.getName().equals("aftd.password"))
                    processAFTDStNodePage(true, false);
                else if (event.getName().equals("aftd.manual path"))
                    processAFTDStNodePage(true, false);
                else if (event.getName().equals("aftd.aftd network path"))
                {
                    processAFTDStNodePage(true, false);
                }
                else if (event.getName().equals("aftd.device_name"))
                {
                    // On a name change the session values are rechecked without the true flag used
                    // elsewhere. The exact meaning of that flag is not shown here.
                    handleAFTDConfigDataChanged("aftd.device_name");
                    processAFTDConfigPage();
                    
                    // Check for valid target and max sessions
                    validateTargetAndMaxSessions(new String[] { "aftd.target sessions", "aftd.max sessions" }, false);
                }
                else if (event.getName().equals("aftd.comment"))
                {
                    handleAFTDConfigDataChanged("aftd.comment");
                    processAFTDConfigPage();
                }
                else if (event.getName().equals("aftd.client direct"))
                {
                    handleAFTDConfigDataChanged("aftd.client direct");
                    processAFTDConfigPage();
                }
                else if (event.getName().equals("aftd.target sessions"))
                {
                    handleAFTDConfigDataChanged("aftd.target sessions");
                    processAFTDConfigPage();
                    
                    // Check for a valid target sessions value
                    validateTargetAndMaxSessions(new String[] { "aftd.target sessions" }, true);
                }
                else if (event.getName().equals("aftd.max sessions"))
                {
                    handleAFTDConfigDataChanged("aftd.max sessions");
                    processAFTDConfigPage();
                    
                    // Check for a valid max sessions value
                    validateTargetAndMaxSessions(new String[] { "aftd.max sessions" }, true);
                }
                else if ( wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_avamar_config") && 
                		(event.getName().equals("avamar.name") || 
                				event.getName().equals("avamar.remote user") || 
                				event.getName().equals("avamar.password")) )
                {
                	processAvamarConfigPage(true);
                }
            }
            else if (event.getCommand().equals("treeNodeStartEdit"))
            {
                // Next stays disabled while a browse tree node is being edited, so the wizard
                // cannot move on with an edit still open. It is re-enabled when the edit stops.
                if ( wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_browse") )
                {
                    wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
                }
            }
            // Handle when a tree node stops being edited.
            else if (event.getCommand().equals("treeNodeStopEdit"))
            {
                if ( wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_browse") )
                {
                    wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
                
                    processAFTDBrowsePage(event);
                }
            }
            // See if this is from a data changing.
            else if (event.getCommand().equals("dataChanging"))
            {
                // Each tree edits its own model: the DD Boost tree works on the device list, the
                // AFTD tree on the AFTD list. The last argument marks the AFTD case.
                if (event.getName().equals("ddomain.device tree"))
                    handleTreeNodeChanging(event, currentDeviceList, false);
                else if (event.getName().equals("aftd.browse path"))
                    handleTreeNodeChanging(event, currentAFTDList, true);
            }
            // Handle a selection changed.
            else if (event.getCommand().equals("selectionChanged"))
            {
                // Changing the device type clears both the DD Boost and the AFTD device lists, so
                // devices chosen for the old type do not carry over.
                if (event.getName().equals("choose device type"))
                {
                    clearDevicesTable(true);
                    clearAFTDDevices(true);
                	processPickTypePage();
                }
                else if (event.getName().equals("ddomain.exisiting ddomain name"))
                {
                	handleDDSystemNameChanged();
                	processHostPage(event);
                }
                else if ( event.getName().equals("ddsysname radio") )
                {
                    handleDDSystemNameChanged();
                    processHostPage(event);
                }
                else if (event.getName().equals("ddomain.device results"))
                	handleDevResultsTableSelect();
                else if (event.getName().equals("ddomain.manual device results"))
                	selectManualDeviceTable();
                else if (event.getName().equals("ddomain.device pools"))
                	selectPoolTable(true);
                else if (event.getName().equals("ddomain.use pools"))
                {
                    enableDisablePools(true);
                    processPoolsPage();
                }
                else if (event.getName().equals("ddomain.pools label"))
                    handlePoolDataChanged(currentDeviceList, "pools label");
                else if (event.getName().equals("pools radio"))
                	handlePoolDataChanged(currentDeviceList, "pools radio");
                else if (event.getName().equals("ddomain.use existing pool"))
                    handlePoolDataChanged(currentDeviceList, "use existing pool");
                else if (event.getName().equals("ddomain.device storage nodes"))
                	handleStorageNodeTableSelect();
                else if (event.getName().equals("ddomain.snode pick"))
                {
                	handleSNDataChanged("snode pick");
                }
                else if (event.getName().equals("sn_radio_pane"))
                {
                	handleSNDataChanged("sn_radio_pane");
                }
                else if (event.getName().equals("ddomain.dedicated snode"))
                	handleSNDataChanged("ddomain.dedicated snode");
                else if (event.getName().equals("ddomain.enable fibre channel"))
                {
                	enableDisableFibreChannel();
                    handleSNDataChanged("ddomain.enable fibre channel");
                }
                else if (event.getName().equals("ddomain.gather usage"))
                {
                    enableDisableGatherUsage();
                    processSNMPPage();
                }
                else if (event.getName().equals("ddomain.snmp traps"))
                {
                    enableDisableSNMPTraps();
                    processSNMPPage();
                }
                else if( event.getName().equals("ddomain.device tree") )
                	handleTreeSelected( (GtAttr)event.getData(), false);
                else if (event.getName().equals("configuration type"))
                {
                    // Switching between browse and manual discards the devices already chosen
                    // before the host page is validated again.
                    clearDevicesTable(true);
                    processHostPage(event);
                }
                else if (event.getName().equals("aftd.storage_node"))
                    processAFTDStNodePage(true, true);
                else if (event.getName().equals("aftd.aftd storage is remote"))
                {
                    enableDisableNetworkPath();
                    processAFTDStNodePage(true, false);
                }
                else if (event.getName().equals("browse or manual"))
                {
                    // The browse or manual choice changes which pages follow, so the wizard page
                    // map is rebuilt after the page is re-validated.
                    processAFTDStNodePage(true, false);
                    setWizardPageMap();
                }
                else if (event.getName().equals("aftd.aftd dedicated snode"))
                    processAFTDStNodePage(true, false);
                else if( event.getName().equals("aftd.browse path") )
                	handleTreeSelected( (GtAttr)event.getData(), true);
                else if (event.getName().equals("aftd.aftd pools table"))
                	selectPoolTable(false);
                else if (event.getName().equals("aftd.pools label"))
                {
                	handlePoolDataChanged(currentAFTDList, "pools label");
                	enableDisablePools(false);
                }
                else if (event.getName().equals("aftd.use existing pool"))
                	handlePoolDataChanged(currentAFTDList, "use existing pool");
                else if (event.getName().equals("aftd.aftd config table"))
                	selectAFTDConfigTable();
                else if (event.getName().equals("SMT su pane")) {
                    processHostPage(event);
                } 
            }
            else if ( event.getCommand().equals("treePathChecked") )
            {
            	// Handle tree path checking.
            	if( event.getName().equals("ddomain.device tree") )
            	{
            		handleTreePathChecked(currentDeviceList, "ddomain.device tree",
            							"device tree", "ddomain.device results",
            							"device results");
            		processBrowsePage(event);
            	}
            	else if( event.getName().equals("aftd.browse path") )
            	{
                    // When a path is checked on an earlier page after the user has gone further,
                    // the sidebar is cleared, so the pages already visited can no longer be
                    // reached directly.
                    if (wizard.getFurthestPage() != wizard.getCurrentPage() )
                        wizard.clearSidebar();                        
                    
        			handleTreePathChecked(currentAFTDList, "aftd.browse path", 
        							"browse path", null, null );
                    processAFTDBrowsePage(event);
            	}
            }
            else if ( event.getCommand().equals("treeExpanded") )
            {
            	// Handle tree expansion.
				if( event.getName().equals("ddomain.device tree") )
				{
				    handleTreeExpanded(event, "device tree");
                    processBrowsePage(event);
				}
				else if( event.getName().equals("aftd.browse path") )
				{
				    handleTreeExpanded(event, "browse path");
                    processAFTDBrowsePage(event);
				}
            }
			else if ( event.getCommand().equals(NetWorkerConstants.GTV_CONFIGURED_SMT) &&
					event.getName().equals("ddomain.SMT configured") )
			{
				// The SMTs were configured.
				processHostPage(event);
			}
			else if (event.getSource() instanceof RadioButtonGtAttrDisplay)
			{
				// This check matches any radio button event not handled above. Only the two backup
				// or clone radios are acted on; the rest are ignored.
				if (event.getName().equals("ddomain.backup or clone"))
					handlePoolDataChanged(currentDeviceList, "backup or clone");
				else if (event.getName().equals("aftd.backup or clone"))
					handlePoolDataChanged(currentAFTDList, "backup or clone");
			}
            // Finished.
            else if (event.getCommand().equals(GwtWizard.FINISH_BUTTON))
            {
                // Close the remote agent connection if open.
                closeRemoteAgentConnection();
                
                // Simply refresh the selection.
                getSelectionManager().refreshSelection();
                
                // Wizard is done.
                wizard = null;
            }
            // Cancelled.
            else if (event.getCommand().equals(GwtWizard.CANCEL_BUTTON))
            {
                // Close the remote agent connection if open.
                closeRemoteAgentConnection();

                // Wizard is done.
                wizard = null;
            }
            else if (event.getSource() instanceof ButtonGtOrnamentDisplay)
            {
                if (event.getName().equals("new device"))
                {
                	addManualDevice();
                    processManualPage(event);
                }
                else if (event.getName().equals("remove device"))
                {
                	removeManualDevice();
                    processManualPage(event);
                }
                else if (event.getName().equals("new folder"))
                	addFolder(browseDDTree);
                else if (event.getName().equals("remove folder"))
                {
                	removeFolder(browseDDTree);
                    processBrowsePage(event);
                }
                else if (event.getName().equals("reset to default"))
                	resetTrapTable();
                else if (event.getCommand().equals(CONFIGURE_BUTTON))
                {
                    // Configure runs the wizard actions only after the storage node check passes
                    // for the device type. Avamar has no storage node check.
                    if (isDDBoost()) {
                        if (processStNodeEnabledStateForNonAFTD(event))
                            processWizardActions();
                    } else if(isAFTD()) {
                        if (processStNodeEnabledStateForAFTD(event))
                            processWizardActions();
                    } else if(isAvamar()) 
                        processWizardActions();
                }
                else if (event.getName().equals("new aftd folder"))
                {
                    addFolder(browseAFTDTree);
                }
                else if (event.getName().equals("remove aftd folder"))
                {
                    removeFolder(browseAFTDTree);
                    // After an AFTD folder is removed, the checked paths are handled again so the
                    // device list no longer holds entries under that folder.
                    handleTreePathChecked(currentAFTDList, "aftd.browse path", 
                                    "browse path", null, null );
                    processAFTDBrowsePage(event);
                }
            }
        } // end try
        catch (Exception e)
        {
            // The dialog shows the exception message, for example "You must complete the current
            // page before moving." Cancelling the event keeps the wizard on the current page.
            GwtDialog.exceptionDialog(getServiceProvider(), e);
            event.cancelEvent();
        }
    }

}
