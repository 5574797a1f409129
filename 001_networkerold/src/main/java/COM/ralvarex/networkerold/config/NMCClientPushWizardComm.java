package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

public class NMCClientPushWizardComm
{
	/**
	 * Turns on dumps of every request and reply through Debug.
	 */
	private boolean DEBUG = false;

	/**
	 * The ONC RPC program number and version of nsrcpd, sent in every nsrcpd header.
	 */
	private static String nsrcpdProgramNumber = "390437";
	private static String nsrcpdProgramVersion = "1";

	/**
	 * Static, so the default repository location found by one instance is visible to every
	 * instance. It is only set when a default location is actually returned.
	 */
	private static String defaultRepLocation = null;

	private String currentStatusStr = null;
	private String currentStatusMsg = null;

	private ServiceProvider provider;

	private GtAttr masterJobIDAttr;
	private GtAttr currentOpSessionIDAttr;
	private GtAttr currentOpResourceIDAttr;

	// used to keep track of the operation we are working with
	private String currentOperation = null;

	/**
	 * Local codes that tell the two kinds of upgrade apart. The rap itself only knows operation
	 * "40".
	 */
	private static String CPDVAL_OPERATION_UPGRADE_BY_CLIENT = "401";
	private static String CPDVAL_OPERATION_UPGRADE_BY_PRODUCT = "402";

	private static String CP_JOB_OP_TYPE_INVENTORY = "Inventory";
	private static String CP_JOB_OP_TYPE_UPGRADE = "Upgrade";

	// used for the connection to the nsrcpd interface
	private GtAttr connectOpResourceIDAttr;
	private GtAttr connectOpSessionIDAttr;

	// server platform
	public static int SERVER_PLATFORM_UNIX    = 1;
	public static int SERVER_PLATFORM_WINDOWS = 2;
	public static int SERVER_PLATFORM_UNKNOWN = -1;
	private int adminServerType = SERVER_PLATFORM_UNKNOWN;

	/**
	 * The provider supplies the current server and carries every message. It must be set before
	 * any method is called.
	 */
	public NMCClientPushWizardComm(ServiceProvider sp)
	{
		provider = sp;
	}

	// runs a query and returns an array list of the results
	private GtObjectList runQuery(GtObject query, String type)
	{
		GtObjectList retList = null;

		if (query != null)
		{
			if (DEBUG)
				Debug.println(0, "sendmsg " + type + " " + query);

			try
			{
				retList = provider.sendMessage(type, query, type);

				// A null reply and an empty reply are both normalized to null. Every caller can
				// treat null as "no result", although several still check size() as well.
				if ((retList == null) || (retList.size() <= 0))
				{
					retList = null;
				}
				else
				{
					// Job daemon queries are left out of the debug dump because their replies can
					// list many jobs.
					if (DEBUG && !type.equals("networker/jobd_query_job"))
						printRetList(retList);
				}
			}

			catch (Exception e)
			{
				// Failures never propagate. The exception message becomes the status message and
				// the caller sees null, just as for an empty reply. A later, more specific status
				// message from the caller overwrites this one.
				if (DEBUG)
					Debug.println(e);
				setCurrentStatusMsg(e.getMessage());
				retList = null;
			}
		}
		return retList;
	}

	// returns the server platform
	public int getAdminServerPlatform()
	{
		return adminServerType;
	}

	// queries the server OS type and stores the server platform
	private void setAdminServerPlatform()
	{
		GtObjectList retList = null;
		GtObject serverQuery = createNSMMsgHeader();

		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR")));

		serverQuery.addAttr(new GtAttr("query_attributes",
			new GtValue(queryAttrs)));

		GtAttrList wantedList = new GtAttrList( );
		wantedList.addAttr(new GtAttr("server OS type", 6));

		serverQuery.addAttr(new GtAttr("wanted_attributes",
			new GtValue(wantedList)));

		retList = runQuery(serverQuery, "networker/query_resources");
		// With no reply the platform stays SERVER_PLATFORM_UNKNOWN. Any reply whose OS type lacks
		// "Windows", including one without the attribute, is treated as UNIX.
		if ((retList != null) && (retList.size() > 0))
		{
			GtAttrList al = retList.objectAt(0).getAttrList();
			GtValue tmpValue = al.getSingleValueForAttr("server OS type");
			if ((tmpValue != null) && 
			    (tmpValue.getStringValue().indexOf("Windows") != -1) )
			{
				adminServerType = SERVER_PLATFORM_WINDOWS;
			}
			else
			{
				adminServerType = SERVER_PLATFORM_UNIX;
			}
		}
	}

	// returns the default repository location
	public String getDefaultRepLocation()
	{
		return defaultRepLocation;
	}


	// creates the nsrcpd client push interface message header
	// and adds the server name, program number and version number to
	// the object.  This object is used in all other setup calls.
	private GtObject createNSRcpdRapMsgHeader()
	{
		GtObject query = null;

		// Without a current server no header is built and null is returned. Methods that
		// null-check the header then return false, while the rest throw NullPointerException.
		if (provider.getCurrentServer() != null)
		{
			query = new GtObject();

			query.addAttr(new GtAttr("server_name", new GtValue(
				provider.getCurrentServer())));

			query.addAttr(new GtAttr("ONC program number", new GtValue(
				nsrcpdProgramNumber)));

			query.addAttr(new GtAttr("ONC version number", new GtValue(
				nsrcpdProgramVersion)));
		}

		return query;
	}

	// creates the message header used in many queries.
	// the server name must be set for this to work correctly.
	private GtObject createNSMMsgHeader()
	{
		GtObject query = new GtObject();

		// Without a current server the header is sent with no server name.
		if (provider.getCurrentServer() != null)
		{
			query.addAttr(new GtAttr("server_name", new GtValue(
				provider.getCurrentServer())));
		}

		return query;
	}

	// runs a query to establish a connection with the nsrcpd interface.
	// if the Client Push service is not running, it is started first.
	// if this step fails, nothing else will succeed.
	public boolean initCPConnection()
	{
		GtObjectList rapRespList = null;

		boolean retVal = false;

		GtObject query = createNSMMsgHeader();

		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR")));

		query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

		GtAttrList wantedList = new GtAttrList();
		GtAttr show = new GtAttr("Client Push service", 6);
		wantedList.addAttr(show);

		query.addAttr(new GtAttr("wanted_attributes", new GtValue(
			wantedList)));

		rapRespList = runQuery(query, "networker/query_resources");

		if ((rapRespList != null) && (rapRespList.size() > 0))
		{
			GtObject cpSVCAttr = new GtObject();

			cpSVCAttr = rapRespList.objectAt(0);

			if (null == cpSVCAttr)
			{
				return retVal;
			}

			GtAttrList tmpList = cpSVCAttr.getAttrList();

			GtAttr cpAttr = tmpList.getAttr("Client Push service");

			if (cpAttr == null)
			{
				setCurrentStatusMsg(I18N.JI18N(43356, "Software Administration is not supported on this server."));
				return retVal;
			}

			String cpString = getStringValueFromObject(cpSVCAttr,"Client Push service");

			// if cp service is not running, start it..
			if (cpString.compareTo("Running") != 0)
			{
				// The service is started by writing its own attribute back with the value
				// "Running". The value is changed in place on the attribute from the query reply
				// and sent together with that resource's identifier, so the update targets the
				// same NSR resource.
				GtObject cpStartObj = createNSMMsgHeader();
				cpStartObj.addAttr(new GtAttr("type", new GtValue("NSR")));
				// This relies on the reply carrying at least one value for the attribute. cpString
				// was already read from the first value, so it must be non-null when compareTo is
				// reached.
				cpAttr.getValueList().valueAt(0).setStringValue("Running");
				cpStartObj.addAttr(cpAttr);
				cpStartObj.addAttr(tmpList.getAttr("resource identifier")); 
				rapRespList = runQuery(cpStartObj, "networker/update_resource");

				if ((null == rapRespList) || (rapRespList.size() <= 0))
				{
					return retVal;
				}
			}

			GtObject startNSRCPD = createNSRcpdRapMsgHeader();

			if (startNSRCPD != null)
			{
				// initialize a query to connect to the nsrcpd rap
				startNSRCPD.addAttr(new GtAttr("operation",
					new GtValue("create_resource")));
				startNSRCPD.addAttr(new GtAttr("type", new GtValue(
					"NSR CP Interface")));
				// "operation" is added twice: first the create_resource request, then "1", which
				// identifies this as the connect operation. disconnectCPConnection later looks for
				// the interface by operation "1" and this resource id.
				startNSRCPD.addAttr(new GtAttr("operation", new GtValue("1")));

				rapRespList = runQuery(startNSRCPD, "networker/create_resource");

				if ((rapRespList == null) || (rapRespList.size() <= 0))
				{
					return retVal;
				}

				// store away resource ID for new NSR CP Interface
				connectOpResourceIDAttr = rapRespList.objectAt(0).getAttrList().getAttr("resource identifier");

				// now run query to find session id for resource we just
				// started.
				GtObject tmpQuery = createNSRcpdRapMsgHeader();

				GtAttrList qAttrs = new GtAttrList();
				qAttrs.addAttr(new GtAttr("type", new GtValue("NSR CP Interface")));
				qAttrs.addAttr(connectOpResourceIDAttr);
				tmpQuery.addAttr(new GtAttr("query_attributes", new GtValue(qAttrs)));

				rapRespList = runQuery(tmpQuery, "networker/query_resources");

				if ((rapRespList == null) || (rapRespList.size() <= 0))
				{
					return retVal;
				}

				// store away session for new NSR CP Resource
				connectOpSessionIDAttr = rapRespList.objectAt(0).getAttrList().getAttr("id");

				// The connection counts as established once the session id is known. The
				// repository and platform lookups below only fill cached values, and their failure
				// does not change the result.
				retVal = true;

				//get the default repository location
				getRepositoryLocation();

				//get actual server platform
				setAdminServerPlatform();
			}
		}
		return retVal;
	}

