/*
 * Root navigation node for the media module that lists the node classes it can host and creates
 * its server node.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerRootNode;
import COM.ralvarex.networkerold.NetWorkerServerNode;
import COM.ralvarex.networkerold.NetWorkerUtil;

public class MediaNWRootNode extends NetWorkerRootNode {

    public Class[] getAllNodeClasses() {
	// The save-set class is chosen on each call: MediaNWSaveSetNode_NW_8_0_1 when isNW81 is true
	// for the provider, otherwise MediaNWSaveSetNode.
	Class[] classes = {
	    NetWorkerResourceNode.class,    MediaNWVolumeNode.class,           
	    MediaNWServerNode.class,        MediaNWIndexNode.class,
		NetWorkerUtil.isNW81(getServiceProvider()) ?
		MediaNWSaveSetNode_NW_8_0_1.class : MediaNWSaveSetNode.class,
		MediaNWPoolNode.class
	};
	return classes;
    }

    public NetWorkerServerNode makeServerNode(ServiceProvider provider) {
        // Each call returns a new server node tied to this root.
        return new MediaNWServerNode(this, provider);
    }
    
}
