package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.I18N;

/**
 * Wizard page for choosing the client's backup type. It keeps the last selection in a nested
 * wizard_base/avail_app_data/avail_app attribute so it can be put back when the page is shown
 * again for the same client.
 */
public class ClientConfigBackupTypePage extends ClientConfigCommonPage {

	// the current backup type selection - restored when the page is
	// shown again without a selection
	private GtAttr			curBackupTypeAttr	= null;

	// name of current client - so we know when it changes
	private String			prevClientName		= null;

	public ClientConfigBackupTypePage(ClientConfigWizard configWizard) {
		super(configWizard);
	}

	@Override
	public boolean init(GtObject obj) {

		GtAttrList defaultValues = obj.getAttrList();
		if (defaultValues == null)
			return false;

		// getAttr is dereferenced at once, so the defaults must contain a "backup type" attribute.
		// Only its first value becomes the pre-set selection.
		GtValueList vl = defaultValues.getAttr("backup type").getValueList();
		if (vl != null && vl.size() > 0) {
			GtAttr attr = new GtAttr("avail_app", vl.getFirstValue());
			GtAttrList al = new GtAttrList();
			al.addAttr(attr);
			attr = new GtAttr("avail_app_data", new GtValue(al));
			al = new GtAttrList();
			al.addAttr(attr);
			// The nesting matches the path "/wizard_base/avail_app_data/avail_app" that
			// preProcessPage reads back with GtPath.
			curBackupTypeAttr = new GtAttr("wizard_base", new GtValue(al));
		}

		return true;
	}

	@Override
	public boolean preProcessPage(GtActionEvent e) {
		GwtWizard wizard = configWizard.getWizard();
		boolean disable = false;

		// if client name changed, to into pre-set state
		if (prevClientName == null
				|| !prevClientName.equals(configWizard.getClientName())) {
			// A different client name drops the remembered selection, so a backup type chosen for
			// one client is never restored for another.
			prevClientName = configWizard.getClientName();
			curBackupTypeAttr = null;
		}

		// if we don't have anything set at all, set the defaults
		GtAttr attr = wizard.getPanel().getSelection(
				"wizard_base.avail_app_data");
		if (attr == null) {

			// if we have it on the static page, try and grab it
			// if we can't find it, default to Filesystem

			if (curBackupTypeAttr == null) {

				// Fallback order is "Filesystem", then the wizard's origBackupType when it is
				// non-null.
				String selBackupType = "Filesystem";

				if (configWizard.origBackupType != null)
					selBackupType = configWizard.origBackupType;

				// if we backed up to this page, try and fetch contents
				// if unable, abort
				if (e.getCommand().equals(GwtWizard.BACK_BUTTON) == true) {
					// When stepping back in modify mode, contents that cannot be fetched stop page
					// setup; create mode skips the fetch.
					if (configWizard.create == false
							&& configWizard.fetchBackupTypeContents() == false)
						return false;
				}

				wizard.getPanel()
						.setSelection("wizard_base.avail_app_data",
								new GtAttr("avail_app", new GtValue(
										selBackupType)));
				// Called here so the defaulted type is recorded on the wizard and in
				// curBackupTypeAttr, just as a user selection would be.
				postProcessPage(e);
			}

			else {
				// Works on a copy so that reading the path leaves the remembered attribute
				// unchanged.
				attr = curBackupTypeAttr.makeCopy();
				GtValue curAvailType = GtPath.newInstance().selectFirstValue(
						attr, "/wizard_base/avail_app_data/avail_app");
				if (curAvailType != null)
					wizard.getPanel().setSelection(
							"wizard_base.avail_app_data",
							new GtAttr("avail_app", curAvailType));
			}

			// Set OS type and Version of NW running on client
			if (configWizard.osType != null) {
				wizard.getPanel().setAttr("wizard_base.client OS type",
						configWizard.osType);
			}

			if (configWizard.nwVersion != null) {
				wizard.getPanel().setAttr("wizard_base.NetWorker version",
						configWizard.nwVersion);
			}

		}

		// if we don't have a value set, or if it is empty, disable the next
		// button
		attr = wizard.getPanel().getSelection("wizard_base.avail_app_data");
		// Next stays disabled until a backup type with at least one value is selected.
		if (attr == null || attr.getValueList() == null
				|| attr.getValueList().isEmpty() == true)
			disable = true;

		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		if (disable == true)
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
		else
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);

