/*
 * Adapts a wizard from the networkerold config package so it can be used wherever the networker
 * config ClientConfigWizard type is expected. The constructor seeds the inherited base from the
 * wrapped wizard's node and create flag, and then almost every public method forwards straight to
 * that wrapped instance, which holds the real state. Objects that cross between the two type
 * families are converted on the way: wizard actions, create actions, the navigation node and the
 * snapshot-support enum are each wrapped or mapped before being passed on or returned. Remote
 * agent messaging, lockbox, attribute and page-index calls pass through unchanged.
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

import java.util.List;
import java.util.Vector;

/**
 * RemoteAgentConfigWizardInteractionApiWrapper.java
 * 
 * This class delegates calls to a wrapped COM.ralvarex.networkerold.config.ClientConfigWizard.
 */
public class RemoteAgentConfigWizardInteractionApiWrapper extends ClientConfigWizard {
	/**
	 * The wizard that receives every delegated call. It is set once in the constructor, and a null
	 * argument fails there when getNode is called on it.
	 */
	private COM.ralvarex.networkerold.config.ClientConfigWizard realHandle;

	public RemoteAgentConfigWizardInteractionApiWrapper(COM.ralvarex.networkerold.config.ClientConfigWizard realHandle) {
		// The inherited base is built from the wrapped wizard's node cast to RapResourceNode, so a
		// node of any other type throws ClassCastException here. The two null arguments and the
		// false flag are passed as given. isCreate is copied once at this point, while the
		// isCreate override below reads realHandle on every call.
		super((RapResourceNode) realHandle.getNode(), null, null, realHandle.isCreate(), false);
		this.realHandle = realHandle;
	}


	/**
	 * CreateClientActionWrapper
	 */
	public class CreateClientActionWrapper extends ClientConfigWizard.CreateClientAction {

		/**
		 * The action that every member forwards to; getCreateClientActionClass obtains it from
		 * realHandle.
		 */
		private COM.ralvarex.networkerold.config.ClientConfigWizard.CreateClientAction realAction;
		
		public CreateClientActionWrapper(COM.ralvarex.networkerold.config.ClientConfigWizard.CreateClientAction createAction) {
			// The enclosing wrapper, not realHandle, is handed to the base action's constructor,
			// so any base behaviour not overridden here works against this wrapper's delegating
			// methods.
			super(RemoteAgentConfigWizardInteractionApiWrapper.this);
			realAction = createAction;
		}

		public String getActionTitle() {
			return realAction.getActionTitle();
		}
		public String getName() {
			return realAction.getName();
		}
		public int getPriority() {
			return realAction.getPriority();
		}
		public String getReviewContents() {
			return realAction.getReviewContents();
		}
		/**
		 * Running and undoing happen on the wrapped action only; this wrapper keeps no state of
		 * its own between the two calls.
		 */
		public String invokeAction() throws Exception {
			return realAction.invokeAction();
		}
		public String undo() throws Exception {
			return realAction.undo();
		}
	}


	/**
	 * CreateGroupActionWrapper
	 */
	public class CreateGroupActionWrapper extends ClientConfigWizard.CreateGroupAction {

		private COM.ralvarex.networkerold.config.ClientConfigWizard.CreateGroupAction realAction;
		
		public CreateGroupActionWrapper(COM.ralvarex.networkerold.config.ClientConfigWizard.CreateGroupAction groupAction) {
			super(RemoteAgentConfigWizardInteractionApiWrapper.this);
			realAction = groupAction;
		}
		/**
		 * Unlike the other members, this returns a fixed literal instead of realAction.getName(),
		 * so code that matches actions by name sees "Create Group" whatever the wrapped action
		 * reports.
		 */
		public String getName() {
			return "Create Group";
		}
		
		public String getActionTitle() {
			return realAction.getActionTitle();
		}
		public int getPriority() {
			return realAction.getPriority();
		}
		public String getReviewContents() {
			return realAction.getReviewContents();
		}
		public String invokeAction() throws Exception {
			return realAction.invokeAction();
		}
		public String undo() throws Exception {
			return realAction.undo();
		}
	}




	public void addWizardAction(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.WizardAction action) {
		// Each networker WizardAction is wrapped in a RemoteAgentWizardActionWrapper, so
		// realHandle receives an action of the type it accepts.
		realHandle.addWizardAction(new RemoteAgentWizardActionWrapper(action));
	}

