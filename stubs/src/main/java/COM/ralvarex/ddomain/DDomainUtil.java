// Stands in for the console host's class COM.ralvarex.ddomain.DDomainUtil: tree icons of
// deduplication appliances by alert priority, and priority arithmetic. Priorities run from 0
// (most urgent) to 7 (no alert) and index the icon arrays.
package COM.ralvarex.ddomain;

public class DDomainUtil {

    public static final String[] treeDDFolderIcons = icons("i_tree_ddfolder");

    public static final String[] treeDDSysNodeIcons = icons("i_tree_ddsystem");

    private DDomainUtil() {
    }

    // The more urgent of two priorities.
    public static int getHighestAlertPriority(int priority1, int priority2) {
        return Math.min(priority1, priority2);
    }

    // "<base>_alert<p>_16" for priorities 0..6, "<base>_16" for 7.
    private static String[] icons(String base) {
        String[] icons = new String[8];
        for (int p = 0; p < 7; p++) {
            icons[p] = base + "_alert" + p + "_16";
        }
        icons[7] = base + "_16";
        return icons;
    }
}
