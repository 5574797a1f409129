/*
 * Forms the proxy-host file-system snapshot step of the client wizard, where the user picks
 * vCenter hosts from "wizard_base.esx server list" and gives a filesystem mount point. processPage
 * enables Next only when at least one host row is selected and a mount point value exists; the
 * "new esx server button" event instead opens a create dialog. That dialog checks name, username
 * and password and rejects duplicate names. It then queues the host in configWizard.newHypervisors
 * and adds an unselected row to the panel list. getPageAttrs turns the selection into VADP_HOST=
 * and VADP_BACKUPROOT= strings under "application information", and getReviewContents shows the
 * same values.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

public class ClientConfigProxyHostFileSystemSnapshotOptionsPage extends ClientConfigCommonPage {

    public ClientConfigProxyHostFileSystemSnapshotOptionsPage(ClientConfigWizard configWizard) {
	super(configWizard);
    }

    public boolean init(GtObject obj) {
	return true;
    }

    public boolean preProcessPage(GtActionEvent e) {
	// Entering the page runs the same checks, so Next matches the current state.
	return processPage(e);
    }

    public boolean processPage(GtActionEvent e) {
	GwtWizard wizard = configWizard.getWizard();

	boolean enable = true;
	GtAttr attr = null;
	GtValueList vl = null;
	
	// The create button opens the dialog and returns at once; Next is not checked again here.
	if(e.getName().equals("new esx server button")) {
	    popupESXServerCreateDialog(wizard, e.getCommand());
	    return true;
	} 
	attr = wizard.getPanel().getAttr("wizard_base.esx server list");
	if (attr == null) {
	    enable = false;
	} else {
	    // The filter keeps names of rows whose select is true, e.g. rows {a, select=true} and {b,
	    // select=false} give [a].
	    vl = GtPath.newInstance().selectValues(attr, "/wizard_base/esx server list/name[select=true]");
	    if (vl == null || vl.size() == 0) {
		enable = false;
	    }
	}

	if (enable) {
	    // Only a missing value disables Next here; an empty mount-point string still counts as
	    // set.
	    if (getFilesystemMountPoint(wizard) == null) {
		enable = false;
	    }
	}
	
	if (enable) {
	    wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
	} else {
	    wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
	    // Sidebar links are cleared whenever the page is incomplete; on a Sidebar event the
	    // current page is first set from the event's data.
	    if(e.getName().equals("Sidebar")) {
		wizard.setCurrentPage(e.getData().toString());
	    }
	    configWizard.clearSidebarHyperLinks();
	}
	
	return true;
    }

    public boolean postProcessPage(GtActionEvent e) {
	return true;
    }

    public boolean getUserConfirmation() {
	return true;
    }

    public String getReviewContents() {
	GwtWizard wizard = configWizard.getWizard();
	
	StringBuffer results = new StringBuffer();
	GtValueList vl = null;
	GtAttr attr = null;
 
	// ESX Servers
	attr = wizard.getPanel().getAttr("wizard_base.esx server list");
	if (attr == null) {
	    vl = null;
	}
	else {
	    vl = GtPath.newInstance().selectValues(attr, "/wizard_base/esx server list/name[select=true]");
	}
	// The host item is always added, as an empty string when the list attribute is missing; the
	// mount point item below is also always added, even when null.
	addReviewItem(results, I18N.JI18N(83179, "vCenter host"), vl == null ? "" : vl.valueListToString());

	addReviewItem(results, I18N.JI18N(82272, "Filesystem Mount Point"), getFilesystemMountPoint(wizard));

	return results.toString();
    }

    public GtAttrList getPageAttrs() {
	GwtWizard wizard = configWizard.getWizard();
	GtAttrList al = new GtAttrList();
        GtValueList vl = new GtValueList();
	String str = null;
	GtAttr attr = null;

	// ESX Servers
	attr = wizard.getPanel().getAttr("wizard_base.esx server list");
	// The new list is replaced in both branches below.
	GtValueList esxList = new GtValueList();
	if (attr == null) {
	    esxList = null;
	}
	else {
	    esxList = GtPath.newInstance().selectValues(attr, "/wizard_base/esx server list/name[select=true]");
	}
	if (esxList != null && esxList.size() > 0) {
	    for (int i = 0; i < esxList.size(); i++) {
		// Each selected host becomes one entry, e.g. hosts vc1 and vc2 give "VADP_HOST=vc1" and
		// "VADP_HOST=vc2".
		str = "VADP_HOST=" + esxList.elementAt(i).getStringValue();
		vl.add(new GtValue(str));
	    }
	}
	// Filesystem Mount Point
	str = "VADP_BACKUPROOT=" + getFilesystemMountPoint(wizard);
	vl.add(new GtValue(str));
	attr = new GtAttr("application information");
	attr.addValueList(vl);
	al.add(attr);

	return al;
    }

    private String getFilesystemMountPoint(GwtWizard wizard) {
	GtAttr attr = wizard.getPanel().getAttr("wizard_base.filesystem mount point");
	GtValue val = GtPath.newInstance().selectFirstValue(attr, "wizard_base/filesystem mount point");
	// Returns null when the path finds no value, which processPage treats as an incomplete page.
	if (val != null) {
	    return val.getStringValue();
	} else {
	    return null;
	}
    }
    /* check whether a hypervisor with the given name is already listed
     */
    private boolean isHypervisorExist(String newHypervisor) {
	// Compares with String.equals, so the match is exact and case-sensitive, and it looks at every
	// row, selected or not.
	GwtWizard wizard = configWizard.getWizard();
	GtAttr attr = null;
	GtValueList vl = null;

	attr = wizard.getPanel().getAttr("wizard_base.esx server list");
	if (attr == null) {
	    return false;
	}

	vl = attr.getValueList();
	// A missing or empty list means no name can clash.
	if (vl == null || vl.size() == 0) {
	    return false;
	}

	GtValueList esxList = GtPath.newInstance().selectValues(attr, "/wizard_base/esx server list/name");

	for (GtValue val: esxList) {
	    if (val.getStringValue().equals(newHypervisor)) {
		return true;
	    }
	}
	    
	return false;

    }

    private void popupESXServerCreateDialog(GwtWizard wizard, String command) {
	GtObject metaInfo = Util.getGuiMetaObject(ClientConfigWizard.class, "/oily/nwadmin/meta",
				  "client_config_hypervisor_dialog");
	
	GtValueList vl = new GtValueList();
	// Seeds one empty attribute list under hypervisor_base, which the OK handler later reads as
	// the first value of the first attribute.
	vl.add(new GtValue(new GtAttrList()));
	
	GtAttr hypervisorBase = new GtAttr("hypervisor_base");
	hypervisorBase.addValueList(vl);
	
	GtObject instanceData = new GtObject();
	instanceData.addAttr(hypervisorBase);
	
	// The result is handled inside CreateEsxServerDialog.gtActionPerformed, not after show().
	GwtDialog dialog = new CreateEsxServerDialog(configWizard.getConfigServiceProvider(),
						     I18N.JI18N(83180, "Create vCenter host"), true, null,
						     GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null,
						     GwtDialog.OK_BUTTON, null, metaInfo, instanceData);
	dialog.show();
	
	
    }

    /**
     * Subclasses GwtDialog to check and apply a new vCenter host when OK is pressed, before the
     * event reaches the base dialog.
     */
    private class CreateEsxServerDialog extends GwtDialog {
	private CreateEsxServerDialog(ServiceProvider provider, 
	    String title, 
	    boolean modal, 
	    String message, 
	    String[] buttons, 
	    String[] closeButtons, 
	    String[] modifiedButtons, 
	    String defaultButton,
	    GtActionListener callback, 
	    GtObject meta, 
	    GtObject instance) {
	    super(provider, title, modal, message, buttons, closeButtons, modifiedButtons,defaultButton, callback,
		  meta, instance, null, null, false, null, null);
	}

	public void gtActionPerformed(GtActionEvent e) {

	    // Sign-on and sign-off notices are dropped without reaching the base handler.
	    if (e.getCommand().equals("info_signed_on") || e.getCommand().equals("info_signed_off")) {
		return;
	    }
	    
	    GwtWizard wizard = configWizard.getWizard();
	    if(e.getCommand().equals(GwtWizard.OK_BUTTON)) {
		GtAttr attr;
		GtAttrList al;

		GtObject instance = getObject(null);
		GtValue nameVal = ((GtAttr)(instance.getAttrList()).firstElement()).getValueList().getFirstValue()
		    .getAttrListValue().getSingleValueForAttr("name");
		// Each required field is checked in turn; a missing one shows a message, cancels the event
		// and returns before super, so the base dialog does not act on this OK.
		if (nameVal == null) {
		    GwtDialog.messageDialog(configWizard.getConfigServiceProvider(), I18N.JI18N(82440, "Name is required"));
		    e.cancelEvent();
		    return;
		}

		GtValue usernameVal = ((GtAttr)(instance.getAttrList()).firstElement()).getValueList().getFirstValue()
		    .getAttrListValue().getSingleValueForAttr("username");
		if (usernameVal == null) {
		    GwtDialog.messageDialog(configWizard.getConfigServiceProvider(), I18N.JI18N(82441, "Username is required"));
		    e.cancelEvent();
		    return;
		}

		GtValue passwordVal = ((GtAttr)(instance.getAttrList()).firstElement()).getValueList().getFirstValue()
		    .getAttrListValue().getSingleValueForAttr("password");
		if (passwordVal == null) {
		    GwtDialog.messageDialog(configWizard.getConfigServiceProvider(), I18N.JI18N(82442, "Password is required"));
		    e.cancelEvent();
		    return;
		}


		if (!isHypervisorExist(nameVal.getStringValue())) {
		    configWizard.newHypervisors.add(instance.makeCopy());

		    // The new row has name, select and icon fields; select starts false, so the user must
		    // tick it before processPage enables Next.
		    al = new GtAttrList();
		    attr = new GtAttr("name", nameVal);
		    al.addAttr(attr);
		    attr = new GtAttr("select", new GtValue(false));
		    al.addAttr(attr);
		    attr = new GtAttr("esx host icon", new GtValue(""));
		    al.addAttr(attr);

		    GtAttr esxAttr = wizard.getPanel().getAttr("wizard_base.esx server list");
		    // With no list yet, a fresh wizard_base wrapper holding a new esx server list is
		    // built; otherwise the row is appended in place to the existing list attribute.
		    if (esxAttr == null || esxAttr.getValueList() == null || esxAttr.getValueList().size() == 0) {
			GtAttr newAttr = new GtAttr("esx server list", 9);
			newAttr.addValue(new GtValue(al));

			esxAttr = new GtAttr("wizard_base", 9);
			esxAttr.addValue(new GtValue(newAttr));
		    } else {
			GtAttr esxlist = GtPath.newInstance().selectFirstAttr(esxAttr, "/wizard_base/esx server list");
			if (esxlist != null && esxlist.getValueList() != null) {
			    esxlist.getValueList().add(new GtValue(al));
			}
		    }
		    // setAttr runs in both branches, so the panel receives the updated list.
		    wizard.getPanel().setAttr("wizard_base.esx server list", esxAttr);
		    
		} else {
		    // A duplicate name shows a message and cancels the event; the host is not queued and
		    // the list is unchanged.
		    Object[] arguments = {nameVal.getStringValue()};
		    GwtDialog.messageDialog(configWizard.getConfigServiceProvider(),
					    GstMessageFormat.format(I18N.JI18N(83181,
									       "A vCenter already exists with name '{0}'."),
								    arguments));
		    e.cancelEvent();
		    return;
		}
	    }

	    // Events other than OK, and an OK that passed every check, go on to the base handler.
	    super.gtActionPerformed(e);
	}
    }
}
