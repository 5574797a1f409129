package COM.ralvarex.networkerold.devices;
import COM.ralvarex.gems.enterprise.HostSupport;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.TreeGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.Vector;

public class DevicesNWNewDeviceWizardAction extends BasicAction implements GtActionListener
{
	private GwtWizard wizard;

	private boolean isNW80 = false;

	/**
	 *	will store in which tree we should be browsing for!
	 */
	private TreeGtAttrDisplay browseDDTree;

	/**
	 *	True if we are handling an event due to a selection
	 * in the table
	 */
	private boolean selectingInTable;

	/**
	 *	True if we are updating a field (as opposed to the
	 * user doing it)
	 */
	private boolean updatingField;

	/**
	 *	True if we have already loaded the Data Domain tree
	 */
	private boolean loadedDataDomainTree;

	private GtValueList existingDDDevices;
	private GtValueList existingAFTDDevices;
	private GtValueList existingOtherDevices;

	private DeviceDataModel currentDeviceList;
	private AFTDDataModel currentAFTDList;

	private String filesystem;

	private String storageUnitName;

	private static final String CONFIGURE_MANUALLY_BUTTON = I18N.JI18N ( 78756, "Configure Manually" );

	/**
	 * Throws an Exception whose message names the first conflict found. Conflicts are a device
	 * name repeated in the table, a storage path repeated in the table, or a name or path already
	 * used by an existing Data Domain, AFTD or other device. The method returns normally when
	 * there is no conflict.
	 */
	public void areThereDuplicateDevices () throws Exception
	{
		TreeSet < String > devices = new TreeSet < String > ();
		TreeSet < String > paths   = new TreeSet < String > ();

		String dupDevMsg = I18N.JI18N ( 80488, "Device \"{0}\" is already defined" );
		String dupDevPerSUMsg = I18N.JI18N (87782, "Duplicate device name \"{0}\" for \"{1}\"");
		String dupDevPerNullSUMsg = I18N.JI18N (87783, "Duplicate device name \"{0}\"");
		String dupPathMsg = I18N.JI18N ( 80489, "Storage path \"{0}\" is already defined" );

		String host = HostSupport.getHostNameByAddress ( getServiceProvider(), getDDSystemName() );
		// A storage path is the path separator, the storage unit name, then the row's storage unit
		// value. The path check is applied only when isNW80 is false.
		String suPath = getPathSep() + storageUnitName;

		for ( int i = 0; i < currentDeviceList.size(); i++ )
		{
			GtAttrList row = currentDeviceList.valueAt ( i ).getAttrListValue();
			String devName = row.getValueListForAttr ( "device_name" ).getFirstValue().getStringValue();

			// First, check if there are other devices with the same name
			GtValueList storageUnitValue = row.getValueListForAttr ("storage unit");
			String storageUnit = null;
			if (storageUnitValue != null && !storageUnitValue.isEmpty()) {
				storageUnit = storageUnitValue.getFirstValue().getStringValue();
			}
			if ( devices.contains ( devName ) ) {
				if (storageUnit != null) {
					Object[] arguments = { devName, storageUnit };

					throw new Exception(GstMessageFormat.format(dupDevPerSUMsg, arguments));
				} else {
					Object[] arguments = { devName };

					throw new Exception(GstMessageFormat.format(dupDevPerNullSUMsg, arguments));
				}
			} else {
				devices.add ( devName );
			}

			// Rows without a storage unit value skip both the path check and the comparison
			// against existing Data Domain devices.
			if (storageUnit != null) {
				String fullPath = suPath + storageUnit;

				if ( paths.contains ( fullPath ) ) {

					if ( !isNW80 )
					{
						Object[] arguments = { storageUnit };

						throw new Exception ( GstMessageFormat.format ( dupPathMsg, arguments ) );
					}
				}
				else
				{
					paths.add ( fullPath );
				}

				// second, check if this is on the host we are adding to...
				for ( int j = 0; j < existingDDDevices.size(); j++ )
				{
					GtAttrList eal = existingDDDevices.valueAt ( j ).getAttrListValue();
					if ( devices.contains ( eal.getSingleValueForAttr ( "name" ).getStringValue() ) )
					{
						Object[] arguments =
							{ eal.getSingleValueForAttr ( "name" ).getStringValue() };

						throw new Exception ( GstMessageFormat.format ( dupDevMsg, arguments ) );
					}

					// compare paths
					if ( !isNW80 )
					{
						// Existing paths count as duplicates only when their host resolves to the
						// same name as the Data Domain system being configured.
						if ( HostSupport.hostNameCompare (
								HostSupport.getHostNameByAddress (
									getServiceProvider(), eal.getSingleValueForAttr ( "hostname" ).getStringValue() ), host ) )
						{
							if ( eal.getSingleValueForAttr ( "path" ).getStringValue().equals ( fullPath ) )
							{
								Object[] arguments = { storageUnit };

								throw new Exception ( GstMessageFormat.format ( dupPathMsg, arguments ) );
							}
						}
					}
				}
			}
		}

		// Existing AFTD and other devices are checked once, after the full set of new names is
		// known.
		for ( int i = 0; i < existingAFTDDevices.size(); i++ )
		{
			GtAttrList eal = existingAFTDDevices.valueAt ( i ).getAttrListValue();
			if ( devices.contains ( eal.getSingleValueForAttr ( "name" ).getStringValue() ) )
			{
				Object[] arguments = { eal.getSingleValueForAttr ( "name" ).getStringValue() };

				throw new Exception ( GstMessageFormat.format ( dupDevMsg, arguments ) );
			}
		}

		for ( int i = 0; i < existingOtherDevices.size(); i++ )
		{
			GtAttrList eal = existingOtherDevices.valueAt ( i ).getAttrListValue();
			if ( devices.contains ( eal.getSingleValueForAttr ( "name" ).getStringValue() ) )
			{
				Object[] arguments = { eal.getSingleValueForAttr ( "name" ).getStringValue() };

				throw new Exception ( GstMessageFormat.format ( dupDevMsg, arguments ) );
			}
		}
	}

