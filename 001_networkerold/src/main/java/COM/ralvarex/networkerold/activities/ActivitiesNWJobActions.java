/*
 * Stops running sessions chosen in a server node's current table and adds a job history menu
 * action. displaySessionStopDialog asks once for confirmation and then handles each selected row
 * by its job type. On NW81 servers a recover job is stopped by updating its NSR recover resource,
 * which getRecoverResID finds. A recover pipe to save job is cancelled through its parent job,
 * which getParentJobID finds, and any other job is cancelled by its own job id. Both lookup
 * helpers send a "networker/jobd_query_job" request naming a job type, the job id and one wanted
 * attribute, and they read only the first returned object.
 */
package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.QueryJobHistoryAction;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

/**
 * This class implements job operation specific actions
 *
 */
public class ActivitiesNWJobActions
{

    /**
     * Looks up the parent job of a recover pipe to save job row. Returns null when the row has no
     * job id attribute, when the query returns no objects, or when the first object has no parent
     * job id value; send errors pass to the caller.
     */
    private static String getParentJobID(String serverName, ServiceProvider sp, GtAttrList al)
        throws Exception {
        GtObject instanceData = null;
        GtObject query = new GtObject();
        GtObjectList res = null;
        String parentJobID = null;
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        GtAttr jobidattr = al.findAttr("job id");
        if (jobidattr == null)
            return null;
        GtAttrList queryAttrs = new GtAttrList();
        queryAttrs.addAttr(new GtAttr("type", new GtValue("recover pipe to save job")));
        // The row's own job id attribute is reused as a query criterion, next to the fixed job
        // type.
        queryAttrs.addAttr(jobidattr);
        query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
        GtAttrList wantedAttrs = new GtAttrList();
        // Only the parent job id is requested; the second constructor argument is passed on as
        // given.
        wantedAttrs.addAttr(new GtAttr("parent job id", 6));
        query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));
        res = sp.sendMessage(
                               "networker/jobd_query_job", query, "networker/jobd_query_job"
                               );
        if (res != null && res.size() > 0) {
            instanceData = res.objectAt(0);
            if (instanceData != null && instanceData.getAttrList() != null) {
                GtAttr attr = instanceData.getAttrList().findAttr("parent job id");
                if (attr != null && attr.getValueList() != null && attr.getValueList().getFirstValue() != null) {
                    // Only the first value of the attribute is used.
                    parentJobID = attr.getValueList().getFirstValue().getStringValue();
                }
            }
        }
        return parentJobID;
    }

    /**
     * Method that displays the session stop dialog.
     */
    public static void displaySessionStopDialog(ActivitiesNWServerNode servernode) {
        // Without a node or a current table name there is no selection to read, so nothing
        // happens.
        if (servernode == null || servernode.currentSelectedTable == null) {
            return;
        }
        GtAttr jobs = servernode.getPanel().getSelection(servernode.currentSelectedTable);
        // A missing or empty selection returns before the confirmation question is shown.
        if(jobs == null || jobs.getValueList() == null || jobs.getValueList().size() == 0) {
            return;
        }
        GtValueList selection = jobs.getValueList();
        if(GwtDialog.questionDialog(servernode.getServiceProvider(), I18N.JI18N(86449, "Are you sure you want to stop selected session?")).equals(GwtDialog.YES_BUTTON))

            // sendMessage
            try {
                // Rows are handled one at a time. An exception that escapes a row ends the loop at
                // the outer catch, while failures inside the two lookups are caught for each row.
                for(int i=0;i<selection.size();i++) {
                    GtAttrList al = selection.valueAt(i).getAttrListValue();
                    // get the jobID value
                    GtAttr jobid = al.findAttr("job id");
                    String id = null;
                    if (jobid != null && jobid.getValueList() != null && jobid.getValueList().getFirstValue() != null) {
                        // Rows with no job id, or with job id "0", are skipped without notice.
                        if ( (id = jobid.getValueList().getFirstValue().getStringValue()) != null && !id.equals("0")) {
                            // get the job type
                            GtAttr jobtypeattr = al.findAttr("type");
                            String jobtype = null;
                            // A row with no type value is also skipped.
                            if (jobtypeattr != null && jobtypeattr.getValueList() != null && jobtypeattr.getValueList().getFirstValue() != null && (jobtype = jobtypeattr.getValueList().getFirstValue().getStringValue()) != null) {
                                // The resource-update path is taken only when isNW81 is true and
                                // the type is exactly "recover job"; on other servers a recover
                                // job falls through to the plain cancel path.
                                if (servernode.isNW81() && jobtype.equals("recover job")) {
                                    GtAttr resID = null;
                                    try {
                                        // A lookup failure is only logged and leaves resID null,
                                        // so the user then sees the not-supported message.
                                        resID = getRecoverResID(servernode.getServerName(), servernode.getServiceProvider(), jobid);
                                    } catch(Exception e) {
                                        Debug.println(0, e.getMessage());
                                    }
                                    if (resID != null && (resID.getValueList() != null  && resID.getValueList().getFirstValue() != null)) {
                                        GtObject update = new GtObject();
                                        // Here server_name comes from getServer and is left out
                                        // when that value is null, whereas the cancel request
                                        // below uses getText.
                                        if (servernode.getServer() != null) {
                                            update.addAttr(new GtAttr("server_name", new GtValue(servernode.getServer())));
                                        }
                                        update.addAttr(new GtAttr("resource identifier", new GtValue(GtAttr.firstStringValue(resID))));
                                        update.addAttr(new GtAttr("type", new GtValue("NSR recover")));
                                        // A recover job is stopped by setting "stop now" to True
                                        // on its NSR recover resource, not by a job cancel.
                                        update.addAttr(new GtAttr("stop now", new GtValue("True")));
                                        servernode.getServiceProvider().sendMessage("networker/update_resource", update);
                                        Debug.println(0, "Cancel Job request has been sent for :" + jobtype + ", " + jobid.toString());
                                    } else {
                                        // Without a resource identifier the row cannot be stopped,
                                        // so the user is told the operation is not supported, and
                                        // the loop goes on to the next row.
                                        GwtDialog.messageDialog(servernode.getServiceProvider(),I18N.JI18N(100917, "This operation is not supported for manual recovers"));
                                        Debug.println(0, "Not able to stop seesion with id: " + jobid.getValueList().getFirstValue().getStringValue());
                                    }
                                }
                                else {
                                    if (jobtype.equals("recover pipe to save job")) {
                                        String pJobID = null;
                                        // Get the parent job id
                                        jobid = null;
                                        try {
                                            pJobID = getParentJobID(servernode.getServerName(), servernode.getServiceProvider(), al);  
                                        } 
                                        catch(Exception e) {
                                            Debug.println(0, e.getMessage());
                                            // Unlike the recover-job lookup, this failure is shown
                                            // to the user as well as logged.
                                            GwtDialog.exceptionDialog(servernode.getServiceProvider(), e);
                                        }
                                        if (pJobID != null && !pJobID.equals("0")) {   
                                            // The cancel is sent for the parent job; for example,
                                            // a pipe row whose parent job id is 4211 sends a
                                            // cancel naming job 4211 instead of the row's own id.
                                            jobid = new GtAttr("job id", new GtValue(pJobID));
                                        }
                                    }
                                    if (jobid != null) {
                                        // Each cancel request carries the server name and this
                                        // row's job id alone.
                                        GtObject query = new GtObject();
                                        query.addAttr(new GtAttr("server_name", new GtValue(servernode.getText())));
                                        query.addAttr(jobid);
                                        // The three-argument sendMessage returns a response, but
                                        // it is not read here.
                                        servernode.getServiceProvider().sendMessage("networker/jobd_cancel_job", query, "networker/jobd_cancel_job");
                                        Debug.println(0, "Cancel Job request has been sent for :" + jobtype + ", " + jobid.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        catch(Exception e) {
                GwtDialog.exceptionDialog(servernode.getServiceProvider(), e);
            }

    }

    /**
     * Adds the inherited job history query action to the task menu; the other constructor
     * arguments are left null.
     */
    public static class ActivitiesNWJobShowHistoryAction extends QueryJobHistoryAction
    {
        public ActivitiesNWJobShowHistoryAction() {
            super(null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 2, 7), null, null);
        }
    }


    /**
     * Finds the NSR recover resource resid for a recover job id. Returns the whole attribute, or
     * null when nothing comes back; send errors pass to the caller, which catches them.
     */
    private static GtAttr getRecoverResID(String serverName, ServiceProvider sp, GtAttr jobidattr)
        throws Exception {
        GtObject instanceData = null;
        GtObject query = new GtObject();
        GtObjectList res = null;
        GtAttr resID = null;
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        GtAttrList queryAttrs = new GtAttrList();
        queryAttrs.addAttr(new GtAttr("type", new GtValue("recover job")));
        queryAttrs.addAttr(jobidattr);
        query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
        GtAttrList wantedAttrs = new GtAttrList();
        wantedAttrs.addAttr(new GtAttr("NSR recover resource resid", 6));
        query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));
        res = sp.sendMessage(
                               "networker/jobd_query_job", query, "networker/jobd_query_job"
                               );
        if (res != null && res.size() > 0) {
            instanceData = res.objectAt(0);
            if (instanceData != null && instanceData.getAttrList() != null) {
                resID = instanceData.getAttrList().findAttr("NSR recover resource resid");
            }
        }
        return resID;
    }
}
