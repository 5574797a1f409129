/*
 * Static helpers that build GtObject queries for a backup server and return the replies, either
 * through ServiceProvider.sendMessage or through the remote agent API. They also gate features on
 * the server's integer "version" property and edit attribute meta descriptions used by wizard
 * dialogs and combo boxes. The class keeps no state of its own. It only reads the provider's
 * "version" property and SelectionManager.screenSize, so the methods can be called in any order.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.SelectionManager;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.remote.RemoteCommunicationApiImpl;
import COM.ralvarex.util.Debug;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class NetWorkerUtil {

    /**
     * The query carries only server_name and type, and the same message name is passed as both the
     * second and third arguments of sendMessage. Exceptions from sendMessage propagate, and a
     * reply that is not a GtObjectList fails the cast.
     */
    public static GtObjectList getResourceNames(ServiceProvider clientConnection, String serverName, String resourceType) throws Exception{
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        query.addAttr(new GtAttr("type", new GtValue(resourceType)));
        GtObjectList res = (GtObjectList) clientConnection.sendMessage("networker/get_resource_names", query,
                "networker/get_resource_names");
        return res;
    }
   
    //update the attibute in meta
    public static void updateMetaForAttribute(GtObject meta, String attrName, GtAttr newAttribute) {
        // Expects meta to carry an "attr_desc" value whose attribute list describes each attribute
        // by name.
        GtAttrList attributesAll=meta.getAttrList().getSingleValueForAttr("attr_desc").getAttrListValue();
        GtValue value = attributesAll.getSingleValueForAttr(attrName);
        // When attrName has no description, the call leaves meta unchanged.
        if (value != null) {
            value.getAttrListValue().addAttr(newAttribute);
        }
    }

    //get index for a choice in a dialog component
    public static int getDialogIndex(GtObject metaInfo, String sel_data) {
        // Returns the position of sel_data in the attr_desc -> data -> domain value list, or -1.
        // Example: with domain ["A","B","C"] and sel_data "B", the loop matches at i=1 and returns
        // 1.
        GtAttrList attributeDesc = null;
        int index = -1;
        GtValue val = metaInfo.getAttrList().getSingleValueForAttr("attr_desc");
        if (val != null) {
            attributeDesc = val.getAttrListValue();
        }

        GtValue val_domain = attributeDesc.getSingleValueForAttr("data");
        if (val_domain != null) {
            attributeDesc = val.getAttrListValue();
        } else {
            // A missing "data" description means there is no domain to search, so the result is
            // -1.
            return index;
        }

        GtAttrList alst = val_domain.getAttrListValue();
        GtValueList val_list = alst.getValueListForAttr("domain");

        if (val_list != null) {
            int n = val_list.size();
            for (int i = 0; i < n; i++) {
                // sel_data must be non-null because equals is called on it, and the first match
                // wins, so a duplicated choice yields its earliest index.
                if (sel_data.equals(val_list.valueAt(i).getStringValue())) {
                    index = i;
                    return index;
                }
            }
            return index;
        } else {
            return index;
        }
    }

    public static GtAttr getClonePoolDomain(ServiceProvider clientConnection, String serverName) throws Exception {
        // Restricts the pool query to the two clone pool types. It asks getPoolDomain for a
        // leading automatic-selection entry, no extra wanted attributes and no device filtering.
        GtValueList poolTypes = new GtValueList();
        poolTypes.add(new GtValue("Backup Clone"));
        poolTypes.add(new GtValue("Archive Clone"));
        GtAttr poolTypeAttr = new GtAttr("pool type");
        poolTypeAttr.addValueList(poolTypes);
        return getPoolDomain(clientConnection, serverName, true, Arrays.asList(new GtAttr[] { poolTypeAttr }), null,
                false);
    }

    
    // pool type - a list of pool type attrs added to the query
    // wanted attrs - a list of attrs to get in addition to name
    // filterDevicesToCountOne - should we purge any pools not containing only 1 device from the returned
    //                           list.
    public static GtAttr getPoolDomain(ServiceProvider clientConnection, String serverName, boolean addAutoSelection,
            List<GtAttr> poolTypeAttrList, List<GtAttr> wantedAttrsList, boolean filterDevicesToCountOne)
            throws Exception {
        GtAttr poolDomain = null;
        GtValueList poolList = new GtValueList();
        // Added before any pool names, so when requested the automatic-selection entry is always
        // index 0 of the domain and pools follow in reply order.
        if (addAutoSelection)
            poolList.add(new GtValue(NetWorkerConstants.GTV_AUTOMATIC_SELECTION));

        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        GtAttrList queryAttrs = new GtAttrList();
        // The query selects only enabled resources of type "NSR pool" plus the caller's pool-type
        // attributes. poolTypeAttrList must be non-null because the loop calls size() on it.
        queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR pool")));
        queryAttrs.addAttr(new GtAttr("enabled", new GtValue("Yes")));
        for (int i = 0; i < poolTypeAttrList.size(); i++)
            queryAttrs.addAttr(poolTypeAttrList.get(i));

        query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

        GtAttrList wantedAttrs = new GtAttrList();
        // "name" is always requested because each reply object's name is read below.
        // wantedAttrsList may be null to request nothing more.
        wantedAttrs.addAttr(new GtAttr("name"));
        if (wantedAttrsList != null) {
            for (GtAttr attr : wantedAttrsList)
                wantedAttrs.addAttr(attr);
        }
        query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));

        GtObjectList res = (GtObjectList) clientConnection.sendMessage("networker/query_resources", query,
                "networker/query_resources");
        // A null or empty reply yields a domain holding only the automatic-selection entry, or no
        // values at all.
        if (res != null && res.size() > 0) {
            for (int i = 0; i < res.size(); i++) {
                GtAttrList al = res.objectAt(i).getAttrList();
                String pool = al.getSingleValueForAttr("name").getStringValue();
                // With filtering on, a pool is kept only when its "devices" list has exactly one
                // value. For example, devices [d1, d2], an empty list or no devices attribute each
                // drop the pool.
                if (filterDevicesToCountOne) {
                    GtValueList poolDev = al.getValueListForAttr("devices");
                    if (poolDev != null && poolDev.size() == 1)
                        poolList.addValue(new GtValue(pool));
                } else {
                    poolList.addValue(new GtValue(pool));
                }
            }
        }
        // The caller receives an attribute named "domain" whose value list holds the choices
        // collected above.
        poolDomain = new GtAttr("domain");
        poolDomain.addValueList(poolList);
        return poolDomain;
    }
    

    // keystone is nw7.3
    public static boolean isKeystone(ServiceProvider provider) {
        // True when the provider's integer "version" property is at least the threshold, and false
        // for a null provider. A missing property unboxes null and throws. Each later check
        // repeats this with a higher threshold, so a version of 8100 passes isNW81 and isKeystone
        // but fails isNW811.
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 7300)
                return true;
        }
        return false;
    }

    // NewPort is nw7.41
    public static boolean isNewport(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 7410)
                return true;
        }
        return false;
    }

    // nw 7.42
    public static boolean isNW742(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 7420)
                return true;
        }
        return false;
    }
    
    // nw 7.5
    public static boolean isNW75(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 7500)
                return true;
        }
        return false;
    }
    
    // nw 7.6
    public static boolean isNW76(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 7600)
                return true;
        }
        return false;
    }
    
    // nw 7.6.1
    public static boolean isNW761(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 7610)
                return true;
        }
        return false;
    }
    
    // nw 7.6.2
    public static boolean isNW762(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 7620)
                return true;
        }
        return false;
    }
    
    // nw 8.0
    public static boolean isNW80(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 8000)
                return true;
        }
        return false;
    }
    
    // nw 8.1
    public static boolean isNW81(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 8100)
                return true;
        }
        return false;
    }
    
    /**
     * Same threshold test as its neighbours, with 8110 lying between the isNW81 threshold of 8100
     * and the isNW82 threshold of 8200.
     */
    public static boolean isNW811(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 8110)
                return true;
        }
        return false;
    }
    
    // nw 8.2
    public static boolean isNW82(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 8200)
                return true;
        }
        return false;
    }
    
    // nw 9.0
    public static boolean isNW90(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            if (ver >= 9000)
                return true;
        }
        return false;
    }
    
    // nw 9.0.1
    public static boolean isNW901(ServiceProvider provider) {
        if (provider != null) {
            int ver = (Integer) provider.getProperty("version");
            // The threshold is only one above isNW90's, so a version of exactly 9000 passes isNW90
            // but fails this check.
            if (ver >= 9001)
                return true;
        }
        return false;
    }
    
    public static void addBrowseToSaveset(GtObject metaObj)
    {
    	// Rewrites the "save set" description so its control becomes "RemoteSaveset" and gains a
    	// custom package, browse button text and image, and checkbox flags. A null object or
    	// attribute list leaves it unchanged.
    	if (metaObj == null)
    		return;
    	
    	GtAttrList al = metaObj.getAttrList();
    	if (al != null)
    	{
    		GtAttr attr = al.findAttr("save set");
    		GtValueList vl = attr.getValueList();
    		if (vl != null)
    		{
    			// Only the first value's attribute list of the save set description is edited.
    			al = ((GtValue) vl.getFirstValue()).getAttrListValue();
    			attr = al.findAttr("control");
    			if (attr != null)
    			{
    				GtValue val =(GtValue)attr.getValueList().getFirstValue();
    				// The control is replaced only when a "control" attribute exists, but the
    				// browse-related attributes below are added in either case.
    				val.setStringValue("RemoteSaveset");
    			}
    			GtAttr custom = new GtAttr("custom_package");
        		custom.addValue(new GtValue("COM.ralvarex.networkerold.remote."));
        		al.addAttr(custom);
        		GtAttr attrtext = new GtAttr("browse_button_name");
        		attrtext.addValue(new GtValue(GtConstants.GTV_BROWSE));
        		al.addAttr(attrtext);
        		GtAttr icon = new GtAttr("browse_image");
        		icon.addValue(new GtValue("i_browse_24"));
        		al.addAttr(icon);
        		// set flags to enable checkboxes for items in the browse tree
        		GtAttr flags = new GtAttr("flags");
        		flags.addValue(new GtValue("checkboxes"));
        		al.addAttr(flags);
    		}
    	}
    }
    
    public static GtValueList getSavesets(GtObject instance)
    {
    	//get list of all savesets
        GtAttrList al = instance.getAttrList();
        // Returns null when the instance has no attribute list or no "save set" attribute.
        if (al != null)
        {
        	GtAttr attr = al.findAttr("save set");
    		if (attr != null)
        		return attr.getValueList();
        }
    	return null;
    }
    
    public static String getClientNWVersion(RapResourceNode node, String clientName)
    {
    	// A null or empty client name skips the query and returns null.
    	if(clientName != null && !clientName.isEmpty())
    	{
    		GtAttrList showList = new GtAttrList();
    		// Asks the client's resource for the single attribute "NetWorker version", paired with
    		// the value "string".
    		showList.addAttr(new GtAttr("NetWorker version", new GtValue("string")));
    		GtObjectList res = null;
    		try 
    		{
    			res = node.performRapQuery(
    					clientName, "390113", "1", "NSRLA",
    					null, "networker/query_resources", showList);
    			// Only the first reply object's first version value is returned. An empty reply,
    			// an empty value list or any exception (logged through Debug.println) gives null.
    			if (res != null && res.size() > 0)
    			{
    				GtValueList vl = res.objectAt(0).getAttrList().getAttr("NetWorker version").getValueList();
    				if(vl != null && vl.size() > 0)
    				{
    					return ((GtValue) vl.getFirstValue()).getStringValue();
    				}
    			}
    		} catch (Exception e)
    		{
    			Debug.println(e);
    		}
    	}
    	return null;
    }
    
    public static boolean isValidHost(RapResourceNode node, String name)
    {
    	GtValue val = null;
    	// Starts as true, so an empty reply or one without "is_valid_host" still reports the host
    	// as valid. Only an exception turns the result false.
    	boolean valid = true;
    	try
    	{
    		GtObject query = new GtObject();
    		query.addAttr(new GtAttr("hostname", new GtValue(name)));
    		GtObjectList res = (GtObjectList) node.getServiceProvider().sendMessage("networker/is_valid_host", query, "networker/is_valid_host");
    		if (res != null && res.size() > 0)
    		{
        		
        		val = res.objectAt(0).getAttrList().getSingleValueForAttr("is_valid_host");
        		if (val != null) {
        			valid = val.getBooleanValue();
        		}
    		}
    	}
    	catch(Exception e)
    	{
    		valid = false;
    	}
    	return valid;
    }
    public static void updateValuesForComboBox(GwtWizard wizard, String fullName, String[] values)
    {
    	// Builds a "domain" attribute holding the values in array order, wraps it in an attribute
    	// list and sends it as a meta update keyed by fullName. values must be non-null, and an
    	// empty array sends an empty domain.
    	GtAttr attr2 = new GtAttr("domain", 6);
		for (int i = 0; i < values.length; i++) {
			attr2.addValue(new GtValue(values[i]));
		}
		GtAttrList al = new GtAttrList();
		al.addAttr(attr2);

		wizard.getPanel().updateMeta(new GtAttr(fullName, new GtValue(al)));
    }

    public static void setSplitpane(GtObject meta, int dividerLocation)
    {
    	// only adjust the divider location on screens up to 1000 pixels high
    	if(SelectionManager.screenSize.height <= 1000)
    	{
    		GtAttr dppAttrDisp = meta.getAttrList().findAttr("attribute_display");
  	        // Reads the first value of "attribute_display". A missing "divider_location" or a null
  	        // value list leaves the meta unchanged.
  	        GtAttrList list = ((GtValue)dppAttrDisp.getValueList().get(0)).getAttrListValue();
  	        GtAttr divloc = list.getAttr("divider_location");
  	        if (divloc != null)
  	        {
  	        	GtValueList dvl = divloc.getValueList();
  	        	if (dvl != null)
  	        	{
  	        		// Clears every existing divider value so exactly one location, the new one,
  	        		// remains.
  	        		dvl.removeAllElements();
  	        		dvl.add(new GtValue(dividerLocation));
  	        	}
  	        }
    	}
    }
    
    public static GtObjectList queryForNDMPBackupType(RemoteCommunicationApiImpl remoteCommApi, RapResourceNode node)
    	throws Exception
    {
    	// Sends the "ndmp get backuptypes" request to the "nsrfsra" agent on the provider's
    	// current server. The type vector lists the message name followed by "BASE_DATE". The
    	// reply is returned as is and exceptions propagate.
    	GtObject query = new GtObject();
		query.addAttr(new GtAttr("message type", new GtValue("ndmp get backuptypes")));
		Vector<String> type = new Vector<String>();
		type.addElement("ndmp get backuptypes");
		type.addElement("BASE_DATE");
		GtObjectList result = remoteCommApi.sendRemoteAgentMessage(
				node.getServiceProvider().getCurrentServer(), "nsrfsra",
				query, type);        
        return result;
    }
    
    public static GtObjectList queryForNDMPServerAndHostInfo(RemoteCommunicationApiImpl remoteCommApi, RapResourceNode node)
    	throws Exception
    {
    	// Same remote agent call as the backup-type query, but the type vector holds only the
    	// message name.
    	GtObject query = new GtObject();
		query.addAttr(new GtAttr("message type", new GtValue("ndmp get server and host info")));
		Vector<String> type = new Vector<String>();
		type.addElement("ndmp get server and host info");
		GtObjectList result = remoteCommApi.sendRemoteAgentMessage(
				node.getServiceProvider().getCurrentServer(), "nsrfsra",
				query, type);
        return result;
    }
    
    public static GtObjectList queryForNASDeviceInfo(RemoteCommunicationApiImpl remoteCommApi, RapResourceNode node)
    	throws Exception
    {
    	// Same single-type agent call, asking for snapshot device information.
    	GtObject query = new GtObject();
    	query.addAttr(new GtAttr("message type", new GtValue("nas snap device info")));
    	Vector<String> type = new Vector<String>();
    	type.addElement("nas snap device info");
    	GtObjectList result = remoteCommApi.sendRemoteAgentMessage(
    			node.getServiceProvider().getCurrentServer(), "nsrfsra",
    			query, type);
    	return result;
    }
    
    public static GtObjectList queryForNASDeviceReplicationInfo(RemoteCommunicationApiImpl remoteCommApi, RapResourceNode node, GtValueList saveSets)
    	throws Exception
    {
    	GtObject query = new GtObject();
    	query.addAttr(new GtAttr("message type", new GtValue("nas snap replication info")));
    	Vector<String> type = new Vector<String>();
    	type.addElement("nas snap replication info");
    	// The caller's save sets ride in the query under "NAS save set", so the reply covers those
    	// save sets.
    	GtAttr attr = new GtAttr("NAS save set", 6);
    	attr.addValueList(saveSets);
    	query.addAttr(attr);
    	GtObjectList result = remoteCommApi.sendRemoteAgentMessage(
    			node.getServiceProvider().getCurrentServer(), "nsrfsra",
    			query, type);        
    	return result;
    }
    
    public static String getDestinationClientFromWizardData(GtAttr wizardData)
    {
    	// Follows the first value's attribute list to "wizard_base" and then to "destination
    	// client". It returns null when wizardData is null or when either entry is absent.
    	if (wizardData == null)
    		return null;
    	
    	GtValue val = wizardData.getValueList().getFirstValue().getAttrListValue().getSingleValueForAttr("wizard_base");
    	if (val == null)
    		return null;
    	
    	GtValue destVal = val.getAttrListValue().getSingleValueForAttr("destination client");
    	return destVal == null ? null : destVal.getStringValue();
    }
    
    public static String getDestinationClientFromWizardData(String wizardData)
    {
    	// Text overload that scans a serialized form for the marker and returns the quoted text
    	// after it.
    	final String DESTINATION_CLIENT_STRING = "string \"destination client\" = \"";
    	final String END_QUOTE = "\"";
    	
    	if (wizardData == null)
    		return null;
    	
    	String dest = null;
    	int idx = wizardData.indexOf(DESTINATION_CLIENT_STRING);

    	// Only the first marker is used. Example: for `string "destination client" = "hostA";`
    	// idxStart points just past the opening quote, idxEnd finds the quote after hostA, and
    	// "hostA" is returned.
    	if (idx != -1) {
    		int idxStart = idx + DESTINATION_CLIENT_STRING.length();
    		int idxEnd = wizardData.indexOf(END_QUOTE, idxStart);

    		// A marker with no closing quote leaves dest null, and an empty quoted value returns
    		// an empty string.
    		if (idxEnd != -1)
    			dest = wizardData.substring(idxStart, idxEnd);
    	}
    	
    	return dest;
    }
}
