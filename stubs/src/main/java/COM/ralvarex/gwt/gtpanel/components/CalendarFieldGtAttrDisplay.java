// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.CalendarFieldGtAttrDisplay:
// a text field for a time value. For the control "Time" it is a time of day ("HH:mm", seconds after
// midnight), else a point in time ("yyyy-MM-dd HH:mm:ss", seconds since 1970). Text that reads as a
// time becomes the value and fires "dataChanged"; a click fires "click". A description of type "list" shows a row
// of days instead (see showDays). An empty field gives its attribute with no value.
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.util.Format;

public class CalendarFieldGtAttrDisplay extends GtAttrDisplay {
    protected JTextField field;
    private JPanel days;

    public CalendarFieldGtAttrDisplay() {
    }

    private boolean isTimeOfDay() {
        return "Time".equals(getInfo("control"));
    }

    /** A description of type "list" makes a row of days instead: one per value, marked when its "note_image" is set. */
    private boolean isDayList() {
        return "list".equals(getInfo("type"));
    }

    @Override
    protected JComponent createWidget() {
        if (isDayList()) {
            days = new JPanel(new java.awt.GridLayout(0, 7, 2, 2));
            days.setOpaque(false);
            return days;
        }
        field = new JTextField(isTimeOfDay() ? 6 : 16);
        onEdit(field, () -> edited());
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                fire(CalendarFieldGtAttrDisplay.this, "click", null, null);
            }
        });
        return field;
    }

    /** An empty field still gives its attribute, with no value (the form's object holds every date field). */
    @Override
    public boolean hasValue() {
        return true;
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
        GtValue v = GtAttr.firstValue(attr);
        showText(field, v == null ? "" : format(v));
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

    /** Seven values are the days of a week (Sunday first), more the days of a month; a click fires "click" with the day (1, 2, ...). */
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
