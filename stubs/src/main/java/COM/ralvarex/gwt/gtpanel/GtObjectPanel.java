// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.GtObjectPanel: a form built from a
// view (meta) and filled from a data object (instance).
//
// The view: meta attribute "display_desc" -> "attribute_display", the description of the whole form.
// A description holds its parts in "components" (each value an attribute list: part name -> part
// description; several lists stand one below the other; a radio panel has one such value per choice), and
// may hold a part directly as a key whose value describes a control (e.g. "table_display"); a table without
// its own "components" then takes the holder's "components" as its column descriptions. A part description with
//   - "ornament": Button (a click fires its display_name, else the part name, as command, the part name as name;
//     it shows the display_name, else the "text"), Comment or Image
//     ("text"), Filler;
//   - "control": an attribute display: Table, Tree, ComboBox, RadioButton, CheckBox, CheckBoxList,
//     SingleText, PasswordText, MultiText, EditableList, Time, CalendarField, Calendar, DateRange, Map, ProgressBar,
//     or a class of its own: "custom_package" + "." + control + "GtAttrDisplay" (or a class name);
//     "radio_names" alone makes a RadioButton too (a radio panel; one without a "type" that holds parts
//     under its choices is a pane: getAttr and getSelection give its choice, getObject leaves it out);
//   - neither: a panel holding its own parts. "panel_type" "docking_pane" shows them as dockable frames,
//     "card" one at a time (showCard, "select"), "tab" (or "tab_names", their titles) as tabs, a change
//     firing "tabChange" with the title as data (a listener that cancels it and responds a title sends the
//     tabs back to that tab; shownTabs gives the part each shows, and each radio button's choice); "label_type"
//     group_box... draws a titled box.
// Each part's description is merged with the entry of its name in the meta's "attr_desc" (type, domain,
// display_name ...). Flags: "ro", "disabled", "invisible".
//
// A part's name is its attribute name. "a.b" names attribute b inside the attribute-list value of the
// instance's attribute a: getAttr/getSelection give it wrapped as a -> {b} and setAttr/setSelection
// take it so or as b alone. Each part (display, button, panel) has its name as Component name.
//
// Events go to the listeners added with addGtActionListener(attrName, listener): a null attrName takes
// every event, another those whose name is attrName or that come from inside the part attrName. A
// listener added gets "info_signed_on" from each table, tree, combo box, calendar, map, docking panel and
// the whole form, then each docking frame's state (resetMeta sends "info_signed_off" for the old ones,
// "info_signed_on" and the frame states for the new).
// The details pane's own listeners (the node's details actions, marked by keepGtActionListeners) stay when the
// plug-in removes all listeners.
package COM.ralvarex.gwt.gtpanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GDockingPanel;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.components.mapping.GMapGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.CalendarFieldGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.CalendarGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.CheckBoxGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.ComboBoxGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.CommentGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.DateRangeGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.ProgressBarGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.RadioButtonGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.SingleTextGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TreeGtAttrDisplay;
import COM.ralvarex.util.Debug;

public class GtObjectPanel extends JPanel {

    /** getObject could not take a value from a display (the cause says why). */
    public static class GetObjectException extends RuntimeException {
        public GetObjectException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static final Map<String, Class<? extends GtAttrDisplay>> CONTROLS = new HashMap<>();
    static {
        CONTROLS.put("Table", TableGtAttrDisplay.class);
        CONTROLS.put("Tree", TreeGtAttrDisplay.class);
        CONTROLS.put("ComboBox", ComboBoxGtAttrDisplay.class);
        CONTROLS.put("RadioButton", RadioButtonGtAttrDisplay.class);
        CONTROLS.put("CheckBox", CheckBoxGtAttrDisplay.class);
        CONTROLS.put("CheckBoxList", CheckBoxGtAttrDisplay.class);
        CONTROLS.put("SingleText", SingleTextGtAttrDisplay.class);
        CONTROLS.put("PasswordText", SingleTextGtAttrDisplay.class);
        CONTROLS.put("MultiText", SingleTextGtAttrDisplay.class);
        CONTROLS.put("HTML", SingleTextGtAttrDisplay.class);
        CONTROLS.put("EditableList", SingleTextGtAttrDisplay.class);
        CONTROLS.put("Time", CalendarFieldGtAttrDisplay.class);
        CONTROLS.put("CalendarField", CalendarFieldGtAttrDisplay.class);
        CONTROLS.put("Calendar", CalendarGtAttrDisplay.class);
        CONTROLS.put("DateRange", DateRangeGtAttrDisplay.class);
        CONTROLS.put("Map", GMapGtAttrDisplay.class);
        CONTROLS.put("ProgressBar", ProgressBarGtAttrDisplay.class);
    }

    private GtObject meta;
    private GtObject instance = new GtObject();
    private ServiceProvider provider;
    private final String preferencesKey;
    private final Map<String, GtAttrDisplay> displays = new LinkedHashMap<>();
    private final Map<String, Component> parts = new LinkedHashMap<>();
    private final Map<String, GtAttrList> descriptions = new HashMap<>();
    private final Map<String, JPanel> cardPanels = new HashMap<>();
    private final Map<String, JTabbedPane> tabPanels = new HashMap<>();
    private final List<Component> signOns = new ArrayList<>();
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();
    private final List<Object[]> keptListeners = new ArrayList<>();
    private GtAttrListPanel root;
    private boolean modified;
    /** The table that told its selection ("selectionChanged") last; whether data shown since kept all its rows, untold. */
    private String selectingTable;
    private boolean selectionUntold;

    public GtObjectPanel(GtObject meta, GtObject instance) {
        this(meta, null, null);
        displayObject(instance);
    }

