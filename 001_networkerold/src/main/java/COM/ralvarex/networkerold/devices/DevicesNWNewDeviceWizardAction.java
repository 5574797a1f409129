package COM.ralvarex.networkerold.devices;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.ddomain.DDomainConstants;
import COM.ralvarex.gems.enterprise.HostSupport;
import COM.ralvarex.gems.sadmin.NMCConfigWizardAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.framework.GwtClientConnection;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.RadioButtonGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.SingleTextGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TreeGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.config.ClientConfigWizard;
import COM.ralvarex.networkerold.media.MediaNWVolumeNode;
import COM.ralvarex.networkerold.remote.RemoteAgentUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentWizard;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.networkerold.remote.RemoteCommunicationApiImpl;
import COM.ralvarex.networkerold.remote.RemoteFilesystemUtil;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.KeyStroke;

/**
 * Action that opens the device configuration wizard; performAction resets all per-run state, so
 * one instance can be reused for successive wizard runs.
 *
 * Wizard controller for creating backup devices of three kinds: DD Boost, AFTD and Avamar. Every
 * wizard and panel event arrives through gtActionPerformed, which routes it by command, then by
 * current page or attribute name.
 *
 * Action that drives the new device wizard, together with the wizard actions
 * for creating or updating the managed application, changing the trap daemon
 * port, and labeling, mounting and verifying devices.
 */
