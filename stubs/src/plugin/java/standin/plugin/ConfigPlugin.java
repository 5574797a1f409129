// A stand-in remote-agent plug-in (application plug-ins are outside code that cannot be had): its configuration part, one page of save sets offered from the client's save sets or mount points.
package standin.plugin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networker.remote.RemoteAgentConfigApi;
import COM.ralvarex.networker.remote.RemoteAgentConfigWizardInteractionApi;
import COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi;

import java.util.List;

/**
 * Built apart from the console's class path into the signed jar that the remote-agent stand-in serves ("get plugin",
 * feature "Configuration"). Its page offers the save sets: a modified client's own, or for a new client its mount
 * points, asked of the agent through the wizard; the save sets on the page go into the client that the wizard creates
 * or modifies. For a NAS device client the page also asks for the device's NDMP user and password, which go into the
 * client as its "remote user" and "password" (the wizard's NAS backup options page probes the device with them).
 * Client direct and checkpoint restart are offered where the client host's agent lists them among its features.
 */
public class ConfigPlugin implements RemoteAgentConfigApi {
    static final String SAVE_SETS = "plugin.save set";
    static final String NDMP_USER = "plugin.remote user";
    static final String NDMP_PASSWORD = "plugin.password";
    private RemoteAgentConfigWizardInteractionApi wizard;

    public void setInteractionApi(RemoteAgentWizardInteractionApi interactionApi) {
        wizard = (RemoteAgentConfigWizardInteractionApi) interactionApi;
    }

    public GtObject getWizardMeta() {
        String title = wizard.getRemoteAgentBackupType() + " Save Sets on " + wizard.getRemoteAgentHost();
        if (wizard.isNASClient()) {
            return Page.meta("page_plugin_save_sets", title, SAVE_SETS, "Save sets", "EditableList",
                NDMP_USER, "NDMP user name", "SingleText", NDMP_PASSWORD, "NDMP password", "PasswordText");
        }
        return Page.meta("page_plugin_save_sets", title, SAVE_SETS, "Save sets", "EditableList");
    }

    public int[] modifyWizardAttributeDisplay(GtAttrList attrList) {
        return new int[] {-1};
    }

    /**
     * A modified client's save sets (a NAS device client's with its NDMP user and password), as the wizard hands them;
     * a new client's mount points, as the agent lists.
     */
    public GtAttrList getWizardInstance() throws Exception {
        GtAttr stored = wizard.isCreate() ? null : wizard.getClientInitialValues().getAttr("save set");
        if (stored != null && stored.getValueList() != null) {
            GtAttrList instance = Page.instance(SAVE_SETS, stored.makeCopy().getValueList());
            for (String field : wizard.isNASClient() ? List.of(NDMP_USER, NDMP_PASSWORD) : List.<String>of()) {
                GtAttr credential = wizard.getClientInitialValues().getAttr(field.substring(field.indexOf('.') + 1));
                if (credential != null && credential.getValueList() != null) {
                    Page.add(instance, field, credential.makeCopy().getValueList());
                }
            }
            return instance;
        }
        GtObject msg = new GtObject();
        msg.addAttr(new GtAttr("message type", new GtValue("list files")));
        GtValueList mounts = new GtValueList();
        GtObjectList disks = wizard.sendRemoteAgentMessage(msg, "disk");
        for (int i = 0; disks != null && i < disks.size(); i++) {
            mounts.add(disks.objectAt(i).getAttrList().getSingleValueForAttr("name").makeCopy());
        }
        return Page.instance(SAVE_SETS, mounts);
    }

    public void gtActionPerformed(GtActionEvent event) {
    }

    public GtAttrList getClientCreateAttrs() {
        GtAttrList al = new GtAttrList();
        GtAttr saveSets = new GtAttr("save set");
        Page.values(wizard.getWizard().getPanel(), SAVE_SETS).forEach(v -> saveSets.addValue(v.makeCopy()));
        al.addAttr(saveSets);
        for (String field : wizard.isNASClient() ? List.of(NDMP_USER, NDMP_PASSWORD) : List.<String>of()) {
            GtAttr typed = new GtAttr(field.substring(field.indexOf('.') + 1));
            Page.values(wizard.getWizard().getPanel(), field).forEach(v -> typed.addValue(v.makeCopy()));
            al.addAttr(typed);
        }
        return al;
    }