	// attempt to create a new operation session. if successful. we are 
	// free to continue with initializing the add repository job.
	public boolean initRepositoryAdd()
	{
		GtObjectList rapRespList = null;

		boolean retVal = false;

		// detach first
		detachOperation();

		// make sure we don't attach the detached sessions...
		currentOpSessionIDAttr = null;
		currentOpResourceIDAttr = null;

		GtObject initReposAdd = createNSRcpdRapMsgHeader();

		if (initReposAdd != null)
		{
			// set up a query to see if we can start a repository add operation
			initReposAdd.addAttr(new GtAttr("operation", 
				new GtValue("create_resource")));

			initReposAdd.addAttr(new GtAttr("type",new GtValue(
				"NSR CP Interface")));

			initReposAdd.addAttr(new GtAttr("operation",new GtValue("10")));
			initReposAdd.addAttr(new GtAttr("phase",new GtValue("01")));

			rapRespList = runQuery(initReposAdd, "networker/create_resource");

			if ((rapRespList != null) && (rapRespList.size() > 0))
			{
				// if this succeeds, update the session id with the correct
				// value.
				retVal = true;

				// get the resource ID for this resource.. this is not part
				// of the session ID returned.
				currentOpResourceIDAttr = rapRespList.objectAt(0).getAttrList().getAttr("resource identifier");

				GtObject tmpQuery = createNSRcpdRapMsgHeader();

				// set up query to find current session
				GtAttrList queryAttrs = new GtAttrList();
				queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
				// The new session is found by type and phase "01" only, not by resource id. The
				// first matching interface returned is taken as the session.
				queryAttrs.addAttr(new GtAttr("phase",new GtValue("01")));

				tmpQuery.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

				GtObjectList tmpList = runQuery(tmpQuery, "networker/query_resources");
				// runQuery never returns an empty list, so objectAt(0) is safe whenever the reply
				// is non-null.
				if (tmpList != null)
				{
					// get the session id and set the attribute
					currentOpSessionIDAttr = tmpList.objectAt(0).getAttrList().getAttr("id");
				}
				else
				{
					retVal = false;
				}
			}
			else
			{
				retVal = false;
			}
		}

		// The operation is recorded only on success, so a failed init leaves no operation and the
		// next detach does nothing.
		if (retVal)
			setCurrentOperation("10");

		return retVal;
	}

	public boolean transferFiles(boolean isWindows, String path,
		String proxyHostName, GtValueList destinationHosts)
	{
		boolean successful = false;

		// The transfer is recorded as operation "70" before any request is sent, so it stays set
		// even when the create fails.
		setCurrentOperation("70");
		
		// build the Update object
		GtObject updateObject = createNSRcpdRapMsgHeader();
		updateObject.addAttr(new GtAttr("type",new GtValue(
			"NSR CP Interface")));
		updateObject.addAttr(new GtAttr("operation", 
			new GtValue("create_resource")));

		updateObject.addAttr(new GtAttr("operation",
			new GtValue("70")));

		updateObject.addAttr(new GtAttr("phase",new GtValue(
			"01")));

		// now fire off the Update to the server
		GtObjectList returnList = runQuery(updateObject,
			"networker/create_resource");

		if (returnList != null)
		{
			// Here, we need to set the Resource ID
			// we just received back from the server.
			currentOpResourceIDAttr = returnList.objectAt(0).getAttrList().getAttr("resource identifier");

			// now run query to find session id for resource we just
			// started.
			updateObject = createNSRcpdRapMsgHeader();
			GtAttrList queryAttrs = new GtAttrList();
			queryAttrs.addAttr(new GtAttr("type",new GtValue(
				"NSR CP Interface")));
			queryAttrs.addAttr(currentOpResourceIDAttr);
			updateObject.addAttr(new GtAttr("query_attributes",
				new GtValue(queryAttrs)));

			returnList = runQuery(updateObject, "networker/query_resources");

			// A failed session lookup does not stop the transfer. The update below is then sent
			// with the previous session id, or with a null one.
			if (returnList != null)
			{
				// store away session id
				currentOpSessionIDAttr = returnList.objectAt(0).getAttrList().getAttr("id");
			}

			// prepare to send the Update request
			updateObject = createNSRcpdRapMsgHeader();
			updateObject.addAttr(currentOpResourceIDAttr);

			// We're going to use operation 70
			updateObject.addAttr(new GtAttr("type", new GtValue(
				"NSR CP Interface")));

			updateObject.addAttr(new GtAttr("operation", new GtValue(
				"70")));

			// next transfer files phase. Need this for update op
			updateObject.addAttr(new GtAttr("phase", new GtValue(
				"32")));

			// here we set the list of servers where files are being sent
			GtAttr clientsAttr = new GtAttr("clients selected");
			clientsAttr.addValueList(destinationHosts);
			updateObject.addAttr(clientsAttr);

			updateObject.addAttr(new GtAttr("path", new GtValue(path)));

			// send the agent name if we got one
			if (proxyHostName != null)
			{
				updateObject.addAttr(new GtAttr("client " +
					"agent for adding to repository", new GtValue(proxyHostName)));
			}

			// send message that these are windows files.
			if (isWindows)
			{
				updateObject.addAttr(new GtAttr("Windows indicator",
					new GtValue("Yes")));
			}
			else
			{
				updateObject.addAttr(new GtAttr("Windows indicator",
					new GtValue("No")));
			}

			// next. Send the Update Request
			returnList = runQuery(updateObject, "networker/update_resource");

			if (returnList != null)
			{
				// we succeeded
				successful = true;
			}
		}

		return successful;
	}

	// gets the currently set repository location and returns it 
	public String getRepositoryLocation()
	{
		String reposPath = null;

		String currentRepLocation = null;

		GtObjectList rapRespList = null;

		GtObject getRepos = createNSRcpdRapMsgHeader();

		String defaultRepLoc = null;

		if (getRepos != null)
		{
			GtAttrList queryAttrs = new GtAttrList();
			queryAttrs.addAttr(new GtAttr("type",new GtValue(
				"NSR Client Push Master")));

			getRepos.addAttr(new GtAttr("query_attributes", new GtValue(
				queryAttrs)));

			GtAttrList wantedList = new GtAttrList( );
			GtAttr showDefLoc = new GtAttr("default repository location", 6);
			wantedList.addAttr(showDefLoc);
			GtAttr showActLoc = new GtAttr("actual repository location", 6);
			wantedList.addAttr(showActLoc);

			getRepos.addAttr(new GtAttr("wanted_attributes", new GtValue(
				wantedList)));

			try
			{
				rapRespList = runQuery(getRepos, "networker/query_resources");

				if ((rapRespList == null) || (rapRespList.size() <= 0))
				{
					return reposPath;
				}

				GtObject getReposStatus = rapRespList.objectAt(0);

				if (null == getReposStatus)
				{
					return reposPath;
				}

				GtAttrList tmpList = getReposStatus.getAttrList();

				GtAttr defLocAttr = tmpList.getAttr("default repository location");

				if (null == defLocAttr)
				{
					return reposPath;
				}

				// The default location is required: without it, null is returned even if an actual
				// location exists. The actual location is optional and may be null while a default
				// is still stored.
				defaultRepLoc = defLocAttr.getValueList().getFirstValue().getStringValue();

				if (null != defaultRepLoc)
				{
					// store it away
					defaultRepLocation = defaultRepLoc;

					GtAttr actLocAttr = tmpList.getAttr("actual repository location");

					if ((actLocAttr != null) &&
						(actLocAttr.getValueList() != null))
					{
						currentRepLocation = actLocAttr.getValueList().getFirstValue().getStringValue();
					}

					reposPath = currentRepLocation;
				}
			}

			catch (Exception e)
			{
				// On an unexpected exception, whatever actual location was read so far is
				// returned. That is null unless the failure came after the read.
				reposPath = currentRepLocation;
			}
		}

		return reposPath;
	}

	// tells the rap to use a specific location for the repository
	public boolean setRepositoryLocation(String reposPath)
	{
		boolean retVal = false;

		GtObjectList rapRespList = null;

		// A null path is rejected before any message is built, and no status message is set.
		if (reposPath == null)
		{
			return retVal;
		}

		GtObject setRepos = createNSRcpdRapMsgHeader();

		if (setRepos != null)
		{
			setRepos.addAttr(new GtAttr("type",new GtValue(
				"NSR CP Interface")));

			setRepos.addAttr(new GtAttr("operation",new GtValue("10")));
			setRepos.addAttr(new GtAttr("phase",new GtValue("12")));

			// The session and resource of the current add-to-repository operation must already be
			// set by initRepositoryAdd.
			setRepos.addAttr(currentOpSessionIDAttr);
			setRepos.addAttr(currentOpResourceIDAttr);
			setRepos.addAttr(new GtAttr("path", new GtValue(reposPath)));

			try
			{
				rapRespList = runQuery(setRepos, "networker/update_resource");

				if ((rapRespList != null) && (rapRespList.size() > 0))
				{
					// we have a successful setup..
					retVal = true;
				}
				else
				{
					// we failed to run the set repository
					// update operation
					setCurrentStatusMsg(I18N.JI18N(43357, "Failed to set Repository location."));
					retVal =  false;
				}
			}
			catch (Exception e)
			{
			}
		}

		return retVal;
	}