	/**
	 * Builds the Data Domain browse tree on first use only. Later calls do nothing until
	 * loadedDataDomainTree is reset. If anything fails, the user chooses between manual
	 * configuration and going back to the host page.
	 */
	public void loadDataDomainTree ( GtActionEvent event ) throws Exception
	{
		boolean is_smt_supported = false;

	        if ( !loadedDataDomainTree )
		{
			try {
				// check if SMT is supported
				GtObjectList res;
				// The SMT probe runs first so that the failure dialog can still tailor its message
				// when a later call fails.
				res = callDDCLFunction(null, null, "ddsm/is_smt_supported");
				if (res != null) {
					GtValue val;
					GtAttrList al = ((GtObject)res.get(0)).getAttrList();
					val = al.getSingleValueForAttr("dd_smt_supported");
					if (val != null && val.getBooleanValue()) {
						is_smt_supported = true;
					}
				}

				wizard.disableWizardButton ( "new folder" );
				wizard.disableWizardButton ( "remove folder" );

				checkDataDomainHostname ( event );

				// checkDataDomainHostname may cancel the event. In that case the tree is not built
				// and is not marked loaded, so the next call tries again.
				if ( event.isCanceled() )
				{
					return;
				}

				GtAttrList al;
				GtAttr attr;

				al = new GtAttrList();
				String devName = getDDSystemName();

				al.addAttr ( new GtAttr ( "name", new GtValue ( devName ) ) );
				al.addAttr ( new GtAttr ( "object_type", new GtValue ( "ddr" ) ) );

				GtValueList vl = listDDCLDirectory();

				GtAttr children = new GtAttr ( "children", 9 );

				if ( vl != null )
				{
					children.addValueList ( vl );
				}

				attr = new GtAttr ( "device tree", new GtValue ( al ) );

				al = new GtAttrList();

				al.addAttr ( attr );

				GtAttr base = new GtAttr ( "ddomain", new GtValue ( al ) );

				// This flag is set only after every listing call has succeeded, so a failed load
				// will be retried.
				loadedDataDomainTree = true;

				getPanel().setAttr ( "ddomain.device tree", base );
			} catch (Exception e) {
				// Only GtException is turned into a user dialog. Any other exception is rethrown
				// unchanged.
				if (!(e instanceof GtException)) {
					throw (Exception)e;
				}
				GtException ex = (GtException)e;

				String[] questionDialogButtons = null;
				String msg = null;
				// An unsupported-warning offers only manual configuration. When SMT is supported,
				// only Cancel is offered. Any other failure offers both choices.
				if (ex.getSeverity() == GtException.GT_WARNING && ex.getReason() == GtException.GT_RC_UNSUPPORTED) {
					questionDialogButtons = new String[1];
					questionDialogButtons[0] = CONFIGURE_MANUALLY_BUTTON;
					msg = I18N.JI18N (80863,
							"Browsing a Data Domain system is not supported on this NetWorker Management Console\n" +
					"server platform. You must configure manually");
				} else if (is_smt_supported) {
					// Ask user to provide DDboost username when SMT is supported.
					questionDialogButtons = new String[1];
					questionDialogButtons[0] = GwtWizard.CANCEL_BUTTON;
					Object[] arguments = { ex.getMessage() };
					msg = GstMessageFormat.format(I18N.JI18N (138692,
							"{0}\nProvide the intended DDboost user name or use Secure Multi-Tenancy to specify the storage unit"), arguments);
				} else {
					questionDialogButtons = new String[2];
					questionDialogButtons[0] = CONFIGURE_MANUALLY_BUTTON;
					questionDialogButtons[1] = GwtWizard.CANCEL_BUTTON;
					Object[] arguments = { ex.getMessage() };
					msg = GstMessageFormat.format(I18N.JI18N (114547,
							"Unable to contact Data Domain system. Host could be unreachable, or\n\"{0}\"\n" +
					"Do you wish to configure devices manually?"), arguments);
				}

				// The title is "Question" only when there is more than one button to choose from.
				// Otherwise it is "Error".
				GwtDialog dialog = new GwtDialog(getServiceProvider(),
						(questionDialogButtons != null && questionDialogButtons.length > 1) ?
								I18N.JI18N (17170, "Question") : I18N.JI18N (2902, "Error"),
									true,
									msg,
									questionDialogButtons,
									questionDialogButtons,
									null,
									CONFIGURE_MANUALLY_BUTTON,
									null,
									(GtObject)GwtWizard.messageDialogMeta.clone(),
									null);

				dialog.show();

				if ( dialog.getResult().equals ( CONFIGURE_MANUALLY_BUTTON ) )
				{
					GtAttrList al = new GtAttrList();
					al.addAttr ( new GtAttr ( "select", new GtValue ( NetWorkerConstants.GTV_DDOMAIN_MANUAL)));
					getPanel().updateMeta ( new GtAttr ( "configuration type", new GtValue ( al ) ) );
					clearDevicesTable ( true );
					processManualPage ( event );
				}
				else
				{
					// Clears the default pool and re-runs the host page logic before cancelling
					// the event, so the wizard stays on the host page.
					currentDeviceList.defaultPoolName = null;
					processHostPage ( event );
					event.cancelEvent();
				}
			}
		}
	}

