/*
 * Represents a tree node for NetWorker resources of type "NSR VBA Server" and shows their rows in
 * a details table. Each time the details are read, the node scans the row states and sets two
 * flags. getClosedIcon picks the node icon from those flags. While any row is "delete pending",
 * the node sends an asynchronous poll, and its callback refreshes the pane, the node and the tree.
 * The table metadata is edited so that each row shows an icon chosen by its state. Three task-menu
 * actions work on the selected row: two open a browser URL built from a host column, and one runs
 * a checkpoint-recover dialog. handleSelection turns those row actions off when no row is
 * selected.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

public class VirtualizationNWVBANode extends NetWorkerResourceNode {
    /**
     * Set when any row's state is "delete pending". It is recomputed on every
     * getDetailsInstanceObject call and read by getClosedIcon.
     */
    private boolean isStatePending;
    /**
     * Set when any row's state is exactly "Error". In getClosedIcon it takes precedence over
     * isStatePending.
     */
    private boolean hasError;
    /**
     * True while an async refresh query is outstanding; cleared by the callback's finished() or
     * when the send fails, so at most one query is in flight at a time.
     */
    private boolean refreshSent = false;
    /**
     * Set by nodeDestroyed and never cleared. The poll callback checks it so that no refresh runs
     * after the node has been destroyed.
     */
    private boolean windowClosed = false;

    public VirtualizationNWVBANode() {
    }

    public VirtualizationNWVBANode(String serverName, RootNavigationNode rootNode, ServiceProvider serviceProvider) {
        super(serverName, "NSR VBA Server", NetWorkerConstants.GTV_NSRTYPE_EVA_SERVER_PL,
            "i_tree_vba_16", rootNode, serviceProvider);
        // The only table action is TableSelectionCallback, which routes row-selection changes to
        // handleSelection.
        gtActions = new BasicGtAction[] { new TableSelectionCallback() };
    }

    public static int VBA_DECOMMISSION_ERR = 1;

    /**
     * Constructor for subclass.
     */
    public VirtualizationNWVBANode(String serverName, String resourceType, String nodeType, String iconName,
            RootNavigationNode rootNode, ServiceProvider serviceProvider) {
        // Unlike the main constructor, this one does not assign gtActions, so
        // TableSelectionCallback is not installed here.
        super(serverName, resourceType, nodeType, iconName, rootNode, serviceProvider);
    }

    public Class[] getNodeActionClasses() {
        // Actions for the tree node itself, not for a table row: choosing columns and refreshing.
        return new Class[] { TableGtAttrDisplay.ChooseColumnsAction.class, NavigationNode.NodeRefreshAction.class, };
    }

    public Class[] getDetailsActionClasses() {
        // Every entry except NodeRefreshAction needs a selected row, and handleSelection disables
        // those four when there is none.
        return new Class[] { RapResourcePropertiesAction.class, LaunchVBAAction.class,
            LaunchVBAConfigureUtilityAction.class, NavigationNode.NodeRefreshAction.class,
            StartVBARecoverForCheckPointsAction.class };
    }

    @Override
    public BasicAction[] detailsActionsToEnable() {
        return super.detailsActionsToEnable();
    }

    /**
     * Scans the VBA rows for pending or error states and triggers a refresh when a delete is pending.
     */
    public GtObject getDetailsInstanceObject() {

        // Both flags are cleared before the scan, so a state that has since changed on the server
        // stops affecting the icon.
        isStatePending = false;
        hasError = false;
        GtObject gtObject = (GtObject) super.getDetailsInstanceObject();
        if ((gtObject != null) && (gtObject.getAttrList().size() > 0)) {
            // Only the first attribute is read. Its values are the table rows, and each row is an
            // attribute list that may have a "state" column.
            GtAttr selectedServerAttr = (GtAttr) gtObject.getAttrList().get(0);
            GtValueList vbaList = selectedServerAttr.getValueList();
            for (int i = 0; i < vbaList.size(); i++) {
                GtValue eachValue = (GtValue) vbaList.get(i);
                GtAttrList eachRow = eachValue.getAttrListValue();
                GtAttr policyStateAttr = eachRow.getAttr("state");
                if (policyStateAttr != null) {
                    GtValueList policyValueList = policyStateAttr.getValueList();
                    if ((policyValueList != null) && (!policyStateAttr.getValueList().isEmpty())) {
                        String policyStateVal = ((GtValue) policyValueList.get(0)).toString();
                        // Matching is exact and case-sensitive. Example: rows with states
                        // "Success", "delete pending" and "Error" set both flags, so getClosedIcon
                        // returns the error icon. "update pending" sets neither flag.
                        if (policyStateVal.equals("delete pending")) {
                            isStatePending = true;
                        } else if (policyStateVal.equals("Error")) {
                            hasError = true;
                        }
                    }
                }
            }
        }
        if (isStatePending) {
            // A poll is triggered on every read that still finds a pending delete. The refreshSent
            // guard keeps at most one poll in flight at a time.
            sendRefreshQueryToServer();
        }

        return gtObject;
    }

    public GtObject getDetailsMetaInfo() throws Exception {
        // The result is also stored in the inherited meta field, so the edits below change that
        // shared object.
        meta = (GtObject) super.getDetailsMetaInfo();

        GtAttr configStatusAttr = GtPath.newInstance().selectFirstAttr(meta,
            "/display_desc/attribute_display/components/General/components/state");

        // The metadata is edited only when the General group has a "state" component; otherwise it
        // is returned unchanged.
        if (configStatusAttr != null) {

            // Name
            GtAttr nameAttr = GtPath.newInstance().selectFirstAttr(meta,
                "/display_desc/attribute_display/components/General/components/name");
            // When the state component exists, this expects a "name" component with at least one
            // value.
            GtAttrList nameAttrList = ((GtValue) nameAttr.getValueList().get(0)).getAttrListValue();
            // overwrite
            nameAttrList.removeAttr("icon_name");
            // add icon_reference_column
            GtAttr iconRefAttr = new GtAttr("icon_reference_column", new GtValue("state"));
            // The name column's own icon_name is replaced by an icon_reference_column that names
            // the state column.
            nameAttrList.add(iconRefAttr);

            // Any existing domain on the state column is removed first, so the list added below
            // replaces it instead of sitting beside it.
            GtAttrList attrList_configStatus = ((GtValue) configStatusAttr.getValueList().get(0)).getAttrListValue();

            // add domain value list
            attrList_configStatus.removeAttr("domain");
            GtAttr domainAttr = new GtAttr("domain");
            // There are six states in a fixed order, and the icon_domain list below is built to
            // match this list position by position.
            GtValue domainValue_pending = new GtValue("delete pending");
            domainAttr.addValue(domainValue_pending);
            GtValueList domainList = domainAttr.getValueList();
            domainList.add(new GtValue("update pending"));
            domainList.add(new GtValue("recover pending"));
            domainList.add(new GtValue("query pending"));
            domainList.add(new GtValue("Success"));
            domainList.add(new GtValue("Error"));
            // overwrite
            attrList_configStatus.add(domainAttr);

            // add icon_domain value list
            GtAttr iconDomainAttr = new GtAttr("icon_domain");
            GtValue iconDomainValue_pending = new GtValue("i_tree_vbainfo_16");
            // The pairing is by position: entry 0, "delete pending", gets the info icon; entries
            // 1–4 ("update pending", "recover pending", "query pending", "Success") get the plain
            // VBA icon; entry 5, "Error", gets the error icon. These are the same icons
            // getClosedIcon uses for the node.
            iconDomainAttr.addValue(iconDomainValue_pending);
            GtValueList iconDomainList = iconDomainAttr.getValueList();
            iconDomainList.add(new GtValue("i_tree_vba_16"));
            iconDomainList.add(new GtValue("i_tree_vba_16"));
            iconDomainList.add(new GtValue("i_tree_vba_16"));
            iconDomainList.add(new GtValue("i_tree_vba_16"));
            iconDomainList.add(new GtValue("i_tree_vbaerror_16"));
            // overwrite
            attrList_configStatus.add(iconDomainAttr);
        }

        return meta;
    }

    public String getClosedIcon() {
        // The flags come from the last getDetailsInstanceObject call, so the icon reflects the
        // rows as of that read.
        if (hasError) {
            return "i_tree_vbaerror_16";
        } else if (isStatePending) {
            return "i_tree_vbainfo_16";
        } else {
            return super.getClosedIcon();
        }
    }

    public void sendRefreshQueryToServer() {

        // Builds a poll request for this node's server and sends it asynchronously to
        // networker/resource_poll_async, with VBAMessageCallback handling the reply.
        GtObject gtMessage = new GtObject();
        GtAttr policyServerAttr = new GtAttr("server_name", new GtValue(getServer()));
        GtAttr policyIDAttr = new GtAttr("id", new GtValue(0));
        GtAttr policyWantedEmptyAttr = new GtAttr("want_empty_result", new GtValue(true));

        gtMessage.addAttr(policyServerAttr);
        gtMessage.addAttr(policyIDAttr);
        gtMessage.addAttr(policyWantedEmptyAttr);

        // filter on VBA servers in "delete pending" state
        GtAttr queryAttribute = new GtAttr("query_attributes");
        GtAttrList queryAttributeAttrList = new GtAttrList();
        GtAttr vbaTypeAttr = new GtAttr("type", new GtValue("NSR VBA Server"));
        // The query attributes narrow the poll to resources whose type is "NSR VBA Server" and
        // whose state is "delete pending".
        queryAttributeAttrList.add(vbaTypeAttr);
        GtAttr policyStateAttr = new GtAttr("state", new GtValue("delete pending"));
        queryAttributeAttrList.add(policyStateAttr);

        queryAttribute.addValue(new GtValue(queryAttributeAttrList));
        gtMessage.addAttr(queryAttribute);

        // add wanted attribute
        GtAttr wantedAttribute = new GtAttr("wanted_attributes");
        GtAttrList wantedAttributeAttrList = new GtAttrList();
        // Only the "name" attribute is listed in wanted_attributes.
        wantedAttributeAttrList.add(new GtAttr("name", 6));
        wantedAttribute.addValue(new GtValue(wantedAttributeAttrList));
        gtMessage.addAttr(wantedAttribute);

        // The message is built on every call, but it is sent only when no earlier poll is
        // outstanding. A call made while a poll is in flight returns here and sends nothing.
        if (refreshSent) {
            return;
        }
        // The flag is set before sending, so a call made while this send is under way sees the
        // guard.
        refreshSent = true;
        try {
            // On a send failure refreshSent is cleared, so a later details read can poll again.
            getServiceProvider().sendMessageAsync("networker/resource_poll_async",
                gtMessage, "networker/resource_poll_async", new VBAMessageCallback());
        } catch (Exception e) {
            // Clearing the guard here means the next details read that finds a pending row can
            // send a new poll.
            refreshSent = false;
        }
    }

    /**
     * Handles the async poll reply: response refreshes the details pane, the node and the tree
     * unless nodeDestroyed has run; finished lifts the refreshSent guard.
     */
    private class VBAMessageCallback implements ServiceProvider.GtMessageCallback {
        public void response(GtMessageResponse gtResponse) {
            if (!windowClosed) {
                // have to refresh the properties also if any
                refreshDetailsPane();
                // If action is done on the same node, which is selected in the
                // tree
                // Then we have to refresh the node.
                refresh();
                // Redrawing the tree lets the node icon pick up state changes made by the refresh.
                getSelectionManager().redrawTree();
            }
        }

        public void finished() {
            // Lifting the guard here allows a later details read that still sees "delete pending"
            // to send the next poll.
            refreshSent = false;
        }

    }

    public void nodeDestroyed() {
        // Only marks the node as destroyed, so later poll responses skip the refresh. It does not
        // stop a poll that is already in flight.
        windowClosed = true;
    }

    /**
     * Task-menu action at position 70/10 that opens the vSphere Web Client for the selected row's
     * vCenter host.
     */
    public static class LaunchVBAAction extends BasicAction {
        public LaunchVBAAction() {
            super(I18N.JI18N(97661, 
                "Launch vSphere Web Client"), 
                null, new NamedMenuLocation(
                        GwtMenuConstants.GTV_MENU_TASK, 70L, 10L), null, new MenuLocation(70L, 10L));
        }

        public void performAction(ActionEvent event) {
            VirtualizationNWVBANode node = (VirtualizationNWVBANode) getSelection();
            if (node != null) {
                // If identifySelectedResource returns false, the action does nothing.
                if (node.identifySelectedResource()) {
                    GtAttr vCenterNameAttr = node.getTableSelection(node.getTableName(),
                        "vCenter Host");
                    GtAttr vCenterWebClientAttr = node.getTableSelection(node.getTableName(),
                        "vCenter Web Client Host");
                    if ((vCenterWebClientAttr != null) && (vCenterWebClientAttr.getValueList() != null)
                            && (vCenterWebClientAttr.getValueList().size() > 0)) {
                        String vCenterWebClient = vCenterWebClientAttr.getValueList().getFirstValue().toString();
                        node.getServiceProvider().spawnApplicationWindow(null, null,
                            "https://" + vCenterWebClient + ":9443/vsphere-client/#");
                    } else if (vCenterNameAttr != null) {
                        String vCenterName = vCenterNameAttr.getValueList().getFirstValue().toString();
                        node.getServiceProvider().spawnApplicationWindow(null, null,
                            "https://" + vCenterName + ":9443/vsphere-client/#");
                    } else {
                        // This message is shown only when neither host column is present in the
                        // selection.
                        GwtDialog.messageDialog(node.getServiceProvider(), I18N.JI18N(97662, "vCenter Host Name is not specified."));
                    }
                }
            }
        }
    }

    /**
     * Task-menu action at position 70/20 that opens the configure utility on the host named in the
     * selected row's "name" column.
     */
    public static class LaunchVBAConfigureUtilityAction extends BasicAction {
        public LaunchVBAConfigureUtilityAction() {
            super(I18N.JI18N(98598, "Launch VBA Configure Utility"), null, new NamedMenuLocation(
                GwtMenuConstants.GTV_MENU_TASK, 70L, 20L), null, new MenuLocation(70L, 20L));
        }

        public void performAction(ActionEvent event) {
            VirtualizationNWVBANode node = (VirtualizationNWVBANode) getSelection();
            if (node != null) {
                if (node.identifySelectedResource()) {
                    GtAttr vbaNameAttr = node.getTableSelection(node.getTableName(),
                        "name");
                    if (vbaNameAttr != null) {
                        String vbaName = vbaNameAttr.getValueList().getFirstValue().toString();
                        node.getServiceProvider().spawnApplicationWindow(null, null,
                            "https://" + vbaName + ":8543/ebr-configure/");
                    } else {
                        GwtDialog.messageDialog(node.getServiceProvider(), I18N.JI18N(98599, "VBA name is not specified."));
                    }
                }
            }
        }
    }

    /**
     * Task-menu action at position 70/40 that fetches checkpoint backups for the selected VBA,
     * lets the user pick one in a dialog, and asks the server to recover it.
     */
    public static class StartVBARecoverForCheckPointsAction extends BasicAction {
        public StartVBARecoverForCheckPointsAction() {
            super(I18N.JI18N(106877, "Start VBA Recover for CheckPoints"), null, new NamedMenuLocation(
                GwtMenuConstants.GTV_MENU_TASK, 70L, 40L), null, new MenuLocation(70L, 40L));
        }

        public boolean hasEllipsis() {
            // Returns true because the action opens a dialog before doing its work.
            return true;
        }

        public void performAction(ActionEvent event) {
            VirtualizationNWVBANode node = (VirtualizationNWVBANode) getSelection();
            if (node != null) {
                if (node.identifySelectedResource()) {
                    GtAttr vbaNameAttr = node.getTableSelection(node.getTableName(),
                        "name");
                    if (vbaNameAttr != null) {
                        GtValue vba = vbaNameAttr.getValueList().getFirstValue();
                        // The request is tied to the service provider's current server, not to
                        // this node's server name.
                        GtValue currentServer = new GtValue(node.getServiceProvider().getCurrentServer());
                        GtObject gtObject = new GtObject();
                        gtObject.addAttr(new GtAttr("vba_name", vba));
                        gtObject.addAttr(new GtAttr("server_name", currentServer));

                        try {
                            // This is a synchronous call. Each object in the reply becomes one row
                            // of the dialog's checkpoints_table.
                            GtObjectList returnSendMessage = getServiceProvider().sendMessage(
                                "networker/get_vba_checkpoint_backups", gtObject,
                                "networker/get_vba_checkpoint_backups");
                            GwtDialog startVBARecoverForCheckPointsDlg = null;

                            GtObject checkPointsObject = new GtObject();
                            GtAttr checkPointsDataAttr = new GtAttr("checkpoints_table", 9);
                            GtValueList checkPointValueList = new GtValueList();

                            // When the reply is empty, the dialog opens with an empty table.
                            for (int i = 0; i < returnSendMessage.size(); i++) {
                                GtObject eachCP = (GtObject) returnSendMessage.get(i);
                                GtAttrList eachCPAttrList = eachCP.getAttrList();
                                checkPointValueList.add(new GtValue(eachCPAttrList));
                            }

                            checkPointsDataAttr.addValueList(checkPointValueList);
                            checkPointsObject.addAttr(checkPointsDataAttr);

                            try {
                                GtObject dialogMeta = Util.getGuiMetaObject(
                                    StartVBARecoverForCheckPointsAction.class, "/oily/nwadmin/meta",
                                    "nw_config_vba_checkpoints_dialog");
                                // The title shows the selected VBA's name in place of {0}.
                                Object[] arguments = { vba.getStringValue() };
                                String title = MessageFormat.format(I18N.JI18N(106878, "Start VBA Recover for CheckPoints - {0}"),
                                    arguments);

                                startVBARecoverForCheckPointsDlg = new GwtDialog(getServiceProvider(), title, true,
                                    null, GwtDialog.okcanButtons, GwtDialog.okcanButtons, null, GwtDialog.OK_BUTTON,
                                    null, dialogMeta, checkPointsObject);
                                startVBARecoverForCheckPointsDlg.show();
                            } catch (Exception e) {
                                // If building or showing the dialog fails, the error is shown
                                // and the action stops here.
                                GwtDialog.exceptionDialog(getServiceProvider(), e);
                                return;
                            }

                            GtObject data = startVBARecoverForCheckPointsDlg.getObject(null);

                            // Only the OK button continues; on Cancel, nothing is sent.
                            if (startVBARecoverForCheckPointsDlg.getResult().equals(GwtDialog.OK_BUTTON)) {
                                GtAttrList attrList = data.getAttrList();
                                GtAttr testAttr = attrList.getAttr("checkpoints_table");
                                GtAttr selection = startVBARecoverForCheckPointsDlg.getPanel().getSelection("checkpoints_table");

                                // If the user presses OK without selecting a row, nothing is sent.
                                if (selection != null) {
                                    GtValue selectedTableRow = selection.getValueList().getFirstValue();
                                    GtAttrList selectedAttrListRow = selectedTableRow.getAttrListValue();

                                    // Only the first selected row is used, and its saveset_name
                                    // goes into the recover request together with the server and
                                    // VBA names.
                                    GtValue selctedSaveSetValue = selectedAttrListRow.getSingleValueForAttr("saveset_name");

                                    gtObject = new GtObject();
                                    gtObject.addAttr(new GtAttr("server_name", currentServer));
                                    gtObject.addAttr(new GtAttr("vba_name", vba));
                                    gtObject.addAttr(new GtAttr("saveset_name", selctedSaveSetValue));

                                    // The reply is not read. A failure here goes to the outer
                                    // catch, which shows it in a dialog.
                                    getServiceProvider().sendMessage("networker/vba_recover", gtObject);
                                }
                            }

                        } catch (Exception e) {
                            // Catches failures from the checkpoint fetch and from the recover
                            // send. Failures while building the dialog are handled by the inner
                            // catch.
                            GwtDialog.exceptionDialog(node.getServiceProvider(), e);
                        }
                    } else {
                        // Uses the same message and key as the configure-utility action when the
                        // row has no "name" column.
                        GwtDialog.messageDialog(node.getServiceProvider(), I18N.JI18N(98599, "VBA name is not specified."));
                    }
                }
            }
        }
    }

    /**
     * Called from TableSelectionCallback with the selected rows; a null list means no row is
     * selected.
     */
    public void handleSelection(GtValueList selection) {
        // Enable all details actions
        enableDisableActionList(true, getDetailsActions());

        // If we weren't passed a selection when this was called, we got here
        // because they selected the VBA node but not a server node.
        // Disable the actions that need a selected VBA server.
        boolean isSelection = (selection != null);
        GtValue stateVal = null;
        if (!isSelection) {
            BasicAction actions[] = {
                getRootNode().getDetailsActionForNode(getClass(), RapResourcePropertiesAction.class),
                getRootNode().getDetailsActionForNode(getClass(), LaunchVBAAction.class),
                getRootNode().getDetailsActionForNode(getClass(), LaunchVBAConfigureUtilityAction.class),
                getRootNode().getDetailsActionForNode(getClass(), StartVBARecoverForCheckPointsAction.class) };
            // All details actions are enabled first and then these four are disabled, so the
            // refresh action stays enabled with no selection.
            enableDisableActionList(false, actions);
        }
    }

    /**
     * selection callback
     */
    public class TableSelectionCallback extends NavigationNode.DefaultTableGtAction {
        public TableSelectionCallback() {
            super(VirtualizationNWVBANode.this);
        }

        /**
         * Only "selectionChanged" is handled here; any other command goes to the default table
         * action.
         */
        public void gtActionPerformed(GtActionEvent e) {
            VirtualizationNWVBANode node = VirtualizationNWVBANode.this;
            String command = e.getCommand();

            // If getCommand returned null, this line would throw, because the comparison is called
            // on the command itself.
            if (command.equals("selectionChanged")) {
                node.handleSelection(e.getValueList());
            } else {
                super.gtActionPerformed(e);
            }
        }
    }

    GtAttr getSelectedAttr() {
        // Returns the first entry of the inherited attrNameSelected array, or null when the array
        // or that entry is null.
        if ((attrNameSelected != null) && (attrNameSelected[0] != null)) {
            return attrNameSelected[0];
        } else {
            return null;
        }
    }
}