    public GtAttrList getClientCreateReviewContents() {
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("Save sets", new GtValue(String.join(", ",
            Page.values(wizard.getWizard().getPanel(), SAVE_SETS).stream().map(GtValue::getStringValue).toList()))));
        return al;
    }

    /** A file-system client may back up to an Avamar de-duplication node. */
    public boolean isDedupSupported() {
        return true;
    }

    /** A file-system client may back up to a Data Domain pool. */
    public boolean isDataDomainPoolSupported() {
        return true;
    }

    public boolean isMediaPoolSupported() {
        return true;
    }

    /**
     * Configured for snapshots when the client is to be a snapshot client and its agent supports a storage array (it
     * lists them). A new client is one when the user chose snapshot management (the wizard's check box); a modified
     * one as stored: the box that the wizard sets from the stored client (from 8.1), or a snapshot group among its
     * groups.
     */
    public boolean isPowerSnapConfigured() {
        GtValue chosen = wizard.getWizard().getPanel().getValueForAttrInPanel("wizard_base.powersnap enabled",
            "powersnap enabled");
        if ((chosen == null || !chosen.getBooleanValue()) && (wizard.isCreate() || !inSnapshotGroup())) {
            return false;
        }
        GtObject msg = new GtObject();
        msg.addAttr(new GtAttr("message type", new GtValue("ps list datamovers")));
        try {
            GtObjectList res = wizard.sendFSPSRemoteAgentMessage(msg, List.of("supported_scm"));
            for (int i = 0; res != null && i < res.size(); i++) {
                if (res.objectAt(i).getAttrList().getSingleValueForAttr("supported_scm") != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no answer from the agent: not configured
        }
        return false;
    }

    /** Whether the server holds one of the stored client's groups with "snapshot" on. */
    private boolean inSnapshotGroup() {
        GtAttrList stored = wizard.getClientInitialValues();
        GtAttr groups = stored.getAttr("group");
        if (groups == null || groups.getValueList() == null || groups.getValueList().isEmpty()) {
            return false;
        }
        GtAttr names = groups.makeCopy();
        names.setName("name");
        GtAttrList filter = new GtAttrList(new GtAttr("type", new GtValue("NSR group")));
        filter.addAttr(names);
        try {
            GtObjectList res = query(stored.getSingleValueForAttr("server"), null, filter, new GtAttr("snapshot"));
            for (int i = 0; res != null && i < res.size(); i++) {
                GtValue snapshot = res.objectAt(i).getAttrList().getSingleValueForAttr("snapshot");
                if (snapshot != null && snapshot.getBooleanValue()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no answer from the server: not known as one
        }
        return false;
    }

    public boolean isCheckMirrorsSupported() {
        return false;
    }

    /** When the client host's agent lists the feature "Client Direct". */
    public boolean isClientDirectSupported() {
        return agentOffers("Client Direct");
    }

    /** When the client host's agent lists the feature "Checkpoint Restart". */
    public boolean isCheckpointRestartSupported() {
        return agentOffers("Checkpoint Restart");
    }

    /** Whether the host's remote agent of the wizard's backup type lists the feature (the host's client-side resources). */
    private boolean agentOffers(String feature) {
        GtAttrList filter = new GtAttrList(new GtAttr("type", new GtValue("NSR remote agent")));
        filter.addAttr(new GtAttr("backup type", new GtValue(wizard.getRemoteAgentBackupType())));
        filter.addAttr(new GtAttr("features", new GtValue(feature)));
        try {
            GtObjectList res = query(new GtValue(wizard.getRemoteAgentHost()), "390113", filter, new GtAttr("name"));
            return res != null && res.size() > 0;
        } catch (Exception e) {
            return false; // no answer from the host: not offered
        }
    }

    /** The resources of the filter with the wanted attribute, asked of the host's resource program (null: the server's). */
    private GtObjectList query(GtValue host, String program, GtAttrList filter, GtAttr wanted) throws Exception {
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", host));
        if (program != null) {
            query.addAttr(new GtAttr("ONC program number", new GtValue(program)));
        }
        query.addAttr(new GtAttr("query_attributes", new GtValue(filter)));
        query.addAttr(new GtAttr("wanted_attributes", new GtValue(new GtAttrList(wanted))));
        return wizard.getServiceProvider().sendMessage("networker/query_resources", query, "networker/query_resources");
    }

    public GtAttrList getGroupCreateAttrs() {
        return new GtAttrList();
    }

    public GtAttrList getPowerSnapCheckMirrorInformation() {
        return new GtAttrList();
    }

    /** Null: the plug-in takes every storage array that the agent lists (a text would be the reason it does not). */
    public String isPowerSnapSCMSupported(String scmType) {
        return null;
    }
}
