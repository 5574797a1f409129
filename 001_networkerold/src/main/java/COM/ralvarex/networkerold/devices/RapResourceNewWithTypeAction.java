/*
 * New-resource action whose resource type is fixed at construction. When run, it makes a fresh
 * node of that type on the selected node's server and opens the resource editor.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

import java.awt.event.ActionEvent;

// New-resource action that creates a node of a predetermined type
public class RapResourceNewWithTypeAction extends RapResourceNewAction {
    protected String type;

    /**
     * Uses the standard File New label, the "i_tool_new_18" icon, and the File menu, toolbar and
     * popup locations.
     */
    public RapResourceNewWithTypeAction(String type)
    {
        super(GwtMenuConstants.GTV_MENU_FILE_NEW,
            "i_tool_new_18",
            new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10, 10),
            new ToolBarLocation(10, 10),
            new MenuLocation(10, 10));
        this.type=type;
    }

    public RapResourceNewWithTypeAction(String p_name, String type, String iconRootName,
                               NamedMenuLocation p_menuLocation,
                               ToolBarLocation p_toolBarLocation,
                               MenuLocation p_popupMenuLocation)
    {
        super(p_name, iconRootName, p_menuLocation, p_toolBarLocation, p_popupMenuLocation);
        this.type=type;
    }
    
    public void performAction(ActionEvent p_ev)
    {
        NetWorkerResourceNode selectedNode = (NetWorkerResourceNode)getSelection();

        // Sets the inherited node field before launchResourceEditor runs; the selection must be a
        // NetWorkerResourceNode, which supplies the server, root node and service provider.
        node=new NetWorkerResourceNode(selectedNode.getServer(), type, null, null, selectedNode
                .getRootNode(), selectedNode.getServiceProvider());
        launchResourceEditor(null);
    }
}
