/*
 * Lets an old-package recover wizard handle stand in wherever the networker.remote recover wizard
 * interface is expected. Nearly every method hands its arguments to the one handle set in the
 * constructor and returns that handle's result or exception unchanged. getServiceProvider is the
 * exception: it goes through the handle's navigation node. The Vector overloads at the end add no
 * logic of their own. They narrow their argument to List and re-dispatch through this object's own
 * List overloads, so both paths end at the same forwarding code.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.rpc.nulong_t;

import java.util.List;
import java.util.Vector;

/**
 * Adapts the old-package recover wizard API to the COM.ralvarex.networker.remote interface. Every
 * call is forwarded to the wrapped handle, and wizard actions and snapshot enums are translated
 * between the two packages on the way.
 */
public class RemoteAgentRecoverWizardInteractionApiWrapper implements
        COM.ralvarex.networker.remote.RemoteAgentRecoverWizardInteractionApi {

	/**
	 * Set once by the constructor and never reassigned. Every method dereferences it directly or
	 * through another method here, so a null handle makes each call fail with
	 * NullPointerException.
	 */
	private RemoteAgentRecoverWizardInteractionApi realHandle;

	/**
	 * Stores the given handle as is. It neither checks it for null nor copies it.
	 */
	public RemoteAgentRecoverWizardInteractionApiWrapper(
			RemoteAgentRecoverWizardInteractionApi remoteAgentRecoverWizardInteractionApi) {
		realHandle = remoteAgentRecoverWizardInteractionApi;
	}

	public void addWizardAction(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.WizardAction wizardAction) {
		// A new RemoteAgentWizardActionWrapper is built around the caller's action on each call,
		// so the handle receives the old-package action type rather than the caller's object.
		realHandle.addWizardAction(new RemoteAgentWizardActionWrapper(
				wizardAction));
	}

	public void clearSidebarHyperLinks() {
		realHandle.clearSidebarHyperLinks();
	}

	public void closeConnection() {
		realHandle.closeConnection();
	}

	public void enableDisableCloseButton(boolean b) {
		realHandle.enableDisableCloseButton(b);
	}

	/**
	 * The client name and time range pass through untouched, and any Exception from the handle
	 * reaches the caller unchanged.
	 */
	public GtObjectList getBackupsOverRange(String clientName, long beginTime,
			long endTime) throws Exception {
		return realHandle.getBackupsOverRange(clientName, beginTime, endTime);
	}

	public String getCurrentServer() {
		return realHandle.getCurrentServer();
	}

	public String getDedupNodeName() {
		return realHandle.getDedupNodeName();
	}

	public NavigationNode getNode() {
		return realHandle.getNode();
	}

	public String getNWServerNameFromClient() {
		return realHandle.getNWServerNameFromClient();
	}

	public GtObjectList getNWClientList() throws Exception {
		return realHandle.getNWClientList();
	}

	public GtAttrList getRecoverInitialValues() {
		return realHandle.getRecoverInitialValues();
	}

	public GtObject getRecoverResourceMeta() {
		return realHandle.getRecoverResourceMeta();
	}

	public String getRemoteAgentBackupType() {
		return realHandle.getRemoteAgentBackupType();
	}

	public String getRemoteAgentHost() {
		return realHandle.getRemoteAgentHost();
	}

	public ServiceProvider getServiceProvider() {
		// Unlike the other getters this does not ask the handle for the provider directly. It
		// reads it from getNode(), so it needs the handle to return a non-null node.
		return realHandle.getNode().getServiceProvider();
	}

	public int getVersion() {
		return realHandle.getVersion();
	}

	public GwtWizard getWizard() {
		return realHandle.getWizard();
	}

	/**
	 * Both attribute lookups pass the name through as given; what an unknown name yields is
	 * decided by the handle.
	 */
	public GtValue getWizardAttrValue(String attrName) {
		return realHandle.getWizardAttrValue(attrName);
	}

	public GtValueList getWizardAttrValueList(String attrName) {
		return realHandle.getWizardAttrValueList(attrName);
	}

	public boolean isCreate() {
		return realHandle.isCreate();
	}

	public boolean isDedupBackupEnabled() {
		return realHandle.isDedupBackupEnabled();
	}

	public boolean isModify() {
		return realHandle.isModify();
	}

	public boolean isPowersnapClient() {
		return realHandle.isPowersnapClient();
	}

	public boolean isUnsupportedSaveset(String saveset) {
		return realHandle.isUnsupportedSaveset(saveset);
	}

	public boolean isVirtual() {
		return realHandle.isVirtual();
	}

	public void lockboxAddUser(String clientName, String userHost)
			throws Exception {
		realHandle.lockboxAddUser(clientName, userHost);
	}

	public void lockboxDeleteSecret(String clientname, String secretName)
			throws Exception {
		realHandle.lockboxDeleteSecret(clientname, secretName);
	}

	public GtValue lockboxQoP(String serverName) throws Exception {
		return realHandle.lockboxQoP(serverName);
	}

	public GtValue lockboxRetrieveSecret(String clientname, String secretName)
			throws Exception {
		return realHandle.lockboxRetrieveSecret(clientname, secretName);
	}

	public void lockboxStoreSecret(String clientname, String secretName,
			String secret) throws Exception {
		realHandle.lockboxStoreSecret(clientname, secretName, secret);
	}

	public nulong_t openConnection(String hostName, String executableName)
			throws Exception {
		return realHandle.openConnection(hostName, executableName);
	}

	public GtObjectList queryMediaDatabase(String client, long beginTime,
			long endTime) throws Exception {
		return realHandle.queryMediaDatabase(client, beginTime, endTime);
	}

	public void remoteAgentCancelCurrentAsyncMsg(String remoteHost,
			String backupType) throws Exception {
		realHandle.remoteAgentCancelCurrentAsyncMsg(remoteHost, backupType);
	}

	/**
	 * This overload passes only the title to the handle, while the overload below passes a wrapped
	 * action.
	 */
	public void removeWizardAction(String title) {
		realHandle.removeWizardAction(title);
	}

	public void removeWizardAction(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.WizardAction wizardAction) {
		// Builds a fresh wrapper on every call instead of reusing the one made by addWizardAction,
		// so the handle is given a different wrapper object from the one it was given when the
		// action was added.
		realHandle.removeWizardAction(new RemoteAgentWizardActionWrapper(
				wizardAction));
	}

	public void sendFSPSRemoteAgentMessage(GtObject msg) throws Exception {
		realHandle.sendFSPSRemoteAgentMessage(msg);
	}

	public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg,
			String objectNames) throws Exception {
		return realHandle.sendFSPSRemoteAgentMessage(msg, objectNames);
	}

	public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg,
			List objectNames) throws Exception {
		return realHandle.sendFSPSRemoteAgentMessage(msg, objectNames);
	}

	/**
	 * Host, executable, message and object names are all forwarded unchanged. Which connection is
	 * used for them is decided by the handle.
	 */
	public GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost,
			String remoteAgentExecuable, GtObject msg, List objectNames)
			throws Exception {
		return realHandle.sendFSPSRemoteAgentMessage(remoteAgentHost, remoteAgentExecuable,
				msg, objectNames);
	}

	public void sendRemoteAgentMessage(GtObject msg) throws Exception {
		realHandle.sendRemoteAgentMessage(msg);
	}

	public GtObjectList sendRemoteAgentMessage(GtObject msg, String objectNames)
			throws Exception {
		return realHandle.sendRemoteAgentMessage(msg, objectNames);
	}

	/**
	 * The backup type is passed through as a plain string with no translation, unlike the snapshot
	 * enum below.
	 */
	public GtObjectList sendRemoteAgentMessage(GtObject msg,
			String remoteAgentHost, String backupType, List objectNames)
			throws Exception {
		return realHandle.sendRemoteAgentMessage(msg, remoteAgentHost,
				backupType, objectNames);
	}

	public GtObjectList sendRemoteAgentMessage(GtObject msg, List objectNames)
			throws Exception {
		return realHandle.sendRemoteAgentMessage(msg, objectNames);
	}

	public GtObjectList sendRemoteAgentMessage(String remoteAgentHost,
			String remoteAgentExecuable, GtObject msg, List objectNames)
			throws Exception {
		return realHandle.sendRemoteAgentMessage(remoteAgentHost, remoteAgentExecuable, msg,
				objectNames);
	}

	/**
	 * Returns whatever int the handle's async send returns. The callback object reaches the handle
	 * unwrapped.
	 */
	public int sendRemoteAgentMessageAsync(GtObject msg, String remoteHost,
			String backupType, List objectTypes, ServiceProvider.GtMessageCallback callback)
			throws Exception {
		return realHandle.sendRemoteAgentMessageAsync(msg, remoteHost,
				backupType, objectTypes, callback);
	}

	public GtObject setEncrAttr(GtObject obj, GtAttrList attrlist) {
		return realHandle.setEncrAttr(obj, attrlist);
	}

	public void setFilesystemRemoteAgent(String agentHost) {
		realHandle.setFilesystemRemoteAgent(agentHost);
	}

	public void setFilesystemRemoteAgent(String clientName, String remoteAgent) {
		realHandle.setFilesystemRemoteAgent(clientName, remoteAgent);
	}

	/**
	 * Maps each of the three networker.remote constants to the same-named old-package constant.
	 * The chain calls equals on the argument, so a null argument throws NullPointerException. A
	 * value matching none of the three makes no call on the handle at all.
	 */
	public void setSnapshotSupport(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE snapshotSupportType) {
		if (snapshotSupportType
				.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_ASK_USER)) {
			realHandle
					.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_ASK_USER);
		}
		else if (snapshotSupportType
				.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_NONE)) {
			realHandle
					.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_NONE);
		}
		else if (snapshotSupportType
				.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_REQUIRED)) {
			realHandle
					.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_REQUIRED);
		}

	}

	public void setVirtual(boolean v) {
		realHandle.setVirtual(v);
	}

	/**
	 * The page id array is handed over as the same array reference, not a copy.
	 */
	public void updateWizardPageMap(int[] pageIds) {
		realHandle.updateWizardPageMap(pageIds);
	}

	/**
	 * The cast to List decides the overload. Without it the Vector argument would select this same
	 * method again and recurse without end. With it, the call lands on the List overload, which
	 * forwards to the handle.
	 */
	public GtObjectList sendRemoteAgentMessage(GtObject msg,
			Vector objectTypes) throws Exception {
		return sendRemoteAgentMessage(msg, (List) objectTypes);
	}

	public GtObjectList sendRemoteAgentMessage(String remoteAgentHost,
			String remoteAgentExecuable, GtObject msg, Vector objectTypes)
			throws Exception {
		return sendRemoteAgentMessage(remoteAgentHost, remoteAgentExecuable, msg,
				(List) objectTypes);
	}

	public GtObjectList sendRemoteAgentMessage(GtObject msg,
			String remoteAgentHost, String backupType, Vector objectTypes)
			throws Exception {
		// Same re-dispatch through the List overload as above. The explicit this makes no
		// difference to which method is chosen.
		return this.sendRemoteAgentMessage(msg, remoteAgentHost, backupType,
				(List) objectTypes);
	}

	/**
	 * Casts to List so the List async overload handles it, returning that overload's int result
	 * unchanged.
	 */
	public int sendRemoteAgentMessageAsync(GtObject msg, String remoteHost,
			String backupType, Vector objectTypes, ServiceProvider.GtMessageCallback callback)
			throws Exception {
		return sendRemoteAgentMessageAsync(msg, remoteHost, backupType,
				(List) objectTypes, callback);
	}

	/**
	 * Both FSPS Vector overloads rely on the same cast to reach their List counterparts instead of
	 * calling themselves.
	 */
	public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg,
			Vector objectTypes) throws Exception {
		return sendFSPSRemoteAgentMessage(msg, (List) objectTypes);
	}

	public GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost,
			String remoteAgentExecuable, GtObject msg, Vector objectTypes)
			throws Exception {
		return sendFSPSRemoteAgentMessage(remoteAgentHost, remoteAgentExecuable, msg,
				(List) objectTypes);
	}

}
