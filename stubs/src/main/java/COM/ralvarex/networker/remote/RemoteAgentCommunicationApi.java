// Stands in for the newer plug-in API's interface COM.ralvarex.networker.remote.RemoteAgentCommunicationApi:
// how a plug-in talks to its remote agent through the console (connections and messages). Every
// message with a list of accepted reply types comes in a List form and a Vector form.
package COM.ralvarex.networker.remote;

import java.util.List;
import java.util.Vector;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.rpc.nulong_t;

public interface RemoteAgentCommunicationApi {

    ServiceProvider getServiceProvider();

    String getRemoteAgentHost();

    void sendRemoteAgentMessage(GtObject msg) throws Exception;

    GtObjectList sendRemoteAgentMessage(GtObject msg, String responseType) throws Exception;

    GtObjectList sendRemoteAgentMessage(GtObject msg, List validResponseTypes) throws Exception;

    GtObjectList sendRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecutableName, GtObject msg,
            List validResponseTypes) throws Exception;

    GtObjectList sendRemoteAgentMessage(GtObject msg, String remoteAgentHost, String backupType,
            List validResponseTypes) throws Exception;

    int sendRemoteAgentMessageAsync(GtObject msg, String remoteAgentHost, String backupType, List validResponseTypes,
            ServiceProvider.GtMessageCallback callback) throws Exception;

    void remoteAgentCancelCurrentAsyncMsg(String remoteAgentHost, String remoteAgentExecutableName) throws Exception;

    void sendFSPSRemoteAgentMessage(GtObject msg) throws Exception;

    GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, String responseType) throws Exception;

    GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, List validResponseTypes) throws Exception;

    GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecutableName, GtObject msg,
            List validResponseTypes) throws Exception;

    void closeConnection();

    nulong_t openConnection(String remoteHost, String executableName) throws Exception;

    GtObject setEncrAttr(GtObject msg, GtAttrList encryptedAttrList);

    GtObjectList sendRemoteAgentMessage(GtObject msg, Vector validResponseTypes) throws Exception;

    GtObjectList sendRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecutableName, GtObject msg,
            Vector validResponseTypes) throws Exception;

    GtObjectList sendRemoteAgentMessage(GtObject msg, String remoteAgentHost, String backupType,
            Vector validResponseTypes) throws Exception;

    int sendRemoteAgentMessageAsync(GtObject msg, String remoteAgentHost, String backupType, Vector validResponseTypes,
            ServiceProvider.GtMessageCallback callback) throws Exception;

    GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, Vector validResponseTypes) throws Exception;

    GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecutableName, GtObject msg,
            Vector validResponseTypes) throws Exception;
}
