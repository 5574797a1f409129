package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtAttrListPanel;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.CommentGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Editor node for a data protection policy; DPPCallback holds the dialog logic for building the
 * policy's ordered action list from the available actions.
 */
public class ConfigNWDataProtectionPolicyNode extends NetWorkerResourceNode{

	/**
	 * Listener for the policy editor dialog. Keeps two tables in step: the available actions and
	 * the ordered policy actions, and enforces which action types may sit together in a policy.
	 */
	public static class DPPCallback extends RapResourceNode.ResourceEditorListener {
		private TableGtAttrDisplay.ChooseColumnsAction availbleTaskChooseColumns = new TableGtAttrDisplay.ChooseColumnsAction();
		private TableGtAttrDisplay.ChooseColumnsAction taskChooseColumns = new TableGtAttrDisplay.ChooseColumnsAction();
		private TableGtAttrDisplay availableTasksTable;
		private TableGtAttrDisplay dPPActionsTable;
		private ButtonGtOrnamentDisplay addButton;
		private ButtonGtOrnamentDisplay removeButton;
		private ButtonGtOrnamentDisplay editButton;
		private ButtonGtOrnamentDisplay editButton1;
		private ButtonGtOrnamentDisplay deleteButton;
		private ButtonGtOrnamentDisplay deleteButton1;
		private GtValue policyNameValue;
		private CommentGtOrnamentDisplay exception;
		/**
		 * Set once, when the policy actions table is first seen with more than one row; passed to
		 * every action properties dialog so it knows the policy started out with clone actions.
		 */
		private boolean hadCloneActions;
		
