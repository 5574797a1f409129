// Stands in for the console host's class COM.ralvarex.gst.GtValueList: the values of one attribute.
package COM.ralvarex.gst;

import java.util.Enumeration;
import java.util.Vector;

public class GtValueList extends Vector<GtValue> {

    public GtValueList() {
    }

    /** Appends the value; a null value is left out. */
    public void addValue(GtValue value) {
        if (value != null) {
            add(value);
        }
    }

    /** The value at the index, or null past the end. */
    public GtValue valueAt(int index) {
        return index >= 0 && index < size() ? get(index) : null;
    }

    public GtValue getFirstValue() {
        return valueAt(0);
    }

    /** Membership by value ({@code byValue}) or by identity. */
    public boolean contains(GtValue value, boolean byValue) {
        for (GtValue v : this) {
            if (byValue ? value.equals(v) : value == v) {
                return true;
            }
        }
        return false;
    }

    /** Adds the values of the other list that this list does not hold yet. */
    public void merge(GtValueList other) {
        if (other == null) {
            return;
        }
        for (GtValue v : other) {
            if (!contains(v)) {
                add(v);
            }
        }
    }

    /** Sorts in place: ascending for a positive order, descending otherwise. */
    public void sort(int order) {
        sort(order > 0 ? (a, b) -> a.compareTo(b) : (a, b) -> b.compareTo(a));
    }

    /**
     * A deep copy. Values keep no link to their attribute, so the owner the copy is meant for
     * changes nothing.
     */
    public GtValueList makeCopy(GtAttr owner) {
        GtValueList copy = new GtValueList();
        for (GtValue v : this) {
            copy.add(v == null ? null : v.makeCopy());
        }
        return copy;
    }

    /** The values' texts joined by commas. */
    public String valueListToString() {
        StringBuilder sb = new StringBuilder();
        for (GtValue v : this) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v);
        }
        return sb.toString();
    }

    public Enumeration<GtValue> values() {
        return elements();
    }
}
