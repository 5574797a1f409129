package COM.ralvarex.networkerold;

import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

/**
 * Tree node for one server. It watches the "monitoring" feed to track whether the server is down,
 * and it picks its icon from the alert flag.
 */
public abstract class NetWorkerServerNode extends NetWorkerResourceNode implements ChangeObserver
{
	
	private static String ALERT_ICON_NAME   = "nwserveralert.gif";
	private static String DEFAULT_ICON_NAME = "i_tree_nwserver_16";
	private boolean serverDown = false;
	private boolean hasAlerts  = false;
	private GtValueList supportedTypes = null;
	protected BasicGtAction[] gtActions;


	public NetWorkerServerNode()
	{
	}

	public NetWorkerServerNode( RootNavigationNode rootNode, ServiceProvider provider )
	{
		// The current server's name is used both as the node name and as its display text, with
		// resource type "NSR".
		super( provider.getCurrentServer(),"NSR",provider.getCurrentServer(),DEFAULT_ICON_NAME,rootNode,provider);
		provider.registerObserver("monitoring",provider.getCurrentServer(),this);
		// Only this constructor builds the table selection handler. Nodes made by the
		// four-argument constructor return null from getDetailsGtActions.
		gtActions = new BasicGtAction[1];
		gtActions[0] = new TableSelectionCallback();
	}
	public NetWorkerServerNode( String serverName, String resourceType, RootNavigationNode rootNode, ServiceProvider provider )
	{
		super(serverName, resourceType, serverName, null, rootNode, provider );
		// Registers against the provider's current server rather than serverName. nodeDestroyed
		// unregisters with the same key.
		provider.registerObserver("monitoring",provider.getCurrentServer(),this);
	}

	/**
	* Unregisters this node from the server for monitoring alerts.
	*/
	public void nodeDestroyed( ) {
		(this.getServiceProvider()).unregisterObserver("monitoring",(this.getServiceProvider()).getCurrentServer(),this);
	}

	public BasicAction[] detailsActionsToEnable() {
		BasicAction[] enabledActions = new BasicAction[1];
    		enabledActions[0] = getResourcePropertiesAction();
   		return enabledActions;
	}

	public String getAlertIcon( ) {
		return ALERT_ICON_NAME;
	}

	public String getClosedIcon( ) {
		return this.hasAlerts ? getAlertIcon() : getDefaultIcon();
	}

	public String getDefaultIcon( ) {
		return DEFAULT_ICON_NAME;
	}
	public GtObject getDetailsInstanceObject()
	{
		GtObject instanceData = super.getDetailsInstanceObject();

		if ( instanceData != null )
		{
			// The server's attributes are nested under the attribute named after the table. They
			// replace the instance's top-level attribute list.
			GtValue val = instanceData.getAttrList().getSingleValueForAttr( getTableName() );

			if ( val != null )
			{
				GtAttrList attrs = val.getAttrListValue();
				instanceData.setAttrList( attrs );

				// Setting both selection arrays here makes identifySelectedResource return true.
				// When no nested value exists, earlier selections are left as they were.
				attrNameSelected = new GtAttr[1];
				attrNameSelected[0] = attrs.getAttr("name");

				attrResidSelected = new GtAttr[1];
				attrResidSelected[0] = attrs.getAttr("resource identifier");

				setNodeData( instanceData );
			}
		}

		return instanceData;
	}

	public GtObject getDetailsMetaInfo() throws Exception
	{
		GtObject metaInfo = Util.getGuiMetaObject( COM.ralvarex.networkerold.NetWorkerServerNode.class, "/oily/nwadmin/meta", "nw_server" );

		// showList is filled by the superclass call only when it has not been built yet.
		if ( showList == null )
		{
			super.getDetailsMetaInfo();
		}

		// outside diagnostic mode, show every attribute except the start time and the properties pane
		if ( !diagnosticMode )
		{
			String name = null;
			GtValue val = null;

			GtAttrList attrDesc = metaInfo.getAttrList().getSingleValueForAttr("attr_desc").getAttrListValue();
			for ( int i=0; i<attrDesc.size(); i++ )
			{
				name = ((GtAttr)attrDesc.elementAt(i)).getName( );
				if ( !name.equals("server_start_time") && !name.equals("server_properties_pane") && showList.getAttr( name ) == null )
				{
					// Each attr_desc entry must carry at least one value holding a "type"
					// attribute.
					val = ((GtAttr)attrDesc.elementAt(i)).getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr( "type" );
					showList.addAttr( new GtAttr( name, val ) );
				}
			}
		}

		return metaInfo;
	}

