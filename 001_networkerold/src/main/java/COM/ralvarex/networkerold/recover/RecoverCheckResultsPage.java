/*
 * Drives the last page of the recover wizard, which shows a running recover's progress and its
 * log. preProcessPage prepares the panel, locks Close and Back, and registers the page for
 * "recover_job_info" updates. Each update reaches updateChanged, which picks the job whose name
 * matches the recover, refreshes the panel through updatePage, keeps its attributes in
 * currentAttrs and starts reading the job log once. LogReaderCallback fetches the log
 * asynchronously into a bounded buffer, while an export streams the same log into a chosen file
 * through LogExportCallback. postProcessPage ends both reads, asking first if an export still
 * seems active, and stops the updates.
 */
package COM.ralvarex.networkerold.recover;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.AmountFormatter;
import COM.ralvarex.gwt.gtpanel.DurationFormatter;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Shared state links the update, log and export paths: currentAttrs, callback, exportCallback and
 * exportWriter. The flags progressStarted and logInitialized make one-time panel steps run once
 * per page instance.
 */
public class RecoverCheckResultsPage extends RecoverCommonPage implements ChangeObserver {

  //----------------------------------------------------------------------------
  public RecoverCheckResultsPage(RecoverWizard recoverWizard) {
    super(recoverWizard);
  }

  //----------------------------------------------------------------------------
  //  From WizardCommonPage, for init/post/pre processing.
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  public boolean init(GtObject obj) {
    // Nothing is prepared here; the page sets itself up in preProcessPage.
    return true;
  }

  //----------------------------------------------------------------------------
  public boolean preProcessPage(GtActionEvent e) {
    GtAttrList al;
    String name;
    GtValue val;

    GwtWizard wizard = recoverWizard.getWizard();


    // check for recover Warnings
    al = recoverWizard.getRemoteAgent().getRecoverWarnings();
    // Warnings from the remote agent are passed on only when the list is non-empty, and
    // setRecoverWarnings further requires an icon_name attribute before showing them.
    if (al != null && al.size() > 0) {
       setRecoverWarnings(al);
    }


    // these fields stay hidden until the recover reports values for them.
    recoverWizard.getWizard().getPanel().setFlagForAttrInPanel("wizard_base.total amount to be read/written",
                                                              "invisible", true);
    recoverWizard.getWizard().getPanel().setFlagForAttrInPanel("wizard_base.current read/write total",
                                                              "invisible", true);
    recoverWizard.getWizard().getPanel().setFlagForAttrInPanel("wizard_base.results drives",
                                                              "invisible", true);
    recoverWizard.getWizard().getPanel().setFlagForAttrInPanel("wizard_base.results volumes",
                                                              "invisible", true);


    // pre load the progress panel with names...
    name = recoverWizard.getRecoverName();
    // The recover name and client are copied into the results fields only when set, so a missing
    // value leaves that field as it was.
    if (name != null) {
      recoverWizard.getWizard().getPanel().setValueForAttrInPanel("wizard_base.results name",
                                                                  new GtValue(name));
    }

    val = recoverWizard.getPanel().getValueForAttrInPanel("wizard_base.client", "client");
    if (val != null ) {
      recoverWizard.getWizard().getPanel().setValueForAttrInPanel("wizard_base.results client",
                                                                  val);
    }

    // When the agent reports that the recover can't be cancelled, the cancel control is hidden
    // rather than left active.
    if (!recoverWizard.getRemoteAgent().isRecoverCancelable()) {
       recoverWizard.getWizard().getPanel().setFlagForAttrInPanel("cancel recover",
                                                                  "invisible", true);
    }


    // Close and Back are disabled on entry, and nothing on this page enables them again.
    wizard.disableWizardButton(GwtWizard.CLOSE_BUTTON);
    wizard.disableWizardButton(GwtWizard.BACK_BUTTON);

    // Freeze the sidebar while the recover runs.
    wizard.freezeSidebar();

    // Once recover is executed, we check for updates to the recover node.
    recoverWizard.getServiceProvider().registerObserver("recover_job_info",
                                                        recoverWizard.getServiceProvider().getCurrentServer(),
                                                        this);


    // Passing the entering event on lets it be handled like any other; processPage acts only on
    // the export-log command and returns true otherwise.
    return processPage(e);
  }