	public void clearSidebarHyperLinks() {
		realHandle.clearSidebarHyperLinks();
	}

	public void closeConnection() {
		realHandle.closeConnection();
	}

	/**
	 * Empty body: a call here builds no pages on this wrapper and forwards nothing to realHandle.
	 */
	public void createCommonPages() {
	}

	public int getBackupTypePageIdx() {
		return realHandle.getBackupTypePageIdx();
	}

	public int getClientActionPriority() {
		return realHandle.getClientActionPriority();
	}

	public int getClientAndTypePageIdx() {
		return realHandle.getClientAndTypePageIdx();
	}

	public GtAttrList getClientInitialValues() {
		return realHandle.getClientInitialValues();
	}

	public GtObject getClientResourceMeta() {
		return realHandle.getClientResourceMeta();
	}

	public ClientConfigWizard.CreateClientAction getCreateClientActionClass(GtAttrList review) {
		// The create action from realHandle is wrapped so that callers get the networker
		// CreateClientAction type; the review list is passed through unchanged.
		return new CreateClientActionWrapper(realHandle.getCreateClientActionClass(review));
	}

	public String getDedupNodeName() {
		return realHandle.getDedupNodeName();
	}

	public NavigationNode getNode() {
	    // A new ConfigNWClientNodeWrapper is made on every call, so two calls return distinct
	    // objects around the same node. Here the node must be a ConfigNWClientNode, while the
	    // constructor casts the same node to RapResourceNode, so it has to satisfy both types.
	    ConfigNWClientNode.ConfigNWClientNodeWrapper wrapper = new ConfigNWClientNode.ConfigNWClientNodeWrapper((ConfigNWClientNode) realHandle.getNode());
		return wrapper;
	}
	
	public int getNumberOfCommonPages() {
		return realHandle.getNumberOfCommonPages();
	}

	public GtObjectList getNWClientList() throws Exception {
		return realHandle.getNWClientList();
	}

	public int getPageAfterPlugin() {
		return realHandle.getPageAfterPlugin();
	}

	public int getPageBeforePluginIdx() {
		return realHandle.getPageBeforePluginIdx();
	}

	public int getPlainClientActionPriority() {
		return realHandle.getPlainClientActionPriority();
	}


	public int getPluginPageIdx() {
		return realHandle.getPluginPageIdx();
	}

	public String getRemoteAgentBackupType() {
		return realHandle.getRemoteAgentBackupType();
	}

	public String getRemoteAgentHost() {
		return realHandle.getRemoteAgentHost();
	}

	public int getReviewPageIdx() {
		return realHandle.getReviewPageIdx();
	}

	public ServiceProvider getServiceProvider() {
		return realHandle.getServiceProvider();
	}

	public int getVersion() {
		return realHandle.getVersion();
	}

	public GwtWizard getWizard() {
		return realHandle.getWizard();
	}

	public String getWizardFeature() throws Exception {
		return realHandle.getWizardFeature();
	}
	public GtObject getWizardInstance(GtObject wizardMeta) throws Exception {
		return realHandle.getWizardInstance(wizardMeta);
	}
	public GtObject getWizardMeta() throws Exception {
		return realHandle.getWizardMeta();
	}

	public boolean initializeWizardContext() {
		return realHandle.initializeWizardContext();
	}

	public void initializeWizardPages(GtObject wizardInstance) {
		realHandle.initializeWizardPages(wizardInstance);
	}


	public boolean isDedupBackupEnabled() {
		return realHandle.isDedupBackupEnabled();
	}

	public boolean isVirtual() {
		return realHandle.isVirtual();
	}

	/**
	 * Lockbox calls pass names, keys and secrets through unchanged, and any exception from
	 * realHandle reaches the caller as is.
	 */
	public void lockboxAddUser(String lockboxName, String userName) throws Exception {
		realHandle.lockboxAddUser(lockboxName, userName);
	}

	public void lockboxDeleteSecret(String lockboxName, String key) throws Exception {
		realHandle.lockboxDeleteSecret(lockboxName, key);
	}

	public GtValue lockboxQoP(String lockboxName) throws Exception {
		return realHandle.lockboxQoP(lockboxName);
	}

