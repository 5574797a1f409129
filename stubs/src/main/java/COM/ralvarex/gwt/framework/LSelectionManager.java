// Stands in for the console host's selection manager of a window's navigation tree (an implementation of
// COM.ralvarex.gwt.api.SelectionManager). A launcher drives it: select(node) deselects the old node
// (nodeDeselected, its details pane closed), selects the new one (its details pane opened, nodeSelected)
// and hands the node and its pane to the view. The view (the launcher's tree window) also redraws the
// tree when asked.
package COM.ralvarex.gwt.framework;

import javax.swing.JComponent;

import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.SelectionManager;

public class LSelectionManager implements SelectionManager {

    /** What the window showing the tree does for the selection manager. */
    public interface View {
        /** node is selected now (null: none is); detailsPane shows its details (null when it failed). */
        void selectionChanged(NavigationNode node, JComponent detailsPane);

        /** The tree's nodes, children or labels changed. */
        void redrawTree();
    }

    private NavigationNode selected;
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    /** Makes node (may be null) the selected node. */
    public void select(NavigationNode node) {
        NavigationNode old = selected;
        if (old == node) {
            return;
        }
        if (old != null) {
            old.nodeDeselected(node);
            old.closeDetailsPane();
        }
        selected = node;
        JComponent pane = null;
        if (node != null) {
            // The details pane first: a node's nodeSelected may work on its panel.
            try {
                pane = node.openDetailsPane();
            } catch (Exception e) {
                GwtDialog.exceptionDialog(node.getServiceProvider(), e);
            }
            node.nodeSelected();
        }
        if (view != null) {
            view.selectionChanged(node, pane);
        }
    }

    public NavigationNode[] getSelection() {
        NavigationNode node = selected;
        return node == null ? new NavigationNode[0] : new NavigationNode[] {node};
    }

    public void redrawTree() {
        if (view != null) {
            view.redrawTree();
        }
    }

    public void refreshSelection() {
        NavigationNode node = selected;
        if (node != null) {
            node.refreshDetailsPane();
        }
    }
}
