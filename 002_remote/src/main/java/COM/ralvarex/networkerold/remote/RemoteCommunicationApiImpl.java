/*
 * Manages one remote agent connection opened through RemoteAgentUtil and sends gst messages on it
 * to the provider topic "networker/remote_agent_sendmsg". Each send first calls openConnection. It
 * then adds a "connection" attribute holding the handle to the caller's own message object,
 * changing it in place, and only then sends. The NDMP and NAS parameter sets choose which
 * RemoteAgentUtil opener runs, and their two setters keep only one set non-null. Two methods
 * always throw UnsupportedOperationException, and the async send throws it unless the backup type
 * is "Filesystem".
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.rpc.nulong_t;

import java.util.List;
import java.util.Vector;

/**
 * Sends remote agent messages through the service provider over one cached connection. The
 * connection is opened on first use and reused until closeConnection clears it or a send needs
 * another agent executable.
 */
public class RemoteCommunicationApiImpl implements RemoteAgentCommunicationApi {
    /**
     * Carries every send. When authServerName is null, it also supplies the server name handed to
     * each opener.
     */
    protected ServiceProvider provider;
    /**
     * authServerName starts null, so openConnection falls back to provider.getCurrentServer().
     * remoteAgentHost is the host the sends without a host argument connect to.
     */
    protected String authServerName, remoteAgentHost;
    /**
     * The three-argument constructor leaves username and password null. They are passed to every
     * opener as they stand.
     */
    protected String remoteExecutableName, username, password;

    /**
     * Written only by setNDMPParams and cleared by setNASDeviceParams. A non-null ndmpHost selects
     * the NDMP opener.
     */
    protected String ndmpHost, ndmpUser, ndmpPassword;
    /**
     * Written only by setNASDeviceParams and cleared by setNDMPParams. Used only while ndmpHost is
     * null.
     */
    protected String nasHost, nasUser, nasPassword;
    /**
     * Null means no open connection. Every send goes through openConnection, which opens one while
     * this is null or was opened for another executable.
     */
    protected nulong_t connection;
    /**
     * The executable the current connection was opened with, compared by openConnection to decide
     * reuse. closeConnection leaves it as is, which does no harm because the comparison is made
     * only while connection is non-null.
     */
    private String connectionExecutableName;

    public RemoteCommunicationApiImpl(ServiceProvider provider,
            String remoteHost, String remoteExecutableName) {
        // Delegates with null username and password.
        this(provider, remoteHost, remoteExecutableName, null, null);
    }

    public RemoteCommunicationApiImpl(ServiceProvider provider,
            String remoteHost, String remoteExecutableName, String username,
            String password) {
        this.provider = provider;
        this.remoteAgentHost = remoteHost;
        this.remoteExecutableName = remoteExecutableName;
        this.username = username;
        this.password = password;
        // All NDMP and NAS fields start null, so opens use the plain opener until one of the
        // parameter setters is called.
        this.ndmpHost = null;
        this.ndmpUser = null;
        this.ndmpPassword = null;
        this.nasHost = null;
        this.nasUser = null;
        this.nasPassword = null;
    }

    public void sendRemoteAgentMessage(GtObject msg) throws Exception {
        openConnection(remoteAgentHost, remoteExecutableName);
        // The attribute is added to the caller's own msg object, so the same object passed again
        // gets another "connection" attribute added.
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        // This form returns nothing; the overloads below return the GtObjectList the provider
        // gives back.
        getServiceProvider().sendMessage(
            "networker/remote_agent_sendmsg", msg);
    }

    public GtObjectList sendRemoteAgentMessage(GtObject msg, String objectType)
            throws Exception {
        openConnection(remoteAgentHost, remoteExecutableName);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage(
            "networker/remote_agent_sendmsg", msg, objectType);
    }

    public GtObjectList sendRemoteAgentMessage(GtObject msg, List objectTypes)
            throws Exception {
        openConnection(remoteAgentHost, remoteExecutableName);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage(
            "networker/remote_agent_sendmsg", msg, objectTypes);
    }

    public GtObjectList sendRemoteAgentMessage(String remoteAgentHost,
            String remoteAgentExecuable, GtObject msg, List objectTypes)
            throws Exception {
        openConnection(remoteAgentHost, remoteExecutableName);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage(
            "networker/remote_agent_sendmsg", msg, objectTypes);
    }

