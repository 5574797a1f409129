/*
 * Supplies the NetWorker-specific parts of a resource navigation node built on RapResourceNode. It
 * maps resource type names to display strings and maps the numeric message IDs to networker
 * message names. It sends create and update requests directly through the service provider and
 * removes matching entries from a fetched object list. Release checks are answered by
 * NetWorkerUtil from the node's service provider, and drag and drop are turned off.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.datatransfer.Transferable;
import java.util.Iterator;

////////////////////////////////////////////////////////////////////////////
// Class NetWorkerResourceNode
//
// a GST-based class for dealing with NetWorker resource nodes

public class NetWorkerResourceNode
	extends RapResourceNode
{

	/**
     * Template method to allow panels to tweak the resourceType for display
     */
    protected String getResourceTypeForDisplay() {

		// Matching ignores case but needs the whole name, so "nsr CLIENT" gives the client entry
		// while "NSR client2" returns null. Only the bare "NSR" type goes through Rebrand.convert,
		// and every unmatched type returns null.
		String type = getResourceType();
		
        if (type.equalsIgnoreCase(
        		"NSR archive request")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_ARCHIVE_LIST;  
            }
        else if (type.equalsIgnoreCase(
        		"NSR auditlog")) 
			{
			return NetWorkerConstants.
					GTV_NSRTYPE_AUDITLOG;  
            }
        else if (type.equalsIgnoreCase(
        		"NSR client")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_CLIENT;
            }
        else if (type.equalsIgnoreCase(
        		"NSR clone")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_CLONE;   
            }
        else if (type.equalsIgnoreCase(
        		"NSR De-duplication Node")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_DEDUP;
            }
        else if (type.equalsIgnoreCase(
        		"NSR device"))
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_DEVICE;
            }
        else if (type.equalsIgnoreCase(
        		"NSR directive")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_DIRECTIVE;
            }
        else if (type.equalsIgnoreCase(
        		"NSR group")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_GROUP;
            }
        else if (type.equalsIgnoreCase(
        		"NSR jukebox")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_JB;
            }
        else if (type.equalsIgnoreCase(
        		"NSR label")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_LABEL;
            }
        else if (type.equalsIgnoreCase(
        		"NSR license")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_LICENSE;
            }
        else if (type.equalsIgnoreCase(
        		"NSR lockbox")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_LOCKBOX;
            }
        else if (type.equalsIgnoreCase(
        		"NSR notification")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_NOTIFICATION;
            }
		else if (type.equalsIgnoreCase(
				"NSR"))
			{
            return Rebrand.convert(NetWorkerConstants.
                          GTV_NSRTYPE_NSR);
            }
        else if (type.equalsIgnoreCase(
        		"NSR peer information"))
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_PEERINFO;
            }
        else if (type.equalsIgnoreCase(
        		"NSR pool")) 		
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_POOL;
            }
        else if (type.equalsIgnoreCase(
        		"NSR policy")) 
			{
            return NetWorkerConstants.
            		GTV_NSRTYPE_POLICY;
            }
		else if (type.equalsIgnoreCase(
				"NSR probe"))
				{
	            return NetWorkerConstants.
	                          GTV_NSRTYPE_PROBE;
	            }
		else if (type.equalsIgnoreCase(
				"NSR schedule"))
				{
	            return NetWorkerConstants.
	                          GTV_NSRTYPE_SCHEDULE;
	            }
		else if (type.equalsIgnoreCase(
				"NSR Snapshot Policy"))
				{
					return NetWorkerConstants.
					GTV_NSRTYPE_SNAP_POLICY;
				}
		else if (type.equalsIgnoreCase(
				"NSR Storage Node"))
				{
	            return NetWorkerConstants.
	                          GTV_NSRTYPE_SNODE;
	            }
		else if (type.equalsIgnoreCase(
				"NSR stage"))
				{
	            return NetWorkerConstants.
	                          GTV_NSRTYPE_STAGE;
	            }
		else if (type.equalsIgnoreCase(
				"NSR usergroup"))
				{
	            return NetWorkerConstants.
	                          GTV_NSRTYPE_USER_GROUP;
	            }
		else if (type.equalsIgnoreCase(
				"NSR restricted data zone"))
				{
	            return NetWorkerConstants.
	                          GTV_NSRTYPE_RESTRICTED_DATA_ZONE;
	            }
		else if (type.equalsIgnoreCase(
				"NSR action"))
				{
	            return NetWorkerConstants.
	                          GTV_NSRTYPE_DATA_PROTECTION_ACTION;
	            }
		else if (type.equalsIgnoreCase(
				"NSR Data Domain"))
				{
	            return NetWorkerConstants.
	                          GTV_NSRTYPE_DDOMAIN;
	            }
		else return null;
    }
    //-----------------------------------------------------------
	// Constructors
	// Default empty and default init constructors
	public NetWorkerResourceNode() {};
	
	/**
	 * Base Constructor
	 */
	public NetWorkerResourceNode(String serverName, String resourceType, 
			  String resourceName, String iconName,
			  RootNavigationNode rootNode, ServiceProvider provider) {
		// Only forwards its arguments to the base class.
		super(serverName, resourceType, resourceName, iconName,
			  rootNode, provider );
	}

	//-----------------------------------------------------------
	// Property query Routines 
	public boolean allowsDrag() {return false;};
	/**
	 * Every drop is refused, whatever the transferable holds.
	 */
	public boolean allowsDrop( Transferable t ) { return false;};
	// placeholder routines for derived classes
	protected String getRapProgramNumber () { return null;};
	protected String getRapProgramVersion () { return null;};

	//-----------------------------------------------------------
	// Query Routines 
    @Override
    public String getMessage(int messageID) {
        // IDs 1 to 7 are translated, and 2 and 3 share the get_resource_info message. Any other ID
        // shows an error dialog and returns null, so callers must cope with a null message.
        String message = null;
        switch (messageID) {
        case 1:			// list resources
            message = "networker/query_resources";
            break;
        case 2:			// fetch resource
            message = "networker/get_resource_info";
            break;
        case 3:			// fetch fields
            message = "networker/get_resource_info";
            break;
        case 4:			// create resource
            message = "networker/create_resource";
            break;
        case 5:			// update resource
            message = "networker/update_resource";
            break;
        case 6:			// delete resource
            message = "networker/delete_resource";
            break;
        case 7:			// update multiple resources
        	message = "networker/update_multi_resource";
        	break;
        default:
            GwtDialog.exceptionDialog(getServiceProvider(),
            	new IllegalStateException(I18N.JI18N(
						   17168,
						   "Wrong message ID" )));
            break;
        }
        return message;
    }


	/**
	 * This method updates the specified resource with the passed attribute list.
	 */
	public String updateResource(boolean create, 
    							 GtAttrList al,
    							 GtAttrList meta) throws Exception {
    	// create chooses the create message, otherwise the update message; the same name is passed
    	// twice to sendMessage, as in the other queries.
    	String message = create ? "networker/create_resource":
								  "networker/update_resource";
		GtObject query = new GtObject();
		// server_name is added only when the node has a server, and the caller's attributes follow
		// it.
		if (getServer() !=null)
						query.addAttr( new GtAttr( "server_name", 
                       new GtValue(getServer())) );
		query.addAttrList(al);
		// Meta attributes are attached only when the caller supplies them.
		if (meta != null)
			query.setMetaAttrList(meta);
		GtObjectList res = getServiceProvider().sendMessage(
			message, query, message );
		// Returns the resource identifier from the first response object; a null or empty response
		// returns null.
		if ( (res != null) && (res.size() > 0) ) {
			GtAttrList respAttrs = res.objectAt(0).getAttrList();
            String resID = respAttrs.getSingleValueForAttr( "resource identifier" ).getStringValue();
			return resID;
		}
		return null; // failed
	}	

    ///////////////////////////////////////////////////
    // Derived class may need to override the following
    public boolean isKeystone ()
    {
    	// Each release check below asks NetWorkerUtil again with this node's service provider on
    	// every call; nothing is stored on the node.
    	return NetWorkerUtil.isKeystone(getServiceProvider());	// Should we cache?
    }
    
    public boolean isNewport ()
    {
    	return NetWorkerUtil.isNewport(getServiceProvider());  // should we cache?
    }

    public boolean isNW742 ()
    {
    	return NetWorkerUtil.isNW742(getServiceProvider());		// should we cache?
    }

    public boolean isNW75 ()
    {
    	return NetWorkerUtil.isNW75(getServiceProvider());		// should we cache?
    }

    public boolean isNW760 ()
    {
    	return NetWorkerUtil.isNW76(getServiceProvider());		// should we cache?
    }

    public boolean isNW761 ()
    {
    	return NetWorkerUtil.isNW761(getServiceProvider());		// should we cache?
    }    

    public boolean isNW762 ()
    {
    	return NetWorkerUtil.isNW762(getServiceProvider());		// should we cache?
    }

    public boolean isNW80 ()
    {
    	return NetWorkerUtil.isNW80(getServiceProvider());		// should we cache?
    }

    public boolean isNW81 ()
    {
    	return NetWorkerUtil.isNW81(getServiceProvider());		// should we cache?
    }
    
    public boolean isNW811 ()
    {
    	return NetWorkerUtil.isNW811(getServiceProvider());		// should we cache?
    }

    public boolean isNW82 ()
    {
    	return NetWorkerUtil.isNW82(getServiceProvider());		// should we cache?
    }

    /**
     * Removes the instances whose key attribute equals the given value
     * and updates the object count.
     */
	protected void filterInstanceObject(
		GtObject defaultObj,
		String  key,
		String  value)
	{
		// With no object there is nothing to filter, so the count becomes zero.
		if (defaultObj == null) {
			{
				objectCount = 0;
				return;
			}
		}
		// get the attr list obj
		GtAttrList 	list = defaultObj.getAttrList();
		// Only the first attribute is examined; each of its values is read as an attribute list,
		// one per instance.
		GtAttr 		attr = (GtAttr)list.get(0);

		// get value list obj
		GtValueList valueList = attr.getValueList();

		// get iterator
		Iterator<GtValue> iter = valueList.iterator();
		// Removal goes through the iterator so the list can change while it is walked. For
		// example, entries whose key holds a, b and a, filtered with value a, leave only b and set
		// objectCount to 1.
		while (iter.hasNext())
            {
			// get value and attr list
			GtAttrList attrList = iter.next().getAttrListValue();
			
			// get attr for key (like label, name)
			GtValue nameValue = attrList.findSingleValueForAttr(key);

			// Entries without the key attribute are kept.
			if (nameValue != null)
              {

				// match name to value string
				String name = nameValue.getStringValue();

				// This match is exact and case-sensitive, unlike the type names matched above.
				if (name.equals(value))
                  {

					// remove from list of obj 
					iter.remove();
                  }
              }
            }

		// trim to size
		valueList.trimToSize();

		// set object count
		objectCount = valueList.size();

    }

	/*
	 * This NW-specific method accepts a resource type so that types other than
	 * the current type can be queried
	 */
	 public GtObject fetchResourceMeta(boolean create, String type, boolean forList,
									GtObjectList createInstance) throws Exception
		{
		// Passes message ID 3 (fetch fields) when creating and 2 (fetch resource) otherwise;
		// getMessage maps both to get_resource_info.
		return retrieveResourceMeta(create, type, 
							(create) ? 3 : 2, 
							forList, createInstance);
		}
	 //----------------------------------- end of NetWorkerResourceNode.java
}
