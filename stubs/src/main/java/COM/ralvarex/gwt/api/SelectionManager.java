// Stands in for the console host's interface COM.ralvarex.gwt.api.SelectionManager: the selection of a
// console window's navigation tree. COM.ralvarex.gwt.framework.LSelectionManager implements it.
package COM.ralvarex.gwt.api;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public interface SelectionManager {

    /** The screen's size (a common one when there is no screen), to size dialogs by. */
    Dimension screenSize = GraphicsEnvironment.isHeadless() ? new Dimension(1280, 1024)
        : Toolkit.getDefaultToolkit().getScreenSize();

    /** The selected nodes, the primary one first; null or empty when none is. */
    NavigationNode[] getSelection();

    /** Shows the tree again after nodes, their children or their labels changed. */
    void redrawTree();

    /** Shows the selected node's details again. */
    void refreshSelection();
}
