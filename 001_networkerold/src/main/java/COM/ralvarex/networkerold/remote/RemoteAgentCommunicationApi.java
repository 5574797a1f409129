/*
 * Declares how wizard code reaches a remote agent. It exposes the service provider and agent host,
 * opens and closes a connection, and sends GtObject messages either with no reply or with replies
 * returned as a GtObjectList. The send overloads differ in how expected responses are given, as
 * one string or a Vector, and whether an app and command line are supplied. An asynchronous
 * variant returns an int and takes a message callback; a matching cancel call takes the same
 * server name and backup type pair.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.rpc.nulong_t;

import java.util.Vector;

public interface RemoteAgentCommunicationApi {

    public ServiceProvider getServiceProvider();

    public String getRemoteAgentHost();

    public void sendRemoteAgentMessage(GtObject msg) throws Exception;
    public GtObjectList sendRemoteAgentMessage(GtObject msg,
                                               String strResponse) throws Exception;
    public GtObjectList sendRemoteAgentMessage(GtObject msg,
                                               Vector vResponseList) throws Exception;
    public GtObjectList sendRemoteAgentMessage(String app,
                                               String cmdLine,
                                               GtObject msg,
                                               Vector vResponseList) throws Exception;
    public GtObjectList sendRemoteAgentMessage(GtObject msg, String serverName,
        String backupType, Vector vResponse) throws Exception;
    /**
     * This is the only sender that takes a callback, and its int result is all the caller gets
     * back synchronously.
     */
    public int sendRemoteAgentMessageAsync(GtObject msg, String serverName,
      String backupType, Vector vResponse, ServiceProvider.GtMessageCallback cb) throws Exception;
    public void remoteAgentCancelCurrentAsyncMsg(String serverName, String backupType) throws Exception;
    /**
     * The FSPS senders repeat the parameter shapes of the first four plain senders.
     */
    public void sendFSPSRemoteAgentMessage(GtObject msg) throws Exception;
    public GtObjectList
        sendFSPSRemoteAgentMessage(GtObject msg, String strResponse)
                   throws Exception;
    public GtObjectList
        sendFSPSRemoteAgentMessage(GtObject msg, Vector vResponseList)
             throws Exception;
    public GtObjectList
        sendFSPSRemoteAgentMessage(String app, String cmdLine, GtObject msg,
                                               Vector vResponseList)
                  throws Exception;
    public void closeConnection();
    public nulong_t
       openConnection(String host, String cmdLine)
                   throws Exception;
    GtObject setEncrAttr(GtObject msg,
                         GtAttrList encrAttrList);
}
