package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeRenderer;
import COM.ralvarex.util.I18N;

import java.awt.Font;

/**
 * Renderer for virtual disk nodes; it reuses the cluster icon and the "Clusters" type label.
 */
public class MappingVirtualDiskRenderer extends GNodeRenderer {

  public MappingVirtualDiskRenderer() {
  }

  public MappingVirtualDiskRenderer(GNode gnode) {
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
    return I18N.JI18N(68037,"Clusters");
  }

  /**
   * Key for the left-hand icon image offered by this renderer.
   */
  public String getLeftIconName() {
    return "virt_cluster";
  }

  public String getToolTip(Font font, Object arg) {
    final StringBuffer tip = new StringBuffer("<html><b>");
    // Unlike the other renderers, the tool tip shows the name without a type suffix.
    tip.append(gnode.getName());
    GtValueList children = gnode.getAttrList().getValueListForAttr("children");
    if (children != null && children.size() > 0) {
      tip.append("</b><br><hr>");
      tip.append(valueListToHtmlTable(children, "name", 8));
    }
    tip.append("</html>");
    return tip.toString();
  }

}
