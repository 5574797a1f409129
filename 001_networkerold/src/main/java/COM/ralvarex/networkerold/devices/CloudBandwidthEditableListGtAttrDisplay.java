/*
 * Shows a list of bandwidth policy strings of the form day;HH:mm;HH:mm;bandwidth as read-only
 * text, and edits them in a dialog that has a table and a set of sel_* fields. When the browse
 * button is pressed, getInstanceData parses each string into a table row tagged with a hidden
 * sequential id, and seeds the sel_* fields from the first row. The nested callback keeps the
 * table and the fields in step: selecting a row copies it into the fields, and editing a field
 * writes back into the selected row, found by its hidden id. Two flags stop these two directions
 * from triggering each other. On OK, every row must have start before end; the rows are then
 * turned back into strings and stored on the display.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.BrowseEditableListGtAttrDisplay;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.Format;
import COM.ralvarex.util.I18N;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Implements a display for a editable list browse control where each value
 * (a bandwidth policy entry: day;start;end;bandwidth) is displayed in an
 * individual line and edited through a dialog table.
 * 
 */
public class CloudBandwidthEditableListGtAttrDisplay
        extends BrowseEditableListGtAttrDisplay
        implements KeyListener
{
    /**
     * Counter for hidden_id values, reset to 0 each time the dialog opens. Each parsed row and
     * each new empty row takes the next number, so rows stay unique within one dialog session and
     * are matched by id, not by position.
     */
    private int currentID;
    /**
     * True only while a table selection is being copied into the sel_* fields, so the change
     * events this raises are not written back into the table.
     */
    private boolean selectingInTable;
    /**
     * True only while updateTable rewrites the table from the fields, so the selectionChanged it
     * raises does not copy the fields again.
     */
    private boolean updatingField;
    private static final String HIDDEN_ID = "hidden_id";

    public CloudBandwidthEditableListGtAttrDisplay()
    {
        // Makes the browse button open the edit dialog instead of the not-supported message.
        this.isBrowseSupported = true;
    }

    /**
     * Builds the editable list GtDisplay and makes the text area read only.
     * 
     * @param typeInfoList Additional typeInfo passed to the child GtDisplays.
     *            This additional info may be necessary to retrieve the datatype
     *            of the child attributes.
     * @throws IllegalStateException
     */
    @SuppressWarnings("unchecked")
    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
    {
        super.buildValue(typeInfoList);
        // The text is never edited directly; the key listener below answers any key press with a
        // hint to use the edit icon.
        textArea.setColumns(27);
        textArea.setEditable(false);
        textArea.setBackground(Color.WHITE);
        textArea.addKeyListener(this);

    }

    public void setReadOnly()
    {
        super.setReadOnly();
        // Keeps the text area non-editable after the base class read-only handling.
        textArea.setEditable(false);
    }

    @SuppressWarnings("unchecked")
    public void reset()
    {
        textArea.setText(null);
        GtAttr attr = this.getAttr();
        GtValueList values = null;
        // Only attributes with type code 6 are listed. Any other attribute, or a null one, leaves
        // the area empty. getAttr builds its result with this same type code.
        if (attr != null && attr.getType() == 6)
        {
            values = attr.getValueList();
        }
        if (attr != null && values != null)
        {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < values.size(); i++)
            {
                buffer.append(formatValue(values.valueAt(i).toString()));
                buffer.append("\n");
            }
            textArea.setText(buffer.toString());
        }
        // Scrolls the view back to the first entry.
        textArea.setCaretPosition(0);
    }

    /**
     * Formats one stored entry for display, one token at a time, for example
     * Monday;13:30;15:00;100. If the default time pattern has no AM/PM marker, the times are kept
     * as they are: Monday 13:30-15:00 100 Mbps. Otherwise each time is parsed as HH:mm and
     * re-printed as h:mm a, giving Monday 1:30 PM-3:00 PM 100 Mbps in an English locale. Tokens
     * after the fourth are ignored. On a parse error the error is logged and whatever text was
     * built so far is returned.
     */
    @SuppressWarnings("unchecked")
    private String formatValue(String value)
    {
        StringBuffer sb = new StringBuffer(40);
        try
        {
            StringTokenizer st = new StringTokenizer(value, ";");
            SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getTimeInstance();
            String pattern = format.toPattern();
            // A pattern containing the letter a means the locale uses an AM/PM marker, so 24-hour
            // text must be converted before display.
            boolean militaryTime = !pattern.contains("a");
            for (int i = 0; st.hasMoreTokens(); i++)
            {
                String token = st.nextToken();
                switch (i)
                {
                    case 0:
                    {
                        sb.append(token).append(" ");
                        break;
                    }

                    case 1:
                    {
                        if (!militaryTime)
                        {
                            format = new SimpleDateFormat("HH:mm");
                            Date date = format.parse(token);
                            format = new SimpleDateFormat("h:mm a");
                            String newToken = format.format(date);

                            sb.append(newToken).append("-");
                        }
                        else
                        {
                            sb.append(token).append("-");
                        }
                        break;
                    }

                    case 2:
                    {
                        if (!militaryTime)
                        {
                            format = new SimpleDateFormat("HH:mm");
                            Date date = format.parse(token);
                            format = new SimpleDateFormat("h:mm a");
                            String newToken = format.format(date);

                            sb.append(newToken).append(" ");
                        }
                        else
                        {
                            sb.append(token).append(" ");
                        }
                        break;
                    }

                    case 3:
                    {
                        sb.append(token).append(" ").append("Mbps");
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Debug.println(e);
        }
        return sb.toString();
    }

    /**
     * selectedOnly is ignored; the whole attribute is always returned.
     */
    public GtAttr getValue(boolean selectedOnly)
    {
        return getAttr();
    }

    /**
     * Invoked when an action has occurred.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Starts each dialog session with ids from 0 and both loop-guard flags cleared.
        currentID = 0;
        selectingInTable = false;
        updatingField = false;
        GtObject instance;
        try
        {
            // get the dialog instances data
            instance = getInstanceData();
        }
        catch (Exception ex)
        {
            // Stored values that fail to parse are reported, and the dialog then opens with no
            // instance, so no rows.
            GwtDialog.exceptionDialog(provider, ex);
            instance = null;
        }
        // Only the browse button's command opens the dialog; other action commands do nothing
        // here.
        if (e.getActionCommand() != null && e.getActionCommand().equals(buttonText))
        {
            if (!isBrowseSupported)
            {
                // Browse not supported, show message dialog
                GwtDialog.messageDialog(provider, browseNotSupportedMsg);
                return;
            }
            else
            {
                // create and show a new dialog
                dialog = new GwtDialog(provider, I18N.JI18N(72455, "Set Bandwidth"), true, null, GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null,
                        GwtDialog.OK_BUTTON, getBrowseCallback(), getDialogMeta(), instance, null, null, false, null, null);
                dialog.setSize(new Dimension(400, 450));

                this.processGtActionEvent(this, e.getActionCommand(), null);

                // there is at least one row, select the first one
                if (dialog.getPanel().getAttr("bandwidth_policy") != null)
                {
                    // Selects the first row by its hidden_id key. These match the sel_* fields
                    // that getInstanceData already filled from that same row.
                    GtAttrList al = (GtAttrList) dialog.getPanel().getAttr("bandwidth_policy").getValueList().getFirstValue().getAttrListValue();
                    GtAttr key = al.getAttr(HIDDEN_ID);
                    dialog.getPanel().setSelection("bandwidth_policy", key);
                }
                // A null instance means there were no usable rows or parsing failed, so the sel_*
                // fields are made read-only until a row is selected.
                if (instance == null) // means there is no row present.
                    togglePolicySelected(false); // disables the Day/Start/End
                                                 // etc. Textfields.

                dialog.show();
            }
        }
    }

    /**
     * Get the instance data for the dialog
     * 
     * @return Instance data
     */
    @SuppressWarnings("unchecked")
    private GtObject getInstanceData() throws Exception
    {
        // Turns each stored string into a row of day, start_time, end_time, bandwidth and
        // hidden_id. Empty strings are skipped, because split turns "" into one empty token. Any
        // other token count throws. A time must be five characters with ':' at index 2, hour 0 to
        // 24 and minute 0 to 59. For example 9:30 fails on length and 24:00 passes. Non-numeric
        // digits or bandwidth end in a NumberFormatException from parseInt. The result is null
        // when the attribute or its list is null, or when every row is empty.
        GtObject instance = null;
        String delimiter = ";";
        GtAttr attr = getValue(false);
        if (attr != null && attr.getValueList() != null)
        {
            for (GtValue row : (GtValueList) attr.getValueList())
            {
                String valstr = row.getStringValue();
                String[] tempArray = valstr.split(delimiter);
                if (tempArray == null || (tempArray.length == 1 && tempArray[0].length() == 0))
                    continue;
                if (tempArray.length != 4)
                    throw new Exception(I18N.JI18N(72456, "The attribute value is not in proper format"));

                GtAttrList tempAttrList = new GtAttrList();
                if (tempArray[0] == null)
                    throw new Exception(I18N.JI18N(72456, "The attribute value is not in proper format"));

                tempAttrList.addAttr(new GtAttr("day", new GtValue(tempArray[0])));
                if (tempArray[1].length() != 5 || tempArray[1].charAt(2) != ':' || Integer.parseInt(tempArray[1].substring(0, 2)) < 0
                        || Integer.parseInt(tempArray[1].substring(0, 2)) > 24 || Integer.parseInt(tempArray[1].substring(3, 5)) < 0
                        || Integer.parseInt(tempArray[1].substring(3, 5)) > 59)
                    throw new Exception(I18N.JI18N(72456, "The attribute value is not in proper format"));

                GtValue val = new GtValue();
                val.setTimeValue(Format.timeStringToTime(tempArray[1]));
                tempAttrList.addAttr(new GtAttr("start_time", val));
                if (tempArray[2].length() != 5 || tempArray[2].charAt(2) != ':' || Integer.parseInt(tempArray[2].substring(0, 2)) < 0
                        || Integer.parseInt(tempArray[2].substring(0, 2)) > 24 || Integer.parseInt(tempArray[2].substring(3, 5)) < 0
                        || Integer.parseInt(tempArray[2].substring(3, 5)) > 59)
                    throw new Exception(I18N.JI18N(72456, "The attribute value is not in proper format"));

                val = new GtValue();
                val.setTimeValue(Format.timeStringToTime(tempArray[2]));
                tempAttrList.addAttr(new GtAttr("end_time", val));
                val = new GtValue();
                val.setIntValue(Integer.parseInt(tempArray[3]));
                tempAttrList.addAttr(new GtAttr("bandwidth", val));
                // Tags the row with the next session id. Selection, update and delete all find
                // rows by this key.
                tempAttrList.addAttr(new GtAttr(HIDDEN_ID, new GtValue(currentID++)));
                // The first valid row creates the object and also seeds the sel_* edit fields.
                // Later rows are only appended to bandwidth_policy.
                if (instance == null)
                {
                    instance = new GtObject();
                    instance.addAttr(new GtAttr("bandwidth_policy", new GtValue(tempAttrList)));
                    instance.addAttr(new GtAttr("sel_day", new GtValue(tempArray[0])));
                    val = new GtValue();
                    val.setTimeValue(Format.timeStringToTime(tempArray[1]));
                    instance.addAttr(new GtAttr("sel_start_time", val));
                    val = new GtValue();
                    val.setTimeValue(Format.timeStringToTime(tempArray[2]));
                    instance.addAttr(new GtAttr("sel_end_time", val));
                    val = new GtValue();
                    val.setIntValue(Integer.parseInt(tempArray[3]));
                    instance.addAttr(new GtAttr("sel_bandwidth", val));
                }
                else
                    instance.getAttrList().getAttr("bandwidth_policy").addValue(new GtValue(tempAttrList));
            }
        }
        else
        {
            return null;
        }
        return instance;
    }

    /*
     * Gets the dialog instance. No instance is provided, so return null
     */
    protected GtObject getDialogInstance()
    {
        return null;
    }

    /*
     * Gets the dialog metadata
     */
    protected GtObject getDialogMeta()
    {
        GtObject meta;
        // Dialog layout metadata is loaded by the name cloud_bandwidth_dialog from the given
        // resource path.
        meta = Util.getGuiMetaObject(CloudBandwidthEditableListGtAttrDisplay.class, "/oily/nwadmin/meta", "cloud_bandwidth_dialog");
        return meta;
    }

    /**
     * Gets an empty policy to be displayed in the grid
     * 
     * @return a new pollicy
     */
    private GtAttrList getEmptyPolicy()
    {
        // Default row used by the new action: Sunday, 10:00 to 11:00, bandwidth 100. It takes the
        // next id, so it cannot clash with the ids of parsed rows.
        GtAttrList tempAttrList = new GtAttrList();
        tempAttrList.addAttr(new GtAttr("day", new GtValue("Sunday")));
        GtValue val = new GtValue();
        val.setTimeValue(Format.timeStringToTime("10:00"));
        tempAttrList.addAttr(new GtAttr("start_time", val));
        val = new GtValue();
        val.setTimeValue(Format.timeStringToTime("11:00"));
        tempAttrList.addAttr(new GtAttr("end_time", val));
        val = new GtValue();
        val.setIntValue(100);
        tempAttrList.addAttr(new GtAttr("bandwidth", val));
        tempAttrList.addAttr(new GtAttr(HIDDEN_ID, new GtValue(currentID++)));

        return tempAttrList;
    }

    /*
     * Changes the policy selected ("sel_*" attributes in the dialog's panel)
     * according to the passed in al
     */
    private void fillInEntry(GtAttrList al, String attrName, String propertyName, int type)
    {
        // Copies one column of the selected row into its sel_* field. With no selection (al null),
        // sel_day and sel_bandwidth are replaced by an empty attribute of the given type code,
        // while both time fields keep their previous values.
        GtValue val = null;
        if (al != null)
            val = al.getSingleValueForAttr(attrName);
        else
            if (propertyName.equals("sel_start_time") || propertyName.equals("sel_end_time"))
                return;
        GtAttr attr;
        if (val == null)
            attr = new GtAttr(propertyName, type);
        else
            attr = new GtAttr(propertyName, val);
        dialog.getPanel().setAttr(propertyName, attr);
    }

    /*
     * Updates the associate data in the current row. Example: After the day
     * field (combo box) changes, the displayed table needs to change to the
     * part of the policy selected reflecting the edit.
     */
    private void updateRowData(GtAttrList al, String propertyName, String attrName)
    {
        // Replaces a row column with the first value of the matching sel_* field. If the field has
        // no values, the column is left empty; if the panel has no such field, the row is
        // untouched.
        GtAttr attr = dialog.getPanel().getAttr(propertyName);
        if (attr == null)
            return;
        GtAttr column = al.getAttr(attrName);
        if (column != null && column.getValueList() != null)
            column.getValueList().clear();
        if (column != null && attr.getValueList() != null && attr.getValueList().size() > 0)
            column.addValue(attr.getValueList().valueAt(0));
    }

    /*
     * Updates the table when the Day/Start/End, etc. fields change
     */
    private void updateTable()
    {
        // Finds the table row whose hidden_id matches the selected row, since the selection's
        // attribute list is looked up by id, then copies all four sel_* fields into it. The call
        // returns without change when there is no dialog, no selection, or no matching row.
        if (dialog == null || dialog.getPanel() == null)
            return;
        GtAttr attr = dialog.getPanel().getAttr("bandwidth_policy");
        GtAttr selection = dialog.getPanel().getSelection("bandwidth_policy");
        if (selection == null || selection.getValueList() == null || selection.getValueList().size() == 0)
            return;
        int id = selection.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr(HIDDEN_ID).getIntValue();
        GtValueList vl = attr.getValueList();
        GtAttrList al;
        GtAttrList currentRow = null;
        for (int i = 0; i < vl.size(); i++)
        {
            al = vl.valueAt(i).getAttrListValue();
            if (al.getSingleValueForAttr(HIDDEN_ID).getIntValue() != id)
                continue;
            currentRow = al;
            break;
        }
        if (currentRow == null)
            return;
        updateRowData(currentRow, "sel_day", "day");
        updateRowData(currentRow, "sel_start_time", "start_time");
        updateRowData(currentRow, "sel_end_time", "end_time");
        updateRowData(currentRow, "sel_bandwidth", "bandwidth");

        GtAttr key = currentRow.getAttr(HIDDEN_ID);
        // Puts the table back into the panel and re-selects the edited row by key, so the view
        // shows the edit and the selection is kept.
        dialog.getPanel().setAttr("bandwidth_policy", attr);
        dialog.getPanel().setSelection("bandwidth_policy", key);
    }

    /*
     * Disable or enable the fields that modify the policy
     */
    private void togglePolicySelected(boolean enabled)
    {
        // An empty flags value enables the fields; a ro flag makes them read-only. The same flags
        // list is applied to all four sel_* fields.
        GtAttr flags = new GtAttr("flags");
        if (!enabled)
            flags.addValue(new GtValue("ro"));
        GtAttrList al = new GtAttrList();
        al.addAttr(flags);
        GtAttr attr = new GtAttr("sel_day", new GtValue(al));
        dialog.getPanel().updateMeta(attr);
        attr = new GtAttr("sel_start_time", new GtValue(al));
        dialog.getPanel().updateMeta(attr);
        attr = new GtAttr("sel_end_time", new GtValue(al));
        dialog.getPanel().updateMeta(attr);
        attr = new GtAttr("sel_bandwidth", new GtValue(al));
        dialog.getPanel().updateMeta(attr);
    }

    /**
     * Empty on purpose for this display; the metadata comes from getDialogMeta.
     */
    protected void updateDialogMeta(GtAttrList typeInfoList)
    {
    }

    /**
     * Implementations from KeyListener
     */
    @Override
    public void keyReleased(KeyEvent e)
    {
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Fires on every key press in the read-only text area.
        GwtDialog.messageDialog(provider, I18N.JI18N(73474, "Please use the edit icon to modify the values"));
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
    }

    /**
     * gets the cloud browse call back method
     * 
     * @return CloudBrowseEditableListCallback
     */
    protected BrowseEditableListGtAttrDisplay.BrowseCallback getBrowseCallback()
    {
        // Links the dialog's events to the nested callback, which edits this display's dialog and
        // state.
        return new CloudBrowseEditableListCallback(this);
    }

    /*
     * Customize the BrowseEditableList dialog for devices
     */
    class CloudBrowseEditableListCallback extends BrowseEditableListGtAttrDisplay.BrowseEditableListCallback
    {
        /**
         * Constructor
         * 
         * @param attrDisplay is the BrowseEditableListGtAttrDisplay
         */
        public CloudBrowseEditableListCallback(BrowseEditableListGtAttrDisplay attrDisplay)
        {
            super(attrDisplay);
            this.attrDisplay = attrDisplay;
        }

        /**
         * Gets the string used by the list to indicate there is no selection
         * made
         * 
         * @return the string indicating all is selected
         */
        protected String getAllSelected()
        {
            return "All";
        }

        /*
         * Method invoked when GtActionEvents are generated (User interaction on
         * the dialog).
         * 
         * @param e The action event that caused this method to be called
         */
        public void gtActionPerformed(GtActionEvent e)
        {
            // Row selection changed. Fields are enabled only when a row is selected, then filled
            // from it. Type codes 6, 10 and 1 are used when an empty attribute has to be created.
            if (e.getName().equals("bandwidth_policy") && e.getCommand().equals("selectionChanged"))
            {
                // Skips selection events raised by updateTable re-selecting the row it just
                // edited.
                if (updatingField)
                    return;
                selectingInTable = true;
                GtAttr selection = CloudBandwidthEditableListGtAttrDisplay.this.dialog.getPanel().getSelection("bandwidth_policy");
                GtAttrList al = (selection != null && selection.getValueList().size() > 0 ? selection.getValueList().valueAt(0).getAttrListValue() : null);
                togglePolicySelected(al != null);
                fillInEntry(al, "day", "sel_day", 6);
                fillInEntry(al, "start_time", "sel_start_time", 10);
                fillInEntry(al, "end_time", "sel_end_time", 10);
                fillInEntry(al, "bandwidth", "sel_bandwidth", 1);
                selectingInTable = false;
            }
            if (e.getName().equals("new"))
            {
                // Appends a default row and selects it. A bandwidth_policy attribute with type
                // code 9 is created if the table does not exist yet.
                GtAttrList al = getEmptyPolicy();
                GtAttr key = al.getAttr(HIDDEN_ID);
                GtAttr attr = CloudBandwidthEditableListGtAttrDisplay.this.dialog.getPanel().getAttr("bandwidth_policy");
                if (attr == null)
                {
                    attr = new GtAttr("bandwidth_policy", 9);
                }

                attr.addValue(new GtValue(al));
                CloudBandwidthEditableListGtAttrDisplay.this.dialog.getPanel().setAttr("bandwidth_policy", attr);
                CloudBandwidthEditableListGtAttrDisplay.this.dialog.getPanel().setSelection("bandwidth_policy", key);
            }
            else
                if (e.getName().equals("sel_bandwidth") || e.getName().equals("sel_day") || e.getCommand().equals("dataChanged"))
                {
                    if (!selectingInTable)
                    {
                        updatingField = true;
                        updateTable();
                        updatingField = false;
                    }
                }
                else
                    if (e.getName().equals("delete"))
                    {
                        // Removes the selected row by hidden_id, then selects the row that moves
                        // into its index, or else the one before it. For example, deleting the
                        // last of ids 0, 1, 2 selects id 1, and deleting the only row clears the
                        // selection.
                        GtAttr attr = CloudBandwidthEditableListGtAttrDisplay.this.dialog.getPanel().getAttr("bandwidth_policy");
                        GtAttr selection = CloudBandwidthEditableListGtAttrDisplay.this.dialog.getPanel().getSelection("bandwidth_policy");
                        if (selection == null || selection.getValueList() == null || selection.getValueList().size() == 0)
                            return;
                        GtAttr key = null;
                        for (int i = 0; i < attr.getValueList().size(); i++)
                        {
                            GtValue val = attr.getValueList().valueAt(i);
                            if (val.getAttrListValue().getSingleValueForAttr(HIDDEN_ID)
                                    .equals(selection.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr(HIDDEN_ID)))
                            {
                                attr.getValueList().remove(i);
                                int index = -1;
                                if (i < attr.getValueList().size())
                                    index = i;
                                else
                                    if (i > 0)
                                        index = i - 1;
                                if (index < 0)
                                    break;
                                key = attr.getValueList().valueAt(index).getAttrListValue().getAttr(HIDDEN_ID);
                                break;
                            }
                        }
                        CloudBandwidthEditableListGtAttrDisplay.this.dialog.getPanel().setAttr("bandwidth_policy", attr);
                        if (key != null)
                            CloudBandwidthEditableListGtAttrDisplay.this.dialog.getPanel().setSelection("bandwidth_policy", key);
                        else
                            CloudBandwidthEditableListGtAttrDisplay.this.dialog.getPanel().clearSelection();
                    }
                    else
                        if (e.getCommand().equals(GwtDialog.OK_BUTTON))
                        {
                            // OK is refused for the first row whose start is not before its end
                            // (10:00 to 10:00 fails). The event is cancelled so the dialog stays
                            // open, and that row is selected. Only when every row passes is the
                            // serialized list stored on the display.
                            GtAttr attr = this.getPanel().getAttr("bandwidth_policy");
                            if (attr != null && attr.getValueList() != null)
                            {
                                for (int i = 0; i < attr.getValueList().size(); i++)
                                {
                                    if (attr.getValueList().valueAt(i).getAttrListValue().getSingleValueForAttr("start_time").getTimeValue() >= attr
                                            .getValueList().valueAt(i).getAttrListValue().getSingleValueForAttr("end_time").getTimeValue())
                                    {
                                        GwtDialog.exceptionDialog(CloudBandwidthEditableListGtAttrDisplay.this.provider,
                                                new Exception(I18N.JI18N(72457, "End time must be greater than Start time")));
                                        e.cancelEvent();
                                        GtAttr key = attr.getValueList().valueAt(i).getAttrListValue().getAttr(HIDDEN_ID);
                                        CloudBandwidthEditableListGtAttrDisplay.this.dialog.getPanel().setSelection("bandwidth_policy", key);
                                        return;
                                    }
                                }
                            }
                            attrDisplay.setValue(getAttr());
                        }
        }

        /*
         * Return the attribute that represents the 'bandwidth_policy' of table
         * to be loaded in the editable list
         * 
         * @return GtAttr attribute of the list from the table
         */
        protected GtAttr getAttr()
        {
            // Builds the value stored on OK: an attribute named after the display, with type code
            // 6, holding one day;start;end;bandwidth string per row in table order.
            GtAttr ret = new GtAttr(attrDisplay.getName(), 6);
            GtAttr attr = this.getPanel().getAttr("bandwidth_policy");
            if (attr != null && attr.getValueList() != null)
            {
                for (int i = 0; i < attr.getValueList().size(); i++)
                {
                    String value = getValueAsString(attr.getValueList().valueAt(i));
                    ret.addValue(new GtValue(value));
                }
            }
            return ret;
        }

        /*
         * Returns the value currently entered in the dialog
         * 
         * @return value
         */
        protected String getValue()
        {
            // The same row strings joined with a newline, with a trailing newline after the last
            // row.
            GtAttr attr = this.getPanel().getAttr("bandwidth_policy");
            StringBuffer attrVal = new StringBuffer();
            if (attr != null && attr.getValueList() != null)
            {
                for (int i = 0; i < attr.getValueList().size(); i++)
                {
                    String value = getValueAsString(attr.getValueList().valueAt(i));
                    attrVal.append(value);
                    attrVal.append("\n");
                }
            }
            return attrVal.toString();
        }

        /*
         * Gets the value in the correct format
         * 
         * @param val is the value in GtValue format
         * 
         * @return value as the string format
         */
        protected String getValueAsString(GtValue val)
        {
            // Writes a row in the same day;HH:mm;HH:mm;bandwidth layout that getInstanceData
            // parses. Both times are formatted as 24-hour text, and day and bandwidth are added by
            // string concatenation of their values.
            String attrVal = "";
            attrVal += val.getAttrListValue().getSingleValueForAttr("day");
            attrVal += ";";
            GtValue tmpVal = val.getAttrListValue().getSingleValueForAttr("start_time");
            StringBuffer buffer = new StringBuffer();
            Format.formatAs24HourTime(tmpVal, buffer);
            attrVal += buffer.toString();
            attrVal += ";";
            tmpVal = val.getAttrListValue().getSingleValueForAttr("end_time");
            buffer = new StringBuffer();
            Format.formatAs24HourTime(tmpVal, buffer);
            attrVal += buffer.toString();
            attrVal += ";";
            attrVal += val.getAttrListValue().getSingleValueForAttr("bandwidth");
            return attrVal;
        }

    }
}
