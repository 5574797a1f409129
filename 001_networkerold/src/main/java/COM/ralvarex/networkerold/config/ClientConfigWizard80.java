/*
 * Runs a multi-page client configuration wizard for both creating and modifying a client.
 * gtActionPerformed sorts each panel event by command and by current or next page name, and hands
 * it to the page objects in commonPages, indexed by the Page constants. The update methods rewrite
 * pageMap, where a page's entry holds the page shown after it, so the route follows the chosen
 * client type (traditional, virtual machine or proxy host) and options. At the end, the nested
 * action classes read the panel, build resources, send them through handleResource and can undo
 * them. State shared across these steps includes defaultValues, appInfo parsed from "KEY=value"
 * application information strings, and the group and snapshot policy lists fetched from the
 * server.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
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
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Adds the 80-level page set, snapshot policy handling and proxy-host application information to
 * ClientConfigWizard; most wizard plumbing (wizard, pageMap, commonPages, defaultValues, create)
 * is inherited.
 */
public class ClientConfigWizard80 extends ClientConfigWizard
{
    /* Page Map to find out which page is set to display for which action	*/
    public static class Page
    {
	    /**
	     * Each constant is both a slot in commonPages and an index into pageMap, so changing a
	     * value moves a page in both places. NUMBER_OF_COMMON_PAGES (16) is one past FINISH_PAGE
	     * and is the default pluginPageIdx, the first index free for plugin pages.
	     */
	    public static final int SELECT_CLIENT_AND_TYPE_80_PAGE   		 = 0;
		public static final int SHOW_CLIENT_AND_TYPE_PAGE        		 = 1;
		public static final int SELECT_BACKUP_TYPE_PAGE          		 = 2;
		public static final int CONFIGURE_VIRTUAL_CLIENT_PAGE    		 = 3;
		public static final int SELECT_VCB_BACKUP_LEVEL   			   	 = 4;
		public static final int CHOOSE_CLIENT_PROPERTIES  			   	 = 5;
		public static final int SPECIFY_BACKUP_GROUP      			   	 = 6;
        public static final int STORAGE_NODE_AFFINITY    			   	 = 7;
		public static final int SPECIFY_BACKUP_TARGET_PAGE		       	 = 8;
		public static final int SELECT_VCB_BACKUP_LEVEL_80 		       	 = 9;
		public static final int SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS = 10;
		public static final int SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS   = 11;
		public static final int SPECIFY_PROXY_HOST_BACKUP_OPTION 	  			    	= 12;
		public static final int SPECIFY_SNAPSHOT_POLICY             			 		= 13;
		public static final int REVIEW_PAGE      					 		= 14;
		public static final int FINISH_PAGE      					 		= 15;
		public static final int NUMBER_OF_COMMON_PAGES                  = 16;
    }

    /**
     * 5 equals Page.CHOOSE_CLIENT_PROPERTIES; handed out by getPageAfterPlugin.
     */
    public static int PAGE_AFTER_PLUGIN = 5;

    /**
     * Priorities returned by the get...Priority methods and used by the action classes'
     * getPriority; among the five, the client action has the lowest value.
     */
    public static final int CLIENT_ACTION_PRIORITY = 1000;
    public static final int GROUP_ACTION_PRIORITY = 2000;
	public static final int SNAPSHOT_POLICY_ACTION_PRIORITY = 3000;
	public static final int POLICY_ACTION_PRIORITY = 4000;
	public static final int PLAIN_CLIENT_ACTION_PRIORITY = 5000;
    

    /* Information used by all constructors */
    public int pageBeforePlugin = 2;
    /**
     * The update methods treat a value of NUMBER_OF_COMMON_PAGES or less, with no plugin wizard
     * fetched, as "no plugin page yet".
     */
    public int pluginPageIdx = Page.NUMBER_OF_COMMON_PAGES;    
    /**
     * Maps each application information key to its values, e.g. "VADP_HOST" to every host listed.
     * It is filled from defaultValues by parseApplicationInfo, merged with page input in
     * addProxyHostAttrs, and turned back into strings by ConvertAppInfoToAttrList.
     */
    private Map<String, String[]> appInfo = new HashMap<String, String[]>();
    
    /**
     * Set by addProxyHostAttrs only when exactly one VADP_HOST is chosen and it is not among the
     * old ones; CreateClient80Action.invokeAction then pushes it to the host's virtual clients.
     */
    protected String newVCenterHost = null; 
    
    /**
     * Recomputed by updateExistingGroupPanel; together with isClientPowerSnapApplicable it decides
     * whether snapshot group fields and the snapshot policy page are used.
     */
    protected boolean pluginSupportPowerSnap = false;
    /**
     * getGroups fills these two lists from one server query, splitting groups on their "snapshot"
     * flag. setWizardSnapShotAttrs and the snapshot policy lookups read snapshotGroups, so they
     * only see groups after getGroups has run.
     */
    protected GtObjectList nonSnapshotGroups = new GtObjectList();
    protected GtObjectList snapshotGroups = new GtObjectList();
	  /**
	   * Replaced with the server's snapshot policies in setWizardSnapShotAttrs and returned as-is
	   * by getExistingSnapPolicies.
	   */
	  protected GtObjectList snapPolicies = new GtObjectList();

	  /**
	   * Server error numbers that handleCreate compares with GtException.getNumber() to decide
	   * whether to ask the user about a client id or to retry.
	   */
	  protected static final int ERR_CLIENTID_MISMATCH=(34);
    protected static final int ERR_DUPLICATE_CLIENTID=(35);



    public ClientConfigWizard80(RapResourceNode node, boolean create)
    {
		super(node, create);
    }
    
