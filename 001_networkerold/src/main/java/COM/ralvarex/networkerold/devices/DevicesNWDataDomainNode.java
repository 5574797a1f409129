/*
 * Shows one DD system as a node in the device tree, with a details view made of a devices table,
 * an alerts table and filesystem information. getDetailsInstanceObject builds the view data. It
 * keeps the NSR devices whose access host resolves to this node's host. It reads an SNMP community
 * string, from the NSR Data Domain resource on 8.1 servers or from the managed application
 * otherwise. With that string it polls the system over SNMP for alerts and filesystem usage. It
 * then sets displayerror and percentageUsed and rebuilds the metadata. getDetailsMetaInfo uses
 * displayerror to choose between the normal and the error layout, and displayObject pushes
 * percentageUsed into the bar chart. Both therefore depend on getDetailsInstanceObject having run
 * first.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.ddomain.DDomainUtil;
import COM.ralvarex.ddomain.config.DDomainManagedAppHandler;
import COM.ralvarex.gems.enterprise.EnterpriseRootFolderNode;
import COM.ralvarex.gems.enterprise.HostSupport;
import COM.ralvarex.gems.sadmin.NMCConfigWizardAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class DevicesNWDataDomainNode extends DevicesNWDeviceFolder {

    /**
     * Host of the DD system as given at construction; it is the SNMP target, the key for the
     * managed-application lookup and the key into the icon priority map.
     */
    String dataDomainServer;
    /**
     * Cleared at the start of each getDetailsInstanceObject run and refilled from the resource or
     * the managed application; while null, no SNMP polling is done.
     */
    GtAttr communityString;
    /**
     * Set from the SNMP version check and used to prefix the details title; it stays unset until a
     * community string has been found.
     */
    String ddrVersion;
    int percentageUsed = 0; // The percentage of used spaces in the filesystem.
    /**
     * Written by getDetailsInstanceObject and read by getDetailsMetaInfo to pick the error layout
     * when SNMP data could not be shown.
     */
    boolean displayerror = false;

    public DevicesNWDataDomainNode() {
        super();
    }

    public DevicesNWDataDomainNode(RootNavigationNode root_node, ServiceProvider sp, String ddDevice, String closedIcon) {
        super(sp.getCurrentServer(), "NSR device", ddDevice, closedIcon, root_node, sp);
        this.dataDomainServer = ddDevice;
        // The single gt action routes the detail panel's table events, such as sign-on, selection
        // and double-click, back to this node.
        gtActions = new BasicGtAction[1];
        gtActions[0] = new DDomainNodeGtAction();
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public boolean allowsChildren() {
        return false;
    }

    @Override
    public String getDetailsTitle() {
        // With text "dd01" and three devices the title reads "dd01 (3)"; when a version is known
        // it becomes "<version>: dd01 (3)".
        String title = getText() + " (" + objectCount + ")";

        if (ddrVersion != null && !ddrVersion.isEmpty()) {
            return ddrVersion + ": " + title;
        } else {
            return title;
        }
    }

    /**
     * gets the appropriate metadata for this node, with the devices table
     * inserted as the first component of the DD view.
     */
    @Override
    public GtObject getDetailsMetaInfo() throws Exception {
        // The inherited device-folder metadata is used only as the source of the devices table;
        // the layout that is returned is loaded further down.
        GtObject devMeta = super.getDetailsMetaInfo();

        // Walks display_desc, then the first attribute_display, down to the table_display and
        // components attributes; a missing level makes this throw.
        GtAttr dispDesc = devMeta.getAttrList().getAttr("display_desc");
        GtAttr attrDisp = dispDesc.getValueList().getFirstValue().getAttrListValue().getAttr("attribute_display");
        GtAttrList attrDispAttrs = attrDisp.getValueList().getFirstValue().getAttrListValue();
        GtAttr devicesTable = attrDispAttrs.getAttr("table_display");
        GtAttr comp = attrDispAttrs.getAttr("components");

        // The table takes a copy of the parent's components attribute, so the table still carries
        // its own component list after being moved into the new layout.
        devicesTable.getValueList().valueAt(0).getAttrListValue().addAttr(comp);
        GtAttrList al = devicesTable.getValueList().valueAt(0).getAttrListValue();
        al.addAttr(new GtAttr("label_type", new GtValue("label_top_banner")));
        al.addAttr(new GtAttr("display_name", new GtValue(I18N.JI18N(2593, "Devices"))));
        // Add columns
        GtAttr columns = new GtAttr("columns", 6);
        columns.addValue(new GtValue("name"));
        columns.addValue(new GtValue("comment"));
        columns.addValue(new GtValue("volume name"));
        columns.addValue(new GtValue("enabled"));
        al.addAttr(columns);
        // Add column widths
        GtAttr widths = new GtAttr("widths", 1);
        widths.addValue(new GtValue(200));
        widths.addValue(new GtValue(200));
        widths.addValue(new GtValue(120));
        widths.addValue(new GtValue(50));
        al.addAttr(widths);
        // Add column insets
        GtAttr insets = new GtAttr("insets", 1);
        insets.addValue(new GtValue(0));
        insets.addValue(new GtValue(0));
        insets.addValue(new GtValue(0));
        insets.addValue(new GtValue(0));
        al.addAttr(insets);
        
        
        // Four layouts: 8.1 normal or error, and the pre-8.1 normal or error layout. The choice
        // reflects displayerror as the last getDetailsInstanceObject left it.
        if (NetWorkerUtil.isNW81(getServiceProvider())) {
            if (displayerror == false) {
                meta = Util.getGuiMetaObject(DevicesNWDataDomainNode.class, "/oily/ddomain/meta", "view_meta_81");
            } else {
                meta = Util.getGuiMetaObject(DevicesNWDataDomainNode.class, "/oily/ddomain/meta", "view_meta_err_81");
            }
        } else {
            if (displayerror == false) {
                meta = Util.getGuiMetaObject(DevicesNWDataDomainNode.class, "/oily/ddomain/meta", "view_meta");
            } else {
                meta = Util.getGuiMetaObject(DevicesNWDataDomainNode.class, "/oily/ddomain/meta", "view_meta_nmc_ddr_err_81");
            }
        }

        // The same path is walked again, this time in the freshly loaded layout, to reach its
        // components list.
        dispDesc = meta.getAttrList().getAttr("display_desc");
        attrDisp = dispDesc.getValueList().getFirstValue().getAttrListValue().getAttr("attribute_display");
        attrDispAttrs = attrDisp.getValueList().getFirstValue().getAttrListValue();
        comp = attrDispAttrs.getAttr("components");

        al = new GtAttrList();
        al.addAttr(devicesTable);
        // The devices table is inserted at index 0, so it appears before the layout's own
        // components.
        comp.getValueList().insertElementAt(new GtValue(al), 0);
        return meta;

    }

    /**
     * Builds the instance data for this node: the NSR devices on this DD system,
     * its alerts and its filesystem information.
     */
    @Override
    public GtObject getDetailsInstanceObject() {
        GtObject instanceData = new GtObject();

        // The count is reset here and recomputed at the end from the table rows that remain after
        // filtering.
        objectCount = 0;
        GtAttrList query = null;
        GtObjectList res = null;
        GtAttrList infoAl = null;
        GtAttr alerts_attr = null;
        GtAttr info_attr = null;

        //
        // Step 1, query all NSR devices that belongs to this DD device.        
        //
        displayerror = false;
        try {
            // Optional attributes of the query, if any, are extended with the media type filter
            // below.
            query = getOptionalAttributes(1);
            if (query == null) {
                query = new GtAttrList();
            }

            // Setup query listArgs
            query.addAttr(new GtAttr("media type", new GtValue("Data Domain")));
            res = performRapQuery(getResourceType(), query, getMessage(1), showList);
            if (res != null && res.size() > 0) {
                int i = 0;
                // The index is only advanced when a row is kept, because remove shifts the
                // following rows down into slot i.
                while (i < res.size()) {
                    GtObject obj = res.objectAt(i);
                    GtValue devAccess = obj.getAttrList().getSingleValueForAttr("device access information");
                    if (devAccess == null) {
                        // filter out anything that doesn't have a device access information.
                        res.remove(i);
                        continue;
                    }
                    String accessStr = devAccess.getStringValue();
                    // The device access information is in the format of <hostname>:/<dev_path>
                    // So we must truncate at ':'.
                    int index = accessStr.indexOf(':');
                    // filter out anything that is not for this DD device. 
                    if (!HostSupport.hostNameCompare(HostSupport.getHostNameByAddress(getServiceProvider(), getNodeName()),
                            HostSupport.getHostNameByAddress(getServiceProvider(), accessStr.substring(0, index < 0 ? accessStr.length() : index)))) {
                        res.remove(i);
                        continue;
                    }
                    i++;
                }

                generateResnum(res);
                // The kept devices become the table_display attribute; if the query finds nothing,
                // instanceData stays an empty object and later attributes are added to it.
                instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
            }
        } catch (Exception e1) {
            // A failure in the device query is reported in a dialog but does not stop the
            // community-string and SNMP steps.
            Exception e = processException(e1);

            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }

        // Step 2, get the community string.
        communityString = null;
        // displayerror is reset again here and is set again only by the SNMP and community-string
        // checks below.
        displayerror = false;
        if (NetWorkerUtil.isNW81(getServiceProvider())) {
            try {
                // Look up the NSR Data Domain resource by its name.
                query = new GtAttrList();
                query.addAttr(new GtAttr("type", new GtValue("NSR Data Domain")));
                query.addAttr(new GtAttr("name", new GtValue(getNodeName())));
                // This local showList hides the inherited one and asks for the DD resource's
                // identity, capacity and stream counts.
                GtAttrList showList = new GtAttrList();
                showList.addAttr(new GtAttr("name", new GtValue("string")));
                showList.addAttr(new GtAttr("username", new GtValue("string")));
                showList.addAttr(new GtAttr("FC hostname", new GtValue("string")));
                showList.addAttr(new GtAttr("model", new GtValue("string")));
                showList.addAttr(new GtAttr("OS version", new GtValue("string")));
                showList.addAttr(new GtAttr("serial", new GtValue("string")));
                showList.addAttr(new GtAttr("used capacity", new GtValue("string")));
                showList.addAttr(new GtAttr("used logical capacity", new GtValue("string")));
                showList.addAttr(new GtAttr("total capacity", new GtValue("string")));
                showList.addAttr(new GtAttr("inuse read streams", new GtValue("string")));
                showList.addAttr(new GtAttr("inuse read write streams", new GtValue("string")));
                showList.addAttr(new GtAttr("inuse replication streams", new GtValue("string")));
                showList.addAttr(new GtAttr("inuse filecopy streams", new GtValue("string")));
                showList.addAttr(new GtAttr("SNMP community string", new GtValue("string")));
                showList.addAttr(new GtAttr("last update time", new GtValue("time")));
                res = performRapQuery("NSR Data Domain", query, "networker/query_resources", showList);

                if (res != null && res.size() > 0) {
                    // The resource's attributes become infoAl, so the filesystem values added
                    // later sit next to these properties in ddomain_info.
                    infoAl = res.objectAt(0).getAttrList();
                    GtAttr att = infoAl.findAttr("SNMP community string");
                    if (att != null && att.getValueList() != null) {
                        // The value list is wrapped under the name community_string, the form the
                        // SNMP calls below take.
                        communityString = new GtAttr("community_string");
                        communityString.addValueList(att.getValueList());
                    }
                }
            } catch (Exception e1) {
                Exception e = processException(e1);
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }
        } else {
            try {
                // On older servers the string comes from the managed application configured for
                // this host.
                refreshCommunityString();
            } catch (Exception e1) {
                Exception e = processException(e1);
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }
        }

        if (infoAl == null) {
            // Without a DD resource, ddomain_info still gets an attribute list, which holds only
            // the SNMP values, if any.
            infoAl = new GtAttrList();
        }
        info_attr = new GtAttr("ddomain_info", 9);        

        // One-element array used as an out-parameter, through which isVersion5DDR reports whether
        // the system is version 5.
        boolean isDDR5[] = new boolean[1];
        if (communityString == null || communityString.getValueList() == null || communityString.getValueList().size() == 0) {
            // No usable string means no SNMP polling: the bar shows 0 and the check below sets the
            // error layout when the string is null.
            percentageUsed = 0; // nothing to display            
        } else {
            // Populate the NSR Data Domain Alerts table once we have the community string.
            try {
                alerts_attr = new GtAttr("ddomain_alerts", 9);
                alerts_attr.addValueList(getServiceProvider().snmpGetTable(dataDomainServer, communityString, ".1.3.6.1.4.1.19746.1.4.1.1",
                        DDomainManagedAppHandler.ALERTS_TABLE_OIDS, DDomainManagedAppHandler.ALERTS_TABLE_NAMES, DDomainManagedAppHandler.ALERTS_TABLE_TYPES));
                instanceData.addAttr(alerts_attr);

                // Version string.
                isDDR5[0] = false;
                ddrVersion = DDomainManagedAppHandler.isVersion5DDR(getServiceProvider(), getNodeName(), communityString, isDDR5);
                boolean version5 = isDDR5[0];

                // Populate the NSR Data Domain Filesystem Information table and Status table once we have the community string.
                GtValueList fsSpace = getServiceProvider().snmpGetTable(dataDomainServer, communityString, ".1.3.6.1.4.1.19746.1.3.2.1",
                        (version5 ? DDomainManagedAppHandler.FS_SPACE_TABLE_V5_OIDS : DDomainManagedAppHandler.FS_SPACE_TABLE_PRE5_OIDS), DDomainManagedAppHandler.FS_SPACE_TABLE_NAMES, DDomainManagedAppHandler.FS_SPACE_TABLE_TYPES);
                if (fsSpace != null) {
                    // The scalar read here is used twice: to compute the used percentage and as
                    // the virtual space text, shown as "<value> GiB".
                    String tmp = getServiceProvider().snmpGet(dataDomainServer, communityString, ".1.3.6.1.4.1.19746.1.3.1.2.0");
                    percentageUsed = DDomainManagedAppHandler.buildFSTableInstance(tmp, fsSpace, infoAl);

                    infoAl.addAttr(new GtAttr("ddinfo_status", new GtValue(DDomainManagedAppHandler.lookupFSStatus(getServiceProvider().snmpGet(dataDomainServer, communityString, ".1.3.6.1.4.1.19746.1.3.1.1.0")))));
                    infoAl.addAttr(new GtAttr("ddinfo_virtual_sp", new GtValue(tmp + " " + I18N.JI18N(96070, "GiB"))));
                }
            } catch(Exception e1) {
                // Any SNMP failure switches the view to the error layout without a dialog; the
                // alerts attribute may already have been added.
                displayerror = true;
            }
        }

        try {
            // A null community string also forces the error layout, even though no SNMP call
            // failed.
            if ((displayerror == false) && (communityString == null)) {
                displayerror = true;
            }
            // The metadata is rebuilt here because displayerror is final only now; a failure here
            // is only logged and the old layout remains.
            GtObject meta0 = getDetailsMetaInfo();
            getPanel().resetMeta(meta0, null);
        } catch (Exception e1) {
            Exception e = processException(e1);
            Debug.println(e);
        }

        info_attr.addValue(new GtValue(infoAl));
        instanceData.addAttr(info_attr);

        // Read-only devices are dropped unless the server is 8.0 or the displayRODevices flag is
        // set.
        if (NetWorkerUtil.isNW80(this.getServiceProvider()) == false
                && displayRODevices == false) {
            instanceData = removeReadOnlyDevices(instanceData);
        }

        if (instanceData.getAttrList() != null) {
            if (instanceData.getAttrList().getAttr("table_display") != null) {
                if (instanceData.getAttrList().getAttr("table_display").getValueList() != null) {
                    // The row count after the read-only filter is what getDetailsTitle shows in
                    // brackets.
                    objectCount = instanceData.getAttrList().getAttr("table_display").getValueList().size();
                }
            }
        }

        setNodeData(instanceData);

        return instanceData;
    }

    @Override
    public void displayObject(GtObject instance, String tableAttrName, String selName) {
        super.displayObject(instance, tableAttrName, selName);        
        GtAttrList al = new GtAttrList();
        // percentageUsed comes from the last getDetailsInstanceObject run; it is 0 when there was
        // no community string.
        al.addAttr(new GtAttr("complete", new GtValue(percentageUsed)));
        // The dotted name addresses the bar chart inside the ddomain_info component of the layout.
        GtAttr progress = new GtAttr("ddomain_info.fsinfo_bar_chart", new GtValue(al));
        getPanel().updateMeta(progress);
    }

    /**
     * Opens the resource editor from the parent folder's entry for this node, so the parent runs
     * the editor's queries. It is offered only on 8.1 servers, and the casts below expect that
     * parent to be a DevicesNWDataDomainFolder81.
     */
    public static class DDRRapResourcePropertiesActionFromParent extends RapResourcePropertiesAction.RapResourcePropertiesActionFromParent {

        public void performAction(java.awt.event.ActionEvent evt) {
            // We are trying to open resourceeditor on refreshed node from parent, so
            // the under laying queries get carried out by the right nodes. 

            RapResourceNode originalNode = (RapResourceNode) getSelection();

            if (originalNode == null) {
                return;
            }
            // Returns with no editor when the parent has no matching entry.
            node = originalNode.identifyNodeInParentFolder();

            if (node != null) {
                ((DevicesNWDataDomainFolder81) node).refresh_childnode = (DevicesNWDataDomainNode) originalNode;
                ((DevicesNWDataDomainFolder81) node).selectedDDRName = node.getNameSelected()[0].getValueList().valueAt(0).getStringValue();

                // Look if this device (identified by node name) has Managed application or not:
                GtObjectList managedApps = NMCConfigWizardAction.getManagedAppsForHost(getServiceProvider(), ((DevicesNWDataDomainFolder81) node).selectedDDRName);
                ((DevicesNWDataDomainFolder81) node).existingManagedApp = null;
                ((DevicesNWDataDomainFolder81) node).mapp_comm_str = null;

                // The folder's managed app and its string are cleared first, so they stay null
                // when managedApps is null or has no DataDomain entry.
                for (int i = 0; managedApps != null && i < managedApps.size(); i++) {
                    GtObject mapp = managedApps.objectAt(i);
                    // The first managed app named DataDomain is kept.
                    if (mapp.getAttrList().getSingleValueForAttr("name").getStringValue().equals("DataDomain")) {
                        ((DevicesNWDataDomainFolder81) node).existingManagedApp = mapp;
                        // The community string is copied only when the app defines one; otherwise
                        // mapp_comm_str stays null.
                        if (GtPath.newInstance().selectFirstValue(mapp, "attributes/community_string") != null) {
                            ((DevicesNWDataDomainFolder81) node).mapp_comm_str = GtPath.newInstance().selectFirstValue(mapp, "attributes/community_string").getStringValue();
                        }
                        break;
                    }
                }

                // Launched only after the folder's fields are set, so the editor can read the
                // selected node, the managed app and its string.
                launchResourceEditor();
            }
        }
    }

    @Override
    public GtObject getResourceEditorMetaAndInstance(String operation, GtObjectList reInstance) throws Exception {
        GtObject dialogMeta = null;
        // Creation loads metadata for the resource type; every other operation opens the editor
        // read-only.
        if (operation.equals("create_resource")) {
            // show the resource editor for creation
            dialogMeta = retrieveResourceMeta(true, getResourceType(), 3, reInstance);
        } else {// always view mode
            // The inherited device metadata minus its table is used here, not the DD layout from
            // getDetailsMetaInfo.
            dialogMeta = super.getDetailsMetaInfo();
            Util.removeTableDisplayFromMeta(dialogMeta);
            GtObject instanceData = getResourceInstanceObject(getResourceType(), getShowList());

            if (instanceData != null) {
                // reInstance acts as an out-list: the instance goes to the caller through it, and
                // it stays unchanged when nothing is found.
                reInstance.addElement(instanceData);
            }
        }
        return dialogMeta;
    }

    @Override
    public Class[] getNodeActionClasses() {
        Class[] classes = null;
        // Before 8.1 the inherited actions are kept without the scan and configure server actions.
        if (NetWorkerUtil.isNW81(getServiceProvider()) == false) {
            Class[] cltmp = super.getNodeActionClasses();
            // The array drops two slots for the two removed classes, or one on 7.6.1 so that a
            // last slot is left for the new-device wizard. Example: with 7 inherited classes, 5
            // slots, or 6 on 7.6.1 with slot 5 set to the wizard.
            classes = new Class[cltmp.length - (isNW761() ? 1 : 2)];
            int pos = 0;
            for (int i = 0; i < cltmp.length; i++) {
                if (!(cltmp[i].equals(DevicesCnfNWServerActions.ScanServerAction.class)) && !(cltmp[i].equals(DevicesCnfNWServerActions.ConfigureServerAction.class))) {
                    classes[pos++] = cltmp[i];
                }
            }
            if (isNW761()) {
                classes[classes.length - 1] = DevicesNWNewDeviceWizardAction.class;
            }
        } else {
            // On 8.1 a fixed set of five actions is used and the inherited list is ignored.
            classes = new Class[5];
            classes[0] = DevicesNWNewDeviceWizardAction.class;
            classes[1] = NavigationNode.NodeRefreshAction.class;
            classes[2] = TableGtAttrDisplay.ChooseColumnsAction.class;
            classes[3] = DevicesNWDataDomainNode.DDRRapResourcePropertiesActionFromParent.class;
            classes[4] = RapResourceDeleteAction.RapResourceDeleteActionFromParent.class;
        }

        return classes;
    }

    @Override
    public Class[] getDetailsActionClasses() {
        Class[] cltmp = super.getDetailsActionClasses();
        // Four classes are filtered out: scan server, configure server, eject and configure
        // device. On 7.6.1 one slot less is removed so that the wizard fills the last one, as in
        // getNodeActionClasses.
        Class[] classes = new Class[cltmp.length - (isNW761() ? 3 : 4)];
        int pos = 0;
        for (int i = 0; i < cltmp.length; i++) {
            if (!(cltmp[i].equals(DevicesCnfNWServerActions.ScanServerAction.class)) && !(cltmp[i].equals(DevicesCnfNWServerActions.ConfigureServerAction.class))
                    && !(cltmp[i].equals(DevicesNWDeviceFolder.DeviceEjectAction.class)) && !(cltmp[i].equals(DevicesCnfNWDeviceActions.ConfigureDeviceAction.class))) {
                classes[pos++] = cltmp[i];
            }
        }
        if (isNW761()) {
            classes[classes.length - 1] = DevicesNWNewDeviceWizardAction.class;
        }
        return classes;
    }

    @Override
    public BasicAction[] detailsActionsToEnable() {
        BasicAction[] atmp = super.detailsActionsToEnable();
        if (!isNW761()) {
            return atmp;
        }
        // On 7.6.1 the wizard action is looked up on the root node and appended, so it is enabled
        // together with the inherited ones.
        BasicAction[] actions = new BasicAction[atmp.length + 1];
        System.arraycopy(atmp, 0, actions, 0, atmp.length);
        actions[actions.length - 1] = getRootNode().getDetailsActionForNode(this.getClass(), DevicesNWNewDeviceWizardAction.class);
        return actions;
    }

    /**
     * Retrieve the community string for this Managed Application
     */
    public void refreshCommunityString() {
        GtObjectList res = NMCConfigWizardAction.getManagedAppsForHost(getServiceProvider(), dataDomainServer);

        // Only a single managed application for the host is used; with none or several,
        // communityString keeps its prior value, which getDetailsInstanceObject has just set to
        // null.
        if (res != null && res.size() == 1) {
            communityString = GtPath.newInstance().selectFirstAttr(res.objectAt(0), "attributes/community_string");
        }
    }

    /**
     *
     * Action for handling double-clicks and signed on in detail panel.
     *
     */
    public class DDomainNodeGtAction extends BasicGtAction {

        public DDomainNodeGtAction() {
            super(null, null);
        }
        /**
         * Launches property (or view) dialog when the user double-clicks a
         * resource.
         *
         * @param e the GuiTool "gtActionPerformed" event
         */

        @Override
        public void gtActionPerformed(GtActionEvent e) {
            // The enclosing node handles the selection, so its selection state is updated.
            DevicesNWNavigationNode node = DevicesNWDataDomainNode.this;
            String command = e.getCommand();

            if (e.getCommand().equals("info_signed_on")) {
                if (e.getSource() instanceof TableGtAttrDisplay) {
                    tableSignedOn((TableGtAttrDisplay) e.getSource());
                }
            } // table selection changed
            else if (command.equals("selectionChanged")) {
                // Calling tableSignedOn when a selection is made allows the
                // new instance name to be stored.
                int selectedCount = ((TableGtAttrDisplay) e.getSource()).getSelectedRowCount();
                if (selectedCount != 0) {
                    tableSignedOn((TableGtAttrDisplay) e.getSource());
                }
                // Only changes in the devices table reach handleSelection; other tables in the
                // view are ignored.
                if (e.getName().equals("table_display")) {
                    node.handleSelection(e.getValueList());
                }
                // perform open Properties on doubleclick
            } else if (e.getCommand().equals("doubleClick")) {
                if (e.getName().equals("table_display")) {
                    // A double-click on a device runs the device properties action as if it had
                    // been chosen from the menu.
                    BasicAction defaultAction = getDetailsAction(DevicesNWDeviceFolder.DeviceResourcePropertiesAction.class);
                    defaultAction.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
                }
            }
        }
    }
    
    
    // DD system icon sets.
    
    @Override
    public String getClosedIcon(){
        // 7 is used when the shared static priority map has no entry for this host; the priority
        // indexes the DD system icon array.
        Integer highestPri = 7;
        if (EnterpriseRootFolderNode.dataDomainSystemsPriority.containsKey(dataDomainServer)) {
            highestPri = (Integer) EnterpriseRootFolderNode.dataDomainSystemsPriority.get(dataDomainServer);
        }
        return DDomainUtil.treeDDSysNodeIcons[highestPri];
    }    
}
