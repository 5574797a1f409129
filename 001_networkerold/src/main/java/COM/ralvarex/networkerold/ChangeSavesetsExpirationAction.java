/*
 * Lets a user change the browse and retention expiry of a batch of selected save sets. The
 * constructor copies the selection and scans it once for the earliest browse, retention and
 * insertion times and for any non-browsable entry. performAction opens a dialog with this object
 * as its listener. On OK, gtActionPerformed reads the chosen change type, checks custom times
 * against the scanned bounds, builds a request object, sends it to the server and refreshes the
 * parent view if there is one. Times are handled as seconds and turned into milliseconds only for
 * display.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;

/**
 * ChangeSavesetsExpirationAction Allows for bulk selections of savesets and will change expiration dates.
 * @see ManageSavesetsExpiration
 * @see VolumeShowSaveSetsAction
 */
public class ChangeSavesetsExpirationAction implements GtActionListener
{
    private GtObject metaInfo              = null;
    private GwtDialog changeDialog         = null;
    private String    changeType           = null;

    /**
     * Private copy of the caller's rows; the index fields below point into this array, so its
     * order must not change after the constructor's scan.
     */
    private COM.ralvarex.gst.GtAttrList[] selected = null;

    /**
     * Positions in selected of the rows that hold each minimum, used to name the offending save
     * set in validation messages; they stay 0 when the selection is empty.
     */
    private int earliestBrowseSavesetIdx = 0;
    private int earliestRetentSavesetIdx = 0;
    private int earliestInsertSavesetIdx = 0;
    /**
     * Holds the last non-browsable row found, because the scan overwrites it on each match.
     */
    private int nonBrowsableSavesetIdx = 0;

    /**
     * Minimums over the selection in seconds; they start at Integer.MAX_VALUE so that the first
     * real time replaces them, and an empty selection leaves them at that value.
     */
    private long earliestBrowseTime = Integer.MAX_VALUE;
    private long earliestRetentionTime = Integer.MAX_VALUE;
    private long earliestInsertTime = Integer.MAX_VALUE;

    private boolean hasNonBrowsableSavesets = false;

    private VolumeShowSaveSetsAction parentDialog = null;

    GtObject instance = null;

    ServiceProvider provider = null;

    /**
     * Formats save-set times for error messages; the stored seconds are multiplied by 1000 before
     * being wrapped in a Date.
     */
    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    public ChangeSavesetsExpirationAction(ServiceProvider provider, VolumeShowSaveSetsAction parentDialog,
                                          COM.ralvarex.gst.GtAttrList[] savesets)
    {
        this.provider = provider;
        // setExpirationRange scans selected, so it must run after this copy.
        this.selected = savesets.clone();
        setExpirationRange();
        this.parentDialog = parentDialog;
    }

    public void performAction(ActionEvent e)
    {
        GtObject instanceData = null;
        try {
            metaInfo = Util.getGuiMetaObject(QueryJobHistoryAction.class, "/oily/nwadmin/meta",
                                             "nw_savesets_management_dlg");
            // Passing this as the listener sends the dialog's button commands to
            // gtActionPerformed.
            changeDialog = new GwtDialog(provider, NetWorkerConstants.GTV_CHANGE_EXPIRATION,
                                         false,
                                         null,
                                         GwtDialog.okcanButtons,GwtDialog.okcanCloseButtons,null,
                                         GwtDialog.OK_BUTTON,this,metaInfo,instanceData);
            changeDialog.show();
        } catch(Exception ex) {
            GwtDialog.exceptionDialog(provider,ex); 
        }
    }

