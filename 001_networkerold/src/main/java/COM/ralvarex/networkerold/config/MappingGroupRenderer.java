package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeRenderer;
import COM.ralvarex.util.I18N;

import java.awt.Font;

/**
 * Renderer for group nodes in the virtualization map.
 */
public class MappingGroupRenderer extends GNodeRenderer {

  public MappingGroupRenderer() {
  }

  public MappingGroupRenderer(GNode gnode) {
    super(gnode);
  }

  /**
   * Width reserved for the label icons.
   */
  protected int getIconWidths() {
    return LABEL_ICON_WIDTH;
  }

  /**
   * The label which will be printed under the node icon for the type of this
   * node.
   */
  public String getNodeTypeName() {
    return I18N.JI18N(2600,"Groups");
  }

  /**
   * Key for the left-hand icon image offered by this renderer.
   */
  public String getLeftIconName() {
    return "virt_group";
  }

  /**
   * HTML tool tip for this renderer, showing the group's attributes.
   */
  public String getToolTip(Font font, Object arg) {
    // The argument must be a ConfigNWVirtualizationNode whose group node is set; the resource
    // metadata is taken from that group, not from the virtualization node.
    ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode)arg;
    final StringBuffer tip = new StringBuffer("<html><b>");
    
    tip.append(gnode.getDisplayName() + " (" + I18N.JI18N(16697,"Group") + ")");
    tip.append("</b><br><hr>");
    
    ConfigNWGroupNode group = node.getGroupNode();
    tip.append(getGroupAsHtmlTable(gnode.getAttrList(), group.getResourceMeta()));
    tip.append("</html>");
    return tip.toString();
  }

  /**
   * Lists name, comment, start time and autostart in that order, using the metadata passed in.
   */
  public String getGroupAsHtmlTable(GtAttrList al, GtObject meta) {
    final StringBuffer tip = new StringBuffer("<table cellpadding=2 cellspacing=1>");
    appendAttr(al.getAttr("name"), tip, meta);
    appendAttr(al.getAttr("comment"), tip, meta);
    appendAttr(al.getAttr("start time"), tip, meta);
    appendAttr(al.getAttr("autostart"), tip, meta);
    tip.append("</table>");
    return tip.toString();
  }
}
