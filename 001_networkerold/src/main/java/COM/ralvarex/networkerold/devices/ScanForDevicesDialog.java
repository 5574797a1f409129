package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.util.ListIterator;
import java.util.regex.Pattern;

/**
 *
 * A dialog that starts the scan operation. The dialog packs a table and a details pane in it
 */
class ScanForDevicesDialog extends TableAndDetailPaneDialog implements GtActionListener {
    // Button that starts the scan
    public static final String START_SCAN_BUTTON = I18N.JI18N(19760, "Start Scan");

    // SCSI target paths matching: 1.0.0. Used for skipping targets
    protected static Pattern s_scsiTgtPat = Pattern.compile("^\\d+\\.\\d+\\.\\d+$");

    // Buttons for the scan dialog
    private static String[] buttons = new String[2];

    static {
        // Start Scan is button 0 and Cancel button 1; the same labels are matched in
        // DialogCallback to dispatch presses.
        buttons[0] = START_SCAN_BUTTON;
        buttons[1] = CANCEL_BUTTON;
    }

    private DevicesCnfNWServerActions.ScanServerAction scanAction;  // the action used to create new storage nodes

    // Buttons that close the dialog
    private static String[] closeButtons = {CANCEL_BUTTON};

    public ScanForDevicesDialog(ServiceProvider provider, boolean modal, GtObject instance,
            DevicesCnfNWServerActions.ScanServerAction action) {
        // The other constructor has already wired this dialog into its callback and built the
        // model, so m_model is ready for the row selection below.
        this(provider, modal, getDlgMeta(), instance);
        scanAction = action;

        //Select the first row in the table that is marked for scanning.
        GtAttr l_tblDisp = m_instance.getAttrList().findAttr("scan_table");
        GtValueList l_rows = l_tblDisp.getValueList();
        ListIterator l_attrs = l_rows.listIterator();
        while (l_attrs.hasNext()) {
            GtAttrList l_curRow = ((GtValue) l_attrs.next()).getAttrListValue();
            // Assumes every row has a scan_sn attribute with a boolean first value; a row without
            // it throws a NullPointerException while the dialog is being built.
            if (l_curRow.findAttr("scan_sn").getValueList().getFirstValue().getBooleanValue()) {
                m_model.selectRow(l_curRow);
                break;
            }
        }

    }

    /**
     * Formulates and sends the <code>networker/scan_storage_node_devices</code> message. @throws Exception
     */
    public void startScan() throws Exception {
        // An attribute built this way starts with type 0; it only gets a type once getSnodeData
        // adds values, and the message is sent only then.
        GtAttr l_snodeData = new GtAttr("config_snode_data");

        // Create a new storage node object in gst if needed
        createNewStorageNodes();

        // Get the scan data for the selected storage nodes
        l_snodeData.addValueList(getSnodeData());

        // Make the message object and send the message to the server
        if (l_snodeData.getType() != 0) {
            GtAttrList l_scanData = new GtAttrList();
            l_scanData.addAttr(GtAttr.createSimple("server_name", m_provider.getCurrentServer()));
            l_scanData.addAttr(l_snodeData);
            GtObject l_msgData = new GtObject();
            l_msgData.setAttrList(l_scanData);

            m_provider.sendMessage("networker/scan_storage_node_devices", l_msgData);
        }
    }

    // Callback that handles the dialog buttons and the detail pane changes
    protected static class DialogCallback implements GtActionListener {
        // Reference to the dialog
        ScanForDevicesDialog dialog;

