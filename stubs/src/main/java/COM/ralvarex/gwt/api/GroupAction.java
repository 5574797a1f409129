// Stands in for the console host's class COM.ralvarex.gwt.api.GroupAction: one action offering several
// exclusive choices, shown as one radio item per choice name. The item of a choice fires the action with
// the choice's name as the action command. A change of the chosen name is announced to the action's
// property change listeners as property "selected".
package COM.ralvarex.gwt.api;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.KeyStroke;

public abstract class GroupAction extends BasicAction {
    private final String[] names;
    private String selected;

    /** iconRootNames: the choices' image base names; the stand-in shows no images. */
    public GroupAction(String[] names, String[] iconRootNames, NamedMenuLocation menuLocation,
                       ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation, String initialSelection) {
        super(null, null, menuLocation, toolBarLocation, popupMenuLocation);
        this.names = names;
        this.selected = initialSelection;
    }

    /** The choice names. */
    public String[] getNames() {
        return names;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String name) {
        String old = selected;
        selected = name;
        firePropertyChange("selected", old, name);
    }

    /** Chooses the name the event's command gives; subclasses call this first and then read getSelected(). */
    public void performAction(ActionEvent event) {
        String name = event.getActionCommand();
        if (name != null && Arrays.asList(names).contains(name)) {
            setSelected(name);
        }
    }

    /** One accelerator per choice, null for none. */
    public KeyStroke[] getAccelerators() {
        return null;
    }
}
