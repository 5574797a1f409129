// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.TreeGtAttrDisplay: a tree.
// The value is the root node: an attribute list with its "name", "object_type" and "children" (the
// nodes below, each such a list). The description gives per node type ("node types") whether nodes
// of the type have children ("has children") and can be renamed ("is editable").
//
// Expanding a node whose children are not there yet fires "treeExpanded" with a Vector of the nodes
// from the root to it as data; a listener replaces the Vector's content with one GtValueList, the
// children. The selection is the tree pruned to the selected nodes: each selected node is a leaf of
// it (the root alone when the root is selected). A change of the selection fires "selectionChanged".
// A tree whose description has "is cb enabled" (or the flag "checkboxes") checks the nodes that are selected: its value is then
// the selection, and a change of it also fires "treePathChecked". Renaming a node (of a type that "is editable")
// fires "dataChanging" with the tree pruned to it (see pathTo) before the name changes; a listener that cancels it
// keeps the old name.
package COM.ralvarex.gwt.gtpanel.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;

public class TreeGtAttrDisplay extends GtAttrDisplay {
    /** The selection model of the tree. */
    public TreeSelectionModel selectionModel;
    private JTree tree;
    private DefaultTreeModel model;

    /** A node of the tree: its attributes (without "children") and whether its children are loaded. */
    private static final class Node {
        final GtAttrList attrs;
        boolean loaded;

        Node(GtAttrList attrs) {
            this.attrs = attrs;
        }

        String name() {
            GtValue n = attrs.getSingleValueForAttr("name");
            return n == null ? "" : n.getStringValue();
        }

        String type() {
            GtValue t = attrs.getSingleValueForAttr("object_type");
            return t == null ? null : t.getStringValue();
        }

        @Override
        public String toString() {
            return name();
        }
    }

    public TreeGtAttrDisplay() {
    }

    @Override
    public boolean isWide() {
        return true;
    }

    @Override
    protected JComponent createWidget() {
        model = new DefaultTreeModel(null) {
            @Override
            public void valueForPathChanged(TreePath path, Object newValue) {
                Node n = node(path);
                GtAttr renamed = pathTo(path, newValue);
                GtActionEvent e = fire(TreeGtAttrDisplay.this, "dataChanging", renamed, renamed.getValueList());
                if (e != null && e.isCanceled()) {
                    return;
                }
                n.attrs.removeAttr("name");
                n.attrs.add(0, new GtAttr("name", new GtValue(String.valueOf(newValue))));
                nodeChanged((DefaultMutableTreeNode) path.getLastPathComponent());
            }
        };
        tree = new JTree(model) {
            @Override
            public boolean isPathEditable(TreePath path) {
                return !readOnly && typeFlag(node(path).type(), "is editable", false);
            }
        };
        tree.setEditable(true);
        tree.setShowsRootHandles(true);
        selectionModel = tree.getSelectionModel();
        selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
                DefaultMutableTreeNode tn = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
                if (updating && !((Node) tn.getUserObject()).loaded) {
                    throw new ExpandVetoException(e);
                }
                load(tn);
            }

