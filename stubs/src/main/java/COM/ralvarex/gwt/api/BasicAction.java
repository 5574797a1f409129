// Stands in for the console host's class COM.ralvarex.gwt.api.BasicAction: a Swing action of the console
// (menu item, tool-bar button, popup item) placed by its locations. actionPerformed runs performAction; an
// UnsupportedSelectionException from it means that the action does not apply to the selection, and nothing
// happens. The console gives each action its provider and the selection manager of its window.
package COM.ralvarex.gwt.api;

import java.awt.event.ActionEvent;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public abstract class BasicAction extends AbstractAction {

    /** Orders actions by their popup menu location (group, then position); those without one last. */
    public static final Comparator<BasicAction> SORT_POPUPMENU = (a, b) -> {
        MenuLocation la = a.getPopupMenuLocation();
        MenuLocation lb = b.getPopupMenuLocation();
        if (la == null || lb == null) {
            return la == null ? (lb == null ? 0 : 1) : -1;
        }
        int order = Long.compare(la.getGroup(), lb.getGroup());
        return order != 0 ? order : Long.compare(la.getPosition(), lb.getPosition());
    };

    private NamedMenuLocation menuLocation;
    private ToolBarLocation toolBarLocation;
    private MenuLocation popupMenuLocation;
    private ServiceProvider provider;
    private SelectionManager selectionManager;

    public BasicAction() {
    }

    /** iconRootName: the base name of the action's image; the stand-in shows no images. */
    public BasicAction(String name, String iconRootName) {
        super(name);
    }

    /** Each location may be null: the action is not shown there. */
    public BasicAction(String name, String iconRootName, NamedMenuLocation menuLocation,
                       ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation) {
        super(name);
        this.menuLocation = menuLocation;
        this.toolBarLocation = toolBarLocation;
        this.popupMenuLocation = popupMenuLocation;
    }

    /** Does the action's work for the current selection. */
    public abstract void performAction(ActionEvent event) throws UnsupportedSelectionException;

    public void actionPerformed(ActionEvent e) {
        try {
            performAction(e);
        } catch (UnsupportedSelectionException ex) {
            // not applicable to the current selection
        }
    }

    /** Whether the menu label gets "..." because the action opens a further window. */
    public boolean hasEllipsis() {
        return false;
    }

    /** The menu item's keyboard accelerator, null for none. */
    public KeyStroke getAccelerator() {
        return null;
    }

    /** The primary selected node of the action's window, null when none is selected. */
    public NavigationNode getSelection() {
        SelectionManager manager = getSelectionManager();
        NavigationNode[] selection = manager == null ? null : manager.getSelection();
        return selection == null || selection.length == 0 ? null : selection[0];
    }

    public ServiceProvider getServiceProvider() {
        return provider;
    }

    public void setServiceProvider(ServiceProvider provider) {
        this.provider = provider;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public void setSelectionManager(SelectionManager manager) {
        this.selectionManager = manager;
    }

    public String getName() {
        return (String) getValue(NAME);
    }

    public NamedMenuLocation getMenuLocation() {
        return menuLocation;
    }

    public ToolBarLocation getToolBarLocation() {
        return toolBarLocation;
    }

    public MenuLocation getPopupMenuLocation() {
        return popupMenuLocation;
    }

    /** The selection is not one the action can work on. */
    public static class UnsupportedSelectionException extends Exception {
        public UnsupportedSelectionException() {
        }
    }
}
