/*
 * Builds the configuration tree's per-server node, whose children are one navigation node for each
 * resource type the server reports. buildChildren asks getSupportedTypes for the type list, puts a
 * host node first whenever that list exists, drops a fixed set of types, maps known types to
 * dedicated node classes or to a NetWorkerResourceNode with a fixed plural constant and icon, and
 * falls back to a generic resource node for anything else. Every child gets the server name, root
 * node and service provider read back through the inherited getters. The action methods add a
 * launch action to the inherited node actions and choose subtask actions by server version.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerServerNode;
import COM.ralvarex.networkerold.NetWorkerUtil;

import java.util.Vector;

/**
 * Server Navigation Node.
 *
 */
public class ConfigNWServerNode extends NetWorkerServerNode
{
  /**
   * No-argument constructor that hands nothing to the superclass; the two-argument form is the one
   * that supplies the root node and services that buildChildren later reads through getRootNode
   * and getServiceProvider.
   */
  public ConfigNWServerNode()
  {
  }
  
  public ConfigNWServerNode(RootNavigationNode rootNode, ServiceProvider services)
  {
    super(rootNode, services);
  }

	/**
	 * True if this node is allowed to have children
	 */
  public boolean allowsChildren() { return true; }
	
	/**
	 * Build the array of children
	 * @return an array of navigation nodes that are children of this node.  If no children,
	 *         then null is returned.
	 */
  public NavigationNode[] buildChildren()
  {
    // Stays null unless at least one node is collected, matching the documented null result for a
    // node without children.
    NavigationNode[] children = null;
    // Collects child nodes in the order the server lists its types, after the host node.
    Vector typeNodes = new Vector();
    
     //Get all the supported types 
    GtValueList vlSupportedTypes = getSupportedTypes();
    // A null type list yields no children at all, not even the host node, while a non-null but
    // empty list still yields the host node alone. Example: a list holding NSR client and NSR
    // device gives two children, the host node and a client node, since the device type is
    // dropped.
    if (vlSupportedTypes != null)
    {
      //Add in a host node by default
      typeNodes.addElement(new ConfigNWHostNode(getServer(),getRootNode(),
                                          getServiceProvider()));		
    
      //Go through all the types creating a navigation node for them
      int typeCount = vlSupportedTypes.size();
      for (int i =0; i < typeCount; i++)
      {
        // Each name is compared with equalsIgnoreCase, so nsr group still maps to
        // ConfigNWGroupNode. The chain has three outcomes: the leading empty branches drop those
        // types with no node, the named branches build a dedicated node class or a
        // NetWorkerResourceNode with a fixed constant and icon, and the final else builds a
        // NetWorkerResourceNode that reuses the raw type string as both name and type argument
        // with a null icon. A type matched by an earlier branch never reaches a later one.
        String type = (String)vlSupportedTypes.valueAt(i).getStringValue();
        
        //Ignore certain types
        if(type.equalsIgnoreCase("NSR device"))          {}
        else if(type.equalsIgnoreCase("NSR jukebox"))    {}
        else if(type.equalsIgnoreCase("NSR label"))      {}
        else if(type.equalsIgnoreCase("NSR mount request")) {}
        else if(type.equalsIgnoreCase("NSR")) {}
        else if(type.equalsIgnoreCase("NSR operation status")) {}
        else if(type.equalsIgnoreCase("NSR pool"))       {}
        else if(type.equalsIgnoreCase("NSR Storage Node")) {}
		else if(type.equalsIgnoreCase("NSR De-duplication Node")) {}
        else if(type.equalsIgnoreCase("NSR task")) {}
        else if(type.equalsIgnoreCase("NSR Report Home")) {}
        else if(type.equalsIgnoreCase("NSR NAS discovery task")) {}
        else if(type.equalsIgnoreCase("NSR unconfigured library")) {}
        else if(type.equalsIgnoreCase("NSR action")) {}
        else if(type.equalsIgnoreCase("NSR Data Domain")) {}
        else if(type.equalsIgnoreCase("NSR NAS Device")) {}   
        else if(type.equalsIgnoreCase("NSR recover")) {}   
        else if(type.equalsIgnoreCase("NSR client fix")) {}   


        //These are treated specially
        else if (type.equalsIgnoreCase("NSR auditlog"))
          typeNodes.addElement(new ConfigNWAuditLogNode(getServer(),getRootNode(),
                                                  getServiceProvider()));
        else if (type.equalsIgnoreCase("NSR archive request"))
          typeNodes.addElement(new NetWorkerResourceNode(getServer(),
                                         "NSR archive request",
                                         NetWorkerConstants.GTV_NSRTYPE_ARCHIVE_LIST_PL,
                                         "i_tree_arrequest_16",getRootNode(),
                                         getServiceProvider()));
        else if (type.equalsIgnoreCase("NSR client"))
          typeNodes.addElement(new ConfigNWClientNode(getServer(),getRootNode(),
                                                getServiceProvider()));
        else if (type.equalsIgnoreCase("NSR clone"))
          typeNodes.addElement(new ConfigNWCloneNode(getServer(),getRootNode(),
                                                getServiceProvider()));
        else if(type.equalsIgnoreCase("NSR ConnectEMC")) 
        {
          // This type gets a node only when NetWorkerUtil.isNW81 reports false for the current
          // services; otherwise it is dropped like the ignored types.
          if(!NetWorkerUtil.isNW81(getServiceProvider()))
			typeNodes.addElement(new ConfigNWConnectEMCNode(getServer(),
												getRootNode(), getServiceProvider()));
        }
        else if(type.equalsIgnoreCase("NSR directive"))				
          typeNodes.addElement(new NetWorkerResourceNode(getServer(),
                                        "NSR directive",
                                        NetWorkerConstants.GTV_NSRTYPE_DIRECTIVE_PL,
                                        "i_tree_directive_16",getRootNode(),
										                    getServiceProvider()));
        else if (type.equalsIgnoreCase("NSR group"))
          typeNodes.addElement(new ConfigNWGroupNode(getServer(),getRootNode(),getServiceProvider()));
          
        else if (type.equalsIgnoreCase("NSR license"))
          typeNodes.addElement(new ConfigNWLicenseNode(getServer(),getRootNode(),
                                                     getServiceProvider()));
       else if(type.equalsIgnoreCase("NSR lockbox"))
          typeNodes.addElement(new NetWorkerResourceNode(getServer(),
                                         "NSR lockbox",
                                         NetWorkerConstants.GTV_NSRTYPE_LOCKBOX_PL,
                                         "i_tree_lockbox_16", getRootNode(),
                                         getServiceProvider()));

        else if (type.equalsIgnoreCase("NSR notification"))
          typeNodes.addElement(new ConfigNWNotificationNode(getServer(),getRootNode(),getServiceProvider()));
        else if(type.equalsIgnoreCase("NSR policy")) 
          typeNodes.addElement(new NetWorkerResourceNode(getServer(),
                                        "NSR policy",
                                        NetWorkerConstants.GTV_NSRTYPE_POLICY_PL,
                                        "i_tree_timepol_16",getRootNode(),
                                        getServiceProvider()));
        else if(type.equalsIgnoreCase("NSR probe"))
          typeNodes.addElement(new NetWorkerResourceNode(getServer(),
                                        "NSR probe",
                                        NetWorkerConstants.GTV_NSRTYPE_PROBE_PL,
                                        "i_tree_probe_16",getRootNode(),
                                        getServiceProvider()));
        else if (type.equalsIgnoreCase("NSR schedule"))
          typeNodes.addElement(new ConfigNWScheduleNode(getServer(),getRootNode(),
                                                  getServiceProvider()));
        else if (type.equalsIgnoreCase("NSR Snapshot Policy"))
          typeNodes.addElement (new NetWorkerResourceNode(getServer(),
                                        "NSR Snapshot Policy",
                                         NetWorkerConstants.GTV_NSRTYPE_SNAP_POLICY_PL,
                                         "i_tree_snappol_16",getRootNode(),
                                         getServiceProvider()));
        else if (type.equalsIgnoreCase("NSR stage"))
          typeNodes.addElement(new NetWorkerResourceNode(getServer(),
                                        "NSR stage",
                                        NetWorkerConstants.GTV_NSRTYPE_STAGE_PL,
                                        "i_tree_stage_16",getRootNode(),
                                        getServiceProvider()));
        else if (type.equalsIgnoreCase("NSR usergroup"))
          typeNodes.addElement(new ConfigNWUserGroupNode(getServer(),
                                                  getRootNode(),getServiceProvider()));
          
        else if (type.equalsIgnoreCase("NSR restricted data zone"))
          typeNodes.addElement(new NetWorkerResourceNode(getServer(),
                                         "NSR restricted data zone",
                                         NetWorkerConstants.GTV_NSRTYPE_RESTRICTED_DATA_ZONE_PL,
                                         "i_tree_rdz_16",getRootNode(),
                                         getServiceProvider()));
                                         
        else if (type.equalsIgnoreCase("NSR hypervisor"))
          typeNodes.addElement(new ConfigNWVirtualizationTopNode(getServer(),
                                         getRootNode(),
                                         getServiceProvider()));
          
        else if(type.equalsIgnoreCase("NSR data protection policy"))
          typeNodes.addElement(new ConfigNWDataProtectionPolicyNode(getServer(), 
                                         getRootNode(), getServiceProvider()));

        else if(type.equalsIgnoreCase("NSR VBA Server"))
          typeNodes.addElement(new VirtualizationNWVBANode(getServer(), 
                                         getRootNode(), getServiceProvider()));
        else  //Create a resource node for all other types
          typeNodes.addElement(new NetWorkerResourceNode(getServer(),type,
                                type,null,getRootNode(), getServiceProvider()));
      }
    }
    
     //If there were any children, then copy them into a navigation node array
    if (typeNodes.size() > 0)
    {
      // Sized exactly to the collected count; copyInto then fills it in collection order, host
      // node first.
      children = new NavigationNode[typeNodes.size()];
      typeNodes.copyInto(children);
    }

    // Null when the supported-type list was null; otherwise an array holding at least the host
    // node.
    return children;
  }
  
