package COM.ralvarex.networkerold.devices;
import COM.ralvarex.ddomain.DDomainConstants;
import COM.ralvarex.gems.sadmin.NMCConfigWizardAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.framework.GwtClientConnection;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

/**
 * Action that drives the new device wizard, together with the wizard actions
 * for creating or updating the managed application, changing the trap daemon
 * port, and labeling, mounting and verifying devices.
 */
public class DevicesNWNewDeviceWizardAction
    extends BasicAction
    implements GtActionListener
{
    private boolean isNW80 = false;
    
    private int trapdPort;
    private GtValueList existingAFTDDevices;
    private GtObject existingManagedApp;

    private static final String SKIP_BUTTON = 
	I18N.JI18N(14700, "Skip");
    private enum VERIFY { LABEL, SKIP, MOUNT };
    private static final String QUESTION_RELABEL =
	I18N.JI18N(89660,
		   "You are about to relabel volume {0}.\n" +
		   "Would you like to continue?");
    
    /***********************************************
     *********** Wizard Action Classes *************
     ***********************************************/
    
    public class CreateManagedAppAction 
	extends RemoteAgentWizardInteractionApi.WizardAction
    {
	String hostName;
	GtAttrList attributes = null;
	GtValue hostID = null;
	boolean create;

	boolean gatherUsage, snmpEvents;

	/**
	 * Reads the gather usage and SNMP trap choices from the panel and builds the attribute list to
	 * send. When a managed app already exists, its attributes are copied first, so any non-ddomain
	 * settings survive. The community string and enabled traps are then added; each stays empty
	 * when its option is off.
	 */
	public CreateManagedAppAction(boolean create)
	{
	    this.create = create;

	    gatherUsage = 
		getPanel().
		getValueForAttrInPanel("ddomain.gather usage", "gather usage").
		getBooleanValue();
	    snmpEvents = 
		getPanel().
		getValueForAttrInPanel("ddomain.snmp traps", "snmp traps").
		getBooleanValue();
	    
	    hostName = getDDSystemName();
	    attributes = new GtAttrList();

	    //copy all attributes from existing managedApp attribute list.
	    //this will copy any non-ddomain attributes that might be set.
	    if (existingManagedApp != null) {
		attributes = existingManagedApp.getAttrList().getSingleValueForAttr("attributes").getAttrListValue().
		    makeCopy();
	    }

	    // allocate these possible host attributes
	    GtAttr attr = new GtAttr("community_string", 6);
	    GtAttr traps = new GtAttr("enabled traps", 6);

	    if (gatherUsage) { 
		attr.addValue(new GtValue(getPanel().getStringValueForAttrInPanel("ddomain.community string",
										    "community string")));
	    }
	    if (snmpEvents) {
		traps = getTraps();
	    }
	    attributes.addAttr(attr); 
	    attributes.addAttr(traps);
	}

	@Override
	public String getName()
	{
	    return hostName;
	}

	@Override
	public String getActionTitle()
	{	    
	    Object[] arguments = { hostName };

	    if (create) {
		return GstMessageFormat.format
		    (I18N.JI18N(78459, "Adding new Host \"{0}\""), 
		     arguments);
	    } else {
		return GstMessageFormat.format
		    (I18N.JI18N(78460, "Modifying existing Host \"{0}\""), 
		     arguments);
	    }
	}

	@Override
	public int getPriority()
	{
	    return 180;
	}

	@Override
	public String getReviewContents()
	{
	    StringBuffer results = new StringBuffer("\n<table " +
						    "align=left " +
						    "frame=void " +
						    "cellpadding=0 " +
						    "cellspacing=1>");

	    addReviewItem(results, I18N.JI18N(67439, "Hostname"), hostName);

	    if (gatherUsage) {
		addReviewItem(results, I18N.JI18N(78461, "Community String"), attributes.getSingleValueForAttr("community_string").getStringValue());
	    } else {
		addReviewItem(results, I18N.JI18N(80359, "Gather Usage"), I18N.JI18N(2401, "Disabled"));
	    }
	    if (snmpEvents) {
		GtValueList vl = attributes.getValueListForAttr("enabled traps");
		String str = formatValueLists(vl);
		addReviewItem(results, I18N.JI18N(78462, "Traps"), str);
	    } else {
		addReviewItem(results, I18N.JI18N(80360, "Receive SNMP trap events"), I18N.JI18N(2401, "Disabled"));
	    }
	
	    results.append("</table>");
	    return results.toString();
	}

	@Override
	public String invokeAction() throws Exception
	{
	    GtAttr attr = new GtAttr("attributes", new GtValue(attributes));
	    GtAttr featureAttr = new GtAttr("app_feature", 6);
	    if (snmpEvents) {
		featureAttr.addValue(new GtValue("managed_event"));
	    } 

	    GtValueList vl = new GtValueList();

	    try {
		if (create) {
		    NMCConfigWizardAction.addHostWithManagedAppAndFeatures(getServiceProvider(), 
									   hostName, 
									   "DataDomain", 
									   DDomainConstants.GTV_DATA_DOMAIN_DESCRIPTION,
									   "Example Storage Inc", 
									   null, // host description
									   attr, 
									   featureAttr,
									   vl);
		    // The new host id is kept so that undo can remove the host. Without it, undo does
		    // nothing for a create.
		    if (vl.size() > 0) {
			hostID = vl.valueAt(0);
		    }
		} else {
		    //need a copy of the managedApp to use as a template

		    GtObject managedApp = existingManagedApp.makeCopy();
		    managedApp.addAttr(attr);

		    NMCConfigWizardAction.modifyManagedApp(getServiceProvider(),
							   hostName,
							   "DataDomain",
							   managedApp,
							   featureAttr);
		}
	    } catch (Exception e) {
		if (vl.size() > 0) {
		    hostID = vl.valueAt(0);
		}
		throw e;
	    }
	
	    Object[] arguments = { hostName };
	    if (create) {
		return GstMessageFormat.format
		    (I18N.JI18N(78463, "Successfully added Host \"{0}\""), 
		     arguments);
	    } else {
		return GstMessageFormat.format
		    (I18N.JI18N(78464, "Successfully modified Host \"{0}\""),
		     arguments);
	    }
	}

	/**
	 * A create is undone by removing the host, if an id was recorded. A modify is undone by
	 * writing back a copy of the original managed app together with its original app_feature
	 * attribute.
	 */
	@Override
	public String undo() throws Exception
	{
	    if (create) {
		if (hostID != null) {
		    NMCConfigWizardAction.removeHost(getServiceProvider(),
						     hostID);
		}
	    } else {

		GtObject managedApp = existingManagedApp.makeCopy();
		GtAttr featureAttr = existingManagedApp.getAttrList().getAttr("app_feature");
		
		NMCConfigWizardAction.modifyManagedApp(getServiceProvider(),
						       hostName,
						       "DataDomain",
						       managedApp,
						       featureAttr);
	    }
	    Object[] arguments = { hostName };
	    return GstMessageFormat.format
		(I18N.JI18N(78465, "Successfully rolled back Host \"{0}\""),
		 arguments) + "<BR>";	
	}
    }


    public class ChangeTrapdPortAction extends RemoteAgentWizardInteractionApi.WizardAction
    {
	int newPort;

	public ChangeTrapdPortAction(int newPort) {
	    this.newPort = newPort;
	}

	@Override
	public String getName() {
	    return I18N.JI18N(80361, "Change Port");
	}

	@Override
	public String getActionTitle() {
	    return I18N.JI18N(80362, "Change SNMP Process Port");
	}

	@Override
	public int getPriority() {
	    return 170;
	}

	@Override
	public String getReviewContents() {
	    StringBuffer results = new StringBuffer("\n<table " +
						    "align=left " +
						    "frame=void " +
						    "cellpadding=0 " +
						    "cellspacing=1>");

	    addReviewItem(results, I18N.JI18N(80356, "SNMP Process Port"), String.valueOf(newPort));
	    results.append("</table>");
	    return results.toString();
	}

	@Override
	public String invokeAction() throws Exception {
	     
	    GtObject query = new GtObject();
	     
	    query.addAttr(new GtAttr("trapd_port", new GtValue(newPort)));
	    getServiceProvider().sendMessage("snmp/setport", query);
	    
	    return I18N.JI18N(80363, "Successfully changed port");
	}

	/**
	 * Restores the trapdPort value held by the enclosing action, which is expected to be the port
	 * in use before the change.
	 */
	@Override
	public String undo() throws Exception {
	    GtObject query = new GtObject();
	    
	    query.addAttr(new GtAttr("trapd_port", new GtValue(trapdPort)));
	    getServiceProvider().sendMessage("snmp/setport", query);
	    return I18N.JI18N(80364, "Successfully rolled back port change");
		  
	}
    }

    public class VerifyDeviceAction extends LabelDevicesAction
    {
	
	/**
	 * Uses the no-argument parent constructor, so poolName and volumeLabel stay null. Only the
	 * verify path and the review contents are used here.
	 */
	public VerifyDeviceAction(String deviceName) {
	    super();
	    this.deviceName = deviceName;
	}

	@Override
	public String getActionTitle()
	{
	    Object[] arguments = 
	    { deviceName };
	    
	    return GstMessageFormat.format(I18N.JI18N(89728, "Verifying device \"{0}\""), arguments);
	}

	@Override
	public String getReviewContents()
	{
	    StringBuffer results = new StringBuffer("\n<table " +
						    "align=left " +
						    "frame=void " +
						    "cellpadding=0 " +
						    "cellspacing=1>");
	    
	    addReviewItem(results, I18N.JI18N(78467, "Device Name"), deviceName);
	    results.append("</table>");
	    return results.toString();
	}

	/**
	 * Errors from the verify command are ignored, so this step always reports success.
	 */
	@Override
	    public String invokeAction() throws Exception
	{
	    try {
		sendVerifyCommand();
	    } catch (Exception e) {
		//ignore exception, we can continue
	    }
	    
	    Object[] arguments = { deviceName };
	    return GstMessageFormat.format(I18N.JI18N(89729, "Successfully verified device \"{0}\""), arguments);
	}

	@Override
	    public String undo() throws Exception
	{
	    Object[] arguments = { deviceName };
	    return GstMessageFormat.format(I18N.JI18N(89730, "Nothing to do on \"{0}\""), arguments)+ "<BR>";	
	}
    }


    public class LabelDevicesAction extends RemoteAgentWizardInteractionApi.WizardAction
    {
	String deviceName;
	String poolName;
	String volumeLabel;

	public LabelDevicesAction() {
	    //do nothing, used by subclasses that set their own fields
	}

	public LabelDevicesAction(GtAttrList al) {
	    deviceName = 
		al.getSingleValueForAttr("device_name").getStringValue();
	    poolName = 
		al.getSingleValueForAttr("pool_name").getStringValue();
	}

	public LabelDevicesAction(String deviceName, String poolName) 
	{
	    this.deviceName = deviceName;
	    this.poolName = poolName;
	}

	@Override
	public String getName()
	{
	    return deviceName;
	}

	@Override
	public String getActionTitle()
	{
	    Object[] arguments = 
	    { deviceName };
	
	    return GstMessageFormat.format(I18N.JI18N(78466, "Labeling device \"{0}\""), arguments);
	}

	@Override
	public int getPriority()
	{
	    return 200;
	}

	@Override
	public String getReviewContents()
	{
	    StringBuffer results = new StringBuffer("\n<table " +
						    "align=left " +
						    "frame=void " +
						    "cellpadding=0 " +
						    "cellspacing=1>");

	    addReviewItem(results, I18N.JI18N(78467, "Device Name"), deviceName);
	    addReviewItem(results, I18N.JI18N(78457, "Pool Name"), poolName);
	    results.append("</table>");
	    return results.toString();
	}

	/**
	 * Runs device operation 3 on deviceName, then reads back that device's volume and path fields
	 * from its NSR device resource. Returns the raw query result, which may be null or empty.
	 */
	public GtObjectList sendVerifyCommand() throws Exception {
	    //create our query arguments
	    NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();

	    doDeviceOp(3L, deviceName, (String)null, (String)null);

	    GtAttrList showList = new GtAttrList();
	    GtAttrList query = new GtAttrList();
	    query.addAttr(new GtAttr("name", new GtValue(deviceName)));

	    //showlist
	    showList.addAttr(new GtAttr("volume name", new GtValue("string")));
	    showList.addAttr(new GtAttr("volume error number", new GtValue("string")));
	    showList.addAttr(new GtAttr("volume pool", new GtValue("string")));
	    showList.addAttr(new GtAttr("path id", new GtValue("string")));
	    showList.addAttr(new GtAttr("volume label", new GtValue("string")));
	    GtObjectList res = node.performRapQuery("NSR device", query, 
						    		  "networker/query_resources", showList);
	    return res;
	}

	/**
	 * Chooses what invokeAction does. LABEL is returned when the device query finds nothing or the
	 * device is unlabeled, and a fresh label for the pool is picked first. MOUNT is returned when
	 * isNW80 is set and the device's path id matches an existing AFTD device. Otherwise the user
	 * confirms a relabel with Yes (LABEL) or Skip (SKIP); any other answer throws.
	 */
	public VERIFY verifyLabel() throws Exception {
	    NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();

	    GtObjectList res = sendVerifyCommand();

	    if (res != null && res.size() != 0) {

		GtValue volErr  = res.objectAt(0).getAttrList().getSingleValueForAttr("volume error number");
		GtValue volName = res.objectAt(0).getAttrList().getSingleValueForAttr("volume label");

		boolean isUnlabeledDevice = false;
		// When isNW80 is set, only the volume error code marks a device as unlabeled. Otherwise an
		// unlabeled device is one with a missing or empty volume label.
		if (isNW80) {
		    if ((volErr != null) && (volErr.getStringValue().equals("170016"))) {
			isUnlabeledDevice = true;
		    }
		} else {
		    if ((volName == null) || (volName.getStringValue() == null) || (volName.getStringValue().equals(""))) {
			isUnlabeledDevice = true;
		    }
		}

		if (isUnlabeledDevice) {
		    volumeLabel =  DevicesNWUtil.getNextLabelForPool(getServiceProvider(),
						    getServiceProvider().getCurrentServer(),
						    poolName);
		    return VERIFY.LABEL;
		} else {
		    if (isNW80) {
			GtValue val = res.objectAt(0).getAttrList().getSingleValueForAttr("path id");

			if (val != null) {
			    String pathId = val.getStringValue();

			    //do we have this pathID in existingAFTDDevices?
			    for (int i = 0; i < existingAFTDDevices.size(); i++) {
				GtAttrList eal = existingAFTDDevices.valueAt(i).getAttrListValue();
				val = eal.getSingleValueForAttr("path id");
				if ((val != null) && pathId.equals(val.getStringValue())) {
				    //return special MOUNT code.
				    return VERIFY.MOUNT;
				}
			    }
			}
		    }
		    String currVol = null;

		    //the volume is already labeled,
		    //hence, lets check the pool and see if we should warn about relabeling


		    String currPool = null;
		    if (volName != null) {
			currVol = volName.getStringValue();
		    }

		    GtValue val = res.objectAt(0).getAttrList().getSingleValueForAttr("volume pool");
		    if (val != null) {
			currPool = val.getStringValue();
		    }


		    //decide whether we should maintain the volume name
		    if ((currVol != null) && 
			(currPool != null) &&  
			(currPool.equals(poolName))) {
			volumeLabel = currVol;
		    } else {
			volumeLabel =  DevicesNWUtil.getNextLabelForPool(getServiceProvider(),
					     getServiceProvider().getCurrentServer(),
					     poolName);
		    }
		  
		    String[] buttons = new String[3];
		    buttons[0] = GwtDialog.YES_BUTTON;
		    buttons[1] = SKIP_BUTTON;
		    buttons[2] = GwtDialog.CANCEL_BUTTON;

		    Object[] arguments = 
		    { volumeLabel };
	
		    String question = GstMessageFormat.format(QUESTION_RELABEL, arguments);
		    
		    GwtDialog dialog = new GwtDialog(node.getServiceProvider(),
						     I18N.JI18N(17170,
								"Question"),  
						     true,                       // modal 
						     question,                   // message text 
						     buttons,                    // button labels 
						     buttons,                    // button tags 
						     null,                       // help ref
						     GwtDialog.YES_BUTTON,       // default button tag
						     null,                       // action listener
						     (GtObject)GwtDialog.messageDialogMeta.clone(),
						     null);
		    // Display the component 

		    dialog.show();

		    if (dialog.getResult().equals(GwtDialog.YES_BUTTON)) {
			return VERIFY.LABEL;
		    } else if (dialog.getResult().equals(SKIP_BUTTON)){
			return VERIFY.SKIP;
		    } else  {
			throw new Exception(I18N.JI18N(89661, "Operation canceled by user"));
		    }
		}
	    } else {
		return VERIFY.LABEL;
	    }
	}	

	@Override
	public String invokeAction() throws Exception
	{
	    VERIFY v = verifyLabel();


	    if (v == VERIFY.SKIP) {
		return I18N.JI18N(89662, "Operation skipped by user");
	    } else if ( v == VERIFY.MOUNT) {
		GtAttrList al = new GtAttrList();
		al.addAttr(new GtAttr("device_name", new GtValue(deviceName)));
		MountDevicesAction mount = new MountDevicesAction(al);
		mount.invokeAction();
		Object[] arguments = { deviceName };
		return GstMessageFormat.format(I18N.JI18N(89731, "Device \"{0}\" already labeled. Mounting instead."), arguments);
	    } else {
		doDeviceOp(4L, deviceName, volumeLabel, poolName);
		
		Object[] arguments = { deviceName };
		return GstMessageFormat.format(I18N.JI18N(78468, "Successfully labeled device \"{0}\""), arguments);	
	    }
	}

	/**
	 * Rolls back the label. It runs device operation 2 on the device, and also on its
	 * "/_AF_readonly" companion when isNW80 is false. It then applies volume operations 4 and 5 to
	 * the volume named by volumeLabel.
	 */
	@Override
	public String undo() throws Exception
	{
		  
	    doDeviceOp(2L, deviceName, null, null);

	    if(!isNW80){
	    	doDeviceOp(2L, deviceName+"/_AF_readonly", null, null);
	    }
	    
	    removeVolume(4L);
	    removeVolume(5L);

	    Object[] arguments = { deviceName };
	    return GstMessageFormat.format(I18N.JI18N(78469, "Successfully rolled back label on \"{0}\""), arguments) + "<BR>";
	}


	/**
	 * Starts a device operation on the current server and retries while the media services are not
	 * yet up. Up to 5 sends make one round, with a progress wait between sends that grows by 6
	 * seconds each time: 6, 12, 18, then 24. When the fifth send still fails with a retry error,
	 * the user is asked whether to keep waiting. Yes starts a new round with the wait reset to 6;
	 * any other answer throws. A non-retry error is rethrown at once.
	 */
	public void doDeviceOp(long operation, String name, String label, String pool) throws Exception
	{
	    GtObject query = new GtObject();
	    query.addAttr(new GtAttr("server_name", new GtValue(getServiceProvider().getCurrentServer())));
	    query.addAttr(new GtAttr("name", new GtValue(name)));
	    query.addAttr(new GtAttr("operation", new GtValue((int)operation)));
	    query.addAttr(new GtAttr("operation_value", new GtValue(0)));

	    // A non-null label also becomes this action's volumeLabel, which removeVolume later looks
	    // up during undo.
	    if (label != null) {
		this.volumeLabel = label;
		query.addAttr(new GtAttr("volume_label", new GtValue(label)));
	    }
	    // The pool argument only switches this attribute on; the value sent is always the poolName
	    // field.
	    if (pool != null) {
		query.addAttr(new GtAttr("volume_pool", new GtValue(poolName)));
	    }

	    int sleepSeconds = 6;
	    boolean continueWaiting = true;
	    while (continueWaiting) {
		try {
		    for (int i = 0; i < 5; i++) {
			//try 5 times.
			try { 
			    getServiceProvider().sendMessage("networker/start_device_operation",
							     query,
							     "networker/start_device_operation");
			    //if successful, we are done waiting.
			    continueWaiting = false;
			    break;
			} catch (Exception e) {
			    //if last iteration, or not the right exception, we are done trying.
			    if (i >= 4 || !isRetryException(e)) { //propagate the original exceptions
				throw e;
			    }
			} 
 
			//increment the progress dialog.
			GwtClientConnection.showProgressDialog(getServiceProvider(),
							       I18N.JI18N(91464,
									  "Waiting for NetWorker Media Services to start."),
							       sleepSeconds);
			// This runs only after a failed send, so the next progress wait is 6 seconds longer
			// than the last.
			sleepSeconds += 6;
		    }
		} catch (Exception e) {
		    if (isRetryException(e)) {
			String question = I18N.JI18N(91465,
						     "Still waiting for NetWorker Media Services to start.\n"+
						     "Do you want to continue waiting or cancel the operation?");
			String[] buttons = new String[2];
			buttons[0] = GwtDialog.YES_BUTTON;
			buttons[1] = GwtDialog.CANCEL_BUTTON;

			GwtDialog dialog = new GwtDialog(getServiceProvider(),
							 I18N.JI18N(17170,
								    "Question"),  
							 true,                       // modal 
							 question,                   // message text 
							 buttons,                    // button labels 
							 buttons,                    // button tags 
							 null,                       // help ref
							 GwtDialog.YES_BUTTON,       // default button tag
							 null,                       // action listener
							 (GtObject)GwtDialog.messageDialogMeta.clone(),
							 null);

			dialog.show();

			// if button has been chosen, act on it.

			if (dialog.getResult().equals(GwtDialog.YES_BUTTON)) {
			    // Answering Yes leaves continueWaiting true, so the while loop runs another full
			    // round of 5 sends.
			    sleepSeconds = 6;
			    //don't just cancel out of here, continue on and try again.
			} else  {
			    throw new Exception(I18N.JI18N(89661, "Operation canceled by user"));
			}
		    } else {
			throw e;
		    }
		}
	    }
	}

	/**
	 * A GtException counts as retryable when it is the NSR retry error 180 or has one of the
	 * listed message ids. Any other exception is never retried.
	 */
	private boolean isRetryException(Exception e) {
	    if (e instanceof GtException) {
		GtException ex = (GtException)e;
		if (ex.isError(GtException.GT_RETRY,
			       GtException.GT_RC_ERRTYPE_NSR,
			       180) ||
		    (ex.getMsgId() == 74599) ||
		    (ex.getMsgId() == 11530) ||
		    (ex.getMsgId() == 11531)) {
		    return true;
		}
	    }
	    return false;
	}

	/**
	 * Looks up the volume named by volumeLabel. It returns quietly when no volume is found or the
	 * volume has no id; otherwise it starts the given volume operation on that id.
	 */
	public void removeVolume(long oper) throws Exception
	{
	    GtObject query = new GtObject();
	    query.addAttr(new GtAttr("server_name", new GtValue(getServiceProvider().getCurrentServer())));
	    query.addAttr(new GtAttr("name", new GtValue(volumeLabel)));


	    GtObjectList res = getServiceProvider().sendMessage("networker/get_volumes",
								query,
								"networker/get_volumes");
	    if (res != null && res.size() != 0) {
		GtValue vol = 
		    res.objectAt(0).getAttrList().getSingleValueForAttr("volume_id");

		if (vol == null) {
		    //no label
		    return;
		}

		query = new GtObject();
		query.addAttr(new GtAttr("server_name", new GtValue(getServiceProvider().getCurrentServer())));
		query.addAttr(new GtAttr("volume_id", vol));
		query.addAttr(new GtAttr("operation", new GtValue((int)oper)));
		query.addAttr(new GtAttr("operation_value", new GtValue(0f)));

		getServiceProvider().sendMessage("networker/start_volume_operation",
						 query,
						 "networker/start_volume_operation");
	    }
	}
    }

    public class MountDevicesAction extends LabelDevicesAction
    {
	/**
	 * This field hides LabelDevicesAction.deviceName, which stays null. The methods in this class
	 * read this field and pass it to doDeviceOp explicitly.
	 */
	String deviceName;

	public MountDevicesAction(GtAttrList al) {
	    super();
	    deviceName = 
		al.getSingleValueForAttr("device_name").
		getStringValue();
	}

	@Override
	public String getName()
	{
	    return deviceName;
	}

	@Override
	public String getActionTitle()
	{
	    Object[] arguments = 
	    { deviceName };
	
	    return GstMessageFormat.format(I18N.JI18N(87784, "Mounting device \"{0}\""),
					   arguments);
	}

	@Override
	public int getPriority()
	{
	    return 190;
	}

	@Override
	public String getReviewContents()
	{
	    StringBuffer results = new StringBuffer("\n<table " +
						    "align=left " +
						    "frame=void " +
						    "cellpadding=0 " +
						    "cellspacing=1>");

	    addReviewItem(results, I18N.JI18N(78467, "Device Name"), deviceName);
	    results.append("</table>");
	    return results.toString();
	}

	@Override
	public String invokeAction() throws Exception
	{
	    doDeviceOp(1L, deviceName, null, null);
	    Object[] arguments = { deviceName };
	    return GstMessageFormat.format(I18N.JI18N(87785, "Successfully Mounted device \"{0}\""), arguments);
	}

	/**
	 * Undo sends operation 1, the same operation as invokeAction, both to the device and to its
	 * "/_AF_readonly" companion.
	 */
	@Override
	public String undo() throws Exception
	{
	    doDeviceOp(1L, deviceName, null, null);

	    doDeviceOp(1L, deviceName + "/_AF_readonly", null, null);

	    Object[] arguments = { deviceName };
	    return GstMessageFormat.format(I18N.JI18N(87786, "Successfully rolled back mount on \"{0}\""), arguments) + "<BR>"; 
	}
    }
}
