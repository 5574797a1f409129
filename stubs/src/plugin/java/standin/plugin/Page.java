// A stand-in remote-agent plug-in's helper (application plug-ins are outside code that cannot be had): the one page each part shows.
package standin.plugin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;

/** The view of one wizard page with one field ("part.attr"), its instance, and the field's values on the panel. */
final class Page {
    private Page() {
    }

    static GtObject meta(String page, String title, String field, String label, String control) {
        GtAttrList fieldDesc = new GtAttrList();
        fieldDesc.addAttr(new GtAttr("type", new GtValue("string")));
        fieldDesc.addAttr(new GtAttr("control", new GtValue(control)));
        fieldDesc.addAttr(new GtAttr("display_name", new GtValue(label)));
        GtAttrList fields = new GtAttrList();
        fields.addAttr(new GtAttr(field, new GtValue(fieldDesc)));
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
        GtAttr leaf = new GtAttr(field.substring(field.indexOf('.') + 1));
        leaf.addValueList(values);
        GtAttrList part = new GtAttrList();
        part.addAttr(leaf);
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr(field.substring(0, field.indexOf('.')), new GtValue(part)));
        return al;
    }

    static GtValueList values(GtObjectPanel panel, String field) {
        GtValueList vl = panel.getValueListForAttrInPanel(field, field.substring(field.indexOf('.') + 1));
        return vl == null ? new GtValueList() : vl;
    }
}
