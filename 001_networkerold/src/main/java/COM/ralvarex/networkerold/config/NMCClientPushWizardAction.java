/*
 * Drives a multi-page GwtWizard that administers client-push software: it manages a software
 * repository, inventories clients, upgrades them by client or by product, and monitors the
 * resulting jobs. performAction connects through NMCClientPushWizardComm, loads the page meta,
 * builds a default instance object and opens the wizard with this object as its GtActionListener.
 * Each Next press reaches gtActionPerformed, which reads the page being left and calls the
 * matching service operations. It then picks the following page through setNextPage and records it
 * in history for the Back handler. Result tables are pushed into panels through setTableData, and
 * one shared Timer either polls for operation completion behind a wait dialog or periodically
 * refreshes the job monitor tables.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as the menu action that opens the wizard and as the listener for every wizard event;
 * performAction overwrites wizard, wizardInstance and nmcWizComm, so each new run replaces the
 * previous run's state.
 */
public class NMCClientPushWizardAction extends BasicAction implements GtActionListener
{
    /**
     * Page positions: setNextPage and the Back handler pass these numbers straight to
     * wizard.setCurrentPage, and gtActionPerformed compares wizard.getPageName with pageNames at
     * the same index, so each constant must equal its page's position in the wizard.
     */
    private static int  PAGE_INTRO							= 0;
	private static int  PAGE_WELCOME						= 1;
	private static int  PAGE_REPOSITORY						= 2;
	private static int  PAGE_REPOSITORY_CREATE				= 3;
	private static int  PAGE_REPOSITORY_LOCATION			= 4;
	private static int  PAGE_REPOSITORY_ADD					= 5;
	private static int  PAGE_REPOSITORY_MEDIAKIT			= 6;
	private static int  PAGE_REPOSITORY_PLATFORM			= 7;
	private static int  PAGE_INVENTORY						= 8;
	private static int  PAGE_REPOSITORY_WIN_HOST			= 9;
	private static int  PAGE_UPGRADE                        = 10;
	private static int  PAGE_REPOSITORY_PRODUCT_REMOVE		= 11;
	private static int  PAGE_REPOSITORY_MEDIAKIT_PRODUCT	= 12;
	private static int  PAGE_UPGRADE_TYPE_PRODUCT			= 13;
	private static int  PAGE_UPGRADE_START					= 14;
	private static int  PAGE_UPGRADE_TYPE_CLIENT					= 15;
	private static int  PAGE_INVENTORY_START                        = 16;
    private static int  PAGE_MONITOR                        = 17;

    /**
     * Sized PAGE_MONITOR + 1 = 18, so every page constant from 0 to 17 is a valid index; the
     * constructor fills every slot.
     */
    private String[]    pageNames = new String[PAGE_MONITOR + 1];
	/**
	 * Page the current Next or Back event started from; setNextPage overwrites it with target - 1,
	 * and the history update at the end of the Next handler relies on that value.
	 */
	private int			currentPageIndex = PAGE_INTRO;
	/**
	 * Set false by the client branch and true by the product branch of handleUpgradeTypeOptions.
	 */
	private boolean		isUpgradeByProduct = true;
	
	/**
	 * Platform of the admin server, read once the client-push connection is up; compared with
	 * addReposPlatform when products are added to the repository.
	 */
	private int			adminServerPlatform = NMCClientPushWizardComm.SERVER_PLATFORM_UNKNOWN;
	/**
	 * Platform chosen on the platform page and passed to discoverDistribution, so the platform
	 * page has to be passed before the media kit page.
	 */
	private int			addReposPlatform = NMCClientPushWizardComm.SERVER_PLATFORM_UNKNOWN;
   
    /**
     * Created anew in each performAction and set to null on Finish or Cancel.
     */
    private GwtWizard   wizard;
    /**
     * Passed as both preference key arguments of the GwtWizard constructor.
     */
    private static String UserPrefKeyCP = "UserPrefKeyClientPushWizard";
	
    /**
     * Default page values built by getInstance; getWizardPanelAttrList replaces it with the
     * panel's current object before any value is written.
     */
    private GtObject wizardInstance = null;
	
	//Communication with the client-push service
	private NMCClientPushWizardComm nmcWizComm;
	
    //When false, the client-push connection is not initialized when the wizard starts.
	private static boolean useConnect = true;
	
    //repository location
    private String repoLocation = null;	
	
	//Wait Dialog Display
	private GwtDialog waitDlg;
	/**
	 * Shared by the wait-dialog poll and the job monitor refresh: startWait, stopWait,
	 * startMonitor and stopMonitor all cancel whatever timer is held here, so only one of the two
	 * tasks is scheduled at a time.
	 */
	private Timer waitTimer;
	
	//Keep track of the visited pages for back selection process
    private List<Integer> history = new ArrayList<Integer>();
     
    /**
     * Registers the menu entry and fills pageNames; these names must match the wizard's page
     * names, because the Next handler chooses its branch by comparing them.
     */
    public NMCClientPushWizardAction(  )
    {
        super(NetWorkerConstants.GTV_MENU_CONFIGURE_SWADMIN_WIZ, // menu label
              null, // short description
              new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 50, 30), // menu
              null, // toolbar
              new MenuLocation(50, 30)); // menu position
		 
