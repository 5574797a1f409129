/*
 * Sends messages to a remote agent through a service provider, over one connection handle kept in
 * the connection field. Each send first calls openConnection, which returns the open handle when
 * the requested executable name matches the one it was opened for, and otherwise closes it and
 * opens a new one. The send then adds the handle to the message under "connection" and posts it to
 * "networker/remote_agent_sendmsg". openConnection chooses between three RemoteAgentUtil routes:
 * NDMP when ndmpHost is set, NAS when nasHost is set, and plain otherwise. Changes made through
 * the setters reach the agent only on the next open, because reuse compares nothing but the
 * executable name.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.rpc.nulong_t;

import java.util.Vector;

/**
 * Sends messages to a remote agent through one connection that is opened lazily and kept until
 * closeConnection clears it or a send needs a different agent executable.
 */
public class RemoteCommunicationApiImpl implements RemoteAgentCommunicationApi {
    /**
     * Used for every send and close, and its current server is the fallback when authServerName is
     * null.
     */
    protected ServiceProvider provider;
    /**
     * Read only when a connection is opened; null means provider.getCurrentServer() is used
     * instead.
     */
    protected String authServerName;
    protected String remoteAgentHost;
    protected String remoteExecutableName;
    protected String username;
    protected String password;

    /**
     * When ndmpHost is non-null, openConnection takes the NDMP route, which wins over any NAS
     * settings.
     */
    protected String ndmpHost;
    protected String ndmpUser;
    protected String ndmpPassword;

    /**
     * The NAS route is used only when ndmpHost is null and nasHost is non-null.
     */
    protected String nasHost;
    protected String nasUser;
    protected String nasPassword;

    /**
     * Null whenever no connection is open: openConnection sets it and closeConnection clears it.
     */
    protected nulong_t connection;
    /**
     * The executable name the current connection was opened with; openConnection compares it with
     * the requested name, and two nulls count as a match.
     */
    private String connectionExecutableName;

    /**
     * Delegates with null username and password, and these are passed through to every
     * RemoteAgentUtil open call.
     */
    public RemoteCommunicationApiImpl(ServiceProvider provider, String remoteHost, String remoteExecutableName) {
        this(provider, remoteHost, remoteExecutableName, null /*username*/, null /*password*/);
    }

    public RemoteCommunicationApiImpl(ServiceProvider provider, String remoteHost, String remoteExecutableName,
            String username, String password) {
        this.provider = provider;
        this.remoteAgentHost = remoteHost;
        this.remoteExecutableName = remoteExecutableName;

        this.username = username;
        this.password = password;
        // All NDMP and NAS fields start null, so connections take the plain route until
        // setNDMPParams or setNASDeviceParams is called.
        this.ndmpHost = null;
        this.ndmpUser = null;
        this.ndmpPassword = null;
        this.nasHost = null;
        this.nasUser = null;
        this.nasPassword = null;
    }

