package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class ConfigNWVirtualizationNode extends NetWorkerResourceNode {

    public ConfigNWVirtualizationTopNode topNode;
    private HashMap<String, Integer> vmCountMap = new HashMap<String, Integer>();
    private HashMap policyMap = new HashMap();
    private int currLevel = 1;
    private int allVMs = 0;
    private int protectedVMs = 0;
    private int unprotectedVMs = 0;
    private int overProtectedVMs = 0;
    private int cannotProtectVMs = 0;
    
    /**
     * Attribute names passed to getMoreInfo when building the more_info text for policy and VBA
     * nodes.
     */
    static final List<String> DISPLAY_INFO = Arrays.asList(
            "name",
            "host-name",
            "uuid",
            "type",
            "node_object_subtype",
            "os-name",
            "path",
            "last backup",
            "power-state",
            "state",
            "status",
            "connection-state",
            "moref-id",
            "vm-morefid",
            "version",
            "policy",
            "vba",
            "protected_containers",
            "cluster-host",
            "virtualcenter");    
    
    /**
     * Walks the virtualization tree depth first and adds map nodes and edges. VMs link to their
     * host, hosts link to a cluster already added, and policy nodes are set aside for
     * fillInPolicyVBAInfoForMapData. Protection counters accumulate across calls.
     */
    public void buildMapInstanceInfo(GtValueList nodeList, GtValueList edgeList, GtAttrList current, 
    		int level, String parent, String filter) {
        GtValue typeValue = current.getSingleValueForAttr("node_object_type");
        if (null == typeValue) {
            typeValue = current.getSingleValueForAttr("object_type");
        }
        String type = typeValue.getStringValue();
        String name = current.getSingleValueForAttr("name").getStringValue();
        String id = null;
        GtAttrList nodeAttrList = null;
        GtValueList children = current.getValueListForAttr("children");
        if (type.equals("vm")) {
            GtValue idValue = current.getSingleValueForAttr("node_id");
            id = idValue.getStringValue();
            // nodeAttrList is the same object as current, so the attributes added below change the
            // caller's tree in place.
            nodeAttrList = current;
            nodeAttrList.addAttr(new GtAttr("name", new GtValue(name)));
            nodeAttrList.addAttr(new GtAttr("object_type", new GtValue("a" + level)));
            //to compute number of VMs not protected
            GtAttr vbasAttr = nodeAttrList.getAttr("vba");
            GtAttr subTypeAttr = nodeAttrList.getAttr("node_object_subtype");
            if(null == subTypeAttr) {
            	if(null != vbasAttr) {
            		GtValueList vbasValueList = vbasAttr.getValueList();
            		int numberVBAsProtecting = vbasValueList.size();
            		protectedVMs ++;
            		if(numberVBAsProtecting > 1) {
            			overProtectedVMs ++;
            		}
            	} else {
            		unprotectedVMs ++;
            	}
            	cannotProtectVMs ++;
            }
            nodeList.add(new GtValue(nodeAttrList));
            GtAttrList al = new GtAttrList();
            // The VM's edge starts at the host that topNode.vmToESX maps its node_id to.
            al.addAttr(new GtAttr("source_node", 
                    new GtValue(topNode.vmToESX.get(id))));
            al.addAttr(new GtAttr("target_node", new GtValue(id)));
            edgeList.add(new GtValue(al));
            allVMs ++;
        	// allVMs counts every VM visited, while objectCount counts only those passing the
        	// filter.
        	if((filter == null) || addFilteredRow(filter, current)) {
        		objectCount++;
        	}
        } else if (!type.equals("virtual-disk")) {
            //vmdks and nodes without node_id are not shown in the tree
            GtValue nodeIdValue = current.getSingleValueForAttr("node_id");
            if (nodeIdValue != null) {
                id = current.getSingleValueForAttr("node_id").getStringValue();
                nodeAttrList = new GtAttrList();
                nodeAttrList.addAttr(new GtAttr("object_type", new GtValue("a" + level)));
                nodeAttrList.addAttr(new GtAttr("name", new GtValue(name)));
                nodeAttrList.addAttr(new GtAttr("node_object_type", new GtValue(type)));
                nodeAttrList.addAttr(new GtAttr("node_id", new GtValue(id)));
                boolean add = false;
                if (children != null) {
                    nodeAttrList.addAttr(current.getAttr("children"));
                }
                // Policy nodes are not put in nodeList here. Every occurrence is kept in policyMap
                // under its name, together with its parent, and fillInPolicyVBAInfoForMapData
                // later merges them into one node per policy name. "vba" nodes are added to
                // neither.
                if (type.equals("policy")) {
                	addNotNullAttr(current, nodeAttrList, "node_renderer");
                    //policy is a special case, not in our hierarchy, so we have to re-create it
                    List policyList = (List)policyMap.get(name);
                    if (policyList == null) {
                        policyList = new ArrayList();
                        policyMap.put(name, policyList);
                    }
                    addNotNullAttr(current, nodeAttrList, "parent");
                    policyList.add(nodeAttrList);
                } else if (!type.equals("vba")) {
                	addNotNullAttr(current, nodeAttrList, "policyvba_protected_by");
                    addNotNullAttr(current, nodeAttrList, "protected_containers");
                    addNotNullAttr(current, nodeAttrList, "vba");
                    addNotNullAttr(current, nodeAttrList, "warning");
                    addNotNullAttr(current, nodeAttrList, "more_info");
                    addNotNullAttr(current, nodeAttrList, "virtualcenter");
                    nodeList.add(new GtValue(nodeAttrList));
                }
                GtAttrList al = new GtAttrList();
                String cluster = topNode.esxToCluster.get(id);
                if (cluster != null && !type.equals("policy") && !type.equals("vba")) {
                    // The cluster edge is only drawn when the cluster's node is already in
                    // nodeList. This depends on the depth-first walk adding a cluster before the
                    // hosts beneath it.
                    for (int i = 0; i < nodeList.size(); i++) {
                        if (nodeList.valueAt(i).getAttrListValue()
                                .getSingleValueForAttr("node_id")
                                .getStringValue().equals(cluster)) {
                            al.addAttr(new GtAttr("source_node", new GtValue(cluster)));
                            al.addAttr(new GtAttr("target_node", new GtValue(id)));
                            edgeList.add(new GtValue(al));
                            break;
                        }
                    }
                }
            }
        }
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
            	int level1 = level + 1;
                if (level > currLevel) {
                    currLevel = level1;
                }
                GtAttrList child = children.valueAt(i).getAttrListValue();
                // The children receive this node's id as parent. That id stays null for virtual
                // disks and nodes without node_id, whose subtrees are still walked.
                buildMapInstanceInfo(nodeList, edgeList, child, level1, id, filter);
            }
        }
    }
    
    /**
     * Copies the attribute only when the source has it, so the target never gets an empty entry
     * for a missing name.
     */
    protected static void addNotNullAttr(GtAttrList fromAttr, GtAttrList toAttr, String attrName) {
        GtAttr attr = fromAttr.getAttr(attrName);
        if (attr != null) {
            toAttr.addAttr(attr);
        }
    }    
    
    public GtObjectList getClientList() {
    	GtObjectList res = null;
    	try {
    		res = performRapQuery("NSR client", null, "networker/query_resources", this.getShowList());
    		generateResnum(res);
    	} catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
    	return res;
    }

    public GtObjectList getGroupList() {
    	GtObjectList res = null;
    	try {
    		ConfigNWGroupNode group = this.getGroupNode();
    		// The group show list is loaded first when missing, so the query has an attribute list
    		// to request.
    		if(group.getShowList() == null) {
    			group.getDetailsMetaInfo();
    		}
    		res = group.performRapQuery("NSR group", null, "networker/query_resources", group.getShowList());
    		generateResnum(res);
    	} catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
    	return res;
    }
    
    /**
     * Matching ignores case, first against the client name and then against each alias.
     */
    public boolean matchClientToVM(GtObject gt, String vmName) {
    	if(gt.getAttrList().getSingleValueForAttr("name").getStringValue().equalsIgnoreCase(vmName)) { 		
    		return true;	
    	}
    	GtValueList aliases = gt.getAttrList().getValueListForAttr("aliases");
    	if(aliases != null) {
    		for(int k=0;k<aliases.size();k++) {
    			if(aliases.valueAt(k).getStringValue().equalsIgnoreCase(vmName)) { 		
    	    		return true;
    			}
    		}
    	}			
    	return false;
    }
    
    public GtObject getVBAList(VirtualizationNWVBANode vbaNode) {
    	try {
            // The instance object is read even if loading the meta info failed, in which case the
            // failure has only been shown in a dialog.
            vbaNode.getDetailsMetaInfo();
        } catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
        GtObject vbaInstance = vbaNode.getDetailsInstanceObject();
		return vbaInstance;
    }
    
    //fill in real policy info: specifically the trees for the VBAs underneath each policy
    public void fillInPolicyVBAInfoForMapData(GtValueList nodeList, GtValueList edgeList) {
        // map holds a single merged node per policy name. Its children collect the distinct VBA
        // nodes from every policyMap entry with that name.
        HashMap<String, GtAttrList> map = new HashMap<String, GtAttrList>();
        ArrayList<String> vbaList = new ArrayList<String>();
        Object[] policyVBAs = this.policyMap.keySet().toArray();
        // Merged policy nodes are placed one level deeper than currLevel, which
        // buildMapInstanceInfo raised while walking.
        int level = currLevel + 1;

        for (int i = 0; i < policyVBAs.length; i++) {
            String policyName = (String)policyVBAs[i];
            List policyList = (List)policyMap.get(policyName);
            for (int j = 0; j < policyList.size(); j++) {
                GtValue nameValue = new GtValue(policyName);
                GtAttrList policyAttrList = null;
                if (map.get(policyName) == null) {
                    policyAttrList = new GtAttrList();
                    policyAttrList.addAttr(new GtAttr("name", nameValue));
                    policyAttrList.addAttr(new GtAttr("node_object_type", new GtValue("policy")));
                    policyAttrList.add(new GtAttr("node_id", nameValue));
                    policyAttrList.addAttr(new GtAttr("node_renderer",new GtValue("COM.ralvarex.networkerold.config.MappingGroupFolderRenderer")));
                    policyAttrList.addAttr(new GtAttr("object_type", new GtValue("a" + level)));                    
                    policyAttrList.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(policyAttrList, DISPLAY_INFO, DISPLAY_INFO_STR))));
                    map.put(policyName, policyAttrList);
                } else {
                    policyAttrList = map.get(policyName);
                }
                GtAttrList policyFromList = (GtAttrList)policyList.get(j);
                GtValue target = policyFromList.getSingleValueForAttr("parent");
                GtAttr childrenAttr = policyFromList.getAttr("children");
                GtAttr policyChildrenAttr = policyAttrList.getAttr("children");
                GtValueList childrenValueList = childrenAttr.getValueList();
                if(childrenValueList!=null) {
	                for (int k = 0; k < childrenValueList.size(); k++) {
	                    GtAttrList eachChild = ((GtValue)childrenValueList.get(k)).getAttrListValue();
	                    GtAttr vbaNodeAttr = eachChild.getAttr("node_id");                //this is used for node creation
	                    GtAttr vbaNodeNameAttr = eachChild.getAttr("name");               //mapping group use only
	                    // The VBA node id joins the VBA name and the policy name, so one VBA under
	                    // two policies gives two map nodes. vbaList drops repeats of the same pair
	                    // across every entry of every policy. The dashed edge below is still added
	                    // for each child, including repeats.
	                    String vbaNodeId = ((GtValue)vbaNodeNameAttr.getValueList().get(0)).toString()+":"+nameValue;
	                    GtValue vbaNodeValue = new GtValue(vbaNodeId);
	                    if (!vbaList.contains(vbaNodeId)) {
	                        eachChild.add(new GtAttr("node_object_type", new GtValue("vba")));
	                        eachChild.addAttr(new GtAttr("more_info", new GtValue(getMoreInfo(eachChild, DISPLAY_INFO, DISPLAY_INFO_STR))));
	                        //add in a node instance id that is the vba name:policy name, so it's unique
	                        vbaNodeAttr.getValueList().removeAllElements();
	                        vbaNodeAttr.addValue(vbaNodeValue);
	                        if (policyChildrenAttr == null) {
	                            policyChildrenAttr = new GtAttr("children");
	                            policyChildrenAttr.addValueList(new GtValueList());
	                            policyAttrList.add(policyChildrenAttr);
	                        }
	                        policyChildrenAttr.addValue(new GtValue(eachChild));
	                        vbaList.add(vbaNodeId);
	                        nodeList.add(new GtValue(eachChild));
	                    }
	                    //now add an edge linking the vmgraph to the dummy node we've just created
	                    GtAttrList al = new GtAttrList();
	                    al.addAttr(new GtAttr("source_node", vbaNodeValue));
	                    al.addAttr(new GtAttr("target_node", target));
	                    al.addAttr(new GtAttr("edge_line_type", new GtValue("dashed")));
	                    GtValue edgeValue = new GtValue(al);
	                    edgeList.add(edgeValue);
	                }
                }
            }
        }
        //now, add the policy subtrees to appropriate place
        Object[] values = map.values().toArray();
        for (int i = 0; i < values.length; i++) {
            nodeList.add(new GtValue((GtAttrList)values[i]));
        }
    }

    /**
     * Adds an application node for each client resource matching a VM by name or alias, once per
     * group of that client. It also adds edges from VM to application, application to group and
     * application to proxy host, then one node per distinct group and proxy host.
     */
    public void fillInClientInfoForMapData(GtValueList nodeList, GtValueList edgeList) {
    	GtObjectList res = getClientList();
    	int i=0, j=0;
    	// objectCount and allVMs are reset and recounted from the vm nodes in nodeList. The other
    	// protection counters are not touched here.
    	objectCount=0;
    	allVMs=0;
    	Hashtable<String, String> groupList = new Hashtable<String, String>();
    	Set<String> proxyHosts = new HashSet<String>();
    	for(i=0; i<nodeList.size(); i++) {
    		GtAttrList nl = nodeList.valueAt(i).getAttrListValue();
    		GtValue objType = nl.getSingleValueForAttr("node_object_type");
    		if(objType == null) {
    			objType = nl.getSingleValueForAttr("object_type");
    		}
    		if(objType.getStringValue().equals("vm")) {
    			allVMs++;
    			objectCount++;
    			String clientName = nl.getSingleValueForAttr("name").getStringValue();
    			String id = nl.getSingleValueForAttr("node_id").getStringValue();  
    			for(j=0; j<res.size(); j++) {
    				GtObject obj = res.objectAt(j);
    				if(this.matchClientToVM(obj, clientName)) {	
    					GtValueList groupVl = obj.getAttrList().getValueListForAttr("group");
    					// A client with no "group" attribute gets one empty placeholder value. The
    					// loop below then still builds one application node and its VM edge.
    					if(groupVl == null) {
    						groupVl = new GtValueList();
    						groupVl.addValue(new GtValue());
    					}
    					for(GtValue grpVal : groupVl) {
	    					String applicationName = obj.getAttrList().getSingleValueForAttr("resnum").getStringValue();
	    					String groupName = grpVal.toString();
	    					boolean scheduled = obj.getAttrList().getSingleValueForAttr("scheduled backup").getBooleanValue();
	    					// The application id is resnum, "application" and group name joined by
	    					// ":". This gives one node per client resource per group, and group
	    					// and proxy edges point at ids built the same way.
	    					String appId = applicationName+":"+"application"+":"+groupName;
				    		GtAttrList al = new GtAttrList();
			                al.addAttr(new GtAttr("object_type", new GtValue("application")));
			                al.addAttr(new GtAttr("name", new GtValue(applicationName)));
			                al.addAttr(new GtAttr("node_id", new GtValue(appId)));			        		
			        		al.addAttr(new GtAttr("display_name", new GtValue(obj.getAttrList().getSingleValueForAttr("name").getStringValue())));
			        		al.addAttr(obj.getAttrList().getAttr("comment").makeCopy());
			        		al.addAttr(obj.getAttrList().getAttr("backup type").makeCopy());
			        		al.addAttr(obj.getAttrList().getAttr("group").makeCopy());
			        		al.addAttr(obj.getAttrList().getAttr("save set").makeCopy());
			        		al.addAttr(obj.getAttrList().getAttr("aliases").makeCopy());
			        		al.addAttr(obj.getAttrList().getAttr("Proxy backup type").makeCopy());
			        		GtAttr atype = obj.getAttrList().getAttr("backup type").makeCopy();
			        		atype.setName("app_type");
			        		al.addAttr(atype);
			        		nodeList.add(new GtValue(al));	
							GtAttr children = nl.getAttr("children");
							if(children != null) {
								children.addValue(new GtValue(al));
							} else {
								nl.addAttr(new GtAttr("children",new GtValue(al)));
							}		        		
			        		//now add an edge
		                    al = new GtAttrList();
		                    al.addAttr(new GtAttr("source_node", new GtValue(id)));
		                    al.addAttr(new GtAttr("target_node", new GtValue(appId)));
		                    // Clients without scheduled backup are linked to their VM with a
		                    // dashed edge.
		                    if(!scheduled) {
		                    	al.addAttr(new GtAttr("edge_line_type", new GtValue("dashed")));
		                    }
		                    edgeList.add(new GtValue(al));
		    				// Hashtable rejects null keys, so a group is recorded and linked only
		    				// when groupName is non-null. Only the keys of groupList are read
		    				// later, so a group shared by several clients yields one group node.
		    				if(groupName != null) {
		    					groupList.put(groupName, clientName);
			                    al = new GtAttrList();
			                    al.addAttr(new GtAttr("source_node", new GtValue(appId)));
			                    al.addAttr(new GtAttr("target_node", new GtValue(grpVal.getStringValue()+":"+"group")));
			                    edgeList.add(new GtValue(al));
		    				}
		    				
		    				GtValue proxyVal = obj.getAttrList().getSingleValueForAttr("Proxy backup host");
		    				String proxyHost = null;
		    				if(proxyVal != null) {
		    					proxyHost = proxyVal.getStringValue();
		    				}
		    				// An empty proxy host string is treated like a missing one.
		    				if(proxyHost != null && proxyHost.length()>0) {
		    					proxyHosts.add(proxyHost);
			                    al = new GtAttrList();
			                    al.addAttr(new GtAttr("source_node", new GtValue(appId)));
			                    al.addAttr(new GtAttr("target_node", new GtValue(proxyHost+":"+"proxy_host")));
			                    edgeList.add(new GtValue(al));
		    				}
    					}
    				}    				
    			}
    		}
    	}
    	vmCountMap.put("All", objectCount);
		
		Enumeration groupNames = groupList.keys();
		GtAttrList al;
		res = getGroupList();
		while(groupNames.hasMoreElements()) {
			al = new GtAttrList();
			String name = (String) groupNames.nextElement();
            al.addAttr(new GtAttr("object_type", new GtValue("group")));
            al.addAttr(new GtAttr("node_id", new GtValue(name+":"+"group")));
			// A group missing from the group query keeps only object_type and node_id.
			for(i=0; i<res.size(); i++) {
				GtAttrList gal = res.objectAt(i).getAttrList();
				if(name.equals(gal.getSingleValueForAttr("name").getStringValue())) {
					al.addAttr(gal.getAttr("name"));
					al.addAttr(gal.getAttr("comment"));
					al.addAttr(gal.getAttr("autostart"));
					al.addAttr(gal.getAttr("start time"));
					break;
				}
			}
    		nodeList.add(new GtValue(al));
		}
		
		// proxyHosts is a set, so each proxy host gets one node however many applications use it.
		for (String proxyHost: proxyHosts) {
			al = new GtAttrList();
            al.addAttr(new GtAttr("object_type", new GtValue("proxy_host")));
            al.addAttr(new GtAttr("node_id", new GtValue(proxyHost+":"+"proxy_host")));
            al.addAttr(new GtAttr("name", new GtValue(proxyHost)));
    		nodeList.add(new GtValue(al));
		}
    }    
    
    /**
     * Flattens the tree into one table row per VM, carrying the names of its enclosing virtual
     * center, datacenter, cluster and host. Other node types only set those names for their
     * descendants.
     */
    public void buildTableInstanceInfo(GtObjectList clientData, GtValueList rowList, GtAttrList current, String virtualCenter, String dataCenter, String cluster, String esxServer, String filter) {
        GtValue typeValue = current.getSingleValueForAttr("node_object_type");
        if (null == typeValue) {
            typeValue = current.getSingleValueForAttr("object_type");
        }
        String type = typeValue.getStringValue();
        String name = current.getSingleValueForAttr("name").getStringValue();
        if (type.equals("virtualcenter")) {
            virtualCenter = name;
        } else if (type.equals("datacenter")) {
            dataCenter = name;
        } else if (type.equals("cluster")) {
            cluster = name;
        } else if (type.equals("host")) {
            esxServer = name;
        } else if (type.equals("vm")) {
                GtAttrList al = new GtAttrList();
                al.addAttr(new GtAttr("object_type", new GtValue(type)));
                if (null != virtualCenter) {
                  al.addAttr(new GtAttr("virtualcenter", new GtValue(virtualCenter)));
                }
                if (null != dataCenter) {
                  al.addAttr(new GtAttr("datacenter", new GtValue(dataCenter)));
                }
                if (cluster != null) {
                    al.addAttr(new GtAttr("cluster", new GtValue(cluster)));
                }
                if (esxServer != null) {
                    al.addAttr(new GtAttr("host", new GtValue(esxServer)));
                }
                al.addAttr(new GtAttr("vm", new GtValue(name)));        
                al.addAttr(new GtAttr("path", new GtValue(current.getSingleValueForAttr("path").getStringValue())));
                addNotNullAttr(current, al, "policy");
                addNotNullAttr(current, al, "vba");
                addNotNullAttr(current, al, "protected_containers");
                addNotNullAttr(current, al, "vmdk");
                addNotNullAttr(current, al, "policyvba_protected_by");
                addNotNullAttr(current, al, "name");
                addNotNullAttr(current, al, "moref-id");
                addNotNullAttr(current, al, "uuid");
                addNotNullAttr(current, al, "type");          
                addNotNullAttr(current, al, "node_object_subtype");
                addNotNullAttr(current, al, "node_id");
                //to compute number of VMs not protected
                GtAttr subTypeAttr = current.getAttr("node_object_subtype");
                GtAttr vbasAttr = current.getAttr("vba");
                if(null == subTypeAttr) {
                	if(null != vbasAttr) {
                		GtValueList vbasValueList = vbasAttr.getValueList();
                		int numberVBAsProtecting = vbasValueList.size();
                		protectedVMs ++;
                		if(numberVBAsProtecting > 1) {
                			overProtectedVMs ++;
                		}
                	} else {
                		unprotectedVMs ++;
                	}
                } else {
                	cannotProtectVMs ++;
                }
                // The protection counters and allVMs are updated whether or not the row passes the
                // filter.
                if((filter == null) || addFilteredRow(filter, al)) {
                	rowList.add(new GtValue(al));
                }
            allVMs ++;
            }
            GtValueList children = current.getValueListForAttr("children");
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    // The location names are passed by value, so each branch carries only its own
                    // ancestors' virtual center, datacenter, cluster and host. Siblings never see
                    // each other's values.
                    buildTableInstanceInfo(clientData, rowList, children.valueAt(i).getAttrListValue(), virtualCenter, dataCenter, cluster, esxServer, filter);
                }
            }
        }
}
