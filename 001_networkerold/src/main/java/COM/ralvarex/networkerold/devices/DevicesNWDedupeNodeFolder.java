package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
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
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**************************************************
 * DevicesNWDedupeNodeFolder is used to display data from
 * the Dedupe Nodes Tab.
 **/
public class DevicesNWDedupeNodeFolder extends NetWorkerResourceNode
{
	
	// instance specifies the data displayed in the table panel
	private GtObject instance = null;
	/**
	 * Static, so a refresh request marks every instance of this folder to reload, and the first
	 * instance that reloads clears the flag for all of them.
	 */
	static boolean refresh = false;

	public DevicesNWDedupeNodeFolder()
	{
	}

	public DevicesNWDedupeNodeFolder(RootNavigationNode rootNode, ServiceProvider provider)
	{
		super(provider.getCurrentServer(), "NSR De-duplication Node", NetWorkerConstants.GTV_NSRTYPE_DEDUP_PL, "i_tree_avamarfldr_16", rootNode, provider);
	}

	///////////////////////////////////////////////
	// Abstract methods of <code>NavigationNode</code> which need to be overwritten
	///////////////////////////////////////////////

	/**
	 *	Returns true if this node should be a folder, false otherwise.
	 */
	public boolean isFolder()
	{
		return true;
	}
    /**
     * Tells whether or not this node allows children.
     * @return <code>true</code> if and only if this node is not a leaf.
     *   If this value is changed while the node is in the tree,
     *   <code>NavigationTreeNodeModel.nodeStructureChanged(this)</code>
     *   must be called to update its property in the TreeModel.
     */
    public boolean allowsChildren()
	{
		return false;
	}

	protected boolean supportsMultiEdit()
	{
		return false;
	}

	public Class[] getNodeActionClasses()
	{
		boolean nw761 = isNW761();
		Class[] superClasses = super.getNodeActionClasses();
		// One slot more than the parent list when NW761, for the wizard action.
		Class[] classes = new Class[superClasses.length + (nw761 ? 1 : 0)];

		// worry about actions associated with the NSR De-duplication Node node
		int j = 0;
		for (int i = 0; i < superClasses.length; i++)
		{
			if (!(superClasses[i].equals(NavigationNode.NodeRefreshAction.class)))
			{
				classes[j] = superClasses[i];
				j++;
			}
		}
		// The refresh action takes the last slot of the parent's list, so this assumes the parent
		// list holds exactly one NodeRefreshAction; with none, that slot overwrites the final
		// copied parent action.
		classes[superClasses.length - 1] = DedupeNodeRefreshAction.class;
		// The wizard action is added only for NW761 servers, so the array is sized one larger in
		// that case.
		if (nw761) classes[superClasses.length] = DevicesNWNewDeviceWizardAction.class;
		return classes;
	}

	public Class[] getDetailsActionClasses()
	{
		boolean nw761 = isNW761();
		Class[] classes = new Class[5 + (nw761 ? 1 : 0)];
		classes[0] = RapResourceNewAction.class;
		classes[1] = RapResourcePropertiesAction.class;
		classes[2] = RapResourceDeleteAction.class;
		classes[3] = RapResourceCopyAction.class;
		classes[4] = DedupeNodeRefreshAction.class;
		if (nw761) classes[5] = DevicesNWNewDeviceWizardAction.class;
		return classes;
	}

	public BasicAction[] detailsActionsToEnable()
	{
		boolean nw761 = isNW761();
		// New is always enabled, the wizard only on NW761 servers, and Refresh always; idx keeps
		// the slots packed in that order.
		BasicAction[] actions = new BasicAction[2 + (nw761 ? 1 : 0)];
		int idx = 0;
		actions[idx++] = getRootNode().getDetailsActionForNode(this.getClass(), RapResourceNewAction.class);
		if (nw761) actions[idx++] = getRootNode().getDetailsActionForNode(this.getClass(), DevicesNWNewDeviceWizardAction.class);
		actions[idx++] = getRootNode().getDetailsActionForNode(this.getClass(), DedupeNodeRefreshAction.class);
		return actions;
	}

	//////////////////////////////////////////
	// Overwritten methods for Resource Node
	//////////////////////////////////////////