		// on navigation or when the backup type changes, update the
		// snapshot option
		if (e.isCommandIn(new String[] { GwtWizard.NEXT_BUTTON,
				GwtWizard.BACK_BUTTON })
				|| e.isName("wizard_base.avail_app_data") == true) {
			// Snapshot state follows the selected type. It is refreshed on Next or Back and
			// whenever the type selection itself changes.
			manageSnapshotOption();
		}
		return true;
	}

	@Override
	public boolean processPage(GtActionEvent e) {
		GwtWizard wizard = configWizard.getWizard();

		// Only selection changes matter here; every other event is accepted without changes.
		boolean selectionChanged = e.getCommand().equals("selectionChanged");
		if (selectionChanged == false)
			return true;

		boolean disable = false;
		GtAttr attr = wizard.getPanel().getSelection(
				"wizard_base.avail_app_data");
		if (attr == null || attr.getValueList() == null
				|| attr.getValueList().size() == 0)
			disable = true;

		if (disable == false) {

			// check if PS options has changed
			// if it has, clear back all the PS-related options that were
			// set on the subsequent pages
			if (e.isName("wizard_base.powersnap enabled")) {
				// Toggling the snapshot option discards the state that later pages built on it.
				configWizard.clearBackupTypePageState();
			}

			// check if the backup type has changed
			// if it has, clear back all the PS-related options
			else if (e.getName().equals("wizard_base.avail_app_data")
					&& configWizard.getRemoteAgentBackupType() != null) {

				GtValue val = GtPath.newInstance().selectFirstValue(attr,
						"/wizard_base/avail_app_data/avail_app");
				// Page state is cleared only when a type was already recorded and the new type
				// differs from it, so choosing the same type again keeps the later pages.
				if (val != null
						&& !val.getStringValue().equals(
								configWizard.getRemoteAgentBackupType())) {
					configWizard.clearBackupTypePageState();
				}
			}
		}

		// remember the new backup type - do this only if we have
		// a legitimate backup type

		if (disable == false) {

			GtValue selType = GtPath.newInstance().selectFirstValue(attr,
					"/wizard_base/avail_app_data/avail_app");
			// selType is not null-checked. A non-empty selection must therefore contain an
			// avail_app value.
			configWizard.setRemoteAgentBackupType(selType.getStringValue());

			curBackupTypeAttr = attr.makeCopy();
		}

		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		// change next button text and disable next and enable back buttons
		// accordingly
		if (disable == true) {
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
			if (e.getName().equals("Sidebar") == true) {
				// With no valid selection, a sidebar click still moves to the requested page;
				// after that the sidebar links are cleared.
				wizard.setCurrentPage(e.getData().toString());
			}
			configWizard.clearSidebarHyperLinks();
		} else
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);

		// if the backup type group attribute has changed, update
		// the snapshot option
		if (e.isName("wizard_base.avail_app_data") == true) {
			manageSnapshotOption();
		}
		return true;
	}

	@Override
	public boolean postProcessPage(GtActionEvent e) {
		GwtWizard wizard = configWizard.getWizard();
		// Recording the name here stops the next preProcessPage for the same client from clearing
		// the selection.
		prevClientName = configWizard.getClientName();

		// record the selected backup type on the wizard
		GtAttr attr = wizard.getPanel().getSelection(
				"wizard_base.avail_app_data");
		if (attr != null) {

			GtValue selType = GtPath.newInstance().selectFirstValue(attr,
					"/wizard_base/avail_app_data/avail_app");
			if (selType != null) {

				configWizard.setRemoteAgentBackupType(selType.getStringValue());
				curBackupTypeAttr = attr.makeCopy();
			}
		}

		return true;
	}

	@Override
	public boolean getUserConfirmation() {
		return true;
	}

	@Override
	public String getReviewContents() {

		GwtWizard wizard = configWizard.getWizard();
		StringBuffer results = new StringBuffer();

		GtValue val = null;

		val = wizard.getPanel().getValueForAttrInPanel("wizard_base.name",
				"name");

		if (val != null)
			addReviewItem(results, I18N.JI18N(16495, "Name"),
					String.valueOf(val.getStringValue()));

		val = wizard.getPanel().getValueForAttrInPanel(
				"wizard_base.virtual client", "virtual client");
		if (val != null)
			addReviewItem(results, NetWorkerConstants.GTV_VIRTUAL_CLIENT,
					String.valueOf(val.getBooleanValue() ? I18N.JI18N(102596, "true")
							: I18N.JI18N(102597, "false")));

		return results.toString();
	}

	@Override
	public GtAttrList getPageAttrs() {
		// The page contributes no attributes of its own.
		return null;
	}

	// helper method to manage the state of the snapshot option
	// depending on the mode and the selected backup type; this should
	// be called when a different backup type gets selected - this is
	// a no-op unless NetWorkerUtil.isNW81 holds for the config server
	private void manageSnapshotOption() {
		// On any other server version the snapshot option is left as it is.
		if (!NetWorkerUtil.isNW81(configWizard.getConfigServiceProvider())) {
			return;
		}

		GwtWizard wizard = configWizard.getWizard();

		// disable the option if we are not create mode
		if (configWizard.isCreate() == false) {
			wizard.getPanel().setReadOnlyState(true,
					"wizard_base.powersnap enabled");
			return;
		}

		// ps_enabled is read from the selected row of the backup type table.
		GtAttr snapShotAttr = wizard.getPanel().getTableSelection(
				"wizard_base.avail_app_data", "ps_enabled");

		// if the selected backup type supports snapshots,
		// enable powersnap choice
		if (snapShotAttr != null
				&& snapShotAttr.getValueList() != null
				&& snapShotAttr.getValueList().firstElement() != null) {

			// Only the exact value "Yes" enables the option. Any other value makes it read-only
			// and forces it to false, so no snapshot setting is left on a type that does not
			// support it.
			if (((GtValue) snapShotAttr.getValueList().firstElement())
					.equals(new GtValue("Yes")) == true) {
				wizard.getPanel().setReadOnlyState(false,
						"wizard_base.powersnap enabled");
			}

			else {
				wizard.getPanel().setReadOnlyState(true,
						"wizard_base.powersnap enabled");
				wizard.getPanel().setValueForAttrInPanel(
						"wizard_base.powersnap enabled", new GtValue(false));
			}
		}
	}

}