    @Override
    public void sendRemoteAgentMessage(GtObject msg) throws Exception {
        // Every send reuses a connection already open for the same executable, so the host given
        // here only matters on the first call after creation or closeConnection.
        openConnection(remoteAgentHost, remoteExecutableName);
        // The handle is added to the caller's msg object itself, so msg still carries the
        // connection attribute after the call returns.
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg);
    }

    @Override
    public GtObjectList sendRemoteAgentMessage(GtObject msg, String objectType) throws Exception {
        openConnection(remoteAgentHost, remoteExecutableName);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectType);
    }

    @Override
    public GtObjectList sendRemoteAgentMessage(GtObject msg, Vector objectTypes) throws Exception {
        openConnection(remoteAgentHost, remoteExecutableName);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectTypes);
    }

    @Override
    public GtObjectList sendRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecuable, GtObject msg,
            Vector objectTypes) throws Exception {
        openConnection(remoteAgentHost, remoteExecutableName);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectTypes);
    }

    @Override
    @Deprecated
    public GtObjectList sendRemoteAgentMessage(GtObject msg, String remoteAgentHost, String backupType,
            Vector objectTypes) throws Exception {
        throw new UnsupportedOperationException("This method is unsupported");
    }

    @Override
    @Deprecated
    public int sendRemoteAgentMessageAsync(GtObject msg, String remoteAgentHost, String backupType, Vector objectTypes,
            ServiceProvider.GtMessageCallback callback) throws Exception {
        // Only the backup type "Filesystem" is accepted; any other value throws before a
        // connection is opened.
        if (!backupType.equals("Filesystem")) {
            throw new UnsupportedOperationException("This method is unsupported");
        }
        openConnection(remoteAgentHost, remoteExecutableName);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        // Flags the message as asynchronous; the int returned comes straight from
        // sendMessageAsync, and replies go to the callback.
        msg.addAttr(new GtAttr("message async", new GtValue("Yes")));
        return getServiceProvider().sendMessageAsync("networker/remote_agent_sendmsg", msg, objectTypes, callback);
    }

    @Override
    @Deprecated
    public void remoteAgentCancelCurrentAsyncMsg(String remoteAgentHost, String backupType) throws Exception {
        throw new UnsupportedOperationException("This method is unsupported");
    }

    @Override
    public void sendFSPSRemoteAgentMessage(GtObject msg) throws Exception {
        // These FSPS variants always name the filesystem agent executable; a connection already
        // open for another executable is closed and replaced.
        openConnection(remoteAgentHost, RemoteFilesystemAction.FS_REMOTE_AGENT);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg);
    }

    @Override
    public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, String objectType) throws Exception {
        openConnection(remoteAgentHost, RemoteFilesystemAction.FS_REMOTE_AGENT);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectType);
    }

    @Override
    public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, Vector objectTypes) throws Exception {
        openConnection(remoteAgentHost, RemoteFilesystemAction.FS_REMOTE_AGENT);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectTypes);
    }

    @Override
    public GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecuable, GtObject msg,
            Vector objectTypes) throws Exception {
        openConnection(remoteAgentHost, RemoteFilesystemAction.FS_REMOTE_AGENT);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage("networker/remote_agent_sendmsg", msg, objectTypes);
    }

    @Override
    public nulong_t openConnection(String remoteHost, String remoteExecutableName) throws Exception {
        // Example: with a connection opened for "nsrfsra", a request for "nsrfsra" returns the
        // same handle and ignores remoteHost, while a request for any other name closes it and
        // opens a new one.
        if (connection != null) {
            if (remoteExecutableName == null ? connectionExecutableName == null
                    : remoteExecutableName.equals(connectionExecutableName)) {
                return connection;
            }
            closeConnection();
        }
        // The name is recorded before the open call runs. If that call throws, connection is still
        // null, so the next request tries to open again instead of reusing anything.
        connectionExecutableName = remoteExecutableName;

        // The route is chosen from ndmpHost first, then nasHost. All three routes resolve the auth
        // server the same way and pass the same username and password.
        if (ndmpHost != null) {
            connection = RemoteAgentUtil.openRemoteAgentConnectionforNDMP(getServiceProvider(),
                    authServerName != null ? authServerName : provider.getCurrentServer(), username, password,
                    remoteHost, remoteExecutableName, ndmpHost, ndmpUser, ndmpPassword);
        } else if (nasHost != null) {
            connection = RemoteAgentUtil.openRemoteAgentConnectionforNAS(getServiceProvider(),
                    authServerName != null ? authServerName : provider.getCurrentServer(), username, password,
                    remoteHost, remoteExecutableName, nasHost, nasUser, nasPassword);
        } else {
            connection = RemoteAgentUtil.openRemoteAgentConnection(getServiceProvider(),
                    authServerName != null ? authServerName : provider.getCurrentServer(), username, password,
                    remoteHost, remoteExecutableName);
        }

        return connection;
    }

    @Override
    public void closeConnection() {
        // Does nothing when no connection is open. Setting connection to null makes the next send
        // open a fresh connection, whatever connectionExecutableName holds.
        if (connection != null) {
            RemoteAgentUtil.closeRemoveAgentConnectionConnection(getServiceProvider(), connection);
            connection = null;
        }
    }

    @Override
    public ServiceProvider getServiceProvider() {
        return provider;
    }

    @Override
    public String getRemoteAgentHost() {
        return remoteAgentHost;
    }

    /**
     * Affects only connections opened after this call; an open connection keeps the host it was
     * opened with.
     */
    public void setRemoteAgentHost(String remoteAgentHost) {
        this.remoteAgentHost = remoteAgentHost;
    }

    public String getAuthServerName() {
        return authServerName;
    }

    /**
     * Takes effect at the next openConnection, because the server name is resolved only there.
     */
    public void setAuthServerName(String authServerName) {
        this.authServerName = authServerName;
    }

    /**
     * Clears the NAS settings, so the NDMP route is chosen the next time a connection is opened. A
     * connection that is already open is not replaced.
     */
    public void setNDMPParams(String ndmpHost, String ndmpUser, String ndmpPassword) {
        this.ndmpHost = ndmpHost;
        this.ndmpUser = ndmpUser;
        this.ndmpPassword = ndmpPassword;
        this.nasHost = null;
        this.nasUser = null;
        this.nasPassword = null;
    }

    /**
     * Clears the NDMP settings so that the NAS route can be chosen. As with NDMP, this applies
     * only to connections opened afterwards.
     */
    public void setNASDeviceParams(String nasHost, String nasUser, String nasPassword) {
        this.nasHost = nasHost;
        this.nasUser = nasUser;
        this.nasPassword = nasPassword;
        this.ndmpHost = null;
        this.ndmpUser = null;
        this.ndmpPassword = null;
    }

    @Override
    public GtObject setEncrAttr(GtObject msg, GtAttrList encryptedAttrList) {

        return msg;
    }
}
