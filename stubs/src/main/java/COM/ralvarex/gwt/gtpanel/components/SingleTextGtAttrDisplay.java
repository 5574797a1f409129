// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.SingleTextGtAttrDisplay:
// a text field for one value ("SingleText"; "PasswordText" hides the text), or a text area ("MultiText"
// for one value with line breaks, "EditableList" for one value per line, "HTML" a page shown from its HTML text).
//
// Each edit fires "dataChanged". Enter or leaving the field fires "dataChanging" with the text as
// data (a listener may respond with other text, which replaces it), then "dataSet". An HTML page is
// shown, not entered: the text the code sets reports no change.
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValue;

public class SingleTextGtAttrDisplay extends GtAttrDisplay {
    protected JTextComponent text;
    /** The text when "dataSet" was last fired. */
    private String setText = "";

    public SingleTextGtAttrDisplay() {
    }

    @Override
    protected JComponent createWidget() {
        String control = getInfo("control");
        if ("MultiText".equals(control) || "EditableList".equals(control)) {
            int rows = 4;
            try {
                rows = Integer.parseInt(getInfo("rows"));
            } catch (NumberFormatException e) {
                // default
            }
            JTextArea area = new JTextArea(rows, 30);
            text = area;
        } else if ("HTML".equals(control)) {
            JEditorPane page = new JEditorPane("text/html", "");
            page.setEditable(false);
            text = page;
        } else if ("PasswordText".equals(control)) {
            text = new JPasswordField(20);
        } else {
            text = new JTextField(20);
            ((JTextField) text).addActionListener(e -> textSet());
        }
        onEdit(text, () -> edited());
        text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                textSet();
            }
        });
        return text instanceof JTextArea || text instanceof JEditorPane ? new JScrollPane(text) : text;
    }

    @Override
    public JComponent getWidget() {
        return text;
    }

    @Override
    public boolean isWide() {
        return text instanceof JTextArea || text instanceof JEditorPane;
    }

    @Override
    public void setValue(GtAttr value) {
        if ("HTML".equals(getInfo("control"))) {
            showValue(value);
        } else {
            super.setValue(value);
        }
    }

    @Override
    protected Object changedData() {
        return text.getText();
    }

    private boolean isList() {
        return "EditableList".equals(getInfo("control"));
    }

    @Override
    public void reset() {
        if (text == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int lines = 0;
        for (GtValue v : GtAttr.valuesOf(attr)) {
            if (lines++ > 0) { // a line a value, an empty one too
                sb.append('\n');
            }
            sb.append(textOf(v, getAttrType()));
        }
        showText(text, sb.toString());
        setText = sb.toString();
    }

    /** Takes the text as the value. */
    private void edited() {
        GtAttr a = new GtAttr(getLeafName(), getAttrType());
        String s = text.getText();
        if (isList()) {
            addLines(a, s);
        } else if (!s.isEmpty() || getAttrType() == GtValue.STRING) {
            a.addValue(valueOf(s));
        }
        attr = a;
        valueChanged("dataChanged", s);
    }

    /** The user is done with the text: "dataChanging" (a listener may correct it), then "dataSet". */
    private void textSet() {
        if (updating || text.getText().equals(setText)) {
            return;
        }
        Object answer = processGtActionEvent(this, "dataChanging", text.getText());
        if (answer instanceof String && !answer.equals(text.getText())) {
            text.setText((String) answer);
        }
        setText = text.getText();
        processGtActionEvent(this, "dataSet", setText);
    }

    @Override
    protected void setEditable(boolean editable) {
        if (text != null) {
            text.setEditable(editable);
        }
    }

    /** Selects the whole text and puts the focus into the field. */
    public void highlightText() {
        text.selectAll();
        text.requestFocusInWindow();
    }
}