	/**
	 *	Add a folder (file system sub-folder)
	 */

	public void addFolder ( TreeGtAttrDisplay tree )
	{
		tree.addNewFolderAtSelection ( "New_Folder", "new folder", filesystem, true );
	}

	/**
	 *	Remove a folder (file system sub-folder)
	 */
	public void removeFolder ( TreeGtAttrDisplay tree )
	{
		Vector types = new Vector();

		types.addElement ( "new folder" );

		ArrayList<String> checked = tree.removeSelectedFolder ( types );

		if ( checked != null )
		{
			for ( int i = 0; i < checked.size(); i++ )
			{
				String path = checked.get ( i );
				// We need to strip off the pool's name so
				// that the path points to storage unit from below there

				int index = path.indexOf ( '/', 1 );

				path = path.substring ( index );

				// Now, let's alert the list model of what is to be removed

				if ( tree == browseDDTree )
					currentDeviceList.removeDevice ( "storage unit", path );
				else
					currentAFTDList.removeDevice ( "device_name", path );
				}

			if ( tree == browseDDTree )
				currentDeviceList.refreshTable ( null , "ddomain.device results", "device results", true );
			else
				updateAFTDBrowseValue();

		}
	}

	public void handleDevResultsTableSelect()
	{
		// Ignore string boolean changes or other changes caused by
		// our own changing of the table's data
		if ( updatingField )
		{
			return;
		}

		// While this is set, handleDeviceNameChanged ignores the field updates made below.
		selectingInTable = true;

		GtAttr attr = getPanel().getSelection ( "ddomain.device results" );

		if ( attr == null )
		{
			// Reset the fields

			getPanel().setAttr ( 	"ddomain.device device name",
						new GtAttr ( "device_name", 6 ) );
			getPanel().setAttr ( "ddomain.device storage unit", new GtAttr ( "storage unit", 6 ) );
		}
		else
		{
			GtAttrList al = attr.getValueList().valueAt ( 0 ).getAttrListValue().getSingleValueForAttr ( "device results" ).getAttrListValue();

			GtAttr name     = al.getAttr ( "device_name" ).makeCopy ();
			GtAttr stunit     = al.getAttr ( "storage unit" ).makeCopy ();

			name.setName ( "device device name" );
			stunit.setName ( "device storage unit" );

			al = new GtAttrList();

			al.addAttr ( name );
			al.addAttr ( stunit );

			GtAttr base = new GtAttr ( "ddomain", new GtValue ( al ) );

			getPanel().setAttr ( "ddomain.device device name", base );
			getPanel().setAttr ( "ddomain.device storage unit", base );
		}

		selectingInTable = false;
	}

