// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.RadioButtonGtAttrDisplay:
// one radio button per choice ("domain", or "radio_names" for a radio panel); the value is the chosen
// choice (at first the view's "select"). A radio panel may show a part of the form under each choice (the
// panel adds them). Choosing fires "selectionChanged" with the choice as data; a click then fires the choice as the
// command (the last event of a click carries the choice). A click does not take the focus to the button, so a click
// reports only its choice; "focusGained" (focus brought by the keyboard) has the choice as data.
// Data shown without the attribute leaves the choice shown.
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

public class RadioButtonGtAttrDisplay extends GtAttrDisplay {
    private final List<JRadioButton> buttons = new ArrayList<>();
    private final List<GtValue> choices = new ArrayList<>();
    private ButtonGroup group;
    private JPanel box;
    private int rows;
    /** Set while a click by the user is being reported, so that hasFocus() tells it from code. */
    private boolean userChoosing;

    public RadioButtonGtAttrDisplay() {
    }

    @Override
    protected GtValueList getDomain() {
        GtValueList names = typeInfo.getValueListForAttr("radio_names");
        return names != null ? names : super.getDomain();
    }

    @Override
    public boolean isWide() {
        return typeInfo.getAttr("radio_names") != null;
    }

    @Override
    protected JComponent createWidget() {
        buttons.clear();
        choices.clear();
        group = new ButtonGroup();
        box = new JPanel(new GridBagLayout());
        box.setOpaque(false);
        rows = 0;
        for (GtValue choice : getDomain()) {
            JRadioButton b = new JRadioButton(getChoiceLabel(choice));
            b.setOpaque(false);
            b.setRequestFocusEnabled(false);
            b.setActionCommand(choice.getStringValue());
            b.addActionListener(e -> chosen(choice));
            group.add(b);
            buttons.add(b);
            choices.add(choice);
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 2 * rows++;
            c.anchor = GridBagConstraints.WEST;
            box.add(b, c);
        }
        rows *= 2;
        return box;
    }

    /** Shows a part of the form under the choice of the index (a radio panel's components). */
    public void addChoicePanel(int index, Component part) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = index < buttons.size() ? 2 * index + 1 : rows++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(0, 24, 4, 0);
        box.add(part, c);
        box.revalidate();
    }

    @Override
    public void reset() {
        GtValue sel = GtAttr.firstValue(attr);
        if (attr == null && buttons.stream().anyMatch(JRadioButton::isSelected)) {
            return; // data without this attribute: the choice shown stays
        }
        if (sel == null) {
            sel = typeInfo.getSingleValueForAttr("select");
            if (sel != null && indexOf(sel.getStringValue()) >= 0) {
                attr = new GtAttr(getLeafName(), sel.makeCopy()); // the choice the view selects is the value
            }
        }
        updating = true;
        try {
            group.clearSelection();
            int i = sel == null ? -1 : indexOf(sel.getStringValue());
            if (i >= 0) {
                buttons.get(i).setSelected(true);
            }
        } finally {
            updating = false;
        }
    }

    private int indexOf(String choice) {
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).getStringValue().equals(choice)) {
                return i;
            }
        }
        return -1;
    }

    private void chosen(GtValue choice) {
        if (updating) {
            return;
        }
        userChoosing = true;
        try {
            select(choice.getStringValue());
            fire(this, choice.getStringValue(), choice.getStringValue(), getAttr().getValueList()); // a click: the choice is the command
        } finally {
            userChoosing = false;
        }
    }

    /** The chosen choice, or null. */
    public String getSelected() {
        GtValue v = GtAttr.firstValue(attr);
        if (v == null) {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).isSelected()) {
                    return choices.get(i).getStringValue();
                }
            }
            return null;
        }
        return v.getStringValue();
    }

    @Override
    protected Object changedData() {
        return getSelected();
    }

    /** The chosen choice (also one the view's "select" shows before any was made), or null. */
    @Override
    public GtAttr getSelection() {
        String chosen = getSelected();
        return chosen == null ? null : new GtAttr(getLeafName(), new GtValue(chosen));
    }

    /** The choice shown is the value, also when the view's "select" chose it. */
    @Override
    public boolean hasValue() {
        return super.hasValue() || getSelected() != null;
    }

    @Override
    public GtAttr getAttr() {
        return super.hasValue() || getSelected() == null ? super.getAttr()
            : new GtAttr(getLeafName(), new GtValue(getSelected()));
    }

    /** Chooses the choice and reports it ("selectionChanged" with the choice as data). */
    public void select(String choice) {
        int i = indexOf(choice);
        if (i < 0) {
            return;
        }
        attr = new GtAttr(getLeafName(), new GtValue(choice));
        updating = true;
        try {
            buttons.get(i).setSelected(true);
        } finally {
            updating = false;
        }
        valueChanged("selectionChanged", choice);
    }

    @Override
    public void setSelection(GtAttr sel) {
        GtValue v = GtAttr.firstValue(sel);
        if (v != null) {
            select(v.getStringValue());
        }
    }

    /** True while the user makes a choice, and while one of the buttons has the focus. */
    @Override
    public boolean hasFocus() {
        if (userChoosing || super.hasFocus()) {
            return true;
        }
        for (JRadioButton b : buttons) {
            if (b.hasFocus()) {
                return true;
            }
        }
        return false;
    }

    /** "select" chooses, "disabled"/"enabled" list choices to turn off or on, "domain" rebuilds. */
    @Override
    public void updateMeta(GtAttrList changes) {
        super.updateMeta(changes);
        if (changes.getAttr("domain") != null || changes.getAttr("radio_names") != null) {
            String sel = getSelected();
            buildValue(typeInfo);
            if (sel != null && indexOf(sel) >= 0) {
                select(sel);
            }
        }
        GtValue select = changes.getSingleValueForAttr("select");
        if (select != null) {
            select(select.getStringValue());
        }
        enableChoices(changes.getValueListForAttr("disabled"), false);
        enableChoices(changes.getValueListForAttr("enabled"), true);
    }

    private void enableChoices(GtValueList list, boolean enabled) {
        if (list == null) {
            return;
        }
        for (GtValue v : list) {
            int i = indexOf(v.getStringValue());
            if (i >= 0) {
                buttons.get(i).setEnabled(enabled);
            }
        }
    }
}
