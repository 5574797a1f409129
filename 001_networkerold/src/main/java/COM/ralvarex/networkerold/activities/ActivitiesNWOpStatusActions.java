/*
 * Stops and answers operation-status entries and fetches their details.
 * displayOpStatusOperationsDialog confirms once and then sends one
 * "networker/start_nsr_opstat_operation" request for each selected nsr_opstat row.
 * displayOpStatusSupplyInputDialog sends the same message with prompt_yes or prompt_no as the
 * user's reply to a prompt. getOpStatusDetailsData and getOpStatusDetailsMeta supply the data and
 * the GUI metadata for a details view, and removeUnwantedCharacter strips every occurrence of one
 * character from a string.
 */
package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

public class ActivitiesNWOpStatusActions
{

    /**
     * Localized once, when the class loads.
     */
    public final static String SAVE_BUTTON = I18N.JI18N(16613,"Save");


    // utility methods.

    /**
     * Determines if an operation is in a state that can be stopped.
     * @param status the status of the operation.
     */
    public static boolean opStatusCanBeStopped(String status) {
        // Matching is exact and case-sensitive, so any other status, such as "running", returns
        // false, and a null status throws NullPointerException.
        if (status.equals("Running") ||
            status.equals("Queued"))
            return true;
        return false;
    }


    /**
     * Method that displays the dialog for stopping device operations.
     */
    public static void displayOpStatusOperationsDialog(NavigationNode node, String opName, String sname, String operation) {

        if (node == null) {
            return;
        }
        String message = null;
        GtValueList selection = node.getPanel().getSelection("nsr_opstat").getValueList();

        // One selected row gets a message naming opName; any other count, including zero, gets the
        // plural wording, and zero rows then send nothing.
        if (selection.size() == 1) {
            Object[] arguments = {opName};
            message = (GstMessageFormat.format
                       (I18N.JI18N(33731, "Are you sure you want to stop device operation for {0}?"), arguments));
        }
        else
            message = (I18N.JI18N(33732, "Are you sure you want to stop selected device operations?"));
        // server_name comes from the sname argument, not from the node, and the operation string
        // is passed on unchanged.
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(sname)));
        query.addAttr(new GtAttr("operation", new GtValue(operation)));


        if(GwtDialog.questionDialog(node.getServiceProvider(), message).equals(GwtDialog.YES_BUTTON))
            // sendMessage
            try {
                // An exception on any row ends the loop and shows a dialog; rows already sent stay
                // sent.
                for(int i=0;i<selection.size();i++) {
                    GtAttr attr;
                    GtAttrList al = selection.valueAt(i).getAttrListValue();
                    attr = al.getAttr("operation instance");
                    // Each stop request carries the server name, the operation and this row's
                    // operation instance alone.
                    GtObject request = query.makeCopy();
                    request.addAttr(attr);
                    node.getServiceProvider().sendMessage("networker/start_nsr_opstat_operation", request);
                }
            }
            catch(Exception e) {
                GwtDialog.exceptionDialog(node.getServiceProvider(), e);
            }
    }

    public static void displayOpStatusSupplyInputDialog(String prompt,
                                                        String op_instance,
                                                        String serverName,
                                                        ServiceProvider sp){

        GtObject request = new GtObject();
        String op = null;
        String resp = null;
        request.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        request.addAttr(new GtAttr("operation instance",new GtValue(op_instance)));
        resp = GwtDialog.questionDialog(sp, prompt);
        // Only a YES or a NO answer produces a reply; any other response, such as closing the
        // dialog, sends nothing.
        if (resp.equals(GwtDialog.YES_BUTTON)) {
            op = "prompt_yes";
        }else if (resp.equals(GwtDialog.NO_BUTTON)){
            op = "prompt_no";
        }
        if (op != null){
            request.addAttr(new GtAttr("operation", new GtValue(op)));
            try {
                sp.sendMessage("networker/start_nsr_opstat_operation", request);
            }
            catch(Exception e){
                GwtDialog.exceptionDialog(sp, e);
            }
        }
    }

    public static GtObject getOpStatusDetailsMeta() throws Exception{
        // Loads the opstatus_details metadata from the given resource path relative to this class;
        // failures pass to the caller.
        GtObject metaObj = Util.getGuiMetaObject(ActivitiesNWOpStatusActions.class,
						 "/oily/nwadmin/meta","opstatus_details");
        return metaObj;
    }
    /**
     * This routine goes through the source string removing all
     * instances of the specified separator.
     */
    public static String removeUnwantedCharacter(char sep, String source) {

        // count ends as the number of separators plus one, which is the number of pieces between
        // them.
        int count = 0;
        // starts before the string so that a separator at position 0 is counted
        int index = -1;

        // For sep ',' and "a,b", the first pass counts 1 and finds the comma at 1; the second
        // counts 2 and finds none from 2 onward, so count is 2.
        do {
            count ++;
            index++;
            index = source.indexOf(sep, index);
        } while (index != -1);

        String[] subStr = new String[count];

        index = 0;
        int endIndex = 0;
        // Each piece runs up to the next separator and the last piece takes the rest, so "a,b"
        // splits into "a" and "b"; adjacent separators give empty pieces.
        for(int i =0; i < count; i ++) {
            endIndex = source.indexOf(sep, index);
            if (endIndex == -1) {
                subStr[i] = source.substring(index);
            }else {
                subStr[i] =  source.substring(index, endIndex);
            }
            index = endIndex + 1;

        }
        // Joining the pieces without the separator gives the result, "ab" in the example.
        String bigStr = new String();
        for (int i = 0; i < subStr.length; i ++){
            bigStr += subStr[i];
        }
        return bigStr;
    }


    /*
     * Method to get opstatus details data.
     */
    public static GtObject getOpStatusDetailsData(NavigationNode node, String serverName, GtValue selected) {

        GtObject query = new GtObject();
        GtObject data = null;

        // With no selected instance, the method returns null without a server call.
        if(selected == null) {
            return null;
        }
        try {
            query.addAttr(new GtAttr("server_name", new GtValue(serverName)));

            query.addAttr(new GtAttr("operation instance", selected));
            // log_in_text is set to true on every details request.
            query.addAttr(new GtAttr("log_in_text", new GtValue(true)));

            // Retrieve the details of the operation instance
            GtObjectList res = node.getServiceProvider().sendMessage
                ("networker/get_nsr_opstat_details", query, "networker/get_nsr_opstat_details");

            // Only the first object in the list is used.
                if(res != null && res.size() > 0)
                    data = res.objectAt(0);

                } catch(Exception e) {
                    // Errors are shown and become null, the same result as an empty reply.
                    GwtDialog.exceptionDialog(node.getServiceProvider(), e);
                    return null;
                }

        return data;
    }



}
