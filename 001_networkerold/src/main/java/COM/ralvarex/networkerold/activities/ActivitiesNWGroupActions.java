/*
 * Maps group status codes to the allowed start, restart and stop actions, and runs those
 * operations on a server once the user confirms. The node's "groups" selection drives
 * displayGroupOperationsDialog, which picks either the single-group or the multi-group
 * performGroupOperation overload. Both overloads ask a yes/no question through the node's
 * ServiceProvider and then send "networker/do_group_operation" messages carrying server_name, the
 * operation code and the group name. Operation 1 is worded as start, 2 as stop and any other value
 * as restart. getGroupDetailsData fetches one group's details through a request/response call on
 * the same provider.
 */
package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class ActivitiesNWGroupActions {
    
    /**
     * Check if the GROUP is in a state that can be started.
     */
    public static boolean groupCanBeStarted(int status) {
        // Returns true only for status 1 through 4; any other code, including 0 or a negative
        // value, returns false.
        switch (status) {
        case 1:
        case 2:
        case 3:
        case 4:
            return true;
        default:
            return false;
        }
    }

    /**
     * Check if the GROUP is in a state that can be restarted.
     */
    public static boolean groupCanBeRestarted(int status) {
        // Only statuses 2 and 3 allow a restart, and both are also startable codes.
        switch (status) {
        case 2:
        case 3:
            return true;
        default:
            return false;
        }
    }

    /**
     * Check if the GROUP is in a state that can be stopped.
     */
    public static boolean groupCanBeStopped(int status) {
        // Statuses 5 through 8 are stoppable, so no status is both startable and stoppable.
        switch (status) {
        case 5:
        case 6:
        case 7:
        case 8:
            return true;
        default:
            return false;
        }
    }       
    

   
    /**
     * Class for an action that restarts a group
     */
    public static class ActivitiesNWRestartGroupAction extends BasicAction {
        /**
         * Holds the node from the most recent performAction call; each call overwrites it, and it
         * may be null.
         */
        ActivitiesNWServerNode node;    
        
        public ActivitiesNWRestartGroupAction() {
            // The label is localized, and the action is placed in a named task menu, a toolbar and
            // a plain menu at the numeric positions given.
            super(I18N.JI18N(17265, "Restart"), "i_tool_resume_18", new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 0, 3), new ToolBarLocation(120, 3), new MenuLocation(1, 3));
            setEnabled(true);
        }
        
        public void performAction(ActionEvent ev) {
            // The selection is cast to ActivitiesNWServerNode, so a selection of any other type
            // throws ClassCastException, while a null selection does nothing. Operation 3 selects
            // the restart wording later on.
            node = (ActivitiesNWServerNode)getSelection();
            
            if (node != null)
                displayGroupOperationsDialog(node, 3);
        }               
                    
    }   
          
    
   /**
    * Method that displays the Group operations dialog.
    */
   public static void displayGroupOperationsDialog(ActivitiesNWServerNode node, int operation) {    
       
        // Operation 0 is treated as no operation and returns before the selection is read.
        if (node == null || operation == 0) 
           return; 
        
        String server = node.getText();
        GtValueList selection = node.getPanel().getSelection("groups").getValueList();

        // With exactly one row, the group name comes from the node's selected-group attribute
        // rather than from the row. With zero or several rows, the whole list goes to the
        // multi-group overload, so an empty selection still shows a confirmation but sends
        // nothing.
        if (selection.size() == 1) {
            
            String group = null;
            GtValue value = node.getSelectedGroupDPPolicyAttr("name");
            if ( value != null )
                group = value.getStringValue();
            // A missing name attribute or a null name string skips the operation silently, with no
            // dialog.
            if (group != null) 
                performGroupOperation(server, group, operation, node.getServiceProvider());        
        }
        else
            performGroupOperation(server, selection, operation, node.getServiceProvider());        

   }
        
    /* 
    * Method to start, stop, restart group/groups.
    */
    public static void performGroupOperation(String server, String group, int operation, ServiceProvider sp) {

        GtObject query = new GtObject();
        String message = null;
        // The group name fills the {0} placeholder; for example, group "Daily" with operation 2
        // gives the stop question naming Daily.
        Object[] arguments = {group};

        if (operation == 1) {
             message = (GstMessageFormat.format
                        (I18N.JI18N(33724,"Are you sure you want to start group {0}?"), arguments));
        }
        else if (operation == 2) {
            message = (GstMessageFormat.format
                       (I18N.JI18N(33725, "Are you sure you want to stop group {0}?"), arguments));
        }
        else {
            message = (GstMessageFormat.format
                   (I18N.JI18N(33726, "Are you sure you want to restart group {0}?"), arguments));

        }
        // The query is fully built before the question, so it is sent as is on a YES answer; any
        // other answer sends nothing.
        query.addAttr(new GtAttr("server_name", new GtValue(server)));
        query.addAttr(new GtAttr("name", new GtValue(group)));
        query.addAttr(new GtAttr("operation", new GtValue(operation)));

        if(GwtDialog.questionDialog(sp, message).equals(GwtDialog.YES_BUTTON)) 
                // sendMessage
            try {
                sp.sendMessage("networker/do_group_operation", query);             
            } 
            catch(Exception e) {
                // Send failures are shown to the user instead of being passed to the caller.
                GwtDialog.exceptionDialog(sp, e);
            }
                       
    }
    
    /* 
    * Method to start, stop, restart the selected groups.
    */
    public static void performGroupOperation(String server, GtValueList selection, int operation, ServiceProvider sp) {

        String message = null;        
        if (operation == 1) {
             message = (I18N.JI18N(33727, "Are you sure you want to start selected groups?"));
        }   
        else if (operation == 2) {
             message = (I18N.JI18N(33728, "Are you sure you want to stop selected groups?"));
        }
        else {
             message = (I18N.JI18N(33729, "Are you sure you want to restart selected groups?"));            
        }
        
        
        // One confirmation covers every selected group.
        if(GwtDialog.questionDialog(sp, message).equals(GwtDialog.YES_BUTTON))
                // sendMessage
            try {
                // An exception from any send ends the loop and shows a dialog; groups already sent
                // are not withdrawn.
                for(int i=0;i<selection.size();i++) {
                    GtAttr attr;  
                    GtAttrList al = selection.valueAt(i).getAttrListValue();                                        
                    // The row's name attribute is passed to addAttr directly instead of being
                    // rebuilt from a string, unlike the single-group overload.
                    attr = al.getAttr("name");                    
                    // Each pass sends a query holding only the current group's name.
                    GtObject query = new GtObject();
                    query.addAttr(new GtAttr("server_name", new GtValue(server)));
                    query.addAttr(new GtAttr("operation", new GtValue(operation)));
                    query.addAttr(attr);
                    sp.sendMessage("networker/do_group_operation", query);                    
                }    
            } 
            catch(Exception e) {
                GwtDialog.exceptionDialog(sp, e);
            }
                       
    }
    
       /* 
    * Method to get group details data.
    */
    public static GtObject getGroupDetailsData(ActivitiesNWServerNode node) {

        GtObject query = new GtObject();
        GtObject data = null;

        // With no selected group, the method returns null without contacting the server.
        GtValue selected = node.getSelectedGroupDPPolicyAttr("name");
        if(selected == null)
            return null;
        
        try {
                query.addAttr(new GtAttr("server_name", new GtValue(node.getText())));
                query.addAttr(new GtAttr("name", selected));
                // sendMessage
                GtObjectList res = node.getServiceProvider().sendMessage
                                ("networker/get_group_details", query, "networker/get_group_details");
            
                // Only the first object in the list is used.
                if(res != null && res.size() > 0) 
                    data = res.objectAt(0);
                
            } catch(Exception e) {
                // On failure the error is shown and null is returned, the same result as an empty
                // response, so callers cannot tell the two apart.
                GwtDialog.exceptionDialog(node.getServiceProvider(), e);
                return null;
            }
        
        return data;
    }
}
