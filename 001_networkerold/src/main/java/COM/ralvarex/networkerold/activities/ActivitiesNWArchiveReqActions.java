/*
 * Menu actions and helpers for the archive requests listed under a NetWorker server node. Status
 * predicates decide which operations apply. The actions build a query holding the server name, an
 * operation code and each selected request's name attribute, then send it as a
 * "networker/start_archivereq_operation" message. The schedule action opens a dialog described by
 * a GUI meta object and sends operation 4 with a start time from its button callback. The disable
 * action sends operation 3 through displayArchiveReqOperationsDialog after a yes/no confirmation.
 * Other helpers fetch details for the single selected request and save text to a file the user
 * picks.
 */
package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

public class ActivitiesNWArchiveReqActions {
    public static final String SAVE_BUTTON = I18N.JI18N(16613, "Save");

    /**
     * Only the exact, case-sensitive status "Running" blocks a start; any other string allows it.
     * A null status throws NullPointerException, because equals is called on it.
     */
    public static boolean archivereqCanBeStarted(String status) {
	if (status.equals("Running"))
	    return false;
	return true;
    }

    /**
     * Scheduling is allowed for every status; the argument is not read.
     */
    public static boolean archivereqCanBeScheduled(String status) {
	return true;
    }

    /**
     * Stopping is allowed only for "Running", so this is the exact complement of
     * archivereqCanBeStarted.
     */
    public static boolean archivereqCanBeStopped(String status) {
	if (status.equals("Running"))
	    return true;
	return false;
    }

    /**
     * Disabling is allowed only for the exact status "Scheduled".
     */
    public static boolean archivereqCanBeDisabled(String status) {
	if (status.equals("Scheduled"))
	    return true;
	return false;
    }

    /**
     * Provides menu action for scheduling an ArchiveReq
     * for later execution.
     **/
    public static class ActivitiesNWArchiveReqScheduleAction extends BasicAction 
    implements GtActionListener {

	/**
	 * State shared between performAction and gtActionPerformed. The node and the selection are
	 * captured when the dialog opens and read again when OK is pressed, so the callback acts on
	 * the selection as it was at opening time.
	 */
	private ActivitiesNWServerNode node;
	private GtObject metaInfo = null;
	/**
	 * Cleared after OK succeeds or after Cancel. It is kept when a send fails, and the callback
	 * still reads its panel.
	 */
	private GwtDialog dialog = null;
	private String timestr = null;
	private GtValueList selection = null;

	/**
	 * The ActivitiesNWArchiveReqScheduleAction constructor.
	 *
	 **/
	public ActivitiesNWArchiveReqScheduleAction() {

	    // Places the action in the task menu at slot 1,0 and at a second menu location 2,0. The
	    // disable action uses the neighbouring slots 1,1 and 2,1.
	    super(I18N.JI18N(17261, "Schedule Archive"), null, 
		     new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 
		     1L, 0L),
		     null, new MenuLocation(2L, 0L));
	}

	/**
	 * Implements BasicAction.performAction() to perform the schedule archive
	 * request action.
	 *
	 * @param  event   The triggering ActionEvent.
	 **/
	public void performAction(ActionEvent event) { 
	    // The cast assumes the selected object is an ActivitiesNWServerNode. With no selection the
	    // action ends without opening a dialog.
	    node = (ActivitiesNWServerNode)getSelection();

	    if(node == null)
		return;

	    String title = null;
	    // The table selection is kept in a field because the OK callback sends one message per row
	    // of it.
	    selection = node.getPanel().getSelection("archive_requests").getValueList();

            // With exactly one row, the title names that request, for example "Schedule nightly".
            // Zero rows or several rows give the generic plural title.
            if (selection.size() == 1)
            {
            	String archivereq = null;
		GtValue value = node.getSelectedArchiveReqAttr ("name");
		// If the node reports no name, archivereq stays null and is still passed to the formatter
		// as the {0} argument.
		if (value != null)
		    archivereq = value.getStringValue();

            	Object [] arguments = { archivereq };

            	title = GstMessageFormat.format(I18N.JI18N(17262,"Schedule {0}"), arguments);
            }
            else
            {
            	title = I18N.JI18N(32964,"Schedule Archive Requests");
            }

            try
            {   

                // The dialog layout comes from the "archivereq_schedule" meta object, loaded
                // relative to this class. Any failure while loading it or building the dialog is
                // shown in an exception dialog and is not propagated.
                metaInfo = Util.getGuiMetaObject(ActivitiesNWArchiveReqActions.class, 
                                                 "/oily/nwadmin/meta", 
                                                 "archivereq_schedule");

                GtObject instanceData = getDialogInstanceData();

                // This action is passed in as the listener, so the OK and Cancel presses come back
                // to gtActionPerformed.
                dialog = new GwtDialog(getServiceProvider(), title, false, null, GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons,
                                       null, GwtDialog.OK_BUTTON, (GtActionListener)this, metaInfo, instanceData);

                dialog.show();

	    } catch (Exception e) {
                GwtDialog.exceptionDialog (getServiceProvider(), e);
            }
        }

