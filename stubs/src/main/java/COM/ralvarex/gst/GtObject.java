// Stands in for the console host's class COM.ralvarex.gst.GtObject: a message or view document,
// an attribute list plus a meta attribute list.
package COM.ralvarex.gst;

import java.util.Enumeration;

public class GtObject {
    private GtAttrList attrList = new GtAttrList();
    private GtAttrList metaAttrList = new GtAttrList();

    public GtObject() {
    }

    public GtAttrList getAttrList() {
        return attrList;
    }

    public void setAttrList(GtAttrList list) {
        attrList = list;
    }

    public GtAttrList getMetaAttrList() {
        return metaAttrList;
    }

    public void setMetaAttrList(GtAttrList list) {
        metaAttrList = list;
    }

    public void addAttr(GtAttr attr) {
        if (attrList == null) {
            attrList = new GtAttrList();
        }
        attrList.addAttr(attr);
    }

    /**
     * Adds the attributes of the list, each replacing a same-named attribute already here; an object
     * without attributes takes the list itself.
     */
    public void addAttrList(GtAttrList list) {
        if (list == null) {
            return;
        }
        if (attrList == null || attrList.isEmpty()) {
            attrList = list;
            return;
        }
        for (GtAttr a : list) {
            if (a != null) {
                removeAttribute(a.getName());
                addAttr(a);
            }
        }
    }

    public void addMetaAttr(GtAttr attr) {
        if (metaAttrList == null) {
            metaAttrList = new GtAttrList();
        }
        metaAttrList.addAttr(attr);
    }

    public void addMetaAttrList(GtAttrList list) {
        if (list != null) {
            for (GtAttr a : list) {
                addMetaAttr(a);
            }
        }
    }

    public void removeAttribute(String name) {
        if (attrList != null) {
            attrList.removeAttr(name);
        }
    }

    public Enumeration<GtAttr> attributes() {
        return (attrList == null ? new GtAttrList() : attrList).elements();
    }

    /**
     * Merges {@code src} into {@code dest}: an attribute that both hold gets the source's values
     * appended, any other source attribute is added as a copy.
     */
    public static void combineAttrLists(GtAttrList dest, GtAttrList src) {
        if (src == null) {
            return;
        }
        for (GtAttr s : src) {
            GtAttr d = dest.getAttr(s.getName());
            if (d == null) {
                dest.addAttr(s.makeCopy());
            } else {
                d.addValueList(GtAttr.valuesOf(s).makeCopy(d));
            }
        }
    }

    public GtObject makeCopy() {
        GtObject copy = new GtObject();
        copy.attrList = attrList == null ? null : attrList.makeCopy();
        copy.metaAttrList = metaAttrList == null ? null : metaAttrList.makeCopy();
        return copy;
    }

    /** A deep copy, as makeCopy. */
    @Override
    public Object clone() {
        return makeCopy();
    }
}
