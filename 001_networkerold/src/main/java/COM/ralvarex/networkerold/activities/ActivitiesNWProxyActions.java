/*
 * Menu and toolbar actions for a server node's activities view. Start, Stop, Supply Input and Show
 * Details read the table that has the selection in the ActivitiesNWServerNode and pass the
 * selected row to the group, data protection policy, archive request, clone, operation status or
 * session helpers. Show Details also owns the details dialogs it opens: gtActionPerformed handles
 * their events, and updateChanged receives poll results. For groups and policies it offers a
 * last_run_time chooser with the current run and earlier runs, polls the current run, fetches an
 * earlier run on demand, and caches a finished current run in the node. The static strings
 * jobType, pollDetailsString, detailsString and status are set by displayGroupDetails or
 * displayDPPolicyDetails and read by the later queries and polling, so one of those must run
 * first.
 */
package COM.ralvarex.networkerold.activities;

import COM.ralvarex.comtsk.services.PollService;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.AmountFormatter;
import COM.ralvarex.gwt.gtpanel.DurationFormatter;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.rpc.lg_uint64_t;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.Format;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The static fields below are shared by every ShowDetails instance, so opening a policy dialog
 * after a group dialog switches the strings that any still-open dialog uses for its queries.
 */
public class ActivitiesNWProxyActions {

    /**
     * Job type sent to the jobd query in getPreviousRunsInfo: "savegroup job" in group mode,
     * "policy job" in policy mode.
     */
    private static String jobType = null;
    /**
     * Service that getPreviousRunInfoDetails asks for the details of one earlier run.
     */
    private static String pollDetailsString = null;
    /**
     * Service and observer name used to poll the current run, and to unregister the observer when
     * polling stops.
     */
    private static String detailsString = null;
    /**
     * Name of the jobd progress attribute whose "total/success/fail|..." text getPreviousRunsInfo
     * turns into a run status.
     */
    private static String status = null;
    /**
     * Attribute names that are added only to cached copies: the start time the entry belongs to,
     * and whether that run had finished so polling can be skipped.
     */
    static private String CACHED_START_TIME_ATTR = "cached_start_time";
    static private String CACHED_STATE_COMPLETE_ATTR = "cached_state_complete";

    /**
     * Start entry in the task menu and the toolbar. It passes 1 as the operation code to the
     * helpers, where Stop passes 2.
     */
    public static class ActivitiesNWStartProxyAction extends BasicAction {
        public ActivitiesNWStartProxyAction() {
	    super(I18N.JI18N(16639, "Start"),
		    "i_tool_start_18", 
		    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 0, 1),
		    new ToolBarLocation(120, 1),
		    new MenuLocation(1, 1));

	    setEnabled(true);
        }

