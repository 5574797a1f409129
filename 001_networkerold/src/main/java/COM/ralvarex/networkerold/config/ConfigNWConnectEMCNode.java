package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

/**
 * Navigation node for the Connect-EMC resource.
 *
 */

public class ConfigNWConnectEMCNode extends NetWorkerResourceNode {

		/**
	     *  Default No Argument constructor
	     *
	     */
    public ConfigNWConnectEMCNode() {
    	super();
    }

    /**
     *  ConfigNWConnectEMCNode constructor
     *
     *  @param server2 The server name selected in the Server ComboBox
     *  @param root	The root node of the Navigation Panel
     *	@param service ServiceProvider.
     *
     */
    public ConfigNWConnectEMCNode(String server2, RootNavigationNode root,
			ServiceProvider service) {
		// The resource type is fixed to "NSR ConnectEMC", so this constructor is only suitable for
		// the Connect-EMC resource itself.
		super(server2, "NSR ConnectEMC", NetWorkerConstants.GTV_NSRTYPE_CONNECTEMC_PL, "i_tree_connectemc_16", root, service);
	}

    // Constructor that takes the resource type explicitly.
    public ConfigNWConnectEMCNode(String server2,
		    					  String resourceType,
		    					  String resourceTypePlural,
		    					  String defaultIconName,
		    					  RootNavigationNode root,
		    					  ServiceProvider service)
	{
		// This constructor passes every value through unchanged, so subclasses can reuse the
		// ConnectEMC actions for a different resource type.
		super(server2,
  			  resourceType,
  			  resourceTypePlural,
  			  defaultIconName,
  			  root,
  			  service);
	}


	/**
	 * Returns an Array of Standard NavigationNode Actions
	 *
	 * @return An Array of BasicActions used in the Details View PopUp Menu
	 */
	public BasicAction[] detailsActionsToEnable()
	{
		// The two details actions must stay in the same order as the classes returned by
		// getDetailsActionClasses, properties first and refresh second.
		BasicAction[] actionsToEnable = new BasicAction[2];
		actionsToEnable[0] = getRootNode().getDetailsActionForNode(this.getClass(), RapResourcePropertiesAction.class);
		actionsToEnable[1] = getRootNode().getDetailsActionForNode(this.getClass(), NavigationNode.NodeRefreshAction.class);
		return actionsToEnable;
	}

	/**
	 * Returns an Array of Standard NavigationNode Actions
	 *
	 * @return An Array of BasicActions used in the NavigationTree PopUp Menu
	 */
	public BasicAction[] nodeActionsToEnable()
	{
		// The two tree actions must stay in the same order as the classes returned by
		// getNodeActionClasses, refresh first and choose columns second.
		BasicAction[] actionsToEnable = new BasicAction[2];
		actionsToEnable[0] = getRootNode().getNodeActionForNode(this.getClass(), NavigationNode.NodeRefreshAction.class);
		actionsToEnable[1] = getRootNode().getNodeActionForNode(this.getClass(), TableGtAttrDisplay.ChooseColumnsAction.class);
		return actionsToEnable;
	}

	/**
	 * Returns and array of GTNodeAction classes that should be enabled on an Details PopUp Menus
	 *
	 * @return An Array of Classes of BasicAction
	 */
	public Class[] getDetailsActionClasses()
	{
		// This is a fixed two-entry list. Subclasses append to it after copying, so adding an
		// entry here also shifts their appended actions.
		Class[] classes = new Class[2];
		classes[0] = RapResourcePropertiesAction.class;
		classes[1] = NavigationNode.NodeRefreshAction.class;
		return classes;
	}

	/**
	 * Returns and array of GTNodeAction classes that should be enabled on an Navigation Tree PopUp Menus
	 *
	 * @return An Array of Classes of BasicActions
	 */
	public Class[] getNodeActionClasses()
	{
		// This is a fixed two-entry list. Subclasses such as the group leaf copy it and then
		// append their own entries after index 1.
		Class[] classes = new Class[2];
		classes[0] = NavigationNode.NodeRefreshAction.class;
		classes[1] = TableGtAttrDisplay.ChooseColumnsAction.class;
		return classes;
	}

}
