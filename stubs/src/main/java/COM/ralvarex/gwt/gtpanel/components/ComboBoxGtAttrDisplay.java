// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.ComboBoxGtAttrDisplay: a
// combo box of the choices of the domain ("display_domain" gives their labels); with "editable" true (or that flag, or
// the flag "auto_complete" of a host name field) other text may be typed. Choosing fires "selectionChanged" with the
// choice as data; typed text fires "dataChanging" (a listener may respond with other text), "dataSet" and
// "editingCompleted" when taken (Return, leaving the field, a press of a dialog's button); with the flag
// "data_set_events" a choice fires "dataSet" too. A "select" in the description is the value until one is shown;
// else, without a value, a combo box that is not editable takes its first choice, and one that is takes the first of
// the choices that code sends it (updateMeta), unless it completes host names; a first choice taken in place of a value
// that new choices lack counts as changed. A value that is no choice but reads as one (its label) is that choice. With
// the flag "keypress_events" each edit of the text in the editor makes that text the value and fires "dataChanged" with
// it (the events of typed text come when it is taken as above); a host name typed in full is chosen as from the list.
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

public class ComboBoxGtAttrDisplay extends GtAttrDisplay {
    private JComboBox<Choice> combo;
    /** The entry last shown or chosen as the value. */
    private Object chosenItem;

    /** An entry of the combo box: a value and its label. */
    private final class Choice {
        final GtValue value;

        Choice(GtValue value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return getChoiceLabel(value);
        }
    }

    public ComboBoxGtAttrDisplay() {
    }

    @Override
    protected JComponent createWidget() {
        combo = new JComboBox<>();
        combo.setEditable(isTypeable());
        combo.addActionListener(e -> {
            if ("comboBoxEdited".equals(e.getActionCommand())) {
                typed();
            } else {
                chosen();
            }
        });
        if (combo.getEditor().getEditorComponent() instanceof JTextComponent) {
            onEdit((JTextComponent) combo.getEditor().getEditorComponent(), this::edited);
        }
        return combo;
    }

    @Override
    public JComponent getWidget() {
        return combo;
    }

    @Override
    public void reset() {
        updating = true;
        try {
            combo.removeAllItems();
            if (attr == null && typeInfo.getAttr("select") != null) {
                attr = new GtAttr(getLeafName(), typeInfo.getSingleValueForAttr("select").makeCopy()); // as the view selects
            } else if (GtAttr.firstValue(attr) == null && !combo.isEditable() && !getDomain().isEmpty()) {
                attr = new GtAttr(getLeafName(), getDomain().valueAt(0).makeCopy());
            }
            GtValue current = GtAttr.firstValue(attr);
            boolean found = false;
            for (GtValue choice : getDomain()) {
                combo.addItem(new Choice(choice));
                found |= choice.equals(current);
            }
            for (int i = 0; current != null && !found && i < combo.getItemCount(); i++) {
                if (combo.getItemAt(i).toString().equals(textOf(current, getAttrType()))) {
                    current = combo.getItemAt(i).value; // a value that reads as a choice is that choice
                    attr = new GtAttr(getLeafName(), current.makeCopy());
                    found = true;
                }
            }
            if (current != null && !found) {
                combo.insertItemAt(new Choice(current), 0);
            }
            combo.setSelectedIndex(-1);
            for (int i = 0; current != null && i < combo.getItemCount(); i++) {
                if (combo.getItemAt(i).value.equals(current)) {
                    combo.setSelectedIndex(i);
                }
            }
            chosenItem = combo.getSelectedItem();
        } finally {
            updating = false;
        }
    }

    private void chosen() {
        if (updating) {
            return;
        }
        Object item = combo.getSelectedItem();
        if (!(item instanceof Choice)) {
            return;
        }
        GtValue v = ((Choice) item).value;
        if (item == chosenItem && v.equals(GtAttr.firstValue(attr))) {
            return;
        }
        chosenItem = item;
        attr = new GtAttr(getLeafName(), v.makeCopy());
        valueChanged("selectionChanged", v.getStringValue());
        if (hasFlag("data_set_events")) {
            processGtActionEvent(this, "dataSet", v.getStringValue());
        }
    }

