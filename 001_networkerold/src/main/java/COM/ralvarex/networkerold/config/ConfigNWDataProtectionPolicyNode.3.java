package COM.ralvarex.networkerold.config;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

public class ConfigNWDataProtectionPolicyNode extends NetWorkerResourceNode {


    protected static String POLICY_BRAND = I18N.JI18N(99640,
                "VMware Protection");
    protected static String VMWARE_BACKUP_ACTION = "VMware backup";

	
    /* ------------------------------------------------------------ 
     * Inner Class: DPPCallback
     *    Listener for buttons displayed in the Data Protection 
     *    Policy Editor panel.
     * ------------------------------------------------------------ 
     */
    public static class DPPCallback extends RapResourceNode.ResourceEditorListener {
    	
    	private TableGtAttrDisplay availableTasksTable;
    	private TableGtAttrDisplay dPPActionsTable;
    	private GtValue policyNameValue;
    	
    	private boolean actionCanBeRemoved(String actionType, GtValue rowData, GtAttr nameAttr){
			// Only these three action types are checked, and only when the row is some other row's
			// previous action; any other type, or a row nothing depends on, may always be removed.
			if((actionType.equals(VMWARE_BACKUP_ACTION)||actionType.equals("VBA checkpoint discover")||actionType.equals("VBA checkpoint backup")) &&
	    			isPreviousAction(rowData.getAttrListValue(), dPPActionsTable)){
		    	// A checkpoint discover has two kinds of dependents, so the message names both the
		    	// checkpoint backup and the clone actions; the other two types name only clone.
		    	if(actionType.equals("VBA checkpoint discover")){    		    		    		
		    		// Format arguments map as {0} type, {1} brand, {2} the first value of the name
		    		// attribute, {3} and {4} the dependent kinds.
		    		String text= GstMessageFormat.format(I18N.JI18N(102885,
		    				"Action {2} is of type \"{0}\", and there are other {3} and {4} actions depending on this action. Please remove {3} and {4} actions "
		    				+ "depending on this action first or you can use the \"Add\" button to swap this action with other action of type \"{0}\"."),
		    			new String[] { actionType, POLICY_BRAND, 
		    						    nameAttr.getValueList().getFirstValue().toString(), "VBA checkpoint backup", "clone"});
		    		GwtDialog.messageDialog(
		    			node.getServiceProvider(), text);
		    			return false;    		    		
				}else{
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
    	
    	private void replaceUniqueActionFromAvailable(String uniqueAction, GtValue rowWithNoPreviousAction, GtAttr  availableTasks,
				GtAttr  dPPTasks, GtAttr tasksAttr, String dppTaskName, String taskName, GtValue rowData){
			
    		// Here {2} is the brand and {3} the unique type; the new-action variant below puts
    		// them the other way round, so each call must keep its own argument order.
    		String text= GstMessageFormat.format(I18N.JI18N(99643, 
    				"{2} Policy Add Action - Only one {3}  action type is allowed. \n"
				 + "This operation will replace \"{0}\" by \"{1}\". Do you want to proceed?"), 
				new String[] { dppTaskName, taskName, POLICY_BRAND, uniqueAction });
		
			String confirm = GwtDialog.questionDialog(
				node.getServiceProvider(), text);
			int selectRowIndPPActionsTable;
			
			// A null answer, such as a dialog closed without a button, or any answer other than
			// YES leaves both tables unchanged.
			if(confirm!=null){ 
				if (confirm.equals(GwtDialog.YES_BUTTON)) {
					GtAttr previousAttr = rowData.getAttrListValue().getAttr("name");
				    GtAttr nameAttr = rowWithNoPreviousAction.getAttrListValue().getAttr("name");
				    // Actions that named the current unique action as previous are pointed at the
				    // incoming one before any rows move.
				    replacePrevious(dPPTasks, previousAttr, nameAttr);
				    // The index is read before rows are moved, so the incoming row is inserted at
				    // the outgoing action's old place in the policy list.
				    int select = getBackupRowIndexFromDPPTasks(dPPActionsTable, uniqueAction);
				    // The outgoing unique action goes back to the available list, and the
				    // available table is later selected at its last row.
				    addRemoveSelectedRowValue(dPPTasks, availableTasks,rowWithNoPreviousAction, false, uniqueAction, availableTasksTable, false, -1);
				    selectRowIndPPActionsTable=addRemoveSelectedRowValue(availableTasks, dPPTasks, rowData, true, uniqueAction, dPPActionsTable, true, select);
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowData, true);
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowWithNoPreviousAction, false);
					setRowSelectionInTable(availableTasksTable,
							availableTasks.getValueList().size() - 1, false);
					setRowSelectionInTable(dPPActionsTable, selectRowIndPPActionsTable, false);						    							
				}
			}
		}

		/**
		 * Same replace as above, except the incoming action is new and was never in the available
		 * list, so null is passed as the source list.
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
					selectRowInAvailableTasksTable=addRemoveSelectedRowValue(dPPTasks, availableTasks, rowWithNoPreviousAction, false, uniqueAction, availableTasksTable, true, -1);
				    selectRowIndPPActionsTable=addRemoveSelectedRowValue(null, dPPTasks, rowDataValue, true, uniqueAction, dPPActionsTable, true, select);
					// Both calls pass the outgoing row, once with true and once with false, unlike
					// the available-list variant, which passes the incoming row first.
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowWithNoPreviousAction, true);
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowWithNoPreviousAction, false);
					setRowSelectionInTable(availableTasksTable, selectRowInAvailableTasksTable, false);
					setRowSelectionInTable(dPPActionsTable, selectRowIndPPActionsTable, false); 					    							
				}else{
					// On No, the new action is not lost: it is put into the available list instead
					// of the policy.
					selectRowInAvailableTasksTable = addRemoveSelectedRowValue(null, availableTasks, rowDataValue, false, uniqueAction, availableTasksTable, true, -1);						   							
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowDataValue, false);
					setRowSelectionInTable(availableTasksTable, selectRowInAvailableTasksTable, false);    						   							
				}
			}
		}

		/**
		 * viewIndex is the row the action had in the available table; it is selected again there
		 * after the move.
		 */
		private void addFromAvailable(String action, GtAttr  availableTasks, GtAttr  dPPTasks, GtAttr tasksAttr, GtValue rowData, int viewIndex){				
			int selectRowInAvailableTasksTable = addRemoveSelectedRowValue(availableTasks, dPPTasks, rowData, true, action, dPPActionsTable, true, -1);
			setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowData, true);	 					
			setRowSelectionInTable(dPPActionsTable, selectRowInAvailableTasksTable, false);	        	  	        	  
			setRowSelectionInTable(availableTasksTable, viewIndex, true);	
		}

		private void addNewAction(String action, GtAttr  availableTasks, GtAttr  dPPTasks, GtAttr tasksAttr,
				GtValue rowDataValue) {
			// A null source means the row is only added to the policy, with nothing taken from the
			// available list.
			int select = addRemoveSelectedRowValue(null, dPPTasks, rowDataValue, true, action, dPPActionsTable, true, -1);									
			setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowDataValue, true);						    							
			setRowSelectionInTable(dPPActionsTable, select, false);	
		}					
    	
    }  // End of Inner Class: DPPCallback

}