            public void treeWillCollapse(TreeExpansionEvent e) {
            }
        });
        tree.addTreeSelectionListener(e -> {
            if (!updating) {
                GtAttr sel = getSelection();
                fire(this, "selectionChanged", sel, sel == null ? null : sel.getValueList());
                if (isCheckable()) {
                    fire(this, "treePathChecked", sel, null);
                }
            }
        });
        tree.getCellEditor().addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e) {
                fire(TreeGtAttrDisplay.this, "treeNodeStopEdit", null, null);
            }

            public void editingCanceled(ChangeEvent e) {
                fire(TreeGtAttrDisplay.this, "treeNodeStopEdit", null, null);
            }
        });
        return new JScrollPane(tree);
    }

    @Override
    public JComponent getWidget() {
        return tree;
    }

    private static Node node(TreePath path) {
        return (Node) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    /** A flag of the description's list "key" for the node type (parallel to "node types"). */
    private boolean typeFlag(String type, String key, boolean dflt) {
        GtValueList types = typeInfo.getValueListForAttr("node types");
        GtValueList flags = typeInfo.getValueListForAttr(key);
        int i = types == null || type == null ? -1 : types.indexOf(new GtValue(type));
        if (flags == null || i < 0 || i >= flags.size()) {
            return dflt;
        }
        return flags.valueAt(i).getBooleanValue();
    }

    /** A tree node for the attribute list and the children it holds. */
    private DefaultMutableTreeNode makeNode(GtAttrList al) {
        GtAttrList attrs = al.makeCopy();
        GtAttr children = attrs.getAttr("children");
        attrs.removeAttr("children");
        Node n = new Node(attrs);
        DefaultMutableTreeNode tn = new DefaultMutableTreeNode(n);
        if (!GtAttr.valuesOf(children).isEmpty()) {
            n.loaded = true;
            addChildren(tn, children.getValueList());
        } else if (typeFlag(n.type(), "has children", true)) {
            tn.add(new DefaultMutableTreeNode("..."));
        } else {
            n.loaded = true;
        }
        return tn;
    }

    private void addChildren(DefaultMutableTreeNode parent, GtValueList children) {
        for (GtValue v : children) {
            if (v != null && v.getAttrListValue() != null) {
                parent.add(makeNode(v.getAttrListValue()));
            }
        }
    }

    /** Loads the children of a node whose children are not there yet ("treeExpanded"). */
    private void load(DefaultMutableTreeNode tn) {
        Node n = (Node) tn.getUserObject();
        if (n.loaded) {
            return;
        }
        n.loaded = true;
        Vector<Object> path = new Vector<>();
        for (Object o : tn.getUserObjectPath()) {
            path.add(new GtValue(((Node) o).attrs.makeCopy()));
        }
        fire(this, "treeExpanded", path, null);
        while (tn.getChildCount() > 0) {
            model.removeNodeFromParent((DefaultMutableTreeNode) tn.getChildAt(0));
        }
        if (!path.isEmpty() && path.get(0) instanceof GtValueList) {
            for (GtValue v : (GtValueList) path.get(0)) {
                if (v != null && v.getAttrListValue() != null) {
                    model.insertNodeInto(makeNode(v.getAttrListValue()), tn, tn.getChildCount());
                }
            }
        }
    }

    /** Shows the tree of the value (the root node). */
    @Override
    public void reset() {
        if (model == null) {
            return;
        }
        GtValue root = GtAttr.firstValue(attr);
        updating = true;
        try {
            model.setRoot(root == null || root.getAttrListValue() == null ? null : makeNode(root.getAttrListValue()));
            DefaultMutableTreeNode top = (DefaultMutableTreeNode) model.getRoot();
            if (top != null && !((Node) top.getUserObject()).loaded) {
                tree.collapseRow(0);
            }
        } finally {
            updating = false;
        }
    }

    /** Whether the description has "is cb enabled": its nodes are checked by selecting them. */
    private boolean isCheckable() {
        GtValueList flags = typeInfo.getValueListForAttr("flags");
        return typeInfo.getAttr("is cb enabled") != null || flags != null && flags.contains(new GtValue("checkboxes"));
    }

    /** The whole tree as loaded, as the value; with check boxes the checked (selected) paths. */
    @Override
    public GtAttr getAttr() {
        if (isCheckable()) {
            GtAttr checked = getSelection();
            return checked != null ? checked : new GtAttr(getLeafName(), GtValue.ATTRLIST);
        }
        GtAttr a = new GtAttr(getLeafName(), GtValue.ATTRLIST);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        if (root != null) {
            a.addValue(new GtValue(toAttrList(root)));
        }
        return a;
    }

    private GtAttrList toAttrList(DefaultMutableTreeNode tn) {
        Node n = (Node) tn.getUserObject();
        GtAttrList al = n.attrs.makeCopy();
        if (n.loaded && tn.getChildCount() > 0) {
            GtAttr children = new GtAttr("children", GtValue.ATTRLIST);
            for (Enumeration<?> e = tn.children(); e.hasMoreElements();) {
                children.addValue(new GtValue(toAttrList((DefaultMutableTreeNode) e.nextElement())));
            }
            al.addAttr(children);
        }
        return al;
    }

    /**
     * The tree pruned to the renamed node at the end of the path: each node has the next as its only child, and the
     * renamed one holds its old "name" and the "new name".
     */
    private GtAttr pathTo(TreePath path, Object newName) {
        GtAttrList top = ((Node) ((DefaultMutableTreeNode) path.getPathComponent(0)).getUserObject()).attrs.makeCopy();
        GtAttrList cur = top;
        for (int i = 1; i < path.getPathCount(); i++) {
            GtAttrList child = ((Node) ((DefaultMutableTreeNode) path.getPathComponent(i)).getUserObject()).attrs.makeCopy();
            cur.addAttr(new GtAttr("children", new GtValue(child)));
            cur = child;
        }
        cur.addAttr(new GtAttr("new name", new GtValue(String.valueOf(newName))));
        GtAttr a = new GtAttr(getLeafName(), GtValue.ATTRLIST);
        a.addValue(new GtValue(top));
        return a;
    }

    /** The tree pruned to the selected nodes, or null when nothing is selected. */
    @Override
    public GtAttr getSelection() {
        TreePath[] paths = selectionModel.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return null;
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        GtAttrList top = ((Node) root.getUserObject()).attrs.makeCopy();
        Set<GtAttrList> leaves = Collections.newSetFromMap(new IdentityHashMap<>());
        for (TreePath p : paths) {
            if (p.getPathCount() == 1) {
                top.removeAttr("children");
                break;
            }
            GtAttrList cur = top;
            for (int i = 1; i < p.getPathCount() && !leaves.contains(cur); i++) {
                GtAttr children = cur.getAttr("children");
                if (children == null) {
                    children = new GtAttr("children", GtValue.ATTRLIST);
                    cur.addAttr(children);
                }
                Node n = (Node) ((DefaultMutableTreeNode) p.getPathComponent(i)).getUserObject();
                GtAttrList child = null;
                for (GtValue v : GtAttr.valuesOf(children)) {
                    if (n.name().equals(new Node(v.getAttrListValue()).name())) {
                        child = v.getAttrListValue();
                    }
                }
                if (child == null) {
                    child = n.attrs.makeCopy();
                    children.addValue(new GtValue(child));
                }
                if (i == p.getPathCount() - 1) {
                    child.removeAttr("children");
                    leaves.add(child);
                }
                cur = child;
            }
        }
        GtAttr sel = new GtAttr(getLeafName(), GtValue.ATTRLIST);
        sel.addValue(new GtValue(top));
        return sel;
    }

    /**
     * Selects the leaves of a pruned tree as getSelection makes it (loading nodes on the way as
     * needed); "clear_selection" clears the selection.
     */
    @Override
    public void setSelection(GtAttr sel) {
        if (sel == null) {
            return;
        }
        if ("clear_selection".equals(sel.getName())) {
            clearSelection();
            return;
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        GtValue top = GtAttr.firstValue(sel);
        if (root == null || top == null || top.getAttrListValue() == null) {
            return;
        }
        List<TreePath> paths = new ArrayList<>();
        collect(root, top.getAttrListValue(), paths);
        updating = true;
        try {
            selectionModel.setSelectionPaths(paths.toArray(new TreePath[0]));
        } finally {
            updating = false;
        }
        for (TreePath p : paths) {
            tree.makeVisible(p);
        }
        GtAttr now = getSelection();
        fire(this, "selectionChanged", now, now == null ? null : now.getValueList());
    }

    private void collect(DefaultMutableTreeNode tn, GtAttrList wanted, List<TreePath> paths) {
        GtAttr children = wanted.getAttr("children");
        if (GtAttr.valuesOf(children).isEmpty()) {
            paths.add(new TreePath(tn.getPath()));
            return;
        }
        load(tn);
        for (GtValue v : children.getValueList()) {
            GtAttrList w = v.getAttrListValue();
            GtValue name = w == null ? null : w.getSingleValueForAttr("name");
            if (name == null) {
                continue;
            }
            DefaultMutableTreeNode match = null;
            for (Enumeration<?> e = tn.children(); e.hasMoreElements();) {
                DefaultMutableTreeNode c = (DefaultMutableTreeNode) e.nextElement();
                if (c.getUserObject() instanceof Node && ((Node) c.getUserObject()).name().equals(name.getStringValue())) {
                    match = c;
                }
            }
            if (match == null) { // a selected path that no listing has: on the file system of the node and those beside it
                GtAttrList attrs = w.makeCopy();
                attrs.removeAttr("children");
                GtAttr fs = attrs.getAttr("filesystem type") == null ? fileSystemType(tn) : null;
                if (fs != null) {
                    attrs.addAttr(fs.makeCopy());
                }
                match = new DefaultMutableTreeNode(new Node(attrs));
                ((Node) match.getUserObject()).loaded = true;
                model.insertNodeInto(match, tn, tn.getChildCount());
            }
            collect(match, w, paths);
        }
    }

    /** The "filesystem type" of the node, else of the first of the nodes below it that has one; null when none has. */
    private static GtAttr fileSystemType(DefaultMutableTreeNode tn) {
        for (Enumeration<?> e = tn.breadthFirstEnumeration(); e.hasMoreElements();) {
            Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            GtAttr fs = o instanceof Node ? ((Node) o).attrs.getAttr("filesystem type") : null;
            if (fs != null) {
                return fs;
            }
        }
        return null;
    }

    @Override
    public void clearSelection() {
        selectionModel.clearSelection();
    }

    /**
     * Adds a node named name of the node type under the selected node, selects it and, with
     * startEdit, starts renaming it.
     */
    public void addNewFolderAtSelection(String name, String nodeType, String filesystemType, boolean startEdit) {
        TreePath p = selectionModel.getSelectionPath();
        if (p == null) {
            return;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) p.getLastPathComponent();
        load(parent);
        GtAttrList attrs = new GtAttrList();
        attrs.addAttr(new GtAttr("name", new GtValue(name)));
        attrs.addAttr(new GtAttr("object_type", new GtValue(nodeType)));
        if (filesystemType != null) {
            attrs.addAttr(new GtAttr("filesystem type", new GtValue(filesystemType)));
        }
        Node n = new Node(attrs);
        n.loaded = true;
        DefaultMutableTreeNode tn = new DefaultMutableTreeNode(n);
        model.insertNodeInto(tn, parent, parent.getChildCount());
        TreePath np = p.pathByAddingChild(tn);
        tree.makeVisible(np);
        selectionModel.setSelectionPath(np);
        if (startEdit && tree.isPathEditable(np)) {
            tree.startEditingAtPath(np);
            fire(this, "treeNodeStartEdit", null, null);
        }
    }

    /** Removes the selected nodes whose type is one of nodeTypes; gives back their paths from the root, "/root/.../name". */
    public ArrayList<String> removeSelectedFolder(Vector<?> nodeTypes) {
        ArrayList<String> removed = new ArrayList<>();
        TreePath[] paths = selectionModel.getSelectionPaths();
        for (int i = 0; paths != null && i < paths.length; i++) {
            DefaultMutableTreeNode tn = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
            Node n = (Node) tn.getUserObject();
            if (tn.getParent() != null && nodeTypes != null && nodeTypes.contains(n.type())) {
                model.removeNodeFromParent(tn);
                String path = "";
                for (Object step : paths[i].getPath()) {
                    path += "/" + step;
                }
                removed.add(path);
            }
        }
        return removed;
    }

    @Override
    protected void setEditable(boolean editable) {
        if (!editable && tree.isEditing()) {
            tree.stopEditing();
        }
    }
}
