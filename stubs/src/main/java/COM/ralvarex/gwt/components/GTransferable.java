// Stands in for the console host's class COM.ralvarex.gwt.components.GTransferable: what is dragged
// out of a table (rows as one attribute, with an id that names the kind of data). Its one flavor is
// TABLE_FLAVOR, and its transfer data is the transferable itself.
package COM.ralvarex.gwt.components;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import COM.ralvarex.gst.GtAttr;

public class GTransferable implements Transferable {

    /** A data flavor of the console's drag and drop. */
    public static class GDataFlavor extends DataFlavor {
        public GDataFlavor(String name) {
            super(GTransferable.class, name);
        }
    }

    public static final GDataFlavor TABLE_FLAVOR = new GDataFlavor("table rows");

    private final String dataId;
    private final GtAttr data;

    public GTransferable(String dataId, GtAttr data) {
        this.dataId = dataId;
        this.data = data;
    }

    /** A copy of the dragged rows. */
    public Object copyTransferable() {
        return data == null ? null : data.makeCopy();
    }

    /** The kind of data, e.g. "slot_data". */
    public String getTransferDataID() {
        return dataId;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new GDataFlavor[] {TABLE_FLAVOR};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return TABLE_FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return this;
    }
}