    public void gtActionPerformed(GtActionEvent e)
    {
        // Only OK does work; Cancel just drops the dialog reference, and other commands are
        // ignored.
        if (e.getCommand().equals(GwtDialog.OK_BUTTON)) {
            changeType = changeDialog.getPanel().getSelection("change expiration pane").
                         getValueList().getFirstValue().getStringValue();
            try {
                // Only the custom browse/retention choice is checked; the other choices set their
                // times in code without user input.
                if ((!changeType.equals(NetWorkerConstants.GTV_CHANGE_SAVESETS_BROWSE_RETENTION_TIME)) ||
                    isNewExpirationValid()) {
                    GtObject ss = getSavesetsForChange();
                    if (ss != null) {
                        provider.sendMessage("networker/change_ss_expiration",ss);
                        if (parentDialog != null) {
                            // The refresh runs only if sendMessage returns normally; a thrown
                            // failure skips it and instead shows the error and cancels the event.
                            parentDialog.refresh();
                        }
                    } else {
                        e.cancelEvent();
                    }
                } else {
                    e.cancelEvent();
                }
            } catch (Exception ex) {
                GwtDialog.exceptionDialog(provider,ex); 
                e.cancelEvent();
            }
        } else if (e.getCommand().equals(GwtDialog.CANCEL_BUTTON)) {
            changeDialog = null;
        }
    }

    /**
     * Builds the request: the server name, the optional browse and retention policies, and a "save
     * sets" list whose entries depend on the all-clones checkbox.
     */
    protected GtObject getSavesetsForChange()
    {
        GtObject ssObj = new GtObject();

        if ((selected == null) ||(selected.length == 0)) {
            // An empty selection gives an object with no attributes at all, not even the server
            // name.
            return ssObj;
        }

        String changeType = changeDialog.getPanel().getSelection("change expiration pane").
                            getValueList().getFirstValue().getStringValue();

        long newBrowseTime = 0;
        long newRetentionTime = 0;

        if (changeType.equals(NetWorkerConstants.GTV_CHANGE_SAVESETS_BROWSE_RETENTION_TIME)) {
            newBrowseTime = getNewBrowseTime();
            newRetentionTime = getNewRetentionTime();
        } else if (changeType.equals(NetWorkerConstants.GTV_KEEP_SAVESETS_INDEFINITELY)) {
            // Integer.MAX_VALUE seconds serves as the keep-forever time for both policies.
            newBrowseTime = Integer.MAX_VALUE;
            newRetentionTime = Integer.MAX_VALUE;
        } else {
            // Any other choice sets retention to the current time in seconds and leaves browse at
            // 0, so only a retention policy is sent.
            newRetentionTime = System.currentTimeMillis() / 1000; // current time
        }

        ssObj.addAttr(new GtAttr("server_name", new GtValue(provider.getCurrentServer())));
        boolean isToAllClones = isApplyChangeToAllClones();
        // The browse policy is left out when applying to all clones, and a time of 0 means not
        // set, so it is never sent.
        if (!isToAllClones && newBrowseTime > 0) {
            ssObj.addAttr(new GtAttr("browse policy", GtValue.createGtValueTime(newBrowseTime)));
        }
        if (newRetentionTime > 0) {
            ssObj.addAttr(new GtAttr("retention policy", GtValue.createGtValueTime(newRetentionTime)));
        }

        GtAttr attr = new GtAttr("save sets", 9);
        HashSet<String> ssSet = new HashSet<String>();
        for (int i = 0; i < selected.length; i++) {
            GtAttrList al = new GtAttrList();
            String ssidStr = selected[i].getSingleValueForAttr("saveset_id_as_string").getStringValue();
            // With all clones, rows are merged by save-set id: rows A/clone1, A/clone2 and
            // B/clone1 give two entries (A and B) carrying no clone_id, while without it they give
            // three entries.
            if (isToAllClones) {
                if (!ssSet.contains(ssidStr)) {
                    ssSet.add(ssidStr);
                    al.addAttr(new GtAttr("saveset_id", selected[i].getSingleValueForAttr("saveset_id")));
                    attr.addValue(new GtValue(al));
                }
            } else {
                al.addAttr(new GtAttr("saveset_id", selected[i].getSingleValueForAttr("saveset_id")));
                if (selected[i].getSingleValueForAttr("clone_id") != null) {
                    // clone_id is added only when the row has one and is rebuilt from its 64-bit
                    // value.
                    al.addAttr(new GtAttr("clone_id", new GtValue(selected[i].getSingleValueForAttr("clone_id").
                                                                  get_lg_uint64_t_value())));
                }
                attr.addValue(new GtValue(al));
            }
        }
        ssObj.addAttr(attr);
        return ssObj;
    }

