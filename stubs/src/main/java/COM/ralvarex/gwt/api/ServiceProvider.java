// Stands in for the console host's interface COM.ralvarex.gwt.api.ServiceProvider: what the console offers
// every object of a product for one server: the messages to the server, a property bag, the observers of
// changes, user preferences and a few window services. COM.ralvarex.gwt.framework.LServiceProvider
// implements it.
package COM.ralvarex.gwt.api;

import java.util.List;
import java.util.Vector;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;

public interface ServiceProvider {

    /** The server this provider talks to: the "server_name" of most queries. */
    String getCurrentServer();

    /** The console user's login name. */
    String getCurrentUser();

    /**
     * Sends query as message (e.g. "networker/query_resources") and returns the reply objects;
     * responseType names the type of object the caller expects (by convention the message name).
     */
    GtObjectList sendMessage(String message, GtObject query, String responseType) throws Exception;

    /** The same, for a reply that may hold objects of several types. */
    GtObjectList sendMessage(String message, GtObject query, List responseTypes) throws Exception;

    /** The same, for a message whose reply only matters when it is an error. */
    GtObjectList sendMessage(String message, GtObject query) throws Exception;

    /**
     * Sends query and returns at once with the id of the exchange; the replies reach callback.response,
     * then callback.finished ends the exchange.
     */
    int sendMessageAsync(String message, GtObject query, List responseTypes, GtMessageCallback callback)
        throws Exception;

    int sendMessageAsync(String message, GtObject query, String responseType, GtMessageCallback callback)
        throws Exception;

    Object getProperty(String key);

    void setProperty(String key, Object value);

    /**
     * From now on observer.updateChanged(metasphere, arg) is called for each change of metasphere
     * ("monitoring", "job_history", ...) about key (a server name; null: about any key).
     */
    void registerObserver(String metasphere, String key, ChangeObserver observer);

    void unregisterObserver(String metasphere, String key, ChangeObserver observer);

    void registerSubject(String metasphere, String key, ChangeSubject subject);

    void unregisterSubject(String metasphere, String key);

    /** Tells every observer of metasphere and key (and its subject) that it changed: arg is the news. */
    void notifyChanged(String metasphere, String key, Object arg);

    /** The product's help topics, indexed by help id. */
    void setIDMap(String[] idMap);

    /** Opens the help at topic. */
    void showHelpID(String helpSet, String topic);

    /** Runs r on the event thread; callers are observers and callbacks that run on other threads. */
    void invokeFromWithinCallback(Runnable r);

    /** Tells the console whether the managed application (the server) is down. */
    void setManagedApplicationState(boolean down);

    /** Asks every console window to rebuild its navigation trees. */
    void resetAllTreesInAllWindows();

    /** The panel to show in the console's task monitoring area, and the node it belongs to. */
    void setTaskMonitoringContents(GtObjectPanel panel, NavigationNode owner);

    /** The user preference key of scope (0: this user), null when none is stored. */
    GtValueList getUserPref(int scope, String key);

    /** Stores the user preference key of scope; null removes it. */
    void setUserPref(int scope, String key, GtValueList value);

    /** The value of the SNMP object oid on host, asked with community. */
    String snmpGet(String host, GtAttr community, String oid) throws Exception;

    /**
     * The SNMP table under baseOid on host: one attribute list value per row, whose columns oids are named
     * names and typed types.
     */
    GtValueList snmpGetTable(String host, GtAttr community, String baseOid, String[] oids, String[] names,
                             String[] types) throws Exception;

    /** Opens a browser window on url. */
    void spawnApplicationWindow(String title, String windowName, String url);

    /** Starts a program of the console's machine: args[0] is the program, the rest its arguments. */
    void spawnNativeApplicationWindow(String[] args);

    /** Receives the replies of sendMessageAsync. */
    public static interface GtMessageCallback {
        /** One reply: its objects, or its error object. */
        void response(GtMessageResponse response);

        /** The exchange is over. */
        void finished();
    }

    /** A node that contributes actions to the View menu of the task monitoring area. */
    public static interface GetTaskMonitorViewActions {
        /** Adds the view actions to actions; returns the name of the task they belong to. */
        String getViewActions(Vector<BasicAction> actions);
    }
}