public class DevicesNWNewDeviceWizardAction extends BasicAction
  implements GtActionListener
{
  /// WIZARD STUFF
  private GwtWizard wizard;
  private GtObject meta;
  private boolean isNW80 = false;
  private boolean isNW81 = false;
  private boolean isNW82 = false;
  /**
   *	will store in which tree we should be browsing for!
   */
  private TreeGtAttrDisplay browseDDTree;
  private TreeGtAttrDisplay browseAFTDTree;
  private int[] pageMap;
  // Counters for the hidden row keys
  private int currentID;
  /** counter used to name manually added devices */
  private int deviceID;
  private int currentStorageUnitID;
  private int trapdPort;
  /**
   *	True if we are handling an event due to a selection
   * in the table
   */
  // variables used for the AFTD Configuration page
  private boolean selectingInTable;
  /**
   *	True if we are updating a field (as opposed to the
   * user doing it)
   */
  // Flag to indicate that component updating should not prompt user
  private boolean updatingField;
  /**
   *	True if we have already loaded the Data Domain tree
   */
  private boolean loadedDataDomainTree;
  private boolean loadedSNDomain;
  private boolean loadedSNMPPage;
  private boolean loadedAFTDTree;
  // Cached data
  private boolean loadedAFTDSNDomain;
  private boolean storageUnitExists;
  private boolean createdStorageUnit;
  private static final boolean USE_STORAGE_UNIT = true;
  private String fcHostName;
  private boolean fcSupportChecked = false;
  private boolean disableFC = false;
  private GtValue communityString = null;
  /// No need for labeling device page
  private boolean noLablingNeeded;
  private boolean isNFS = false;
  /** existing pools populated from NSR_pool query */
  private GtObjectList pools;
  private GtAttr poolChoiceMeta;
  private GtAttr aftdPoolChoiceMeta;
  private GtValueList storageNodes;
  /** existing devices populated from NSR_device query */
  private GtValueList existingDDDevices;
  private GtValueList existingAFTDDevices;
  private GtValueList existingOtherDevices;
  /** Storage nodes acting as dedicated storage nodes */
  private TreeSet<String> dedicatedStorageNodes;
  private TreeSet<String> existingDDManagedHosts;
  /// A list to hold devices for the data domain devices table
  /** list holding devices to be configured. each entry is a GtValue holding a GtAttrList */
  private DeviceDataModel currentDeviceList;
  // AFTD Data model
  private AFTDDataModel currentAFTDList;
  private RemoteAgentWizard.WizardActionFactory actionFactory;
  private GtObject existingManagedApp;
  private RemoteCommunicationApiImpl remoteCommApi;
  private String filesystem;
  // Storage unit and datazone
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
            pageMap[10] = -2;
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
	
    /**
     * Sign-on events arrive before the wizard field is checked, so the two tree displays are
     * captured even while no wizard is active. Any exception thrown below is shown in a dialog,
     * and the event is cancelled so the wizard stays on the current page.
     */
    @Override
    public void gtActionPerformed(GtActionEvent event)
    {
        if (event.getCommand().equals("info_signed_on"))
        {
            // Only the device tree and the AFTD browse path tree are kept. Other signed-on
            // components are ignored. The add and remove folder buttons later act on these
            // references.
            if (event.getName().equals("ddomain.device tree"))
                browseDDTree = (TreeGtAttrDisplay) event.getSource();
            else if (event.getName().equals("aftd.browse path"))
                browseAFTDTree = (TreeGtAttrDisplay) event.getSource();
            // Sign-on and sign-off events return without reaching the wizard-null guard or the try
            // block, so they never open an error dialog.
            return;
        }
        else if (event.getCommand().equals("info_signed_off"))
        {
            return;
        }
        
        // The wizard field is set to null once Finish or Cancel is handled, so any late event
        // after that is dropped here.
        if (wizard == null)
            return;
        
        try
        {
            if (event.getCommand().equals(GwtWizard.NEXT_BUTTON))
            {
                // Next is resolved from the page being left, not the page being entered. Each
                // branch prepares and validates the page that will follow.
                if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_pick_type"))
                {
                    if (getPanel().isRadioSelectedInPanel("choose device type",
                            NetWorkerConstants.GTV_TYPE_DDOMAIN))
                    {
                        // A DD Boost device needs a storage node. With an empty list the exception
                        // cancels the Next step, so the wizard stays on the type page.
                        if(storageNodes.size() == 0)
                            throw new Exception(I18N.JI18N(88376,"There are no defined storage nodes on this server."));
                        
                        processChecklistPage();
                    }
                    else if (getPanel().isRadioSelectedInPanel("choose device type",
                            NetWorkerConstants.GTV_TYPE_AFTD))
                    {
                        showAFTDStNodePage();
                        // Neither DD Boost nor AFTD is selected here, so the type is treated as
                        // Avamar.
                        processAFTDStNodePage(false, false);
                    }
                    else
                        processAvamarConfigPage(false);
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_checklist"))
                {
                	processHostPage(event);
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_host"))
                {
                    // The storage unit name is reset before the browse or manual page is prepared,
                    // so that page does not carry a name built from the previous host values.
                    resetStorageUnitName();
                    
                	if (getPanel().isRadioSelectedInPanel("configuration type",
                			NetWorkerConstants.GTV_DDOMAIN_BROWSE))
                		processBrowsePage(event);
                	else
                		processManualPage(event);

                	// If preparing the browse or manual page cancelled the event, the host page is
                	// validated again because the wizard remains on it.
                	if (event.isCanceled())
                	    processHostPage(event);
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_browse"))
                {
                	// When no labeling is needed, the pools page is skipped and the storage nodes
                	// page comes next. The Back handler for the storage nodes page mirrors this
                	// skip.
                	if (!noLablingNeeded)
                	{
	                	showPoolsPage();
	                	processPoolsPage();
                	}
                	else
                	{
                		showStorageNodesPage();
                		processStoragNodesPage();
                	}
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_manual"))
                {
                	if (!noLablingNeeded)
                	{
	                	showPoolsPage();
	                	processPoolsPage();
                	}
                	else
                	{
                		showStorageNodesPage();
                		processStoragNodesPage();
                	}
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_pools"))
                {
                	// Check for valid user entered pool names
                	validateNewPoolNames();

                	// If the selected pools are not enabled for labeling, Next is cancelled and
                	// the wizard stays on the pools page. The storage node radio state is
                	// refreshed only after that page is shown.
                	if(ensureDataDomainPoolsAreEnabledForLabeling())
	                {
	                	showStorageNodesPage();
	                	processStoragNodesPage();
                		handleSNDataChanged("sn_radio_pane");
	                }
                	else 
                		event.cancelEvent();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_storage_nodes"))
                {
                	// The duplicate check and the SNMP preload run only when the storage node
                	// state check passes. Otherwise the wizard stays on the storage nodes page.
                	if (processStNodeEnabledStateForNonAFTD(event))
                    {
                		areThereDuplicateDevices();
                		// The wizard always creates new devices, so it preloads the SNMP page in
                		// create mode, not modify mode.
                		final boolean modifyingDevices = false;
                	    preloadSNMPPage (modifyingDevices);
                	    processSNMPPage();
                    }
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_snmp"))
                {
                	processReviewPage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_st_node"))
                {
                    if (processStNodeEnabledStateForAFTD(event))
                    {
                        // The value of the browse radio button depends on the server version: NW
                        // 8.0 and later use a different constant from earlier versions.
                        if (getPanel().isRadioSelectedInPanel("browse or manual",
                                (isNW80 ? NetWorkerConstants.GTV_BROWSE_AFTD :
                                    NetWorkerConstants.GTV_BROWSE_AFTD_PRE_80 )))
                            processAFTDBrowsePage(event);
                        else
                        {
                            // Manual entry builds the device list itself before the config page is
                            // shown, because the config page works from that list.
                            makeManualAFTDDevices();
                            showAFTDConfigPage();
                            processAFTDConfigPage();
                        }
                    }
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_browse"))
                {
                    // Session limits are checked after the config page has been prepared, so the
                    // check reads the values that page holds.
                    showAFTDConfigPage();
                    processAFTDConfigPage();

                    // Check for valid target and max sessions
                    validateTargetAndMaxSessions(new String[] { "aftd.target sessions", "aftd.max sessions" }, true);
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_config"))
                {
                	// This mirrors the DD Boost flow: when no labeling is needed, the AFTD pools
                	// page is skipped and the wizard goes straight to review.
                	if (!noLablingNeeded)
                	{
 	                    showAFTDPoolsPage();
	                	processAFTDPoolsPage();
                	}
                	else
	                    processAFTDReviewPage();

                    // Check for valid target and max sessions
                    validateTargetAndMaxSessions(new String[] { "aftd.target sessions", "aftd.max sessions" }, true);  
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_pools"))
                {
                	// If the AFTD pools are not enabled for labeling, Next is cancelled and the
                	// wizard stays on the pools page.
                	if(ensureAFTDPoolsAreEnabledForLabeling())
	                    processAFTDReviewPage();
                	else 
                		event.cancelEvent();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_avamar_config"))
                {
                	processAvamarReviewPage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_review"))
                	processFinishPage();
            }
            else if (event.getCommand().equals(GwtWizard.BACK_BUTTON))
            {
                // Back also resolves from the page being left. Each branch re-prepares the page it
                // returns to.
                if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_checklist"))
                    processPickTypePage();
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_host"))
                	processChecklistPage();
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_browse"))
                	processHostPage(event);
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_manual"))
                	processHostPage(event);
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_pools"))
                {
                	// The wizard returns to whichever host configuration path was chosen, browse
                	// or manual. The radio button value decides, not the page history.
                	if (getPanel().isRadioSelectedInPanel("configuration type",
                			NetWorkerConstants.GTV_DDOMAIN_BROWSE))
					{
						showBrowsePage();
						processBrowsePage(event);
					}
                	else
                	{
                		showManualPage();
                		processManualPage(event);
                	}
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_storage_nodes"))
                {
                	// When no labeling was needed, the pools page was skipped on the way forward,
                	// so Back skips it too.
                	if (noLablingNeeded)
                	{
                    	if (getPanel().isRadioSelectedInPanel("configuration type",
                    			NetWorkerConstants.GTV_DDOMAIN_BROWSE))
						{
							showBrowsePage();
							processBrowsePage(event);
						}
                    	else
                    	{
                    		showManualPage();
                    		processManualPage(event);
                    	}
                	}
                	else
                	{
	                	showPoolsPage();
	                	processPoolsPage();
                	}
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_snmp"))
                {
                	showStorageNodesPage();
                	processStoragNodesPage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_st_node"))
                {
                    processPickTypePage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_avamar_config"))
                {
                	processPickTypePage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_browse"))
                {
                    showAFTDStNodePage();
                    processAFTDStNodePage(false, false);
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_config"))
                {
                    // The AFTD config page is reached from either the browse page or the storage
                    // node page with manual entry. The previous page decides where Back goes.
                    if (wizard.getPageName(wizard.getPreviousPage()).equals("devwiz_page_aftd_browse"))
                        processAFTDBrowsePage(event);
                    else
                    {
                        showAFTDStNodePage();
                        processAFTDStNodePage(false, false);
                    }
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_pools"))
                {
                    showAFTDConfigPage();
                    processAFTDConfigPage();
                }
                else if (wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_review"))
                {
                	// For DD Boost only the SNMP page is re-processed on the way back. AFTD
                	// returns to the pools page or the config page, depending on the labeling
                	// skip. Avamar also falls into that AFTD branch.
                	if (getPanel().isRadioSelectedInPanel("choose device type",
                			NetWorkerConstants.GTV_TYPE_DDOMAIN))
                		processSNMPPage();
                	else
                	{
                	    if (noLablingNeeded) {
                            showAFTDConfigPage();
                            processAFTDConfigPage();
                        } else {
                            showAFTDPoolsPage();
                            processAFTDPoolsPage();
                        }
                	}
                }
            }
            else if (event.getCommand().equals("click") && event.getName().equals("Sidebar"))
            {
                // The sidebar was clicked, which will bring us to the associated page.
                // May need to throw an exception if current page is invalid
                if (isCurrentPathInvalid((String) event.getData()))
                	throw new Exception (I18N.JI18N(79479, "You must complete the current page before moving."));

                // Switch on the data.
            	if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_PICK_TYPE_SIDEBAR))
            	    processPickTypePage();
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_CHECKLIST_SIDEBAR))
            	    processChecklistPage();
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_HOST_SIDEBAR))
					processHostPage(event);
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_BROWSE_SIDEBAR))
            	{
					// On a sidebar jump the target page is shown first and then prepared, the same
					// order Next uses.
					showBrowsePage();
        			processBrowsePage(event);
            	}
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_MANUAL_SIDEBAR))
            	{
            		showManualPage();
            		processManualPage(event);
            	}
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_POOLS_SIDEBAR))
            	{
					showPoolsPage();
					processPoolsPage();
            	}
            	else if (event.getData().equals(isNW81 ? NetWorkerConstants.GTA_DEVWIZ_PAGE_STORAGE_NODES_SIDEBAR 
            					: NetWorkerConstants.GTA_DEVWIZ_PAGE_STORAGE_NODES_SIDEBAR_PRE_81 ))
            	{
            		// Jumping past the pools page this way still validates pool names, just as
            		// Next from the pools page does.
            		validateNewPoolNames();
            		showStorageNodesPage();
            		processStoragNodesPage();
            	}
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_SNMP_SIDEBAR))
            	{
                	// The duplicate-device check must run before SNMP, because jumping there skips
                	// the storage nodes page, where Next would have run it.
                	areThereDuplicateDevices();
            		processSNMPPage();
            	}
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_ST_NODE_SIDEBAR))
                {
            	    showAFTDStNodePage();
                    processAFTDStNodePage(false, false);
                }
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_BROWSE_SIDEBAR))
                {
                    processAFTDBrowsePage(event);
                }
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_CONFIG_SIDEBAR))
                {
                    showAFTDConfigPage();
                    processAFTDConfigPage();

                    // Check for valid target and max sessions
                    validateTargetAndMaxSessions(new String[] { "aftd.target sessions", "aftd.max sessions" }, true);
                }
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_POOLS_SIDEBAR))
                {
            		showAFTDPoolsPage();
                	processAFTDPoolsPage();
                }
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_PAGE_AVAMAR_CONFIG_SIDEBAR))
                {
                	processAvamarConfigPage(false);
                }
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_REVIEW_SIDEBAR))
            	{
            		if (getPanel().isRadioSelectedInPanel("choose device type",
            				NetWorkerConstants.GTV_TYPE_DDOMAIN))
            			processReviewPage();
	                else if (getPanel().isRadioSelectedInPanel("choose device type",
	                		NetWorkerConstants.GTV_TYPE_AFTD))
	                        processAFTDReviewPage();
	                else
	                		processAvamarReviewPage();
            	}
            	else if (event.getData().equals(NetWorkerConstants.GTA_DEVWIZ_FINISH_SIDEBAR))
            		processFinishPage();
            }
            else if (event.getCommand().equals("dataSet"))
            {
                // When the AFTD device name still holds its placeholder, the text is highlighted
                // and Next is disabled until a real name is typed.
                if (event.getName().equals("aftd.device_name"))
                {
                    final Object source = event.getSource();
                    
                    if (source instanceof SingleTextGtAttrDisplay)
                    {
                        final SingleTextGtAttrDisplay deviceNameField = (SingleTextGtAttrDisplay) source;
                        final String deviceName = (String) event.getData();
                        
                        if (DEFAULT_DEVICE_NAME.equals(deviceName))
                        {
                            deviceNameField.highlightText();
                            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
                        }
                        else
                        {
                            validateTargetAndMaxSessions(new String[]{"aftd.target sessions", "aftd.max sessions"}, true );
                        }
                    }
                }
            }
            // See if this is from a data changed.
            else if (event.getCommand().equals("dataChanged"))
            {
                // Switch on the name.
                if ( wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_host") &&
                        (event.getName().equals("ddomain.new ddomain name") || 
                         event.getName().equals("ddomain.ost username") ||
                         event.getName().equals("ddomain.ost password") ||
                         event.getName().equals("ddomain.SMT new su")))
                {
                    // The system name or its credentials changed.
                    handleDDSystemNameChanged();
                    
                    // Need to rerun the validation
                    processHostPage(event);
                }
                else if (event.getName().equals("ddomain.device device name"))
                {
                	// The model is updated from the changed value before the page is re-validated.
                	// Reversing the two calls would validate stale data.
                	handleDeviceNameChanged();
                    processBrowsePage(event);
                }
                else if (event.getName().equals("ddomain.manual device name") ||
                         event.getName().equals("ddomain.manual storage unit"))
                {
                    handleManualDeviceChanged(event);
                    processManualPage(event);
                }
                else if (event.getName().equals("ddomain.use new pool"))
                {
                    handlePoolDataChanged(currentDeviceList, "use new pool");
                }
                else if (event.getName().equals("ddomain.snode new"))
                {
                    handleSNDataChanged("snode new");
                }
                else if (event.getName().equals("ddomain.fc hostname"))
                {
                	handleSNDataChanged("ddomain.fc hostname");
                }
                else if (event.getName().equals("ddomain.community string"))
                {
                    processSNMPPage();
                }
                else if (event.getName().equals("aftd.remote user") ||
                        event.getName().equals("aftd.password"))
                    processAFTDStNodePage(true, false);
                else if (event.getName().equals("aftd.manual path"))
                    processAFTDStNodePage(true, false);
                else if (event.getName().equals("aftd.aftd network path"))
                {
                    processAFTDStNodePage(true, false);
                }
                else if (event.getName().equals("aftd.device_name"))
                {
                    // On a name change the session values are rechecked without the true flag used
                    // elsewhere. The exact meaning of that flag is not shown here.
                    handleAFTDConfigDataChanged("aftd.device_name");
                    processAFTDConfigPage();
                    
                    // Check for valid target and max sessions
                    validateTargetAndMaxSessions(new String[] { "aftd.target sessions", "aftd.max sessions" }, false);
                }
                else if (event.getName().equals("aftd.comment"))
                {
                    handleAFTDConfigDataChanged("aftd.comment");
                    processAFTDConfigPage();
                }
                else if (event.getName().equals("aftd.client direct"))
                {
                    handleAFTDConfigDataChanged("aftd.client direct");
                    processAFTDConfigPage();
                }
                else if (event.getName().equals("aftd.target sessions"))
                {
                    handleAFTDConfigDataChanged("aftd.target sessions");
                    processAFTDConfigPage();
                    
                    // Check for a valid target sessions value
                    validateTargetAndMaxSessions(new String[] { "aftd.target sessions" }, true);
                }
                else if (event.getName().equals("aftd.max sessions"))
                {
                    handleAFTDConfigDataChanged("aftd.max sessions");
                    processAFTDConfigPage();
                    
                    // Check for a valid max sessions value
                    validateTargetAndMaxSessions(new String[] { "aftd.max sessions" }, true);
                }
                else if ( wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_avamar_config") && 
                		(event.getName().equals("avamar.name") || 
                				event.getName().equals("avamar.remote user") || 
                				event.getName().equals("avamar.password")) )
                {
                	processAvamarConfigPage(true);
                }
            }
            else if (event.getCommand().equals("treeNodeStartEdit"))
            {
                // Next stays disabled while a browse tree node is being edited, so the wizard
                // cannot move on with an edit still open. It is re-enabled when the edit stops.
                if ( wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_browse") )
                {
                    wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
                }
            }
            // Handle when a tree node stops being edited.
            else if (event.getCommand().equals("treeNodeStopEdit"))
            {
                if ( wizard.getPageName(wizard.getCurrentPage()).equals("devwiz_page_aftd_browse") )
                {
                    wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
                
                    processAFTDBrowsePage(event);
                }
            }
            // See if this is from a data changing.
            else if (event.getCommand().equals("dataChanging"))
            {
                // Each tree edits its own model: the DD Boost tree works on the device list, the
                // AFTD tree on the AFTD list. The last argument marks the AFTD case.
                if (event.getName().equals("ddomain.device tree"))
                    handleTreeNodeChanging(event, currentDeviceList, false);
                else if (event.getName().equals("aftd.browse path"))
                    handleTreeNodeChanging(event, currentAFTDList, true);
            }
            // Handle a selection changed.
            else if (event.getCommand().equals("selectionChanged"))
            {
                // Changing the device type clears both the DD Boost and the AFTD device lists, so
                // devices chosen for the old type do not carry over.
                if (event.getName().equals("choose device type"))
                {
                    clearDevicesTable(true);
                    clearAFTDDevices(true);
                	processPickTypePage();
                }
                else if (event.getName().equals("ddomain.exisiting ddomain name"))
                {
                	handleDDSystemNameChanged();
                	processHostPage(event);
                }
                else if ( event.getName().equals("ddsysname radio") )
                {
                    handleDDSystemNameChanged();
                    processHostPage(event);
                }
                else if (event.getName().equals("ddomain.device results"))
                	handleDevResultsTableSelect();
                else if (event.getName().equals("ddomain.manual device results"))
                	selectManualDeviceTable();
                else if (event.getName().equals("ddomain.device pools"))
                	selectPoolTable(true);
                else if (event.getName().equals("ddomain.use pools"))
                {
                    enableDisablePools(true);
                    processPoolsPage();
                }
                else if (event.getName().equals("ddomain.pools label"))
                    handlePoolDataChanged(currentDeviceList, "pools label");
                else if (event.getName().equals("pools radio"))
                	handlePoolDataChanged(currentDeviceList, "pools radio");
                else if (event.getName().equals("ddomain.use existing pool"))
                    handlePoolDataChanged(currentDeviceList, "use existing pool");
                else if (event.getName().equals("ddomain.device storage nodes"))
                	handleStorageNodeTableSelect();
                else if (event.getName().equals("ddomain.snode pick"))
                {
                	handleSNDataChanged("snode pick");
                }
                else if (event.getName().equals("sn_radio_pane"))
                {
                	handleSNDataChanged("sn_radio_pane");
                }
                else if (event.getName().equals("ddomain.dedicated snode"))
                	handleSNDataChanged("ddomain.dedicated snode");
                else if (event.getName().equals("ddomain.enable fibre channel"))
                {
                	enableDisableFibreChannel();
                    handleSNDataChanged("ddomain.enable fibre channel");
                }
                else if (event.getName().equals("ddomain.gather usage"))
                {
                    enableDisableGatherUsage();
                    processSNMPPage();
                }
                else if (event.getName().equals("ddomain.snmp traps"))
                {
                    enableDisableSNMPTraps();
                    processSNMPPage();
                }
                else if( event.getName().equals("ddomain.device tree") )
                	handleTreeSelected( (GtAttr)event.getData(), false);
                else if (event.getName().equals("configuration type"))
                {
                    // Switching between browse and manual discards the devices already chosen
                    // before the host page is validated again.
                    clearDevicesTable(true);
                    processHostPage(event);
                }
                else if (event.getName().equals("aftd.storage_node"))
                    processAFTDStNodePage(true, true);
                else if (event.getName().equals("aftd.aftd storage is remote"))
                {
                    enableDisableNetworkPath();
                    processAFTDStNodePage(true, false);
                }
                else if (event.getName().equals("browse or manual"))
                {
                    // The browse or manual choice changes which pages follow, so the wizard page
                    // map is rebuilt after the page is re-validated.
                    processAFTDStNodePage(true, false);
                    setWizardPageMap();
                }
                else if (event.getName().equals("aftd.aftd dedicated snode"))
                    processAFTDStNodePage(true, false);
                else if( event.getName().equals("aftd.browse path") )
                	handleTreeSelected( (GtAttr)event.getData(), true);
                else if (event.getName().equals("aftd.aftd pools table"))
                	selectPoolTable(false);
                else if (event.getName().equals("aftd.pools label"))
                {
                	handlePoolDataChanged(currentAFTDList, "pools label");
                	enableDisablePools(false);
                }
                else if (event.getName().equals("aftd.use existing pool"))
                	handlePoolDataChanged(currentAFTDList, "use existing pool");
                else if (event.getName().equals("aftd.aftd config table"))
                	selectAFTDConfigTable();
                else if (event.getName().equals("SMT su pane")) {
                    processHostPage(event);
                } 
            }
            else if ( event.getCommand().equals("treePathChecked") )
            {
            	// Handle tree path checking.
            	if( event.getName().equals("ddomain.device tree") )
            	{
            		handleTreePathChecked(currentDeviceList, "ddomain.device tree",
            							"device tree", "ddomain.device results",
            							"device results");
            		processBrowsePage(event);
            	}
            	else if( event.getName().equals("aftd.browse path") )
            	{
                    // When a path is checked on an earlier page after the user has gone further,
                    // the sidebar is cleared, so the pages already visited can no longer be
                    // reached directly.
                    if (wizard.getFurthestPage() != wizard.getCurrentPage() )
                        wizard.clearSidebar();                        
                    
        			handleTreePathChecked(currentAFTDList, "aftd.browse path", 
        							"browse path", null, null );
                    processAFTDBrowsePage(event);
            	}
            }
            else if ( event.getCommand().equals("treeExpanded") )
            {
            	// Handle tree expansion.
				if( event.getName().equals("ddomain.device tree") )
				{
				    handleTreeExpanded(event, "device tree");
                    processBrowsePage(event);
				}
				else if( event.getName().equals("aftd.browse path") )
				{
				    handleTreeExpanded(event, "browse path");
                    processAFTDBrowsePage(event);
				}
            }
			else if ( event.getCommand().equals(NetWorkerConstants.GTV_CONFIGURED_SMT) &&
					event.getName().equals("ddomain.SMT configured") )
			{
				// The SMTs were configured.
				processHostPage(event);
			}
			else if (event.getSource() instanceof RadioButtonGtAttrDisplay)
			{
				// This check matches any radio button event not handled above. Only the two backup
				// or clone radios are acted on; the rest are ignored.
				if (event.getName().equals("ddomain.backup or clone"))
					handlePoolDataChanged(currentDeviceList, "backup or clone");
				else if (event.getName().equals("aftd.backup or clone"))
					handlePoolDataChanged(currentAFTDList, "backup or clone");
			}
            // Finished.
            else if (event.getCommand().equals(GwtWizard.FINISH_BUTTON))
            {
                // Close the remote agent connection if open.
                closeRemoteAgentConnection();
                
                // Simply refresh the selection.
                getSelectionManager().refreshSelection();
                
                // Wizard is done.
                wizard = null;
            }
            // Cancelled.
            else if (event.getCommand().equals(GwtWizard.CANCEL_BUTTON))
            {
                // Close the remote agent connection if open.
                closeRemoteAgentConnection();

                // Wizard is done.
                wizard = null;
            }
            else if (event.getSource() instanceof ButtonGtOrnamentDisplay)
            {
                if (event.getName().equals("new device"))
                {
                	addManualDevice();
                    processManualPage(event);
                }
                else if (event.getName().equals("remove device"))
                {
                	removeManualDevice();
                    processManualPage(event);
                }
                else if (event.getName().equals("new folder"))
                	addFolder(browseDDTree);
                else if (event.getName().equals("remove folder"))
                {
                	removeFolder(browseDDTree);
                    processBrowsePage(event);
                }
                else if (event.getName().equals("reset to default"))
                	resetTrapTable();
                else if (event.getCommand().equals(CONFIGURE_BUTTON))
                {
                    // Configure runs the wizard actions only after the storage node check passes
                    // for the device type. Avamar has no storage node check.
                    if (isDDBoost()) {
                        if (processStNodeEnabledStateForNonAFTD(event))
                            processWizardActions();
                    } else if(isAFTD()) {
                        if (processStNodeEnabledStateForAFTD(event))
                            processWizardActions();
                    } else if(isAvamar()) 
                        processWizardActions();
                }
                else if (event.getName().equals("new aftd folder"))
                {
                    addFolder(browseAFTDTree);
                }
                else if (event.getName().equals("remove aftd folder"))
                {
                    removeFolder(browseAFTDTree);
                    // After an AFTD folder is removed, the checked paths are handled again so the
                    // device list no longer holds entries under that folder.
                    handleTreePathChecked(currentAFTDList, "aftd.browse path", 
                                    "browse path", null, null );
                    processAFTDBrowsePage(event);
                }
            }
        } // end try
        catch (Exception e)
        {
            // The dialog shows the exception message, for example "You must complete the current
            // page before moving." Cancelling the event keeps the wizard on the current page.
            GwtDialog.exceptionDialog(getServiceProvider(), e);
            event.cancelEvent();
        }
    }

  // returns true if a page on the way to the given page is invalid
  public boolean isCurrentPathInvalid(String pageName) throws Exception {
    int jumpToPage = wizard.getPageIndex(wizard.sidebarToPageName(pageName));
    int currentPage = wizard.getCurrentPage();
    // Moving backwards or staying on the same page never needs validation.
    if (jumpToPage <= currentPage) {
      return false;
    } 
    // Checks each page from the current one up to the target; the wizard stops on the first
    // invalid page so the user cannot jump past it.
    while (currentPage != jumpToPage) {
      if (isPageInvalid(currentPage)) {
        wizard.setCurrentPage(currentPage);
        return true;
      } 
      currentPage = wizard.getPageAfter(currentPage);
    }
    return false;
  }

  // returns true if the given page is invalid
  public boolean isPageInvalid(int page) throws Exception {
    switch (page) {
    case 3:
      // Duplicate devices are checked before the browse and manual pages are validated.
      areThereDuplicateDevices();
      return isBrowsePageInvalid();
    case 4:
      areThereDuplicateDevices();
      return isManualPageInvalid();
    case 5:
      return isPoolsPageInvalid();
    case 6:
      return isStorageNodesPageInvalid();
    case 8:
      return isAFTDStNodePageInvalid();
    case 9:
      return isAFTDBrowsePageInvalid();
    case 12:
      return isAvamarConfigPageInvalid();
    default:
      return false;
    } 
  }

  @SuppressWarnings("deprecation")
  private HashMap<String, GtAttrList> getBrowserContents(String baseAttrName, String attrName, TreeSet<String> newFolders) {

    HashMap<String, GtAttrList> contents = new HashMap<String, GtAttrList>();
    GtValueList base = new GtValueList();
    GtValue val = getPanel().getValueForAttrInPanel(baseAttrName, attrName);
    if (val != null) {
      GtAttrList al = val.getAttrListValue();

      base = al.getValueListForAttr("children");
      if (base == null) {
        return contents;
      }
      traverseChildren(baseAttrName.equals("aftd.browse path"), contents, base, null);
    }
    return contents;
  }

  private void traverseChildren(boolean treeSupportsSlash, HashMap<String, GtAttrList> results, GtValueList nodes, String path) {
    for (int i = 0; i < nodes.size(); i++) {
      GtAttrList al = nodes.valueAt(i).getAttrListValue();
      GtValueList children = al.getValueListForAttr("children");
      String newPath = null;

      if (path == null) {
        newPath = al.getSingleValueForAttr("name").getStringValue();
        /*
         * Add a slash to the head of the path if necessary.
         */
        if (!treeSupportsSlash || (treeSupportsSlash && (!newPath.startsWith(getPathSep()) && (filesystem.equals("unix") || useNetworkPath())))) {
          newPath = getPathSep() + newPath;
        } 
      } else {
        newPath = path + ((path.endsWith(getPathSep())) ? "" : getPathSep()) + al.getSingleValueForAttr("name").getStringValue();
      } 

      // Only leaf nodes are recorded, keyed by full path; the first node seen for a path is kept
      // when paths repeat.
      if ((children != null) && (children.size() > 0)) {
        traverseChildren(treeSupportsSlash, results, children, newPath);
      } else if (!results.containsKey(newPath)) {
        results.put(newPath, al);
      } 
    } 

  }

  public void handleTreeSelected(GtAttr attr, boolean AFTD) {
    String warning = null;
    String iconName = null;
    boolean addButtonState = AFTD;
    boolean removeButtonState = false;
    boolean readOnly = false;

    // walk down to the selected leaf node
    for (; attr != null; attr = attr.getValueList().valueAt(0).getAttrListValue().getAttr("children")) {
      GtAttr children = attr.getValueList().valueAt(0).getAttrListValue().getAttr("children");
      if (children == null) {
        break;
      } 
    }

    if (attr != null) {
      GtValue isDisabled = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("is_disabled");
      if (isDisabled != null) {
        readOnly = isDisabled.getBooleanValue();
      } 
      String type = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("object_type").getStringValue();
      if (type.equals("st node")) {
        addButtonState = (filesystem.equals("unix") || useNetworkPath());
      } else if (type.equals("device")) {
        warning = (isNW80 ? NetWorkerConstants.GTA_EXISTING_DEV_WARNING_80 : NetWorkerConstants.GTA_EXISTING_DEV_WARNING);
        iconName = (isNW80 ? "i_tool_device_18" : "i_tool_volhdr_18");
        addButtonState = false;
      } else if (type.equals("device unlabeled")) {
        warning = (isNW80 ? NetWorkerConstants.GTA_EXISTING_DEV_WARNING_80 : NetWorkerConstants.GTA_EXISTING_DEV_WARNING);
        iconName = (isNW80 ? "i_tool_device_18" : "i_tool_volhdr_18");
        addButtonState = false;
      } else if (type.equals("aftd ours")) {
        warning = NetWorkerConstants.GTA_AFTD_OURS_WARNING;
        iconName = "i_tool_volhdr_18";
        addButtonState = false;
      } else if (type.equals("aftd other dz")) {
        Object[] arguments = {
                              attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("datazone id")
                                  .getStringValue()
        };
        warning = GstMessageFormat.format(NetWorkerConstants.GTA_AFTD_OTHER_DZ_WARNING, arguments);
        iconName = "i_tool_volhdr_18";
        addButtonState = false;
      } else if (type.equals("volhdr")) {
        warning = NetWorkerConstants.GTA_EXISTING_VOLHDR_WARNING;
        iconName = "i_tool_volhdr_18";
        addButtonState = false;
      } else if (type.equals("new folder")) {
        removeButtonState = true;
      } else if (type.equals("ddr")) {
        addButtonState = true;
      } else if (readOnly) {
        String username = getPanel().getStringValueForAttrInPanel("aftd.remote user", "remote user");

        Object[] arguments = {username};
        warning = GstMessageFormat.format(I18N.JI18N(80871, "[{0}] has read only permission for this folder."), arguments);
        iconName = "i_table_notify_16";
        addButtonState = false;
      } 
    }

    attr = new GtAttr("text", new GtValue((warning != null ? warning : "")));
    GtAttrList al = new GtAttrList();
    al.addAttr(attr);
    if (iconName != null) {
      al.addAttr(new GtAttr("icon_name", new GtValue(iconName)));
    } 
    getPanel().updateMeta(new GtAttr((AFTD ? "existing aftd" : "device exists comment"), new GtValue(al)));

    if (removeButtonState) {
      wizard.enableWizardButton((AFTD ? "remove aftd folder" : "remove folder"));
    } else {
      wizard.disableWizardButton((AFTD ? "remove aftd folder" : "remove folder"));
    } 
    if (addButtonState) {
      wizard.enableWizardButton((AFTD ? "new aftd folder" : "new folder"));
    } else {
      wizard.disableWizardButton((AFTD ? "new aftd folder" : "new folder"));
    } 
  }

  public void handleTreePathChecked(DeviceDataModel model, String treeBaseName, String treeName, String tableBaseName,
      String tableName) {
    GtAttrList selection = null;

    HashMap<String, GtAttrList> contents = getBrowserContents(treeBaseName, treeName, null);

    if (contents.isEmpty()) {
      model.clear();
    } else {
      // A row marked true still has a matching checked path in the tree; unmarked rows are
      // unchecked paths and are removed below.
      boolean[] tableRows = (model.size() == 0 ? null : new boolean[model.size()]);
      for (Map.Entry<String, GtAttrList> treePath : contents.entrySet()) {
        int foundDevices = 0;
        for (int j = 0; j < model.size(); j++) {
          GtAttrList al = model.valueAt(j).getAttrListValue();
          GtValue val = al.getSingleValueForAttr(model == currentDeviceList ? "storage unit" : "device path");
          if (val != null) {
            String unitName = val.getStringValue();
            String key = treePath.getKey();
            // For network path AFTD devices the stored path includes the share name, so the tree
            // key is prefixed with the share (and a separator) before comparing.
            if (model == currentAFTDList && useNetworkPath()) {
              String share = getShareName();
              if (!key.startsWith(getPathSep())) {
                key = getPathSep() + key;
              } 
              key = share + key;
            } 
            if (key.equals(unitName)) {
              foundDevices++;
              if (tableRows != null) {
                tableRows[j] = true;
              } 
            } 
          } 
        } 
        // A checked tree path with no matching table row is added as a new device; the last one
        // added becomes the table selection.
        if (foundDevices == 0) {
          String type = treePath.getValue().getSingleValueForAttr("object_type").getStringValue();
          selection = model.addNewDeviceFromTree(treePath.getKey(), type);
        } 
      } 

      if (tableRows != null) {
        // Rows are removed from the highest index down so that removing a row does not shift the
        // indexes of rows still to be checked.
        for (int i = tableRows.length - 1; i >= 0; i--) {
          if (!tableRows[i]) {
            model.remove(i);
          } 
        } 
      } 
    } 

    if (model == currentDeviceList) {
      model.refreshTable(selection, tableBaseName, tableName, true);
    } else {
      updateAFTDBrowseValue();
    } 

    GtValueList vl = model.getFilteredModel(false, "object_type", new GtValue("device"));
    // When the table has entries but none is an existing labeled "device", labeling pages are
    // skipped and pools are switched off; the state is switched back once a labeled device appears
    // again.
    if ((model.size() > 0) && ((vl == null) || (vl.size() == 0))) {
      noLablingNeeded = true;
      setWizardPageMap();
      if (model == currentDeviceList) {
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("use pools", new GtValue(false)));
        GtAttr attr = new GtAttr("ddomain", new GtValue(al));
        getPanel().setAttr("ddomain.use pools", attr);
      }
    } else if (noLablingNeeded) {
      noLablingNeeded = false;
      setWizardPageMap();
      if (model == currentDeviceList) {
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("use pools", new GtValue(true)));
        GtAttr attr = new GtAttr("ddomain", new GtValue(al));
        getPanel().setAttr("ddomain.use pools", attr);
      }
    } 
  }

  public void handleTreeExpanded(GtActionEvent e, String whichTree) throws Exception {
    @SuppressWarnings("unchecked")
    Vector<Object> vec = (Vector<Object>) e.getData();
    GtValueList vl = null;
    boolean newFolder = false;

    if (vec.size() < 1) {
      return;
    } 

    // The first element of the event data is dropped; what remains is the path of nodes to the
    // expanded one, which may be empty for the root.
    vec.removeElementAt(0);

    if (vec.size() > 0) {
      // A folder created in the wizard exists only in the tree, so its children come from the node
      // itself instead of a directory listing.
      GtAttrList al = ((GtValue) vec.elementAt(vec.size() - 1)).getAttrListValue();
      if (al.getSingleValueForAttr("object_type").getStringValue().equals("new folder")) {
        vl = al.getValueListForAttr("children");
        newFolder = true;
      }
    }

    if (!newFolder) {
      if (whichTree.equals("device tree")) {
        vl = listDDCLDirectory();
      } else {
        vl = listAFTDDirectory(vec.size() == 0 ? null : vec);
      }
    }

    // The event data vector is reused as the reply: it is emptied and then holds the child list,
    // or stays empty when no children were found.
    vec.removeAllElements();
    if (vl != null) {
      vec.addElement(vl);
    } 
  }

  private boolean validateStoragePath(String path) {
    // Paths longer than 512 characters show an error dialog and are rejected.
    if (path.length() > 512) {
      GwtDialog.exceptionDialog(getServiceProvider(), new Exception(I18N.JI18N(83882,
          "Storage Path cannot exceed 512 characters")));
      return false;
    } 
    return true;
  }

  @SuppressWarnings("deprecation")
  public void handleTreeNodeChanging(GtActionEvent e, DeviceDataModel model, boolean aftd) {
    String path = null;
    GtAttrList al = null;

    GtAttr attr = (GtAttr) e.getData();
    if (attr != null && attr.getValueList() != null && attr.getValueList().size() > 0) {
      al = attr.getValueList().valueAt(0).getAttrListValue();
      GtValue children = al.getSingleValueForAttr("children");
      // Walks the single-child chain from the root to the renamed node, building its full path
      // with one separator between parts.
      while (children != null) {
        al = children.getAttrListValue();

        if (path == null) {
          path = al.getSingleValueForAttr("name").getStringValue();
          if (!aftd || filesystem.equals("unix") || (useNetworkPath() && !path.startsWith(getPathSep()))) {
            path = getPathSep() + path;
          } 
        } else {
          path = path + ((path.endsWith(getPathSep())) ? "" : getPathSep()) + al.getSingleValueForAttr("name").getStringValue();
        } 

        children = al.getSingleValueForAttr("children");
      }

      String name = al.getSingleValueForAttr("new name").getStringValue();
      // Only non-AFTD names are checked against the 512 character limit; a too-long name cancels
      // the rename event.
      if (!aftd && !validateStoragePath(name)) {
        e.cancelEvent();
        return;
      } 

      // The renamed node keeps its parent path; for example "/su/old" renamed to "new" becomes
      // "/su/new".
      String newPath = path.substring(0, path.lastIndexOf(getPathSep()));

      model.updateDevicePath(path, newPath + getPathSep() + name);
      if (model == currentDeviceList) {
        model.refreshTable(null, "ddomain.device results", "device results", true);
      } else {
        updateAFTDBrowseValue();
      } 
    } 
  }

  public String getDDSystemName() {
    if (getPanel().isRadioSelectedInPanel("ddsysname radio", NetWorkerConstants.GTA_EXISTING_DD_NAME_STR)) {
      return getPanel().getStringValueForAttrInPanel("ddomain.exisiting ddomain name", "exisiting ddomain name");
    } else {
      return getPanel().getStringValueForAttrInPanel("ddomain.new ddomain name", "new ddomain name");
    } 
  }

  public String getSMTConfiguredStorageUnit() {
    if (isUsingExistingStorageUnit()) {
      return getPanel().getStringValueForAttrInPanel("ddomain.SMT existing su", "SMT existing su");
    } else {
      return getPanel().getStringValueForAttrInPanel("ddomain.SMT new su", "SMT new su");
    } 
  }

  public Boolean isUsingExistingStorageUnit() {
    return getPanel().isRadioSelectedInPanel("SMT su pane", NetWorkerConstants.GTV_USE_EXISTING_SU_BTN);
  }

  public GtObjectList callDDCLFunction(String pathAttrName, String path, String message) throws Exception {
    NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
    GtObject query = new GtObject();

    if (node.getServer() != null) {
      query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
    } 
    String uname = getPanel().getStringValueForAttrInPanel("ddomain.ost username", "ost username");
    query.addAttr(new GtAttr("username", new GtValue(uname)));
    String passwd = getPanel().getStringValueForAttrInPanel("ddomain.ost password", "ost password");
    query.addAttr(new GtAttr("password", new GtValue(passwd)));
    String host = getDDSystemName();
    query.addAttr(new GtAttr("hostname", new GtValue(host)));
    if ((path != null) && (!path.equals(""))) {
      query.addAttr(new GtAttr(pathAttrName, new GtValue(path)));
    } 
    Vector types = new Vector();
    types.add("dir");
    types.add("file");
    types.add("volhdr");
    types.add(message);
    /* Set the encryption level for the credential fields. */
    GtAttrList al = new GtAttrList();
    al.addAttr(new GtAttr("username", 9));
    al.addAttr(new GtAttr("password", 9));
    GtAttr encrMetaAttr = new GtAttr("client_encr", new GtValue(al));
    /* Attach the encryption spec as a metadata attribute. */
    query.addMetaAttr(encrMetaAttr);
    GtObjectList res = node.getServiceProvider().sendMessage(message, query, types);
    return res;
  }

  private boolean isDDSystemV53(@SuppressWarnings("unused") String host) {
    try {
      GtObjectList res = callDDCLFunction(null, null, "ddsm/get_version");
      if (res != null && res.size() > 0) {
        String version = res.objectAt(0).getAttrList().getSingleValueForAttr("dd_sys_ver").getStringValue();
        String versionComponents[] = version.split("\\.", 5);

        if (versionComponents == null)
          return false;

        int v = 0;

        if (versionComponents.length > 1)
          v = Integer.valueOf(versionComponents[0]);

        if (v > 5)
          return true;
        if (v < 5)
          return false;

        // v = 5

        v = 0;
        if (versionComponents.length > 2)
          v = Integer.valueOf(versionComponents[1]);

        if (v < 3)
          return false;

        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public GtValueList listDDCLDirectory() throws Exception {
    String path = getPathSep() + storageUnitName;
    GtObjectList res = null;

    try {
      res = callDDCLFunction("path", path, "ddsm/listdir");
    } catch (Exception e) {
      Debug.println(1, "GTM_DDSM_LISTDIR returns: " + e.getMessage());
      // A failure whose message contains 5004 makes this return null so the expanded node gets no
      // children; any other failure is rethrown to the caller.
      if (e instanceof GtException && ((GtException) e).getMessage().indexOf("5004") >= 0) {
        return null;
      }
      throw e;
    }

    GtValueList vl = null;
    // Reaching this point means the listing call did not fail, which is taken as proof that the
    // storage unit directory exists.
    storageUnitExists = true;

    if (res != null) {
      String ddSystem = HostSupport.getHostNameByAddress(getServiceProvider(), getDDSystemName());
      vl = new GtValueList();
      for (int i = 0; i < res.size(); i++) {
        GtAttrList al = res.objectAt(i).getAttrList();
        String objType = al.getSingleValueForAttr("object_type").getStringValue();
        if (objType.equals("dir") || objType.equals("volhdr")) {
          // Entries are matched against existing devices by resolved host name and by the full
          // path under the storage unit; a directory match becomes "device unlabeled" and a volume
          // header match becomes "device".
          String fullPath = path + "/" + al.getSingleValueForAttr("name").getStringValue();
          for (int j = 0; j < existingDDDevices.size(); j++) {
            GtAttrList eal = existingDDDevices.valueAt(j).getAttrListValue();
            if (HostSupport.hostNameCompare(
                HostSupport.getHostNameByAddress(getServiceProvider(), eal.getSingleValueForAttr("hostname").getStringValue()), ddSystem)
                && eal.getSingleValueForAttr("path").getStringValue().equals(fullPath)) {
              al.addAttr(new GtAttr("object_type", new GtValue((objType.equals("dir") ? "device unlabeled" : "device"))));
              break;
            }
          }
        }
        // Entries named ".snapshot" are left out of the tree, and every kept entry gets an empty
        // "children" attribute so the tree shows it as expandable.
        if (!al.getSingleValueForAttr("name").getStringValue().equals(".snapshot")) {
          al.addAttr(new GtAttr("children", 9));
          vl.addValue(new GtValue(al));
        }
      }
    }
    return vl;
  }

  public void checkDataDomainHostname(GtActionEvent event) {
    // A change made while a field is being set by code is cancelled so it does not trigger this
    // check again.
    if (updatingField) {
      event.cancelEvent();
      return;
    }
    if (getPanel().isRadioSelectedInPanel("ddsysname radio", NetWorkerConstants.GTA_NEW_DD_NAME_STR)
        && existingDDManagedHosts != null) {
      String system = getDDSystemName();
      String existingName = NMCConfigWizardAction.isHostInList(getServiceProvider(), existingDDManagedHosts, system);
      if (existingName == null) {
        return;
      }
      Object[] arguments = {system, existingName};
      String msg = GstMessageFormat.format(I18N.JI18N(80760,
          "The Data Domain System \"{0}\" is already defined as \"{1}\".\nData Domain System \"{1}\" will be used instead.\n\nIf you wish to enter a different Data Domain System press Cancel."),
          arguments);
      GwtDialog dialog = new GwtDialog(getServiceProvider(), I18N.JI18N(80761, "Existing System"), true, msg,
          GwtDialog.okcanButtons, GwtDialog.okcanButtons, null, GwtDialog.OK_BUTTON, null, null);
      dialog.show();
      // Cancel keeps the new name the user typed; OK switches the radio to the existing system and
      // fills in its defined name.
      if (dialog.getResult().equals(GwtDialog.CANCEL_BUTTON)) {
        event.cancelEvent();
        return;
      }
      // switch to the already defined system name
      GtAttrList ual = new GtAttrList();
      ual.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTA_EXISTING_DD_NAME_STR)));
      getPanel().updateMeta(new GtAttr("ddsysname radio", new GtValue(ual)));
      GtAttrList al = new GtAttrList();
      al.addAttr(new GtAttr("exisiting ddomain name", new GtValue(existingName)));
      GtAttr attr = new GtAttr("ddomain", new GtValue(al));
      getPanel().setAttr("ddomain.exisiting ddomain name", attr);
    }
  }

	/**
	 * Throws an Exception whose message names the first conflict found. Conflicts are a device
	 * name repeated in the table, a storage path repeated in the table, or a name or path already
	 * used by an existing Data Domain, AFTD or other device. The method returns normally when
	 * there is no conflict.
	 */
	public void areThereDuplicateDevices () throws Exception
	{
		TreeSet < String > devices = new TreeSet < String > ();
		TreeSet < String > paths   = new TreeSet < String > ();

		String dupDevMsg = I18N.JI18N ( 80488, "Device \"{0}\" is already defined" );
		String dupDevPerSUMsg = I18N.JI18N (87782, "Duplicate device name \"{0}\" for \"{1}\"");
		String dupDevPerNullSUMsg = I18N.JI18N (87783, "Duplicate device name \"{0}\"");
		String dupPathMsg = I18N.JI18N ( 80489, "Storage path \"{0}\" is already defined" );

		String host = HostSupport.getHostNameByAddress ( getServiceProvider(), getDDSystemName() );
		// A storage path is the path separator, the storage unit name, then the row's storage unit
		// value. The path check is applied only when isNW80 is false.
		String suPath = getPathSep() + storageUnitName;

		for ( int i = 0; i < currentDeviceList.size(); i++ )
		{
			GtAttrList row = currentDeviceList.valueAt ( i ).getAttrListValue();
			String devName = row.getValueListForAttr ( "device_name" ).getFirstValue().getStringValue();

			// First, check if there are other devices with the same name
			GtValueList storageUnitValue = row.getValueListForAttr ("storage unit");
			String storageUnit = null;
			if (storageUnitValue != null && !storageUnitValue.isEmpty()) {
				storageUnit = storageUnitValue.getFirstValue().getStringValue();
			}
			if ( devices.contains ( devName ) ) {
				if (storageUnit != null) {
					Object[] arguments = { devName, storageUnit };

					throw new Exception(GstMessageFormat.format(dupDevPerSUMsg, arguments));
				} else {
					Object[] arguments = { devName };

					throw new Exception(GstMessageFormat.format(dupDevPerNullSUMsg, arguments));
				}
			} else {
				devices.add ( devName );
			}

			// Rows without a storage unit value skip both the path check and the comparison
			// against existing Data Domain devices.
			if (storageUnit != null) {
				String fullPath = suPath + storageUnit;

				if ( paths.contains ( fullPath ) ) {

					if ( !isNW80 )
					{
						Object[] arguments = { storageUnit };

						throw new Exception ( GstMessageFormat.format ( dupPathMsg, arguments ) );
					}
				}
				else
				{
					paths.add ( fullPath );
				}

				// second, check if this is on the host we are adding to...
				for ( int j = 0; j < existingDDDevices.size(); j++ )
				{
					GtAttrList eal = existingDDDevices.valueAt ( j ).getAttrListValue();
					if ( devices.contains ( eal.getSingleValueForAttr ( "name" ).getStringValue() ) )
					{
						Object[] arguments =
							{ eal.getSingleValueForAttr ( "name" ).getStringValue() };

						throw new Exception ( GstMessageFormat.format ( dupDevMsg, arguments ) );
					}

					// compare paths
					if ( !isNW80 )
					{
						// Existing paths count as duplicates only when their host resolves to the
						// same name as the Data Domain system being configured.
						if ( HostSupport.hostNameCompare (
								HostSupport.getHostNameByAddress (
									getServiceProvider(), eal.getSingleValueForAttr ( "hostname" ).getStringValue() ), host ) )
						{
							if ( eal.getSingleValueForAttr ( "path" ).getStringValue().equals ( fullPath ) )
							{
								Object[] arguments = { storageUnit };

								throw new Exception ( GstMessageFormat.format ( dupPathMsg, arguments ) );
							}
						}
					}
				}
			}
		}

		// Existing AFTD and other devices are checked once, after the full set of new names is
		// known.
		for ( int i = 0; i < existingAFTDDevices.size(); i++ )
		{
			GtAttrList eal = existingAFTDDevices.valueAt ( i ).getAttrListValue();
			if ( devices.contains ( eal.getSingleValueForAttr ( "name" ).getStringValue() ) )
			{
				Object[] arguments = { eal.getSingleValueForAttr ( "name" ).getStringValue() };

				throw new Exception ( GstMessageFormat.format ( dupDevMsg, arguments ) );
			}
		}

		for ( int i = 0; i < existingOtherDevices.size(); i++ )
		{
			GtAttrList eal = existingOtherDevices.valueAt ( i ).getAttrListValue();
			if ( devices.contains ( eal.getSingleValueForAttr ( "name" ).getStringValue() ) )
			{
				Object[] arguments = { eal.getSingleValueForAttr ( "name" ).getStringValue() };

				throw new Exception ( GstMessageFormat.format ( dupDevMsg, arguments ) );
			}
		}
	}

	/**
	 * Builds the Data Domain browse tree on first use only. Later calls do nothing until
	 * loadedDataDomainTree is reset. If anything fails, the user chooses between manual
	 * configuration and going back to the host page.
	 */
	public void loadDataDomainTree ( GtActionEvent event ) throws Exception
	{
		boolean is_smt_supported = false;

	        if ( !loadedDataDomainTree )
		{
			try {
				// check if SMT is supported
				GtObjectList res;
				// The SMT probe runs first so that the failure dialog can still tailor its message
				// when a later call fails.
				res = callDDCLFunction(null, null, "ddsm/is_smt_supported");
				if (res != null) {
					GtValue val;
					GtAttrList al = ((GtObject)res.get(0)).getAttrList();
					val = al.getSingleValueForAttr("dd_smt_supported");
					if (val != null && val.getBooleanValue()) {
						is_smt_supported = true;
					}
				}

				wizard.disableWizardButton ( "new folder" );
				wizard.disableWizardButton ( "remove folder" );

				checkDataDomainHostname ( event );

				// checkDataDomainHostname may cancel the event. In that case the tree is not built
				// and is not marked loaded, so the next call tries again.
				if ( event.isCanceled() )
				{
					return;
				}

				GtAttrList al;
				GtAttr attr;

				al = new GtAttrList();
				String devName = getDDSystemName();

				al.addAttr ( new GtAttr ( "name", new GtValue ( devName ) ) );
				al.addAttr ( new GtAttr ( "object_type", new GtValue ( "ddr" ) ) );

				GtValueList vl = listDDCLDirectory();

				GtAttr children = new GtAttr ( "children", 9 );

				if ( vl != null )
				{
					children.addValueList ( vl );
					al.addAttr ( children );
				}

				attr = new GtAttr ( "device tree", new GtValue ( al ) );

				al = new GtAttrList();

				al.addAttr ( attr );

				GtAttr base = new GtAttr ( "ddomain", new GtValue ( al ) );

				// This flag is set only after every listing call has succeeded, so a failed load
				// will be retried.
				loadedDataDomainTree = true;

				getPanel().setAttr ( "ddomain.device tree", base );
			} catch (Exception e) {
				// Only GtException is turned into a user dialog. Any other exception is rethrown
				// unchanged.
				if (!(e instanceof GtException)) {
					throw (Exception)e;
				}
				GtException ex = (GtException)e;

				String[] questionDialogButtons = null;
				String msg = null;
				// An unsupported-warning offers only manual configuration. When SMT is supported,
				// only Cancel is offered. Any other failure offers both choices.
				if (ex.getSeverity() == GtException.GT_WARNING && ex.getReason() == GtException.GT_RC_UNSUPPORTED) {
					questionDialogButtons = new String[1];
					questionDialogButtons[0] = CONFIGURE_MANUALLY_BUTTON;
					msg = I18N.JI18N (80863,
							"Browsing a Data Domain system is not supported on this NetWorker Management Console\n" +
					"server platform. You must configure manually");
				} else if (is_smt_supported) {
					// Ask user to provide DDboost username when SMT is supported.
					questionDialogButtons = new String[1];
					questionDialogButtons[0] = GwtWizard.CANCEL_BUTTON;
					Object[] arguments = { ex.getMessage() };
					msg = GstMessageFormat.format(I18N.JI18N (138692,
							"{0}\nProvide the intended DDboost user name or use Secure Multi-Tenancy to specify the storage unit"), arguments);
				} else {
					questionDialogButtons = new String[2];
					questionDialogButtons[0] = CONFIGURE_MANUALLY_BUTTON;
					questionDialogButtons[1] = GwtWizard.CANCEL_BUTTON;
					Object[] arguments = { ex.getMessage() };
					msg = GstMessageFormat.format(I18N.JI18N (114547,
							"Unable to contact Data Domain system. Host could be unreachable, or\n\"{0}\"\n" +
					"Do you wish to configure devices manually?"), arguments);
				}

				// The title is "Question" only when there is more than one button to choose from.
				// Otherwise it is "Error".
				GwtDialog dialog = new GwtDialog(getServiceProvider(),
						(questionDialogButtons != null && questionDialogButtons.length > 1) ?
								I18N.JI18N (17170, "Question") : I18N.JI18N (2902, "Error"),
									true,
									msg,
									questionDialogButtons,
									questionDialogButtons,
									null,
									CONFIGURE_MANUALLY_BUTTON,
									null,
									(GtObject)GwtWizard.messageDialogMeta.clone(),
									null);

				dialog.show();

				if ( dialog.getResult().equals ( CONFIGURE_MANUALLY_BUTTON ) )
				{
					GtAttrList al = new GtAttrList();
					al.addAttr ( new GtAttr ( "select", new GtValue ( NetWorkerConstants.GTV_DDOMAIN_MANUAL)));
					getPanel().updateMeta ( new GtAttr ( "configuration type", new GtValue ( al ) ) );
					clearDevicesTable ( true );
					processManualPage ( event );
				}
				else
				{
					// Clears the default pool and re-runs the host page logic before cancelling
					// the event, so the wizard stays on the host page.
					currentDeviceList.defaultPoolName = null;
					processHostPage ( event );
					event.cancelEvent();
				}
			}
		}
	}

	/**
	 *	Add a folder (file system sub-folder)
	 */

	public void addFolder ( TreeGtAttrDisplay tree )
	{
		tree.addNewFolderAtSelection ( "New_Folder", "new folder", filesystem, true );
	}

	/**
	 *	Remove a folder (file system sub-folder)
	 */
	public void removeFolder ( TreeGtAttrDisplay tree )
	{
		Vector types = new Vector();

		types.addElement ( "new folder" );

		ArrayList<String> checked = tree.removeSelectedFolder ( types );

		if ( checked != null )
		{
			for ( int i = 0; i < checked.size(); i++ )
			{
				String path = checked.get ( i );
				// We need to strip off the pool's name so
				// that the path points to storage unit from below there

				int index = path.indexOf ( '/', 1 );

				path = path.substring ( index );

				// Now, let's alert the list model of what is to be removed

				if ( tree == browseDDTree )
					currentDeviceList.removeDevice ( "storage unit", path );
				else
					currentAFTDList.removeDevice ( "device_name", path );
				}

			if ( tree == browseDDTree )
				currentDeviceList.refreshTable ( null , "ddomain.device results", "device results", true );
			else
				updateAFTDBrowseValue();

		}
	}

	public void handleDevResultsTableSelect()
	{
		// Ignore string boolean changes or other changes caused by
		// our own changing of the table's data
		if ( updatingField )
		{
			return;
		}

		// While this is set, handleDeviceNameChanged ignores the field updates made below.
		selectingInTable = true;

		GtAttr attr = getPanel().getSelection ( "ddomain.device results" );

		if ( attr == null )
		{
			// Reset the fields

			getPanel().setAttr ( 	"ddomain.device device name",
						new GtAttr ( "device_name", 6 ) );
			getPanel().setAttr ( "ddomain.device storage unit", new GtAttr ( "storage unit", 6 ) );
		}
		else
		{
			GtAttrList al = attr.getValueList().valueAt ( 0 ).getAttrListValue().getSingleValueForAttr ( "device results" ).getAttrListValue();

			GtAttr name     = al.getAttr ( "device_name" ).makeCopy ();
			GtAttr stunit     = al.getAttr ( "storage unit" ).makeCopy ();

			name.setName ( "device device name" );
			stunit.setName ( "device storage unit" );

			al = new GtAttrList();

			al.addAttr ( name );
			al.addAttr ( stunit );

			GtAttr base = new GtAttr ( "ddomain", new GtValue ( al ) );

			getPanel().setAttr ( "ddomain.device device name", base );
			getPanel().setAttr ( "ddomain.device storage unit", base );
		}

		selectingInTable = false;
	}

	public void handleDeviceNameChanged()
	{
		// Ignore string boolean changes or other changes caused by
		// our own changing of the table's data
		if ( selectingInTable )
		{
			return;
		}

		// The previous value is restored, not set to false, so nested updates keep the outer
		// guard.
		boolean prevUpdatingField = updatingField;

		updatingField = true;

		GtAttr selection = getPanel().getSelection ( "ddomain.device results" );

		if (	( selection != null )
			&&
			( selection.getValueList() != null )
			&&
			( selection.getValueList().size() > 0 ) )
		{
			currentDeviceList.updateDeviceFromAttr ( ( ( GtAttrList ) selection.getValueList().valueAt ( 0 ).getAttrListValue() ).getValueListForAttr ( "device results" ), "ddomain.device device name", "device_name", true );

			currentDeviceList.refreshTable ( null, "ddomain.device results", "device results", true );
		}

		updatingField = prevUpdatingField;
	}

	/**
	 *	Copies the value of a panel field into the matching
	 * column of a table row. Unparsable session counts fall
	 * back to their defaults.
	 */
	private void updateRowData ( GtAttrList al, String propertyName, String attrName )
	{
		GtAttr attr = null;

		try
		{
			attr = getPanel().getAttr ( propertyName );
		}
		catch ( NumberFormatException nfe )
		{
			// Only the two session columns tolerate unparsable input. They fall back to 4 target
			// sessions and 32 max sessions. Any other column rethrows the error.
			if ( !attrName.equalsIgnoreCase ( "target sessions" ) && !attrName.equalsIgnoreCase ( "max sessions" ) )
			{
				throw nfe;
			}

			GtValueList vl = new GtValueList();
			GtAttr column1 = al.getAttr ( attrName );

			// When the column had no value list, an empty list is added and no default is set.
			if ( column1.getValueList() != null )
			{
				GtValue gtVal = null;

				if ( attrName.equalsIgnoreCase ( "target sessions" ) )
				{
					gtVal = new GtValue ( 4 );
				}
				else if ( attrName.equalsIgnoreCase ( "max sessions" ) )
				{
					gtVal = new GtValue ( 32 );
				}

				vl.addValue ( gtVal );
				column1.getValueList().clear();
			}

			column1.addValueList ( vl );

			return;
		}

		if ( attr == null )
		{
			return;
		}

		GtAttr column = al.getAttr ( attrName );
		GtValueList vl = ( ( GtAttr ) attr.getValueList().valueAt ( 0 ).getAttrListValue().elementAt ( 0 ) ).getValueList();

		if ( vl != null )
		{
			if ( column.getValueList() != null )
			{
				column.getValueList().clear();
			}

			column.addValueList ( vl );
		}
		else
		{
			// An empty panel value adds a fresh, empty attribute with the same name and type.
			al.addAttr ( new GtAttr ( column.getName(), column.getType() ) );
		}
	}

	public void handleDDSystemNameChanged()
	{
		// Clears the table only when the user has already moved past this page, because pages
		// built from the old system would be stale.
		if ( wizard.getFurthestPage() != wizard.getCurrentPage() )
		{
			clearDevicesTable ( true );
		}
	}

	public void processPickTypePage()
	{
		wizard.setNextButtonName ( GwtWizard.NEXT_BUTTON );
		wizard.enableWizardButton ( GwtWizard.NEXT_BUTTON );
	}

	public void processChecklistPage()
	{
		wizard.setNextButtonName ( GwtWizard.NEXT_BUTTON );
		wizard.enableWizardButton ( GwtWizard.NEXT_BUTTON );
	}

	/**
	 * Returns true only when SMT is both requested and supported by the Data Domain system. Fills
	 * the existing storage unit list, and resets it to empty when none exist.
	 */
	public boolean enableSMTStorageUnitPane (boolean configuredSMT) {
		boolean enable = false;
		boolean smt_supported = false;
		boolean gotexp  = false;
		boolean gotnone = false;

		if (configuredSMT) {
			try {
				// get existing storage units
				GtObjectList res;
				res = callDDCLFunction (null, null, "ddsm/is_smt_supported");
				if (res != null) {
					GtAttr attr;
					GtValue val;
					GtAttrList al;
					val = ((GtObject)res.get(0)).getAttrList().getSingleValueForAttr("dd_smt_supported");
					if (val != null && val.getBooleanValue()) {
						smt_supported = true;
						// get storage units
						res = callDDCLFunction (null, null, "ddsm/get_stunits");
						attr = new GtAttr("domain", 6);
						if (res != null && res.size() > 0) {
							GtValueList vl = (GtValueList)((GtObject)res.objectAt(0)).getAttrList().getValueListForAttr("dd_storage_units");
							if (vl != null && vl.size() > 0) {
								attr.addValueList(vl);
							} else {
								gotnone = true;
							}
						}

						al = new GtAttrList();
						al.add(attr);
						getPanel().updateMeta(new GtAttr ( "ddomain.SMT existing su", new GtValue ( al ) ) );
					}
				}
			} catch (Exception ex) {
				// A GtException whose message contains "5004" is treated as "no storage units".
				// SMT stays requested and the pane defaults to creating a new unit.
				if ( ex instanceof GtException && ( ( ( GtException ) ex ).getMessage().indexOf("5004") >= 0   ) ) {
					Debug.println ( 1, "GTM_DDSM_GET_STUNITS returns: " + ( ( GtException ) ex ).getMessage() );
					gotnone = true;
					gotexp = false;
					configuredSMT = true;
				} else {
					GwtDialog.exceptionDialog ( getServiceProvider(), ex );
					gotexp = true;

					// Other errors uncheck SMT only when support was never confirmed.
					if (!smt_supported) {
						unCheckConfiguringSMT();
						configuredSMT = false;
					}
				}
			}
		}

		// Reached when the probe returned null or false. A reported exception skips this message
		// so the user is not warned twice.
		if (configuredSMT && !smt_supported && !gotexp) {
			GwtDialog.messageDialog(getServiceProvider(), I18N.JI18N(112894, "SMT is not supported, cannot create SMT device on a system below DDOS 5.5"));
			unCheckConfiguringSMT();
			configuredSMT = false;
		}

		enable = configuredSMT && smt_supported;
		GtAttrList al = new GtAttrList();
		al.addAttr(new GtAttr("flags", new GtValue(enable ? "enabled" : "disabled")));
		getPanel().updateMeta(new GtAttr ( "SMT su pane", new GtValue(al) ) );

		if (gotnone) {
			// initialize "ddomain.SMT existing su" with an empty vector
			// so it does not hold the value from another attempt to configure SMT
			// when the user doesn't has a storage unit,
			// (must select SMT_CREATE_NEW_SU_BTN by default and can't switch)
			GtAttr attr = new GtAttr("domain", 6);
			al = new GtAttrList();
			al.add(attr);
			getPanel().updateMeta(new GtAttr ( "ddomain.SMT existing su", new GtValue ( al ) ) );

			// set SMT radio button to the create new storage unit choice
			al = new GtAttrList();
			al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_CREATE_NEW_SU_BTN)));
			getPanel().updateMeta(new GtAttr ( "SMT su pane", new GtValue(al) ) );
		}

		return enable;
	}

	/**
	 * Sets the Next button from the host, user and password fields and the SMT selections. Going
	 * Back always re-enables Next.
	 */
	public void processHostPage ( GtActionEvent e )
	{
		if ( e.getCommand().equals ( GwtWizard.BACK_BUTTON ) )
		{
			wizard.enableWizardButton ( GwtWizard.NEXT_BUTTON );

			return;
		}

		boolean disable;

		// changing the host, user name or password unchecks SMT
		if (isConfiguringSMT() &&
			(	(e.getCommand().equals("selectionChanged") && e.getName().equals("ddsysname radio")) ||
			(e.getCommand().equals("dataChanged") && (e.getName().equals("ddomain.new ddomain name") ||
				e.getName().equals("ddomain.ost username") ||
				e.getName().equals("ddomain.ost password"))))) {
			unCheckConfiguringSMT();
			return;
		}

		// Next stays disabled until the system name, user name and password are all present.
		disable = ( 	( getDDSystemName() == null ) ||
				( getPanel().getStringValueForAttrInPanel ( "ddomain.ost username", "ost username" ) == null ) ||
				( getPanel().getStringValueForAttrInPanel ( "ddomain.ost password", "ost password" ) == null ) );

		// if "SMT configured" is checked and we don't have a valid host, user name and password then show warning
		if (isConfiguringSMT() && disable) {
			GwtDialog.messageDialog(getServiceProvider(), I18N.JI18N(112895, "Please provide valid host name, user name and password"));
			unCheckConfiguringSMT();
			return;
		}

		// enable/disable SMT storage unit pane according to command and name
		if (!disable &&
		    e.getCommand().equals(NetWorkerConstants.GTV_CONFIGURED_SMT) &&
			    e.getName().equals("ddomain.SMT configured")) {
			if (enableSMTStorageUnitPane(isConfiguringSMT())) {
				disable = !isSMTStorageUnitPaneValid();
			} else {
				disable = false;
			}
		}

		if (!disable && e.getName().equals("SMT su pane")) {
			disable = !isSMTStorageUnitPaneValid();
		}

		// An empty new storage unit name blocks Next.
		if (!disable && e.getCommand().equals("dataChanged") && e.getName().equals("ddomain.SMT new su")) {
			disable = e.getData().toString().isEmpty();
		}

		wizard.setNextButtonName ( GwtWizard.NEXT_BUTTON );

		if ( disable )
		{
			wizard.disableWizardButton ( GwtWizard.NEXT_BUTTON );
			wizard.clearSidebar();
		}
		else
		{
			wizard.enableWizardButton ( GwtWizard.NEXT_BUTTON );

			// clearSidebar when isConfiguringSMT() changes
			if (e.getCommand().equals(NetWorkerConstants.GTV_CONFIGURED_SMT) &&
			    e.getName().equals("ddomain.SMT configured")) {
				wizard.clearSidebar();
			}
		}
	}

	// check if SMT storage unit pane is valid
	public boolean isSMTStorageUnitPaneValid() {
		if (!isConfiguringSMT()) {
			return true;
		}

		// With SMT checked, the pane is valid only once a storage unit has been chosen or entered.
		return getSMTConfiguredStorageUnit() != null;
	}

	// check if SMT is configured
	public boolean isConfiguringSMT() {
		GtAttr attr = getPanel().getAttr ("ddomain.SMT configured");
		if (attr == null) {
			return false;
		}
		// Assumes the attribute, once present, holds at least one value. A missing "SMT
		// configured" entry reads as false.
		GtValue val = attr.getValueList().getFirstValue().getAttrListValue().getSingleValueForAttr("SMT configured");
		return val != null ? val.getBooleanValue() : false;
	}

	public void unCheckConfiguringSMT() {
		// reset SMT configured to false
		GtAttr smtAttr = new GtAttr ("SMT configured", 5);
		smtAttr.addValue(new GtValue (false));

		GtAttrList al = new GtAttrList();
		al.addAttr(smtAttr);
		getPanel().setAttr ( "ddomain.SMT configured", smtAttr );

		// initialize "ddomain.SMT existing su" with empty vector
		// so it does not hold the value from another attempt to configure SMT
		// when the user unchecks SMT configured
		GtAttr attr = new GtAttr("domain", 6);
		al = new GtAttrList();
		al.add(attr);
		getPanel().updateMeta(new GtAttr ( "ddomain.SMT existing su", new GtValue ( al ) ) );

		// initialize the new storage unit field
		getPanel().setAttr ( "ddomain.SMT new su", new GtAttr ( "SMT new su", new GtValue("") ) );

		// disable the flags for storage unit listing pane
		al = new GtAttrList();
		al.addAttr(new GtAttr("flags", new GtValue("disabled")));
		getPanel().updateMeta(new GtAttr ( "SMT su pane", new GtValue(al) ) );
	}

	// check if the AVAMAR config page is invalid
	public boolean isAvamarConfigPageInvalid() {
		boolean disable = false;

		if ( ( getPanel().getStringValueForAttrInPanel ( "avamar.name", "name" ) == null ) ||
		     ( getPanel().getStringValueForAttrInPanel ( "avamar.remote user", "remote user" ) == null ) ||
		     ( getPanel().getStringValueForAttrInPanel ( "avamar.password", "password" ) == null ) )
		{
			disable = true;
		}

		return disable;
	}

	// process the AVAMAR config page
	public void processAvamarConfigPage(boolean clearSeqPages) {
		boolean disable = false;

		wizard.setNextButtonName ( GwtWizard.NEXT_BUTTON );

		disable = isAvamarConfigPageInvalid();

		if ( disable )
		{
			wizard.disableWizardButton ( GwtWizard.NEXT_BUTTON );

			// forget the pages after this one if data on the AVAMAR config page changed
			if (clearSeqPages && wizard.getFurthestPage() > wizard.getCurrentPage()) {
				wizard.setFurthestPage(wizard.getCurrentPage());
				setWizardPageMap();
			}
		}
		else
		{
			wizard.enableWizardButton ( GwtWizard.NEXT_BUTTON );
		}
	}

	public void showBrowsePage()
	{
		currentDeviceList.refreshTable ( null, "ddomain.device results", "device results", true );
	}

	public boolean isBrowsePageInvalid()
	{
		GtValueList vl = getPanel().getValueListForAttrInPanel ( "ddomain.device results", "device results" );

		// Invalid if the table is empty or any row lacks a device name. A null or empty name both
		// count.
		boolean disable = ( vl == null ) || vl.size() == 0;

		if ( !disable )
		{
			for ( int i = 0; i < vl.size(); i++ )
			{
				GtAttrList al = vl.valueAt ( i ).getAttrListValue();

				GtValue val = al.getSingleValueForAttr ( "device_name" );

				if ( ( val == null ) || val.getStringValue().equals ( "" ) )
				{
					disable = true;

					break;
				}
			}
		}

		return disable;
	}

   
   public void processBrowsePage(GtActionEvent e)
		throws Exception
   {
      if (currentDeviceList.defaultPoolName == null) {
	 currentDeviceList.getDefaults();
      }

      loadDataDomainTree(e);
      
      // Fibre Channel support is decided once, for NW 8.1 only, after the Data Domain tree has
      // loaded. It stays disabled unless the system passes isDDSystemV53.
      if (isNW81 && loadedDataDomainTree && !fcSupportChecked) {
	 if (isDDSystemV53(getDDSystemName())) {
	    disableFC = false;
	 } else {
	    disableFC = true;
	 }
	 fcSupportChecked = true;
      }
      
      // A canceled event leaves the Next button untouched.
      if (!e.isCanceled()) {
	 wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
	 if (isBrowsePageInvalid()) {
	    wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
	 } else {
	    wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
	 }
      }
   }

   public void showManualPage()
   {
      currentDeviceList.refreshTable(null, "ddomain.manual device results", "manual device results", true);
   }
   
   public boolean isManualPageInvalid()
   {
      GtValueList vl = getPanel().getValueListForAttrInPanel("ddomain.manual device results", "manual device results");
      // An empty or missing table keeps Next disabled. Any row without a device name or valid
      // storage unit path also disables it.
      boolean disable = vl == null || vl.size() == 0;
      
      if (!disable) {
	 for (int i = 0; i < vl.size(); i++) {
	    GtAttrList al = vl.valueAt(i).getAttrListValue();
	    
	    GtValue val = al.getSingleValueForAttr("device_name");
	    if (val == null || val.getStringValue().equals("")) {
	       disable = true;
	       break;
	    }
	    
	    val = al.getSingleValueForAttr("storage unit");
	    if (val == null || val.getStringValue().equals("")) {
	       disable = true;
	       break;
	    }

	    // The storage unit path is rejected when it is only the separator or only the storage unit
	    // itself, with or without a trailing separator. A device must name a folder below the
	    // storage unit. A missing leading separator is added first, so "unit" and "/unit" are
	    // judged alike.
	    String path = val.getStringValue();
	    if (path.equals(getPathSep())) {
	       disable = true;
	       break;
	    }

	    if (!path.startsWith(getPathSep())) {
	       path = getPathSep() + path;
	    }

	    if (path.equals(getPathSep() + storageUnitName) || 
		path.equals(getPathSep() + storageUnitName + getPathSep())) {
	       disable = true;
	       break;
	    }

	    if (!validateStoragePath(path)) {
	       disable = true;
	       break;
	    }

	 }
      }
      return disable;
   }


   public void processManualPage(GtActionEvent event)
   {
      // Defaults, the hostname check and the numbering run only on the first visit, while
      // defaultPoolName is still null. On later visits deviceID keeps counting from where
      // addManualDevice left it.
      if (currentDeviceList.defaultPoolName == null) {
	 checkDataDomainHostname(event);
	 // If the hostname check cancels the event, this returns before the defaults are loaded.
	 // defaultPoolName therefore stays null, and the whole setup is retried on the next visit.
	 if (event.isCanceled()) {
	    return;
	 }
	 currentDeviceList.getDefaults();

	 // Continue numbering after existing devices named <system>_<n>...
	 //
	 String devName = getDDSystemName();

	 deviceID = 1;
	 // deviceID ends up one past the highest numeric suffix among existing Data Domain devices
	 // named "<system>_<n>". With "dd1_2" and "dd1_7" present it becomes 8. Names whose suffix is
	 // not an integer, such as "dd1_a", are skipped by the empty catch.
	 for (int i = 0; i < existingDDDevices.size(); i++) {
	    GtAttrList al = existingDDDevices.valueAt(i).getAttrListValue();
	    String hostname = al.getSingleValueForAttr("name").getStringValue();
	    if (hostname.startsWith(devName) && hostname.length() > devName.length()
		&& hostname.charAt(devName.length()) == '_') {
	       String num = hostname.substring(devName.length()+1);
	       try {
		  int x = Integer.valueOf(num).intValue();
		  if (x >= deviceID) {
		     deviceID = x+1;
		  }
	       } catch(Exception e) { }
	    }
	 }
      }

      wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
      if (isManualPageInvalid()) {
	 wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
      } else {
	 wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
      }

      if (getPanel().getSelection("ddomain.manual device results") == null) {
	 wizard.disableWizardButton("remove device");
      } else {
	 wizard.enableWizardButton("remove device");
      }
   }

   public void addManualDevice()
   {
      String devName = getDDSystemName();

      GtAttrList al = new GtAttrList();
      // The post-increment uses the current deviceID for this name and moves the counter on, so
      // each added device gets a new suffix even if earlier ones were removed.
      al.addAttr(new GtAttr("device_name", new GtValue(devName + "_" + deviceID++)));
      al.addAttr(new GtAttr("object_type", new GtValue("new folder")));
      al.addAttr(new GtAttr("storage unit", 6));

      // Add to currentDeviceList...
      //
      al = currentDeviceList.addDevice(al);
      currentDeviceList.refreshTable(al, "ddomain.manual device results", "manual device results", true);
   }

   public void removeManualDevice()
   {
      GtAttr selection = getPanel().getSelection("ddomain.manual device results");
      if (selection == null || selection.getValueList() == null || 
	  selection.getValueList().size() ==0 ) {
	 return;
      }
      GtAttrList al = selection.getValueList().valueAt(0).getAttrListValue().
	 getSingleValueForAttr("manual device results").getAttrListValue();

      // Remove above from currentDeviceList too...
      //
      al = currentDeviceList.removeDevice(al, true);
      currentDeviceList.refreshTable(al, "ddomain.manual device results", "manual device results", true);
      
      // The devices table is cleared only when the user has already been past this page and the
      // last device was removed.
      if (wizard.getFurthestPage() != wizard.getCurrentPage() && currentDeviceList.size() == 0) {
	 clearDevicesTable(false);
      }
   }

   public void selectManualDeviceTable()
   {
      // Changes made while handleManualDeviceChanged is writing fields must not reload the edit
      // fields from the table selection.
      if (updatingField) {
	 return;
      }
      
      // selectingInTable stops handleManualDeviceChanged from writing the fields filled here back
      // into the device list.
      selectingInTable = true;
      GtAttr attr = getPanel().getSelection("ddomain.manual device results");

      if (attr == null) {
	 getPanel().setAttr("ddomain.manual device name", new GtAttr("manual device name", 6));
	 getPanel().setAttr("ddomain.manual storage unit", new GtAttr("manual storage unit", 6));
	 wizard.disableWizardButton("remove device");
      } else {
	 GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue().
	    getSingleValueForAttr("manual device results").getAttrListValue();
	 GtAttr name = al.getAttr("device_name").makeCopy();
	 GtAttr stunit = al.getAttr("storage unit").makeCopy();
	 
	 name.setName("manual device name");
	 stunit.setName("manual storage unit");
	 
	 al = new GtAttrList();
	 al.addAttr(name);
	 al.addAttr(stunit);
	 
	 // Both edit fields are set from one "ddomain" attribute list holding both renamed copies. The
	 // copies keep the table row's attributes untouched while the fields are edited.
	 GtAttr base = new GtAttr("ddomain", new GtValue(al));
	 
	 getPanel().setAttr("ddomain.manual device name", base);
	 getPanel().setAttr("ddomain.manual storage unit", base);
	 wizard.enableWizardButton("remove device");
      }
      selectingInTable = false;
   }

   public void handleManualDeviceChanged(GtActionEvent e)
   throws Exception
   {            
      if (selectingInTable) {
	 return;
      }
      // The previous flag is restored rather than cleared, so a nested call leaves updatingField
      // set for its caller.
      boolean prevUpdatingField = updatingField;
      updatingField = true;
      GtAttr selection = getPanel().getSelection("ddomain.manual device results");
      if (null==selection || null==selection.getValueList() || 0==selection.getValueList().size()){
         updatingField = prevUpdatingField;
	 return;
      }
      GtValue value = selection.getValueList().valueAt(0);
      GtValueList devList = value.getAttrListValue().getValueListForAttr("manual device results");

      if (e.getName().equals("ddomain.manual device name")) {
	 currentDeviceList.updateDeviceFromAttr(devList, "ddomain.manual device name", "device_name", true);
      }

      if (e.getName().equals("ddomain.manual storage unit")) {
	 currentDeviceList.updateDeviceFromAttr(devList, "ddomain.manual storage unit", "storage unit", true);
      }	    

      // Cook up a new list from currentDeviceList to refresh
      //
      currentDeviceList.refreshTable(null, "ddomain.manual device results", "manual device results", true);
      updatingField = prevUpdatingField;
   }
   	
   /** Get the list of backup pools from the selected NetWorker server.
    * @return a list of GtObject containing the attribute lists of the pools,
    * or null if the query failed.
    */
   public GtObjectList getPoolList() 
   {
      GtObjectList res = null;
      
      try {
	 NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
	 
	 GtAttrList query = new GtAttrList();
	 GtAttrList showList = new GtAttrList();
	 showList.addAttr(new GtAttr("name", new GtValue("string")));
	 showList.addAttr(new GtAttr("pool type", new GtValue("string")));
	 showList.addAttr(new GtAttr("save sets", new GtValue("string")));
	 showList.addAttr(new GtAttr("devices", new GtValue("string")));
	 showList.addAttr(new GtAttr("media type required", new GtValue("string")));
	 showList.addAttr(new GtAttr("enabled", new GtValue("string")));
	 
	 //
	 // Only query backup pool types.
	 //
	 
	 GtAttr attr = null;
	 // A multi-valued query attribute matches pools of either type, so only Backup and Backup
	 // Clone pools are returned.
	 attr = new GtAttr("pool type", 6);
	 attr.addValue(new GtValue("Backup"));
	 attr.addValue(new GtValue("Backup Clone"));
	 query.addAttr(attr);
	 
	 res = node.performRapQuery("NSR pool", query, "networker/query_resources", showList);
      } 
      catch (Exception e){
	 GwtDialog.exceptionDialog(getServiceProvider(), e);
      }
      return res;
   }
   

   public GtAttrList getPool(String poolName)
   {
      for (int i = 0; i < pools.size(); i++) {
	 GtAttrList al = pools.objectAt(i).getAttrList();
	 // Matching is by exact name, and the first match wins. This needs pools to be loaded and
	 // every pool to carry a "name" value.
	 if (al.getSingleValueForAttr("name").getStringValue().equals(poolName)) {
	    return al;
	 }
      }
      return null;
   }

   
   /** Return the names of the storage nodes of the selected NetWorker server.
    */
   public GtValueList getStorageNodeList()
   {
      GtObjectList res = null;
      GtValueList sn = new GtValueList();
      
      try {
	 NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
	 GtObject obj;
	 GtValue name;
	 
	 GtAttrList showList = new GtAttrList();
	 showList.addAttr(new GtAttr("name", new GtValue("string")));
	 
	 if (NetWorkerUtil.isNW82(getServiceProvider())) {
	    showList.addAttr(new GtAttr("dedicated storage node", new GtValue("string")));
	 }
	 
	 res = node.performRapQuery("NSR Storage Node", null, "networker/query_resources", showList);
	 
	 // performRapQuery returning null would throw here. The dialog is then shown, and the names
	 // gathered so far are still returned.
	 for (int i = 0; i < res.size(); i++) {
	    obj = res.objectAt(i);
	    name = obj.getAttrList().getSingleValueForAttr("name");
	    sn.addValue(name);
	    
	    if (NetWorkerUtil.isNW82(getServiceProvider())) {
	       storeDedicatedStorageNode(obj.getAttrList(), false);
	    }
	 }
      } 
      catch(Exception ex){
	 GwtDialog.exceptionDialog(getServiceProvider(), ex);
      }
      return sn;
   }
   
	

   /** store the lists of devices currently associated with the selected NetWorker server.
    */
   public void getExistingDeviceList()
   {
      GtObjectList res = null;
      // The three lists are replaced before the query, so a failed query leaves them empty rather
      // than null or stale.
      existingDDDevices = new GtValueList();
      existingAFTDDevices = new GtValueList();
      existingOtherDevices = new GtValueList();

      try {
	 NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
	 GtObject obj;

	 GtAttrList showList = new GtAttrList();
	 GtAttrList query = new GtAttrList();
	 showList.addAttr(new GtAttr("name", new GtValue("string")));
	 showList.addAttr(new GtAttr("device access information", new GtValue("string")));
	 showList.addAttr(new GtAttr("media type", new GtValue("string")));
	 showList.addAttr(new GtAttr("volume name", new GtValue("string")));
	 showList.addAttr(new GtAttr("volume pool", new GtValue("string")));
	 showList.addAttr(new GtAttr("long volume id", new GtValue("string")));

	 // The dedicated storage node flag is read from the device resource only before NW 8.2. From
	 // 8.2 it comes from the storage node resource in getStorageNodeList, so only one of the two
	 // queries ever fills dedicatedStorageNodes.
	 if (!NetWorkerUtil.isNW82(getServiceProvider())){
	    showList.addAttr(new GtAttr("dedicated storage node", new GtValue("string")));
	 }
	 showList.addAttr(new GtAttr("path id", new GtValue("string")));
	 showList.addAttr(new GtAttr("datazone id", new GtValue("string")));

	 res = node.performRapQuery("NSR device", query, "networker/query_resources", showList);

	 for (int i = 0; i < res.size(); i++) {
	    obj = res.objectAt(i);

	    // Devices are sorted by "media type": "Data Domain" rows go to existingDDDevices,
	    // "adv_file" rows to existingAFTDDevices, and everything else to existingOtherDevices.
	    String type = obj.getAttrList().getSingleValueForAttr("media type").getStringValue();
	    GtAttrList al = obj.getAttrList();

	    // special case DataDomain devices because we want to
	    // lift the hostname and device pathname from the access string.
	    //
	    if (type.equals("Data Domain")) {
	       String accessInfo = obj.getAttrList().getSingleValueForAttr("device access information").getStringValue();
				
	       // The access string is split at its first ':' into hostname and path, so
	       // "ddhost:/unit/dev1" gives hostname "ddhost" and path "/unit/dev1". A value without
	       // ':' is taken whole, as hostname and as path.
	       int index = accessInfo.indexOf(":");
	       al.addAttr(new GtAttr("hostname", new GtValue(accessInfo.substring(0, index < 0 ? accessInfo.length() : index))));
	       al.addAttr(new GtAttr("path", new GtValue(accessInfo.substring(index+1))));
	       existingDDDevices.addValue(new GtValue(al));
	    } else if (type.equals("adv_file")) {
	       existingAFTDDevices.addValue(new GtValue(al));
	    } else {
	       existingOtherDevices.addValue(new GtValue(al));
	    }
	    
	    if (!NetWorkerUtil.isNW82(getServiceProvider())){
	        storeDedicatedStorageNode(obj.getAttrList(), true);
	    }
	 }
      } 
      catch(Exception ex){
	 GwtDialog.exceptionDialog(getServiceProvider(), ex);
      }
   }
   
   /**
    *  Private helper method that adds the storage node of the given resource to the
    *  set of dedicated storage nodes. With checkPrefix the storage node name is taken
    *  from an "rd=<node>:" device name.
    */
   private void storeDedicatedStorageNode(GtAttrList attrList, boolean checkPrefix) {
       String name;
       
       name = attrList.getSingleValueForAttr("name").getStringValue();
       GtValue val = attrList.getSingleValueForAttr("dedicated storage node");
       
       // Only check for dedicated storage nodes, and make sure all the values are not null
       if(name == null || val == null || !val.getStringValue().equals("Yes")) {
           return;
       }
       
       if(checkPrefix) {
           // A device name such as "rd=sn1:/dev/x" yields storage node "sn1". Names without the
           // "rd=" prefix or without a ':' are ignored. So is an empty node as in "rd=:x".
           if(name.startsWith("rd=")) {
               int index = name.indexOf(":");
               
               // indexOf(":") searches the whole name, so index is always at least 3 when the
               // prefix is present, and substring(3,index) cannot start past its end.
               if(index > 0) {
                   name = name.substring(3, index);
                   if(!name.isEmpty()) {
                       dedicatedStorageNodes.add(name);
                    }
                }
           }
       }
       else {
           dedicatedStorageNodes.add(name);
       }
   }

   /** Wizard action that sets the dedicated storage node flag of a storage node resource. */
   public class ModifyStorageNodeAction extends RemoteAgentWizardInteractionApi.WizardAction {
      private boolean newValueofIsDedicated;
      private String name;
      private GtAttr resIdAttr;

      public ModifyStorageNodeAction(String name, boolean newValueofIsDedicated) {
	 this.name = name;
	 this.newValueofIsDedicated = newValueofIsDedicated;
      }

      @Override
      public String getReviewContents() {
	 StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
	 addReviewItem(results, I18N.JI18N(16832, "Storage Node Name"), name);
	 addReviewItem(results, I18N.JI18N(81369, "Dedicated Storage Node"), newValueofIsDedicated ? "Yes" : "No");
	 results.append("</table>");
	 return results.toString();
      }

      @Override
      public String getName() {
	 return "Modifying Storage Node Resource, Dedicated Storage Node";
      }

      @Override
      public String getActionTitle() {
	 return I18N.JI18N(107582, "Modifying Storage Node Resource, Dedicated Storage Node");
      }

      @Override
      public int getPriority() {
	 return 600;
      }

      @Override
      public String invokeAction() throws Exception {
	 GtAttrList queryAttributes = new GtAttrList();
	 queryAttributes.addAttr(new GtAttr("name", new GtValue(name)));
	 GtAttrList showList = new GtAttrList();
	 showList.addAttr(new GtAttr("resource identifier", new GtValue("string")));
	 showList.addAttr(new GtAttr("name", new GtValue("string")));
	 NetWorkerResourceNode node = (NetWorkerResourceNode) DevicesNWNewDeviceWizardAction.this.getSelection();
	 GtObjectList res = node.performRapQuery("NSR Storage Node", queryAttributes, "networker/query_resources",
		 showList);
	 // If no storage node of that name exists, resIdAttr stays null and nothing is sent. undo
	 // still sends an update carrying that null resource identifier.
	 if (res != null && res.size() > 0) {
	    resIdAttr = ((GtObject) res.get(0)).getAttrList().getAttr("resource identifier");
	    updateAttribute(newValueofIsDedicated);
	    return I18N.JI18N(107583, "Successfully modified Storage Node Resource, Dedicated Storage Node");
	 }
	 return I18N.JI18N(107584, "No change made to Storage Node Resource, Dedicated Storage Node");
      }

      @Override
      public String undo() throws Exception {
	 // Undo writes the opposite of the requested value, not the value read before invokeAction.
	 // When the flag already held the requested value, undo flips it.
	 updateAttribute(!newValueofIsDedicated);
	 return I18N.JI18N(107585, "Successfully rolled back saving Storage Node Resource, Dedicated Storage Node");
      }

      private void updateAttribute(boolean isDedicated) throws Exception {
	 NetWorkerResourceNode node = (NetWorkerResourceNode) DevicesNWNewDeviceWizardAction.this.getSelection();
	 GtObject updateObject = new GtObject();
	 updateObject.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
	 updateObject.addAttr(new GtAttr("type", new GtValue("NSR Storage Node")));
	 updateObject.addAttr(resIdAttr);
	 updateObject.addAttr(new GtAttr("dedicated storage node", new GtValue(isDedicated ? "Yes" : "No")));
	 DevicesNWNewDeviceWizardAction.this.getServiceProvider()
	    .sendMessage("networker/update_resource", updateObject);
      }
   }

   /** Wizard action that sets the SNMP community string of a Data Domain resource. */
   public class ModifyDataDomainAction extends RemoteAgentWizardInteractionApi.WizardAction {
      String ddr;
      String new_community_string;
      String communitystr_ddr = null;
      boolean communitystr_updated = false;
      GtAttr resid = null;

      public ModifyDataDomainAction(String ddr, String new_community_string) {
	 this.ddr = ddr;
	 this.new_community_string = new_community_string;
      }

      @Override
      public String getName() {
	 return "Modifying Data Domain Resource, SNMP Community String";
      }

      @Override
      public String getActionTitle() {
	 return I18N.JI18N(97158, "Modifying Data Domain Resource, SNMP Community String");
      }

      @Override
      public int getPriority() {
	 return 150;
      }

      @Override
      public String getReviewContents() {
	 StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
	 addReviewItem(results, I18N.JI18N(76975, "SNMP Community String"), new_community_string);
	 results.append("</table>");
	 return results.toString();
      }

      @Override
      public String invokeAction() throws Exception {
	 GtObjectList res = null;
	 GtAttrList query = new GtAttrList();
	 NetWorkerResourceNode node = (NetWorkerResourceNode) DevicesNWNewDeviceWizardAction.this.getSelection();
	 query.addAttr(new GtAttr("type", new GtValue("NSR Data Domain")));
	 query.addAttr(new GtAttr("name", new GtValue(ddr)));
	 GtAttrList showList = new GtAttrList();
	 showList.addAttr(new GtAttr("SNMP community string", new GtValue("string")));
	 res = node.performRapQuery("NSR Data Domain", query, "networker/query_resources", showList);
	 if (res != null && res.size() > 0) {
	    GtAttrList als = res.objectAt(0).getAttrList();
	    GtAttr attr = null;
	    if ((attr = als.findAttr("SNMP community string")) != null && attr.getValueList() != null) {
	       communitystr_ddr = als.getSingleValueForAttr("SNMP community string").getStringValue();
	    }
	    // The update is sent only when the server has no community string or a different one. In
	    // both cases the action counts as done, so undo will later restore communitystr_ddr.
	    if (communitystr_ddr == null
		|| communitystr_ddr != null && !communitystr_ddr.equals(new_community_string)) {
	       GtObject updateObj = new GtObject();
	       updateObj.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
	       updateObj.addAttr(new GtAttr("type", new GtValue("NSR Data Domain")));
	       resid = als.getAttr("resource identifier");
	       updateObj.addAttr(resid);
	       updateObj.addAttr(new GtAttr("SNMP community string", new GtValue(new_community_string)));
	       DevicesNWNewDeviceWizardAction.this.getServiceProvider()
		  .sendMessage("networker/update_resource", updateObj);
	    }
	    communitystr_updated = true;
	    return I18N.JI18N(97159, "Successfully modified Data Domain Resource, SNMP community String");
	 }
	 return I18N.JI18N(97160, "No change made to Data Domain Resource, SNMP community String");
      }

      @Override
      public String undo() throws Exception {
	 NetWorkerResourceNode node = (NetWorkerResourceNode) DevicesNWNewDeviceWizardAction.this.getSelection();
	 // Undo does nothing unless invokeAction found the resource and recorded its resource
	 // identifier.
	 if (communitystr_updated && resid != null && node != null) {
	    GtObject updateObj = new GtObject();
	    updateObj.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
	    updateObj.addAttr(new GtAttr("type", new GtValue("NSR Data Domain")));
	    updateObj.addAttr(resid);
	    // restore the previous community string
	    if (communitystr_ddr != null) {
	       updateObj.addAttr(new GtAttr("SNMP community string", new GtValue(communitystr_ddr)));
	    } else {
	       // With no previous community string, undo writes an empty string instead of leaving the
	       // new value in place.
	       updateObj.addAttr(new GtAttr("SNMP community string", new GtValue("")));
	    }
	    DevicesNWNewDeviceWizardAction.this.getServiceProvider()
	       .sendMessage("networker/update_resource", updateObj);
	    return I18N.JI18N(97161, "Successfully rolled back saving Data Domain Resource, SNMP community String");
	 }
	 return I18N.JI18N(97162, "No need to rolled back saving Data Domain Resource, SNMP community String");
      }
   }

   /** Give pools without a required media type the media type of the
    * Data Domain or adv_file volumes they already hold.
    */
   public void patchPoolMediaType()
   {
      NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
      GtObjectList ddVolumes = MediaNWVolumeNode.getVolumes(node, node.getServer(), "disk", "Data Domain");
      GtObjectList aftdVolumes = MediaNWVolumeNode.getVolumes(node, node.getServer(), "disk", "adv_file");
      HashMap<String, GtAttrList> availablePools = new HashMap<>();
      for (int i = 0; i < pools.size(); i++) {
	 GtAttrList al = pools.objectAt(i).getAttrList();
	 GtValue val = al.getSingleValueForAttr("media type required");
	 // Only pools without "media type required" are candidates. A pool that already has one is
	 // never overwritten.
	 if (val == null) {
	    availablePools.put(al.getSingleValueForAttr("name").getStringValue(), al);
	 }
      }
      // Data Domain volumes are applied first. A pool holding both kinds of volume therefore gets
      // "Data Domain", because a patched pool is removed from availablePools.
      patchPoolsForVolumeList(ddVolumes, availablePools, "Data Domain");
      patchPoolsForVolumeList(aftdVolumes, availablePools, "adv_file");
   }

   private void patchPoolsForVolumeList(GtObjectList volumes, HashMap<String, GtAttrList> availablePools,
	 String mediaType)
   {
      for (int i = 0; i < volumes.size(); i++) {
	 GtAttrList al = volumes.objectAt(i).getAttrList();
	 GtValue val = al.getSingleValueForAttr("volume_pool");
	 if (val != null) {
	    String poolName = val.getStringValue();
	    GtAttrList pal = availablePools.get(poolName);
	    if (pal != null) {
	       // This changes the attribute list held in pools itself, so later getPool calls see the
	       // patched media type.
	       pal.addAttr(new GtAttr("media type required", new GtValue(mediaType)));
	       // each pool is patched only once
	       availablePools.remove(poolName);
	    }
	 }
      }
   }



    public void setNewDefaultPoolName(GtAttr selection, boolean dataDomain) {
        if(!dataDomain) {
            //aftd - currently there is no new pool in this case
            return;
        }

        boolean isBackup;
        String natt = "backup or clone";

        String attrName = "ddomain";
        // Only the exact string "Backup" counts as backup; any other value, including "Backup
        // Clone", is treated as clone.
        isBackup = getPanel().getStringValueForAttrInPanel(attrName + "." + natt, natt).equals("Backup");
        natt = "use new pool";
        String curNewPool = getPanel().getStringValueForAttrInPanel(attrName + "." + natt, natt);
        // This lookup into the selection is discarded by the next assignment, but it still fails
        // if the selection has no "device pools" entry.
        GtAttrList al = ((GtValue)selection.getValueList().getFirstValue().getAttrListValue()
                      .getValueListForAttr("device pools").get(0)).getAttrListValue();
        String poolNameDefault = currentDeviceList.defaultPoolName;
        String clonePoolNameDefault = currentDeviceList.defaultClonePoolName;

        al = new GtAttrList();

        // Swaps the suggested new pool name only while it still equals the other type's default,
        // so a name the user typed is kept.
        if(isBackup) {
            if(curNewPool != null && clonePoolNameDefault != null && curNewPool.equals(clonePoolNameDefault)) {
                al.addAttr(new GtAttr(natt, new GtValue(poolNameDefault)));
                GtAttr attr = new GtAttr(attrName, new GtValue(al));
                getPanel().setAttr(attrName + "." + natt, attr);
            }
        } else {
            if(curNewPool != null && poolNameDefault != null && curNewPool.equals(poolNameDefault)) {
                al.addAttr(new GtAttr(natt, new GtValue(clonePoolNameDefault)));
                GtAttr attr = new GtAttr(attrName, new GtValue(al));
                getPanel().setAttr(attrName + "." + natt, attr);
            }
        }
    }

    public void setExistingPoolDomain(boolean dataDomain) {
        if(!dataDomain) {
            //aftd - check if pool creation desired
            GtValue val = getPanel().getValueForAttrInPanel("aftd.pools label", "pools label");
            if(val == null || !val.getBooleanValue()) {
                return;
            }
        }

        boolean isBackup;
        String attrName = "aftd";
        String natt = "backup or clone";

        if(dataDomain) {
            attrName = "ddomain";
        }

        isBackup = getPanel().getStringValueForAttrInPanel(attrName + "." + natt, natt).equals("Backup");

        // The choice list is rebuilt on every call, so pools from the previous backup or clone
        // setting do not stay listed.
        GtAttr domain = new GtAttr("domain", 6);

        for(int i=0; i<pools.size(); i++) {

            GtObject obj = pools.objectAt(i);
            boolean backupPool = obj.getAttrList().getSingleValueForAttr("pool type").getStringValue().equals("Backup");
            GtValue val = obj.getAttrList().getSingleValueForAttr("media type required");
            // A pool that requires no media type is offered for both device kinds.
            if((dataDomain && (val == null || val.getStringValue().equals("Data Domain"))) ||
               (!dataDomain && (val == null || val.getStringValue().equals("adv_file")))) {

                String name = obj.getAttrList().getSingleValueForAttr("name").getStringValue();

                // Only pools whose type matches the chosen backup or clone setting are listed.
                if((isBackup && backupPool) || (!isBackup && !backupPool)) {
                    // the "Default" and "Default Clone" pools are left out of the data domain choices
                    if(dataDomain && (name.equals("Default") || name.equals("Default Clone"))) {
                        continue;
                    }

                    domain.addValue(new GtValue(name));
                }
            }
        }

        if(dataDomain) {
            // Assumes the pool choice metadata has already been loaded and holds at least one
            // value.
            poolChoiceMeta.getValueList().valueAt(0).getAttrListValue().addAttr(domain);
            getPanel().updateMeta(poolChoiceMeta);
        } else {
            aftdPoolChoiceMeta.getValueList().valueAt(0).getAttrListValue().addAttr(domain);
            getPanel().updateMeta(aftdPoolChoiceMeta);
        }
    }


    public void showPoolsPage() {
        currentDeviceList.refreshTable(null, "ddomain.device pools", "device pools", true);
    }




    public void selectPoolTable(boolean dataDomain) {

        // Ignores selection events that come from this class's own row updates.
        if(updatingField) {
            return;
        }

        if(dataDomain && !getPanel().getValueForAttrInPanel("ddomain.use pools", "use pools").getBooleanValue()) {
            return;
        }

        // selectingInTable stops handlePoolDataChanged from writing the form values set below back
        // into the table.
        selectingInTable = true;

        GtAttr tableAttr = getPanel().getSelection(dataDomain ? "ddomain.device pools" : "aftd.aftd pools table");
        boolean useExisting = false;
        boolean isBackup = true;
        boolean label = false; // defaults to false for datadomain
        String poolTypeStr = "Backup";
        GtValue val;
        GtValue poolName = null;

        // With no selection the form falls back to a new Backup pool with no name and labeling
        // off.
        if(tableAttr!= null && tableAttr.getValueList() != null) {
            GtAttrList poolValues = tableAttr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr(dataDomain ? "device pools" : "aftd pools table").getAttrListValue();

            val = poolValues.getSingleValueForAttr("pool_type");
            if(val != null && val.getStringValue().equals("Backup Clone")) {
                poolTypeStr = "Backup Clone";
                isBackup = false;
            }

            val = poolValues.getSingleValueForAttr("new pool");
            // A missing "new pool" value means a new pool; only an explicit false selects an
            // existing one.
            if(val != null && !val.getBooleanValue()) {
                useExisting = true;
            }

            val = poolValues.getSingleValueForAttr("pools label");
            if(val != null && val.getBooleanValue()) {
                label = true;
            }

            poolName = poolValues.getSingleValueForAttr("pool_name");
        }

        GtAttr attr;
        GtAttrList al = new GtAttrList();

        al.addAttr(new GtAttr("backup or clone", new GtValue(poolTypeStr)));
        al.addAttr(new GtAttr("pools label", new GtValue(label)));
        if(useExisting) {
            if(poolName == null) {
                al.addAttr(new GtAttr("use existing pool", 6));
            } else {
                al.addAttr(new GtAttr("use existing pool", poolName));
            }
        } else {
            if(poolName == null) {
                al.addAttr(new GtAttr("use new pool", 6));
            } else {
                al.addAttr(new GtAttr("use new pool", poolName));
            }
        }

        attr = new GtAttr(dataDomain ? "ddomain" : "aftd", new GtValue(al));
        // The same combined attribute holds every field, so each setAttr call picks its own field
        // out of it by path.
        getPanel().setAttr(dataDomain ? "ddomain.backup or clone" : "aftd.backup or clone", attr);
        getPanel().setAttr(dataDomain ? "ddomain.pools label" : "aftd.pools label", attr);

       if(dataDomain) {
            GtAttrList ual = new GtAttrList();
            ual.addAttr(new GtAttr("select", new GtValue(useExisting ? NetWorkerConstants.GTA_USE_EXISTING_POOL_STR : NetWorkerConstants.GTA_USE_NEW_POOL_STR)));
            getPanel().updateMeta(new GtAttr("pools radio", new GtValue(ual)));

            // The domain must be refilled for the row's pool type before the existing pool name is
            // set, or the name may not be among the choices.
            setExistingPoolDomain(dataDomain);

            getPanel().setAttr(useExisting ? "ddomain.use existing pool" : "ddomain.use new pool", attr);

        } else {
            setExistingPoolDomain(false);
            getPanel().setAttr("aftd.use existing pool", attr);
        }

        selectingInTable = false;
    }


    public boolean isPoolsPageInvalid() {
        boolean inval = false;

        GtValue val = getPanel().getValueForAttrInPanel("ddomain.use pools", "use pools");
        // The page is valid when pools are turned off; otherwise every row needs a pool name
        // before Next is enabled.
        if(val != null && val.getBooleanValue()) {

            GtValueList vl = getPanel().getValueListForAttrInPanel("ddomain.device pools", "device pools");
            if(vl != null) {
                Iterator iterator = vl.iterator();
                while(iterator.hasNext()) {
                    val = (GtValue)iterator.next();
                    val = val.getAttrListValue().getSingleValueForAttr("pool_name");
                    if(val == null) {
                        inval = true;
                        break;
                    }
                }
            }
        }
        return inval;
    }

    public void processPoolsPage() {
        // The button label is reset on every check because other pages may rename it.
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        if(isPoolsPageInvalid()) {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
        } else {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
       }
    }

    public void handlePoolDataChanged(DeviceDataModel model, String changedAttribute) {
        // The data domain table is told apart from the AFTD table by identity with
        // currentDeviceList, not by a type or a flag.
        boolean dataDomain = model == currentDeviceList;


        // Re-entrancy guard: setAttr and updateMeta calls made below and by the table-selection
        // handlers fire this listener again, so nested notifications are dropped while either flag
        // is set.
        if (updatingField || selectingInTable) {
            return;
        }


        // The previous flag value is saved and restored instead of being forced to false, so a
        // caller that already holds the guard keeps it after this returns.
        boolean prevUpdatingField = updatingField;
        updatingField = true;

        GtAttr selection = getPanel().getSelection(dataDomain ? "ddomain.device pools" : "aftd.aftd pools table");
        if(selection == null || selection.getValueList() == null || selection.getValueList().size() == 0) {
            // Each early return must restore the flag, otherwise every later pool change would be
            // ignored.
            updatingField = prevUpdatingField;
            return; // happens quite a bit
        }

        // changed backup or clone ?
        if(changedAttribute.equals("backup or clone")) {
            // selectingInTable is raised while the pool name and domain are rewritten, so the
            // setAttr calls inside do not come back here as new edits.
            selectingInTable = true;
            setNewDefaultPoolName(selection, dataDomain);
            setExistingPoolDomain(dataDomain);
            selectingInTable = false;
        }

        boolean aftdWillLabel = true;

        if(!dataDomain && changedAttribute.equals("pools label")) {
            GtValue val = getPanel().getValueForAttrInPanel("aftd.pools label", "pools label");
            if(val == null || !val.getBooleanValue()) {
                aftdWillLabel = false;
            }
        }

        boolean useExisting = true;
        if(dataDomain) {
            useExisting = getPanel().isRadioSelectedInPanel("pools radio", NetWorkerConstants.GTA_USE_EXISTING_POOL_STR);
        }
        String natt =  useExisting ? "use existing pool" : "use new pool";

        // AFTD rows have no new-pool choice, so useExisting stays true for them and only the data
        // domain path can read "ddomain.use new pool".
        String pStr = getPanel().getStringValueForAttrInPanel((useExisting ? (dataDomain ? "ddomain.use existing pool" :
                                                    "aftd.use existing pool") : "ddomain.use new pool"), natt);

        // An empty pool_name attribute is built when the field is blank, so writing it into a row
        // clears the row's pool name.
        GtAttr pName = new GtAttr("pool_name", 6);
        if(pStr != null) {
            pName.addValue(new GtValue(pStr));
        }

        GtValueList vlSelection = selection.getValueList().valueAt(0).getAttrListValue()
                .getValueListForAttr(dataDomain ? "device pools" : "aftd pools table");
        int i;

        // now need to find the device and fix it
        for(i=0; i<vlSelection.size(); i++) {

            GtAttrList al = vlSelection.valueAt(i).getAttrListValue();
            int id = (al.getSingleValueForAttr("hidden_id")).getIntValue();
            String storageUnit = null;
            if(dataDomain) {
                storageUnit = (al.getSingleValueForAttr("storage unit")).getStringValue();
            }

            for(int j=0; j<model.size(); j++) {
                al = model.valueAt(j).getAttrListValue();
                int did = (al.getSingleValueForAttr("hidden_id")).getIntValue();
                // A data domain row also matches any other row with the same storage unit, so one
                // edit spreads to every device sharing that unit.
                if (id == did ||
                (storageUnit != null && storageUnit.equals(al.getSingleValueForAttr("storage unit").getStringValue()))) {

                    if(changedAttribute.equals("pools radio") || changedAttribute.equals("use new pool") || changedAttribute.equals("use existing pool")) {
                        al.addAttr(pName);
                        if(changedAttribute.equals("pools radio")) {
                            al.addAttr(new GtAttr("new pool", new GtValue(!useExisting)));
                        }
                    } else if(changedAttribute.equals("backup or clone")) {
                        updateRowData(al, (dataDomain ? "ddomain.backup or clone" : "aftd.backup or clone"), "pool_type");
                        if(useExisting) {
                            al.addAttr(pName);
                        } else if(pStr != null && (pStr.equals(currentDeviceList.defaultPoolName) || pStr.equals(currentDeviceList.defaultClonePoolName))) {
                            al.addAttr(pName);
                        }
                    } else if(changedAttribute.equals("pools label")) {
                        updateRowData(al, (dataDomain ? "ddomain.pools label" : "aftd.pools label"), "pools label");
                        // For data domain only the label flag is copied; the pool name and type
                        // are left unchanged.
                        if(dataDomain) {
                            continue;
                        }
                        // An unlabeled AFTD row gets empty pool name and type; a labeled one falls
                        // back to the "Default" Backup pool.
                        if(!aftdWillLabel) { // make it empty
                            al.addAttr(new GtAttr("pool_name", 6));
                            al.addAttr(new GtAttr("pool_type", 6));
                        } else {
                            al.addAttr(new GtAttr("pool_name", new GtValue("Default")));
                            al.addAttr(new GtAttr("pool_type", new GtValue("Backup")));
                        }
                    }
                }
            }
        }

        if(dataDomain) {
            model.refreshTable(null, "ddomain.device pools", "device pools", true);
        } else {
            showAFTDPoolsPage();
        }

        // The guard is released before the page check so that the refresh it triggers is handled
        // normally.
        updatingField = prevUpdatingField;
        if(dataDomain) {
            processPoolsPage();
        } else {
            processAFTDPoolsPage();
        }
    }

    public void enableDisablePools(boolean dataDomain) {
        // Guarded so that read-only and metadata changes do not count as user edits of the pools.
        boolean prevUpdatingField = updatingField;
        updatingField = true;

        GtValue val = getPanel().getValueForAttrInPanel(dataDomain ? "ddomain.use pools" : "aftd.pools label",
       dataDomain ? "use pools" : "pools label");

        boolean disable = true;
        String prop = "disabled";

        if(val != null && val.getBooleanValue()) {
            disable = false;
            prop = "enabled";
        }

        GtAttr attr;

        if(dataDomain) {
            // tables
            updateComponentReadOnlyState(disable, "ddomain.device pools");
            updateComponentReadOnlyState(disable, "ddomain.pools label");
            updateComponentReadOnlyState(disable, "ddomain.backup or clone");

            GtAttrList al = new GtAttrList();
            attr = new GtAttr(prop, 6);
            attr.addValue(new GtValue(NetWorkerConstants.GTA_USE_EXISTING_POOL_STR));
            attr.addValue(new GtValue(NetWorkerConstants.GTA_USE_NEW_POOL_STR));
            al.addAttr(attr);

            getPanel().updateMeta(new GtAttr("pools radio", new GtValue(al)));

            // pools also decide the columns of the storage nodes table

            GtAttr columns = new GtAttr("columns", 6);
            GtAttr widths = new GtAttr("widths", 1);
            columns.addValue(new GtValue("device_name"));
            widths.addValue(new GtValue(120));
            columns.addValue(new GtValue("storage unit"));
            widths.addValue(new GtValue(120));
            // The pool_name column is shown only when pools are enabled, so the column and width
            // lists must stay the same length.
            if(!disable) {
                columns.addValue(new GtValue("pool_name"));
                widths.addValue(new GtValue(120));
            }
            columns.addValue(new GtValue("storage_node"));
            widths.addValue(new GtValue(120));
            columns.addValue(new GtValue("dedicated snode"));
            widths.addValue(new GtValue(120));
            // Fibre channel column appears only for NW81 servers.
            if(isNW81) {
                columns.addValue(new GtValue("enable fibre channel"));
                widths.addValue(new GtValue(120));
            }

            al = new GtAttrList();
            al.addAttr(columns);
            al.addAttr(widths);
            attr = new GtAttr("ddomain.device storage nodes", new GtValue(al));
            getPanel().updateMeta(attr);

        } else {
            // text fields
            updateComponentReadOnlyState(disable, "aftd.use existing pool");
            updateComponentReadOnlyState(disable, "aftd.backup or clone");
        }

        updatingField = prevUpdatingField;

         // enabling: reassess what we disabled
        if(!disable) {
             if(dataDomain) {
                showPoolsPage();
             } else {
                showAFTDPoolsPage();
             }
        }
    }


    public boolean isStorageNodesPageInvalid() {
        boolean disable = false;
        GtValueList vl;

        vl = getPanel().getValueListForAttrInPanel("ddomain.device storage nodes", "device storage nodes");
        GtValue val;
        if(vl != null) {
            for(int i=0; i<vl.size(); i++) {
                val = vl.valueAt(i).getAttrListValue().getSingleValueForAttr("storage_node");
                if(val == null) {
                    disable = true;
                    break;
                }
            }
        }
        // On NW81, with no FC host name, any row that has fibre channel enabled blocks the page.
        if(isNW81 && !disable) {
            if(fcHostName == null || fcHostName.isEmpty()) {
                for(int i=0; i<currentDeviceList.size(); i++) {
                    GtValue cVal = currentDeviceList.valueAt(i);
                    GtValue bVal;
                    GtAttrList al = cVal.getAttrListValue();
                    bVal = al.getSingleValueForAttr("enable fibre channel");
                    if(bVal != null && bVal.getBooleanValue()) {
                        disable = true;
                        return disable;
                    }
                }
            }
        }
        return disable;
    }

    public void processStoragNodesPage() {
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        if(isStorageNodesPageInvalid()) {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
        } else {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        }
    }

    // a new pool name may not be used for both backup and clone pool types
    private void validateNewPoolNames() throws Exception {
        // Runs only when data domain pools are used; a missing "use pools" value throws here.
        if(!getPanel().getValueForAttrInPanel("ddomain.use pools", "use pools").getBooleanValue()) {
            return;
        }

        if(currentDeviceList != null) {
            Map<String, String> poolsToPoolTypeMap = new HashMap<>();
            for(int i=0; i<currentDeviceList.size(); i++) {
                GtAttrList row = currentDeviceList.valueAt(i).getAttrListValue();
                String name = row.getSingleValueForAttr("pool_name").getStringValue();
                String type = row.getSingleValueForAttr("pool_type").getStringValue();
                // The first type seen for a name is kept, and any later row with the same name and
                // a different type raises an error that names both types.
                if(!poolsToPoolTypeMap.containsKey(name)) {
                    poolsToPoolTypeMap.put(name, type);
                } else if(!type.equals(poolsToPoolTypeMap.get(name))) {
                    Object[] arguments = {name, type, poolsToPoolTypeMap.get(name)};
                    String msg = I18N.JI18N(90899,
                            "New pool \"{0}\" cannot be associated with both \"{1}\" & \"{2}\" pool types.");
                    Exception exp = new Exception(GstMessageFormat.format(msg, arguments));
                    throw exp;
                }
            }
        }
    }

    public void showStorageNodesPage() {
        // The storage node choices are loaded only once per wizard; later visits keep the first
        // list.
        if(!this.loadedSNDomain) {
            this.loadedSNDomain = true;
            setExistingSNodeDomain("ddomain.snode pick");
        }

        if(isNW81) {
            updateComponentReadOnlyState(disableFC, "ddomain.enable fibre channel");
        }

        currentDeviceList.refreshTable(null, "ddomain.device storage nodes", "device storage nodes", false);
    }


    public void setExistingSNodeDomain(String attrName) {

        GtAttr domain = new GtAttr("domain", 6);

        // An empty node list still sends an empty domain, which clears any earlier choices.
        if(storageNodes.size() > 0) {
            // Sorts the shared list itself, so the caller's storageNodes order changes as well.
            storageNodes.sort(1);
            domain.addValueList(storageNodes);
        }
        GtAttrList al = new GtAttrList();
        al.addAttr(domain);
        GtAttr attr = new GtAttr(attrName, new GtValue(al));
        getPanel().updateMeta(attr);
    }

    private void updateComponentReadOnlyState(boolean readonly, String attrName) {

        wizard.getPanel().setReadOnlyState(readonly, attrName);
    }

    public void handleStorageNodeTableSelect() {

        if (updatingField) {
            return;
        }

        selectingInTable = true;

        GtAttr attr;

        GtAttr tableAttr = getPanel().getSelection("ddomain.device storage nodes");
        boolean useExisting = false;
        boolean dedicated = false;
        boolean fibreChannel = false;
        GtValue snName = null;

        if(tableAttr!= null && tableAttr.getValueList() != null) {
            GtAttrList snValues = tableAttr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("device storage nodes").getAttrListValue();

            // Assumes the "new stnode" and "dedicated snode" values are present in every row; only
            // the fibre channel value is checked for null.
            if(!snValues.getSingleValueForAttr("new stnode").getBooleanValue()) {
                useExisting = true;
            }

            if(snValues.getSingleValueForAttr("dedicated snode").getBooleanValue()) {
                dedicated = true;
            }

            snName = snValues.getSingleValueForAttr("storage_node");

            if( snValues.getSingleValueForAttr("enable fibre channel") != null &&
                snValues.getSingleValueForAttr("enable fibre channel").getBooleanValue()) {
                fibreChannel = true;
            }

        }

        GtAttrList al = new GtAttrList();
        if(useExisting) {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTA_USE_EXISTING_SN_STR)));
        } else {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTA_CREATE_NEW_SN_STR)));
        }

        getPanel().updateMeta(new GtAttr("sn_radio_pane",new GtValue(al)));


        al = new GtAttrList();
        if(useExisting) {
            if(snName == null) {
                al.addAttr(new GtAttr("snode pick", 6));
            } else {
                al.addAttr(new GtAttr("snode pick", snName));
            }
        } else {
            if(snName == null) {
                al.addAttr(new GtAttr("snode new", 6));
            } else {
                al.addAttr(new GtAttr("snode new", snName));
            }
        }

        attr = new GtAttr("ddomain", new GtValue(al));
        getPanel().setAttr(useExisting ? "ddomain.snode pick" : "ddomain.snode new", attr);

        attr = new GtAttr("dedicated snode", new GtValue(dedicated));
        al = new GtAttrList();
        al.addAttr(attr);
        GtAttr base = new GtAttr("ddomain", new GtValue(al));
        getPanel().setAttr("ddomain.dedicated snode", base);

        // Dedicated can be changed only for a new node, or for an existing one that differs from
        // the known default storage node; when no default is known it stays read-only for existing
        // nodes.
        updateComponentReadOnlyState(useExisting && (currentDeviceList.defaultStorageNodeName == null ||
            (snName != null && currentDeviceList.defaultStorageNodeName.equals(snName.getStringValue()))), "ddomain.dedicated snode");

        if(isNW81) {
            attr = new GtAttr("enable fibre channel", new GtValue(fibreChannel));
            al = new GtAttrList();
            al.addAttr(attr);
            base = new GtAttr("ddomain", new GtValue(al));
            getPanel().setAttr("ddomain.enable fibre channel", base);
                if(fcHostName != null) {
                    attr = new GtAttr("fc hostname", new GtValue(fcHostName));
                } else {
                    // An empty string is used instead of null so that the text field is cleared.
                    attr = new GtAttr("fc hostname", new GtValue(""));
                }
            al = new GtAttrList();
            al.addAttr(attr);
            base = new GtAttr("ddomain", new GtValue(al));
            getPanel().setAttr("ddomain.fc hostname", base);
            // The FC host name is editable only while fibre channel is checked for the row.
            updateComponentReadOnlyState(!fibreChannel, "ddomain.fc hostname");
        }

        selectingInTable = false;
    }

    /*
     * Creates the storage unit (once, if it does not exist yet) and a path below it
     */
    public class MakeStorageUnitAction extends RemoteAgentWizardInteractionApi.WizardAction {
        String path;
        int priority;

        public MakeStorageUnitAction(String path, int priority) {
            this.path = path;
            this.priority = priority;
        }

        public String getName() {
            return path;
        }

        public String getActionTitle() {
            return I18N.JI18N(83171, "Adding new storage unit");
        }

        public int getPriority() {
            // The 700 base keeps storage-path actions apart from the other priorities here:
            // storage node 600, device 500, label 450, pool 400, enable/modify pool 300.
            return 700 + priority;
        }

        private String getFullPath() {
            return getPathSep() + storageUnitName + path;
        }

        public String getReviewContents() {
            StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
            addReviewItem(results, I18N.JI18N(88374, "Storage Path"), getFullPath());
            results.append("</table>");
            return results.toString();
        }

        public String invokeAction() throws Exception {
            // create storage unit
            if (!createdStorageUnit && !storageUnitExists) {
                callDDCLFunction("path", storageUnitName, "ddsm/create_stunit");
                createdStorageUnit = true;
            }
            // create path(s)
            callDDCLFunction("path", getFullPath(), "ddsm/mkdir");
            Object[] arguments = {getFullPath()};
            return GstMessageFormat.format(I18N.JI18N(88375, "Successfully added Storage Path \"{0}\""), arguments);
        }

        public String undo() throws Exception {
            callDDCLFunction("path", getFullPath(), "ddsm/rmdir");
            // Only a unit this wizard created is deleted on rollback. The path is removed first,
            // because the unit has to be emptied before it can go.
            if (createdStorageUnit && !storageUnitExists) {
                callDDCLFunction("path", storageUnitName, "ddsm/delete_stunit");
                createdStorageUnit = false;
            }
            Object[] arguments = {getFullPath()};
            return GstMessageFormat.format(I18N.JI18N(78452, "Successfully rolled back \"{0}\""), arguments) + "<BR>";
        }
    }


    public class AddStorageNodeAction extends WizardResourceAction {

        public AddStorageNodeAction() {
            super("NSR Storage Node", I18N.JI18N(2946, "Storage Node"), 600, true, false);
        }

        public void setupAction(GtAttrList device) {
            resourceName = device.getSingleValueForAttr("storage_node").getStringValue();
            resourceAttrs = new GtAttrList();
            GtAttr attr = device.getAttr("storage_node").makeCopy(); 
            attr.setName("name");
            resourceAttrs.addAttr(attr);

            // On NW 8.2 dedication is set on the storage node resource. AddDeviceAction sets it on
            // the device only when not on NW 8.2, so exactly one of the two resources carries it.
            if (NetWorkerUtil.isNW82(getServiceProvider())) { // Storage node dedication
                resourceAttrs.addAttr(new GtAttr("dedicated storage node", new GtValue(device.getSingleValueForAttr("dedicated snode").getBooleanValue() ? "Yes" : "No")));
            }

        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(16832, "Storage Node Name"), resourceName);

            if (NetWorkerUtil.isNW82(getServiceProvider())) { // Storage node dedication
                boolean isDedicated = resourceAttrs.getSingleValueForAttr("dedicated storage node").getStringValue().equals("Yes");
                boolean wasDedicated = false;
                // Resource names of the form "rd=<node>:<rest>" carry the storage node. For
                // "rd=sn1:/dev" the node is "sn1", checked against the nodes that are already
                // dedicated. Names without "rd=", or with the colon at index 0 or missing, count
                // as not dedicated.
                if (resourceName.startsWith("rd=")) {
                    int index = resourceName.indexOf(":");
                    if (index > 0) {
                        String name = resourceName.substring(3, index);
                        if (dedicatedStorageNodes.contains(name)) {
                            wasDedicated = true;                        
                        }
                    }
                }
                // The dedication row is shown only when the setting changes the node's current
                // state.
                if (isDedicated != wasDedicated) {
                    addReviewItem(results, I18N.JI18N(81369, "Dedicated Storage Node"), isDedicated ? "Yes" : "No");
                }
            }
        }
    }


    public class AddDeviceAction extends WizardResourceAction {
        String username;
        String password;
        String fibreChannelHost;

        public AddDeviceAction(String username, String password, String fibreChannelHost) {
            super("NSR device", I18N.JI18N(78453, "Data Domain Device"), 500, true, false);
            this.username = username;
            this.password = password;
            this.fibreChannelHost = fibreChannelHost;
        }

        public void setupAction(GtAttrList device) {
            resourceAttrs = new GtAttrList();
            GtAttr attr = device.getAttr("device_name").makeCopy(); 
            attr.setName("name");
            String devName = getDDSystemName();

            resourceName = attr.getValueList().valueAt(0).getStringValue();
            resourceAttrs.addAttr(attr);

            resourceAttrs.addAttr(new GtAttr("media type", new GtValue("Data Domain")));

            attr = device.getAttr("storage unit").makeCopy(); 
            attr.setName("device access information");
            GtValue val = attr.getValueList().valueAt(0);
            String stPath = val.getStringValue();
            if (!stPath.startsWith(getPathSep()))
                stPath = getPathSep() + stPath;
            if (stPath.endsWith(getPathSep()))
                stPath = stPath.substring(0, stPath.length() - 1);

            // Normalize the user path so it always sits below the storage unit. With separator "/"
            // and unit "su1": "dev1" becomes "/dev1" and then "/su1/dev1"; "/su1/dev1/" loses its
            // trailing separator and is kept as "/su1/dev1"; a bare "/su1" becomes "/su1/su1", so
            // the device never points at the unit root.
            if (stPath.equals(getPathSep() + storageUnitName) || !stPath.startsWith(getPathSep() + storageUnitName + getPathSep()))
                stPath = getPathSep() + storageUnitName + stPath;

            // The access string is the system name, a colon and the normalized path, for example
            // "dd1:/su1/dev1".
            val.setStringValue(devName + ":" + stPath);
            resourceAttrs.addAttr(attr);

            // This is the opposite branch to AddStorageNodeAction. Before NW 8.2 dedication
            // belongs to the device.
            if (!NetWorkerUtil.isNW82(getServiceProvider())) { // Storage node dedication            
                resourceAttrs.addAttr(new GtAttr("dedicated storage node", new GtValue(device.getSingleValueForAttr("dedicated snode").getBooleanValue() ? "Yes" : "No")));
            }
            resourceAttrs.addAttr(new GtAttr("remote user", new GtValue(username)));
            resourceAttrs.addAttr(new GtAttr("password", new GtValue(password)));
            resourceAttrs.addAttr(new GtAttr("target sessions", new GtValue("6")));
            resourceAttrs.addAttr(new GtAttr("max sessions", new GtValue("60")));
        
            if (isNW80) {
                resourceAttrs.addAttr(new GtAttr("max nsrmmd count", new GtValue("4")));
            }
            
            // Set Fiber Channel Host for NW 8.1
            if (isNW81) {
                // "enable fibre channel" may be missing from the input, so it is null-checked
                // before reading the boolean.
                if (device.getSingleValueForAttr("enable fibre channel") != null
                   && device.getSingleValueForAttr("enable fibre channel").getBooleanValue()) {
                   resourceAttrs.addAttr(new GtAttr("enable fibre channel", new GtValue("Yes")));
                    // Add fibre channel host (if not null)
                    if (fibreChannelHost != null) {
                        resourceAttrs.addAttr(new GtAttr("fibre channel hostname", new GtValue(fibreChannelHost)));
                    }
                }
            }

            // The meta list names "remote user" and "password" under "client_encr", so these two
            // attributes are tagged separately from the plain resource attributes.
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("remote user", 9));
            al.addAttr(new GtAttr("password", 9));

            GtAttr encrMetaAttr;
            encrMetaAttr = new GtAttr("client_encr", new GtValue(al));
            resourceMetaAttrs = new GtAttrList();
            resourceMetaAttrs.addAttr(encrMetaAttr);

        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(78454, "Data Domain Device Name"), resourceName);
            addReviewItem(results, I18N.JI18N(78455, "Device Access Information"), resourceAttrs.getSingleValueForAttr("device access information").getStringValue());

            if (!NetWorkerUtil.isNW82(getServiceProvider())) { // Storage node dedication
                boolean isDedicated = resourceAttrs.getSingleValueForAttr("dedicated storage node").getStringValue().equals("Yes");
                boolean wasDedicated = false;
                // This uses the same "rd=<node>:" parsing as the storage node action. The review
                // row appears only when the dedication state would change.
                if (resourceName.startsWith("rd=")) {
                    int index = resourceName.indexOf(":");
                    if (index > 0) {
                        String name = resourceName.substring(3, index);
                        if (dedicatedStorageNodes.contains(name)) {
                            wasDedicated = true;                        
                        }
                    }
                }
                if (isDedicated != wasDedicated) {
                    addReviewItem(results, I18N.JI18N(81369, "Dedicated Storage Node"), isDedicated ? "Yes" : "No");
                }
            }
            
            // Set Fiber Channel Host for NW 8.1
            if (isNW81) {
                // The review rows mirror what setupAction stored. The attribute exists only when
                // fibre channel was enabled on NW 8.1.
                if (resourceAttrs.getSingleValueForAttr("enable fibre channel") != null
                        && resourceAttrs.getSingleValueForAttr("enable fibre channel").getStringValue().equals("Yes")) {
                        addReviewItem(results, I18N.JI18N(94777, "Fibre Channel"), "Yes");
                    // Add fibre channel host (if not null)
                    if (resourceAttrs.getSingleValueForAttr("fibre channel hostname") != null) {
                        addReviewItem(results, I18N.JI18N(94775, "Fibre Channel Host Name"), resourceAttrs.getSingleValueForAttr("fibre channel hostname").getStringValue());
                    }
                }
            }
            

            GtValue val = resourceAttrs.getSingleValueForAttr("remote user");
            if (val != null)
                addReviewItem(results, I18N.JI18N(83279, "Remote User"), val.getStringValue());
            val = resourceAttrs.getSingleValueForAttr("password");
            // The password value is never shown; only a fixed mask appears.
            if (val != null)
                addReviewItem(results, I18N.JI18N(16506, "Password"), "********");
        }
    }

    public class AddAvamarAction extends WizardResourceAction {

        public AddAvamarAction() {
            super("NSR De-duplication Node", I18N.JI18N(78197, "Avamar Deduplication Node"), 500, true, false);
            create = true;
        }

        public void setupAction(GtAttrList avamar) {
            resourceAttrs = avamar.makeCopy();
            resourceName = resourceAttrs.getValueListForAttr("name").getFirstValue().getStringValue();
            GtAttrList al = new GtAttrList();

            al.addAttr(new GtAttr("remote user", 9));
            al.addAttr(new GtAttr("password", 9));
            GtAttr encrMetaAttr = new GtAttr("client_encr", new GtValue(al));
            resourceMetaAttrs = new GtAttrList();
            resourceMetaAttrs.addAttr(encrMetaAttr);
        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, NetWorkerConstants.GTV_AVAMAR_DEDUP_NODE_NAME, resourceAttrs.getSingleValueForAttr("name").getStringValue());
            GtValue val = resourceAttrs.getSingleValueForAttr("comment");
            // An absent or empty comment still produces a row, with an empty value.
            if (val != null && val.getLength() > 0) {
                addReviewItem(results, NetWorkerConstants.GTV_AVAMAR_DEDUP_COMMENT, resourceAttrs.getSingleValueForAttr("comment").getStringValue());
            } else
                addReviewItem(results, NetWorkerConstants.GTV_AVAMAR_DEDUP_COMMENT, "");
            addReviewItem(results, NetWorkerConstants.GTV_AVAMAR_DEDUP_RCMDUSER, resourceAttrs.getSingleValueForAttr("remote user").getStringValue());
            addReviewItem(results, NetWorkerConstants.GTV_AVAMAR_DEDUP_PASSWORD, "******");
        }

        public String invokeAction() throws Exception {
            GtObject resource = new GtObject();
            resource.addAttrList(resourceAttrs.makeCopy());
            if (resourceMetaAttrs != null)
                resource.addMetaAttrList(resourceMetaAttrs.makeCopy());
            boolean tryAgain = true;
            // With doTwice the first attempt may fail silently and is retried once. A second
            // failure, or the only attempt when doTwice is false, propagates to the caller.
            if (doTwice) {
                try {
                    newResource = handleRapResource(resource, resourceType);
                    tryAgain = false;
                } catch (Exception e) {
                }
            }
            if (tryAgain)
                newResource = handleRapResource(resource, resourceType);

            // The deduplication node folder is marked for refresh only after the resource call
            // returned without throwing.
            DevicesNWDedupeNodeFolder.setToRefresh(); // Avamar Deduplication

            Object[] arguments = {title, resourceName};
            return GstMessageFormat.format(I18N.JI18N(78472, "Successfully added new {0} \"{1}\""), arguments);
        }
    }

    public class AddLabelTemplateAction extends WizardResourceAction {

        public AddLabelTemplateAction() {
            super("NSR label", I18N.JI18N(16700, "Label Template"), 450, true, false);
        }

        public void setupAction(GtAttrList device) {
            resourceName = device.getSingleValueForAttr("pool_name").getStringValue();
            // strip special characters and whitespace from the template name
            resourceName = resourceName.replaceAll("[\\\\/*\\[\\]()$!^'`\"?;~<>&|{}:_.-]|\\s", "");            
            resourceAttrs = new GtAttrList();
            GtAttr attr = new GtAttr("name", new GtValue(resourceName));

            resourceAttrs.addAttr(attr);
            // The fields are the stripped name followed by the range "001-999". With separator "."
            // the first label is "<name>.001", which "next" repeats.
            attr = new GtAttr("fields", 6);
            attr.addValue(new GtValue(resourceName));
            attr.addValue(new GtValue("001-999"));
            resourceAttrs.addAttr(attr);

            resourceAttrs.addAttr(new GtAttr("next", new GtValue(resourceName + ".001")));
            resourceAttrs.addAttr(new GtAttr("separator", new GtValue(".")));
            resourceAttrs.addAttr(attr);
        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(78456, "Label Template Name"), resourceName);
        }
    }


    public class AddPoolAction extends WizardResourceAction {
        TreeSet<String> devNames;

        public AddPoolAction(TreeSet<String> devNames) {
            super("NSR pool", I18N.JI18N(16479, "Pool"), 400, true, true);
            this.devNames = devNames;
        }

        public void setupAction(GtAttrList device) {
            resourceName = device.getSingleValueForAttr("pool_name").getStringValue();
            resourceAttrs = new GtAttrList();
            GtAttr attr = device.getAttr("pool_name").makeCopy();
            attr.setName("name");
            resourceAttrs.addAttr(attr);

            String poolType = device.getSingleValueForAttr("pool_type").getStringValue();
            attr = new GtAttr("pool type", new GtValue(poolType));
            resourceAttrs.addAttr(attr);
            resourceAttrs.addAttr(new GtAttr("media type required", new GtValue("Data Domain")));
            
            // Only "Backup Clone" pools get "store index entries" set to "No"; other pool types
            // keep the server default.
            if (poolType.equals("Backup Clone")) {
                resourceAttrs.addAttr(new GtAttr("store index entries", new GtValue("No")));
            }

            // This expression must stay identical to the one in AddLabelTemplateAction, or the
            // pool would reference a template name that was never created.
            resourceAttrs.addAttr(new GtAttr("label template", new GtValue(resourceName.replaceAll("[\\\\/*\\[\\]()$!^'`\"?;~<>&|{}:_.-]|\\s", ""))));

            attr = new GtAttr("devices", 6);
            // TreeSet iteration adds the device names in sorted order, with no duplicates.
            for (Iterator it = devNames.iterator(); it.hasNext();)
                attr.addValue(new GtValue((String)it.next()));
            resourceAttrs.addAttr(attr);
        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(78457, "Pool Name"), resourceName);
            addReviewItem(results, I18N.JI18N(78458, "Pool Type"), resourceAttrs.getSingleValueForAttr("pool type").getStringValue());
            addReviewItem(results, I18N.JI18N(16700, "Label Template"), resourceAttrs.getSingleValueForAttr("label template").getStringValue());
            GtValueList vl = resourceAttrs.getValueListForAttr("devices");
            addReviewItem(results, I18N.JI18N(2593, "Devices"), RemoteAgentWizardInteractionApi.WizardAction.formatValueLists(vl));
        }
    }


    public class EnablePoolAction extends WizardResourceAction {
        public EnablePoolAction(String poolName) {
            super("NSR pool", I18N.JI18N(16479, "Pool"), 300, false, true);
            resourceName = poolName;
            // setupAction ignores its argument here and reads resourceName, so the name has to be
            // assigned before this call.
            setupAction(null);
        }

        public void setupAction(GtAttrList al) {
            GtAttrList existPool = getPool(resourceName);
            resourceAttrs = new GtAttrList();
            // The existing name and resource identifier are reused so the update targets the
            // existing pool rather than creating a new one.
            resourceAttrs.addAttr(existPool.getAttr("name"));

            resourceAttrs.addAttr(existPool.getAttr("resource identifier"));

            resourceAttrs.addAttr(new GtAttr("enabled", new GtValue("Yes")));
        }

        public String getName() {
            return "Enable " + resourceType + " " + resourceName;
        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(75701, "Enable"), "true");
        }
    }


    public class ModifyPoolAction extends WizardResourceAction {
        TreeSet<String> devNames;

        public ModifyPoolAction(TreeSet<String> devNames) {
            super("NSR pool", I18N.JI18N(16479, "Pool"), 300, false, true);
            this.devNames = devNames;
        }

        public void setupAction(GtAttrList pool) {
            resourceName = (String)pool.getSingleValueForAttr("name").getStringValue();
            GtAttrList existPool = getPool(resourceName);
            resourceAttrs = new GtAttrList();
            resourceAttrs.addAttr(pool.getAttr("name"));

            resourceAttrs.addAttr(existPool.getAttr("resource identifier"));
            resourceAttrs.addAttr(new GtAttr("media type required", new GtValue("Data Domain")));

            // Append to, but do not remove any existing devices
            GtAttr attr = (GtAttr)existPool.getAttr("devices").makeCopy();
            // An empty device list on the pool is filled from devices whose mounted volume belongs
            // to this pool. That way the rewritten list does not drop devices the pool is actually
            // using.
            if (attr.getValueList() == null || attr.getValueList().size() == 0) {
                GtValueList otherDevices = getDevicesInPool(resourceName, existingDDDevices);
                if (otherDevices != null)
                    attr.addValueList(otherDevices);
                otherDevices = getDevicesInPool(resourceName, existingAFTDDevices);
                if (otherDevices != null)
                    attr.addValueList(otherDevices);
                otherDevices = getDevicesInPool(resourceName, existingOtherDevices);
                if (otherDevices != null)
                    attr.addValueList(otherDevices);
            }

            for (Iterator it = devNames.iterator(); it.hasNext();)
                attr.addValue(new GtValue((String)it.next()));
            resourceAttrs.addAttr(attr);

            setExistingResource(existPool);
        }

        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(78457, "Pool Name"), resourceName);
            GtValueList vl = resourceAttrs.getValueListForAttr("devices");
            addReviewItem(results, I18N.JI18N(2593, "Devices"), RemoteAgentWizardInteractionApi.WizardAction.formatValueLists(vl));
        }

        /**
         * This returns an empty list, never null, when devices is null. A device counts only if it
         * has a volume name and its volume pool equals poolName exactly.
         */
        public GtValueList getDevicesInPool(String poolName, GtValueList devices) {
            GtAttrList al;
            GtValueList vl = new GtValueList();
            if (devices == null)
                return vl;

            for (int i = 0; i < devices.size(); i++) {
                al = devices.valueAt(i).getAttrListValue();
                GtValue val = al.getSingleValueForAttr("volume name");
                // Devices without a volume name are skipped, so an unmounted device's stale
                // "volume pool" is not counted.
                if (val != null) {
                    val = al.getSingleValueForAttr("volume pool");
                    if (val != null && poolName.equals(val.getStringValue()))
                        vl.addValue(al.getSingleValueForAttr("name"));
                }
            }
            return vl;
        }
    }
    
    /***********************************************
     *********** Wizard Action Classes *************
     ***********************************************/
    
    public class CreateManagedAppAction 
	extends RemoteAgentWizardInteractionApi.WizardAction
    {
	String hostName;
	GtAttrList attributes = null;
	GtValue hostID = null;
	boolean create;

	boolean gatherUsage, snmpEvents;

	/**
	 * Reads the gather usage and SNMP trap choices from the panel and builds the attribute list to
	 * send. When a managed app already exists, its attributes are copied first, so any non-ddomain
	 * settings survive. The community string and enabled traps are then added; each stays empty
	 * when its option is off.
	 */
	public CreateManagedAppAction(boolean create)
	{
	    this.create = create;

	    gatherUsage = 
		getPanel().
		getValueForAttrInPanel("ddomain.gather usage", "gather usage").
		getBooleanValue();
	    snmpEvents = 
		getPanel().
		getValueForAttrInPanel("ddomain.snmp traps", "snmp traps").
		getBooleanValue();
	    
	    hostName = getDDSystemName();
	    attributes = new GtAttrList();

	    //copy all attributes from existing managedApp attribute list.
	    //this will copy any non-ddomain attributes that might be set.
	    if (existingManagedApp != null) {
		attributes = existingManagedApp.getAttrList().getSingleValueForAttr("attributes").getAttrListValue().
		    makeCopy();
	    }

	    // allocate these possible host attributes
	    GtAttr attr = new GtAttr("community_string", 6);
	    GtAttr traps = new GtAttr("enabled traps", 6);

	    if (gatherUsage) { 
		attr.addValue(new GtValue(getPanel().getStringValueForAttrInPanel("ddomain.community string",
										    "community string")));
	    }
	    if (snmpEvents) {
		traps = getTraps();
	    }
	    attributes.addAttr(attr); 
	    attributes.addAttr(traps);
	}

	@Override
	public String getName()
	{
	    return hostName;
	}

	@Override
	public String getActionTitle()
	{	    
	    Object[] arguments = { hostName };

	    if (create) {
		return GstMessageFormat.format
		    (I18N.JI18N(78459, "Adding new Host \"{0}\""), 
		     arguments);
	    } else {
		return GstMessageFormat.format
		    (I18N.JI18N(78460, "Modifying existing Host \"{0}\""), 
		     arguments);
	    }
	}

	@Override
	public int getPriority()
	{
	    return 180;
	}

	@Override
	public String getReviewContents()
	{
	    StringBuffer results = new StringBuffer("\n<table " +
						    "align=left " +
						    "frame=void " +
						    "cellpadding=0 " +
						    "cellspacing=1>");

	    addReviewItem(results, I18N.JI18N(67439, "Hostname"), hostName);

	    if (gatherUsage) {
		addReviewItem(results, I18N.JI18N(78461, "Community String"), attributes.getSingleValueForAttr("community_string").getStringValue());
	    } else {
		addReviewItem(results, I18N.JI18N(80359, "Gather Usage"), I18N.JI18N(2401, "Disabled"));
	    }
	    if (snmpEvents) {
		GtValueList vl = attributes.getValueListForAttr("enabled traps");
		String str = formatValueLists(vl);
		addReviewItem(results, I18N.JI18N(78462, "Traps"), str);
	    } else {
		addReviewItem(results, I18N.JI18N(80360, "Receive SNMP trap events"), I18N.JI18N(2401, "Disabled"));
	    }
	
	    results.append("</table>");
	    return results.toString();
	}

	@Override
	public String invokeAction() throws Exception
	{
	    GtAttr attr = new GtAttr("attributes", new GtValue(attributes));
	    GtAttr featureAttr = new GtAttr("app_feature", 6);
	    if (snmpEvents) {
		featureAttr.addValue(new GtValue("managed_event"));
	    } 

	    GtValueList vl = new GtValueList();

	    try {
		if (create) {
		    NMCConfigWizardAction.addHostWithManagedAppAndFeatures(getServiceProvider(), 
									   hostName, 
									   "DataDomain", 
									   DDomainConstants.GTV_DATA_DOMAIN_DESCRIPTION,
									   "Example Storage Inc", 
									   null, // host description
									   attr, 
									   featureAttr,
									   vl);
		    // The new host id is kept so that undo can remove the host. Without it, undo does
		    // nothing for a create.
		    if (vl.size() > 0) {
			hostID = vl.valueAt(0);
		    }
		} else {
		    //need a copy of the managedApp to use as a template

		    GtObject managedApp = existingManagedApp.makeCopy();
		    managedApp.addAttr(attr);

		    NMCConfigWizardAction.modifyManagedApp(getServiceProvider(),
							   hostName,
							   "DataDomain",
							   managedApp,
							   featureAttr);
		}
	    } catch (Exception e) {
		if (vl.size() > 0) {
		    hostID = vl.valueAt(0);
		}
		throw e;
	    }
	
	    Object[] arguments = { hostName };
	    if (create) {
		return GstMessageFormat.format
		    (I18N.JI18N(78463, "Successfully added Host \"{0}\""), 
		     arguments);
	    } else {
		return GstMessageFormat.format
		    (I18N.JI18N(78464, "Successfully modified Host \"{0}\""),
		     arguments);
	    }
	}

	/**
	 * A create is undone by removing the host, if an id was recorded. A modify is undone by
	 * writing back a copy of the original managed app together with its original app_feature
	 * attribute.
	 */
	@Override
	public String undo() throws Exception
	{
	    if (create) {
		if (hostID != null) {
		    NMCConfigWizardAction.removeHost(getServiceProvider(),
						     hostID);
		}
	    } else {

		GtObject managedApp = existingManagedApp.makeCopy();
		GtAttr featureAttr = existingManagedApp.getAttrList().getAttr("app_feature");
		
		NMCConfigWizardAction.modifyManagedApp(getServiceProvider(),
						       hostName,
						       "DataDomain",
						       managedApp,
						       featureAttr);
	    }
	    Object[] arguments = { hostName };
	    return GstMessageFormat.format
		(I18N.JI18N(78465, "Successfully rolled back Host \"{0}\""),
		 arguments) + "<BR>";	
	}
    }


    public class ChangeTrapdPortAction extends RemoteAgentWizardInteractionApi.WizardAction
    {
	int newPort;

	public ChangeTrapdPortAction(int newPort) {
	    this.newPort = newPort;
	}

	@Override
	public String getName() {
	    return I18N.JI18N(80361, "Change Port");
	}

	@Override
	public String getActionTitle() {
	    return I18N.JI18N(80362, "Change SNMP Process Port");
	}

	@Override
	public int getPriority() {
	    return 170;
	}

	@Override
	public String getReviewContents() {
	    StringBuffer results = new StringBuffer("\n<table " +
						    "align=left " +
						    "frame=void " +
						    "cellpadding=0 " +
						    "cellspacing=1>");

	    addReviewItem(results, I18N.JI18N(80356, "SNMP Process Port"), String.valueOf(newPort));
	    results.append("</table>");
	    return results.toString();
	}

	@Override
	public String invokeAction() throws Exception {
	     
	    GtObject query = new GtObject();
	     
	    query.addAttr(new GtAttr("trapd_port", new GtValue(newPort)));
	    getServiceProvider().sendMessage("snmp/setport", query);
	    
	    return I18N.JI18N(80363, "Successfully changed port");
	}

	/**
	 * Restores the trapdPort value held by the enclosing action, which is expected to be the port
	 * in use before the change.
	 */
	@Override
	public String undo() throws Exception {
	    GtObject query = new GtObject();
	    
	    query.addAttr(new GtAttr("trapd_port", new GtValue(trapdPort)));
	    getServiceProvider().sendMessage("snmp/setport", query);
	    return I18N.JI18N(80364, "Successfully rolled back port change");
		  
	}
    }

    public class VerifyDeviceAction extends LabelDevicesAction
    {
	
	/**
	 * Uses the no-argument parent constructor, so poolName and volumeLabel stay null. Only the
	 * verify path and the review contents are used here.
	 */
	public VerifyDeviceAction(String deviceName) {
	    super();
	    this.deviceName = deviceName;
	}

	@Override
	public String getActionTitle()
	{
	    Object[] arguments = 
	    { deviceName };
	    
	    return GstMessageFormat.format(I18N.JI18N(89728, "Verifying device \"{0}\""), arguments);
	}

	@Override
	public String getReviewContents()
	{
	    StringBuffer results = new StringBuffer("\n<table " +
						    "align=left " +
						    "frame=void " +
						    "cellpadding=0 " +
						    "cellspacing=1>");
	    
	    addReviewItem(results, I18N.JI18N(78467, "Device Name"), deviceName);
	    results.append("</table>");
	    return results.toString();
	}

	/**
	 * Errors from the verify command are ignored, so this step always reports success.
	 */
	@Override
	    public String invokeAction() throws Exception
	{
	    try {
		sendVerifyCommand();
	    } catch (Exception e) {
		//ignore exception, we can continue
	    }
	    
	    Object[] arguments = { deviceName };
	    return GstMessageFormat.format(I18N.JI18N(89729, "Successfully verified device \"{0}\""), arguments);
	}

	@Override
	    public String undo() throws Exception
	{
	    Object[] arguments = { deviceName };
	    return GstMessageFormat.format(I18N.JI18N(89730, "Nothing to do on \"{0}\""), arguments)+ "<BR>";	
	}
    }


    public class LabelDevicesAction extends RemoteAgentWizardInteractionApi.WizardAction
    {
	String deviceName;
	String poolName;
	String volumeLabel;

	public LabelDevicesAction() {
	    //do nothing, used by subclasses that set their own fields
	}

	public LabelDevicesAction(GtAttrList al) {
	    deviceName = 
		al.getSingleValueForAttr("device_name").getStringValue();
	    poolName = 
		al.getSingleValueForAttr("pool_name").getStringValue();
	}

	public LabelDevicesAction(String deviceName, String poolName) 
	{
	    this.deviceName = deviceName;
	    this.poolName = poolName;
	}

	@Override
	public String getName()
	{
	    return deviceName;
	}

	@Override
	public String getActionTitle()
	{
	    Object[] arguments = 
	    { deviceName };
	
	    return GstMessageFormat.format(I18N.JI18N(78466, "Labeling device \"{0}\""), arguments);
	}

	@Override
	public int getPriority()
	{
	    return 200;
	}

	@Override
	public String getReviewContents()
	{
	    StringBuffer results = new StringBuffer("\n<table " +
						    "align=left " +
						    "frame=void " +
						    "cellpadding=0 " +
						    "cellspacing=1>");

	    addReviewItem(results, I18N.JI18N(78467, "Device Name"), deviceName);
	    addReviewItem(results, I18N.JI18N(78457, "Pool Name"), poolName);
	    results.append("</table>");
	    return results.toString();
	}

	/**
	 * Runs device operation 3 on deviceName, then reads back that device's volume and path fields
	 * from its NSR device resource. Returns the raw query result, which may be null or empty.
	 */
	public GtObjectList sendVerifyCommand() throws Exception {
	    //create our query arguments
	    NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();

	    doDeviceOp(3L, deviceName, (String)null, (String)null);

	    GtAttrList showList = new GtAttrList();
	    GtAttrList query = new GtAttrList();
	    query.addAttr(new GtAttr("name", new GtValue(deviceName)));

	    //showlist
	    showList.addAttr(new GtAttr("volume name", new GtValue("string")));
	    showList.addAttr(new GtAttr("volume error number", new GtValue("string")));
	    showList.addAttr(new GtAttr("volume pool", new GtValue("string")));
	    showList.addAttr(new GtAttr("path id", new GtValue("string")));
	    showList.addAttr(new GtAttr("volume label", new GtValue("string")));
	    GtObjectList res = node.performRapQuery("NSR device", query, 
						    		  "networker/query_resources", showList);
	    return res;
	}

	/**
	 * Chooses what invokeAction does. LABEL is returned when the device query finds nothing or the
	 * device is unlabeled, and a fresh label for the pool is picked first. MOUNT is returned when
	 * isNW80 is set and the device's path id matches an existing AFTD device. Otherwise the user
	 * confirms a relabel with Yes (LABEL) or Skip (SKIP); any other answer throws.
	 */
	public VERIFY verifyLabel() throws Exception {
	    NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();

	    GtObjectList res = sendVerifyCommand();

	    if (res != null && res.size() != 0) {

		GtValue volErr  = res.objectAt(0).getAttrList().getSingleValueForAttr("volume error number");
		GtValue volName = res.objectAt(0).getAttrList().getSingleValueForAttr("volume label");

		boolean isUnlabeledDevice = false;
		// When isNW80 is set, only the volume error code marks a device as unlabeled. Otherwise an
		// unlabeled device is one with a missing or empty volume label.
		if (isNW80) {
		    if ((volErr != null) && (volErr.getStringValue().equals("170016"))) {
			isUnlabeledDevice = true;
		    }
		} else {
		    if ((volName == null) || (volName.getStringValue() == null) || (volName.getStringValue().equals(""))) {
			isUnlabeledDevice = true;
		    }
		}

		if (isUnlabeledDevice) {
		    volumeLabel =  DevicesNWUtil.getNextLabelForPool(getServiceProvider(),
						    getServiceProvider().getCurrentServer(),
						    poolName);
		    return VERIFY.LABEL;
		} else {
		    if (isNW80) {
			GtValue val = res.objectAt(0).getAttrList().getSingleValueForAttr("path id");

			if (val != null) {
			    String pathId = val.getStringValue();

			    //do we have this pathID in existingAFTDDevices?
			    for (int i = 0; i < existingAFTDDevices.size(); i++) {
				GtAttrList eal = existingAFTDDevices.valueAt(i).getAttrListValue();
				val = eal.getSingleValueForAttr("path id");
				if ((val != null) && pathId.equals(val.getStringValue())) {
				    //return special MOUNT code.
				    return VERIFY.MOUNT;
				}
			    }
			}
		    }
		    String currVol = null;

		    //the volume is already labeled,
		    //hence, lets check the pool and see if we should warn about relabeling


		    String currPool = null;
		    if (volName != null) {
			currVol = volName.getStringValue();
		    }

		    GtValue val = res.objectAt(0).getAttrList().getSingleValueForAttr("volume pool");
		    if (val != null) {
			currPool = val.getStringValue();
		    }


		    //decide whether we should maintain the volume name
		    if ((currVol != null) && 
			(currPool != null) &&  
			(currPool.equals(poolName))) {
			volumeLabel = currVol;
		    } else {
			volumeLabel =  DevicesNWUtil.getNextLabelForPool(getServiceProvider(),
					     getServiceProvider().getCurrentServer(),
					     poolName);
		    }
		  
		    String[] buttons = new String[3];
		    buttons[0] = GwtDialog.YES_BUTTON;
		    buttons[1] = SKIP_BUTTON;
		    buttons[2] = GwtDialog.CANCEL_BUTTON;

		    Object[] arguments = 
		    { volumeLabel };
	
		    String question = GstMessageFormat.format(QUESTION_RELABEL, arguments);
		    
		    GwtDialog dialog = new GwtDialog(node.getServiceProvider(),
						     I18N.JI18N(17170,
								"Question"),  
						     true,                       // modal 
						     question,                   // message text 
						     buttons,                    // button labels 
						     buttons,                    // button tags 
						     null,                       // help ref
						     GwtDialog.YES_BUTTON,       // default button tag
						     null,                       // action listener
						     (GtObject)GwtDialog.messageDialogMeta.clone(),
						     null);
		    // Display the component 

		    dialog.show();

		    if (dialog.getResult().equals(GwtDialog.YES_BUTTON)) {
			return VERIFY.LABEL;
		    } else if (dialog.getResult().equals(SKIP_BUTTON)){
			return VERIFY.SKIP;
		    } else  {
			throw new Exception(I18N.JI18N(89661, "Operation canceled by user"));
		    }
		}
	    } else {
		return VERIFY.LABEL;
	    }
	}	

	@Override
	public String invokeAction() throws Exception
	{
	    VERIFY v = verifyLabel();


	    if (v == VERIFY.SKIP) {
		return I18N.JI18N(89662, "Operation skipped by user");
	    } else if ( v == VERIFY.MOUNT) {
		GtAttrList al = new GtAttrList();
		al.addAttr(new GtAttr("device_name", new GtValue(deviceName)));
		MountDevicesAction mount = new MountDevicesAction(al);
		mount.invokeAction();
		Object[] arguments = { deviceName };
		return GstMessageFormat.format(I18N.JI18N(89731, "Device \"{0}\" already labeled. Mounting instead."), arguments);
	    } else {
		doDeviceOp(4L, deviceName, volumeLabel, poolName);
		
		Object[] arguments = { deviceName };
		return GstMessageFormat.format(I18N.JI18N(78468, "Successfully labeled device \"{0}\""), arguments);	
	    }
	}

	/**
	 * Rolls back the label. It runs device operation 2 on the device, and also on its
	 * "/_AF_readonly" companion when isNW80 is false. It then applies volume operations 4 and 5 to
	 * the volume named by volumeLabel.
	 */
	@Override
	public String undo() throws Exception
	{
		  
	    doDeviceOp(2L, deviceName, null, null);

	    if(!isNW80){
	    	doDeviceOp(2L, deviceName+"/_AF_readonly", null, null);
	    }
	    
	    removeVolume(4L);
	    removeVolume(5L);

	    Object[] arguments = { deviceName };
	    return GstMessageFormat.format(I18N.JI18N(78469, "Successfully rolled back label on \"{0}\""), arguments) + "<BR>";
	}


	/**
	 * Starts a device operation on the current server and retries while the media services are not
	 * yet up. Up to 5 sends make one round, with a progress wait between sends that grows by 6
	 * seconds each time: 6, 12, 18, then 24. When the fifth send still fails with a retry error,
	 * the user is asked whether to keep waiting. Yes starts a new round with the wait reset to 6;
	 * any other answer throws. A non-retry error is rethrown at once.
	 */
	public void doDeviceOp(long operation, String name, String label, String pool) throws Exception
	{
	    GtObject query = new GtObject();
	    query.addAttr(new GtAttr("server_name", new GtValue(getServiceProvider().getCurrentServer())));
	    query.addAttr(new GtAttr("name", new GtValue(name)));
	    query.addAttr(new GtAttr("operation", new GtValue((int)operation)));
	    query.addAttr(new GtAttr("operation_value", new GtValue(0)));

	    // A non-null label also becomes this action's volumeLabel, which removeVolume later looks
	    // up during undo.
	    if (label != null) {
		this.volumeLabel = label;
		query.addAttr(new GtAttr("volume_label", new GtValue(label)));
	    }
	    // The pool argument only switches this attribute on; the value sent is always the poolName
	    // field.
	    if (pool != null) {
		query.addAttr(new GtAttr("volume_pool", new GtValue(poolName)));
	    }

	    int sleepSeconds = 6;
	    boolean continueWaiting = true;
	    while (continueWaiting) {
		try {
		    for (int i = 0; i < 5; i++) {
			//try 5 times.
			try { 
			    getServiceProvider().sendMessage("networker/start_device_operation",
							     query,
							     "networker/start_device_operation");
			    //if successful, we are done waiting.
			    continueWaiting = false;
			    break;
			} catch (Exception e) {
			    //if last iteration, or not the right exception, we are done trying.
			    if (i >= 4 || !isRetryException(e)) { //propagate the original exceptions
				throw e;
			    }
			} 
 
			//increment the progress dialog.
			GwtClientConnection.showProgressDialog(getServiceProvider(),
							       I18N.JI18N(91464,
									  "Waiting for NetWorker Media Services to start."),
							       sleepSeconds);
			// This runs only after a failed send, so the next progress wait is 6 seconds longer
			// than the last.
			sleepSeconds += 6;
		    }
		} catch (Exception e) {
		    if (isRetryException(e)) {
			String question = I18N.JI18N(91465,
						     "Still waiting for NetWorker Media Services to start.\n"+
						     "Do you want to continue waiting or cancel the operation?");
			String[] buttons = new String[2];
			buttons[0] = GwtDialog.YES_BUTTON;
			buttons[1] = GwtDialog.CANCEL_BUTTON;

			GwtDialog dialog = new GwtDialog(getServiceProvider(),
							 I18N.JI18N(17170,
								    "Question"),  
							 true,                       // modal 
							 question,                   // message text 
							 buttons,                    // button labels 
							 buttons,                    // button tags 
							 null,                       // help ref
							 GwtDialog.YES_BUTTON,       // default button tag
							 null,                       // action listener
							 (GtObject)GwtDialog.messageDialogMeta.clone(),
							 null);

			dialog.show();

			// if button has been chosen, act on it.

			if (dialog.getResult().equals(GwtDialog.YES_BUTTON)) {
			    // Answering Yes leaves continueWaiting true, so the while loop runs another full
			    // round of 5 sends.
			    sleepSeconds = 6;
			    //don't just cancel out of here, continue on and try again.
			} else  {
			    throw new Exception(I18N.JI18N(89661, "Operation canceled by user"));
			}
		    } else {
			throw e;
		    }
		}
	    }
	}

	/**
	 * A GtException counts as retryable when it is the NSR retry error 180 or has one of the
	 * listed message ids. Any other exception is never retried.
	 */
	private boolean isRetryException(Exception e) {
	    if (e instanceof GtException) {
		GtException ex = (GtException)e;
		if (ex.isError(GtException.GT_RETRY,
			       GtException.GT_RC_ERRTYPE_NSR,
			       180) ||
		    (ex.getMsgId() == 74599) ||
		    (ex.getMsgId() == 11530) ||
		    (ex.getMsgId() == 11531)) {
		    return true;
		}
	    }
	    return false;
	}

	/**
	 * Looks up the volume named by volumeLabel. It returns quietly when no volume is found or the
	 * volume has no id; otherwise it starts the given volume operation on that id.
	 */
	public void removeVolume(long oper) throws Exception
	{
	    GtObject query = new GtObject();
	    query.addAttr(new GtAttr("server_name", new GtValue(getServiceProvider().getCurrentServer())));
	    query.addAttr(new GtAttr("name", new GtValue(volumeLabel)));


	    GtObjectList res = getServiceProvider().sendMessage("networker/get_volumes",
								query,
								"networker/get_volumes");
	    if (res != null && res.size() != 0) {
		GtValue vol = 
		    res.objectAt(0).getAttrList().getSingleValueForAttr("volume_id");

		if (vol == null) {
		    //no label
		    return;
		}

		query = new GtObject();
		query.addAttr(new GtAttr("server_name", new GtValue(getServiceProvider().getCurrentServer())));
		query.addAttr(new GtAttr("volume_id", vol));
		query.addAttr(new GtAttr("operation", new GtValue((int)oper)));
		query.addAttr(new GtAttr("operation_value", new GtValue(0f)));

		getServiceProvider().sendMessage("networker/start_volume_operation",
						 query,
						 "networker/start_volume_operation");
	    }
	}
    }

    public class MountDevicesAction extends LabelDevicesAction
    {
	/**
	 * This field hides LabelDevicesAction.deviceName, which stays null. The methods in this class
	 * read this field and pass it to doDeviceOp explicitly.
	 */
	String deviceName;

	public MountDevicesAction(GtAttrList al) {
	    super();
	    deviceName = 
		al.getSingleValueForAttr("device_name").
		getStringValue();
	}

	@Override
	public String getName()
	{
	    return deviceName;
	}

	@Override
	public String getActionTitle()
	{
	    Object[] arguments = 
	    { deviceName };
	
	    return GstMessageFormat.format(I18N.JI18N(87784, "Mounting device \"{0}\""),
					   arguments);
	}

	@Override
	public int getPriority()
	{
	    return 190;
	}

	@Override
	public String getReviewContents()
	{
	    StringBuffer results = new StringBuffer("\n<table " +
						    "align=left " +
						    "frame=void " +
						    "cellpadding=0 " +
						    "cellspacing=1>");

	    addReviewItem(results, I18N.JI18N(78467, "Device Name"), deviceName);
	    results.append("</table>");
	    return results.toString();
	}

	@Override
	public String invokeAction() throws Exception
	{
	    doDeviceOp(1L, deviceName, null, null);
	    Object[] arguments = { deviceName };
	    return GstMessageFormat.format(I18N.JI18N(87785, "Successfully Mounted device \"{0}\""), arguments);
	}

	/**
	 * Undo sends operation 2, which unmounts, both to the device and to its
	 * "/_AF_readonly" companion.
	 */
	@Override
	public String undo() throws Exception
	{
	    doDeviceOp(2L, deviceName, null, null);

	    doDeviceOp(2L, deviceName + "/_AF_readonly", null, null);

	    Object[] arguments = { deviceName };
	    return GstMessageFormat.format(I18N.JI18N(87786, "Successfully rolled back mount on \"{0}\""), arguments) + "<BR>"; 
	}
    }

	public abstract class WizardResourceAction extends RemoteAgentWizardInteractionApi.WizardAction
	{
		String resourceName;
		String resourceType;
		String title;
		GtAttrList resourceAttrs;
		GtAttrList resourceMetaAttrs;
		int priority;
		boolean create;
		boolean doTwice;
		GtObject newResource;
		GtAttrList existingResource;

	/**
	 * Constructor for the WizardResourceAction object
	 *
	 * @param  type      the resource type
	 * @param  title     the title shown for the resource
	 * @param  priority  the priority of this action
	 * @param  create    true to add a new resource, false to modify one
	 * @param  doTwice   true to retry the request once if it fails
	 */
		public WizardResourceAction(String type, String title, int priority,
			boolean create, boolean doTwice)
		{
			this.resourceType = type;
			this.title = title;
			this.create = create;
			this.priority = priority;
			this.doTwice = doTwice;
		}

		public abstract void setupAction(GtAttrList ged);

		/**
		 * Returns the type and name of the resource.
		 *
		 * @return    The Name value
		 */
		public String getName()
		{
			return resourceType + resourceName;
		}

		/**
		 * Returns a short title of the action on the resource.
		 *
		 * @return    The ActionTitle value
		 */
		public String getActionTitle()
		{
			Object[] arguments =
			{title, resourceName};

			if (create)
			{
				return GstMessageFormat.format(
				I18N.JI18N(78470, "Adding new {0} \"{1}\""), arguments);
			}
			else
			{
				return GstMessageFormat.format(
				I18N.JI18N(78471, "Modifying existing {0} \"{1}\""),arguments);
			}
		}

		/**
		 * Returns the priority of this resource.
		 *
		 * @return    The Priority value
		 */
		public int getPriority()
		{
			return priority;
		}

	/**
	 * Add review text into this buffer.
	 *
	 * @param  b  the buffer to append to
	 */
		public abstract void addAttrsReviewContents(StringBuffer b);

	/**
	 * Returns review text that briefly summarizes this resource addition.
	 *
	 * @return    The ReviewContents value
	 */
		public String getReviewContents()
		{
			StringBuffer results = new StringBuffer(
			"\n<table align=left "
				+ "frame=void cellpadding=0 cellspacing=1>");
			addAttrsReviewContents(results);
			results.append("</table>");
			return results.toString();
		}

		/**
		 * Invoke the action for this resource object.
		 *
		 * @return                The result message
		 * @exception  Exception  if the request fails
		 */
		public String invokeAction()
			throws Exception
		{
			GtObject resource = new GtObject();
			// Copies are sent so that the attributes added by handleRapResource (server_name,
			// type) do not accumulate in resourceAttrs across repeated invocations.
			resource.addAttrList(resourceAttrs.makeCopy());
			if (resourceMetaAttrs != null)
			{
				resource.addMetaAttrList(resourceMetaAttrs.makeCopy());
			}
			// With doTwice the first failure is swallowed and the request sent once more; a second
			// failure, or the only attempt when doTwice is false, propagates to the caller.
			boolean tryAgain = true;
			if (doTwice)
			{
				try
				{
					newResource = handleRapResource(resource, resourceType);
					tryAgain = false;
				}
				catch (Exception e)
				{
				}
			}
			if (tryAgain)
			{
				newResource = handleRapResource(resource, resourceType);
			}

			Object[] arguments =
			{title, resourceName};
			if (create)
			{
				return GstMessageFormat.format(
				I18N.JI18N(78472, "Successfully added new {0} \"{1}\""),arguments);
			}
			else
			{
				return GstMessageFormat.format(
				I18N.JI18N(78473,"Successfully modified existing {0} \"{1}\""),arguments);
			}
		}

		/**
		 * Roll-back the resource object.
		 *
		 * @return                The result message
		 * @exception  Exception  if the request fails
		 */
		public String undo()
			throws Exception
		{
			NetWorkerResourceNode node =
				(NetWorkerResourceNode)DevicesNWNewDeviceWizardAction.this.
					getSelection();

			GtObject query = new GtObject();
			if (node.getServer() != null)
			{
				query.addAttr(new GtAttr("server_name",
						new GtValue(node.getServer())));
			}
			query.addAttr(new GtAttr("type", new GtValue(resourceType)));

			// A created resource is rolled back by its identifier from the server's reply, so
			// invokeAction must have returned a resource first; a modification is rolled back by
			// resending the saved prior values.
			if (create)
			{
				query.addAttr(newResource.getAttrList().findAttr(
						"resource identifier"));
			}
			else
			{
				query.addAttrList(existingResource);
			}

			node.getServiceProvider().sendMessage
					(node.getMessage(create ? 6 : 5), query);

				Object[] arguments = {title, resourceName};
				return GstMessageFormat.format(
				I18N.JI18N(78474,"Successfully rolled back {0} \"{1}\""),arguments
					) + "<BR>";
		 }

		public void setExistingResource(GtAttrList al)
		{
			existingResource = new GtAttrList();
			// Only the attributes this action will change are saved from the existing resource,
			// plus its identifier, so undo can restore exactly those.
			for (int i = 0; i < resourceAttrs.size(); i++)
			{
				GtAttr attr = al.findAttr(
				((GtAttr)resourceAttrs.elementAt(i)).getName());
				if (attr != null)
				{
					existingResource.addAttr(attr);
				}
			}
			existingResource.addAttr(al.findAttr("resource identifier"));
		}

		public GtObject handleRapResource(GtObject resource,
			String type)
			throws Exception
		{
			NetWorkerResourceNode node =
				(NetWorkerResourceNode)DevicesNWNewDeviceWizardAction.this.
					getSelection();

			// Create an object envelope with the resource.
			if (node.getServer() != null)
			{
				resource.addAttr(new GtAttr("server_name",
						new GtValue(node.getServer())));
			}
			resource.addAttr(new GtAttr("type", new GtValue(type)));
			String msgType = node.getMessage(create ? 4 : 5);
			GtObjectList res = node.getServiceProvider().sendMessage(msgType,
				resource, msgType);
			if ((res != null) && (res.size() > 0))
			{
				return res.objectAt(0);
			}

			return null;
		}

	}


	/**
	 * This Class describes the Device Model and provides related helper methods.
	 *
	 * basename is used to select a model from the page when multiple
	 * models are used on one page.  Default value is ddomain.
	 *
	 * defaultPoolName this is the current default pool name determined by the
	 * device configuration algorithm.
	 *
	 * defaultPoolType this is the current default pool type
	 * determined by the device configuration algorithm.
	 *
	 * Data Model for the devices tables
	 */
	public class DeviceDataModel extends GtValueList
	{
		public String defaultPoolName;
		public String defaultClonePoolName;
		public String defaultPoolType;
		public boolean defaultNewPool;
		public String defaultStorageNodeName;
		public String basename;


		public DeviceDataModel()
		{
			super();
			this.basename = "ddomain";
		}



		/**
		 * getDefaults for the device wizard.
		 *
		 */
		public void getDefaults()
		{
			String devName = getDDSystemName();
			if (devName == null)
			{
				return;
			}

			defaultPoolName = devName;

			// invalid chars:  \\ / : * ? " ( ) $ [ ] { } | ^ ` ' ; ! & < > ~ _ - . and whitespace
			defaultPoolName = defaultPoolName.replaceAll("[\\\\/*\\[\\]()$" +
				"!^'`\"?;~<>&|{}:_.-]|\\s", "");

		 defaultClonePoolName = defaultPoolName + "Clone";

			defaultNewPool = true;
			boolean isBackup = true;

			// An existing pool of this name switches the defaults to reuse it, keeping its clone
			// type if it is a "Backup Clone" pool.
			GtAttrList pal = getPool(defaultPoolName);
			if (pal != null)
			{
				defaultNewPool = false;
				if (pal.getSingleValueForAttr("pool type").getStringValue()
					.equals("Backup Clone"))
				{
					isBackup = false;
				}
			}

			defaultPoolType = isBackup ? "Backup" : "Backup Clone";
			defaultStorageNodeName = getDefaultStorageNodeName();
		}



		 /**
		 * Get default storage node name for the device wizard.
		 *
		 * @return   a String representing a valid storage node name; if there are no
		 * storage nodes or no satisfactory candidate could be identified then this
		 * returns null.
		 */
		public String getDefaultStorageNodeName ()
		{
			if (storageNodes.size() == 0)
			{
				// There are no storage nodes, so we can't have a default.
				return null;
			}

			GtValue stNode = ClientConfigWizard.findServerStorageNode(
												(RapResourceNode) getSelection(),
												storageNodes);
			if (stNode == null)
			{
				return null;
			}
			else
			{
				return stNode.getStringValue();
			}
		}


		/**
		 * Determine whether the given storage node is dedicated, either as an
		 * anticipated dedicated storage node or as a new dedicated storage
		 * node of a device on the model.
		 *
		 * @param storageNode the storage node name.
		 * @return true if the given storage node is dedicated.
		 */
		public boolean isDedicatedStorageNode (String storageNode)
		{
			// check to see if this storage node is on the list of anticipated
			// storage nodes that are going to be dedicated to devices
			if (dedicatedStorageNodes.contains(storageNode))
			{
				return true;
			}

			// next check existing devices on the model
			for (int i = 0; i < size(); i++)
			{
				GtAttrList row = valueAt(i).getAttrListValue();
				GtValue snVal = row.getSingleValueForAttr("storage_node");
				// storage_node may be null for slave devices
				if((snVal != null) && snVal.getStringValue().equals(storageNode))
				{
					GtValue newNode = row.getSingleValueForAttr("new stnode");
					GtValue dedicatedNode = row
						.getSingleValueForAttr("dedicated snode");
					// A model row makes the node dedicated only when it is both a new storage node
					// and flagged dedicated.
					if ((newNode != null) && newNode.getBooleanValue() &&
						(dedicatedNode != null) &&
						dedicatedNode.getBooleanValue())
					{
						return true;
					}
				}
			}

			return false;
		}


		/**
		 * Add a device with the default settings to this model.
		 *
		 * @param  al  the device attributes
		 * @return     the device attribute list that has been added
		 */
		public GtAttrList addDevice(GtAttrList al)
		{
			al.addAttr(new GtAttr("pool_type",
					new GtValue(defaultPoolType)));
			al.addAttr(new GtAttr("pool_name",
					new GtValue(defaultPoolName)));
			al.addAttr(new GtAttr("pools label", new GtValue(true)));
			if (defaultStorageNodeName != null)
			{
				al.addAttr(new GtAttr("storage_node",
					new GtValue(defaultStorageNodeName)));
			}
			else
			{
				// Without a default storage node the first known node is used; this assumes
				// storageNodes is not empty.
				al.addAttr(new GtAttr("storage_node",(GtValue)storageNodes.valueAt(0)));
			}
			al.addAttr(new GtAttr("dedicated snode", new GtValue(false)));
			al.addAttr(new GtAttr("new pool", new GtValue(defaultNewPool)));
			al.addAttr(new GtAttr("new stnode", new GtValue(false)));
			// hidden_id is unique per row and is how rows are matched for update and removal; rows
			// added together share one storage unit id per call.
			al.addAttr(new GtAttr("hidden_id", new GtValue(currentID++)));
			al.addAttr(new GtAttr("hidden_storageunit_id",
					new GtValue(currentStorageUnitID++)));
			addValue(new GtValue(al));

			return al;
		}



		/**
		 * Make a duplicate entry on this device model.
		 *
		 * @param al the device at row index.
		 * @param deviceName  the name of the new device.
		 * @return the new device attribute list that had just been added.
		 */
		public GtAttrList duplicateDevice(GtAttrList al, String deviceName)
		{
			// The duplicate keeps the source's hidden_storageunit_id, so it joins the same storage
			// unit; the passed list itself is modified and added, not a copy.
			al.addAttr(new GtAttr("device_name", new GtValue(deviceName)));
			al.addAttr(new GtAttr("hidden_id", new GtValue(currentID++)));
			addValue(new GtValue(al));

			return al;
		}


		/**
		 * Remove the device indicated by the attribute list.
		 *
		 * @param  al  the device at row index.
		 * @return     the attribute list of the newly selected item.
		 */

		public GtAttrList removeDevice(GtAttrList al)
		{
			int num = (((GtValue)al.getSingleValueForAttr(
				"hidden_id")).getIntValue ());


			GtAttrList retAl = null;

			// Search through the model for the row attributes that matches
			// this attribute list and delete it.
			for (int i = 0; i < size(); i++)
			{
				GtAttrList row = valueAt(i).getAttrListValue();
				if (row.getSingleValueForAttr("hidden_id").getIntValue() == num)
				{
					remove(i);
					// After remove(i) the following row shifts into index i, so it is selected;
					// when the last row was removed the new last row is chosen instead, and null
					// is returned once the model is empty.
					if (i < size())
					{
						retAl = valueAt(i).getAttrListValue();
					}
					else if (size() > 0)
					{
						retAl = valueAt(size() - 1).getAttrListValue();
					}

					break;
				}
			}
			return retAl;
		}


		/**
		 * Remove the multiple devices, given a selection that represents a single
		 * device or a collection of devices indicated by the attribute list.
		 *
		 * @param al a collection of devices selected
		 * @param isStorageUnit  true if the device selection is done by storage unit.
		 * @return  the attribute list of the newly selected item.
		 */
		 public GtAttrList removeDevice(GtAttrList al, boolean isStorageUnit)
		 {
			 // delete only the selected device
			 if(!isStorageUnit)
			 {
				 return removeDevice(al);
			 }

			 // delete also the device that is on the same storage unit as selected
			 // delete device on the storage unit mode
			 int id = ((GtValue)al.getSingleValueForAttr("hidden_storageunit_id"))
				 .getIntValue ();

			 int selRow = 0;
			 boolean isFirstToDelete = true;
			 GtAttrList retAl = null;

			 // Search through the model for the row attributes that matches
			 // this attribute list and delete it.
			 for (int i = 0; i < size(); i++)
			 {
				  GtAttrList row = valueAt(i).getAttrListValue();

				  if (row.getSingleValueForAttr("hidden_storageunit_id")
							.getIntValue() == id)
				  {
						if (isFirstToDelete)
						{
							selRow = i;
							isFirstToDelete = false;
						}
						// Decrementing the index after remove(i) keeps the loop from skipping the
						// row that slides into position i, so every row of the storage unit is
						// removed, not just alternate ones.
						remove(i--);
				  }
			 }

			 // selRow is the position of the first removed row; after the deletions the row that
			 // moved into that slot becomes the new selection, falling back to the first row when
			 // the list got shorter than selRow.
			 if (size() > selRow)
			 {
				 retAl = valueAt(selRow).getAttrListValue();
			 }
			 else if (size() > 0)
			 {
				 retAl = valueAt(0).getAttrListValue();
			 }

			 return retAl;
		 }



		/**
		 * Remove the first device whose attribute has the given value.
		 *
		 * @param  filterName   the attribute name
		 * @param  filterValue  the attribute value to match
		 */
		public void removeDevice(String filterName, String filterValue)
		{
			for (int i = 0; i < size(); i++)
			{
				GtAttrList row = valueAt(i).getAttrListValue();
				// Assumes every row has the filter attribute; the first match only is removed.
				if (row.getSingleValueForAttr(
						filterName).getStringValue().equals(filterValue))
				{
					remove(i);
					break;
				}
			}
		}

		/**
		 * Set an attribute on each selected device.
		 *
		 * @param  selection  the selected devices
		 * @param  attrName   the attribute name
		 * @param  newValue   the new value
		 */
		public void updateDevice(GtValueList selection, String attrName,
			GtValue newValue)
		{
			for (int i = 0; i < selection.size(); i++)
			{
				int id = selection.valueAt(i).getAttrListValue()
					.getSingleValueForAttr("hidden_id").getIntValue();

				for (int j = 0; j < this.size(); j++)
				{
					GtAttrList al = this.valueAt(j).getAttrListValue();
					if (id == al.getSingleValueForAttr("hidden_id").getIntValue())
					{
						al.addAttr(new GtAttr(attrName, newValue));
						break;
					}
				}
			}
		}


		/**
		 * Replace the storage unit path of the first matching device.
		 *
		 * @param  oldPath   the old path
		 * @param  newPath   the new path
		 */
		public void updateDevicePath(String oldPath, String newPath)
		{
			for (int i = 0; i < size(); i++)
			{
				GtAttrList row = valueAt(i).getAttrListValue();
				GtValue val = row.getSingleValueForAttr("storage unit");
				if (val.getStringValue().startsWith(oldPath))
				{
					// The default device name has the form
					// <system name>_<last path element>
					// If the device name does not match this format then don't update
					// the device name, otherwise update only the last path element.
					if (val.getStringValue().equals(oldPath))
					{
						GtValue name = row.getSingleValueForAttr("device_name");
						// Check to see if the device name was set to follow the
						// default convention.
						int index = oldPath.lastIndexOf(getPathSep());
						String devName = getDDSystemName() +
							 "_" + oldPath.substring(index + 1);
						// The name is renamed only if it still follows the default "<system
						// name>_<last path element>" form, e.g. "dd1_store" for "/x/store"
						// becoming "dd1_new" for "/x/new"; a name the user changed is left alone.
						if (name.getStringValue().equals(devName))
						{
							index = newPath.lastIndexOf(getPathSep());
							// Update name to reflect the new path name, we assume
							// the directory separator can only have a length of 1
							name.setStringValue(getDDSystemName() +
								"_" + newPath.substring(index + 1));
						}
					}
					else if (!val.getStringValue().substring(oldPath.length(),
						oldPath.length() + 1).equals(getPathSep()))
					{
						continue;
					}
					else
					{
						// A nested path keeps its remainder: oldPath "/a", value "/a/b", newPath
						// "/c" yields "/c/b". Only the first matching row is updated.
						String tail = val.getStringValue().substring(oldPath.length());
						newPath = newPath + tail;
					}
					val.setStringValue(newPath);
					break;
				}
			}
		}



		/**
		 *
		 * Update a selected device(s) from a property panel, given a selection object
		 * by taking the associated attribute from the panel. The property panel
		 * may represent multiple devices; Therefore one selection can set
		 * multiple devices in one action.
		 *
		 * @param selection a value list representing selected devices.
		 * @param propertyName the attribute name of the property panel to update.
		 * @param attrName the corresponding attribute name on the device which
		 * we will set from the property panel.
		 * @param isMultiDevicesUpdated when true multi-devices are to be updated
		 * for each storage unit selection; otherwise, update original device
		 * selection.
		 */
		public void updateMultiDevicesFromAttr(GtValueList selection,
			String propertyName, String attrName, boolean isMultiDevicesUpdated)
		{
			GtAttr attr = getPanel().getAttr(propertyName);
			if (attr == null)
			{
				return;
			}


			// by default, hidden_id captures the selection for update
			String idAttrName = "hidden_id";

			// when updates are done by multi-device in the selection case
			if (isMultiDevicesUpdated)
			{
				idAttrName = "hidden_storageunit_id";
			}

			for (int i = 0; i < selection.size(); i++)
			{
				int id = selection.valueAt(i).getAttrListValue()
					.getSingleValueForAttr(idAttrName).getIntValue();

				// The panel value list is read as the first attribute of the first row of the
				// panel attribute; its first value is applied to every matching device.
				GtValueList vl =
						((GtAttr)attr.getValueList().valueAt(0).getAttrListValue()
							.elementAt(0)).getValueList();

				for (int j = 0; j < this.size(); j++)
				{
					GtAttrList al = this.valueAt(j).getAttrListValue();
					if (id ==
							al.getSingleValueForAttr(idAttrName).getIntValue())
					{
						GtAttr column = al.getAttr(attrName);

						// vl holds the value currently set on the panel.
						if (vl != null)
						{
							GtValue val = vl.valueAt(0);
							if (column.getValueList() != null)
							{
								column.getValueList().clear();
							}
							column.addValue(val);
						}
						else
						{
							// A null panel list replaces the column with an empty attribute of the
							// same name and type.
							al.addAttr(new GtAttr(column.getName(),
																	 column.getType()));
						}
					}
				}
			}
		}

		/**
		 * This method manages the updating for device list treated as multiple
		 * devices for each single storage unit selection.
		 *
		 * @param selection a value list representing selected devices
		 * @param propertyName the attribute name of the property panel to update.
		 * @param attrName    device attribute name
		 * @param isMultiDevSupport   true if we are updating on a multi-device view.
		 */
		public void updateDeviceFromAttr(
								GtValueList selection,
								String propertyName,
								String attrName,
								boolean isMultiDevSupport)
		{
			if (!attrName.equals("device_name"))
			{
				updateMultiDevicesFromAttr(
					selection,
					propertyName,
					attrName,
					isMultiDevSupport);

				return;
			}

			if (!isMultiDevSupport)
			{
				updateMultiDevicesFromAttr (
					selection,
					propertyName,
					attrName,
					isMultiDevSupport);

				return;
			}

			// the rest code handles the device name update
			// case with isMultiDevSupport set to true

			// craft a map for the purpose of comparison between edited values
			// and those that were on the devices model.

			GtAttr attr = getPanel().getAttr(propertyName);
			if (attr == null)
			{
				return;
			}

			boolean clearDeviceName =  false;
			GtValueList devicesList = null;

			if (propertyName.equals("ddomain.device device name"))
			{
				devicesList =
					attr.getValueList().getFirstValue().getAttrListValue()
						.getValueListForAttr("device device name");
			}
			else
			{
				devicesList =
					attr.getValueList().getFirstValue().getAttrListValue()
						.getValueListForAttr("manual device name");
			}


			// an empty device name list on the property panel clears
			// the device name
			if (devicesList==null || devicesList.getFirstValue() == null)
			{
				clearDeviceName = true;
			}


			// determine what was the original view from devices model selection
			// based on the selection list
			Integer selSUId = (Integer) ((GtValue) selection.getFirstValue()
							.getAttrListValue().getAttr("hidden_storageunit_id")
							.getValueList().elementAt(0)).getIntValue();

			// map of device ids to device names of the selected storage unit
			TreeMap<Integer, String> model = new TreeMap<Integer, String>();

			// collect the devices of the model that belong to the selected
			// storage unit.
			for (int i=0; size()>i; i++)
			{
				Integer suId = (Integer) ((GtValue) elementAt(i)).getAttrListValue()
							.getAttr("hidden_storageunit_id")
							.getValueList().getFirstValue().getIntValue();

				String dev = (String) ((GtValue) elementAt(i)).getAttrListValue()
							.getAttr("device_name")
							.getValueList().getFirstValue().getStringValue();

				Integer id = (Integer) ((GtValue) elementAt(i)).getAttrListValue()
							.getAttr("hidden_id")
							.getValueList().getFirstValue().getIntValue();

				if (selSUId.equals(suId))
				{
					if (clearDeviceName)
					{
						GtAttr newDeviceNameAttr =
							new GtAttr("device_name",  new GtValue(""));
						((GtValue)(elementAt(i))).getAttrListValue()
							.addAttr(newDeviceNameAttr);

						// An empty panel list blanks only the first device found for the storage
						// unit and returns at once; other devices on the same unit keep their
						// names.
						return;
					}

					// create unique treemap of entries that belong to the same
					// selected storage unit.
					if (!model.containsKey(id))
					{
						model.put(id, dev);
					}
				}
			}


			// perform device update operation based on the dev map model
			if (devicesList != null)
			{
				// the same number of devices before and after the update
				// means that a device name was edited
				if (devicesList.size() == model.size())
				{
					String editingDeviceName = null;
					String deviceName = null;
					Integer deviceId = 0;
					boolean notMatch = false;
					int cnt = 0;

					for (Map.Entry entry :  model.entrySet())
					{
						deviceId = (Integer) entry.getKey();
						deviceName = (String) entry.getValue();
						// Both lists are walked in parallel, so this relies on the panel listing
						// the storage unit's devices in ascending hidden_id order, the order of
						// the TreeMap. Only the first differing name is taken as the edit.
						if (!(deviceName.equals(((GtValue)(devicesList.elementAt(cnt)))
								.getStringValue().trim())))
						{
							notMatch = true;
							editingDeviceName = ((GtValue)(devicesList.elementAt(cnt)))
								.getStringValue().trim();
							break;
						}
						cnt++;
					}

					if (notMatch)
					{
						for (int i=0; size()>i; i++)
						{
							Integer id = (Integer) ((GtValue) elementAt(i)).getAttrListValue()
								.getAttr("hidden_id")
								.getValueList().getFirstValue().getIntValue();

							if (id.equals(deviceId))
							{
								GtAttr newDeviceNameAttr =
									new GtAttr("device_name",  new GtValue(editingDeviceName));
								((GtValue)(elementAt(i))).getAttrListValue()
									.addAttr(newDeviceNameAttr);
							}
						}

					}

					return;
				}

				// check if we are adding a new device at the bottom of the panel
				// when the number of devices in the panel
				// is greater
				if (devicesList.size() > model.size())
				{
					String newDeviceName =
						((GtValue)(devicesList.elementAt(devicesList.size()-1)))
						.getStringValue().trim();

					// duplicate the selected device model
					duplicateDevice(selection.getFirstValue()
					.getAttrListValue(), newDeviceName);
				}
				else // device deletion case when the devices list is smaller
				{
					// Each name still on the panel removes one matching entry from the map, so
					// whatever remains in the map is the set of devices deleted on the panel; with
					// duplicate names each panel entry consumes only one map entry.
					for (int i=0; devicesList.size()>i; i++)
					{
						String dev = (String) ((GtValue)(devicesList.elementAt(i)))
								.getStringValue();

						for (Map.Entry entry :  model.entrySet())
						{
							Integer existingDevId = (Integer) entry.getKey();
							String existingDevName = (String) entry.getValue();

							if (existingDevName.equals(dev))
							{
								model.remove(existingDevId);
								break;
							}
						}
					}

					// detect for remaining deletable devices and remove them
					// from the device model
					if (model.size() > 0)
					{
						// The map is not modified here, only the model, so iterating over entrySet
						// while removing devices through removeDevice is allowed.
						for (Map.Entry entry :  model.entrySet())
						{
							Integer lastId = (Integer) entry.getKey();

							for (int k=0; size()>k; k++)
							{
								Integer id = (Integer) ((GtValue) elementAt(k)).getAttrListValue()
									.getAttr("hidden_id")
									.getValueList().getFirstValue().getIntValue();

								if (id.equals(lastId))
								{
									removeDevice(((GtValue)(elementAt(k))).getAttrListValue());
									break;
								}
							}
						}
					}
				}
			}
		}


		/**
		 * Return the rows whose attribute does or does not equal the given value.
		 *
		 * @param  equals         true to keep matching rows, false to keep the others
		 * @param  filterName     the attribute name
		 * @param  filterValue    the value to compare with
		 * @return                the filtered rows
		 */
		public GtValueList getFilteredModel(
			boolean equals, String filterName, GtValue filterValue)
		{
			GtValueList results = new GtValueList();
			for (int i = 0; this.size() > i; i++)
			{
				GtValue val = this.valueAt(i).getAttrListValue()
					.getSingleValueForAttr(filterName);
				// Rows lacking the attribute match only a null filterValue, whatever equals says;
				// with a non-null filter such rows are never returned.
				if (((val == null) && (filterValue == null)) ||
					((val != null) && (filterValue != null) &&
					 (equals == val.equals(filterValue))))
				{
					results.add(this.valueAt(i));
				}
			}

			return results;
		}


		public GtAttr getTableAttr(String tableName,
			boolean isStorageUnitView)
		{
			return getTableAttr(this, tableName, isStorageUnitView);
		}




		// a function to compress the model
		/**
		 * Build the table attribute for the given model.
		 *
		 * @param  model              the device rows
		 * @param  tableName          the table attribute name
		 * @param  isStorageUnitView  is true if indicates that we are
		 *  synchronizing based on a view by storage unit
		 * @return            the table attribute
		 */
		public GtAttr getTableAttr(
			GtValueList model, String tableName,
			boolean isStorageUnitView)
		{
			// The table is wrapped as basename -> list holding tableName -> rows; with an empty
			// model the outer attribute carries no value at all.
			GtAttr tableAttr = new GtAttr(basename, 9);
			if (model.size() > 0)
			{
				GtAttr attr = new GtAttr(tableName, 9);

				// Special behavior of we are in ddomain view by storage unit
				if (isStorageUnitView)
				{
					HashMap <Integer,GtValue> rows = new HashMap<Integer,GtValue>();

					for (int i = 0; model.size() > i; i++)
					{
						String type =
								model.valueAt(i).getAttrListValue().
								getSingleValueForAttr("object_type").getStringValue();


						// skip rows of object type "device" in the
						// device pools and aftd pools tables.
						if ((type == null) ||
								(!type.equals("device")) ||
								((!tableName.equals("device pools")) &&
								(!tableName.equals("aftd pools table"))))
						{
							int id = model.valueAt(i).getAttrListValue()
								.getSingleValueForAttr("hidden_storageunit_id").getIntValue();

							// A copy is stored so that appending device names to the folded row
							// never alters the model's own row.
							GtValue currentDeviceView =
								model.valueAt(i).makeCopy();

							if (rows.containsKey(id))
							{
								GtValue rowVal = rows.get(id);

								String deviceName =
									currentDeviceView.getAttrListValue().getSingleValueForAttr
									(
										"device_name").getStringValue();

								GtValueList devicesPerRow =
									rowVal.getAttrListValue().
									getValueListForAttr
									(
										"device_name");

								devicesPerRow.addValue (new GtValue (deviceName));
							}
							else
							{
								rows.put(id, currentDeviceView);
							}
						}
					}


					if (!rows.isEmpty())
					{
						// HashMap iteration order is unspecified, so the folded rows may not
						// follow the order of the model.
						for (Integer key : rows.keySet())
						{
							attr.addValue(rows.get(key));
						}
					}
				}
				else
				{
					attr.addValueList(model);
				}

				GtAttrList al = new GtAttrList();
				al.addAttr(attr);
				tableAttr.addValue(new GtValue(al));
			}
			return tableAttr;
		}


		/**
		 * Refresh the table from this model.
		 *
		 * @param  newSelection  the row to select
		 */
		public void refreshTable(GtAttrList newSelection, String basename,
			String tableName, boolean isStorageUnitView)
		{
			GtAttr attr = getTableAttr(tableName, isStorageUnitView);
			DevicesNWNewDeviceWizardAction.this.refreshTable(attr, newSelection, basename, tableName);
		}

		/**
		* Refreshes a devices table table and optionally sets a selection.
		* @param tableContents The list containing all the rows in the table
		* @param newSelection The list containing the selection to set (if any)
		* @param tableBaseName full name (attr.name) of table
		* @param tableName The name of the table (devices/snodes)
		*/
		public void refreshTable(GtAttr tableContents, GtAttrList newSelection,
                                 String tableBaseName, String tableName)
		{		 
			// Store the current selection
			GtAttr selection = null;
			if (newSelection == null) {
				selection = getPanel().getSelection(tableBaseName);
			}

			// Set the table data
			boolean prevUpdatingField = updatingField;
			if (tableContents.getValueList() != null) {
				// updatingField is raised only while real rows are pushed, so change listeners
				// fired by setAttr know the update came from code and must not prompt the user;
				// the prior value is restored rather than cleared so nested refreshes keep an
				// outer flag set.
				updatingField = true;
			}
			getPanel().setAttr(tableBaseName, tableContents);
			if (tableContents.getValueList() != null) {
				updatingField = prevUpdatingField;
			}

			if (tableContents.getValueList() != null) {
				GtAttr key = null;
				if (newSelection != null) { // Added a new row, select this instead
					key = newSelection.getAttr("hidden_id");
				} else {
					// Fetch the row id for the selection in the new table
					if (selection != null && selection.getValueList() != null
							&& selection.getValueList().size() > 0) {
						// The table attribute holds one attribute-list value whose tableName entry
						// is the row list, so valueAt(0) is the wrapper and rows are read from
						// inside it.
						GtValueList rows = tableContents.getValueList().valueAt(0).
								getAttrListValue().getValueListForAttr(tableName);
						key = new GtAttr("hidden_id", 1);
						GtValueList vl = selection.getValueList().valueAt(0).
								getAttrListValue().getValueListForAttr(tableName);
						// Only previously selected hidden_id keys that still exist in the new rows
						// are kept; rows removed by the refresh drop out of the selection.
						for (int i = 0; i < vl.size(); i++) {
							GtValue hKey = vl.valueAt(i).getAttrListValue().getSingleValueForAttr("hidden_id");
							for (int j = 0; j < rows.size(); j++) {
								GtValue rKey = rows.valueAt(j).getAttrListValue().
										getSingleValueForAttr("hidden_id");
								if (hKey.equals(rKey)) {
									key.addValue(hKey);
									break;
								}
							}
						}
					}
				}
				// A key with no values means none of the old selection survived, so the selection
				// falls back to the first row just like having no key at all.
				if (key == null || key.getValueList() == null) {
					// Select the first row
					if (tableContents.getValueList().size() > 0) {
						if (key == null) {
							key = new GtAttr("hidden_id", 1);
						}
						// This replaces the key created just above with the first row's own
						// hidden_id attribute, so that created key is never used; with an empty
						// table the key stays as it was.
						key = tableContents.getValueList().valueAt(0).getAttrListValue().
								getSingleValueForAttr(tableName).getAttrListValue().getAttr("hidden_id");
					}
				}
				getPanel().setSelection(tableBaseName, key);
			}
		}
			
		/**
		* Add a new device to the list
		* @param path the storage unit path of the device
		* @param type the object type of the device
		*/
		public GtAttrList addNewDeviceFromTree(String path, String type)
		{
			GtAttrList deviceToAdd = new GtAttrList();
			int index = path.lastIndexOf("/");
			String ddSysName = getDDSystemName();
			// The device name is the Data Domain system name, an underscore and the last path
			// segment, e.g. system "dd1" and path "/su/dev3" give "dd1_dev3"; with no "/" the
			// index is -1 and the whole path is used.
			String devName = ddSysName + "_" + path.substring(index + 1);
			boolean foundPool = false;
			deviceToAdd.addAttr(new GtAttr("device_name", new GtValue(devName)));
			deviceToAdd.addAttr(new GtAttr("object_type", new GtValue(type)));
			deviceToAdd.addAttr(new GtAttr("storage unit", new GtValue(path)));
			
			// If existing device look for existing pool
			if (type.equals("device") || type.equals("device unlabeled")) {
				// This must match the stored "device access information" exactly, e.g. "dd1:" +
				// separator + storage unit + path, or the existing device's pool is not found.
				String accessPath = ddSysName + ":" + getPathSep() + storageUnitName + path;
				for (int i = 0; i < existingDDDevices.size(); i++) {
					GtAttrList al = existingDDDevices.valueAt(i).getAttrListValue();
					String access = al.getSingleValueForAttr("device access information")
							.getStringValue();
					if (access.equals(accessPath)) {
						GtValue pVal = al.getSingleValueForAttr("volume pool");
						GtValue dNameVal = al.getSingleValueForAttr("name");
						for (int j = 0; j < pools.size(); j++) {
							GtObject obj = pools.objectAt(j);
							GtAttrList pal = obj.getAttrList();
							GtValue pname = pal.getSingleValueForAttr("name");
							GtValueList devCrit = pal.getValueListForAttr("devices");
							// A pool matches either by the device's "volume pool" name or by
							// listing the device name in its "devices" criteria; several matching
							// pools each add their own pool attributes, so the row can end up with
							// duplicate pool entries.
							if ((pVal != null && pname.equals(pVal)) ||
									(devCrit != null && devCrit.contains(dNameVal))) {
								foundPool = true;
								deviceToAdd.addAttr(new GtAttr("pool_type",
										pal.getSingleValueForAttr("pool type")));
								deviceToAdd.addAttr(new GtAttr("pool_name", pname));
								deviceToAdd.addAttr(new GtAttr("pools label",
										new GtValue(false)));
								deviceToAdd.addAttr(new GtAttr("new pool",
										new GtValue(false)));
							}
						}
					}
				}
			}
			
			// Add defaults as needed
			if (!foundPool) {
				deviceToAdd.addAttr(new GtAttr("pool_type", new GtValue(defaultPoolType)));
				deviceToAdd.addAttr(new GtAttr("pool_name", new GtValue(defaultPoolName)));
				deviceToAdd.addAttr(new GtAttr("pools label", new GtValue(true)));
				deviceToAdd.addAttr(new GtAttr("new pool", new GtValue(defaultNewPool)));
			}
			
			if (defaultStorageNodeName != null) {
				deviceToAdd.addAttr(new GtAttr("storage_node", 
										new GtValue(defaultStorageNodeName)));
			} else {
				// Without a default storage node the first known node is used; this assumes
				// storageNodes is not empty, otherwise valueAt(0) fails.
				deviceToAdd.addAttr(new GtAttr("storage_node", storageNodes.valueAt(0)));
			}
			deviceToAdd.addAttr(new GtAttr("dedicated snode", new GtValue(false)));
			deviceToAdd.addAttr(new GtAttr("new stnode", new GtValue(false)));
			// Both counters only increase, so every added row gets a distinct hidden_id and
			// hidden_storageunit_id for the life of this action; refreshTable relies on hidden_id
			// to find rows again.
			deviceToAdd.addAttr(new GtAttr("hidden_id", new GtValue(
						(DevicesNWNewDeviceWizardAction.this.currentID++))));
			deviceToAdd.addAttr(new GtAttr("hidden_storageunit_id", new GtValue(
									(DevicesNWNewDeviceWizardAction.this.currentStorageUnitID++))));
			addValue(new GtValue(deviceToAdd));
			return deviceToAdd;
		}
	}

	public String getDatazoneID()
	{
		// The datazone id is queried once and cached; a failed or empty query leaves it null, so
		// the next call queries again.
		if (this.datazoneID != null) {
			return this.datazoneID;
		}
		NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();

		GtAttrList showList = new GtAttrList();
		GtAttrList query = new GtAttrList();
		showList.addAttr(new GtAttr("datazone id", new GtValue("string")));
      	try {	
			// Any exception is printed and swallowed, so callers must handle a null result.
			GtObjectList res = node.performRapQuery("NSR", query, 
										"networker/query_resources", showList);
			if (res != null && res.size() != 0) {
				this.datazoneID = res.objectAt(0).getAttrList().
										getSingleValueForAttr("datazone id").getStringValue();
			}
	} catch (Exception e) {
		e.printStackTrace();
	}

	return this.datazoneID;
	}
    
	/**
	* Returns true if the network path page should be visible
	*/
	public boolean useNetworkPath()
	{
		// Remote storage paths are only offered from NW 8.0 on; earlier versions always use local
		// paths.
		if (!isNW80) {
			return false;
		}
		GtValue val = getPanel().getValueForAttrInPanel(
				"aftd.aftd storage is remote", "aftd storage is remote");
		boolean nwPath = false;
		if (val != null && val.getBooleanValue()) {
			nwPath = true;		
		}
		return nwPath;
	}

	/** 
	* Returns the share name to use in tree queries
	*/
	public String getShareName()
	{
		String share = getPanel().getStringValueForAttrInPanel(
				"aftd.aftd network path", "aftd network path");
		if (share == null)
			return null;

		// The separator is chosen from the share itself: any "/" means a Unix-style share,
		// otherwise Windows "\\"; one trailing separator is removed so a path can be appended with
		// its own separator, e.g. "host:/export/" becomes "host:/export".
		String pathSep = (share.contains("/")) ? "/" : "\\";
		if (share.endsWith(pathSep)) {
			share = share.substring(0, share.length() - 1);
		}
		return share;	

	}

    public void enableDisableNetworkPath()
    {
        // Update fields to readonly
        boolean prevUpdatingField = this.updatingField;
        // Setting the read-only state fires component updates that must not prompt the user, so
        // the flag is held high for that call only.
        this.updatingField = true;
        boolean disable = !useNetworkPath();
        updateComponentReadOnlyState(disable, "aftd.aftd network path"); 
        this.updatingField = prevUpdatingField;
    }

	/**
	* Update the browse value field
	*/
	public void updateAFTDBrowseValue()
	{
		// Construct the attribute
		GtAttr attr = new GtAttr("browse value", 6); 
		for (int i = 0; i < currentAFTDList.size(); i++) {
			GtAttrList row = currentAFTDList.valueAt(i).getAttrListValue();
			attr.addValue(row.getSingleValueForAttr("device path"));
		}
		GtAttrList al = new GtAttrList();
		al.addAttr(attr);
		GtAttr base = new GtAttr("aftd", new GtValue(al));
		getPanel().setAttr("aftd.browse value", base);
	}

	/**
	* Returns true if the storage node page is not ready
	*/
	private boolean isAFTDStNodePageInvalid()
	{
		boolean isInvalid = false;
		// Checks go in order: storage node, then either remote path with its credentials or a
		// manual path; browse mode needs only a storage node here.
		if (!isStorageNodeSpecified()) {
			isInvalid = true;			
		} else if (useNetworkPath()) {		
			if (!isNetworkPathSpecified()) {
				isInvalid = true;
			} else if (isNFSPathSpecified()) {
					// If NFS path, username must be specified
					if (!isUsernameSpecified()) {
						isInvalid = true;
					}
			} else if (!isUsernameAndPasswordSpecified()) {	
				// CIFS path, username/password must be specified
				isInvalid = true;
			}
		} else if (useManualDevicePath()) {	
            if (!isManualPathSpecified()) {
                isInvalid = true;
            }
		}
		return isInvalid;
	}

	/**
	* Returns true if storage node is specified
	*/
	private boolean isStorageNodeSpecified()
	{
		if (getPanel().getStringValueForAttrInPanel(
							"aftd.storage_node", 
							"storage_node") == null) {
			return false; 
		}
		return true;
	}

	/**
	* Returns true if the manual device path option is selected.
	*/
	private boolean useManualDevicePath()
	{
		// The browse radio value differs before NW 8.0, so the matching constant must be used or
		// manual mode would be assumed.
		if (getPanel().isRadioSelectedInPanel("browse or manual",
                    isNW80 ? NetWorkerConstants.GTV_BROWSE_AFTD : 
                    NetWorkerConstants.GTV_BROWSE_AFTD_PRE_80)) {
            return false;
        }
		return true;
    }

	/**
	* Returns true if a manual path is specified
	*/
	private boolean isManualPathSpecified()
	{
        if (getPanel().getStringValueForAttrInPanel(
							"aftd.manual path", 
							"manual path") == null) {
			return false;
		}
        return true;
	}

	/**
	* Returns true if username/password are specified for the aftd path
	*/
	private boolean isUsernameAndPasswordSpecified()
	{
		if (getPanel().getStringValueForAttrInPanel(
							"aftd.remote user", 
							"remote user")  == null ||
				getPanel().getStringValueForAttrInPanel(
							"aftd.password", 
							"password") == null) {
			return false;
		}
		return true;
	}

	/**
	* Returns true if username is specified for the aftd path
	*/
	private boolean isUsernameSpecified()
	{
		if (getPanel().getStringValueForAttrInPanel(
								"aftd.remote user", 
								"remote user")  == null) {
			return false;
		}
		return true;
	}

	/**
	* Returns true if network path is specified for the aftd path
	*/
	private boolean isNetworkPathSpecified()
	{
		if (getPanel().getStringValueForAttrInPanel(
						"aftd.aftd network path", 
						"aftd network path") == null) {
			return false;
		}
		return true;
	}
	/** 
	* Returns true if the given path is an NFS path
	*/
	private boolean isNFSPath(String path)
    {
        if (path == null)
            return false;
		int colonIndex = path.indexOf(":");
		int slashIndex = path.indexOf('/');
		// NFS paths are only recognised on NW 8.1 and look like "host:" or "host:/path", with the
		// colon not first and before any slash; UNC paths starting with "\\\\" are never NFS.
		if (isNW81 && !path.startsWith("\\\\") && 
				(((colonIndex > 0) && (slashIndex < 0) && 
				  (colonIndex == (path.length() - 1))) ||
				 ((colonIndex > 0) && (slashIndex > 0) && 
				  (colonIndex < slashIndex)))) {
			return true;
		}
		return false;
    }

	/** 
	* Returns true if the network path is an NFS path
	*/
	private boolean isNFSPathSpecified()
    {
        String path = getPanel().getStringValueForAttrInPanel(
                        "aftd.aftd network path", 
			            "aftd network path");
		return isNFSPath(path);
	}

	/**
	* Handler for storage node page.
	* @param clearDevices true if devices should be cleared before page 
	*            is shown
	* @param snChanged true if storage node has changed.
	*/
	public void processAFTDStNodePage(boolean clearDevices, boolean snChanged)
	{
		if (clearDevices &&   // may have come from aftd config page
				wizard.getFurthestPage() != wizard.getCurrentPage()) {
			// Devices are cleared only when the user has gone past this page and come back, since
			// earlier device choices may no longer fit a changed storage node.
			this.clearAFTDDevices(true);
		}

		// Update the hidden attribute if storage node 
		// has changed
		if (snChanged) {
			String hostname = getPanel().getStringValueForAttrInPanel(
                                "aftd.storage_node", "storage_node");
			// The dedicated flag follows the chosen host; it is editable only when a different
			// default storage node was preset.
			boolean dedicatedValue = dedicatedStorageNodes.contains(hostname);
			GtAttr attr = new GtAttr("aftd dedicated snode", new GtValue(dedicatedValue));
			GtAttrList al = new GtAttrList();
			al.addAttr(attr);
			GtAttr base = new GtAttr("aftd", new GtValue(al));
			getPanel().setAttr("aftd.aftd dedicated snode", base);
			updateComponentReadOnlyState((currentAFTDList.defaultStorageNodeName == null) 
				|| (currentAFTDList.defaultStorageNodeName.equals(hostname)),
                "aftd.aftd dedicated snode");
		}
		// Enable next button if valid
		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		if (isAFTDStNodePageInvalid()) {
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
		} else {
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		}
	}

	/**
	* Handler for showing advanced aftd storage node page
	*/
	public void showAFTDStNodePage()
	throws Exception
	{
		if (!loadedAFTDSNDomain) {
			// Without storage nodes the page cannot offer a choice, so an exception stops the
			// wizard here; the domain is loaded only once.
			if (storageNodes.size() == 0) {
				throw new Exception(I18N.JI18N(88376, "There are no defined storage nodes on this server."));
			}
			loadedAFTDSNDomain = true;	

			// Fill the storage node choices
			setExistingSNodeDomain("aftd.storage_node");

			GtAttrList al = new GtAttrList();
			if (currentAFTDList.defaultStorageNodeName == null) {
				al.addAttr(new GtAttr("storage_node", storageNodes.valueAt(0)));
			} else {
				al.addAttr(new GtAttr("storage_node", 
								new GtValue(currentAFTDList.defaultStorageNodeName)));
			}
			GtAttr base = new GtAttr("aftd", new GtValue(al));
			getPanel().setAttr("aftd.storage_node", base);
		}
	}

	/**
	* Create a set of AFTD devices from the manually entered paths. 
	*/
	public void makeManualAFTDDevices()
	throws Exception
	{
		// Manual devices are built only while the list is empty, so returning to this step does
		// not add the same paths twice.
		if (currentAFTDList.size() != 0)
			return;
		
		GtValueList vl = getPanel().getValueListForAttrInPanel(
                        "aftd.manual path", "manual path");

		// Add all paths found to device list
		if (vl != null) {
			for (int i = 0; i < vl.size(); i++) {
				String path = vl.valueAt(i).getStringValue();
				String name = path;
				// For a remote share the display name stays the entered path while the stored path
				// gets the share in front, e.g. share "\\\\srv\\s" and path "d1" give
				// "\\\\srv\\s\\d1".
				if (useNetworkPath()) {
					String share = getShareName();
					String manPathSep = "/";
					if (share.indexOf('\\') >= 0) {
						// Windows share
						manPathSep = "\\";
					}
					// If we are using a share, the actual path will be share
					// + separator + path	
					if (!path.startsWith(manPathSep)) {
						path = manPathSep + path;
					}
					path = share + path;
				}

				GtAttrList al = new GtAttrList();
				al.addAttr(new GtAttr("device_name", new GtValue(name)));
				al.addAttr(new GtAttr("device path", new GtValue(path)));
				currentAFTDList.addDevice(al);
			}
		}
	}

	/** 
	* Returns true if the browse page is invalid
	*/
	public boolean isAFTDBrowsePageInvalid()
	{
		GtValueList vl = getPanel().getValueListForAttrInPanel(
							"aftd.browse path", "browse path");
		return (vl == null || vl.size() == 0);
	}

	/** 
	* Handler for BrowsePage
	*/
	public void processAFTDBrowsePage(GtActionEvent e)
	{
		loadAFTDTree(e);	
        // A canceled tree load leaves the page as it is and does not touch the buttons.
        if (e.isCanceled()) 
            return;

		wizard.setPageComment(9, 
                    (useNetworkPath() ? NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_BROWSE_REMOTE_COMMENT : 
                     NetWorkerConstants.GTA_DEVWIZ_PAGE_AFTD_BROWSE_COMMENT));
    
		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		if (isAFTDBrowsePageInvalid()) {
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
		} else {
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		}
	}
	
	/**
	* Show handler for aftd pools page
	*/
	public void showAFTDPoolsPage()
	{
		GtValueList vl = currentAFTDList.getFilteredModel(false,
				"object_type", new GtValue("device"));
		GtAttr attr = currentAFTDList.getTableAttr(vl, "aftd pools table", false);
		currentAFTDList.refreshTable(attr, null, "aftd.aftd pools table", "aftd pools table");
	}
	
	/**
	* Validate the pools page
	*/
	public void processAFTDPoolsPage()
	{
		boolean disable = false;

		// Validate that all label pools have a name
		for (GtValue value : currentAFTDList) {
			GtAttrList al  = value.getAttrListValue();
			GtValue shouldPoolBeLabeled = al.getSingleValueForAttr("pools label");
			if (shouldPoolBeLabeled != null && shouldPoolBeLabeled.getBooleanValue()) {
				GtValue poolName = al.getSingleValueForAttr("pool_name");
				if (poolName == null || poolName.getStringValue().isEmpty()) {
					disable = true;
					break;
				}
			}
		}

		// Enable next button if valid
		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		if (disable) {
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
		} else {
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		}
	}

	/**
	 * Iterates over all "pool_name" values in currentAFTDList and checks whether each
	 * pool to be labeled is enabled. If a pool is disabled, displays a Yes|No
	 * dialog to the user asking whether to enable it.
	 */
	private boolean ensureAFTDPoolsAreEnabledForLabeling() throws Exception 
	{
		boolean allGood = true;
		// Validate that all label pools are enabled, if not, prompt and take
		// action.
		for (GtValue value : currentAFTDList) {
			GtAttrList al  = value.getAttrListValue();
			GtValue shouldPoolBeLabeled = al.getSingleValueForAttr("pools label");
			GtValue poolName = al.getSingleValueForAttr("pool_name");
			if (poolName == null) {
				continue;
			}				
			// The first pool the user refuses to enable stops the loop, so later pools are not
			// asked about.
			if (!isPoolEnabled(poolName.getStringValue(), shouldPoolBeLabeled)) {
				allGood = false;
				break;
			}
		}

		return allGood;
	}

	/**
	 * @return true if all the pools that should be labeled are in enabled state.
	 */
	private boolean ensureDataDomainPoolsAreEnabledForLabeling()
	{
		boolean allGood = true;
		GtValue val = getPanel().getValueForAttrInPanel("ddomain.use pools", "use pools");

		if (val != null && val.getBooleanValue()) {
			GtValueList vl = getPanel().getValueListForAttrInPanel(
											"ddomain.device pools", "device pools");
			if (vl != null) {
				for (GtValue value : vl) {
					val = value.getAttrListValue().getSingleValueForAttr("pool_name");
					// This assumes every device pool row carries a pool_name; a row without one
					// fails here.
					String poolName = val.getStringValue();
					val = value.getAttrListValue().getSingleValueForAttr("pools label");
					if (!isPoolEnabled(poolName, val)) {
						allGood = false;
						break;
					}
				}
			}
		}
		return allGood;
	}

	/**
	 * Helper method: returns false only when "pool" is disabled and the user
	 * declines to enable it. In all the other cases return true.
	 * @param poolName name of the pool to be enabled
	 * @param shouldPoolBeLabeled true means "pool" related check box is checked
	 * @return boolean, see the method description.
	 */
	private boolean isPoolEnabled(String poolName, GtValue shouldPoolBeLabeled)
	{
		boolean allGood = false;
		if (shouldPoolBeLabeled == null || !shouldPoolBeLabeled.getBooleanValue()) {
			// Pools no longer labeled are taken off the enable set, so a previous "Yes" is not
			// applied to them.
			poolsToBeEnabled.remove(poolName);
			allGood = true;					
		} else if (poolsToBeEnabled.contains(poolName)) {
			allGood = true;			
		} else {
			// Get the pool and check whether its enabled
			// attribute is set to "No"
			GtAttrList pal = getPool(poolName);
			// Only a pool whose "enabled" attribute is exactly "No" counts as disabled; unknown
			// pools pass.
			if (pal != null && pal.getSingleValueForAttr("enabled").equals(new GtValue("No"))) {
				// This means that we found the pool with the attribute set
				// to "No". So, ask user to take appropriate action.
				String[] buttons = {GwtDialog.YES_BUTTON, GwtDialog.NO_BUTTON};
				Object[] arguments = { poolName };
				String question = GstMessageFormat.format(QUESTION_ENABLE_POOL, arguments);
				if (askUser(question, buttons, GwtDialog.YES_BUTTON).equals(GwtDialog.YES_BUTTON)) {
					// Add it to the list of pools to be enabled.
					poolsToBeEnabled.add(poolName);
					allGood = true;
				} else {
					poolsToBeEnabled.remove(poolName);
				}
			} else {
				// Pool is not disabled, nothing to do.
				allGood = true;
			}
		}
		return allGood;
	}

	private String askUser(String question, String[] options, String defaultOption)
	{
		// The dialog is modal, so show returns only once the user has answered and getResult holds
		// the chosen button.
		GwtDialog dialog = new GwtDialog(getServiceProvider(),
				I18N.JI18N(17170, "Question"), true, question, options, options,
				null,
				defaultOption, null, (GtObject)GwtDialog.messageDialogMeta.clone(), null);
		dialog.show();
		return dialog.getResult();
	}

	/**
	* Show handler for aftd config page
	*/
	public void showAFTDConfigPage()
	{
		currentAFTDList.refreshTable(null, "aftd.aftd config table", "aftd config table", false);
	}

	/**
	* Validate the aftd config page.
	*/
	public void processAFTDConfigPage()
	{
		boolean disable = false;
		TreeSet<String> devices = new TreeSet<String>();
		for (int i = 0; i < currentAFTDList.size(); i++) {
			GtAttrList al = currentAFTDList.valueAt(i).getAttrListValue();
			GtValue val = al.getSingleValueForAttr("device_name");
			if (val == null || val.getStringValue() == null ||
					val.getStringValue().equals("")) { // Device name must be set
				disable = true;
				break;
			} else {
				String name = val.getStringValue();	
				// The placeholder text counts as no name, so the user must replace it.
				if (name.equals(DEFAULT_DEVICE_NAME)) {	// Must not have default value	
					disable = true;
					break;
				} else if (devices.contains(name)) {	// Cannot have duplicate values
					disable = true;
					break;
				} else {
					//Check for duplicates with existing AFTD or DD devices or other devices
					devices.add(name);
					if (containsName(existingAFTDDevices, name)
							|| containsName(existingDDDevices, name)
							|| containsName(existingOtherDevices, name)) {
						disable = true;
						break;
					}
				}
			}
		}
	
		// Enable next button if valid
		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		if (disable) {
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
		} else {
			wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		}
	}

	private boolean containsName(GtValueList gtValueList, String name) 
	{
		if (gtValueList != null) {
			for (GtValue value : gtValueList) {
				GtAttrList eal = value.getAttrListValue();
				// Each existing device is assumed to carry a "name" attribute; a missing one fails
				// here rather than being skipped.
				if (eal.getSingleValueForAttr("name").getStringValue().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

    public class MakeAFTDDeviceDirectoriesAction extends RemoteAgentWizardInteractionApi.WizardAction {
        String path;
        int priority;

        public MakeAFTDDeviceDirectoriesAction(String path, int priority) {
            this.path = path;
            this.priority = priority;
        }

        @Override
        public String getName() {
            return "mkdir:" + path;
        }

        @Override
        public String getActionTitle() {
            String hostname = getPanel().getStringValueForAttrInPanel("aftd.storage_node", "storage_node");
            Object[] arguments = { hostname };
            return GstMessageFormat.format(I18N.JI18N(79281, "Adding new directory on Storage Node {0}"), arguments);
        }

        @Override
        public int getPriority() {
            // Adds the per-path offset to a base of 700, so directory creation sorts separately
            // from the AFTD resources (500) and pool enabling (300). processAFTDReviewPage hands
            // the first path in sorted order the largest offset.
            return 700 + priority;
        }

        @Override
        public String getReviewContents() {
            StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
            addReviewItem(results, I18N.JI18N(42245, "New Directory"), path);
            results.append("</table>");
            return results.toString();
        }

        @Override
        public String invokeAction() throws Exception {
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("message type", new GtValue("make dir")));
            String tmpPath = path;
            if (isNFS) {
                // For NFS the path comes as "host:/dir" and only the part after the first colon
                // goes to the agent. A path with no colon, a leading colon or nothing after the
                // colon is sent unchanged.
                int index = path.indexOf(":");
                if (index > 0 && path.length() > index + 1) {
                    tmpPath = path.substring(index + 1);
                }
                query.addAttr(new GtAttr("is_nfs", new GtValue(true)));
            }
            query.addAttr(new GtAttr("dir", new GtValue(tmpPath)));
            remoteCommApi.sendRemoteAgentMessage(query);
            Object[] arguments = { tmpPath };
            return GstMessageFormat.format(I18N.JI18N(78451, "Successfully added directory \"{0}\""), arguments);
        }

        @Override
        public String undo() throws Exception {
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("message type", new GtValue("delete dir")));
            String tmpPath = path;
            // Strips the path the same way invokeAction does, so the delete targets the same
            // directory the mkdir made.
            if (isNFS) {
                int index = path.indexOf(":");
                if (index > 0 && path.length() > index + 1) {
                    tmpPath = path.substring(index + 1);
                }
                query.addAttr(new GtAttr("is_nfs", new GtValue(true)));
            }
            query.addAttr(new GtAttr("dir", new GtValue(tmpPath)));
            remoteCommApi.sendRemoteAgentMessage(query);
            Object[] arguments = { tmpPath };
            return GstMessageFormat.format(I18N.JI18N(78452, "Successfully rolled back \"{0}\""), arguments) + "<BR>";
        }
    }

    // Wizard action for adding new AFTD devices
    public class AddAFTDAction extends WizardResourceAction {
        public AddAFTDAction() {
            super("NSR device", I18N.JI18N(78410, "AFTD"), 500, true, false);
        }

        @Override
        public void setupAction(GtAttrList device) {
            resourceAttrs = new GtAttrList();
            String username = getPanel().getStringValueForAttrInPanel("aftd.remote user", "remote user");
            String password = getPanel().getStringValueForAttrInPanel("aftd.password", "password");

            // Works on a copy so that renaming the attribute and swapping its value leave the
            // table row unchanged.
            GtAttr attr = device.getAttr("device_name").makeCopy();
            attr.setName("name");
            GtValue val = attr.getValueList().valueAt(0);
            // The table holds the short device name. The resource is named with the full name from
            // getFullDeviceName, and that name is also what the review page and the "rd=" check
            // look at.
            resourceName = currentAFTDList.getFullDeviceName(val.getStringValue());
            attr.getValueList().set(0, new GtValue(resourceName));
            resourceAttrs.addAttr(attr);
            resourceAttrs.addAttr(device.getAttr("comment"));

            if (isNW80) {
                GtAttr path = device.getAttr("device path").makeCopy();
                GtAttr client = device.getAttr("client direct");
                if (client != null && client.getValueList() != null) {
                    // Client-direct entries are merged into a copy of the device path, and the
                    // combined list is sent as "device access information".
                    path.getValueList().merge(client.getValueList());
                }
                path.setName("device access information");
                resourceAttrs.addAttr(path);
            }
            if (username != null) {
                resourceAttrs.addAttr(new GtAttr("remote user", new GtValue(username)));
            }
            if (password != null) {
                resourceAttrs.addAttr(new GtAttr("password", new GtValue(password)));
            }
            // Marks the credential attributes for client-side encryption through the "client_encr"
            // meta attribute whenever either one is set.
            if (username != null || password != null) {
                GtAttrList al = new GtAttrList();
                al.addAttr(new GtAttr("remote user", 9));
                al.addAttr(new GtAttr("password", 9));

                GtAttr encrMetaAttr = new GtAttr("client_encr", new GtValue(al));

                resourceMetaAttrs = new GtAttrList();
                resourceMetaAttrs.addAttr(encrMetaAttr);
            }

            // Session counts are read as ints and written back as strings, so a row value such as
            // "04" is sent as "4".
            int sess = device.getSingleValueForAttr("target sessions").getIntValue();
            resourceAttrs.addAttr(new GtAttr("target sessions", new GtValue(String.valueOf(sess))));
            sess = device.getSingleValueForAttr("max sessions").getIntValue();
            resourceAttrs.addAttr(new GtAttr("max sessions", new GtValue(String.valueOf(sess))));
            resourceAttrs.addAttr(new GtAttr("media type", new GtValue("adv_file")));

            if (!NetWorkerUtil.isNW82(getServiceProvider())) {
                resourceAttrs.addAttr(new GtAttr("dedicated storage node", new GtValue(device.getSingleValueForAttr("dedicated snode").getBooleanValue() ? "Yes" : "No")));
            }
        }

        @Override
        public void addAttrsReviewContents(StringBuffer results) {
            addReviewItem(results, I18N.JI18N(79279, "AFTD Name"), resourceName);
            GtValue val = resourceAttrs.getSingleValueForAttr("comment");
            if (val != null) {
                addReviewItem(results, I18N.JI18N(16491, "Comment"), (val.getStringValue()));
            }
            if (isNW80) {
                addReviewItem(results, I18N.JI18N(78455, "Device Access Information"), resourceAttrs.getValueListForAttr("device access information").valueListToString());
            }
            addReviewItem(results, I18N.JI18N(79274, "Target Sessions"), resourceAttrs.getSingleValueForAttr("target sessions").getStringValue());
            addReviewItem(results, I18N.JI18N(79275, "Max Sessions"), resourceAttrs.getSingleValueForAttr("max sessions").getStringValue());

            if (!NetWorkerUtil.isNW82(getServiceProvider())) {
                boolean isDedicated = resourceAttrs.getSingleValueForAttr("dedicated storage node").getStringValue().equals("Yes");
                boolean wasDedicated = false;

                // A name of the form "rd=<node>:<path>" carries its storage node between "rd=" and
                // the first colon. The dedicated flag is only listed when it differs from the
                // node's current state in dedicatedStorageNodes.
                if (resourceName.startsWith("rd=")) {
                    int index = resourceName.indexOf(":");
                    if (index > 0) {
                        String name = resourceName.substring(3, index);
                        if (dedicatedStorageNodes.contains(name)) {
                            wasDedicated = true;
                        }
                    }
                }

                if (isDedicated != wasDedicated) {
                    addReviewItem(results, I18N.JI18N(81369, "Dedicated Storage Node"), isDedicated ? "Yes" : "No");
                }
            }

            val = resourceAttrs.getSingleValueForAttr("remote user");
            if (val != null) {
                addReviewItem(results, I18N.JI18N(83279, "Remote User"), (val.getStringValue()));
            }
            val = resourceAttrs.getSingleValueForAttr("password");
            if (val != null) {
                // The password is always masked on the review page.
                addReviewItem(results, I18N.JI18N(16506, "Password"), "********");
            }
        }
    }

    public void selectAFTDConfigTable() {
        // Returns at once when the change came from handleAFTDConfigDataChanged, so the two
        // handlers do not trigger each other.
        if (updatingField)
            return;
        // While this flag is set, handleAFTDConfigDataChanged ignores the field updates that
        // filling the fields causes.
        selectingInTable = true;
        GtAttr attr = getPanel().getSelection("aftd.aftd config table");
        if (attr == null) {
            // With no selection, the name and comment fields are reset to empty attributes.
            getPanel().setAttr("aftd.device_name", new GtAttr("name", 6));
            getPanel().setAttr("aftd.comment", new GtAttr("comment", 6));
        } else {
            // Passes a copy of the selected row, so edits in the fields only reach the model
            // through handleAFTDConfigDataChanged.
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("aftd config table").getAttrListValue().makeCopy();
            GtAttr base = new GtAttr("aftd", new GtValue(al));
            getPanel().setAttr("aftd.device_name", base);
            getPanel().setAttr("aftd.comment", base);
            getPanel().setAttr("aftd.device path", base);
            getPanel().setAttr("aftd.client direct", base);
            getPanel().setAttr("aftd.target sessions", base);
            getPanel().setAttr("aftd.max sessions", base);
        }
        selectingInTable = false;
    }

    public void handleAFTDConfigDataChanged(String changedAttribute) {
        if (selectingInTable) {
            return;
        } else {
            // Keeps the earlier value and restores it on every exit instead of clearing it, so a
            // call nested inside another update does not end the outer update's guard.
            boolean prevUpdatingField = updatingField;
            updatingField = true;

            GtAttr selection = getPanel().getSelection("aftd.aftd config table");
            if (selection == null || selection.getValueList() == null || selection.getValueList().size() == 0) {
                updatingField = prevUpdatingField;
                return;
            }

            GtValueList vlSelection = selection.getValueList().valueAt(0).getAttrListValue().getValueListForAttr("aftd config table");
            for (int i = 0; i < vlSelection.size(); i++) {
                GtAttrList al = vlSelection.valueAt(i).getAttrListValue();
                // Rows are matched through "hidden_id" and not by position, because the selection
                // can hold several rows and the table order can differ from currentAFTDList. Each
                // selected row with that id gets the change.
                int id = al.getSingleValueForAttr("hidden_id").getIntValue();
                for (int j = 0; j < currentAFTDList.size(); j++) {
                    al = currentAFTDList.valueAt(j).getAttrListValue();
                    if (id == al.getSingleValueForAttr("hidden_id").getIntValue()) {
                        // we've got a matching row, so update the field
                        if (changedAttribute.equals("aftd.comment")) {
                            updateRowData(al, "aftd.comment", "comment");
                        } else if (changedAttribute.equals("aftd.target sessions")) {
                            updateRowData(al, "aftd.target sessions", "target sessions");
                        } else if (changedAttribute.equals("aftd.max sessions")) {
                            updateRowData(al, "aftd.max sessions", "max sessions");
                        } else if (changedAttribute.equals("aftd.device_name")) {
                            updateRowData(al, "aftd.device_name", "device_name");
                        } else if (changedAttribute.equals("aftd.client direct")) {
                            updateRowData(al, "aftd.client direct", "client direct");
                        }
                    }
                }
            }
            // Redraws the table from the model. This runs with updatingField set, so
            // selectAFTDConfigTable ignores the selection events it causes.
            currentAFTDList.refreshTable(null, "aftd.aftd config table", "aftd config table", false);

            updatingField = prevUpdatingField;
        }
    }

    public void closeRemoteAgentConnection() {
        if (remoteCommApi != null) {
            remoteCommApi.closeConnection();
            remoteCommApi = null;
        }
    }

    /**
     * clearAll also drops the remote agent connection and the browse state, so the next browse
     * reconnects and reloads the tree.
     */
    public void clearAFTDDevices(boolean clearAll) {
        if (clearAll) {
            closeRemoteAgentConnection();
            loadedAFTDTree = false;
            filesystem = null;
        }
        noLablingNeeded = false;
        currentAFTDList.clear();

        //Reset the page disabling for the AFTD page.
        wizard.setFurthestPage(wizard.getCurrentPage());
        setWizardPageMap();

        GtAttr attr = currentAFTDList.getTableAttr(new GtValueList(), "aftd pools table", false);
        currentAFTDList.refreshTable(attr, null, "aftd.aftd pools table", "aftd pools table");
        currentAFTDList.refreshTable(null, "aftd.aftd config table", "aftd config table", false);
        if (clearAll) {
            updateAFTDBrowseValue();
        }
    }

    public void processAFTDReviewPage() {
        // Actions are rebuilt from scratch each time the review page is shown, so going back and
        // forth never adds duplicates.
        actionFactory.clearWizardActions();

        // If a directory browse was done, check for new directories and add any necessary actions.
        if (getPanel().isRadioSelectedInPanel("browse or manual", isNW80 ? NetWorkerConstants.GTV_BROWSE_AFTD : NetWorkerConstants.GTV_BROWSE_AFTD_PRE_80)) {
            // A TreeSet collapses duplicate paths from several rows into one mkdir and keeps the
            // paths sorted, so a parent always comes before its subdirectories.
            TreeSet<String> newPaths = new TreeSet<String>();
            for (int i = 0; i < currentAFTDList.size(); i++) {
                GtAttrList row = currentAFTDList.valueAt(i).getAttrListValue();
                String type = row.getSingleValueForAttr("object_type").getStringValue();
                if (type.equals("new folder")) {
                    newPaths.add(row.getSingleValueForAttr("device path").getStringValue());
                }
            }

            Iterator<String> it = newPaths.iterator();
            int count = 0;
            while (it.hasNext()) {
                String np = it.next();
                // The offset counts down from newPaths.size() to 1 in TreeSet order. With paths
                // "/a", "/a/b" and "/c" the priorities are 703, 702 and 701, so a parent directory
                // gets a higher priority than its children and gets made before them only if
                // higher priority runs first.
                MakeAFTDDeviceDirectoriesAction action = new MakeAFTDDeviceDirectoriesAction(np, newPaths.size() - count++);
                actionFactory.addWizardAction(action);
            }
        }

        for (int i = 0; i < currentAFTDList.size(); i++) {
            GtAttrList row = currentAFTDList.valueAt(i).getAttrListValue();
            WizardResourceAction action = new AddAFTDAction();

            action.setupAction(row);
            actionFactory.addWizardAction(action);
        }

        // Runs after the device actions are queued and before the pool, mount and label actions.
        createAFTDModifyStorageNodeActionIfNecessary();

        for (int i = 0; i < currentAFTDList.size(); i++) {
            GtAttrList row = currentAFTDList.valueAt(i).getAttrListValue();
            if (row.getSingleValueForAttr("pool_name") != null) {
                String poolName = row.getSingleValueForAttr("pool_name").getStringValue();
                // Enabling is only queued for pools recorded in poolsToBeEnabled. A pool named by
                // several rows can be queued more than once.
                createEnablePoolAction(poolName);
            }
        }

        // for each AFTD device, add a mount, label or verify action if necessary
        for (int i = 0; i < currentAFTDList.size(); i++) {
            GtAttrList row = currentAFTDList.valueAt(i).getAttrListValue();
            RemoteAgentWizardInteractionApi.WizardAction action = null;

            String deviceName = row.getSingleValueForAttr("device_name").getStringValue();
            deviceName = currentAFTDList.getFullDeviceName(deviceName);

            String type = row.getSingleValueForAttr("object_type").getStringValue();
            // A row chosen for labelling is mounted if it is an existing labelled device and
            // labelled into its pool otherwise. A row not chosen is verified unless it is an
            // existing device, labelled or not.
            if (row.getSingleValueForAttr("pools label").getBooleanValue()) {
                if (type.equals("device")) {
                    action = new MountDevicesAction(row);
                } else {
                    String poolName = row.getSingleValueForAttr("pool_name").getStringValue();
                    action = new LabelDevicesAction(deviceName, poolName);
                }
            } else if (type.equals("device") == false && type.equals("device unlabeled") == false) {
                action = new VerifyDeviceAction(deviceName);
            }

            if (action != null) {
                actionFactory.addWizardAction(action);
            }
        }

        wizard.setNextButtonName(CONFIGURE_BUTTON);
        wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);

        String results = actionFactory.buildReviewContents();
        GtAttr attr = new GtAttr("review_contents", new GtValue(results));
        getPanel().setAttr("review_contents", attr);
    }
    
 
    private void createEnablePoolAction(String poolName) {
        // The isEmpty check only skips the lookup. A name absent from the set gets no action.
        if (!poolsToBeEnabled.isEmpty() && poolsToBeEnabled.contains(poolName)) {
            actionFactory.addWizardAction(new EnablePoolAction(poolName));
        }
    }

    public void processAvamarReviewPage() {
        actionFactory.clearWizardActions();

        WizardResourceAction action = new AddAvamarAction();
        GtAttrList al = new GtAttrList();
        GtValue val = getPanel().getValueForAttrInPanel("avamar.name", "name");
        // Name, remote user and password are added only when present. Comment is always present
        // and falls back to an empty attribute.
        if (val != null && val.getStringValue() != null) {
            al.addAttr(new GtAttr("name", val));
        }

        val = getPanel().getValueForAttrInPanel("avamar.comment", "comment");
        if (val != null && val.getStringValue() != null) {
            al.addAttr(new GtAttr("comment", val));
        } else {
            al.addAttr(new GtAttr("comment", 6));
        }

        val = getPanel().getValueForAttrInPanel("avamar.remote user", "remote user");
        if (val != null && val.getStringValue() != null) {
            al.addAttr(new GtAttr("remote user", val));
        }

        val = getPanel().getValueForAttrInPanel("avamar.password", "password");
        if (val != null && val.getStringValue() != null) {
            al.addAttr(new GtAttr("password", val));
        }

        action.setupAction(al);
        actionFactory.addWizardAction(action);

        wizard.setNextButtonName(CONFIGURE_BUTTON);
        wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);

        String results = actionFactory.buildReviewContents();
        GtAttr attr = new GtAttr("review_contents", new GtValue(results));
        getPanel().setAttr("review_contents", attr);
    }

    // Checks whether the storage node offers a filesystem remote agent for directory browsing
    protected boolean isRemoteAgentInstalled(String storageNodeName) {
        try {
            NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
            GtObjectList res = RemoteAgentWizard.getExecutableList(node, storageNodeName, "List Directory 2");
            // True only when one of the returned executables reports backup type "Filesystem". An
            // empty or null list and any exception both give false.
            if (res != null && res.size() != 0) {
                for (int i = 0; i < res.size(); i++) {
                    GtObject obj = res.objectAt(i);
                    GtValue val = obj.getAttrList().getSingleValueForAttr("backup type");
                    if (val != null) {
                        String backupType = val.getStringValue();
                        if ("Filesystem".equals(backupType)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        } catch (Exception ex) {
            Debug.println(ex);
            return false;
        }
    }

    public void loadAFTDTree(GtActionEvent event) {
        // The tree loads once per connection. clearAFTDDevices(true) resets the flag so the tree
        // is loaded again.
        if (!loadedAFTDTree) {
            try {
                String hostname = getPanel().getStringValueForAttrInPanel("aftd.storage_node", "storage_node");
                String username = getPanel().getStringValueForAttrInPanel("aftd.remote user", "remote user");
                String password = getPanel().getStringValueForAttrInPanel("aftd.password", "password");
                boolean authenticateRemotely = useNetworkPath();
                String shareName = getShareName();
                isNFS = false;
                // A network-path target with no share name skips browsing without loading the tree
                // and without reporting an error.
                if (!authenticateRemotely || shareName != null) {
                    if (!isRemoteAgentInstalled(hostname)) {
                        throw new Exception(I18N.JI18N(79280, "This storage node does not support remote browsing"));
                    }
                    if (authenticateRemotely) {
                        isNFS = isNFSPath(shareName);
                        // A share path with '/' that is not NFS goes through the local agent with
                        // the user's credentials instead of being opened remotely.
                        if (!isNFS && shareName.indexOf('/') >= 0) {
                            authenticateRemotely = false;
                        }
                    }
                    wizard.disableWizardButton("new aftd folder");
                    wizard.disableWizardButton("remove aftd folder");
                    NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
                    // When authenticating remotely, the credentials are left out of the agent
                    // connection and used for opening the share.
                    remoteCommApi = new RemoteCommunicationApiImpl(node.getServiceProvider(), hostname, "nsrfsra",
                            authenticateRemotely ? null : username, authenticateRemotely ? null : password);
                    remoteCommApi.setAuthServerName(RemoteAgentUtil.getAuthServerName(node.getServiceProvider(),
                            node.getServer(), hostname));
                    if (authenticateRemotely) {
                        openRemoteShare();
                        // The tree root is shown as "host:share" so that paths built under it
                        // carry the share.
                        hostname = hostname + ":" + shareName;
                    }
                    GtAttrList al = new GtAttrList();
                    al.addAttr(new GtAttr("name", new GtValue(hostname)));
                    al.addAttr(new GtAttr("object_type", new GtValue("st node")));
                    GtValueList vl = listAFTDDirectory(null);
                    if (vl != null) {
                        GtAttr children = new GtAttr("children", 9);
                        children.addValueList(vl);
                        al.addAttr(children);
                    }
                    GtAttr attr = new GtAttr("browse path", new GtValue(al));
                    al = new GtAttrList();
                    al.addAttr(attr);
                    GtAttr base = new GtAttr("aftd", new GtValue(al));
                    // Set only after the tree built without error. A failure leaves it false so
                    // the next attempt loads again.
                    loadedAFTDTree = true;
                    getPanel().setAttr("aftd.browse path", base);
                    return;
                }
                return;
            } catch (Exception e) {
                // On any failure the connection is dropped, the error is shown, the storage node
                // page is set up again and the event is cancelled, so the wizard stays on its
                // page.
                closeRemoteAgentConnection();
                GwtDialog.exceptionDialog(getServiceProvider(), e);
                processAFTDStNodePage(false, false);
                event.cancelEvent();
                return;
            }
        }
    }


    public void openRemoteShare()
	throws Exception
    {
	String path = getShareName();

	// A share given as just "host:" gets a trailing "/" so the remote agent is asked to open the
	// export root rather than an empty path.
	if (isNFS && path.indexOf(":") == (path.length()-1))
	{
	    path = new String(getShareName()+"/");
	}
	GtObject query = new GtObject();
	query.addAttr(new GtAttr("message type",
				 new GtValue("open remote share")));
	String user = getPanel().
	    getStringValueForAttrInPanel("aftd.remote user",
					 "remote user");
	String password = getPanel().
	    getStringValueForAttrInPanel("aftd.password",
					 "password");
	if (isNFS)
	{
	    query.addAttr(new GtAttr("is_nfs", new GtValue(true)));
	    // NFS shares may have no password, but the isEmpty check below needs a non-null string.
	    if (password == null)
	    {
		password = "";
	    }
	}
	query.addAttr(new GtAttr("remote user", new GtValue(user)));
	query.addAttr(new GtAttr("password", new GtValue(password)));
	query.addAttr(new GtAttr("dir", new GtValue(path)));
	GtAttrList encrAttr = new GtAttrList();
	// Only non-empty credentials are listed for encryption; when both are empty no encryption meta
	// attributes are attached at all.
	if (!user.isEmpty())
	{
	    encrAttr.addAttr(new GtAttr("remote user", 6));
	}
	if (!password.isEmpty())
	{
	    encrAttr.addAttr(new GtAttr("password", 6));
	}
	if (!encrAttr.isEmpty())
	{
	    GtAttr clientEncrMetaAttr =
		new GtAttr("client_encr",
			   new GtValue(encrAttr));
	    GtAttr serverEncrMetaAttr =
		new GtAttr("server_encr",
			   new GtValue(encrAttr));
	    // The same attribute list is marked for encryption on both the client and the server leg
	    // of the message.
	    query.addMetaAttr(clientEncrMetaAttr);
	    query.addMetaAttr(serverEncrMetaAttr);
	}
	remoteCommApi.sendRemoteAgentMessage(query);
    }


    public GtValueList listAFTDDirectory(Vector<Object> pathComponents)
	throws Exception
    {
	GtObject query = new GtObject();
	GtValueList filesAtRoot = null; /* used for root processing */
	
	query.addAttr(new GtAttr("message type",
				 new GtValue("list files")));
	if (isNW80)
	{
	    query.addAttr(new GtAttr("check dev serial", new GtValue(true)));
	}
	else
	{
	    query.addAttr(new GtAttr("check volhdr", new GtValue(true)));
	}
	String path = "";

	boolean isFSTab = false;

	// A network share is always made the first path component, so the listing is relative to the
	// share and the filesystem style is guessed from a backslash in the share name when still
	// unknown.
	if (useNetworkPath())
	{
	    String np = getShareName();
	    if (filesystem == null)
	    {
	        filesystem = (np.indexOf('\\') >= 0) ? "windows" : "unix";
	    }
	    if (pathComponents == null)
	    {
	    	pathComponents =  new Vector<Object>();
	    }
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("name", new GtValue(np)));
	    // Inserting at index 0 changes the caller's vector as well as the local reference.
	    pathComponents.insertElementAt(new GtValue(al), 0);
	}
	if (pathComponents != null)
	{
	    for (int i = 0; i < pathComponents.size(); i++)
	    {
		GtValue val = (GtValue)pathComponents.elementAt(i);
		String name = val.getAttrListValue().
		    getSingleValueForAttr("name").getStringValue();
		
		// Only the first component is joined without a separator, except on a Unix local path
		// whose first name lacks a leading "/", which gets one prepended. For example, components
		// "/", "data", "aftd" build "//data/aftd" is avoided because "/" already starts with the
		// separator, giving "/" + "/data"... so a first component that is already "/" is taken as
		// is.
		if (i != 0 || (filesystem.equals("unix") && !isNFS && 
				!name.startsWith(getPathSep())))
		{
		    path += getPathSep();
		}
		path += name;

	    }
	    String tmpPath = path;
	    if (isNFS)
	    {
		// For NFS the "host:" prefix is stripped before sending, so "nas:/exports/a" is sent as
		// "/exports/a"; a path with no colon, or ending at the colon, is sent whole.
		int index = path.indexOf(":");
	        if (index > 0 && path.length() > index + 1)
	        {
		    tmpPath = path.substring(index+1);
		}
		query.addAttr(new GtAttr("is_nfs", new GtValue(true)));
	    }
	    query.addAttr(new GtAttr("dir", new GtValue(tmpPath)));
	}
	else if (filesystem == null)
	{
	    query.addAttr(new GtAttr("list fstab", 6));
	    isFSTab = true;
	}

	GtObjectList res = null;
	try
	{
	    Vector<String> types = new Vector<String>();
	    types.addElement("disk");
	    types.addElement("system volume");
	    types.addElement("dir");
	    types.addElement("file");
	    types.addElement("volhdr");
	    types.addElement("device");

	    res = remoteCommApi.sendRemoteAgentMessage(query,types);
	}
	catch (Exception e)
	{
	    throw e;
	}

	// The filesystem type is taken from the first returned object only; an empty reply lists
	// nothing.
	if (filesystem == null)
	{
	    if (res != null && res.size() > 0)
	    {
		filesystem = res.objectAt(0).getAttrList().
		    getSingleValueForAttr("filesystem type").
		    getStringValue();
	    }
	}
	if (filesystem == null)
	{
	    return null;
	}

	// A Unix mount table has no entry for the root itself, so "/" is listed by a recursive call
	// and handed to post-processing to merge into the display.
	if (isFSTab && filesystem.equals("unix")) //add "/" to the fstab display
	{
	    Vector v = new Vector<Object>();
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("name", new GtValue(getPathSep())));
	    v.add(new GtValue(al));
	    filesAtRoot = listAFTDDirectory(v);
	}
	    
	GtValueList vl = RemoteFilesystemUtil.
	    postProcessDirectoryListing(res, filesystem.equals("unix"), isFSTab, true, getPathSep(), filesAtRoot);

	if (vl != null)
	{
	    String hostname =
		getPanel().getStringValueForAttrInPanel("aftd.storage_node",
							"storage_node");
	    for (int i = 0; i < vl.size(); i++)
	    {
		GtAttrList al = vl.valueAt(i).getAttrListValue();
		String type = al.getSingleValueForAttr("object_type").
		    getStringValue();
		if (type.equals("dir") || type.equals("volhdr"))
		{
		    String fullPath = path + getPathSep() +
			al.getSingleValueForAttr("name").getStringValue();

		    // Names are compared in the same form the device list stores them: "rd=host:" is
		    // prefixed unless the chosen storage node is the default one.
		    if (currentAFTDList.defaultStorageNodeName == null ||
			!hostname.equals(currentAFTDList.
					 defaultStorageNodeName))
		    {
			fullPath = "rd=" + hostname + ":" + fullPath;
		    }
		    
		    /* For the AFTD case, we check to see if there's an 
		       existing full pathname match in the existing device
		       list.  If so, it's a AFTD already.
		    */
		    for (int j = 0; j < existingAFTDDevices.size(); j++)
		    {
			GtAttrList eal = existingAFTDDevices.
			    valueAt(j).getAttrListValue();
			if (eal.getSingleValueForAttr("name").getStringValue().
			    equals(fullPath))
			{
			    al.addAttr(new GtAttr("object_type",
						  new GtValue("device")));
			    break;
			}
		    }
		}
		else if (type.equals("device"))
		{
		    /* For icon selection, we check to see if there's an
		       existing device with the path id.  If so and the
		       device has a label, we set the device icon; otherwise,
		       an unlabeled icon.
		    */
		    GtValue val = al.getSingleValueForAttr("path id");
		    if (val != null)
		    {
			String pathId = val.getStringValue();
			// A device already known by path id is shown labeled or unlabeled depending on whether
			// the listing carries a label attribute.
			boolean gotone = false;
			for (int j = 0; j < existingAFTDDevices.size(); j++)
			{
			    GtAttrList eal = existingAFTDDevices.
				valueAt(j).getAttrListValue();
			    val = eal.getSingleValueForAttr("path id");
			    if (val != null &&
				pathId.equals(val.getStringValue()))
			    {
				GtAttr attr = al.getAttr("label");
				al.addAttr(new GtAttr("object_type", new GtValue(
						      attr != null ?
						      "device" :
						      "device unlabeled")));

				gotone = true;
				break;
			    }
			}
			
			// An unknown device is classed by data zone: matching the current data zone id gives
			// "aftd ours", anything else, including no id, gives "aftd other dz".
			if (!gotone)
			{
			    boolean ours = false;
			    val = al.getSingleValueForAttr("datazone id");
			    if (val != null)
			    {
				String id = getDatazoneID();
				if (id != null &&
				    val.getStringValue().equals(id))
				{
				    ours = true;
				}
			    }
			    al.addAttr(new GtAttr("object_type",
						  new GtValue(ours ? 
							      "aftd ours"
							      : "aftd other dz")));
			}
		    }
		}
	    }
	}

	return vl;
    }


    /**
     * Defaults to "/" until the filesystem type is known.
     */
    private String getPathSep()
    {
	return (filesystem == null || filesystem.equals("unix")) ? "/" : "\\";
    }

   /**
    * Rows of the wizard's AFTD table; each added row gets a unique hidden_id from the outer
    * currentID counter.
    */
   public class AFTDDataModel extends DeviceDataModel
	{
	    
	    public AFTDDataModel()
	    {
		super();
		basename = "aftd";
		getDefaults();
	    }

	    public void getDefaults()
	    {
		defaultStorageNodeName = getDefaultStorageNodeName();
		defaultPoolName = "Default";
		defaultPoolType = "Backup";
	    }
	    
	    /* Devices on a storage node other than the default one
	       get a "rd=<host>:" prefix.
	    */
	    public String getFullDeviceName(String name)
	    {
		String hostname =
		    getPanel().getStringValueForAttrInPanel("aftd.storage_node",
							    "storage_node");
		
		// Names on the default storage node are used bare.
		if (currentAFTDList.defaultStorageNodeName != null &&
		    hostname.equals(currentAFTDList.defaultStorageNodeName))
		{
		    return name;
		}
		
		// An existing "rd=" prefix is replaced so a changed storage node does not stack prefixes;
		// for example "rd=old:/d" becomes "rd=new:/d".
		if (name.startsWith("rd="))
		{
		    /* If current hostname is not same as previous one
		       then replace old with new hostname
		    */
		    int i = name.indexOf(":");
		    // The colon must lie after "rd", so a name without a colon is kept and prefixed whole.
		    if ((i > ("rd=".length()-1)) &&	// indexOf returns -1 on fail
			(i < name.length()))
		    {
			name = name.substring(i+1);
		    }
		}
	     		
		return "rd=" + hostname + ":" + name;
	    }
	    
	    /* This does not update the device_name if isNW80, since the
	       user defined that.  PLEASE NOTE: that makes it easy to
	       inadvertantly define two devices that are the same with
	       different names.
	    */
	    public void updateDevicePath(String oldPath, String newPath)
	    {
		for (int i = 0; i < size(); i++)
		{
		    GtAttrList row = valueAt(i).getAttrListValue();
		    GtValue val = row.getSingleValueForAttr("device path");
		    String curPath = val.getStringValue();

		    // Stored paths include the share prefix, so it is removed before comparing with the
		    // tree path and added back before storing.
		    if (useNetworkPath())
		    {
			String share = getShareName();
			if (curPath.startsWith(share))
			{
			    curPath = curPath.substring(share.length());
			}
		    }
		    
		    if (curPath.startsWith(oldPath))
		    {
			if (!curPath.equals(oldPath))
			{
			    // A prefix match counts only on a separator boundary, so oldPath "/a" moves "/a/b"
			    // but not "/ab".
			    if (!curPath.substring(oldPath.length(), 
						   oldPath.length() + 1).
				equals(getPathSep()))
			    {
				continue;
			    }
			    String tail = curPath.substring(oldPath.length());
			    // The remainder after oldPath is kept, so moving "/a" to "/x" turns "/a/b" into
			    // "/x/b".
			    newPath += tail;
			}
			// The device name is built before the share is prepended, so it never contains the
			// share prefix.
			String fullName = getFullDeviceName(newPath);
			
			if (useNetworkPath())
			{
			    String share = getShareName();
			    newPath =  share + newPath;
			}
			
			val.setStringValue(newPath);
			if (!isNW80)
			{
			    val = row.getSingleValueForAttr("device_name");
			    val.setStringValue(fullName);
			}
			    
			/* break out assuming no duplicates */
			break;
		    }
		}
	    }
	    
	    public GtAttrList addDevice(GtAttrList al)
	    {
		al.addAttr(new GtAttr("object_type", new GtValue("new folder")));
		populateAttrList(al);
		return al;
	    }
	    
	    public GtAttrList addNewDeviceFromTree(String path, String type)
	    {
		GtAttrList deviceToAdd = new GtAttrList();
		
		// Only in the NW80 mode is the share prepended to a path picked from the tree.
		if (isNW80)
		{
		    if (useNetworkPath())
		    {
			String share = getShareName();
			path = share + path;
		    }
		}
		deviceToAdd.addAttr(new GtAttr("device path",
					       new GtValue(path)));
		
		String deviceName = null;
		
		// In NW80 mode the user supplies the name, so a placeholder is shown instead of one
		// derived from the path.
		if (isNW80)
		{
		    deviceName = DEFAULT_DEVICE_NAME;
		}
		else
		{
		    deviceName = getFullDeviceName(path);
		}
		deviceToAdd.addAttr(new GtAttr("device_name",
					       new GtValue(deviceName)));
				    
		deviceToAdd.addAttr(new GtAttr("object_type",
					       new GtValue(type)));
		populateAttrList(deviceToAdd);
		
		return deviceToAdd;
	    }
	    
	    private void populateAttrList(GtAttrList attrList)
	    {
		// NW80 rows get client direct and four target sessions; others get one target session.
		if (isNW80)
		{
		    attrList.
			addAttr(new GtAttr("client direct",
					   6));
		    attrList.addAttr(new GtAttr("target sessions",
						new GtValue(4)));
		}
		else
		{
		    attrList.addAttr(new GtAttr("target sessions",
						new GtValue(1)));
		}
		attrList.addAttr(new GtAttr("pool_type",
					    new GtValue(defaultPoolType)));
		attrList.addAttr(new GtAttr("pool_name",
					    new GtValue(defaultPoolName)));
		attrList.addAttr(new GtAttr("comment",
					    6));
				    
		attrList.addAttr(new GtAttr("max sessions",
					    new GtValue(32)));
		attrList.addAttr(new GtAttr("pools label",
					    new GtValue(true)));
		attrList.addAttr(new GtAttr("new pool",
					    new GtValue(false)));
		attrList.addAttr(new GtAttr("hidden_id",
					    new GtValue(currentID++)));
		
		// The dedicated flag is false unless the panel has the checkbox and it is set.
		boolean dedicated = false;
		
		GtValue val = getPanel().
		    getValueForAttrInPanel("aftd.aftd dedicated snode",
					   "aftd dedicated snode");
		if (val != null)
		{
		    if (val.getBooleanValue())
		    {
			dedicated = true;
		    }
		}
		
		attrList.addAttr(new GtAttr("dedicated snode",
					    new GtValue(dedicated)));
		// Every populated row is appended to the table, including rows built by addDevice and
		// addNewDeviceFromTree.
		addValue(new GtValue(attrList));
	    }

	}

    private void addNewPools(HashMap<String, GtAttrList> newPools,
			     HashMap<String, TreeSet<String>> poolToDevList)
    {
	Iterator<String>
	    newPoolIterator = newPools.keySet().iterator();
	while (newPoolIterator.hasNext())
	{
	    String name = newPoolIterator.next();
	    // Removing the pool from the map keeps modifyExistingPools from also handling a pool that
	    // is being created here, so new pools must be added first.
	    TreeSet<String> devList = poolToDevList.remove(name);
	    WizardResourceAction action =
		new AddPoolAction(devList);
	    action.setupAction(newPools.get(name));
	    actionFactory.addWizardAction(action);
	    // A label template action is queued only for pools that do not already have one.
	    if (!hasLabelTemplate(name))
	    {
		action = new AddLabelTemplateAction();
		action.setupAction(newPools.get(name));
		actionFactory.addWizardAction(action);
	    }
	}
    }
    
    private void modifyExistingPools(HashMap<String, TreeSet<String>> poolToDevList)
    {
	Iterator<String>
	    poolsIterator = poolToDevList.keySet().iterator();
	while (poolsIterator.hasNext())
	{
	    String name = poolsIterator.next();
	    // The Default pool is never enabled or modified by the wizard.
	    if (name.equals("Default"))
	    {
		continue;
	    }
	     /* There's the strange rule that an existing pool should be
		enabled even if it is not marked as such. */
	    createEnablePoolAction(name);
	    TreeSet<String> devList = poolToDevList.get(name);
	    WizardResourceAction action =
		new ModifyPoolAction(devList);
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("name", new GtValue(name)));
	    action.setupAction(al);
	    actionFactory.addWizardAction(action);
	}
    }
    
    private void createAFTDModifyStorageNodeActionIfNecessary()
    {
        // Only applies from NW82 on, and only when an existing storage node is chosen.
        if(NetWorkerUtil.isNW82(getServiceProvider())) {	    
        	boolean pickExistingNode =
        		getPanel().isRadioSelectedInPanel("sn_radio_pane",NetWorkerConstants.GTA_USE_EXISTING_SN_STR);

        	if(pickExistingNode) {
        		String sNodeName =
        			getPanel().getStringValueForAttrInPanel("aftd.storage_node","storage_node");

        		/* nothing to do if no storage node is selected */
				if (sNodeName == null) {
					return;
				}

				boolean wasDedicated = dedicatedStorageNodes.contains(sNodeName);
				boolean newValueForIsDedicated = false;
				GtValue bVal =
					getPanel().
				      getValueForAttrInPanel("aftd.aftd dedicated snode",
				    						 "aftd dedicated snode");
				if (bVal != null && bVal.getBooleanValue()) {
					newValueForIsDedicated = true;
				}
				// An action is considered only when the dedicated setting differs from what the
				// node had.
				if (wasDedicated != newValueForIsDedicated) {
					actionFactory.addWizardAction(new ModifyStorageNodeAction(sNodeName, newValueForIsDedicated));
				}
			} 
        }
    }
    
    private void validateTargetAndMaxSessions(String[] attributeNames, boolean displayErrorDialog) {
    	boolean isAttributeValueValid = true;
    	GtAttr attr = null;
    	for(int i=0; i<attributeNames.length; i++) {
	    	isAttributeValueValid = true;
	    	try {
	    		if(attributeNames[i].equalsIgnoreCase("aftd.target sessions")) {
	    			attr = getPanel().getAttr("aftd.target sessions");
	    		} else if(attributeNames[i].equalsIgnoreCase("aftd.max sessions")) {
	    			attr = getPanel().getAttr("aftd.max sessions");
	    		}
			} catch (NumberFormatException e) {
				isAttributeValueValid = false;
			}

			if (!isAttributeValueValid) {
				wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
				if(displayErrorDialog) {
					if(attributeNames[i].equalsIgnoreCase("aftd.target sessions")) {
						GwtDialog.exceptionDialog(getServiceProvider(),
							new Exception(I18N.JI18N(146343, "Target Sessions is out of the valid range [1 to 512]. Please modify the input value.")));
					} else if(attributeNames[i].equalsIgnoreCase("aftd.max sessions")) {
						GwtDialog.exceptionDialog(getServiceProvider(),
							new Exception(I18N.JI18N(146344, "Max Sessions is out of the valid range [1 to 512]. Please modify the input value.")));
					}
				}
			}
    	}
    }
    
    /**
     * Returns false when the query fails, after cancelling the event and showing the error, or
     * when any matching node reports enabled "No"; no result or no match counts as enabled.
     */
    private boolean isStorageNodeEnabled(GtActionEvent e, String hostname) {
    	GtObjectList res = null;
    	try
        {
            NetWorkerResourceNode node = 
                (NetWorkerResourceNode) getSelection();

            GtAttrList query = new GtAttrList();
            query.addAttr(new GtAttr("name", new GtValue(hostname)));

            GtAttrList showList = new GtAttrList();
            showList.addAttr(new GtAttr("name", new GtValue("string")));
            showList.addAttr(new GtAttr("enabled", new GtValue("string")));
            res = node.performRapQuery("NSR Storage Node",
                                       query,
                                       "networker/query_resources",
                                       showList);
        }
        catch (Exception exp)
        {
                e.cancelEvent();
                GwtDialog.exceptionDialog(getServiceProvider(), exp);
                return false;
        }
        if(null != res)
        {
            for (int i = 0; i < res.size(); i++)
            {
                GtObject obj = res.objectAt(i);
                if(obj != null)
                {
                    GtValue isEnabled = obj.getAttrList().getSingleValueForAttr("enabled");
                    if(isEnabled.getStringValue().equals("No"))
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Cancels the step and pins the wizard on the current page with Next and Configure disabled
     * until the node is enabled.
     */
    private void showStorageNodeStatusErrorDialog(GtActionEvent e)
    {
    		e.cancelEvent();
    		wizard.setFurthestPage(wizard.getCurrentPage());
			wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
			wizard.disableWizardButton(CONFIGURE_BUTTON);
			GwtDialog dialog = new GwtDialog
			(getServiceProvider(),
							 I18N.JI18N(146606, "Configuration Error!"),
							  true,
							  I18N.JI18N(146607, "Enable the Storage Node to proceed with device configuration."),
							  GwtDialog.messageDialogButtons,
							  GwtDialog.messageDialogButtons,
							  null,
							  GwtDialog.OK_BUTTON,
							  null,
							  null);
							  dialog.show();
						
    }
    private boolean processStNodeEnabledStateForAFTD (GtActionEvent e) throws Exception {
    	String hostname = getPanel().getStringValueForAttrInPanel("aftd.storage_node",
																 "storage_node");
		boolean isEnabled = isStorageNodeEnabled(e, hostname);	
		if (isEnabled) {
			 return true;
		}
		else {
			showStorageNodeStatusErrorDialog(e);
			return false;
		}
	}
    	
    /**
     * Checks only the first selected row of the storage node table; no selection or no storage
     * node name lets the wizard proceed.
     */
    private boolean processStNodeEnabledStateForNonAFTD (GtActionEvent e) throws Exception {
    	GtAttr tableAttr =
			getPanel().
			getSelection("ddomain.device storage nodes");
		if(tableAttr!=null && tableAttr.getValueList()!=null)
		{
			GtAttrList snValues = tableAttr.getValueList().valueAt(0)
				.getAttrListValue().getSingleValueForAttr("device storage nodes")
				.getAttrListValue();
			
			GtValue snName = snValues.getSingleValueForAttr("storage_node");
			
			if(null != snName)
			{
				boolean isEnabled = isStorageNodeEnabled(e, snName.getStringValue());	
				if (isEnabled) {
					 return true;
				}
				else {
					showStorageNodeStatusErrorDialog(e);
					return false;
				}
			}
		}
		return true;
	}
    
    private boolean isDDBoost() {
    	boolean data_domain =
    		getPanel().
			isRadioSelectedInPanel("choose device type",NetWorkerConstants.GTV_TYPE_DDOMAIN);
    	return data_domain;
    }
    
    private boolean isAFTD() {
    	boolean aftd =
    		getPanel().
			isRadioSelectedInPanel("choose device type",NetWorkerConstants.GTV_TYPE_AFTD);
    	return aftd;
    }
    
    private boolean isAvamar() {
    	boolean avamar =
    		getPanel().
			isRadioSelectedInPanel("choose device type",NetWorkerConstants.GTV_TYPE_AVAMAR);
    	return avamar;
    }

    /*
     * SNMP monitoring page, Data Domain review and finish pages, storage node
     * changes and the running of the queued wizard actions.
     */

    /**
     * Returns the port of the SNMP trap process as the console reports it, or the standard
     * SNMP trap port 162 when it reports none. A ChangeTrapdPortAction is queued only for a
     * different port, and its undo sets this one again.
     */
    public int getCurrentTrapdPort()
    {
        int port = 162;
        try {
            GtObjectList res = getServiceProvider().sendMessage("snmp/getport", new GtObject(), "snmp/getport");
            if (res != null && res.size() > 0) {
                GtValue val = res.objectAt(0).getAttrList().getSingleValueForAttr("trapd_port");
                if (val != null) {
                    port = val.getIntValue();
                }
            }
        } catch (Exception e) {
            Debug.println(e);
        }
        return port;
    }

    /**
     * Returns the "enabled traps" attribute of the managed application: the names of the
     * rows checked in the trap table of the SNMP page.
     */
    public GtAttr getTraps()
    {
        GtAttr traps = new GtAttr("enabled traps", 6);
        GtValueList rows = getPanel().getValueListForAttrInPanel("ddomain.trap table", "trap table");
        if (rows != null) {
            for (GtValue row : rows) {
                GtAttrList al = row.getAttrListValue();
                GtValue enabled = al.getSingleValueForAttr("enabled");
                if (enabled != null && enabled.getBooleanValue()) {
                    traps.addValue(al.getSingleValueForAttr("trap"));
                }
            }
        }
        return traps;
    }

    /**
     * Fills the SNMP page for the Data Domain system. With modifyingDevices the devices of the
     * wizard are being changed (another system or device type), so what was loaded for the old
     * system is dropped and the page is loaded again before it is next shown. Otherwise the page
     * is loaded once: from the DataDomain managed application already registered for the system
     * (community string, trap events and enabled traps), or with usage gathering and all traps
     * on for a system that has none. The community string of an 8.1 server is the one of its
     * NSR Data Domain resource.
     */
    public void preloadSNMPPage(boolean modifyingDevices)
    {
        if (modifyingDevices) {
            loadedSNMPPage = false;
            existingManagedApp = null;
            communityString = null;
            return;
        }
        if (loadedSNMPPage) {
            return;
        }

        boolean prevUpdatingField = updatingField;
        updatingField = true;

        String ddSystem = getDDSystemName();
        existingManagedApp = null;
        communityString = null;
        GtObjectList managedApps = NMCConfigWizardAction.getManagedAppsForHost(getServiceProvider(), ddSystem);
        for (int i = 0; managedApps != null && i < managedApps.size(); i++) {
            GtValue name = managedApps.objectAt(i).getAttrList().getSingleValueForAttr("name");
            if (name != null && name.getStringValue().equals("DataDomain")) {
                existingManagedApp = managedApps.objectAt(i);
                break;
            }
        }

        if (isNW81) {
            try {
                NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
                GtAttrList query = new GtAttrList();
                query.addAttr(new GtAttr("name", new GtValue(ddSystem)));
                GtAttrList showList = new GtAttrList();
                showList.addAttr(new GtAttr("SNMP community string", new GtValue("string")));
                GtObjectList res = node.performRapQuery("NSR Data Domain", query, "networker/query_resources", showList);
                if (res != null && res.size() > 0) {
                    communityString = res.objectAt(0).getAttrList().getSingleValueForAttr("SNMP community string");
                }
            } catch (Exception e) {
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }
        } else if (existingManagedApp != null) {
            communityString = GtPath.newInstance().selectFirstValue(existingManagedApp, "attributes/community_string");
        }

        boolean gatherUsage = true;
        boolean snmpTraps = true;
        if (existingManagedApp != null) {
            gatherUsage = communityString != null;
            GtAttr features = existingManagedApp.getAttrList().getAttr("app_feature");
            snmpTraps = features != null && features.getValueList() != null
                && features.getValueList().contains(new GtValue("managed_event"));
        }

        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("gather usage", new GtValue(gatherUsage)));
        if (communityString != null) {
            al.addAttr(new GtAttr("community string", communityString));
        } else {
            al.addAttr(new GtAttr("community string", 6));
        }
        al.addAttr(new GtAttr("snmp traps", new GtValue(snmpTraps)));
        al.addAttr(new GtAttr("trapd port", new GtValue(trapdPort)));
        GtAttr base = new GtAttr("ddomain", new GtValue(al));
        getPanel().setAttr("ddomain.gather usage", base);
        getPanel().setAttr("ddomain.community string", base);
        getPanel().setAttr("ddomain.snmp traps", base);
        getPanel().setAttr("ddomain.trapd port", base);

        // The table starts from the default traps; an existing application keeps its own choice.
        resetTrapTable();
        if (existingManagedApp != null) {
            GtValueList enabledTraps = GtPath.newInstance().selectValues(existingManagedApp, "attributes/enabled traps");
            GtAttr table = getPanel().getAttr("ddomain.trap table");
            if (table != null && table.getValueList().size() > 0) {
                GtValueList rows = table.getValueList().valueAt(0).getAttrListValue().getValueListForAttr("trap table");
                for (int i = 0; rows != null && i < rows.size(); i++) {
                    GtAttrList row = rows.valueAt(i).getAttrListValue();
                    row.addAttr(new GtAttr("enabled", new GtValue(enabledTraps.contains(row.getSingleValueForAttr("trap")))));
                }
                refreshTable(table, null, "ddomain.trap table", "trap table");
            }
        }

        enableDisableGatherUsage();
        enableDisableSNMPTraps();
        loadedSNMPPage = true;
        updatingField = prevUpdatingField;
    }

    /**
     * Validates the SNMP page: gathering usage needs a community string, and trap events need a
     * trap process port from 1 to 65535.
     */
    public void processSNMPPage()
    {
        boolean disable = false;

        GtValue val = getPanel().getValueForAttrInPanel("ddomain.gather usage", "gather usage");
        if (val != null && val.getBooleanValue()) {
            String community = getPanel().getStringValueForAttrInPanel("ddomain.community string", "community string");
            disable = (community == null) || community.trim().isEmpty();
        }

        val = getPanel().getValueForAttrInPanel("ddomain.snmp traps", "snmp traps");
        if (!disable && val != null && val.getBooleanValue()) {
            String port = getPanel().getStringValueForAttrInPanel("ddomain.trapd port", "trapd port");
            disable = true;
            if (port != null) {
                try {
                    int p = Integer.parseInt(port.trim());
                    disable = (p < 1) || (p > 65535);
                } catch (NumberFormatException e) {
                    // not a port number, Next stays disabled
                }
            }
        }

        // The review page names the Next button Configure; coming back from it restores the name.
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        if (disable) {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
        } else {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        }
    }

    /**
     * Builds the actions for the Data Domain devices and shows them on the review page: the
     * storage paths made in the wizard, new storage nodes (or, from 8.2, a changed dedicated
     * setting of an existing one), the devices, new and modified pools with their label
     * templates, the labeling, mounting or verifying of each device, and the SNMP monitoring
     * settings. Devices on a storage node other than the default one are named
     * "rd=<storage node>:<name>".
     */
    public void processReviewPage()
    {
        // Actions are rebuilt from scratch each time the review page is shown.
        actionFactory.clearWizardActions();

        String username = getPanel().getStringValueForAttrInPanel("ddomain.ost username", "ost username");
        String password = getPanel().getStringValueForAttrInPanel("ddomain.ost password", "ost password");
        GtValue val = getPanel().getValueForAttrInPanel("ddomain.use pools", "use pools");
        boolean usePools = val != null && val.getBooleanValue();

        TreeSet<String> newPaths = new TreeSet<String>();
        HashMap<String, GtAttrList> newPools = new HashMap<String, GtAttrList>();
        HashMap<String, TreeSet<String>> poolToDevList = new HashMap<String, TreeSet<String>>();

        for (int i = 0; i < currentDeviceList.size(); i++) {
            GtAttrList row = currentDeviceList.valueAt(i).getAttrListValue();
            String type = row.getSingleValueForAttr("object_type").getStringValue();

            // Folders made in the wizard and manually entered paths are created below the storage
            // unit; the path is taken relative to it, as AddDeviceAction places the device.
            if (type.equals("new folder")) {
                String path = row.getSingleValueForAttr("storage unit").getStringValue();
                if (!path.startsWith(getPathSep())) {
                    path = getPathSep() + path;
                }
                if (path.endsWith(getPathSep())) {
                    path = path.substring(0, path.length() - 1);
                }
                String unitRoot = getPathSep() + storageUnitName + getPathSep();
                if (path.startsWith(unitRoot)) {
                    path = path.substring(unitRoot.length() - 1);
                }
                if (path.length() > 0) {
                    newPaths.add(path);
                }
            }

            GtValue snVal = row.getSingleValueForAttr("storage_node");
            String storageNode = (snVal == null) ? null : snVal.getStringValue();
            String deviceName = row.getSingleValueForAttr("device_name").getStringValue();
            if (storageNode != null && !storageNode.equals(currentDeviceList.defaultStorageNodeName)
                    && !deviceName.startsWith(RD_PREFIX)) {
                deviceName = RD_PREFIX + storageNode + COLON + deviceName;
            }
            GtAttrList device = row.makeCopy();
            device.addAttr(new GtAttr("device_name", new GtValue(deviceName)));

            WizardResourceAction action = new AddDeviceAction(username, password, isNW81 ? fcHostName : null);
            action.setupAction(device);
            actionFactory.addWizardAction(action);

            if (storageNode != null) {
                GtValue newNode = row.getSingleValueForAttr("new stnode");
                GtValue dedicated = row.getSingleValueForAttr("dedicated snode");
                boolean isDedicated = dedicated != null && dedicated.getBooleanValue();
                if (newNode != null && newNode.getBooleanValue()) {
                    // one action per storage node, as actions of the same name replace each other
                    action = new AddStorageNodeAction();
                    action.setupAction(row);
                    actionFactory.addWizardAction(action);
                } else if (isNW82 && isDedicated != dedicatedStorageNodes.contains(storageNode)) {
                    actionFactory.addWizardAction(new ModifyStorageNodeAction(storageNode, isDedicated));
                }
            }

            GtValue poolVal = row.getSingleValueForAttr("pool_name");
            GtValue label = row.getSingleValueForAttr("pools label");
            boolean labeling = usePools && poolVal != null && label != null && label.getBooleanValue();
            RemoteAgentWizardInteractionApi.WizardAction deviceAction = null;
            if (labeling) {
                String poolName = poolVal.getStringValue();
                GtValue newPool = row.getSingleValueForAttr("new pool");
                if (newPool != null && newPool.getBooleanValue() && getPool(poolName) == null
                        && !newPools.containsKey(poolName)) {
                    newPools.put(poolName, device);
                }
                TreeSet<String> devList = poolToDevList.get(poolName);
                if (devList == null) {
                    devList = new TreeSet<String>();
                    poolToDevList.put(poolName, devList);
                }
                devList.add(deviceName);

                // A device that already holds a labeled volume is mounted instead of relabeled.
                if (type.equals("device")) {
                    deviceAction = new MountDevicesAction(device);
                } else {
                    deviceAction = new LabelDevicesAction(deviceName, poolName);
                }
            } else if (!type.equals("device") && !type.equals("device unlabeled")) {
                deviceAction = new VerifyDeviceAction(deviceName);
            }
            if (deviceAction != null) {
                actionFactory.addWizardAction(deviceAction);
            }
        }

        // Sorted paths get falling priorities, so a parent folder is made before its children.
        Iterator<String> it = newPaths.iterator();
        int count = 0;
        while (it.hasNext()) {
            actionFactory.addWizardAction(new MakeStorageUnitAction(it.next(), newPaths.size() - count++));
        }

        // New pools first: addNewPools takes them out of poolToDevList.
        addNewPools(newPools, poolToDevList);
        modifyExistingPools(poolToDevList);

        GtValue gather = getPanel().getValueForAttrInPanel("ddomain.gather usage", "gather usage");
        GtValue traps = getPanel().getValueForAttrInPanel("ddomain.snmp traps", "snmp traps");
        boolean gatherUsage = gather != null && gather.getBooleanValue();
        boolean snmpTraps = traps != null && traps.getBooleanValue();
        // An existing managed application is also modified when both are turned off.
        if (gatherUsage || snmpTraps || existingManagedApp != null) {
            actionFactory.addWizardAction(new CreateManagedAppAction(existingManagedApp == null));
        }
        if (isNW81 && gatherUsage) {
            String community = getPanel().getStringValueForAttrInPanel("ddomain.community string", "community string");
            if (community != null && (communityString == null || !community.equals(communityString.getStringValue()))) {
                actionFactory.addWizardAction(new ModifyDataDomainAction(getDDSystemName(), community));
            }
        }
        if (snmpTraps) {
            String port = getPanel().getStringValueForAttrInPanel("ddomain.trapd port", "trapd port");
            if (port != null) {
                try {
                    int newPort = Integer.parseInt(port.trim());
                    if (newPort != trapdPort) {
                        actionFactory.addWizardAction(new ChangeTrapdPortAction(newPort));
                    }
                } catch (NumberFormatException e) {
                    // processSNMPPage does not let an invalid port through
                }
            }
        }

        wizard.setNextButtonName(CONFIGURE_BUTTON);
        wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);

        String results = actionFactory.buildReviewContents();
        GtAttr attr = new GtAttr("review_contents", new GtValue(results));
        getPanel().setAttr("review_contents", attr);
    }

    /**
     * The finish page only closes the wizard: its Next button becomes Finish.
     */
    public void processFinishPage()
    {
        wizard.setNextButtonName(GwtWizard.FINISH_BUTTON);
        wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
    }

    /**
     * Runs the actions queued by the review page (a failing action rolls back the ones before
     * it) and shows their results on the finish page.
     */
    public void processWizardActions()
    {
        String results = actionFactory.invokeWizardActions();
        GtAttr attr = new GtAttr("results", new GtValue(results));
        getPanel().setAttr("results", attr);
        processFinishPage();
    }

    /**
     * Copies a change of the storage node fields into the rows selected in the storage nodes
     * table: the storage node chosen ("snode pick") or typed ("snode new"), the choice between
     * them ("sn_radio_pane", applied only where it differs from the rows), the dedicated flag
     * and the fibre channel flag. The fibre channel host name is one for all devices and is
     * kept apart. The table and the page's Next button are then refreshed.
     */
    public void handleSNDataChanged(String changedAttribute)
    {
        // Changes made by the selection handlers and by this class's own updates are not user edits.
        if (updatingField || selectingInTable) {
            return;
        }
        boolean prevUpdatingField = updatingField;
        updatingField = true;

        GtAttr selection = getPanel().getSelection("ddomain.device storage nodes");
        GtValueList rows = null;
        if (selection != null && selection.getValueList() != null && selection.getValueList().size() > 0) {
            rows = selection.getValueList().valueAt(0).getAttrListValue().getValueListForAttr("device storage nodes");
        }
        if (changedAttribute.equals("ddomain.fc hostname")) {
            fcHostName = getPanel().getStringValueForAttrInPanel("ddomain.fc hostname", "fc hostname");
        } else if (rows != null && rows.size() > 0) {
            boolean flagChanged = changedAttribute.equals("ddomain.dedicated snode")
                || changedAttribute.equals("ddomain.enable fibre channel");
            String flagName = flagChanged ? changedAttribute.substring("ddomain.".length()) : null;
            GtValue flag = flagChanged ? getPanel().getValueForAttrInPanel(changedAttribute, flagName) : null;

            boolean useExisting = getPanel().isRadioSelectedInPanel("sn_radio_pane", NetWorkerConstants.GTA_USE_EXISTING_SN_STR);
            String natt = useExisting ? "snode pick" : "snode new";
            String snName = getPanel().getStringValueForAttrInPanel("ddomain." + natt, natt);
            GtValue newNode = rows.valueAt(0).getAttrListValue().getSingleValueForAttr("new stnode");
            boolean wasNew = newNode != null && newNode.getBooleanValue();
            boolean nodeChanged = changedAttribute.equals(natt)
                || (changedAttribute.equals("sn_radio_pane") && wasNew == useExisting);
            // An existing node brings its own dedicated state; a new one keeps the rows' flag.
            boolean dedicated = useExisting && snName != null && currentDeviceList.isDedicatedStorageNode(snName);

            for (int i = 0; i < rows.size(); i++) {
                int id = rows.valueAt(i).getAttrListValue().getSingleValueForAttr("hidden_id").getIntValue();
                for (int j = 0; j < currentDeviceList.size(); j++) {
                    GtAttrList al = currentDeviceList.valueAt(j).getAttrListValue();
                    if (id != al.getSingleValueForAttr("hidden_id").getIntValue()) {
                        continue;
                    }
                    if (flagChanged) {
                        al.addAttr(new GtAttr(flagName, new GtValue(flag != null && flag.getBooleanValue())));
                    } else if (nodeChanged) {
                        if (snName == null) {
                            al.addAttr(new GtAttr("storage_node", 6));
                        } else {
                            al.addAttr(new GtAttr("storage_node", new GtValue(snName)));
                        }
                        al.addAttr(new GtAttr("new stnode", new GtValue(!useExisting)));
                        if (useExisting) {
                            al.addAttr(new GtAttr("dedicated snode", new GtValue(dedicated)));
                        }
                    }
                }
            }

            if (nodeChanged) {
                if (useExisting) {
                    GtAttrList al = new GtAttrList();
                    al.addAttr(new GtAttr("dedicated snode", new GtValue(dedicated)));
                    getPanel().setAttr("ddomain.dedicated snode", new GtAttr("ddomain", new GtValue(al)));
                }
                // the same rule as when a row is selected
                updateComponentReadOnlyState(useExisting && (currentDeviceList.defaultStorageNodeName == null
                    || currentDeviceList.defaultStorageNodeName.equals(snName)), "ddomain.dedicated snode");
            }
            currentDeviceList.refreshTable(null, "ddomain.device storage nodes", "device storage nodes", false);
        }

        updatingField = prevUpdatingField;
        processStoragNodesPage();
    }

    /**
     * The fibre channel host name can be edited only while fibre channel is checked.
     */
    public void enableDisableFibreChannel()
    {
        boolean prevUpdatingField = updatingField;
        updatingField = true;
        GtValue val = getPanel().getValueForAttrInPanel("ddomain.enable fibre channel", "enable fibre channel");
        updateComponentReadOnlyState(val == null || !val.getBooleanValue(), "ddomain.fc hostname");
        updatingField = prevUpdatingField;
    }

    /**
     * The community string can be edited only while usage gathering is checked.
     */
    public void enableDisableGatherUsage()
    {
        boolean prevUpdatingField = updatingField;
        updatingField = true;
        GtValue val = getPanel().getValueForAttrInPanel("ddomain.gather usage", "gather usage");
        updateComponentReadOnlyState(val == null || !val.getBooleanValue(), "ddomain.community string");
        updatingField = prevUpdatingField;
    }

    /**
     * The trap table, its reset button and the trap process port can be changed only while
     * SNMP trap events are checked.
     */
    public void enableDisableSNMPTraps()
    {
        boolean prevUpdatingField = updatingField;
        updatingField = true;
        GtValue val = getPanel().getValueForAttrInPanel("ddomain.snmp traps", "snmp traps");
        boolean disable = val == null || !val.getBooleanValue();
        updateComponentReadOnlyState(disable, "ddomain.trap table");
        updateComponentReadOnlyState(disable, "ddomain.trapd port");
        if (disable) {
            wizard.disableWizardButton("reset to default");
        } else {
            wizard.enableWizardButton("reset to default");
        }
        updatingField = prevUpdatingField;
    }

    /**
     * Sets the trap table back to its default: a row for each trap that the view offers (the
     * domain of "trap table" in the wizard meta), each enabled.
     */
    public void resetTrapTable()
    {
        GtValueList trapNames = GtPath.newInstance().selectValues(meta, "/attr_desc/ddomain/attr_desc/trap table/domain");
        GtValueList rows = new GtValueList();
        for (int i = 0; i < trapNames.size(); i++) {
            GtAttrList row = new GtAttrList();
            row.addAttr(new GtAttr("trap", trapNames.valueAt(i)));
            row.addAttr(new GtAttr("enabled", new GtValue(true)));
            row.addAttr(new GtAttr("hidden_id", new GtValue(i)));
            rows.addValue(new GtValue(row));
        }
        // the device model's base name is "ddomain", the base of the trap table
        refreshTable(currentDeviceList.getTableAttr(rows, "trap table", false), null, "ddomain.trap table", "trap table");
    }

    /**
     * Returns true if the label template that AddLabelTemplateAction would make for the pool (the
     * pool name without the characters a template name may not hold) exists already.
     */
    private boolean hasLabelTemplate(String poolName)
    {
        String templateName = poolName.replaceAll(INVALID_LABEL_TEMPLATE_NAME_REGEX, "");
        try {
            NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
            GtAttrList query = new GtAttrList();
            query.addAttr(new GtAttr("name", new GtValue(templateName)));
            GtAttrList showList = new GtAttrList();
            showList.addAttr(new GtAttr("name", new GtValue("string")));
            GtObjectList res = node.performRapQuery("NSR label", query, "networker/query_resources", showList);
            return res != null && res.size() > 0;
        } catch (Exception e) {
            // Unknown: the template is queued, as for a pool that has none.
            Debug.println(e);
            return false;
        }
    }

    /**
     * Puts a rebuilt table into the panel, selecting newSelection or else the rows of the previous
     * selection that are still there (by "hidden_id"), or else the first row. This does not depend
     * on the rows of a device model, so the device model's own implementation serves every table.
     */
    public void refreshTable(GtAttr tableContents, GtAttrList newSelection,
                             String tableBaseName, String tableName)
    {
        currentDeviceList.refreshTable(tableContents, newSelection, tableBaseName, tableName);
    }
}
