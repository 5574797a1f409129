// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.CalendarGtAttrDisplay: a
// month calendar. The value holds one attribute list per day of the shown month (value i for day
// i+1), whose "note" is shown in the day's cell. Moving to another month fires "dataChanged" with the
// first day of that month (a java.util.Calendar) as data; choosing a day fires "selectionChanged"
// with the day of the month (an Integer, 0 for none).
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;

public class CalendarGtAttrDisplay extends GtAttrDisplay {
    private static final String[] WEEK_DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private Calendar shown = firstOfMonth(Calendar.getInstance());
    private JLabel title;
    private JPanel grid;
    private ButtonGroup days;
    private final List<JToggleButton> dayButtons = new ArrayList<>();
    private int selectedDay;

    public CalendarGtAttrDisplay() {
    }

    private static Calendar firstOfMonth(Calendar c) {
        Calendar first = (Calendar) c.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first;
    }

    @Override
    public boolean isWide() {
        return true;
    }

    @Override
    protected JComponent createWidget() {
        JButton previous = new JButton("<");
        previous.setName("previous month");
        previous.addActionListener(e -> moveMonth(-1));
        JButton next = new JButton(">");
        next.setName("next month");
        next.addActionListener(e -> moveMonth(1));
        title = new JLabel("", SwingConstants.CENTER);
        JPanel head = new JPanel(new BorderLayout());
        head.setOpaque(false);
        head.add(previous, BorderLayout.WEST);
        head.add(title, BorderLayout.CENTER);
        head.add(next, BorderLayout.EAST);
        grid = new JPanel(new GridLayout(0, 7, 2, 2));
        grid.setOpaque(false);
        JPanel p = new JPanel(new BorderLayout());
        p.setOpaque(false);
        p.add(head, BorderLayout.NORTH);
        p.add(grid, BorderLayout.CENTER);
        return p;
    }

    /** Draws the shown month with the notes of the value. */
    @Override
    public void reset() {
        if (grid == null) {
            return;
        }
        title.setText(new SimpleDateFormat("MMMM yyyy").format(shown.getTime()));
        grid.removeAll();
        dayButtons.clear();
        days = new ButtonGroup();
        for (String d : WEEK_DAYS) {
            grid.add(new JLabel(d, SwingConstants.CENTER));
        }
        for (int i = 1; i < shown.get(Calendar.DAY_OF_WEEK); i++) {
            grid.add(new JLabel());
        }
        int length = shown.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= length; day++) {
            JToggleButton b = new JToggleButton("<html><center>" + day + "<br>" + note(day) + "</center></html>");
            b.setName("day " + day);
            final int d = day;
            b.addActionListener(e -> {
                selectedDay = d;
                fire(this, "selectionChanged", d, null);
            });
            b.setSelected(day == selectedDay);
            days.add(b);
            dayButtons.add(b);
            grid.add(b);
        }
        grid.revalidate();
        grid.repaint();
    }

    private String note(int day) {
        if (attr == null || day > attr.getLength()) {
            return "";
        }
        GtValue v = attr.getValueList().valueAt(day - 1);
        GtAttrList al = v == null ? null : v.getAttrListValue();
        GtValue note = al == null ? null : al.getSingleValueForAttr("note");
        return note == null ? "" : note.getStringValue();
    }

    private void moveMonth(int months) {
        shown.add(Calendar.MONTH, months);
        selectedDay = 0;
        reset();
        fire(this, "selectionChanged", 0, null);
        fire(this, "dataChanged", shown.clone(), null);
    }

    /** A value set by code is shown; the calendar reports only its month moves as "dataChanged". */
    @Override
    public void setValue(GtAttr value) {
        showValue(value);
    }

    /** Shows the current month again, with no day chosen. */
    public void resetDefault() {
        shown = firstOfMonth(Calendar.getInstance());
        selectedDay = 0;
        reset();
    }

    @Override
    protected void setEditable(boolean editable) {
        for (JToggleButton b : dayButtons) {
            b.setEnabled(editable);
        }
    }
}
