// Stands in for the console host's class COM.ralvarex.comtsk.rap.RapResourceDeleteAction: the "Delete"
// action of a RapResourceNode, which deletes the selected resources after asking.
package COM.ralvarex.comtsk.rap;

import java.awt.event.ActionEvent;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;

public class RapResourceDeleteAction extends BasicAction {

    public RapResourceDeleteAction() {
        super(GwtMenuConstants.GTV_MENU_FILE_DELETE, "i_tool_delete_18",
              new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10L, 40L), new ToolBarLocation(10L, 40L),
              new MenuLocation(10L, 40L));
    }

    public void performAction(ActionEvent event) throws UnsupportedSelectionException {
        RapResourceNode node = RapResourceNode.selectedFor(this);
        if (node.identifySelectedResource()) {
            delete(node);
        }
    }

    /** Asks (userWantsToDelete), then deletes the node's selected resources; true if they were deleted. */
    public boolean delete(RapResourceNode node) {
        return userWantsToDelete(node) && doDelete(node);
    }

    /** Asks whether to delete the node's selected resources. */
    public boolean userWantsToDelete(RapResourceNode node) {
        StringBuilder names = new StringBuilder();
        GtAttr[] selected = node.getNameSelected();
        for (int i = 0; selected != null && i < selected.length; i++) {
            GtValue name = GtAttr.firstValue(selected[i]);
            if (name != null) {
                names.append(names.length() > 0 ? ", " : "").append(name.getStringValue());
            }
        }
        String question = "Delete " + (names.length() > 0 ? names : "the selected resources") + "?";
        return GwtDialog.YES_BUTTON.equals(GwtDialog.questionDialog(node.getServiceProvider(), question));
    }

    /**
     * Deletes the node's selected resources without asking (deletingResource before each, processAction
     * with 6 and the resource's row after each), then shows the node again; true on success, else the
     * error is shown.
     */
    public boolean doDelete(RapResourceNode node) {
        GtAttr[] resids = node.getResidSelected();
        GtAttrList[] rows = node.getSelectedResourceAttributes();
        if (resids == null || resids.length == 0) {
            return false;
        }
        try {
            for (int i = 0; i < resids.length; i++) {
                GtAttrList row = rows != null && i < rows.length ? rows[i] : null;
                node.deletingResource(row);
                deleteAResource(node, resids[i], row);
                GtObject resource = new GtObject();
                resource.addAttrList(row);
                node.processAction(resource, 6);
            }
            return true;
        } catch (Exception e) {
            node.showException(e);
            return false;
        } finally {
            node.resourcesChanged();
        }
    }

    /** Deletes the resource of the node's type with the resource identifier resid (row: its attributes). */
    protected void deleteAResource(RapResourceNode node, GtAttr resid, GtAttrList row) throws Exception {
        GtObject request = node.newRequest();
        request.addAttr(new GtAttr("type", new GtValue(node.getResourceType())));
        GtAttr id = resid.makeCopy();
        id.setName("resource identifier");
        request.addAttr(id);
        node.getServiceProvider().sendMessage(node.getMessage(6), request);
    }

    /** For a node that stands for one resource: deletes that resource, through the parent folder's node. */
    public static class RapResourceDeleteActionFromParent extends RapResourceDeleteAction {

        public RapResourceDeleteActionFromParent() {
        }

        public void performAction(ActionEvent event) throws UnsupportedSelectionException {
            RapResourceNode parent = RapResourceNode.selectedFor(this).identifyNodeInParentFolder();
            if (parent != null) {
                delete(parent);
            }
        }
    }
}