    @Deprecated
    public GtObjectList sendRemoteAgentMessage(GtObject msg,
            String remoteAgentHost, String backupType, List objectTypes)
            throws Exception {
        // Always throws whatever the arguments, so no connection is opened and msg is not touched.
        throw new UnsupportedOperationException("This method is unsupported");
    }

    @Deprecated
    public int sendRemoteAgentMessageAsync(GtObject msg, String remoteAgentHost,
            String backupType, List objectTypes, ServiceProvider.GtMessageCallback callback)
            throws Exception {
        // Only the exact, case-sensitive string "Filesystem" gets past this check. A null
        // backupType throws NullPointerException here, before any connection work.
        if (!backupType.equals("Filesystem"))
            throw new UnsupportedOperationException(
                "This method is unsupported");
        openConnection(remoteAgentHost, remoteExecutableName);
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        // Beside the connection handle, the message is marked asynchronous with the value "Yes".
        msg.addAttr(new GtAttr("message async", new GtValue("Yes")));
        // Returns the int that sendMessageAsync gives back, with the callback handed to the
        // provider unchanged.
        return getServiceProvider().sendMessageAsync(
            "networker/remote_agent_sendmsg", msg, objectTypes, callback);
    }

    @Deprecated
    public void remoteAgentCancelCurrentAsyncMsg(String remoteAgentHost,
            String backupType) throws Exception {
        // Always throws, so an async send started above cannot be cancelled through this object.
        throw new UnsupportedOperationException("This method is unsupported");
    }

    /**
     * The FSPS variants always open against the fixed executable "nsrfsra", not
     * remoteExecutableName. A connection already open for another executable is closed and
     * replaced.
     */
    public void sendFSPSRemoteAgentMessage(GtObject msg) throws Exception {
        openConnection(remoteAgentHost, "nsrfsra");
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        getServiceProvider().sendMessage(
            "networker/remote_agent_sendmsg", msg);
    }

