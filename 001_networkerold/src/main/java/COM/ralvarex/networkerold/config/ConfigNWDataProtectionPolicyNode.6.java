package COM.ralvarex.networkerold.config;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.tree.DefaultMutableTreeNode;

public class ConfigNWDataProtectionPolicyNode extends NetWorkerResourceNode
{
  protected static String PENDING  = "pending";
  private static String CALENDAR = "calendar";
  private static String NEW_SCHEDULE = "new_shedule";
  protected static String VMWARE_BACKUP_ACTION = "VMware backup";
  
  protected static GtValue TRUE_VALUE = new GtValue(true);
  protected static GtValue FALSE_VALUE = new GtValue(false);
  protected static GtValue Y_VALUE = new GtValue ("y");
  protected static GtValue N_VALUE = new GtValue ("n");
  protected static GtValue DASH_VALUE = new GtValue ("-");
  protected static String DASH  = "-";
  private boolean isStatePending = false;

  // Calendar actions, one per day of the month
  private static String[] calendarActions = new String[31];
  
  public static class DPPCallback extends RapResourceNode.ResourceEditorListener
  {

    private ButtonGtOrnamentDisplay newButton;
    private ButtonGtOrnamentDisplay editButton;
    private ButtonGtOrnamentDisplay editButton1;
    /**
     * Used in task operations to add the selected rows
     */
    private int addRemoveSelectedRowValue (GtAttr fromTasks, GtAttr addTo, GtValue rowData,
 				    boolean addToPolicy, String actionType, TableGtAttrDisplay toTable, boolean checkSelection, int earlierIndex)
    {
      // The row is taken out of its source list first, so moving it between tables never leaves it
      // in both lists.
      if (fromTasks != null)
      {
        GtValueList fromValueList = fromTasks.getValueList();
        fromValueList.remove(rowData);
        fromValueList.trimToSize();
      }
      
      // Every row entering a policy gets a fresh "concurrent" attribute set to false. The remove
      // branch below strips it again by this same object.
      GtAttr taskConcurrencyAttr = new GtAttr("concurrent");
      taskConcurrencyAttr.addValue(FALSE_VALUE);
      (rowData.getAttrListValue()).addAttr(taskConcurrencyAttr);
      (rowData.getAttrListValue()).trimToSize();
    
      // The enabled flag is true only when the row goes into a policy list. Any other destination
      // marks it disabled.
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
      
 		// Without a selected row, the insertion point defaults to the last row, so the new row is
 		// appended after it.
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
   
      // This is the index the row ends up at in the target list, and it is what the method
      // returns.
      int select = 0;
      if (addTo != null && addToPolicy)
      {
        GtValueList addToValueList = addTo.getValueList();
        // These three action types are placed by their own rules rather than at the selection.
        if (actionType.equals("VBA checkpoint discover") || actionType.equals("VBA checkpoint backup") ||
                actionType.equals(VMWARE_BACKUP_ACTION))
        {
          select = addSingleAction(toTable, addToValueList, rowData, taskPreviousAttr, actionType, earlierIndex);
        }
        else if (toTable != null && (selection != -1 || earlierIndex != -1))
        {
          // An earlier index, when one is given, takes priority over the current selection. That
          // lets an edited row return to its old position.
          if (earlierIndex == -1)
            select = selection+1;
          else
            select = earlierIndex;
          addToValueList.add(select, rowData);
          // "previous" is set to the name of the row just before the insertion point, which links
          // the new action after it in the chain.
          taskPreviousAttr.addValue((GtValue) toTable.getRowData(select - 1).getAttrListValue().findAttr("name").getValueList().elementAt(0));
        }
        else
        {
          addToValueList.add(rowData);
          select = addToValueList.size() - 1;
          // An empty table has no row to precede the new one, so "previous" is left without a
          // value.
          if (toTable != null && toTable.getRowCount() > 0)
          {
            taskPreviousAttr.addValue((GtValue) toTable.getRowData(toTable.getRowCount()-1).getAttrListValue().findAttr("name").getValueList().elementAt(0));
          }
        }
      }
      
      else
      {
        // Rows going back to the available list still need a value list to land in, even if the
        // caller passed none.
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
        
         if (toTable != null)
        /* going back to avail actions table so put row at end */
            select = toTable.getRowCount();
          
        /* add to the end of avail actionList */
        addToValueList.add(rowData);
      }
      return select;
    }     

