package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourceNode.RapResourceEditColumnAction.COLUMN_OP_TYPE;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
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
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.CalendarFieldGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.CheckBoxGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.RadioButtonGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.Format;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Fields such as instance, meta, showList, diagnosticMode and objectCount, and helpers such as
 * performRapQuery and updateResource, are not declared here and come from the superclass chain.
 */
public class ConfigNWCloneNode extends NetWorkerResourceNode
{
	/**
	 * Key under which addTaskToClone keeps the task's resource identifier inside the clone's
	 * attribute list, so one row carries both ids; getCloneAndTaskResources and commitChanges copy
	 * it back as "resource identifier" when addressing the task, and customizeForCopy strips it.
	 */
	private final static String TASK_RES_ID = "task res id";
	
	/**
	 * Paths into the clone dialog meta: the entries in the general tab are the component
	 * descriptors that receive domain attributes copied from cloneMeta in
	 * getResourceEditorMetaAndInstance.
	 */
	private final static String GTP_CLONE_NAME = "/display_desc/attribute_display/components/general/components/identity_panel/components/name";
	private final static String GTP_CLONE_BROWSE_POLICY = "/display_desc/attribute_display/components/general/components/index_management_panel/components/browse policy";
	private final static String GTP_CLONE_RETENTION_POLICY = "/display_desc/attribute_display/components/general/components/index_management_panel/components/retention policy";
	private final static String GTP_CLONE_DEST_POOL = "/display_desc/attribute_display/components/general/components/data_target_panel/components/destination pool";
	private final static String GTP_CLONE_DEST_SN = "/display_desc/attribute_display/components/general/components/storage_node_panel/components/destination storage node";
	private final static String GTP_CLONE_SOURCE_SN = "/display_desc/attribute_display/components/general/components/storage_node_panel/components/source storage node";
	private final static String GTP_CLONE_FORCE = "/display_desc/attribute_display/components/general/components/data_target_panel/components/force";
	private final static String GTP_CLONE_SN_PANEL = "/display_desc/attribute_display/components/general/components/storage_node_panel/components";
	/**
	 * Paths into cloneMeta, the resource meta, where the allowed values for each field are listed;
	 * they are read, not changed.
	 */
	private final static String GTP_CLONE_BROWSE_POLICY_DOMAIN = "/display_desc/attribute_display/components/Miscellaneous/components/browse policy/domain";
	private final static String GTP_CLONE_RETENTION_POLICY_DOMAIN = "/display_desc/attribute_display/components/Miscellaneous/components/retention policy/domain";
	private final static String GTP_CLONE_SOURCE_POOL_DOMAIN = "/display_desc/attribute_display/components/Miscellaneous/components/source pools/domain";
	private final static String GTP_CLONE_DEST_POOL_DOMAIN = "/display_desc/attribute_display/components/Miscellaneous/components/destination pool/domain";
	private final static String GTP_CLONE_DEST_SN_DOMAIN = "/display_desc/attribute_display/components/Miscellaneous/components/destination storage node/domain";
	private final static String GTP_CLONE_SOURCE_SN_DOMAIN = "/display_desc/attribute_display/components/Miscellaneous/components/source storage node/domain";
	private final static String GTP_CLONE_GROUP_DOMAIN = "/display_desc/attribute_display/components/Miscellaneous/components/groups/domain";
	private final static String GTP_CLONE_FORCE_DOMAIN = "/display_desc/attribute_display/components/Miscellaneous/components/force/domain";
	/**
	 * Value of the save set selection radio group, set to the ssid choice by processMeta when the
	 * instance already has ssids.
	 */
	private final static String GTP_CLONE_SS_SELECTION_PANEL = "/display_desc/attribute_display/components/saveset_selection/components/saveset_selection_panel/select";
	
	/**
	 * Filters over the table rows built by resetCloneTables: each picks the name of every row
	 * whose checkbox flag is true, so unchecked rows are dropped when the clone is saved.
	 */
	private final static String GTP_CLONE_GROUP_SELECTED = "/groups/group_name[group_selected=true]";
	private final static String GTP_CLONE_CLIENT_SELECTED = "/clients/client_name[client_selected=true]";
	private final static String GTP_CLONE_POOL_SELECTED = "/source pools/pool_name[pool_selected=true]";

	private final static String GTP_DIALOG_TITLE = "display_desc/object_display/display_name";
	
	/**
	 * Resource meta loaded by getResourceEditorMetaAndInstance; resetCloneTables reads the group
	 * and source pool domains from it, so it must be loaded before processInstance or a reset
	 * runs.
	 */
	protected GtObject cloneMeta;
	
	private final static String SCHEDULE_EXEC = "exec";
	private final static String SCHEDULE_SKIP = "skip";
	
	/**
	 * A month plan has 31 tokens laid out seven per line (7+7+7+7+3), the same layout
	 * getActionString writes; this default runs only on day 1.
	 */
	private final static String DEFAULT_CLONE_SCHEDULE_MONTH = "exec skip skip skip skip skip skip\n" +
	"skip skip skip skip skip skip skip\n" +
	"skip skip skip skip skip skip skip\n" +
	"skip skip skip skip skip skip skip\n" +
	"skip skip skip";
	
	/**
	 * Every day set to exec, used when the select-all box is checked while the period is not
	 * "Week".
	 */
	private final static String SELECTED_CLONE_SCHEDULE_MONTH = "exec exec exec exec exec exec exec\n" +
	"exec exec exec exec exec exec exec\n" +
	"exec exec exec exec exec exec exec\n" +
	"exec exec exec exec exec exec exec\n" +
	"exec exec exec";
	
	private final static String UNSELECTED_CLONE_SCHEDULE_MONTH = "skip skip skip skip skip skip skip\n" +
	"skip skip skip skip skip skip skip\n" +
	"skip skip skip skip skip skip skip\n" +
	"skip skip skip skip skip skip skip\n" +
	"skip skip skip";
	
	/**
	 * Week plans have seven tokens, one per weekday slot of the actions array.
	 */
	private final static String SELECTED_CLONE_SCHEDULE_WEEK = "exec exec exec exec exec exec exec";
	
	private final static String UNSELECTED_CLONE_SCHEDULE_WEEK = "skip skip skip skip skip skip skip";
	
	private final static String DEFAULT_CLONE_SCHEDULE_WEEK = "exec skip skip skip skip skip skip";
	
	private final static String DISABLED_CLONE_SCHEDULE_WEEK = "skip skip skip skip skip skip skip";
	
	private final static String CLONE_IMAGE = "i_table_clone_16";
	
	/**
	 * "Week" or "Month"; decides whether the first 7 or all 31 slots of actions are shown and
	 * written. Comparisons are case-insensitive in processEvent but case-sensitive in
	 * updateCalendarData, setLevel, getLevel and getActionString.
	 */
	private String period;
	/**
	 * Day last clicked in the calendar, 1-based, as passed by the calendar click event.
	 */
	private int selectedDay;
	/**
	 * Offset added to a week day number before taking it modulo 7 in getLevel and setLevel.
	 */
	private int firstDay;
	/**
	 * One exec or skip token per day slot; setupActions fills all 31, and week mode uses only the
	 * first seven.
	 */
	private String [] actions = new String[31];
	/**
	 * Calendar value rebuilt by updateCalendarData from actions; resetCalendar and
	 * resetCalendarInstance hand it to the panel and the resource instance.
	 */
	private GtAttr calendarAttribute;
	
    public ConfigNWCloneNode()
    {
    }

    public ConfigNWCloneNode(String serverName, RootNavigationNode rootNode, ServiceProvider provider)
    {
		super(serverName, "NSR clone", NetWorkerConstants.GTV_NSRTYPE_CLONE_PL, "i_tree_clone_16", rootNode, provider);
    }
    
    public ConfigNWCloneNode(String serverName, String resourceType, String nodeName, String iconName, RootNavigationNode rootNode, ServiceProvider provider)
    {
		super(serverName, resourceType, nodeName, iconName, rootNode, provider);
    }
    
    /**
     * The two actions returned are looked up on the root node by this node's class; a missing
     * registration leaves a null entry in the array.
     */
    public BasicAction [] nodeActionsToEnable() 
    {
    	// these are the actions that are in the menu bar on the child nodes
    	BasicAction [] actions = new BasicAction[2];
        actions[0] = (BasicAction) getRootNode().getNodeActionForNode(getClass(), RapResourceNewAction.class);
        actions[1] = (BasicAction) getRootNode().getNodeActionForNode(getClass(), TableGtAttrDisplay.ChooseColumnsAction.class);
        return actions;
    }
    
    /**
     * Action classes offered for the details table, including the clone-specific copy and run
     * actions defined at the end of this class.
     */
    public Class [] getDetailsActionClasses()
    {
    	Class [] classes = new Class[9];
    	classes[0] = RapResourceNewAction.class;
    	classes[1] = RapResourcePropertiesAction.class;
    	classes[2] = RapResourceDeleteAction.class;
    	classes[3] = ConfigCloneCopyAction.class;
    	classes[4] = NavigationNode.NodeRefreshAction.class;
    	classes[5] = ConfigCloneRunAction.class;
    	classes[6] = RapResourceEditColumnAction.class;
    	classes[7] = RapResourceAppendColumnAction.class;
    	classes[8] = RapResourceRemoveColumnAction.class;
    	return classes;
    }
    
	/**
	 * Kept so processInstance can tell whether the current edit is a column removal, in which case
	 * the selection tables are left as they are.
	 */
	private CloneResourceEditorListener currentListener;
	/**
	 * Wraps editing in a CloneResourceEditorListener that keeps the new-or-modify flag of the
	 * given listener; the incoming listener must be a ResourceEditorListener or the cast throws.
	 */
	protected GtActionListener updateRapResourceCallback(GtActionListener listener)
	{
		currentListener = new CloneResourceEditorListener(this, ((ResourceEditorListener) listener).isNewResource());
		return currentListener;
	}

	/**
	 * Example: clone "daily" gets task name "clone.daily"; the name and the action from
	 * convertToCloneTaskAction together identify the task belonging to a clone.
	 */
	public static String convertToCloneTaskName(String cloneName)
	{
		return("clone."+cloneName);	
	}
	
	/**
	 * Example: clone "daily" gives "NSR clone:daily"; queries and the matching loop in
	 * getDetailsInstanceObject require both name and action to agree.
	 */
	public static String convertToCloneTaskAction(String cloneName)
	{
		return ("NSR clone:"+cloneName);
	}
	
