/*
 * Sets up the NetWorker administration product against the provider's current server and tears it
 * down again. startUp registers two observers with the service provider and stores the server's
 * version, info and release flags as provider properties. It then starts a poller and selects the
 * monitoring task. If any query fails, startUp shows a dialog, calls shutDown and rethrows. A
 * "server_activities_ex" change restarts the poller on that type, and each "monitoring" response
 * decides whether the supply-input action built by getActions is enabled.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.comtsk.services.PollService;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ProductContext;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.framework.LServiceProvider;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.util.Vector;

////////////////////////////////////////////////////////////////////////////
// CLASS NWAdminProductContext
//
public class NWAdminProductContext implements ProductContext
{
    /**
     * Built on the first getActions call; later calls return this same array.
     */
    private BasicAction[] 		m_actions = null;
	/**
	 * The one active poller: startPollingService replaces it and shutDown stops it.
	 */
	private PollService			m_poller = null;
	private ServiceProvider		m_provider = null;
	/**
	 * Created by getActions and also held in m_actions; monitoringChanged configures it and
	 * enables or disables it.
	 */
	private SupplyInputAction	m_supplyInput = null;
    /**
     * The observer objects are kept so shutDown can unregister the same instances that startUp
     * registered.
     */
    private ChangeObserver      m_monObs = null;
    private ChangeObserver      m_srvExObs = null;

	// IDs into the topic array
	public static int HID_TOP                     = 0; 
	public static int HID_NWADMIN_TOP             = 1; 
	public static int HID_ACTIVITIES_TASK         = 2; 
	public static int HID_CONFIG_TASK             = 3; 
	public static int HID_CONFIG_TASK_SERVER_NODE = 4; 
	public static int HID_DEVICE_TASK             = 5; 
	public static int HID_DEVICE_TASK_SERVER_NODE = 6;
	public static int HID_DEVICE_TASK_LIBRARY_OP  = 7;
	public static int HID_DEVICE_TASK_DEVICE_OP   = 8;
	public static int HID_MEDIA_TASK              = 9;
	public static int HID_MEDIA_TASK_SERVER_NODE  = 10;
	public static int HID_MEDIA_TASK_LABEL_TEMP   = 11;
	public static int HID_MEDIA_TASK_MEDIA_POOL   = 12;
	public static int HID_MEDIA_TASK_VOLUME       = 13;
    public static int HID_MEDIA_TASK_INDEX        = 14;
   	public static int HID_MEDIA_TASK_SAVESET      = 15;
   	/**
   	 * HID_RECOVER_TASK is the highest index, 16, which is why idMapInit allocates 17 slots; a new
   	 * ID needs that array grown.
   	 */
   	public static int HID_RECOVER_TASK            = 16;

	// Constants used when storing a server's version in props
	public static String IS_KEYSTONE = "is keystone";
	/**
	 * These strings are property keys, and startUp stores a Boolean under each one. A flag that
	 * startUp checks earlier, when true, also sets every flag checked after it to true.
	 */
	public static String IS_NEWPORT = "is newport";
    public static String IS_NW75 = "is NW75";
    public static String IS_NW761 = "is NW761";

    /**
     * Replaces any running poller with a new one on the current server that polls only the given
     * type. With keepObservers true the old poller is only paused through stopForNow; otherwise it
     * is fully stopped. startUp passes false, and activitiesChanged passes true.
     */
    private void startPollingService(String type, boolean keepObservers) throws Exception
      {
      Vector<String> pollTypes = new Vector<String>(1);
      pollTypes.addElement(type);
      if (m_poller != null)
        {
        if (keepObservers) m_poller.stopForNow();
        else m_poller.stop();
        }
      m_poller = new PollService(m_provider, pollTypes,
                                 "NetWorker", "monitoring",
                                 m_provider.getCurrentServer());
      Debug.println(3, "Start polling: "+type);
      m_poller.start();
      }

    /**
	 * Query the version of the current server.
	 */
	private void getNWServerVersion() throws Exception
		{
		// Stays 0 when the server gives no response or no version attribute, so the "version"
		// property is set in every case.
		int ver = 0;
		GtObject query = new GtObject();  
		query.addAttr(new GtAttr("server_name", 
	    		new GtValue(m_provider.getCurrentServer())));
		GtObjectList res =  m_provider.sendMessage("networker/get_nw_server_version", 
								query, "networker/get_nw_server_version");
		if ((res != null) && (res.size() > 0)) 
			{
			GtValue val = res.objectAt(0).getAttrList().getSingleValueForAttr("version");		
			if (val != null)
				ver = val.getIntValue();
			}
		m_provider.setProperty("version", new Integer(ver));
		}	
	
	/**
	 * Query the version and os of the current server
	 */
	private void getNWServerInfo()
		{
        String server_info = null ;
        String server_version = null ;
        String server_os_type = null;
		// The request names the server, limits the query to resources of type NSR, and asks for
		// only the version and OS type attributes.
		GtObject query = new GtObject();  		    	
    	query.addAttr( new GtAttr( "server_name",
    		new GtValue(m_provider.getCurrentServer() )));
    	// Query the NSR resource type
		GtAttrList queryAttrs = new GtAttrList();		
    	queryAttrs.addAttr(new GtAttr ("type",
    		new GtValue("NSR")));
    	query.addAttr( new GtAttr("query_attributes",
    		new GtValue(queryAttrs)));
    	GtAttrList wantedAttrs =  new GtAttrList();
    	wantedAttrs.addAttr(new GtAttr("version"));
    	wantedAttrs.addAttr(new GtAttr("server OS type"));
    	query.addAttr( new GtAttr("wanted_attributes",
	    					new GtValue( wantedAttrs ) ));
	    try
	    	{
		    GtObjectList res = m_provider.sendMessage(
									    		"networker/query_resources", 
									    		query, "networker/query_resources");
			GtAttrList al;
			if ((res != null) && (res.size()) > 0)
	    		{
	    		// When several objects come back, each pass overwrites both values, so the last
	    		// object's values win.
	    		for (int i=0; i < res.size(); i++) 
	    			{
					al = res.objectAt(i).getAttrList(); 
	    			server_version = al.getSingleValueForAttr(
	    					"version").getStringValue(); 		
	    			server_os_type = al.getSingleValueForAttr(
	    					"server OS type").getStringValue(); 		
	    			}
	    		}
		    }
		catch (Exception e)
			{
	    	Debug.println(e);  // its not critical, not printed to user, but traced.
	    	}	    	
	    // The text is built only when both values were read; for example, version A and OS B give
	    // " (A - B)".
	    if ((server_version != null) && (server_os_type != null))
	    	server_info = " (" + 
	    				  server_version + " - "  + 
	    				  server_os_type + ")";
	    	// This store runs whether or not the if above matched, so a failed query stores null
	    	// under server_info.
	    	m_provider.setProperty("server_info", server_info);
	    }
	
    public void startUp () throws Exception
    {
	// Set up the help system
	    m_provider.setIDMap(idMapInit ());		// Init on runtime. 
	    // The anonymous observers copy this reference into a field and call back through it.
	    NWAdminProductContext context = this;
	    // Receives a ServiceProvider argument and passes it to activitiesChanged, which restarts
	    // polling on the extended activities type.
	    m_srvExObs = new ChangeObserver()
	    	{
	    	NWAdminProductContext m_context = context;
	    	public void updateChanged(String key, Object arg)
	    		{
	    		m_context.activitiesChanged((ServiceProvider)arg);
	    		}
	    	};
	    m_provider.registerObserver("server_activities_ex", 
		    m_provider.getCurrentServer(),
		    m_srvExObs);
	    // Receives each monitoring poll response as a GtMessageResponse and hands it to
	    // monitoringChanged.
	    m_monObs = new ChangeObserver()
			{
			NWAdminProductContext m_context = context;
			public void updateChanged(String key, Object arg)
				{
				m_context.monitoringChanged((GtMessageResponse)arg);
				}
			};
	    m_provider.registerObserver("monitoring", 
	    	m_provider.getCurrentServer(),
			m_monObs);
    	// Any exception from the queries below is reported and triggers shutDown, which undoes the
    	// observer registration, and is then rethrown. Polling therefore never starts after a
    	// failure.
    	try
    		{
    		//Set the server version.
    		getNWServerVersion();
			// Query the NW Server version and store it in the current host object property list
			// for future access by server nodes clients.
    		getNWServerInfo();
    		// server release checks
    		GtObject query = new GtObject();  		    
    		// The same request object is reused for every release check below.
    		query.addAttr( new GtAttr( "server_name", 
                       new GtValue(m_provider.getCurrentServer())));
    		boolean newport = false;
    		boolean keystone = false;
    		boolean nw75 = false;
    		boolean nw761 = false;
    		// nw761?
			GtObjectList res = m_provider.sendMessage( 
										"networker/is_nw761_server", 
                       					query, "networker/is_nw761_server");
			// A missing response or missing attribute leaves the flag false.
			if (( res != null ) && ( res.size() > 0 ))
			    {
			    GtValue val = 
			    	res.objectAt(0).getAttrList().getSingleValueForAttr(
			    			"is_nw761_server");		  
			    if (val != null) 
			    	nw761 = val.getBooleanValue();
			    }
			m_provider.setProperty( IS_NW761, new Boolean(nw761));   
			// The checks cascade: each true answer sets the remaining flags true and skips the
			// later queries. For example, is_nw761 false and is_nw75 true store IS_NW761 false and
			// IS_NW75, IS_NEWPORT and IS_KEYSTONE true, and neither the newport nor the keystone
			// query is sent.
			if ( nw761 ) 
				{
				m_provider.setProperty( IS_NW75, new Boolean(nw761));   
				m_provider.setProperty( IS_NEWPORT, new Boolean(nw761));
				m_provider.setProperty( IS_KEYSTONE, new Boolean(nw761));
				}
			else 
				{
    		// nw75?
				res = m_provider.sendMessage( 
										"networker/is_nw75_server", 
                       					query, "networker/is_nw75_server" );
				if (( res != null ) && ( res.size() > 0 ))
			    	{
			    	GtValue val = 
			    		res.objectAt(0).getAttrList().getSingleValueForAttr(
			    				"is_nw75_server");		  
			    	if (val != null) 
			    		nw75 = val.getBooleanValue();
			    	} 
				m_provider.setProperty( IS_NW75, new Boolean(nw75));
				if ( nw75 ) 
					{
					m_provider.setProperty( IS_NEWPORT, new Boolean(nw75));
					m_provider.setProperty( IS_KEYSTONE, new Boolean(nw75));
					}
				else 
					{
    		// newport?
					res = m_provider.sendMessage( 
												"networker/is_newport_server", 
												query, "networker/is_newport_server" );
					if (( res != null ) && ( res.size() > 0 ))
						{            
						GtValue val = 
							res.objectAt(0).getAttrList().getSingleValueForAttr(
									"is_newport_server");
						if (val != null) 
							newport = val.getBooleanValue();
						}
					m_provider.setProperty( IS_NEWPORT, new Boolean(newport));
					if ( newport ) 
						m_provider.setProperty( IS_KEYSTONE, new Boolean(newport));
					else 
						{
    		// keystone?
						res = m_provider.sendMessage( 
																	"networker/is_keystone_server", 
																	query, "networker/is_keystone_server" );
							if (( res != null ) && ( res.size() > 0 ))
								{            
								GtValue val = 
									res.objectAt(0).getAttrList().getSingleValueForAttr(
											"is_keystone_server");
								if (val != null) 
									keystone = val.getBooleanValue();
								}
						// Reached only when all three earlier checks were false, so this answer
						// alone decides IS_KEYSTONE.
						m_provider.setProperty( IS_KEYSTONE, new Boolean(keystone));
						}
					}
				}
    			}
	    catch (Exception e)
    		{
    		GwtDialog.exceptionDialog(m_provider, e);
    		shutDown();  
    		throw e;
    		}
	    // Start polling. We want polling active while in any panel or node.

    	startPollingService("server_activities", false);
    	((LServiceProvider) m_provider).backdoorSelectTask(
    			NetWorkerConstants.GTV_TASK_MONITORING );
    }		

    public void postLaunch () throws Exception
    {
    }

    public void shutDown ()
      throws Exception
      {
      // might not have started or might have failed?
      if (m_poller != null)
        m_poller.stop();
      // Unregisters with the same keys and observer objects used in startUp; the server name is
      // read from the provider again here.
      if (m_provider != null)
        {
        m_provider.unregisterObserver("monitoring", 
                  	m_provider.getCurrentServer(),
                   	m_monObs);
        m_provider.unregisterObserver("server_activities_ex", 
    	        	m_provider.getCurrentServer(),
    	           	m_srvExObs);
        }
      }

    /**
     * Must be called before startUp, since every query, property and registration goes through
     * this provider.
     */
    public void setServiceProvider (ServiceProvider provider)
    {
        m_provider = provider;
    }

    public boolean hasTaskMonitoringPanel ()
    {
        return true; 
    }

    public BasicAction[] getActions ()
    {
	// Built lazily, and m_supplyInput is created only here.
	if (m_actions == null)
	    {
	    Vector<BasicAction> actions = new Vector<BasicAction>();
	    m_supplyInput = 
	    	new SupplyInputAction(new ToolBarLocation (10L, 10L));
	    actions.addElement(m_supplyInput);
	    // The preferences action is placed in the File menu.
	    actions.addElement(new NetWorkerSystemPrefsAction(I18N.JI18N(17252, "System Preferences"),
	    	null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 90, 0), null, null));
	    m_actions = new BasicAction[ actions.size() ];
	    actions.copyInto(m_actions);
	    }
	return m_actions;
    }
    
    public String[] getExtraWindowMenuNames ()
    {
        return null;
    }

    public void addExtraDefaultActions (Vector<BasicAction> recipient) 
    { 
    }

	/**
	 * Returns a new help-topic table on each call, indexed by the HID_ constants. Several topics
	 * share the same page; startUp hands the table to the provider.
	 */
	public static String[] idMapInit ()
	{
    String[] idmap = new String [17];

    idmap [HID_TOP] =                     "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_c_admin_olh_landingpage_2.html";
    idmap [HID_NWADMIN_TOP] =             "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_c_admin_olh_landingpage_2.html";
    idmap [HID_ACTIVITIES_TASK] =         "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_nw_server_events_reporting_monitoring.html"; 
    idmap [HID_CONFIG_TASK] = 	      	"help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_c_configuring_a_networker_server.html";
    idmap [HID_CONFIG_TASK_SERVER_NODE] = "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_c_configuring_a_networker_server.html"; 
    idmap [HID_DEVICE_TASK] =             "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_devices.html"; 
    idmap [HID_DEVICE_TASK_SERVER_NODE] = "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_devices.html";
    idmap [HID_DEVICE_TASK_LIBRARY_OP] =  "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_devices.html";
    idmap [HID_DEVICE_TASK_DEVICE_OP] =   "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_devices.html";
    idmap [HID_MEDIA_TASK] =              "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_media.html"; 
    idmap [HID_MEDIA_TASK_SERVER_NODE] =  "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_media.html";
    idmap [HID_MEDIA_TASK_LABEL_TEMP] =   "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_media.html";
    idmap [HID_MEDIA_TASK_MEDIA_POOL] =   "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_media.html";
    idmap [HID_MEDIA_TASK_VOLUME] =       "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_media.html";
    idmap [HID_MEDIA_TASK_INDEX] =        "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_media.html";
    idmap [HID_MEDIA_TASK_SAVESET] =      "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_media.html";
    idmap [HID_RECOVER_TASK] =            "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_r_olh_recovery_wizard.html";

	return idmap;
	}

    /**
     * A null provider is ignored. Otherwise polling switches to "server_activities_ex" and the old
     * poller is paused rather than stopped. A failure shows a dialog with no provider instead of
     * propagating.
     */
    public void activitiesChanged(ServiceProvider provider)
        {
        // Restart polling service, the host of activities: objects must have changed
        if (provider != null)
            try
                {
                startPollingService("server_activities_ex", true); // restart poller
                }
            catch (Exception e)
                {
                GwtDialog.exceptionDialog(null, e);
                }
        }

    /**
     * Enables the supply-input action only if some "nsr_opstat" entry in the response has
     * user_input set. Only the first such entry is used, and the action gets that entry's prompt
     * and a request. A null or empty response, or no matching entry, disables the action.
     */
    public void monitoringChanged (GtMessageResponse resp)
        {
        boolean found = false;
        if ((resp != null)
        	&& (resp.responseData != null)
        	&& (resp.responseData.size() > 0))
            {
            GtAttr objs = extract("nsr_opstat" ,
            					  resp.responseData);
            GtValueList vl = objs.getValueList();
            // A missing value list counts as zero entries, so the loop is skipped.
            int limit = vl != null ? vl.size() : 0;
            // The found check ends the loop at the first entry that needs input.
            for (int i = 0; i < limit && !found; ++i)
                {
                GtAttrList attrs = vl.valueAt(i).getAttrListValue();
                GtValue needs_input= attrs.getSingleValueForAttr(
                		"user_input");
                if (needs_input.getBooleanValue())
                    {
                    // Found something that needs some input.
                    GtValue server = 
                    	attrs.getSingleValueForAttr("server_name");
                    GtValue prompt = 
                    	attrs.getSingleValueForAttr("prompt");
                    GtValue op_inst = 
                    	attrs.getSingleValueForAttr("operation instance");
                    // The request carries only the entry's server name and operation instance; the
                    // prompt is passed to setup separately.
                    GtObject request = new GtObject();
                    request.addAttr( new GtAttr(
                    		"server_name",
                            new GtValue(server.getStringValue())));
                    request.addAttr( new GtAttr(
                    		"operation instance",
                            new GtValue(op_inst.getStringValue())));
                    m_supplyInput.setup(prompt.getStringValue(), request, m_provider);
                    found = true;
                    }
                }
            }
        // Runs on every response, so the action is turned off again once no entry needs input.
        m_supplyInput.setEnabled(found);
        }

    /**
     * Collects the whole attribute list of every response object whose data_type string exactly
     * equals type, each as a value of one new attribute. Objects without an attribute list or
     * without data_type are skipped. With no match the returned attribute simply has no values;
     * the result is never null.
     */
    private GtAttr extract(String type, GtObjectList data)
        {
        GtAttr attr = new GtAttr();
        for (int i = 0; i < data.size(); ++i)
            {
            GtAttrList attrs = data.objectAt(i).getAttrList();
            if (attrs != null)
                {
                GtValue gtval = 
                	attrs.getSingleValueForAttr("data_type");
                if (gtval != null)
                    {
                    if (gtval.getStringValue().equals(type))
                        {
                        attr.addValue(new GtValue(attrs));
                        }
                    }
                }
            }
        return attr;
        }
    }
