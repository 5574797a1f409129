package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.Debug;

/**
 * Static helpers shared by the client config wizard pages.
 */
public class ClientConfigUtil
{

    /*
     * Fetches the selected radio button in a panel when the attribute path to the radio button pane is provided.
     */
    public static String getSelectedRadioButton(GwtWizard wizard, String radioPanel)
    {
        // Returns null when the pane, its value list, or the first value is absent; callers that
        // call equals on the result need a selection.
        GtAttr attr = wizard.getPanel().getAttr(radioPanel);

        //check if the attribute or corresponding valuelist is null
        if ((attr == null) || (attr.getValueList() == null) || (attr.getValueList().size() == 0))
            return null;

        return attr.getValueList().valueAt(0).getStringValue();
    }

    /**
     * Proxy names look like "host:vcenter (type)"; for "p1:vc1 (VADP)" this gives "p1", with
     * vcenter "vc1" and type "VADP". A name without ":" or " (" throws.
     */
    public static String getProxyHost(String proxyCustomName)
    {
        return proxyCustomName.substring(0, proxyCustomName.indexOf(":")).trim();
    }

    public static String getVirtualCenter(String proxyCustomName)
    {
        return proxyCustomName.substring(proxyCustomName.indexOf(":") + 1, proxyCustomName.indexOf(" ("));
    }

    public static String getProxyType(String proxyCustomName)
    {
        return proxyCustomName.substring(proxyCustomName.lastIndexOf("(") + 1, proxyCustomName.lastIndexOf(")"));

    }



    public static void clearDefaultProxySavesets(GwtWizard wizard)
    {
        //if default value is "All" then clear the value
        boolean clear = false;
        // A missing save set attr or the value "All" clears the field so proxy pages start with an
        // empty list.
        GtAttr ssattr = wizard.getPanel().getAttr("wizard_base.save set");
        if (ssattr == null)
        {
            clear = true;
        }
        else
        {
            String ss = GtPath.newInstance().getFirstStringValue(ssattr, "/wizard_base/save set");
            if ("All".equalsIgnoreCase(ss))
                clear = true;
        }

        if (clear)
        {
            GtAttr attr = new GtAttr("save set", 6);
            GtAttrList al = new GtAttrList();
            al.addAttr(attr);
            attr = new GtAttr("wizard_base", new GtValue(al));
            wizard.getPanel().setAttr("wizard_base.save set", attr);
        }
    }

    /**
     * Returns clients whose application information mentions VCB_HOST or VADP_HOST; any query
     * failure is logged and gives null, not an empty list.
     */
    protected static GtObjectList getProxyHosts(RapResourceNode node)
    {
        try
        {
            GtAttrList wantedList = new GtAttrList();
            wantedList.addAttr(new GtAttr("name", new GtValue("string")));
            wantedList.addAttr(new GtAttr("application information", new GtValue("string")));
            GtObjectList res = ((NetWorkerResourceNode) node).performRapQuery("NSR client", null, "networker/query_resources", wantedList);        
            GtObjectList proxyList = new GtObjectList();
            if (res != null && res.size() > 0)
            {
                // We need to go through the clients and validate the app
                // information to see if there is a VADP_HOST or VCB_HOST information
                // if so then the client is a proxy.
                GtPath gtpath = GtPath.newInstance();

                for (GtObject obj : res)
                {
                    GtValueList vl = gtpath.selectValues(obj, "application information");
                    for (GtValue val : vl) {
                        String s = val.getStringValue();
                        // An object is added once, at its first matching value, even when a
                        // client has both markers.
                        if (s.contains("VCB_HOST") || s.contains("VADP_HOST"))
                        {
                            proxyList.add(obj);
                            break;
                        }
                    }
                }
            }
            return proxyList;
        }
        catch (Exception e)
        {
            Debug.println(e);
            return null;
        }
    }


}
