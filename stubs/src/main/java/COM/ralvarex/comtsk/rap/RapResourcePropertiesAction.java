// Stands in for the console host's class COM.ralvarex.comtsk.rap.RapResourcePropertiesAction: the
// "Properties" action of a RapResourceNode (also its details' double click), which opens the resource
// editor on the selected resource.
package COM.ralvarex.comtsk.rap;

import java.awt.event.ActionEvent;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;

public class RapResourcePropertiesAction extends BasicAction {

    /** The node whose selected resource is edited. */
    protected RapResourceNode node;

    public RapResourcePropertiesAction() {
        this(GwtMenuConstants.GTV_MENU_FILE_PROPERTIES, "i_tool_properties_18",
             new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10L, 20L), new ToolBarLocation(10L, 20L),
             new MenuLocation(10L, 20L));
    }

    public RapResourcePropertiesAction(String name, String iconRootName, NamedMenuLocation menuLocation,
                                       ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation) {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    public void performAction(ActionEvent event) throws UnsupportedSelectionException {
        node = RapResourceNode.selectedFor(this);
        if (node.identifySelectedResource()) {
            launchResourceEditor();
        }
    }

    /** Opens the editor of the node's selected resource. */
    protected void launchResourceEditor() {
        node.launchResourceEditor(new RapResourceNode.ResourceEditorListener(node, false), "edit_resource", null);
    }

    /** For a node that stands for one resource: edits that resource, through the parent folder's node. */
    public static class RapResourcePropertiesActionFromParent extends RapResourcePropertiesAction {

        public RapResourcePropertiesActionFromParent() {
            this(GwtMenuConstants.GTV_MENU_FILE_PROPERTIES);
        }

        /** name: the label of the action. */
        public RapResourcePropertiesActionFromParent(String name) {
            super(name, "i_tool_properties_18", new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10L, 20L),
                  null, new MenuLocation(10L, 20L));
        }

        public void performAction(ActionEvent event) throws UnsupportedSelectionException {
            node = RapResourceNode.selectedFor(this).identifyNodeInParentFolder();
            if (node != null) {
                launchResourceEditor();
            }
        }
    }
}
