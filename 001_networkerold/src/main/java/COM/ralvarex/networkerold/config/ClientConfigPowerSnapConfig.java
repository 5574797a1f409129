/*
 * Holds the snapshot settings that a client-configuration wizard gathers, and provides helpers
 * that push choices, selections and flags into the wizard's panel widgets. Most members are plain
 * getters and setters. Some getters turn stored display labels into short codes, and the matching
 * "Modify" setters turn codes back into labels. The storage-node flow starts in handleModify,
 * which either lists the client's own storage nodes or asks the remote agent for data movers
 * through listDataMover. It then keeps the client's affinity through selectFirstAffinityinSNList,
 * which reads the resource stored by cacheClientResource, so that call must come first.
 * validateDatamover checks the chosen node with the agent before saving and adds a remote access
 * entry for it.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.devices.DevicesNWUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentConfigWizardInteractionApi;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.util.Collections;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Mutable per-wizard state with no synchronization; the wizard's own instance is reached elsewhere
 * as configWizard.snapConfig.
 */
public class ClientConfigPowerSnapConfig {

	/**
	 * Defaults to "symm-dmx" until setScmtype replaces it; no check is made on the new value.
	 */
	String scmtype = "symm-dmx"; // default
	/**
	 * Starts true and changes only through setSymmIsLocal.
	 */
	boolean symmIsLocal = true;
	/**
	 * Changed only by setIsSingleNode, which validateDatamover calls with the agent's
	 * "isSingleNode" answer.
	 */
	boolean isSingleNode = false;
	/*
	 * If cluster is in Single node mode or not
	 */

	// symm specific fields
	String symmMirrorType = "CLONE";

	/**
	 * Both fields hold the trimmed form from trimDatamover, so a stored value never carries the
	 * text from the first '(' onward.
	 */
	String datamover = null;
	String storageNode = null;

	// Clariion specific fields
	String clarMirrorType = "Copy on Write (SnapView COW/Snapshot)";
	String clarUserName  = null;
	String clarPassword  = null;
	String selectedClarIP = null;

	/**
	 * Whatever list the caller passes is stored as is; the getter returns that same reference.
	 */
	GtValueList saveSet = null;
	String emcRpMirrorType = "CDP";
	String rpUserName  = null;
	String rpPassword  = null;
	String selectedRpIP = null;

	/**
	 * Overwritten on each successful getRetainSnapshots read; it is not otherwise set, so read it
	 * through the getter.
	 */
	int retainSnapshots = 0;
	
	/**
	 * Both Modify fields start null and change only when their setters receive a code they
	 * recognize.
	 */
	String clarMirrorTypeModify;
	String emcRpMirrorTypeModify;
	String filesystemType = null;
	GtValueList origAppInfo = null;
	boolean isCreate = false;
	/**
	 * Cache of filtered agent objects for listDataMover. It stays null after a failed send, so the
	 * next call queries again; an empty but non-null result is kept and never re-queried.
	 */
	GtObjectList proxyIPList = null;
	/**
	 * Set only by the one-argument constructor; with the no-argument constructor,
	 * getRetainSnapshots fails inside its try block and returns 0.
	 */
	private RemoteAgentConfigWizardInteractionApi interaction = null;

	/**
	 * Set by cacheClientResource and read by getSelectedStorageNodeValues, which does not check it
	 * for null.
	 */
	private GtObject clientResourceCache;


	/**
	 * Matches one decimal octet from 0 to 255. For "256", no branch covers the last digit, so it
	 * fails; "007" passes through the optional leading 0 or 1.
	 */
	protected static String s_255 = "(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
	public static Pattern s_ipaddressQualifierRegex = Pattern.compile("^(?:" + s_255 + "\\.){3}" + s_255 + "$");
	
	/**
	 * Splits on the first dot: "host.example.com" gives group 1 "host" and group 2 "example.com".
	 * Group 1 may not contain a dot or whitespace.
	 */
	protected static Pattern s_fullQualifiedServerPathRegex = Pattern.compile("([\\S&&[^\\.]]+)\\.(\\S+)");

	// hostname pattern
	private static Pattern hostNameMatch = Pattern.compile("^(?:[a-zA-Z0-9](?:[a-zA-Z0-9\\-](?!\\.)){0,61}[a-zA-Z0-9]?\\.)*[a-zA-Z0-9](?:[a-zA-Z0-9\\-](?!$)){0,61}[a-zA-Z0-9]?$");


	
	/**
	 * Returns true for a dotted IPv4 address or for any string matching hostNameMatch, so a bare
	 * name such as "server1" also passes; "host_1" fails both patterns, and null gives false.
	 */
	public boolean isIpAddress(String clarUserNameErrorStr) {
		if (clarUserNameErrorStr == null)
			return false;

		// check if IPv4 address
		if (s_ipaddressQualifierRegex.matcher(clarUserNameErrorStr).matches()) {
			return true;
		} else {
			if (hostNameMatch.matcher(clarUserNameErrorStr).matches()){
				return true;
			}
		}

		return false;
	}

