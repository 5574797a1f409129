// Stands in for the console host's class COM.ralvarex.gwt.components.mapping.GNodeRenderer: draws one
// node of a map and gives its tooltip. The map makes a renderer per node from the class its data names
// (public no-argument constructor, then setNode). Subclasses choose the texts, icon keys, colours and
// shape ("..._ellipse" configurations draw an ellipse, others a rounded box); the stand-in draws icon
// keys as small marks, as it has no images.
package COM.ralvarex.gwt.components.mapping;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.util.HTMLEncoder;

public class GNodeRenderer {
    /** The width kept for one icon beside the label. */
    protected static final int LABEL_ICON_WIDTH = 16;

    protected GNode gnode;
    private String configuration;

    public GNodeRenderer() {
    }

    public GNodeRenderer(GNode gnode) {
        setNode(gnode);
    }

    public GNodeRenderer(GNode gnode, String configuration) {
        this.gnode = gnode;
        this.configuration = configuration;
    }

    /** Gives the renderer its node (for renderers made by class name). */
    public void setNode(GNode node) {
        gnode = node;
        if (configuration == null) {
            configuration = getNormalConfiguration();
        }
    }

    public GNode getNode() {
        return gnode;
    }

    /** The kind of node, printed under its name. */
    public String getNodeTypeName() {
        String t = gnode.getNodeObjectType();
        return t == null ? "" : t;
    }

    public String getLeftIconName() {
        return null;
    }

    public String getRightIconName() {
        return null;
    }

    public String getUpperLeftIconName() {
        return gnode.hasWarning() ? "warning" : null;
    }

    /** The tooltip: the display name, and the "more_info" entries. */
    public String getToolTip(Font font, Object arg) {
        StringBuffer tip = new StringBuffer("<html><b>").append(HTMLEncoder.encode(getDisplayName())).append("</b>");
        GtValueList more = gnode.getMoreInfo();
        if (more != null && !more.isEmpty()) {
            tip.append("<br><hr><table>");
            for (GtValue v : more) {
                GtAttrList al = v.getAttrListValue();
                if (al != null && !al.isEmpty()) {
                    appendAttr(al.get(0), tip, (Map<String, String>) null);
                }
            }
            tip.append("</table>");
        }
        return tip.append("</html>").toString();
    }

    /** The width the icons beside the label take. */
    protected int getIconWidths() {
        return 0;
    }

    protected String getDisplayName() {
        return gnode.getDisplayName();
    }

    protected Color getNormalBackgroundColor() {
        return Color.WHITE;
    }

    /** Whether the node is drawn as high as it is wide. */
    protected boolean matchHeightWithWidth() {
        return false;
    }

    protected String getNormalConfiguration() {
        return "normal_rectangle";
    }

    protected String getHighLightConfiguration() {
        return "highlight_rectangle";
    }

    protected String getUnselectedConfiguration() {
        return "unselected_rectangle";
    }

    /** The size of the node for the font. */
    public Rectangle getBounds(FontMetrics fm) {
        int w = Math.max(fm.stringWidth(getDisplayName().trim()), fm.stringWidth(getNodeTypeName())) + getIconWidths() + 24;
        w = Math.max(w, 90);
        int h = matchHeightWithWidth() ? w : fm.getHeight() * 2 + 16;
        return new Rectangle(0, 0, w, h);
    }

