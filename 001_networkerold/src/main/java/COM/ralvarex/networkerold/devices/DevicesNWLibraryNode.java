/*
 * Presents one tape library as a navigation node. It fetches the library record from the server,
 * fills the device, slot and operation-state tables of the details panel, and decides which menu
 * and toolbar actions exist and which start enabled. getLibraryData and getLibraryType feed
 * getDetailsMetaInfo and getDetailsInstanceObject, which build the panel. Three table listeners
 * (LibraryDeviceGtAction, LibrarySlotGtAction, LibraryOpsGtAction) then enable actions from the
 * current row selection and turn drag and drop between slots and devices into library operations.
 * When isKeystone() is true, selecting the node registers for change notifications and starts a
 * poller, and updateChanged swaps fresh rows into the panel while keeping the user's selection.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.comtsk.services.PollService;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.GTransferable;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.VolumeChgModeAction;
import COM.ralvarex.networkerold.VolumeOperations;
import COM.ralvarex.networkerold.VolumeRecycAction;
import COM.ralvarex.networkerold.VolumeRemoveAction;
import COM.ralvarex.networkerold.VolumeSetFlagAction;
import COM.ralvarex.networkerold.VolumeShowSaveSetsAction;
import COM.ralvarex.networkerold.activities.ActivitiesNWArchiveReqActions;
import COM.ralvarex.networkerold.activities.ActivitiesNWOpStatusActions;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

public class DevicesNWLibraryNode 
	extends DevicesNWNavigationNode
	implements DevicesNWUtil.EnableAction.DeviceOperations, VolumeOperations, ChangeObserver {

	/**
	 * Selection states of the slot table, ordered so that callers can test ">=
	 * LOADED_SLOT_SELECTED" to mean that a volume name or a loaded volume is somewhere in the
	 * selection.
	 */
	private final static int NO_SELECTION = 0;
	private final static int BLANK_SLOT_SELECTED = 1;
	private final static int LOADED_SLOT_SELECTED = 2;
	private final static int SLOT_WITH_VOLUME_SELECTED = 3;

	/**
	 * Set from the instance name in the constructor, not from the libraryName argument, and used
	 * as the key for every library query, resource query and op-state filter in this class.
	 */
	protected String libraryName;
	protected String deviceName;
	
	/**
	 * Last library record fetched by getLibraryData; the getters for physical slots, barcode
	 * matching, device sharing and features read it directly, so it must have been loaded before
	 * they are called.
	 */
	protected GtObject libraryData;
	/**
	 * 0 means the type has not been asked of the server yet; getDetailsMetaInfo fills it lazily,
	 * and until then the node and details action lists treat the library as one of none of the
	 * types 2, 3 or 4.
	 */
	protected int libraryType = 0;

	/**
	 * Set once a fetch fails with an "is disabled" message, so the error dialog appears only on
	 * the first such failure; any other failure clears it, and LibraryEnableAction flips it.
	 */
	private boolean disabled = false;
	/**
	 * Child nodes from buildChildren; stays null when isKeystone() is false or no configured
	 * library matches, and hasChildren reports exactly that null test.
	 */
	private NavigationNode[] childrenCache = null;
	/**
	 * Resource meta read by identifySelectedResource and reused by processResult and
	 * getResourceEditorMetaAndInstance, so both need a successful identification first.
	 */
	private GtObject metaSelected;
	/**
	 * Poller started by nodeSelected and stopped by a later nodeSelected or by nodeDestroyed.
	 */
	private PollService libraryInfoService = null;

	/**
	 * Decides whether the volume flag action is listed and enabled; refreshed from isNW742() in
	 * the constructor and again in getDetailsActionClasses.
	 */
	private boolean isNW742 = true; 

	public DevicesNWLibraryNode() {}

	public DevicesNWLibraryNode(
		String instanceName, 
		String libraryName,
		GtObject nodeData,
		RootNavigationNode root, 
		ServiceProvider sp,
		String serverName) {

		super(serverName, libraryName, instanceName,
			"i_table_library_16", root, sp);
			
		setNodeData(nodeData);

		this.libraryName = instanceName;

		disabled = false;

		isNW742 = isNW742();
		
		// One listener per details table, for device_data, slot_data and nsr_opstat in that order.
		gtActions = new BasicGtAction[3];
		gtActions[0] = new LibraryDeviceGtAction(); 
		gtActions[1] = new LibrarySlotGtAction(); 
		gtActions[2] = new LibraryOpsGtAction(); 
	}

	/**
	 * Builds the full list of detail action classes: 17 always, 7 more when isKeystone() is true
	 * and 1 more when isNW742() is true, so the array is filled exactly. For example, a library
	 * with both flags set gets 17 + 7 + 1 = 25 classes, with the volume flag action last.
	 */
	public Class[] getDetailsActionClasses() {

		Class[] detailsActionClasses = null;
		int index = 17;
		int i = 0;
		boolean keystone = isKeystone();
		isNW742 = isNW742();
	
		// XXX here it would be nice to have dynamic added Classes
		if (keystone)
			index += 7;

		if (isNW742)	
			index++;

		detailsActionClasses = new Class[index];

		detailsActionClasses[i++] = LibraryMountAction.class;
		detailsActionClasses[i++] = LibraryUnmountAction.class;
		detailsActionClasses[i++] = LibraryLabelAction.class;
		detailsActionClasses[i++] = LibraryInventoryAction.class;
		detailsActionClasses[i++] = LibraryResetAction.class;
		detailsActionClasses[i++] = LibraryDepositAction.class;
		detailsActionClasses[i++] = LibraryWithdrawAction.class;
		detailsActionClasses[i++] = LibrarySTLAddAction.class;
		detailsActionClasses[i++] = LibrarySTLRemoveAction.class;
		detailsActionClasses[i++] = LibrarySTLReleaseAction.class;
		detailsActionClasses[i++] = LibraryLoadNoMountAction.class;
		detailsActionClasses[i++] = LibraryNodeShowSaveSetsAction.class;
		detailsActionClasses[i++] = LibraryNodeChgModeAction.class;
		detailsActionClasses[i++] = LibraryNodeRecycAction.class;
		detailsActionClasses[i++] = LibraryNodeRemoveAction.class;
		detailsActionClasses[i++] = RapResourcePropertiesAction.class;
		detailsActionClasses[i++] = DevicesNWUtil.EnableAction.class;

		if (keystone) {
			detailsActionClasses[i++] = DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class;
			detailsActionClasses[i++] = DevicesCnfNWServerActions.ScanServerAction.class;
			detailsActionClasses[i++] = DevicesCnfNWServerActions.ConfigureServerAction.class;
			detailsActionClasses[i++] = LibraryNodeSupplyInputProxyAction.class;
			detailsActionClasses[i++] = LibraryNodeStopOperationAction.class;
			detailsActionClasses[i++] = LibraryNodeOperationDetailsAction.class;
			detailsActionClasses[i++] = LibrarySTLDepositAction.class;
		}

		if (isNW742) {
			detailsActionClasses[i++] = LibraryNodeVolumeSetFlagAction.class;
		}

		return detailsActionClasses;
	}

	/**
	 * Chooses which detail actions start enabled. An enabled library gets label, inventory, reset
	 * and one deposit action, plus the add and remove actions when libraryType is 2, 3 or 4. When
	 * isKeystone() is true, the reconfigure action is added for an enabled library, and the scan
	 * and configure server actions are always added. The array size starts from 8, drops by 4 (and
	 * 1 more with isKeystone()) for a disabled library, and rises by 2 for types 2, 3 and 4.
	 */
	public BasicAction[] detailsActionsToEnable() {

		BasicAction[] baseActions = null;
		int actionCount = 8;

		boolean keystone = isKeystone();
		boolean disabledLibrary = 
			!DevicesNWNavigationNode.isEnabled(getNodeData().getAttrList());
		int i = 0;

		if (disabledLibrary) {
			actionCount -= 4;
			if (keystone)
				actionCount--;
		} else {
			// count stl specific commands again
			if (libraryType == 3 || libraryType == 2 || libraryType == 4) {
				actionCount += 2;
			}
		}

		baseActions = new BasicAction[actionCount];

		if (!disabledLibrary) {
			RootNavigationNode rootNode = getRootNode();
	
			baseActions[i++] = rootNode.getDetailsActionForNode(
			getClass(), LibraryLabelAction.class);
	
			baseActions[i++] = rootNode.getDetailsActionForNode(
				getClass(), LibraryInventoryAction.class);
	
			baseActions[i++] = rootNode.getDetailsActionForNode(
				getClass(), LibraryResetAction.class);
	
			// Type 2 libraries get the volume-based deposit action in place of the slot-based one;
			// both share the same menu and popup positions.
			if (libraryType == 2) {
				baseActions[i++] = rootNode.getDetailsActionForNode(
					getClass(), LibrarySTLDepositAction.class);
			} else {	
				baseActions[i++] = rootNode.getDetailsActionForNode(
					getClass(), LibraryDepositAction.class);
			}

			if (libraryType == 3 || libraryType == 2 || libraryType == 4) {
				baseActions[i++] = rootNode.getDetailsActionForNode(
					getClass(), LibrarySTLAddAction.class);
				baseActions[i++] = rootNode.getDetailsActionForNode(
					getClass(), LibrarySTLRemoveAction.class);
			}
		}

		if (keystone) {	

			if (!disabledLibrary) {
				baseActions[i++] = getRootNode().getDetailsActionForNode(
					getClass(), DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class);
			}

			baseActions[i++] = getRootNode().getDetailsActionForNode(
				getClass(), DevicesCnfNWServerActions.ScanServerAction.class);

			baseActions[i++] = getRootNode().getDetailsActionForNode(
				getClass(), DevicesCnfNWServerActions.ConfigureServerAction.class);
		}

		return baseActions;
	}

	/**
	 * Picks the panel meta by type and isKeystone(). Type 3 maps to library_sm, types 2 and 4 to
	 * library_stl and anything else to library_scsi, each with a _p73 suffix when isKeystone() is
	 * false; a non-keystone type 4 library, for instance, loads library_stl_p73. The three table
	 * titles are then patched with the server name and getDetailsTitle(), giving a slot table
	 * title ending in "server1 - Library: jb1 - Slot data" for server server1 and library jb1.
	 */
	public GtObject getDetailsMetaInfo() throws Exception {

		// The type is fetched only while it is still 0, so a server reply of 0, or a failed query,
		// leads to a fresh query on every call.
		if (libraryType == 0)
			libraryType = getLibraryType();

		String libraryMetaName = "library_scsi";

		if (isKeystone()) {

			if (libraryType == 3) 
				libraryMetaName = "library_sm";
			else if (libraryType == 2 || libraryType == 4)
				libraryMetaName = "library_stl";

		} else {

			if (libraryType == 3) 
				libraryMetaName = "library_sm_p73";
			else if (libraryType == 2 || libraryType == 4)
				libraryMetaName = "library_stl_p73";
			else
				libraryMetaName = "library_scsi_p73";

		}

		GtObject inst = Util.getGuiMetaObject(
			DevicesNWLibraryNode.class,
			"/oily/nwadmin/meta", 
			libraryMetaName);

		String mainTitle1 = Rebrand.convert(NetWorkerConstants.GTV_NSRTYPE_NSR) + " " + getServerName() + " - ";
	
		Util.patchTableTitle(
			inst, 
			"device_data", 
			mainTitle1 
			+ getDetailsTitle() 
			+ " - "
			+ I18N.JI18N(67096, "Device Data")); 

		Util.patchTableTitle(
			inst, 	
			"nsr_opstat", 
			mainTitle1 
			+ getDetailsTitle() 
			+ " - "
			+ I18N.JI18N(67097, "Operation State"));

		Util.patchTableTitle(
			inst, 	
			"slot_data", 
			mainTitle1 
			+ getDetailsTitle() 
			+ " - "
			+ I18N.JI18N(67098, "Slot data"));

		return inst;
	}

	/**
	 * Refetches the library record and adds the panel's current nsr_opstat table to it, so the
	 * operation-state rows filled in by updateChanged go back into the panel along with the new
	 * record. Nothing is added when either the table or the record is null.
	 */
	public GtObject getDetailsInstanceObject() {

		libraryData = getLibraryData();
        GtAttr opStat = getPanel().getAttr("nsr_opstat");
		if (opStat != null && libraryData != null) {
			libraryData.addAttr(opStat);
		}
		return libraryData;
	}

	/**
	 * Asks the server for the library by server name and library name and keeps only the first
	 * object of the reply. A successful reply has its volume names decorated and becomes the node
	 * data. On any failure or an empty reply, the node data becomes an object with an empty
	 * attribute list, so later isEnabled checks on getNodeData() still find a list, and null is
	 * returned.
	 */
	public GtObject getLibraryData() {
		GtObject obj = null;
		try {
			GtObject inst = new GtObject();

			inst.addAttr(new GtAttr("server_name", new GtValue(getServer())));

			inst.addAttr(new GtAttr(
				"name", 
				new GtValue(libraryName)));

			GtObjectList result = getServiceProvider().sendMessage(
				"networker/get_library",
				inst, 
				"networker/get_library");

			if (result != null && result.size() > 0) {
				obj = result.objectAt(0);
			}

		} catch (Exception e) {
			// A disabled library shows up as an exception whose message contains "is disabled";
			// the dialog is shown only on the first such error until a different kind of failure
			// resets the flag.
			if (e.getMessage() != null && e.getMessage().indexOf("is disabled") != -1) {
				if (!disabled) {
					GwtDialog.exceptionDialog(
						getServiceProvider(), 
						e);
					disabled = true;
				} 
			} else {
				disabled = false;
			}
			obj = null;
		}		
		if (obj != null) {
			//Convert volume name
			obj = convertVolumeName(obj);
			setNodeData(obj);
		}
		else {
			// If not able to find library then Create an empty AL as node data. 
			GtObject  	tempObj = new GtObject();
			tempObj.addAttrList(new GtAttrList());
			setNodeData(tempObj);
		}

		return obj;
	}
	
	/* Convert Volume Name by adding status characters - (R), (W), etc. */
	private GtObjectList convertVolumeNameInObjectList(GtObjectList obl) {
		// Decorates each object of a polled reply in place; the do-while(false) block only lets
		// the empty check break out early, and a null or empty list comes back unchanged.
		do { 
			if(obl == null || obl.size() == 0)
				break;
			
			for(int i = 0; i < obl.size(); i++) {
				GtObject obj = obl.objectAt(i);
				obj = convertVolumeName(obj);
			}
		} while (false);		
		
		return obl;
	}
	
	/* Convert Volume Name by adding status characters appened - (R), (W), etc. */
	private GtObject convertVolumeName(GtObject obj) {
		// Changes the slot_data and device_data rows of one object in place and returns the same
		// object; a null object or a missing attribute list passes straight through.
		do { 
			if(obj == null || obj.getAttrList() == null)
				break;
			GtValueList sList = obj.getAttrList().getValueListForAttr("slot_data");
			if(sList != null && sList.size() > 0) {
				sList = addStatusToVolumeName(sList);
			}
			GtValueList dList = obj.getAttrList().getValueListForAttr("device_data");
			if(dList != null && dList.size() > 0) {
				dList = addStatusToVolumeName(dList);
			}
		} while (false);		
		
		return obj;
	}
	
	/* Add status characters to volume name: Appened - (R), (W), etc. */
	private  GtValueList addStatusToVolumeName(GtValueList dataList ) {
		GtAttrList vol;
		
		// For each row with a volume name other than the localized "<unlabeled>", this appends
		// "(R)" when read_only is true, or otherwise "(W)" when worm_volume is true, never both.
		// The endsWith checks keep a row that is converted again from gaining a second suffix, so
		// "VOL1(R)" stays "VOL1(R)". Rows are modified in place.
		for(int i = 0; i < dataList.size(); i++) {
			vol = dataList.valueAt(i).getAttrListValue();
			//Make sure volume has name
			if(vol.getSingleValueForAttr("volume_name") != null) {
				String name = vol.getSingleValueForAttr("volume_name").getStringValue();
				if(!name.equals(I18N.getLocalizedStringByEn("<unlabeled>"))) {
					String dispName = name;
					if(vol.getAttr("read_only") != null && vol.getAttr("read_only").getValueList().getFirstValue().getBooleanValue()) {
						if(!dispName.endsWith("(R)")) {
							dispName += "(R)";
						}
						vol.getSingleValueForAttr("volume_name").setStringValue(dispName);
					} else if(vol.getAttr("worm_volume") != null && vol.getSingleValueForAttr("worm_volume").getBooleanValue()) {
						if(!dispName.endsWith("(W)")) {
							dispName += "(W)";
						}
						vol.getSingleValueForAttr("volume_name").setStringValue(dispName);				
					}					
					//Set percent used fold and float value to make it percentage
					if(vol.getAttr("percent_used_X10_as_int") != null && vol.getAttr("percent_used_as_float") != null) {
						// The server sends percent used as tenths in an int, and dividing by 10
						// fills the float column, so 457 becomes 45.7. This runs only for labeled
						// rows that carry both attributes, and a failure is only logged.
						GtValue percentUsedInt = vol.getSingleValueForAttr("percent_used_X10_as_int"); 
						float percentUsedFloat;
						try {
							if(percentUsedInt != null) {
								percentUsedFloat = (float) percentUsedInt.getIntValue()/10;
								vol.getSingleValueForAttr("percent_used_as_float").setFloatValue((float)percentUsedFloat);
							}
						} catch(Exception ex) {
							Debug.println(ex);
						}
					}
				}
			}
		}
		
		return dataList;
	}

	/**
	 * Formats the localized "Library: {0}" pattern with the library name, for example "Library:
	 * jb1"; getDetailsMetaInfo puts it into each table title.
	 */
	public String getDetailsTitle() {
		Object[] arguments = { libraryName };
		String ret =
			GstMessageFormat.format(
				I18N.JI18N(17316, "Library: {0}"),
				arguments); 
		return ret;
	}

	/**
	 * Replaces the inherited new-resource action with the properties, delete and enable actions
	 * and four library operations, and adds reconfigure when isKeystone() is true. The array size
	 * leaves room for the seven appended classes (eight with reconfigure) only once a
	 * RapResourceNewAction entry has been dropped from the inherited list.
	 */
	public Class[] getNodeActionClasses() {
		int count = 6;
		int i = 0;
		int j = 0;
		boolean keystone = isKeystone();
	
		Class[] superClasses = super.getNodeActionClasses();

		if (keystone)
			count += 1;

		Class[] classes = new Class[superClasses.length + count];

		for (i = 0; i < superClasses.length; i++) {
			if (superClasses[i] != RapResourceNewAction.class)
				classes[j++] = superClasses[i];
		}

		classes[j++] =
			RapResourcePropertiesAction.RapResourcePropertiesActionFromParent.class;
		classes[j++] =
			RapResourceDeleteAction.RapResourceDeleteActionFromParent.class;
		classes[j++] = LibraryEnableAction.class;
		classes[j++] = LibraryLabelAction.class;
		classes[j++] = LibraryInventoryAction.class;
		classes[j++] = LibraryResetAction.class;

		// libraryType is still 0 here unless getDetailsMetaInfo has already run, so until then the
		// slot-based deposit action is the one listed.
		if (libraryType == 2)
			classes[j++] = LibrarySTLDepositAction.class;
		else 
			classes[j++] = LibraryDepositAction.class;

		if (keystone)
			classes[j++] = DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class;

		return classes;
	}

	/**
	 * Filters the inherited enabled actions. A disabled library drops label, inventory, reset and
	 * both deposit actions, and the reconfigure action survives only for an enabled library with
	 * isKeystone() true. The result array is sized as the inherited count plus 3, minus 4 when
	 * disabled or plus 1 when enabled with isKeystone(), and kept entries are packed from index 0.
	 */
	public BasicAction[] nodeActionsToEnable() {
		int i = 0;
		int j = 0;

		// get the base actions
		BasicAction[] baseActions = super.nodeActionsToEnable();

		boolean disabledLibrary = 
			!DevicesNWNavigationNode.isEnabled(getNodeData().getAttrList());
		boolean keystone = isKeystone();

		int actionCount = baseActions.length + 3;

		if (disabledLibrary)
			actionCount -= 4;
		else if (keystone)
			actionCount += 1;
		

		// end adjustments

		// Create an action classes array of the correct size.
		BasicAction[] actionList = new BasicAction[actionCount];

		for (i = 0; i < baseActions.length; i++) {

			// a disabled library keeps none of the library operations
			if (!disabledLibrary 
				|| !(
					baseActions[i] instanceof LibraryLabelAction
					|| baseActions[i] instanceof LibraryInventoryAction
					|| baseActions[i] instanceof LibraryResetAction
					|| baseActions[i] instanceof LibraryDepositAction 
					|| baseActions[i] instanceof LibrarySTLDepositAction)) {

				// reconfigure only for an enabled keystone library
				if ((!disabledLibrary && keystone)
					|| !(baseActions[i] instanceof 
					DevicesCnfNWLibraryActions.ReConfigureLibraryAction)) {

					actionList[j++] = baseActions[i];
				}
			}
		}

		return actionList;
	}

	/**
	 * Ignores the meta argument and passes metaSelected instead, so the result is read with the
	 * meta of the resource type that identifySelectedResource last chose.
	 */
	public void processResult(
		GtObject result,
		GtObject meta) throws Exception {

		super.processResult(result, metaSelected);
	}

	/**
	 * Works out which server resources the current selection stands for. Selected rows of the
	 * device table become device resources named by their device_name; otherwise the library
	 * itself is queried as the jukebox resource. It loads that type's meta into metaSelected,
	 * queries the resources, and fills resAttributes, attrNameSelected and attrResidSelected with
	 * one entry per result. Returns false when the meta cannot be read, and otherwise true only if
	 * the query returned rows; query errors appear in a dialog.
	 */
	public boolean identifySelectedResource() {

		GtAttr name = null;
		GtAttr selection = null;
		String objType = null;
		GtAttrList showList = null;

		// Cleared first, so a failed or empty query reports false rather than the previous
		// selection's identifiers.
		attrNameSelected = null; 
		attrResidSelected = null;

		selection = getPanel().getSelection("device_data");

		if (selection != null) {
			objType = "NSR device";

			GtValueList vl = selection.getValueList();
			name = new GtAttr("name", 6);

			for (int i = 0; i < vl.size(); i++)
				name.addValue(vl.valueAt(i).getAttrListValue().getSingleValueForAttr("device_name"));

		} else {
			objType = "NSR jukebox";
			name = new GtAttr("name", new GtValue(libraryName));	
		}

		// read the attribute meta for the show list
		try {
			// The meta decides which attributes the resource query shows; if it cannot be read,
			// the selection counts as unidentified.
			metaSelected = retrieveResourceMeta(
				false, 
				objType, 
				2, 
				null);

			showList = makeShowList(metaSelected);

		} catch (Exception e) {
			Debug.println(e);
			return false;
		}

		GtAttrList rapAttrs = new GtAttrList();
		rapAttrs.addAttr(name);

		try {
			GtObjectList rapResult = performRapQuery(
				objType,
				rapAttrs, 
				"networker/query_resources",
				showList);

			if (rapResult != null && rapResult.size() > 0) {
				resAttributes = new GtAttrList[rapResult.size()];
				attrNameSelected = new GtAttr[rapResult.size()];
				attrResidSelected = new GtAttr[rapResult.size()];

				for (int i = 0; i < rapResult.size(); i++) {
					resAttributes[i] = rapResult.objectAt(i).getAttrList(); 
					attrNameSelected[i] = resAttributes[i].getAttr("name");
					attrResidSelected[i] = resAttributes[i].getAttr(
						"resource identifier");
				}
			}
		} catch (Exception e) {
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		}
		
		return (attrResidSelected != null);
	}

	/**
	 * Builds the editor from a copy of metaSelected with its table display removed, and adds one
	 * instance holding the first queried resource's attributes to reInstance. With several
	 * selected devices, only the first is edited, and identifySelectedResource must have succeeded
	 * beforehand.
	 */
	public GtObject getResourceEditorMetaAndInstance(
		String operationMode, 
		GtObjectList reInstance) throws Exception {

		GtObject dialogMeta = metaSelected.makeCopy();
		GtObject reInstanceTemplateObj = null;

		Util.removeTableDisplayFromMeta(dialogMeta);
	
		reInstanceTemplateObj = new GtObject();
		reInstanceTemplateObj.addAttrList(resAttributes[0]);
		reInstance.addElement(reInstanceTemplateObj);

		return dialogMeta;
	}
		
	public boolean isFolder() {
		return false;
	}

	/**
	 * Only libraries for which isKeystone() holds can have child nodes.
	 */
	public boolean allowsChildren() {
		return isKeystone();
	}
	
	/**
	 * Rebuilds the children on each call: it looks up the configured library with this name
	 * through the parent folder's show list and turns the first match into child nodes. The cache
	 * is cleared first, so a failed lookup leaves it null. The parent must be a
	 * DevicesNWLibraryFolder.
	 */
	public NavigationNode[] buildChildren() {

		childrenCache = null;

		// A library for which isKeystone() is false returns null here without any server lookup.
		if (!isKeystone()) {
			return childrenCache;
		}
	
		DevicesNWLibraryFolder parent = (DevicesNWLibraryFolder) getParent();

		GtObjectList result = DevicesCnfNWStorageNode.getCnfdLibraryByName(
			libraryName,
			parent.getShowList(),
			getServiceProvider(), 
			getServer());

		if (result == null || result.size() == 0) {
			return childrenCache;
		}

		childrenCache = DevicesCnfNWLibraryNode.getLibraryChildren(
			result.objectAt(0),
			true, 
			getRootNode(),
			getServiceProvider(),
			getServer());

		return childrenCache;
	}

	/**
	 * Builds children on demand while the cache is null, so a library with no children is looked
	 * up again on every call.
	 */
	public boolean hasChildren() {
		if (childrenCache == null) {
			buildChildren();
		}

		return (childrenCache != null);
	}

	/**
	 * One "enabled" string per resource from the last identifySelectedResource, in the same order;
	 * null when nothing has been identified.
	 */
	public String[] getEnabled() {

		String[] enabled = null;

		if (resAttributes != null) {
			enabled = new String[resAttributes.length];

			for (int i = 0; i < resAttributes.length; i++) {
				enabled[i] = 
					resAttributes[i].getSingleValueForAttr("enabled").getStringValue();
			}
		}
		return enabled;
	}


	/**
	*     Name: LibraryEnableAction 
	*
	*      Use: END USER ACTION
	*/

	public static class LibraryEnableAction extends DevicesNWUtil.EnableAction {

		/**
		 * Flips the node's disabled flag before the superclass toggles the resource, and flips it
		 * back if the toggle reports failure, so the flag ends up matching the outcome.
		 */
		protected boolean toggleEnable() {

			DevicesNWLibraryNode selection =
				(DevicesNWLibraryNode) getSelection();
			
			selection.disabled = !selection.disabled;

			boolean retval = super.toggleEnable();

			if (!retval) {
				selection.disabled = !selection.disabled;
			}

			return retval;
		}
	}

	/* Need to set listener on volume name once node is selected & remove once node gets deselected */
	public void nodeSelected() {
		// Runs only when isKeystone() is true. It subscribes this node to the monitoring and
		// library_info notifications of the current server and starts a library_info poller for
		// this library; errors from starting or stopping the poller are swallowed without a
		// report.
		super.nodeSelected();
		if(this.isKeystone() == false) {
			return;
		}
		getServiceProvider().registerObserver("monitoring", getServiceProvider().getCurrentServer(), this);
		getServiceProvider().registerObserver("library_info",getServiceProvider().getCurrentServer(), this);
	    // A poller left from an earlier selection is stopped first, so reselecting the node does
	    // not start a second one alongside it.
	    if (libraryInfoService != null) {
	    	try {
	    		libraryInfoService.stop();
	    	} catch (Exception e) {}
	    }
	    libraryInfoService = new PollService(getServiceProvider(), "library_info", this.libraryName, "NetWorker", "library_info", getServiceProvider().getCurrentServer());
	    try {
	    	libraryInfoService.start();
	    } catch (Exception e) {}
	}

	/** Node had been de-selected */
	public void nodeDeselected(NavigationNode oldNode) {
		// Deselection releases the observers and the poller through nodeDestroyed, the same
		// cleanup used when the node is destroyed.
		super.nodeDeselected(oldNode);
		if(this.isKeystone() == false) {
			return;
		}
		
		nodeDestroyed();
	}

	/** Unregister monitoring service listener */
	public void nodeDestroyed() {
		// Mirrors nodeSelected by removing both observers and stopping the poller; the field is
		// set to null only if stop does not throw.
		if(this.isKeystone() == false) {
			return;
		}
		getServiceProvider().unregisterObserver("monitoring", getServiceProvider().getCurrentServer(), this);
		getServiceProvider().unregisterObserver("library_info",getServiceProvider().getCurrentServer(), this);
		if(libraryInfoService != null) {
			try {
				libraryInfoService.stop();
				libraryInfoService = null;
			} catch (Exception e) {}
		}
	}

	/**
	 * Receives the notifications registered in nodeSelected. A library_info reply gets its volume
	 * names decorated and then refreshes the device and slot tables. Any other notification
	 * refreshes the operation-state table with only the rows whose name equals this library's
	 * name. Null or empty replies are ignored.
	 */
	public void updateChanged(String observerName, Object object) {
		GtMessageResponse resp = (GtMessageResponse) object;

		if (resp == null || resp.responseData == null || resp.responseData.size() <= 0) {
			return;
		}
		if(observerName.equals("library_info")) {
			// Convert Volume name
			resp.responseData = convertVolumeNameInObjectList(resp.responseData);
			updateChangedAttr(resp.responseData, "device_data", "device_name", null, null);
			updateChangedAttr(resp.responseData, "slot_data", "slot_name", null, null);
		} else {

			// operation states of this library only
			updateChangedAttr(
				resp.responseData, 
				"nsr_opstat", 
				"id", 
				"name",
				libraryName);
		}
	}

	/* Replace the panel table attrName with the matching rows of the response, keeping the selection */
	private void updateChangedAttr(GtObjectList newList, String attrName, String selectionColumn, String filterAttr, String filterValue) {

		// Rebuilds one panel table from a notification. With a filter, every response object whose
		// data_type is attrName and whose filter attribute equals filterValue becomes one new row,
		// carrying the id from its meta attributes. Without a filter, the whole attrName table is
		// taken from the matching object, and the last match wins. When nothing matches, the table
		// is replaced by an empty one.
		GtAttr newAttr = null ;
		// Filter attr specified
		if(filterAttr != null)
			newAttr = new GtAttr(attrName, 9);		
		for ( int i = 0; i < newList.size(); i++ ) {
			GtAttrList al = newList.objectAt(i).getAttrList();
			GtAttrList mal = newList.objectAt(i).getMetaAttrList();
			// Each response object names its table in data_type, and objects for other tables are
			// skipped; every object must carry a data_type.
			String type = al.getSingleValueForAttr("data_type").getStringValue();
			if ( type.equals(attrName) ) {		

				String filter = null;
				// Match the filter value
				if(filterAttr != null) {
					filter = al.getSingleValueForAttr(filterAttr).getStringValue();
					if(! filterValue.equals(filter)) {
						continue;
					}
				}				

				//Add id attribute from meta attr list to attr list 
				if(filterAttr != null) {
					al.addAttr(mal.getAttr("id"));			
					newAttr.addValue(new GtValue(al));
				}
				else {

					newAttr = al.getAttr(attrName);
				}
			}
		}
		if(newAttr == null)
			newAttr = new GtAttr(attrName, 9);		

		// The selection is captured by its key column before the table is replaced and set again
		// afterwards, so the refresh reselects rows by key instead of dropping the user's
		// selection.
		GtAttr selection = getPanel().getTableSelection(attrName, selectionColumn);

		getPanel().setAttr(attrName, newAttr);

		if(selection != null) 
			getPanel().setSelection(attrName, selection);		

		getPanel().sortSelected(true );
	}

	/**
	 * Classifies the slot table selection. Any row whose has_volume is "Yes" gives
	 * SLOT_WITH_VOLUME_SELECTED; otherwise any row with a volume_name gives LOADED_SLOT_SELECTED;
	 * otherwise the result is BLANK_SLOT_SELECTED, and no selection gives NO_SELECTION. With two
	 * rows, one empty and one with has_volume "Yes", the result is SLOT_WITH_VOLUME_SELECTED.
	 */
	private int getSlotSelection() {

		GtAttr attr = getPanel().getSelection("slot_data");
		if (attr != null && attr.getValueList().size() != 0) {
			
			boolean foundName = false;
			boolean foundLoaded = false;
			GtValueList vl = attr.getValueList();

			for (int i = 0; i < vl.size(); i++) {
				if (vl.valueAt(i).getAttrListValue().getSingleValueForAttr("has_volume").getStringValue().equals("Yes")) {
					foundLoaded = true;
				}
				if (vl.valueAt(i).getAttrListValue().getSingleValueForAttr("volume_name") != null) {
					foundName = true;
				}
			}

			if (foundLoaded) {
				return SLOT_WITH_VOLUME_SELECTED;
			} else if (foundName) {
				return LOADED_SLOT_SELECTED;
			} else {
				return BLANK_SLOT_SELECTED;
			}
		} else {
			return NO_SELECTION;
		}
	}

	/**
	 * Listens to the device_data table: it enables actions on selection, answers drag and drop
	 * inquiries, and turns slots dropped on a device into a library operation.
	 */
	public class LibraryDeviceGtAction extends BasicGtAction {

		public LibraryDeviceGtAction() {
			super(null, "device_data");
		}

		public void gtActionPerformed (GtActionEvent e) {
			DevicesNWLibraryNode node = DevicesNWLibraryNode.this;

			if (e.getCommand().equals("selectionChanged")) {
			
				TableGtAttrDisplay panel = (TableGtAttrDisplay) e.getSource();
				int item_selected = panel.getSelectedRowCount();
	
				// The column chooser, and later the properties and enable actions, need at least
				// one selected row.
				node.getRootNode().getNodeActionForNode(
					node.getClass(), 
					TableGtAttrDisplay.ChooseColumnsAction.class).setEnabled(
						item_selected != 0);

				if (item_selected != 0) {
	
					// perform the table sign on after a selection change
					node.tableSignedOn((TableGtAttrDisplay) e.getSource());
				}

				// detail panel devices selected
				if (e.getName().equals("device_data")) {
					// Unmount needs a selected device row that holds a volume; the STL release
					// action is touched only for type 2 libraries.
					node.getRootNode().getDetailsActionForNode(
						node.getClass(), 
						LibraryUnmountAction.class).setEnabled(
							item_selected > 0 && isVolumeLoaded());
	
					if (libraryType == 2) {
						node.getRootNode().getDetailsActionForNode(
							node.getClass(), 
							LibrarySTLReleaseAction.class).setEnabled(
								item_selected != 0);
					}
				}
	
				// toolbar panel devices selected
				node.getRootNode().getDetailsActionForNode(
					node.getClass(), 
					RapResourcePropertiesAction.class).setEnabled(
						item_selected != 0);
	
				node.getRootNode().getDetailsActionForNode(
					node.getClass(), 
					DevicesNWUtil.EnableAction.class).setEnabled(
						item_selected != 0);

			// end panel select
			} else if (e.getCommand().equals("info_signed_on")) {

				if (e.getSource() instanceof TableGtAttrDisplay){
					node.tableSignedOn((TableGtAttrDisplay)e.getSource());
				}

			} else if (e.getCommand().equals("inquiry_allow_drag")) {

				// only rows with a loaded volume may be dragged
				boolean response = false;
				// The event source holds the dragged rows, and the data is an array parallel to
				// them. A row without a volume_name is marked -1 so it is left out of the drag,
				// and the drag is allowed if any row keeps its mark.
				GtAttr source = (GtAttr) e.getSource();

				int[] rowsAllowedDrag = (int[]) e.getData();

				if (source != null 
					&& source.getValueList() != null 
					&& source.getValueList().size() > 0) {

					for (int i = 0; i < source.getValueList().size(); i++) {

						GtAttrList table_entry = source.getValueList().valueAt(i).getAttrListValue();
						if (table_entry.getSingleValueForAttr("volume_name") != null) {
							response = true;
						} else {
							rowsAllowedDrag[i] = -1;
						}
					}
				}
				e.respond(new Boolean(response));

			} else if (e.getCommand().equals("inquiry_allow_drop")) {

				// only slots may be dropped on devices
				boolean response = false;
				// A drop is accepted only when the first transfer flavor carries rows from the
				// slot_data table.
				GTransferable xfr = null;

				try {

					// The first transfer flavor must hold the GTransferable; any exception leaves
					// xfr null, so the drop is refused.
					Transferable t = (Transferable) e.getData();
	
					if (t != null) {
						GTransferable.GDataFlavor[] transferFlavors = (GTransferable.GDataFlavor[]) t.getTransferDataFlavors();
						xfr = (GTransferable) t.getTransferData(transferFlavors[0]);
					}
				} catch (Exception ex) {
					Debug.println(ex);
				}

				response = (xfr != null && xfr.getTransferDataID().equals("slot_data"));
				e.respond(new Boolean(response));

			} else if (
				e.getCommand().equals("dropCopy")
				|| e.getCommand().equals("dropMove")) {

				// On a drop, the slot names of the dragged rows become the slot list for operation
				// code 1. When exactly one slot is dropped, the device names come from the first
				// row of the drop target; with several slots, no device list is sent.
				GTransferable xfr = null;
				try {
					Transferable t = (Transferable) e.getData();
	
					if (t != null) {
						GTransferable.GDataFlavor[] transferFlavors = (GTransferable.GDataFlavor[]) t.getTransferDataFlavors();
						xfr = (GTransferable) t.getTransferData(transferFlavors[0]);
					}
				} catch (Exception ex) {
					Debug.println(ex);
					return;
				}
	
				GtAttr  source = (GtAttr) xfr.copyTransferable();
				GtValueList slots = new GtValueList();
	
				for (int i = 0; i < source.getValueList().size(); i++){
					GtAttrList table_entry =
					source.getValueList().valueAt(i).getAttrListValue();
					slots.addValue(table_entry.getSingleValueForAttr("slot_name"));
				}
	
				GtValueList devices = null; 
				if(slots.size() == 1) {

					GtAttr dest = (GtAttr) e.getSource();

					if (dest != null &&
						dest.getValueList() != null &&
						dest.getValueList().size() > 0) {
	
						GtAttrList table_entry = dest.getValueList().valueAt(0).getAttrListValue();
						devices = table_entry.getValueListForAttr("device_name");
			 		}
			 	}
	
				// A stand-alone library action gets this node's service provider, server, library
				// name and node before doOperation runs; any error is shown in a dialog.
				DevicesNWLibraryAction action = new DevicesNWLibraryAction(
					null, null,
					null, null, 
					null);

				action.setServiceProvider(node.getServiceProvider());
				action.serverName = node.getServer();
				action.libraryName = node.libraryName;
				action.node = node;
	
				try {
					action.doOperation(
						1L,
						0L, devices, slots,
						null, null, null, null, null, null,
						false, false, false, null);
	
				} catch (Exception ex) {
					GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
				}
	
				return;
	
			} //if dropCopy or dropMove
		}

		// used for the jukebox unmount command enablement
		private boolean isVolumeLoaded() {
	
			// True when any selected device row has a volume_name; the loop stops at the first
			// such row.
			boolean volLoaded = false;	
	
			GtAttr attr = getPanel().getSelection("device_data");
	
			if (attr != null && attr.getValueList().size() > 0) {
			
				GtValueList vl = attr.getValueList();
	
				for (int i = 0; i < vl.size(); i++) {
					if (vl.valueAt(i).getAttrListValue().getSingleValueForAttr("volume_name") != null) {
						volLoaded = true;
						break;
					}
				}
			}
			return volLoaded;
		}
	}

	/**
	 * Listens to the slot_data table: it enables slot and volume actions from getSlotSelection,
	 * limits dragging to slots holding a volume, and turns devices dropped on a slot into a
	 * library operation.
	 */
	public class LibrarySlotGtAction extends BasicGtAction {

		public LibrarySlotGtAction() {
			super(null, "slot_data");
		}

		public void gtActionPerformed (GtActionEvent e) {
			DevicesNWLibraryNode node = DevicesNWLibraryNode.this;

			if (e.getCommand().equals("selectionChanged")) {

				int slotAction = node.getSlotSelection();

				node.getRootNode().getNodeActionForNode(
					node.getClass(),
					TableGtAttrDisplay.ChooseColumnsAction.class).setEnabled(
						slotAction != NO_SELECTION);

				if (slotAction != NO_SELECTION) {
					// signup
					node.tableSignedOn((TableGtAttrDisplay)e.getSource());
				}

				if (e.getName().equals("slot_data")) {
	
					// Withdraw needs a named or loaded volume (>= LOADED_SLOT_SELECTED), while
					// mount and load-without-mount need a slot whose has_volume is "Yes".
					node.getRootNode().getDetailsActionForNode(
						node.getClass(),
						LibraryWithdrawAction.class).setEnabled(
							slotAction >= LOADED_SLOT_SELECTED);

				// end panel select
				}

				node.getRootNode().getDetailsActionForNode(
					node.getClass(), 
					LibraryMountAction.class).setEnabled(
						slotAction == SLOT_WITH_VOLUME_SELECTED);

				node.getRootNode().getDetailsActionForNode(
					node.getClass(),
					LibraryLoadNoMountAction.class).setEnabled(
						slotAction == SLOT_WITH_VOLUME_SELECTED);

				// tool bar buttons
				byte[] volid = node.getVolumeIDFromSelVolume();

				// Volume actions need a volume_id on the first selected row and a selection state
				// of at least LOADED_SLOT_SELECTED; a missing id keeps all of them disabled.
				boolean volSelected = false;

				if (volid != null)
					volSelected = (slotAction >= LOADED_SLOT_SELECTED);

				node.getRootNode().getDetailsActionForNode(
					node.getClass(),
					LibraryNodeShowSaveSetsAction.class).setEnabled(volSelected);

				node.getRootNode().getDetailsActionForNode(
					node.getClass(),
					LibraryNodeChgModeAction.class).setEnabled(volSelected);

				// The flag action is touched only when isNW742 holds, matching its presence in
				// getDetailsActionClasses.
				if (isNW742)
					// this is for setting the volume flag
					node.getRootNode().getDetailsActionForNode(
						node.getClass(),
						LibraryNodeVolumeSetFlagAction.class).setEnabled(volSelected);

				node.getRootNode().getDetailsActionForNode(
					node.getClass(),
					LibraryNodeRecycAction.class).setEnabled(volSelected);

				node.getRootNode().getDetailsActionForNode(
					node.getClass(),
					LibraryNodeRemoveAction.class).setEnabled(volSelected);

			// end panel select	
			} else if (e.getCommand().equals("info_signed_on")) {
	
				if (e.getSource() instanceof TableGtAttrDisplay){
					node.tableSignedOn((TableGtAttrDisplay)e.getSource());
				}

			} else if (e.getCommand().equals("inquiry_allow_drag")) {

				// only slots holding a volume may be dragged
				boolean response = false;

				GtAttr source = (GtAttr) e.getSource(); 
				int[] rowsAllowedDrag = (int[]) e.getData();

				if (source != null 
					&& source.getValueList() != null 
					&& source.getValueList().size() > 0) {

					for(int i = 0; i < source.getValueList().size(); i++) {

						GtAttrList table_entry = source.getValueList().valueAt(i).getAttrListValue();

						// Here a row can be dragged when has_volume is "Yes", not when volume_name
						// exists as in the device table; other rows are marked -1.
						if (table_entry.getSingleValueForAttr("has_volume").getStringValue().equals("Yes")) {
							response = true;
						} else {
							rowsAllowedDrag[i] = -1;
						}
					}
				}

				e.respond(new Boolean(response));

			} else if (e.getCommand().equals("inquiry_allow_drop")) {

				// only devices may be dropped on slots
				boolean response = false;
				GTransferable xfr = null;

				try {
					Transferable t = (Transferable) e.getData();
	
					if (t != null) {
						GTransferable.GDataFlavor[] transferFlavors = (GTransferable.GDataFlavor[]) t.getTransferDataFlavors();
						xfr = (GTransferable) t.getTransferData(transferFlavors[0]);
					}
				} catch (Exception ex) {

					Debug.println(ex);
				}

				// Only device rows may be dropped on a slot.
				response = (xfr != null && xfr.getTransferDataID().equals("device_data") );
				e.respond(new Boolean(response));

	
			} else if (
				e.getCommand().equals("dropCopy")
				|| e.getCommand().equals("dropMove")) {

				// used too support drag / drop action on this object
	
				GTransferable xfr = null;

				try {
					Transferable t = (Transferable) e.getData();
	
					if (t != null) {
						GTransferable.GDataFlavor[] transferFlavors = (GTransferable.GDataFlavor[]) t.getTransferDataFlavors();
						xfr = (GTransferable) t.getTransferData(transferFlavors[0]);
					}
				} catch (Exception ex) {
	
					Debug.println(ex);
					return;
				}
	
				// The device names of the dropped rows go to operation code 2 with no slot list;
				// the target slot row is not read.
				GtAttr source = (GtAttr) xfr.copyTransferable();
				GtValueList devices = new GtValueList();
	
				for (int i = 0; i < source.getValueList().size(); i++){
					GtAttrList table_entry =
					source.getValueList().valueAt(i).getAttrListValue();
					devices.addValue(table_entry.getSingleValueForAttr("device_name"));
				}
	
				DevicesNWLibraryAction action = new DevicesNWLibraryAction(
					null, null,
					null, null, null);
	
				action.setServiceProvider(node.getServiceProvider());
				action.serverName = node.getServer();
				action.libraryName = node.libraryName;
				action.node = node;
	
				try {
					action.doOperation(
						2L,
						0L, devices, null, null,
						null, null, null, null, null,
						false, false, false, null); 

				} catch (Exception ex) {
					GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
				}
	
				return;
	
			} // if dropCopy or dropMove

		} // public void gtActionPerformed 
	}

	/**
	 * Reads one column from the first selected row of a table; returns null when the table has no
	 * selection or the row lacks that attribute.
	 */
	public GtValue getSelectedRowValueFromPanel(String tableName, String attrName) {
		
		GtValue value = null;
		GtAttr attr = getPanel().getSelection(tableName);
		if(attr != null) {
			GtAttrList attributes = attr.getValueList().valueAt(0).getAttrListValue(); 
			value = attributes.getSingleValueForAttr(attrName);
		}
		
		return value;
	}
	
	/**
	 * Listens to the nsr_opstat table and enables the supply-input, stop and details actions from
	 * the first selected operation row.
	 */
	public class LibraryOpsGtAction extends BasicGtAction {

		public LibraryOpsGtAction() {
			super(null, "nsr_opstat");
		}

		public void gtActionPerformed (GtActionEvent e) {

			DevicesNWLibraryNode node = DevicesNWLibraryNode.this;
			if (e.getCommand().equals("selectionChanged")) {
				
				TableGtAttrDisplay panel = (TableGtAttrDisplay) e.getSource();
				GtValue val;
				int item_selected = panel.getSelectedRowCount();

				node.getRootNode().getNodeActionForNode(
					node.getClass(),
					TableGtAttrDisplay.ChooseColumnsAction.class).setEnabled(
						item_selected != 0);

				// All three flags start off, so clearing the selection disables supply input and
				// stop.
				boolean user_input = false;
				boolean canBeStopped = false;
				String opSource = null;
				
				if (item_selected != 0) {
					// signup
					node.tableSignedOn((TableGtAttrDisplay)e.getSource());
					// determine if the operation still needs an operator
					// to supply some further input
					val = node.getSelectedRowValueFromPanel("nsr_opstat", "user_input");
					// Supply input is offered only while the row's user_input is true.
					if(val != null && val.getBooleanValue()) {
						user_input = true;
					}
				
					// determine if a Jukebox op was started from the console
					// not by a device driver and still could be stopped
					val = node.getSelectedRowValueFromPanel("nsr_opstat", "operation source");
					if(val != null) {
						opSource = val.getStringValue();
					}
		    			
		    		val = node.getSelectedRowValueFromPanel("nsr_opstat", "status");
		    		if(val != null) {
		    			String status = val.getStringValue(); 
	    				// Stop is offered only when opStatusCanBeStopped accepts the status and
	    				// the operation source is exactly "GUI jb op"; both conditions must hold.
	    				canBeStopped = ActivitiesNWOpStatusActions.opStatusCanBeStopped(status) && (opSource != null && opSource.equals("GUI jb op"));  
		    		}
				}
				node.getRootNode().getDetailsActionForNode(
					node.getClass(),
					LibraryNodeSupplyInputProxyAction.class).setEnabled(user_input);
				node.getRootNode().getDetailsActionForNode(
					node.getClass(),
					LibraryNodeStopOperationAction.class).setEnabled(canBeStopped);
				node.getRootNode().getDetailsActionForNode(
					node.getClass(),
					LibraryNodeOperationDetailsAction.class).setEnabled(item_selected != 0);
			// end panel select
			} else if (e.getCommand().equals("info_signed_on")) {
	
				if (e.getSource() instanceof TableGtAttrDisplay){
					node.tableSignedOn((TableGtAttrDisplay)e.getSource());
				}
			}
		}
	}

	/**
	 * Returns the first two values of the "physical slots" attribute of the last fetched record,
	 * or null when the attribute is absent. libraryData must have been loaded, and the list must
	 * hold at least two values.
	 */
	public String[] getPhysicalSlots() {
		String[] physicalSlots = null;
		GtValueList values = libraryData.getAttrList().getValueListForAttr("physical slots");
		if (values != null) {
			physicalSlots = new String[2];
			physicalSlots[0] = values.valueAt(0).getStringValue();
			physicalSlots[1] = values.valueAt(1).getStringValue();
		}
		return physicalSlots;
	}

	/**
	 * True only when "match bar code labels" is exactly "Yes" in the last fetched record.
	 */
	public boolean isBarcodeMatch() {
		GtValue value = libraryData.getAttrList().getSingleValueForAttr("match bar code labels");
		if (value != null && value.getStringValue().equals("Yes")) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Reports only whether the "STL device sharing" attribute is present, whatever its value.
	 */
	private boolean isDeviceSharing() {
		GtValue value = libraryData.getAttrList().getSingleValueForAttr("STL device sharing");
		if (value != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans the "jukebox features" values for "two_sided"; returns false when the attribute is
	 * missing.
	 */
	public boolean isTwoSided() {
		GtValueList vl = libraryData.getAttrList().getValueListForAttr("jukebox features");
		if (vl != null) {
			Enumeration values = vl.values();
			while (values.hasMoreElements()) {
				GtValue value = (GtValue) values.nextElement();
				if (value.getStringValue().equals("two_sided")) {
					return true;
				}
			}
		}
		return false;	
	}


	/**
	 * Refetches the library record on each call and returns its "devices" values, or null when the
	 * fetch failed.
	 */
	public GtValueList getDeviceList() {

		GtValueList deviceList = null;
			libraryData = getLibraryData();
		if(libraryData != null)	
			deviceList = libraryData.getAttrList().getValueListForAttr("devices");
		return deviceList;
	}

	/**
	 * Asks the server for the autochanger type, sending the node data's model attribute, or the
	 * whole last library record when no model is known, plus the server name; in the second case
	 * server_name is added to that record itself. Returns the reply's type value, or 0 when the
	 * reply is empty, lacks a type or fails, with failures shown in a dialog. The local variable
	 * shadows the field, so only getDetailsMetaInfo stores the result.
	 */
	public int getLibraryType() {

		int libraryType = 0;		

		try {
			GtObject query = new GtObject();
			GtAttrList al = getNodeData().getAttrList();
			GtAttr attr = null;
			if(al != null && (attr = al.getAttr("model")) != null)
				query.addAttr(attr);
			else
				query = libraryData; 
			query.addAttr(new GtAttr("server_name", new GtValue(getServer())));
			GtObjectList result =
			getServiceProvider().sendMessage(
				"networker/get_autochanger_type",
				query,
				"networker/get_autochanger_type");
			if (result != null && result.size() > 0) {
				GtObject data = result.objectAt(0);	
				GtValue value = data.getAttrList().getSingleValueForAttr("type");
				if (value != null) {
					libraryType = value.getIntValue();
				}
			}
		} catch (Exception e) {
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		}

		return libraryType;
	}

	public String getServerName() {
		return getServer();
	}

	/*
	*     Method: getVolumeNameFromSelVolume()
	*
	*       Use: used to get the volume name of the selected slot,
	*            without the (R) / (W) status suffix
	* 
	*     see: getVolumeLocFromSelVolume()
	*          getVolumeIDFromSelVolume()
	*          getVolumeModeFromSelVolume()
	* 
	*/

	public String getVolumeNameFromSelVolume() {
		// Returns the first selected slot's volume name without its status suffix. When read_only
		// or worm_volume is true, the last three characters are cut, so "VOL1(R)" becomes "VOL1";
		// this relies on addStatusToVolumeName having appended the suffix. Returns null when
		// nothing is selected or the row has no volume_name.
		String volumeName = null;
		boolean read_only = false;
		boolean worm_vol = false;

		GtValue found = null;
		GtAttrList al = null;

		GtAttr attr = getPanel().getSelection("slot_data");

		if (attr != null) {
			if ((al = attr.getValueList().valueAt(0).getAttrListValue()) != null){
					if ((found = al.getSingleValueForAttr("volume_name")) == null)
						return volumeName;
					volumeName = found.getStringValue();
					
					if ((found =
						al.getSingleValueForAttr("read_only")) != null)
					read_only = found.getBooleanValue();

					if ((found =
						al.getSingleValueForAttr("worm_volume")) != null)
					worm_vol = found.getBooleanValue();

					if (read_only || worm_vol)
						volumeName = volumeName.substring(0, volumeName.length()-3);
			}
		}
		return volumeName;
	}

	/**
	 * Opaque volume id of the first selected slot, or null when there is no selection or id;
	 * LibrarySlotGtAction uses its presence to enable volume actions.
	 */
	public byte[] getVolumeIDFromSelVolume() {

		byte[] volumeId = null;

		GtAttr attr = getPanel().getSelection("slot_data");
		if (attr != null) {
	
			GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
			GtValue found = al.getSingleValueForAttr("volume_id");
	
			if (found != null)
				volumeId = found.getOpaqueValue();
		}
		return volumeId;
	}

	/**
	 * True when the first selected slot's mode string ends in "man"; false for any other mode, a
	 * missing mode or no selection.
	 */
	public boolean getVolumeRecycFromSelVolume() {
		boolean recycMan = false;
		GtValue found = null;

		GtAttr attr = getPanel().getSelection("slot_data");

		if (attr != null) {
			GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
			if ((found = al.getSingleValueForAttr("mode")) != null) {
				String volumeMode = found.getStringValue();
				if (volumeMode.endsWith("man"))
					recycMan = true;
				else
					recycMan = false;
			}
		}
		return recycMan;
	}

	/**
	 * Reads volume_scan_needed from the first selected slot; false when the attribute or the
	 * selection is absent.
	 */
	public boolean isVolumeScanNeededFromSelVolume() {
		boolean scanNeeded = false;
		GtValue found = null;
	
		GtAttr attr = getPanel().getSelection("slot_data");
		if (attr != null) {
			GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
			if ((found = al.getSingleValueForAttr("volume_scan_needed")) != null) {
				scanNeeded = found.getBooleanValue();
			}
		}		
		return scanNeeded;
	}

	/**
	 * Raw mode string of the first selected slot, or null when either is missing.
	 */
	public String getVolumeModeFromSelVolume() {
	
		GtValue found = null;
		String volumeMode = null;

		GtAttr attr = getPanel().getSelection("slot_data");
		if (attr != null){
			GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
			if ((found = al.getSingleValueForAttr("mode")) != null)
				volumeMode = found.getStringValue();
		}
		return volumeMode;
	}

	/**
	 * This node keeps no volume location, so the result is null in every case.
	 */
	public String getVolumeLocFromSelVolume() {
		return null;
	}

	/**
	 * Volume operations act on a single slot, so more than one selected slot row raises
	 * UnsupportedSelectionException; a slot selection must exist.
	 */
	public void checkMultiSelect() throws BasicAction.UnsupportedSelectionException{
		GtValueList selection = getPanel().getSelection("slot_data").getValueList();
		if (selection.size() > 1)
			throw new BasicAction.UnsupportedSelectionException();
	}

	/**
	 * Redraws the details with a freshly fetched record. The selections of all three tables are
	 * read by key column first and set again afterwards, because displayObject replaces the table
	 * contents; the panel is then resorted and any error goes to a dialog.
	 */
	public void displayObject() {
		try {
			GtAttr deviceSelection = getTableSelection("device_data", "device_name");
			GtAttr slotSelection = getTableSelection("slot_data", "slot_name");
			GtAttr opsSelection = getTableSelection("nsr_opstat", "id");

			GtObject details = getDetailsInstanceObject();
			displayObject(details, null, null);

			// restore the table selection here
			getPanel().setSelection("device_data", deviceSelection);
			getPanel().setSelection("slot_data", slotSelection);
			getPanel().setSelection("nsr_opstat", opsSelection);
			getPanel().sortSelected(true);

		} catch (Exception e) {
			GwtDialog.exceptionDialog(
				getServiceProvider(), 
				e);
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibraryMountAction
	*
	*      Use:  NSRVAL_MNT
	*/

	public static class LibraryMountAction extends DevicesNWLibraryAction {

		/**
		 * Mount takes position 0 in the library operations submenu of the task menu and 10 in
		 * popup group 30; the later library actions follow in steps of one and ten.
		 */
		public LibraryMountAction() {
			super(
				NetWorkerConstants.NSRVAL_MNT,
				null,  
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						0L)),
				null,
				new MenuLocation(30L, 10L));
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibraryUnmountAction
	*
	*      Use:  NSRVAL_UNMNT
	*/

	public static class LibraryUnmountAction extends DevicesNWLibraryAction {
		
		/**
		 * Unmount follows mount at submenu position 1 and is enabled by the device table listener.
		 */
		public LibraryUnmountAction() {
			super(
				NetWorkerConstants.NSRVAL_UNMNT,
				null, 
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						1L)),
				null,
				new MenuLocation(30L, 20L));
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibraryLoadNoMountAction
	*
	*      Use:  NSRVAL_LD_NO_MNT
	*/

	public static class LibraryLoadNoMountAction extends DevicesNWLibraryAction {

		/**
		 * Load-without-mount takes submenu position 10 but comes last, at 110, in the popup group.
		 */
		public LibraryLoadNoMountAction() {
			super(
				NetWorkerConstants.NSRVAL_LD_NO_MNT,
				null,
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						10L)),
				null,
				new MenuLocation(30L, 110L));
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibraryLabelAction
	*
	*      Use:  NSRVAL_LBL
	*/

	public static class LibraryLabelAction extends DevicesNWLibrarySlotAction {
		
		/**
		 * Label, inventory, reset and deposit are slot-based actions that also appear among the
		 * node actions.
		 */
		public LibraryLabelAction() {
			super(NetWorkerConstants.NSRVAL_LBL,
				null,   
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						2L)),
				null,
				new MenuLocation(30L, 30L));
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibraryInventoryAction
	*
	*      Use:  NSRVAL_INVENTORY 
	*/

	public static class LibraryInventoryAction extends DevicesNWLibrarySlotAction {

		public LibraryInventoryAction() {
			super(NetWorkerConstants.NSRVAL_INVENTORY, 
				null, 
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						3L)),
				null,
				new MenuLocation(30L, 40L));
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibraryResetAction
	*
	*      Use:  NSRVAL_RESET
	*/

	public static class LibraryResetAction extends DevicesNWLibrarySlotAction {
		
		public LibraryResetAction() {
			super(NetWorkerConstants.NSRVAL_RESET,  
				null, 
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						4L)),
				null,
				new MenuLocation(30L, 50L));
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibraryDepositAction
	*
	*      Use:  NSRVAL_DEPOSIT
	*/

	public static class LibraryDepositAction extends DevicesNWLibrarySlotAction {

		/**
		 * Shares its menu and popup positions with LibrarySTLDepositAction; only one of the two is
		 * offered for a node, chosen by libraryType.
		 */
		public LibraryDepositAction() {
			super(NetWorkerConstants.NSRVAL_DEPOSIT,
				null, 
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK,
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						5L)),
				null,
				new MenuLocation(30L, 60L));
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibrarySTLDepositAction
	*
	*      Use:  NSRVAL_DEPOSIT
	*/

	public static class LibrarySTLDepositAction extends DevicesNWLibraryVolumeAction {

		/**
		 * The volume-based deposit offered for type 2 libraries, using the same operation constant
		 * as LibraryDepositAction.
		 */
		public LibrarySTLDepositAction() {
			super(
				NetWorkerConstants.NSRVAL_DEPOSIT, 
				null, 
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK,
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						5L)),
				null,
				new MenuLocation(30L, 60L));
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibraryWithdrawAction
	*
	*      Use:  GTV_EJECT_WITHDRAW
	*/

	public static class LibraryWithdrawAction extends DevicesNWLibrarySlotAction {
		
		/**
		 * Enabled from the slot table only when getSlotSelection reaches LOADED_SLOT_SELECTED.
		 */
		public LibraryWithdrawAction() {
			super(NetWorkerConstants.GTV_EJECT_WITHDRAW,
				null, 
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK,
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						6L)),
				null,
				new MenuLocation(30L, 70L));
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibrarySTLAddAction
	*
	*      Use:  NSRVAL_STL_ADD
	*/

	public static class LibrarySTLAddAction extends DevicesNWLibraryVolumeAction {
		
		/**
		 * Offered among the enabled details actions only for library types 2, 3 and 4, as is
		 * LibrarySTLRemoveAction.
		 */
		public LibrarySTLAddAction() {
			super(
				NetWorkerConstants.NSRVAL_STL_ADD,
				null,
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						7L)),
				null,
				new MenuLocation(30L, 80L));
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibrarySTLRemoveAction
	*
	*      Use:  NSRVAL_STL_REMOVE
	*/

	public static class LibrarySTLRemoveAction extends DevicesNWLibraryVolumeAction {
	
		public LibrarySTLRemoveAction() {
			super(
				NetWorkerConstants.NSRVAL_STL_REMOVE, 
				null, 
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK,
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						8L)),
				null,
				new MenuLocation(30L, 90L));
		}
	}

	/**
	*     Name: DevicesNWLibraryNode.LibrarySTLReleaseAction 
	*
	*      Use:  NSRVAL_STL_RELEASE
	*/

	public static class LibrarySTLReleaseAction extends DevicesNWLibrarySlotAction {

		/**
		 * Slot-based, but enabled from the device table and only for type 2 libraries.
		 */
		public LibrarySTLReleaseAction() {
			super(
				NetWorkerConstants.NSRVAL_STL_RELEASE,
				null, 
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK,
					30L, 
					20L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_LIBRARY_OPS, 
						30L, 
						9L)),
				null,
				new MenuLocation(30L, 100L));
		}
	}

	/*_____________________________________________________________________*/
	/* 
	*     Name: LibraryNodeShowSaveSetsAction 
	*
	*      Use: VolumeShowSaveSetsAction 
	*/

	public static class LibraryNodeShowSaveSetsAction extends VolumeShowSaveSetsAction {

		/**
		 * Volume actions sit in the volume operations submenu and in popup group 40; they are
		 * enabled only for a selected slot with a volume id.
		 */
		public LibraryNodeShowSaveSetsAction() {
			super(
				NetWorkerConstants.GTV_MENU_MEDIA_TASK_SHOW,
				null,
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					30L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_VOLUME_OPS, 
						30L, 
						0L)),
				null,
				new MenuLocation(
					40L, 
					10L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_VOLUME_OPS, 
						30L, 
						10L)));
		}

		public boolean hasEllipsis() {
			return true;
		}
	}

	/*
	*     Name: LibraryNodeChgModeAction 
	*
	*      Use: VolumeChgModeAction 
	*/

	public static class LibraryNodeChgModeAction extends VolumeChgModeAction {

		public LibraryNodeChgModeAction() {
			super(
				NetWorkerConstants.GTV_MENU_MEDIA_TASK_MODE,
				null,
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					30L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_VOLUME_OPS, 
						30L, 
						1L)),
				null,
				new MenuLocation(
					40L, 
					10L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_VOLUME_OPS, 
						30L, 
						20L)));
		}

		public boolean hasEllipsis() {
			return true;
		}
	}

	/*
	*     Name: LibraryNodeVolumeSetFlagAction 
	*
	*      Use: VolumeSetFlagAction 
	*/

	public static class LibraryNodeVolumeSetFlagAction extends VolumeSetFlagAction {
		
		/**
		 * Uses the same task submenu position 1 as LibraryNodeChgModeAction but its own popup
		 * position 30; listed only when isNW742 holds.
		 */
		public LibraryNodeVolumeSetFlagAction() {
			super(
				NetWorkerConstants.GTV_MENU_MEDIA_TASK_FALG_SCAN,
				null,
				new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 
				30L, 
				30L,
				new NamedMenuLocation(
					NetWorkerConstants.GTV_MENU_DEVICE_TASK_VOLUME_OPS, 
					30L, 
					1L)),
				null,
				new MenuLocation(40L, 
				10L,
				new NamedMenuLocation(
					NetWorkerConstants.GTV_MENU_DEVICE_TASK_VOLUME_OPS, 
					30L, 
					30L)));
			
		}
		
		public boolean hasEllipsis() {
			return true;
		}
	}

	/*
	*     Name: LibraryNodeRecycAction 
	*
	*      Use: VolumeRecycAction
	*/

	public static class LibraryNodeRecycAction extends VolumeRecycAction {

		public LibraryNodeRecycAction() {
			super(
				NetWorkerConstants.GTV_MENU_MEDIA_TASK_RECYC,
				null, 
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					30L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_VOLUME_OPS, 
						30L, 
						2L)),
				null,
				new MenuLocation(
					40L, 
					10L,
					new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_VOLUME_OPS, 30L, 40L)));
		}
	}

	/* 
	*     Name: LibraryNodeRemoveAction 
	*
	*      Use: VolumeRemoveAction 
	*/

	public static class LibraryNodeRemoveAction extends VolumeRemoveAction {

		/**
		 * Unlike the other volume actions, it lives in the File menu's delete entry and on the
		 * toolbar with the delete icon.
		 */
		public LibraryNodeRemoveAction() {
			super(
				GwtMenuConstants.GTV_MENU_FILE_DELETE, 
				"i_tool_delete_18", 
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_FILE, 
					10L, 
					30L),
				new ToolBarLocation(10L, 30L),
				new MenuLocation(
					40L, 
					10L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_VOLUME_OPS, 
						30L, 
						40L)));
		}
	}

	/* 
	*     Name: LibraryNodeSupplyInputProxyAction
	*
	*      Use: BasicAction 
	*/

	public static class LibraryNodeSupplyInputProxyAction extends BasicAction {

		/**
		 * The three operation-state actions sit in the library operations management submenu and
		 * popup group 50, and are enabled by LibraryOpsGtAction.
		 */
		public LibraryNodeSupplyInputProxyAction() {
			super(
				I18N.JI18N(17254, "Supply Input"),
				null, 
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					40L, 
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_MANAGE_LIB_OPS, 
						30L, 
						10L)), 
				null,
				new MenuLocation(
					50L, 
					10L,
					new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_MANAGE_LIB_OPS, 30L, 10L)));
		}

		public boolean hasEllipsis() {
			return true;		
		}

		/**
		 * Uses the first selected operation row: it rejects a multi-row selection, returns quietly
		 * when there is no prompt, and then opens the supply-input dialog with the prompt and
		 * operation instance.
		 */
		public void performAction(ActionEvent e) throws BasicAction.UnsupportedSelectionException {
			// get the node associated with this action

			DevicesNWLibraryNode node = (DevicesNWLibraryNode) getSelection();
			
			if (node == null) {
				return;
			}

			GtValueList selection = node.getPanel().getSelection("nsr_opstat").getValueList();
		
			if (selection.size() > 1) {
				throw new BasicAction.UnsupportedSelectionException();
			}

			GtAttr attr = node.getPanel().getSelection("nsr_opstat");
			
			if (attr == null)
				return;

			GtValue val = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("prompt");
			if(val == null)
				return;
			String prompt = val.getStringValue();
			if(prompt == null)
				return;
			val = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("operation instance");
			String instance = val.getStringValue();
			
			ActivitiesNWOpStatusActions.displayOpStatusSupplyInputDialog (prompt,
				instance, node.getServer(), node.getServiceProvider());
		}
	}

	/* 
	 *     Name: LibraryNodeStopOperationAction
	 *
	 *      Use: BasicAction 
	*/

	public static class LibraryNodeStopOperationAction extends BasicAction {

		public LibraryNodeStopOperationAction() {
			super(
				I18N.JI18N(17275, "Stop"),
				null,
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					40L, 
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_MANAGE_LIB_OPS, 
						30L, 
						20L)), 
				null,
				new MenuLocation(
					50L, 
					10L,
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_MANAGE_LIB_OPS, 
						30L, 
						20L)));
		}

		public void performAction(ActionEvent e)
			throws BasicAction.UnsupportedSelectionException {

			// get the node associated with this action
			DevicesNWLibraryNode node = (DevicesNWLibraryNode) getSelection();
	
			if (node == null) {
				return;
			}
			// Passes the selected operation's name, or null, to the operations dialog with the
			// "cancel_full" request.
			GtValue value = node.getSelectedRowValueFromPanel("nsr_opstat", "name"); 
			String name = null;
			if(value != null)
				name = value.getStringValue();
			ActivitiesNWOpStatusActions.displayOpStatusOperationsDialog(
				node,
				name,
				node.getServer(),
				"cancel_full");
		}
	}

	/* 
	*     Name: LibraryNodeOperationDetailsAction
	* 
	*      Use: BasicAction
	*/

	public static class LibraryNodeOperationDetailsAction 
		extends BasicAction
		implements GtActionListener {
	
		/**
		 * Details text of the last shown operation, kept so that the dialog's save button can
		 * write it out.
		 */
		String opStatusText = null;
		
		public LibraryNodeOperationDetailsAction() {
			super(
				I18N.JI18N(17278, "Show Details"),
				null,
				new NamedMenuLocation(
					GwtMenuConstants.GTV_MENU_TASK, 
					30L, 
					40L, 
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_MANAGE_LIB_OPS, 
						30L, 
						30L)), 
				null,
				new MenuLocation(
					50L, 
					10L, 
					new NamedMenuLocation(
						NetWorkerConstants.GTV_MENU_DEVICE_TASK_MANAGE_LIB_OPS, 
						30L, 
						30L)));
	
			// Starts enabled; LibraryOpsGtAction later enables it only while an operation row is
			// selected.
			setEnabled(true);
		}
	
		public boolean hasEllipsis() {
			return true;		
		}
		
		/**
		 * Loads the operation-state details meta and data for the selected row's operation
		 * instance, keeps the details text, and shows a dialog titled "<name> Details" with close
		 * and save buttons. No dialog opens when the row has no name, and any failure goes to an
		 * exception dialog.
		 */
		public void performAction(ActionEvent e)
			throws BasicAction.UnsupportedSelectionException {

			// get the node associated with this action
			DevicesNWLibraryNode node = (DevicesNWLibraryNode) getSelection();
	
			if (node == null) {
				return;
			}
	
			// Cleared first, so a failed load does not leave the previous operation's text for the
			// save button.
			opStatusText = null;
		
			try {
				// get meta information for panel and nodeData
				GtObject opStatusMeta = ActivitiesNWOpStatusActions.getOpStatusDetailsMeta();
				GtObject opStatusData;
		
				opStatusData = ActivitiesNWOpStatusActions.getOpStatusDetailsData(
					node,
					node.getServer(),
					node.getSelectedRowValueFromPanel("nsr_opstat", "operation instance"));
		
				// get opstat details
				opStatusText = 
					opStatusData.getAttrList().getSingleValueForAttr("details").getStringValue();
		
				// show details
				
				String opstat = null;
				GtValue value = node.getSelectedRowValueFromPanel("nsr_opstat", "name");
				if(value != null) {
					opstat = value.getStringValue();
					
					String[] openButton = {
						GwtDialog.CLOSE_BUTTON,
						ActivitiesNWOpStatusActions.SAVE_BUTTON
					};
				
					String[] closeButton = {
						GwtDialog.CLOSE_BUTTON
					};
					
					Object[] arguments = { opstat };
					String titleString = 
						GstMessageFormat.format(
							I18N.JI18N(17280, "{0} Details"),
							arguments);
			
					// This action is passed as the dialog's listener, so its button presses arrive
					// in gtActionPerformed.
					GwtDialog opStatusDetailsDialog = new GwtDialog(
						node.getServiceProvider(),
						titleString, 
						false, 
						null,  
						openButton, 
						closeButton, 
						null,
						GwtDialog.CLOSE_BUTTON, 
						this,
						opStatusMeta, 
						opStatusData);
						
					opStatusDetailsDialog.show();
				}
	
	
			// display any exceptions that may occur
			} catch (Exception exception) {
				GwtDialog.exceptionDialog(node.getServiceProvider(), exception);
			}
		
		}
	
		/**
		 * On the save command, writes the kept details text through the archive-request helper,
		 * parented to the service provider's window; the service provider must be a
		 * GwtDialog.ModalDialogHack.
		 */
		public void gtActionPerformed(GtActionEvent e) {
			String command = e.getCommand();
			
			if(command.equals(ActivitiesNWArchiveReqActions.SAVE_BUTTON)) {
				DevicesNWLibraryNode node = (DevicesNWLibraryNode) getSelection();
			
				if(node == null) {
					return;
				}
				Component hwnd = 
					((GwtDialog.ModalDialogHack) node.getServiceProvider()).getParentWindow();
				ActivitiesNWArchiveReqActions.saveArcReqDetails(
					this.opStatusText,
					hwnd);
			
			}
		}
	}
}
