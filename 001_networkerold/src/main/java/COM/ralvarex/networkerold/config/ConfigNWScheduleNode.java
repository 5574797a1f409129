package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.CalendarGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.ComboBoxGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  * This class represents the NetWorker "schedule" Resource.
  * The schedule resource uses a "Week" or a "Month" period for the
  * scheduled backup.
  * When shown as calendar, the editor presents a calendar interface in which
  * the level of each day can be set and single days can be overridden.
  */
public class ConfigNWScheduleNode extends NetWorkerResourceNode
{
    /**
     * Icon names returned by getLevelImageName for each backup level shown in the calendar cells.
     */
    public final static String GTV_ICON_FULL = "backup-full";
    public final static String GTV_ICON_INCR = "backup-incr";
    public final static String GTV_ICON_LEVEL_1 = "i_cont_lvl1_16";
    public final static String GTV_ICON_LEVEL_2 = "i_cont_lvl2_16";
    public final static String GTV_ICON_LEVEL_3 = "i_cont_lvl3_16";
    public final static String GTV_ICON_LEVEL_4 = "i_cont_lvl4_16";
    public final static String GTV_ICON_LEVEL_5 = "i_cont_lvl5_16";
    public final static String GTV_ICON_LEVEL_6 = "i_cont_lvl6_16";
    public final static String GTV_ICON_LEVEL_7 = "i_cont_lvl7_16";
    public final static String GTV_ICON_LEVEL_8 = "i_cont_lvl8_16";
    public final static String GTV_ICON_LEVEL_9 = "i_cont_lvl9_16";

    public final static String GTV_ICON_SYNTH_FULL = "backup-synfull";

    public final static String GTV_ICON_INCR_SYNTH_FULL = "backup-incr-synfull";

    /**
      * Check action that toggles the schedule editor between the table
      * display and the calendar display.
      */
    public static class ShowAsCalendarAction extends SelectedAction
    {
        public ShowAsCalendarAction()
        {
            super(NetWorkerConstants.GTV_CONFIG_SHOW_AS_CALENDAR, null,
            new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK,
                                  20L,
                                  10L),
                  null,
                  new MenuLocation(20L,
                                  10L),
                  true);
        }
    }


    /**
      * Table Action that inherits from toolbar's default action to get the 
      * default get_data implementation
      */
    public class ScheduleTableGtAction extends NavigationNode.DefaultTableGtAction
    {
        public ScheduleTableGtAction()
        {
            super(ConfigNWScheduleNode.this);
        }

        /**
         * Answers the drag inquiry itself and passes every other command to the default table
         * handling.
         */
        public void gtActionPerformed(GtActionEvent event)
        {
            // schedules may always be dragged
            if (event.getCommand().equals("inquiry_allow_drag"))
                event.respond(new Boolean(true));

            else
                super.gtActionPerformed(event);
        }
    }

