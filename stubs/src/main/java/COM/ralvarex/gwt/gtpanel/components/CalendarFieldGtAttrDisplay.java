// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.CalendarFieldGtAttrDisplay:
// a field for a time or a row of days. For the control "Time" it is a text field for a time of day ("HH:mm",
// seconds after midnight): text that reads as a time becomes the value and fires "dataChanged" with it. A
// "CalendarField" of type "time" is a text field for a date ("yyyy-MM-dd HH:mm:ss"), whose value is an attribute
// list holding the time as "begin date"; Enter or leaving the field takes the text and fires "dataChanged" with
// it (text that reads as no date is put back). Any other "CalendarField" shows a row of days (see showDays).
// An empty field gives its attribute with no value (a date field an empty value list).
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.util.Format;

public class CalendarFieldGtAttrDisplay extends GtAttrDisplay {
    protected JTextField field;
    private JPanel days;

    public CalendarFieldGtAttrDisplay() {
    }

    private boolean isTimeOfDay() {
        return "Time".equals(getInfo("control"));
    }

    /** A "CalendarField" of type "time": a date, held as an attribute list with its "begin date". */
    private boolean isDate() {
        return !isTimeOfDay() && "time".equals(getInfo("type"));
    }

    @Override
    protected JComponent createWidget() {
        if (!isTimeOfDay() && !isDate()) {
            days = new JPanel(new java.awt.GridLayout(0, 7, 2, 2));
            days.setOpaque(false);
            return days;
        }
        field = new JTextField(isTimeOfDay() ? 6 : 16);
        if (isTimeOfDay()) {
            onEdit(field, () -> edited());
        } else {
            field.addActionListener(e -> dateEntered());
            field.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    // once the focus has moved on: a listener may open a dialog
                    SwingUtilities.invokeLater(() -> dateEntered());
                }
            });
        }
        return field;
    }

    /** An empty field still gives its attribute, with no value (the form's object holds every date field). */
    @Override
    public boolean hasValue() {
        return true;
    }

    /**
     * A date field gives an attribute list value, and an empty value list when empty (the recover page reads the
     * first value of that list).
     */
    @Override
    public GtAttr getAttr() {
        GtAttr a = super.getAttr();
        if (isDate()) {
            a.setType(GtValue.ATTRLIST);
            if (a.getValueList() == null) {
                a.addValueList(new GtValueList());
            }
        }
        return a;
    }

    @Override
    public void reset() {
        if (days != null) {
            showDays();
            return;
        }
        if (field == null) {
            return;
        }
        GtValue v = shownTime();
        showText(field, v == null ? "" : format(v));
    }

    /** The time the value holds: its "begin date" for a date field. */
    private GtValue shownTime() {
        GtValue v = GtAttr.firstValue(attr);
        if (isDate() && v != null && v.getAttrListValue() != null) {
            return v.getAttrListValue().getSingleValueForAttr("begin date");
        }
        return v;
    }

    private String format(GtValue v) {
        if (isTimeOfDay() && v.getType() != GtValue.STRING) {
            StringBuffer sb = new StringBuffer();
            Format.formatAs24HourTime(v, sb);
            return sb.toString();
        }
        return textOf(v);
    }

    /** The time the text names, or null when it names none. */
    private GtValue parse(String text) {
        if (isTimeOfDay()) {
            if (!text.trim().matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
                return null;
            }
            GtValue v = new GtValue();
            v.setTimeValue(Format.timeStringToTime(text));
            return v;
        }
        return text.trim().isEmpty() ? null : getConvertedStringToTimeValue(new GtValue(text));
    }

    private void edited() {
        if (updating) {
            return;
        }
        String text = field.getText();
        GtValue v = parse(text);
        if (v == null && !text.trim().isEmpty()) {
            return;
        }
        GtAttr a = new GtAttr(getLeafName(), GtValue.TIME);
        if (v != null) {
            a.addValue(v);
        }
        attr = a;
        valueChanged("dataChanged", v);
    }

    /** The text of a date field taken as its value: a date, or none when empty; other text is put back. */
    private void dateEntered() {
        String text = field.getText().trim();
        GtValue v = parse(text);
        GtValue shown = shownTime();
        if (v == null && !text.isEmpty()) {
            reset();
            return;
        }
        if (v == null ? shown == null : v.equals(shown)) {
            return;
        }
        GtAttr a = new GtAttr(getLeafName(), GtValue.ATTRLIST);
        a.addValueList(new GtValueList());
        if (v != null) {
            a.addValue(new GtValue(new GtAttr("begin date", v)));
        }
        attr = a;
        valueChanged("dataChanged", text);
    }

    /** A date field's "dataChanged" after a value set by code gives its text, as an entry does. */
    @Override
    protected Object changedData() {
        if (!isDate()) {
            return null;
        }
        GtValue v = shownTime();
        return v == null ? "" : format(v);
    }

    /**
     * One toggle per value (seven are the days of a week, Sunday first, more the days of a month), selected when
     * its "note_image" is set, which its tip names; a click fires "click" with the day (1, 2, ...).
     */
    private void showDays() {
        days.removeAll();
        int n = attr == null ? 0 : attr.getLength();
        for (int day = 1; day <= n; day++) {
            GtAttrList al = attr.getValueList().valueAt(day - 1).getAttrListValue();
            GtValue image = al == null ? null : al.getSingleValueForAttr("note_image");
            javax.swing.JToggleButton b = new javax.swing.JToggleButton(
                n == 7 ? new java.text.DateFormatSymbols().getShortWeekdays()[day] : Integer.toString(day),
                image != null && !image.getStringValue().isEmpty());
            b.setName("day " + day);
            b.setToolTipText(image == null ? null : image.getStringValue());
            int d = day;
            b.addActionListener(e -> fire(this, "click", d, null));
            days.add(b);
        }
        days.revalidate();
        days.repaint();
    }

    @Override
    protected void setEditable(boolean editable) {
        if (field != null) {
            field.setEditable(editable);
        }
    }
}
