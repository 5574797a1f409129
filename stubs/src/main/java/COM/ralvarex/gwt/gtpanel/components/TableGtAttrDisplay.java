// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay: a
// table. The value has one attribute list per row; the description names the shown columns
// ("columns", each an attribute of the rows) and may describe each column in "components" (its
// "display_name", a "type" or "control" of boolean/CheckBox for a check box column, a "type" of time
// for a column whose text is shown as a time). Columns named in "editable_columns" can be edited (in
// the rows of the data shown when flagged "extended_data_mapping"), an edit selecting its row alone; a
// text cell offers the choices that a listener responds (GtValue[]) to "inquiry_allow_edit" (the row and
// column as Integer[]), as text without them; "sort_column" sorts; "widths" sizes the columns.
//
// Events: "selectionChanged" (the selected rows as value list and data; also when code selects),
// "click" at each press of a mouse button in the table (the row under the pointer as data, null below
// the rows; a right-click first selects that row, or tells again the selection that holds it),
// "doubleClick" (the row as data), "dataChanged" after a cell edit (a TableDataChange as data). New
// rows set by code (setValue) report no event, but for selected rows they leave out (selectRowsAgain);
// set off the event thread, they are put in on it.
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.MenuLocation;

public class TableGtAttrDisplay extends GtAttrDisplay {
    private JTable table;
    private final RowModel model = new RowModel();
    private JLabel titleLabel;
    private final List<String> columns = new ArrayList<>();
    private final Set<String> hiddenColumns = new LinkedHashSet<>();

    /** The data of a "dataChanged" event after a cell edit. */
    public static class TableDataChange {
    }

    /** The rows of the value, in the order of the value, as a table model over the shown columns. */
    private class RowModel extends AbstractTableModel {
        List<String> shown = new ArrayList<>();

        GtValueList rows() {
            return GtAttr.valuesOf(attr);
        }

        GtAttrList row(int i) {
            GtAttrList al = rows().valueAt(i).getAttrListValue();
            return al == null ? new GtAttrList() : al;
        }

        public int getRowCount() {
            return rows().size();
        }

        public int getColumnCount() {
            return shown.size();
        }

        @Override
        public String getColumnName(int c) {
            GtAttrList desc = columnDescription(shown.get(c));
            GtValue dn = desc == null ? null : desc.getSingleValueForAttr("display_name");
            return dn == null ? shown.get(c) : dn.getStringValue();
        }

        @Override
        public Class<?> getColumnClass(int c) {
            return isBooleanColumn(shown.get(c)) ? Boolean.class : String.class;
        }

        public Object getValueAt(int r, int c) {
            GtAttr cell = row(r).getAttr(shown.get(c));
            if (isBooleanColumn(shown.get(c))) {
                GtValue v = GtAttr.firstValue(cell);
                return v != null && v.getBooleanValue();
            }
            if (cell == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (GtValue v : GtAttr.valuesOf(cell)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(textOf(v, columnType(shown.get(c))));
            }
            return sb.toString();
        }

        @Override
        public boolean isCellEditable(int r, int c) {
            GtValueList editable = typeInfo.getValueListForAttr("editable_columns");
            return !readOnly && isEnabled() && editable != null && editable.contains(new GtValue(shown.get(c)));
        }

        @Override
        public void setValueAt(Object value, int r, int c) {
            String column = shown.get(c);
            GtAttrList row = row(r);
            GtAttr cell = row.getAttr(column);
            if (cell == null) {
                cell = new GtAttr(column);
                row.addAttr(cell);
            }
            GtAttr.valuesOf(cell).clear();
            cell.addValue(value instanceof Boolean ? new GtValue((Boolean) value) : new GtValue(String.valueOf(value)));
            fireTableCellUpdated(r, c);
            valueChanged("dataChanged", new TableDataChange());
        }
    }

    public TableGtAttrDisplay() {
    }

    @Override
    public boolean isWide() {
        return true;
    }

