/*
 * Library node for an unconfigured library, shown with the unconfigured icon. Its drive-node
 * factory makes DevicesCnfNWUncnfdLibDriveNode, and its node actions offer configuring the library
 * in place of creating a new resource.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

public class DevicesCnfNWUncnfdLibraryNode extends DevicesCnfNWLibraryNode {

    public DevicesCnfNWUncnfdLibraryNode() {
	super();
    }

    public DevicesCnfNWUncnfdLibraryNode(String nodeName, 
                                         String nodeType, 
                                         GtObject nodeData, 
                                         RootNavigationNode rootNode, 
                                         ServiceProvider provider, 
                                         String serverName)
    {
	super(nodeName, 
              nodeType, 
              nodeData, 
              rootNode, 
              provider, 
              serverName,
	      "i_tree_unconfig_16");
    }

    public NavigationNode[] buildChildren() {
        // Children are rebuilt from the library data on every call, and they are kept in
        // childrenCache as well as returned.
        childrenCache = getLibraryChildren(getLibraryData(),
	                                   false,
	                                   getRootNode(),
	                                   getServiceProvider(),
	                                   getServer());
	return childrenCache;
    }

    public Class[] getNodeActionClasses() {
	Class[] cltmp = super.getNodeActionClasses();
	// The array keeps the inherited length: dropping RapResourceNewAction frees one slot, and
	// ConfigureLibraryAction fills it at the end.
	Class[] classes = new Class[cltmp.length ];
	int j = 0;
	for (int i = 0; i < cltmp.length; i++) 
	    if (!(cltmp[i].equals(RapResourceNewAction.class))) 
		classes[j++] = cltmp[i];

	classes[j++] = DevicesCnfNWLibraryActions.ConfigureLibraryAction.class;
	return classes;
    }

    public NetWorkerResourceNode makeLibraryDriveNode(String nodeName, 
                                                      GtObject nodeData, 
                                                      RootNavigationNode rootNode,
                                                      ServiceProvider provider,
                                                      String serverName,
                                                      GtValueList deviceNames)
    {
	// Drive nodes made here are the unconfigured library drive type, which offers only the scan
	// and configure server actions.
	return new DevicesCnfNWUncnfdLibDriveNode(nodeName, nodeData, rootNode, provider,
                                                  serverName, deviceNames);
    }
}