	/**
	 * A null list yields an empty list rather than null, so getTaskInstances can always attach the
	 * result to its query attribute.
	 */
	public static GtValueList convertToCloneTaskNames(GtValueList cloneNames)
	{
		GtValueList vl = new GtValueList();
		
		if (cloneNames == null)
			return vl;
		
		for(GtValue val : cloneNames)
		{
			 vl.addValue(new GtValue(convertToCloneTaskName(((GtValue)val).getStringValue())));
		}
		
		return vl;
		
	}	
	
	/**
	 * 
	 * This will query the client names
	 * 
	 * @return
	 */
	protected static GtValueList getClientNames(RapResourceNode node)
	{
		GtValueList clientNames = new GtValueList();
		
		try {
			
			GtAttrList showList = new GtAttrList();
	
			showList.addAttr(new GtAttr("name", new GtValue("string")));
			showList.addAttr(new GtAttr("backup type", new GtValue("string")));
			
			
			GtAttrList queryAttrs = null;
            
            GtObjectList res = node.performRapQuery("NSR client", queryAttrs, "networker/query_resources", showList);
			
			GtValueList vl = GtPath.newInstance().selectValues(res, "/name");
			
			for(GtValue val : vl)
			{
				if (!clientNames.contains(val))
				{
					clientNames.add(val);
				}
			}		
			
		} catch(Exception e) {
			Debug.println(e);
		}
		
		return clientNames;
	}
	
	/**
	 * 
	 * this will return the resource identifier attribute of a clone task
	 * 
	 * @param cloneName
	 * @return
	 * @throws Exception
	 */
	
	protected GtValue getTaskResId(String cloneName) throws Exception
	{
		GtAttrList showList = new GtAttrList();
		
		showList.addAttr(new GtAttr("resource identifier", new GtValue("string")));
		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("name", new GtValue(convertToCloneTaskName(cloneName))));
		queryAttrs.addAttr(new GtAttr("action", new GtValue(convertToCloneTaskAction(cloneName))));
		
        GtObjectList res = performRapQuery("NSR task", queryAttrs, "networker/query_resources", showList);
       
        if (res != null && res.size() > 0)
        {
            GtValue val = GtPath.newInstance().selectFirstValue(res.objectAt(0),"resource identifier");
            return val;
        }
                