	/**
	 * Picks the helper dialog from the table that has the selection; a null node or a selection in
	 * any other table does nothing.
	 */
	public void performAction(ActionEvent e)  {
	    ActivitiesNWServerNode node = ((ActivitiesNWServerNode) getSelection());

	    if (node != null && node.isTableSelected("groups")) {
		
		// On NW81 a row of the groups table can be a data protection policy, recognised by its
		// nw_entity_type. Rows without that attribute, and all rows on older servers, are handled
		// as groups.
		if( node.isNW81() && (node.getSelectedGroupDPPolicyAttr( "nw_entity_type") != null)){
		    if(node.getSelectedGroupDPPolicyAttr( "nw_entity_type").getStringValue().equals("data protection Policy" )){
			ActivitiesNWDPPolicyActions.displayDPPolicyOperationsDialog(node, 1);
		    }
		    else
			ActivitiesNWGroupActions.displayGroupOperationsDialog(node, 1);
		} else 
		    ActivitiesNWGroupActions.displayGroupOperationsDialog(node, 1);
	    } else if (node != null && node.isTableSelected("archive_requests")) {
		ActivitiesNWArchiveReqActions.displayArchiveReqOperationsDialog(node, 1);
	    } else if (node != null && node.isTableSelected("clones")) {
		ActivitiesNWCloneActions.displayCloneOperationsDialog(node, 1);
	    }
	}
    }

    public static class ActivitiesNWStopProxyAction extends BasicAction {
	public ActivitiesNWStopProxyAction() {
	    super(I18N.JI18N(17275, "Stop"),
		    "i_tool_stop_18", 
		    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 0, 2),
		    new ToolBarLocation(120, 2),
		    new MenuLocation(1, 2));
	    setEnabled(true);
	}

	/**
	 * Uses the same dispatch as Start with code 2. The operation status table passes cancel_full
	 * for the selected operation, and the five session tables open the session stop dialog.
	 */
	public void performAction(ActionEvent e)  {
	    ActivitiesNWServerNode node = ((ActivitiesNWServerNode) getSelection());

	    if (node == null) return;
	    
	    if (node.isTableSelected("groups")) {
		
		if( node.isNW81() && (node.getSelectedGroupDPPolicyAttr( "nw_entity_type") != null)){
		    if(node.getSelectedGroupDPPolicyAttr( "nw_entity_type").getStringValue().equals("data protection Policy" )){
			ActivitiesNWDPPolicyActions.displayDPPolicyOperationsDialog(node, 2);
		    }
		    else
			ActivitiesNWGroupActions.displayGroupOperationsDialog(node, 2);
		} else 
		    ActivitiesNWGroupActions.displayGroupOperationsDialog(node, 2);
	    } else if (node.isTableSelected("archive_requests")) {
		ActivitiesNWArchiveReqActions.displayArchiveReqOperationsDialog(node, 2);
	    } else if (node.isTableSelected("clones")) {
		ActivitiesNWCloneActions.displayCloneOperationsDialog(node, 2);
	    } else if (node.isTableSelected("nsr_opstat")) {
		// name stays null when the row has no name attribute, and is passed on in that state.
		GtValue value = node.getSelectedOpStatusAttr("name");
		String name = null;
		if (value != null)
		    name = value.getStringValue();
		ActivitiesNWOpStatusActions.displayOpStatusOperationsDialog(node, name, node.getText(), "cancel_full");
	    } else if (node.isTableSelected("All Sessions") ||
		    node.isTableSelected("Clone Sessions") ||
		    node.isTableSelected("Save Sessions") ||
		    node.isTableSelected("Recover Sessions") ||
		    node.isTableSelected("Synthetic Full Sessions")) {
		ActivitiesNWJobActions.displaySessionStopDialog(node);
	    }
	}
    }

    /**
     * Acts only on the operation status table and opens the input dialog for the selected
     * operation's prompt.
     */
    public static class ActivitiesNWSupplyInputProxyAction extends BasicAction {
	public ActivitiesNWSupplyInputProxyAction() {
	    super(I18N.JI18N(17254, "Supply Input"),
		    null,
		    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 0, 4),
		    null,
		    new MenuLocation(1, 4));
	    setEnabled(true);
	}
	public boolean hasEllipsis() { return true; }
	/**
	 * Needs exactly one selected row with a non-null prompt and operation instance. More rows
	 * throw UnsupportedSelectionException; a missing prompt or instance returns without a dialog.
	 */
	public void performAction(ActionEvent e)  throws UnsupportedSelectionException{
	    ActivitiesNWServerNode node = ((ActivitiesNWServerNode) getSelection());

	    if (node != null && node.isTableSelected("nsr_opstat") ) {
		GtValueList selection = (node.getPanel().getSelection(node.currentSelectedTable)).getValueList();

		if (selection.size() > 1)
		    throw new UnsupportedSelectionException();

		String prompt;
		GtValue prompt_val = node.getSelectedOpStatusAttr("prompt");
		if (prompt_val != null)
		    prompt = prompt_val.getStringValue();
		else
		    return;
		if (prompt == null)
		    return;

		String instVal = null;
		GtValue op_instance = node.getSelectedOpStatusAttr("operation instance");
		if (op_instance != null)
		    instVal = op_instance.getStringValue();
		if (instVal != null)
		    ActivitiesNWOpStatusActions.displayOpStatusSupplyInputDialog(prompt, instVal, node.getText(), node.getServiceProvider());
	    }
	}
    }


    /* Shows the details dialog for the selected group, data protection policy,
     * archive request, operation status or clone. For groups on NW80 and above
     * the probing, BMR and cloning tables are shown only when they apply.
     */
    public static class ActivitiesNWShowDetailsProxyAction extends BasicAction implements GtActionListener, ChangeObserver   {
	/**
	 * The button labels are also the command strings that gtActionPerformed receives, so they are
	 * matched there with equals.
	 */
	public static final String SHOW_MESSAGES_BUTTON = I18N.JI18N(17293, "Show Messages");
	public static final String SHOW_CLONE_DETAILS_BUTTON = I18N.JI18N(81550, "Clone Details");
	/**
	 * Button sets. The clone set adds Clone Details for NW81 groups that clone and for NW81
	 * policies. The keystone set adds Show Messages. OK alone is for old-style groups and for
	 * clones opened from a group row, and clone dialogs also get Refresh.
	 */
	public static final String [] groupDetailsCloneButtons = new String[]{
	    SHOW_CLONE_DETAILS_BUTTON, SHOW_MESSAGES_BUTTON, GwtDialog.OK_BUTTON};
	public static final String [] groupDetailsKeystoneButtons = new String[]{SHOW_MESSAGES_BUTTON, GwtDialog.OK_BUTTON};
	public static final String [] groupDetailsButtons = new String[]{GwtDialog.OK_BUTTON};	
	public static final String [] dpPolicyDetailsButtons = new String[]{SHOW_MESSAGES_BUTTON, GwtDialog.OK_BUTTON};
	public static final String [] cloneDetailsButtons = new String[]{GwtDialog.OK_BUTTON, GwtDialog.REFRESH_BUTTON};
	String arcreqText = null;
	String opStatusText = null;

	/**
	 * Tables whose row selections are kept exclusive: choosing a row in one of them clears the
	 * others, so selectedTableAttr names the only one with a selection. probing is not in this
	 * list.
	 */
	public static final String[] tableAttrs = new String[]{
	    "waiting_to_run", "currently_running", "completed_successfully", "failed","bmr_profiling", "cloning"};
	public ActivitiesNWShowDetailsProxyAction() {
	    super(I18N.JI18N(17278, "Show Details"),
		    null,
		    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 0, 0),
		    null,
		    new MenuLocation(1, 0));
	    setEnabled(true);
	    selectedTableAttr = null;
	}
	public boolean hasEllipsis() { return true; }
	/**
	 * Allows at most one selected row; more throws UnsupportedSelectionException before any dialog
	 * opens. The node's currentSelectedTable decides which details view is shown.
	 */
	public void performAction(ActionEvent e)  throws UnsupportedSelectionException {
	    ActivitiesNWServerNode node = ((ActivitiesNWServerNode) getSelection());

	    if (node == null || node.currentSelectedTable == null) {
		return;
	    }

	    GtValueList selection = (node.getPanel().getSelection(node.currentSelectedTable)).getValueList();
	    if (selection.size() > 1) {
		throw new UnsupportedSelectionException();
	    }

	    if (node.isTableSelected("groups")) {
		if( node.isNW81() && node.getSelectedGroupDPPolicyAttr( "nw_entity_type") != null){
		    if(node.getSelectedGroupDPPolicyAttr( "nw_entity_type").getStringValue().equals("data protection Policy" )){
			displayDPPolicyDetails(node);
		    }
		    else
			displayGroupDetails(node);
		} else
		    displayGroupDetails(node);
	    } else if (node.isTableSelected("archive_requests")) {
		displayArchiveReqDetails(node);
	    } else if (node.isTableSelected("nsr_opstat")) {
		displayOpStatusDetails(node);
	    } else if (node.isTableSelected("clones")) {
		displayCloneDetails(node);
	    }
	}

	/**
	 * Open dialogs, null when closed. Each display method opens its dialog only while its field is
	 * null, and the OK branch of gtActionPerformed clears them.
	 */
	GwtDialog groupDetailsDialog  = null;
	GwtDialog cloneDetailsDialog  = null;
	GwtDialog cloneInGroupDetailsDialog  = null;
	/**
	 * The poll for the current run. It is non-null only while polling, and groupUpdated treats
	 * null as the sign that polling may be started.
	 */
	PollService groupPolicyDetailsService = null;
	/**
	 * True while the dialog shows an earlier run; groupUpdated then neither starts polling nor
	 * clears the job tables.
	 */
	boolean prevGroupPolicyDetails = false;
	/**
	 * Table that holds the last single-row selection; the Show Messages and Clone Details buttons
	 * read their row from it.
	 */
	String selectedTableAttr;
	// Previous runs keyed by their start time
	TreeMap<Long, GtAttrList> previousGroupPolicyRuns = null;
	/**
	 * Prevents a second refetch of the earlier runs from being queued while one is pending.
	 */
	boolean previousGroupPolicyRunsUpdating = false;
	/**
	 * Set while updateLastStartTimeMeta pushes new chooser entries, so the selection events that
	 * update causes are ignored.
	 */
	boolean  startTimeMetaUpdating = false;
	/**
	 * Start time last chosen in the chooser. Long.MAX_VALUE, the starting state, stands for the
	 * current run.
	 */
	long prevSelectedStartTime = Long.MAX_VALUE;

	/**
	 * Shows the messages of the first selected row of selectedTableAttr through the node. Does
	 * nothing when that table has no selection or the row has no attribute list.
	 */
	private void showMessagesDialog(){
	    ActivitiesNWServerNode node = ((ActivitiesNWServerNode)getSelection());
	    GtAttr attr = groupDetailsDialog.getPanel().getSelection(selectedTableAttr);
	    if (attr == null || attr.getValueList() == null ||attr.getValueList().size() <=0)
		return;
	    
	    GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
	    if (al == null)
		return;
	    node.showMessagesForRow(al);
	    
	}

	/**
	 * One listener serves every dialog this action opens, so it tells them apart by which dialog
	 * fields are non-null. The group or clone dialogs get chooser, selection and button handling.
	 * Otherwise only Save is handled, for the archive request and operation status dialogs. Any
	 * exception is shown in a dialog and the event is cancelled.
	 */
	public void gtActionPerformed(GtActionEvent e) {
	    try {
	    
		ActivitiesNWServerNode node = ((ActivitiesNWServerNode)getSelection());
		
		// Tables announcing info_signed_on are refreshed by the node, whichever dialog they belong
		// to.
		if (e.getCommand().equals("info_signed_on") && e.getSource() instanceof TableGtAttrDisplay) {
		    node.updateTable((TableGtAttrDisplay)e.getSource());
		}
		
		String command = e.getCommand();
		String name = ((GtActionEvent) e).getName();
		if (groupDetailsDialog != null || cloneDetailsDialog != null) {
		    // Refresh refetches the clone's data and then reapplies the start time, status and
		    // duration taken from the node's selected row.
		    if (cloneDetailsDialog != null && GwtDialog.REFRESH_BUTTON.equals(command) ) {
			if (cloneDetailsDialog != null) {
			    GtObject data =   ActivitiesNWCloneActions.getCloneDetailsData(node);
			    updateDialogInstance(data, cloneDetailsDialog);
			    cloneUpdated(cloneDetailsDialog);
			}
		    }
		    if (groupDetailsDialog != null) {
			if (command.equals("selectionChanged")) {

			    // The last_run_time chooser switched runs. Its values are start times as strings,
			    // with Long.MAX_VALUE meaning the current run.
			    if (name.equals("last_run_time")) {
				// Selection events raised by updateLastStartTimeMeta's own meta update are not
				// user choices, so they are dropped.
				if(startTimeMetaUpdating)
				    return;
				GtValueList vl = e.getValueList();
				String startTime =  vl.getFirstValue().getStringValue();
				// Leaving a polled run stops polling. If the dialog was on the current run, its
				// content is cached with last_run_time set to Long.MAX_VALUE, the only marker
				// putInDetailsCache accepts.
				if (groupPolicyDetailsService != null) {
				    
				    groupPolicyDetailsService.stop();
				    node.getServiceProvider().unregisterObserver(detailsString, node.getServiceProvider().getCurrentServer(), this);
				    groupPolicyDetailsService = null;

				    if(prevSelectedStartTime == Long.MAX_VALUE){
					if(groupDetailsDialog.getPanel().getObject() != null){
					    GtObject objCopy =  groupDetailsDialog.getPanel().getObject().makeCopy();
					    GtValue val = objCopy.getAttrList().findSingleValueForAttr("last_run_time");
					    val.setStringValue(Long.toString(Long.MAX_VALUE));
					    putInDetailsCache(objCopy, node.getSelectedGroupAttrList());
					}
				    }
				}

				prevSelectedStartTime = Long.parseLong(startTime);
				
				// descendingKeySet().first() is the newest earlier run. An earlier run's start is
				// at most that, and Long.MAX_VALUE is above it. With earlier runs 1600 and 1700,
				// choosing 1600 loads that run and choosing Long.MAX_VALUE returns to the current
				// run. An empty map always takes the current-run branch.
				if(previousGroupPolicyRuns.size() > 0 && (new Long(startTime)).compareTo(previousGroupPolicyRuns.descendingKeySet().first()) <= 0){
				    GtMessageResponse resp = new GtMessageResponse();
				    GtAttrList tmpAl = previousGroupPolicyRuns.get(new Long(startTime));
				    // The earlier run's job id comes from the map built by getPreviousRunsInfo.
				    // The reply is sorted into tables just like a poll result.
				    resp.responseData =  getPreviousRunInfoDetails(node.getServiceProvider().getCurrentServer(), node.getSelectedGroupDPPolicyAttr("name").getStringValue(), tmpAl.findSingleValueForAttr("job id").getStringValue());
				    // Set before groupUpdated so that it neither starts polling nor clears the
				    // tables for this earlier run.
				    prevGroupPolicyDetails = true;
				    groupUpdated();
				    updateGroupAndPolicyChanged(resp);
				} else {
				    // Back on the current run, any cached content is shown at once. Keystone
				    // servers resume polling unless the cache marked the run complete.
				    prevGroupPolicyDetails = false;
				    GtObject instance = getFromDetailsCache(node.getSelectedGroupAttrList());
				    if(instance != null)
					updateDialogInstance(instance, groupDetailsDialog);
				    groupUpdated();
				    if (node.isKeystone() && (instance == null || ! instance.getAttrList().findSingleValueForAttr(CACHED_STATE_COMPLETE_ATTR).getBooleanValue()))
					startDetailsPolling(node, node.getSelectedGroupDPPolicyAttr("name").getStringValue());
				}
			    } else {
		    	 
				// A job table's selection changed, and both buttons are recomputed. Anything other
				// than exactly one row disables them.
				GtValueList vl = e.getValueList();
				boolean enabled = false;
				boolean cloningButtonEnabled = false;
				if(vl == null || vl.size() != 1){
		    		
				} else {
				    selectedTableAttr  = e.getName();
				    if (selectedTableAttr.equals("cloning")) {
					cloningButtonEnabled = true;
				    }
			    	
				    // Clears the selection in the other listed tables so that only one table keeps
				    // a selected row.
				    for (int i =0; i<tableAttrs.length; i++)
					if(!selectedTableAttr.equals(tableAttrs[i])){
					    groupDetailsDialog.getPanel().setSelection(tableAttrs[i], null);
					}

				    GtAttrList al = vl.valueAt(0).getAttrListValue();
				    GtAttr attr = al.findAttr("messages");
				    if(attr != null){
					vl = attr.getValueList();
					if(vl != null && vl.size()>0)
					    enabled = true;
				    
				    }
				}
			    
				groupDetailsDialog.setButtonEnabled(SHOW_MESSAGES_BUTTON, enabled);
				groupDetailsDialog.setButtonEnabled(SHOW_CLONE_DETAILS_BUTTON, cloningButtonEnabled);
			    }
			} else if (command.equals("doubleClick")) {
			    // A double-click opens messages only when the row has a non-empty messages
			    // attribute.
			    GtValueList vl = e.getValueList();
			    if (vl != null && vl.size() > 0) {
				GtAttrList al = vl.valueAt(0).getAttrListValue();
				GtAttr attr = al.findAttr("messages");
				if(attr != null){
				    vl = attr.getValueList();
				    if(vl != null && vl.size()>0)
					showMessagesDialog();
				}
			    }
			}
		    }
		    // Button commands are checked after the selection handling above.
		    if ( command.equals(SHOW_MESSAGES_BUTTON)) {
			showMessagesDialog();
		    } else if ( command.equals(SHOW_CLONE_DETAILS_BUTTON)) {
			displayCloneDetailsForRow(node);
		    } else if(command.equals(GwtDialog.OK_BUTTON)) {
			if (cloneDetailsDialog != null) {
			    cloneDetailsDialog  = null;
			} else if (cloneInGroupDetailsDialog != null) {
			    cloneInGroupDetailsDialog =  null;
			} else {
			    // The shown content is offered to the cache before the field is cleared;
			    // putInDetailsCache keeps it only when the dialog was on the current run.
			    if ( groupDetailsDialog.getPanel().getObject() != null && node.getSelectedGroupAttrList() != null) {
				putInDetailsCache(groupDetailsDialog.getPanel().getObject().makeCopy(), node.getSelectedGroupAttrList());
			    }
			    groupDetailsDialog = null;
			    // After polling stops, the node's cached table for its current selection is passed
			    // to tableSignedOn.
			    if (groupPolicyDetailsService != null) {
				groupPolicyDetailsService.stop();
				node.getServiceProvider().unregisterObserver(detailsString, node.getServiceProvider().getCurrentServer(), this);
				groupPolicyDetailsService = null;
		    		TableGtAttrDisplay tbl;			    
				if (node.currentSelectedTable != null) {
				    tbl = node.tableCache.get(node.currentSelectedTable);
				    if (tbl != null)
					node.tableSignedOn(tbl);
				}

			    }
			    // Reset the previous-run state of the closed dialog
			    previousGroupPolicyRuns = null;
			    previousGroupPolicyRunsUpdating = false;
			    prevGroupPolicyDetails = false;
			    startTimeMetaUpdating = false;
			}

		    } 
		} else {
		    // Reached only when no group or clone dialog is open. Save writes the text kept by the
		    // archive request or operation status view, chosen by the node's current table.
		    Component parent = ((GwtDialog.ModalDialogHack) node.getServiceProvider()).getParentWindow();
		    if (command.equals(ActivitiesNWArchiveReqActions.SAVE_BUTTON)) {
			if (node.isTableSelected("archive_requests"))
			    ActivitiesNWArchiveReqActions.saveArcReqDetails(arcreqText, parent);
			else
			    ActivitiesNWArchiveReqActions.saveArcReqDetails(opStatusText, parent);
		    }
		}
	    } catch (Exception ee) {
		GwtDialog.exceptionDialog(getServiceProvider(), ee);
		e.cancelEvent();
	    }
	}



	/**
	 * Stores a current-run details object in the node's groupPolicyDetailsCache. Nothing is stored
	 * unless last_run_time is the Long.MAX_VALUE marker and at least one of the waiting, running,
	 * succeeded or failed tables has a value list. The entry gets cached_start_time from
	 * lastStartTime and cached_state_complete, which getFromDetailsCache and its callers use to
	 * drop stale entries and skip polling.
	 */
	void putInDetailsCache(GtObject instance, GtAttrList selectedGrpPolicy){
	    if ( instance == null || instance.getAttrList() == null)
		return;
	    ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();
	    // The key comes from the node's current selection; selectedGrpPolicy only supplies
	    // status_string.
	    String key = getDetailsCacheEntryKey(node.getSelectedGroupAttrList());
		    
	    GtAttr lastRunAttr = instance.getAttrList().findAttr("last_run_time");
	    String startTimeInDlg = null;
	    if(lastRunAttr != null && lastRunAttr.getValueList() != null && lastRunAttr.getValueList().size()>0){
		startTimeInDlg = new String(lastRunAttr.getValueList().getFirstValue().getStringValue());
	    }
	    if(startTimeInDlg != null && Long.parseLong(startTimeInDlg) == Long.MAX_VALUE){
		GtAttr tmpAttr;
		// Each clause groups as "found && has a value list", so one populated table is enough.
		if  ((tmpAttr = instance.getAttrList().findAttr("waiting_to_run")) != null &&  tmpAttr.getValueList() != null ||
			 (tmpAttr = instance.getAttrList().findAttr("currently_running")) != null &&  tmpAttr.getValueList() != null ||
			 (tmpAttr = instance.getAttrList().findAttr("completed_successfully")) != null &&  tmpAttr.getValueList() != null ||
			 (tmpAttr = instance.getAttrList().findAttr("failed")) != null &&  tmpAttr.getValueList() != null ){
		    GtAttr cachedStateCompleteAttr = new GtAttr(CACHED_STATE_COMPLETE_ATTR, 5);
		    GtValue tmpValue = selectedGrpPolicy.findSingleValueForAttr("status_string");
		    // Complete needs an ended status (Succeeded, Failed or Interrupted) and empty waiting
		    // and running tables; otherwise false is stored.
		    if ( tmpValue != null && (tmpValue.getStringValue().equals("Succeeded") ||  
					      tmpValue.getStringValue().equals("Failed") ||  
					      tmpValue.getStringValue().equals("Interrupted") ) &&
			 ((tmpAttr = instance.getAttrList().findAttr("waiting_to_run")) == null || tmpAttr.getValueList() == null || tmpAttr.getValueList().isEmpty()) &&
			 ((tmpAttr = instance.getAttrList().findAttr("currently_running")) == null || tmpAttr.getValueList() == null || tmpAttr.getValueList().isEmpty()) ){
			// Clone rows must be finished too: a row whose job state is neither COMPLETED nor
			// CANCELLED makes the entry incomplete, and rows with no job state do not count.
			boolean cloneComplete = true;
			tmpAttr = instance.getAttrList().findAttr("cloning");
			if(tmpAttr != null && tmpAttr.getValueList() != null){
			    for (int i = 0 ; i< tmpAttr.getValueList().size() ; i+=1){
				GtAttrList al = tmpAttr.getValueList().valueAt(i).getAttrListValue();
				GtValue val;
				if( ((val = al.findSingleValueForAttr("job state")) != null && !val.getStringValue().equals("COMPLETED")  && 
						   !val.getStringValue().equals("CANCELLED"))){
				    cloneComplete = false;
				}
			    }
			}
			if (cloneComplete){
			    cachedStateCompleteAttr.addValue(new GtValue(true));
			} else {
			    cachedStateCompleteAttr.addValue(new GtValue(false));
			}
		    }else
			cachedStateCompleteAttr.addValue(new GtValue(false));

		    // lastStartTime is the start time recorded by updateLastStartTimeMeta, so the entry is
		    // tied to the run the chooser listed as current.
		    GtAttr startTimeAttr = new GtAttr(CACHED_START_TIME_ATTR, 10);
		    startTimeAttr.addValue(GtValue.createGtValueTime(lastStartTime));
		    instance.addAttr (startTimeAttr);
		    instance.addAttr(cachedStateCompleteAttr);
		    node.groupPolicyDetailsCache.put(key, instance);
		}
		else
		    return;
	    } else
		return;
	}

	/**
	 * Returns a copy of the cached object for the selected row. It returns null when nothing is
	 * cached, when no last_run_time is known, or when the cached start differs from the node's
	 * current one; a stale entry is also removed. The copy keeps cached_state_complete for the
	 * caller but drops cached_start_time.
	 */
	GtObject getFromDetailsCache(GtAttrList selectedGrpPolicy){
	    if(selectedGrpPolicy == null)
		return null;
	    ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();
	    String key = getDetailsCacheEntryKey(selectedGrpPolicy);

	    GtValue lastRun = node.getSelectedGroupDPPolicyAttr("last_run_time");
	    if (lastRun == null)
		return null;
	    long currentStartTime = lastRun.getTimeValue();
	    GtObject instance = (GtObject) node.groupPolicyDetailsCache.get(key);
	    if(instance != null && instance.getAttrList().findSingleValueForAttr(CACHED_START_TIME_ATTR).getTimeValue() != currentStartTime){
		// Remove key/value from the hashtable since cache is stale.
		node.groupPolicyDetailsCache.remove(key);
		instance = null;
	    }
	    GtObject instanceCopy = null;
	    if(instance != null){
		instanceCopy = instance.makeCopy();
		
		instanceCopy.removeAttribute(CACHED_START_TIME_ATTR);
	    }
	    return instanceCopy;
	}

	/**
	 * The key is name#entity type. Before NW81 the type is always group, so a group named Daily
	 * gives Daily#group.
	 */
	String getDetailsCacheEntryKey( GtAttrList selectedGrpPolicy){
	    String grpPolicyname = new String(selectedGrpPolicy.findSingleValueForAttr("name").getStringValue());
	    String entityType = null;
	    if(NetWorkerUtil.isNW81(getServiceProvider())){
		entityType= new String(selectedGrpPolicy.findSingleValueForAttr("nw_entity_type").getStringValue());
	    }		
	    else
		entityType = new String("group");
	    String key = grpPolicyname + "#" +entityType;
	    return key;
	}
	/**
	 * Opens details for the selected cloning row inside the group dialog, reading the clone job by
	 * job id. The title uses the name column, falling back to the job id. The dialog is tracked as
	 * cloneInGroupDetailsDialog so that OK closes it before the group dialog.
	 */
	void displayCloneDetailsForRow(ActivitiesNWServerNode node){

	    GtValue cloneJobId= groupDetailsDialog.getPanel().getSelectedValueForAttrInPanel(selectedTableAttr, "job id");
	    if(cloneJobId == null)
		return;

	    GtValue cloneJobName= groupDetailsDialog.getPanel().getSelectedValueForAttrInPanel(selectedTableAttr, "name");

	    if(cloneJobName == null)
		cloneJobName = cloneJobId;

	    try {
		GtObject meta = null;
		GtObject data = null;
		String buttons[] = null;
		String clone = cloneJobName.getStringValue();

		data =   ActivitiesNWCloneActions.getCloneDetailsDataFromJobd(node,  cloneJobId);
		meta = Util.getGuiMetaObject(ActivitiesNWProxyActions.class, "/oily/nwadmin/meta", "clone_details");
		Object[] arguments = {clone};
		buttons = groupDetailsButtons;

		GwtDialog dialog = new GwtDialog(node.getServiceProvider(),
			GstMessageFormat.format(I18N.JI18N(17280, "{0} Details"), arguments),
			false, null, buttons, GwtDialog.messageDialogButtons, null, GwtDialog.OK_BUTTON, this,
			meta, data, null, null, node.getPreferencesKey(), "clone_details");
		cloneInGroupDetailsDialog = dialog;
		cloneInGroupDetailsDialog.show();
		cloneUpdated(cloneInGroupDetailsDialog);
	    } catch (Exception e) {
		GwtDialog.exceptionDialog(node.getServiceProvider(), e);
	    }
	}

	/**
	 * Poll observer callback; results are dropped once the group dialog is closed. Only group and
	 * policy results are applied, and clone_details results go to an empty handler.
	 */
	public void updateChanged(String serviceName, Object arg) {
	    GtMessageResponse resp = (GtMessageResponse)arg;
	    if ( resp == null || groupDetailsDialog == null )
		return;
	    if("clone_details".equals(serviceName)) {
		updateCloneChanged(resp);
	    } else {
		updateGroupAndPolicyChanged(resp);
	    }
	}

	private void updateCloneChanged(GtMessageResponse resp){
	}

	/**
	 * Sorts the jobs of a poll or earlier-run reply into the dialog's job tables and totals their
	 * size. An empty list leaves the dialog unchanged, while a null list replaces every table with
	 * an empty one.
	 */
	private void updateGroupAndPolicyChanged(GtMessageResponse resp){
	    if (resp.responseData != null && resp.responseData.size() == 0)
		return;
	    long totalSize = 0;
	    GtObject instance = groupDetailsDialog.getPanel().getObject();
	    GtAttr waitingToRun = new GtAttr ("waiting_to_run", 9);
	    GtAttr currentlyRunning = new GtAttr ("currently_running", 9);
	    GtAttr completedSuccessfully = new GtAttr ("completed_successfully", 9);
	    GtAttr failed = new GtAttr ("failed", 9);
	    GtAttr bmr = new GtAttr ("bmr_profiling", 9);
	    GtAttr probing = new GtAttr ("probing", 9);
	    GtAttr cloning = new GtAttr ("cloning", 9);
	    for(int i = 0; resp.responseData != null  && i< resp.responseData.size(); ++i) {
		GtAttrList alist = (resp.responseData.objectAt(i)).getAttrList();
		GtAttrList mlist = (resp.responseData.objectAt(i)).getMetaAttrList();
		if (alist == null)
		    continue;
		// The meta id is copied into the row so that updateDialogInstance can restore selections
		// by id.
		if ( mlist != null) {
		    GtAttr attrID = mlist.getAttr("id");
		    if (attrID != null)
			alist.addAttr(attrID);
		}
		// BMR jobs (before NW81 only), probe jobs and clone jobs get a patched completion status
		// and go to their own tables. Every other job is placed by its job state.
		GtValue val = alist.getSingleValueForAttr("type");
		if ( NetWorkerUtil.isNW81(getServiceProvider()) == false && val != null && val.getStringValue().equals("BMR job") ) {
		    patchStatusAttr(alist);
		    bmr.addValue(new GtValue(alist));
		}
		else if ( val != null && val.getStringValue().equals("probe job") ) {
		    patchStatusAttr(alist);
		    probing.addValue(new GtValue(alist));
		} else if ( val != null && val.getStringValue().equals("clone job") ) {
		    patchStatusAttr(alist);
		    cloning.addValue(new GtValue(alist));
		} else {
		    val = alist.getSingleValueForAttr("job state");
		    if (val != null) {
			String state = val.getStringValue();
			// Not yet in a session: the row goes to waiting_to_run. When it has a command, that
			// text is replaced by a localized line naming the state, e.g. QUEUED shows "Starting
			// session: state queued".
			if (state.equals("UNKNOWN") || state.equals("CREATED") ||
				state.equals("QUEUED") || state.equals("STARTED") ||
				state.equals("ACTIVE")) {
			    GtValueList vl = alist.getValueListForAttr("command");
			    if (vl != null && vl.size() > 0) {
				vl.removeAllElements();
				
				if (state.equals("UNKNOWN"))
				    vl.addValue(new GtValue(I18N.JI18N(67051, "Starting session: state unknown")));
				else if (state.equals("CREATED"))
				    vl.addValue(new GtValue(I18N.JI18N(67052, "Starting session: state created")));
				else if (state.equals("QUEUED"))
				    vl.addValue(new GtValue(I18N.JI18N(67053, "Starting session: state queued")));
				else if (state.equals("STARTED"))
				    vl.addValue(new GtValue(I18N.JI18N(67054, "Starting session: state started")));
				else if (state.equals("ACTIVE"))
				    vl.addValue(new GtValue(I18N.JI18N(67055, "Starting session: state active")));
			    }
			    waitingToRun.addValue(new GtValue(alist));
			} else if (state.equals("SESSION ACTIVE")) {
			    currentlyRunning.addValue(new GtValue(alist));
			} else if (state.equals("CANCELLED")){
			    failed.addValue((new GtValue(alist)));
			} else {
			    // Other finished jobs are placed by completion status: succeeded, or never started
			    // at level skip, count as successful, and everything else counts as failed.
			    val = alist.getSingleValueForAttr("completion status");
			    if(val != null){
				if(val.getStringValue().equals("succeeded")){
				    completedSuccessfully.addValue(new GtValue(alist));
				} else if (val.getStringValue().equals("never started")){ /* Check for skip */
				    val = alist.getSingleValueForAttr("level");
				    if(val != null && val.getStringValue().equals("skip"))
					completedSuccessfully.addValue(new GtValue(alist));
				    else
					failed.addValue(new GtValue(alist));
				} else {
				    failed.addValue((new GtValue(alist)));
				}
				// Only rows with a completion status add to the total. Sizes 100 and 250 give 350,
				// which AmountFormatter formats into the size attribute.
				val = alist.getSingleValueForAttr("size");
				if(val != null){
				    totalSize += val.getLongValue().longValue();
				}
				
			    }
			}
		    }
		}
	    }
	    AmountFormatter amountFormatter = new AmountFormatter(false);
	    GtValue value = new GtValue(new lg_uint64_t(totalSize));
	    GtAttr attr = new GtAttr("size", value);
	    GtAttrList al = new GtAttrList();
	    al.addAttr(attr);
	    GtValueList vl = new GtValueList();
	    vl.addValue(new GtValue(al));
	    instance.addAttr(new GtAttr("size", new GtValue(GtUtils.formatValue(value, amountFormatter))));
	    instance.addAttr(waitingToRun);
	    instance.addAttr(currentlyRunning);
	    instance.addAttr(completedSuccessfully);
	    instance.addAttr(failed);
	    // bmr_profiling is not added from NW81 on, and updateDialogInstance saves no BMR selection
	    // there either.
	    if(NetWorkerUtil.isNW81(getServiceProvider()) == false){
		instance.addAttr(bmr);
	    }
	    instance.addAttr(probing);
	    instance.addAttr(cloning);
	    updateDialogInstance(instance, groupDetailsDialog);
	}

	/**
	 * Replaces the dialog's object but keeps row selections: each table's selection is read by id
	 * before displayObject and set back afterwards, so a poll refresh keeps the chosen row.
	 */
	private void updateDialogInstance(GtObject instance, GwtDialog dlg){
	    // Get selections first
	    GtAttr waitingSelection = dlg.getPanel().getTableSelection("waiting_to_run", "id");
	    GtAttr runningSelection = dlg.getPanel().getTableSelection("currently_running", "id");
	    GtAttr successfulSelection = dlg.getPanel().getTableSelection("completed_successfully", "id"); 
	    GtAttr failedSelection = dlg.getPanel().getTableSelection("failed", "id");
	    GtAttr bmrSelection = null;
	    if(NetWorkerUtil.isNW81(getServiceProvider()) == false){
	 	bmrSelection = dlg.getPanel().getTableSelection("bmr_profiling", "id");
	    }
	    GtAttr cloneSelection = dlg.getPanel().getTableSelection("cloning", "id");
	    GtAttr probeSelection = dlg.getPanel().getTableSelection("probing", "id");
	    dlg.getPanel().displayObject(instance);
	    // now set the selection if it was previously made
	    if(waitingSelection != null)
		dlg.getPanel().setSelection("waiting_to_run", waitingSelection);
	    if(runningSelection != null)
		dlg.getPanel().setSelection("currently_running", runningSelection);
	    if(successfulSelection != null)
		dlg.getPanel().setSelection("completed_successfully", successfulSelection);
	    if(failedSelection != null)
		dlg.getPanel().setSelection("failed", failedSelection);
	    if(bmrSelection != null)
		dlg.getPanel().setSelection("bmr_profiling", bmrSelection);
	    if(cloneSelection != null)
		dlg.getPanel().setSelection("cloning", cloneSelection);
	    if(probeSelection != null)
		dlg.getPanel().setSelection("probing", probeSelection);
	    
	}
	/**
	 * Start time and status of the current run as recorded by updateLastStartTimeMeta;
	 * groupUpdated compares the node's values with them.
	 */
	long lastStartTime = 0;
	private String lastStatus = null;
	/**
	 * Refreshes the group or policy dialog from the node's selected row. After a new run, a status
	 * change or no earlier record, it schedules polling (unless polling is running or an earlier
	 * run is shown) and a refetch of earlier runs. It then fills the chosen run, status, duration
	 * and progress.
	 */
	public void groupUpdated() {
	    if (groupDetailsDialog == null)
		return;
	    ActivitiesNWServerNode node = ((ActivitiesNWServerNode)getSelection());
	    GtAttrList groupAl = null;
	    String startTime = null;
	    GtObject instance = null;
	    GtAttr lastRunAttr;
	    boolean clearCache = false;
	    GtValue lastRun = node.getSelectedGroupDPPolicyAttr("last_run_time");
	    GtValue statusCompleted = node.getSelectedGroupDPPolicyAttr("status_string");
	    // && binds tighter than ||, so this reads: a newer start time, or no recorded status, or a
	    // different status.
	    if(lastRun != null && lastRun.getTimeValue() > lastStartTime || lastStatus == null|| statusCompleted != null && !statusCompleted.toString().equals(lastStatus)){
		if(groupDetailsDialog != null &&  groupPolicyDetailsService == null && !prevGroupPolicyDetails){
		    clearCache = true;
		    // Polling starts in a later callback, which checks the dialog field again because the
		    // dialog may be closed by then.
		    getServiceProvider().invokeFromWithinCallback(new Runnable() {
			public void run() {
			    try {
				if(groupDetailsDialog != null)
				    startDetailsPolling(node,  node.getSelectedGroupDPPolicyAttr("name").getStringValue() );
			    } catch (Exception e) {
				Debug.println(0, "Error while starting polling: "+e.getMessage());
			    }
			}});
		}
		// Rebuilds the earlier runs and the chooser in a later callback. The dialog's chosen start
		// time is read first and set again after updateLastStartTimeMeta, so the chooser keeps the
		// chosen run.
		if(previousGroupPolicyRuns != null && previousGroupPolicyRunsUpdating == false){
		    previousGroupPolicyRunsUpdating = true;
		    getServiceProvider().invokeFromWithinCallback(new Runnable() {
			public void run() {
			    try {
				previousGroupPolicyRuns = getPreviousRunsInfo(node);
				GtObject localInstance = groupDetailsDialog.getPanel().getObject();
				String localStartTime = null;
				GtAttr lastRunAttr = localInstance.getAttrList().findAttr("last_run_time");
				if (lastRunAttr != null && lastRunAttr.getValueList() != null )
				    localStartTime = new String(lastRunAttr.getValueList().getFirstValue().getStringValue());
				updateLastStartTimeMeta(node, null, groupDetailsDialog);
				if(localStartTime != null){
				    localInstance.addAttr(new GtAttr("last_run_time", new GtValue(localStartTime)));
				    updateDialogInstance(localInstance, groupDetailsDialog);
				}
			    } catch (Exception e) {
				Debug.println(0, "Error while refreshing startTimes: "+e.getMessage());
			    }
			    previousGroupPolicyRunsUpdating = false;
			}});
		}
	    }
			
	    instance = groupDetailsDialog.getPanel().getObject();
	    // The job tables of the old run are removed so that the rows of the previous run are not
	    // shown until polling refills them. Before keystone the waiting and running rows come in
	    // the dialog's one answer, and stay.
	    if(clearCache){
		if(node.isKeystone()){
		    instance.removeAttribute("waiting_to_run");
		    instance.removeAttribute("currently_running");
		}
		instance.removeAttribute("completed_successfully");
		instance.removeAttribute("failed");
		instance.removeAttribute("cloning");
		instance.removeAttribute("bmr_profiling");
		instance.removeAttribute("probing");
	    }
			
	    // With an earlier-run map, the dialog keeps its chosen run while that start time is still
	    // a key and takes the row from the map. Otherwise it falls back to the current run, marked
	    // Long.MAX_VALUE, with the node's row.
	    if(previousGroupPolicyRuns != null){
		if(instance != null && instance.getAttrList() != null){
		    lastRunAttr = instance.getAttrList().findAttr("last_run_time");
		    if(lastRunAttr != null && lastRunAttr.getValueList() != null ){
			startTime = new String(lastRunAttr.getValueList().getFirstValue().getStringValue());
		    }
		}
		if(startTime != null && ! previousGroupPolicyRuns.containsKey(new Long(startTime)))
		    startTime = null;
		    
		String tmpStartTime = null;
		if(startTime != null && previousGroupPolicyRuns.containsKey(new Long(startTime)) ){ 
		    // Keep the old one
		    tmpStartTime = startTime;
		    groupAl= previousGroupPolicyRuns.get(new Long(startTime));
		} else { /* Take  most recent one */
		    if(lastRun != null && (lastRun.getTimeValue() != 0))
			tmpStartTime = Long.toString(Long.MAX_VALUE);
		    groupAl =    node.getSelectedGroupAttrList();
		}
		if(tmpStartTime != null)
		    instance.addAttr(new GtAttr("last_run_time", new GtValue(tmpStartTime)));
	    } else {
		// Without the map, as for groups before NW80, last_run_time takes the node's own time
		// value when it is non-zero.
		GtValue value = node.getSelectedGroupDPPolicyAttr("last_run_time");
		if (value != null && (value.getTimeValue() != 0)) {
		    instance.addAttr (new GtAttr ("last_run_time", value));
		}
		groupAl =    node.getSelectedGroupAttrList();
	    }
	    GtValue value = null;
	    if(groupAl != null)
		value = groupAl.findSingleValueForAttr("status_string");

	    // Known status strings map to localized labels, and any other non-null status shows as
	    // Unknown.
	    if (value != null) {
		String statusStr = I18N.JI18N(3933, "Unknown");
		if (value != null && "Running".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(3121, "Running");
		} else if (value != null && "Never run".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(16672, "Never run");
		} else if (value != null && "Interrupted".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(16549, "Interrupted");
		} else if (value != null && "Succeeded".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(16671, "Succeeded");
		} else if (value != null && "Failed".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(16548, "Failed");
		} else if (value != null && "Cloning".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(3145, "Cloning");
		} else if (value != null && "Probing".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(69803, "Probing");
		} else if (value != null && "Consolidating".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(16673, "Consolidating");
		}
		instance.addAttr(new GtAttr("completion status", new GtValue(statusStr)));
	    }
    
	    value = null;
	    if(groupAl != null) 
		value = groupAl.findSingleValueForAttr("duration");
	    if (value != null) {
		// The duration is formatted by DurationFormatter and shown as text.
		Format formatter = new DurationFormatter();
		if(groupAl != null){
		    GtValueList vltmp = new GtValueList();
		    vltmp.addValue(new GtValue(groupAl));
		    instance.addAttr(new GtAttr("duration", new GtValue(GtUtils.formatValue(value, formatter))));
		}
	    }

	    updateDialogInstance(instance, groupDetailsDialog);
	    value = null;
	    if(groupAl != null)
		value = groupAl.findSingleValueForAttr("percentage_complete");
	    // percentage_complete is sent as a meta update carrying a complete value, not as part of
	    // the displayed object.
	    if ( value != null ) {
		GtAttrList al = new GtAttrList();
		al.addAttr(new GtAttr("complete", value));
		GtAttr progress = new GtAttr("percentage_complete", new GtValue(al));
		groupDetailsDialog.updateMeta(progress);
	    }
	}

	/**
	 * Fills a clone dialog from the node's selected clone row: the last start when non-zero, a
	 * localized status, and the duration when the clones table has a selected row.
	 */
	public void cloneUpdated(GwtDialog dlg) {
	    if (dlg == null)
		return;
			
	    GtObject instance = dlg.getPanel().getObject();
	    ActivitiesNWServerNode node = ((ActivitiesNWServerNode)getSelection());
			
	    GtValue value = node.getSelectedCloneAttr("last start");
	    if (value != null && (value.getTimeValue() != 0)) {
		instance.addAttr (new GtAttr ("last start", value));
	    }		
	    // Clone rows report Successful where groups report Succeeded, and both map to the same
	    // label.
	    value = node.getSelectedCloneAttr("status_string");
	    if (value != null) {
		String statusStr = I18N.JI18N(3933, "Unknown");
		if (value != null && "Running".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(3121, "Running");
		} else if (value != null && "Never run".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(16672, "Never run");
		} else if (value != null && "Interrupted".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(16549, "Interrupted");
		} else if (value != null && "Successful".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(16671, "Succeeded");
		} else if (value != null && "Failed".equals( value.getStringValue() )) {
		    statusStr = I18N.JI18N(16548, "Failed");
		}
		instance.addAttr(new GtAttr("status_string", new GtValue(statusStr)));
	    }
			
	    value = node.getSelectedCloneAttr("duration");
	    if (value != null) {
		Format formatter = new DurationFormatter();
		GtAttr attr = node.getPanel().getSelection("clones");
		GtValue row;
		GtValueList values = attr.getValueList();
		if ( values != null && values.size() > 0 ) {
		    GtValueList vltmp = new GtValueList();
		    row = attr.getValueList().valueAt(0);
		    vltmp.addValue(row);
		    GtAttrList al = row.getAttrListValue();
		    instance.addAttr(new GtAttr("duration", new GtValue(GtUtils.formatValue(value, formatter))));
		}
	    }
	    updateDialogInstance(instance, dlg);
	}

	/**
	 * Returns true when the node's query finds at least one NSR client in the group with BMR set
	 * to Enabled; only the name is requested.
	 */
	private boolean hasBmrClients(ActivitiesNWServerNode node, String groupName)throws Exception {
	    GtAttrList queryAttributes = new GtAttrList();
	    queryAttributes.addAttr(new GtAttr("group", new GtValue(groupName)));
	    // BMR: "Enabled"
	    queryAttributes.addAttr(new GtAttr("BMR", new GtValue("Enabled")));
	    GtAttrList wantedAttributes = new GtAttrList();
	    wantedAttributes.addAttr(new GtAttr("name", 6));
	    GtObjectList res = node.performRapQuery("NSR client", queryAttributes, "networker/query_resources", wantedAttributes);
	    return res !=null && res.size() > 0;
	}

	/**
	 * Returns the first NSR group resource with this name, with its probe and clone settings, or
	 * null when none matches.
	 */
	private GtObject getGroupResource(ActivitiesNWServerNode node, String groupName) throws Exception{
	    GtAttrList queryAttributes = new GtAttrList();

	    queryAttributes.addAttr(new GtAttr("name", new GtValue(groupName)));
	    GtAttrList wantedAttributes = new GtAttrList();

	    wantedAttributes.addAttr(new GtAttr("name", 6));

	    wantedAttributes.addAttr(new GtAttr("probe based group", 6));

	    wantedAttributes.addAttr(new GtAttr("clones", 6));

	    GtObjectList res = node.performRapQuery("NSR group", queryAttributes, "networker/query_resources", wantedAttributes);
	    if ( res != null && res.size() > 0) {
		return (GtObject)res.get(0);
	    }
	    return null;
	}
	/**
	 * Removes the first component whose first attribute has the given name, ignoring case. The
	 * loop stops after one removal because removing shifts the later indices.
	 */
	private void removeSplitPane(GtAttr components, String name){
	    for (int i = 0; i < components.getValueList().size(); ++i) {
		GtValue val = (GtValue)components.getValueList().get(i);
		GtAttrList al = val.getAttrListValue();
		if (al != null && al.size() > 0) {
		    GtAttr attr = (GtAttr)al.get(0);
		    if (attr.getName().equalsIgnoreCase(name)) {
			components.getValueList().remove(i);
			break;
		    }
		}
	    }
	} 

	/**
	 * Asks the pollDetailsString service for one earlier run, identified by server, group or
	 * policy name, and job id.
	 */
	private GtObjectList getPreviousRunInfoDetails(String serverName, String groupName, String jobId) throws Exception{
	    GtObject query = new GtObject();
	    query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
	    query.addAttr(new GtAttr("poll_type_key", new GtValue(groupName)));
	    query.addAttr(new GtAttr("job id", new GtValue(jobId)));
	    GtObjectList res = getServiceProvider().sendMessage(pollDetailsString, query, pollDetailsString);
	    return res;
	}

	/**
	 * Builds the earlier runs of the selected group or policy from jobd, keyed by start time. Each
	 * entry holds a formatted start label, duration, status, 100 percent and job id. The newest
	 * run is removed because the chooser lists it as the current run. The map is empty when there
	 * is no last run or the query throws.
	 */
	private TreeMap<java.lang.Long, GtAttrList> getPreviousRunsInfo(ActivitiesNWServerNode node)throws Exception{
	    String serverName = node.getServiceProvider().getCurrentServer();
	    String groupName = node.getSelectedGroupDPPolicyAttr("name").getStringValue();
	    TreeMap<Long, GtAttrList> localPreviousGroupRuns =  new TreeMap<Long, GtAttrList>();
	    GtValue lastRun = node.getSelectedGroupDPPolicyAttr("last_run_time");
	    if (lastRun == null || (lastRun.getTimeValue() == 0) )
		return localPreviousGroupRuns;
	    GtObjectList res = null;
			
			
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("type", new GtValue("time")));
	    Format formatter = GtUtils.getDateFormatter(al, "basic_date");
	    try {
		GtObject query = new GtObject();
	
		query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("type", new GtValue(jobType)));
		queryAttrs.addAttr(new GtAttr("name", new GtValue(groupName)));
				
	
		query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
		
		//Set wanted attributes
		GtAttrList wantedAttrs = new GtAttrList();
		wantedAttrs.addAttr (new GtAttr("job id", 6));
		wantedAttrs.addAttr (new GtAttr("start time", 6));
		wantedAttrs.addAttr (new GtAttr("end time", 6));
		wantedAttrs.addAttr (new GtAttr(status, 6));

		query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));

		res = getServiceProvider().sendMessage("networker/jobd_query_job", query, "networker/jobd_query_job");
		String vi;
		String vf;
		for(int i = 0; res != null  && i< res.size(); i++){
		    GtAttrList attrList = new GtAttrList();

		    // The start time string is parsed to a Long for the key, and the label formats the
		    // same value as a time through basic_date.
		    vi = res.objectAt(i).getAttrList().getSingleValueForAttr("start time").getStringValue();
		    Long viL = new Long(vi);
		    GtValue timeVal = new GtValue();

		    timeVal.setTimeValue(new Integer(vi).intValue());
		    vf = GtUtils.formatValue(timeVal, formatter);
		    attrList.add(new GtAttr("display_domain", new GtValue(vf)));
		    GtValue tmpVal = res.objectAt(i).getAttrList().getSingleValueForAttr("end time");
		    long d = 0;
		    if (tmpVal != null && tmpVal.getStringValue() != null) {
			Long veL  = new Long(tmpVal.getStringValue());
			// Duration is end minus start, so 1000 to 1450 gives 450; without an end time it stays
			// 0.
			d = veL - viL;
		    }
		    attrList.add(new GtAttr("duration", new GtValue(d)));
		    String sts = "";
		    tmpVal = res.objectAt(i).getAttrList().getSingleValueForAttr(status);
		    if (tmpVal != null && tmpVal.getStringValue() != null) {
			// Progress reads total/success/fail|rest. 10/7/2|x gives Interrupted because 7+2 is
			// below 10; 10/8/2|x gives Failed; 10/10/0 gives Succeeded. Fewer than three parts
			// leaves the status empty.
			String s[]= tmpVal.getStringValue().split("/");
			if (s.length >= 3) {
			    int total = new Integer(s[0]);
			    int success = new Integer(s[1]);
			    String ss[] = s[2].split("\\|");
			    int fail = new Integer(ss[0]);
							
			    if (total > 0 && total > (success+fail) ) {
				sts = "Interrupted";
			    } else if (fail > 0) {
				sts = "Failed";
			    } else {
				sts = "Succeeded";
			    }
			}
		    }
		    attrList.add(new GtAttr("status_string", new GtValue(sts)));
		    attrList.add(new GtAttr("percentage_complete", new GtValue(100)));
					
		    GtValue jobId = res.objectAt(i).getAttrList().getSingleValueForAttr("job id");
		    attrList.add(new GtAttr("job id", jobId));
		    // Two jobs with the same start time keep only the one that comes later in the reply.
		    localPreviousGroupRuns.put(new Long(viL), attrList);
		}

		// lastKey is the newest start, so keys 1600, 1700 and 1800 leave 1600 and 1700.
		if(localPreviousGroupRuns.size() >0)
		    localPreviousGroupRuns.remove(localPreviousGroupRuns.lastKey());
	    } catch (Exception e) {
		// On an error the map is empty, so the chooser lists only the current run.
		Debug.println(0, e.getMessage());
		localPreviousGroupRuns =  new TreeMap<Long, GtAttrList>();
	    }
	    return localPreviousGroupRuns;
	}

	/* Builds the start time choices of the details dialog: into the given meta, or, without meta, as a meta update of the dialog */
	void updateLastStartTimeMeta(ActivitiesNWServerNode node, GtObject meta, GwtDialog dlg){
	    GtPath gtpath = GtPath.newInstance();
	    GtAttr domain = null;
	    GtAttr disp_domain = null;
	    GtAttr display_image = null;
	    // With meta, the chooser lists are appended inside that meta before the dialog exists;
	    // without it, fresh attributes are built and sent to the open dialog.
	    if(meta != null){
		domain = gtpath.selectFirstAttr(meta, "/attr_desc/last_run_time/domain");
		disp_domain = gtpath.selectFirstAttr(meta, "/attr_desc/last_run_time/display_domain");
		display_image = gtpath.selectFirstAttr(meta,"/attr_desc/last_run_time/display_image");
    		    
	    } else {
		domain = new GtAttr();
		disp_domain = new GtAttr();
		display_image = new GtAttr();
	    }
	    // Records the current start time and status for the change test in groupUpdated.
	    GtValue statusCompleted = node.getSelectedGroupDPPolicyAttr("status_string");
	    GtValue lastRun = node.getSelectedGroupDPPolicyAttr("last_run_time");
	    if(lastRun != null)
		lastStartTime = lastRun.getTimeValue();
	    if(statusCompleted != null)
		lastStatus = statusCompleted.toString();
	   
	    GtAttrList alf = new GtAttrList();
	    alf.addAttr(new GtAttr("type", new GtValue("time")));
	    Format formatter = GtUtils.getDateFormatter(alf, "basic_date");

	    // The current run comes first with value Long.MAX_VALUE, then earlier runs newest first;
	    // with no last run the lists stay empty. previousGroupPolicyRuns must be non-null on this
	    // path.
	    if (lastRun != null && (lastRun.getTimeValue() != 0)) {
		String vf = GtUtils.formatValue(lastRun, formatter);
		disp_domain.addValue(new GtValue(vf));
		domain.addValue(new GtValue(Long.toString(Long.MAX_VALUE)));
		if(statusCompleted != null)
		    display_image.addValue(statusCompleted);
	
		NavigableMap<Long, GtAttrList> map = previousGroupPolicyRuns.descendingMap();
		for (Map.Entry<Long, GtAttrList> entry :  map.entrySet()) {
		    Long startTime = entry.getKey();
		    GtAttrList al = entry.getValue();
		    disp_domain.addValue((GtValue) al.findAttr("display_domain").getValueList().elementAt(0));
		    domain.addValue(new GtValue(Long.toString(startTime.longValue())));
		    display_image.addValue((GtValue) al.findAttr("status_string").getValueList().elementAt(0));
		}
	    }
	    if(meta == null) {
		try{
		    // The flag makes gtActionPerformed skip this update's selection events. It is reset
		    // afterwards whether or not updateMeta throws.
		    startTimeMetaUpdating = true;
		    GtAttrList al = new GtAttrList();
		    domain.setName("domain");
		    al.addAttr(domain);
		    disp_domain.setName("display_domain");
		    al.addAttr(disp_domain);
		    display_image.setName("display_image");
		    al.addAttr(display_image);
		    GtAttr attr = new GtAttr("last_run_time", new GtValue(al));
		    dlg.updateMeta(attr);
		}catch (Exception e) {
		    Debug.println(0, "Error updating StartTime Meta: "+e.getMessage());
		}
		startTimeMetaUpdating = false;
		    
	    }
	}

	/**
	 * Opens the group details dialog when none is open. NW80 and later use one meta with the
	 * probing, BMR and cloning panes removed as needed, plus a run chooser. Earlier keystone
	 * servers use a jobd meta, and older servers get one fetched snapshot with OK only.
	 */
	void displayGroupDetails(ActivitiesNWServerNode node) {
	    // Switches the shared strings to group mode before anything queries or polls.
	    jobType =  "savegroup job";
	    pollDetailsString = "networker/poll_group_details";
	    detailsString = "group_details";
	    status = "savegrp progress";
	    GtValue value = node.getSelectedGroupDPPolicyAttr("name");
			
	    if (value != null && groupDetailsDialog == null) {
		try {
		    GtObject meta = null;
		    GtObject data = null;
		    String buttons[] = null;
		    String group = value.getStringValue();
		    /* Fetch previous run details only if we are talking to an 8.0 or later server */
		    if(node.isNW80()){
			previousGroupPolicyRuns = getPreviousRunsInfo(node);
		    }
		    GtObject instance = getFromDetailsCache(node.getSelectedGroupAttrList());
		    // Keystone servers start polling unless a cached copy says the run is complete.
		    if(node.isKeystone()  && ( instance == null || ! instance.getAttrList().findSingleValueForAttr(CACHED_STATE_COMPLETE_ATTR).getBooleanValue())){
			startDetailsPolling(node,  group);
		    }
		    GtPath gtpath = GtPath.newInstance();
		    boolean reportBmr = false;
		    if(node.isNW81() == false)
			reportBmr = hasBmrClients(node, group);
		    boolean reportProbing = false;
		    boolean reportCloning = false;
		    // Probing is shown when probe based group is True, and cloning unless clones is No, so
		    // a group that is not found gets neither.
		    GtObject groupRes = getGroupResource(node, group);
		    if (groupRes != null) {
			GtValue val = gtpath.selectFirstValue(groupRes, "probe based group");
			if (val != null && (val.getStringValue().equalsIgnoreCase("True"))) {
			    reportProbing = true;
			}
			val = gtpath.selectFirstValue(groupRes, "clones");
			if (val != null && !(val.getStringValue().equalsIgnoreCase("No")) ) {
			    reportCloning = true;
			}
		    }
		    // subkey names the layout variant in the preferences key. NW80 with cloning only gives
		    // +80-p-b, so each combination keeps its own saved layout.
		    String subkey = "";
		    if(node.isNW80()){
			subkey += "+80";
			if (node.isNW81() && reportCloning) {
			    buttons = groupDetailsCloneButtons;
			} else { 
			    buttons = groupDetailsKeystoneButtons;
			}
			meta = Util.getGuiMetaObject(ActivitiesNWProxyActions.class, "/oily/nwadmin/meta", "jobd_group_details_bmr_prb_cln");
			/* Patch meta file here based on reportBmr, reportProbing */
			GtAttr comps = GtPath.newInstance().selectFirstAttr(meta, "/display_desc/attribute_display/components/tables_panel/components");
			if (!reportProbing) {
			    removeSplitPane(comps, "probing");
			    subkey += "-p";
			}

			if (!reportBmr) {
			    removeSplitPane(comps, "bmr_profiling");
			    subkey += "-b";
			}
			if(!reportCloning){
			    removeSplitPane(comps, "cloning");
			    subkey += "-c";
			}

			// With both the probing and BMR panes present, the six tables are set to 4 rows each.
			if (reportProbing && reportBmr) {
			    GtValue val;
			    val = GtPath.newInstance().selectFirstValue(meta, "/display_desc/attribute_display/components/tables_panel/components/probing/rows");
			    val.setIntValue(4);
			    val = GtPath.newInstance().selectFirstValue(meta, "/display_desc/attribute_display/components/tables_panel/components/bmr_profiling/rows");
			    val.setIntValue(4);
			    val = GtPath.newInstance().selectFirstValue(meta, "/display_desc/attribute_display/components/tables_panel/components/waiting_to_run/rows");
			    val.setIntValue(4);
			    val = GtPath.newInstance().selectFirstValue(meta, "/display_desc/attribute_display/components/tables_panel/components/currently_running/rows");
			    val.setIntValue(4);
			    val = GtPath.newInstance().selectFirstValue(meta, "/display_desc/attribute_display/components/tables_panel/components/completed_successfully/rows");
			    val.setIntValue(4);
			    val = GtPath.newInstance().selectFirstValue(meta, "/display_desc/attribute_display/components/tables_panel/components/failed/rows");
			    val.setIntValue(4);
			}
			// Fills the chooser inside meta. groupDetailsDialog is still null here and is not used
			// on this path.
			updateLastStartTimeMeta(node, meta, groupDetailsDialog);
		    } else if(node.isKeystone()) {
			subkey += "+k";
			buttons = groupDetailsKeystoneButtons;
			meta = Util.getGuiMetaObject(ActivitiesNWProxyActions.class, "/oily/nwadmin/meta", reportBmr ? "jobd_group_details_bmr" : "jobd_group_details");
		    } else {
			data = ActivitiesNWGroupActions.getGroupDetailsData(node);
			buttons = groupDetailsButtons;
			meta = Util.getGuiMetaObject(ActivitiesNWProxyActions.class, "/oily/nwadmin/meta", "group_details");
		    }
		    Object[] arguments = {group};
		    groupDetailsDialog = new GwtDialog(node.getServiceProvider(),
			    GstMessageFormat.format(I18N.JI18N(17280, "{0} Details"), arguments),
			    false, null, buttons, GwtDialog.messageDialogButtons, null, GwtDialog.OK_BUTTON, this,
			    meta, data, null, null, "group_details"+subkey, null);
		    // Messages and clone details stay off until a single row with messages, or a cloning
		    // row, is selected.
		    groupDetailsDialog.setButtonEnabled(SHOW_MESSAGES_BUTTON, false);
		    groupDetailsDialog.setButtonEnabled(SHOW_CLONE_DETAILS_BUTTON, false);
		    groupDetailsDialog.show();
		    // Cached content is shown before groupUpdated fills in status and chooser state.
		    if(instance != null)
			updateDialogInstance(instance, groupDetailsDialog);
		    groupUpdated();
		} catch (Exception e) {
		    GwtDialog.exceptionDialog(node.getServiceProvider(), e);
		}
	    }
	}
	/**
	 * Registers this action as observer of detailsString on the current server, then starts a
	 * PollService for the named group or policy; replies arrive through updateChanged.
	 */
	void startDetailsPolling(ActivitiesNWServerNode node, String name) throws Exception{
	    node.getServiceProvider().registerObserver(detailsString, node.getServiceProvider().getCurrentServer(), this);
	    groupPolicyDetailsService = new PollService(node.getServiceProvider(), detailsString, name, "NetWorker", detailsString, node.getServiceProvider().getCurrentServer());
	    groupPolicyDetailsService.start();
	}

	/**
	 * Policy counterpart of displayGroupDetails. The shared strings switch to policy mode, and
	 * earlier runs are fetched on any server. Polling starts unless the cache says the run is
	 * complete, without checking isKeystone.
	 */
	void displayDPPolicyDetails(ActivitiesNWServerNode node) {
	    jobType =  "policy job";
	    pollDetailsString = "networker/poll_data_protection_policy_details";
	    detailsString = "data_protection_policy_details";
	    status = "activity progress";
	    GtValue value = node.getSelectedGroupDPPolicyAttr("name");
			
	    if (value != null && groupDetailsDialog == null) {
		try {
		    GtObject meta = null;
		    GtObject data = null;
		    String buttons[] = null;
		    String policy = value.getStringValue();
		    previousGroupPolicyRuns = getPreviousRunsInfo(node);
		    GtObject instance = getFromDetailsCache(node.getSelectedGroupAttrList());
		    if ( instance == null || ! instance.getAttrList().findSingleValueForAttr(CACHED_STATE_COMPLETE_ATTR).getBooleanValue()) 
			startDetailsPolling(node,  policy);
		    // The chooser is filled in a later callback, which reads groupDetailsDialog when it
		    // runs; the field is assigned further down in this method.
		    getServiceProvider().invokeFromWithinCallback(new Runnable() {
			public void run() {
			    try {
				updateLastStartTimeMeta(node, null, groupDetailsDialog);
			    } catch (Exception e) {
				Debug.println(0, "Error while refreshing startTimes: "+e.getMessage());
			    }
			}});
				
		    meta = Util.getGuiMetaObject(ActivitiesNWProxyActions.class, "/oily/nwadmin/meta", "jobd_data_protection_policy_details");
		    buttons = dpPolicyDetailsButtons;
		    // On NW81 the clone details button is offered as well
		    if(node.isNW81()){
			buttons = groupDetailsCloneButtons;
		    }
		    Object[] arguments = {policy};
			    
		    groupDetailsDialog = new GwtDialog(node.getServiceProvider(),
			    GstMessageFormat.format(I18N.JI18N(95917, "{0} VMware Protection Policy Details"), arguments),
			    false, null, buttons, GwtDialog.messageDialogButtons, null, GwtDialog.OK_BUTTON, this,
			    meta, data, null, null, "dppolicy_details", null);
		    groupDetailsDialog.setButtonEnabled(SHOW_MESSAGES_BUTTON, false);
		    groupDetailsDialog.setButtonEnabled(SHOW_CLONE_DETAILS_BUTTON, false);
		    groupDetailsDialog.show();
		    if(instance != null)
			updateDialogInstance(instance, groupDetailsDialog);
		    groupUpdated();
		} catch (Exception e) {
		    GwtDialog.exceptionDialog(node.getServiceProvider(), e);
		}
	    }
	}


	/**
	 * Opens one clone details dialog from the clones table, with OK and Refresh; Refresh is
	 * handled in gtActionPerformed.
	 */
	void displayCloneDetails(ActivitiesNWServerNode node) {
	    GtValue name = node.getSelectedCloneAttr("name");
	    if (name != null && cloneDetailsDialog == null) {
		try {
		    GtObject meta = null;
		    GtObject data = null;
		    String buttons[] = null;
		    String clone = name.getStringValue();
						
		    data =   ActivitiesNWCloneActions.getCloneDetailsData(node);
		    buttons = cloneDetailsButtons;
		    meta = Util.getGuiMetaObject(ActivitiesNWProxyActions.class, "/oily/nwadmin/meta", "clone_details");
		    Object[] arguments = {clone};
		    GwtDialog dialog = new GwtDialog(node.getServiceProvider(),
			    GstMessageFormat.format(I18N.JI18N(17280, "{0} Details"), arguments),
			    false, null, buttons, GwtDialog.messageDialogButtons, null, GwtDialog.OK_BUTTON, this,
			    meta, data, null, null, node.getPreferencesKey(), "clone_details");
	
		    cloneDetailsDialog  = dialog;
		    cloneDetailsDialog.show();
		    cloneUpdated(cloneDetailsDialog);
		} catch (Exception e) {
		    GwtDialog.exceptionDialog(node.getServiceProvider(), e);
		}
	    }
	}

	/**
	 * Shows an archive request's details and keeps the details text in arcreqText for Save. No
	 * dialog opens when the row has no name.
	 */
	void displayArchiveReqDetails(ActivitiesNWServerNode node) {
	    arcreqText = null;
	    try {
		String archivereq = null;
		GtObject meta = ActivitiesNWArchiveReqActions.getArchiveReqDetailsMeta(node);
		GtObject data = ActivitiesNWArchiveReqActions.getArchiveReqDetailsData(node);
		
		arcreqText = data.getAttrList().getSingleValueForAttr("details").getStringValue();
		GtValue value = node.getSelectedArchiveReqAttr("name");
		if (value != null) 
		{
		    archivereq = value.getStringValue();
		    String[] actionButtons = new String[2];
		    actionButtons[0] = GwtDialog.CLOSE_BUTTON;
		    actionButtons[1] = ActivitiesNWArchiveReqActions.SAVE_BUTTON;
		    String[] closeButtons = new String[1];
		    closeButtons[0] = GwtDialog.CLOSE_BUTTON;
		    Object[] arguments = {archivereq};
		    GwtDialog dialog = new GwtDialog(node.getServiceProvider(),
			    GstMessageFormat.format(I18N.JI18N(17280, "{0} Details"), arguments), false, null,
			    actionButtons, closeButtons, null, GwtDialog.CLOSE_BUTTON, this, meta, data);
		    dialog.show();
		}
	    } catch (Exception e) {
		GwtDialog.exceptionDialog(node.getServiceProvider(), e);
	    }
	}

	/**
	 * Same as the archive request view, for operation status. The details text is passed through
	 * removeUnwantedCharacter with a backslash, and the result replaces the shown text and is kept
	 * for Save.
	 */
	void displayOpStatusDetails(ActivitiesNWServerNode node) {
	    opStatusText = null;
	    try {
		String opstat = null;
		GtObject meta = ActivitiesNWOpStatusActions.getOpStatusDetailsMeta();
		GtObject data = ActivitiesNWOpStatusActions.getOpStatusDetailsData(node, node.getText(), node.getSelectedOpStatusAttr("operation instance"));
		
		String tmpStr = (data.getAttrList().getSingleValueForAttr("details")).getStringValue();
		opStatusText = ActivitiesNWOpStatusActions.removeUnwantedCharacter('\\',tmpStr);
		
		if(opStatusText != null)
		    (data.getAttrList().getSingleValueForAttr("details")).setStringValue(opStatusText);

		GtValue value = node.getSelectedOpStatusAttr("name");
		if (value != null) 
		{
		    opstat = value.getStringValue();
		    String[] actionButtons = new String[2];
		    actionButtons[0] = GwtDialog.CLOSE_BUTTON;
		    actionButtons[1] = ActivitiesNWOpStatusActions.SAVE_BUTTON;
		    String[] closeButtons = new String[1];
		    closeButtons[0] = GwtDialog.CLOSE_BUTTON;
		    Object[] arguments = {opstat};
		    GwtDialog dialog = new GwtDialog(node.getServiceProvider(),
			    GstMessageFormat.format(I18N.JI18N(17280, "{0} Details"), arguments), false, null,
			    actionButtons, closeButtons, null, GwtDialog.CLOSE_BUTTON, this, meta, data);
		    dialog.show();
		}
	    } catch (Exception e) {
		GwtDialog.exceptionDialog(node.getServiceProvider(), e);
	    }
	}

	/**
	 * Sets completion status from job state. UNKNOWN or a missing state gives Unknown,
	 * CREATED/QUEUED/STARTED give Waiting to Run, SESSION ACTIVE/ACTIVE give Running, and
	 * CANCELLED gives Cancelled. COMPLETED maps its completion status to Succeeded, Unknown or
	 * Failed, and stays Unknown when there is none.
	 */
	void patchStatusAttr(GtAttrList alist) {
	    String status = I18N.JI18N(3933, "Unknown");
	    GtValue val = alist.getSingleValueForAttr("job state");
	    if (val == null) {
		alist.addAttr(new GtAttr("completion status", new GtValue(status)));
		return;
	    }
	    String state = val.getStringValue();
	    if (state.equals("UNKNOWN")) {
		/* unknown */
	    }
	    else if (state.equals("CREATED") || state.equals("QUEUED") ||
		    state.equals("STARTED"))
	    {
		/* waiting */
		status = I18N.JI18N(16788, "Waiting to Run");
	    }
	    else if (state.equals("SESSION ACTIVE") || state.equals("ACTIVE"))
	    {
		/* running */
		status = I18N.JI18N(3121, "Running");
	    }
	    else if (state.equals("CANCELLED"))
	    {
		/* cancelled */
		status = I18N.JI18N(367, "Cancelled");
	    }
	    else if (state.equals("COMPLETED"))
	    {
		/* completed */
		val = alist.getSingleValueForAttr("completion status");
		if (val != null)
		{
		    // Raw and localized values are both accepted, so patching a row twice leaves Succeeded
		    // and Unknown unchanged.
		    if (val.getStringValue().equalsIgnoreCase("succeeded") ||
			    val.getStringValue().equals(I18N.JI18N(16671, "Succeeded")))
			status = I18N.JI18N(16671, "Succeeded");
		    else if (val.getStringValue().equalsIgnoreCase("unknown") ||
			    val.getStringValue().equals(I18N.JI18N(3933, "Unknown")))
			status = I18N.JI18N(3933, "Unknown");
		    else
			status = I18N.JI18N(16548, "Failed");
		}
	    }

	    // An existing completion status is changed in place; otherwise the attribute is added.
	    val = alist.getSingleValueForAttr("completion status");
	    if (val == null)
		alist.addAttr(new GtAttr("completion status", new GtValue(status)));
	    else
		val.setStringValue(status);
	}

    }
}
