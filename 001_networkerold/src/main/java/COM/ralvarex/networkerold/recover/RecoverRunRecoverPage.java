/*
 * Drives the recover-task page of the recover wizard: it fills the panel from an existing recover
 * resource, validates name and schedule as panel events arrive, and turns the panel back into
 * resource attributes. init copies stored attributes into the "wizard_base" fields unless the
 * wizard is creating. processPage, reached through preProcessPage, keeps three validity flags
 * across events and enables or disables Next from them. getPageAttrs reverses init's mapping,
 * unwrapping the panel's "begin date" values into "start date" and "hard stop date". Times are
 * held in seconds and compared in milliseconds against the current clock.
 */
package COM.ralvarex.networkerold.recover;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

import java.util.Calendar;
import java.util.Date;

/**
 * This class governs the Recover Task page of the Recover wizard.
 *
 */

public class RecoverRunRecoverPage extends RecoverCommonPage {
   /**
    * Starts false, so Next stays disabled until init finds a stored name or a name edit arrives.
    */
   private boolean isValidName = false;
   /**
    * Starts true and is recomputed only on schedule-related events while start-later is selected.
    */
   private boolean isValidHardStopTime = true;
   private boolean isValidRunTime = true;
   public RecoverRunRecoverPage(RecoverWizard recoverWizard){
      super(recoverWizard);
   }
   
   //Implement Wizard Page Interface
   public boolean init(GtObject obj){
      // In create mode there is nothing to prefill, so obj is not read.
      if (recoverWizard.isCreate()) return true;
      GwtWizard wizard = (GwtWizard)recoverWizard.getWizard();
      GtAttr attr;
      
      GtAttrList defaultValues;
      defaultValues = obj.getAttrList();

      attr = (GtAttr)defaultValues.getAttr("name");
      if(attr != null && attr.getValueList() != null){
	 // Only the first stored value of the name is used.
	 GtValue val = (GtValue)attr.getValueList().valueAt(0);
	 wizard.getPanel().setValueForAttrInPanel("wizard_base.name", val);
	 isValidName = true;
      }
      
      attr = (GtAttr)defaultValues.getAttr("comment");
      if(attr != null && attr.getValueList() != null){
	 wizard.getPanel().setValueForAttrInPanel(
            "wizard_base.comment", attr.getValueList().valueAt(0));
      }

      attr = (GtAttr)defaultValues.getAttr("status");
      if(attr != null && attr.getValueList() != null){
         // Only a "Start later" status switches the radio to run-later and copies the start date;
         // any other status leaves the radio at its panel default.
         if("Start later".equals(
            attr.getValueList().getFirstValue().getStringValue())){
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTA_RUN_RECOVER_ON)));
            wizard.getPanel().updateMeta(new GtAttr("run recover radio",new GtValue(al)));