	/**
	* This call is used to obtain the resource properties information
	* for the selected node, in preparation for the GwtDialog
	* used to display the resource properties.
	*/
	public GtObject getResourceEditorMetaAndInstance(String operation, GtObjectList reInstance)
		throws Exception
	{
		// This call fills the inherited meta. The table display is then removed from it before it
		// is handed to the dialog.
		super.getDetailsMetaInfo();

		Util.removeTableDisplayFromMeta( meta );

		GtObject instanceData = getResourceInstanceObject( getResourceType(), getShowList() );

		if ( instanceData != null )
		{
			reInstance.addElement( instanceData );
		}

		return meta;
	}

	public String getDetailsTitle()
	{
		return Rebrand.convert(COM.ralvarex.networkerold.NetWorkerConstants.GTV_NSRTYPE_NSR) + ": " + getText();
	}

	public String getPreferencesKey()
	{
		String cName = getClass( ).getName( );
		// Keeps only the simple class name, so each subclass gets its own key. For example,
		// "COM.ralvarex.networkerold.NetWorkerServerNode" gives "NetWorkerServerNode".
		int index = cName.lastIndexOf('.');
		return cName.substring(index+1);
	}
	
	/**
	 * Get the table selection handler
	 */
        public BasicGtAction[] getDetailsGtActions()
        {
                     return gtActions;
        }
	
	/**
   	 * Inner class that responds specially to button selection.
         * If the server properties callback button was selected and the
         * command is Server Properties within the ButtonGtOrnamentDisplay
         * button, then the properties dialog is started for the server.
         */
        public class TableSelectionCallback extends BasicGtAction
        {
                public TableSelectionCallback()
                {
                      super(null,null);
                }


                public void gtActionPerformed( GtActionEvent e )
                {
                   super.gtActionPerformed(e);
                   Object o = e.getSource();
                   NavigationNode[] selection = NetWorkerServerNode.this.getSelectionManager().getSelection();
                 
                    // Only the first selected node is checked, and only a server node triggers the
                    // properties action.
                    if (selection != null && selection[0] instanceof NetWorkerServerNode)
                   {
                          NetWorkerServerNode node = (NetWorkerServerNode)selection[0];
                          String command = e.getCommand();

                          if (o instanceof ButtonGtOrnamentDisplay) {
            		     // The command is compared with the localized label, so this check matches
            		     // in whatever language the UI uses.
            		     if (((((ButtonGtOrnamentDisplay)o).getName()).equals("server_properties")) && (command.equals(I18N.JI18N(127820,"Server Properties")))) {
                                 // The properties action is looked up by the selected node's
                                 // runtime class, so subclasses can map their own action.
                                 node.getRootNode().getNodeActionForNode(node.getClass(),RapResourcePropertiesAction.class).
                                            actionPerformed(new ActionEvent(this,0,null));
       						        
       	           }
                    }
                }
      }
 }	

	public String getOpenIcon( ) {
		return getClosedIcon();
	}

	/**
	* Simple accessor to get the name of the server.
	*
	* @return String server name
	*/
	public String getServerName( ) {
		return getText( );
	}

