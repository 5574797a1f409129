package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.KeyStroke;

public class ConfigNWVirtualizationNode extends NetWorkerResourceNode {
    /**
     * Order matters here: getAttrFromInfo reads the label at the same index of DISPLAY_INFO_STR,
     * so the two lists must keep the same order and length.
     */
    static final List<String> DISPLAY_INFO = Arrays.asList("name", "host-name", "uuid", "type", "node_object_subtype",
        "os-name", "path", "last backup", "power-state", "state", "status", "connection-state", "moref-id", "vm-morefid",
        "version", "policy", "vba", "protected_containers", "cluster-host", "virtualcenter");
    
    /**
     * Strips each policy/VBA pair in policiesPathsToBeRemoved from the flat attribute lists of one
     * vm entry al. path is the value removed from protected_containers.
     */
    private void removePolicyVBAFromChildren(List<GtAttrList> policiesPathsToBeRemoved, GtAttrList al, GtValue path) {
        // This internal function updates one attrList of the attributes associated with a vm.
        for (int i = 0; i < policiesPathsToBeRemoved.size(); i++) {
            GtAttrList policiesPaths = policiesPathsToBeRemoved.get(i);
            GtValue vbaValue = policiesPaths.getSingleValueForAttr("vba");
            GtValue policyValue = policiesPaths.getSingleValueForAttr("policy");
            
            GtValueList policyList = al.getValueListForAttr("policy");
            if (policyList != null) {
                policyList.remove(policyValue);
                if (policyList.size() == 0) {
                    al.removeAttr("policy");
                }
            }
            
            GtValueList vbaList = al.getValueListForAttr("vba");
            if (vbaList != null) {
                // Entries of "vba" have the form name(policy). For VBA "vba1" under policy "Gold",
                // the value removed is "vba1(Gold)".
                vbaList.remove(new GtValue(vbaValue.getStringValue() + "(" + policyValue.getStringValue() + ")"));
                if (vbaList.size() == 0) {
                    al.removeAttr("vba");
                }
            }

            GtValueList protectedConytainersList = al.getValueListForAttr("protected_containers");
            if (protectedConytainersList != null) {
                protectedConytainersList.remove(path);
                if (protectedConytainersList.size() == 0) {
                    al.removeAttr("protected_containers");
                }
            }

            // If at most one VBA is left and there is a warning, then remove the warning
            GtAttr warningAttr = al.getAttr("warning");
            // This test also clears the warning when no "vba" entry is left, since size 0 passes
            // as well.
            if (warningAttr != null && vbaList != null && vbaList.size() <= 1) {
            	al.removeAttr("warning");
            }
        }
        
        // more_info is rebuilt once, after all entries are applied, and always, even when
        // policiesPathsToBeRemoved is empty.
        if (al.getAttr("more_info") != null) {
            al.removeAttr("more_info");
        }
        al.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(al, DISPLAY_INFO, DISPLAY_INFO_STR))));
    }
    
    /**
     * Removes each policy/VBA pair from al's "children" tree and from its flat lists. al must have
     * a "children" attribute, and every child and grandchild must carry "object_type" and "name".
     */
    private void removePolicyVBA(List<GtAttrList> policiesPathsToBeRemoved, GtAttrList al) {
        // This internal function updates one attrList of the attributes associated with a vm.
        for (int i = 0; i < policiesPathsToBeRemoved.size(); i++) {
            GtAttrList policiesPaths = policiesPathsToBeRemoved.get(i);
            GtValue vbaValue = policiesPaths.getSingleValueForAttr("vba");
            GtValue policyValue = policiesPaths.getSingleValueForAttr("policy");
            
            GtAttr children = al.getAttr("children");
            GtValueList childrenValueList = children.getValueList();
            Iterator childrenValueIterator = childrenValueList.iterator();
            while (childrenValueIterator.hasNext()) {
                // Read the child node of the vm
                GtValue childValue = (GtValue) childrenValueIterator.next();
                GtValue childTypeValue = childValue.getAttrListValue().getSingleValueForAttr("object_type");
                if (childTypeValue.getStringValue().equals("policy")) {
                    // Only process the policy node (the parent of the VBA node)
                    GtValue childNameValue = childValue.getAttrListValue().getSingleValueForAttr("name");
                    if (policyValue.equals(childNameValue)) {
                        // Only process the target policy
                        GtAttr gChildren = childValue.getAttrListValue().getAttr("children");
                        GtValueList gChildrenValueList = gChildren.getValueList();
                        Iterator gChildrenValueIterator = gChildrenValueList.iterator();
                        while (gChildrenValueIterator.hasNext()) {
                            GtValue gChildValue = (GtValue) gChildrenValueIterator.next();
                            GtValue gChildTypeValue = gChildValue.getAttrListValue().getSingleValueForAttr("object_type");
                            GtValue gChildNameValue = gChildValue.getAttrListValue().getSingleValueForAttr("name");
                            
                            // Only a VBA grandchild whose name equals this entry's "vba" value is
                            // touched. A policy node holding just that VBA is removed whole;
                            // otherwise only the VBA grandchild is unlinked.
                            if (gChildTypeValue.getStringValue().equals("vba") && gChildNameValue.equals(vbaValue)) {
                                // Only process the target VBA 
                                if (gChildrenValueList.size() == 1) {
                                    // The VBA is the only child of the policy, so remove the policy node itself.
                                    childrenValueIterator.remove();
                                    
                                    GtValueList policyList = al.getValueListForAttr("policy");
                                    if (policyList.size() == 1) {
                                        al.removeAttr("policy");
                                    } else {
                                        policyList.remove(policyValue);
                                    }
                                    
                                    GtValueList vbaList = al.getValueListForAttr("vba");
                                    // A one-element list is dropped as a whole attribute instead
                                    // of being emptied, so the vm never keeps an empty "vba",
                                    // "policy" or "policyvba_protected_by" attribute.
                                    if (vbaList.size() == 1) {
                                        al.removeAttr("vba");
                                    } else {
                                        vbaList.remove(new GtValue(vbaValue.getStringValue() + "(" + policyValue.getStringValue() + ")"));
                                    }
                                    
                                    GtValueList protectedByList = al.getValueListForAttr("policyvba_protected_by");
                                    if (protectedByList.size() == 1) {
                                        al.removeAttr("policyvba_protected_by");
                                    } else {
                                        // Entries in "policyvba_protected_by" are matched against
                                        // the whole attribute list of the removal entry, not
                                        // against a name alone.
                                        protectedByList.remove(new GtValue(policiesPaths));
                                    }
                                    
                                    // Need to re-write more_info so that the above node removal will be reflected in the infobox.
                                    al.removeAttr("more_info");
                                    al.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(al, DISPLAY_INFO, DISPLAY_INFO_STR))));
                                    
                                    // If one VBA is left and there is a warning, then remove the warning
                                    GtAttr warningAttr = al.getAttr("warning");
                                    // When "vba" was dropped above, vbaList still holds its single
                                    // element, so this test holds and the warning goes too. When
                                    // two entries were left, one is removed and the warning also
                                    // goes.
                                    if (warningAttr != null && vbaList != null && vbaList.size() == 1) {
                                    	al.removeAttr("warning");
                                    }
                                } else {
                                    gChildrenValueIterator.remove();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns name's value as shown in the info box, built from the first value of the matching
     * "more_info" entry only. It falls back to the vm's own attribute, which may be null, when
     * name is not in DISPLAY_INFO, when no more_info exists, or when the label is not found.
     */
    private GtAttr getAttrFromInfo(String name, GtAttrList al) {
        GtValueList moreInfo = al.getValueListForAttr("more_info");
        GtAttr attr = new GtAttr(name);
        int index = DISPLAY_INFO.indexOf(name);
        if ((moreInfo != null) && (index != -1)) {
            String key = DISPLAY_INFO_STR.get(index);
            GtAttrList attrList = moreInfo.getFirstValue().getAttrListValue();
            for (int i = 0; i < attrList.size(); i++) {
                GtAttr eachAttr = (GtAttr) attrList.get(i);
                String eachAttrName = eachAttr.getName();
                if (eachAttrName.equals(key)) {
                    attr.addValue(GtAttr.firstValue(eachAttr));
                    return attr;
                }
            }
        }
        return al.getAttr(name);
    }
    
    // Inner class to launch VBA Configure utility
    public static class LaunchVBAConfigureUtilityAction extends BasicAction {        
        private List<GtAttrList> vl;
        
        public LaunchVBAConfigureUtilityAction(List<GtAttrList> vl) {        	
            // This constructor keeps the list of selected node entries that performAction scans
            // for VBA names.
            super(I18N.JI18N(98598, "Launch VBA Configure Utility"), null, null, null, new MenuLocation(70, 20));
            this.vl = vl;
        }
        
        public LaunchVBAConfigureUtilityAction() { 
            super(I18N.JI18N(98598, "Launch VBA Configure Utility"), null, null, null, new MenuLocation(70, 20));
        }
        
        @Override
        public void performAction(ActionEvent event) {
        	// The selection must be a ConfigNWVirtualizationNode; anything else throws
        	// ClassCastException here.
        	ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();
        	
        	// We should create a the GtValueList for showing up in the ComboBox
        	GtValueList vbas = new GtValueList();
        	for (int i = 0; i < vl.size(); i++) {
        		GtAttrList al = vl.get(i);
	        	
        		// Fall back to object_type when node_object_type is missing
        		GtValue objectTypeValue = al.getSingleValueForAttr("node_object_type");
        		if (objectTypeValue == null) {
        			objectTypeValue = al.getSingleValueForAttr("object_type");
        		}
        		if (objectTypeValue != null){
        			String objectType = objectTypeValue.getStringValue();
            		
            		// In the VM case, each element in "vba" has the form name(policy); keep only the name
            		if (objectType.equals("vm")) {
            			GtValueList list = al.getValueListForAttr("vba");
		        		for (int j = 0; j < list.size(); j++) {
		        			GtValue value = (GtValue) list.get(j);
		        			String s = value.getStringValue();
		        			// Each entry must contain '('; otherwise indexOf returns -1 and
		        			// substring throws. For "vba1(Gold)" this keeps "vba1".
		        			s = s.substring(0, s.indexOf('('));
		        			value = new GtValue(s);
		        			// A VBA that protects several selected nodes is listed only once, in
		        			// the order it was first found.
		        			if (!vbas.contains(value)) {
		        				vbas.add(value);
		        			}
		        		}
            		} else if (objectType.equals("vba")) {
            			// In the VBA case, we need to read in the "name" attribute
		        		GtAttr vbaNameAttr = al.getAttr("name");
		        		if (vbaNameAttr != null) {
		        			GtValue value = vbaNameAttr.getValueList().getFirstValue();
		        			if (!vbas.contains(value)) {
		        				vbas.add(value);
		        			}
		        		}
            		}
        		}
        	}
        	// With no VBA found nothing happens; with exactly one, the utility opens without
        	// asking.
        	if (vbas.size() > 1) {
        		// There are multiple VBAs
        		vNode.showVBADialog(vNode, vbas);
        	} else if (vbas.size() == 1) {
        		GtValue value =  (GtValue) vbas.get(0);
        		VirtualizationNWVBANode vbaNode = vNode.getVBANode();
        		launchVBAConfigureUtility(value, vbaNode);
        	}
        }
        
        // Create and launch a new window for VBA Configure Utility service
        private void launchVBAConfigureUtility(GtValue vbaNameValue, VirtualizationNWVBANode vbaNode) {
            if (vbaNameValue != null) {
                // The VBA name becomes the host part of the configure URL.
                String vbaName = vbaNameValue.toString();
                
                vbaNode.getServiceProvider().spawnApplicationWindow(null, null,
                    "https://" + vbaName + ":8543/ebr-configure/");
            } else {
                GwtDialog.messageDialog(vbaNode.getServiceProvider(),
                	I18N.JI18N(98599, "VBA name is not specified."));
            }
        }
    }
    
    /**
     * Asks the user to pick one VBA from vbas and opens its configure utility in an application
     * window.
     */
    private void showVBADialog(ConfigNWVirtualizationNode vNode, GtValueList vbas) {
    	// First, we must create a dialog-display meta
    	GtObject dlgMeta = new GtObject();
    	GtAttrList display = new GtAttrList();
    	GtAttrList components = new GtAttrList();
    	GtAttrList clist = new GtAttrList();
    	
    	String vbasStr = I18N.JI18N(106045, "VBAs");
    	
	    // The combo box component holds its position, control type, domain and insets.
	    // " insets <12, 10, 10, 10>" defines margins of the component with value 12:top, 10:left, 10:bottom, 10:right
    	GtAttrList vbasCombo = new GtAttrList();
    	vbasCombo.addAttr(new GtAttr("xPos", new GtValue(1)));
    	vbasCombo.addAttr(new GtAttr("yPos", new GtValue(1)));
    	vbasCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
    	
    	GtAttr policiesDomainAttr = new GtAttr("domain");
    	// The combo box choices are exactly the collected VBA names.
    	policiesDomainAttr.addValueList(vbas);
    	vbasCombo.addAttr(policiesDomainAttr);
    	
    	GtAttr policiesInsets = new GtAttr("insets");
    	GtValueList vlInsets = new GtValueList();
    	vlInsets.addValue(new GtValue(12));
    	vlInsets.addValue(new GtValue(10));
    	vlInsets.addValue(new GtValue(10));
    	vlInsets.addValue(new GtValue(10));
    	policiesInsets.addValueList(vlInsets);
    	vbasCombo.addAttr(policiesInsets);
    	
    	clist.addAttr(new GtAttr(vbasStr, new GtValue(vbasCombo)));
    	
    	components.addAttr(new GtAttr("components", new GtValue(clist)));
    	
    	display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
    	dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));
    	
    	// After the meta is created, we must create a GwtDialog
    	GwtDialog dialog = new GwtDialog(vNode.getServiceProvider(), Rebrand.convert(I18N.JI18N(106045, "VBAs")),
    			null, true, null, GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON, null,
    			dlgMeta, null, null, null, true, false, null, null);
    	dialog.show();
    	
    	// Only the OK button launches; cancel or close opens nothing.
    	if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
            GtObject result = dialog.getObject(null);
            // Any failure while reading the chosen entry or opening the window is reported in a
            // message dialog with no parent window.
            try {
                String vbaName = result.getAttrList().findSingleValueForAttr("VBAs").toString();
                vNode.getServiceProvider().spawnApplicationWindow(null, null,
                    "https://" + vbaName + ":8543/ebr-configure/");
            } catch (Exception e) {
                GwtDialog.messageDialog(null, e.getLocalizedMessage());
            }
        }
    }
    
    public static class LaunchVBAAction extends BasicAction {
        private List<GtAttrList> vl;
        
        public LaunchVBAAction() {
            super(I18N.JI18N(97661, "Launch vSphere Web Client"), null, null, null, new MenuLocation(70, 10));
        }
        
        @Override
        public void performAction(ActionEvent event) {
        	ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();
        	
        	// We should create a the GtValueList for showing up in the ComboBox
        	GtValueList vbas = new GtValueList();
        	
        	// The selected node's name filters the VBA server query. With no selection the query
        	// is left empty and is not filtered.
        	if (vl == null) {
        	    GtAttrList selected = vNode.getSelectedNode();
        	    GtAttr vbaNameAttr = null;
        	    if (selected != null) {
        	        vbaNameAttr = selected.getAttr("name");
        	    }
        	    launchvSphereClient(vNode, vbaNameAttr);
        	} else {
        	    for (int i = 0; i < vl.size(); i++) {
    	        	// Collect the first VBA name of each node
    	        	GtAttrList al = vl.get(i);
    	        	GtValueList list = al.getValueListForAttr("vba");
    	        	GtValue value = (GtValue) list.get(0);
    	        	String s = value.getStringValue();
    	        	s = s.substring(0, s.indexOf('('));
    	        	value = new GtValue(s);
    	        	if (!vbas.contains(value)) {
    	        		vbas.add(value);
    	        	}
            	}
        	    if (vbas.size() > 1) {
                    // There are multiple VBAs
                    showVBADialog(vNode, vbas);
                } else {
                    GtAttr name = new GtAttr("name", (GtValue) vbas.get(0));
                    launchvSphereClient(vNode, name);
                }
        	}
        }
        
        private void launchvSphereClient(ConfigNWVirtualizationNode vNode,
                GtAttr vbaNameAttr) {
            // Any exception in the query or the launch is discarded, so a failure shows the user
            // no message.
            try {
                VirtualizationNWVBANode vbaNode = vNode.getVBANode();

                GtAttrList query = new GtAttrList();
                // A null attribute leaves the query empty, and only the first result of whatever
                // comes back is used.
                if (vbaNameAttr != null) {
                    query.addAttr(vbaNameAttr);
                }
                vbaNode.getDetailsMetaInfo();
                GtObjectList res = vbaNode.performRapQuery("NSR VBA Server", query, 
                        "networker/query_resources", vbaNode.getShowList());
                GtAttr vCenterNameAttr = null;
                GtAttr vCenterWebClientAttr = null;
                if (res != null) {
                    vNode.generateResnum(res);
                    vbaNode.identifyResourceFromAttrList(res.objectAt(0)
                            .getAttrList());
                    // Only the first returned resource is read for the vCenter host names.
                    GtAttrList resAttrList = ((GtObject) res.get(0)).getAttrList();

                    vCenterNameAttr = resAttrList.getAttr("vCenter Host");
                    vCenterWebClientAttr = resAttrList.getAttr("vCenter Web Client Host");
                }
                
                // Prefer the web client host, then the vCenter host
                if (vCenterWebClientAttr != null && vCenterWebClientAttr.getValueList() != null 
                        && vCenterWebClientAttr.getValueList().size() > 0) {
                    // The web client host wins even when "vCenter Host" is also set; the latter is
                    // used only when the former is absent or empty.
                    String vCenterWebClient = vCenterWebClientAttr.getValueList().getFirstValue().toString();
                    vbaNode.getServiceProvider().spawnApplicationWindow(null, null,
                        "https://" + vCenterWebClient + ":9443/vsphere-client/#");
                } else if (vCenterNameAttr != null) {
                    String vCenterName = vCenterNameAttr.getValueList()
                            .getFirstValue().toString();
                    vbaNode.getServiceProvider().spawnApplicationWindow(null,
                            null,
                            "https://" + vCenterName + ":9443/vsphere-client/#");
                } else {
                    GwtDialog.messageDialog(vbaNode.getServiceProvider(),
                            I18N.JI18N(97662,
                            "vCenter Host Name is not specified."));
                }
            } catch (Exception e) {    
            }
        }
        
        // Same dialog as the outer showVBADialog, but launches the vSphere client for the chosen VBA
        private void showVBADialog(ConfigNWVirtualizationNode vNode, GtValueList vbas) {
            // First, we must create a dialog-display meta
        	GtObject dlgMeta = new GtObject();
        	GtAttrList display = new GtAttrList();
        	GtAttrList components = new GtAttrList();
        	GtAttrList clist = new GtAttrList();
        	
        	String vbasStr = I18N.JI18N(106045, "VBAs");
        	GtValueList vlInsets = new GtValueList();
        	
    	    // The combo box component holds its position, control type, domain and insets.
    	    // " insets <12, 10, 10, 10>" defines margins of the component with value 12:top, 10:left, 10:bottom, 10:right
        	GtAttrList vbasCombo = new GtAttrList();
        	vbasCombo.addAttr(new GtAttr("xPos", new GtValue(1)));
        	vbasCombo.addAttr(new GtAttr("yPos", new GtValue(1)));
        	vbasCombo.addAttr(new GtAttr("control", new GtValue("ComboBox")));
        	
        	GtAttr policiesDomainAttr = new GtAttr("domain");
        	policiesDomainAttr.addValueList(vbas);
        	vbasCombo.addAttr(policiesDomainAttr);
        	
        	GtAttr policiesInsets = new GtAttr("insets");
        	vlInsets = new GtValueList();
        	vlInsets.addValue(new GtValue(12));
        	vlInsets.addValue(new GtValue(10));
        	vlInsets.addValue(new GtValue(10));
        	vlInsets.addValue(new GtValue(10));
        	policiesInsets.addValueList(vlInsets);
        	vbasCombo.addAttr(policiesInsets);
        	
        	clist.addAttr(new GtAttr(vbasStr, new GtValue(vbasCombo)));
        	
        	components.addAttr(new GtAttr("components", new GtValue(clist)));
        	
        	display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
        	dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));
        	
        	// After the meta is created, we must create a GwtDialog
        	GwtDialog dialog = new GwtDialog(vNode.getServiceProvider(), Rebrand.convert(I18N.JI18N(106045, "VBAs")),
        			null, true, null, GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON, null,
        			dlgMeta, null, null, null, true, false, null, null);
        	dialog.show();
        	
        	if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
                GtObject result = dialog.getObject(null);
                try {
                    // The chosen name is wrapped as a "name" attribute, so launchvSphereClient
                    // filters the VBA server query by it.
                    String vbaName = result.getAttrList().findSingleValueForAttr("VBAs").toString();
                    GtAttr name = new GtAttr("name", new GtValue(vbaName));
                    launchvSphereClient(vNode, name);
                } catch (Exception e) {
                    GwtDialog.messageDialog(null, e.getLocalizedMessage());
                }
            }
        }
    }
    
    public static class GroupCopyWithClientsAction extends ConfigNWGroupNode.CopyWithClientsAction {

        @Override
        public void performAction(ActionEvent event) {
            try {
                ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode) getSelection();
                ConfigNWGroupNode group = vNode.getGroupNode();
                // The inherited node field is set to the group before the query runs, so it holds
                // the group even if the query fails.
                node = group;
                GtAttrList selected = vNode.getSelectedNode();
                GtAttrList query = new GtAttrList();
                if (selected != null) {
                    // Without a selection the query carries no name and the first group returned
                    // is used.
                    query.addAttr(selected.getAttr("name"));
                }
                group.getDetailsMetaInfo();
                GtObjectList res = group.performRapQuery("NSR group", query, 
                                        "networker/query_resources", group.getShowList());
                vNode.generateResnum(res);
                group.identifyResourceFromAttrList(res.objectAt(0)
                        .getAttrList());
                
                // copyWithClients is a static flag shared by every instance. It is set only when
                // the lookup above succeeded.
                ConfigNWGroupNode.copyWithClients = true;
            } catch (Exception e) {    
            }
            // The editor is launched even when the lookup failed, because exceptions are discarded
            // above.
            launchResourceEditor();   
        }
    }

    //map display meta
    public static class MappingZoomInAction extends BasicAction {

        public MappingZoomInAction() {
            super(I18N.JI18N(67478, "Zoom In"), null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW,
                60, 30), null, new MenuLocation(30, 10));
        }

        @Override
        public void performAction(ActionEvent event) {
            ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) getSelection();
            
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("zoom", new GtValue("zoom_in")));
            
            GtAttr attr = new GtAttr("map_display", new GtValue(al));
            // Each map action sends the panel a "map_display" update holding one key rather than
            // changing the view itself.
            node.getPanel().updateMeta(attr);
        }
        
        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(521, InputEvent.CTRL_DOWN_MASK);
        }
    }
    
    public static class MappingZoomOutAction extends BasicAction {

        public MappingZoomOutAction() {
            super(I18N.JI18N(67479, "Zoom Out"), null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW,
                60, 40), null, new MenuLocation(30, 20));
        }

        @Override
        public void performAction(ActionEvent event) {
            ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) getSelection();
            
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("zoom", new GtValue("zoom_out")));
            
            GtAttr attr = new GtAttr("map_display", new GtValue(al));
            node.getPanel().updateMeta(attr);
        }
        
        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(45, InputEvent.CTRL_DOWN_MASK);
        }
    }
    
    public static class MappingZoomAreaAction extends BasicAction {

        public MappingZoomAreaAction() {
            super(I18N.JI18N(67480, "Zoom Area"), null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW,
                60, 50), null, new MenuLocation(30, 30));
        }

        @Override
        public void performAction(ActionEvent event) {
            ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) getSelection();
            
            GtAttrList al = new GtAttrList();
            // The area zoom is sent as a flag set to true, not as a zoom direction.
            al.addAttr(new GtAttr("zoom_area", new GtValue(true)));
            
            GtAttr attr = new GtAttr("map_display", new GtValue(al));
            node.getPanel().updateMeta(attr);
        }
    }
    
    public static class MappingFitContentAction extends BasicAction {

        public MappingFitContentAction() {
            super(I18N.JI18N(67481, "Fit Content"), null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW,
                60, 60), null, new MenuLocation(30, 40));
        }

        @Override
        public void performAction(ActionEvent event) {
            ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) getSelection();
            
            GtAttrList al = new GtAttrList();
            // Fit content is likewise sent as a flag set to true.
            al.addAttr(new GtAttr("fit_content", new GtValue(true)));
            
            GtAttr attr = new GtAttr("map_display", new GtValue(al));
            node.getPanel().updateMeta(attr);
        }
        
        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(48, InputEvent.CTRL_DOWN_MASK);
        }
    }
}
