/*
 * Presents an old-API ClientConfigWizard as a new-API ClientConfigWizard, so a plugin written for
 * the new interfaces can work inside the old wizard. Almost every method forwards unchanged to
 * realHandle and returns or throws what the old wizard does. Translation happens only where the
 * two APIs' types differ. Old actions are wrapped in CreateClientActionWrapper, and plugin actions
 * in RemoteAgentWizardActionWrapper. Nodes become ConfigNWClientNodeWrapper, and snapshot-support
 * enums are mapped constant by constant. RemoteAgentApiWrapper builds one of these whenever its
 * setInteractionApi receives an old ClientConfigWizard.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.config.ClientConfigWizard;
import COM.ralvarex.networkerold.config.ConfigNWClientNode;
import COM.ralvarex.rpc.nulong_t;

import java.util.Vector;

public class RemoteAgentConfigWizardInteractionApiWrapper extends ClientConfigWizard {


  /**
   * The old wizard that every forwarding call reaches; it is set once in the constructor and never
   * reassigned.
   */
  private  COM.ralvarex.networkerold.config.ClientConfigWizard realHandle;

  public RemoteAgentConfigWizardInteractionApiWrapper(COM.ralvarex.networkerold.config.ClientConfigWizard wizard) {
      // The old wizard's node must be a RapResourceNode or this cast throws ClassCastException.
      // Java runs this superclass constructor before realHandle is assigned, so forwarding methods
      // see null until it returns.
      super((RapResourceNode)wizard.getNode(), null, null, wizard.isCreate(), false);
      realHandle = wizard;
  }

  /**
   * Inner class that presents an old CreateGroupAction as the new superclass's CreateGroupAction,
   * forwarding each member except the name.
   */
  public class CreateGroupActionWrapper extends CreateGroupAction {

    private COM.ralvarex.networkerold.config.ClientConfigWizard.CreateGroupAction realAction;

    public CreateGroupActionWrapper(COM.ralvarex.networkerold.config.ClientConfigWizard.CreateGroupAction action) {
        // Passes the enclosing adapter, not the old wizard, as the new action's owner.
        super(RemoteAgentConfigWizardInteractionApiWrapper.this);
        realAction = action;
    }

    /**
     * Returns a fixed literal instead of asking the wrapped action, so the name callers see can
     * differ from the old action's own name.
     */
    public String getName()
    {
        return "Create Group";
    }


  @Override
  public String getActionTitle() {
    return realAction.getActionTitle();
  }

  @Override
  public int getPriority() {
    return realAction.getPriority();
  }

  @Override
  public String getReviewContents() {
    return realAction.getReviewContents();
  }

  @Override
  public String invokeAction() throws Exception {
    return realAction.invokeAction();
  }

  @Override
  public String undo() throws Exception {
    return realAction.undo();
  }
  }

    /**
     * Inner class that presents an old CreateClientAction as the new type; all six members,
     * including the name, come from the wrapped action.
     */
    public class CreateClientActionWrapper extends CreateClientAction {

      private COM.ralvarex.networkerold.config.ClientConfigWizard.CreateClientAction realAction;

      public CreateClientActionWrapper(COM.ralvarex.networkerold.config.ClientConfigWizard.CreateClientAction action) {
          super(RemoteAgentConfigWizardInteractionApiWrapper.this);
          realAction = action;
      }


    @Override
    public String getActionTitle() {
      return realAction.getActionTitle();
    }

    @Override
    public String getName() {
      return realAction.getName();
    }

    @Override
    public int getPriority() {
      return realAction.getPriority();
    }

    @Override
    public String getReviewContents() {
      return realAction.getReviewContents();
    }

    @Override
    public String invokeAction() throws Exception {
      return realAction.invokeAction();
    }

    @Override
    public String undo() throws Exception {
      return realAction.undo();
    }
  }

  /**
   * Hands the plugin the old wizard's own GwtWizard, so both sides drive the same wizard object.
   */
  public  GwtWizard getWizard(){
    return realHandle.getWizard();
  }

  /**
   * The array reference is passed on without a copy here.
   */
  public void updateWizardPageMap(int[] relativePageMap) {
    realHandle.updateWizardPageMap(relativePageMap);
  }

  /**
   * Overridden with an empty body, so a call here neither builds pages nor reaches the old wizard.
   */
  public  void createCommonPages(){
  }

  public void setDefaultPageMap(){
    realHandle.setDefaultPageMap();
  }

  public String getWizardFeature()
       throws Exception{
    return realHandle.getWizardFeature();
  }

  public  GtObject getWizardMeta()
       throws Exception{
    return realHandle.getWizardMeta();
  }

 public String getRemoteAgentHost() {
    return realHandle.getRemoteAgentHost();
 }


  public  void initializeWizardPages(GtObject wizardMeta){
    realHandle.initializeWizardPages(wizardMeta);
  }

  public  void processReviewPage(){
    realHandle.processReviewPage();
  }

  public  ServiceProvider getServiceProvider(){
    return realHandle.getServiceProvider();
  }

  public  int getClientActionPriority(){
    return realHandle.getClientActionPriority();
  }

  public String getDedupNodeName() {
    return realHandle.getDedupNodeName();
  }

  /**
   * Asks the old wizard for its action and wraps it in the new type. Each call builds a new
   * wrapper, so two calls return two distinct objects.
   */
  public ClientConfigWizard.CreateClientAction getCreateClientActionClass(GtAttrList attrList) {
    return new CreateClientActionWrapper(realHandle.getCreateClientActionClass(attrList));
  }

  public  int getPlainClientActionPriority(){
    return realHandle.getPlainClientActionPriority();
  }

  public  void setVirtual(boolean b){
    realHandle.setVirtual(b);
  }

  public  boolean isVirtual(){
    return realHandle.isVirtual();
  }

  public  boolean isDedupBackupEnabled(){
    return realHandle.isDedupBackupEnabled();
  }

  public  GtObject getWizardInstance(GtObject wizardMeta)
       throws Exception{
    return realHandle.getWizardInstance(wizardMeta);
  }

  /**
   * The old wizard's node must also be a ConfigNWClientNode, or this cast throws
   * ClassCastException. A new wrapper is made on every call, so repeated calls give different node
   * objects.
   */
  public  NavigationNode getNode(){
    return new  ConfigNWClientNode.ConfigNWClientNodeWrapper((ConfigNWClientNode)realHandle.getNode());
  }

  public  GtObjectList getNWClientList()
       throws Exception{
    return realHandle.getNWClientList();
  }

  public  void setFilesystemRemoteAgent(String host){
    realHandle.setFilesystemRemoteAgent(host);
  }

  public  void setFilesystemRemoteAgent(String compName, String agentHost){
    realHandle.setFilesystemRemoteAgent(compName, agentHost);
  }

  public  String getRemoteAgentBackupType(){
    return realHandle.getRemoteAgentBackupType();
  }

  /**
   * The lockbox calls pass server, user and secret arguments straight through, and any exception
   * from the old wizard reaches the plugin unchanged.
   */
  public  void lockboxAddUser(String lockBoxServer, String userName)
       throws Exception{
    realHandle.lockboxAddUser(lockBoxServer, userName);
  }

  public  void lockboxStoreSecret(String lockBoxServer, String secretId, String secretValue)
       throws Exception{
    realHandle.lockboxStoreSecret(lockBoxServer, secretId, secretValue);
  }

  public  void lockboxDeleteSecret(String lockBoxServer, String secretId)
       throws Exception{
    realHandle.lockboxDeleteSecret(lockBoxServer, secretId);
  }

  public  GtValue lockboxRetrieveSecret(String lockBoxServer, String secretId)
       throws Exception{
    return realHandle.lockboxRetrieveSecret(lockBoxServer, secretId);
  }

  public  GtValue lockboxQoP(String lockBoxServer)
       throws Exception{
    return realHandle.lockboxQoP(lockBoxServer);
  }

  public  nulong_t openConnection(String host, String id)
       throws Exception{
    return realHandle.openConnection(host, id);
  }

  public  void closeConnection(){
    realHandle.closeConnection();
  }

  /**
   * Each send overload passes the same arguments to the matching old overload and returns its
   * GtObjectList as is.
   */
  public  void sendRemoteAgentMessage(GtObject msg)
       throws Exception{
    realHandle.sendRemoteAgentMessage(msg);
  }

  public  GtObjectList sendRemoteAgentMessage(GtObject msg, String objectType)
       throws Exception{
    return realHandle.sendRemoteAgentMessage(msg, objectType);
  }

  public  GtObjectList sendRemoteAgentMessage(GtObject msg, Vector responseList)
       throws Exception{
    return realHandle.sendRemoteAgentMessage(msg, responseList);
  }

  public  GtObjectList sendRemoteAgentMessage(String app, String cmdLine, GtObject msg, Vector responseList)
       throws Exception{
    return realHandle.sendRemoteAgentMessage(app, cmdLine, msg, responseList );
  }

  public GtObjectList sendRemoteAgentMessage(GtObject msg, String serverName, String backupType,
      Vector vResponse) throws Exception {
      return realHandle.sendRemoteAgentMessage(msg, serverName, backupType, vResponse);
  }

  /**
   * The callback is passed unwrapped, because both sides use ServiceProvider.GtMessageCallback;
   * the int comes straight from the old wizard.
   */
  public int sendRemoteAgentMessageAsync(GtObject msg, String serverName,
    String backupType, Vector vResponse, ServiceProvider.GtMessageCallback cb) throws Exception {
    return realHandle.sendRemoteAgentMessageAsync(msg, serverName, backupType, vResponse, cb);
  }

  public void remoteAgentCancelCurrentAsyncMsg(String serverName, String backupType) throws Exception {
    realHandle.remoteAgentCancelCurrentAsyncMsg(serverName, backupType);
  }

  public  void sendFSPSRemoteAgentMessage(GtObject msg)
       throws Exception{
    realHandle.sendFSPSRemoteAgentMessage(msg);
  }

  public GtObjectList
      sendFSPSRemoteAgentMessage(GtObject msg, String objectType)
                 throws Exception{
     return realHandle.sendFSPSRemoteAgentMessage(msg, objectType);
  }

  public GtObjectList
      sendFSPSRemoteAgentMessage(GtObject msg, Vector vResponseList)
               throws Exception{
    return realHandle.sendFSPSRemoteAgentMessage(msg, vResponseList);
  }

  public GtObjectList
      sendFSPSRemoteAgentMessage(String app, String cmdLine, GtObject msg,
                                             Vector vResponseList)
      throws Exception {
        return  realHandle.sendFSPSRemoteAgentMessage(app, cmdLine, msg, vResponseList);
  }

  public boolean initializeWizardContext() {
    return realHandle.initializeWizardContext();
  }

  /**
   * Page index getters and the two setters below read and change the old wizard's page state
   * directly, so a plugin's layout changes take effect there.
   */
  public int getBackupTypePageIdx() {
    return realHandle.getBackupTypePageIdx();
  }

  public int getReviewPageIdx() {
    return realHandle.getReviewPageIdx();
  }

  public int getNumberOfCommonPages() {
    return realHandle.getNumberOfCommonPages();
  }

  public int getClientAndTypePageIdx() {
    return realHandle.getClientAndTypePageIdx();
  }

  public int getPluginPageIdx() {
    return realHandle.getPluginPageIdx();
  }

  public int getPageBeforePluginIdx() {
    return realHandle.getPageBeforePluginIdx();
  }

  public int getPageAfterPlugin() {
    return realHandle.getPageAfterPlugin();
  }

  public void setPageBeforePluginIdx(int pageNumber) {
    realHandle.setPageBeforePluginIdx(pageNumber);
  }

  public void setPluginPageIdx(int pageNumber) {
    realHandle.setPluginPageIdx(pageNumber);
  }

  /**
   * Wraps the plugin's new-API action so the old wizard can store and run it as its own action
   * type.
   */
  public void addWizardAction(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.WizardAction action) {
    realHandle.addWizardAction(new RemoteAgentWizardActionWrapper(action));
  }

  /**
   * Removal by name matches against the names the old wizard holds.
   */
  public void removeWizardAction(String name) {
    realHandle.removeWizardAction(name);
  }

  public void removeWizardAction(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.WizardAction action) {
    // This builds a fresh wrapper, so the object handed to the old wizard is not the instance that
    // addWizardAction stored.
    realHandle.removeWizardAction(new RemoteAgentWizardActionWrapper(action));
  }

  public GtObject setEncrAttr(GtObject msg, GtAttrList encrAttrList) {
    return realHandle.setEncrAttr(msg, encrAttrList);
  }

  public int getVersion() {
    return realHandle.getVersion();
  }

  public void clearSidebarHyperLinks() {
    realHandle.clearSidebarHyperLinks();
  }

  /**
   * Each of the three new constants maps to the old constant of the same name; for example,
   * SNAPSHOT_NONE sets the old SNAPSHOT_NONE. Any other value changes nothing, and a null type
   * throws NullPointerException at equals.
   */
  public void setSnapshotSupport(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE type) {
    if (type.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_ASK_USER))
      realHandle.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_ASK_USER);
    else if (type.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_NONE))
      realHandle.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_NONE);
    else if (type.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_REQUIRED))
      realHandle.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_REQUIRED);
  }

  /**
   * Reads the old wizard each time rather than the flag given to the superclass constructor.
   */
  @Override
  public boolean isCreate() {
    return realHandle.isCreate();
  }

  public GtAttrList getClientInitialValues() {
    return realHandle.getClientInitialValues();
  }

  public GtObject getClientResourceMeta() {
    return realHandle.getClientResourceMeta();
  }

  public boolean isNDMPClient() {
    return realHandle.isNDMPClient();
  }

  public boolean isBlockBasedBackupClient() {
    return realHandle.isBlockBasedBackupClient();
  }

  public String getNDMPClientName(){
    return realHandle.getNDMPClientName();
  }

  public boolean isPowersnapClient(){
    return realHandle.isPowersnapClient();
  }

  public boolean isNASClient(){
    return realHandle.isNASClient();
  }

  public boolean isRolloverSnapPolicy(String snapPolicyName) {
    return realHandle.isRolloverSnapPolicy(snapPolicyName);
  }

  public boolean isDataDomainBackupEnabled() {
    return realHandle.isDataDomainBackupEnabled();
  }

  public String getDataDomainPool() {
    return realHandle.getDataDomainPool();
  }

  public  boolean isPoolEnabled() {
    return realHandle.isPoolEnabled();
  }

  public String  getPool() {
    return realHandle.getPool();
  }

  /**
   * Attribute reads and writes go straight to the old wizard, so a value set through setWizardAttr
   * is what later getWizardAttr calls see there.
   */
  public GtAttrList getWizardAttr(String name) {
    return realHandle.getWizardAttr(name);
  }

  public GtValueList getWizardAttrValueList(String attrName){
    return realHandle.getWizardAttrValueList(attrName);
  }

  public boolean setWizardAttr(GtAttr attr) {
    return realHandle.setWizardAttr(attr);
  }

  public GtAttrList getPowerSnapCommonAttributes(){
    return realHandle.getPowerSnapCommonAttributes();
  }

  public GtValueList arePathsSnappable(GtValueList filePathList){
    return realHandle.arePathsSnappable(filePathList);
  }
}
