package COM.ralvarex.networkerold.devices;
import COM.ralvarex.gems.sadmin.NMCConfigWizardAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.TreeGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.config.ClientConfigWizard;
import COM.ralvarex.networkerold.remote.RemoteAgentWizard;
import COM.ralvarex.networkerold.remote.RemoteCommunicationApiImpl;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.KeyStroke;

/**
 * Action that opens the device configuration wizard; performAction resets all per-run state, so
 * one instance can be reused for successive wizard runs.
 */
public class DevicesNWNewDeviceWizardAction extends BasicAction
  implements GtActionListener
{
  private GwtWizard wizard;
  private GtObject meta;
  private boolean isNW80 = false;
  private boolean isNW81 = false;
  private boolean isNW82 = false;
  private TreeGtAttrDisplay browseDDTree;
  private TreeGtAttrDisplay browseAFTDTree;
  private int[] pageMap;
  private int currentID;
  private int deviceID;
  private int currentStorageUnitID;
  private int trapdPort;
  private boolean selectingInTable;
  private boolean updatingField;
  private boolean loadedDataDomainTree;
  private boolean loadedSNDomain;
  private boolean loadedSNMPPage;
  private boolean loadedAFTDTree;
  private boolean loadedAFTDSNDomain;
  private boolean storageUnitExists;
  private boolean createdStorageUnit;
  private static final boolean USE_STORAGE_UNIT = true;
  private String fcHostName;
  private boolean fcSupportChecked = false;
  private boolean disableFC = false;
  private GtValue communityString = null;
  private boolean noLablingNeeded;
  private boolean isNFS = false;
  private GtObjectList pools;
  private GtAttr poolChoiceMeta;
  private GtAttr aftdPoolChoiceMeta;
  private GtValueList storageNodes;
  private GtValueList existingDDDevices;
  private GtValueList existingAFTDDevices;
  private GtValueList existingOtherDevices;
  private TreeSet<String> dedicatedStorageNodes;
  private TreeSet<String> existingDDManagedHosts;
  private DeviceDataModel currentDeviceList;
  private AFTDDataModel currentAFTDList;
  private RemoteAgentWizard.WizardActionFactory actionFactory;
  private GtObject existingManagedApp;
  private RemoteCommunicationApiImpl remoteCommApi;
  private String filesystem;
  private String storageUnitName;
  private String storageUnitNameDefault;
  private String datazoneID;
  private static int DATA_DOMAIN_PAGES = 20;
  private static final int WIZARD_PICK_DEV_TYPE_PAGE  = 0;
  private static final int DDOMAIN_CHECKLIST_PAGE     = 1;
  private static final int DDOMAIN_HOST_PAGE          = 2;
  private static final int DDOMAIN_BROWSE_PAGE        = 3;
  private static final int DDOMAIN_MANUAL_PAGE        = 4;
  private static final int DDOMAIN_POOLS_PAGE         = 5;
  private static final int DDOMAIN_STORAGE_NODES_PAGE = 6;
  private static final int DDOMAIN_SNMP_PAGE          = 7;
  private static final int AFTD_ST_NODE_PAGE          = 8;
  private static final int AFTD_BROWSE_PAGE           = 9;
  private static final int AFTD_CONFIG_PAGE           = 10;
  private static final int AFTD_POOLS_PAGE            = 11;
  private static final int AVAMAR_CONFIG_PAGE         = 12;
  private static final int CLOUDBOOST_CHECKLIST_PAGE  = 13;
  private static final int CLOUDBOOST_CONFIGURATION_PAGE = 14;
  private static final int CLOUDBOOST_BROWSE_PAGE     = 15;
  private static final int CLOUDBOOST_MANUAL_PAGE     = 16;
  private static final int CLOUDBOOST_POOLS_PAGE      = 17;
  private static final int WIZARD_REVIEW_PAGE         = 18;
  private static final int WIZARD_FINISH_PAGE         = 19;
  private static final String HIDDEN_ID               = "hidden_id";
  private static final String HIDDEN_STORAGEUNIT_ID   = "hidden_storageunit_id";
  private static final String NEW_POOL                = "new pool";
  private static final String NEW_STNODE              = "new stnode";
  private static final String CONFIGURE_BUTTON        =I18N.JI18N( 16425,"Configure");
  private static final String CONFIGURE_MANUALLY_BUTTON = I18N.JI18N( 78756,"Configure Manually");
  private static final String SKIP_BUTTON             =I18N.JI18N( 14700,"Skip");
  private enum VERIFY {LABEL, SKIP, MOUNT}
  private static final String QUESTION_RELABEL        = I18N.JI18N( 89660,"You are about to relabel volume {0}.\nWould you like to continue?");
  private static final int GT_ERR_MMD_UNAVAILABLE     = 180;
  private static final String DEFAULT_DEVICE_NAME     = I18N.JI18N( 91653,"<Enter a device name>");
  private static final String RD_PREFIX               = "rd=";
  private static final String COLON                   = ":";
  private static final String INVALID_LABEL_TEMPLATE_NAME_REGEX = "[\\\\/*\\[\\]()$!^'`\"?;~<>&|{}:_.-]|\\s"; // Using commonly used invalid chars.
  private static final String QUESTION_ENABLE_POOL    = I18N.JI18N( 101734,"Pool {0} is disabled. Do you wish to enable it so that it can be used for labeling?");
  private static final String CLONE                   = "Clone";
  private Set<String> poolsToBeEnabled = new HashSet<String>();

  public DevicesNWNewDeviceWizardAction()
  {
    super(I18N.JI18N( 95059,"New Device Wizard"), null,
    		new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10L, 9L),
				null, new MenuLocation(10L, 9L));

  }

  public KeyStroke getAccelerator() {
    return KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
  }

  @Override
  public void performAction(ActionEvent e)
    throws BasicAction.UnsupportedSelectionException
  {
    NavigationNode node = getSelection();


    // Version flags are cumulative: NW82 implies NW81 and NW80, NW81 implies NW80. The assignments
    // inside the conditions set each flag, and the later meta edits test the flags independently,
    // so they depend on this implication.
    if(isNW82 = NetWorkerUtil.isNW82(getServiceProvider())) {
      isNW80 = true;
      isNW81 = true;
    } else if(isNW81 = NetWorkerUtil.isNW81(getServiceProvider())) {
      isNW80 = true;
    } else { isNW80 = NetWorkerUtil.isNW80(getServiceProvider());
    }

    // Populate the list of Hosts configured as Data Domain type managed apps
    dedicatedStorageNodes = new TreeSet<String>();
    // Data is gathered from the server before the wizard is built, because getWizardMeta reads
    // existingDDManagedHosts.
    pools = getPoolList();
    poolsToBeEnabled.clear();
    existingDDManagedHosts = NMCConfigWizardAction.getHostsForManagedAppType(node.getServiceProvider(), "DataDomain");
    storageNodes = getStorageNodeList();
    GtObject meta = getWizardMeta(node);
    GtObject instance = getWizardInstance();
    wizard = new GwtWizard(node.getServiceProvider(),
    					I18N.JI18N( 96740,"Device Configuration Wizard"), false, this, meta, instance, false);
    trapdPort = getCurrentTrapdPort();
    currentDeviceList = new DeviceDataModel();
    currentAFTDList = new AFTDDataModel();
    getExistingDeviceList();
    patchPoolMediaType();
    storageUnitName = "";
    storageUnitNameDefault = "";
    setStorageUnitName();
    currentID = 0;
    currentStorageUnitID = 0;
    deviceID = 1;
    selectingInTable = false;
    updatingField = false;
    loadedDataDomainTree = false;
    loadedSNDomain = false;
    loadedSNMPPage = false;
    loadedAFTDTree = false;
    loadedAFTDSNDomain = false;
    noLablingNeeded = false;
    filesystem = null;
    actionFactory = new RemoteAgentWizard.WizardActionFactory(wizard);
    createdStorageUnit = false;
    storageUnitExists = false;
    fcHostName = null;
    fcSupportChecked = false;
    disableFC = false;
    // The page map is built after the version flags and meta are in place.
    setWizardPageMap();
    datazoneID = null;


    wizard.show();
  }

  private GtObjectPanel getPanel() {return wizard.getPanel(); }

  /**
   * Loads the wizard meta and adjusts it to the connected server version. This also sets the meta,
   * poolChoiceMeta and aftdPoolChoiceMeta fields.
   */
  public GtObject getWizardMeta(NavigationNode node)
  {

    meta = Util.getGuiMetaObject(ClientConfigWizard.class, "/oily/nwadmin/meta",
    		"dev_config_wizard");
    // For the dedupe folder, Avamar is preselected as the device type.
    if (node instanceof DevicesNWDedupeNodeFolder) {
      GtAttr attr = meta.getAttrList().findAttr("attribute_display");
      attr = attr.getValueList().valueAt(0).getAttrListValue().findAttr(
      		"choose device type");
      attr = attr.getValueList().valueAt(0).getAttrListValue().getAttr(
      		"select");
      attr.getValueList().set(0, new GtValue(
      		NetWorkerConstants.GTV_TYPE_AVAMAR));
    }

    // The copies are renamed with a "ddomain."/"aftd." prefix so the two pool choices can be told
    // apart even though both come from an attribute named "use existing pool".
    poolChoiceMeta = meta.getAttrList().findAttr("ddomain").getValueList()
    		.valueAt(0).getAttrListValue().findAttr("use existing pool")
    		.makeCopy();
    poolChoiceMeta.setName("ddomain.use existing pool");
    aftdPoolChoiceMeta = meta.getAttrList().findAttr("aftd").getValueList()
    		.valueAt(0).getAttrListValue().findAttr("use existing pool")
    		.makeCopy();
    aftdPoolChoiceMeta.setName("aftd.use existing pool");

    // If Data Domain hosts are already known, they become the choices for the existing-name
    // attribute. Otherwise "new name" is preselected, since there is nothing to choose from.
    if((existingDDManagedHosts != null) && (existingDDManagedHosts.size() > 0)) {
      // Add the existing hosts to 'domain' attribute of 'existing domain name'
      GtAttr attr = new GtAttr("domain", 6);
      Iterator it = existingDDManagedHosts.iterator();
      while(it.hasNext()) {
        attr.addValue(new GtValue((String)it.next()));
      }

      // "exisiting" must match the attribute name in the meta exactly; correcting the spelling
      // here alone would make findAttr miss it.
      GtAttr exist = meta.getAttrList().findAttr("exisiting ddomain name");
      exist.getValueList().valueAt(0).getAttrListValue().addAttr(attr);
    } else {
      // Preselect the new Data Domain name radio button.
      GtAttr attr = meta.getAttrList().findAttr("attribute_display");
	  attr = attr.getValueList().valueAt(0).getAttrListValue().findAttr(
	  		"ddsysname radio");
	  attr.getValueList().valueAt(0).getAttrListValue().addAttr(
	  		new GtAttr("select", new GtValue(
	  				NetWorkerConstants.GTA_NEW_DD_NAME_STR)));
    }
    // Pre-8.0 servers get the older AFTD layout, texts and help. Each edit below addresses meta
    // nodes by path and by list index, so it relies on the exact structure of the
    // dev_config_wizard meta.
    if (!isNW80){
      //reverting back to the pre-8.0 layout and texts
      GtPath gtpath = GtPath.newInstance();
     GtAttr attr = gtpath.selectFirstAttr(meta, "/display_desc/attribute_display/components/devwiz_page_aftd_st_node/components/browse or manual/radio_names");
     ((GtValue)attr.getValueList().get(0)).setStringValue(NetWorkerConstants.GTV_BROWSE_AFTD_PRE_80);
     ((GtValue)attr.getValueList().get(1)).setStringValue(NetWorkerConstants.GTV_MANUAL_AFTD_PRE_80);
     attr = gtpath.selectFirstAttr(meta, "/display_desc/attribute_display/components/devwiz_page_aftd_st_node/components/browse or manual/select");
     attr.getValueList().setElementAt(new GtValue(NetWorkerConstants.GTV_BROWSE_AFTD_PRE_80), 0);
     attr = gtpath.selectFirstAttr(meta, "/display_desc/attribute_display/components/devwiz_page_aftd_st_node/components/browse or manual/help");
     GtAttr.firstValue(attr).setStringValue(I18N.JI18N( 88373,"<blockquote><strong>Browse storage node</strong> - Use this option to browse the filesystem on the Storage Node.</blockquote><blockquote><strong>Manually enter device paths</strong> - Use this option to enter the device paths by hand.</blockquote>"));
     GtValue val = gtpath.selectFirstValue(meta,"/display_desc/attribute_display/components/devwiz_page_aftd_config/layout/row_spec");
        // The row_spec is shortened to match the pre-8.0 component set. Rows given as 0dlu
        // collapse the rows whose components do not apply, which keeps the row numbering of the
        // remaining components unchanged.
        val.setStringValue("8dlu,pref,8dlu,pref,8dlu,pref,8dlu,0dlu,0dlu,0dlu,0dlu,pref,8dlu,pref,8dlu,pref,8dlu,pref,8dlu");

      //reverting back to no device path column.
      attr =  gtpath.selectFirstAttr(meta, "/display_desc/attribute_display/components/devwiz_page_aftd_config/components/aftd.aftd config table/columns");
      // The same index is removed twice on purpose: after the first removal the next column shifts
      // into position 2, so this drops the original columns 2 and 3.
      attr.getValueList().remove(2);
      attr.getValueList().remove(2);

     attr =  gtpath.selectFirstAttr(meta, "/attr_desc/aftd/attr_desc/device_name/flags");
     attr.getValueList().addValue(new GtValue("ro"));
	 val = gtpath.selectFirstValue(meta, "/display_desc/attribute_display/components/devwiz_page_aftd_config/components/aftd.device path");
     attr = val.getAttrListValue().getAttr("help");
     val.getAttrListValue().remove(attr);
	 val = gtpath.selectFirstValue(meta, "/display_desc/attribute_display/components/devwiz_page_aftd_config/components/aftd.client direct");
     attr = val.getAttrListValue().getAttr("help");
     val.getAttrListValue().remove(attr);
    //reverting back comments
     attr = gtpath.selectFirstAttr(meta,"/display_desc/attribute_display/card_comments");
     // The card_comments indices match the page constants (3 = DDOMAIN_BROWSE_PAGE, 6 =
     // DDOMAIN_STORAGE_NODES_PAGE, 8 = AFTD_ST_NODE_PAGE, 10 = AFTD_CONFIG_PAGE, 11 =
     // AFTD_POOLS_PAGE). Reordering the pages means changing these indices too.
     attr.getValueList().setElementAt(new GtValue(NetWorkerConstants.GTA_DEVWIZ_PAGE_BROWSE_COMMENT_PRE_80), 3);
     attr.getValueList().setElementAt(new GtValue(NetWorkerConstants.GTA_DEVWIZ_PAGE_STORAGE_NODES_COMMENT_PRE_80), 6);
     attr.getValueList().setElementAt(new GtValue(NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_ST_NODE_COMMENT_PRE_80), 8);
     attr.getValueList().setElementAt(new GtValue(NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_CONFIG_COMMENT_PRE_80), 10);
     attr.getValueList().setElementAt(new GtValue(NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_POOLS_COMMENT_PRE_80), 11);
    attr = gtpath.selectFirstAttr(meta,"/display_desc/attribute_display/components/devwiz_page_storage_nodes/components/ddomain.device storage nodes/help");
    GtAttr.firstValue(attr).setStringValue(I18N.JI18N( 80126,"Contains a list of selectable Data Domain devices. Select one or more devices to change thier storage nodes."));
   	// A fresh GtPath is used for the remaining pre-8.0 lookups.
   	gtpath = GtPath.newInstance();
    attr = gtpath.selectFirstAttr(meta, "/attr_desc/ddomain/attr_desc/device device name/control");
    ((GtValue)attr.getValueList().get(0)).setStringValue("SingleText");
    attr = gtpath.selectFirstAttr(meta, "/attr_desc/ddomain/attr_desc/manual device name/control");
    ((GtValue)attr.getValueList().get(0)).setStringValue("SingleText");
    val = gtpath.selectFirstValue(meta,"/display_desc/attribute_display/components/devwiz_page_aftd_st_node/layout/row_spec");
    val.setStringValue("8dlu,pref,8dlu,pref,8dlu,0dlu,0dlu,0dlu,0dlu,pref,8dlu,pref,8dlu,pref,8dlu,pref,8dlu,pref,8dlu,pref,3dlu,pref,8dlu,pref,3dlu,pref,8dlu");
    val = gtpath.selectFirstValue(meta,"/display_desc/attribute_display/components/devwiz_page_aftd_st_node/layout/row_groups");
    // The row_groups entries are the odd "pref" rows of the row_spec above, counting from 1. Both
    // strings must be changed together.
    val.setStringValue("{{2,4,10,12,14,16,18,20,22,24,26}}");


  	 val = gtpath.selectFirstValue(meta, "/display_desc/attribute_display/components/devwiz_page_aftd_st_node/components/aftd.aftd storage is remote");
     attr = val.getAttrListValue().getAttr("help");
     val.getAttrListValue().remove(attr);
	 val = gtpath.selectFirstValue(meta, "/display_desc/attribute_display/components/devwiz_page_aftd_st_node/components/aftd.aftd network path");
     attr = val.getAttrListValue().getAttr("help");
     val.getAttrListValue().remove(attr);

	  attr = gtpath.selectFirstAttr(meta, "/display_desc/attribute_display/components/devwiz_page_aftd_browse/components/aftd.browse path/help");
      GtAttr.firstValue(attr).setStringValue(I18N.JI18N( 80139,"Browse the Storage Node Filesystem and select one or more folders to configure as AFTDs."));

     // Turn off some of the tree checkbox options.

	  attr = gtpath.selectFirstAttr(meta, "/display_desc/attribute_display/components/devwiz_page_browse/components/ddomain.device tree/is cb enabled");
	  // Only the checkbox options at index 1 and 2 of the Data Domain tree, and 2 and 3 of the
	  // AFTD tree, are turned off. The other indices keep their meta values.
	  attr.getValueList().setElementAt(new GtValue(false), 1);
	  attr.getValueList().setElementAt(new GtValue(false), 2);

	  attr = gtpath.selectFirstAttr(meta, "/display_desc/attribute_display/components/devwiz_page_aftd_browse/components/aftd.browse path/is cb enabled");
	  attr.getValueList().setElementAt(new GtValue(false), 2);
	  attr.getValueList().setElementAt(new GtValue(false), 3);

    }
    // Before 8.1 the fibre channel options and the NFS/UID comments are removed. The storage-nodes
    // table loses column 5, and page 6 (DDOMAIN_STORAGE_NODES_PAGE) gets its older title, sidebar
    // and comment.
    if(!isNW81){
      GtPath gtpath = GtPath.newInstance();

      GtValue val= gtpath.selectFirstValue( meta,"/display_desc/attribute_display/components/devwiz_page_storage_nodes/components");
      GtAttr attr = val.getAttrListValue().getAttr("fibre channel options");
      val.getAttrListValue().remove(attr);

      val= gtpath.selectFirstValue( meta,"/display_desc/attribute_display/components/devwiz_page_storage_nodes/layout/row_spec");
      val.setStringValue("8dlu,pref,8dlu,pref,8dlu,pref,8dlu");

      GtValueList valList= gtpath.selectValues( meta,"/display_desc/attribute_display/components/devwiz_page_storage_nodes/components/ddomain.device storage nodes/columns");
      valList.removeElementAt(5);


      val= gtpath.selectFirstValue( meta,"/display_desc/attribute_display/components/devwiz_page_storage_nodes/components/ddomain.device storage nodes/components");
      attr = val.getAttrListValue().getAttr("enable fibre channel");
      val.getAttrListValue().remove(attr);
      attr= gtpath.selectFirstAttr( meta,"/display_desc/attribute_display/card_titles");
      attr.getValueList().setElementAt(new GtValue(NetWorkerConstants.GTA_DEVWIZ_PAGE_STORAGE_NODES_TITLE_PRE_81), 6);
      attr= gtpath.selectFirstAttr( meta,"/display_desc/attribute_display/sidebar_contents");
      attr.getValueList().setElementAt(new GtValue(NetWorkerConstants.GTA_DEVWIZ_PAGE_STORAGE_NODES_SIDEBAR_PRE_81), 6);
      attr= gtpath.selectFirstAttr( meta,"/display_desc/attribute_display/card_comments");
      attr.getValueList().setElementAt(new GtValue(NetWorkerConstants.GTA_DEVWIZ_PAGE_STORAGE_NODES_COMMENT_PRE_81),6);

      val= gtpath.selectFirstValue( meta,"/display_desc/attribute_display/components/devwiz_page_aftd_st_node/components");
      attr = val.getAttrListValue().getAttr("aftd_nfs_comment");
      val.getAttrListValue().remove(attr);

      val= gtpath.selectFirstValue( meta,"/display_desc/attribute_display/components/devwiz_page_aftd_st_node/components");
      attr = val.getAttrListValue().getAttr("aftd_uid_comment");
      val.getAttrListValue().remove(attr);

      // Inside the pre-8.1 block this test is true only for 8.0 itself. On 8.0 the network-path
      // help is reworded; before 8.0 that help was already removed above.
      if(isNW80) {
        val= gtpath.selectFirstValue( meta,"/display_desc/attribute_display/components/devwiz_page_aftd_st_node/components/aftd.aftd network path");
  	    attr = val.getAttrListValue().getAttr("help");
  	    attr.getValueList().getFirstValue().setStringValue(I18N.JI18N( 87945,"The network path to the remote storage. For example a CIFS share path."));
      }
    }
    // The "dd SMT pane" is removed for servers older than 8.2. The null check makes this a no-op
    // when the meta has no such pane.
    if(!isNW82){
      GtPath gtpath = GtPath.newInstance();
      GtAttrList al = meta.getAttrList().findAttr(
  	      "attribute_display").getValueList().valueAt(0).getAttrListValue();
  	  GtAttr attr = al.findAttr("dd SMT pane");
  	  if (attr != null) {
    	  GtValue val = gtpath.selectFirstValue(meta, "/display_desc/attribute_display/components/devwiz_page_host/components");
          attr = val.getAttrListValue().getAttr("dd SMT pane");
          val.getAttrListValue().remove(attr);
  	  }
    }
    // This is true whenever any version flag is set, which means 8.0 or later, since the flags are
    // cumulative.
    if(isNW80 || isNW81 || isNW82){
      GtPath gtpath = GtPath.newInstance();
      GtAttrList al = meta.getAttrList().findAttr(
              "attribute_display").getValueList().valueAt(0).getAttrListValue();
          GtAttr attr = al.findAttr("choose device type");
          if (attr != null) {
          //remove cloudboost device type from choices
          GtValue val = gtpath.selectFirstValue(meta,"/display_desc/attribute_display/components/devwiz_page_pick_type/components/choose device type");
          if(val.getAttrListValue().getAttr("radio_names") != null) {
            GtValueList vl = val.getAttrListValue().getAttr("radio_names").getValueList();
            for(int i = 0; i < vl.size(); i++) {
              // When CloudBoost is found, the matching entry is removed at the same index from
              // both radio_names and the components list, which keeps the two parallel lists
              // aligned. The loop then stops, so only the first match is removed.
              if(((GtValue) vl.get(i)).getStringValue().equals(NetWorkerConstants.GTV_TYPE_CLOUDBOOST)) {
                vl.remove(i);
                val = gtpath.selectFirstValue(meta,
                    "/display_desc/attribute_display/components/devwiz_page_pick_type/components/choose device type");
                if(val != null) {
                  vl = val.getAttrListValue().getValueListForAttr("components");
                  vl.remove(i);
                }
                break;
              }
            }
          }
        }
    }

    // Rebranding runs last, so that it also covers the text substituted above.
    Rebrand.convertObject(meta, null);
    return meta;
  }

}
