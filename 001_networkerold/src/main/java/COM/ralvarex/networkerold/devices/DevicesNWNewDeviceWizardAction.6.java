package COM.ralvarex.networkerold.devices;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.media.MediaNWVolumeNode;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.I18N;
import java.util.HashMap;
import java.util.TreeSet;

public class DevicesNWNewDeviceWizardAction extends BasicAction
	implements GtActionListener {
	
   private GwtWizard wizard;
   private boolean isNW81 = false;

   /** counter used to name manually added devices */
   private int deviceID;

   private boolean selectingInTable;

   private boolean updatingField;

   private boolean loadedDataDomainTree;

   private boolean fcSupportChecked = false;
   private boolean disableFC = false;

   /** existing pools populated from NSR_pool query */
   private GtObjectList pools;

   /** existing devices populated from NSR_device query */
   private GtValueList existingDDDevices;
   private GtValueList existingAFTDDevices;
   private GtValueList existingOtherDevices;
   
   /** Storage nodes acting as dedicated storage nodes */
   private TreeSet<String> dedicatedStorageNodes;

   /** list holding devices to be configured. each entry is a GtValue holding a GtAttrList */
   private DeviceDataModel currentDeviceList;
   

   private String storageUnitName;

   
   public void processBrowsePage(GtActionEvent e)
		throws Exception
   {
      if (currentDeviceList.defaultPoolName == null) {
	 currentDeviceList.getDefaults();
      }

      loadDataDomainTree(e);
      
      // Fibre Channel support is decided once, for NW 8.1 only, after the Data Domain tree has
      // loaded. It stays disabled unless the system passes isDDSystemV53.
      if (isNW81 && loadedDataDomainTree && !fcSupportChecked) {
	 if (isDDSystemV53(getDDSystemName())) {
	    disableFC = false;
	 } else {
	    disableFC = true;
	 }
	 fcSupportChecked = true;
      }
      
      // A canceled event leaves the Next button untouched.
      if (!e.isCanceled()) {
	 wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
	 if (isBrowsePageInvalid()) {
	    wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
	 } else {
	    wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
	 }
      }
   }

   public void showManualPage()
   {
      currentDeviceList.refreshTable(null, "ddomain.manual device results", "manual device results", true);
   }
   
   public boolean isManualPageInvalid()
   {
      GtValueList vl = getPanel().getValueListForAttrInPanel("ddomain.manual device results", "manual device results");
      // An empty or missing table keeps Next disabled. Any row without a device name or valid
      // storage unit path also disables it.
      boolean disable = vl == null || vl.size() == 0;
      
      if (!disable) {
	 for (int i = 0; i < vl.size(); i++) {
	    GtAttrList al = vl.valueAt(i).getAttrListValue();
	    
	    GtValue val = al.getSingleValueForAttr("device_name");
	    if (val == null || val.getStringValue().equals("")) {
	       disable = true;
	       break;
	    }
	    
	    val = al.getSingleValueForAttr("storage unit");
	    if (val == null || val.getStringValue().equals("")) {
	       disable = true;
	       break;
	    }

	    // The storage unit path is rejected when it is only the separator or only the storage unit
	    // itself, with or without a trailing separator. A device must name a folder below the
	    // storage unit. A missing leading separator is added first, so "unit" and "/unit" are
	    // judged alike.
	    String path = val.getStringValue();
	    if (path.equals(getPathSep())) {
	       disable = true;
	       break;
	    }

	    if (!path.startsWith(getPathSep())) {
	       path = getPathSep() + path;
	    }

	    if (path.equals(getPathSep() + storageUnitName) || 
		path.equals(getPathSep() + storageUnitName + getPathSep())) {
	       disable = true;
	       break;
	    }

	    if (!validateStoragePath(path)) {
	       disable = true;
	       break;
	    }

	 }
      }
      return disable;
   }


   public void processManualPage(GtActionEvent event)
   {
      // Defaults, the hostname check and the numbering run only on the first visit, while
      // defaultPoolName is still null. On later visits deviceID keeps counting from where
      // addManualDevice left it.
      if (currentDeviceList.defaultPoolName == null) {
	 checkDataDomainHostname(event);
	 // If the hostname check cancels the event, this returns before the defaults are loaded.
	 // defaultPoolName therefore stays null, and the whole setup is retried on the next visit.
	 if (event.isCanceled()) {
	    return;
	 }
	 currentDeviceList.getDefaults();

	 // Continue numbering after existing devices named <system>_<n>...
	 //
	 String devName = getDDSystemName();

	 deviceID = 1;
	 // deviceID ends up one past the highest numeric suffix among existing Data Domain devices
	 // named "<system>_<n>". With "dd1_2" and "dd1_7" present it becomes 8. Names whose suffix is
	 // not an integer, such as "dd1_a", are skipped by the empty catch.
	 for (int i = 0; i < existingDDDevices.size(); i++) {
	    GtAttrList al = existingDDDevices.valueAt(i).getAttrListValue();
	    String hostname = al.getSingleValueForAttr("name").getStringValue();
	    if (hostname.startsWith(devName) && hostname.length() > devName.length()
		&& hostname.charAt(devName.length()) == '_') {
	       String num = hostname.substring(devName.length()+1);
	       try {
		  int x = Integer.valueOf(num).intValue();
		  if (x >= deviceID) {
		     deviceID = x+1;
		  }
	       } catch(Exception e) { }
	    }
	 }
      }

      wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
      if (isManualPageInvalid()) {
	 wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
      } else {
	 wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
      }

      if (getPanel().getSelection("ddomain.manual device results") == null) {
	 wizard.disableWizardButton("remove device");
      } else {
	 wizard.enableWizardButton("remove device");
      }
   }

   public void addManualDevice()
   {
      String devName = getDDSystemName();

      GtAttrList al = new GtAttrList();
      // The post-increment uses the current deviceID for this name and moves the counter on, so
      // each added device gets a new suffix even if earlier ones were removed.
      al.addAttr(new GtAttr("device_name", new GtValue(devName + "_" + deviceID++)));
      al.addAttr(new GtAttr("object_type", new GtValue("new folder")));
      al.addAttr(new GtAttr("storage unit", 6));

      // Add to currentDeviceList...
      //
      al = currentDeviceList.addDevice(al);
      currentDeviceList.refreshTable(al, "ddomain.manual device results", "manual device results", true);
   }

   public void removeManualDevice()
   {
      GtAttr selection = getPanel().getSelection("ddomain.manual device results");
      if (selection == null || selection.getValueList() == null || 
	  selection.getValueList().size() ==0 ) {
	 return;
      }
      GtAttrList al = selection.getValueList().valueAt(0).getAttrListValue().
	 getSingleValueForAttr("manual device results").getAttrListValue();

      // Remove above from currentDeviceList too...
      //
      al = currentDeviceList.removeDevice(al, true);
      currentDeviceList.refreshTable(al, "ddomain.manual device results", "manual device results", true);
      
      // The devices table is cleared only when the user has already been past this page and the
      // last device was removed.
      if (wizard.getFurthestPage() != wizard.getCurrentPage() && currentDeviceList.size() == 0) {
	 clearDevicesTable(false);
      }
   }

   public void selectManualDeviceTable()
   {
      // Changes made while handleManualDeviceChanged is writing fields must not reload the edit
      // fields from the table selection.
      if (updatingField) {
	 return;
      }
      
      // selectingInTable stops handleManualDeviceChanged from writing the fields filled here back
      // into the device list.
      selectingInTable = true;
      GtAttr attr = getPanel().getSelection("ddomain.manual device results");

      if (attr == null) {
	 getPanel().setAttr("ddomain.manual device name", new GtAttr("manual device name", 6));
	 getPanel().setAttr("ddomain.manual storage unit", new GtAttr("manual storage unit", 6));
	 wizard.disableWizardButton("remove device");
      } else {
	 GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue().
	    getSingleValueForAttr("manual device results").getAttrListValue();
	 GtAttr name = al.getAttr("device_name").makeCopy();
	 GtAttr stunit = al.getAttr("storage unit").makeCopy();
	 
	 name.setName("manual device name");
	 stunit.setName("manual storage unit");
	 
	 al = new GtAttrList();
	 al.addAttr(name);
	 al.addAttr(stunit);
	 
	 // Both edit fields are set from one "ddomain" attribute list holding both renamed copies. The
	 // copies keep the table row's attributes untouched while the fields are edited.
	 GtAttr base = new GtAttr("ddomain", new GtValue(al));
	 
	 getPanel().setAttr("ddomain.manual device name", base);
	 getPanel().setAttr("ddomain.manual storage unit", base);
	 wizard.enableWizardButton("remove device");
      }
      selectingInTable = false;
   }

   public void handleManualDeviceChanged(GtActionEvent e)
   throws Exception
   {            
      if (selectingInTable) {
	 return;
      }
      // The previous flag is restored rather than cleared, so a nested call leaves updatingField
      // set for its caller.
      boolean prevUpdatingField = updatingField;
      updatingField = true;
      GtAttr selection = getPanel().getSelection("ddomain.manual device results");
      if (null==selection || null==selection.getValueList() || 0==selection.getValueList().size()){
         updatingField = prevUpdatingField;
	 return;
      }
      GtValue value = selection.getValueList().valueAt(0);
      GtValueList devList = value.getAttrListValue().getValueListForAttr("manual device results");

      if (e.getName().equals("ddomain.manual device name")) {
	 currentDeviceList.updateDeviceFromAttr(devList, "ddomain.manual device name", "device_name", true);
      }

      if (e.getName().equals("ddomain.manual storage unit")) {
	 currentDeviceList.updateDeviceFromAttr(devList, "ddomain.manual storage unit", "storage unit", true);
      }	    

      // Cook up a new list from currentDeviceList to refresh
      //
      currentDeviceList.refreshTable(null, "ddomain.manual device results", "manual device results", true);
      updatingField = prevUpdatingField;
   }
   	
   /** Get the list of backup pools from the selected NetWorker server.
    * @return a list of GtObject containing the attribute lists of the pools,
    * or null if the query failed.
    */
   public GtObjectList getPoolList() 
   {
      GtObjectList res = null;
      
      try {
	 NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
	 
	 GtAttrList query = new GtAttrList();
	 GtAttrList showList = new GtAttrList();
	 showList.addAttr(new GtAttr("name", new GtValue("string")));
	 showList.addAttr(new GtAttr("pool type", new GtValue("string")));
	 showList.addAttr(new GtAttr("save sets", new GtValue("string")));
	 showList.addAttr(new GtAttr("devices", new GtValue("string")));
	 showList.addAttr(new GtAttr("media type required", new GtValue("string")));
	 showList.addAttr(new GtAttr("enabled", new GtValue("string")));
	 
	 //
	 // Only query backup pool types.
	 //
	 
	 GtAttr attr = null;
	 // A multi-valued query attribute matches pools of either type, so only Backup and Backup
	 // Clone pools are returned.
	 attr = new GtAttr("pool type", 6);
	 attr.addValue(new GtValue("Backup"));
	 attr.addValue(new GtValue("Backup Clone"));
	 query.addAttr(attr);
	 
	 res = node.performRapQuery("NSR pool", query, "networker/query_resources", showList);
      } 
      catch (Exception e){
	 GwtDialog.exceptionDialog(getServiceProvider(), e);
      }
      return res;
   }
   

   public GtAttrList getPool(String poolName)
   {
      for (int i = 0; i < pools.size(); i++) {
	 GtAttrList al = pools.objectAt(i).getAttrList();
	 // Matching is by exact name, and the first match wins. This needs pools to be loaded and
	 // every pool to carry a "name" value.
	 if (al.getSingleValueForAttr("name").getStringValue().equals(poolName)) {
	    return al;
	 }
      }
      return null;
   }

   
   /** Return the names of the storage nodes of the selected NetWorker server.
    */
   public GtValueList getStorageNodeList()
   {
      GtObjectList res = null;
      GtValueList sn = new GtValueList();
      
      try {
	 NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
	 GtObject obj;
	 GtValue name;
	 
	 GtAttrList showList = new GtAttrList();
	 showList.addAttr(new GtAttr("name", new GtValue("string")));
	 
	 if (NetWorkerUtil.isNW82(getServiceProvider())) {
	    showList.addAttr(new GtAttr("dedicated storage node", new GtValue("string")));
	 }
	 
	 res = node.performRapQuery("NSR Storage Node", null, "networker/query_resources", showList);
	 
	 // performRapQuery returning null would throw here. The dialog is then shown, and the names
	 // gathered so far are still returned.
	 for (int i = 0; i < res.size(); i++) {
	    obj = res.objectAt(i);
	    name = obj.getAttrList().getSingleValueForAttr("name");
	    sn.addValue(name);
	    
	    if (NetWorkerUtil.isNW82(getServiceProvider())) {
	       storeDedicatedStorageNode(obj.getAttrList(), false);
	    }
	 }
      } 
      catch(Exception ex){
	 GwtDialog.exceptionDialog(getServiceProvider(), ex);
      }
      return sn;
   }
   
	

   /** store the lists of devices currently associated with the selected NetWorker server.
    */
   public void getExistingDeviceList()
   {
      GtObjectList res = null;
      // The three lists are replaced before the query, so a failed query leaves them empty rather
      // than null or stale.
      existingDDDevices = new GtValueList();
      existingAFTDDevices = new GtValueList();
      existingOtherDevices = new GtValueList();

      try {
	 NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
	 GtObject obj;

	 GtAttrList showList = new GtAttrList();
	 GtAttrList query = new GtAttrList();
	 showList.addAttr(new GtAttr("name", new GtValue("string")));
	 showList.addAttr(new GtAttr("device access information", new GtValue("string")));
	 showList.addAttr(new GtAttr("media type", new GtValue("string")));
	 showList.addAttr(new GtAttr("volume name", new GtValue("string")));
	 showList.addAttr(new GtAttr("volume pool", new GtValue("string")));
	 showList.addAttr(new GtAttr("long volume id", new GtValue("string")));

	 // The dedicated storage node flag is read from the device resource only before NW 8.2. From
	 // 8.2 it comes from the storage node resource in getStorageNodeList, so only one of the two
	 // queries ever fills dedicatedStorageNodes.
	 if (!NetWorkerUtil.isNW82(getServiceProvider())){
	    showList.addAttr(new GtAttr("dedicated storage node", new GtValue("string")));
	 }
	 showList.addAttr(new GtAttr("path id", new GtValue("string")));
	 showList.addAttr(new GtAttr("datazone id", new GtValue("string")));

	 res = node.performRapQuery("NSR device", query, "networker/query_resources", showList);

	 for (int i = 0; i < res.size(); i++) {
	    obj = res.objectAt(i);

	    // Devices are sorted by "media type": "Data Domain" rows go to existingDDDevices,
	    // "adv_file" rows to existingAFTDDevices, and everything else to existingOtherDevices.
	    String type = obj.getAttrList().getSingleValueForAttr("media type").getStringValue();
	    GtAttrList al = obj.getAttrList();

	    // special case DataDomain devices because we want to
	    // lift the hostname and device pathname from the access string.
	    //
	    if (type.equals("Data Domain")) {
	       String accessInfo = obj.getAttrList().getSingleValueForAttr("device access information").getStringValue();
				
	       // The access string is split at its first ':' into hostname and path, so
	       // "ddhost:/unit/dev1" gives hostname "ddhost" and path "/unit/dev1". With no ':'
	       // indexOf returns -1 and substring(0,-1) throws, which the catch below reports in a
	       // dialog. Devices listed after that row are then left out of all three lists.
	       int index = accessInfo.indexOf(":");
	       al.addAttr(new GtAttr("hostname", new GtValue(accessInfo.substring(0,index))));
	       al.addAttr(new GtAttr("path", new GtValue(accessInfo.substring(index+1))));
	       existingDDDevices.addValue(new GtValue(al));
	    } else if (type.equals("adv_file")) {
	       existingAFTDDevices.addValue(new GtValue(al));
	    } else {
	       existingOtherDevices.addValue(new GtValue(al));
	    }
	    
	    if (!NetWorkerUtil.isNW82(getServiceProvider())){
	        storeDedicatedStorageNode(obj.getAttrList(), true);
	    }
	 }
      } 
      catch(Exception ex){
	 GwtDialog.exceptionDialog(getServiceProvider(), ex);
      }
   }
   
   /**
    *  Private helper method that adds the storage node of the given resource to the
    *  set of dedicated storage nodes. With checkPrefix the storage node name is taken
    *  from an "rd=<node>:" device name.
    */
   private void storeDedicatedStorageNode(GtAttrList attrList, boolean checkPrefix) {
       String name;
       
       name = attrList.getSingleValueForAttr("name").getStringValue();
       GtValue val = attrList.getSingleValueForAttr("dedicated storage node");
       
       // Only check for dedicated storage nodes, and make sure all the values are not null
       if(name == null || val == null || !val.getStringValue().equals("Yes")) {
           return;
       }
       
       if(checkPrefix) {
           // A device name such as "rd=sn1:/dev/x" yields storage node "sn1". Names without the
           // "rd=" prefix or without a ':' are ignored. So is an empty node as in "rd=:x".
           if(name.startsWith("rd=")) {
               int index = name.indexOf(":");
               
               // indexOf(":") searches the whole name, so index is always at least 3 when the
               // prefix is present, and substring(3,index) cannot start past its end.
               if(index > 0) {
                   name = name.substring(3, index);
                   if(!name.isEmpty()) {
                       dedicatedStorageNodes.add(name);
                    }
                }
           }
       }
       else {
           dedicatedStorageNodes.add(name);
       }
   }

   /** Wizard action that sets the dedicated storage node flag of a storage node resource. */
   public class ModifyStorageNodeAction extends RemoteAgentWizardInteractionApi.WizardAction {
      private boolean newValueofIsDedicated;
      private String name;
      private GtAttr resIdAttr;

      public ModifyStorageNodeAction(String name, boolean newValueofIsDedicated) {
	 this.name = name;
	 this.newValueofIsDedicated = newValueofIsDedicated;
      }

      @Override
      public String getReviewContents() {
	 StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
	 addReviewItem(results, I18N.JI18N(16832, "Storage Node Name"), name);
	 addReviewItem(results, I18N.JI18N(81369, "Dedicated Storage Node"), newValueofIsDedicated ? "Yes" : "No");
	 results.append("</table>");
	 return results.toString();
      }

      @Override
      public String getName() {
	 return "Modifying Storage Node Resource, Dedicated Storage Node";
      }

      @Override
      public String getActionTitle() {
	 return I18N.JI18N(107582, "Modifying Storage Node Resource, Dedicated Storage Node");
      }

      @Override
      public int getPriority() {
	 return 600;
      }

      @Override
      public String invokeAction() throws Exception {
	 GtAttrList queryAttributes = new GtAttrList();
	 queryAttributes.addAttr(new GtAttr("name", new GtValue(name)));
	 GtAttrList showList = new GtAttrList();
	 showList.addAttr(new GtAttr("resource identifier", new GtValue("string")));
	 showList.addAttr(new GtAttr("name", new GtValue("string")));
	 NetWorkerResourceNode node = (NetWorkerResourceNode) DevicesNWNewDeviceWizardAction.this.getSelection();
	 GtObjectList res = node.performRapQuery("NSR Storage Node", queryAttributes, "networker/query_resources",
		 showList);
	 // If no storage node of that name exists, resIdAttr stays null and nothing is sent. undo
	 // still sends an update carrying that null resource identifier.
	 if (res != null && res.size() > 0) {
	    resIdAttr = ((GtObject) res.get(0)).getAttrList().getAttr("resource identifier");
	    updateAttribute(newValueofIsDedicated);
	    return I18N.JI18N(107583, "Successfully modified Storage Node Resource, Dedicated Storage Node");
	 }
	 return I18N.JI18N(107584, "No change made to Storage Node Resource, Dedicated Storage Node");
      }

      @Override
      public String undo() throws Exception {
	 // Undo writes the opposite of the requested value, not the value read before invokeAction.
	 // When the flag already held the requested value, undo flips it.
	 updateAttribute(!newValueofIsDedicated);
	 return I18N.JI18N(107585, "Successfully rolled back saving Storage Node Resource, Dedicated Storage Node");
      }

      private void updateAttribute(boolean isDedicated) throws Exception {
	 NetWorkerResourceNode node = (NetWorkerResourceNode) DevicesNWNewDeviceWizardAction.this.getSelection();
	 GtObject updateObject = new GtObject();
	 updateObject.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
	 updateObject.addAttr(new GtAttr("type", new GtValue("NSR Storage Node")));
	 updateObject.addAttr(resIdAttr);
	 updateObject.addAttr(new GtAttr("dedicated storage node", new GtValue(isDedicated ? "Yes" : "No")));
	 DevicesNWNewDeviceWizardAction.this.getServiceProvider()
	    .sendMessage("networker/update_resource", updateObject);
      }
   }

   /** Wizard action that sets the SNMP community string of a Data Domain resource. */
   public class ModifyDataDomainAction extends RemoteAgentWizardInteractionApi.WizardAction {
      String ddr;
      String new_community_string;
      String communitystr_ddr = null;
      boolean communitystr_updated = false;
      GtAttr resid = null;

      public ModifyDataDomainAction(String ddr, String new_community_string) {
	 this.ddr = ddr;
	 this.new_community_string = new_community_string;
      }

      @Override
      public String getName() {
	 return "Modifying Data Domain Resource, SNMP Community String";
      }

      @Override
      public String getActionTitle() {
	 return I18N.JI18N(97158, "Modifying Data Domain Resource, SNMP Community String");
      }

      @Override
      public int getPriority() {
	 return 150;
      }

      @Override
      public String getReviewContents() {
	 StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
	 addReviewItem(results, I18N.JI18N(76975, "SNMP Community String"), new_community_string);
	 results.append("</table>");
	 return results.toString();
      }

      @Override
      public String invokeAction() throws Exception {
	 GtObjectList res = null;
	 GtAttrList query = new GtAttrList();
	 NetWorkerResourceNode node = (NetWorkerResourceNode) DevicesNWNewDeviceWizardAction.this.getSelection();
	 query.addAttr(new GtAttr("type", new GtValue("NSR Data Domain")));
	 query.addAttr(new GtAttr("name", new GtValue(ddr)));
	 GtAttrList showList = new GtAttrList();
	 showList.addAttr(new GtAttr("SNMP community string", new GtValue("string")));
	 res = node.performRapQuery("NSR Data Domain", query, "networker/query_resources", showList);
	 if (res != null && res.size() > 0) {
	    GtAttrList als = res.objectAt(0).getAttrList();
	    GtAttr attr = null;
	    if ((attr = als.findAttr("SNMP community string")) != null && attr.getValueList() != null) {
	       communitystr_ddr = als.getSingleValueForAttr("SNMP community string").getStringValue();
	    }
	    // The update is sent only when the server has no community string or a different one. In
	    // both cases the action counts as done, so undo will later restore communitystr_ddr.
	    if (communitystr_ddr == null
		|| communitystr_ddr != null && !communitystr_ddr.equals(new_community_string)) {
	       GtObject updateObj = new GtObject();
	       updateObj.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
	       updateObj.addAttr(new GtAttr("type", new GtValue("NSR Data Domain")));
	       resid = als.getAttr("resource identifier");
	       updateObj.addAttr(resid);
	       updateObj.addAttr(new GtAttr("SNMP community string", new GtValue(new_community_string)));
	       DevicesNWNewDeviceWizardAction.this.getServiceProvider()
		  .sendMessage("networker/update_resource", updateObj);
	    }
	    communitystr_updated = true;
	    return I18N.JI18N(97159, "Successfully modified Data Domain Resource, SNMP community String");
	 }
	 return I18N.JI18N(97160, "No change made to Data Domain Resource, SNMP community String");
      }

      @Override
      public String undo() throws Exception {
	 NetWorkerResourceNode node = (NetWorkerResourceNode) DevicesNWNewDeviceWizardAction.this.getSelection();
	 // Undo does nothing unless invokeAction found the resource and recorded its resource
	 // identifier.
	 if (communitystr_updated && resid != null && node != null) {
	    GtObject updateObj = new GtObject();
	    updateObj.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
	    updateObj.addAttr(new GtAttr("type", new GtValue("NSR Data Domain")));
	    updateObj.addAttr(resid);
	    // restore the previous community string
	    if (communitystr_ddr != null) {
	       updateObj.addAttr(new GtAttr("SNMP community string", new GtValue(communitystr_ddr)));
	    } else {
	       // With no previous community string, undo writes an empty string instead of leaving the
	       // new value in place.
	       updateObj.addAttr(new GtAttr("SNMP community string", new GtValue("")));
	    }
	    DevicesNWNewDeviceWizardAction.this.getServiceProvider()
	       .sendMessage("networker/update_resource", updateObj);
	    return I18N.JI18N(97161, "Successfully rolled back saving Data Domain Resource, SNMP community String");
	 }
	 return I18N.JI18N(97162, "No need to rolled back saving Data Domain Resource, SNMP community String");
      }
   }

   /** Give pools without a required media type the media type of the
    * Data Domain or adv_file volumes they already hold.
    */
   public void patchPoolMediaType()
   {
      NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
      GtObjectList ddVolumes = MediaNWVolumeNode.getVolumes(node, node.getServer(), "disk", "Data Domain");
      GtObjectList aftdVolumes = MediaNWVolumeNode.getVolumes(node, node.getServer(), "disk", "adv_file");
      HashMap<String, GtAttrList> availablePools = new HashMap<>();
      for (int i = 0; i < pools.size(); i++) {
	 GtAttrList al = pools.objectAt(i).getAttrList();
	 GtValue val = al.getSingleValueForAttr("media type required");
	 // Only pools without "media type required" are candidates. A pool that already has one is
	 // never overwritten.
	 if (val == null) {
	    availablePools.put(al.getSingleValueForAttr("name").getStringValue(), al);
	 }
      }
      // Data Domain volumes are applied first. A pool holding both kinds of volume therefore gets
      // "Data Domain", because a patched pool is removed from availablePools.
      patchPoolsForVolumeList(ddVolumes, availablePools, "Data Domain");
      patchPoolsForVolumeList(aftdVolumes, availablePools, "adv_file");
   }

   private void patchPoolsForVolumeList(GtObjectList volumes, HashMap<String, GtAttrList> availablePools,
	 String mediaType)
   {
      for (int i = 0; i < volumes.size(); i++) {
	 GtAttrList al = volumes.objectAt(i).getAttrList();
	 GtValue val = al.getSingleValueForAttr("volume_pool");
	 if (val != null) {
	    String poolName = val.getStringValue();
	    GtAttrList pal = availablePools.get(poolName);
	    if (pal != null) {
	       // This changes the attribute list held in pools itself, so later getPool calls see the
	       // patched media type.
	       pal.addAttr(new GtAttr("media type required", new GtValue(mediaType)));
	       // each pool is patched only once
	       availablePools.remove(poolName);
	    }
	 }
      }
   }
}