	// runs a query that triggers the discovery of the media kit at the
	// specified location
	public boolean discoverDistribution(String mediaKitPath, int platform)
	{
		boolean retVal = false;
		GtObjectList rapRespList = null;

		if (currentOpSessionIDAttr == null)
		{
			if (!initRepositoryAdd())
			{
				// we do not have a session yet...
				return retVal;
			}
		}

		GtObject disDist = createNSRcpdRapMsgHeader();

		if (disDist != null)
		{
			disDist.addAttr(new GtAttr("type",new GtValue(
				"NSR CP Interface")));

			disDist.addAttr(new GtAttr("operation",new GtValue("10")));
			disDist.addAttr(new GtAttr("phase",new GtValue("13")));

			disDist.addAttr(new GtAttr("path", new GtValue(mediaKitPath)));

			// Only SERVER_PLATFORM_WINDOWS sends "Yes". UNIX and UNKNOWN both send "No".
			if (platform == SERVER_PLATFORM_WINDOWS)
			{
				disDist.addAttr(new GtAttr("Windows indicator",
					new GtValue("Yes")));
			}
			else
			{
				disDist.addAttr(new GtAttr("Windows indicator",
					new GtValue("No")));
			}
			disDist.addAttr(currentOpSessionIDAttr);
			disDist.addAttr(currentOpResourceIDAttr);

			rapRespList = runQuery(disDist, "networker/update_resource");

			if ((rapRespList != null) && (rapRespList.size() > 0))
			{
				// we have a successful setup..
				retVal = true;
			}
			else
			{
				// we failed to discover distribution at the
				// specified location..
				setCurrentStatusMsg(I18N.JI18N(43358, "Failed to discover Media kit."));	
				retVal =  false;
			}
		}

		return retVal;
	}

	// returns set of products from the distribution list
	public GtObjectList getMediaKitProducts()
	{
		// need to run a query to get the list of products
		// that are not yet in the repository.
		GtObjectList retList = null;
		GtObject productQuery = createNSRcpdRapMsgHeader();

		// setup the query's attributes
		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR Distribution")));
		queryAttrs.addAttr(new GtAttr("in repository", new GtValue("No")));
		queryAttrs.addAttr(currentOpSessionIDAttr);

		productQuery.addAttr(new GtAttr("query_attributes", new GtValue(
			queryAttrs)));

		try
		{
			// get all the product resources..
			retList = runQuery(productQuery, "networker/query_resources");

			// Finding products fixes the current operation as add-to-repository ("10"), so a later
			// detach is sent for that operation.
			if ((retList != null) && (retList.size() > 0))
			{
				// set the correct operation set... discover distribution
				// is always for add product to repository.  Needed to know
				// which operation to detach session for.
				setCurrentOperation("10");
			}
			else
			{
				retList = null;

				// we failed to find any valid products in the media kit..
				setCurrentStatusMsg(I18N.JI18N(43359, "Failed to find Media kit."));
			}
		}

		catch (Exception e)
		{
			// we failed to obtain a list of available products..
			setCurrentStatusMsg(I18N.JI18N(43360, "Failed to obtain information from the server."));
		}

		return retList;
	}

	// sets the client, which is responsible for adding the files to the repository..
	public boolean setRepositoryAgent(String mediaKitPath, String clientName)
	{
		boolean retVal = false;

		GtObjectList rapRespList = null;

		if ((null == mediaKitPath) || (null == clientName))
		{
			setCurrentStatusMsg(I18N.JI18N(43361, "Failed to set Repository agent."));
			return retVal;
		}
		
		// The repository agent can only be set inside an add-to-repository operation. A null
		// operation is rejected here before isOperationAddtoRepository could throw.
		if ((currentOperation == null) || !isOperationAddtoRepository())
		{
			setCurrentStatusMsg(I18N.JI18N(40511, "Failed to initialize Repository operation."));
			return retVal;
		}

		GtObject setReposAgentObj = createNSRcpdRapMsgHeader();

		if (setReposAgentObj != null)
		{
			setReposAgentObj.addAttr(new GtAttr("type",new GtValue(
				"NSR CP Interface")));

			setReposAgentObj.addAttr(new GtAttr("operation",new GtValue("10")));
			setReposAgentObj.addAttr(new GtAttr("phase",new GtValue("14")));

			setReposAgentObj.addAttr(currentOpSessionIDAttr);
			setReposAgentObj.addAttr(currentOpResourceIDAttr);
			setReposAgentObj.addAttr(new GtAttr("path", new GtValue(mediaKitPath)));
			setReposAgentObj.addAttr(new GtAttr("client agent for adding to repository", new GtValue(clientName)));

			try
			{
				rapRespList = runQuery(setReposAgentObj, "networker/update_resource");

				if ((rapRespList != null) && (rapRespList.size() > 0))
				{
					// we have a successful setup..
					retVal = true;
				}
				else
				{
					// we failed to set up repository agent client
					retVal = false;

					String msg1 = I18N.JI18N(33618, "Cannot set repository agent for host: ") + clientName;
					String msg2 = I18N.JI18N(33619, "media kit location:") + " " + mediaKitPath + ".";
					String msg3 = I18N.JI18N(43362, "Failed to update information on the server.");

					String msgStr = msg1+ "\n" + msg2 +"\n" + msg3;
					setCurrentStatusMsg(msgStr);
				}
			}

			catch (Exception e)
			{
				setCurrentStatusMsg(I18N.JI18N(43362, "Failed to update information on the server."));
			}
		}

		return retVal;
	}

	// marks the current operation as add to repository
	public boolean initAddToRepository()
	{
		// make sure we're set in add repository operation
		setCurrentOperation("10");
		// This only marks the operation. No request is sent, so it always returns true.
		return true;
	}

	// uses the list of products to set the products we want to classify 
	public boolean setAddToRepositoryProducts(GtValueList products)
	{
		boolean retVal = true;

		GtObject updateQuery = null;
		GtObjectList retList = null;

		// An empty or null product list selects nothing and still returns true.
		if ((products != null) && (products.size() > 0))
		{
			// Stops at the first product that fails. Products selected before the failure stay
			// selected on the server.
			for (int i = 0; ((i < products.size()) && retVal); i++)
			{
				updateQuery = createNSRcpdRapMsgHeader();
				updateQuery.addAttr(new GtAttr("selected", new GtValue("Yes")));
				updateQuery.addAttr(new GtAttr("type", new GtValue("NSR Distribution")));

				// get AlistValue
				GtAttrList al = products.valueAt(i).getAttrListValue();	
				GtValue resID = al.getSingleValueForAttr("resource identifier");

				updateQuery.addAttr(currentOpSessionIDAttr);
				updateQuery.addAttr(new GtAttr("resource identifier", resID));

				retList = runQuery(updateQuery, "networker/update_resource");

				if ((retList == null) || (retList.size() <= 0))
				{
					retVal = false;

					setCurrentStatusMsg(I18N.JI18N(43362, "Failed to update information on the server."));
				}
			}
		}

		return retVal;
	}

	// starts the add repository job...
	public boolean startAddToRepository()
	{
		// Phase "15" starts the add job for the products selected earlier in this session.
		boolean retVal = true;

		GtObject startQuery = createNSRcpdRapMsgHeader();
		startQuery.addAttr(new GtAttr("type", new GtValue("NSR CP Interface")));
		startQuery.addAttr(new GtAttr("operation", new GtValue("10")));
		startQuery.addAttr(new GtAttr("phase", new GtValue("15")));

		startQuery.addAttr(currentOpSessionIDAttr);
		startQuery.addAttr(currentOpResourceIDAttr);

		GtObjectList retList = runQuery(startQuery, "networker/update_resource");

		if ((retList != null) && (retList.size() > 0))
		{
			retVal = true;
		}
		else
		{
			setCurrentStatusMsg(I18N.JI18N(43362, "Failed to update information on the server."));
			retVal = false;
		}
		return retVal;
	}

	// returns a list of successfully classified repository entries
	public GtObjectList getRepositoryProducts()
	{
		// need to run a query to get the list of products
		// in the repository.
		GtObjectList retList = null;
		GtObject productQuery = createNSRcpdRapMsgHeader();

		// setup the query's attributes
		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR Distribution")));
		queryAttrs.addAttr(currentOpSessionIDAttr);
		queryAttrs.addAttr(new GtAttr("in repository", new GtValue("Yes")));

		productQuery.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

		try
		{
			// get all the product resources..from the repository...
			retList = runQuery(productQuery, "networker/query_resources");

			if ((retList == null) || (retList.size() <= 0))
			{
				// we failed to find any valid products in the repository..
				setCurrentStatusMsg(I18N.JI18N(43363, "Repository is empty."));
			}
		}

		catch (Exception e)
		{
			// we failed to obtain a list of available products..
			setCurrentStatusMsg(I18N.JI18N(43364, "Failed to obtain product information from Repository."));
		}
		return retList;
	}

