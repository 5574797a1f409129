/*
 * Runs a wizard page where the user either creates a new snapshot policy by name or picks existing
 * policies from a list, and enables the Next button only when that choice can be used. processPage
 * runs on each panel event, and preProcessPage calls it on entry; postProcessPage validates before
 * the user leaves the page, and getReviewContents sums up the choice. Policies made in the Add
 * dialog go into the wizard's shared newPolicies and policyDomains lists. The domain list is then
 * pushed into the panel metadata of the expiration, browse and retention selectors. processPage
 * compares the selector's domain size with policyDomains to detect such additions.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.util.regex.Pattern;

public class ClientConfigSnapshotPolicyPage extends ClientConfigCommonPage
{

	/**
	 * Matches one or more runs of digits joined by single commas with no spaces: "3" and "5,10,15"
	 * match, while "5,,10", "5, 10", "-1" and an empty string do not.
	 */
	private static String optionRegEx = "^\\d{1,}(?:[,]\\d{1,})*$";
	/**
	 * Shared message that postProcessPage shows both when the input fails optionRegEx and when the
	 * field holds no value at all.
	 */
	private static String errPattern = I18N.JI18N( 84475, "Enter number separated by commas.  For example: 3 or 5,10,15");

	public ClientConfigSnapshotPolicyPage( ClientConfigWizard configWizard )
	{
		super( configWizard );
	}

	/**
	 * Initialize state of the page.
	 *
	 * @param obj instance data for the page
	 * @return always true
	 */
	public boolean init( GtObject obj )
	{
		return true;
	}

	/**
	 * Applies the same Next-button logic as processPage when the page is entered, so the button
	 * state is correct before any event arrives.
	 */
	public boolean preProcessPage( GtActionEvent e )
	{
		return processPage( e );
	}

	/**
	 * Recomputes the Next-button state after each panel event and always returns true, so an
	 * incomplete page is held back by the disabled button, not by the return value.
	 */
	public boolean processPage( GtActionEvent e ) 
	{
		GwtWizard wizard = configWizard.getWizard();
		wizard.setNextButtonName( GwtWizard.NEXT_BUTTON );
		boolean disable = false;
		if( ClientConfigUtil.getSelectedRadioButton( wizard, "page_snapshot_policy" )
			.equals( NetWorkerConstants.GTV_CREATE_NEW_SNAPSHOT_POLICY ) )
		{
			//For 'Create New Snapshot Policy' & 'Snapshot Expiration Policy':
			//if 'selectionChanged' on panel
			//	+ If snapshot expiration policies have been added via 'Add...',
			//		the domain attribute will be changed.
			//  + Rebuilding the list loses its selection, so only update the list
			//    when the domains changed, and restore the selection afterwards.
			if( e.getCommand().equals( "selectionChanged" )
				&& e.getData().equals( NetWorkerConstants.GTV_CREATE_NEW_SNAPSHOT_POLICY ) )
			{
				// Reads the domain that the metadata currently holds for the Expiration Policy
				// selector, at the fixed component path of the new-policy panel, so it can be
				// compared with policyDomains.
				GtAttr dispAttr = configWizard.wizardMeta.getAttrList().getAttr( "display_desc" );
				GtAttr snapExpDomain = GtPath.newInstance().selectAttrs(dispAttr,
					"/display_desc/attribute_display/components/main page/components/Pages/"
					+ "components/page_snapshot_policy/components/new_snapshot_policy_panel"
					+ "/components/"
					+ "wizard_base.Snapshot Expiration Policy" ).findAttr( "domain" );
				// A size mismatch signals that policies were added: for example, the metadata
				// holds 3 domains while policyDomains holds 4 after one Add, so the selector is
				// rebuilt. With equal sizes the rebuild is skipped and the selection is kept.
				if( snapExpDomain != null && snapExpDomain.getValueList() != null 
					&& snapExpDomain.getValueList().size() != configWizard.policyDomains.size() )
				{
					//domains have been changed, update list.
					GtAttr snapAttr = wizard.getPanel().getAttr( "wizard_base.Snapshot Expiration Policy" );
					GtAttrList al = new GtAttrList();
					GtAttr attr = new GtAttr( "domain" );
					attr.addValueList( configWizard.policyDomains );
					al.addAttr( attr );
					wizard.getPanel().updateMeta( 
						new GtAttr( "wizard_base.Snapshot Expiration Policy", new GtValue( al ) ) );
					wizard.getPanel().setAttr( "wizard_base.Snapshot Expiration Policy", snapAttr );
				}
			} 
		    // The Add button opens the dialog, and the name check below still runs for the same
		    // event, so Next reflects the state after the dialog closes.
		    if( e.getName().equals( "wizard_base.snapshot_expiration_policy_add" ) )
		    {
		    	popupExpPolicyAddDialog( wizard, e.getCommand() );
		    }
		    
			//if name not empty and such snapshot policy name not exist
			//	enable next button.
			GtValue val = wizard.getPanel().getValueForAttrInPanel(
				"wizard_base.snapshot_policy_name",
				"snapshot_policy_name" );
			// Next stays disabled while no name is entered or the name matches an existing policy
			// without regard to case.
			if( val == null || isSnapPolicyExist( val.getStringValue() ) )
				disable = true;
		}
		else  //For 'Select Existing Snapshot Policy':
		{
			//if no existing snapshot policy selected
			//	disable next button
			GtAttr attr = wizard.getPanel().getAttr( "wizard_base.snapshot_list" );
			// Next is disabled when the list attribute is missing or when the path selects no name
			// entry marked select=true.
			GtValueList vl = null;
			//attr will be null if no existing snapshot policy
			if( attr == null ||
				(vl = GtPath.newInstance().selectValues( attr,
					"/wizard_base/snapshot_list/name[select=true]" ) ) == null
				|| vl.size() == 0 )
			{
				disable = true;
			}
		}
			
		if( disable ) { 
			wizard.disableWizardButton( GwtWizard.NEXT_BUTTON );
			// Even with the page incomplete, a sidebar event still sets the current page to the
			// page named in the event data.
			if( e.getName().equals( "Sidebar" ) ) {
				wizard.setCurrentPage( e.getData().toString() );
			}
            configWizard.clearSidebarHyperLinks();
		}
		else {
			wizard.enableWizardButton( GwtWizard.NEXT_BUTTON );
		}

		return true;
	}

	/**
	 * Returns false, after showing a dialog, to keep the user on the page. For PowerSnap clients
	 * with a policy chosen, an R2 mirror needs a Retain Snapshots value of 0. After that, only the
	 * create-new path with the every-snapshots option selected checks the interval text against
	 * optionRegEx.
	 */
	public boolean postProcessPage( GtActionEvent e )
	{
		String errMessage = null;
		boolean valid = true;
		boolean snapshotPolicySelected = true;

		// Snapshot Management VMAX R2 configurations require a snapshot policy having
		// "Retain Snapshots" with a value of 0.

		GwtWizard wizard = configWizard.getWizard();    

		if (configWizard.isPowersnapClient())
		{
			// If "Add Existing Snapshot Policy" option is Selected
			if( ClientConfigUtil.getSelectedRadioButton( wizard, "page_snapshot_policy" )
					.equals( NetWorkerConstants.GTV_ADD_EXISTING_SNAPSHOT_POLICY ) )
			{
				GtAttr attr = wizard.getPanel().getAttr( "wizard_base.snapshot_list" );
				GtValueList vl = null;
				//attr will be null if no existing snapshot policy
				if( attr != null )
				{
					vl = GtPath.newInstance().selectValues( attr,
								"/wizard_base/snapshot_list/name[select=true]" );
				}
                // When no existing policy is selected, the R2 retain check is skipped rather than
                // failed; processPage already keeps Next disabled in that case.
                if( vl == null || vl.size() == 0 )
                {
					snapshotPolicySelected = false;
                }
			}

			if( snapshotPolicySelected )
			{
				// Stays 0 when the wizard holds no Retain Snapshots value, and 0 passes the R2
				// rule.
				int snapshotsToRetain = 0;

				GtAttrList al = configWizard.getWizardAttr( "Retain Snapshots" );
				if( al != null )
				{
					if( al.size() > 0 && ((GtAttr) al.get( 0 )).getValueList() != null )
					{
						GtValueList vl = ((GtAttr) al.get( 0 )).getValueList();

						//get value from selected policy
						snapshotsToRetain = vl.getFirstValue().getIntValue();

						// For example, an R2 mirror with 2 retained snapshots fails and returns at
						// once. A count of 0 passes, and so does any count on a non-R2 mirror.
						if( configWizard.snapConfig.getSymmMirrorType().equals( "R2" )
							&& snapshotsToRetain > 0 )
						{
							valid = false;
							errMessage =  I18N.JI18N( 101578, "Snapshot Management VMAX R2 configurations require a snapshot policy having\n"
								+ " \"Retain Snapshots\" with a value of 0." );
							GwtDialog.exceptionDialog( configWizard.getConfigServiceProvider(), errMessage );
							return valid;
						}
					}
				}
			}
		}
		// validate Snapshot backup options
		if(ClientConfigUtil.getSelectedRadioButton( wizard, "page_snapshot_policy" )
				.equals( NetWorkerConstants.GTV_ADD_EXISTING_SNAPSHOT_POLICY ) )
		{
			// The interval check covers only a new policy with the every-snapshots option
			// selected; every other case returns the result reached so far.
			return valid;
		}
		if(!ClientConfigUtil.getSelectedRadioButton( wizard, "snapshot backup options panel" )
				.equals( NetWorkerConstants.GTV_EVERY_SNAPSHOTS ) )
		{
			return valid;
		}

		// Validating "Every X Snapshots" Option
		GtAttr backupAttr = wizard.getPanel().getAttr( "every backup snapshots" );
		if( backupAttr != null && backupAttr.getValueList() != null )
		{
			// Only the first value is checked: "5,10,15" passes, while "5, 10" fails because of
			// the space.
			String inputOption = backupAttr.getValueList().getFirstValue().getStringValue();
			valid = Pattern.matches( optionRegEx, inputOption);
			if( !valid )
			{
				errMessage = errPattern;
			}
		}
		else
		{
			// A missing field counts as invalid and shows the same format message.
			errMessage = errPattern;
			valid = false;
		}
		if( !valid )
		{
			GwtDialog.messageDialog( configWizard.getConfigServiceProvider(), errMessage);
		}
		return valid;
	}

	public boolean getUserConfirmation()
	{
		return true;
	}

	/**
	 * The review line shows the typed name for a new policy, or the selected names joined by
	 * valueListToString for existing ones; if nothing is found it shows an empty string.
	 */
	public String getReviewContents()
	{
		GwtWizard wizard = configWizard.getWizard();
		GtValue val = null;
		GtValueList vl = null;
		GtAttr attr = null;
		StringBuffer results = new StringBuffer();

		if( ClientConfigUtil.getSelectedRadioButton( wizard, "page_snapshot_policy" )
			   .equals( NetWorkerConstants.GTV_CREATE_NEW_SNAPSHOT_POLICY ) )
		{
			val = wizard.getPanel().getValueForAttrInPanel(
					"wizard_base.snapshot_policy_name",
					"snapshot_policy_name" );
			addReviewItem( results, I18N.JI18N( 3090, "Snapshot Policy" ), val == null ? "" : val.toString() );
		}
		else
		{
			attr = wizard.getPanel().getAttr( "wizard_base.snapshot_list" );
			if( attr == null )
			{
				vl = null;
			}
			else
			{
				vl = GtPath.newInstance().selectValues( attr,
					"/wizard_base/snapshot_list/name[select=true]" );
			}
			addReviewItem( results, I18N.JI18N( 3090, "Snapshot Policy" ), vl == null ? "" : vl.valueListToString() );
		}
		return results.toString();
	}

	public GtAttrList getPageAttrs()
	{
		//no page attributes
		return null;
	}

	//===================================================================================================================
	//check whether a snapshot policy with this name exists (case-insensitive).

	protected boolean isSnapPolicyExist( String name )
	{
		if( name == null )
			return false;
		// The cast requires the wizard to be a ClientConfigWizard80. Each policy's first name
		// value is compared without regard to case, and the loop returns true at the first match.
		GtObjectList policies = ((ClientConfigWizard80)configWizard).getExistingSnapPolicies();
		if( policies == null || policies.size() == 0 )
			return false;
		for( int i = 0; i < policies.size(); i ++)
		{
			String policy = ((GtObject) policies.elementAt( i )).getAttrList().getAttr( "name" ).getValueList().getFirstValue().getStringValue();
			if(policy.equalsIgnoreCase( name )) return true;
		}
		return false;
	}

	/**
	 * Opens the Create Policy dialog with a default of 14 Weeks. On OK with a name not yet in
	 * policyDomains (compared with case), the dialog object goes into newPolicies and the name
	 * into policyDomains, and the larger list is pushed into the expiration, browse and retention
	 * selectors. The new name then becomes the expiration selection. Cancel or a missing name
	 * changes nothing; a duplicate name only shows a message.
	 */
	private void popupExpPolicyAddDialog( GwtWizard wizard, String command )
	{
		GtObject metaInfo = Util.getGuiMetaObject( ClientConfigWizard.class,
			"/oily/nwadmin/meta",
			"client_config_policy_dialog" );

		//set defaults
		GtValueList valueList = new GtValueList();
		GtAttrList pal = new GtAttrList();

		pal.addAttr( new GtAttr( "number of periods", new GtValue( 14 ) ) );
		pal.addAttr( new GtAttr( "period", new GtValue( "Weeks" ) ) );
		valueList.add( new GtValue( pal ) );
		GtAttr pbase = new GtAttr( "policy_base" );
		pbase.addValueList( valueList );
		GtObject instanceData = new GtObject();
		instanceData.addAttr( pbase );

		GwtDialog dialog = new GwtDialog( configWizard.getConfigServiceProvider(),
			I18N.JI18N( 64980, "Create Policy" ), true, null,
			GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON,
			null, metaInfo, instanceData );

		dialog.show();

		if( GwtDialog.OK_BUTTON.equals( dialog.getResult() ) )
		{
			GtObject instance = dialog.getObject( null );
			// The name is read from the first value of the first attribute, which is an attribute
			// list; if no name is there, the method returns without changing anything.
			GtValue val = ((GtAttr) instance.getAttrList().firstElement()).getValueList().getFirstValue()
				.getAttrListValue().getSingleValueForAttr( "name" );
			//must specify name
			if( val == null )
			{
				return;
			}
			if( configWizard.policyDomains.contains( val, true ) ) //match case
			{
				Object[] arguments =
				{
					val.getStringValue()
				};
				GwtDialog.messageDialog( configWizard.getConfigServiceProvider(),
					GstMessageFormat.format( I18N.JI18N( 70503, "A policy already exists with name '{0}'." ),
					arguments ) );
			}
			else
			{
				configWizard.newPolicies.add( instance.makeCopy() );
				configWizard.policyDomains.add( val );
				GtAttrList al = new GtAttrList();
				GtAttr attr = new GtAttr( "domain" );
				attr.addValueList( configWizard.policyDomains );
				al.addAttr( attr );
				wizard.getPanel().getAttr( "wizard_base.Snapshot Expiration Policy" );
				// The browse and retention selections are saved here because updateMeta clears
				// them; they are set back after the expiration value.
				GtAttr indexAttr = wizard.getPanel().getAttr( "wizard_base.browse policy" );
				GtAttr mediaAttr = wizard.getPanel().getAttr( "wizard_base.retention policy" );
				wizard.getPanel().updateMeta( new GtAttr( "wizard_base.Snapshot Expiration Policy", new GtValue( al ) ) );
				wizard.getPanel().updateMeta( new GtAttr( "wizard_base.browse policy", new GtValue( al ) ) );
				wizard.getPanel().updateMeta( new GtAttr( "wizard_base.retention policy", new GtValue( al ) ) );
				//panel lose the value of 'Snapshot Expiration Policy' after update the meta, so set the value back
				attr = new GtAttr( "Snapshot Expiration Policy", val );
				al = new GtAttrList();
				al.addAttr( attr );
				attr = new GtAttr( "wizard_base", new GtValue( al ) );
				wizard.getPanel().setAttr( "wizard_base.Snapshot Expiration Policy", attr );
				wizard.getPanel().setAttr( "wizard_base.retention policy", mediaAttr );
				wizard.getPanel().setAttr( "wizard_base.browse policy", indexAttr );
			}
		}
	}
}