	public void handleDeviceNameChanged()
	{
		// Ignore string boolean changes or other changes caused by
		// our own changing of the table's data
		if ( selectingInTable )
		{
			return;
		}

		// The previous value is restored, not set to false, so nested updates keep the outer
		// guard.
		boolean prevUpdatingField = updatingField;

		updatingField = true;

		GtAttr selection = getPanel().getSelection ( "ddomain.device results" );

		if (	( selection != null )
			&&
			( selection.getValueList() != null )
			&&
			( selection.getValueList().size() > 0 ) )
		{
			currentDeviceList.updateDeviceFromAttr ( ( ( GtAttrList ) selection.getValueList().valueAt ( 0 ).getAttrListValue() ).getValueListForAttr ( "device results" ), "ddomain.device device name", "device_name", true );

			currentDeviceList.refreshTable ( null, "ddomain.device results", "device results", true );
		}

		updatingField = prevUpdatingField;
	}

	/**
	 *	Copies the value of a panel field into the matching
	 * column of a table row. Unparsable session counts fall
	 * back to their defaults.
	 */
	private void updateRowData ( GtAttrList al, String propertyName, String attrName )
	{
		GtAttr attr = null;

		try
		{
			attr = getPanel().getAttr ( propertyName );
		}
		catch ( NumberFormatException nfe )
		{
			// Only the two session columns tolerate unparsable input. They fall back to 4 target
			// sessions and 32 max sessions. Any other column rethrows the error.
			if ( !attrName.equalsIgnoreCase ( "target sessions" ) && !attrName.equalsIgnoreCase ( "max sessions" ) )
			{
				throw nfe;
			}

			GtValueList vl = new GtValueList();
			GtAttr column1 = al.getAttr ( attrName );

			// When the column had no value list, an empty list is added and no default is set.
			if ( column1.getValueList() != null )
			{
				GtValue gtVal = null;

				if ( attrName.equalsIgnoreCase ( "target sessions" ) )
				{
					gtVal = new GtValue ( 4 );
				}
				else if ( attrName.equalsIgnoreCase ( "max sessions" ) )
				{
					gtVal = new GtValue ( 32 );
				}

				vl.addValue ( gtVal );
				column1.getValueList().clear();
			}

			column1.addValueList ( vl );

			return;
		}

		if ( attr == null )
		{
			return;
		}

		GtAttr column = al.getAttr ( attrName );
		GtValueList vl = ( ( GtAttr ) attr.getValueList().valueAt ( 0 ).getAttrListValue().elementAt ( 0 ) ).getValueList();

		if ( vl != null )
		{
			if ( column.getValueList() != null )
			{
				column.getValueList().clear();
			}

			column.addValueList ( vl );
		}
		else
		{
			// An empty panel value adds a fresh, empty attribute with the same name and type.
			al.addAttr ( new GtAttr ( column.getName(), column.getType() ) );
		}
	}

