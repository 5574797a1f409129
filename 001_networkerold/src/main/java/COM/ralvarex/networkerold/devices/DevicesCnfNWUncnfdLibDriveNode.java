/*
 * Leaf node for a drive inside an unconfigured library. It reuses the unconfigured drive node's
 * details and limits its actions to scanning and configuring the server.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;

public class DevicesCnfNWUncnfdLibDriveNode extends DevicesCnfNWUncnfdDriveNode {

    public DevicesCnfNWUncnfdLibDriveNode() {
	super();
    }

    public DevicesCnfNWUncnfdLibDriveNode(String nodeName, 
                                          GtObject nodeData, 
                                          RootNavigationNode rootNode, 
                                          ServiceProvider provider, 
                                          String serverName, 
                                          GtValueList devices) 
    {
	super(nodeName,
	      nodeData,
	      rootNode,
	      provider,
	      serverName,
	      devices);
    }

    public Class[] getNodeActionClasses() {
	Class[] cltmp = super.getNodeActionClasses();
	// The result is sized for exactly one RapResourceNewAction being dropped from the inherited
	// classes; the other classes keep their order.
	Class[] classes = new Class[cltmp.length - 1];
	int j = 0;
	for (int i = 0; i < cltmp.length; i++) 
	    if (!(cltmp[i].equals(RapResourceNewAction.class))) 
		classes[j++] = cltmp[i];
	return classes;
    }

    public Class[] getDetailsActionClasses() {

	// Only the scan and configure server actions are offered, and detailsActionsToEnable enables
	// both.
	Class[] classes = new Class[2];
	classes[0] = DevicesCnfNWServerActions.ScanServerAction.class;
	classes[1] = DevicesCnfNWServerActions.ConfigureServerAction.class;
	return classes;
    }

    public BasicAction[] detailsActionsToEnable() {
	BasicAction[] actions = new BasicAction[2];
	// Both actions are looked up from the root node by this node's class and the matching action
	// class.
	actions[0] = getRootNode().getDetailsActionForNode(this.getClass(), 
            DevicesCnfNWServerActions.ScanServerAction.class);
	actions[1] = getRootNode().getDetailsActionForNode(this.getClass(), 
            DevicesCnfNWServerActions.ConfigureServerAction.class);
	return actions;
    }

}