	/**
	 * Builds the instance data for the schedule dialog.
	 * Sets the "data" attribute value when a time string is known.
	 * 
	 * returns the instance data.	
	 */
	private GtObject getDialogInstanceData() {
		GtObject instanceData = new GtObject();
                if (timestr != null)
                    instanceData.addAttr(new GtAttr("data", new GtValue(timestr)));
                return instanceData;
        }

	/**
	 * Callback for this dialog.
	 *
	 * @param e The GtActionEvent for the button event
	 */
	public void gtActionPerformed(GtActionEvent e)  {
	    if(e.getCommand().equals(GwtDialog.OK_BUTTON)) { 
		// Only the first value of the dialog's "data" field is used as the start time.
		GtValueList time = dialog.getPanel().getSelection("data").getValueList();
		GtObject query = new GtObject();

		query.addAttr(new GtAttr("server_name", new GtValue(node.getText())));
		// Operation 4 is sent only by this action. Operations 1 to 3 go through
		// displayArchiveReqOperationsDialog.
		query.addAttr(new GtAttr("operation", new GtValue(4)));

		// The start_time attribute is created with the second argument 6. It is added even when
		// the dialog returned no time, and in that case it carries no value.
		GtAttr attr = new GtAttr("start_time", 6);
		if (time != null && time.size() > 0) {
                    attr.addValue(new GtValue(time.valueAt(0).getStringValue()));
                }
		query.addAttr(attr);

            	try
                {
                    // One message is sent for each selected row, after that row's name attribute
                    // has been added to the query.
                    for (int i=0; i<selection.size(); i++)
                    {
                	attr = selection.valueAt(i).getAttrListValue().getAttr("name");
                	query.addAttr(attr);

                    	node.getServiceProvider().sendMessage("networker/start_archivereq_operation", query);
                    }
	            // Reached only if every send succeeded.
	            dialog = null;

            	} catch (Exception exception) {
		            GwtDialog.exceptionDialog (getServiceProvider(), exception);
		            // After the error is shown, the button event is cancelled and dialog keeps its
		            // reference.
		            e.cancelEvent();
		}
	    } else if(e.getCommand().equals(GwtDialog.CANCEL_BUTTON)) { 
		dialog = null;
	    }
	}
    }

    /**
     * Provides menu action for disabling a selected ArchiveReq
     *
     **/
    public static class ActivitiesNWDisableArchiveReqAction extends BasicAction 
    {

        ActivitiesNWServerNode node;

        public ActivitiesNWDisableArchiveReqAction() 
        {
	    super(I18N.JI18N(17263, "Disable Archive"), null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 
                  1L, 1L),
                  null, new MenuLocation(2L, 1L));
           // The action starts enabled, whatever is currently selected.
           setEnabled(true);
        }

        public void performAction(ActionEvent event) 
        {
            node = (ActivitiesNWServerNode)getSelection();

            if(node != null)
            {
                // Operation 3 selects the disable wording in displayArchiveReqOperationsDialog.
                displayArchiveReqOperationsDialog(node, 3);
            }
        }
    }

    /**
     * Confirms an operation for the selected archive requests, then sends it. Operation 1 uses the
     * start wording, 2 the stop wording, and any other nonzero value the disable wording. A null
     * node or operation 0 returns before any dialog appears.
     */
    public static void displayArchiveReqOperationsDialog(ActivitiesNWServerNode node, int operation)
    {
        if((node == null) || (operation == 0))
        {
            return;
        }

        String message = null;
        GtValueList selection = node.getPanel().getSelection("archive_requests").getValueList();

        // One row gets a message that names the request, for example "Are you sure you want to
        // stop archive request nightly?". Other counts get the plural wording.
        if (selection.size() == 1)
        {
            String archivereq = null;

            GtValue value = node.getSelectedArchiveReqAttr ("name");
            if (value != null)
            {
                archivereq = value.getStringValue();
            }

            Object [] arguments = { archivereq };

            if(operation == 1)
            {
                message = GstMessageFormat.format(I18N.JI18N(32965,"Are you sure you want to start archive request {0}?"), arguments);
            }
            else if(operation == 2)
            {
                message = GstMessageFormat.format(I18N.JI18N(32966,"Are you sure you want to stop archive request {0}?"), arguments);
            }
            else
            {
                message = GstMessageFormat.format(I18N.JI18N(32967,"Are you sure you want to disable archive request {0}?"), arguments);
            }
        }
        else
        {
            if(operation == 1)
            {
                message = I18N.JI18N(32968,"Are you sure you want to start selected archive requests?");
            }
            else if(operation == 2)
            {
                message = I18N.JI18N(32969,"Are you sure you want to stop selected archive requests?");
            }
            else
            {
                message = I18N.JI18N(32970,"Are you sure you want to disable selected archive requests?");
            }
        }

    	// The server name and operation code are the same for every row, so they are set once
    	// before the loop.
    	GtObject query = new GtObject();

	query.addAttr(new GtAttr("server_name", new GtValue(node.getText())));
	query.addAttr(new GtAttr("operation", new GtValue(operation)));

	// Nothing is sent unless the answer is Yes.
	if(GwtDialog.questionDialog(node.getServiceProvider(), message).equals(GwtDialog.YES_BUTTON)) 
        {
            try
            {
                // An exception on one row ends the loop, so the rows after it get no message. The
                // error is shown once.
                for (int i=0; i<selection.size(); i++)
                {
                    GtAttr attr = selection.valueAt(i).getAttrListValue().getAttr("name");
                    query.addAttr(attr);

                    node.getServiceProvider().sendMessage("networker/start_archivereq_operation", query);
                    
                } 
            } catch (Exception e) {
                GwtDialog.exceptionDialog (node.getServiceProvider(), e);
            }
        }
    }

    /**
     * Get the archive requests Details MetaObject.
     **/
    public static GtObject getArchiveReqDetailsMeta(ActivitiesNWServerNode node) 
    throws Exception {
        // Load errors propagate to the caller, unlike in getArchiveReqDetailsData, which shows
        // them itself.
        GtObject metaObj = Util.getGuiMetaObject(ActivitiesNWArchiveReqActions.class, "/oily/nwadmin/meta", 
                                                 "archivereq_details");
        return metaObj;
    }

    /**
     * Get the archive requests details from networker server.
     **/
    public static GtObject getArchiveReqDetailsData(ActivitiesNWServerNode node) {
        GtObject query = new GtObject();
        GtObject data = null;
        GtObjectList res = null;
  	GtValue selected = null;
   
        // Details are fetched only for the node's selected request. Without a selected name, null
        // is returned and no request is sent.
        selected = node.getSelectedArchiveReqAttr("name");
  	if (selected == null)
		return null;

        try {
            query.addAttr(new GtAttr("server_name", new GtValue(node.getText())));
            query.addAttr(new GtAttr("name", selected));
            // The request always sets log_in_text to true.
            query.addAttr(new GtAttr("log_in_text", new GtValue(true)));

            // The first object of the reply is the result. A null or empty reply gives null, and
            // so does a failed send once its error has been shown.
            res = node.getServiceProvider().sendMessage("networker/get_archivereq_details",
                                                         query, "networker/get_archivereq_details");
            if(res != null && res.size() > 0)
                data = (GtObject)res.objectAt(0);
        } catch (Exception e) {
            GwtDialog.exceptionDialog (node.getServiceProvider(), e);
        }
        return data;
    }

    /**
     * Writes the text to a file chosen in a save dialog. If the dialog returns anything other than
     * approve, nothing is written. getBytes uses the platform default charset, and
     * FileOutputStream overwrites an existing file.
     */
    public static void saveArcReqDetails(String arcreqText, Component parent ){
           
         JFileChooser fileChooser = new JFileChooser();
         int returnVal = fileChooser.showSaveDialog(parent);

         if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
         }
         File file = fileChooser.getSelectedFile();           

         FileOutputStream stream = null;
         try {
             stream = new FileOutputStream(file);
             BufferedOutputStream out = new BufferedOutputStream(stream); 			
             out.write(arcreqText.getBytes());					
             out.flush();
             out.close();
         } catch(IOException e) {
             // Write errors are logged and shown to the user. The stream is closed in finally.
             Debug.println(e);
             GwtDialog.exceptionDialog(null, e);
         } finally {
             if (stream != null) {
                 try {
                     stream.close();
                 } catch(IOException ce) {
                     Debug.println(ce);
                 }
             }
         }			
    }
}