	public GtObject getResourceEditorMetaAndInstance(String operation, GtObjectList reInstance) throws Exception
	{
		GtObject dialogMeta = null;
		if (operation.equals("create_resource"))
		{
			// For create, the returned meta is the shared object itself; for edit, a copy is
			// taken, so removing the table display does not change the shared meta.
			meta = retrieveResourceMeta(true, getResourceType(), 3, reInstance);
			dialogMeta = meta;
		}
		else
		{
			meta = retrieveResourceMeta(false, getResourceType(), 2, reInstance);
			dialogMeta = meta.makeCopy();
			Util.removeTableDisplayFromMeta(dialogMeta);
			// An edit also fetches the current instance into reInstance; a null result leaves
			// reInstance unchanged.
			GtObject instanceData = getResourceInstanceObject(getResourceType(), makeShowList(meta));
			if (instanceData != null)
			{
				reInstance.addElement(instanceData);
			}
		}

		return dialogMeta;
	}

	public GtObject getDetailsMetaInfo() throws Exception
	{
		meta = Util.getGuiMetaObject(DevicesNWDedupeNodeFolder.class, "/oily/nwadmin/meta", "nw_dedupe_nodes");
		Util.patchTableTitle(meta, "table_display", getDetailsTitle());

		return meta;
	}
	public GtObject getDetailsInstanceObject()
	{
		// The cached instance is reloaded only when it is empty or a refresh was requested;
		// otherwise the same object is returned, so later edits to its table are kept.
		if ((instance == null) || refresh)
		{
			instance = super.getDetailsInstanceObject();
			refresh = false;
		}

		return instance;
	}
	// marks the cached instance to be reloaded on next access
	public static void setToRefresh() { refresh = true; }

    /**
     * GetSelectedNodeData queries data for a selected resource listed in the Dedupe/Storage Nodes Panel
     * @param query the attributes identifying the resources to query
     * @return the cached instance
     */
	public GtObject getSelectedNodeData(GtAttrList query)
	{
		try
		{
			GtObjectList res = performRapQuery(getResourceType(),
								query,
								getMessage(1),
								showList);
			// An empty or null result leaves the panel data unchanged.
			if (res != null && res.size() > 0)
			{

				generateResnum(res);
				updateNodes(res);
			}
		}
		catch(Exception e)
		{
			Exception e1 = processException(e);
			GwtDialog.exceptionDialog(getServiceProvider(),e1);
		}
		// This returns the cached instance even when the query failed, because the error is shown
		// in a dialog rather than thrown.
		return instance;
	}
    /**
     * ProcessAction processes actions selected by the user from
     * this class' <code>performAction</code> method.
     * @param resource The resource to be acted upon, as a GtObject
     * @param op The operation to be performed resource
     */
	protected void processAction(GtObject resource, int op) throws Exception
	{
		// Op 6 removes the row by resource identifier, and op 5 merges the new attributes into the
		// row of the first selected name; any other op re-queries the resource by name.
		if (op == 6)
		{
			GtAttr attrID = resource.getAttrList().getAttr("resource identifier");
	    	removeNode(attrID);
	    }
	    else if (op == 5)
	    {
	    	updateNodeData(getNameSelected()[0], resource);
	    }
		else
		{
			GtAttr attrName = resource.getAttrList().getAttr("name");
			// A resource without a name cannot be re-queried, so it is ignored.
			if(attrName == null)
				return;
			GtAttrList query = new GtAttrList();
			query.addAttr(attrName);
			getSelectedNodeData(query);
		}
	}

	/**
	 * Updates the panel by adding new nodes to the current configured dedupe/storage nodes
	 * @param newObjList - nodes to update to the panel
	 */
	public void updateNodes(GtObjectList newObjList)
	{
		// Nothing is merged before the instance is loaded; the next load brings in the full data
		// anyway.
		if (instance == null) return;
		GtValueList vl = instance.getAttrList().getValueListForAttr("table_display");

		for (int i = 0; i < newObjList.size(); i++) {

			boolean updated = false;
			GtAttrList srcAttrs = newObjList.objectAt(i).getAttrList();
			GtAttr srcName = srcAttrs.getAttr("name");

			for (int j = 0; j < vl.size(); j++) {
				GtAttrList dstAttrs = vl.valueAt(j).getAttrListValue();
				GtAttr dstName = dstAttrs.getAttr("name");

				// Rows are matched by the whole name attribute; a match replaces that row's
				// attributes in place without copying, and an unmatched name is appended as a new
				// row.
				if (dstName.equals(srcName)) {

					vl.valueAt(j).setAttrListValueNoCopy(srcAttrs);
					updated = true;
					break;
				}
			}
			if (!updated) vl.addValue(new GtValue(srcAttrs));
		}
	}