    /**
     * Tests the event in a fixed order: Next, Back, sidebar click, dataChanged, selectionChanged,
     * then button names for any other command. Within each group, the first matching page or field
     * wins. Unless the early return is taken, every event, cancelled or not, ends in
     * super.gtBaseActionPerformed.
     */
    public void gtActionPerformed(GtActionEvent evt)
    {
		// Sign-on notices and events arriving before the wizard exists skip everything, the base
		// handler included.
		if (evt.getCommand().equals("info_signed_on") || evt.getCommand().equals("info_signed_off") ||
					wizard == null)
		{
	    	return;
		}
 
		/* page_pk_client_80 is the initial page if Client is not currently running */
		if (evt.getCommand().equals(GwtWizard.NEXT_BUTTON)) 
		{
		    // Leaving the pick client page: validates the host, loads backup type contents and, if
		    // the pick changed, rebuilds the route before the next page is prepared.
		    if (wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client_80"))
		    {
				boolean goNextPage = true;
				//Clear state if not done already 
				isStateClearAlready = false;
				
				checkClientNameAlias();
		
				//check conditions only when Next is clicked
				
				if (!isClientOnVirtualMachine()) 
				{
				    if (!isValidClientHost())
					goNextPage = false;	
				
				
				    else
				    {
					if( ! fetchBackupTypeContents()) 
					{
					    goNextPage = false;
					}
					else
					preProcessNextPage(evt);
				    }	
		    	}
	
				if (goNextPage) 
				{
				    // Only a changed pick rebuilds the route, so returning to this page and
				    // pressing Next unchanged keeps the route already built for it.
				    if (isPickClientChanged()) 
				    {
					postProcessCurrentPage(evt);
					updatePageMapAtPickClientPage();
				    }
	    	   	    preProcessNextPage(evt);
				}
			   	else 
			   	{
				  // Any failed check cancels the Next event rather than moving on.
				  evt.cancelEvent();
				} 
		    }
		    else 
		    if ( wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client") )
		    {
				// The route is rebuilt from the backup type chosen on this page before the page is
				// validated, so a failed validation still leaves the new route in place.
				updatePageMapAtConfigVcbClientPage();
	
				if (!postProcessCurrentPage(evt)) 
				{
		   			evt.cancelEvent();
				}
				else 
				{
		   			preProcessNextPage(evt);
				}
		    }
		    else 
		    if (wizard.getPageName(wizard.getCurrentPage()).equals("page_avail_backup_type"))
		    {
	
				// Plugin pages are fetched only after this page validates; failing to fetch them
				// cancels Next, and otherwise the route is joined to the plugin pages.
				if (postProcessCurrentPage(evt)) 
				{
		   			if (!fetchPluginWizardPages()) 
		   			{
		    		    evt.cancelEvent();
		   			}
		   			else 
		   			{
		   			    updatePageMapAtBackupTypePage();
		  			    preProcessNextPage(evt);
		   			}
				}
		    }
		    else
		    if (wizard.getPageName(wizard.getCurrentPage()).equals("page_sh_client"))
		    {
		    	// The show client page's result is ignored; Next always goes on from here.
		    	postProcessCurrentPage(evt);
				preProcessNextPage(evt);
		    }
		    else 
		    if( wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level_80") )
		    {
	
				// Only the result of validation matters here; no preparation of the next page is
				// done from this branch.
				if (!postProcessCurrentPage(evt)) 
				{
		   			evt.cancelEvent();
				}
		    }
		    else
		    if (wizard.getPageName(wizard.getCurrentPage()).equals("page_specify_backup_target"))
		    {
				// The route is rebuilt from the backup target choice before the page is validated,
				// as on the virtual client page.
				updatePageMapBackupTargetPage();
		
		    	if (!postProcessCurrentPage(evt)) 
				{
		   			evt.cancelEvent();
				}
				else 
				{
		   			preProcessNextPage(evt);
				}
		    }
	    	else 
			if (wizard.getPageName(wizard.getCurrentPage()).equals("page_snapshot_policy"))
	    	{
				if (!postProcessCurrentPage(evt)) 
				{
				    evt.cancelEvent();
				}
				else 
				{
				    preProcessNextPage(evt);
				}				

				
	    	}
	    	else 
			if (wizard.getPageName(wizard.getCurrentPage()).equals("page_sn_affinity"))
	    	{
				// Validates the storage node page but does not prepare the next page here.
				postProcessCurrentPage(evt);
	    	}
		    
		    // any next event call for properties is figured out by next page name
		  	else if (wizard.getPageName(wizard.getNextPage()).equals("page_properties"))
		    {
				preProcessNextPage(evt);
		    }		
		    else if (wizard.getPageName(wizard.getNextPage()).equals("page_groups"))
		    {
				preProcessNextPage(evt);
		    }
		    else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_groups"))
		    {
				updatePageMapAtBackupGroupPage();
				preProcessNextPage(evt);
		    }
		    else 
		    if (wizard.getPageName(wizard.getNextPage()).equals("page_sn_affinity"))
		    {
				preProcessNextPage(evt);
		    }
		    else 
		    if (wizard.getPageName(wizard.getCurrentPage()).equals("page_proxy_host_backup_option"))
		    {
				updatePageMapProxyHostBackupOptionPage();
				preProcessNextPage(evt);
		    
		    }
		}
	
		else if (evt.getCommand().equals(GwtWizard.BACK_BUTTON)) 
		{
	    	// Going back re-enables Next, which the plugin branch of the selectionChanged handler
	    	// may have disabled.
	    	wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
			// Returning to the backup type page or the 80-level VCB level page runs that page's
			// preparation again; the wizard's page index is used directly as the commonPages slot.
			if(wizard.getPageName(wizard.getPreviousPage()).equals("page_avail_backup_type") ||
 	   		   wizard.getPageName(wizard.getPreviousPage()).equals("page_vcb_client_backup_level_80"))
	    	{
				if (!commonPages[wizard.getPreviousPage()].preProcessPage(evt)) 
                {
                    evt.cancelEvent();
                }
	    	} 
	    	// Resets the Next button's label whenever the user steps back.
	    	wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		}
		else if (evt.getCommand().equals("click") && evt.getName().equals("Sidebar")) 
		{
			    // A sidebar jump away from the backup target page first validates that page; if
			    // this fails the event is cancelled and no target page is prepared.
			    if(wizard.getPageName(wizard.getCurrentPage()).equals("page_specify_backup_target"))
			    {
					if (!postProcessCurrentPage(evt)) 
					{
					    evt.cancelEvent();
					}
			    }
			   
			    if (!evt.isCanceled()) 
			    {
				    // The sidebar item's data names the target page, which is mapped here to its
				    // fixed commonPages slot; items not listed get no preparation.
				    if (evt.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PICK_CLIENT_80_SIDEBAR)) 
				    {
						commonPages[0].preProcessPage(evt);
				    }
				    else if (evt.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_SHOW_CLIENT_SIDEBAR)) 
				    {
						commonPages[1].preProcessPage(evt);
				    }
				    else if (evt.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PROPERTIES_SIDEBAR)) 
				    {
						commonPages[5].preProcessPage(evt);
				    }
					else if (evt.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_STORAGE_NODE_AFFINITY_SIDEBAR)) 
				    {
						commonPages[7].preProcessPage(evt);
				    }
				    else if (evt.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_GROUPS_SIDEBAR)) 
				    {
						commonPages[6].preProcessPage(evt);
				    }
					else if (evt.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_CONFIGURE_VCB_CLIENT_SIDEBAR))
					{
						commonPages[3].preProcessPage(evt);
					}
					else if (evt.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_BACKUP_TYPE_SIDEBAR))
					{
						commonPages[2].preProcessPage(evt);
					}
				    else if (evt.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_PROPERTIES_SIDEBAR))
				    {
						commonPages[5].preProcessPage(evt);
				    }
				    else if (evt.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_VCB_CLIENT_BACKUP_LEVEL_80_SIDEBAR)) 
				    {
						commonPages[9].preProcessPage(evt);
				    }
					else if (evt.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_SPECIFY_BACKUP_TARGET_SIDEBAR)) 
				    {
						commonPages[8].preProcessPage(evt);
				    }
					else if (evt.getData().equals(NetWorkerConstants.GTA_NWCCWIZ_PAGE_SNAPSHOT_POLICY_SIDEBAR))
					{
						commonPages[13].preProcessPage(evt);
					} 
			    }
			    wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		}
		else if (evt.getCommand().equals("dataChanged")) 
		{
			// The first client-name edit after Next or a client type change clears state with
			// clearState(false). Later edits skip the clear until the Next handler resets
			// isStateClearAlready.
			if ( evt.getName().equals("wizard_base.name") && 
								wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client_80")) 
			{
			    if(!isStateClearAlready)
			    {
					clearState(false);
					isStateClearAlready = true;
			    } 
	
			    commonPages[0].processPage(evt);
			}
		    // group page	
			else if (evt.getName().equals("wizard_base.group_name") ||
					evt.getName().equals("wizard_base.group_list") ||
		            		evt.getName().equals("wizard_base.client retries") ||
			    		evt.getName().equals("wizard_base.interval") ||
			    		evt.getName().equals("wizard_base.restart window") ||
			    		evt.getName().equals("wizard_base.start time") ) 
			{
				commonPages[6].processPage(evt);
			}	    
			else if (evt.getName().equals("wizard_base.Proxy backup host") 
					&& wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client")) 
			{
				commonPages[3].processPage(evt);
			}	    
		    // storage node page
			else if (evt.getName().equals("wizard_base.storage_node_data") ) 
			{
				commonPages[7].processPage(evt);
			}	    
			else if (evt.getName().equals("wizard_base.physical host") ) 
			{
				commonPages[3].processPage(evt);
			}	    
			else if (evt.getName().equals("wizard_base.save set") &&
					wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level_80")) 
			{
				commonPages[9].processPage(evt);
			}	    
			else if ((evt.getName().equals("wizard_base.esx server list") ||
				 evt.getName().equals("wizard_base.filesystem mount point")) &&
				 wizard.getPageName(wizard.getCurrentPage()).equals("page_proxy_host_filesystem_snapshot_options"))
			{
				commonPages[10].processPage(evt);
			}
			else if ( wizard.getPageName(wizard.getCurrentPage()).equals("page_snapshot_policy")) 
	    	{
				if (!commonPages[13].processPage(evt)) 
				{
				    evt.cancelEvent();
				}
	    	}
	    }
		else if (evt.getCommand().equals("selectionChanged")) 
		{
			// Selection changes are routed by field name and current page; the first matching
			// branch handles the event.
			if (evt.getName().equals("wizard_base.avail_app_data") &&
	      		wizard.getPageName(wizard.getCurrentPage()).equals("page_avail_backup_type") )
			{
			    commonPages[2].processPage(evt);
			}
			else if (evt.getName().equals("sn_radio_pane") &&
	      		 wizard.getPageName(wizard.getCurrentPage()).equals("page_sn_affinity")) 
			{
				commonPages[7].processPage(evt);
			}
			else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_groups") &&
									(evt.getName().equals("wizard_base.group_list") ||
									evt.getName().equals("page_groups"))) 
			{
				commonPages[6].processPage(evt);
			}
			else if ( evt.getName().equals("wizard_base.De-duplication backup") &&
								wizard.getPageName(wizard.getCurrentPage()).equals("page_enable_dedup") )
			{
				// The dedup selection clears the sidebar links and is validated by the backup
				// target page object (slot 8).
				clearSidebarHyperLinks();
				if (!commonPages[8].processPage(evt)) 
				{
					evt.cancelEvent();
				}
			}
			else if ( evt.getName().equals("pick client type pane") && 
								wizard.getPageName(wizard.getCurrentPage()).equals("page_pk_client_80")) 
			{
				// reset all the states when the client type selection changes
				clearState(true);
				isStateClearAlready = true;
			
				commonPages[0].processPage(evt);
			}
			else if ( evt.getName().equals("vcb backup type pane") && 
								wizard.getPageName(wizard.getCurrentPage()).equals("page_cfg_vcb_client") )
			{
				commonPages[3].processPage(evt);
			
			}
			else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level_80")) 
			{
			 	 commonPages[9].processPage(evt);
			}
			else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_specify_backup_target")) 
			{
				if (!commonPages[8].processPage(evt)) 
				{
					evt.cancelEvent();
				}
			}
			else if (evt.getName().equals("wizard_base.configure proxy host for backup") &&
					 wizard.getPageName(wizard.getCurrentPage()).equals("page_proxy_host_backup_option"))
			{
				clearSidebarHyperLinks();
				updatePageMapProxyHostBackupOptionPage();
			}
			else if (wizard.getPageName(wizard.getCurrentPage()).equals("page_snapshot_policy")) 
			{
				if (!commonPages[13].processPage(evt)) 
				{
					evt.cancelEvent();
				}
			}
			else if (evt.getName().equals("vcb backup type pane") && !create &&
	      		 wizard.getPageName(wizard.getCurrentPage()).equals("page_sh_client"))
	    	{
	    		// For a non-VCB client whose remote-agent type is missing or unsupported, the type
	    		// is dropped and the untyped route is built. Unless it is a proxy host, the backup
	    		// type page is then loaded and prepared.
	    		if ((!isVCB) &&
		    		(getRemoteAgentBackupType() == null || 
						 !isSupportedRAConfigType(getRemoteAgentHost(), getRemoteAgentBackupType())))
				{
		   			 setRemoteAgentBackupType(null);
		    		 updatePageMapAtShowPageForNoType(); 
	
			    	if (! isProxyHost()) 
			    	{
	  					 if ( fetchBackupTypeContents()) 
	  					 {
	  	    	 	         commonPages[2].preProcessPage(evt);
	  					 }
	  					 else 
	  				     {
	    				     evt.cancelEvent();
	   					 } 
					}
				}
	    		else 
				if ((!isVCB) && isPluginNeededForModify()) 
				{
					if(getRemoteAgent() == null)
					{
			    		updatePageMapAtShowClientPage();
				
			    		if(! moveIntoPlugin()) 
			    		{
					    	wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
			    			clearSidebarHyperLinks();
					    	evt.cancelEvent();
			    		}
						else 
			    		{
							// The route is rebuilt after moveIntoPlugin, so it reflects whatever
							// plugin state that call left, and the user may then jump as far as
							// the review page.
							updatePageMapAtShowClientPage();
					    	wizard.setFurthestPage(getReviewAndAcceptPage(pageMap));
					    	wizard.setNewPageMap(pageMap, -3);
			    		}				        	
		    		}
		    	}
		   		else 
		   		{
	     			 wizard.setFurthestPage(getReviewAndAcceptPage(pageMap));
	     			 wizard.setNewPageMap(pageMap, -3);
		   		}	
	    	}
		 }
	 	 else if (evt.getName().equals("wizard_base.browse_policy_add") ||
				  evt.getName().equals("wizard_base.retention_policy_add"))
	 	 { 
	     	commonPages[5].processPage(evt);
	     }		    
	 	 else if (evt.getName().equals("wizard_base.snapshot_expiration_policy_add")) 
	        {
		    commonPages[13].processPage(evt);
	     }
	     else if (evt.getName().equals("new esx server button")) 
		{
	     	// show the new esx panel
		    commonPages[10].processPage(evt);
	     }    
	     else if (evt.getName().equals("sn_up_btn") ||
				  evt.getName().equals("sn_down_btn") ||
			      evt.getName().equals("sn_rec_up_btn") ||
				  evt.getName().equals("sn_rec_down_btn")) 
		{
	     	  // All four storage node move buttons are handled by moveStorageNode, which tells
	     	  // them apart by name.
	     	  moveStorageNode(evt.getName());
	     }
	     else if (evt.getName().equals("transport_mode_up_btn") ||
		          evt.getName().equals("transport_mode_down_btn")) 
	     {
		 	moveTransportMode(evt.getName());
	     }

	     // The base handler runs even when the event was cancelled above.
	     super.gtBaseActionPerformed(evt);

	}

	/**
	 * Moves the selected transport mode one place in the panel's ordered list. Any button name
	 * other than the down button counts as up. For example, with [SAN, hotadd(Virtual Proxy),
	 * NBDSSL(Secure Socket IP), NBD(IP)] and hotadd selected, up gives [hotadd(Virtual Proxy),
	 * SAN, NBDSSL(Secure Socket IP), NBD(IP)]. Moving the first entry up or the last down changes
	 * nothing.
	 */
	protected void moveTransportMode(String btnName) 
	{
		boolean up = true;
		
		if (btnName.equals("transport_mode_down_btn")) 
		{
			up = false;
		}
		
		int idx = 0;
		String mode = null;
		String modeCopy  = null;
		GtValue modeVal = null;

		GtValueList modeList = new GtValueList();
		
		GtAttr modeAttr = wizard.getPanel().getAttr("wizard_base.transport modes list");
		
		if(modeAttr != null)
		{
			GtValue value = modeAttr.getValueList().getFirstValue();
	    	GtAttrList wizAl = value.getAttrListValue();
			// The panel attribute holds one attribute-list value, whose "transport modes list"
			// holds the modes as plain strings.
			modeList = wizAl.getAttr("transport modes list").getValueList();
			
			GtAttr modeSel = wizard.getPanel().getSelection("wizard_base.transport modes list");
			// Without a selection there is nothing to move.
			if(modeSel == null)
			{
				return;
			}
			
			mode = modeSel.getValueList().getFirstValue().getAttrListValue()
					.findAttr("transport modes list").getValueList().getFirstValue().getStringValue();
			
			boolean found = false;
			// Finds the selected mode by string equality; if no entry matches, nothing is changed.
			for(idx = 0; idx < modeList.size(); idx++)
			{
				if(((GtValue)modeList.elementAt(idx)).getStringValue().equals(mode))
				{
					found = true;
					break;
				}
			}
			
			if(found)
			{
				//move up ?
				if(up)
				{
				    if(idx == 0)
				    {
					   return;
				    }
				}
				else
				{
				    //move down ?
				    if(idx == (modeList.size()-1))
				    {
					   return;
				    }
				}
				
				modeCopy = ((GtValue)modeList.elementAt(idx)).getStringValue();
				// A fresh value with the same string is inserted at the new place, after the old
				// element is removed.
				modeVal = new GtValue(modeCopy);
				modeList.removeElementAt(idx);
				
				int newIdx = 0;
				if(up)
				{
				    newIdx = idx - 1;
				}
				else
				{
				    newIdx = idx + 1;
				}
				modeList.insertElementAt(modeVal, newIdx);
	
				// The attribute is written back to the panel and the earlier selection reapplied,
				// so the moved mode stays selected.
				wizard.getPanel().setAttr("wizard_base.transport modes list", modeAttr);
				wizard.getPanel().setSelection("wizard_base.transport modes list", modeSel);
			}
		}
	}

    /**
     * Fetches all groups, splits them on their "snapshot" flag, and returns a "group_list" object
     * built from the non-snapshot groups. Each row gets a "select" column, set true for groups
     * named in defaultValues. It returns null when there are no non-snapshot groups, and throws
     * when the query returns nothing.
     */
    protected GtObject getGroups() throws Exception 
    {
		nonSnapshotGroups.clear();
		snapshotGroups.clear();
		
   		GtAttr attr = null;
		GtAttrList al = null;
		GtObjectList groupCre = new GtObjectList();
		groupMeta = ((NetWorkerResourceNode)node).fetchResourceMeta(create, "NSR group",
			    					 false, groupCre);
		
		// The show list narrows the query to seven columns: name, retries, start time, schedule,
		// snapshot flag, snapshot pool and snapshot policy. The snapshot columns are what
		// setWizardSnapShotAttrs and the policy lookups read later.
		al = node.makeShowList(groupMeta);
		// add the judicious list of objects to the above retreieved list
		GtAttrList showList = new GtAttrList();
		showList.addAttr(al.findAttr("name"));
		showList.addAttr(al.findAttr("client retries"));
		showList.addAttr(al.findAttr("start time"));
		showList.addAttr(al.findAttr("schedule"));
		showList.addAttr(al.findAttr("snapshot"));
		showList.addAttr(al.findAttr("Snapshot Pool"));
		showList.addAttr(al.findAttr("Snapshot Policy"));	
		
		GtObjectList res = node.performRapQuery("NSR group", null,
			    "networker/query_resources", showList);
		
		// An empty or missing result is reported as a permission problem, stopping the wizard from
		// building its group pages.
		if ((res == null) || (res.size() == 0))
		{
			throw new Exception(I18N.JI18N(69683, 
		    	"Permission denied. The user needs \"Configure NetWorker\" priviledge to launch the wizard."));
		}
		
		for(int i = 0; i < res.size(); i++)
		{
			// Each group must carry a "snapshot" value, since its first value is read without a
			// null check.
			Boolean isSnapshot = new Boolean(((GtObject)res.elementAt(i)).getAttrList().getAttr("snapshot").
			    getValueList().getFirstValue().getBooleanValue());
			if(isSnapshot.booleanValue())
			{
			    snapshotGroups.add(res.elementAt(i));
			}
			else
			{
			    nonSnapshotGroups.add(res.elementAt(i));
			}
		}
		
		// set select attr of existing group page
		GtObject obj = null;
		
		//existing groups
		if(nonSnapshotGroups != null && nonSnapshotGroups.size() > 0)
		{
			obj = (GtObject)Util.convertGtObjectListToGtObject(nonSnapshotGroups, "group_list");
			// Adds a "select" column, false by default, to every row of the group table.
			attr = new GtAttr("select", new GtValue(false));
			//need to update address with path "/" here
			GtPath.newInstance().addAttr(obj, "/group_list", attr);
			
			// set existing default values if we get any group from default props
			GtAttr selGrp = defaultValues.getAttr("group");
			// Rows named in the client's existing "group" attribute start selected. For example,
			// defaults [A, C] over rows [A, B, C] select A and C; names with no row are ignored.
			if(selGrp != null && selGrp.getValueList() != null && selGrp.getValueList().size() > 0)
			{
			    int i = 0;
				GtValueList grpList = obj.getAttrList().getAttr("group_list").getValueList();
			    for(i = 0; i < selGrp.getValueList().size(); i++)
			    {
				    GtValue selGrpName = (GtValue)selGrp.getValueList().elementAt(i);
				    int j = 0;
				    for(j = 0; j < grpList.size(); j++)
				    {
					if(((GtValue)grpList.elementAt(j)).getAttrListValue().getAttr("name")
						.getValueList().getFirstValue().equals(selGrpName))
					{
					    ((GtValue)grpList.elementAt(j)).getAttrListValue().getAttr("select")
						     .getValueList().getFirstValue().setBooleanValue(true);
					    break;
					}
				    }
			    }
			}
		}

		return obj;

    }

	/**
	 * Wizard action that creates a snapshot policy resource from the snapshot policy page;
	 * processReviewPage adds it only when both a new group and a new policy are chosen.
	 */
	public class CreateSnapshotPolicyAction extends RemoteAgentWizardInteractionApi.WizardAction
	{
		protected GtObject newResource;
		protected String snapPolicyName;

		public String getName()
		{
			return "Create Snapshot Policy";
		}

		public String getActionTitle()
		{
			Object[] arguments = { getValueForAttrInPanel("wizard_base.snapshot_policy_name", "snapshot_policy_name") };
			return GstMessageFormat.format(
					I18N.JI18N(84462, "Adding new snapshot policy \"{0}\""), arguments);
		}


		public int getPriority()
		{
			return getSnapshotPolicyActionPriority();
		}

		/**
		 * Builds an HTML table of the new policy. Name and expiration policy appear only when
		 * non-empty, the two counts whenever present, and the backup option always. For the
		 * "every" choice, the option text comes from the "every backup snapshots" field, e.g. "2"
		 * gives "Every 2 snapshots".
		 */
		public String getReviewContents()
		{
			StringBuffer results = new StringBuffer("\n<table align=left frame=void " +
					"cellpadding=0 cellspacing=1>");
			GtAttrList resAl = wizard.getPanel().getObject().getAttrList();

			if (resAl == null)
			{
				return "";
			}
			GtValue val = getValueForAttrInPanel("wizard_base.snapshot_policy_name", "snapshot_policy_name");
			if (val != null && ! val.getStringValue().equals(""))
			{
				addReviewItem(results, I18N.JI18N(16495, "Name"), val.toString());
			}

			val = getValueForAttrInPanel("wizard_base.Number Of Snapshots", "Number Of Snapshots");
			if (val != null )
			{
				addReviewItem(results, I18N.JI18N(3091, "Number Of Snapshots"), val.toString());
			}

			val = getValueForAttrInPanel("wizard_base.Retain Snapshots", "Retain Snapshots");
			if (val != null )
			{
				addReviewItem(results, I18N.JI18N(3092, "Retain Snapshots"), val.toString());
			}
			val = getValueForAttrInPanel("wizard_base.Snapshot Expiration Policy", "Snapshot Expiration Policy");
			if (val != null && !val.getStringValue().equals(""))
			{
				addReviewItem(results, I18N.JI18N(3093, "Snapshot Expiration Policy"), val.toString());
			}

			// Choices other than the "every" option are shown as the raw radio value.
			String backupOption = ClientConfigUtil.getSelectedRadioButton(wizard, "snapshot backup options panel");

			if(backupOption.equals(NetWorkerConstants.GTV_EVERY_SNAPSHOTS))
			{
				GtAttr backupAttr = new GtAttr();
				backupAttr = wizard.getPanel().getAttr("every backup snapshots");
				Object[] arguments = {backupAttr.getValueList().getFirstValue().getStringValue()};

				backupOption = GstMessageFormat.format(
					I18N.JI18N(84463, "Every {0} snapshots"), arguments);
			}

			addReviewItem(results, I18N.JI18N(84464, "Backup Snapshots Options"), backupOption);

			results.append("</table>");
			return results.toString();
		}


		//create NSR Resource Snapshot policy
		public String invokeAction() throws Exception
		{
			GtAttrList resAl = wizard.getPanel().getObject().getAttrList();

			GtObjectList cre = new GtObjectList();
			GtObject meta = ((NetWorkerResourceNode)node).fetchResourceMeta(true, "NSR Snapshot Policy",
						false, cre);
			GtObject resource = (GtObject)cre.elementAt(0);

			GtAttrList baseAl = resAl.getSingleValueForAttr("wizard_base").getAttrListValue();
			// The name attribute is copied before it is renamed to "name", so the panel keeps its
			// own "snapshot_policy_name" attribute.
			GtAttr attr = baseAl.getAttr("snapshot_policy_name").makeCopy();
			snapPolicyName = attr.getValueList().valueAt(0).getStringValue();
			attr.setName("name");
			resource.addAttr(attr);

			//set the expiration policy and backup snapshots policy
			resource.addAttr(baseAl.getAttr("Number Of Snapshots"));
			resource.addAttr(baseAl.getAttr("Retain Snapshots"));
			resource.addAttr(baseAl.getAttr("Snapshot Expiration Policy"));
			attr = getNewSnapshotBackupOption();
			resource.addAttr(attr);

			//add the new policy through GST
			newResource = handleResource(meta, resource, "NSR Snapshot Policy", true);
			Object[] arguments = { snapPolicyName };
			return GstMessageFormat.format(
					I18N.JI18N(84465, "Successfully added new snapshot policy \"{0}\""), arguments);
		}

		/**
		 * Sends node message 6 with the server name, resource type and the created resource's
		 * identifier; it needs invokeAction to have set newResource first.
		 */
		public String undo() throws Exception
		{

			GtObject query = new GtObject();
			if (node.getServer() != null)
			{
				query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
			}
			query.addAttr(new GtAttr("type", new GtValue("NSR Snapshot Policy")));
			query.addAttr(newResource.getAttrList().findAttr("resource identifier"));
			getServiceProvider().sendMessage(node.getMessage(6), query);

			Object[] arguments = { snapPolicyName };
			return GstMessageFormat.format(I18N.JI18N(66847, "Successfully rolled back group \"{0}\""),
				arguments);

		}

	}

    /**
     * Group creation action whose review and resource also carry snapshot settings when the client
     * uses power snaps or is a NAS client.
     */
    public class CreateGroup80Action extends ClientConfigWizard.CreateGroupAction
    {
     	public CreateGroup80Action()
		{
			super();
		}

	/**
	 * Name, comment and retries come first. The snapshot block, which lists pool and policy even
	 * when empty and adds interval and restart window when set, appears only under the same
	 * power-snap-or-NAS test used by invokeAction. Start time and Yes/No autostart follow.
	 */
	public String getReviewContents() {
		StringBuffer results = new StringBuffer(
		    "\n<table align=left frame=void cellpadding=0 cellspacing=1>");
		GtAttrList resAl = wizard.getPanel().getObject()
			.getAttrList();

		if (resAl == null)
		    return ("");

		GtValue val = getValueForAttrInPanel("wizard_base.group_name",
			"group_name");
		if (val != null && !val.getStringValue().equals(""))
		    addReviewItem(results, I18N.JI18N(16495, "Name"), val
			    .toString());

		val = getValueForAttrInPanel("wizard_base.group_comment",
			"group_comment");
		if (val != null && !val.getStringValue().equals(""))
		    addReviewItem(results, I18N.JI18N(16491, "Comment"), val
			    .toString());

		val = getValueForAttrInPanel("wizard_base.client retries",
			"client retries");
		if (val != null)
		    addReviewItem(results,
			    I18N.JI18N(66846, "Client Retries"), val
				    .toString());

		/* Special panel for power snaps  */
		if ((pluginSupportPowerSnap && isClientPowerSnapApplicable())
                                || isNASClient())
		{
			val = getValueForAttrInPanel("wizard_base.Snapshot Pool",
			"Snapshot Pool");
	    	if (val != null && !val.getStringValue().equals(""))
			addReviewItem(results, I18N.JI18N(3095, "Snapshot Pool"), val
				.toString());
	    	else
			addReviewItem(results, I18N.JI18N(3095, "Snapshot Pool"), "");

        String snapPolicy = getSelSnapPolicy();
		if(snapPolicy != null && snapPolicy.length() > 0)
		{
				addReviewItem(results, I18N.JI18N(3090, "Snapshot Policy"),
					snapPolicy);
		}
	    	else
		{
				addReviewItem(results, I18N.JI18N(3090, "Snapshot Policy"), "");
		}

	    val = getValueForAttrInPanel("wizard_base.interval",
			"interval");
	    if (val != null && !val.getStringValue().equals(""))
		addReviewItem(results, I18N.JI18N(80951, "Interval"), val
			.toString());

			val = getValueForAttrInPanel(
			"wizard_base.restart window",
		    "restart window");
		if (val != null && !val.getStringValue().equals(""))
		    addReviewItem(results, I18N.JI18N(87800, "Restart Window"), val
			    .toString());
		}

		val = getValueForAttrInPanel("wizard_base.start time",
			"start time");
		if (val != null && !val.getStringValue().equals(""))
		    addReviewItem(results,
			    I18N.JI18N(16483, "Start Time"), val.toString());

		val = getValueForAttrInPanel("wizard_base.autostart",
			"autostart");
		if (val != null)
		    addReviewItem(results,
			    I18N.JI18N(17642, "Autostart"),
			    val.getBooleanValue() ? I18N.JI18N(2392, "Yes")
				    : I18N.JI18N(2393, "No"));

		results.append("</table>");
		return (results.toString());
	    }

	    /**
	     * Builds an "NSR group" on the template returned with the create meta. Name, retries,
	     * start time and autostart come from the panel, then any group attributes from the remote
	     * agent, then the snapshot settings when applicable. The result is stored in newResource
	     * for undo.
	     */
	    public String invokeAction() throws Exception {
		GtAttrList resAl = wizard.getPanel().getObject()
			.getAttrList();

		GtObjectList cre = new GtObjectList();
		GtObject meta = ((NetWorkerResourceNode) node)
			.fetchResourceMeta(true, "NSR group", false, cre);
		GtObject resource = (GtObject) cre.elementAt(0);

		GtAttrList baseAl = resAl
			.getSingleValueForAttr("wizard_base")
			.getAttrListValue();
		// Copied before renaming so the panel's "group_name" attribute keeps its name.
		GtAttr attr = baseAl.getAttr("group_name")
			.makeCopy();
		groupName = attr.getValueList().valueAt(0).getStringValue();
		attr.setName("name");
		resource.addAttr(attr);
		resource.addAttr(baseAl.getAttr("client retries"));
		resource.addAttr(baseAl.getAttr("start time"));
		resource.addAttr(baseAl.getAttr("autostart"));

		if (getRemoteAgent() != null) {
		    // An Error thrown while fetching the remote agent's group attributes is caught, and
		    // the group is then built without them.
		    try {
			GtAttrList grpAl = getRemoteAgent()
				.getGroupCreateAttrs();

			if (grpAl != null && grpAl.size() > 0) {
			    for (GtAttr grpAttr : grpAl) {
				resource.addAttr(grpAttr);
			    }
			}
		    } catch (Error e) {
		    }
		}

		/* Special panel for power snaps  */
		if ((pluginSupportPowerSnap && isClientPowerSnapApplicable())
                                || isNASClient()) {
		    // Snapshot groups are marked enabled. Pool, policy, interval and restart window are
		    // each added, without a value when the panel field is empty.
		    boolean enabled = true;
		    attr = new GtAttr("snapshot",
			    new GtValue(enabled));
		    resource.addAttr(attr);

		    attr = new GtAttr("Snapshot Pool", 6);
		    GtValue val = getValueForAttrInPanel(
				    "wizard_base.Snapshot Pool", "Snapshot Pool");
		    if (val != null && !val.getStringValue().equals("")) {
			attr.addValue(val);
		    }
		    resource.addAttr(attr);

		    attr = new GtAttr("Snapshot Policy", 6);

			String snapPolicy = getSelSnapPolicy();
			if(snapPolicy != null && snapPolicy.length() > 0)
			{
				attr.addValue(new GtValue(snapPolicy));
			}

		    resource.addAttr(attr);

		    attr = new GtAttr("interval", 6);

			val = getValueForAttrInPanel("wizard_base.interval", "interval");

		    if (val != null && !val.getStringValue().equals(""))
			attr.addValue(val);
			resource.addAttr(attr);
		    attr = new GtAttr("restart window", 6);

	    	val = getValueForAttrInPanel("wizard_base.restart window", "restart window");
			if (val != null && !val.getStringValue().equals(""))
			    attr.addValue(val);
		    resource.addAttr(attr);

		    // NAS clients also get "force incremental" set to false.
		    if (isNASClient()) {
			enabled = false;
			attr = new GtAttr(
				"force incremental",
				new GtValue(enabled));
				resource.addAttr(attr);
		    }
		}

		newResource = handleResource(meta, resource, "NSR group", true);
		Object[] arguments = { groupName };
		return GstMessageFormat.format(
		    I18N.JI18N(68635, "Successfully added new group \"{0}\""),
		    arguments);
	    }

    }

    

	/**
	 * Client create/modify action. The constructor fixes the client name, getResource builds the
	 * resource, and invokeAction sends it, with retries and user prompts on client id conflicts.
	 * undo deletes the client or restores the changed attributes.
	 */
	public class CreateClient80Action extends
		ClientConfigWizard.CreateClientAction {

	    /**
	     * Review rows supplied by the plugin, shown before the page reviews.
	     */
	    private GtAttrList pluginReviewContents = null;
	    protected GtObject newResource;
	    /**
	     * Copy of the resource last built by getResource; undo compares it with defaultValues to
	     * find what a modify changed.
	     */
	    private GtObject updatedResource;
	    protected String clientName;

	    /**
	     * CreateClientAction constructor.
	     * 
	     * @param pluginReviewContents
	     *            review contents supplied by the plugin
	     */
	    public CreateClient80Action(GtAttrList pluginReviewContents) {
		super();
		this.pluginReviewContents = pluginReviewContents;
		// The remote agent host, when set, takes precedence over the name typed in the wizard.
		clientName = (getRemoteAgentHost() != null ? getRemoteAgentHost()
				: ClientConfigWizard80.this.getClientName());

	    }

 

	    /**
	     * get the Name of Action.
	     * 
	     * @return String Name of the action
	     */
	    public String getName() {
		return (create ? "Create Client" : "Modify Client");
	    }

	    /**
	     * get the ActionTitle of Action.
	     * 
	     * @return String ActionTitle of the action
	     */
	    public String getActionTitle() {
		Object[] arguments = { clientName };

		if (create) {
		    return GstMessageFormat.format(I18N.JI18N(66840,
			    "Adding new client \"{0}\""), arguments);
		}
		return GstMessageFormat.format(I18N.JI18N(66841,
			"Modifying client \"{0}\""), arguments);

	    }

	    /**
	     * get the Priority of Action.
	     * 
	     * @return int Priority of the action
	     */
	    public int getPriority() {
		return (getClientActionPriority());
	    }

	    /**
	     * get the ReviewContents of Action.
	     * 
	     * @return String ReviewContents of the action
	     */
	    public String getReviewContents() {
		GtAttrList resAl = wizard.getPanel().getObject()
			.getAttrList();
		if (resAl == null) {
		    return ("");
		}

		StringBuffer results = new StringBuffer(
			"\n<table align=left frame=void"
				+ " cellpadding=0 cellspacing=1>");

		populateReviewContents(results);

		results.append("</table>");
		return (results.toString());
	    }

	    
	    /**
	     * Plugin rows are shown for non-proxy hosts, or for proxy hosts configured for backup, and
	     * only when the plugin supplied rows. The page reviews for the client kind follow.
	     */
	    protected void populateReviewContents(StringBuffer results) {
		boolean proxyHost = ClientConfigWizard80.this.isProxyHost();

		if ((proxyHost && ClientConfigWizard80.this
			.isConfigProxyHostForBackup() || !proxyHost)
			&& (pluginReviewContents != null)) {
		    for (int i = 0; i < pluginReviewContents.size(); i++) {
			GtAttr attr = (GtAttr) pluginReviewContents
				.elementAt(i);
			addReviewItem(results, attr.getName(),
				formatValueLists(attr.getValueList()));
		    }
		}

		if (proxyHost) {
		    getProxyHostReviewContents(results);
		} else {
		    getNonProxyHostReviewContents(results);
		}
	    }

	    /**
	     * Construct the finished resource.
	     * 
	     * @param resource
	     *            resource object to be created
	     * @return resource object with attributes
	     */
	    public GtObject getResource(GtObject resource) {
		GtAttrList al = null;
		updatedResource = null;

		/*
		 * Add in defaults values if doing create.
		 */
		if (create) {
		    resource.addAttrList(ClientConfigWizard80.this.defaultValues
			    .makeCopy());

		    // Add the page attributes of the pick client page
		    al = ClientConfigWizard80.this.commonPages[0].getPageAttrs();
		    if (al != null && al.size() > 0) {
			resource.addAttrList(al);
		    }
		}
 
		resource.addAttr(new GtAttr("name",
			new GtValue(clientName)));

		if (ClientConfigWizard80.this.isProxyHost()) {
		    addProxyHostAttrs(resource);

		} else {
		    addNonProxyHostAttrs(resource);
		}

		// Save operations are set only if a save set has
		// non-ascii characters.
		
		boolean isNonAscii = false;
		
		// If any save set has a non-ASCII character, "Save operations" is set: utf8path mode for
		// Windows clients, nativepath otherwise. For example, one save set with an accented letter
		// on a non-Windows client gives "I18N:mode=nativepath".
		GtPath path = GtPath.newInstance();
		GtValueList savesets = path.selectValues(resource,
			"save set");
		for (GtValue ss : savesets) {
		    if (I18N.isStringNonAscii(ss.getStringValue())) {
			isNonAscii = true;
			break;
		    }
		}

		if (isNonAscii) {
		    String saveOps = "I18N:mode=nativepath";
		    if (ClientConfigWizard80.this.isWinClient()) {
			saveOps = "I18N:mode=utf8path";
		    }
		    resource.addAttr(new GtAttr(
			    "Save operations", new GtValue(
				    saveOps)));
		}

		if (!create) {
		    GtAttr resid = defaultValues.getAttr("resource identifier");
		    resource.addAttr(resid);
		}

		updatedResource = (GtObject) resource.makeCopy();

		return (updatedResource);
	    }

	    /**
	     * Retries creation until it succeeds or fails for good. A client id mismatch asks the user
	     * and retries, which can repeat as long as the server keeps reporting it. A duplicate
	     * client id is retried once: on a second duplicate, reapply is already true, so the error
	     * is thrown. Any other error is thrown at once.
	     */
	    protected void handleCreate(GtObject resource) throws Exception {
		boolean reapply = false;

		while (true) {
		    try {
			newResource = handleResource(clientMeta, resource,
				"NSR client", create);
			break;
		    } catch (Exception e) {
			if (e instanceof GtException) {
			    if(((GtException) e).getNumber() == ERR_CLIENTID_MISMATCH){
				// Look up the client mapped to this client id
				GtObject query = new GtObject();

				// Asks the server which existing client holds this host name's client id; a failed
				// lookup is passed on to the caller.
				query.addAttr(new GtAttr("server_name",
				new GtValue(getServiceProvider().getCurrentServer())));
				query.addAttr(new GtAttr ("client",
				new GtValue(ClientConfigWizard80.this.getClientName())));

				GtObjectList result = null;
				try {
				    result = getServiceProvider().sendMessage("networker/hostname_to_id_mapping",
						query, "networker/hostname_to_id_mapping");
				} catch (Exception msgE) {
				    throw msgE;
				}

				// A popup window is desplayed for confirmation
				if (!addDeletedClient(resource, result)) {
				    // Operation cancelled by user
				    throw new Exception(I18N.JI18N(98605,
						"Operation cancelled by user"));

				}
				continue;
			    }

			    if (((GtException) e).getNumber() == ERR_DUPLICATE_CLIENTID
					    && !reapply) {
				// Collision: repeat the invocation once
				reapply = true;
				continue;
			    }
			}

			// For all other exceptions, report the error
			throw e;

		    }
		}

	    }

	    /**
	     * Shows a three-button dialog about the client already holding the id. "Yes, Associate"
	     * adds that id as "client id" to the resource, "No, Create New" leaves the resource
	     * unchanged, and both return true. Cancel returns false. The lookup result must hold at
	     * least one object with "client" and "mm operation id" values.
	     */
	    protected boolean addDeletedClient(GtObject resource,
			    GtObjectList result) {
		// Get the other client associated with this clientid
		String theOtherClient = ((GtObject) result.get(0)).getAttrList().findSingleValueForAttr(
				"client").getStringValue();

		String clientId = ((GtObject) result.get(0)).getAttrList().findSingleValueForAttr(
				"mm operation id").getStringValue();
		String currentClient = ClientConfigWizard80.this.getClientName();

		Object[] msgArguments = { theOtherClient, clientId ,currentClient};
		String reuseClientId = I18N.JI18N(98606, "Yes, Associate");
		String createNew = I18N.JI18N(98607, "No, Create New");
		String options[] = { reuseClientId, createNew, GwtDialog.CANCEL_BUTTON };
		
		// Show the popup a confirmation appears.
		String question = GstMessageFormat.format(I18N.JI18N(98608,
				"Found an existing client \"{0}\" associated " + "with client id: \"{1}\".\n" +
				"Do you want to associate the clientid with " + "\"{2}\"?"), msgArguments);
		GwtDialog questionDialog = new GwtDialog(
						getServiceProvider(),
						I18N.JI18N(98609, "Add Deleted Client"), true, question,
						options, options, null, GwtDialog.CANCEL_BUTTON, null, null,null);

		questionDialog.show();
		if (questionDialog.getResult().equals(GwtDialog.CANCEL_BUTTON)) {
		    return false;
		} else if (questionDialog.getResult().equals(reuseClientId)) {
		    GtAttr clientIdAttr = new GtAttr("client id");
		    GtValueList valueList = new GtValueList();
		    valueList.add(new GtValue(clientId));
		    clientIdAttr.addValueList(valueList);
		    resource.getAttrList().addAttr(clientIdAttr);
		    return true;
		} else {
		    // No. Server Generates a new clientid
		    return true;
		}
 
	    }

	    /**
	     * Create or modify the client resource.
	     * 
	     * @return result message
	     * @exception Exception
	     *                if the client resource cannot be saved
	     */
	    public String invokeAction() throws Exception {
		GtObject resource = new GtObject();

		resource = getResource(resource);

		if (create) {
		    handleCreate(resource);

		} else {
		    boolean userConfirmation = ClientConfigWizard80.this.commonPages[8].getUserConfirmation();

		    if (!userConfirmation) {
			newResource = handleResource(clientMeta, resource,
				"NSR client", create);
		    } else {
			int tryCnt = 2;
			while (tryCnt > 0) {
			    try {
				tryCnt--;
				newResource = handleResource(clientMeta,
					resource, "NSR client", create);
				break;
			    } catch (Exception e) {
				if (tryCnt == 0) {
				    throw e;
				}
			    }
			}
		    }
		}

		String retMsg = null;
		Object[] arguments = { clientName };
		if (create) {
		    retMsg = GstMessageFormat.format(I18N.JI18N(66842,
			    "Successfully added new client \"{0}\""), arguments);
		} else {
		    retMsg = GstMessageFormat.format(I18N.JI18N(66843,
			    "Successfully modified client \"{0}\""), arguments);
		}

		// For a proxy host whose VADP host changed, the new host is pushed to every virtual client
		// returned for this client. A failure here is logged and shown in a dialog, but the action
		// still returns its success message.
		if(isProxyHost() && ClientConfigWizard80.this.newVCenterHost != null) {

		     // do update vCenter config
		     GtObjectList res = new GtObjectList();
		     GtValueList clientVl = new GtValueList();
		     try {
			  res = ((ConfigNWClientNode)node).getVADPVirtualClients(clientName);
			  if(res != null && res.size() > 0) {
			     for(int i = 0; i < res.size(); i ++) {
				clientVl.addValue(((GtObject)res.elementAt(i)).getAttrList().getAttr("name").getValueList().getFirstValue());
			     }
			     ((ConfigNWClientNode)node).updateVADPVirtualClients(res, ClientConfigWizard80.this.newVCenterHost);
			     Debug.println(2, "The vCenter '" + ClientConfigWizard80.this.newVCenterHost + "' is successfully updated to these clients VADP_HYPERVISOR: '" +
					   clientVl.valueListToString() + "'." );
			  }
		      } catch(Exception e) {
			Debug.println(0, "The vCenter '" + ClientConfigWizard80.this.newVCenterHost + "' is FAILED to update to these clients VADP_HYPERVISOR: '" +
					   clientVl.valueListToString() + "'." );
			GwtDialog.exceptionDialog(node.getServiceProvider(), e);
		     }
		     
		  }   

		return (retMsg);
	    }

	    /**
	     * Create mode shows the pick page first. Backup type shows as the remote-agent type for
	     * physical clients (except NDMP and NAS) and traditional virtual backups, and as
	     * "Filesystem" for other virtual backups, which also show the VCB level page. Target,
	     * properties, group and storage node reviews close the table.
	     */
	    private void getNonProxyHostReviewContents(StringBuffer results) {

		if (create) {
		    results.append(commonPages[0].getReviewContents());
		}

		if (!isClientOnVirtualMachine()) {
		    if (isNDMPClient() || isNASClient()) {
			// do nothing
		    } else {
			addReviewItem(results, I18N.JI18N(16469, "Backup Type"),
				getRemoteAgentBackupType());
		    }
		} else if (ClientConfigWizard80.this.isTraditionBackup()) {
		    addReviewItem(results, I18N.JI18N(16469, "Backup Type"),
			    getRemoteAgentBackupType());
		    results.append(commonPages[3].getReviewContents());
		} else {
		    addReviewItem(results, I18N.JI18N(16469, "Backup Type"),
			      "Filesystem");
		    results.append(commonPages[3].getReviewContents());
		    results.append(commonPages[9].getReviewContents());
		}
		results.append(commonPages[8].getReviewContents());
		results.append(commonPages[5].getReviewContents());
		results.append(commonPages[6].getReviewContents());
		results.append(commonPages[7].getReviewContents());

	    }

	    /**
	     * Retry, lookup and file system options always show for a proxy host; backup type and the
	     * backup pages only when it is configured for backup.
	     */
	    private void getProxyHostReviewContents(StringBuffer results) {

		if (create) {
		    results.append(commonPages[0].getReviewContents());
		}

		if (ClientConfigWizard80.this.isConfigProxyHostForBackup() &&
						ClientConfigWizard80.this.getRemoteAgentBackupType() != null) {
		    addReviewItem(results, I18N.JI18N(16469, "Backup Type"),
			    getRemoteAgentBackupType());
		}
		// The retry and lookup options are shown even when the proxy
		// host is not configured for backup
		results.append(commonPages[10].getReviewContents());
		results.append(commonPages[11].getReviewContents());

		if (ClientConfigWizard80.this.isConfigProxyHostForBackup()) {
		    results.append(commonPages[8].getReviewContents());
		    results.append(commonPages[5].getReviewContents());
		    results.append(commonPages[6].getReviewContents());
		    results.append(commonPages[7].getReviewContents());
		}

	    }

	    /**
	     * Adds remote-agent, group, properties, storage node and backup target attributes.
	     * Virtual-client application information is merged through updateAppInfoAttrs, so existing
	     * entries of other kinds survive. Page 9's VADP_VM_NAME is merged only for the
	     * GTV_VCB_BACKUP_762 type; other non-traditional virtual backups take page 4's attributes
	     * as-is.
	     */
	    private void addNonProxyHostAttrs(GtObject resource) {
		GtAttrList al = null;

		if (getRemoteAgent() != null) {
		    resource.addAttrList(getRemoteAgent().getClientCreateAttrs());
		}

		// Get the attributes in page GROUP
		al = commonPages[6].getPageAttrs();
		if (al != null && al.size() > 0) {
		    resource.addAttrList(al);
		}

		al = commonPages[3].getPageAttrs();
		if (al != null && al.size() > 0) {
		    updateAppInfoAttrs(resource, al, "VADP_HYPERVISOR");
		}
		if (ClientConfigWizard80.this.isClientOnVirtualMachine()
				&& !ClientConfigWizard80.this.isTraditionBackup()) {
		    if (ClientConfigWizard80.this.getVirtualClientBackupType().equals(
				    NetWorkerConstants.GTV_VCB_BACKUP_762)) {
			al = commonPages[9].getPageAttrs();
			updateAppInfoAttrs(resource, al, "VADP_VM_NAME");
		    } else {
			al = commonPages[4].getPageAttrs();
			if (al != null && al.size() > 0) {
			    resource.addAttrList(al);
			}
		    }
		}
		al = commonPages[5].getPageAttrs();
		if (al != null && al.size() > 0) {
		    resource.addAttrList(al);
		}
		al = commonPages[7].getPageAttrs();
		if (al != null && al.size() > 0) {
		    resource.addAttrList(al);
		}
		al = commonPages[8].getPageAttrs();
		if (al != null && al.size() > 0) {
		    resource.addAttrList(al);
		}
    }

	    /**
	     * Merges the application information from the file system and retry pages into appInfo.
	     * Keys present in the new input replace old ones, and keys only in appInfo are kept. The
	     * map is then written back as strings. For example, old {VADP_HOST: [h1], VADP_BACKUPROOT:
	     * [c:\mnt]} with new {VADP_HOST: [h2]} gives [VADP_HOST=h2, VADP_BACKUPROOT=c:\mnt] and
	     * sets newVCenterHost to h2.
	     */
	    private void addProxyHostAttrs(GtObject resource) {
	
		GtAttr attr = new GtAttr();
		GtAttrList al = new GtAttrList();
	
		GtAttrList fsAl = commonPages[10].getPageAttrs();
		// Both pages must return an "application information" attribute, since it is read without
		// a null check.
		GtAttr fsAttr = fsAl.getAttr("application information");
		GtValueList fsVl = new GtValueList();
		if (fsAttr.getValueList() != null && fsAttr.getValueList().size() > 0) {
		    fsVl = fsAttr.getValueList();
		}
	
		GtAttrList retryAl = commonPages[11].getPageAttrs();
		GtAttr retryAttr = retryAl.getAttr("application information");
		GtValueList retryVl = new GtValueList();
	
		// if there is retry and lookup related information
		if (retryAttr.getValueList() != null && retryAttr.getValueList().size() > 0) {
		    retryVl = retryAttr.getValueList();
		}
	
		// then merge the two lists
		fsVl.merge(retryVl);
	
		attr = new GtAttr("application information");
		attr.addValueList(fsVl);
	
		// Convert the new attributes to Map
		Map<String, String[]> newAppInfo = convertAppInfoToMap(attr);
		// Check if VADP_HOST is updated for vCenter
		String[] selectedVCenterHosts = newAppInfo.get("VADP_HOST");
	        if(selectedVCenterHosts != null && selectedVCenterHosts.length == 1
		   && isNewVCenterHost((String[])ClientConfigWizard80.this.appInfo.get("VADP_HOST"), selectedVCenterHosts[0]))
		   ClientConfigWizard80.this.newVCenterHost = selectedVCenterHosts[0];
			
		ClientConfigWizard80.this.appInfo.putAll(newAppInfo);
	
		// Put the new attributes into AttrList from Map
		al = ConvertAppInfoToAttrList(ClientConfigWizard80.this.appInfo);
		resource.addAttrList(al);
	
		// A proxy host configured for backup gets the remote-agent attributes, backup type and
		// backup pages like a normal client.
		if (isConfigProxyHostForBackup()) {
		    if (getRemoteAgent() != null) {
			resource.addAttrList(getRemoteAgent().getClientCreateAttrs());
		    }
	
		    attr = new GtAttr("backup type",
			    new GtValue(getRemoteAgentBackupType()));
		    al = new GtAttrList();
		    al.add(attr);
		    resource.addAttrList(al);
	
		    al = commonPages[6].getPageAttrs();
		    if (al != null && al.size() > 0) {
			resource.addAttrList(al);
		    }
		    al = commonPages[5].getPageAttrs();
		    if (al != null && al.size() > 0) {
			resource.addAttrList(al);
		    }
		    al = commonPages[8].getPageAttrs();
		    if (al != null && al.size() > 0) {
			resource.addAttrList(al);
		    }
		    al = commonPages[7].getPageAttrs();
		    if (al != null && al.size() > 0) {
			resource.addAttrList(al);
		    }
		} 
		else {
		    // When not configured for backup, create mode replaces the first "group" attribute
		    // with an empty one, and modify mode adds empty "backup type" and "backup command"
		    // attributes.
		    if(create == true) {
		      GtAttrList tmpAl = resource.getAttrList();
		      for(int i = 0; i < tmpAl.size(); i ++) {
		         attr = (GtAttr)tmpAl.elementAt(i);
			 if(attr.getName().equals("group")) {
			    // clear the group value
			    attr = new GtAttr("group", 6);
			    tmpAl.setElementAt(attr, i);
			    break;
			  }
		      }

		    }
		    else { 
		       // clear the backup type and backup command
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
	     * Merges one kind of application information entry, chosen by appInfoName, into the
	     * resource's existing list. The first new value containing the name comes first, then
	     * every existing value not containing it. For example, existing [VADP_HYPERVISOR=a,
	     * VADP_HOST=x] with new [VADP_HYPERVISOR=b] gives [VADP_HYPERVISOR=b, VADP_HOST=x].
	     * Matching is by substring anywhere in the value.
	     */
	    protected void updateAppInfoAttrs(GtObject resource, GtAttrList al, String appInfoName) {

		// first check if there is new application information attributes
		if (al == null || al.size() == 0)
		    return;

		GtAttr attrNew = al.getAttr("application information");
		GtAttr attrExist = resource.getAttrList().getAttr("application information");

		// If either side has no application information, the page list is added whole with no
		// merging.
		if (attrNew == null || attrNew.getValueList() == null || attrExist == null
					|| attrExist.getValueList() == null) {
		    // no application information so just set al to resource
		    resource.addAttrList(al);
		    return;
		}
		else {
		    GtAttrList alNew = new GtAttrList();
		    // add al's attributes except application information
		    for (GtAttr attr : al) {
			if (!attr.getName().equals("application information")) {
			    alNew.add(attr);
			}
		    }

		    // set other attributes in al to resource
		    resource.addAttrList(alNew);

		    // construct a GtAttr with application information since there are
		    // some application information GtValue in al
		    GtValueList vlNew = new GtValueList();

		    GtValueList vl = attrNew.getValueList();

		    for (GtValue val : vl) {
			// if the value is new, add it to new vl
			if (val.toString().contains(appInfoName)) {
			    vlNew.add(val);
			    // only one VADP_ information is valid
			    break;
			}
		    }

		    // parse the existing resource application information GtValue
		    vl = attrExist.getValueList();

		    for (GtValue val : vl) {
			// keep the existing values of other kinds
			if (!val.toString().contains(appInfoName)) {
							vlNew.add(val);
			}
		    }

		    // then add the new VADP_ information to app information
		    attrNew = new GtAttr("application information");
		    attrNew.addValueList(vlNew);

		    alNew = new GtAttrList();
		    alNew.add(attrNew);

		    resource.addAttrList(alNew);
		}

	    }

		/**
		 * Returns false for a null new host, true when there are no old hosts, and otherwise true
		 * only if no old host matches ignoring case, so "VC1" against ["vc1"] is not new.
		 */
		private boolean isNewVCenterHost(String[] vCentersOld, String vCenterNew) {
		   boolean isNewVCenter = true;
		   if(vCenterNew == null)
		     return !isNewVCenter;

		   if(vCentersOld == null || vCentersOld.length == 0)
		     return isNewVCenter;

		   for(String s : vCentersOld) { 
		        if(s.equalsIgnoreCase(vCenterNew)) {
			  isNewVCenter = false;
			  break;
			}
		   }

		   return isNewVCenter;
		}

	    /**
	     * After a create, sends node message 6 with the created client's identifier. After a
	     * modify, resends only the attributes that compareAttrList reports as differing between
	     * updatedResource and defaultValues, with the resource identifier, and does nothing if
	     * getResource never ran.
	     */
	    public String undo() throws Exception {
		if (create) {
		    GtObject query = new GtObject();
		    if (node.getServer() != null) {
			query.addAttr(new GtAttr("server_name",
				new GtValue(node.getServer())));
		    }

		    query.addAttr(new GtAttr("type",
			    new GtValue("NSR client")));
		    query
			    .addAttr(newResource.getAttrList().findAttr(
				    "resource identifier"));

		    getServiceProvider().sendMessage(
			    node.getMessage(6), query);
		} else {
		    if (updatedResource != null) {

			GtAttrList origAl = defaultValues.makeCopy();
			GtAttrList newAl = updatedResource.getAttrList();

			if (newAl != null && newAl.size() > 0) {
			    GtAttrList undoAttrList = compareAttrList(newAl,
					origAl);
			    if (undoAttrList != null && undoAttrList.size() > 0) {
				GtObject undoResource = new GtObject();
				GtAttr resid = newAl
					.getAttr("resource identifier");

				undoAttrList.addAttr(resid);
				undoResource.addAttrList(undoAttrList);
				newResource = handleResource(clientMeta,
						undoResource, "NSR client", create);
			    }
			}
		    }
		}

		Object[] arguments = { clientName };
		return (GstMessageFormat.format(I18N.JI18N(66844,
			"Successfully rolled back client \"{0}\""), arguments)
			+ "<BR>");
	    }

	}
    
    /**
     * Sets up the backup target, then the proxy-host checkbox, then (modify only) the VCB
     * selections before the base class initializes.
     */
    public boolean initializeWizardContext()
    {
	
	initializeBackupTarget();

	initializeFileSystemSnapshotOptions();
	if (!create)
	    initializeVcbSelections();

	return super.initializeWizardContext();
    }

    /**
     * Selects the virtual backup type pane from the first value of attr: "VADP" or "VCB" selects
     * GTV_VCB_BACKUP_762, and anything else, including no value, selects traditional backup. It
     * returns the chosen type, or null for traditional.
     */
    protected GtValue selectVCBackupType(GtAttr attr) 
    {
	GtValue proxyType = null;
	if (attr.getValueList() != null) 
	{
	    GtValue val = (GtValue) attr.getValueList()
				    .getFirstValue();
	    if(val != null) 
	    {
	        if (val.getStringValue().equals("VADP")
		    	|| val.getStringValue().equals("VCB")) 
				{
		    	proxyType = new GtValue(NetWorkerConstants.GTV_VCB_BACKUP_762);
		    }
	    }
	}
	GtAttrList al = new GtAttrList();
	if (proxyType == null) 
	{
	    al.addAttr(new GtAttr("select", new GtValue(
		    NetWorkerConstants.GTV_TRADITIONAL_BACKUP)));
	}
	else 
	{
	    al.addAttr(new GtAttr("select", proxyType));
	}
	wizard.getPanel().updateMeta(
		new GtAttr("vcb backup type pane",
			new GtValue(al)));

	return proxyType;
    }

	protected GtAttr getDefaultProxyBackupHost(GtAttrList defaultValues) 
	{
		return getDefaultVADPProxyBackupHost(defaultValues);
	}

	/**
	 * In modify mode the "configure proxy host for backup" checkbox starts checked when the
	 * existing client already has a backup type.
	 */
	public void initializeFileSystemSnapshotOptions()
	{
	  GtAttrList al = new GtAttrList();
	  al = new GtAttrList();
	  if (!create)
	  {
	     GtAttr attr = new GtAttr("configure proxy host for backup", new GtValue(!isProxyHostHasNoType()));
	     al.addAttr(attr);
	     GtAttr selAttr = new GtAttr("wizard_base", new GtValue(al));
	     wizard.getPanel().setAttr("wizard_base.configure proxy host for backup", selAttr);
	  }
	}
	
    /**
     * Leaves appInfo untouched when the client has no application information;
     * setWizardSpecificAttrs empties it just before calling this.
     */
    private void parseApplicationInfo() 
    {
	GtAttr attr = defaultValues.getAttr("application information");

	if (attr == null || attr.getValueList() == null
			|| attr.getValueList().size() == 0) {
	    return;
	}

	// Parse application information to a readable AttrList
	appInfo = convertAppInfoToMap(attr);
    }
    
    /**
     * Splits each value on "=" and groups values by key; repeated keys are concatenated in order.
     * Transport modes are turned into display names, and one containing "|" after its first
     * character is split into several. For example, "VADP_TRANSPORT_MODE=san|nbd" gives [SAN,
     * NBD(IP)]. Values not splitting into exactly two parts map their first part to an empty
     * array, replacing earlier values: "KEY=" splits to just "KEY" and gives an empty array.
     */
    protected Map<String, String[]> convertAppInfoToMap(GtAttr attr) {
	String[] str;
	Map<String, String[]> appInfo = new HashMap<String, String[]>();
	// Parse application information to a readable class
	   for (GtValue val : attr.getValueList()) {
	    	    str = val.getStringValue().split("=");
	    	    if (str.length == 2) {
			String[] appValues = null;
			if (str[0].equals("VADP_TRANSPORT_MODE")
				&& str[1]
					.indexOf("|") > 0) {
			    appValues = parseAppInfoValues(str[1],
				    "|");

			} else {
			    appValues = new String[1];
			    if (str[0].equals("VADP_TRANSPORT_MODE")) {
				// convert the transport mode to its display text
				appValues[0] = convertToDisplay(str[1]);
			    } else
				appValues[0] = str[1];
			}
			
			if (appInfo.get(str[0]) != null) {
			    String[] oldStr = appInfo.get(str[0]);
										
			    if (oldStr != null && oldStr.length > 0) {
				String[] newStr = mergeArray(oldStr, appValues);
				appInfo.put(str[0], newStr);
			    } else
				appInfo.put(str[0], appValues);
			} 
			else {
			    appInfo.put(str[0], appValues);
			}

		    } else {
			String[] emptyStr = new String[0];
			appInfo.put(str[0], emptyStr);
		    }
	   }

	return appInfo;
    }
    
    /**
     * Turns the map back into "application information" strings. Transport modes are joined with
     * "|" after conversion to their stored names; each VADP_HOST becomes its own value. Every
     * other key keeps only its first value, or is written bare when it has none. Output order
     * follows the map's key iteration, not the input order.
     */
    protected GtAttrList ConvertAppInfoToAttrList(Map<String, String[]> appInfo) {

	String[] modeStr;
	String[] esx;

	GtValueList vl = new GtValueList();
	GtValue val = null;
	String str = null;
	String valStr = null;

	Set<String> set = appInfo.keySet();
	Iterator<String> itr = set.iterator();
	while (itr.hasNext()) {
	    String key = itr.next();
	    if (key.equals("VADP_HOST") ||
							key.equals("VADP_TRANSPORT_MODE")) {
		if (key.equals("VADP_TRANSPORT_MODE")) {
		    modeStr = appInfo.get(key);
		    str = null;
		    for (String mode : modeStr) {
			if (str != null) {
			    str += "|"
			    						+ convertToOriginal(mode);
			} else
			    str = convertToOriginal(mode);

		    }
		    // An empty transport mode array writes nothing, so the key disappears from the output.
		    if (str != null) {
			valStr = key + "=" + str;
			val = new GtValue(valStr);
			vl.add(val);
		    }
		} else if (key.equals("VADP_HOST")) {
		    esx = appInfo.get(key);
		    str = null;
		    for (String host : esx) {
			str = key + "=" + host;
			val = new GtValue(str);
			vl.add(val);
		    }
		}

	    } else {
		// keys without a value are written alone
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
     * Splits appStr on sep and converts each piece to its display name. A first pass counts the
     * pieces to size the array. For "san|nbd", that count is 2 (the separator found at 3, then
     * none after 4), and the second pass yields [SAN, NBD(IP)].
     */
    private String[] parseAppInfoValues(String appStr, String sep) {
	String[] subStr = null;
	String mode = null;
	if (!appStr.contains(sep)) {
	    subStr = new String[1];
	    subStr[0] = appStr;
	    return subStr;
	}
	int cnt = 0;
	int j = 0;
	for (int idx = 0; idx < appStr.length();) {
	    cnt++;
	    idx = appStr.indexOf(sep, idx + 1);
	    if (idx < 0) {
		break;
	    }
	}
	
	subStr = new String[cnt];
	int start = 0;
	int end = 0;

	for (; start < appStr.length();) {
	    end = appStr.indexOf(sep, start);
	    if (end < 0) {
		mode = appStr.substring(start);
		mode = convertToDisplay(mode);
		subStr[j] = mode;
		break;
	    }

	    mode = appStr.substring(start, end);
	    mode = convertToDisplay(mode);
	    subStr[j] = mode;
	    start = end + 1;
	    j++;
	}

	return subStr;
    }

    /**
     * Maps the four stored transport mode names to display text; convertToOriginal is its exact
     * inverse, and any other string passes through both unchanged.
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
     * Returns s1's elements followed by s2's in a new array.
     */
    private String[] mergeArray(String[] s1, String[] s2)
    {
		String[] newStr = new String[s1.length+s2.length];
		
		int i = 0;
		for (i = 0; i < s1.length; i++) {
	    newStr[i] = s1[i];
		}
		int j = 0;
		for (j = 0; j < s2.length; j++) {
	    newStr[j+i] = s2[j];
		}
		
		return newStr;
    }

    /**
     * Resets and parses appInfo, copies the checkpoint, client direct, backup-target and pool
     * defaults into al, and queries hypervisor names. If al has application information, proxy
     * host fields are filled from appInfo, or from fixed defaults when that information is empty.
     * Snapshot attributes are then added unless the client is NDMP and not NAS.
     */
    protected void setWizardSpecificAttrs(GtAttrList defaultValues, GtAttrList al)
    {
		final int defaultWaitTime = 10;
		appInfo = new Hashtable<String, String[]>();
		parseApplicationInfo();

		if (! isNDMPClient())
		{
			if((defaultValues.getAttr("Checkpoint enabled")) != null)
				al.addAttr(defaultValues.getAttr("Checkpoint enabled").makeCopy());
		}

		if((defaultValues.getAttr("Checkpoint granularity")) != null)
			al.addAttr(defaultValues.getAttr("Checkpoint granularity").makeCopy());

		if (! isNDMPClient())
		{
        	if((defaultValues.getAttr("Client direct")) != null)
        	        al.addAttr(defaultValues.getAttr("Client direct").makeCopy());
		}
	
		if(defaultValues.getAttr("Data Domain backup") != null)
	                al.addAttr(defaultValues.getAttr("Data Domain backup").makeCopy());
	
		// The same pool value is also given as "DataDomain pool", so both fields start from the
		// client's pool.
		if(defaultValues.getAttr("Pool") != null)
		{
				al.addAttr(defaultValues.getAttr("Pool").makeCopy());
				GtAttr attr = defaultValues.getAttr("Pool").makeCopy();
                    	attr.setName("DataDomain pool");
					al.addAttr(attr);
		}
	
		/** Esx server list */
		GtObject obj = null;
		// A failed hypervisor query is only logged; obj then stays null and no server list is
		// added.
		try {
		    GtAttrList wantedList = new GtAttrList();
		    wantedList.addAttr(new GtAttr("name", 6));
		    GtObjectList res = node.performRapQuery("NSR hypervisor",
		    	    null, "networker/query_resources", wantedList);
		    if (res != null && res.size() > 0) {
		        obj =  Util.convertGtObjectListToGtObject(res,
		    	    "esx server list");
		        GtPath.newInstance().addAttr(obj,
		    	    "esx server list",
		    	    new GtAttr("select", new GtValue(false)));
			     GtPath.newInstance().addAttr(obj,
			     "esx server list",
			     new GtAttr("esx host icon",
							new GtValue("")));
	
		    }
		} catch (Exception e) {
		    Debug.println(e);
		}
	
		/** file system mount point */
		GtAttr attr = null;
		String[] str = null;
		GtValue val = null;
	
		if (al.getAttr("application information") != null)
		{
		    GtValueList vl = al
			    .getAttr("application information")
			    .getValueList();
		    if (vl != null && vl.size() != 0) 
			{
				// application information is not empty
				str = appInfo.get("VADP_HOST");
				// Rows of the server list whose name appears in VADP_HOST start selected; this
				// assumes the list is the first attribute of obj.
				if (str != null && str.length > 0 && obj != null
								&& obj.getAttrList().size() > 0) {
				    GtValueList esxVl = ((GtAttr) obj.getAttrList().elementAt(0))
	            			.getValueList();
				    if (esxVl != null && esxVl.size() > 0) {
	                		for (int i = 0; i < esxVl.size(); i++) {
	                    			String esxName = ((GtValue) esxVl.elementAt(i))
	                    	    		.getAttrListValue().getAttr("name")
	                    	    		.getValueList().getFirstValue()
	                    	    		.getStringValue();
			
	                    			for (int j = 0; j < str.length; j++) {
	                        				String vadpHost = str[j];
	                        				if (vadpHost.equals(esxName)) {
			                 		GtValue esxSelect = ((GtValue) esxVl.elementAt(i))
			                            		.getAttrListValue().getAttr("select")
	                                					.getValueList().getFirstValue();
	                                					esxSelect.setBooleanValue(true);
	                                					break;
	                        				}
	                    			}
	                		}
	            		}
		    			al.addAttr(obj.getAttrList().findAttr(
	                			"esx server list"));
				} 
			
				attr = new GtAttr("filesystem mount point");
				// Mount point falls back to "c:\mnt", and the wait time to 10, when the client has
				// no value; the retries value must parse as an integer.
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
	    				al.addAttr(new GtAttr(
	                			"retry failures", new GtValue(
							Integer.parseInt(str[0]))));                
				}
	
				str = appInfo.get("VADP_MAX_BACKOFF_TIME");
				if (str != null && str.length > 0) {
				    al.addAttr(new GtAttr(
	                		"wait between reties", new GtValue(
							Integer.parseInt(str[0]))));
				} else
				    al
					    .addAttr(new GtAttr(
	                			"wait between reties",
	                			new GtValue(defaultWaitTime)));
	
				// Stored transport modes keep their order; without any, an empty list is used.
				str = appInfo.get("VADP_TRANSPORT_MODE");
				if (str != null && str.length > 0) {
	    				GtValueList modeList = new GtValueList();
	    				for (int i = 0; i < str.length; i ++) {
							modeList.add(new GtValue(str[i]));
	    				}
	    				attr = new GtAttr("transport modes list");
	    				attr.addValueList(modeList);
	    				al.add(attr);
				} else {
	                	attr = new GtAttr(
	                		"transport modes list", 6);
	    				al.add(attr);
				}
				
				attr = new GtAttr("virtual machine host name");
				str = appInfo.get("VADP_VM_NAME");
				if (str != null && str.length > 0) {
				    val = new GtValue(str[0]);
				    attr.addValue(val);
				    al.addAttr(attr);
				}
		    } 
		    else
		    {
		    	// application information is Empty. This might be a create page
				attr = new GtAttr("filesystem mount point");
				val = new GtValue("c:\\mnt");
				attr.addValue(val);
				al.add(attr);
		
				al.addAttr(new GtAttr("wait between reties",
				new GtValue(defaultWaitTime)));
				
				// New proxy hosts start with all four transport modes in this order.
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
		        if(obj != null)
				{
	    			al.addAttr(obj.getAttrList().findAttr("esx server list"));
		        }
		    }
		} 
		
		if (isNASClient() || !isNDMPClient())
		{
			setWizardSnapShotAttrs(defaultValues, al);
		}

    }
    /**
     * Copies two domains from the client meta into the wizard fields: checkpoint granularity, and
     * retention policy as the snapshot expiration policy.
     */
    protected void setWizardSpecificDomains(GtObject clientMeta,
			    GtObject wizardMeta) {

			moveDomain(clientMeta, wizardMeta, "Checkpoint granularity",
				"wizard_base.Checkpoint granularity");
			moveDomain(clientMeta, wizardMeta, "retention policy",
				"wizard_base.Snapshot Expiration Policy");
    }

    /**
     * setWizardSnapShotAttrs
     * 
     * @param defaultValues
     *                GtAttrList
     * @param al
     *                GtAttrList
     */
    protected void setWizardSnapShotAttrs(GtAttrList defaultValues, GtAttrList al) 
    {
		/* number of snapshots */
		al.addAttr(new GtAttr("Number Of Snapshots",
			   new GtValue(Integer.parseInt("1"))));	

		/* snapshot enable with policy */
		al.addAttr(new GtAttr("Retain Snapshots",
			   new GtValue(Integer.parseInt("1"))));
		
		al.addAttr(new GtAttr("Snapshot Expiration Policy",
			   new GtValue("Day")));
	
		al.addAttr(new GtAttr("Snapshot Pool", new GtValue(
	    		"Default")));


		GtObject obj = null;
		GtAttr attr = null;
		
		GtValue val = null;


		try
		{
			//Snapshot policies
			snapPolicies = new GtObjectList();
			snapPolicies = node.performRapQuery("NSR Snapshot Policy",
				null, "networker/query_resources", null);

			if(snapPolicies != null && snapPolicies.size() > 0)
			{
	    		obj = (GtObject)Util.convertGtObjectListToGtObject(snapPolicies,
					"snapshot_list");
	    		attr = new GtAttr("select", new GtValue(false));
	    		GtPath.newInstance().addAttr(obj, "/snapshot_list", attr);  
	    		GtValueList policylist = obj.getAttrList()
	             	.getAttr("snapshot_list").getValueList();
			    for(int j = 0; j < policylist.size(); j++)
				{
					GtAttr attrName = ((GtValue)policylist.elementAt(j)). getAttrListValue().getAttr("name");
					val = attrName.getValueList().getFirstValue();
					// select the policy named RolloverOnly
					if(val.getStringValue().equals("RolloverOnly"))
					{
		    			GtAttr selAttr = ((GtValue)policylist.elementAt(j))
		     					.getAttrListValue().getAttr("select");
		    			val = selAttr.getValueList().getFirstValue();
		    			val.setBooleanValue(true);
		    			break; 	    
					}	    	  
			    }
	    		al.addAttr(obj.getAttrList().findAttr("snapshot_list"));
			}
	
	    	//groups with snapshot only
			if(snapshotGroups != null && snapshotGroups.size() > 0)
			{
	    		obj = (GtObject)Util.convertGtObjectListToGtObject(snapshotGroups, "group_with_snapshot_policy");
	    		attr = new GtAttr("select", new GtValue(false));
	
	    		//need to update address with path "/" here
	    		GtPath.newInstance().addAttr(obj, "/group_with_snapshot_policy", attr);
				attr = new GtAttr("Snapshot Expiration Policy", new GtValue(""));
	    		GtPath.newInstance().addAttr(obj, "/group_with_snapshot_policy", attr);
	
				// Maps policy name to expiration policy, e.g. group G using policy P, whose
				// expiration is "Week", gets "Week" in its column.
				Hashtable<String,String> snapPolicySet = new Hashtable<String,String>();
				for (int i= 0; i < snapPolicies.size(); i++)
				{
					String name = (String)
					((GtObject)snapPolicies.elementAt(i)).getAttrList().getAttr("name").getValueList().getFirstValue().getStringValue();
					String expPolicy = (String)((GtObject)snapPolicies.elementAt(i)).getAttrList().getAttr
										("Snapshot Expiration Policy").getValueList().getFirstValue().getStringValue();
					snapPolicySet.put(name, expPolicy);
				}

				GtValueList grpList = obj.getAttrList().getAttr
										("group_with_snapshot_policy").getValueList();
	    		for(int i = 0; i < grpList.size(); i++)
				{
					String policy = (String)((GtValue)grpList.elementAt(i)).getAttrListValue().getAttr
										("Snapshot Policy").getValueList().getFirstValue().getStringValue();
					((GtValue)grpList.elementAt(i)).getAttrListValue().getAttr
										("Snapshot Expiration Policy").getValueList().getFirstValue().setStringValue(snapPolicySet.get(policy));
				}

				// set existing default values if we get any group from default props
				GtAttr selGrp = defaultValues.getAttr("group");
				// Groups named in the client's "group" attribute start selected, as in getGroups.
				if(selGrp != null && selGrp.getValueList() != null && selGrp.getValueList().size() > 0)
				{
					int i = 0;
					grpList = obj.getAttrList().getAttr("group_with_snapshot_policy").getValueList();
				    	for(i = 0; i < selGrp.getValueList().size(); i++)
				    	{
						GtValue selGrpName = (GtValue)selGrp.getValueList().elementAt(i);
						int j = 0;
						for(j = 0; j < grpList.size(); j++)
						{
							if(((GtValue)grpList.elementAt(j)).getAttrListValue().getAttr("name")
								.getValueList().getFirstValue().equals(selGrpName))
						{
						    ((GtValue)grpList.elementAt(j)).getAttrListValue().getAttr("select")
							     .getValueList().getFirstValue().setBooleanValue(true);
						    break;
						}

				    	}
					}
				}
				
	    		al.addAttr(obj.getAttrList().findAttr("group_with_snapshot_policy"));
			}

		}
		catch (Exception e)
		{
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		}


    }

	/**
	 * Returns the typed name when a new policy is chosen, otherwise the first selected row of the
	 * policy list, or null when there is no wizard, list or selection.
	 */
	protected String getSelSnapPolicy()
	{
		GtValue val = null;
		GtValueList vl = null;
		GtAttr attr = null;

		if(wizard == null)
		{
			return null;
		}

		//new policy was created
		if(ClientConfigUtil.getSelectedRadioButton(wizard, "page_snapshot_policy").equals
									(NetWorkerConstants.GTV_CREATE_NEW_SNAPSHOT_POLICY))
		{
			val = getValueForAttrInPanel("wizard_base.snapshot_policy_name", "snapshot_policy_name");
			return val.toString();
		}
		attr = wizard.getPanel().getAttr("wizard_base.snapshot_list");
		if(attr == null)
		{
	    	return null;
		}
		
		vl = GtPath.newInstance().selectValues(attr, "/wizard_base/snapshot_list/name[select=true]");
		if (vl != null && vl.size() != 0)
		{
	    	return ((GtValue)vl.elementAt(0)).getStringValue();
		}

		return null;
	}

	protected GtObjectList getExistingSnapPolicies()
	{
		//snapPolicies are already fetched in setWizardSnapShotAttrs();
		return snapPolicies;
	}

	/**
	 * Builds the default route from the order array. Create mode drops the show client page;
	 * modify mode drops the pick page and starts at the show page, with a VCB route or one through
	 * backup type and target. Entries the default map does not set are left to
	 * initializeDefaultPageMap.
	 */
	public void setDefaultPageMap() 
        {
		int[] order = {Page.SELECT_BACKUP_TYPE_PAGE, -2, 
    						   Page.CONFIGURE_VIRTUAL_CLIENT_PAGE,
    					       Page.SELECT_VCB_BACKUP_LEVEL,
    						   Page.CHOOSE_CLIENT_PROPERTIES, Page.SPECIFY_BACKUP_GROUP,
    						   Page.STORAGE_NODE_AFFINITY, Page.SPECIFY_BACKUP_TARGET_PAGE,
							   Page.SELECT_VCB_BACKUP_LEVEL_80, Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS,
							   Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS, Page.SPECIFY_PROXY_HOST_BACKUP_OPTION,
							   Page.SPECIFY_SNAPSHOT_POLICY,
							   Page.REVIEW_PAGE, Page.FINISH_PAGE, Page.SELECT_CLIENT_AND_TYPE_80_PAGE  };
		
		// initializeDefaultPageMap will generate the default pagemap, actions will modify it per choices. 
	    initializeDefaultPageMap(order);

	    if (create) 
		{
		    pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = -2;
		}
	    else if (isVCB) 
	    {
	        pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = -2;
			pageMap[1] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
			pageMap[2] = -2;
			pageMap[3] = Page.SPECIFY_BACKUP_TARGET_PAGE;
			pageMap[4] = Page.SPECIFY_BACKUP_TARGET_PAGE;

			pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL_80;
			pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = Page.CHOOSE_CLIENT_PROPERTIES;
	       	pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
	       	pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
			pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
		} 
	    else 
		{
	 		/* non parent backup host or virtual client */
			pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = -2;
			pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE;
			pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
			pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
			
			pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
			pageMap[Page.STORAGE_NODE_AFFINITY]      = Page.REVIEW_PAGE;
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
			
			pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
			pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
			pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
		}
		pageMap[Page.FINISH_PAGE] = -1;	
		// A copy is handed to the wizard, so later writes to pageMap only reach it through another
		// setNewPageMap call; the start page is 0 in create mode and 1 in modify mode.
		wizard.setNewPageMap((int[])pageMap.clone(), create ? 0 : 1);	
    }

	/**
	 * Any earlier snapshot policy action is removed first, so revisiting the review page adds at
	 * most the one action, and only for a new group with a new policy.
	 */
	public void processReviewPage()
	{
		if(pluginSupportPowerSnap && isClientPowerSnapApplicable())
		{
			actionFactory.removeWizardAction("Create Snapshot Policy");
			
			// the snapshot policy is created only together with a new group
			if(ClientConfigUtil.getSelectedRadioButton(wizard, "page_groups").equals
					(NetWorkerConstants.GTA_CREATE_NEW_GRP) &&
						ClientConfigUtil.getSelectedRadioButton(wizard, "page_snapshot_policy").equals
							(NetWorkerConstants.GTV_CREATE_NEW_SNAPSHOT_POLICY))
			{
				actionFactory.addWizardAction(getCreateSnapshotPolicyActionClass());
			}
		}


		super.processReviewPage();
	}
    
    public ClientConfigWizard.CreateClientAction getCreateClientActionClass(
	    GtAttrList reviewContents) {
	return new CreateClient80Action(reviewContents);
    }

    public ClientConfigWizard.CreateGroupAction getCreateGroupActionClass()
    {
		return new CreateGroup80Action();
    }

    public CreateSnapshotPolicyAction getCreateSnapshotPolicyActionClass()
    {
       	return new CreateSnapshotPolicyAction();
    }

    public int getPageAfterPlugin()
    {
		return PAGE_AFTER_PLUGIN;
    }

    public int getPluginPageIdx()
    {
		return this.pluginPageIdx;
    }

    public void setPluginPageIdx(int idx)
    {
		this.pluginPageIdx = idx;
    }

    public int getPageBeforePluginIdx()
    {
		return this.pageBeforePlugin;
    }


    public void setPageBeforePluginIdx(int idx)
    {
		this.pageBeforePlugin = idx;
    }

    public int getClientActionPriority()
    {
	return CLIENT_ACTION_PRIORITY;
    }

    public int getPlainClientActionPriority()
    {
		return PLAIN_CLIENT_ACTION_PRIORITY;
    }

    public int getGroupActionPriority()
    {
	return GROUP_ACTION_PRIORITY;
    }

    public int getPolicyActionPriority()
    {
	return POLICY_ACTION_PRIORITY;
    }

    public int getSnapshotPolicyActionPriority()
    {
	return SNAPSHOT_POLICY_ACTION_PRIORITY;
    }

    public GtObject getWizardMeta()
		    	throws Exception {
	// Get the meta for this wizard
	GtObject meta = Util.getGuiMetaObject(ClientConfigWizard.class,
			   "/oily/nwadmin/meta", "client_config_80_base_wizard");

	// Replace the domains
	setDedupNodeDomain(meta);
		setProxyBackupHostDomain(meta);
		setPoolDomain(meta);
		setSnapshotDomains(meta);

	// Perform any de-branding needed.
	Rebrand.convertObject(meta, null);
	return meta;
    }

	/**
	 * Looks up attrName on the page that owns it and returns a list holding the first attribute
	 * with that exact name. The list is empty for a null name or no match; names not listed here
	 * go to the base class.
	 */
	public GtAttrList getWizardAttr(String attrName)
	{
		GtAttrList rtnAttrList = new GtAttrList();

	    GtAttrList al = null;

	    if (attrName == null)
	    {
		return rtnAttrList;
	    }
	    
	    if (attrName.equals("group"))
	    {
		al = commonPages[6].getPageAttrs();
	    }
	    else if (attrName.equals("storage nodes")
		    || attrName.equals("recover storage nodes"))
	    {
			al = commonPages[7].getPageAttrs();
	    } 
	    else if (attrName.equals("De-duplication backup") ||
					 attrName.equals("De-duplication node") ||
					 attrName.equals("Data Domain backup") ||
					 attrName.equals("Checkpoint enabled") ||
					 attrName.equals("Checkpoint granularity") ||
					 attrName.equals("Pool"))
	    {
			al = commonPages[8].getPageAttrs();
	    }
	    else if (attrName.equals("Retain Snapshots") ||
		    attrName.equals("snapshot_policy_name") ||
		    attrName.equals("Snapshot Expiration Policy") ||
		    attrName.equals("Number Of Snapshots") ||
		    attrName.equals("Backup Snapshots")) 
	    {
		al = getSnapPolicyPageAttrs();
	    }
	    else
	    {
		return super.getWizardAttr(attrName);
	    }

	    if (al == null || al.size() <= 0)
	    {
		return rtnAttrList;
	    }

	    for (int i =0; al.size() > i; i++)
	    {
		if (((GtAttr) al.elementAt(i)).getName().equals(attrName))
		{
		    rtnAttrList.add(al.elementAt(i));
		    break;
		}
	    }
	    return rtnAttrList;

	}
	
	/**
	 * Returns the policy attributes of the named snapshot group; if several groups share the name
	 * the last one wins, and an unknown name gives an empty list.
	 */
	public GtAttrList getSnapshotPolicyAttrsForGroup(String grpName)
	{

		GtAttrList al = new GtAttrList();
		String snapPolicyName;
		if(snapshotGroups != null && snapshotGroups.size() > 0)
		{
	    	for(int i = 0; i < snapshotGroups.size(); i ++)
	    	{
				if(((GtObject)snapshotGroups.get(i)).getAttrList().getAttr("name")
		    	   .getValueList().getFirstValue().getStringValue().equals(grpName))
				{
		    		snapPolicyName = (String)((GtObject)snapshotGroups.get(i))
						.getAttrList().getAttr("Snapshot Policy").getValueList()
						.getFirstValue().getStringValue();
					al = getSnapPolicyAttrs(snapPolicyName);
				}
	    	}
		}

		return al;
	}

	/**
	 * With an existing group, the values come from that group's policy, or an empty list if it is
	 * not a snapshot group. With a new group, they come from the typed fields for a new policy, or
	 * from the selected existing policy, which must then be selected.
	 */
	public GtAttrList getSnapPolicyPageAttrs()
	{
		GtAttrList al = new GtAttrList();
		GtValue val = null;
		GtValueList vl = null;

		String snapPolicyName;
		String grpName;

		/*
		 * If existing group is used, then retain snapshots,
		 * snapshot policy, number of snapshots and backup snapshots
		 * options have to be populated from the policy used for
		 * that group
		 */

		if(ClientConfigUtil.getSelectedRadioButton(wizard, "page_groups").equals
		    (NetWorkerConstants.GTA_ADD_EXISTING_GRP))
		{
			vl = getSelectedExistingGroup();
			if( vl == null || vl.size() <= 0)
			{
				return al;
			}

			grpName = ((GtValue)vl.get(0)).getStringValue();
			if(snapshotGroups != null && snapshotGroups.size() > 0)
			{
	    		for(int i = 0; i < snapshotGroups.size(); i ++)
	    		{
					if(((GtObject)snapshotGroups.get(i)).getAttrList().getAttr("name")
		    		.getValueList().getFirstValue().getStringValue().equals(grpName))
					{
		    			snapPolicyName = (String)((GtObject)snapshotGroups.get(i))
							.getAttrList().getAttr("Snapshot Policy").getValueList()
							.getFirstValue().getStringValue();
						al = getSnapPolicyAttrs(snapPolicyName);
						return al;
	
					}
	    		}
			}
	
		}
 		else
 		{
	    	if(ClientConfigUtil.getSelectedRadioButton(wizard, "page_snapshot_policy").equals
			    ((NetWorkerConstants.GTV_CREATE_NEW_SNAPSHOT_POLICY)))
	    	{
				val = getValueForAttrInPanel("wizard_base.snapshot_policy_name", "snapshot_policy_name");
				al.addAttr(new GtAttr("snapshot_policy_name", val));

				val = getValueForAttrInPanel("wizard_base.Retain Snapshots", "Retain Snapshots");
				al.addAttr(new GtAttr("Retain Snapshots", val));

				val = getValueForAttrInPanel("wizard_base.Number Of Snapshots", "Number Of Snapshots");
				al.addAttr(new GtAttr("Number Of Snapshots", val));

				val = getValueForAttrInPanel("wizard_base.Snapshot Expiration Policy", "Snapshot Expiration Policy");
				al.addAttr(new GtAttr("Snapshot Expiration Policy", val));

				//backup snapshots option
				al.addAttr(getNewSnapshotBackupOption());
	    	}
	    	else
	    	{
	    		//policy was chosen from the list of existing ones
	    		GtAttr attr = wizard.getPanel().getAttr("wizard_base.snapshot_list");
	    		GtPath path = GtPath.newInstance();
	    		vl = path.selectValues(attr,
						"/wizard_base/snapshot_list/name[select=true]");

				al = getSnapPolicyAttrs(vl.getFirstValue().getStringValue());
	    	}
		}

		return al;
	}

	/**
	 * The group table read depends on the same power-snap-or-NAS test as the group page; null
	 * means the table is not in the panel.
	 */
	protected GtValueList getSelectedExistingGroup()
	{
		GtValueList vl = new GtValueList();
		String groupTbl = "wizard_base.group_list";
		String groupPath = "/wizard_base/group_list/name[select=true]";

		if((isPluginSupportPowerSnap() && isClientPowerSnapApplicable()) ||
		    isNASClient()) //existing group with snapshot policy
		{
			groupTbl = "wizard_base.group_with_snapshot_policy";
			groupPath = "/wizard_base/group_with_snapshot_policy/name[select=true]";
		}

		GtAttr attr = (GtAttr)wizard.getPanel().getAttr(groupTbl);
                if (attr == null)
                        vl = null;  
                else      
                	vl = GtPath.newInstance().selectValues(attr, groupPath);

		return vl;
	}

	/**
	 * Copies the row of the named policy from the panel's policy list, parsing both counts as
	 * integers; an unknown or empty name gives an empty list.
	 */
	protected GtAttrList getSnapPolicyAttrs(String name)
	{
		GtAttrList al = new GtAttrList();

		if (name == null || name.length() == 0)
		    return (al);

		GtAttr attr = (GtAttr)wizard.getPanel().getAttr("wizard_base.snapshot_list");
		
		if(attr != null)
		{
			GtValueList vl = attr.getValueList().getFirstValue().getAttrListValue()
				.getValueListForAttr("snapshot_list");
		
			if (vl == null || vl.size() <= 0)
			{
				return al;
			}
		
			int i = 0;
			while( vl.size() > i )
			{
		    	GtAttr attr1 = ((GtValue)vl.elementAt(i)).getAttrListValue().getAttr("name");
		    	if( ! attr1.getValueList().getFirstValue().getStringValue().equals(name) )
		    	{
					i++;
					continue;
		    	}
		
				al.addAttr( new GtAttr("snapshot_policy_name", new GtValue(name) ));
		
				String	str = ((GtValue)vl.elementAt(i)).getAttrListValue().getAttr
									("Retain Snapshots").getValueList().getFirstValue().getStringValue();
				al.addAttr( new GtAttr("Retain Snapshots", new GtValue(Integer.parseInt(str))));
		
				str = ((GtValue)vl.elementAt(i)).getAttrListValue().getAttr
									("Number Of Snapshots").getValueList().getFirstValue().getStringValue();
				al.addAttr( new GtAttr("Number Of Snapshots", new GtValue(Integer.parseInt(str))));
		
				//Expiration policy
				al.addAttr(((GtValue)vl.elementAt(i)).getAttrListValue().getAttr
										("Snapshot Expiration Policy"));
		
				//backup snapshot option
				al.addAttr(((GtValue)vl.elementAt(i)).getAttrListValue().getAttr
										("Backup Snapshots"));
		
				break;
			}
		}
		return al;
	}

	/**
	 * Maps the backup option radio to "All", "First", "Last" or "None". The remaining option reads
	 * comma-separated counts: "2,,5" gives [Every 2, Every 5], since runs of commas count as one
	 * separator. Each count must parse as an integer. If that field is absent or empty, the panel
	 * attribute is returned as found.
	 */
	public GtAttr getNewSnapshotBackupOption()
	{
		String str = null;
		GtValue val = null;
		GtAttr attr = null;

		String backupOption = ClientConfigUtil.getSelectedRadioButton
											(wizard, "snapshot backup options panel");
		if(backupOption.equals(NetWorkerConstants.GTV_ALL_SNAPSHOTS))
		{
			attr = new GtAttr("Backup Snapshots", new GtValue("All"));
		}
		else if(backupOption.equals(NetWorkerConstants.GTV_FIRST_SNAPSHOT))
		{
			attr = new GtAttr("Backup Snapshots", new GtValue("First"));
		}
		else if(backupOption.equals(NetWorkerConstants.GTV_LAST_SNAPSHOT))
		{
			attr = new GtAttr("Backup Snapshots", new GtValue("Last"));
		}
		else if(backupOption.equals(NetWorkerConstants.GTV_DO_NOT_BACKUP_SNAPSHOTS))
		{
			attr = new GtAttr("Backup Snapshots", new GtValue("None"));
		}
		else //GTV_EVERY_SNAPSHOTS
		{
			attr = wizard.getPanel().getAttr("every backup snapshots");

			if( ! (attr == null || attr.getValueList() == null ||
					attr.getValueList().size() <= 0) )
			{
				String input = attr.getValueList().getFirstValue().getStringValue();

				GtValueList vl = new GtValueList();
				Pattern p = Pattern.compile("[,]+");
				String[] result = p.split(input);

				for (int i=0; i < result.length; i++)
				{
					str = "Every "+
						Integer.parseInt(result[i]);

					val = new GtValue(str);
					vl.add(val);
				}

				attr = new GtAttr("Backup Snapshots");
				attr.addValueList(vl);
			}
		}

		return attr;
	}


	/**
	 * Fills the snapshot pool field's domain in the new-group panel with every pool name; errors
	 * are shown in a dialog and leave the domain as it was.
	 */
	protected void setSnapshotDomains(GtObject meta) 
	{
		try 
		{
    			GtObjectList res = new GtObjectList();
			    res = NetWorkerUtil.getResourceNames(getServiceProvider(),
			    					node.getServer(),
			    					"NSR pool");

			    if(res != null && res.size() > 0)
			    {
					GtValueList vl = new GtValueList();
					String poolName = null;

					for(int j = 0; j < res.size(); j++)
					{
	   					GtObject resobj = (GtObject)res.elementAt(j);
	    				poolName = (String)resobj.getAttrList().getAttr
					 			 					("name").getValueList().getFirstValue().getStringValue();
	    				vl.addValue(new GtValue(poolName));
					}

					GtAttr dispAttr =  (GtAttr)meta.getAttrList().
											getAttr("display_desc");
					GtAttr poolDomain = GtPath.newInstance().selectAttrs(dispAttr,
	     						 "/display_desc/attribute_display/components/page_groups/components/new_group_panel" +
	     						 "/components/new_group_snappool_components_panel/components/new_group_snappool_components_card" +
											"/components/wizard_base.Snapshot Pool").findAttr("domain");

		    		poolDomain.addValueList(vl);
			    }


		} 
		catch (Exception e) 
		{
	    		GwtDialog.exceptionDialog(getServiceProvider(), e);
		}


	} //end setSnapshotDomains


    /**
     * Fills slots 0 to 13; the review and finish slots get no page object here.
     */
    public void createCommonPages()
    {
		commonPages = new ClientConfigCommonPage[16];

		commonPages[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] 		 = new ClientConfigPickClient762Page(this);
	    commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE] 			 = new ClientConfigShowClientPage(this);
	    commonPages[Page.SELECT_BACKUP_TYPE_PAGE] 				 = new ClientConfigBackupTypePage(this);
	    commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] 		 = new ClientConfigVCBPage(this);
	    commonPages[Page.SELECT_VCB_BACKUP_LEVEL]               = new ClientConfigVCBOptionsPage(this); 
	    commonPages[Page.CHOOSE_CLIENT_PROPERTIES] 		 		 = new ClientConfigProperties80Page(this);
	    commonPages[Page.SPECIFY_BACKUP_GROUP] 			 		 = new ClientConfigGroup80Page(this);
	    commonPages[Page.STORAGE_NODE_AFFINITY] 		 		 = new ClientConfigStorageNodePage(this);
	    commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE] 		 	 = new ClientConfigBackupTargetPage(this);
	    commonPages[Page.SELECT_VCB_BACKUP_LEVEL_80] 		     = new ClientConfigVCBOptions80Page(this);
	    commonPages[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS]  = new ClientConfigProxyHostFileSystemSnapshotOptionsPage(this);
	    commonPages[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS]    = new ClientConfigRetryLookupTransportOptionsPage(this);
        commonPages[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] 	     = new ClientConfigProxyHostBackupOptionPage(this);
		commonPages[Page.SPECIFY_SNAPSHOT_POLICY]                = new ClientConfigSnapshotPolicyPage(this);
    }

    /**
     * Needs createCommonPages to have run; each page initializes from the same default values in
     * index order.
     */
    public void initializeWizardPages(GtObject defaultValues)
    {

	commonPages[Page.SELECT_CLIENT_AND_TYPE_80_PAGE].init(defaultValues);
	commonPages[Page.SHOW_CLIENT_AND_TYPE_PAGE].init(defaultValues);
	commonPages[Page.SELECT_BACKUP_TYPE_PAGE].init(defaultValues);
	commonPages[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE].init(defaultValues);
	commonPages[Page.SELECT_VCB_BACKUP_LEVEL].init(defaultValues);
	commonPages[Page.CHOOSE_CLIENT_PROPERTIES].init(defaultValues);
	commonPages[Page.SPECIFY_BACKUP_GROUP].init(defaultValues);
	commonPages[Page.STORAGE_NODE_AFFINITY].init(defaultValues);
	commonPages[Page.SPECIFY_BACKUP_TARGET_PAGE].init(defaultValues);
	commonPages[Page.SELECT_VCB_BACKUP_LEVEL_80].init(defaultValues);
	commonPages[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS].init(defaultValues);
	commonPages[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS].init(defaultValues);
	commonPages[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION].init(defaultValues);
	commonPages[Page.SPECIFY_SNAPSHOT_POLICY].init(defaultValues);
    }

    public int getNumberOfCommonPages()
    {
		return (Page.NUMBER_OF_COMMON_PAGES);
    }

    public int getClientAndTypePageIdx()
    {
		return (Page.SELECT_CLIENT_AND_TYPE_80_PAGE);
    }

    public int getReviewPageIdx()
    {
    	return (Page.REVIEW_PAGE);
    }

	 public int getBackupTypePageIdx()
	 {
       return (Page.SELECT_BACKUP_TYPE_PAGE);
     }

    // This is where here the pagemap is generated/changed depending on
    // what the user has selected for
	// one or more items on the Pick Client Page   	
	protected void updatePageMapAtPickClientPage() 
	{
		String clientType = getPickClientType();

		if ( clientType.equals(NetWorkerConstants.GTV_TRADITIONAL_NW_CLIENT)) 
		{
			 /* non parent backup host or virtual client */
			 pageMap[0] = Page.SELECT_BACKUP_TYPE_PAGE;
			 pageMap[1] = -2;
			 pageMap[2] = Page.SPECIFY_BACKUP_TARGET_PAGE;
			 pageMap[3] = -2;
			 pageMap[4] = -2;
			 
			 pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
			 pageMap[Page.CHOOSE_CLIENT_PROPERTIES]  = Page.SPECIFY_BACKUP_GROUP;
			 pageMap[Page.SPECIFY_BACKUP_GROUP]      = Page.SPECIFY_SNAPSHOT_POLICY;
			 pageMap[Page.SPECIFY_SNAPSHOT_POLICY]   = Page.STORAGE_NODE_AFFINITY;
			 pageMap[Page.STORAGE_NODE_AFFINITY]     = Page.REVIEW_PAGE;
			 pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80]            = -2;
			 pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
			 pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
			 pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
			 setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE); 
		} 
		else
	    {
	    	if (clientType.equals(NetWorkerConstants.GTV_VMWARE_CLIENT)) 
	        {
				pageMap[0] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
				pageMap[1] = -2;
				pageMap[3] = Page.SELECT_BACKUP_TYPE_PAGE;
				pageMap[2] = Page.SPECIFY_BACKUP_TARGET_PAGE;
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
	            pageMap[Page.STORAGE_NODE_AFFINITY]      = Page.REVIEW_PAGE;
	            pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80]            = -2;
                pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
				pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
				pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;
	      	}
	    	else  
			{
	            pageMap[0] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;
			    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;	
	            pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS;
	            pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = Page.SPECIFY_PROXY_HOST_BACKUP_OPTION;
	        	pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.REVIEW_PAGE;
				pageMap[1] = -2;
	        	pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
	        	pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
	        	pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
	        	pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = -2;
	        	pageMap[Page.SPECIFY_BACKUP_GROUP] = -2;
	        	pageMap[Page.STORAGE_NODE_AFFINITY] = -2;
	            pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2;
	        }   
	    }
	    
	    //user can choose no plugin
	    if(!isPluginWizardFetched())
	    {
	       pageMap[Page.FINISH_PAGE] = -1;
	    }
		    
	    wizard.setNewPageMap((int[])pageMap.clone(), create ? 0 : 1);
    }

    // This is where here the pagemap is generated/changed depending on
    // what the user has selected for
	// one or more items on the Show Client Page 
	protected void updatePageMapAtShowPageForNoType() 
	{

	    boolean vcbBackup = false;
	
	    pageMap[Page.SELECT_CLIENT_AND_TYPE_80_PAGE] = -2;
	
	    //when proxy backup host or backup host, no type case
	    if (isProxyHost()) 
	    {
	       pageMap[1] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;
	       pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
	       pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
	       pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2;
		   pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;

	       pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = -2;
	       pageMap[Page.SPECIFY_BACKUP_GROUP] = -2;
	       pageMap[Page.STORAGE_NODE_AFFINITY] = -2;

	       pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
	       pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS; 
		   pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = Page.SPECIFY_PROXY_HOST_BACKUP_OPTION;

	       pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.REVIEW_PAGE;
	       pageMap[Page.FINISH_PAGE] = -1;
	
		   wizard.setNewPageMap((int[])pageMap.clone(), create ? 0 : 1);
	       return;
	    }
	
	    boolean isVirtualClient = isClientOnVirtualMachine();
	
	    if(isVirtualClient) 
	    {
	        String vcbBackupType = getVirtualClientBackupType();
	
	        if(vcbBackupType != null && vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP)) 
	        {
				vcbBackup = true;
	       	}
	    }
	
	    if (isVirtualClient) 
	    {
			if (! vcbBackup) 
			{
			/* Virtual backup non VCB Case
			 * Goto backup type page and select backup target
			 */
		    	pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE; 
		    	pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		    	pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES; 
		    	pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
				setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE); 
			}
		}
		else    
		{
		   /* Non Virtual NON-parent backup host client.
		    * Goto backup type page and select backup target
		    */
			if(! isPluginWizardFetched()) 
			{
			   pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE; 
		       pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		       pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
		       pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
		       pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES; 
		       pageMap[Page.STORAGE_NODE_AFFINITY]      = Page.REVIEW_PAGE;
		       
		       setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE); 
			}
		}
		pageMap[Page.FINISH_PAGE] = -1;
		wizard.setNewPageMap((int[])pageMap.clone(), create ? 0 : 1);
	    }

	    // This is where here the pagemap is generated/changed depending on
	    // what the user has selected for
		// one or more items on the Show Client Page 
	    protected void updatePageMapAtShowClientPage() 
	    {
		String vcbBackupType = null;
		boolean vcbBackup = false;
		boolean vadpBackup = false;
		boolean proxyHost = false;
	
		boolean isVirtualClient = isClientOnVirtualMachine();
	
		// The proxy host test is only made for clients not on a virtual machine.
		if(isVirtualClient) 
		{
		    vcbBackupType = getVirtualClientBackupType();
	
		    if(vcbBackupType != null) 
		    {
				if(vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP)) 
				{
				    vcbBackup = true;
				}
				else if (vcbBackupType.equals(NetWorkerConstants.GTV_VCB_BACKUP_762)) 
				{
					vadpBackup = true;
				}
	    	    }
		}
		else if(isProxyHost()) 
		{
			proxyHost = true;
		}
	
		if (isVirtualClient) 
		{
			if (!vcbBackup && !vadpBackup) 
			{
			/* Virtual backup non VCB Case
			 * Goto backup type page and select backup target
			 */
				pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] =
							Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] =
							Page.SELECT_BACKUP_TYPE_PAGE;
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] =
							Page.SPECIFY_BACKUP_TARGET_PAGE;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] =
							Page.CHOOSE_CLIENT_PROPERTIES;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
				setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE); 
			}
			if (vadpBackup) 
			{
			/* Virtual backup VADP Case
			 */
			 	pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] =
						Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] =
						Page.SPECIFY_BACKUP_TARGET_PAGE;
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = 
						Page.SELECT_VCB_BACKUP_LEVEL_80;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] =
						Page.CHOOSE_CLIENT_PROPERTIES;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
				pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
				pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
				pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;

				setPageBeforePluginIdx(Page.SELECT_BACKUP_TYPE_PAGE); 
			}
			if (vcbBackup) 
			{
			/* Virtual backup VCB Case
			 */
				pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] =
						Page.CONFIGURE_VIRTUAL_CLIENT_PAGE;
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
	    else if ( ! proxyHost ) 
	    {
			/* non parent backup host or virtual client */
			if(! isPluginWizardFetched()) 
			{
				pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
				setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE); 
			}
		}
	
		if ( proxyHost) 
		{
		   /* parent backup client host case and 
		    * treat it as Proxy Backup Host.
		    */
			if (!isPluginWizardFetched()) 
			{
		       pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;
			   pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2; 
			   pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
			   pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;

			   pageMap[Page.CHOOSE_CLIENT_PROPERTIES]   = Page.SPECIFY_BACKUP_GROUP;
			   pageMap[Page.SPECIFY_BACKUP_GROUP]       = Page.STORAGE_NODE_AFFINITY;
			   pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE; 

			   pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
			   pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS;
			   pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = Page.SPECIFY_PROXY_HOST_BACKUP_OPTION;
			   pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SPECIFY_BACKUP_TARGET_PAGE;

			   pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;
			   setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE); 
			   // The user may jump as far as the snapshot policy page at once.
			   wizard.setFurthestPage(Page.SPECIFY_SNAPSHOT_POLICY); 
			}   
	    }
	    
	    pageMap[Page.FINISH_PAGE] = -1;
	    
	    wizard.setNewPageMap((int[])pageMap.clone(), create ? 0 : 1);
    }

    /**
     * A traditional backup runs 3, 2, 8, then properties, or the plugin page once plugins are
     * fetched; other backups run 3, 8, 4, 5. Without a plugin, the non-traditional route also
     * drops the proxy host pages.
     */
    protected void updatePageMapAtConfigVcbClientPage()
    {
		if (!isPluginWizardFetched()) 
		{
			if (isTraditionBackup()) 
			{
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE; 
		       	pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		       	pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
     	       	pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES; 
		       	setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE); 
			}
			else
			{
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE; 
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
     	       	pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;
				pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
				pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS] = -2;
				pageMap[Page.SPECIFY_PROXY_HOST_RETRY_LOOKUP_TRANSPORT_OPTIONS] = -2;
				pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = -2;

			}
		}
		else 
		{
			if (isTraditionBackup()) 
			{
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SELECT_BACKUP_TYPE_PAGE; 
		       	pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
		       	pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
     	       	pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = getPluginPageIdx();
			} 
			else 
		    {
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE; 
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
     	       	pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = Page.CHOOSE_CLIENT_PROPERTIES;

			}
		}    
	
		wizard.setNewPageMap((int[])pageMap.clone(), -3);

    }

    /**
     * Points the plugin at the target page. In modify mode, a VCB client with traditional backup
     * or an untyped proxy host also limits the furthest reachable page to the current one.
     */
    protected void updatePageMapAtBackupTypePage()
    {
		setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
		if(!create)
		{
	    if((isVCB && getVirtualClientBackupType().equals
                               (NetWorkerConstants.GTV_TRADITIONAL_BACKUP)) ||
			   (isProxyHost() && isProxyHostHasNoType() ) )
				wizard.setFurthestPage(wizard.getCurrentPage());	
		}

       wizard.setNewPageMap((int[])pageMap.clone(), -3);
    }
    /**
     * Only virtual machine clients, or modified clients whose "Proxy backup type" is "VADP",
     * change route here; other clients keep it and no new map is sent. In modify mode the client
     * must have a "Proxy backup type" attribute.
     */
    protected void updatePageMapBackupTargetPage()
    {
		String clientType = getPickClientType();

	if(! create) 
	{
	    if(defaultValues.getAttr("Proxy backup type").getValueList() != null)
	    {
	    	clientType = defaultValues.getAttr("Proxy backup type").getValueList()
		    							  .getFirstValue().getStringValue();
		}	
	}
	
	if (clientType.equals(NetWorkerConstants.GTV_VMWARE_CLIENT) ||
		clientType.equals("VADP")) 
	{
		// Traditional backup leads to the plugin page when one exists; otherwise the target page
		// leads to the 80-level VCB level page and then properties.
		if (isTraditionBackup()) 
		{
			pageMap[Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS]      = -2;
		
			if ((!isPluginWizardFetched()) && 
									getPluginPageIdx() <= Page.NUMBER_OF_COMMON_PAGES)
		  	{
			   setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
			}
			else 
			{
			    pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = -2;
				pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();  
			}
			wizard.setNewPageMap((int[])pageMap.clone(), -3);
		} 
		else 
	    {
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
			pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.SELECT_VCB_BACKUP_LEVEL_80;
			pageMap[Page.SELECT_VCB_BACKUP_LEVEL_80] = Page.CHOOSE_CLIENT_PROPERTIES;
			wizard.setNewPageMap((int[])pageMap.clone(), -3);
		}
	}
    }

    /**
     * Configured for backup, the route becomes 12, 2, 8, 5, 6, 7, 14, or 12, 8, ... when modifying
     * with plugin pages fetched, and the plugin page follows the page before plugin. In create
     * mode this happens only if the backup type contents load. Not configured, create mode goes
     * 12, 14, and modify mode runs 1, 10, 11, 12, 14.
     */
    protected void updatePageMapProxyHostBackupOptionPage() {
	if (isConfigProxyHostForBackup()) 
	{
		if (create) 
		{
			if (this.fetchBackupTypeContents()) 
			{
				pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SELECT_BACKUP_TYPE_PAGE;
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;

				pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
				pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
				pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;

			if (!isPluginWizardFetched() && getPluginPageIdx() <= Page.NUMBER_OF_COMMON_PAGES) 
			{
				setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
			}
			else 
			{
			    pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();
			}
			wizard.setNewPageMap((int[])pageMap.clone(), -3);
			}
		} 
	    else 
	    {

			// in modify mode a proxy host configured for backup needs a backup type
			if (isProxyHostHasNoType()) 
			{
				// Gives an untyped proxy host the "Filesystem" type before the plugin pages are
				// fetched.
				if(getRemoteAgentBackupType() == null) 
				{
			 		setRemoteAgentBackupType("Filesystem");
	       	 		setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
				}
			 }

			if (fetchPluginWizardPages()) 
			{
				pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SPECIFY_BACKUP_TARGET_PAGE;
				pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
				pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
				pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;

				pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
				pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
				pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
				pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;

			    if (!isPluginWizardFetched() && getPluginPageIdx() <= Page.NUMBER_OF_COMMON_PAGES) 
			    {
					setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
				}
				else 
				{
					pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();
				}
				wizard.setNewPageMap((int[])pageMap.clone(), -3);
			}
			else 
			{
			      pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.SELECT_BACKUP_TYPE_PAGE;
			      pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = Page.SPECIFY_BACKUP_TARGET_PAGE;
			      pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
			      pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;

			      pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = Page.SPECIFY_BACKUP_GROUP;
			      pageMap[Page.SPECIFY_BACKUP_GROUP] = Page.STORAGE_NODE_AFFINITY;
			      pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
			      pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = Page.CHOOSE_CLIENT_PROPERTIES;

			      if (!isPluginWizardFetched() && getPluginPageIdx() <= Page.NUMBER_OF_COMMON_PAGES) 
			      {
					setPageBeforePluginIdx(Page.SPECIFY_BACKUP_TARGET_PAGE);
				}
				else 
				{
			    pageMap[getPageBeforePluginIdx()] = getPluginPageIdx();
				}
				wizard.setNewPageMap((int[])pageMap.clone(), -3);

			} 
	    }
	}
	else 
	{
	    if(create) 
			{
			      pageMap[Page.SPECIFY_PROXY_HOST_BACKUP_OPTION] = Page.REVIEW_PAGE;
			      pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2;
			      pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
			      pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
			      pageMap[Page.CHOOSE_CLIENT_PROPERTIES] = -2;
			      pageMap[Page.SPECIFY_BACKUP_GROUP] = -2;
			      pageMap[Page.STORAGE_NODE_AFFINITY]  = -2;
			      pageMap[Page.SPECIFY_BACKUP_TARGET_PAGE] = -2;
	              wizard.setNewPageMap((int[])pageMap.clone(), -3);
			}
	    else 
	    {
	       	pageMap[Page.SHOW_CLIENT_AND_TYPE_PAGE] = Page.SPECIFY_PROXY_HOST_FILESYSTEM_SNAPSHOT_OPTIONS;
		   	pageMap[Page.SELECT_BACKUP_TYPE_PAGE] = -2; 
		 	pageMap[Page.CONFIGURE_VIRTUAL_CLIENT_PAGE] = -2;
		   	pageMap[Page.SELECT_VCB_BACKUP_LEVEL] = -2;
	        pageMap[Page.CHOOSE_CLIENT_PROPERTIES]   = -2;
		   	pageMap[Page.SPECIFY_BACKUP_GROUP]       = -2;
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
     * The loop only acts at the group page slot. A new group with power snaps runs 6, 13, 7, 14;
     * any other choice runs 6, 7, 14 and drops the snapshot policy page.
     */
    protected void updatePageMapAtBackupGroupPage()
    {
		for (int i = 0; i < pageMap.length; i++) 
		{
		    if (i == Page.SPECIFY_BACKUP_GROUP) 
		    {
				if(ClientConfigUtil.getSelectedRadioButton(wizard, "page_groups").equals(NetWorkerConstants.GTA_CREATE_NEW_GRP))
		    	{
					if(pluginSupportPowerSnap && isClientPowerSnapApplicable())
					{
			    		pageMap[i] = Page.SPECIFY_SNAPSHOT_POLICY;
			    		pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = Page.STORAGE_NODE_AFFINITY;
			    		pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
					}
					else //no plugin for powersnap
					{
			    		pageMap[i] = Page.STORAGE_NODE_AFFINITY;
			    		pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = -2;
			    		pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
					}
		   		}
				else //existing group
				{
					pageMap[i] = Page.STORAGE_NODE_AFFINITY;
					pageMap[Page.SPECIFY_SNAPSHOT_POLICY] = -2;
					pageMap[Page.STORAGE_NODE_AFFINITY] = Page.REVIEW_PAGE;
				}
				break;
		    }
		}
       	wizard.setNewPageMap((int[])pageMap.clone(), -3);

    }

	//config proxy host for backup
	public boolean isConfigProxyHostForBackup()
	{
		GtAttr attr = (GtAttr)wizard.getPanel().getAttr("wizard_base.configure proxy host for backup");
		GtValue val = null;
		if(attr != null)
		{
            val = (GtValue)GtPath.newInstance().selectFirstValue(attr,
                                "wizard_base/configure proxy host for backup");
		}

		return (val != null ? val.getBooleanValue(): false);
	}

	/**
	 * Create mode reads the pick client type; modify mode treats any application information value
	 * containing "VADP_HOST" as a proxy host.
	 */
	protected boolean isProxyHost() 
	{
		boolean proxyHost = false;
		if (create) 
		{
		   if (getPickClientType().equals(NetWorkerConstants.GTV_PROXY_HOST)) 
		   {
		       proxyHost = true;
		   }
		}
		else 
		{
		    GtAttr attr = defaultValues.getAttr("application information");
		    if (attr != null && attr.getValueList() != null
			    && attr.getValueList().size() > 0) 
			{
		    	  	GtValueList vl = attr.getValueList();
	    		  	for (GtValue v : vl) 
	    		  	{
						String value = v.getStringValue();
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
	 * True unless the existing client's "backup type" has a first value.
	 */
	protected boolean isProxyHostHasNoType() 
	{
	
		GtAttr attr = defaultValues.findAttr("backup type");
	
	    if (attr != null && attr.getValueList() != null
			&& attr.getValueList().getFirstValue() != null) 
		{
			return false;     
	   	}
	
	    return true;  
	}

	/**
     * Return true if this ConfigWizard is for configuring a virtual client, otherwise false.
     * This function will take care of both mode create and modify.
     */
    protected boolean isClientOnVirtualMachine() 
    {
		boolean vc = false;
	
		if(create) 
		{
		    String clientType = getPickClientType();
		    if (clientType == null) 
		    {
		    	return false;
		    }
		    vc = clientType.equals(NetWorkerConstants.GTV_VMWARE_CLIENT);
	    } 
	    else 
	    {
			GtValue val = defaultValues.getSingleValueForAttr("virtual client");
			if (val != null) 
			{
				vc = val.getBooleanValue();
			}
	    }
	
	    return vc;
	}

	/**
	 * False only for virtual machine clients whose backup type is not traditional.
	 */
	protected boolean isClientPowerSnapApplicable()
	{
		boolean applicable = true;
		if(isClientOnVirtualMachine() &&
			!getVirtualClientBackupType().equals(NetWorkerConstants.GTV_TRADITIONAL_BACKUP))
		{
			applicable = false;
		}

		return applicable;
	}

	protected boolean isPluginSupportPowerSnap()
	{
		return pluginSupportPowerSnap;
	}

	/**
	 * Resets the group panels to the plain list and the empty snapshot-pool card. For
	 * power-snap-applicable or NAS clients, they are switched to the snapshot group table and pool
	 * card when the remote agent reports power snaps configured, or the client is NAS. If the
	 * remote agent throws an Error, the plain panels stay.
	 */
	protected void updateExistingGroupPanel()
	{
		GtAttrList al = new GtAttrList();

		pluginSupportPowerSnap = false;

		al.addAttr(new GtAttr("select", new GtValue ("wizard_base.group_list")));
		
		wizard.getPanel().updateMeta(
			new GtAttr("existing_group_panel", new GtValue(al)));

		al = new GtAttrList();
		al.addAttr(new GtAttr("select", new GtValue ("new_group_snappool_components_empty_card")));
		wizard.getPanel().updateMeta(
			new GtAttr("new_group_snappool_components_panel", new GtValue(al)));

		if( ! (isClientPowerSnapApplicable() || isNASClient()))
		{
			return;
		}

		//plugin supports powersnap
		try
		{
			pluginSupportPowerSnap = getRemoteAgent().isPowerSnapConfigured();
			if(pluginSupportPowerSnap || isNASClient())
			{
				al.addAttr(new GtAttr("select", new GtValue ("wizard_base.group_with_snapshot_policy")));
				wizard.getPanel().updateMeta(
					new GtAttr("existing_group_panel", new GtValue(al)));

				al = new GtAttrList();
				al.addAttr(new GtAttr("select", new GtValue ("new_group_snappool_components_card")));
                                wizard.getPanel().updateMeta(
					new GtAttr("new_group_snappool_components_panel", new GtValue(al)));

			}
		}
		catch(Error e)
		{
			return;
		}


	}

	/**
	 * Returns the selected dedup node, or null when the field is absent or empty.
	 */
	public String getDedupNodeName()
	{
        GtAttr attr = (GtAttr)wizard.getPanel().getAttr("wizard_base.De-duplication node");
        GtValue val = null;
        if(attr != null)
        {
            val = (GtValue)GtPath.newInstance().selectFirstValue(attr,
                                                "/wizard_base/De-duplication node");
        }
        return (val != null ? val.getStringValue(): null);

	}

    /**
     * Both checks compare the "data target pane" selection with a target constant; the pane must
     * be present with a value.
     */
    public boolean isDedupBackupEnabled()
    {
        GtAttr dataTargetAttr= (GtAttr)wizard.getPanel().getAttr("data target pane");
		String selection = dataTargetAttr.getValueList().getFirstValue().getStringValue();

		return selection.equals(NetWorkerConstants.GTV_AVAMAR_TARGET);
	}
    public boolean isDataDomainBackupEnabled()
    {
	GtAttr dataTargetAttr= (GtAttr)wizard.getPanel().getAttr("data target pane");
	String selection = dataTargetAttr.getValueList().getFirstValue().getStringValue();

	return selection.equals(NetWorkerConstants.GTV_DATA_DOMAIN_TARGET);
    }
	
	public String getDataDomainPool()
	{
		GtValue val = getValueForAttrInPanel("wizard_base.DataDomain pool", "DataDomain pool");
		if(val != null)
		{
	    	return val.getStringValue();
		}
		else
		{
			return null;
		}

	}

	public String getPool()
	{
		GtValue val = getValueForAttrInPanel("wizard_base.Pool", "Pool");
		if(val != null)
    	{
			return val.getStringValue();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Lists proxy hosts as choices. Each application information value with VADP_HOST or VCB_HOST
	 * gives "name:rest (VADP)" or "name:rest (VCB)", where rest follows the key and one separator
	 * character. For example, host px1 with "VADP_HOST=vc1" gives "px1:vc1 (VADP)". VADP is tested
	 * first, empty remainders are skipped, and duplicates are listed once.
	 */
	protected GtValueList getProxyBackupHostDomain()
	{
		GtObjectList ol = null;
		GtValueList proxyVl = new GtValueList();
		GtPath gtpath = GtPath.newInstance();
	
	
	    ol = ClientConfigUtil.getProxyHosts(node);
	    if(ol != null && ol.size() > 0)
	    {
	        GtValue name;
	        String vc = null;
	        for(GtObject obj : ol)
	        {
		   		name = gtpath.selectFirstValue(obj, "name");
		   		GtValueList vl = gtpath.selectValues(obj, "application information");
		   		for (GtValue v : vl) 
		   		{
		   	   		String proxyserver = name.getStringValue();
		   	 		String value = v.getStringValue();
		   	 		if( value.contains("VADP_HOST") )
		   	 		{
		   	       		if(value.length() > ("VADP_HOST".length()+1) )
		   	     		{
		       				vc = value.substring("VADP_HOST".length() + 1);
		       				if (vc != null && vc.length() > 0) 
		       				{
		        					String vadpType = "VADP";
		            				proxyserver = name.getStringValue() + ":" + vc + " (" + vadpType + ")";
		       						GtValue val = new GtValue(proxyserver);
		   
		        					if (! proxyVl.contains(val))
		       						{
		  								proxyVl.add(val);
		       						}
		       				}
		   	       		} 
		   	   		} 
					else if( value.contains("VCB_HOST") ) 
		   	 		{
		    	 		if(value.length() > ("VCB_HOST".length()+1) )
		    	 		{
		        				vc = value.substring("VCB_HOST".length() + 1);
		       					if (vc != null && vc.length() > 0) 
		        				{
		       						String vcbType = "VCB";
		          					String proxyHost = name.getStringValue() + " (" + vcbType + ")";
		            				proxyserver = name.getStringValue() + ":" + vc + " (" + vcbType + ")";
		           					GtValue val = new GtValue(proxyserver);
		      						if (! proxyVl.contains(val))
		       						{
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
	/**
	 * Needs a "Checkpoint enabled" value in the panel whenever checkpoint restart is supported;
	 * otherwise the result is false.
	 */
	protected boolean isCheckpointRestartEnabled()
		    {
			boolean enabled = false;
			if(isCheckpointRestartSupported())
			{
			    GtValue val = getValueForAttrInPanel("wizard_base.Checkpoint enabled", "Checkpoint enabled");
			    if(val.getBooleanValue())
				{
					enabled = true;
				}
			}
			return enabled;
		    }

}
