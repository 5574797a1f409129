package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.I18N;

/**
 * Proxy backup options page picking image level, all files or a listed save set for a virtual
 * machine.
 */
public class ClientConfigVCBOptions762Page extends ClientConfigCommonPage
{
    private String prevClientName = null;

    public ClientConfigVCBOptions762Page(ClientConfigWizard configWizard)
    {
        super(configWizard);
    }

    @Override
    public boolean init(GtObject obj)
    {
        return true;
    }

    @Override
    public boolean preProcessPage(GtActionEvent e)
    {
        GwtWizard wizard = configWizard.getWizard();

        //if a previous client name exists and is not equal to the current client name, client is changed, so reset the configuration
        if ( prevClientName != null && ( prevClientName == null || !prevClientName.equals(  configWizard.getClientName() ) ) )
        {
        	// Returns early so the default save set clearing and name update are skipped; the name
        	// is updated on leaving the page.
        	resetBackupTypePanel(wizard);
			processPage(e);
			return true;
        }

        ClientConfigUtil.clearDefaultProxySavesets(wizard);

        // enable disable backup type options based radio selection in previous page
        processPage(e);

        prevClientName = configWizard.getClientName();

        return true;
    }


    /**
     * disables the Next button when a file list backup is selected without save sets,
     * and enables the save set editor depending on the current radio button selection
     *
     */
    @Override
    public boolean processPage(GtActionEvent e)
    {
        GwtWizard wizard = configWizard.getWizard();
        boolean disable = false;

        // Outside this page's own data or selection events the options are only re-enabled and
        // Next stays enabled.
        if (wizard.getPageName(wizard.getCurrentPage()).equals("page_vcb_client_backup_level_762")
                && (e.getCommand().equals("dataChanged") || e.getCommand().equals("selectionChanged")))
        {
            // A null radio selection would throw here, so the pane must always have a selection.
            if(ClientConfigUtil.getSelectedRadioButton(wizard, "Specify proxy backup options pane").equals(NetWorkerConstants.GTV_LIST_FILES_FOR_BACKUP) &&
            		getVCBSaveSet(wizard)==null)
            	disable=true;
        }
  	    else
        	enableProxyBackupOptions(wizard);

        enableTextEditorAndNextButton(e, wizard, disable);

        return(true);
    }


    @Override
    public boolean postProcessPage(GtActionEvent e)
    {
    	prevClientName = configWizard.getClientName();
 		return(true);
    }


    @Override
    public boolean getUserConfirmation()
    {
        return(true);
    }


    @Override
    public String getReviewContents()
    {
        GwtWizard wizard = configWizard.getWizard();
        StringBuffer results = new StringBuffer();

        String vm = getVirtualMachinelHost(wizard);
        if (vm!=null)
          addReviewItem(results, NetWorkerConstants.GTV_VIRTUAL_MACHINE_NAME, getVirtualMachinelHost(wizard));
        else
          addReviewItem(results, NetWorkerConstants.GTV_VIRTUAL_MACHINE_NAME, "");

        String bklevel=ClientConfigUtil.getSelectedRadioButton(wizard, "Specify proxy backup options pane");
        if (bklevel!=null && bklevel.equals(NetWorkerConstants.GTV_LIST_FILES_FOR_BACKUP))
        	addReviewItem(results,I18N.JI18N(16770, "Save Set"), RemoteAgentWizardInteractionApi.WizardAction.formatValueLists(getVCBSaveSet(wizard)));
        if (bklevel!=null && bklevel.equals(NetWorkerConstants.GTV_IMAGE_LEVEL_BACKUP))
        	addReviewItem(results,I18N.JI18N(16770, "Save Set"), "*FULL*");
        if (bklevel!=null && bklevel.equals(NetWorkerConstants.GTV_BACKUP_ALL_FILES))
        	addReviewItem(results,I18N.JI18N(16770, "Save Set"), "ALLVMFS");

        return (results.toString());
    }


