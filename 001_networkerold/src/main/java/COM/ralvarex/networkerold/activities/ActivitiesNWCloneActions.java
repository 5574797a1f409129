/*
 * Start and stop handling for the clones listed under a NetWorker server node.
 * displayCloneOperationsDialog chooses the single-name or the list overload of
 * performCloneOperation based on the "clones" selection. Both overloads confirm with a yes/no
 * question, then call startClone or stopClone for each name. startClone finds the clone's NSR task
 * through getTaskResId and updates it with autostart "Start now". stopClone reads the task's last
 * job through getCloneJobId and sends a job cancel message. Two further helpers fetch details, one
 * for the selected clone and one by job id.
 */
package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.config.ConfigNWCloneNode;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

public class ActivitiesNWCloneActions 
{

	/**
	 * Status codes 1, 2, 3 and 5 allow a start; every other code, including 4, does not.
	 */
	public static boolean cloneCanBeStarted(int status) {
		switch (status) {
            case 1:
            case 2:
            case 3:
			case 5:			
				return true;
			default:
				return false;
        }
    }

	/**
	 * Only status 4 allows a stop, so no status allows both a start and a stop.
	 */
	public static boolean cloneCanBeStopped(int status) {
		switch (status) {
			case 4:
				return true;
			default:
				return false;
		}
    }

	/**
	 * Details are offered for every status.
	 */
	public static boolean cloneCanBeDetail(int status) {
		return true;
    }
	
	/**
	 * A null node or operation 0 does nothing. With exactly one selected row, the name comes from
	 * the node's selected-clone attribute, and if that name is null nothing happens.
	 */
	public static void displayCloneOperationsDialog(ActivitiesNWServerNode node, int operation)
    {
        if((node == null) || (operation == 0))
        {
            return;
        }
		GtValueList selection = node.getPanel().getSelection("clones").getValueList();
		
		if (selection.size() == 1) {
			String clone = null;
			GtValue value = node.getSelectedCloneAttr("name");
			if (value != null)
			    clone = value.getStringValue();

			if (clone != null)
				performCloneOperation(node, clone, operation);
		} else {
			// Zero rows or several rows go to the list overload, which asks one question for all
			// of them.
			performCloneOperation(node, selection , operation);
		}
	}

	/**
	 * Only operations 1 (start) and 2 (stop) get a message and an action. Exceptions thrown by
	 * startClone or stopClone are shown in an error dialog.
	 */
	public static void performCloneOperation(NetWorkerResourceNode node, String cloneName, int operation) {
		String message = null;
		// For example, cloneName "weekly" with operation 1 gives "Are you sure you want to start
		// clone weekly?".
		Object [] arguments = { cloneName };

    	if(operation == 1)
        {
        	message = GstMessageFormat.format(I18N.JI18N(78501, "Are you sure you want to start clone {0}?"), arguments);
        }
        else if(operation == 2)
        {
			message = GstMessageFormat.format(I18N.JI18N(94778, "Are you sure you want to stop clone {0}?"), arguments);
        }

		if(GwtDialog.questionDialog(node.getServiceProvider(), message).equals(GwtDialog.YES_BUTTON))
        {
            try
            {
				if (operation == 1) 
				{
					startClone(node, cloneName);               
                } else if (operation == 2){
					stopClone(node, cloneName);
				}
            } catch (Exception e) {
                GwtDialog.exceptionDialog (node.getServiceProvider(), e);
            }
        }
	}

	/**
	 * A single confirmation covers every row. The first exception ends the loop and is shown once.
	 */
	public static void performCloneOperation(NetWorkerResourceNode node, GtValueList selection, int operation) {
		String message = null;
		if (operation == 1) 
		{
			message = I18N.JI18N(78538, "Are you sure you want to start selected clones?");
		} else if(operation == 2) {
			message = I18N.JI18N(94779, "Are you sure you want to stop selected clones?");
		}

		if (GwtDialog.questionDialog(node.getServiceProvider(), message).equals(GwtDialog.YES_BUTTON)) {
			try { 
				for (int i = 0; i < selection.size(); i++)
				{
					GtAttr attr = (selection.valueAt(i).getAttrListValue()).getAttr("name");
					// Rows with no name value are skipped. Otherwise the first value of the row's
					// name attribute is used as the clone name.
					if (attr != null && (attr.getValueList().size() > 0)) {
						if (operation == 1)
						{
							startClone(node, attr.getValueList().getFirstValue().getStringValue());
						} else if (operation == 2) {   
							stopClone(node, attr.getValueList().getFirstValue().getStringValue());
						}
					} 
				}
			} catch (Exception e) {
				GwtDialog.exceptionDialog(node.getServiceProvider(), e);
			}
		}   
	} 

	/**
	 * Details are requested only for a selected clone whose status_string is exactly "Successful"
	 * or "Failed". A missing name, a missing status or any other status returns null without
	 * sending anything.
	 */
	public static GtObject getCloneDetailsData(ActivitiesNWServerNode node) {
        GtObject query = new GtObject();
        GtObject data = null;
        GtObjectList res = null;

        GtValue selected = node.getSelectedCloneAttr("name");
        if (selected == null)
            return null;

        GtValue status = node.getSelectedCloneAttr("status_string");
        if (status == null)
        {
            return null;
        } else if ( status.getStringValue().equals("Successful") || 
                status.getStringValue().equals("Failed"))
        {
            try {
                query.addAttr(new GtAttr("server_name", new GtValue(node.getText())));
                query.addAttr(new GtAttr("name", selected));

                // The first object of the reply is returned. A failed send shows an error and
                // leaves the result null.
                res = node.getServiceProvider().sendMessage("networker/clone_details", query,
                "networker/clone_details");
                if (res != null && res.size() > 0)
                    data = (GtObject)res.objectAt(0);
            } catch (Exception e) {
                GwtDialog.exceptionDialog (node.getServiceProvider(), e);
            }
            return data;
        }
        return null;
    }

