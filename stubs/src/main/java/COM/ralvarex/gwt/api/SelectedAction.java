// Stands in for the console host's class COM.ralvarex.gwt.api.SelectedAction: an action with an on/off
// state, shown as a check box item. Its state is also the action's Action.SELECTED_KEY value, which Swing's
// check box items follow.
package COM.ralvarex.gwt.api;

import java.awt.event.ActionEvent;

public abstract class SelectedAction extends BasicAction {
    private boolean selected;

    public SelectedAction(String name, String iconRootName, NamedMenuLocation menuLocation,
                          ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation, boolean selected) {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
        this.selected = selected;
        putValue(SELECTED_KEY, selected);
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        putValue(SELECTED_KEY, selected);
    }

    /** Turns the state over; subclasses call this first and then act on getSelected(). */
    public void performAction(ActionEvent event) {
        setSelected(!getSelected());
    }
}
