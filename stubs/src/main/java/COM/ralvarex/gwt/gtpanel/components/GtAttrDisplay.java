// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay: the base
// of the widgets a GtObjectPanel makes for the attributes of its view. A display shows one attribute
// (its name, from getName(), is the full attribute name, "page.field" for a field inside the
// attribute "page"), holds its value, and reports changes to the panel as GtActionEvents.
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.GtUtils;

public abstract class GtAttrDisplay extends JPanel {
    /** The panel the display belongs to (null while it stands alone). */
    protected GtObjectPanel panel;
    /** The description of the attribute: its view entry merged with its attr_desc entry. */
    protected GtAttrList typeInfo = new GtAttrList();
    /** The value shown; null for none. */
    protected GtAttr attr;
    protected boolean readOnly;
    /** Set while the display writes its own widgets, so that the widgets' listeners stay quiet. */
    protected boolean updating;
    private boolean modified;
    private JLabel label;
    private JComponent widget;
    private boolean flagRo;
    private boolean flagDisabled;
    /** Set while a text field of the display reports an edit (its text cannot change then). */
    private boolean notifying;
    /** Set when the display's focus was lost only for a while (its window left), until it comes back. */
    private boolean lostTemporarily;

    protected GtAttrDisplay() {
        super(new BorderLayout(6, 2));
        setOpaque(false);
    }

    /** Binds the display to its panel and attribute name, builds it and applies its flags. */
    public void init(GtObjectPanel owner, String attrName, GtAttrList info) {
        panel = owner;
        setName(attrName);
        buildValue(info);
        applyFlags();
    }

