// Stands in for the console host's class COM.ralvarex.util.Rebrand: puts a reseller's product
// names into display texts. The stand-in is not rebranded, so texts and objects stay as they are.
package COM.ralvarex.util;

import COM.ralvarex.gst.GtObject;

public final class Rebrand {

    private Rebrand() {
    }

    public static String convert(String text) {
        return text;
    }

    public static void convertObject(GtObject obj, Object unused) {
    }
}
