package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.TestSupport;
import standin.BackupServer;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

/** What the Media tests share: the Media tree's nodes, its actions, the dialogs they open, the server's media records. */
final class MediaSupport {
    final Console console;

    MediaSupport(Console console) {
        this.console = console;
    }

    /** The Media server node's child (0 labels, 1 pools, 2 disk, 3 tape volumes, 4 indexes, 5 save sets), selected. */
    NavigationNode node(int child) throws Exception {
        NavigationNode[] node = new NavigationNode[1];
        SwingUtilities.invokeAndWait(() -> {
            node[0] = console.root("Media").expand()[0].expand()[child];
            console.select("Media", node[0]);
        });
        return node[0];
    }

    /** Selects the rows of the node's table whose column holds one of the values. */
    static void selectRows(NavigationNode node, String table, String column, String... values) throws Exception {
        GtAttr keys = new GtAttr(column);
        for (String v : values) {
            keys.addValue(new GtValue(v));
        }
        SwingUtilities.invokeAndWait(() -> node.getPanel().setSelection(table, keys));
    }

    /** Runs the node's details action of the class as a menu choice does. */
    void perform(NavigationNode node, Class<?> action) throws Exception {
        BasicAction a = console.root("Media").getDetailsActionForNode(node.getClass(), action);
        SwingUtilities.invokeAndWait(() -> a.actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, null)));
    }

    /** The open dialog whose title starts so, once it shows. */
    static JDialog dialog(String title) throws Exception {
        JDialog[] found = new JDialog[1];
        TestSupport.await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith(title)) {
                    found[0] = (JDialog) w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static GtObjectPanel panel(JDialog dialog) {
        return find(dialog, GtObjectPanel.class, null);
    }

    /** Clicks the dialog's button of the label. */
    static void press(JDialog dialog, String label) throws Exception {
        AbstractButton b = find(dialog, AbstractButton.class, label);
        SwingUtilities.invokeAndWait(() -> b.doClick(0));
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            T inner = child instanceof Container ? find((Container) child, type, text) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Asks the server as the plug-in does; the reply's rows. */
    GtObjectList ask(String message, GtAttr... attrs) throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("server_name", new GtValue(console.provider.getCurrentServer())));
        for (GtAttr a : attrs) {
            q.addAttr(a);
        }
        return console.provider.sendMessage("networker/" + message, q, "networker/" + message);
    }

    /** The server's volume row of the name (through get_volumes), or null. */
    GtAttrList volume(String name) throws Exception {
        GtObjectList rows = ask("get_volumes", new GtAttr("name", new GtValue(name)));
        return rows.isEmpty() ? null : rows.objectAt(0).getAttrList();
    }

    /** The last request of the message that the server received. */
    GtAttrList last(String message) {
        List<BackupServer.Request> all = console.server.getRequests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).message().equals("networker/" + message)) {
                return all.get(i).query().getAttrList();
            }
        }
        return null;
    }

    static String text(GtAttrList row, String attr) {
        return GtAttr.firstStringValue(row.getAttr(attr));
    }
}
