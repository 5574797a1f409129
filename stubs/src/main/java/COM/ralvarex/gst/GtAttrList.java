// Stands in for the console host's class COM.ralvarex.gst.GtAttrList: an ordered list of
// attributes, looked up by name (absent names give null).
package COM.ralvarex.gst;

import java.util.Vector;

public class GtAttrList extends Vector<GtAttr> {

    public GtAttrList() {
    }

    public GtAttrList(GtAttr attr) {
        addAttr(attr);
    }

    /** Appends the attribute, or puts it in the place of a same-named one already there; null is left out. */
    public void addAttr(GtAttr attr) {
        GtAttr there = attr == null || attr.getName() == null ? null : getAttr(attr.getName());
        if (there != null) {
            set(indexOf(there), attr);
        } else if (attr != null) {
            add(attr);
        }
    }

    /** The first attribute of exactly this name, or null. */
    public GtAttr getAttr(String name) {
        for (GtAttr a : this) {
            if (a != null && name.equals(a.getName())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Like getAttr, and a dotted name ("wizard_base.client") also walks into the attribute-list
     * values of the attribute named by the part before a dot; a name found at no such place is
     * looked for depth first in the nested attribute lists.
     */
    public GtAttr findAttr(String name) {
        GtAttr found = getAttr(name);
        for (int dot = name.indexOf('.'); found == null && dot > 0; dot = name.indexOf('.', dot + 1)) {
            found = findInValues(getAttr(name.substring(0, dot)), name.substring(dot + 1));
        }
        // Not at this level: depth first through the nested attribute lists.
        for (int i = 0; found == null && i < size(); i++) {
            found = findInValues(get(i), name);
        }
        return found;
    }

    /** findAttr in each attribute-list value of the attribute, in order; null for a null attribute. */
    private static GtAttr findInValues(GtAttr attr, String name) {
        if (attr == null) {
            return null;
        }
        for (GtValue v : GtAttr.valuesOf(attr)) {
            GtAttrList inner = v == null ? null : v.getAttrListValue();
            GtAttr found = inner == null ? null : inner.findAttr(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** findAttr; the second argument (callers pass null) takes no part in the lookup. */
    public GtAttr findAttr(String name, Object unused) {
        return findAttr(name);
    }

    public GtValue getSingleValueForAttr(String name) {
        return GtAttr.firstValue(getAttr(name));
    }

    public GtValue findSingleValueForAttr(String name) {
        return GtAttr.firstValue(findAttr(name));
    }

    public GtValueList getValueListForAttr(String name) {
        GtAttr a = getAttr(name);
        return a == null ? null : a.getValueList();
    }

    /** Removes every attribute of the name. */
    public void removeAttr(String name) {
        removeIf(a -> a != null && name.equals(a.getName()));
    }

    public int getLength() {
        return size();
    }

    public GtAttrList makeCopy() {
        GtAttrList copy = new GtAttrList();
        for (GtAttr a : this) {
            copy.addAttr(a == null ? null : a.makeCopy());
        }
        return copy;
    }

    /**
     * The list as text: {@code type name = value, value;} per attribute, names with other than
     * letters, digits and '_' in quotes, strings in quotes (a quote inside escaped with '\'),
     * attribute lists in braces.
     */
    public String getAsString() {
        StringBuilder sb = new StringBuilder();
        for (GtAttr a : this) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            String name = a.getName() == null ? "" : a.getName();
            sb.append(typeName(a.getType())).append(' ')
              .append(name.matches("\\w+") ? name : quote(name)).append(" =");
            for (int i = 0; i < a.getLength(); i++) {
                GtValue v = a.getValueList().get(i);
                sb.append(i == 0 ? " " : ", ");
                if (v.getType() == GtValue.STRING) {
                    sb.append(quote(v.getStringValue() == null ? "" : v.getStringValue()));
                } else if (v.getType() == GtValue.ATTRLIST) {
                    sb.append('{').append(v).append('}');
                } else {
                    sb.append(v);
                }
            }
            sb.append(';');
        }
        return sb.toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\"", "\\\"") + '"';
    }

    private static String typeName(int type) {
        switch (type) {
            case GtValue.INT: return "int";
            case GtValue.LONG: return "long";
            case GtValue.FLOAT: return "float";
            case GtValue.NULONG: return "nulong";
            case GtValue.BOOLEAN: return "boolean";
            case GtValue.STRING: return "string";
            case GtValue.OPAQUE: return "opaque";
            case GtValue.UINT64: return "uint64";
            case GtValue.ATTRLIST: return "attrlist";
            case GtValue.TIME: return "time";
            default: return "none";
        }
    }
}