            // The date is wrapped in an attr list under "begin date" because the panel's run-at
            // field holds that shape, which getPageAttrs and getRecoverTime unwrap again.
            GtValue val = defaultValues.getSingleValueForAttr("start date"); 
            if (val != null){ 
               al = new GtAttrList(); 
               attr = new GtAttr("begin date", val);
               al.addAttr(attr);
               wizard.getPanel().setValueForAttrInPanel("wizard_base.run at", new GtValue(al));
            }
         }
      }
      
      GtValue hardStopVal = defaultValues.getSingleValueForAttr("hard stop date");
      if(hardStopVal != null){
         GtAttrList al = new GtAttrList();
         attr = new GtAttr("begin date", hardStopVal);
         al.addAttr(attr);
         wizard.getPanel().setValueForAttrInPanel("wizard_base.hard stop", new GtValue(al));
      }
      
      GtValue persistRes = defaultValues.getSingleValueForAttr("persist resource");
      // Only an explicit false selects auto-remove; a missing or true value keeps the panel
      // default.
      if(persistRes != null && !persistRes.getBooleanValue()){
         wizard.getPanel().selectRadioInPanel("recover persistence options", 
                                           NetWorkerConstants.GTV_AUTO_REMOVE);                                              
      }

      return true;
   }
   
   public boolean preProcessPage(GtActionEvent e) { 
      // The review page and results-page visibility are refreshed on every event, Back included,
      // so Back skips only validation.
      recoverWizard.processReviewPage();
      handleStartAndSchedule();
      if(e.getCommand().equals(GwtWizard.BACK_BUTTON)) {
	 return true;
      }
      return processPage(e);
   }

   public boolean processPage(GtActionEvent e){
      // Help clicks return at once without touching the flags or the Next button.
      if(e.isCommandIn(new String[]{"help_icon_button"})) {
         return true;
      }
      GwtWizard wizard = (GwtWizard)recoverWizard.getWizard();
      boolean disable = false;
      
      // While creating or copying with no recover name on the wizard, the flag is reset on each
      // event; a name edit in the same call can set it again below.
      if((recoverWizard.isCreate() || recoverWizard.isCopy()) && recoverWizard.getRecoverName() == null){
	 isValidName = false;
      }

      if (e.isCommand("dataChanged")){
         if(e.isName("wizard_base.name")){
	    isValidName = true; 
	    String  name = e.getData().toString();
	    // A name of only whitespace, such as "  ", counts as missing.
	    if(name == null || name.trim().length() == 0) isValidName = false;
	 }
         else if(e.isName("wizard_base.run at")){
            String runAt = (String) e.getData();
            isValidRunTime = !(runAt == null || runAt.isEmpty());
         }
      }

     // The start time is rechecked on radio, run-at, Next or Sidebar events; with Start now
     // selected it is forced valid.
     if(e.isNameIn(new String[] {"run recover radio", "wizard_base.run at",GwtWizard.NEXT_BUTTON,"Sidebar"})){
         if (isStartRecoverNow()) {
            isValidRunTime = true;
         } else {
            // Error dialogs appear only when the user edits the fields themselves; Next and
            // Sidebar validate silently.
            boolean showErrorDialog = !e.isNameIn(new String[] {"Sidebar",GwtWizard.NEXT_BUTTON});
            isValidRunTime = validateRecoveryStartTime(showErrorDialog);
         }
      }

     // The hard stop is checked only in start-later mode; with Start now selected its flag keeps
     // its old value but is ignored below.
     if(!isStartRecoverNow() && e.isNameIn(new String[] {"run recover radio", "wizard_base.hard stop","wizard_base.run at","Sidebar",GwtWizard.NEXT_BUTTON})){
          boolean showErrorDialog = !e.isNameIn(new String[] {"Sidebar",GwtWizard.NEXT_BUTTON});
	  isValidHardStopTime = validateHardStopTime(showErrorDialog);
    }

      // Start now needs only a valid name; start-later also needs valid run and hard-stop times.
      if(isStartRecoverNow()){
         disable = !isValidName;
      }else{
         disable = (!isValidName || !isValidRunTime || !isValidHardStopTime); 
      }

      if(disable){
	 wizard.disableWizardButton(wizard.NEXT_BUTTON);
      }
      else{
	 wizard.enableWizardButton(wizard.NEXT_BUTTON);
         // Results-page visibility is refreshed only when the page is valid and the change came
         // from the name, the radio or the run-at field.
         if((e.isCommandIn(new String[] {"dataChanged", "selectionChanged"})) && 
            (e.isNameIn(new String[] { "wizard_base.name", "run recover radio", "wizard_base.run at"})))
          handleStartAndSchedule();
      }
      // if disable is true, return false
      return !disable;
   }

   public boolean postProcessPage(GtActionEvent e){
      return true;
   }
   
   public boolean getUserConfirmation(){
      return true;
   }

   public String getReviewContents(){
      StringBuffer results = new StringBuffer();
      return results.toString();
   }

   /**
    * The name comes from the wizard rather than the panel field; the other values come from the
    * panel's "wizard_base" attr list.
    */
   public GtAttrList getPageAttrs(){
      GwtWizard wizard = (GwtWizard)recoverWizard.getWizard();

      GtAttrList al = new GtAttrList();
      GtAttr attr = null;
      GtAttr timeAttr = null;
      
      GtAttrList resAl = wizard.getPanel().getObject().getAttrList();
      GtAttrList baseAl = resAl.getSingleValueForAttr("wizard_base").getAttrListValue();

      al.addAttr(new GtAttr("name", new GtValue(recoverWizard.getRecoverName())));
      al.addAttr(baseAl.getAttr("comment"));
      if(isStartRecoverNow()){
	 // "Start now" status is added only when the wizard is not in its save-dialog mode.
	 if (!((RecoverWizard81)recoverWizard).isSaveDialog) {
	 attr = new GtAttr("status", new GtValue("Start now"));
	 al.addAttr(attr);
	 }
      }
      else{
         if(baseAl.getAttr("run at") != null){
            // The inner "begin date" attr of a copy of "run at" is renamed "start date", the name
            // init reads back.
            attr = baseAl.getAttr("run at").makeCopy();
            timeAttr = attr.getValueList().getFirstValue().getAttrListValue().getAttr("begin date");
            timeAttr.setName("start date");
            al.addAttr(timeAttr);
         }
	 // A status attr is always added in start-later mode, but it carries "Start later" only when a
	 // start date with values exists.
	 attr = new GtAttr("status", 6);
	 if(timeAttr != null && timeAttr.getValueList() != null && (timeAttr.getValueList().size() != 0)){
	    attr.addValue(new GtValue("Start later"));
	 }
	 al.addAttr(attr);
      }
      // The hard stop is added only when non-empty; its "begin date" is renamed "hard stop date"
      // to match init.
      attr = baseAl.getAttr("hard stop");
      if(attr != null && attr.getLength() > 0){
         attr = attr.makeCopy();
         timeAttr = attr.getValueList().getFirstValue().getAttrListValue().getAttr("begin date");
         timeAttr.setName( "hard stop date");
         al.addAttr(timeAttr);
      }

      // Persistence is always sent, as "Yes" or "No".
      al.addAttr(new GtAttr("persist resource", 
         getRecoverResourcePersistenceOption()));
  
      return al;
   }

   /**
    * A missing radio attr counts as start-later.
    */
   public boolean isStartRecoverNow(){
      GwtWizard wizard = (GwtWizard)recoverWizard.getWizard();
      GtAttr attr = wizard.getPanel().getAttr("run recover radio");
      if( attr!= null && 
          attr.getValueList().getFirstValue().getStringValue().equals(NetWorkerConstants.GTA_START_RECOVER_NOW)){
         return true;
      }
      return false;
   }

   public void handleStartAndSchedule(){
      // turn on review page if start recover now, otherwise
      // turn off
      boolean  startRecoverNow = isStartRecoverNow();
      // The check-results page is shown only for Start now and hidden otherwise.
      recoverWizard.showHideCheckResultsPage( startRecoverNow);
   }

   private GtValue getRecoverResourcePersistenceOption(){
      GwtWizard wizard = (GwtWizard)recoverWizard.getWizard();
      GtAttr attr = wizard.getPanel().getAttr("recover persistence options");
      // Only the persist choice yields "Yes"; a missing attr or any other choice yields "No".
      if( attr!= null && 
      attr.getValueList().getFirstValue().getStringValue().equals(NetWorkerConstants.GTV_PERSIST))
         return   (new GtValue("Yes"));
      else
	 return (new GtValue("No"));
   }
   
    /**
     * Returns the first value of the first attr in the run-at attr list, or null when Start now is
     * selected or the list is empty.
     */
    private GtValue getRecoverTime() { // returns null if "Start Recover now"
    GtValue runAt = null;
    if (!isStartRecoverNow()) {
        GwtWizard wizard = (GwtWizard) recoverWizard.getWizard();
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.run at");
        if (attr != null && attr.getValueList().getFirstValue().getAttrListValue().getLength() > 0) {
            runAt = ((GtAttr) attr.getValueList().getFirstValue().getAttrListValue().get(0)).getValueList().getFirstValue();
        }
    }
    return runAt;
}