    /**
     * Reads the "apply to all clones" checkbox from the dialog's object and gives false if that
     * object has no attribute list.
     */
    private boolean isApplyChangeToAllClones()
    {
        GtAttrList al = changeDialog.getPanel().getObject().getAttrList();
        if (al == null) {
            return false;
        }
        return al.getAttr("apply to all clones").getValueList().getFirstValue().getBooleanValue();
    }

    /**
     * A time of 0 means the field was left empty. At least one of the two times must be given, and
     * when both are given browse may not be later than retention; for example, browse 2000 with
     * retention 1000 is rejected. Each failure shows its own message before returning false.
     */
    private boolean isNewExpirationValid()
    {
        GtAttrList al = changeDialog.getPanel().getObject().getAttrList();
        if (al == null) {
            return false;
        }

        long newBrowseTime = getNewBrowseTime();
        long newRetentionTime = getNewRetentionTime();
        if ((newBrowseTime == 0) && (newRetentionTime == 0)) {
            GwtDialog.exceptionDialog(provider,
                                      I18N.JI18N(106967, "Please provide new expiration time"));
            return false;
        }

        if ((newBrowseTime > 0) && (newRetentionTime > 0)) {
            if (newBrowseTime > newRetentionTime) {
                GwtDialog.exceptionDialog(provider,
                                          I18N.JI18N(106968, 
                                                     "The new retention time cannot be earlier than the new browse time"));
                return false;
            }
            return validateNewBrowseTime(newBrowseTime) && validatNewRetentionTime(newRetentionTime);
        } else if (newBrowseTime > 0) {
            return validateNewBrowseTime(newBrowseTime);
        } else {
            return validatNewRetentionTime(newRetentionTime);
        }
    }

    /**
     * Gives 0 when the dialog has no data or the field is empty; otherwise gives the "begin date"
     * of the field's first value, in seconds.
     */
    private long getNewBrowseTime()
    {
        GtAttrList al = changeDialog.getPanel().getObject().getAttrList();
        if (al == null) {
            return 0;
        }
        GtValueList newBrowseValue = al.getAttr("new browse time").getValueList();
        return (newBrowseValue == null) ? 0 :
               newBrowseValue.getFirstValue().getAttrListValue().getSingleValueForAttr("begin date").getTimeValue();
    }

