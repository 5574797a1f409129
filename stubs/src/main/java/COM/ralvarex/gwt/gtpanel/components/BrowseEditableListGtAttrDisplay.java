// Stands in for the console host's class
// COM.ralvarex.gwt.gtpanel.components.BrowseEditableListGtAttrDisplay: a list of text values, one per
// line, with a browse button beside it ("browse_button_name", by default GtConstants.GTV_BROWSE).
//
// The button calls actionPerformed with its text as action command. Unless isBrowseSupported is false
// (then browseNotSupportedMsg is shown), that opens a modal dialog made from getDialogMeta() and
// getDialogInstance() whose events go to getBrowseCallback(). The callback hands the events of the
// dialog's form on to the display's panel with itself as source (the dialog's own OK/Cancel stay with
// it); on OK (unless vetoed) the callback's getValue() becomes the value, and after the dialog the
// display fires GtConstants.GTV_BROWSE.
// BrowseTextGtAttrDisplay and BrowseComboBoxGtAttrDisplay work the same way with another field.
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;

public abstract class BrowseEditableListGtAttrDisplay extends GtAttrDisplay implements ActionListener {
    protected String buttonText = GtConstants.GTV_BROWSE;
    protected boolean isBrowseSupported = true;
    protected String browseNotSupportedMsg = "Browsing is not supported here.";
    /** The browse dialog while it is (or was last) open. */
    public GwtDialog dialog;
    protected ServiceProvider provider;
    protected JTextArea textArea;
    protected JButton browseButton;

    /**
     * Takes the browse dialog's events: hands those of its form on to the display's panel (with this
     * callback as source; the dialog's own buttons stay with the dialog), and on OK, unless vetoed,
     * makes getValue() the display's value.
     */
    public static class BrowseCallback implements GtActionListener {
        protected GtAttrDisplay attrDisplay;
        private GtObjectPanel dialogPanel;

        public BrowseCallback(GtAttrDisplay attrDisplay) {
            this.attrDisplay = attrDisplay;
        }

        /** The panel of the browse dialog. */
        public GtObjectPanel getPanel() {
            if (dialogPanel == null && attrDisplay instanceof BrowseEditableListGtAttrDisplay) {
                GwtDialog d = ((BrowseEditableListGtAttrDisplay) attrDisplay).dialog;
                return d == null ? null : d.getPanel();
            }
            return dialogPanel;
        }

        /** The display's values (its value list). */
        public GtValueList getValues() {
            return attrDisplay.getAttr().getValueList();
        }

        public void gtActionPerformed(GtActionEvent e) {
            GtObjectPanel from = e.getSource() instanceof Component ? GtObjectPanel.getPanelOf((Component) e.getSource()) : null;
            if (from != null) {
                dialogPanel = from;
            }
            if (attrDisplay.panel != null && from != null) {
                GtActionEvent forwarded = new GtActionEvent(this, e.getCommand(), e.getName(), e.getData(), e.getValueList());
                attrDisplay.panel.fireGtActionEvent(forwarded, attrDisplay);
                if (forwarded.isCanceled()) {
                    e.cancelEvent();
                }
                if (forwarded.getResponse() != null) {
                    e.respond(forwarded.getResponse());
                }
            }
            if (GwtDialog.OK_BUTTON.equals(e.getCommand()) && !e.isCanceled()) {
                attrDisplay.setValue(getAttr());
            }
        }

        /** The value that stands for "everything" (e.g. "All"). */
        protected String getAllSelected() {
            return null;
        }

        /** The value picked in the dialog, lines separated by '\n'; by default the display's own. */
        protected String getValue() {
            StringBuilder sb = new StringBuilder();
            for (GtValue v : getValues() == null ? new GtValueList() : getValues()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(v.getStringValue());
            }
            return sb.toString();
        }

        /** getValue() as the display's attribute: a list display takes one value per line. */
        protected GtAttr getAttr() {
            GtAttr a = new GtAttr(attrDisplay.getLeafName(), attrDisplay.getAttrType());
            String v = getValue();
            if (v == null) {
                return a;
            }
            if (attrDisplay instanceof BrowseTextGtAttrDisplay || attrDisplay instanceof BrowseComboBoxGtAttrDisplay) {
                a.addValue(attrDisplay.valueOf(v));
                return a;
            }
            attrDisplay.addLines(a, v);
            return a;
        }
    }

