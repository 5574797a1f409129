package COM.ralvarex.networkerold;

import standin.Console;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.fail;

/** What the tests share: a console at a server version, waiting for the poller, counting what the server stand-in received, finding dialogs and buttons. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Waits up to 10 s for the condition (polls come every second in the tests). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("condition not met in time");
    }

    /** A console on a server of the version (null: the newest). */
    public static Console start(String version) throws Exception {
        if (version != null) {
            System.setProperty("standin.server.version", version);
        }
        try {
            return new Console();
        } finally {
            System.clearProperty("standin.server.version");
        }
    }

    /** How many requests of the message the console's server received. */
    public static long sent(Console console, String message) {
        return console.server.getRequests().stream().filter(r -> r.message().equals(message)).count();
    }

    /** The dialog of the title that is showing, null when none. */
    public static Window dialog(String title) {
        return Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog
            && title.equals(((JDialog) w).getTitle())).findFirst().orElse(null);
    }

    /** The first button with the text in the component's tree (the component included), null when none. */
    public static AbstractButton button(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            AbstractButton b = button(child, text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
