// Stands in for the console host's class COM.ralvarex.util.GstMessageFormat: fills the
// placeholders {0}, {1} ... of a message text with the arguments.
package COM.ralvarex.util;

public final class GstMessageFormat {

    private GstMessageFormat() {
    }

    /**
     * Replaces each {n} with the text of argument n; everything else, apostrophes included, stays
     * as written, and a placeholder without its argument is kept.
     */
    public static String format(String pattern, Object... args) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            int close = pattern.indexOf('}', i);
            char c = pattern.charAt(i);
            if (c == '{' && close > i + 1 && pattern.substring(i + 1, close).matches("\\d+")) {
                int n = Integer.parseInt(pattern.substring(i + 1, close));
                if (args != null && n < args.length) {
                    sb.append(args[n]);
                    i = close + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
