// Stands in for the console host's class COM.ralvarex.util.Format: time-of-day values (seconds
// after midnight) to and from "HH:MM".
package COM.ralvarex.util;

import COM.ralvarex.gst.GtValue;

public final class Format {

    private Format() {
    }

    /** Appends the time of day as "HH:MM"; a value that is already text is appended as it is. */
    public static void formatAs24HourTime(GtValue val, StringBuffer buffer) {
        if (val.getType() == GtValue.STRING) {
            buffer.append(val.getStringValue());
            return;
        }
        long t = val.getTimeValue();
        buffer.append(String.format("%02d:%02d", t / 3600, t % 3600 / 60));
    }

    /** "HH:MM" (or "HH:MM:SS") to seconds after midnight. */
    public static long timeStringToTime(String text) {
        String[] parts = text.trim().split(":");
        long t = 0;
        for (int i = 0; i < 3; i++) {
            t = t * 60 + (i < parts.length ? Long.parseLong(parts[i].trim()) : 0);
        }
        return t;
    }
}