		@Override
		public void gtActionPerformed(GtActionEvent e) {
			Object source = e.getSource();
			String command = e.getCommand();
			GtObject resource = null;
			// Before OK is passed on, a policy with no "VBA list" value asks the user to confirm;
			// answering No cancels the event so the dialog stays open.
			if ((e.getSource() instanceof ButtonGtOrnamentDisplay) && (e.getCommand().equals(GwtDialog.OK_BUTTON))) {
				// When editing an existing resource, this reads only the changed attributes; for a
				// new one, all of them.
				resource = getPanel().getObject(null, (!newResource));
				GtAttrList nwActionList = resource.getAttrList();
				// A null attribute list ends handling here, so super and the button refresh below
				// never run for this OK.
				if (nwActionList == null)
					return;
				
				// Reads the full object, not just the changes, so an untouched but present VBA
				// list still counts as attached.
				GtObject allResource = getPanel().getObject(null, false);
				GtValueList vbaList = allResource.getAttrList().getValueListForAttr("VBA list");
				if (vbaList == null){
					String confirm = GwtDialog.questionDialog(node.getServiceProvider(),
							I18N.JI18N(101111, "Warning: There is no VBA attached to the policy. Do you want to proceed?"));				
					if (confirm != null && confirm.equals(GwtDialog.NO_BUTTON)) {
						e.cancelEvent();
						return;
					}
				}
			}
			
			// The base listener runs after the confirmation, so a cancelled event is never passed
			// on.
			super.gtActionPerformed(e);
			// resource is only set when the source was an OK button, so this branch relies on that
			// same event having set it.
			if (e.getCommand().equals(GwtDialog.OK_BUTTON)){
				((ConfigNWDataProtectionPolicyNode)node).refreshHeirarchy
				((ConfigNWDataProtectionPolicyNode)node, isNewResource());			
				GtAttrList list = resource.getAttrList();
				for (int i = 0; i < list.size(); i++) {
					GtAttr attr = (GtAttr) list.get(i);
					// A refresh request goes to the server once for each changed attribute listed
					// in REFRESH_POLICY_LIST; errors from it are swallowed so OK still completes.
					if (REFRESH_POLICY_LIST.contains(attr.getName())){
						try {
							((ConfigNWDataProtectionPolicyNode)node).sendRefreshQueryToServer((ConfigNWDataProtectionPolicyNode)node);					
						} catch (Exception ex) {
						}
					}
				}
			}
			
			if (source instanceof GtAttrListPanel) {
					setButtons(source);
			}
			if (source instanceof TableGtAttrDisplay) {
				TableGtAttrDisplay table = (TableGtAttrDisplay)source;
				// "info_signed_on" comes when a table gets data. Only non-empty tables are taken
				// here; an empty one falls through to the name-based branches below.
				if ((command.equals("info_signed_on")) && (table.getRowCount() > 0)){
					if (table.getName().equals("data_protection_actions_table")) {
						// Keeps the first table instance seen; later events reuse it even if
						// another table object with the same name arrives.
						if(dPPActionsTable == null) {
							dPPActionsTable = table;
							taskChooseColumns.setTable(table);
							if(dPPActionsTable.getRowCount() > 1)
								hadCloneActions = true;
						}
						// A non-null result names the policy action whose previous chain is bad,
						// and it is shown as an error under the table; otherwise the error text is
						// blanked with a single space.
						String policyActionName = validatePreviousActions(table);
						int rootActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
						int backupActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint backup");
						if(policyActionName != null){
							displayCyclicException(rootActionIndex, backupActionIndex, policyActionName);
						}
						else {
							exception.setText(" ");
						}
					}
					else if (table.getName().equals("data_protection_available_actions_table")) {
						availbleTaskChooseColumns.setTable(table);
						if(availableTasksTable == null)
							availableTasksTable = table;
					}
				}
				else if (table.getName().equals("data_protection_available_actions_table")){
					availbleTaskChooseColumns.setTable(table);
					if(availableTasksTable == null)
						availableTasksTable = table;
					if (command.equals("doubleClick")){
						// A double-click assumes a selected row; with no selection rows[0] throws.
						int[] rows = availableTasksTable.getSelectedRowIndices();					
						GtValue rowData = availableTasksTable.getRowData(rows[0]);
						// Actions opened from the available table never get the destination pool
						// disabled and are never treated as part of a clone chain.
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
						// A pending state anywhere in the policy table locks the destination pool
						// in the properties dialog.
						boolean disableDestPool = isStatePending(dPPActionsTable, null);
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
						GtAttr rowAttr = getPanel().getSelection("data_protection_actions_table");
						GtValue currentRow = rowAttr.getValueList().valueAt(0);
						GtValue currRowName = currentRow.getAttrListValue().findSingleValueForAttr("name");
						GtValue currRowType = currentRow.getAttrListValue().findSingleValueForAttr("action type");
						// Root backup and discover actions have no predecessor, so only a dash is
						// offered.
						if ((currRowType.toString().equals(VMWARE_BACKUP_ACTION)) || (currRowType.toString().equals("VBA checkpoint discover"))){
							e.respond(new GtValue[] {DASH_VALUE});
						}
						else if(currRowType.toString().equals("VBA checkpoint backup")){
							GtValue discoverValue = getBackupRowFromDPPTasks(dPPActionsTable, "VBA checkpoint discover");
							e.respond(new GtValue[] {(discoverValue != null) ? discoverValue.getAttrListValue().getSingleValueForAttr("name") : null});
						}
						else {
							// Any other action may follow any row except itself, a backup writing
							// to the internal pool, or the discover action. Names are sorted for
							// display.
							ArrayList<GtValue> list = new ArrayList<GtValue>();
							for(int i = 0; i<dPPActionsTable.getRowCount(); i++) {
								GtValue rowValue = dPPActionsTable.getRowData(i);
								GtAttrList row = rowValue.getAttrListValue();
								
								String rowActionType = row.getSingleValueForAttr("action type").getStringValue();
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
						int[] rows = dPPActionsTable.getSelectedRowIndices();					
						if(rows.length > 0) {
							GtValue rowData = dPPActionsTable.getRowData(rows[0]);
							int rootActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
							int discoverActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint discover");
							int backupActionIndex = getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint backup");
							
							GtAttr dPPTasks = getTasks("data_protection_actions_table");
							GtValueList dPPTasksValueList = dPPTasks.getValueList();					
							
							GtValue nextValue = null;
							// When both a root backup and a discover row exist, the later of the
							// two is handed to the reordering as its reference row.
							if(rootActionIndex != -1 && discoverActionIndex != -1) {
								int index = Math.max(rootActionIndex, discoverActionIndex);
								nextValue = (GtValue)dPPTasksValueList.get(index);
							}
														
							GtValueList newDPPTasksValueList = new GtValueList();
							GtValue firstValue = (GtValue)dPPTasksValueList.firstElement();
							// The first row is taken out of the live value list before reordering,
							// and what is left is appended after the sorted part.
							dPPTasksValueList.remove(firstValue);
							newDPPTasksValueList.add(0, firstValue);
							
							ArrayList<String> list = new ArrayList<String>();
							list.add(firstValue.getAttrListValue().findSingleValueForAttr("name").getStringValue());							
							
							// Logic for handling Next action for the row being edited
							list = createSortNewTaskList (list, dPPTasksValueList, newDPPTasksValueList, nextValue);
													
							newDPPTasksValueList.addAll(dPPTasksValueList);						
							GtAttr newData = new GtAttr("data_protection_actions_table");
							newData.addValueList(newDPPTasksValueList);					
							dPPActionsTable.setValue(newData);					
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
				ButtonGtOrnamentDisplay button = (ButtonGtOrnamentDisplay) source;
				String name = button.getName();
				if (name.equals("add_button")){
					// Add assumes a row is selected in the available table; viewIndex is kept so
					// the same view position can be selected again after the row leaves.
					int[] rows = availableTasksTable.getSelectedRowIndices();
					int viewIndex = availableTasksTable.indexModelToTable(rows[0]);
					GtValue rowData = availableTasksTable.getRowData(rows[0]);

					GtAttrList rowDataValueList = rowData.getAttrListValue();
					String taskType = rowDataValueList.getSingleValueForAttr("action type").toString();
					String taskName = rowDataValueList.getSingleValueForAttr("name").toString();

					GtAttr availableTasks = getTasks("data_protection_available_actions_table");
					GtAttr dPPTasks = getTasks("data_protection_actions_table");
					
					// The action list attribute is read from the dialog's full instance; with no
					// attribute list at all, an empty one is made so later calls always get an
					// attribute.
					GtAttrList allList = ((ConfigNWDataProtectionPolicyNode)node).getResourceEditorDialog().getInstance().getAttrList();
					GtAttr tasksAttr = null;
					if (allList == null)
						tasksAttr = new GtAttr(ACTION_LIST);
					else
						tasksAttr = allList.findAttr(ACTION_LIST);
					
					// Only one root VMware backup is allowed. A second one replaces the existing
					// one unless the existing one is a predecessor to other actions and the new
					// one writes to the internal pool, since clones cannot follow that pool.
					if(taskType.equals(VMWARE_BACKUP_ACTION)) {
						GtValue vbasaveRow = getBackupRowFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
						if(vbasaveRow != null) {
							GtAttrList dppRowDataValue = vbasaveRow.getAttrListValue();
							String dppTaskName = dppRowDataValue.getSingleValueForAttr("name").toString();
							
							GtAttr destPoolAttr = rowDataValueList.getAttr("destination pool");
							String destPool = destPoolAttr.getValueList().getFirstValue().toString();
							
							if(isVbaSaveInternalPool(vbasaveRow) || !isPreviousAction(dppRowDataValue, dPPActionsTable) || !destPool.equals("Default Pool VBA Internal")){
								replaceUniqueActionFromAvailable(VMWARE_BACKUP_ACTION, vbasaveRow, availableTasks, dPPTasks, tasksAttr, dppTaskName, taskName, rowData);
							}
							else {
								String[] strs = new String[]{taskName, "Default Pool VBA Internal", "clone"};
								GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102887, "Action {0} has \"{1}\" as destination pool. To add this action to the policy action list, remove {2} action(s) from the policy action list."), strs));
							}
						}
						else {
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
							// A checkpoint backup cannot be added before a discover action exists.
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
						
						if((dPPActionsTable.getRowCount() == 0) || ((vbasaveRow == null) && (backupRow == null))) {
							String[] strs = new String[]{VMWARE_BACKUP_ACTION, "VBA checkpoint discover", "VBA checkpoint backup", POLICY_BRAND, "clone"};
							GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102889, "{3} Policy must contain at least one action of type \"{0}\" or, \"{1}\" followed by \"{2}\". In order to add \"{4}\" action, please add action of type \"{0}\" or, \"{1}\" followed by \"{2}\" first, then proceed."), strs));
						}
						else {
							int[] dppActionRows = dPPActionsTable.getSelectedRowIndices();
							GtAttr rowAttr = getPanel().getSelection("data_protection_actions_table");
							GtValue currentRow = null;				
							int select = -1;
							
							// With a selection, the new row goes right after it; with none, it
							// follows the last row.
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
							// A clone placed after discover is moved to just after the checkpoint
							// backup, because discover cannot be a predecessor. Without a
							// checkpoint backup the add is refused.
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
								select = (getBackupRowIndexFromDPPTasks(dPPActionsTable, "VBA checkpoint backup")) + 1;
							}
							else if(currRowTaskType.equals(VMWARE_BACKUP_ACTION)) {
								// A root backup to the internal pool cannot be followed by clones,
								// so the add is refused.
								boolean isVbaSaveInternalPool = isVbaSaveInternalPool(vbasaveRow);
								if(isVbaSaveInternalPool){
									String[] strs = new String[]{((GtValue)vbasaveRow.getAttrListValue().getValueListForAttr("name").get(0)).toString(), "Default Pool VBA Internal", "clone"};
									GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102891, "Action {0} has \"{1}\" as destination pool and hence  \"{2}\" actions cannot be added. Change the destination pool for action {0} then try adding this action."), strs));
									add = false;
								}
							}
							if(add) {
								// Moves the row from available to policy actions at position
								// select, then updates the policy's action list and selects the
								// new row in both tables.
								int selectRowInDppTaskTable = addRemoveSelectedRowValue(availableTasks, dPPTasks, rowData, true, taskType, dPPActionsTable, true, select);
								setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowData, true);
								setRowSelectionInTable(dPPActionsTable, selectRowInDppTaskTable, false);
								setRowSelectionInTable(availableTasksTable, viewIndex, true);
							}
						}
					}
					setOkButtonEnabled();					
				}
				else  if (name.equals("remove_button")){
			        // Remove assumes a selection in the policy table and takes the row from the
			        // panel selection.
			        int[] rows = dPPActionsTable.getSelectedRowIndices();
			        
					GtAttr panelSelection = getPanel().getSelection(dPPActionsTable.getName());
					GtValue rowData = panelSelection.getValueList().valueAt(0);
					
					GtAttr actionTypeAttr = rowData.getAttrListValue().findAttr("action type");
					String actionType = actionTypeAttr.getValueList().getFirstValue().getStringValue();
					
					GtAttr nameAttr = rowData.getAttrListValue().getAttr("name");
					
					// actionCanBeRemoved may refuse; nothing is changed then.
					if(!actionCanBeRemoved(actionType, rowData, nameAttr))
						return;
					
			        GtAttr availableTasks = getTasks("data_protection_available_actions_table");
			        GtAttr dPPTasks = getTasks("data_protection_actions_table");
					GtAttr tasksAttr = getTasks("data_protection_available_actions_table");
										
					// Before the row moves, actions that named it as previous are relinked to its
					// own previous, so the chain stays whole.
					GtAttr previousAttr = rowData.getAttrListValue().getAttr("previous");						
					replacePrevious(dPPTasks, previousAttr, nameAttr);
					
					int select = addRemoveSelectedRowValue(dPPTasks, availableTasks, rowData, false, false, availableTasksTable, true);
					setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowData, false);					
					setRowSelectionInTable(availableTasksTable, select, false);
					
					// Selects the row above the removed one while rows remain. On an empty table
					// the old index is passed unchanged.
					if(dPPActionsTable.getRowCount() > 0)
						rows[0] = rows[0] - 1;
					setRowSelectionInTable(dPPActionsTable, rows[0], false);

					setOkButtonEnabled();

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
					// The edit buttons are told apart by their localized "Edit" command text, not
					// by name, so a name match alone is not enough.
					boolean edit = command.equals(I18N.JI18N(16618, "Edit"));
					if (edit) {
			
						GtValue rowData = null;
						boolean disableDestPool = false;
						boolean hasCloneActions = false;
						// edit_button1 edits a row from the available table and never disables the
						// destination pool; the other edits use the policy table's pending state
						// and clone count.
						if(name.equals("edit_button1")){
							int[] rows = availableTasksTable.getSelectedRowIndices();					
							rowData = availableTasksTable.getRowData(rows[0]);
						}
						else {
							int[] rows = dPPActionsTable.getSelectedRowIndices();					
							rowData = dPPActionsTable.getRowData(rows[0]);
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
						if (command.equals(I18N.JI18N(16609, "New"))) {
							TaskResourceNode taskNode = new TaskResourceNode(node.getServiceProvider(), this, null, false, false, false);
							try {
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
							GtObject rowData = (GtObject)e.getData();
							GtAttrList rowDataList = rowData.getAttrList();
							GtValue rowDataValue = new GtValue(rowData.getAttrList());
							
							ConfigNWDataProtectionPolicyNode.addAttr(rowDataValue, "data_protection_policies", new GtValueList(), true);
							
							String taskType = rowDataList.getSingleValueForAttr("action type").toString();
							String taskName = rowDataList.getSingleValueForAttr("name").toString();
							
							GtAttr availableTasks = getTasks("data_protection_available_actions_table");
					        GtAttr dPPTasks = getTasks("data_protection_actions_table");
							
							GtAttrList allList = ((ConfigNWDataProtectionPolicyNode)node).getResourceEditorDialog().getInstance().getAttrList();
							GtAttr tasksAttr = null;
							if (allList == null)
								tasksAttr = new GtAttr(ACTION_LIST);
							else
								tasksAttr = allList.findAttr(ACTION_LIST);
							
							if(taskType.equals(VMWARE_BACKUP_ACTION)) {
								GtValue vbasaveRow = getBackupRowFromDPPTasks(dPPActionsTable, VMWARE_BACKUP_ACTION);
								if(vbasaveRow != null) {
									GtAttrList dppRowDataValue = vbasaveRow.getAttrListValue();
									String dppTaskName = dppRowDataValue.getSingleValueForAttr("name").toString();
									// While the policy is in a pending state, a new action of this
									// type goes through handleStatePending instead of the normal
									// replace rules.
									if(isStatePending(dPPActionsTable, taskType)) {
										handleStatePending(taskName, availableTasks, rowDataValue, dPPTasks, tasksAttr);																
									}
									else {							
										GtAttr destPoolAttr = rowDataList.getAttr("destination pool");
										String destPool = destPoolAttr.getValueList().getFirstValue().toString();
																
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
									if((dPPActionsTable.getRowCount() == 0) || ((vbasaveRow == null) && (backupRow == null))) {
										String[] strs = new String[]{VMWARE_BACKUP_ACTION, "VBA checkpoint discover", "VBA checkpoint backup", POLICY_BRAND, taskName, "clone"};
										GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102894, "{3} Policy must contain at least one action of type \"{0}\" or, \"{1}\" followed by \"{2}\". In order to add \"{5}\" action, please add action of type \"{0}\" or, \"{1}\" followed by \"{2}\" first, then proceed. {4} action will be added to the Available Actions list."), strs));
										// A null source list means the new row is only inserted,
										// not moved out of another list.
										int select = addRemoveSelectedRowValue(null, availableTasks, rowDataValue, false, false, availableTasksTable, true);
										setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowDataValue, false);										
										setRowSelectionInTable(availableTasksTable, select, false);
									}
									else {
										int[] rows = dPPActionsTable.getSelectedRowIndices();
										GtAttr rowAttr = getPanel().getSelection("data_protection_actions_table");
										GtValue currentRow = null;				
										int select = -1;
										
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
									        select = addRemoveSelectedRowValue(null, dPPTasks, rowDataValue, true, taskType, dPPActionsTable, true, select);
											setPolicyTaskList(policyNameValue, dPPTasks, availableTasks, true, tasksAttr, rowDataValue, true);																	
											setRowSelectionInTable(dPPActionsTable, select, false);
										}
									}
								}
							}
							setOkButtonEnabled();
						}
					}
					else  if (name.equals("delete_button") || name.equals("delete_button_1")) {
						TaskResourceNode taskNode = new TaskResourceNode(node.getServiceProvider(), this, null, false, false, false);
						RapResourceDeleteAction taskDeleteAction = new RapResourceDeleteAction();
						
						TableGtAttrDisplay table = null;
						GtAttr tasks = null;
						// delete_button acts on the available table; delete_button_1 acts on the
						// policy table and first checks whether the action may be removed.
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
							
							if(!actionCanBeRemoved(actionType, rowData, nameAttr))
								return;
						}
							
						GtValueList valueList = tasks.getValueList();
						
						int[] rows = table.getSelectedRowIndices();
						int select = table.indexModelToTable(rows[0]);					
						GtValue rowDataValue = table.getRowData(rows[0]);
						
						taskNode.identifySelectedResource(new GtAttr("task_table", rowDataValue));
						// The action resource is deleted on the server first; the local row is
						// dropped and the table reloaded only when that succeeds.
						if (taskDeleteAction.delete(taskNode)) {
							valueList.remove(rowDataValue);
							valueList.trimToSize();
							table.setValue(tasks);
							
							// The row above is selected again. The else branch tests the same
							// count, so on an empty table nothing is selected.
							if (table.getRowCount() > 0) {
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
					GtObject policyObject = ((ConfigNWDataProtectionPolicyNode)node).getResourceEditorDialog().getInstance();
					reset(newResource, policyObject );				
				}
			}

			// Button states are refreshed after every event from the selection of the table each
			// group acts on.
			setButtonEnabled(new ButtonGtOrnamentDisplay[] {removeButton, editButton, deleteButton1}, dPPActionsTable);
			setButtonEnabled(new ButtonGtOrnamentDisplay[] {addButton, editButton1, deleteButton}, availableTasksTable);		
		}
	}
	
	/**
	 * Changes to these attributes trigger a policy list refresh on the server after OK.
	 */
	private static List REFRESH_POLICY_LIST = Arrays.asList(new String[] {
			"VBA list", "data_protection_actions_table"
	});	

	protected static String POLICY_BRAND = I18N.JI18N(99640, "VMware Protection");
	protected static String VMWARE_BACKUP_ACTION = "VMware backup";
	protected static String ACTION_LIST = "action list";	
	/**
	 * Single "-" choice offered as the previous action for rows that cannot have one.
	 */
	protected static GtValue DASH_VALUE = new GtValue("-");
	
	private boolean isStatePending = false;
	
	private TableGtAttrDisplay table;
}
