/*
 * Lists the recover jobs of the current server in two tables and offers actions to create, open,
 * copy, start and stop them. A poll service fetches recover job info in the background. While the
 * node is selected, a listener turns each polled job into a row of the running or the completed
 * table, after working out its save set column from the recover stdin XML or the wizard data.
 * Selection changes in a table decide which detail actions are enabled. The nested actions open a
 * native recover application or a wizard, and the nested SAX parser extracts paths from the stdin
 * text.
 */
package COM.ralvarex.networkerold.recover;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.services.PollService;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.ChangeObserver;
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
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerServerNode;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.recover.RecoverWizard.RecoverWizardTypes;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class RecoverNWServerNode extends NetWorkerServerNode {


	/**
	 * Created and started in the constructor and stopped and cleared in nodeDestroyed; it stays
	 * null if the constructor throws before it is assigned.
	 */
	private PollService recoverPollingService = null;
	/**
	 * Split pane divider position applied to the loaded panel meta object in getDetailsMetaInfo.
	 */
	private static final int DIVIDER_LOCATION = 250;
	/**
	 * Compared with the first parsed save set to detect a recover of the filesystem root.
	 */
	private static final String ROOT = "/";

	/**
	 * Text searched for in textual wizard data; the character right after it is read as the
	 * furthest wizard page reached.
	 */
	private static final String FURTHEST_ATTR = "int \"furthest page\" = ";
	/**
	 * Matched as an exact substring of textual wizard data, including quotes and spacing, to
	 * detect an NDMP recover.
	 */
	private static final String NDMP_EQ_YES = "string ndmp = \"Yes\"";

	/**
	 * Matched the same way as NDMP_EQ_YES to detect a recover that runs through a NAS device.
	 */
	private static final String NAS_DEVICE_EQ_YES = "string \"NAS device\" = \"Yes\"";

	/**
	 * Default Constructor
	 */
	public RecoverNWServerNode() {

	}

	/**
	 * Uses the provider's current server both for the parent node and for the poll service, so the
	 * node always shows one server's recover jobs.
	 */
	public RecoverNWServerNode(RootNavigationNode rootNode, ServiceProvider provider) {
		super(provider.getCurrentServer(), "NSR recover", rootNode, provider);

		// Creating poll service
		try {
			// The poll key "recover_job_info" must match the key used in nodeSelected,
			// nodeDeselected and the listener's key check, or no updates reach the tables. Any
			// exception here is only logged, which can leave the service unstarted or null.
			recoverPollingService = new PollService(getServiceProvider(),
			    "recover_job_info", "recover_job_info", "NetWorker",
			    "recover_job_info", getServiceProvider().getCurrentServer());
			// The table action handler set here is what getDetailsGtActions hands out, so table
			// selection events reach RecoverGtAction.
			gtActions = new BasicGtAction[] {new RecoverGtAction()};

			// starting polling service
			recoverPollingService.start();
		}
		
		catch (Exception e) {
			Debug.println(e);

		}

	}

	public BasicGtAction[] getDetailsGtActions() {
		return gtActions;

	} // getDetailsGtActions()

	/**
	 * Created lazily in nodeSelected and set to null in nodeDeselected, so each selection period
	 * registers a fresh listener.
	 */
	private RecoverJobListener recoverJobListener;

	/**
	 * Registers the job listener only while the node is shown; polling itself keeps running until
	 * nodeDestroyed.
	 */
	public void nodeSelected() {
		super.nodeSelected();
		if (recoverJobListener == null) {
			recoverJobListener = new RecoverJobListener();
		}

		getServiceProvider().registerObserver("recover_job_info",
		    getServiceProvider().getCurrentServer(), recoverJobListener);

	} // nodeSelected()

	/**
	 * Rebuilds the running and completed recover tables from each polled response; each non-null
	 * attribute list in the response becomes exactly one row in one of the two tables.
	 */
	public class RecoverJobListener implements ChangeObserver {
		

		public void updateChanged(String key, Object arg) {

			// The observer may be told about other keys; only recover job updates are handled
			// here.
			if (!key.equals("recover_job_info")) {
				return;
			}

			// extracting the recover info from the server
			GtMessageResponse resp = (GtMessageResponse) arg;
			// Read up front but only used in the empty-response branch to decide whether to reset
			// the table.
			GtObject instance = getPanel().getObject();

			if (resp != null && resp.responseData != null
			    && resp.responseData.size() > 0) {

				GtValueList completedValueList = new GtValueList();
				GtValueList runningValueList = new GtValueList();

				for (int i = 0; i < resp.responseData.size(); i++) {
					GtAttrList alist = resp.responseData.objectAt(i).getAttrList();

					if (alist != null) {

						// The recover stdin text is the main source of the save set column; when
						// it or the recovery type is missing, saveset stays null and the wizard
						// data branch below fills the column.
						GtValue recoverStdIn = alist
						    .getSingleValueForAttr("recover stdin MBT");

						GtValueList saveset = null;

						// Get the task wizard data.
						GtValue wizardData = alist.getSingleValueForAttr("wizard data");

						GtValue recoveryType = alist.getSingleValueForAttr("recovery type");

						// With wizard data of type 6 its text is searched for the NDMP or NAS
						// markers; a match copies the destination client out of that text onto the
						// job.
						if (recoveryType != null && recoverStdIn != null) {
							if (wizardData != null && wizardData.getType() == 6
							    && wizardData.getStringValue() != null
							    && ((wizardData.getStringValue().indexOf(NDMP_EQ_YES) != -1)
							        || (wizardData.getStringValue().indexOf(NAS_DEVICE_EQ_YES) != -1))) {

								// For NDMP or NAS wizard data, put the destination client
								// from the wizard data on the attribute list.
								String dest = NetWorkerUtil.getDestinationClientFromWizardData(wizardData
								    .getStringValue());
								if (dest != null) {
									alist.addAttr(new GtAttr("destination client", new GtValue(dest)));
								}
							}

							// Filesystem-like recovery types hold XML in stdin and are parsed by
							// getRecoverPath; any other type treats stdin as plain text with one
							// save set per line.
							String recoveryTypeValue = recoveryType.getStringValue();
							if (recoveryTypeValue != null
							    && (recoveryTypeValue.equals("Filesystem")
							        || recoveryTypeValue.equals("Filesystem (NDMP)")
							        || recoveryTypeValue.equals("NAS Snapshots") || recoveryTypeValue
							        .equals("Snapshot Management"))) {

								// Returns null when the stdin has no "<xml>" text or the XML fails
								// to parse, which sends the job to the wizard data branch below.
								saveset = getRecoverPath(recoverStdIn.getStringValue());
								/*
								 * For a non-NDMP filesystem recover of the root path on a windows client
								 * the client name is shown as save set instead. The client OS is used to
								 * detect windows clients.
								 */
								if (recoveryTypeValue.equals("Filesystem")
								    && wizardData != null
								    && wizardData.getType() == 6
								    && wizardData.getStringValue() != null
								    && wizardData.getStringValue().indexOf(NDMP_EQ_YES) == -1
								    && saveset != null && saveset.size() > 0
								    && saveset.valueAt(0).getStringValue().equals(ROOT)) {

									// A client counts as Windows when its OS text, lowercased,
									// contains "windows"; for such a root recover the client name
									// replaces "/" in the column.
									GtValue clientOS = alist.getSingleValueForAttr("client OS");

									if (clientOS != null
									    && clientOS.getStringValue().toLowerCase().contains("windows")) {

										saveset = new GtValueList();
										saveset.addValue(alist.getSingleValueForAttr("client"));
									}
								}

							}
							else {
								// StringTokenizer skips empty lines: stdin "a\n\nb" gives the two
								// save sets "a" and "b".
								StringTokenizer st = new StringTokenizer(
								    recoverStdIn.getStringValue(), "\n");
								saveset = new GtValueList();

								while (st.hasMoreTokens()) {
									saveset.addValue(new GtValue(st.nextToken()));
								}
							}
						}

						// An existing "save sets" attribute on the job is reused so its values are
						// replaced rather than duplicated.
						GtAttr savesetAttr = alist.findAttr("save sets");
						if (savesetAttr == null) {
							savesetAttr = new GtAttr("save sets", 6);
						}
						if (saveset != null) {
							// Cleared first so the new list replaces earlier values instead of
							// being appended to them.
							if (savesetAttr.getValueList() != null) {
								savesetAttr.getValueList().clear();
							}
							savesetAttr.addValueList(saveset);
							// For windows clients, the 'WINDOWS ROLES AND FEATURES:....' option
							// is extracted from the recover options and shown in the save set.
							
							if(alist.getSingleValueForAttr("client OS") != null &&
									alist.getSingleValueForAttr("client OS").getStringValue().toLowerCase().contains("windows") &&
									alist.getSingleValueForAttr("recover options") != null &&
									alist.getSingleValueForAttr("recover options").getStringValue().contains("WINDOWS ROLES AND FEATURES:")){

								String options = alist.getSingleValueForAttr("recover options").getStringValue();
								// Takes text from the marker up to, but not including, the next
								// single quote: options "-x 'WINDOWS ROLES AND FEATURES:DNS'"
								// yield "WINDOWS ROLES AND FEATURES:DNS".
								String wrfOption = options.substring(options.indexOf("WINDOWS ROLES AND FEATURES:"),
										options.indexOf("'",options.indexOf("WINDOWS ROLES AND FEATURES:")));
								// Appended after the path values, so it shows up as an extra save
								// set entry.
								savesetAttr.addValue(new GtValue(wrfOption));
							}
							
						}
						else {
							// Without a save set from the recover stdin, take the save sets
							// from the recover contents of the wizard data.
							GtValueList vl = alist.getValueListForAttr("wizard data");
							// Filled inside the condition below with the "recover contents"
							// attribute of type-9 wizard data, which then supplies the save sets.
							GtAttr tmp = null;
							if ((vl != null) && vl.getFirstValue() != null
							    && vl.getFirstValue().getType() == 9
							    && (tmp = ((GtValue) vl.get(0)).getAttrListValue().findAttr(
							        "recover contents")) != null) {
								if (savesetAttr.getValueList() != null) {
									savesetAttr.getValueList().clear();
								}
								savesetAttr.addValueList(tmp.makeCopy().getValueList());
							}

							// Only type-9 wizard data is checked here; an NDMP flag in textual
							// wizard data is handled by the marker search earlier.
							boolean isNDMPRecovery = false;
							if (wizardData != null
							    && wizardData.getType() == 9) {
								GtValue ndmpRecoveryVal = wizardData.getAttrListValue()
								    .findSingleValueForAttr("ndmp");
								if (ndmpRecoveryVal != null) {
									String ndmpRecoveryStr = ndmpRecoveryVal.getStringValue();
									isNDMPRecovery = ((ndmpRecoveryStr != null) && ndmpRecoveryStr
									    .equals("Yes"));
								}
							}

							// if this is NDMP, get the 'destination client' out of the wizard data and
							// put in on the attrlist
							if (recoveryType != null
							    && (((recoveryType.getStringValue().equals("Filesystem")) && isNDMPRecovery)
							        || recoveryType.getStringValue().equals("Filesystem (NDMP)") || recoveryType
							        .getStringValue().equals("NAS Snapshots"))) {
								// Filesystem with the NDMP flag, Filesystem (NDMP) and NAS
								// Snapshots recovers show the destination client taken from the
								// wizard data attribute.
								GtAttr attr = alist.getAttr("wizard data");
								if (attr != null) {
									String dest = NetWorkerUtil
									    .getDestinationClientFromWizardData(attr);
									if (dest != null) {
										alist.addAttr(new GtAttr("destination client", new GtValue(dest)));
									}
								}
							}
						}

						// Attached whether or not values were found, so every row has a save sets
						// attribute, possibly empty.
						alist.addAttr(savesetAttr);

						// The status shown is derived from the "status_string" attr,
						// so an expired wizard must be set within status_string.
						GtValue status = alist.getSingleValueForAttr("status_string");

						// Only configured jobs are checked for expiry, by comparing the furthest
						// wizard page with the last index of the common wizard pages.
						if (status.getStringValue().equals("Configured")) {
							GtValue val = alist.getSingleValueForAttr("wizard data");
							if (val != null) {
								// Type-9 wizard data is read as nested attribute lists: wizard
								// data, then "wizard_base", then "furthest page".
								if (val.getType() == 9) {
									val = val.getAttrListValue().getSingleValueForAttr("wizard_base");

									if (val != null) {
										val = val.getAttrListValue().getSingleValueForAttr("furthest page");
										if ((val != null)
										    && (val.getIntValue() != (RecoverWizard81.wizardCommonPages.length - 1))) {
											status.setStringValue("Expired");
										}
									}
								}
								else {
									// Textual wizard data is searched for the prefix, and exactly
									// one character after it is taken: "int \"furthest page\" =
									// 5;" gives "5".
									int index = val.getStringValue().indexOf(FURTHEST_ATTR);
									if (index >= 0) {
										String str = val.getStringValue().substring(
										    index + FURTHEST_ATTR.length(),
										    (index + FURTHEST_ATTR.length()) + 1);
										// A character that is not a digit makes the parse throw;
										// the trace is printed and the status is left as it was.
										try {
											if (Integer.valueOf(str).intValue() == (RecoverWizard81.wizardCommonPages.length - 1)) {
												status.setStringValue("Expired");
											}
										}
										catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}

						GtValue val = alist.getSingleValueForAttr("job state");

						// A job without a state defaults to CREATED, which sorts it into the
						// completed table.
						if (val == null) {
							val = new GtValue("CREATED");
						}

						// Copying the values of completed jobs to a completedValueList and
						// active jobs to a runningValueList
						String jobState = val.getStringValue();
						// Only "SESSION ACTIVE" and "ACTIVE" count as running; every other state,
						// including the default, goes to the completed table.
						if (jobState.equals("SESSION ACTIVE")
						    || jobState.equals("ACTIVE")) {
							// Each row is a value wrapping the job's whole attribute list,
							// including the save sets and destination client added above.
							runningValueList.add(new GtValue(alist));
						}

						else {
							completedValueList.add(new GtValue(alist));
						}
					}

				}

				// Setting the table data
				getPanel().setValueListForAttrInPanel("recover completed",
				    completedValueList);
				// Both tables are replaced on every update, so rows for jobs that disappeared from
				// the response vanish.
				getPanel().setValueListForAttrInPanel("recover current",
				    runningValueList);
			}

			else {
				// No recover jobs received: reset the recover completed attr
				if (instance != null && instance.getAttrList() != null
				    && instance.getAttrList().size() > 0) {
					// On an empty response only the completed table is reset, and only when the
					// panel already holds attributes; the running table keeps its rows.
					getPanel().setAttr("recover completed",
					    new GtAttr("recover completed", 9));
				}
			}

		}

	}

	/**
	 * Handles table events for the node; on a selection change it works out which detail actions
	 * apply to the selected table and row.
	 */
	public class RecoverGtAction extends NavigationNode.DefaultTableGtAction {

		public RecoverGtAction() {
			super(RecoverNWServerNode.this, null);
		}

		public void gtActionPerformed(GtActionEvent e) {
			// Only selection changes are handled here; every other command goes to the default
			// table behaviour.
			if (e.isCommand("selectionChanged")) {
				boolean windows = Util.isWindows();

				// The native launcher action is added to every enabled set, but only on a Windows
				// client.
				Class launchClass = null;
				if (windows) {
					launchClass = NWLaunchWinWorker.class;
				}
				// Remembered so that getTableName and identifySelectedResource later read the
				// selection from the same table.
				selectedTable = e.getName();

				List<BasicAction> actionList = new ArrayList<BasicAction>();

				BasicAction[] actions = getDetailsActions();
				if (actions != null) {
					int selCount = ((TableGtAttrDisplay) e.getSource())
					    .getSelectedRowCount();
					// Every detail action is disabled first, then only the collected subset is
					// enabled again.
					enableDisableActionList(false, actions);
					if (launchClass != null) {
						actionList.add(getRootNode().getDetailsActionForNode(
						    RecoverNWServerNode.class, launchClass));
					}
					// With nothing selected only the launcher and the two new-recover actions stay
					// enabled.
					if (selCount == 0) { // Empty selection
						actionList.add(getRootNode().getDetailsActionForNode(RecoverNWServerNode.class,
						    NewRecoverWizardAction.class));
						actionList.add(getRootNode().getDetailsActionForNode(RecoverNWServerNode.class,
						    NewRecoverAction.class));
						actions = new BasicAction[actionList.size()];
						actions = actionList.toArray(actions);
						enableDisableActionList(true, actions);
					}
					else {

						tableSignedOn((TableGtAttrDisplay) e.getSource());

						GtAttr attr = getPanel().getSelection(selectedTable);
						if (attr == null) {
							return;
						}

						// The status is read from the first selected row only, so with a multi-row
						// selection the first row decides between Start and Recover Again.
						String status = attr.getValueList().valueAt(0)
						    .getAttrListValue()
						    .getSingleValueForAttr("status_string").getStringValue();

						// A completed-table row allows new, open, properties and delete, plus
						// Start for a "Configured" or "Scheduled" job, or Recover Again for any
						// other status.
						if (selectedTable.equals("recover completed")) {

							actionList.add(getRootNode().getDetailsActionForNode(
							    RecoverNWServerNode.class, NewRecoverWizardAction.class));
							actionList.add(getRootNode().getDetailsActionForNode(
							    RecoverNWServerNode.class, NewRecoverAction.class));
							actionList.add(getRootNode().getDetailsActionForNode(
							    RecoverNWServerNode.class, OpenRecoverWizardAction.class));
							actionList.add(getRootNode().getDetailsActionForNode(
							    RecoverNWServerNode.class, RecoverPropertiesAction.class));
							actionList.add(getRootNode().getDetailsActionForNode(
							    RecoverNWServerNode.class, RapResourceDeleteAction.class));

							if (status.equals("Configured") || status.equals("Scheduled")) {
								actionList.add(getRootNode().getDetailsActionForNode(
								    RecoverNWServerNode.class, StartRecoverAction.class));
							}
							else {
								actionList.add(getRootNode().getDetailsActionForNode(
								    RecoverNWServerNode.class, RecoverAgainWizardAction.class));
							}

							actions = new BasicAction[actionList.size()];
							actions = actionList.toArray(actions);
							enableDisableActionList(true, actions);
						}
						else {
							// A running-table row allows only new recovers and Stop.
							actionList.add(getRootNode().getDetailsActionForNode(
							    RecoverNWServerNode.class, NewRecoverWizardAction.class));
							actionList.add(getRootNode().getDetailsActionForNode(
							    RecoverNWServerNode.class, NewRecoverAction.class));
							actionList.add(getRootNode().getDetailsActionForNode(
							    RecoverNWServerNode.class, StopRecoverAction.class));

							actions = new BasicAction[actionList.size()];
							actions = actionList.toArray(actions);
							enableDisableActionList(true, actions);
						}
					}
				}
			}
			else {
				super.gtActionPerformed(e);
			}
		}
	} // Action listener for RecoverGTAction

	/**
	 * Unregisters with the same key and server used in nodeSelected; clearing the field makes the
	 * next selection create a new listener.
	 */
	public void nodeDeselected(NavigationNode movingToNode) {
	
		super.nodeDeselected(movingToNode);
		getServiceProvider().unregisterObserver("recover_job_info",
		    getServiceProvider().getCurrentServer(), recoverJobListener);
		recoverJobListener = null;

	}

	/**
	 * Stops background polling and closes the connection of any wizard recorded for this node in
	 * the open wizard map; errors are only logged.
	 */
	public void nodeDestroyed() {
		super.nodeDestroyed();
		try {
			if (recoverPollingService != null) {
				recoverPollingService.stop();
				recoverPollingService = null;
			}
			RecoverWizard wiz = (RecoverWizard) RecoverWizard.openWizards
			    .get(this);
			if (wiz != null) {
				wiz.closeConnection();
			}

		}
		catch (Exception e) {
			Debug.println(e);
		}

	}

	public void displayObject() {
		// not used
	}

	/**
	 * Returns true if the navigation node has a details panel toolbar, or false
	 * otherwise. This implementation returns false.
	 */
	public boolean hasDetailsToolbar() {
		return false;

	} // hasDetailsToolbar()

	/**
	 * Uses the table remembered from the last selection change, which is null before any
	 * selection.
	 */
	public boolean identifySelectedResource() {

		GtAttr attr = getPanel().getSelection(getTableName());
		return super.identifySelectedResource(attr);
	} // identifySelectedResource

	/**
	 * When the server passes the isNW81 check, panel meta is loaded from a resource and its
	 * divider set; otherwise a meta object holding only a bold comment banner is built.
	 */
	public GtObject getDetailsMetaInfo() throws Exception {

		GtObject recoverTaskMeta = null;

		if (NetWorkerUtil.isNW81(getServiceProvider())) {
			recoverTaskMeta = Util.getGuiMetaObject(RecoverNWServerNode.class,
			    "/oily/nwadmin/meta", "nw_recover");
			NetWorkerUtil.setSplitpane(recoverTaskMeta, DIVIDER_LOCATION);
		}
		else {
			String unsupported = I18N
			    .JI18N(99809,
			        "This version of NetWorker does not support the new NetWorker Recovery feature.");

			// Build the banner we want to display
			GtAttrList bannerAttr = new GtAttrList();
			// The banner is nested as banner, components, attribute_display and finally
			// display_desc, the shape the panel reads for a display description.
			bannerAttr.addAttr(new GtAttr("ornament",
			    new GtValue("Comment")));
			bannerAttr.addAttr(new GtAttr("label_type", new GtValue(
			    "label_skip_extend")));
			bannerAttr.addAttr(new GtAttr("text", new GtValue(unsupported)));
			bannerAttr.addAttr(new GtAttr("font style", new GtValue("bold")));

			// Add the banner to a panel component list.
			GtAttrList clist = new GtAttrList();
			clist.addAttr(new GtAttr("banner", new GtValue(bannerAttr)));

			// Add the component to the panel
			GtAttrList components = new GtAttrList();
			components.addAttr(new GtAttr("components", new GtValue(clist)));

			// Now add the panel to the display desc.
			GtAttrList display = new GtAttrList();
			display.addAttr(new GtAttr("attribute_display", new GtValue(components)));

			recoverTaskMeta = new GtObject();
			recoverTaskMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));
		}

		return recoverTaskMeta;

	} // getDetailsMetaInfo()

	public String getTableName() {
		return selectedTable;

	} // getTableName()

	protected String getResourceTypeForDisplay() {
		return I18N.JI18N(2621, "Recover");
	}

	private String selectedTable = null;

	/**
	 * Besides the parent's handling, reads server statistics from "monitoring" updates into the
	 * totals and start time fields of the panel.
	 */
	public void updateChanged(String key, Object arg) {

		super.updateChanged(key, arg);

		if (!key.equals("monitoring")) {
			return;
		}

		GtMessageResponse resp = (GtMessageResponse) arg;
		if (resp != null && resp.responseData != null
		    && resp.responseData.size() > 0) {
			// The panel may not be built yet; the update is then dropped rather than stored.
			if (getPanel() == null) {
				return;
			}

			GtValue recoverTotals = null;
			GtValue recoversSince = null;

			for (int i = 0; i < resp.responseData.size(); i++) {
				GtObject gtObject = resp.responseData.objectAt(i);
				GtAttrList alist = gtObject.getAttrList();

				if (alist != null) {
					// Each object in the response is expected to carry a "data_type" attribute;
					// only "statistics" objects are read.
					GtValue val = alist.findSingleValueForAttr("data_type");

					if (val.getStringValue().equals("statistics")) {

						val = alist.findSingleValueForAttr("recover totals");
						if (val != null) {
							// When several statistics objects carry a value, the last one in the
							// response wins; a field missing from all of them is left unchanged in
							// the panel.
							recoverTotals = val;
						}

						val = alist.findSingleValueForAttr("server_start_time");
						if (val != null) {
							recoversSince = val;
						}

					}
				}

			}

			if (recoverTotals != null) {
				getPanel().setValueForAttrInPanel("recover totals", recoverTotals);
			}

			if (recoversSince != null) {
				getPanel().setValueForAttrInPanel("server_start_time", recoversSince);
			} // if (recoversSince != null)

		}
	}

	/**
	 * The only node-level action is choosing table columns.
	 */
	public Class[] getNodeActionClasses() {
		return new Class[] {TableGtAttrDisplay.ChooseColumnsAction.class};

	}

	/**
	 * Builds the set of detail action classes: the launcher for the platform, the delete action if
	 * the parent offers it, and the recover actions when the server passes the isNW81 check.
	 */
	public Class[] getDetailsActionClasses() {
		Class[] cltmp = super.getDetailsActionClasses();

		List<Class> actionClasses = new ArrayList<Class>();

		boolean windows = Util.isWindows();

		// Windows clients always get the native user launcher; other clients get the native
		// recover launcher only when the server fails the isNW81 check.
		if (windows) {
			actionClasses.add(NWLaunchWinWorker.class);
		} // if Windows
		else if (!NetWorkerUtil.isNW81(getServiceProvider())) {
			actionClasses.add(NWLaunchNWRecover.class);
		} // if non-Windows
		// Of the parent's action classes only the delete action is kept.
		for (int i = 0; i < cltmp.length; i++) {
			if (cltmp[i] == RapResourceDeleteAction.class) {
				actionClasses.add(cltmp[i]);
			}

		}
		if (NetWorkerUtil.isNW81(getServiceProvider())) {
			actionClasses.add(NewRecoverWizardAction.class);
			actionClasses.add(NewRecoverAction.class);
			actionClasses.add(OpenRecoverWizardAction.class);
			actionClasses.add(RecoverPropertiesAction.class);
			actionClasses.add(RecoverAgainWizardAction.class);
			actionClasses.add(StartRecoverAction.class);
			actionClasses.add(StopRecoverAction.class);
		}
		Class[] classes = new Class[actionClasses.size()];
		return actionClasses.toArray(classes);
	}

	/**
	 * The actions enabled before any table selection: the platform launcher and the two
	 * new-recover actions, matching the empty-selection case in RecoverGtAction.
	 */
	public BasicAction[] detailsActionsToEnable() {
		List<BasicAction> actionList = new ArrayList<BasicAction>();

		boolean windows = Util.isWindows();

		if (windows) {
			actionList.add(getRootNode().getDetailsActionForNode(getClass(),
			    NWLaunchWinWorker.class));
		} // if Windows
		else if (!NetWorkerUtil.isNW81(getServiceProvider())) {
			actionList.add(getRootNode().getDetailsActionForNode(getClass(),
			    NWLaunchNWRecover.class));
		} // if non-Windows
		actionList.add(getRootNode().getDetailsActionForNode(getClass(),
		    NewRecoverWizardAction.class));
		actionList.add(getRootNode().getDetailsActionForNode(getClass(),
		    NewRecoverAction.class));
		BasicAction[] actions = new BasicAction[actionList.size()];
		return actionList.toArray(actions);
	}

	/**
	 * Defines the default details action to be executed upon a
	 * double-click event.
	 * 
	 * @return Class
	 */
	public Class getDefaultDetailsActionClass() {
		// A double-click on a row opens that recover in the wizard in modify mode.
		return OpenRecoverWizardAction.class;

	} // getDefaultDetailsActionClass()

	/**
	 * Launches the native NetWorker User application on Windows.
	 */

	public static class NWLaunchWinWorker extends BasicAction {

		public NWLaunchWinWorker() {
			// Placed in the task menu; the ellipsis marks that it opens a separate window.
			super(I18N.JI18N(17269, "NetWorker User"), "i_tool_start_18", new NamedMenuLocation(
			    GwtMenuConstants.GTV_MENU_TASK, 10L, 10L), null, null);

		}

		public boolean hasEllipsis() {
			return true;
		}

		public void setEnabled(boolean newValue) {
			super.setEnabled(newValue);

		}

		/**
		 * Opens the native application window with the current server name passed after "-s".
		 */
		public void performAction(ActionEvent e) throws RuntimeException,
		    Error, UnsupportedSelectionException {
			String[] args = new String[] {"winworkr", "-s",
			    getServiceProvider().getCurrentServer()};
			getServiceProvider().spawnNativeApplicationWindow(args);
		} // performAction()

	}

	/**
	 * 
	 * The action to be started in case of non-NW81 and non-Windows platform
	 * 
	 */
	public static class NWLaunchNWRecover extends BasicAction {

		public NWLaunchNWRecover() {
			// Has no icon, unlike the Windows launcher, and sits at the same task menu position,
			// which is possible since getDetailsActionClasses offers only one of the two
			// launchers.
			super(I18N.JI18N(17271, "NetWorker Recover"), null,
			    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 10L, 10L),
			    null, null);
		}

		public boolean hasEllipsis() {
			return true;
		}

		/**
		 * Same launch pattern as the Windows action, with the recover application as the command.
		 */
		public void performAction(ActionEvent event) {
			String[] args = new String[] {"nwrecover", "-s",
			    getServiceProvider().getCurrentServer()};
			getServiceProvider().spawnNativeApplicationWindow(args);
		}

	}

	/**
	 * The action to be started in case of NW81.
	 * 
	 */
	public static abstract class RecoverWizardAction extends BasicAction {
		/**
		 * Passed to every wizard this action opens and decides whether it creates, modifies or
		 * copies a recover.
		 */
		private RecoverWizardTypes type;

		public RecoverWizardAction(String name, String iconRootName,
		    NamedMenuLocation menuLocation,
		    ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation,
		    RecoverWizardTypes type) {

			super(name, iconRootName, menuLocation, toolBarLocation,
			    popupMenuLocation);
			this.type = type;
		}

		/**
		 * Opens the recover wizard for the selected node.
		 * 
		 * @param event
		 */
		public void performAction(ActionEvent event) {
			// The selection is expected to be a resource node; the resource id and client name
			// come from the subclass hooks, and null means no existing resource or client.
			RapResourceNode node = (RapResourceNode) getSelection();
			RecoverWizard81 recoverWizard = new RecoverWizard81(node,
			    getResId(), getClientName(), type);
			recoverWizard.show();
		}

		/**
		 * Returns the resource the wizard should load, or null for a new recover.
		 */
		public abstract GtAttr getResId();

		public abstract String getClientName();
	}

	/**
	 * Opens the recover wizard to create a new recover.
	 */
	public static class NewRecoverWizardAction extends RecoverWizardAction {
		/**
		 * Task menu and popup placement; the File menu variant is NewRecoverAction.
		 */
		public NewRecoverWizardAction() {

			this(NetWorkerConstants.GTA_NEW_RECOVER_WIZARD, null, new NamedMenuLocation(
			    GwtMenuConstants.GTV_MENU_TASK, 10L, 1L, null), null, new MenuLocation(
			    1L, 0L, null));
		}

		public NewRecoverWizardAction(String name, String iconRootName,
		    NamedMenuLocation menuLocation,
		    ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation) {
			super(name, iconRootName, menuLocation, toolBarLocation,
			    popupMenuLocation, RecoverWizardTypes.CREATE);

		}

		/**
		 * Ctrl+N, shared by NewRecoverAction since it inherits this method.
		 */
		public KeyStroke getAccelerator() {
			return KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
		}

		/**
		 * No resource id, so the wizard starts a new recover.
		 */
		public GtAttr getResId() {
			return null;
		}

		public String getClientName() {
			return null;
		}

	}

	/**
	 * The File > New variant of the new recover wizard action.
	 */
	public static class NewRecoverAction extends NewRecoverWizardAction {
		public NewRecoverAction() {
			// Same create behaviour, placed in the File menu and on the toolbar.
			super(GwtMenuConstants.GTV_MENU_FILE_NEW, "i_tool_new_18", new NamedMenuLocation(
			    GwtMenuConstants.GTV_MENU_FILE, 10L, 10L), new ToolBarLocation(10L,
			    10L), null);
		}

	}

	/**
	 * The action to be started in case of NW81.
	 * 
	 */
	public static class OpenRecoverWizardAction extends RecoverWizardAction {

		/**
		 * Task menu and popup placement; RecoverPropertiesAction reuses it from the File menu.
		 */
		public OpenRecoverWizardAction() {
			this(NetWorkerConstants.GTA_OPEN_RECOVER_WIZARD, null, new NamedMenuLocation(
			    GwtMenuConstants.GTV_MENU_TASK, 10L, 2L, null), null, new MenuLocation(
			    1L, 1L, null));
		}

		public OpenRecoverWizardAction(String name, String iconRootName,
		    NamedMenuLocation menuLocation,
		    ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation) {
			super(name, iconRootName, menuLocation, toolBarLocation,
			    popupMenuLocation, RecoverWizardTypes.MODIFY);
		}

		public KeyStroke getAccelerator() {
			return KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
		}

		/**
		 * Refreshes the selection from the remembered table and returns the first selected
		 * resource id, or null when nothing is selected.
		 */
		public GtAttr getResId() {
			RecoverNWServerNode node = (RecoverNWServerNode) getSelection();
			node.identifySelectedResource();
			GtAttr resid[] = node.getResidSelected();
			if (resid == null || resid.length == 0)
				return null;
			return resid[0];
		}

		public String getClientName() {
			return null;
		}
	}

	/**
	 * The File > Properties variant of the open recover wizard action.
	 */
	public static class RecoverPropertiesAction extends OpenRecoverWizardAction {
		/**
		 * Same modify behaviour as opening the wizard, placed in the File menu and on the toolbar.
		 */
		public RecoverPropertiesAction() {
			super(GwtMenuConstants.GTV_MENU_FILE_PROPERTIES, "i_tool_properties_18",
			    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10L, 20L),
			    new ToolBarLocation(10L, 20L), null);
		}

	}

	/**
	 * The action to be started in case of NW81.
	 * 
	 */
	public static class RecoverAgainWizardAction extends RecoverWizardAction {

		/**
		 * Opens the wizard in copy mode for the first selected recover, so a finished recover can
		 * be run again.
		 */
		public RecoverAgainWizardAction() {
			super(NetWorkerConstants.GTA_RECOVER_AGAIN_WIZARD, null, new NamedMenuLocation(
			    GwtMenuConstants.GTV_MENU_TASK, 10L, 3L, null), null, new MenuLocation(
			    1L, 2L, null), RecoverWizardTypes.COPY);
		}

		public GtAttr getResId() {
			RecoverNWServerNode node = (RecoverNWServerNode) getSelection();
			node.identifySelectedResource();
			GtAttr resid[] = node.getResidSelected();
			if (resid == null || resid.length == 0)
				return null;
			return resid[0];
		}

		public String getClientName() {
			return null;
		}
	}

	/**
	 * 
	 * The action to be started in case of NW81.
	 * 
	 */
	public static class StartRecoverAction extends BasicAction {

		public StartRecoverAction() {
			super(I18N.JI18N(16639, "Start"), "i_tool_start_18", new NamedMenuLocation(
			    GwtMenuConstants.GTV_MENU_TASK, 10L, 15L), new ToolBarLocation(120L,
			    1L), new MenuLocation(20L, 21L));

		}

		public void performAction(ActionEvent e) throws RuntimeException,
		    Error, UnsupportedSelectionException {

			// Refreshes the selection and returns quietly when nothing is selected; only the first
			// selected recover is started.
			RecoverNWServerNode node = (RecoverNWServerNode) getSelection();
			node.identifySelectedResource();
			GtAttr resid[] = node.getResidSelected();
			if (resid == null || resid.length == 0)
				return;

			// The confirmation shows the first value of the first selected name.
			Object[] arguments = {node.getNameSelected()[0].getValueList()
			    .valueAt(0).getStringValue()};

			String message = GstMessageFormat.format(I18N.JI18N(98544,
			    "Are you sure you want to start recover {0}?"), arguments);

			if (GwtDialog.questionDialog(getServiceProvider(), message).equals(
			    GwtDialog.YES_BUTTON)) {
				// A wizard is built in modify mode only as a vehicle for start; it is not shown,
				// and any failure is reported in an exception dialog.
				RecoverWizard81 recoverWizard = new RecoverWizard81(node, resid[0],
				    null, RecoverWizardTypes.MODIFY);
				try {
					recoverWizard.start();
				}
				catch (Exception e1) {
					GwtDialog.exceptionDialog(getServiceProvider(), e1);

				}
			}
		}

	}

	/**
	 * The action to be started in case of NW81.
	 * 
	 */
	public static class StopRecoverAction extends BasicAction {

		public StopRecoverAction() {
			super(I18N.JI18N(17275, "Stop"), "i_tool_stop_18", new NamedMenuLocation(
			    GwtMenuConstants.GTV_MENU_TASK, 10L, 20L), new ToolBarLocation(120L,
			    2L), new MenuLocation(20L, 22L));

		}

		public void performAction(ActionEvent e) throws RuntimeException,
		    Error, UnsupportedSelectionException {

			// Same selection handling as StartRecoverAction: only the first selected recover is
			// acted on.
			RecoverNWServerNode node = (RecoverNWServerNode) getSelection();
			node.identifySelectedResource();
			GtAttr resid[] = node.getResidSelected();
			if (resid == null || resid.length == 0)
				return;

			Object[] arguments = {node.getNameSelected()[0].getValueList()
			    .valueAt(0).getStringValue()};

			String message = GstMessageFormat.format(I18N.JI18N(98545,
			    "Are you sure you want to stop recover {0}?"), arguments);

			if (GwtDialog.questionDialog(getServiceProvider(), message).equals(
			    GwtDialog.YES_BUTTON)) {

				// A modify-mode wizard is built without being shown, and cancelRecover is called
				// on it after the user confirms.
				RecoverWizard81 recoverWizard = new RecoverWizard81(node, resid[0],
				    null, RecoverWizardTypes.MODIFY);

				recoverWizard.cancelRecover();

			}
		}

	}

	/*
	 * This method parse the xml string from stdin file, and return a GtValueList for the recover attr
	 */
	private GtValueList getRecoverPath(String xml) {
		// Returns null for null or empty text or text without "<xml>", and on any IO or SAX
		// failure, so callers fall back to the wizard data.
		if (xml == null || xml.isEmpty() || !xml.contains("<xml>")) {
			return null;
		}
		try {
			if (parser == null) {
				parser = new RecoverStdInParser();
			}
			parser.parse(xml);
			return parser.getRecoverPath();
		}
		catch (IOException e) {
			Debug.println(e);
			return null;
		}
		catch (org.xml.sax.SAXException e) {
			Debug.println(e);
			return null;
		}

	}

	/**
	 * Created on first use and reused; each parse resets its results, so the returned list belongs
	 * to the latest call.
	 */
	private RecoverStdInParser parser;

	/* Helper class for RecoverNWServerNode
	 * This is a custom parser for parsing stdin string
	 * It parses and generates browsetime, recoverpath (and excludepath)
	 */
	class RecoverStdInParser {

		/**
		 * Shared by the parser and its handler; it holds the text of the element being read and is
		 * emptied at each start tag.
		 */
		private StringBuilder builder = new StringBuilder();
		private String browseTime;
		private GtValueList recoverPath;
		private String excludePath;
		private XMLReader xr = null;
		/**
		 * Two-digit month, day and year with 24-hour time; getBrowseTime parses the stored browse
		 * time text with it.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		private ParseHandler handler = new ParseHandler();

		RecoverStdInParser() {
			try {
				// One reader is created per parser and reused; if creation fails the error is only
				// logged.
				xr = XMLReaderFactory.createXMLReader();
				xr.setContentHandler(handler);
				xr.setErrorHandler(handler);
				// Do not resolve external entities
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (org.xml.sax.SAXException e) {
				Debug.println(e);
			}
		}

		// Parses the recover stdin xml
		public void parse(String recoverStdIn) throws IOException, SAXException {
			// All results are reset before parsing so values from an earlier stdin never carry
			// over.
			handler.reset();
			browseTime = null;
			// A new list per parse, so a list returned by an earlier call is not changed by later
			// parses.
			recoverPath = new GtValueList();
			excludePath = null;
			builder.setLength(0);
			if (recoverStdIn != null) {
				// Every ampersand is escaped before parsing so raw paths containing "&" do not
				// make the SAX parser fail; an input that already holds "&amp;" becomes
				// "&amp;amp;" and reads back as "&amp;".
				recoverStdIn = recoverStdIn.replace("&", "&amp;");
				// The text is encoded as UTF-8 bytes for the input source.
				InputStream xmlStream = new ByteArrayInputStream(recoverStdIn.getBytes("UTF8"));
				xr.parse(new InputSource(xmlStream));
			}

		}

		public String getBrowseTimeStr() {
			return this.browseTime;
		}

		/**
		 * Returns null when the browse time text does not match the pattern.
		 */
		public Date getBrowseTime() {
			try {
				return format.parse(this.browseTime);
			}
			catch (ParseException e) {
				Debug.println(e);
				return null;
			}
		}

		public GtValueList getRecoverPath() {
			return this.recoverPath;
		}

		public String getExcludePath() {
			return this.excludePath;
		}

		public String toString() {
			return "[" + getBrowseTimeStr() + "][" + getRecoverPath() + "][" + getExcludePath() + "]";

		}

		/**
		 * Collects element text into the shared builder and, at each end tag, files it as browse
		 * time, a recover path or an exclude path, keyed on the element's local name.
		 */
		class ParseHandler extends DefaultHandler {

			private static final String BROWSE_TIME = "browsetime";
			private static final String RECOVER_PATH = "recoverpath";
			private static final String EXCLUDE_PATH = "excludepath";

			/**
			 * Cleared by reset; when true, endElement stores nothing.
			 */
			private boolean isDone = false;

			public ParseHandler() {
			}

			public void reset() {
				isDone = false;
			}

			/**
			 * Text is counted from the most recent start tag, so text after a nested child element
			 * is all an outer element keeps.
			 */
			public void startElement(String uri, String name, String qName, Attributes atts) {
				builder.setLength(0);
			}

			/**
			 * Elements with other names are ignored; their text is dropped when the next element
			 * starts.
			 */
			public void endElement(String uri, String name, String qName) {
				if (isDone)
					return;
				// With several browsetime elements, the last one wins.
				if (name.equals(BROWSE_TIME))
					browseTime = builder.toString();
				// Each recoverpath element adds one value in document order, with its newlines
				// removed: two elements "/a" and "/b" give two save sets.
				if (name.equals(RECOVER_PATH)) {
					String tmp = builder.toString();
					tmp = tmp.replace("\n", "");
					recoverPath.add(new GtValue(tmp));
				}
				// Exclude paths are joined with ", ": elements "x" and "y" give "x, y".
				if (name.equals(EXCLUDE_PATH)) {
					if (excludePath == null) {
						excludePath = builder.toString();
					}
					else {
						excludePath += ", " + builder.toString();
					}
				}

			}

			public void characters(char[] ch, int start, int length) {
				// a lone newline keeps the previous element text
				if (length == 1 && ch[start] == '\n') {
					return;
				}
				// An element's text may come in several callbacks (an escaped ampersand splits it);
				// the buffer is emptied when an element starts.
				for (int i = start; i < (start + length); i++) {
					builder.append(ch[i]);
				}
			}

			public void startDocument() {
			}

			public void endDocument() {
			}
		}

	}//class RecoverStdInParser

}
