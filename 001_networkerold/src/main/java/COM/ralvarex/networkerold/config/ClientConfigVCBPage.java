/*
 * Drives one wizard page for a client that runs on a virtual machine: its physical host, whether
 * backup is traditional or goes through a proxy host, and which proxy. The page reads and writes
 * attributes on the panel of the shared configWizard and keeps the Next button disabled until the
 * hosts it needs are filled in. preProcessPage resets the page's controls when the picked client
 * differs from the last one seen, then runs processPage. postProcessPage checks the proxy host and
 * records state on configWizard, and getPageAttrs and getReviewContents turn the page into
 * resource attributes and review lines. The flag is_7_5_2_ProxyBackupHost, set by init and
 * postProcessPage, picks the backup command written for the plain VCB type.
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
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.I18N;

public class ClientConfigVCBPage extends ClientConfigCommonPage {
    /**
     * Client name this page last saw. It is null until the first preProcessPage, so the first
     * visit never resets the controls; after that, postProcessPage updates it.
     */
    private String prevPickClient = null;

    public ClientConfigVCBPage(ClientConfigWizard configWizard) {
        super(configWizard);
    }

    /**
     * Sets the is_7_5_2_ProxyBackupHost flag from the object's "Proxy backup host" default when
     * one with values exists. The result is true in every case.
     */
    public boolean init(GtObject obj) {
        GtAttrList defaultValues = obj.getAttrList();
        GtAttr attr = defaultValues.getAttr("Proxy backup host");
        if (attr == null || attr.getValueList() == null)
            return true;
        initProxyBackupHostStatus(attr);
        return true;
    }

    public boolean preProcessPage(GtActionEvent event) {
        GwtWizard wizard = configWizard.getWizard();
        // A different picked client means the entries on this page belong to another client, so
        // the proxy host is blanked, traditional backup is re-enabled and selected, the warning is
        // hidden and the physical host is cleared. prevPickClient is not changed here;
        // postProcessPage updates it.
        if (prevPickClient != null &&
            !prevPickClient.equals(configWizard.curPickClient)) {
            setProxyBackupHost(wizard, "");
            disableTraditionBackup(wizard, false);
            selectVcbBackupType(wizard, NetWorkerConstants.GTV_TRADITIONAL_BACKUP);
            setWarningMsg(wizard, false);
            clearVirtPhyscialHost(wizard);
        }
        // Only the first client seen is recorded here.
        if (prevPickClient == null) {
            prevPickClient = configWizard.curPickClient;
        }
        // Reruns the Next-button check so it matches the state after any reset above.
        processPage(event);
        return true;
    }

    /**
     * Next is enabled only when a physical host is given and, unless traditional backup is
     * selected, a proxy host is also given. For example, physical host "esx1" with VCB selected
     * and no proxy host disables Next. No selection at all counts as non-traditional, because
     * isTraditionBackup returns false on null.
     */
    public boolean processPage(GtActionEvent event) {
        GwtWizard wizard = configWizard.getWizard();
        boolean disable = false;
        boolean emptyPhyHost = false, emptyProxyHost = false;
        boolean selectionChanged = event.getCommand().equals("selectionChanged");
        boolean dataChanged = event.getCommand().equals("dataChanged");
        // For a dataChanged event from the physical host field, the event's own text decides the
        // outcome, and text that is blank after trimming counts as empty (for example "  "). Every
        // other event reads the value stored in the panel.
        if (event.getName().
            equals("wizard_base.physical host")) {
            emptyPhyHost = dataChanged ?
                        event.getData().toString().trim().length() == 0 :
                        getVirtPhyscialHost(wizard) == null;
        } else {
            emptyPhyHost = getVirtPhyscialHost(wizard) == null;
        }
        if (event.getName().
            equals("wizard_base.Proxy backup host")) {
            // On servers where isNW762 holds, the proxy host is always read from configWizard,
            // even for edit events, and the event data is ignored.
            if (NetWorkerUtil.isNW762(configWizard.getServiceProvider())) {
                emptyProxyHost = configWizard.getProxyBackupHost() == null;
            } else {
                emptyProxyHost = dataChanged ?
                                 event.getData().toString().trim().length() == 0 :
                                 configWizard.getProxyBackupHost() == null;
            }
        } else {
            emptyProxyHost = configWizard.getProxyBackupHost() == null;
        }
        
        // An empty physical host disables Next whatever the backup type.
        if (emptyPhyHost) {
          disable = true;
        } else if (!isTraditionBackup(wizard)) {
            disable = emptyProxyHost;
        }
        if (disable) {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON); 
            // For a sidebar click while Next is disabled, the event's data is passed to
            // setCurrentPage and the sidebar links are cleared.
            if (event.getName().equals("Sidebar"))
                wizard.setCurrentPage(event.getData().toString());
            configWizard.clearSidebarHyperLinks();
        } else {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON); 
        }
        // Any selection change clears the sidebar links, even when Next stays enabled.
        if (selectionChanged) {
            configWizard.clearSidebarHyperLinks();
        }
        return true;
    }

    /**
     * Returns true to leave the page. For a proxy backup type, it rejects a proxy host equal to
     * the client name and shows any failure in an exception dialog, returning false. For
     * traditional backup, it succeeds when fetchBackupTypeContents does; otherwise it disables the
     * traditional option and returns false.
     */
    public boolean postProcessPage(GtActionEvent event) {
        GwtWizard wizard = configWizard.getWizard();

        configWizard.prevVcbBackupType =
        configWizard.getVirtualClientBackupType();
        prevPickClient = configWizard.curPickClient;
        if (!isTraditionBackup(wizard)) {
            try {
                // The comparison is exact. Client "hostA" with proxy "hostA" is rejected.
                if (prevPickClient.equals(configWizard.getProxyBackupHost())) {
                    throw new Exception(
                        I18N.JI18N(69936, "Proxy Backup Host cannot be the same as Client Name."));
                }
                // Refreshes the is_7_5_2_ProxyBackupHost flag from the chosen proxy, so the review
                // and the attributes write the matching backup command.
                updateProxyBackupHostStatus(wizard);
                return true;
            } catch (Exception ex) {
                GwtDialog.exceptionDialog(configWizard.getConfigServiceProvider(), ex);
                return false;
            }
        } else if (configWizard.fetchBackupTypeContents()) {
            return true;
        } else {
            // Disabling traditional backup also selects GTV_VCB_BACKUP, so prevVcbBackupType is
            // read again to match the new selection.
            disableTraditionBackup(wizard, true);
            configWizard.prevVcbBackupType =
            configWizard.getVirtualClientBackupType();
        }
        return false;
    }

    public boolean getUserConfirmation() {
        return true;
    }

    /**
     * The physical host line is always added. Proxy lines are added only for GTV_VCB_BACKUP and
     * GTV_VCB_BACKUP_762, so a null or traditional type yields the physical host alone.
     */
    public String getReviewContents() {
        GwtWizard wizard = configWizard.getWizard();
        StringBuffer results = new StringBuffer();
        addReviewItem(results, NetWorkerConstants.GTV_PHYSICAL_HOST,
                              getVirtPhyscialHost(wizard));
        String backupType = getVirtualClientBackupType(wizard);
        if (backupType != null)
            if (backupType.equals(NetWorkerConstants.GTV_VCB_BACKUP)) {
                addReviewItem(results, I18N.JI18N(62082, "Proxy backup type"), "VCB");
                addReviewItem(results, NetWorkerConstants.GTV_PROXY_BACKUP_HOST,
                              configWizard.getProxyBackupHost());
                if (configWizard.is_7_5_2_ProxyBackupHost) {
                    addReviewItem(results, NetWorkerConstants.GTV_BACKUP_COMMAND,
                                  "nsrvcb_save");
                } else {
                    addReviewItem(results, NetWorkerConstants.GTV_BACKUP_COMMAND,
                                  "save_vcb.bat");
                }
            } else if (backupType.equals(NetWorkerConstants.GTV_VCB_BACKUP_762)) {
                // ClientConfigUtil splits the proxy host spec into a host and a type. A type of
                // "VADP", in any case, selects nsrvadp_save, and any other type is shown as VCB
                // with nsrvcb_save.
                String proxyHostSpec = configWizard.getProxyBackupHost();
                String host = ClientConfigUtil.getProxyHost(proxyHostSpec);
                String type = ClientConfigUtil.getProxyType(proxyHostSpec);
                if ("VADP".equalsIgnoreCase(type)) {
                    addReviewItem(results,  I18N.JI18N(62082, "Proxy backup type"), "VADP");
                    addReviewItem(results,  NetWorkerConstants.GTV_BACKUP_COMMAND,
                                  "nsrvadp_save");
                } else {
                    addReviewItem(results,  I18N.JI18N(62082, "Proxy backup type"), "VCB");
                    addReviewItem(results, NetWorkerConstants.GTV_BACKUP_COMMAND,
                                  "nsrvcb_save");
                }
                addReviewItem(results, NetWorkerConstants.GTV_PROXY_BACKUP_HOST, host);
            }
        return results.toString();
    }

    /**
     * The physical host attribute is sent only for clients on a virtual machine. When no host is
     * entered, the attribute is still added, built with the (name, 6) constructor instead of a
     * value.
     */
    public GtAttrList getPageAttrs() {
        GwtWizard wizard = configWizard.getWizard();
        GtAttrList al = new GtAttrList();
        if (configWizard.isClientOnVirtualMachine()) {
            if (getVirtPhyscialHost(wizard) == null) {
                GtAttr attr = new GtAttr("physical host", 6);
                al.addAttr(attr);
            } else {
                al.addAttr(new GtAttr("physical host",
                                      new GtValue(getVirtPhyscialHost(wizard))));
            }
        }
        // Traditional backup sends the remote agent's backup type and adds both proxy attributes
        // in the same (name, 6) form.
        if (configWizard.isTraditionBackup()) {
            al.addAttr(new GtAttr("backup type",
                       new GtValue(configWizard.getRemoteAgentBackupType())));
            GtAttr attr = new GtAttr("Proxy backup type", 6);
            al.addAttr(attr);
            attr = new GtAttr("Proxy backup host", 6);
            al.addAttr(attr);
        } else {
            al.addAttr(new GtAttr("backup type",
                                  new GtValue("Filesystem")));
            String backupType = getVirtualClientBackupType(wizard);
            // Any type other than "VCB" and GTV_VCB_BACKUP, including a null type, takes the
            // proxy-spec branch.
            if ( !"VCB".equals(backupType) &&
                 !NetWorkerConstants.GTV_VCB_BACKUP.equals(backupType)) {
                String proxyHostSpec = configWizard.getProxyBackupHost();
                String ph = ClientConfigUtil.getProxyHost(proxyHostSpec);
                String vc = ClientConfigUtil.getVirtualCenter(proxyHostSpec);
                String type = ClientConfigUtil.getProxyType(proxyHostSpec);
                if ("VADP".equalsIgnoreCase(type)) {
                    al.addAttr(new GtAttr("Proxy backup type",
                                          new GtValue("VADP")));
                    al.addAttr(new GtAttr("backup command",
                                          new GtValue("nsrvadp_save")));
                } else {
                    al.addAttr(new GtAttr("Proxy backup type",
                                          new GtValue("VCB")));
                    al.addAttr(new GtAttr("backup command",
                                          new GtValue("nsrvcb_save")));
                }
                al.addAttr(new GtAttr("Proxy backup host",
                                      new GtValue(ph)));
                // Add VADP_HYPERVISOR into client application information
                GtValueList vadpList = new GtValueList();
                // The virtual center is parsed from the same spec, so a virtual center of "vc01"
                // gives "VADP_HYPERVISOR=vc01".
                String vadphypervisor = "VADP_HYPERVISOR=" + vc;
                vadpList.add(new GtValue(vadphypervisor));
                GtAttr appAttr = configWizard.defaultValues.getAttr("application information");
                // If other application information exists,
                // make sure those are not overwritten
                if (appAttr != null && appAttr.getValueList() != null && 
                      appAttr.getValueList().size() > 0) {
                  GtValueList vl = appAttr.getValueList();
                  if (vl != null) {
                    for (GtValue val : vl) {
                      if (!val.getStringValue().contains("VADP_HYPERVISOR"))
                        vadpList.add(val);
                    }
                  }
                }
                if (vadpList.size() > 0) {
                  GtAttr newAppAttr = new GtAttr("application information");
                  newAppAttr.addValueList(vadpList);
                  al.addAttr(newAppAttr);
                }
            } else {
                al.addAttr(new GtAttr("Proxy backup type",
                           new GtValue("VCB")));
                al.addAttr(new GtAttr("Proxy backup host",
                                      new GtValue(configWizard.getProxyBackupHost())));
                if (configWizard.is_7_5_2_ProxyBackupHost) {
                    al.addAttr(new GtAttr("backup command",
                               new GtValue("nsrvcb_save")));
                } else {
                    al.addAttr(new GtAttr("backup command",
                               new GtValue("save_vcb.bat")));
                }
            }
        }
        return al;
    }

    /**
     * Writes an empty string into the nested "physical host" value and stores the attribute back
     * on the panel. It expects the panel attribute to exist and to hold an attribute-list value.
     */
    private void clearVirtPhyscialHost(GwtWizard wizard) {
        String name = "";
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.physical host");
        GtValue val = attr.getValueList().getFirstValue().getAttrListValue()
                      .getSingleValueForAttr("physical host");
        if (val != null) {
            val.setStringValue(name);
        }
        wizard.getPanel().setAttr("wizard_base.physical host", attr);
    }

    /**
     * Returns null when the path finds no value.
     */
    private String getVirtPhyscialHost(GwtWizard wizard) {
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.physical host");
        GtValue val =
            GtPath.newInstance().selectFirstValue(attr,
                                                  "/wizard_base/physical host");
        if (val != null) {
            return val.getStringValue();
        }
        return null;
    }

    /**
     * Returns the first value of the backup type pane, or null when the pane attribute is missing
     * or has no values.
     */
    private String getVirtualClientBackupType(GwtWizard wizard) {
        GtAttr attr = wizard.getPanel().getAttr("vcb backup type pane");
        if (attr == null || attr.getValueList() == null ||
            attr.getValueList().size() == 0)
            return null;
        return attr.getValueList().valueAt(0).getStringValue();
    }

    private boolean isTraditionBackup(GwtWizard wizard) {
        String backupType = getVirtualClientBackupType(wizard);
        if (backupType == null)
            return false;
        return backupType.equals(NetWorkerConstants.GTV_TRADITIONAL_BACKUP);
    }

    /**
     * Disabling the traditional option also forces the VCB selection and shows the warning.
     * Enabling it hides the warning but leaves the current selection as it is.
     */
    private void disableTraditionBackup(GwtWizard wizard, boolean disabled) {
        GtAttrList al = new GtAttrList();
        if (disabled) {
            al.addAttr(new GtAttr("disabled",
                                  new GtValue(NetWorkerConstants.GTV_TRADITIONAL_BACKUP)));
            selectVcbBackupType(wizard, NetWorkerConstants.GTV_VCB_BACKUP);
            setWarningMsg(wizard, true);
        } else {
            al.addAttr(new GtAttr("enabled",
                                  new GtValue(NetWorkerConstants.GTV_TRADITIONAL_BACKUP)));
            setWarningMsg(wizard, false);
        }
        wizard.getPanel().updateMeta(new GtAttr("vcb backup type pane",
                                                new GtValue(al)));
    }

    private void selectVcbBackupType(GwtWizard wizard, String btnName) {
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("select", new GtValue(btnName)));
        wizard.getPanel().updateMeta(new GtAttr("vcb backup type pane",
                                                new GtValue(al)));
    }

    /**
     * Updates two metadata entries, the warning icon and the warning text. Clearing the warning
     * sets the placeholder icon and empty text.
     */
    private void setWarningMsg(GwtWizard wizard, boolean setWarning) {
        GtAttrList al = new GtAttrList();
        if (setWarning) {
            al.addAttr(new GtAttr("icon_name",
                                  new GtValue("i_pri4_warning_16")));
        } else {
            al.addAttr(new GtAttr("icon_name",
                                  new GtValue("i_trans_placeholder")));
        }
        wizard.getPanel().updateMeta(new GtAttr("vcb backup warning icon",
                                                new GtValue(al)));

        al = new GtAttrList();
        if (setWarning) {
            al.addAttr(new GtAttr("text",
                                  new GtValue(NetWorkerConstants.GTV_VCB_BACKUP_WARNING_TEXT)));
        } else {
            String warningText = "";
            al.addAttr(new GtAttr("text", new GtValue(warningText)));
        }
        wizard.getPanel().updateMeta(new GtAttr("vcb backup warning",
                                                new GtValue(al)));

    }

    /**
     * Does nothing when the panel has no proxy host attribute. Otherwise it overwrites the nested
     * value in place and stores the attribute back on the panel.
     */
    private void setProxyBackupHost(GwtWizard wizard, String name) {
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.Proxy backup host");
        if (attr == null)
            return;
        GtValue val =
            attr.getValueList().getFirstValue().getAttrListValue().getSingleValueForAttr("Proxy backup host");
        if (val != null) {
            val.setStringValue(name);
        }
        wizard.getPanel().setAttr("wizard_base.Proxy backup host",
                                  attr);
    }

    /**
     * Only the first value of the attribute is checked.
     */
    private void initProxyBackupHostStatus(GtAttr attr) {
        if (attr != null && attr.getValueList() != null)
            configWizard.is_7_5_2_ProxyBackupHost =
            getProxyBackupHostStatus(attr.getValueList().getFirstValue());
    }

    private void updateProxyBackupHostStatus(GwtWizard wizard) {
        GtValue val = null;
        // The flag is reset to false first, so a missing proxy field leaves it false rather than
        // keeping a value from an earlier client.
        configWizard.is_7_5_2_ProxyBackupHost = false;
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.Proxy backup host");
        if (attr != null &&
            ((val =
             attr.getValueList().getFirstValue().getAttrListValue().getSingleValueForAttr("Proxy backup host")) !=
             null)) {
            configWizard.is_7_5_2_ProxyBackupHost =
            getProxyBackupHostStatus(val);
        }
    }

    /**
     * Searches allClientsRes in order for the first client whose first "name" value equals the
     * given value. The result is true only when that client's "application information" has a
     * value list. A null argument or no match gives false; for example, a proxy "p1" whose entry
     * has application information gives true.
     */
    private boolean getProxyBackupHostStatus(GtValue proxyBackupHost) {
        boolean proxyBackupHost_7_5_2 = false;
        if (proxyBackupHost == null)
            return proxyBackupHost_7_5_2;
        GtAttrList al;
        GtValue name;

        for(int i = 0; i < configWizard.allClientsRes.size(); ++i){
            al = ((GtObject)configWizard.allClientsRes.elementAt(i)).getAttrList();
            if((name = al.getAttr("name").getValueList().getFirstValue()).equals(proxyBackupHost)) {
                if(al.getAttr("application information").getValueList() != null) {
                    proxyBackupHost_7_5_2 = true;
                }
                break;
            }
        }
        return proxyBackupHost_7_5_2;
    }
}