//// ACTION CLASSES /////////////////////////////////////////////////


    /**
      *  This a grouped action of selection with the values all the levels.
      *  On a click, the level corresponding to the selected date is changed.
      */
    public class SetLevelAction extends GroupAction
    {
        public SetLevelAction()
        {
            // The choices are the entries of "levels", so the menu offers exactly the levels built
            // in the constructor.
            super(levels, null, null, null,
                  new MenuLocation(10L,
                                   10L,
                                   new NamedMenuLocation(NetWorkerConstants.
                                                         GTV_CONFIG_SET_LEVEL,
                                                         0L, 0L)),
                  null);
        }

        public void performAction(ActionEvent e)
        {
            String levelStr = e.getActionCommand();
            // The menu shows display names such as "Full", but the actions array stores the short
            // level names such as "full".
            String level = displayToLevel(levelStr);
            // This changes the repeating weekly or monthly pattern, not just one date, so every
            // day that maps to the same slot changes too.
            setLevel(selectedDay, level);
            actionSetLevel.setSelected(levelToDisplay(level));

            // notify the client to update the calendar
            updateCalendarData();

            // notify the client to update whole attribute
            resetCalendar();

            notifyDataChange();
        }
    }


    /**
      * This is a grouped action of Selection with the values being all the
      * levels. This provides user with a way to override the recorded level.
      * On a click, a new override value with the selected level and the
      * selected date is added.
      */
    public class OverrideLevelAction extends GroupAction
    {
        public OverrideLevelAction()
        {
            super(levels, null, null, null,
                  new MenuLocation(10L,
                                   20L,
                          new NamedMenuLocation(NetWorkerConstants.
                                                GTV_CONFIG_OVERRIDE_LEVEL,
                                                0L, 0L)),
                  null);
        }

        public void performAction(ActionEvent e)
        {
            String levelStr = e.getActionCommand();
            String level = displayToLevel(levelStr);
            // Passing true removes only an existing override for this exact date, so each date
            // keeps at most one date override. Overrides that are not tied to a date stay in
            // place.
            removeOverrideLevel(selectedDay, true);
            // The new override is added only to the edited list. The overrides table still holds
            // the server's view until it is queried again below.
            setOverrideLevel(selectedDay, level);
            try
            {
                // The server rebuilds the override days of the shown year from the edited list.
                // Without this call the new override would not appear in the calendar.
                processScheduleOverrides(year);
            }
            catch(Exception ex)
            {
                 GwtDialog.exceptionDialog(getServiceProvider(), ex);
            }

            actionOverride.setSelected(levelToDisplay(level));

            // notify the client to update the calendar
            updateCalendarData();

            // notify the client to update whole attribute
            resetCalendar();

            notifyDataChange();
        }
    }


    /**
      * This is a simple action, which upon selection removes the value
      * in the "Override" attribute if there is one for the selected date.
      */
    public class ClearOverrideAction extends BasicAction
    {
        public ClearOverrideAction()
        {
            super(NetWorkerConstants.GTV_CONFIG_CLEAR_OVERRIDE, null, null,
                  null, new MenuLocation(10L,
                               30L));
        }

        public void performAction(ActionEvent e)
        {
            // Passing false removes any override found for the day, not only date overrides. When
            // nothing was removed, the calendar is not refreshed and the dialog is not marked
            // modified.
            if (removeOverrideLevel(selectedDay, false))
            {
                try
                {
                    processScheduleOverrides(year);
                }
                catch(Exception ex)
                {
                     GwtDialog.exceptionDialog(getServiceProvider(), ex);
                }
                // notify the client to update the calendar
                updateCalendarData();

                // notify the client to update whole attribute
                resetCalendar();

                notifyDataChange();
            }
        }
    }


    /* icon name used for levels without an image */
    private static String emptyString = new String();


    /* the date shown in the calendar and a working copy for date arithmetic */
    private Calendar calendarDate;
    /**
     * Scratch calendar moved by updateCalendarData and the override methods. It must not share an
     * instance with calendarDate, because its position changes all the time.
     */
    private Calendar aDate;


    /* the level of each day; for a "Week" period only the first seven
      * entries are used, indexed from Sunday. "firstDay" is the weekday
      * offset of the first day of the shown month and is resolved in
      * "getLevel" and "setLevel".
      */
    private String[] actions = new String[31]; 
    /**
     * Either "Week" or another period name; every value other than "Week" is treated as a 31-day
     * month.
     */
    private String period;
    private String[] levels = null;
    private GtValueList overrideList;
    private GtAttr calendarAttribute;
    /**
     * Override entries of the shown year, keyed by day of year (1 to 366). This only holds for the
     * year last passed to processScheduleOverrides.
     */
    private Hashtable<Integer, GtValue> overrides = new Hashtable<Integer, GtValue>();
    private BasicAction[] calendarActions;
    private GroupAction actionSetLevel;
    private GroupAction actionOverride;
    private CalendarGtAttrDisplay calendar = null;

    private int selectedDay; // day of month, starting with 1; 0 if none
    private int year;
    private int month;
    /**
     * Weekday of the 1st of the shown month, 0 for Sunday up to 6 for Saturday. It is set in
     * updateCalendarData.
     */
    private int firstDay;


    /**  Contructs a ConfigNWScheduleNode */
    public ConfigNWScheduleNode()
    {
    }

    public ConfigNWScheduleNode(String infoHost, 
                               RootNavigationNode rootNode,
                               ServiceProvider sp)
    {
        super(infoHost, "NSR schedule",
              NetWorkerConstants.GTV_NSRTYPE_SCHEDULE_PL,
              "i_tree_schedule_16", rootNode, sp);

        gtActions = new BasicGtAction[1];
        gtActions[0] = new ScheduleTableGtAction();

        // The version is checked for 8.1.1 first. It gets 13 entries (one synthetic level); 8.0
        // gets 14 (two); all others get the 12 basic levels.
        if (NetWorkerUtil.isNW811(getServiceProvider()))
        {
            levels = new String[13];
        }
        else
        if (NetWorkerUtil.isNW80(getServiceProvider()))
        {
            levels = new String[14];
        }
        else
        {
            levels = new String[12];
        }

        // The order of these entries is the order of the Set Level and Override Level menus.
        levels[0] = "Full";
        levels[1] = "Incremental";
        levels[2] = "1";
        levels[3] = "2";
        levels[4] = "3";
        levels[5] = "4";
        levels[6] = "5";
        levels[7] = "6";
        levels[8] = "7";
        levels[9] = "8";
        levels[10] = "9";
        levels[11] = "Skip";
        if (NetWorkerUtil.isNW811(getServiceProvider()))
        {
            levels[12] = "Incr+Synthetic Full";
        }
        else
        if (NetWorkerUtil.isNW80(getServiceProvider()))
        {
            levels[12] = "Synthetic Full";
            levels[13] = "Incr+Synthetic Full";
        }
    }


    public boolean allowsResourceDrag()
    {
        return true;
    }

   public boolean supportsMultiEdit()
    {
        return false;
    }


    /*
      * Returns the actions to be enabled for this node: the "Show as
      * Calendar" action and the action for a new resource.
      */
    public BasicAction[] detailsActionsToEnable()
    {
        // Only the calendar toggle and the new-resource action are enabled for this node.
        BasicAction[] actions = new BasicAction[2];
        actions[0] = (getRootNode().getDetailsActionForNode(this.getClass(),
                                    ShowAsCalendarAction.class));

        actions[1] = getNewResourceAction();

        return(actions);
    }


    public Class[] getDetailsActionClasses()
    {
        Class[] tmp = super.getDetailsActionClasses();
        // One extra slot, so the calendar toggle is registered after the inherited detail actions.
        Class[] classes = new Class[tmp.length+1];
        // copy the array elements
        System.arraycopy(tmp, 0, classes, 0, tmp.length);
        classes[tmp.length]= ShowAsCalendarAction.class;

        return(classes);
    } 


    /*
      * Shows the calendar help page in calendar mode, the default help
      * otherwise.
      */
    protected void popupHelpDialog(Object source, Object data)
    {
        if (!(((SelectedAction)getRootNode().getDetailsActionForNode(this.getClass(),
            ShowAsCalendarAction.class)).getSelected()))
        {
            super.popupHelpDialog(source, data);
        }
        else
        {
            getServiceProvider().showHelpID("",
                "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#href=nw_t_creating_a_schedule_for_backups_2.html");
        }
    }


    /*
      * Handler to GtActionEvent triggered in the calendar editor.
      */
    protected void processEvent(GtActionEvent e)
    {
        // nothing to do if schedule not in "showAs" calendar mode
        if (!(((SelectedAction)getRootNode().getDetailsActionForNode(this.getClass(),
            ShowAsCalendarAction.class)).getSelected()))
        {
            return;
        }

        // Sign-on and sign-off events only record the calendar display. Reset needs it later to
        // call resetDefault.
        if (e.getCommand().equals("info_signed_on") ||
            e.getCommand().equals("info_signed_off"))
        {
            if (e.getSource() instanceof CalendarGtAttrDisplay)
                calendar=(CalendarGtAttrDisplay)e.getSource();
        }
        // Handle events where source is a calendar getdata attr display
        else
        if (e.getSource() instanceof CalendarGtAttrDisplay)
        {
            if (e.getCommand().equals("dataChanged"))
            {
                // The shown month moves to the date the calendar reports. Month and year are read
                // again from it in updateCalendarData.
                calendarDate = (Calendar) e.getData();
                try
                {
                    int newYear = calendarDate.get(Calendar.YEAR);
                    // The overrides table is keyed by day of year, so it has to be fetched again
                    // only when the year changes. Moving to another month in the same year reuses
                    // it.
                    if (newYear != year)
                    {
                        processScheduleOverrides(newYear);
                    }
                }
                catch(Exception ex)
                {
                    // If the fetch fails the event is cancelled and the error is shown. The
                    // calendar is still redrawn with the current table.
                    e.cancelEvent();
                    GwtDialog.exceptionDialog(getServiceProvider(), ex);
                }

                updateCalendarData();

                resetCalendar();
            }

            else
            if (e.getCommand().equals("selectionChanged"))
            {
                // 0 means no day is selected, which disables all three calendar actions.
                selectedDay = ((Integer)e.getData()).intValue();
                for(int i=0; i<calendarActions.length; i++)
                    calendarActions[i].setEnabled(selectedDay!=0);

                if (selectedDay != 0)
                {
                    // aDate points at the selected day so its day of year can be looked up in the
                    // overrides table.
                    aDate.set(year, month, selectedDay);
                    // set the "actionSetLevel" and "actionOverride"
                    // group actions to the selected value.
                    String level = levelToDisplay(getLevel(selectedDay));
                    actionSetLevel.setSelected(level);

                    int dayOfYear = aDate.get(Calendar.DAY_OF_YEAR);
                    level = levelToDisplay(getOverrideLevel(dayOfYear));
                    // A day without an override leaves the previous Override Level selection in
                    // place.
                    if (level !=null)
                       actionOverride.setSelected(level);
                }
            }
        }
        // handle events where source is combo box
        else
        if (e.getSource() instanceof ComboBoxGtAttrDisplay)
        {
            if (e.getCommand().equals("selectionChanged"))
            {
                // Switching between "Week" and a month changes how getLevel maps days onto the
                // actions array, so the calendar is rebuilt at once.
                period = e.getData().toString();

                updateCalendarData();

                resetCalendar();
            }
        }
        // reset Button
        else
        if (e.getCommand().equals(GwtDialog.RESET_BUTTON))
        {
           // Reset rebuilds all edited state from the stored resource, dropping unsaved levels and
           // overrides.
           try
           {
               //re-populate instance attrs from base resource attrs 
               resetInstance();
               //reset calendar
               calendar.resetDefault();
               //resetCalendar
               resetCalendar();
           }
           catch(Exception ex)
           {
               e.cancelEvent();
               GwtDialog.exceptionDialog(getServiceProvider(), ex);
           }
        }
    }


    /*
     * In calendar mode the calendar data are rebuilt from the resource
     * instance.
     */
    protected void processInstance() throws Exception
    {
        // nothing to do if schedule not in "showAs" calendar mode
        if (!(((SelectedAction)getRootNode().getDetailsActionForNode(this.getClass(),
            ShowAsCalendarAction.class)).getSelected()))
        {
            return;
        }

        resetInstance();
    }


    /**
    * Write the edited data into the GtObject instance of the editor.
    * In calendar mode the "calendar" attribute is removed and the "action"
    * and "override" attributes are added from the edited data.
    * @param resource   The GtObject instance to be updated.
    * @param resMeta    The Meta presentation for the layout
    * @exception Exception Any error encountered while prcessing data displays
    *                      as exception dialog.
    */
    public void processResult(GtObject resource, GtObject resMeta)
                              throws Exception
    {
        // The calendar attribute exists only for the editor and must not reach the server. The
        // edited "action" and "override" attributes take its place.
        if (((SelectedAction)getRootNode().getDetailsActionForNode(this.getClass(),
            ShowAsCalendarAction.class)).getSelected())
        {
            //clean up "calendar" and "action" and "override"
            GtAttr attr = resource.getAttrList().getAttr("calendar");
            if (attr != null)
                resource.getAttrList().removeElement(attr);

            resource.getAttrList().addAttr(new GtAttr("action",
                                           new GtValue(getActionString())));

            //add the override attribute even if it is empty
            attr = new GtAttr("override");
            // A copy is attached, so the edited list stays separate from the written resource.
            if (overrideList != null && overrideList.size()>0)
                attr.addValueList(overrideList.makeCopy(attr));
            resource.getAttrList().addAttr(attr);
        }
        super.processResult(resource, resMeta);
    }

    public boolean isCopyMetaCompliant()
    {
        // Copying meta is supported only in table mode, because calendar mode uses its own dialog
        // meta.
        return(!(((SelectedAction)getRootNode().
                  getDetailsActionForNode(this.getClass(),
                  ShowAsCalendarAction.class)).getSelected()));
    }

    public String getResourceDragActions()
    {
        return "action_copy";
    }


    public String[] getResourceEditorButtons()
    {
        if (((SelectedAction)getRootNode().
             getDetailsActionForNode(this.getClass(),
                                     ShowAsCalendarAction.class)).getSelected())
            return editorButtons;

        return(super.getResourceEditorButtons());
    }

    
    // OK, Reset and Cancel Buttons
    static String[] editorButtons = new String[3];
    static
    {
        editorButtons[0] = GwtDialog.OK_BUTTON;
        editorButtons[1] = GwtDialog.RESET_BUTTON;
        editorButtons[2] = GwtDialog.CANCEL_BUTTON;
    }



    /**
    *  Called to allow a resource handler/node to return its own
    *  actions for the resource editor.
    *  Returns null if default action set will be used.
    *  @return            An array of actions to be displayed in the editor.
    */
    public BasicAction[] getResourceEditorActions()
    {
        if (((SelectedAction)getRootNode().
             getDetailsActionForNode(this.getClass(),
                                     ShowAsCalendarAction.class)).getSelected())
        {
            // The actions are built once and reused. actionSetLevel and actionOverride must exist
            // before any selection event, because processEvent calls them.
            if (calendarActions == null)
            {
                actionSetLevel = new SetLevelAction();
                actionOverride = new OverrideLevelAction();

                calendarActions = new BasicAction[3];
                calendarActions[0] = actionSetLevel;
                calendarActions[1] = actionOverride;
                calendarActions[2] = new ClearOverrideAction();
            }
             return calendarActions;
        }
        return(null);
    }



    /**
    * Returns the meta object for the resource editor. In calendar mode
    * this is the schedule calendar dialog, otherwise the default meta.
    * @param operation    The operation name
    * @param instance     A GtObjectList used to deliver instance.
    * @return GtObject    The meta data representing the presentation for editor
    * @exception Exception Any error encountered while explore data displays
    *       as exception dialog.
    *
    */
    public GtObject getResourceEditorMetaAndInstance(String operation,
                                                     GtObjectList instance)
                                                     throws Exception
    {
        //First get the default meta; it also delivers the instance.
        GtObject tableMeta = super.getResourceEditorMetaAndInstance(operation,
                                                                    instance);
        if (!((SelectedAction)getRootNode().
              getDetailsActionForNode(this.getClass(),
                                      ShowAsCalendarAction.class)).getSelected())
        {
            return tableMeta;
        }

        //use a calendar
        GtObject meta = Util.getGuiMetaObject(ConfigNWScheduleNode.class,
                                              "/oily/nwadmin/meta",
                                              "schedule_calendar_dlg");

        //Add object_display in display_desc.
        GtAttrList displayDesc = meta.getAttrList().getSingleValueForAttr("display_desc").
                                getAttrListValue();

        //the object display is taken from the default meta.
        GtAttr objDisp = tableMeta.getAttrList().getSingleValueForAttr("display_desc").
                          getAttrListValue().getAttr("object_display");
        // A copy is added, so the calendar meta does not share the attribute with the default
        // meta.
        displayDesc.addAttr(objDisp.makeCopy());

        //If not in create mode, update the meta panel to put a ro flag on the 
        //name field.
        if (!operation.equals("create_resource"))
        {
            GtAttrList name = meta.getAttrList().getSingleValueForAttr("attr_desc").
                                 getAttrListValue().getSingleValueForAttr("name").
                                     getAttrListValue();
            // Outside create mode the name is read-only.
            name.addAttr(new GtAttr("flags", new GtValue("ro")));
        }
        return meta;
    }


    /**
     * Customizes a copy of this resource, always using the default meta
     * of a new resource.
     * @param resource The source resource which is to be copied
     * @param initDlgObj The meta object; replaced by the default meta.
     * @param initialValues The initial values for the new resource.
     * @exception Exception Any error encountered during the processing of
     *  the operation
     */
    public void customizeForCopy(GtObject resource, GtObject initDlgObj,
                                 GtAttrList initialValues) throws Exception
    {
        GtObjectList newInstance = new GtObjectList();
        // The meta passed in is ignored. The copy always uses the meta of a fresh resource,
        // whatever mode the editor is in.
        GtObject tableMeta = super.getResourceEditorMetaAndInstance("create_resource",
                                                                     newInstance);
        super.customizeForCopy(resource, tableMeta, initialValues);
    }



