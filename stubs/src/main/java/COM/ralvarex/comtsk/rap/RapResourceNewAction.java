// Stands in for the console host's class COM.ralvarex.comtsk.rap.RapResourceNewAction: the "New" action
// of a RapResourceNode, which opens the resource editor to create a resource of the node's type.
package COM.ralvarex.comtsk.rap;

import java.awt.event.ActionEvent;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;

public class RapResourceNewAction extends BasicAction {

    /** The node to create under (the selected node when performed). */
    protected RapResourceNode node;

    public RapResourceNewAction() {
        this(GwtMenuConstants.GTV_MENU_FILE_NEW, "i_tool_new_18", new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10L, 10L),
             new ToolBarLocation(10L, 10L), new MenuLocation(10L, 10L));
    }

    public RapResourceNewAction(String name, String iconRootName, NamedMenuLocation menuLocation,
                                ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation) {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    public void performAction(ActionEvent event) throws UnsupportedSelectionException {
        node = RapResourceNode.selectedFor(this);
        launchResourceEditor(null);
    }

    /** Opens the editor of a new resource of the node's type, with initialValues (may be null) filled in. */
    public void launchResourceEditor(GtAttrList initialValues) {
        node.launchResourceEditor(new RapResourceNode.ResourceEditorListener(node, true), "create_resource", initialValues);
    }

    public void setNode(RapResourceNode node) {
        this.node = node;
    }
}
