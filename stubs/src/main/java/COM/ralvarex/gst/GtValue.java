// Stands in for the console host's class COM.ralvarex.gst.GtValue: one value of an attribute,
// tagged with a type code (the codes the plug-in compares with getType()).
package COM.ralvarex.gst;

import java.util.Arrays;
import java.util.Objects;

import COM.ralvarex.rpc.lg_uint64_t;
import COM.ralvarex.rpc.nulong_t;

public class GtValue implements Comparable<GtValue> {
    public static final int NONE = 0;
    public static final int INT = 1;
    public static final int LONG = 2;
    public static final int FLOAT = 3;
    public static final int NULONG = 4;
    public static final int BOOLEAN = 5;
    public static final int STRING = 6;
    public static final int OPAQUE = 7;
    public static final int UINT64 = 8;
    public static final int ATTRLIST = 9;
    public static final int TIME = 10;

    private int type;
    private Object value;

    public GtValue() {
    }

    public GtValue(String s) {
        set(STRING, s);
    }

    public GtValue(int i) {
        set(INT, i);
    }

    public GtValue(long l) {
        set(LONG, l);
    }

    public GtValue(boolean b) {
        set(BOOLEAN, b);
    }

    public GtValue(float f) {
        set(FLOAT, f);
    }

    public GtValue(byte[] bytes) {
        set(OPAQUE, bytes);
    }

    /** A nested attribute list; the list itself is held, not a copy. */
    public GtValue(GtAttrList list) {
        set(ATTRLIST, list);
    }

    /** A nested attribute list holding the one attribute. */
    public GtValue(GtAttr attr) {
        set(ATTRLIST, new GtAttrList(attr));
    }

    public GtValue(nulong_t n) {
        set(NULONG, n);
    }

    public GtValue(lg_uint64_t n) {
        set(UINT64, n);
    }

    public static GtValue createGtValueTime(long time) {
        GtValue v = new GtValue();
        v.setTimeValue(time);
        return v;
    }

    private void set(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getStringValue() {
        if (type == STRING || value == null) {
            return (String) value;
        }
        return toString();
    }

    public int getIntValue() {
        return (int) numberValue();
    }

    public Long getLongValue() {
        return numberValue();
    }

    public long getTimeValue() {
        return numberValue();
    }

    public boolean getBooleanValue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes");
        }
        return value != null && type != ATTRLIST && type != OPAQUE && numberValue() != 0;
    }

    public byte[] getOpaqueValue() {
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public GtAttrList getAttrListValue() {
        return value instanceof GtAttrList ? (GtAttrList) value : null;
    }

    public nulong_t get_nulong_t_value() {
        return value instanceof nulong_t ? (nulong_t) value : null;
    }

    public lg_uint64_t get_lg_uint64_t_value() {
        if (value instanceof lg_uint64_t || value == null) {
            return (lg_uint64_t) value;
        }
        return new lg_uint64_t(numberValue());
    }

    /** The number a numeric (or numeric string) value holds; 0 when there is none. */
    private long numberValue() {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof lg_uint64_t) {
            return ((lg_uint64_t) value).longValue();
        }
        if (value instanceof nulong_t) {
            return Long.parseLong(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            return Long.parseLong(((String) value).trim());
        }
        return 0;
    }

    /** Characters of a string, bytes of an opaque value, attributes of a list; 1 for other values. */
    public int getLength() {
        if (value == null) {
            return 0;
        }
        if (value instanceof String) {
            return ((String) value).length();
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length;
        }
        if (value instanceof GtAttrList) {
            return ((GtAttrList) value).size();
        }
        return 1;
    }

    public void setStringValue(String s) {
        set(STRING, s);
    }

    public void setIntValue(int i) {
        set(INT, i);
    }

    public void setTimeValue(long time) {
        set(TIME, time);
    }

    public void setBooleanValue(boolean b) {
        set(BOOLEAN, b);
    }

    public void setFloatValue(float f) {
        set(FLOAT, f);
    }

    public void set_lg_uint64_t_value(long l) {
        set(UINT64, new lg_uint64_t(l));
    }

    public void setAttrListValue(GtAttrList list) {
        set(ATTRLIST, list == null ? null : list.makeCopy());
    }

    public void setAttrListValueNoCopy(GtAttrList list) {
        set(ATTRLIST, list);
    }

    public GtValue makeCopy() {
        GtValue copy = new GtValue();
        Object v = value;
        if (v instanceof GtAttrList) {
            v = ((GtAttrList) v).makeCopy();
        } else if (v instanceof byte[]) {
            v = ((byte[]) v).clone();
        }
        copy.set(type, v);
        return copy;
    }

    /** Numbers compare as numbers, everything else by its text; an empty value sorts first. */
    @Override
    public int compareTo(GtValue o) {
        if (value == null || o.value == null) {
            return Boolean.compare(value != null, o.value != null);
        }
        if (value instanceof lg_uint64_t && o.value instanceof lg_uint64_t) {
            return ((lg_uint64_t) value).compareTo((lg_uint64_t) o.value);
        }
        if (isNumeric() && o.isNumeric()) {
            return Double.compare(doubleValue(), o.doubleValue());
        }
        return toString().compareTo(o.toString());
    }

    private boolean isNumeric() {
        return value instanceof Number || value instanceof lg_uint64_t || value instanceof nulong_t;
    }

    private double doubleValue() {
        return value instanceof Number ? ((Number) value).doubleValue() : numberValue();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GtValue)) {
            return false;
        }
        GtValue v = (GtValue) o;
        return type == v.type && Objects.deepEquals(value, v.value);
    }

    @Override
    public int hashCode() {
        return 31 * type + (value instanceof byte[] ? Arrays.hashCode((byte[]) value) : Objects.hashCode(value));
    }

    @Override
    public String toString() {
        if (value == null) {
            return "";
        }
        if (value instanceof byte[]) {
            StringBuilder sb = new StringBuilder();
            for (byte b : (byte[]) value) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
        if (value instanceof GtAttrList) {
            return ((GtAttrList) value).getAsString();
        }
        return value.toString();
    }
}
