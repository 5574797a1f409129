// A stand-in remote-agent plug-in (application plug-ins are outside code that cannot be had): its recover part, one page of the paths to recover.
package standin.plugin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networker.remote.RemoteAgentRecoverApi;
import COM.ralvarex.networker.remote.RemoteAgentRecoverWizardInteractionApi;
import COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Served with {@link ConfigPlugin} for the features "Recover" and "Recovery". Its page offers the paths of the recover
 * opened, or for a new one the client's mount points, asked of the agent through the wizard; the paths on the page are
 * what the recover command restores, and the wizard then shows the volumes that hold them.
 */
public class RecoverPlugin implements RemoteAgentRecoverApi {
    static final String PATHS = "plugin.recover path";
    private RemoteAgentRecoverWizardInteractionApi wizard;

    public void setInteractionApi(RemoteAgentWizardInteractionApi interactionApi) {
        wizard = (RemoteAgentRecoverWizardInteractionApi) interactionApi;
    }

    public GtObject getWizardMeta() {
        return Page.meta("page_plugin_recover_paths", "Paths to Recover on " + wizard.getRemoteAgentHost(), PATHS,
            "Paths", "EditableList");
    }

    public int[] modifyWizardAttributeDisplay(GtAttrList attrList) {
        return new int[] {-1};
    }

    /** The paths of the recover opened (those its stored stdin names), else the client's mount points. */
    public GtAttrList getWizardInstance() throws Exception {
        GtAttrList initial = wizard.getRecoverInitialValues();
        GtValue stdin = initial == null ? null : initial.getSingleValueForAttr("recover stdin");
        GtValueList paths = new GtValueList();
        Matcher m = Pattern.compile("<recoverpath>(.*?)</recoverpath>")
            .matcher(stdin == null ? "" : stdin.getStringValue());
        while (m.find()) {
            paths.add(new GtValue(m.group(1)));
        }
        if (!paths.isEmpty()) {
            return Page.instance(PATHS, paths);
        }
        GtObject msg = new GtObject();
        msg.addAttr(new GtAttr("message type", new GtValue("list files")));
        GtValueList mounts = new GtValueList();
        GtObjectList disks = wizard.sendRemoteAgentMessage(msg, "disk");
        for (int i = 0; disks != null && i < disks.size(); i++) {
            mounts.add(disks.objectAt(i).getAttrList().getSingleValueForAttr("name").makeCopy());
        }
        return Page.instance(PATHS, mounts);
    }

    public void gtActionPerformed(GtActionEvent event) {
    }

    public String getRecoverCreateContents() {
        return getRecoverReviewContents();
    }

    public void pluginLoaded() {
    }

    public void pluginBeingUnloaded(boolean recoveryStarted) {
    }

    public String getRecoverReviewContents() {
        return "Paths: " + String.join(", ", getRecoverContents().stream().map(GtValue::getStringValue).toList());
    }

    /** The page's paths, kept in the recover's wizard data as the page's instance. */
    public GtAttr getWizardDataAttr(boolean getMFR) {
        return new GtAttr("wizard data", new GtValue(Page.instance(PATHS, getRecoverContents())));
    }

    public String getRecoverCommandName() {
        return "recover";
    }

    /** None of its own: the wizard's page gives the recover's options (-a -s server -c client). */
    public String getRecoverCommandLineOptions() {
        return null;
    }

    /** The paths on the page, as the recover tables read them: {@code <xml><recoverpath>p</recoverpath>...</xml>}. */
    public String getRecoverStandardIn() {
        StringBuilder in = new StringBuilder("<xml>");
        getRecoverContents().forEach(v -> in.append("<recoverpath>").append(v.getStringValue())
            .append("</recoverpath>"));
        return in.append("</xml>").toString();
    }

    public GtValueList getRecoverContents() {
        GtValueList vl = new GtValueList();
        Page.values(wizard.getWizard().getPanel(), PATHS).forEach(v -> vl.add(v.makeCopy()));
        return vl;
    }

    /**
     * An entry for each path that a save set of the client holds: the path ("recover path") and, as its "recover list",
     * the save set, the one of the client's backups whose name is the longest start of the path.
     */
    public GtValueList getRecoverEntriesForGetVolumes() {
        GtValueList entries = new GtValueList();
        GtObjectList sets;
        try {
            sets = wizard.queryMediaDatabase(wizard.getWizardAttrValue("client").getStringValue(), 0,
                System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            return entries;
        }
        for (GtValue path : getRecoverContents()) {
            String holder = null;
            for (int i = 0; sets != null && i < sets.size(); i++) {
                String name = sets.objectAt(i).getAttrList().getSingleValueForAttr("saveset_name").getStringValue();
                if (path.getStringValue().startsWith(name) && (holder == null || name.length() > holder.length())) {
                    holder = name;
                }
            }
            if (holder != null) {
                GtAttrList entry = new GtAttrList();
                entry.addAttr(new GtAttr("recover path", path));
                entry.addAttr(new GtAttr("recover list", new GtValue(holder)));
                entries.add(new GtValue(entry));
            }
        }
        return entries;
    }

    public GtAttrList getRecoverWarnings() {
        return new GtAttrList();
    }

    public boolean isRecoverCancelable() {
        return true;
    }

    /** The wizard shows the volumes that hold the paths (getRecoverEntriesForGetVolumes), asked of the agent. */
    public boolean showRequiredVolumesPage() {
        return true;
    }
}
