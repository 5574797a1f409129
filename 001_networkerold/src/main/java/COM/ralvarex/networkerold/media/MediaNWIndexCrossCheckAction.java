/*
 * Confirms with the user and then asks the server to run an index operation (code 1) for the
 * client in the single selected row of a MediaNWIndexNode table. performAction stores the node,
 * server name and client name in fields, sets the action's service provider from the node and then
 * calls crossCheck, which builds the query and sends it through that provider.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
 * Builds the container object and submits the cross check index operation.
 */
public class MediaNWIndexCrossCheckAction extends BasicAction {
    
    /**
     * Replaced on each performAction by the current selection, cast to MediaNWIndexNode.
     */
    private MediaNWIndexNode node;
    /**
     * Overwritten on each performAction, and null when the selected row has no client_name value.
     */
    private String clientName = null;
    private String serverName = null;
    
    public MediaNWIndexCrossCheckAction() {	
    	super( NetWorkerConstants.GTV_MENU_MEDIA_TASK_IDX_CROOSCHECK,
                    		           "index_client_cross_check", 
                                       new NamedMenuLocation( GwtMenuConstants.GTV_MENU_TASK, 2, 1 ), 
                                       null, new MenuLocation(0, 2) );
    }

    // Get the name of the client to cross-check the index for and the name of the server
    public void performAction( ActionEvent event ) 
    throws BasicAction.UnsupportedSelectionException {
    
	node = (MediaNWIndexNode)getSelection();
	if (node == null) { return; }

	// With no table selection there is nothing to act on, so the method returns without a message.
	if (node.getPanel().getSelection("table_display") == null) { return; }
	GtValueList selection = node.getPanel().getSelection("table_display").getValueList();

	// Only single-row selections are accepted, because getClientNameFromSelClient reads row 0
	// only.
	if (selection.size() > 1) { throw new BasicAction.UnsupportedSelectionException(); }

	serverName = node.getServerName(node);
	clientName = node.getClientNameFromSelClient(node);
	
	if (clientName  != null) {
	    // Must come before crossCheck, which sends through getServiceProvider().
	    setServiceProvider(node.getServiceProvider());		
	    Object[] arguments = new Object[1];
	    arguments[0] = clientName;
	    
	    // Only the YES answer proceeds; any other answer does nothing.
	    if (GwtDialog.questionDialog(node.getServiceProvider(), 
	            GstMessageFormat.format(I18N.JI18N(17347, 
	                    "Cross-checking may take considerable time. \nWould you like to cross-check index for client {0} ?"), 
	                    arguments)).equals(GwtDialog.YES_BUTTON)) {
		
		try {
		    crossCheck(serverName, clientName); 
		} catch (Exception e) {
		    // Send failures are shown to the user here instead of being propagated from
		    // performAction.
		    GwtDialog.exceptionDialog(node.getServiceProvider(), e);
		}
	    }
	} 
    }
    
    /*
     * Builds the container object and submits the cross check operation.
     */
    public void crossCheck(String serverName, String clientName) throws Exception {
	GtObject query = new GtObject();
		
	query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
	query.addAttr(new GtAttr("client_name", new GtValue(clientName)));
	// Same message as removeOldestCycle in the save-set action, which sends code 3 plus a
	// saveset_name.
	query.addAttr(new GtAttr("operation", new GtValue(1)));
		
	// The reply list is not used; only a thrown exception signals failure.
	getServiceProvider().sendMessage(
	    "networker/start_index_operation", query,
	    "networker/start_index_operation");
    }
}
