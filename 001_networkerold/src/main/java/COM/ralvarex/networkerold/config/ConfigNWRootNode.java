package COM.ralvarex.networkerold.config;

import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerRootNode;
import COM.ralvarex.networkerold.NetWorkerServerNode;

/**
 * Root Navigation Node
 *
 */
public class ConfigNWRootNode extends NetWorkerRootNode
{

  
/**
 * Main constructor for Root Navigation Node.
 *
 */
  public ConfigNWRootNode ()
  {
    super();
  }
  
  
/**
 * True if this node allows navigation nodes to be dragged from underneath it
 */
  public boolean allowsDrag()
  {
    // Nodes under the root cannot be dragged out, though other nodes may be dropped onto it.
    return false;
  }

/**
 * True if this node allows navigation nodes to be dropped under it
 */
  public boolean allowsDrop()
  {
    return true;
  }

/*
 * Return all the NetWorkerNavigationNode classes in the object tree.
 */
  public Class[] getAllNodeClasses()
  {
    // Lists every navigation node class this tree can hold, 19 entries filling indices 0 to 18.
    // When a node class is added, its entry goes here and the array size grows with it, or the
    // tree will not know that class.
    Class[] classList = new Class[19];
    classList[0] = NetWorkerResourceNode.class;
    classList[1] = ConfigNWGroupNode.class;
    classList[2] = ConfigNWGroupLeaf.class;
    classList[3] = ConfigNWLicenseNode.class;
    classList[4] = ConfigNWScheduleNode.class;
    classList[5] = ConfigNWUserGroupNode.class;
    classList[6] = ConfigNWNotificationNode.class;
    classList[7] = ConfigNWServerNode.class;
    classList[8] = ConfigNWHostNode.class;
    classList[9] = ConfigNWHostLeaf.class;
    classList[10] = ConfigNWAuditLogNode.class;
    classList[11] = ConfigNWClientNode.class;
    classList[12] = ConfigNWConnectEMCNode.class;
    classList[13] = ConfigNWCloneNode.class;
    classList[14] = ConfigNWDataProtectionPolicyNode.class;
    classList[15] = ConfigNWDataProtectionPolicyLeaf.class;
    classList[16] = ConfigNWVirtualizationTopNode.class;
    classList[17] = ConfigNWVirtualizationNode.class;
    classList[18] = VirtualizationNWVBANode.class;
    return classList;
  }


  /**
   * The server node this root creates is the config-specific one, so buildChildren below decides
   * the children of each server.
   */
  public NetWorkerServerNode makeServerNode(ServiceProvider services)
  {
    return new ConfigNWServerNode(this,services);
  }
}