    /** Builds the widgets from the description (label, then the control). */
    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
        typeInfo = typeInfoList == null ? new GtAttrList() : typeInfoList;
        removeAll();
        String labelType = getInfo("label_type");
        if (hasOwnLabel() || (labelType != null && labelType.startsWith("label_skip"))) {
            label = null;
        } else {
            label = new JLabel(getDisplayName());
            add(label, isWide() || "label_top_banner".equals(labelType) ? BorderLayout.NORTH : BorderLayout.WEST);
        }
        widget = createWidget();
        if (widget != null) {
            add(widget, BorderLayout.CENTER);
            listenForFocus(widget);
        }
        reset();
    }

    /** The control of the display, made from typeInfo. */
    protected abstract JComponent createWidget();

    /** The control (text field, table, tree, ...) that the user works with, e.g. for tests. */
    public JComponent getWidget() {
        return widget;
    }

    /** Whether the control shows the display name itself (a check box), so no label is made. */
    protected boolean hasOwnLabel() {
        return false;
    }

    /** Whether the control takes the whole width (label above it) and grows with the panel. */
    public boolean isWide() {
        return false;
    }

    public GtAttrList getTypeInfo() {
        return typeInfo;
    }

    /** The value shown, named by the last part of the attribute name. */
    public GtAttr getAttr() {
        GtAttr a = attr == null ? new GtAttr(getLeafName(), getAttrType()) : attr.makeCopy();
        a.setName(getLeafName());
        return a;
    }

    /** The value for the panel's getObject: the whole value, or with selectedOnly the selection. */
    public GtAttr getValue(boolean selectedOnly) {
        return selectedOnly ? getSelection() : getAttr();
    }

    /** Shows the value and, when it differs from the value shown before, reports it as changed (modified, "dataChanged"). */
    public void setValue(GtAttr value) {
        GtValueList before = GtAttr.valuesOf(attr);
        showValue(value);
        if (!before.equals(GtAttr.valuesOf(attr))) {
            valueChanged("dataChanged", changedData());
        }
    }

    /**
     * The data of the "dataChanged" that a setValue fires and of "focusGained": none here (a text display gives its
     * text, as an edit does; a radio display its choice).
     */
    protected Object changedData() {
        return null;
    }

    /** Shows the value without reporting a change (the panel fills the display this way). */
    public void showValue(GtAttr value) {
        if (value == null) {
            attr = null;
        } else {
            attr = value.makeCopy();
            attr.setName(getLeafName());
            if (attr.getType() == GtValue.NONE) {
                attr.setType(getAttrType());
            }
        }
        boolean was = updating;
        updating = true;
        try {
            reset();
        } finally {
            updating = was;
        }
    }

    /** Whether the display holds a value (one was shown or entered), even one with no values. */
    public boolean hasValue() {
        return attr != null;
    }

    /** Shows the current value in the widgets again. */
    public void reset() {
    }

    public void setReadOnly() {
        readOnly = true;
        setEditable(false);
    }

    /** Turns read-only on (as setReadOnly) or off. */
    public void setReadOnlyState(boolean ro) {
        if (ro) {
            setReadOnly();
        } else {
            readOnly = false;
            setEditable(true);
        }
    }

    /** Makes the control editable or not; by default it is enabled or not. */
    protected void setEditable(boolean editable) {
        setChildrenEnabled(this, editable && isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setChildrenEnabled(this, enabled);
        if (enabled && readOnly) {
            setEditable(false);
        }
    }

    private static void setChildrenEnabled(Container c, boolean enabled) {
        for (Component child : c.getComponents()) {
            child.setEnabled(enabled);
            if (child instanceof Container && !(child instanceof GtAttrDisplay)) {
                setChildrenEnabled((Container) child, enabled);
            }
        }
    }

    /** The selection of the display as an attribute: a field's value, with no values when it is empty. */
    public GtAttr getSelection() {
        return getAttr();
    }

    /** Selects what the attribute names; by default it is shown as the value. */
    public void setSelection(GtAttr sel) {
        if (sel != null && !"clear_selection".equals(sel.getName())) {
            setValue(sel);
        }
    }

    public void clearSelection() {
    }

    /** Scrolls to the selection. */
    public void showSelection() {
    }

    /**
     * Takes changed keys of the description: each replaces the same key of typeInfo, then flags,
     * display_name and visible take effect; subclasses handle their own keys.
     */
    public void updateMeta(GtAttrList changes) {
        if (changes.getAttr("domain") != null && changes.getAttr("display_domain") == null) {
            typeInfo.removeAttr("display_domain");
        }
        for (GtAttr change : changes) {
            typeInfo.removeAttr(change.getName());
            typeInfo.addAttr(change.makeCopy());
        }
        if (changes.getAttr("flags") != null) {
            applyFlags();
        }
        if (changes.getAttr("display_name") != null && label != null) {
            label.setText(getDisplayName());
        }
        GtValue visible = changes.getSingleValueForAttr("visible");
        if (visible != null) {
            setVisible(visible.getBooleanValue());
        }
    }

    /**
     * Applies the flags of typeInfo: "ro", "disabled", "invisible". A flag that did not change leaves
     * the state that code set otherwise (setReadOnlyState, setEnabled) alone.
     */
    protected void applyFlags() {
        if (hasFlag("ro") != flagRo) {
            flagRo = !flagRo;
            setReadOnlyState(flagRo);
        }
        if (hasFlag("disabled") != flagDisabled) {
            flagDisabled = !flagDisabled;
            setEnabled(!flagDisabled);
        }
        setVisible(!hasFlag("invisible"));
    }

    public boolean hasFlag(String flag) {
        GtValueList flags = typeInfo.getValueListForAttr("flags");
        return flags != null && flags.contains(new GtValue(flag));
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean m) {
        modified = m;
    }

    /** The form panel the display belongs to (null while it stands alone). */
    public GtObjectPanel getObjectPanel() {
        return panel;
    }

    /** The panel got its service provider. */
    public void serviceProviderSet(ServiceProvider sp) {
    }

    /** The panel's service provider, for dialogs the display opens. */
    public ServiceProvider getServiceProvider() {
        return panel == null ? null : panel.getServiceProvider();
    }

    /**
     * Fires an event with this display's name to the panel's listeners and gives back the answer a
     * listener made with respond() (null without one).
     */
    public Object processGtActionEvent(Object source, String command, Object data) {
        GtActionEvent e = fire(source, command, data, null);
        return e == null ? null : e.getResponse();
    }

    /** Fires an event with this display's name; null when the display has no panel. */
    protected GtActionEvent fire(Object source, String command, Object data, GtValueList values) {
        if (panel == null) {
            return null;
        }
        return panel.fireGtActionEvent(new GtActionEvent(source, command, getName(), data, values), this);
    }

    /**
     * The user (or a setValue) changed the value: marks it modified and fires the command; a choice
     * ("selectionChanged") in a display flagged "keypress_events" fires "dataChanged" too.
     */
    protected void valueChanged(String command, Object data) {
        if (updating) {
            return;
        }
        modified = true;
        if (panel != null) {
            panel.setModified(true);
        }
        fire(this, command, data, getAttr().getValueList());
        if (command.equals("selectionChanged") && hasFlag("keypress_events")) {
            fire(this, "dataChanged", data, getAttr().getValueList());
        }
    }

    /**
     * "focusGained" when the focus comes into the display from elsewhere. Focus that only comes back after a
     * temporary loss (its window was left, e.g. for a dialog that has closed; or a popup menu held the keys through
     * the window's root pane, a loss that Java reports as permanent when the window was activated meanwhile), or
     * that moves within the display, is no new focus for it.
     */
    private void listenForFocus(Component c) {
        c.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                boolean back = lostTemporarily;
                lostTemporarily = false;
                Component from = e.getOppositeComponent();
                boolean within = from != null && SwingUtilities.isDescendingFrom(from, GtAttrDisplay.this);
                if (back || within || e.isTemporary()) {
                    return;
                }
                fire(GtAttrDisplay.this, "focusGained", changedData(), null);
            }

            @Override
            public void focusLost(FocusEvent e) {
                lostTemporarily = e.isTemporary() || e.getOppositeComponent() instanceof JRootPane;
            }
        });
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                listenForFocus(child);
            }
        }
    }

    /** Calls edited after each change of the text field's text (not while the display writes it). */
    protected void onEdit(JTextComponent field, Runnable edited) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
            }

            private void changed() {
                if (updating) {
                    return;
                }
                notifying = true;
                try {
                    edited.run();
                } finally {
                    notifying = false;
                }
            }
        });
    }

    /**
     * Writes the text into the field unless it already holds it; while the field reports an edit
     * the text is written right after.
     */
    protected void showText(JTextComponent field, String text) {
        if (text.equals(field.getText())) {
            return;
        }
        Runnable write = () -> {
            boolean was = updating;
            updating = true;
            try {
                field.setText(text);
                field.setCaretPosition(0);
            } finally {
                updating = was;
            }
        };
        if (notifying) {
            SwingUtilities.invokeLater(write);
        } else {
            write.run();
        }
    }

    /** The last part of the attribute name. */
    public String getLeafName() {
        String n = getName();
        return n == null ? null : n.substring(n.lastIndexOf('.') + 1);
    }

    public String getDisplayName() {
        String dn = getInfo("display_name");
        return dn != null ? dn : getLeafName();
    }

    /** The first value of a key of typeInfo as text, or null. */
    public String getInfo(String key) {
        GtValue v = typeInfo.getSingleValueForAttr(key);
        return v == null ? null : v.getStringValue();
    }

    /** The GtValue type code that the "type" of typeInfo names (a string by default). */
    public int getAttrType() {
        String type = getInfo("type");
        if (type == null) {
            return GtValue.STRING;
        }
        switch (type.toLowerCase()) {
            case "boolean": return GtValue.BOOLEAN;
            case "int": case "integer": case "number": return GtValue.INT;
            case "long": return GtValue.LONG;
            case "time": case "date": return GtValue.TIME;
            case "list": case "attrlist": case "struct": return GtValue.ATTRLIST;
            case "opaque": return GtValue.OPAQUE;
            default: return GtValue.STRING;
        }
    }

    /** The choices of the description ("domain"), or an empty list. */
    protected GtValueList getDomain() {
        GtValueList d = typeInfo.getValueListForAttr("domain");
        return d == null ? new GtValueList() : d;
    }

    /** The label of a choice: the entry of "display_domain" beside it in "domain", else its text (textOf, by the type). */
    protected String getChoiceLabel(GtValue choice) {
        GtValueList domain = getDomain();
        GtValueList labels = typeInfo.getValueListForAttr("display_domain");
        int i = domain.indexOf(choice);
        if (labels != null && i >= 0 && i < labels.size()) {
            return labels.valueAt(i).getStringValue();
        }
        return textOf(choice, getAttrType());
    }

    /** A value as the display shows it: times as date and time, others as their text. */
    public static String textOf(GtValue v) {
        if (v == null) {
            return "";
        }
        if (v.getType() == GtValue.TIME) {
            return GtUtils.dateTimeFormatter.format(new java.util.Date(v.getTimeValue() * 1000));
        }
        return v.toString();
    }

    /** A value as the display shows it, text in an attribute of type time read as a time (textOf). */
    protected String textOf(GtValue v, int type) {
        GtValue time = type == GtValue.TIME && v != null && v.getType() == GtValue.STRING
            ? getConvertedStringToTimeValue(v) : null;
        return textOf(time != null ? time : v);
    }

    /** Text typed for this attribute as a value of its type (text that does not parse stays text). */
    protected GtValue valueOf(String text) {
        switch (getAttrType()) {
            case GtValue.INT:
                try {
                    return new GtValue(Integer.parseInt(text.trim()));
                } catch (NumberFormatException e) {
                    return new GtValue(text);
                }
            case GtValue.LONG:
                try {
                    return new GtValue(Long.parseLong(text.trim()));
                } catch (NumberFormatException e) {
                    return new GtValue(text);
                }
            case GtValue.BOOLEAN:
                return new GtValue(Boolean.parseBoolean(text.trim()) || "yes".equalsIgnoreCase(text.trim()));
            case GtValue.TIME:
                GtValue t = getConvertedStringToTimeValue(new GtValue(text));
                return t != null ? t : new GtValue(text);
            default:
                return new GtValue(text);
        }
    }

    /** Adds to the attribute a value (valueOf) for each line of the text that is not blank, trimmed. */
    protected void addLines(GtAttr a, String text) {
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                a.addValue(valueOf(line.trim()));
            }
        }
    }

    /**
     * A date given as text ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or a number of
     * seconds) as a time value; a time value is given back as it is; null for other text.
     */
    public static GtValue getConvertedStringToTimeValue(GtValue val) {
        if (val == null || val.getType() == GtValue.TIME) {
            return val;
        }
        String s = val.getStringValue();
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (s.matches("\\d+")) {
            return GtValue.createGtValueTime(Long.parseLong(s));
        }
        for (String pattern : new String[] {GtUtils.DATE_TIME_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            try {
                return GtValue.createGtValueTime(f.parse(s).getTime() / 1000);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }
}
