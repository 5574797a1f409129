package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.networkerold.TestSupport;
import standin.BackupServer;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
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

import static org.junit.jupiter.api.Assertions.fail;

/** What the Devices tests share: the Devices tree, its actions, the dialogs they open, the server's store. */
final class DeviceWindows {

    private DeviceWindows() {
    }

    /** The node under the Devices server node reached by the texts of the path. */
    static NavigationNode node(Console console, String... path) {
        NavigationNode node = console.root("Devices").expand()[0];
        for (String text : path) {
            node = Arrays.stream(node.expand()).filter(n -> n != null && text.equals(n.getText())).findFirst()
                .orElseThrow();
        }
        return node;
    }

    static void select(Console console, NavigationNode node) throws Exception {
        SwingUtilities.invokeAndWait(() -> console.select("Devices", node));
    }

    /** Runs the node's action of the class (a details or node action) as its menu item does. */
    static void run(Console console, NavigationNode node, Class<?> type) throws Exception {
        BasicAction action = Arrays.stream(node.getRootNode().getDetailsActionsForNode(node.getClass()))
            .filter(type::isInstance).findFirst()
            .orElseGet(() -> node.getRootNode().getNodeActionForNode(node.getClass(), type));
        Runnable perform = () -> action.actionPerformed(new ActionEvent(console.frame, 0, action.getName()));
        if (SwingUtilities.isEventDispatchThread()) {
            perform.run();
        } else {
            SwingUtilities.invokeAndWait(perform);
        }
    }

    /** Starts the action as run does, without waiting for it (it may show a modal dialog). */
    static void start(Console console, NavigationNode node, Class<?> type) throws Exception {
        SwingUtilities.invokeLater(() -> {
            try {
                run(console, node, type);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Waits until an open dialog holds a part with the name. */
    static void await(String part) throws Exception {
        TestSupport.await(() -> present(Component.class, c -> part.equals(c.getName())));
    }

    /** Waits until an open dialog shows a label or text holding the text. */
    static void awaitText(String text) throws Exception {
        TestSupport.await(() -> present(JComponent.class, c -> c instanceof JLabel && ((JLabel) c).getText().contains(text)
            || c instanceof JTextComponent && ((JTextComponent) c).getText().contains(text)));
    }

    /** Waits until the dialogs recorded the message (gwt.dialogs.auto). */
    static void awaitMessage(String message) throws Exception {
        TestSupport.await(() -> COM.ralvarex.gwt.api.GwtDialog.recordedMessages.contains(message));
    }

    /** Waits until no dialog is open. */
    static void awaitClosed() throws Exception {
        TestSupport.await(() -> !present(Component.class, c -> true));
    }

    private static <T> boolean present(Class<T> type, Predicate<T> test) {
        boolean[] found = new boolean[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    found[0] |= w instanceof JDialog && w.isShowing() && all(w, type).stream().anyMatch(test);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return found[0];
    }

    /** Clicks the button (or radio button, check box) with the label in the open dialogs. */
    static void click(String label) throws Exception {
        SwingUtilities.invokeAndWait(() -> find(AbstractButton.class, b -> label.equals(b.getText())).doClick(0));
    }

    /** Clicks the first button (or check box) inside the named part of the open dialogs. */
    static void clickPart(String part) throws Exception {
        SwingUtilities.invokeAndWait(() -> first(find(Component.class, c -> part.equals(c.getName())),
            AbstractButton.class).doClick(0));
    }

    /** Types the text into the field of the named part of the open dialogs. */
    static void type(String part, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component c = find(Component.class, p -> part.equals(p.getName()));
            JTextComponent field = c instanceof JTextComponent ? (JTextComponent) c : first(c, JTextComponent.class);
            field.setText(text);
            if (field instanceof javax.swing.JTextField) {
                ((javax.swing.JTextField) field).postActionEvent();
            }
        });
    }

    static <T> T find(Class<T> type, Predicate<T> test) {
        Window[] windows = Window.getWindows();
        for (int i = windows.length - 1; i >= 0; i--) { // the newest first
            Window w = windows[i];
            if (w instanceof JDialog && w.isShowing()) {
                List<T> all = all(w, type);
                for (T t : all) {
                    if (test.test(t)) {
                        return t;
                    }
                }
            }
        }
        fail("no such part in the open dialogs; messages: " + COM.ralvarex.gwt.api.GwtDialog.recordedMessages);
        return null;
    }

    static <T> T first(Component c, Class<T> type) {
        List<T> all = all(c, type);
        return all.isEmpty() ? null : all.get(0);
    }

    static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    static void closeDialogs() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog) {
                w.dispose();
            }
        }
    }

    /** The cells of the first row of the table that has a cell holding value (as text), null when none has. */
    static List<String> row(JTable table, String value) {
        for (int r = 0; r < table.getRowCount(); r++) {
            List<String> row = new ArrayList<>();
            for (int c = 0; c < table.getColumnCount(); c++) {
                Object cell = table.getValueAt(r, c);
                row.add(cell == null ? "" : cell.toString());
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

    /** Sends the message with the attributes; the first value of the reply's attribute of the request's first. */
    static GtValue send(Console console, String message, GtAttr... attrs) throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("server_name", new GtValue(console.provider.getCurrentServer())));
        for (GtAttr a : attrs) {
            q.addAttr(a);
        }
        GtObjectList reply = console.provider.sendMessage(message, q, message);
        return reply.objectAt(0).getAttrList().getSingleValueForAttr(attrs[0].getName());
    }

    /** The server's resource of the type with the name, null when it has none. */
    static GtAttrList resource(Console console, String type, String name) throws Exception {
        GtAttrList filters = new GtAttrList(new GtAttr("type", new GtValue(type)));
        filters.addAttr(new GtAttr("name", new GtValue(name)));
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("server_name", new GtValue(console.provider.getCurrentServer())));
        q.addAttr(new GtAttr("query_attributes", new GtValue(filters)));
        GtObjectList reply = console.provider.sendMessage("networker/query_resources", q, "networker/query_resources");
        return reply.size() == 0 ? null : reply.objectAt(0).getAttrList();
    }

    static void update(Console console, GtAttrList resource, GtAttr... attrs) throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("server_name", new GtValue(console.provider.getCurrentServer())));
        q.addAttr(resource.getAttr("type").makeCopy());
        q.addAttr(resource.getAttr("resource identifier").makeCopy());
        for (GtAttr a : attrs) {
            q.addAttr(a);
        }
        console.provider.sendMessage("networker/update_resource", q, "networker/update_resource");
    }

    static String text(GtAttrList al, String attr) {
        GtAttr a = al.getAttr(attr);
        return a == null ? null : String.join(",", a.getValueList().stream().map(GtValue::getStringValue).toList());
    }
}