private boolean validateRecoveryStartTime(boolean showErrorDialog) {
    boolean valid = true;
    GtValue recoverTime = getRecoverTime();
    // With no time set, a default is written and counted as valid without a check: at 15:30 the
    // calendar becomes 00:00:00.000 the same day, then one day is added, giving the next midnight
    // in local time.
    if (recoverTime == null) { //by default use a date set to the next day at 12 AM
        Calendar c = Calendar.getInstance();         // gets a calendar using the default time zone and locale.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, 1);//increment a day
        Date date = c.getTime();

        GtValue val = new GtValue();
        // The panel stores seconds, so the milliseconds are divided by 1000.
        val.setTimeValue(date.getTime() / 1000);
        GtAttr attr = new GtAttr("begin date", val);
        GtAttrList al = new GtAttrList();
        al.addAttr(attr);
        recoverWizard.getWizard().getPanel().setValueForAttrInPanel("wizard_base.run at", new GtValue(al));
    }else    {
        // Seconds are multiplied by 1000 to compare with Date, e.g. 1700000000 becomes
        // 1700000000000; a time equal to now counts as past.
        long recoverTimeInMilliSeconds = ((GtValue) recoverTime.getAttrListValue().findAttr("begin date").getValueList().firstElement()).getTimeValue() * 1000;
        Date now = new Date();
        if (recoverTimeInMilliSeconds <= now.getTime()) {
            valid = false;
            if (showErrorDialog) {
                GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(), I18N.JI18N(101274, "Recovery start time must be in the future."));
            }
        }
    }
    return valid;
}

