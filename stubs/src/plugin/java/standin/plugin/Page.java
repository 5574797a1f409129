// A stand-in remote-agent plug-in's helper (application plug-ins are outside code that cannot be had): the one page each part shows.
package standin.plugin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;

/** The view of one wizard page with its fields ("part.attr"), its instance, and a field's values on the panel. */
final class Page {
    private Page() {
    }

    /** The page's view with one field. */
    static GtObject meta(String page, String title, String field, String label, String control) {
        return meta(page, title, new String[] {field, label, control});
    }

    /** The page's view; fieldLabelControl: a field, its label and its control, for each field. */
    static GtObject meta(String page, String title, String... fieldLabelControl) {
        GtAttrList fields = new GtAttrList();
        for (int i = 0; i < fieldLabelControl.length; i += 3) {
            GtAttrList fieldDesc = new GtAttrList();
            fieldDesc.addAttr(new GtAttr("type", new GtValue("string")));
            fieldDesc.addAttr(new GtAttr("control", new GtValue(fieldLabelControl[i + 2])));
            fieldDesc.addAttr(new GtAttr("display_name", new GtValue(fieldLabelControl[i + 1])));
            fields.addAttr(new GtAttr(fieldLabelControl[i], new GtValue(fieldDesc)));
        }
        GtAttrList pageDesc = new GtAttrList();
        pageDesc.addAttr(new GtAttr("components", new GtValue(fields)));
        GtAttrList pages = new GtAttrList();
        pages.addAttr(new GtAttr(page, new GtValue(pageDesc)));
        GtAttrList display = new GtAttrList();
        display.addAttr(new GtAttr("components", new GtValue(pages)));
        display.addAttr(new GtAttr("card_names", new GtValue(title)));
        display.addAttr(new GtAttr("card_comments", new GtValue("")));
        GtAttrList desc = new GtAttrList();
        desc.addAttr(new GtAttr("attribute_display", new GtValue(display)));
        GtObject meta = new GtObject();
        meta.addAttr(new GtAttr("display_desc", new GtValue(desc)));
        return meta;
    }

    static GtAttrList instance(String field, GtValueList values) {
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr(field.substring(0, field.indexOf('.')), new GtValue(new GtAttrList())));
        return add(al, field, values);
    }

    /** The instance with the values of one more field of its part. */
    static GtAttrList add(GtAttrList instance, String field, GtValueList values) {
        GtAttr leaf = new GtAttr(field.substring(field.indexOf('.') + 1));
        leaf.addValueList(values);
        instance.getSingleValueForAttr(field.substring(0, field.indexOf('.'))).getAttrListValue().addAttr(leaf);
        return instance;
    }

    static GtValueList values(GtObjectPanel panel, String field) {
        GtValueList vl = panel.getValueListForAttrInPanel(field, field.substring(field.indexOf('.') + 1));
        return vl == null ? new GtValueList() : vl;
    }
}
