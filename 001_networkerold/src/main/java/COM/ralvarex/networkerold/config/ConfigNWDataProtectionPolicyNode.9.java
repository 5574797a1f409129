package COM.ralvarex.networkerold.config;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.CalendarFieldGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.ComboBoxGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.RadioButtonGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.util.HashMap;
import java.util.List;

public class ConfigNWDataProtectionPolicyNode extends NetWorkerResourceNode
{

    private static String SCHEDULE_PATH = "/display_desc/attribute_display/components/main page/components/Schedule/components/schedule";
    private static String CALENDAR = "calendar";
    private static String NEW_SCHEDULE = "new_shedule";
	protected static String VMWARE_BACKUP_ACTION = "VMware backup";
    /**
     * The space-separated action string last built from calendarActions. It is static and shared
     * like the array, and it is what gets written to the schedule's "action" attribute.
     */
    private static String calendarActionsString = null;

    /**
     * Holds one action per calendar day, so 31 slots cover the longest month. Index 0 is day 1. It
     * is static, so every open editor shares the same array.
     */
    private static String[] calendarActions = new String[31];
    
    static class TaskResourceNode
        extends NetWorkerResourceNode
    {


        private DPPCallback policyCallBack;
        private String policyActionType = null;
        /**
         * Keyed by zero-based day index. It remembers the action a day had the first time it was
         * clicked for a clone or discover action, so toggling back from "skip" can restore it.
         */
        private HashMap<Integer, String> origCalendarField = new HashMap<>();
        private boolean scheduleEditable = false;
        private GtAttrList currSchedule;
        private GtAttrList origSchedule;
        private String period = null;
        private boolean hasCloneActions = false;
        private boolean hadCloneActions = false;

        
        public class DPPActionCallback extends RapResourceNode.ResourceEditorListener
        {

            public void gtActionPerformed(GtActionEvent e)
            {
                // Events raised while this listener is itself updating the schedule combo are
                // dropped. Handling them would re-enter the schedule logic below.
                if(comboUpdating)
                    return;
                GtAttr currSchedResIdentifierAttr = null;
                if(currSchedule != null)
                    currSchedResIdentifierAttr = currSchedule.getAttr("resource identifier");
                Object o = e.getSource();
                String command = e.getCommand();
                // Captures the schedule combo when it signs on. The OK and Reset branch below
                // calls methods on scheduleComboBox, so that branch assumes this capture has
                // already happened.
                if((o instanceof ComboBoxGtAttrDisplay) && command.equals("info_signed_on"))
                {
                    String comboName = ((ComboBoxGtAttrDisplay)e.getSource()).getName();
                    if(comboName.equals("schedule"))
                        scheduleComboBox = (ComboBoxGtAttrDisplay)e.getSource();
                }
                // This branch runs for the OK button, and for the Reset command from any source.
                // While the user is still typing in the schedule combo editor, the event is
                // cancelled, because the typed name has not yet reached currSchedule.
                if(((o instanceof ButtonGtOrnamentDisplay) && command.equals(GwtDialog.OK_BUTTON)) || command.equals(GwtDialog.RESET_BUTTON))
                    if(scheduleComboBox.isEditable() && scheduleComboBox.editorHasFocus())
                    {
                        e.cancelEvent();
                        return;
                    } else
                    {
                        // Schedule fields (period, calendar) are shown on the policy action panel
                        // but are stored in a separate NSR schedule resource. They are moved out
                        // of the action resource here before the action itself is saved.
                        GtObject resource = getPanel().getObject(null, !newResource);
                        // Pending schedule changes are saved as a separate NSR schedule resource
                        if(currSchedule != null && currSchedule.getAttr("name") != null)
                        {
                            GtPath schedulePath = GtPath.newInstance();
                            GtAttr scheduleAttr = schedulePath.selectFirstAttr(TaskResourceNode.this.getResourceMeta(), SCHEDULE_PATH);
                            GtValue scheduleNameValue = (GtValue)currSchedule.getAttr("name").getValueList().get(0);
                            // Names in DISABLE_SCHEDULE_LIST are never saved as schedules.
                            if(!DISABLE_SCHEDULE_LIST.contains(scheduleNameValue.toString()))
                            {
                                GtObject scheduleObject = new GtObject();
                                GtAttr periodAttr = resource.getAttrList().getAttr("period");
                                // If there is no resource identifier, the schedule does not exist
                                // yet. Its full period and action string go into the new object,
                                // and it is created rather than updated.
                                if(currSchedResIdentifierAttr == null)
                                {
                                    scheduleObject.addAttr(currSchedule.getAttr("period"));
                                    resource.removeAttribute("period");
                                    scheduleObject.addAttr(new GtAttr("action", new GtValue(calendarActionsString)));
                                    resource.removeAttribute(CALENDAR);
                                    // On Reset, a schedule that has not yet been created cannot be
                                    // referenced by the action, so the schedule reference is
                                    // dropped too.
                                    if(command.equals(GwtDialog.RESET_BUTTON))
                                        resource.removeAttribute("schedule");
                                } else
                                {
                                    // For an existing schedule, only a period or action that
                                    // differs from origSchedule is sent. The policy-side copies
                                    // are removed either way.
                                    if(resource.getAttrList().getAttr("period") != null)
                                    {
                                        if(periodAttr != null && !periodAttr.getValueList().getFirstValue().toString().equals(origSchedule.getSingleValueForAttr("period").toString()))
                                            scheduleObject.addAttr(periodAttr);
                                        resource.removeAttribute("period");
                                    }
                                    GtAttr calendarAttr = resource.getAttrList().getAttr(CALENDAR);
                                    if(calendarAttr != null)
                                    {
                                        if(!calendarActionsString.equals(origSchedule.getSingleValueForAttr("action").toString()))
                                            scheduleObject.addAttr(new GtAttr("action", new GtValue(calendarActionsString)));
                                        resource.removeAttribute(CALENDAR);
                                    }
                                }
                                // An update with neither period nor action changed still reaches
                                // this point. The save then sends only the name and identifier.
                                if(scheduleObject.getAttrList() != null)
                                {
                                    boolean save = true;
                                    if(command.equals(GwtDialog.RESET_BUTTON))
                                    {
                                        String args[] = {
                                            scheduleNameValue.toString()
                                        };
                                        // Reset would discard the pending schedule edits, so the
                                        // user is asked first. Answering No leaves the schedule
                                        // unsaved and locks the schedule field again.
                                        String answer = GwtDialog.questionDialog(TaskResourceNode.this.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(99654, "Do you want to save schedule \"{0}\"."), args));
                                        if(answer.equals(GwtDialog.NO_BUTTON))
                                        {
                                            save = false;
                                            setScheduleEditable(false, scheduleAttr, getPanel());
                                        }
                                    }
                                    if(save)
                                        try
                                        {
                                            scheduleObject.addAttr(new GtAttr("name", scheduleNameValue));
                                            boolean create = true;
                                            if(currSchedResIdentifierAttr != null)
                                            {
                                                scheduleObject.addAttr(currSchedResIdentifierAttr);
                                                create = false;
                                            }
                                            // An identifier attribute present means update, absent
                                            // means create.
                                            handleResource(scheduleObject, "NSR schedule", create);
                                            if(command.equals(GwtDialog.RESET_BUTTON))
                                            {
                                                updateSheduleComboList(TaskResourceNode.this.getResourceMeta(), getPanel());
                                                resetSchedule();
                                                setScheduleEditable(false, scheduleAttr, getPanel());
                                                reloadSchedule(scheduleNameValue);
                                            }
                                            // If nothing is left in the action resource, only the
                                            // schedule changed. The enclosing policy dialog is
                                            // marked modified so the change is not lost. On OK,
                                            // returning here skips the normal save, since there is
                                            // nothing left for the action itself.
                                            if(resource.getAttrList().size() == 0)
                                            {
                                                ConfigNWDataProtectionPolicyNode policiesNode = (ConfigNWDataProtectionPolicyNode)policyCallBack.getNode();
                                                policiesNode.getResourceEditorDialog().getPanel().hasBeenModified(true, null);
                                                if(!command.equals(GwtDialog.RESET_BUTTON))
                                                    return;
                                            }
                                        }
                                        catch(Exception ex)
                                        {
                                            GwtDialog.exceptionDialog(TaskResourceNode.this.getServiceProvider(), ex);
                                            e.cancelEvent();
                                            return;
                                        }
                                }
                            }
                        }
                        GtAttr destPoolAttr = resource.getAttrList().getAttr("destination pool");
                        if(destPoolAttr != null)
                        {
                            String destPool = GtAttr.firstStringValue(destPoolAttr);
                            // Existing actions that still have clone actions depending on them may
                            // not target this pool. The event is cancelled with a message.
                            if(currSchedResIdentifierAttr != null && hasCloneActions && destPool != null && destPool.equals("Default Pool VBA Internal"))
                            {
                                String args[] = {
                                    "Default Pool VBA Internal", "clone"
                                };
                                GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102898, "There are {1} actions depending on this action and hence the destination pool cannot be \"{0}\"."), args));
                                e.cancelEvent();
                                return;
                            }
                            // Clone actions were removed in this session but the policy is not
                            // saved yet. The server still sees the dependents, so the pool change
                            // is refused until the policy is saved.
                            if(currSchedResIdentifierAttr != null && !hasCloneActions && hadCloneActions && destPool != null && destPool.equals("Default Pool VBA Internal"))
                            {
                                String args[] = {
                                    "Default Pool VBA Internal", "clone"
                                };
                                GwtDialog.messageDialog(node.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(102899, "There were {1} actions depending on this action and the policy is not yet saved. Please save the policy and then try changing the destination pool to \"{0}\"."), args));
                                e.cancelEvent();
                                return;
                            }
                        }
                    }
                // The base editor handles the event only after the schedule has been split off and
                // the pool checks above have passed.
                super.gtActionPerformed(e);
                if(command.equals(GwtDialog.RESET_BUTTON))
                {
                    // After Reset, the schedule stored in the reset instance is reloaded. An empty
                    // schedule list passes null. Reload failures are ignored so that Reset itself
                    // still completes.
                    GtObject instance = ((TaskResourceNode)node).getResourceEditorDialog().getInstance();
                    GtValue instanceScheduleValue = null;
                    if(instance.getAttrList().getAttr("schedule").getValueList() != null && instance.getAttrList().getAttr("schedule").getValueList().size() > 0)
                        instanceScheduleValue = (GtValue)instance.getAttrList().getAttr("schedule").getValueList().elementAt(0);
                    if(currSchedule != null && currSchedule.getAttr("name") != null)
                        try
                        {
                            reloadSchedule(instanceScheduleValue);
                        }
                        catch(Exception ignored)
                        {
                            ;
                        }
                }
                // If the panel has no action type field, the type given to this node is used
                // instead.
                GtAttr actionTypeAttr = getPanel().getAttr("action type");
                String policyAction;
                if(actionTypeAttr != null)
                    policyAction = ((GtValue)actionTypeAttr.getValueList().get(0)).getStringValue();
                else
                    policyAction = policyActionType;
                if((o instanceof CalendarFieldGtAttrDisplay) && scheduleEditable)
                {
                    if(command.equals("click"))
                    {
                        // Clicking a calendar day cycles its action depending on the policy action type
                        Integer clickedDay = (Integer)e.getData();
                        // The event carries a one-based day number. For example, day 1 maps to
                        // index 0 and day 31 maps to index 30.
                        Integer index = new Integer(clickedDay.intValue() - 1);
                        String selection = calendarActions[index.intValue()];
                        // For VMware and VBA checkpoint backups, a click cycles the day full →
                        // skip → incr → full. For clone and VBA checkpoint discover, a click
                        // toggles between skip and the day's original action, or "full" if the
                        // original was "skip". Other action types leave the day unchanged, but the
                        // calendar is still redrawn.
                        if(!policyAction.equals(VMWARE_BACKUP_ACTION) && !policyAction.equals("VBA checkpoint backup"))
                        {
                            if(policyAction.equals("clone") || policyAction.equals("VBA checkpoint discover"))
                            {
                                if(origCalendarField.get(index) == null)
                                    origCalendarField.put(index, calendarActions[index.intValue()]);
                                if(selection.equals("skip"))
                                {
                                    String original = (String)origCalendarField.get(index);
                                    if(!original.equals("skip"))
                                        calendarActions[index.intValue()] = original;
                                    else
                                        calendarActions[index.intValue()] = "full";
                                } else
                                {
                                    calendarActions[index.intValue()] = "skip";
                                }
                            }
                        } else
                        if(selection.equals("full"))
                            calendarActions[index.intValue()] = "skip";
                        else
                        if(selection.equals("skip"))
                            calendarActions[index.intValue()] = "incr";
                        else
                            calendarActions[index.intValue()] = "full";
                        // Rebuilds the action string for the current period and copies it into
                        // currSchedule. A later save then sees the change, and
                        // getChangedAttributes can detect it.
                        String currentPeriod = ((GtValue)getPanel().getAttr("period").getValueList().get(0)).getStringValue();
                        calendarActionsString = getCalendarActionString(currentPeriod);
                        GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyAction, currentPeriod, calendarActions);
                        getPanel().setAttr("calendar", calendarAttribute);
                        GtAttr actionAttr = currSchedule.getAttr("action");
                        actionAttr.getValueList().removeAllElements();
                        actionAttr.getValueList().add(new GtValue(calendarActionsString));
                    }
                } else
                if((o instanceof ComboBoxGtAttrDisplay) && (command.equals("selectionChanged") || command.equals("editingCompleted")))
                {
                    ComboBoxGtAttrDisplay comboBox = (ComboBoxGtAttrDisplay)o;
                    String comboName = comboBox.getName();
                    if(comboName != null && comboName.equals("action type"))
                    {
                        // Changing the action type re-enables fields for that type and redraws the
                        // calendar from the current action string. A null type is drawn as a
                        // VMware backup.
                        String actionType = (String)e.getData();
                        TaskResourceNode.this.enableAttributesForActionType(meta, actionType, getPanel());
                        calendarActions = TaskResourceNode.this.getCalendarActions(calendarActionsString);
                        period = ((GtValue)getPanel().getAttr("period").getValueList().get(0)).getStringValue();
                        GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(actionType != null ? actionType : VMWARE_BACKUP_ACTION, period, calendarActions);
                        getPanel().setAttr("calendar", calendarAttribute);
                    } else
                    if(comboName != null && comboName.equals("schedule"))
                    {
                        GtAttr schedule = getPanel().getAttr("schedule");
                        try
                        {
                            // The schedule was cleared while in new-schedule mode. The panel is
                            // reset to a weekly default: all "skip" when there is no value list at
                            // all, and one full then six incr when the name is blank.
                            if(scheduleEditable && schedule != null && (schedule.getValueList() == null || ((GtValue)schedule.getValueList().get(0)).getStringValue().trim().equals("")))
                            {
                                TaskResourceNode.this.setPeriodCalendar(null, getPanel(), TaskResourceNode.this.getResourceMeta());
                                resetSchedule();
                                period = "Week";
                                if(schedule.getValueList() == null)
                                    calendarActionsString = "skip skip skip skip skip skip skip";
                                else
                                    calendarActionsString = "full incr incr incr incr incr incr";
                                getPanel().setAttr("period", new GtAttr("period", new GtValue("Week")));
                                calendarActions = TaskResourceNode.this.getCalendarActions(calendarActionsString);
                                GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyAction, period, calendarActions);
                                getPanel().setAttr("calendar", calendarAttribute);
                                return;
                            }
                            GtPath path = GtPath.newInstance();
                            GtAttr scheduleAttr = path.selectFirstAttr(TaskResourceNode.this.getResourceMeta(), SCHEDULE_PATH);
                            if(currSchedule != null)
                            {
                                GtValueList nameValueList = currSchedule.getValueListForAttr("name");
                                boolean editingDone = false;
                                if(nameValueList != null)
                                {
                                    if(e.getData() != null)
                                    {
                                        String newName = (String)e.getData();
                                        // Reselecting the current name is ignored. The same name
                                        // with editingCompleted still goes through, so a rename
                                        // can be committed.
                                        if(newName.equals(((GtValue)nameValueList.get(0)).getStringValue()) && !command.equals("editingCompleted"))
                                            return;
                                        if(command.equals("editingCompleted"))
                                            editingDone = true;
                                    }
                                    String currentName = currSchedule.getSingleValueForAttr("name").getStringValue();
                                    // A named schedule that has never been created is offered for
                                    // creation before the user switches away. If the save fails,
                                    // the old name is put back in the combo and the switch is
                                    // cancelled.
                                    if(currSchedResIdentifierAttr == null && !currentName.trim().equals(""))
                                    {
                                        String args[] = {
                                            currentName
                                        };
                                        String answer = GwtDialog.questionDialog(TaskResourceNode.this.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(99654, "Do you want to save schedule \"{0}\"."), args));
                                        if(answer.equals(GwtDialog.YES_BUTTON))
                                        {
                                            GtObject saveObject = new GtObject();
                                            saveObject.addAttrList(currSchedule);
                                            if(!saveSchedule(saveObject, e, currSchedResIdentifierAttr, true))
                                            {
                                                scheduleComboBox.setText(currentName);
                                                getPanel().setAttr("schedule", new GtAttr("schedule", currSchedule.getSingleValueForAttr("name")));
                                                e.cancelEvent();
                                                return;
                                            }
                                            updateSheduleComboList(TaskResourceNode.this.getResourceMeta(), getPanel());
                                        }
                                    } else
                                    if(origSchedule != null)
                                    {
                                        List changedAttributes = getChangedAttributes(origSchedule, currSchedule);
                                        if(changedAttributes.size() != 0)
                                        {
                                            String args[] = {
                                                currentName
                                            };
                                            String answer = GwtDialog.questionDialog(TaskResourceNode.this.getServiceProvider(), GstMessageFormat.format(I18N.JI18N(99654, "Do you want to save schedule \"{0}\"."), args));
                                            if(answer.equals(GwtDialog.YES_BUTTON))
                                            {
                                                GtObject saveObject = new GtObject();
                                                saveObject.addAttrList(currSchedule);
                                                if(!saveSchedule(saveObject, e, currSchedResIdentifierAttr, false))
                                                {
                                                    scheduleComboBox.setText(currentName);
                                                    getPanel().setAttr("schedule", new GtAttr("schedule", currSchedule.getSingleValueForAttr("name")));
                                                    e.cancelEvent();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Leaving the schedule locks it again. The combo value is set
                                // while comboUpdating is true, so the change does not come back
                                // here as a new selection.
                                setScheduleEditable(false, scheduleAttr, getPanel());
                                comboUpdating = true;
                                getPanel().setAttr("schedule", schedule);
                                comboUpdating = false;
                                // After a rename is committed, the schedule is looked up again
                                // under its new name and becomes the new baseline. The event is
                                // cancelled, so the combo keeps its text.
                                if(editingDone)
                                {
                                    currSchedule = TaskResourceNode.this.getScheduleInAction(currSchedule.getAttr("name"));
                                    if(currSchedule != null)
                                        origSchedule = currSchedule.makeCopy();
                                    origCalendarField.clear();
                                    e.cancelEvent();
                                    return;
                                }
                                resetSchedule();
                            }
                            // Loads the newly selected schedule. origSchedule is a copy, so edits
                            // to currSchedule can be compared against it later.
                            String scheduleName = (String)e.getData();
                            schedule = new GtAttr("schedule", new GtValue(scheduleName));
                            currSchedule = TaskResourceNode.this.getScheduleInAction(schedule);
                            if(currSchedule != null)
                                origSchedule = currSchedule.makeCopy();
                            else
                                origSchedule = null;
                            // Cached original day actions belong to the previous schedule, so they
                            // are discarded.
                            origCalendarField.clear();
                            if(currSchedule != null)
                            {
                                TaskResourceNode.this.setPeriodCalendar(scheduleName, getPanel(), node.getResourceMeta());
                                GtAttr schedPeriodAttr = currSchedule.getAttr("period");
                                if(schedPeriodAttr != null)
                                {
                                    getPanel().setAttr("period", schedPeriodAttr);
                                    period = ((GtValue)schedPeriodAttr.getValueList().firstElement()).getStringValue();
                                }
                                GtAttr schedActionAttr = currSchedule.getAttr("action");
                                if(schedActionAttr != null)
                                    getPanel().setAttr("action", schedActionAttr);
                                // The calendar is rebuilt only when the schedule has both a period
                                // and an action string. Otherwise the earlier calendar stays.
                                if(schedPeriodAttr != null && schedActionAttr != null)
                                {
                                    calendarActionsString = ((GtValue)schedActionAttr.getValueList().firstElement()).getStringValue();
                                    calendarActions = TaskResourceNode.this.getCalendarActions(calendarActionsString);
                                    getPanel().setAttr("calendar", TaskResourceNode.this.getCalendarData(policyAction, ((GtValue)schedPeriodAttr.getValueList().firstElement()).getStringValue(), calendarActions));
                                }
                                currSchedResIdentifierAttr = currSchedule.getAttr("resource identifier");
                                GtObject resourceMeta = node.getResourceMeta();
                                GtPath metaPath = GtPath.newInstance();
                                // Clears the comment text in the shared resource meta, so no stale
                                // note is shown for the selected schedule.
                                GtAttr commentAttr = metaPath.selectFirstAttr(resourceMeta, "/display_desc/attribute_display/components/main page/components/Schedule/components/calendar_panel/components/schedule_comment");
                                GtAttrList commentList = ((GtValue)commentAttr.getValueList().get(0)).getAttrListValue();
                                GtAttr textAttr = commentList.getAttr("text");
                                textAttr.getValueList().removeAllElements();
                                return;
                            }
                            // This point is reached only when no schedule matched. A non-blank
                            // name is left as typed. Only a null or blank value resets the panel
                            // to a weekly default.
                            if(schedule == null || (schedule.getValueList() != null && !((GtValue)schedule.getValueList().get(0)).getStringValue().trim().equals("")))
                              return;
                            TaskResourceNode.this.setPeriodCalendar(null, getPanel(), TaskResourceNode.this.getResourceMeta());
                            resetSchedule();
                            period = "Week";
                            // By this point the value list is either null or blank. Null gives all
                            // "skip", and blank gives full then incr.
                            if(schedule.getValueList() != null && (schedule.getValueList() == null || !schedule.getValueList().getFirstValue().toString().trim().equals("")))
                                calendarActionsString = "full incr incr incr incr incr incr";
                            else
                                calendarActionsString = "skip skip skip skip skip skip skip";
                            getPanel().setAttr("period", new GtAttr("period", new GtValue("Week")));
                            calendarActions = TaskResourceNode.this.getCalendarActions(calendarActionsString);
                            GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyAction, period, calendarActions);
                            getPanel().setAttr("calendar", calendarAttribute);
                            return;
                        }
                        catch(Exception ex)
                        {
                            GwtDialog.exceptionDialog(TaskResourceNode.this.getServiceProvider(), ex);
                        }
                        return;
                    }
                } else
                if((o instanceof ComboBoxGtAttrDisplay) && command.equals("dataChanging"))
                {
                    ComboBoxGtAttrDisplay comboBox = (ComboBoxGtAttrDisplay)o;
                    String comboName = comboBox.getName();
                    if(comboName != null && comboName.equals("schedule"))
                    {
                        // While the schedule name is being typed, currSchedule's name follows it.
                        // A later save or commit then uses the typed name, so a current schedule
                        // must exist here.
                        String newName = (String)e.getData();
                        GtAttr newNameAttr = new GtAttr("name", new GtValue(newName));
                        currSchedule.removeAttr("name");
                        currSchedule.add(newNameAttr);
                    }
                } else
                if((e.getSource() instanceof ButtonGtOrnamentDisplay) && e.getCommand().equals(NEW_SCHEDULE))
                {
                    try
                    {
                        // New-schedule mode makes the schedule combo editable. The "editable" flag
                        // is added to the meta only once, and the panel meta is refreshed only
                        // when the flag was actually added.
                        scheduleEditable = true;
                        GtObject resourceMeta = node.getResourceMeta();
                        GtPath path = GtPath.newInstance();
                        GtAttr scheduleAttr = path.selectFirstAttr(resourceMeta, SCHEDULE_PATH);
                        GtValueList flagsValueList = ((GtValue)scheduleAttr.getValueList().get(0)).getAttrListValue().getAttr("flags").getValueList();
                        GtValue editableValue = new GtValue("editable");
                        if(!flagsValueList.contains(editableValue, true))
                        {
                            flagsValueList.add(editableValue);
                            comboUpdating = true;
                            getPanel().updateMeta(scheduleAttr);
                            comboUpdating = false;
                        }
                        // A blank name marks the schedule as unnamed until the user types one.
                        getPanel().setAttr("schedule", new GtAttr("schedule", new GtValue("")));
                        TaskResourceNode.this.setPeriodCalendarReadOnly(false, getPanel(), resourceMeta, true);
                        period = "Week";
                        calendarActionsString = "full incr incr incr incr incr incr";
                        getPanel().setAttr("period", new GtAttr("period", new GtValue("Week")));
                        calendarActionsString = getCalendarActionString(period);
                        GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyAction, period, calendarActions);
                        getPanel().setAttr("calendar", calendarAttribute);
                        // The working schedule starts as a weekly one with one full and six incr.
                        // It has no resource identifier, so a later save creates it. With no
                        // origSchedule, nothing is compared on switch.
                        currSchedule = new GtAttrList();
                        currSchedule.add(new GtAttr("action", new GtValue("full incr incr incr incr incr incr")));
                        currSchedule.add(new GtAttr("period", new GtValue("Week")));
                        origSchedule = null;
                        origCalendarField.clear();
                        scheduleEditable = true;
                    }
                    catch(Exception ex)
                    {
                        GwtDialog.exceptionDialog(TaskResourceNode.this.getServiceProvider(), ex);
                    }
                } else
                if(e.getName().equals("period") && e.getCommand().equals("selectionChanged") && (e.getSource() instanceof RadioButtonGtAttrDisplay) && ((RadioButtonGtAttrDisplay)e.getSource()).hasFocus())
                {
                    String newPeriod = null;
                    String selected = e.getData().toString();
                    // Any value other than "Week" is treated as "Month".
                    if("Week".equalsIgnoreCase(selected))
                        newPeriod = "Week";
                    else
                        newPeriod = "Month";
                    // Day indices mean different days in a week and in a month, so the remembered
                    // original actions no longer apply.
                    origCalendarField.clear();
                    GtAttr calendarAttribute = TaskResourceNode.this.getCalendarData(policyAction, newPeriod, calendarActions);
                    getPanel().setAttr("calendar", calendarAttribute);
                    calendarActionsString = getCalendarActionString(newPeriod);
                    // currSchedule must already hold period and action attributes here. They are
                    // updated in place so the pending schedule matches the redrawn calendar.
                    GtAttr periodAttr = currSchedule.getAttr("period");
                    periodAttr.getValueList().removeAllElements();
                    periodAttr.getValueList().add(new GtValue(newPeriod));
                    GtAttr actionAttr = currSchedule.getAttr("action");
                    actionAttr.getValueList().removeAllElements();
                    actionAttr.getValueList().add(new GtValue(calendarActionsString));
                }
            }

            /**
             * Set around programmatic setAttr and updateMeta calls on the panel, so the events
             * they fire are ignored by gtActionPerformed.
             */
            private boolean comboUpdating = false;
            private ComboBoxGtAttrDisplay scheduleComboBox;
        }
       
    }
}