  //----------------------------------------------------------------------------
  public boolean processPage(GtActionEvent e) {
    GwtWizard wizard = recoverWizard.getWizard();


    // Only the export-log command opens a save dialog; errors from the dialog or from starting the
    // export are shown in an exception dialog, and the page still returns true.
    if (e.getCommand().equals(NetWorkerConstants.GTV_EXPORT_LOG_FILE_BUTTON)) {
      try {
        // approveSelection is overridden to confirm overwriting an existing file: Yes approves, No
        // or closing the question leaves the chooser open for another name, Cancel closes the
        // chooser, and any other answer falls through to approval.
        JFileChooser chooser = new JFileChooser() {
          public void approveSelection() {
             File f = getSelectedFile();
             int result;

             if( f.exists() && getDialogType() == SAVE_DIALOG){

               result = JOptionPane.showConfirmDialog(this,
                                                      I18N.JI18N(96086, "The file exists, overwrite?"),
                                                      I18N.JI18N(96087, "Existing file"),
                                                      JOptionPane.YES_NO_CANCEL_OPTION);
                switch(result){
                  case JOptionPane.CLOSED_OPTION:
                   return;
                 case JOptionPane.YES_OPTION:
                   super.approveSelection();
                   return;
                  case JOptionPane.NO_OPTION:
                   return;
                  case JOptionPane.CANCEL_OPTION:
                   cancelSelection();
                   return;
                 default:
                   break;
                }
                }
               super.approveSelection();
              }
          };

        // A null parent gives the save dialog no owner window.
        int retVal = chooser.showSaveDialog(null);

        // The export starts only when a file was approved; cancelling the chooser does nothing.
        if (retVal == JFileChooser.APPROVE_OPTION) {
          exportLogFile(chooser.getSelectedFile());
        }

      } catch (Exception ex ) {
        GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(),
                                  ex);
      }

    }