        public void gtActionPerformed(GtActionEvent p_event) {
            String l_command = p_event.getCommand();
            String l_srcName = p_event.getName();

            // While the dialog redisplays the panel or moves the table selection itself, the panel
            // raises its own events; dropping them here stops reconcilePanes from running again on
            // a half-updated instance.
            if ((dialog != null) && dialog.selectingInTable) {
                //we are just toggling the panel selection in the table to reconcile the panels.
                //When the reconciliation is complete this value will be false.
                return;
            }

            // Cancel button was pressed
            if (l_command.equals(CANCEL_BUTTON) && l_srcName.equals(CANCEL_BUTTON)) {
                // Like the other handlers, this relies on the constructor having set dialog; an
                // event with a null dialog would throw here.
                dialog.setResult(l_command);
                dialog.dispose();
            } else if (l_command.equals(START_SCAN_BUTTON) &&
                    l_srcName.equals(START_SCAN_BUTTON) &&
                    !dialog.getResult().equals(l_command)) {
                // start the scan process
                try {
                    dialog.startScan();
                    // The result is set and the dialog closed only if startScan did not throw, so
                    // after an error the user can correct the rows and try again.
                    dialog.setResult(l_command);
                    dialog.dispose();
                } catch (Exception e) {
                    exceptionDialog(dialog.m_provider, e);
                }

            } else if (l_command.equals(NetWorkerConstants.GTV_STORAGE_NODE_BTN_NAME)) {
                // A new Storage Node needs to be added
                dialog.handleCreateStorageNodeAction();
            } else if (l_command.equals("selectionChanged") && l_srcName.equals("scan_table")) {
                //Table event, lets reconcile the panels if one selection is made and multiple selections don't exist.
                GtValueList l_vallist = p_event.getValueList();
                // A table selection replaces the instance with the selected row, then the ndmp
                // login fields follow that row's scan type.
                dialog.m_model.reconcilePanes(l_vallist);

                dialog.toggleUserPswdControls();

            } else if (l_command.equals("dataChanged")) {
                GtValueList l_newData = (GtValueList) p_event.getValueList();
                if (l_srcName.equals("hidden_column")) {
                    // Table detail pane changed
                    GtAttr attr = new GtAttr("hidden_column", 6);
                    if ((l_newData != null) && (l_newData.getFirstValue() != null)) {
                        attr.addValue(l_newData.getFirstValue());
                    }
                    dialog.m_instance.getAttrList().addAttr(attr);

                    // Add new scan data to the table
                    dialog.m_model.reconcilePanes((GtValueList) null);
                } else if (l_srcName.equals("search all luns")) {
                    // Assumes the event always carries a value; a null or empty list would throw
                    // here.
                    dialog.m_instance.getAttrList().addAttr(
                            GtAttr.createSimple("search all luns", l_newData.getFirstValue().getStringValue()));

                    dialog.m_model.reconcilePanes((GtValueList) null);
                } else if (l_srcName.equals("use persistent names")) {
                    dialog.m_instance.getAttrList().addAttr(
                            GtAttr.createSimple("use persistent names",
                            l_newData.getFirstValue().getStringValue()));

                    dialog.m_model.reconcilePanes((GtValueList) null);
                } else if (l_srcName.equals("skip scsi targets")) {
                    // Table detail pane changed
                    GtAttr l_skipTgts = new GtAttr("skip scsi targets");
                    if (l_newData != null) {
                        l_skipTgts.addValueList(p_event.getValueList());
                        dialog.m_instance.addAttr(l_skipTgts);
                    } else {
                        // The attribute is added as an empty list and then reset to type 0, which
                        // is what getSnodeData reads as "no targets to skip".
                        l_skipTgts.setType(6);
                        dialog.m_instance.addAttr(l_skipTgts);
                        l_skipTgts.setType(0);
                    }
                    dialog.m_model.reconcilePanes((GtValueList) null);
                } else if (l_srcName.equals("remote user")) {
                    // Table detail pane changed
                    GtAttr attr = new GtAttr("remote user", 6);
                    if ((l_newData != null) && (l_newData.getFirstValue() != null)) {
                        attr.addValue(l_newData.getFirstValue());
                    }
                    dialog.m_instance.getAttrList().addAttr(attr);

                    // Add new user/password to the table
                    dialog.m_model.reconcilePanes((GtValueList) null);
                } else if (l_srcName.equals("password")) {
                    // Table detail pane changed
                    GtAttr attr = new GtAttr("password", 6);
                    if ((l_newData != null) && (l_newData.getFirstValue() != null)) {
                        attr.addValue(l_newData.getFirstValue());
                    }
                    dialog.m_instance.getAttrList().addAttr(attr);

                    // Add new user/password to the table
                    dialog.m_model.reconcilePanes((GtValueList) null);
                }
            }

            // Check if we are scsi or ndmp and enable the user login controls.
            if (l_command.equals("scsi") || l_command.equals("ndmp")) {
                // A scan type choice is stored on the instance and copied into the selected row,
                // then the login fields are unlocked only for ndmp.
                dialog.m_instance.getAttrList().addAttr(
                        GtAttr.createSimple("Device_Scan_Type", l_command));
                dialog.m_model.reconcilePanes((GtValueList) null);
                dialog.enableUserPswdControls(l_command.equals("ndmp"));
            }

        }
    }