    /**
     * Returns the index where the row was inserted. If a "VBA checkpoint backup" has no selection
     * and the table has no "VBA checkpoint discover" row, it returns -1 and the row is not added.
     */
    private int addSingleAction(TableGtAttrDisplay toTable, GtValueList addToValueList, GtValue rowData,
                                                               GtAttr taskPreviousAttr, String actionType, int selection)
    {
      int select = -1;
      if (actionType.equals("VBA checkpoint backup"))
      {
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
          // A checkpoint backup always follows its discover action. For example, with discover at
          // row 2 it goes in at row 3 and its "previous" is the discover's name.
          int discoverIndex = getBackupRowIndexFromDPPTasks(toTable, "VBA checkpoint discover");
          if (discoverIndex != -1)
          {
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
        // Other single actions start a chain, so their "previous" is "-". Without a selection they
        // are appended at the end of the table.
        if (selection == -1)
        {
          // With no table, select stays 0 and the row is inserted at the head of the list.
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
     * Returns the first row whose "action type" equals the given type, or -1 when no row matches.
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
  
    private boolean isStatePending(TableGtAttrDisplay table, String taskType)
    {
      // The passed task type is replaced by the selected row's type when there is a selection. The
      // result depends only on the "state" attribute.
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
		  String configStatus = configStatusValueList.toString();
		  // This is a substring match on the whole state list, so any value containing "pending"
		  // counts.
		  if (configStatus.indexOf(PENDING) != -1)
		      return true;
        }
      }
      return false;
    }
    
    private void setButtonEnabled(ButtonGtOrnamentDisplay[] buttons, TableGtAttrDisplay table)
    {
      if (table != null)
      {
        boolean statePending = isStatePending(table, null);
        boolean select = table.getSelectedRowCount() > 0;
        for (int i = 0; i < buttons.length; i++)
        {
          ButtonGtOrnamentDisplay button = buttons[i];
          if (button != null)
          {   
            // While the policy is pending, every button except edit, edit1 and delete is disabled.
            // Those three, like all buttons otherwise, are enabled only when a row is selected.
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

    ButtonGtOrnamentDisplay getNewButton()
    {
        return newButton;
    }

    ButtonGtOrnamentDisplay getEditButton(String editButtonName)
    {
        if(editButtonName.equals("editButton1"))
            return editButton1;
        else
            return editButton;
    }
  }
  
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
    // The rows form a tree through their "previous" names. A row whose "previous" is "-" starts a
    // new root, and that root replaces any earlier one.
    DefaultMutableTreeNode root = null;
    // Name of the current action, returned if it cannot be linked.
    String name = null;
  	// Order matters. A row's predecessor must appear earlier in the list, or its node is not yet
  	// in the tree.
  	GtValueList list = table.getValueList();
  	for (int i=0; i<list.size(); i++)
  	{
  		GtValue rowValue = (GtValue)list.get(i);
  		GtAttrList rowValueAttrList = rowValue.getAttrListValue();
  		name = rowValueAttrList.findSingleValueForAttr("name").getStringValue();
  		String previous = rowValueAttrList.findSingleValueForAttr("previous").getStringValue();
  		if (previous.equals("-"))
  		{
  			root = new DefaultMutableTreeNode(name);
  		}
  		else
  		{
  			DefaultMutableTreeNode node = null;
  			// If no root exists yet, node stays null. Adding to a null node throws, and that row's
  			// name is reported.
  			if (root != null && root.toString().equals(previous))
  				node = root;
  			else if (root != null)
  				node = DPPCallback.findNode(root, previous);
  			// For example, [A "-", B "A", C "B"] passes, while [A "-", C "B", B "A"] returns "C"
  			// because B is not in the tree yet.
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

  @Override
  public void processResult(GtObject resource, GtObject resMeta)
    throws Exception
  {
    if (resource.getAttrList() != null)
    {
      // The available actions belong only to the editor and are not sent with the resource.
      resource.getAttrList().removeAttr("data_protection_available_actions_table");
      GtAttr dppTableAttr = resource.getAttrList().findAttr("data_protection_actions_table");
                
      if (dppTableAttr != null)
      {
          // The cycle check runs before the table is flattened, so a bad chain is rejected before
          // anything is changed.
          String policyActionName = validatePreviousActions(dppTableAttr);
          if (policyActionName != null)
          {
              String[] strs = {policyActionName};
              throw new Exception(GstMessageFormat.format(I18N.JI18N(99648, "Error: {0} is causing a cyclic dependency since it is not linked to the VMware backup action."), strs));
          }
      }
    
      GtAttr taskListAttr = resource.getAttrList().findAttr("policy action list");
      GtAttr tasks = resource.getAttrList().findAttr("data_protection_actions_table");
      // The table is converted only when the policy action list is absent. An existing list is
      // sent as it stands.
      if( taskListAttr == null && tasks != null )
      {
        createAddAttToResource(resource, "policy action list");
        createAddAttToResource(resource, "action concurrency");
        createAddAttToResource(resource, "action enabled");
        createAddAttToResource(resource, "preceeding action");
        // The table is dropped from the resource, but its value list is still held by the local
        // "tasks" variable.
        resource.getAttrList().removeAttr("data_protection_actions_table");
        
        GtValueList tasksList = tasks.getValueList();
        /* get the cached policy action attrs */
        GtValueList policyTasksValueList   	= resource.getAttrList().getValueListForAttr("policy action list");
        GtValueList policyTaskConcurrList  	= resource.getAttrList().getValueListForAttr("action concurrency");
        GtValueList policyTaskEnabledList   = resource.getAttrList().getValueListForAttr("action enabled");
        GtValueList policyTaskPreceedingList = resource.getAttrList().getValueListForAttr("preceeding action");
        
        GtValue preceedingTask = new GtValue("?");
       /* populate the cached attrs from the values held in the table */
       for (int i=0; i<tasksList.size(); i++) { 
              GtValue policyTaskValue = (GtValue)tasksList.get(i);
              GtValue task = (GtValue)(policyTaskValue.getAttrListValue()).getAttr("name").getValueList().firstElement();
              policyTasksValueList.add(task);
              // Boolean flags are sent as "y" or "n".
              policyTaskEnabledList.add(policyTaskValue.getAttrListValue().getAttr("enabled").getValueList().getFirstValue().getBooleanValue() ? Y_VALUE : N_VALUE);
              policyTaskConcurrList.add(policyTaskValue.getAttrListValue().getAttr("concurrent").getValueList().getFirstValue().getBooleanValue() ? Y_VALUE : N_VALUE);
              // if previous action is "-" then replace it with "?"
              policyTaskPreceedingList.add((((GtValue)policyTaskValue.getAttrListValue().getAttr("previous").getValueList().get(0)).getStringValue()).equals (DASH) ? preceedingTask : (GtValue)policyTaskValue.getAttrListValue().getAttr("previous").getValueList().get(0));
       }
      }
      super.processResult(resource, resMeta);
    }
  }
  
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
      node = new TaskResourceNode(provider, policyCallBack, selectedRow, disableDestPool, hasCloneActions, hadCloneActions);
      node.identifySelectedResource(selectedRow);
      launchResourceEditor();
    }
  
  }
  
  
  static class TaskResourceNode extends NetWorkerResourceNode 
  {
    private DPPCallback policyCallBack;
    private GtAttr selectedRow;
    private GtAttr backupPoolDomain;
    private GtAttr clonePoolDomain;
    private boolean disableDestPool;
    private String policyActionType = null;

    private String commentText = I18N.JI18N(99649, "Click on the day to schedule");
    private String noneditableCommentText = I18N.JI18N(99650, "This schedule is used by at least one group. To modify the schedule, \ngo to the Configuration -> Schedules window.");

    private HashMap<Integer, String> origCalendarField = new HashMap<Integer, String>();
    private boolean scheduleEditable = false;
    private GtAttrList currSchedule;
    private GtAttrList origSchedule;
    private String period = null;

  private boolean hasCloneActions = false;
  private boolean hadCloneActions = false;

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
      // A new action is looked up again by name, so the policy callback receives the full server
      // copy.
      if(op == 4) // is new action so add resource to policyActions 

      {
        GtAttrList queryAttributes = new GtAttrList();
        GtValue nameValue = (GtValue) resource.getAttrList().findAttr("name").getValueList().firstElement();
        queryAttributes.addAttr( new GtAttr("name", nameValue));
        GtObjectList tasksNewPolicy = performRapQuery("NSR action", queryAttributes, getMessage(1), new GtAttrList());
        policyCallBack.gtActionPerformed(new GtActionEvent(policyCallBack.getNewButton(), "new_action_created",
                                "New Action", tasksNewPolicy.get(0)));
      }

      else if (op == 5)  // we are editing a task, update our copy...
      {
        GtAttrList resourceList = resource.getAttrList();
        boolean destPoolChanged = false;
        boolean isUniqueActionWithDestPool = false;
      
        // Every attribute returned by the editor overwrites the matching attribute in the selected
        // row's copy.
        for (int i = 0; i < resourceList.size(); i++)
        {
          GtAttr resourceAttr = (GtAttr) resourceList.get(i);
          String resourceName = resourceAttr.getName();
          if (resourceName.equals("destination pool"))
            destPoolChanged = true;
        
          GtAttr actionTypeAttr = ((GtValue) selectedRow.getValueList().get(0)).getAttrListValue().findAttr("action type");
          GtValueList actionTypeValueList = actionTypeAttr.getValueList();
          if (actionTypeValueList != null && (actionTypeValueList.getFirstValue().toString().equals(VMWARE_BACKUP_ACTION)
                || actionTypeValueList.getFirstValue().toString().equals("VBA checkpoint backup")))
          {
            isUniqueActionWithDestPool = true;
          }
               
          // findAttr must find each returned attribute name in the selected row.
          GtAttr attr = ((GtValue) selectedRow.getValueList().get(0)).getAttrListValue().findAttr(resourceName);    
          GtValueList attrList = attr.getValueList();
          if (attrList != null)        
            attr.getValueList().removeAllElements(); 
          attr.addValueList(resourceAttr.getValueList());
        }
      
          ConfigNWDataProtectionPolicyNode policiesNode = (ConfigNWDataProtectionPolicyNode ) policyCallBack.getNode();
          // A destination pool change on a VMware or VBA checkpoint backup is synced from the
          // server, because other attributes may depend on it.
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
		// These attributes are used only to show the schedule in the editor and are not part of
		// the saved action.
		resource.removeAttribute("period");
		resource.removeAttribute(CALENDAR);
		resource.removeAttribute("action");
		resource.removeAttribute(NEW_SCHEDULE);
    	super.processResult(resource, resMeta);
    }       
    
    /**
     * The calendar levels are repeated cyclically to fill all 31 days. For example, "full incr"
     * gives full, incr, full, incr and so on. The string must hold at least one token.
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
      // The result is written into the shared static array, so each call overwrites the result of
      // the previous one.
      for(int i=0; i<31; i++)
      {
        calendarActions[i] = (String)levels[j++];
        if(j == levels.length)
        { j = 0; }
      }

      return calendarActions;
    }

    private GtAttr getCalendarData(String policyAction, String period, String[] actions)
    {
      int numdays = 31;

      // A weekly period uses only the first 7 entries of the actions array.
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
  }
}
