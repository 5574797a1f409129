// Stands in for the console host's class COM.ralvarex.util.I18N: localized texts. The stand-in
// holds no translations, so every text is its English default.
package COM.ralvarex.util;

public final class I18N {
    private I18N() {
    }

    /** The text of the message id: its English default. */
    public static String JI18N(int id, String english) {
        return english;
    }

    public static String getLocalizedStringByEn(String english) {
        return english;
    }

    public static boolean isStringNonAscii(String s) {
        return s != null && s.chars().anyMatch(c -> c > 0x7F);
    }

    /** A plug-in's message bundle: with no translations held, there is nothing to load from it. */
    public static void registerBundle(String name, ClassLoader loader) {
    }
}
