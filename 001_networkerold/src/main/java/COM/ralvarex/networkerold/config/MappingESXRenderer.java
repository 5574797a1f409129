package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeRenderer;
import COM.ralvarex.util.I18N;

import java.awt.Font;
import java.util.List;

/**
 * Renderer for ESX host nodes in the virtualization map.
 */
public class MappingESXRenderer extends GNodeRenderer {

  public MappingESXRenderer() {
  }

  public MappingESXRenderer(GNode gnode) {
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
    return I18N.JI18N(19765,"Hosts");
  }

  /**
   * Key for the left-hand icon image offered by this renderer.
   */
  public String getLeftIconName() {
    
    String nodeObjectType = gnode.getNodeObjectType();
    // NODE_OBJECT_TYPES and NODE_OBJECT_TYPES_ICONS are parallel lists, so the icon at index i
    // belongs to the type at index i; an unlisted type gets "virt_host".
    List<String> list = ConfigNWVirtualizationNode.NODE_OBJECT_TYPES;
    for(int i = 0; i < list.size(); i++) {
      if(list.get(i).equals(nodeObjectType)) return ConfigNWVirtualizationNode.NODE_OBJECT_TYPES_ICONS.get(i);
    }    
    return "virt_host";
  }

  /**
   * Key for the upper-left icon image offered by this renderer.
   */
  public String getUpperLeftIconName() {
    if (gnode.hasWarning())
      return "warning";
    return null;
  }

  /**
   * Key for the right-hand icon image offered by this renderer. Should be a
   * minus or a plus for expanded or collapsed state. A null value is used when
   * there is no sign needed.
   */
  public String getRightIconName() {
    // Nodes without children get no expand or collapse sign.
    if (!gnode.hasChildren())
      return null;
    // Shows minus when the node is expanded and plus when it is collapsed; the trailing null is
    // never reached.
    if (gnode.isExpanded())
      return "virt_minus";
    else if (!gnode.isExpanded())
      return "virt_plus";
    return null;
  }

  public String getToolTip(Font font, Object arg) {
    final StringBuffer tip = new StringBuffer("<html><b>");
    tip.append(gnode.getName() + " (" + I18N.JI18N(67637,"ESX Server") + ")");
    GtValueList children = gnode.getAttrList().getValueListForAttr("children");
    if (children != null && children.size() > 0) {
      tip.append("</b><br><hr>");
      tip.append(valueListToHtmlTable(children, "name", 8));
    }
    tip.append("</html>");
    return tip.toString();
  }

}
