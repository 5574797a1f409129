// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.DurationFormatter: shows a
// number of seconds as hours, minutes and seconds ("3725" gives "01:02:05").
package COM.ralvarex.gwt.gtpanel;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class DurationFormatter extends Format {

    public DurationFormatter() {
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        long seconds = ((Number) obj).longValue();
        if (seconds < 0) {
            toAppendTo.append('-');
            seconds = -seconds;
        }
        return toAppendTo.append(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    /** Reads back "h:mm:ss" (as format writes it) as seconds. */
    @Override
    public Object parseObject(String source, ParsePosition pos) {
        String[] parts = source.substring(pos.getIndex()).trim().split(":");
        try {
            long seconds = 0;
            for (String p : parts) {
                seconds = seconds * 60 + Long.parseLong(p.trim());
            }
            pos.setIndex(source.length());
            return seconds;
        } catch (NumberFormatException e) {
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
    }
}
