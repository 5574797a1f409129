// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.BrowseComboBoxGtAttrDisplay:
// an editable combo box of the choices of the domain with a browse button beside it; it browses as
// BrowseEditableListGtAttrDisplay does.
package COM.ralvarex.gwt.gtpanel.components;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValue;

public abstract class BrowseComboBoxGtAttrDisplay extends BrowseEditableListGtAttrDisplay {
    protected JComboBox<String> comboBox;

    /** The callback of a browse combo box display. */
    public static class BrowseComboBoxCallback extends BrowseEditableListGtAttrDisplay.BrowseCallback {
        public BrowseComboBoxCallback(BrowseComboBoxGtAttrDisplay attrDisplay) {
            super(attrDisplay);
        }
    }

    public BrowseComboBoxGtAttrDisplay() {
    }

    @Override
    public boolean isWide() {
        return false;
    }

    @Override
    protected JComponent createField() {
        comboBox = new JComboBox<>();
        comboBox.setEditable(true);
        comboBox.addActionListener(e -> {
            Object item = comboBox.getSelectedItem();
            typed(item == null ? "" : item.toString());
        });
        return comboBox;
    }

    @Override
    public JComponent getWidget() {
        return comboBox;
    }

    /** The chosen or typed text is the one value. */
    @Override
    protected void typed(String text) {
        if (updating) {
            return;
        }
        GtValue old = GtAttr.firstValue(attr);
        if (old != null && text.equals(old.getStringValue())) {
            return;
        }
        attr = new GtAttr(getLeafName(), getAttrType());
        if (!text.isEmpty()) {
            attr.addValue(valueOf(text));
        }
        valueChanged("dataChanged", text);
    }

    @Override
    public void reset() {
        if (comboBox == null) {
            return;
        }
        GtValue v = GtAttr.firstValue(attr);
        updating = true;
        try {
            comboBox.removeAllItems();
            for (GtValue choice : getDomain()) {
                comboBox.addItem(choice.getStringValue());
            }
            comboBox.setSelectedItem(v == null ? "" : textOf(v));
        } finally {
            updating = false;
        }
    }

    @Override
    protected void setEditable(boolean editable) {
        super.setEditable(editable);
        if (comboBox != null) {
            comboBox.setEnabled(editable && isEnabled());
        }
    }
}
