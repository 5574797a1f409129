package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;

import java.util.ListIterator;
import java.util.Objects;

abstract class TableAndDetailPaneDialog extends GwtDialog {
    protected GtObject m_instance;
    protected ServiceProvider m_provider;
    /**
     * True while the dialog changes the panel itself; DialogCallback ignores events while it is
     * set.
     */
    boolean selectingInTable;
    static final String NEW_STORAGE_NODE = "new storage node";
    static final String ID_COLUMN = "hidden_column_id";

    public class Model {

        protected String m_keyAttr;

        // Dependent Attributes
        protected String[] m_detailAuthoritative;

        public Model(String p_keyAttr, String[] p_detailAuthoritative) {

            m_keyAttr = p_keyAttr;
            m_detailAuthoritative = p_detailAuthoritative;
        }

        public void selectFirstRow() {
            GtAttr l_tblDisp = getPanel().getAttr("scan_table");

            // Throws if the table is empty, because getFirstValue would then be null.
            GtAttrList l_row = l_tblDisp.getValueList().getFirstValue().getAttrListValue();
            selectRow(l_row);
        }

        public void selectRow(GtAttrList p_selection) {
            GtValueList l_data = new GtValueList();
            GtAttr keyAttr = p_selection.findAttr(m_keyAttr);
            // A row without the key attribute cannot be selected and is left unchanged.
            if (keyAttr != null) {
                // Select the given row
                l_data.addValue(new GtValue(p_selection));
                getPanel().setSelection("scan_table", keyAttr);
                reconcilePanes(l_data);
                getPanel().setSelection("scan_table", keyAttr);
            }
        }

        /*
        * Reconcile the two panes: table and detail
        *
        * @param    p_vallist   list containing row of table selected in the detail pane
        *
        * @memo   update the values of the table and detail pane. we come
        *         in this routine because we have to update the values.
        */
        public void reconcilePanes(GtValueList p_vallist) {
            GtAttrList l_instanceAttrs = m_instance.getAttrList();
            GtAttr l_tblDisp = l_instanceAttrs.findAttr("scan_table");
            GtObjectPanel l_panel = getPanel();
            GtAttr actualSelection = getPanel().getSelection("scan_table");

            //Without a single selected row only the table is shown
            //and the details pane is made read-only.
            if ((actualSelection == null) ||
                    (actualSelection.getValueList() == null) ||
                    (actualSelection.getValueList().size() != 1)) {
                //This can occur when a storage node has been deleted or if there is no selection.
                //disable the details and storage node name columns
                GtAttrList l_al = new GtAttrList();
                l_al.addAttr(l_tblDisp);
                m_instance.setAttrList(l_al);
                selectingInTable = true;
                l_panel.displayObject(m_instance, "scan_table", m_keyAttr);
                enableDetailsPane(false);
                updateStorageNodeNameFlags(false);
                selectingInTable = false;
                return;
            }

            // A null list means the details pane changed, not the table selection.
            if (p_vallist == null) {
                //The details pane changed: copy the detail values of the instance
                //into the matching table row and redisplay the table.
                GtValueList l_rows = l_tblDisp.getValueList();
                ListIterator l_attrs = l_rows.listIterator();
                while (l_attrs.hasNext()) {
                    GtAttrList l_curRow = ((GtValue) l_attrs.next()).getAttrListValue();
                    // The instance's key must match a row; if none matches, nothing is copied and
                    // the table is redisplayed unchanged.
                    if (Objects.equals(l_curRow.findAttr(m_keyAttr).getValueList().getFirstValue().getStringValue(),
                            l_instanceAttrs.findAttr(m_keyAttr, null).getValueList().
                            getFirstValue().getStringValue())) {

                        for (int i = 0; i < m_detailAuthoritative.length; i++) {
                            // The whole attribute is copied over, so a cleared detail value
                            // replaces the row's earlier value.
                            l_curRow.addAttr(l_instanceAttrs.findAttr(m_detailAuthoritative[i], null));
                        }

                        break;
                    }
                }
                selectingInTable = true;
                l_panel.setAttr("scan_table", m_instance.getAttrList().getAttr("scan_table"));
                l_panel.setSelection("scan_table", m_instance.getAttrList().getAttr(m_keyAttr));
                updateStorageNodeNameFlags(true);
                selectingInTable = false;
                return;
            }

            //The attrlist at this point is the table.
            GtAttrList l_al = new GtAttrList();
            l_al.addAttr(l_tblDisp);

            m_instance.setAttrList(l_al);

            GtValue l_data = (GtValue) p_vallist.getFirstValue();

            // 9 is the attribute list value type
            if ((l_data != null) && (l_data.getType() == 9)) {
                m_instance.addAttrList(l_data.getAttrListValue());
            }

            selectingInTable = true;
            l_panel.displayObject(m_instance, "scan_table", m_keyAttr);
            enableDetailsPane(true);
            updateStorageNodeNameFlags(true);
            selectingInTable = false;
        }

        //Only newly created storage nodes can be renamed by the user.
        protected void updateStorageNodeNameFlags(boolean enable) {
            GtAttr selected = getPanel().getSelection("scan_table");

            if ((selected == null) ||
                    (selected.getValueList() == null) ||
                    (selected.getValueList().size() == 0)) {
                return;
            }
            //Check if the selection was made on the server or just created in the table
            GtAttrList al = selected.getValueList().valueAt(0).getAttrListValue();

            GtValue val = al.getSingleValueForAttr(NEW_STORAGE_NODE);
            // The name stays read-only unless editing is on and the row is marked as a new storage
            // node.
            boolean readOnly = ((!enable) || (val == null) || (!val.getBooleanValue()));

            al = new GtAttrList();
            GtAttr attr = new GtAttr("flags", new GtValue("keypress_events"));
            if (readOnly) {
                attr.addValue(new GtValue("ro"));
            }
            al.addAttr(attr);
            updateMeta(new GtAttr("hidden_column", new GtValue(al)));
        }

        protected void enableDetailsPane(boolean enable) {
            GtAttrList al = new GtAttrList();
            GtAttr attr = new GtAttr("flags", new GtValue("keypress_events"));
            if (!enable) {
                attr.addValue(new GtValue("ro"));
            }
            al.addAttr(attr);
            //Set all the detail controls editable or read-only.
            for (int i = 0; i < m_detailAuthoritative.length; i++) {
                // Every detail control shares the same flags list.
                updateMeta(new GtAttr(m_detailAuthoritative[i], new GtValue(al)));
            }
        }

    }

    protected Model m_model;

    protected TableAndDetailPaneDialog(ServiceProvider p_provider,
            String p_title,
            boolean p_modal,
            String p_message,
            String[] p_buttons,
            String[] p_closeButtons,
            String[] p_modifiedButtons,
            String p_defaultButton,
            GtActionListener p_callback,
            GtObject p_meta,
            GtObject p_instance,
            BasicAction[] p_actions,
            BasicAction[] p_disableActions,
            boolean p_create) {

        super(p_provider, p_title, p_modal, p_message, p_buttons, p_closeButtons, p_modifiedButtons, p_defaultButton, p_callback, p_meta, p_instance, p_actions, p_disableActions, p_create, null, null);
    }

}
