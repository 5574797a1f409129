/*
 * Adds NAS-specific NDMP probing and panel handling to the NDMP backup options wizard page. The
 * page reads the client name and NDMP credentials, opens a remote connection to probe the device
 * for its backup types and host info, and feeds the results to base-class setters. The results are
 * then shown in the wizard panel's "nas ndmp" fields. When editing, init probes once. Later,
 * preProcessPage probes again only when the credentials differ from the ones recorded by
 * updateNDMPCredentials after the last successful probe. getPageAttrs and getReviewContents turn
 * the collected application information back into client attributes and review text.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.remote.RemoteCommunicationApiImpl;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClientConfigNASNDMPBackupOptionsPage
		extends ClientConfigNDMPBackupOptionsPage {

	/**
	 * NDMP credentials last used to probe the NAS device
	 */
	private String clientName   = null;
	/**
	 * Stay null until a successful re-probe from preProcessPage records them, and null is also
	 * stored when an attribute is absent; isNDMPCredentialsChanged treats all three null as "never
	 * probed".
	 */
	private String username		= null;
	private String password		= null;
	
	/**
	 * Raw probe results, kept between updateBackupOptions and saveResults so both init and
	 * preProcessPage can parse them after the query.
	 */
	private GtObjectList backupTypeResult	= null;
	private GtObjectList hostInfoResult 	= null;
	private GtValueList appInfoAttrs		= null;

	public ClientConfigNASNDMPBackupOptionsPage( ClientConfigWizard wizardObj ) {
		super(wizardObj);
	}

	@Override
	public boolean init( GtObject obj ) {
		// Only edits of an existing NDMP NAS client are probed on entry; creation, non-NAS and
		// non-NDMP clients return true without querying.
		if( configWizard.isCreate() ) {
			return true;
		}
		GtAttrList al = obj.getAttrList();
	 	if( !al.getSingleValueForAttr("NAS device").getBooleanValue() ) {
			return true;
		}

		if( !al.getSingleValueForAttr( "ndmp" ).getBooleanValue() ) {
			return true;
		}
		else {
			if( !updateBackupOptions(al) ) {
				return false;
			}
			// Existing application information is kept only when it has at least one value;
			// otherwise appInfoAttrs keeps its prior value, initially null.
			GtAttr appInfoAttr = al.getAttr("application information");
			if( appInfoAttr != null && appInfoAttr.getValueList() != null &&
				appInfoAttr.getValueList().size() > 0 ) {
					appInfoAttrs = appInfoAttr.getValueList();
			}
		 	saveResults(backupTypeResult, hostInfoResult, appInfoAttrs);
		}
		return true;
	}
	
	private boolean updateBackupOptions(GtAttrList al) {
		String clientNDMP = null;
		String userNDMP = null;
		String passwordNDMP = null;

		GtValue nameValue = al.getSingleValueForAttr("name");
		if( nameValue == null ) {
			GwtDialog.exceptionDialog( this.configWizard.getServiceProvider(),
					"A client name is required to query the NAS device." );
			return false;
		}
		clientNDMP = nameValue.getStringValue();
		
		// A missing user or password becomes "", so the isEmpty checks below never meet null.
		userNDMP = al.getSingleValueForAttr("remote user") == null ? "" : al.getSingleValueForAttr("remote user").getStringValue();
		passwordNDMP = al.getSingleValueForAttr("password") == null ? "" : al.getSingleValueForAttr("password").getStringValue();
		String snapshotPolicy = null;
		if( this.configWizard instanceof ClientConfigWizard80 )
			snapshotPolicy = ((ClientConfigWizard80)this.configWizard).getSelSnapPolicy();
		
		// With a rollover snapshot policy selected, both credentials are mandatory, and the
		// missing ones are reported before any connection is made.
		if (snapshotPolicy != null && snapshotPolicy.length() > 0 
				&& this.configWizard.isRolloverSnapPolicy(snapshotPolicy)
				&& (userNDMP.isEmpty() || passwordNDMP.isEmpty())) {
			Object[] arguments = new Object[]{"\"Specify Credentials for the NAS device\""};
			String errMsg = GstMessageFormat.format(I18N.JI18N(106073, "NDMP credentials are required. Please provide the NDMP credentials in the {0} page"), arguments);
			GwtDialog.exceptionDialog( this.configWizard.getServiceProvider(), errMsg );
			return false;
		}
		RapResourceNode node = this.configWizard.getSelectedNode();
		// The connection is always closed in the finally block, even when no query is sent because
		// a credential is empty.
		RemoteCommunicationApiImpl remoteComm = new RemoteCommunicationApiImpl( node.getServiceProvider(),
				node.getServiceProvider().getCurrentServer(),
				"nsrfsra" );
		remoteComm.setNDMPParams( clientNDMP, userNDMP, passwordNDMP );
		
		try {	
			// With an empty user or password, no query runs and the method still returns true,
			// leaving the result fields as they were.
			if( !userNDMP.isEmpty() && !passwordNDMP.isEmpty() ) {
				//send commands to server to probe for info
				backupTypeResult = NetWorkerUtil.queryForNDMPBackupType(
						remoteComm, node );
				hostInfoResult   = NetWorkerUtil.queryForNDMPServerAndHostInfo(
						remoteComm, node );
				//store the NDMP params in the wizard
				this.configWizard.setNDMPParams(clientNDMP, userNDMP, passwordNDMP);
			}
		} 
		catch( Exception exp ) {
			GwtDialog.exceptionDialog( remoteComm.getServiceProvider(), exp );
			return false;
		}
		finally {
			remoteComm.closeConnection();
		}
		
		return true;
	}

	private void saveResults(
			GtObjectList backupTypeInfo, GtObjectList hostInfo,
			GtValueList appInfoProperties ) {
		//parse probe results and store info
		if( hostInfo != null ) {
			// Only the first host-info object supplies the vendor and version attributes.
			GtAttrList attributes = ((GtObject) hostInfo.get(0)).getAttrList();
			//store the vendor and version parameters
			setVendorAttributes(attributes);
			displayVendorInformation();
		}
		
		if( backupTypeInfo != null ) {
			// Groups env variables by backup type name, keyed on the GtValue. For example, objects
			// (dump, A), (dump, B) and (tar, C) yield dump→[A, B] and tar→[C].
			Map<GtValue,List<GtValue>> backupTypeMap =
				new HashMap<GtValue,List<GtValue>>();
			Iterator<GtObject> objects = backupTypeInfo.iterator();
			while( objects.hasNext() ) {
				GtAttrList attrList = objects.next().getAttrList();
				GtValue backupType =
					attrList.getSingleValueForAttr( "name" );
				GtValue envVariable =
					attrList.getSingleValueForAttr( "env_variable" );
				if( !backupTypeMap.containsKey(backupType) ) {
					backupTypeMap.put(backupType, new ArrayList<GtValue>());
				}
				backupTypeMap.get(backupType).add(envVariable);
			}
			setNDMPBackupTypes(backupTypeMap);
		}	

		//store appinfo attrs
		setAppInfoProperties(appInfoProperties);
	}

	/**
	 * Intentionally empty: this page shows no vendor text fields (displayBackupType uses the base class's).
	 */
	@Override
	protected void displayText( String property, String component, 
			String text ) {
	}
	
	@Override
	public boolean preProcessPage( GtActionEvent e ) {
		// The probe is repeated only on Next or click and only when the credentials differ from
		// those last recorded, so unchanged credentials do not reconnect to the device.
		if (e.isCommandIn(new String[]{GwtWizard.NEXT_BUTTON, "click"})&& isNDMPCredentialsChanged()) {
			//do only if change in NDMP credentials
			GtAttrList al = getNDMPCredentials();
			if( al != null ) {
				if( !updateBackupOptions(al) ) {
					//query and validation not successful
					//disable Next
					this.configWizard.getWizard().disableWizardButton( 
							GwtWizard.NEXT_BUTTON );
					// Returning false after disabling Next keeps the wizard on this page until a
					// later probe succeeds.
					this.configWizard.getWizard().clearSidebar();
					return false;
				}
				else {
					saveResults(
							backupTypeResult, hostInfoResult, appInfoAttrs );
					displayBackupTypes();
					displayAppInfoProperties();
					//remember the credentials just used
					updateNDMPCredentials();
				}
			}
		}
		// Validity is rechecked on every event, whether or not a probe ran.
		checkPageValidity();
		return true;
	}
	@Override
	public boolean processPage( GtActionEvent e )  {
		checkPageValidity();
		return true;
	}

	@Override
	public boolean postProcessPage( GtActionEvent e ) {
		return isValidPage();
	}

	@Override
	public String getReviewContents() {
		StringBuffer results = new StringBuffer();
		addReviewItem(results, I18N.JI18N(106072, "Post-snapshot rollover via NDMP"), I18N.JI18N(102596, "true"));
		
		List<String> keyValueList = getApplicationInformationProperties();
		for( String keyValue : keyValueList ) {
			String [] tokens = keyValue.split( "=" );
			// Only entries that split into exactly two tokens are shown. For example, "HIST=y"
			// gives the item HIST/y, while "A=B=C" (3 tokens) and the ATTEMPT_TBB entry are
			// skipped.
			if( tokens.length == 2 && !tokens[0].equals("ATTEMPT_TBB")) {
				addReviewItem( results, tokens[0], tokens[1] );
			}
		}
		return results.toString();
	}

	@Override
	public GtAttrList getPageAttrs() {
		GtAttrList pageAttrs   = new GtAttrList();
		GtValueList vl = null;
		GtAttr attr = null;

		//adding parameters to CreateAttrs which are collected from the NDMP probe
		attr = getVendorInfoAttr();
		// The vendor info attribute comes first, then the application information list, then ndmp
		// forced to true.
		pageAttrs.add( attr );
			
		List<String> keyValueList = getApplicationInformationProperties();
		vl = new GtValueList();
		// A null property list still produces an empty "application information" attribute.
		if( keyValueList != null ) {
			for( String keyValue : keyValueList ) {
				vl.add(new GtValue(keyValue));
			}
		}
		attr = new GtAttr("application information");
		attr.addValueList(vl);
		pageAttrs.add( attr );
		pageAttrs.addAttr(new GtAttr("ndmp", new GtValue(true)));

		return pageAttrs;
	}
	
	protected boolean isNDMPCredentialsChanged() {
		String client = null;
		String user   = null;
		String pwd    = null;
		// With nothing recorded yet, the credentials count as changed, which forces the first
		// probe from preProcessPage.
		if( clientName == null && username == null && password == null ) {
			return true;
		}
		// Null fields are normalised to "" so they compare equal to the "" used below for absent
		// attributes.
		username = username == null ? "" : username;
		password = password == null ? "" : password;

		GtAttrList al = getNDMPCredentials();
		if( al == null ) {
			return false;
		}

		if( al.getSingleValueForAttr("name") != null ) {
			client = al.getSingleValueForAttr("name").getStringValue();
		}
		if( al.getSingleValueForAttr("remote user") != null ) {
			user = al.getSingleValueForAttr("remote user").getStringValue();
		}
		else {
			user = "";
		}
		if( al.getSingleValueForAttr("password") != null ) {
			pwd = al.getSingleValueForAttr("password").getStringValue();
		}
		else {
			pwd = "";
		}
		String snapshotPolicy = null;
		if( this.configWizard instanceof ClientConfigWizard80 )
			snapshotPolicy = ((ClientConfigWizard80)this.configWizard).getSelSnapPolicy();
		
		// Missing credentials under a rollover policy always count as a change, so preProcessPage
		// calls updateBackupOptions and the error dialog is shown.
		if (snapshotPolicy != null && snapshotPolicy.length() > 0 
				&& this.configWizard.isRolloverSnapPolicy(snapshotPolicy)
				&& (user.isEmpty() || pwd.isEmpty())) {
			return true;
		}
		
		// Compares against the values recorded by updateNDMPCredentials, and only an exact match
		// of all three suppresses the re-probe.
		if( clientName.equals(client) &&
			username.equals(user) &&
			password.equals(pwd) ) {
			return false;
		}
		return true;
	}

	private GtAttrList getNDMPCredentials() {
		GtAttrList alNew = new GtAttrList();

		String client = getClientName();
		if( client.isEmpty() ) {
			// Absent values are added with the int-argument GtAttr constructor instead of a
			// GtValue, so the returned list always holds name, remote user and password
			// attributes.
			alNew.add(new GtAttr("name", 6));
		}
		else {
			alNew.add(new GtAttr("name", new GtValue(client)));
		}

		// The credentials are read from the remote agent's client create attributes rather than
		// from the panel.
		GtAttrList al = this.configWizard.getRemoteAgent().getClientCreateAttrs();

		if( al == null ) {
			alNew.add(new GtAttr("remote user", 6));
			alNew.add(new GtAttr("password", 6));
		}
		else {
			if( al.getSingleValueForAttr("remote user") != null ) {
				alNew.add(al.getAttr("remote user"));
			}
			else {
				alNew.add(new GtAttr("remote user", 6));
			}
			if( al.getSingleValueForAttr("password") != null ) {
				alNew.add(al.getAttr("password"));
			}
			else {
				alNew.add(new GtAttr("password", 6));
			}
		}	
		return alNew;
	}

	private void updateNDMPCredentials() {
		clientName = getClientName();
		// Reads the same source as getNDMPCredentials, so the recorded values match what the next
		// comparison reads.
		GtAttrList al = this.configWizard.getRemoteAgent().getClientCreateAttrs();
		
		if( al == null ) {
			username = null;
			password = null;
			return;
		}
		if( al.getSingleValueForAttr("remote user") != null ) {
			username = al.getSingleValueForAttr("remote user").getStringValue();
		}
		else {
			username = null;
		}
		if( al.getSingleValueForAttr("password") != null ) {
			password = al.getSingleValueForAttr("password").getStringValue();
		}
		else {
			password = null;
		}
	}

	private String getClientName() {
		String client = null;
		// Creation takes the name entered in the wizard, and editing takes the name from the
		// wizard's default values.
		if( this.configWizard.isCreate() ) {
			client = this.configWizard.getClientName();
		}
		else {
			client = this.configWizard.defaultValues.
					getSingleValueForAttr("name").getStringValue();
		}
		return client;
	}

	
	@Override
	protected String getBackupType() {
		String backupType = "";
		// Returns "" when the panel has no value for the backup type field.
		if( this.configWizard.getWizard().getPanel().getValueForAttrInPanel(
				"wizard_base.nas ndmp backup type","nas ndmp backup type") != null ) {
			backupType = this.configWizard.getWizard().
				getPanel().getValueForAttrInPanel(
						"wizard_base.nas ndmp backup type","nas ndmp backup type").getStringValue();
		}
		return backupType;
	}
	@Override
	protected String getAppInfoProperties() {
		String appInfo = "";
		if( this.configWizard.getWizard().getPanel().getValueForAttrInPanel(
				"wizard_base.nas ndmp app info","nas ndmp app info" ) != null ) {
			appInfo = this.configWizard.getWizard().
				getPanel().getValueForAttrInPanel(
						"wizard_base.nas ndmp app info","nas ndmp app info").getStringValue();
		}
		return appInfo;
	}

	@Override
	protected void displayBackupTypes() {
		GtValueList valueList = new GtValueList();
		// Backup type names come from the inherited backupTypeMap; since it is a HashMap, the
		// order of the domain values is not defined by insertion.
		Iterator <GtValue> i = backupTypeMap.keySet().iterator();
		while( i.hasNext() ) {
			valueList.add(i.next());
		}
		GtAttrList al = new GtAttrList();
		GtAttr attr = new GtAttr( "domain" );
		attr.addValueList(valueList);
		al.addAttr(attr);
		// Sets the backup type field's allowed values (domain) through a metadata update rather
		// than through its value.
		this.configWizard.getWizard().getPanel().updateMeta(
				new GtAttr( "wizard_base.nas ndmp backup type",
						new GtValue( al ) ) );
	}

	@Override
	protected void displayBackupType( String backupType ) {
		super.displayText("nas ndmp backup type", "wizard_base.nas ndmp backup type",
				backupType );
	}
	@Override
	protected void displayAppInfoOptions( List<String> options ) {
		GtAttrList al = new GtAttrList();
		// Each option becomes one value of a single attribute, wrapped under wizard_base to match
		// the panel path.
		GtAttr attr = new GtAttr( "nas ndmp app info options", 6 );
		for( String option : options ) {
			attr.addValue(new GtValue(option));
		}
		al.addAttr(attr);	
		attr = new GtAttr( "wizard_base", new GtValue( al ) );
		this.configWizard.getWizard().getPanel().setAttr(
				"wizard_base.nas ndmp app info options", attr );
	}

	@Override
	protected GtValueList getSelectedAppInfoOptions() {
		GtAttr attr = this.configWizard.getWizard().getPanel().getAttr(
					"wizard_base.nas ndmp app info options" );
		// Reads the first value of the wizard_base wrapper, the structure written by
		// displayAppInfoOptions. A null option list is returned as an empty GtValueList.
		GtAttrList attrList = attr.getValueList().valueAt(0).getAttrListValue();
		GtValueList valueList = attrList.getAttr("nas ndmp app info options").getValueList();
		if( valueList != null ) {
			return valueList;
		}
		return new GtValueList();
	}

	@Override
	protected void displayAppInfoProperties( String contents ) {
		GtAttr attr = new GtAttr( "nas ndmp app info",
				new GtValue( contents ) );	
		// The properties text is wrapped under wizard_base, as in displayAppInfoOptions, before
		// being set at its panel path.
		attr = new GtAttr( "wizard_base", new GtValue( attr ) );
		this.configWizard.getWizard().getPanel().setAttr(
				"wizard_base.nas ndmp app info", attr );
	}

}
