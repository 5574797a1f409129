package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeRenderer;
import COM.ralvarex.util.I18N;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;

/**
 * Renderer for the nodes of a VMware protection policy map, drawn as
 * ellipses.
 */
public class MappingDPPRenderer extends GNodeRenderer {
  
  
  private final String DATA_ICON = "dpp_data";
  private final String VBA_ICON = "dpp_vba";
  private final String CHECKPOINT_ICON = "dpp_checkpoint";
  private final String DESTPOOL_ICON = "dpp_destpool";
  
  public MappingDPPRenderer() {
    
  }
  
  public MappingDPPRenderer(GNode gnode) {
    super(gnode, "normal_ellipse");
  }

  /**
   * Width reserved for the label icons.
   */
  protected int getIconWidths() {
    return LABEL_ICON_WIDTH;
  }

  /**
   * Only the "Data" node is drawn with its height equal to its width; the comparison uses the
   * untrimmed display name.
   */
  protected boolean matchHeightWithWidth() {
    if (gnode.getDisplayName().equals("Data"))
      return true;
    else
      return false;
  }
  
  /**
   * The label which will be printed under the node icon for the type of
   * this node.
   */
  public String getNodeTypeName() {
    return I18N.JI18N(95298, "VMware Protection Policy");
  }

  /**
   * Background color of the node; grey unless the power state is "on".
   */
  protected Color getNormalBackgroundColor() {
    GtAttr power = gnode.getAttrList().getAttr("power-state");
    // A node with no power state is treated as "on", so it stays white; the VM renderer uses "off"
    // as its default instead.
    String powerState = (power != null && power.getValueList() != null &&
        power.getValueList().size() > 0) ?
            power.getValueList().valueAt(0).getStringValue() : "on";
    if (!powerState.equals("on"))
      return new Color(233,233,233);
    else
      return Color.WHITE;
  }
  
  /**
   * Key for the left-hand icon image offered by this renderer.
   */
  public String getLeftIconName() {
    // The display name is trimmed before matching; any name not listed falls back to the
    // destination pool icon.
    String s = gnode.getDisplayName().trim();
    if (s.equals("Data"))
      return DATA_ICON;
    else if (s.equals("VBA Hosts"))
      return VBA_ICON;
    else if (s.equals("Checkpoints"))
      return CHECKPOINT_ICON;
    else
      return DESTPOOL_ICON;
  }

  /**
   * Key for the normal configuration image offered by this renderer.
   */
  protected String getNormalConfiguration() {
    return "normal_ellipse";
  }

  /**
   * Key for the highlight configuration type offered by this renderer.
   */
  protected String getHighLightConfiguration() {
    return "highlight_ellipse";
  }

  /**
   * Key for the unselected configuration type offered by this renderer.
   */
  protected String getUnselectedConfiguration() {
    return "unselected_ellipse";
  }

  /**
   * HTML tool tip for this renderer. For an edge (a map with "source" and
   * "target" nodes) it shows the action and the source and destination pools.
   */
  public String getToolTip(Font font, Object arg) {
    final StringBuffer tip = new StringBuffer();
    
    // Only a Map argument produces content; for a GNode, a GtValueList or anything else the tool
    // tip is an empty string.
    if (arg instanceof Map) {
      tip.append("<html><b>");
      // The map must hold both "source" and "target" nodes, and the target must have a "node_id"
      // value; a missing one throws NullPointerException.
      Map<String, GNode> map = (Map<String, GNode>)arg;
      GNode targetNode = map.get("target");
      GNode sourceNode = map.get("source");
      tip.append("Action: " + targetNode.getAttrList().findSingleValueForAttr("node_id").toString());
      tip.append("</b><br><hr>");
      GtValueList toolTipValueList = new GtValueList();
      // Each line is wrapped as a "name" attribute so that valueListToHtmlTable can list it like a
      // child name.
      toolTipValueList.add(new GtValue(new GtAttr("name", new GtValue("Source Pool: " + sourceNode.getAttrList().findSingleValueForAttr("name")))));
      toolTipValueList.add(new GtValue(new GtAttr("name", new GtValue("Destination Pool: " + targetNode.getAttrList().findSingleValueForAttr("name")))));
      tip.append(valueListToHtmlTable(toolTipValueList, "name", 8, false));
      tip.append("</html>");
    } else if (arg instanceof GNode) {
      
    } else if (arg instanceof GtValueList) {
    }
    return tip.toString();
  }

}
