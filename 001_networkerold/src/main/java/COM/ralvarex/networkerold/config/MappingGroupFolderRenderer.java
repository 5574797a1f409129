package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeFolderRenderer;
import COM.ralvarex.util.I18N;

import java.awt.Font;
import java.util.List;

/**
 * Folder renderer for group nodes in the virtualization map.
 */
public class MappingGroupFolderRenderer extends GNodeFolderRenderer {

  public MappingGroupFolderRenderer() {
  }

  public MappingGroupFolderRenderer(GNode gnode) {
    super(gnode);
  }

  /**
   * The label which will be printed under the node icon for the type of
   * this node.
   */
  public String getNodeTypeName() {
    return I18N.JI18N(2600,"Groups");
  }

  /**
   * Key for the left-hand icon image offered by this renderer.
   */
  public String getLeftIconName() {
     String nodeObjectSubType = gnode.getNodeObjectSubType();
     // The sub type, when present, is preferred over the object type for the icon lookup.
     String nodeObjectType = nodeObjectSubType == null ? gnode.getNodeObjectType() : nodeObjectSubType;
     List<String> list = ConfigNWVirtualizationNode.NODE_OBJECT_TYPES;
     String iconName = null;
     // Stops at the first match. If nothing matches, iconName stays null and the suffixes below
     // produce "null_collapse" or "null_expand".
     for(int i = 0; i < list.size(); i++) {
       if(list.get(i).equals(nodeObjectType)) { 
         iconName = ConfigNWVirtualizationNode.NODE_OBJECT_TYPES_ICONS.get(i); 
         break;
       }
     }
    // An empty folder uses the bare icon; otherwise an expanded folder appends "_collapse" and a
    // collapsed one "_expand", so each suffix names the action a click performs.
    if (gnode.isFolderEmpty())
      return iconName;
    else if (gnode.isExpanded())
      return iconName + "_collapse";
    else
      return iconName + "_expand";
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
   * HTML tool tip for this renderer, listing the names of the children.
   */
  public String getToolTip(Font font, Object arg) {
    final StringBuffer tip = new StringBuffer("<html><b>");
    tip.append(gnode.getName() + " (" + I18N.JI18N(16697,"Group") + ")");
    GtValueList children = gnode.getAttrList().getValueListForAttr("children");
    if (children != null && children.size() > 0) {
      tip.append("</b><br><hr>");
      tip.append(valueListToHtmlTable(children, "name", 8));
    }
    tip.append("</html>");
    return tip.toString();
  }

}
