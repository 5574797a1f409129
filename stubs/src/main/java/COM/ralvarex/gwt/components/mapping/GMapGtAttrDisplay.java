// Stands in for the console host's map display (control "Map"): draws the nodes and edges of its value
// and reports what the user does with them. Part of the console host stand-in.
//
// The value is one attribute list: "node_list" (node entries, see GNode; a node with "children" is a
// folder whose children are drawn while it is expanded, as it is at first; a node that node_list holds and a folder
// lists too is described by node_list's entry, children included), "edge_list" (see GEdge), "display_legend"
// (label -> icon key) and "filter" (see passesFilter). A node is drawn by the renderer class its entry
// names in "node_renderer", else the one the description's "node_renderers" list names for its
// node_object_type or object_type (or "default"), else GNodeFolderRenderer for a folder and
// GNodeRenderer for others. Nodes stand in columns by their distance along the edges.
//
// Events (name = the display's): "click" (a GNode as data; a double-click only opens or closes a folder),
// "panelClicked" (a click beside the nodes), "mapping_right_click" (a right-click on a node, the
// selected GNodes in a List as data) / "mapPanelClicked" (beside them); a BasicAction[] response
// becomes a popup menu (a GroupAction as its choices; without an answer the pane's menu around the map shows),
// "mapping_node_tooltip" (GNode), "mapping_edge_tooltip" (a Map with "source_node"/"target_node" and
// "source"/"target"), "mapping_edge_label_tooltip" (the edge's more_info); a String response is the
// tooltip, else the renderer's is used. updateMeta takes the commands "zoom" (zoom_in / zoom_out),
// "zoom_area", "fit_content", "reset_to_default", "overview", "filter", "display_legend",
// "nodes_to_be_updated" with "node_attrs_to_be_updated", and "update": "add_edge" (the default) adds the
// nodes of "node_list" that the map lacks, the children of each "main_source" entry to the node it names, and
// the edges of "edge_list"; "remove_edge" removes the edges of "edge_list" (entries "source"/"target"), each
// source left without edges, and a folder left without children and edges. The value (what getAttr gives) changes
// with them. The nodes and edges are built on the event thread: reset, called from another thread (a refresh from
// an asynchronous reply's callback), hands its work to it.
package COM.ralvarex.gwt.components.mapping;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;

public class GMapGtAttrDisplay extends GtAttrDisplay {
    private static final int COLUMN_GAP = 70;
    private static final int ROW_GAP = 24;

    private final Map<String, GNode> nodes = new LinkedHashMap<>();
    private final List<GEdge> edges = new ArrayList<>();
    private final Map<GNode, Rectangle> places = new IdentityHashMap<>();
    private final List<GNode> selected = new ArrayList<>();
    private GtAttrList filter;
    private GtAttrList legend;
    private double scale = 1;
    private Canvas canvas;
    private JScrollPane scroll;

    public GMapGtAttrDisplay() {
    }

    @Override
    public boolean isWide() {
        return true;
    }

    @Override
    protected JComponent createWidget() {
        canvas = new Canvas();
        scroll = new JScrollPane(canvas);
        scroll.setPreferredSize(new Dimension(600, 400));
        return scroll;
    }

    @Override
    public JComponent getWidget() {
        return canvas;
    }

    /** The map data of the value. */
    private GtAttrList data() {
        GtValue v = GtAttr.firstValue(attr);
        GtAttrList al = v == null ? null : v.getAttrListValue();
        return al == null ? new GtAttrList() : al;
    }

