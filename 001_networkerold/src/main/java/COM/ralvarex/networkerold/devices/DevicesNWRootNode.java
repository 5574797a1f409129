/*
 * Serves as the root node of the Devices module: it lists the navigation node classes the module
 * uses and creates DevicesNWServerNode instances for servers. The list's content depends on the
 * server version reported through the service provider.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerRootNode;
import COM.ralvarex.networkerold.NetWorkerServerNode;
import COM.ralvarex.networkerold.NetWorkerUtil;

public class DevicesNWRootNode extends NetWorkerRootNode {

    public Class [] getAllNodeClasses() {        
        Class [] classes = 
	    new Class [NetWorkerUtil.isNW82(getServiceProvider())? 18: 16];
        classes[0] = DevicesNWLibraryFolder.class;
        classes[1] = DevicesNWDeviceFolder.class;
        classes[2] = DevicesNWServerNode.class;
        classes[3] = DevicesNWLibraryNode.class;
        classes[4] = DevicesCnfNWStorageNodeFolder.class;
        classes[5] = DevicesCnfNWStorageNode.class;
        classes[6] = DevicesCnfNWLibraryNode.class;
        classes[7] = DevicesCnfNWCnfdLibraryNode.class;
        classes[8] = DevicesCnfNWUncnfdLibraryNode.class;
        classes[9] = DevicesCnfNWCnfdLibDriveNode.class;
        classes[10] = DevicesCnfNWUncnfdLibDriveNode.class;
        classes[11] = DevicesCnfNWCnfdDriveNode.class;
        classes[12] = DevicesCnfNWUncnfdDriveNode.class;
        classes[13] = DevicesNWDedupeNodeFolder.class;
        classes[14] = DevicesNWDataDomainNode.class;
	if (!NetWorkerUtil.isNW81(getServiceProvider()))
	    classes[15] = DevicesNWDataDomainFolder.class;
	else
	    classes[15] = DevicesNWDataDomainFolder81.class;
	if (NetWorkerUtil.isNW82(getServiceProvider())) {
	    classes[16] = DevicesNWNASDeviceFolder.class;
	    classes[17] = DevicesNWNASDeviceNode.class;
	}
        return classes;
    }

    public NetWorkerServerNode makeServerNode(ServiceProvider sp) {
        return new DevicesNWServerNode(this, sp);
    }

} // end class DevicesNWRootNode
