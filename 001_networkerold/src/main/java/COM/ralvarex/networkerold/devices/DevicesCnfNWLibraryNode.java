/*
 * Presents one library as a navigation node whose details pane is a table of the library's drives.
 * The library object, set by the constructor or copied in resetNodeInformation, is the single
 * source: its "drive_data" list becomes table rows through fillOutDriveData, or child drive nodes
 * through the static getLibraryChildren. Its "name" and "resource identifier" attributes identify
 * the selected resource. displayObject pulls the drive table through getDetailsInstanceObject,
 * which also replaces the node data with that table.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

public class DevicesCnfNWLibraryNode extends DevicesNWNavigationNode {

    /**
     * Library resource whose "drive_data", "name" and "resource identifier" attributes drive the
     * rest of this class; stays null when the no-argument constructor is used.
     */
    protected GtObject libraryData = null;

    /**
     * Null until buildChildren runs from hasChildren, which also reads null as no children.
     */
    protected NavigationNode[] childrenCache = null;

    public DevicesCnfNWLibraryNode() {
    }

    public DevicesCnfNWLibraryNode(String nodeName, 
            String nodeType, 
            GtObject nodeData, 
            RootNavigationNode rootNode, 
            ServiceProvider provider, 
            String serverName,
            String iconName) {

        // The superclass takes server, type and node name in a different order from this
        // constructor's parameters.
        super(serverName, nodeType, nodeName, iconName, rootNode, 
                provider);
        libraryData = nodeData;
    }

    @Override
    public void displayObject() {
        // Without a panel nothing is built, so getDetailsInstanceObject and its setNodeData side
        // effect do not run.
        if (getPanel() != null) {
            super.displayObject(getDetailsInstanceObject(), 
                    getTableName(), "name");
        }
    }

    @Override
    public boolean allowsChildren() {
        return true;
    }

    /**
    * Gets the drive children node data for the instance data provided.
    */
  static public NavigationNode[] getLibraryChildren(
                            GtObject nodeData, boolean isConfigured,
                            RootNavigationNode rootNode,
                            ServiceProvider provider,
                            String serverName) {
    NavigationNode[] childrenList = null;
    GtValueList driveList = null;
    GtObject object;

    // Get children node

    GtAttr at = nodeData.getAttrList().getAttr("drive_data");

    // Returns null rather than an empty array both here and for an empty drive list, so callers
    // must handle null.
    if (at == null) {
      return childrenList;
    }
    
    driveList = nodeData.getAttrList().getAttr("drive_data").getValueList();

    if (driveList == null || driveList.size() == 0) {
      return childrenList;
    }

    // Slots match drive entries by index; three entries in "drive_data" give a three-element
    // array.
    childrenList = new NavigationNode[driveList.size()];

    for (int i = 0; i < driveList.size(); i++ ) {
      GtAttrList list = driveList.valueAt(i).getAttrListValue();
        
      String driveName = list.getSingleValueForAttr("name").
                getStringValue();

      GtValueList deviceNames = list.getValueListForAttr("devices");
      object = new GtObject();
      object.addAttrList (list);

      // The short-circuit reads "drive_configured" only when isConfigured is true; in an
      // unconfigured library every drive becomes an unconfigured node whatever that flag says.
      if (isConfigured && (list.getSingleValueForAttr("drive_configured").
            getBooleanValue()))  {
        childrenList[i] = new DevicesCnfNWCnfdLibDriveNode(driveName,
                object,
                rootNode,
                provider, 
                serverName,
                deviceNames);
      } else {
        childrenList[i] = new DevicesCnfNWUncnfdLibDriveNode
          (driveName,
                object,
                rootNode,
                provider, 
                serverName,
            deviceNames);
      }
    }
    return childrenList;
  }

  public GtObject getLibraryData() {
    return libraryData;
  }

  public boolean hasChildren() {
    // Children are built lazily on the first call and reused afterwards.
    if (childrenCache == null) {
      buildChildren();
    }

    return childrenCache != null;
  }

  @Override
  public GtObject getDetailsInstanceObject() {
    GtObject driveData = getDriveData();
    // Later getNodeData calls return the drive table rather than the library resource.
    setNodeData(driveData);
    return driveData;
  }

  @Override
  public void resetNodeInformation(NavigationNode newNode) {
    super.resetNodeInformation(newNode);

    // newNode must be a DevicesCnfNWLibraryNode, or the cast fails after the superclass has
    // already been reset.
    libraryData = ((DevicesCnfNWLibraryNode)newNode).getLibraryData();
  }
  
  public GtObject getDriveData() {
      return fillOutDriveData(getLibraryData());
  }
  
  protected GtObject fillOutDriveData(GtObject nodeData){
    GtValueList driveList;
    int i;
    GtAttrList attrList;
    GtObject obj ;
      GtObject data = null;
      GtAttr driveDataAttr = nodeData.getAttrList().getAttr ("drive_data");
      // A library without "drive_data" yields null; one with an empty list still reaches the
      // conversion with an empty object list.
      if (driveDataAttr != null) {
        driveList = driveDataAttr.getValueList ();
        GtObjectList objList = new GtObjectList ();
      
        if (driveList != null &&
          driveList.size() != 0) {
          // Each drive's attribute list becomes one row object, keeping the order of "drive_data".
          for (i = 0; i < driveList.size(); i++) {
            attrList = driveList.valueAt(i).getAttrListValue();
            obj = new GtObject();
            obj.setAttrList(attrList);
            objList.addObject(obj);    
          }

        }
        // The rows are wrapped under "table_display", the table name that getDetailsMetaInfo
        // retitles.
        data = Util.convertGtObjectListToGtObject(objList, "table_display");
      }
      
      return data;
   }

    @Override
    public boolean identifySelectedResource() {
        // Cleared first so that a null library leaves no earlier selection behind and the method
        // returns false.
        attrNameSelected = null;
        attrResidSelected = null;
        GtObject library = getLibraryData();
        if (library != null)
        {
            attrNameSelected = new GtAttr[1];
            attrNameSelected[0] =
                library.getAttrList().getAttr("name");

            attrResidSelected = new GtAttr[1];
            attrResidSelected[0] =
                library.getAttrList().getAttr("resource identifier");
        }
        // True whenever a library exists, even if its element is null because "resource
        // identifier" is absent.
        return (attrResidSelected != null);
    }

    @Override
    public String getDetailsTitle() {
        Object[] arguments = new Object[1];
        arguments[0] = getNodeName();
        String title = GstMessageFormat.format
            (I18N.JI18N(17316, "Library: {0}"), arguments);
        return title;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    /**
     * The details pane supports the Scan, Configure
     * and Change Selection actions.
     */
    @Override
    public Class[] getDetailsActionClasses()    {
        return new Class[]    {
            DevicesCnfNWServerActions.ScanServerAction.class,
            DevicesCnfNWServerActions.ConfigureServerAction.class,
            DevicesNWUtil.ChangeSelection.class
        };
    }

    /**
     * Scan and Configure Actions are always enabled.
     */
    @Override
    public BasicAction []    detailsActionsToEnable() {
        // Only Scan and Configure are enabled here; ChangeSelection, the third details action, is
        // left out of this array.
        BasicAction [] actions = new BasicAction[2];
       
        actions[0] = getRootNode().getDetailsActionForNode(
                this.getClass(),
                DevicesCnfNWServerActions.ScanServerAction.class);
            
        actions[1] = getRootNode().getDetailsActionForNode(
                this.getClass(),
                DevicesCnfNWServerActions.ConfigureServerAction.class);

        return actions;
    }

    /**
     * Change Selection action is the 'default' action for the details
     * pane.
     */
    public Class getDefaultDetailsActionClass()    {
        return DevicesNWUtil.ChangeSelection.class;
    }

    @Override
    public GtObject getDetailsMetaInfo() throws Exception {
        GtObject meta = null;
        meta = Util.getGuiMetaObject(DevicesCnfNWLibraryNode.class, 
                "/oily/nwadmin/meta", 
                "all_drives");
        // The table title becomes "Library: " followed by the node name, for example "Library:
        // lib1".
        Util.patchTableTitle(meta, "table_display", getDetailsTitle());
        return meta;
    }
}
