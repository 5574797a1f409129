// Stands in for the console host's class COM.ralvarex.gwt.components.mapping.GEdge: an edge of a map,
// made from one entry of its "edge_list" ("source_node", "target_node" (node ids), "arrow", and for
// drawing "edge_line_type" ("dashed"), "display_text", "more_info").
package COM.ralvarex.gwt.components.mapping;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

public class GEdge {
    /** No arrow head. */
    public static final int NONE = 0;
    /** An arrow head at the target. */
    public static final int STANDARD = 1;

    private final GtAttrList attrs;
    private final GNode source;
    private final GNode target;

    public GEdge(GtAttrList attrs, GNode source, GNode target) {
        this.attrs = attrs;
        this.source = source;
        this.target = target;
    }

    public GtAttrList getAttrList() {
        return attrs;
    }

    public GNode getSource() {
        return source;
    }

    public GNode getTarget() {
        return target;
    }

    public int getArrow() {
        GtValue v = attrs.getSingleValueForAttr("arrow");
        return v == null ? STANDARD : v.getIntValue();
    }

    public boolean isDashed() {
        GtValue v = attrs.getSingleValueForAttr("edge_line_type");
        return v != null && "dashed".equals(v.getStringValue());
    }

    /** The text shown at the middle of the edge, or null. */
    public String getDisplayText() {
        GtValue v = attrs.getSingleValueForAttr("display_text");
        return v == null ? null : v.getStringValue();
    }

    public GtValueList getMoreInfo() {
        return attrs.getValueListForAttr("more_info");
    }
}
