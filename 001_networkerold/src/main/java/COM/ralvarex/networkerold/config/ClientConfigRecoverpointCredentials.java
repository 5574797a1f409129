package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.util.I18N;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wizard page that collects the RecoverPoint appliance host name, credentials and replication
 * type. The credentials go to the client's lockbox, under the names the wizard and the snapshot
 * check read them from, and are taken back out when the wizard is cancelled.
 */
public class ClientConfigRecoverpointCredentials extends
		ClientConfigCommonPage {

	static final String PAGE_NAME = "page_ps_recoverpoint_credentials";
	static final String USERNAME = "wizard_base.ps_recoverpoint_username";
	static final String PASSWORD = "wizard_base.ps_recoverpoint_password";
	static final String HOSTNAME = "wizard_base.ps_recoverpoint_hostname";
	static final String REPLICATION_TYPE = "wizard_base.ps_recoverpoint_replication_type";

	/**
	 * Offered replication types. The first entry is the default whenever no type is chosen or
	 * stored.
	 */
	String[] PreDefinedRpReplicationTypes = { "CDP", "CRR" };

	boolean firstRun = true;
	String rpusername = null, rppassword = null, selectedRpHost = null;
	String selectedReplicationType = null;
	/**
	 * Lockbox secrets this wizard has written, with the value each held before (null when it did
	 * not exist), so a cancel can put the lockbox back as it was.
	 */
	Map<String, String> storedSecrets = new LinkedHashMap<String, String>();

	public ClientConfigRecoverpointCredentials(ClientConfigWizard configWizard) {
		super(configWizard);
	}

	@Override
	public boolean init(GtObject obj) {
		configWizard.snapConfig.cacheClientResource(obj);
		return true;
	}

	@Override
	public boolean preProcessPage(GtActionEvent e) {
		GwtWizard wizard = configWizard.getWizard();

		if (firstRun) {
			configWizard.snapConfig.updateValuesForComboBox(wizard,
					REPLICATION_TYPE, PreDefinedRpReplicationTypes);
			// In modify mode the fields start with the stored appliance, replication type and the
			// credentials the wizard read from the lockbox.
			if (!configWizard.isCreate()) {
				setField(HOSTNAME, configWizard.snapConfig.getSelectedRpIP());
				setField(USERNAME, configWizard.snapConfig.getRpUserName());
				setField(PASSWORD, configWizard.snapConfig.getRpPassword());
				selectedReplicationType = configWizard.snapConfig
						.getEmcRpMirrorTypeModify();
			}
			if (null == selectedReplicationType) {
				selectedReplicationType = PreDefinedRpReplicationTypes[0];
			}
			setField(REPLICATION_TYPE, selectedReplicationType);
			firstRun = false;
		}

		// The fields are read back from the panel, so values typed before leaving the page are
		// kept.
		selectedRpHost = getField(HOSTNAME, true);
		rpusername = getField(USERNAME, true);
		rppassword = getField(PASSWORD, false);
		String type = getField(REPLICATION_TYPE, true);
		if (null != type && !type.isEmpty()) {
			selectedReplicationType = type;
		}

		updateNextButton();
		return true;
	}

	@Override
	public boolean processPage(GtActionEvent e) {

		GwtWizard wizard = configWizard.getWizard();

		// The wizard passes its Cancel on whichever page is showing.
		if (e.getName().equals(GwtDialog.CANCEL_BUTTON)) {
			restoreLockbox();
			return true;
		}

		// Events that arrive while another page is showing are ignored here.
		if (wizard.getCurrentPage() != wizard.getPageIndex(PAGE_NAME))
			return true;

		boolean makeCurrentPage = false;
		if (e.getCommand().equals("selectionChanged")) {
			if (e.getName().equals(REPLICATION_TYPE)) {
				selectedReplicationType = e.getData().toString();
				makeCurrentPage = true;
			}
		} else if (e.getCommand().equals("dataChanged")) {
			if (e.getName().equals(HOSTNAME)) {
				selectedRpHost = e.getData().toString().trim();
				makeCurrentPage = true;
			} else if (e.getName().equals(USERNAME)) {
				rpusername = e.getData().toString().trim();
				makeCurrentPage = true;
			} else if (e.getName().equals(PASSWORD)) {
				rppassword = e.getData().toString();
				makeCurrentPage = true;
			}
		}

		// Editing a field when later pages have already been visited removes the sidebar links, so
		// those pages cannot be reached without revalidating.
		if (makeCurrentPage
				&& wizard.getFurthestPage() != wizard.getPageIndex(PAGE_NAME)) {
			configWizard.clearSidebarHyperLinks();
		}

		updateNextButton();
		return true;
	}

	@Override
	public boolean postProcessPage(GtActionEvent e) {

		// the appliance must be a single host or IP address
		if (!configWizard.snapConfig.isIpAddress(selectedRpHost)) {
			showValidationError("Please enter a single valid hostname or IP address. Multiple values are not allowed.");
			return false;
		}

		// The lockbox is named after the client, and the secrets after the appliance, for example
		// "RP_APPLIANCE_NAME_rp1_username" for appliance "rp1".
		String lockboxname = ((ClientConfigWizard81) configWizard)
				.getClientNameForHost(configWizard.getClientName());
		try {
			storeSecret(lockboxname, "RP_APPLIANCE_NAME_" + selectedRpHost
					+ "_username", rpusername);
			storeSecret(lockboxname, "RP_APPLIANCE_NAME_" + selectedRpHost
					+ "_password", rppassword);
		} catch (Exception ex) {
			ex.printStackTrace();
			showValidationError(ex.getMessage());
			return false;
		}

		configWizard.snapConfig.setSelectedRpIP(selectedRpHost);
		configWizard.snapConfig.setRpUserName(rpusername);
		configWizard.snapConfig.setRpPassword(rppassword);
		configWizard.snapConfig.setEmcRpMirrorType(selectedReplicationType);

		return true;
	}

	@Override
	public boolean getUserConfirmation() {
		return true;
	}

	@Override
	public String getReviewContents() {

		StringBuffer results = new StringBuffer();
		addReviewItem(results, I18N.JI18N(67439, "Hostname"),
				configWizard.snapConfig.getSelectedRpIP());
		addReviewItem(results, I18N.JI18N(61734, "Username"),
				configWizard.snapConfig.getRpUserName());
		addReviewItem(results, I18N.JI18N(92474, "Mirror Type"),
				configWizard.snapConfig.getEmcRpMirrorType());

		return results.toString();
	}

	@Override
	public GtAttrList getPageAttrs() {

		GtAttrList al = new GtAttrList();
		GtValueList appInfoList = new GtValueList();

		// Each entry is KEY=value. For example, replication type "CRR" gives
		// "NSR_SNAP_TECH=RP_CRR". The credentials stay in the lockbox and are not listed.
		appInfoList.add(new GtValue("NSR_SNAP_TECH="
				+ configWizard.snapConfig.getEmcRpMirrorType()));
		appInfoList.add(new GtValue("RP_APPLIANCE_NAME="
				+ configWizard.snapConfig.getSelectedRpIP()));
		appInfoList.add(new GtValue("NSR_DATA_MOVER="
				+ configWizard.snapConfig.getDatamover()));

		GtAttr newAppAttr = new GtAttr("application information");
		newAppAttr.addValueList(appInfoList);
		al.addAttr(newAppAttr);

		return al;
	}

	/**
	 * Next is enabled only when the host name, user name, password and replication type are all
	 * non-empty.
	 */
	private void updateNextButton() {
		if (null != selectedRpHost && !selectedRpHost.isEmpty()
				&& null != rpusername && !rpusername.isEmpty()
				&& null != rppassword && !rppassword.isEmpty()
				&& null != selectedReplicationType
				&& !selectedReplicationType.isEmpty()) {
			configWizard.enableNext();
		} else {
			configWizard.disableNext();
		}
	}

	/**
	 * Writes one secret, remembering the value it held before the first write by this wizard.
	 */
	private void storeSecret(String lockboxname, String name, String value)
			throws Exception {
		if (!storedSecrets.containsKey(name)) {
			String previous = null;
			try {
				GtValue val = configWizard.lockboxRetrieveSecret(lockboxname, name);
				if (null != val && val.getLength() > 0) {
					previous = val.getStringValue();
				}
			} catch (Exception ex) {
				// a secret that cannot be read is treated as absent
			}
			storedSecrets.put(name, previous);
		}
		configWizard.lockboxStoreSecret(lockboxname, name, value);
	}

	/**
	 * Puts back the secrets this wizard changed: a secret that existed gets its old value again,
	 * a new one is deleted.
	 */
	private void restoreLockbox() {
		if (storedSecrets.isEmpty()) {
			return;
		}
		String lockboxname = ((ClientConfigWizard81) configWizard)
				.getClientNameForHost(configWizard.getClientName());
		for (Map.Entry<String, String> secret : storedSecrets.entrySet()) {
			try {
				if (null != secret.getValue()) {
					configWizard.lockboxStoreSecret(lockboxname,
							secret.getKey(), secret.getValue());
				} else {
					configWizard.lockboxDeleteSecret(lockboxname,
							secret.getKey());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		storedSecrets.clear();
	}

	private void setField(String fullName, String value) {
		if (null != value) {
			configWizard.snapConfig.updateValue(configWizard.getWizard(),
					fullName, new GtValue(value));
		}
	}

	private String getField(String fullName, boolean trim) {
		GtValue val = trim ? configWizard.snapConfig.getValueTrim(
				configWizard.getWizard(), fullName) : configWizard.snapConfig
				.getValue(configWizard.getWizard(), fullName);
		return (null == val) ? null : val.getStringValue();
	}

	private void showValidationError(String message) {
		String title = I18N.JI18N(100019, "Validation error");
		GwtDialog dialog = new GwtDialog(configWizard.getServiceProvider(),
				title, true, message);
		dialog.show();
	}
}