	// method to retrieve scm type
	public String getScmtype() {
		return scmtype;
	}
	// method to set scm type
	public void setScmtype(String scmtype) {
		this.scmtype = scmtype;
	}
	
	public String getFilesystemType() {
		return filesystemType;
	}
	
	public void setFilesystemType(String filesystemType) {
		this.filesystemType = filesystemType;
	}

	/**
	 * Reads the "Retain Snapshots" wizard attribute fresh through interaction on every call.
	 * Returns 0 when the attribute is absent or has no value list, or when any Error or Exception
	 * is thrown.
	 */
	public int getRetainSnapshots()
	{
		try{
			GtAttrList al = interaction.getWizardAttr("Retain Snapshots");
			if (al != null && al.size() > 0){
				if (((GtAttr)al.get(0)).getValueList() == null){
					return 0;
				}
				// The attribute is an enumeration, so only the first value of its list is read as
				// an int.
				GtValueList vl = ((GtAttr)al.get(0)).getValueList();

				// enum value, so take the first value from the list
				retainSnapshots = vl.getFirstValue().getIntValue();
				return retainSnapshots;
			}
		}
		catch (Error err) {
			err.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;		
	}
	
	/**
	 * Leaves interaction null; use the other constructor when getRetainSnapshots is needed.
	 */
	public ClientConfigPowerSnapConfig() {
		// nothing to do
	}

	public boolean isSymmIsLocal() {
		return symmIsLocal;
	}

	public void setSymmIsLocal(boolean symmIsLocal) {
		this.symmIsLocal = symmIsLocal;
	}

	public boolean getIsSingleNode() {
		return isSingleNode;
	}

	/**
	 * A null argument leaves the previous flag in place instead of resetting it to false.
	 */
	public void setIsSingleNode(GtValue isSingleNode) {
		if (isSingleNode !=null)
			this.isSingleNode = isSingleNode.getBooleanValue();
	}

	public String getSymmMirrorType() {
		return symmMirrorType;
	}

	public void setSymmMirrorType(String symmMirrorType) {
		this.symmMirrorType = symmMirrorType;
	}

	public String getSelectedRpIP() {
		return selectedRpIP;
	}

	public void setSelectedRpIP(String selectedRpIP) {

		this.selectedRpIP = selectedRpIP;
	}

	public String getRpUserName() {
		return rpUserName;
	}

	public void setRpUserName(String rpUserName) {
		this.rpUserName = rpUserName;
	}
	
	public String getRpPassword() {
		return rpPassword;
	}

	public void setRpPassword(String rpPassword) {
		this.rpPassword = rpPassword;
	}

	/**
	 * Maps the stored label to the code form, ignoring case: "crr" gives "RP_CRR" and the default
	 * "CDP" gives "RP_CDP". Any other value, null included, is returned unchanged.
	 */
	public String getEmcRpMirrorType() {
		if (null != emcRpMirrorType) {
			if (emcRpMirrorType.equalsIgnoreCase("CRR")) {
				return "RP_CRR";
			} else if (emcRpMirrorType.equalsIgnoreCase("CDP")) {
				return "RP_CDP";
			}
		}
		return emcRpMirrorType;
	}

	public void setEmcRpMirrorType(String emcRpMirrorType) {
		this.emcRpMirrorType = emcRpMirrorType;
	}

	/**
	 * Maps each of the three known labels to its short code, ignoring case; the default label
	 * yields "COW". Unknown labels and null pass through unchanged.
	 */
	public String getClarMirrorType() {
		if (null != clarMirrorType) {
			if (clarMirrorType.equalsIgnoreCase("Copy on Write (SnapView COW/Snapshot)")) {
				return "COW";
			} else if (clarMirrorType.equalsIgnoreCase("Mirror (SnapView Clone)")) {
				return "MIRROR";
			} else if (clarMirrorType.equalsIgnoreCase("VNX-SNAP (VNX Snapshot)")) {
				return "VNX-SNAP";
			}
		}
		return clarMirrorType;
	}

	public void setClarMirrorType(String clarMirrorType) {
		this.clarMirrorType = clarMirrorType;
	}

	public String getSelectedClarIP() {
		return selectedClarIP;
	}

	public void setSelectedClarIP(String selectedClarIP) {
		this.selectedClarIP = selectedClarIP;
	}

	public String getClarUserName() {
		return clarUserName;
	}

	public void setClarUserName(String clarUserName) {
		this.clarUserName = clarUserName;
	}

	public String getClarPassword() {
		return clarPassword;
	}

	public void setClarPassword(String clarPassword) {
		this.clarPassword = clarPassword;
	}

	public String getDatamover() {
		return datamover;
	}

	/**
	 * Stores only the part before the first '(' with surrounding spaces trimmed, so "nodeA (x)" is
	 * kept as "nodeA".
	 */
	public void setDatamover(String datamover) {
		this.datamover = trimDatamover(datamover);
	}
	
	public String getStorageNode() {
		return storageNode;
	}

	/**
	 * Uses the same trimming as setDatamover, so "nodeA (x)" is stored as "nodeA".
	 */
	public void setStorageNode(String storageNode) {
		this.storageNode =trimDatamover(storageNode);
	}

	
	public GtValueList getSaveSet() {
		return saveSet;
	}

	public void setSaveSet(GtValueList saveSet) {
		this.saveSet = saveSet;
	}

	public GtValueList getOrigAppInfo() {
		return origAppInfo;
	}

	public void setOrigAppInfo(GtValueList origAppInfo) {
		this.origAppInfo = origAppInfo;
	}

	/**
	 * The only way to set interaction; it is not checked for null.
	 */
	public ClientConfigPowerSnapConfig(
			RemoteAgentConfigWizardInteractionApi interaction) {
		this.interaction = interaction;
	}

	public GtAttrList listVisibilityObjects() throws Exception {
		return null;
	}

	/**
	 * Reverse of the mapping in getClarMirrorType, ignoring case: "mirror" stores the mirror
	 * label. A null or unrecognized code keeps the previous value, which starts as null.
	 */
	public void setClarMirrorTypeModify(String clarMirrorTypeModify) {
		if (null != clarMirrorTypeModify) {
			if (clarMirrorTypeModify.equalsIgnoreCase("COW")) {
				this.clarMirrorTypeModify = "Copy on Write (SnapView COW/Snapshot)";
			} else if (clarMirrorTypeModify.equalsIgnoreCase("MIRROR")) {
				this.clarMirrorTypeModify = "Mirror (SnapView Clone)";
			} else if (clarMirrorTypeModify.equalsIgnoreCase("VNX-SNAP")) {
				this.clarMirrorTypeModify = "VNX-SNAP (VNX Snapshot)";
			}
		}

	}

	public String getClarMirrorTypeModify() {
		return clarMirrorTypeModify;
	}

	/**
	 * Reverse of getEmcRpMirrorType: "RP_CRR" stores "CRR" and "RP_CDP" stores "CDP". Anything
	 * else leaves the field as it was.
	 */
	public void setEmcRpMirrorTypeModify(String emcRpMirrorTypeModify) {
		if (null != emcRpMirrorTypeModify) {
			if (emcRpMirrorTypeModify.equalsIgnoreCase("RP_CRR")) {
				this.emcRpMirrorTypeModify = "CRR";
			} else if (emcRpMirrorTypeModify.equalsIgnoreCase("RP_CDP")) {
				this.emcRpMirrorTypeModify = "CDP";
			}
		}
	}

	public String getEmcRpMirrorTypeModify() {
		return emcRpMirrorTypeModify;
	}

	/**
	 * Returns a new list holding only the objects whose "object_type" string equals objectType
	 * exactly, keeping their order. A null or empty type gives an empty list, and objects without
	 * an attribute list are skipped.
	 */
	protected GtObjectList processResponse(GtObjectList res, String objectType) {
		GtObjectList resprocess = new GtObjectList();
		GtObject obj = null;

		if (objectType == null || objectType.isEmpty()) {
			return resprocess;
		}
		/* keep only the objects of the requested type */
		if (null != res && !res.isEmpty()) {
			for (int i = 0; i < res.size(); i++) {
				obj = res.objectAt(i);
				GtAttrList al = obj.getAttrList();
				if (al == null) {
					continue;
				}
				GtValue val = al.getSingleValueForAttr("object_type");
				if (val != null && objectType.equals(val.getStringValue())) {
					resprocess.addElement(res.elementAt(i));
				}
			}
		}
		return resprocess;
	}

	/**
	 * Replaces the choices of the combo box named fullName with a "domain" attribute holding the
	 * values in array order. values must not be null; an empty array sends a domain with no
	 * values.
	 */
	public void updateValuesForComboBox(GwtWizard wizard, String fullName,
			String[] values) {
		GtAttr domain = new GtAttr("domain", 6);

		for (int i = 0; i < values.length; i++) {
			domain.addValue(new GtValue(values[i]));
		}

		GtAttrList al = new GtAttrList();
		al.addAttr(domain);
		wizard.getPanel().updateMeta(new GtAttr(fullName, new GtValue(al)));
	}

	/**
	 * Returns silently when any argument is null; otherwise selects the radio option named by
	 * selection.
	 */
	public void updateValuesForRadioPane(GwtWizard wizard, String fullName,
			String selection) {
		if (wizard == null || fullName == null || fullName.equals(null)
				|| selection == null || selection.equals(null))
			return;

		GtAttrList al = new GtAttrList();
		al.addAttr(new GtAttr("select", new GtValue(selection)));
		wizard.getPanel().updateMeta(new GtAttr(fullName, new GtValue(al)));
	}

	/**
	 * get value by full name
	 * 
	 * 
	 * @param fullName
	 * 
	 * @return GtValue
	 */
	public GtValue getValue(GwtWizard wizard, String fullName) {
		String shortName = null;
		GtValue val = null;

		// fullName must have exactly two dot-separated parts. "snap.datamover" looks up the panel
		// value under the short name "datamover", while "a.b.c" or "a" returns null. A null
		// fullName throws before the split.
		String[] namearry = fullName.split("\\.");

		if (namearry.length == 2) {
			shortName = namearry[1];

			val = wizard.getPanel().getValueForAttrInPanel(fullName, shortName);

		} else {

			return null;
		}
		return val;
	}

	/**
	 * get value by full name trimming whitespace from a string
	 * 
	 * 
	 * @param fullName
	 * 
	 * @return GtValue
	 */
	public GtValue getValueTrim(GwtWizard wizard, String fullName) {
		GtValue val = null;

		// Uses the same two-part name rule as getValue, so a bad name returns null.
		val = this.getValue(wizard, fullName);

		// Only values with type code 6 and a non-null string are trimmed, and the trim is set on
		// the returned GtValue object itself.
		if (val != null && val.getType() == 6) {
			String str = val.getStringValue();
			if (str != null)
				val.setStringValue(str.trim());
		}

		return val;
	}

	/**
	 * Disabling sends a "flags" attribute holding "ro"; enabling sends the same attribute with no
	 * values.
	 */
	public void enableDisableComponent(GwtWizard wizard, String fullname,
			boolean enable) {
		GtAttrList al = new GtAttrList();
		GtAttr attr = new GtAttr("flags", 6);
		if (!enable) {
			attr.addValue(new GtValue("ro"));
		}
		al.addAttr(attr);
		wizard.getPanel().updateMeta(new GtAttr(fullname, new GtValue(al)));
	}

	/**
	 * update single value
	 * 
	 * @param wizard
	 *            , fullName, value
	 * @return void
	 */
	public void updateValue(GwtWizard wizard, String fullName, GtValue value) {

		String wizName = null;
		String shortName = null;
		GtValue used_value = null;

		// Any null argument makes the call a silent no-op.
		if (fullName == null || wizard == null || value == null) {
			return;
		}

		// A type-6 value with a null string is swapped for a new GtValue(""), so the panel gets an
		// empty string; the caller's object is left unchanged.
		used_value = value;

		/*
		 * Workaround so as not to treat an empty string value as null
		 */

		if (value.getType() == 6
				&& value.getStringValue() == null)
			used_value = new GtValue("");

		// Only "wizard.attr" names are applied; any other shape is ignored without notice.
		String[] namearry = fullName.split("\\.");

		if (namearry.length == 2) {
			wizName = namearry[0];
			shortName = namearry[1];

			// Builds an outer attribute named after the wizard part (type code 9) that wraps a
			// list with the short-named attribute. For "snap.x" this gives snap → [x = value].
			GtAttr attr1 = new GtAttr(wizName, 9);
			GtAttr attr2 = new GtAttr(shortName, used_value);
			attr1.addValue(new GtValue(new GtAttrList(attr2)));
			wizard.getPanel().setAttr(fullName, attr1);
		} else {

			return;
		}
	}

	/* listDataMover - Method to list Data Movers */

	/**
	 * listDataMover - Method to list Data Movers
	 * 
	 * @param ClientConfigWizard
	 * @param Combo
	 *            box field
	 * @param Combo
	 *            box field's long name
     * @param Storage Node warning field's long name
	 * @return selected first value which was selected at the list of the DataMovers
	 */
	String listDataMover(ClientConfigWizard configWizard, Vector<String> proxyListCombobox, String comboboxLongName, String commentLongName) {
		String[] proxyIPListString = null;
		String proxy = null;
		GtAttrList proxyData = null;
		GtAttr attr;
		String selectedproxyIP = null;
		
		// cache the proxyIPList
		if (null == proxyIPList) {
			// Queries the agent only while proxyIPList is null, naming the configured server in
			// "nsr_server" and accepting only "ps list datamovers" replies.
			GtObject query = new GtObject();
			query.addAttr(new GtAttr("message type",
					new GtValue("ps list datamovers")));
			query.addAttr(new GtAttr("nsr_server",
					new GtValue(configWizard.getConfigServer())));

			GtObjectList res = null;
			Vector<String> types = new Vector<String>();

			types.addElement("ps list datamovers");

			try {
				// A failed send shows an error dialog and leaves res null; the method goes on to
				// the warning branch below.
				res = configWizard.sendFSPSRemoteAgentMessage(query, types);
			} catch (Exception ex) {
				/* Connection failed */
				ex.printStackTrace();
				GwtDialog dialog = new GwtDialog(
						configWizard.getServiceProvider(),
						I18N.JI18N(92460, "Error listing eligible Storage Nodes"),
						true, Rebrand.convert(ex.getMessage()));
				dialog.show();
			}

			query = null;

			// If the send failed, res is null and nothing is cached, which leads to the warning
			// branch below.
			proxyIPList = (null != res) ? processResponse(res, "ps list datamovers") : null;
		}

		// Appends each non-empty "dmname" not yet in the caller's vector. Existing entries stay,
		// so the vector is both input and output.
		if (null != proxyIPList && !proxyIPList.isEmpty()) {
			// we have proxy data

			for (GtObject objectp : proxyIPList) {
				proxyData = objectp.getAttrList();
				proxy = proxyData.getSingleValueForAttr(
						"dmname")
						.getStringValue();
				if (null != proxy && !proxy.isEmpty()
						&& !proxyListCombobox.contains(proxy)) {
					proxyListCombobox.addElement(proxy);
				}
			}

		} else {
			/* No eligible data movers found */
			Object[] arguments = { configWizard.getClientName() };
			
			// The client name fills {0} in the warning, which goes to the comment widget together
			// with a warning icon.
			String resp = GstMessageFormat.format(I18N.JI18N(101814, "WARNING: No eligible Storage Nodes were found. More details can be found in nwsnap.raw on [{0}]\n\nWARNING: Backups of filesystems managed by Veritas Storage Foundation Volume Manager or Linux Logical\nVolume Manager are not supported when this client is used to mount a snapshot."), arguments);
			

			attr = new GtAttr("text", new GtValue(resp));
			GtAttrList al = new GtAttrList();
			al.addAttr(attr);
			al.addAttr(new GtAttr("icon_name", new GtValue("i_pri4_warning_16")));
			configWizard.getWizard().getPanel().updateMeta(new GtAttr(commentLongName, new GtValue(al)));
		}

		// set the value of dropdown with datamover values
		selectedproxyIP = null;
		// Republishes the whole vector, including entries the caller put there earlier, and
		// returns its first entry. An empty vector leaves the combo box untouched and returns
		// null.
		if (null != proxyListCombobox && !proxyListCombobox.isEmpty()) {

			proxyIPListString = proxyListCombobox.toArray(new String[proxyListCombobox.size()]);

			if (null != proxyIPListString && proxyIPListString.length > 0) {

				// update the values in combo box
				updateValuesForComboBox(configWizard.getWizard(), comboboxLongName, proxyIPListString);

				selectedproxyIP = proxyIPListString[0];
			}
		}

		return selectedproxyIP;
	}

	/* validateDatamover - Method to validate Data Mover */

	/**
	 * validateDatamover - Method to validate Data Movers while saving the
	 * configuration
	 * 
	 * @param ClientConfigWizard
	 * @param List
	 *            of Data movers of combo box(retain existing values)
	 * @param selected
	 *            Data mover value
	 * @param combo
	 *            box field's long name
	 * 
	 * @return true if successful else false
	 */
	boolean validateDatamover(ClientConfigWizard configWizard,
			Vector<String> proxyListCombobox, String selectedproxyIP,
			String combo, boolean deletedMounts, StringBuffer dialogContent) {
		// Validation steps: send the trimmed node name, stop with a dialog on failure, add the
		// node to the combo box if new, then make sure a remote access entry exists for it.
		// Returns false only when a dialog was shown.
		GtObject query = new GtObject();
		GtObjectList res = null;
		Vector<String> types = new Vector<String>();
		String title = "Validation error";

		GtObject obj = null;
		GtAttrList al = null;

		// Now validate the new DM
		query = new GtObject();

		query.addAttr(new GtAttr("message type", new GtValue(
				"ps validate datamover")));
		query.addAttr(new GtAttr("nsr_server",
				new GtValue(configWizard.getConfigServer())));
		/*
		 * Extract the proxy IP from the selected string
		 */
		/* Extract the IP address from the IP: NAME (SAN:SCSI) selected */
		int posOfBraces = selectedproxyIP.indexOf((int) '(');
		String datamover = null;
		// Same trimming as trimDatamover, but selectedproxyIP has no null check here and must be
		// non-null; "nodeA (x)" sends "nodeA".
		if (posOfBraces == -1)
			datamover = selectedproxyIP.substring(0, selectedproxyIP.length())
					.trim();
		else
			datamover = selectedproxyIP.substring(0, posOfBraces).trim();
		query.addAttr(new GtAttr("datamover",
				new GtValue(datamover)));
		/* Assign default values to response variables */
		res = null;
		types = new Vector<String>();
		types.addElement("valid datamover");
		types.addElement("isSingleNode");
		types.addElement("valid datamover error");

		// On an exception the message is appended to the caller's buffer, after a newline unless
		// deletedMounts is true, and shown in a dialog.
		try {
			res = configWizard.sendFSPSRemoteAgentMessage(query, types);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (!deletedMounts)
				dialogContent.append("\n");
			dialogContent.append(ex.getMessage());
			GwtDialog dialog = new GwtDialog(configWizard.getServiceProvider(),
					title, true, dialogContent.toString());
			/* Connection failed */
			dialog.show();
			return false;
		}
		// Reads only the first reply object. Only the exact string "false" counts as invalid; any
		// other value goes on as valid. isSingleNode is stored on configWizard.snapConfig.
		obj = res.objectAt(0);
		String isValidDm = obj.getAttrList()
				.getSingleValueForAttr("valid datamover")
				.getStringValue();
		configWizard.snapConfig.setIsSingleNode(obj.getAttrList()
				.getSingleValueForAttr("isSingleNode"));
		if (isValidDm.equals("false")) {

			GtValue error = obj
					.getAttrList()
					.getSingleValueForAttr(
							"valid datamover error");
			// dialogContent belongs to the caller and builds up text across calls; deletedMounts
			// controls whether a newline separates this message from earlier text.
			if (!deletedMounts)
				dialogContent.append("\n");
			// Uses the agent's error text when it is present and non-empty, and the built-in
			// explanation otherwise.
			if (null != error && error.getLength() > 0)
				dialogContent.append(error.getStringValue());
			else
				dialogContent
						.append("Invalid Storage Node. The selected Storage Node does not have the proper Snapshot Management binaries,\n"
								+ "or its OS type doesn't match the client's OS type. Please select another Storage Node or correct the problem");
			GwtDialog dialog = new GwtDialog(configWizard.getServiceProvider(),
					title, true, dialogContent.toString());
			dialog.show();
			return false;
		}
		// A newly validated node is put at index 0 so that it heads the republished combo box
		// list.
		if (!proxyListCombobox.contains(selectedproxyIP)) {
			proxyListCombobox.insertElementAt(selectedproxyIP, 0);

			// now update the UI
			String[] proxyIPListString = proxyListCombobox
					.toArray(new String[proxyListCombobox.size()]);
			/*
			 * Update the dummy meta with validated Data Mover
			 */
			configWizard.snapConfig.updateValuesForComboBox(
					configWizard.getWizard(), combo, proxyIPListString);
		}
		/*
		 * update the remote access attribute
		 */

		String userPrefix = null;
		// The prefix depends on the client type: "system@" for Windows clients and "root@"
		// otherwise.
		if (configWizard.isWinClient())
			userPrefix = "system@";
		else
			userPrefix = "root@";
		GtValueList remoteAccessOrigList = null;

		try {
			al = configWizard.getWizardAttr("remote access");
			if (al != null && al.size() > 0) {
				if (((GtAttr) al.get(0)).getValueList() == null) {
					// list is null
				} else {
					remoteAccessOrigList = ((GtAttr) al.get(0))
							.getValueList();
				}
			}
		}

		catch (Error err) {
			err.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Built from configWizard.snapConfig.getDatamover(), not from the local datamover above,
		// so setDatamover must already have run; "nodeA" on a non-Windows client gives
		// "root@nodeA".
		GtValue remoteAccessList = new GtValue(userPrefix
				+ configWizard.snapConfig.getDatamover());

		// Writes the attribute back only when it was missing or did not already contain the entry;
		// an existing entry causes no write.
		if (remoteAccessOrigList == null) {
			remoteAccessOrigList = new GtValueList();
			remoteAccessOrigList.add(remoteAccessList);
			GtAttr remoteAccessAttr = new GtAttr("remote access");
			remoteAccessAttr.addValueList(remoteAccessOrigList);
			configWizard.setWizardAttr(remoteAccessAttr);
		} else if (!remoteAccessOrigList.contains(remoteAccessList, true)) {
			remoteAccessOrigList.add(remoteAccessList);
			GtAttr remoteAccessAttr = new GtAttr("remote access");
			remoteAccessAttr.addValueList(remoteAccessOrigList);
			configWizard.setWizardAttr(remoteAccessAttr);
		}
		/* end update remote access */
		return true;
	}

	/**
	 * Returns the "storage nodes" values of the cached client resource, so cacheClientResource
	 * must be called first.
	 */
	protected GtValueList getSelectedStorageNodeValues(
			ClientConfigWizard configWizard) {
		GtValueList sn = new GtValueList();
		GtObject obj = null;
		obj = clientResourceCache;
		sn = obj.getAttrList().getValueListForAttr("storage nodes");
		return sn;
	}

	/**
	 * Returns comboBoxList[0] when there is no previous selection, so the array must then be
	 * non-empty. Otherwise it selects the first entry starting with the previous value and returns
	 * that previous value. Example: "nodeA" against ["nodeB", "nodeA (x)"] selects "nodeA (x)" and
	 * returns "nodeA".
	 */
	String retainSelection(ClientConfigWizard configWizard,
			String previousSelection, String[] comboBoxList, String longName,
			String shortName) {
		/* retain the selection */
		if (null != previousSelection) {
			for (String s : comboBoxList) {

				if (previousSelection.equalsIgnoreCase("nsrserverhost")
						&& (s.startsWith(configWizard.getSelectedNode()
								.getServer()))
						|| s.startsWith(previousSelection)) {
					/* now set selection */
					configWizard.getWizard()
							.getPanel()
							.setSelection(longName,
									new GtAttr(shortName, new GtValue(s)));
					return previousSelection;
				}
			}

			// With no match, the list is republished with a single-space entry at index 0 ahead of
			// the original entries, and null is returned.
			Vector<String> newProxyListCombobox = new Vector<String>();

			Collections.addAll(newProxyListCombobox, comboBoxList);

			newProxyListCombobox.add(0, " ");

			configWizard.snapConfig
					.updateValuesForComboBox(configWizard.getWizard(), longName,
							newProxyListCombobox
									.toArray(new String[newProxyListCombobox
											.size()]));

			/* the previous selection is not valid, so return null */

			return null;
		}

		return comboBoxList[0];
	}

	String selectFirstAffinityinSNList(ClientConfigWizard configWizard,
			String[] ComboBoxList, String longName, String shortName, String StorageNodeCommentLongName) {
		GtValueList affinityList;
		String selected = null;

		affinityList = configWizard.snapConfig
				.getSelectedStorageNodeValues(configWizard);

		/* now retain affinity if it is set */
		if (null != affinityList && !affinityList.isEmpty()) {
			// Only the first affinity entry is used, as a prefix for matching in retainSelection.
			String firstAffinity = affinityList.valueAt(0).toString();

			/* now retain the selection */
			selected = retainSelection(configWizard, firstAffinity,
					ComboBoxList, longName, shortName);
		}

		// Both an empty affinity list and a failed match lead here and post the
		// invalid-storage-node warning.
		if (null == selected) {
			// display message that affinity doesn't represent valid storage node
			Object[] arguments = {};
			String resp = GstMessageFormat
					.format(I18N.JI18N(100023, "WARNING: The NSR_DATA_MOVER attribute for this client resource is not a valid storage node."),
							arguments);
			GtAttr attr = new GtAttr("text", new GtValue(resp));
			GtAttrList al = new GtAttrList();
			al.addAttr(attr);
			al.addAttr(new GtAttr("icon_name", new GtValue("i_pri4_warning_16")));
			configWizard.getWizard().getPanel()
			.updateMeta(new GtAttr(StorageNodeCommentLongName, new GtValue(al)));
		}

		return selected;
	}

	/**
	 * Collects the "name" of each storage node for the selected node. An exception shows a dialog,
	 * and the names gathered up to then are returned.
	 */
	public GtValueList getStorageNodeList(ClientConfigWizard configWizard) {

		GtObjectList res = null;
		NetWorkerResourceNode node;
		GtValueList sn = new GtValueList();

		try {

			node = (NetWorkerResourceNode) configWizard.getSelectedNode();

			res = DevicesNWUtil.getSnodes(node);
			for (int i = 0; i < res.size(); i++) {
				GtObject obj = res.objectAt(i);
				GtValue name = obj.getAttrList().getSingleValueForAttr("name");
				sn.addValue(name);
			}

		} catch (Exception e) {
			GwtDialog.exceptionDialog(configWizard.getServiceProvider(), e);
		}

		return sn;
	}

	/**
	 * To refresh the Storage Node Drop Down.
	 *
	 * @param localMountCheckBoxLongName: checkbox name, to detect if it is local mount
	 * @param storageNodeDropDownLongName: Storage Node combo box name
	 * @param storageNodeDropDownShortName
	 * @param StorageNodeCommentLongName: Storage Node warning field's long name
	 * @param selectedStorageNodeCommon
	 * @param selectedproxyIPCommon
	 * @param proxyListComboboxCommon
	 * @param configWizard
	 *
	 * @return the selected Storage Node
	 */

	String handleModify(String localMountCheckBoxLongName,
			String storageNodeDropDownLongName,
			String storageNodeDropDownShortName,
			String StorageNodeCommentLongName, String selectedStorageNodeCommon,
			String selectedproxyIPCommon, Vector<String> proxyListComboboxCommon,
			ClientConfigWizard configWizard) {

		/* Modify use-case */
		/*
		 * Step 1: check Is Local Mount? checkbox Step 2: get the storage nodes
		 * for this host Step 3: Update SN dropdown with values from
		 * Step 2. Step 4: retain affinity and set it
		 */

		if (selectedproxyIPCommon.equalsIgnoreCase(configWizard.getClientName())) {
			// Step 1:
			GtValue val;

			// This branch runs when the selected proxy equals the client name, ignoring case,
			// which marks a local mount, so the checkbox is set.
			val = new GtValue(true);

			configWizard.getWizard()
					.getPanel()
					.setValueForAttrInPanel(localMountCheckBoxLongName, val);

			// Steps 2, 3:
			GtValueList snList = getStorageNodeList(configWizard);

			if (null != snList && !snList.isEmpty()) {

				// The storage-node values are joined and then split on commas, giving one combo
				// box entry per piece.
				String[] proxyIPListString = snList.valueListToString().split(
						",");

				if (null != proxyIPListString && proxyIPListString.length > 0) {

					// update the values in combo box
					updateValuesForComboBox(configWizard.getWizard(),
							storageNodeDropDownLongName, proxyIPListString);

					// step 4 - select first value as previously selected or
					// affinity
					selectedStorageNodeCommon = selectFirstAffinityinSNList(
							configWizard, proxyIPListString,
							storageNodeDropDownLongName,
							storageNodeDropDownShortName, StorageNodeCommentLongName);
				}
			}

		} else {
			// The returned first entry is ignored; listDataMover is called only to fill the shared
			// vector that the affinity step then searches.
			listDataMover(configWizard,
					proxyListComboboxCommon, storageNodeDropDownLongName,StorageNodeCommentLongName);

			// retain the affinity value
			selectedStorageNodeCommon = selectFirstAffinityinSNList(
					configWizard, proxyListComboboxCommon.toArray(new String[proxyListComboboxCommon.size()]),
					storageNodeDropDownLongName, storageNodeDropDownShortName, StorageNodeCommentLongName);

		}
		// When the local-mount branch finds no storage nodes, the value passed in is returned
		// unchanged.
		return selectedStorageNodeCommon;
	}

	// set the cache
	public void cacheClientResource(GtObject obj) {
		// Must be called before any path that reaches getSelectedStorageNodeValues.
		clientResourceCache = obj;
	}

	// get the cache
	public GtObject getCachedClientResource(GtObject obj) {
		return clientResourceCache;
	}

	/**
	 * Null or empty input is returned unchanged. Otherwise the text before the first '(' is kept
	 * and trimmed: " nodeA (x)" gives "nodeA", and "nodeA" stays "nodeA".
	 */
	public String trimDatamover(String selectedproxyIP){
		String datamover = null;
		if (null != selectedproxyIP && !selectedproxyIP.isEmpty()) {
			int posOfBraces = selectedproxyIP.indexOf((int) '(');
			if (posOfBraces == -1) 
				datamover = selectedproxyIP.substring(
						0, selectedproxyIP.length()).trim();
			else
				datamover = selectedproxyIP.substring(0,
						posOfBraces).trim();
			
			return datamover;
		}
		else {
			return selectedproxyIP;
		}
	}
}
