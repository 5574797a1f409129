package COM.ralvarex.networkerold.devices;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentWizard;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.networkerold.remote.RemoteCommunicationApiImpl;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class DevicesNWNewDeviceWizardAction extends BasicAction implements GtActionListener {

    private GwtWizard wizard;
    private boolean isNW80 = false;
    private boolean isNW82 = false;

    // variables used for the AFTD Configuration page
    private boolean selectingInTable, updatingField, loadedAFTDTree, noLablingNeeded, isNFS;
    private TreeSet<String> dedicatedStorageNodes;
    private AFTDDataModel currentAFTDList;
    private RemoteAgentWizard.WizardActionFactory actionFactory;
    private RemoteCommunicationApiImpl remoteCommApi;
    private String filesystem;

    private static final String CONFIGURE_BUTTON = I18N.JI18N(16425, "Configure");
    private Set<String> poolsToBeEnabled = new HashSet<>();

    // Wizard action that enables an existing pool
    public class EnablePoolAction extends WizardResourceAction {
        public EnablePoolAction(String poolName) {
            super("NSR pool", I18N.JI18N(16479, "Pool"), 300, false, true);
            resourceName = poolName;
            setupAction(null);
        }

        @Override
        public void setupAction(GtAttrList al) {
            GtAttrList existPool = getPool(resourceName);
            resourceAttrs = new GtAttrList();
            resourceAttrs.addAttr(existPool.getAttr("name"));
            resourceAttrs.addAttr(existPool.getAttr("resource identifier"));
            resourceAttrs.addAttr(new GtAttr("enabled", new GtValue("Yes")));
        }

        @Override
        public String getName() {
            return "Enable " + resourceType + " " + resourceName;
        }

        @Override
        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(75701, "Enable"), "true");
        }
    }

    public class MakeAFTDDeviceDirectoriesAction extends RemoteAgentWizardInteractionApi.WizardAction {
        String path;
        int priority;

        public MakeAFTDDeviceDirectoriesAction(String path, int priority) {
            this.path = path;
            this.priority = priority;
        }

        @Override
        public String getName() {
            return "mkdir:" + path;
        }

        @Override
        public String getActionTitle() {
            String hostname = getPanel().getStringValueForAttrInPanel("aftd.storage_node", "storage_node");
            Object[] arguments = { hostname };
            return GstMessageFormat.format(I18N.JI18N(79281, "Adding new directory on Storage Node {0}"), arguments);
        }

        @Override
        public int getPriority() {
            // Adds the per-path offset to a base of 700, so directory creation sorts separately
            // from the AFTD resources (500) and pool enabling (300). processAFTDReviewPage hands
            // the first path in sorted order the largest offset.
            return 700 + priority;
        }

        @Override
        public String getReviewContents() {
            StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
            addReviewItem(results, I18N.JI18N(42245, "New Directory"), path);
            results.append("</table>");
            return results.toString();
        }

        @Override
        public String invokeAction() throws Exception {
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("message type", new GtValue("make dir")));
            String tmpPath = path;
            if (isNFS) {
                // For NFS the path comes as "host:/dir" and only the part after the first colon
                // goes to the agent. A path with no colon, a leading colon or nothing after the
                // colon is sent unchanged.
                int index = path.indexOf(":");
                if (index > 0 && path.length() > index + 1) {
                    tmpPath = path.substring(index + 1);
                }
                query.addAttr(new GtAttr("is_nfs", new GtValue(true)));
            }
            query.addAttr(new GtAttr("dir", new GtValue(tmpPath)));
            remoteCommApi.sendRemoteAgentMessage(query);
            Object[] arguments = { tmpPath };
            return GstMessageFormat.format(I18N.JI18N(78451, "Successfully added directory \"{0}\""), arguments);
        }

        @Override
        public String undo() throws Exception {
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("message type", new GtValue("delete dir")));
            String tmpPath = path;
            // Strips the path the same way invokeAction does, so the delete targets the same
            // directory the mkdir made.
            if (isNFS) {
                int index = path.indexOf(":");
                if (index > 0 && path.length() > index + 1) {
                    tmpPath = path.substring(index + 1);
                }
                query.addAttr(new GtAttr("is_nfs", new GtValue(true)));
            }
            query.addAttr(new GtAttr("dir", new GtValue(tmpPath)));
            remoteCommApi.sendRemoteAgentMessage(query);
            Object[] arguments = { tmpPath };
            return GstMessageFormat.format(I18N.JI18N(78452, "Successfully rolled back \"{0}\""), arguments) + "<BR>";
        }
    }

    // Wizard action for adding new AFTD devices
    public class AddAFTDAction extends WizardResourceAction {
        public AddAFTDAction() {
            super("NSR device", I18N.JI18N(78410, "AFTD"), 500, true, false);
        }

        @Override
        public void setupAction(GtAttrList device) {
            resourceAttrs = new GtAttrList();
            String username = getPanel().getStringValueForAttrInPanel("aftd.remote user", "remote user");
            String password = getPanel().getStringValueForAttrInPanel("aftd.password", "password");

            // Works on a copy so that renaming the attribute and swapping its value leave the
            // table row unchanged.
            GtAttr attr = device.getAttr("device_name").makeCopy();
            attr.setName("name");
            GtValue val = attr.getValueList().valueAt(0);
            // The table holds the short device name. The resource is named with the full name from
            // getFullDeviceName, and that name is also what the review page and the "rd=" check
            // look at.
            resourceName = currentAFTDList.getFullDeviceName(val.getStringValue());
            attr.getValueList().set(0, new GtValue(resourceName));
            resourceAttrs.addAttr(attr);
            resourceAttrs.addAttr(device.getAttr("comment"));

            if (isNW80) {
                GtAttr path = device.getAttr("device path").makeCopy();
                GtAttr client = device.getAttr("client direct");
                if (client != null && client.getValueList() != null) {
                    // Client-direct entries are merged into a copy of the device path, and the
                    // combined list is sent as "device access information".
                    path.getValueList().merge(client.getValueList());
                }
                path.setName("device access information");
                resourceAttrs.addAttr(path);
            }
            if (username != null) {
                resourceAttrs.addAttr(new GtAttr("remote user", new GtValue(username)));
            }
            if (password != null) {
                resourceAttrs.addAttr(new GtAttr("password", new GtValue(password)));
            }
            // Marks the credential attributes for client-side encryption through the "client_encr"
            // meta attribute whenever either one is set.
            if (username != null || password != null) {
                GtAttrList al = new GtAttrList();
                al.addAttr(new GtAttr("remote user", 9));
                al.addAttr(new GtAttr("password", 9));

                GtAttr encrMetaAttr = new GtAttr("client_encr", new GtValue(al));

                resourceMetaAttrs = new GtAttrList();
                resourceMetaAttrs.addAttr(encrMetaAttr);
            }

            // Session counts are read as ints and written back as strings, so a row value such as
            // "04" is sent as "4".
            int sess = device.getSingleValueForAttr("target sessions").getIntValue();
            resourceAttrs.addAttr(new GtAttr("target sessions", new GtValue(String.valueOf(sess))));
            sess = device.getSingleValueForAttr("max sessions").getIntValue();
            resourceAttrs.addAttr(new GtAttr("max sessions", new GtValue(String.valueOf(sess))));
            resourceAttrs.addAttr(new GtAttr("media type", new GtValue("adv_file")));

            if (!NetWorkerUtil.isNW82(getServiceProvider())) {
                resourceAttrs.addAttr(new GtAttr("dedicated storage node", new GtValue(device.getSingleValueForAttr("dedicated snode").getBooleanValue() ? "Yes" : "No")));
            }
        }

        @Override
        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(79279, "AFTD Name"), resourceName);
            GtValue val = resourceAttrs.getSingleValueForAttr("comment");
            if (val != null) {
                addReviewItem(results, I18N.JI18N(16491, "Comment"), (val.getStringValue()));
            }
            if (isNW80) {
                addReviewItem(results, I18N.JI18N(78455, "Device Access Information"), resourceAttrs.getValueListForAttr("device access information").valueListToString());
            }
            addReviewItem(results, I18N.JI18N(79274, "Target Sessions"), resourceAttrs.getSingleValueForAttr("target sessions").getStringValue());
            addReviewItem(results, I18N.JI18N(79275, "Max Sessions"), resourceAttrs.getSingleValueForAttr("max sessions").getStringValue());

            if (!NetWorkerUtil.isNW82(getServiceProvider())) {
                boolean isDedicated = resourceAttrs.getSingleValueForAttr("dedicated storage node").getStringValue().equals("Yes");
                boolean wasDedicated = false;

                // A name of the form "rd=<node>:<path>" carries its storage node between "rd=" and
                // the first colon. The dedicated flag is only listed when it differs from the
                // node's current state in dedicatedStorageNodes.
                if (resourceName.startsWith("rd=")) {
                    int index = resourceName.indexOf(":");
                    if (index > 0) {
                        String name = resourceName.substring(3, index);
                        if (dedicatedStorageNodes.contains(name)) {
                            wasDedicated = true;
                        }
                    }
                }

                if (isDedicated != wasDedicated) {
                    addReviewItem(results, I18N.JI18N(81369, "Dedicated Storage Node"), isDedicated ? "Yes" : "No");
                }
            }

            val = resourceAttrs.getSingleValueForAttr("remote user");
            if (val != null) {
                addReviewItem(results, I18N.JI18N(83279, "Remote User"), (val.getStringValue()));
            }
            val = resourceAttrs.getSingleValueForAttr("password");
            if (val != null) {
                // The password is always masked on the review page.
                addReviewItem(results, I18N.JI18N(16506, "Password"), "********");
            }
        }
    }

    public void selectAFTDConfigTable() {
        // Returns at once when the change came from handleAFTDConfigDataChanged, so the two
        // handlers do not trigger each other.
        if (updatingField)
            return;
        // While this flag is set, handleAFTDConfigDataChanged ignores the field updates that
        // filling the fields causes.
        selectingInTable = true;
        GtAttr attr = getPanel().getSelection("aftd.aftd config table");
        if (attr == null) {
            // With no selection, the name and comment fields are reset to empty attributes.
            getPanel().setAttr("aftd.device_name", new GtAttr("name", 6));
            getPanel().setAttr("aftd.comment", new GtAttr("comment", 6));
        } else {
            // Passes a copy of the selected row, so edits in the fields only reach the model
            // through handleAFTDConfigDataChanged.
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("aftd config table").getAttrListValue().makeCopy();
            GtAttr base = new GtAttr("aftd", new GtValue(al));
            getPanel().setAttr("aftd.device_name", base);
            getPanel().setAttr("aftd.comment", base);
            getPanel().setAttr("aftd.device path", base);
            getPanel().setAttr("aftd.client direct", base);
            getPanel().setAttr("aftd.target sessions", base);
            getPanel().setAttr("aftd.max sessions", base);
        }
        selectingInTable = false;
    }

    public void handleAFTDConfigDataChanged(String changedAttribute) {
        if (selectingInTable) {
            return;
        } else {
            // Keeps the earlier value and restores it on every exit instead of clearing it, so a
            // call nested inside another update does not end the outer update's guard.
            boolean prevUpdatingField = updatingField;
            updatingField = true;

            GtAttr selection = getPanel().getSelection("aftd.aftd config table");
            if (selection == null || selection.getValueList() == null || selection.getValueList().size() == 0) {
                updatingField = prevUpdatingField;
                return;
            }

            GtValueList vlSelection = selection.getValueList().valueAt(0).getAttrListValue().getValueListForAttr("aftd config table");
            for (int i = 0; i < vlSelection.size(); i++) {
                GtAttrList al = vlSelection.valueAt(i).getAttrListValue();
                // Rows are matched through "hidden_id" and not by position, because the selection
                // can hold several rows and the table order can differ from currentAFTDList. Each
                // selected row with that id gets the change.
                int id = al.getSingleValueForAttr("hidden_id").getIntValue();
                for (int j = 0; j < currentAFTDList.size(); j++) {
                    al = currentAFTDList.valueAt(j).getAttrListValue();
                    if (id == al.getSingleValueForAttr("hidden_id").getIntValue()) {
                        // we've got a matching row, so update the field
                        if (changedAttribute.equals("aftd.comment")) {
                            updateRowData(al, "aftd.comment", "comment");
                        } else if (changedAttribute.equals("aftd.target sessions")) {
                            updateRowData(al, "aftd.target sessions", "target sessions");
                        } else if (changedAttribute.equals("aftd.max sessions")) {
                            updateRowData(al, "aftd.max sessions", "max sessions");
                        } else if (changedAttribute.equals("aftd.device_name")) {
                            updateRowData(al, "aftd.device_name", "device_name");
                        } else if (changedAttribute.equals("aftd.client direct")) {
                            updateRowData(al, "aftd.client direct", "client direct");
                        }
                    }
                }
            }
            // Redraws the table from the model. This runs with updatingField set, so
            // selectAFTDConfigTable ignores the selection events it causes.
            currentAFTDList.refreshTable(null, "aftd.aftd config table", "aftd config table", false);

            updatingField = prevUpdatingField;
        }
    }

    public void closeRemoteAgentConnection() {
        if (remoteCommApi != null) {
            remoteCommApi.closeConnection();
            remoteCommApi = null;
        }
    }

    /**
     * clearAll also drops the remote agent connection and the browse state, so the next browse
     * reconnects and reloads the tree.
     */
    public void clearAFTDDevices(boolean clearAll) {
        if (clearAll) {
            closeRemoteAgentConnection();
            loadedAFTDTree = false;
            filesystem = null;
        }
        noLablingNeeded = false;
        currentAFTDList.clear();

        //Reset the page disabling for the AFTD page.
        wizard.setFurthestPage(wizard.getCurrentPage());
        setWizardPageMap();

        GtAttr attr = currentAFTDList.getTableAttr(new GtValueList(), "aftd pools table", false);
        currentAFTDList.refreshTable(attr, null, "aftd.aftd pools table", "aftd pools table");
        currentAFTDList.refreshTable(null, "aftd.aftd config table", "aftd config table", false);
        if (clearAll) {
            updateAFTDBrowseValue();
        }
    }

    public void processAFTDReviewPage() {
        // Actions are rebuilt from scratch each time the review page is shown, so going back and
        // forth never adds duplicates.
        actionFactory.clearWizardActions();

        // If a directory browse was done, check for new directories and add any necessary actions.
        if (getPanel().isRadioSelectedInPanel("browse or manual", isNW80 ? NetWorkerConstants.GTV_BROWSE_AFTD : NetWorkerConstants.GTV_BROWSE_AFTD_PRE_80)) {
            // A TreeSet collapses duplicate paths from several rows into one mkdir and keeps the
            // paths sorted, so a parent always comes before its subdirectories.
            TreeSet<String> newPaths = new TreeSet<String>();
            for (int i = 0; i < currentAFTDList.size(); i++) {
                GtAttrList row = currentAFTDList.valueAt(i).getAttrListValue();
                String type = row.getSingleValueForAttr("object_type").getStringValue();
                if (type.equals("new folder")) {
                    newPaths.add(row.getSingleValueForAttr("device path").getStringValue());
                }
            }

            Iterator<String> it = newPaths.iterator();
            int count = 0;
            while (it.hasNext()) {
                String np = it.next();
                // The offset counts down from newPaths.size() to 1 in TreeSet order. With paths
                // "/a", "/a/b" and "/c" the priorities are 703, 702 and 701, so a parent directory
                // gets a higher priority than its children and gets made before them only if
                // higher priority runs first.
                MakeAFTDDeviceDirectoriesAction action = new MakeAFTDDeviceDirectoriesAction(np, newPaths.size() - count++);
                actionFactory.addWizardAction(action);
            }
        }

        for (int i = 0; i < currentAFTDList.size(); i++) {
            GtAttrList row = currentAFTDList.valueAt(i).getAttrListValue();
            WizardResourceAction action = new AddAFTDAction();

            action.setupAction(row);
            actionFactory.addWizardAction(action);
        }

        // Runs after the device actions are queued and before the pool, mount and label actions.
        createAFTDModifyStorageNodeActionIfNecessary();

        for (int i = 0; i < currentAFTDList.size(); i++) {
            GtAttrList row = currentAFTDList.valueAt(i).getAttrListValue();
            if (row.getSingleValueForAttr("pool_name") != null) {
                String poolName = row.getSingleValueForAttr("pool_name").getStringValue();
                // Enabling is only queued for pools recorded in poolsToBeEnabled. A pool named by
                // several rows can be queued more than once.
                createEnablePoolAction(poolName);
            }
        }

        // for each AFTD device, add a mount, label or verify action if necessary
        for (int i = 0; i < currentAFTDList.size(); i++) {
            GtAttrList row = currentAFTDList.valueAt(i).getAttrListValue();
            RemoteAgentWizardInteractionApi.WizardAction action = null;

            String deviceName = row.getSingleValueForAttr("device_name").getStringValue();
            deviceName = currentAFTDList.getFullDeviceName(deviceName);

            String type = row.getSingleValueForAttr("object_type").getStringValue();
            // A row chosen for labelling is mounted if it is an existing labelled device and
            // labelled into its pool otherwise. A row not chosen is verified unless it is an
            // existing device, labelled or not.
            if (row.getSingleValueForAttr("pools label").getBooleanValue()) {
                if (type.equals("device")) {
                    action = new MountDevicesAction(row);
                } else {
                    String poolName = row.getSingleValueForAttr("pool_name").getStringValue();
                    action = new LabelDevicesAction(deviceName, poolName);
                }
            } else if (type.equals("device") == false && type.equals("device unlabeled") == false) {
                action = new VerifyDeviceAction(deviceName);
            }

            if (action != null) {
                actionFactory.addWizardAction(action);
            }
        }

        wizard.setNextButtonName(CONFIGURE_BUTTON);
        wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);

        String results = actionFactory.buildReviewContents();
        GtAttr attr = new GtAttr("review_contents", new GtValue(results));
        getPanel().setAttr("review_contents", attr);
    }
    
 
    private void createEnablePoolAction(String poolName) {
        // The isEmpty check only skips the lookup. A name absent from the set gets no action.
        if (!poolsToBeEnabled.isEmpty() && poolsToBeEnabled.contains(poolName)) {
            actionFactory.addWizardAction(new EnablePoolAction(poolName));
        }
    }

    public void processAvamarReviewPage() {
        actionFactory.clearWizardActions();

        WizardResourceAction action = new AddAvamarAction();
        GtAttrList al = new GtAttrList();
        GtValue val = getPanel().getValueForAttrInPanel("avamar.name", "name");
        // Name, remote user and password are added only when present. Comment is always present
        // and falls back to an empty attribute.
        if (val != null && val.getStringValue() != null) {
            al.addAttr(new GtAttr("name", val));
        }

        val = getPanel().getValueForAttrInPanel("avamar.comment", "comment");
        if (val != null && val.getStringValue() != null) {
            al.addAttr(new GtAttr("comment", val));
        } else {
            al.addAttr(new GtAttr("comment", 6));
        }

        val = getPanel().getValueForAttrInPanel("avamar.remote user", "remote user");
        if (val != null && val.getStringValue() != null) {
            al.addAttr(new GtAttr("remote user", val));
        }

        val = getPanel().getValueForAttrInPanel("avamar.password", "password");
        if (val != null && val.getStringValue() != null) {
            al.addAttr(new GtAttr("password", val));
        }

        action.setupAction(al);
        actionFactory.addWizardAction(action);

        wizard.setNextButtonName(CONFIGURE_BUTTON);
        wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);

        String results = actionFactory.buildReviewContents();
        GtAttr attr = new GtAttr("review_contents", new GtValue(results));
        getPanel().setAttr("review_contents", attr);
    }

    // Checks whether the storage node offers a filesystem remote agent for directory browsing
    protected boolean isRemoteAgentInstalled(String storageNodeName) {
        try {
            NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
            GtObjectList res = RemoteAgentWizard.getExecutableList(node, storageNodeName, "List Directory 2");
            // True only when one of the returned executables reports backup type "Filesystem". An
            // empty or null list and any exception both give false.
            if (res != null && res.size() != 0) {
                for (int i = 0; i < res.size(); i++) {
                    GtObject obj = res.objectAt(i);
                    GtValue val = obj.getAttrList().getSingleValueForAttr("backup type");
                    if (val != null) {
                        String backupType = val.getStringValue();
                        if ("Filesystem".equals(backupType)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        } catch (Exception ex) {
            Debug.println(ex);
            return false;
        }
    }

    public void loadAFTDTree(GtActionEvent event) {
        // The tree loads once per connection. clearAFTDDevices(true) resets the flag so the tree
        // is loaded again.
        if (!loadedAFTDTree) {
            try {
                String hostname = getPanel().getStringValueForAttrInPanel("aftd.storage_node", "storage_node");
                String username = getPanel().getStringValueForAttrInPanel("aftd.remote user", "remote user");
                String password = getPanel().getStringValueForAttrInPanel("aftd.password", "password");
                boolean authenticateRemotely = useNetworkPath();
                String shareName = getShareName();
                isNFS = false;
                // A network-path target with no share name skips browsing without loading the tree
                // and without reporting an error.
                if (!authenticateRemotely || shareName != null) {
                    if (!isRemoteAgentInstalled(hostname)) {
                        throw new Exception(I18N.JI18N(79280, "This storage node does not support remote browsing"));
                    }
                    if (authenticateRemotely) {
                        isNFS = isNFSPath(shareName);
                        // A share path with '/' that is not NFS goes through the local agent with
                        // the user's credentials instead of being opened remotely.
                        if (!isNFS && shareName.indexOf('/') >= 0) {
                            authenticateRemotely = false;
                        }
                    }
                    wizard.disableWizardButton("new aftd folder");
                    wizard.disableWizardButton("remove aftd folder");
                    NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
                    // When authenticating remotely, the credentials are left out of the agent
                    // connection and used for opening the share.
                    remoteCommApi = new RemoteCommunicationApiImpl(node.getServiceProvider(), hostname, "nsrfsra",
                            authenticateRemotely ? null : username, authenticateRemotely ? null : password);
                    remoteCommApi.setAuthServerName(RemoteAgentUtil.getAuthServerName(node.getServiceProvider(),
                            node.getServer(), hostname));
                    if (authenticateRemotely) {
                        openRemoteShare();
                        // The tree root is shown as "host:share" so that paths built under it
                        // carry the share.
                        hostname = hostname + ":" + shareName;
                    }
                    GtAttrList al = new GtAttrList();
                    al.addAttr(new GtAttr("name", new GtValue(hostname)));
                    al.addAttr(new GtAttr("object_type", new GtValue("st node")));
                    GtValueList vl = listAFTDDirectory(null);
                    if (vl != null) {
                        GtAttr children = new GtAttr("children", 9);
                        children.addValueList(vl);
                        al.addAttr(children);
                    }
                    GtAttr attr = new GtAttr("browse path", new GtValue(al));
                    al = new GtAttrList();
                    al.addAttr(attr);
                    GtAttr base = new GtAttr("aftd", new GtValue(al));
                    // Set only after the tree built without error. A failure leaves it false so
                    // the next attempt loads again.
                    loadedAFTDTree = true;
                    getPanel().setAttr("aftd.browse path", base);
                    return;
                }
                return;
            } catch (Exception e) {
                // On any failure the connection is dropped, the error is shown, the storage node
                // page is set up again and the event is cancelled, so the wizard stays on its
                // page.
                closeRemoteAgentConnection();
                GwtDialog.exceptionDialog(getServiceProvider(), e);
                processAFTDStNodePage(false, false);
                event.cancelEvent();
                return;
            }
        }
    }

}