		pageNames[PAGE_INTRO] = "CP_Page_Intro";
		pageNames[PAGE_WELCOME] = "CP_Page_Welcome";
		pageNames[PAGE_REPOSITORY] = "CP_Rep_Action";
		pageNames[PAGE_REPOSITORY_CREATE] = "CP_Create_Rep_Ques";
		pageNames[PAGE_REPOSITORY_LOCATION] = "CP_Rep_Location";
		pageNames[PAGE_REPOSITORY_ADD] = "CP_Add_Rep_Ques";
		pageNames[PAGE_REPOSITORY_MEDIAKIT] = "CP_MKit_Location";
		pageNames[PAGE_REPOSITORY_PLATFORM] = "CP_Upgrade_Platform";
		pageNames[PAGE_INVENTORY] = "CP_Clients";
		pageNames[PAGE_REPOSITORY_WIN_HOST] = "CP_Host_Mount";
		pageNames[PAGE_UPGRADE]	= "CP_Upgrade_Type";
		pageNames[PAGE_REPOSITORY_PRODUCT_REMOVE] = "CP_Select_Products_Remove";
		pageNames[PAGE_REPOSITORY_MEDIAKIT_PRODUCT] = "CP_Select_Products";
		pageNames[PAGE_UPGRADE_TYPE_PRODUCT] = "CP_Upgrade_Select_Products";
		pageNames[PAGE_UPGRADE_START] = "CP_Select_Products_Upgrade";
		pageNames[PAGE_UPGRADE_TYPE_CLIENT] = "CP_Upgrade_Select_Clients";
        pageNames[PAGE_INVENTORY_START] = "CP_Inv_Start";
		pageNames[PAGE_MONITOR] = "CP_Monitor";
     }
    
    public boolean hasEllipsis( )
    {
        return true;
    }

    /**
     * Opens a fresh wizard: loads its meta, connects to the client-push service unless useConnect
     * is false, builds the default page values and shows the wizard; any exception is reported in
     * an exception dialog instead of propagating.
     */
    public void performAction( ActionEvent event )
    {
        try
		{
			GtObject wizardmeta = getWizardMeta( );
		    
			// Four attempts with a 3 s pause after each failure, so a busy service can hold this
			// call for about 12 s before the failure message appears; on failure no wizard is
			// opened.
			if ( useConnect && !initializeClientPush(4) )
			{
				return;
			}
			
			// Defaults are rebuilt on every run, so values entered in an earlier run do not carry
			// over.
			wizardInstance = getInstance( );
			
			//Instantiate the wizard itself.
			wizard = new GwtWizard(getServiceProvider( ), NetWorkerConstants.GTV_MENU_CONFIGURE_SWADMIN_WIZ, false, this, wizardmeta, wizardInstance, true, false, UserPrefKeyCP, UserPrefKeyCP );
		   
            wizard.show( );
        }
        catch ( Exception e )
        {
            GwtDialog.exceptionDialog( getServiceProvider(), e );
        }
    }
	
	//------------------------------------------------------------------------
	// Get the wizard's meta object containing its panel definition.
	//------------------------------------------------------------------------    
    public GtObject getWizardMeta( ) throws Exception
	{
		GtObject meta = null;
		
		// Loads the panel definition named software_admin_wizard from /oily/nwadmin/meta, relative
		// to this class.
		meta = Util.getGuiMetaObject(NMCClientPushWizardAction.class,"/oily/nwadmin/meta","software_admin_wizard");
		
		// A missing meta is logged, not thrown; the method carries on and returns whatever was
		// loaded.
		if ( meta == null )
		{
			Debug.println(0, I18N.JI18N( 33596, "Unable to load software administration wizard meta." ));
		}
		
		// Applies the Rebrand conversion to the loaded meta before it is handed to the wizard.
		Rebrand.convertObject( meta, null );
				
		return ( meta );
	}
	
	//------------------------------------------------------------------------
	// Sets a new string value for panel attribute panelAttrID in panel with
	// panelID.
	//------------------------------------------------------------------------
	private void setStringValueInPanelAttr( String panelID, String panelAttrID, String strValue )
	{
		// Any null argument makes the call do nothing.
		if ( panelID != null &&
			 panelAttrID != null &&
			 strValue != null )
		{
			// Null when the panel object has no attribute for panelID, in which case nothing is
			// written.
			GtAttrList panelAttrs = getWizardPanelAttrList( panelID );
			
			if ( panelAttrs != null )
			{
				// An existing value is overwritten with setStringValue; otherwise a new
				// single-value attribute is appended, which a second call then finds and updates.
				GtValue value = panelAttrs.getSingleValueForAttr( panelAttrID );

                if ( value != null )
                {
                    value.setStringValue( strValue );
                }
				else{
					panelAttrs.addAttr(new GtAttr(panelAttrID, new GtValue(strValue)));
				}
			}
		}
	}
	
	//------------------------------------------------------------------------
	// Returns a GtAttrList containing the attributes displayed on the specified
	// panel.
	//------------------------------------------------------------------------
	private GtAttrList getWizardPanelAttrList( String panelID )
	{
		GtAttrList retAttrList = null;
		
		if ( panelID != null )
		{
			// Refreshes wizardInstance from the panel's current object; callers write into the
			// returned list and then pass wizardInstance to displayObject.
			wizardInstance = (GtObject)wizard.getPanel().getObject();
			
			GtAttr panelAttr = wizardInstance.getAttrList().getAttr(panelID);
						
			if ( panelAttr != null )
			{
				// Each page attribute holds one value whose attribute list carries that page's
				// fields, the same shape getInstance builds.
				retAttrList = panelAttr.getValueList().getFirstValue().getAttrListValue();
			}
		}	

		return ( retAttrList );	
	}
			
	//------------------------------------------------------------------------
	// Get the wizard's instance object.
	//------------------------------------------------------------------------ 
    public GtObject getInstance() throws Exception
	{
		// Builds one attribute per page, named from pageNames, whose single value is an attribute
		// list of that page's default fields; pages not listed here get no default entry.
		GtObject instance   = new GtObject();
        
        //CP_Page_Intro
        GtAttrList tmpAttrList = new GtAttrList();
        // The intro and monitor entries carry only an object_type that names the page.
        GtAttrList intro = new GtAttrList();

        intro.addAttr(new GtAttr("object_type", new GtValue(pageNames[PAGE_INTRO])));
        instance.addAttr(new GtAttr(pageNames[PAGE_INTRO], new GtValue(intro)));

		//CP_Page_Welcome
        tmpAttrList.addAttr(new GtAttr("options", new GtValue(NetWorkerConstants.GTA_CPWIZ_WELCOME_MANAGE_SW_REP)));
        // The welcome page starts with repository management selected.
        instance.addAttr(new GtAttr(pageNames[PAGE_WELCOME], new GtValue(tmpAttrList)));

		//CP_Rep_Action
        GtAttrList repAction = new GtAttrList();

        // The repository action page defaults to add/update.
        repAction.addAttr(new GtAttr("options", new GtValue(NetWorkerConstants.GTA_CPWIZ_REP_ACTION_ADD_UPDATE)));
        instance.addAttr(new GtAttr(pageNames[PAGE_REPOSITORY], new GtValue(repAction)));

        //CP_Rep_Location
        GtAttrList repLocation = new GtAttrList();

        // Placeholder; handleRepositoryActionOptions replaces it with the service's default
        // location when no repository exists yet.
        repLocation.addAttr(new GtAttr("location", new GtValue("default")));

        instance.addAttr(new GtAttr(pageNames[PAGE_REPOSITORY_LOCATION], new GtValue(repLocation)));

        //CP_Create_Rep_Ques
        GtAttrList createRepQues = new GtAttrList();

        // Both the create and the add question default to yes.
        createRepQues.addAttr(new GtAttr("options", new GtValue(
                NetWorkerConstants.GTA_CPWIZ_YES_LABEL)));

        instance.addAttr(new GtAttr(pageNames[PAGE_REPOSITORY_CREATE], new GtValue(createRepQues)));

		//CP_Add_Rep_Ques
        GtAttrList addRepQues = new GtAttrList();

        addRepQues.addAttr(new GtAttr("options", new GtValue(
                NetWorkerConstants.GTA_CPWIZ_YES_LABEL)));

        instance.addAttr(new GtAttr(pageNames[PAGE_REPOSITORY_ADD], new GtValue(addRepQues)));

		//CP_Upgrade_Platform
        GtAttrList platformType = new GtAttrList();

        // The platform page defaults to UNIX; the Next handler also treats any value other than
        // the Windows label as UNIX.
        platformType.addAttr(new GtAttr("options", new GtValue(NetWorkerConstants.GTA_CPWIZ_UNIX_LABEL)));

        instance.addAttr(new GtAttr(pageNames[PAGE_REPOSITORY_PLATFORM], new GtValue(platformType)));

        //CP_Upgrade Type
        GtAttrList upgradeType = new GtAttrList();
        // The upgrade type page defaults to upgrade by product.
        upgradeType.addAttr(new GtAttr("options", new GtValue(NetWorkerConstants.GTA_CPWIZ_UPGRADE_TYPE_PRODUCT)));        
        instance.addAttr(new GtAttr(pageNames[PAGE_UPGRADE], new GtValue(upgradeType)));
                
        //CP_Invetory Start
        GtAttrList clientInvStart = new GtAttrList();

        // Defaults to no, which on Next returns to the welcome page instead of opening the
        // monitor.
        clientInvStart.addAttr(new GtAttr("options", new GtValue(
                NetWorkerConstants.GTA_CPWIZ_NO_LABEL)));

        instance.addAttr(new GtAttr(pageNames[PAGE_INVENTORY_START],
                new GtValue(clientInvStart)));
        
        //Monitor Page
		GtAttrList monitor = new GtAttrList();
		
		monitor.addAttr(new GtAttr("object_type", new GtValue(pageNames[PAGE_MONITOR])));
		instance.addAttr(new GtAttr(pageNames[PAGE_MONITOR], new GtValue(monitor)));
       
		return instance;
    }
    
	//------------------------------------------------------------------------
	// Initialize the connection to the client-push plugin.  num_attempts specifies
	// the number of tries in case the client-push service is busy at that moment.
	//------------------------------------------------------------------------
	private boolean initializeClientPush(int num_attempts)
	{
		boolean retVal = false;
		
		// A new comm object is made on every call, so each wizard run starts with its own
		// connection state.
		nmcWizComm = new NMCClientPushWizardComm(getServiceProvider( ));
		
		// Stops at the first success; with num_attempts of zero or less no attempt is made and
		// failure is reported.
		for (int i = 0; i < num_attempts; i++)
		{
			// After each failed attempt, the last one included, the calling thread sleeps 3000 ms;
			// any exception from the sleep is ignored.
			if (nmcWizComm.initCPConnection())
			{
				retVal = true;
				break;
			} 
			else
			{				
				// just sleep a bit					
				try { Thread.currentThread(); Thread.sleep(3000); } catch (Exception e) { }
			}
		}
		
		if (retVal)
		{
			// The admin server platform is read once here and kept for the whole run.
			adminServerPlatform = nmcWizComm.getAdminServerPlatform();
		}
		else
		{
			// The message appends the service's current status text on a new line, followed by a
			// period.
			GwtDialog.messageDialog(getServiceProvider(), I18N.JI18N( 33597, "Unable to start software administration." )  + "\n" + nmcWizComm.getCurrentStatusMsg() + ".");
		}
		
		return(retVal);
	}
	
	//------------------------------------------------------------------------
	// Verify that the passed entry is valid
	//------------------------------------------------------------------------
	private String validateInputString(GtObject panelObject, String attrStr, String errMsg) throws Exception
	{
		// Returns the string of attrStr's single value on the panel, or throws an Exception
		// carrying errMsg when the attribute is absent; gtActionPerformed catches it, shows it in
		// an exception dialog and cancels the event.
		String retString = null;
		
		GtAttrList components = panelObject.getAttrList();
		GtValue localValue = components.getSingleValueForAttr(attrStr);
		if (localValue != null)
		{
			// A present attribute whose string value is null is returned as null, not rejected.
			retString = localValue.getStringValue();
		}
		else{
			throw new Exception(errMsg);
		}
		
		return retString;
	}
	
	/**
	 * Sets the wizard's current page to pageIndex - 1 and stores that in currentPageIndex; for
	 * example setNextPage(PAGE_MONITOR) sets page 16. Nothing changes when the wizard's next
	 * active page already equals pageIndex. Failure paths pass currentPageIndex, so the wizard is
	 * placed one page before the page being left.
	 */
	private void setNextPage(int pageIndex)
	{
		if (wizard.getNextActivePage()!= pageIndex)
		{
		  currentPageIndex = pageIndex-1;
		  wizard.setCurrentPage(currentPageIndex);	
		}                
	}
	
	/**
	 * Runs the chosen upgrade branch as a chain of service calls, each gated on the previous one:
	 * the client branch fills the client table of PAGE_UPGRADE_TYPE_CLIENT and the product branch
	 * the product table of PAGE_UPGRADE_TYPE_PRODUCT. Every failure shows a popup and calls
	 * setNextPage(currentPageIndex).
	 */
	private void handleUpgradeTypeOptions(String cmd)
	{
		// Any option other than the client label is treated as upgrade by product.
		if (cmd.equals(NetWorkerConstants.GTA_CPWIZ_UPGRADE_TYPE_CLIENT))
		{               
			isUpgradeByProduct = false;
			if (nmcWizComm.initClientUpgrade())
			{
				// A wait dialog is shown after each successful service call, before the next call
				// is made.
				startWait(NetWorkerConstants.GTA_CPWIZ_INIT_UPGRADE_CLIENT);						  
				// When getUpgradeClients fails, no popup is shown; only the page is reset.
				if (nmcWizComm.getUpgradeClients() == true)
				{
					startWait(NetWorkerConstants.CPWIZ_GET_CLIENT_INFO_MSG);  
					// getClients(true) writes into the upgrade client table, not into the
					// inventory table.
					if (getClients(true))
					{
						setNextPage(PAGE_UPGRADE_TYPE_CLIENT);
					}
					else
					{
						showPopup(NetWorkerConstants.CPWIZ_NO_UPGRADE_CLIENTS_ERROR, nmcWizComm.getCurrentStatusMsg());
						setNextPage(currentPageIndex);
					}
					
				}
				else
				{
					setNextPage(currentPageIndex);
				}                               
			}
			else
			{
				showPopup(I18N.JI18N(19584, "Upgrade initialization failed."), nmcWizComm.getCurrentStatusMsg());
				setNextPage(currentPageIndex);
			}                       
		}
		else
		{
			//upgrade by product
			isUpgradeByProduct = true;              
			if (nmcWizComm.initProductUpgrade() == true)
			{
				startWait(NetWorkerConstants.GTA_CPWIZ_INIT_UPGRADE_PRODUCT);                                   
				if (nmcWizComm.computeUpgradeProducts() == true)
				{
					startWait(NetWorkerConstants.GTA_CPWIZ_CREATE_UPGRADE_PRODUCTS);
					// false is passed here, while the product-selection Next handler passes true.
					GtObjectList upProds = nmcWizComm.getDistributionProducts(false);
					// A null list and an empty list both lead to the no-products popup.
					if (upProds != null && upProds.size() > 0)
					{
						// Util's converter gathers the rows under a table_display attribute, the
						// attribute setTableData reads.
						GtObject prods = (GtObject)Util.convertGtObjectListToGtObject(upProds, "table_display");
						setTableData(prods,pageNames[PAGE_UPGRADE_TYPE_PRODUCT],"table");
						setNextPage(PAGE_UPGRADE_TYPE_PRODUCT);
					}
					else
					{
						showPopup(NetWorkerConstants.GTA_CPWIZ_NO_PRODUCTS_ERROR);
						setNextPage(currentPageIndex);
					}                                        
				}
				else
				{
					showPopup(nmcWizComm.getCurrentStatusMsg());
					setNextPage(currentPageIndex);
				}
			}
			else
			{
				showPopup(NetWorkerConstants.GTA_CPWIZ_COMPUTE_PRODUCTS_INIT_ERROR, nmcWizComm.getCurrentStatusMsg());
				setNextPage(currentPageIndex);
			}                       
		}
	}
	
    /**
     * Handles the repository action page: add/update either asks whether to create a repository or
     * goes on to platform selection, and remove lists the repository's products for selection; any
     * other option changes nothing.
     */
    private void handleRepositoryActionOptions(String option)
	{
		if (option.equals(NetWorkerConstants.GTA_CPWIZ_REP_ACTION_ADD_UPDATE))
		{
            // The add initialization runs here and again on the location page before the location
            // is set.
            if (!nmcWizComm.initRepositoryAdd())
			{
				showPopup(I18N.JI18N( 39699, "Repository Add initialization failed." ), nmcWizComm.getCurrentStatusMsg());
				setNextPage(currentPageIndex);
				return;
			}
            
			//get the repository location and present suitable next page
			repoLocation = nmcWizComm.getRepositoryLocation();
			// A null location from the service means no repository exists yet.
			if (repoLocation == null)
			{
				//no repository yet: prefill the default location and ask whether to create one
				repoLocation = nmcWizComm.getDefaultRepLocation();
				// The default location is written into the location page's values and the instance
				// is redisplayed, so that page opens prefilled.
				setStringValueInPanelAttr(pageNames[PAGE_REPOSITORY_LOCATION], "location", repoLocation);
				wizard.getPanel().displayObject(wizardInstance);
				setNextPage(PAGE_REPOSITORY_CREATE);
			}
			else
			{
				//display platform selection page
				setNextPage(PAGE_REPOSITORY_PLATFORM);
			}
		}
		else if (option.equals(NetWorkerConstants.GTA_CPWIZ_REP_ACTION_REMOVE))
		{
			//Start repository removal
			if (nmcWizComm.initRepositoryRemove())
			{
                startWait(NetWorkerConstants.CPWIZ_INIT_REMOVE_MSG);
				// The no-argument overload reads the repository's current products.
				GtObject repoProducts = getRepositoryProducts();
                // Needs a non-null object with an attribute list; otherwise a popup shows the
                // service status.
                if (repoProducts != null && repoProducts.getAttrList() != null)
				{                    
                    setTableData(repoProducts,pageNames[PAGE_REPOSITORY_PRODUCT_REMOVE],"table");
					setNextPage(PAGE_REPOSITORY_PRODUCT_REMOVE);
				}
                else{
                    showPopup(nmcWizComm.getCurrentStatusMsg());
					setNextPage(currentPageIndex);
                }
			} 
			else
			{
				showPopup(NetWorkerConstants.CPWIZ_INIT_REPOS_FAILED_ERROR, nmcWizComm.getCurrentStatusMsg());
				setNextPage(currentPageIndex);
			}
		}
	}
	
	/**
	 * Enables or disables the monitor buttons from the selected row and, for the master table,
	 * reloads the client job table for the selected master job. Only the two monitor tables are
	 * handled; any other table ID is ignored.
	 */
	private void handleTableSelection(String tableID){
		String jobID = null;

		if (tableID != null){
			if (tableID.compareTo("CP_Monitor.master_table") == 0){
				GtAttr selection = wizard.getPanel().getTableSelection("CP_Monitor.master_table", "job id");
				// Goes on only when the job id selection has at most one value; a multi-row
				// selection disables both master buttons and empties the client job table.
				if ((selection != null) && (selection.getValueList() != null) && (selection.getValueList().size() <= 1)){

					GtValueList vl = getSelectedRowsFromTable("CP_Monitor.master_table");
					if(vl != null && vl.size() > 0){
						GtAttrList al = vl.getFirstValue().getAttrListValue();
						GtAttr attr = al.findAttr("status");
						GtValueList valList = attr.getValueList();
						if ( valList != null ){
							GtValue tmpVal = valList.getFirstValue();
							String stateStr = tmpVal.getStringValue();
							
							//assume master is not running
							setWidgetState("CP_Monitor.master_cancel", false);
							setWidgetState("CP_Monitor.master_restart", false);
							
							// Running enables Cancel, and Warning or Aborted enables Restart; a
							// single status never enables both.
							if (stateStr.equals("Running"))
							{
								// enable the Cancel button
								setWidgetState("CP_Monitor.master_cancel", true);
							}
							
							if ((stateStr.equals("Warning")) ||
								(stateStr.equals("Aborted")))
							{
								// enable the Restart button
								setWidgetState("CP_Monitor.master_restart", true);
							}    
						}
						else{
							//assume master job is not running
							setWidgetState("CP_Monitor.master_cancel", false);
							setWidgetState("CP_Monitor.master_restart", false);
						}

						// Update the client job table
						attr = al.findAttr("job id");
						if (attr != null){
							// Client jobs are fetched for this master job id; a null result
							// empties the client job table.
							jobID = attr.getValueList().getFirstValue().getStringValue();
							if (jobID != null)
							{
								GtObjectList clientJobs = nmcWizComm.getClientJobs(jobID);
								if (clientJobs != null)
								{
									// Uses this class's converter, which also turns the start time
									// and end time strings into time values.
									GtObject jobObjs = (GtObject)convertGtObjectsToGtObject(clientJobs, "table_display");
									setTableData(jobObjs, pageNames[PAGE_MONITOR], "table");
								}else{
									setTableData(null, pageNames[PAGE_MONITOR], "table");
								}
							}
						}     
					}
				}
				else
				{
					setWidgetState("CP_Monitor.master_cancel", false);
					setWidgetState("CP_Monitor.master_restart", false);
					setTableData(null, pageNames[PAGE_MONITOR], "table");		
				}
			}
			else if (tableID.compareTo("CP_Monitor.table") == 0){
				// Client restart is switched off first and stays off for a multi-row or missing
				// selection.
				setWidgetState("CP_Monitor.client_restart", false);
				GtAttr selection = wizard.getPanel().getTableSelection("CP_Monitor.table", "job id");
				if ((selection == null) || (selection.getValueList() == null) || (selection.getValueList().size() > 1)){
					return;
				}

				//dislay restart button if status was "Failed" or "Aborted"
				GtValueList vl = getSelectedRowsFromTable("CP_Monitor.table");
				if(vl != null){
					GtAttrList al = vl.getFirstValue().getAttrListValue();
					GtAttr attr = al.findAttr("status");
					GtValueList valList = attr.getValueList();
					if ( valList != null ){
						GtValue tmpVal = valList.getFirstValue();
						String stateStr = tmpVal.getStringValue();
						
						// Restart is enabled only for client jobs whose status is Failed or
						// Aborted.
						if ((stateStr.equals("Failed") ||
							(stateStr.equals("Aborted"))))
						{
							// enable the Restart button
							setWidgetState("CP_Monitor.client_restart", true);
						}
					}                                       
				}
			}
		}
	}
    
	/**
	 * Dispatches the welcome page choice: inventory loads the client table, monitor fills the
	 * master job table and starts its refresh, repository management goes to the repository action
	 * page, and upgrade first asks the user to confirm a recent inventory. An unmatched option
	 * changes nothing.
	 */
	private void handleWelcomePageOptions(String option)
	{
		// The inventory and upgrade options are compared against their rebranded labels, the other
		// two against the raw constants.
		if (option.equals(Rebrand.convert(NetWorkerConstants.GTA_CPWIZ_WELCOME_INVENTORY_CLIENTS)))
		{
			if (nmcWizComm.initInventoryClient() )
			{
				startWait(NetWorkerConstants.CPWIZ_GET_CLIENT_INFO_MSG);         
				if (getClients(false))
				{
					setNextPage(PAGE_INVENTORY);
				}
				else
				{
					showPopup(I18N.JI18N( 43354, "Failed to get client information." ), nmcWizComm.getCurrentStatusMsg());
					setNextPage(currentPageIndex);
				}
			} 
			else
			{
				showPopup(I18N.JI18N( 33603, "Client inventory initialization failed." ), nmcWizComm.getCurrentStatusMsg());
				setNextPage(currentPageIndex);                  
			}
		}
		else if (option.equals(NetWorkerConstants.GTA_CPWIZ_WELCOME_MONITOR_JOBS))
		{
			// The master table is filled only when jobs were returned, but the refresh starts
			// either way.
			GtObject jobs = getMasterJobs();
			if (jobs != null)
			{
				setTableData(jobs,pageNames[PAGE_MONITOR],"master_table");
			}
			startMonitor();
			// The three job buttons start disabled; handleTableSelection enables them once a row
			// is selected.
			setWidgetState("CP_Monitor.master_cancel", false);
			setWidgetState("CP_Monitor.master_restart", false);
			setWidgetState("CP_Monitor.client_restart", false);
			setNextPage(PAGE_MONITOR);
		}
		else if (option.equals(NetWorkerConstants.GTA_CPWIZ_WELCOME_MANAGE_SW_REP))
		{
			setNextPage(PAGE_REPOSITORY);
		}
		else if (option.equals(Rebrand.convert(NetWorkerConstants.GTA_CPWIZ_WELCOME_UPGRADE_CLIENT_SW)))
		{
			// Any answer other than Yes resets the page instead of opening the upgrade type page.
			if (GwtDialog.questionDialog(getServiceProvider( ), I18N.JI18N(102012, "A client inventory must always be done before upgrading. Have you performed a recent discovery of currently installed software products on your NetWorker clients?") ).equals( GwtDialog.YES_BUTTON ) == true )
			{
				setNextPage(PAGE_UPGRADE);
			}
			else
			{
				setNextPage(currentPageIndex);
			}
		}
	}
		  
	
   
	/**
	 * True only for the exact yes label; null and any other string give false.
	 */
	private boolean getYesNoAnswerFromPanel(String eventCommand)
	{
		boolean retVal = false;
		if ( (eventCommand != null) && (eventCommand.equals(NetWorkerConstants.GTA_CPWIZ_YES_LABEL)) )
		{
			retVal = true;
		}
		
		return retVal;
	}
	
	/**
	 * Loads the service's client list into the inventory table or, when isUpgradeClients is true,
	 * into the upgrade client table; it writes nothing and returns false when the list is null.
	 */
	private boolean getClients(boolean isUpgradeClients)
	{
		GtValueList clientList = null;
		boolean retVal = false;
		
		clientList = nmcWizComm.getClientList();
		
		if (clientList != null)
		{            
			GtObject tmpObject = new GtObject();
			// Uses the same table attribute type code 9 as clearTable and setTableData.
			GtAttr tableAttr = new GtAttr("table_display", 9);
			tableAttr.addValueList(clientList);
			tmpObject.addAttr(tableAttr);
			if (!isUpgradeClients)
			{                            
				setTableData(tmpObject,pageNames[PAGE_INVENTORY],"table");
			}
			else
			{                            
				setTableData(tmpObject,pageNames[PAGE_UPGRADE_TYPE_CLIENT],"table");
			}
			
			retVal = true;
		}
		
		return retVal;           
	}

	/**
	 * Writes an empty table under the key panelID.tableID, wrapped as a panelID attribute holding
	 * a tableID attribute; a null ID makes the call do nothing.
	 */
	private void clearTable(String panelID, String tableID)
	{
		if (panelID != null && tableID != null)
		{
			GtAttrList attrlist = new GtAttrList();
			GtAttr tableAttr = new GtAttr(tableID, 9);
			attrlist.addAttr(tableAttr);
			
			GtAttr panelAttr = new GtAttr(panelID, new GtValue(attrlist));
			
			wizard.getPanel().setAttr(panelID + "." + tableID, panelAttr);
		}
	}
	
	/**
	 * Clears the table, then writes a table whose rows are the table_display values of tableData;
	 * a null tableData, or one without attributes, leaves the table empty, and the client job
	 * table is emptied this way.
	 */
	private void setTableData(GtObject tableData, String panelID, String tableID)
	{
		if ( panelID != null && tableID != null )
		{       
            clearTable(panelID, tableID);
            
			GtAttrList attrlist = new GtAttrList();
			GtAttr tableAttr = new GtAttr(tableID, 9);
			if (tableData != null && tableData.getAttrList() != null)
			{
				tableAttr.addValueList(tableData.getAttrList().getValueListForAttr("table_display"));
			}
			attrlist.addAttr(tableAttr);
			
			GtAttr panelAttr = new GtAttr(panelID, new GtValue(attrlist));
			
			wizard.getPanel().setAttr(panelID + "." + tableID, panelAttr);
		}
	}
	
	/**
	 * Returns the service's master jobs in table_display form, or null when the service returns no
	 * list.
	 */
	private GtObject getMasterJobs()
	{
		GtObject jobObjs = null;
		GtObjectList masterJobsList = null;
		
		masterJobsList = nmcWizComm.getMasterJobs();
		if (masterJobsList != null)
		{
			jobObjs = (GtObject)convertGtObjectsToGtObject(masterJobsList,"table_display");
		}
		return jobObjs;
	}
	
	/**
	 * Lists the repository's current products for the remove page; returns null when the service
	 * returns no list.
	 */
	private GtObject getRepositoryProducts()
	{
		GtObject productInfo = null;
		GtObjectList productList = null;
		
		productList = nmcWizComm.getRepositoryProducts();
		if (productList != null)
		{
			productInfo = (GtObject)Util.convertGtObjectListToGtObject(productList,"table_display");
		}
		
		return productInfo;
	}
	
	//Pass in the mediakit location
	private GtObject getRepositoryProducts(String mkitLocale)
	{
		// Discovers the distribution at the media kit location for addReposPlatform and returns
		// its products. Returns null for a null location, a failed discovery, a status other than
		// exactly succeeded, or an empty product list.
		GtObject productInfo = null;
		GtObjectList productList = null;
		
		if (mkitLocale != null)
		{
			if (nmcWizComm.discoverDistribution(mkitLocale, addReposPlatform) == true)
			{
				startWait(NetWorkerConstants.GTA_CPWIZ_MEDIA_KIT_PRODUCTS);
				// The status string is read only after startWait has returned.
				String statusStr = nmcWizComm.getCurrentStatusStr();
				
				if (statusStr != null)
				{
					if (statusStr.compareTo("succeeded") == 0)
					{
						//get the products.
						productList = nmcWizComm.getMediaKitProducts();
						if (productList != null && productList.size() > 0)
						{
							productInfo = (GtObject)Util.convertGtObjectListToGtObject(productList,"table_display");
						}
					}
				}
			}
		}

		return productInfo;
	}

	/**
	 * Returns the value list of the panel's selection for tableID, or null when there is no
	 * selection; callers take valueAt(0) and read its table attribute to get the selected rows.
	 */
	private GtValueList getSelectedRowsFromTable(String tableID)
	{
		GtValueList retList = null;
		
		GtAttr selectedRows = wizard.getPanel().getSelection(tableID);
		
		if ( selectedRows != null )
		{
			retList = selectedRows.getValueList();
		}
		
		return retList;
	}
	
	/**
	 * A null message shows nothing and leaves the shared timer running; otherwise the timer is
	 * cancelled before the dialog opens.
	 */
	private void showPopup(String msg)
	{
		if (msg != null)
		{
			stopWait();
			GwtDialog.messageDialog(getServiceProvider(), msg);
		}
	}
	
	private void showPopup(String msg, String statusMsg)
	{
		if (msg != null)
		{
			stopWait();
			String msgStr = msg;
			// The status goes on its own line only when it is non-empty; with an empty status,
			// "Upgrade initialization failed." is shown alone.
			if (statusMsg != null && !statusMsg.equals(""))
			{
				msgStr = msgStr + "\n" + statusMsg;
			}
			GwtDialog.messageDialog(getServiceProvider(), msgStr);
		}
	}
	
    // do not throw exceptions from this method
	public void gtActionPerformed( GtActionEvent event )
	{        
        // Every exception from the branches below, validateInputString's included, is caught at
        // the end, shown in a dialog, and cancels the event.
        try
		{
			String eventCmd = event.getCommand();
			String eventName = event.getName();
			GtAttrList panelAttrList = null;
						
            if(eventCmd.equals(GwtWizard.NEXT_BUTTON) )
            {
                //stop the monitor process
				currentPageIndex = wizard.getCurrentPage();
				// Leaving any page stops the monitor refresh; the branches that open the monitor
				// page start it again.
				stopMonitor();

				//Get the currently displayed panel
				GtObject panelObj = (GtObject)wizard.getPageObject( currentPageIndex, null );

				// The branch is chosen by this page name, compared against pageNames.
				String currentPageName = wizard.getPageName(currentPageIndex);

				if (currentPageName.equals(pageNames[PAGE_INTRO]))
				{
					setNextPage(PAGE_WELCOME);
				}
				else if (currentPageName.equals(pageNames[PAGE_WELCOME]))
				{
					panelAttrList = panelObj.getAttrList();
					GtValue val = panelAttrList.getSingleValueForAttr("options");
					handleWelcomePageOptions(val.getStringValue());
				}
				else if (currentPageName.equals(pageNames[PAGE_REPOSITORY]))
				{
					panelAttrList = panelObj.getAttrList();
					GtValue val = panelAttrList.getSingleValueForAttr("options");
					handleRepositoryActionOptions(val.getStringValue());
				}
				else if (currentPageName.equals(pageNames[PAGE_REPOSITORY_CREATE]))
				{
					panelAttrList = panelObj.getAttrList();
					GtValue val = panelAttrList.getSingleValueForAttr("options");
					if (getYesNoAnswerFromPanel(val.getStringValue()))
					{
						// Next is enabled before the jump to the location page.
						wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
						//manual entry of repository location
						setNextPage(PAGE_REPOSITORY_LOCATION);
					}
					else
					{
						setNextPage(PAGE_WELCOME);
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_INVENTORY_START]))
				{
					panelAttrList = panelObj.getAttrList();
					GtValue val = panelAttrList.getSingleValueForAttr("options");
					if (getYesNoAnswerFromPanel(val.getStringValue()))
					{
						wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);  
                        //start monitor client inventory job 
						startMonitor();
						//Disable cancel btn
						setWidgetState("CP_Monitor.master_cancel", false);
						setWidgetState("CP_Monitor.master_restart", false);
						setWidgetState("CP_Monitor.client_restart", false);
						// The page order is reset before the jump to the monitor or back to the
						// welcome page.
						wizard.resetPageOrder();
						setNextPage(PAGE_MONITOR);
					}
					else
					{
						wizard.resetPageOrder();
						setNextPage(PAGE_WELCOME);
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_REPOSITORY_LOCATION]))
				{
					//Get the repository location and validate
					String newLocale = validateInputString(panelObj, "location", NetWorkerConstants.GTA_CPWIZ_NO_REP_LOCAL_ERROR);

					//Create repository
					if (nmcWizComm.initRepositoryAdd() == true)
					{
						startWait(NetWorkerConstants.CPWIZ_INIT_ADD_MSG);                    
						if (nmcWizComm.setRepositoryLocation(newLocale))
						{
							startWait(NetWorkerConstants.CPWIZ_CREATE_REPOS_MSG);
							setNextPage(PAGE_REPOSITORY_PLATFORM);
						}
						else
						{
							// A failed setRepositoryLocation cancels the event without a popup.
							event.cancelEvent();
						}
					}
					else
					{
						showPopup(I18N.JI18N( 39699, "Repository Add initialization failed." ), nmcWizComm.getCurrentStatusMsg());
						event.cancelEvent();
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_REPOSITORY_MEDIAKIT]))
				{
					// A missing location throws and ends in the exception dialog; otherwise
					// products are discovered for the platform chosen earlier.
					String mkitLocale = validateInputString(panelObj, "location", NetWorkerConstants.GTA_CPWIZ_NO_MKIT_LOCAL_ERROR);
					//initialize mediakit
					GtObject productInfo = getRepositoryProducts(mkitLocale);            
					if (productInfo != null && productInfo.getAttrList() != null)
					{
						setTableData(productInfo,pageNames[PAGE_REPOSITORY_MEDIAKIT_PRODUCT],"table");
						setNextPage(PAGE_REPOSITORY_MEDIAKIT_PRODUCT);
					}
					else{
						showPopup(NetWorkerConstants.CPWIZ_MKIT_LOCATION_ERROR, nmcWizComm.getCurrentStatusMsg());
						event.cancelEvent();
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_REPOSITORY_WIN_HOST]))
				{
					String hostName = null;
					String mkitLocale = null;                    

					//get mediakit location
					mkitLocale = validateInputString(panelObj, "location", NetWorkerConstants.GTA_CPWIZ_NO_MKIT_LOCAL_ERROR);

					//get host name
					hostName = validateInputString(panelObj, "name", NetWorkerConstants.GTA_CPWIZ_NO_HOST_NAME_ERROR);
					// validateInputString throws when either attribute is missing, so the else
					// branch is reached only when an attribute is present with a null string
					// value.
					if (mkitLocale != null && hostName != null)
					{
						//Try to add host as an agent
						if (nmcWizComm.setRepositoryAgent(mkitLocale, hostName) == true)
						{
							startWait(NetWorkerConstants.GTA_CPWIZ_MSG_SET_AGENT);                            
							if (nmcWizComm.startAddToRepository() == true)
							{                                
								// Each pass opens another wait dialog until the service reports
								// the add operation complete.
								while (nmcWizComm.isOperationComplete() == false)
								{
									startWait(NetWorkerConstants.CPWIZ_ADD_PRODUCTS_MSG);
								}
								String statusStr = nmcWizComm.getCurrentStatusStr();
								if (statusStr != null)
								{
									// Only the exact status succeeded counts as success; it then
									// resets the page order and returns to the welcome page.
									if (statusStr.compareTo("succeeded") == 0)
									{
										showPopup(NetWorkerConstants.CPWIZ_REPOS_ADD_SUCCESS);                                            
										wizard.resetPageOrder();
										setNextPage(PAGE_WELCOME);
									}
									else
									{
										showPopup(NetWorkerConstants.CPWIZ_REPOS_OPERATION_ERROR, nmcWizComm.getCurrentStatusMsg());
										setNextPage(currentPageIndex);
									}
								}
								else
								{
									showPopup(NetWorkerConstants.CPWIZ_REPOS_OPERATION_ERROR, nmcWizComm.getCurrentStatusMsg());
									setNextPage(currentPageIndex);
								}
												
							}
							else
							{
								showPopup(NetWorkerConstants.CPWIZ_REPOS_START_ERROR, nmcWizComm.getCurrentStatusMsg());
								setNextPage(currentPageIndex);
							}
						}
						else
						{
							//display failure reason
							showPopup(NetWorkerConstants.CPWIZ_HOST_AGENT_ERROR + hostName + " " + NetWorkerConstants.CPWIZ_HOST_AGENT_ERROR_2 + " " + mkitLocale);
							setNextPage(currentPageIndex);
						}
					}
					else
					{
						//ask for hostName and mkitLocale 
						showPopup(NetWorkerConstants.CPWIZ_MISSING_HOST_AGENT_ERROR);
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_INVENTORY]))
				{
					// The selection's first value holds a table attribute whose values are the
					// selected rows; the client name of each row is collected.
					GtValueList selectedClients = getSelectedRowsFromTable("CP_Clients.table");
					if (selectedClients != null)
					{                        
						//collect the selected client names
						GtAttrList attrList = selectedClients.valueAt(0).getAttrListValue();
						GtValueList tl = attrList.getAttr("table").getValueList();
						
						GtValueList clientNames = new GtValueList();

						// An empty row list gives an empty name list, which is still sent to the
						// service.
						for (int i = 0; i < tl.size();i++)
						{
							GtAttrList al = tl.valueAt(i).getAttrListValue();   
							clientNames.addValue(al.getSingleValueForAttr("client name"));
						}

						// On success the next page asks whether to open the monitor for the
						// inventory job.
						if (nmcWizComm.startClientInventory(clientNames) == true)
						{
							setNextPage(PAGE_INVENTORY_START);
						}
						else
						{
							showPopup(I18N.JI18N( 19589, "Client inventory failed to start." ), nmcWizComm.getCurrentStatusMsg());
							setNextPage(currentPageIndex);                            
						}
					}
					else
					{
						showPopup(I18N.JI18N( 33606, "No clients were selected." ));
						setNextPage(currentPageIndex);
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_UPGRADE_TYPE_CLIENT]))
				{
					GtValueList selectedClients = getSelectedRowsFromTable("CP_Upgrade_Select_Clients.table");
					if (selectedClients != null)
					{
						//collect the selected client names
						GtAttrList attrList = selectedClients.valueAt(0).getAttrListValue();
						GtValueList tl = attrList.getAttr("table").getValueList();
						GtValueList clientNames = new GtValueList();

						for (int i=0; i<tl.size();i++)
						{
							GtAttrList al = tl.valueAt(i).getAttrListValue();
							clientNames.addValue(al.getSingleValueForAttr("client name"));
						}

						if (nmcWizComm.setUpgradeClients(clientNames) == true)
						{
							startWait(I18N.JI18N(33607, "Searching for available products from the software repository..."));
							GtObjectList repoProducts = nmcWizComm.getUpgradeProducts();                            
							// A null list, an empty list and an unconvertible list all lead to the
							// same no-products popup.
							if (repoProducts != null && repoProducts.size() > 0)
							{
								GtObject productInfo = (GtObject)Util.convertGtObjectListToGtObject(repoProducts, "table_display");
								if (productInfo != null && productInfo.getAttrList() != null)
								{
									setTableData(productInfo,pageNames[PAGE_UPGRADE_START],"table");
									setNextPage(PAGE_UPGRADE_START);
								}
								else
								{
									showPopup(I18N.JI18N( 40520, "No available products were found for the selected client(s) in the software respository." ));
									setNextPage(currentPageIndex);
								}                                
							}
							else
							{
								showPopup(I18N.JI18N( 40520, "No available products were found for the selected client(s) in the software respository." ));
								setNextPage(currentPageIndex);
							}
						}
						else
						{
							showPopup(I18N.JI18N( 33609, "Failed to init upgrade client." ), nmcWizComm.getCurrentStatusMsg());
							setNextPage(currentPageIndex);
						}
					}
					else
					{
						showPopup(I18N.JI18N( 33606, "No clients were selected." ));
						setNextPage(currentPageIndex);
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_REPOSITORY_PLATFORM]))
				{
					//Platform selection page (windows/unix server)                    
					GtValue servType = panelObj.getAttrList().getSingleValueForAttr("options");
					// Only the exact Windows label selects Windows; any other value selects UNIX.
					if (servType.getStringValue().compareTo(NetWorkerConstants.GTA_CPWIZ_WINDOWS_LABEL) == 0)
					{
						addReposPlatform = NMCClientPushWizardComm.SERVER_PLATFORM_WINDOWS;
					}
					else
					{
						addReposPlatform = NMCClientPushWizardComm.SERVER_PLATFORM_UNIX;
					}
					// The operation chosen earlier decides the next page: adding to the repository
					// goes to the media kit page, anything else to the client table page.
					if ( nmcWizComm.isOperationAddtoRepository() )
					{
						setNextPage(PAGE_REPOSITORY_MEDIAKIT);
					}
					else
					{
						setNextPage(PAGE_INVENTORY);
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_UPGRADE_START]))
				{
					// The selected rows go straight to startUpgrade, which opens the monitor on
					// success.
					GtValueList selectedProd = getSelectedRowsFromTable("CP_Select_Products_Upgrade.table");                    
					if (selectedProd != null)
					{
						GtAttrList aList = selectedProd.valueAt(0).getAttrListValue();
						GtValueList tl = aList.getAttr("table").getValueList();                        
						//start upgrade
						startUpgrade(tl);
					}
					else
					{
						showPopup(NetWorkerConstants.CPWIZ_NO_PRODUCTS_SELECTED_ERROR);
						setNextPage(currentPageIndex);
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_REPOSITORY_PRODUCT_REMOVE]))
				{
					GtValueList selectedProd = getSelectedRowsFromTable("CP_Select_Products_Remove.table");                    
					//start the remove process                    
					if (selectedProd != null)
					{
						//get the selected rows
						GtAttrList attrList = selectedProd.valueAt(0).getAttrListValue();
						GtValueList tl = attrList.getAttr("table").getValueList();                        
						// The selected rows are passed as they are; success is judged by the
						// status string read after the wait dialog.
						if (nmcWizComm.startRemoveFromRepository(tl))
						{
							startWait(NetWorkerConstants.CPWIZ_REMOVE_PRODUCTS_MSG);
							String statusStr = nmcWizComm.getCurrentStatusStr();
							if (statusStr != null)
							{
								if (statusStr.compareTo("succeeded") == 0)
								{
									//set successful message                                        
									showPopup(NetWorkerConstants.CPWIZ_REPOS_REMOVE_SUCCESS);                                            
                                    wizard.resetPageOrder();
									setNextPage(PAGE_WELCOME);
								}
								else
								{
									showPopup(NetWorkerConstants.CPWIZ_REPOS_OPERATION_ERROR, nmcWizComm.getCurrentStatusMsg());
									setNextPage(currentPageIndex);
								}
							}
							else
							{
								showPopup(NetWorkerConstants.CPWIZ_REPOS_OPERATION_ERROR, nmcWizComm.getCurrentStatusMsg());
								setNextPage(currentPageIndex);
							}
							
						}
						else
						{
							showPopup(NetWorkerConstants.CPWIZ_REPOS_START_ERROR, nmcWizComm.getCurrentStatusMsg());
							setNextPage(currentPageIndex);								
						}
					}
					else
					{
						showPopup(NetWorkerConstants.GTA_CPWIZ_NO_SELECTION_ERROR);
						setNextPage(currentPageIndex);
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_REPOSITORY_MEDIAKIT_PRODUCT]))
				{
					GtValueList selectedProd = getSelectedRowsFromTable("CP_Select_Products.table");
					if (selectedProd != null)
					{
                        //get the selected rows
						GtAttrList attrList = selectedProd.valueAt(0).getAttrListValue();
						GtValueList tl = attrList.getAttr("table").getValueList();
						// Products are set only for an add-to-repository operation; for any other
						// operation this branch changes nothing.
						if ( nmcWizComm.isOperationAddtoRepository() )
						{
							nmcWizComm.setAddToRepositoryProducts(tl);
							// When the chosen platform differs from the admin server's, the host
							// page collects a host name and media kit location and the add starts
							// from there; for example, Windows chosen on a UNIX admin server leads
							// to PAGE_REPOSITORY_WIN_HOST.
							if (addReposPlatform != adminServerPlatform)
							{
								setNextPage(PAGE_REPOSITORY_WIN_HOST);
							}
							else
							{
								// On the same platform the add starts right away and waits for
								// completion, as on the host page.
								if (nmcWizComm.startAddToRepository() == true)
								{                                        
									while (nmcWizComm.isOperationComplete() == false)
									{
										startWait(NetWorkerConstants.CPWIZ_ADD_PRODUCTS_MSG);
									}
									String statusStr = nmcWizComm.getCurrentStatusStr();
									if (statusStr != null)
									{
										if (statusStr.compareTo("succeeded") == 0)
										{
											//set successful message
											showPopup(NetWorkerConstants.CPWIZ_REPOS_ADD_SUCCESS);
                                            wizard.resetPageOrder();
											setNextPage(PAGE_WELCOME);
										}
										else
										{
											showPopup(NetWorkerConstants.CPWIZ_REPOS_OPERATION_ERROR, nmcWizComm.getCurrentStatusMsg());
											setNextPage(currentPageIndex);
										}
									}
									else
									{
										showPopup(NetWorkerConstants.CPWIZ_REPOS_OPERATION_ERROR, nmcWizComm.getCurrentStatusMsg());
										setNextPage(currentPageIndex);
									}
									
								}
								else
								{
									showPopup(NetWorkerConstants.CPWIZ_REPOS_START_ERROR, nmcWizComm.getCurrentStatusMsg());
									setNextPage(currentPageIndex);
								}
								
							}
						}								
					}
					else
					{
						showPopup(NetWorkerConstants.GTA_CPWIZ_NO_SELECTION_ERROR);
						setNextPage(currentPageIndex);
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_UPGRADE_TYPE_PRODUCT]))
				{
					GtValueList selectedProd = getSelectedRowsFromTable("CP_Upgrade_Select_Products.table");                    
					if (selectedProd != null)
					{
                        //get the selected rows
						GtAttrList attrList = selectedProd.valueAt(0).getAttrListValue();
						GtValueList tl = attrList.getAttr("table").getValueList();
						// A by-client operation sends the selected products straight to
						// startUpgrade; a by-product one recomputes the upgrade products, sets the
						// selection and lists the result on the upgrade start page. If neither
						// holds, Next changes nothing here.
						if ( nmcWizComm.isOperationUpgradeByClient() )
						{
							startUpgrade(tl);  
						}
						else if ( nmcWizComm.isOperationUpgradeByProduct() )
						{
							nmcWizComm.getDistributionProducts(true);
							if (nmcWizComm.computeUpgradeProducts() == true)
							{
								startWait(NetWorkerConstants.GTA_CPWIZ_CREATE_UPGRADE_PRODUCTS);                                                                                                                           
								if (nmcWizComm.setUpgradeProducts(tl) == true)
								{
									startWait(I18N.JI18N( 31537, "Setting selected products..." ));
									GtObjectList repoProducts = nmcWizComm.getUpgradeProducts();
									GtObject productInfo = Util.convertGtObjectListToGtObject(repoProducts, "table_display");
									if (productInfo != null && productInfo.getAttrList() != null)
									{
										setTableData(productInfo,pageNames[PAGE_UPGRADE_START],"table");
										setNextPage(PAGE_UPGRADE_START);
									}
									else
									{
										showPopup(I18N.JI18N( 43355, "No product to upgrade." ), nmcWizComm.getCurrentStatusMsg());
										setNextPage(currentPageIndex);
									}
								}
								else
								{                                                                           
									showPopup(I18N.JI18N( 40522, "Failed to init upgrade product." ), nmcWizComm.getCurrentStatusMsg());
									setNextPage(currentPageIndex);
								}                                
							}
							else
							{
								showPopup(I18N.JI18N( 40523, "Product Upgrade checking failed." ), nmcWizComm.getCurrentStatusMsg());
								setNextPage(currentPageIndex);
							}                            
						}                        
					}
					else
					{
						showPopup(NetWorkerConstants.GTA_CPWIZ_NO_SELECTION_ERROR);
						setNextPage(currentPageIndex);
					}
				}
				else if (currentPageName.equals(pageNames[PAGE_UPGRADE]))
				{
					GtValue servType = panelObj.getAttrList().getSingleValueForAttr("options");
					handleUpgradeTypeOptions(servType.getStringValue());
				}
                // Records the page just chosen: setNextPage leaves target - 1 in currentPageIndex,
                // so setNextPage(PAGE_MONITOR) records 17; when setNextPage changed nothing, the
                // page after the one left is recorded. A page already in history is not added
                // again.
                if (!history.contains(currentPageIndex+1)) history.add(currentPageIndex+1);
            }
			else if(eventCmd.equals(GwtWizard.BACK_BUTTON)){
				// Back: the previous page's name field is made read-only, the modified flag is
				// cleared and Next is re-enabled before the page is chosen from history.
				currentPageIndex = wizard.getCurrentPage();
				stopMonitor();

				String attrName = wizard.getPageName(currentPageIndex-1) + "." + "name";
				GtAttrList changes = new GtAttrList();
				changes.addAttr(new GtAttr("flags", new GtValue("ro")));
				wizard.updateMeta(new GtAttr(attrName, new GtValue(changes)));
				
				wizard.getPanel().setModified(false);
				wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
                
     			//Remove the duplicate and the forward pages
				int backPage = history.indexOf(currentPageIndex)-1;
				// history is cut back to the entries before the current page, and the wizard moves
				// to the last kept entry plus one. With history [1, 8, 16] and current page 16,
				// indexOf gives 2, backPage is 1, entry 16 is removed and the page becomes 8 + 1 =
				// 9. A current page at index 0 or not in history empties the list and selects page
				// 1.
				int i = 0;
				for (Iterator<Integer> it= history.iterator(); it.hasNext(); i++) {
				  it.next();
				  if (i > backPage) 
				  {
					it.remove();
				  }
				}
				
				//Get the next page
				if(history.size() > 0)   
				{
					currentPageIndex = history.get(backPage) + 1;
				}else{
					currentPageIndex = 1;
				}    
				
				//Return to the expected page
				wizard.setCurrentPage(currentPageIndex);
			}
			else if ( eventCmd.equals(GwtWizard.FINISH_BUTTON) ||
					  eventCmd.equals( GwtDialog.CANCEL_BUTTON ) )
            {               
				//stop the monitor thread
                stopMonitor();
                
				//disconecting the connection.
                nmcWizComm.disconnectCPConnection();

				//clear the history
				history.clear();
                
				// After the refresh is stopped, the connection closed and history cleared, the
				// wizard is disposed and dropped; the next performAction builds a new one.
				wizard.dispose();

				wizard = null;
				
            }
            else if ( event.getCommand().equals( "selectionChanged" ) )
            {
                // Only selection changes from table widgets are passed on, keyed by the table's
                // event name.
                if ( event.getSource() instanceof TableGtAttrDisplay )
                {
                    handleTableSelection(event.getName());
                }
            }
			else if ( event.getCommand().equals("info_signed_on"))
            {
                if ( event.getSource() instanceof TableGtAttrDisplay )
                {
					// A ChooseColumnsAction is created and bound to the table that raised the
					// event.
					TableGtAttrDisplay.ChooseColumnsAction action = new TableGtAttrDisplay.ChooseColumnsAction();

					action.setTable((TableGtAttrDisplay)event.getSource());
                }				
			}
			else if (eventName.equals("CP_Monitor.master_cancel"))
			{
				// Button presses on the monitor page are matched by widget name rather than by
				// command.
				cancelMasterJob();
			}
			else if (eventName.equals("CP_Monitor.master_restart"))
			{
				restartMasterJob();
			}
			else if (eventName.equals("CP_Monitor.client_restart"))
			{
				restartClientJob();
			}		   
        }
        catch ( Exception e )
        {
            GwtDialog.exceptionDialog( getServiceProvider( ), e );
			// The event is cancelled after the exception dialog is shown.
			event.cancelEvent();
        }
    }

	/**
	 * Enables a widget by giving it an empty flags attribute, or disables it with the ro flag,
	 * through wizard.updateMeta.
	 */
	private void setWidgetState(String widgetID, boolean state)
	{
		GtAttrList changes = new GtAttrList();
		if (state)
		{
			changes.addAttr(new GtAttr("flags"));
		}
		else{
			changes.addAttr(new GtAttr("flags", new GtValue("ro")));
		}
		wizard.updateMeta(new GtAttr(widgetID, new GtValue(changes)));	
	}

	/**
	 * Cancels the selected master job after a Yes answer; on success the refresh is stopped, a
	 * wait dialog is shown and the refresh is started again. A failed cancel shows nothing.
	 */
	private void cancelMasterJob()
	{
		GtValueList vl = getSelectedRowsFromTable("CP_Monitor.master_table");
		if( vl != null )
		{
			GtAttrList al = vl.getFirstValue().getAttrListValue();            
			GtAttr attr = al.findAttr("job id");
			String jobID = attr.getValueList().getFirstValue().getStringValue();
			
			if ( GwtDialog.questionDialog(getServiceProvider( ),NetWorkerConstants.CPWIZ_CONFIRM_MASTER_JOB_CANCEL).equals( GwtDialog.YES_BUTTON ) == false )
			{
				return;
			}
	   
			if (nmcWizComm.cancelMasterJob(jobID) == true)
			{
				//Pause the periodic job refresh while the cancel operation runs,
				//then resume it.
				stopMonitor(); 
				startWait(NetWorkerConstants.GTA_CPWIZ_START_CANCEL_OPERATION);
				startMonitor();
			}        
		}
	}
	
	/**
	 * Restarts the selected master job by its job id and type of operation; a missing type shows
	 * the operation-not-found message, and a refused restart shows the service status.
	 */
	private void restartMasterJob()
	{
		GtValueList vl = getSelectedRowsFromTable("CP_Monitor.master_table");
		if( vl != null )
		{
			GtAttrList al = vl.getFirstValue().getAttrListValue();
			GtAttr attr = al.findAttr("job id");
			String jobID = attr.getValueList().getFirstValue().getStringValue();
			
			attr = al.findAttr("type of operation");
			GtValueList valList = attr.getValueList();
			if ( valList != null )
			{                
				String jobType = valList.getFirstValue().getStringValue();
				if ( GwtDialog.questionDialog(getServiceProvider( ),NetWorkerConstants.CPWIZ_CONFIRM_MASTER_JOB_RESTART).equals( GwtDialog.YES_BUTTON ) == false )
				{
					return;
				}
				
				if (nmcWizComm.restartJob(jobID, jobType) == false)
				{
					showPopup(NetWorkerConstants.CPWIZ_RESTART_MASTER_MSG, nmcWizComm.getCurrentStatusMsg());
				}
				else
				{
					startMonitor();
				}
			}
			else
			{
				GwtDialog.messageDialog(getServiceProvider(), NetWorkerConstants.CPWIZ_OPERATION_NOT_FOUND_ERROR);
			}        
		}
	}
	
	/**
	 * Restarts the selected client job with the operation type of its parent job, looked up
	 * through the service; the refresh is stopped before the restart call and started again after
	 * it, whatever restartJob returns.
	 */
	private void restartClientJob()
	{
		GtValueList vl = getSelectedRowsFromTable("CP_Monitor.table");
		if( vl != null )
		{
			GtAttrList al = vl.getFirstValue().getAttrListValue();
			GtAttr attr = al.findAttr("job id");
			String jobID = attr.getValueList().getFirstValue().getStringValue();
			
			GtAttr parentJobIDAttr = al.findAttr("parent job id");
			String parentJobID = parentJobIDAttr.getValueList().getFirstValue().getStringValue();
			
			String jobType = nmcWizComm.getTypeOp(parentJobID);
			
			if (jobType != null)
			{
				if ( GwtDialog.questionDialog(getServiceProvider( ),NetWorkerConstants.CPWIZ_CONFIRM_CLIENT_JOB_RESTART).equals( GwtDialog.YES_BUTTON ) == false )
				{
					return;
				}
				stopMonitor();
				nmcWizComm.restartJob(jobID, jobType);                
                startMonitor();                
			}
			else
			{
				GwtDialog.messageDialog(getServiceProvider(), NetWorkerConstants.CPWIZ_OPERATION_NOT_FOUND_ERROR);
			}
		}
	}
	
	/**
	 * Sets the selected products, validates them and starts the upgrade, each step only after the
	 * previous one succeeds and with a wait dialog in between; success opens the monitor with its
	 * buttons disabled, and any failure shows the failed step plus the service status.
	 */
	private void startUpgrade(GtValueList products)
	{
		if (nmcWizComm.setProductsForUpgrade(products))
		{
			startWait(NetWorkerConstants.GTA_CPWIZ_SET_SELECTED_PRODUCTS);                                    
			if (nmcWizComm.validateUpgrade())
			{
				startWait(NetWorkerConstants.GTA_CPWIZ_VALIDATING_PRODUCTS);                                
				if (nmcWizComm.startUpgrade())
				{
					startMonitor();
					
					//Disable cancel/restart master btns
					setWidgetState("CP_Monitor.master_cancel", false);
					setWidgetState("CP_Monitor.master_restart", false);
					setWidgetState("CP_Monitor.client_restart", false);
					
					setNextPage(PAGE_MONITOR);
				}
				else
				{
					showPopup(NetWorkerConstants.GTA_CPWIZ_START_UPGRADE_ERROR, nmcWizComm.getCurrentStatusMsg());
					setNextPage(currentPageIndex);
				}
			}
			else
			{
				showPopup(NetWorkerConstants.GTA_CPWIZ_VALIDATE_ERROR, nmcWizComm.getCurrentStatusMsg());
				setNextPage(currentPageIndex);
			}
		}
		else
		{
			showPopup(NetWorkerConstants.GTA_CPWIZ_SET_PRODUCTS_ERROR, nmcWizComm.getCurrentStatusMsg());
			setNextPage(currentPageIndex);
		}                   
	}
	
	/**
	 * Refresh task run on the Timer thread: it saves the job id selections of both monitor tables,
	 * reloads the master table, then sets the saved selections back, since setTableData clears the
	 * table before refilling it.
	 */
	private class MasterJobMonitor extends TimerTask
	{         
	    public MasterJobMonitor() { }

	    public void run()
	    {
            
			GtAttr masterRow = wizard.getPanel().getTableSelection("CP_Monitor.master_table", "job id");
			GtAttr clientRow = wizard.getPanel().getTableSelection("CP_Monitor.table", "job id");
			
			GtObject jobs = getMasterJobs();
            if (jobs != null )
			{
				setTableData(jobs, pageNames[PAGE_MONITOR], "master_table");
			}
			
			if (masterRow != null)
			{
				wizard.getPanel().setSelection("CP_Monitor.master_table", masterRow);
			}

			if (clientRow != null)
			{
				wizard.getPanel().setSelection("CP_Monitor.table", clientRow);
			}
	    }
	}
	
	/**
	 * Replaces whatever timer is held, a wait-dialog poll included, with one that refreshes first
	 * after 5 s and then every 20 s.
	 */
	private void startMonitor()
	{
		if ( waitTimer != null )
		{
			waitTimer.cancel();
			waitTimer = null;
		}

		waitTimer = new Timer();
		try
		{
			waitTimer.schedule(new MasterJobMonitor(), 5000, 20000);
		}        
		catch ( Exception e )
		{
			Debug.println( 0,  I18N.JI18N( 33615, "Exception: " ) + e );
		}
	}
	
	/**
	 * Cancels the shared timer, whether it runs the monitor refresh or a wait-dialog poll.
	 */
	private void stopMonitor()
	{
		if ( waitTimer != null )
		{
			waitTimer.cancel();
			waitTimer = null;
		}
	}
	
	/**
	 * Shows a Working dialog with the message and polls the service for completion, first after 2
	 * s and then every 5 s; the previous shared timer, monitor or poll, is cancelled first.
	 */
	private void startWait(String message)
	{
		stopWait();
		waitTimer = new Timer();
		// A new dialog is made on every call; each dialog is closed only by the poll task it was
		// handed.
		waitDlg = new GwtDialog(getServiceProvider(), I18N.JI18N( 33601, "Working..." ), true, message,
				null, null, null, null, null, null, null, null, null, null, null);
		
		try
		{
			waitTimer.schedule(new OperationPollTask(waitDlg), 2000, 5000);
		}        
		catch ( Exception e )
		{
			Debug.println( 0,  I18N.JI18N( 33615, "Exception: " ) + e );
		}

		waitDlg.show();		
	}

	private void stopWait()
	{
		if ( waitTimer != null )
		{
			waitTimer.cancel();
			waitTimer = null;
		}
	}

	/**
	 * Poll task that cancels the shared timer and closes its dialog once the service reports the
	 * current operation complete.
	 */
	private class OperationPollTask extends TimerTask
	{
		private GwtDialog dialog;
		
		public OperationPollTask(GwtDialog dialog) { this.dialog = dialog; }
		
		public void run()
		{            
			boolean complete = nmcWizComm.isOperationComplete();
			
			if (complete)
			{
				// stopWait cancels whatever timer waitTimer holds at that moment, which is this
				// task's own timer unless another start call has replaced it.
				stopWait();
				if (dialog != null)
				{
					dialog.dispose();
				}
			}		 
		}
	}
	
	/**
	 * Wraps each object's attribute list as one value of an attribute named attrName, turning
	 * start time and end time strings into time values along the way. A null or empty list gives
	 * an object with no attributes. For example, a start time of "60" becomes time value 60.
	 */
	public static GtObject convertGtObjectsToGtObject( GtObjectList objectList, String attrName )
	{
	    GtObject result = new GtObject( );

	    // convert the objects into an attr named attrName

	    GtAttr newAttrs = new GtAttr( attrName );

	    GtAttr attr = null;

	    if ( objectList != null )
	    {
	        for ( int i = 0; i < objectList.size( ); ++i )
	        {
	            GtAttrList merged = objectList.objectAt( i ).getAttrList( );

	            attr = merged.getAttr( "start time" );
	            if ( attr != null && attr.getValueList( ) != null )
	            {
	                GtValue val = attr.getValueList( ).valueAt( 0 );
	                String str = val.getStringValue( );
	                // The string is parsed as an Integer, so it must be a decimal integer within
	                // int range; otherwise a NumberFormatException reaches the caller.
	                long time_val = ( new Integer( str ) ).intValue( );
	                val.setTimeValue( time_val );
	            }
	            
	            attr = merged.getAttr( "end time" );
	            if ( attr != null && attr.getValueList( ) != null )
	            {
	                GtValue val = attr.getValueList( ).valueAt( 0 );
	                String str = val.getStringValue( );
	                long time_val = ( new Integer( str ) ).intValue( );
	                val.setTimeValue( time_val );
	            }
	            newAttrs.addValue( new GtValue( merged ) );
	        }
	            
	        // The attribute is added only when at least one object was converted.
	        if ( objectList.size( ) > 0 )
	        {
	            result.addAttr( newAttrs );
	        }
	    }

	    return result;
	}

}
