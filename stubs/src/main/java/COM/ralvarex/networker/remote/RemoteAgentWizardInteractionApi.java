// Stands in for the newer plug-in API's interface COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi:
// the wizard services a remote-agent plug-in may call (pages, review actions, lockbox secrets,
// snapshot support), on top of the remote agent messages.
package COM.ralvarex.networker.remote;

import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.util.HTMLEncoder;

public interface RemoteAgentWizardInteractionApi extends RemoteAgentCommunicationApi {

    enum SNAPSHOT_SUPPORT_TYPE {
        SNAPSHOT_NONE,
        SNAPSHOT_ASK_USER,
        SNAPSHOT_REQUIRED
    }

    GwtWizard getWizard();

    NavigationNode getNode();

    String getNWServerNameFromClient();

    void updateWizardPageMap(int[] pageMap);

    String getRemoteAgentBackupType();

    void addWizardAction(WizardAction action);

    void removeWizardAction(WizardAction action);

    void removeWizardAction(String name);

    void clearSidebarHyperLinks();

    GtObjectList getNWClientList() throws Exception;

    void lockboxStoreSecret(String lockboxName, String userName, String password) throws Exception;

    GtValue lockboxRetrieveSecret(String lockboxName, String userName) throws Exception;

    void lockboxDeleteSecret(String lockboxName, String userName) throws Exception;

    void lockboxAddUser(String lockboxName, String userName) throws Exception;

    GtValue lockboxQoP(String lockboxName) throws Exception;

    boolean isVirtual();

    void setVirtual(boolean isVirtual);

    void setFilesystemRemoteAgent(String agentName);

    void setFilesystemRemoteAgent(String title, String agentName);

    boolean isDedupBackupEnabled();

    String getDedupNodeName();

    void setSnapshotSupport(SNAPSHOT_SUPPORT_TYPE snapshotSupport);

    int getVersion();

    // A step the wizard runs after the review page; the review page lists each action's contents.
    abstract class WizardAction {

        public abstract String getName();

        public abstract String getActionTitle();

        public abstract int getPriority();

        // HTML rows describing what invokeAction will do.
        public abstract String getReviewContents();

        public abstract String invokeAction() throws Exception;

        // Takes back what invokeAction did.
        public abstract String undo() throws Exception;

        // Appends one "name: value" row of the review table, the value HTML-escaped.
        public void addReviewItem(StringBuffer results, String name, String value) {
            results.append("\n<tr valign=top><td nowrap>").append(HTMLEncoder.encode(name))
                    .append(":</td><td>").append(HTMLEncoder.encode(value == null ? "" : value))
                    .append("</td></tr>");
        }
    }
}
