package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.mapping.GEdge;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeRenderer;
import COM.ralvarex.util.I18N;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.List;

/**
 * MappingVMRenderer
 */
public class MappingVMRenderer extends GNodeRenderer {

  /**
   * Maps attribute names to the localized labels shown in the tool tip; it is filled once when the
   * class loads.
   */
  private static Hashtable<String, String> nameLookup = new Hashtable<String, String>();
  static {
    nameLookup.put("os-name", I18N.JI18N(33110,"OS"));
    nameLookup.put("ip-address", I18N.JI18N(68631,"IP Address"));
    nameLookup.put("power-state", I18N.JI18N(68632,"Power State"));
  }

  public MappingVMRenderer() {
  }

  public MappingVMRenderer(GNode gnode) {
    super(gnode);
  }

  /**
   * Width reserved for the label icons.
   */
  protected int getIconWidths() {
    // Twice the usual width, leaving room for both the left VM icon and the right client icon.
    return LABEL_ICON_WIDTH * 2;
  }

  /** 
   * The label which will be printed under the node icon for the type of this 
   * node.
   */
  public String getNodeTypeName() {
    return I18N.JI18N(68038,"VMs");
  }

  /**
   * Key for the left-hand icon image offered by this renderer.
   */
  public String getLeftIconName() {
    return "virt_vm";
  }
  
  /**
   * Key for the right-hand icon image offered by this renderer.
   */
  public String getRightIconName() {
    // A one-element array is used so that containsClients can hand back the client type along with
    // its boolean result; the default 1 means a plain client.
    int[] type = new int[] {1};
    // The client icon only appears while the VM is collapsed, because once it is expanded its
    // client children are drawn themselves.
    if (!gnode.isExpanded() && containsClients(gnode, type)) {
      if (type[0] == 2) return "virt_client_vcb";
      else if (type[0] == 3) return "virt_client_vadp";
      else return "virt_client";
    }
    else return null;
  }

  /** Return true if one of the children of 'node' is an application. If so, 
   * set 'apptype' so that the value of the array index 0 indicates whether 
   * we should use VADP or VCB icons */
  protected boolean containsClients(GNode node, int[] apptype) {
    // When several application children match, the type of the last one visited wins. Targets
    // whose renderer is not a MappingAppRenderer are skipped.
    boolean foundApplication = false;
    List<GEdge> edges = node.getOutEdges();
    for (GEdge edge : edges) {
      GNode target = edge.getTarget();
     if(target.getObjectType().equals("application")) {
        if(target.getRenderer() instanceof MappingAppRenderer) {
          MappingAppRenderer renderer = (MappingAppRenderer)target.getRenderer();
          apptype[0] = renderer.getType();
          foundApplication = true;
        }
      }
    }
    return foundApplication;
  }

  /**
   * Background color of the node; grey unless the VM is powered on.
   */
  protected Color getNormalBackgroundColor() {
    GtAttr power = gnode.getAttrList().getAttr("power-state");
    // A missing power state counts as "off", so the VM is greyed out unless it reports "on".
    String powerState = (power != null && power.getValueList() != null &&
        power.getValueList().size() > 0) ?
            power.getValueList().valueAt(0).getStringValue() : "off";
    if (!powerState.equals("on"))
      return new Color(233,233,233);  
    else
      return Color.white;
  }
  

  public String getToolTip(Font font, Object arg) {
    GtAttr power = gnode.getAttrList().getAttr("power-state");
    String powerState = (power != null && power.getValueList() != null &&
        power.getValueList().size() > 0) ?
            power.getValueList().valueAt(0).getStringValue() : "off";
    // The argument must be a ConfigNWVirtualizationNode; it supplies the metadata for the client
    // tables.
    ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode)arg;
    final StringBuffer tip = new StringBuffer("<html><b>");
    tip.append(gnode.getDisplayName());
    // The power state is shown only when it is not "on", e.g. "vm1   (off)  (VM)".
    if (!powerState.equals("on"))
      tip.append("   (" + powerState + ")");
    tip.append("  (" + I18N.JI18N(67638,"VM") + ")");
    tip.append("</b><br>");
    tip.append("<table cellpadding=2 cellspacing=1>");
    GtAttr os = gnode.getAttrList().getAttr("os-name");
    // The OS row is left out when the attribute is missing, has no values or its first value is
    // empty.
    if (os != null && os.getValueList() != null &&
        os.getValueList().size() > 0 && 
        !os.getValueList().valueAt(0).getStringValue().equals(""))
      appendAttr(gnode.getAttrList().getAttr("os-name"), tip, nameLookup);
    tip.append("</table>");
    GtValueList vl = gnode.getAttrList().getValueListForAttr("children");
    if (vl != null) {
      tip.append("<hr>");
      // Each child client gets its own table, with a rule drawn between tables but not after the
      // last one.
      for (int i = 0; i < vl.size(); i++) {
        tip.append(MappingAppRenderer.getClientAsHtmlTable(vl.valueAt(i).getAttrListValue(), node.getResourceMeta()));
        if (i < vl.size() - 1) tip.append("<hr>");
      }
    }
    tip.append("</html>");
    return tip.toString();
  }

}