        return null;
	}
	
	/**
	 * 
	 * This will query the task instance belonging to a clone instance
	 *
	 * @return GtObjectList
	 */
	protected GtObjectList getTaskInstances(GtValueList cloneNames) throws Exception
	{
		GtAttrList queryAttrs = new GtAttrList();
		
		GtAttr attr = new GtAttr("name");
		attr.addValueList(convertToCloneTaskNames(cloneNames));
		queryAttrs.addAttr(attr);
		
		GtAttrList wantedList = new GtAttrList();
		wantedList.addAttr(new GtAttr("name", new GtValue("string")));
		wantedList.addAttr(new GtAttr("action", new GtValue("string")));
		wantedList.addAttr(new GtAttr("status", new GtValue("string")));
		wantedList.addAttr(new GtAttr("job id", new GtValue("string")));
		wantedList.addAttr(new GtAttr("last start", new GtValue("string")));
		wantedList.addAttr(new GtAttr("last end", new GtValue("string")));
		wantedList.addAttr(new GtAttr("start time", new GtValue("string")));
		wantedList.addAttr(new GtAttr("interval", new GtValue("string")));
		wantedList.addAttr(new GtAttr("last message", new GtValue("string")));
		wantedList.addAttr(new GtAttr("autostart", new GtValue("string")));
		wantedList.addAttr(new GtAttr("period", new GtValue("string")));
		wantedList.addAttr(new GtAttr("plan", new GtValue("string")));
		
        GtObjectList res = performRapQuery("NSR task", queryAttrs, "networker/query_resources", wantedList);
		
		return res; 
	}	
		
	/**
	 * 
	 * This will create/modify the clone/task resources	 
	 * @param create - true if creating, false if modifying
	 * @throws Exception
	 */
	String [] createModifyClone(boolean create, GtAttrList al, COLUMN_OP_TYPE colEditType) throws Exception
	{
		GtObjectList ol = getCloneAndTaskResources(create, al,colEditType);
	
		for(int i=0; i<ol.size();i++)
		{
			processResult(ol.objectAt(i), meta);
		}
        
		
		String [] resids = new String [2];
		if (ol.size() > 0)
		{	
	        //this code will go through RAP so no content codes are used 
	        String resid = updateResource(create, ol.objectAt(0).getAttrList(), null);
	        resids[0] = resid;
		}
		
		
        
        if (ol.size() > 1)
        {
	        String resid = updateResource(create, ol.objectAt(1).getAttrList(), null);
	        resids[1] = resid;
        }
        
        
        return resids;
	        
	}
	
	
	/**
	 * 
	 * This creates the clone and task resources to be sent by RAP
	 * @param create
	 * @param al
	 * @return
	 * @throws Exception
	 */
	public GtObjectList getCloneAndTaskResources(boolean create, GtAttrList al, RapResourceEditColumnAction.COLUMN_OP_TYPE colEditType) throws Exception
	{
		GtPath gtpath = GtPath.newInstance();
		
		GtObjectList ol = new GtObjectList();
		
		GtAttrList clone = new GtAttrList();
		
		// The type attribute is always the first entry, which is why the size checks further down
		// compare against 1.
		clone.addAttr(new GtAttr("type", new GtValue("NSR clone")));
		
		GtAttr attr = al.getAttr("name");
		if (attr != null)
		{
			clone.addAttr(attr);
		}
		
		attr = al.getAttr("comment");
		if (attr != null)
		{
			clone.addAttr(attr);
		}
		
		attr = al.getAttr("browse policy");
		if (attr != null)
		{
			clone.addAttr(attr);
		}
		
		attr = al.getAttr("retention policy");
		if (attr != null)
		{
			clone.addAttr(attr);
		}
		
		attr = al.getAttr("destination pool");
		if (attr != null)
		{
			clone.addAttr(attr);
		}
		
		attr = al.getAttr("destination storage node");
		if (attr != null)
		{
			clone.addAttr(attr);
		}

		// Source storage node is sent only under the same condition under which getDetailsMetaInfo
		// and processMeta keep its field in the dialog.
		if (isNW762() && diagnosticMode)
		{
		attr = al.getAttr("source storage node");
			if (attr != null)
			{
				clone.addAttr(attr);
			}
		}
		
		attr = al.getAttr("force");
		if (attr != null)
		{
			clone.addAttr(attr);
		}
		
		attr = al.getAttr("maximum instances");
		if (attr != null)
		{
			clone.addAttr(attr);
		}
		
		
		// True when the clone selects save sets by ssid, false when it selects them by criteria
		// (groups, clients, pools, save sets, levels, start time).
		boolean selId = true;
		
		// In a full dialog edit the mode follows the radio selection in the save set selection
		// panel; the selection must have a first value or this line throws.
		if (colEditType == COLUMN_OP_TYPE.NO_OP)
		{
			//determine the saveset selection according to the action grid
			GtAttr selAttr = this.getResourceEditorDialog().getPanel().getSelection("saveset_selection_panel");
			selId = selAttr.getValueList().getFirstValue().getStringValue().equals(NetWorkerConstants.GTV_CLONE_MATCH_SSID);
		}	
		else
		{
			// In a column edit, any criteria column among the edited attributes switches the clone
			// to criteria mode.
			if ((al.getAttr("groups") != null) || (al.getAttr("clients") != null) || (al.getAttr("source pools") != null) || (al.getAttr("save sets") != null)
					|| (al.getAttr("levels") != null) || (al.getAttr("start time") != null))
			{
				selId = false;
			}
			else
			{
				// no criteria columns given, keep the selection the instance already uses
				GtValueList vl = instance.getAttrList().getValueListForAttr("ssids");
				selId = vl != null && vl.size() > 0;
			}
		}
		
		// In ssid mode the ssids attribute is sent as given; the empty criteria attributes below
		// are added for a full edit, or in a column edit only when ssids is among the edited
		// columns.
		if (selId)
		{
			attr = al.getAttr("ssids");		
			if (attr != null)
			{				
				clone.addAttr(attr);
			}
			
			if (colEditType == COLUMN_OP_TYPE.NO_OP || attr != null)
			{
				//we need to add in the criteria selection to null out the attribute which may or may not be set in instance
				clone.addAttr(new GtAttr("groups"));
				clone.addAttr(new GtAttr("clients"));
				clone.addAttr(new GtAttr("source pools"));
				clone.addAttr(new GtAttr("save sets"));
				clone.addAttr(new GtAttr("levels"));
				clone.addAttr(new GtAttr("start time", new GtValue("1 day ago")));
			}
			
		}	
		else
		{
			// In criteria mode an existing ssid list on the instance is overwritten with an empty
			// ssids attribute, so the two modes never remain set together.
			GtValueList vl = instance.getAttrList().getValueListForAttr("ssids");
			if (vl != null && vl.size() > 0)
			{
				clone.addAttr(new GtAttr("ssids", 6));
			}
			
			attr = al.getAttr("groups");
			if (attr != null)
			{
				GtAttr groups = null;
				// A removed column is passed on as received; otherwise the checkbox table is
				// reduced to the checked names, for example rows {true, Default} and {false,
				// Weekly} give groups = [Default].
				if (colEditType == COLUMN_OP_TYPE.REMOVE_COLUMN)
				{
					groups = attr;
				}
				else
				{
					GtValueList selgroups = gtpath.selectValues(attr, GTP_CLONE_GROUP_SELECTED);				
					groups = new GtAttr("groups", 6);
					groups.addValueList(selgroups);
				}
				
				clone.addAttr(groups);
			}
			
			attr = al.getAttr("clients");
			if (attr != null)
			{
				GtAttr clients = null;
				if (colEditType == COLUMN_OP_TYPE.REMOVE_COLUMN)
				{
					clients = attr;
				}
				else
				{
					GtValueList selclients = gtpath.selectValues(al.getAttr("clients"), GTP_CLONE_CLIENT_SELECTED);				
					clients = new GtAttr("clients", 6);
					clients.addValueList(selclients);
				}
				
				clone.addAttr(clients);
			}
			
			attr = al.getAttr("source pools");
			if (attr != null)
			{
				GtAttr pools = null;
				if (colEditType == COLUMN_OP_TYPE.REMOVE_COLUMN)
				{
					pools = attr;
				}
				else
				{
					GtValueList selpools = gtpath.selectValues(al.getAttr("source pools"), GTP_CLONE_POOL_SELECTED);					
					pools = new GtAttr("source pools", 6);
					pools.addValueList(selpools);
				}
				
				clone.addAttr(pools);
			}
			
			attr = al.getAttr("save sets");
			if (attr != null)
			{
				clone.addAttr(attr);
			}
			
			attr = al.getAttr("levels");
			if (attr != null)
			{
				clone.addAttr(attr);
			}
			
			// Example: date_previous_interval 3 and date_previous_units "week" produce start time
			// "3 week ago"; without both fields no start time is sent.
			String relDate = getRelativeDate(al);
			
			if (relDate != null)
			{
				clone.addAttr(new GtAttr("start time", new GtValue(relDate)));
			}
		}
		
		// The clone object is sent only if it carries more than its type; for a full modify it
		// also gets the clone's resource identifier so the existing resource is updated rather
		// than created.
		if (clone.size() > 1)
		{
			if (!create && colEditType == COLUMN_OP_TYPE.NO_OP)
			{
				clone.addAttr(al.getAttr("resource identifier"));
			}		
			
			GtObject resource = new GtObject();		
			resource.addAttrList(clone);			
			ol.addObject(resource);
		}
		
		GtAttrList task = new GtAttrList();
		
		task.addAttr(new GtAttr("type", new GtValue("NSR task")));
		
		attr = al.getAttr("comment");
		if (attr != null)
		{
			task.addAttr(attr);
		}
		
		attr = al.getAttr("autostart");
		if (attr != null)
		{
			task.addAttr(attr);
		}
		
		// The dialog keeps start time and interval as time values; Format.formatAs24HourTime turns
		// them back into the 24-hour strings the task stores, the reverse of addTaskToClone.
		GtValue val = al.getSingleValueForAttr("schedule_start_time");
		if (val != null)
		{
			StringBuffer buffer = new StringBuffer();
		    Format.formatAs24HourTime(val, buffer);
			task.addAttr(new GtAttr("start time", new GtValue(buffer.toString())));
		}
					
		val = al.getSingleValueForAttr("schedule_interval");
		if( val != null )
		{
			StringBuffer buffer = new StringBuffer();
		    Format.formatAs24HourTime(val, buffer);
			task.addAttr(new GtAttr("interval", new GtValue(buffer.toString())));
		}	
		
		// A new task gets its name and action from the clone name; a missing name gives "clone."
		// and "NSR clone:".
		if (create)
		{
			val = al.getSingleValueForAttr("name");
			String name = (val == null)? "" : val.getStringValue();
			
			task.addAttr(new GtAttr("name", new GtValue(convertToCloneTaskName(name))));
			task.addAttr(new GtAttr("action", new GtValue(convertToCloneTaskAction(name))));
		}
		
		// A full modify requires the TASK_RES_ID attribute that addTaskToClone stored, otherwise
		// getAttr returns null and makeCopy throws; its copy is renamed so the task can be
		// addressed by resource identifier.
		if (!create && colEditType == COLUMN_OP_TYPE.NO_OP)
		{
			attr = (al.getAttr(TASK_RES_ID)).makeCopy();
			attr.setName("resource identifier");
			task.addAttr(attr);
		}	
		
		// Any period other than "Month", in any letter case, is sent as "Week".
		val = al.getSingleValueForAttr("period");
		
		if (val != null)
		{
			String period = "Week";
			if (val.getStringValue().equalsIgnoreCase("Month"))
			{
				period = "Month";
			}
			
			task.addAttr(new GtAttr("period", new GtValue(period)));
		}
		
		// The plan is rebuilt from the actions array and the period field, not from the calendar
		// attribute's values, so those fields must reflect the dialog when this runs.
		attr = al.getAttr("calendar");
		if (attr != null)
		{
			task.addAttr(new GtAttr("plan", new GtValue(getActionString())));
		}	
		
		if (task.size() > 1)
		{
	        
	        // For a full modify the TASK_RES_ID attribute itself is also attached, in addition to
	        // the renamed copy added above.
	        if (!create && colEditType == COLUMN_OP_TYPE.NO_OP)
			{
				task.addAttr(al.getAttr(TASK_RES_ID));
			}
	        
	        GtObject resource = new GtObject();		
			resource.addAttrList(task);			
			ol.addObject(resource);	 
		}
		
		return ol;
	}

	/**
	 * This will retrieve relative date from the attributes
	 * 
	 * @param al
	 * @return String
	 */
	private static String getRelativeDate(GtAttrList al)
	{
		GtAttr datePrev = al.getAttr("date_previous_interval");
		GtAttr dateUnit = al.getAttr("date_previous_units");
		
		if (datePrev != null && dateUnit != null)
		{
			int interval = datePrev.getValueList().getFirstValue().getIntValue();
			String unit = dateUnit.getValueList().getFirstValue().getStringValue();
			
			return (interval+" "+unit+" ago");
		}
		
		return null;
	}
	
	/**
	 * This will generate relative date attributes and add in the gtobject
	 * 
	 * @param insObj
	 * @param dateVal - a relative date, for ex: 1 day(s) ago
	 */
	private static void setRelativeDate(GtObject insObj, GtValue dateVal)
	{
		if (dateVal == null)
			return;
		
		String date = dateVal.getStringValue();
				
		StringTokenizer st = new StringTokenizer(date," ",false);
		
		if (!st.hasMoreTokens())
		{
			Debug.println(0,"ConfigNWCloneNode.setRelativeDate() does not have inverval date="+date);
			return;
		}
		
		int inverval = 0;
		try {
			inverval = Integer.valueOf(st.nextToken()).intValue();
		} catch (NumberFormatException e)
		{
			Debug.println(e);
			return;
		}
		
		if (!st.hasMoreTokens())
		{
			Debug.println(0,"ConfigNWCloneNode.setRelativeDate() does not have units date="+date);
			return;
		}
		
		String unit = null;			
		
		
		String val = st.nextToken();
		if (val.equalsIgnoreCase("day") || val.equalsIgnoreCase("days"))
		{
			unit = "day";
		} else if (val.equalsIgnoreCase("week") || val.equalsIgnoreCase("weeks"))
		{
			unit = "week";
		}else if (val.equalsIgnoreCase("month") || val.equalsIgnoreCase("months"))
		{
			unit = "month";
		}else if (val.equalsIgnoreCase("year") || val.equalsIgnoreCase("years"))
		{
			unit = "year";
		} else
		{
			Debug.println(0,"ConfigNWCloneNode.setRelativeDate() has unrecognized units date="+date);
			return;
		}
		
		insObj.addAttr(new GtAttr("date_previous_interval", new GtValue(inverval)));
		insObj.addAttr(new GtAttr("date_previous_units",new GtValue(unit)));			
	}

    /**
     * Changes the title value in place; when the meta has no title at that path, nothing happens.
     */
    protected void modifyResourceTitle(GtObject dialogMeta, String title)
    {
        GtPath gtpath = GtPath.newInstance();
        GtValue val = gtpath.selectFirstValue(dialogMeta, GTP_DIALOG_TITLE);
        
        if (val != null)
        {
            val.setStringValue(title);
        }               
    }
    /**
     * Builds the editor dialog meta and the instance shown in it, and appends that instance to
     * reInstance. For a new clone the default instance gets task defaults (enabled, weekly, 24:00
     * interval, exec on the first weekday slot) merged in through addTaskToClone; for an edit the
     * selected clone is fetched and its first matching task merged in. The clone meta's domain
     * lists are then copied into the dialog's general tab fields, and the dialog meta also becomes
     * the node's meta.
     */
    public GtObject getResourceEditorMetaAndInstance(String operation, GtObjectList reInstance) throws Exception
    {
		GtObject dialogMeta = Util.getGuiMetaObject(ConfigNWCloneNode.class, "/oily/nwadmin/meta", "clone_dialog");
		Util.removeTableDisplayFromMeta(dialogMeta);

        GtPath gtpath = GtPath.newInstance();
		GtObject instanceData = null;
		
		if (operation.equals("create_resource")) 
		{
			GtObjectList ol = new GtObjectList();
			
			// Loading the meta with true fills ol with a default instance, taken as the instance
			// for the new clone.
			cloneMeta = retrieveResourceMeta(true, getResourceType(), 3, ol);
						
			instanceData = ol.objectAt(0);
			
			GtObject task = new GtObject();
			task.addAttr(new GtAttr("autostart", new GtValue("Enabled")));
			task.addAttr(new GtAttr("period", new GtValue("Week")));
			task.addAttr(new GtAttr("interval", new GtValue("24:00")));
			task.addAttr(new GtAttr("plan", new GtValue("exec skip skip skip skip skip skip")));
						
			addTaskToClone(instanceData, task);
		}
		else 
		{
			cloneMeta = retrieveResourceMeta(false, getResourceType(), 3, reInstance);
			// The title uses the first selected row's name; the edit path expects at least one
			// selected row.
			modifyResourceTitle(dialogMeta, NetWorkerConstants.GTV_NSRTYPE_CLONE+ " " + GwtMenuConstants.GTV_MENU_FILE_PROPERTIES + " - " + getNameSelected()[0].getValueList().valueAt(0).getStringValue());
			
			instanceData = getResourceInstanceObject(getResourceType(), getShowList());
			
			if (instanceData != null)
			{
				//To get task instance from the clone
				GtValueList name = gtpath.selectValues(instanceData, "name");
				
				// Tasks are looked up by the clone's name; when several come back only the first
				// is merged.
				GtObjectList taskIns = getTaskInstances(name);
			
				if (taskIns != null && taskIns.size() > 0)
					addTaskToClone(instanceData,taskIns.objectAt(0));
			}
		}
		
		// put this in the instance data so it will show up in the detailspanel
		reInstance.addElement(instanceData);
		
		GtValueList pools = gtpath.selectValues(cloneMeta, GTP_CLONE_SOURCE_POOL_DOMAIN);
		GtAttrList sourceSN = gtpath.selectAttrs(cloneMeta, GTP_CLONE_SOURCE_SN_DOMAIN);
		GtValueList groups = gtpath.selectValues(cloneMeta, GTP_CLONE_GROUP_DOMAIN);
		GtAttrList destPool = gtpath.selectAttrs(cloneMeta, GTP_CLONE_DEST_POOL_DOMAIN);
		GtAttrList destSN = gtpath.selectAttrs(cloneMeta, GTP_CLONE_DEST_SN_DOMAIN);
		GtAttrList browsePolicies = gtpath.selectAttrs(cloneMeta, GTP_CLONE_BROWSE_POLICY_DOMAIN);
		GtAttrList retentionPolicies = gtpath.selectAttrs(cloneMeta, GTP_CLONE_RETENTION_POLICY_DOMAIN);	
		
		// For a new clone the "flags" entry of the name field's descriptor is removed, while
		// existing clones keep it.
		if (operation.equalsIgnoreCase("create_resource"))
		{
			GtAttr attr = gtpath.selectFirstAttr(dialogMeta, GTP_CLONE_NAME);
			attr.getValueList().valueAt(0).getAttrListValue().removeAttr("flags");
		}
		
		// Only the first attribute found for each domain path is copied; an empty result leaves
		// the dialog field as it is.
		if (browsePolicies.size() > 0)
		{
			gtpath.addAttr(dialogMeta, GTP_CLONE_BROWSE_POLICY, (GtAttr) browsePolicies.get(0));	
		}
		
		if (retentionPolicies.size() > 0)
		{
			gtpath.addAttr(dialogMeta, GTP_CLONE_RETENTION_POLICY, (GtAttr) retentionPolicies.get(0));	
		}
		
		if (destPool.size() > 0)
		{
			gtpath.addAttr(dialogMeta, GTP_CLONE_DEST_POOL, (GtAttr) destPool.get(0));	
		}
		
		if (destSN.size() > 0)
		{
			gtpath.addAttr(dialogMeta, GTP_CLONE_DEST_SN, (GtAttr) destSN.get(0));	
		}
		
		if (sourceSN.size() > 0)
		{
			gtpath.addAttr(dialogMeta, GTP_CLONE_SOURCE_SN, (GtAttr) sourceSN.get(0));	
		}
		
		
		// Must run after the task merge, since it reads schedule_last_started and
		// schedule_last_end, which addTaskToClone adds.
		handleStatusTab(dialogMeta, instanceData, operation.equals("create_resource"));
        
        meta = dialogMeta;
        
        return dialogMeta;
    }
    


	/**
	 * This will remove any temp clones which should not be in the table
	 * 
	 * @param res
	 */
    protected void removeTempClones(GtObjectList res)
	{
    	GtObjectList ol = new GtObjectList();
		
		for(GtObject clone: res)
		{
			String cloneName = GtPath.newInstance().selectFirstValue(clone, "name").getStringValue();
			
			// this is the prefix given to the temporary preview clone names
			if (cloneName.indexOf("____tmpClone") > -1)
			{
				ol.add(clone);
			}
		}
		
		res.removeAll(ol);
	}
    
    /**
     * Returns a "last message" attribute holding one status text, checked in order: no last start
     * means never run, a "running" status means running, an idle task with a start but no end
     * means interrupted, no failed save set with a last message of Successful or Skipped means
     * succeeded, and anything else is failed. A save set counts as failed when its value in "all"
     * has no counterpart in "good", compared by the part before '/'; for example all=[a/1, b/2]
     * and good=[a/3] leave b unmatched, so the result is Failed even after a Successful message.
     */
    protected GtAttr getCloneStatus(GtAttrList cloneAl, GtAttrList taskAl)
	{
		GtValue status = taskAl.getSingleValueForAttr("status");
		GtValue lastStart = taskAl.getSingleValueForAttr("last start");
		GtValue lastEnd = taskAl.getSingleValueForAttr("last end");
		GtAttr all = cloneAl.getAttr("all");
		GtAttr good = cloneAl.getAttr("good");
		GtValue lastMessage = taskAl.getSingleValueForAttr("last message");
		boolean failed = false;
		if (all != null && all.getValueList() != null)
		{
			for(GtValue val: all.getValueList())
			{
				
				if (good.getValueList() != null && containsSaveset(good.getValueList(), val))
					continue;
				
				failed = true;
				break;			
			}
		}
		
		String statusStr = null;
		
		if (lastStart == null)
		{
			statusStr = I18N.JI18N(16672,"Never run");  //Never run
		}	
		else if ( status != null && "running".equals(status.getStringValue()) )
		{
			statusStr = I18N.JI18N(3121,"Running"); 
		}
		else if ( status != null && "idle".equals(status.getStringValue())  
				&& lastStart != null && lastEnd == null)
		{
			statusStr = I18N.JI18N(16549,"Interrupted");
		}
		else if (!failed && (lastMessage != null && (lastMessage.getStringValue().equalsIgnoreCase("Successful") || (lastMessage.getStringValue().equalsIgnoreCase("Skipped")))))
		{
				statusStr = I18N.JI18N(16671,"Succeeded");
		}
		else
		{
			statusStr = I18N.JI18N(16548,"Failed");			
		}
		
		return (new GtAttr("last message", new GtValue(statusStr)));
	}
    
    /**
     * Copies the task fields into the clone's attribute list under the names the dialog and table
     * use: start time and interval become time values, the period is kept, the plan is kept and
     * also summarized as a calendar string, the status text is added, last start and end are
     * renamed, autostart becomes a boolean, and the task's resource identifier is stored under
     * TASK_RES_ID.
     */
    public void addTaskToClone(GtObject clone, GtObject task)
	{
		GtPath gtpath = GtPath.newInstance();
		GtAttrList cloneAl = clone.getAttrList();
		GtAttrList taskAl = task.getAttrList();
		
		GtAttr attr = taskAl.getAttr("start time");
		if (attr != null && attr.getValueList().size() > 0)
		{
			GtValue val = new GtValue();
			val.setTimeValue(Format.timeStringToTime(attr.getValueList().valueAt(0).getStringValue()));
			attr = new GtAttr("schedule_start_time", val);
			
			cloneAl.add(attr);
		}
		
		GtAttr interAttr = taskAl.getAttr("interval");
		
		if (interAttr != null && interAttr.getValueList().size() > 0)
		{
			GtValue val = new GtValue();
			val.setTimeValue(Format.timeStringToTime(interAttr.getValueList().valueAt(0).getStringValue()));
			interAttr = new GtAttr("schedule_interval", val);
			
			cloneAl.add(interAttr);
		}
		
		GtAttr periodAttr = taskAl.getAttr("period");
		String period = null;
		if (periodAttr != null && periodAttr.getValueList().size() > 0)
		{
			cloneAl.add(periodAttr);
			period = periodAttr.getValueList().getFirstValue().getStringValue();
		}
		
		GtAttr planAttr = taskAl.getAttr("plan");
		// The calendar summary is added only when the task has a plan value; with no period
		// attribute, convPlanToCalendar infers week or month from the token count.
		GtValue planVal = gtpath.selectFirstValue(planAttr, "plan");
		
		if (planVal != null)
		{		
			cloneAl.add(planAttr);
			cloneAl.add(new GtAttr("calendar", new GtValue(convPlanToCalendar(period, planVal.toString()))));
		}
		
		// Must run before the renames below, since getCloneStatus reads "last start" and "last
		// end" from the task under their original names.
		cloneAl.add(getCloneStatus(cloneAl, taskAl));
		
		attr = taskAl.getAttr("last start");
		
		if (attr != null)
		{
			// The task's own attribute object is renamed and shared with the clone list, so the
			// task object no longer has "last start" afterwards.
			attr.setName("schedule_last_started");
			cloneAl.add(attr);
		}
			
		attr = taskAl.getAttr("last end");
		
		if (attr != null)
		{
			attr.setName("schedule_last_end");
			cloneAl.add(attr);
		}
		
		
		// convert to bool value
		GtValue autoVal = gtpath.selectFirstValue(taskAl.getAttr("autostart"), "autostart");
		boolean autostart = false;
		// Only the exact string "Enabled" counts as true; any other value or a missing autostart
		// gives false.
		if (autoVal != null && autoVal.getStringValue().equals("Enabled"))
		{
			autostart = true;				
		}
		
		cloneAl.add(new GtAttr("autostart", new GtValue(autostart)));
		
		GtValue resVal = gtpath.selectFirstValue(task, "resource identifier");
		if (resVal != null)
		{
			cloneAl.addAttr(new GtAttr(TASK_RES_ID, resVal));
		}
	}
	
	/**
	 * Loads the details table: queries the clones, drops the temporary preview clones, numbers the
	 * rows, fetches every matching task in one query and merges each clone's first task whose name
	 * and action both match. objectCount is reset first and set only after the temporary clones
	 * are removed, so they are never counted; on any error an exception dialog is shown and the
	 * node data is set to null.
	 */
	public GtObject getDetailsInstanceObject() 
	{
        GtObject instanceData = null;
        objectCount = 0;

        try 
        {
        	GtPath gtpath = GtPath.newInstance();
            GtObjectList res = performRapQuery(getResourceType(), getOptionalAttributes(1), getMessage(1), showList);
            
            // drop the temporary clones and merge each clone's task data into it
            if (res != null && res.size() > 0)
            {           	
            	removeTempClones(res);
            	
            	generateResnum(res);
            	
            	GtValueList names = gtpath.selectValues(res, "name");
            	
            	GtObjectList taskIns = getTaskInstances(names);                 
            
	        	for (GtObject clone : res)
	        	{
	        		GtValue cloneName = gtpath.selectFirstValue(clone, "name");
	        		for (GtObject task : taskIns)
	        		{
	        			GtValue taskName = gtpath.selectFirstValue(task, "name");
	        			GtValue taskAction = gtpath.selectFirstValue(task, "action");
	        			if (convertToCloneTaskName(cloneName.getStringValue()).equals(taskName.getStringValue()) &&
	        					convertToCloneTaskAction(cloneName.getStringValue()).equals(taskAction.getStringValue()))
	        					{
		        					addTaskToClone(clone, task); 
		        					break;
	        					}
	        		}
	        	}		        
	
	            objectCount = res.size();
	            instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
            }
        } 
        catch(Exception e) 
        {
            Exception e1 = processException(e);
   			GwtDialog.exceptionDialog(getServiceProvider(), e1);
        }

        setNodeData(instanceData);

        return instanceData;
	}

	/**
	 * Loads the resource meta for the table, builds showList from it only on the first call, and
	 * returns the clone dialog meta with localized Week and Month choices added to the period
	 * field; the source storage node field is removed unless both diagnostic mode and isNW762
	 * hold.
	 */
	public GtObject getDetailsMetaInfo() throws Exception
	{
		meta = retrieveResourceMeta(false, getResourceType(), 2, null);
		
		if (showList == null) {
			showList = makeShowList(meta);
		}
		
		GtObject dialogMeta = Util.getGuiMetaObject(ConfigNWCloneNode.class, "/oily/nwadmin/meta", "clone_dialog");
		
		// Walks display_desc and then period by name; the dialog meta must contain both or these
		// lines throw.
		GtAttrList al = dialogMeta.getAttrList().findAttr("display_desc").getValueList().valueAt(0).getAttrListValue();
		al = al.findAttr("period").getValueList().valueAt(0).getAttrListValue();
		
		GtAttr attr = new GtAttr("display_domain", 6);
		attr.addValue(new GtValue(I18N.JI18N(16458,"Week"))); //Week
		attr.addValue(new GtValue(I18N.JI18N(16459,"Month"))); //Month
		
		al.addAttr(attr);
		
		if (!diagnosticMode || !isNW762())
		{
			GtValue val = GtPath.newInstance().selectFirstValue(dialogMeta, GTP_CLONE_SN_PANEL);
			if (val != null && val.getType() == 9)
			{
				val.getAttrListValue().removeAttr("source storage node");
			}
		}
		
		return dialogMeta;
	}	


    /**
     * This will map internal to external column names not visible in the details table
     * @param column
     * @return string
     */
    public String getMappedColumnName(String column)
    {
		if (column.equals("period"))
		{
			return "calendar_panel";
		}
		
		return column;
    }
    
    /**
     * Adjusts the editor meta before display: when the instance has a non-empty ssid list the save
     * set selection is preset to the ssid choice, otherwise the meta's own default stays, and the
     * source storage node field is removed under the same condition as in getDetailsMetaInfo.
     */
    protected void processMeta(GtObject metaObj) throws Exception
    {
    	GtPath gtpath = GtPath.newInstance();
    	GtValue ssids = gtpath.selectFirstValue(instance, "ssids");
    	
    	// preselect the ssid match when the clone already has ssids
    	if (ssids != null && ssids.getStringValue().length() > 0)
    	{    		 
    		GtValue val = gtpath.selectFirstValue(metaObj, GTP_CLONE_SS_SELECTION_PANEL);	
    		val.setStringValue(NetWorkerConstants.GTV_CLONE_MATCH_SSID);
    	}
    	Util.removeTableDisplayFromMeta(metaObj);
    	if (!diagnosticMode || !isNW762())
    	{
    		GtValue val = gtpath.selectFirstValue(metaObj, GTP_CLONE_SN_PANEL);
    		if (val != null && val.getType() == 9)
    		{
    			val.getAttrListValue().removeAttr("source storage node");
    		}
    	}
    }
    
	/**
	 * For a new clone the last status tab is listed under "disabled" in the attribute display. The
	 * last start and end values are copied under status_ names, and the successful and failed save
	 * set lists from getStatusSSData are added only when an end time exists and the reply is not
	 * empty; the query itself runs in every case.
	 */
	private void handleStatusTab(GtObject metaObj, GtObject instObj, boolean isCreate)
	{
		if (isCreate)
		{
			GtAttrList displayDesc = metaObj.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue();
			GtAttrList attrDisplay =  displayDesc.getSingleValueForAttr("attribute_display").getAttrListValue();
			GtAttr newAttr = new GtAttr("disabled", 6);
			newAttr.addValue(new GtValue(NetWorkerConstants.GTA_LAST_STATUS_TAB));
			attrDisplay.addAttr(newAttr);
		}
		
		GtPath gtpath = GtPath.newInstance();
		
		GtValue stVal = gtpath.selectFirstValue(instObj, "schedule_last_started");
		
		if (stVal != null)
		{		
			instObj.addAttr(new GtAttr("status_last_started", stVal));	
		}
		
		GtValue etVal = gtpath.selectFirstValue(instObj, "schedule_last_end");
		
		if (etVal != null)
		{		
			instObj.addAttr(new GtAttr("status_last_end", etVal));	
		}
		
		GtObject statusInstance = getStatusSSData(instObj);
        if (etVal != null && statusInstance != null && statusInstance.getAttrList().size() > 0)
        {
            GtAttr ss = statusInstance.getAttrList().getAttr("status_successful_ss");
            
            if (ss != null)
            {
                instObj.addAttr(ss);
            }
            
            GtAttr ff = statusInstance.getAttrList().getAttr("status_failed_ss");
            
            if (ff != null)
            {
                instObj.addAttr(ff);
            }        
        }        
	}

	/**
	 * Removes run-state and task-id attributes from the copied values, since a new clone and task
	 * cannot carry them. After each removal i is decremented so the element that moved into the
	 * freed index is checked too: with [a, TASK_RES_ID, b], removing at i=1 sets i to 0, and the
	 * loop then checks b at index 1. A copied plan stays in initialValues and also replaces the
	 * instance's plan.
	 */
	public void customizeForCopy(GtObject instance, GtObject meta, GtAttrList initialValues) throws Exception
	{
		super.customizeForCopy(instance, meta, initialValues);
		
		// need to remove these attributes because they cannot be set for a new resource
		for(int i=0; i<initialValues.size();i++)
		{
			GtAttr attr = (GtAttr) initialValues.elementAt(i);
			if (attr.getName().equals(TASK_RES_ID)) 
			{
				initialValues.removeElementAt(i--);
			}
			else if (attr.getName().equals("schedule_last_started")) 
			{
				initialValues.removeElementAt(i--);
			}
			else if (attr.getName().equals("status_last_started")) 
			{
				initialValues.removeElementAt(i--);
			}
			else if (attr.getName().equals("schedule_last_end")) 
			{
				initialValues.removeElementAt(i--);
			}
			else if (attr.getName().equals("status_last_end")) 
			{
				initialValues.removeElementAt(i--);
			}
			else if (attr.getName().equals("last message")) 
			{
				initialValues.removeElementAt(i--);
			}	
			else if (attr.getName().equals("status_successful_ss")) 
			{
				initialValues.removeElementAt(i--);
			}
			else if (attr.getName().equals("status_failed_ss")) 
			{
				initialValues.removeElementAt(i--);
			}
			else if (attr.getName().equals("plan"))
			{
				instance.getAttrList().removeAttr("plan");
				instance.addAttr(attr);
			}
		}			
	}	
	
	/**
	 * 
	 * This will process the instance when it changes from the ssselection panel
	 * 
	 */
	protected void processInstance() throws Exception
	{		
		if (currentListener == null || currentListener.colEditType != RapResourceEditColumnAction.COLUMN_OP_TYPE.REMOVE_COLUMN)
		{
			resetCloneTables();
		}
		
		GtPath gtpath = GtPath.newInstance();
		GtValue stVal = gtpath.selectFirstValue(instance, "start time");
		setRelativeDate(instance, stVal);
		
		resetCalendarInstance();
	}	
	
	/**
	 * Handles the editor's events: the select-all box, the Reset button, calendar clicks, the week
	 * or month radio buttons, changes of the save set selection, and the preview request. Sign-on
	 * and sign-off notices are ignored.
	 */
	protected void processEvent(GtActionEvent e)
	{
		Object o = e.getSource();
		String command = e.getCommand();
		
		if ((e.getCommand().equals("info_signed_on")) ||
				 (e.getCommand().equals("info_signed_off")))
		{
			return;
		}
		
		if (o instanceof CheckBoxGtAttrDisplay && command.equals("selectionChanged") && 
				((CheckBoxGtAttrDisplay) o).getName().equals("schedule_select_all"))
		{
			// Checking fills every day of the current period with exec and unchecking fills it
			// with skip; any period other than "Week" is treated as a month.
			boolean isSelected = ((Boolean) e.getData()).booleanValue();
			if (isSelected)
			{
				if ("Week".equalsIgnoreCase(period))
				{
					setupActions(SELECTED_CLONE_SCHEDULE_WEEK);
				}
				else // month
				{
					setupActions(SELECTED_CLONE_SCHEDULE_MONTH);
				}
			}
			else // unselected
			{
				if ("Week".equalsIgnoreCase(period))
				{
					setupActions(UNSELECTED_CLONE_SCHEDULE_WEEK);
				}
				else
				{
					setupActions(UNSELECTED_CLONE_SCHEDULE_MONTH);
				}
			}
			
			updateCalendarData();
			resetCalendar();
		}	
		
		// Reset puts the selection radio back to ssid or criteria according to whether the stored
		// instance has ssids, then rebuilds the tables and the calendar from the instance.
		if (e.getCommand().equals(GwtDialog.RESET_BUTTON))
		{
			GtPath gtpath = GtPath.newInstance();			
			GtValue ssids = gtpath.selectFirstValue(instance, "ssids");			
			GtAttrList al = new GtAttrList();
			
			if (ssids != null && ssids.getStringValue().length() > 0)
			{				
				al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_CLONE_MATCH_SSID)));
			}
			else
			{
				al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_CLONE_MATCH_CRITERIA)));
			}
			
			getResourceEditorDialog().getPanel().updateMeta(new GtAttr("saveset_selection_panel", new GtValue(al)));            
			resetCloneTables();			
			resetCalendarInstance();
		}
		
		if (e.getSource() instanceof CalendarFieldGtAttrDisplay && e.getCommand().equals("click")) 
		{
			// A click toggles the clicked day between exec and skip, then the calendar is rebuilt
			// and shown again.
			selectedDay = ((Integer) e.getData()).intValue();
			setLevel(selectedDay);
			updateCalendarData();
			resetCalendar();
	    }
		
		// Only acts when the radio button has focus. Switching period replaces the plan with that
		// period's default (exec on the first slot only) and clears the select-all box.
		if (e.getCommand().equals("selectionChanged") && e.getSource() instanceof RadioButtonGtAttrDisplay && ((RadioButtonGtAttrDisplay) e.getSource()).hasFocus())
		{							
	    	String actionString = DEFAULT_CLONE_SCHEDULE_WEEK;
	    	String s = e.getData().toString();
	    	if ("Week".equalsIgnoreCase(s))
			{
	    		period = "Week";
	    		actionString = DEFAULT_CLONE_SCHEDULE_WEEK;
			}
			else
			{
				period = "Month";
				actionString = DEFAULT_CLONE_SCHEDULE_MONTH;
			}		

			getResourceEditorDialog().getPanel().setAttr("schedule_select_all", new GtAttr("schedule_select_all", new GtValue(false)));
	    	setupActions(actionString);
	    	updateCalendarData();
	    	resetCalendar();
		}

		// enable OK and Reset when the save set selection differs from the saved one
		if (e.getCommand().equals("selectionChanged") && e.getName().equals("saveset_selection_panel") && getResourceEditorDialog() != null)
		{
			// OK and Reset are enabled when the chosen mode differs from the stored one: criteria
			// chosen while the instance has ssids, or ssid chosen while it has none.
			GtValue ssids = GtPath.newInstance().selectFirstValue(instance, "ssids");
			
			if ((NetWorkerConstants.GTV_CLONE_MATCH_CRITERIA.equals(e.getData()) && ssids != null)
			|| (!NetWorkerConstants.GTV_CLONE_MATCH_CRITERIA.equals(e.getData()) && ssids == null))
			{
				getResourceEditorDialog().setButtonEnabled(GwtDialog.OK_BUTTON, true);	
				getResourceEditorDialog().setButtonEnabled(GwtDialog.RESET_BUTTON, true);	
			}			
		}
		
		
		if (e.getName().equals("saveset_preview"))
		{
			showSavesetPreviewDialog();
		}
	}
	
	/**
	 * 
	 * This will generate the GtObject for the dialog 
	 * 
	 * @return
	 */
	protected GtObject getPreviewSSData(String tempCloneName)
	{
		GtObject data = null;
		
		try 
		{
			//first thing is to retrieve the current settings in the dialog from the treepanel		
			GtAttrList al = getResourceEditorDialog().getPanel().getObject().getAttrList();
			
			al.removeAttr("name");
			al.addAttr(new GtAttr("name", new GtValue(tempCloneName)));
			al.removeAttr("comment");
			al.addAttr(new GtAttr("comment", new GtValue("Generated resource. Internal use only")));
			al.removeAttr("autostart");
			al.addAttr(new GtAttr("autostart", new GtValue(false)));
			al.removeAttr("plan");
			al.addAttr(new GtAttr("plan", new GtValue("skip skip skip skip skip skip skip")));
			
			// now create the clone task and run
			String resids[] = createModifyClone(true, al, COLUMN_OP_TYPE.NO_OP);
			
			// Both ids are needed, and index 1 holds the task only when the clone object was sent
			// too.
			if (resids[0] != null && resids[1] != null)
			{
				// this code will go through RAP so no content codes are used
				GtAttrList task = new GtAttrList();
				
				task.addAttr(new GtAttr("type",new GtValue("NSR task")));			
				task.addAttr(new GtAttr("resource identifier", new GtValue(resids[1])));
				
				task.addAttr(new GtAttr("autostart", new GtValue("preview")));
				
				updateResource(false, task, null);
				
				//now poll the task until its job has ended
				GtAttrList wantedList = new GtAttrList();
				wantedList.addAttr(new GtAttr("name", new GtValue("string")));
				wantedList.addAttr(new GtAttr("action", new GtValue("string")));
				wantedList.addAttr(new GtAttr("status", new GtValue("string")));
				wantedList.addAttr(new GtAttr("last end", new GtValue("string")));
				wantedList.addAttr(new GtAttr("job id", new GtValue("string")));
				
				GtAttrList queryList = new GtAttrList();
				queryList.addAttr(new GtAttr("resource identifier", new GtValue(resids[1])));
				
				boolean running = true;
				
				boolean timeout = false;
				boolean deleted = false;
				
				// query for the job id once every 2 seconds up to 100 minutes
				int i=0;
				// Sleeps two seconds before each query; 3000 rounds of two seconds give the 6000
				// seconds, or 100 minutes, of the limit.
				while (running)
				{        
				  Thread.sleep(2000);
	
				  GtObjectList res = performRapQuery("NSR task", queryList, "networker/query_resources", wantedList);
				  
				  // An empty reply means the task no longer exists, which ends polling without a
				  // result.
				  if (res == null || res.size() == 0)
				  {
				  	deleted = true;
				  	break;
				  }
				  
				  //check the last end attr
				  for(int j = 0; j < res.size(); j++)
				  {
					  GtObject obj = res.objectAt(j);
					  GtValue val = obj.getAttrList().getSingleValueForAttr("job id");
					  GtValue valLastEnd = obj.getAttrList().getSingleValueForAttr("last end");
					  
					  // The run counts as finished when a task row has no job id but has a
					  // non-empty last end.
					  if (val == null || val.getStringValue().length() == 0)
					  {
						  if (valLastEnd != null && valLastEnd.getStringValue().length() > 0)
						  {
							  running = false;
							  Debug.println(2, "Clone preview end time is"+valLastEnd.getStringValue());
						  }
					  }
				  }

				  // The limit check runs after the rows are examined, so a finish seen on the last
				  // round still sets timeout.
				  if (i == 3000)
				  {
					  running = false;
					  timeout = true;
				  }
					  
				  i++;
				}
				
				// do nothing if clone did not run
				if (deleted)
				{
					return null;
				}
				
				if (timeout)
				{
					Debug.println(0,"Clone preview timed out! clone name:"+tempCloneName);
					return null;
				}
				
				GtAttr ssAttr = null;
				wantedList = new GtAttrList();
				wantedList.addAttr(new GtAttr("name", new GtValue("string")));
				wantedList.addAttr(new GtAttr("all", new GtValue("string")));				
				
				queryList = new GtAttrList();
				queryList.addAttr(new GtAttr("name", new GtValue(tempCloneName)));		
	
				//now query the clone and get its status
				GtObjectList res = performRapQuery("NSR clone", queryList, "networker/query_resources", wantedList);
				
				if (res != null && res.size() > 0)	
				{ 	
					ssAttr= res.objectAt(0).getAttrList().getAttr("all");	
					// The "all" list is renamed "good" so the status message treats every save set
					// the preview found as one to be cloned.
					ssAttr.setName("good");		
				}
				
				GtObject query = new GtObject();
				if (getServer() != null)
				{
				 	query.addAttr(new GtAttr("server_name", new GtValue(getServer())));
				}
			
				query.addAttr(ssAttr);
				res = getServiceProvider().sendMessage("networker/clone_status_saveset", query, "networker/clone_status_saveset");
				
				if (res != null && res.size() > 0)
				{
					data = res.objectAt(0);
				}
			}
			
		} catch (Exception e)
		{
			Debug.println(e);
		}
		
		return data;
	}
	

	/**
	 * This will retrieve the clone status SS list
	 *
	 * @return GtObject
	 */
	protected GtObject getStatusSSData(GtObject instObj)
	{
		GtObject data = null;
		
		GtAttr all = (GtAttr) GtPath.newInstance().selectAttrs(instObj, "all").get(0);
		GtAttr good = (GtAttr) GtPath.newInstance().selectAttrs(instObj, "good").get(0);
		GtAttr failed = new GtAttr("failed", 6);
		
		try {
			if (all == null || all.getValueList() == null)
			{
				return data;
			}
			
			for(GtValue val: all.getValueList())
			{					
				if (good.getValueList() != null && containsSaveset(good.getValueList(), val))
					continue;
				
				failed.addValue(val);		
			}
		
			GtObject query = new GtObject();
			if (getServer() != null)
			{
			 	query.addAttr(new GtAttr("server_name", new GtValue(getServer())));
			}
		
			query.addAttr(good);			
			query.addAttr(failed);		
			   
			GtObjectList res = getServiceProvider().sendMessage("networker/clone_status_saveset", query, "networker/clone_status_saveset");
				
			if (res != null && res.size() > 0)
			{
				data = res.objectAt(0);
			}

		} catch (Exception e)
		{
			Debug.println(e);
		}

		return data;
	}

	/**
	 * Save set ids are compared only by their part before '/', so "123/456" and "123/789" count as
	 * equal; a null list or null id gives false.
	 */
	protected boolean containsSaveset(GtValueList vl, GtValue ssid)
	{
		if (vl == null || ssid == null)
			return false;
		
		for(GtValue val: vl)
		{
			String ss1 = extractSaveset(val.getStringValue());
			String ss2 = extractSaveset(ssid.getStringValue());
			
			if (ss1.equals(ss2))
			{
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Example: "123/456" gives "123"; an id without '/' is returned whole and null returns null.
	 */
	protected String extractSaveset(String ssid)
	{
		if (ssid == null)
			return null;
		
		if (ssid.indexOf('/') > -1)
		{
			return ssid.substring(0, ssid.indexOf('/'));
		}
		
		return ssid;
	}
	
	/**
	 * Tries "____tmpClone_<host>_0" up to "_99" and returns the first name no clone has; if the
	 * host name cannot be found the host part is left out, and if all 100 names are taken the last
	 * one tried, ending in "_99", is returned.
	 */
	protected String getTempCloneName() throws Exception
	{
		String name = null;
		String temp = "____tmpClone";
		try {
			temp = temp + "_" +InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e)
		{
			Debug.println(e);
		}
		
		for(int i=0; i<100; i++)
		{
			name = temp+"_"+i;
			if (!doesCloneNameExist(name))
				break;
		}
		
		return name;
		
	}
	
	/**
	 * Any clone returned for the name query counts as an existing name.
	 */
	protected boolean doesCloneNameExist(String cloneName) throws Exception
	{
		GtAttrList wantedList = new GtAttrList();
		wantedList.addAttr(new GtAttr("name", new GtValue("string")));
		
		GtAttrList query = new GtAttrList();
	
		query.addAttr(new GtAttr("name", new GtValue(cloneName)));
        
        GtObjectList res = performRapQuery("NSR clone", query, "networker/query_resources", showList);
		
        if (res != null && res.size() > 0)
        {
            return true;
        }
        
        return false;
	}
	
	/**
	 * Shows the preview dialog with only a Close button and a PreviewCallbackAction that starts
	 * the preview when the save set list first gains focus. The finally block deletes the
	 * temporary clone and task once show returns or an exception is raised; when no name was
	 * obtained the delete call returns at once.
	 */
	protected void showSavesetPreviewDialog()
	{
		String tempCloneName = null;
		try {
	     	 
	    	tempCloneName = getTempCloneName();
	    	
	        GtObject dialogMeta = Util.getGuiMetaObject(ConfigNWCloneNode.class, "/oily/nwadmin/meta", "clone_ss_preview_dialog");				
	     
	        GwtDialog dialog = new GwtDialog(getServiceProvider(), I18N.JI18N(78498,"Preview save sets"), true, null,
			   		new String [] {GwtDialog.CLOSE_BUTTON}, 
					new String [] {GwtDialog.CLOSE_BUTTON},
					null, GwtDialog.CLOSE_BUTTON, 
					new PreviewCallbackAction(tempCloneName), dialogMeta, null);
	
	        dialog.show();
	        
		} catch (Exception e)
		{			
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		} finally
		{
			deleteCloneResources(tempCloneName);
		}
		
	}	
	
	/**
	 * This will delete the clone and associated task resource
	 * 
	 * @param cloneName
	 */
	protected void deleteCloneResources(String cloneName)
	{
		if (cloneName == null)
			return;
		
        try 
        {
			GtAttrList wantedList = new GtAttrList();
			wantedList.addAttr(new GtAttr("name", new GtValue("string")));
			
			GtAttrList showList = new GtAttrList();
			showList.addAttr(new GtAttr("name", new GtValue("string")));
			showList.addAttr(new GtAttr("resource identifier", new GtValue("string")));		
			
			GtObjectList res = getTaskResources(this, cloneName);
			
			//now delete the clone task
			for(int i=0;i<res.size();i++)
			{
				GtObject obj = res.objectAt(i);
				deleteResource("NSR task", obj.getAttrList().getSingleValueForAttr("resource identifier"));
			}
	
			GtAttrList query = new GtAttrList();
			query.addAttr(new GtAttr("name", new GtValue(cloneName)));

	    	// now delete the temporary clone
	    	res = performRapQuery("NSR clone", query, "networker/query_resources", showList);
	    	
	        for(int i=0;i<res.size();i++)
			{
				GtObject obj = res.objectAt(i);
	        	deleteResource("NSR clone", obj.getAttrList().getSingleValueForAttr("resource identifier"));
			}

        } catch (Exception e) 
        {
        	Debug.println(e);
        }
        
	}

	/**
	 * Sends the delete message from getMessage(6) with the server name when one is set, the
	 * resource type and the given resource identifier.
	 */
	private void deleteResource(String type, GtValue resid) throws Exception
	{
        GtObject query = new GtObject();
        
        if (getServer() != null)
        {
        	query.addAttr(new GtAttr("server_name", new GtValue(getServer())));
        }
        
        query.addAttr(new GtAttr("type", new GtValue(type)));
        query.addAttr(new GtAttr("resource identifier", resid));
        getServiceProvider().sendMessage(getMessage(6), query);
	}
		
	public void customizeCopyProcess(GtObject dialogMeta, GtObject instance, GtAttrList initialValues)  throws Exception
	{
		//needed to sync up the period selections in the calendar and radio buttons
		GtAttr attrPeriod = initialValues.getAttr("period");
		// Defaults to "Week" when the copied values have no period or an empty one.
		period = "Week";
		if (attrPeriod != null)
		{
			GtValueList vl = attrPeriod.getValueList();
			if (vl != null && vl.size() > 0)
				period = vl.valueAt(0).getStringValue();
		}
		
		customizeForCopy(instance, dialogMeta, initialValues);
	}
	
	
	/**
	 * Builds the group, source pool and client tables of the dialog, one row per known name:
	 * groups and pools come from cloneMeta's domains, clients from a live query. A row is checked
	 * when the instance's list contains that name; for example domain [A, B] with instance groups
	 * [B] gives rows {false, A} and {true, B}. A name on the instance that is not in the domain
	 * gets no row, and the new table attributes are added to the instance.
	 */
	private void resetCloneTables()
	{
		GtPath gtpath = GtPath.newInstance();
	
		GtValueList sourcePools = gtpath.selectValues(cloneMeta, GTP_CLONE_SOURCE_POOL_DOMAIN);
		GtValueList groups = gtpath.selectValues(cloneMeta, GTP_CLONE_GROUP_DOMAIN);
		GtValueList groupList = gtpath.selectValues(instance, "groups");
		GtValueList sourcePoolList = gtpath.selectValues(instance, "source pools");
		GtValueList clientList = gtpath.selectValues(instance, "clients");
		
		GtAttr grpAttr = new GtAttr("groups",9);
		
		for(GtValue val: groups)
		{
			GtAttrList al = new GtAttrList();
			GtAttr attr = new GtAttr("group_selected", new GtValue(groupList.contains(val)));
			al.addAttr(attr);
			
			attr = new GtAttr("group_name", 6);
			attr.addValue(val);
			al.addAttr(attr);
			
			grpAttr.addValue(new GtValue(al));
		}
		
		GtAttr poolAttr = new GtAttr("source pools",9);
		
		for(GtValue val: sourcePools)
		{
			GtAttrList al = new GtAttrList();
			GtAttr attr = new GtAttr("pool_selected", new GtValue(sourcePoolList.contains(val)));
			al.addAttr(attr);
			
			attr = new GtAttr("pool_name", 6);
			attr.addValue(val);
			al.addAttr(attr);
			
			poolAttr.addValue(new GtValue(al));
		}
		
		GtAttr clientAttr = new GtAttr("clients",9);
		
		for(GtValue val: getClientNames(this))
		{
			GtAttrList al = new GtAttrList();
			GtAttr attr = new GtAttr("client_selected", new GtValue(clientList.contains(val)));
			al.addAttr(attr);
			
			attr = new GtAttr("client_name", 6);
			attr.addValue(val);
			al.addAttr(attr);
			
			clientAttr.addValue(new GtValue(al));
		}
		
		instance.addAttr(grpAttr);
		instance.addAttr(poolAttr);
		instance.addAttr(clientAttr);
	}
	
	private void resetCalendar()
	{
		getResourceEditorDialog().getPanel().setAttr("calendar", calendarAttribute);	
	}
	
	/**
	 * Reads the period from the instance, defaulting to "Week", and requires a plan on the
	 * instance or getStringValue throws on null. It then rebuilds actions and the calendar and
	 * replaces the resource instance's calendar with a copy of calendarAttribute.
	 */
	private void resetCalendarInstance()
	{
		GtAttr attrPeriod = instance.getAttrList().getAttr("period");
		period = "Week";
		if (attrPeriod != null)
		{
			GtValueList vl = attrPeriod.getValueList();
			if (vl != null && vl.size() > 0)
				period = vl.valueAt(0).getStringValue();
		}
		
		String actionString = instance.getAttrList().getSingleValueForAttr("plan").getStringValue().trim();
		
		setupActions(actionString);
		updateCalendarData();
		
		if (getResourceInstance().getAttrList().getAttr("calendar") != null)
			getResourceInstance().getAttrList().removeAttr("calendar");
		
		getResourceInstance().addAttr(calendarAttribute.makeCopy());
	}

	
	/**
	 * Builds 7 entries for "Week" and 31 otherwise; each day's note_image is the clone icon for
	 * exec and an empty name for anything else.
	 */
	private void updateCalendarData()
	{
		int numdays = 31;
		if ("Week".equals(period)) {
			numdays = 7;
		} 
		GtValueList vl = new GtValueList();
		for(int i=0; i<numdays; i++)
		{
			GtAttrList day = new GtAttrList();
			day.addAttr(new GtAttr("note_image",new GtValue(getLevelImageName(actions[i]))));
			
			vl.addValue(new GtValue(day));
		}
		
		calendarAttribute = new GtAttr("calendar");
		calendarAttribute.addValueList(vl);
	}
	
	private String getLevelImageName(String level)
	{	
		String imageName = "";
		if (SCHEDULE_EXEC.equalsIgnoreCase(level))
		{
			imageName = CLONE_IMAGE;
		}
		
		return imageName; 
	}

	/**
	 * Toggles a day: skip becomes exec and any other value becomes skip. In week mode day 3 with
	 * firstDay 0 writes slot (2 + 0) % 7 = 2; in month mode day 31 writes slot 30, so day must lie
	 * between 1 and 31.
	 */
	private void setLevel(int day) 
	{
		String level = getLevel(day);
		
		if (SCHEDULE_SKIP.equalsIgnoreCase(level)) 
		{
			level = SCHEDULE_EXEC;
		}
		else 
		{
			level = SCHEDULE_SKIP;
		}
    
		if (period.equals("Week")) 
		{
			actions[(((day-1) + firstDay) % 7)] = level;
		} 
		else 
		{
			actions[day-1] = level;
		}
		
    }
	
	private String getLevel(int day)
	{
		if (period.equals("Week")) 
		{
			return actions[(((day-1) + firstDay) % 7)];
		}	
		else
		{
			return actions[day-1];
		}
	}
	/**
	 * Splits the plan on whitespace and repeats the tokens in a cycle until all 31 slots are
	 * filled; a seven-token week plan therefore repeats every seven days if the view later
	 * switches to month. A string with no tokens throws ArrayIndexOutOfBoundsException at
	 * levels[0].
	 */
	private void setupActions(String actionString) 
	{
		Vector<String> tokens = new Vector<String>();
		
		StringTokenizer st = new StringTokenizer(actionString);
		
		while (st.hasMoreTokens()) 
		{
			tokens.addElement((String)st.nextToken());
		}
		
		Object[] levels = tokens.toArray();
		
		int j = 0;
		for (int i = 0; i < 31; i++) 
		{
			if(!(j < levels.length)) 
			{
					j = 0;
			}
			
			actions[i] = (String)levels[j++];
		}
	}
	
	/**
	* Returns the plan action string for the current period, for example :
	*  "exec exec exec exec exec exec exec\n" +
	*	"skip skip skip skip skip skip skip\n" +
	*	"skip skip skip skip skip skip skip\n" +
	*	"skip skip skip skip skip skip skip\n" +
	*	"skip skip skip"
	*/
	String getActionString() 
	{
		StringBuffer buffer = new StringBuffer();
		int daysInPeriod = period.equals("Week")? 7: 31;
		for (int i = 0; i < daysInPeriod; i++) 
		{
			buffer.append(actions[i]);		
			buffer.append(' ');
			if (daysInPeriod == 31 && (i+1)%7 == 0) 
			{
				buffer.append("\n");
			}
		}
		
		buffer.setLength(buffer.length() - 1);
		return buffer.toString();
	}
	
	/**
	 * Converts a action string plan to comma separated list
	 * 
	 * @param period
	 * @param actionString
	 * @return
	 */
	private String convPlanToCalendar(String period, String actionString)
	{
		Vector<String> tokens = new Vector<String>();
		
		StringTokenizer st = new StringTokenizer(actionString);
		
		while (st.hasMoreTokens()) 
		{
			tokens.addElement((String)st.nextToken());
		}
		
		Object[] levels = tokens.toArray();
		
        boolean isWeek = false;
        
        if (period == null)
        {
        	if (levels.length < 8)
        	{
        		isWeek = true;
        	}
        }
        else 
        {
        	if ("Week".equalsIgnoreCase(period))
        	{
        		isWeek = true;
        	}
        }
        
        StringBuffer sb = new StringBuffer(120);
        
        for(int i=0; i<levels.length; i++)
        {
        	
        	if (levels[i].equals(SCHEDULE_EXEC))
        	{
        		if (isWeek)
        		{
        			if (i < 7)
        				sb.append(Util.getDayOfWeek(i)).append(", ");
        		}	
        		else
        		{
        			if (i < 31)
        				sb.append(i+1).append(",");
        		}
        	}
        }        
        
        // Removes the separator after the last entry: two characters for ", " in week mode, one
        // for "," in month mode.
        if (sb.length() > 0)
        {
        	if (isWeek)
        	{
        		sb.delete(sb.length()-2, sb.length());
        	}
        	else
        	{
        		sb.deleteCharAt(sb.length()-1);
        	}
        }
		
		return sb.toString();
	}
	
	/**
	 * This will get the task resources asociated with a clone name
	 * 
	 * @param name
	 * @return GtObjectList
	 * @throws Exception
	 */
	public static GtObjectList getTaskResources(RapResourceNode node, String name) throws Exception
	{
		GtAttrList wantedList = new GtAttrList();
		wantedList.addAttr(new GtAttr("name", new GtValue("string")));
		wantedList.addAttr(new GtAttr("status", new GtValue("string")));
		wantedList.addAttr(new GtAttr("job id", new GtValue("string")));
		wantedList.addAttr(new GtAttr("last start", new GtValue("string")));
		wantedList.addAttr(new GtAttr("last end", new GtValue("string")));
		wantedList.addAttr(new GtAttr("start time", new GtValue("string")));
		wantedList.addAttr(new GtAttr("interval", new GtValue("string")));
		wantedList.addAttr(new GtAttr("last message", new GtValue("string")));
		wantedList.addAttr(new GtAttr("autostart", new GtValue("string")));		
		wantedList.addAttr(new GtAttr("period", new GtValue("string")));				
		wantedList.addAttr(new GtAttr("plan", new GtValue("string")));
		
		GtAttrList query = null;
		
		if (name != null)
		{
			query = new GtAttrList();
			query.addAttr(new GtAttr("name", new GtValue(convertToCloneTaskName(name))));
			query.addAttr(new GtAttr("action", new GtValue(convertToCloneTaskAction(name))));
		}
		
		GtObjectList res = ConfigNWVirtualizationTopNode.queryTaskResources(node, query, wantedList);
		
		return res;
	}

	protected void buildHelpTable(GtObject dialogMeta) 
	{
		super.buildHelpTable(dialogMeta);
	}
	

	/**
	 * Callback of the preview dialog; the preview starts only once, on the first focusGained event
	 * of the successful save set list.
	 */
	class PreviewCallbackAction extends BasicGtAction
	{
		private String cloneName;
		private boolean initialized = false;
		
		public PreviewCallbackAction(String cloneName)
		{
			super(null,null);	
			this.cloneName = cloneName;
		}
		
        /**
         * Runs getPreviewSSData on a new thread, so the event handler does not wait through the up
         * to 100 minutes of polling. The default comment says there is nothing to clone and is
         * replaced only when the reply carries status_successful_ss.
         */
        private void getPreviewData()
        {
        	Thread t = new Thread("Preview Thread")
        	{
	            public void run()
	            {	            	
	            	
	            	GtObject instanceData = getPreviewSSData(cloneName);
	            			            	            
	            	String comment = I18N.JI18N(80030,"There are no save sets to be cloned! Please check your configuration."); //There are no save sets to be cloned! Please check your configuration.
	            	if (instanceData != null)
	            	{
	            		GtAttr attr = instanceData.getAttrList().getAttr("status_successful_ss");
	            		
	            		if (attr != null)
	            		{
			            	getPanel().setAttr("status_successful_ss", attr);
			            	
			                comment = I18N.JI18N(78500,"Save sets to be cloned for this configuration"); //Save sets to be cloned for this configuration
			            }
	            	}
	                
		            //help text
	                GtAttrList al = new GtAttrList();
					al.addAttr(new GtAttr("text", new GtValue(comment)));
					
					GtAttr attr = new GtAttr("clone_preview_comment", new GtValue(al));
					
					getPanel().updateMeta(attr);
	            }
        	};

        	t.start();
        }
		
		public void gtActionPerformed(GtActionEvent e)
		{
			if (e.getCommand().equals("focusGained") && e.getName().equals("status_successful_ss") && !initialized)
			{
				initialized = true;
				getPreviewData();
			}				
		}		
	}
	
	/**
	 * Commits the editor's changes: a full dialog edit sends both clone and task through
	 * createModifyClone, while a column edit sends only the first object from
	 * getCloneAndTaskResources to processMultiSelect together with the selected rows.
	 */
	public static class CloneResourceEditorListener extends ResourceEditorListener
	{
		public CloneResourceEditorListener(RapResourceNode node, boolean newResource)
		{
			super(node, newResource);
		}		
		
		public void commitChanges(GtActionEvent e) throws Exception
		{			
			GtAttrList al = getPanel().getObject(null, colEditType != COLUMN_OP_TYPE.NO_OP).getAttrList();	
			
			if (colEditType == COLUMN_OP_TYPE.NO_OP)
			{
				((ConfigNWCloneNode) node).createModifyClone(newResource, al, colEditType);							
			}
			else
			{
				GtObjectList ol = ((ConfigNWCloneNode) node).getCloneAndTaskResources(newResource, al, colEditType);
	
				GtObject resource = ol.objectAt(0);
					
				node.processResult(resource, node.getResourceMeta());
				
	            GtObject query = new GtObject();
	            if (node.getServer() != null)
	            {
	            	query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
	            }
	            
	            // An edited column sends every attribute of the object, while appending or
	            // removing a column sends only its type.
	            if (colEditType == COLUMN_OP_TYPE.EDIT_COLUMN)
	            {
	            	query.addAttrList(resource.getAttrList());            	
	            }
	            else
	            {
	            	query.addAttr(resource.getAttrList().getAttr("type"));
	            }
	            
	            GtAttr [] resids = node.getResidSelected();
	            
	            // When the first object is the task, because the clone had nothing besides its
	            // type, the selected rows' ids are replaced with their stored task resource
	            // identifiers, so every selected row must have TASK_RES_ID.
	            if (resource.getAttrList().getSingleValueForAttr("type").getStringValue().equals("NSR task"))
	            {
	            	resids = new GtAttr[node.getResidSelected().length];
	            	GtAttrList [] rows = node.getSelectedResourceAttributes();
	            	
	            	for(int i=0; i<resids.length; i++)
	            	{
	            		// change the selected rows ResID to the task resource identifier
	            		resids[i] = rows[i].getAttr(TASK_RES_ID).makeCopy();
	            		resids[i].setName("resource identifier");
	            	}
	            }
	            	            
	            processMultiSelect(query, resource, node.getSelectedResourceAttributes(), resids);
			}
		}
	}
	
	/**
	 * Deletes only the tasks belonging to the clone named in al; the clone resource itself is not
	 * deleted here.
	 */
	public void deletingResource(GtAttrList al) throws Exception
	{
		GtObjectList res = getTaskResources(this, al.getSingleValueForAttr("name").getStringValue());
		
		//now delete the clone task
		for(int i=0;i<res.size();i++)
		{
			GtObject obj = res.objectAt(i);
			deleteResource("NSR task", obj.getAttrList().getSingleValueForAttr("resource identifier"));
		}
	}
	
	
	/**
	 * Loads meta and instance through the edit path, so the copy carries the task's schedule
	 * fields, then opens the editor in create mode with the instance's attributes as initial
	 * values; a load error shows a dialog and stops.
	 */
	public static class ConfigCloneCopyAction extends RapResourceCopyAction
	{
		protected void launchResourceEditor()
		{
		    GtObject instance = null;
		    GtObject meta = null;
		        
	        try {
		        GtObjectList ol = new GtObjectList();
		        meta = node.getResourceEditorMetaAndInstance("edit_resource", ol);
		        if (ol.size() > 0)
		        {
		        	instance =  ol.objectAt(0);
		        }
		        
	        }
	        catch( Exception e )
	        {
	        	GwtDialog.exceptionDialog(getServiceProvider(), e);
	        	return;
	        }	 
	        
	        ResourceEditorListener listener = new ResourceEditorListener(node, true, meta);
	
	        node.launchResourceEditor(listener, "create_resource", instance.getAttrList(), true);
		}			
	}
	
	
	/**
	 * Starts the selected clones: asks for confirmation, with the clone's name in the message when
	 * exactly one is selected, then for each selected name looks up the task's resource identifier
	 * and sets its autostart to "Start now".
	 */
	public static class ConfigCloneRunAction extends BasicAction
    {
		/**
		 * Set from the current selection on each run; the error handler reads it for its service
		 * provider.
		 */
		ConfigNWCloneNode node;
		
		public ConfigCloneRunAction()
        {
            super(I18N.JI18N(16639,"Start"), (String)null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 35L, 35L), null, new MenuLocation(25L, 30L)); //Start
        }
		
        public void performAction(ActionEvent event)
        {       
            try
            {                
                node = (ConfigNWCloneNode) getSelection();
                if ( node != null )
                {
	                GtPath gtpath = GtPath.newInstance();
	    			GtAttr selAttr = node.getPanel().getSelection("table_display");
	    			GtValueList nameVl =  gtpath.selectValues(selAttr, "table_display/name");
	    			
	    			if( nameVl != null)
	    			{	    		
		                
		                String message = I18N.JI18N(78538,"Are you sure you want to start selected clones?"); //Are you sure you want to start selected clones?
			    		if (nameVl.size() == 1)
			    		{	    			
			    			String [] args = new String [] {((GtValue) nameVl.get(0)).getStringValue()};
			    			message = GstMessageFormat.format(I18N.JI18N(78501,"Are you sure you want to start clone {0}?"), args); //Are you sure you want to start clone {0}?
			    		}
			    		
			    		String str = GwtDialog.questionDialog(node.getServiceProvider(), message);
	            		
			    		if( GwtDialog.YES_BUTTON.equals(str) )
			        	{       		
	    				    for(GtValue nameVal: nameVl)
	    					{
		    			    	GtValue taskId = node.getTaskResId(nameVal.toString());
		    			    	
		    					//now run the clone task
		    			    	
		    					//this code will go through RAP so no content code are used
		    			    	GtAttrList task = new GtAttrList();
		    			    	
		    			    	task.addAttr(new GtAttr("type",new GtValue("NSR task")));			
		    			    	task.addAttr(new GtAttr("resource identifier", taskId));
		    			    	
		    			    	task.addAttr(new GtAttr("autostart", new GtValue("Start now")));
		    			    	
		    			    	node.updateResource(false, task, null);
	    					}
			        	}
	    			}
                }
            }
            catch(Exception e)
            {
                GwtDialog.exceptionDialog(node.getServiceProvider(), e);
            }
        }
    }
	
}
