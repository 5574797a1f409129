/*
 * Drives a wizard page that collects the storage processor address, the credentials and the mirror
 * type for a snapshot backup, checks them with the remote agent and saves them on the shared
 * snapConfig. On its first showing, preProcessPage asks the agent whether a security file exists
 * and which frame addresses it knows, fills the address and mirror-type combo boxes, and locks the
 * credential fields when the file exists. processPage copies each edited field into the instance
 * fields and toggles Next. postProcessPage sends an update-credentials message and stores the
 * values only on a true reply. getPageAttrs turns the stored values into application information
 * entries.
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
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.util.Vector;

public class ClientConfigClariionMirrorPolicy extends
		ClientConfigCommonPage {

	/**
	 * Mirror type chosen in the combo box; preProcessPage falls back to the copy-on-write label
	 * when it is null, and postProcessPage saves it to snapConfig after a successful check.
	 */
	String selectedmirrortype = null;
	/**
	 * True until preProcessPage has filled the combo boxes once, so later visits keep what the
	 * user entered and do not repeat the setup.
	 */
	boolean firstRun = true;
	/**
	 * Frame address objects from the agent's reply in getClarUserdata; fetchClarIPlist reads the
	 * frame ip value of each one.
	 */
	GtObjectList clarIPList = null;
	/**
	 * Set on every preProcessPage from the agent's security file check; when true, the username
	 * and password are neither required for Next nor sent.
	 */
	boolean isUserdatapresent = false;
	boolean isdeleteselected = false;
	/**
	 * Remembers the last Next state, so preProcessPage disables Next on arrival only when the page
	 * was not already complete.
	 */
	boolean isenablenext = false;
	/**
	 * Labels offered in the mirror type combo box; the chosen label is stored as is and later
	 * written out as the snap subtype value.
	 */
	String[] PreDefinedClarmirrorpolicy = {
			"Copy on Write (SnapView COW/Snapshot)",
			"Mirror (SnapView Clone)",
			"VNX-SNAP (VNX Snapshot)" };
	/**
	 * Distinct frame addresses shown in the address combo box, in display order; postProcessPage
	 * puts a newly validated address at the front.
	 */
	Vector<String> clarIPListCombobox = new Vector<String>();
	/**
	 * Values typed into the page, captured from dataChanged events in processPage.
	 */
	String clarusername = null, clarpassword = null, selectedClarIP = null;
	String[] clarIPListString = null;
	GtObjectList ifSecFileExists = null;
	GtObjectList frameIpList = null;
	/**
	 * Set by fetchClarIPlist when the combo list ends up non-empty.
	 */
	boolean isIPListhasElements = false;

	public ClientConfigClariionMirrorPolicy(ClientConfigWizard configWizard) {
		super(configWizard);
	}

	@Override
	public boolean init(GtObject obj) {
		// Only caches the client resource on snapConfig; the page's own fields are filled later in
		// preProcessPage.
		configWizard.snapConfig.cacheClientResource(obj);
		return true;
	}

	@Override
	public boolean preProcessPage(GtActionEvent e) {

		// Select a default mirror type.
		if (null == selectedmirrortype) {
			selectedmirrortype = "Copy on Write (SnapView COW/Snapshot)";
		}
		// disable next button on initial page load as well; it is enabled
		// once the required values are available.
		if (!isenablenext) {
			configWizard.disableNext();
		}

		// Runs on every showing, so each visit sends a security file query to the remote agent and
		// refreshes clarIPList.
		isUserdatapresent = getClarUserdata();
		if (firstRun) {

			if (fetchClarIPlist()) {
				// fetchClarIPlist returns true only for a non-empty list, so firstElement has an
				// element to return here.
				selectedClarIP = clarIPListCombobox.firstElement();
				clarIPListString = clarIPListCombobox
						.toArray(new String[clarIPListCombobox.size()]);
				configWizard.snapConfig.updateValuesForComboBox(configWizard
						.getWizard(),
						"wizard_base.ps_clariion_storage_processor_ipaddress",
						clarIPListString);
			}
			// An existing security file supplies the credentials, so both fields are made
			// read-only and an info note on the page explains why.
			if (isUserdatapresent) {

				configWizard.snapConfig.enableDisableComponent(configWizard
						.getWizard(),
						"wizard_base.ps_clariion_storage_processor_username",
						false);
				configWizard.snapConfig.enableDisableComponent(configWizard
						.getWizard(),
						"wizard_base.ps_clariion_storage_processor_password",
						false);
				Object[] arguments = { configWizard.getClientName() };
				String msg = GstMessageFormat
						.format(I18N
								.JI18N(
										100704,
										"Username and password cannot be entered since the CLARiiON security file "
												+ "already exists on {0}.\n"
												+ "If you want to enter a new username and password here, delete this security file "
												+ "then rerun this Wizard."), arguments);
				GtAttr attr = new GtAttr("text", new GtValue(msg));
				GtAttrList al = new GtAttrList();
				al.addAttr(attr);
				al.addAttr(new GtAttr("icon_name", new GtValue(
						"i_pri6_info_16")));

				configWizard.getWizard().getPanel().updateMeta(
						new GtAttr("wizard_base.ps_clariion_comment",
								new GtValue(al)));

				// Prefers the address currently in the combo box over the first list entry, as
				// long as it is non-empty.
				if (isIPListhasElements) {
					// TRY TO FIND THE VALUE SET BY THE USER
					// IF THE USER HAS ENTERED SOME VALUE MANUALLY GET IT AND
					// SET TO selectedClarIP
					GtValue selectedClarValue = configWizard.snapConfig
							.getValueTrim(configWizard.getWizard(),
									"wizard_base.ps_clariion_storage_processor_ipaddress");
					if (null != selectedClarValue
							&& selectedClarValue.getLength() > 0)
						selectedClarIP = selectedClarValue.toString();
				}
			}
			configWizard.snapConfig.updateValuesForComboBox(configWizard
					.getWizard(), "wizard_base.ps_clariion_mirror_type",
					PreDefinedClarmirrorpolicy);
			// MUST INITIALIZE THE MIRROR TYPE WITH THE VALUE RETRIEVED FROM CS
			// IF IT IS MODIFY.
			if (!configWizard.isCreate()) {
				// In modify mode the mirror type stored for the client replaces the default,
				// falling back to copy-on-write when none is stored.
				GtAttrList al = new GtAttrList();
				GtAttr attr = null;
				selectedmirrortype = configWizard.snapConfig
						.getClarMirrorTypeModify();
				if (null == selectedmirrortype) {
					selectedmirrortype = "Copy on Write (SnapView COW/Snapshot)";
				}
				attr = new GtAttr("ps_clariion_mirror_type", new GtValue(
						selectedmirrortype));
				al.add(attr);
				attr = new GtAttr("wizard_base", new GtValue(al));
				configWizard.getWizard().getPanel().setAttr(
						"wizard_base.ps_clariion_mirror_type", attr);
			}
			firstRun = false;
		}
		if ((isUserdatapresent
				&& (null != selectedClarIP && !selectedClarIP.isEmpty()))
				|| (((null != selectedmirrortype && !selectedmirrortype
						.isEmpty())
						&& (null != clarpassword && !clarpassword.isEmpty()))
						&& (null != clarusername && !clarusername.isEmpty()) && (null != selectedClarIP && !selectedClarIP
						.isEmpty()))) {
			isenablenext = true;
			configWizard.enableNext();
		} else {
			isenablenext = false;
			configWizard.disableNext();
		}

		return true;
	}

	@Override
	public boolean processPage(GtActionEvent e) {

		GwtWizard wizard = configWizard.getWizard();

		boolean makeCurrentPage = false;
		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		// Returns early unless the mirror page is current, which leaves Next enabled by the two
		// lines above.
		if (wizard.getCurrentPage() != wizard
				.getPageIndex("page_ps_clariion_mirror"))
			return true;

		// A combo selection changes the mirror type; typing in the address, username or password
		// field arrives as dataChanged with the new text in getData.
		if (e.getCommand().equals("selectionChanged")) {
			if (e.getName().equals("wizard_base.ps_clariion_mirror_type")) {
				selectedmirrortype = e.getData().toString();
				makeCurrentPage = true;
			}
		} else if (e.getCommand().equals("dataChanged")) {

			if (e
					.getName()
					.equals(
							"wizard_base.ps_clariion_storage_processor_ipaddress")) {
				selectedClarIP = e.getData().toString();
				makeCurrentPage = true;
			} else if (e
					.getName()
					.equals(
							"wizard_base.ps_clariion_storage_processor_username")) {
				clarusername = e.getData().toString();
				makeCurrentPage = true;
			} else if (e
					.getName()
					.equals(
							"wizard_base.ps_clariion_storage_processor_password")) {
				clarpassword = e.getData().toString();
				makeCurrentPage = true;
			}

		}

		// An edit clears the sidebar links when the furthest page reached is some page other than
		// this one.
		if (makeCurrentPage == true
				&& wizard.getFurthestPage() != wizard
						.getPageIndex("page_ps_clariion_mirror")) {
			configWizard.clearSidebarHyperLinks();
		}

		// IF ALL THE VALUES ARE TYPED ONLY ENABLE NEXT
		// OTHERWISE DISABLE NEXT.
		// DISABLE NEXT IF ANY ONE OF THE FIELD IS EMPTY
		if ((!isUserdatapresent || (null == selectedClarIP || selectedClarIP
						.isEmpty()))
				&& (null == selectedmirrortype || selectedmirrortype.isEmpty()
						|| null == clarpassword || clarpassword.isEmpty()
						|| null == clarusername || clarusername.isEmpty() || null == selectedClarIP || selectedClarIP
						.isEmpty())) {
			// This condition is the negation of the enable test in preProcessPage: Next stays
			// disabled when the security-file path is not met and any of the four manual values is
			// null or empty.
			isenablenext = false;
			configWizard.disableNext();
		} else {
			isenablenext = true;
			configWizard.enableNext();
		}

		return true;
	}

	/**
	 * Returns false and shows a validation dialog when the address check or the agent call fails.
	 * Only a reply whose update clar creds value reads true stores the address and mirror type on
	 * snapConfig.
	 */
	@Override
	public boolean postProcessPage(GtActionEvent e) {

		StringBuffer dialogContent = new StringBuffer();
		boolean validate = true;

		GtObject query = new GtObject();
		GtObjectList res = null;

		Vector<String> types = new Vector<String>();

		// the storage processor address must be a single host or IP address
		if (!configWizard.snapConfig.isIpAddress(selectedClarIP)) {
			dialogContent
					.append("Please enter a single valid hostname or IP address. Multiple values are not allowed.");
			validate = false;
		}

		if (validate) {

			query.addAttr(new GtAttr("message type",
					new GtValue("update clar creds")));
			query.addAttr(new GtAttr("nsr_server", new GtValue(configWizard
					.getConfigServer())));
			query.addAttr(new GtAttr("frame ip", new GtValue(selectedClarIP)));
			// Credentials are sent only when no security file exists; otherwise the agent gets
			// just the server and the frame address.
			if (!isUserdatapresent) {
				query.addAttr(new GtAttr("username", new GtValue(clarusername)));
				query.addAttr(new GtAttr("password", new GtValue(clarpassword)));

				// mark the password attribute for encryption
				GtAttr pswdMetaAttr = new GtAttr("password", 6);
				query = configWizard.setEncrAttr(query,
						new GtAttrList(pswdMetaAttr));

				configWizard.snapConfig.setClarUserName(clarusername);
				configWizard.snapConfig.setClarPassword(clarpassword);
			}
			types.addElement("update clar creds");
			try {
				// Any exception becomes dialog text, so the failure is reported here and does not
				// propagate.
				res = configWizard.sendFSPSRemoteAgentMessage(query, types);

			} catch (Exception ex) {
				ex.printStackTrace();
				dialogContent.append(ex.getMessage());
				validate = false;
			}
			query = null;
			if (validate && null != res && !res.isEmpty()) {

				GtObjectList clarValidate = configWizard.snapConfig
						.processResponse(res, "update clar creds");
				// Only the first object of the processed reply is read; true in any letter case
				// counts as success.
				validate = (clarValidate.objectAt(0).getAttrList()
						.getSingleValueForAttr("update clar creds").toString()
						.compareToIgnoreCase("true") == 0 ? true : false);
				if (!validate) {
					dialogContent
							.append("Could not connect to clariion using specified details");
				} else {

					if (null != selectedClarIP && !selectedClarIP.isEmpty()) {
						// A validated address that is not yet in the list goes to the front, and
						// the combo box is rebuilt from the vector.
						if (!clarIPListCombobox.contains(selectedClarIP)) {
							clarIPListCombobox.insertElementAt(selectedClarIP,
									0);
							clarIPListString = clarIPListCombobox
									.toArray(new String[clarIPListCombobox
											.size()]);
							configWizard.snapConfig
									.updateValuesForComboBox(
											configWizard.getWizard(),
											"wizard_base.ps_clariion_storage_processor_ipaddress",
											clarIPListString);
						}
					}

					configWizard.snapConfig.setSelectedClarIP(selectedClarIP);

					configWizard.snapConfig
							.setClarMirrorType(selectedmirrortype);

				}
			} else if (validate) {
				// A null or empty reply after a send that did not throw is treated as a failed
				// connection.
				validate = false;
				dialogContent
						.append("Could not connect to clariion using specified details");
			}
		}

		// The dialog appears only when there is text; each failure path above appends some.
		if (!validate && dialogContent.length() > 0) {

			String title = I18N.JI18N(100019, "Validation error");
			GwtDialog dialog = new GwtDialog(
					configWizard.getServiceProvider(), title, true,
					dialogContent.toString());
			dialog.show();

		}
		return validate;
	}

	@Override
	public boolean getUserConfirmation() {
		return true;
	}

	@Override
	public String getReviewContents() {

		StringBuffer results = new StringBuffer();
		addReviewItem(results, I18N.JI18N(92474, "Mirror Type"),
				configWizard.snapConfig.getClarMirrorType());

		return results.toString();
	}

	@Override
	public GtAttrList getPageAttrs() {

		// Builds the application information attribute from the values saved on snapConfig; for
		// mirror type M and address A it holds EMCCLAR_SNAP_SUBTYPE=M, FRAME_IP=A and
		// NSR_DATA_MOVER= followed by the data mover.
		GtAttrList al = new GtAttrList();
		GtValueList appInfoList = new GtValueList();

		String snapSubType = "EMCCLAR_SNAP_SUBTYPE="
				+ configWizard.snapConfig.getClarMirrorType();
		String clarFrameIp = "FRAME_IP="
				+ configWizard.snapConfig.getSelectedClarIP();
		appInfoList.add(new GtValue(snapSubType));
		appInfoList.add(new GtValue(clarFrameIp));

		String dataMover = "NSR_DATA_MOVER="
				+ configWizard.snapConfig.getDatamover();
		appInfoList.add(new GtValue(dataMover));

		if (appInfoList.size() > 0) {

			GtAttr newAppAttr = new GtAttr("application information");
			newAppAttr.addValueList(appInfoList);
			al.addAttr(newAppAttr);
		}

		return al;
	}

	/**
	 * Merges the frame addresses from the last agent reply into the combo list, skipping empty
	 * values and duplicates, and returns whether the list has any entry.
	 */
	private boolean fetchClarIPlist() {

		isIPListhasElements = false;

		if (!configWizard.isCreate()) {
			selectedClarIP = configWizard.snapConfig.getSelectedClarIP();

		}

		if (null != clarIPList)
		for (GtObject objectp : clarIPList) {
			String clarIP = objectp.getAttrList().getSingleValueForAttr(
					"frame ip").getStringValue();
			if (null != clarIP && !clarIP.isEmpty()) {
				if (!clarIPListCombobox.contains(clarIP)) {
					if (!configWizard.isCreate()) {

						if (null != selectedClarIP && !selectedClarIP.isEmpty()) {
							if (clarIP.contains(selectedClarIP)) {
								selectedClarIP = clarIP;
								continue;
							}
						}
					}
					clarIPListCombobox.add(clarIP);
				}
			}
		}

		// IN MODIFY MODE PUT THE SELECTED CLAR IP FIRST
		if (!configWizard.isCreate()) {
			if (null != selectedClarIP && !selectedClarIP.isEmpty()) {
				// Index 0 makes the combo box show the client's current address first.
				clarIPListCombobox.add(0, selectedClarIP);
			}
		}

		if (null != clarIPListCombobox && !clarIPListCombobox.isEmpty())
			isIPListhasElements = true;

		return isIPListhasElements;

	}

	/**
	 * Asks the remote agent whether the security file exists and which frame addresses it knows,
	 * storing the addresses in clarIPList. Returns the file flag, or false after an error dialog
	 * if the call throws.
	 */
	private boolean getClarUserdata() {
		GtObject query = new GtObject();
		query.addAttr(new GtAttr("message type", new GtValue(
				"security file exists")));
		query.addAttr(new GtAttr("nsr_server", new GtValue(configWizard
				.getConfigServer())));
		GtObjectList res = null;

		Vector<String> types = new Vector<String>();
		types.addElement("security file exists");
		types.addElement("frame ip");
		try {
			res = configWizard.sendFSPSRemoteAgentMessage(query, types);

		} catch (Exception ex) {
			ex.printStackTrace();
			GwtDialog dialog = new GwtDialog(configWizard
					.getServiceProvider(), I18N.JI18N(92458,
					"Error checking security file"), true, Rebrand
					.convert(ex.getMessage()));
			dialog.show();
			return false;
		}

		query = null;
		ifSecFileExists = configWizard.snapConfig.processResponse(res,
				"security file exists");
		// The flag comes from the first processed object and counts as true for any letter case of
		// true.
		boolean secFile = (ifSecFileExists.objectAt(0).getAttrList()
				.getSingleValueForAttr("security file exists").toString()
				.compareToIgnoreCase("true") == 0 ? true : false);
		frameIpList = configWizard.snapConfig.processResponse(res, "frame ip");
		clarIPList = frameIpList;
		return secFile;
	}

}
