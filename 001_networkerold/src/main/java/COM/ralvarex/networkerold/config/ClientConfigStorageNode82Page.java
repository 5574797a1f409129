/*
 * Adds an automatic storage node choice to the sn_radio_pane radio group of the 8.1 storage node
 * page. For non-PowerSnap clients, the auto choice sets "autoselect storage node" to true and maps
 * the storage node list to the server host. The review then shows the auto value instead of
 * comparing lists. NDMP clients have the auto option disabled before the parent's preprocessing
 * runs. PowerSnap clients skip the radio group and use the PowerSnap storage node list.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

public class ClientConfigStorageNode82Page extends ClientConfigStorageNode81Page
{

	public ClientConfigStorageNode82Page( ClientConfigWizard configWizard )
	{
		super( configWizard );
	}

	public String getReviewContents()
	{
		GwtWizard wizard = configWizard.getWizard();
		StringBuffer results = new StringBuffer();
		// PowerSnap clients skip the auto check. For others, an auto selection replaces the
		// parent's changed-list comparison with a single auto entry.
		if( (!configWizard.isPowersnapClient()) && wizard.getPanel().getSelection( "sn_radio_pane" )
			.getValueList().valueAt( 0 ).getStringValue()
			.equals( NetWorkerConstants.GTV_AFFINITY_AUTO ) )
		{
			addReviewItem( results, I18N.JI18N(3190,
				"Storage Nodes" ), NetWorkerConstants.GTV_AFFINITY_AUTO );
			return results.toString();
		}
		return super.getReviewContents();
	}

	/**
	 * PowerSnap clients get only the storage nodes attribute. Others get the autoselect flag plus
	 * storage nodes, except that an auto selection on an existing client returns the flag alone.
	 */
	public GtAttrList getPageAttrs()
	{
		GwtWizard wizard = configWizard.getWizard();
		GtAttrList al = new GtAttrList();
		GtAttr attr = new GtAttr( "storage nodes", 6 );

		if( configWizard.isPowersnapClient() )
		{
			GtValueList vl = getPowerSnapSelectedStorageNodeValues();
			attr.addValueList( vl );
			al.addAttr( attr );
		}
		else
		{
			if (wizard.getPanel().getSelection("sn_radio_pane").getValueList().valueAt(0).getStringValue().
					equals(Rebrand.convert(NetWorkerConstants.GTV_AFFINITY_AUTO)))
			{
				al.addAttr( new GtAttr( "autoselect storage node",
						new GtValue(true)));
				// When editing (isCreate false) the storage nodes attribute is left out. When
				// creating, the server host list built below is still added.
				if (!configWizard.isCreate())
				{
					return al;
				}
			}
			else
			{
				al.addAttr( new GtAttr( "autoselect storage node",
						new GtValue(false)));
			}

			GtValueList vl = getNonPSSelectedStorageNodeValues( wizard, false, false );
			attr.addValueList( vl );
			al.addAttr( attr );
		}
		return al;
	}

	/**
	 * Build the storage node list for a non-PowerSnap client; the default and the
	 * automatic selection both map to the server host.
	 *
	 * @param wizard handle to the wizard object
	 * @param recover true for the recover storage nodes
	 * @param review true when building the review contents
	 * @return value list of storage nodes, or null
	 */
	protected GtValueList getNonPSSelectedStorageNodeValues( GwtWizard wizard, boolean recover, boolean review )
	{
		GtValueList vl = null;
		String attrName = "sn_radio_pane";
		String dflt = NetWorkerConstants.GTV_AFFINITY_SERVER;
		String autoSN = NetWorkerConstants.GTV_AFFINITY_AUTO;
		if( recover )
		{
			attrName = "rec_sn_radio_pane";
			dflt = NetWorkerConstants.GTV_AFFINITY_NONE;
		}
		// The default or the auto selection gives ["nsrserverhost"] for backup and null for
		// recover. Any other choice reads the explicit list, which is adjusted only outside review
		// and only for non-NDMP clients.
		if( wizard.getPanel().getSelection( attrName )
			.getValueList().valueAt( 0 ).getStringValue()
			.equals( Rebrand.convert( dflt ) ) 
			|| wizard.getPanel().getSelection( attrName )
			.getValueList().valueAt( 0 ).getStringValue()
			.equals( autoSN ))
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
			if( !review && !configWizard.isNDMPClient() )
			{
				adjustSelectedStorageNodeList( vl );
			}
		}
		return vl;
	}

	/**
	 * NDMP clients cannot use the automatic storage node selection.
	 */
	public boolean preProcessPage(GtActionEvent e)
	{
		if( configWizard.isNDMPClient() )
		{
			GtAttrList al = new GtAttrList();
			al.addAttr( new GtAttr( "disabled", new GtValue(NetWorkerConstants.GTV_AFFINITY_AUTO ) ) );
			configWizard.getWizard().getPanel().updateMeta( new GtAttr( "sn_radio_pane", new GtValue( al ) ) );
		}
		// The parent's preprocessing runs next, and for NDMP clients it also disables the server
		// option and selects the storage node list option.
		return super.preProcessPage( e );
	}
}
