/*
 * Draws an application node on a mapping graph, choosing its left icon from the node's proxy
 * backup type and building an HTML tooltip from the node's client attributes.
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

public class MappingAppRenderer 
  extends GNodeRenderer
{
  /**
   * Type codes returned by getType; TYPE_CLIENT doubles as the default.
   */
  public final static int TYPE_CLIENT = 1;
  public final static int TYPE_VCB    = 2;
  public final static int TYPE_VADP   = 3;
  
  public MappingAppRenderer () { super (); }
  public MappingAppRenderer (GNode gnode) {super(gnode);}
  
  protected int getIconWidths ()
  { return GNodeRenderer.LABEL_ICON_WIDTH; }
  
  public String getNodeTypeName()
  {
     return I18N.JI18N(3102,"Applications");
  }
  
  public String getLeftIconName()
  {
    int type = getType ();
    if (type == TYPE_VCB)
      return "virt_client_vcb";
    else if (type == TYPE_VADP)
      return "virt_client_vadp";
    else
      return "virt_client";
  }
  
  public String getRightIconName()
  {
    return null;
  }

  /**
   * Empty string rather than null when the node has no application type.
   */
  protected String getDisplayName()
  {
    if (gnode.getAppType() == null)
      return "";
    return gnode.getAppType();
  }
  
  /**
   * Reads the single Proxy backup type value with a case-sensitive match: VADP gives 3, VCB gives
   * 2, and a missing attribute list, a missing value or any other text gives TYPE_CLIENT, 1.
   */
  public int getType ()
  {
    GtAttrList al = gnode.getAttrList();
    if (al == null)
      return TYPE_CLIENT;
    GtValue val = al.getSingleValueForAttr ("Proxy backup type");
    if (val == null)
      return TYPE_CLIENT;
    if (val.getStringValue().equals("VADP"))
      return TYPE_VADP;
    else if (val.getStringValue().equals("VCB"))
      return TYPE_VCB;
    return TYPE_CLIENT;
  }
  
  /**
   * The argument is cast to ConfigNWVirtualizationNode to get the resource metadata for the rows,
   * so any other type raises ClassCastException.
   */
  public String getToolTip(Font font, Object arg)
  {
    // arg is expected to be a ConfigNWVirtualizationNode
    ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode)arg;
    StringBuffer tip = new StringBuffer("<html><b>");
    tip.append (gnode.getDisplayName()+
                " (" + I18N.JI18N(16693,"Client") + ")");
    tip.append("</b><br>");
    tip.append("<hr>");
    tip.append(getClientAsHtmlTable(gnode.getAttrList(),node.getResourceMeta()));
    tip.append("</html>");
    return tip.toString();
  }
  
  /**
   * Builds rows in a fixed order, name from the first display_name value, then comment, backup
   * type, group, save set and proxy backup type, so al must hold display_name with at least one
   * value.
   */
  public static String getClientAsHtmlTable(GtAttrList al,GtObject meta) 
  {
    StringBuffer tip = new StringBuffer("<table cellpadding=2 cellspacing=1>");

    // display_name
    appendAttr(new GtAttr("name", al.getAttr("display_name").getValueList().valueAt(0)), tip, meta);
    // comment
    appendAttr(al.getAttr("comment"), tip, meta);
    // backup type
    appendAttr(al.getAttr("backup type"), tip, meta);
    // group
    appendAttr(al.getAttr("group"), tip, meta);
    // save sets
    appendAttr(al.getAttr("save set"), tip, meta);
    // VM specific
    // type
    appendAttr(al.getAttr("Proxy backup type"), tip, meta);
   
    tip.append("</table>");
    return tip.toString();
  }
}
