/*
 * Shows the storage nodes of the current server as a folder in the devices tree, with one child
 * node for each row of the folder's table_display data. buildChildren loads meta info when it is
 * absent, reads the instance object and turns each row into a DevicesCnfNWStorageNode. The static
 * helpers find this folder under the server node and query all storage node resources. Selection
 * handling records attributes of the chosen rows and enables the row actions.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerConstants;

public class DevicesCnfNWStorageNodeFolder extends DevicesNWNavigationNode {
    public DevicesCnfNWStorageNodeFolder() {
    }

    public DevicesCnfNWStorageNodeFolder(RootNavigationNode rootNode, ServiceProvider provider) {
        super(provider.getCurrentServer(),
		"NSR Storage Node",
	        NetWorkerConstants.GTV_NSRTYPE_SNODE_PL,
		"i_tree_snfldr_16",
		rootNode,
		provider);
    }

    public boolean isFolder() {return true;}

    public void displayObject() {
	// The folder refreshes after the inherited display, so its contents are reloaded each time it
	// is shown.
	super.displayObject();
	refresh();
    }

    public boolean allowsChildren() {
	return true;
    }

    public NavigationNode[] buildChildren() {
        NavigationNode[] children = null;

        // Meta info is loaded first when absent; a failure here is ignored, and the result depends
        // only on what the instance object yields.
        if (getResourceMeta() == null) {
            try {
                getDetailsMetaInfo();
            } catch (Exception e) {
            }
        }

	GtObject inst = getDetailsInstanceObject();
	// With no instance data there are no children: null is returned, not an empty array, and the
	// same holds when the table has no rows.
	if ((inst == null) || (inst.getAttrList() == null)) return children;

        GtValueList storageNodeList = inst.getAttrList().getValueListForAttr("table_display");
	int sNodeCount = storageNodeList.size();
	if (sNodeCount == 0) return children;
	children = new NavigationNode[sNodeCount];

	for (int i = 0; i < sNodeCount; i++) {
	    GtAttrList sal = storageNodeList.valueAt(i).getAttrListValue();
	    String storageNodeName = sal.getSingleValueForAttr("name").getStringValue();
	    // Each child gets its own GtObject, built from makeCopy of the row's attribute list, and
	    // is named by the row's name value.
	    GtObject storageNode = new GtObject();

	    storageNode.addAttrList(sal.makeCopy());
	    children[i] = new DevicesCnfNWStorageNode(
                storageNodeName,
                getServer(),
                storageNode,
                getRootNode(),
                getServiceProvider());
	}

	return children;
    }
    
    public static GtObjectList getAllStorageNodes(RapResourceNode node) throws Exception{
    	
    	DevicesCnfNWStorageNodeFolder snFolder = findStorageNodeFolder(node);
    	// showList is read from the folder instance found in the tree, so this overload needs the
    	// node to sit below a DevicesNWServerNode.
    	return getAllStorageNodes(node, snFolder.showList);
    }
    
    public static GtObjectList getAllStorageNodes(RapResourceNode node, GtAttrList showList) throws Exception{
	      // A null query with type NSR Storage Node asks for every storage node resource and
	      // returns only the attributes named in showList.
	      GtObjectList res = node.performRapQuery("NSR Storage Node", 
	                                              null,
	                                              "networker/query_resources",
	                                              showList);

	      return res;
    }
    
    public static DevicesCnfNWStorageNodeFolder findStorageNodeFolder(NavigationNode node) {
    	NavigationNode currentNode = null;
    	
    	currentNode = node;
    	// Climbs parents up to the server node; the storage node folder is expected as that node's
    	// third child (index 2), and the cast throws if another node sits there.
    	while ((currentNode instanceof DevicesNWServerNode) == false) {
    		currentNode = currentNode.getParent();	
        }
    	
    	NavigationNode[] children = currentNode.getChildren();
    	return (DevicesCnfNWStorageNodeFolder)children[2];
    }
    
    public Class[] getDetailsActionClasses() {
	Class[] cltmp = super.getDetailsActionClasses();
	int i = cltmp.length;
	Class[] classes;

        // With 3 inherited classes, NW80 gives 5 entries, with EnableAction at 3 and
        // ChangeSelection at 4; otherwise there are 4 entries, with ChangeSelection at 3.
        if (isNW80()) {
            classes = new Class[i + 2];
            System.arraycopy(cltmp, 0, classes, 0, i);
            classes[i++] = StorageNodesNWUtil.EnableAction.class;
        } 
        else {
            classes = new Class[i + 1];
            System.arraycopy(cltmp, 0, classes, 0, i);
        }
        classes[i] = DevicesNWUtil.ChangeSelection.class;
        return classes;
    }
    
    public void handleSelection(GtValueList selection) {
        super.handleSelection(selection);

        if (selection == null || selection.size() == 0) return;

	int i = 0;
	BasicAction[] actions;
	if (isNW80()) {
	    // On NW80 the array holds 4 actions, and the enable action takes slot 0 ahead of
	    // properties, delete and copy.
	    actions = new BasicAction[4];
	    actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), 
                StorageNodesNWUtil.EnableAction.class);
	}
	else
	    actions = new BasicAction[3];
	actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), RapResourcePropertiesAction.class);
	actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), RapResourceDeleteAction.class);
	actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), RapResourceCopyAction.class);
	enableDisableActionList(true, actions);
    }
    
    public boolean identifySelectedResource(GtAttr attr) {
        // The selection arrays are cleared first, so a null or empty attribute leaves
        // attrResidSelected null and the method returns false.
        attrNameSelected = null;
        attrResidSelected = null;
        attrEnabledSelected = null;

  	if (attr != null) {
  	    GtValueList vl = attr.getValueList();
  	    if (vl.size() > 0) {
  	    	attrNameSelected = new GtAttr[vl.size()];
  	    	attrResidSelected = new GtAttr[vl.size()];
  	    	attrEnabledSelected = new GtAttr[vl.size()];
  	        resAttributes = new GtAttrList[vl.size()];

  	        for (int i = 0 ; i < vl.size(); i++) {
  	        	// Each selected value is one row's attribute list; its name, resource identifier
  	        	// and enabled attributes are kept at the same index across the arrays.
  	        	resAttributes[i] = vl.valueAt(i).getAttrListValue();
  	        	attrNameSelected[i] = resAttributes[i].getAttr("name");
  	        	attrResidSelected[i] = resAttributes[i].getAttr("resource identifier");
  	        	attrEnabledSelected[i] = resAttributes[i].getAttr("enabled");;
  	        }
  	    }
  	}
  	return (attrResidSelected != null);
      }   
    public Class getDefaultDetailsActionClass() {
    	return DevicesNWUtil.ChangeSelection.class;
        }  

}
