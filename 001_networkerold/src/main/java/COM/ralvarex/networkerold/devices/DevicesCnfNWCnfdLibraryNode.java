/*
 * Represents a configured library whose children are its drives. Each drive becomes a configured
 * or unconfigured library drive node, depending on its "drive_configured" flag. getEnabled and
 * getDriveData both look the library up again by name through the parent storage node and store
 * the first match in libraryData, which nodeActionsToEnable later reads through getLibraryData.
 * The node action list swaps the inherited new action for properties, delete, enable,
 * library-operation and reconfigure actions, and the reconfigure action is withheld while the
 * library is disabled.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

public class DevicesCnfNWCnfdLibraryNode extends DevicesCnfNWLibraryNode
         implements DevicesNWUtil.EnableAction.DeviceOperations
{
    public DevicesCnfNWCnfdLibraryNode() {}

    public DevicesCnfNWCnfdLibraryNode(String nodeName,
                                        String nodeType, GtObject nodeData, 
					RootNavigationNode rootNode, ServiceProvider sp,
                                         String context)
    {
        super(nodeName, nodeType, nodeData, rootNode, sp, context, "i_table_library_16");
    }

    public NavigationNode[] buildChildren()
    {
     	// The children are kept in childrenCache; true marks the library as configured.
     	childrenCache =
	getLibraryChildren(getLibraryData(), true/*cnf library*/, getRootNode(),
            		      getServiceProvider(), getServer());
    	return childrenCache;
    }

    // EnableAction.DeviceOperations
    public String[] getEnabled()
    {
        String [] strEnabled = null;

        // get the node and the library name
        DevicesCnfNWStorageNode parent = (DevicesCnfNWStorageNode)getParent();
        // The parent must be a DevicesCnfNWStorageNode, whose show list is passed to the name
        // lookup.
        GtObjectList res = DevicesCnfNWStorageNode.getCnfdLibraryByName( getNodeName(),
                                              parent.getShowList(), getServiceProvider(),
                                              getServer());

        // With no match, libraryData is left unchanged and null is returned; a match replaces
        // libraryData, so later getLibraryData calls see the refreshed record.
        if (res != null && res.size() > 0) {
            // gets the first value of the GtObjectList
            libraryData = res.objectAt(0);
            // gets the enable value from the libraryObject
            strEnabled = new String[1];
            strEnabled[0] = libraryData.getAttrList().getSingleValueForAttr(
                                              "enabled").getStringValue();
        }
        return strEnabled;
    }

    // remove NewAction and add PropertiesAction, DeleteAction, EnableAction,
    // LibraryOperation, ReConfigureLibraryAction
    public Class[] getNodeActionClasses()
    {
        Class[] cltmp = super.getNodeActionClasses();
        // Net growth of four, because one inherited class is dropped and five are appended. For
        // example, five inherited classes including the new action once give nine slots: four kept
        // plus five added. The new action must appear exactly once for the slots to line up.
        Class[] classes = new Class[cltmp.length+4];
        int j=0;
        for (int i = 0; i < cltmp.length; i++) {
            if (cltmp[i].equals(RapResourceNewAction.class)) {
                continue;
            }
            classes[j++] = cltmp[i];
        }
        //now add the Components
        classes[j++] = RapResourcePropertiesAction.RapResourcePropertiesActionFromParent.class;
        classes[j++] = RapResourceDeleteAction.RapResourceDeleteActionFromParent.class;
        classes[j++] = DevicesNWUtil.EnableAction.class;
        classes[j++] = DevicesNWLibraryFolder.LibraryOperation.class;
        classes[j++] = DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class;
        return classes;
    }

    // Enable new actions here
    public BasicAction[] nodeActionsToEnable()
    {
        BasicAction[] batmp = super.nodeActionsToEnable();
        // set the boolean which enables or disables the node
        boolean enabled = DevicesNWNavigationNode.isEnabled(getLibraryData().getAttrList());
        // One slot fewer when disabled, so the inherited actions must then include exactly one
        // ReConfigureLibraryAction instance.
        BasicAction[] actions = new BasicAction[enabled ? batmp.length : batmp.length - 1];
        int j=0;
        for (int i = 0; i < batmp.length; i++) {
            // do not add ReConfigureLibraryAction if disabled
            if (!enabled && batmp[i] instanceof DevicesCnfNWLibraryActions.ReConfigureLibraryAction)
                continue;
            actions[j++] = batmp[i];
        }
        return actions;
    }

    public GtObject getDriveData()
    {
        // get the node and the library name
        DevicesCnfNWStorageNode parent = (DevicesCnfNWStorageNode)getParent();
        GtObjectList tmp = DevicesCnfNWStorageNode.getCnfdLibraryByName( getNodeName(),
                                              parent.getShowList(), getServiceProvider(),
                                              getServer());

        // Returns null without touching libraryData when the library is not found; otherwise the
        // first match is stored before the superclass reads it.
        if (tmp == null || tmp.size() == 0) return null;
        // set the library Data
        libraryData = tmp.objectAt(0);

        return super.getDriveData();
    }

    public NetWorkerResourceNode makeLibraryDriveNode(String nodeName, GtObject nodeData, RootNavigationNode rootNode,
                                         ServiceProvider sp, String context, GtValueList  deviceNames)
    {
        // nodeData must carry a "drive_configured" attribute, since its boolean value is read
        // without a check.
        boolean driveConfigd =
                nodeData.getAttrList().getSingleValueForAttr("drive_configured").getBooleanValue();

        // if drive is configd
        if (driveConfigd)
            return new DevicesCnfNWCnfdLibDriveNode(nodeName, nodeData,
                                                    rootNode, sp, context, deviceNames);
        else
            return new DevicesCnfNWUncnfdLibDriveNode(nodeName, nodeData,
                                                      rootNode, sp, context, deviceNames);
    }
}