	/**
	 * True if this node should have it's children sorted on input, false otherwise
	 */
  public boolean doSortChildren() { return true; }

  /**
   * Returns the inherited node action classes with the launch action from ConfigNWLaunchActions
   * appended last. Example: if the superclass returns three classes, the result has four, the
   * first three unchanged.
   */
  public Class[] getNodeActionClasses()
  {
    // The native client configuration tool is started from the server node's Task menu.
    Class[] inherited = super.getNodeActionClasses();
    Class[] classList = new Class[inherited.length + 1];
    // Copies the inherited entries first so the added class always sits at index inherited.length.
    System.arraycopy(inherited, 0, classList, 0, inherited.length);
    classList[inherited.length] = ConfigNWLaunchActions.ConfigNWLaunchNWWiz.class;
    return classList;
  }

  /**
   * Lists the subtask actions: the client push wizard always, plus the license summary only when
   * NetWorkerUtil.isNW75 is true.
   */
  public Class[] getSubtaskActionClasses()
  {
    // Evaluated once and reused for both the array size and the second slot, so length and filled
    // entries always agree: 2 with the license summary, 1 without.
    boolean isNW75 = NetWorkerUtil.isNW75 (getServiceProvider());
    Class[] classList = new Class[isNW75 ? 2 : 1];
    classList[0]= NMCClientPushWizardAction.class;
    if (isNW75)
      classList[1]= LicenseSummary.class;
    return classList;
  }
}
