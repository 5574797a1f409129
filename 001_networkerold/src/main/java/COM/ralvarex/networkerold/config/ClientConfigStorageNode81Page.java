package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.devices.DevicesNWUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

public class ClientConfigStorageNode81Page extends ClientConfigStorageNodePage
{

	public ClientConfigStorageNode81Page( ClientConfigWizard configWizard )
	{
		super( configWizard );
	}

	public GtAttrList getPageAttrs()
	{
		GwtWizard wizard = configWizard.getWizard();
		GtAttrList al = new GtAttrList();

		GtAttr attr = new GtAttr( "storage nodes", 6 );
		GtValueList vl = getSelectedStorageNodeValues( wizard, false, false );

		attr.addValueList( vl );
		al.addAttr( attr );

		return al;
	}

	/**
	 * For storage node page in review page, only show if the storage nodes have changed.
	 */
	public String getReviewContents()
	{
		GwtWizard wizard = configWizard.getWizard();
		StringBuffer results = new StringBuffer();
		GtValueList vl = getSelectedStorageNodeValues( wizard, false, true );
		GtAttr attr = configWizard.getClientInitialValues().getAttr( "storage nodes" );
		if( attr != null && vl != null )
		{
			// Storage nodes appear in the review only when they differ from the client's initial
			// values. If either side is missing, nothing is listed.
			if( !attr.getValueList().equals( vl ) )
			{
				addReviewItem( results, I18N.JI18N( 3190, "Storage Nodes" ),
							   RemoteAgentWizardInteractionApi.WizardAction.formatValueLists( vl ) );
			}
		}
		return results.toString();
	}
	
	protected GtValueList getSelectedStorageNodeValues( GwtWizard wizard, boolean recover, boolean review )
	{
		if( configWizard.isPowersnapClient() )
		{
			// Fetch appropriate powersnap storage node.
			return getPowerSnapSelectedStorageNodeValues();
		}
		GtValueList vl = null;
		String attrName = "sn_radio_pane";
		String dflt = NetWorkerConstants.GTV_AFFINITY_SERVER;
		if( recover )
		{
			attrName = "rec_sn_radio_pane";
			dflt = NetWorkerConstants.GTV_AFFINITY_NONE;
		}
		// With server affinity chosen (None for recover), a backup gets just "nsrserverhost" and a
		// recover gets null.
		if( wizard.getPanel().getSelection( attrName )
			.getValueList().valueAt( 0 ).getStringValue()
			.equals( Rebrand.convert( dflt ) ) )
		{
			if( !recover ) // Don't need storage node attribute for recover
			{
				vl = new GtValueList();
				vl.addValue( new GtValue( "nsrserverhost" ) );
			}
		}
		else
		{
			vl = getSelectedStorageNodeList( wizard, recover );
			// The selected list is left unadjusted when building the review and for NDMP clients.
			if( !review && !configWizard.isNDMPClient() )
			{
				adjustSelectedStorageNodeList( vl );
			}
		}
		return vl;
	}

	/**
	 * Build the value list of storage nodes for a PowerSnap client.
	 *
	 * @return value list of storage nodes
	 */
	protected GtValueList getPowerSnapSelectedStorageNodeValues()
	{
		// The server host goes in first. A matching PowerSnap node is then inserted ahead of it.
		GtValueList storageNodes = new GtValueList();

		// Default to server_host storage node.
		storageNodes.add( new GtValue( "nsrserverhost" ) );

		// Fetch powersnap storage node from snapConfig
		GtValue psStorageNode = new GtValue( configWizard.snapConfig.getStorageNode() );
		GtObjectList nwStorageNodes = DevicesNWUtil.getSnodes((NetWorkerResourceNode) configWizard.getNode() );

		for( int i=0; i<nwStorageNodes.size(); i++ )
		{
			GtValue storageNode = nwStorageNodes.objectAt( i ).getAttrList().getSingleValueForAttr( "name" );
			String nodeClientName = ((ClientConfigWizard81)configWizard).getClientNameForHost( storageNode.getStringValue() );
			String psClientName = ((ClientConfigWizard81)configWizard).getClientNameForHost( psStorageNode.getStringValue() );

			// Hosts are matched only by resolved client names. If either name does not resolve,
			// that node is skipped.
			if( nodeClientName != null && psClientName != null )
			{
				if( nodeClientName.equals( psClientName ) )
				{
					// Compare happens only with client names resolved from the hosts.
					// Select PowerSnap storage node as first affinity storage node.
					storageNodes.add( 0, psStorageNode );
					break;
				}
			}
		}
		// Drop the PowerSnap storage node if it is the server's storage node.
		GtValue serverStorageNode =  ClientConfigWizard.findServerStorageNode( configWizard.getSelectedNode(), storageNodes );
		// If the PowerSnap node is the server's storage node, it is removed, leaving only
		// "nsrserverhost".
		if( serverStorageNode != null )
		{
			if( serverStorageNode.equals( psStorageNode ) )
			{
				storageNodes.remove( psStorageNode );
			}
		}
		return storageNodes;
	}

	/**
	 * NDMP clients cannot use the server affinity; select the storage node list instead.
	 */
	public boolean preProcessPage(GtActionEvent e)
	{
		if( configWizard.isNDMPClient() )
		{
			GtAttrList al = new GtAttrList();
			// Disables the server option and selects the storage node list before the superclass
			// handles the page.
			al.addAttr( new GtAttr( "disabled", new GtValue(NetWorkerConstants.GTV_AFFINITY_SERVER ) ) );
			configWizard.getWizard().getPanel().updateMeta( new GtAttr( "sn_radio_pane", new GtValue( al ) ) );
			al = new GtAttrList();
			al.addAttr( new GtAttr( "select", new GtValue(NetWorkerConstants.GTV_AFFINITY_SN_LIST ) ) );
			configWizard.getWizard().getPanel().updateMeta( new GtAttr( "sn_radio_pane", new GtValue( al ) ) );
		}
		return super.preProcessPage( e );
	}
}
