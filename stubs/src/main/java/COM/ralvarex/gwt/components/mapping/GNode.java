// Stands in for the console host's class COM.ralvarex.gwt.components.mapping.GNode: a node of a map,
// made from one node entry of the map's data (an attribute list: "node_id", "name", "object_type",
// "node_object_type", "children" for a folder, "warning", "more_info", ...), with its renderer and its
// edges.
package COM.ralvarex.gwt.components.mapping;

import java.util.ArrayList;
import java.util.List;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

public class GNode {
    private final GtAttrList attrs;
    private GNodeRenderer renderer;
    private final List<GEdge> outEdges = new ArrayList<>();
    private final List<GEdge> inEdges = new ArrayList<>();
    private final List<GNode> folderChildren = new ArrayList<>();
    private GNode folderParent;
    private boolean expanded;

    public GNode(GtAttrList attrs) {
        this.attrs = attrs;
    }

    public GtAttrList getAttrList() {
        return attrs;
    }

    private String text(String attr) {
        GtValue v = attrs.getSingleValueForAttr(attr);
        return v == null ? null : v.getStringValue();
    }

    public String getName() {
        String name = text("name");
        return name == null ? getNodeId() : name;
    }

    /** "display_name" when the entry has one, else the name. */
    public String getDisplayName() {
        String dn = text("display_name");
        return dn != null ? dn : getName();
    }

    /** "node_id", else the name. */
    public String getNodeId() {
        String id = text("node_id");
        return id != null ? id : text("name");
    }

    public String getObjectType() {
        String t = text("object_type");
        return t == null ? "" : t;
    }

    public String getNodeObjectType() {
        return text("node_object_type");
    }

    public String getNodeObjectSubType() {
        return text("node_object_subtype");
    }

    /** The application kind of a client node: its "backup type" (or "app_type"). */
    public String getAppType() {
        String t = text("backup type");
        return t != null ? t : text("app_type");
    }

    /** The "more_info" entries (name/text lists shown in tooltips), or null. */
    public GtValueList getMoreInfo() {
        return attrs.getValueListForAttr("more_info");
    }

    /** Whether the entry has a "warning" that is not false or empty. */
    public boolean hasWarning() {
        GtValue v = attrs.getSingleValueForAttr("warning");
        if (v == null) {
            return false;
        }
        return v.getType() == GtValue.BOOLEAN ? v.getBooleanValue() : !v.toString().isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Whether the entry lists children. */
    public boolean hasChildren() {
        GtValueList c = attrs.getValueListForAttr("children");
        return c != null && !c.isEmpty();
    }

    /** Whether the node is a folder without children. */
    public boolean isFolderEmpty() {
        return !hasChildren();
    }

    public List<GEdge> getOutEdges() {
        return outEdges;
    }

    public List<GEdge> getInEdges() {
        return inEdges;
    }

    public GNodeRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(GNodeRenderer renderer) {
        this.renderer = renderer;
    }

    /** The folder node whose children this node is one of, or null. */
    public GNode getFolderParent() {
        return folderParent;
    }

    void setFolderParent(GNode parent) {
        folderParent = parent;
        parent.folderChildren.add(this);
    }

    /** The nodes made from this folder's children. */
    public List<GNode> getFolderChildren() {
        return folderChildren;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