    /**
     * The callback has to exist before the super constructor runs; it is tied to the dialog right
     * after that call.
     */
    protected static DialogCallback makeCallback() {
        return new DialogCallback();
    }

    /**
     * Protected constructor
     *
     * @param   provider service provider
     * @param   modal  modal property
     * @param   meta meta object
     * @param   instance object instance
     *
     * @@memo   invokes its base class constructor in its own constructor
     */
    protected ScanForDevicesDialog(ServiceProvider provider, boolean modal, GtObject meta, GtObject instance) {
        super(provider, I18N.JI18N(32980, "Scan for Devices"), // title
                modal,
                null, // default message
                buttons, // buttons
                closeButtons, //close buttons
                null, //modifiedbuttons
                CANCEL_BUTTON, (GtActionListener) makeCallback(), // dispatcher
                meta,
                instance,
                null,
                null,
                true);

        ((DialogCallback) callback).dialog = this;
        m_provider = provider;
        m_instance = instance;

        // Set the model for dialog
        m_model = new TableAndDetailPaneDialog.Model(ID_COLUMN,
                new String[]{"hidden_column", "search all luns", "use persistent names",
                            "skip scsi targets", "Device_Scan_Type", "remote user", "password"});
    }

    /**
     * Gets the scan information for storage nodes that are selected
     *
     * @@memo     for all selected storage nodes scan information
     * is returned in a scan data list
     * @@return    value list containing information about scan options
     */
    protected GtValueList getSnodeData() throws Exception {
        GtValueList l_snodeData = new GtValueList();

        // Find the table display attribute
        GtAttr l_tblDisp = m_instance.getAttrList().findAttr("scan_table");

        // Iterate through the rows in the table to get scan options for
        // each row which has selection = true
        GtValueList l_rows = l_tblDisp.getValueList();
        ListIterator l_attrs = l_rows.listIterator();
        while (l_attrs.hasNext()) {
            GtAttrList l_curRow = ((GtValue) l_attrs.next()).getAttrListValue();
            // Only rows with scan_sn true are sent. Each row must also carry hidden_column,
            // Device_Scan_Type and search all luns, or the lookups below throw.
            if (l_curRow.findAttr("scan_sn").getValueList().getFirstValue().getBooleanValue()) {
                GtAttrList l_snode = new GtAttrList();

                // Add storage node information
                l_snode.add(GtAttr.createSimple("storage_node",
                        l_curRow.findAttr("hidden_column").getValueList().getFirstValue().getStringValue()));

                // Add scan options

                GtAttr l_scanAllLuns = new GtAttr("search_all_luns");
                GtAttr l_use_persistent_names = new GtAttr("use_persistent_names");

                //First check if we need remote user too.
                GtAttr l_devScanType = l_curRow.findAttr("Device_Scan_Type");
                GtAttr l_snodeType = new GtAttr("snode_type");

                if (l_devScanType.getValueList().getFirstValue().getStringValue()
                        .equals("ndmp")) {
                    l_snodeType.addValue(new GtValue(DevicesNWUtil.convertSNodeTypeFromString("ndmp")));
                    l_snode.add(l_snodeType);

                    GtValue l_user = l_curRow.getSingleValueForAttr("remote user");
                    // For ndmp a user name is required and the whole scan is stopped if one row
                    // lacks it. A missing password is sent as an empty list instead.
                    if (l_user == null) {
                        Object[] arguments = {l_curRow.getSingleValueForAttr("name").getStringValue()};
                        throw new Exception(GstMessageFormat.format
                                (I18N.JI18N(17322, "NDMP User Name property is empty for Storage Node {0}"), arguments));
                    }
                    l_snode.add(new GtAttr("ndmp_username", l_user));

                    GtValue l_pswd = l_curRow.getSingleValueForAttr("password");
                    if (l_pswd == null) {
                        l_snode.add(new GtAttr("ndmp_password", 6));
                    } else {
                        l_snode.add(new GtAttr("ndmp_password", l_pswd));
                    }

                } else {
                    l_snodeType.addValue(new GtValue(DevicesNWUtil.convertSNodeTypeFromString("scsi")));
                    l_snode.add(l_snodeType);
                }

                if (l_curRow.findAttr("search all luns").getValueList().getFirstValue().
                        getStringValue().equals(GtConstants.GTV_YES_BUTTON)) {
                    l_scanAllLuns.addValue(new GtValue(true));
                } else {
                    l_scanAllLuns.addValue(new GtValue(false));
                }
                l_snode.add(l_scanAllLuns);

                // use persistent names may be missing from a row and then counts as false; search
                // all luns above has no such check.
                if ((l_curRow.findAttr("use persistent names") != null) &&
                        l_curRow.findAttr("use persistent names").getValueList().getFirstValue().
                        getStringValue().equals(GtConstants.GTV_YES_BUTTON)) {
                    l_use_persistent_names.addValue(new GtValue(true));
                } else {
                    l_use_persistent_names.addValue(new GtValue(false));
                }
                l_snode.add(l_use_persistent_names);

                GtAttr l_skipTgts = l_curRow.findAttr("skip scsi targets");
                // Type 0 means the user cleared the skip list; exclude_scsi_paths is sent only
                // when there is at least one target.
                if (l_skipTgts.getType() != 0) {
                    GtValueList l_tgts = l_skipTgts.getValueList();
                    if ((l_tgts != null) && (!l_tgts.isEmpty())) {
                        GtAttr l_tgtsAttr = new GtAttr("exclude_scsi_paths");
                        l_tgtsAttr.addValueList(l_tgts);
                        l_snode.add(l_tgtsAttr);
                    }
                }

                // Add the snode node to the snode table
                l_snodeData.addValue(new GtValue(l_snode));
            }
        }

        // At least one storage node must be selected
        if (l_snodeData.size() == 0) {
            // An empty selection raises an error instead of sending an empty request.
            throw new Exception(I18N.JI18N(40128, "No Storage Nodes are selected for scanning"));
        }
        return l_snodeData;
    }

