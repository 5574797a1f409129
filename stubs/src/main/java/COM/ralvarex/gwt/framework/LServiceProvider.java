// Stands in for the console host's class COM.ralvarex.gwt.framework.LServiceProvider: the console's
// ServiceProvider for one server.
//
// Messages go to the MessageHandler given to the constructor (the backup-server stand-in); an asynchronous
// message is handled on a thread of its own and its reply, which may come in parts, reaches the callback
// object by object. Settings
// (Java system properties): console.server, the server (default "localhost"); console.user, the user
// (default: user.name); console.gstServer, the management server (default "localhost"). The property bag,
// the observers and the user preferences live in memory. A launcher sets the window that parents dialogs
// (setParentWindow) and the console that does the window work (setConsole); backdoorSelectTask and the
// spawn... methods are recorded (getSelectedTask, getSpawnedWindows); spawnApplicationWindow and
// spawnNativeApplicationWindow also name the address or the command in a message.
package COM.ralvarex.gwt.framework;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.ChangeSubject;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;

public class LServiceProvider implements ServiceProvider, GwtDialog.ModalDialogHack {

    /** Answers the console's messages: the objects of the reply; a throw is the server's error. */
    public interface MessageHandler {
        GtObjectList handle(String message, GtObject query) throws Exception;

        /**
         * Answers an asynchronous message: each list given to out is a part of the reply, as it comes; the reply
         * ends when this returns. By default the one reply of handle.
         */
        default void handleAsync(String message, GtObject query, Consumer<GtObjectList> out) throws Exception {
            out.accept(handle(message, query));
        }
    }

    /** The window work that the provider asks of the launcher. */
    public interface Console {
        /** Shows the task (the tab) named taskName. */
        void selectTask(String taskName);

        /** Builds the navigation trees again. */
        void resetTrees();

        /** Shows panel, which belongs to owner, in the task monitoring area. */
        void showTaskMonitoring(GtObjectPanel panel, NavigationNode owner);
    }

    private final MessageHandler handler;
    private final String server = System.getProperty("console.server", "localhost");
    private final String user = System.getProperty("console.user", System.getProperty("user.name"));
    private final Map<String, Object> properties = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, GtValueList> userPrefs = Collections.synchronizedMap(new HashMap<>());
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final Map<List<String>, ChangeSubject> subjects = Collections.synchronizedMap(new HashMap<>());
    private final List<String> spawnedWindows = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger asyncIds = new AtomicInteger();
    private volatile Component parentWindow;
    private volatile Console console;
    private volatile String selectedTask;
    private volatile boolean managedApplicationDown;

    public LServiceProvider(MessageHandler handler) {
        this.handler = handler;
    }

    /** The management server the console is connected to. */
    public static String getGstServer() {
        return System.getProperty("console.gstServer", "localhost");
    }

    public void setParentWindow(Component window) {
        this.parentWindow = window;
    }

    public Component getParentWindow() {
        return parentWindow;
    }

    public void setConsole(Console console) {
        this.console = console;
    }

    /** Selects the console task named taskName (the product asks for its monitoring task at start-up). */
    public void backdoorSelectTask(String taskName) {
        selectedTask = taskName;
        Console c = console;
        if (c != null) {
            c.selectTask(taskName);
        }
    }

    /** The task backdoorSelectTask asked for last, null before. */
    public String getSelectedTask() {
        return selectedTask;
    }

    /** What spawnApplicationWindow (the URL) and spawnNativeApplicationWindow (the command) were asked to open. */
    public List<String> getSpawnedWindows() {
        return new ArrayList<>(spawnedWindows);
    }

    /** What setManagedApplicationState said last. */
    public boolean isManagedApplicationDown() {
        return managedApplicationDown;
    }

    public String getCurrentServer() {
        return server;
    }

    public String getCurrentUser() {
        return user;
    }

    // ---- messages -------------------------------------------------------------------------------

