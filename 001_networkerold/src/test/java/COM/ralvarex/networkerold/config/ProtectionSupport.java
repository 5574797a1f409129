package COM.ralvarex.networkerold.config;

import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Consumer;

/** What the VM protection tests share: the Configuration nodes, table rows and the plug-in's dialogs. */
final class ProtectionSupport {

    private ProtectionSupport() {
    }

    /** The Configuration server node's child of the class. */
    static <T extends NavigationNode> T child(Console console, Class<T> type) throws Exception {
        Object[] found = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            for (NavigationNode n : console.root("Configuration").expand()[0].expand()) {
                if (n.getClass() == type) {
                    found[0] = n;
                }
            }
        });
        return type.cast(found[0]);
    }

    /** The index of the first row that has a cell holding value, -1 when there is none (read on the event thread). */
    static int rowOf(JTable table, Object value) {
        if (!SwingUtilities.isEventDispatchThread()) {
            int[] row = new int[1];
            try {
                SwingUtilities.invokeAndWait(() -> row[0] = rowOf(table, value));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return row[0];
        }
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                if (value.equals(table.getValueAt(r, c))) {
                    return r;
                }
            }
        }
        return -1;
    }

    /**
     * Waits (on a thread of its own) for the dialog over the console's window whose title starts with title, then,
     * on the event thread, lets fill change its form and presses the button.
     */
    static void answerDialog(Console console, String title, Consumer<GtObjectPanel> fill, String button) {
        Thread t = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && w.getOwner() == console.frame
                        && ((JDialog) w).getTitle().startsWith(title)) {
                        SwingUtilities.invokeLater(() -> {
                            fill.accept(find(w, GtObjectPanel.class, null));
                            find(w, AbstractButton.class, button).doClick();
                        });
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static <T extends Component> T find(Component c, Class<T> type, String name) {
        if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
