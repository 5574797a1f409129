// Stands in for the console host's interface COM.ralvarex.gwt.api.GwtMenuConstants: the names of the
// console's standard menus and menu items.
package COM.ralvarex.gwt.api;

public interface GwtMenuConstants {
    String GTV_MENU_FILE = "File";
    String GTV_MENU_FILE_NEW = "New";
    String GTV_MENU_FILE_DELETE = "Delete";
    String GTV_MENU_FILE_PROPERTIES = "Properties";
    String GTV_MENU_VIEW = "View";
    String GTV_MENU_VIEW_REFRESH = "Refresh";
    String GTV_MENU_VIEW_DISPLAYRODEVICES_MD = "Display Read Only Devices and Volumes";
    /** The menu of the current task's own actions. */
    String GTV_MENU_TASK = "Task";
}
