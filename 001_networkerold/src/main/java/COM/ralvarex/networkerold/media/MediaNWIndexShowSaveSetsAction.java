/*
 * Shows a dialog of save-set summaries for the client selected in an index node's table, shows the
 * index cycles of the save set picked in it, and lets the user remove that save set's oldest
 * cycle. performAction stores serverName and clientName, puts titles into the "nw_index_savesets"
 * metadata, fetches the summaries and builds the dialog with this action as its GtActionListener.
 * gtActionPerformed then handles selection changes, OK and the remove button. It shares
 * savesetsDialog, the names and OldestCycleRemoved with performAction, so those handlers rely on
 * performAction having run first.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.MBT;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;

public class MediaNWIndexShowSaveSetsAction extends BasicAction implements GtActionListener {

    /** The remove oldest cycle button action */
    public static final String REMOVE_OLDEST_BUTTON = I18N.JI18N(2628, "Remove Oldest Cycle");

    /** The name of the selected client */
    private String clientName = null;

    /** The name of the server */
    private String serverName = null;
   
    /** The name of the selected saveset */
    private String savesetName = null;
  
    /**
     * Reloaded and retitled on each performAction.
     */
    private GtObject metaInfo = null;

    /**
     * Set when the dialog is built and cleared on OK; the selection and removal handlers read it,
     * so they need it to be set.
     */
    private GwtDialog savesetsDialog = null;

    /** Removal of oldest cycle. */
    private boolean OldestCycleRemoved = false;

    /**
     * Creates the action
     */
    public MediaNWIndexShowSaveSetsAction() {
    	super( NetWorkerConstants.GTV_MENU_MEDIA_TASK_SHOW, 
				null, 
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 0, 0), 
				null, 
				new MenuLocation(0,1));
    }

    public boolean hasEllipsis() {
	return true;
    }

    public void performAction( ActionEvent event ) 
    throws BasicAction.UnsupportedSelectionException {
        
    GtObject  instanceData = null;
    NavigationNode node = getSelection();
    if (node == null) return;
        
    // No table selection means the method returns silently; more than one row raises
    // UnsupportedSelectionException below.
    if (node.getPanel().getSelection("table_display") == null) return;
    GtValueList selection = node.getPanel().getSelection("table_display").getValueList();

    if (selection.size() > 1) {
        throw new BasicAction.UnsupportedSelectionException();
    }
        
    serverName = MediaNWIndexNode.getServerName(node);
	clientName = MediaNWIndexNode.getClientNameFromSelClient(node);
        
	// A row without client_name skips the dialog entirely.
	if (clientName  != null) {
	    // Must precede getSaveSetsData, which sends through getServiceProvider().
	    setServiceProvider(node.getServiceProvider());		
            	
	    try {
		metaInfo = Util.getGuiMetaObject(MediaNWIndexShowSaveSetsAction.class, 
		    "/oily/nwadmin/meta", "nw_index_savesets");
		// Example: server "srv1", node text "Indexes", client "c1" gives the rebranded NSR type +
		// " srv1 - Indexes - " + client type + " - c1"; the "details" title appends " - SaveSet
		// Index Cycles".
		String title = Rebrand.convert(NetWorkerConstants.GTV_NSRTYPE_NSR) + " " + serverName +
		" - " + node.getText() +
		" - " + NetWorkerConstants.GTV_NSRTYPE_CLIENT + " - " + clientName ;
		Util.patchTableTitle(metaInfo, "data", title);
                
		title = Rebrand.convert(NetWorkerConstants.GTV_NSRTYPE_NSR) + " " + serverName +
		" - " + node.getText() +
		" - " + NetWorkerConstants.GTV_NSRTYPE_CLIENT + " - " + clientName +
		" - " + I18N.JI18N(67099, "SaveSet Index Cycles");
		Util.patchTableTitle(metaInfo, "details", title);       
		// Null when the server returns no rows; then no dialog opens.
		instanceData = getSaveSetsData();

		if (instanceData != null) {
                    
		    // Both buttons are shown, but only OK closes the dialog.
		    String[] dlgButtons = { REMOVE_OLDEST_BUTTON, GwtDialog.OK_BUTTON };
		    String[] dlgCloseButtons = { GwtDialog.OK_BUTTON };

		    savesetsDialog = new GwtDialog(
			getServiceProvider(), I18N.JI18N(17350, "Index Save Sets"), false, null, dlgButtons,
			dlgCloseButtons, null, GwtDialog.OK_BUTTON, this, 
			metaInfo, instanceData, null, null, 
			node.getPreferencesKey(), "index_save_sets");
                 
		    savesetsDialog.show();
		    // Stays disabled until a selectionChanged event with exactly one save-set row enables
		    // it.
		    savesetsDialog.setButtonEnabled(REMOVE_OLDEST_BUTTON, false);
		}
	    } catch (Exception e) {
		GwtDialog.exceptionDialog(getServiceProvider(), e);
	    }
	}
    }

    public void gtActionPerformed(GtActionEvent e) {

	String cmd = e.getCommand();
	Debug.println(3, "cmd " + cmd);

	// Table sign-on is forwarded to the node so its choose-columns action can use the table. The
	// early return keeps the selection logic from running for this event.
	if (e.getCommand().equals("info_signed_on")) {
	    
	    // Only react when a table has signed on; other displays can sign on too.
	    if (e.getSource() instanceof TableGtAttrDisplay) {
	    	((NavigationNode)getSelection()).tableSignedOn((TableGtAttrDisplay)e.getSource());
	    }
	    
	    return;
	}
        
	if (cmd.equals("selectionChanged") && e.getName().equals("data")) {

	    // Starts empty, so a cleared or multi-row selection blanks the saveset_name and details
	    // fields.
	    GtAttr savesetAttr = new GtAttr("saveset_name", 6);
	    GtAttr detailsAttr = new GtAttr("details", 9);

	    GtAttr selection = savesetsDialog.getPanel().getSelection("data"); 
	    boolean enabled = false;

	    // Exactly one row enables removal; zero or several rows leave enabled false and the fields
	    // empty.
	    if ((selection != null) && (selection.getValueList() != null) && (selection.getValueList().size() == 1)) {
                
		GtValueList vl = selection.getValueList();
		String saveset = vl.valueAt(0).getAttrListValue().getSingleValueForAttr("saveset_name").getStringValue();
		savesetAttr.setSimple("saveset_name", saveset);

		try {
                    
		    // When the server returns no rows, detailsAttr keeps its empty default.
		    GtObject savesetObj = getSaveSetDetailsData(saveset);
		    if (savesetObj != null) {
			GtAttrList al = savesetObj.getAttrList();
			detailsAttr = al.getAttr("details");
		    }
		} catch (Exception exp) { 
		    try {
			// If the first lookup throws, it is retried with the name converted by MBT.mbstombts.
			// A second failure is shown in a dialog, and the empty details remain.
			GtObject savesetObj = getSaveSetDetailsData(MBT.mbstombts(saveset));
			if (savesetObj != null) {
			    GtAttrList al = savesetObj.getAttrList();
			    detailsAttr = al.getAttr("details");
			}
		    } catch (Exception useExcercise) { 
			GwtDialog.exceptionDialog(null, useExcercise);
		    }
		}
		
		// Enabled even if both detail lookups failed, as long as one row is selected.
		enabled = true;
	    }

	    // Always written, so values from a previously selected save set do not linger.
	    savesetsDialog.getPanel().setAttr("saveset_name", savesetAttr);
	    savesetsDialog.getPanel().setAttr("details", detailsAttr);
	    savesetsDialog.setButtonEnabled(REMOVE_OLDEST_BUTTON, enabled);
                
	} else if (cmd.equals(GwtDialog.OK_BUTTON)) {	    
	    // Later selection events need a new performAction, which rebuilds the dialog.
	    savesetsDialog = null;
	    NavigationNode selection = getSelection();
	    // The node is refreshed only after a removal, so a plain close does not query the server
	    // again.
	    if (OldestCycleRemoved) {
		if (selection != null) {
		    // refresh the info snapshot which contains info on savesets.
		    ((MediaNWIndexNode)selection).displayObject();
		}
		OldestCycleRemoved = false;
	    }
	} else if (e.getSource() instanceof ButtonGtOrnamentDisplay && e.getCommand().equals(REMOVE_OLDEST_BUTTON)) {
	    showRemoveOldestCycleDialog();
	}

    }

    /**
     * Sends server_name and client_name and converts the rows into an object whose table is
     * "data". It also adds a "name" attribute holding the client name. Returns null for a null or
     * empty reply.
     */
    public GtObject getSaveSetsData() throws Exception {

	GtObject query = new GtObject();
	GtObject instanceData = null;

	query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
	query.addAttr(new GtAttr("client_name", new GtValue(clientName)));
		
	GtObjectList res = getServiceProvider()
	    .sendMessage("networker/get_saveset_summaries", query, "networker/get_saveset_summaries");

	if (res != null) {
	    if (res.size() > 0) {
		instanceData = Util.convertGtObjectListToGtObject(res, "data");
		if (instanceData != null) {
		    instanceData.addAttr(new GtAttr("name", new GtValue(clientName)));
		}
	    }
	}

	return instanceData;
    }

    /**
     * Narrows the query by saveset_name and puts the rows under "details"; returns null for a null
     * or empty reply.
     */
    private GtObject getSaveSetDetailsData(String savesetName) throws Exception {

	GtObject data = null;
	GtObject query = new GtObject();

	query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
	query.addAttr(new GtAttr("client_name", new GtValue(clientName)));
	query.addAttr(new GtAttr("saveset_name", new GtValue(savesetName)));
		
	GtObjectList res = getServiceProvider()
	    .sendMessage("networker/get_savesets_by_client",
		query, "networker/get_savesets_by_client");
	
	if (res != null) {
	    if (res.size() > 0) {
		data = Util.convertGtObjectListToGtObject(res, "details");
	    }
	}

	return data;
    }

    /**
     * Show the Remove Oldest Cycle dialog 
     *
     */
    public void showRemoveOldestCycleDialog() {

        	// Null when no row is selected; then no question is asked.
        	savesetName = getCurrentSaveSet();
		if (savesetName != null) {
		    Object[] arguments = new Object[1];
       		    arguments[0] = savesetName;
			String msg= GstMessageFormat.format(I18N.JI18N(17351, "Are you sure you want to remove oldest cycle for saveset {0}?"), 
			 arguments);
			String confirm = GwtDialog.questionDialog(getServiceProvider(), msg);

			if (confirm.equals( GwtDialog.YES_BUTTON )) {
			    GtObject  obj = null;
			    try {
				removeOldestCycle(savesetName);
				// Set only if the removal did not throw. A later failure of getSaveSetsData still
				// leaves it true, so OK refreshes the node.
				OldestCycleRemoved = true;
				obj = getSaveSetsData();
			    } catch (Exception e) {
				GwtDialog.exceptionDialog(getServiceProvider(), e);
			    }
			    // Runs even after a failure, so obj can be null here when the removal or the
			    // reload threw, or when no rows came back.
			    savesetsDialog.getPanel().displayObject(obj, "data", "saveset_name");
			}
		}         
    }
	
    /** Get the selected saveset name */
    public String getCurrentSaveSet() {
	    String savesetName = null;
	    GtAttr attr = savesetsDialog.getPanel().getSelection("data");
		if (attr != null) {
		    // Only the first selected row is read.
		    GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
		    GtValue found = al.getSingleValueForAttr("saveset_name");
		    if (found != null) { savesetName = found.getStringValue(); }
		}
	    return savesetName;
    }  
    
    /*
     * Builds the container object and submits the remove oldest cycle operation.
     */
    public void removeOldestCycle(String savesetName) throws Exception {
	GtObject query = new GtObject();
			
	query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
	query.addAttr(new GtAttr("client_name", new GtValue(clientName)));
	// Code 3 is sent together with the save set; the cross-check action uses the same message with
	// code 1 and no save set.
	query.addAttr(new GtAttr("operation", new GtValue(3)));
	query.addAttr(new GtAttr("saveset_name", new GtValue(savesetName)));
			
	getServiceProvider().sendMessage("networker/start_index_operation", 
		query, "networker/start_index_operation");

    }  
}
