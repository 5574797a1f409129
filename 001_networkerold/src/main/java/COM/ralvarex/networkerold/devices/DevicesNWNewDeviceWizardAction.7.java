package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DevicesNWNewDeviceWizardAction extends BasicAction implements GtActionListener {

    private GwtWizard wizard;

    private boolean isNW81 = false;

    private boolean selectingInTable;
    private boolean updatingField;
    private boolean loadedSNDomain;

    private String fcHostName = null;
    private boolean disableFC = false;


    private GtObjectList pools;
    private GtAttr poolChoiceMeta;
    private GtAttr aftdPoolChoiceMeta;
    private GtValueList storageNodes;

    private DeviceDataModel currentDeviceList;



    public void setNewDefaultPoolName(GtAttr selection, boolean dataDomain) {
        if(!dataDomain) {
            //aftd - currently there is no new pool in this case
            return;
        }

        boolean isBackup;
        String natt = "backup or clone";

        String attrName = "ddomain";
        // Only the exact string "Backup" counts as backup; any other value, including "Backup
        // Clone", is treated as clone.
        isBackup = getPanel().getStringValueForAttrInPanel(attrName + "." + natt, natt).equals("Backup");
        natt = "use new pool";
        String curNewPool = getPanel().getStringValueForAttrInPanel(attrName + "." + natt, natt);
        // This lookup into the selection is discarded by the next assignment, but it still fails
        // if the selection has no "device pools" entry.
        GtAttrList al = ((GtValue)selection.getValueList().getFirstValue().getAttrListValue()
                      .getValueListForAttr("device pools").get(0)).getAttrListValue();
        String poolNameDefault = currentDeviceList.defaultPoolName;
        String clonePoolNameDefault = currentDeviceList.defaultClonePoolName;

        al = new GtAttrList();

        // Swaps the suggested new pool name only while it still equals the other type's default,
        // so a name the user typed is kept.
        if(isBackup) {
            if(curNewPool != null && clonePoolNameDefault != null && curNewPool.equals(clonePoolNameDefault)) {
                al.addAttr(new GtAttr(natt, new GtValue(poolNameDefault)));
                GtAttr attr = new GtAttr(attrName, new GtValue(al));
                getPanel().setAttr(attrName + "." + natt, attr);
            }
        } else {
            if(curNewPool != null && poolNameDefault != null && curNewPool.equals(poolNameDefault)) {
                al.addAttr(new GtAttr(natt, new GtValue(clonePoolNameDefault)));
                GtAttr attr = new GtAttr(attrName, new GtValue(al));
                getPanel().setAttr(attrName + "." + natt, attr);
            }
        }
    }

    public void setExistingPoolDomain(boolean dataDomain) {
        if(!dataDomain) {
            //aftd - check if pool creation desired
            GtValue val = getPanel().getValueForAttrInPanel("aftd.pools label", "pools label");
            if(val == null || !val.getBooleanValue()) {
                return;
            }
        }

        boolean isBackup;
        String attrName = "aftd";
        String natt = "backup or clone";

        if(dataDomain) {
            attrName = "ddomain";
        }

        isBackup = getPanel().getStringValueForAttrInPanel(attrName + "." + natt, natt).equals("Backup");

        // The choice list is rebuilt on every call, so pools from the previous backup or clone
        // setting do not stay listed.
        GtAttr domain = new GtAttr("domain", 6);

        for(int i=0; i<pools.size(); i++) {

            GtObject obj = pools.objectAt(i);
            boolean backupPool = obj.getAttrList().getSingleValueForAttr("pool type").getStringValue().equals("Backup");
            GtValue val = obj.getAttrList().getSingleValueForAttr("media type required");
            // A pool that requires no media type is offered for both device kinds.
            if((dataDomain && (val == null || val.getStringValue().equals("Data Domain"))) ||
               (!dataDomain && (val == null || val.getStringValue().equals("adv_file")))) {

                String name = obj.getAttrList().getSingleValueForAttr("name").getStringValue();

                // Only pools whose type matches the chosen backup or clone setting are listed.
                if((isBackup && backupPool) || (!isBackup && !backupPool)) {
                    // the "Default" and "Default Clone" pools are left out of the data domain choices
                    if(dataDomain && (name.equals("Default") || name.equals("Default Clone"))) {
                        continue;
                    }

                    domain.addValue(new GtValue(name));
                }
            }
        }

        if(dataDomain) {
            // Assumes the pool choice metadata has already been loaded and holds at least one
            // value.
            poolChoiceMeta.getValueList().valueAt(0).getAttrListValue().addAttr(domain);
            getPanel().updateMeta(poolChoiceMeta);
        } else {
            aftdPoolChoiceMeta.getValueList().valueAt(0).getAttrListValue().addAttr(domain);
            getPanel().updateMeta(aftdPoolChoiceMeta);
        }
    }


    public void showPoolsPage() {
        currentDeviceList.refreshTable(null, "ddomain.device pools", "device pools", true);
    }




    public void selectPoolTable(boolean dataDomain) {

        // Ignores selection events that come from this class's own row updates.
        if(updatingField) {
            return;
        }

        if(dataDomain && !getPanel().getValueForAttrInPanel("ddomain.use pools", "use pools").getBooleanValue()) {
            return;
        }

        // selectingInTable stops handlePoolDataChanged from writing the form values set below back
        // into the table.
        selectingInTable = true;

        GtAttr tableAttr = getPanel().getSelection(dataDomain ? "ddomain.device pools" : "aftd.aftd pools table");
        boolean useExisting = false;
        boolean isBackup = true;
        boolean label = false; // defaults to false for datadomain
        String poolTypeStr = "Backup";
        GtValue val;
        GtValue poolName = null;

        // With no selection the form falls back to a new Backup pool with no name and labeling
        // off.
        if(tableAttr!= null && tableAttr.getValueList() != null) {
            GtAttrList poolValues = tableAttr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr(dataDomain ? "device pools" : "aftd pools table").getAttrListValue();

            val = poolValues.getSingleValueForAttr("pool_type");
            if(val != null && val.getStringValue().equals("Backup Clone")) {
                poolTypeStr = "Backup Clone";
                isBackup = false;
            }

            val = poolValues.getSingleValueForAttr("new pool");
            // A missing "new pool" value means a new pool; only an explicit false selects an
            // existing one.
            if(val != null && !val.getBooleanValue()) {
                useExisting = true;
            }

            val = poolValues.getSingleValueForAttr("pools label");
            if(val != null && val.getBooleanValue()) {
                label = true;
            }

            poolName = poolValues.getSingleValueForAttr("pool_name");
        }

        GtAttr attr;
        GtAttrList al = new GtAttrList();

        al.addAttr(new GtAttr("backup or clone", new GtValue(poolTypeStr)));
        al.addAttr(new GtAttr("pools label", new GtValue(label)));
        if(useExisting) {
            if(poolName == null) {
                al.addAttr(new GtAttr("use existing pool", 6));
            } else {
                al.addAttr(new GtAttr("use existing pool", poolName));
            }
        } else {
            if(poolName == null) {
                al.addAttr(new GtAttr("use new pool", 6));
            } else {
                al.addAttr(new GtAttr("use new pool", poolName));
            }
        }

        attr = new GtAttr(dataDomain ? "ddomain" : "aftd", new GtValue(al));
        // The same combined attribute holds every field, so each setAttr call picks its own field
        // out of it by path.
        getPanel().setAttr(dataDomain ? "ddomain.backup or clone" : "aftd.backup or clone", attr);
        getPanel().setAttr(dataDomain ? "ddomain.pools label" : "aftd.pools label", attr);

       if(dataDomain) {
            GtAttrList ual = new GtAttrList();
            ual.addAttr(new GtAttr("select", new GtValue(useExisting ? NetWorkerConstants.GTA_USE_EXISTING_POOL_STR : NetWorkerConstants.GTA_USE_NEW_POOL_STR)));
            getPanel().updateMeta(new GtAttr("pools radio", new GtValue(ual)));

            // The domain must be refilled for the row's pool type before the existing pool name is
            // set, or the name may not be among the choices.
            setExistingPoolDomain(dataDomain);

            getPanel().setAttr(useExisting ? "ddomain.use existing pool" : "ddomain.use new pool", attr);

        } else {
            setExistingPoolDomain(false);
            getPanel().setAttr("aftd.use existing pool", attr);
        }

        selectingInTable = false;
    }


    public boolean isPoolsPageInvalid() {
        boolean inval = false;

        GtValue val = getPanel().getValueForAttrInPanel("ddomain.use pools", "use pools");
        // The page is valid when pools are turned off; otherwise every row needs a pool name
        // before Next is enabled.
        if(val != null && val.getBooleanValue()) {

            GtValueList vl = getPanel().getValueListForAttrInPanel("ddomain.device pools", "device pools");
            if(vl != null) {
                Iterator iterator = vl.iterator();
                while(iterator.hasNext()) {
                    val = (GtValue)iterator.next();
                    val = val.getAttrListValue().getSingleValueForAttr("pool_name");
                    if(val == null) {
                        inval = true;
                        break;
                    }
                }
            }
        }
        return inval;
    }

    public void processPoolsPage() {
        // The button label is reset on every check because other pages may rename it.
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        if(isPoolsPageInvalid()) {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
        } else {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
       }
    }

    public void handlePoolDataChanged(DeviceDataModel model, String changedAttribute) {
        // The data domain table is told apart from the AFTD table by identity with
        // currentDeviceList, not by a type or a flag.
        boolean dataDomain = model == currentDeviceList;


        // Re-entrancy guard: setAttr and updateMeta calls made below and by the table-selection
        // handlers fire this listener again, so nested notifications are dropped while either flag
        // is set.
        if (updatingField || selectingInTable) {
            return;
        }


        // The previous flag value is saved and restored instead of being forced to false, so a
        // caller that already holds the guard keeps it after this returns.
        boolean prevUpdatingField = updatingField;
        updatingField = true;

        GtAttr selection = getPanel().getSelection(dataDomain ? "ddomain.device pools" : "aftd.aftd pools table");
        if(selection == null || selection.getValueList() == null || selection.getValueList().size() == 0) {
            // Each early return must restore the flag, otherwise every later pool change would be
            // ignored.
            updatingField = prevUpdatingField;
            return; // happens quite a bit
        }

        // changed backup or clone ?
        if(changedAttribute.equals("backup or clone")) {
            // selectingInTable is raised while the pool name and domain are rewritten, so the
            // setAttr calls inside do not come back here as new edits.
            selectingInTable = true;
            setNewDefaultPoolName(selection, dataDomain);
            setExistingPoolDomain(dataDomain);
            selectingInTable = false;
        }

        boolean aftdWillLabel = true;

        if(!dataDomain && changedAttribute.equals("pools label")) {
            GtValue val = getPanel().getValueForAttrInPanel("aftd.pools label", "pools label");
            if(val == null || !val.getBooleanValue()) {
                aftdWillLabel = false;
            }
        }

        boolean useExisting = true;
        if(dataDomain) {
            useExisting = getPanel().isRadioSelectedInPanel("pools radio", NetWorkerConstants.GTA_USE_EXISTING_POOL_STR);
        }
        String natt =  useExisting ? "use existing pool" : "use new pool";

        // AFTD rows have no new-pool choice, so useExisting stays true for them and only the data
        // domain path can read "ddomain.use new pool".
        String pStr = getPanel().getStringValueForAttrInPanel((useExisting ? (dataDomain ? "ddomain.use existing pool" :
                                                    "aftd.use existing pool") : "ddomain.use new pool"), natt);

        // An empty pool_name attribute is built when the field is blank, so writing it into a row
        // clears the row's pool name.
        GtAttr pName = new GtAttr("pool_name", 6);
        if(pStr != null) {
            pName.addValue(new GtValue(pStr));
        }

        GtValueList vlSelection = selection.getValueList().valueAt(0).getAttrListValue()
                .getValueListForAttr(dataDomain ? "device pools" : "aftd pools table");
        int i;

        // now need to find the device and fix it
        for(i=0; i<vlSelection.size(); i++) {

            GtAttrList al = vlSelection.valueAt(i).getAttrListValue();
            int id = (al.getSingleValueForAttr("hidden_id")).getIntValue();
            String storageUnit = null;
            if(dataDomain) {
                storageUnit = (al.getSingleValueForAttr("storage unit")).getStringValue();
            }

            for(int j=0; j<model.size(); j++) {
                al = model.valueAt(j).getAttrListValue();
                int did = (al.getSingleValueForAttr("hidden_id")).getIntValue();
                // A data domain row also matches any other row with the same storage unit, so one
                // edit spreads to every device sharing that unit.
                if (id == did ||
                (storageUnit != null && storageUnit.equals(al.getSingleValueForAttr("storage unit").getStringValue()))) {

                    if(changedAttribute.equals("pools radio") || changedAttribute.equals("use new pool") || changedAttribute.equals("use existing pool")) {
                        al.addAttr(pName);
                        if(changedAttribute.equals("pools radio")) {
                            al.addAttr(new GtAttr("new pool", new GtValue(!useExisting)));
                        }
                    } else if(changedAttribute.equals("backup or clone")) {
                        updateRowData(al, (dataDomain ? "ddomain.backup or clone" : "aftd.backup or clone"), "pool_type");
                        if(useExisting) {
                            al.addAttr(pName);
                        } else if(pStr != null && (pStr.equals(currentDeviceList.defaultPoolName) || pStr.equals(currentDeviceList.defaultClonePoolName))) {
                            al.addAttr(pName);
                        }
                    } else if(changedAttribute.equals("pools label")) {
                        updateRowData(al, (dataDomain ? "ddomain.pools label" : "aftd.pools label"), "pools label");
                        // For data domain only the label flag is copied; the pool name and type
                        // are left unchanged.
                        if(dataDomain) {
                            continue;
                        }
                        // An unlabeled AFTD row gets empty pool name and type; a labeled one falls
                        // back to the "Default" Backup pool.
                        if(!aftdWillLabel) { // make it empty
                            al.addAttr(new GtAttr("pool_name", 6));
                            al.addAttr(new GtAttr("pool_type", 6));
                        } else {
                            al.addAttr(new GtAttr("pool_name", new GtValue("Default")));
                            al.addAttr(new GtAttr("pool_type", new GtValue("Backup")));
                        }
                    }
                }
            }
        }

        if(dataDomain) {
            model.refreshTable(null, "ddomain.device pools", "device pools", true);
        } else {
            showAFTDPoolsPage();
        }

        // The guard is released before the page check so that the refresh it triggers is handled
        // normally.
        updatingField = prevUpdatingField;
        if(dataDomain) {
            processPoolsPage();
        } else {
            processAFTDPoolsPage();
        }
    }

    public void enableDisablePools(boolean dataDomain) {
        // Guarded so that read-only and metadata changes do not count as user edits of the pools.
        boolean prevUpdatingField = updatingField;
        updatingField = true;

        GtValue val = getPanel().getValueForAttrInPanel(dataDomain ? "ddomain.use pools" : "aftd.pools label",
       dataDomain ? "use pools" : "pools label");

        boolean disable = true;
        String prop = "disabled";

        if(val != null && val.getBooleanValue()) {
            disable = false;
            prop = "enabled";
        }

        GtAttr attr;

        if(dataDomain) {
            // tables
            updateComponentReadOnlyState(disable, "ddomain.device pools");
            updateComponentReadOnlyState(disable, "ddomain.pools label");
            updateComponentReadOnlyState(disable, "ddomain.backup or clone");

            GtAttrList al = new GtAttrList();
            attr = new GtAttr(prop, 6);
            attr.addValue(new GtValue(NetWorkerConstants.GTA_USE_EXISTING_POOL_STR));
            attr.addValue(new GtValue(NetWorkerConstants.GTA_USE_NEW_POOL_STR));
            al.addAttr(attr);

            getPanel().updateMeta(new GtAttr("pools radio", new GtValue(al)));

            // pools also decide the columns of the storage nodes table

            GtAttr columns = new GtAttr("columns", 6);
            GtAttr widths = new GtAttr("widths", 1);
            columns.addValue(new GtValue("device_name"));
            widths.addValue(new GtValue(120));
            columns.addValue(new GtValue("storage unit"));
            widths.addValue(new GtValue(120));
            // The pool_name column is shown only when pools are enabled, so the column and width
            // lists must stay the same length.
            if(!disable) {
                columns.addValue(new GtValue("pool_name"));
                widths.addValue(new GtValue(120));
            }
            columns.addValue(new GtValue("storage_node"));
            widths.addValue(new GtValue(120));
            columns.addValue(new GtValue("dedicated snode"));
            widths.addValue(new GtValue(120));
            // Fibre channel column appears only for NW81 servers.
            if(isNW81) {
                columns.addValue(new GtValue("enable fibre channel"));
                widths.addValue(new GtValue(120));
            }

            al = new GtAttrList();
            al.addAttr(columns);
            al.addAttr(widths);
            attr = new GtAttr("ddomain.device storage nodes", new GtValue(al));
            getPanel().updateMeta(attr);

        } else {
            // text fields
            updateComponentReadOnlyState(disable, "aftd.use existing pool");
            updateComponentReadOnlyState(disable, "aftd.backup or clone");
        }

        updatingField = prevUpdatingField;

         // enabling: reassess what we disabled
        if(!disable) {
             if(dataDomain) {
                showPoolsPage();
             } else {
                showAFTDPoolsPage();
             }
        }
    }


    public boolean isStorageNodesPageInvalid() {
        boolean disable = false;
        GtValueList vl;

        vl = getPanel().getValueListForAttrInPanel("ddomain.device storage nodes", "device storage nodes");
        GtValue val;
        if(vl != null) {
            for(int i=0; i<vl.size(); i++) {
                val = vl.valueAt(i).getAttrListValue().getSingleValueForAttr("storage_node");
                if(val == null) {
                    disable = true;
                    break;
                }
            }
        }
        // On NW81, with no FC host name, any row that has fibre channel enabled blocks the page.
        if(isNW81 && !disable) {
            if(fcHostName == null || fcHostName.isEmpty()) {
                for(int i=0; i<currentDeviceList.size(); i++) {
                    GtValue cVal = currentDeviceList.valueAt(i);
                    GtValue bVal;
                    GtAttrList al = cVal.getAttrListValue();
                    bVal = al.getSingleValueForAttr("enable fibre channel");
                    if(bVal != null && bVal.getBooleanValue()) {
                        disable = true;
                        return disable;
                    }
                }
            }
        }
        return disable;
    }

    public void processStoragNodesPage() {
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        if(isStorageNodesPageInvalid()) {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
        } else {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        }
    }

    // a new pool name may not be used for both backup and clone pool types
    private void validateNewPoolNames() throws Exception {
        // Runs only when data domain pools are used; a missing "use pools" value throws here.
        if(!getPanel().getValueForAttrInPanel("ddomain.use pools", "use pools").getBooleanValue()) {
            return;
        }

        if(currentDeviceList != null) {
            Map<String, String> poolsToPoolTypeMap = new HashMap<>();
            for(int i=0; i<currentDeviceList.size(); i++) {
                GtAttrList row = currentDeviceList.valueAt(i).getAttrListValue();
                String name = row.getSingleValueForAttr("pool_name").getStringValue();
                String type = row.getSingleValueForAttr("pool_type").getStringValue();
                // The first type seen for a name is kept, and any later row with the same name and
                // a different type raises an error that names both types.
                if(!poolsToPoolTypeMap.containsKey(name)) {
                    poolsToPoolTypeMap.put(name, type);
                } else if(!type.equals(poolsToPoolTypeMap.get(name))) {
                    Object[] arguments = {name, type, poolsToPoolTypeMap.get(name)};
                    String msg = I18N.JI18N(90899,
                            "New pool \"{0}\" cannot be associated with both \"{1}\" & \"{2}\" pool types.");
                    Exception exp = new Exception(GstMessageFormat.format(msg, arguments));
                    throw exp;
                }
            }
        }
    }

    public void showStorageNodesPage() {
        // The storage node choices are loaded only once per wizard; later visits keep the first
        // list.
        if(!this.loadedSNDomain) {
            this.loadedSNDomain = true;
            setExistingSNodeDomain("ddomain.snode pick");
        }

        if(isNW81) {
            updateComponentReadOnlyState(disableFC, "ddomain.enable fibre channel");
        }

        currentDeviceList.refreshTable(null, "ddomain.device storage nodes", "device storage nodes", false);
    }


    public void setExistingSNodeDomain(String attrName) {

        GtAttr domain = new GtAttr("domain", 6);

        // An empty node list still sends an empty domain, which clears any earlier choices.
        if(storageNodes.size() > 0) {
            // Sorts the shared list itself, so the caller's storageNodes order changes as well.
            storageNodes.sort(1);
            domain.addValueList(storageNodes);
        }
        GtAttrList al = new GtAttrList();
        al.addAttr(domain);
        GtAttr attr = new GtAttr(attrName, new GtValue(al));
        getPanel().updateMeta(attr);
    }

    private void updateComponentReadOnlyState(boolean readonly, String attrName) {

        wizard.getPanel().setReadOnlyState(readonly, attrName);
    }

    public void handleStorageNodeTableSelect() {

        if (updatingField) {
            return;
        }

        selectingInTable = true;

        GtAttr attr;

        GtAttr tableAttr = getPanel().getSelection("ddomain.device storage nodes");
        boolean useExisting = false;
        boolean dedicated = false;
        boolean fibreChannel = false;
        GtValue snName = null;

        if(tableAttr!= null && tableAttr.getValueList() != null) {
            GtAttrList snValues = tableAttr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("device storage nodes").getAttrListValue();

            // Assumes the "new stnode" and "dedicated snode" values are present in every row; only
            // the fibre channel value is checked for null.
            if(!snValues.getSingleValueForAttr("new stnode").getBooleanValue()) {
                useExisting = true;
            }

            if(snValues.getSingleValueForAttr("dedicated snode").getBooleanValue()) {
                dedicated = true;
            }

            snName = snValues.getSingleValueForAttr("storage_node");

            if( snValues.getSingleValueForAttr("enable fibre channel") != null &&
                snValues.getSingleValueForAttr("enable fibre channel").getBooleanValue()) {
                fibreChannel = true;
            }

        }

        GtAttrList al = new GtAttrList();
        if(useExisting) {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTA_USE_EXISTING_SN_STR)));
        } else {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTA_CREATE_NEW_SN_STR)));
        }

        getPanel().updateMeta(new GtAttr("sn_radio_pane",new GtValue(al)));


        al = new GtAttrList();
        if(useExisting) {
            if(snName == null) {
                al.addAttr(new GtAttr("snode pick", 6));
            } else {
                al.addAttr(new GtAttr("snode pick", snName));
            }
        } else {
            if(snName == null) {
                al.addAttr(new GtAttr("snode new", 6));
            } else {
                al.addAttr(new GtAttr("snode new", snName));
            }
        }

        attr = new GtAttr("ddomain", new GtValue(al));
        getPanel().setAttr(useExisting ? "ddomain.snode pick" : "ddomain.snode new", attr);

        attr = new GtAttr("dedicated snode", new GtValue(dedicated));
        al = new GtAttrList();
        al.addAttr(attr);
        GtAttr base = new GtAttr("ddomain", new GtValue(al));
        getPanel().setAttr("ddomain.dedicated snode", base);

        // Dedicated can be changed only for a new node, or for an existing one that differs from
        // the known default storage node; when no default is known it stays read-only for existing
        // nodes.
        updateComponentReadOnlyState(useExisting && (currentDeviceList.defaultStorageNodeName == null ||
            (snName != null && currentDeviceList.defaultStorageNodeName.equals(snName.getStringValue()))), "ddomain.dedicated snode");

        if(isNW81) {
            attr = new GtAttr("enable fibre channel", new GtValue(fibreChannel));
            al = new GtAttrList();
            al.addAttr(attr);
            base = new GtAttr("ddomain", new GtValue(al));
            getPanel().setAttr("ddomain.enable fibre channel", base);
                if(fcHostName != null) {
                    attr = new GtAttr("fc hostname", new GtValue(fcHostName));
                } else {
                    // An empty string is used instead of null so that the text field is cleared.
                    attr = new GtAttr("fc hostname", new GtValue(""));
                }
            al = new GtAttrList();
            al.addAttr(attr);
            base = new GtAttr("ddomain", new GtValue(al));
            getPanel().setAttr("ddomain.fc hostname", base);
            // The FC host name is editable only while fibre channel is checked for the row.
            updateComponentReadOnlyState(!fibreChannel, "ddomain.fc hostname");
        }

        selectingInTable = false;
    }

}