    /**
     * An edit of the editor's text, when flagged "keypress_events": the text (a choice's value) becomes the value, then
     * "dataChanged" with it; with "auto_complete", typed text that is a choice's is chosen, as a choice of the list is.
     */
    private void edited() {
        if (!combo.isEditable() || !hasFlag("keypress_events")) {
            return;
        }
        Object item = combo.getEditor().getItem();
        String text = item instanceof Choice ? ((Choice) item).value.getStringValue() : item == null ? "" : item.toString();
        attr = new GtAttr(getLeafName(), valueOfText(text));
        if (hasFlag("auto_complete") && item != combo.getSelectedItem()) {
            for (int i = 0; i < combo.getItemCount(); i++) {
                Choice choice = combo.getItemAt(i);
                if (choice.value.equals(GtAttr.firstValue(attr)) && getDomain().contains(choice.value)) {
                    SwingUtilities.invokeLater(() -> combo.setSelectedItem(choice)); // once the editor has told its edit
                }
            }
        }
        processGtActionEvent(this, "dataChanged", text);
    }

    private void typed() {
        if (updating) {
            return;
        }
        Object item = combo.getEditor().getItem();
        if (item instanceof Choice) {
            chosen();
            return;
        }
        String text = item == null ? "" : item.toString();
        Object answer = processGtActionEvent(this, "dataChanging", text);
        if (answer instanceof String) {
            text = (String) answer;
        }
        setText(text);
        processGtActionEvent(this, "dataSet", text);
        processGtActionEvent(this, "editingCompleted", text);
    }

    /**
     * Takes text typed into the editor that neither Return nor leaving the field took yet (a button of the dialog was
     * pressed), as typed.
     */
    public void takeTypedText() {
        Object item = combo.isEditable() ? combo.getEditor().getItem() : null;
        Object taken = combo.getSelectedItem();
        String shown = taken == null ? "" : taken.toString();
        if (item != null && !(item instanceof Choice) && !item.toString().equals(shown)) {
            typed();
        }
    }

    public boolean isEditable() {
        return combo.isEditable();
    }

    public boolean editorHasFocus() {
        Component editor = combo.getEditor().getEditorComponent();
        return editor != null && editor.hasFocus();
    }

    /** Puts the text in as the value (a choice when one has that text) and reports the change. */
    public void setText(String text) {
        attr = new GtAttr(getLeafName(), valueOfText(text));
        reset();
        valueChanged("selectionChanged", text);
    }

    /** Text as a value: the choice that has that text, else the text as a value of the type. */
    private GtValue valueOfText(String text) {
        GtValue v = valueOf(text);
        for (GtValue choice : getDomain()) {
            if (choice.getStringValue().equals(text)) {
                v = choice.makeCopy();
            }
        }
        return v;
    }

    @Override
    protected void setEditable(boolean editable) {
        combo.setEnabled(editable && isEnabled());
    }

    /** A new "domain" replaces the choices and drops a choice that it lacks. */
    @Override
    public void updateMeta(GtAttrList changes) {
        super.updateMeta(changes);
        if (changes.getAttr("domain") != null || changes.getAttr("display_domain") != null) {
            GtValueList domain = getDomain();
            GtValue current = GtAttr.firstValue(attr);
            if (current != null && !domain.contains(current)) {
                attr = null;
            }
            if (attr == null && isTypeable() && !hasFlag("auto_complete") && !domain.isEmpty()) {
                attr = new GtAttr(getLeafName(), domain.valueAt(0).makeCopy()); // code's choices: the first shows
            }
            reset();
            if (current != null && attr != null && !current.equals(GtAttr.firstValue(attr))) {
                setModified(true); // the choice shown in place of the dropped value is a change to keep
            }
        }
        if (changes.getAttr("editable") != null || changes.getAttr("flags") != null) {
            combo.setEditable(isTypeable());
        }
    }

    /** Whether other text may be typed: "editable" true, or the flag "editable" or "auto_complete". */
    private boolean isTypeable() {
        GtValue editable = typeInfo.getSingleValueForAttr("editable");
        GtValueList flags = typeInfo.getValueListForAttr("flags");
        return editable != null && editable.getBooleanValue() || flags != null && (flags.contains(new GtValue("editable"))
            || flags.contains(new GtValue("auto_complete")));
    }
}
