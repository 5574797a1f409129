// Stands in for the console host's class COM.ralvarex.gst.GtObjectList: a list of objects, e.g.
// the reply of a server query.
package COM.ralvarex.gst;

import java.util.Vector;

public class GtObjectList extends Vector<GtObject> {

    public GtObjectList() {
    }

    public void addObject(GtObject obj) {
        add(obj);
    }

    public GtObject objectAt(int index) {
        return get(index);
    }

    public GtObjectList makeCopy() {
        GtObjectList copy = new GtObjectList();
        for (GtObject o : this) {
            copy.add(o == null ? null : o.makeCopy());
        }
        return copy;
    }
}
