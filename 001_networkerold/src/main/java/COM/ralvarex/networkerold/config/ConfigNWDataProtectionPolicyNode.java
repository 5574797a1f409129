package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectionManager;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ConfigNWDataProtectionPolicyNode extends NetWorkerResourceNode {

	public static class ConfigDPPCopyAction extends RapResourceCopyAction {
		@Override
		protected void launchResourceEditor() {
			// The copy dialog is seeded from the first instance returned for "edit_resource" but
			// opened as "create_resource", so saving makes a new resource. If no instance comes
			// back, nothing is launched; if the query fails, the error is shown instead.
			GtObject instance = null;
			GtObject meta = null;
			try {
				GtObjectList ol = new GtObjectList();
				meta = node.getResourceEditorMetaAndInstance("edit_resource", ol);
				if (ol.size() > 0)
					instance = ol.objectAt(0);
			} catch (Exception e) {
				GwtDialog.exceptionDialog(getServiceProvider(), e);
				return;
			}
			RapResourceNode.ResourceEditorListener listener = new RapResourceNode.ResourceEditorListener(node, true, meta);
			if (instance != null)
				node.launchResourceEditor(listener, "create_resource", instance.getAttrList(), true);
		}
	}

	private static GtValue BLANK_VALUE = new GtValue(" ");
	private static String PERIOD_PATH = "/display_desc/attribute_display/components/Schedule/components/calendar_panel/components/schedule_period_panel/components/period";

	private static String SCHEDULE_PATH = "/display_desc/attribute_display/components/main page/components/Schedule/components/schedule";
	private static String SCHEDULE_DOMAIN_PATH = "/display_desc/attribute_display/components/main page/components/Schedule/components/schedule/domain";
	protected static String PENDING = "pending";
	protected static String STATE = "state";
	
	/**
	 * Names of predefined schedules.
	 */
	private static List DISABLE_SCHEDULE_LIST = Arrays.asList( new String[] { "Quarterly", "Full on 1st Friday of Month", "Full Every Day",
			"Incr+Synthetic Full 1st Friday of Month", "Incr+Synthetic Full Quarterly", "Incr+Synthetic Full on 1st of Month",
			"Incr+Synthetic Full Every Friday", "VMware Incremental Forever" });
	private static List REFRESH_POLICY_LIST = Arrays.asList( new String[] { "VBA list", "data_protection_actions_table" });

	private static String schedulePathBeforeDialogDisplayed = "/display_desc/attribute_display/components/Schedule/components/";
	private static String schedulePathAfterDialogDisplayed = "/display_desc/attribute_display/components/main page/components/Schedule/components/";
	private static String CALENDAR = "calendar";
	private static String NEW_SCHEDULE = "new_shedule";
	private static String OVERRIDE = "override";
	private static String SCHEDULE_DISPLAY = I18N.JI18N(3184, "Schedule");
	private static String SCHEDULE_ATTR_NAME = "Schedule";
	protected static String POLICY_BRAND = I18N.JI18N(99640, "VMware Protection");
	protected static String VMWARE_BACKUP_ACTION = "VMware backup";
	private static String TYPE_OF_VMWARE_BCKUP = "Type of VMware backup";
	protected static String ACTION_LIST = "action list";
	protected static String DATA_PROTECTION_POLICIES_TABLE = "table_display";

	protected static GtValue TRUE_VALUE = new GtValue( true);
	protected static GtValue FALSE_VALUE = new GtValue( false);
	protected static GtValue YES_VALUE = new GtValue( "Yes");
	protected static GtValue NO_VALUE = new GtValue( "No");
	protected static GtValue Y_VALUE = new GtValue( "y");
	protected static GtValue N_VALUE = new GtValue( "n");
	protected static GtValue DASH_VALUE = new GtValue( "-");
	protected static String DASH = "-";
	
	private static final String CLONE_IMAGE = "i_table_clone_16";
	private static final String DISCOVER_IMAGE = "i_table_discover_16";
	
	private static final String SCHEDULE_INCR = "incr";
	private static final String SCHEDULE_SKIP = "skip";
	private static final String SCHEDULE_FULL = "full";
	
	protected DPPCallback currentListener;
	private boolean isStatePending = false;
	private boolean hasError = false;
	private boolean refreshSent = false;

	/**
	 * Month default: one full followed by incrementals, seven entries per line, 31 entries in
	 * total.
	 */
	private static final String DEFAULT_SCHEDULE_MONTH = "full incr incr incr incr incr incr\nincr incr incr incr incr incr incr\nincr incr incr incr incr incr incr\nincr incr incr incr incr incr incr\nincr incr incr";
	private static final String DEFAULT_SCHEDULE_WEEK = "full incr incr incr incr incr incr";
	private static final String DISABLED_SCHEDULE_WEEK = "skip skip skip skip skip skip skip";

	public ConfigNWDataProtectionPolicyNode() {
	}

	public ConfigNWDataProtectionPolicyNode(String serverName, String resourceType, String policyName, RootNavigationNode rootNode,
			ServiceProvider provider) {
		super(serverName, resourceType, policyName, "i_tree_dataprotectionpolicy_16", rootNode, provider);
		this.gtActions = new BasicGtAction[] { new DPPNodeDefaultTableGtAction() };
	}

	public ConfigNWDataProtectionPolicyNode(String serverName, RootNavigationNode rootNode, ServiceProvider provider) {
		super(serverName, "NSR data protection policy", NetWorkerConstants.GTV_NSRTYPE_DATA_PROTECTION_POLICY_PL, "i_tree_dataprotectionpolicy_16",
				rootNode, provider);
		this.gtActions = new BasicGtAction[] { new DPPNodeDefaultTableGtAction() };
	}
	
	/**
	 * Keys are the string form of each object's value for the given attribute; if two objects
	 * share a key, the later one replaces the earlier.
	 */
	protected static HashMap<String, GtObject> getHashMapForObjects(String key, GtObjectList objectList) {
		HashMap<String, GtObject> map = new HashMap<String, GtObject>();
		for (int i=0; i < objectList.size(); i++) {
			GtObject o = (GtObject)objectList.get(i);
			String name = o.getAttrList().getSingleValueForAttr(key).toString();
			map.put(name, o);
		}
		
		return map;
	}

	public GtObject getDetailsInstanceObject() {
		// Both flags are cleared before each fetch so the icon reflects only the rows just read,
		// not earlier ones.
		this.isStatePending = false;
		this.hasError = false;
		GtObject instanceObject = super.getDetailsInstanceObject();

		// Only the first attribute of the instance is read, and each of its values is taken as one
		// table row whose "state" is checked.
		if ((instanceObject != null) && (instanceObject.getAttrList().size() > 0)) {
			GtAttr attr = (GtAttr) instanceObject.getAttrList().get(0);
			GtValueList valueList = attr.getValueList();
			for (int i = 0; i < valueList.size(); i++) {
				GtAttrList eachRow = ((GtValue) valueList.get(i)).getAttrListValue();
				GtAttr configStatusAttr = eachRow.getAttr("state");
				if (configStatusAttr != null) {
					GtValueList configStatusValueList = configStatusAttr.getValueList();
					if ((configStatusValueList != null) && !configStatusAttr.getValueList().isEmpty()) {
						String configStatus = ((GtValue) configStatusValueList.get(0)).toString();
						// Any state containing "pending" marks the node pending, and pending wins
						// over an "Error" in the same row because of the else.
						if (configStatus.indexOf(PENDING) != -1)
							this.isStatePending = true;
						else if (configStatus.equals("Error"))
							this.hasError = true;
					}
				}
			}
		}

		// While any policy is pending, a refresh query is sent for the first selected node;
		// failures here are ignored so fetching the details still returns its data.
		if (isStatePending) {
			try {
				if ((getSelectionManager().getSelection() != null) && (getSelectionManager().getSelection().length > 0)) {
					this.sendRefreshQueryToServer(((ConfigNWDataProtectionPolicyNode) (getSelectionManager().getSelection()[0])));
				}
			}
			catch (Exception e){}
		}
		return instanceObject;
	}

	public static class ConfigDPPRefreshAction extends NavigationNode.NodeRefreshAction {
		public void performAction(ActionEvent evt) {
			super.performAction(evt);
			if ((getSelection() instanceof ConfigNWDataProtectionPolicyNode)) {
				ConfigNWDataProtectionPolicyNode node = (ConfigNWDataProtectionPolicyNode) getSelection();
				node.refreshHeirarchy(node, false);
			}
		}
	}

	protected void refreshHeirarchy(ConfigNWDataProtectionPolicyNode policiesNode, boolean isNewNode) {
		NavigationNode[] childNodes = null;
		try {
			// For a leaf the siblings under its parent are refreshed, and the parent is reloaded
			// first only for a newly created node. For the container node its own children are
			// refreshed.
			if (policiesNode instanceof ConfigNWDataProtectionPolicyLeaf) {
				NavigationNode parent = policiesNode.getParent();
				if (isNewNode)
					parent.refresh(); 
				(((ConfigNWDataProtectionPolicyNode) parent).getSelectionManager()).redrawTree();
				childNodes = parent.getChildren();
			} else if (policiesNode instanceof ConfigNWDataProtectionPolicyNode) {
				policiesNode.getSelectionManager().redrawTree();
				childNodes = policiesNode.getChildren();
			}

			if (childNodes != null) {
				// Every child is cast to ConfigNWDataProtectionPolicyLeaf, so a child of any other
				// type throws and is caught below, ending the loop early.
				for (int i = 0; i < childNodes.length; i++) {
					((ConfigNWDataProtectionPolicyLeaf)childNodes[i]).setState();
					((ConfigNWDataProtectionPolicyLeaf)childNodes[i]).getSelectionManager().redrawTree();
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		// After the children are refreshed, the start action's enabled state is recomputed from
		// the first selected node when it is a leaf.
		if ((getSelectionManager().getSelection() != null) && ((getSelectionManager().getSelection()).length > 0))
			if (getSelectionManager().getSelection()[0] instanceof ConfigNWDataProtectionPolicyLeaf)
				((ConfigNWDataProtectionPolicyLeaf) (getSelectionManager().getSelection()[0])).enableDisableStartPolicy();

		getSelectionManager().redrawTree();
	}

	public SelectionManager getSelectionManager() {
		return super.getSelectionManager();
	}

	public String getClosedIcon() {
		// An error takes precedence over pending when choosing the tree icon.
		if (this.hasError) {
			return "i_tree_dataprotectionpolicyerror_16";
		}
		if (this.isStatePending) {
			return "i_tree_dataprotectionpolicyinfo_16";
		} else
			return super.getClosedIcon();
	}

	public boolean allowsChildren() {
		return true;
	}

	public String getTableName() {
		return DATA_PROTECTION_POLICIES_TABLE;
	}

	/**
	 * The metadata is loaded first when absent; a failure there is ignored and the instance data
	 * is still read.
	 */
	public NavigationNode[] buildChildren() {
		NavigationNode[] children = null;
		if (this.getResourceMeta() == null) {
			try {
				this.getDetailsMetaInfo();
			} catch (Exception e) {
			}
		}
		GtObject instanceData = this.getDetailsInstanceObject();
		if ((instanceData != null) && (instanceData.getAttrList() != null)) {
			GtValueList dpPolicyList = instanceData.getAttrList().getValueListForAttr(DATA_PROTECTION_POLICIES_TABLE);
			if (dpPolicyList != null) {
				int policyCount = dpPolicyList.size();
				// One leaf is built per row of the policies table, in row order. Any pending or
				// error row also sets the matching flag on this node, so the parent icon
				// summarises its children.
				children = new NavigationNode[policyCount];
				for (int i = 0; i < policyCount; i++) {
					boolean isPolicyStatePending = false;
					boolean policyHasError = false;
					GtValue policy = dpPolicyList.valueAt(i); // get policy for a
																// specific row
					GtAttrList attrl = policy.getAttrListValue(); // row to gtatrlist
					String policyName = attrl.getSingleValueForAttr("name").getStringValue(); // get value from attribute name
					GtValue configStatusValue = attrl.getSingleValueForAttr("state");
					if (configStatusValue != null) {
						String configStatus = configStatusValue.toString();
						if (configStatus.indexOf(PENDING) != -1) {
							isPolicyStatePending = true;
							this.isStatePending = true;
						} else if (configStatus.equals("Error")) {
							policyHasError = true;
							this.hasError = true;
						}
					}
					children[i] = new ConfigNWDataProtectionPolicyLeaf(this.getServer(), policyName, getRootNode(), getServiceProvider(),
							isPolicyStatePending, policyHasError);
				}
			}
			// This returns null when the table attribute is missing, and an empty array when it is
			// present with no rows.
			return children;
		} else
			return null;
	}

	/**
	 * The order of this array sets the order in which the actions are shown.
	 */
	public Class[] getDetailsActionClasses() {// the order determines the sequence

		// in which actions are displayed
		Class[] classes = { RapResourceNewAction.class, RapResourcePropertiesAction.class, RapResourceDeleteAction_DPP.class,
				ConfigDPPCopyAction.class, ConfigPolicyStartAction.class, ConfigDPPRefreshAction.class,
				RapResourceNode.RapResourceEditColumnAction.class, RapResourceNode.RapResourceAppendColumnAction.class,
				RapResourceNode.RapResourceRemoveColumnAction.class };
		return classes;
	}

	public void contextMenuFiringForMultiSelect(String columnName) {
		super.contextMenuFiringForMultiSelect(columnName);
		GtAttr colMeta = null;
		try {
			GtObject dialogMeta = getResourceEditorMetaAndInstance("edit_resource", new GtObjectList());
			colMeta = findControl(dialogMeta.getAttrList(), columnName);
		} catch (Exception e) {
		}
		Object propertiesAction;
		Object copyAction;
		// A leaf takes the "FromParent" variants of the properties and copy actions, while the
		// container node takes the plain ones; both are cast back to their common base types
		// below.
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
		// Properties and copy act on one policy, so they are disabled whenever more than one table
		// row is selected and enabled again for a single selection.
		if ((this.table != null) && (this.table.getSelectedRowCount() > 1)) {
			((RapResourcePropertiesAction) propertiesAction).setEnabled(false);
			((RapResourceCopyAction) copyAction).setEnabled(false);
		} else {
			((RapResourcePropertiesAction) propertiesAction).setEnabled(true);
			((RapResourceCopyAction) copyAction).setEnabled(true);
		}

		if (colMeta == null) {
			// With no column metadata for the clicked column, the edit, append and remove column
			// actions are disabled; any of them not registered for this node class is skipped.
			RapResourceNode.RapResourceEditColumnAction editColumn = (RapResourceNode.RapResourceEditColumnAction) this
					.getRootNode().getDetailsActionForNode(getClass(), RapResourceNode.RapResourceEditColumnAction.class);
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

	public String getResourceTypeForDisplay() {
		return I18N.JI18N(126244, "VMware Policy");
	}

	public GtObject getDetailsMetaInfo() throws Exception {
		this.meta = super.getDetailsMetaInfo();
		GtAttr configStatusAttr = GtPath.newInstance().selectFirstAttr(this.meta,
				"/display_desc/attribute_display/components/Setup/components/state");
		// These changes are applied only when the metadata has a Setup state control. The name
		// column then takes its icon from the "state" column instead of a fixed icon name.
		if (configStatusAttr != null) {
			GtAttr nameAttr = GtPath.newInstance().selectFirstAttr(this.meta,
					"/display_desc/attribute_display/components/General/components/name");
			// This assumes the name control exists and has at least one value whenever the state
			// control is present.
			GtAttrList nameAttrList = ((GtValue) nameAttr.getValueList().get(0)).getAttrListValue();
			nameAttrList.removeAttr("icon_name");
			GtAttr iconRefAttr = new GtAttr("icon_reference_column", new GtValue("state"));
			nameAttrList.add(iconRefAttr);
			GtAttrList configStatusAttrList = ((GtValue) configStatusAttr.getValueList().get(0)).getAttrListValue();
			configStatusAttrList.removeAttr("domain");
			GtAttr domainAttr = new GtAttr("domain");
			GtValue value = new GtValue("Policy completion");
			domainAttr.addValue(value);
			GtValueList domainList = domainAttr.getValueList();
			// The state domain and icon domain are parallel lists, matched by position. In this
			// example the first state entry "Policy completion" uses the plain icon, the four
			// pending states use the info icon, "Success" uses the plain icon and "Error" uses the
			// error icon. Adding or reordering an entry in one list needs the same change in the
			// other.
			domainList.add(new GtValue("create pending"));
			domainList.add(new GtValue("update pending"));
			domainList.add(new GtValue("delete pending"));
			domainList.add(new GtValue("query pending"));
			domainList.add(new GtValue("Success"));
			domainList.add(new GtValue("Error"));
			configStatusAttrList.add(domainAttr);
			GtAttr iconDomainAttr = new GtAttr("icon_domain");
			GtValue iconDomainValue = new GtValue("i_tree_dataprotectionpolicy_16");
			iconDomainAttr.addValue(iconDomainValue);
			GtValueList iconDomainList = iconDomainAttr.getValueList();
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicyinfo_16"));
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicyinfo_16"));
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicyinfo_16"));
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicyinfo_16"));
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicy_16"));
			iconDomainList.add(new GtValue("i_tree_dataprotectionpolicyerror_16"));
			configStatusAttrList.add(iconDomainAttr);
		}

		return meta;
	}

	private static String calendarActionsString;
	private static String[] calendarActions = new String[31];
	private boolean windowClosed = false;
	private TableGtAttrDisplay table;

}
