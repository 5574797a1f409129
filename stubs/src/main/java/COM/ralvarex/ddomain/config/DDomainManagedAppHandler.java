// Stands in for the console host's class COM.ralvarex.ddomain.config.DDomainManagedAppHandler: how
// the console reads a deduplication appliance over SNMP. The column OIDs of a table are relative to
// the table OID the caller passes to ServiceProvider.snmpGetTable; appliances from OS version 5 on
// have one more column before the file system space columns.
package COM.ralvarex.ddomain.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;

public class DDomainManagedAppHandler {

    public static final String[] ALERTS_TABLE_OIDS = {".1", ".2", ".3", ".4"};
    public static final String[] ALERTS_TABLE_NAMES = {"alert_index", "alert_time", "alert_description", "alert_severity"};
    public static final String[] ALERTS_TABLE_TYPES = {"int", "string", "string", "string"};

    public static final String[] FS_SPACE_TABLE_PRE5_OIDS = {".2", ".3", ".4", ".5", ".6"};
    public static final String[] FS_SPACE_TABLE_V5_OIDS = {".3", ".4", ".5", ".6", ".7"};
    public static final String[] FS_SPACE_TABLE_NAMES = {"fs_resource", "fs_size", "fs_used", "fs_avail", "fs_used_percent"};
    public static final String[] FS_SPACE_TABLE_TYPES = {"string", "string", "string", "string", "string"};

    // System description (standard MIB-II sysDescr), which names the OS version.
    private static final String SYS_DESCR_OID = ".1.3.6.1.2.1.1.1.0";
    private static final Pattern VERSION = Pattern.compile("(\\d+)(\\.\\d+)+");

    private DDomainManagedAppHandler() {
    }

    // The appliance's OS version (its whole system description when that names none); isV5Out[0]
    // tells whether the version is 5 or later.
    public static String isVersion5DDR(ServiceProvider provider, String host, GtAttr community, boolean[] isV5Out)
            throws Exception {
        String description = provider.snmpGet(host, community, SYS_DESCR_OID);
        Matcher m = VERSION.matcher(description == null ? "" : description);
        boolean found = m.find();
        if (isV5Out != null && isV5Out.length > 0) {
            isV5Out[0] = found && Integer.parseInt(m.group(1)) >= 5;
        }
        return found ? m.group() : description;
    }

    // Adds the file system space rows to info as "ddinfo_fs_space" and returns the space used in
    // percent over all rows. The virtual space is shown by the caller itself.
    public static int buildFSTableInstance(String virtualSpace, GtValueList fsRows, GtAttrList info) {
        GtAttr table = new GtAttr("ddinfo_fs_space", GtValue.ATTRLIST);
        double size = 0;
        double used = 0;
        for (GtValue row : fsRows) {
            GtAttrList columns = row.getAttrListValue();
            if (columns != null) {
                table.addValue(new GtValue(columns.makeCopy()));
                size += number(columns, "fs_size");
                used += number(columns, "fs_used");
            }
        }
        info.addAttr(table);
        return size > 0 ? (int) Math.round(used * 100 / size) : 0;
    }

    // Text of the file system status value.
    public static String lookupFSStatus(String status) {
        String code = status == null ? "" : status.trim();
        switch (code) {
            case "1":
                return "Enabled";
            case "2":
                return "Disabled";
            case "":
                return "Unknown";
            default:
                return code;
        }
    }

    private static double number(GtAttrList columns, String name) {
        String text = GtAttr.firstStringValue(columns.getAttr(name));
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