    //The first pass checks that all new storage nodes are named, the second pass creates them.
    public void createNewStorageNodes() throws Exception {
        GtAttr tbl = m_instance.getAttrList().findAttr("scan_table");
        GtValueList rows = tbl.getValueList();
        // Pass 0 only checks names and pass 1 creates, so one nameless node stops all creation;
        // without the split, nodes earlier in the table would already be made.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < rows.size(); j++) {
                GtAttrList row = rows.valueAt(j).getAttrListValue();
                if (row.findAttr("scan_sn").getValueList().getFirstValue().getBooleanValue()) {
                    GtValue val = row.getSingleValueForAttr(NEW_STORAGE_NODE);
                    if ((val != null) && (val.getBooleanValue())) {
                        val = row.getSingleValueForAttr("hidden_column");
                        // An empty or missing name throws; it is not skipped.
                        if ((val == null) || (val.getStringValue().equals(""))) {
                            throw new Exception(I18N.JI18N(17321, "Storage Nodes must have a name"));
                        } else {
                            if (i == 1) {
                                scanAction.makeStorageNode(val.getStringValue());
                            }
                        }
                    }
                }
            }
        }
    }

    private void enableUserPswdControls(boolean enable) {
        GtAttrList al = new GtAttrList();
        if (enable) {
            // Without ro the login fields can be edited; both cases keep keypress_events so
            // changes keep coming in as dataChanged events.
            al.addAttr(new GtAttr("flags", new GtValue("keypress_events")));
            updateMeta(new GtAttr("remote user", new GtValue(al)));
            updateMeta(new GtAttr("password", new GtValue(al)));
        } else {
            GtAttr attr = new GtAttr("flags", 6);
            attr.addValue(new GtValue("ro"));
            attr.addValue(new GtValue("keypress_events"));
            al.addAttr(attr);
            updateMeta(new GtAttr("remote user", new GtValue(al)));
            updateMeta(new GtAttr("password", new GtValue(al)));
        }

    }

    //Enable the ndmp user and password controls only when the panel's scan type is ndmp.
    private void toggleUserPswdControls() {
        GtObjectPanel p = getPanel();
        GtAttr devScanType = p.getAttr("Device_Scan_Type");
        if (devScanType != null) {
            // Nothing changes when the selected row has no scan type.
            if (devScanType.getValueList() != null) {
                boolean enable =
                        devScanType.getValueList().getFirstValue().getStringValue().equals("ndmp");
                enableUserPswdControls(enable);
            }
        }
    }

    /**
     * Validates SCSI targets <code>p_tgts</code> @@param     p_tgts value list containing SCSI targets @@return
     * true if the scsi targets are valid
     */
    protected boolean areScsiTgtsValid(GtValueList p_tgts) {
        ListIterator l_tgts = p_tgts.listIterator();
        while (l_tgts.hasNext()) {
            String l_tgt = ((GtValue) l_tgts.next()).getStringValue();
            if (!s_scsiTgtPat.matcher(l_tgt).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the meta object for the dialog
     *
     * @@memo    reads the meta file relative to this class
     * @@return   the meta object for the dialog
     */
    protected static GtObject getDlgMeta() {
        GtObject meta = Util.getGuiMetaObject(ScanForDevicesDialog.class,
                "/oily/nwadmin/meta",
                "scan_devices_meta");
        // The meta object is passed through Rebrand before it is shown.
        Rebrand.convertObject(meta, null);
        return meta;
    }

    public void handleCreateStorageNodeAction() {
        GtObject createObj = null;

        // Nothing happens if the action gives no create object.
        if ((createObj = scanAction.getCreateObject()) == null) {
            return;
        }

        GtAttr tableAttr = m_instance.getAttrList().findAttr("scan_table");
        GtValueList rows = tableAttr.getValueList();

        //Add the new row to the dialog
        GtAttrList newRow = createObj.getAttrList();
        newRow.addAttr(new GtAttr("scan_sn", new GtValue(true)));
        newRow.addAttr(new GtAttr("hidden_column", new GtValue(NetWorkerConstants.GTA_STORAGE_NODE_DEFAULT_NAME)));
        // The ID is the row count before the new row is added, e.g. "3" for a table of three rows.
        // IDs taken this way could repeat if rows were ever removed.
        GtAttr hidden_key_attr = new GtAttr(ID_COLUMN, new GtValue(Integer.toString(rows.size())));
        newRow.addAttr(hidden_key_attr);
        newRow.addAttr(new GtAttr("Device_Scan_Type", new GtValue("scsi")));
        newRow.addAttr(new GtAttr(NEW_STORAGE_NODE, new GtValue(true)));
        rows.addValue(new GtValue(newRow));

        GtAttrList al = new GtAttrList();
        al.addAttr(tableAttr);
        m_instance.setAttrList(al);
        GtValue last = rows.valueAt(rows.size() - 1);
        m_instance.addAttrList(last.getAttrListValue());
        // The flag blocks callback handling while the panel is redisplayed and the new row
        // selected; it must be reset at the end, and an exception before that would leave events
        // ignored.
        selectingInTable = true;
        getPanel().displayObject(m_instance);
        getPanel().setSelection("scan_table", hidden_key_attr);
        m_model.updateStorageNodeNameFlags(true);
        m_model.enableDetailsPane(true);
        toggleUserPswdControls();
        selectingInTable = false;
    }

}