	// returns a list of products from the distribution
	public GtObjectList getDistributionProducts(boolean cleanup)
	{
		GtObjectList retList = null;
		GtObject dispQuery = createNSRcpdRapMsgHeader();

		// setup the query's attributes
		GtAttrList queryAttrs = new GtAttrList();

		queryAttrs.addAttr(currentOpSessionIDAttr);
		queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR Distribution")));

		dispQuery.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

		// get all the product resources
		retList = runQuery(dispQuery, "networker/query_resources");

		if ((retList == null) || (retList.size() <= 0))
		{
			// we failed to find any distribution resources....
			setCurrentStatusMsg(I18N.JI18N(33625, "No valid distribution resources found."));
			retList = null;
		}

		// here we want to clear the selected state of the products
		if (cleanup)
		{
			if (retList != null && 
			    retList.size() > 0)				
			{
				// collect the products to be deselected
				GtValueList products = new GtValueList();
				if (retList != null)
				{
					for (int i = 0; i < retList.size(); i ++)
					{
						GtAttrList attrlist = retList.objectAt(i).getAttrList();
						GtValue val = new GtValue(attrlist);
						products.addValue(val);
					}
				}

				if ((products != null) && (products.size() > 0))
				{
					for (int i = 0; i < products.size(); i++)
					{
						GtObject updateQuery = createNSRcpdRapMsgHeader();
						updateQuery.addAttr(new GtAttr("selected", new GtValue("No")));
						updateQuery.addAttr(new GtAttr("type", new GtValue("NSR Distribution")));

						// get AlistValue
						GtAttrList al = products.valueAt(i).getAttrListValue();	
						GtValue resID = al.getSingleValueForAttr("resource identifier");

						updateQuery.addAttr(new GtAttr("resource identifier", resID));

						// Deselect failures are ignored, and every product is still processed.
						runQuery(updateQuery, "networker/update_resource");
					}
				}
			}
		}
		return retList;
	}

	// returns a list of products able to be upgraded...
	public GtObjectList getUpgradeProducts()
	{
		GtObjectList retList = null;

		GtObject clntUpgradeQuery = createNSRcpdRapMsgHeader();

		// setup the query's attributes
		GtAttrList queryAttrs = new GtAttrList();

		// set up to do the Master job id now..
		masterJobIDAttr = getMasterJobID();

		// set the master job id
		queryAttrs.addAttr(masterJobIDAttr);
		// set available to yes
		queryAttrs.addAttr(new GtAttr("available", new GtValue("Yes")));
		// set the type attr
		queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR Software Selection")));

		clntUpgradeQuery.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

		retList = runQuery(clntUpgradeQuery, "networker/query_resources");

		if ((retList == null) || (retList.size() <= 0))
		{
			// we failed to find any upgrade products....
			setCurrentStatusMsg(I18N.JI18N(43365, "Cannot find valid or matching upgrade products."));
			retList = null;
		}
		return retList;
	}

	// creates a new remove from repository operation session
	public boolean initRepositoryRemove()
	{
		boolean retVal = true;
		GtObjectList rapRespList = null;

		// detach first
		detachOperation();

		// make sure we don't attach the detached sessions...
		currentOpSessionIDAttr = null;
		currentOpResourceIDAttr = null;

		GtObject initReposRemoveObj = createNSRcpdRapMsgHeader();

		if (initReposRemoveObj != null)
		{
			// set up a query to see if we can start a repository remove operation
			initReposRemoveObj.addAttr(new GtAttr("operation", 
				new GtValue("create_resource")));

			initReposRemoveObj.addAttr(new GtAttr("type",new GtValue(
				"NSR CP Interface")));

			initReposRemoveObj.addAttr(new GtAttr("operation",new GtValue("20")));
			initReposRemoveObj.addAttr(new GtAttr("phase",new GtValue("01")));

			rapRespList = runQuery(initReposRemoveObj, "networker/create_resource");

			if ((rapRespList != null) && (rapRespList.size() > 0))
			{
				// if this succeeds, update the session id with the correct
				// value.
				retVal = true;

				// get the resource ID for this resource.. this is not part
				// of the session ID returned.
				currentOpResourceIDAttr = rapRespList.objectAt(0).getAttrList().getAttr("resource identifier");

				// now run query to find session id for resource we just
				// started.
				GtObject tmpQuery = createNSRcpdRapMsgHeader();

				// set up query to find current session
				GtAttrList queryAttrs = new GtAttrList();
				queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
				queryAttrs.addAttr(new GtAttr("phase",new GtValue("01")));
				queryAttrs.addAttr(new GtAttr("operation",new GtValue("20")));

				tmpQuery.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

				GtAttrList wantedList = new GtAttrList();
				// Only the id is requested, since the resource identifier is already known from
				// the create reply.
				wantedList.addAttr(new GtAttr("id", 6));
				tmpQuery.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedList)));