    @Override
    public GtAttrList getPageAttrs()
    {
        GwtWizard wizard = configWizard.getWizard();

        GtAttrList   al = new GtAttrList();

        // ************* Save Virtual machine host name to the page results (to set to application information)
        GtValueList  vadpList = new GtValueList();
        String vm = getVirtualMachinelHost(wizard);
        if (vm !=null)
        {
          vm = "VADP_VM_NAME=" + vm;
          vadpList.add(new GtValue(vm));
        }
        // Now pick up the VADP specific application information from
        // the default client attr values.
        GtAttr       appAttr  = configWizard.defaultValues.getAttr("application information");
        // Carries over existing application information but drops old VADP_VM_NAME entries so only
        // the new one is stored.
        if (appAttr != null && appAttr.getValueList() != null && appAttr.getValueList().size() > 0)
        {
          // Walk the list of existing values and add anything that does not
          // contain VADP_VM_NAME as we have already added that here.
          GtValueList  vl = appAttr.getValueList();
          if (vl != null) {
              for (GtValue val: vl) {
                if (!val.getStringValue().contains("VADP_VM_NAME")) {
                    vadpList.add(val);
                }
              }
          }
        }

        if (vadpList.size() > 0)
        {
          GtAttr newAppAttr = new GtAttr("application information");
          newAppAttr.addValueList(vadpList);
          al.addAttr(newAppAttr);
        }
        // END ***** Virtual machine host name to the page results (to set to application information)


        // ******** Set Image level and full
        String backupLevel = ClientConfigUtil.getSelectedRadioButton(wizard, "Specify proxy backup options pane");
        // Throws when no backup option is selected; resetBackupTypePanel selects image level to
        // avoid that.
        if (backupLevel.equals(NetWorkerConstants.GTV_IMAGE_LEVEL_BACKUP))
        {
        	al.addAttr(new GtAttr("save set", new GtValue("*FULL*")));
        }
        // END ***** Set Image level and full

        // ********* Save Set (VM Lists)
        else if(backupLevel.equals(NetWorkerConstants.GTV_BACKUP_ALL_FILES))
        {
          al.addAttr(new GtAttr("save set", new GtValue("ALLVMFS")));
        }
        else
        {
        	// save selected save sets into client resource
		    GtValueList vl = getVCBSaveSet(wizard);
	        GtAttr      attr = new GtAttr("save set", 6);
	        attr.addValueList(vl);
	        al.addAttr(attr);
        }

        return al;
    }


    protected GtValueList getVCBSaveSet(GwtWizard wizard)
    {
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.save set");
        if ( attr == null )
        	return null;


        GtValueList vl = GtPath.newInstance().selectValues(attr, "/wizard_base/save set");
        // Empty lists are returned as null so callers treat them as no save sets.
        if (vl == null || vl.size() == 0)
            return null;

        return vl;
    }

    protected void enableProxyBackupOptions(GwtWizard wizard)
    {
    	String disableEnableSwitch = null;

    	// Non-Windows virtual machines cannot use file-level options, so they are disabled and the
    	// panel is reset to image level.
    	if (configWizard.vmOSIsWindows)
    	{
    		disableEnableSwitch = "enabled";
    	}
    	else
    	{
    		disableEnableSwitch = "disabled";
    	}

        enableFLRBackupOptions(wizard, disableEnableSwitch);

    }

    protected void enableFLRBackupOptions(GwtWizard wizard, String enabled)
    {
    	if (enabled.equals("disabled"))
    	{
    		resetBackupTypePanel(wizard);
    	}

        GtAttrList     al   = new GtAttrList();
        al.addAttr(new GtAttr(enabled, new GtValue(NetWorkerConstants.GTV_BACKUP_ALL_FILES)));
        wizard.getPanel().updateMeta(new GtAttr("Specify proxy backup options pane", new GtValue(al)));

        // The list grows, so the second update sends both the all-files and list-files entries.
        al.addAttr(new GtAttr(enabled, new GtValue(NetWorkerConstants.GTV_LIST_FILES_FOR_BACKUP)));
        wizard.getPanel().updateMeta(new GtAttr("Specify proxy backup options pane", new GtValue(al)));

    }

    protected void enableTextEditorAndNextButton(GtActionEvent  e, GwtWizard wizard, boolean disable)
    {
    	//if disable boolean set
        if (disable)
        {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            if (e.getName().equals("Sidebar"))
            {
                // jump to the requested sidebar link page since the current page is invalid now
                wizard.setCurrentPage(e.getData().toString());
            }
            // if the current page is invalid, we need to clear sidebar links after the current page
            configWizard.clearSidebarHyperLinks();
        }
        else
        {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        }

        // The save set editor is only usable when a file list backup is selected.
        if(ClientConfigUtil.getSelectedRadioButton(wizard, "Specify proxy backup options pane").equals(NetWorkerConstants.GTV_LIST_FILES_FOR_BACKUP))
        	configWizard.enableDisableComponent("wizard_base.save set", true);
        else
        	configWizard.enableDisableComponent("wizard_base.save set", false);

    }

    /**
     * Selects image level and empties the save set field, matching the state of a new client.
     */
    protected void resetBackupTypePanel(GwtWizard wizard)
    {
		GtAttrList al = new GtAttrList();
    	al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_IMAGE_LEVEL_BACKUP)));
        wizard.getPanel().updateMeta(new GtAttr("Specify proxy backup options pane", new GtValue(al)));

        GtAttr attr = new GtAttr("save set", 6);
        al = new GtAttrList();
        al.addAttr(attr);
        attr = new GtAttr("wizard_base", new GtValue(al));
        wizard.getPanel().setAttr("wizard_base.save set", attr);

    }

    protected String getVirtualMachinelHost(GwtWizard wizard)
    {
    	GtAttr attr = wizard.getPanel().getAttr("wizard_base.virtual machine host name");
    	GtValue val = GtPath.newInstance().selectFirstValue(attr, "/wizard_base/virtual machine host name");
    	if (val!=null)
            return val.getStringValue();
        else
          return null;
    }


}
