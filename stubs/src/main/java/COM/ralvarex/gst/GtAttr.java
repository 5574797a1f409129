// Stands in for the console host's class COM.ralvarex.gst.GtAttr: a named attribute with a type
// code (the GtValue codes) and a list of values. An attribute made without values has no value list
// (null) until values are added.
package COM.ralvarex.gst;

import java.util.Objects;

public class GtAttr {
    private String name;
    private int type;
    private GtValueList values;

    public GtAttr() {
    }

    public GtAttr(String name) {
        this.name = name;
    }

    public GtAttr(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public GtAttr(String name, GtValue value) {
        this.name = name;
        addValue(value);
    }

    public static GtAttr createSimple(String name, String value) {
        GtAttr attr = new GtAttr();
        attr.setSimple(name, value);
        return attr;
    }

    /** The first value of the attribute, or null for a null or empty attribute. */
    public static GtValue firstValue(GtAttr attr) {
        return attr == null || attr.values == null ? null : attr.values.getFirstValue();
    }

    /** The values of the attribute, an empty list for a null attribute or one without a value list. */
    public static GtValueList valuesOf(GtAttr attr) {
        return attr == null || attr.values == null ? new GtValueList() : attr.values;
    }

    public static String firstStringValue(GtAttr attr) {
        GtValue v = firstValue(attr);
        return v == null ? null : v.getStringValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The type set on the attribute, else the type of its first value. */
    public int getType() {
        if (type == GtValue.NONE && values != null && !values.isEmpty() && values.get(0) != null) {
            return values.get(0).getType();
        }
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Makes this a string attribute of the name with the one value. */
    public void setSimple(String name, String value) {
        this.name = name;
        this.type = GtValue.STRING;
        values = new GtValueList();
        values.add(new GtValue(value));
    }

    /** The live value list; null while the attribute holds no value list (made without values). */
    public GtValueList getValueList() {
        return values;
    }

    public int getLength() {
        return valuesOf(this).size();
    }

    /** Appends the value (a null value is left out); the first value makes the value list. */
    public void addValue(GtValue value) {
        if (value != null) {
            if (values == null) {
                values = new GtValueList();
            }
            values.add(value);
        }
    }

    /** Appends the values of the list; to an attribute without a value list, the list itself (kept, even empty) is it. */
    public void addValueList(GtValueList list) {
        if (list != null && values == null) {
            values = list;
        } else if (list != null) {
            for (GtValue v : list) {
                addValue(v);
            }
        }
    }

    public GtAttr makeCopy() {
        GtAttr copy = new GtAttr(name, type);
        copy.values = values == null ? null : values.makeCopy(copy);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GtAttr)) {
            return false;
        }
        GtAttr a = (GtAttr) o;
        return Objects.equals(name, a.name) && valuesOf(this).equals(valuesOf(a));
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, valuesOf(this));
    }

    /** The attribute's values as text, comma separated. */
    @Override
    public String toString() {
        return valuesOf(this).valueListToString();
    }
}
