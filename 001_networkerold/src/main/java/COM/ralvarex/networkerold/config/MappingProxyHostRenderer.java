package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeRenderer;
import COM.ralvarex.util.I18N;

import java.awt.Font;

/**
 * Renderer for proxy host nodes in the virtualization map.
 */
public class MappingProxyHostRenderer extends GNodeRenderer {

  public MappingProxyHostRenderer() {
  }

  public MappingProxyHostRenderer(GNode gnode) {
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
    return I18N.JI18N(72421,"Proxy Hosts");
  }

  /**
   * Key for the left-hand icon image offered by this renderer.
   */
  public String getLeftIconName() {
    return "v_proxy_host";
  }

  /**
   * HTML tool tip for this renderer, listing the names of the children.
   */
  public String getToolTip(Font font, Object arg) {
    final StringBuffer tip = new StringBuffer("<html><b>");
    tip.append(gnode.getName() + " (" + I18N.JI18N(71638,"Proxy Host") + ")");
    // The separator and child table appear only when the node has at least one child.
    GtValueList children = gnode.getAttrList().getValueListForAttr("children");
    if (children != null && children.size() > 0) {
      tip.append("</b><br><hr>");
      tip.append(valueListToHtmlTable(children, "name", 8));
    }
    tip.append("</html>");
    return tip.toString();
  }

}
