package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.rpc.nulong_t;

import java.util.List;
import java.util.Vector;

/**
 * RemoteAgentCommunicationApi.java
 * 
 * <p>
 * This interface provides the RemoteAgent specific API for the following uses:
 * <ul>
 * <li> Providing functionality for client creation and Remote Agent function availability checks for configuration contexts.
 * <li> A common point for this functionality in the configuration and the browse contexts.
 * </ul>
 */
public interface RemoteAgentCommunicationApi {


	/**
     * Returns the ServiceProvider that has been set as the currently active ServiceProvider for this session.
	 * @return
	 */
	public ServiceProvider getServiceProvider();

	/**
	 * Returns the Remote Agent's host name.
	 * @return
	 */
	public String getRemoteAgentHost();

	/**
	 * Sends a message to current active ServiceProvider for processing.
	 * (FS/PS not allowed)
	 * 
	 * @param msg
	 * @throws Exception
	 */
	public void sendRemoteAgentMessage(GtObject msg) throws Exception;

	/**
     * Sends a message to current active ServiceProvider for processing.
     * Uses the specified response type to qualify the response.
     * (FS/PS not allowed).
     * 
     * @param msg
     * @param responseType
     * @return
     * @throws Exception
	 */
	public GtObjectList sendRemoteAgentMessage(GtObject msg, String responseType) throws Exception;

	/**
	 * Sends a message to current active ServiceProvider for processing.
	 * Uses the qualified response types to qualify the response.
	 * (FS/PS not allowed).
	 * 
	 * 
	 * @param msg
	 * @param validResponseTypes . List of <code>String</code> instances - each a recognized response type 
	 * @return
	 * @throws Exception
	 */
	public GtObjectList sendRemoteAgentMessage(GtObject msg, List validResponseTypes) throws Exception;

	
	/**
	 * Sends a message to current active ServiceProvider for processing 
	 * Waits for a response of the qualified types
	 * (FS/PS not allowed).
	 * 
     * @param remoteAgentHost
     * @param remoteAgentExecutableName
     * @param msg
     * @param validResponseTypes . List of <code>String</code> instances 
	 * @return
	 * @throws Exception
	 */
	public GtObjectList sendRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecutableName, GtObject msg, List validResponseTypes) throws Exception;

	/**
	 * Sends a message to current active ServiceProvider for processing 
	 * Waits for a response of the qualified types
	 * (FS/PS not allowed).
	 * 
     * @param msg
     * @param remoteAgentHost
     * @param backupType
     * @param qualifiedResponseTypes - List of String instances - each specific expected methods
     * @return
     * @throws Exception
	 */
	public GtObjectList sendRemoteAgentMessage(GtObject msg, String remoteAgentHost, String backupType, List qualifiedResponseTypes) throws Exception;

	/**
	 * Sends the remote agent message asynchronously.
	 * The callback receives the status as response.
	 * 
	 * @param msgs gtobject message
	 * @param remoteAgentHost
	 * @param backupType
	 * @param validResponseTypes . List of <code>String</code> instances - each a recognized response type
	 * @param callback
	 * @return
	 * @throws Exception
	 */
	public int sendRemoteAgentMessageAsync(GtObject msgs, String remoteAgentHost,
			String backupType, List validResponseTypes,
			ServiceProvider.GtMessageCallback callback) throws Exception;

	/**
	 * Cancels the current asynchronous message being processed.
	 * 
	 * @param remoteAgentHost
	 * @param remoteAgentExecutableName
	 * @throws Exception
	 */
	public void remoteAgentCancelCurrentAsyncMsg(String remoteAgentHost, String remoteAgentExecutableName) throws Exception;


	/**
	 * Sends a message to current active ServiceProvider for processing.
	 * (FS/PS allowed).
	 * 
	 * @param msg
	 * @throws Exception
	 */
	public void sendFSPSRemoteAgentMessage(GtObject msg) throws Exception;

	/**
     * Sends a message to current active ServiceProvider for processing.
     * Uses the specified response type to qualify the response.
     * (FS/PS allowed).
	 * @param msg
	 * @param respType
	 * @return
	 * @throws Exception
	 */
	public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, String respType) throws Exception;

	/**
	 * Sends a message to current active ServiceProvider for processing.
	 * Uses the qualified response types to qualify the response.
	 * (FS/PS allowed).
	 * 
	 * @param msg
	 * @param qualifiedResponseTypes
	 * @return
	 * @throws Exception
	 */
	public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, List qualifiedResponseTypes) throws Exception;

	/**
	 * Sends a message to current active ServiceProvider for processing 
	 * Waits for a response of the qualified types
	 * (FS/PS allowed).
	 * 
     * @param remoteAgentHost
     * @param remoteAgentExecutableName
     * @param msg
     * @param qualifiedResponseTypes
	 * @return
     * @throws Exception
	 */
	public GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecutableName, GtObject msg, List qualifiedResponseTypes) throws Exception;

	/**
	 * Releases the connection used for remote agent messages. Pair with openConnection so a
	 * connection opened for a host and executable does not stay open after the exchange.
	 */
	public void closeConnection();

	/**
	 * Opens a connection to the given remote host.
	 * @param remoteHost
	 * @param executableName
	 */
	public nulong_t openConnection(String remoteHost, String executableName) throws Exception;

	/**
	 * Sets the encrypted attributes on the message.
	 * 
	 * @param msg
	 * @param encryptedAttrList
	 * @return
	 */
	public GtObject setEncrAttr(GtObject msg, GtAttrList encryptedAttrList);

	// ------------------------------------------------------------------------------
    // Vector based variants.
    // ------------------------------------------------------------------------------

	public GtObjectList sendRemoteAgentMessage(GtObject msg, Vector validResponseTypes) throws Exception;

	//Sends a remote agent message and waits for a response of the qualified types
	public GtObjectList sendRemoteAgentMessage( String remoteAgentHost, String remoteAgentExecutableName, GtObject msg, Vector validResponseTypes) throws Exception;

	/**
	 * Vector overload of the four-argument send with host and backup type. It keeps the same
	 * contract as the List form, and implementations are expected to give the same result for the
	 * same response types.
	 */
	public GtObjectList sendRemoteAgentMessage(GtObject msg, String remoteAgentHost, 
			String backupType, Vector validResponseTypes) throws Exception;

	/**
	 * Vector overload of the asynchronous send. As in the List form, the returned int and the
	 * callback report the outcome, and remoteAgentCancelCurrentAsyncMsg stops a message still in
	 * progress.
	 */
	public int sendRemoteAgentMessageAsync(GtObject msgs, String remoteAgentHost,
			String backupType, Vector validResponseTypes,
			ServiceProvider.GtMessageCallback callback) throws Exception;

	/**
	 * Vector overload of the FS/PS-allowed send with qualified response types. Each element is a
	 * String response type, as in the List variant.
	 */
	public GtObjectList sendFSPSRemoteAgentMessage(GtObject msgs, Vector qualifiedResponseTypes  ) throws Exception;

	//Sends a remote agent message and waits for a response of the qualified types
	public GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecutableName, GtObject msgs, Vector qualifiedResponseTypes) throws Exception;

}
