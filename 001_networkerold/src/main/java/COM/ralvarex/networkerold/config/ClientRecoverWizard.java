/*
 * Builds a recover script for the client selected in the navigation tree and hands the
 * client-specific pages to a remote agent plugin. getWizardInstance reads the selection and sets
 * the remote agent host and backup type, and initializeWizardContext then loads the plugin's
 * executables and pages. The interaction methods give the plugin its initial values, the client
 * resource metadata, panel values and media database queries. The page map holds two common pages
 * followed by the plugin's pages, and processReviewPage queues a RecoverClientAction whose
 * invokeAction asks the plugin for the script contents.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.remote.RemoteAgentRecoverApi;
import COM.ralvarex.networkerold.remote.RemoteAgentRecoverWizardInteractionApi;
import COM.ralvarex.networkerold.remote.RemoteAgentWizard;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

public class ClientRecoverWizard extends RemoteAgentWizard implements RemoteAgentWizardInteractionApi, RemoteAgentRecoverWizardInteractionApi {
  
  /**
   * The review page and the results page, which closes the wizard.
   */
  public static final int NUMBER_OF_COMMON_PAGES = 2;
  /**
   * Page map value for where a plugin's -1 entry goes: the review page.
   */
  public static final int PAGE_AFTER_PLUGIN = 0;
  /**
   * Priority returned by RecoverClientAction.getPriority.
   */
  public static final int RECOVER_ACTION_PRIORITY = 1000;

  /**
   * Set by getWizardInstance, which clears both fields before filling them, and read by the
   * interaction methods below.
   */
  GtObject clientMeta;
  GtAttrList defaultValues; 
  
  public ClientRecoverWizard(RapResourceNode n) {
    super(n, I18N.JI18N(66793, "Client Recover"), I18N.JI18N(34107, "Create"));
  }
   
  
  public GtObject getWizardMeta() throws Exception {
     GtObject meta = Util.getGuiMetaObject(COM.ralvarex.networkerold.config.ClientConfigWizard.class, 
                                           "/oily/nwadmin/meta", 
                                           "recover_base_wizard");
    Rebrand.convertObject(meta, null);
    return meta;
  }

  public String getWizardFeature( ) throws Exception {
      return "Recovery";
  }

  /**
   * Throws when nothing is selected. Only the first selected resource is used, and the returned
   * object is empty because this method's work is done through the setters it calls.
   */
  public GtObject getWizardInstance(GtObject meta) throws Exception {
    GtObject obj = new GtObject();

    // have the node identify the currently selected resource
    node.identifySelectedResource();
    clientMeta = null;
    defaultValues = null;

    GtObjectList cre = new GtObjectList();
    clientMeta = ((NetWorkerResourceNode)node).fetchResourceMeta(false, "NSR client", false, cre);

    GtAttrList[] selectedAttrs = node.getSelectedResourceAttributes();
    if ( selectedAttrs == null || selectedAttrs.length == 0 ) {
        throw new Exception("Unable to get selection");
    }
  
    defaultValues = selectedAttrs[0];

    GtValue nameVal =  defaultValues.getSingleValueForAttr("name").makeCopy();

    setRemoteAgentHost(nameVal.getStringValue());

    GtValue backupTypeValue = defaultValues.getSingleValueForAttr("backup type");
    GtValue backupType = (backupTypeValue == null)?(new GtValue("")):backupTypeValue.makeCopy();
    GtValue saveSetValue = defaultValues.getSingleValueForAttr("save set");
    // A save set starting with "RMAN:" forces the Oracle type. For example, type "" with save set
    // "RMAN:x" becomes "Oracle".
    if (!backupType.getStringValue().equals("Oracle") && saveSetValue != null && saveSetValue.getStringValue().startsWith("RMAN:")) {
        backupType.setStringValue("Oracle");
     }
    setRemoteAgentBackupType(backupType.getStringValue());
    return obj;
  }

 
  /**
   * Both steps must succeed in order: the executable list for the client host, then the plugin's
   * pages. A false result stops the wizard.
   */
  public boolean initializeWizardContext() {
    
     // use the remote agent host found...
     if ( !buildExecutableList(getRemoteAgentHost(), "Recovery") ) {
        return false;
     }
  
     if ( !fetchPluginWizardPages()) {
        return false;
     }
     return true;
  }
    
  
  public void gtActionPerformed(GtActionEvent event) {
      String command = event.getCommand();
      // Sign-on and sign-off notices, and any event arriving before the wizard exists, are
      // dropped.
      if ( command.equals("info_signed_on") || command.equals("info_signed_off") || wizard == null) {
        return;
      } 
      super.gtActionPerformed(event);
  }

 
  public RemoteAgentRecoverApi getRemoteAgent() {
    return remoteAgent;
  }

  // The recover interaction API that the plugin is handed (through the wrapper): the selected client is the
  // initial values, and each run of this wizard creates a new recover script.
  public void enableDisableCloseButton(boolean enable) {
    if (enable) wizard.enableWizardButton(GwtWizard.CANCEL_BUTTON);
    else wizard.disableWizardButton(GwtWizard.CANCEL_BUTTON);
  }
  public GtAttrList getRecoverInitialValues() {return defaultValues;}
  public boolean isCreate() {return true;}
  public boolean isModify() {return false;}
  public boolean isPowersnapClient() {return false;}
  public GtObject getRecoverResourceMeta() {return clientMeta;}
  /**
   * The panel's "wizard_base." value comes first, and the selected client's default is used only
   * when the panel has none.
   */
  public GtValue getWizardAttrValue(String attr) {
    GtValue val = getPanel().getValueForAttrInPanel("wizard_base." + attr, attr);
    return (val == null && defaultValues != null) ? defaultValues.getSingleValueForAttr(attr) : val;
  }
  public GtObjectList getBackupsOverRange(String host, long beginTime, long endTime) throws Exception {
    return queryMediaDatabase(host, beginTime, endTime);
  }
  public boolean isUnsupportedSaveset(String clientHost) {return false;}
  /** The client's save sets in the time range, as the media database lists them. */
  public GtObjectList queryMediaDatabase(String client, long beginTime, long endTime) throws Exception {
    // The query names the current server, the client and the time range, with both bounds sent as
    // time values.
    GtObject query = new GtObject();
    query.addAttr(new GtAttr("server_name", new GtValue(getCurrentServer())));
    query.addAttr(new GtAttr("client", new GtValue(client)));
    query.addAttr(new GtAttr("start_time", GtValue.createGtValueTime(beginTime)));
    query.addAttr(new GtAttr("end_time", GtValue.createGtValueTime(endTime)));
    return getServiceProvider().sendMessage("networker/get_savesets_by_query", query, "networker/get_savesets_by_query");
  }
  public String getCurrentServer() {return getServiceProvider().getCurrentServer();}

  public void processReviewPage() {
    // The Next button is renamed and the recover action is queued before the superclass builds the
    // review.
    wizard.setNextButtonName(NetWorkerConstants.GTV_CREATE_BUTTON);
    actionFactory.addWizardAction(new RecoverClientAction(getRemoteAgent()));
    super.processReviewPage();    
  }

  /**
   * Gives [1, -1]: page 0 leads to page 1, and page 1 ends the wizard. The wizard starts on page
   * 0.
   */
  public void setDefaultPageMap() {
    pageMap = new int[NUMBER_OF_COMMON_PAGES];
    pageMap[0] = 1;
    // -1 marks the end of the pages
    pageMap[NUMBER_OF_COMMON_PAGES-1] = -1;
    wizard.setNewPageMap((int[])pageMap.clone(), 0);     
  }

  
  /**
   * Each entry of changes is the plugin's own page link, stored after the two common pages. -2 is
   * kept as is, -1 becomes PAGE_AFTER_PLUGIN, and any other entry is shifted by two. For example,
   * map [1,-1] with changes [1,-1] gives [1,-1,3,0]. When the length differs from the current map,
   * the wizard is told to go to page 2; otherwise it receives -3.
   */
  public void updateWizardPageMap(int changes[]) {
    
    boolean firstUpdate = false;
    int[] newPageMap = new int[NUMBER_OF_COMMON_PAGES+changes.length];
    if ( pageMap.length != newPageMap.length) {
      firstUpdate = true;
    }
    int firstDynamicPage = NUMBER_OF_COMMON_PAGES;

    for ( int ix=0; ix < NUMBER_OF_COMMON_PAGES; ix++) {
        newPageMap[ix] = pageMap[ix];
    }
   
    for ( int ic=0; ic < changes.length; ic++) {

        if ( changes[ic] == -2) {
          newPageMap[ic + firstDynamicPage] = -2;
        } else if ( changes[ic] == -1) {
          newPageMap[ic + firstDynamicPage] = PAGE_AFTER_PLUGIN;
        } else {
          newPageMap[ic + firstDynamicPage] = changes[ic]+firstDynamicPage;
        }
    }

    pageMap = newPageMap;
    if ( firstUpdate ) {
      wizard.setNewPageMap(pageMap, NUMBER_OF_COMMON_PAGES);
    } else {
      wizard.setNewPageMap(pageMap, -3);
    }
    clearSidebarHyperLinks();
  }
  
  public void clearSidebarHyperLinks() {
     wizard.clearSidebar();
  } 


  

  /**
   * Wizard action for the review step. Its review text and its result both come from the plugin,
   * and undo does nothing and returns null.
   */
  public class RecoverClientAction extends WizardAction {
    
    private RemoteAgentRecoverApi recoverApi;
    
    public RecoverClientAction(RemoteAgentRecoverApi r) {
      recoverApi = r;
    }

    public String getName() {
        return I18N.JI18N(2621, "Recover");
    }
    public String getActionTitle() {
        return I18N.JI18N(66173, "Recover Script");
    }

      public int getPriority() {
        return ClientRecoverWizard.RECOVER_ACTION_PRIORITY;
      }
      
      
    public String getReviewContents() {
      return recoverApi.getRecoverReviewContents();
    }
    
    public String invokeAction() throws Exception {
      return recoverApi.getRecoverCreateContents();
    }

    public String undo() throws Exception {
      return null;
    }
  }
}