    /**
     * Queries clone job details by job id. Unlike getCloneDetailsData, errors are only written to
     * the debug log and null is returned.
     */
    public static GtObject getCloneDetailsDataFromJobd(ActivitiesNWServerNode node, GtValue cloneJobId) {
		GtObject query = new GtObject();
		GtObject data = null;
		GtObjectList res = null;
		GtAttrList al = new GtAttrList();
		al.addAttr(new GtAttr("type", new GtValue("time")));
	    try {
		query.addAttr(new GtAttr("server_name", new GtValue(node.getText())));
		query.addAttr(new GtAttr("job id", cloneJobId));

		res = node.getServiceProvider().sendMessage("networker/clone_job_details", query,  "networker/clone_job_details");
		if (res != null && res.size() > 0) {
		    data = (GtObject)res.objectAt(0);
		    query = null;
		}
	    } catch (Exception e) {
		Debug.println(0,e.getMessage());
	    }
	    return data;
    }

	/**
	 * Starts a clone by updating its NSR task resource with autostart "Start now". The task's
	 * identifier comes from getTaskResId. Exceptions propagate to the caller.
	 */
	public static void startClone(NetWorkerResourceNode node, String cloneName) throws Exception
	{
		GtValue taskId = getTaskResId(node, cloneName);
		GtAttrList task = new GtAttrList();
		task.addAttr(new GtAttr("type", new GtValue("NSR task")));
		task.addAttr(new GtAttr("resource identifier", taskId));
		task.addAttr(new GtAttr("autostart", new GtValue("Start now")));
		node.updateResource(false, task, null);
	}
	
	public static GtValue getTaskResId(NetWorkerResourceNode node, String cloneName) throws Exception
	{
		GtAttrList showList = new GtAttrList();
        showList.addAttr(new GtAttr("resource identifier", new GtValue("string")));

		GtAttrList queryAttrs = new GtAttrList();
		// The task's name and action are both derived from the clone name by ConfigNWCloneNode,
		// and only the resource identifier is asked for in return.
		queryAttrs.addAttr(new GtAttr("name", new GtValue(ConfigNWCloneNode.convertToCloneTaskName(cloneName))));
		queryAttrs.addAttr(new GtAttr("action", new GtValue(ConfigNWCloneNode.convertToCloneTaskAction(cloneName)))); 
		
		GtObjectList res = node.performRapQuery("NSR task", queryAttrs, "networker/query_resources", showList);
		
		// The identifier of the first matching task is returned; if no task matches, the result is
		// null.
		if (res != null && res.size() > 0) {
			GtValue val = GtPath.newInstance().selectFirstValue((GtObject) res.get(0), "resource identifier");
			return val;
		}
		return null;
	}
	
	/**
	 * If no job id is found, nothing is sent. Errors from the cancel message are shown here and
	 * not rethrown, while lookup errors from getCloneJobId still propagate.
	 */
	public static void stopClone(NetWorkerResourceNode node, String cloneName) throws Exception
	{
		//Fetch the clone job ID to set up for stop. 
		GtObject query = new GtObject();
		GtAttr clonejobid = null; 
		query.addAttr(new GtAttr("server_name", new GtValue(node.getText())));
		GtValue jobId = getCloneJobId(node, cloneName);
		if (jobId != null)
		{
			// The job id is copied as a string value into a "job id" attribute, which is added to
			// the query holding the server name.
			clonejobid = new GtAttr("job id", new GtValue(jobId.getStringValue()));
			if (clonejobid != null) 
			{
				query.addAttr(clonejobid);
				Debug.println(1,"Stopping clone job: " + clonejobid.toString());
				try {
					node.getServiceProvider().sendMessage("networker/jobd_cancel_job", query,
					"networker/jobd_cancel_job");
				} catch (Exception e) {
					GwtDialog.exceptionDialog (node.getServiceProvider(), e);
				}
			}
		}
	}

	//Same query as getTaskResId, but reads the clone task's last job ID
	public static GtValue getCloneJobId(NetWorkerResourceNode node, String cloneName) throws Exception
	{
		GtAttrList showList = new GtAttrList();
        showList.addAttr(new GtAttr("last job", new GtValue("string")));

		GtAttrList queryAttrs = new GtAttrList();
		queryAttrs.addAttr(new GtAttr("name", new GtValue(ConfigNWCloneNode.convertToCloneTaskName(cloneName))));
		queryAttrs.addAttr(new GtAttr("action", new GtValue(ConfigNWCloneNode.convertToCloneTaskAction(cloneName)))); 

		GtObjectList res = node.performRapQuery("NSR task", queryAttrs, "networker/query_resources", showList);
		// Returns the first "last job" value of the first matching task, or null if nothing
		// matches.
		if (res != null && res.size() > 0) {
			GtValue val = GtPath.newInstance().selectFirstValue((GtObject) res.get(0), "last job");
			return val;
		}
		return null;
	}
}
