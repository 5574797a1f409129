package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;

public class ClientConfigProperties80Page extends ClientConfigPropertiesPage
{

	public ClientConfigProperties80Page(ClientConfigWizard configWizard)
	{
		super(configWizard);
	}

	@Override
	public boolean processPage(GtActionEvent e)
	{
		GwtWizard wizard =  configWizard.getWizard();

		if(e.getName().equals("wizard_base.browse_policy_add") ||
			e.getName().equals("wizard_base.retention_policy_add"))
		{
			// When the add dialog does not complete, the policy domain and the parallelism note
			// are left untouched.
			if(!popupPolicyAddDialog(wizard, e.getCommand()))
				return true;
			// A policy added through either button must also appear in the snapshot expiration
			// menu.
			updateSnapExpPolicyDomain(wizard);
		}

		// parallelism note, shown only when the host already has other clients
		GtAttrList al = new GtAttrList();
		// chosenClientHasSiblings decides between the warning text and an empty string, so an
		// earlier note is cleared when it no longer applies.
		al.addAttr(new GtAttr("text", new GtValue(
			configWizard.chosenClientHasSiblings? "* Note that a client is already configured for this host so changing\nparallelism will effect all clients for this host.":"")));

		
		wizard.getPanel().updateMeta(new GtAttr("parallelism_comment", new GtValue(al)));


		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		return true;
	}

	

	/**
	 * The policy list is dynamically updated as policies are
	 * added.  Here we update the snapshot expiration policy
	 * domain menu to include any of our newly added policies.
	 */
	private void updateSnapExpPolicyDomain(GwtWizard wizard)
	{
		// check to see if it already exists:
		GtAttr snapAttr = wizard.getPanel().getAttr(
			"wizard_base.Snapshot Expiration Policy");

		// Pages without the snapshot expiration field skip the domain update.
		if(snapAttr == null)
			return;

		GtAttrList al = new GtAttrList();
		GtAttr attr = new GtAttr("domain");
		// configWizard.policyDomains already includes the policies added from this page.
		attr.addValueList(configWizard.policyDomains);
		al.addAttr(attr);
		wizard.getPanel().updateMeta(new GtAttr(
			"wizard_base.Snapshot Expiration Policy", new GtValue(al)));

		// now preserve current value, since the meta data update blows away current
		// values
		wizard.getPanel().setAttr("wizard_base.Snapshot Expiration Policy", snapAttr);
	}
}
