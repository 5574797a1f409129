package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

public class DevicesNWNewDeviceWizardAction
    extends BasicAction implements GtActionListener
{
    /// WIZARD STUFF
    private GwtWizard wizard;
    private boolean isNW80 = false;
    private int [] pageMap;

    private boolean updatingField;
    private boolean loadedDataDomainTree;
    private boolean loadedSNDomain;
    private boolean loadedSNMPPage;

    private String fcHostName;
    private boolean fcSupportChecked = false;
    private boolean disableFC = false;

    /// No need for labeling device page
    private boolean noLablingNeeded;

    /// A list to hold devices for the data domain devices table
    private DeviceDataModel currentDeviceList;


    private String storageUnitName;
    private String storageUnitNameDefault;


    public GtObject getWizardInstance ()
    {
        /// pre populate panels as needed
        GtObject instance     = new GtObject();
        
        GtAttrList al = new GtAttrList();

        NetWorkerResourceNode node =
            (NetWorkerResourceNode)getSelection();

        // A Data Domain name is preset only when it can be found. A node gives its own name, while
        // a folder uses the first selected row of its table. If the folder has no selection, no
        // name attribute is added.
        if (node instanceof DevicesNWDataDomainFolder ||
            node instanceof DevicesNWDataDomainNode)
        {
            String name = null;
            if (node instanceof DevicesNWDataDomainNode)
            name = node.getNodeName();
            else {
                GtAttr attr = node.getPanel().getSelection("table_display");
                if (attr != null)
                    name = attr.getValueList().valueAt(0).getAttrListValue().
                        getSingleValueForAttr("name").getStringValue();
            }
            if (name != null) 
                al.addAttr (new GtAttr ("exisiting ddomain name",
                                         new GtValue(name)));
        }
        // These are the default answers shown on the first pass through the wizard.
        al.addAttr (new GtAttr ("use pools", new GtValue(true)));
        al.addAttr (new GtAttr ("backup or clone", new GtValue("Backup")));
        al.addAttr (new GtAttr ("pools label", new GtValue(true)));
        al.addAttr (new GtAttr ("gather usage", new GtValue(true)));
        al.addAttr (new GtAttr ("snmp traps", new GtValue(true)));
        al.addAttr (new GtAttr ("aftd storage is remote", 
                                new GtValue(false)));

        instance.addAttr (new GtAttr ("ddomain",
                                      new GtValue(al)));


        return instance;
    }

    private static int DATA_DOMAIN_PAGES = 20;

    /**
     * Applies the custom page map for switching pages on the wizard
     */
    public void setWizardPageMap ()
    {
        boolean data_domain =
            getPanel().isRadioSelectedInPanel ("choose device type",
                                                NetWorkerConstants.GTV_TYPE_DDOMAIN);

        boolean aftd =
            getPanel().isRadioSelectedInPanel ("choose device type",
                                                NetWorkerConstants.GTV_TYPE_AFTD);

        boolean browse =
            getPanel().isRadioSelectedInPanel ("configuration type",
                                                NetWorkerConstants.GTV_DDOMAIN_BROWSE);

        boolean browseAftd =
            getPanel().isRadioSelectedInPanel ("browse or manual",
                                   isNW80 ? 
                                   NetWorkerConstants.GTV_BROWSE_AFTD
                                   :
                                   NetWorkerConstants.GTV_BROWSE_AFTD_PRE_80);

        // Every slot maps to the page that follows it, and the per-type branches then patch the
        // table. A value of -2 marks a page that is skipped, and the last slot is set to -1
        // further down. All of these entries are read by wizard.setNewPageMap together with -3.
        pageMap = new int [DevicesNWNewDeviceWizardAction.DATA_DOMAIN_PAGES];
        for (int i = 0; i < DevicesNWNewDeviceWizardAction.DATA_DOMAIN_PAGES-1; i++)
            pageMap[i] = i+1;

        if (data_domain) {
            // When browsing, page 4 is skipped. Page 3 then goes to 5, or to 6 when no labeling is
            // needed, in which case 5 is skipped as well.
            if (browse) {
                if (noLablingNeeded) {
                    pageMap[3] = 6;
                    pageMap[5] = -2;
                }
                else 
                    pageMap[3] = 5;
                
                pageMap[4] = -2;
            }
            else  {
                // In manual configuration, page 2 goes to 4 and page 3 is skipped. From page 4 the
                // same labeling choice picks 5 or 6.
                pageMap[2] = 4;
                pageMap[3] = -2;
                if (noLablingNeeded) {
                    pageMap[4] = 6;
                    pageMap[5] = -2;
                }
                else
                    pageMap[4] = 5;
            }
            // In both Data Domain paths the step after page 7 jumps straight to page 18, and pages
            // 8 to 17 are skipped.
            pageMap[7] = 18;
            pageMap[8] = -2;
            pageMap[9] = -2;
            pageMap[10] = -2;
            pageMap[11] = -2;
            pageMap[12] = -2;
            pageMap[13] = -2;
            pageMap[14] = -2;
            pageMap[15] = -2;
            pageMap[16] = -2;
            pageMap[17] = -2;
        }
        else if (aftd) {
            // AFTD starts by jumping from page 0 to page 8. Unless the user browses, page 9 is
            // skipped, and the AFTD run ends by jumping to page 18.
            pageMap[0] = 8;
            if (!browseAftd) {
                pageMap[8] = 10;
                pageMap[9] = -2;
            }            
            if (noLablingNeeded) {
                pageMap[10] = 18;
                pageMap[11] = -2;
            } else
                pageMap[11] = 18;

            pageMap[1] = -2;
            pageMap[2] = -2;
            pageMap[3] = -2;
            pageMap[4] = -2;
            pageMap[5] = -2;
            pageMap[6] = -2;
            pageMap[7] = -2;
            pageMap[12] = -2;
            pageMap[13] = -2;
            pageMap[14] = -2;
            pageMap[15] = -2;
            pageMap[16] = -2;
            pageMap[17] = -2;
        }
        else  {
            // All other device types go from page 0 to page 12 and then on to 18. Every page in
            // between is skipped.
            pageMap[0] = 12;
            pageMap[12] = 18;
            pageMap[1] = -2;
            pageMap[2] = -2;
            pageMap[3] = -2;
            pageMap[4] = -2;
            pageMap[5] = -2;
            pageMap[6] = -2;
            pageMap[7] = -2;
            pageMap[8] = -2;
            pageMap[9] = -2;
            pageMap[11] = -2;
            pageMap[13] = -2;
            pageMap[14] = -2;
            pageMap[15] = -2;
            pageMap[16] = -2;
            pageMap[17] = -2;
        }
            
        // This assignment overwrites the i+1 value for slot 19, which the fill loop leaves at 0
        // because it stops one slot early.
        pageMap[19] = -1;

        wizard.setNewPageMap(pageMap, -3);

        // A new page map can change which domain and SNMP pages appear, so those pages must be
        // loaded again the next time they are shown.
        loadedSNDomain = false;
        loadedSNMPPage = false;
    }

    /**
     * Clears lists for the devices table.
     * @param resetForDomainChange true to also reset the SNMP page, device tree,
     *   result tables and FC settings
     */
    public void clearDevicesTable(boolean resetForDomainChange)
    {
        // The previous flag is restored at the end rather than set back to false. This keeps the
        // call safe to nest inside another update that set the flag.
        boolean prevUpdatingField = updatingField;
        updatingField = true;

        noLablingNeeded = false;
        currentDeviceList.clear();

        currentDeviceList.defaultPoolName = null;
        currentDeviceList.defaultClonePoolName = null;

        if (resetForDomainChange) {
            preloadSNMPPage(true);
            loadedDataDomainTree = false;
            fcSupportChecked = false;
            disableFC = false;
            fcHostName = null;
        }

        
        GtAttrList al = new GtAttrList();
        al.addAttr (new GtAttr ("use pools", new GtValue(true)));
        al.addAttr (new GtAttr ("device device name", 6));
        al.addAttr (new GtAttr ("device storage unit", 6));
        al.addAttr (new GtAttr ("gather usage", new GtValue(true)));
        al.addAttr (new GtAttr ("snmp traps", new GtValue(true)));
        
        GtAttr attr = new GtAttr ("ddomain", new GtValue(al));
        
        getPanel().setAttr("ddomain.device device name", attr);
        getPanel().setAttr("ddomain.device storage unit", attr);
        getPanel().setAttr("ddomain.use pools", attr);
        getPanel().setAttr("ddomain.manual device name", attr);
        getPanel().setAttr("ddomain.manual storage unit", attr);
        getPanel().setAttr("gather usage", attr);

        // The SNMP traps, the tree selection and the result tables only depend on the domain. They
        // are cleared only when the domain itself changes.
        if (resetForDomainChange) {
            getPanel().setAttr("snmp traps", attr);
            
            /// clear the tree selections
            getPanel().setSelection ("ddomain.device tree",
                                     new GtAttr ("clear_selection"
                                                 , new GtValue(true)));

            currentDeviceList.refreshTable(null, "ddomain.device results", 
                                           "device results", true);
            currentDeviceList.refreshTable(null, "ddomain.manual device results", 
                                           "manual device results", true);

            
        }

        currentDeviceList.refreshTable(null, "ddomain.device pools", 
                                        "device pools", true);
        currentDeviceList.refreshTable(null, "ddomain.device storage nodes", 
                                        "device storage nodes", false);

        // Setting the furthest page to the current page stops the user from jumping forward to
        // pages that were filled in from the old device list.
        wizard.setFurthestPage (wizard.getCurrentPage());
        // The page map is rebuilt after noLablingNeeded is reset to false, so the pages that were
        // skipped for labeling come back.
        setWizardPageMap ();

        updatingField = prevUpdatingField;
    }



    public void setStorageUnitName ()
    {
        NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();
        
        GtAttrList showList = new GtAttrList();
        GtAttrList query = new GtAttrList();

        showList.addAttr (new GtAttr ("name", new GtValue("string")));

        try {

            GtObjectList res =
                node.performRapQuery ("NSR", query,
                                                "networker/query_resources",
                                                showList);
            
            // If the query returns no NSR resource, the storage unit names are left unchanged.
            if (res != null && res.size() != 0) {

                GtValue val = res.objectAt(0).getAttrList().getSingleValueForAttr("name");
                
                String tmp = val.getStringValue();
                
                /// Strip off domain name
                if (tmp.indexOf('.') >= 0)
                    tmp = tmp.substring(0, tmp.indexOf('.'));
                
                /// Truncate names longer than 50 characters
                if(tmp.length() > 50)   
                    {
                        tmp = tmp.substring(0, 50);
                    } 
                
                storageUnitName = tmp;
                // The default is kept apart from the current name so that resetStorageUnitName can
                // go back to it when SMT is turned off.
                storageUnitNameDefault = tmp;   
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the storage unit name in line with the SMT setting. The device table is cleared for a
     * domain change only when the name actually changes.
     */
    public void resetStorageUnitName ()
    {
        GtAttr attr = getPanel().getAttr("ddomain.SMT configured");
        if (attr == null) return;
        
        GtValue val = 
            attr.getValueList().getFirstValue().getAttrListValue().getSingleValueForAttr("SMT configured");

        if (val == null) return;

        if (val.getBooleanValue()) {
            String selSU = getSMTConfiguredStorageUnit();
            // storageUnitName must already be set here, by setStorageUnitName or by an earlier
            // call, because equals is called on it.
            if (!storageUnitName.equals(selSU)) {
                storageUnitName = selSU;
                clearDevicesTable(true);
            }
        }
        else {
            if (!storageUnitName.equals(storageUnitNameDefault)) {
                storageUnitName = storageUnitNameDefault;
                clearDevicesTable(true);
            }
        }
        
    }

}
