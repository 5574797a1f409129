/*
 * Checks a selected client's snapshot configuration through its remote agent and shows the agent's
 * verdict in a dialog. setEnabled stores the selected node, the client's attributes and its
 * "application information" attribute, and performAction later uses all three, so the action must
 * be enabled on a selection before it runs. performAction first checks that the client's remote
 * agent offers Snapshot Management with a Filesystem backup type and asks the user to confirm. It
 * then opens a remote agent connection and builds a "powersnap check mirrors" message from the
 * application information, lockbox secrets, the save set and the highest snapshot retention across
 * the client's groups. It sends the message and shows the returned reason string; the connection
 * held in conn is closed in the finally block.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.remote.RemoteAgentUtil;
import COM.ralvarex.rpc.nulong_t;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * A menu, toolbar and popup action whose enablement depends on the current selection and whose
 * performAction runs the snapshot check for that selection.
 */
public class CheckSnapshotConfig extends BasicAction {
    /**
     * Passed as the last argument to openRemoteAgentConnection to pick the remote agent that the
     * check message is sent to.
     */
    private static final String FS_REMOTE_AGENT = "nsrfsra";
    /**
     * Set by setEnabled and used later by performAction and lockboxRetrieveSecret for queries and
     * messages, so both rely on the action having been enabled first.
     */
    ConfigNWClientNode node = null;
    private nulong_t conn = null;
    /**
     * Starts as an empty list and is replaced in setEnabled by the attributes of the first
     * selected resource.
     */
    private GtAttrList client = new GtAttrList();
    private GtAttr applInfo = new GtAttr();

