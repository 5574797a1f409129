// Stands in for the console host's class COM.ralvarex.util.MBT: multibyte text conversion.
package COM.ralvarex.util;

import java.nio.charset.StandardCharsets;

public final class MBT {

    private MBT() {
    }

    /** The string as its multibyte (UTF-8) byte string, one character per byte. */
    public static String mbstombts(String s) {
        return new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }
}