//////// PRIVATE METHODS ////////////////////////////

    private void notifyDataChange()
    {
        getResourceEditorDialog().hasBeenModified(true, "calendar");
    }

    private String levelToDisplay(String levelStr)
    {
        String level = levelStr;

        // A null level returns null, and numeric levels "1" to "9" pass through unchanged.
        if (levelStr != null)
        {
            if (levelStr.equals("incr"))
                level = "Incremental";
            else
            if (levelStr.equals("full"))
                level = "Full";
            else
            if (levelStr.equals("synth_full"))
                level = "Synthetic Full";
            else
            if (levelStr.equals("incr_synth_full"))
                level = "Incr+Synthetic Full";
            else
            if (levelStr.equals("skip"))
                level = "Skip"; 
        }

        return(level);
    }

    private String displayToLevel(String levelStr)
    {
        String level = levelStr;

        // This is the inverse of levelToDisplay. Numeric levels are kept as they are.
        if (levelStr.equals("Incremental"))
            level = "incr";
        else
        if (levelStr.equals("Full"))
            level = "full";
        else
        if (levelStr.equals("Synthetic Full"))
            level = "synth_full";
        else
        if (levelStr.equals("Incr+Synthetic Full"))
            level = "incr_synth_full";
        else
        if (levelStr.equals("Skip"))
            level = "skip"; 

        return(level);
    }


    /**
      * Return the "action" attribute string: 7 levels for a "Week" period,
      * 31 levels in lines of seven otherwise.
      */
    private String getActionString()
    {
        StringBuffer buffer = new StringBuffer();

        // A week writes 7 levels. A month writes 31 levels, with a line break after every seventh,
        // that is after days 7, 14, 21 and 28.
        int daysInPeriod = period.equals("Week")? 7 : 31;

        for (int i=0; i<daysInPeriod; i++)
        {
            buffer.append(actions[i]);
            buffer.append(' ');
            if (daysInPeriod==31 && ((i+1)%7 == 0))
                buffer.append("\n");
        }

        //removing the last extra character
        buffer.setLength(buffer.length() - 1);

        return buffer.toString();
    }



    /* Get the level of a day of the month from the actions array */
    private String getLevel(int i)
    {
        // day must be corrected to the offset
        if (period.equals("Week"))
            return actions[(i - 1 + firstDay) % 7];
        else
            return actions[i - 1];
    }


    public static String getLevelImageName(String level)
    {
        String imageName;

        if (level.equals("incr"))
           imageName = GTV_ICON_INCR;
        else
        if (level.equals("full"))
           imageName = GTV_ICON_FULL;
        else
        if (level.equals("synth_full"))
            imageName = GTV_ICON_SYNTH_FULL;
        else
        if (level.equals("incr_synth_full"))
            imageName = GTV_ICON_INCR_SYNTH_FULL;
        else
        if (level.equals("1"))
           imageName = GTV_ICON_LEVEL_1;
        else
        if (level.equals("2"))
           imageName = GTV_ICON_LEVEL_2;
        else
        if (level.equals("3"))
            imageName = GTV_ICON_LEVEL_3;
        else
        if (level.equals("4"))
           imageName = GTV_ICON_LEVEL_4;
        else
        if (level.equals("5"))
            imageName = GTV_ICON_LEVEL_5;
        else
        if (level.equals("6"))
           imageName = GTV_ICON_LEVEL_6;
        else
        if (level.equals("7"))
            imageName = GTV_ICON_LEVEL_7;
        else
        if (level.equals("8"))
           imageName = GTV_ICON_LEVEL_8;
        else
        if (level.equals("9"))
            imageName =  GTV_ICON_LEVEL_9;
        //if undefined or skip, then the return image name is empty
        else
        if (level.equals("skip"))
            imageName = emptyString;
        else
            imageName = emptyString;

        return(imageName);
    }

    /**
     * get the override level for this day of the year from the overrides
     * table. Returns null if not found.
     */
    private String getOverrideLevel(int dayOfYear)
    {
        GtValue value = overrides.get( new Integer(dayOfYear) );
        if (value != null)
        {
            // Each override entry is an attribute list; its "action" field holds the short level
            // name.
            GtValue valueOverride = value.getAttrListValue().getSingleValueForAttr("action");
            return valueOverride.getStringValue();
        }
        return null;
    }


    /**
     * Asks the server for the override days of the given year and stores
     * them in the overrides table keyed by day of year.
     */
    public void processScheduleOverrides(int nYear) throws Exception
    {
        GtValueList yearOverrides = null;
        GtObject query = new GtObject();
        Enumeration attributes = getResourceInstance().attributes();
        while (attributes.hasMoreElements())
        {
            GtAttr attr = (GtAttr)attributes.nextElement();
            // send the edited override list instead of the stored one
            if (attr.getName().equals("override"))
            {
                // The edited list is sent under the same name, so the server evaluates the
                // overrides as they are now being edited, not the saved ones.
                attr = new GtAttr("override", 6);
                if (overrideList != null)
                    attr.addValueList(overrideList);
            }
            query.addAttr(attr);
        }
        // The server expands the overrides for this year only. The table below therefore covers
        // just that year.
        query.addAttr(new GtAttr("year", new GtValue(nYear)));

        GtObjectList res = getServiceProvider().sendMessage("networker/get_schedule_overrides",
                                                            query,
                                                            "networker/get_schedule_overrides");
        if (res != null && res.size() > 0)
            yearOverrides = res.objectAt(0).getAttrList().getValueListForAttr("days_override");

        // The table is cleared even if the reply is empty, so no entries from another year stay
        // behind.
        overrides.clear();
        if (yearOverrides != null)
        {
            Enumeration values = yearOverrides.values();
            while (values.hasMoreElements())
            {
                GtValue value = (GtValue)values.nextElement();
                int day = value.getAttrListValue().getSingleValueForAttr("day").getIntValue();
                overrides.put(new Integer(day), value);
            }
        }
    }


    /*
      * Removes the override of the given day of the shown month from the
      * override list. If "clearOnlyIfDay" is set, only overrides for a
      * single date are removed.
      * Returns true if actually removed, false otherwise.
      */
    private boolean removeOverrideLevel(int nDay, boolean clearOnlyIfDay)
    {
        // The day of the shown month is turned into a day of year, the key of the overrides table.
        aDate.set(year, month, nDay);
        int dayOfYear = aDate.get(Calendar.DAY_OF_YEAR);
        GtValue value = overrides.get( new Integer(dayOfYear) );
        if (value != null)
        {
            GtValue valueOverride = value.getAttrListValue().getSingleValueForAttr("override");
            String strOverride = valueOverride.getStringValue();

            // only overrides for a date contain a '/'
            if (clearOnlyIfDay && (strOverride.indexOf('/') < 0) )
                return false;

            for(int i=0; i<overrideList.size(); i++)
            {
                String date = overrideList.valueAt(i).getStringValue();
                // Entries have the form "level date". Everything after the first space is compared
                // with the server's "override" text.
                date = date.substring(date.indexOf(' ')+1);
                if (date.equals(strOverride))
                {
                    //updating instance, resource overrides will be updated 
                    //in processResult.
                    overrideList.removeElementAt(i);
                    return true;
                }
            }
        }
        return(false);
    }

    /*
      * Pushes the calendar attribute to the editor panel.
      */
    private void resetCalendar()
    {
        // The panel receives the same calendarAttribute object that updateCalendarData updates in
        // place.
        getResourceEditorDialog().getPanel().setAttr("calendar", calendarAttribute);
    }

    private void resetInstance() throws Exception
    {
        // Editing always starts at the current month of the default locale.
        calendarDate = Calendar.getInstance(Locale.getDefault());
        /* creating the second date instance here to avoid overhead during
          * repeated operations within loops for this date.
          */
        aDate = (Calendar)calendarDate.clone();
        year = calendarDate.get(Calendar.YEAR);
        month = calendarDate.get(Calendar.MONTH);

        GtAttrList al = getResourceInstance().getAttrList();
        GtAttr attrPeriod = al.getAttr("period");
        
        // period defaults to "Week" if not set
        period = "Week";
        if (attrPeriod != null)
        {
            GtValueList vl = attrPeriod.getValueList();
            if (vl != null && vl.size() > 0)
            {
                GtValue value = vl.valueAt(0);
                period = value.getStringValue();
            }
        }

        // The leading and trailing whitespace is trimmed before setupActions splits the string
        // into levels.
        String actionString = al.getSingleValueForAttr("action").getStringValue().trim();
        setupActions(actionString);

        // work on a copy of the "override" values
        overrideList = al.getValueListForAttr("override");
        // Edits go to a copy, so the stored resource is changed only in processResult.
        if (overrideList !=null)
            overrideList = overrideList.makeCopy(null);

        //set overrides
        processScheduleOverrides(year);

        //one calendar entry per day of the month
        GtValueList vl = new GtValueList();
        // The calendar always has 31 entries, so updateCalendarData can index any day of any month
        // with nDay - 1.
        for(int i=0; i<31; i++)
        {
            GtAttrList al2 = new GtAttrList();
            al2.addAttr(new GtAttr("note", new GtValue(levelToDisplay(actions[i]))));
            //find the image name
            al2.addAttr(new GtAttr("note_image", new GtValue(getLevelImageName(actions[i]))));
            vl.addValue(new GtValue(al2));
        }
        calendarAttribute = new GtAttr("calendar");
        calendarAttribute.addValueList(vl);

        // This fills firstDay and the notes of the current month before the instance gets its copy
        // of the calendar attribute.
        updateCalendarData();

        getResourceInstance().addAttr(calendarAttribute.makeCopy());// set to instance
    }


    /*
    * The levels of the actionString are repeated to fill all 31 days
    * of the actions array.
    */
    private void setupActions(String actionString)
    {
        Vector<String> tokens = new Vector<String>();

        StringTokenizer st = new StringTokenizer(actionString);
        while (st.hasMoreTokens())
        {
            tokens.addElement(st.nextToken());
        }
        // This local "levels" hides the field of the same name.
        Object[] levels = tokens.toArray();

        // The tokens repeat cyclically until all 31 slots are filled. Example: "full incr incr"
        // fills slots 0, 1, 2 as full, incr, incr, then slot 3 is full again, and so on.
        for(int i=0, j=0; i<actions.length; j++)
        {
            actions[i++] = (String)levels[j];
            if (j == levels.length-1)
                j = -1;
        }
    }


    /*
    * General case - level will be string representing the selected value
    */
    private void setLevel(int nDay, String level)
    {
        if (period.equals("Week"))
        {
          // day numbers are offset by 1 and can be collapsed into a weekly cycle
          actions[(nDay - 1 + firstDay) % 7] = level;
        }
        else
          actions[nDay - 1] = level;
    }


    private void setOverrideLevel(int nDay, String level)
    {
        // override value of form "level month/day/year"
        GtValue newOverride = new GtValue(level +" "+ (month + 1) +"/"+ nDay +"/"+ year);

        if (overrideList==null)
        {
            overrideList = new GtValueList();
        }
        // The new override goes to the front of the list.
        overrideList.insertElementAt(newOverride, 0);
    }


    /*
      * Updates the calendar attribute for each day of the shown month,
      * using the override level if there is one for the day.
      */
    private void updateCalendarData()
    {
        year = calendarDate.get(Calendar.YEAR);
        month = calendarDate.get(Calendar.MONTH);
        aDate.set(year, month, 1);
        // DAY_OF_WEEK counts from 1 for Sunday, so firstDay is 0 for Sunday.
        firstDay = aDate.get(Calendar.DAY_OF_WEEK) - 1;
        // for each date up from the first day in month
        int nDay = 1;
        // The loop walks aDate through the month and stops at the first day of the next month, so
        // only 28 to 31 entries are updated. Entries past the month's end keep their old notes.
        while(aDate.get(Calendar.MONTH) == month)
        {
            int dayOfYear = aDate.get(Calendar.DAY_OF_YEAR);
            boolean isOverride = true;

            String level = getOverrideLevel(dayOfYear);

            if (level == null)
            {
                // Without an override, the day falls back to the repeating pattern of the "action"
                // attribute.
                level = getLevel(nDay);
                isOverride = false; 
            }

            // overridden levels are marked with "*"
            GtAttrList al = calendarAttribute.getValueList().valueAt(nDay-1).getAttrListValue();
            GtValue value = al.getSingleValueForAttr("note");
            // Overridden days get a leading "*" to set them apart from the regular pattern.
            value.setStringValue(isOverride?"*"+levelToDisplay(level):levelToDisplay(level));

            value = al.getSingleValueForAttr("note_image");
            value.setStringValue(getLevelImageName(level));

            aDate.add(Calendar.DATE, 1);// next day
            nDay++;
        }
    }

}
