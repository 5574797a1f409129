package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.util.Iterator;
import java.util.TreeSet;

public class DevicesNWNewDeviceWizardAction extends BasicAction implements GtActionListener {

    private boolean isNW80 = false; // is nw8.0
    private boolean isNW81 = false; // is nw8.1
    private boolean isNW82 = false; // is nw8.2
    private boolean storageUnitExists;
    private boolean createdStorageUnit;
    private GtValueList existingDDDevices;
    private GtValueList existingAFTDDevices;
    private GtValueList existingOtherDevices;
    private TreeSet<String> dedicatedStorageNodes;
    private String storageUnitName;

    /*
     * Creates the storage unit (once, if it does not exist yet) and a path below it
     */
    public class MakeStorageUnitAction extends RemoteAgentWizardInteractionApi.WizardAction {
        String path;
        int priority;

        public MakeStorageUnitAction(String path, int priority) {
            this.path = path;
            this.priority = priority;
        }

        public String getName() {
            return path;
        }

        public String getActionTitle() {
            return I18N.JI18N(83171, "Adding new storage unit");
        }

        public int getPriority() {
            // The 700 base keeps storage-path actions apart from the other priorities here:
            // storage node 600, device 500, label 450, pool 400, enable/modify pool 300.
            return 700 + priority;
        }

        private String getFullPath() {
            return getPathSep() + storageUnitName + path;
        }

        public String getReviewContents() {
            StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
            addReviewItem(results, I18N.JI18N(88374, "Storage Path"), getFullPath());
            results.append("</table>");
            return results.toString();
        }

        public String invokeAction() throws Exception {
            // create storage unit
            if (!createdStorageUnit && !storageUnitExists) {
                callDDCLFunction("path", storageUnitName, "ddsm/create_stunit");
                createdStorageUnit = true;
            }
            // create path(s)
            callDDCLFunction("path", getFullPath(), "ddsm/mkdir");
            Object[] arguments = {getFullPath()};
            return GstMessageFormat.format(I18N.JI18N(88375, "Successfully added Storage Path \"{0}\""), arguments);
        }

        public String undo() throws Exception {
            callDDCLFunction("path", getFullPath(), "ddsm/rmdir");
            // Only a unit this wizard created is deleted on rollback. The path is removed first,
            // because the unit has to be emptied before it can go.
            if (createdStorageUnit && !storageUnitExists) {
                callDDCLFunction("path", storageUnitName, "ddsm/delete_stunit");
                createdStorageUnit = false;
            }
            Object[] arguments = {getFullPath()};
            return GstMessageFormat.format(I18N.JI18N(78452, "Successfully rolled back \"{0}\""), arguments) + "<BR>";
        }
    }


    public class AddStorageNodeAction extends WizardResourceAction {

        public AddStorageNodeAction() {
            super("NSR Storage Node", I18N.JI18N(2946, "Storage Node"), 600, true, false);
        }

        public void setupAction(GtAttrList device) {
            resourceName = device.getSingleValueForAttr("storage_node").getStringValue();
            resourceAttrs = new GtAttrList();
            GtAttr attr = device.getAttr("storage_node").makeCopy(); 
            attr.setName("name");
            resourceAttrs.addAttr(attr);

            // On NW 8.2 dedication is set on the storage node resource. AddDeviceAction sets it on
            // the device only when not on NW 8.2, so exactly one of the two resources carries it.
            if (NetWorkerUtil.isNW82(getServiceProvider())) { // Storage node dedication
                resourceAttrs.addAttr(new GtAttr("dedicated storage node", new GtValue(device.getSingleValueForAttr("dedicated snode").getBooleanValue() ? "Yes" : "No")));
            }

        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(16832, "Storage Node Name"), resourceName);

