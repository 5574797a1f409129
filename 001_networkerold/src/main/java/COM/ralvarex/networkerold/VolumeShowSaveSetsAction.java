/*
 * Opens a dialog that lists the save sets on the selected volume and lets the user change one save
 * set's status or the expiration of several. performAction reads the server, volume name, ID and
 * mode from the selected node, loads table metadata, fetches rows through getSaveSetsData and
 * shows the dialog with this object as its listener. gtActionPerformed sends table selection
 * changes to button enabling and button commands to the status or expiration flows. The status
 * flow copies the selected row's ID and suspect flag into fields, then an inner listener sends the
 * change and reloads the table. These fields are shared between calls, so the status and
 * expiration flows need savesetsDialog from an earlier performAction.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;

public class VolumeShowSaveSetsAction extends BasicAction implements GtActionListener {
	/**
	 * Serves as the button label, as the command string matched in gtActionPerformed and as the
	 * key passed to setButtonEnabled, so all three stay in step.
	 */
	public static final String CHANGE_STATUS_BUTTON = I18N.JI18N(17255, "Change Status");

	/**
	 * Replaced on each performAction and used later for the version checks and tableSignedOn.
	 */
	private NavigationNode node = null;
	private String volumeName = null;
	private String serverName = null;
	private String volumeMode = null;
	/**
	 * Opaque volume ID from the selection, sent as volume_id in the change-status request.
	 */
	private byte[] volumeID;
	private GtObject metaInfo = null;
	private GwtDialog savesetsDialog = null;
	/**
	 * Set by getCurrentSaveSet from the selected row; if that row has no saveset_id, the previous
	 * value is kept.
	 */
	private byte[] savesetId;
	private String savesetName = null;
	private GwtDialog changeSSDialog = null;
	private GtObject changeSSmetaInfo = null;
	/**
	 * True when the selected row's status contains "susp"; it picks the status preselected in the
	 * change dialog.
	 */
	private boolean susp = false;
	/**
	 * Operation values indexed by the option chosen in the change-status dialog.
	 */
	private int[] macros;

	public VolumeShowSaveSetsAction(String name, String iconRootName, NamedMenuLocation menuLocation,
			ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation) {
		super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
	}

	/**
	 * Returns without a dialog when nothing is selected, when the volume name is null or when the
	 * server returns no save sets; any failure while building the dialog is shown in an exception
	 * dialog.
	 */
	public void performAction(ActionEvent event) throws UnsupportedSelectionException {
		GtObject instanceData = null;
		node = getSelection();
		if (node == null)
			return;

		((VolumeOperations) node).checkMultiSelect();
		serverName = ((VolumeOperations) node).getServerName();
		volumeName = ((VolumeOperations) node).getVolumeNameFromSelVolume();
		volumeID = ((VolumeOperations) node).getVolumeIDFromSelVolume();
		volumeMode = ((VolumeOperations) node).getVolumeModeFromSelVolume();
		if (volumeName == null)
			return;

		setServiceProvider(node.getServiceProvider());
		String dlgTableTitle = Rebrand.convert(NetWorkerConstants.GTV_NSRTYPE_NSR) + " " + serverName + " - "
				+ node.getText() + " - " + NetWorkerConstants.GTV_SAVESET_NODE_TEXT + " - " + volumeName;

		try {
			metaInfo = Util.getGuiMetaObject(VolumeShowSaveSetsAction.class, "/oily/nwadmin/meta",
					"nw_media_vol_savesets");
			Util.patchTableTitle(metaInfo, "data", dlgTableTitle);

			String key, subKey;
			// For servers that are not NW81, the vba_name column is removed from the metadata,
			// matching getSaveSetsData, which fills vba_name only for NW81.
			if (!NetWorkerUtil.isNW81(getServiceProvider())) {
				GtValue field;
				GtAttr attr;
				GtPath gtpath = GtPath.newInstance();
				field = gtpath.selectFirstValue(metaInfo,
						"/display_desc/attribute_display/components/data/components");
				attr = field.getAttrListValue().getAttr("vba_name");
				field.getAttrListValue().remove(attr);
				key = node.getPreferencesKey();
				subKey = "volume_save_sets";
			} else {
				// NW81 keeps its table preferences separate from older versions.
				key = node.getPreferencesKey() + "81";
				subKey = "volume_save_sets_81";
			}

			instanceData = getSaveSetsData();
			if (instanceData != null) {
				// Array sized to its contents: with NW82 it is [Change Expiration, Change Status,
				// OK], otherwise [Change Status, OK]; i is the next free slot.
				String[] dlgButtons = NetWorkerUtil.isNW82(node.getServiceProvider()) ? new String[3]
						: new String[2];
				int i = 0;
				if (NetWorkerUtil.isNW82(node.getServiceProvider()))
					dlgButtons[i++] = NetWorkerConstants.GTV_CHANGE_EXPIRATION;
				dlgButtons[i++] = CHANGE_STATUS_BUTTON;
				dlgButtons[i++] = GwtDialog.OK_BUTTON;
				String[] dlgCloseButtons = { GwtDialog.OK_BUTTON };
				savesetsDialog = new GwtDialog(node.getServiceProvider(),
						I18N.JI18N(17256, "Volume Save Sets"), 
						false, null, dlgButtons, dlgCloseButtons, null, 
						GwtDialog.OK_BUTTON, this, metaInfo, instanceData, 
						null, null, key, subKey);
				savesetsDialog.show();
				// A null table disables the action buttons, because no row is selected when the
				// dialog first opens.
				enableActionButtons(null);
			}

		} catch (Exception e) {
			GwtDialog.exceptionDialog(node.getServiceProvider(), e);
		}
	}

	public void gtActionPerformed(GtActionEvent e) {
		if (e.getName().equals("data") && e.getCommand().equals("selectionChanged")) {
			TableGtAttrDisplay table = (TableGtAttrDisplay) e.getSource();
			enableActionButtons(table);
		} else if (e.getCommand().equals(CHANGE_STATUS_BUTTON)) {
			showChangeSSDialog();
		} else if (e.getCommand().equals(NetWorkerConstants.GTV_CHANGE_EXPIRATION)) {
			showChangeSSExpirationDialog();
		} else if (e.getCommand().equals("info_signed_on") && e.getSource() instanceof TableGtAttrDisplay) {
			node.tableSignedOn((TableGtAttrDisplay) e.getSource());
		}
	}

	/**
	 * Change Status needs exactly one selected row because the status flow reads only the first
	 * row, while expiration takes any nonzero count; with 3 rows selected, status is disabled and
	 * expiration is enabled.
	 */
	private void enableActionButtons(TableGtAttrDisplay table) {
		if (table == null) {
			savesetsDialog.setButtonEnabled(CHANGE_STATUS_BUTTON, false);
			if (NetWorkerUtil.isNW82(node.getServiceProvider()))
				savesetsDialog.setButtonEnabled(NetWorkerConstants.GTV_CHANGE_EXPIRATION, false);
		} else {
			savesetsDialog.setButtonEnabled(CHANGE_STATUS_BUTTON,
					table.getSelectedRowCount() == 1);
			if (NetWorkerUtil.isNW82(node.getServiceProvider()))
				savesetsDialog.setButtonEnabled(NetWorkerConstants.GTV_CHANGE_EXPIRATION,
						table.getSelectedRowCount() > 0);
		}
	}

	/**
	 * Queries save sets by server and volume name and returns null on a null or empty result; the
	 * rows are wrapped under "data", the table's component name, together with the volume name.
	 */
	private GtObject getSaveSetsData() throws Exception {
		GtObject instanceData = null;
		GtObjectList res;
		GtObject query = new GtObject();
		query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
		query.addAttr(new GtAttr("name", new GtValue(volumeName)));
		res = getServiceProvider().sendMessage("networker/get_savesets_by_volume", query,
				"networker/get_savesets_by_volume");
		if (res != null && res.size() > 0) {
			if (NetWorkerUtil.isNW81(getServiceProvider())) {
				for (int i = 0; i < res.size(); i++) {
					GtObject obj = res.objectAt(i);
					GtAttr attr;
					String vmName;
					String clientName;
					GtValue clientVal;
					// On NW81, a row with vm_name has its client value replaced by vm_name and the
					// old client moved into a new vba_name attribute. For example, client "proxy1"
					// with vm_name "vm7" becomes client "vm7" with vba_name "proxy1". Rows without
					// vm_name get an empty vba_name.
					if (obj.getAttrList().getSingleValueForAttr("vm_name") != null) {
						vmName = obj.getAttrList().getSingleValueForAttr("vm_name").getStringValue();
						clientVal = obj.getAttrList().getSingleValueForAttr("client");
						// A new string is built from the client value before setStringValue
						// overwrites it.
						clientName = new String(clientVal.getStringValue());
						clientVal.setStringValue(vmName);
						attr = new GtAttr("vba_name", new GtValue(clientName));
						obj.addAttr(attr);
					} else {
						vmName = new String();
						attr = new GtAttr("vba_name", new GtValue(vmName));
						obj.addAttr(attr);
					}
				}
			}
			instanceData = Util.convertGtObjectListToGtObject(res, "data");
			instanceData.addAttr(new GtAttr("name", new GtValue(volumeName)));
		}
		return instanceData;
	}

	/**
	 * Collects the attribute lists of every selected row and hands them to
	 * ChangeSavesetsExpirationAction; an empty selection does nothing.
	 */
	public void showChangeSSExpirationDialog() {
		GtAttr attr = savesetsDialog.getPanel().getSelection("data");
		if (attr.getValueList() == null || attr.getValueList().size() == 0) {
			return;
		}
		GtValueList vl = attr.getValueList();
		GtAttrList[] selected = new GtAttrList[vl.size()];
		for (int i = 0; i < vl.size(); i++)
			selected[i] = ((GtValue) vl.elementAt(i)).getAttrListValue();
		try {
			ChangeSavesetsExpirationAction changeExp = new ChangeSavesetsExpirationAction(getServiceProvider(), this,
					selected);
			changeExp.performAction(null);
		} catch (Exception ex) {
			GwtDialog.exceptionDialog(getServiceProvider(), ex);
		}
	}

	/**
	 * Reloads the table rows, matched by saveset_id; does nothing before the save sets dialog
	 * exists.
	 */
	public void refresh() {
		if (savesetsDialog != null) {
			try {
				savesetsDialog.getPanel().displayObject(getSaveSetsData(), "data", "saveset_id");
			} catch (Exception ex) {
				GwtDialog.exceptionDialog(getServiceProvider(), ex);
			}
		}
	}

	public void showChangeSSDialog() {
		GtObject instanceData = null;
		macros = new int[2];
		macros[0] = 8; // set normal status
		macros[1] = 9; // set suspect status
		// Reset so that a flag from an earlier selection does not carry over when the new row has
		// no status.
		susp = false;
		savesetName = getCurrentSaveSet();
		if (savesetName == null)
			return;
		try {
			changeSSmetaInfo = Util.getGuiMetaObject(VolumeShowSaveSetsAction.class, "/oily/nwadmin/meta",
					"nw_media_vol_savesets_status");
			instanceData = getDialogInstanceData();

			ChangeSSDialogListener listener = new ChangeSSDialogListener();

			changeSSDialog = new GwtDialog(getServiceProvider(),
					I18N.JI18N(17257, "Change Save Set Status"), 
					false, null, GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons,
				null, GwtDialog.OK_BUTTON, listener, changeSSmetaInfo, instanceData);

			changeSSDialog.show();
		} catch (Exception e) {
			GwtDialog.exceptionDialog(getServiceProvider(), e);
			Debug.println(e);
		}
	}

	/**
	 * On OK, maps the chosen option string to an index through the dialog metadata; -1 means no
	 * match, so nothing is sent. Otherwise it sends operation 6 with macros[index], so index 1
	 * sends 9. It then reloads the table. On failure it shows the error and cancels the event.
	 */
	private class ChangeSSDialogListener implements GtActionListener {
		public void gtActionPerformed(GtActionEvent e) {
			if (e.getCommand().equals(GwtDialog.OK_BUTTON)) {
				GtAttr sel_data = changeSSDialog.getPanel().getSelection("data");
				int index = NetWorkerUtil.getDialogIndex(changeSSmetaInfo,
						sel_data.getValueList().valueAt(0).getStringValue());
				if (index != -1) {
					try {
						GtObject query = new GtObject();
						query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
						query.addAttr(new GtAttr("volume_id", new GtValue(volumeID)));
						query.addAttr(new GtAttr("saveset_id", new GtValue(savesetId)));
						query.addAttr(new GtAttr("operation", new GtValue(6))); // change status operation
						query.addAttr(new GtAttr("operation_value", new GtValue(macros[index])));
						getServiceProvider().sendMessage("networker/start_volume_operation", query,
								"networker/start_volume_operation");
						savesetsDialog.getPanel().displayObject(getSaveSetsData(), "data", "saveset_id");
						changeSSDialog = null;
					} catch (Exception exception) {
						GwtDialog.exceptionDialog(getServiceProvider(), exception);
						e.cancelEvent();
					}
				}
			}
		}
	}

	/*
	 * Reads name, id and status of the first selected save set in the table.
	 */
	public String getCurrentSaveSet() {
		String savesetName = null;
		GtValue found = null;
		// Returns null when the table has no selection, which makes showChangeSSDialog stop. The
		// row's status overwrites the volumeMode field, which performAction had set from the
		// volume.
		GtAttr attr = savesetsDialog.getPanel().getSelection("data");
		if (attr != null) {
			GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();

			found = al.getSingleValueForAttr("saveset_name");
			if (found != null) {
				savesetName = found.getStringValue();
			}

			found = al.getSingleValueForAttr("saveset_id");
			if (found != null) {
				savesetId = found.getOpaqueValue();
			}

			found = al.getSingleValueForAttr("status");
			if (found != null) {
				volumeMode = found.getStringValue();
				// A status containing "susp" anywhere sets the flag; any other status clears it.
				if (volumeMode.contains("susp")) {
					susp = true;
				} else {
					susp = false;
				}
			}

		}
		return savesetName;
	}

	/**
	 * Builds the change dialog's initial values: the save set name and a preselected status,
	 * suspect or normal, taken from susp.
	 */
	private GtObject getDialogInstanceData() {
		GtObject instanceData = new GtObject();
		instanceData.addAttr(new GtAttr("name", new GtValue(savesetName)));
		if (susp) {
			instanceData.addAttr(new GtAttr("data", new GtValue(NetWorkerConstants.GTV_VOV_SAVESET_STATUS_SUSPECT)));
		} else {
			instanceData.addAttr(new GtAttr("data", new GtValue(NetWorkerConstants.GTV_VOV_SAVESET_STATUS_NORMAL)));
		}
		return instanceData;
	}
}
