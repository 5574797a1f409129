// Stands in for the console host's class COM.ralvarex.gst.GtPath: selects attributes and values
// of a GtObject / GtAttr tree along a path.
//
// A path is attribute names separated by '/' ("/display_desc/attribute_display/components");
// a leading '/' changes nothing and empty steps are skipped. From a GtObject the first step names
// an attribute of its attribute list, from a GtAttr the attribute itself; each further step names
// an attribute inside the attribute-list values of the attributes selected so far. A step may carry
// one condition "[key=value]": the attribute is kept when an attribute "key" beside it (in the same
// list; "@" means the attribute itself) has a value whose text is "value". A value "?" stands for
// any value of the next list of the bound parameters.
package COM.ralvarex.gst;

import java.util.ArrayList;
import java.util.List;

public class GtPath {

    private GtPath() {
    }

    public static GtPath newInstance() {
        return new GtPath();
    }

    public GtAttrList selectAttrs(GtObject obj, String path) {
        GtAttrList root = obj == null ? null : obj.getAttrList();
        return select(root, path, new GtValueList[0]);
    }

    public GtAttrList selectAttrs(GtAttr attr, String path) {
        return selectAttrs(attr, path, new GtValueList[0]);
    }

    public GtAttrList selectAttrs(GtAttr attr, String path, GtValueList[] params) {
        return select(attr == null ? null : new GtAttrList(attr), path, params);
    }

    public GtAttr selectFirstAttr(GtObject obj, String path) {
        return first(selectAttrs(obj, path));
    }

    public GtAttr selectFirstAttr(GtAttr attr, String path) {
        return first(selectAttrs(attr, path));
    }

    public GtValueList selectValues(GtObject obj, String path) {
        return values(selectAttrs(obj, path));
    }

    public GtValueList selectValues(GtAttr attr, String path) {
        return values(selectAttrs(attr, path));
    }

    public GtValueList selectValues(GtObjectList objs, String path) {
        GtValueList all = new GtValueList();
        for (GtObject o : objs) {
            all.addAll(selectValues(o, path));
        }
        return all;
    }

    public GtValue selectFirstValue(GtObject obj, String path) {
        return selectValues(obj, path).getFirstValue();
    }

    public GtValue selectFirstValue(GtAttr attr, String path) {
        return selectValues(attr, path).getFirstValue();
    }

    public String getFirstStringValue(GtAttr attr, String path) {
        GtValue v = selectFirstValue(attr, path);
        return v == null ? null : v.getStringValue();
    }

    /** True when some attribute on the path, "?" bound to the list, has a value. */
    public boolean contains(GtAttr attr, String path, GtValueList param) {
        return !values(selectAttrs(attr, path, new GtValueList[] {param})).isEmpty();
    }

    /**
     * Puts a copy of the attribute into every attribute-list value of the attributes on the path,
     * replacing a same-named attribute there.
     */
    public void addAttr(GtObject obj, String path, GtAttr attr) {
        for (GtValue v : selectValues(obj, path)) {
            GtAttrList list = v.getAttrListValue();
            if (list != null) {
                list.removeAttr(attr.getName());
                list.addAttr(attr.makeCopy());
            }
        }
    }

    private static GtAttr first(GtAttrList attrs) {
        return attrs.isEmpty() ? null : attrs.get(0);
    }

    private static GtValueList values(GtAttrList attrs) {
        GtValueList all = new GtValueList();
        for (GtAttr a : attrs) {
            all.addAll(GtAttr.valuesOf(a));
        }
        return all;
    }

    private static GtAttrList select(GtAttrList root, String path, GtValueList[] params) {
        GtAttrList selected = new GtAttrList();
        if (root == null) {
            return selected;
        }
        List<GtAttrList> context = new ArrayList<>();
        context.add(root);
        int param = 0;
        boolean firstStep = true;
        for (String step : path.split("/")) {
            if (step.isEmpty()) {
                continue;
            }
            if (!firstStep) {
                context = new ArrayList<>();
                for (GtAttr a : selected) {
                    for (GtValue v : GtAttr.valuesOf(a)) {
                        if (v != null && v.getAttrListValue() != null) {
                            context.add(v.getAttrListValue());
                        }
                    }
                }
            }
            firstStep = false;
            String name = step;
            String key = null;
            String wanted = null;
            GtValueList bound = null;
            int open = step.indexOf('[');
            if (open > 0 && step.endsWith("]") && step.indexOf('=', open) > 0) {
                name = step.substring(0, open);
                int eq = step.indexOf('=', open);
                key = step.substring(open + 1, eq);
                wanted = step.substring(eq + 1, step.length() - 1);
                if (wanted.equals("?")) {
                    bound = param < params.length ? params[param] : null;
                    param++;
                }
            }
            selected = new GtAttrList();
            for (GtAttrList list : context) {
                for (GtAttr a : list) {
                    if (a != null && name.equals(a.getName())
                            && (key == null || matches(key.equals("@") ? a : list.getAttr(key), wanted, bound))) {
                        selected.add(a);
                    }
                }
            }
        }
        return selected;
    }

    private static boolean matches(GtAttr attr, String wanted, GtValueList bound) {
        if (attr == null) {
            return false;
        }
        for (GtValue v : GtAttr.valuesOf(attr)) {
            String text = String.valueOf(v);
            if (bound == null ? text.equals(wanted) : bound.stream().anyMatch(b -> text.equals(String.valueOf(b)))) {
                return true;
            }
        }
        return false;
    }
}
