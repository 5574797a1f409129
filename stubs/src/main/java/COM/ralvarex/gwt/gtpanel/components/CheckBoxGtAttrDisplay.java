// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.CheckBoxGtAttrDisplay: a
// check box ("CheckBox") labelled with the display name, or one check box per choice of the domain
// ("CheckBoxList", the value being the checked choices). A change fires "selectionChanged" (then "dataChanged"
// once when flagged "keypress_events", as the Scan for Devices details are), also a change of a single check box's
// state set by code (the snapshot page of the client wizard ticks "local mount host" so); a click on a single check
// box also fires the attribute's name as the command.
//
// A check box holds a boolean; for a string attribute with a domain of two choices it holds the
// first choice when checked and the second when not. A "select" in the description is its value until one is shown;
// a single check box always has a value.
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

public class CheckBoxGtAttrDisplay extends GtAttrDisplay {
    private final List<JCheckBox> boxes = new ArrayList<>();
    private final List<GtValue> choices = new ArrayList<>();

    public CheckBoxGtAttrDisplay() {
    }

    private boolean isList() {
        return "CheckBoxList".equals(getInfo("control"));
    }

    @Override
    protected boolean hasOwnLabel() {
        return !isList();
    }

    @Override
    protected JComponent createWidget() {
        boxes.clear();
        choices.clear();
        if (!isList()) {
            boxes.add(new JCheckBox(getDisplayName()));
        } else {
            for (GtValue choice : getDomain()) {
                choices.add(choice);
                boxes.add(new JCheckBox(getChoiceLabel(choice)));
            }
        }
        JPanel p = new JPanel(new GridLayout(0, 1));
        p.setOpaque(false);
        for (JCheckBox box : boxes) {
            box.setOpaque(false);
            box.addActionListener(e -> checked());
            p.add(box);
        }
        return boxes.size() == 1 ? boxes.get(0) : p;
    }

    @Override
    public void reset() {
        updating = true;
        try {
            if (!isList()) {
                if (attr == null && typeInfo.getAttr("select") != null) {
                    attr = new GtAttr(getLeafName(), typeInfo.getSingleValueForAttr("select").makeCopy()); // as the view selects
                }
                if (!boxes.isEmpty()) {
                    boxes.get(0).setSelected(isChecked(GtAttr.firstValue(attr)));
                }
            } else {
                for (int i = 0; i < boxes.size(); i++) {
                    boxes.get(i).setSelected(GtAttr.valuesOf(attr).contains(choices.get(i)));
                }
            }
        } finally {
            updating = false;
        }
    }

    /** A single check box always holds its state: unchecked while nothing was shown or clicked. */
    @Override
    public boolean hasValue() {
        return super.hasValue() || !isList();
    }

    @Override
    public GtAttr getAttr() {
        GtAttr value = super.getAttr();
        if (GtAttr.valuesOf(value).isEmpty() && !isList()) {
            GtValueList domain = getDomain();
            boolean choice = getAttrType() == GtValue.STRING && domain.size() == 2;
            value = new GtAttr(getLeafName(), choice ? GtValue.STRING : GtValue.BOOLEAN);
            value.addValue(choice ? domain.valueAt(boxes.get(0).isSelected() ? 0 : 1).makeCopy()
                : new GtValue(boxes.get(0).isSelected()));
        }
        return value;
    }

    /** A state set by code that differs from the state shown is reported as the user's change is. */
    @Override
    public void setValue(GtAttr value) {
        if (isList() || boxes.isEmpty()) {
            super.setValue(value);
            return;
        }
        boolean before = boxes.get(0).isSelected();
        showValue(value);
        if (boxes.get(0).isSelected() != before) {
            valueChanged("selectionChanged", !before);
        }
    }

    private boolean isChecked(GtValue v) {
        if (v == null) {
            return false;
        }
        GtValueList domain = getDomain();
        if (v.getType() == GtValue.STRING && domain.size() == 2) {
            return v.equals(domain.valueAt(0));
        }
        return v.getBooleanValue();
    }

    private void checked() {
        if (updating) {
            return;
        }
        GtAttr a = new GtAttr(getLeafName(), getAttrType());
        Boolean data = null;
        if (!isList()) {
            boolean on = boxes.get(0).isSelected();
            GtValueList domain = getDomain();
            if (getAttrType() == GtValue.STRING && domain.size() == 2) {
                a.addValue(domain.valueAt(on ? 0 : 1).makeCopy());
            } else {
                a.setType(GtValue.BOOLEAN);
                a.addValue(new GtValue(on));
            }
            data = on;
        } else {
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i).isSelected()) {
                    a.addValue(choices.get(i).makeCopy());
                }
            }
        }
        attr = a;
        valueChanged("selectionChanged", data);
        if (!isList()) {
            fire(this, getLeafName(), data, a.getValueList()); // a click: the attribute's name is the command
        }
    }
}
