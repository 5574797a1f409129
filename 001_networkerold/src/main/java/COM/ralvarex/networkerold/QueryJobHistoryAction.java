/*
 * Shows the manual clone job history of the selected NetWorker server in a non-modal dialog, and
 * lets the user stop a selected job. performAction builds the dialog with no rows. On a keystone
 * node it registers this action as the "job_history" observer and starts a PollService, and each
 * updateChanged response is redrawn as the "data" table, keyed by "job id". gtActionPerformed
 * enables the stop button and loads "details" for a single selected row, stops polling when OK
 * closes the dialog, and swaps the shared ChooseColumnsAction table while the dialog's table is
 * signed on.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.comtsk.services.PollService;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class QueryJobHistoryAction
    extends BasicAction
    implements GtActionListener, ChangeObserver {

    /**
     * Used both as the button label and as the command string that gtActionPerformed matches to
     * start cancelJobDialog.
     */
    public static final String CANCEL_JOB_BUTTON = I18N.JI18N( 17258, "Stop Selected Operation" );

    /**
     * Shared attribute with no values, shown whenever the selection is not exactly one row, so
     * stale details from an earlier row are cleared.
     */
    private static final GtAttr emptyDetails = new GtAttr( "details" );
    /**
     * Static, so it is shared by every instance. It holds the ChooseColumnsAction table that was
     * in place before a dialog table signed on, and it is null when no swap is active.
     */
    private static TableGtAttrDisplay oldTable = null;

    /**
     * Set in performAction and read later by getDetailsData and cancelJob, so both talk to the
     * server that was current when the dialog opened.
     */
    private String serverName = null;
    private GtObject metaInfo = null;
    private GwtDialog dataDialog = null;
    /**
     * Kept after performAction so stopJobHistoryPolling unregisters from the same node's service
     * provider.
     */
    NetWorkerServerNode node = null;

    /**
     * Non-null only while a poll runs; stopJobHistoryPolling resets it to null, so calling it
     * twice does nothing.
     */
    PollService jobHistoryService = null;

    public QueryJobHistoryAction( String iconRootName,
                                  NamedMenuLocation menuLocation,
                                  ToolBarLocation toolBarLocation,
                                  MenuLocation popupMenuLocation ) {
        super( I18N.JI18N( 17348, "Show Manual Clone History" ),
               iconRootName,
               menuLocation,
               toolBarLocation,
               popupMenuLocation );
    }

    public boolean hasEllipsis() {
        return true;
    }

    public void performAction( ActionEvent event ) {
        GtObject instanceData = null;
        NavigationNode navinode = getSelection();
        // A selection below a server node is replaced by its parent, so the cast below expects the
        // parent to be the server node.
        if (!(navinode instanceof NetWorkerServerNode)
            ) {
            navinode = navinode.getParent();
        }
        // The poll of a dialog still open from an earlier run stops before this run starts its own.
        stopJobHistoryPolling();
        node = (NetWorkerServerNode) navinode;

        if (node != null) {
            serverName = node.getServiceProvider().getCurrentServer();
            // Without a current server no dialog is shown.
            if (serverName != null) {
                setServiceProvider(node.getServiceProvider());
                try {
                    metaInfo = Util.getGuiMetaObject(QueryJobHistoryAction.class,
                                                     "/oily/nwadmin/meta",
                                                     "nw_media_manclone_jobs");
                    // Both buttons are shown, but only OK is listed as closing, so pressing the
                    // stop button leaves the dialog open.
                    String[] dlgButtons = new String[2];
                    String[] dlgCloseButtons = new String[1];
                    dlgButtons[0] = CANCEL_JOB_BUTTON;
                    dlgButtons[1] = GwtDialog.OK_BUTTON;
                    dlgCloseButtons[0] = GwtDialog.OK_BUTTON;
                    // instanceData is null, so the table starts empty and rows arrive only through
                    // updateChanged.
                    dataDialog = new GwtDialog(getServiceProvider(),
                                                    (String)getValue(Action.NAME),
                                                    false,
                                                    null,
                                                    dlgButtons,
                                                    dlgCloseButtons,
													null,
                                                    GwtDialog.OK_BUTTON,
                                                    this,
                                                    metaInfo,
                                                    instanceData,
													null,
													null,
                                                    node.getPreferencesKey() + "show manual job history",
                                                    "show_manual_job_history");
					// Only keystone nodes get live polling; on other nodes the dialog opens
					// without a poll or an observer.
					if (node.isKeystone()) {
                    	// Registered under the same key and server that stopJobHistoryPolling
                    	// later unregisters.
                    	node.getServiceProvider().registerObserver("job_history", node.getServiceProvider().getCurrentServer(), this);
						jobHistoryService = new PollService(node.getServiceProvider(), "job_history",
													"clone job", "NetWorker", "job_history", node.getServiceProvider().getCurrentServer());
                    	jobHistoryService.start();
					}
                    // Starts disabled; the selectionChanged branch enables it only for a
                    // qualifying row.
                    dataDialog.setButtonEnabled(CANCEL_JOB_BUTTON, false);
                    dataDialog.show();
                } catch (Exception e) {
                    GwtDialog.exceptionDialog(getServiceProvider(), e);
                }
            }
        }
    }

    /* GtActionListener implementation */

    public void gtActionPerformed(GtActionEvent e) {
        String cmd = e.getCommand();
        Debug.println(3, "cmd " + cmd );
        // When the dialog's table signs on, the ChooseColumnsAction for the selected node's class
        // is pointed at it. oldTable is saved only if empty, so repeated sign-ons keep the first
        // original table.
        if (e.getCommand().equals("info_signed_on")) {
            if (e.getSource() instanceof TableGtAttrDisplay) {
                NavigationNode node = getSelection();
                TableGtAttrDisplay.ChooseColumnsAction cca = (TableGtAttrDisplay.ChooseColumnsAction)node.getRootNode().getNodeActionForNode(node.getClass(), TableGtAttrDisplay.ChooseColumnsAction.class);
                if (oldTable == null) {
                    oldTable = cca.getTable();
                }
                cca.setTable((TableGtAttrDisplay)e.getSource());
            }
        } else if (e.getCommand().equals("info_signed_off")) {
            if (e.getSource() instanceof TableGtAttrDisplay) {
                NavigationNode node = getSelection();
                TableGtAttrDisplay.ChooseColumnsAction cca = (TableGtAttrDisplay.ChooseColumnsAction)node.getRootNode().getNodeActionForNode(node.getClass(), TableGtAttrDisplay.ChooseColumnsAction.class);
                if (oldTable != null) {
                    cca.setTable(oldTable);
                    oldTable = null;
                }
            }
        } else if (e.getSource() instanceof ButtonGtOrnamentDisplay &&
                   e.getCommand().equals(CANCEL_JOB_BUTTON)) {
            cancelJobDialog();
        } else if (cmd.equals( "selectionChanged" ) &&
                   e.getName().equals("data")) {
            GtAttr selection = dataDialog.getPanel().getSelection("data");
            boolean enabled = false;
            GtAttr detailsAttr = emptyDetails;
            if (selection != null &&
                selection.getValueList() != null
                ) {
                // Only a single-row selection can enable the stop button. Selecting two rows
                // leaves it disabled and resets the details to empty.
                if ( selection.getValueList().size() == 1 ) {
                    enabled = true;
                    GtAttrList attributes = selection.getValueList().valueAt(0).
                        getAttrListValue();
                    // For example, a row with state "RUNNING" and parent job id "7" enables the
                    // button. State "COMPLETED", or parent job id "0", disables it.
                    String jobState = attributes.getSingleValueForAttr("job state").getStringValue();
                    if (jobState.equals("COMPLETED")) {
                        enabled = false;
                    }
                    String parentJobId = attributes.getSingleValueForAttr("parent job id").getStringValue();
                    if (parentJobId.equals("0")) {
                        enabled = false;
                    }

                    String jobid = attributes.getSingleValueForAttr("job id").
                        getStringValue();
                    // If fetching the details fails, an error dialog is shown and detailsAttr
                    // stays emptyDetails, so the previous row's details are still cleared.
                    try {
                        GtObject jobIndicationObj = getDetailsData( jobid);
                        if ( jobIndicationObj != null) {
                           detailsAttr = jobIndicationObj.getAttrList().getAttr("details");
                        }
                    } catch (Exception exp) {
                        GwtDialog.exceptionDialog(null, exp);
                    }
                }
            }
            // Both are set on every selection change, including an empty one.
            dataDialog.getPanel().setAttr("details", detailsAttr);
            dataDialog.setButtonEnabled(CANCEL_JOB_BUTTON, enabled);
        } else if (cmd.equals(GwtDialog.OK_BUTTON)) {
            // Nulling dataDialog makes any poll update that arrives after this skip drawing.
            dataDialog = null;
            stopJobHistoryPolling();
        }
    }

    /** Stops the job history poll, if one runs, and removes this action as its observer. */
    private void stopJobHistoryPolling() {
        // Any failure while stopping or unregistering is shown in a dialog. In that case
        // jobHistoryService is not reset.
        try {
            if (jobHistoryService != null && node != null) {
                jobHistoryService.stop();
                node.getServiceProvider().unregisterObserver("job_history", node.getServiceProvider().getCurrentServer(), this);
                jobHistoryService = null;
            }
        } catch (Exception exp) {
            GwtDialog.exceptionDialog(null, exp);
        }
    }

    /**
     * Receives each poll response as a GtMessageResponse and hands the redraw to the provider's
     * callback runner. The null, empty and closed-dialog checks run inside run(), so a dialog
     * closed in between is not touched.
     */
    public void updateChanged(String key, Object arg) {
	final GtMessageResponse resp = (GtMessageResponse)arg;
	getServiceProvider().invokeFromWithinCallback(new Runnable() {
		public void run() {
			if (resp != null &&
				resp.responseData.size() != 0 &&
				dataDialog != null
				) {
				try {
					GtObjectList disData = resp.responseData;
					// All returned jobs become values of one "data" attribute, which displayObject
					// shows as rows keyed by "job id".
					GtObject instanceData = convertGtObjectsToGtObject(disData, "data");
					dataDialog.getPanel().displayObject(instanceData, "data", "job id");
				} catch (Exception exp) {
					GwtDialog.exceptionDialog(null, exp);
				}
			}
		}
	});
    }

    /**
     * Asks jobd_query_job on serverName for "job indication" entries whose producer jobid matches
     * the selected job, requesting timestamp, message string and severity. It returns null when
     * nothing comes back, otherwise one GtObject holding a "details" attribute. Send errors
     * propagate to the caller.
     */
    private GtObject getDetailsData(String jobid)
        throws Exception {
        GtObject instanceData = null;
        GtObject query = new GtObject();
        query.addAttr(new GtAttr( "server_name", new GtValue(serverName) ));
        GtAttrList queryAttrs = new GtAttrList();
        queryAttrs.addAttr(new GtAttr("type", new GtValue("job indication") ));
        queryAttrs.addAttr(new GtAttr("producer jobid", new GtValue( jobid)));
        query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
        GtAttrList wantedAttrs = new GtAttrList();
        wantedAttrs.addAttr(new GtAttr ("timestamp",
                                        6));
        wantedAttrs.addAttr(new GtAttr("message string",
                                       6));
        wantedAttrs.addAttr(new GtAttr("severity",
                                       6));
        query.addAttr(new GtAttr ("wanted_attributes", new GtValue(wantedAttrs)));
        GtObjectList res = getServiceProvider().sendMessage("networker/jobd_query_job", query,
                                                            "networker/jobd_query_job");
        if (res != null && res.size() > 0) {
            instanceData = convertGtObjectsToGtObject(res, "details");
        }
        return instanceData;
    }

    /**
     * Wraps the attribute list of each object as one value of a single attribute named attrName.
     * For example, three objects give one attribute with three values. A null or empty list gives
     * a GtObject with no attributes.
     */
    public static GtObject convertGtObjectsToGtObject(GtObjectList objectList, String attrName) {
        GtObject result = new GtObject();
        GtAttr newAttrs = new GtAttr(attrName);
        GtAttr attr = null;

        if (objectList != null) {
            for (int i = 0; i < objectList.size(); i++) {
                GtAttrList merged = objectList.objectAt(i).getAttrList();
                attr = merged.getAttr("timestamp");
                if (attr != null && attr.getValueList() != null) {
                    // Only the first timestamp value is converted, and it is changed in place
                    // inside the caller's list.
                    GtValue val = attr.getValueList().valueAt(0);
                    String str = val.getStringValue();
                    // The string is parsed as an int. A non-numeric timestamp throws
                    // NumberFormatException, which reaches the caller's catch.
                    long time_val = (new Integer(str)).intValue();
                    val.setTimeValue(time_val);
                }
                newAttrs.addValue(new GtValue(merged));
            }
            if (objectList.size() > 0) {
                result.addAttr(newAttrs);
            }
        }
        return result;
    }

    /**
     * Asks for confirmation and sends the cancel only on Yes; any other answer does nothing. Send
     * errors are shown in a dialog.
     */
    public void cancelJobDialog() {
        GtObject instanceData = null;
        String jobId = getCurrentJob();
        if (jobId != "") {
            String resp = GwtDialog.questionDialog(getServiceProvider(), I18N.JI18N(17259, "Are you sure you want to stop this operation?"));
            if (resp.equals(GwtDialog.YES_BUTTON)) {
                try {
                    cancelJob(jobId);
                } catch (Exception e) {
                    GwtDialog.exceptionDialog(getServiceProvider(), e);
                }
            }
        }
    }

    /**
     * Reads "job id" from the first selected row and returns "" when nothing is selected or the
     * row has no job id. It needs dataDialog to be non-null.
     */
    public String getCurrentJob() {
        String jobID = "";
        GtAttr attr = dataDialog.getPanel().getSelection("data");

        if (attr != null) {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();

            GtValue found = al.getSingleValueForAttr("job id");

            if (found != null) {
                jobID = found.getStringValue();
            }
        }
        return jobID;
    }

    /**
     * Sends the server name and job id to jobd_cancel_job. The reply is ignored and exceptions go
     * to the caller.
     */
    public void cancelJob(String jobID)
        throws Exception {
        GtObject query = new GtObject();
        query.addAttr(new GtAttr( "server_name", new GtValue(serverName) ));
        query.addAttr(new GtAttr("job id", new GtValue(jobID)));
        getServiceProvider().sendMessage("networker/jobd_cancel_job", query, "networker/jobd_cancel_job");
    }
}
