/*
 * Builds the tree node, details table and editor dialogs for data protection policies and their
 * actions, and talks to the server through RAP queries. The node reads the policy table from the
 * details instance, makes one ConfigNWDataProtectionPolicyLeaf per row, and keeps pending and
 * error flags that choose its icon and can start an asynchronous poll for pending policies. The
 * policy editor's meta and instance come from a query of all actions, split into the policy's
 * ordered actions and the remaining available ones. DPPCallback moves rows between those two
 * tables, keeps each row's previous-action link and checks the chain; processResult then flattens
 * the table into four parallel server lists. TaskResourceNode edits one action and its schedule
 * calendar, and shares the static calendarActions array and calendarActionsString with its
 * DPPActionCallback.
 */
package COM.ralvarex.networkerold.config;
import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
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
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectionManager;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtAttrListPanel;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.CalendarFieldGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.ComboBoxGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.CommentGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.RadioButtonGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class ConfigNWDataProtectionPolicyNode extends NetWorkerResourceNode {

	/**
	 * Copy action that opens a create dialog filled with the selected policy's current values. It
	 * builds the edit meta and instance, then launches the editor in create_resource mode with the
	 * instance's attributes as initial values.
	 */
	public static class ConfigDPPCopyAction extends RapResourceCopyAction {
		@Override
		protected void launchResourceEditor() {
			// Stays null when the edit query returns no object, and then no editor is opened.
			GtObject instance = null;
			GtObject meta = null;
			try {
				GtObjectList ol = new GtObjectList();
				// getResourceEditorMetaAndInstance fills ol with the instance for the current
				// selection and returns the dialog meta. Only the first object of ol is used
				// below.
				meta = node.getResourceEditorMetaAndInstance("edit_resource", ol);
				if (ol.size() > 0)
					instance = ol.objectAt(0);
			} catch (Exception e) {
				GwtDialog.exceptionDialog(getServiceProvider(), e);
				return;
			}
			// The listener gets the edit-mode meta and true for its new-resource flag, so the
			// commit creates a resource and does not update the copied one.
			RapResourceNode.ResourceEditorListener listener = new RapResourceNode.ResourceEditorListener(node, true, meta);
			// Only the first instance object is used, and its attribute list becomes the initial
			// values of the create dialog.
			if (instance != null)
				node.launchResourceEditor(listener, "create_resource", instance.getAttrList(), true);
		}
	}

	/**
	 * Single-space value added to the backup-type domain, and set as its value, when an action
	 * type other than VMWARE_BACKUP_ACTION is chosen; enableAttributesForActionType removes it
	 * again for that type.
	 */
	private static GtValue BLANK_VALUE = new GtValue(" ");
	/**
	 * Meta path of the period radio buttons before the Schedule section is moved under the main
	 * page; setPeriodCalendar edits its flags there while no panel exists yet.
	 */
	private static String PERIOD_PATH = "/display_desc/attribute_display/components/Schedule/components/calendar_panel/components/schedule_period_panel/components/period";

	/**
	 * Path of the schedule combo once the dialog is displayed and the Schedule section sits under
	 * the main page component; used to change its editable flag and its domain.
	 */
	private static String SCHEDULE_PATH = "/display_desc/attribute_display/components/main page/components/Schedule/components/schedule";
	/**
	 * The schedule combo's domain at the same place, refilled by updateSheduleComboList.
	 */
	private static String SCHEDULE_DOMAIN_PATH = "/display_desc/attribute_display/components/main page/components/Schedule/components/schedule/domain";
	/**
	 * Substring looked for in state values: any state containing it, such as create pending or
	 * delete pending, counts as pending in every check of this class.
	 */
	protected static String PENDING = "pending";
	/**
	 * Attribute name of a row's configuration state, read by the table action and used in the poll
	 * query.
	 */
	protected static String STATE = "state";
	
	/**
	 * Schedule names whose period and calendar are never made editable, and which the OK handler
	 * never saves back as schedules, even when no group uses them.
	 */
	private static List DISABLE_SCHEDULE_LIST = Arrays.asList( new String[] { "Quarterly", "Full on 1st Friday of Month", "Full Every Day",
			"Incr+Synthetic Full 1st Friday of Month", "Incr+Synthetic Full Quarterly", "Incr+Synthetic Full on 1st of Month",
			"Incr+Synthetic Full Every Friday", "VMware Incremental Forever" });
	/**
	 * Attribute names that, when present in a committed policy, make the OK handler send a poll
	 * for pending policies after the commit.
	 */
	private static List REFRESH_POLICY_LIST = Arrays.asList( new String[] { "VBA list", "data_protection_actions_table" });

	/**
	 * Prefix of the schedule components before the dialog is displayed; setComment uses it when
	 * dialogDisplayed is false.
	 */
	private static String schedulePathBeforeDialogDisplayed = "/display_desc/attribute_display/components/Schedule/components/";
	/**
	 * Prefix of the same components once the dialog is displayed, used when dialogDisplayed is
	 * true.
	 */
	private static String schedulePathAfterDialogDisplayed = "/display_desc/attribute_display/components/main page/components/Schedule/components/";
	/**
	 * Name of the calendar attribute and field; it is removed from action results and never sent
	 * to the server with the action.
	 */
	private static String CALENDAR = "calendar";
	/**
	 * Name of the new-schedule button and of an attribute removed from results; it must match the
	 * name given to the button in addScheduleTab and the command checked in DPPActionCallback.
	 */
	private static String NEW_SCHEDULE = "new_shedule";
	/**
	 * Schedules with any value for this attribute are left out of the schedule combo's domain.
	 */
	private static String OVERRIDE = "override";
	/**
	 * Localized label of the Schedule tab and section.
	 */
	private static String SCHEDULE_DISPLAY = I18N.JI18N(3184, "Schedule");
	/**
	 * Name of the top-level component that holds the Schedule tab.
	 */
	private static String SCHEDULE_ATTR_NAME = "Schedule";
	/** descriptive string for the brand for data_protection_policies */
	protected static String POLICY_BRAND = I18N.JI18N(99640, "VMware Protection");
	/** name of the VMware backup action */
	protected static String VMWARE_BACKUP_ACTION = "VMware backup";
	/**
	 * Attribute whose read-only flag and blank choice depend on the selected action type.
	 */
	private static String TYPE_OF_VMWARE_BCKUP = "Type of VMware backup";
	/**
	 * Attribute of the editor instance listing the names of the policy's actions;
	 * setPolicyTaskList adds and removes names in it.
	 */
	protected static String ACTION_LIST = "action list";
	/**
	 * Attribute of the details instance that holds one row per policy; it is also the table name
	 * used for selection lookups and for the default table action.
	 */
	protected static String DATA_PROTECTION_POLICIES_TABLE = "table_display";

	/** true gt value */
	protected static GtValue TRUE_VALUE = new GtValue( true);
	/** false gt value */
	protected static GtValue FALSE_VALUE = new GtValue( false);
	protected static GtValue YES_VALUE = new GtValue( "Yes");
	protected static GtValue NO_VALUE = new GtValue( "No");
	/**
	 * Written by processResult into action enabled and action concurrency, one value per table
	 * row: y for a true boolean, n for false.
	 */
	protected static GtValue Y_VALUE = new GtValue( "y");
	protected static GtValue N_VALUE = new GtValue( "n");
	/**
	 * Single "-" choice offered as the previous action for rows that cannot have one.
	 *
	 * - gt value
	 */
	protected static GtValue DASH_VALUE = new GtValue( "-");
	/**
	 * Marker for a row with no previous action; processResult replaces it with a question mark
	 * before the result is sent.
	 */
	protected static String DASH = "-";
	
	private static final String CLONE_IMAGE = "i_table_clone_16";
	private static final String DISCOVER_IMAGE = "i_table_discover_16";
	
	/**
	 * Schedule levels that make up an action string, one token per day.
	 */
	private static final String SCHEDULE_INCR = "incr";
	private static final String SCHEDULE_SKIP = "skip";
	private static final String SCHEDULE_FULL = "full";
	
	/**
	 * Listener of the most recently opened policy editor, replaced each time
	 * updateRapResourceCallback runs.
	 */
	protected DPPCallback currentListener;
	/**
	 * Set while reading the details instance when any policy row's state contains PENDING; it
	 * selects the info icon and triggers a poll.
	 */
	private boolean isStatePending = false;
	/**
	 * Set when any policy row's state is exactly Error; getClosedIcon checks it before the pending
	 * flag.
	 */
	private boolean hasError = false;
	/**
	 * True while an asynchronous poll is in flight. The message callback's finished clears it, as
	 * does a failed send; sendRefreshQueryToServer checks it on this node, and for a leaf on its
	 * parent and siblings, to avoid duplicate polls.
	 */
	private boolean refreshSent = false;

	/**
	 * Month action string: 31 space-separated tokens with a line break after each group of 7, the
	 * same layout getCalendarActionString produces for a month.
	 */
	private static final String DEFAULT_SCHEDULE_MONTH = "full incr incr incr incr incr incr\nincr incr incr incr incr incr incr\nincr incr incr incr incr incr incr\nincr incr incr incr incr incr incr\nincr incr incr";
	/**
	 * Week action string: 7 tokens, one per day, starting with a full level.
	 */
	private static final String DEFAULT_SCHEDULE_WEEK = "full incr incr incr incr incr incr";
	/**
	 * Week action string in which every day is skipped.
	 */
	private static final String DISABLED_SCHEDULE_WEEK = "skip skip skip skip skip skip skip";

	/**
	 * No-argument constructor; no gtActions are registered.
	 */
	public ConfigNWDataProtectionPolicyNode() {
	}

	/**
	 * Builds a policy node for the given resource type and policy name with the policy icon, and
	 * registers the table action that tracks the details table and the Start action's state.
	 */
	public ConfigNWDataProtectionPolicyNode(String serverName, String resourceType, String policyName, RootNavigationNode rootNode,
			ServiceProvider provider) {
		super(serverName, resourceType, policyName, "i_tree_dataprotectionpolicy_16", rootNode, provider);
		this.gtActions = new BasicGtAction[] { new DPPNodeDefaultTableGtAction() };
	}

	/**
	 * Folder node for the policies of one server, using the plural policy type constant as its
	 * node name.
	 */
	public ConfigNWDataProtectionPolicyNode(String serverName, RootNavigationNode rootNode, ServiceProvider provider) {
		super(serverName, "NSR data protection policy", NetWorkerConstants.GTV_NSRTYPE_DATA_PROTECTION_POLICY_PL, "i_tree_dataprotectionpolicy_16",
				rootNode, provider);
		this.gtActions = new BasicGtAction[] { new DPPNodeDefaultTableGtAction() };
	}
	
	/**
	 * Indexes objects by the string value of their key attribute. For duplicate names the later
	 * object replaces the earlier one. Callers remove entries from the map to track which actions
	 * are still unused.
	 */
	protected static HashMap<String, GtObject> getHashMapForObjects(String key, GtObjectList objectList) {
		// A fresh map on each call, so callers may remove entries from it.
		HashMap<String, GtObject> map = new HashMap<String, GtObject>();
		for (int i=0; i < objectList.size(); i++) {
			GtObject o = (GtObject)objectList.get(i);
			String name = o.getAttrList().getSingleValueForAttr(key).toString();
			map.put(name, o);
		}
		
		return map;
	}

	/**
	 * Reads the details instance through the superclass and rescans every policy row to recompute
	 * the pending and error flags. Only the first attribute of the instance is treated as the
	 * policy table, and each of its values is one row's attribute list. When any row is pending
	 * and something is selected, a poll is sent for the first selected node, and any failure of
	 * that send is ignored.
	 */
	public GtObject getDetailsInstanceObject() {
		// Both flags are cleared first, so after this call they reflect only the rows just read.
		this.isStatePending = false;
		this.hasError = false;
		// May be null, or an object with no attributes; the scan is skipped in both cases and the
		// flags stay false.
		GtObject instanceObject = super.getDetailsInstanceObject();

		if ((instanceObject != null) && (instanceObject.getAttrList().size() > 0)) {
			// Only the first attribute is taken as the policy table.
			GtAttr attr = (GtAttr) instanceObject.getAttrList().get(0);
			GtValueList valueList = attr.getValueList();
			for (int i = 0; i < valueList.size(); i++) {
				GtAttrList eachRow = ((GtValue) valueList.get(i)).getAttrListValue();
				// A row without a state attribute counts as neither pending nor in error.
				GtAttr configStatusAttr = eachRow.getAttr("state");
				if (configStatusAttr != null) {
					GtValueList configStatusValueList = configStatusAttr.getValueList();
					// An empty state list is also ignored.
					if ((configStatusValueList != null) && !configStatusAttr.getValueList().isEmpty()) {
						String configStatus = ((GtValue) configStatusValueList.get(0)).toString();
						// A state such as update pending sets the pending flag, exactly Error sets
						// the error flag, and Success or Policy completion set neither.
						if (configStatus.indexOf(PENDING) != -1)
							this.isStatePending = true;
						else if (configStatus.equals("Error"))
							this.hasError = true;
					}
				}
			}
		}

		// A poll is sent only if at least one row is pending.
		if (isStatePending) {
			try {
				// The selection is assumed to hold policy nodes, and the first one is passed as
				// the node whose callback handles the reply.
				if ((getSelectionManager().getSelection() != null) && (getSelectionManager().getSelection().length > 0)) {
					this.sendRefreshQueryToServer(((ConfigNWDataProtectionPolicyNode) (getSelectionManager().getSelection()[0])));
				}
			}
			catch (Exception e){}
		}
		// Returned unchanged; the scan only sets the flags and may start a poll.
		return instanceObject;
	}

	/**
	 * Refresh action that, after the standard refresh, redraws the tree and resets the state of
	 * each leaf below the selected policy node.
	 */
	public static class ConfigDPPRefreshAction extends NavigationNode.NodeRefreshAction {
		public void performAction(ActionEvent evt) {
			// The standard refresh runs first, so the leaves reread below are the refreshed ones.
			super.performAction(evt);
			// Only a policy node, folder or leaf, gets the extra hierarchy refresh.
			if ((getSelection() instanceof ConfigNWDataProtectionPolicyNode)) {
				ConfigNWDataProtectionPolicyNode node = (ConfigNWDataProtectionPolicyNode) getSelection();
				// false: the parent is not reloaded again, because the standard refresh already
				// ran.
				node.refreshHeirarchy(node, false);
			}
		}
	}

	/**
	 * Redraws the tree and calls setState on each policy leaf. For a leaf the work runs on its
	 * parent's children, and the parent is refreshed first when isNewNode is true so a freshly
	 * created policy appears; for a folder node its own children are used. Errors are printed,
	 * then the Start action of a selected leaf is updated and the tree is redrawn once more.
	 */
	protected void refreshHeirarchy(ConfigNWDataProtectionPolicyNode policiesNode, boolean isNewNode) {
		NavigationNode[] childNodes = null;
		try {
			// The leaf test comes first because a leaf is also a ConfigNWDataProtectionPolicyNode.
			if (policiesNode instanceof ConfigNWDataProtectionPolicyLeaf) {
				NavigationNode parent = policiesNode.getParent();
				// Only a new policy reloads the parent's children; an edit keeps the existing
				// leaves.
				if (isNewNode)
					parent.refresh(); 
				(((ConfigNWDataProtectionPolicyNode) parent).getSelectionManager()).redrawTree();
				// Read after the optional refresh so a new leaf is included.
				childNodes = parent.getChildren();
			} else if (policiesNode instanceof ConfigNWDataProtectionPolicyNode) {
				policiesNode.getSelectionManager().redrawTree();
				childNodes = policiesNode.getChildren();
			}

			// Stays null when the node is neither kind or the parent has no children, and then
			// only the tree redraw below happens.
			if (childNodes != null) {
				// Every child is cast to the leaf class, so all children of a policy folder are
				// expected to be leaves.
				for (int i = 0; i < childNodes.length; i++) {
					((ConfigNWDataProtectionPolicyLeaf)childNodes[i]).setState();
					((ConfigNWDataProtectionPolicyLeaf)childNodes[i]).getSelectionManager().redrawTree();
				}
			}
		} catch (Exception err) {
			// The stack trace is printed and the method goes on, so the Start action and the tree
			// are still updated.
			err.printStackTrace();
		}
		// Runs even after an error above, so the Start action follows the current selection.
		if ((getSelectionManager().getSelection() != null) && ((getSelectionManager().getSelection()).length > 0))
			if (getSelectionManager().getSelection()[0] instanceof ConfigNWDataProtectionPolicyLeaf)
				((ConfigNWDataProtectionPolicyLeaf) (getSelectionManager().getSelection()[0])).enableDisableStartPolicy();

		// Final redraw so icon changes from setState and the Start action state show together.
		getSelectionManager().redrawTree();
	}

	public SelectionManager getSelectionManager() {
		return super.getSelectionManager();
	}

	/**
	 * Icon priority: error first, then pending, else the superclass icon. Both flags come from the
	 * last scan in getDetailsInstanceObject or from buildChildren.
	 */
	public String getClosedIcon() {
		if (this.hasError) {
			return "i_tree_dataprotectionpolicyerror_16";
		}
		if (this.isStatePending) {
			return "i_tree_dataprotectionpolicyinfo_16";
		} else
			return super.getClosedIcon();
	}

	/**
	 * Policy folders always report that they may have children, even before the table is read.
	 */
	public boolean allowsChildren() {
		return true;
	}

	/**
	 * The details table for this node is the policy table attribute.
	 */
	public String getTableName() {
		return DATA_PROTECTION_POLICIES_TABLE;
	}

	/**
	 * Creates one leaf per row of the policy table, in row order, passing each row's own pending
	 * and error status. The node's flags are set here as well. Returns null when there is no
	 * instance or no attribute list, null when the table attribute is missing, and an empty array
	 * for an empty table.
	 */
	public NavigationNode[] buildChildren() {
		NavigationNode[] children = null;
		// Meta is loaded first when missing; a failure is ignored and the instance is still read.
		if (this.getResourceMeta() == null) {
			try {
				this.getDetailsMetaInfo();
			} catch (Exception e) {
			}
		}
		// getDetailsInstanceObject also clears and recomputes the node flags and may send a poll
		// before the rows are read here.
		GtObject instanceData = this.getDetailsInstanceObject();
		if ((instanceData != null) && (instanceData.getAttrList() != null)) {
			// Each value of this list is one policy row holding at least name and, when known,
			// state.
			GtValueList dpPolicyList = instanceData.getAttrList().getValueListForAttr(DATA_PROTECTION_POLICIES_TABLE);
			if (dpPolicyList != null) {
				int policyCount = dpPolicyList.size();
				children = new NavigationNode[policyCount];
				for (int i = 0; i < policyCount; i++) {
					boolean isPolicyStatePending = false;
					boolean policyHasError = false;
					// Value i of the list becomes child i, so children keep the table's row order.
					GtValue policy = dpPolicyList.valueAt(i); // get policy for a
																// specific row
					GtAttrList attrl = policy.getAttrListValue(); // row to gtatrlist
					// Every row must carry a name, which becomes the leaf's node name.
					String policyName = attrl.getSingleValueForAttr("name").getStringValue(); // get value from attribute name
					GtValue configStatusValue = attrl.getSingleValueForAttr("state");
					if (configStatusValue != null) {
						String configStatus = configStatusValue.toString();
						// Example: a row in create pending makes that leaf pending and also the
						// folder, so the folder shows the info icon.
						if (configStatus.indexOf(PENDING) != -1) {
							isPolicyStatePending = true;
							this.isStatePending = true;
						} else if (configStatus.equals("Error")) {
							policyHasError = true;
							this.hasError = true;
						}
					}
					// Each leaf is built with the folder's server, root node and service provider.
					children[i] = new ConfigNWDataProtectionPolicyLeaf(this.getServer(), policyName, getRootNode(), getServiceProvider(),
							isPolicyStatePending, policyHasError);
				}
			}
			// Stays null when the table attribute is missing.
			return children;
		} else
			return null;
	}

	/**
	 * The array order is the order in which the actions appear. The delete, copy, start and
	 * refresh entries are this file's own variants in place of, or in addition to, the standard
	 * resource actions.
	 */
	public Class[] getDetailsActionClasses() {// the order determines the sequence

		// in which actions are displayed
		Class[] classes = { RapResourceNewAction.class, RapResourcePropertiesAction.class, RapResourceDeleteAction_DPP.class,
				ConfigDPPCopyAction.class, ConfigPolicyStartAction.class, ConfigDPPRefreshAction.class,
				RapResourceNode.RapResourceEditColumnAction.class, RapResourceNode.RapResourceAppendColumnAction.class,
				RapResourceNode.RapResourceRemoveColumnAction.class };
		return classes;
	}

	/**
	 * After the superclass handling, disables Properties and Copy when more than one table row is
	 * selected and enables them otherwise; a leaf uses the FromParent variants of both actions.
	 * When columnName is not a control of the edit dialog meta, or building that meta failed, the
	 * edit, append and remove column actions are disabled.
	 */
	public void contextMenuFiringForMultiSelect(String columnName) {
		super.contextMenuFiringForMultiSelect(columnName);
		GtAttr colMeta = null;
		try {
			// Building the edit meta runs several server queries; any failure leaves colMeta null,
			// which disables the column actions below.
			GtObject dialogMeta = getResourceEditorMetaAndInstance("edit_resource", new GtObjectList());
			colMeta = findControl(dialogMeta.getAttrList(), columnName);
		} catch (Exception e) {
		}
		Object propertiesAction;
		Object copyAction;
		// A leaf looks its actions up by its own class, so it finds the FromParent variants
		// registered for leaves.
		if (this instanceof ConfigNWDataProtectionPolicyLeaf) {
			propertiesAction = (RapResourcePropertiesAction.RapResourcePropertiesActionFromParent) this.getRootNode()
					.getDetailsActionForNode(getClass(), RapResourcePropertiesAction.RapResourcePropertiesActionFromParent.class);
			copyAction = (ConfigNWDataProtectionPolicyLeaf.ConfigDPPCopyActionFromParent) this.getRootNode()
					.getDetailsActionForNode(getClass(), ConfigNWDataProtectionPolicyLeaf.ConfigDPPCopyActionFromParent.class);
		} else {
			propertiesAction = (RapResourcePropertiesAction) this.getRootNode()
					.getDetailsActionForNode(getClass(), RapResourcePropertiesAction.class);
			copyAction = (ConfigDPPCopyAction) this.getRootNode().getDetailsActionForNode(getClass(),
					ConfigDPPCopyAction.class);
		}
		// With no table recorded yet, or a single selected row, both actions are enabled.
		if ((this.table != null) && (this.table.getSelectedRowCount() > 1)) {
			((RapResourcePropertiesAction) propertiesAction).setEnabled(false);
			((RapResourceCopyAction) copyAction).setEnabled(false);
		} else {
			((RapResourcePropertiesAction) propertiesAction).setEnabled(true);
			((RapResourceCopyAction) copyAction).setEnabled(true);
		}

		// A column not found in the editor meta cannot be edited, appended or removed.
		if (colMeta == null) {
			RapResourceNode.RapResourceEditColumnAction editColumn = (RapResourceNode.RapResourceEditColumnAction) this
					.getRootNode().getDetailsActionForNode(getClass(), RapResourceNode.RapResourceEditColumnAction.class);
			// Each action is looked up separately and may be absent for this node class; only the
			// ones found are disabled.
			if (editColumn != null) {
				editColumn.setEnabled(false);
			}
			RapResourceNode.RapResourceAppendColumnAction appendColumn = (RapResourceNode.RapResourceAppendColumnAction) this
					.getRootNode().getDetailsActionForNode(getClass(), RapResourceNode.RapResourceAppendColumnAction.class);
			if (appendColumn != null) {
				appendColumn.setEnabled(false);
			}
			RapResourceNode.RapResourceRemoveColumnAction removeColumn = (RapResourceNode.RapResourceRemoveColumnAction) this
					.getRootNode().getDetailsActionForNode(getClass(), RapResourceNode.RapResourceRemoveColumnAction.class);
			if (removeColumn != null)
				removeColumn.setEnabled(false);
		}
	}

	/**
	 * Localized type name used in the delete question, where it is lower-cased.
	 */
	public String getResourceTypeForDisplay() {
		return I18N.JI18N(126244, "VMware Policy");
	}

	/**
	 * Loads the superclass meta and, when it has a Setup state column, rewires the table icons.
	 * The name column takes its icon from the state column, and the state column gets a fixed
	 * domain of seven values paired by position with icon_domain. For example, index 3 pairs
	 * delete pending with the info icon and index 6 pairs Error with the error icon.
	 */
	public GtObject getDetailsMetaInfo() throws Exception {
		// Stored in the meta field, so getResourceMeta returns this edited copy afterwards.
		this.meta = super.getDetailsMetaInfo();
		GtAttr configStatusAttr = GtPath.newInstance().selectFirstAttr(this.meta,
				"/display_desc/attribute_display/components/Setup/components/state");
		// Without a state column the meta is returned as loaded.
		if (configStatusAttr != null) {
			GtAttr nameAttr = GtPath.newInstance().selectFirstAttr(this.meta,
					"/display_desc/attribute_display/components/General/components/name");
			// The name column is expected whenever the state column exists; its icon_name is
			// removed so icon_reference_column decides the icon per row.
			GtAttrList nameAttrList = ((GtValue) nameAttr.getValueList().get(0)).getAttrListValue();
			nameAttrList.removeAttr("icon_name");
			GtAttr iconRefAttr = new GtAttr("icon_reference_column", new GtValue("state"));
			nameAttrList.add(iconRefAttr);
			GtAttrList configStatusAttrList = ((GtValue) configStatusAttr.getValueList().get(0)).getAttrListValue();
			// The old domain is replaced so that the state values line up with the icon list built
			// below.
			configStatusAttrList.removeAttr("domain");
			GtAttr domainAttr = new GtAttr("domain");
			// Index 0 of the state domain; it gets the plain policy icon at index 0 of
			// icon_domain.
			GtValue value = new GtValue("Policy completion");
			domainAttr.addValue(value);
			GtValueList domainList = domainAttr.getValueList();
			domainList.add(new GtValue("create pending"));
			domainList.add(new GtValue("update pending"));
			domainList.add(new GtValue("delete pending"));
			domainList.add(new GtValue("query pending"));
			domainList.add(new GtValue("Success"));
			domainList.add(new GtValue("Error"));
			configStatusAttrList.add(domainAttr);
			// Must have exactly as many values, in the same order, as the state domain above.
			GtAttr iconDomainAttr = new GtAttr("icon_domain");
			GtValue iconDomainValue = new GtValue("i_tree_dataprotectionpolicy_16");
			iconDomainAttr.addValue(iconDomainValue);
			GtValueList iconDomainList = iconDomainAttr.getValueList();
			// Indexes 1 to 4, the four pending states, all show the info icon.
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicyinfo_16"));
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicyinfo_16"));
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicyinfo_16"));
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicyinfo_16"));
			// Index 5, Success, shows the plain icon; index 6, Error, shows the error icon.
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicy_16"));
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicyerror_16"));
			configStatusAttrList.add(iconDomainAttr);
		}

		return meta;
	}

	// Action string of the schedule being edited and its per-day actions
	private static String calendarActionsString;
	// Calendar actions, one per day of the month
	private static String[] calendarActions = new String[31];
	/**
	 * Set by nodeDestroyed; once true the message callback no longer refreshes the details pane
	 * but still refreshes the tree.
	 */
	private boolean windowClosed = false;
	/**
	 * Last details table seen by the table action; used to count selected rows for the context
	 * menu.
	 */
	private TableGtAttrDisplay table;

     /**
      * Builds the policy editor's meta from a static GUI meta and fills reInstance. All server
      * actions are fetched and indexed by name. When editing, the selected policy is queried and
      * each of its actions is taken out of the index, decorated and gathered into
      * data_protection_actions_table; the name becomes read-only and the title is set. When
      * creating, start time and interval come from the superclass instance. The actions left in
      * the index form data_protection_available_actions_table.
      */
     public GtObject getResourceEditorMetaAndInstance(String operation,
				    GtObjectList reInstance)
	throws Exception {
	
	// The dialog layout comes from a fixed GUI meta, not from the resource meta.
	GtObject	dialogMeta	    = Util.getGuiMetaObject(
							 ConfigNWDataProtectionPolicyNode.class,
							 "/oily/nwadmin/meta",
							 "create_data_protection_policy");
	 //Get a list of all actions called "all actions list"
       	GtObjectList	allActionsList	= performRapQuery("NSR action", null,
							  "networker/query_resources",
							  new GtAttrList());

	//Create a hashmap of all actions
	HashMap<String, GtObject> map	= getHashMapForObjects("name", allActionsList);

	// One path helper is reused for all meta lookups below.
	GtPath gtpath		            = GtPath.newInstance();
	// Non-null only when creating; it then receives the available-actions table at the end instead
	// of reInstance getting the whole object.
	GtAttrList reInstanceAttrList   = null;
	// Set only when editing and the policy query returns a row; both are needed to merge the
	// policy's actions and attributes at the end.
	GtObject    policyActionListObj = null;
	GtObjectList eachPolicyList     = null;

	// Any operation other than create_resource is handled as an edit of the selected policy.
	if( !operation.equals("create_resource") ) {
	    // If we are editing an existing resource............//
	    GtAttrList queryAttributes = new GtAttrList();
	    // The policy name comes from the details table selection, or from the first selected name
	    // attribute when the table has no selection.
	    GtAttr attr = getTableSelection(DATA_PROTECTION_POLICIES_TABLE,
						      "name");
	    if(attr == null) {
		attr = attrNameSelected[0];
	    }
	    // The query matches the one selected policy by name.
	    queryAttributes.addAttr(attr);
 	    // The current table show list plus VBA list, so the query also returns the servers
 	    // attached to the policy.
 	    GtAttrList list = getTableShowList();
	    list.add(new GtAttr("VBA list") );

	    eachPolicyList = performRapQuery("NSR data protection policy",
						  queryAttributes, getMessage(1),
						  list);

	    // A policy that no longer exists leaves policyActionListObj null, and only the available
	    // table is built.
	    if( (eachPolicyList != null) && (eachPolicyList.size() > 0) ) {

		//Get the separate lists of attributes...//
		GtValueList preceedlingActionList = ((GtObject) eachPolicyList.get(0)).getAttrList().getValueListForAttr("preceeding action");
		// These four lists are parallel: index i of each describes the i-th action of the policy,
		// in stored order.
		GtValueList actionConcurrencyList = ((GtObject) eachPolicyList.get(0)).getAttrList().getValueListForAttr("action concurrency");
		GtValueList actionEnabledList = ((GtObject) eachPolicyList.get(0)).getAttrList().getValueListForAttr("action enabled");
		GtValueList taskList = ((GtObject) eachPolicyList.get(0)).getAttrList().getValueListForAttr("policy action list");

		//Create a list of actions in this policy//
		GtObjectList policyTaskList = new GtObjectList();

		//Get the right task from the action list using conc. and enabled values//
		for(int i = 0; i < taskList.size(); i++) {
		    // o is the full action object from the index, so the decorations below are added to
		    // the server object itself.
		    String s = ((GtValue) taskList.get(i)).getStringValue();
		    GtObject o = map.get(s);

		    //Add concurrent as attribute...//
		    GtAttr taskConcurrencyAttr = new GtAttr("concurrent");
		    // A y in the concurrency list becomes TRUE_VALUE and anything else FALSE_VALUE;
		    // enabled is read the same way below.
		    taskConcurrencyAttr.addValue((((GtValue) actionConcurrencyList.get(i)).toString().equals("y")) ?
						 TRUE_VALUE :
						 FALSE_VALUE);
		    o.addAttr(taskConcurrencyAttr);

		    //Add enabled as attribute...//
		    GtAttr actionEnabledAttr = new GtAttr("enabled");
		    actionEnabledAttr.addValue((((GtValue) actionEnabledList.get(i)).toString().equals("y")) ?
					       TRUE_VALUE :
					       FALSE_VALUE);
		    o.addAttr(actionEnabledAttr);

		    //Add Previous as attribute...//
		    GtAttr taskPreviousAttr = new GtAttr("previous");
 		    // A blank previous action becomes the dash, which marks a chain root for
 		    // validatePreviousActions.
 		    GtValue preceedingTaskValue = (GtValue) preceedlingActionList.get(i);
		    taskPreviousAttr.addValue( (preceedingTaskValue.toString().trim().equals("")) ?
					       DASH_VALUE :
					       preceedingTaskValue);
		    o.addAttr(taskPreviousAttr);
		    
		    // Adds the names of all policies that use this action, with one query per action.
		    o.addAttr(getActionsInPolicies("data_protection_policies", s));
		    // Added in the policy's stored order, which is the order the actions table shows.
		    policyTaskList.add(o);

		    // Removing the action from the index keeps it from appearing in both the policy table
		    // and the available table.
		    map.remove(s);
		}
		
		//Create a GtObject from the policy task list...//
		policyActionListObj = Util.convertGtObjectListToGtObject(policyTaskList,
							      "data_protection_actions_table");
		
	    }

	    // make name ro   :start//
	    GtAttr nameAttr = dialogMeta.getAttrList().findAttr("name");
	    // The ro flag stops the name of an existing policy from being edited.
	    GtAttr flags = new GtAttr("flags", new GtValue("ro"));
	    ((GtValue)nameAttr.getValueList().get(0)).getAttrListValue().add(flags)	;
	    // make name ro   :end//

	    // make   changes to display name: start//
	    GtAttr disNameAttr = dialogMeta.getAttrList().findAttr("object_display");
	    GtValueList disNameValueList = disNameAttr.getValueList();
	    GtAttrList disNameAttrList  =
		((GtValue)disNameValueList.get(0)).getAttrListValue();
	    
	    GtValue value = disNameAttrList.getSingleValueForAttr("display_name");
	    String[] strs = {POLICY_BRAND};
	    // The title is the formatted Edit Policy text with POLICY_BRAND, then a dash and the
	    // selected policy name taken from attr.
	    value.setStringValue(GstMessageFormat.format(I18N.JI18N(99641, "Edit {0} Policy"), strs)
				 + " - " + ((GtValue)(attr.getValueList().get(0))).getStringValue());
	    // make   changes to display name: end//
	} else {
		//If the operation is create resource and not edit resource
		//get the meta object and instance corresponding to this node first,
		//and put the start time and interval in the reinstance...
		GtObjectList instanceObjectList = new GtObjectList();
		// Called only to obtain the default instance; the meta it returns is not used, because
		// dialogMeta is the fixed GUI meta.
		super.getResourceEditorMetaAndInstance(operation, instanceObjectList);
		// The superclass is expected to add at least one instance object.
		GtObject o = (GtObject) instanceObjectList.get(0);
		GtAttrList instanceAttrList = o.getAttrList();
	        GtAttr startTimeAttr = instanceAttrList.findAttr("start time");
		GtAttr intervalAttr = instanceAttrList.findAttr("interval");
		// The new instance starts with only these two defaults, plus the available table added at
		// the end.
		reInstanceAttrList = new GtAttrList();
		reInstanceAttrList.add(startTimeAttr);
		reInstanceAttrList.add(intervalAttr);
		
		GtObject instanceObject = new GtObject();
		instanceObject.addAttrList(reInstanceAttrList);
		// reInstance gets this object now; its attribute list keeps growing through
		// reInstanceAttrList.
		reInstance.add(instanceObject);

		//If the operation is create resource, remove
		//policy description, state and configuration error from ui//
		GtAttr policyDescriptionAttr = gtpath.selectFirstAttr(dialogMeta,
			"/display_desc/attribute_display/components/main_panel/components"+
			 "/properties_panel/components/policy description");

		GtAttr configStatusAttr = gtpath.selectFirstAttr(dialogMeta,
			"/display_desc/attribute_display/components/main_panel/components"+
			 "/properties_panel/components/state");

		GtAttr configErrorAttr = gtpath.selectFirstAttr(dialogMeta,
			"/display_desc/attribute_display/components/main_panel/components"+
			 "/properties_panel/components/configuration error");

			 // All three removals act on the properties panel's component list, so a create dialog
			 // shows no description, state or configuration error.
			 GtValue v =  gtpath.selectFirstValue(dialogMeta, "/display_desc/attribute_display"+
	                  "/components/main_panel/components/properties_panel/components");

			v.getAttrListValue().remove(policyDescriptionAttr);
			v.getAttrListValue().remove(configStatusAttr);
			v.getAttrListValue().remove(configErrorAttr);
	    
	}

	//If the actions in current list dont match those in "all actions list"
	//remove from all actions list...and build info about policies each actions
	//is present in..//
	Iterator<GtObject> iter = allActionsList.iterator();
	while(iter.hasNext() ) {
	    GtObject eachTask = iter.next();
	    GtValue taskName = eachTask.getAttrList().getSingleValueForAttr("name");
	    
	    // Actions missing from the index are dropped from the list itself, not only from the
	    // display.
	    if(map.get(taskName.toString()) == null) {
		iter.remove();
	    } else {
		// Each available action also gets the policies that use it, with one query per action.
		eachTask.addAttr(getActionsInPolicies("data_protection_policies",
						      taskName.getStringValue()) );
	    }
	}

	//Convert allActionsList to a GtObject
	GtObject o = Util.convertGtObjectListToGtObject(allActionsList,
						 "data_protection_available_actions_table");
	
	//Add the policy's actions and the policy's own attributes//
	if(policyActionListObj != null) {
	    // Merges the actions table and then the policy's own attributes into the same object, so
	    // one instance carries both tables and the policy fields.
	    o.addAttrList(policyActionListObj.getAttrList());
	    o.addAttrList(((GtObject) eachPolicyList.get(0)).getAttrList());
	}

	//Get list of VBA servers...//
	GtValueList vbaNameList = new GtValueList();
	// Every VBA server is queried with no filter.
	GtObjectList vbaList = performRapQuery("NSR VBA Server", null,
				     "networker/query_resources",
				     new GtAttrList());
		for(int i = 0; i < vbaList.size(); i++) {
		    GtObject eachVba = (GtObject) vbaList.get(i);
		    GtAttrList eachVbaAttrList = eachVba.getAttrList();
		    boolean vbaStateDeletePending = false;
		    
		    GtValue stateValue = eachVbaAttrList.getSingleValueForAttr("state");
		    if(stateValue != null) {
			String state = stateValue.toString();
			// Only servers not in delete pending enter the domain; a server with no state counts
			// as usable.
			if(state.equals("delete pending")) {
			    vbaStateDeletePending = true;
			}
		    }
		    if(!vbaStateDeletePending )  {
			vbaNameList.add(eachVbaAttrList.findSingleValueForAttr("name") );
		    }
		}

		// The domain is on the first value of the client selection panel's components; the names
		// are appended to whatever it already holds.
		GtAttr vbaDomainAttr = gtpath.selectFirstValue(dialogMeta, "/display_desc/attribute_display"+
			"/components/client_selection_main_panel/components").getAttrListValue().findAttr("domain");
			vbaDomainAttr.addValueList(vbaNameList);
		dialogMeta.getAttrList().findAttr("VBA list");

	//For a new policy the first attribute goes into the instance built above,
	//otherwise the whole object is the instance//
	if(reInstanceAttrList != null && o != null && o.getAttrList() != null){
		// For create, the first attribute of o is the available-actions table, appended after
		// start time and interval in the instance reInstance already holds.
		reInstanceAttrList.add(o.getAttrList().get(0));
	} else {
	        // On edit the whole object, with both tables and the policy attributes, becomes the
	        // instance.
	        reInstance.add(o);
	}

 	return dialogMeta;
    }

    /**
     * Wraps the names of the policies using actionName into an attribute named key of type 6;
     * false keeps it detached, and the caller adds it to the row.
     */
    GtAttr getActionsInPolicies(String key, String actionName) throws Exception {

	//Query to get the list of policies in which this action is present...//
	GtValueList list = getActionsInPoliciesValueList(key, actionName);
	GtAttr attr = addAttr(null, key, list,
				 false);
	return attr;
    }

    /**
     * After a commit, the tree and leaf states are refreshed without reloading the parent's
     * children.
     */
    protected void processPostCommit() throws Exception {
	refreshHeirarchy(this, false);
    }

    /**
     * Queries policies whose policy action list contains actionName, asking only for names, and
     * returns those names in the order the server gives them. An action used by no policy yields
     * an empty list.
     */
    GtValueList getActionsInPoliciesValueList(String key, String actionName)
	throws Exception {
	
	GtAttrList queryAttributes = new GtAttrList();	
	// The query matches on one value of the multi-valued action list.
	queryAttributes.addAttr(new GtAttr("policy action list", new GtValue(actionName) ));
	
	GtObjectList policiesActionAppearsInList = performRapQuery("NSR data protection policy",
					       queryAttributes,
					       getMessage(1),
					       new GtAttrList(new GtAttr("name")) );
		    
	GtValueList list = new GtValueList();
	for(int i = 0; i < policiesActionAppearsInList.size(); i++) {
	    GtObject object = (GtObject) policiesActionAppearsInList.elementAt(i);
	    GtValue policy = object.getAttrList().getSingleValueForAttr("name");
	    list.add(policy);
	}

	return list;
    }

    public void customizeCopyProcess(GtObject dialogMeta,
						      GtObject instance,
						      GtAttrList initialValues)
	throws Exception {
	customizeForCopy(instance, dialogMeta,initialValues);
	
    }

    /**
     * Children are sorted for display.
     */
    public boolean doSortChildren() {return true;}

    // Access to node-specific preference dialog settings
    protected String getEditorPreferencesKey() {
	return "Data_Protection_Policy_Properties";
    }

  /**
   * Table listener for the policy details table. It remembers the table for the context menu and,
   * on selectionChanged for a policy node, enables Start only when a row is selected whose state
   * does not contain PENDING.
   */
  class DPPNodeDefaultTableGtAction
    extends NavigationNode.DefaultTableGtAction {

    public DPPNodeDefaultTableGtAction() {
      // Bound to the policy table attribute of the enclosing node.
      super(ConfigNWDataProtectionPolicyNode.this,
          ConfigNWDataProtectionPolicyNode.DATA_PROTECTION_POLICIES_TABLE);
    }

    public void gtActionPerformed(GtActionEvent e) {
	// The standard table handling runs first.
	super.gtActionPerformed(e);
	Object o = e.getSource();
	if (o instanceof TableGtAttrDisplay) {
	    // Kept so contextMenuFiringForMultiSelect can count selected rows.
	    ConfigNWDataProtectionPolicyNode.this.table = (TableGtAttrDisplay) o;
	}

	NavigationNode[] selection =
	    ConfigNWDataProtectionPolicyNode.this.getSelectionManager().getSelection();
	// Only selection changes on a policy node update the Start action.
	if (selection != null &&
	    selection[0] instanceof ConfigNWDataProtectionPolicyNode &&
	    e.getCommand().equals("selectionChanged")) {

	    BasicAction[] actions = ConfigNWDataProtectionPolicyNode.this.getDetailsActions();
	    if(actions != null) { 
		// The event source is used as the table here.
		TableGtAttrDisplay table=(TableGtAttrDisplay)e.getSource(); 
		int[] selectedRows = table.getSelectedRowIndices(); 
		boolean enable = true;
			// Only the first selected row decides; with no rows selected Start is disabled.
			if(selectedRows.length > 0) { 
			    GtValue eachRow=table.getRowData( table.getSelectedRowIndices()[0] ); 
			    GtValue configStatus = eachRow.getAttrListValue().getSingleValueForAttr(
						ConfigNWDataProtectionPolicyNode.STATE); 
			    if(configStatus != null){ 
				String configStatusStr = configStatus.getStringValue(); 
				// Example: a first row in update pending disables Start, while Success or Error
				// leave it enabled.
				if(configStatusStr.indexOf(ConfigNWDataProtectionPolicyNode.PENDING) != -1 ){ 
				    enable = false; 
				}
			    } 
			} else if(selectedRows.length == 0) { 
			    enable = false; 
				} 
			// Start is looked up for the selected node's class, so a leaf selection updates the
			// leaf's Start action.
			ConfigNWDataProtectionPolicyNode.this.enableDisableActionList( 
			    enable, 
			    new BasicAction[] { 
				ConfigNWDataProtectionPolicyNode.this.getRootNode().getDetailsActionForNode( 
				    selection[0].getClass(), 
				    ConfigPolicyStartAction.class)}); 
		    }
	}
    }
    }

    public GwtDialog getResourceEditorDialog() {
       return super.getResourceEditorDialog();
    }

	/**
	 * Replaces the editor listener with a DPPCallback for this node, keeps its new-resource flag,
	 * and stores the callback in currentListener.
	 */
	protected GtActionListener updateRapResourceCallback(GtActionListener listener) {
		currentListener =
	new DPPCallback(this, ((RapResourceNode.ResourceEditorListener)listener).isNewResource());
		return currentListener;
	}

      	/**
      	 * Exposes the inherited retrieveResourceMeta with its arguments unchanged.
      	 */
      	public GtObject getTaskResourceMeta(boolean create, String type, int messageID,
						     GtObjectList createInstance)
	throws Exception {
	    return  retrieveResourceMeta(create, type, messageID,
						       createInstance) ;
	}

    /**
     * Creates a key attribute of type 6 holding list. When add is true it is also appended to
     * table's row attribute list, so table must be non-null in that case.
     */
    static GtAttr addAttr(
	GtValue table, String key,
	GtValueList list, boolean add) {
	GtAttr attr = new GtAttr(key);
	attr.setType(6);
	attr.addValueList(list);

	if(add) {
	    table.getAttrListValue().add(attr);
	}
	return attr;
    }

    /**
     * Returns a fresh callback bound to node for one poll reply.
     */
    private DPPMessageCallback getMessageCallBack( ConfigNWDataProtectionPolicyNode node ){
	DPPMessageCallback dppMessageCallback = new DPPMessageCallback();
	dppMessageCallback.setNode( node );
	return dppMessageCallback;
    }

    /**
     * Handles the reply to the poll sent by sendRefreshQueryToServer, and clears the flag of the
     * outer node when the exchange ends.
     */
    private class DPPMessageCallback implements ServiceProvider.GtMessageCallback{
        ConfigNWDataProtectionPolicyNode node;

        /**
         * node is the node passed to sendRefreshQueryToServer, which may differ from the outer
         * node.
         */
        private void setNode( ConfigNWDataProtectionPolicyNode node ){
            this.node = node;
        }
        /**
         * Unless the window closed, refreshes the details pane of the first selected node when it
         * is a folder node, or a leaf that is pending or in error; a settled leaf is not
         * refreshed. The hierarchy is refreshed in every case.
         */
        public void response(GtMessageResponse response) {
	
		if ( !windowClosed && node.getSelectionManager().getSelection()!= null && node.getSelectionManager().getSelection().length > 0  ){
			if (node.getSelectionManager().getSelection()[0] instanceof ConfigNWDataProtectionPolicyLeaf
				&&  ((ConfigNWDataProtectionPolicyLeaf)node.getSelectionManager().getSelection()[0]).isPolicyPendingOrError() ) {
					node.getSelectionManager().getSelection()[0].refreshDetailsPane();
				} else if ( !(node.getSelectionManager().getSelection()[0] instanceof ConfigNWDataProtectionPolicyLeaf) ){
					node.getSelectionManager().getSelection()[0].refreshDetailsPane();
				}
		}
	
	// Runs even after the window closed, so tree icons still follow the reply.
	node.refreshHeirarchy( node, false );
        }
        /**
         * Clears the outer node's refreshSent so a later poll can be sent; this is the outer
         * instance's flag, not one on the node passed to setNode.
         */
        public void finished() {
            refreshSent = false;
        }
    }

    /**
     * Stops later poll replies from refreshing the details pane.
     */
    public void nodeDestroyed()
   { 
	windowClosed= true;
   }

    /* ------------------------------------------------------------ 
     * Inner Class: DPPCallback
     *    Listener for buttons displayed in the Data Protection 
     *    Policy Editor panel.
     * ------------------------------------------------------------ 
     */
    /*  Class for handling the Control Button Callbacks */
    public static class DPPCallback extends RapResourceNode.ResourceEditorListener {

  	/**
  	 * Column choosers bound to the two tables when they are first signed on.
  	 */
  	private TableGtAttrDisplay.ChooseColumnsAction availbleTaskChooseColumns =
	    new TableGtAttrDisplay.ChooseColumnsAction();
  
  	private TableGtAttrDisplay.ChooseColumnsAction taskChooseColumns =
	    new TableGtAttrDisplay.ChooseColumnsAction();

	/** table containing the available actions for the data protection policy */
	private TableGtAttrDisplay availableTasksTable;
	/** table containing the actions included in the data protection policy */
	private TableGtAttrDisplay dPPActionsTable;
	/** the add button */
	private ButtonGtOrnamentDisplay addButton;
	/** the remove button */
	private ButtonGtOrnamentDisplay removeButton;
	/** the edit button */
	private ButtonGtOrnamentDisplay editButton;
	/** the second edit button */
	private ButtonGtOrnamentDisplay editButton1;
	/** the delete button */
	private ButtonGtOrnamentDisplay deleteButton;
	/** the second delete button */
	private ButtonGtOrnamentDisplay deleteButton1;
	/** the new button */
	private ButtonGtOrnamentDisplay newButton;
	/** string containing the policy name */
	private GtValue policyNameValue;
	/** additional information for user on dpp edit composite */
	private	CommentGtOrnamentDisplay exception;
    /**
     * Set once, when the actions table is first signed on with more than one row; passed to each
     * action editor to tell it the policy had dependent rows when opened.
     */
    private boolean hadCloneActions;

   /**
    * The policy name is fixed at construction and used for every data_protection_policies change
    * this listener makes.
    */
   DPPCallback(RapResourceNode node, boolean newResource) {
	super(node, newResource);
	setPolicyName( node, newResource );

    }

	/**
	 * True when the row's first destination pool is exactly Default Pool VBA Internal, called the
	 * internal pool below; the row must have a destination pool attribute.
	 */
	private boolean isVbaSaveInternalPool(GtValue vbasaveRow) {
		GtAttr destPoolAttr = vbasaveRow.getAttrListValue().getAttr("destination pool");
		String destPool = destPoolAttr.getValueList().getFirstValue().toString();
		if(destPool.equals("Default Pool VBA Internal")) {
			return true;
		}
		return false;
	}

	// Searches the component tree for a button or comment with the given name
	private Component getComponent(String componentName, Component component) {
		// Depth-first search: a matching button or comment is returned at once, otherwise each
		// child is searched in display order and the first hit is returned.
		Component found = null;
		if((Object) component instanceof ButtonGtOrnamentDisplay) {
			ButtonGtOrnamentDisplay button = (ButtonGtOrnamentDisplay)(Object)component;
			if(button.getName() != null) {
				if(button.getName().equals(componentName)) {
				    return component;
				}
			}
		} else if((Object) component instanceof CommentGtOrnamentDisplay) {
		    CommentGtOrnamentDisplay comment = (CommentGtOrnamentDisplay)(Object)component;
			if(comment.getName() != null) {
				if(comment.getName().equals(componentName)) {
				    return component;
				}
			}			
		}
		
		for(Component child : ((Container)component).getComponents() ) {
			found = getComponent(componentName, child);
			if(found != null) {
				return found;
			}
		}
		return found;
	}

    /**
     * Writes a warning into the exception comment. If the unlinked action is the policy's VBA
     * checkpoint discover row, the warning says it cannot have a previous action; otherwise it
     * names the root types present. For example, both indices set give {1} as VMWARE_BACKUP_ACTION
     * followed by action or VBA checkpoint backup action.
     */
    private void displayCyclicException(int rootActionIndex, int backupActionIndex,
										String policyActionName) {
		StringBuffer sb = new StringBuffer();
		// Either index may be -1; with both -1 the root text {1} is empty.
		if(rootActionIndex != -1) {
			sb.append(VMWARE_BACKUP_ACTION + " action");
		}

		if(backupActionIndex != -1) {
			if(sb.length() != 0) {
				sb.append(" or ");
			}
			sb.append("VBA checkpoint backup action");
		}

		// {0} is the unlinked action, {1} the roots it should lead to, {2} the discover type name.
		String[] strs = {policyActionName, sb.toString(), "VBA checkpoint discover"};
		
		boolean matchedAction = false;
		// Only the first discover row is compared with the unlinked name.
		int discoverActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint discover");
		if(discoverActionIndex != -1) {
			GtValue discoverActionValue = dPPActionsTable.getRowData(discoverActionIndex);
			String discoverActionName = discoverActionValue.getAttrListValue().findSingleValueForAttr("name").getStringValue();
			if(discoverActionName.equals(policyActionName)) {
				matchedAction = true;
				exception.setText(
				GstMessageFormat.format(I18N.JI18N(102883, "Warning: {0} " +
						"is of type {2} and cannot have a previous action."), strs));
			}
		}
		// Any unlinked action other than the discover row gets the cyclic-dependency warning.
		if(!matchedAction) {
			    exception.setText(
					GstMessageFormat.format(I18N.JI18N(102884, "Warning: {0} " +
						"is causing a cyclic dependency since it is not linked to {1}."), strs));
         }		
	}
    	
    	/**
    	 * Refuses removal of a VMWARE_BACKUP_ACTION, VBA checkpoint discover or VBA checkpoint
    	 * backup row while another row names it as previous, showing a message and returning
    	 * false. Any other row, or a root no row depends on, may be removed.
    	 */
    	private boolean actionCanBeRemoved(String actionType, GtValue rowData, GtAttr nameAttr){
			if((actionType.equals(VMWARE_BACKUP_ACTION)||actionType.equals("VBA checkpoint discover")||actionType.equals("VBA checkpoint backup")) &&
	    			isPreviousAction(rowData.getAttrListValue(), dPPActionsTable)){
		    	// A discover row can have both checkpoint backup and clone dependents, so its
		    	// message names both.
		    	if(actionType.equals("VBA checkpoint discover")){    		    		    		
		    		String text= GstMessageFormat.format(I18N.JI18N(102885,
		    				"Action {2} is of type \"{0}\", and there are other {3} and {4} actions depending on this action. Please remove {3} and {4} actions "
		    				+ "depending on this action first or you can use the \"Add\" button to swap this action with other action of type \"{0}\"."),
		    			new String[] { actionType, POLICY_BRAND, 
		    						    nameAttr.getValueList().getFirstValue().toString(), "VBA checkpoint backup", "clone"});
		    		GwtDialog.messageDialog(
		    			node.getServiceProvider(), text);
		    			return false;    		    		
				}else{
					// Backup roots only have clone dependents.
					String text= GstMessageFormat.format(I18N.JI18N(102886, 
							"Action {2} is of type \"{0}\", and there are other {3} actions depending on this action. Please remove {3} actions "
							+ "depending on this action first or you can use the \"Add\" button to swap this action with other action of type \"{0}\"."),
							new String[] { actionType, POLICY_BRAND, 
							    nameAttr.getValueList().getFirstValue().toString(), 
							    				"clone"});
				GwtDialog.messageDialog(
					node.getServiceProvider(), text);
					return false;    	    		
				}
			}
			return true;			
    	}
    	
    	/**
    	 * Swaps the policy's only action of type uniqueAction for the available row rowData after
    	 * the user confirms. Rows that named the old action as previous point to the new one, the
    	 * old row goes back to the available table, the new row takes the old row's place, and the
    	 * action list and policy membership change for both. Any other answer, or a closed
    	 * question, changes nothing.
    	 */
    	private void replaceUniqueActionFromAvailable(String uniqueAction, GtValue rowWithNoPreviousAction, GtAttr  availableTasks,
				GtAttr  dPPTasks, GtAttr tasksAttr, String dppTaskName, String taskName, GtValue rowData){
			
    		String text= GstMessageFormat.format(I18N.JI18N(99643, 
    				"{2} Policy Add Action - Only one {3}  action type is allowed. \n"
				 + "This operation will replace \"{0}\" by \"{1}\". Do you want to proceed?"), 
				new String[] { dppTaskName, taskName, POLICY_BRAND, uniqueAction });
		
			String confirm = GwtDialog.questionDialog(
				node.getServiceProvider(), text);
			int selectRowIndPPActionsTable;
			
			if(confirm!=null){ 
				if (confirm.equals(GwtDialog.YES_BUTTON)) {
					// previousAttr is the incoming row's name, so replacePrevious points the old
					// row's dependents at the incoming action.
					GtAttr previousAttr = rowData.getAttrListValue().getAttr("name");
				    GtAttr nameAttr = rowWithNoPreviousAction.getAttrListValue().getAttr("name");
				    replacePrevious(dPPTasks, previousAttr, nameAttr);
				    // The old row's index is read before any list changes, so the incoming row can
				    // be inserted at the same place.
				    int select = getBackupRowIndexFromDPPTasks(dPPActionsTable, uniqueAction);
				    // The old row is moved back to the available table first, then the new row is
				    // inserted into the policy table at select.
				    addRemoveSelectedRowValue(dPPTasks, availableTasks,rowWithNoPreviousAction, false, uniqueAction, availableTasksTable, false, -1);
				    selectRowIndPPActionsTable=addRemoveSelectedRowValue(availableTasks, dPPTasks, rowData, true, uniqueAction, dPPActionsTable, true, select);
					// The incoming row is added to the action list and this policy, the outgoing
					// row removed from both; both calls redraw the two tables.
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowData, true);
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowWithNoPreviousAction, false);
					// The available selection goes to the last row, where the returned row was
					// appended.
					setRowSelectionInTable(availableTasksTable,
							availableTasks.getValueList().size() - 1, false);
					setRowSelectionInTable(dPPActionsTable, selectRowIndPPActionsTable, false);						    							
				}
			}
		}

		/**
		 * Like replaceUniqueActionFromAvailable but for an action just created, which comes from
		 * no table. On yes it replaces the current unique action, which returns to the available
		 * table; on no the new action goes to the available table instead; a closed question
		 * changes nothing.
		 */
		private void replaceUniqueActionByNewAction(String uniqueAction, GtValue rowWithNoPreviousAction, GtAttr  availableTasks,
				GtAttr  dPPTasks, GtAttr tasksAttr, String dppTaskName, String taskName, GtValue rowDataValue){
			String text= GstMessageFormat.format(I18N.JI18N(99804, 
					"{3} Policy Add Action - Only one {2} action type is allowed. This operation will replace \"{0}\" by \"{1}\". Do you want to proceed?"), 
					new String[] { dppTaskName, taskName, uniqueAction, POLICY_BRAND });
			
			String confirm = GwtDialog.questionDialog(
					node.getServiceProvider(), text);
			int selectRowIndPPActionsTable, selectRowInAvailableTasksTable;
						
			if(confirm!=null){ 
				if (confirm.equals(GwtDialog.YES_BUTTON)) {
					GtAttr previousAttr = rowDataValue.getAttrListValue().getAttr("name");
					GtAttr nameAttr = rowWithNoPreviousAction.getAttrListValue().getAttr("name");
					replacePrevious(dPPTasks, previousAttr, nameAttr);
					int select = getBackupRowIndexFromDPPTasks(dPPActionsTable, uniqueAction);    		
					// The outgoing row is appended to the available table, and its index there is
					// selected later.
					selectRowInAvailableTasksTable=addRemoveSelectedRowValue(dPPTasks, availableTasks, rowWithNoPreviousAction, false, uniqueAction, availableTasksTable, true, -1);
				    // fromTasks is null because the new row is in no list yet.
				    selectRowIndPPActionsTable=addRemoveSelectedRowValue(null, dPPTasks, rowDataValue, true, uniqueAction, dPPActionsTable, true, select);
					// As in the available-list variant, the incoming row is added first and the
					// outgoing row is removed after it.
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowDataValue, true);
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowWithNoPreviousAction, false);
					setRowSelectionInTable(availableTasksTable, selectRowInAvailableTasksTable, false);
					setRowSelectionInTable(dPPActionsTable, selectRowIndPPActionsTable, false); 					    							
				}else{
					// On no, the new action is only appended to the available table and taken out
					// of the action list and this policy.
					selectRowInAvailableTasksTable = addRemoveSelectedRowValue(null, availableTasks, rowDataValue, false, uniqueAction, availableTasksTable, true, -1);						   							
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowDataValue, false);
					setRowSelectionInTable(availableTasksTable, selectRowInAvailableTasksTable, false);    						   							
				}
			}
		}

		/**
		 * Moves rowData from the available table into the policy table, where
		 * addRemoveSelectedRowValue picks its place, records it in the action list and this
		 * policy, then selects it and the row before viewIndex in the available table.
		 */
		private void addFromAvailable(String action, GtAttr  availableTasks, GtAttr  dPPTasks, GtAttr tasksAttr, GtValue rowData, int viewIndex){				
			int selectRowInAvailableTasksTable = addRemoveSelectedRowValue(availableTasks, dPPTasks, rowData, true, action, dPPActionsTable, true, -1);
			setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowData, true);	 					
			setRowSelectionInTable(dPPActionsTable, selectRowInAvailableTasksTable, false);	        	  	        	  
			setRowSelectionInTable(availableTasksTable, viewIndex, true);	
		}

		/**
		 * Inserts a just-created action row into the policy table without taking it from another
		 * list, then selects it.
		 */
		private void addNewAction(String action, GtAttr  availableTasks, GtAttr  dPPTasks, GtAttr tasksAttr,
				GtValue rowDataValue) {
			int select = addRemoveSelectedRowValue(null, dPPTasks, rowDataValue, true, action, dPPActionsTable, true, -1);									
			setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowDataValue, true);						    							
			setRowSelectionInTable(dPPActionsTable, select, false);	
		}					
		
		/**
		 * Dispatcher for all editor events. On OK it warns when no VBA is attached, lets the
		 * superclass commit, refreshes the tree and, when a committed attribute is in
		 * REFRESH_POLICY_LIST, polls pending policies. Table events capture the two tables, open
		 * action editors on double click, answer the previous-action combo and reorder rows after
		 * edits; button events add, remove, edit, create, delete and reset actions. Button states
		 * are updated last.
		 */
		@Override
		public void gtActionPerformed(GtActionEvent e) {
			Object source = e.getSource();
			String command = e.getCommand();
			GtObject resource = null;
			if ((e.getSource() instanceof ButtonGtOrnamentDisplay) && (e.getCommand().equals(GwtDialog.OK_BUTTON))) {
				// The panel object is taken before the superclass commits it, so its attribute
				// names can be checked after OK below.
				resource = getPanel().getObject(null, (!newResource));
				GtAttrList nwActionList = resource.getAttrList();
				// A panel with no attributes ends the handling without committing.
				if (nwActionList == null)
					return;
				
				// The full object is read to see whether VBA list holds any server, even when only
				// part of the object is committed.
				GtObject allResource = getPanel().getObject(null, false);
				GtValueList vbaList = allResource.getAttrList().getValueListForAttr("VBA list");
				if (vbaList == null){
					String confirm = GwtDialog.questionDialog(node.getServiceProvider(),
							I18N.JI18N(101111, "Warning: There is no VBA attached to the policy. Do you want to proceed?"));				
					// Only an explicit No cancels; a closed question lets the commit go on.
					if (confirm != null && confirm.equals(GwtDialog.NO_BUTTON)) {
						e.cancelEvent();
						return;
					}
				}
			}
			
			// The superclass performs the commit for OK and handles the other standard dialog
			// buttons.
			super.gtActionPerformed(e);
			// isNewResource makes refreshHeirarchy reload the parent so a new leaf shows up.
			if (e.getCommand().equals(GwtDialog.OK_BUTTON)){
				((ConfigNWDataProtectionPolicyNode)node).refreshHeirarchy
				((ConfigNWDataProtectionPolicyNode)node, isNewResource());			
				GtAttrList list = resource.getAttrList();
				for (int i = 0; i < list.size(); i++) {
					GtAttr attr = (GtAttr) list.get(i);
					// A poll is attempted once per matching attribute; refreshSent stops a second
					// send while one is in flight, and failures are ignored.
					if (REFRESH_POLICY_LIST.contains(attr.getName())){
						try {
							((ConfigNWDataProtectionPolicyNode)node).sendRefreshQueryToServer((ConfigNWDataProtectionPolicyNode)node);					
						} catch (Exception ex) {
						}
					}
				}
			}
			
			// Panel events are used to find the buttons and the comment once.
			if (source instanceof GtAttrListPanel) {
					setButtons(source);
			}
			if (source instanceof TableGtAttrDisplay) {
				TableGtAttrDisplay table = (TableGtAttrDisplay)source;
				// info_signed_on arrives when a table is first shown; an empty table is not
				// captured here, but its later events capture it.
				if ((command.equals("info_signed_on")) && (table.getRowCount() > 0)){
					if (table.getName().equals("data_protection_actions_table")) {
						if(dPPActionsTable == null) {
							dPPActionsTable = table;
							taskChooseColumns.setTable(table);
							// Recorded only at the first sign-on, so later changes do not alter
							// hadCloneActions.
							if(dPPActionsTable.getRowCount() > 1)
								hadCloneActions = true;
						}
						// The chain is checked as soon as the table appears, so an unlinked stored
						// order is reported when the dialog opens.
						String policyActionName = validatePreviousActions(table);
						int rootActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
						int backupActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint backup");
						if(policyActionName != null){
							displayCyclicException(rootActionIndex, backupActionIndex, policyActionName);
						}
						else {
							// A single space clears the warning.
							exception.setText(" ");
						}
					}
					else if (table.getName().equals("data_protection_available_actions_table")) {
						// The chooser is rebound on each sign-on of the available table.
						availbleTaskChooseColumns.setTable(table);
						if(availableTasksTable == null)
							availableTasksTable = table;
					}
				}
				else if (table.getName().equals("data_protection_available_actions_table")){
					availbleTaskChooseColumns.setTable(table);
					if(availableTasksTable == null)
						availableTasksTable = table;
					// A double click opens the action editor for the first selected available row.
					if (command.equals("doubleClick")){
						int[] rows = availableTasksTable.getSelectedRowIndices();					
						GtValue rowData = availableTasksTable.getRowData(rows[0]);
						// Actions from the available table open with the destination pool editable
						// and with no current dependent actions.
						PolicyActionPropertiesAction taskAction = new PolicyActionPropertiesAction(node.getServiceProvider(), new GtAttr("action_table", rowData), this, false, false, hadCloneActions);
						try {
							taskAction.performAction(null);
						} catch (Exception err) {
							err.printStackTrace();
						}
					}					
				}
				else if (table.getName().equals("data_protection_actions_table")){
					if(dPPActionsTable == null) {
						dPPActionsTable = table;
						taskChooseColumns.setTable(table);
					}
					if (command.equals("doubleClick")){
						// A pending policy state makes the destination pool read-only in the
						// action editor.
						boolean disableDestPool = isStatePending(dPPActionsTable, null);
						// More than one row means other actions may depend on the one being
						// edited.
						boolean hasCloneActions = (dPPActionsTable.getRowCount() > 1);
						int[] rows = dPPActionsTable.getSelectedRowIndices();					
						GtValue rowData = dPPActionsTable.getRowData(rows[0]);
						PolicyActionPropertiesAction taskAction = new PolicyActionPropertiesAction(node.getServiceProvider(), new GtAttr("action_table", rowData), this, disableDestPool, hasCloneActions, hadCloneActions);
						try {
							taskAction.performAction(null);
						} catch (Exception err) {
							err.printStackTrace();
						}
					}
					else if(command.equals("inquiry_allow_edit") && (e.getData() != null) && (e.getData() instanceof Integer[])){
						// Answers the previous-action combo with the choices allowed for the
						// selected row, by responding to the event.
						GtAttr rowAttr = getPanel().getSelection("data_protection_actions_table");
						GtValue currentRow = rowAttr.getValueList().valueAt(0);
						GtValue currRowName = currentRow.getAttrListValue().findSingleValueForAttr("name");
						GtValue currRowType = currentRow.getAttrListValue().findSingleValueForAttr("action type");
						// Root types can only have the dash as previous action.
						if ((currRowType.toString().equals(VMWARE_BACKUP_ACTION)) || (currRowType.toString().equals("VBA checkpoint discover"))){
							e.respond(new GtValue[] {DASH_VALUE});
						}
						else if(currRowType.toString().equals("VBA checkpoint backup")){
							// A checkpoint backup can only follow the discover row, and gets null
							// when the policy has none.
							GtValue discoverValue = getBackupRowFromDPPTasks(dPPActionsTable, "VBA checkpoint discover");
							e.respond(new GtValue[] {(discoverValue != null) ? discoverValue.getAttrListValue().getSingleValueForAttr("name") : null});
						}
						else {
							// Other rows may follow any row except themselves, the discover row
							// and a root VMWARE_BACKUP_ACTION that uses the internal pool; the
							// names are offered sorted.
							ArrayList<GtValue> list = new ArrayList<GtValue>();
							for(int i = 0; i<dPPActionsTable.getRowCount(); i++) {
								GtValue rowValue = dPPActionsTable.getRowData(i);
								GtAttrList row = rowValue.getAttrListValue();
								
								String rowActionType = row.getSingleValueForAttr("action type").getStringValue();
								// Example: rows B (root, internal pool), D (discover) and C1 give
								// C1 no choice, while B with another pool is offered.
								if((rowActionType.equals(VMWARE_BACKUP_ACTION) && isVbaSaveInternalPool(rowValue)) || rowActionType.equals("VBA checkpoint discover"))
									continue;
								
								GtValue nameValue = row.findSingleValueForAttr("name");
								if(!currRowName.equals(nameValue))
									list.add(nameValue);
							}
														
							Collections.sort(list);							
							GtValue[] comboBoxValues = new GtValue[list.size()];
		        			e.respond((GtValue[])list.toArray(comboBoxValues));
						}
					}
					else if(command.equals("dataChanged") && (e.getData() != null) && (e.getData() instanceof TableGtAttrDisplay.TableDataChange)){
						// After a cell edit the rows are reordered so each follows its previous
						// action, the edited row is selected again and the chain is checked.
						int[] rows = dPPActionsTable.getSelectedRowIndices();					
						// With no selected row the table is left as it is.
						if(rows.length > 0) {
							GtValue rowData = dPPActionsTable.getRowData(rows[0]);
							int rootActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
							int discoverActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint discover");
							int backupActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint backup");
							
							// The panel's attribute is reordered in place and then set back on the
							// table.
							GtAttr dPPTasks = getTasks("data_protection_actions_table");
							GtValueList dPPTasksValueList = dPPTasks.getValueList();					
							
							GtValue nextValue = null;
							// With both a root backup and a discover row, the later one seeds the
							// second chain once the first chain is placed.
							if(rootActionIndex != -1 && discoverActionIndex != -1) {
								int index = Math.max(rootActionIndex, discoverActionIndex);
								nextValue = (GtValue)dPPTasksValueList.get(index);
							}
														
							GtValueList newDPPTasksValueList = new GtValueList();
							// The first row stays first and seeds the placement. Example: rows
							// A(-), C(B), B(A) become A, B, C: the first pass places B after A,
							// the second places C after B.
							GtValue firstValue = (GtValue)dPPTasksValueList.firstElement();
							dPPTasksValueList.remove(firstValue);
							newDPPTasksValueList.add(0, firstValue);
							
							ArrayList<String> list = new ArrayList<String>();
							list.add(firstValue.getAttrListValue().findSingleValueForAttr("name").getStringValue());							
							
							// Logic for handling Next action for the row being edited
							list = createSortNewTaskList (list, dPPTasksValueList, newDPPTasksValueList, nextValue);
													
							// Rows never reached, because their previous action was not placed,
							// stay at the end in their old order.
							newDPPTasksValueList.addAll(dPPTasksValueList);						
							GtAttr newData = new GtAttr("data_protection_actions_table");
							newData.addValueList(newDPPTasksValueList);					
							dPPActionsTable.setValue(newData);					
							// Selection follows the edited row by name, since its index may have
							// changed.
							dPPActionsTable.setSelection(new GtAttr("name", rowData.getAttrListValue().getSingleValueForAttr("name")));
							
							String policyActionName = validatePreviousActions(dPPActionsTable);
							if(policyActionName != null){
								displayCyclicException(rootActionIndex, backupActionIndex, policyActionName);
							}
							else {
								exception.setText(" ");
							}
						}
					}
				}
			}	
			
			else if (source instanceof ButtonGtOrnamentDisplay) {
				// Buttons are told apart by component name; the command text also matters for the
				// shared edit and new buttons.
				ButtonGtOrnamentDisplay button = (ButtonGtOrnamentDisplay) source;
				String name = button.getName();
				// Adds the selected available action. A unique type, VMWARE_BACKUP_ACTION, VBA
				// checkpoint discover or VBA checkpoint backup, replaces an existing one of its
				// type after confirmation, and a checkpoint backup needs a discover row first.
				// Other actions need a backup root in the policy and go after the selected row, or
				// after the checkpoint backup row when the selection is in the discover chain.
				if (name.equals("add_button")){
					int[] rows = availableTasksTable.getSelectedRowIndices();
					// The view index is kept so the available table can select a neighbour once
					// the row has left.
					int viewIndex = availableTasksTable.indexModelToTable(rows[0]);
					GtValue rowData = availableTasksTable.getRowData(rows[0]);

					GtAttrList rowDataValueList = rowData.getAttrListValue();
					String taskType = rowDataValueList.getSingleValueForAttr("action type").toString();
					String taskName = rowDataValueList.getSingleValueForAttr("name").toString();

					GtAttr availableTasks = getTasks("data_protection_available_actions_table");
					GtAttr dPPTasks = getTasks("data_protection_actions_table");
					
					// The editor instance's action list, updated with every move.
					GtAttr tasksAttr = ((ConfigNWDataProtectionPolicyNode)node).getEditorActionList();
					
					if(taskType.equals(VMWARE_BACKUP_ACTION)) {
						// A policy holds one action of each unique type; an existing one is
						// replaced.
						GtValue vbasaveRow = getBackupRowFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
						if(vbasaveRow != null) {
							GtAttrList dppRowDataValue = vbasaveRow.getAttrListValue();
							String dppTaskName = dppRowDataValue.getSingleValueForAttr("name").toString();
							
							GtAttr destPoolAttr = rowDataValueList.getAttr("destination pool");
							String destPool = destPoolAttr.getValueList().getFirstValue().toString();
							
							// Replacing is allowed when the current backup uses the internal pool,
							// when no row depends on it, or when the new one uses another pool;
							// only a new internal-pool backup taking over dependents is refused.
							if(isVbaSaveInternalPool(vbasaveRow) || !isPreviousAction(dppRowDataValue, dPPActionsTable) || !destPool.equals("Default Pool VBA Internal")){
								replaceUniqueActionFromAvailable(VMWARE_BACKUP_ACTION, vbasaveRow, availableTasks, dPPTasks, tasksAttr, dppTaskName, taskName, rowData);
							}
							else {
								String[] strs = new String[]{taskName, "Default Pool VBA Internal", "clone"};
								GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102887, "Action {0} has \"{1}\" as destination pool. To add this action to the policy action list, remove {2} action(s) from the policy action list."), strs));
							}
						}
						else {
							// With no backup root yet, the action is added directly.
							addFromAvailable(taskType, availableTasks, dPPTasks, tasksAttr, rowData, viewIndex);
						}
					}
					else if(taskType.equals("VBA checkpoint discover")) {
						GtValue discoverRow = getBackupRowFromDPPTasks(dPPActionsTable, "VBA checkpoint discover");
						if(discoverRow != null) {
							GtAttrList dppRowDataValue = discoverRow.getAttrListValue();
							String dppTaskName = dppRowDataValue.getSingleValueForAttr("name").toString();
							replaceUniqueActionFromAvailable("VBA checkpoint discover", discoverRow, availableTasks, dPPTasks, tasksAttr, dppTaskName, taskName, rowData);
						}
						else {
							addFromAvailable(taskType, availableTasks, dPPTasks, tasksAttr, rowData, viewIndex);
						}
					}
					else if(taskType.equals("VBA checkpoint backup")) {
						GtValue backupRow = getBackupRowFromDPPTasks(dPPActionsTable, "VBA checkpoint backup");
						if(backupRow != null) {
							GtAttrList dppRowDataValue = backupRow.getAttrListValue();
							String dppTaskName = dppRowDataValue.getSingleValueForAttr("name").toString();
							replaceUniqueActionFromAvailable("VBA checkpoint backup", backupRow, availableTasks, dPPTasks, tasksAttr, dppTaskName, taskName, rowData);
						}
						else {
							// A checkpoint backup needs a discover row to follow; otherwise a
							// message explains and nothing is added.
							GtValue discoverRow = getBackupRowFromDPPTasks(dPPActionsTable, "VBA checkpoint discover");
							if(discoverRow == null){
								String[] strs = new String[]{"VBA checkpoint discover", "VBA checkpoint backup", POLICY_BRAND, taskName};
								GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(107132, "{2} Policy must contain one action of type \"{0}\". In order to add \"{1}\" action, add action of type \"{0}\" first, then try adding \"{1}\" action."), strs));
							}
							else {
								addFromAvailable(taskType, availableTasks, dPPTasks, tasksAttr, rowData, viewIndex);
							}
						}
					}
					else {
						GtValue vbasaveRow = getBackupRowFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
						GtValue backupRow = getBackupRowFromDPPTasks(dPPActionsTable, "VBA checkpoint backup");
						
						// A clone-type action needs either a backup root or a checkpoint backup
						// already in the policy.
						if((dPPActionsTable.getRowCount() == 0) || ((vbasaveRow == null) && (backupRow == null))) {
							String[] strs = new String[]{VMWARE_BACKUP_ACTION, "VBA checkpoint discover", "VBA checkpoint backup", POLICY_BRAND, "clone"};
							GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102889, "{3} Policy must contain at least one action of type \"{0}\" or, \"{1}\" followed by \"{2}\". In order to add \"{4}\" action, please add action of type \"{0}\" or, \"{1}\" followed by \"{2}\" first, then proceed."), strs));
						}
						else {
							int[] dppActionRows = dPPActionsTable.getSelectedRowIndices();
							GtAttr rowAttr = getPanel().getSelection("data_protection_actions_table");
							GtValue currentRow = null;				
							// select is the insertion index for the new row.
							int select = -1;
							
							// With a selected row the new action goes right after it; without one
							// it goes after the last row, which then acts as the current row.
							if(rowAttr != null) {
								currentRow = rowAttr.getValueList().valueAt(0);
								select = dppActionRows[0] + 1;
							}
							else {
								select = dPPActionsTable.getRowCount();
								currentRow = dPPActionsTable.getRowData(select-1);
							}
							
							GtAttrList currRowAttrList = currentRow.getAttrListValue();
							String currRowTaskType = currRowAttrList.getSingleValueForAttr("action type").toString();
							GtValue currRowNameValue = currRowAttrList.findSingleValueForAttr("name");
							String currRowName = currRowNameValue.getStringValue();
														
							boolean add = true;
							// Following a discover row is allowed only when a checkpoint backup
							// exists, and the action is then placed right after that backup row.
							if(currRowTaskType.equals("VBA checkpoint discover")) {
								if(backupRow == null){
									String[] strs = new String[]{currRowName, "VBA checkpoint discover", "VBA checkpoint backup", "clone"};
									GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102890, "Action {0}, is of type \"{1}\" and hence \"clone\" actions cannot be added. In order to add \"{3}\" action to \"{1}\", please add action of type \"{2}\"."), strs));
									add = false;
								}
								else {
									select = (getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint backup")) + 1;
								}
							}
							else if(currRowTaskType.equals("VBA checkpoint backup")){									
								// Rows in the discover chain always put new actions right after
								// the checkpoint backup row.
								select = (getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint backup")) + 1;
							}
							else if(currRowTaskType.equals(VMWARE_BACKUP_ACTION)) {
								// A root backup using the internal pool cannot have actions added
								// after it.
								boolean isVbaSaveInternalPool = isVbaSaveInternalPool(vbasaveRow);
								if(isVbaSaveInternalPool){
									String[] strs = new String[]{((GtValue)vbasaveRow.getAttrListValue().getValueListForAttr("name").get(0)).toString(), "Default Pool VBA Internal", "clone"};
									GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102891, "Action {0} has \"{1}\" as destination pool and hence  \"{2}\" actions cannot be added. Change the destination pool for action {0} then try adding this action."), strs));
									add = false;
								}
							}
							if(add) {
								// The insert position comes from select, and the previous action
								// is the row just above it.
								int selectRowInDppTaskTable = addRemoveSelectedRowValue(availableTasks, dPPTasks, rowData, true, taskType, dPPActionsTable, true, select);
								setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowData, true);
								setRowSelectionInTable(dPPActionsTable, selectRowInDppTaskTable, false);
								setRowSelectionInTable(availableTasksTable, viewIndex, true);
							}
						}
					}
					// Marks the actions table as modified even when nothing was added.
					setOkButtonEnabled();					
				}
				else  if (name.equals("remove_button")){
			        // Returns the selected policy row to the available table when
			        // actionCanBeRemoved agrees, points its dependents elsewhere, moves the
			        // selection and checks the chain again.
			        int[] rows = dPPActionsTable.getSelectedRowIndices();
			        
					// The panel selection gives the row values, while rows gives the index used to
					// select a neighbour afterwards.
					GtAttr panelSelection = getPanel().getSelection(dPPActionsTable.getName());
					GtValue rowData = panelSelection.getValueList().valueAt(0);
					
					GtAttr actionTypeAttr = rowData.getAttrListValue().findAttr("action type");
					String actionType = actionTypeAttr.getValueList().getFirstValue().getStringValue();
					
					GtAttr nameAttr = rowData.getAttrListValue().getAttr("name");
					
					// Removal that would orphan dependents stops here, before any list changes.
					if(!actionCanBeRemoved(actionType, rowData, nameAttr))
						return;
					
			        GtAttr availableTasks = getTasks("data_protection_available_actions_table");
			        GtAttr dPPTasks = getTasks("data_protection_actions_table");
					GtAttr tasksAttr = ((ConfigNWDataProtectionPolicyNode)node).getEditorActionList();
										
					// Dependents of the removed row take over its own previous action when the
					// removed row sits above them.
					GtAttr previousAttr = rowData.getAttrListValue().getAttr("previous");						
					replacePrevious(dPPTasks, previousAttr, nameAttr);
					
					// The boolean overload with addToPolicy false strips concurrent, enabled and
					// previous and appends the row to the available table; it returns the
					// available row count before the append, which is the moved row's index.
					int select = addRemoveSelectedRowValue(dPPTasks, availableTasks, rowData, false, false, availableTasksTable, true);
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowData, false);					
					setRowSelectionInTable(availableTasksTable, select, false);
					
					// Selects the row above the removed one while rows remain, or the new first row
					// when the first row was removed. On an empty table the old index is passed
					// unchanged.
					if(dPPActionsTable.getRowCount() > 0 && rows[0] > 0)
						rows[0] = rows[0] - 1;
					// Applied even when the table is now empty.
					setRowSelectionInTable(dPPActionsTable, rows[0], false);

					// Marks the actions table as modified so the removal is committed.
					setOkButtonEnabled();

					// Removal can leave a row without its previous action, so the chain is checked
					// again here.
					String policyActionName = validatePreviousActions(dPPActionsTable);
					if(policyActionName != null){
						int rootActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
						int backupActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint backup");
						displayCyclicException(rootActionIndex, backupActionIndex, policyActionName);
					}
					else {
						exception.setText(" ");
					}
				}
				else  if (name.equals("edit_button") || name.equals("edit_button1") || name.equals("new_button")
						|| name.equals("delete_button") || name.equals("delete_button_1")) {
					// The edit and new buttons send their localized caption as the command; only
					// the Edit caption opens the action editor.
					boolean edit = command.equals(I18N.JI18N(16618, "Edit"));
					if (edit) {
			
						GtValue rowData = null;
						boolean disableDestPool = false;
						boolean hasCloneActions = false;
						// edit_button1 edits from the available table, the other edit buttons from
						// the policy table.
						if(name.equals("edit_button1")){
							int[] rows = availableTasksTable.getSelectedRowIndices();					
							rowData = availableTasksTable.getRowData(rows[0]);
						}
						else {
							int[] rows = dPPActionsTable.getSelectedRowIndices();					
							rowData = dPPActionsTable.getRowData(rows[0]);
							// Only policy rows pass the pending and dependent flags to the editor.
							disableDestPool = isStatePending(dPPActionsTable, null);
							hasCloneActions = (dPPActionsTable.getRowCount() > 1);
						}
						
						PolicyActionPropertiesAction taskAction = new PolicyActionPropertiesAction(node.getServiceProvider(), new GtAttr("action_table", rowData), this, disableDestPool, hasCloneActions, hadCloneActions);
						try {
							taskAction.performAction(null);
						} catch (Exception err) {
							err.printStackTrace();
						}
					}
					else  if (name.equals("new_button")) { 
						// New opens an empty action editor whose callback is this listener; when
						// the action is saved, processAction sends new_action_created back here.
						if (command.equals(I18N.JI18N(16609, "New"))) {
							TaskResourceNode taskNode = new TaskResourceNode(node.getServiceProvider(), this, null, false, false, false);
							try {
								// The meta is loaded before the editor opens; a failure is printed
								// and the editor still opens.
								taskNode.getDetailsMetaInfo();
							} 
							catch (Exception err) {
								err.printStackTrace();
							}
							RapResourceNewAction taskNewAction = new RapResourceNewAction();
							taskNewAction.setNode(taskNode);
							taskNewAction.launchResourceEditor(null);					
						}
						else if (command.equals("new_action_created") && (e.getData() != null)) {
							// The created action arrives as e.getData(); it gets an empty
							// data_protection_policies list so setPolicyTaskList can add this
							// policy to it.
							GtObject rowData = (GtObject)e.getData();
							GtAttrList rowDataList = rowData.getAttrList();
							GtValue rowDataValue = new GtValue(rowData.getAttrList());
							
							ConfigNWDataProtectionPolicyNode.addAttr(rowDataValue, "data_protection_policies", new GtValueList(), true);
							
							String taskType = rowDataList.getSingleValueForAttr("action type").toString();
							String taskName = rowDataList.getSingleValueForAttr("name").toString();
							
							GtAttr availableTasks = getTasks("data_protection_available_actions_table");
					        GtAttr dPPTasks = getTasks("data_protection_actions_table");
							
							GtAttr tasksAttr = ((ConfigNWDataProtectionPolicyNode)node).getEditorActionList();
							
							// Placement follows the add button's rules, except that a pending
							// policy or a refused case puts the new action into the available
							// table instead.
							if(taskType.equals(VMWARE_BACKUP_ACTION)) {
								GtValue vbasaveRow = getBackupRowFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
								if(vbasaveRow != null) {
									GtAttrList dppRowDataValue = vbasaveRow.getAttrListValue();
									String dppTaskName = dppRowDataValue.getSingleValueForAttr("name").toString();
									// While the policy is pending, a new unique action only goes
									// to the available table, with a message.
									if(isStatePending(dPPActionsTable, taskType)) {
										handleStatePending(taskName, availableTasks, rowDataValue, dPPTasks, tasksAttr);																
									}
									else {							
										GtAttr destPoolAttr = rowDataList.getAttr("destination pool");
										String destPool = destPoolAttr.getValueList().getFirstValue().toString();
																
										// Same replacement rule as the add button: refused only
										// when a new internal-pool backup would take over
										// dependents.
										if(isVbaSaveInternalPool(vbasaveRow) || !isPreviousAction(dppRowDataValue, dPPActionsTable) || !destPool.equals("Default Pool VBA Internal")){
											replaceUniqueActionByNewAction(VMWARE_BACKUP_ACTION, vbasaveRow, availableTasks, dPPTasks, tasksAttr, dppTaskName, taskName, rowDataValue);
										}
										else {
											String[] strs = new String[]{taskName, "Default Pool VBA Internal", "clone"};
											GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102892, "Action {0} has \"{1}\" as destination pool. In order to add this action to the policy action list, please remove the {2} actions from the policy action list. {0} action will be added to the Available Actions list."), strs));
										}
									}
								}
								else {
									addNewAction(VMWARE_BACKUP_ACTION, availableTasks, dPPTasks, tasksAttr, rowDataValue);
								}
							}
							else if(taskType.equals("VBA checkpoint discover")) {
								GtValue discoverRow = getBackupRowFromDPPTasks(dPPActionsTable, "VBA checkpoint discover");
								if(discoverRow != null) {
									GtAttrList dppRowDataValue = discoverRow.getAttrListValue();
									String dppTaskName = dppRowDataValue.getSingleValueForAttr("name").toString();
									if(isStatePending(dPPActionsTable, taskType)) {
										handleStatePending(taskName, availableTasks, rowDataValue, dPPTasks, tasksAttr);																
									}
									else {							
										replaceUniqueActionByNewAction("VBA checkpoint discover", discoverRow, availableTasks, dPPTasks, tasksAttr, dppTaskName, taskName, rowDataValue);
									}
								}
								else {
									addNewAction("VBA checkpoint discover", availableTasks, dPPTasks, tasksAttr, rowDataValue);
								}
							}
							else if(taskType.equals("VBA checkpoint backup")) {
								GtValue backupRow = getBackupRowFromDPPTasks(dPPActionsTable, "VBA checkpoint backup");
								if(backupRow != null) {
									GtAttrList dppRowDataValue = backupRow.getAttrListValue();
									String dppTaskName = dppRowDataValue.getSingleValueForAttr("name").toString();
									if(isStatePending(dPPActionsTable, taskType)) {
										handleStatePending(taskName, availableTasks, rowDataValue, dPPTasks, tasksAttr);																
									}
									else {							
										replaceUniqueActionByNewAction("VBA checkpoint backup", backupRow, availableTasks, dPPTasks, tasksAttr, dppTaskName, taskName, rowDataValue);
									}
								}
								else {
									GtValue discoverRow = getBackupRowFromDPPTasks(dPPActionsTable, "VBA checkpoint discover");
									if(discoverRow == null){
										String[] strs = new String[]{"VBA checkpoint discover", "VBA checkpoint backup", POLICY_BRAND, taskName};
										GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(107133, "{2} Policy must contain one action of type \"{0}\". In order to add \"{1}\" action, add action of type \"{0}\" first, then try adding \"{1}\" action. {3} action will be added to the Available Actions list."), strs));
										// The refused checkpoint backup is still kept, in the
										// available table.
										addToAvailable(policyNameValue, availableTasksTable, availableTasks, rowDataValue, dPPTasks, tasksAttr);
									}
									else {
										addNewAction("VBA checkpoint backup", availableTasks, dPPTasks, tasksAttr, rowDataValue);
									}
								}
							}
							else {
								GtValue vbasaveRow = getBackupRowFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
								GtValue backupRow = getBackupRowFromDPPTasks(dPPActionsTable, "VBA checkpoint backup");
								if(isStatePending(dPPActionsTable, taskType)) {
									handleStatePending(taskName, availableTasks, rowDataValue, dPPTasks, tasksAttr);
								}
								else {
									// Without a backup root, the new action is appended to the
									// available table after a message.
									if((dPPActionsTable.getRowCount() == 0) || ((vbasaveRow == null) && (backupRow == null))) {
										String[] strs = new String[]{VMWARE_BACKUP_ACTION, "VBA checkpoint discover", "VBA checkpoint backup", POLICY_BRAND, taskName, "clone"};
										GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102894, "{3} Policy must contain at least one action of type \"{0}\" or, \"{1}\" followed by \"{2}\". In order to add \"{5}\" action, please add action of type \"{0}\" or, \"{1}\" followed by \"{2}\" first, then proceed. {4} action will be added to the Available Actions list."), strs));
										// The action is taken out of the policy's list and
										// membership, then selected in the available table.
										int select = addRemoveSelectedRowValue(null, availableTasks, rowDataValue, false, false, availableTasksTable, true);
										setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowDataValue, false);										
										setRowSelectionInTable(availableTasksTable, select, false);
									}
									else {
										int[] rows = dPPActionsTable.getSelectedRowIndices();
										GtAttr rowAttr = getPanel().getSelection("data_protection_actions_table");
										GtValue currentRow = null;				
										int select = -1;
										
										// As with the add button, the new action goes after the
										// selected row or after the last row.
										if(rowAttr != null) {
											currentRow = rowAttr.getValueList().valueAt(0);
											select = rows[0] + 1;
										}
										else {
											select = dPPActionsTable.getRowCount();
											currentRow = dPPActionsTable.getRowData(select-1);
										}
										
										GtAttrList currRowAttrList = currentRow.getAttrListValue();
										String currRowTaskType = currRowAttrList.getSingleValueForAttr("action type").toString();
										GtValue currRowNameValue = currRowAttrList.findSingleValueForAttr("name");
										String currRowName = currRowNameValue.getStringValue();
																	
										// Set when placement is refused; the new action then goes
										// to the available table.
										boolean addToAvailable = false;
										if(currRowTaskType.equals("VBA checkpoint discover")) {
											if(backupRow == null){
												String[] strs = new String[]{taskName, currRowName, "VBA checkpoint discover", "VBA checkpoint backup", "clone"};
												GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102895, "Action {1}, is of type \"{2}\" and hence \"{4}\" actions cannot be added. In order to add \"{4}\" action to \"{2}\", please add action of type \"{3}\". {0} action will be added to the Available Actions list."), strs));
												addToAvailable = true;
											}
											else {
												select = (getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint backup")) + 1;
											}
										}
										else if(currRowTaskType.equals("VBA checkpoint backup")){									
											select = (getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint backup")) + 1;
										}
										else if(currRowTaskType.equals(VMWARE_BACKUP_ACTION)) {
											boolean isVbaSaveInternalPool = isVbaSaveInternalPool(vbasaveRow);
											if(isVbaSaveInternalPool){
												String[] strs = new String[]{taskName, currRowName, "Default Pool VBA Internal", "clone"};
												GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102896, "Action {1}, is with \"{2}\" destination pool and hence \"{3}\" actions cannot be added. {0} action will be added to the Available Actions list."), strs));
												addToAvailable = true;
											}
										}
										if(addToAvailable) {
											addToAvailable(policyNameValue, availableTasksTable, availableTasks, rowDataValue, dPPTasks, tasksAttr);
										
										}
										else {
									        // fromTasks is null because the new action is in no
									        // table yet.
									        select = addRemoveSelectedRowValue(null, dPPTasks, rowDataValue, true, taskType, dPPActionsTable, true, select);
											setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowDataValue, true);																	
											setRowSelectionInTable(dPPActionsTable, select, false);
										}
									}
								}
							}
							// Marks the actions table as modified for every created action,
							// wherever it was placed.
							setOkButtonEnabled();
						}
					}
					else  if (name.equals("delete_button") || name.equals("delete_button_1")) {
						// Deletes the selected action on the server through a TaskResourceNode
						// and, when that succeeds, drops its row from the table's list and selects
						// a neighbour.
						TaskResourceNode taskNode = new TaskResourceNode(node.getServiceProvider(), this, null, false, false, false);
						RapResourceDeleteAction taskDeleteAction = new RapResourceDeleteAction();
						
						TableGtAttrDisplay table = null;
						GtAttr tasks = null;
						// delete_button works on the available table, delete_button_1 on the
						// policy table.
						if(name.equals("delete_button")) { // Available actions table
							table = availableTasksTable;
							tasks = getTasks("data_protection_available_actions_table");
						}
						else { // Policy Task actions table
							table = dPPActionsTable;
							tasks = getTasks("data_protection_actions_table");
							
							int[] rows = dPPActionsTable.getSelectedRowIndices();					
							GtValue rowData = dPPActionsTable.getRowData(rows[0]);
							
							GtAttr actionTypeAttr = rowData.getAttrListValue().findAttr("action type");
							String actionType = actionTypeAttr.getValueList().getFirstValue().getStringValue();
							
							GtAttr nameAttr = rowData.getAttrListValue().getAttr("name");
							
							// A policy row others depend on cannot be deleted.
							if(!actionCanBeRemoved(actionType, rowData, nameAttr))
								return;
						}
							
						GtValueList valueList = tasks.getValueList();
						
						int[] rows = table.getSelectedRowIndices();
						// select is the view index, so the row above in view order can be selected
						// after the delete.
						int select = table.indexModelToTable(rows[0]);					
						GtValue rowDataValue = table.getRowData(rows[0]);
						
						// The task node identifies the action from the row under the task_table
						// name.
						taskNode.identifySelectedResource(new GtAttr("task_table", rowDataValue));
						// The row is removed locally only when the server delete reports success.
						if (taskDeleteAction.delete(taskNode)) {
							valueList.remove(rowDataValue);
							valueList.trimToSize();
							// The table is redrawn from the panel's list after the row is gone.
							table.setValue(tasks);
							
							// The row above is selected again, or the new first row when the
							// first row was deleted. On an empty table nothing is selected.
							if (table.getRowCount() > 0 && select > 0) {
								table.setRowSelection(table.indexTableToModel(select-1));
							}
							else {
								if (table.getRowCount() > 0){
									table.setRowSelection(table.indexTableToModel(select));
								}
							}
						}
					}	
				}
				else if (name.equals("Reset")){
					// Reset reloads both tables from the server using the dialog's current
					// instance.
					GtObject policyObject = ((ConfigNWDataProtectionPolicyNode)node).getResourceEditorDialog().getInstance();
					reset(newResource, policyObject );				
				}
			}

			// Runs after every event that reaches this point; the early returns above leave button
			// states as they were.
			setButtonEnabled(new ButtonGtOrnamentDisplay[] {removeButton, editButton, deleteButton1}, dPPActionsTable);
			setButtonEnabled(new ButtonGtOrnamentDisplay[] {addButton, editButton1, deleteButton}, availableTasksTable);		
		}

        /**
         * Adds the action to the list of available actions from a pending action
         * @param taskName - brand name of the action
         * @param availableTasks - list of available tasks
         * @param rowDataValue - Row being updated
         * @param dPPTasks - actions in the policy table
         * @param tasksAttr - list of task brands to be updated
         */
        private void handleStatePending(String taskName, GtAttr availableTasks, GtValue rowDataValue, GtAttr dPPTasks,
                GtAttr tasksAttr)
        {
        	// {0} is the new action's name, {1} the policy brand.
        	String [] strs = {taskName, POLICY_BRAND};
            GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102897,"{1} Policy is" +
                " in pending state, {0} action will be added to the Available Actions."), strs));
            // The new action is kept, but only in the available table.
            addToAvailable(policyNameValue, availableTasksTable, availableTasks, rowDataValue, dPPTasks, tasksAttr);
        }

        /**
         * Helper method for adding action to available tasks
         * 
         * @param policyNameValue
         *            - name of the policy
         * @param availableTasksTable
         *            - table of the available tasks
         * @param availableTasks
         *            - list of availables tasks
         * @param rowDataValue
         *            - row being moved
         * @param dPPTasks
         *            - actions to be included in the policy
         * @param tasksAttr
         *            - list of task names to be updated
         */
        private void addToAvailable(GtValue policyNameValue, TableGtAttrDisplay availableTasksTable, GtAttr availableTasks,
                GtValue rowDataValue, GtAttr dPPTasks, GtAttr tasksAttr)
        {
            // add to available tasks location pane
        	int selectRowInAvailableTasksTable = addRemoveSelectedRowValue(null, availableTasks, rowDataValue, false, false, availableTasksTable, true);
            setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowDataValue, false);
            setRowSelectionInTable(availableTasksTable, selectRowInAvailableTasksTable, false);
        }
        
        /**
         * Checks if dppRowDataValue is already listed as a previous action in
         * dPPActionsTable
         * 
         * @param dppRowDataValue
         * @param dPPActionsTable
         * @return value of whether task is a previous action
         */
        private boolean isPreviousAction(GtAttrList dppRowDataValue, TableGtAttrDisplay dPPActionsTable)
        {
            // Rows with the same name are skipped, so a row never counts as its own dependent;
            // only the first previous value of each row is compared.
            String name = dppRowDataValue.findSingleValueForAttr("name").toString();
            for (int i = 0; i < dPPActionsTable.getRowCount(); i++)
            {
                GtValue row = dPPActionsTable.getRowData(i);
                if (!(row.getAttrListValue().findSingleValueForAttr("name")).toString().equals(name))
                {
                    GtAttr previousAttr = row.getAttrListValue().findAttr("previous");
                    GtValueList previousValueList = previousAttr.getValueList();
                    if (previousValueList != null && name.equals(((GtValue) previousValueList.get(0)).getStringValue()))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * validate previous actions don't break the tree structure.
         * 
         * @param dPPActionsTable
         * @return the name of the first action whose previous action is not found, or null
         */
        private String validatePreviousActions(TableGtAttrDisplay dPPActionsTable)
        {
            // validate the actions before the first VBA task and from the last one onwards separately
            int discoverIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint discover");
            // Indexes of the first discover row and first root backup row, -1 when absent.
            int vmwareIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
            String error = null;
            String otherError = null;
            String wrong = null;
            // With both roots present each starts its own chain. Example: discover at 0 and backup
            // at 3 check rows 0 to 2 and then rows 3 to the end separately.
            if (discoverIndex != -1 && vmwareIndex != -1)
            {
                if (discoverIndex < vmwareIndex)
                {
                    error = validatePreviousActions(dPPActionsTable, 0, discoverIndex);
                    otherError = validatePreviousActions(dPPActionsTable, vmwareIndex, dPPActionsTable.getRowCount());
                }
                else
                {
                    error = validatePreviousActions(dPPActionsTable, 0, vmwareIndex);
                    otherError = validatePreviousActions(dPPActionsTable, discoverIndex, dPPActionsTable.getRowCount());
                }
                // An error in the first range is reported before one in the second.
                if (error == null && otherError == null)
                {
                    return null;
                }
                else
                {
                    if (error != null)
                        return error;
                    else if (otherError != null)
                        return otherError;
                    else
                        return null;
                }
            }
            else
            {
                // Without both roots the whole table is treated as one chain.
                error = validatePreviousActions(dPPActionsTable, 0, dPPActionsTable.getRowCount());
                wrong = error;
            }
            return wrong;
        }

        /**
         * Builds a tree from rows start to finish-1 in order. A row whose previous is the dash
         * starts a new root; any other row must hang under an already seen row of the current
         * root. The first row whose previous is not found is returned, otherwise null. Example:
         * A(-), B(A), C(D) returns C.
         */
        private String validatePreviousActions(TableGtAttrDisplay dPPActionsTable, int start, int finish)
        {
            DefaultMutableTreeNode root = null;
            DefaultMutableTreeNode node;

            String name = null;
            String previous = null;
            for (int i = start; i < finish; i++)
            {
                GtValue rowValue = dPPActionsTable.getRowData(i);
                GtAttrList rowValueAttrList = rowValue.getAttrListValue();
                name = rowValueAttrList.findSingleValueForAttr("name").getStringValue();
                previous = rowValueAttrList.findSingleValueForAttr("previous").getStringValue();

                // A later dash row replaces the root, so rows after it can link only to rows under
                // the newest root.
                if (previous.equals("-"))
                {
                    root = new DefaultMutableTreeNode(name);
                }
                else
                {
                    node =null;
                    // A previous action equal to the root name links directly to the root.
                    if(root != null && root.toString().equals(previous))
                    {
                    	node = root;
                    }
                    else
                    {
	                    if(root != null)
	                    {
	                    	node = findNode(root, previous);
	                    }
                    }
                    // a missing previous action leaves node null and fails here
                    try
                    {
                        node.add(new DefaultMutableTreeNode(name));
                    }
                    catch (Exception err)
                    {
                        // The failure marks name as not linked to any earlier row.
                        return name;
                    }
                }
            }
            return null;
        }

        /**
         * Depth-first search below node, over children only, so node's own name never matches;
         * returns the first match or null.
         */
        private static DefaultMutableTreeNode findNode(DefaultMutableTreeNode node, String name)
        {
            DefaultMutableTreeNode child;
            DefaultMutableTreeNode found = null;
            for (int i = 0; i < node.getChildCount(); i++)
            {
                child = (DefaultMutableTreeNode) (node.getChildAt(i));
                if (child.toString().equals(name))
                {
                    return child;
                }
                found = findNode(child, name);
                if (found != null)
                {
                    return found;
                }
            }
            return found;
        }

        /**
         * Resets the action tables of the policy from the actions known to the server
         * 
         * @param isNew
         * @param dataProtectionGtObject
         */
        void reset(boolean isNew, GtObject dataProtectionGtObject)
        {
            try
            {
                // Every action is queried again and indexed by name. For an existing policy the
                // actions table is rebuilt from the four parallel lists in the dialog instance,
                // each used action being removed from the index; the remaining actions then refill
                // the available table.
                GtAttrList rapQ_AttrList = new GtAttrList();
                GtObjectList allTasks = node.performRapQuery("NSR action", null, "networker/query_resources", rapQ_AttrList);
                HashMap<String,GtObject> tasksList = getHashMapForObjects("name", allTasks);

                GtAttrList dataProtectionGtAttrList = dataProtectionGtObject.getAttrList();
                GtAttr dPPTaskAttr = dataProtectionGtAttrList.getAttr("data_protection_actions_table");
        		if(!isNew)
        		{
        			// The existing rows are cleared first, so the table holds only what the lists
        			// describe.
        			dPPTaskAttr.getValueList().removeAllElements();
        			GtValueList preceedingTaskList = dataProtectionGtAttrList.getValueListForAttr("preceeding action");
        			GtValueList taskConcurrencyList = dataProtectionGtAttrList.getValueListForAttr("action concurrency");
        			GtValueList taskEnabledList = dataProtectionGtAttrList.getValueListForAttr("action enabled");
        			GtValueList taskList = dataProtectionGtAttrList.getValueListForAttr("policy action list");
        			for(int i=0;i <taskList.size(); i++)
        			{
        				String key = ((GtValue)taskList.get(i)).getStringValue();
        				GtObject gtObject = tasksList.get(key);
        				GtAttr taskConcurrencyAttr = new GtAttr("concurrent");
        				// y becomes TRUE_VALUE and any other value FALSE_VALUE, for concurrency
        				// here and enabled below.
        				taskConcurrencyAttr.addValue(((GtValue)taskConcurrencyList.get(i)).toString().equals("y")?TRUE_VALUE:FALSE_VALUE);
        				gtObject.addAttr(taskConcurrencyAttr);
        				GtAttr taskEnabledAttr = new GtAttr("enabled");
        				taskEnabledAttr.addValue(((GtValue)taskEnabledList.get(i)).toString().equals("y")?TRUE_VALUE:FALSE_VALUE);
        				gtObject.addAttr(taskEnabledAttr);
        				GtAttr taskPreviousAttr = new GtAttr("previous");
        				GtValue preceedingTaskValue = (GtValue)preceedingTaskList.get(i);
        				// A blank previous action becomes the dash marker.
        				taskPreviousAttr.addValue(preceedingTaskValue.toString().trim().equals("") ? DASH_VALUE : preceedingTaskValue);
        				gtObject.addAttr(taskPreviousAttr);
        				
        				gtObject.addAttr(((ConfigNWDataProtectionPolicyNode) node).getActionsInPolicies("data_protection_policies", key));
        				GtValue value = new GtValue();
						value.setAttrListValue(gtObject.getAttrList());
						dPPTaskAttr.getValueList().add(value); 
        				// Removing the key keeps the action out of the available table rebuilt
        				// below.
        				tasksList.remove(key);
        			}
        		}
                Iterator<GtObject> iter = allTasks.iterator();
                GtAttr availableTaskAttr = dataProtectionGtAttrList.getAttr("data_protection_available_actions_table");
                // The available table is emptied and refilled from the index.
                availableTaskAttr.getValueList().removeAllElements();
                while (iter.hasNext())
                {
                    GtObject eachTask = iter.next();
                    GtValue taskName = eachTask.getAttrList().getSingleValueForAttr("name");
                    if (tasksList.get(taskName.toString()) == null)
                    {
                        iter.remove();
                    }
                    else
                    {
                        eachTask.addAttr(((ConfigNWDataProtectionPolicyNode) node).getActionsInPolicies("data_protection_policies", taskName.getStringValue()));
                        GtValue value = new GtValue();
                        value.setAttrListValue(eachTask.getAttrList());
                        availableTaskAttr.getValueList().add(value);
                    }
                }
            }
            catch (Exception err)
            {
                // The error is printed; tables already changed stay as they are.
                err.printStackTrace();
            }
        }

        /**
         * @return the node for this class
         */
        RapResourceNode getNode()
        {
            // Gives TaskResourceNode access to the policy node that owns this listener.
            return node;
        }

        /**
         * Marks the actions table as modified unless the name attribute has no values
         */
        private void setOkButtonEnabled()
        {
            GtAttr nameAttr = (GtAttr) ((ConfigNWDataProtectionPolicyNode) node).getResourceEditorDialog().getPanel().getAttr("name");
            // A missing name attribute, or one with values, marks the table modified.
            if (nameAttr == null || nameAttr.getValueList() != null)
            {
            	((ConfigNWDataProtectionPolicyNode) node).getResourceEditorDialog().getPanel().hasBeenModified(true,"data_protection_actions_table");
            }
        }

        /**
         * replaces the previous action that was removed in the name
         * column with the first action listed above it
         * 
         * @param dPPTasks
         * @param previousAttr
         * @param nameAttr
         */
        private void replacePrevious(GtAttr dPPTasks, GtAttr previousAttr, GtAttr nameAttr)
        {
            // Each row whose previous is the outgoing name is rewritten.
            GtValueList dPPValueList = dPPTasks.getValueList();
            for (int i = 0; i < dPPValueList.size(); i++)
            {
                GtAttr previous = ((GtValue) (dPPValueList.get(i))).getAttrListValue().getAttr("previous");
                // Compares each row's first previous value with the outgoing action's name.
                if ((previous.getValueList().getFirstValue().getStringValue()).equals((((GtValue) (nameAttr.getValueList().firstElement())).getStringValue())))
                {
                    // The old previous value is cleared before one replacement is added.
                    previous.getValueList().removeAllElements();
                    boolean validPrev = false;
                    // The outgoing name counts as above the row only if it appears at an index
                    // before i.
                    for (int j = 0; j < i; j++)
                    {
                        GtAttr name = ((GtValue) (dPPValueList.get(j))).getAttrListValue().getAttr("name");
                        if ((name.getValueList().getFirstValue().getStringValue()).equals((((GtValue) (nameAttr.getValueList().firstElement())).getStringValue())))
                        {
                            validPrev = true;
                        }
                    }
                    if (validPrev)
                    {
                        // The row now follows previousAttr's first value, the removed row's own
                        // previous or the incoming action's name.
                        previous.getValueList().add(previousAttr.getValueList().getFirstValue());
                    }
                    else
                    {
                        // Otherwise, and only with more than one selected row, the row above the
                        // first selected view index becomes the previous; with one or no selected
                        // row the previous stays empty.
                        int[] rows = dPPActionsTable.getSelectedRowIndices();
                        if (rows.length > 1)
                            previous.getValueList().add((((GtValue) dPPValueList.get(dPPActionsTable.indexModelToTable(rows[0]) - 1)).getAttrListValue().getSingleValueForAttr("name")));
                    }
                }
            }
        }

        /*
         * Highlights the table row selected (after a remove row or adding a row) Also scrolls the table so the row is
         * visible
         */
        private void setRowSelectionInTable(final TableGtAttrDisplay table, final int row, boolean selectNextRow)
        {
            // row is a model index, shown at its view position. With selectNextRow, row is treated
            // as a view index: the view row before it, or 0, is shown and its model index
            // selected.
            int rowToShow = table.indexModelToTable(row);
            int rowSelected = row;
            if (selectNextRow)
            {
                rowToShow = row == 0 ? 0 : (row - 1);
                rowSelected = table.indexTableToModel(rowToShow);
            }
            // Nothing is selected in an empty table.
            if (table.getRowCount() > 0)
                table.setRowSelection(rowSelected);
            final int finalRowToShow = rowToShow;
            // The scroll is queued with invokeLater, so it runs after events already waiting on
            // the event thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    Rectangle rect = table.getCellRect(finalRowToShow, 0, true);
                    table.scrollRectToVisible(rect);
                }
            });
        }

        /*
         * Looks up the buttons and the exception comment in the panel the first time they are needed
         */
        private void setButtons(Object source)
        {
            // Each lookup happens once; a component not found stays null and is looked up again on
            // the next panel event.
            if (addButton == null)
            {
                addButton = (ButtonGtOrnamentDisplay) (Object) getComponent("add_button", ((GtAttrListPanel) source));
            }

            if (removeButton == null)
            {
                removeButton = (ButtonGtOrnamentDisplay) (Object) getComponent("remove_button", ((GtAttrListPanel) source));
            }

            if (editButton == null)
            {
                editButton = (ButtonGtOrnamentDisplay) (Object) getComponent("edit_button", ((GtAttrListPanel) source));
            }

            if (editButton1 == null)
            {
                editButton1 = (ButtonGtOrnamentDisplay) (Object) getComponent("edit_button1", ((GtAttrListPanel) source));
            }

            if (deleteButton == null)
            {
                deleteButton = (ButtonGtOrnamentDisplay) (Object) getComponent("delete_button", ((GtAttrListPanel) source));
            }

            if (deleteButton1 == null)
            {
                deleteButton1 = (ButtonGtOrnamentDisplay) (Object) getComponent("delete_button_1", ((GtAttrListPanel) source));
            }
            
            if (newButton == null)
            {
                newButton = (ButtonGtOrnamentDisplay) (Object) getComponent("new_button", ((GtAttrListPanel) source));
            }
            
            if (exception == null)
            {
                exception = (CommentGtOrnamentDisplay) (Object) getComponent("exception", ((GtAttrListPanel) source));
            }
        }
        
        /**
         * Moves the tasks into the new value list, following each task by the tasks that name it as previous
         * 
         * @param list
         * @param dPPTasksValueList
         *            needed to sort and place the going into the correct order
         * @param newDPPTasksValueList
         *            needed to set the ordered value list
         * @param next
         * @return list of task name
         */
        private ArrayList<String> createSortNewTaskList(ArrayList<String> list, GtValueList dPPTasksValueList, GtValueList newDPPTasksValueList, GtValue next)
        {
            boolean nextUsed = false;
            // Each pass moves every remaining row whose previous is in list, and their names form
            // the next list; when a pass finds none, next is used once to start a second chain.
            while (list.size() > 0)
            {
                Iterator<GtValue> iter = dPPTasksValueList.iterator();
                ArrayList<String> newlist = new ArrayList<String>();
                while (iter.hasNext())
                {
                    GtValue value = iter.next();
                    String previous = value.getAttrListValue().findSingleValueForAttr("previous").getStringValue();
                    if (list.contains(previous))
                    {
                        String name = value.getAttrListValue().findSingleValueForAttr("name").getStringValue();
                        newDPPTasksValueList.add(value);
                        newlist.add(name);
                        // Moved rows leave the source list, so the caller appends only unreached
                        // rows afterwards.
                        iter.remove();
                    }
                }
                list = newlist;
                // next is used at most once, and only after the first chain has no more rows to
                // place.
                if (list.size() == 0 && next != null && !nextUsed)
                {
                    nextUsed = true;
                    String nextName = next.getAttrListValue().findSingleValueForAttr("name").getStringValue();
                    list.add(nextName);
                    dPPTasksValueList.remove(next);
                    newDPPTasksValueList.add(next);
                }
            }
            // The loop ends only with an empty list, so an empty list is returned.
            return list;
        }
        
        /**
         * Sets the value of the policy name either directly or using the query
         * @param node
         * @param newResource
         */
        private void setPolicyName(RapResourceNode node, boolean newResource)
        {
            // A new policy has no stored name, so the fixed text Current Policy is recorded in
            // each row's data_protection_policies.
            if (newResource)
            {
                policyNameValue = new GtValue("Current Policy");
            }
            else
            {
                // The first value of the first selected name attribute.
                policyNameValue = (GtValue) node.getNameSelected()[0].getValueList().elementAt((0));
            }
        }

        /**
         * sets the available and included task values in their respective tables
         */
        private void setPolicyTaskList(GtValue policyName, GtAttr dPPTasks, GtAttr availableTasks, boolean setTableValues, GtAttr tasksAttr, GtValue rowData, boolean add)
        {
            // Redraws both tables from their attributes when setTableValues is true, then adds or
            // removes the row's name in the action list and policyName in the row's
            // data_protection_policies. Both tables must already be captured.
            if (setTableValues)
            {
                dPPActionsTable.setValue(dPPTasks);
                availableTasksTable.setValue(availableTasks);
            }
            GtValueList list = null; 
            // A missing action list skips the list change, but the row's membership is still
            // updated.
            if(tasksAttr != null)
            {
            	list = tasksAttr.getValueList();
            }
            if (add)
            {
            	if(list != null)
            	{
            		list.add(rowData.getAttrListValue().findAttr("name").getValueList().get(0));
            	}
                // The row must carry a data_protection_policies attribute, as rows built here and
                // in getResourceEditorMetaAndInstance do.
                rowData.getAttrListValue().findAttr("data_protection_policies").getValueList().add(policyName);
                
            } else {
            	if(list != null)
            	{
            		list.remove(rowData.getAttrListValue().findAttr("name").getValueList().get(0));
            	}
                rowData.getAttrListValue().findAttr("data_protection_policies").getValueList().remove(policyName);
            }
        }

        /**
         * Accesses the list of tasks which need updating for the current policy
         * @param name
         */
        private GtAttr getTasks(String name)
        {
        	// Returns the panel's attribute when it exists, otherwise a detached empty attribute;
        	// a detached one reaches the tables only through setPolicyTaskList.
        	GtAttr tasks = (GtAttr) ((ConfigNWDataProtectionPolicyNode) node).getResourceEditorDialog().getPanel().getAttr(name);
        	if (tasks == null)
        	{
        		tasks = new GtAttr(name);
        		tasks.addValueList(new GtValueList());
        	}
        	return tasks;
        }
        
        /**
         * Adds or removes a set of task values
         * @param fromTasks - Tasks to be removed from
         * @param addTo - Tasks to be added to
         * @param rowData - Row being updated
         */
        private int addRemoveSelectedRowValue(GtAttr fromTasks, GtAttr addTo, GtValue rowData, boolean addToPolicy, boolean isVbasave, TableGtAttrDisplay toTable, boolean checkSelection)
        {
        	// Boolean overload used to send rows to the available table; as a policy insert,
        	// isVbasave true puts the row first with the dash as previous. The row always gets
        	// concurrent false, enabled is true only when it joins a policy, and previous is the
        	// selected row's name or the last row's name.
        	if (fromTasks != null)
        	{
            	GtValueList fromValueList = fromTasks.getValueList();
            	fromValueList.remove(rowData);
            	fromValueList.trimToSize();
        	}
        	// Each call appends fresh concurrent, enabled and previous attributes; for the
        	// available table they are removed again below, so rows there carry none of them.
        	GtAttr taskConcurrencyAttr = new GtAttr("concurrent");
        	taskConcurrencyAttr.addValue(FALSE_VALUE);
        	rowData.getAttrListValue().addAttr(taskConcurrencyAttr);
        	rowData.getAttrListValue().trimToSize();
        	GtAttr taskEnabledAttr = new GtAttr("enabled");
            if (addTo == null || !addToPolicy)
            {
            	taskEnabledAttr.addValue(FALSE_VALUE);
            }
            else
            {
            	taskEnabledAttr.addValue(TRUE_VALUE);
            }
        	rowData.getAttrListValue().trimToSize();
        	rowData.getAttrListValue().addAttr(taskEnabledAttr);
        	GtAttr taskPreviousAttr = new GtAttr("previous");
        	int selection = -1;
        	if(toTable != null && checkSelection)
        	{
        		int[] selectedRows = toTable.getSelectedRowIndices();
                if (selectedRows.length > 0)
                {
                	selection = selectedRows[0];
                }
                else
                {
                	// Without a selection the last row counts as selected.
                	selection = toTable.getRowCount() - 1;
                }
        	} 
        	rowData.getAttrListValue().trimToSize();
        	rowData.getAttrListValue().addAttr(taskPreviousAttr);
            int select = 0;
            if (addTo == null || !addToPolicy)
            {
            	// Without a target, the row goes into a throwaway list, and only the returned
            	// index and stripped attributes matter.
            	if(addTo == null)
            	{
            		addTo = new GtAttr();
            		addTo.addValueList(new GtValueList());
            	}
            	GtValueList addToValueList = addTo.getValueList();
            	rowData.getAttrListValue().remove(taskPreviousAttr);
            	rowData.getAttrListValue().remove(taskConcurrencyAttr);
            	rowData.getAttrListValue().remove(taskEnabledAttr);
        		if(toTable != null)
        		{
        			// The returned index is the row count before the append, which is the appended
        			// row's index.
        			select = toTable.getRowCount();
        		}
        		addToValueList.add(rowData);
            }
            else
            {
        		// insert rows after the selected index
        		// if VBA backup is being added add it to the top of the list
            	GtValueList addToValueList = addTo.getValueList();
            	if(isVbasave)
            	{
            		addToValueList.add(0, rowData);
            		taskPreviousAttr.addValue(DASH_VALUE);
            	}
        		else
        		{
	                if (toTable != null && selection != -1)
	                {
	                	// Inserted after the selection, with the selected row as previous.
	                	// Example: selection 2 inserts at 3 with row 2's name as previous.
	                	select = (selection + 1);
	                    addToValueList.add(select, rowData);
	                    taskPreviousAttr.addValue((GtValue)(toTable.getRowData(selection).getAttrListValue().findAttr("name").getValueList().elementAt(0)));
	                }
	                else
	                {
	                	// Appended at the end, following the table's last row when the table has
	                	// rows.
	                	addToValueList.add(rowData);
	                	select = addToValueList.size() - 1;
	                    if(toTable != null && toTable.getRowCount() > 0)
	                    {
	                    	taskPreviousAttr.addValue((GtValue)((toTable.getRowData(toTable.getRowCount() - 1)).getAttrListValue().findAttr("name").getValueList().elementAt(0)));
	                    }
	                }
        		}
            }
            return select;
        }
    /**
     * Used in task operations to add the selected rows
     */
    private int addRemoveSelectedRowValue (GtAttr fromTasks, GtAttr addTo, GtValue rowData,
 				    boolean addToPolicy, String actionType, TableGtAttrDisplay toTable, boolean checkSelection, int earlierIndex)
    {
      // Type-aware variant: the three unique types are placed by addSingleAction; other rows go to
      // earlierIndex when given, else after the selected row, else at the end, and take the row
      // above them as previous. Moving to the available table strips the per-policy attributes and
      // appends the row.
      if (fromTasks != null)
      {
        GtValueList fromValueList = fromTasks.getValueList();
        fromValueList.remove(rowData);
        fromValueList.trimToSize();
      }
      
      // Every row entering this method starts with concurrent false.
      GtAttr taskConcurrencyAttr = new GtAttr("concurrent");
      taskConcurrencyAttr.addValue(FALSE_VALUE);
      (rowData.getAttrListValue()).addAttr(taskConcurrencyAttr);
      (rowData.getAttrListValue()).trimToSize();
    
      GtAttr taskEnabledAttr = new GtAttr("enabled");
    /* enabled when added to a policy group */ 
      if (addTo != null && addToPolicy)
        taskEnabledAttr.addValue(TRUE_VALUE);
      else
      /* disabled when in available actions group */   
        taskEnabledAttr.addValue(FALSE_VALUE);
        
      (rowData.getAttrListValue()).trimToSize();
      (rowData.getAttrListValue()).addAttr(taskEnabledAttr);
      
      GtAttr taskPreviousAttr = new GtAttr("previous");
      
 		// -1 when no table is given or selection is not checked.
 		int selection = -1;
      if (toTable != null && checkSelection)
      {      
        int [] rows = toTable.getSelectedRowIndices();
        if (rows.length > 0)
          selection = rows[0];
        else
          selection = toTable.getRowCount()-1;
      }
       
      (rowData.getAttrListValue()).trimToSize();  
      (rowData.getAttrListValue()).addAttr(taskPreviousAttr);
   
      int select = 0;
      if (addTo != null && addToPolicy)
      {
        GtValueList addToValueList = addTo.getValueList();
        // The three unique types ignore the selection unless earlierIndex is given.
        if (actionType.equals("VBA checkpoint discover") || actionType.equals("VBA checkpoint backup") ||
                actionType.equals(VMWARE_BACKUP_ACTION))
        {
          select = addSingleAction(toTable, addToValueList, rowData, taskPreviousAttr, actionType, earlierIndex);
        }
        else if (toTable != null && (selection != -1 || earlierIndex != -1))
        {
          // earlierIndex, when set, overrides the selection. Example: earlierIndex 4 inserts at 4
          // and takes row 3 as previous.
          if (earlierIndex == -1)
            select = selection+1;
          else
            select = earlierIndex;
          addToValueList.add(select, rowData);
          // The table still shows the old rows, so index select - 1 is the row just above the
          // insertion point.
          taskPreviousAttr.addValue((GtValue) toTable.getRowData(select - 1).getAttrListValue().findAttr("name").getValueList().elementAt(0));
        }
        else
        {
          addToValueList.add(rowData);
          // The new row's index after the append.
          select = addToValueList.size() - 1;
          if (toTable != null && toTable.getRowCount() > 0)
          {
            taskPreviousAttr.addValue((GtValue) toTable.getRowData(toTable.getRowCount()-1).getAttrListValue().findAttr("name").getValueList().elementAt(0));
          }
        }
      }
      
      else
      {
        if (addTo == null)
        {
        /* nowhere to store the actions, so create a default empty GtAttr and value list */
          addTo = new GtAttr();
          addTo.addValueList(new GtValueList());
        }
        
        GtValueList addToValueList = addTo.getValueList();
     	/* remove these values as no longer part of a policy */
        (rowData.getAttrListValue()).remove(taskPreviousAttr);
        (rowData.getAttrListValue()).remove(taskConcurrencyAttr);
        (rowData.getAttrListValue()).remove(taskEnabledAttr);
        
         // Going back to the available table: the returned index is the row count before the
         // append.
         if (toTable != null)
        /* going back to avail actions table so put row at end */
            select = toTable.getRowCount();
          
        /* add to the end of avail actionList */
        addToValueList.add(rowData);
      }
      return select;
    }     

    /**
     * Places a unique-type row. A checkpoint backup goes at selection when given, else right after
     * the discover row, with the discover name as previous; with neither, nothing is inserted and
     * -1 is returned. A root type goes at selection or at the end with the dash as previous.
     */
    private int addSingleAction(TableGtAttrDisplay toTable, GtValueList addToValueList, GtValue rowData,
                                                               GtAttr taskPreviousAttr, String actionType, int selection)
    {
      int select = -1;
      if (actionType.equals("VBA checkpoint backup"))
      {
        // selection here is the earlierIndex of a replaced row, so the new row takes the old row's
        // place.
        if (selection != -1)
        {
          addToValueList.add(selection, rowData);     
          GtValue value = getBackupRowFromDPPTasks(toTable, "VBA checkpoint discover");
          if (value != null)      
            taskPreviousAttr.addValue(value.getAttrListValue().findSingleValueForAttr("name"));                
          return selection;   
        }
        else
        {      
          int discoverIndex = getBackupRowIndexFromDPPTasks(toTable, "VBA checkpoint discover");
          if (discoverIndex != -1)
          {
            // Example: discover at index 1 puts the checkpoint backup at 2.
            select = discoverIndex+1;  
            addToValueList.add(discoverIndex+1, rowData);
            GtValue value = getBackupRowFromDPPTasks(toTable, "VBA checkpoint discover");
            if (value != null)      
              taskPreviousAttr.addValue(value.getAttrListValue().findSingleValueForAttr("name"));   
          }
        }     
      }
      else
      {
        // select stays 0 when toTable is null, which inserts at the top.
        if (selection == -1)
        {
          if (toTable != null)
            select = toTable.getRowCount();
          addToValueList.add(select, rowData);
          taskPreviousAttr.addValue(DASH_VALUE);
        }
        else if (selection != -1)
        {      
          addToValueList.add(selection, rowData);   
          taskPreviousAttr.addValue(DASH_VALUE);     
          return selection;        
        }
      }
      return select;
    }

    /**
     * Returns the model index of the first row whose action type equals action, or -1; every row
     * must have an action type.
     */
    private int getBackupRowIndexFromDPPTasks(TableGtAttrDisplay table, String action)
	{
  	  for (int i = 0; i < table.getRowCount(); i++)
	  {
	    GtValue rowData = table.getRowData(i);
  	    String taskType = rowData.getAttrListValue().getSingleValueForAttr("action type").toString();
  	    if (taskType.equals(action))
    	  return i;
	  }
	  return -1;
  	}
  
    /**
     * Like getBackupRowIndexFromDPPTasks but returns the row itself and returns null for a null
     * table.
     */
    private GtValue getBackupRowFromDPPTasks(TableGtAttrDisplay table, String action)
	{
	  if (table != null)
	  {
  	    for (int i = 0; i < table.getRowCount(); i++)
	    {
    	  GtValue rowData = table.getRowData(i);
    	  String taskType = rowData.getAttrListValue().getSingleValueForAttr("action type").toString();
    	  if (taskType.equals(action))
    		return rowData;
	    }
  	  }
	  return null;
  	}
  
    /**
     * Reports whether the open policy's state, read from the editor dialog's instance, contains
     * PENDING; with no dialog it returns false.
     */
    private boolean isStatePending(TableGtAttrDisplay table, String taskType)
    {
      GtAttr panelSelection = getPanel().getSelection(table.getName());
      if(((ConfigNWDataProtectionPolicyNode)node).getResourceEditorDialog() != null)
      {
        GtAttrList allList = ((ConfigNWDataProtectionPolicyNode)node).getResourceEditorDialog().getInstance().getAttrList();
        if (panelSelection != null && GtAttr.firstValue(panelSelection) != null)  
        {
          GtValue rowData = panelSelection.getValueList().valueAt(0);
	      taskType = rowData.getAttrListValue().getSingleValueForAttr("action type").toString();
        }
     
        GtValueList configStatusValueList = allList.getValueListForAttr("state");
     
        if (configStatusValueList != null)
        {
		  // The string form of the whole state list is searched, so a pending value anywhere in it
		  // counts.
		  String configStatus = configStatusValueList.toString();
		  if (configStatus.indexOf(PENDING) != -1)
		      return true;
        }
      }
      return false;
    }
    
    /**
     * Each button is enabled exactly when its table has a selected row. While the policy is
     * pending, all except the two edit buttons and delete_button are disabled. A table not
     * captured yet leaves its buttons unchanged.
     */
    private void setButtonEnabled(ButtonGtOrnamentDisplay[] buttons, TableGtAttrDisplay table)
    {
      if (table != null)
      {
        boolean statePending = isStatePending(table, null);
        boolean select = table.getSelectedRowCount() > 0;
        for (int i = 0; i < buttons.length; i++)
        {
          ButtonGtOrnamentDisplay button = buttons[i];
          // Buttons not found by setButtons are null and are skipped.
          if (button != null)
          {   
            if (statePending && !button.getName().equals("edit_button") && 
                !button.getName().equals("edit_button1") && !button.getName().equals("delete_button"))//disable on pending state
            {
              buttons[i].setEnabled(false);
            }
	        else
            {
              buttons[i].setEnabled(select);
            }
          }
        }
      }
    }

    /**
     * Lets processAction use the new button as the source of new_action_created.
     */
    ButtonGtOrnamentDisplay getNewButton()
    {
        return newButton;
    }

    /**
     * Only the exact name editButton1 returns the second edit button; any other name returns the
     * first.
     */
    ButtonGtOrnamentDisplay getEditButton(String editButtonName)
    {
        if(editButtonName.equals("editButton1"))
            return editButton1;
        else
            return editButton;
    }
  }
  
  /**
   * Adds an empty list attribute of type 6 that processResult fills.
   */
  private void createAddAttToResource(GtObject resource, String key)
  {
    GtAttr attr = new GtAttr(key);
    attr.setType(6);
    GtValueList valueList = new GtValueList();
    attr.addValueList(valueList);
    resource.addAttr(attr);
  }
  
  /**
   * Validates the previous actions for cyclic dependencies.
   * Returns name of the action which is causing cyclic dependency, otherwise null. 
   */
  private String validatePreviousActions(GtAttr table)
  {
    // Same tree check as the callback's table version, but over the whole attribute list as one
    // range, without splitting at the discover row.
    DefaultMutableTreeNode root = null;
    // Name of the current action, returned if it cannot be linked.
    String name = null;
  	GtValueList list = table.getValueList();
  	for (int i=0; i<list.size(); i++)
  	{
  		GtValue rowValue = (GtValue)list.get(i);
  		GtAttrList rowValueAttrList = rowValue.getAttrListValue();
  		name = rowValueAttrList.findSingleValueForAttr("name").getStringValue();
  		String previous = rowValueAttrList.findSingleValueForAttr("previous").getStringValue();
  		// Each dash row restarts the tree with a new root.
  		if (previous.equals("-"))
  		{
  			root = new DefaultMutableTreeNode(name);
  		}
  		else
  		{
  			DefaultMutableTreeNode node = null;
  			if (root != null && root.toString().equals(previous))
  				node = root;
  			else if (root != null)
  				node = DPPCallback.findNode(root, previous);
  			try
  			{
  			  node.add(new DefaultMutableTreeNode(name));
  			}
  			catch (Exception err)
  			{
  			  return name;
  			}
  		}
  	}
  	return null;
  }

  /**
   * Before the result is sent, drops the available-actions table, throws when an action is not
   * linked to an earlier one, and turns the actions table into four parallel lists in table order.
   * Example: rows A(enabled, -) and B(disabled, concurrent, A) become policy action list A,B,
   * action enabled y,n, action concurrency n,y and preceeding action ?,A.
   */
  @Override
  public void processResult(GtObject resource, GtObject resMeta)
    throws Exception
  {
    if (resource.getAttrList() != null)
    {
      // The available table exists only in the dialog and is never sent.
      resource.getAttrList().removeAttr("data_protection_available_actions_table");
      GtAttr dppTableAttr = resource.getAttrList().findAttr("data_protection_actions_table");
                
      if (dppTableAttr != null)
      {
          String policyActionName = validatePreviousActions(dppTableAttr);
          if (policyActionName != null)
          {
              String[] strs = {policyActionName};
              // The thrown message aborts the commit and names the unlinked action.
              throw new Exception(GstMessageFormat.format(I18N.JI18N(99648, "Error: {0} is causing a cyclic dependency since it is not linked to the VMware backup action."), strs));
          }
      }
    
      GtAttr taskListAttr = resource.getAttrList().findAttr("policy action list");
      GtAttr tasks = resource.getAttrList().findAttr("data_protection_actions_table");
      // The table is converted only when the resource does not already carry the action list
      // attribute.
      if( taskListAttr == null && tasks != null )
      {
        createAddAttToResource(resource, "policy action list");
        createAddAttToResource(resource, "action concurrency");
        createAddAttToResource(resource, "action enabled");
        createAddAttToResource(resource, "preceeding action");
        // The table attribute leaves the resource, but tasks keeps a reference to read its rows.
        resource.getAttrList().removeAttr("data_protection_actions_table");
        
        GtValueList tasksList = tasks.getValueList();
        /* get the cached policy action attrs */
        GtValueList policyTasksValueList   	= resource.getAttrList().getValueListForAttr("policy action list");
        GtValueList policyTaskConcurrList  	= resource.getAttrList().getValueListForAttr("action concurrency");
        GtValueList policyTaskEnabledList   = resource.getAttrList().getValueListForAttr("action enabled");
        GtValueList policyTaskPreceedingList = resource.getAttrList().getValueListForAttr("preceeding action");
        
        // Value the lists use for no previous action.
        GtValue preceedingTask = new GtValue("?");
       /* populate the cached attrs from the values held in the table */
       for (int i=0; i<tasksList.size(); i++) { 
              GtValue policyTaskValue = (GtValue)tasksList.get(i);
              GtValue task = (GtValue)(policyTaskValue.getAttrListValue()).getAttr("name").getValueList().firstElement();
              policyTasksValueList.add(task);
              // Each boolean becomes y or n, so row i in every list describes the same action.
              policyTaskEnabledList.add(policyTaskValue.getAttrListValue().getAttr("enabled").getValueList().getFirstValue().getBooleanValue() ? Y_VALUE : N_VALUE);
              policyTaskConcurrList.add(policyTaskValue.getAttrListValue().getAttr("concurrent").getValueList().getFirstValue().getBooleanValue() ? Y_VALUE : N_VALUE);
              // if previous action is "-" then replace it with "?"
              policyTaskPreceedingList.add((((GtValue)policyTaskValue.getAttrListValue().getAttr("previous").getValueList().get(0)).getStringValue()).equals (DASH) ? preceedingTask : (GtValue)policyTaskValue.getAttrListValue().getAttr("previous").getValueList().get(0));
       }
      }
      // The superclass handles the converted resource.
      super.processResult(resource, resMeta);
    }
  }
  
  /**
   * Opens the action editor for one table row through a new TaskResourceNode, passing the policy
   * callback and the destination-pool and dependent-action flags.
   */
  static class PolicyActionPropertiesAction extends RapResourcePropertiesAction
  {
    ServiceProvider provider;
    GtAttr selectedRow;
    private DPPCallback policyCallBack;
    private boolean disableDestPool;
    private boolean hasCloneActions = false;
    private boolean hadCloneActions = false;
    
    PolicyActionPropertiesAction(ServiceProvider provider, GtAttr selectedRow, DPPCallback policyCallBack, boolean disableDestPool, boolean hasCloneActions, boolean hadCloneActions)
    {
      this.provider = provider;
      this.selectedRow = selectedRow;
      this.policyCallBack = policyCallBack;
      this.disableDestPool = disableDestPool;
      this.hasCloneActions = hasCloneActions;
      this.hadCloneActions = hadCloneActions;
    }
    
    public void performAction(ActionEvent event)
            throws BasicAction.UnsupportedSelectionException
    {
      // A new node for every invocation, so only the static calendar fields carry over between
      // editors.
      node = new TaskResourceNode(provider, policyCallBack, selectedRow, disableDestPool, hasCloneActions, hadCloneActions);
      node.identifySelectedResource(selectedRow);
      launchResourceEditor();
    }
  
  }
  
  
  /**
   * Task node that handles the schedule calendar of a data protection
   * action and is used to delete actions.
   */
  static class TaskResourceNode extends NetWorkerResourceNode 
  {
    /**
     * Listener of the owning policy editor; null when the node is only used to delete actions.
     */
    private DPPCallback policyCallBack;
    private GtAttr selectedRow;
    /**
     * Pool domains loaded by setDestPoolContents and put into the meta by
     * enableAttributesForActionType.
     */
    private GtAttr backupPoolDomain;
    private GtAttr clonePoolDomain;
    private boolean disableDestPool;
    /**
     * Action type of the edited row, or VMWARE_BACKUP_ACTION for a new action; it picks calendar
     * icons when the panel has no action type.
     */
    private String policyActionType = null;

    // <JAVADOC>
    // The following are the texts to be displayed in the comment box of
    // the calendar.
    // When the background of the calendar is editable, the comment text
    // should be commentText.
    // When the background of the calendar is read-only, the comment text
    // should be noneditableCommentText.
    // <\JAVADOC>
    private String commentText = I18N.JI18N(99649, "Click on the day to schedule");
    private String noneditableCommentText = I18N.JI18N(99650, "This schedule is used by at least one group. To modify the schedule, \ngo to the Configuration -> Schedules window.");

    /**
     * Original level of each clicked calendar day, keyed by zero-based day index, so switching a
     * clone or discover day off and on restores it.
     */
    private HashMap<Integer, String> origCalendarField = new HashMap<Integer, String>();
    /**
     * True when the period and calendar may be changed; set by setPeriodCalendar and the
     * new-schedule button.
     */
    private boolean scheduleEditable = false;
    /**
     * Schedule being edited, with the copy taken at load; comparing them decides whether to ask
     * about saving.
     */
    private GtAttrList currSchedule;
    private GtAttrList origSchedule;
    /**
     * Week or Month, from the loaded schedule or set for a default calendar.
     */
    private String period = null;

  private boolean hasCloneActions = false;
  private boolean hadCloneActions = false;

    /**
     * Works on the provider's current server with the NSR action type and no node name or icon.
     */
    TaskResourceNode(ServiceProvider provider, DPPCallback policyCallBack, GtAttr selectedRow, boolean disableDestPool, boolean hasCloneActions, boolean hadCloneActions)
    {     
      super (provider.getCurrentServer(), "NSR action", null, null,null, provider);
      this.policyCallBack = policyCallBack;
      this.selectedRow = selectedRow;
      this.disableDestPool = disableDestPool;
      this.hasCloneActions = hasCloneActions;
      this.hadCloneActions = hadCloneActions;
    }
    
    // Applies a created (op 4) or edited (op 5) action to the policy.
    protected void processAction(GtObject resource, int op)
        throws Exception
    {
      // The new action is read back by name and handed to the policy editor as a
      // new_action_created event from its new button.
      if(op == 4) // is new action so add resource to policyActions 

      {
        GtAttrList queryAttributes = new GtAttrList();
        GtValue nameValue = (GtValue) resource.getAttrList().findAttr("name").getValueList().firstElement();
        queryAttributes.addAttr( new GtAttr("name", nameValue));
        GtObjectList tasksNewPolicy = performRapQuery("NSR action", queryAttributes, getMessage(1), new GtAttrList());
        // The first match becomes the event's data, which DPPCallback places into a table.
        policyCallBack.gtActionPerformed(new GtActionEvent(policyCallBack.getNewButton(), "new_action_created",
                                "New Action", tasksNewPolicy.get(0)));
      }

      else if (op == 5)  // we are editing a task, update our copy...
      {
        GtAttrList resourceList = resource.getAttrList();
        boolean destPoolChanged = false;
        boolean isUniqueActionWithDestPool = false;
      
        // Each returned attribute overwrites the same attribute of the cached row, so the policy
        // table shows the edit without a reload.
        for (int i = 0; i < resourceList.size(); i++)
        {
          GtAttr resourceAttr = (GtAttr) resourceList.get(i);
          String resourceName = resourceAttr.getName();
          if (resourceName.equals("destination pool"))
            destPoolChanged = true;
        
          // The edited row's action type decides whether a pool change needs a refresh.
          GtAttr actionTypeAttr = ((GtValue) selectedRow.getValueList().get(0)).getAttrListValue().findAttr("action type");
          GtValueList actionTypeValueList = actionTypeAttr.getValueList();
          if (actionTypeValueList != null && (actionTypeValueList.getFirstValue().toString().equals(VMWARE_BACKUP_ACTION)
                || actionTypeValueList.getFirstValue().toString().equals("VBA checkpoint backup")))
          {
            isUniqueActionWithDestPool = true;
          }
               
          // The cached row is expected to have every attribute the editor returns.
          GtAttr attr = ((GtValue) selectedRow.getValueList().get(0)).getAttrListValue().findAttr(resourceName);    
          GtValueList attrList = attr.getValueList();
          if (attrList != null)        
            attr.getValueList().removeAllElements(); 
          attr.addValueList(resourceAttr.getValueList());
        }
      
          ConfigNWDataProtectionPolicyNode policiesNode = (ConfigNWDataProtectionPolicyNode ) policyCallBack.getNode();
          // Only a changed destination pool of a root backup or checkpoint backup refreshes the
          // tree and polls pending policies.
          if (destPoolChanged && isUniqueActionWithDestPool)
          {
            policiesNode.refreshDetailsPane();
            policiesNode.refreshHeirarchy(policiesNode,false);
            // refresh from the server to sync attributes
            policiesNode.sendRefreshQueryToServer(policiesNode);
          }
          
          // mark the policy dialog as modified
          policiesNode.getResourceEditorDialog().getPanel().hasBeenModified(true, null);
      }
    }
    
    /**
     * Remove unwanted attributes from results
     * @param resource
     * @param resMeta
     * @throws Exception
     */
    @Override
    public void processResult(GtObject resource, GtObject resMeta)
      throws Exception
    {
		// Schedule attributes are removed from the action result; DPPActionCallback saves
		// schedules separately as NSR schedule resources.
		resource.removeAttribute("period");
		resource.removeAttribute(CALENDAR);
		resource.removeAttribute("action");
		resource.removeAttribute(NEW_SCHEDULE);
    	super.processResult(resource, resMeta);
    }       
    
    /**
     * Splits actionString on whitespace and fills the shared static 31-day array by repeating the
     * tokens. Example: a 7-token week string fills days 1 to 7, 8 to 14 and so on, ending with
     * tokens 1 to 3 on days 29 to 31. The shared array itself is returned.
     */
    private String[] getCalendarActions(String actionString)
    {
      Vector<String> tokens = new Vector<String>();

      StringTokenizer st = new StringTokenizer(actionString);
      while(st.hasMoreTokens())
      {
        tokens.addElement(st.nextToken());
      }

      Object[] levels = tokens.toArray();
      int j = 0;
      for(int i=0; i<31; i++)
      {
        // j wraps to 0 after the last token, so shorter strings repeat across the month.
        calendarActions[i] = (String)levels[j++];
        if(j == levels.length)
        { j = 0; }
      }

      return calendarActions;
    }

    /**
     * Builds one calendar cell per day with the icon for its level: 7 cells for a Week period,
     * otherwise 31; actions must hold at least that many entries.
     */
    private GtAttr getCalendarData(String policyAction, String period, String[] actions)
    {
      int numdays = 31;

      if ("Week".equals(period))
      { numdays = 7; }

      GtValueList vl = new GtValueList();

      for (int i=0; i< numdays; i++)
      {
        GtAttrList day = new GtAttrList();
        day.addAttr(new GtAttr("note_image", new GtValue(getLevelImageName(policyAction, actions[i]))));

        vl.addValue(new GtValue(day));
      }

      GtAttr calendarAttribute = new GtAttr("calendar");
      calendarAttribute.addValueList(vl);

      return calendarAttribute;
    } 

		// Icon name for a schedule level of the given action type; no icon for "skip"
		private String getLevelImageName(String policyAction, String level) {
			// Empty for skip and for levels of no known type.
			String imageName = "";
			if ("full".equalsIgnoreCase(level)) {
				// Backup types get full or incremental icons; discover and clone show their own
				// icon for any level other than skip.
				imageName = policyAction.equals(VMWARE_BACKUP_ACTION)
						|| policyAction.equals("VBA checkpoint backup") ? "backup-full"
						: policyAction.equals("VBA checkpoint discover") ? "i_table_discover_16" : "i_table_clone_16";
			} else if (! "skip".equalsIgnoreCase(level)) {
				imageName = policyAction.equals(VMWARE_BACKUP_ACTION)
						|| policyAction.equals("VBA checkpoint backup") ? "backup-incr"
						: policyAction.equals("VBA checkpoint discover") ? "i_table_discover_16" : "i_table_clone_16";
			}
			return imageName;
		}

		/**
		 * Takes the superclass meta and instance, adds the Schedule tab, narrows the type domain
		 * for an action already used by a policy, then loads the action's schedule into the
		 * instance as period, action and calendar, and sets the pool domains for the type.
		 */
		@Override
		public GtObject getResourceEditorMetaAndInstance(String operation,
				GtObjectList reInstance) throws Exception {
			GtValue taskAction = null;
			this.meta = super.getResourceEditorMetaAndInstance(operation, reInstance);

			// The tab is added before any lookup of the Schedule paths.
			addScheduleTab(this.meta);
			if (this.selectedRow != null) {
				taskAction = (GtValue) ((GtValue) this.selectedRow.getValueList().get(0)).getAttrListValue()
						.getValueListForAttr("action type").elementAt(0);
				// An action already used by a policy keeps only its own action type
				if (operation.equals("edit_resource")
						&& this.selectedRow.getValueList().getFirstValue().getAttrListValue()
								.findAttr("data_protection_policies").getValueList().size() > 0) {
					GtAttr metaAttr = this.meta.getAttrList().findAttr("action type");
					GtValue metaValue = (GtValue) metaAttr.getValueList().get(0);
					GtValueList metaValueList = metaValue.getAttrListValue().getValueListForAttr("domain");
					for (Iterator<GtValue> iter = metaValueList.iterator(); iter.hasNext();) {
						GtValue eachActionType = (GtValue) iter.next();
						// Every other type leaves the domain, so the combo offers only the current
						// one.
						if (!eachActionType.equals(taskAction)) {
							iter.remove();
						}
					}
					metaValueList.trimToSize();
				}
			}
			if (taskAction != null) {
				this.policyActionType = taskAction.toString();
			} else {
				this.policyActionType = VMWARE_BACKUP_ACTION;
			}
			// The first instance object is expected to have a schedule attribute.
			GtAttrList gtAL = ((GtObject) reInstance.get(0)).getAttrList();
			GtAttr schedule = gtAL.getAttr("schedule");
			String name = null;
			if ((schedule.getValueList() != null) && (!schedule.getValueList().isEmpty())) {
				name = schedule.getValueList().getFirstValue().toString();
			}
			// The meta flags are set before the dialog exists: groups using the schedule decide
			// whether period and calendar are editable.
			setPeriodCalendar(name, null, this.meta);
			GtAttrList type = getScheduleInAction(schedule);
			this.currSchedule = type;
			// A copy of the loaded schedule, compared later to ask about unsaved changes.
			this.origSchedule = (this.currSchedule == null ? null : this.currSchedule.makeCopy());
			if (type != null) {
				GtAttr type2 = type.getAttr("period");
				if (type2 != null) {
					this.period = ((GtValue) type2.getValueList().firstElement()).getStringValue();
					// The schedule's period and action are put into the action's instance so the
					// panel shows them.
					gtAL.add(type2);
				}
				GtAttr schedCalA = type.getAttr("action");
				if (schedCalA != null) {
					gtAL.add(schedCalA);
				}
				if ((type2 != null) && (schedCalA != null)) {
					// The shared static fields hold the calendar being edited and are read back by
					// the callback.
					COM.ralvarex.networkerold.config.ConfigNWDataProtectionPolicyNode.calendarActionsString = ((GtValue) schedCalA
							.getValueList().firstElement()).getStringValue();
					COM.ralvarex.networkerold.config.ConfigNWDataProtectionPolicyNode.calendarActions = getCalendarActions(
							COM.ralvarex.networkerold.config.ConfigNWDataProtectionPolicyNode.calendarActionsString);
					gtAL.addAttr(getCalendarData(this.policyActionType,
							((GtValue) type2.getValueList().firstElement()).getStringValue(),
							COM.ralvarex.networkerold.config.ConfigNWDataProtectionPolicyNode.calendarActions));
				}
			}
			// Pool domains are loaded before enableAttributesForActionType applies them.
			setDestPoolContents();
			enableAttributesForActionType(this.meta,
					taskAction == null ? null : taskAction.toString(), null);
			return this.meta;
		}
		
		/**
		 * Looks up the schedule named by the attribute's first value; returns null for no name or
		 * no match, else the first match's attributes.
		 */
		private GtAttrList getScheduleInAction(GtAttr scheduleAttr) throws Exception {
			String actionValue = null;
			if ((scheduleAttr != null) && (scheduleAttr.getValueList() != null)
					&& (scheduleAttr.getValueList().firstElement() != null)) {
				actionValue = ((GtValue) scheduleAttr.getValueList().firstElement()).toString();
			}
			GtAttrList gtAttrList = new GtAttrList();
			gtAttrList.addAttr(new GtAttr("name", new GtValue(actionValue)));
			GtAttrList schedule = null;
			if (actionValue != null) {
				GtObjectList scheduleList = performRapQuery(
						"NSR schedule", gtAttrList, getMessage(1),
						new GtAttrList());
				if ((scheduleList != null) && (scheduleList.size() > 0)) {
					schedule = ((GtObject) scheduleList.get(0)).getAttrList();
				}
			}
			return schedule;
		}

		/**
		 * Returns a domain attribute listing every schedule whose override has no values.
		 */
		private GtAttr getAllScheduleFilteredByOverride() throws Exception {
			GtAttrList inAttrlist = new GtAttrList();
			GtAttr scheduleDomainAttr = new GtAttr("domain");
			GtValueList list = new GtValueList();
			GtObjectList gtol = performRapQuery("NSR schedule", inAttrlist, getMessage(1),
					new GtAttrList());
			if (gtol != null) {
				for (int i = 0; i < gtol.size(); i++) {
					GtObject gto = (GtObject) gtol.get(i);
					GtAttrList attrs = gto.getAttrList();
					if(attrs.getValueListForAttr(OVERRIDE) == null) {
						list.add(attrs.getSingleValueForAttr("name"));
					}

				}
			}
			scheduleDomainAttr.addValueList(list);
			return scheduleDomainAttr;
		}

		/**
		 * Moves the schedule combo from the General tab into a new Schedule tab at index 1, next
		 * to a new-schedule button and a calendar panel holding the comment, the Week or Month
		 * period buttons and the calendar field. The combo's help, domain and cell positions are
		 * replaced, and Backup is dropped from General.
		 */
		private void addScheduleTab(GtObject actionMeta) {
			GtAttr attr = null;
			GtAttr defaultAttrSchedule = null;
			GtAttrList attrList = null;
			GtPath path = GtPath.newInstance();
	
			GtAttr componentsAttr = path.selectFirstAttr(actionMeta, "/display_desc/attribute_display/components");
			GtAttr backupAttr = path.selectFirstAttr(actionMeta, "/display_desc/attribute_display/components/General/components/Backup");
			
			// Get General Attribute
			GtAttr generalAttr = path.selectFirstAttr(actionMeta, "/display_desc/attribute_display/components/General/components");
			GtAttrList item = ((GtValue) generalAttr.getValueList().get(0)).getAttrListValue();
			// Remove Backup and Schedule attribute
			item.remove(backupAttr);
			GtAttr scheduleComboBox = path.selectFirstAttr(actionMeta, "/display_desc/attribute_display/components/General/components/schedule");
			item.remove(scheduleComboBox);
			
			// Make change with schedule attribute
			((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue().removeAttr("help");
			GtAttr helpAttr = new GtAttr("help", new GtValue(I18N.JI18N(101531,
							"The schedule to use for determining what level of backup to perform or the days a clone should be scheduled depending on the action type. Only schedules that have no overrides will be displayed in this drop down menu."
									+ "Other schedules can't be used with policy actions.")));
			((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue().add(helpAttr);
			
			// Replace domain attribute with the schedules that have no overrides
			((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue().removeAttr("domain");
			// A failed schedule query leaves the combo with no domain.
			try {
				((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue()
						.add(getAllScheduleFilteredByOverride());
			} catch (Exception e) {
			}
			// Change cell constraints attribute 
			GtValueList valueList = ((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue()
					.getAttr("cell_constraints").getValueList();
			valueList.removeAllElements();
			valueList.add(new GtValue("6, 6, 1, 1"));
			// Change label_cell constraints
			valueList = ((GtValue) scheduleComboBox.getValueList().get(0)).getAttrListValue()
					.getAttr("label_cell_constraints").getValueList();
			valueList.removeAllElements();
			valueList.add(new GtValue("4, 6"));

			// Add a new tab
			attr = path.selectFirstAttr(actionMeta, "/display_desc/attribute_display/tab_names");
			// The tab name goes to index 1, matching the component inserted at index 1 at the end.
			attr.getValueList().add(1, new GtValue(SCHEDULE_DISPLAY));
			// value list of the top level components
			valueList = componentsAttr.getValueList();

			// add Schedule attribute and set attribute type and attribute list to it
			GtAttr scheduleAttr = new GtAttr(SCHEDULE_ATTR_NAME);
			defaultAttrSchedule = new GtAttr("layout", new GtValue(new GtAttr("type", new GtValue("forms"))));
			attrList = ((GtValue) defaultAttrSchedule.getValueList().get(0)).getAttrListValue();
			attrList.add(new GtAttr("column_spec", new GtValue("4dlu,pref,8dlu,pref,4dlu,pref, 1dlu,pref,8dlu,pref,8dlu,pref:grow,4dlu, pref, 4dlu, pref, 4dlu")));
			attrList.add(new GtAttr("row_spec", new GtValue("6dlu,pref,6dlu,pref,8dlu,pref,4dlu,pref,4dlu,pref,12dlu,pref,4dlu, pref, 4dlu")));
			GtAttr defaultAttrSchedComp = new GtAttr("components");
			// Create components attributes in components
			GtAttr defaultAttrSchedNew = createScheduleAttr(NEW_SCHEDULE, "8, 6, 1, 1", null,
					I18N.JI18N(99651, "Create/Edit new Schedule"), "", null, "label_skip_extend", null, null, null,
					-1, null, "Button", null, null, null, "i_tool_new_18");
			GtAttr defaultAttrSchedCalImg = createScheduleAttr("calendar_panel", "4,8,9,1", null, null, null, null,
					"label_skip_extend", null, null, null, -1, null, null, null, null, null, null);

			// Create components attributes in calendar
			GtAttrList calendarPanelList = ((GtValue) defaultAttrSchedCalImg.getValueList().get(0)).getAttrListValue();
			// The calendar panel and the period panel have no extra horizontal padding.
			calendarPanelList.add(new GtAttr("ipadx", new GtValue(0)));
			GtAttr calendarLayout = new GtAttr("layout", new GtValue(new GtAttr("type", new GtValue("forms"))));
			attrList = ((GtValue) calendarLayout.getValueList().get(0)).getAttrListValue();
			attrList.add(new GtAttr("column_spec", new GtValue("0dlu,pref,8dlu,pref,0dlu,pref:grow,0dlu")));
			attrList.add(new GtAttr("row_spec", new GtValue("4dlu,min(12dlu;pref),4dlu,pref,10dlu,pref,4dlu,top:pref,4dlu")));
			calendarPanelList.add(calendarLayout);
			GtAttr defaultAttrSchedSubComponents = new GtAttr("components");

			calendarPanelList.add(defaultAttrSchedSubComponents);
			GtAttr commentAttr = createScheduleAttr("schedule_comment", "4, 2, 4, 4,l,t", null, this.commentText, "",
					"string", "label_skip_extend", null, null, null, -1, null, "Comment", null, null, null,
					"i_pri6_info_16");
			defaultAttrSchedSubComponents.addValue(new GtValue(commentAttr));

			// Create components attributes in schedule period panel
			GtAttr periodPanel = createScheduleAttr("schedule_period_panel", "2,8,1,1", null,
					I18N.JI18N(78514, "Schedule Period"), NetWorkerConstants.GTV_HELP_SCHEDULE_PERIOD, null,
					"group_box_extend", null, null, null, -1, null, null, null, null, null, null);

			GtAttrList periodPanelList = ((GtValue) periodPanel.getValueList().get(0)).getAttrListValue();
			periodPanelList.add(new GtAttr("ipadx", new GtValue(0)));

			GtAttr periodPanelLayout = new GtAttr("layout", new GtValue(new GtAttr("type", new GtValue("forms"))));
			// Create attribute list which is the value list in attributes
			attrList = ((GtValue) periodPanelLayout.getValueList().get(0)).getAttrListValue();
			attrList.add(new GtAttr("column_spec", new GtValue("8dlu,pref,8dlu")));
			attrList.add(new GtAttr("row_spec", new GtValue("4dlu,top:pref,4dlu")));
			// Add components attributes into schedule period panel
			periodPanelList.add(periodPanelLayout);

			GtAttr periodPanelComponents = new GtAttr("components");
			periodPanelList.add(periodPanelComponents);

			// Stored values are Week and Month; the display domain shows the localized
			// descriptions in the same order.
			String[] domainValues = { "Week", "Month" };
			String[] domainDisplayValues = {
					I18N.JI18N(78515, "<html>Weekly by day<br>(For example: Sunday, Friday, etc.)<html>"),
					I18N.JI18N(79623, "<html>Monthly by day<br>(For example: 1st day, 5th day, etc.)<html>") };
			// The period buttons start read-only; setPeriodCalendar changes this when a schedule
			// may be edited.
			String[] elementsInPeriodAttr = { "keypress_events", "ro" };
			GtAttr periodAttr = createScheduleAttr("period", "2,2,1,1", null, I18N.JI18N(16799, "Period"), null,
					"string", "label_skip_extend", "RadioButton", domainValues, domainDisplayValues, 1, null, null,
					null, elementsInPeriodAttr, null, null);
			attrList = ((GtValue) periodAttr.getValueList().get(0)).getAttrListValue();
			attrList.add(new GtAttr("anchor", new GtValue("center")));
			attrList.add(new GtAttr("fill", new GtValue("none")));
			periodPanelComponents.addValue(new GtValue(periodAttr));
			int[] sizeList = {200, 70 };
			GtAttr fillerAttr = createScheduleAttr("filler8", "2, 2, 1, 1", null, null, "", null,
					"label_skip_extend", null, null, null, -1, null, "Filler", null, null, sizeList, null);
			((GtValue) periodPanelComponents.getValueList().get(0)).getAttrListValue().add(fillerAttr);

			GtAttrList calendarComponentList = ((GtValue) defaultAttrSchedSubComponents.getValueList().get(0)).getAttrListValue();
			calendarComponentList.add(periodPanel);

			// Flags passed to the calendar field control.
			String[] calendarFlags = { "day_of_week", "notable" };
			GtAttr calendarAttr = createScheduleAttr(CALENDAR, "4, 8, 1, 1", null, null, "", "string",
					"label_skip_extend", "CalendarField", null, null, -1, null, null, null, calendarFlags, null, null);
			calendarComponentList.add(calendarAttr);
			
			defaultAttrSchedComp.addValue(new GtValue(scheduleComboBox));
			attrList = ((GtValue) defaultAttrSchedComp.getValueList().get(0)).getAttrListValue();
			attrList.add(defaultAttrSchedNew);
			attrList.add(defaultAttrSchedCalImg);

			GtAttr sectionAttr = createScheduleAttr(SCHEDULE_ATTR_NAME, "2, 2, 12, 14, f, f", null, null, "", null,
					null, null, null, null, -1, null, "Section", null, null, null, null);

			GtAttrList sectionList = ((GtValue) sectionAttr.getValueList().get(0)).getAttrListValue();
			sectionList.add(new GtAttr("display_name", new GtValue(SCHEDULE_DISPLAY)));
			attrList.add(sectionAttr);
			GtAttrList defaultAttrSchedList = new GtAttrList();
			defaultAttrSchedList.add(defaultAttrSchedule);
			defaultAttrSchedList.add(defaultAttrSchedComp);
			scheduleAttr.addValue(new GtValue(defaultAttrSchedList));
			// Inserted as the second top-level component, next to the tab name inserted at index
			// 1.
			valueList.add(1, new GtValue(scheduleAttr));
		}
		
		/**
		 * Builds a component whose single value is an attribute list starting with
		 * cell_constraints; null or -1 arguments are left out. displayName becomes display_name,
		 * or text when an ornament is given; range and size are used only with exactly two
		 * entries.
		 */
		private GtAttr createScheduleAttr(String name, String cellConstraints, String labelCellConstraints,
				String displayName, String help, String type, String labelType,
				String control, String[] domains, String[] displayDomains, int numColumns,
				String dateFormat, String ornament, int[] range, String[] flags,
				int[] size, String iconName) {
			GtAttr attr = new GtAttr(name,
					new GtValue(new GtAttr("cell_constraints", new GtValue(cellConstraints))));
			GtAttrList gtAttrList = ((GtValue) attr.getValueList().get(0)).getAttrListValue();
			if (labelCellConstraints != null) {
				gtAttrList.add(new GtAttr("label_cell_constraints", new GtValue(labelCellConstraints)));
			}
			if (displayName != null) {
				gtAttrList.add(new GtAttr(ornament == null ? "display_name"
						: "text", new GtValue(displayName)));
			}
			if ((help != null) && (!help.equals(""))) {
				gtAttrList.add(new GtAttr("help", new GtValue(help)));
			}
			if (type != null) {
				gtAttrList.add(new GtAttr("type", new GtValue(type)));
			}
			if (labelType != null) {
				gtAttrList.add(new GtAttr("label_type", new GtValue(labelType)));
			}
			if (control != null) {
				gtAttrList.add(new GtAttr("control", new GtValue(control)));
			}
			addAttr(gtAttrList, domains, "domain");
			addAttr(gtAttrList, displayDomains, "display_domain");
			if (numColumns != -1) {
				gtAttrList.add(new GtAttr("num_columns", new GtValue(numColumns)));
			}
			if (dateFormat != null) {
				gtAttrList.add(new GtAttr("date_format", new GtValue(dateFormat)));
			}
			if (ornament != null) {
				gtAttrList.add(new GtAttr("ornament", new GtValue(ornament)));
			}
			if ((range != null) && (range.length == 2)) {
				gtAttrList.add(new GtAttr("range_min", new GtValue(range[0])));
				gtAttrList.add(new GtAttr("range_max", new GtValue(range[1])));
			}
			addAttr(gtAttrList, flags, "flags");
			if ((size != null) && (size.length == 2)) {
				GtAttr sizeAttr = new GtAttr("size", new GtValue(size[0]));
				sizeAttr.addValue(new GtValue(size[1]));
				gtAttrList.add(sizeAttr);
			}
			if (iconName != null) {
				gtAttrList.add(new GtAttr("icon_name", new GtValue(iconName)));
			}
			return attr;
		}


		/**
		 * Adds keyName with one value per string; null or empty arrays add nothing.
		 */
		private void addAttr(GtAttrList attribute, String[] strings, String keyName) {
			if ((strings != null) && (strings.length > 0)) {
				GtAttr gtAttr = new GtAttr(keyName);
				for (String value : strings) {
					gtAttr.addValue(new GtValue(value));
				}
				attribute.add(gtAttr);
			}
		}

	/**
	 * Sets the destination pool domain and read-only flags for the chosen action type. Clone uses
	 * clone pools; discover has no pool domain and a read-only storage node; checkpoint backup
	 * uses backup pools without the internal pool; VMWARE_BACKUP_ACTION or null use all backup
	 * pools; other types get no domain. When panel is given, the updated meta is pushed and the
	 * pool value cleared.
	 */
	private void enableAttributesForActionType( GtObject actionMeta, String selection, GtObjectPanel panel )
	{
	    GtAttr y = null;
	    boolean isClone = ( selection != null ) && ( selection.equals( "clone" ) );

	    // All lookups work on the attribute_display list of the meta passed in.
	    GtAttrList attributesAll = actionMeta.getAttrList().findSingleValueForAttr( "attribute_display" ).getAttrListValue();
	    GtAttr storageNodeAttr = attributesAll.findAttr( "destination storage node" );
	    GtValue storageNodeValue = attributesAll.findSingleValueForAttr( "destination storage node" );
	    GtAttrList storageNodeAL = storageNodeValue.getAttrListValue();
	    GtAttr storageNodeFlagsAttr = storageNodeAL.getAttr( "flags" );

	    if ( isClone == true )
	    {
		y = clonePoolDomain;
	    }
	    else
	    {
		if ( selection != null && ( selection.equals( VMWARE_BACKUP_ACTION ) == false ) ) 
		{
		    if ( selection.equals( "VBA checkpoint discover" ) ) 
		    {
			GtAttr emptyAttr = null;
			y = emptyAttr;
			// Storage node is read-only for checkpoint discovery
			GtValue roValue = new GtValue("ro");
			// The ro flag is added once, even when the type is chosen repeatedly.
			if ( storageNodeFlagsAttr.getValueList().contains( roValue ) == false ) 
			{
			    storageNodeFlagsAttr.getValueList().add( roValue );
			}
		    }
		    else if ( selection.equals( "VBA checkpoint backup" ) ) 
		    {
			// A copy is edited so the shared backup domain keeps the internal pool for the root
			// backup.
			y = backupPoolDomain.makeCopy( );
			// Remove Default Pool VBA Internal from destination pool list so that user cannot select it.
			y.getValueList().remove( new GtValue( "Default Pool VBA Internal" ) ); 
			storageNodeFlagsAttr.getValueList().remove( new GtValue("ro") );
		    }
		}
		else
		{
		    y = backupPoolDomain;
		    storageNodeFlagsAttr.getValueList().remove( new GtValue( "ro" ) );
		}
	    } //else
	    
	    GtAttr typeVMwareBckupAttr       = attributesAll.findAttr( TYPE_OF_VMWARE_BCKUP ) ;
	    GtAttr typeVMwareBckupAttrFlags  = null;
	    GtAttr typeVMwareBckupDomainAttr = null;
	    GtValue typeVMwareBckupValue     = null;
	    GtAttrList typeVMwareBckupAL     = null;
	    if ( typeVMwareBckupAttr != null )
	    {
		typeVMwareBckupValue     = attributesAll.findSingleValueForAttr( TYPE_OF_VMWARE_BCKUP );
		typeVMwareBckupAL        = typeVMwareBckupValue.getAttrListValue();
		typeVMwareBckupAttrFlags = typeVMwareBckupAL.getAttr( "flags" );
		typeVMwareBckupDomainAttr= typeVMwareBckupAL.getAttr( "domain" );
		
		// The backup type field is read-only with a blank choice for every type except
		// VMWARE_BACKUP_ACTION or null.
		if ( ( selection != null ) && ( selection.equals(VMWARE_BACKUP_ACTION) == false ) )
		{
		    GtValue roValue = new GtValue("ro");
		    if ( typeVMwareBckupAttrFlags.getValueList().contains( roValue ) == false )
		    {
			typeVMwareBckupAttrFlags.getValueList().add( roValue );
		    }

		    if ( typeVMwareBckupDomainAttr.getValueList().contains( BLANK_VALUE ) == false )
		    {
			typeVMwareBckupDomainAttr.getValueList().add( BLANK_VALUE );
		    }
		}
		else
		{
		    typeVMwareBckupAttrFlags.getValueList().remove(new GtValue("ro"));
		    typeVMwareBckupDomainAttr.getValueList().remove( BLANK_VALUE );
		}
	    }
	    
	    GtAttr destPoolAttr = attributesAll.findAttr( "destination pool" );
	    GtValue value = attributesAll.findSingleValueForAttr( "destination pool" );
	    if ( value != null )
	    {
		GtAttrList al = value.getAttrListValue( );
		// y is added without removing a domain added earlier.
		if ( y != null )
		{
		    al.addAttr( y );
		}

                // The pool stays editable only when the policy is not pending and a domain
                // applies; otherwise ro is added.
                if ((disableDestPool == false) && (y != null))
		{
		    GtAttr flagsAttr = value.getAttrListValue().getAttr( "flags" );
		    flagsAttr.getValueList().remove( new GtValue( "ro" ) );
		}
		else
		{
		    GtAttr flagsAttr = value.getAttrListValue().getAttr( "flags" );
		    GtValue roValue = new GtValue("ro");
		    if ( flagsAttr.getValueList().contains( roValue ) == false ) 
		    {
			flagsAttr.getValueList().add( roValue );
		    }
		}
	    }
	    
	    if ( panel != null )
	    {
		// Pushes the changed meta into the open panel.
		panel.updateMeta( destPoolAttr );
                panel.updateMeta( typeVMwareBckupAttr );
		panel.updateMeta( storageNodeAttr );
                // The pool is reset to empty so a choice from the previous type's domain does not
                // remain.
                panel.setAttr( "destination pool", new GtAttr( "destination pool", 
							       new GtValue( "" ) ) );

		// Without the blank choice, that is for VMWARE_BACKUP_ACTION or a null type, the value
		// VirtualMachine is set; otherwise the blank one.
		if ( typeVMwareBckupAttr != null )
		{
		    if ( typeVMwareBckupDomainAttr.getValueList().contains( BLANK_VALUE ) == false )
		    {
			panel.setAttr( TYPE_OF_VMWARE_BCKUP, 
				       new GtAttr( TYPE_OF_VMWARE_BCKUP, 
						   new GtValue("VirtualMachine") ) );
		    }
		    else
		    {
			panel.setAttr( TYPE_OF_VMWARE_BCKUP, 
				       new GtAttr( TYPE_OF_VMWARE_BCKUP, 
						   BLANK_VALUE ) );
		    }
		}
	    }
	}

	/**
	 * Create title when no row was given, else the edit title followed by the row's name.
	 */
	protected String getResourceEditorTitle( )
	    {
		return ( selectedRow == null ) ?
		    I18N.JI18N( 99652, "Create VMware Action" ) :
		    I18N.JI18N( 99653, "Edit VMware Action - ") +
		    selectedRow.getValueList( ).getFirstValue( ).getAttrListValue( ).findSingleValueForAttr(
		    "name" ).toString( );
	    }

	private void setDestPoolContents() throws Exception
	{
	    // Both domains are queried again whenever an editor opens.
	    backupPoolDomain = getBackupPoolDomain( getServiceProvider( ), serverName );
	    clonePoolDomain = getClonePoolDomain( getServiceProvider( ), serverName, false );
	}

	protected GtActionListener updateRapResourceCallback( GtActionListener listener )
	{
	    // The listener keeps the new-resource flag of the listener it replaces.
	    return new DPPActionCallback( this, ((RapResourceNode.ResourceEditorListener)listener).isNewResource() );
	}

        /**
         * Listener for the action editor: it edits the schedule calendar in place, saves changed
         * schedules as NSR schedule resources on OK or Reset, and blocks internal-pool choices
         * that would break dependent actions.
         */
        public class DPPActionCallback extends RapResourceNode.ResourceEditorListener {
	    /**
	     * The schedule combo, captured when it signs on.
	     */
	    private ComboBoxGtAttrDisplay scheduleComboBox;
	    /**
	     * Set while this listener updates the schedule combo itself, so the events caused by that
	     * update are ignored.
	     */
	    private boolean comboUpdating = false;

	    DPPActionCallback( RapResourceNode node, boolean newResource ) {
		super(node, newResource);
	    }

	    /**
	     * Joins the shared day array: 7 entries for Week, else 31 with a line break after every
	     * 7th. Example: a Week gives full incr incr incr incr incr incr. The final trailing space
	     * is cut.
	     */
	    private String getCalendarActionString( String period )
	    {
		StringBuffer buffer = new StringBuffer( );
		int daysInPeriod = (period.equals( "Week" )) ? 7 : 31;
		for ( int i = 0; i < daysInPeriod; i++ )
		{
		    buffer.append(calendarActions[ i ] );
		    buffer.append( ' ' );
		    if ( daysInPeriod == 31 && ((i+1) % 7 == 0) )
			buffer.append("\n");
		}
		buffer.setLength( buffer.length( ) - 1 );
		return buffer.toString( );
	    }
	    
	    /**
	     * Builds a RAP request with server, program number and version when known, the type, the
	     * resource's attributes and any encryption meta attributes, sends it synchronously, and
	     * returns the first reply object or null. create selects getMessage(4), otherwise
	     * getMessage(5).
	     */
	    public GtObject handleResource( GtObject resource, String type, boolean create ) throws Exception {

		GtObject query = new GtObject( );
		if ( TaskResourceNode.this.getServer( ) != null )
		    query.addAttr( new GtAttr( "server_name", 
					       new GtValue( TaskResourceNode.this.getServer( ) ) ) );

		if ( TaskResourceNode.this.getRapProgramNumber( ) != null )
		    query.addAttr( new GtAttr( "ONC program number", 
					       new GtValue( TaskResourceNode.this.getRapProgramNumber( ) ) ) );

		if ( TaskResourceNode.this.getRapProgramVersion( ) != null )
		    query.addAttr( new GtAttr( "ONC version number", 
					       new GtValue( TaskResourceNode.this.getRapProgramVersion( ) ) ) );

		query.addAttr( new GtAttr( "type", new GtValue( type ) ) );
		query.addAttrList( resource.getAttrList( ) );

		GtAttr encrMetaAttr;
		if ( (encrMetaAttr = TaskResourceNode.this.getEncrMetaAttr( "client_encr" )) != null )
		    query.addMetaAttr( encrMetaAttr );

		if ( (encrMetaAttr = TaskResourceNode.this.getEncrMetaAttr( "server_encr" )) != null )
		    query.addMetaAttr( encrMetaAttr );

		String msgType = TaskResourceNode.this.getMessage( create ? 4 : 5 );
		GtObjectList res = TaskResourceNode.this.getServiceProvider( ).sendMessage( msgType, query,
								      msgType );
		if ( res != null && res.size( ) > 0 )
		{
		    return res.objectAt( 0 );
		}
		return null;
	    }

	    // Saves schedule that the user modified
	    private boolean saveSchedule( GtObject scheduleObject, GtActionEvent e, GtAttr resourceIdentifierAttr, boolean create )
	    {
		// Saves the period and the shared action string as an NSR schedule named from the panel or
		// from scheduleObject; with create false the resource identifier is added for an update.
		// Returns false when there is no schedule or the save fails, and a failure also cancels
		// the event.
		if (currSchedule != null)
		{
		    GtObject resource = ( (scheduleObject == null) ? getPanel( ).getObject( null, !newResource ) : scheduleObject);
		    GtObject resourceObject = new GtObject( );
		    GtAttr periodAttr =  resource.getAttrList( ).getAttr( "period" );
		    if ( periodAttr != null )
		    {
			resourceObject.addAttr( periodAttr );
		    }

		    if ( resource.getAttrList( ).getAttr( "action" ) != null )
		    {
			// The action is always taken from calendarActionsString, the calendar's current state.
			resourceObject.addAttr( new GtAttr( "action",
							    new GtValue( calendarActionsString ) ) );
		    }

		    if ( resourceObject.getAttrList( ) != null )
		    {
			try {
			    if ( scheduleObject == null )
			    {
				GtValue scheduleNameValue = (GtValue) getPanel( ).getAttr( "schedule" ).getValueList( ).get( 0 );
				resourceObject.addAttr( new GtAttr( "name", scheduleNameValue ) );
			    }
			    else
			    {
				resourceObject.addAttr( scheduleObject.getAttrList().getAttr( "name" ) );
			    }

			    if (!create)
			    {
				resourceObject.addAttr(resourceIdentifierAttr);
			    }

			    handleResource(resourceObject,
					   "NSR schedule",
					   create);
			    return true;
			}
			catch (Exception err)
			{
			    GwtDialog.exceptionDialog(TaskResourceNode.this.getServiceProvider(), err);
			    e.cancelEvent( );
			    return false;
			}
		    }
		}
		return false;
	    }

	    /**
	     * Forgets the loaded schedule and all remembered original day levels.
	     */
	    private void resetSchedule()
	    {
		currSchedule = null;
		origSchedule = null;
		origCalendarField.clear( );
	    }
	    
	    /**
	     * Loads the named schedule into the dialog instance and redraws it; with no schedule,
	     * clears period, action and calendar and shows a week with every day skipped.
	     */
	    private void reloadSchedule( GtValue scheduleNameValue ) throws Exception
	    {
		GtObject instance = ((TaskResourceNode) node).getResourceEditorDialog( ).getInstance( );
		GtAttrList rAL = instance.getAttrList( );
		GtAttrList scheduleAttrList;

		// Get selected action calendar, if any
		scheduleAttrList = ((scheduleNameValue == null) ?
				    null : TaskResourceNode.this.getScheduleInAction( new GtAttr( "name",
									    scheduleNameValue ) ) );
		currSchedule = scheduleAttrList;
		// A copy taken at load, compared later to find unsaved changes.
		origSchedule = (currSchedule == null) ? null : currSchedule.makeCopy();
                if (scheduleAttrList != null)
		{
		    GtAttr schedPeriodAttr = scheduleAttrList.getAttr( "period" );
		    if (schedPeriodAttr != null)
		    {
			period = ((GtValue)(schedPeriodAttr.getValueList()).firstElement()).getStringValue();
			rAL.removeAttr( "period" );
			rAL.add( schedPeriodAttr );
		    }
		    
		    GtAttr schedActionAttr = scheduleAttrList.getAttr( "action" );
		    if (schedActionAttr != null)
		    {
			rAL.removeAttr( "action" );
			rAL.add( schedActionAttr );
		    }

		    // Rebuild the calendar from the schedule's period and actions
		    if ((schedPeriodAttr != null) && (schedActionAttr != null))
		    {
			calendarActionsString = ((GtValue)(schedActionAttr.getValueList()).firstElement()).getStringValue();
			calendarActions = TaskResourceNode.this.getCalendarActions(calendarActionsString);
			
			GtAttr actionTypeAttr = getPanel( ).getAttr( "action type" );
			// The panel's type decides the icons, falling back to the node's action type.
			String policyAction = (actionTypeAttr != null) ?
			    ((GtValue)actionTypeAttr.getValueList().get(0)).getStringValue() : policyActionType;

			rAL.removeAttr( "calendar" );
			rAL.addAttr( TaskResourceNode.this.getCalendarData(policyAction, 
						     ((GtValue)(schedPeriodAttr.getValueList()).firstElement()).getStringValue(),
						     calendarActions));
		    }
		}
		else
		{
		    TaskResourceNode.this.setPeriodCalendar( null, getPanel( ), TaskResourceNode.this.getResourceMeta( ) );
		    resetSchedule();
		    
		    // The default calendar is a week with every day skipped.
		    period = "Week";
		    calendarActionsString = "skip skip skip skip skip skip skip";
		    getPanel( ).setAttr( "period", new GtAttr( "period", new GtValue( period ) ) );
		    calendarActions = TaskResourceNode.this.getCalendarActions( calendarActionsString );
		    GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyActionType, 
							       period, 
							       calendarActions);
		    getPanel( ).setAttr( "calendar", calendarAttribute );
		    
		    rAL.removeAttr( "period" );
		    rAL.removeAttr( "action" );
		    rAL.removeAttr( "calendar" );
		}

		getPanel( ).displayObject( instance );
	    }

            /**
             * Handles OK and Reset first: a changed schedule is saved as its own resource, asking
             * first on Reset, the schedule attributes are removed from the action, and
             * internal-pool choices are refused for actions with dependents. After the superclass
             * runs, calendar clicks, action type and schedule combo changes, renames, the
             * new-schedule button and period changes update the shared calendar and currSchedule.
             */
            public void gtActionPerformed(GtActionEvent e)
            {
                // Events caused by this listener's own combo updates are ignored.
                if(comboUpdating)
                    return;
                GtAttr currSchedResIdentifierAttr = null;
                if(currSchedule != null)
                    currSchedResIdentifierAttr = currSchedule.getAttr("resource identifier");
                Object o = e.getSource();
                String command = e.getCommand();
                if((o instanceof ComboBoxGtAttrDisplay) && command.equals("info_signed_on"))
                {
                    String comboName = ((ComboBoxGtAttrDisplay)e.getSource()).getName();
                    if(comboName.equals("schedule"))
                        scheduleComboBox = (ComboBoxGtAttrDisplay)e.getSource();
                }
                // OK or Reset is cancelled while the editable schedule combo still has focus.
                if(((o instanceof ButtonGtOrnamentDisplay) && command.equals(GwtDialog.OK_BUTTON)) || command.equals(GwtDialog.RESET_BUTTON))
                    if(scheduleComboBox.isEditable() && scheduleComboBox.editorHasFocus())
                    {
                        e.cancelEvent();
                        return;
                    } else
                    {
                        // The action's values before the superclass commits them.
                        GtObject resource = getPanel().getObject(null, !newResource);
                        // Pending schedule changes are saved as a separate NSR schedule resource
                        if(currSchedule != null && currSchedule.getAttr("name") != null)
                        {
                            GtPath schedulePath = GtPath.newInstance();
                            GtAttr scheduleAttr = schedulePath.selectFirstAttr(TaskResourceNode.this.getResourceMeta(), SCHEDULE_PATH);
                            GtValue scheduleNameValue = (GtValue)currSchedule.getAttr("name").getValueList().get(0);
                            // Schedules in DISABLE_SCHEDULE_LIST are never saved from here.
                            if(!DISABLE_SCHEDULE_LIST.contains(scheduleNameValue.toString()))
                            {
                                GtObject scheduleObject = new GtObject();
                                GtAttr periodAttr = resource.getAttrList().getAttr("period");
                                // Without a resource identifier the schedule is new, so period and
                                // action are always sent; otherwise only values that differ from
                                // origSchedule are sent.
                                if(currSchedResIdentifierAttr == null)
                                {
                                    scheduleObject.addAttr(currSchedule.getAttr("period"));
                                    resource.removeAttribute("period");
                                    scheduleObject.addAttr(new GtAttr("action", new GtValue(calendarActionsString)));
                                    resource.removeAttribute(CALENDAR);
                                    if(command.equals(GwtDialog.RESET_BUTTON))
                                        resource.removeAttribute("schedule");
                                } else
                                {
                                    if(resource.getAttrList().getAttr("period") != null)
                                    {
                                        // The period is sent only when it differs from the loaded
                                        // one.
                                        if(periodAttr != null && !periodAttr.getValueList().getFirstValue().toString().equals(origSchedule.getSingleValueForAttr("period").toString()))
                                            scheduleObject.addAttr(periodAttr);
                                        resource.removeAttribute("period");
                                    }
                                    GtAttr calendarAttr = resource.getAttrList().getAttr(CALENDAR);
                                    if(calendarAttr != null)
                                    {
                                        // The action string is sent only when it differs from the
                                        // loaded one.
                                        if(!calendarActionsString.equals(origSchedule.getSingleValueForAttr("action").toString()))
                                            scheduleObject.addAttr(new GtAttr("action", new GtValue(calendarActionsString)));
                                        resource.removeAttribute(CALENDAR);
                                    }
                                }
                                if(scheduleObject.getAttrList() != null)
                                {
                                    boolean save = true;
                                    if(command.equals(GwtDialog.RESET_BUTTON))
                                    {
                                        String args[] = {
                                            scheduleNameValue.toString()
                                        };
                                        String answer = GwtDialog.questionDialog(TaskResourceNode.this.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(99654, "Do you want to save schedule \"{0}\"."), args));
                                        // On Reset, No or a closed question skips the save and
                                        // locks the schedule.
                                        if(answer == null || answer.equals(GwtDialog.NO_BUTTON))
                                        {
                                            save = false;
                                            setScheduleEditable(false, scheduleAttr, getPanel());
                                        }
                                    }
                                    if(save)
                                        try
                                        {
                                            scheduleObject.addAttr(new GtAttr("name", scheduleNameValue));
                                            boolean create = true;
                                            if(currSchedResIdentifierAttr != null)
                                            {
                                                scheduleObject.addAttr(currSchedResIdentifierAttr);
                                                create = false;
                                            }
                                            handleResource(scheduleObject, "NSR schedule", create);
                                            if(command.equals(GwtDialog.RESET_BUTTON))
                                            {
                                                updateSheduleComboList(TaskResourceNode.this.getResourceMeta(), getPanel());
                                                resetSchedule();
                                                setScheduleEditable(false, scheduleAttr, getPanel());
                                                reloadSchedule(scheduleNameValue);
                                            }
                                            // When only schedule attributes changed, the action
                                            // needs no save; the policy dialog is marked modified
                                            // and OK returns here.
                                            if(resource.getAttrList().size() == 0)
                                            {
                                                ConfigNWDataProtectionPolicyNode policiesNode = (ConfigNWDataProtectionPolicyNode)policyCallBack.getNode();
                                                policiesNode.getResourceEditorDialog().getPanel().hasBeenModified(true, null);
                                                if(!command.equals(GwtDialog.RESET_BUTTON))
                                                    return;
                                            }
                                        }
                                        catch(Exception ex)
                                        {
                                            GwtDialog.exceptionDialog(TaskResourceNode.this.getServiceProvider(), ex);
                                            e.cancelEvent();
                                            return;
                                        }
                                }
                            }
                        }
                        GtAttr destPoolAttr = resource.getAttrList().getAttr("destination pool");
                        if(destPoolAttr != null)
                        {
                            String destPool = GtAttr.firstStringValue(destPoolAttr);
                            // An existing action with dependents cannot move to the internal pool.
                            if(!newResource && hasCloneActions && destPool != null && destPool.equals("Default Pool VBA Internal"))
                            {
                                String args[] = {
                                    "Default Pool VBA Internal", "clone"
                                };
                                GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102898, "There are {1} actions depending on this action and hence the destination pool cannot be \"{0}\"."), args));
                                e.cancelEvent();
                                return;
                            }
                            // Dependents removed from a policy that is not saved yet still block
                            // the internal pool.
                            if(!newResource && !hasCloneActions && hadCloneActions && destPool != null && destPool.equals("Default Pool VBA Internal"))
                            {
                                String args[] = {
                                    "Default Pool VBA Internal", "clone"
                                };
                                GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102899, "There were {1} actions depending on this action and the policy is not yet saved. Please save the policy and then try changing the destination pool to \"{0}\"."), args));
                                e.cancelEvent();
                                return;
                            }
                        }
                    }
                super.gtActionPerformed(e);
                if(command.equals(GwtDialog.RESET_BUTTON))
                {
                    GtObject instance = ((TaskResourceNode)node).getResourceEditorDialog().getInstance();
                    GtValue instanceScheduleValue = null;
                    // The instance's schedule after Reset; null when it has none.
                    if(instance.getAttrList().getAttr("schedule").getValueList() != null && instance.getAttrList().getAttr("schedule").getValueList().size() > 0)
                        instanceScheduleValue = (GtValue)instance.getAttrList().getAttr("schedule").getValueList().elementAt(0);
                    if(currSchedule != null && currSchedule.getAttr("name") != null)
                        try
                        {
                            reloadSchedule(instanceScheduleValue);
                        }
                        catch(Exception ignored)
                        {
                            ;
                        }
                }
                GtAttr actionTypeAttr = getPanel().getAttr("action type");
                String policyAction;
                if(actionTypeAttr != null)
                    policyAction = ((GtValue)actionTypeAttr.getValueList().get(0)).getStringValue();
                else
                    policyAction = policyActionType;
                if((o instanceof CalendarFieldGtAttrDisplay) && scheduleEditable)
                {
                    if(command.equals("click"))
                    {
                        // Clicking a calendar day cycles its action depending on the policy action type
                        Integer clickedDay = (Integer)e.getData();
                        // The clicked day is 1-based; the array index is one less.
                        Integer index = new Integer(clickedDay.intValue() - 1);
                        String selection = calendarActions[index.intValue()];
                        // Backup types cycle full, skip, incr, full; clone and discover switch
                        // between skip and the day's original level, or full when that was skip.
                        // Example: a clone day at incr becomes skip, then incr again.
                        if(!policyAction.equals(VMWARE_BACKUP_ACTION) && !policyAction.equals("VBA checkpoint backup"))
                        {
                            if(policyAction.equals("clone") || policyAction.equals("VBA checkpoint discover"))
                            {
                                if(origCalendarField.get(index) == null)
                                    origCalendarField.put(index, calendarActions[index.intValue()]);
                                if(selection.equals("skip"))
                                {
                                    String original = (String)origCalendarField.get(index);
                                    if(!original.equals("skip"))
                                        calendarActions[index.intValue()] = original;
                                    else
                                        calendarActions[index.intValue()] = "full";
                                } else
                                {
                                    calendarActions[index.intValue()] = "skip";
                                }
                            }
                        } else
                        if(selection.equals("full"))
                            calendarActions[index.intValue()] = "skip";
                        else
                        if(selection.equals("skip"))
                            calendarActions[index.intValue()] = "incr";
                        else
                            calendarActions[index.intValue()] = "full";
                        // The action string is rebuilt for the period shown in the panel.
                        String currentPeriod = ((GtValue)getPanel().getAttr("period").getValueList().get(0)).getStringValue();
                        calendarActionsString = getCalendarActionString(currentPeriod);
                        GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyAction, currentPeriod, calendarActions);
                        getPanel().setAttr("calendar", calendarAttribute);
                        // The calendar is editable only with a loaded schedule, whose action is
                        // kept in step with each click.
                        GtAttr actionAttr = currSchedule.getAttr("action");
                        actionAttr.getValueList().removeAllElements();
                        actionAttr.getValueList().add(new GtValue(calendarActionsString));
                    }
                } else
                if((o instanceof ComboBoxGtAttrDisplay) && (command.equals("selectionChanged") || command.equals("editingCompleted")))
                {
                    ComboBoxGtAttrDisplay comboBox = (ComboBoxGtAttrDisplay)o;
                    String comboName = comboBox.getName();
                    if(comboName != null && comboName.equals("action type"))
                    {
                        // Changing the action type reapplies pool rules and redraws the calendar
                        // icons for the new type.
                        String actionType = (String)e.getData();
                        TaskResourceNode.this.enableAttributesForActionType(meta, actionType, getPanel());
                        calendarActions = TaskResourceNode.this.getCalendarActions(calendarActionsString);
                        period = ((GtValue)getPanel().getAttr("period").getValueList().get(0)).getStringValue();
                        GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(actionType != null ? actionType : VMWARE_BACKUP_ACTION, period, calendarActions);
                        getPanel().setAttr("calendar", calendarAttribute);
                    } else
                    if(comboName != null && comboName.equals("schedule"))
                    {
                        GtAttr schedule = getPanel().getAttr("schedule");
                        try
                        {
                            // Clearing the name of an editable schedule resets to a default week.
                            if(scheduleEditable && schedule != null && (schedule.getValueList() == null || ((GtValue)schedule.getValueList().get(0)).getStringValue().trim().equals("")))
                            {
                                TaskResourceNode.this.setPeriodCalendar(null, getPanel(), TaskResourceNode.this.getResourceMeta());
                                resetSchedule();
                                period = "Week";
                                if(schedule.getValueList() == null)
                                    calendarActionsString = "skip skip skip skip skip skip skip";
                                else
                                    calendarActionsString = "full incr incr incr incr incr incr";
                                getPanel().setAttr("period", new GtAttr("period", new GtValue("Week")));
                                calendarActions = TaskResourceNode.this.getCalendarActions(calendarActionsString);
                                GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyAction, period, calendarActions);
                                getPanel().setAttr("calendar", calendarAttribute);
                                return;
                            }
                            GtPath path = GtPath.newInstance();
                            GtAttr scheduleAttr = path.selectFirstAttr(TaskResourceNode.this.getResourceMeta(), SCHEDULE_PATH);
                            if(currSchedule != null)
                            {
                                GtValueList nameValueList = currSchedule.getValueListForAttr("name");
                                boolean editingDone = false;
                                if(nameValueList != null)
                                {
                                    if(e.getData() != null)
                                    {
                                        String newName = (String)e.getData();
                                        // Choosing the current name again does nothing unless
                                        // editing completed.
                                        if(newName.equals(((GtValue)nameValueList.get(0)).getStringValue()) && !command.equals("editingCompleted"))
                                            return;
                                        if(command.equals("editingCompleted"))
                                            editingDone = true;
                                    }
                                    String currentName = currSchedule.getSingleValueForAttr("name").getStringValue();
                                    // A schedule created here has no identifier, so a non-blank
                                    // name prompts to save it before switching.
                                    if(currSchedResIdentifierAttr == null && !currentName.trim().equals(""))
                                    {
                                        String args[] = {
                                            currentName
                                        };
                                        String answer = GwtDialog.questionDialog(TaskResourceNode.this.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(99654, "Do you want to save schedule \"{0}\"."), args));
                                        if(GwtDialog.YES_BUTTON.equals(answer))
                                        {
                                            GtObject saveObject = new GtObject();
                                            saveObject.addAttrList(currSchedule);
                                            if(!saveSchedule(saveObject, e, currSchedResIdentifierAttr, true))
                                            {
                                                // A failed save restores the old name in the combo
                                                // and cancels the switch.
                                                scheduleComboBox.setText(currentName);
                                                getPanel().setAttr("schedule", new GtAttr("schedule", currSchedule.getSingleValueForAttr("name")));
                                                e.cancelEvent();
                                                return;
                                            }
                                            updateSheduleComboList(TaskResourceNode.this.getResourceMeta(), getPanel());
                                        }
                                    } else
                                    if(origSchedule != null)
                                    {
                                        // An existing schedule prompts only when some attribute
                                        // differs from the copy taken at load.
                                        List changedAttributes = getChangedAttributes(origSchedule, currSchedule);
                                        if(changedAttributes.size() != 0)
                                        {
                                            String args[] = {
                                                currentName
                                            };
                                            String answer = GwtDialog.questionDialog(TaskResourceNode.this.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(99654, "Do you want to save schedule \"{0}\"."), args));
                                            if(GwtDialog.YES_BUTTON.equals(answer))
                                            {
                                                GtObject saveObject = new GtObject();
                                                saveObject.addAttrList(currSchedule);
                                                if(!saveSchedule(saveObject, e, currSchedResIdentifierAttr, false))
                                                {
                                                    scheduleComboBox.setText(currentName);
                                                    getPanel().setAttr("schedule", new GtAttr("schedule", currSchedule.getSingleValueForAttr("name")));
                                                    e.cancelEvent();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Leaving a schedule locks the combo again before the new one
                                // loads.
                                setScheduleEditable(false, scheduleAttr, getPanel());
                                comboUpdating = true;
                                getPanel().setAttr("schedule", schedule);
                                comboUpdating = false;
                                // After editing the name in place, the renamed schedule is
                                // reloaded and the event cancelled.
                                if(editingDone)
                                {
                                    currSchedule = TaskResourceNode.this.getScheduleInAction(currSchedule.getAttr("name"));
                                    if(currSchedule != null)
                                        origSchedule = currSchedule.makeCopy();
                                    origCalendarField.clear();
                                    e.cancelEvent();
                                    return;
                                }
                                resetSchedule();
                            }
                            // The chosen name is loaded; period, action and calendar follow it.
                            String scheduleName = (String)e.getData();
                            schedule = new GtAttr("schedule", new GtValue(scheduleName));
                            currSchedule = TaskResourceNode.this.getScheduleInAction(schedule);
                            if(currSchedule != null)
                                origSchedule = currSchedule.makeCopy();
                            else
                                origSchedule = null;
                            origCalendarField.clear();
                            if(currSchedule != null)
                            {
                                // Groups using the new schedule decide again whether it may be
                                // edited.
                                TaskResourceNode.this.setPeriodCalendar(scheduleName, getPanel(), node.getResourceMeta());
                                GtAttr schedPeriodAttr = currSchedule.getAttr("period");
                                if(schedPeriodAttr != null)
                                {
                                    getPanel().setAttr("period", schedPeriodAttr);
                                    period = ((GtValue)schedPeriodAttr.getValueList().firstElement()).getStringValue();
                                }
                                GtAttr schedActionAttr = currSchedule.getAttr("action");
                                if(schedActionAttr != null)
                                    getPanel().setAttr("action", schedActionAttr);
                                if(schedPeriodAttr != null && schedActionAttr != null)
                                {
                                    calendarActionsString = ((GtValue)schedActionAttr.getValueList().firstElement()).getStringValue();
                                    calendarActions = TaskResourceNode.this.getCalendarActions(calendarActionsString);
                                    getPanel().setAttr("calendar", TaskResourceNode.this.getCalendarData(policyAction, ((GtValue)schedPeriodAttr.getValueList().firstElement()).getStringValue(), calendarActions));
                                }
                                currSchedResIdentifierAttr = currSchedule.getAttr("resource identifier");
                                GtObject resourceMeta = node.getResourceMeta();
                                GtPath metaPath = GtPath.newInstance();
                                GtAttr commentAttr = metaPath.selectFirstAttr(resourceMeta, "/display_desc/attribute_display/components/main page/components/Schedule/components/calendar_panel/components/schedule_comment");
                                GtAttrList commentList = ((GtValue)commentAttr.getValueList().get(0)).getAttrListValue();
                                GtAttr textAttr = commentList.getAttr("text");
                                // The comment text is cleared in the meta.
                                textAttr.getValueList().removeAllElements();
                                return;
                            }
                            // An unknown, non-blank name leaves the dialog as it is.
                            if(schedule == null || (schedule.getValueList() != null && !((GtValue)schedule.getValueList().get(0)).getStringValue().trim().equals("")))
                              return;
                            TaskResourceNode.this.setPeriodCalendar(null, getPanel(), TaskResourceNode.this.getResourceMeta());
                            resetSchedule();
                            period = "Week";
                            if(schedule.getValueList() != null)
                                calendarActionsString = "full incr incr incr incr incr incr";
                            else
                                calendarActionsString = "skip skip skip skip skip skip skip";
                            getPanel().setAttr("period", new GtAttr("period", new GtValue("Week")));
                            calendarActions = TaskResourceNode.this.getCalendarActions(calendarActionsString);
                            GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyAction, period, calendarActions);
                            getPanel().setAttr("calendar", calendarAttribute);
                            return;
                        }
                        catch(Exception ex)
                        {
                            GwtDialog.exceptionDialog(TaskResourceNode.this.getServiceProvider(), ex);
                        }
                        return;
                    }
                } else
                if((o instanceof ComboBoxGtAttrDisplay) && command.equals("dataChanging"))
                {
                    ComboBoxGtAttrDisplay comboBox = (ComboBoxGtAttrDisplay)o;
                    String comboName = comboBox.getName();
                    // Typing in the schedule combo renames currSchedule as the user types.
                    if(comboName != null && comboName.equals("schedule"))
                    {
                        String newName = (String)e.getData();
                        GtAttr newNameAttr = new GtAttr("name", new GtValue(newName));
                        currSchedule.removeAttr("name");
                        currSchedule.add(newNameAttr);
                    }
                } else
                if((e.getSource() instanceof ButtonGtOrnamentDisplay) && e.getCommand().equals(NEW_SCHEDULE))
                {
                    try
                    {
                        // The new-schedule button makes the combo editable and starts a new week
                        // schedule in memory.
                        scheduleEditable = true;
                        GtObject resourceMeta = node.getResourceMeta();
                        GtPath path = GtPath.newInstance();
                        GtAttr scheduleAttr = path.selectFirstAttr(resourceMeta, SCHEDULE_PATH);
                        GtValueList flagsValueList = ((GtValue)scheduleAttr.getValueList().get(0)).getAttrListValue().getAttr("flags").getValueList();
                        GtValue editableValue = new GtValue("editable");
                        // The editable flag is added once; the meta update runs with comboUpdating
                        // set.
                        if(!flagsValueList.contains(editableValue, true))
                        {
                            flagsValueList.add(editableValue);
                            comboUpdating = true;
                            getPanel().updateMeta(scheduleAttr);
                            comboUpdating = false;
                        }
                        getPanel().setAttr("schedule", new GtAttr("schedule", new GtValue("")));
                        TaskResourceNode.this.setPeriodCalendarReadOnly(false, getPanel(), resourceMeta, true);
                        period = "Week";
                        calendarActionsString = "full incr incr incr incr incr incr";
                        getPanel().setAttr("period", new GtAttr("period", new GtValue("Week")));
                        calendarActions = TaskResourceNode.this.getCalendarActions(calendarActionsString);
                        GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyAction, period, calendarActions);
                        getPanel().setAttr("calendar", calendarAttribute);
                        // A new in-memory schedule without a resource identifier, so OK creates it
                        // on the server.
                        currSchedule = new GtAttrList();
                        currSchedule.add(new GtAttr("action", new GtValue("full incr incr incr incr incr incr")));
                        currSchedule.add(new GtAttr("period", new GtValue("Week")));
                        origSchedule = null;
                        origCalendarField.clear();
                        scheduleEditable = true;
                    }
                    catch(Exception ex)
                    {
                        GwtDialog.exceptionDialog(TaskResourceNode.this.getServiceProvider(), ex);
                    }
                } else
                if(e.getName().equals("period") && e.getCommand().equals("selectionChanged") && (e.getSource() instanceof RadioButtonGtAttrDisplay) && ((RadioButtonGtAttrDisplay)e.getSource()).hasFocus())
                {
                    // Only a focused radio button counts, so period changes made by code do not
                    // rebuild the calendar.
                    String newPeriod = null;
                    String selected = e.getData().toString();
                    if("Week".equalsIgnoreCase(selected))
                        newPeriod = "Week";
                    else
                        newPeriod = "Month";
                    // Original day levels are forgotten when the period changes.
                    origCalendarField.clear();
                    GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyAction, newPeriod, calendarActions);
                    getPanel().setAttr("calendar", calendarAttribute);
                    // Switching to Week uses the first 7 entries of the 31-day array; switching to
                    // Month uses all 31.
                    calendarActionsString = getCalendarActionString(newPeriod);
                    GtAttr periodAttr = currSchedule.getAttr("period");
                    periodAttr.getValueList().removeAllElements();
                    periodAttr.getValueList().add(new GtValue(newPeriod));
                    GtAttr actionAttr = currSchedule.getAttr("action");
                    actionAttr.getValueList().removeAllElements();
                    actionAttr.getValueList().add(new GtValue(calendarActionsString));
                }
            }

            /**
             * Returns the current attribute at each index whose original attribute is not found in
             * currSchedule; both lists are expected in the same order and length.
             */
            private GtAttrList getChangedAttributes(GtAttrList origSchedule,
                    GtAttrList currSchedule) {
                GtAttrList returnList = new GtAttrList();

                for (int i = 0; i < origSchedule.size(); i++) {
                    GtAttr origAttr = (GtAttr) origSchedule.get(i);
                    if (!currSchedule.contains(origAttr)) {
                        // add the attribute that is different from the original
                        // to the returnList
                        returnList.add(currSchedule.get(i));
                    }
                }

                return returnList;
            }

            /**
             * Refills the schedule combo box with the schedules filtered by
             * override.
             * @param resourceMeta
             * @param panel
             * @throws Exception
             */
            private void updateSheduleComboList(GtObject resourceMeta,
                    GtObjectPanel panel) throws Exception {

                // Refills the combo's domain with schedules that have no override and pushes the
                // meta while combo events are ignored.
                GtAttr scheduleAttr = GtPath.newInstance().selectFirstAttr(
                        resourceMeta, SCHEDULE_PATH);
                GtAttr domainAttr = GtPath.newInstance().selectFirstAttr(
                        resourceMeta, SCHEDULE_DOMAIN_PATH);

                GtValueList scheduleDomainsValueList = domainAttr.getValueList();
                scheduleDomainsValueList.removeAllElements();
                GtAttr filteredScheduleAttr = TaskResourceNode.this.getAllScheduleFilteredByOverride(); 
                domainAttr.addValueList(filteredScheduleAttr.getValueList());
                comboUpdating = true;
                panel.updateMeta(scheduleAttr);
                comboUpdating = false;
            }

            private void setScheduleEditable(boolean editable,
                    GtAttr scheduleAttr, GtObjectPanel panel) {

                // all flags are set in the string_list value of the "flags" attribute.
                GtValueList scheduleFlagsValueList  = ((GtValue) scheduleAttr.getValueList().get(0)).
                getAttrListValue().getAttr("flags").getValueList();
 
                
                // Adds or removes the editable flag and pushes the meta while combo events are
                // ignored.
                if (editable) {
                    if (!scheduleFlagsValueList.contains("editable"))
                        scheduleFlagsValueList.add(new GtValue("editable"));
                }
                else
                    scheduleFlagsValueList.remove(new GtValue("editable"));
           
                comboUpdating = true;
                panel.updateMeta(scheduleAttr);
                comboUpdating = false;
            }
        }
	
	public GtAttr getBackupPoolDomain( ServiceProvider
					   clientConnection, String serverName )
	    throws Exception {

	    /*
	     *  Search for pools of 
	     *   type "Backup"
	     *   media type required of "Data Domain"
	     *  plus the pool named "Default Pool VBA Internal"
	     */
	    
	    GtAttr poolTypeAttr = new GtAttr( "pool type", new GtValue( "Backup" ) );
	    GtAttr poolTypeReqAttr = new GtAttr("media type required",
                    new GtValue("Data Domain"));
	    // Only name and devices are asked for in both pool queries.
	    List<GtAttr> wantedAttrsList = Arrays.asList(new GtAttr("name"), new GtAttr("devices"));

            // Pools of type Backup that require the given media type.
            GtAttr attr = NetWorkerUtil.getPoolDomain( clientConnection,
                                            serverName, 
                                            false, /* do not add auto selection entry */
                                            Arrays.asList(poolTypeAttr, poolTypeReqAttr),
                                            wantedAttrsList,
                                            false);
            GtAttr poolNameAttr = new GtAttr("name", new GtValue("Default Pool VBA Internal"));
	    GtAttr attr1 = NetWorkerUtil.getPoolDomain( clientConnection,
					    serverName,
                                            false, /* do not add auto selection entry */
					    Arrays.asList(poolNameAttr),
					    wantedAttrsList,
					    false );
	    // Pools found by name are appended to the typed-pool domain.
	    if(null != attr1)
	    {
		GtValueList vList=attr1.getValueList();
		if(null != vList)
		    for(int i=0;i<vList.size();i++)
			attr.addValue((GtValue)vList.get(i));
	    }
	    return attr;
	}

	public static GtAttr getClonePoolDomain( ServiceProvider clientConnection,
						 String serverName,
						 boolean addAutoSelection)
	    throws Exception {

	    /*
	     *  Search for pools of 
	     *   type "Backup Clone", "Archive Clone" or "Migration Clone"
	     */

	    GtAttr poolTypeAttr = new GtAttr( "pool type", new GtValue( "Backup Clone" ) );
	    // All three clone pool types match in one query.
	    poolTypeAttr.addValue( new GtValue( "Archive Clone" ) );
	    poolTypeAttr.addValue( new GtValue( "Migration Clone" ) );
	    return NetWorkerUtil.getPoolDomain( clientConnection,
						serverName,
						addAutoSelection,
						Arrays.asList( poolTypeAttr ),
						null,
						false );
	}
	
	@Override
	public GwtDialog getResourceEditorDialog( )
	{
	    return super.getResourceEditorDialog( );
	}
    
        /**
         * This method determines period panel in the dialog is editable or not.
         * @param scheduleName
         * @param panel
         * @param meta
         * @throws Exception
         */
        private void setPeriodCalendar(String scheduleName,
                GtObjectPanel panel, GtObject meta) throws Exception {

            // Get the groups that use the schedule with this name.
            // Check if atleast one such group exists.
            GtValueList list = new GtValueList();
            // Only a named schedule is checked against groups.
            if (scheduleName != null) {
                GtAttrList queryAttributes = new GtAttrList();
                queryAttributes.addAttr(new GtAttr("schedule", new GtValue(
                        scheduleName)));
                GtObjectList groupPoliciesAppearsInList = performRapQuery(
                        "NSR group", queryAttributes, getMessage(1),
                        new GtAttrList(new GtAttr("name")));
                int size = groupPoliciesAppearsInList.size();

                for (int i = 0; i < size; i++) {
                    GtObject object = (GtObject) groupPoliciesAppearsInList.elementAt(i);
                    GtValue group = object.getAttrList()
                            .getSingleValueForAttr("name");
                    list.add(group);
                }
            }

            // Editable only when a name is given, no group uses it and it is not in
            // DISABLE_SCHEDULE_LIST. Example: an unused custom schedule is editable, while one
            // used by any group is read-only.
            scheduleEditable = list.isEmpty() && scheduleName != null ? !ConfigNWDataProtectionPolicyNode.DISABLE_SCHEDULE_LIST
                    .contains(scheduleName)
                    : false;

            if (panel != null) {

                // With a panel, read-only state and comment are set on the open dialog.
                setPeriodCalendarReadOnly(!scheduleEditable, panel, meta,
                        scheduleName == null ? false
                                : !ConfigNWDataProtectionPolicyNode.DISABLE_SCHEDULE_LIST
                                        .contains(scheduleName));
            } else if (meta != null) {

                // Before the dialog exists, only the meta flags and the comment are changed.
                GtPath path = GtPath.newInstance();
                GtAttr periodAttr = path
                        .selectFirstAttr(meta, PERIOD_PATH);

                // all flags are set in the string_list value of the "flags" attribute.
                GtValueList flagsValueList  = ((GtValue) periodAttr.getValueList().get(0)).
                getAttrListValue().getAttr("flags").getValueList();
                
               
               if (scheduleEditable)
                   flagsValueList.remove(new GtValue("ro"));
                else if (!flagsValueList.contains(new GtValue("ro")))
                    flagsValueList.add(new GtValue("ro"));
               
                setComment(panel, meta, scheduleEditable, false,
                        scheduleName != null);
            }

        }

        /**
         * This method sets the comment in the dialog that displays associate
         * schedule.
         * @param panel
         * @param resourceMeta
         * @param editable
         * @param dialogDisplayed
         * @param addComment
         */
        private void setComment(GtObjectPanel panel, GtObject resourceMeta,
                boolean editable, boolean dialogDisplayed, boolean addComment) {
            // Text is empty when addComment is false, noneditableCommentText when not editable,
            // else commentText.
            GtPath path = GtPath.newInstance();
            GtAttr calendarCommentsAttr = path.selectFirstAttr(resourceMeta,
                    (dialogDisplayed ? schedulePathAfterDialogDisplayed
                            : schedulePathBeforeDialogDisplayed)
                            + "calendar_panel/components/schedule_comment");
            GtAttrList list = ((GtValue) calendarCommentsAttr.getValueList().get(0))
                    .getAttrListValue();
            GtAttr textAttr = list.getAttr("text");
            textAttr.getValueList().removeAllElements();
            String text = commentText;
            if (!addComment)
                text = "";
            else if (!editable)
                text = noneditableCommentText;
            textAttr.addValue(new GtValue(text));
            // The meta is pushed only once the dialog is shown.
            if (dialogDisplayed)
                panel.updateMeta(calendarCommentsAttr);
        }
    
        // This method is used to set the schedule calendar available for period
        // dialog editing
        private void setPeriodCalendarReadOnly(boolean readOnly,
                GtObjectPanel panel, GtObject meta, boolean addComment) {

            // Period and calendar are switched together, then the comment follows.
            panel.setReadOnlyState(readOnly, "period");
            panel.setReadOnlyState(readOnly, CALENDAR);

            setComment(panel, meta, !readOnly, true, addComment);
        }
    
    }
    
    /**
     * Queries all actions whose name is any of the given names.
     */
    private GtObjectList performQueryToFetchActions(List<String> dppActionNames) throws Exception{
        GtAttrList queryAttributes = new GtAttrList();
        GtValueList valueList = new GtValueList();
        
        for(int i = 0; i < dppActionNames.size();i++){
            valueList.add(new GtValue(dppActionNames.get(i)));
        }       

        GtAttr attr = new GtAttr("name");
        attr.addValueList(valueList);
        queryAttributes.addAttr(attr);
        
        GtObjectList actionsList = performRapQuery("NSR action", queryAttributes,
                "networker/query_resources", new GtAttrList());
        return actionsList;
    }


    /**
     * Deletes the selected policies and, when the user ticks the box, the actions used only by
     * those policies.
     */
    public static class RapResourceDeleteAction_DPP extends RapResourceDeleteAction {
        
        private static final String DELETE_ACTIONS = "delete_actions";
        private static final String HTML_LINE_BREAK = "<BR>";
        private GwtDialog dialog = null;
        private List<String> dppActionNames;
        
        @Override
        public void performAction(ActionEvent event) throws BasicAction.UnsupportedSelectionException {

            // The selection is expected to be a policy node.
            RapResourceNode node = (ConfigNWDataProtectionPolicyNode) getSelection();
            boolean isLeaf = false;
            if (node instanceof ConfigNWDataProtectionPolicyLeaf) {
                // A leaf is resolved to the matching folder node with the resource already
                // identified.
                node = node.identifyNodeInParentFolder();
                isLeaf = true;
            }

            // Nothing happens without a resource to delete.
            if ((node == null) || (!isLeaf && !node.identifySelectedResource())) {
                return;
            }

            if (!userWantsToDelete(node)) {
                return;
            }
            else {
                boolean policiesDeleted = doDelete(node);
                // Actions are deleted only when the policies were deleted and the box is ticked;
                // each action is deleted separately.
                if(userWantToDeleteActions() && policiesDeleted){
                    // Only if we have action names that we can delete.
                    if(dppActionNames != null && dppActionNames.size() > 0) { 
                        // Task nodes handle actions, hence creating the delete 
                        // task action with a task node
                        TaskResourceNode taskNode = new TaskResourceNode(node.getServiceProvider(), 
                                null, null, false, false, false);
                        RapResourceDeleteAction taskDeleteAction = 
                            new RapResourceDeleteAction();

                        try {
                            GtObjectList dppActions = 
                                    ((ConfigNWDataProtectionPolicyNode) node).performQueryToFetchActions(dppActionNames);
                                                    
                            for(int i = 0; i < dppActions.size(); i++){                            
                                GtValue value = new GtValue(((GtObject)dppActions.get(i)).getAttrList());
                                // Each action is identified through the task_table name, as in the
                                // editor's delete button.
                                taskNode.identifySelectedResource(new GtAttr("task_table", value));
                                taskDeleteAction.doDelete(taskNode);
                            }                       
                        } 
                        catch (Exception err) {
                            GwtDialog.exceptionDialog(node.getServiceProvider(), err);
                        }
                    }
                }
                // Errors from the poll are ignored so the refresh still runs.
                try {
                    ConfigNWDataProtectionPolicyNode node1 = (ConfigNWDataProtectionPolicyNode) node;
                    node1.sendRefreshQueryToServer(node1);
                }
                catch (Exception e) {
                }
                node.refresh();
            }
        }
        
        /**
         * The checkbox exists only when at least one action was listed.
         */
        public boolean userWantToDeleteActions(){
            // If you can't see the checkbox, you're not allowed to delete actions.
            if(dialog.getPanel().getAttr(DELETE_ACTIONS) == null){
                return false;
            }
            else{
                return dialog.getPanel().getAttr(DELETE_ACTIONS).getValueList().valueAt(0).
                getBooleanValue();
            }
        }
        
        /**
         * Builds a Yes or Cancel dialog and, for actions whose every policy is among those
         * selected, adds a checkbox listing them. Example: action X used by P1 and P2 is offered
         * only when both P1 and P2 are being deleted.
         */
        public boolean userWantsToDelete(RapResourceNode node) {
            // Reset the action names list every time, just incase.
            dppActionNames = null;
            String message = null;

            // Several selected names get a general question; one name gets a question naming its
            // type and name.
            if (node.getNameSelected().length > 1) {
                message = I18N.JI18N(32954,
                        "Are you sure you want to delete selected resources?");
            } else {
                String resourceName = node.getNameSelected()[0].getValueList()
                        .valueAt(0).getStringValue();

                // Get the type for display in lower case.
                String typeForDisplay = ((ConfigNWDataProtectionPolicyNode) node).getResourceTypeForDisplay();

                if (typeForDisplay != null) {
                    typeForDisplay = typeForDisplay.toLowerCase();
                }

                Object[] arguments = { typeForDisplay, resourceName };
                message = MessageFormat.format(I18N.JI18N(17166,
                        "Are you sure you want to delete {0} {1}?"), arguments);
            }

            String[] buttons = new String[2];
            buttons[0] = GwtDialog.YES_BUTTON;
            buttons[1] = GwtDialog.CANCEL_BUTTON;
            // A copy of the standard message dialog meta, so the checkbox is added only to this
            // dialog.
            GtObject dlgMeta = (GtObject) GwtDialog.messageDialogMeta.clone();

            // create the attrList for the meta of the dialog and pass it to the
            // dialog to create it with this gtv check box
            GtAttr ad = dlgMeta.getAttrList().findAttr(
                    "attribute_display");

            GtAttrList compList = new GtAttrList(); 

            
            // filler is used to indent the checkbox from the label
            GtAttrList al = new GtAttrList();
            // A filler at column 0 indents the checkbox.
            al = new GtAttrList();
            al.addAttr(new GtAttr("xPos", 
                    new GtValue(0)));
            al.addAttr(new GtAttr("yPos", 
                    new GtValue(0)));
            al.addAttr(new GtAttr("ornament", 
                    new GtValue("Filler")));
            GtAttr attr = new GtAttr("size", 
                    new GtValue(30));
            attr.addValue(new GtValue(0));
            al.addAttr(attr);
            compList.addAttr(new GtAttr("filler", 
                    new GtValue(al)));

            
            // create the attribute list for the checkbox
            al = new GtAttrList();
            al.addAttr(new GtAttr("xPos", 
                    new GtValue(1)));
            al.addAttr(new GtAttr("yPos", 
                    new GtValue(0)));
            al.addAttr(new GtAttr("control", 
                    new GtValue("CheckBox")));
            al.addAttr(new GtAttr("fill", 
                    new GtValue("none")));
            al.addAttr(new GtAttr("type",
                    new GtValue("boolean")));
            GtAttrList[] policies = null;
            
            // A leaf reads its single policy from its panel, a folder from its selected rows.
            if (node instanceof ConfigNWDataProtectionPolicyLeaf) {
                policies = new GtAttrList[] { node.getPanel().getObject().getAttrList() };
            }
            else {
                policies = node.getSelectedResourceAttributes();
            }
            
            // 1. Create a map keyed by policy name so that we can check for a particular policy
            HashMap<String,GtAttrList> map = getMapForAttrList(policies);
            
            // 2. Get the list of actions that are used in the selected policies
            // 3. Create the 'Delete Actions' composite with the list of actions 
                        
            // Next iterate through the policies and add each action to a list unless its in the list already
            dppActionNames = new ArrayList<String>(); 
            ConfigNWDataProtectionPolicyNode dPPNode = (ConfigNWDataProtectionPolicyNode) node;
            for(int i = 0; i < policies.length; i++){
               GtAttrList policyAttr = policies[i];              
               // Each policy must carry its action list.
               GtAttr dppActionAttr = policyAttr.findAttr("policy action list");
               GtValueList dppActionValueList = dppActionAttr.getValueList(); 
              
               // For each of the names in the dppActionValueList, get the list of policies that use it.
               for(int j = 0; j < dppActionValueList.size(); j++){
                   String dppActionName = ((GtValue)(dppActionValueList.get(j))).getStringValue();
                   try {
                       GtValueList list = dPPNode.getActionsInPoliciesValueList("data_protection_policies", dppActionName);
                       boolean add = true;
                       
                       // Check if all the policies in the above list are in the selected policy names
                       // if not continue to the next name in the list.
                       for(int k = 0; k < list.size(); k++){
                           GtValue value = (GtValue)(list.get(k));
                           String policyNameStr = value.getStringValue();
                           if(map.get(policyNameStr) == null){
                               add = false;
                               break;
                           }
                       }
                       if(add && !dppActionNames.contains(dppActionName)){
                           dppActionNames.add(dppActionName);
                       }
                   } catch (Exception e) {
                       // If this fails, we just won't attempt to delete it.
                   }
               }
            }
            
            //4 create the attribute list for the checkbox using the list
      
            String dppActionsStr  = getLineBreakSeperatedString(dppActionNames);
            
            // Without listed actions no checkbox is added.
            if(dppActionsStr != null){
                Object[] strs = { dppActionsStr };

                //note that for html we have to use <html> tag at the beginning and </html> at end

                //<html>Delete Actions not used by other policies<br>test1<br>test2</html>.
                al.addAttr(new GtAttr("display_name",
                        new GtValue(MessageFormat.format(
                                I18N.JI18N(99655, "<html>Delete Actions not used by other policies<br>{0}</html>")
                                , strs))));
                al.addAttr(new GtAttr("label_type",new GtValue("label_skip")));
                // finally add the delete action composite to the main list
                compList.addAttr(new GtAttr(DELETE_ACTIONS, new GtValue(al)));
                GtAttrList attrList = ad.getValueList().valueAt(0).getAttrListValue();
                GtAttr comp = attrList.getAttr("components");
                comp.addValue(new GtValue(compList));
            }

            // create the dialog
            dialog = new GwtDialog(getServiceProvider(), I18N
                    .JI18N(17170, "Question"), true, message, buttons, buttons,
                    null, GwtDialog.YES_BUTTON, null, dlgMeta, null);

            
            // show the dialog
            dialog.show();
            
            // get the result value from the dialog
            boolean res = dialog.getResult().equals(GwtDialog.YES_BUTTON) ? true : false;
            
            // Only Yes confirms; any other result cancels.
            return res;
        }
     
        // this method creates one <BR> delimited string from the list that was passed
        private String getLineBreakSeperatedString(List<String> names){
            // Joins with <BR> and returns null for an empty list. Example: a and b give a<BR>b.
            StringBuffer sb = null;
            if(names.size() > 0){
                for(int i = 0; i < names.size(); i++){
                    if(i == 0){
                        sb = new StringBuffer();
                        sb.append(names.get(i));
                    }else{
                        sb.append(HTML_LINE_BREAK);
                        sb.append(names.get(i));
                    }
                }
                return sb.toString();
            }
            return null;
        }
        
        // this method takes an array of GtAttrList and creates a map that uses
        // the values of the 'name' attribute in the GtAttrList for the map keys.
        private HashMap<String,GtAttrList> getMapForAttrList(GtAttrList[] policies){
            // Keys are policy names; later duplicates replace earlier ones.
            HashMap<String,GtAttrList> map = new HashMap<String,GtAttrList>();
            
            for(int i = 0; i < policies.length; i++){
                GtAttrList attrList = policies[i];
                String name = attrList.getSingleValueForAttr("name")
                .getStringValue(); 
                map.put(name, attrList);
            }
            return map;            
        }
    }
    

    // Action that starts the selected data protection policies
    public static class ConfigPolicyStartAction extends BasicAction {

        /**
         * Menu action labelled Start, placed in the task menu.
         */
        public ConfigPolicyStartAction() {
            super(I18N.JI18N(16639, "Start"), null, new NamedMenuLocation(
                    GwtMenuConstants.GTV_MENU_TASK, 35L, 35L), null,
                    new MenuLocation(25L, 30L));
        }
        
        /**
         * Overrides performAction method
         * @param event java.awt.event.ActionEvent
         */
        @Override
        public void performAction(ActionEvent event) {
            // Collects resource identifiers, for a leaf by querying the policy by node name, for
            // the folder from the selected table rows. After one confirmation, each identifier
            // gets an update that sets autostart to Start now.
            NetWorkerResourceNode node = null;

            try {
                // Grab the node
                node = (NetWorkerResourceNode) getSelection();
                
                GtPath gtpath = GtPath.newInstance();
                GtValueList resVl = null;
                String policyName = null;
              
                if (node instanceof ConfigNWDataProtectionPolicyLeaf) {
                    // Get resource identifier from service
                    policyName = node.getNodeName();
                    GtAttrList showList = new GtAttrList();
                    showList.addAttr(new GtAttr("resource identifier", new GtValue("string")));
                    GtAttrList queryAttrs = new GtAttrList();
                    queryAttrs.addAttr(new GtAttr("name", new GtValue(policyName)));
                    GtObjectList res = node.performRapQuery("NSR data protection policy",
                            queryAttrs, "networker/query_resources", showList);
                    if (res != null && res.size() > 0) {
                        resVl = GtPath.newInstance().selectValues((GtObject) res.get(0), "resource identifier");
                    }
                } else if (node instanceof ConfigNWDataProtectionPolicyNode) {
                    // Each selected row gives its resource identifier; the name shown is the first
                    // selected one.
                    GtAttr selAttr = node.getPanel().getSelection("table_display");
                    if (selAttr != null) {
                        resVl = gtpath.selectValues(selAttr, "table_display/resource identifier");
                        GtValue nameVal = gtpath.selectFirstValue(selAttr, "table_display/name");
                        if (nameVal != null) {
                            policyName = nameVal.toString();
                        }
                    }
                }
                
                if (resVl != null && resVl.size() > 0) 
                {  
                    // Ask the first question correspoding to one or many
                    // selections, just ask once to start selected.
                    String message = I18N.JI18N(100055,
                            "Are you sure you want to start selected policies?");
                   
                    // One identifier gets a question naming the policy; several get the general
                    // question.
                    if (resVl.size() == 1) {
                        String args[] = {policyName};
                        message = GstMessageFormat.format(
                            I18N.JI18N(100056, "Are you sure you want to start policy {0}?"), args);    
                    }
             
                    // Start the selected ones.
                    String str = GwtDialog.questionDialog(node.getServiceProvider(), message);
      
                    if(GwtDialog.YES_BUTTON.equals(str) ) {
                        // If yes, start selected policies 
                        
                        for(GtValue resVal : resVl) {
                         
                            GtAttrList al = new GtAttrList();
                            al.addAttr(new GtAttr("type", new GtValue("NSR data protection policy")));
                            al.addAttr(new GtAttr("resource identifier", resVal));
                            al.addAttr(new GtAttr("autostart", new GtValue("Start now")));                   
                            // One update per identifier, each a separate request.
                            node.updateResource(false, al, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is shown once and stops the remaining starts.
                if(node != null) {
                    GwtDialog.exceptionDialog(node.getServiceProvider(), e);
                }
            }
        }
    }
    
    // Sends a query for data protection policies in a pending state to the server
    // via the resource_poll_async service; the reply is handled by the message callback.
    /**
     * The action list of the open editor's instance; a new, empty one when the instance holds no
     * attributes, so callers always get an attribute.
     */
    GtAttr getEditorActionList() {
        // The open editor dialog is expected here.
        GtAttrList allList = getResourceEditorDialog().getInstance().getAttrList();
        return allList == null ? new GtAttr(ACTION_LIST) : allList.findAttr(ACTION_LIST);
    }

    /**
     * Polls for policies in create, delete or update pending state, asking only for names; the
     * reply goes to a message callback bound to node. The poll is skipped while this node, or for
     * a leaf its parent or any sibling, already has one in flight.
     */
    public void sendRefreshQueryToServer(ConfigNWDataProtectionPolicyNode node)
            throws Exception {

        final GtObject query = new GtObject();
       
        // now create, add and set the following for the query to be made 
        // e.g. server_name, id and want_empty_result
        GtAttr policyServerAttr = new GtAttr("server_name", new GtValue(
                getServer()));
        // The query carries id 0 and asks for an empty result when nothing matches.
        GtAttr policyIDAttr = new GtAttr("id", new GtValue(0));
        GtAttr policyWantedEmptyAttr = new GtAttr("want_empty_result", new GtValue(true));
        query.addAttr(policyServerAttr);
        query.addAttr(policyIDAttr);
        query.addAttr(policyWantedEmptyAttr);
        
        // now create the query attributes and add them to the query object:
        // the type is data protection policy and the states are
        // create pending, delete pending and update pending
        GtAttr queryAttribute = new GtAttr("query_attributes");
        final GtAttrList queryAttributeAttrList = new GtAttrList();
        queryAttributeAttrList.add(new GtAttr("type", new GtValue(
                "NSR data protection policy")));

        GtAttr policyStateAttr = new GtAttr(STATE, new GtValue(
                "create pending"));
        GtValueList list = policyStateAttr.getValueList();
        list.add(new GtValue("delete pending"));
        list.add(new GtValue("update pending"));
        queryAttributeAttrList.add(policyStateAttr);

        queryAttribute.addValue(new GtValue(queryAttributeAttrList));
        query.addAttr(queryAttribute);
        
        // now set the wanted attributes, e.g. name
        GtAttr wantedAttribute = new GtAttr("wanted_attributes");
        final GtAttrList wantedAttributeAttrList = new GtAttrList();
        
        // just get the name of the matching data protection policies
        wantedAttributeAttrList.add(new GtAttr("name", 6));

        wantedAttribute.addValue(new GtValue(wantedAttributeAttrList));
        query.addAttr(wantedAttribute);
                
        // refresh already sent for this node
        if (refreshSent) return;
        
        // a leaf does not send a refresh if its parent or one of its
        // siblings has already sent one
        if (node instanceof ConfigNWDataProtectionPolicyLeaf) {
            
             // The parent's flag covers all its leaves.
             ConfigNWDataProtectionPolicyNode parent = (ConfigNWDataProtectionPolicyNode) node
                     .getParent();
             if (parent.refreshSent) return;

             // otherwise; check siblings ...
             NavigationNode[] childNodes = parent.getChildren();
             if (childNodes != null) {
                 for (int i = 0; i < childNodes.length; i++) {
                     if (((ConfigNWDataProtectionPolicyNode) childNodes[i]).refreshSent)
                         return;
                 }
             }
        }
 
        // send asynchronous event, expect a return value
        refreshSent = true;
        // The flag is set before sending, so a second call cannot send another poll while this one
        // is in flight.
        try {
            getServiceProvider()
                    .sendMessageAsync("networker/resource_poll_async", query,
                            "networker/resource_poll_async",
                            getMessageCallBack(node));
        } catch (Exception e) {
            // a failed send leaves no query in flight, so a later refresh can poll again
            refreshSent = false;
            throw e;
        }
    }
    
    @Override
    public BasicAction[] nodeActionsToEnable() {
        // The node's actions are returned as they are.
        BasicAction[] actions = getNodesActions();
        return actions;
    }
}
