// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.GtUtils: formatting helpers for
// displayed values.
package COM.ralvarex.gwt.gtpanel;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;

public class GtUtils {
    /** How the console shows a point in time (times are held as seconds since 1970). */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static DateFormat dateTimeFormatter = new SimpleDateFormat(DATE_TIME_PATTERN);

    private GtUtils() {
    }

    /**
     * The value as text through the format: a time value is given to it as a Date, a number as a
     * Long, anything else as its text. A null value gives "".
     */
    public static String formatValue(GtValue v, Format f) {
        if (v == null) {
            return "";
        }
        Object arg;
        switch (v.getType()) {
            case GtValue.TIME:
                arg = f instanceof DateFormat ? new Date(v.getTimeValue() * 1000) : Long.valueOf(v.getTimeValue());
                break;
            case GtValue.INT:
            case GtValue.LONG:
            case GtValue.UINT64:
            case GtValue.NULONG:
                arg = v.getLongValue();
                break;
            default:
                arg = v.getStringValue();
        }
        try {
            return f == null ? String.valueOf(arg) : f.format(arg);
        } catch (IllegalArgumentException e) {
            return v.toString();
        }
    }

    /**
     * A date format by name: "time_only" (or "time_only_date") gives the time of day, "date_only"
     * the day, any other name both; the type info takes no part.
     */
    public static Format getDateFormatter(GtAttrList typeInfo, String formatName) {
        if ("time_only".equals(formatName) || "time_only_date".equals(formatName)) {
            return new SimpleDateFormat("HH:mm:ss");
        }
        if ("date_only".equals(formatName)) {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
        return new SimpleDateFormat(DATE_TIME_PATTERN);
    }

    /** Upper-cases the first letter of each string value of the named attribute, in place. */
    public static void capitalizeString(GtAttrList al, String attrName) {
        GtAttr attr = al == null ? null : al.getAttr(attrName);
        if (attr == null) {
            return;
        }
        for (GtValue v : GtAttr.valuesOf(attr)) {
            String s = v == null ? null : v.getStringValue();
            if (s != null && !s.isEmpty() && v.getType() == GtValue.STRING) {
                v.setStringValue(Character.toUpperCase(s.charAt(0)) + s.substring(1));
            }
        }
    }
}
