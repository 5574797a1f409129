/*
 * Runs a navigation node that queries the save sets of one server and shows the matches as a list.
 * The constructor seeds instanceData with default query values and registers three GUI event
 * handlers. getDetailsMetaInfo loads the panel description once and fills the volume and pool
 * choice lists from server calls. When the user moves to the list tab, getData builds a query from
 * the panel's current selections, sends it, stores the rows under sslist and refreshes the pane.
 * The node and its inner handlers share flags such as gotData, currentTab, tabSelected and
 * sslistIsSelected, which decide when data is fetched again and which actions are enabled.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NWAdminProductContext;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.QueryJobHistoryAction;
import COM.ralvarex.networkerold.devices.DevicesNWDeviceFolder;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.KeyStroke;

public class MediaNWSaveSetNode extends NavigationNode {

	/**
	 * Leaves every field at its default, so gtActions stays null and serverName is unset.
	 */
	public MediaNWSaveSetNode() {
	}

	/**
	 * Only passes its arguments to the superclass; it sets no server, help ID, default data or
	 * handlers.
	 */
	protected MediaNWSaveSetNode(String text, RootNavigationNode rootnavnode,
			ServiceProvider provider) {
		super(text, rootnavnode, provider);
	}

	/**
	 * Builds the default query values shown before any search: level "All", a count test of "> 0",
	 * and a date range stored under last_end_time.
	 */
	public MediaNWSaveSetNode(String text, RootNavigationNode rootnavnode,
			ServiceProvider provider, String server) {
		super(text, rootnavnode, provider);
		setHelpID(NWAdminProductContext.HID_MEDIA_TASK_SAVESET);
		serverName = server;
		gotData = false;
		instanceData = new GtObject();
		GtAttr initAttr = new GtAttr("level", new GtValue("All"));
		instanceData.addAttr(initAttr);
		initAttr = new GtAttr("count_op", new GtValue(">"));
		instanceData.addAttr(initAttr);
		initAttr = new GtAttr("count", new GtValue(0));
		instanceData.addAttr(initAttr);
		Calendar rightNow = Calendar.getInstance();
		// Calendar fields 9 to 14 are AM_PM, HOUR, HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so
		// these calls move the same calendar to 23:59:59.999 of the current day.
		rightNow.set(9, 1);
		rightNow.set(10, 11);
		rightNow.set(11, 23);
		rightNow.set(12, 59);
		rightNow.set(13, 59);
		rightNow.set(14, 59);
		GtValue timeValue = new GtValue();
		// The time value is in seconds, so the millisecond count is divided by 1000.
		timeValue.setTimeValue(rightNow.getTimeInMillis() / 1000L);
		GtAttr startTime = new GtAttr("end date", timeValue);
		// The calendar is reused and moved back to 00:00:00.000 of the same day before the begin
		// date is built.
		rightNow.set(11, 0);
		rightNow.set(12, 0);
		rightNow.set(13, 0);
		rightNow.set(14, 0);
		timeValue = new GtValue();
		// 0x15180 is 86400 seconds, so the begin date lands at midnight one day before today, and
		// the default range covers yesterday and today.
		timeValue.setTimeValue(rightNow.getTimeInMillis() / 1000L - 0x15180L);
		GtAttr endTime = new GtAttr("begin date", timeValue);
		GtAttrList al = new GtAttrList();
		al.addAttr(startTime);
		al.addAttr(endTime);
		initAttr = new GtAttr("last_end_time", new GtValue(al));
		instanceData.addAttr(initAttr);
		// The panel receives these three handlers through getDetailsGtActions: tab and pane
		// changes, table sign-on, and list selection.
		gtActions = new BasicGtAction[3];
		gtActions[0] = new TabSelectionGtAction();
		gtActions[1] = new TableSignOnGtAction();
		gtActions[2] = new MediaNWSaveSetSelectionGtAction();
	}

	public Class getDefaultDetailsActionClass() {
		return null;
	}

	/**
	 * These classes are the full set of details actions that detailsActionsToEnable later picks
	 * from by class.
	 */
	public Class[] getDetailsActionClasses() {
		Class classes[] = new Class[3];
		classes[0] = COM.ralvarex.networkerold.media.SaveSetCloneAction.class;
		classes[1] = COM.ralvarex.networkerold.media.MediaNWSaveSetNode.QueryRefreshAction.class;
		classes[2] = COM.ralvarex.networkerold.media.MediaNWSaveSetNode.MediaNWQueryManCloneJobHistoryAction.class;
		return classes;
	}

	/**
	 * The column chooser is the node's only node action, and it is wired to a table through
	 * tableSignedOn or TableSignOnGtAction.
	 */
	public Class[] getNodeActionClasses() {
		Class classes[] = new Class[1];
		classes[0] = COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay.ChooseColumnsAction.class;
		return classes;
	}

	public BasicAction[] nodeActionsToEnable() {
		return null;
	}

	public BasicGtAction[] getDetailsGtActions() {
		return gtActions;
	}

	/**
	 * Returns null until the first tab event sets tabSelected. When NetWorkerUtil.isKeystone is
	 * false, only refresh is offered. When it is true, clone is added to refresh and job history
	 * only while the list tab is shown and sslistIsSelected holds.
	 */
	public BasicAction[] detailsActionsToEnable() {
		BasicAction actions[] = null;
		if (tabSelected != null) {
			boolean isSelected = tabSelected
					.equals(NetWorkerConstants.GTV_TAB_SS_LIST) && sslistIsSelected;
			boolean isKeystone = NetWorkerUtil
					.isKeystone(getServiceProvider());
			if (!isKeystone) {
				actions = new BasicAction[1];
				actions[0] = getRootNode().getDetailsActionForNode(getClass(),
						COM.ralvarex.networkerold.media.MediaNWSaveSetNode.QueryRefreshAction.class);
			} else
			if (isSelected) {
				actions = new BasicAction[3];
				actions[0] = getRootNode().getDetailsActionForNode(getClass(),
						COM.ralvarex.networkerold.media.SaveSetCloneAction.class);
				actions[1] = getRootNode().getDetailsActionForNode(getClass(),
						COM.ralvarex.networkerold.media.MediaNWSaveSetNode.QueryRefreshAction.class);
				actions[2] = getRootNode()
						.getDetailsActionForNode(
								getClass(),
								COM.ralvarex.networkerold.media.MediaNWSaveSetNode.MediaNWQueryManCloneJobHistoryAction.class);
			} else {
				actions = new BasicAction[2];
				actions[0] = getRootNode()
						.getDetailsActionForNode(
								getClass(),
								COM.ralvarex.networkerold.media.MediaNWSaveSetNode.QueryRefreshAction.class);
				actions[1] = getRootNode()
						.getDetailsActionForNode(
								getClass(),
								COM.ralvarex.networkerold.media.MediaNWSaveSetNode.MediaNWQueryManCloneJobHistoryAction.class);
			}
		}
		return actions;
	}

	/**
	 * Disables every details action first and then enables the chosen subset. Doing it in the
	 * other order would leave stale actions on, or switch the chosen ones off.
	 */
	public void enableRelevantDetailsActions() {
		enableDisableActionList(false, getDetailsActions());
		enableDisableActionList(true, detailsActionsToEnable());
	}

	public String getServerName() {
		return serverName;
	}

	/**
	 * Hands the table that signed on to the column chooser so the chooser acts on that table.
	 */
	@Override
	public void tableSignedOn(TableGtAttrDisplay table) {
		TableGtAttrDisplay.ChooseColumnsAction act = (TableGtAttrDisplay.ChooseColumnsAction) getRootNode()
				.getNodeActionForNode(
						getClass(),
						COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay.ChooseColumnsAction.class);
		act.setTable(table);
	}

	/**
	 * Asks the server for its volumes and keeps only each result's name. It returns an empty list
	 * when the reply is null.
	 */
	protected GtValueList getVolumeList() throws Exception {
		GtObject query = new GtObject();
		GtValueList volumeList = new GtValueList();
		query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
		GtObjectList res = getServiceProvider().sendMessage(
				"networker/get_volumes", query, "networker/get_volumes");
		if (res != null) {
			for (int i = 0; i < res.size(); i++) {
				GtAttrList al = res.objectAt(i).getAttrList();
				String vol = al.getSingleValueForAttr("name").getStringValue();
				volumeList.addValue(new GtValue(vol));
			}

		}
		return volumeList;
	}

	/**
	 * Fetches volume and pool names and writes them into the "domain" choice lists of the
	 * volume_name and volume_pool query fields. meta must already be loaded. If a server call
	 * fails, a dialog is shown and the walk continues with whatever lists were built.
	 */
	protected void updateMetaObject() {
		GtValueList volumeList = null;
		GtValueList poolList = null;
		try {
			volumeList = getVolumeList();
			poolList = new GtValueList();
			GtObjectList res = NetWorkerUtil.getResourceNames(
					getServiceProvider(), serverName, "NSR pool");
			if (res != null) {
				for (int i = 0; i < res.size(); i++) {
					GtAttrList al = res.objectAt(i).getAttrList();
					String pool = al.getSingleValueForAttr("name")
							.getStringValue();
					poolList.addValue(new GtValue(pool));
				}

			}
		} catch (Exception e) {
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		}
		// Walks attribute_display, then the first value's ssquery, then that field's first value,
		// to reach the attribute list of the query form.
		GtAttr queryTab = meta.getAttrList().findAttr("attribute_display")
				.getValueList().valueAt(0).getAttrListValue()
				.findAttr("ssquery");
		GtAttrList als = queryTab.getValueList().valueAt(0).getAttrListValue();
		GtAttr volumeAtt = als.findAttr("volume_name");
		GtAttr poolAtt = als.findAttr("volume_pool");
		GtAttr domainAtt = volumeAtt.getValueList().valueAt(0)
				.getAttrListValue().getAttr("domain");
		// Any existing domain values are cleared first, so a refresh replaces the choices and does
		// not append duplicates.
		if (domainAtt.getValueList() != null)
			domainAtt.getValueList().removeAllElements();
		domainAtt.addValueList(volumeList);
		domainAtt = poolAtt.getValueList().valueAt(0).getAttrListValue()
				.getAttr("domain");
		if (domainAtt.getValueList() != null)
			domainAtt.getValueList().removeAllElements();
		domainAtt.addValueList(poolList);
	}

	/**
	 * Does nothing when update is false. Otherwise it pushes meta together with the current
	 * instanceData to the panel, so the form shows the latest choices and selections.
	 */
	void resetMeta(boolean update) throws Exception {
		if (!update)
			return;
		GtObject newData = null;
		newData = getDetailsInstanceObject();
		getPanel().resetMeta(meta, newData);
	}

	/**
	 * meta is loaded and filled only on the first call. The table title is patched on every call,
	 * so it always carries the server name and the node text.
	 */
	public GtObject getDetailsMetaInfo() throws Exception {
		if (meta == null) {
			meta = Util.getGuiMetaObject(
					COM.ralvarex.networkerold.media.MediaNWSaveSetNode.class,
					"/oily/nwadmin/meta",
					NetWorkerUtil.isNW76(getServiceProvider()) ? "nw_saveset_pre_801"
							: "nw_saveset_pre_76");
			// Servers before 8.0 lose the synthetic full and rehydrated checkboxes here. This
			// matches the isNW80 check that guards those bits in getQueryAndSetInstanceData.
			if (!NetWorkerUtil.isNW80(getServiceProvider()))
				filterMetaPre80();
			updateMetaObject();
		}
		String title = Rebrand
				.convert(NetWorkerConstants.GTV_NSRTYPE_NSR) + " " + serverName + " - " + getText();
		Util.patchTableTitle(meta, "table_display", title);
		return meta;
	}

	public GtObject getDetailsInstanceObject() {
		return instanceData;
	}

	/**
	 * After a query that returned 42 rows, the title reads the node text followed by " (42)". With
	 * zero rows, only the text is shown.
	 */
	public String getDetailsTitle() {
		return objectCount != 0 ? NetWorkerConstants.GTV_SAVESET_NODE_TEXT + " (" + objectCount + ")"
				: NetWorkerConstants.GTV_SAVESET_NODE_TEXT;
	}

	public String getClosedIcon() {
		return "i_tree_saveset_16";
	}

	public String getOpenIcon() {
		return getClosedIcon();
	}

	/**
	 * Casts the node, so a node of any other type throws ClassCastException.
	 */
	public static String getServerName(NavigationNode node) {
		return ((MediaNWSaveSetNode) node).getServerName();
	}

	/**
	 * A true flag marks the data as stale, so the next switch to the list tab queries again.
	 */
	public void hasBeenModified(boolean flag, Object obj) {
		Debug.println(3, "MODIFIED " + flag + " " + obj);
		if (flag)
			gotData = false;
	}

	protected String serverName;
	protected GtObject instanceData = null;
	protected GtObject meta = null;
	/**
	 * Stays true until the status pane picks something other than select-all. While it is true,
	 * the status sent is 0 and no status checkbox is read.
	 */
	private boolean statusAllSelected = true;
	/**
	 * Same as statusAllSelected, for the type pane and the type sent in the query.
	 */
	private boolean typeAllSelected = true;
	/**
	 * Set to true only when a query returns rows. It is cleared by pane changes, hasBeenModified
	 * and refresh.
	 */
	boolean gotData;
	boolean sslistIsSelected = false;
	/**
	 * Remains null until the first tab event. currentTab starts on the query tab and is the value
	 * compared when tabs switch.
	 */
	String tabSelected = null;
	/**
	 * The bit literals that getQueryAndSetInstanceData ORs into status and type equal these
	 * constants. For example, scannedin uses 4 (ROLLEDIN), inprogress uses 0x10 (INCOMPLETE) and
	 * checkpoint_enabled uses 0x800 (CR).
	 */
	static final int SS_QUERY_BROWSABLE = 1;
	static final int SS_QUERY_RECYCLABLE = 2;
	static final int SS_QUERY_ROLLEDIN = 4;
	static final int SS_QUERY_RECOVERABLE = 8;
	static final int SS_QUERY_INCOMPLETE = 16;
	static final int SS_QUERY_ABORTED = 0x10000;
	static final int SS_QUERY_SUSPECT = 0x20000;
	static final int SS_QUERY_CR = 2048;
	static final int SS_QUERY_NDMP = 0x200000;
	static final int SS_QUERY_RAW = 0x100000;
	static final int SS_QUERY_SNAPSHOT = 0x4000000;
	static final int SS_QUERY_DEDUPE = 0x20000000;
	static final int SS_QUERY_NW = 0x40000000;
	static final int SS_QUERY_DD_DEDUPE = 256;
	static final int SS_QUERY_SYNTHETIC = 512;
	static final int SS_QUERY_REHYDRATED = 1024;
	String currentTab = NetWorkerConstants.GTV_TAB_SS_QUERY;
	BasicGtAction gtActions[];

	/**
	 * Thrown by getQueryAndSetInstanceData when a restricted status or type pane has no box
	 * checked. Being unchecked, it passes through getData to callers that catch Exception.
	 */
	protected class IllegalSelectException extends RuntimeException {

		protected IllegalSelectException(String text) {
			super(text);
		}
	}

	/**
	 * Handles events on attribute_display. Other events are ignored unless they are tab changes or
	 * come from status_pane or type_pane.
	 */
	public class TabSelectionGtAction extends BasicGtAction {

		@Override
		public void gtActionPerformed(GtActionEvent e) {
			if (!e.isCommand("tabChange") && !"status_pane".equals(e.getName()) && !"type_pane".equals(e.getName()))
				return;
			MediaNWSaveSetNode node = MediaNWSaveSetNode.this;
			String tab = (String) e.getData();
			// A pane change only records whether select-all was chosen and marks the data stale.
			// It does not query.
			if ("status_pane".equals(e.getName())) {
				statusAllSelected = e.getData().equals(NetWorkerConstants.GTV_SELECT_ALL);
				gotData = false;
				return;
			}
			if ("type_pane".equals(e.getName())) {
				typeAllSelected = e.getData().equals(NetWorkerConstants.GTV_SELECT_ALL);
				gotData = false;
				return;
			}
			// tabSelected is set before the same-tab check, so even a repeat event for the current
			// tab gets recorded.
			node.tabSelected = tab;
			String oldTab = currentTab;
			if (tab.equals(currentTab))
				return;
			currentTab = tab;
			boolean enableColumnAction = false;
			if (tab.equals(NetWorkerConstants.GTV_TAB_SS_LIST)) {
				Debug.println(3, "Tab Select: " + NetWorkerConstants.GTV_TAB_SS_LIST);
				enableColumnAction = true;
				// Data is fetched only when stale, so switching back and forth between tabs does
				// not query again.
				if (!gotData)
					try {
						MediaNWSaveSetNode.this.getData();
					} catch (Exception exp) {
						GwtDialog.exceptionDialog(MediaNWSaveSetNode.this.getServiceProvider(), exp);
						// On failure, including a missing status or type, the event is cancelled,
						// the panel is told to show the old tab, and both tab fields are reverted.
						e.cancelEvent();
						e.respond(oldTab);
						currentTab = oldTab;
						node.tabSelected = oldTab;
						enableColumnAction = false;
					}
			} else
			if (tab.equals(NetWorkerConstants.GTV_TAB_SS_QUERY)) {
				// Clearing the count and refreshing removes the "(n)" suffix from the title while
				// the query form is shown.
				if (node.objectCount != 0) {
					node.objectCount = 0;
					node.refreshDetailsPane();
				}
				Debug.println(3, "Tab Select: " + NetWorkerConstants.GTV_TAB_SS_QUERY);
			}
			// The column chooser stays enabled only on the list tab, and only while its fetch
			// succeeded.
			node.enableRelevantDetailsActions();
			node.getRootNode().getNodeActionForNode(
					node.getClass(),
					COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay.ChooseColumnsAction.class)
					.setEnabled(enableColumnAction);
		}

		public TabSelectionGtAction() {
			super(null, "attribute_display");
		}
	}

	/**
	 * When a table display reports info_signed_on, it is handed to the column chooser, the same
	 * way tableSignedOn does.
	 */
	public class TableSignOnGtAction extends BasicGtAction {

		@Override
		public void gtActionPerformed(GtActionEvent e) {
			MediaNWSaveSetNode node = MediaNWSaveSetNode.this;
			if (e.getCommand().equals("info_signed_on")
					&& (e.getSource() instanceof TableGtAttrDisplay)) {
				TableGtAttrDisplay.ChooseColumnsAction act = (TableGtAttrDisplay.ChooseColumnsAction) node
						.getRootNode()
						.getNodeActionForNode(
								node.getClass(),
								COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay.ChooseColumnsAction.class);
				act.setTable((TableGtAttrDisplay) e.getSource());
			}
		}

		public TableSignOnGtAction() {
			super(null, "sslist");
		}

		public TableSignOnGtAction(String comp) {
			super(null, comp);
		}
	}

	/**
	 * The count is reset before querying, so an empty or null result leaves the title without a
	 * count and leaves gotData unchanged. getQueryAndSetInstanceData replaces instanceData, so the
	 * result rows are added to the new object.
	 */
	protected void getData() throws Exception {
		objectCount = 0;
		GtObject query = getQueryAndSetInstanceData();
		if (query != null) {
			GtObjectList res = getServiceProvider().sendMessage(
					"networker/get_savesets_by_query", query,
					"networker/get_savesets_by_query");
			if (res != null && res.size() > 0) {
				objectCount = res.size();
				// Converts the result rows into table form and copies its table_display values
				// into an sslist attribute, the component name the list panel reads.
				GtObject listObj = Util.convertGtObjectListToGtObject(res,
						"table_display");
				GtAttr resAttr = new GtAttr("sslist");
				resAttr.addValueList(listObj.getAttrList().getValueListForAttr(
						"table_display"));
				instanceData.addAttr(resAttr);
				gotData = true;
			}
			// On servers before 8.0, with displayRODevices off, rows for read-only volumes are
			// removed before the pane is refreshed.
			if (!NetWorkerUtil.isNW80(getServiceProvider())
					&& !DevicesNWDeviceFolder.displayRODevices)
				instanceData = removeReadOnlyVolumes(instanceData);
			refreshDetailsPane();
		}
	}

	/**
	 * Walks sslist backwards so that removing index i does not shift the entries still to be
	 * checked. It drops each row whose name contains ".RO" and returns the same object, or returns
	 * it untouched when there is no sslist.
	 */
	protected GtObject removeReadOnlyVolumes(GtObject obj) {
		if (obj == null || obj.getAttrList() == null)
			return obj;
		GtPath gtpath = GtPath.newInstance();
		GtAttr sslist = gtpath.selectFirstAttr(obj, "/sslist");
		if (sslist == null || sslist.getValueList() == null)
			return obj;
		GtValueList vl = sslist.getValueList();
		for (int i = vl.size() - 1; i >= 0; i--) {
			GtAttrList al = vl.valueAt(i).getAttrListValue();
			String name = al.getSingleValueForAttr("name").getStringValue();
			if (name.contains(".RO"))
				vl.remove(i);
		}

		return obj;
	}

	/**
	 * Builds the query from the panel's selections and starts a fresh instanceData holding each
	 * selection used. Some fields are renamed for the server: client_name becomes client and
	 * volume_name becomes name. level, status and type are always sent.
	 */
	protected GtObject getQueryAndSetInstanceData() {
		GtObject query = new GtObject();
		instanceData = new GtObject();
		GtAttr attr = null;
		query.addAttr(new GtAttr("server_name", new GtValue(getServerName())));
		attr = getPanel().getSelection("client_name");
		if (attr != null && attr.getValueList() != null
				&& attr.getValueList().valueAt(0) != null) {
			Debug.println(1, "GTA_CLIENT_NAME: "
					+ attr.getValueList().valueAt(0).getStringValue());
			query.addAttr(new GtAttr("client", attr.getValueList()
					.valueAt(0)));
			instanceData.addAttr(attr);
		}
		// An empty volume string counts as no selection, so it does not narrow the query.
		attr = getPanel().getSelection("volume_name");
		if (attr != null && attr.getValueList() != null
				&& attr.getValueList().valueAt(0) != null
				&& !"".equals(attr.getValueList().valueAt(0).getStringValue())) {
			Debug.println(1, "GTA_VOLUME_NAME: "
					+ attr.getValueList().valueAt(0).getStringValue());
			query.addAttr(new GtAttr("name", attr.getValueList()
					.valueAt(0)));
			instanceData.addAttr(attr);
		}
		attr = getPanel().getSelection("saveset_name");
		if (attr != null && attr != null && attr.getValueList() != null
				&& attr.getValueList().valueAt(0) != null) {
			query.addAttr(attr);
			instanceData.addAttr(attr);
		}
		attr = getPanel().getSelection("volume_pool");
		if (attr != null && attr.getValueList() != null
				&& attr.getValueList().valueAt(0) != null
				&& !"".equals(attr.getValueList().valueAt(0).getStringValue())) {
			query.addAttr(new GtAttr("volume_pool", attr
					.getValueList().valueAt(0)));
			instanceData.addAttr(attr);
		}
		// Dates are sent only when last_end_time is selected. A missing begin date falls back to a
		// fixed 1970 date built from a cleared calendar, and a missing end date falls back to the
		// current time, both in seconds.
		attr = getPanel().getSelection("last_end_time");
		if (attr != null && attr.getValueList() != null
				&& attr.getValueList().valueAt(0) != null
				&& attr.getValueList().valueAt(0).getAttrListValue() != null) {
			GtAttrList al = attr.getValueList().valueAt(0)
					.getAttrListValue();
			GtValue startTime = al.getSingleValueForAttr("begin date");
			GtValue endTime = al.getSingleValueForAttr("end date");
			if (startTime != null)
				query.addAttr(new GtAttr("start_time", startTime));
			else {
				Calendar startDate = Calendar.getInstance();
				startDate.clear();
				startDate.set(1970, 1, 1);
				GtValue timeValue = new GtValue();
				timeValue.setTimeValue(startDate.getTimeInMillis() / 1000L);
				query.addAttr(new GtAttr("start_time", timeValue));
			}
			if (endTime != null)
				query.addAttr(new GtAttr("end_time", endTime));
			else {
				Calendar rightNow = Calendar.getInstance();
				GtValue timeValue = new GtValue();
				timeValue.setTimeValue(rightNow.getTimeInMillis() / 1000L);
				query.addAttr(new GtAttr("end_time", timeValue));
			}
			instanceData.addAttr(attr);
		}
		attr = getPanel().getSelection("saveset_id_as_string");
		if (attr != null && attr != null && attr.getValueList() != null
				&& attr.getValueList().valueAt(0) != null) {
			query.addAttr(attr);
			instanceData.addAttr(attr);
		}
		attr = getPanel().getSelection("checkpoint_id_and_seq");
		if (attr != null && attr.getValueList() != null
				&& attr.getValueList().valueAt(0) != null) {
			query.addAttr(attr);
			instanceData.addAttr(attr);
		}
		attr = getPanel().getSelection("count_op");
		if (attr != null && attr.getValueList() != null
				&& attr.getValueList().valueAt(0) != null) {
			query.addAttr(attr);
			instanceData.addAttr(attr);
		}
		attr = getPanel().getSelection("count");
		if (attr != null && attr.getValueList() != null
				&& attr.getValueList().valueAt(0) != null) {
			query.addAttr(attr);
			instanceData.addAttr(attr);
		}
		attr = getPanel().getSelection("level");
		// Level defaults to 10, the same value as "All". "Full" maps to 0 and any other text is
		// parsed as an integer, so "5" gives 5 and non-numeric text throws NumberFormatException.
		int level = 10;
		if (attr != null && attr.getValueList() != null
				&& attr.getValueList().valueAt(0) != null
				&& !"".equals(attr.getValueList().valueAt(0).getStringValue())) {
			String level_str = attr.getValueList().valueAt(0)
					.getStringValue();
			if (level_str.equals("Full"))
				level = 0;
			else
			if (level_str.equals("All"))
				level = 10;
			else
				level = (new Integer(level_str)).intValue();
			instanceData.addAttr(attr);
		}
		query.addAttr(new GtAttr("level", new GtValue(level)));
		// With select-all on, status stays 0. Otherwise each checked box ORs in its bit. For
		// example, browsable plus recoverable gives 1 | 8 = 9, and no box checked throws.
		int uiStatus = 0;
		if (!statusAllSelected) {
			attr = getPanel().getSelection("browsable");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiStatus |= 1;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("recyclable");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiStatus |= 2;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("recoverable");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiStatus |= 8;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("scannedin");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiStatus |= 4;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("aborted");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiStatus |= 0x10000;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("suspect");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiStatus |= 0x20000;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("inprogress");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiStatus |= 0x10;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("checkpoint_enabled");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiStatus |= 0x800;
				instanceData.addAttr(attr);
			}
			if (uiStatus == 0)
				throw new IllegalSelectException(I18N
						.JI18N(60753,
								"Status is required"));
		}
		query.addAttr(new GtAttr("status", new GtValue(uiStatus)));
		// Type follows the same pattern: nw plus ndmp gives 0x40000000 | 0x200000 = 0x40200000.
		// The synthetic full and rehydrated bits are read only on 8.0 servers.
		int uiType = 0;
		if (!typeAllSelected) {
			attr = getPanel().getSelection("nw");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiType |= 0x40000000;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("dedupe");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiType |= 0x20000000;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("datadomain_dedupe");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiType |= 0x100;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("ndmp");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiType |= 0x200000;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("raw");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiType |= 0x100000;
				instanceData.addAttr(attr);
			}
			attr = getPanel().getSelection("snapshot");
			if (attr != null && attr.getValueList() != null
					&& attr.getValueList().valueAt(0) != null
					&& attr.getValueList().valueAt(0).getBooleanValue()) {
				uiType |= 0x4000000;
				instanceData.addAttr(attr);
			}
			if (NetWorkerUtil.isNW80(getServiceProvider())) {
				attr = getPanel().getSelection("synthetic full");
				if (attr != null && attr.getValueList() != null
						&& attr.getValueList().valueAt(0) != null
						&& attr.getValueList().valueAt(0).getBooleanValue()) {
					uiType |= 0x200;
					instanceData.addAttr(attr);
				}
				attr = getPanel().getSelection("rehydrated");
				if (attr != null && attr.getValueList() != null
						&& attr.getValueList().valueAt(0) != null
						&& attr.getValueList().valueAt(0).getBooleanValue()) {
					uiType |= 0x400;
					instanceData.addAttr(attr);
				}
			}
			if (uiType == 0)
				throw new IllegalSelectException(I18N
						.JI18N(60754, "Type is required"));
		}
		query.addAttr(new GtAttr("type", new GtValue(uiType)));
		return query;
	}

	/**
	 * Returns the values of a makeCopy of the panel's sslist selection, or null when nothing is
	 * selected.
	 */
	public GtValueList getSelectedSaveSets() {
		GtValueList vl = null;
		GtAttr attr = getPanel().getSelection("sslist");
		if (attr != null) {
			GtAttr newAttr = attr.makeCopy();
			vl = newAttr.getValueList();
		}
		return vl;
	}

	/**
	 * Walks the path down to the type pane's components and takes the first attribute of the
	 * second entry. From there it follows /type/components and removes the synthetic full and
	 * rehydrated checkboxes where present. If any step is missing, meta is left as it was.
	 */
	private void filterMetaPre80() {
		GtPath gtpath = GtPath.newInstance();
		GtAttr attr = gtpath
				.selectFirstAttr(
						meta,
						"/display_desc/attribute_display/components/query list/components/ssquery/components/type_pane/components");
		if (attr != null && attr.getValueList() != null
				&& attr.getValueList().valueAt(1) != null
				&& attr.getValueList().valueAt(1).getAttrListValue() != null) {
			GtAttr typeAttr = (GtAttr) attr.getValueList().valueAt(1)
					.getAttrListValue().elementAt(0);
			GtAttr ar = gtpath.selectFirstAttr(typeAttr, "/type/components");
			if (ar != null && ar.getValueList() != null
					&& ar.getValueList().getFirstValue() != null) {
				GtAttrList al = ar.getValueList().getFirstValue()
						.getAttrListValue();
				if (al == null)
					return;
				GtAttr synthetic = al.getAttr("synthetic full");
				if (synthetic != null)
					al.removeAttr("synthetic full");
				GtAttr rehydrated = al.getAttr("rehydrated");
				if (rehydrated != null)
					al.removeAttr("rehydrated");
				return;
			}
		}
	}

	/**
	 * Refresh behaves differently by tab. On the query tab it reloads the volume and pool choices
	 * and resets the form. On the list tab it forces the query to run again.
	 */
	public static class QueryRefreshAction extends BasicAction {

		public KeyStroke getAccelerator() {
			// Uses key code 116 with no modifier keys as the shortcut.
			return KeyStroke.getKeyStroke(116, 0);
		}

		@Override
		public void performAction(ActionEvent event) {
			// The selection is cast to this node type, so the action is only meaningful when it is
			// registered for this node.
			MediaNWSaveSetNode node = (MediaNWSaveSetNode) getSelection();
			if (node.currentTab.equals(NetWorkerConstants.GTV_TAB_SS_QUERY))
				try {
					node.updateMetaObject();
					node.resetMeta(true);
				} catch (Exception e) {
					GwtDialog.exceptionDialog(getServiceProvider(), e);
				}
			else {
				node.gotData = false;
				try {
					node.getData();
				} catch (Exception e) {
					GwtDialog.exceptionDialog(getServiceProvider(), e);
				}
			}
		}

		public QueryRefreshAction() {
			super(GwtMenuConstants.GTV_MENU_VIEW_REFRESH, "i_tool_refresh_18", new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_VIEW, 30L, 10L), new ToolBarLocation(20L, 35L),
					new MenuLocation(30L, 10L));
		}
	}

	/**
	 * Only sets the menu placement, under the task menu. Its behaviour comes from
	 * QueryJobHistoryAction.
	 */
	public static class MediaNWQueryManCloneJobHistoryAction extends
			QueryJobHistoryAction {

		public MediaNWQueryManCloneJobHistoryAction() {
			super(null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 1L, 2L), null,
					new MenuLocation(1L, 2L));
		}
	}

	/**
	 * Tracks whether any row of sslist is selected, since clone is enabled only while a selection
	 * exists.
	 */
	public class MediaNWSaveSetSelectionGtAction extends BasicGtAction {

		@Override
		public void gtActionPerformed(GtActionEvent e) {
			String cmd = e.getCommand();
			if (cmd.equals("selectionChanged")) {
				MediaNWSaveSetNode node = MediaNWSaveSetNode.this;
				GtValueList vl = e.getValueList();
				// A null value list means nothing is selected. The actions are then recomputed at
				// once so the menus follow the selection.
				node.sslistIsSelected = vl != null;
				node.enableRelevantDetailsActions();
			}
		}

		public MediaNWSaveSetSelectionGtAction() {
			super(null, "sslist");
		}

		public MediaNWSaveSetSelectionGtAction(String comp) {
			super(null, comp);
		}
	}

}