    /** A form with no data yet, whose parts keep their layout under the preference key. */
    public GtObjectPanel(GtObject meta, ServiceProvider sp, String preferencesKey) {
        super(new BorderLayout());
        this.provider = sp;
        this.preferencesKey = preferencesKey;
        this.meta = meta == null ? new GtObject() : meta.makeCopy();
        build();
    }

    // ---------------------------------------------------------------- building

    private void build() {
        removeAll();
        displays.clear();
        parts.clear();
        descriptions.clear();
        cardPanels.clear();
        tabPanels.clear();
        signOns.clear();
        GtAttrList ad = attributeDisplay(meta);
        root = new GtAttrListPanel();
        root.setName("attribute_display");
        descriptions.put("attribute_display", ad);
        fill(root, "attribute_display", ad);
        if (!"docking_pane".equals(text(ad, "panel_type"))) {
            signOns.add(0, root); // before its parts; a docking pane signs on for the whole form itself
        }
        add(root, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    private static GtAttrList attributeDisplay(GtObject m) {
        GtAttrList ad = Util.attributeDisplay(m);
        return ad == null ? new GtAttrList() : ad;
    }

    private static boolean isControl(GtAttrList desc) {
        return desc.getAttr("control") != null || desc.getAttr("ornament") != null || desc.getAttr("radio_names") != null;
    }

    private static String text(GtAttrList desc, String key) {
        GtValue v = desc == null ? null : desc.getSingleValueForAttr(key);
        return v == null ? null : v.getStringValue();
    }

    /** The parts a description holds, by name (see the head of the file). */
    private static Map<String, GtAttrList> children(GtAttrList desc) {
        Map<String, GtAttrList> children = new LinkedHashMap<>();
        GtValueList components = desc.getValueListForAttr("components");
        boolean columnsTaken = false;
        for (GtAttr a : desc) {
            GtValue v = GtAttr.firstValue(a);
            GtAttrList part = v == null ? null : v.getAttrListValue();
            if (!"components".equals(a.getName()) && part != null && isControl(part)) {
                if ("Table".equals(text(part, "control")) && part.getAttr("components") == null
                    && components != null && !components.isEmpty()) {
                    part = part.makeCopy();
                    part.addAttr(new GtAttr("components", components.valueAt(0).makeCopy()));
                    columnsTaken = true;
                }
                children.put(a.getName(), part);
            }
        }
        if (columnsTaken) {
            return children;
        }
        for (int i = 0; components != null && i < components.size(); i++) {
            GtAttrList al = components.valueAt(i).getAttrListValue();
            for (GtAttr a : al == null ? new GtAttrList() : al) {
                GtValue v = GtAttr.firstValue(a);
                if (v != null && v.getAttrListValue() != null) {
                    children.put(a.getName(), v.getAttrListValue());
                }
            }
        }
        return children;
    }

    /** The first part of each "components" list after the first: the parts of a list of their own begin there. */
    private static List<String> listStarts(GtAttrList desc) {
        List<String> starts = new ArrayList<>();
        GtValueList components = desc.getValueListForAttr("components");
        for (int i = 1; components != null && i < components.size(); i++) {
            GtAttrList al = components.valueAt(i).getAttrListValue();
            if (al != null && !al.isEmpty()) {
                starts.add(al.get(0).getName());
            }
        }
        return starts;
    }

    /** Puts the parts of the description into the panel, as its panel_type asks. */
    private void fill(GtAttrListPanel target, String name, GtAttrList desc) {
        String type = text(desc, "panel_type");
        Map<String, GtAttrList> children = children(desc);
        if ("docking_pane".equals(type)) {
            GDockingPanel dock = new GDockingPanel(this, name, preferencesKey);
            GtValueList keys = desc.getValueListForAttr("docking_keys");
            GtValueList titles = desc.getValueListForAttr("docking_titles");
            for (Map.Entry<String, GtAttrList> c : children.entrySet()) {
                int i = keys == null ? -1 : keys.indexOf(new GtValue(c.getKey()));
                String title = titles != null && i >= 0 && i < titles.size() ? titles.valueAt(i).getStringValue()
                    : text(c.getValue(), "display_name");
                dock.addFrame(c.getKey(), title, buildPart(c.getKey(), c.getValue()));
            }
            dock.loadFrames();
            signOns.add(dock);
            target.addPart(dock, null, true);
        } else if ("card".equals(type) || "cards".equals(type)) {
            JPanel cards = new JPanel(new CardLayout());
            cards.setOpaque(false);
            for (Map.Entry<String, GtAttrList> c : children.entrySet()) {
                Component part = buildPart(c.getKey(), c.getValue());
                if (part instanceof GtAttrDisplay) { // a control as a card: laid out as a row, not stretched over the card
                    GtAttrListPanel row = new GtAttrListPanel();
                    row.addPart(part, c.getValue(), ((GtAttrDisplay) part).isWide());
                    part = row;
                }
                cards.add(part, c.getKey());
            }
            cardPanels.put(name, cards);
            target.addPart(cards, null, true);
            String select = text(desc, "select");
            if (select != null) {
                ((CardLayout) cards.getLayout()).show(cards, select);
            }
        } else if ("tab".equals(type) || "tabs".equals(type) || desc.getAttr("tab_names") != null) {
            JTabbedPane tabs = new JTabbedPane();
            GtValueList titles = desc.getValueListForAttr("tab_names");
            for (Map.Entry<String, GtAttrList> c : children.entrySet()) {
                int i = tabs.getTabCount();
                String title = titles != null && i < titles.size() ? titles.valueAt(i).getStringValue() : text(c.getValue(), "display_name");
                tabs.addTab(title == null ? c.getKey() : title, buildPart(c.getKey(), c.getValue()));
            }
            tabs.addChangeListener(e -> {
                int i = tabs.getSelectedIndex();
                String tab = i < 0 ? null : tabs.getTitleAt(i);
                GtActionEvent change = fireGtActionEvent(new GtActionEvent(tabs, "tabChange", name, tab), tabs);
                int back = change.isCanceled() && change.getResponse() instanceof String
                    ? tabs.indexOfTab((String) change.getResponse()) : -1;
                if (back >= 0 && back != i) {
                    tabs.setSelectedIndex(back); // a refused change goes back to the tab named
                }
            });
            tabPanels.put(name, tabs);
            target.addPart(tabs, null, true);
        } else {
            List<String> listStarts = listStarts(desc);
            for (Map.Entry<String, GtAttrList> c : children.entrySet()) {
                if (listStarts.contains(c.getKey())) {
                    target.startList();
                }
                Component part = buildPart(c.getKey(), c.getValue());
                boolean wide = part instanceof GtAttrDisplay ? ((GtAttrDisplay) part).isWide() : part instanceof GtAttrListPanel;
                target.addPart(part, c.getValue(), wide);
            }
        }
    }

    /** Makes the part of the name from its description and registers it. */
    private Component buildPart(String name, GtAttrList desc) {
        GtAttrList info = typeInfo(name, desc);
        descriptions.put(name, info);
        Component part;
        String ornament = text(info, "ornament");
        if (ornament != null) {
            part = buildOrnament(name, ornament, info);
        } else if (isControl(info) || info.getAttr("type") != null && info.getAttr("components") == null) {
            GtAttrDisplay d = makeDisplay(info);
            d.init(this, name, info);
            displays.put(name, d);
            if (d instanceof TableGtAttrDisplay) {
                String title = text(info, "title");
                if (title != null) {
                    ((TableGtAttrDisplay) d).setTableTitle(title);
                }
            }
            if (d instanceof TableGtAttrDisplay || d instanceof TreeGtAttrDisplay || d instanceof ComboBoxGtAttrDisplay
                || d instanceof CalendarGtAttrDisplay || d instanceof GMapGtAttrDisplay) {
                signOns.add(d);
            }
            if (d instanceof RadioButtonGtAttrDisplay) {
                GtValueList choices = info.getValueListForAttr("components");
                for (int i = 0; choices != null && i < choices.size(); i++) {
                    GtAttrList al = new GtAttrList(new GtAttr("components", choices.valueAt(i)));
                    GtAttrListPanel choicePart = new GtAttrListPanel();
                    fill(choicePart, name, al);
                    ((RadioButtonGtAttrDisplay) d).addChoicePanel(i, choicePart);
                }
            }
            part = d;
        } else {
            GtAttrListPanel p = new GtAttrListPanel();
            p.setName(name);
            String labelType = text(info, "label_type");
            String title = text(info, "display_name");
            if (labelType != null && labelType.startsWith("group_box")) {
                p.setBorder(BorderFactory.createTitledBorder(title == null ? "" : title));
            }
            fill(p, name, info);
            part = p;
        }
        parts.put(name, part);
        applyFlags(part, info);
        return part;
    }

    /** The description merged with the part's entry in the meta's "attr_desc" (the view wins). */
    private GtAttrList typeInfo(String name, GtAttrList desc) {
        GtValue ad = meta.getAttrList().getSingleValueForAttr("attr_desc");
        GtAttrList attrDesc = ad == null ? null : ad.getAttrListValue();
        GtValue entry = attrDesc == null ? null : attrDesc.getSingleValueForAttr(name);
        if (entry == null && attrDesc != null) {
            entry = attrDesc.getSingleValueForAttr(leafName(name));
        }
        if (entry == null && attrDesc != null && name.indexOf('.') > 0) {
            entry = nestedDesc(attrDesc, name);
        }
        if (entry == null || entry.getAttrListValue() == null) {
            return desc;
        }
        for (GtAttr a : entry.getAttrListValue()) {
            if (desc.getAttr(a.getName()) == null) {
                desc.addAttr(a.makeCopy());
            }
        }
        return desc;
    }

    /** The entry of "a.b" in attr_desc / a / attr_desc, or null. */
    private static GtValue nestedDesc(GtAttrList attrDesc, String name) {
        int dot = name.indexOf('.');
        GtValue outer = attrDesc.getSingleValueForAttr(name.substring(0, dot));
        GtValue inner = outer == null || outer.getAttrListValue() == null ? null
            : outer.getAttrListValue().getSingleValueForAttr("attr_desc");
        return inner == null || inner.getAttrListValue() == null ? null
            : inner.getAttrListValue().getSingleValueForAttr(name.substring(dot + 1));
    }

    private Component buildOrnament(String name, String ornament, GtAttrList info) {
        String label = text(info, "display_name");
        switch (ornament) {
            case "Button":
                String shown = label != null ? label : text(info, "text");
                ButtonGtOrnamentDisplay b = new ButtonGtOrnamentDisplay(name, shown == null ? name : shown);
                b.setActionCommand(label == null ? name : label);
                b.addActionListener(e -> fireGtActionEvent(new GtActionEvent(b, b.getActionCommand(), name, null), b));
                return b;
            case "Filler":
                JPanel filler = new JPanel();
                filler.setOpaque(false);
                filler.setName(name);
                return filler;
            default:
                String t = text(info, "text");
                return new CommentGtOrnamentDisplay(name, t != null ? t : label != null ? label : "");
        }
    }

    /** The display the description asks for (see the head of the file); a text field if none fits. */
    private GtAttrDisplay makeDisplay(GtAttrList info) {
        String control = text(info, "control");
        String pkg = text(info, "custom_package");
        String cls = null;
        if (control == null) {
            return info.getAttr("radio_names") != null ? new RadioButtonGtAttrDisplay() : new SingleTextGtAttrDisplay();
        }
        if (pkg != null) {
            cls = (pkg.endsWith(".") ? pkg : pkg + ".") + control + "GtAttrDisplay";
        } else if (control.indexOf('.') > 0) {
            cls = control;
        } else if (CONTROLS.containsKey(control)) {
            try {
                return CONTROLS.get(control).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else {
            cls = GtAttrDisplay.class.getPackage().getName() + "." + control + "GtAttrDisplay";
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> c = Class.forName(cls, true, loader != null ? loader : getClass().getClassLoader());
            return (GtAttrDisplay) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Debug.println(0, "Control " + cls + " cannot be made, a text field is shown: " + e);
            return new SingleTextGtAttrDisplay();
        }
    }

    /** Applies the flags of the description to a part that is no display (displays do their own). */
    private static void applyFlags(Component part, GtAttrList info) {
        if (part instanceof GtAttrDisplay) {
            return;
        }
        GtValueList flags = info.getValueListForAttr("flags");
        part.setVisible(flags == null || !flags.contains(new GtValue("invisible")));
        boolean off = flags != null && (flags.contains(new GtValue("disabled")) || flags.contains(new GtValue("ro")));
        if (part instanceof ButtonGtOrnamentDisplay) {
            part.setEnabled(!off);
        }
        GtValue visible = info.getSingleValueForAttr("visible");
        if (visible != null) {
            part.setVisible(visible.getBooleanValue());
        }
    }

    // ---------------------------------------------------------------- names and values

    /** The attribute of the name in the list: by the exact name, else along its dotted parts. */
    private static GtAttr findLeaf(GtAttrList list, String name) {
        if (list == null) {
            return null;
        }
        GtAttr a = list.getAttr(name);
        for (int dot = name.indexOf('.'); a == null && dot > 0; dot = name.indexOf('.', dot + 1)) {
            GtValue v = GtAttr.firstValue(list.getAttr(name.substring(0, dot)));
            a = v == null ? null : findLeaf(v.getAttrListValue(), name.substring(dot + 1));
        }
        return a;
    }

    /** Puts the attribute in place of the one of the name, making the attributes on its path. */
    private static void putLeaf(GtAttrList list, String name, GtAttr leaf) {
        int dot = name.indexOf('.');
        if (dot < 0 || list.getAttr(name) != null) {
            int at = list.indexOf(list.getAttr(name));
            list.removeAttr(name);
            GtAttr put = leaf.makeCopy();
            put.setName(name);
            if (at < 0) {
                list.addAttr(put);
            } else {
                list.add(at, put);
            }
            return;
        }
        GtAttr outer = list.getAttr(name.substring(0, dot));
        if (outer == null) {
            outer = new GtAttr(name.substring(0, dot), GtValue.ATTRLIST);
            list.addAttr(outer);
        }
        GtValue v = GtAttr.firstValue(outer);
        if (v == null || v.getAttrListValue() == null) {
            GtAttr.valuesOf(outer).clear();
            v = new GtValue(new GtAttrList());
            outer.addValue(v);
        }
        putLeaf(v.getAttrListValue(), name.substring(dot + 1), leaf);
    }

    private static String leafName(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The attribute as the name gives it: wrapped a -> {b} for "a.b". */
    private static GtAttr wrap(String name, GtAttr leaf) {
        GtAttr a = leaf;
        a.setName(leafName(name));
        String rest = name;
        for (int dot = rest.lastIndexOf('.'); dot > 0; dot = rest.lastIndexOf('.')) {
            rest = rest.substring(0, dot);
            a = new GtAttr(leafName(rest), new GtValue(new GtAttrList(a)));
        }
        return a;
    }

    /** The attribute of the name inside an attribute given wrapped (a -> {b}; null when the list lacks b) or as it is. */
    private static GtAttr unwrap(String name, GtAttr attr) {
        int dot = name.indexOf('.');
        if (attr == null || dot < 0 || !name.substring(0, dot).equals(attr.getName())) {
            return attr;
        }
        GtValue v = GtAttr.firstValue(attr);
        GtAttrList list = v == null ? null : v.getAttrListValue();
        return list == null ? attr : findLeaf(list, name.substring(dot + 1));
    }

    /** The current attribute of the name (a copy, named by its last part), or null. */
    private GtAttr leafAttr(String name) {
        GtAttrDisplay d = displays.get(name);
        if (d != null) {
            return d.hasValue() ? d.getAttr() : null;
        }
        GtAttr a = findLeaf(currentObject().getAttrList(), name);
        if (a == null) {
            return null;
        }
        a = a.makeCopy();
        a.setName(leafName(name));
        return a;
    }

    /** The instance with the values of all displays, skipping values that cannot be had. */
    private GtObject currentObject() {
        GtObject result = instance.makeCopy();
        for (GtAttrDisplay d : displays.values()) {
            if (d.hasValue()) {
                putLeaf(result.getAttrList(), d.getName(), d.getAttr());
            }
        }
        return result;
    }

    public GtObject getObject() {
        return getObject(null, false);
    }

    /**
     * The instance with the values of the displays (those that hold one); with changedOnly only the
     * attributes of the displays changed since the data was shown. base is not used (callers pass
     * null). The choices of the panes (see the head of the file) are no attributes of the data.
     */
    public GtObject getObject(Object base, boolean changedOnly) {
        return getObject(base, changedOnly, false);
    }

    /** As getObject(base, changedOnly); with panes, the panes' choices too (the whole state of the form). */
    public GtObject getObject(Object base, boolean changedOnly, boolean panes) {
        GtObject result = changedOnly ? new GtObject() : instance.makeCopy();
        for (GtAttrDisplay d : displays.values()) {
            if (!panes && isPane(d.getName())) {
                continue;
            }
            if (changedOnly ? d.isModified() : d.hasValue() || d.isModified()) {
                GtAttr v;
                try {
                    v = d.getValue(false);
                } catch (GetObjectException e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new GetObjectException(d.getName() + ": " + e.getMessage(), e);
                }
                putLeaf(result.getAttrList(), d.getName(), v);
            }
        }
        return result;
    }

    /** A radio panel without a type of its own that holds parts under its choices. */
    private boolean isPane(String name) {
        GtAttrList desc = descriptions.get(name);
        return displays.get(name) instanceof RadioButtonGtAttrDisplay && desc.getAttr("type") == null
            && desc.getAttr("components") != null;
    }

    /**
     * Shows the data (a copy is kept, see extended_data_mapping); the form counts as unchanged. A table keeps the
     * selected rows it still shows (see selectAgain).
     */
    public void displayObject(GtObject obj) {
        Map<String, Object[]> selections = tableSelections();
        showData(obj);
        selectAgain(selections);
    }

    private void showData(GtObject obj) {
        instance = obj == null ? new GtObject() : obj.makeCopy();
        if (instance.getAttrList() == null) {
            instance.setAttrList(new GtAttrList());
        }
        for (GtAttrDisplay d : displays.values()) {
            // a table flagged extended_data_mapping shows (and edits) the rows of the caller's data
            boolean mapped = obj != null && obj.getAttrList() != null && d.hasFlag("extended_data_mapping");
            d.showValue(findLeaf((mapped ? obj : instance).getAttrList(), d.getName()));
            d.setModified(false);
        }
        modified = false;
        revalidate();
        repaint();
    }

    /** The selected rows of each table, with its rows (see selectAgain). */
    private Map<String, Object[]> tableSelections() {
        Map<String, Object[]> selections = new HashMap<>();
        for (GtAttrDisplay d : displays.values()) {
            if (d instanceof TableGtAttrDisplay && ((TableGtAttrDisplay) d).getSelectedRowCount() > 0) {
                selections.put(d.getName(), new Object[] {GtAttr.valuesOf(d.getAttr()),
                    ((TableGtAttrDisplay) d).getSelectedRowIndices()});
            }
        }
        return selections;
    }

    /**
     * A table keeps the selected rows that it still shows (no event while they all stay). The same rows again keep
     * their places; otherwise a row is found by its identity: its "id" (which the plug-in copies into polled rows), else
     * its "resource identifier", else an equal row.
     */
    private void selectAgain(Map<String, Object[]> selections) {
        for (Map.Entry<String, Object[]> s : selections.entrySet()) {
            GtAttrDisplay d = displays.get(s.getKey());
            if (d instanceof TableGtAttrDisplay) {
                GtValueList before = (GtValueList) s.getValue()[0];
                int[] rows = (int[]) s.getValue()[1];
                GtValueList now = GtAttr.valuesOf(d.getAttr());
                selectionUntold |= s.getKey().equals(selectingTable); // a "selectionChanged" of fewer rows clears it
                ((TableGtAttrDisplay) d).selectRowsAgain(now.equals(before) ? rows : stillShown(before, rows, now),
                    rows.length);
            }
        }
    }

    /** The indices in now of the rows (indices in before), found by their identity (see selectAgain). */
    private static int[] stillShown(GtValueList before, int[] rows, GtValueList now) {
        List<Integer> kept = new ArrayList<>();
        for (int r : rows) {
            GtAttrList row = before.valueAt(r).getAttrListValue();
            GtAttr id = row == null ? null : row.getAttr("id") != null ? row.getAttr("id") : row.getAttr("resource identifier");
            for (int i = 0; i < now.size(); i++) {
                GtAttrList other = now.valueAt(i).getAttrListValue();
                boolean same = id == null ? now.valueAt(i).equals(before.valueAt(r))
                    : other != null && id.equals(other.getAttr(id.getName()));
                if (same && !kept.contains(i)) {
                    kept.add(i);
                    break;
                }
            }
        }
        return kept.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The name of the table that told its selection last, while it has rows selected; else null. */
    public String getSelectingTable() {
        GtAttrDisplay d = displays.get(selectingTable);
        boolean rows = d instanceof TableGtAttrDisplay && ((TableGtAttrDisplay) d).getSelectedRowCount() > 0;
        return rows ? selectingTable : null;
    }

    /**
     * Tells the rows of getSelectingTable() again, as a click would, when data shown since they were told kept them all
     * (untold, see selectAgain); false when no table has rows selected so.
     */
    public boolean tellKeptSelection() {
        String table = getSelectingTable();
        if (table != null && selectionUntold) {
            ((TableGtAttrDisplay) displays.get(table)).fireSelection();
        }
        return table != null;
    }

    /** Tells the listeners of the table (of no name: none) that it has no row selected ("selectionChanged" of null rows). */
    public void tellNoSelection(String table) {
        GtAttrDisplay d = displays.get(table);
        if (d instanceof TableGtAttrDisplay) {
            fireGtActionEvent(new GtActionEvent(d, "selectionChanged", table, null, null), d);
        }
    }

    /** Shows the data and selects again the rows of the table whose key column had been selected. */
    public void displayObject(GtObject obj, String tableAttr, String keyColumn) {
        GtAttr keys = getTableSelection(tableAttr, keyColumn);
        displayObject(obj);
        if (keys != null) {
            setSelection(tableAttr, keys);
        }
    }

    /** The current attribute of the name (wrapped for "a.b"), or null when it holds no value. */
    public GtAttr getAttr(String attr) {
        GtAttr leaf = leafAttr(attr);
        return leaf == null ? null : wrap(attr, leaf);
    }

    /**
     * Puts the attribute (wrapped or not) in as the value of the name; its display shows it (a table keeps the
     * selected rows it still shows; flagged extended_data_mapping, it shows and edits the caller's rows).
     */
    public void setAttr(String attr, GtAttr value) {
        Map<String, Object[]> selections = tableSelections();
        GtAttr given = unwrap(attr, value);
        GtAttr leaf = given == null ? new GtAttr(leafName(attr)) : given.makeCopy();
        leaf.setName(leafName(attr));
        putLeaf(instance.getAttrList(), attr, leaf);
        GtAttrDisplay d = displays.get(attr);
        if (d != null) {
            d.setValue(given != null && d.hasFlag("extended_data_mapping") ? given : leaf);
        }
        for (GtAttrDisplay inner : displays.values()) {
            if (inner.getName().startsWith(attr + ".")) {
                inner.setValue(findLeaf(instance.getAttrList(), inner.getName()));
            }
        }
        selectAgain(selections);
        modified = true;
    }

    /** The selection of the display (wrapped for "a.b"), or null when nothing is selected. */
    public GtAttr getSelection(String attr) {
        GtAttrDisplay d = displays.get(attr);
        GtAttr sel = d == null ? null : d.getSelection();
        return sel == null ? null : wrap(attr, sel);
    }

    /** Selects in the display what the attribute gives, null: nothing (see the displays' setSelection). */
    public void setSelection(String attr, GtAttr sel) {
        GtAttrDisplay d = displays.get(attr);
        if (d != null) {
            d.setSelection(unwrap(attr, sel));
        }
    }

    public void clearSelection() {
        for (GtAttrDisplay d : displays.values()) {
            d.clearSelection();
        }
    }

    /** Scrolls each display to its selection. */
    public void sortSelected(boolean scroll) {
        for (GtAttrDisplay d : displays.values()) {
            d.showSelection();
        }
    }

    /** The first value of the attribute leaf of the part path ("wizard_base.name", "name"), or null. */
    public GtValue getValueForAttrInPanel(String path, String leaf) {
        GtAttr a = leafAttr(path);
        if (a != null && leaf != null && !leaf.equals(a.getName())) {
            GtValue v = GtAttr.firstValue(a);
            GtAttr inner = v == null ? null : findLeaf(v.getAttrListValue(), leaf);
            a = inner == null ? a : inner;
        }
        return GtAttr.firstValue(a);
    }

    public String getStringValueForAttrInPanel(String path, String leaf) {
        GtValue v = getValueForAttrInPanel(path, leaf);
        return v == null ? null : v.getStringValue();
    }

    public GtValueList getValueListForAttrInPanel(String path, String leaf) {
        GtAttr a = leafAttr(path);
        return a == null ? null : a.getValueList();
    }

    /** Makes the value the one value of the attribute of the path (no value for null). */
    public void setValueForAttrInPanel(String path, GtValue v) {
        GtAttr a = new GtAttr(leafName(path));
        if (v != null) {
            a.addValue(v);
        }
        setAttr(path, a);
    }

    public void setValueListForAttrInPanel(String path, GtValueList vl) {
        GtAttr a = new GtAttr(leafName(path));
        a.addValueList(vl);
        setAttr(path, a);
    }

    /** The column's value in the first selected row of the table of the path, or null. */
    public GtValue getSelectedTableValueForAttrInPanel(String path, String leaf, String column) {
        return getSelectedValueForAttrInPanel(path, column);
    }

    public GtValue getSelectedValueForAttrInPanel(String tableAttr, String column) {
        GtAttrDisplay d = displays.get(tableAttr);
        GtAttr sel = d == null ? null : d.getSelection();
        GtValue row = GtAttr.firstValue(sel);
        return row == null || row.getAttrListValue() == null ? null : row.getAttrListValue().getSingleValueForAttr(column);
    }

    /** The key column's values of the selected rows, as an attribute of the column's name; or null. */
    public GtAttr getTableSelection(String tableAttr, String keyColumn) {
        GtAttrDisplay d = displays.get(tableAttr);
        GtAttr sel = d == null ? null : d.getSelection();
        if (sel == null) {
            return null;
        }
        GtAttr keys = new GtAttr(keyColumn);
        for (GtValue row : GtAttr.valuesOf(sel)) {
            GtAttr cell = row.getAttrListValue() == null ? null : row.getAttrListValue().getAttr(keyColumn);
            if (cell != null) {
                GtAttr.valuesOf(cell).forEach(keys::addValue);
            }
        }
        return GtAttr.valuesOf(keys).isEmpty() ? null : keys;
    }

    /** Turns a flag ("invisible", "ro", "disabled") of the part of the path on or off. */
    public void setFlagForAttrInPanel(String path, String flag, boolean on) {
        GtAttrList desc = descriptions.get(path);
        GtAttr flags = desc == null ? null : desc.getAttr("flags");
        GtAttr changed = new GtAttr("flags", GtValue.STRING);
        if (flags != null) {
            changed.addValueList(flags.getValueList());
        }
        GtAttr.valuesOf(changed).remove(new GtValue(flag));
        if (on) {
            changed.addValue(new GtValue(flag));
        }
        updateMeta(new GtAttr(path, new GtValue(new GtAttrList(changed))));
    }

    /** The attribute of the path (named by its last part), or null. */
    public GtAttr getNestedAttrInPanel(String path) {
        return leafAttr(path);
    }

    public String getRadioSelectedInPanel(String radioAttr) {
        GtAttrDisplay d = displays.get(radioAttr);
        if (d instanceof RadioButtonGtAttrDisplay) {
            return ((RadioButtonGtAttrDisplay) d).getSelected();
        }
        GtValue v = getValueForAttrInPanel(radioAttr, null);
        return v == null ? null : v.getStringValue();
    }

    public boolean isRadioSelectedInPanel(String radioAttr, String choice) {
        return choice != null && choice.equals(getRadioSelectedInPanel(radioAttr));
    }

    /** A button of the dialog was pressed: text typed into a combo box and not taken yet counts first. */
    public void takeTypedText() {
        for (GtAttrDisplay d : displays.values()) {
            if (d instanceof ComboBoxGtAttrDisplay) {
                ((ComboBoxGtAttrDisplay) d).takeTypedText();
            }
        }
    }

    /** The "selectionChanged" (data: the choice) of each radio panel ("radio_names") that shows a choice. */
    public List<GtActionEvent> radioPanelChoices() {
        List<GtActionEvent> events = new ArrayList<>();
        for (GtAttrDisplay d : displays.values()) {
            String choice = d instanceof RadioButtonGtAttrDisplay ? ((RadioButtonGtAttrDisplay) d).getSelected() : null;
            if (choice != null && d.getTypeInfo().getAttr("radio_names") != null) {
                events.add(new GtActionEvent(d, "selectionChanged", d.getName(), choice, d.getAttr().getValueList()));
            }
        }
        return events;
    }

    public void selectRadioInPanel(String radioAttr, String choice) {
        GtAttrDisplay d = displays.get(radioAttr);
        if (d instanceof RadioButtonGtAttrDisplay) {
            ((RadioButtonGtAttrDisplay) d).select(choice);
        }
    }

    // ---------------------------------------------------------------- the view

    /** The meta's display_desc list (its attribute_display holds the form's description). */
    public GtAttrList getDisplayDescriptor(GtObject m) {
        GtValue dd = m == null ? null : m.getAttrList().getSingleValueForAttr("display_desc");
        return dd == null ? null : dd.getAttrListValue();
    }

    /**
     * Changes the description of the part the attribute names with the keys of its attribute-list
     * value: each replaces the same key; then flags, "select" (card, tab, radio choice), "text",
     * "display_name", "visible", "domain" and the displays' own keys take effect.
     * "attribute_display" changes the whole form's description and rebuilds it; with "show" or "hidden" (a
     * docking frame's key) it shows or hides that frame instead.
     */
    public void updateMeta(GtAttr update) {
        GtValue v = GtAttr.firstValue(update);
        GtAttrList changes = v == null ? null : v.getAttrListValue();
        if (changes == null) {
            return;
        }
        String name = update.getName();
        if ("attribute_display".equals(name) && (changes.getAttr("show") != null || changes.getAttr("hidden") != null)) {
            for (Component c : signOns) {
                if (c instanceof GDockingPanel) {
                    boolean show = changes.getAttr("show") != null;
                    ((GDockingPanel) c).showFrame(text(changes, show ? "show" : "hidden"), show);
                }
            }
            return;
        }
        if ("attribute_display".equals(name)) {
            GtAttrList ad = attributeDisplay(meta);
            for (GtAttr c : changes) {
                ad.removeAttr(c.getName());
                ad.addAttr(c.makeCopy());
            }
            resetMeta(meta, null);
            return;
        }
        GtAttrDisplay d = displays.get(name);
        if (d != null) {
            d.updateMeta(changes);
            return;
        }
        GtAttrList desc = descriptions.get(name);
        Component part = parts.get(name);
        if (desc == null || part == null) {
            return;
        }
        for (GtAttr c : changes) {
            desc.removeAttr(c.getName());
            desc.addAttr(c.makeCopy());
        }
        applyFlags(part, desc);
        String select = text(changes, "select");
        if (select != null) {
            showCard(name, select);
        }
        String text = text(changes, "text");
        if (text != null && part instanceof CommentGtOrnamentDisplay) {
            ((CommentGtOrnamentDisplay) part).setText(text);
        }
        String label = text(changes, "display_name");
        if (label != null && part instanceof ButtonGtOrnamentDisplay) {
            ((ButtonGtOrnamentDisplay) part).setText(label);
            ((ButtonGtOrnamentDisplay) part).setActionCommand(label);
        } else if (label != null && part instanceof JComponent
            && ((JComponent) part).getBorder() instanceof javax.swing.border.TitledBorder) {
            ((javax.swing.border.TitledBorder) ((JComponent) part).getBorder()).setTitle(label);
        }
        revalidate();
        repaint();
    }

    /**
     * Rebuilds the form from the view and shows the data (the current values for a null instance); a table
     * keeps the selected rows it still shows.
     */
    public void resetMeta(GtObject newMeta, GtObject newInstance) {
        GtObject values = newInstance != null ? newInstance : currentObject();
        Map<String, Object[]> selections = tableSelections();
        for (Component c : signOns) {
            fireGtActionEvent(new GtActionEvent(c, "info_signed_off", c.getName(), null), c);
        }
        meta = newMeta == null ? new GtObject() : newMeta.makeCopy();
        build();
        showData(values);
        selectAgain(selections);
        for (Component c : signOns) {
            for (GtActionEvent e : signOnEvents(c)) {
                fireGtActionEvent(e, c);
            }
        }
    }

    /** Shows the card of the card panel (a tab of a tab panel, a radio panel's choice). */
    public void showCard(String cardPanel, String card) {
        JPanel cards = cardPanels.get(cardPanel);
        if (cards != null) {
            ((CardLayout) cards.getLayout()).show(cards, card);
            return;
        }
        JTabbedPane tabs = tabPanels.get(cardPanel);
        if (tabs != null) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (card.equals(tabs.getComponentAt(i).getName())) {
                    tabs.setSelectedIndex(i);
                }
            }
            return;
        }
        GtAttrDisplay d = displays.get(cardPanel);
        if (d instanceof RadioButtonGtAttrDisplay) {
            ((RadioButtonGtAttrDisplay) d).select(card);
        }
    }

    /**
     * The part that each tab panel shows (its name) and the choice that each radio button shows, for showCard, by the
     * name of the tab panel or radio button.
     */
    public Map<String, String> shownTabs() {
        Map<String, String> shown = new HashMap<>();
        tabPanels.forEach((name, tabs) -> {
            Component part = tabs.getSelectedComponent();
            if (part != null && part.getName() != null) {
                shown.put(name, part.getName());
            }
        });
        displays.forEach((name, d) -> {
            String choice = d instanceof RadioButtonGtAttrDisplay ? ((RadioButtonGtAttrDisplay) d).getSelected() : null;
            if (choice != null) {
                shown.put(name, choice);
            }
        });
        return shown;
    }

    /** Makes the displays of the part (all for null; a button, or everything in a panel) read-only or not. */
    public void setReadOnlyState(boolean ro, String attrPath) {
        Component target = attrPath == null ? root : parts.get(attrPath);
        if (target == null) {
            return;
        }
        for (Component c : parts.values()) {
            if (c == target || SwingUtilities.isDescendingFrom(c, target)) {
                if (c instanceof GtAttrDisplay) {
                    ((GtAttrDisplay) c).setReadOnlyState(ro);
                } else if (c instanceof ButtonGtOrnamentDisplay) {
                    c.setEnabled(!ro);
                }
            }
        }
    }

    // ---------------------------------------------------------------- changes

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean m) {
        modified = m;
        if (!m) {
            for (GtAttrDisplay d : displays.values()) {
                d.setModified(false);
            }
        }
    }

    /**
     * Marks the form (and the display of attrName, when given) as changed or not. The whole form marked changed has its
     * tables draw their rows again: code may have changed a row in place (a row handed to an editor).
     */
    public void hasBeenModified(boolean m, String attrName) {
        GtAttrDisplay d = attrName == null ? null : displays.get(attrName);
        if (d != null) {
            d.setModified(m);
        }
        if (m || attrName == null) {
            modified = m;
        }
        if (m && attrName == null) {
            for (GtAttrDisplay t : displays.values()) {
                if (t instanceof TableGtAttrDisplay) {
                    ((TableGtAttrDisplay) t).rowsChanged();
                }
            }
        }
    }

    // ---------------------------------------------------------------- events

    /** Adds a listener (see the head of the file) and signs the form's parts on to it. */
    public void addGtActionListener(String attrName, GtActionListener l) {
        Object[] entry = {attrName, l};
        listeners.add(entry);
        for (Component c : new ArrayList<>(signOns)) {
            for (GtActionEvent e : signOnEvents(c)) {
                if (matches(entry, e, c)) {
                    l.gtActionPerformed(e);
                }
            }
        }
    }

    /** What a part signing on sends: "info_signed_on", then a docking panel's frame states. */
    private static List<GtActionEvent> signOnEvents(Component c) {
        List<GtActionEvent> events = new ArrayList<>();
        events.add(new GtActionEvent(c, "info_signed_on", c.getName(), null));
        if (c instanceof GDockingPanel) {
            events.addAll(((GDockingPanel) c).frameStates());
        }
        return events;
    }

    public void addGtActionListener(GtActionListener l) {
        addGtActionListener(null, l);
    }

    /** Marks the listeners added so far as the details pane's own (see the head of the file). */
    public void keepGtActionListeners() {
        keptListeners.addAll(listeners);
    }

    public void removeAllGtActionListeners() {
        listeners.retainAll(keptListeners);
    }

    private boolean matches(Object[] entry, GtActionEvent e, Component origin) {
        String attrName = (String) entry[0];
        if (attrName == null || attrName.equals(e.getName())) {
            return true;
        }
        for (Component c = origin; c != null && c != this; c = c.getParent()) {
            if (attrName.equals(c.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Gives the event to the listeners it is for (origin: the part it comes from); returns it. */
    public GtActionEvent fireGtActionEvent(GtActionEvent e, Component origin) {
        if (origin instanceof TableGtAttrDisplay && "selectionChanged".equals(e.getCommand())) {
            selectingTable = e.getName();
            selectionUntold = false;
        }
        for (Object[] entry : listeners) {
            if (matches(entry, e, origin)) {
                ((GtActionListener) entry[1]).gtActionPerformed(e);
            }
        }
        return e;
    }

    // ---------------------------------------------------------------- access

    public ServiceProvider getServiceProvider() {
        return provider;
    }

    public void setServiceProvider(ServiceProvider sp) {
        provider = sp;
        for (GtAttrDisplay d : displays.values()) {
            d.serviceProviderSet(sp);
        }
    }

    public String getPreferencesKey() {
        return preferencesKey;
    }

    /** The display of the attribute name, or null. */
    public GtAttrDisplay getDisplay(String attrName) {
        return displays.get(attrName);
    }

    /** The form panel a component belongs to, or null. */
    public static GtObjectPanel getPanelOf(Component c) {
        if (c instanceof GtAttrDisplay && ((GtAttrDisplay) c).getObjectPanel() != null) {
            return ((GtAttrDisplay) c).getObjectPanel();
        }
        return (GtObjectPanel) SwingUtilities.getAncestorOfClass(GtObjectPanel.class, c);
    }

    /** The displays inside the container. */
    static List<GtAttrDisplay> displaysIn(Container c) {
        List<GtAttrDisplay> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (child instanceof GtAttrDisplay) {
                found.add((GtAttrDisplay) child);
            }
            if (child instanceof Container) {
                found.addAll(displaysIn((Container) child));
            }
        }
        return found;
    }
}