    /** Draws the node into the bounds. */
    public void paint(Graphics2D g, Rectangle r, boolean selected) {
        String config = selected ? getHighLightConfiguration() : configuration != null ? configuration : getNormalConfiguration();
        boolean ellipse = config != null && config.endsWith("ellipse");
        g.setColor(getNormalBackgroundColor());
        if (ellipse) {
            g.fillOval(r.x, r.y, r.width, r.height);
        } else {
            g.fillRoundRect(r.x, r.y, r.width, r.height, 10, 10);
        }
        g.setColor(selected ? new Color(0x1f, 0x5f, 0xbf) : Color.DARK_GRAY);
        g.setStroke(new BasicStroke(selected ? 2.5f : 1f));
        if (ellipse) {
            g.drawOval(r.x, r.y, r.width, r.height);
        } else {
            g.drawRoundRect(r.x, r.y, r.width, r.height, 10, 10);
        }
        g.setStroke(new BasicStroke(1f));
        FontMetrics fm = g.getFontMetrics();
        int left = r.x + 8;
        if (getLeftIconName() != null) {
            mark(g, left, r.y + r.height / 2 - 5, new Color(0x40, 0x80, 0xc0));
        }
        if (getRightIconName() != null) {
            mark(g, r.x + r.width - 18, r.y + r.height / 2 - 5, new Color(0x40, 0xa0, 0x60));
        }
        if (getUpperLeftIconName() != null) {
            g.setColor(Color.RED);
            g.drawString("!", r.x + 3, r.y + fm.getAscent());
        }
        int textLeft = left + getIconWidths();
        g.setColor(Color.BLACK);
        Font plain = g.getFont();
        g.setFont(plain.deriveFont(Font.BOLD));
        g.drawString(getDisplayName().trim(), textLeft, r.y + r.height / 2 - 2);
        g.setFont(plain.deriveFont(plain.getSize2D() - 1f));
        g.setColor(Color.GRAY);
        g.drawString(getNodeTypeName(), textLeft, r.y + r.height / 2 + fm.getAscent());
        g.setFont(plain);
    }

    private static void mark(Graphics2D g, int x, int y, Color c) {
        g.setColor(c);
        g.fillRect(x, y, 10, 10);
    }

    /**
     * The values of the list (each an attribute list) as an HTML table of their attrName values,
     * at most maxRows rows (then "..."), sorted by text.
     */
    public static String valueListToHtmlTable(GtValueList vl, String attrName, int maxRows) {
        return valueListToHtmlTable(vl, attrName, maxRows, true);
    }

    /** As above; with sort false the rows keep the order of the list. */
    public static String valueListToHtmlTable(GtValueList vl, String attrName, int maxRows, boolean sort) {
        List<String> texts = new ArrayList<>();
        for (GtValue v : vl) {
            GtAttrList al = v == null ? null : v.getAttrListValue();
            GtValue text = al == null ? null : al.getSingleValueForAttr(attrName);
            if (text != null) {
                texts.add(text.getStringValue());
            }
        }
        if (sort) {
            Collections.sort(texts);
        }
        StringBuilder sb = new StringBuilder("<table cellpadding=1 cellspacing=0>");
        for (int i = 0; i < texts.size() && i < maxRows; i++) {
            sb.append("<tr><td>").append(HTMLEncoder.encode(texts.get(i))).append("</td></tr>");
        }
        if (texts.size() > maxRows) {
            sb.append("<tr><td>... (").append(texts.size() - maxRows).append(" more)</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    /**
     * Appends a table row "label: values" for the attribute; the label is the attribute's
     * "display_name" in the meta's attr_desc, else its name. Nothing for a null attribute.
     */
    public static void appendAttr(GtAttr attr, StringBuffer sb, GtObject meta) {
        if (attr == null) {
            return;
        }
        String label = null;
        GtValue desc = meta == null ? null : meta.getAttrList().getSingleValueForAttr("attr_desc");
        GtValue entry = desc == null || desc.getAttrListValue() == null ? null : desc.getAttrListValue().getSingleValueForAttr(attr.getName());
        GtValue dn = entry == null || entry.getAttrListValue() == null ? null : entry.getAttrListValue().getSingleValueForAttr("display_name");
        if (dn != null) {
            label = dn.getStringValue();
        }
        row(attr, sb, label);
    }

    /** Appends a table row for the attribute, labelled from the lookup (else by its name). */
    public static void appendAttr(GtAttr attr, StringBuffer sb, Map<String, String> nameLookup) {
        if (attr == null) {
            return;
        }
        row(attr, sb, nameLookup == null ? null : nameLookup.get(attr.getName()));
    }

    private static void row(GtAttr attr, StringBuffer sb, String label) {
        sb.append("<tr><td><b>").append(HTMLEncoder.encode(label == null ? attr.getName() : label))
          .append(":</b></td><td>").append(HTMLEncoder.encode(GtAttr.valuesOf(attr).valueListToString()))
          .append("</td></tr>");
    }
}
