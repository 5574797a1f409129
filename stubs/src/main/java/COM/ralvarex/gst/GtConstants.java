// Stands in for the console host's class COM.ralvarex.gst.GtConstants: texts shared by the host's
// dialogs (button commands, yes/no values, view-mode names).
package COM.ralvarex.gst;

public final class GtConstants {
    public static final String GTV_YES_BUTTON = "Yes";
    public static final String GTV_NO_BUTTON = "No";
    public static final String GTV_BROWSE = "Browse...";
    public static final String GTV_FIELD_HELP_BUTTON = "Field Help";
    public static final String GTV_TABLE_STR = "Table";
    public static final String GTV_MAP_STR = "Map";

    private GtConstants() {
    }
}
