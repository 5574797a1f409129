package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.Rebrand;

/**
 * Contains methods for Media Node: Indexes,  (Nodes that have a metadata). 
 */
public class MediaNWIndexNode extends NavigationNode {
    
    /** The name of the server */
    private String serverName;
    
    /**
     * This is for module loading (navigation)
     */
    public MediaNWIndexNode() {
	super();
    }
    
    BasicGtAction[] gtActions;
    
    /**
     * Create a new MediaNWIndexNode
     * 
     * @param text node text
     * @param root the RootNavigationNode
     * @param provider the serviceProvider
     * @param serverName the name of the server
     */
    public MediaNWIndexNode( String text, RootNavigationNode root, ServiceProvider provider, String serverName) {
        super(text, root, provider); 	
	this.serverName = serverName;
	// There is exactly one Gt action, the default table action, bound to this node.
	gtActions = new BasicGtAction[1];
	gtActions[0] = new NavigationNode.DefaultTableGtAction(this);
    }

    /** Display instance data */
    public void displayObject() {
	if (super.getPanel() != null) { // it should be!
	    // Rows in table_display are keyed by client_name, and getClientNameFromSelClient reads the
	    // selection back by that same key.
	    super.displayObject(getDetailsInstanceObject(), "table_display", "client_name");
	}
    }
    
    /**
     * Launch the show save sets dialog when the user double clicks on an  item
     * in the resource table of the details view.
     *
     * @return the BasicAction class that is the default when double-clicked
     */
    public Class getDefaultDetailsActionClass() {
	return MediaNWIndexShowSaveSetsAction.class;
    }

   /**
     * Get the list of actions that are applied to the selected objects in the tree panel
     *
     * @return the list of actions that are applied to the selected objects in the tree panel
     */
    public Class[] getNodeActionClasses() {
	Class[] classes =  { TableGtAttrDisplay.ChooseColumnsAction.class };
	return classes;
    }
    
    /**
     * Get the list of actions that are applied to the selected objects in the details view
     *
     * @return the list of actions that are applied to the selected objects in the details view
     */
    public Class[] getDetailsActionClasses() {
	Class[] classes =  { MediaNWIndexShowSaveSetsAction.class, MediaNWIndexCrossCheckAction.class, NavigationNode.NodeRefreshAction.class };
	return classes;
    }

   /**
     * Get the list of Gt Actions that are applied to the selected objects 
     * in the details view
     *
     * @return the list of Gt Actions that are applied to the selected objects 
     * in the details view
     */
    public BasicGtAction[] getDetailsGtActions() {
         return gtActions;
    }
    
    /**
     * Returns the server name
     */
    public String getServerName() {
	return serverName;
    }
    
    /**
     * The Table display has signed on.  Make sure it's hooked up so that other actions can use it.
     *
     * @param table the Table that was signed on.
     */
    public void tableSignedOn(TableGtAttrDisplay table) {
	((TableGtAttrDisplay.ChooseColumnsAction)getRootNode().getNodeActionForNode(getClass(),
											TableGtAttrDisplay.ChooseColumnsAction.class)).setTable(table);
    }

    /**
     * Get the list of actions that are to be enabled (activated) when the tree panel component is displayed
     *
     * @return the list of actions that are to be enabled (activated) when the tree panel component is displayed
     */
    public BasicAction[] detailsActionsToEnable() {
	BasicAction[] actions = new BasicAction[1];
	actions[0] = getRootNode().getDetailsActionForNode(getClass(),NavigationNode.NodeRefreshAction.class);
	return actions;
    }
	
    /**
    * Retrieve the instance metadata
    *
    * @return the instance metadata
    */
    public GtObject getDetailsMetaInfo() throws Exception {
	GtObject meta =  Util.getGuiMetaObject(MediaNWIndexNode.class, "/oily/nwadmin/meta", "nw_index");
	// The title has the form "<rebranded server type> <server> - <node text>".
	String title = Rebrand.convert(NetWorkerConstants.GTV_NSRTYPE_NSR) + " " + serverName +
	" - " + getText();
	Util.patchTableTitle(meta, "table_display", title);    		
    return meta;
}

    /** Get the object */
    public GtObject getDetailsInstanceObject() {
	
	GtObject query = new GtObject();
	GtObject instanceData = null;
	
	// Reset before the query so that a failed or empty request leaves the count at 0 and never
	// shows the previous result.
	objectCount = 0;
	
	try {
	    
	    query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
	    
	    GtObjectList res = getServiceProvider().sendMessage(
		"networker/get_indexes", query, "networker/get_indexes");
	    // A null or empty result gives a null instance object, and the count stays 0.
	    if (res != null) {
		if (res.size() > 0) {
		    objectCount = res.size();
		    instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
		}
	    }
	} catch (Exception e) {
	    // Errors are shown to the user and swallowed; the caller gets null in that case.
	    GwtDialog.exceptionDialog(getServiceProvider(), e);
	}
		
	return instanceData;
    }
    
    /**
     * Get the Title for the details table
     *
     * @return the the title for the details table
     */
    public String getDetailsTitle() {
 		// Uses the count from the last getDetailsInstanceObject call, e.g. "Indexes (3)" when
 		// three indexes came back.
 		return getText() + " (" + objectCount + ")";
    }
    
    /** Get the tree icon of the node */
    public String getClosedIcon() {
    	return "i_tree_index_16";
    }
    
    public String getOpenIcon() {
	return getClosedIcon();
    }

    /** Get the server name */
    public static String getServerName(NavigationNode node) {
	// The cast throws ClassCastException for any node that is not a MediaNWIndexNode.
	return ((MediaNWIndexNode)node).getServerName();
    }
    
    /** Get the selected client name */
    public static String getClientNameFromSelClient(NavigationNode node) {
	    String clientName = null;
	    GtAttr attr = node.getPanel().getSelection("table_display");
		if (attr != null) {
		    // Only the first selected row is read; callers reject a selection with more than one
		    // row beforehand.
		    GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
		    GtValue found = al.getSingleValueForAttr("client_name");
		    if (found != null) { clientName = found.getStringValue(); }
		}
	    return clientName;
    }     
}
