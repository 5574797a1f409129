// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.AmountFormatter: shows a byte
// count in the largest unit that keeps it at 1 or more ("1536" gives "1.5 KB").
package COM.ralvarex.gwt.gtpanel;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class AmountFormatter extends Format {
    private static final String[] UNITS = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB"};

    /** Whether a value is shown in exact bytes, with no unit scaling. */
    private final boolean exact;

    public AmountFormatter(boolean exact) {
        this.exact = exact;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        long bytes = ((Number) obj).longValue();
        if (exact || Math.abs(bytes) < 1024) {
            return toAppendTo.append(bytes).append(' ').append(UNITS[0]);
        }
        double amount = bytes;
        int unit = 0;
        while (Math.abs(amount) >= 1024 && unit < UNITS.length - 1) {
            amount /= 1024;
            unit++;
        }
        String number = amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format("%.1f", amount);
        return toAppendTo.append(number).append(' ').append(UNITS[unit]);
    }

    /** Reads back "N unit" (as format writes it) as a byte count. */
    @Override
    public Object parseObject(String source, ParsePosition pos) {
        String[] parts = source.substring(pos.getIndex()).trim().split("\\s+");
        try {
            double amount = Double.parseDouble(parts[0]);
            int unit = parts.length > 1 ? java.util.Arrays.asList(UNITS).indexOf(parts[1]) : 0;
            pos.setIndex(source.length());
            return (long) (amount * Math.pow(1024, Math.max(unit, 0)));
        } catch (NumberFormatException e) {
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
    }
}
