/*
 * Supplies the activities tree root: ActivitiesNWServerNode is its only child class, and each
 * makeServerNode call creates one such node bound to this root and the given ServiceProvider.
 */
package COM.ralvarex.networkerold.activities;

import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerRootNode;
import COM.ralvarex.networkerold.NetWorkerServerNode;

public class ActivitiesNWRootNode extends NetWorkerRootNode {
    public Class[] getAllNodeClasses() {
        Class[] classes = new Class[1];
        classes[0] = ActivitiesNWServerNode.class;
        return classes;
    }

    public NetWorkerServerNode makeServerNode(ServiceProvider sp) {
        return new ActivitiesNWServerNode(this, sp);
    }
}
