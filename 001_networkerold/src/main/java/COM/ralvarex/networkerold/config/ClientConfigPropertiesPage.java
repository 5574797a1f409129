/*
 * Builds the client-properties step of the client configuration wizard, whose fields (comment,
 * remote access, browse and retention policy, schedule, parallelism) live under "wizard_base" in
 * the shared wizard panel. processPage either refreshes the parallelism note or, for the two
 * policy-add events, opens a create-policy dialog. popupPolicyAddDialog adds the new policy to
 * configWizard.newPolicies and configWizard.policyDomains, rebuilds both policy choice lists and
 * selects the new name in the list that asked for it. getReviewContents and getPageAttrs both read
 * the same panel fields, one for the summary and one for the attribute list.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

public class ClientConfigPropertiesPage extends ClientConfigCommonPage {

    public ClientConfigPropertiesPage(ClientConfigWizard configWizard) {
	super(configWizard);
    }

    /**
     * Does no setup from the object and always reports success.
     */
    public boolean init(GtObject obj) {
	return true;
    }

    public boolean preProcessPage(GtActionEvent e) {
	GwtWizard wizard = configWizard.getWizard();
	
	// Next is enabled on entry without checking any field on this page.
	wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
	return true;
    }

    public boolean processPage(GtActionEvent e) {
	GwtWizard wizard = configWizard.getWizard();

	// Any event other than the two policy-add buttons takes the refresh path; the add buttons skip
	// it, so the note and the Next button stay as they were.
	if (!e.getName().equals("wizard_base.browse_policy_add") && !e.getName().equals("wizard_base.retention_policy_add")) {
	    // update the parallelism comment based on whether the selected
	    // client has a sibling that is already configured.
	    GtAttrList al = new GtAttrList();
	    
	    // When chosenClientHasSiblings is false the text is set to an empty string, so a note left
	    // from an earlier client choice is cleared rather than kept.
	    al.addAttr(new GtAttr("text", new GtValue(configWizard.chosenClientHasSiblings ?
			    "* Note that a client is already configured for this host so changing\n" +
			    "parallelism will effect all clients for this host." : "")));
	    wizard.getPanel().updateMeta(new GtAttr("parallelism_comment", new GtValue(al)));
	    wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
	    wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);

	    return true;
	}

	// The event's command is passed on so the dialog knows which policy list asked for the add;
	// the dialog's return value is not used here.
	popupPolicyAddDialog(wizard, e.getCommand());
	
	return true;
    }

    public boolean postProcessPage(GtActionEvent e) {
	return true;
    }

    public boolean getUserConfirmation() {
	return true;
    }

    /**
     * Reads each field from the panel and appends a labeled item only when it has a value; empty
     * strings for comment, policies and schedule are skipped.
     */
    public String getReviewContents() {
	GwtWizard wizard = configWizard.getWizard();
	
	StringBuffer results = new StringBuffer();
	GtValue val = null;
	GtValueList vl;

	val = wizard.getPanel().getValueForAttrInPanel("wizard_base.comment", "comment");
	if (val != null && !val.getStringValue().equals(""))
	    addReviewItem(results, I18N.JI18N(66252, "Client Comments"), val.toString());

	// Remote access holds several values, so it is read as a list and joined with
	// valueListToString; an empty list adds nothing.
	vl = wizard.getPanel().getValueListForAttrInPanel("wizard_base.remote access", "remote access");
	if (vl != null && vl.size() > 0)
	    addReviewItem(results, I18N.JI18N(66131, "Remote Access"), vl.valueListToString());
	
	val = wizard.getPanel().getValueForAttrInPanel("wizard_base.browse policy", "browse policy");
	if (val != null && !val.getStringValue().equals(""))
	    addReviewItem(results, I18N.JI18N(61995, "Browse Policy"), val.toString());
	
	val = wizard.getPanel().getValueForAttrInPanel("wizard_base.retention policy", "retention policy");
	if (val != null && !val.getStringValue().equals(""))
	    addReviewItem(results, I18N.JI18N(61996, "Retention Policy"), val.toString());

	    val = wizard.getPanel().getValueForAttrInPanel("wizard_base.schedule", "schedule");
	    if (val != null && !val.getStringValue().equals(""))
		addReviewItem(results, NetWorkerConstants.GTV_NSRTYPE_SCHEDULE, val.toString());

	    val = wizard.getPanel().getValueForAttrInPanel("wizard_base.parallelism", "parallelism");
	    // Unlike the string fields above, parallelism is listed whenever a value is present, even
	    // an empty one.
	    if (val != null)
		addReviewItem(results, I18N.JI18N(66253, "Parallelism"), val.toString());

	return results.toString();
    }

    public GtAttrList getPageAttrs() {
	GwtWizard wizard = configWizard.getWizard();
        GtAttrList al = new GtAttrList();
	GtAttr attr;

	GtAttrList resAl = wizard.getPanel().getObject().getAttrList();
	// Requires the panel object to carry a wizard_base value; getAttrListValue is called on the
	// result with no null check.
	GtAttrList baseAl = resAl.getSingleValueForAttr("wizard_base").getAttrListValue();
	al.addAttr(baseAl.getAttr("schedule"));
	al.addAttr(baseAl.getAttr("comment"));
        al.addAttr(baseAl.getAttr("remote access"));
        al.addAttr(baseAl.getAttr("browse policy"));
        al.addAttr(baseAl.getAttr("retention policy"));
	// Only parallelism is null-checked and left out when missing; the other five are added exactly
	// as getAttr returns them.
	if ((attr = baseAl.getAttr("parallelism")) != null) {
	    al.addAttr(attr);
	}
	
	return al;
    }

    // Popup a dialog for creating a policy.  Called when the user asks
    // to add a new browse or retention policy; the new policy is then
    // selected in the list the request came from.
    protected boolean popupPolicyAddDialog(GwtWizard wizard, String command) {
	// Stays false on cancel, on a missing name or on a duplicate name; only a successful add sets
	// it.
	boolean isNewPolicyAdded = false;
	String[] okcanButtons = GwtDialog.okcanButtons;
	String[] okcanCloseButtons = GwtDialog.okcanCloseButtons;
	GtObject metaInfo = Util.getGuiMetaObject(ClientConfigWizard.class, "/oily/nwadmin/meta",
						  "client_config_policy_dialog");
 	GtValueList valueList = new GtValueList();
 	GtAttrList pal = new GtAttrList();
 	// The dialog starts with one policy_base entry whose period defaults to 14 Weeks.
 	pal.addAttr(new GtAttr("number of periods", new GtValue(14)));
 	pal.addAttr(new GtAttr("period", new GtValue("Weeks")));
 	valueList.add(new GtValue(pal));

	GtAttr pbase = new GtAttr("policy_base");
	pbase.addValueList(valueList);

	GtObject instanceData = new GtObject();
	instanceData.addAttr(pbase);

        GwtDialog dialog = new GwtDialog(configWizard.getConfigServiceProvider(),
					 I18N.JI18N(64980, "Create Policy"), true, null, 
					 okcanButtons, okcanCloseButtons, null,
					 GwtDialog.OK_BUTTON, null, metaInfo, instanceData);
        dialog.show();

	// Only OK goes on; any other result returns false and changes nothing.
	if (GwtDialog.OK_BUTTON.equals(dialog.getResult())) {
	    GtObject instance = dialog.getObject(null);
	    // Takes the name from the first value of the first attribute, which relies on the dialog
	    // object keeping policy_base as its first attribute, as seeded above.
	    GtValue val = ((GtAttr) (instance.getAttrList()).firstElement()).getValueList().getFirstValue()
		.getAttrListValue().getSingleValueForAttr("name");

	    if (val == null)
		return isNewPolicyAdded;

	    // A name already in policyDomains only shows a message; nothing is added and the method
	    // returns false.
	    if (configWizard.policyDomains.contains(val, true)) {
		Object[] arguments = {val.getStringValue()};
		GwtDialog.messageDialog(configWizard.getConfigServiceProvider(),
					GstMessageFormat.format(I18N.JI18N(70503,
									   "A policy already exists with name '{0}'."),
								arguments));
	    } else {
		// The new policy is queued in newPolicies and its name is appended to policyDomains, which
		// feeds both choice lists below.
		configWizard.newPolicies.add(instance.makeCopy());
		isNewPolicyAdded = true;
		configWizard.policyDomains.add(val);
		GtAttrList al = new GtAttrList();
		GtAttr attr = new GtAttr("domain");
		attr.addValueList(configWizard.policyDomains);
		al.addAttr(attr);
		// Both current selections are read before updateMeta replaces the choice lists, so the
		// list that did not ask for the add can be set back to its earlier value afterwards.
		GtAttr indexAttr = wizard.getPanel().getAttr("wizard_base.browse policy");
		GtAttr mediaAttr = wizard.getPanel().getAttr("wizard_base.retention policy");
		// Both lists get the same domain, so the new policy can be chosen as either browse or
		// retention policy.
		wizard.getPanel().updateMeta(new GtAttr("wizard_base.browse policy", new GtValue(al)));
		wizard.getPanel().updateMeta(new GtAttr("wizard_base.retention policy", new GtValue(al)));
		// For "wizard_base.browse_policy_add" the new name is set as browse policy and retention
		// is restored from mediaAttr; any other command is treated as a retention add, with browse
		// restored from indexAttr.
		if (command.equals("wizard_base.browse_policy_add")) {
		    attr = new GtAttr("browse policy", val);
		    al = new GtAttrList();
		    al.addAttr(attr);
		    attr = new GtAttr("wizard_base", new GtValue(al));
		    wizard.getPanel().setAttr("wizard_base.browse policy", attr);
		    wizard.getPanel().setAttr("wizard_base.retention policy", mediaAttr);
		} else {
		    attr = new GtAttr("retention policy", val);
		    al = new GtAttrList();
		    al.addAttr(attr);
		    attr = new GtAttr("wizard_base", new GtValue(al));
		    wizard.getPanel().setAttr("wizard_base.retention policy", attr);
		    wizard.getPanel().setAttr("wizard_base.browse policy", indexAttr);
		}
	    }
	}

	return isNewPolicyAdded;
    }

}
