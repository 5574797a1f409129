// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.BrowseTextGtAttrDisplay: a
// text field for one value with a browse button beside it; it browses as
// BrowseEditableListGtAttrDisplay does. "new_folder_allowed" in the description lets the browse
// dialog make new folders.
package COM.ralvarex.gwt.gtpanel.components;

import javax.swing.JComponent;
import javax.swing.JTextField;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;

public abstract class BrowseTextGtAttrDisplay extends BrowseEditableListGtAttrDisplay {
    protected boolean isNewFolderAllowed;
    protected JTextField textField;

    /** The callback of a browse text display. */
    public static class BrowseTextCallback extends BrowseEditableListGtAttrDisplay.BrowseCallback {
        public BrowseTextCallback(BrowseTextGtAttrDisplay attrDisplay) {
            super(attrDisplay);
        }
    }

    public BrowseTextGtAttrDisplay() {
    }

    @Override
    public boolean isWide() {
        return false;
    }

    @Override
    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
        GtValue allowed = typeInfoList == null ? null : typeInfoList.getSingleValueForAttr("new_folder_allowed");
        isNewFolderAllowed = allowed != null && allowed.getBooleanValue();
        super.buildValue(typeInfoList);
    }

    @Override
    protected JComponent createField() {
        textField = new JTextField(24);
        onEdit(textField, () -> typed(textField.getText()));
        return textField;
    }

    @Override
    public JComponent getWidget() {
        return textField;
    }

    /** The typed text is the one value. */
    @Override
    protected void typed(String text) {
        if (updating) {
            return;
        }
        attr = new COM.ralvarex.gst.GtAttr(getLeafName(), getAttrType());
        if (!text.isEmpty()) {
            attr.addValue(valueOf(text));
        }
        valueChanged("dataChanged", text);
    }

    @Override
    public void reset() {
        if (textField == null) {
            return;
        }
        GtValue v = COM.ralvarex.gst.GtAttr.firstValue(attr);
        showText(textField, v == null ? "" : textOf(v));
    }

    @Override
    protected void setEditable(boolean editable) {
        super.setEditable(editable);
        if (textField != null) {
            textField.setEditable(editable);
        }
    }
}