	/**
	 * Removes the node with the given resource identifier from the panel
	 * @param attrID - resource identifier of the node to remove
	 */
	public void removeNode(GtAttr attrID)
	{
		if (instance == null) return;
		GtValueList vl = instance.getAttrList().getValueListForAttr("table_display");

		for (int i = 0; i < vl.size(); i++)
		{
			GtAttrList al = vl.valueAt(i).getAttrListValue();
			GtAttr attr = al.getAttr("resource identifier");
			// Only the first row with a matching identifier is removed.
			if (attr.equals(attrID))
			{
				vl.removeElementAt(i);
				break;
			}
		}
		// When the last row is removed the cache is dropped, so the next access reloads from the
		// server.
		if (vl.size() == 0) instance = null;
	}


	public void updateNodeData(GtAttr nodeName, GtObject nodeObj)
	{
		GtAttrList nodeAttrList = nodeObj.getAttrList();
		if (nodeAttrList == null)
			return;
		// The instance must already be loaded here; this method has no null check on it, unlike
		// the methods above.
		GtValueList vl = instance.getAttrList().getValueListForAttr("table_display");
		if (vl == null)
			return;
		for (int i = 0; i < vl.size(); i++)
		{
			GtAttrList al = vl.valueAt(i).getAttrListValue();
			GtAttr attr = al.getAttr("name");
			if (attr.equals(nodeName))
			{
				GtAttr nodeAttr;
				// Each attribute from the resource is added into the matching row, so the row's
				// table data and the resource data line up.
				for (int j = 0; j< nodeAttrList.size(); j++)
				{
					nodeAttr = (GtAttr) nodeAttrList.elementAt(j);
					al.addAttr(nodeAttr);
				}
				break;
			}
		}
	}

	///////////////////////////////////////////
	// Public Action Classes
	///////////////////////////////////////////

    public static class DedupeNodeRefreshAction extends BasicAction
    {
		public DedupeNodeRefreshAction()
		{
			super(GwtMenuConstants.GTV_MENU_VIEW_REFRESH,
					"i_tool_refresh_18",
					new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 30, 10),
					new ToolBarLocation(20, 35),
					new MenuLocation(30, 10));
		}

	    public KeyStroke getAccelerator()
	    {
	    	return KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
	    }

		public void performAction(ActionEvent event)
		{
			DevicesNWDedupeNodeFolder node = (DevicesNWDedupeNodeFolder) getSelection();
			if (node == null)
				return;
			// With no resource selected, the whole table is reloaded after the user confirms,
			// because a full refresh may be slow; with a selection, only the selected names are
			// queried.
			if (!node.identifySelectedResource())
			{
				String message = null;
				message = I18N.JI18N(73832, "Refreshing data for the deduplication nodes may take considerable time.\nWould you like to start the operation?");
				if (GwtDialog.questionDialog(node.getServiceProvider(), message).equals(GwtDialog.YES_BUTTON))
				{
					// Clearing the cache forces getDetailsInstanceObject to fetch again.
					node.instance = null;
					node.getDetailsInstanceObject();
				}
			}
            else
            {
				GtAttr [] selectedNames = node.getNameSelected();
				GtAttr nameAttr = new GtAttr("name");
				GtValue val;
				for (int i = 0; i < selectedNames.length; i++)
				{
					// Only the first value of each selected name goes into a single multi-valued
					// name query.
					val = selectedNames[i].getValueList().getFirstValue();
					nameAttr.addValue(val);
				}
				GtAttrList query = new GtAttrList();
				query.addAttr(nameAttr);
				node.getSelectedNodeData(query);
            }
			node.displayObject();
		}
    }
}
