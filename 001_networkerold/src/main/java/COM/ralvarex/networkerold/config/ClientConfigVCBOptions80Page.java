/*
 * Controls the version 8.0 backup type page for proxy backups, extending the 762 page. On a data
 * or selection change on page "page_vcb_client_backup_level_80", processPage decides whether Next
 * is blocked; on any other event it calls enableProxyBackupOptions. enableProxyBackupOptions hands
 * VCB proxies, and any failure, to the parent. For other proxies it compares the proxy and virtual
 * client OS types, enables or disables the file-level recovery types, and puts a matching warning
 * in the panel through setWarning.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

public class ClientConfigVCBOptions80Page extends ClientConfigVCBOptions762Page {

    /**
     * Each warning is localized through I18N by its numeric key, and enableProxyBackupOptions
     * picks one from the value of vmOS.
     */
    private final static String warningUnknownVM = I18N.JI18N(84801,
            "Because the operating system type of the virtual client host cannot be detected, some Backup Types\n"
            + "are not available for this configuration. Re-running auto-discovery may rectify this problem.");

    private final static String warningMismatchOS = I18N.JI18N(84802,
            "The operating system type of the proxy host and virtual client are different in this configuration,\n"
            + "therefore some Backup Types are not available.");

    private final static String warningUnsupportOS = I18N.JI18N(84803,
            "File-level recovery is not available for this virtual client host.  The affected Backup Types are disabled as a result.");

    private final static String warningException = I18N.JI18N(84804,
            "An exception is thrown while matching the proxy host and virtual client operating system type.\n");


    public ClientConfigVCBOptions80Page(ClientConfigWizard configWizard) {
        super(configWizard);
    }

    @Override
    public boolean processPage(GtActionEvent e) {
        GwtWizard wizard = configWizard.getWizard();

        // Set only for the listed case below, and then passed with the event to
        // enableTextEditorAndNextButton, which applies it.
        boolean disable = false;
        if (wizard.getPageName(wizard.getCurrentPage()).equals(
            "page_vcb_client_backup_level_80") && 
            (e.getCommand().equals("dataChanged") || 
            e.getCommand().equals("selectionChanged"))) {
            // When the list-files backup type is selected and getVCBSaveSet returns null, Next
            // must stay blocked.
            if (ClientConfigUtil.getSelectedRadioButton(wizard, "Specify proxy backup options pane").equals(
                    NetWorkerConstants.GTV_LIST_FILES_FOR_BACKUP) && (getVCBSaveSet(wizard) == null)) 
            {
                disable = true;
            }
        } else {
            // Any other command, or any other current page, reruns the OS check, so the offered
            // backup types and the warning are refreshed.
            enableProxyBackupOptions(wizard);
        }
        enableTextEditorAndNextButton( e, wizard, disable);

        return true;
    }

    /**
      * VCB proxies keep the parent behaviour. For other proxies, file level
      * recovery options are enabled only when both the proxy host and the
      * virtual client run Windows; otherwise they are disabled and a warning
      * is shown.
      */
    @Override
    protected void enableProxyBackupOptions(GwtWizard wizard) {
        String proxyOS = "unknown_vm";
        String vmOS = "unknown_vm";
        String warning = "";
        try {
			// VCB proxies use the parent behaviour
			String proxyBackupHost = configWizard.getProxyBackupHost();
            String name = ClientConfigUtil.getProxyHost(proxyBackupHost);
            String type = ClientConfigUtil.getProxyType(proxyBackupHost);
			// VCB proxies return here before setWarning runs, so any warning already in the panel
			// stays as it was.
			if(type.equals("VCB")) {
				super.enableProxyBackupOptions(wizard);
				return;
			}
			
            // The proxy OS name is lowercased and mapped by substring, so "Microsoft Windows
            // Server" becomes "windows_vm". A name containing neither word stays in its lowercased
            // form and so never matches "windows_vm".
            proxyOS = configWizard.getClientOSType(name).toLowerCase();
            if(proxyOS.contains("windows")) {
                proxyOS = "windows_vm";
            } else if(proxyOS.contains("linux")) {
                proxyOS = "linux_vm";
            }

            // query the os type of the VM on the selected node
            vmOS = configWizard.getVMOSType(configWizard.getSelectedNode(), configWizard.getClientName());
            // if the proxy host & the vm are both Windows, let the user proceed
            // otherwise disable file-level recovery and show a warning
            if (proxyOS.equals("windows_vm") && 
                vmOS.equals("windows_vm")) {
                enableFLRBackupOptions(wizard, "enabled");
            } else {
                enableFLRBackupOptions(wizard, "disabled");
                // Puts the selection back on image level, so a file-level type that has just been
                // disabled is not left selected.
                resetBackupTypePanel(wizard);
                // Any other vmOS value falls to the mismatch warning. For example, a proxy mapped
                // to "linux_vm" with a "windows_vm" client gives warningMismatchOS.
                if (vmOS.equals("unknown_vm")) {
                    warning = warningUnknownVM;
                } else if (vmOS.equals("others_vm"))  {
                    warning = warningUnsupportOS;
                } else {
                    warning = warningMismatchOS;
                }
            }
            // When both are Windows, warning is still the empty string, and setWarning then clears
            // the icon and text.
            setWarning(wizard, warning);
        } catch(Exception e) {
            // fall back to the parent behaviour when the os types cannot be determined
        	super.enableProxyBackupOptions(wizard);
            // The shown text is the fixed message followed by the exception's toString.
            setWarning(wizard, warningException + e);
        }
    }

    @Override
    protected void resetBackupTypePanel(GwtWizard wizard) {
    	// Selects image-level backup in the options pane, then replaces "wizard_base.save set"
    	// with a list attribute that holds no values.
    	GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("select", new GtValue(
                NetWorkerConstants.GTV_IMAGE_LEVEL_BACKUP)));
        wizard.getPanel().updateMeta(new GtAttr("Specify proxy backup options pane", new GtValue(al)));
        GtAttr attr = new GtAttr("save set", 6);
        al = new GtAttrList();
        al.addAttr(attr);
        attr = new GtAttr("wizard_base", new GtValue(al));
        wizard.getPanel().setAttr("wizard_base.save set", attr);
    }

    private void setWarning(GwtWizard wizard, String warningMsg) {
        GtAttrList icon = new GtAttrList();
        GtAttrList msg = new GtAttrList();
        // A null or empty message selects the placeholder icon and empty text, so the same call
        // both shows and clears the warning.
        if (warningMsg != null && warningMsg.length() != 0) {
            icon.addAttr(new GtAttr("icon_name",
                    new GtValue("i_pri4_warning_16")));
            msg.addAttr(new GtAttr("text", new GtValue(warningMsg)));
        } else {
            icon.addAttr(new GtAttr("icon_name",
                    new GtValue("i_trans_placeholder")));
            msg.addAttr(new GtAttr("text", new GtValue("")));

        }

        wizard.getPanel().updateMeta(new GtAttr(
                "vadp backup warning icon", new GtValue(icon)));
        wizard.getPanel().updateMeta(
                new GtAttr("vadp backup warning", new GtValue(msg)));
    }
}