	public GtValue lockboxRetrieveSecret(String lockboxName, String key) throws Exception {
		return realHandle.lockboxRetrieveSecret(lockboxName, key);
	}

	public void lockboxStoreSecret(String lockboxName, String key, String secret) throws Exception {
		realHandle.lockboxStoreSecret(lockboxName, key, secret);
	}

	public nulong_t openConnection(String remoteHost, String executableName) throws Exception {
		// Returns realHandle's nulong_t result unchanged. closeConnection above also acts on
		// realHandle, so opening and closing both apply to the wrapped wizard.
		return realHandle.openConnection(remoteHost, executableName);
	}

	public void processReviewPage() {
		realHandle.processReviewPage();
	}

	public void remoteAgentCancelCurrentAsyncMsg(String remoteAgentHost, String remoteAgentExecutableName) throws Exception {
		realHandle.remoteAgentCancelCurrentAsyncMsg(remoteAgentHost, remoteAgentExecutableName);
	}

	public void removeWizardAction(String actionName) {
		realHandle.removeWizardAction(actionName);
	}

	public void removeWizardAction(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.WizardAction action) {
		// A new wrapper is built for removal, just as in addWizardAction, and the wrapped wizard
		// decides which registered action it matches.
		realHandle.removeWizardAction(new RemoteAgentWizardActionWrapper(action));
	}

	public void sendFSPSRemoteAgentMessage(GtObject msg) throws Exception {
		// The FS/PS variants, whether List or Vector based, forward every argument in order
		// without converting the response-type collection.
		realHandle.sendFSPSRemoteAgentMessage(msg);
	}


