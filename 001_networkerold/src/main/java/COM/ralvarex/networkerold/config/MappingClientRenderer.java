/*
 * Renders client nodes of the virtualization map as icon keys, a display label and an HTML tool
 * tip, all read from the node's attribute list. getType turns the "Proxy backup type" attribute
 * into a code, and getLeftIconName checks that code before it looks at the application type.
 * getToolTip takes resource metadata from its argument and passes the table rows to the static
 * getClientAsHtmlTable, which needs no renderer instance.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.components.mapping.GNode;
import COM.ralvarex.gwt.components.mapping.GNodeRenderer;
import COM.ralvarex.util.I18N;

import java.awt.Font;

public class MappingClientRenderer extends GNodeRenderer {
  public MappingClientRenderer() {
  }

  public MappingClientRenderer(GNode gnode) {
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
    return I18N.JI18N(2591,"Clients");
  }

  /**
   * Key for the left-hand icon image offered by this renderer.
   */
  public String getLeftIconName() {
    int type = getType();
    // Proxy codes win over the application type: a "VCB" value gives 2 and "virt_client_vcb"
    // whatever the application is.
    if (type == 2) return "virt_client_vcb";
    else if (type == 3) return "virt_client_vadp";
    else {
      if (gnode.getAppType() == null)
        return "virt_client";
      else {
        // Matching is exact and case-sensitive, so "oracle" falls through to "v_application".
        if (gnode.getAppType().equals("Filesystem"))
          return "v_filesystem";
        else if (gnode.getAppType().equals("DB2") ||
            gnode.getAppType().equals("Informix") ||
            gnode.getAppType().equals("Oracle") ||
            gnode.getAppType().equals("SQL Server") ||
            gnode.getAppType().equals("Sybase"))
          return "v_database";
        else
          return "v_application";
      }
    }
  }

  /**
   * Key for the right-hand icon image offered by this renderer.
   */
  public String getRightIconName() {
    return null;
  }

  protected String getDisplayName() {
    if (gnode.getAppType() == null) {
      return gnode.getDisplayName();
    }
    // For display name "host1" and application type "Oracle" the label is "host1:Oracle".
    return gnode.getDisplayName() + ":" + gnode.getAppType();
  }

  public int getType() {
    GtAttrList al = gnode.getAttrList();
    if (al == null)
      return 1;

    GtValue val = null;
    val = al.getSingleValueForAttr("Proxy backup type");

    // Only the exact strings "VADP" and "VCB" give 3 and 2; a missing list, a missing value or any
    // other string gives 1.
    if (val == null) 
      return 1;
    else if (val.getStringValue().equals("VADP")) 
      return 3;
    else if (val.getStringValue().equals("VCB"))
      return 2;
    else return 1;
  }

  public String getToolTip(Font font, Object arg) {
    // The argument must be a ConfigNWVirtualizationNode, or the cast throws ClassCastException.
    ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode)arg;
    final StringBuffer tip = new StringBuffer("<html><b>");
    tip.append(gnode.getDisplayName() + " (" + I18N.JI18N(16693,"Client") + ")");
    tip.append("</b><br><hr>");
    tip.append(getClientAsHtmlTable(gnode.getAttrList(), node.getResourceMeta()));
    tip.append("</html>");
    return tip.toString();
  }

  public static String getClientAsHtmlTable(GtAttrList al, GtObject meta) {
    final StringBuffer tip = new StringBuffer("<table cellpadding=2 cellspacing=1>");
    // The first row is keyed "name" but takes the first value of "display_name", so that attribute
    // needs at least one value.
    appendAttr(new GtAttr("name", al.getAttr("display_name").getValueList().valueAt(0)), tip, meta);
    appendAttr(al.getAttr("comment"), tip, meta);
    appendAttr(al.getAttr("backup type"), tip, meta);
    appendAttr(al.getAttr("group"), tip, meta);
    appendAttr(al.getAttr("save set"), tip, meta);
    appendAttr(al.getAttr("Proxy backup type"), tip, meta);
    tip.append("</table>");
    return tip.toString();
  }


}
