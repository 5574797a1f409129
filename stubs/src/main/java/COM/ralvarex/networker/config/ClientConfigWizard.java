// Stands in for the newer plug-in API's class COM.ralvarex.networker.config.ClientConfigWizard: the
// client configuration wizard as a configuration plug-in sees it. It keeps the node, wizard and
// service provider it was made with; the wizard's pages and the rest of the interaction API are
// left to subclasses.
package COM.ralvarex.networker.config;

import java.util.List;
import java.util.Vector;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.remote.RemoteAgentConfigWizardInteractionApi;
import COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.Debug;

public abstract class ClientConfigWizard implements RemoteAgentConfigWizardInteractionApi {

    protected RapResourceNode node;
    protected GwtWizard wizard;
    protected ServiceProvider serviceProvider;
    protected boolean create;
    protected boolean useCloseButton;

    // wizard and serviceProvider may be null: the node's provider is used then.
    public ClientConfigWizard(RapResourceNode node, GwtWizard wizard, ServiceProvider serviceProvider, boolean create,
            boolean useCloseButton) {
        this.node = node;
        this.wizard = wizard;
        this.serviceProvider = serviceProvider;
        this.create = create;
        this.useCloseButton = useCloseButton;
        createCommonPages();
    }

    // Builds the pages every client configuration has; called by the constructor.
    public abstract void createCommonPages();

    // The create-client action the review page lists for these review values.
    public abstract CreateClientAction getCreateClientActionClass(GtAttrList reviewValues);

    public GwtWizard getWizard() {
        return wizard;
    }

    public NavigationNode getNode() {
        return node;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider != null ? serviceProvider : node.getServiceProvider();
    }

    public boolean isCreate() {
        return create;
    }

    // The server name the remote agent host knows the backup server by: the client resource's
    // "server network interface" when it is set, else the node's server.
    public String getNWServerNameFromClient() {
        String host = getRemoteAgentHost();
        if (host != null) {
            try {
                GtAttrList query = new GtAttrList();
                query.addAttr(new GtAttr("type", new GtValue("NSR client")));
                query.addAttr(new GtAttr("name", new GtValue(host)));
                GtAttrList wanted = new GtAttrList();
                wanted.addAttr(new GtAttr("server network interface", new GtValue("string")));
                GtObjectList clients = node.performRapQuery("NSR client", query, "networker/query_resources", wanted);
                if (clients != null && !clients.isEmpty()) {
                    GtValue itf = clients.objectAt(0).getAttrList().getSingleValueForAttr("server network interface");
                    if (itf != null && itf.getStringValue() != null && !itf.getStringValue().isEmpty()) {
                        return itf.getStringValue();
                    }
                }
            } catch (Exception e) {
                Debug.println(e);
            }
        }
        return node.getServer();
    }

    // The Vector forms hand on to the List forms.

    public GtObjectList sendRemoteAgentMessage(GtObject msg, Vector validResponseTypes) throws Exception {
        return sendRemoteAgentMessage(msg, (List) validResponseTypes);
    }

    public GtObjectList sendRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecutableName, GtObject msg,
            Vector validResponseTypes) throws Exception {
        return sendRemoteAgentMessage(remoteAgentHost, remoteAgentExecutableName, msg, (List) validResponseTypes);
    }

    public GtObjectList sendRemoteAgentMessage(GtObject msg, String remoteAgentHost, String backupType,
            Vector validResponseTypes) throws Exception {
        return sendRemoteAgentMessage(msg, remoteAgentHost, backupType, (List) validResponseTypes);
    }

    public int sendRemoteAgentMessageAsync(GtObject msg, String remoteAgentHost, String backupType,
            Vector validResponseTypes, ServiceProvider.GtMessageCallback callback) throws Exception {
        return sendRemoteAgentMessageAsync(msg, remoteAgentHost, backupType, (List) validResponseTypes, callback);
    }

    public GtObjectList sendFSPSRemoteAgentMessage(GtObject msg, Vector validResponseTypes) throws Exception {
        return sendFSPSRemoteAgentMessage(msg, (List) validResponseTypes);
    }

    public GtObjectList sendFSPSRemoteAgentMessage(String remoteAgentHost, String remoteAgentExecutableName,
            GtObject msg, Vector validResponseTypes) throws Exception {
        return sendFSPSRemoteAgentMessage(remoteAgentHost, remoteAgentExecutableName, msg, (List) validResponseTypes);
    }

    // Review action that creates the group the new client goes into.
    public abstract static class CreateGroupAction extends RemoteAgentWizardInteractionApi.WizardAction {
        protected final ClientConfigWizard configWizard;

        public CreateGroupAction(ClientConfigWizard configWizard) {
            this.configWizard = configWizard;
        }
    }

    // Review action that creates (or modifies) the client resource.
    public abstract static class CreateClientAction extends RemoteAgentWizardInteractionApi.WizardAction {
        protected final ClientConfigWizard configWizard;

        public CreateClientAction(ClientConfigWizard configWizard) {
            this.configWizard = configWizard;
        }
    }
}
