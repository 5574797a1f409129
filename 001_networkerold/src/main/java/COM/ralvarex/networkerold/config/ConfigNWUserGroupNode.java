package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

/**
 * This object represents the NetWorker usergroup object in the navigation tree, as
 * well as an object for push buttons to act upon.
 */
public class ConfigNWUserGroupNode extends NetWorkerResourceNode
{

	/**
	 * Stores the last result of getDetailsInstanceObject, which detailsActionsToEnable reads
	 * later. It stays null until details have been fetched once.
	 */
	private GtObject instanceData = null;
	
/**
 * Constructor
 */ 
	public ConfigNWUserGroupNode()
	{
		super();
	}
  
/**
 * Constructor for a usergroup navigation node
 */
	public ConfigNWUserGroupNode(String server, RootNavigationNode rootNode, ServiceProvider services)
	{
		super(server,"NSR usergroup",NetWorkerConstants.GTV_NSRTYPE_USER_GROUP_PL,
			"i_tree_usergrp_16",rootNode,services);
	}
  
/**
 * Constructor for sub-types
 */
	public ConfigNWUserGroupNode(String server, String name, String abrType,
                                 String icon,
                               RootNavigationNode rootNode, ServiceProvider services)
	{
		super(server,name,abrType,icon,rootNode,services);
	}

	public BasicAction[] detailsActionsToEnable() 
	{
		// With no details data or no attribute list, the New action for this node class is turned
		// off and no detail actions are enabled.
		if (instanceData == null || instanceData.getAttrList() == null)  {
			getRootNode().getNodeActionForNode(getClass(), RapResourceNewAction.class).setEnabled(
					false);
			return null;
		}
		return super.detailsActionsToEnable();
	}

	public GtObject getDetailsInstanceObject()
	{
		instanceData = super.getDetailsInstanceObject(); 
		// The New action is disabled as soon as empty details arrive. It is not turned back on
		// here when data is present.
		if (instanceData == null || instanceData.getAttrList() == null)  {
			getRootNode().getNodeActionForNode(getClass(), RapResourceNewAction.class).setEnabled(
					false);
		}
		return instanceData;
	}
	
	/**
	 * Get called when the command to update things is executed.
	 * Return the dialog to it's read only state

	 */
	protected void processCancelCommand()
	{
		displayObject();
	}
	
 /** 
  @return null for the fatal RAP error 6, otherwise e
 */
  protected Exception processException (Exception e)
  {
    // Any exception other than fatal RAP error 6 is returned unchanged. Error 6 returns null
    // instead.
    Exception nexc = e;         // non-RAP exception
    if (e instanceof GtException)
    {
      GtException gte = (GtException)e;
      if (gte.isError (GtException.GT_FATAL,GtException.GT_RC_ERRTYPE_RAP,6))
      {
        nexc = null;
      }
    }
    return nexc;        // return exception
  }
}
