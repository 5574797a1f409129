package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.KeyStroke;

public class ConfigNWVirtualizationNode extends NetWorkerResourceNode 
{
	protected boolean resourceEditorMeta = false;
	protected GtObject originalMeta = null;
	public GtAttrList environment;
	private HashMap<String, Integer> vmCountMap = new HashMap<String, Integer>();
	private HashMap policyMap = new HashMap();
	private int allVMs = 0;
	private int protectedVMs = 0;
	private int unprotectedVMs = 0;
	private int overProtectedVMs = 0;
	private int cannotProtectVMs = 0;

	public static class PolicyNewAction extends RapResourceNewAction 
	{
		private GtAttrList al;
		public PolicyNewAction(GtAttrList al) {this.al = al;}
		public PolicyNewAction() {super(I18N.JI18N(106043, "New Policy"), null, null, null, new MenuLocation(10L, 10L));}
		public void performAction(ActionEvent event) 
		{
			try {
				// Any failure in the cast or the policy node lookup is ignored. The editor is
				// launched regardless, with whatever node was set beforehand.
				ConfigNWVirtualizationNode vNode = (ConfigNWVirtualizationNode)getSelection();
				ConfigNWDataProtectionPolicyNode dppPolicyNode = vNode.getDPPPolicyNode();
				// This redirects the editor to the data protection policy node instead of this
				// virtualization node.
				node = dppPolicyNode;
				dppPolicyNode.getDetailsMetaInfo();
			} catch (Exception e) 
			{
				/*ignore*/
			}
			launchResourceEditor(null);
		}
	}

	public static class MappingZoomInAction extends BasicAction
	{
		public MappingZoomInAction() {super(I18N.JI18N(67478, "Zoom In"), null, new NamedMenuLocation(COM.ralvarex.gwt.api.GwtMenuConstants.GTV_MENU_VIEW, 60L, 30L), null, new MenuLocation(30L, 10L));}

		public void performAction(ActionEvent event) 
		{
			ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode)getSelection();
			GtAttrList al = new GtAttrList();
			// The zoom actions hold no state themselves. They send a map_display update to the
			// panel, which applies it.
			al.addAttr(new GtAttr("zoom", new GtValue("zoom_in")));
			GtAttr attr = new GtAttr("map_display", new GtValue(al));
			node.getPanel().updateMeta(attr);
		}