    /** The reply holds what the handler answers, whatever the response types. */
    public GtObjectList sendMessage(String message, GtObject query, String responseType) throws Exception {
        return sendMessage(message, query);
    }

    public GtObjectList sendMessage(String message, GtObject query, List responseTypes) throws Exception {
        return sendMessage(message, query);
    }

    public GtObjectList sendMessage(String message, GtObject query) throws Exception {
        return handler.handle(message, query);
    }

    public int sendMessageAsync(String message, GtObject query, String responseType, GtMessageCallback callback)
        throws Exception {
        return sendMessageAsync(message, query, Collections.singletonList(responseType), callback);
    }

    /**
     * Handles the message on a thread of its own (handler.handleAsync). Each object of each part of the reply
     * reaches callback.response in a response of its own (an empty part: one empty response; an error: one
     * response with its error object); callback.finished follows the last.
     */
    public int sendMessageAsync(String message, GtObject query, List responseTypes, GtMessageCallback callback)
        throws Exception {
        int id = asyncIds.incrementAndGet();
        Thread thread = new Thread(() -> {
            try {
                handler.handleAsync(message, query, reply -> {
                    if (reply == null || reply.isEmpty()) {
                        callback.response(response(new GtObjectList(), null));
                    } else {
                        for (GtObject object : reply) {
                            GtObjectList one = new GtObjectList();
                            one.add(object);
                            callback.response(response(one, null));
                        }
                    }
                });
            } catch (Exception e) {
                callback.response(response(new GtObjectList(), errorObject(e)));
            } finally {
                callback.finished();
            }
        }, message + " #" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    private static GtMessageResponse response(GtObjectList data, GtObject error) {
        GtMessageResponse response = new GtMessageResponse();
        response.responseData = data;
        response.errorObject = error;
        return response;
    }

    /**
     * The error object of a reply for the exception e, as Util.errorObjectToException reads it: "message",
     * and for a GtException its "severity", "reason", "number" and "msg_id".
     */
    public static GtObject errorObject(Exception e) {
        GtObject error = new GtObject();
        error.addAttr(new GtAttr("message", new GtValue(String.valueOf(e.getMessage()))));
        if (e instanceof GtException) {
            GtException gte = (GtException) e;
            error.addAttr(new GtAttr("severity", new GtValue(gte.getSeverity())));
            error.addAttr(new GtAttr("reason", new GtValue(gte.getReason())));
            error.addAttr(new GtAttr("number", new GtValue(gte.getNumber())));
            error.addAttr(new GtAttr("msg_id", new GtValue(gte.getMsgId())));
        }
        return error;
    }

    // ---- properties, observers, preferences -----------------------------------------------------

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public void registerObserver(String metasphere, String key, ChangeObserver observer) {
        observers.add(new Observer(metasphere, key, observer));
    }

    public void unregisterObserver(String metasphere, String key, ChangeObserver observer) {
        for (Observer o : observers) {
            if (o.metasphere.equals(metasphere) && Objects.equals(o.key, key) && o.observer == observer) {
                observers.remove(o);
                return;
            }
        }
    }

    public void registerSubject(String metasphere, String key, ChangeSubject subject) {
        subjects.put(List.of(metasphere, String.valueOf(key)), subject);
    }

    public void unregisterSubject(String metasphere, String key) {
        subjects.remove(List.of(metasphere, String.valueOf(key)));
    }

    /** Called on the caller's thread, for the observers of metasphere whose key is key, null or any. */
    public void notifyChanged(String metasphere, String key, Object arg) {
        ChangeSubject subject = subjects.get(List.of(metasphere, String.valueOf(key)));
        if (subject != null) {
            subject.notifyChanged(key, arg);
        }
        for (Observer o : observers) {
            if (o.metasphere.equals(metasphere) && (o.key == null || key == null || o.key.equals(key))) {
                o.observer.updateChanged(metasphere, arg);
            }
        }
    }

    public GtValueList getUserPref(int scope, String key) {
        return userPrefs.get(scope + "/" + key);
    }

    public void setUserPref(int scope, String key, GtValueList value) {
        if (value == null) {
            userPrefs.remove(scope + "/" + key);
        } else {
            userPrefs.put(scope + "/" + key, value);
        }
    }

    // ---- window services ------------------------------------------------------------------------

    /** Help is not rebuilt: the topics are not kept. */
    public void setIDMap(String[] idMap) {
    }

    /** Help is not rebuilt: the help window asked for is recorded as "help " + topic. */
    public void showHelpID(String helpSet, String topic) {
        spawnedWindows.add("help " + topic);
    }

    public void invokeFromWithinCallback(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public void setManagedApplicationState(boolean down) {
        managedApplicationDown = down;
    }

    public void resetAllTreesInAllWindows() {
        Console c = console;
        if (c != null) {
            c.resetTrees();
        }
    }

    public void setTaskMonitoringContents(GtObjectPanel panel, NavigationNode owner) {
        Console c = console;
        if (c != null) {
            c.showTaskMonitoring(panel, owner);
        }
    }

    /** Records the address and reports it in a message instead of opening a browser. */
    public void spawnApplicationWindow(String title, String windowName, String url) {
        spawnedWindows.add(url);
        GwtDialog.messageDialog(this, "The console would open " + url);
    }

    /** Records the command and reports it in a message instead of running it. */
    public void spawnNativeApplicationWindow(String[] args) {
        spawnedWindows.add(String.join(" ", args));
        GwtDialog.messageDialog(this, "The console would run " + String.join(" ", args));
    }

    // ---- SNMP: asked of the message handler ------------------------------------------------------

    /** Message "snmp/get" {host, community, oid}; the reply's first object holds the "value". */
    public String snmpGet(String host, GtAttr community, String oid) throws Exception {
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("host", new GtValue(host)));
        query.addAttr(attr("community", community.getValueList()));
        query.addAttr(new GtAttr("oid", new GtValue(oid)));
        GtObjectList reply = sendMessage("snmp/get", query, "snmp/get");
        if (reply == null || reply.isEmpty()) {
            throw new Exception("No SNMP answer from " + host + " for " + oid);
        }
        GtValue value = reply.objectAt(0).getAttrList().getSingleValueForAttr("value");
        return value == null ? null : value.getStringValue();
    }

    /**
     * Message "snmp/get_table" {host, community, base_oid, oids, names, types}; each object of the reply
     * is one row, whose attribute list becomes one value of the result.
     */
    public GtValueList snmpGetTable(String host, GtAttr community, String baseOid, String[] oids, String[] names,
                                    String[] types) throws Exception {
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("host", new GtValue(host)));
        query.addAttr(attr("community", community.getValueList()));
        query.addAttr(new GtAttr("base_oid", new GtValue(baseOid)));
        query.addAttr(attr("oids", strings(oids)));
        query.addAttr(attr("names", strings(names)));
        query.addAttr(attr("types", strings(types)));
        GtObjectList reply = sendMessage("snmp/get_table", query, "snmp/get_table");
        GtValueList rows = new GtValueList();
        if (reply != null) {
            for (GtObject row : reply) {
                rows.add(new GtValue(row.getAttrList()));
            }
        }
        return rows;
    }

    private static GtAttr attr(String name, GtValueList values) {
        GtAttr attr = new GtAttr(name);
        if (values != null) {
            attr.addValueList(values);
        }
        return attr;
    }

    private static GtValueList strings(String[] values) {
        GtValueList list = new GtValueList();
        for (String value : values) {
            list.add(new GtValue(value));
        }
        return list;
    }

    private static class Observer {
        final String metasphere;
        final String key;
        final ChangeObserver observer;

        Observer(String metasphere, String key, ChangeObserver observer) {
            this.metasphere = metasphere;
            this.key = key;
            this.observer = observer;
        }
    }
}