    /**
     * Same lookup as getNewBrowseTime, for the "new retention time" field.
     */
    private long getNewRetentionTime()
    {
        GtAttrList al = changeDialog.getPanel().getObject().getAttrList();
        if (al == null) {
            return 0;
        }
        GtValueList newRetentionValue = al.getAttr("new retention time").getValueList();
        return (newRetentionValue == null) ? 0 :
               newRetentionValue.getFirstValue().getAttrListValue().getSingleValueForAttr("begin date").getTimeValue();
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: any non-browsable save
     * set, then a browse time past the earliest retention time in the selection, then one before
     * the earliest insertion time.
     */
    private boolean validateNewBrowseTime(long newBrowseTime)
    {
        if (hasNonBrowsableSavesets) {
            Object[] arguments = {selected[nonBrowsableSavesetIdx].getSingleValueForAttr("saveset_id_as_string").
                                  getStringValue()};
            String message = MessageFormat.format(I18N.JI18N(106969, "Cannot change the browse time of a non-browseable save set {0}"),
                                                  arguments);
            GwtDialog.exceptionDialog(provider, message);
            return false;
        } else if (newBrowseTime > earliestRetentionTime) {
            Object[] arguments = {selected[earliestRetentSavesetIdx].getSingleValueForAttr("saveset_id_as_string").
                                  getStringValue(),
                                  format.format(new Date(selected[earliestRetentSavesetIdx].
                                                getSingleValueForAttr("clretent").getTimeValue() * 1000))};
            String message = MessageFormat.format(I18N.JI18N(106970, 
                                                             "Cannot extend browse time past the retention time [{1}] of save set {0}"),
                                                  arguments);
            GwtDialog.exceptionDialog(provider, message);
            return false;
        } else if (earliestInsertTime > newBrowseTime) {
            Object[] arguments = {selected[earliestInsertSavesetIdx].getSingleValueForAttr("saveset_id_as_string").
                                  getStringValue(),
                                  format.format(new Date(selected[earliestInsertSavesetIdx].getSingleValueForAttr("saveset_insert_time").getTimeValue() * 1000))};
            String message = MessageFormat.format(I18N.JI18N(106971, 
                                                             "The new browse time must be later than the insertion time [{1}] of save set {0}"),
                                                  arguments);
            GwtDialog.exceptionDialog(provider, message);
            return false;
        } else {
            return true;
        }
    }

    private boolean validatNewRetentionTime(long newRetentionTime)
    {
        // The new retention time is compared only with the smallest browse time in the selection;
        // with browse times 300 and 800, a new retention of 500 passes and 200 fails.
        if (earliestBrowseTime > newRetentionTime) {
            Object[] arguments = {selected[earliestBrowseSavesetIdx].getSingleValueForAttr("saveset_id_as_string").
                                  getStringValue(),
                                  format.format(new Date(selected[earliestBrowseSavesetIdx].getSingleValueForAttr("saveset_browse_time").getTimeValue() * 1000))};
            String message = MessageFormat.format(I18N.JI18N(106972, 
                                                             "The new retention time must be later than the browse time [{1}] of save set {0}"),
                                                  arguments);
            GwtDialog.exceptionDialog(provider, message);
            return false;
        } else {
            return true;
        }
    }

    /**
     * One pass over selected that records each minimum time and its row, plus the last row whose
     * status lacks the localized "browsable" text; validation reads these fields instead of
     * rescanning.
     */
    protected void setExpirationRange()
    {
        if ((selected == null) ||(selected.length == 0)) {
            return;
        } else {
            for (int i = 0; i < selected.length; i++) {
                // The strict comparison keeps the first row on ties: with browse times 500, 300,
                // 300 the minimum is 300 at index 1.
                if (earliestBrowseTime > selected[i].getSingleValueForAttr("saveset_browse_time").getTimeValue()) {
                    earliestBrowseTime = selected[i].getSingleValueForAttr("saveset_browse_time").getTimeValue();
                    earliestBrowseSavesetIdx = i;
                }
                if (earliestRetentionTime > selected[i].getSingleValueForAttr("clretent").getTimeValue()) {
                    earliestRetentionTime = selected[i].getSingleValueForAttr("clretent").getTimeValue();
                    earliestRetentSavesetIdx = i;
                }
                if (earliestInsertTime > selected[i].getSingleValueForAttr("saveset_insert_time").getTimeValue()) {
                    earliestInsertTime = selected[i].getSingleValueForAttr("saveset_insert_time").getTimeValue();
                    earliestInsertSavesetIdx = i;
                }
                // A row with no status attribute counts as browsable.
                if ((selected[i].getSingleValueForAttr("status") != null) &&
                    (!selected[i].getSingleValueForAttr("status").getStringValue().contains(I18N.JI18N(17959, "browsable")))) {
                    hasNonBrowsableSavesets = true;
                    nonBrowsableSavesetIdx = i;
                }
            }
            return;
        }
    }
}
