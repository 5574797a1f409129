/*
 * Root node for the recover tree, whose only server-node class is RecoverNWServerNode.
 */
package COM.ralvarex.networkerold.recover;

import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerRootNode;
import COM.ralvarex.networkerold.NetWorkerServerNode;

public class RecoverNWRootNode extends NetWorkerRootNode {

  //----------------------------------------------------------------------------
  public Class[] getAllNodeClasses() {
    Class[] classes = new Class[1];
    classes[0] = RecoverNWServerNode.class;
    return classes;
  }

  //----------------------------------------------------------------------------
  public NetWorkerServerNode makeServerNode(ServiceProvider provider) {
    // Each new server node receives this root and the provider passed in.
    return new RecoverNWServerNode(this, provider);
  }

}
