/*
 * Lets code written against the networker.remote recover API drive an implementation from the
 * networkerold.remote package. The caller builds the wrapper once around that implementation and
 * then uses it in place of the original. Wizard actions are wrapped in
 * RemoteAgentWizardActionWrapper on the way in, and snapshot support is translated one enum
 * constant at a time. The single field is the only state the class keeps, and no call order is
 * required beyond construction first.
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

import java.util.Vector;

/**
 * Adapts an implementation of this package's recover API to the interface of the same name in
 * COM.ralvarex.networker.remote. Apart from the action and snapshot conversions below, every call is
 * forwarded unchanged to the wrapped handle, including its return value and any exception.
 */
public class RemoteAgentRecoverWizardInteractionApiWrapper implements COM.ralvarex.networker.remote.RemoteAgentRecoverWizardInteractionApi
{
	/**
	 * The wrapped implementation. It is set once in the constructor and not reassigned anywhere in
	 * this class, so every forwarding call reaches the same object.
	 */
	private RemoteAgentRecoverWizardInteractionApi realHandle;
	/**
	 * There is no null check, so a null argument is only noticed at the first forwarded call,
	 * which then throws a NullPointerException.
	 */
	public RemoteAgentRecoverWizardInteractionApiWrapper(RemoteAgentRecoverWizardInteractionApi remoteAgentRecoverWizardInteractionApi)
	{
		realHandle  	= 	remoteAgentRecoverWizardInteractionApi;
	}
	public void addWizardAction(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.WizardAction action)
	{
		// A fresh wrapper object is created on every call. Adding and later removing the same
		// action therefore hands the wrapped side two distinct wrapper instances, and whether
		// removal finds the earlier one depends on how that side compares actions.
		realHandle.addWizardAction(new RemoteAgentWizardActionWrapper(action));
	}
	public void clearSidebarHyperLinks()
	{
		realHandle.clearSidebarHyperLinks();
	}
	public void closeConnection()
	{
		realHandle.closeConnection();
	}
	public void enableDisableCloseButton(boolean enable)
	{
		realHandle.enableDisableCloseButton(enable);
	}
	public GtObjectList getBackupsOverRange(String host, long beginTime, long endTime) throws Exception
	{
		return realHandle.getBackupsOverRange(host, beginTime, endTime);
	}
	public String getCurrentServer()
	{
		return realHandle.getCurrentServer();
	}
	public String getDedupNodeName()
	{
		return realHandle.getDedupNodeName();
	}
	public NavigationNode getNode()
	{
		return realHandle.getNode();
	}
	public String getNWServerNameFromClient()
	{
		return realHandle.getNWServerNameFromClient();
	}
	public GtObjectList getNWClientList() throws Exception
	{
		return realHandle.getNWClientList();
	}
	public GtAttrList getRecoverInitialValues()
	{
		return realHandle.getRecoverInitialValues();
	}
	public GtObject getRecoverResourceMeta()
	{
		return realHandle.getRecoverResourceMeta();
	}
	public String getRemoteAgentBackupType()
	{
		return realHandle.getRemoteAgentBackupType();
	}
	public String getRemoteAgentHost()
	{
		return realHandle.getRemoteAgentHost();
	}
	public ServiceProvider getServiceProvider()
	{
		// Unlike the other getters, this does not ask the handle directly but goes through its
		// navigation node. A null node from getNode therefore makes this call throw instead of
		// returning.
		return realHandle.getNode().getServiceProvider();
	}
	public int getVersion()
	{
		return realHandle.getVersion();
	}
	public GwtWizard getWizard()
	{
		return realHandle.getWizard();
	}
	public GtValue getWizardAttrValue(String attr)
	{
		return realHandle.getWizardAttrValue(attr);
	}
	public GtValueList getWizardAttrValueList(String attr)
	{
		return realHandle.getWizardAttrValueList(attr);
	}
	public boolean isCreate()
	{
		return realHandle.isCreate();
	}
	public boolean isDedupBackupEnabled()
	{
		return realHandle.isDedupBackupEnabled();
	}
	public boolean isModify()
	{
		return realHandle.isModify();
	}
	public boolean isPowersnapClient()
	{
		return realHandle.isPowersnapClient();
	}
	public boolean isUnsupportedSaveset(String clientHost)
	{
		return realHandle.isUnsupportedSaveset(clientHost);
	}
	public boolean isVirtual()
	{
		return realHandle.isVirtual();
	}
	/**
	 * Usernames, hosts, keys and secret messages in the lockbox calls are passed through as given;
	 * this layer neither copies nor inspects them.
	 */
	public void lockboxAddUser(String username, String host) throws Exception
	{
		realHandle.lockboxAddUser(username, host);
	}
	public void lockboxDeleteSecret(String clientName, String key) throws Exception
	{
		realHandle.lockboxDeleteSecret(clientName, key);
	}
	public GtValue lockboxQoP(String nwServer) throws Exception
	{
		return realHandle.lockboxQoP(nwServer);
	}
	public GtValue lockboxRetrieveSecret(String clientName, String key) throws Exception
	{
		return realHandle.lockboxRetrieveSecret(clientName, key);
	}
	public void lockboxStoreSecret(String username, String host, String message) throws Exception
	{
		realHandle.lockboxStoreSecret(username, host, message);
	}
	/**
	 * The rpc package's nulong_t handle comes back without conversion, since both interfaces share
	 * that type.
	 */
	public nulong_t openConnection(String host, String message) throws Exception
	{
		return realHandle.openConnection(host, message);
	}
	/**
	 * The first parameter is called host here but client in this package's interface; the string
	 * is handed on unchanged either way.
	 */
	public GtObjectList queryMediaDatabase(String host, long beginTime, long endTime) throws Exception
	{
		return realHandle.queryMediaDatabase(host, beginTime, endTime);
	}
	public void remoteAgentCancelCurrentAsyncMsg(String msgtype, String proto) throws Exception
	{
		realHandle.remoteAgentCancelCurrentAsyncMsg(msgtype, proto);
	}
	/**
	 * This String overload passes the action name as is, so no wrapper is built, unlike the
	 * WizardAction overload below.
	 */
	public void removeWizardAction(String action)
	{
		realHandle.removeWizardAction(action);
	}
	public void removeWizardAction(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.WizardAction action)
	{
		// As in addWizardAction, a new wrapper is created for this call rather than reusing the
		// one built when the action was added.
		realHandle.removeWizardAction( new RemoteAgentWizardActionWrapper(action) );
	}
	public void sendFSPSRemoteAgentMessage(GtObject message) throws Exception
	{
		realHandle.sendFSPSRemoteAgentMessage(message);
	}
	public GtObjectList sendFSPSRemoteAgentMessage(GtObject message, String responseType) throws Exception
	{
		return realHandle.sendFSPSRemoteAgentMessage(message, responseType);
	}
	public GtObjectList sendFSPSRemoteAgentMessage(GtObject message, Vector objectTypes) throws Exception
	{
		return realHandle.sendFSPSRemoteAgentMessage(message, objectTypes);
	}
	public GtObjectList sendFSPSRemoteAgentMessage(String command, String arg, GtObject message, Vector objectTypes) throws Exception
	{
		return realHandle.sendFSPSRemoteAgentMessage(command, arg, message, objectTypes);
	}
	public void sendRemoteAgentMessage(GtObject msg) throws Exception
	{
		realHandle.sendRemoteAgentMessage(msg);
	}
	public GtObjectList sendRemoteAgentMessage(GtObject msg, String responseType) throws Exception
	{
		return realHandle.sendRemoteAgentMessage(msg, responseType);
	}
	public GtObjectList sendRemoteAgentMessage(GtObject message, String command, String arg, Vector objectTypes) throws Exception
	{
		return realHandle.sendRemoteAgentMessage(message, command, arg, objectTypes);
	}
	public GtObjectList sendRemoteAgentMessage(GtObject message, Vector objectTypes) throws Exception
	{
		return realHandle.sendRemoteAgentMessage(message, objectTypes);
	}
	public GtObjectList sendRemoteAgentMessage(String command, String arg, GtObject message, Vector objectTypes) throws Exception
	{
		return realHandle.sendRemoteAgentMessage(command, arg, message, objectTypes);
	}
	/**
	 * The callback is handed on as is; this class neither wraps nor calls it, and the int result
	 * comes straight from the wrapped call.
	 */
	public int sendRemoteAgentMessageAsync(GtObject message, String command, String arg, Vector objectTypes, ServiceProvider.GtMessageCallback callback) throws Exception
	{
		return realHandle.sendRemoteAgentMessageAsync(message, command, arg, objectTypes, callback);
	}
	/**
	 * The returned object is whatever the wrapped call returns; this layer does not touch the
	 * message or the attribute list.
	 */
	public GtObject setEncrAttr(GtObject message, GtAttrList attr)
	{
		return realHandle.setEncrAttr(message, attr);
	}
	public void setFilesystemRemoteAgent(String command)
	{
		realHandle.setFilesystemRemoteAgent(command);
	}
	public void setFilesystemRemoteAgent(String command, String arg)
	{
		realHandle.setFilesystemRemoteAgent(command, arg);
	}
	public void setSnapshotSupport(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE type)
	{
		// Each of the three known constants is tested for equality in turn, and only a match
		// forwards the same-named constant of this package's enum. For example, SNAPSHOT_NONE
		// fails the first test, passes the second, and the handle receives this package's
		// SNAPSHOT_NONE. Any other value skips every branch and forwards nothing, while a null
		// type throws from equals.
		if(type.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_ASK_USER))
			realHandle.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_ASK_USER);
		else if(type.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_NONE))
			realHandle.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_NONE);
		else if(type.equals(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_REQUIRED))
			realHandle.setSnapshotSupport(RemoteAgentWizardInteractionApi.SNAPSHOT_SUPPORT_TYPE.SNAPSHOT_REQUIRED);
	}	
	public void setVirtual(boolean virtual)
	{
		realHandle.setVirtual(virtual);
	}
	public void updateWizardPageMap(int[] map)
	{
		// The same array reference is passed on, so changes either side makes to its elements are
		// visible to the other.
		realHandle.updateWizardPageMap(map);	
	}

}
