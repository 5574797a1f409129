/*
 * Checks MetaHelper.getTableHelper, which takes parallel lists of column names and their metadata
 * and builds both a display description and a component description. One test shows that a column
 * named from HIDDEN_COL is kept out of the table's visible columns yet still gets a component. The
 * other shows that a name without a matching metadata entry is refused with an
 * IllegalArgumentException whose message names that column.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValueList;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MetaHelperTest {

    @Test
    void tableHelperHidesHiddenColumnsButGivesThemComponents() {
        ArrayList<String> names = new ArrayList<>(List.of("name", MetaHelper.HIDDEN_COL + "_id"));
        ArrayList<GtAttrList> metas = new ArrayList<>(List.of(MetaHelper.getSingleTxtHlp().getMeta(),
                                                              MetaHelper.getCheckBoxHlp().getMeta()));
        MetaHelper helper = MetaHelper.getTableHelper(new GtAttrList(), names, metas);

        // GtPath reads the column list at this slash-separated path inside the display
        // description.
        GtValueList columns = GtPath.newInstance().selectValues(helper.getDispDesc(),
            "display_desc/attribute_display/table_display/columns");
        assertEquals(1, columns.size());
        assertEquals("name", columns.valueAt(0).getStringValue());

        GtAttr components = helper.getCompAttrDesc();
        // The component description's first value is one attribute list, keyed by column name.
        GtAttrList list = components.getValueList().getFirstValue().getAttrListValue();
        assertNotNull(list.findAttr("name"));
        assertNotNull(list.findAttr(MetaHelper.HIDDEN_COL + "_id"));
    }

    @Test
    void tableHelperRejectsAColumnWithoutMetadata() {
        ArrayList<String> names = new ArrayList<>(List.of("name", "size"));
        ArrayList<GtAttrList> metas = new ArrayList<>(List.of(MetaHelper.getSingleTxtHlp().getMeta()));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> MetaHelper.getTableHelper(new GtAttrList(), names, metas));
        assertTrue(e.getMessage().contains("size"));
    }
}
