package COM.ralvarex.networkerold.config;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigNWVirtualizationNode extends NetWorkerResourceNode {
    /**
     * Passed to addPolicyVbaToEnvironment for each client refreshed after an Add Policy-VBA
     * request.
     */
    public GtAttrList environment;

    /**
     * Base level for map nodes. Policy nodes built here use object_type a followed by currLevel +
     * 1.
     */
    private int currLevel = 1;
    /**
     * Attribute names passed with DISPLAY_INFO_STR to getMoreInfo when building more_info for the
     * policy and VBA map nodes.
     */
    static final List<String> DISPLAY_INFO = Arrays.asList("name", "host-name", "uuid", "type",
            "node_object_subtype", "os-name", "path",
            "last backup", "power-state", "state", "status",
            "connection-state", "moref-id", "vm-morefid",
            "version", "policy", "vba",
            "protected_containers", "cluster-host", "virtualcenter");

    /**
     * Action behind Add Policy-VBA. It lets the user pick vCenter, subtype, policy and VBA, then
     * sends networker/update_policy_association for the clients of that vCenter and subtype.
     */
    public static class AddPolicyAction extends BasicAction implements GtActionListener {
        private List<GtAttrList> vl;
        private Map<String, GtValueList> policyVBAsMap;
        /**
         * Shared by the dialog builder, the selection callback and the result handling. It is
         * later reassigned to the report dialog.
         */
        private GwtDialog dialog;

        /**
         * vl is used only for the title. vCenterMap maps a vCenter name to a subtype name to a map
         * whose policies entry lists the policies and whose client_list entry lists the clients.
         * policyVBAsMap maps a policy name to its VBAs.
         */
        @SuppressWarnings("unchecked")
        private void showAddPolicyDialog(final ConfigNWVirtualizationNode vNode, List<GtAttrList> vl,
                                         Map<String, GtValueList> policyVBAsMap, Map<String, Map<String, Map<String, GtValueList>>> vCenterMap) {
            Object[] vCenterKeys = vCenterMap.keySet().toArray();

            GtValueList vCenterValueList = new GtValueList();
            GtValueList subTypeValueList = new GtValueList();
            GtValueList policiesValueList = new GtValueList();
            GtValueList vbaValueList = new GtValueList();
            int vCenterMapSize = vCenterMap.size();
            int subTypeMapSize = 0;
            for (int i = 0; i < vCenterKeys.length; i++) {
                String key = (String) vCenterKeys[i];
                vCenterValueList.add(new GtValue(key));
                // All vCenter names are listed, but only the first vCenter's subtypes (in
                // vCenterMap key order) and only the first subtype's policies. The callback
                // rebuilds the lower lists when a selection changes.
                if (i == 0) {
                    Map subTypeMap = vCenterMap.get(key);
                    if (null != subTypeMap) {
                        Object[] subtypeKeys = subTypeMap.keySet().toArray();
                        if (vCenterMapSize == 1)
                            subTypeMapSize = subTypeMap.size();
                        for (int j = 0; j < subtypeKeys.length; j++) {
                            String subTypeKey = (String) subtypeKeys[j];
                            subTypeValueList.add(new GtValue(subTypeKey));
                            if (j == 0) {
                                Map eachSubType = (Map) subTypeMap.get(subTypeKey);
                                GtValueList policies = (GtValueList) eachSubType.get("policies");
                                for (int k = 0; k < policies.size(); k++) {
                                    GtValue policy = (GtValue) policies.get(k);
                                    // A policy already listed is not added twice.
                                    if (!(policiesValueList.contains(policy))) {
                                        policiesValueList.add(policy);
                                    }
                                    // The VBA list first offered is the one for the first policy
                                    // of that subtype.
                                    if (k == 0)
                                        vbaValueList = policyVBAsMap.get(policy.getStringValue());
                                }
                            }
                        }
                    }
                }
            }
            // With no vCenter, no subtype count, no policy or no VBA to offer, a message is shown
            // and the method returns before building the dialog.
            if (vCenterMapSize == 0 || subTypeMapSize == 0 || policiesValueList.size() == 0 ||
                    vbaValueList.size() == 0) {
                try {
                    GwtDialog.messageDialog(vNode.getServiceProvider(), I18N.JI18N(137099, "There are no Policies available."));
                    return;
                } catch (Exception e) {
                    GwtDialog.messageDialog(null, e.getLocalizedMessage());
                }
            }

            GtAttrList clist = new GtAttrList();
            GtObject dlgMeta = new GtObject();
            GtAttrList display = new GtAttrList();
            GtAttrList compList = new GtAttrList();

            // The combo keys vCenter, subtype, policy and vba must match the names the callback
            // and the OK handling read back with getAttr and setSelection.
            String vCenterStr = "vCenter";
            GtValueList vlInsets = new GtValueList();
            GtAttrList vCenterCombo = new GtAttrList();
            vCenterCombo.addAttr(new GtAttr("xPos", new GtValue(0)));
            vCenterCombo.addAttr(new GtAttr("yPos", new GtValue(1)));
            vCenterCombo.addAttr(new GtAttr("display_name", new GtValue(I18N.JI18N(83176, "vCenter"))));
            vCenterCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
            GtAttr vCenterDomainAttr = new GtAttr("domain");
            final GtAttr subTypeDomainAttr = new GtAttr("domain");

            vCenterDomainAttr.addValueList(vCenterValueList);
            subTypeDomainAttr.addValueList(subTypeValueList);
            vCenterCombo.addAttr(vCenterDomainAttr);
            GtAttr vCenterComboInsets = new GtAttr("insets");
            vlInsets = new GtValueList();
            vlInsets.addValue(new GtValue(12));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vCenterComboInsets.addValueList(vlInsets);
            vCenterCombo.addAttr(vCenterComboInsets);
            clist.addAttr(new GtAttr("vCenter", new GtValue(vCenterCombo)));

            String subTypeStr = "subtype";
            GtAttrList subTypeCombo = new GtAttrList();
            subTypeCombo.addAttr(new GtAttr("xPos", new GtValue(0)));
            subTypeCombo.addAttr(new GtAttr("yPos", new GtValue(2)));
            subTypeCombo.addAttr(new GtAttr("display_name", new GtValue(I18N.JI18N(122628, "Subtype"))));
            subTypeCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
            subTypeCombo.addAttr(subTypeDomainAttr);
            GtAttr subTypeInsets = new GtAttr("insets");
            vlInsets = new GtValueList();
            vlInsets.addValue(new GtValue(12));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            subTypeInsets.addValueList(vlInsets);
            subTypeCombo.addAttr(subTypeInsets);
            clist.addAttr(new GtAttr("subtype", new GtValue(subTypeCombo)));

            String policyStr = I18N.JI18N(16706, "Policy");
            vlInsets = new GtValueList();
            GtAttrList policyCombo = new GtAttrList();
            policyCombo.addAttr(new GtAttr("xPos", new GtValue(0)));
            policyCombo.addAttr(new GtAttr("yPos", new GtValue(3)));
            policyCombo.addAttr(new GtAttr("display_name", new GtValue(policyStr)));
            policyCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
            GtAttr policyDomainAttr = new GtAttr("domain");
            policyDomainAttr.addValueList(policiesValueList);
            policyCombo.addAttr(policyDomainAttr);
            GtAttr policiesInsets = new GtAttr("insets");
            vlInsets = new GtValueList();
            vlInsets.addValue(new GtValue(12));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            policiesInsets.addValueList(vlInsets);
            policyCombo.addAttr(policiesInsets);
            clist.addAttr(new GtAttr("policy", new GtValue(policyCombo)));

            String vbaStr = I18N.JI18N(98102, "VBA");
            vlInsets = new GtValueList();
            GtAttrList vbasCombo = new GtAttrList();
            vbasCombo.addAttr(new GtAttr("xPos", new GtValue(0)));
            vbasCombo.addAttr(new GtAttr("yPos", new GtValue(4)));
            policyCombo.addAttr(new GtAttr("display_name", new GtValue(vbaStr)));
            vbasCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
            vbasCombo.addAttr(new GtAttr("name", new GtValue("vba")));
            GtAttr vbasDomainAttr = new GtAttr("domain");
            vbasDomainAttr.addValueList(vbaValueList);
            vbasCombo.addAttr(new GtAttr("display_name", new GtValue(vbaStr)));
            vbasCombo.addAttr(vbasDomainAttr);
            GtAttr vbasInsets = new GtAttr("insets");
            vlInsets = new GtValueList();
            vlInsets.addValue(new GtValue(12));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vbasInsets.addValueList(vlInsets);
            vbasCombo.addAttr(vbasInsets);
            clist.addAttr(new GtAttr("vba", new GtValue(vbasCombo)));


            // The header label sits above the four combos, which take yPos 1 to 4. With one client
            // it names that client. Otherwise, including an empty vl, the title ends in Multiple
            // Clients, e.g. Add Policy-VBA - Multiple Clients.
            GtAttrList list = new GtAttrList();
            list.addAttr(new GtAttr("xPos", new GtValue(0)));
            list.addAttr(new GtAttr("yPos", new GtValue(0)));
            list.addAttr(new GtAttr("ornament", new GtValue("Comment")));
            String nodeName = null;
            if (vl.size() == 1) {
                nodeName = vl.get(0).getSingleValueForAttr("name").getStringValue();
            } else {
                nodeName = "Multiple Clients";
            }

            list.addAttr(new GtAttr("text", new GtValue(I18N.JI18N(106172, "Add Policy-VBA") + " - " + nodeName)));
            clist.addAttr(new GtAttr("label", new GtValue(list)));


            // The nesting the panel reads is display_desc, then attribute_display, then components
            // holding the combos and the label.
            compList.addAttr(new GtAttr("components", new GtValue(clist)));
            display.addAttr(new GtAttr("attribute_display", new GtValue(compList)));
            dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));

            BasicGtAction vCenterCallBack = new BasicGtAction("vCenter", "vCenter") {
                @Override
                public void gtActionPerformed(GtActionEvent e) {
                    // Only selectionChanged events are handled. A change cascades downwards:
                    // vCenter rebuilds subtype, policy and VBA; subtype rebuilds policy and VBA;
                    // policy rebuilds VBA.
                    if (e.getCommand().equals("selectionChanged")) {
                        String name = e.getName();

                        // New domain attributes are made for each event, so each list holds only
                        // the choices for the new selection.
                        GtAttr subTypeDisplayDomainAttr = new GtAttr("display_domain", 6);
                        GtAttr subTypeDomainAttr = new GtAttr("domain", 6);
                        GtAttr policyDisplayDomainAttr = new GtAttr("display_domain", 6);
                        GtAttr policyDomainAttr = new GtAttr("domain", 6);
                        GtAttr vbaDisplayDomainAttr = new GtAttr("display_domain", 6);
                        GtAttr vbaDomainAttr = new GtAttr("domain", 6);
                        // Current selections are read before any domain is rebuilt. Each one is
                        // kept when it is still among the new choices; otherwise it falls back to
                        // the first choice.
                        GtAttr selectedSubTypeAttr = dialog.getPanel().getAttr("subtype");
                        GtValue selectedSubTypeValue = GtAttr.firstValue(selectedSubTypeAttr);
                        GtAttr selectedPolicyAttr = dialog.getPanel().getAttr("policy");
                        GtValue selectedPolicyValue = GtAttr.firstValue(selectedPolicyAttr);
                        GtAttr selectedVBAAttr = dialog.getPanel().getAttr("vba");
                        GtValue selectedVBAValue = GtAttr.firstValue(selectedVBAAttr);
                        if (name.equals("vCenter")) {
                            Object data = e.getData();
                            Map subTypeMap = vCenterMap.get(data);
                            if (subTypeMap != null) {
                                Object[] subTypeKeys = subTypeMap.keySet().toArray();
                                boolean available = false;
                                for (int i = 0; i < subTypeKeys.length; i++) {
                                    GtValue subTypeValue = new GtValue((String) subTypeKeys[i]);
                                    subTypeDisplayDomainAttr.addValue(subTypeValue);
                                    subTypeDomainAttr.addValue(subTypeValue);
                                    if (selectedSubTypeValue.equals(subTypeValue))
                                        available = true;
                                }
                                // The old subtype is absent under the new vCenter, so the first
                                // subtype in key order becomes the selection. Policy and VBA below
                                // follow the same rule.
                                if (!available) {
                                    selectedSubTypeValue = new GtValue((String) subTypeKeys[0]);
                                    selectedSubTypeAttr.getValueList().removeAllElements();
                                    selectedSubTypeAttr.addValue(selectedSubTypeValue);
                                }
                                Map map = (Map) subTypeMap.get(selectedSubTypeValue.getStringValue());

                                GtValueList policies = (GtValueList) map.get("policies");
                                if (!policies.contains(selectedPolicyValue)) {
                                    selectedPolicyValue = (GtValue) policies.get(0);
                                    selectedPolicyAttr.getValueList().removeAllElements();
                                    selectedPolicyAttr.addValue(selectedPolicyValue);
                                }
                                policyDisplayDomainAttr.addValueList(policies);
                                policyDomainAttr.addValueList(policies);
                                GtValueList vbas = policyVBAsMap.get(selectedPolicyValue);
                                if (!vbas.contains(selectedVBAValue)) {
                                    selectedVBAValue = (GtValue) vbas.get(0);
                                    selectedVBAAttr.getValueList().removeAllElements();
                                    selectedVBAAttr.addValue(selectedVBAValue);
                                }
                                vbaDisplayDomainAttr.addValueList(vbas);
                                vbaDomainAttr.addValueList(vbas);
                            } else {
                                // A vCenter with no entry in vCenterMap gets one placeholder
                                // choice in each lower combo, shown as a blank and valued None.
                                subTypeDisplayDomainAttr.addValue(new GtValue(" "));
                                subTypeDomainAttr.addValue(new GtValue("None"));
                                policyDisplayDomainAttr.addValue(new GtValue(" "));
                                policyDomainAttr.addValue(new GtValue("None"));
                                vbaDisplayDomainAttr.addValue(new GtValue(" "));
                                vbaDomainAttr.addValue(new GtValue("None"));
                            }
                            GtAttrList al = new GtAttrList();
                            al.addAttr(subTypeDisplayDomainAttr);
                            al.addAttr(subTypeDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("subtype", new GtValue(al)));

                            al = new GtAttrList();
                            al.addAttr(policyDisplayDomainAttr);
                            al.addAttr(policyDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("policy", new GtValue(al)));

                            al = new GtAttrList();
                            al.addAttr(vbaDisplayDomainAttr);
                            al.addAttr(vbaDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("vba", new GtValue(al)));
                            // Selections are pushed back after the new domains, so the panel shows
                            // the kept or replaced values against the new choices.
                            dialog.getPanel().setSelection("subtype", selectedSubTypeAttr);
                            dialog.getPanel().setSelection("policy", selectedPolicyAttr);
                            dialog.getPanel().setSelection("vba", selectedVBAAttr);
                        } else if (name.equals("subtype")) {
                            // The new subtype is the panel selection read above, not the event
                            // data. The vCenter is read from the panel as well.
                            GtAttr selectedVCenterAttr = dialog.getPanel().getAttr("vCenter");
                            GtValue selectedVCenterValue = GtAttr.firstValue(selectedVCenterAttr);
                            e.getData();
                            Map subTypeMap = vCenterMap.get(selectedVCenterValue.getStringValue());
                            Map map = (Map) subTypeMap.get(selectedSubTypeValue.getStringValue());
                            GtValueList policies = (GtValueList) map.get("policies");
                            if (policies != null) {
                                if (!policies.contains(selectedPolicyValue)) {
                                    selectedPolicyValue = (GtValue) policies.get(0);
                                    selectedPolicyAttr.getValueList().removeAllElements();
                                    selectedPolicyAttr.addValue(selectedPolicyValue);
                                }
                                policyDisplayDomainAttr.addValueList(policies);
                                policyDomainAttr.addValueList(policies);
                                GtValueList vbas = policyVBAsMap.get(selectedPolicyValue);
                                if (!vbas.contains(selectedVBAValue)) {
                                    selectedVBAValue = (GtValue) vbas.get(0);
                                    selectedVBAAttr.getValueList().removeAllElements();
                                    selectedVBAAttr.addValue(selectedVBAValue);
                                }
                                vbaDisplayDomainAttr.addValueList(vbas);
                                vbaDomainAttr.addValueList(vbas);
                            } else {
                                policyDisplayDomainAttr.addValue(new GtValue(" "));
                                policyDomainAttr.addValue(new GtValue("None"));
                                vbaDisplayDomainAttr.addValue(new GtValue(" "));
                                vbaDomainAttr.addValue(new GtValue("None"));
                            }
                            GtAttrList al = new GtAttrList();
                            al.addAttr(policyDisplayDomainAttr);
                            al.addAttr(policyDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("policy", new GtValue(al)));

                            al = new GtAttrList();
                            al.addAttr(vbaDisplayDomainAttr);
                            al.addAttr(vbaDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("vba", new GtValue(al)));
                            dialog.getPanel().setSelection("subtype", selectedSubTypeAttr);
                            dialog.getPanel().setSelection("policy", selectedPolicyAttr);
                            dialog.getPanel().setSelection("vba", selectedVBAAttr);
                        } else if (name.equals("policy")) {
                            // Here the newly chosen policy is taken from the event data.
                            Object data = e.getData();
                            GtValueList vbas = policyVBAsMap.get(data);
                            if (vbas != null) {
                                if (!vbas.contains(selectedVBAValue)) {
                                    selectedVBAValue = (GtValue) vbas.get(0);
                                    selectedVBAAttr.getValueList().removeAllElements();
                                    selectedVBAAttr.addValue(selectedVBAValue);
                                }
                                vbaDisplayDomainAttr.addValueList(vbas);
                                vbaDomainAttr.addValueList(vbas);
                            } else {
                                vbaDisplayDomainAttr.addValue(new GtValue(" "));
                                vbaDomainAttr.addValue(new GtValue("None"));
                            }
                            GtAttrList al = new GtAttrList();
                            al.addAttr(vbaDisplayDomainAttr);
                            al.addAttr(vbaDomainAttr);
                            dialog.getPanel().updateMeta(new GtAttr("vba", new GtValue(al)));
                            dialog.getPanel().setSelection("subtype", selectedSubTypeAttr);
                            dialog.getPanel().setSelection("policy", selectedPolicyAttr);
                            dialog.getPanel().setSelection("vba", selectedVBAAttr);
                        }
                    }
                }
            };

            dialog = new GwtDialog(vNode.getServiceProvider(), Rebrand.convert(I18N.JI18N(106172, "Add Policy-VBA") + " - " +
                    nodeName), null, true, null, GwtDialog.okcanButtons,
                    GwtDialog.okcanCloseButtons, null,
                    GwtDialog.OK_BUTTON, vCenterCallBack, dlgMeta, null, null, null, true, false, null, null);
            dialog.show();
            // Only OK sends anything; any other result leaves the clients untouched.
            if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
                // Construct the complex attribute and call the Add Policy method.
                GtAttr vCenterAttr = dialog.getPanel().getAttr("vCenter");
                GtValue vCenterValue = GtAttr.firstValue(vCenterAttr);

                GtAttr subTypeAttr = dialog.getPanel().getAttr("subtype");
                GtValue subTypeValue = GtAttr.firstValue(subTypeAttr);

                GtAttr policyAttr = dialog.getPanel().getAttr("policy");
                GtValue policyValue = GtAttr.firstValue(policyAttr);

                GtAttr vbaAttr = dialog.getPanel().getAttr("vba");
                GtValue vbaValue = GtAttr.firstValue(vbaAttr);

                // client_list under the chosen vCenter and subtype decides which clients are sent
                // and later refreshed.
                Map subTypeMap = vCenterMap.get(vCenterValue.getStringValue());
                Map innerMap = (Map) subTypeMap.get(subTypeValue.getStringValue());
                GtValueList clientList = (GtValueList) innerMap.get("client_list");
                GtObject query = new GtObject();
                query.addAttr(new GtAttr("server_name", new GtValue(getServiceProvider().getCurrentServer())));
                // One client_params_list entry is sent, holding the VBA and policy names plus one
                // client_list entry per client.
                GtAttr clientParamsListAttr = new GtAttr("client_params_list", 9);

                GtAttrList clientParamsListAttrList = new GtAttrList();

                clientParamsListAttrList.add(new GtAttr("vba_name", vbaValue));
                clientParamsListAttrList.add(new GtAttr("policy_name", policyValue));
                GtAttr clientListAttr = new GtAttr("client_list", 9);

                // Each client carries only those of type, uuid, moref-id, vm-morefid and filename
                // that it has, plus an operation value.
                for (int i = 0; i < clientList.size(); i++) {
                    GtAttrList al = ((GtValue) clientList.get(i)).getAttrListValue();
                    GtAttrList clientListAttrList = new GtAttrList();
                    GtAttr attr = vNode.getAttrFromInfo("type", al);
                    if (attr != null)
                        clientListAttrList.add(attr);
                    attr = vNode.getAttrFromInfo("uuid", al);
                    if (attr != null)
                        clientListAttrList.add(attr);
                    attr = vNode.getAttrFromInfo("moref-id", al);
                    if (attr != null)
                        clientListAttrList.add(attr);
                    attr = vNode.getAttrFromInfo("vm-morefid", al);
                    if (attr != null)
                        clientListAttrList.add(attr);
                    attr = vNode.getAttrFromInfo("filename", al);
                    if (attr != null)
                        clientListAttrList.add(attr);

                    clientListAttrList.add(new GtAttr("operation", new GtValue(0)));
                    clientListAttr.addValue(new GtValue(clientListAttrList));
                }
                clientParamsListAttrList.add(clientListAttr);
                clientParamsListAttr.addValue(new GtValue(clientParamsListAttrList));
                query.addAttr(clientParamsListAttr);
                try {
                    // Send the policy association update.
                    GtObjectList returnSendMessage = getServiceProvider().sendMessage("networker/update_policy_association",
                            query, "networker/update_policy_association");
                    StringBuffer sb = null;
                    // A null or empty response adds no report and leaves clientList whole, so
                    // every client sent is refreshed below.
                    if (returnSendMessage != null && returnSendMessage.size() > 0) {
                        // These four buffers are declared outside the loop over returned objects,
                        // so they gather clients from every returned object, not only the current
                        // one.
                        StringBuffer successSB = null;
                        StringBuffer failureSB = null;
                        StringBuffer warningSB = null;
                        StringBuffer unknownSB = null;

                        for (int i = 0; i < returnSendMessage.size(); i++) {
                            GtObject returnedObject = (GtObject) returnSendMessage.get(i);
                            GtAttrList returnedObjectList = returnedObject.getAttrList();
                            GtValue returnedObjectPolicy = returnedObjectList.getSingleValueForAttr("policy_name");
                            GtValue returnedObjectVba = returnedObjectList.getSingleValueForAttr("vba_name");
                            GtValueList returnedObjectfailedClients = returnedObjectList.getValueListForAttr("failed_clients");
                            // Entries in failed_clients carry their own status (0 success, 1
                            // failure, 2 warning, 3 unknown, going by the buffer each one feeds),
                            // so successes can be reported here too. sb stays null unless some
                            // returned object has entries, and a null sb means no report dialog.
                            if (returnedObjectfailedClients != null && returnedObjectfailedClients.size() > 0) {
                                if (sb == null) {
                                    sb = new StringBuffer();
                                }
                                sb.append("\n");
                                sb.append("Policy: ");
                                sb.append(returnedObjectPolicy.getStringValue());
                                sb.append("\n");
                                sb.append("VBA: ");
                                sb.append(returnedObjectVba.getStringValue());
                                sb.append("\n");
                                sb.append("Reason(s): ");
                                sb.append("\n");

                                for (int j = 0; j < returnedObjectfailedClients.size(); j++) {
                                    int status = ((GtValue) returnedObjectfailedClients.get(j)).getAttrListValue().
                                            getSingleValueForAttr("status").getIntValue();
                                    // moref-id identifies the returned client. When it is absent,
                                    // vm-morefid and filename are read instead.
                                    GtValue returnedMoref = ((GtValue) returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("moref-id");
                                    GtValue returnedFileName = null;
                                    if (returnedMoref == null) {
                                        returnedMoref = ((GtValue) returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("vm-morefid");
                                        returnedFileName = ((GtValue) returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("filename");
                                    }
                                    String name = null;
                                    String path = null;
                                    String returnedMorefString = null;
                                    // clientList is edited in place through this iterator. Failed
                                    // and unknown clients removed here cannot be matched again for
                                    // later entries, and they are left out of the environment and
                                    // map refresh below.
                                    for (Iterator iterator = clientList.iterator(); iterator.hasNext(); ) {
                                        GtAttrList al = ((GtValue) iterator.next()).getAttrListValue();
                                        GtAttr morefIdAttr = vNode.getAttrFromInfo("moref-id", al);
                                        GtValue fileNameValue = null;
                                        if (morefIdAttr == null) {
                                            morefIdAttr = vNode.getAttrFromInfo("vm-morefid", al);
                                            GtAttr fileNameAttr = vNode.getAttrFromInfo("filename", al);
                                            if (fileNameAttr != null) {
                                                fileNameValue = GtAttr.firstValue(fileNameAttr);
                                            }
                                        }
                                        GtValue morefIdValue = GtAttr.firstValue(morefIdAttr);
                                        // A returned entry is matched to a requested client by
                                        // moref-id, or by vm-morefid when moref-id is absent. When
                                        // the returned entry also carries a filename, that must
                                        // match too. For example, two clients sharing one
                                        // vm-morefid but with different filenames are told apart
                                        // only by filename.
                                        if (returnedMoref != null && morefIdValue != null && morefIdValue.equals(returnedMoref)
                                                && (returnedFileName == null || returnedFileName.equals(fileNameValue))) {
                                            name = al.getSingleValueForAttr("display_name").getStringValue();
                                            GtValue pathValue = al.getSingleValueForAttr("path");
                                            if (pathValue != null)
                                                path = pathValue.getStringValue();
                                            returnedMorefString = returnedMoref.getStringValue();
                                            // Failed (1) and unknown (3) clients are dropped from the list to refresh.
                                            if (status == 1 || status == 3) {
                                                iterator.remove();
                                            } else {
                                                continue;
                                            }
                                        }
                                    }
                                    if (status == 1 || status == 3) {
                                        if (status == 1) {
                                            if (failureSB == null) {
                                                failureSB = new StringBuffer();
                                            }
                                            failureSB.append("\n");
                                            failureSB.append("\tClient: " + name);
                                            failureSB.append("\n");
                                            if (path != null) {
                                                failureSB.append("\tPath: ");
                                                failureSB.append(path);
                                                failureSB.append("\n");
                                            }
                                            failureSB.append("\t");
                                            vNode.appendMessage(((GtValue) returnedObjectfailedClients.get(j)), failureSB, name, returnedMorefString);
                                        } else {
                                            if (unknownSB == null) {
                                                unknownSB = new StringBuffer();
                                            }
                                            unknownSB.append("\n");
                                            unknownSB.append("Client: " + name);
                                            unknownSB.append("\n");
                                            if (path != null) {
                                                unknownSB.append("\tPath: ");
                                                unknownSB.append(path);
                                                unknownSB.append("\n");
                                            }
                                            unknownSB.append("\t");
                                            vNode.appendMessage(((GtValue) returnedObjectfailedClients.get(j)), unknownSB, name, returnedMorefString);
                                        }
                                    } else if (status == 2) {
                                        if (warningSB == null) {
                                            warningSB = new StringBuffer();
                                        }
                                        warningSB.append("\n");
                                        warningSB.append("Client: " + name);
                                        warningSB.append("\n");
                                        if (path != null) {
                                            warningSB.append("\tPath: ");
                                            warningSB.append(path);
                                            warningSB.append("\n");
                                        }
                                        warningSB.append("\t");
                                        vNode.appendMessage(((GtValue) returnedObjectfailedClients.get(j)), warningSB, name, returnedMorefString);
                                    } else if (status == 0) {
                                        if (successSB == null) {
                                            successSB = new StringBuffer();
                                        }
                                        if (path != null) {
                                            successSB.append("\tPath: ");
                                            successSB.append(path);
                                            successSB.append("\n");
                                        }
                                        successSB.append("\t");
                                        vNode.appendMessage(((GtValue) returnedObjectfailedClients.get(j)), successSB, name, returnedMorefString);
                                    }
                                }
                                // Only one group is appended per returned object, picked in this
                                // order: failures, then unknown, then warnings, then successes.
                                // Warning and success lines are left out of the report whenever
                                // any failure or unknown entry exists.
                                if (failureSB != null) {
                                    sb.append("Client Update Failed:");
                                    sb.append("\n");
                                    sb.append(failureSB.toString());
                                    sb.append("\n");
                                } else if (unknownSB != null) {
                                    sb.append("Client Update Unknown:");
                                    sb.append("\n");
                                    sb.append(unknownSB.toString());
                                    sb.append("\n");
                                } else if (warningSB != null) {
                                    sb.append("Client Update Warning:");
                                    sb.append("\n");
                                    sb.append(warningSB.toString());
                                    sb.append("\n");
                                } else if (successSB != null) {
                                    sb.append("Client Update Success:");
                                    sb.append("\n");
                                    sb.append(successSB.toString());
                                    sb.append("\n");
                                }
                            }
                        }
                    }
                    if (sb != null) {
                        // The report is added as an extra component under the first
                        // attribute_display value of a clone of GwtDialog.messageDialogMeta.
                        GtObject errorDlgMeta = (GtObject)GwtDialog.messageDialogMeta.clone();
                        GtAttr ad = errorDlgMeta.getAttrList().findAttr("attribute_display");
                        GtAttrList errorDlgCompList = new GtAttrList();
                        GtAttrList errorAL = new GtAttrList();
                        errorAL.addAttr(new GtAttr("text", new GtValue(MessageFormat.format(
                                I18N.JI18N(112908, "Error/Warnings occurred while adding client to the Policy on the VBA\n{0}"),
                                sb.toString()))));
                        errorAL.addAttr(new GtAttr("ornament", new GtValue("Comment")));
                        errorAL.addAttr(new GtAttr("type", new GtValue("string")));
                        errorDlgCompList.addAttr(new GtAttr("error", new GtValue(errorAL)));
                        GtAttr comp = ad.getValueList().valueAt(0).getAttrListValue().getAttr("components");
                        comp.addValue(new GtValue(errorDlgCompList));
                        // The dialog field now refers to the report dialog. All four selections
                        // were read from the Add dialog before this point.
                        dialog = new GwtDialog(getServiceProvider(), nodeName + " - " +
                                I18N.JI18N(112909, "Error/Warning Adding Policy VBA"), true,
                                null, GwtDialog.messageDialogButtons, GwtDialog.messageDialogButtons,
                                null, null, null, errorDlgMeta, null);
                        dialog.show();
                    }
                    // Only clients left after the removals above are refreshed. If clientList is
                    // empty by now, the panel is not updated at all.
                    if (clientList.size() > 0) {
                        GtValueList edgeList = new GtValueList();
                        GtAttrList returnAL = new GtAttrList();
                        GtValueList nodesToBeUpdated = new GtValueList();
                        for (int i = 0; i < clientList.size(); i++) {
                            GtAttrList al = ((GtValue) clientList.get(i)).getAttrListValue();
                            GtAttr pathAttr = vNode.getAttrFromInfo("path", al);
                            // Each remaining client is recorded in the environment with the chosen
                            // policy and VBA. nodesToBeUpdated is passed along here and is sent
                            // with the map update in map view.
                            vNode.addPolicyVbaToEnvironment(al.getSingleValueForAttr("node_id"), GtAttr.firstValue(pathAttr), policyAttr,
                                    vbaAttr, vNode.environment, nodesToBeUpdated,
                                    false, vCenterValue.getStringValue());
                            if (vNode.inMapView()) {
                                returnAL.addAttr(new GtAttr("update", new GtValue("add_edge")));
                                GtAttrList policyAttrList = new GtAttrList();
                                policyAttrList.addAttr(new GtAttr("name", policyValue));
                                policyAttrList.addAttr(new GtAttr("node_object_type", new GtValue("policy")));
                                policyAttrList.add(new GtAttr("node_id", policyValue));
                                policyAttrList.addAttr(new GtAttr("node_renderer", new GtValue("COM.ralvarex.networkerold.config.MappingGroupFolderRenderer")));
                                // With currLevel at its initial 1 this gives a2.
                                policyAttrList.addAttr(new GtAttr("object_type", new GtValue("a" + (vNode.currLevel + 1))));
                                policyAttrList.addAttr(new GtAttr("more_info", new GtValue(ConfigNWVirtualizationNode.getMoreInfo(policyAttrList,
                                        DISPLAY_INFO, DISPLAY_INFO_STR))));
                                GtAttr policyChildrenAttr = new GtAttr("children");
                                GtAttrList policyChildrenAttrList = new GtAttrList();
                                // The VBA node's id joins the VBA and policy names; for example,
                                // VBA vba01 and policy Gold give vba01:Gold. The dashed edge runs
                                // from this node to the client's node_id.
                                GtValue sourceValue = new GtValue(vbaValue.getStringValue() + ":" + policyValue.getStringValue());
                                policyChildrenAttrList.add(new GtAttr("node_id", sourceValue));
                                policyChildrenAttrList.add(new GtAttr("name", vbaValue));
                                policyChildrenAttrList.addAttr(new GtAttr("object_type", new GtValue("vba")));
                                policyChildrenAttrList.add(new GtAttr("node_object_type", new GtValue("vba")));
                                policyChildrenAttrList.addAttr(new GtAttr("more_info", new GtValue(ConfigNWVirtualizationNode.getMoreInfo(policyChildrenAttrList,
                                        DISPLAY_INFO, DISPLAY_INFO_STR))));
                                policyChildrenAttr.addValue(new GtValue(policyChildrenAttrList));
                                policyAttrList.add(policyChildrenAttr);
                                GtAttr nodeAttr = new GtAttr("node_list", 9);
                                GtValueList nodeList = new GtValueList();
                                nodeList.add(new GtValue(policyAttrList));
                                nodeList.add(new GtValue(policyChildrenAttrList));
                                nodeAttr.addValueList(nodeList);
                                returnAL.addAttr(nodeAttr);
                                GtAttr policyToBeUpdatedAttr = new GtAttr("main_source", 9);
                                policyToBeUpdatedAttr.addValue(new GtValue(policyAttrList));
                                returnAL.addAttr(policyToBeUpdatedAttr);
                                GtAttr source = new GtAttr("source_node", sourceValue);
                                GtAttr target = new GtAttr("target_node", al.getSingleValueForAttr("node_id"));
                                GtAttr lineType = new GtAttr("edge_line_type", new GtValue("dashed"));
                                GtAttrList pathToBeAdded = new GtAttrList();
                                pathToBeAdded.add(source);
                                pathToBeAdded.add(target);
                                pathToBeAdded.add(lineType);
                                edgeList.add(new GtValue(pathToBeAdded));
                            }
                        }
                        // In map view all edges go out in one map_display update, followed by
                        // updatePolicyMap. Otherwise the details view is displayed again.
                        if (vNode.inMapView()) {
                            GtAttr edgeAttr = new GtAttr("edge_list");
                            edgeAttr.addValueList(edgeList);
                            returnAL.addAttr(edgeAttr);
                            GtAttr nodesToBeUpdatedAttr = new GtAttr("nodes_to_be_updated");
                            nodesToBeUpdatedAttr.addValueList(nodesToBeUpdated);
                            returnAL.addAttr(nodesToBeUpdatedAttr);
                            GtAttr nodeAttrsToBeUpdatedAttr = new GtAttr("node_attrs_to_be_updated");
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("vba"));
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("policy"));
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("policyvba_protected_by"));
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("warning"));
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("more_info"));
                            nodeAttrsToBeUpdatedAttr.addValue(new GtValue("protected_containers"));
                            returnAL.addAttr(nodeAttrsToBeUpdatedAttr);
                            GtAttr updateAttr = new GtAttr("map_display", new GtValue(returnAL));
                            vNode.getPanel().updateMeta(updateAttr);
                            vNode.updatePolicyMap();
                        } else {
                            vNode.getPanel().displayObject(vNode.getDetailsInstanceObject());
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the request, the report or the refresh is shown in a
                    // dialog. Changes already made to clientList or the environment stay as they
                    // are.
                    GwtDialog.exceptionDialog(getServiceProvider(), e);
                }
            }
        }
    }
}
