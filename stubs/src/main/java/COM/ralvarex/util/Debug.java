// Stands in for the console host's class COM.ralvarex.util.Debug: debug output on standard error
// for messages up to the current level (system property "debug.level", 0 by default).
package COM.ralvarex.util;

public final class Debug {
    public static int level = Integer.getInteger("debug.level", 0);

    private Debug() {
    }

    public static void print(int msgLevel, String msg) {
        if (level >= msgLevel) {
            System.err.print(msg);
        }
    }

    public static void println(int msgLevel, String msg) {
        if (level >= msgLevel) {
            System.err.println(msg);
        }
    }

    public static void println(Throwable t) {
        if (level > 0) {
            t.printStackTrace();
        }
    }
}
