// Stands in for the console host's class COM.ralvarex.gwt.api.NamedMenuLocation: where an action (or a
// cascade) sits in the menu bar: the menu named menuName, group, position, inside the cascade parent
// (null: the menu itself).
package COM.ralvarex.gwt.api;

public class NamedMenuLocation extends MenuLocation {
    private final String menuName;

    public NamedMenuLocation(String menuName, long group, long position) {
        this(menuName, group, position, null);
    }

    public NamedMenuLocation(String menuName, long group, long position, NamedMenuLocation parent) {
        super(group, position, parent);
        this.menuName = menuName;
    }

    public String getMenuName() {
        return menuName;
    }
}