    @Override
    protected JComponent createWidget() {
        table = new JTable(model) {
            /** A right-click that shows the console's menu reaches no mouse listener (the menu takes it): it is told here. */
            @Override
            public Point getPopupLocation(MouseEvent e) {
                if (e != null) {
                    pressed(e);
                }
                return super.getPopupLocation(e);
            }

            /** An edit selects its row alone first: the plug-in reads the selected row as the one edited. */
            @Override
            public boolean editCellAt(int row, int column, EventObject e) {
                if (row >= 0 && row < getRowCount() && column >= 0 && isCellEditable(row, column)) {
                    setRowSelectionInterval(row, row);
                }
                return super.editCellAt(row, column, e);
            }

            /** A text cell offers the choices that the plug-in answers to "inquiry_allow_edit" (row, column), if any. */
            @Override
            public TableCellEditor getCellEditor(int row, int column) {
                Object answer = getColumnClass(column) == Boolean.class ? null : processGtActionEvent(TableGtAttrDisplay.this,
                    "inquiry_allow_edit", new Integer[] {convertRowIndexToModel(row), convertColumnIndexToModel(column)});
                String[] choices = answer instanceof GtValue[] ? Arrays.stream((GtValue[]) answer)
                    .filter(Objects::nonNull).map(GtValue::getStringValue).toArray(String[]::new) : new String[0];
                return choices.length > 0 ? new DefaultCellEditor(new JComboBox<>(choices)) : super.getCellEditor(row, column);
            }
        };
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setFillsViewportHeight(true);
        table.setAutoCreateRowSorter(false);
        table.putClientProperty(TableGtAttrDisplay.class, this);
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && !updating) {
                fireSelection();
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pressed(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                int viewRow = table.rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && viewRow >= 0) {
                    fire(TableGtAttrDisplay.this, "doubleClick", getRowData(indexTableToModel(viewRow)), null);
                }
            }
        });
        setColumns();
        JScrollPane scroll = new JScrollPane(table);
        int visibleRows = 8;
        try {
            visibleRows = Integer.parseInt(getInfo("rows"));
        } catch (NumberFormatException e) {
            // default
        }
        scroll.setPreferredSize(new Dimension(450, table.getRowHeight() * (visibleRows + 1) + 8));
        titleLabel = new JLabel();
        titleLabel.setVisible(false);
        JPanel p = new JPanel(new BorderLayout());
        p.setOpaque(false);
        p.add(titleLabel, BorderLayout.NORTH);
        p.add(scroll, BorderLayout.CENTER);
        return p;
    }

    /**
     * A right-click chooses the rows its menu acts on: the row under the pointer, or the selection that holds it (told
     * again, as "selectionChanged"). Any press fires "click".
     */
    private void pressed(MouseEvent e) {
        int viewRow = table.rowAtPoint(e.getPoint());
        if (SwingUtilities.isRightMouseButton(e) && viewRow >= 0) {
            if (table.isRowSelected(viewRow)) {
                fireSelection();
            } else {
                table.setRowSelectionInterval(viewRow, viewRow);
            }
        }
        fire(this, "click", viewRow < 0 ? null : getRowData(indexTableToModel(viewRow)), null);
    }

    /** Tells the selection ("selectionChanged"), as a click does. */
    public void fireSelection() {
        GtAttr sel = getSelection();
        GtValueList rows = sel == null ? new GtValueList() : sel.getValueList();
        fire(this, "selectionChanged", rows, rows);
    }

    @Override
    public JComponent getWidget() {
        return table;
    }

    /** The description of a column (its entry in "components", completed from the table's attr_desc), or null. */
    private GtAttrList columnDescription(String column) {
        GtAttrList desc = entry(typeInfo.getSingleValueForAttr("components"), column);
        GtAttrList type = entry(typeInfo.getSingleValueForAttr("attr_desc"), column);
        if (type == null) {
            return desc;
        }
        GtAttrList merged = desc == null ? new GtAttrList() : desc.makeCopy();
        for (GtAttr a : type) {
            if (merged.getAttr(a.getName()) == null) {
                merged.addAttr(a.makeCopy());
            }
        }
        return merged;
    }

    private static GtAttrList entry(GtValue list, String name) {
        GtAttrList al = list == null ? null : list.getAttrListValue();
        GtValue v = al == null ? null : al.getSingleValueForAttr(name);
        return v == null ? null : v.getAttrListValue();
    }

    /** The value type that the column's description names (a string by default). */
    private int columnType(String column) {
        GtAttrList desc = columnDescription(column);
        GtValue type = desc == null ? null : desc.getSingleValueForAttr("type");
        return type != null && List.of("time", "date").contains(type.getStringValue()) ? GtValue.TIME : GtValue.STRING;
    }

    private boolean isBooleanColumn(String column) {
        GtAttrList desc = columnDescription(column);
        if (desc == null) {
            return false;
        }
        GtValue type = desc.getSingleValueForAttr("type");
        GtValue control = desc.getSingleValueForAttr("control");
        return (type != null && "boolean".equals(type.getStringValue()))
            || (control != null && "CheckBox".equals(control.getStringValue()));
    }

    /** The values of the last attribute of the name: a layout added later to a description replaces the earlier one. */
    private static GtValueList last(GtAttrList desc, String name) {
        GtValueList values = null;
        for (GtAttr a : desc) {
            if (a != null && name.equals(a.getName())) {
                values = a.getValueList();
            }
        }
        return values;
    }

    /**
     * Takes the shown columns from the description (or from the first row when it names none, leaving out the
     * row's "hidden_column..." attributes). A named column that the description leaves out while it describes others
     * (taken out of the table) is not shown.
     */
    private void setColumns() {
        columns.clear();
        GtValueList named = last(typeInfo, "columns");
        if (named != null && !named.isEmpty()) {
            List<String> names = named.stream().map(GtValue::getStringValue).toList();
            List<String> described = names.stream().filter(c -> columnDescription(c) != null).toList();
            columns.addAll(described.isEmpty() ? names : described);
        } else if (model.getRowCount() > 0) {
            for (GtAttr a : model.row(0)) {
                if (!a.getName().startsWith("hidden_column")) {
                    columns.add(a.getName());
                }
            }
        }
        GtValueList hidden = typeInfo.getValueListForAttr("hidden_column");
        if (hidden != null) {
            for (GtValue v : hidden) {
                hiddenColumns.add(v.getStringValue());
            }
        }
        applyColumns();
    }

    private void applyColumns() {
        List<String> shown = new ArrayList<>();
        for (String c : columns) {
            if (!hiddenColumns.contains(c)) {
                shown.add(c);
            }
        }
        model.shown = shown;
        model.fireTableStructureChanged();
        TableRowSorter<RowModel> sorter = new TableRowSorter<>(model);
        table.setRowSorter(sorter);
        String sortColumn = getInfo("sort_column");
        int sortIndex = sortColumn == null ? -1 : shown.indexOf(sortColumn);
        if (sortIndex >= 0) {
            sorter.setSortKeys(Arrays.asList(new RowSorter.SortKey(sortIndex, SortOrder.ASCENDING)));
        }
        GtValueList widths = last(typeInfo, "widths");
        for (int i = 0; widths != null && i < widths.size() && i < table.getColumnCount(); i++) {
            TableColumn tc = table.getColumnModel().getColumn(i);
            tc.setPreferredWidth(widths.valueAt(i).getIntValue());
        }
    }

    /** Shows the rows of the value; a table with no named columns takes them from the first row. */
    @Override
    public void reset() {
        if (table == null) {
            return;
        }
        updating = true;
        try {
            table.clearSelection();
            if (typeInfo.getValueListForAttr("columns") == null && columns.isEmpty()) {
                setColumns();
            }
            model.fireTableDataChanged();
        } finally {
            updating = false;
        }
    }

    /**
     * Flagged "extended_data_mapping", the table keeps the rows of the value, so cell edits reach them. Rows given off
     * the event thread (by a reply that comes on a thread of its own, or a thread of the plug-in) are put in on the event
     * thread, where the table paints, the caller waiting: its model learns of them before it paints them.
     */
    @Override
    public void showValue(GtAttr value) {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(() -> showValue(value));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
            }
            return;
        }
        super.showValue(value);
        if (value != null && hasFlag("extended_data_mapping")) {
            GtAttr.valuesOf(attr).clear();
            attr.addValueList(value.getValueList());
        }
    }

    /** Shows the rows and counts them as changed; unlike a field, a table reports no event for it. */
    @Override
    public void setValue(GtAttr value) {
        showValue(value);
        setModified(true);
        if (panel != null) {
            panel.setModified(true);
        }
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    /** Draws the rows again, their values changed in place (not their number); the selection stays, unreported. */
    public void rowsChanged() {
        if (table == null || getRowCount() == 0) {
            return;
        }
        updating = true;
        try {
            model.fireTableRowsUpdated(0, getRowCount() - 1);
        } finally {
            updating = false;
        }
    }

    public int getSelectedRowCount() {
        return table.getSelectedRowCount();
    }

    /** The model indices of the selected rows, in ascending order. */
    public int[] getSelectedRowIndices() {
        int[] view = table.getSelectedRows();
        int[] rows = new int[view.length];
        for (int i = 0; i < view.length; i++) {
            rows[i] = indexTableToModel(view[i]);
        }
        Arrays.sort(rows);
        return rows;
    }

    /** The row of the model index as an attribute-list value (the row itself, not a copy). */
    public GtValue getRowData(int modelRow) {
        return model.rows().valueAt(modelRow);
    }

    /** The view index of the model index; an index that names no row is given back as it is. */
    public int indexModelToTable(int modelRow) {
        return modelRow < 0 || modelRow >= getRowCount() ? modelRow : table.convertRowIndexToView(modelRow);
    }

    /** The model index of the view index; an index that names no row is given back as it is. */
    public int indexTableToModel(int viewRow) {
        return viewRow < 0 || viewRow >= table.getRowCount() ? viewRow : table.convertRowIndexToModel(viewRow);
    }

    /** Selects the one row of the model index (firing "selectionChanged"). */
    public void setRowSelection(int modelRow) {
        if (modelRow < 0 || modelRow >= getRowCount()) {
            table.clearSelection();
            return;
        }
        int view = indexModelToTable(modelRow);
        table.setRowSelectionInterval(view, view);
        table.scrollRectToVisible(table.getCellRect(view, 0, true));
    }

    /**
     * Selects the rows of the model indices as well (the panel shows the same rows again), without an event unless
     * fewer rows stay selected than the selectedBefore of the old rows: then the selection is told ("selectionChanged").
     */
    public void selectRowsAgain(int[] modelRows, int selectedBefore) {
        updating = true;
        try {
            for (int r : modelRows) {
                if (r < getRowCount()) {
                    table.addRowSelectionInterval(indexModelToTable(r), indexModelToTable(r));
                }
            }
        } finally {
            updating = false;
        }
        if (getSelectedRowCount() < selectedBefore) {
            fireSelection();
        }
    }

    /** The selected rows (copies), or null when none is selected. */
    @Override
    public GtAttr getSelection() {
        int[] rows = getSelectedRowIndices();
        if (rows.length == 0) {
            return null;
        }
        GtAttr sel = new GtAttr(getLeafName(), GtValue.ATTRLIST);
        for (int r : rows) {
            sel.addValue(getRowData(r).makeCopy());
        }
        return sel;
    }

    /**
     * Selects rows: given as rows (an attribute of the table's name, each value a row; a row matches
     * an equal row, or one with the same first attribute) or by key (an attribute named by a column,
     * whose values are the keys of the rows to select). "clear_selection", or null, clears it.
     */
    @Override
    public void setSelection(GtAttr sel) {
        if (sel == null || "clear_selection".equals(sel.getName())) {
            clearSelection();
            return;
        }
        List<Integer> matches = new ArrayList<>();
        GtValueList rows = model.rows();
        boolean byRows = getLeafName().equals(sel.getName()) || getName().equals(sel.getName());
        for (int r = 0; r < rows.size(); r++) {
            GtAttrList row = model.row(r);
            for (GtValue v : GtAttr.valuesOf(sel)) {
                if (byRows ? rowMatches(row, v.getAttrListValue()) : keyMatches(row.getAttr(sel.getName()), v)) {
                    matches.add(r);
                    break;
                }
            }
        }
        updating = true;
        try {
            table.clearSelection();
            for (int r : matches) {
                int view = indexModelToTable(r);
                table.addRowSelectionInterval(view, view);
            }
        } finally {
            updating = false;
        }
        showSelection();
        GtAttr now = getSelection();
        GtValueList selected = now == null ? new GtValueList() : now.getValueList();
        fire(this, "selectionChanged", selected, selected);
    }

    private static boolean rowMatches(GtAttrList row, GtAttrList wanted) {
        if (wanted == null || wanted.isEmpty()) {
            return false;
        }
        if (row.equals(wanted)) {
            return true;
        }
        GtAttr key = wanted.get(0);
        return key.equals(row.getAttr(key.getName()));
    }

    private static boolean keyMatches(GtAttr cell, GtValue key) {
        return GtAttr.valuesOf(cell).contains(key);
    }

    @Override
    public void clearSelection() {
        table.clearSelection();
    }

    @Override
    public void showSelection() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        return table.getCellRect(row, column, includeSpacing);
    }

    /** Shows a title above the table. */
    public void setTableTitle(String title) {
        titleLabel.setText(title);
        titleLabel.setVisible(title != null && !title.isEmpty());
    }

    /** Rows keep attributes that no column shows (they always do here), so the setting changes nothing. */
    public void setExtendedDataMapping(boolean extended) {
    }

    /** The attribute of the column at p (a point of the table); null when there is no column there. */
    public String getColumnAttrAt(java.awt.Point p) {
        int c = table.columnAtPoint(p);
        return c < 0 ? null : model.shown.get(table.convertColumnIndexToModel(c));
    }

    /** All columns the description names, shown or hidden. */
    public List<String> getColumnNames() {
        return new ArrayList<>(columns);
    }

    public Set<String> getHiddenColumns() {
        return new LinkedHashSet<>(hiddenColumns);
    }

    public void setHiddenColumns(Set<String> hidden) {
        hiddenColumns.clear();
        hiddenColumns.addAll(hidden);
        applyColumns();
    }

    @Override
    protected void setEditable(boolean editable) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    /** "columns" and "hidden_column" change the shown columns, "domain"-free keys are kept. */
    @Override
    public void updateMeta(GtAttrList changes) {
        super.updateMeta(changes);
        if (changes.getAttr("columns") != null || changes.getAttr("hidden_column") != null
            || changes.getAttr("components") != null) {
            hiddenColumns.clear();
            setColumns();
        }
    }

    /**
     * The "choose columns" action of a node or dialog: lets the user pick the shown columns of its
     * table.
     */
    public static class ChooseColumnsAction extends BasicAction {
        private TableGtAttrDisplay table;

        public ChooseColumnsAction() {
            super("Choose Table Columns", null, null, null, new MenuLocation(90, 10));
        }

        public void setTable(TableGtAttrDisplay t) {
            table = t;
        }

        public TableGtAttrDisplay getTable() {
            return table;
        }

        /** Gives another table the same hidden columns as this action's table. */
        public void updateTable(TableGtAttrDisplay t) {
            if (table != null && t != null && t != table) {
                t.setHiddenColumns(table.getHiddenColumns());
            }
        }

        @Override
        public void performAction(ActionEvent event) {
            if (table == null) {
                return;
            }
            List<String> names = table.getColumnNames();
            JPanel p = new JPanel(new java.awt.GridLayout(0, Math.max(1, (names.size() + 19) / 20))); // 20 boxes a column
            List<JCheckBox> boxes = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                String label = table.model.shown.contains(names.get(i))
                    ? table.model.getColumnName(table.model.shown.indexOf(names.get(i))) : names.get(i);
                JCheckBox box = new JCheckBox(label, !table.hiddenColumns.contains(names.get(i)));
                box.setName(names.get(i));
                boxes.add(box);
                p.add(box);
            }
            if (JOptionPane.showConfirmDialog(table, p, "Choose Table Columns", JOptionPane.OK_CANCEL_OPTION)
                == JOptionPane.OK_OPTION) {
                Set<String> hidden = new LinkedHashSet<>();
                for (JCheckBox box : boxes) {
                    if (!box.isSelected()) {
                        hidden.add(box.getName());
                    }
                }
                table.setHiddenColumns(hidden);
            }
        }
    }
}
