package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeRenderer;
import COM.ralvarex.util.I18N;

import java.awt.Font;

/**
 * Renderer for cluster nodes in the virtualization map.
 */
public class MappingClusterRenderer extends GNodeRenderer {

  public MappingClusterRenderer() {
  }

  public MappingClusterRenderer(GNode gnode) {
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
    tip.append(gnode.getName() + " (" + I18N.JI18N(67636,"Cluster") + ")");
    // The separator and child table are only added when there are children, so a childless cluster
    // shows just its name.
    GtValueList children = gnode.getAttrList().getValueListForAttr("children");
    if (children != null && children.size() > 0) {
      tip.append("</b><br><hr>");
      // The child table uses the "name" attribute of each child, with 8 passed as the table
      // argument.
      tip.append(valueListToHtmlTable(children, "name", 8));
    }
    tip.append("</html>");
    return tip.toString();
  }

}
