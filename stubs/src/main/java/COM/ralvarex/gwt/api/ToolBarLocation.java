// Stands in for the console host's class COM.ralvarex.gwt.api.ToolBarLocation: where an action sits on the
// tool bar: its group and its position in the group (both ascending).
package COM.ralvarex.gwt.api;

public class ToolBarLocation {
    private final long group;
    private final long position;

    public ToolBarLocation(long group, long position) {
        this.group = group;
        this.position = position;
    }

    public long getGroup() {
        return group;
    }

    public long getPosition() {
        return position;
    }
}
