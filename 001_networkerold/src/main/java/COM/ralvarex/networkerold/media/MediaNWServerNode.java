/*
 * Builds the navigation-tree node for a NetWorker server, whose children are the media categories.
 * Each buildChildren call creates six new child nodes, and every one shares this node's root node
 * and service provider. For the save-set entry, a NetWorkerUtil.isNW81 check on the service
 * provider picks which node class to create.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerServerNode;
import COM.ralvarex.networkerold.NetWorkerUtil;

public class MediaNWServerNode extends NetWorkerServerNode {

  /**
   * Leaves the root node and service provider to the superclass's no-argument constructor.
   */
  public MediaNWServerNode() {
    super();
  }
  public MediaNWServerNode(RootNavigationNode rootNode, ServiceProvider sp)
  {
    super(rootNode, sp);
  }
  /**
   * Always true; the entries come from buildChildren.
   */
  public boolean allowsChildren() {
    return true;
  }
  

  /**
   * Returns a new six-element array on each call, in a fixed order: label, pool, disk, tape,
   * index, then save set.
   */
  public NavigationNode[] buildChildren() {
    NavigationNode[] children = null;
    children = new NavigationNode[6];
    // The label and pool nodes are built from getServer(), while the later nodes take
    // getServerName().
    children[0] = new NetWorkerResourceNode(getServer(), "NSR label",
                      NetWorkerConstants.GTV_NSRTYPE_LABEL_PL, 
                      "i_tree_label_16", 
                      getRootNode(), getServiceProvider());
    children[1] = new MediaNWPoolNode(getServer(), "NSR pool", 
                      NetWorkerConstants.GTV_NSRTYPE_POOL_PL, 
                      "i_tree_pool_16", 
                      getRootNode(), getServiceProvider());
    children[2] = new MediaNWVolumeNode(NetWorkerConstants.GTV_DISK_VOLUME_NODE, 
                      getRootNode(), 
                      getServiceProvider(), getServerName(), "disk", "i_tree_disk_16");
    children[3] = new MediaNWVolumeNode(NetWorkerConstants.GTV_TAPE_VOLUME_NODE, 
                      getRootNode(), 
                      getServiceProvider(), getServerName(), "tape", "i_tree_volume_16");
    children[4] = new MediaNWIndexNode(NetWorkerConstants.GTV_INDEX_NODE_TEXT, 
                      getRootNode(), 
                      getServiceProvider(),
                      getServerName());
    // Both branches pass the same arguments, so only the class of the save-set node changes.
    if(NetWorkerUtil.isNW81(getServiceProvider()))
    {
      children[5] = new MediaNWSaveSetNode_NW_8_0_1(NetWorkerConstants.GTV_SAVESET_NODE_TEXT, 
                      getRootNode(), 
                      getServiceProvider(),
                      getServerName());
    }
    else
    {
      children[5] = new MediaNWSaveSetNode(NetWorkerConstants.GTV_SAVESET_NODE_TEXT, 
                      getRootNode(), 
                      getServiceProvider(),
                      getServerName());
    }
    
    return children;
  }

}