            if (NetWorkerUtil.isNW82(getServiceProvider())) { // Storage node dedication
                boolean isDedicated = resourceAttrs.getSingleValueForAttr("dedicated storage node").getStringValue().equals("Yes");
                boolean wasDedicated = false;
                // Resource names of the form "rd=<node>:<rest>" carry the storage node. For
                // "rd=sn1:/dev" the node is "sn1", checked against the nodes that are already
                // dedicated. Names without "rd=", or with the colon at index 0 or missing, count
                // as not dedicated.
                if (resourceName.startsWith("rd=")) {
                    int index = resourceName.indexOf(":");
                    if (index > 0) {
                        String name = resourceName.substring(3, index);
                        if (dedicatedStorageNodes.contains(name)) {
                            wasDedicated = true;                        
                        }
                    }
                }
                // The dedication row is shown only when the setting changes the node's current
                // state.
                if (isDedicated != wasDedicated) {
                    addReviewItem(results, I18N.JI18N(81369, "Dedicated Storage Node"), isDedicated ? "Yes" : "No");
                }
            }
        }
    }


    public class AddDeviceAction extends WizardResourceAction {
        String username;
        String password;
        String fibreChannelHost;

        public AddDeviceAction(String username, String password, String fibreChannelHost) {
            super("NSR device", I18N.JI18N(78453, "Data Domain Device"), 500, true, false);
            this.username = username;
            this.password = password;
            this.fibreChannelHost = fibreChannelHost;
        }

        public void setupAction(GtAttrList device) {
            resourceAttrs = new GtAttrList();
            GtAttr attr = device.getAttr("device_name").makeCopy(); 
            attr.setName("name");
            String devName = getDDSystemName();

            resourceName = attr.getValueList().valueAt(0).getStringValue();
            resourceAttrs.addAttr(attr);

            resourceAttrs.addAttr(new GtAttr("media type", new GtValue("Data Domain")));

            attr = device.getAttr("storage unit").makeCopy(); 
            attr.setName("device access information");
            GtValue val = attr.getValueList().valueAt(0);
            String stPath = val.getStringValue();
            if (!stPath.startsWith(getPathSep()))
                stPath = getPathSep() + stPath;
            if (stPath.endsWith(getPathSep()))
                stPath = stPath.substring(0, stPath.length() - 1);

            // Normalize the user path so it always sits below the storage unit. With separator "/"
            // and unit "su1": "dev1" becomes "/dev1" and then "/su1/dev1"; "/su1/dev1/" loses its
            // trailing separator and is kept as "/su1/dev1"; a bare "/su1" becomes "/su1/su1", so
            // the device never points at the unit root.
            if (stPath.equals(getPathSep() + storageUnitName) || !stPath.startsWith(getPathSep() + storageUnitName + getPathSep()))
                stPath = getPathSep() + storageUnitName + stPath;

            // The access string is the system name, a colon and the normalized path, for example
            // "dd1:/su1/dev1".
            val.setStringValue(devName + ":" + stPath);
            resourceAttrs.addAttr(attr);

            // This is the opposite branch to AddStorageNodeAction. Before NW 8.2 dedication
            // belongs to the device.
            if (!NetWorkerUtil.isNW82(getServiceProvider())) { // Storage node dedication            
                resourceAttrs.addAttr(new GtAttr("dedicated storage node", new GtValue(device.getSingleValueForAttr("dedicated snode").getBooleanValue() ? "Yes" : "No")));
            }
            resourceAttrs.addAttr(new GtAttr("remote user", new GtValue(username)));
            resourceAttrs.addAttr(new GtAttr("password", new GtValue(password)));
            resourceAttrs.addAttr(new GtAttr("target sessions", new GtValue("6")));
            resourceAttrs.addAttr(new GtAttr("max sessions", new GtValue("60")));
        
            if (isNW80) {
                resourceAttrs.addAttr(new GtAttr("max nsrmmd count", new GtValue("4")));
            }
            
            // Set Fiber Channel Host for NW 8.1
            if (isNW81) {
                // "enable fibre channel" may be missing from the input, so it is null-checked
                // before reading the boolean.
                if (device.getSingleValueForAttr("enable fibre channel") != null
                   && device.getSingleValueForAttr("enable fibre channel").getBooleanValue()) {
                   resourceAttrs.addAttr(new GtAttr("enable fibre channel", new GtValue("Yes")));
                    // Add fibre channel host (if not null)
                    if (fibreChannelHost != null) {
                        resourceAttrs.addAttr(new GtAttr("fibre channel hostname", new GtValue(fibreChannelHost)));
                    }
                }
            }

            // The meta list names "remote user" and "password" under "client_encr", so these two
            // attributes are tagged separately from the plain resource attributes.
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("remote user", 9));
            al.addAttr(new GtAttr("password", 9));

            GtAttr encrMetaAttr;
            encrMetaAttr = new GtAttr("client_encr", new GtValue(al));
            resourceMetaAttrs = new GtAttrList();
            resourceMetaAttrs.addAttr(encrMetaAttr);

        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(78454, "Data Domain Device Name"), resourceName);
            addReviewItem(results, I18N.JI18N(78455, "Device Access Information"), resourceAttrs.getSingleValueForAttr("device access information").getStringValue());

            if (!NetWorkerUtil.isNW82(getServiceProvider())) { // Storage node dedication
                boolean isDedicated = resourceAttrs.getSingleValueForAttr("dedicated storage node").getStringValue().equals("Yes");
                boolean wasDedicated = false;
                // This uses the same "rd=<node>:" parsing as the storage node action. The review
                // row appears only when the dedication state would change.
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
            
            // Set Fiber Channel Host for NW 8.1
            if (isNW81) {
                // The review rows mirror what setupAction stored. The attribute exists only when
                // fibre channel was enabled on NW 8.1.
                if (resourceAttrs.getSingleValueForAttr("enable fibre channel") != null
                        && resourceAttrs.getSingleValueForAttr("enable fibre channel").getStringValue().equals("Yes")) {
                        addReviewItem(results, I18N.JI18N(94777, "Fibre Channel"), "Yes");
                    // Add fibre channel host (if not null)
                    if (resourceAttrs.getSingleValueForAttr("fibre channel hostname") != null) {
                        addReviewItem(results, I18N.JI18N(94775, "Fibre Channel Host Name"), resourceAttrs.getSingleValueForAttr("fibre channel hostname").getStringValue());
                    }
                }
            }
            

            GtValue val = resourceAttrs.getSingleValueForAttr("remote user");
            if (val != null)
                addReviewItem(results, I18N.JI18N(83279, "Remote User"), val.getStringValue());
            val = resourceAttrs.getSingleValueForAttr("password");
            // The password value is never shown; only a fixed mask appears.
            if (val != null)
                addReviewItem(results, I18N.JI18N(16506, "Password"), "********");
        }
    }

    public class AddAvamarAction extends WizardResourceAction {

        public AddAvamarAction() {
            super("NSR De-duplication Node", I18N.JI18N(78197, "Avamar Deduplication Node"), 500, true, false);
            create = true;
        }

        public void setupAction(GtAttrList avamar) {
            resourceAttrs = avamar.makeCopy();
            resourceName = resourceAttrs.getValueListForAttr("name").getFirstValue().getStringValue();
            GtAttrList al = new GtAttrList();

            al.addAttr(new GtAttr("remote user", 9));
            al.addAttr(new GtAttr("password", 9));
            GtAttr encrMetaAttr = new GtAttr("client_encr", new GtValue(al));
            resourceMetaAttrs = new GtAttrList();
            resourceMetaAttrs.addAttr(encrMetaAttr);
        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, NetWorkerConstants.GTV_AVAMAR_DEDUP_NODE_NAME, resourceAttrs.getSingleValueForAttr("name").getStringValue());
            GtValue val = resourceAttrs.getSingleValueForAttr("comment");
            // An absent or empty comment still produces a row, with an empty value.
            if (val != null && val.getLength() > 0) {
                addReviewItem(results, NetWorkerConstants.GTV_AVAMAR_DEDUP_COMMENT, resourceAttrs.getSingleValueForAttr("comment").getStringValue());
            } else
                addReviewItem(results, NetWorkerConstants.GTV_AVAMAR_DEDUP_COMMENT, "");
            addReviewItem(results, NetWorkerConstants.GTV_AVAMAR_DEDUP_RCMDUSER, resourceAttrs.getSingleValueForAttr("remote user").getStringValue());
            addReviewItem(results, NetWorkerConstants.GTV_AVAMAR_DEDUP_PASSWORD, "******");
        }

        public String invokeAction() throws Exception {
            GtObject resource = new GtObject();
            resource.addAttrList(resourceAttrs.makeCopy());
            if (resourceMetaAttrs != null)
                resource.addMetaAttrList(resourceMetaAttrs.makeCopy());
            boolean tryAgain = true;
            // With doTwice the first attempt may fail silently and is retried once. A second
            // failure, or the only attempt when doTwice is false, propagates to the caller.
            if (doTwice) {
                try {
                    newResource = handleRapResource(resource, resourceType);
                    tryAgain = false;
                } catch (Exception e) {
                }
            }
            if (tryAgain)
                newResource = handleRapResource(resource, resourceType);

            // The deduplication node folder is marked for refresh only after the resource call
            // returned without throwing.
            DevicesNWDedupeNodeFolder.setToRefresh(); // Avamar Deduplication

            Object[] arguments = {title, resourceName};
            return GstMessageFormat.format(I18N.JI18N(78472, "Successfully added new {0} \"{1}\""), arguments);
        }
    }

    public class AddLabelTemplateAction extends WizardResourceAction {

        public AddLabelTemplateAction() {
            super("NSR label", I18N.JI18N(16700, "Label Template"), 450, true, false);
        }

        public void setupAction(GtAttrList device) {
            resourceName = device.getSingleValueForAttr("pool_name").getStringValue();
            // strip special characters and whitespace from the template name
            resourceName = resourceName.replaceAll("[\\\\/*\\[\\]()$!^'`\"?;~<>&|{}:_.-]|\\s", "");            
            resourceAttrs = new GtAttrList();
            GtAttr attr = new GtAttr("name", new GtValue(resourceName));

            resourceAttrs.addAttr(attr);
            // The fields are the stripped name followed by the range "001-999". With separator "."
            // the first label is "<name>.001", which "next" repeats.
            attr = new GtAttr("fields", 6);
            attr.addValue(new GtValue(resourceName));
            attr.addValue(new GtValue("001-999"));
            resourceAttrs.addAttr(attr);

            resourceAttrs.addAttr(new GtAttr("next", new GtValue(resourceName + ".001")));
            resourceAttrs.addAttr(new GtAttr("separator", new GtValue(".")));
            resourceAttrs.addAttr(attr);
        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(78456, "Label Template Name"), resourceName);
        }
    }


    public class AddPoolAction extends WizardResourceAction {
        TreeSet<String> devNames;

        public AddPoolAction(TreeSet<String> devNames) {
            super("NSR pool", I18N.JI18N(16479, "Pool"), 400, true, true);
            this.devNames = devNames;
        }

        public void setupAction(GtAttrList device) {
            resourceName = device.getSingleValueForAttr("pool_name").getStringValue();
            resourceAttrs = new GtAttrList();
            GtAttr attr = device.getAttr("pool_name").makeCopy();
            attr.setName("name");
            resourceAttrs.addAttr(attr);

            String poolType = device.getSingleValueForAttr("pool_type").getStringValue();
            attr = new GtAttr("pool type", new GtValue(poolType));
            resourceAttrs.addAttr(attr);
            resourceAttrs.addAttr(new GtAttr("media type required", new GtValue("Data Domain")));
            
            // Only "Backup Clone" pools get "store index entries" set to "No"; other pool types
            // keep the server default.
            if (poolType.equals("Backup Clone")) {
                resourceAttrs.addAttr(new GtAttr("store index entries", new GtValue("No")));
            }

            // This expression must stay identical to the one in AddLabelTemplateAction, or the
            // pool would reference a template name that was never created.
            resourceAttrs.addAttr(new GtAttr("label template", new GtValue(resourceName.replaceAll("[\\\\/*\\[\\]()$!^'`\"?;~<>&|{}:_.-]|\\s", ""))));

            attr = new GtAttr("devices", 6);
            // TreeSet iteration adds the device names in sorted order, with no duplicates.
            for (Iterator it = devNames.iterator(); it.hasNext();)
                attr.addValue(new GtValue((String)it.next()));
            resourceAttrs.addAttr(attr);
        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(78457, "Pool Name"), resourceName);
            addReviewItem(results, I18N.JI18N(78458, "Pool Type"), resourceAttrs.getSingleValueForAttr("pool type").getStringValue());
            addReviewItem(results, I18N.JI18N(16700, "Label Template"), resourceAttrs.getSingleValueForAttr("label template").getStringValue());
            GtValueList vl = resourceAttrs.getValueListForAttr("devices");
            addReviewItem(results, I18N.JI18N(2593, "Devices"), RemoteAgentWizardInteractionApi.WizardAction.formatValueLists(vl));
        }
    }


    public class EnablePoolAction extends WizardResourceAction {
        public EnablePoolAction(String poolName) {
            super("NSR pool", I18N.JI18N(16479, "Pool"), 300, false, true);
            resourceName = poolName;
            // setupAction ignores its argument here and reads resourceName, so the name has to be
            // assigned before this call.
            setupAction(null);
        }

        public void setupAction(GtAttrList al) {
            GtAttrList existPool = getPool(resourceName);
            resourceAttrs = new GtAttrList();
            // The existing name and resource identifier are reused so the update targets the
            // existing pool rather than creating a new one.
            resourceAttrs.addAttr(existPool.getAttr("name"));

            resourceAttrs.addAttr(existPool.getAttr("resource identifier"));

            resourceAttrs.addAttr(new GtAttr("enabled", new GtValue("Yes")));
        }

        public String getName() {
            return "Enable " + resourceType + " " + resourceName;
        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(75701, "Enable"), "true");
        }
    }


    public class ModifyPoolAction extends WizardResourceAction {
        TreeSet<String> devNames;

        public ModifyPoolAction(TreeSet<String> devNames) {
            super("NSR pool", I18N.JI18N(16479, "Pool"), 300, false, true);
            this.devNames = devNames;
        }

        public void setupAction(GtAttrList pool) {
            resourceName = (String)pool.getSingleValueForAttr("name").getStringValue();
            GtAttrList existPool = getPool(resourceName);
            resourceAttrs = new GtAttrList();
            resourceAttrs.addAttr(pool.getAttr("name"));

            resourceAttrs.addAttr(existPool.getAttr("resource identifier"));
            resourceAttrs.addAttr(new GtAttr("media type required", new GtValue("Data Domain")));

            // Append to, but do not remove any existing devices
            GtAttr attr = (GtAttr)existPool.getAttr("devices").makeCopy();
            // An empty device list on the pool is filled from devices whose mounted volume belongs
            // to this pool. That way the rewritten list does not drop devices the pool is actually
            // using.
            if (attr.getValueList() == null || attr.getValueList().size() == 0) {
                GtValueList otherDevices = getDevicesInPool(resourceName, existingDDDevices);
                if (otherDevices != null)
                    attr.addValueList(otherDevices);
                otherDevices = getDevicesInPool(resourceName, existingAFTDDevices);
                if (otherDevices != null)
                    attr.addValueList(otherDevices);
                otherDevices = getDevicesInPool(resourceName, existingOtherDevices);
                if (otherDevices != null)
                    attr.addValueList(otherDevices);
            }

            for (Iterator it = devNames.iterator(); it.hasNext();)
                attr.addValue(new GtValue((String)it.next()));
            resourceAttrs.addAttr(attr);

            setExistingResource(existPool);
        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(78457, "Pool Name"), resourceName);
            GtValueList vl = resourceAttrs.getValueListForAttr("devices");
            addReviewItem(results, I18N.JI18N(2593, "Devices"), RemoteAgentWizardInteractionApi.WizardAction.formatValueLists(vl));
        }

        /**
         * This returns an empty list, never null, when devices is null. A device counts only if it
         * has a volume name and its volume pool equals poolName exactly.
         */
        public GtValueList getDevicesInPool(String poolName, GtValueList devices) {
            GtAttrList al;
            GtValueList vl = new GtValueList();
            if (devices == null)
                return vl;

            for (int i = 0; i < devices.size(); i++) {
                al = devices.valueAt(i).getAttrListValue();
                GtValue val = al.getSingleValueForAttr("volume name");
                // Devices without a volume name are skipped, so an unmounted device's stale
                // "volume pool" is not counted.
                if (val != null) {
                    val = al.getSingleValueForAttr("volume pool");
                    if (val != null && poolName.equals(val.getStringValue()))
                        vl.addValue(al.getSingleValueForAttr("name"));
                }
            }
            return vl;
        }
    }

}