    public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, String objectType)
            throws Exception {
        openConnection(remoteAgentHost, "nsrfsra");
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage(
            "networker/remote_agent_sendmsg", msg, objectType);
    }

    public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, List objectTypes)
            throws Exception {
        openConnection(remoteAgentHost, "nsrfsra");
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage(
            "networker/remote_agent_sendmsg", msg, objectTypes);
    }

    public GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost,
            String remoteAgentExecuable, GtObject msg, List objectTypes)
            throws Exception {
        openConnection(remoteAgentHost, "nsrfsra");
        msg.addAttr(new GtAttr("connection", new GtValue(connection)));
        return getServiceProvider().sendMessage(
            "networker/remote_agent_sendmsg", msg, objectTypes);
    }

    /**
     * Returns the cached connection whatever host is asked for, so changing the host requires
     * closeConnection first; a connection opened for another executable is closed and a new one
     * opened. The NDMP parameters take precedence over NAS, and a plain
     * connection is used when neither is set.
     */
    public nulong_t openConnection(String remoteHost, String remoteExecutableName)
            throws Exception {
        if (connection != null) {
            // Example: a connection opened by an FSPS send for "nsrfsra" fails this test when a
            // plain send asks for a differently named remoteExecutableName, so it is closed and
            // reopened. A second plain send then matches and reuses it. The ternary treats two
            // null names as equal without calling equals on null.
            if (remoteExecutableName == null ? connectionExecutableName == null
                    : remoteExecutableName.equals(connectionExecutableName)) {
                return connection;
            }
            closeConnection();
        }
        // Recorded before opening. If the opener throws, connection is still null, either closed
        // above or never set, so the next call opens again instead of reusing.
        connectionExecutableName = remoteExecutableName;
        if (ndmpHost != null) {
            // Every branch passes authServerName when it is set, else the provider's current
            // server, as the server argument to its opener.
            connection = RemoteAgentUtil.openRemoteAgentConnectionforNDMP(
                getServiceProvider(),
                authServerName != null ? authServerName : provider.getCurrentServer(),
                username,
                password,
                remoteHost,
                remoteExecutableName,
                ndmpHost,
                ndmpUser,
                ndmpPassword);
        }
        else if (nasHost != null) {
            connection = RemoteAgentUtil.openRemoteAgentConnectionforNAS(
                getServiceProvider(),
                authServerName != null ? authServerName : provider.getCurrentServer(),
                username,
                password,
                remoteHost,
                remoteExecutableName,
                nasHost,
                nasUser,
                nasPassword);
        }
        else {
            // The plain opener takes no device parameters, so any NDMP or NAS values set later
            // only take effect after the current connection is closed.
            connection = RemoteAgentUtil.openRemoteAgentConnection(
                getServiceProvider(),
                authServerName != null ? authServerName : provider.getCurrentServer(),
                username,
                password,
                remoteHost,
                remoteExecutableName);
        }
        return connection;
    }

    public void closeConnection() {
        if (connection != null) {
            // If this call throws, connection keeps its value. Otherwise it is nulled, so a second
            // closeConnection does nothing.
            RemoteAgentUtil.closeRemoveAgentConnectionConnection(
                getServiceProvider(), connection);
            connection = null;
        }
    }

    public ServiceProvider getServiceProvider() {
        return provider;
    }

    public String getRemoteAgentHost() {
        return remoteAgentHost;
    }

    public void setRemoteAgentHost(String remoteAgentHost) {
        // Only the field changes. An open connection stays bound to the host it was opened for.
        this.remoteAgentHost = remoteAgentHost;
    }

    public String getAuthServerName() {
        return authServerName;
    }

    public void setAuthServerName(String authServerName) {
        // Read only when a connection is opened, so a new value is used only after the current
        // connection has been closed.
        this.authServerName = authServerName;
    }

    public void setNDMPParams(String ndmpHost, String ndmpUser,
            String ndmpPassword) {
        // Installs the NDMP set and clears the NAS set. Like the other setters it does not reopen
        // a connection that is already open.
        this.ndmpHost = ndmpHost;
        this.ndmpUser = ndmpUser;
        this.ndmpPassword = ndmpPassword;
        this.nasHost = null;
        this.nasUser = null;
        this.nasPassword = null;
    }

    public void setNASDeviceParams(String nasHost, String nasUser,
            String nasPassword) {
        // Mirror of setNDMPParams: installs the NAS set and clears the NDMP set.
        this.nasHost = nasHost;
        this.nasUser = nasUser;
        this.nasPassword = nasPassword;
        this.ndmpHost = null;
        this.ndmpUser = null;
        this.ndmpPassword = null;
    }

    public GtObject setEncrAttr(GtObject msg, GtAttrList encryptedAttrList) {
        return msg;
    }

    public GtObjectList sendRemoteAgentMessage(GtObject msg, Vector objectTypes)
            throws Exception {
        // The cast picks the List overload. Without it the Vector argument would resolve to this
        // method again and recurse without end.
        return sendRemoteAgentMessage(msg, (List) objectTypes);
    }

    public GtObjectList sendRemoteAgentMessage(String remoteAgentHost,
            String remoteAgentExecuable, GtObject msg, Vector objectTypes)
            throws Exception {
        return sendRemoteAgentMessage(remoteAgentHost, remoteAgentExecuable,
            msg, (List) objectTypes);
    }

    public GtObjectList sendRemoteAgentMessage(GtObject msg,
            String remoteAgentHost, String backupType, Vector objectTypes)
            throws Exception {
        // Re-dispatches to the deprecated List form, so this call throws
        // UnsupportedOperationException too.
        return this.sendRemoteAgentMessage(msg, remoteAgentHost, backupType,
            (List) objectTypes);
    }

    public int sendRemoteAgentMessageAsync(GtObject msg, String remoteHost,
            String backupType, Vector objectTypes, ServiceProvider.GtMessageCallback callback)
            throws Exception {
        // Goes to the List async form, so the "Filesystem" check applies here as well.
        return sendRemoteAgentMessageAsync(msg, remoteHost, backupType,
            (List) objectTypes, callback);
    }

    public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, Vector objectTypes)
            throws Exception {
        // Both FSPS Vector overloads reach the List forms by the same cast, and therefore open
        // with "nsrfsra".
        return sendFSPSRemoteAgentMessage(msg, (List) objectTypes);
    }

    public GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost,
            String remoteAgentExecuable, GtObject msg, Vector objectTypes)
            throws Exception {
        return sendFSPSRemoteAgentMessage(remoteAgentHost, remoteAgentExecuable,
            msg, (List) objectTypes);
    }
}
