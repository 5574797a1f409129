/*
 * Drives a monitoring view of one server's activity: it polls the server, sorts the reply into
 * tables for groups, clones, sessions, devices, log, alerts, archive requests and operation
 * status, and shows them in two docking panels that the user can move tables between. Poll
 * responses arrive through updateChanged, which rebuilds polledData, derives the per-type session
 * tables and the reduced device list, redisplays the panel and restores each table's selection.
 * Panel meta is loaded once in getDetailsMetaInfo and edited to match the server version before
 * display. Table events set currentSelectedTable, and the details toolbar is recomputed from the
 * selected row's status on each change. Data Domain managed events are merged into the alerts
 * table from a static object shared by all instances.
 */
package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gems.enterprise.EnterpriseRootFolderNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.ChangeSubject;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.GDockingPanel;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtAttrListPanel;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerServerNode;
import COM.ralvarex.networkerold.devices.DevicesNWDataDomainFolder;
import COM.ralvarex.rpc.nulong_t;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.print.PrintService;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;

/**
 * Polled NetWorker Server Node.
 *
 */
public class ActivitiesNWServerNode
       extends NetWorkerServerNode
       implements ChangeSubject, ServiceProvider.GetTaskMonitorViewActions {

	/**
	 * Latest converted poll result; its attribute list holds one attribute per table, and
	 * handleSessionInfo and filterDeviceData rewrite it in place before it is displayed.
	 */
	GtObject	polledData;
	/**
	 * Static, so every instance sees the same converted Data Domain alerts; each node filters a
	 * copy down to its own Data Domain servers through getDataDomainAlerts before merging.
	 */
	static GtObject dataDomainAlertsData = null;
	/**
	 * Data Domain servers known to this node, set by the managed-event callback in updateChanged
	 * and reused on later polls to filter the shared alerts.
	 */
	TreeSet<String> dataDomainServersList = null;
	/**
	 * Name of the table that last raised an event, as reported by the table sign-on listener; null
	 * until any table event arrives, and the details action logic keys off it.
	 */
	String		currentSelectedTable = null;

	/**
	 * The Activities docking panel, captured when it sends info_signed_on through the table
	 * sign-on listener.
	 */
	GDockingPanel dockingPanel = null;
	/**
	 * The task monitor docking panel, captured when the frame-selection action built with
	 * isTaskMonitorPanel true gets info_signed_on.
	 */
	GDockingPanel taskMonitoringPanel = null;

	/**
	 * Tables by name, filled on info_signed_on, so a later selection change on a dock can call
	 * tableSignedOn again for the same table object.
	 */
	Hashtable<String, TableGtAttrDisplay> tableCache;
	// simple LRU cache of group policy details
	LinkedHashMap<String, GtObject> groupPolicyDetailsCache;
	/**
	 * Built lazily on the first nodeSelected and rebuilt by resetMeta.
	 */
	GtObjectPanel monitorTaskPanel = null;

	/**
	 * Cached panel meta; once set, getDetailsMetaInfo returns it without reloading, and resetMeta
	 * passes it back to rebuild the panels.
	 */
	GtObject activitiesMeta = null;
    /**
     * Built once on the first getViewActions call and reused, so version checks made then fix
     * which view entries exist for the node's lifetime.
     */
    Vector<BasicAction> viewActions = null;
    /**
     * Set after the first selection of the archive_requests dock, so the extra notify and direct
     * poll for archive requests run only once per node.
     */
    boolean     archiveReqPolled = false;

    /**
     * The last* pair holds the device column flags from the previous filterDeviceData run; when
     * either differs from the current pair, the device meta is rebuilt and the panels are reset.
     */
    boolean     lastHasLogicalName = false;
    boolean     lastHasHardwareID= false;
    boolean     hasLogicalName = false;
    boolean     hasHardwareID= false;

    /**
     * User preference key holding the names of the frames placed in the task monitor panel; a null
     * value means no preference has been saved yet.
     */
    public static final String GTA_PREF_TASK_MONITOR_LIST = "task_monitor_list";
    /**
     * Sentinel stored when the task monitor panel holds no frames, so an empty panel can be told
     * apart from a never-saved preference; makeTaskMonitorPanel skips it.
     */
    private static final String EMPTY = "empty";

	/**
	 * Appended to the node's preference key to give the task monitor panel its own preference
	 * path.
	 */
	private static final String MON_TSK_PNL_PREFERENCE_KEY = "/MonitorTaskPanel";

	public static final String GET_CLOG_BUTTON = I18N.JI18N( 141949, "Get Full Log" );
	/**
	 * Dialog buttons used by showMessagesForRow when the server is at version 8.1, adding Get Full
	 * Log ahead of the usual print, save and OK.
	 */
	public static String [] messageDialogButtons81 = new String[] {
		GET_CLOG_BUTTON, GwtDialog.PRINT_BUTTON, GwtDialog.SAVE_BUTTON,
		GwtDialog.OK_BUTTON
	};

	/**
	 * Leaves tableCache, gtActions and the group policy cache unset and registers nothing; only
	 * the two-argument constructor wires the node to the provider.
	 */
	public ActivitiesNWServerNode() {
	}

	/**
	 * constructor
	 * @param rootNode
	 * @param provider
	 */
	public ActivitiesNWServerNode(RootNavigationNode rootNode, ServiceProvider provider) {
		// Registers this node as the subject for activity change events on the current server and
		// as observer of font and Data Domain managed-event notices; nodeDestroyed undoes the same
		// three registrations.
		super(rootNode, provider);

		// register for change notification
		provider.registerSubject("server_activities_ex",
				provider.getCurrentServer(), this);
		provider.registerObserver("font family override", null, this);
		provider.registerObserver("datadomain_managed_event", null, this);

		// Six attribute-level listeners: the Activities frame selection handler, then row handlers
		// for the groups, archive request, operation status and clone tables, plus the table
		// sign-on handler that tracks currentSelectedTable.
		gtActions = new BasicGtAction[6];
		gtActions[0] = new ActivitiesNWDockableFrameSelectionGtAction(false);
        gtActions[1] = new ActivitiesNWGroupDPPolicySelectionGtAction();
        gtActions[2] = new ActivitiesNWArchiveReqSelectionGtAction();
        gtActions[3] = new ActivitiesNWOpStatusSelectionGtAction();
        gtActions[4] = new ActivitiesNWTableSignOnGtAction();
        gtActions[5] = new ActivitiesNWCloneSelectionGtAction();
		tableCache = new Hashtable<String, TableGtAttrDisplay>();
		// Access-ordered map whose removeEldestEntry drops the least recently used entry once an
		// insert makes the size 11, so at most 10 entries stay; for example an eleventh distinct
		// key evicts the entry untouched longest.
		groupPolicyDetailsCache = new LinkedHashMap<String, GtObject>(10, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry eldest) {
				return this.size() > 10;
			}
		};
	}

	/**
	 * The task monitor panel is created lazily the first time the node is selected, after the base
	 * class has built the Activities panel it draws frames from.
	 */
	public void nodeSelected() {
		super.nodeSelected();
		if (monitorTaskPanel == null)
			makeTaskMonitorPanel();
	}

	/**
	 * Depth-first search through the container tree; returns the first GtAttrListPanel found in
	 * component order, or null when there is none.
	 */
	public GtAttrListPanel findAttrListPanel( Container panel ) {
		for( int i = 0; i < panel.getComponentCount(); i++ ){
			Component comp = panel.getComponent( i );
			if ( comp instanceof GtAttrListPanel )
				return (GtAttrListPanel)comp;
			else if ( comp instanceof Container ) {
				GtAttrListPanel child = findAttrListPanel( (Container)comp );
				if ( child != null )
					return child;
			}
		}
		return null;
	}

    /**
     * Fills the caller's vector with the task monitor view entries and marks each as selected when
     * its menuKey is a frame currently visible in the task monitor panel; needs
     * taskMonitoringPanel to be set already.
     */
    public String getViewActions( Vector<BasicAction> actions )
    {
    	// The clones entry is added only for servers at 7.6.1 or later and the synthetic full
    	// entry only for 8.0 or later, matching the tabs getDetailsMetaInfo keeps.
    	if ( viewActions == null ) {
    		viewActions = new Vector<BasicAction>();
    		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewGroupsAction());
    		if (isNW761()) {
        		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewClonesAction());
    		}
    		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewAllSessionsAction());
    		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewSaveSessionsAction());
    		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewCloneSessionsAction());
    		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewRecoverSessionsAction());
    		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewBrowseSessionsAction());
    		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewDevicesAction());
    		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewLogsAction());
    		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewAlertsAction());
    		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewOpStatusAction());
    		viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewArchiveAction());
    		if (isNW80()) {
    			viewActions.add( new ActivitiesNWServerNode.TaskMonitorViewSyntheticFullSessionsAction());
    		}
    	}

    	// mark the enabled actions.
    	actions.addAll( viewActions );

		{
			// Every element of the vector is cast to TaskMonitorViewGroupsAction, so the vector is
			// expected to hold only those view entries; for example with frames log and alerts
			// visible, only the Logs and Alerts entries end up selected.
			DockingManager mgr = taskMonitoringPanel.getDockingManager();
			String[] keys = mgr.getAllVisibleFrameKeys();

			List<String> names = Arrays.asList( keys );
			for( int i=0; i < actions.size(); i++ ) {
				TaskMonitorViewGroupsAction action = (TaskMonitorViewGroupsAction) actions.get( i );
				action.setSelected( names == null ? false : names.contains( action.menuKey ));
			}
		}
    	return  NetWorkerConstants.GTV_TASK_MONITORING;
    }

	/**
	 * Builds the task monitor panel and moves frames into it from the Activities docking panel,
	 * either the default log and alerts pair on first use or the saved list of frame names, then
	 * hands the panel to the service provider.
	 */
	public void makeTaskMonitorPanel() {

		monitorTaskPanel = new GtObjectPanel( getTaskMonitorMeta(), getServiceProvider(),
											  getPreferencesKey()+ MON_TSK_PNL_PREFERENCE_KEY );
		// monPanel is the task monitor's attribute list panel and taskPanel the Activities one;
		// the latter later serves as proxy so the task monitor tables can read display names from
		// it.
		GtAttrListPanel monPanel = findAttrListPanel( monitorTaskPanel );
		GtAttrListPanel taskPanel = findAttrListPanel( getPanel() );

		// A second frame-selection listener, flagged as the task monitor one, so dataChanged
		// events from this panel save the frame list preference and its info_signed_on sets
		// taskMonitoringPanel.
		ActivitiesNWDockableFrameSelectionGtAction action = new ActivitiesNWDockableFrameSelectionGtAction( true );
		monitorTaskPanel.addGtActionListener( action.getGtAttrName(), action );

		// load user preference for which task monitor panels to show
		GtValueList names = getServiceProvider().getUserPref( 0, GTA_PREF_TASK_MONITOR_LIST );
		// No saved preference means first use: log and alerts are moved out of the Activities
		// panel as the default task monitor contents.
		if ( names == null ) {
			// copy the docking frames on the activties panel to the task monitor panel
			DockableFrame logFrame = dockingPanel.getDockingManager().getFrame("log");
			dockingPanel.getDockingManager().removeFrame( "log" );
			taskMonitoringPanel.getDockingManager().addFrame( logFrame );

			DockableFrame alertFrame = dockingPanel.getDockingManager().getFrame("alerts");
			dockingPanel.getDockingManager().removeFrame( "alerts" );
			taskMonitoringPanel.getDockingManager().addFrame( alertFrame );
			// we need loadFrame() otherwise there is a precondition check issue with log/alert frame
			// which are dynamically loaded. we need to process the dynamic frame before the Order_top layout is applied.
			taskMonitoringPanel.loadFrames();

			// A frame not docked after loading has its Show menu action fired so it becomes
			// visible; this runs for log and alerts separately.
			if ( logFrame != null && logFrame.isDocked() == false ) { // if has logs
				getRootNode().getNodeActionForNode( this.getClass(), ActivitiesNWServerNode.ShowLogsAction.class ).actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, NetWorkerConstants.GTV_TAB_LOG ));
			}
			if ( alertFrame != null && alertFrame.isDocked() == false )  { // if has alerts
				getRootNode().getNodeActionForNode( this.getClass(), ActivitiesNWServerNode.ShowAlertsAction.class ).actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, NetWorkerConstants.GTV_TAB_ALERTS ));
			}
			// Places the alerts frame relative to the log frame in the task monitor panel before
			// the layout is saved.
			taskMonitoringPanel.getDockingManager().moveFrame( "alerts", "log", 4 );

            // save these to take effect within the monitoringTaskPanel
		    taskMonitoringPanel.savePreferences();

		}
		else {
			// Restores a saved layout by moving each named frame; the EMPTY sentinel marks a saved
			// but empty panel and is not a frame name.
			for( int i=0; i < names.size(); i++ ) {
				String key = names.valueAt( i ).getStringValue();
				if ( key.equals( EMPTY ))
					continue;
				DockableFrame frame = dockingPanel.getDockingManager().getFrame( key );
				dockingPanel.getDockingManager().removeFrame( key );
				taskMonitoringPanel.getDockingManager().addFrame( frame ); //move this frame to the monitor task panel
			}
			// to have the last move take effect
			taskMonitoringPanel.loadFrames();
		}
		// set this so we can get the display_name from the proxy panel (the one used in Activities Node)
		monPanel.setProxyAttrDisplays( taskPanel );

		// set the task monitor panel components to the service provider
		getServiceProvider().setTaskMonitoringContents( monitorTaskPanel, this );

	}

	/**
	 * Tears down listeners and docking state on both panels before rebuilding from the given meta,
	 * then builds a fresh task monitor panel so frames are moved again from the rebuilt Activities
	 * panel.
	 */
	public void resetMeta( GtObject meta ) {
		cleanupDockingPanels();

		// rebuilding the docking panel
		getPanel().resetMeta( meta, null );

		makeTaskMonitorPanel();
	}

	/**
	 * Always true for this node.
	 */
	public boolean ignoreDiagnosticMode() {
		return true;
	}

	/**
	 * Minimal meta for the task monitor: a docking pane with no components and no scroll bars, to
	 * be filled by moving frames in.
	 */
	private GtObject getTaskMonitorMeta() {
		GtObject meta = new GtObject();
		GtAttrList display = new GtAttrList();
		GtAttrList components = new GtAttrList();

		components.addAttr( new GtAttr( "components" ));
		components.addAttr( new GtAttr( "panel_type", new GtValue( "docking_pane" )));
		components.addAttr( new GtAttr( "scrollbars", new GtValue( "no" )));

		display.addAttr( new GtAttr( "attribute_display", new GtValue( components )));
		meta.addAttr( new GtAttr( "display_desc", new GtValue( display )));
		return meta;
	}

	/**
	 * when this node is destroy due to:
	 *		- stop monitoring
	 *		- server disconnect
	 */
	public void nodeDestroyed() {
		// Cleans up the panels first, then unregisters the subject and both observers registered
		// by the two-argument constructor.
		super.nodeDestroyed();

		cleanupDockingPanels();

		getServiceProvider().unregisterSubject( "server_activities_ex",
				getServiceProvider().getCurrentServer() );
		getServiceProvider().unregisterObserver("font family override", null, this);
		getServiceProvider().unregisterObserver("datadomain_managed_event", null, this);

	}

	public void cleanupDockingPanels() {
		// Panels not built yet are skipped; called from nodeDestroyed and resetMeta.
		if (monitorTaskPanel != null)
			monitorTaskPanel.removeAllGtActionListeners();
		if (getPanel() != null)
			getPanel().removeAllGtActionListeners();
		if (dockingPanel != null)
			dockingPanel.cleanupPanel();
		if (taskMonitoringPanel != null)
			taskMonitoringPanel.cleanupPanel();

	}

    /**
     * The list depends on server version: Show Clones only at 7.6.1 or later and Show Synthetic
     * Full Sessions only at 8.0 or later; Reset to Default is always last.
     */
    public Class[] getNodeActionClasses() {

    	ArrayList<Class<? extends BasicAction>> list = new ArrayList<Class<? extends BasicAction>>();
    	list.add( TableGtAttrDisplay.ChooseColumnsAction.class );
    	list.add( ActivitiesNWJobActions.ActivitiesNWJobShowHistoryAction.class );
    	list.add( ActivitiesNWServerNode.ShowGroupsAction.class );
    	if (isNW761()) {
        	list.add( ActivitiesNWServerNode.ShowClonesAction.class );
    	}
    	list.add( ActivitiesNWServerNode.ShowAllSessionsAction.class );
    	list.add( ActivitiesNWServerNode.ShowSaveSessionsAction.class );
    	list.add( ActivitiesNWServerNode.ShowCloneSessionsAction.class );
    	list.add( ActivitiesNWServerNode.ShowRecoverSessionsAction.class );
		if (isNW80()) {
	    	list.add( ActivitiesNWServerNode.ShowSyntheticFullSessionsAction.class );
		}
    	list.add( ActivitiesNWServerNode.ShowBrowseSessionsAction.class );
    	list.add( ActivitiesNWServerNode.ShowDevicesAction.class );
    	list.add( ActivitiesNWServerNode.ShowLogsAction.class );
    	list.add( ActivitiesNWServerNode.ShowAlertsAction.class );
    	list.add( ActivitiesNWServerNode.ShowOpStatusAction.class );
    	list.add( ActivitiesNWServerNode.ShowArchiveAction.class );
		list.add( ActivitiesNWServerNode.ResetToDefaultAction.class );

    	Class[] classes = new Class[ list.size() ];
        classes = list.toArray( classes );
		return classes;
    }

    /**
     * All seven details action classes are always returned; which of them become enabled is
     * decided per selection in detailsActionsToEnable.
     */
    public Class[] getDetailsActionClasses() {
    	Class[] classes = new Class[7];
		classes[0] = ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class;
		classes[1] = ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class;
		classes[2] = ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class;
		classes[3] = ActivitiesNWProxyActions.ActivitiesNWSupplyInputProxyAction.class;
		classes[4] = ActivitiesNWGroupActions.ActivitiesNWRestartGroupAction.class;
		classes[5] = ActivitiesNWArchiveReqActions.ActivitiesNWArchiveReqScheduleAction.class;
		classes[6] = ActivitiesNWArchiveReqActions.ActivitiesNWDisableArchiveReqAction.class;
		return classes;
    }

    /**
     * The six listeners built in the constructor; null when the no-argument constructor was used.
     */
    public BasicGtAction[] getDetailsGtActions() {
    	return gtActions;
    }

    /**
     * Picks the enabled details actions from the selected table: groups rows choose between data
     * protection policy and group rules on 8.1, archive, op status and clone rows have their own
     * rules, and session tables offer only Stop when the job is stoppable. Returns null when no
     * table is selected, the table has no rule, or a session job cannot be stopped.
     */
    public BasicAction[] detailsActionsToEnable() {
    	BasicAction[] actions = null;

    	if (currentSelectedTable != null) {
    		if (currentSelectedTable.equals("groups")) {
    			// On 8.1 a groups row whose nw_entity_type is the data protection policy string
    			// uses the policy rules; any other row, or an older server, uses the group rules.
    			if (isNW81() &&
    				getSelectedGroupDPPolicyAttr("nw_entity_type") != null &&
    				getSelectedGroupDPPolicyAttr("nw_entity_type").getStringValue().equals("data protection Policy")) {
    				actions = dpPolicyDetailsActionsToEnable();
    			} else {
    				actions = groupDetailsActionsToEnable();
    			}
    		} else if (currentSelectedTable.equals("archive_requests")) {
    			actions = archivereqDetailsActionsToEnable();
    		} else if (currentSelectedTable.equals("nsr_opstat")) {
    			actions = opstatusDetailsActionsToEnable();
    		} else if (currentSelectedTable.equals("All Sessions") ||
    				currentSelectedTable.equals("Clone Sessions") ||
    				currentSelectedTable.equals("Save Sessions") ||
    				currentSelectedTable.equals("Recover Sessions") ||
    				currentSelectedTable.equals("Synthetic Full Sessions")) {
    			if (isJobStoppable()) {
    				actions = new BasicAction[1];
    				actions[0] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class );
    			}
    		} else if (currentSelectedTable.equals("clones")) {
    			actions = cloneDetailsActionsToEnable();
        	}
    	}

        return actions;
    }
    
	/**
	 * Always includes Show Details, then Start, Restart and Stop in that order as the selected
	 * row's integer status allows; for example a status that allows start and stop but not restart
	 * gives count 3 and the array details, start, stop.
	 */
	public BasicAction[] groupDetailsActionsToEnable() {
		int count = 1;
		int i = 0;
		boolean start = false;
		boolean restart = false;
		boolean stop = false;
		BasicAction[] actions = null;
		GtValue value;
		int status;
		
		// No selected row, or a row without status, gives null rather than an array with Show
		// Details only.
		value = getSelectedGroupDPPolicyAttr("status");
		if (value == null) {
			return null;
		}

		status = value.getIntValue();

		start = ActivitiesNWGroupActions.groupCanBeStarted(status);
		restart = ActivitiesNWGroupActions.groupCanBeRestarted(status);
		stop = ActivitiesNWGroupActions.groupCanBeStopped(status);

		if (start)
			count++;
		if (restart)
			count++;
		if (stop)
			count++;

		actions = new BasicAction[count];
		actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class );
		if (start)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class );
		if (restart)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWGroupActions.ActivitiesNWRestartGroupAction.class );
		if (stop)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class );
		
		return actions;
	}
    
	/**
	 * Like the group rules but without Restart, and Start and Stop are both withheld while the
	 * policy state is one of the three pending values; Show Details is still returned in that
	 * case.
	 */
	public BasicAction[] dpPolicyDetailsActionsToEnable() {
		int count = 1;
		int i = 0;
		boolean start = false;
		boolean stop = false;
		BasicAction[] actions = null;
		GtValue value;
		int status;
		
		value = getSelectedGroupDPPolicyAttr("status");
		if (value == null) {
			return null;
		}

		GtValue state = getSelectedGroupDPPolicyAttr("state");
		// start and stop are not allowed while the dp policy is
		// in progress of being created, deleted, or updated
		if ((state == null) || (state.getStringValue() == null) ||
			!(state.getStringValue().equals("create pending") ||
			  state.getStringValue().equals("update pending") ||
			  state.getStringValue().equals("delete pending"))) {
			status = value.getIntValue();

			start = ActivitiesNWDPPolicyActions.dpPolicyCanBeStarted(status);
			stop = ActivitiesNWDPPolicyActions.dpPolicyCanBeStopped(status);
		}

		if (start)
			count++;
		if (stop)
			count++;

		actions = new BasicAction[count];
		actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class );
		if (start)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class );
		if (stop)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class );
		
		return actions;
	}
    
	/**
	 * Unlike the other rules, Show Details is itself subject to the status check, so count starts
	 * at 0 and an empty array can come back when no action applies.
	 */
	public BasicAction[] cloneDetailsActionsToEnable() {
		int count = 0;
		int i = 0;
		boolean start = false;
		boolean stop = false;
		boolean detail = false;
		BasicAction[] actions = null;
		GtValue value;
		int status;
		
		value = getSelectedCloneAttr("status");
		if (value == null) {
			return null;
		}

		status = value.getIntValue();

		detail = ActivitiesNWCloneActions.cloneCanBeDetail(status);
		start = ActivitiesNWCloneActions.cloneCanBeStarted(status);
		stop = ActivitiesNWCloneActions.cloneCanBeStopped(status);

		if (detail)
			count++;
		if (start)
			count++;
		if (stop)
			count++;

		actions = new BasicAction[count];
		if (detail)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class );
		if (start)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class );
		if (stop)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class );
		
		return actions;
	}
    
	/**
	 * Status is read as a string here; Show Details is always present and Start, Schedule, Stop
	 * and Disable follow in that order when allowed, so the array holds from one to five entries.
	 */
	public BasicAction[] archivereqDetailsActionsToEnable() {
		int count = 1;
		int i = 0;
		boolean start = false;
		boolean schedule = false;
		boolean stop = false;
		boolean disable = false;
		BasicAction[] actions = null;
		GtValue value;
		String status;
		
		value = getSelectedArchiveReqAttr("status_string");
		if (value == null) {
			return null;
		}

		status = value.getStringValue();

		start = ActivitiesNWArchiveReqActions.archivereqCanBeStarted(status);
		schedule = ActivitiesNWArchiveReqActions.archivereqCanBeScheduled(status);
		stop = ActivitiesNWArchiveReqActions.archivereqCanBeStopped(status);
		disable = ActivitiesNWArchiveReqActions.archivereqCanBeDisabled(status);

		if (start)
			count++;
		if (schedule)
			count++;
		if (stop)
			count++;
		if (disable)
			count++;

		actions = new BasicAction[count];
		actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class );
		if (start)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class );
		if (schedule)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWArchiveReqActions.ActivitiesNWArchiveReqScheduleAction.class );
		if (stop)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class );
		if (disable)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWArchiveReqActions.ActivitiesNWDisableArchiveReqAction.class );
		
		return actions;
	}
    
	/**
	 * Stop needs both a stoppable status and an operation source equal to GUI jb op; Supply Input
	 * follows the row's boolean user_input. For example a stoppable row from another source with
	 * user_input true gives details and supply input only.
	 */
	public BasicAction[] opstatusDetailsActionsToEnable() {
		int count = 1;
		int i = 0;
		boolean stop = false;
		boolean supply_input = false;
		BasicAction[] actions = null;
		GtValue value;
		String status;
		
		String opOrigin = null;
		// The source is read before the status check and may be absent, in which case Stop is
		// never offered.
		GtValue originVal = getSelectedOpStatusAttr("operation source");
		if(originVal!=null)
			opOrigin = originVal.getStringValue();

		value = getSelectedOpStatusAttr("status");
		if (value == null) {
			return null;
		}

		status = value.getStringValue();

		stop = ActivitiesNWOpStatusActions.opStatusCanBeStopped(status);
		stop = stop && opOrigin!=null && opOrigin.equals("GUI jb op");
		if (stop)
			count++;

		GtValue uiValue = getSelectedOpStatusAttr("user_input");
		if (uiValue != null) {
			supply_input = uiValue.getBooleanValue();
			if (supply_input)
				count++;
		}

		actions = new BasicAction[count];
		actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class );
		if (stop)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class );
		if (supply_input)
			actions[i++] = getRootNode().getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWSupplyInputProxyAction.class );
		
		return actions;
	}

    /**
     * Disables every details action first, then enables only those chosen for the current
     * selection, so actions from an earlier table do not stay enabled.
     */
    public void enableRelevantDetailsActions() {
    	enableDisableActionList( false, getDetailsActions() );
    	enableDisableActionList( true, detailsActionsToEnable() );
    }

    /**
     * Loads the meta once and caches it; later calls return the cached object without re-running
     * the version edits.
     */
    public GtObject getDetailsMetaInfo() throws Exception {

    	if (activitiesMeta != null) {
    		return activitiesMeta;
    	}

    	// Session, device and device-column processing run here so the first meta already matches
    	// polledData when it has been received.
    	activitiesMeta = Util.getGuiMetaObject(ActivitiesNWServerNode.class, "/oily/nwadmin/meta", "nw_activities");

    	handleSessionInfo();
    	filterDeviceData();
    	updateDeviceMeta();

		// if not Keystone, remove % complete column from the savegroup
		// table in Activities
		if (!isKeystone()) {
			// Finds the percentage_complete entry in the groups table columns and removes the
			// entry at the same index from widths, keeping the two lists aligned; for example
			// removing column 3 also removes width 3.
			GtAttrList al = activitiesMeta.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue().findAttr("groups").getValueList().getFirstValue().getAttrListValue();
			GtValueList vl = al.getValueListForAttr("columns");
			for (int i = 0; i < vl.size(); i++) {
				if (vl.valueAt(i).getStringValue().equals("percentage_complete")) {
					vl.removeElementAt(i);
					vl = al.getValueListForAttr("widths");
					vl.removeElementAt(i);
					break;
				}
			}
		}
		// Each tab removal depends on its own version check, so a pre-7.6.1 server loses both the
		// clones and synthetic full tabs.
		if (!isNW761()) {
			removeMonitoringTab("clones");
		}
		if (!isNW80()) {
			removeMonitoringTab("Synthetic Full Sessions");
		}
		// The two checks are complementary: pre-8.1 servers get the data protection policy items
		// stripped, 8.1 servers get the extra VBA columns added.
		if (!isNW81()) {
			removeDataProtectionPolicyItems();
		}
		if (isNW81()) {
			addDataProtectionPolicyItems();
		}

    	// Recomputes the toolbar once the meta is ready, since a table may already be selected.
    	enableRelevantDetailsActions();

        return activitiesMeta;
    }

    /**
     * Renames the Save Sessions group column, replaces its widths with a twelve-entry list, and
     * adds VBA name and proxy host columns to both the save and recover session tables.
     */
    private void addDataProtectionPolicyItems() {
    	// update "Save Sessions" display name
		GtValue saveSessionColumnValue = GtPath.newInstance().selectFirstValue(activitiesMeta, "/attr_desc/Save Sessions/attr_desc/savegroup name");
		GtAttr name = saveSessionColumnValue.getAttrListValue().findAttr("display_name");
		GtValueList list = name.getValueList();
		list.removeAllElements();
		list.add(new GtValue(NetWorkerConstants.GTV_GROUP_VMWARE_PROTECTION_POLICY));

		// add two columns for "Save Sessions" - vba_name (0, 13), proxy_hostname (0, 14)
		// update width first
		GtAttr saveSessionColumnWidthAttr = GtPath.newInstance().selectFirstAttr(activitiesMeta, "/display_desc/attribute_display/components/Save Sessions/widths");
		// The width list is cleared and rebuilt rather than appended to, so its entries follow the
		// twelve values below in order.
		saveSessionColumnWidthAttr.getValueList().removeAllElements();
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(100));
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(150));
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(200));
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(50));
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(150));
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(80));
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(200));
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(80));
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(70));
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(80));
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(80));
		saveSessionColumnWidthAttr.getValueList().add(new GtValue(80));

		// update "component" and "attr_desc"
		addColumn("Save Sessions", "vba_name", 13, NetWorkerConstants.GTV_VBA_NAME);
		addColumn("Save Sessions", "proxy_hostname", 14, NetWorkerConstants.GTV_PROXY_NAME);

		// add two columns for "Recover Sessions" - vba_name (0, 11), proxy_hostname (0, 12)
		addColumn("Recover Sessions", "vba_name", 11, NetWorkerConstants.GTV_VBA_NAME);
		addColumn("Recover Sessions", "proxy_hostname", 12, NetWorkerConstants.GTV_PROXY_NAME);
    }

    /**
     * Adds one column in two places that must agree: a component entry at xPos 0 and the given
     * yPos in the table's display components, and an attribute description with the display name,
     * string type and SingleText control. Both new attributes use the same type code 9 as the
     * table attributes built elsewhere in this class.
     */
    private void addColumn(String tableName, String colName, int yPos, String displayName) {
		// components
		GtValue saveSessionCompsValue = GtPath.newInstance().selectFirstValue(activitiesMeta, "/display_desc/attribute_display/components/" + tableName + "/components");
		GtAttr newAttr = new GtAttr(colName);
		newAttr.setType(9);
		GtAttrList newList = new GtAttrList();
		newList.add(new GtAttr("xPos", new GtValue(0)));
		newList.add(new GtAttr("yPos", new GtValue(yPos)));
		newAttr.addValue(new GtValue(newList));
		saveSessionCompsValue.getAttrListValue().add(newAttr);

		// attr_desc
		GtValue saveSessionValue = GtPath.newInstance().selectFirstValue(activitiesMeta, "/attr_desc/" + tableName + "/attr_desc/");
		newAttr = new GtAttr(colName);
		newAttr.setType(9);
		newList = new GtAttrList();
		newList.add(new GtAttr("display_name", new GtValue(displayName)));
		newList.add(new GtAttr("type", new GtValue("string")));
		newList.add(new GtAttr("control", new GtValue("SingleText")));
		newAttr.addValue(new GtValue(newList));
		saveSessionValue.getAttrListValue().add(newAttr);
    }

    /**
     * Removes a tab by finding its position in docking_keys and removing the same position from
     * docking_titles, docking_modes and docking_indexes, which are parallel lists, then dropping
     * the component whose first attribute has the tab's name.
     */
    public void removeMonitoringTab(String tabName) {

		// Remove the tab from monitoring panel
		// 1. update the "docking_keys", docking_titles, docking_modes, docking_indexes
		// 2. update components to remove the tab and its component
		GtAttr dockkeys = GtPath.newInstance().selectFirstAttr(activitiesMeta, "/display_desc/attribute_display/docking_keys");
		// The position found in docking_keys is reused for the three parallel lists, so they must
		// stay in the same order as docking_keys.
		int index = -1;
		if ((dockkeys != null) && (dockkeys.getValueList() != null)) {
			for (int i = 0; i < dockkeys.getValueList().size(); i++) {
				GtValue val = (GtValue)dockkeys.getValueList().get(i);
				String name = val.getStringValue();
				if (tabName.equals(name)) {
	    			dockkeys.getValueList().remove(i);
	    			index = i;
	    			break;
				}
			}
		}

		GtAttr docktitles = GtPath.newInstance().selectFirstAttr(activitiesMeta, "/display_desc/attribute_display/docking_titles");
		if ((docktitles != null) && (docktitles.getValueList() != null)) {
			docktitles.getValueList().remove(index);
		}

		GtAttr dockmodes = GtPath.newInstance().selectFirstAttr(activitiesMeta, "/display_desc/attribute_display/docking_modes");
		if ((dockmodes != null) && (dockmodes.getValueList() != null)) {
			dockmodes.getValueList().remove(index);
		}

		GtAttr dockindex = GtPath.newInstance().selectFirstAttr(activitiesMeta, "/display_desc/attribute_display/docking_indexes");
		if ((dockindex != null) && (dockindex.getValueList() != null)) {
			dockindex.getValueList().remove(index);
		}

		GtAttr comp = GtPath.newInstance().selectFirstAttr(activitiesMeta, "/display_desc/attribute_display/components");
		if ((comp != null) && (comp.getValueList() != null)) {
			for (int i = 0; i < comp.getValueList().size(); i++) {
				GtValue val = (GtValue)comp.getValueList().get(i);
				// Each component value's first attribute carries the tab name used for matching.
				String name = ((GtAttr)val.getAttrListValue().get(0)).getName();
				if (tabName.equals(name)) {
	    				comp.getValueList().remove(i);
					break;
				}
			}
		}

    }

    /**
     * For pre-8.1 servers: sets the first docking title to the Groups label, removes the
     * nw_entity_type column and its component from the groups table, and renames the name column
     * to Group.
     */
    public void removeDataProtectionPolicyItems() {
		GtAttr docktitles = GtPath.newInstance().selectFirstAttr(activitiesMeta, "/display_desc/attribute_display/docking_titles");
		if ((docktitles != null) && (docktitles.getValueList() != null)) {
			((GtValue)docktitles.getValueList().get(0)).setStringValue(NetWorkerConstants.GTV_TAB_GROUPS);
		}
    	GtAttr columns = GtPath.newInstance().selectFirstAttr(activitiesMeta, "/display_desc/attribute_display/components/groups/columns");
    	if ((columns != null) && (columns.getValueList() != null)) {
        	for (int i = 0; i < columns.getValueList().size(); i++) {
        		if (((GtValue)columns.getValueList().get(i)).getStringValue().equals("nw_entity_type")) {
        			columns.getValueList().remove(i);
        			break;
        		}
        	}
    	}

		GtAttrList attrList = null;
    	GtAttr attr = GtPath.newInstance().selectFirstAttr(activitiesMeta, "/display_desc/attribute_display/components/groups/components");
    	if (attr != null) {
    		// The groups components are held as one attribute list inside the first value of the
    		// components attribute.
    		attrList = ((GtValue)attr.getValueList().firstElement()).getAttrListValue();
    	}
    	for (int i = 0; (attrList != null) && (i < attrList.size()); i++) {
    		if (((GtAttr)attrList.get(i)).getName().equals("nw_entity_type")) {
    			attrList.remove(i);
    			break;
    		}
    	}

    	attr = GtPath.newInstance().selectFirstAttr(activitiesMeta, "/attr_desc/groups/attr_desc/name/display_name");
    	if (attr != null)
    		attr.getValueList().getFirstValue().setStringValue(I18N.JI18N(16697, "Group"));
    }

	/**
	 * Get the instance data for details.
	 * @return instance object
	 */
	public GtObject getDetailsInstanceObject() {
		// The latest converted poll data, or null before any poll has been received.
		return polledData;
	}

	/**
	 * give a chance to subclass to prevent creating a tool bar for details
	 * @return <code>false</code>, no details tool bar is created
	 */
	public boolean hasDetailsToolbar() {
		return false;
	}

	/**
	 * Polls the server once outside the usual change notices, returning the converted tables or
	 * null when the reply is empty.
	 */
	public GtObject getDataDirectly() {
		GtObject instanceData = null;

		GtObject query = new GtObject();
		query.addAttr(new GtAttr("server_name", new GtValue(getServerName())));
		try {
			// A failure is reported in a dialog and null is returned. The caller then keeps the
			// tables as they are.
			GtObjectList res = getServiceProvider().sendMessage("networker/poll_server_activities_ex", query, "networker/poll_server_activities_ex");
			// An empty reply also gives null, just as a failure does.
			if (res != null && res.size() > 0) {
				instanceData = convertActivitiesForDisplay(res);
			}
		}
		catch (Exception e) {
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		}
		return instanceData;
	}

	/**
	 * Buckets each object of a poll reply by its data_type into eight table attributes; objects
	 * with no attribute list, no data_type or an unknown type are dropped. The result always holds
	 * all eight attributes in a fixed order, even when empty.
	 */
	public GtObject convertActivitiesForDisplay(GtObjectList olist) {
		GtObject converted = new GtObject();
	    GtAttr devicesAttr = new GtAttr("devices", 9);
	    GtAttr logAttr = new GtAttr("log", 9);
	    GtAttr groupAttr = new GtAttr("groups", 9);
	    GtAttr cloneAttr = new GtAttr("clones", 9);
	    GtAttr alertAttr = new GtAttr("alerts", 9);
	    GtAttr sessionsAttr = new GtAttr("sessions", 9);
	    GtAttr archivereqsAttr = new GtAttr("archive_requests", 9);
	    GtAttr opstatusAttr = new GtAttr("nsr_opstat", 9);

		for (int i = 0; i < olist.size(); i++) {
			GtAttrList alist = olist.objectAt(i).getAttrList();
			GtAttrList mlist = olist.objectAt(i).getMetaAttrList();

			if (alist != null) {
				GtValue gt_value = alist.getSingleValueForAttr("data_type");
				if (gt_value != null) {
					// The meta id is copied into the row's attributes so tables can match rows by
					// id when restoring selections.
					if (mlist != null) {
						GtAttr attrID = mlist.getAttr("id");
						alist.addAttr(attrID);
					}
					String value = gt_value.getStringValue();
					if (value.equals("device")) {
						devicesAttr.addValue(new GtValue(alist));
					}
					else if (value.equals("message")) {
						// log has missing or non-capitalized display_name(current)
						GtUtils.capitalizeString(alist, "server message");
						logAttr.addValue(new GtValue(alist));
					}

					else if (value.equals("session")) {
						// capitalize session message
						GtUtils.capitalizeString(alist, "session message");
						sessionsAttr.addValue(new GtValue(alist));
					}
					else if (value.equals("savegroup") || value.equals("savegroup_and_dppolicy")) {
						groupAttr.addValue(new GtValue(alist));
					}
					else if (value.equals("clone")) {
						cloneAttr.addValue(new GtValue(alist));
					}
					else if (value.equals("alert")) {
						// alerts has missing or non-capitalized display_name(current)
						GtUtils.capitalizeString(alist, "alert message");
						alertAttr.addValue(new GtValue(alist));
					}
					else if (value.equals("archivereq")) {
						archivereqsAttr.addValue(new GtValue(alist));
					}
					else if (value.equals("nsr_opstat")) {
						opstatusAttr.addValue(new GtValue(alist));
					}
				}
			}
		}

		converted.addAttr(devicesAttr);
		converted.addAttr(sessionsAttr);
		converted.addAttr(logAttr);
		converted.addAttr(groupAttr);
		converted.addAttr(cloneAttr);
		converted.addAttr(alertAttr);
		converted.addAttr(archivereqsAttr);
		converted.addAttr(opstatusAttr);

		return converted;
	}

	/*
	 * Convert list of datadomain managment event to Alerts attribute
	 */
	private GtObject convertDataDomainAlertsForDisplay(GtObjectList olist) {

		GtObject converted = new GtObject();
	    GtAttr alertAttr = new GtAttr("alerts", 9);

		for (int i = 0; i < olist.size(); i++) {
			GtAttrList alist = olist.objectAt(i).getAttrList();
			GtAttrList mlist = olist.objectAt(i).getMetaAttrList();

			if (alist != null) {
				GtValue gt_value = alist.getSingleValueForAttr("data_type");
				if (gt_value != null && gt_value.getStringValue().equals("alert")) {
					if (mlist != null) {
						GtAttr attrID = mlist.getAttr("id");
						alist.addAttr(attrID);
					}
					// alerts has missing or non-capitalized display_name(current)
					GtUtils.capitalizeString(alist, "alert message");
					alertAttr.addValue(new GtValue(alist));
				}
			}
		}

		converted.addAttr(alertAttr);
		return converted;
	}

	/**
	 * Replaces the managed-event rows in polledData's alerts with the given alerts; a null or
	 * empty argument just removes the old managed events.
	 */
	private void updateDataDomainAlertsToAlertTable(GtObject newAlerts) {
		GtAttrList ddAlertList = null;
		if (newAlerts != null) {
			ddAlertList = newAlerts.getAttrList();
		}

		boolean noMoreEvent = false;
		GtValueList alertsData = null;

		// Without any poll yet, an empty conversion supplies the eight empty table attributes so
		// there is an alerts attribute to update.
		if (polledData == null) {
			GtObjectList olist = new GtObjectList();
			polledData = convertActivitiesForDisplay(olist);
		}
		// remove all managed events previously added to the alerts
		while (!noMoreEvent) {
			alertsData = polledData.getAttrList().getAttr("alerts").getValueList();
			if (alertsData != null) {
				for (int i = 0; i < alertsData.size() && (!noMoreEvent); i++) {
					GtValue val = (GtValue)alertsData.elementAt(i);
					if (val.getAttrListValue().findSingleValueForAttr("object_type").getStringValue().equals("managed_event")) {
						alertsData.removeElementAt(i);
						noMoreEvent = true;
					}
				}
			}
			noMoreEvent = !noMoreEvent;
		}

		if (ddAlertList != null && ddAlertList.size() > 0) {
			GtAttr alertsAttr = polledData.getAttrList().getAttr("alerts");
			if (alertsAttr != null) {
				// Each attribute of the new alerts object contributes all its values to the alerts
				// table; from getDataDomainAlerts that is the single alerts attribute.
				for (int i = 0; i < ddAlertList.size(); i++) {
					alertsAttr.addValueList(((GtAttr)ddAlertList.elementAt(i)).getValueList());
				}
			}
		}
	}

	/*
	 * Convert list of datadomain managment event as alert objects
	 */
	private GtObjectList convertManageEventsToDataDomainAlerts(GtObjectList olist) {
		GtObjectList eventsAlertList = new GtObjectList();

		for (int i = 0; i < olist.size(); i++) {
			GtAttrList alist = olist.objectAt(i).getAttrList();
			GtAttrList mlist = olist.objectAt(i).getMetaAttrList();

			// Only events with both attribute and meta lists and a server_type of DataDomain are
			// converted; the others are skipped.
			if (alist != null && mlist != null && alist.getSingleValueForAttr("server_type").getStringValue().equals("DataDomain")) {
				GtObject obj = new GtObject();
				GtAttr attr;
				GtAttr attrTmp;

				obj.setMetaAttrList(mlist);

				attr = mlist.getAttr("id");
				obj.addAttr(attr.makeCopy());

				attr = new GtAttr("data_type", new GtValue("alert"));
				obj.addAttr(attr);

				attr = alist.findAttr("object_type");
				obj.addAttr(attr.makeCopy());

				attr = alist.findAttr("server_name");
				String ddServerName = attr.getValueList().getFirstValue().getStringValue();
				obj.addAttr(attr.makeCopy());

				attr = alist.findAttr("server_type");
				obj.addAttr(attr.makeCopy());

				attr = alist.findAttr("poll_type");
				obj.addAttr(attr.makeCopy());

				attr = alist.findAttr("action_type");
				obj.addAttr(attr.makeCopy());

				attr = alist.findAttr("event_time");
				attrTmp = attr.makeCopy();
				attrTmp.setName("alert time"); // make it look like other alert time
				obj.addAttr(attrTmp);

				attr = alist.findAttr("priority");
				attr = attr.makeCopy();
				attr.setName("alert priority"); // make it look like other alert priority
				obj.addAttr(attr);

				attr = alist.findAttr("category");
				attrTmp = attr.makeCopy();
				attrTmp.setName("alert category"); // make it look like other alert category
				obj.addAttr(attrTmp);

				// Uses alert message when present, else msg; with neither the result is just the
				// bracketed server name.
				String msg = "["+ ddServerName +"] ";
				attr = alist.findAttr("alert message");
				if (attr != null) {
					msg = msg + attr.getValueList().getFirstValue().getStringValue();
				} else {
					attr = alist.findAttr("msg");
					if (attr != null) {
						msg = msg + attr.getValueList().getFirstValue().getStringValue();
					}
				}
				attrTmp = GtAttr.createSimple("alert message", msg);
				obj.addAttr(attrTmp.makeCopy());
				attrTmp = GtAttr.createSimple("alert message_I18N", msg);
				obj.addAttr(attrTmp.makeCopy());

				eventsAlertList.add(obj);
			}
		}
		return eventsAlertList;
	}

	/**
	 * Returns the shared alerts narrowed to the given servers, working on a copy so the static
	 * object is left as it is; a null or empty set returns the shared object itself, which may be
	 * null.
	 */
	public static GtObject getDataDomainAlerts(TreeSet<String> dataDomainServers) {
		GtObject alerts = null;
		GtAttrList alertList = null;
		GtValueList vl = null;

		if (dataDomainServers == null || dataDomainServers.isEmpty()) {
			return dataDomainAlertsData;
		}
		if (dataDomainAlertsData != null) {
			alerts = dataDomainAlertsData.makeCopy();
			alertList = alerts.getAttrList();
			if (alertList != null && alertList.size() > 0) {
				for (int i = 0; i < alerts.getAttrList().size(); i++) {
					vl = ((GtAttr)alertList.elementAt(i)).getValueList();
					if (vl != null && vl.size() > 0) {
						// drop the alerts of servers not in the given set
						boolean noMoreEvent = false;
						// Same pass-and-invert loop as in updateDataDomainAlertsToAlertTable: each
						// pass removes the first row whose server_name is not in the set, and a
						// pass with no removal ends it.
						while (!noMoreEvent) {
							for (int j = 0; j < vl.size() && (!noMoreEvent); j++) {
								String server = ((GtValue)vl.elementAt(j)).getAttrListValue().findSingleValueForAttr("server_name").getStringValue();
								if (!dataDomainServers.contains(server)) {
									vl.remove(j);
									noMoreEvent = true;
								}
							}
							noMoreEvent = !noMoreEvent;
						}
					}
				}
			}
		}
		return alerts;
	}

	/**
	 * False when no table has raised an event yet; otherwise an exact name match against the
	 * tracked table.
	 */
	public boolean isTableSelected( String tableName ) {
		if (currentSelectedTable == null)
			return false;

		return tableName.equals( currentSelectedTable );
	}

	/**
	 * The getSelected*Attr methods call equals on currentSelectedTable, so they need a table to
	 * have been tracked already; each reads only the first selected row and returns null when its
	 * table is not the tracked one or nothing is selected.
	 */
	GtAttrList getSelectedGroupAttrList() {
		GtAttrList attributes = null;
		if (currentSelectedTable.equals("groups")) {
			GtAttr attr = getPanel().getSelection("groups");
			if (attr != null) {
				attributes = attr.getValueList().valueAt(0).getAttrListValue();
			}
		}
		return attributes;
	}

	GtValue getSelectedGroupDPPolicyAttr(String attrname) {
		GtValue value = null;
		if (currentSelectedTable.equals("groups")) {
			GtAttr attr = getPanel().getSelection("groups");
			if (attr != null) {
				GtAttrList attributes = attr.getValueList().valueAt(0).getAttrListValue();
				value = attributes.getSingleValueForAttr(attrname);
			}
		}
		return value;
	}

	GtValue getSelectedCloneAttr(String attrname) {
		GtValue value = null;
		if (currentSelectedTable.equals("clones")) {
			GtAttr attr = getPanel().getSelection("clones");
			if (attr != null) {
				GtAttrList attributes = attr.getValueList().valueAt(0).getAttrListValue();
				value = attributes.getSingleValueForAttr(attrname);
			}
		}
		return value;
	}

	GtValue getSelectedArchiveReqAttr(String attrname) {
		GtValue value = null;
		if (currentSelectedTable.equals("archive_requests")) {
			GtAttr attr = getPanel().getSelection("archive_requests");
			if (attr != null) {
				GtAttrList attributes = attr.getValueList().valueAt(0).getAttrListValue();
				value = attributes.getSingleValueForAttr(attrname);
			}
		}
		return value;
	}

	/**
	 * Decides whether Stop applies to the first selected row of the current session table, using
	 * job type, job id, group name, the flags bit 0x10 and vba_name under version-specific rules.
	 * Returns false when nothing is selected or the row has no type.
	 */
	boolean isJobStoppable() {
		
		boolean isclonejob = false;
		boolean issavejob = false;
		boolean issscjob = false;
		boolean isrecoverjob = false;
		boolean hasJobID = false;
		boolean hasGrpname = false;
		boolean isManualClone = false;
		boolean isCancelablejob = false;
		boolean stoppable = false;
		boolean isVBA = false;

		GtAttr attr = getPanel().getSelection(currentSelectedTable);
		if (attr == null) {
			return false;
		}
		GtValueList vl = attr.getValueList();
		if (vl == null || vl.size() == 0) {
			return false;
		}

		GtAttrList al = vl.getFirstValue().getAttrListValue();

		attr = al.findAttr("type");
		String jobtype = null;
		if (attr != null && attr.getValueList() != null && attr.getValueList().getFirstValue() != null && (jobtype = attr.getValueList().getFirstValue().getStringValue()) != null) {
			if (jobtype.equals("clone job")) {
				isclonejob = true;
			}
			if (jobtype.equals("save job")) {
				issavejob = true;
			}
			if (jobtype.equals("recover pipe to save job")) {
				issscjob = true;
			}
			if (jobtype.equals("recover job")) {
				isrecoverjob = true;
			}
			String str = GtAttr.firstStringValue(al.findAttr("job id"));
			// A job id of empty or 0 counts as no job id.
			if (str != null && !str.equals("") && !str.equals("0")) {
				hasJobID = true;
			}
			str = GtAttr.firstStringValue(al.findAttr("savegroup name"));
			if (str != null && !str.equals("")) {
				hasGrpname = true;
			}
			GtValue val = GtAttr.firstValue(al.findAttr("flags"));
			if (val != null && val.get_nulong_t_value() != null) {
				// Bit 0x10 of the numeric flags sets isManualClone; the flags may be absent,
				// leaving it false.
				int flags = val.get_nulong_t_value().intValue();
				if ((flags & 0x10) != 0) {
					isManualClone = true;
				}
			}
			String strVBA = GtAttr.firstStringValue(al.findAttr("vba_name"));
			if ((strVBA != null) && (!strVBA.equals(""))) {
				isVBA = true;
			}
			
			// savffs job in savetime can be cancelled
			isCancelablejob = ((issavejob || issscjob)&&hasGrpname) || // NW 8.0
							  (isclonejob && hasJobID && !isManualClone); // keystone
			
			// Example traces: on 8.1 a recover job with job id 42 and no VBA name is stoppable; on
			// 8.0 the same row is not, since recover jobs are not cancelable there; on older
			// servers only non-manual clone jobs on Keystone qualify.
			if (isNW81()) {
				stoppable = (isCancelablejob || (isrecoverjob && hasJobID)) && (!isVBA);
			} else if (isNW80()) { // NW 8.0 would include savffs jobs
				stoppable = isCancelablejob;
			} else {
				// keystone, cancel on clone session is only allowable if is not a manual clone
				stoppable = (isKeystone() && isclonejob && !isManualClone);
			}

			return stoppable;
		}

		return false;
	}

	GtValue getSelectedOpStatusAttr(String attrname) {
		GtValue value = null;
		if (currentSelectedTable.equals("nsr_opstat")) {
			GtAttr attr = getPanel().getSelection("nsr_opstat");
			if (attr != null) {
				GtAttrList attributes = attr.getValueList().valueAt(0).getAttrListValue();
				value = attributes.getSingleValueForAttr(attrname);
			}
		}
		return value;
	}

	/**
	 * call this method when user changes the column configuration for a table in the Activities panel
	 * @param table
	 */
	public void updateTable( TableGtAttrDisplay table ) {
		((TableGtAttrDisplay.ChooseColumnsAction)getRootNode().getNodeActionForNode( this.getClass(), TableGtAttrDisplay.ChooseColumnsAction.class )).updateTable( table );
	}

	/**
	 * Listens at the attribute_display level of a docking panel; one instance serves the
	 * Activities panel and another the task monitor panel, told apart by isTaskMonitorPanel.
	 */
	public class ActivitiesNWDockableFrameSelectionGtAction extends BasicGtAction {
		boolean isTaskMonitorPanel = false;
		public ActivitiesNWDockableFrameSelectionGtAction( boolean isTaskMonitorPanel ) {
			super( null, "attribute_display" );
			this.isTaskMonitorPanel = isTaskMonitorPanel;
		}

		public void gtActionPerformed(GtActionEvent e) {
			String cmd = e.getCommand();
			ActivitiesNWServerNode node = ActivitiesNWServerNode.this;

			if (cmd.equals("selectionChanged")) {

				String dock = e.getName();

				// The first selection of the archive requests dock triggers one extra change
				// notice and a direct poll, so the tab fills without waiting for the next
				// scheduled update.
				if( dock.equals( "archive_requests" ) && !archiveReqPolled ) {
					Debug.println( 3, "Notify start polling with archive request." );
					node.getServiceProvider().notifyChanged(
							"server_activities_ex",
							node.getServiceProvider().getCurrentServer(),
							node.getServiceProvider());
					archiveReqPolled = true;

					GtObject directData = getDataDirectly();
					if (directData != null) {
						polledData = directData;
						handleSessionInfo();
						filterDeviceData();
						// A change in whether devices carry logical names or hardware ids alters
						// the device columns, which requires rebuilding the meta and both panels
						// before display.
						if ( lastHasLogicalName != hasLogicalName

							 || lastHasHardwareID != hasHardwareID ) {
							updateDeviceMeta();
							node.resetMeta( activitiesMeta );
						}
						node.getPanel().displayObject(polledData);
					}
				}
				// see if we've already handled this element
				TableGtAttrDisplay tbl = tableCache.get(dock);

				if (tbl != null) {
					tableSignedOn( tbl );
				}
			}
			else if (cmd.equals("dataChanged")) {

				// Keeps each Show menu check mark in step with its frame; the event data is an
				// Integer, nonzero meaning shown.
				if (e.getName().equals("groups")) {

					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowGroupsAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("clones")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowClonesAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("All Sessions")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowAllSessionsAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("Save Sessions")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowSaveSessionsAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("Clone Sessions")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowCloneSessionsAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("Recover Sessions")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowRecoverSessionsAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("Browse Sessions")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowBrowseSessionsAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("devices")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowDevicesAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("log")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowLogsAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("alerts")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowAlertsAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("nsr_opstat")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowOpStatusAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("archive_requests")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowArchiveAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}
				else if (e.getName().equals("Synthetic Full Sessions")) {
					((SelectedAction)node.getRootNode().getNodeActionForNode(node.getClass(), ShowSyntheticFullSessionsAction.class)).setSelected(((Integer)e.getData()).intValue()!= 0);
				}

				// save user preference here
				if ( isTaskMonitorPanel ) {
					// save the visible docking frames in popup menu specific user preference.
					DockingManager mgr = taskMonitoringPanel.getDockingManager();
					// Saves every frame name in the task monitor panel, in the docking manager's
					// order, as the user preference read back by makeTaskMonitorPanel.
					GtValueList pref = new GtValueList();
					List<String> names = mgr.getAllFrameNames();
					for( String name : names)
						pref.addValue( new GtValue( name ));

					// have a sentinel so we know there is a taskMonitor preference.
					// otherwise, we can't tell if this is the first time or the panel is empty!
					if ( pref.size() == 0 )
						pref.add( new GtValue( EMPTY ) );

					node.getServiceProvider().setUserPref( 0, GTA_PREF_TASK_MONITOR_LIST, pref );
				}

			} else if (cmd.equals("info_signed_on")) {
				// Only the task monitor instance records its source as taskMonitoringPanel.
				if ( isTaskMonitorPanel )
					taskMonitoringPanel = (GDockingPanel)e.getSource();

				// load the datadomain managed events as alerts
				if (isNW761() && EnterpriseRootFolderNode.dataDomainManagedEvents.isEmpty() == false &&  polledData == null) {
					GtObject myDataDomainAlertsData = null;
					TreeSet<String> dataDomainServers = DevicesNWDataDomainFolder.getDataDomainServers(node);
					if (!dataDomainServers.isEmpty()) {
						dataDomainAlertsData = null;
						GtObjectList dataDomainAlerts = convertManageEventsToDataDomainAlerts(EnterpriseRootFolderNode.dataDomainManagedEvents);
						if (dataDomainAlerts != null && dataDomainAlerts.size() > 0) {
							dataDomainAlertsData = convertDataDomainAlertsForDisplay(dataDomainAlerts);
						}
						if (dataDomainAlertsData != null) {
							myDataDomainAlertsData = getDataDomainAlerts(dataDomainServers);
							updateDataDomainAlertsToAlertTable(myDataDomainAlertsData);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles the groups table: an empty selection disables its four details actions, any other
	 * selection recomputes them, and a double click shows either policy or group details depending
	 * on the row's entity type.
	 */
	public class ActivitiesNWGroupDPPolicySelectionGtAction extends BasicGtAction {
		public ActivitiesNWGroupDPPolicySelectionGtAction() {
			super(null, "groups");
		}

		public void gtActionPerformed(GtActionEvent e) {
			String cmd = e.getCommand();
			ActivitiesNWServerNode node = ActivitiesNWServerNode.this;

			if (cmd.equals("selectionChanged")) {

				GtValueList vl = e.getValueList();

				if (vl == null) {
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class ).setEnabled( false );
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class ).setEnabled( false );
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWGroupActions.ActivitiesNWRestartGroupAction.class ).setEnabled( false );
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class ).setEnabled( false );
				}
				else
					node.enableRelevantDetailsActions();
			}
			else if (cmd.equals("doubleClick")) {
				if (isNW81() &&
					getSelectedGroupDPPolicyAttr("nw_entity_type") != null &&
					getSelectedGroupDPPolicyAttr("nw_entity_type").getStringValue().equals("data protection Policy")) {
					((ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)node.getRootNode().
							getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class )).displayDPPolicyDetails(node);
				} else {
					((ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)node.getRootNode().
							getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class )).displayGroupDetails(node);
				}
			}
		}
	}

	/**
	 * Clone table counterpart; an empty selection disables only Show Details and Start.
	 */
	public class ActivitiesNWCloneSelectionGtAction extends BasicGtAction {
		public ActivitiesNWCloneSelectionGtAction() {
			super(null, "clones");
		}

		public void gtActionPerformed(GtActionEvent e) {
			String cmd = e.getCommand();
			ActivitiesNWServerNode node = ActivitiesNWServerNode.this;

			if (cmd.equals("selectionChanged")) {

				GtValueList vl = e.getValueList();

				if (vl == null) {
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class ).setEnabled( false );
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class ).setEnabled( false );
				}
				else
					node.enableRelevantDetailsActions();
			}
			else if (cmd.equals("doubleClick")) {
				((ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)node.getRootNode().
						getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class )).displayCloneDetails(node);
			}
		}
	}

	/**
	 * Archive request table counterpart; an empty selection disables all five of its details
	 * actions.
	 */
	public class ActivitiesNWArchiveReqSelectionGtAction extends BasicGtAction {
		public ActivitiesNWArchiveReqSelectionGtAction() {
			super(null, "archive_requests");
		}

		public void gtActionPerformed(GtActionEvent e) {
			String cmd = e.getCommand();
			ActivitiesNWServerNode node = ActivitiesNWServerNode.this;

			if (cmd.equals("selectionChanged")) {

				GtValueList vl = e.getValueList();

				if (vl == null) {
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class ).setEnabled( false );
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWStartProxyAction.class ).setEnabled( false );
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWArchiveReqActions.ActivitiesNWArchiveReqScheduleAction.class ).setEnabled( false );
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class ).setEnabled( false );
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWArchiveReqActions.ActivitiesNWDisableArchiveReqAction.class ).setEnabled( false );
				}
				else
					node.enableRelevantDetailsActions();
			}
			else if (cmd.equals("doubleClick")) {
				((ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)node.getRootNode().
						getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class )).displayArchiveReqDetails(node);
			}
		}
	}

	/**
	 * Operation status table counterpart; an empty selection disables Show Details and Stop.
	 */
	public class ActivitiesNWOpStatusSelectionGtAction extends BasicGtAction {
		public ActivitiesNWOpStatusSelectionGtAction() {
			super(null, "nsr_opstat");
		}

		public void gtActionPerformed(GtActionEvent e) {
			String cmd = e.getCommand();
			ActivitiesNWServerNode node = ActivitiesNWServerNode.this;

			if (cmd.equals("selectionChanged")) {

				GtValueList vl = e.getValueList();

				if (vl == null) {
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class ).setEnabled( false );
					node.getRootNode().getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWStopProxyAction.class ).setEnabled( false );
				}
				else
					node.enableRelevantDetailsActions();
			}
			else if (cmd.equals("doubleClick")) {
				((ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)node.getRootNode().
						getDetailsActionForNode( node.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class )).displayOpStatusDetails(node);
			}
		}
	}

	/**
	 * Registered with no attribute name; for events from a table it updates currentSelectedTable
	 * and recomputes the toolbar only when the table name changes.
	 */
	public class ActivitiesNWTableSignOnGtAction extends BasicGtAction {
		public ActivitiesNWTableSignOnGtAction() {
			super(null, null);
		}

		public void gtActionPerformed(GtActionEvent e) {
			if (e.getSource() instanceof TableGtAttrDisplay) {
				ActivitiesNWServerNode node = ActivitiesNWServerNode.this;
				String tableName = ((TableGtAttrDisplay)e.getSource()).getName();
				if (!tableName.equals(currentSelectedTable)) {
					currentSelectedTable = ((TableGtAttrDisplay)e.getSource()).getName();
					node.enableRelevantDetailsActions();
				}
			}

			// On sign-on a table is cached by name, signed on and titled with the server name and
			// its display name; a docking panel signing on here becomes the Activities
			// dockingPanel.
			if (e.getCommand().equals("info_signed_on")) {
				if (e.getSource() instanceof TableGtAttrDisplay) {
					TableGtAttrDisplay tbl = (TableGtAttrDisplay)e.getSource();

					// remember this table
					tableCache.put( tbl.getName(), tbl );

					// handle signed_on
					tableSignedOn( tbl );

					// set the window title
					GtValue val = tbl.getTypeInfo().getSingleValueForAttr( "display_name" );
					tbl.setTableTitle(Rebrand.convert(NetWorkerConstants.GTV_NSRTYPE_NSR)+" "+getServerName() + " - "+ NetWorkerConstants.GTV_TASK_MONITORING + " - " + val.getStringValue() );
				}
				else if( e.getSource() instanceof GDockingPanel ) {
					dockingPanel = (GDockingPanel)e.getSource();
				}
			}
			else if (e.getCommand().equals("selectionChanged")) {
	            ActivitiesNWServerNode node = ActivitiesNWServerNode.this;

				if (e.getSource() instanceof TableGtAttrDisplay) {
					tableSignedOn( (TableGtAttrDisplay)e.getSource() );
				}
			}
		}
	}

	/**
	 * Handles three kinds of notice: a font change refreshes both panels, a Data Domain managed
	 * event rebuilds the shared alerts, and anything else is taken as a poll response for this
	 * server. Synchronized so two notices do not rewrite polledData at the same time.
	 */
	public synchronized void updateChanged( String key, Object arg )
	{
		if (key.equals("font family override")) {
			if( dockingPanel != null )
				dockingPanel.getDockingManager().updateComponentTreeUI();
			if( taskMonitoringPanel != null )
				taskMonitoringPanel.getDockingManager().updateComponentTreeUI();
			return;
		}

		// handle data domain managed events
		if (isNW761() && key.equals("datadomain_managed_event")) {
			final ActivitiesNWServerNode node = this;
			
			// The shared alerts are rebuilt from all managed events here; the table update runs
			// later through invokeFromWithinCallback.
			dataDomainAlertsData = null;
			GtObjectList dataDomainAlerts = convertManageEventsToDataDomainAlerts(EnterpriseRootFolderNode.dataDomainManagedEvents);
			if (dataDomainAlerts != null && dataDomainAlerts.size() > 0) {
				dataDomainAlertsData = convertDataDomainAlertsForDisplay(dataDomainAlerts);
			}
			
			getServiceProvider().invokeFromWithinCallback(new Runnable() {
				public void run() {
					// Null here means no event converted to an alert, so the table is left as it
					// is.
					if (dataDomainAlertsData == null) {
						return;
					}
					GtObject myDataDomainAlertsData = null;
					dataDomainServersList = DevicesNWDataDomainFolder.getDataDomainServers(node);
					if (!dataDomainServersList.isEmpty()) {
						myDataDomainAlertsData = getDataDomainAlerts(dataDomainServersList);
					}
	
					updateDataDomainAlertsToAlertTable(myDataDomainAlertsData);
	
					// The alert selection is taken by id, else by alert time, before the table
					// data is replaced, then restored afterwards.
					GtAttr alertSelection = getTableSelection("alerts", "id");
					if (alertSelection == null) {
						alertSelection = getTableSelection("alerts", "alert time");
					}
					getPanel().setAttr("alerts", polledData.getAttrList().getAttr("alerts"));
					getPanel().setSelection("alerts", alertSelection);
				}
			});
			return;
		}

		// parse args (expecting a GtMessageResponse)
        GtMessageResponse resp = (GtMessageResponse) arg;
        if (resp == null) {
		    return;
        }
        // An empty response leaves the previous polledData and display unchanged.
        if (resp.responseData == null || resp.responseData.size() <= 0) {
			return;
        }

		// polledData is replaced before the guards below, so getDetailsInstanceObject returns the
		// newest data even when the panel is not shown.
		polledData = convertActivitiesForDisplay(resp.responseData);
        
		super.updateChanged(key, arg);
        
		if (isServerDown()) {
			return;
		}
		if (activitiesMeta == null) {
			return;
		}
		if (getPanel() == null) {
			return;
		}

		// Reapplies the node's Data Domain alerts after each poll, since the fresh alerts table no
		// longer holds the managed events merged earlier.
		if (isNW761() && dataDomainAlertsData != null && dataDomainServersList != null) {
			GtObject myDataDomainAlertsData = null;
			if (!dataDomainServersList.isEmpty()) {
				myDataDomainAlertsData = getDataDomainAlerts(dataDomainServersList);
			}
			updateDataDomainAlertsToAlertTable(myDataDomainAlertsData);
		}
		// currentSelectedTable is saved because the table sign-on listener rewrites it on table
		// events, which may arrive during redisplay.
		String previousSelection = currentSelectedTable;

		// Each table's selection is saved by id, falling back to a name-like key when no id
		// selection is found, so rows can be matched again after the data is replaced.
		GtAttr groupSelection = getTableSelection("groups", "id");
		if (groupSelection == null) {
			groupSelection = getTableSelection("groups", "name");
		}
		GtAttr cloneSelection = getTableSelection("clones", "id");
		if (cloneSelection == null) {
			cloneSelection = getTableSelection("clones", "name");
		}
		GtAttr deviceSelection = getTableSelection("devices", "id");
		if (deviceSelection == null) {
			deviceSelection = getTableSelection("devices", "name");
		}
		GtAttr alertSelection = getTableSelection("alerts", "id");
		if (alertSelection == null) {
			alertSelection = getTableSelection("alerts", "alert time");
		}
		GtAttr allSessionSelection = getTableSelection("All Sessions", "id");
		if (allSessionSelection == null) {
			allSessionSelection = getTableSelection("All Sessions", "name");
		}
		GtAttr saveSessionSelection = getTableSelection("Save Sessions", "id");
		if (saveSessionSelection == null) {
			saveSessionSelection = getTableSelection("Save Sessions", "name");
		}
		GtAttr cloneSessionSelection = getTableSelection("Clone Sessions", "id");
		if (cloneSessionSelection == null) {
			cloneSessionSelection = getTableSelection("Clone Sessions", "name");
		}
		GtAttr sfullSessionSelection = getTableSelection("Synthetic Full Sessions", "id");
		if (sfullSessionSelection == null) {
			sfullSessionSelection = getTableSelection("Synthetic Full Sessions", "name");
		}
		GtAttr recoverSessionSelection = getTableSelection("Recover Sessions", "id");
		if (recoverSessionSelection == null) {
			recoverSessionSelection = getTableSelection("Recover Sessions", "name");
		}
		GtAttr browseSessionSelection = getTableSelection("Browse Sessions", "id");
		if (browseSessionSelection == null) {
			browseSessionSelection = getTableSelection("Browse Sessions", "name");
		}
		GtAttr logSelection = getTableSelection("log", "id");
		if (logSelection == null) {
			logSelection = getTableSelection("log", "server message time");
		}
		GtAttr archivereqSelection = getTableSelection("archive_requests", "id");
		if (archivereqSelection == null) {
			archivereqSelection = getTableSelection("archive_requests", "name");
		}
		GtAttr opstatusSelection = getTableSelection("nsr_opstat", "id");
		if (opstatusSelection == null) {
			opstatusSelection = getTableSelection("nsr_opstat", "name");
		}

		// The raw sessions list is split into the per-type tables and devices reduced to one per
		// hardware id before display; changed device columns force a meta rebuild.
		handleSessionInfo();
		filterDeviceData();
		if ( lastHasLogicalName != hasLogicalName
			 || lastHasHardwareID != hasHardwareID ) {
			updateDeviceMeta();
			resetMeta( activitiesMeta );
		}

		getPanel().displayObject(polledData);

		getPanel().setSelection("groups", groupSelection);
		getPanel().setSelection("clones", cloneSelection);
		getPanel().setSelection("devices", deviceSelection);
		getPanel().setSelection("alerts", alertSelection);
		getPanel().setSelection("All Sessions", allSessionSelection);
		getPanel().setSelection("Save Sessions", saveSessionSelection);
		getPanel().setSelection("Clone Sessions", cloneSessionSelection);
		getPanel().setSelection("Recover Sessions", recoverSessionSelection);
		getPanel().setSelection("Synthetic Full Sessions", sfullSessionSelection);
		getPanel().setSelection("Browse Sessions", browseSessionSelection);
		getPanel().setSelection("log", logSelection);
		getPanel().setSelection("archive_requests", archivereqSelection);
		getPanel().setSelection("nsr_opstat", opstatusSelection);
		getPanel().sortSelected(true);

		// Puts back the table that was current before redisplay so the toolbar reflects the user's
		// table, not one touched during refresh.
		currentSelectedTable = previousSelection;
    	enableRelevantDetailsActions();

    	// On Keystone an open group details view is told the group data changed.
    	if (isKeystone() && currentSelectedTable != null) {
    		if (currentSelectedTable.equals("groups")) {
    			((ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)getRootNode().
    					getDetailsActionForNode( this.getClass(), ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction.class )).
    					groupUpdated();
    		} 
    	}
	}

	public Object getCurrentState(String key) { return null; }

	public void notifyChanged(String key, Object arg)	{ }

	/**
	 * Sets the devices table columns from the hasLogicalName and hasHardwareID flags: status
	 * first, hardware id before name when present, logical name after name when present, then five
	 * fixed columns. For example with both flags the table has nine columns with widths 50, 100,
	 * 200, 200, 70, 150, 100, 100, 100.
	 */
	public void updateDeviceMeta() {
		GtValueList columns = new GtValueList();
		GtValueList widths = new GtValueList();

		if( hasLogicalName && hasHardwareID ) {
			columns.addValue(new GtValue("status"));
			columns.addValue(new GtValue("hardware id"));
			columns.addValue(new GtValue("name"));
			columns.addValue( new GtValue("logical name"));

			widths.addValue( new GtValue( 50));
			widths.addValue( new GtValue( 100));
			widths.addValue( new GtValue( 200));
			widths.addValue( new GtValue( 200));
		}
		else if( hasLogicalName ) {
			columns.addValue(new GtValue("status"));
			columns.addValue(new GtValue("name"));
			columns.addValue( new GtValue("logical name"));

			widths.addValue( new GtValue( 50));
			widths.addValue( new GtValue( 200));
			widths.addValue( new GtValue( 200));
		}
		else if( hasHardwareID ) {
			columns.addValue(new GtValue("status"));
			columns.addValue(new GtValue("hardware id"));
			columns.addValue(new GtValue("name"));

			widths.addValue( new GtValue( 50));
			widths.addValue( new GtValue( 100));
			widths.addValue( new GtValue( 200));
		}
		else {
			columns.addValue(new GtValue("status"));
			columns.addValue(new GtValue("name"));

			widths.addValue( new GtValue( 50));
			widths.addValue( new GtValue( 200));
		}
		columns.addValue(new GtValue("storage_node"));
		columns.addValue(new GtValue("library_name"));
		columns.addValue(new GtValue("volume name"));
		columns.addValue(new GtValue("volume pool"));
		columns.addValue(new GtValue("message"));

		widths.addValue( new GtValue( 70));
		widths.addValue( new GtValue( 150));
		widths.addValue( new GtValue( 100));
		widths.addValue( new GtValue( 100));
		widths.addValue( new GtValue( 100));

		GtAttr columnsAttr = new GtAttr("columns");
		// The columns attribute is given type code 6 before the list is added.
		columnsAttr.setType(6);
		columnsAttr.addValueList(columns);

		GtValue disValue = activitiesMeta.getAttrList().getSingleValueForAttr("display_desc");
		if( disValue != null ) {
			// The new columns and widths attributes are added to the devices component in the
			// display description; the meta must already have been loaded.
			GtAttrList alst = disValue.getAttrListValue().findAttr("devices").getValueList().getFirstValue().getAttrListValue();
			alst.addAttr(columnsAttr);
			GtAttr widthsAttr = new GtAttr( "widths" );
			widthsAttr.addValueList( widths );
			alst.addAttr( widthsAttr );
		}
	}

	/**
	 * Splits polledData's raw sessions list into All Sessions and one table per job type, then
	 * removes the raw list. Types other than the five matched, including rows with no type, appear
	 * only in All Sessions.
	 */
	public void handleSessionInfo() {
		GtValueList vl = null;
		// Without polled data there is nothing to split.
		if( polledData == null )
			return;
		GtAttrList alist = polledData.getAttrList();
		GtAttr sessions = alist.getAttr("sessions");
		if( sessions != null )
			vl = sessions.getValueList();

		// create the session dependent objects for Sessions monitoring tab
		GtAttr allSessions = new GtAttr( "All Sessions", 9 );
		GtAttr saveSessions = new GtAttr( "Save Sessions", 9 );
		GtAttr recoverSessions = new GtAttr( "Recover Sessions", 9 );
		GtAttr cloneSessions = new GtAttr( "Clone Sessions", 9 );
		GtAttr browseSessions = new GtAttr( "Browse Sessions", 9 );
		GtAttr sfullSessions = new GtAttr( "Synthetic Full Sessions", 9 );


		if( vl != null ) {
			// All Sessions receives every session value, whatever its type.
			allSessions.addValueList( vl );

			for( int i=0; i < vl.size(); i++ ) {
				GtAttrList al = vl.valueAt( i ).getAttrListValue();
				String type = null;
				if( al != null && al.getSingleValueForAttr( "type" ) != null )
					type = al.getSingleValueForAttr( "type" ).getStringValue();
				if( type != null ) {

					// Three save job variants all go to Save Sessions, while recover pipe to save
					// jobs go to the synthetic full table.
					if( type.equals( "save job" ) ||
						type.equals( "index save job" )||
						type.equals( "bootstrap save job" ))
						saveSessions.addValue( new GtValue( al ));
					else if( type.equals( "clone job" ))
						cloneSessions.addValue( new GtValue( al ));
					else if( type.equals( "recover job" ))
						recoverSessions.addValue( new GtValue( al ));
					else if( type.equals( "recover pipe to save job" ))
						sfullSessions.addValue( new GtValue( al ));
					else if( type.equals( "browsing" ))
						browseSessions.addValue( new GtValue( al ));
				}
			}
		}

		alist.addAttr( allSessions );
		alist.addAttr( saveSessions );
		alist.addAttr( cloneSessions );
		alist.addAttr( recoverSessions );
		alist.addAttr( sfullSessions );
		alist.addAttr( browseSessions );

		// The raw sessions attribute is removed so only the derived tables remain.
		alist.remove( sessions );
	}

	/**
	 * Shows a modal dialog with the row's messages in a read-only text area under a label; on 8.1
	 * it adds a Get Full Log button served by a ClientLog, disabled when the row names no job log
	 * file.
	 */
	public void showMessagesForRow( final GtAttrList row ) {

		GtObject meta = new GtObject();
		GtAttrList display = new GtAttrList();
		GtAttrList components = new GtAttrList();
		GtAttrList clist = new GtAttrList();
		ClientLog clientLogData = null;

		GtObject instance = new GtObject();

		// Row 0 holds the comment label.
		GtAttrList al = new GtAttrList();
		al.addAttr( new GtAttr( "xPos", new GtValue( 0 )));
		al.addAttr( new GtAttr( "yPos", new GtValue( 0 )));
		al.addAttr( new GtAttr( "ornament", new GtValue( "Comment" )));
		al.addAttr( new GtAttr( "label_type", new GtValue( "label_skip_extend" )));
		al.addAttr( new GtAttr( "text", new GtValue( I18N.JI18N( 141950, "End of log file for the selected save set." ))));
		clist.addAttr( new GtAttr( "text", new GtValue( al )));

		// Row 1 holds a read-only 15-row text area on a white background with 10-pixel insets on
		// each side.
		GtAttrList gal = new GtAttrList();
		gal.addAttr( new GtAttr( "control", new GtValue( "MultiText" )));
		gal.addAttr( buildColorAttr( "background_color", 255, 255, 255 ));
		gal.addAttr( new GtAttr( "label_type", new GtValue( "label_skip_extend" )));
		gal.addAttr( new GtAttr( "xPos", new GtValue( 0 )));
		gal.addAttr( new GtAttr( "yPos", new GtValue( 1 )));
		gal.addAttr( new GtAttr( "rows", new GtValue( 15 )));
		gal.addAttr( new GtAttr( "flags", new GtValue( "ro" )));
		GtAttr insets = new GtAttr( "insets", 1);
		insets.addValue( new GtValue( 10 ));
		insets.addValue( new GtValue( 10 ));
		insets.addValue( new GtValue( 10 ));
		insets.addValue( new GtValue( 10 ));
		gal.addAttr( insets );

		clist.addAttr( new GtAttr( "messages", new GtValue( gal )));

		// add a filler
		al = new GtAttrList();
		al.addAttr(new GtAttr("ornament", new GtValue("Filler")));
		GtAttr attr = new GtAttr("size", new GtValue(600));
		attr.addValue(new GtValue(1));
		al.addAttr(attr);
		clist.addAttr(new GtAttr("filler", new GtValue(al)));

		// The dialog instance holds only the row's messages attribute, which fills the text area.
		instance.addAttr( row.getAttr( "messages" ));
		components.addAttr( new GtAttr( "components", new GtValue( clist )));
		display.addAttr( new GtAttr( "attribute_display", new GtValue( components )));
		meta.addAttr( new GtAttr( "display_desc", new GtValue( display )));

		GwtDialog dialog=null;
		if (isNW81()) {
			clientLogData = new ClientLog(row);
			String [] msgDlgBtn = messageDialogButtons81;
			dialog = new GwtDialog(
					getServiceProvider(),
					I18N.JI18N(17293, "Show Messages"),
					true,
					null,
					msgDlgBtn,
					GwtDialog.messageDialogButtons,
					null,
					GwtDialog.OK_BUTTON,
					clientLogData, meta, instance,
					null, null,
					getPreferencesKey(), "show_message");
			// The ClientLog keeps the dialog and its window to update the text and parent the save
			// chooser.
			clientLogData.setParent(dialog);
			if (clientLogData.logfile == null)
				dialog.getPanel().setReadOnlyState(true, GET_CLOG_BUTTON);
		} else {
			String [] msgDlgBtn = GwtDialog.messageDialogButtons;
			dialog = new GwtDialog(
					getServiceProvider(),
					I18N.JI18N(17293, "Show Messages"),
					true,
					null,
					msgDlgBtn,
					GwtDialog.messageDialogButtons,
					null,
					GwtDialog.OK_BUTTON,
					null, meta, instance,
					null, null,
					getPreferencesKey(), "show_message");
		}
		dialog.show();
	}

	/**
	 * Builds an attribute whose value list holds the three color components in red, green, blue
	 * order.
	 */
	protected GtAttr buildColorAttr(String attrName, int red, int green,  int blue)
	{
		GtAttr attrColor = new GtAttr(attrName);
	    GtValueList vlColors = new GtValueList();
	    vlColors.addValue( new GtValue( red ));
	    vlColors.addValue( new GtValue( green ));
	    vlColors.addValue( new GtValue( blue ));
	    attrColor.addValueList(vlColors);
	    return attrColor;
	  }

	/**
	 * For each device with a specified hardware id, pick the appropriate device for representation in
	 * the device UI view
	 */
	public void filterDeviceData() {
		if( polledData == null )
			return;
		lastHasLogicalName = hasLogicalName;
		lastHasHardwareID = hasHardwareID;
		hasLogicalName = false;
		hasHardwareID = false;
		GtAttrList alist = polledData.getAttrList();
		GtValueList devices = alist.getValueListForAttr( "devices" );
		Hashtable<String,GtValueList> hwids = new Hashtable<String,GtValueList>();


		if( devices == null )
			return;

		int i = 0;
		// Devices with a hardware id are removed from the list and grouped by id; the index
		// advances only when a device stays, since removal shifts the next one into place.
		while( i < devices.size()) {
			GtValue val = devices.valueAt( i );
			GtAttrList al = val.getAttrListValue();
			GtValue id = al.getSingleValueForAttr( "hardware id" );

			if( al.getSingleValueForAttr( "logical name" ) != null )
				hasLogicalName = true;

			if( id != null ) {
				GtValueList vl = hwids.get( id.getStringValue());

				hasHardwareID = true;

				// remove Library prefix messages
				GtValue msgVal = al.getSingleValueForAttr( "message" );
				if( msgVal != null ) {
					String msg = msgVal.getStringValue();
					int ind = msg.indexOf( ':' );
					// Text up to and including the first colon is dropped when the colon is not
					// the first character; for example lib1: mounting becomes  mounting, keeping
					// the leading space.
					if( ind > 0 )
						msgVal.setStringValue(msg.substring( ind+1 ));
				}
				if( vl == null ) {
					vl = new GtValueList();
					hwids.put( id.getStringValue(), vl );
				}
				vl.add( val );
				devices.removeElementAt(i);
			}
			else {
				i++;
			}
		}

		if( hwids.size() == 0 )
			return;

		// Each group contributes one device appended to the end of the list, so grouped devices
		// follow the ungrouped ones, in the table's enumeration order.
		Enumeration e = hwids.elements();

		// now process the collected device items
		while( e.hasMoreElements()) {
			GtValueList vl = (GtValueList)e.nextElement();
			boolean done = false;
			int enabledCount = 0;
			int disabledCount = 0;
			int serviceCount = 0;

			// do the easy case first
			if( vl.size() == 1 ) {
				devices.addValue( vl.valueAt( 0 ));
				continue;
			}

			// State counts are taken while looking for a device with a volume name; the first such
			// device is chosen at once, in which case the counts are not used.
			for ( int i1=0; i1 < vl.size(); i1++ ) {

				GtValue val = vl.valueAt( i1 );
				GtAttrList al = val.getAttrListValue();
				String state = al.getSingleValueForAttr( "enabled" ).getStringValue();
				if( state.equals( "Yes" ))
					enabledCount++;
				else if( state.equals( "Service" ))
					serviceCount++;
				else
					disabledCount++;

				if( al.getSingleValueForAttr( "volume name" ) != null ) {
					// pick this one without further processing
					done = true;
					devices.addValue( val );
					break;
				}
			}

			// not the easy case, so walk through the collected items
			// and pick the most appropriate one
			if( !done ) {
				GtValue firstPick = null;
				GtValue bestPick = null;

				// Candidates are devices enabled Yes when any is, otherwise in Service when any
				// is, otherwise all; the first candidate with a non-empty message wins, else the
				// first candidate. For example states No, Yes, Yes with messages only on the third
				// pick the third.
				for ( int i1=0; i1 < vl.size(); i1++ ) {

					GtValue val = vl.valueAt( i1 );
					GtAttrList al = val.getAttrListValue();
					String state = al.getSingleValueForAttr( "enabled" ).getStringValue();
					GtValue msgVal = al.getSingleValueForAttr( "message" );

					// we filter out non-matching status here
					if( (enabledCount > 0 && state.equals( "Yes" )) ||
						(enabledCount == 0 && serviceCount > 0 && state.equals( "Service" )) ||
						(enabledCount == 0 &&  serviceCount == 0 )) {

						if( firstPick == null )
							firstPick = val;

						// pick the one with a non-empty message
						if( msgVal != null && msgVal.getStringValue() != null && msgVal.getStringValue().length() > 0 ) {
							bestPick = val;
							break;
						}
					}
				}
				devices.addValue( bestPick != null ?  bestPick : firstPick );
			}
		}
	}

	/**
	 * Asks for confirmation, then clears the task monitor frame list preference, saves a default
	 * docking layout to both panels' preferences and rebuilds the panels.
	 */
	public static class ResetToDefaultAction extends BasicAction {
	    public ResetToDefaultAction() {
	        super(I18N.JI18N(74110, "Reset to Default"),
	        	  null,
	              new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 0 ),
	              null, null);
	    }

	    public void performAction(java.awt.event.ActionEvent event) {
	    	ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();
			String ret = GwtDialog.questionDialog(node.getServiceProvider(),
					I18N.JI18N(140167, "Are you sure you want to reset the monitoring view back to its default?"));

			// check return
			if (ret.equals(GwtDialog.YES_BUTTON)) {

				// With the frame list cleared, the rebuild treats the next task monitor setup as
				// first use.
				getServiceProvider().setUserPref(0, GTA_PREF_TASK_MONITOR_LIST, null);
				GtAttrList al = new GtAttrList();
				// The same docking_layout attribute, type code 7, is saved for the Activities
				// panel and a copy for the task monitor panel.
				al.addAttr( new GtAttr( "docking_layout",  7 ));
				Util.saveNestedUserPreference(getServiceProvider(), node.getPreferencesKey(),
		        		"attribute_display", al);
				Util.saveNestedUserPreference(getServiceProvider(), node.getPreferencesKey()+ MON_TSK_PNL_PREFERENCE_KEY,
		        		"attribute_display", al.makeCopy());
				node.resetMeta(node.activitiesMeta);
			}
	    }
	}
	/**
	 * support more types to show/hide
	 */
	public static class ShowGroupsAction extends SelectedAction {
		/**
		 * Dock key this action shows or hides; the subclasses differ only in label, menu position
		 * and this key.
		 */
		public String menuKey;

		/**
		 * Create the action
		 */
		public ShowGroupsAction() {
			this(NetWorkerConstants.GTV_TAB_GROUPS, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 0)),
				 null, null, false,
				 "groups");
		}

		public ShowGroupsAction( String name, String iconRootName,
								 NamedMenuLocation menuLocation,
								 ToolBarLocation toolBarLocation,
								 MenuLocation popupMenuLocation, boolean selected,
								 String menuKey ) {
			super( name, iconRootName, menuLocation, toolBarLocation,
					popupMenuLocation, selected);
			this.menuKey = menuKey;
		}

		/**
		 * Sends a show or hidden update for menuKey to whichever panel holds the frame, by
		 * checking the saved task monitor frame list; with no saved list it goes to the Activities
		 * panel.
		 */
		public void performAction(java.awt.event.ActionEvent event) {
			super.performAction(event);
			ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();

    		GtAttrList al = new GtAttrList();
			al.addAttr( new GtAttr( getSelected() ? "show" : "hidden", new GtValue( menuKey )));
	    	GtAttr attr = new GtAttr( "attribute_display", new GtValue( al ));

	    	GtValueList names = getServiceProvider().getUserPref( 0, GTA_PREF_TASK_MONITOR_LIST );
			boolean found = false;

			if( names != null ) {
				for( int i=0; i < names.size(); i++ ) {
					String key = names.valueAt( i ).getStringValue();
					if( key.equals( menuKey )) {
						found = true;
						break;
					}
				}
			}

			// dispatch to the appropriate Docking Panel
        	if (found)
        		 node.monitorTaskPanel.updateMeta( attr );
        	else
        		node.getPanel().updateMeta(attr);
    	}
    }

	/**
	 * show/hide the clones tab
	 */
	public static class ShowClonesAction extends ShowGroupsAction {
		public ShowClonesAction() {
			super( NetWorkerConstants.GTV_NSRTYPE_CLONE_PL, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 5)),
				 null, null, false,
				 "clones");
		}
	}

	/**
	 * show/hide the session tabs
	 */
	public static class ShowAllSessionsAction extends ShowGroupsAction {
		public ShowAllSessionsAction() {
			super( NetWorkerConstants.GTV_ALL_SESSIONS, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 10)),
				 null, null, false,
				 "All Sessions");
		}
	}

	public static class ShowSaveSessionsAction extends ShowGroupsAction {
		public ShowSaveSessionsAction() {
			super( NetWorkerConstants.GTV_SAVE_SESSIONS, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 20)),
				 null, null, false,
				 "Save Sessions");
		}
	}

	public static class ShowCloneSessionsAction extends ShowGroupsAction {
		public ShowCloneSessionsAction() {
			super( NetWorkerConstants.GTV_CLONE_SESSIONS, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 30)),
				 null, null, false,
				 "Clone Sessions");
		}
	}

	public static class ShowRecoverSessionsAction extends ShowGroupsAction {
		public ShowRecoverSessionsAction() {
			super( NetWorkerConstants.GTV_RECOVER_SESSIONS, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 40)),
				 null, null, false,
				 "Recover Sessions");
		}
	}

	public static class ShowBrowseSessionsAction extends ShowGroupsAction {
		public ShowBrowseSessionsAction() {
			super( NetWorkerConstants.GTV_BROWSE_SESSIONS, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 50)),
				 null, null, false,
				 "Browse Sessions");
		}
	}

	/**
	 * show/hide the other tabs
	 */
	public static class ShowDevicesAction extends ShowGroupsAction {
		public ShowDevicesAction() {
			super( NetWorkerConstants.GTV_TAB_DEVICES, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 70)),
				 null, null, false,
				 "devices");
		}
	}

	public static class ShowLogsAction extends ShowGroupsAction {
		public ShowLogsAction() {
			super( NetWorkerConstants.GTV_TAB_LOG, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
	           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 80)),
				 null, null, false,
				 "log");
		}
	}

	public static class ShowAlertsAction extends ShowGroupsAction {
		public ShowAlertsAction() {
			super( NetWorkerConstants.GTV_TAB_ALERTS, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
	           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 90)),
				 null, null, false,
				 "alerts");
		}
	}

	public static class ShowOpStatusAction extends ShowGroupsAction {
		public ShowOpStatusAction() {
			super( NetWorkerConstants.GTV_TAB_NSR_OPSTAT, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
	           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 100)),
				 null, null, false,
				 "nsr_opstat");
		}
	}

	public static class ShowArchiveAction extends ShowGroupsAction {
		public ShowArchiveAction() {
			super( NetWorkerConstants.GTV_TAB_ARCHIVEREQS, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
	           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 110)),
				 null, null, false,
				 "archive_requests");
		}
	}

	public static class ShowSyntheticFullSessionsAction extends ShowGroupsAction {
		public ShowSyntheticFullSessionsAction() {
			super( NetWorkerConstants.GTV_SYNTH_FULL_SESSIONS, null,
				 new NamedMenuLocation( GwtMenuConstants.GTV_MENU_VIEW, 50, 10,
	           			new NamedMenuLocation( I18N.JI18N( 16768, "Show" ), 0, 110)),
				 null, null, false,
				 "Synthetic Full Sessions");
		}
	}

	/**
	 * TaskMonitorViewGroupsAction - view actions for the Activities monitoring view
	 *
	 */
	public static class TaskMonitorViewGroupsAction extends SelectedAction {
		public String menuKey;

		/**
		 * Create the action
		 */
		public TaskMonitorViewGroupsAction() {
			this( NetWorkerConstants.GTV_TAB_GROUPS, null, null, null, new MenuLocation( 0l, 0l ), false,
				 "groups");
		}

		public TaskMonitorViewGroupsAction( String name, String iconRootName,
											   NamedMenuLocation menuLocation,
											   ToolBarLocation toolBarLocation,
											   MenuLocation popupMenuLocation, boolean selected,
											   String menuKey ) {
			super( name, iconRootName, menuLocation, toolBarLocation,
					popupMenuLocation, selected);
			this.menuKey = menuKey;
		}

		/**
		 * Toggles a frame between the two panels: when the task monitor panel has the frame it
		 * goes back to the Activities panel, otherwise it moves into the task monitor panel; both
		 * panels then save their preferences.
		 */
		public void performAction(java.awt.event.ActionEvent event) {
			super.performAction(event);
			ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();

			DockingManager mgr = node.taskMonitoringPanel.getDockingManager();
			List<String> names = mgr.getAllFrameNames();
			if ( names != null && names.contains( menuKey ))
				moveUp();
			else
				moveDown();

			// save these to take effect within the monitoringTaskPanel
			node.dockingPanel.savePreferences();
			node.taskMonitoringPanel.savePreferences();
    	}

		/**
		 * moveDown goes from the Activities panel to the task monitor panel and moveUp the other
		 * way; both read the panels from the selected node.
		 */
		public void moveDown() {
			ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();
			movePanel( node.dockingPanel.getDockingManager(), node.taskMonitoringPanel.getDockingManager(), menuKey );
		}
		public void moveUp() {
			ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();
			movePanel( node.taskMonitoringPanel.getDockingManager(), node.dockingPanel.getDockingManager(), menuKey );
		}

		/**
		 * move panel from one docking manager to another docking manager
		 * @param fromMgr
		 * @param toMgr
		 * @param panelKey
		 */
		public void movePanel( DockingManager fromMgr, DockingManager toMgr, String panelKey ) {
			// Takes the frame before removing it so the same frame object can be added to the
			// target manager and then activated there.
			ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();
			DockableFrame frame = fromMgr.getFrame(panelKey);

			// move this frame from the current docking panel to the other one
			fromMgr.removeFrame(panelKey, true);
			toMgr.addFrame( frame );
			toMgr.activateFrame( panelKey );
		}

	}

	public static class TaskMonitorViewClonesAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewClonesAction() {
			super( NetWorkerConstants.GTV_NSRTYPE_CLONE_PL, null, null, null, new MenuLocation( 0l, 1l ), false,
				 "clones");
		}
	}

	public static class TaskMonitorViewAllSessionsAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewAllSessionsAction() {
			super( NetWorkerConstants.GTV_ALL_SESSIONS, null, null, null, new MenuLocation( 0l, 2l ), false,
				 "All Sessions");
		}
	}

	public static class TaskMonitorViewSaveSessionsAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewSaveSessionsAction() {
			super( NetWorkerConstants.GTV_SAVE_SESSIONS, null, null, null, new MenuLocation( 0l, 3l ), false,
				 "Save Sessions");
		}
	}

	public static class TaskMonitorViewCloneSessionsAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewCloneSessionsAction() {
			super( NetWorkerConstants.GTV_CLONE_SESSIONS, null, null, null, new MenuLocation( 0l, 4l ), false,
				 "Clone Sessions");
		}
	}

	public static class TaskMonitorViewRecoverSessionsAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewRecoverSessionsAction() {
			super( NetWorkerConstants.GTV_RECOVER_SESSIONS, null, null, null, new MenuLocation( 0l, 5l ), false,
				 "Recover Sessions");
		}
	}

	public static class TaskMonitorViewSyntheticFullSessionsAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewSyntheticFullSessionsAction() {
			super( NetWorkerConstants.GTV_SYNTH_FULL_SESSIONS, null, null, null, new MenuLocation( 0l, 6l ), false,
				 "Synthetic Full Sessions");
		}
	}

	public static class TaskMonitorViewBrowseSessionsAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewBrowseSessionsAction() {
			super( NetWorkerConstants.GTV_BROWSE_SESSIONS, null, null, null, new MenuLocation( 0l, 7l ), false,
				 "Browse Sessions");
		}
	}

	public static class TaskMonitorViewDevicesAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewDevicesAction() {
			super( NetWorkerConstants.GTV_TAB_DEVICES, null, null, null, new MenuLocation( 0l, 8l ), false,
				 "devices");
		}
	}

	public static class TaskMonitorViewLogsAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewLogsAction() {
			super( NetWorkerConstants.GTV_TAB_LOG, null, null, null, new MenuLocation( 0l, 9l ), false,
				 "log");
		}
	}

	public static class TaskMonitorViewAlertsAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewAlertsAction() {
			super( NetWorkerConstants.GTV_TAB_ALERTS, null, null, null, new MenuLocation( 0l, 10l ), false,
				 "alerts");
		}
	}

	public static class TaskMonitorViewOpStatusAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewOpStatusAction() {
			super( NetWorkerConstants.GTV_TAB_NSR_OPSTAT, null, null, null, new MenuLocation( 0l, 11l ), false,
				 "nsr_opstat");
		}
	}

	public static class TaskMonitorViewArchiveAction extends ActivitiesNWServerNode.TaskMonitorViewGroupsAction {
		public TaskMonitorViewArchiveAction() {
			super( NetWorkerConstants.GTV_TAB_ARCHIVEREQS, null, null, null, new MenuLocation( 0l, 12l ), false,
				 "archive_requests");
		}
	}


	/**
	 * Fetches, prints and saves a client's full job log for the message dialog through file access
	 * messages to the server; fileId holds the open connection, with 0 meaning none.
	 */
	public class ClientLog implements GtActionListener {
		private String logfile = null;
		private int fileId = 0;
		private String host = null;
		private String logtext = null;
		private Component parent = null;
		private nulong_t logSize = null;
		private int chunkSize = 100000;
		private JTextArea textComp;
		private GwtDialog dialog;

		/**
		 * Reads the job log file name and server name from the row, each flattened from its value
		 * list; either stays null when the row lacks it.
		 */
		public ClientLog(GtAttrList row) {
			if (row == null)
				return;
			GtAttr logFileAttr = row.getAttr("job log file");
			if (logFileAttr != null) {
				GtValueList logFileValueList = logFileAttr.getValueList();
				if (logFileValueList != null)
					logfile = logFileValueList.valueListToString();
			}
			GtAttr hostAttr = row.getAttr("server_name");
			if (hostAttr != null) {
				GtValueList hostValueList = hostAttr.getValueList();
				if (hostValueList != null)
					host = hostValueList.valueListToString();
			}
		}

		/**
		 * Opens a file access connection and keeps its id in fileId; on failure the error is shown
		 * and any connection already open is closed.
		 */
		private void openLogFile() {
			GtObjectList res = null;
			GtObject openQuery = new GtObject();

			openQuery.addAttr(new GtAttr("server_name", new GtValue(host)));
			if (logfile != null) {
				openQuery.addAttr(new GtAttr("filename", new GtValue(logfile)));
			}
			try {
				res = getServiceProvider().sendMessage("networker/fileaccess_connect", openQuery, "connection");
				if (res != null && res.size() > 0) {
					GtAttrList al = res.objectAt(0).getAttrList();
					 GtAttr afileId = al.getAttr("connection");
					 fileId = ((GtValue)afileId.getValueList().get(0)).getIntValue();
				}
			} catch (Exception e) {
				GwtDialog.exceptionDialog(getServiceProvider(), e);
				if (fileId != 0) {
					closeConnectionAndFile();
				}
			}
		}

		/**
		 * Opens a connection, reads the log and keeps its text for print and save; returns the
		 * read attribute, or null when opening or reading fails.
		 */
		public GtAttr getClientLogData() {
			GtObject readQuery = new GtObject();
			GtObjectList res = null;
			GtAttr resData = null;

			openLogFile();
			if (fileId != 0) {
				try {
					readQuery.addAttr(new GtAttr("server_name", new GtValue(host)));
					readQuery.addAttr(new GtAttr("connection", new GtValue(fileId)));
					res = getServiceProvider().sendMessage("networker/fileaccess_read", readQuery, "networker/fileaccess_read");
					if (res != null && res.size() > 0) {
						GtAttrList al = res.objectAt(0).getAttrList();
						resData = al.getAttr("networker/fileaccess_read");
					}
				} catch (Exception e) {
					GwtDialog.exceptionDialog(getServiceProvider(), e);
					if (fileId != 0) {
						closeConnectionAndFile();
					}
				}
			}
			// The text is kept only after a successful read, so a failed read leaves the earlier
			// text in place.
			if (resData != null) {
				logtext = resData.getValueList().valueListToString();
			}
			return resData;
		}

		/**
		 * Asks for the log size over the open connection and stores it in logSize; does nothing
		 * without a connection.
		 */
		public void getClientLogSize() {
			GtObject readQuery = new GtObject();
			GtObjectList res = null;

			if (fileId != 0) {
				try {
					readQuery.addAttr(new GtAttr("server_name", new GtValue(host)));
					readQuery.addAttr(new GtAttr("connection", new GtValue(fileId)));
					res = getServiceProvider().sendMessage("networker/fileaccess_getfilesize", readQuery, "networker/fileaccess_getfilesize");
					if (res != null && res.size() > 0) {
						GtAttrList al = res.objectAt(0).getAttrList();
						GtAttr alogSize = al.getAttr("networker/fileaccess_getfilesize");
						logSize = ((GtValue)alogSize.getValueList().get(0)).get_nulong_t_value();
					}
				} catch (Exception e) {
					GwtDialog.exceptionDialog(getServiceProvider(), e);
				}
			}
		}

		public String getText() {
			return logtext;
		}

		/**
		 * Writes the fetched text to a file the user picks; nothing happens when no text has been
		 * fetched or the chooser is not approved. The bytes use the platform default encoding.
		 */
		public void saveClientLog() {
			if (logtext == null)
				return;
			JFileChooser fileChooser = new JFileChooser();
			int returnVal = fileChooser.showSaveDialog(parent);

			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = fileChooser.getSelectedFile();
			FileOutputStream stream = null;
			BufferedOutputStream out = null;

			try {
				stream = new FileOutputStream(file);
				out = new BufferedOutputStream(stream);
				out.write(logtext.getBytes());
			} catch (IOException e) {
				 GwtDialog.exceptionDialog(getServiceProvider(), e);
			} finally {
				try {
					// The buffered stream is flushed and closed before the underlying file stream
					// is closed.
					if (out != null) {
						out.flush();
						out.close();
				    }
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
					GwtDialog.exceptionDialog(getServiceProvider(), e);
				}
			}
		}

		/**
		 * Prints the fetched text through a text area, with a Client Log header and page footer,
		 * only when at least one print service exists.
		 */
		public void printClientLog() {
			try {
				PrintService[] services = PrinterJob.lookupPrintServices();
				PrintService service = (services.length > 0 ? services[0] : null);
				if (service != null) {
					textComp = new JTextArea(getText());
					textComp.print(new MessageFormat("Client Log"),
							new MessageFormat("Page - {0}"), true, null, null, true);
				} else {
					Debug.println(3, "Invalid Print Service");
				}
			} catch(PrinterException pe) {
				 GwtDialog.exceptionDialog(getServiceProvider(), pe);
			} catch (Exception e) {
				 GwtDialog.exceptionDialog(getServiceProvider(), e);
			}
		}

		/**
		 * Sends a disconnect for the open connection and ignores any error; fileId is left as it
		 * was.
		 */
		public void closeConnectionAndFile() {
			GtObjectList res = null;

			if (fileId == 0)
				return;
			GtObject msg = new GtObject();
			msg.addAttr(new GtAttr("server_name", new GtValue(host)));
			msg.addAttr(new GtAttr("connection", new GtValue(fileId)));
			try {
				res = getServiceProvider().sendMessage("networker/fileaccess_disconnect", msg, "connection");
			} catch (Exception e) { }
		}

		public void setParent(GwtDialog comp) {
			parent = comp.getWindow();
			dialog = comp;
		}

		/**
		 * Get Full Log loads the full log into the messages area, relabels the header and disables
		 * the button so it runs once; OK closes the connection.
		 */
		public void gtActionPerformed(GtActionEvent e) {
			if (e.getCommand().equals(GET_CLOG_BUTTON)) {
				GtAttrList al = new GtAttrList();
				GtAttr attr = new GtAttr("text");
				GtAttr cdata = getClientLogData();
				if (cdata != null) {
					attr.addValueList(cdata .getValueList());
					attr = new GtAttr("messages", new GtValue(attr));
					al.add(attr);
					dialog.updateMeta(attr);
				}
				al = new GtAttrList();
				attr = new GtAttr("text");
				attr.addValue(new GtValue(I18N.JI18N(95602, "Client Log                                           ")));
				attr = new GtAttr("text", new GtValue(attr));
				dialog.getPanel().updateMeta(attr);
				dialog.getPanel().setReadOnlyState(true, GET_CLOG_BUTTON);
			} else if (e.getCommand().equals(GwtDialog.PRINT_BUTTON)) {
				printClientLog();
			} else if (e.getCommand().equals(GwtDialog.SAVE_BUTTON)) {
				saveClientLog();
			} else if (e.getCommand().equals(GwtDialog.OK_BUTTON)) {
				closeConnectionAndFile();
			}
		}
	}

}
