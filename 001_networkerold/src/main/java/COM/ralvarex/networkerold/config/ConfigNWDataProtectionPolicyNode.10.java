package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigNWDataProtectionPolicyNode extends NetWorkerResourceNode {

    private static String PERIOD_PATH = "/display_desc/attribute_display/components/Schedule/components/calendar_panel/components/schedule_period_panel/components/period";
    private static String SCHEDULE_PATH = "/display_desc/attribute_display/components/main page/components/Schedule/components/schedule";
    private static String SCHEDULE_DOMAIN_PATH = "/display_desc/attribute_display/components/main page/components/Schedule/components/schedule/domain";

    protected static String STATE = "state";
    
    private static String schedulePathBeforeDialogDisplayed = "/display_desc/attribute_display/components/Schedule/components/";
    private static String schedulePathAfterDialogDisplayed = "/display_desc/attribute_display/components/main page/components/Schedule/components/";
    
    private static String CALENDAR = "calendar";
    
    private boolean refreshSent = false;

    /**
     * Task node that handles the schedule calendar of a data protection
     * action and is used to delete actions.
     */
    static class TaskResourceNode extends NetWorkerResourceNode {

        // <JAVADOC>
        // The following are the texts to be displayed in the comment box of
        // the calendar.
        // When the background of the calendar is editable, the comment text
        // should be commentText.
        // When the background of the calendar is read-only, the comment text
        // should be noneditableCommentText.
        // <\JAVADOC>
        private String commentText = I18N.JI18N(99649,
                "Click on the day to schedule");
        
        private String noneditableCommentText = I18N
                .JI18N(99650,
                        "This schedule is used by at least one group. To modify the schedule, "
                                + "\ngo to the Configuration -> Schedules window.");
        
        private boolean scheduleEditable = false;
    
        public class DPPActionCallback extends RapResourceNode.ResourceEditorListener {
            private boolean comboUpdating = false;

            private GtAttrList getChangedAttributes(GtAttrList origSchedule,
                    GtAttrList currSchedule) {
                GtAttrList returnList = new GtAttrList();

                // Compares by position: a changed entry is taken from currSchedule at the same
                // index, so both lists must hold the same number of attributes in the same order.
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

                GtAttr scheduleAttr = GtPath.newInstance().selectFirstAttr(
                        resourceMeta, SCHEDULE_PATH);
                GtAttr domainAttr = GtPath.newInstance().selectFirstAttr(
                        resourceMeta, SCHEDULE_DOMAIN_PATH);

                GtValueList scheduleDomainsValueList = domainAttr.getValueList();
                scheduleDomainsValueList.removeAllElements();
                // The old domain values are cleared before the filtered schedules are added, so
                // the combo shows only those schedules.
                GtAttr filteredScheduleAttr = TaskResourceNode.this.getAllScheduleFilteredByOverride(); 
                domainAttr.addValueList(filteredScheduleAttr.getValueList());
                // comboUpdating is raised only while updateMeta runs, marking the panel's echo
                // events as coming from this code; an exception inside updateMeta leaves it true.
                comboUpdating = true;
                panel.updateMeta(scheduleAttr);
                comboUpdating = false;
            }

            private void setScheduleEditable(boolean editable,
                    GtAttr scheduleAttr, GtObjectPanel panel) {

                // all flags are set in the string_list value of the "flags" attribute.
                GtValueList scheduleFlagsValueList  = ((GtValue) scheduleAttr.getValueList().get(0)).
                getAttrListValue().getAttr("flags").getValueList();
 
                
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

            // Editable only when a schedule name is given, no group uses it and it is not in
            // DISABLE_SCHEDULE_LIST; a null name is always read-only.
            scheduleEditable = list.isEmpty() && scheduleName != null ? !ConfigNWDataProtectionPolicyNode.DISABLE_SCHEDULE_LIST
                    .contains(scheduleName)
                    : false;

            if (panel != null) {

                // With a live panel the widgets are switched directly; the comment text is dropped
                // only when the name is null or listed as disabled, so a schedule used by a group
                // still shows the non-editable notice.
                setPeriodCalendarReadOnly(!scheduleEditable, panel, meta,
                        scheduleName == null ? false
                                : !ConfigNWDataProtectionPolicyNode.DISABLE_SCHEDULE_LIST
                                        .contains(scheduleName));
            } else if (meta != null) {

                // Without a panel the dialog is not shown yet, so the "ro" flag is written into
                // the meta that will build it.
                GtPath path = GtPath.newInstance();
                GtAttr periodAttr = path
                        .selectFirstAttr(meta, PERIOD_PATH);

                // all flags are set in the string_list value of the "flags" attribute.
                GtValueList flagsValueList  = ((GtValue) periodAttr.getValueList().get(0)).
                getAttrListValue().getAttr("flags").getValueList();
                
               
               // Editable removes every "ro" flag; read-only adds it only when absent, so the list
               // never holds "ro" twice.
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
            GtPath path = GtPath.newInstance();
            // The comment widget sits under a different path before and after the dialog is
            // displayed, so the flag must match which meta is passed in.
            GtAttr calendarCommentsAttr = path.selectFirstAttr(resourceMeta,
                    (dialogDisplayed ? schedulePathAfterDialogDisplayed
                            : schedulePathBeforeDialogDisplayed)
                            + "calendar_panel/components/schedule_comment");
            GtAttrList list = ((GtValue) calendarCommentsAttr.getValueList().get(0))
                    .getAttrListValue();
            GtAttr textAttr = list.getAttr("text");
            textAttr.getValueList().removeAllElements();
            String text = commentText;
            // No comment gives an empty text; otherwise the editable or read-only hint is chosen.
            if (!addComment)
                text = "";
            else if (!editable)
                text = noneditableCommentText;
            textAttr.addValue(new GtValue(text));
            // Before display only the meta is changed, which is why panel may be null then.
            if (dialogDisplayed)
                panel.updateMeta(calendarCommentsAttr);
        }
    
        // This method is used to set the schedule calendar available for period
        // dialog editing
        private void setPeriodCalendarReadOnly(boolean readOnly,
                GtObjectPanel panel, GtObject meta, boolean addComment) {

            // Both the period control and the calendar are switched together so neither stays
            // editable alone.
            panel.setReadOnlyState(readOnly, "period");
            panel.setReadOnlyState(readOnly, CALENDAR);

            setComment(panel, meta, !readOnly, true, addComment);
        }
    
    }
    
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


    public static class RapResourceDeleteAction_DPP extends RapResourceDeleteAction {
        
        private static final String DELETE_ACTIONS = "delete_actions";
        private static final String HTML_LINE_BREAK = "<BR>";
        private GwtDialog dialog = null;
        private List<String> dppActionNames;
        
        @Override
        public void performAction(ActionEvent event) throws BasicAction.UnsupportedSelectionException {

            RapResourceNode node = (ConfigNWDataProtectionPolicyNode) getSelection();
            boolean isLeaf = false;
            if (node instanceof ConfigNWDataProtectionPolicyLeaf) {
                node = node.identifyNodeInParentFolder();
                isLeaf = true;
            }

            // A leaf has already been resolved to its entry in the parent folder, so only a folder
            // node still needs a selected resource; with nothing selected the delete stops here.
            if ((node == null) || (!isLeaf && !node.identifySelectedResource())) {
                return;
            }

            if (!userWantsToDelete(node)) {
                return;
            }
            else {
                // Actions are deleted only after the policies are gone and the user ticked the
                // checkbox, so an action still referenced by a surviving policy is never removed.
                boolean policiesDeleted = doDelete(node);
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
                                // Each fetched action's attribute list is wrapped as the
                                // "task_table" selection of a throwaway task node, which lets the
                                // stock delete action remove it one at a time.
                                GtValue value = new GtValue(((GtObject)dppActions.get(i)).getAttrList());
                                taskNode.identifySelectedResource(new GtAttr("task_table", value));
                                taskDeleteAction.doDelete(taskNode);
                            }                       
                        } 
                        catch (Exception err) {
                            GwtDialog.exceptionDialog(node.getServiceProvider(), err);
                        }
                    }
                }
                // A failed refresh request is ignored so the local refresh below still runs.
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
         * Reads the checkbox from the last dialog built by userWantsToDelete, so it must run after
         * that method.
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
        
        public boolean userWantsToDelete(RapResourceNode node) {
            // Reset the action names list every time, just incase.
            dppActionNames = null;
            String message = null;

            // Several selected resources get one generic question; a single one is named with its
            // lower-cased type, e.g. "Are you sure you want to delete policy Gold?".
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
            GtObject dlgMeta = (GtObject) GwtDialog.messageDialogMeta.clone();

            // create the attrList for the meta of the dialog and pass it to the
            // dialog to create it with this gtv check box
            GtAttr ad = dlgMeta.getAttrList().findAttr(
                    "attribute_display");

            GtAttrList compList = new GtAttrList(); 

            
            // filler is used to indent the checkbox from the label
            GtAttrList al = new GtAttrList();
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
            
            // A leaf shows one policy in its own panel; a folder uses its table selection, which
            // may hold several policies.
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
               GtAttr dppActionAttr = policyAttr.findAttr("policy action list");
               GtValueList dppActionValueList = dppActionAttr.getValueList(); 
              
               // For each of the names in the dppActionValueList, get the list of policies that use it.
               for(int j = 0; j < dppActionValueList.size(); j++){
                   String dppActionName = ((GtValue)(dppActionValueList.get(j))).getStringValue();
                   try {
                       // An action is offered for deletion only when every policy that uses it is
                       // among the selected ones, e.g. an action used by P1 and P2 qualifies only
                       // if both are selected.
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
                       // Several selected policies can share an action; the contains check keeps
                       // each name once.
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
            
            // A null string means no action qualified; the checkbox is then never added and
            // userWantToDeleteActions returns false.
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
                // The filler and checkbox are appended as one composite to the cloned dialog meta,
                // so the shared template meta is left as it was.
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
            
            return res;
        }
     
        // this method creates one <BR> delimited string from the list that was passed
        private String getLineBreakSeperatedString(List<String> names){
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
                    // When the query finds no policy, resVl stays null and nothing is asked or
                    // started.
                    if (res != null && res.size() > 0) {
                        resVl = GtPath.newInstance().selectValues((GtObject) res.get(0), "resource identifier");
                    }
                } else if (node instanceof ConfigNWDataProtectionPolicyNode) {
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
                   
                    // A single selection names the policy; with several, the generic question is
                    // kept.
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
                            node.updateResource(false, al, null);
                        }
                    }
                }
            } catch (Exception e) {
                // If the selection cast itself fails, node is null and the error is dropped
                // without a dialog.
                if(node != null) {
                    GwtDialog.exceptionDialog(node.getServiceProvider(), e);
                }
            }
        }
    }
    
    // Sends a query for data protection policies in a pending state to the server
    // via the resource_poll_async service; the reply is handled by the message callback.
    public void sendRefreshQueryToServer(ConfigNWDataProtectionPolicyNode node)
            throws Exception {

        final GtObject query = new GtObject();
       
        // now create, add and set the following for the query to be made 
        // e.g. server_name, id and want_empty_result
        GtAttr policyServerAttr = new GtAttr("server_name", new GtValue(
                getServer()));
        // The query asks for policies in any of the three pending states; "want_empty_result"
        // requests a reply even when none match.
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
            
             // A leaf's parent is cast to this class, so a leaf must sit under a policy node.
             ConfigNWDataProtectionPolicyNode parent = (ConfigNWDataProtectionPolicyNode) node
                     .getParent();
             if (parent.refreshSent) return;

             // otherwise; check siblings ...
             NavigationNode[] childNodes = parent.getChildren();
             if (childNodes != null) {
                 for (int i = 0; i < childNodes.length; i++) {
                     // Every child is cast to this class; a sibling of another node type would
                     // throw.
                     if (((ConfigNWDataProtectionPolicyNode) childNodes[i]).refreshSent)
                         return;
                 }
             }
        }
 
        // send asynchronous event, expect a return value
        refreshSent = true;
        getServiceProvider()
                .sendMessageAsync("networker/resource_poll_async", query,
                        "networker/resource_poll_async",
                        getMessageCallBack(node));
    }
    
    @Override
    public BasicAction[] nodeActionsToEnable() {
        BasicAction[] actions = getNodesActions();
        return actions;
    }
}
