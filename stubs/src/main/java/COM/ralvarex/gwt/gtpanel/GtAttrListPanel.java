// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.GtAttrListPanel: a part of a form that
// holds other parts (the whole form, a page, a group box). Its parts are its direct children, one per
// row, or in the grid cell their description gives with "xPos"/"yPos" (a part of a row before it then
// ends at that cell; the rows of a later "components" list count from below the parts before it); wide
// parts (tables, trees, text areas, nested panels) take the whole row and the extra height.
package COM.ralvarex.gwt.gtpanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;

public class GtAttrListPanel extends JPanel {
    private int nextRow;
    /** The row that "yPos" 0 names: the first row of the current "components" list. */
    private int rowBase;
    /** The parts without a cell that take a whole row, by row. */
    private final Map<Integer, Component> rows = new HashMap<>();

    public GtAttrListPanel() {
        super(new GridBagLayout());
        setOpaque(false);
    }

    /** Adds a part laid out by its description. */
    public void addPart(Component part, GtAttrList desc, boolean wide) {
        GtValue x = desc == null ? null : desc.getSingleValueForAttr("xPos");
        GtValue y = desc == null ? null : desc.getSingleValueForAttr("yPos");
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 4, 3, 4);
        c.anchor = GridBagConstraints.NORTHWEST;
        if (x != null || y != null) {
            c.gridx = x == null ? 0 : x.getIntValue();
            c.gridy = y == null ? nextRow : rowBase + y.getIntValue();
            nextRow = Math.max(nextRow, c.gridy + 1);
            Component row = rows.remove(c.gridy);
            if (row != null && c.gridx > 0) { // the part placed before in the row ends where this one starts
                GridBagConstraints rc = ((GridBagLayout) getLayout()).getConstraints(row);
                rc.gridwidth = c.gridx;
                ((GridBagLayout) getLayout()).setConstraints(row, rc);
            }
        } else {
            c.gridx = 0;
            c.gridy = nextRow++;
            c.gridwidth = GridBagConstraints.REMAINDER;
            rows.put(c.gridy, part);
        }
        c.weightx = 1;
        c.fill = part instanceof AbstractButton ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
        if (wide) {
            c.fill = GridBagConstraints.BOTH;
            c.weighty = 1;
        }
        add(part, c);
    }

    /** The parts added next belong to a new "components" list: their rows begin below the parts before. */
    public void startList() {
        rowBase = nextRow;
    }

    /** Takes the display names of the tables of the other panel for this panel's same-named tables. */
    public void setProxyAttrDisplays(GtAttrListPanel proxy) {
        if (proxy == null) {
            return;
        }
        for (GtAttrDisplay mine : GtObjectPanel.displaysIn(this)) {
            for (GtAttrDisplay theirs : GtObjectPanel.displaysIn(proxy)) {
                String name = theirs.getInfo("display_name");
                if (mine instanceof TableGtAttrDisplay && mine.getName().equals(theirs.getName()) && name != null) {
                    GtAttrList change = new GtAttrList();
                    change.addAttr(new COM.ralvarex.gst.GtAttr("display_name", new GtValue(name)));
                    mine.updateMeta(change);
                }
            }
        }
    }
}
