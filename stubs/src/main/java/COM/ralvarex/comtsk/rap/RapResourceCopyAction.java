// Stands in for the console host's class COM.ralvarex.comtsk.rap.RapResourceCopyAction: the "Copy"
// action of a RapResourceNode, which opens the editor of a new resource filled from the selected one.
package COM.ralvarex.comtsk.rap;

import java.awt.event.ActionEvent;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;

public class RapResourceCopyAction extends BasicAction {

    /** The node whose selected resource is copied. */
    protected RapResourceNode node;

    public RapResourceCopyAction() {
        this("Copy", "i_tool_copy_18", new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10L, 30L),
             new ToolBarLocation(10L, 30L), new MenuLocation(10L, 30L));
    }

    public RapResourceCopyAction(String name, String iconRootName, NamedMenuLocation menuLocation,
                                 ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation) {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    public void performAction(ActionEvent event) throws UnsupportedSelectionException {
        node = RapResourceNode.selectedFor(this);
        if (node.identifySelectedResource()) {
            launchResourceEditor();
        }
    }

    /** Fetches the selected resource as for editing and opens the editor of a new one with its values. */
    protected void launchResourceEditor() {
        GtObject meta;
        GtObjectList ol = new GtObjectList();
        try {
            meta = node.getResourceEditorMetaAndInstance("edit_resource", ol);
        } catch (Exception e) {
            node.showException(e);
            return;
        }
        if (!ol.isEmpty() && ol.objectAt(0) != null) {
            node.launchResourceEditor(new RapResourceNode.ResourceEditorListener(node, true, meta), "create_resource",
                                      ol.objectAt(0).getAttrList(), true);
        }
    }

    /** For a node that stands for one resource: copies that resource, through the parent folder's node. */
    public static class RapResourceCopyFromParentAction extends RapResourceCopyAction {

        public RapResourceCopyFromParentAction() {
        }

        public void performAction(ActionEvent event) throws UnsupportedSelectionException {
            node = RapResourceNode.selectedFor(this).identifyNodeInParentFolder();
            if (node != null) {
                launchResourceEditor();
            }
        }
    }
}
