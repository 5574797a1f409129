// Stands in for the console host's class COM.ralvarex.util.HTMLEncoder: escapes text for HTML.
package COM.ralvarex.util;

/**
 * Replaces &, <, >, " and ' with HTML entities; null gives an empty string.
 */
public final class HTMLEncoder {

    private HTMLEncoder() {
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