    return true;


  }


  //----------------------------------------------------------------------------
    BufferedWriter exportWriter = null;

  /**
   * Starts a second asynchronous fetch of the job log named in the latest job update held in
   * currentAttrs, streaming it into f; without a log name nothing happens. The callback is built
   * before the request is sent, so the file is open and the export button locked by the time
   * chunks arrive.
   */
  public void exportLogFile(File f) {

    GtObject exportOpenQuery = new GtObject();
    GtValue log = currentAttrs.getSingleValueForAttr("job log file");

    if (log == null ) {
      return ;
    }

    exportOpenQuery.addAttr(new GtAttr("server_name", new GtValue(recoverWizard.getServiceProvider().getCurrentServer())));
    exportOpenQuery.addAttr(new GtAttr("filename", log));
    exportOpenQuery.addAttr(new GtAttr("poll_auth_user", new GtValue("root")));

    exportCallback = new LogExportCallback(f);

  	try {
      // The reply types name the chunk attribute and the connection handle, the two attributes the
      // callback reads from each response.
      Vector<String>  types = new Vector<String>();
      types.add("networker/fileaccess_read");
      types.add("connection");
  		recoverWizard.getServiceProvider().sendMessageAsync("networker/fileaccess_fetchasync", exportOpenQuery, types, exportCallback);
  	} catch (Exception e) {
  		GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(), e);
  	}
  }

  /**
   * Writes each chunk to the chosen file as it arrives; the writer belongs to the enclosing page
   * and is closed in closeExportLog, or when the next export starts.
   */
  public class LogExportCallback implements ServiceProvider.GtMessageCallback {
  	/**
  	 * Handle taken from the first response without a chunk; closeExportLog sends it back to cancel
  	 * the fetch.
  	 */
  	GtAttr connection;
    boolean finished = false;
    /**
     * Time of the latest written chunk, read by exportCheckTime to judge whether the export has
     * gone idle.
     */
    Date lastResponseTime = null;

    public LogExportCallback(File f) {
      try {
        // The writer of an earlier, finished export is closed before the next one opens.
        closeExportWriter();
        // FileWriter creates or truncates the file, so an approved overwrite replaces the old
        // contents.
        exportWriter = new BufferedWriter(new FileWriter(f));
      } catch (Exception e ) {
        GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(),e);
      }
      // Export is disabled while one export is under way; it is enabled again when this export
      // finishes.
      recoverWizard.getPanel().setReadOnlyState(true, "export log");
    }

  	/**
  	 * An error response is turned into an exception only to show it in a dialog; the writer and
  	 * the stored handle are left as they were.
  	 */
  	public void response(GtMessageResponse response) {
  		if(response.errorObject != null) {
  			try {
  				Util.errorObjectToException(response.errorObject);
  			} catch (Exception e) {
  				GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(), e);
  			}
  			return;
  		}
  		if(response.responseData != null && response.responseData.size() > 0) {


        // Only the first object of each response is read.
        GtObject obj = response.responseData.objectAt(0);
  			GtValue val = obj.getAttrList().getSingleValueForAttr("networker/fileaccess_read");

  			if (val != null) {
          try {
                    lastResponseTime = new Date();
                    // Each chunk is flushed at once, so the file holds everything received so far
                    // even if the export is later cancelled.
                    exportWriter.write(val.toString());
                    exportWriter.flush();
                } catch (Exception e) {
                  GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(),e);
                }
  			} else if(connection == null) {
  			                    // A response without chunk data carries the connection handle;
  			                    // only the first one is kept.
  			                    connection = obj.getAttrList().getAttr("connection");
			    }
  			return;
  		}
  	}

    /**
     * Marks the export done and makes the export button usable again.
     */
    public void finished() {
      finished = true;
      recoverWizard.getPanel().setReadOnlyState(false, "export log");
    }
  }





  /**
   * Status values as they arrive in status_string; updatePage compares the job status against
   * these.
   */
  private static final String progressStatusSucceeded = "Succeeded";
  private static final String progressStatusInterrupted = "Interrupted";
  private static final String progressStatusFailed = "Failed";
  private static final String progressStatusExpired = "Expired";
  private static final String progressStatusRunning = "Running";

  /**
   * Maps each status to its translated label, filled once in the static block below.
   */
  private static final HashMap<String, String> progressStatus = new HashMap<String, String>();

  static {
    progressStatus.put(progressStatusSucceeded, I18N.JI18N(16671,"Succeeded"));
    progressStatus.put(progressStatusInterrupted, I18N.JI18N(16549,"Interrupted"));
    progressStatus.put(progressStatusFailed, I18N.JI18N(16548,"Failed"));
    progressStatus.put(progressStatusExpired, I18N.JI18N(101277,"Expired"));
    progressStatus.put(progressStatusRunning, I18N.JI18N(3121,"Running"));
  }

  /**
   * Current log reader; while it is non-null, openRecoverLog returns at once, which keeps the log
   * from being opened twice. closeRecoverLog clears it after a cancel.
   */
  LogReaderCallback callback;
  /**
   * Current export; set by exportLogFile and cleared by closeExportLog after the cancel is sent.
   */
  LogExportCallback exportCallback;

  /**
   * Makes the start state go to the progress bar only once, on the first update without a positive
   * percentage.
   */
  boolean progressStarted = false;
  /**
   * Set once a placeholder or final status is shown; until then LogReaderCallback buffers chunks
   * without displaying them.
   */
  boolean logInitialized = false;





  /**
   * Treats the export as finished once five seconds pass after the last chunk, and calls
   * finished() as a side effect. For example, a chunk written 7000 ms ago gives 7000 >= 5000, so
   * true; one written 3000 ms ago gives false. exportCallback must be non-null.
   */
  private boolean exportCheckTime() {
    Date now = new Date();
    Date prevResponseTime = exportCallback.lastResponseTime;

    // The export counts as done once five seconds pass with no new chunk; prevResponseTime is null
    // if no chunk has arrived, and the export then counts as still running.
    if (prevResponseTime != null && now.getTime() - prevResponseTime.getTime() >= 5000) {
      exportCallback.finished();
      return true;
    }
    return false;
  }

  /** Closes the export's file, if one is open. */
  private void closeExportWriter() throws IOException {
    if (exportWriter != null) {
      exportWriter.close();
      exportWriter = null;
    }
  }

  /**
   * Returns false only when the user declines to close during an active export. Otherwise the
   * fetch is cancelled and the file closed, and true lets the page be left.
   */
  public boolean closeExportLog() {
    // With no export or no connection handle there is nothing to cancel, so closing may go ahead
    // once any open writer is closed.
    if (exportCallback == null || exportCallback.connection == null) {
      try {
        closeExportWriter();
      } catch (Exception e ) {
        e.printStackTrace();
      }
      return true;
    }

    // A true result from exportCheckTime also sets finished, so the question appears exactly when
    // the last chunk is under five seconds old or none has arrived yet.
    if (!exportCheckTime() || !exportCallback.finished) {
      String message = I18N.JI18N(109289,"Export is in progress."+
                                         " Do you really want to close"+
                                         " the dialog?");
      if(GwtDialog.questionDialog(recoverWizard.getServiceProvider(), message) != GwtDialog.YES_BUTTON) {
        return false;
      }
    }

    // The cancel is sent even for an idle export, using the stored connection handle to name the
    // fetch.
    GtObject msg = new GtObject();
    msg.addAttr(new GtAttr("server_name", new GtValue(recoverWizard.getServiceProvider().getCurrentServer())));
    msg.addAttr(exportCallback.connection);
    try {
      recoverWizard.getServiceProvider().sendMessage("networker/fileaccess_cancelasync", msg);
    } catch (Exception e) {
      GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(), e);
    }

    exportCallback = null;
    try {
      // The writer is flushed and closed here directly; failures are only printed.
      exportWriter.flush();
      exportWriter.close();
      exportWriter = null;
    } catch (Exception e ) {
      e.printStackTrace();
    }

    return true;
  }



  //----------------------------------------------------------------------------
  public boolean postProcessPage(GtActionEvent e) {



    // The export is settled first, so declining the close question leaves the page as it was, with
    // updates and log reading still active.
    if ( !closeExportLog() ) { return false; }

    GwtWizard wizard = recoverWizard.getWizard();

      // Updates are stopped before the log is closed, because an update arriving after
      // closeRecoverLog clears callback would reach openRecoverLog and start a new reader.
      recoverWizard.getServiceProvider().unregisterObserver("recover_job_info",
                                                            recoverWizard.getServiceProvider().getCurrentServer(),
                                                            this);
    // stop reading the recover log.
    closeRecoverLog();



    return true;
  }

  // if we get an updated list for our node, then update the panel.
  GtAttrList currentAttrs = null;
  //----------------------------------------------------------------------------
  public void updateChanged(String key, Object arg) {
    // Error and empty responses are ignored. Otherwise the first object whose name equals the
    // recover name refreshes the panel and becomes currentAttrs. openRecoverLog runs after every
    // usable response, match or not; its own guards make it start the fetch only once.
    GtMessageResponse response = (GtMessageResponse)arg;
    if ((response != null) &&
	(response.errorObject == null) &&
	(response.responseData != null)) {


	for(int i = 0; i < response.responseData.size(); i++) {
	    GtObject obj = (GtObject)response.responseData.objectAt(i);
            String name = obj.getAttrList().getSingleValueForAttr("name").getStringValue();

            if (name.equals(recoverWizard.getRecoverName())) {
              // updatePage runs before currentAttrs is replaced, so hasValue inside it sees the
              // previous update, and a total is unhidden only on the first update that gives it a
              // positive value. For example, totals of 0 then 2048 unhide the field on the second
              // update; a later 4096 finds 2048 already stored and leaves the flag alone.
              updatePage(obj.getAttrList());
              currentAttrs = obj.getAttrList();
              break;
            }
	}



      openRecoverLog();

      return;
    }
  }

  //----------------------------------------------------------------------------
  public boolean hasValue(GtAttrList al, String attrName) {
    // Tells whether attrName holds a meaningful value in al: a non-empty string for value type 6,
    // or a positive long for type 2. A null list, a missing attribute or any other type gives
    // false.
    if (al == null) {
      return false;
    }

    GtValue oldVal = al.getSingleValueForAttr(attrName);

    if (oldVal == null) {
      return false;
    }

    if (oldVal.getType() == 6) {
      return oldVal.getStringValue().length() > 0;
    } else if (oldVal.getType() == 2) {
      return oldVal.getLongValue().longValue() > 0;
    } else {
      return false;
    }
  }

  //----------------------------------------------------------------------------
  public void updatePage(GtAttrList al) {

    // fields that can be displayed/need to be updated.
    //    Start time
    //    Duration
    //    total amount to be read/written
    //    current read/write total
    //    Device path
    //    volume name
    //    status string

    GtObjectPanel panel = recoverWizard.getWizard().getPanel();
    // hide is reset before each optional field. Start time and duration are hidden when missing,
    // while the other fields are only ever unhidden here.
    boolean hide = false;
    long l;

    GtValue val = al.getSingleValueForAttr("start time");
    if (val != null) {
      panel.setValueForAttrInPanel("wizard_base.results start  time",
                                    val);
    } else { hide = true; }
    panel.setFlagForAttrInPanel("wizard_base.results start  time",
                                "invisible",
                                hide);


    hide = false;
    val = al.getSingleValueForAttr("duration");
    if (val != null) {
      // Duration arrives as a long and is shown through DurationFormatter.
      panel.setValueForAttrInPanel("wizard_base.results duration",
                                   new GtValue((new DurationFormatter()).format((val.getLongValue().longValue()))));
    } else { hide = true; }
    panel.setFlagForAttrInPanel("wizard_base.results duration",
                                "invisible",
                                hide);

    // Byte totals are shown only when the job reports a recovery type other than Block Based
    // Backup; with no recovery type they are skipped too.
    GtValue recType = al.findSingleValueForAttr("recovery type");
    if (recType != null) {
      String recTypeStr = recType.getStringValue();

      //don't display the "total amount to be read/written" and "current read/write total" for BBB recovery.
      if(!recTypeStr.equals("Block Based Backup"))
      {
        val = al.getSingleValueForAttr("total amount to be read/written");
        if(val != null)
        {
          // The visibility check uses the raw count rather than the formatted text, so a zero
          // total does not unhide the field.
          l = val.getLongValue().longValue();
          val = new GtValue((new AmountFormatter(false)).format(l));

          if (l > 0 && !hasValue(currentAttrs, "total amount to be read/written")) {
            recoverWizard.getWizard().getPanel().setFlagForAttrInPanel("wizard_base.total amount to be read/written",
                                                                      "invisible", false);
          }
          panel.setValueForAttrInPanel("wizard_base.total amount to be read/written", val);
        }


        val = al.getSingleValueForAttr("current read/write total");
        if(val != null) {
          l = val.getLongValue().longValue();
          val = new GtValue((new AmountFormatter(false)).format(l));
          if (l > 0 && !hasValue(currentAttrs, "current read/write total")) {
            recoverWizard.getWizard().getPanel().setFlagForAttrInPanel("wizard_base.current read/write total",
                                                                       "invisible", false);
          }
          panel.setValueForAttrInPanel("wizard_base.current read/write total", val);
        }
      }
    }


    val = al.getSingleValueForAttr("Device path");
    if (val != null) {
      if (!hasValue(currentAttrs, "wizard_base.results drives")) {
        recoverWizard.getWizard().getPanel().setFlagForAttrInPanel("wizard_base.results drives",
                                                                   "invisible", false);
      }
      panel.setValueForAttrInPanel("wizard_base.results drives", val);
    }

    val = al.getSingleValueForAttr("volume name");
    if (val != null) {
      if (!hasValue(currentAttrs, "wizard_base.results volumes")) {
        recoverWizard.getWizard().getPanel().setFlagForAttrInPanel("wizard_base.results volumes",
                                                                   "invisible", false);
      }
      panel.setValueForAttrInPanel("wizard_base.results volumes", val);
    }

    val = al.getSingleValueForAttr("status_string");

    if(val != null) {
      String status = val.getStringValue();
      // Configured and Scheduled jobs stop processing here, so neither the log placeholder nor the
      // percentage is touched before the job runs.
      if(status.equals("Configured") || status.equals("Scheduled")) {
        return;
      }

      //Set the percentage complete.
      if((status.equals(progressStatusSucceeded) || status.equals(progressStatusInterrupted)
          || status.equals(progressStatusFailed) || status.equals(progressStatusExpired))){
        // A final status stops the progress bar and shows its translated label. Returning here
        // skips the percentage step below, and logInitialized lets later log chunks be displayed.
        GtAttrList attrList = new GtAttrList();
        attrList.addAttr(new GtAttr("progress_state",new GtValue("progress_state_stop")));
        attrList.addAttr(new GtAttr("progress_status",new GtValue(getI18NedProgressStatus(status))));
        GtAttr progress = new GtAttr("wizard_base.percentage_complete", new GtValue(attrList));
        panel.updateMeta(progress);

        // the recover has ended, so it can no longer be cancelled
        panel.setReadOnlyState(true,"cancel recover");

        logInitialized = true;
        return;

      }else if(status.equals(progressStatusRunning)){
        // Running only updates the label, then falls through to the placeholder and percentage
        // steps.
        GtAttrList attrList = new GtAttrList();
        attrList.addAttr(new GtAttr("progress_status",new GtValue(getI18NedProgressStatus(status))));
        GtAttr progress = new GtAttr("wizard_base.percentage_complete", new GtValue(attrList));
        panel.updateMeta(progress);
      }


      if (!logInitialized) {
        // show a placeholder until the log contents arrive;
        // block based recovers only report after completion.
        GtValue bkpType = (GtValue)recoverWizard.getWizardAttrValue("recover types");
        // The wizard's chosen recover type, not the job's recovery type, selects the placeholder
        // text.
        if (bkpType != null  && bkpType.getStringValue() != null &&
            bkpType.getStringValue().equals("Block Based Backup")) {
          recoverWizard.getPanel().setValueForAttrInPanel("wizard_base.recover log",
                                                          new GtValue(I18N.JI18N(100189, "Status and log file contents will be available after the recover is complete.")));



        } else {

          recoverWizard.getPanel().setValueForAttrInPanel("wizard_base.recover log",
                                                          new GtValue(I18N.JI18N(100190, "Log file contents will be available shortly.")));
        }
        // Set after either placeholder, so the placeholder is written only once and later chunks
        // replace it.
        logInitialized = true;
      }
    }

    val = al.getSingleValueForAttr("percentage_complete");
    // A positive percentage is sent with flags 6. Any other value, or none, sends the start state,
    // but only on the first such update.
    if (val != null && val.getIntValue() > 0) {
      GtAttrList attrList = new GtAttrList();
      attrList.addAttr(new GtAttr("complete",val));
      attrList.addAttr(new GtAttr("flags", 6));
      GtAttr progress = new GtAttr("wizard_base.percentage_complete", new GtValue(attrList));
      panel.updateMeta(progress);
    } else  if (!progressStarted) {
      progressStarted = true;
      GtAttrList attrList = new GtAttrList();
      attrList.addAttr(new GtAttr("progress_state",new GtValue("progress_state_start")));
      GtAttr progress = new GtAttr("wizard_base.percentage_complete", new GtValue(attrList));
      panel.updateMeta(progress);
    }
  }
  /**
   * Looks the status up by scanning the map's entries; a status not in the map is returned
   * unchanged, so it still shows, untranslated.
   */
  protected String getI18NedProgressStatus(String status){
    Iterator<Map.Entry<String, String>> iter = progressStatus.entrySet().iterator();
    for(Map.Entry<String, String> entry; iter.hasNext();){
      entry = (Map.Entry<String, String>)iter.next();
      if(entry.getKey().equals(status)){
        return entry.getValue();
      }
    }
    return status;
  }

  //----------------------------------------------------------------------------
  public void openRecoverLog() {
    // Starts the asynchronous log fetch once. It returns early while a reader exists, before any
    // job update has arrived, or when that update names no job log file.
    GtObjectList res = null;

    if ( callback != null ) {
      return;
    }

    if (currentAttrs == null) {
      return;
    }

    GtObject openQuery = new GtObject();
    GtValue log = currentAttrs.getSingleValueForAttr("job log file");

    if (log == null ) {
      return ;
    }

    openQuery.addAttr(new GtAttr("server_name", new GtValue(recoverWizard.getServiceProvider().getCurrentServer())));
    openQuery.addAttr(new GtAttr("filename", log));
    openQuery.addAttr(new GtAttr("poll_auth_user", new GtValue("root")));

    // The callback is stored before sending, so a repeated call during the request returns at the
    // first guard.
    callback = new LogReaderCallback();


  	try {
      Vector  types = new Vector();
      types.add("networker/fileaccess_read");
      types.add("connection");
  		recoverWizard.getServiceProvider().sendMessageAsync("networker/fileaccess_fetchasync", openQuery, types, callback);
  	} catch (Exception e) {
  		GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(), e);
  	}


  }
  /**
   * Number of log characters kept for display, not counting the truncation notice.
   */
  static int CHUNK_SIZE = 100000;

  private class LogReaderCallback  implements ServiceProvider.GtMessageCallback  {

    /**
     * Holds the displayed log; its capacity starts at CHUNK_SIZE, and the text is trimmed from the
     * front when it grows past that.
     */
    StringBuffer logFileContents = new StringBuffer(CHUNK_SIZE);
    GtAttr connection;
    boolean finished = false;

    public void response(GtMessageResponse response) {
  		if(response.errorObject != null) {
  			try {
  				Util.errorObjectToException(response.errorObject);
  			} catch (Exception e) {
  				GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(), e);
  			}
  			return;
  		}
  		if(response.responseData != null && response.responseData.size() > 0) {
        GtObject obj = (GtObject)response.responseData.objectAt(0);
  			GtValue val = obj.getAttrList().getSingleValueForAttr("networker/fileaccess_read");

  			if (val != null) {
          // The first chunk is appended whole, whatever its size, and unlocks exporting. Later
          // chunks that would push the buffer past CHUNK_SIZE keep only the newest CHUNK_SIZE
          // characters behind the notice.
          String valStr = val.getStringValue();
          // do we need to shorten the log file...
          if (logFileContents.length() == 0) {
            // first chunk received: enable the export log button.
            recoverWizard.getPanel().setReadOnlyState(false,"export log");
  				  logFileContents.append(val.getStringValue());
          } else if (logFileContents.length() + valStr.length()  > CHUNK_SIZE) {

            // len is how many leading characters to drop. With 90000 buffered and a 20000 chunk,
            // len is 10000 and tmp2 holds the last 100000 characters; the buffer becomes the
            // notice plus those. The notice keeps the buffer over CHUNK_SIZE, so every later chunk
            // comes through here again, and the old notice is dropped with the oldest text.
            int len = logFileContents.length() + valStr.length() - CHUNK_SIZE;
            String tmp1 = logFileContents + valStr;
            String tmp2 = tmp1.substring(len);

            logFileContents.replace(0, logFileContents.length(),
                                    "The contents of this log may have been truncated to fit this page.  Please click on the 'Export Log File' button to export the entire file.\n\n");

            logFileContents.append(tmp2);

          } else {
  				  logFileContents.append(val.getStringValue());
          }

          // Chunks are only buffered until updatePage sets logInitialized, so the placeholder is
          // not overwritten before the job is running or done.
          if (logInitialized) {
            if (logFileContents.length() > 0) {
              recoverWizard.getPanel().setValueForAttrInPanel("wizard_base.recover log",
                                                              new GtValue(logFileContents.toString()));
            }
          }
  			} else {

  			            // A response without chunk data carries the connection handle, which
  			            // closeRecoverLog needs to cancel the fetch.
  			            if(connection == null) {
  			                    connection = obj.getAttrList().getAttr("connection");
  			            }
  			}
  			return;
  		}
  	}

    /**
     * Marks the fetch as done, so closeRecoverLog sends no cancel.
     */
    public void finished() {
      finished = true;
    }
  }




   //----------------------------------------------------------------------------
  public void closeRecoverLog() {

    // Nothing happens without a reader, before the connection handle has arrived, or once the
    // fetch has finished, and in those cases callback stays set. Only after a cancel is sent is
    // callback cleared.
    if ( callback == null || callback.connection == null)   {
      return;
    }

    if ( callback.finished) {
      return;
    }


    GtObject msg = new GtObject();
    msg.addAttr(new GtAttr("server_name", new GtValue(recoverWizard.getServiceProvider().getCurrentServer())));
    msg.addAttr(callback.connection);
    try {
      recoverWizard.getServiceProvider().sendMessage("networker/fileaccess_cancelasync", msg);
    } catch (Exception e) {
      GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(), e);
    }

    callback = null;

  }





  //----------------------------------------------------------------------------
  public boolean getUserConfirmation() {
    // Leaving this page asks for no confirmation.
    return true;
  }

  //----------------------------------------------------------------------------
  public String getReviewContents() {
    // No review text comes from this page; the buffer is returned empty.
    GwtWizard wizard = recoverWizard.getWizard();

    StringBuffer results = new StringBuffer();


    return results.toString();
  }

  //----------------------------------------------------------------------------
  public GtAttrList getPageAttrs() {

    // The page contributes no attributes.
    GtAttrList al = new GtAttrList();

    return al;
  }

  //----------------------------------------------------------------------------
  protected void setRecoverWarnings(GtAttrList al) {
    // Shows the warnings only when the list has an icon_name attribute, passing the whole list to
    // the panel as the recover warning meta.
    GwtWizard wizard = recoverWizard.getWizard();

    if(al!=null && (al.getAttr("icon_name")!=null) && (al.getAttr("icon_name")!=null)) {

      // show the warning through the panel's meta information.
      wizard.getPanel().updateMeta(new GtAttr("recover warning", new GtValue(al)));
    }
  }

 }
