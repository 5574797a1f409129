/*
 * Shows one data protection policy as a leaf in the configuration tree, with a details pane that
 * holds a table of the policy's actions and a map that draws them as a chain. getDetailsMetaInfo
 * loads the panel meta and caches the show lists. getDetailsInstanceObject then queries the
 * policy, queries its actions by name, adds per-action columns taken from the policy's parallel
 * lists, and builds the node and edge lists stored under "map_display". The pending and error
 * flags set during those queries choose the tree icon and decide whether Start is enabled.
 * DPPMappingGtAction answers map tooltip and click commands, and the static zoom, fit, reset and
 * overview actions send single keys to the panel's map meta through updateMeta.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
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
import COM.ralvarex.gwt.components.GActionMenu;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.components.mapping.GEdge;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeRenderer;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Sort;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.KeyStroke;

public class ConfigNWDataProtectionPolicyLeaf extends ConfigNWDataProtectionPolicyNode
{
    /**
     * Each map node's object_type is this prefix followed by a level number. For example, the Data
     * and VBA Hosts source nodes get "a1", and an action two steps away gets "a3".
     */
    private static final String OBJECT_TYPE_PREFIX_A = "a";
    /**
     * Every map node gets this status. Action nodes get POWER_STATE_ON or POWER_STATE_OFF from
     * their enabled flag, and source nodes always get on.
     */
    private static final String STATUS_GREEN         = "green";
    static final String POWER_STATE_ON      = "on";
    static final String POWER_STATE_OFF     = "off";

    /**
     * Every map node gets this connection state.
     */
    private static final String CONNECTED   = "connected";
    
    /**
     * DATA and VBA_HOSTS serve as node ids, display names and level keys for the source nodes that
     * root VBA backup and checkpoint discover actions. They also serve as legend labels in
     * updateMeta.
     */
    static final String DATA              = "Data";
    /**
     * Appended to an action type name to form its legend label in updateMeta, e.g. the action type
     * followed by " Action".
     */
    private static final String LEGEND_ACTION_STR = " Action";
    static final String VBA_HOSTS         = "VBA Hosts";
    /**
     * Used as the destination text of a checkpoint discover action that has no destination pool,
     * and as a legend label.
     */
    static final String CHECKPOINTS       = "Checkpoints";
    /**
     * Applied to the details meta through NetWorkerUtil.setSplitpane in retrieveLocalResourceMeta.
     */
    private static final int DIVIDER_LOCATION = 250;

    /**
     * Name of the attribute that holds the action table inside the details instance object. The
     * table action, the list-to-object conversion and the map builder all look it up by this same
     * name, so they must stay in step.
     */
    private static final String DATA_PROTECTION_POLICY_TABLE =
    "data_protection_policy_table";

    /**
     * Set once in the constructor and returned by getPolicy. It is the name value in every policy
     * query.
     */
    private String dataProtectionPolicyName; // name of this node's policy
    /**
     * Show list for the "NSR action" query. It is built once in getDetailsMetaInfo and passed to
     * the action query in getDetailsInstanceObject; until then that query receives null.
     */
    private   GtAttrList actionsShowList;
    /**
     * True when the policy's state contains PENDING. It disables Start and selects the info icon.
     */
    private boolean isPolicyPending = false;
    /**
     * True when the policy's state is exactly "Error". It selects the error icon, which takes
     * priority over the pending icon.
     */
    private boolean hasError = false;

    public ConfigNWDataProtectionPolicyLeaf()
    {
    }

    @Override
    public boolean allowsChildren()
    {
        // A policy node has no children in the tree.
        return false;
    }

    boolean isPolicyPendingOrError()
    {
        // True when either flag is set. The flags are only as fresh as the last setState or
        // getDetailsInstanceObject call.
        return isPolicyPending || hasError;
    }

    public ConfigNWDataProtectionPolicyLeaf(String serverName, String dataProtectionPolicyName,
        RootNavigationNode rootNode, ServiceProvider provider,
        boolean isPolicyPending, boolean hasError)
    {
        // Passes the resource type "NSR data protection policy" to the superclass. getResourceType
        // later uses it in the policy queries.
        super(serverName, "NSR data protection policy", dataProtectionPolicyName, rootNode, provider);

        this.dataProtectionPolicyName =  dataProtectionPolicyName;
        gtActions = null;
        // The caller supplies the initial flag values for the first icon. Each setState or
        // getDetailsInstanceObject call recomputes them.
        this.isPolicyPending = isPolicyPending;
        this.hasError = hasError;

    }

    // table action for the policy's action table
    class DPPLeafDefaultTableGtAction extends NavigationNode.DefaultTableGtAction
    {
        /**
         * Binds the default table action to this node and to the action-table attribute, so table
         * events on DATA_PROTECTION_POLICY_TABLE go to this leaf.
         */
        public DPPLeafDefaultTableGtAction()
        {
            super(ConfigNWDataProtectionPolicyLeaf.this,
                DATA_PROTECTION_POLICY_TABLE);
        }
    }

    public Class getDefaultDetailsActionClass()
    {
        // Double-click and default details handling use the parent-based properties action.
        return RapResourcePropertiesAction.RapResourcePropertiesActionFromParent.class;
    }
    
    public Class[] getDetailsActionClasses()
    {
        // Eleven entries: five resource actions followed by six map view actions. The popup menu
        // and getMapActions request the same classes from the root node by class.
        Class[] classes = new Class[11];

        classes[0] = RapResourceNewAction.class;
        classes[1] = RapResourcePropertiesAction.RapResourcePropertiesActionFromParent.class; 
        classes[2] = ConfigDPPCopyActionFromParent.class;
        classes[3] = ConfigNWDataProtectionPolicyNode.ConfigPolicyStartAction.class;
        classes[4] = ConfigNWDataProtectionPolicyNode.ConfigDPPRefreshAction.class;
        classes[5] = DPPMappingZoomInAction.class;
        classes[6] = DPPMappingZoomOutAction.class;
        classes[7] = DPPMappingZoomAreaAction.class;
        classes[8] = DPPMappingFitContentAction.class;
        classes[9] = DPPMappingResetAction.class;
        classes[10] = DPPMappingOverviewAction.class;

        return classes;
    }
    
    public Class[] getNodeActionClasses()
    {
        // Keeps every node action class from the superclass and appends properties, copy and
        // delete, so the array grows by exactly three.
        Class[] sclasses = super.getNodeActionClasses();
        Class[] classes = new Class[sclasses.length + 3];
        System.arraycopy(sclasses, 0, classes, 0, sclasses.length);
        classes[sclasses.length] = RapResourcePropertiesAction.RapResourcePropertiesActionFromParent.class;
        classes[sclasses.length + 1] = ConfigDPPCopyActionFromParent.class;
        classes[sclasses.length + 2] = ConfigNWDataProtectionPolicyNode.RapResourceDeleteAction_DPP.class; 
        return classes;
    }

    
    public static class ConfigDPPCopyActionFromParent
        extends RapResourceCopyAction.RapResourceCopyFromParentAction
    {

        /**
         * Copies a policy by fetching the edit meta and the current instance, then opening the
         * editor in create mode, seeded with that instance's attributes. If the fetch throws, an
         * exception dialog is shown and no editor opens. If no instance comes back, nothing opens.
         */
        protected void launchResourceEditor()
        {
            // fetch the editor meta and the current instance to copy
            GtObject instance = null;
            GtObject meta = null;

            try
            {
                GtObjectList ol = new GtObjectList();
                // The "edit_resource" fetch returns the meta and fills ol with the current
                // instance. Only the first object in ol is used.
                meta = node.getResourceEditorMetaAndInstance("edit_resource",
                    ol);
                if( ol.size() > 0 )
                    instance = ol.objectAt(0);
            }catch(Exception e)
            {
                // On failure the exception dialog is shown and the editor is not opened.
                GwtDialog
                    .exceptionDialog(getServiceProvider(), e);
                return;
            }
            
            
            // the copied values are edited as a new resource
            RapResourceNode.ResourceEditorListener listener
                = new RapResourceNode.ResourceEditorListener(node, true, meta);
            
            //now bring up the editor 
            if( instance != null)
            {
                // "create_resource" with the copied attribute list makes the editor save the
                // values as a new resource, not as an update to the original.
                node.launchResourceEditor(listener, "create_resource", 
                    instance.getAttrList(), true);
            }
        }
    }


    public BasicGtAction[] getDetailsGtActions()
    {
        // Two detail listeners: DPPMappingGtAction handles map commands and
        // DPPLeafDefaultTableGtAction handles the action table. A new array is built on each call.
        BasicGtAction[] gtActions
            = new BasicGtAction[]{ new DPPMappingGtAction(), new DPPLeafDefaultTableGtAction() };

        return gtActions;
    }


    public String getDetailsTitle()
    {
        // The details title is the policy name.
        return getPolicy();
    }

    protected GtActionListener updateRapResourceCallback(GtActionListener listener)
    {
        // Assumes the listener is a RapResourceNode.ResourceEditorListener; any other type fails
        // the cast. The new callback records whether the edit creates a resource and is stored in
        // currentListener.
        currentListener = new ConfigNWDataProtectionPolicyNode.DPPCallback(this,
            ((RapResourceNode.ResourceEditorListener)listener).isNewResource());
        return currentListener;
    }

    public GtObject retrieveLocalResourceMeta(boolean create,
       String type, int messageID, boolean fetchAllAttrs,
       GtObjectList createInstance) throws Exception
    {
        // All arguments are ignored. The same "data_protection_policy_det" GUI meta is always
        // loaded and its split pane divider set to DIVIDER_LOCATION.
        GtObject metaObj = null;
        metaObj = Util.getGuiMetaObject(
                ConfigNWDataProtectionPolicyNode.class,
                "/oily/nwadmin/meta",
                "data_protection_policy_det");
        NetWorkerUtil.setSplitpane(metaObj, DIVIDER_LOCATION);
        return metaObj;
    }

    public String getClosedIcon()
    {
        // Error is checked first, so a policy that is both pending and in error shows the error
        // icon.
        if(hasError)
            return "i_tree_dataprotectionpolicyerror_16";
        if (isPolicyPending)
            return "i_tree_dataprotectionpolicyinfo_16";
        return super.getClosedIcon();
    }

    public GtObject getDetailsMetaInfo() throws Exception
    {
        // can use resource specific or general meta, or do some
        // manipulation of both 
        meta = retrieveLocalResourceMeta(false, getResourceType(),
                2, false, null);

        // otherwise use general node defn :
        GtObject meta1 = retrieveResourceMeta(false, 
                getResourceType(), 2, null);
     
        // showList is built once and reused on later calls. The policy query in
        // getDetailsInstanceObject receives it through getTableShowList.
        if( showList == null )
            showList = makeShowList(meta1);
        
        GtObject actionsMeta = retrieveResourceMeta(false, 
                "NSR action", 2, null);
        
        // The action show list is cached the same way and must be set before
        // getDetailsInstanceObject queries the actions.
        if( actionsShowList == null )
            actionsShowList = makeShowList(actionsMeta);
        
        return meta;
    }
        
    /**
     * Refreshes isPolicyPending and hasError from the policy's "state" attribute without building
     * the details table. Both flags are cleared first and set again only from the first query
     * result. Any exception is caught and ignored, so a failed query leaves both flags false.
     */
    void setState()
    {
        try
        {
            // Clearing first means a query that returns nothing, or a missing state value, leaves
            // the policy shown as neither pending nor in error.
            isPolicyPending = false;
            hasError = false;
            GtAttrList queryAttributes = new GtAttrList();
            queryAttributes.addAttr(new GtAttr("name", new GtValue(getPolicy())));
            GtObjectList res = performRapQuery(getResourceType(),
                queryAttributes, getMessage(1),
                getTableShowList());
            if (res != null && res.size() > 0)
            {
                // Only the first matching policy object is read, and only the first value of its
                // state.
                GtAttr configStatusAttr = ((GtObject) res.get(0)).getAttrList().getAttr("state");
                
                if(configStatusAttr != null)
                {
                    GtValueList configStatusValueList = configStatusAttr.getValueList();
                    if(configStatusValueList != null && !configStatusAttr.getValueList().isEmpty())
                    {
                        String configStatus = ((GtValue) configStatusValueList.get(0)).toString();
                        // PENDING is matched as a substring anywhere in the state, while "Error"
                        // must match the whole string. A state such as "Error pending" therefore
                        // counts as pending.
                        if (configStatus.indexOf(PENDING) != -1)
                        {
                            isPolicyPending = true;
                        }else if(configStatus.equals("Error"))
                        {
                            hasError = true;
                        }
                    }
                }
            }
        }catch(Exception e)
        {
        }
    }
    
    /**
     * Builds the details object for this policy. It queries the policy, sets the state flags,
     * queries every action named in "policy action list", and adds previous, concurrent and
     * enabled columns from the policy's parallel lists. It converts the rows into the action
     * table, copies the policy's own attributes onto it, and finally adds a "map_display"
     * attribute with node and edge lists for the map. It returns null when the policy is not found
     * or an exception occurs before the table exists; in the exception case a dialog has already
     * been shown.
     */
    public GtObject getDetailsInstanceObject()
    {
        GtObject instanceData = null;
        // objectCount stays 0 unless the policy query returns results.
        objectCount = 0;

        GtObjectList objectList = null;

        try
        {
            // Same flag reset and state parsing as setState. Here a failure also shows an
            // exception dialog.
            isPolicyPending = false;
            hasError = false;
            GtAttrList queryAttributes = new GtAttrList();
            queryAttributes.addAttr(new GtAttr("name", new GtValue(getPolicy())));
            GtObjectList res = performRapQuery(getResourceType(), queryAttributes,
                getMessage(1), getTableShowList());
            if (res != null && res.size() > 0)
            {
                GtAttr configStatusAttr = ((GtObject) res.get(0)).getAttrList().getAttr("state");
                
                if(configStatusAttr != null)
                {
                    GtValueList configStatusValueList = configStatusAttr.getValueList();
                    if(configStatusValueList != null && !configStatusAttr.getValueList().isEmpty())
                    {
                        String configStatus = ((GtValue) configStatusValueList.get(0)).toString();
                        if (configStatus.indexOf(PENDING) != -1)
                        {
                            isPolicyPending = true;
                        }else if(configStatus.equals("Error"))
                        {
                            hasError = true;
                        }
                    }
                }
                // Assigns resource numbers to the query results, and objectCount becomes the
                // number of policy objects found.
                generateResnum(res);
                objectCount = res.size();

                // The attribute list is reused for the action query, so the earlier name filter
                // must be removed first.
                queryAttributes.clear();

                // The order of this list fixes both the row order of the table and the order in
                // which map nodes and edges are built.
                GtValueList taskList = ((GtObject) res.get(0)).getAttrList().
                getValueListForAttr("policy action list");
                // One "name" attribute carries every action name as a value, so a single query
                // returns all of the policy's actions.
                GtAttr attr = new GtAttr("name");

                for (int i=0; i<taskList.size(); i++)
                {
                    attr.addValue((GtValue)taskList.elementAt(i));
                }

                queryAttributes.addAttr(attr);
                GtObjectList tasksResForPolicy = performRapQuery("NSR action",
                               queryAttributes, getMessage(1),
                               actionsShowList);

                // Indexes the returned actions by name so each entry in taskList can be matched to
                // its full object.
                HashMap<String, GtObject> map = getHashMapForObjects("name", tasksResForPolicy);

                // "preceeding action", "action concurrency" and "action enabled" are read by the
                // same index i as taskList, so all four lists must have the same length and order.
                GtValueList preceedlingTaskList = ((GtObject) res.get(0)).getAttrList().
                getValueListForAttr("preceeding action");

                GtValueList taskConcurrencyList = ((GtObject) res.get(0)).getAttrList().
                getValueListForAttr("action concurrency");

                GtValueList taskEnabledList = ((GtObject) res.get(0)).getAttrList().
                getValueListForAttr("action enabled");

                objectList = new GtObjectList();
                for (int i=0; i<taskList.size(); i++)
                {
                    String s = ((GtValue) taskList.get(i)).getStringValue();
                    GtObject object = (GtObject)map.get(s);
                    objectList.add(object);
                    GtAttr preceedingTaskAttr = new GtAttr("previous");
                    GtValue preceedlingTask = (GtValue) preceedlingTaskList.get(i);
                    // A single-space predecessor means none and is shown as DASH_VALUE. Otherwise
                    // the predecessor's action name is kept, and the map code later uses it to
                    // look up the parent node.
                    preceedingTaskAttr.addValue(preceedlingTask.toString().
                            equals(" ") ? DASH_VALUE : preceedlingTask);
                    object.addAttr(preceedingTaskAttr);
                    GtAttr taskConcurrencyAttr = new GtAttr("concurrent");
                    // Only the exact value "y" becomes YES_VALUE; anything else, including an
                    // empty string, becomes NO_VALUE. The enabled column below follows the same
                    // rule.
                    taskConcurrencyAttr.addValue(((GtValue)taskConcurrencyList.get(i)).
                            toString().equals("y") ? YES_VALUE : NO_VALUE);
                    object.addAttr(taskConcurrencyAttr);
                    GtAttr taskEnabledAttr = new GtAttr("enabled");
                    taskEnabledAttr.addValue(((GtValue)taskEnabledList.get(i)).
                            toString().equals("y") ? YES_VALUE : NO_VALUE);
                    object.addAttr(taskEnabledAttr);
                }

                // Packs the rows into a single object under DATA_PROTECTION_POLICY_TABLE. The loop
                // after it copies every policy attribute onto that object, so one object carries
                // both the table and the policy's own fields.
                instanceData = Util.convertGtObjectListToGtObject(objectList,
                    DATA_PROTECTION_POLICY_TABLE);
                GtAttrList list = ((GtObject) res.get(0)).getAttrList();
                for( int i = 0; i < list.size(); i++ )
                    instanceData.addAttr((GtAttr)list.elementAt(i));
            }
        }
        catch (Exception e)
        {
            // The exception is passed through processException before it is shown, and execution
            // continues to the null check.
            Exception e1 = processException(e);
            GwtDialog.exceptionDialog(getServiceProvider(), e1);
        }

        // Without a table there is nothing to draw, so the map is not built.
        if (instanceData == null)
        {
            return null;
        }

        // Container for the map description. Its value is an attribute list holding "node_list"
        // and "edge_list".
        GtAttr attr = new GtAttr("map_display", 9);
        GtAttrList al = new GtAttrList();
        GtValueList nodeList = new GtValueList();
        GtAttr policyActionsAttr = instanceData.getAttrList().findAttr(DATA_PROTECTION_POLICY_TABLE);
        GtValueList policyActionsValueList = policyActionsAttr.getValueList();

        // column counts changes of predecessor and is reset to 1 before each source node. prev
        // holds the previous row's predecessor name.
        int column = 1;
        String prev = "";
        GtValueList edgeList = new GtValueList();
        // Predecessor lookup by action name for the edges. It is built from the same rows as the
        // table.
        HashMap<String, GtObject> map = getHashMapForObjects("name", objectList);
        // Maps each node name to its level, where a level is the predecessor's level plus one.
        // Example: a VBA backup "b" with no predecessor puts Data at 1 and "b" at 2. A clone "c"
        // whose previous is "b" gets 3, giving object types a1, a2 and a3.
        HashMap<String, Integer> levelMap = new HashMap<String, Integer>();

        for(int i = 0; i < policyActionsValueList.size(); i++)
        {
            GtValue value = (GtValue) policyActionsValueList.get(i);
            String actionType = value.getAttrListValue().getSingleValueForAttr("action type").toString();
            // Each VBA backup row adds a Data source node at level 1, ahead of its own action
            // node, so that the no-predecessor branch below can attach to it.
            if(actionType.equals(VMWARE_BACKUP_ACTION))
            {
                //For VBA action, we should point previous to Data node
                column = 1;
                nodeList.add(getNodeData(DATA, DATA, STATUS_GREEN, OBJECT_TYPE_PREFIX_A + column,
                    POWER_STATE_ON, CONNECTED, null));
                levelMap.put(DATA, new Integer(column));
            }else if(actionType.equals("VBA checkpoint discover"))
            {
            	//For VBA Checkpoint Discover action, we should point previous to VBA Hosts node
            	column = 1;
                // A checkpoint discover row gets a VBA Hosts source node at level 1 in the same
                // way.
                nodeList.add(getNodeData(VBA_HOSTS, VBA_HOSTS, STATUS_GREEN, OBJECT_TYPE_PREFIX_A + column,
                    POWER_STATE_ON, CONNECTED, null));
                levelMap.put(VBA_HOSTS, new Integer(column));
            }

            GtAttrList valueAttr = value.getAttrListValue();

            String previousValue =
    valueAttr.findSingleValueForAttr("previous").getStringValue();

            // column advances only when this row's predecessor differs from the previous row's.
            // Consecutive actions that share a predecessor keep the same column.
            if (!prev.equals(previousValue))
            {
                column++;
            }

            String policyActionName = valueAttr.findSingleValueForAttr("name").getStringValue();

            // The action node's label is its destination pool. A checkpoint discover action
            // without a pool shows CHECKPOINTS, and any other action without a pool shows an empty
            // label.
            GtValue destPoolValue = valueAttr.findSingleValueForAttr("destination pool");
            String destPool = "";
            if(destPoolValue != null)
            	destPool = destPoolValue.getStringValue();
            else if(actionType.equals("VBA checkpoint discover"))
            	destPool = CHECKPOINTS;
            
            String enabledstr = valueAttr.findSingleValueForAttr("enabled").getStringValue();

            String policyActionType = valueAttr.findSingleValueForAttr("action type").getStringValue();

            // The action counts as enabled only when the string is exactly "Yes". This choice
            // drives the node's power state and the edge background.
            boolean enabled = enabledstr.equals("Yes");

            prev = previousValue;

            // The predecessor is found only when it names another action in this policy.
            // DASH_VALUE or an unknown name leads to the else branch.
            GtObject prevObj = (GtObject) map.get(prev);

            if(prevObj != null)
            {
                String startNode = prevObj.getAttrList().findSingleValueForAttr("name").
                getStringValue();
                
                // A predecessor that has not been placed yet counts as level 0, so the current
                // action gets level 1.
                Integer level = (Integer)levelMap.get(startNode);
                if(level == null)
                    level = 0;
                levelMap.put(policyActionName, (level.intValue() + 1));
                edgeList.add(getEachRelation(startNode, policyActionName, policyActionName,
                    policyActionType, GEdge.STANDARD, enabled, valueAttr));
            } else {
                // Without a predecessor, VBA backup actions hang from Data and checkpoint discover
                // actions hang from VBA Hosts, one level below them. These root edges are always
                // drawn enabled. Other action types without a predecessor get no edge.
                if(actionType.equals(VMWARE_BACKUP_ACTION)){
            		levelMap.put(policyActionName, (levelMap.get(DATA) + 1));
                    edgeList.add(getEachRelation(DATA, policyActionName, policyActionName,
                        policyActionType, GEdge.STANDARD, true, valueAttr));
                } else if(actionType.equals("VBA checkpoint discover")){
            		levelMap.put(policyActionName, (levelMap.get(VBA_HOSTS) + 1));
                    edgeList.add(getEachRelation(VBA_HOSTS, policyActionName, policyActionName,
                        policyActionType, GEdge.STANDARD, true, valueAttr));
                }
            }

            // The node id is the action name and the displayed text is the destination pool. The
            // object type is the prefix plus the level worked out above.
            GtValue nodeValue = getNodeData(policyActionName, destPool, STATUS_GREEN,
                OBJECT_TYPE_PREFIX_A + levelMap.get(policyActionName),
                enabled== true ? POWER_STATE_ON : POWER_STATE_OFF, CONNECTED, valueAttr);

            nodeList.add(nodeValue);

        }

        GtAttr nodeAttr = new GtAttr("node_list", 9);

        // The node list and edge list are added only when they are non-empty. A policy without
        // actions produces a map_display with an empty attribute list.
        if (nodeList != null && nodeList.size() > 0)
        {
            nodeAttr.addValueList(nodeList);
            al.addAttr(nodeAttr);
        }

        GtAttr edgeAttr = new GtAttr("edge_list", 9);

        if (edgeList != null && edgeList.size() > 0)
        {
            edgeAttr.addValueList(edgeList);
            al.addAttr(edgeAttr);
        }

        attr.addValue(new GtValue(al));
        instanceData.addAttr(attr);
        // Stores the result as this node's data. identifyNodeInParentFolder reads it back later.
        setNodeData(instanceData);
        return instanceData;
    }

    /**
     * Builds one map node entry with id, displayed name, status, object type, power state and
     * connection state. When valueAttr is given, the action's more_info is appended for tooltips;
     * the source nodes pass null and get none.
     */
    private GtValue getNodeData(String nodeName,
        String displayName,
        String status,
        String objectType,
        String powerState,
        String connectionState,
        GtAttrList valueAttr)
    {
        GtValue nodeListValue = new GtValue(9);
        GtAttrList nodeValueAttrList = new GtAttrList();

        nodeValueAttrList.add(new GtAttr("node_id",
                new GtValue(nodeName)));
        nodeValueAttrList.add(new GtAttr("name",
                new GtValue(" " + displayName)));
        nodeValueAttrList.add(new GtAttr("status",
                new GtValue(status)));
        nodeValueAttrList.add(new GtAttr("object_type",
                new GtValue(objectType)));
        nodeValueAttrList.add(new GtAttr("power-state",
                new GtValue(powerState)));
        nodeValueAttrList.add(new GtAttr("connection-state",
                new GtValue(connectionState)));
        if(valueAttr != null)
            nodeValueAttrList.add(getMoreInfo(valueAttr));
        nodeListValue.setAttrListValue(nodeValueAttrList);

        return nodeListValue;

    }

    /**
     * Collects the action's fields into a "more_info" list in a fixed order, skipping any that are
     * absent. The name comes first under an empty label. getToolTip and the edge-label tooltip
     * drop or use index 0 on the assumption that it is the name, so this entry must stay first.
     */
    public GtAttr getMoreInfo(GtAttrList valueAttr)
    {
        GtAttr moreInfoAttr =
            new GtAttr("more_info");
        moreInfoAttr.setType(9);
        GtValueList list = new GtValueList();

        addMoreInfoValue(valueAttr,
            list, "", "name",
            "string");

        addMoreInfoValue(valueAttr,
            list, NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_DISP_TYPE,
            "action type",
            "string");

        addMoreInfoValue(valueAttr,
            list, NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_DISP_ENABLED,
            "enabled",
            "string");

        addMoreInfoValue(valueAttr,
            list, NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_DISP_CONCURRENT,
            "concurrent", "string");

        addMoreInfoValue(valueAttr,
            list,NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_DISP_PARALLELISM,
            "action parallelism",
            "Integer");

        addMoreInfoValue(valueAttr,
            list, NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_DISP_RETRIES,
            "action retries",
            "Integer");

        addMoreInfoValue(valueAttr,
            list,NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_DISP_BROWSEPOLICY,
            "browse policy","string");

        addMoreInfoValue(valueAttr,
            list, NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_DISP_SRCPOOL,
            "source pool", "string");

        addMoreInfoValue(valueAttr,
            list, NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_DISP_DESTPOOL,
            "destination pool", "string");

        addMoreInfoValue(valueAttr,
            list,NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_DISP_SRCSTORAGENODES,
            "source storage nodes", "string");

        addMoreInfoValue(valueAttr,
            list, NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_DISP_DESTSTORAGENODES,
            "destination storage nodes",
            "string");

        moreInfoAttr.addValueList(list);
        return moreInfoAttr;
    }

    /**
     * Adds one entry when the action has a value for key. The entry is a value wrapping an
     * attribute named by the label, whose text is "label: value", e.g. a retries value of 3 gives
     * the retries label, then ": 3". Only the value types "Integer" and "string" produce an entry;
     * any other type adds nothing.
     */
    private void addMoreInfoValue(GtAttrList valueAttr,
        GtValueList list, String attribute,
        String key, String valueType)
    {
        GtValue value = valueAttr.findSingleValueForAttr(key);
        if(value != null)
        {
            // "Integer" reads the value through getIntValue and "string" through getStringValue.
            // The two spellings must match the callers exactly.
            if(valueType.equals("Integer"))
                list.add(new GtValue(new GtAttr(attribute,
                    new GtValue(attribute + ": " + value.getIntValue()))));
            else
                if(valueType.equals("string"))
                    list.add(new GtValue(new GtAttr(attribute,
                        new GtValue(attribute + ": " + value.getStringValue()))));
        }
    }

    /**
     * Builds one edge from nodeName1 to nodeName2, labelled with the action name. The image
     * depends on the action type, and the background is white for enabled actions and
     * disabled_gray otherwise.
     */
    private GtValue getEachRelation(String nodeName1, String nodeName2,
        String dppActionName, String dppActionType, int arrow, boolean enabled, GtAttrList valueAttr)

    {
        GtValue edgeListValue = new GtValue();
        GtAttrList edgeValueAttrList = new GtAttrList();

        edgeValueAttrList.add(new GtAttr("source_node",
                new GtValue(nodeName1)));
        edgeValueAttrList.add(new GtAttr("target_node",
                new GtValue(nodeName2)));
        edgeValueAttrList.add(new GtAttr("arrow", new GtValue(arrow))); 
        // Three action types have their own image. Every other type, clone included, uses the
        // clone action image, and updateMeta's legend lists the same image names.
        if(dppActionType.equals(VMWARE_BACKUP_ACTION))
            edgeValueAttrList.add(new GtAttr("Image", new GtValue("dpp_vbaaction")));
        else if(dppActionType.equals("VBA checkpoint backup"))
            edgeValueAttrList.add(new GtAttr("Image", new GtValue("dpp_cpbackupaction")));
        else if(dppActionType.equals("VBA checkpoint discover"))
            edgeValueAttrList.add(new GtAttr("Image", new GtValue("dpp_cpdiscoveraction")));
        else
        	edgeValueAttrList.add(new GtAttr("Image", new GtValue("dpp_cloneaction")));
        edgeValueAttrList.add(new GtAttr("color", new GtValue("black")));
        edgeValueAttrList.add(new GtAttr("background_color", new GtValue(enabled  ? "white" : "disabled_gray")));
        edgeValueAttrList.add(new GtAttr("display_text",
            new GtValue(dppActionName)));

        if(valueAttr != null)
            edgeValueAttrList.add(getMoreInfo(valueAttr));
        edgeListValue.setAttrListValue(edgeValueAttrList);

        return edgeListValue;
    }

    
    
    public String getPolicy()
    {
        return dataProtectionPolicyName;
    }

    public String getPreferencesKey()
    {
        // Preferences are stored under the parent policy node's key, not one per leaf.
        return "ConfigNWDataProtectionPolicyNode/"
            + NetWorkerConstants.GTV_NSRTYPE_DATA_PROTECTION_POLICY_PL;
    }

    public BasicAction[] detailsActionsToEnable()
    {
        // Every details action is offered for enabling.
        return getDetailsActions();
    }

    /**
     * Clears the selected name and resource id arrays and fills them from the stored node data
     * only when its name matches this node's name. The node itself is returned in both cases.
     * getDetailsInstanceObject must have stored node data first.
     */
    public RapResourceNode identifyNodeInParentFolder()
    {
        attrNameSelected = null;
        attrResidSelected = null;

        GtAttrList al = getNodeData().getAttrList();
        if( getNodeName().equals(al.getSingleValueForAttr(
                    "name").getStringValue()))
        {
            // A single-element selection: the policy's attribute list, its name attribute and its
            // resource identifier.
            resAttributes = new GtAttrList[] { al } ;
            attrNameSelected = new GtAttr[] {al.getAttr(
                    "name") };
            attrResidSelected = new GtAttr[] {al.getAttr(
                    "resource identifier") };
        }
        return this;
    }
   
    public boolean notifyOnMouseClick()
    {
    	// Asks to be told about mouse clicks, which arrive as the click commands handled in
    	// DPPMappingGtAction.
    	return true;
    }
    
    /**
     * Answers map panel commands. Tooltip commands are answered with HTML text. Right clicks and
     * map-panel clicks are answered with a sorted popup action array. Panel clicks only update
     * which actions are enabled.
     */
    public class DPPMappingGtAction extends BasicGtAction
    {
        public DPPMappingGtAction()
        {
            super("tooltip action", null);
        }

        public void gtActionPerformed(GtActionEvent e)
        {
            String command = e.getCommand();
            Object o = e.getData();
            if(command.equals("mapping_edge_tooltip") )
            {
                if(o instanceof java.util.Map)
                {                    
                    Map<String, GNode> map = (Map)o;
                    // The edge tooltip is titled with the target node's id, which for action nodes
                    // is the action name. Its body is the target's more_info without the first,
                    // name, entry.
                    GNode gnode =  map.get("target_node");;
                    String [] strs = new String[]{gnode.getNodeId()};
                    e.respond(getToolTip(gnode.getMoreInfo(), GstMessageFormat.format(I18N.JI18N(100059, "Action: {0}"), strs), true));
                }
            }else if(command.equals("mapping_node_tooltip"))
            {
                // The node tooltip shows only the node's display name, trimmed of the leading
                // space getNodeData adds, as the pool.
                GNode gnode = (GNode)o;
                String[] strs = new String[1];
                strs[0] = gnode.getDisplayName().trim();
                e.respond(GstMessageFormat.format(I18N.JI18N(100060, "Pool: {0}"),strs));
            }else if(command.equals("mapping_edge_label_tooltip"))
            {

                // The title comes from the first more_info entry, but only when the list holds
                // more than one entry; otherwise the title is a single space.
                GtValueList moreInfo = (GtValueList) o;
                GtAttrList moreInfoAttrList =  (moreInfo != null && moreInfo.size() > 1) ?
                        ((GtValue) moreInfo.get(0)).getAttrListValue() : null;
                GtAttr nameAttr = moreInfoAttrList != null ?
                        (GtAttr)moreInfoAttrList.firstElement() : null;
                        String  name = nameAttr != null ? 
                        		"Action: " + GtAttr.firstStringValue(nameAttr) : " ";
                  
                // A null list gets no response.
                if(moreInfo != null )
                  e.respond(getToolTip(moreInfo, name, true));
                // first one is name, which is filtered out, since its name is also used in parent label, to avoid duplicate info
            }else if(command.equals("mapping_right_click") || command.equals("mapPanelClicked"))
            {
                // The popup holds the six map view actions followed by New, Properties, Copy,
                // Start and Refresh. All of them are enabled and tied to this leaf's selection
                // manager and service provider before sorting.
                ArrayList<BasicAction> actions = getMapActions();
                actions.add(getRootNode().getDetailsActionForNode(ConfigNWDataProtectionPolicyLeaf.class,
            		RapResourceNewAction.class));
                actions.add(getRootNode().getDetailsActionForNode(ConfigNWDataProtectionPolicyLeaf.class,
                		RapResourcePropertiesAction.RapResourcePropertiesActionFromParent.class));
                actions.add(getRootNode().getDetailsActionForNode(ConfigNWDataProtectionPolicyLeaf.class,
                		ConfigDPPCopyActionFromParent.class));
                actions.add(getRootNode().getDetailsActionForNode(ConfigNWDataProtectionPolicyLeaf.class,
                		ConfigNWDataProtectionPolicyNode.ConfigPolicyStartAction.class));
                actions.add(getRootNode().getDetailsActionForNode(ConfigNWDataProtectionPolicyLeaf.class,
                		ConfigNWDataProtectionPolicyNode.ConfigDPPRefreshAction.class));

                for(int i=0;i<actions.size();i++ ) {
                    BasicAction a = actions.get(i);
                    a.setEnabled(true);
                    a.setSelectionManager(ConfigNWDataProtectionPolicyLeaf.this.getSelectionManager());
                    a.setServiceProvider(ConfigNWDataProtectionPolicyLeaf.this.getServiceProvider());
                }
                BasicAction[] a = new BasicAction[actions.size()];
                actions.toArray(a);
                Sort.sort(a, BasicAction.SORT_POPUPMENU);
                GActionMenu.doProxyReplacement(a, true);
                // Runs after the loop enables everything, so a pending policy's Start action ends
                // up disabled in the popup.
                handleSelection(command);
                e.respond(a);
            }else if(command.equals("panelClicked"))
            {
            	handleSelection(command);
            }
        }
    }
    
    void enableDisableStartPolicy()
    {
    	// Start is enabled only when the policy is not pending. An error state alone does not
    	// disable it.
    	enableDisableActionList(!isPolicyPending, new BasicAction[]{
    		getRootNode().getDetailsActionForNode(this.getClass(),
    		ConfigNWDataProtectionPolicyNode.ConfigPolicyStartAction.class)});
    }
    
    /**
     * A plain panel click updates Start and disables all six map actions. A map right click or
     * map-panel click only updates Start, leaving the map actions enabled.
     */
    private void handleSelection(String command)
    {
    	if(command.equals("panelClicked"))
        {
    		ArrayList<BasicAction> mapActions = getMapActions();
    		enableDisableStartPolicy();
    		enableDisableActionList(false, (BasicAction []) mapActions.toArray(new BasicAction[mapActions.size()]));
        }else if(command.equals("mapping_right_click") || command.equals("mapPanelClicked"))
        {
        	enableDisableStartPolicy();
        }
    }
    
    /**
     * Builds HTML with the name in bold, a rule, then a table of the more_info entries. Each
     * entry's first attribute value is re-wrapped as a "name" attribute for GNodeRenderer. With
     * isNameInList set, index 0 is skipped because the title already shows the name.
     */
    public String getToolTip(GtValueList moreInfo, String name, boolean isNameInList)
    {
        StringBuffer tip = new StringBuffer();
        tip.append("<html><b>");
        tip.append(name);
        tip.append("</b><br><hr>");

        GtValueList toolTipValueList = new GtValueList();
        for(int i = 0; i < moreInfo.size(); i++)
        {
           // first one is name, which is filtered out, since its name is also used in parent label, to avoid duplicate info
            if(i == 0 && isNameInList)
                continue;
            // Only the first attribute of each entry is used, which for entries from
            // addMoreInfoValue is the "label: value" text.
            GtAttr attr = (GtAttr)((GtValue)moreInfo.get(i)).getAttrListValue().get(0);
            toolTipValueList.add(new GtValue(new GtAttr("name",GtAttr.firstValue(attr))));
        }
        tip.append(GNodeRenderer.valueListToHtmlTable(toolTipValueList, "name", 0x8, false));
        tip.append("</html>");
        return tip.toString();
    }
    
    /**
     * Returns the six map view actions in zoom in, zoom out, zoom area, fit, reset and overview
     * order, looked up from the root node by class.
     */
    public ArrayList<BasicAction> getMapActions()
    {
        ArrayList<BasicAction> actions = new ArrayList<BasicAction>();
        actions.add(getRootNode().getDetailsActionForNode(this.getClass(),
        	    DPPMappingZoomInAction.class));
        actions.add(getRootNode().getDetailsActionForNode(this.getClass(),
        	    DPPMappingZoomOutAction.class));
        actions.add(getRootNode().getDetailsActionForNode(this.getClass(),
        	    DPPMappingZoomAreaAction.class));
        actions.add(getRootNode().getDetailsActionForNode(this.getClass(),
        	    DPPMappingFitContentAction.class));
        actions.add(getRootNode().getDetailsActionForNode(this.getClass(),
        	    DPPMappingResetAction.class));
        actions.add(getRootNode().getDetailsActionForNode(this.getClass(),
        	    DPPMappingOverviewAction.class));
        return actions;
    }
    

    // switch the map overview off when a node of another kind gets selected
    public void nodeDeselected(NavigationNode selectingNode)
    {
    	super.nodeDeselected(selectingNode);
    	
    	// Moving to another policy leaf keeps the overview. Selecting any other kind of node, or
    	// none, turns it off.
    	if(selectingNode == null || !(selectingNode instanceof ConfigNWDataProtectionPolicyLeaf)) 
    		updateMeta(this, "overview", new GtValue(false), false);
    }
    
    /**
     * Sends one map_display meta update holding key and value to the node's panel. The overview
     * form also hides the tab display and adds a legend that maps labels to the same image names
     * the nodes and edges use. Nothing is sent when the node has no panel.
     */
    private static void updateMeta(ConfigNWDataProtectionPolicyLeaf node, String key, GtValue value, boolean isOverview)
    {
    	GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr(key, value));
        
        if(isOverview)
        {
	        // Overview mode hides the display tab.
	        al.addAttr(new GtAttr("display_show_tab", new GtValue(false)));
	        GtAttr  legendLabel = new GtAttr(DATA, new GtValue("dpp_data"));
	        GtAttr  legendLabel1 = new GtAttr(VBA_HOSTS, new GtValue("dpp_vba"));
	        GtAttr  legendLabel2 = new GtAttr(CHECKPOINTS, new GtValue("dpp_checkpoint"));
	        GtAttr  legendLabel3 = new GtAttr(NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_DISP_DESTPOOL, new GtValue("dpp_destpool"));
	        GtAttr  legendLabel4 = new GtAttr(VMWARE_BACKUP_ACTION 
	        		+ LEGEND_ACTION_STR, new GtValue("dpp_vbaaction"));
	        GtAttr  legendLabel5 = new GtAttr(NetWorkerConstants.GTA_OBJ_DATA_PROTECTION_CLONEACTION 
	        		+ LEGEND_ACTION_STR, new GtValue("dpp_cloneaction"));
	        GtAttr  legendLabel6 = new GtAttr("VBA checkpoint discover" 
	        		+ LEGEND_ACTION_STR, new GtValue("dpp_cpdiscoveraction"));
	        GtAttr  legendLabel7 = new GtAttr("VBA checkpoint backup" 
	        		+ LEGEND_ACTION_STR, new GtValue("dpp_cpbackupaction"));
	        // Eight legend entries: three source labels, the destination pool label and four
	        // action labels. Each one names the image shown for it.
	        GtAttr legendLabelAttr = new GtAttr("display_legend");
	        legendLabelAttr.setType(9);
	        GtAttrList legendList = new GtAttrList();
	        legendList.add(legendLabel);
	        legendList.add(legendLabel1);
	        legendList.add(legendLabel2);
	        legendList.add(legendLabel3);
	        legendList.add(legendLabel4);
	        legendList.add(legendLabel5);
	        legendList.add(legendLabel6);
	        legendList.add(legendLabel7);
	        legendLabelAttr.addValue(new GtValue(legendList));
	        al.addAttr(legendLabelAttr);
        }
        GtAttr attr = new GtAttr("map_display", new GtValue(al) );
        // The panel may be null, e.g. before the details pane exists, in which case the update is
        // dropped.
        GtObjectPanel panel = node.getPanel();
        if(panel != null)
            panel.updateMeta(attr);
    }
    
    public static class DPPMappingZoomInAction extends BasicAction
    {
        public DPPMappingZoomInAction()
        {
                // Placed in the View menu and in the popup. Each map action that follows takes the
                // next slot in both menus.
                super(I18N.JI18N(67478, "Zoom In"), null,
	                    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60, 30), null,
	                    new MenuLocation(40, 40));
        }

        public void performAction(ActionEvent event)
        {
            // Assumes the current selection is a policy leaf; any other selection fails the cast.
            // It sends zoom_in as the "zoom" key.
            updateMeta((ConfigNWDataProtectionPolicyLeaf)getSelection(), "zoom",
                new GtValue("zoom_in"), false);
        }
        
        public KeyStroke getAccelerator()
        {
           // Ctrl+plus. Zoom out, fit and reset use Ctrl with minus, 0 and R.
           return KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_DOWN_MASK);
        }
        
    }
    
    public static class DPPMappingZoomOutAction extends BasicAction
    {
        public DPPMappingZoomOutAction()
        {
                super(I18N.JI18N(67479, "Zoom Out"), null,
	                    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60, 40), null,
	                    new MenuLocation(40, 50));
        }

        public void performAction(ActionEvent event)
        {
        	// Same "zoom" key as zoom in, with the value zoom_out.
        	updateMeta((ConfigNWDataProtectionPolicyLeaf)getSelection(), "zoom",
                    new GtValue("zoom_out"), false);
        }
        
        public KeyStroke getAccelerator()
        {
           return KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK);
        }
    }
    
    public static class DPPMappingZoomAreaAction extends BasicAction
    {
        public DPPMappingZoomAreaAction()
        {
                super(I18N.JI18N(67480, "Zoom Area"), null,
	                    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60, 50), null,
	                    new MenuLocation(40, 60));
        }

        public void performAction(ActionEvent event)
        {
            // Sends zoom_area as true, with no legend or overview change.
            updateMeta((ConfigNWDataProtectionPolicyLeaf)getSelection(), "zoom_area",
                new GtValue(true), false);

        }
        
    }
    
    public static class DPPMappingFitContentAction extends BasicAction
    {
        public DPPMappingFitContentAction()
        {
                super(I18N.JI18N(67481, "Fit Content"), null,
	                    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60, 60), null,
	                    new MenuLocation(40, 70));
        }

        public void performAction(ActionEvent event)
        {
        	// Sends fit_content as true.
        	updateMeta((ConfigNWDataProtectionPolicyLeaf)getSelection(), "fit_content",
                    new GtValue(true), false);

        }
        public KeyStroke getAccelerator()
        {
           return KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK);
        }
        
    }
    
    public static class DPPMappingResetAction extends BasicAction
    {
        public DPPMappingResetAction()
        {
                super(I18N.JI18N(3678, "Reset"), null,
	                    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60, 65), null,
	                    new MenuLocation(40, 80));
        }

        public void performAction(ActionEvent event)
        {
            // Sends reset_to_default as true.
            updateMeta((ConfigNWDataProtectionPolicyLeaf)getSelection(), "reset_to_default",
                    new GtValue(true), false);

        }
        public KeyStroke getAccelerator()
        {
           return KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
        }
        
    }
    
    public static class DPPMappingOverviewAction extends BasicAction
    {
        public DPPMappingOverviewAction()
        {
                super(I18N.JI18N(67741, "Overview"), null,
	                    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 60, 70), null,
	                    new MenuLocation(40, 90));
        }

        public void performAction(ActionEvent event)
        {
            // The only map action that passes isOverview true, so the legend and tab settings
            // travel with it. nodeDeselected later sends false under the same key.
            updateMeta((ConfigNWDataProtectionPolicyLeaf)getSelection(), "overview",
                    new GtValue(true), true);

        }
        public KeyStroke getAccelerator()
        {
           return KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK);
        }
        
        public boolean hasEllipsis()
        {
          // The menu label is shown with an ellipsis.
          return true;
        }
    }
}
