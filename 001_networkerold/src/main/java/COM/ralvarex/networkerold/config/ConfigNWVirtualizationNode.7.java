package COM.ralvarex.networkerold.config;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.ComboBoxGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConfigNWVirtualizationNode extends NetWorkerResourceNode {
    public static class AddPolicyAction extends BasicAction implements GtActionListener {
        private Map<String, GtValueList> policyVBAsMap;
        private GwtDialog dialog;

        // appends the reason of a returned value, optionally followed by a name and a moref string
        private void appendMessage(GtValue value, StringBuffer sb, String name, String returnedMorefString) {
            // The value must be an attribute list holding a "reason" attribute; if "reason" is
            // absent, this line throws.
            sb.append(value.getAttrListValue().getSingleValueForAttr("reason").getStringValue());
            if (name != null) {
                sb.append(": ");
                sb.append(name);
            }
            if (returnedMorefString != null) {
                sb.append(": ");
                sb.append(returnedMorefString);
            }
            sb.append("\n");
        }

        @Override
        public void gtActionPerformed(GtActionEvent e) {
            Object o = e.getSource();
            String command = e.getCommand();

            // Only a "selectionChanged" from the combo box named "policy" reacts; all other events
            // are ignored.
            if (o instanceof ComboBoxGtAttrDisplay && command.equals("selectionChanged")) {
                ComboBoxGtAttrDisplay c = (ComboBoxGtAttrDisplay)o;
                String name = c.getName();

                if (name.equals("policy")) {
                    Object data = e.getData();
                    if (data instanceof String) {
                        // The vba field is rebuilt so its domain lists only the VBAs mapped to the
                        // chosen policy string.
                        GtAttr vbaAttr = new GtAttr("vba", 9);

                        GtAttr vbasDomainAttr = new GtAttr("domain");
                        // NOTE: this code depends on policyVBAsMap being non-null
                        // after a policy choice item is chosen
                        vbasDomainAttr.addValueList(policyVBAsMap.get((String)data));

                        GtAttrList list = new GtAttrList();
                        list.add(vbasDomainAttr);

                        vbaAttr.addValue(new GtValue(list));
                        // Pushing the new meta to the panel replaces the vba choices shown in the
                        // dialog.
                        dialog.getPanel().updateMeta(vbaAttr);
                    }
                }
            }
        }
    }

    static final List<String> DISPLAY_INFO = Arrays.asList("name", "host-name", "uuid", "type", "node_object_subtype", "os-name", "path", "last backup", "power-state", "state",
                                                           "status", "connection-state", "moref-id", "vm-morefid", "version", "policy", "vba", 
                                                           "protected_containers", "cluster-host", "virtualcenter");

    private void addPolicyVbaToEnvironment(GtValue containerToBeAddedTo, GtValue path, GtAttr policyAttr, GtAttr vbaAttr,
                                           GtAttrList current, GtValueList nodesToBeUpdated, boolean updateChildren,
                                           String virtualCenter) {
        // A node without "node_id" never matches the container, but its children are still
        // visited.
        GtValue idValue = current.getSingleValueForAttr("node_id");
        GtValue typeValue = current.getSingleValueForAttr("node_object_type");
        if (typeValue == null) {
            typeValue = current.getSingleValueForAttr("object_type");
        }
        // One of "node_object_type" or "object_type" must be present, or this throws.
        String objTypeStr = typeValue.getStringValue();
            
        boolean updateChildren1 = false;
        // Only the matching container receives the new policy and vba child nodes. Every node
        // below it is then stamped as protected.
        if (idValue != null && idValue.equals(containerToBeAddedTo)) {
            // update child of this treeNode as well
            updateChildren1 = true;
            addPolicyVBA(containerToBeAddedTo, current, policyAttr, vbaAttr, virtualCenter);
            nodesToBeUpdated.add(new GtValue(current));
        } else {
            if (updateChildren) {
                // update children with policy/vba of this interested containerToBeAddedTo
                if (!objTypeStr.equals("vba") && !objTypeStr.equals("policy")) {
                    addPolicyVBAToChildren(containerToBeAddedTo, current, policyAttr, vbaAttr, path);
                    nodesToBeUpdated.add(new GtValue(current));
                }
            }
        }
        
        GtValueList children = current.getValueListForAttr("children");
        if (children != null) {
            // navigate the child treeNodes
            for (int i = 0; i < children.size(); i++) {
                GtAttrList child = children.valueAt(i).getAttrListValue();
                // Once a node matches, the flag stays true for its whole subtree, so every
                // descendant is updated.
                addPolicyVbaToEnvironment(containerToBeAddedTo, path, policyAttr, vbaAttr, child, nodesToBeUpdated,
                                          (updateChildren ? updateChildren : updateChildren1), virtualCenter);
            }
        }
    }
    
    private void addPolicyVBA(GtValue containerToBeAddedTo, GtAttrList al, GtAttr policyAttr,
                              GtAttr vbaAttr, String virtualCenter) {
        GtValue vbaValue = GtAttr.firstValue(vbaAttr);
        GtValue policyValue = GtAttr.firstValue(policyAttr);
        GtAttr children = al.getAttr("children");
        GtValueList childrenValueList = null;
        if (children == null) {
            children = new GtAttr("children", 9);
            childrenValueList = new GtValueList();
            children.addValueList(childrenValueList);
            al.add(children);
        }
        // This also covers an existing "children" attribute that has no value list.
        childrenValueList = children.getValueList();
        if (childrenValueList == null) {
            childrenValueList = new GtValueList();
            children.addValueList(childrenValueList);
        }
        
        GtAttrList addPolicyAttrList = new GtAttrList();
        addPolicyAttrList.add(new GtAttr("name", policyValue));
        addPolicyAttrList.add(new GtAttr("object_type", new GtValue("policy")));
        addPolicyAttrList.add(new GtAttr("node_id", policyValue));

        // The parent is the container's own node_id, which equals containerToBeAddedTo here.
        addPolicyAttrList.add(new GtAttr("parent", al.getSingleValueForAttr("node_id")));
        addPolicyAttrList.add(new GtAttr("virtualcenter", new GtValue(virtualCenter)));
        
        GtAttr vbaChildren = new GtAttr("children", 9);
        GtValueList vbaChildrenValueList = new GtValueList();
        GtAttrList addVBAAttrList = new GtAttrList();
        addVBAAttrList.add(new GtAttr("name", vbaValue));
        addVBAAttrList.add(new GtAttr("object_type", new GtValue("vba")));
        addVBAAttrList.add(new GtAttr("node_id", vbaValue));
        
        vbaChildrenValueList.add(new GtValue(addVBAAttrList));
        vbaChildren.addValueList(vbaChildrenValueList);
        
        addPolicyAttrList.add(vbaChildren);
        
        childrenValueList.add(new GtValue(addPolicyAttrList));
        
        // the vba is shown together with its policy as "vba(policy)"
        String policyVBA = vbaValue.getStringValue() + "(" +
        policyValue.getStringValue() + ")";

        al.add(new GtAttr("vba", new GtValue(policyVBA)));
        al.add(new GtAttr("policy", policyValue.makeCopy()));

        GtValueList protectedByList = al.getValueListForAttr("policyvba_protected_by");
        GtAttrList policyVBAAttrList = new GtAttrList();
        policyVBAAttrList.add(new GtAttr("policy", policyValue.makeCopy()));
        policyVBAAttrList.add(new GtAttr("vba", vbaValue.makeCopy()));

        if (protectedByList == null) {
            GtAttr protectedByAttr = new GtAttr("policyvba_protected_by");
            protectedByAttr.addValue(new GtValue(policyVBAAttrList));
            al.add(protectedByAttr);
        } else {
            protectedByList.add(new GtValue(policyVBAAttrList));
        }
        
        // The old entry is removed first so the node keeps a single "more_info" built from the
        // updated attributes.
        al.removeAttr("more_info");
        al.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(al, DISPLAY_INFO, DISPLAY_INFO_STR))));

        // protectedByList was read before the append. When it existed, it now includes the new
        // pair, so a size above 1 means two or more policy/vba pairs. On the first pair no warning
        // is set.
        if (protectedByList != null && protectedByList.size() > 1) {
            al.addAttr(new GtAttr("warning", new GtValue(Boolean.TRUE.booleanValue())));
        }
    }

    /*
    register the protection that was changed downward to clients
    fetch first value of policy and vba from attribute
    not expecting value list for each
    fetch the value lists for the policy, vba and protected_containers
    attributes of this al, if present add to them, else create a new
    attribute
    */
    private void addPolicyVBAToChildren(GtValue containerToBeAddedTo, GtAttrList al, GtAttr policyAttr,
                                        GtAttr vbaAttr, GtValue path) {
        // only the first policy and vba values are used
        GtValue policyValue = GtAttr.firstValue(policyAttr);
        String policyName = policyValue.getStringValue();
        GtValue vbaValue = GtAttr.firstValue(vbaAttr);
        String vbaName = vbaValue.getStringValue();
        GtValue typeValue = al.getSingleValueForAttr("node_object_type");
        if (typeValue == null) {
            typeValue = al.getSingleValueForAttr("object_type");
        }
        
        // If no "policy" attribute exists, a copy of the whole policyAttr is added with all its
        // values. Otherwise only the first value is appended.
        GtValueList policyList = al.getValueListForAttr("policy");
        if (policyList == null) {
            al.add(policyAttr.makeCopy());
        }
        else {
            policyList.add(policyValue.makeCopy());
        }
        
        GtValueList vbaList = al.getValueListForAttr("vba");
        // For example, vba "v1" under policy "gold" gives "v1(gold)".
        String policyVBA = vbaName + "(" + policyName + ")";
        if (vbaList == null) {
            GtAttr vbaToBeAdded = new GtAttr("vba", new GtValue(policyVBA));
            al.add(vbaToBeAdded);
        }
        else {
            vbaList.add(new GtValue(policyVBA));
        }
        
        // The container path is recorded on each client, so a client reached from two containers
        // lists both paths.
        GtValueList protectedConytainersList = al.getValueListForAttr("protected_containers");
        if (protectedConytainersList == null) {
            GtAttr protectedContainers = new GtAttr("protected_containers", path.makeCopy());
            al.add(protectedContainers);
        }
        else {
            protectedConytainersList.add(path.makeCopy());
        }

        GtAttr warningAttr = al.getAttr("warning");
        // vbaList was read before the append, so its size already counts the new entry. One
        // existing vba plus the new one gives 2 and sets the warning. When "vba" did not exist,
        // the warning is left unchanged.
        if (warningAttr != null && vbaList != null && vbaList.size() <= 1) {
            al.removeAttr("warning");
        } else if (warningAttr == null && vbaList != null && vbaList.size() > 1)
            al.add(new GtAttr("warning", new GtValue(Boolean.TRUE.booleanValue())));

        // update the more_info attribute with the new policy/vba info
        if (al.getAttr("more_info") != null) {
            al.removeAttr("more_info");
        }
        al.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(al, DISPLAY_INFO, DISPLAY_INFO_STR))));
    }

    @SuppressWarnings("serial")
    public static class RemovePolicyAction extends BasicAction {
        private List<GtAttrList> vl;
        
        public RemovePolicyAction(List<GtAttrList> vl) {
            super(I18N.JI18N(106173, "Remove Policy-VBA"), null, null, null, new MenuLocation(10L, 20L));
            this.vl = vl;
        }
        
        /**
         * With this constructor vl stays null, and that null is passed on to
         * showRemovePolicyDialog.
         */
        public RemovePolicyAction() {
            super(I18N.JI18N(106173, "Remove Policy-VBA"), null, null, null, new MenuLocation(10L, 10L));
        }

        @Override
        public void performAction(ActionEvent event) {
            try {
                // If the selection is not a ConfigNWVirtualizationNode, the cast throws. That
                // exception and any failure from the calls below are shown in an exception dialog
                // rather than propagated.
                ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode)getSelection();
                ConfigNWDataProtectionPolicyNode dppPolicyNode = vNode.getDPPPolicyNode();
                dppPolicyNode.getDetailsMetaInfo();
                vNode.showRemovePolicyDialog(vNode, vl);
            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }            
        }        
    }
}