    public CheckSnapshotConfig(String name,
                                      String iconRootName,
                                      NamedMenuLocation menuLocation,
                                      ToolBarLocation toolBarLocation,
                                      MenuLocation popupMenuLocation) {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    /**
     * The action is only enabled for a single selected client that has a backup type and
     * an NSR_SNAP_TYPE entry in its application information.
     */
    public void setEnabled(boolean enabled) {
        // Only the enabling path inspects the selection; a request to disable goes straight to the
        // superclass.
        if (enabled) {
            try {
                // If the selection is not a ConfigNWClientNode, the cast throws and the catch
                // below disables the action.
                node = (ConfigNWClientNode) getSelection();
                node.identifySelectedResource();
                GtAttrList[] selected = node.getSelectedResourceAttributes();
                // client and applInfo are assigned before the multi-selection test, so with
                // several selections they still hold the first resource even though the action
                // ends up disabled.
                client = selected[0];
                applInfo = client.getAttr("application information");
                // The NSR_SNAP_TYPE test runs on the string form of the whole value list, so it
                // matches the name anywhere in any entry, for example "NSR_SNAP_TYPE=emcclar".
                if (selected.length > 1 || client.getSingleValueForAttr(
                                         "backup type") == null ||
                                         client.getSingleValueForAttr(
                                         "application information") == null
                                         || !applInfo.getValueList().toString().
                                         contains("NSR_SNAP_TYPE")) {
                    enabled = false;
                }
            } catch (Exception ex) {
                Debug.println(ex);
                enabled = false;
            }
        }
        super.setEnabled(enabled);
    }

    /**
     * Get the value of an application information attribute of the form NAME=VALUE from the
     * client's "application information" client attribute.  Returns the VALUE portion as
     * a string, or null if no such attribute is found.
     */
    private String getApplInfoValueString(GtAttr appl_info, String attrName) {
        if (appl_info == null) {
            return null;
        }
        GtValueList vl = appl_info.getValueList();
        if (vl != null && vl.size() != 0) {
            for (GtValue val : vl) {
                String attr_s = val.toString();
                // Matching is by substring, and the first matching entry decides the result even
                // when it yields null. For example, looking up "NSR_SNAP_TYPE" in
                // ["NSR_DATA_MOVER=host1", "NSR_SNAP_TYPE=emcrp"] skips the first entry and
                // returns "emcrp".
                if (attr_s.contains(attrName)) {
                    int equalsign = attr_s.lastIndexOf("=");

                    // The value is taken after the last '=', so an entry with several '=' signs
                    // yields only the text after the final one. An entry with no '=' returns
                    // null, as does "NAME=".
                    if (equalsign > 0 && attr_s.length() > equalsign + 1) {
                        return attr_s.substring(equalsign + 1);
                    }
                    else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Attaches the same attribute list as both the client_encr and server_encr meta attributes and
     * returns the same message object it was given.
     */
    private GtObject setEncrAttr(GtObject msg, GtAttrList encryptedAttrList) {
        GtAttr clntEncrAttr = new GtAttr("client_encr", 9);
        clntEncrAttr.addValue(new GtValue(encryptedAttrList));
        msg.addMetaAttr(clntEncrAttr);

        GtAttr serverEncrAttr = new GtAttr("server_encr", 9);
        serverEncrAttr.addValue(new GtValue(encryptedAttrList));
        msg.addMetaAttr(serverEncrAttr);

        return msg;
    }

    /**
     * Asks the server's lockbox for a named secret belonging to clientName. The reply's
     * lockbox_secret_value is returned from the first result object, or null when nothing comes
     * back.
     */
    private GtValue lockboxRetrieveSecret(String clientName, String name)
        throws Exception {
        GtObject msg = new GtObject();
        msg.addAttr(new GtAttr ("nsrserverhost", new GtValue(node.getServer())));
        msg.addAttr(new GtAttr ("client_name", new GtValue(clientName)));
        msg.addAttr(new GtAttr ("lockbox_secret_name", new GtValue(name)));

        msg.addAttr(new GtAttr ("canonical_notused", new GtValue("TRUE")));

        // Marks both the secret name and the returned secret value for encryption via setEncrAttr.
        GtAttrList encryptedAttrList = new GtAttrList();
        encryptedAttrList.add(new GtAttr("lockbox_secret_name", 6));
        encryptedAttrList.add(new GtAttr("lockbox_secret_value", 6));

        // set encr flag
        setEncrAttr(msg, encryptedAttrList);

        GtObjectList res = node.getServiceProvider().sendMessage("networker/lockbox_retrieve_secret",
                msg, "networker/lockbox_retrieve_secret" );

        if (res != null && res.size() > 0) {
            return ((GtObject)res.get(0)).getAttrList().getSingleValueForAttr(
                    "lockbox_secret_value");
        }
        return null;
    }

    /**
     * Runs the check end to end: it validates the agent, confirms with the user, builds the
     * message, computes the retention, sends the message and shows the reply. Every failure is
     * reported through an exception dialog.
     */
    public void performAction(ActionEvent e) {
        String raHostName = "";
        try {
            // Any other action command does nothing; the finally block still runs with conn null.
            if (e.getActionCommand().equals(NetWorkerConstants.GTV_CHECK_SNAPSHOT_CONFIGURATION_ACTION)) {
                raHostName = client.getSingleValueForAttr("name").getStringValue();
                GtAttrList showList = new GtAttrList();
                // showList limits which attributes the query returns; it and queryAttrs are
                // cleared and reused for the group and policy queries below.
                showList.addAttr(new GtAttr("name", new GtValue("string")));
                showList.addAttr(new GtAttr("backup type", new GtValue("string")));
                showList.addAttr(new GtAttr("features", new GtValue("string")));

                GtAttrList queryAttrs = new GtAttrList();
                queryAttrs.addAttr(new GtAttr("features", new GtValue("Snapshot Management")));
                
                //Query the remote agent resource for the snapshot management feature
                GtObjectList res = node.performRapQuery(client.getSingleValueForAttr("name").getStringValue(), "390113",
                        "1", "NSR remote agent", queryAttrs, "networker/query_resources", showList);
                
                // An empty answer, or a first resource whose backup type is not Filesystem, ends
                // the action with a "does not support" message before any connection is opened.
                if (res == null || res.size() == 0 || !((GtObject) res.elementAt(0)).
                        getAttrList().getSingleValueForAttr("backup type").
                        getStringValue().equals("Filesystem")) {
                    Object[] arguments = new Object[]{raHostName, NetWorkerConstants.GTV_CHECK_SNAPSHOT_CONFIGURATION_ACTION};
                    String errMsg = GstMessageFormat.format(I18N.JI18N(101199, "{0} does not support {1}"), arguments);
                    GwtDialog.exceptionDialog(getServiceProvider(), errMsg);
                    return;
                }

                //First, lets popup a confirmation dialog

                Object[] arguments = new Object[] {raHostName};

                StringBuilder confirmMsg = new StringBuilder();
                confirmMsg.append(GstMessageFormat.format(I18N.JI18N(102215,
                                        "Checking the snapshot configuration for the client on host [{0}] may take several minutes.\n")
                                , arguments));
                confirmMsg.append(I18N.JI18N(102218, "Any issues found may require changes on the storage array and not necessarily in the client resource.\n\n"));
                confirmMsg.append(I18N.JI18N(102217, "Are you sure you want to continue?"));

                if (!GwtDialog.questionDialog(getServiceProvider(), confirmMsg.toString()).equals(GwtDialog.YES_BUTTON)) {
                    return;
                }

                // The connection is opened only after the user confirms. Its auth server name is
                // derived from the current server and the client host.
                conn = RemoteAgentUtil.openRemoteAgentConnection( getServiceProvider(),
                    RemoteAgentUtil.getAuthServerName(getServiceProvider(), getServiceProvider().getCurrentServer(), raHostName),
                    null, null, raHostName, FS_REMOTE_AGENT);

                // scmType is null when the NSR_SNAP_TYPE entry has no value, and it is still added
                // below as scm-type.
                String scmType = getApplInfoValueString(this.applInfo, "NSR_SNAP_TYPE");
                GtObject message = new GtObject();
                message.addAttr(new GtAttr("message type", new GtValue("powersnap check mirrors")));
                message.addAttr(new GtAttr("nsr_server", new GtValue(getServiceProvider().getCurrentServer())));
                message.addAttr(new GtAttr("connection", new GtValue(conn)));

                String dataMover = getApplInfoValueString(this.applInfo, "NSR_DATA_MOVER");
                if (dataMover != null) {
                    message.addAttr(new GtAttr("datamover", new GtValue(dataMover)));
                }

                message.addAttr(new GtAttr("scm-type", new GtValue(scmType)));

                String mirrorType = null;
                String clar_rp_hostname = null;
                // Each snapshot type reads its own keys: emcrp uses NSR_SNAP_TECH,
                // RP_APPLIANCE_NAME and lockbox credentials; emcclar uses EMCCLAR_SNAP_SUBTYPE and
                // FRAME_IP; symm-dmx uses SYMM_SNAP_TECH. Other types add neither a mirror type
                // nor a host.
                if (scmType != null) {
                    if (scmType.equalsIgnoreCase("emcrp")) {
                        mirrorType = getApplInfoValueString(this.applInfo, "NSR_SNAP_TECH");
                        clar_rp_hostname =  getApplInfoValueString(this.applInfo, "RP_APPLIANCE_NAME");
                        String lockboxname = client.getSingleValueForAttr(
                                "name").getStringValue();
                        // Secret names embed the appliance name; for an appliance "rp1" they are
                        // "RP_APPLIANCE_NAME_rp1_username" and "RP_APPLIANCE_NAME_rp1_password".
                        GtValue username = lockboxRetrieveSecret(lockboxname, "RP_APPLIANCE_NAME_"+clar_rp_hostname+"_username");
                        GtValue password = lockboxRetrieveSecret(lockboxname, "RP_APPLIANCE_NAME_"+clar_rp_hostname+"_password");
                        message.addAttr(new GtAttr("username", username));
                        message.addAttr(new GtAttr("password", password));
                        // Only the password attribute is flagged for encryption in the outgoing
                        // message.
                        GtAttr pswdMetaAttr = new GtAttr("password", 6);
                        message = setEncrAttr(message, new GtAttrList(pswdMetaAttr));
                    } else if (scmType.equalsIgnoreCase("emcclar")) {
                        mirrorType = getApplInfoValueString(this.applInfo, "EMCCLAR_SNAP_SUBTYPE");
                        clar_rp_hostname =  getApplInfoValueString(this.applInfo, "FRAME_IP");
                    }
                    else if (scmType.equalsIgnoreCase("symm-dmx"))
                    {
                        mirrorType = getApplInfoValueString(this.applInfo, "SYMM_SNAP_TECH");
                    }

                }
                if (clar_rp_hostname != null) {
                    message.addAttr(new GtAttr("clar rp hostname", new GtValue(clar_rp_hostname)));
                }
                if (mirrorType != null) {
                    message.addAttr(new GtAttr("mirror type", new GtValue(mirrorType)));
                }

                // The client's save set attribute is copied into the message as is.
                message.addAttr(client.getAttr("save set"));

                //Retrieve the group(s) the client belongs to
                GtValueList vl = client.getAttr("group").getValueList();

                // Stays 0 if the client has no groups or no group resolves to a snapshot policy
                // with a retention.
                int snapshotsToRetain = 0;

                if (vl != null && vl.size() > 0) {
                    //we need to retrieve the snapshot policy for each group the client is associated with.
                    //Calculate the highest number of retentions.

                    for (int i = 0; i < vl.size(); i++) {

                        String grpName = vl.valueAt(i).getStringValue();

                        // res, showList and queryAttrs are overwritten on each pass, so only the
                        // current group's results are in use.
                        showList.removeAllElements();
                        showList.addAttr(new GtAttr(
                                "Snapshot Policy",
                                new GtValue("string")));

                        queryAttrs.removeAllElements();
                        queryAttrs.addAttr(
                                new GtAttr("name", new GtValue(grpName)));
                        // Each group is looked up by name to find its Snapshot Policy, and that
                        // policy is then looked up for its Retain Snapshots value.
                        res = node.performRapQuery(
                                "NSR group", queryAttrs,
                                "networker/query_resources", showList);
                        if (res != null && res.size() > 0) {
                            String snapshotPolicy =
                                    ((GtObject) res.elementAt(0)).getAttrList().
                                    getSingleValueForAttr(
                                    "Snapshot Policy").
                                    getStringValue();
                            if (snapshotPolicy != null) {
                                showList.removeAllElements();
                                showList.addAttr(new GtAttr("Retain Snapshots", new GtValue("string")));

                                queryAttrs.removeAllElements();
                                queryAttrs.addAttr(new GtAttr("name", new GtValue(snapshotPolicy)));
                                res = node.performRapQuery("NSR Snapshot Policy", queryAttrs, "networker/query_resources", showList);
                                if (res != null && res.size() > 0) {
                                    String snaps = ((GtObject) res.elementAt(0)).getAttrList().
                                            getSingleValueForAttr(
                                            "Retain Snapshots").
                                            getStringValue();
                                    // Keeps the maximum: groups whose policies retain 3 and 5
                                    // snapshots send 5. A non-numeric value makes parseInt throw,
                                    // which goes to the exception dialog.
                                    if (snaps != null && Integer.parseInt(snaps) >
                                                         snapshotsToRetain) {
                                        snapshotsToRetain = Integer.parseInt(snaps);
                                    }
                                }
                            }
                        }
                    }
                }

                message.addAttr(new GtAttr("Retain Snapshots", new GtValue(snapshotsToRetain)));

                Vector<String> types = new Vector<String>();
                // Asks the send call to return the "Reason string" attribute of the agent's reply.
                types.addElement("Reason string");

                res = getServiceProvider().sendMessage("networker/remote_agent_sendmsg", message, types);
                String validate = null;

                if (!res.isEmpty()) {
                    validate = res.objectAt(0).getAttrList().getSingleValueForAttr("Reason string").toString();
                    if ((null != validate) && !validate.isEmpty()) {
                        // A reply containing the success text is replaced by its localized form;
                        // any other reason is shown verbatim as information.
                        if (validate.contains("Configuration validated successfully")) {
                            validate = I18N.JI18N(
                                    102535, "Configuration validated successfully");
                        }
                        GwtDialog dialog = new GwtDialog(getServiceProvider(), I18N.JI18N(3112, "Information"), true, validate);
                        dialog.show();
                    } else {
                        // A reply with an empty reason string is reported as an incorrect result
                        // from the agent.
                        GwtDialog dialog = new GwtDialog(getServiceProvider(), I18N.JI18N(2902, "Error"), true, I18N.JI18N(102536, "The remote agent process returned an incorrect result. Check the remote agent logs."));
                        dialog.show();
                    }
                } else {
                    // No reply object at all means the configuration could not be validated.
                    GwtDialog dialog = new GwtDialog(getServiceProvider(), I18N.JI18N(2902, "Error"), true, I18N.JI18N(102537, "Could not validate the snapshot configuration."));
                    dialog.show();
                }
            }
        } catch (Exception ex) {
            // Any exception from the queries, lockbox, connection or send is shown to the user and
            // not rethrown.
            GwtDialog.exceptionDialog(getServiceProvider(), ex);
        } finally {
            if (conn != null) {
                // Runs on every exit path once a connection was opened, including the early return
                // on a declined confirmation (conn is still null then) and any exception. conn is
                // a field and is reset after closing, so a later invocation does not close the
                // earlier handle again.
                RemoteAgentUtil.closeRemoveAgentConnectionConnection(getServiceProvider(), conn);
                conn = null;
            }
        }
    }
}