private boolean validateHardStopTime(boolean showErrorDialog) {
    boolean valid = true;
    GtValue hardStopTime = getRecoverHardStopTime();
    // With no hard stop set, there is nothing to check and the result stays valid.
    if (hardStopTime != null) {
        long hardStopTimeInMilliSeconds = ((GtValue) hardStopTime.getAttrListValue().findAttr("begin date").getValueList().firstElement()).getTimeValue() * 1000;
        GtValue recoverTime = getRecoverTime();
        if (recoverTime != null) {
            long recoverTimeInMilliSeconds = ((GtValue) recoverTime.getAttrListValue().findAttr("begin date").getValueList().firstElement()).getTimeValue() * 1000;
            // The hard stop must be strictly later than the start; equal times are rejected.
            if (hardStopTimeInMilliSeconds <= recoverTimeInMilliSeconds) {
                valid = false;
                if (showErrorDialog) {
                    GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(), I18N.JI18N(101275, "Hard stop time must be later than the Recovery start time."));
                }
            }
        } else { //Hard stop time applied at run start
            // With no start time set, the hard stop must be later than the current clock instead.
            Date now = new Date();
            if (hardStopTimeInMilliSeconds <= now.getTime()) {
                valid = false;
                if (showErrorDialog) {
                    GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(), I18N.JI18N(101276, "Hard stop time must be in the future."));
                }
            }
        }
    }
    return valid;
}

/**
 * Reads the hard-stop field the same way getRecoverTime reads run-at, but whatever the radio
 * selection.
 */
private GtValue getRecoverHardStopTime() { //returns null if no hard stop
    GtValue stopTime = null;
    GwtWizard wizard = (GwtWizard) recoverWizard.getWizard();
    GtAttr attr = wizard.getPanel().getAttr("wizard_base.hard stop");
    if (attr != null && attr.getValueList().getFirstValue().getAttrListValue().getLength() > 0) {
        stopTime = ((GtAttr) attr.getValueList().getFirstValue().getAttrListValue().get(0)).getValueList().getFirstValue();
    }
    return stopTime;
}  
}