    /** The callback of a browse list display. */
    public static class BrowseEditableListCallback extends BrowseCallback {
        public BrowseEditableListCallback(BrowseEditableListGtAttrDisplay attrDisplay) {
            super(attrDisplay);
        }
    }

    public BrowseEditableListGtAttrDisplay() {
    }

    @Override
    public boolean isWide() {
        return true;
    }

    @Override
    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
        GtValue name = typeInfoList == null ? null : typeInfoList.getSingleValueForAttr("browse_button_name");
        if (name != null && name.getStringValue() != null && !name.getStringValue().isEmpty()) {
            buttonText = name.getStringValue();
        }
        super.buildValue(typeInfoList);
        if (provider == null) {
            provider = getServiceProvider();
        }
        updateDialogMeta(typeInfo);
    }

    @Override
    protected JComponent createWidget() {
        JPanel p = new JPanel(new BorderLayout(4, 0));
        p.setOpaque(false);
        p.add(createField(), BorderLayout.CENTER);
        browseButton = new JButton(buttonText);
        browseButton.setName(buttonText);
        browseButton.setActionCommand(buttonText);
        browseButton.addActionListener(this);
        JPanel east = new JPanel(new BorderLayout());
        east.setOpaque(false);
        east.add(browseButton, BorderLayout.NORTH);
        p.add(east, BorderLayout.EAST);
        return p;
    }

    /** The field beside the button; a list takes a text area with one value per line. */
    protected JComponent createField() {
        textArea = new JTextArea(4, 30);
        onEdit(textArea, () -> typed(textArea.getText()));
        return new JScrollPane(textArea);
    }

    @Override
    public JComponent getWidget() {
        return textArea;
    }

    /** The user typed the text: it becomes the value (a list takes a value per line). */
    protected void typed(String text) {
        if (updating || !textArea.isEditable()) {
            return;
        }
        GtAttr a = new GtAttr(getLeafName(), getAttrType());
        addLines(a, text);
        attr = a;
        valueChanged("dataChanged", text);
    }

    /** Shows the values, one per line. */
    @Override
    public void reset() {
        if (textArea == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (GtValue v : GtAttr.valuesOf(getAttr())) {
            sb.append(textOf(v)).append('\n');
        }
        showText(textArea, sb.toString());
    }

    @Override
    protected void setEditable(boolean editable) {
        if (textArea != null) {
            textArea.setEditable(editable);
        }
        if (browseButton != null) {
            browseButton.setEnabled(editable && isEnabled());
        }
    }

    @Override
    public void serviceProviderSet(ServiceProvider sp) {
        provider = sp;
    }

    /** The browse button: opens the browse dialog (see the head of the file). */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == null || !e.getActionCommand().equals(buttonText)) {
            return;
        }
        if (provider == null) {
            provider = getServiceProvider();
        }
        if (!isBrowseSupported) {
            GwtDialog.messageDialog(provider, browseNotSupportedMsg);
            return;
        }
        GtValue title = typeInfo.getSingleValueForAttr("browse_title");
        dialog = new GwtDialog(provider, title == null ? getDisplayName() : title.getStringValue(), true, null,
            GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON, getBrowseCallback(),
            getDialogMeta(), getDialogInstance());
        dialog.show();
        if (GwtDialog.OK_BUTTON.equals(dialog.getResult())) {
            processGtActionEvent(this, GtConstants.GTV_BROWSE, getAttr());
        }
    }

    /** The instance of the browse dialog. */
    protected abstract GtObject getDialogInstance();

    /** The view of the browse dialog. */
    protected abstract GtObject getDialogMeta();

    /** Takes the description when the display is built (to make the dialog's view from it). */
    protected abstract void updateDialogMeta(GtAttrList typeInfoList);

    /** The listener of the browse dialog. */
    protected abstract BrowseCallback getBrowseCallback();

    /** A hook for the value the dialog's tree shows; nothing by default. */
    protected void updateTreeInstance(Object obj) {
    }
}
