package COM.ralvarex.networkerold.config;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.GtAttrListPanel;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.CommentGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class ConfigNWDataProtectionPolicyNode extends NetWorkerResourceNode{
    /** descriptive string for the brand for data_protection_policies */
    protected static String POLICY_BRAND = I18N.JI18N(99640, "VMware Protection");

    /** name of the VMware backup action */
    protected static String VMWARE_BACKUP_ACTION = "VMware backup";
    
    /** true gt value */
    protected static GtValue TRUE_VALUE = new GtValue(true);

    /** false gt value */
    protected static GtValue FALSE_VALUE = new GtValue(false);

    /** - gt value */  
    protected static GtValue DASH_VALUE = new GtValue("-");
    
    /*  Class for handling the Control Button Callbacks */
    public static class DPPCallback extends RapResourceNode.ResourceEditorListener
    {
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
        private CommentGtOrnamentDisplay exception;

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
        	String [] strs = {taskName, POLICY_BRAND};
            GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102897,"{1} Policy is" +
                " in pending state, {0} action will be added to the Available Actions."), strs));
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
            String name = dppRowDataValue.findSingleValueForAttr("name").toString();
            for (int i = 0; i < dPPActionsTable.getRowCount(); i++)
            {
                GtValue row = dPPActionsTable.getRowData(i);
                // Rows whose own name matches are skipped, so an action that names itself as
                // previous does not count as being a previous action.
                if (!(row.getAttrListValue().findSingleValueForAttr("name")).toString().equals(name))
                {
                    GtAttr previousAttr = row.getAttrListValue().findAttr("previous");
                    GtValueList previousValueList = previousAttr.getValueList();
                    // Only the first value of "previous" is compared; an empty value list (null)
                    // counts as having no previous action.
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
            int vmwareIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
            String error = null;
            String otherError = null;
            String wrong = null;
            // When both the discover and the VMware backup rows exist, the rows between the lower
            // of the two indexes and the higher one are never checked. For example, with discover
            // at 2 and backup at 5, rows 0-1 and 5 to the end are validated, and rows 2-4 are
            // skipped.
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
                // The first range's error wins; the second range's error is returned only when the
                // first range is valid.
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
                // With either special action absent, the whole table is validated as one chain.
                error = validatePreviousActions(dPPActionsTable, 0, dPPActionsTable.getRowCount());
                wrong = error;
            }
            return wrong;
        }

        private String validatePreviousActions(TableGtAttrDisplay dPPActionsTable, int start, int finish)
        {
            // Builds a tree from the rows in table order, so a row's previous action must appear
            // at an earlier row in the same range to be found.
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

                // A "-" previous starts a new root and replaces the old one, so later rows can
                // only attach to actions under the latest root.
                if (previous.equals("-"))
                {
                    root = new DefaultMutableTreeNode(name);
                }
                else
                {
                    node =null;
                    // The root is compared directly because findNode searches only the children
                    // and never matches the node it is given.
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
                        // When the previous action was not found, node is null and the resulting
                        // exception is caught below, reporting this row's name as the broken link.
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
         * Depth-first search of the subtree below node; returns the first descendant whose string
         * equals name, or null when none matches.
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
                GtAttrList rapQ_AttrList = new GtAttrList();
                // Every action known to the server is fetched and keyed by name. If names repeat,
                // the later object replaces the earlier one in the map.
                GtObjectList allTasks = node.performRapQuery("NSR action", null, "networker/query_resources", rapQ_AttrList);
                HashMap<String,GtObject> tasksList = getHashMapForObjects("name", allTasks);

                GtAttrList dataProtectionGtAttrList = dataProtectionGtObject.getAttrList();
                GtAttr dPPTaskAttr = dataProtectionGtAttrList.getAttr("data_protection_actions_table");
        		// For an existing policy, the policy's action table is rebuilt from the server's
        		// parallel lists. These lists are read by the same index i, so they must all have
        		// the same length and order.
        		if(!isNew)
        		{
        			dPPTaskAttr.getValueList().removeAllElements();
        			GtValueList preceedingTaskList = dataProtectionGtAttrList.getValueListForAttr("preceeding action");
        			GtValueList taskConcurrencyList = dataProtectionGtAttrList.getValueListForAttr("action concurrency");
        			GtValueList taskEnabledList = dataProtectionGtAttrList.getValueListForAttr("action enabled");
        			GtValueList taskList = dataProtectionGtAttrList.getValueListForAttr("policy action list");
        			for(int i=0;i <taskList.size(); i++)
        			{
        				String key = ((GtValue)taskList.get(i)).getStringValue();
        				// No null check is made here, so a listed action that is missing from the
        				// query makes addAttr throw; the catch below only prints the trace and
        				// leaves the tables partly filled.
        				GtObject gtObject = tasksList.get(key);
        				GtAttr taskConcurrencyAttr = new GtAttr("concurrent");
        				// Concurrency and enabled flags are stored as "y"/other strings on the
        				// server; any value other than "y" maps to false.
        				taskConcurrencyAttr.addValue(((GtValue)taskConcurrencyList.get(i)).toString().equals("y")?TRUE_VALUE:FALSE_VALUE);
        				gtObject.addAttr(taskConcurrencyAttr);
        				GtAttr taskEnabledAttr = new GtAttr("enabled");
        				taskEnabledAttr.addValue(((GtValue)taskEnabledList.get(i)).toString().equals("y")?TRUE_VALUE:FALSE_VALUE);
        				gtObject.addAttr(taskEnabledAttr);
        				GtAttr taskPreviousAttr = new GtAttr("previous");
        				GtValue preceedingTaskValue = (GtValue)preceedingTaskList.get(i);
        				// A blank preceding action is shown as "-", the marker that
        				// validatePreviousActions treats as a chain root.
        				taskPreviousAttr.addValue(preceedingTaskValue.toString().trim().equals("") ? DASH_VALUE : preceedingTaskValue);
        				gtObject.addAttr(taskPreviousAttr);
        				
        				gtObject.addAttr(((ConfigNWDataProtectionPolicyNode) node).getActionsInPolicies("data_protection_policies", key));
        				GtValue value = new GtValue();
						value.setAttrListValue(gtObject.getAttrList());
						dPPTaskAttr.getValueList().add(value); 
        				// Removing the action from the map marks it as used, so it is left out of
        				// the available table built below.
        				tasksList.remove(key);
        			}
        		}
                Iterator<GtObject> iter = allTasks.iterator();
                GtAttr availableTaskAttr = dataProtectionGtAttrList.getAttr("data_protection_available_actions_table");
                availableTaskAttr.getValueList().removeAllElements();
                while (iter.hasNext())
                {
                    GtObject eachTask = iter.next();
                    GtValue taskName = eachTask.getAttrList().getSingleValueForAttr("name");
                    // Only actions that are still unclaimed in the map stay in allTasks and are
                    // listed as available; the iterator removes the rest from allTasks itself.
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
                err.printStackTrace();
            }
        }

        /**
         * @return the node for this class
         */
        RapResourceNode getNode()
        {
            return node;
        }

        /**
         * Marks the actions table as modified unless the name attribute has no values
         */
        private void setOkButtonEnabled()
        {
            GtAttr nameAttr = (GtAttr) ((ConfigNWDataProtectionPolicyNode) node).getResourceEditorDialog().getPanel().getAttr("name");
            // The table is marked modified when the name attribute is absent or has a value list;
            // only a present name with a null value list is skipped.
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
            GtValueList dPPValueList = dPPTasks.getValueList();
            for (int i = 0; i < dPPValueList.size(); i++)
            {
                GtAttr previous = ((GtValue) (dPPValueList.get(i))).getAttrListValue().getAttr("previous");
                // Rows whose previous action equals the removed action's name are repointed; this
                // assumes every row has a non-empty "previous" value list.
                if ((previous.getValueList().getFirstValue().getStringValue()).equals((((GtValue) (nameAttr.getValueList().firstElement())).getStringValue())))
                {
                    previous.getValueList().removeAllElements();
                    boolean validPrev = false;
                    // Checks whether a row with the removed name still appears above row i; only
                    // then is previousAttr's first value reused as the new previous action.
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
                        previous.getValueList().add(previousAttr.getValueList().getFirstValue());
                    }
                    else
                    {
                        int[] rows = dPPActionsTable.getSelectedRowIndices();
                        // Otherwise the row takes as its previous action the name of the row above
                        // the first selected row. This happens only when more than one row is
                        // selected; with a single selection the previous action is left empty.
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
            // A model index is converted to a view index for scrolling, while the selection itself
            // uses model indexes.
            int rowToShow = table.indexModelToTable(row);
            int rowSelected = row;
            if (selectNextRow)
            {
                // With selectNextRow, the row above the given one is shown (row 0 stays at 0);
                // this view index is then mapped back to a model index for selection.
                rowToShow = row == 0 ? 0 : (row - 1);
                rowSelected = table.indexTableToModel(rowToShow);
            }
            if (table.getRowCount() > 0)
                table.setRowSelection(rowSelected);
            final int finalRowToShow = rowToShow;
            // Scrolling is deferred to the event thread so that it runs after the table has
            // applied the selection and any row changes.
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
            // Each component is looked up once and cached. A lookup that returns null is tried
            // again on the next call.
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
            // Breadth-first pass: each round moves the tasks whose previous action was named in
            // the last round, so each task follows its predecessor's level. Moved tasks are
            // removed from dPPTasksValueList, so tasks that cannot be reached stay there.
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
                        iter.remove();
                    }
                }
                list = newlist;
                // When the chain runs out, next is used once to start a second chain, so at most
                // two roots are ordered.
                if (list.size() == 0 && next != null && !nextUsed)
                {
                    nextUsed = true;
                    String nextName = next.getAttrListValue().findSingleValueForAttr("name").getStringValue();
                    list.add(nextName);
                    dPPTasksValueList.remove(next);
                    newDPPTasksValueList.add(next);
                }
            }
            // The loop exits only when list is empty, so the returned list is always empty.
            return list;
        }
        
        /**
         * Sets the value of the policy name either directly or using the query
         * @param node
         * @param newResource
         */
        private void setPolicyName(RapResourceNode node, boolean newResource)
        {
            if (newResource)
            {
                // A new policy has no server name yet, so a placeholder name is recorded in each
                // action's policy list.
                policyNameValue = new GtValue("Current Policy");
            }
            else
            {
                // Uses the first value of the first selected name; an empty selection throws.
                policyNameValue = (GtValue) node.getNameSelected()[0].getValueList().elementAt((0));
            }
        }

        /**
         * sets the available and included task values in their respective tables
         */
        private void setPolicyTaskList(GtValue policyName, GtAttr dPPTasks, GtAttr availableTasks, boolean setTableValues, GtAttr tasksAttr, GtValue rowData, boolean add)
        {
            if (setTableValues)
            {
                dPPActionsTable.setValue(dPPTasks);
                availableTasksTable.setValue(availableTasks);
            }
            GtValueList list = null; 
            if(tasksAttr != null)
            {
            	list = tasksAttr.getValueList();
            }
            // Adding or removing an action keeps both the pending task-name list and the row's own
            // "data_protection_policies" list in step with policyName.
            if (add)
            {
            	if(list != null)
            	{
            		list.add(rowData.getAttrListValue().findAttr("name").getValueList().get(0));
            	}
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
        	// Returns the panel's attribute of this name, or a new empty one that is not attached
        	// to the panel, so changes to that new one are not kept.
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
        	if (fromTasks != null)
        	{
            	GtValueList fromValueList = fromTasks.getValueList();
            	fromValueList.remove(rowData);
            	fromValueList.trimToSize();
        	}
        	// Concurrent, enabled and previous attributes are added to the row, then removed again
        	// when the row is moved to a non-policy list, so available rows never carry them.
        	GtAttr taskConcurrencyAttr = new GtAttr("concurrent");
        	taskConcurrencyAttr.addValue(FALSE_VALUE);
        	rowData.getAttrListValue().addAttr(taskConcurrencyAttr);
        	rowData.getAttrListValue().trimToSize();
        	GtAttr taskEnabledAttr = new GtAttr("enabled");
            // Enabled is true only when the row goes into a policy list; it is false when there is
            // no target list or when the target is not a policy.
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
        	// The insertion point is the first selected row or, with no selection, the last row
        	// (-1 for an empty table).
        	if(toTable != null && checkSelection)
        	{
        		int[] selectedRows = toTable.getSelectedRowIndices();
                if (selectedRows.length > 0)
                {
                	selection = selectedRows[0];
                }
                else
                {
                	selection = toTable.getRowCount() - 1;
                }
        	} 
        	rowData.getAttrListValue().trimToSize();
        	rowData.getAttrListValue().addAttr(taskPreviousAttr);
            int select = 0;
            if (addTo == null || !addToPolicy)
            {
            	// With no target list, the row is added to a temporary list that is then
            	// discarded, so it lands in no table.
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
        			select = toTable.getRowCount();
        		}
        		addToValueList.add(rowData);
            }
            else
            {
        		// insert rows after the selected index
        		// if VBA backup is being added add it to the top of the list
            	GtValueList addToValueList = addTo.getValueList();
            	// The VMware backup save is always placed first and made a root with previous "-".
            	if(isVbasave)
            	{
            		addToValueList.add(0, rowData);
            		taskPreviousAttr.addValue(DASH_VALUE);
            	}
        		else
        		{
	                if (toTable != null && selection != -1)
	                {
	                	// The row is inserted just after the selected row and takes that row's
	                	// name as its previous action. The selection is a table index but is used
	                	// here as a list index.
	                	select = (selection + 1);
	                    addToValueList.add(select, rowData);
	                    taskPreviousAttr.addValue((GtValue)(toTable.getRowData(selection).getAttrListValue().findAttr("name").getValueList().elementAt(0)));
	                }
	                else
	                {
	                	addToValueList.add(rowData);
	                	select = addToValueList.size() - 1;
	                    // When appended at the end of a non-empty table, the row takes the last
	                    // table row's name as its previous action. In an empty table its previous
	                    // action stays empty.
	                    if(toTable != null && toTable.getRowCount() > 0)
	                    {
	                    	taskPreviousAttr.addValue((GtValue)((toTable.getRowData(toTable.getRowCount() - 1)).getAttrListValue().findAttr("name").getValueList().elementAt(0)));
	                    }
	                }
        		}
            }
            return select;
        }
    }	
}
