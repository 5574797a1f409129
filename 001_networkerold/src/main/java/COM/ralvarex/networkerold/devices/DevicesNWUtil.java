/*
 * Static helpers and menu actions for the device views of a resource browser. Both actions start
 * from the node selected in navigation: ChangeSelection turns the row picked in the node's
 * "table_display" table into a navigation path and reselects it under the devices task, while
 * EnableAction flips the "enabled" value of each selected resource with one message per resource.
 * The query helpers build a GtObject keyed on "server_name" and send it through the node's
 * ServiceProvider, mostly as "networker/query_resources". Most of them show a failure in an
 * exception dialog and return null rather than throwing. parseDeviceName, getDeviceSnodes and the
 * storage-node type converters work on plain values without messaging.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class DevicesNWUtil
{
    /**
     * Action that moves navigation from a list node down to the device row selected in its detail
     * table; the no-argument constructor passes null for icon and all menu locations and leaves
     * taskName unset.
     */
    public static class ChangeSelection extends BasicAction
    {
        String taskName;

        public ChangeSelection() {
            super(I18N.JI18N(36960, "Change Selection"), null, null, null, null);    // NOI18N
        }

        public ChangeSelection(String p_taskName, String p_name, String p_iconRootName,
                                   NamedMenuLocation p_menuLocation,
                                   ToolBarLocation p_toolBarLocation,
                                   MenuLocation p_popupMenuLocation)
            {
                super(p_name, p_iconRootName, p_menuLocation, p_toolBarLocation, p_popupMenuLocation);
                taskName = p_taskName;
            }


        /**
         * Builds the path root-first: each ancestor's name is inserted at index 0 while walking up
         * through getParent, and then the selected row's name is appended. Example: node "Devices"
         * under root "Server" with row "tape0" selected gives [Server, Devices, tape0]. Returns
         * null when nothing is selected in "table_display".
         */
        public Vector buildPath(NetWorkerResourceNode p_node) {
            // find the currently selected device name in the detail table
            // in order to create a valid new path

            GtAttr attr =
                p_node.getPanel().getSelection("table_display");

            if(attr==null) {
                return null;
            }
            // Only the first value of the selection is read, so with several rows selected only
            // the first row's "name" ends the path.
            String name =
                attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("name").getStringValue();

            Vector path = new Vector();

            NavigationNode currentNode = p_node;

            while(currentNode!=null) {
                path.insertElementAt(currentNode.getNodeName(), 0);
                currentNode = currentNode.getParent();
            }

            path.addElement(name);

            return path;
        }

        public void performAction(ActionEvent p_ev)
            throws BasicAction.UnsupportedSelectionException
            {
                NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();

                if(node==null) {
                    return;
                }

                Vector path = buildPath(node);

                if(path==null) {
                    return;
                }

                // setSelection takes a String array, so the Vector is copied into an array of the
                // same size.
                String[] strPath = new String[path.size()];
                path.copyInto(strPath);


                // Reselecting under the devices task with the full path makes the navigation land
                // on the device named in the table row.
                node.setSelection(NetWorkerConstants.GTV_TASK_DEVICES, null, strPath);
            }
    }

    /**
     * Task-menu and popup action that toggles the enabled state of the selected resources, then
     * refreshes the selection and redraws the node.
     */
    public static class EnableAction extends BasicAction
    {
        // Interface implementation expected by the implementor of "EnableAction"
        // in order to provide the base operation with access to the String[]
        // containing the Enabled status of the individual selections which is
        // required to perform the toggling process
        public interface DeviceOperations {
            public String[] getEnabled();
        }

        public EnableAction() {
            super(NetWorkerConstants.GTV_MENU_DEVICE_TASK_ENABLE_DISABLE, "null", 
              new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 30, 120), null,  
              new MenuLocation(30, 120));
        }

        public void performAction(ActionEvent p_ev) {
            NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();

            // identifySelectedResource must succeed before anything is sent; otherwise the action
            // does nothing.
            if((node==null) || !node.identifySelectedResource()) {
                return;
            }

            // The boolean from toggleEnable is not checked here, so the refresh and redisplay run
            // whether or not the messages went through.
            toggleEnable();
            
            getSelectionManager().refreshSelection();

            node.displayObject();
        } // performAction

        /**
         * Returns true only when the loop finishes; returns false when there is no node, the
         * resource cannot be identified, getEnabled gives null, or any send throws. The selected
         * node is cast to DeviceOperations without a check, so it must implement that interface.
         */
        protected boolean toggleEnable() {
            NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();

            if((node==null) || !node.identifySelectedResource()) {
                return false;
            }
            
            // strEnabled is indexed in step with getResidSelected(), so both arrays must list the
            // selected resources in the same order, and strEnabled must be at least as long.
            String[] strEnabled = ((EnableAction.DeviceOperations)node).getEnabled();

            if (strEnabled==null) {
                return false;
            }

            // Base query holding server and resource type; each request starts from a copy of it,
            // so attributes added in one pass do not leak into the next.
            GtObject node_query = new GtObject();
            node_query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
            node_query.addAttr(new GtAttr("type", new GtValue(node.getResourceType())));

            try {
                for (int i=0; i<node.getResidSelected().length; i++) {
                    // Anything other than exactly "Yes" counts as disabled and becomes "Yes".
                    // Each message carries this resource's enabled value and id alone.
                    GtObject request = node_query.makeCopy();
                    request.addAttr(new GtAttr("enabled",
                                              new GtValue(strEnabled[i].equals("Yes") ? "No" : "Yes"))); // NOI18N
                    request.addAttr(node.getResidSelected()[i]);
                    // A throw stops the loop, so resources before it are already toggled while
                    // those after it keep their state.
                    node.getServiceProvider().sendMessage(node.getMessage(5), request);
                } // for
            } catch (Exception exc) {
                  GwtDialog.exceptionDialog(node.getServiceProvider(),exc);
                  return false;
            } // catch
            return true;
        } // toggleEnable
    } // EnableAction



    /**
     * Asks for resources of type "NSR Storage Node" on the node's server with no wanted-attribute
     * list; returns null after showing a dialog if sending fails.
     */
    public static GtObjectList getSnodes(NetWorkerResourceNode p_node) {
        GtObjectList res = null;
        try {
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("server_name", new GtValue(p_node.getServer())));
            GtAttrList queryAttrs = new GtAttrList();
            queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR Storage Node")));
            query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
            String message = "networker/query_resources";
            res = p_node.getServiceProvider().sendMessage(message, query, message);
        }
        catch (Exception e) {
            GwtDialog.exceptionDialog(p_node.getServiceProvider(),e);
        }
        return res;
    }

    /**
     * A null or empty family adds no "media family" filter, so every "NSR device" on the server is
     * queried; only "name" is requested.
     */
    public static GtObjectList getDevicesByMediaFamily(NetWorkerResourceNode p_node, String family) {
        GtObjectList res = null;
        try {
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("server_name", new GtValue(p_node.getServer())));
            GtAttrList queryAttrs = new GtAttrList();
            queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR device")));
            if (family != null && family.length() > 0)
                queryAttrs.addAttr(new GtAttr("media family", new GtValue(family)));
            query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
            GtAttrList wantedAttrs = new GtAttrList();
            wantedAttrs.addAttr(new GtAttr("name", 6));
            query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));
            String message = "networker/query_resources";
            res = p_node.getServiceProvider().sendMessage(message, query, message);
        }
        catch (Exception e) {
            GwtDialog.exceptionDialog(p_node.getServiceProvider(),e);
        }
        return res;
    }

    /**
     * Returns the set of storage-node names for a device. For a non-library device, the storage
     * node taken from parseDeviceName is returned on its own and res is not scanned. Otherwise it
     * collects the "name" of each storage node in res whose configured libraries (isLibrary) or
     * configured devices contain deviceName exactly. Example: server "srv", device
     * "rd=sn1:/dev/nst0" gives {"sn1"}.
     */
    public static Set<String> getDeviceSnodes(GtObjectList res, GtObjectList devices, String serverName, String deviceName, boolean isLibrary) {
        Set<String> found = new HashSet<>();
        GtValue test = new GtValue(deviceName);
        if (!isLibrary) {
            String result[] = parseDeviceName(serverName, deviceName, false);
            // For a plain name parseDeviceName puts serverName in slot 0, so unless serverName is
            // null the non-library case returns here. Example: "/dev/nst0" on "srv" gives {"srv"}.
            // The scan below then runs only for libraries.
            if(result.length>0 && result[0]!=null) {
                found.add(result[0]);
                return found;
            }
        }
        String attrName = isLibrary ? "list of configured libraries" : "list of configured devices";
        for (int i=0; i<res.size(); i++) {
            GtValueList vl =  res.objectAt(i).getAttrList().getValueListForAttr(attrName);
            if (vl != null && vl.size() > 0 && vl.contains(test))
                found.add(res.objectAt(i).getAttrList().getSingleValueForAttr("name").getStringValue());
        }

        return found;
    }

    /**
     * Splits a device name into [storage node, device path]. A leading "rd=" is stripped, the text
     * before the first ':' becomes the node and the next token the path. Example:
     * "rd=sn1:/dev/nst0" gives ["sn1", "/dev/nst0"], and "rd=sn1:a:b" gives ["sn1", "a"], because
     * only two tokens are read.
     */
    public static String[] parseDeviceName(String snode, String name, boolean supportUnconfigured) {
        String[] ret = new String[2];
        boolean isRd = name.startsWith("rd=");
        // Same as isRd || supportUnconfigured: names without the prefix are split only when
        // supportUnconfigured is true. An empty remainder makes nextToken throw
        // NoSuchElementException.
        if(isRd || (!isRd && supportUnconfigured)) {
            if(isRd) {
                name = name.substring(3);
            }
            StringTokenizer st = new StringTokenizer(name, ":");
            ret[0] = st.nextToken();
            if(st.hasMoreTokens()) {
                ret[1] = st.nextToken();
                return ret;
            }
        }
        // Reached when the name is not split or has no second token. The name keeps any stripped
        // prefix removed, and slot 0 falls back to snode. Example: "rd=sn1" gives [snode, "sn1"].
        ret[0] = snode;
        ret[1] = name;
        return ret;
    }

    /*
     * Converts a value list of storage node types into a bitwise
     * type representation:
     *     1        // scsi
     *     1 << 1   // ndmp
     *     1 << 2   // silo
     */

    public static int convertSNodeTypeFromValueList(GtValueList vl) {
        // Each recognized string ORs in its bit; repeats set the same bit again and unknown
        // strings add nothing. Example: ["scsi", "silo"] gives 1|4 = 5, and an empty list gives 0.
        int SnodeType = 0;

        for( int i=0; i < vl.size(); i++){
            if( vl.valueAt(i).toString().equals("scsi")) { // NOI18N
                SnodeType = SnodeType | (1<<0);
            } else if(vl.valueAt(i).toString().equals("ndmp")) { // NOI18N
                SnodeType = SnodeType | (1<<1);
            } else if(vl.valueAt(i).toString().equals("silo")) { // NOI18N
                SnodeType = SnodeType | (1<<2);
            }
        }

        return SnodeType;
    }

    /**
     * Single-value form of the same mapping; an unknown type returns 0, and type must not be null.
     */
    public static int convertSNodeTypeFromString(String type) {
        if( type.equals("scsi")) {     // NOI18N
            return (1<<0);
        }
        if(type.equals("ndmp")) { // NOI18N
            return (1<<1);
        }
        if( type.equals("silo")) {   // NOI18N
            return (1<<2);
        }
        return 0;
    }

    /**
     * Unlike the other query helpers, this one lets exceptions reach the caller. It reads the
     * label from the "volume_pool" attribute of the first reply object and returns null when the
     * reply is null or empty.
     */
    public static String getNextLabelForPool(ServiceProvider sp, String serverName, String pool)
            throws Exception {
        String nextLabel = null;
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        query.addAttr(new GtAttr("volume_pool", new GtValue(pool)));
        GtObjectList res = sp.sendMessage("networker/get_next_label_for_pool", query, "networker/get_next_label_for_pool");
        if (res != null && res.size() > 0) {
            nextLabel = res.objectAt(0).getAttrList().getSingleValueForAttr("volume_pool").getStringValue();
        }
        return nextLabel;
    }

    /**
     * Queries the names of "NSR pool" resources whose pool type is "Backup"; returns null after
     * showing a dialog on failure.
     */
    public static GtObjectList getBackupPool(NetWorkerResourceNode p_node) {
        GtObjectList res = null;
        try {
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("server_name", new GtValue(p_node.getServer())));
            GtAttrList queryAttrs = new GtAttrList();
            queryAttrs.addAttr(new GtAttr("type",
                               new GtValue("NSR pool")));
            queryAttrs.addAttr(new GtAttr("pool type",
                               new GtValue("Backup")));
            query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
            GtAttrList wantedAttrs = new GtAttrList();
            wantedAttrs.addAttr(new GtAttr("name", 6));
            query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));
            String message = "networker/query_resources";
            res = p_node.getServiceProvider().sendMessage(message, query, message);
        }
        catch (Exception e) {
            GwtDialog.exceptionDialog(p_node.getServiceProvider(),e);
        }
        return res;
    }

    /**
     * Queries the names of "NSR De-duplication Node" resources on the node's server; errors are
     * handled as in the other query helpers.
     */
    public static GtObjectList getDedupNodeNames(NetWorkerResourceNode p_node) {
        GtObjectList res = null;
        try {
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("server_name", new GtValue(p_node.getServer())));
            GtAttrList queryAttrs = new GtAttrList();
            queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR De-duplication Node")));
            query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
            GtAttrList wantedAttrs = new GtAttrList();
            wantedAttrs.addAttr(new GtAttr("name", 6));
            query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));
            String message = "networker/query_resources";
            res = p_node.getServiceProvider().sendMessage(message, query, message);
        }
        catch (Exception e) {
            GwtDialog.exceptionDialog(p_node.getServiceProvider(),e);
        }
        return res;
    }
}
