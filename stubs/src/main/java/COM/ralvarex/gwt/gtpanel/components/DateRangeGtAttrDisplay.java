// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.DateRangeGtAttrDisplay:
// two date fields, "From" and "To". The value is one attribute list with the time values "begin date"
// and "end date", each left out while its field is empty (no value while both are). While a field holds
// text that is no date, getValue (and so the panel's getObject) fails with a GetObjectException caused
// by an IllegalDateException that names this display.
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;

public class DateRangeGtAttrDisplay extends GtAttrDisplay {
    private JTextField from;
    private JTextField to;

    /** A field of the range holds text that is no date; getCompName() names the display. */
    public static class IllegalDateException extends Exception {
        private final String compName;

        public IllegalDateException(String compName, String text) {
            super("Not a date: " + text);
            this.compName = compName;
        }

        public String getCompName() {
            return compName;
        }
    }

    public DateRangeGtAttrDisplay() {
    }

    @Override
    protected JComponent createWidget() {
        from = new JTextField(16);
        to = new JTextField(16);
        onEdit(from, this::edited);
        onEdit(to, this::edited);
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        p.setOpaque(false);
        p.add(new JLabel("From"));
        p.add(from);
        p.add(new JLabel("To"));
        p.add(to);
        return p;
    }

    @Override
    public void reset() {
        if (from == null) {
            return;
        }
        GtValue v = GtAttr.firstValue(attr);
        GtAttrList al = v == null ? null : v.getAttrListValue();
        showText(from, al == null ? "" : textOf(al.getSingleValueForAttr("begin date")));
        showText(to, al == null ? "" : textOf(al.getSingleValueForAttr("end date")));
    }

    private void edited() {
        GtAttrList al = new GtAttrList();
        for (JTextField f : new JTextField[] {from, to}) {
            GtValue date = getConvertedStringToTimeValue(new GtValue(f.getText()));
            if (date == null && !f.getText().isBlank()) {
                setModified(true);
                return;
            }
            if (date != null) {
                al.addAttr(new GtAttr(f == from ? "begin date" : "end date", date));
            }
        }
        attr = al.size() == 0 ? null : new GtAttr(getLeafName(), new GtValue(al));
        valueChanged("dataChanged", null);
    }

    /** A date range always holds its dates, none while both fields are empty (the panel's getObject carries it). */
    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public GtAttr getValue(boolean selectedOnly) {
        for (JTextField f : new JTextField[] {from, to}) {
            if (!f.getText().isBlank() && getConvertedStringToTimeValue(new GtValue(f.getText())) == null) {
                IllegalDateException cause = new IllegalDateException(getName(), f.getText());
                throw new GtObjectPanel.GetObjectException(cause.getMessage(), cause);
            }
        }
        return super.getValue(selectedOnly);
    }

    @Override
    protected void setEditable(boolean editable) {
        from.setEditable(editable);
        to.setEditable(editable);
    }
}