    /** Builds the nodes and edges from the value. */
    @Override
    public void reset() {
        if (canvas == null) {
            return;
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::reset);
            return;
        }
        Map<String, Boolean> wasExpanded = new HashMap<>();
        for (GNode n : nodes.values()) {
            wasExpanded.put(n.getNodeId(), n.isExpanded());
        }
        nodes.clear();
        edges.clear();
        selected.clear();
        GtAttrList data = data();
        GtValueList list = data.getValueListForAttr("node_list");
        Map<String, GtAttrList> listed = new HashMap<>(); // node_list's own entry of a node describes it
        for (int i = 0; list != null && i < list.size(); i++) {
            GtAttrList entry = list.valueAt(i).getAttrListValue();
            String id = entry == null ? null : new GNode(entry).getNodeId();
            if (id != null) {
                listed.putIfAbsent(id, entry);
            }
        }
        for (int i = 0; list != null && i < list.size(); i++) {
            addNode(list.valueAt(i).getAttrListValue(), null, wasExpanded, listed);
        }
        addEdges(data.getValueListForAttr("edge_list"));
        useFilter(data.getAttr("filter") != null ? data.getAttr("filter") : typeInfo.getAttr("filter"));
        GtValue l = data.getSingleValueForAttr("display_legend");
        legend = l == null ? legend : l.getAttrListValue();
        relayout();
    }

    /**
     * Adds the node of the entry, met first in node_list or as a folder's child (in the folder), then its children;
     * node_list's own entry of the node (listed) describes it and lists its children, also when it is met first as a
     * child.
     */
    private void addNode(GtAttrList entry, GNode folder, Map<String, Boolean> wasExpanded, Map<String, GtAttrList> listed) {
        if (entry == null) {
            return;
        }
        String id = new GNode(entry).getNodeId();
        if (id == null || nodes.containsKey(id)) {
            return;
        }
        GNode n = new GNode(listed.getOrDefault(id, entry));
        nodes.put(id, n);
        if (folder != null) {
            n.setFolderParent(folder);
        }
        n.setExpanded(wasExpanded.getOrDefault(id, true));
        GtValueList children = n.getAttrList().getValueListForAttr("children");
        for (int i = 0; children != null && i < children.size(); i++) {
            addNode(children.valueAt(i).getAttrListValue(), n, wasExpanded, listed);
        }
        n.setRenderer(makeRenderer(n));
    }

    private GNodeRenderer makeRenderer(GNode n) {
        String cls = text(n.getAttrList(), "node_renderer");
        GtValue table = typeInfo.getSingleValueForAttr("node_renderers");
        GtAttrList renderers = table == null ? null : table.getAttrListValue();
        if (cls == null && renderers != null) {
            for (String key : new String[] {n.getNodeObjectType(), n.getObjectType(), "default"}) {
                if (cls == null && key != null) {
                    cls = text(renderers, key);
                }
            }
        }
        if (cls != null) {
            try {
                GNodeRenderer r = (GNodeRenderer) Class.forName(cls, true, rendererLoader())
                    .getDeclaredConstructor().newInstance();
                r.setNode(n);
                return r;
            } catch (ReflectiveOperationException | ClassCastException e) {
                COM.ralvarex.util.Debug.println(0, "Map renderer " + cls + " cannot be made: " + e);
            }
        }
        return n.hasChildren() ? new GNodeFolderRenderer(n) : new GNodeRenderer(n);
    }

    private static ClassLoader rendererLoader() {
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        return l != null ? l : GMapGtAttrDisplay.class.getClassLoader();
    }

    private static String text(GtAttrList al, String attr) {
        GtValue v = al == null ? null : al.getSingleValueForAttr(attr);
        return v == null ? null : v.getStringValue();
    }

    /** Adds the edges of the entries between nodes the map holds, unless one joins them already; the entries added. */
    private List<GtAttrList> addEdges(GtValueList list) {
        List<GtAttrList> added = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            GtAttrList e = list.valueAt(i).getAttrListValue();
            GNode s = e == null ? null : nodes.get(text(e, "source_node"));
            GNode t = e == null ? null : nodes.get(text(e, "target_node"));
            if (s == null || t == null) {
                continue;
            }
            boolean known = false;
            for (GEdge old : s.getOutEdges()) {
                known |= old.getTarget() == t;
            }
            if (!known) {
                GEdge edge = new GEdge(e, s, t);
                edges.add(edge);
                s.getOutEdges().add(edge);
                t.getInEdges().add(edge);
                added.add(e);
            }
        }
        return added;
    }

    /**
     * Takes the filter, when there is one, and keeps it in the description too: a form built again from its
     * description (GtObjectPanel.resetMeta) makes a new map, which takes it from there.
     */
    private void useFilter(GtAttr f) {
        GtValue v = GtAttr.firstValue(f);
        if (v == null) {
            return;
        }
        filter = v.getAttrListValue();
        if (f != typeInfo.getAttr("filter")) {
            typeInfo.removeAttr("filter");
            typeInfo.addAttr(f.makeCopy());
        }
    }

    /** Whether the node is drawn: not inside a collapsed folder, and passing the filter. */
    private boolean isShown(GNode n) {
        for (GNode f = n.getFolderParent(); f != null; f = f.getFolderParent()) {
            if (!f.isExpanded()) {
                return false;
            }
        }
        return passesFilter(n);
    }

    /**
     * The filter {node_object_type, node_object_subtype, filterby} names the nodes of that type to leave out. One
     * with neither a subtype nor a filterby entry leaves out none. Else a node is shown only when its
     * node_object_subtype is the filter's ("value_not_null": any; without one: none) and it meets no filterby entry
     * (an attribute X holding {size: {operator, value}}: the number of values of its attribute X compares with value
     * by operator ("<", ">", "=")).
     */
    private boolean passesFilter(GNode n) {
        if (filter == null || !String.valueOf(text(filter, "node_object_type")).equals(n.getNodeObjectType())) {
            return true;
        }
        String subtype = text(filter, "node_object_subtype");
        GtValueList by = filter.getValueListForAttr("filterby");
        if (subtype == null && (by == null || by.isEmpty())) {
            return true;
        }
        String own = n.getNodeObjectSubType();
        if (subtype == null ? own != null : own == null || !"value_not_null".equals(subtype) && !subtype.equals(own)) {
            return false;
        }
        for (int i = 0; by != null && i < by.size(); i++) {
            GtAttrList conditions = by.valueAt(i).getAttrListValue();
            for (GtAttr condition : conditions == null ? new GtAttrList() : conditions) {
                GtValue first = GtAttr.firstValue(condition);
                GtValue size = first == null || first.getAttrListValue() == null ? null : first.getAttrListValue().getSingleValueForAttr("size");
                GtAttrList test = size == null ? null : size.getAttrListValue();
                if (test == null) {
                    continue;
                }
                GtAttr a = n.getAttrList().getAttr(condition.getName());
                int count = a == null ? 0 : a.getLength();
                int value = test.getSingleValueForAttr("value").getIntValue();
                String op = text(test, "operator");
                boolean met = ">".equals(op) ? count > value : "<".equals(op) ? count < value : count == value;
                if (met) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Places the shown nodes in columns by their distance along the edges (and folders). */
    private void relayout() {
        places.clear();
        List<GNode> shown = new ArrayList<>();
        for (GNode n : nodes.values()) {
            if (isShown(n)) {
                shown.add(n);
            }
        }
        Map<GNode, Integer> column = new IdentityHashMap<>();
        for (GNode n : shown) {
            column.put(n, 0);
        }
        for (int round = 0; round < shown.size(); round++) {
            boolean changed = false;
            for (GNode n : shown) {
                int c = column.get(n);
                for (GEdge e : n.getInEdges()) {
                    if (column.containsKey(e.getSource()) && column.get(e.getSource()) + 1 > c) {
                        c = column.get(e.getSource()) + 1;
                    }
                }
                if (n.getFolderParent() != null && column.containsKey(n.getFolderParent())) {
                    c = Math.max(c, column.get(n.getFolderParent()) + 1);
                }
                if (c != column.get(n)) {
                    column.put(n, c);
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
        }
        FontMetrics fm = canvas.getFontMetrics(canvas.getFont());
        List<List<GNode>> columns = new ArrayList<>();
        for (GNode n : shown) {
            int c = column.get(n);
            while (columns.size() <= c) {
                columns.add(new ArrayList<>());
            }
            columns.get(c).add(n);
        }
        int x = 20;
        for (List<GNode> col : columns) {
            int y = 20;
            int width = 0;
            for (GNode n : col) {
                Rectangle r = n.getRenderer().getBounds(fm);
                r.setLocation(x, y);
                places.put(n, r);
                y += r.height + ROW_GAP;
                width = Math.max(width, r.width);
            }
            x += width + COLUMN_GAP;
        }
        canvas.revalidate();
        canvas.repaint();
    }

    /** The node drawn at the point (in map coordinates), or null. */
    private GNode nodeAt(Point p) {
        for (Map.Entry<GNode, Rectangle> e : places.entrySet()) {
            if (e.getValue().contains(p)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The shown edge passing within 4 pixels of the point, or null. */
    private GEdge edgeAt(Point p) {
        for (GEdge e : edges) {
            Line2D line = line(e);
            if (line != null && line.ptSegDist(p) < 4) {
                return e;
            }
        }
        return null;
    }

    private Line2D line(GEdge e) {
        Rectangle s = places.get(e.getSource());
        Rectangle t = places.get(e.getTarget());
        if (s == null || t == null) {
            return null;
        }
        return new Line2D.Double(s.getMaxX(), s.getCenterY(), t.getX(), t.getCenterY());
    }

    private Point toMap(Point p) {
        return new Point((int) (p.x / scale), (int) (p.y / scale));
    }

    /** The drawing area of the map. */
    private class Canvas extends JPanel {
        Canvas() {
            setBackground(Color.WHITE);
            setToolTipText("");
            setComponentPopupMenu(new JPopupMenu() {
                @Override
                public void show(Component invoker, int x, int y) {
                    popup(x, y); // the map's own menu, not one it would inherit from the pane around it
                }
            });
            MouseAdapter mouse = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (SwingUtilities.isLeftMouseButton(e)) {
                        clicked(toMap(e.getPoint()), e.getClickCount(), e.isControlDown());
                    }
                }
            };
            addMouseListener(mouse);
        }

        @Override
        public Dimension getPreferredSize() {
            int w = 0;
            int h = 0;
            for (Rectangle r : places.values()) {
                w = Math.max(w, r.x + r.width);
                h = Math.max(h, r.y + r.height);
            }
            return new Dimension((int) ((w + 40) * scale), (int) ((h + 40 + legendHeight()) * scale));
        }

        @Override
        public String getToolTipText(MouseEvent e) {
            return toolTip(toMap(e.getPoint()));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.scale(scale, scale);
            for (GEdge e : edges) {
                paintEdge(g, e);
            }
            for (Map.Entry<GNode, Rectangle> e : places.entrySet()) {
                e.getKey().getRenderer().paint(g, e.getValue(), selected.contains(e.getKey()));
            }
            paintLegend(g);
            g.dispose();
        }
    }

    private void paintEdge(Graphics2D g, GEdge e) {
        Line2D line = line(e);
        if (line == null) {
            return;
        }
        g.setColor(Color.DARK_GRAY);
        g.setStroke(e.isDashed() ? new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {5f, 4f}, 0f)
            : new BasicStroke(1f));
        g.draw(line);
        g.setStroke(new BasicStroke(1f));
        if (e.getArrow() != GEdge.NONE) {
            AffineTransform keep = g.getTransform();
            g.translate(line.getX2(), line.getY2());
            g.rotate(Math.atan2(line.getY2() - line.getY1(), line.getX2() - line.getX1()));
            g.fillPolygon(new int[] {0, -9, -9}, new int[] {0, -4, 4}, 3);
            g.setTransform(keep);
        }
        if (e.getDisplayText() != null) {
            g.setColor(Color.BLACK);
            g.drawString(e.getDisplayText(), (int) ((line.getX1() + line.getX2()) / 2) - 20, (int) ((line.getY1() + line.getY2()) / 2) - 4);
        }
    }

    private int legendHeight() {
        return legend == null ? 0 : (legend.size() + 1) * 16;
    }

    private void paintLegend(Graphics2D g) {
        if (legend == null || legend.isEmpty()) {
            return;
        }
        int y = 0;
        for (Rectangle r : places.values()) {
            y = Math.max(y, r.y + r.height);
        }
        y += 30;
        g.setColor(Color.BLACK);
        for (GtAttr entry : legend) {
            g.drawString(entry.getName(), 24, y);
            y += 16;
        }
    }

    private String toolTip(Point p) {
        GNode n = nodeAt(p);
        if (n != null) {
            Object answer = processGtActionEvent(n, "mapping_node_tooltip", n);
            return answer instanceof String ? (String) answer : rendererTip(n.getRenderer(), n);
        }
        GEdge e = edgeAt(p);
        if (e == null) {
            return null;
        }
        Map<String, GNode> ends = new HashMap<>();
        ends.put("source_node", e.getSource());
        ends.put("target_node", e.getTarget());
        ends.put("source", e.getSource());
        ends.put("target", e.getTarget());
        Object answer = processGtActionEvent(e, "mapping_edge_tooltip", ends);
        if (!(answer instanceof String) && e.getMoreInfo() != null) {
            answer = processGtActionEvent(e, "mapping_edge_label_tooltip", e.getMoreInfo());
        }
        return answer instanceof String ? (String) answer : rendererTip(e.getTarget().getRenderer(), ends);
    }

    private String rendererTip(GNodeRenderer r, Object arg) {
        try {
            return r.getToolTip(canvas.getFont(), arg);
        } catch (RuntimeException ex) {
            return r.getNode().getDisplayName();
        }
    }

    private void clicked(Point p, int count, boolean add) {
        GNode n = nodeAt(p);
        if (n == null) {
            selected.clear();
            canvas.repaint();
            processGtActionEvent(this, "panelClicked", null);
            return;
        }
        if (count >= 2) {
            if (n.hasChildren()) {
                n.setExpanded(!n.isExpanded());
                relayout();
            }
            return;
        }
        select(n, add);
        processGtActionEvent(n, "click", n);
    }

    private void select(GNode n, boolean add) {
        if (!add) {
            selected.clear();
        }
        if (!selected.contains(n)) {
            selected.add(n);
        }
        canvas.repaint();
    }

    /**
     * A right-click at the point of the canvas: the plug-in's answer to the node's (or the panel's) event is the
     * menu; without one, the menu of the pane around the map is shown.
     */
    private void popup(int x, int y) {
        GNode n = nodeAt(toMap(new Point(x, y)));
        if (n != null && !selected.contains(n)) {
            select(n, false);
        }
        GtActionEvent ev = n != null ? fire(n, "mapping_right_click", new ArrayList<>(selected), null)
            : fire(this, "mapPanelClicked", null, null);
        Object answer = ev == null ? null : ev.getResponse();
        if (answer instanceof BasicAction[]) {
            JPopupMenu menu = new JPopupMenu();
            for (BasicAction a : (BasicAction[]) answer) {
                if (a instanceof GroupAction) { // its choices, the one selected marked
                    for (String name : ((GroupAction) a).getNames()) {
                        JMenuItem item = new JRadioButtonMenuItem(name, name.equals(((GroupAction) a).getSelected()));
                        item.addActionListener(
                            chosen -> a.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, name)));
                        menu.add(item);
                    }
                } else if (a != null) {
                    menu.add(a);
                }
            }
            menu.show(canvas, x, y);
        } else if (canvas.getParent() instanceof JComponent) {
            JPopupMenu around = ((JComponent) canvas.getParent()).getComponentPopupMenu();
            if (around != null) {
                around.show(canvas, x, y);
            }
        }
    }

    /** The selected nodes' entries, or null when none is selected. */
    @Override
    public GtAttr getSelection() {
        if (selected.isEmpty()) {
            return null;
        }
        GtAttr sel = new GtAttr(getLeafName(), GtValue.ATTRLIST);
        for (GNode n : selected) {
            sel.addValue(new GtValue(n.getAttrList().makeCopy()));
        }
        return sel;
    }

    /** Selects the nodes whose node_id (or name) is among the values (an entry or an id each). */
    @Override
    public void setSelection(GtAttr sel) {
        if (sel == null) {
            return;
        }
        selected.clear();
        if (!"clear_selection".equals(sel.getName())) {
            for (GtValue v : GtAttr.valuesOf(sel)) {
                String id = v.getAttrListValue() != null ? new GNode(v.getAttrListValue()).getNodeId() : v.getStringValue();
                if (nodes.containsKey(id)) {
                    selected.add(nodes.get(id));
                }
            }
        }
        canvas.repaint();
    }

    @Override
    public void clearSelection() {
        selected.clear();
        canvas.repaint();
    }

    /** The map commands (see the head of the file). */
    @Override
    public void updateMeta(GtAttrList changes) {
        GtValue zoom = changes.getSingleValueForAttr("zoom");
        if (zoom != null) {
            scale *= "zoom_out".equals(zoom.getStringValue()) ? 1 / 1.25 : 1.25;
        }
        if (changes.getAttr("zoom_area") != null || changes.getAttr("fit_content") != null) {
            Dimension size = canvas.getPreferredSize();
            Dimension view = scroll.getViewport().getExtentSize();
            if (size.width > 0 && size.height > 0 && view.width > 0) {
                scale *= Math.min((double) view.width / size.width, (double) view.height / size.height);
            }
        }
        if (changes.getAttr("reset_to_default") != null) {
            scale = 1;
            for (GNode n : nodes.values()) {
                n.setExpanded(false);
            }
        }
        useFilter(changes.getAttr("filter"));
        GtValue l = changes.getSingleValueForAttr("display_legend");
        if (l != null) {
            legend = l.getAttrListValue();
        }
        GtAttr overview = changes.getAttr("overview");
        if (overview != null && GtAttr.firstValue(overview) != null && !GtAttr.firstValue(overview).getBooleanValue()) {
            legend = null;
        }
        updateNodes(changes.getValueListForAttr("nodes_to_be_updated"), changes.getValueListForAttr("node_attrs_to_be_updated"));
        if ("remove_edge".equals(text(changes, "update"))) {
            removeEdges(changes.getValueListForAttr("edge_list"));
        } else {
            addNodes(copyOf(changes, "node_list"), copyOf(changes, "main_source"));
            for (GtAttrList e : addEdges(copyOf(changes, "edge_list"))) {
                listOf("edge_list").add(new GtValue(e));
            }
        }
        relayout();
    }

    /** A copy of the values of the attribute of the changes, or null. */
    private static GtValueList copyOf(GtAttrList changes, String name) {
        GtAttr a = changes.getAttr(name);
        return a == null ? null : a.makeCopy().getValueList();
    }

    /** The values of the attribute of the map's value (made when it has none). */
    private GtValueList listOf(String name) {
        GtAttrList data = data();
        GtAttr a = data.getAttr(name);
        if (a == null) {
            a = new GtAttr(name, GtValue.ATTRLIST);
            data.addAttr(a);
        }
        if (a.getValueList() == null) {
            a.addValueList(new GtValueList());
        }
        return a.getValueList();
    }

    private static boolean isEntryOf(GtValue v, String id) {
        return v.getAttrListValue() != null && id.equals(new GNode(v.getAttrListValue()).getNodeId());
    }

    /**
     * Adds the nodes of the entries that the map lacks (with their children, as reset does), and to the node of each
     * main source entry the children of the entry that it does not list yet.
     */
    private void addNodes(GtValueList list, GtValueList mainSources) {
        Map<String, GtAttrList> listed = new LinkedHashMap<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            GtAttrList entry = list.valueAt(i).getAttrListValue();
            String id = entry == null ? null : new GNode(entry).getNodeId();
            if (id != null && !nodes.containsKey(id) && listed.putIfAbsent(id, entry) == null) {
                listOf("node_list").add(new GtValue(entry));
            }
        }
        for (GtAttrList entry : listed.values()) {
            addNode(entry, null, new HashMap<>(), listed);
        }
        for (int i = 0; mainSources != null && i < mainSources.size(); i++) {
            GtAttrList entry = mainSources.valueAt(i).getAttrListValue();
            GNode folder = entry == null ? null : nodes.get(new GNode(entry).getNodeId());
            GtValueList children = entry == null ? null : entry.getValueListForAttr("children");
            for (int j = 0; folder != null && children != null && j < children.size(); j++) {
                GtValue child = children.valueAt(j);
                GNode n = child.getAttrListValue() == null ? null : nodes.get(new GNode(child.getAttrListValue()).getNodeId());
                GtAttr own = folder.getAttrList().getAttr("children");
                if (n == null || n == folder || own != null && GtAttr.valuesOf(own).stream().anyMatch(v -> isEntryOf(v, n.getNodeId()))) {
                    continue;
                }
                if (own == null) {
                    own = new GtAttr("children", GtValue.ATTRLIST);
                    folder.getAttrList().addAttr(own);
                }
                own.addValue(child);
                if (n.getFolderParent() == null) {
                    n.setFolderParent(folder);
                }
            }
        }
    }

    /** Removes the edges of the entries ("source"/"target") and then each source left without edges (see removeIfLeft). */
    private void removeEdges(GtValueList list) {
        for (int i = 0; list != null && i < list.size(); i++) {
            GtAttrList e = list.valueAt(i).getAttrListValue();
            GNode s = e == null ? null : nodes.get(text(e, "source"));
            GNode t = e == null ? null : nodes.get(text(e, "target"));
            if (s == null || t == null) {
                continue;
            }
            for (GEdge edge : new ArrayList<>(s.getOutEdges())) {
                if (edge.getTarget() == t) {
                    edges.remove(edge);
                    s.getOutEdges().remove(edge);
                    t.getInEdges().remove(edge);
                    listOf("edge_list").removeIf(v -> v.getAttrListValue() == edge.getAttrList());
                }
            }
            removeIfLeft(s);
        }
    }

    /** Removes the node when it has neither edges nor children, and from the folders listing it (each left so in turn). */
    private void removeIfLeft(GNode n) {
        if (!n.getOutEdges().isEmpty() || !n.getInEdges().isEmpty() || n.hasChildren()) {
            return;
        }
        String id = n.getNodeId();
        nodes.remove(id);
        selected.remove(n);
        listOf("node_list").removeIf(v -> isEntryOf(v, id));
        for (GNode folder : new ArrayList<>(nodes.values())) {
            GtValueList children = folder.getAttrList().getValueListForAttr("children");
            if (children != null && children.removeIf(v -> isEntryOf(v, id))) {
                folder.getFolderChildren().remove(n);
                removeIfLeft(folder);
            }
        }
    }

    /** Replaces the named attributes (all, when none are named) of the nodes with the same node_id. */
    private void updateNodes(GtValueList updates, GtValueList attrNames) {
        for (int i = 0; updates != null && i < updates.size(); i++) {
            GtAttrList update = updates.valueAt(i).getAttrListValue();
            GNode n = update == null ? null : nodes.get(new GNode(update).getNodeId());
            if (n == null) {
                continue;
            }
            if (attrNames == null || attrNames.isEmpty()) {
                n.getAttrList().clear();
                n.getAttrList().addAll(update.makeCopy());
                continue;
            }
            for (GtValue name : attrNames) {
                n.getAttrList().removeAttr(name.getStringValue());
                GtAttr a = update.getAttr(name.getStringValue());
                if (a != null) {
                    n.getAttrList().addAttr(a.makeCopy());
                }
            }
        }
    }
}
