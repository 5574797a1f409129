package COM.ralvarex.networkerold.config;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Virtualization node holding the environment tree, its VM counts per view, and the policy-VBA
 * data used by the map view.
 */
public class ConfigNWVirtualizationNode extends NetWorkerResourceNode  { 

    public GtAttrList environment;
    // Keeps track of the number of VMs as number of all, protected, unprotected etc
    // See GTV_VCENTER_VIEW_*
    private HashMap<String, Integer> vmCountMap = new HashMap<String, Integer>();
    
    // map to hold policyVBA information for map view
    private HashMap policyMap = new HashMap<String, GtAttrList>();
    private int allVMs = 0;
    private int protectedVMs = 0;
    private int unprotectedVMs = 0;
    private int overProtectedVMs = 0;
    private int cannotProtectVMs = 0;

    // UI component that lists the Policy-VBAs of the selected clients; unchecked ones are removed from them.
    private void showRemovePolicyDialog(ConfigNWVirtualizationNode vNode, List<GtAttrList> vl) {
        // All info for a single client is in al
		GtAttrList clist = new GtAttrList();
	    GtObject dlgMeta = new GtObject();
	    GtAttrList display = new GtAttrList();
	    GtAttrList compList = new GtAttrList();		    
	    GtAttr domain = new GtAttr("domain", 6);
	    GtAttr displayDomain = new GtAttr("display_domain", 6);
    	GtValueList policyVbaList = new GtValueList();		    
    	Map<GtValue,Map> policyClientMap = new HashMap<GtValue,Map>();

        for (int i = 0; i < vl.size(); i++) {
            GtAttrList al = vl.get(i);
            GtValueList policiesVbas = al.getValueListForAttr("policyvba_protected_by");
            for (int j = 0; j < policiesVbas.size(); j++) {
                GtAttrList policiyVbaList = ((GtValue) policiesVbas.get(j)).getAttrListValue();
                GtValue policyValue = policiyVbaList.getSingleValueForAttr("policy");
                GtValue vbaValue = policiyVbaList.getSingleValueForAttr("vba");
                
                // This is the label and key for one policy-VBA pair; policy "Gold" and VBA "vba01"
                // give "Gold - vba01". The same string is compared against the checked values
                // after the dialog closes.
                String policyVbaStr = policyValue.getStringValue() + " - " + vbaValue.getStringValue();
                
                displayDomain.addValue(new GtValue(policyVbaStr));
                
                GtValue policyVbaValue = new GtValue(policyVbaStr);
                // Adds distinct value to new domain
                if(!policyVbaList.contains(policyVbaValue)) {
                    policyVbaList.addValue(policyVbaValue);
                    domain.addValue(policyVbaValue);
                }                
            
                // Groups clients by policy-VBA. The key is a new GtValue each pass, so grouping
                // depends on GtValue comparing and hashing by content.
                Map innerMap = policyClientMap.get(policyVbaValue);
                List<GtAttrList> clients = null;
    			if(innerMap == null) {
    				// the key is not in the map
    				innerMap = new HashMap();
    				clients = new ArrayList <GtAttrList>();
    				innerMap.put("clients",clients);
    				// The policy and vba names for this key come from the first client that listed
    				// it.
    				innerMap.put("policyVbaList",policiyVbaList);
    				policyClientMap.put(policyVbaValue, innerMap);
    			} else {
    				// the key is present in the map
   					clients = (List)innerMap.get("clients");
    			}
    			// A client protected by several policy-VBAs is added under each of them.
    			clients.add(al);
    		}
    	}
    	
    	GtAttrList policyVBACheckBox = new GtAttrList();				
		policyVBACheckBox.addAttr(new GtAttr("xPos", new GtValue(0)));
		policyVBACheckBox.addAttr(new GtAttr("yPos", new GtValue(1)));
		policyVBACheckBox.addAttr(new GtAttr("control", new GtValue("CheckBoxList")));
		policyVBACheckBox.addAttr(new GtAttr("type", new GtValue("string")));
		policyVBACheckBox.addAttr(domain);
		policyVBACheckBox.addAttr(displayDomain);
		policyVBACheckBox.addAttr(new GtAttr("label_type", new GtValue("label_skip")));
				                

        clist.addAttr(new GtAttr("policyVbaList", new GtValue(policyVBACheckBox)));
        GtAttrList list = new GtAttrList();
        list.addAttr(new GtAttr("xPos", new GtValue(0)));
        list.addAttr(new GtAttr("yPos", new GtValue(0)));
        list.addAttr(new GtAttr("ornament", new GtValue("Comment")));
        String nodeName = null;
        // The title names the client only when exactly one is selected.
        if(vl.size() == 1) {
           nodeName = vl.get(0).getSingleValueForAttr("name").getStringValue();
        } else {
        	nodeName = "Multiple Clients";
        }
        list.addAttr(new GtAttr("text", new GtValue(I18N.JI18N(106173, "Remove Policy-VBA") + " - " + nodeName)));
        clist.addAttr(new GtAttr("label", new GtValue(list)));        
        compList.addAttr(new GtAttr("components", new GtValue(clist)));
 
        display.addAttr(new GtAttr("attribute_display", new GtValue(compList)));

		dlgMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));
			
        GtObject dialogInstance = new GtObject();
        // The instance starts with every distinct policy-VBA, so the user removes one by
        // unchecking it.
        GtAttr dialogInstanceAttr = new GtAttr("policyVbaList");
        dialogInstanceAttr.addValueList(policyVbaList);
        dialogInstance.addAttr(dialogInstanceAttr);
       	
      	// Call the dialog with parameters //
        GwtDialog dialog = new GwtDialog(vNode.getServiceProvider(), Rebrand.convert(I18N.JI18N(106173, "Remove Policy-VBA") + " - " + nodeName),
                null, true, null, GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, 
                new String[] {GwtDialog.OK_BUTTON}, GwtDialog.OK_BUTTON, null, dlgMeta,
                dialogInstance, null, null, true, false, null, null);

        dialog.show();
        // Any button other than OK leaves all clients unchanged.
        if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
            try {
            	GtAttr resultAttr = (GtAttr)dialog.getPanel().getAttr("policyVbaList");
            	GtValueList resultValueList = resultAttr.getValueList();
            	
                GtObject query = new GtObject();
                query.addAttr(new GtAttr("server_name",
                        new GtValue(getServiceProvider().getCurrentServer())));
                boolean remove = false;

            	Object [] keys =  policyClientMap.keySet().toArray();
            	    	

            	for(int i = 0; i < keys.length; i++) {
            		// Each removed policy-VBA adds its own client_params_list attribute to the one
            		// query.
            		GtAttr clientParamsListAttr = new GtAttr("client_params_list", 9);
	                List<GtAttrList> policiesPathsToBeRemovedFromClients = new ArrayList<GtAttrList>();

            		GtValue keyValue = (GtValue)keys[i];
            		Map innerMap = policyClientMap.get(keyValue);
            		List <GtAttrList> clientList = null;
            		GtAttrList policiyVbaList = (GtAttrList)innerMap.get("policyVbaList");
            		GtValue policyValue = policiyVbaList.getSingleValueForAttr("policy");
                	GtValue vbaValue = policiyVbaList.getSingleValueForAttr("vba");
                	
                	// policy-vba not present in return list so delete
                	if(resultValueList == null || !resultValueList.contains(keyValue)) {
                		remove = true;
                		clientList = (List <GtAttrList>)innerMap.get("clients");
	                	GtAttrList clientParamsListAttrList = new GtAttrList();
	                    clientParamsListAttrList.add(new GtAttr("vba_name",vbaValue));
	                    clientParamsListAttrList.add(new GtAttr("policy_name",policyValue));
	                	
	                    GtAttr clientListAttr = new GtAttr("client_list", 9);
	                    for(int j = 0; j < clientList.size(); j ++) {
	                    	GtAttrList al = clientList.get(j);
	                    	GtAttrList clientListAttrList = new GtAttrList();
	                    	// Only the identifying attributes the client actually has are sent;
	                    	// missing ones are left out, not sent empty.
	                    	GtAttr attr = getAttrFromInfo("type", al);
		                    if(attr != null) {clientListAttrList.add(attr);}
		                    attr = getAttrFromInfo("uuid", al);
		                    if(attr != null) {clientListAttrList.add(attr);}
		                    attr = getAttrFromInfo("moref-id", al);
		                    if(attr != null) {clientListAttrList.add(attr);}
		                    attr = getAttrFromInfo("vm-morefid", al);
		                    if(attr != null) {clientListAttrList.add(attr);}
		                    attr = getAttrFromInfo("filename", al);
		                    if(attr != null) {clientListAttrList.add(attr);}
		                    clientListAttrList.add(new GtAttr("operation", new GtValue(1)));
				            clientListAttr.addValue(new GtValue(clientListAttrList));
				            // add this to a list for later use in deleting policy-VBA from the client list
				            policiesPathsToBeRemovedFromClients.add(al);
	                    }
	                    clientParamsListAttrList.add(clientListAttr);
	                    clientParamsListAttr.addValue(new GtValue(clientParamsListAttrList));
	                    query.addAttr(clientParamsListAttr);
                	}
                	if(!remove) {
                		return;
                	}
                	
	                // send the policy association update to the server
	                GtObjectList returnSendMessage = getServiceProvider().sendMessage("networker/update_policy_association", query, "networker/update_policy_association");
	                StringBuffer sb = null;      
	                // sb is created only when some policy-VBA reports failed clients, so a null sb
	                // means no error dialog.
	                if (returnSendMessage != null && returnSendMessage.size() > 0) {
	                	for(int k = 0; k < returnSendMessage.size(); k++) {
	                		GtObject returnedObject = (GtObject)returnSendMessage.get(k);
	                		GtAttrList returnedObjectList = returnedObject.getAttrList();
	                		GtValue returnedObjectPolicy = returnedObjectList.getSingleValueForAttr("policy_name");
	                		GtValue returnedObjectVba = returnedObjectList.getSingleValueForAttr("vba_name");
	                		GtValueList returnedObjectfailedClients = returnedObjectList.getValueListForAttr("failed_clients");
	                		if (returnedObjectfailedClients != null && returnedObjectfailedClients.size() > 0) {
	                			if(sb == null) {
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
	                			for(int j = 0; j < returnedObjectfailedClients.size(); j ++) {
	                				GtValue morefIDReturnedValue = ((GtValue)returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("moref-id");
	                				GtValue fileNameReturnedValue = null;
                    				// A failed client is identified by moref-id. When that is
                    				// absent, it is identified by vm-morefid together with
                    				// filename, the same keys sent for it above.
                    				if(morefIDReturnedValue == null) {
                    					morefIDReturnedValue = ((GtValue)returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("vm-morefid");
                    					fileNameReturnedValue = ((GtValue)returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("filename");
                    				}
                    				// name and path are reset for each failed client, so a reason
                    				// with no matching entry is printed without Client or Path
                    				// lines.
                    				Iterator iterator = policiesPathsToBeRemovedFromClients.iterator();
                    				String name = null;
                    				String path = null;
                    				while (iterator.hasNext()) {
                    					GtAttrList policiyPathToBeRemovedAttrList = (GtAttrList)iterator.next();
                    					GtAttr morefIDAttr = getAttrFromInfo("moref-id", policiyPathToBeRemovedAttrList);
                    					GtValue fileNameValue = null;
	                				    if(morefIDAttr == null) {
		                                    morefIDAttr = getAttrFromInfo("vm-morefid", policiyPathToBeRemovedAttrList);
	                    					GtAttr fileNameAttr = getAttrFromInfo("filename", policiyPathToBeRemovedAttrList);
	                    					if(fileNameAttr != null) {
	                				            fileNameValue = GtAttr.firstValue(fileNameAttr);
	                                        }	                    					
		                                }
                    					if(morefIDAttr != null) {
                    						GtValue morefIDValue = GtAttr.firstValue(morefIDAttr);
	                    					if(morefIDValue != null && morefIDValue.equals(morefIDReturnedValue)) {
	                    						if(fileNameReturnedValue != null) {
	                    							// When the reply carries a filename, a matching
	                    							// vm-morefid alone is not enough; the stored
	                    							// filename must match as well.
	                    							if(!fileNameReturnedValue.equals(fileNameValue)) {
	                    								continue;
	                    							}
	                    						}
		                    					// remove item so I won't need to iterate over it each time
		                    					iterator.remove();                    						
				                    			// display_name is preferred; name is the fallback.
				                    			GtValue nameValue = policiyPathToBeRemovedAttrList.getSingleValueForAttr("display_name");
				                    			if(nameValue == null) {
				                    				nameValue = policiyPathToBeRemovedAttrList.getSingleValueForAttr("name");	                    				
				                    			}
				                    			if(nameValue != null) {
				                    				name = nameValue.getStringValue();
				                    			}
				                    			GtValue pathValue = policiyPathToBeRemovedAttrList.getSingleValueForAttr("path");
				                    			if(pathValue != null) {
				                    				path = pathValue.getStringValue();	                    				
				                    			}	                    					
	                    					}
	                    				}
	                    			}
	                				if(name != null) {
                    					sb.append("\n");
                    					sb.append("\t");
	                    				sb.append("Client: ");
	                    				sb.append(name);
	                    				sb.append("\n");
	                    			}
	                    			if(path != null) {
	                    				// Keeps the Path line on its own line when no Client line
	                    				// came before it.
	                    				if(name == null) {
	                    					sb.append("\n");
	                    				}
	                    				sb.append("\t");
	                    				sb.append("Path: ");
	                    				sb.append(path);
	                    				sb.append("\n"); 
	                    			}
	                    			sb.append("\t" + ((GtValue)returnedObjectfailedClients.get(j)).getAttrListValue().getSingleValueForAttr("reason").getStringValue());
		                			sb.append("\n");
                    			}
	                		}
	                	}                	                	                
	                }
	                if(sb != null) {
		                GtObject errorDlgMeta = (GtObject)GwtDialog.messageDialogMeta.clone();
			        	GtAttr ad = errorDlgMeta.getAttrList().findAttr("attribute_display");
	                	GtAttrList errorDlgCompList = new GtAttrList();
	                	GtAttrList errorAL = new GtAttrList();	
	                	errorAL.addAttr(new GtAttr("text", new GtValue(MessageFormat.format(I18N.JI18N(106673, "Error removing following Policy(s) and VBA(s)\n{0}"), sb.toString()))));
	                	errorAL.addAttr(new GtAttr("ornament", new GtValue("Comment")));
	                	errorAL.addAttr(new GtAttr("type", new GtValue("string")));
	                	errorDlgCompList.addAttr(new GtAttr("error", new GtValue(errorAL)));
	                	// The error text is appended to the components of the first
	                	// attribute_display value of the cloned message dialog template.
	                	GtAttr comp =  ad.getValueList().valueAt(0).getAttrListValue().getAttr("components");
	                	comp.addValue(new GtValue(errorDlgCompList));	
	        
	                	dialog = new GwtDialog(getServiceProvider(), I18N.JI18N(106674, "Error Removing Policy VBA"), true, null, GwtDialog.messageDialogButtons, GwtDialog.messageDialogButtons, null, null, null, errorDlgMeta, null);
	                    dialog.show();
	                }
	                
	                // remove the values from the client
                    if(policiesPathsToBeRemovedFromClients != null && policiesPathsToBeRemovedFromClients.size() > 0) {
                    	// environment tree can have multiple instances so iterate over and remove
                    	GtValueList nodesToBeUpdated = new GtValueList();
                    	for(int j = 0; j < policiesPathsToBeRemovedFromClients.size(); j++) {
                    		GtAttrList al = policiesPathsToBeRemovedFromClients.get(j);
                    	    GtAttr pathAttr = getAttrFromInfo("path", al);
                    	    List<GtAttrList> policiesPathsToBeRemoved = new ArrayList<GtAttrList>();
                    		policiesPathsToBeRemoved.add(policiyVbaList);
                    	    // Clients without a path pass null as the path.
                    	    removePolicyVbaFromEnvironment(al.getSingleValueForAttr("node_id"), pathAttr == null ? null : GtAttr.firstValue(pathAttr), policiesPathsToBeRemoved, environment, nodesToBeUpdated, false);
                    	    if(inMapView()) {                     
                                GtAttrList returnAL = new GtAttrList();
                                returnAL.addAttr(new GtAttr("update", new GtValue("remove_edge")));
                                GtValueList edgeList = new GtValueList();
                                // The edge to drop runs from the policy-VBA node to the client
                                // node.
                                GtAttr source = new GtAttr("source",  new GtValue(vbaValue.getStringValue() + ":" + policyValue));
                                GtAttr target = new GtAttr("target", al.getSingleValueForAttr("node_id"));
                                GtAttrList pathToBeRemoved = new GtAttrList();
                                pathToBeRemoved.add(source);
                                pathToBeRemoved.add(target);
                                edgeList.add(new GtValue(pathToBeRemoved));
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
                                // Counts and the policy map are rebuilt before the update is sent,
                                // so the titles show the reduced numbers.
                                updatePolicyMap();
                                GtAttr attr = new GtAttr("map_display", new GtValue(returnAL));
                            	vNode.getPanel().updateMeta(attr);
                    	    } else {
                    	        // Outside the map view, the details view is redrawn from the
                    	        // updated tree.
                    	        vNode.getPanel().displayObject(getDetailsInstanceObject());
                    	    }
                    	}
                    }
                }
                
            } catch (Exception e) {
                // Any failure during the update ends in a message dialog with its text; nothing is
                // rethrown.
                GwtDialog.messageDialog(null, e.getLocalizedMessage());
            }
        } 
    }   	

    /**
     * Rebuilds the map nodes, edges and VM counts from the environment tree after a change. The
     * counters are zeroed first and updateVMCount runs last, so the titles show only the rebuilt
     * totals.
     */
    private void updatePolicyMap() {
    	// reset the counters and rebuild the map data from the environment tree
    	objectCount = 0;
    	allVMs = 0;
    	protectedVMs = 0;
    	unprotectedVMs = 0;
	    overProtectedVMs = 0;
	    cannotProtectVMs = 0;
	    pickCardBasedOnViewType();
		policyMap.clear();
		GtValueList nodeList = new GtValueList();
		GtValueList edgeList = new GtValueList();
		ConfigNWVirtualizationTopNode topNode = getTopNode(this);
		String filter = topNode.filter;
		buildMapInstanceInfo(nodeList, edgeList, environment, 1, null, filter);
		fillInPolicyVBAInfoForMapData(nodeList, edgeList);
		updateVMCount();		
	}
	
    /**
     * Publishes the counters under the GTV_VCENTER_VIEW_* keys that the title buttons look up,
     * then relabels the buttons.
     */
    private void updateVMCount() {        
        vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_ALL, allVMs);
        vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_PROTECTED, protectedVMs);
        vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_UNPROTECTED, unprotectedVMs);
        vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_OVERPROTECTED, overProtectedVMs);
        vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_CANNOTBEPROTECTED, cannotProtectVMs);
        refreshTitleComponents();
    }
	
    private void refreshTitleComponents() {
        List comps = getDetailsComponents();
        // No details components means there are no titles to refresh.
        if(comps == null) {
            return;
        }
        for (int i=0; i<comps.size(); i++) {
            // Every details component must be a LinkButton or the cast throws.
            ButtonGtOrnamentDisplay.LinkButton b = (ButtonGtOrnamentDisplay.LinkButton) comps.get(i);
            String text = b.getText();
            // Each button label must read "Key (n)", where Key is a vmCountMap key. Without a "("
            // the substring call throws, and an unknown key fails when unboxed. For example,
            // "Protected (3)" becomes "Protected (5)" after a recount.
            text = text.substring(0, text.indexOf("(")).trim();
            int count = vmCountMap.get(text).intValue();
            b.setText(text+ " (" + count + ")");
        }
    }
    
    /**
     * Depth-first walk of the environment tree. removePolicyVBA is applied to every node whose
     * node_id matches. Descendants of a match go through removePolicyVBAFromChildren for the given
     * path. Each touched node is added to nodesToBeUpdated. The walk does not stop at the first
     * match, because the same node can appear more than once.
     */
    private void removePolicyVbaFromEnvironment(GtValue containerToBeRemovedFrom, GtValue path, List<GtAttrList> policiesPathsToBeRemoved, GtAttrList current, GtValueList nodesToBeUpdated, boolean updateChildren) {
        GtValue idValue = current.getSingleValueForAttr("node_id");
        // This is set on a match and passed down, so every node below a matching node is handled,
        // whatever its own id.
        boolean updateChildren1 = updateChildren;
        if(idValue != null && idValue.equals(containerToBeRemovedFrom)) {
            updateChildren1 = true;
            removePolicyVBA(policiesPathsToBeRemoved, current);
            nodesToBeUpdated.add(new GtValue(current));
        } else {
            if(updateChildren == true) {
                GtValue typeValue = current.getSingleValueForAttr("node_object_type");
                // node_object_type is preferred; object_type is the fallback.
                if(typeValue == null) {
                    typeValue = current.getSingleValueForAttr("object_type");
                }
                // Policy and VBA nodes below a match are left as they are; nodes with no type
                // attribute are skipped too.
                if(typeValue != null && !typeValue.getStringValue().equals("policy") && !typeValue.getStringValue().equals("vba")) {
                    removePolicyVBAFromChildren(policiesPathsToBeRemoved, current, path);
                    nodesToBeUpdated.add(new GtValue(current));
                }
            }
        }
        // Children are always visited, including those of a matched node.
        GtValueList children = current.getValueListForAttr("children");
        if(children != null) {
            for(int i=0; i<children.size(); i++) {
                GtAttrList child = children.valueAt(i).getAttrListValue();
                removePolicyVbaFromEnvironment(containerToBeRemovedFrom, path, policiesPathsToBeRemoved, child, nodesToBeUpdated, updateChildren1);
            }
        }
    }
}
