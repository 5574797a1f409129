// Stands in for the console host's class COM.ralvarex.gwt.api.MenuLocation: where an action sits in a
// popup menu: its group, its position in the group (both ascending), and the cascade it is in (null: the
// menu itself).
package COM.ralvarex.gwt.api;

public class MenuLocation {
    private final long group;
    private final long position;
    private final NamedMenuLocation parent;

    public MenuLocation(long group, long position) {
        this(group, position, null);
    }

    public MenuLocation(long group, long position, NamedMenuLocation parent) {
        this.group = group;
        this.position = position;
        this.parent = parent;
    }

    public long getGroup() {
        return group;
    }

    public long getPosition() {
        return position;
    }

    public NamedMenuLocation getParent() {
        return parent;
    }
}