	public void handleDDSystemNameChanged()
	{
		// Clears the table only when the user has already moved past this page, because pages
		// built from the old system would be stale.
		if ( wizard.getFurthestPage() != wizard.getCurrentPage() )
		{
			clearDevicesTable ( true );
		}
	}

	public void processPickTypePage()
	{
		wizard.setNextButtonName ( GwtWizard.NEXT_BUTTON );
		wizard.enableWizardButton ( GwtWizard.NEXT_BUTTON );
	}

	public void processChecklistPage()
	{
		wizard.setNextButtonName ( GwtWizard.NEXT_BUTTON );
		wizard.enableWizardButton ( GwtWizard.NEXT_BUTTON );
	}

	/**
	 * Returns true only when SMT is both requested and supported by the Data Domain system. Fills
	 * the existing storage unit list, and resets it to empty when none exist.
	 */
	public boolean enableSMTStorageUnitPane (boolean configuredSMT) {
		boolean enable = false;
		boolean smt_supported = false;
		boolean gotexp  = false;
		boolean gotnone = false;

		if (configuredSMT) {
			try {
				// get existing storage units
				GtObjectList res;
				res = callDDCLFunction (null, null, "ddsm/is_smt_supported");
				if (res != null) {
					GtAttr attr;
					GtValue val;
					GtAttrList al;
					val = ((GtObject)res.get(0)).getAttrList().getSingleValueForAttr("dd_smt_supported");
					if (val != null && val.getBooleanValue()) {
						smt_supported = true;
						// get storage units
						res = callDDCLFunction (null, null, "ddsm/get_stunits");
						attr = new GtAttr("domain", 6);
						if (res != null && res.size() > 0) {
							GtValueList vl = (GtValueList)((GtObject)res.objectAt(0)).getAttrList().getValueListForAttr("dd_storage_units");
							if (vl != null && vl.size() > 0) {
								attr.addValueList(vl);
							} else {
								gotnone = true;
							}
						}

						al = new GtAttrList();
						al.add(attr);
						getPanel().updateMeta(new GtAttr ( "ddomain.SMT existing su", new GtValue ( al ) ) );
					}
				}
			} catch (Exception ex) {
				// A GtException whose message contains "5004" is treated as "no storage units".
				// SMT stays requested and the pane defaults to creating a new unit.
				if ( ex instanceof GtException && ( ( ( GtException ) ex ).getMessage().indexOf("5004") >= 0   ) ) {
					Debug.println ( 1, "GTM_DDSM_GET_STUNITS returns: " + ( ( GtException ) ex ).getMessage() );
					gotnone = true;
					gotexp = false;
					configuredSMT = true;
				} else {
					GwtDialog.exceptionDialog ( getServiceProvider(), ex );
					gotexp = true;

					// Other errors uncheck SMT only when support was never confirmed.
					if (!smt_supported) {
						unCheckConfiguringSMT();
						configuredSMT = false;
					}
				}
			}
		}

		// Reached when the probe returned null or false. A reported exception skips this message
		// so the user is not warned twice.
		if (configuredSMT && !smt_supported && !gotexp) {
			GwtDialog.messageDialog(getServiceProvider(), I18N.JI18N(112894, "SMT is not supported, cannot create SMT device on a system below DDOS 5.5"));
			unCheckConfiguringSMT();
			configuredSMT = false;
		}

		enable = configuredSMT && smt_supported;
		GtAttrList al = new GtAttrList();
		al.addAttr(new GtAttr("flags", new GtValue(enable ? "enabled" : "disabled")));
		getPanel().updateMeta(new GtAttr ( "SMT su pane", new GtValue(al) ) );

		if (gotnone) {
			// initialize "ddomain.SMT existing su" with an empty vector
			// so it does not hold the value from another attempt to configure SMT
			// when the user doesn't has a storage unit,
			// (must select SMT_CREATE_NEW_SU_BTN by default and can't switch)
			GtAttr attr = new GtAttr("domain", 6);
			al = new GtAttrList();
			al.add(attr);
			getPanel().updateMeta(new GtAttr ( "ddomain.SMT existing su", new GtValue ( al ) ) );

			// set SMT radio button to the create new storage unit choice
			al = new GtAttrList();
			al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_CREATE_NEW_SU_BTN)));
			getPanel().updateMeta(new GtAttr ( "SMT su pane", new GtValue(al) ) );
		}

		return enable;
	}

	/**
	 * Sets the Next button from the host, user and password fields and the SMT selections. Going
	 * Back always re-enables Next.
	 */
	public void processHostPage ( GtActionEvent e )
	{
		if ( e.getCommand().equals ( GwtWizard.BACK_BUTTON ) )
		{
			wizard.enableWizardButton ( GwtWizard.NEXT_BUTTON );

			return;
		}

		boolean disable;

		// changing the host, user name or password unchecks SMT
		if (isConfiguringSMT() &&
			(	(e.getCommand().equals("selectionChanged") && e.getName().equals("ddsysname radio")) ||
			(e.getCommand().equals("dataChanged") && (e.getName().equals("ddomain.new ddomain name") ||
				e.getName().equals("ddomain.ost username") ||
				e.getName().equals("ddomain.ost password"))))) {
			unCheckConfiguringSMT();
			return;
		}

		// Next stays disabled until the system name, user name and password are all present.
		disable = ( 	( getDDSystemName() == null ) ||
				( getPanel().getStringValueForAttrInPanel ( "ddomain.ost username", "ost username" ) == null ) ||
				( getPanel().getStringValueForAttrInPanel ( "ddomain.ost password", "ost password" ) == null ) );

		// if "SMT configured" is checked and we don't have a valid host, user name and password then show warning
		if (isConfiguringSMT() && disable) {
			GwtDialog.messageDialog(getServiceProvider(), I18N.JI18N(112895, "Please provide valid host name, user name and password"));
			unCheckConfiguringSMT();
			return;
		}

		// enable/disable SMT storage unit pane according to command and name
		if (!disable &&
		    e.getCommand().equals(NetWorkerConstants.GTV_CONFIGURED_SMT) &&
			    e.getName().equals("ddomain.SMT configured")) {
			if (enableSMTStorageUnitPane(isConfiguringSMT())) {
				disable = !isSMTStorageUnitPaneValid();
			} else {
				disable = false;
			}
		}

		if (!disable && e.getName().equals("SMT su pane")) {
			disable = !isSMTStorageUnitPaneValid();
		}

		// An empty new storage unit name blocks Next.
		if (!disable && e.getCommand().equals("dataChanged") && e.getName().equals("ddomain.SMT new su")) {
			disable = e.getData().toString().isEmpty();
		}

		wizard.setNextButtonName ( GwtWizard.NEXT_BUTTON );

		if ( disable )
		{
			wizard.disableWizardButton ( GwtWizard.NEXT_BUTTON );
			wizard.clearSidebar();
		}
		else
		{
			wizard.enableWizardButton ( GwtWizard.NEXT_BUTTON );

			// clearSidebar when isConfiguringSMT() changes
			if (e.getCommand().equals(NetWorkerConstants.GTV_CONFIGURED_SMT) &&
			    e.getName().equals("ddomain.SMT configured")) {
				wizard.clearSidebar();
			}
		}
	}

	// check if SMT storage unit pane is valid
	public boolean isSMTStorageUnitPaneValid() {
		if (!isConfiguringSMT()) {
			return true;
		}

		// With SMT checked, the pane is valid only once a storage unit has been chosen or entered.
		return getSMTConfiguredStorageUnit() != null;
	}

	// check if SMT is configured
	public boolean isConfiguringSMT() {
		GtAttr attr = getPanel().getAttr ("ddomain.SMT configured");
		if (attr == null) {
			return false;
		}
		// Assumes the attribute, once present, holds at least one value. A missing "SMT
		// configured" entry reads as false.
		GtValue val = attr.getValueList().getFirstValue().getAttrListValue().getSingleValueForAttr("SMT configured");
		return val != null ? val.getBooleanValue() : false;
	}

	public void unCheckConfiguringSMT() {
		// reset SMT configured to false
		GtAttr smtAttr = new GtAttr ("SMT configured", 5);
		smtAttr.addValue(new GtValue (false));

		GtAttrList al = new GtAttrList();
		al.addAttr(smtAttr);
		getPanel().setAttr ( "ddomain.SMT configured", smtAttr );

		// initialize "ddomain.SMT existing su" with empty vector
		// so it does not hold the value from another attempt to configure SMT
		// when the user unchecks SMT configured
		GtAttr attr = new GtAttr("domain", 6);
		al = new GtAttrList();
		al.add(attr);
		getPanel().updateMeta(new GtAttr ( "ddomain.SMT existing su", new GtValue ( al ) ) );

		// initialize the new storage unit field
		getPanel().setAttr ( "ddomain.SMT new su", new GtAttr ( "SMT new su", new GtValue("") ) );

		// disable the flags for storage unit listing pane
		al = new GtAttrList();
		al.addAttr(new GtAttr("flags", new GtValue("disabled")));
		getPanel().updateMeta(new GtAttr ( "SMT su pane", new GtValue(al) ) );
	}

	// check if the AVAMAR config page is invalid
	public boolean isAvamarConfigPageInvalid() {
		boolean disable = false;

		if ( ( getPanel().getStringValueForAttrInPanel ( "avamar.name", "name" ) == null ) ||
		     ( getPanel().getStringValueForAttrInPanel ( "avamar.remote user", "remote user" ) == null ) ||
		     ( getPanel().getStringValueForAttrInPanel ( "avamar.password", "password" ) == null ) )
		{
			disable = true;
		}

		return disable;
	}

	// process the AVAMAR config page
	public void processAvamarConfigPage(boolean clearSeqPages) {
		boolean disable = false;

		wizard.setNextButtonName ( GwtWizard.NEXT_BUTTON );

		disable = isAvamarConfigPageInvalid();

		if ( disable )
		{
			wizard.disableWizardButton ( GwtWizard.NEXT_BUTTON );

			// forget the pages after this one if data on the AVAMAR config page changed
			if (clearSeqPages && wizard.getFurthestPage() > wizard.getCurrentPage()) {
				wizard.setFurthestPage(wizard.getCurrentPage());
				setWizardPageMap();
			}
		}
		else
		{
			wizard.enableWizardButton ( GwtWizard.NEXT_BUTTON );
		}
	}

	public void showBrowsePage()
	{
		currentDeviceList.refreshTable ( null, "ddomain.device results", "device results", true );
	}

	public boolean isBrowsePageInvalid()
	{
		GtValueList vl = getPanel().getValueListForAttrInPanel ( "ddomain.device results", "device results" );

		// Invalid if the table is empty or any row lacks a device name. A null or empty name both
		// count.
		boolean disable = ( vl == null ) || vl.size() == 0;

		if ( !disable )
		{
			for ( int i = 0; i < vl.size(); i++ )
			{
				GtAttrList al = vl.valueAt ( i ).getAttrListValue();

				GtValue val = al.getSingleValueForAttr ( "device_name" );

				if ( ( val == null ) || val.getStringValue().equals ( "" ) )
				{
					disable = true;

					break;
				}
			}
		}

		return disable;
	}

}
