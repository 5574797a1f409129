/*
 * Start and stop handling for the data protection policies selected in a server node's "groups"
 * table. displayDPPolicyOperationsDialog chooses the single-name or the list overload of
 * performDPPolicyOperation. Each overload looks up a policy by name with a resource query and
 * copies its resource identifier into an update object that also holds the server name and type.
 * It then sends "networker/update_resource" with either autostart "start now" or "stop now"
 * "True". The single path queries before it asks for confirmation, while the list path confirms
 * once and then queries and updates each policy in turn.
 */
package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

public class ActivitiesNWDPPolicyActions 
{

	/**
	 * Status codes 1 to 4 allow a start; any other code does not.
	 */
	public static boolean dpPolicyCanBeStarted(int status) {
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
	 * Only status 5 allows a stop.
	 */
	public static boolean dpPolicyCanBeStopped(int status) {
		switch (status) {
			case 5:
				return true;
			default:
				return false;
		}
    }

	/**
	 * A null node or operation 0 does nothing. A single selected row whose policy name cannot be
	 * read is ignored.
	 */
	public static void displayDPPolicyOperationsDialog(ActivitiesNWServerNode node, int operation)
    {
        if((node == null) || (operation == 0))
        {
            return;
        }

        String server = node.getText();
		GtValueList selection = node.getPanel().getSelection("groups").getValueList();
		
		if (selection.size() == 1) {
			String policy = null;
			GtValue value = node.getSelectedGroupDPPolicyAttr("name");
			if (value != null)
			    policy = value.getStringValue();

			if (policy != null)
				performDPPolicyOperation(node, server, policy, operation, node.getServiceProvider());
		} else {
			performDPPolicyOperation(node, server, selection , operation, node.getServiceProvider());
		}
	} 

	/**
	 * Any operation other than 1 is treated as stop. If the name query returns nothing, no
	 * question is asked and nothing is sent.
	 */
	public static void performDPPolicyOperation(ActivitiesNWServerNode node, String server, String policyName, int operation, ServiceProvider provider) 
	{
		String message = null;
		GtObject updateObj = new GtObject();
		GtObjectList res = null;
		GtAttrList query = new GtAttrList();

		query.addAttr(new GtAttr("name", new GtValue(policyName)));
		try {
			res = (GtObjectList) node.performRapQuery("NSR data protection policy", query, 
			        "networker/query_resources", null);
			if (res != null && res.size() > 0) 
			{
				Object [] arguments = { policyName };
				if (operation == 1) 
				{
					message = GstMessageFormat.format(I18N.JI18N(95912,"Are you sure you want to start VMware Protection Policy {0}?"), arguments);
					updateObj.addAttr(new GtAttr("autostart", new GtValue("start now")));
				} else {
					message = GstMessageFormat.format(I18N.JI18N(95913,"Are you sure you want to stop VMware Protection Policy {0}?"), arguments);
					updateObj.addAttr(new GtAttr("stop now", new GtValue ("True")));
				}
				// A found policy without a resource identifier raises an exception, which the
				// catch below shows as an error dialog.
				if (((GtObject)(res.firstElement())).getAttrList().getAttr ("resource identifier") != null) {

					updateObj.addAttr(((GtObject)(res.firstElement())).getAttrList().getAttr ("resource identifier"));
				} else {
					throw new java.lang.Exception(GstMessageFormat.format(I18N.JI18N(95914,"Unable to find '{0}' on the NetWorker server"), arguments));
				}
				updateObj.addAttr(new GtAttr("server_name", new GtValue(server)));
				updateObj.addAttr(new GtAttr("type", new GtValue("NSR data protection policy")));
				
				// The confirmation comes only after a successful lookup, so the question is asked
				// only about a policy that exists.
				if (GwtDialog.questionDialog(provider, message).equals(GwtDialog.YES_BUTTON)) {
					provider.sendMessage ("networker/update_resource", updateObj);
				}
			}
		} catch (Exception ex) {
			GwtDialog.exceptionDialog(provider, ex);
		}
	}

	/**
	 * Method for perform DP policy Operation when user selects list of policies and performs start stop
	 **/
	public static void performDPPolicyOperation(ActivitiesNWServerNode node, String server,GtValueList selection, int operation, ServiceProvider provider) {
		String message = null;
		GtObject updateObj = new GtObject();
		GtAttrList query = new GtAttrList();
		// The shared update carries the server, the type and the start or stop attribute. As in
		// the single path, any operation other than 1 means stop.
		updateObj.addAttr(new GtAttr("server_name", new GtValue(server)));
		query.addAttr(new GtAttr("type", new GtValue("NSR data protection policy")));
		updateObj.addAttr(new GtAttr("type", new GtValue("NSR data protection policy")));
		GtObjectList res = null;
		if (operation == 1) {
			message = I18N.JI18N(95915, "Are you sure you want to start selected VMware Protection Policies?");
			updateObj.addAttr(new GtAttr("autostart", new GtValue("start now")));
	    }	
		else {
			message = I18N.JI18N(95916, "Are you sure you want to stop selected VMware Protection Policies?");
			updateObj.addAttr(new GtAttr("stop now", new GtValue ("True")));
		}
		if (GwtDialog.questionDialog(provider, message).equals(GwtDialog.YES_BUTTON)) {
			try {
				for (int i = 0; i < selection.size(); i++)
				{
					GtAttr attr = (selection.valueAt(i).getAttrListValue()).getAttr("name");
					// Each policy is looked up and updated through copies of the common query and
					// update, so no policy's name or identifier reaches the next request.
					GtAttrList itemQuery = query.makeCopy();
					itemQuery.addAttr(attr);
					GtObject itemObj = (GtObject) updateObj.clone();

					res = (GtObjectList) node.performRapQuery("NSR data protection policy", itemQuery,
					        "networker/query_resources", null);
					// A policy without a resource identifier ends the loop with an exception that
					// names it. Policies earlier in the list have already been updated, and later
					// ones are not.
					if (((GtObject)(res.firstElement())).getAttrList().getAttr ("resource identifier") != null) {
						itemObj.addAttr(((GtObject)(res.firstElement())).getAttrList().getAttr ("resource identifier"));
					} else {
						Object [] arguments = { attr.getValueList().getFirstValue().getStringValue() };
						throw new Exception(GstMessageFormat.format(I18N.JI18N(95914, "Unable to find '{0}' on the NetWorker server"), arguments));
					}

					provider.sendMessage ("networker/update_resource", itemObj);
				}
			} catch (Exception e) {
				GwtDialog.exceptionDialog(provider, e);
			}
		}   
	}
}