		public KeyStroke getAccelerator() {return KeyStroke.getKeyStroke(521, 128);}
	}

	public static class MappingZoomOutAction extends BasicAction 
	{
		public MappingZoomOutAction() {super(I18N.JI18N(67479, "Zoom Out"), null, new NamedMenuLocation(COM.ralvarex.gwt.api.GwtMenuConstants.GTV_MENU_VIEW, 60L, 40L), null, new MenuLocation(30L, 20L));}

		public void performAction(ActionEvent event) 
		{
			ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode)getSelection();
			GtAttrList al = new GtAttrList();
			al.addAttr(new GtAttr("zoom", new GtValue("zoom_out")));
			GtAttr attr = new GtAttr("map_display", new GtValue(al));
			node.getPanel().updateMeta(attr);
		}

		public KeyStroke getAccelerator() {return KeyStroke.getKeyStroke(45, 128);}
	}

	public static class MappingZoomAreaAction extends BasicAction 
	{
		public MappingZoomAreaAction() {super(I18N.JI18N(67480, "Zoom Area"), null, new NamedMenuLocation(COM.ralvarex.gwt.api.GwtMenuConstants.GTV_MENU_VIEW, 60L, 50L), null, new MenuLocation(30L, 30L));}
		
		public void performAction(ActionEvent event) 
		{
			ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) getSelection();
			GtAttrList al = new GtAttrList();
			al.addAttr(new GtAttr("zoom_area", new GtValue(true)));
			GtAttr attr = new GtAttr("map_display", new GtValue(al));
			node.getPanel().updateMeta(attr);
		}
	}

	public static class MappingFitContentAction extends BasicAction 
	{
		public MappingFitContentAction() {super(I18N.JI18N(67481, "Fit Content"), null, new NamedMenuLocation(COM.ralvarex.gwt.api.GwtMenuConstants.GTV_MENU_VIEW, 60L, 60L), null, new MenuLocation(30L, 40L));}
		
		public void performAction(ActionEvent event) 
		{
			ConfigNWVirtualizationNode node = (ConfigNWVirtualizationNode) getSelection();
			GtAttrList al = new GtAttrList();
			al.addAttr(new GtAttr("fit_content", new GtValue(true)));
			GtAttr attr = new GtAttr("map_display", new GtValue(al));
			node.getPanel().updateMeta(attr);
		}

		public KeyStroke getAccelerator() {return KeyStroke.getKeyStroke(48, 128);}
	}

	private boolean addFilteredRow(String filter, GtAttrList al)
	{
		GtAttr policyAttr = al.getAttr("policy");
		boolean returnValue = false;
		GtValue subType = al.getSingleValueForAttr("node_object_subtype");
		// Filters match by substring, and the first branch that matches wins. Unprotected means no
		// policy and no subtype. Protected means a policy and no subtype. Overprotected means more
		// than one policy value. Cannot-be-protected means any subtype, whatever the policy. A VM
		// with two policies therefore appears under both the protected and the overprotected
		// filters. A filter matching none of these keeps every row.
		if (filter.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_UNPROTECTED) != -1)
		{
			//Only untagged VMs bucket in unprotected
			if ((policyAttr == null) && (subType == null))
				returnValue = true;
		}
		else if (filter.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_PROTECTED) != -1)
		{
			if ((policyAttr != null) && (subType == null))
				returnValue = true;
		}
		else if (filter.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_OVERPROTECTED) != -1)
		{
			if ((policyAttr != null) && (subType == null))
			{
				GtValueList policyValueList = policyAttr.getValueList();
				if ((policyValueList != null) && (policyValueList.size() > 1))
					returnValue = true;
			}
		}
		else if (filter.indexOf(NetWorkerConstants.GTV_VCENTER_VIEW_CANNOTBEPROTECTED) != -1)
		{
			if (subType != null)
				returnValue = true;	
		}
		else //No filtering
		{
			returnValue = true;
		}
		return returnValue;
	}


	public GtObject getDetailsInstanceObject() 
	{
		// All counters are zeroed here so that the totals published to vmCountMap at the end
		// describe only this rebuild and do not accumulate across refreshes.
		allVMs = 0;
		objectCount = 0;
		protectedVMs = 0;
		unprotectedVMs = 0;
		overProtectedVMs = 0;
		cannotProtectVMs = 0;
		ConfigNWVirtualizationTopNode topNode = getTopNode(this);
		String filter = topNode.filter;	

		pickCardBasedOnViewType();
		GtObject obj = new GtObject();
		if (inMapView()) 
		{
			policyMap.clear();
			GtAttr attr = new GtAttr("map_display", 9);
			GtAttrList al = new GtAttrList();
			GtValueList nodeList = new GtValueList();
			GtValueList edgeList = new GtValueList();
			buildMapInstanceInfo(nodeList, edgeList, environment, 1, null, filter);
			fillInPolicyVBAInfoForMapData(nodeList, edgeList);	
			GtAttr nodeAttr = new GtAttr("node_list", 9);
			// Empty node and edge lists are omitted rather than sent empty. Readers of map_display
			// must treat a missing attribute as an empty list.
			if ((nodeList != null) && (nodeList.size() > 0))
			{
				nodeAttr.addValueList(nodeList);
				al.addAttr(nodeAttr);
			}
			GtAttr edgeAttr = new GtAttr("edge_list", 9);
			if ((edgeList != null) && (edgeList.size() > 0))
			{
				edgeAttr.addValueList(edgeList);
				al.addAttr(edgeAttr);
			}
			if (filter != null)
				al.addAttr(getFilterAttr(filter));
			if (topNode.overViewFilter != null)
			{
				GtAttr overviewFilterAttr = new GtAttr("overview_filter");
				overviewFilterAttr.setType(9);
				overviewFilterAttr.addValue(new GtValue(topNode.overViewFilter));
				al.addAttr(overviewFilterAttr);
			}
			attr.addValue(new GtValue(al));
			obj.addAttr(attr);
		}
		else 
		{
			GtAttr attr = new GtAttr("table_display", 9);
			GtObjectList res = getClientList();
			GtValueList rowList = new GtValueList();
			
			String virtualCenter = null;
			String dataCenter = null;
			String cluster = null;

			// Walks up through the ancestor virtualization nodes only, starting from the parent,
			// so this node's own type is not counted. Later assignments overwrite earlier ones, so
			// if two ancestors share a type, the one nearer the root wins. Folders, hosts and
			// other types are skipped.
			for (NavigationNode p = getParent(); p != null && (p instanceof ConfigNWVirtualizationNode);
			p = p.getParent()) 
			{
				ConfigNWVirtualizationNode parent = (ConfigNWVirtualizationNode)p;
				String type = parent.environment.getSingleValueForAttr("object_type").getStringValue();
				String name = parent.environment.getSingleValueForAttr("name").getStringValue();
				if (type.equals("virtualcenter")) 
				{
					virtualCenter = name;
				}
				else if (type.equals("datacenter")) 
				{
					dataCenter = name;
				} 
				else if (type.equals("cluster")) 
				{
					cluster = name;
				}
			}

			if (res != null)
				buildTableInstanceInfo(res, rowList, environment,
						virtualCenter, dataCenter, cluster, null, filter);
			// objectCount is the number of rows after filtering. This is the number shown in
			// parentheses in getDetailsTitle.
			objectCount = rowList.size();	

			// With a single virtual center, no row carries its own virtual center, so each row is
			// stamped with the top node's sel_name. Rows are left unchanged when sel_name is
			// absent.
			if (!topNode.multiVirtualCenters)
			{
				GtValue val = topNode.environment.getSingleValueForAttr("sel_name");
				if (val != null)
					for (GtValue row: rowList)
					{
						GtAttrList al = row.getAttrListValue();
						al.addAttr(new GtAttr("virtualcenter", val));
					}
			}
			attr.addValueList(rowList);
			obj.addAttr(attr);
		}
		// The counts are stored before refreshTitleComponents so the title and any count display
		// read the values from this rebuild, including the objectCount set above.
		vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_ALL, allVMs);
		vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_PROTECTED, protectedVMs);
		vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_UNPROTECTED, unprotectedVMs);
		vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_OVERPROTECTED, overProtectedVMs);
		vmCountMap.put(NetWorkerConstants.GTV_VCENTER_VIEW_CANNOTBEPROTECTED, cannotProtectVMs);
		refreshTitleComponents();
		return obj;
	}

	public void displayObject() 
	{
		if (getPanel() != null)
			super.displayObject(getDetailsInstanceObject(), "table_display", "vm");
	}

	public GtObject getResourceEditorMetaAndInstance(String operation,
			GtObjectList reInstance) throws Exception
			{
		GtObject dialogMeta = null;
		if (operation.equals("create_resource")) 
		{
			// The flag is true only for the duration of the create-meta retrieval.
			resourceEditorMeta = true;
			dialogMeta = retrieveResourceMeta(true, getResourceType(), 3,
					reInstance);
			resourceEditorMeta = false;
		}
		else 
		{
			showList = null;
			meta = super.getDetailsMetaInfo();
			// originalMeta keeps an unmodified copy for later comparison. The dialog gets a
			// separate copy with the table display stripped, so meta itself is not altered.
			originalMeta = meta.makeCopy();
			dialogMeta = meta.makeCopy();
			Util.removeTableDisplayFromMeta(dialogMeta);
			GtObject instanceData = getResourceInstanceObject(getResourceType(), getShowList());
			if (instanceData != null)
				reInstance.addElement(instanceData);
		}
		return dialogMeta;
			}

	protected GtAttrList getIntialCreateAttrs() 
	{
		identifySelectedResource();
		// With no identified selection, null is returned and no initial attributes are offered.
		if ((attrNameSelected == null)|| (attrNameSelected.length <= 0) || (attrNameSelected[0] == null))
			return null;
		GtAttrList al = new GtAttrList();
		al.addAttr(attrNameSelected[0]);
		al.addAttr(new GtAttr("virtual client", new GtValue(true)));
		String physicalHost = null;
		if(inMapView())
		{
			GtAttrList sel = getSelectedNode();
			GtAttrList mapData = getPanel().getAttr("map_display").getValueList().valueAt(0).getAttrListValue();
			// For a VM node, the physical host is its direct parent in the edge list. For any
			// other selection it is two hops up, the grandparent. A missing edge yields a null id,
			// and getNodeContents then returns null, leaving physicalHost null.
			if((sel != null) && (sel.getSingleValueForAttr("object_type").getStringValue().equals("vm")))
			{
				String id = sel.getSingleValueForAttr("node_id").getStringValue();
				String parentid  = getParentNodeId(id, mapData.getValueListForAttr("edge_list"));
				GtAttrList contents = getNodeContents(parentid , mapData.getValueListForAttr("node_list"));
				if (contents != null)
					physicalHost = contents.getSingleValueForAttr("name").getStringValue();
			}
			else
			{
				String id = null;
				if (sel != null)
					id = sel.getSingleValueForAttr("node_id").getStringValue();
				String parentid  = getParentNodeId(id, mapData.getValueListForAttr("edge_list"));
				parentid  = getParentNodeId(parentid, mapData.getValueListForAttr("edge_list"));
				GtAttrList contents = getNodeContents(parentid , mapData.getValueListForAttr("node_list"));
				if (contents != null)
					physicalHost = contents.getSingleValueForAttr("name").getStringValue();
			}
		}
		else
		{
			GtAttr attr = getPanel().getSelection("table_display");
			// In table view with nothing selected, the attributes are returned without a "physical
			// host" entry. Only the first selected row is used.
			if ((attr == null) || (attr.getValueList() == null) || (attr.getValueList().size() <= 0))
				return al;
			GtAttrList sel = attr.getValueList().valueAt(0).getAttrListValue();
			physicalHost = sel.getSingleValueForAttr("host").getStringValue();
		}
		al.addAttr(new GtAttr("physical host", new GtValue(physicalHost)));
		return al;
	}

	public GtAttrList getNodeContents(String nodeId, GtValueList nodeList)
	{
		for (int i = 0; i < nodeList.size(); i++)
		{
			GtAttrList al = nodeList.valueAt(i).getAttrListValue();
			// This is a linear scan where the first match wins. A null nodeId never matches and
			// yields null.
			if (al.getSingleValueForAttr("node_id").getStringValue().equals(nodeId))
				return al;
		}
		return null;
	}

	public String getParentNodeId(String nodeId, GtValueList edgeList)
	{
		for (int i = 0; i < edgeList.size(); i++)
		{
			GtAttrList al = edgeList.valueAt(i).getAttrListValue();
			// This returns the source of the first edge pointing at nodeId, or null when there is
			// none, including when nodeId is null.
			if (al.getSingleValueForAttr("target_node").getStringValue().equals(nodeId))
				return al.getSingleValueForAttr("source_node").getStringValue();
		}
		return null;
	}

	public String getNodeName() 
	{
		return environment.getSingleValueForAttr("name").getStringValue();
	}

	public String getDetailsTitle()
	{
		ConfigNWVirtualizationTopNode topNode = getTopNode(this);
		String displayType = null;
		String type = environment.getSingleValueForAttr("object_type").getStringValue();
		if (type.equals("datacenter"))
			displayType =  I18N.JI18N(67635, "Data Center");
		else if (type.equals("cluster"))
			displayType =  I18N.JI18N(67636, "Cluster");
		else if (type.equals("host"))
			displayType =  I18N.JI18N(16589, "Host");
		else if (type.equals("virtualcenter"))
			displayType =  I18N.JI18N(67634, "Virtual Center");
		else if (type.equals("folder"))
			displayType =  I18N.JI18N(16971, "Folder");
		else if (type.equals("resource-pool"))
			displayType =  I18N.JI18N(106039, "Resource Pool");
		else if (type.equals("virtual-app"))
			displayType =  I18N.JI18N(106040, "Virtual Application");
		else if (type.equals("vm-template"))
			displayType =  I18N.JI18N(106041, "VM Template");
		// While the top node is refreshing, the same title gets a "Refreshing..." suffix.
		if (!topNode.refreshingInProcess)
			return displayType + ": " + getNodeName() + " (" + objectCount + ")";
		return displayType + ": " + getNodeName() + " (" + objectCount + ")" + " Refreshing...";
	}

	public String getPreferencesKey() 
	{
		String type = environment.getSingleValueForAttr("object_type").getStringValue();
		// The preferences key includes the object type, so each type keeps its own saved settings.
		return "ConfigNWVirtualizationNode/" + type;
	}

	public String getClosedIcon()
	{
		String type = environment.getSingleValueForAttr("object_type").getStringValue();
		if (type.equals("datacenter"))
			return "i_tree_vdatacenter_16";
		if (type.equals("cluster"))
			return "i_tree_cluster_16";
		if (type.equals("host"))
			return "i_tree_esx_16";
		if (type.equals("virtualcenter"))
			return getVCIcon();
		if (type.equals("folder"))
			return "i_tree_virtfolder_16";
		if (type.equals("resource-pool"))
			return "i_tree_virtresourcepool_16";
		if (type.equals("virtual-app"))
			return "i_tree_vapp_16";
		// Types not listed above, such as vm-template, fall back to the folder icon.
		return "i_tree_virtfolder_16";
	}

	protected String getVCIcon() 
	{
		if (hasAutoDiscoveryFailed(environment))
			return "i_tree_virtualcenterF_16"; //auto discovery failed
		return "i_tree_virtualcenter_16"; //no problem
	}


	protected static boolean hasAutoDiscoveryFailed(GtAttrList al) 
	{
		GtValue lastMesage = al.getSingleValueForAttr("last message");
		GtValue status = al.getSingleValueForAttr("status");
		// Discovery counts as failed only when status is idle and the last message is non-blank
		// and is neither "Successful" nor "Skip based on schedule", compared case-insensitively.
		// Any other status never counts as failed.
		if ((status != null) && (status.getStringValue().equalsIgnoreCase("idle")) && (lastMesage != null)) 
		{
			String message = lastMesage.getStringValue().trim();
			if ((message.length() > 0) && (!message.equalsIgnoreCase("Successful")) && (!message.equalsIgnoreCase("Skip based on schedule")) )
				return true;
		}
		return false;
	}

	public Class[] getNodeActionClasses()
	{
		Class[] classes = new Class[1];
		classes[0] = TableGtAttrDisplay.ChooseColumnsAction.class;
		return classes;
	}

	public Class[] getDetailsActionClasses() 
	{
		Class[] classes = {VisualizationModeAction.class, MappingZoomInAction.class,  MappingZoomOutAction.class, MappingZoomAreaAction.class, MappingFitContentAction.class, MappingResetAction.class, PolicyNewAction.class, PolicyPropertiesAction.class, VBAPropertiesAction.class, AddPolicyAction.class, RemovePolicyAction.class, LaunchVBAConfigureUtilityAction.class, LaunchVBAAction.class};
		return classes;
	}

	public GtAttrList getSelectedNode() 
	{
		GtObjectPanel panel = getPanel();
		if (panel != null) 
		{
			GtAttr selAttr = panel.getSelection("map_display");
			// Exactly one node must be selected. A multiple selection is treated as no selection.
			if ((selAttr != null) && (selAttr.getValueList() != null) && (selAttr.getValueList().size() == 1))
			{
				GtAttrList al = selAttr.getValueList().valueAt(0).getAttrListValue();
				return al;
			}
		}
		return null;
	}

	public String getResourceType()
	{
		if(!inMapView())
		{
			return "NSR client";
		}
		GtAttrList selected = getSelectedNode();
		// Only a selected group in map view maps to a group resource. Everything else, including
		// no selection, is a client.
		if ((selected != null) && selected.getSingleValueForAttr("object_type").getStringValue().equals("group"))
			return "NSR group";
		return "NSR client";
	}

	public boolean identifySelectedResource()
	{
		GtObject obj = null;

		if(!inMapView())
		{
			super.identifySelectedResource();
			GtAttr attr = getPanel().getSelection("table_display");
			if ((attrNameSelected != null) && (attr != null))
			{
				GtValueList vl = attr.getValueList();
				// Rows beyond the length of attrNameSelected are ignored. Each kept name is
				// replaced by a copy of the row's "vm" value.
				for (int i = 0; i < vl.size(); i++)
				{
					GtAttrList al = attr.getValueList().valueAt(i).getAttrListValue();
					if (i < attrNameSelected.length)
						attrNameSelected[i] = new GtAttr("name", al.getSingleValueForAttr("vm").makeCopy());
				}
			}
		}
		else
		{
			GtAttrList selected = getSelectedNode();
			if (selected == null)
				return false;
			String type = selected.getSingleValueForAttr("object_type").getStringValue();
			if (type.equals("application")) 
			{
				attrNameSelected = new GtAttr[1];
				attrResidSelected = new GtAttr[1];
				resAttributes = new GtAttrList[1];
				// The node name is used as the resource identifier for the lookup. The result is
				// then replaced by the fetched object's own name and identifier.
				attrResidSelected[0] = new GtAttr("resource identifier", selected.getSingleValueForAttr("name"));
				try {
					obj = getResourceInstanceObject("NSR client", getShowList());
				} catch (Exception e)
				{
					return false;
				}
				resAttributes[0] = obj.getAttrList();
				attrNameSelected[0] = resAttributes[0].getAttr("name");
				attrResidSelected[0] = resAttributes[0].getAttr("resource identifier");
			} 
			else if (type.equals("proxy_host")) 
			{
				attrNameSelected = new GtAttr[1];
				attrResidSelected = new GtAttr[1];
				resAttributes = new GtAttrList[1];
				GtObjectList res = null;
				try 
				{
					GtAttrList query = new GtAttrList();
					query.addAttr(selected.getAttr("name"));
					// The proxy host is looked up as a client by name, and the first match
					// supplies the resource identifier. No match returns false.
					res = performRapQuery("NSR client", query, "networker/query_resources", getShowList());
					generateResnum(res);
					if (res.size() == 0) 
					{
						return false;
					}
					attrResidSelected[0] = res.objectAt(0).getAttrList().getAttr("resource identifier");
					obj = getResourceInstanceObject("NSR client", getShowList());
				} catch (Exception e) 
				{
					Debug.println(e);
					return false;
				}
				if (obj != null) 
				{
					resAttributes[0] = obj.getAttrList();
					attrNameSelected[0] = resAttributes[0].getAttr("name");
					attrResidSelected[0] = resAttributes[0].getAttr("resource identifier");
				} 
			} 
			else if (type.equals("vm")) 
			{
				attrNameSelected = new GtAttr[1];
				String name = selected.getSingleValueForAttr("name").getStringValue();
				name = getStrippedName(name);
				attrNameSelected[0] = new GtAttr("name", new GtValue(name));
			}
		}
		// The result depends only on attrResidSelected. The vm branch does not set it, so for a VM
		// the result reflects whatever it held before this call.
		return attrResidSelected != null;
	}
}
