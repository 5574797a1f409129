package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.networkerold.TestSupport;
import standin.BackupServer;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** What the Devices tests share: the Devices tree, its actions, the dialogs they open, the server's store. */
final class DeviceWindows {

    private DeviceWindows() {
    }

    /** A console against a server of the version (null: the newest) whose dialogs record their messages. */
    static Console open(String version) throws Exception {
        System.setProperty(GwtDialog.AUTO_PROPERTY, "yes");
        return TestSupport.start(version);
    }

    static void close(Console console) {
        Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog).forEach(Window::dispose);
        console.close();
        System.clearProperty(GwtDialog.AUTO_PROPERTY);
    }

    /** The node under the Devices server node reached by the texts of the path. */
    static NavigationNode node(Console console, String... path) {
        NavigationNode node = console.root("Devices").expand()[0];
        for (String text : path) {
            node = Arrays.stream(node.expand()).filter(n -> n != null && text.equals(n.getText())).findFirst().orElseThrow();
        }
        return node;
    }

    static void select(Console console, NavigationNode node) throws Exception {
        SwingUtilities.invokeAndWait(() -> console.select("Devices", node));
    }

    /** Runs the node's action of the class (a details or node action) as its menu item does. */
    static void run(Console console, NavigationNode node, Class<?> type) throws Exception {
        BasicAction action = Arrays.stream(node.getRootNode().getDetailsActionsForNode(node.getClass()))
            .filter(type::isInstance).findFirst().orElseGet(() -> node.getRootNode().getNodeActionForNode(node.getClass(), type));
        Runnable perform = () -> action.actionPerformed(new ActionEvent(console.frame, 0, action.getName()));
        if (SwingUtilities.isEventDispatchThread()) {
            perform.run();
        } else {
            SwingUtilities.invokeAndWait(perform);
        }
    }

    /** Starts the action as run does, without waiting for it (it may show a modal dialog). */
    static void launch(Console console, NavigationNode node, Class<?> type) {
        SwingUtilities.invokeLater(() -> {
            try {
                run(console, node, type);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Waits until an open dialog holds a part with the name, or (text) a label or field holding the text. */
    static void await(String part) throws Exception {
        TestSupport.await(() -> find(Component.class, c -> part.equals(c.getName())) != null);
    }

    static void awaitText(String text) throws Exception {
        TestSupport.await(() -> find(Component.class, c -> c instanceof JLabel && ((JLabel) c).getText().contains(text)
            || c instanceof JTextComponent && ((JTextComponent) c).getText().contains(text)) != null);
    }

    static void awaitMessage(String message) throws Exception {
        TestSupport.await(() -> GwtDialog.recordedMessages.contains(message));
    }

    static void awaitClosed() throws Exception {
        TestSupport.await(() -> find(Component.class, c -> true) == null);
    }

    /** Clicks the button (or check box) with the label, or the first inside the named part, in the open dialogs. */
    static void click(String label) throws Exception {
        SwingUtilities.invokeAndWait(() -> find(AbstractButton.class, b -> label.equals(b.getText())).doClick(0));
    }

    static void clickPart(String part) throws Exception {
        SwingUtilities.invokeAndWait(() -> all(find(Component.class, c -> part.equals(c.getName())), AbstractButton.class)
            .get(0).doClick(0));
    }

    /** Types the text into the field of the named part of the open dialogs. */
    static void type(String part, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTextComponent field = all(find(Component.class, p -> part.equals(p.getName())), JTextComponent.class).get(0);
            field.setText(text);
            if (field instanceof JTextField) {
                ((JTextField) field).postActionEvent();
            }
        });
    }

    /** The text field or area of the named part of the open dialogs. */
    static JTextComponent field(String part) {
        return all(find(Component.class, p -> part.equals(p.getName())), JTextComponent.class).get(0);
    }

    /** The first part of the type that passes the test in the open dialogs, the newest first; null when none does. */
    static <T> T find(Class<T> type, Predicate<T> test) {
        Object[] found = new Object[1];
        Runnable look = () -> {
            Window[] windows = Window.getWindows();
            for (int i = windows.length - 1; i >= 0 && found[0] == null; i--) {
                if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                    found[0] = all(windows[i], type).stream().filter(test).findFirst().orElse(null);
                }
            }
        };
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                look.run();
            } else {
                SwingUtilities.invokeAndWait(look);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return type.cast(found[0]);
    }

    static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            found.addAll(all(child, type));
        }
        return found;
    }

    /** The cells (as text) of the first row of the table that has a cell holding value, null when none has. */
    static List<String> row(JTable table, String value) {
        for (int r = 0; r < table.getRowCount(); r++) {
            List<String> row = new ArrayList<>();
            for (int c = 0; c < table.getColumnCount(); c++) {
                row.add(String.valueOf(table.getValueAt(r, c)).replace("null", ""));
            }
            if (row.contains(value)) {
                return row;
            }
        }
        return null;
    }

    /** The value of attr in the last request of the message, as text. */
    static String last(Console console, String message, String attr) {
        List<BackupServer.Request> requests = console.server.getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).message().equals(message)) {
                return text(requests.get(i).query().getAttrList(), attr);
            }
        }
        return null;
    }

    /** Sends the message to the server; the first object of the reply. */
    static GtAttrList send(Console console, String message, GtAttr... attrs) throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("server_name", new GtValue(console.provider.getCurrentServer())));
        Arrays.stream(attrs).forEach(q::addAttr);
        GtObjectList reply = console.provider.sendMessage(message, q, message);
        return reply.size() == 0 ? null : reply.objectAt(0).getAttrList();
    }

    /** The server's resource of the type with the name, null when it has none. */
    static GtAttrList resource(Console console, String type, String name) throws Exception {
        GtAttrList filters = new GtAttrList(new GtAttr("type", new GtValue(type)));
        filters.addAttr(new GtAttr("name", new GtValue(name)));
        return send(console, "networker/query_resources", new GtAttr("query_attributes", new GtValue(filters)));
    }

    static void update(Console console, GtAttrList resource, GtAttr change) throws Exception {
        send(console, "networker/update_resource", resource.getAttr("type"), resource.getAttr("resource identifier"), change);
    }

    /** The attribute of the server's resource (see text). */
    static String attr(Console console, String type, String name, String attr) throws Exception {
        return text(resource(console, type, name), attr);
    }

    /** The values of the attribute joined by commas, null when it is absent. */
    static String text(GtAttrList al, String attr) {
        GtAttr a = al.getAttr(attr);
        return a == null ? null : a.getLength() == 0 ? "" : String.join(",", a.getValueList().stream().map(GtValue::getStringValue).toList());
    }
}
