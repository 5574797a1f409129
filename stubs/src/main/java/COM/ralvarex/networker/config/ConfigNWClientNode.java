// Stands in for the newer plug-in API's class COM.ralvarex.networker.config.ConfigNWClientNode: the
// "NSR client" node a configuration plug-in gets from the wizard, with the two calls it makes on it
// beyond those of any resource node.
package COM.ralvarex.networker.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;

public abstract class ConfigNWClientNode extends RapResourceNode {

    // The editor meta of a resource type (for creating, or for a list); a new resource's default
    // instance is added to createInstance.
    public abstract GtObject fetchResourceMeta(boolean create, String type, boolean forList,
            GtObjectList createInstance) throws Exception;

    // Creates or updates the resource the wizard built.
    public abstract GtObject handleResource(GtObject meta, GtObject resource, String type, boolean create)
            throws Exception;
}
