/*
 * Roots a NetWorker navigation tree whose only child is a server node, created by the subclass
 * through makeServerNode with this root's service provider.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;

///////////////////////////////////////////////////////////////////////////////
// CLASS NetWorkerRootNode
//
public abstract class NetWorkerRootNode extends RootNavigationNode 
	{
    public NavigationNode[] buildChildren()
    	{
        // The only child is the server node
	    NavigationNode[] children = new NavigationNode[1];
	    // Each call builds a new server node rather than reusing an earlier one.
	    NetWorkerServerNode folder = makeServerNode(getServiceProvider());
	    children[0] = folder;
	    return children;
	    }

    public abstract NetWorkerServerNode makeServerNode(ServiceProvider provider);
    }