	/**
	* Simple accessor to determine the supported resource types for this
	* server.
	*
	* @return GtValueList list of supported resource types for this server.
	*/
	public GtValueList getSupportedTypes( )
	{
		// The result is cached only once a list is received. After a failure or an empty reply it
		// stays null, so the next call queries again and can show another error dialog.
		if ( supportedTypes == null )
		{
			GtObject query = new GtObject( );

			query.addAttr( new GtAttr( "server_name", new GtValue( getServerName( ) ) ) );

			try
			{
				GtObjectList res = getServiceProvider( ).sendMessage("networker/get_supported_restypes",query,"networker/get_supported_restypes");

				if ( res != null && res.size( ) > 0 )
				{
					GtObject resObject = res.objectAt(0);
					GtAttr attrTypes = resObject.getAttrList( ).getAttr("types created");
					if ( attrTypes != null )
					{
						supportedTypes = attrTypes.getValueList( );
					}
				}
			}
			catch (Exception e)
			{
				GwtDialog.exceptionDialog( getServiceProvider( ), e );
			}
		}

		return supportedTypes;
	}

	/**
	* Simple indicator that the server has NetWorker alerts.
	*
	* @return boolean indicating if server has alerts.
	*/
	public boolean hasAlerts( ) {
		return hasAlerts;
	}


	/**
	* Indicates whether the last monitoring response reported an error.
	*/
	public boolean isServerDown()
	{
		return serverDown;
	}
	
	/**
	* Allows subclasses to override whether they should be
	* selectable and have resource properities.
	* By default, a resource is identified once both its name and
	* resource identifier have been selected.
	*/
	public boolean identifySelectedResource( )
	{
		return (attrNameSelected != null && attrResidSelected != null);
	}

	/**
	* Simple indicator if a given resource type is supported by the server.
	*
	* @param resType String is the desired resource type to check.
	*
	* @return boolean indicator if given resource type is supported.
	*/
	public boolean isResourceTypeSupported( String resType )
	{
		boolean isSupported = false;
		GtValueList supportedTypes = this.getSupportedTypes( );

		// Returns false when the supported list could not be fetched. The match is exact and
		// case-sensitive.
		if ( supportedTypes != null )
		{
			String type = null;

			Enumeration e = supportedTypes.elements( );
			while( e.hasMoreElements( ) )
			{
				type = ((GtValue)e.nextElement( )).getStringValue( );
				if ( type.equals( resType ) )
				{
					isSupported = true;
					break;
				}
			}
		}

		return isSupported;
	}
	
	/**
	* Simple modifier to set the alert flag for this server.
	*
	* @param hasAlerts boolean indicating if server has NetWorker alerts.
	*/
	public void setAlertFlag( boolean hasAlerts )
	{
		this.hasAlerts = hasAlerts;
	}
	
	/**
	* This method is part of the ChangeObserver interface.  Whenever
	* there is a change in the ServiceProvider for this plugin, this
	* method will be called.  <br>
	* In the case of the NetWorkerServerNode, we are interested in
	* any change related to the <b>monitoring</b> metasphere.
	*
	* @param metaName the metaphere name of the changed information.
	*                 <b>monitoring</b> is the only metaphere expected.
	* @param changedObject the changed object sent with the event.  This
	*                      object is a GtMessageResponse.
	*/
	public void updateChanged( String metaName, Object changedObject )
	{
		// changedObject must be a GtMessageResponse or null; any other type fails this cast. A
		// null response changes nothing.
		GtMessageResponse msgResponse = (GtMessageResponse)changedObject;

		if ( msgResponse != null )
		{
			if ( msgResponse.errorObject != null )
			{
				// Only the change from up to down shows a dialog and reports the state. Further
				// error responses while already down are ignored.
				if ( !serverDown )
				{
					serverDown = true;

					try
					{
						Util.errorObjectToException(msgResponse.errorObject);
					}
					catch (Exception e)
					{
						GwtDialog.systemErrorDialog(getServiceProvider(), e );
					}
					finally
					{
						// The finally block reports the down state even when showing the error
						// dialog throws.
						getServiceProvider().setManagedApplicationState(serverDown);
					}
				}
			}
			else
			{
				// Only the change from down back to up reports the state again.
				if ( serverDown )
				{
					serverDown = false;
					getServiceProvider().setManagedApplicationState(serverDown);
				}
			}

		}
	}
}
