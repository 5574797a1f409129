// Stands in for the console host's class COM.ralvarex.gwt.components.Util: loading views, reshaping view
// and data objects, and small console helpers.
//
// A view ships with the code that uses it as the class-path resource <path>/<name>.json beside that
// class, in this JSON mapping:
//   - the file is one JSON object, the view's attribute list (its keys in file order);
//   - a key is an attribute; its value gives the attribute's values:
//     a string, an integer or a boolean gives one value of that type (a number with a fraction a float),
//     an object gives one attribute-list value (the object read the same way),
//     an array gives one value per element (an array of objects: several attribute-list values; [] an
//     empty value list), null gives an attribute with no value list.
package COM.ralvarex.gwt.components;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.util.Map;

import javax.swing.ImageIcon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.util.Debug;

public class Util {
    /** A class whose loader is also asked for views and images (a remote agent plug-in's). */
    private static Class<?> alternativeLoader;

    private Util() {
    }

    /**
     * Reads the view path/name.json beside the class (see the head of the file); null, with a debug
     * message, when there is none or it cannot be read.
     */
    public static GtObject getGuiMetaObject(Class<?> cls, String path, String name) {
        String resource = path + "/" + name + ".json";
        URL url = cls.getResource(resource);
        if (url == null && alternativeLoader != null) {
            url = alternativeLoader.getResource(resource);
        }
        if (url == null) {
            Debug.println(0, "View not found: " + resource);
            return null;
        }
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            GtObject meta = new GtObject();
            meta.setAttrList(toAttrList(JsonParser.parseReader(in).getAsJsonObject()));
            return meta;
        } catch (IOException | RuntimeException e) {
            Debug.println(0, "View " + resource + " cannot be read: " + e);
            return null;
        }
    }

    /** A JSON object as an attribute list, in the mapping at the head of the file. */
    public static GtAttrList toAttrList(JsonObject json) {
        GtAttrList al = new GtAttrList();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            GtAttr attr = new GtAttr(e.getKey());
            JsonElement v = e.getValue();
            if (v.isJsonArray()) {
                attr.addValueList(new GtValueList());
                for (JsonElement element : v.getAsJsonArray()) {
                    attr.addValue(toValue(element));
                }
            } else if (!v.isJsonNull()) {
                attr.addValue(toValue(v));
            }
            al.addAttr(attr);
        }
        return al;
    }

    private static GtValue toValue(JsonElement v) {
        if (v.isJsonObject()) {
            return new GtValue(toAttrList(v.getAsJsonObject()));
        }
        if (!v.isJsonPrimitive()) {
            throw new IllegalArgumentException("Not a value of an attribute: " + v);
        }
        JsonPrimitive p = v.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return new GtValue(p.getAsBoolean());
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            if (d != Math.rint(d)) {
                return new GtValue((float) d);
            }
            long l = p.getAsLong();
            return l == (int) l ? new GtValue((int) l) : new GtValue(l);
        }
        return new GtValue(p.getAsString());
    }

    /** Makes views and images also come from the class's loader (after the asking class's). */
    public static void installAlternativeResourceLoader(Class<?> cls) {
        alternativeLoader = cls;
    }

    /** One object whose attribute attr holds each object's attribute list as one value (table rows; none: an empty list). */
    public static GtObject convertGtObjectListToGtObject(GtObjectList list, String attr) {
        GtObject obj = new GtObject();
        GtAttr rows = new GtAttr(attr, GtValue.ATTRLIST);
        rows.addValueList(new GtValueList());
        if (list != null) {
            for (GtObject o : list) {
                rows.addValue(new GtValue(o.getAttrList() == null ? new GtAttrList() : o.getAttrList().makeCopy()));
            }
        }
        obj.addAttr(rows);
        return obj;
    }

    /** The attribute_display list of a view, or null. */
    public static GtAttrList attributeDisplay(GtObject meta) {
        GtValue desc = meta == null ? null : meta.getAttrList().getSingleValueForAttr("display_desc");
        GtValue ad = desc == null || desc.getAttrListValue() == null ? null
            : desc.getAttrListValue().getSingleValueForAttr("attribute_display");
        return ad == null ? null : ad.getAttrListValue();
    }

    /** The description of the named part of a view (in attribute_display or any "components"). */
    private static GtAttrList findDescription(GtAttrList container, String name) {
        if (container == null) {
            return null;
        }
        for (GtAttr a : container) {
            for (GtValue v : GtAttr.valuesOf(a)) {
                GtAttrList al = v == null ? null : v.getAttrListValue();
                if (al == null) {
                    continue;
                }
                if (a.getName().equals(name)) {
                    return al;
                }
                GtAttrList found = findDescription(al, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sets the title shown above the table of the view. */
    public static void patchTableTitle(GtObject meta, String tableAttr, String title) {
        GtAttrList table = findDescription(attributeDisplay(meta), tableAttr);
        if (table != null) {
            table.removeAttr("title");
            table.addAttr(new GtAttr("title", new GtValue(title)));
        }
    }

    /** Takes the table ("table_display") out of a view. */
    public static void removeTableDisplayFromMeta(GtObject meta) {
        GtAttrList ad = attributeDisplay(meta);
        if (ad == null) {
            return;
        }
        ad.removeAttr("table_display");
        GtValueList components = ad.getValueListForAttr("components");
        for (int i = 0; components != null && i < components.size(); i++) {
            GtAttrList al = components.valueAt(i).getAttrListValue();
            if (al != null) {
                al.removeAttr("table_display");
            }
        }
    }

    /**
     * Throws the server error the error object describes, as a GtException: its "message" (or
     * "error message"; else the whole object as text), "severity", "reason", "number", "msg_id".
     * Nothing happens for a null object.
     */
    public static void errorObjectToException(GtObject err) throws Exception {
        if (err == null) {
            return;
        }
        GtAttrList al = err.getAttrList() == null ? new GtAttrList() : err.getAttrList();
        GtValue message = al.getSingleValueForAttr("message");
        if (message == null) {
            message = al.getSingleValueForAttr("error message");
        }
        throw new GtException(intOf(al, "severity"), intOf(al, "reason"), intOf(al, "number"), intOf(al, "msg_id"),
            message == null ? al.getAsString() : message.getStringValue());
    }

    private static int intOf(GtAttrList al, String name) {
        GtValue v = al.getSingleValueForAttr(name);
        try {
            return v == null ? 0 : v.getIntValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the console runs on Windows. */
    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }

    /** Whether the text is an IPv4 address (four numbers 0..255) or an IPv6 address. */
    public static boolean isValidIPAddress(String s) {
        if (s == null) {
            return false;
        }
        s = s.trim();
        if (s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            for (String part : s.split("\\.")) {
                if (Integer.parseInt(part) > 255) {
                    return false;
                }
            }
            return true;
        }
        if (!s.matches("[0-9a-fA-F:]+") || s.contains(":::")) {
            return false;
        }
        String[] groups = s.split(":", -1);
        for (String g : groups) {
            if (g.length() > 4) {
                return false;
            }
        }
        return s.contains("::") ? groups.length <= 9 : groups.length == 8;
    }

    /** The name of the day of the week, 0 being Sunday. */
    public static String getDayOfWeek(int day) {
        return new DateFormatSymbols().getWeekdays()[day % 7 + 1];
    }

    /** The image name+ext beside the class, scaled to w x h; an empty image of that size if none. */
    public static ImageIcon getButtonImageIcon(Class<?> cls, String name, String ext, int w, int h) {
        URL url = cls.getResource(name + ext);
        if (url == null && alternativeLoader != null) {
            url = alternativeLoader.getResource(name + ext);
        }
        if (url != null) {
            return new ImageIcon(new ImageIcon(url).getImage().getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH));
        }
        return new ImageIcon(new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB));
    }

    /**
     * Stores an attribute list as the user preference of attrName under the preference key (scope
     * 0, key prefKey + "." + attrName, one attribute-list value).
     */
    public static void saveNestedUserPreference(ServiceProvider sp, String prefKey, String attrName, GtAttrList value) {
        if (sp == null) {
            return;
        }
        GtValueList vl = new GtValueList();
        if (value != null) {
            vl.addValue(new GtValue(value.makeCopy()));
        }
        sp.setUserPref(0, prefKey + "." + attrName, vl);
    }

    /** The attribute list saveNestedUserPreference stored, or null. */
    public static GtAttrList getNestedUserPreference(ServiceProvider sp, String prefKey, String attrName) {
        GtValueList vl = sp == null ? null : sp.getUserPref(0, prefKey + "." + attrName);
        GtValue v = vl == null ? null : vl.getFirstValue();
        return v == null ? null : v.getAttrListValue();
    }
}