	public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, String validResponseType) throws Exception {
		return realHandle.sendFSPSRemoteAgentMessage(msg, validResponseType);
	}

	public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, List qualifiedResponseTypes) throws Exception {
		return realHandle.sendFSPSRemoteAgentMessage(msg, qualifiedResponseTypes);
	}

	public GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecuable, GtObject msg, List qualifiedResponseTypes) throws Exception {
		return realHandle.sendFSPSRemoteAgentMessage(remoteAgentHost, remoteAgentExecuable, msg, qualifiedResponseTypes);
	}

  public GtObjectList
      sendFSPSRemoteAgentMessage(GtObject msg, Vector vResponseList)
               throws Exception{
    // These Vector overloads sit beside the List ones; because Vector implements List, an argument
    // whose static type is Vector binds to the more specific Vector overload at compile time.
    return realHandle.sendFSPSRemoteAgentMessage(msg, vResponseList);
  }

  public GtObjectList
      sendFSPSRemoteAgentMessage(String app, String cmdLine, GtObject msg,
                                             Vector vResponseList)
      throws Exception {
        return  realHandle.sendFSPSRemoteAgentMessage(app, cmdLine, msg, vResponseList);
  }

	public void sendRemoteAgentMessage(GtObject msg) throws Exception {
		// Plain remote agent sends forward to realHandle, and responses and exceptions come back
		// unchanged.
		realHandle.sendRemoteAgentMessage(msg);
	}

	public GtObjectList sendRemoteAgentMessage(GtObject msg, String validResponseType) throws Exception {
		return realHandle.sendRemoteAgentMessage(msg, validResponseType);
	}

	public GtObjectList sendRemoteAgentMessage(GtObject msg, String remoteAgentHost, String backupType, List validResponseType) throws Exception {
		return realHandle.sendRemoteAgentMessage(msg, remoteAgentHost, backupType, validResponseType);
	}

	public GtObjectList sendRemoteAgentMessage(GtObject msgs,
			List qualifiedResponseTypes) throws Exception {
		return realHandle.sendRemoteAgentMessage(msgs, qualifiedResponseTypes);
	}

	public GtObjectList sendRemoteAgentMessage(String remoteAgentHost,
			String remoteAgentExecuable, GtObject msgs,
			List qualifiedResponseTypes) throws Exception {
		return realHandle.sendRemoteAgentMessage(remoteAgentHost, remoteAgentExecuable, msgs, qualifiedResponseTypes);
	}

	public int sendRemoteAgentMessageAsync(GtObject msgs, String remoteAgentHost,
			String backupType, List validResponseTypes,
			ServiceProvider.GtMessageCallback callback) throws Exception {
		// The int result and any callback invocation come from realHandle; this wrapper passes the
		// callback along without touching it.
		return realHandle.sendRemoteAgentMessageAsync(msgs, remoteAgentHost, backupType, validResponseTypes, callback);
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

  public int sendRemoteAgentMessageAsync(GtObject msg, String serverName,
    String backupType, Vector vResponse, ServiceProvider.GtMessageCallback cb) throws Exception {
    return realHandle.sendRemoteAgentMessageAsync(msg, serverName, backupType, vResponse, cb);
  }


	public void setDefaultPageMap() {
		realHandle.setDefaultPageMap();
	}

	public GtObject setEncrAttr(GtObject msg, GtAttrList encryptedAttrList) {
		return realHandle.setEncrAttr(msg, encryptedAttrList);
	}

	public void setFilesystemRemoteAgent(String agentHost) {
		realHandle.setFilesystemRemoteAgent(agentHost);
	}

	public void setFilesystemRemoteAgent(String compName, String agentHost) {
		realHandle.setFilesystemRemoteAgent(compName, agentHost);
	}

	public void setPageBeforePluginIdx(int idx) {
		// Index changes go to realHandle, and the matching getters above read back from it, so a
		// set followed by a get through this wrapper stays consistent.
		realHandle.setPageBeforePluginIdx(idx);
	}

	public void setPluginPageIdx(int idx) {
		realHandle.setPluginPageIdx(idx);
	}

	public void setSnapshotSupport(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE mode) {
		// Maps the networker enum onto the same-named constant of the networkerold enum by
		// equality tests. For example, SNAPSHOT_NONE sends SNAPSHOT_NONE to realHandle. A value
		// that matches none of the three tests forwards nothing, and a null mode throws
		// NullPointerException at the first equals call.
		if (mode.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_ASK_USER)) {
			realHandle.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_ASK_USER);
		} else if (mode.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_NONE)) {
			realHandle.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_NONE);
		} else if (mode.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_REQUIRED)) {
			realHandle.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_REQUIRED);
		}
	}

	public void setVirtual(boolean virtual) {
		realHandle.setVirtual(virtual);
	}

	public void updateWizardPageMap(int[] newPageMap) {
		realHandle.updateWizardPageMap(newPageMap);
	}

	public boolean isCreate() {
		// Reads the create flag from realHandle each time, rather than using the value given to
		// the base constructor.
		return realHandle.isCreate();
	}

	public boolean isNDMPClient() {
		return realHandle.isNDMPClient();
	}

	public boolean isBlockBasedBackupClient() {
		return realHandle.isBlockBasedBackupClient();
	}

	public String getNDMPClientName() {
		return realHandle.getNDMPClientName();
	}
	public boolean isPowersnapClient() {
		return realHandle.isPowersnapClient();
	}
	
	public boolean isNASClient() {
		return realHandle.isNASClient();
	}
	
	public boolean isRolloverSnapPolicy(String key) {
		return realHandle.isRolloverSnapPolicy(key);
	}
	
	public boolean isDataDomainBackupEnabled() {
		return realHandle.isDataDomainBackupEnabled();
	}
	
	public String getDataDomainPool() {
		return realHandle.getDataDomainPool();
	}
	
	public boolean isPoolEnabled() {
		return realHandle.isPoolEnabled();
	}
	
	public String getPool() {
		return realHandle.getPool();
	}
	public GtAttrList getWizardAttr(String attrName) {
		// Wizard attribute reads and writes all act on realHandle, so the boolean from
		// setWizardAttr is realHandle's answer.
		return realHandle.getWizardAttr(attrName);
	}
	public GtValueList getWizardAttrValueList(String attrName) {
		return realHandle.getWizardAttrValueList(attrName);
	}
	public boolean setWizardAttr(GtAttr attr) {
		return realHandle.setWizardAttr(attr);
	}
	public GtAttrList getPowerSnapCommonAttributes() {
		return realHandle.getPowerSnapCommonAttributes();
	}

	public GtValueList arePathsSnappable(GtValueList paths) {
		// The list of paths goes to realHandle, and its result list comes back unchanged.
		return realHandle.arePathsSnappable(paths);
	}
}