				GtObjectList tmpList = runQuery(tmpQuery, "networker/query_resources");
				if (tmpList != null)
				{
					// get the session id and set the attribute
					currentOpSessionIDAttr = tmpList.objectAt(0).getAttrList().getAttr("id");
				}
				else
				{
					retVal = false;
				}
			}
			else
			{
				retVal = false;
			}
		}
		else
		{
			retVal = false;
		}

		// Remove is recorded as operation "20" only after the session is fully set up.
		if (retVal)
			setCurrentOperation("20");

		return retVal;
	}

	// uses the list of products to set the products we want to remove
	public boolean startRemoveFromRepository(GtValueList products)
	{
		boolean retVal = true;
		GtObject updateQuery = null;
		GtObjectList retList = null;

		if ((products != null) && (products.size() > 0))
		{
			for (int i = 0; ((i < products.size()) && retVal); i++)
			{
				updateQuery = createNSRcpdRapMsgHeader();
				updateQuery.addAttr(new GtAttr("selected", new GtValue("Yes")));
				updateQuery.addAttr(new GtAttr("type", new GtValue("NSR Distribution")));

				// get AlistValue
				GtAttrList al = products.valueAt(i).getAttrListValue();	
				GtValue resID = al.getSingleValueForAttr("resource identifier");

				updateQuery.addAttr(currentOpSessionIDAttr);
				updateQuery.addAttr(new GtAttr("resource identifier", resID));

				retList = runQuery(updateQuery, "networker/update_resource");

				if ((retList == null) || (retList.size() <= 0))
				{
					retVal = false;

					setCurrentStatusMsg(I18N.JI18N(43362, "Failed to update information on the server."));
				}
			}

			// The remove is started with phase "22" only if every product was selected. A partial
			// failure selects some products but never starts the removal.
			if (retVal)
			{
				// we succeeded .. so far
				GtObject startQuery = createNSRcpdRapMsgHeader();
				startQuery.addAttr(new GtAttr("type", new GtValue("NSR CP Interface")));
				startQuery.addAttr(new GtAttr("operation", new GtValue("20")));
				startQuery.addAttr(new GtAttr("phase", new GtValue("22")));

				startQuery.addAttr(currentOpSessionIDAttr);
				startQuery.addAttr(currentOpResourceIDAttr);

				retList = runQuery(startQuery, "networker/update_resource");

				if ((retList != null) && (retList.size() > 0))
				{
					// if we land here.. we're good.
					retVal = true;
				}
				else
				{
					// we failed ...
					retVal = false;
					setCurrentStatusMsg(I18N.JI18N(43362, "Failed to update information on the server."));
				}
			}
		}
		else
		{
			// no products given...
			retVal = false;

			setCurrentStatusMsg(I18N.JI18N(33627, "No valid product to remove."));
		}

		return retVal;
	}

	// creates a client inventory operation session and tells the
	// client push rap to proceed with the inventory
	public boolean initInventoryClient()
	{
		boolean retVal = false;
		GtObjectList retList = null;

		// detach first
		detachOperation();

		GtObject invInitObject = createNSRcpdRapMsgHeader();

		// make sure we don't accidently attach a session after
		// a detach operation
		currentOpSessionIDAttr = null;
		currentOpResourceIDAttr = null;

		if (invInitObject != null)
		{
			invInitObject.addAttr(new GtAttr("operation", new GtValue("create_resource")));
			invInitObject.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
			invInitObject.addAttr(new GtAttr("operation",new GtValue("30")));
			invInitObject.addAttr(new GtAttr("phase",new GtValue("01")));

			try
			{
				retList = runQuery(invInitObject, "networker/create_resource");

				if ((retList != null) && (retList.size() > 0))
				{
					retVal = true;

					// get the resource ID for this resource.. this is not part
					// of the session id returned
					currentOpResourceIDAttr = retList.objectAt(0).getAttrList().getAttr("resource identifier");

					// now run query to find session id for resource we just
					// started.
					GtObject tmpQuery = createNSRcpdRapMsgHeader();

					// set up query to find current session
					GtAttrList queryAttrs = new GtAttrList();
					queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
					queryAttrs.addAttr(new GtAttr("phase",new GtValue("01")));
					tmpQuery.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

					GtObjectList tmpList = runQuery(tmpQuery, "networker/query_resources");
					if (tmpList != null)
					{
						// get the session id and set the attribute
						currentOpSessionIDAttr = tmpList.objectAt(0).getAttrList().getAttr("id");
					}
					else
					{
						retVal = false;
					}
				}
				else
				{
					retVal = false;
				}
			}

			catch (Exception e)
			{
				Debug.println(0, "Internal error: " + e);
			}

			// Phase "31" tells the rap to go ahead with the inventory. Its failure does not undo
			// the session: retVal stays true, because it was already true before this update.
			if (retVal)
			{
				// we succeeded..so now we need to send a message
				// to the client push rap to tell it to proceed with
				// the inventory process.
				GtObject updateQuery = createNSRcpdRapMsgHeader();

				updateQuery.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
				updateQuery.addAttr(new GtAttr("phase",new GtValue("31")));
				updateQuery.addAttr(currentOpSessionIDAttr);
				updateQuery.addAttr(currentOpResourceIDAttr);

				retList = runQuery(updateQuery, "networker/update_resource");

				if ((retList != null) && (retList.size() > 0))
				{
					// we succeeded in setting up inventory..
					retVal = true;
				}
			}
		}

		// Inventory is recorded as operation "30".
		if (retVal)
			setCurrentOperation("30");
		return retVal;
	}

	// returns the client list for inventory
	public GtValueList getClientList()
	{
		GtObjectList objList = null;
		GtValueList retList = null;

		GtObject clientInfoQuery = createNSRcpdRapMsgHeader();

		GtAttrList qAttrs = new GtAttrList();
		qAttrs.addAttr(new GtAttr("type", new GtValue("NSR CP Interface")));
		qAttrs.addAttr(currentOpSessionIDAttr);

		clientInfoQuery.addAttr(new GtAttr("query_attributes", new GtValue(qAttrs)));

		GtAttrList wantedList = new GtAttrList( );
		wantedList.addAttr(new GtAttr("clients selected", 6));
		wantedList.addAttr(new GtAttr("client platforms", 6));
		wantedList.addAttr(new GtAttr("client inventory dates", 6));

		clientInfoQuery.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedList)));
		
		objList = runQuery(clientInfoQuery, "networker/query_resources");
		if ((objList != null) && (objList.size() > 0))
		{
			retList = buildClientList(objList.objectAt(0));
		}
		return retList;
	}

	// builds the list of clients to display.
	// If we're running an upgrade we need to
	// remove non-inventoried clients
	private GtValueList buildClientList(GtObject obj)
	{
		GtValueList clientInfo = null;

		if (obj != null)
		{
			GtAttrList attrList = obj.getAttrList();

			GtAttr nameAttr = attrList.getAttr("clients selected");
			GtValueList names = nameAttr.getValueList();
			boolean useClient = true;

			if (names != null)
			{
				clientInfo = new GtValueList();

				for (int i = 0; i < names.size(); i++)
				{
					// "clients selected", "client platforms" and "client inventory dates" are
					// parallel lists, so index i refers to the same client in all three. The
					// inventory dates and platforms must have at least as many entries as the
					// names.
					GtValue invFlag = attrList.getAttr("client inventory dates").getValueList().valueAt(i);

					// Calls isOperationUpgrade, which requires currentOperation to be non-null. A
					// client list fetched with no current operation throws NullPointerException.
					if (isOperationUpgrade())
					{
						// if we are doing upgrade.. then
						// the invFlag val will be 0 if the client
						// is not inventoried....
						if (invFlag.getStringValue().compareTo("0") == 0)
						{
							// a value of 0 means we have not been inventoried.
							// we then want to drop this client off the list
							useClient = false;
						}
					}

					if (useClient)
					{
						GtAttrList clientAttrList = new GtAttrList();
						clientAttrList.addAttr(new GtAttr("client name", names.valueAt(i)));
						clientAttrList.addAttr(new GtAttr("platform", attrList.getAttr("client platforms").getValueList().valueAt(i)));
						if (invFlag.getStringValue().compareTo("0") == 0)
						{
							clientAttrList.addAttr(new GtAttr("inventoried",
								new GtValue(NetWorkerConstants.GTA_CPWIZ_NO_LABEL)));
						}
						else
						{
							clientAttrList.addAttr(new GtAttr("inventoried",
								new GtValue(NetWorkerConstants.GTA_CPWIZ_YES_LABEL)));
						}
						clientInfo.addValue(new GtValue(clientAttrList));
					}

					// Reset for every client, so that one dropped client does not hide the clients
					// after it.
					useClient = true;
				}
			}
		}

		return clientInfo;
	}

	// runs a query to tell the client push rap we have selected which
	// clients and telling it to proceed with the inventory
	public boolean startClientInventory(GtValueList clientNames)
	{
		boolean retVal = false;
		GtObject updateQuery = createNSRcpdRapMsgHeader();
		GtObjectList retList = null;

		// A null client list sends nothing and returns false.
		if (clientNames != null)
		{
			updateQuery.addAttr(new GtAttr("type", new GtValue("NSR CP Interface")));
			updateQuery.addAttr(currentOpSessionIDAttr);
			updateQuery.addAttr(currentOpResourceIDAttr);
			updateQuery.addAttr(new GtAttr("phase", new GtValue("32")));

			GtAttr clientList = new GtAttr("clients selected");
			clientList.addValueList(clientNames);
			updateQuery.addAttr(clientList);

			retList = runQuery(updateQuery, "networker/update_resource");

			if ((retList != null) && (retList.size() > 0))
			{
				retVal = true;
			}
		}

		return retVal;
	}

	// tells the client push rap to set the client list to all clients
	// if we run an upgrade by product operation
	public boolean getUpgradeClients()
	{
		boolean retVal = false;

		// NOTE: it is assumed that the session and resource are set..
		GtObject updateQuery = createNSRcpdRapMsgHeader();
		updateQuery.addAttr(new GtAttr("type", new GtValue("NSR CP Interface")));
		updateQuery.addAttr(new GtAttr("phase", new GtValue("31")));
		updateQuery.addAttr(currentOpSessionIDAttr);
		updateQuery.addAttr(currentOpResourceIDAttr);

		GtObjectList retList = runQuery(updateQuery, "networker/update_resource");

		if ((retList != null) && (retList.size() > 0))
		{
			retVal = true;
		}

		return retVal;
	}

	// runs a query to tell the client push rap we are upgrading the client
	public boolean initClientUpgrade()
	{
		GtObjectList rapRespList = null;

		boolean retVal = false;

		// detach first
		detachOperation();

		// make sure we don't accidently attach a session after
		// a detach operation
		currentOpSessionIDAttr = null;
		currentOpResourceIDAttr = null;
		// The master job id belongs to the previous upgrade and is cleared, so it is not sent with
		// the new session.
		masterJobIDAttr = null;

		GtObject initUpgrade = createNSRcpdRapMsgHeader();

		if (initUpgrade != null)
		{
			initUpgrade.addAttr(new GtAttr("operation", new GtValue("create_resource")));
			initUpgrade.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
			initUpgrade.addAttr(new GtAttr("operation",new GtValue("40")));
			initUpgrade.addAttr(new GtAttr("phase",new GtValue("01")));

			rapRespList = runQuery(initUpgrade, "networker/create_resource");

			if ((rapRespList != null) && (rapRespList.size() > 0))
			{
				// successful so store the session id..
				retVal = true;

				// get the resource ID for this resource.. this is not part
				// of the session ID returned.
				currentOpResourceIDAttr = rapRespList.objectAt(0).getAttrList().getAttr("resource identifier");

				// now run query to find session id for resource we just
				// started.
				GtObject tmpQuery = createNSRcpdRapMsgHeader();

				// set up query to find current session
				GtAttrList queryAttrs = new GtAttrList();
				queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
				queryAttrs.addAttr(new GtAttr("phase",new GtValue("01")));

				tmpQuery.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

				GtObjectList tmpList = runQuery(tmpQuery, "networker/query_resources");
				if (tmpList != null)
				{
					// get the session id and the resource id and set the attribute
					currentOpSessionIDAttr = tmpList.objectAt(0).getAttrList().getAttr("id");

					// The resource id from the create reply is replaced by the one on the session
					// found by the query. The two can differ, because that query matches only on
					// type and phase.
					currentOpResourceIDAttr = tmpList.objectAt(0).getAttrList().getAttr("resource identifier");
				}
				else
				{
					retVal = false;
				}
			}
			else
			{
				retVal = false;
			}
		}

		// Upgrade by client is recorded as "401" and upgrade by product as "402", although the rap
		// sees both as operation "40".
		if (retVal)
			setCurrentOperation(CPDVAL_OPERATION_UPGRADE_BY_CLIENT);

		return retVal;
	}

	// runs a query to tell the client push rap we are upgrading the product
	public boolean initProductUpgrade()
	{
		GtObjectList rapRespList = null;

		boolean retVal = false;

		// detach first
		detachOperation();

		currentOpSessionIDAttr = null;
		currentOpResourceIDAttr = null;
		masterJobIDAttr = null;

		GtObject initUpgrade = createNSRcpdRapMsgHeader();

		// Unlike the other init methods, this uses the header without a null check, so it requires
		// a current server.
		initUpgrade.addAttr(new GtAttr("operation", new GtValue("create_resource")));
		initUpgrade.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
		initUpgrade.addAttr(new GtAttr("operation",new GtValue("40")));
		initUpgrade.addAttr(new GtAttr("phase",new GtValue("01")));

		rapRespList = runQuery(initUpgrade, "networker/create_resource");

		if ((rapRespList != null) && (rapRespList.size() > 0))
		{
			// successful so store the session id..
			retVal = true;

			// get the resource ID for this resource.. this is not part
			// of the session ID returned.
			currentOpResourceIDAttr = rapRespList.objectAt(0).getAttrList().getAttr("resource identifier");

			// now run query to find session id for resource we just
			// started.
			GtObject tmpQuery = createNSRcpdRapMsgHeader();

			// set up query to find current session
			GtAttrList queryAttrs = new GtAttrList();
			queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
			queryAttrs.addAttr(new GtAttr("operation",new GtValue("40")));
			queryAttrs.addAttr(new GtAttr("phase",new GtValue("01")));

			tmpQuery.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
			// The resource identifier is added at the top level of the query, outside
			// query_attributes.
			tmpQuery.addAttr(currentOpResourceIDAttr);

			GtObjectList tmpList = runQuery(tmpQuery, "networker/query_resources");
			if (tmpList != null)
			{
				// get the session id and set the attribute
				currentOpSessionIDAttr = tmpList.objectAt(0).getAttrList().getAttr("id");
			}
			else
			{
				retVal = false;
			}
		}
		else
		{
			retVal = false;
		}

		if (retVal)
			setCurrentOperation(CPDVAL_OPERATION_UPGRADE_BY_PRODUCT);

		return retVal;
	}

	// tells the client push rap to compute the list of products for this
	// upgrade
	public boolean computeUpgradeProducts()
	{
		GtObjectList retList = null;
		boolean retVal = false;

		GtObject productQuery = createNSRcpdRapMsgHeader();
		productQuery.addAttr(currentOpResourceIDAttr); 
		productQuery.addAttr(new GtAttr("type",new GtValue(
			"NSR CP Interface")));

		productQuery.addAttr(new GtAttr("operation",new GtValue("40")));
		productQuery.addAttr(new GtAttr("phase",new GtValue("41")));
		productQuery.addAttr(currentOpSessionIDAttr);

		retList = runQuery(productQuery, "networker/update_resource");

		// Phase "41" has the rap compute the upgrade candidates. getUpgradeProducts reads them
		// afterwards.
		if ((retList != null) && (retList.size() > 0))
		{
			retVal = true;
		}
		else
		{
			setCurrentStatusMsg(I18N.JI18N(31552, "Failed to get products for upgrade by product."));
		}

		return retVal;
	}

	// marks the given software selections as selected for the upgrade
	public boolean setProductsForUpgrade(GtValueList products)
	{
		GtObjectList retList = null;
		boolean retVal = true;

		if ((products != null) && (products.size() > 0))
		{
			for (int i = 0; ((i < products.size()) && retVal); i++)
			{
				GtObject updateQuery = createNSRcpdRapMsgHeader();
				updateQuery.addAttr(new GtAttr("selected", new GtValue("Yes")));
				updateQuery.addAttr(new GtAttr("type", new GtValue("NSR Software Selection")));

				// get AlistValue
				GtAttrList al = products.valueAt(i).getAttrListValue();	
				GtValue resID = al.getSingleValueForAttr("resource identifier");

				updateQuery.addAttr(new GtAttr("resource identifier", resID));
				updateQuery.addAttr(currentOpSessionIDAttr);
				// Each software selection is tied to the current master job. masterJobIDAttr must
				// come from getUpgradeProducts before this is called.
				updateQuery.addAttr(masterJobIDAttr);

				retList = runQuery(updateQuery, "networker/update_resource");

				if ((retList == null) || (retList.size() <= 0))
				{
					retVal = false;
				}
			}
		}
		else
		{
			// An empty list reports "No product to process." but still returns true.
			setCurrentStatusMsg(I18N.JI18N(33628, "No product to process."));
		}

		return retVal;
	}

	// uses the list of products to set the products we want to upgrade 
	public boolean setUpgradeProducts(GtValueList products)
	{
		GtObjectList retList = null;
		boolean retVal = true;

		if ((products != null) && (products.size() > 0))
		{
			for (int i = 0; ((i < products.size()) && retVal); i++)
			{
				GtObject updateQuery = createNSRcpdRapMsgHeader();
				updateQuery.addAttr(new GtAttr("selected", new GtValue("Yes")));
				updateQuery.addAttr(new GtAttr("type", new GtValue("NSR Distribution")));

				// get AlistValue
				GtAttrList al = products.valueAt(i).getAttrListValue();	
				GtValue resID = al.getSingleValueForAttr("resource identifier");

				updateQuery.addAttr(new GtAttr("resource identifier", resID));
				updateQuery.addAttr(currentOpSessionIDAttr);

				retList = runQuery(updateQuery, "networker/update_resource");

				if ((retList == null) || (retList.size() <= 0))
				{
					retVal = false;

					setCurrentStatusMsg(I18N.JI18N(43362, "Failed to update information on the server."));	
				}
			}

			if (retVal)
			{
				// now issue command to set products for upgrade
				GtObject updateQuery = createNSRcpdRapMsgHeader();
				updateQuery.addAttr(new GtAttr("type", new GtValue("NSR CP Interface")));
				updateQuery.addAttr(new GtAttr("phase", new GtValue("42")));
				updateQuery.addAttr(currentOpSessionIDAttr);
				updateQuery.addAttr(currentOpResourceIDAttr);

				retList = runQuery(updateQuery, "networker/update_resource");

				if ((retList != null) && (retList.size() > 0))
				{
					// we're good to go!!..
					masterJobIDAttr = getMasterJobID();
				}
				else
				{
					retVal = false;

					// The status message for a failed phase "42" is the string "Initialization.".
					setCurrentStatusMsg(I18N.JI18N(43366, "Initialization."));
				}
			}
		}
		else
		{
			setCurrentStatusMsg(I18N.JI18N(33628, "No product to process."));
		}

		return retVal;
	}

	// runs a query to retrieve the master job id..
	private GtAttr getMasterJobID()
	{
		GtObjectList objList = null;
		GtObject idQuery = createNSRcpdRapMsgHeader();
		GtAttr retID = null;

		GtAttrList qAttrs = new GtAttrList();
		qAttrs.addAttr(new GtAttr("type", new GtValue("NSR CP Interface")));
		qAttrs.addAttr(currentOpSessionIDAttr);
		qAttrs.addAttr(currentOpResourceIDAttr);

		idQuery.addAttr(new GtAttr("query_attributes", new GtValue(qAttrs)));

		GtAttrList wantedList = new GtAttrList( );
		wantedList.addAttr(new GtAttr("job ID", 6));

		idQuery.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedList)));

		objList = runQuery(idQuery, "networker/query_resources");

		// Null is returned when no job is found. Callers store that null, and it is then added to
		// later messages.
		if ((objList != null) && (objList.size() > 0))
		{
			retID = objList.objectAt(0).getAttrList().getAttr("job ID");
		}

		return retID;
	}

	// tells the client push rap to set the client list for the
	// upgrade op
	public boolean setUpgradeClients(GtValueList clientList)
	{
		GtObjectList rapRespList = null;

		boolean retVal = false;

		if (null == clientList)
		{
			setCurrentStatusMsg(I18N.JI18N(28561, "Internal error."));
			return retVal;
		}

		// Requires a current upgrade operation ("40", "401" or "402"). With no current operation,
		// isOperationUpgrade throws NullPointerException.
		if (!isOperationUpgrade())
		{
			setCurrentStatusMsg(I18N.JI18N(43367, "Wrong operation state."));
			return retVal;
		}

		GtObject setUpgradeClnt = createNSRcpdRapMsgHeader();
		setUpgradeClnt.addAttr(new GtAttr("type", new GtValue("NSR CP Interface")));
		GtAttr clientSelAttr = new GtAttr("clients selected");
		clientSelAttr.addValueList(clientList);
		setUpgradeClnt.addAttr(clientSelAttr);
		setUpgradeClnt.addAttr(new GtAttr("phase", new GtValue("32")));
		setUpgradeClnt.addAttr(currentOpSessionIDAttr);
		setUpgradeClnt.addAttr(currentOpResourceIDAttr);

		rapRespList = runQuery(setUpgradeClnt, "networker/update_resource");

		if (( rapRespList != null) && ( rapRespList.size() > 0))
		{
			// we are all good....
			retVal = true;
		}
		else
		{
			setCurrentStatusMsg(I18N.JI18N(43362, "Failed to update information on the server."));
		}

		return retVal;
	}

	// tells the client push rap to validate the upgrade of client(s)
	public boolean validateUpgrade()
	{
		boolean retVal = true;

		GtObject validateUpgr = createNSRcpdRapMsgHeader();
		validateUpgr.addAttr(new GtAttr("type",new GtValue(
			"NSR CP Interface")));

		validateUpgr.addAttr(new GtAttr("phase",new GtValue("43")));
		// Phase "43" validates the upgrade and phase "44" starts it. Both depend on the master job
		// id fetched after phase "42".
		validateUpgr.addAttr(new GtAttr("operation",new GtValue("40")));
		validateUpgr.addAttr(currentOpSessionIDAttr);
		validateUpgr.addAttr(currentOpResourceIDAttr);
		validateUpgr.addAttr(masterJobIDAttr);

		GtObjectList retList = runQuery(validateUpgr, "networker/update_resource");

		if ((retList != null) && (retList.size() > 0))
		{
			retVal = true;
		}
		else
		{
			// we failed to validate upgrade...
			setCurrentStatusMsg(I18N.JI18N(43362, "Failed to update information on the server."));
			retVal = false;
		}

		return retVal;
	}

	// tells the client push rap to start upgrade process of client(s)
	public boolean startUpgrade()
	{
		boolean retVal = true;

		GtObject startQuery = createNSRcpdRapMsgHeader();
		startQuery.addAttr(new GtAttr("type", new GtValue("NSR CP Interface")));
		startQuery.addAttr(new GtAttr("operation", new GtValue("40")));
		startQuery.addAttr(new GtAttr("phase", new GtValue("44")));

		startQuery.addAttr(currentOpSessionIDAttr);
		startQuery.addAttr(currentOpResourceIDAttr);
		startQuery.addAttr(masterJobIDAttr);
		GtObjectList retList = runQuery(startQuery, "networker/update_resource");

		if ((retList != null) && (retList.size() > 0))
		{
			retVal = true;
		}
		else
		{
			// we failed to start upgrade...
			setCurrentStatusMsg(I18N.JI18N(43368, "Failed to start upgrade."));
			retVal = false;
		}

		return retVal;
	}

	// runs a query to tell the client push rap we are done with the current
	// operation.
	public boolean detachOperation()
	{
		boolean retVal = false;

		// check to see if we have even something to run...
		String opVal = null;

		// Detach only runs when an operation, a session and a resource are all known. Each init
		// method resets the session and resource to null after calling this, so a failed detach is
		// never retried against the same session.
		if ((currentOperation != null) && 
			(currentOpSessionIDAttr != null) && 
			(currentOpResourceIDAttr != null))
		{
			// send the detach command
			opVal = String.valueOf(currentOperation);

			// all upgrade operations are detached as operation 40
			if ((currentOperation.compareTo("40") == 0) ||
			    (currentOperation.compareTo(CPDVAL_OPERATION_UPGRADE_BY_CLIENT) == 0) ||
			    (currentOperation.compareTo(CPDVAL_OPERATION_UPGRADE_BY_PRODUCT) == 0))
			{
				opVal = "40";
			}

			GtObject detachOpr = createNSRcpdRapMsgHeader();
			detachOpr.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
			detachOpr.addAttr(new GtAttr("phase",new GtValue("02")));
			detachOpr.addAttr(currentOpSessionIDAttr);
			detachOpr.addAttr(currentOpResourceIDAttr);
			detachOpr.addAttr(new GtAttr("operation",new GtValue(
				opVal)));

			GtObjectList tmpList = runQuery(detachOpr, "networker/update_resource");
			// State is cleared only when the rap confirms the detach. If it fails, the session,
			// resource, master job id and operation are kept as they were.
			if ((tmpList != null) && (tmpList.size() > 0))
			{
				// if we reached here, the detach operation was successful.
				// clear out the session and resource.
				retVal = true;
				masterJobIDAttr = null;
				currentOpSessionIDAttr = null;
				currentOpResourceIDAttr = null;
				currentOperation = null;
			}
		}

		return retVal;
	}
	
	// closes the nsrcpd connection..
	public boolean disconnectCPConnection()
	{
		boolean retVal = false;
		GtObjectList tmpList = null;

		// detach first
		detachOperation();

		// check to see if we we even ran initCPConnection...
		if (connectOpResourceIDAttr == null)
			return true;

		GtObject connQuery = createNSRcpdRapMsgHeader();

		// set up query to find current session
		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
		queryAttrs.addAttr(new GtAttr("operation",new GtValue("1")));
		queryAttrs.addAttr(connectOpResourceIDAttr);
		// The connect session id is optional. The connection is matched by operation "1" and its
		// resource id.
		if (connectOpSessionIDAttr != null)
			queryAttrs.addAttr(connectOpSessionIDAttr);

		connQuery.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

		tmpList = runQuery(connQuery, "networker/query_resources");
		if ((tmpList != null) && (tmpList.size() > 0))
		{
			// kill the connection with the kill message...
			GtObject disconnectConn = createNSRcpdRapMsgHeader(); 
			// Operation "99" is the kill message for the connection. It is sent only if the
			// interface is still found, and otherwise false is returned.
			disconnectConn.addAttr(new GtAttr("operation",
				new GtValue("99")));
			disconnectConn.addAttr(connectOpResourceIDAttr);
			if (connectOpSessionIDAttr != null)
				disconnectConn.addAttr(connectOpSessionIDAttr);
			disconnectConn.addAttr(new GtAttr("type",new GtValue(
				"NSR CP Interface")));

			tmpList = runQuery(disconnectConn, "networker/update_resource");
			if ((tmpList != null) && (tmpList.size() > 0))
			{
				// the connection is closed
				retVal = true;
				// The connect session id is not cleared here. A later connect replaces it.
				connectOpResourceIDAttr = null;
			}
		}

		return retVal;
	}

	/**
	 * Prints each returned resource object with its position in the list. This is used only for
	 * debugging.
	 */
	public static void printRetList(GtObjectList retList)
	{
		Debug.println(0, "Returned resources:");

		for (int i=0; i<retList.size(); i++)
		{
			Debug.println(0, "Resource Object " + i + ") => " +
				retList.objectAt(i));
		}
	}
		
	private String getStringValueFromObject(GtObject obj, String attrName)
	{
		String retString = null;

		if ((obj != null) &&
		    (attrName != null))
		{
			GtAttrList attrList = obj.getAttrList();

			GtAttr attr = attrList.getAttr(attrName);

			if ((attr != null) &&
			    (attr.getValueList().getFirstValue() != null))
			{
				retString = attr.getValueList().getFirstValue().getStringValue();
			}
		}

		return retString;
	}

	private void setCurrentOperation(String opString)
	{
		currentOperation = opString;
	}

	public String getCurrentOperation()
	{
		return currentOperation;
	}

	/**
	 * All isOperation checks compare currentOperation directly. They require a current operation;
	 * with none set they throw NullPointerException, so callers such as setRepositoryAgent check
	 * for null first.
	 */
	public boolean isOperationInventory()
	{
		boolean retVal = false;

		// This compares against the inventory code "30", which is set by initInventoryClient and
		// by a restarted inventory job.
		if (currentOperation.compareTo("30") == 0)
		{
			retVal = true;
		}

		return retVal;
	}

	public boolean isOperationAddtoRepository()
	{
		boolean retVal = false;

		if (currentOperation.compareTo("10") == 0)
		{
			retVal = true;
		}

		return retVal;
	}

	public boolean isOperationRemovefromRepository()
	{
		boolean retVal = false;

		if (currentOperation.compareTo("20") == 0)
		{
			retVal = true;
		}

		return retVal;
	}

	public boolean isOperationUpgradeByClient()
	{
		boolean retVal = false;

		if (currentOperation.compareTo(CPDVAL_OPERATION_UPGRADE_BY_CLIENT) == 0)
		{
			retVal = true;
		}

		return retVal;
	}

	public boolean isOperationUpgradeByProduct()
	{
		boolean retVal = false;

		if (currentOperation.compareTo(CPDVAL_OPERATION_UPGRADE_BY_PRODUCT) == 0)
		{
			retVal = true;
		}

		return retVal;
	}

	public boolean isOperationUpgrade()
	{
		boolean retVal = false;

		// "40" is accepted alongside "401" and "402" because restartJob records a restarted
		// upgrade only as "40", with no by-client or by-product distinction.
		if ((currentOperation.compareTo("40") == 0) ||
		    (currentOperation.compareTo(CPDVAL_OPERATION_UPGRADE_BY_CLIENT) == 0) ||
		    (currentOperation.compareTo(CPDVAL_OPERATION_UPGRADE_BY_PRODUCT) == 0))
		{
			retVal = true;
		}

		return retVal;
	}
	
	public void setCurrentStatusStr(String statusStr)
	{
		currentStatusStr = statusStr;
	}
	
	public String getCurrentStatusStr()
	{
		return currentStatusStr;
	}

	public String getCurrentStatusMsg()
	{
		return currentStatusMsg;
	}

	private void setCurrentStatusMsg(String statusMsg)
	{
		currentStatusMsg = statusMsg;
	}

	public String getTypeOp(String jobid)
	{
		GtObjectList retList = null;
		String typeOp = null;

		if (jobid != null)
		{
			GtObject query = createNSMMsgHeader();

			GtAttrList queryAttrs = new GtAttrList();
			queryAttrs.addAttr(new GtAttr("type",new GtValue("Client push master job")));
			queryAttrs.addAttr(new GtAttr("job ID",new GtValue(jobid)));

			query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

			GtAttrList wantedList = new GtAttrList( );
			wantedList.addAttr(new GtAttr("type of operation", 6));

			query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedList)));

			retList = runQuery(query, "networker/jobd_query_job");

			if (retList != null)
			{
				GtObject obj = null;
				GtAttrList attrs = null;

				// If several jobs are returned, the operation type of the last one that carries
				// the attribute wins.
				for (int i = 0; i < retList.size(); i ++)
				{
					obj = retList.objectAt(i);
					attrs = obj.getAttrList();

					GtAttr theAttr = attrs.findAttr("type of operation");

					if ((theAttr != null) && (theAttr.getValueList() != null))
					{
						typeOp = theAttr.getValueList().getFirstValue().getStringValue();
					}
				}
			}
		}

		return typeOp;
	}

	// returns a list of client jobs for a master job
	public GtObjectList getClientJobs(String jobid)
	{
		GtObjectList retList = null;

		if (jobid != null)
		{
			GtObject query = createNSMMsgHeader();

			GtAttrList queryAttrs = new GtAttrList();
			queryAttrs.addAttr(new GtAttr("type",new GtValue("Client push client job")));
			// Client jobs are matched to their master job by the parent job ID.
			queryAttrs.addAttr(new GtAttr("parent job ID",new GtValue(jobid)));

			query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

			retList = runQuery(query, "networker/jobd_query_job");
		}
		return retList;
	}

	// returns a list of worker jobs
	public GtObjectList getWorkerJobs()
	{
		GtObjectList retList = null;

		GtObject query = createNSMMsgHeader();

		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type",new GtValue("Client push worker job")));

		query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

		retList = runQuery(query, "networker/jobd_query_job");
		return retList;
	}

	// returns a list of inventory and upgrade master jobs
	public GtObjectList getMasterJobs()
	{
		GtObjectList retList = null;

		// we only need to get master jobs
		GtObject query = createNSMMsgHeader();

		// get type = master for type of job
		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type",new GtValue("Client push master job")));
		GtValueList opTypeValues = new GtValueList();
		opTypeValues.addValue(new GtValue(CP_JOB_OP_TYPE_INVENTORY));
		opTypeValues.addValue(new GtValue(CP_JOB_OP_TYPE_UPGRADE));
		GtAttr opTypeAttr = new GtAttr("type of operation");
		opTypeAttr.addValueList(opTypeValues);
		queryAttrs.addAttr(opTypeAttr);
		query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

		retList = runQuery(query, "networker/jobd_query_job");
		return retList;
	}

	// tells the nsrcpd rap to cancel a master job..
	public boolean cancelMasterJob(String jobid)
	{
		boolean retVal = false;
		GtObject masterJob = null;
		GtAttrList masterJobAttrs = null;

		// detach first
		detachOperation();

		if (jobid != null)
		{
			GtObjectList retList = null;
			// build a query to find the interface resource for this job
			GtObject query = createNSRcpdRapMsgHeader();

			GtAttrList queryAttrs = new GtAttrList();
			queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
			queryAttrs.addAttr(new GtAttr("job ID",new GtValue(jobid)));
			queryAttrs.addAttr(new GtAttr("cancelled",new GtValue("No")));
			query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

			GtAttrList wantedList = new GtAttrList( );
			wantedList.addAttr(new GtAttr("job ID", 6));
			wantedList.addAttr(new GtAttr("cancelled", 6));
			wantedList.addAttr(new GtAttr("id", 6));

			query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedList)));

			retList = runQuery(query, "networker/query_resources");

			if (retList != null)
			{
				// now we need to cycle through the returned list to
				// get the master job we are looking for...
				boolean found = false;
				// The loop stops at the first interface whose job ID matches exactly. That
				// interface's session and resource then replace the current ones, and the cancel
				// update is sent against them.
				for (int i = 0; (i < retList.size()) && (!found); i ++)
				{
					masterJob = retList.objectAt(i);

					masterJobAttrs = masterJob.getAttrList();

					GtValue idVal = masterJobAttrs.getSingleValueForAttr("job ID");

					if ((idVal != null) && 
					    (idVal.getStringValue().equals(jobid)))
					{
						// The current session is taken over from the job's interface. The detach
						// before the query means the previous session is already released, or kept
						// untouched if the detach failed.
						currentOpSessionIDAttr = masterJobAttrs.getAttr("id");
						currentOpResourceIDAttr = masterJobAttrs.getAttr("resource identifier");

						found = true;
					}
				}
	
				if (found)
				{
					query = createNSRcpdRapMsgHeader();
					query.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
					// The cancel is sent as an update setting "cancelled" to "Yes" on the job's
					// own interface session.
					query.addAttr(new GtAttr("cancelled",new GtValue("Yes")));
					query.addAttr(currentOpSessionIDAttr);
					query.addAttr(currentOpResourceIDAttr);

					retList = runQuery(query, "networker/update_resource");

					if ((retList != null) && (retList.size() > 0))
					{
						retVal = true;
					}
				}
				else
				{
					setCurrentStatusMsg(I18N.JI18N(43369, "No matching Master job found. The job may have completed prior to cancel."));
				}
			}
		}

		return retVal;
	}

	// tells the nsrcpd rap to restart an inventory or upgrade job..
	public boolean restartJob(String jobid, String jobType)
	{
		boolean retVal = false;

		// detach first
		detachOperation();

		if (jobid != null)
		{
			GtObjectList retList = null;
			// build a query to create the restart operation
			GtObject restartQuery = createNSRcpdRapMsgHeader();

			restartQuery.addAttr(new GtAttr("operation", 
				new GtValue("create_resource")));

			restartQuery.addAttr(new GtAttr("type", 
				new GtValue("NSR CP Interface")));

			// The job type must be one of the two master job operation types returned by
			// getMasterJobs. Any other type returns false without contacting the rap, and a null
			// type throws NullPointerException.
			if (jobType.equals(CP_JOB_OP_TYPE_INVENTORY))
			{
				restartQuery.addAttr(new GtAttr("operation",new GtValue("30")));
				// The operation is recorded before the restart request is sent, so it stays set
				// even when the restart fails.
				setCurrentOperation("30");
			}
			else if (jobType.equals(CP_JOB_OP_TYPE_UPGRADE))
			{
				restartQuery.addAttr(new GtAttr("operation",new GtValue("40")));
				setCurrentOperation("40");
			}
			else
			{
				// should not get here..
				return retVal;
			}
			
			// here is the master job id we use to restart...
			restartQuery.addAttr(new GtAttr("job id", new GtValue(jobid)));
			// Phase "03" creates a session that restarts an existing master job, instead of "01",
			// which starts a new operation.
			restartQuery.addAttr(new GtAttr("phase", new GtValue("03")));

			retList = runQuery(restartQuery, "networker/create_resource");

			if ((retList != null) && (retList.size() > 0))
			{
				retVal = true;
				// get the resource ID for this resource..
				currentOpResourceIDAttr = retList.objectAt(0).getAttrList().getAttr("resource identifier");

				// now run query to find session id for resource we just
				// started.
				GtObject tmpQuery = createNSRcpdRapMsgHeader();

				// set up query to find current session
				GtAttrList queryAttrs = new GtAttrList();
				queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));
				queryAttrs.addAttr(new GtAttr("phase",new GtValue("03")));
				// The session is looked up by the new resource id, so another phase "03" session
				// cannot be picked up by mistake.
				queryAttrs.addAttr(retList.objectAt(0).getAttrList().getAttr("resource identifier"));

				tmpQuery.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

				GtObjectList tmpList = runQuery(tmpQuery, "networker/query_resources");
				if (tmpList != null)
				{
					// get the session id and set the attribute
					currentOpSessionIDAttr = tmpList.objectAt(0).getAttrList().getAttr("id");
				}
				else
				{
					retVal = false;
				}
			}
			else
			{
				retVal = false;
			}
		}

		return retVal;
	}

	// checks to see if current operation is complete.. 
	// returns true if complete, else false.
	public boolean isOperationComplete()
	{
		// True is also returned when there is no session, so a caller polling for completion stops
		// immediately instead of waiting forever.
		boolean retVal = true;

		// The status string is cleared on each poll, so a stale status from an earlier poll or
		// operation is never reported when this query fails.
		currentStatusStr = null;

		// first check to see if we have a valid
		// session ID...
		if (currentOpSessionIDAttr == null)
		{
			// no session ID ... so nothing to do with
			// client push..
			return retVal;
		}

		// so we do have a session.. 
		// build the query to ask for the status and
		// check the status..
		GtObject checkQuery = createNSRcpdRapMsgHeader();

		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR CP Interface")));

		queryAttrs.addAttr(currentOpSessionIDAttr);

		checkQuery.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

		GtAttrList wantedList = new GtAttrList( );
		wantedList.addAttr(new GtAttr("status", 6));
		wantedList.addAttr(new GtAttr("status message_I18N", 6));

		checkQuery.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedList)));

		String statusStr = null;
		String statusMsgStr = null;
		GtValueList vl = null;

		GtObjectList queryRetList = runQuery(checkQuery, "networker/query_resources");

		if ((queryRetList != null) &&
		    (queryRetList.size() > 0))
		{
			// get the status...
			statusStr = getStringValueFromObject(queryRetList.objectAt(0),"status");

			GtAttr sAttr = queryRetList.objectAt(0).getAttrList().getAttr("status message_I18N");

			if (sAttr != null)
			{
				vl = sAttr.getValueList();
			}

			if (vl != null)
			{
				// join multiple status messages line by line
				String str = null;
				for (int i = 0; i < vl.size(); i ++)
				{
					str = vl.valueAt(i).getStringValue();
					// Several I18N status messages are joined with newlines. For example, "a" and
					// "b" become "a\nb".
					statusMsgStr = statusMsgStr == null ? str : (statusMsgStr + "\n" + str);
				}
			}

			if (statusStr != null)
			{
				setCurrentStatusStr(statusStr);

				// check the status... if this is
				// running, then we are not done running..
				// so set done false..
				if ((statusStr.compareTo("running") == 0) ||
				    (statusStr.compareTo("queued") == 0))
				{
					retVal = false;
					setCurrentStatusMsg(statusMsgStr);
				}
				else if (statusStr.compareTo("failed") == 0)
				{
					// the op failed.
					// set screen status string to the one found
					// in the status message attribute
					setCurrentStatusMsg(statusMsgStr); 
				}
				else if (statusStr.compareTo("succeeded") == 0)
				{
					// the op succeeded 
					// set screen status string to the one found
					// in the status message attribute
					setCurrentStatusMsg(statusMsgStr); 
				}
				else if (statusStr.compareTo("retryable") == 0)
				{
					// the operation failed and is retryable.
					// There may be some status message to display
					if (statusMsgStr != null)
						setCurrentStatusMsg(statusMsgStr);
				}
			}
		}

		return retVal;
	}
}
