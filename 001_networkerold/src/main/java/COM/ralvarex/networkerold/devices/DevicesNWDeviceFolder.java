/*
 * Builds and manages a folder node that lists a server's devices in a table, adjusts the table's
 * column metadata and rows, and decides which actions the folder and each selected row offer. Rows
 * flow from the base class through getDetailsInstanceObject, which relabels jukebox devices,
 * appends unconfigured drives under isKeystone and may drop read-only devices, then into
 * setNodeData and displayObject. The nested editor actions set the shared fields newResource,
 * isCopy and currentMediaType before launching the resource editor. processEvent then reads those
 * fields to refresh session limits as the media type changes, and DeviceResourceEditorListener
 * reads newResource on commit to decide whether to offer verification. The static displayRODevices
 * flag is shared by every instance: DisplayROModeAction writes it from a user preference, and row
 * building and deletion read it.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Besides the table logic, getEnabled, getSelectedDeviceName and getSelectedDevice expose the
 * current table selection, reading only the "table_display" selection of the panel.
 */
public class DevicesNWDeviceFolder extends DevicesNWNavigationNode implements DevicesNWUtil.EnableAction.DeviceOperations
{
    /**
     * Question and confirmation texts for file devices, used by
     * DeviceResourceEditorListener.commitChanges before and after an "adv_file" verification.
     */
    public static final String QUESTION_CHECK_AFTD_DIR = I18N.JI18N(89406, "Would you like to verify this file device's path?");
    public static final String AFTD_IS_GOOD = I18N.JI18N(74565, "File device path has been verified");
    /**
     * Question and confirmation texts for the "Atmos COS" media type, shown by commitChanges
     * around the credential verification.
     */
    public static final String QUESTION_CHECK_CLOUD_DEV = I18N.JI18N(74241, "Would you like to verify the user credentials? This might take some time.");
    public static final String CLOUD_DEV_IS_GOOD = I18N.JI18N(74566, "Credentials have been verified");

    /**
     * Categories that drive the session limits; processEvent maps "Data Domain" to DATA_DOMAIN,
     * "adv_file" to AFTD, "Atmos COS" to CLOUD and every other media type, including a missing
     * one, to NORMAL.
     */
    private enum MediaTypeStates
    {
        NORMAL,
        DATA_DOMAIN,
        AFTD,
        CLOUD
    }

    /**
     * True while the editor is creating a resource, either new or copied. The launch actions set
     * it, and setSessionRanges and the editor listener read it, so it must be set before the
     * listener is constructed.
     */
    private boolean newResource = false;
    /**
     * Marks a copy so setSessionRanges keeps the copied session values instead of writing
     * defaults; processEvent clears it once the user picks a media type.
     */
    private boolean isCopy = false;
    /**
     * Null means the media type of the open editor is not yet known; the launch actions and
     * updateRapResourceCallback reset it so the next processEvent derives it again from the
     * resource instance.
     */
    private MediaTypeStates currentMediaType = null;
    /**
     * Preference key under which DisplayROModeAction stores the read-only display flag as a single
     * boolean value.
     */
    public static final String GTA_PREF_DISPLAYRODEVICES_MODE = "displayROdevices_mode";
    /**
     * Static, so one setting applies to every folder in the process; it stays false until
     * DisplayROModeAction.getSelected or setSelected assigns it.
     */
    public static boolean displayRODevices;
    
    public DevicesNWDeviceFolder()
    {
    }
    /**
     * Fixes the resource type to "NSR device" and the folder's node name and icon; subclasses use
     * the protected constructor to choose their own.
     */
    public DevicesNWDeviceFolder(String serverName, RootNavigationNode rootNode, ServiceProvider serviceProvider)
    {
        super(serverName, "NSR device", NetWorkerConstants.GTV_NSRTYPE_DEVICE_PL, "i_tree_drfldr_16", rootNode,
              serviceProvider);
    }
    protected DevicesNWDeviceFolder(String serverName, String resourceType, String nodeName, String iconName, 
                                    RootNavigationNode rootNode, ServiceProvider sp)
    {
        super(serverName, resourceType, nodeName, iconName, rootNode, sp);
    }
    /**
     * Extends the base metadata in two ways: four extra columns are requested once, and the "type"
     * column gets a value domain with matching icons through patchIconColumn. showList is still
     * null before the first base call, which is how the first call is detected; on later calls the
     * list already holds the four columns, so they are not added a second time.
     */
    public GtObject getDetailsMetaInfo()
        throws Exception
    {
        boolean patch = false;
        if(showList == null)patch = true;
        GtObject meta = super.getDetailsMetaInfo();
        if(patch)
        {
            // These columns make the jukebox flag, volume label, pool and cloud volume names part
            // of every row fetched; getDetailsInstanceObject needs "jukebox device" to relabel row
            // types.
            showList.addAttr(new GtAttr("volume label", new GtValue("string")));
            showList.addAttr(new GtAttr("volume pool", new GtValue("string")));
            showList.addAttr(new GtAttr("cloud volume names", new GtValue("string")));
            showList.addAttr(new GtAttr("jukebox device", new GtValue("string")));
        }
        // Add all the types to the type column
        // icons needs to get updated
        GtValueList domain = new GtValueList();
        domain.addValue(new GtValue("NSR device"));
        domain.addValue(new GtValue("jukebox device"));
        domain.addValue(new GtValue("unconfigured drive"));
        // The icon names are listed in the same order as the three type values above, entry by
        // entry, so a row typed "jukebox device" pairs with the second icon name.
        GtValueList iconDomain = new GtValueList();
        iconDomain.addValue(new GtValue("i_table_sadeviceidle_16"));
        iconDomain.addValue(new GtValue("i_table_libdeviceidle_16"));
        iconDomain.addValue(new GtValue("i_tree_unconfig_16"));
        patchIconColumn(meta, domain, iconDomain);
        DevicesCnfNWStorageNode.addExtendedMappingFlagToMeta(meta);
        return meta;
    }
    /**
     * Gets the rows from the base class and adjusts them in place. It then resets and recomputes
     * objectCount from the final row list and stores the result as node data, so the count always
     * reflects the relabelled, merged and filtered table rather than the raw server answer.
     */
    public GtObject getDetailsInstanceObject()
    {
        GtObject inst = super.getDetailsInstanceObject();
        // Reset first so that a result without a "table_display" list leaves the count at zero
        // instead of a stale value.
        objectCount = 0;
        GtAttr tDisplay =null;
        if(inst != null)
            tDisplay = inst.getAttrList().getAttr("table_display");
        else
            inst = new GtObject();
        if(tDisplay
           != null                        &&
           tDisplay.getValueList()
           != null)
        {
        	// Jukebox devices come with the type of a plain device;
        	// show them as jukebox devices
            GtValueList vl = inst.getAttrList().getAttr("table_display").getValueList();
            for(int i = 0; i < vl.size(); i++)
            {
                GtAttrList al = vl.valueAt(i).getAttrListValue();
                GtValue val = al.getSingleValueForAttr("jukebox device");
                // Only the exact value "Yes" counts; "No" or a missing attribute leaves the row
                // type as it came. For example, a row with type "NSR device" and jukebox device
                // "Yes" ends up with the single type value "jukebox device".
                boolean jukebox = (val != null && val.getStringValue().equals("Yes"));
                GtAttr attr = al.getAttr("type");
                if(jukebox)
                {
                    GtValueList tvl = attr.getValueList();
                    tvl.removeAllElements();
                    tvl.addValue(new GtValue("jukebox device"));
                }
            }
        }
        // Add unconfigured devices to the list for keystone
        
        if(isKeystone())
        {
            GtObjectList res = getAllUnconfiguredDevices();
            if(res != null && res.size() > 0)
            {
                // The unconfigured drives are turned into a "table_display" attribute and combined
                // into the row list, so they appear as additional rows whose type is expected to
                // be "unconfigured drive".
                GtObject unconf = Util.convertGtObjectListToGtObject(res, "table_display");
                if(inst.getAttrList() == null) inst.setAttrList(new GtAttrList());
                GtObject.combineAttrLists(inst.getAttrList(), unconf.getAttrList());
            }
        }
        // Read-only devices are filtered out only when the server is not isNW80 and the user has
        // not turned their display on; under isNW80 they are always kept.
        if(!NetWorkerUtil.isNW80(getServiceProvider()) && !DevicesNWDeviceFolder.displayRODevices)
        	inst = removeReadOnlyDevices(inst);
        // Example: three configured devices plus two unconfigured drives, with none filtered out,
        // gives an objectCount of five.
        if(inst.getAttrList() != null
           && inst.getAttrList().getAttr("table_display") != null
           && inst.getAttrList().getAttr("table_display").getValueList() != null)
            objectCount = inst.getAttrList().getAttr("table_display").getValueList().size();
        setNodeData(inst);
        return inst;
    }
    
    /**
     * Collects the unconfigured drive names of every storage node as "node:drive" strings and asks
     * for their details in one call. It returns null when no node reports any drive, or after an
     * exception has been shown in a dialog, so the caller's null check simply skips the merge.
     */
    private GtObjectList getAllUnconfiguredDevices()
    {
        GtObjectList res = null;
        try
        {
        	// get the storage nodes with their unconfigured devices
        	GtAttrList wanted = new GtAttrList();
        	// Only the storage node name and its unconfigured device names are needed to compose
        	// the query.
        	wanted.addAttr(new GtAttr("name", new GtValue("string")));
        	wanted.addAttr(new GtAttr("unconfig device names",
            		new GtValue("string")));
            
            GtObjectList sNodes = 
                DevicesCnfNWStorageNodeFolder.getAllStorageNodes(this, wanted);
            // construct the device_name list
            GtValueList allDevices = new GtValueList();
            for(int i = 0; i < sNodes.size(); i++)
            {
                GtObject obj = sNodes.objectAt(i);
                GtValueList vl = obj.getAttrList().getValueListForAttr("unconfig device names");
                // The storage node name is read unconditionally, so every node returned must carry
                // a "name" value.
                String name = obj.getAttrList().getSingleValueForAttr("name").getStringValue();
                if(vl != null)
                {
                    for (int j=0; j < vl.size(); j ++)
                    {
                        // Example: a node named sn1 that reports two drives contributes two
                        // entries, each "sn1:" followed by the drive value's string form.
                        allDevices.addValue(new GtValue(name + ":" + vl.valueAt(j)));
                    }
                }
            }// For each node
            // Returning here with res still null avoids querying with an empty name list.
            if(allDevices.size() == 0)return res;
            
            // All composed names travel in one "name" attribute, and showList picks the columns,
            // so the unconfigured rows carry the same columns as configured ones.
            GtAttr devices = new GtAttr("name", 6);
            devices.addValueList(allDevices);
            // Now get the result from all of the devices
            res = DevicesCnfNWStorageNode.getUncnfdDevices(devices,
                                                           showList,
                                                           getServiceProvider(),
                                                           getServer());
        }
        catch(Exception e)
        {
            // Errors are reported to the user and swallowed; the table then shows only the
            // configured devices.
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
        return res;
    }
    /**
     * Rebuilds the rows on every display, so relabelling, merging and filtering are applied again
     * each time, and shows them keyed by "name".
     */
    public void displayObject()
    {
        displayObject(getDetailsInstanceObject(), "table_display", "name");
    }
    
    
    /**
     * Apart from creation, the first instance handed to the editor always gets the type "NSR
     * device", whatever value it held, for example "jukebox device". reInstance must then contain
     * at least one object with a "type" attribute.
     */
    public GtObject getResourceEditorMetaAndInstance(String operation, GtObjectList reInstance)
        throws Exception
    {
        GtObject retMeta = super.getResourceEditorMetaAndInstance(operation, reInstance);
        if(!operation.equals("create_resource"))
        {
            GtObject inst = (GtObject)reInstance.elementAt(0);
            GtAttr attr = inst.getAttrList().getAttr("type");
            GtValueList tvl = attr.getValueList();
            tvl.removeAllElements();
            tvl.addValue(new GtValue("NSR device"));
        }
        return retMeta;
    }
    /**
     * Walks up the parent chain to the nearest DevicesNWServerNode and returns its second child.
     * The node must lie below such a server node, and the server's child order must place the
     * device folder at index 1.
     */
    public static DevicesNWDeviceFolder findDevicesFolder(DevicesNWNavigationNode node)
    {
        NavigationNode[] folders = null;
        NavigationNode currentNode = null;
        currentNode = node;
        while (!(currentNode instanceof DevicesNWServerNode))
            currentNode = currentNode.getParent();
        folders = currentNode.getChildren();
        return (DevicesNWDeviceFolder)folders[1];
    }

    /**
     * Picks the default action for the first selected row. An unconfigured drive gets
     * ConfigureDeviceAction unless its jukebox value is present and not "No", in which case there
     * is no default (null). Every other row opens the properties editor; for example, an
     * unconfigured drive with jukebox "Yes" returns null, and one with "No" configures.
     */
    public Class getDefaultDetailsActionClass()
    {
        GtAttr attr = getPanel().getSelection("table_display");
        GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
        String type = al.getSingleValueForAttr("type").getStringValue();
        if(type.equals("unconfigured drive"))
        {
        	// Restricting device configuration to actual devices only
            GtValue jbox = al.getSingleValueForAttr("jukebox device");
            if ((jbox != null) && (!jbox.getStringValue().equals("No")))return null;
    	    return DevicesCnfNWDeviceActions.ConfigureDeviceAction.class;
        }
        return DeviceResourcePropertiesAction.class;
    }
    /**
     * The array is sized before filling. Without isKeystone five classes are appended. With
     * isKeystone and all four generic actions present, four are dropped and eleven added, a net of
     * seven. With isNW761 and isKeystone also true, the wizard adds one more, giving eight. Slots
     * beyond j stay null.
     */
    public Class[] getDetailsActionClasses()
    {
        Class tmp[] = super.getDetailsActionClasses();
        boolean keystone = isKeystone();
        boolean marzen = isNW761();
        int addCount =  marzen ? 8 : (keystone ? 7 : 5);
        Class classes[] = new Class[tmp.length + addCount];
        int j = 0;
        for(int i = 0; i < tmp.length; i++)
        {
            // Under isKeystone the generic new, properties, delete and copy actions are dropped
            // because the device-specific versions added below replace them.
            if(keystone &&
               (tmp[i].equals(RapResourceNewAction.class) ||
                tmp[i].equals(RapResourcePropertiesAction.class) ||
                tmp[i].equals(RapResourceDeleteAction.class) ||
                tmp[i].equals(RapResourceCopyAction.class)))
            {
                // exclude these actions for keystone
            }
            else classes[j++] = tmp[i];
        }
        if(keystone)
        {
            classes[j++] = DeviceResourcePropertiesAction.class;
            classes[j++] = DeviceNewPropertiesAction.class;
            classes[j++] = DeviceModifyPropertiesAction.class;
            classes[j++] = DeviceResourceDeleteAction.class;
            classes[j++] = DeviceResourceCopyAction.class;
        }
        
        // These five device operations are appended for every server version.
        classes[j++] = DevicesNWUtil.EnableAction.class;
        classes[j++] = DeviceMountAction.class;
        classes[j++] = DeviceUnmountAction.class;
        classes[j++] = DeviceLabelAction.class;
        classes[j++] = DeviceEjectAction.class;
        if(keystone)
            classes[j++] = DevicesCnfNWDeviceActions.ConfigureDeviceAction.class;
        if (marzen)
            classes[j++] = DevicesNWNewDeviceWizardAction.class;
		

        return classes;
    }
    /**
     * Without isKeystone the base actions are returned unchanged. Otherwise every class but the
     * generic new action is copied and the device-specific new actions fill the last slots.
     * Example: three base classes including the generic new action, without isNW761, give four
     * slots: the two kept classes, then DeviceResourceNewAction and DeviceNewPropertiesAction.
     */
    public Class[] getNodeActionClasses()
    {
        Class cltmp[] = super.getNodeActionClasses();
        if(!isKeystone())return cltmp;
        
        boolean marzen = isNW761();
        int count = marzen ? 2 : 1;
        Class classes[] = new Class[cltmp.length + count];
        int j = 0;
        // Exclude RAP new action
        for(int i = 0 ; i < cltmp.length; i ++)
        {
            if(!cltmp[i].equals(RapResourceNewAction.class))
            {
                classes[j] = cltmp[i];
                j++;
            }
        }            
        // With isNW761 the array has one slot more, and the wizard goes into the slot just before
        // the two new actions, directly after the copied classes.
        if(marzen)
        {
            classes[classes.length - 3] = DevicesNWNewDeviceWizardAction.class;
        }
        classes[classes.length - 2] = DeviceResourceNewAction.class;
        classes[classes.length - 1] = DeviceNewPropertiesAction.class;
        return classes;
    }
    /**
     * Copies the base subtask actions and, when the server is not isNW80, appends
     * DisplayROModeAction in the last slot. Example: two base classes on such a server give three
     * slots with the display toggle last, while under isNW80 the two are copied unchanged. When
     * the base returns null, the one-slot array is used.
     */
    public Class[] getSubtaskActionClasses()
    {
        Class cltmp[] = super.getSubtaskActionClasses();
        Class classes[] =new Class[1];
        if (cltmp != null)
        {
        if ( !NetWorkerUtil.isNW80(getServiceProvider()) )
            classes = new Class[cltmp.length + 1];
        else
            classes = new Class[cltmp.length];
        for(int i = 0 ; i < cltmp.length; i ++)
            classes[i] = cltmp[i];
        }
        if ( !NetWorkerUtil.isNW80(getServiceProvider()) )
            classes[classes.length - 1] = DisplayROModeAction.class;
        return classes;
    }
    
    /**
     * Checkable View menu entry for showing read-only devices. getSelected reads the stored
     * preference into the static flag, setSelected writes the flag and the preference together,
     * and performAction resets the trees so getDetailsInstanceObject runs again with the new
     * filter.
     */
    public static class DisplayROModeAction extends SelectedAction
    {
        public DisplayROModeAction()
        {
            super(GwtMenuConstants.GTV_MENU_VIEW_DISPLAYRODEVICES_MD,
                    null,
                    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 40L, 20L),
                    null,
                    null,false);
        }
        public boolean getSelected()
        {
            // A missing, empty or null-first preference is treated as false, so read-only devices
            // are hidden until the user turns them on.
            GtValueList vl = getServiceProvider().getUserPref(0, GTA_PREF_DISPLAYRODEVICES_MODE);
            if(vl == null || vl.size() == 0 || vl.getFirstValue() == null)
            	displayRODevices = false;
            else
                displayRODevices = vl.getFirstValue().getBooleanValue();
            return displayRODevices;
        }
        public void setSelected(boolean selected)
        {
            displayRODevices = selected;
            super.setSelected(selected);
            // The new state is stored as a single boolean value, the same shape getSelected reads
            // back.
            GtValueList vl = new GtValueList();
            vl.addValue(new GtValue(displayRODevices));
            getServiceProvider().setUserPref(0, GTA_PREF_DISPLAYRODEVICES_MODE, vl);
        }
        public void performAction(ActionEvent e)
        {
            super.performAction(e);
            // Reset all trees in all windows
            getServiceProvider().resetAllTreesInAllWindows();
        }
    };
    /**
     * Always enables the new-resource action, which is the device-specific one under isKeystone,
     * and refresh; under isNW761 the wizard is enabled too, in a third slot.
     */
    public BasicAction[] detailsActionsToEnable()
    {
        boolean marzen = isNW761();
        BasicAction actions[] = new BasicAction[marzen ? 3 : 2];
        actions[0] = getRootNode().getDetailsActionForNode(this.getClass(), 
                                        isKeystone() ? DeviceNewPropertiesAction.class : RapResourceNewAction.class);
        actions[1] = getRootNode().getDetailsActionForNode(this.getClass(), NavigationNode.NodeRefreshAction.class);
        if(marzen)
            actions[2] = getRootNode().getDetailsActionForNode(this.getClass(), DevicesNWNewDeviceWizardAction.class);
            
        return actions;
    }
    /**
     * Returns the device-specific create action under isKeystone, so a new resource goes through
     * DeviceResourceNewAction and its listener.
     */
    protected BasicAction getNewResourceAction()
    {
        return  getRootNode().getDetailsActionForNode(this.getClass(), 
                isKeystone() ? DeviceResourceNewAction.class : RapResourceNewAction.class);
    }
    /**
     * Builds the list of actions to enable from the first selected row. An unconfigured drive gets
     * only ConfigureDeviceAction, and only when its jukebox value is missing or "No"; otherwise
     * the list stays null. Configured rows always get properties, modify and enable. Standalone
     * devices also get mount or unmount, label, copy, delete unless a default VBA device, and
     * eject unless file-type.
     */
    public void handleSelection(GtValueList selection)
    {
        super.handleSelection(selection);
        BasicAction actions[] = null;
        // The base class handles the selection first, even when it is empty; only the
        // device-specific enabling is skipped.
        if( selection == null|| selection.size() == 0)return;
        String type = selection.getFirstValue().getAttrListValue().getSingleValueForAttr("type").getStringValue();
        if(type.equals("unconfigured drive"))
        {
        	// Restricting device configuration to actual devices only
            GtValue val = selection.getFirstValue().getAttrListValue().getSingleValueForAttr("jukebox device");
            if ((val == null) || (val.getStringValue().equals("No")))
            {
                actions = new BasicAction[1];
                actions[0] = 
                    getRootNode().getDetailsActionForNode(this.getClass(), DevicesCnfNWDeviceActions.ConfigureDeviceAction.class);
            }
        }
        else
        {
        	GtValue val = selection.getFirstValue().getAttrListValue().getSingleValueForAttr("media type");
        	GtValue nameVal = selection.getFirstValue().getAttrListValue().getSingleValueForAttr("name");
        	// A device counts as default VBA if it is named exactly "Default VBA device", or if
        	// its media type is "Data Domain" and its name starts with one of the two default VBA
        	// DDR prefixes.
        	boolean isDefault_VBA = false;
            // is "Default VBA device"
            if(nameVal != null && nameVal.getStringValue().equals("Default VBA device"))
            	isDefault_VBA = true;
            else
            {
            	if (val != null)
            	{
            		isDefault_VBA = val.getStringValue().equals("Data Domain") && 
            				((nameVal.getStringValue().startsWith("Default VBA DDR device") || 
            					nameVal.getStringValue().startsWith("Default VBA DDR clone device")));
            	}
            }
            // Four media types count as file-type, and these never get the eject action.
            boolean isFile = (val != null && 
                              (val.getStringValue().equals("file") 
            		  || val.getStringValue().equals("adv_file") || val.getStringValue().equals("Data Domain") || val.getStringValue().equals("Atmos COS")));
            val = selection.getFirstValue().getAttrListValue().getSingleValueForAttr("volume name");
            // A row with a volume name is offered unmount, and a row without one is offered mount.
            boolean hasVolume = (val != null && val.getStringValue() != null);
            // Any type other than "NSR device", ignoring case, is treated as jukebox, including
            // the "jukebox device" label set by getDetailsInstanceObject, and such rows get only
            // the three common actions.
            boolean jukebox = !type.equalsIgnoreCase("NSR device");
            //properties, modify and enable; standalone devices also get mount/unmount, label, delete, copy and eject
            int actionCount=0;
            // actionCount is always one less than the number of entries written below, hence the
            // +1 when allocating. Example: media type "file" with an ordinary name gives
            // actionCount 6 and seven entries: properties, modify, enable, mount or unmount,
            // label, delete and copy, with no eject.
            if(jukebox)
            {
                actionCount=2;
         }
            else if (isFile)
            {
            	if(isDefault_VBA)
            		actionCount = 5;
            	else
            		actionCount = 6;
            }
            else if(isDefault_VBA)
            	actionCount = 6;
            else
            	actionCount = 7;
            actions = new BasicAction[actionCount+1];
            int i = 0;
            actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), DeviceResourcePropertiesAction.class);
            actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), DeviceModifyPropertiesAction.class);
            actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), DevicesNWUtil.EnableAction.class);
            if(!jukebox)
            {
            	if(hasVolume)
            	{
                    actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), DeviceUnmountAction.class);
            	}
            	else
            	{
                    actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), DeviceMountAction.class);
            	}
                    actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), DeviceLabelAction.class);
                // The default VBA devices cannot be deleted
                if(!isDefault_VBA)
                	actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), DeviceResourceDeleteAction.class);
                    actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), DeviceResourceCopyAction.class);
                // File type devices cannot be ejected
                if(!isFile)
                    actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), DeviceEjectAction.class);
            }
        }
        // The chosen list is passed to enableDisableActionList with true; for an unconfigured
        // jukebox drive that list is null.
        enableDisableActionList(true,actions);
    }

    /**
     * Returns the "enabled" value of every selected row, in selection order, or null when nothing
     * is selected; each selected row must carry an "enabled" attribute.
     */
    public String[] getEnabled()
    {
        String strEnabled[] = null;
        GtAttr attr = getPanel().getSelection("table_display");
        if (attr != null)
        {
            strEnabled = new String[attr.getValueList().size()];
            for (int i=0; i < attr.getValueList().size(); i++)
            {
                GtAttrList attributes = attr.getValueList().valueAt(i).getAttrListValue();
                strEnabled[i] = attributes.getSingleValueForAttr("enabled").getStringValue();
            }
        }
        return strEnabled;
    }
    
    /**
     * Null when nothing is selected; otherwise the name of the first selected row only.
     */
    public String getSelectedDeviceName()
    {
        GtAttrList al = getSelectedDevice();
        if(al == null)return null;
        return al.getSingleValueForAttr("name").getStringValue();
    }
    /**
     * Only the first selected row is returned, even when several are selected.
     */
    public GtAttrList getSelectedDevice()
    {
        GtAttr attr = getPanel().getSelection("table_display");
        GtValueList vl = attr != null ? attr.getValueList(): null;
        if(vl == null || vl.size() == 0)return null;
        return vl.valueAt(0).getAttrListValue();
    }
    /**
     * Digs through the first "attribute_display" entry to the "General" components. In normal mode
     * it adds a new "type" text column there; in diagnosticMode it reuses the existing "type"
     * component under "System". Domain, icon domain and labelled-icon mode are then attached to
     * that column. Each level it reads must exist in the metadata.
     */
    public static void patchIconColumn(GtObject patchMeta, GtValueList domain, GtValueList iconDomain)
    {
        GtAttrList components = patchMeta.getAttrList().findAttr("attribute_display").getValueList().valueAt(0).getAttrListValue();
        GtAttrList general = components.findAttr("General").getValueList().valueAt(0)
            .getAttrListValue().getSingleValueForAttr("components").getAttrListValue();
        GtAttr type = null;
        // put the icon in the type column
        if(!diagnosticMode)
        { 
            // add the type column
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("type", new GtValue("string")));
            al.addAttr(new GtAttr("display_name", new GtValue(I18N.JI18N(16494, "Type"))));
            al.addAttr(new GtAttr("control", new GtValue("SingleText")));
            type = new GtAttr("type", new GtValue(al));
            general.addAttr(type);
        }
        else
        {
            type = components.findAttr("System").getValueList().valueAt(0)
                .getAttrListValue().getSingleValueForAttr("components")
                .getAttrListValue().getAttr("type");
        }
        // The domain lists are attached to the first value of the type column, whichever of the
        // two branches supplied it.
        GtAttrList typeAl = type.getValueList().valueAt(0).getAttrListValue();
        GtAttr attr = new GtAttr("domain", 9);
        attr.addValueList(domain);
        typeAl.addAttr(attr);

        attr = new GtAttr("icon_domain",
                          9);
        attr.addValueList(iconDomain);
        typeAl.addAttr(attr);
        typeAl.addAttr(new GtAttr("icon_display_mode", new GtValue("icon_labeled")));

        // add a reference column
        general.getSingleValueForAttr("name").getAttrListValue()
            .addAttr(new GtAttr("icon_reference_column", new GtValue("type")));
    }
    /**
     * Fetches editor metadata for this folder's resource type; DeviceResourceCopyAction calls this
     * before getEditorInstanceForCopy, which needs the result.
     */
    GtObject getEditorMetaForCopy()
        throws Exception
    {
        return retrieveResourceMeta(true, getResourceType(), 2, true, null);
    }
    /**
     * The show list is derived from the copy metadata by makeShowList, so the instance is fetched
     * with the attributes that metadata describes.
     */
    GtObject getEditorInstanceForCopy(GtObject meta)
        throws Exception
    {
        return getResourceInstanceObject(getResourceType(), makeShowList(meta));
    }
    /**
     * Clears the cached media type so the next processEvent derives it from the resource being
     * edited; the listener itself is returned unchanged.
     */
    protected GtActionListener updateRapResourceCallback(GtActionListener listener)
    {
        currentMediaType = null;
        return listener;
    }
    /**
     * Does nothing until an editor dialog with a panel and a resource instance exists. On the
     * first event after a reset it derives the media type category and applies session ranges. A
     * media type selection change moves the category, applying ranges only when the category
     * actually differs, and then always resets the max nsrmmd count. Example: on a new resource,
     * switching from "adv_file" to "Data Domain" gives range 1 to 60, targets 6 and 60, and count
     * 4 under isNW80.
     */
    protected void processEvent(GtActionEvent e)
    {
        if(getResourceEditorDialog() == null || getResourceEditorDialog().getPanel() == null
           || getResourceInstance() == null)return;
        // determine the media type of the edited resource once
        if(currentMediaType == null)
        {
            GtValue val = getResourceInstance().getAttrList().getSingleValueForAttr("media type");
            if(val != null)
            {
                if(val.getStringValue().equals("Data Domain"))
                    currentMediaType = MediaTypeStates.DATA_DOMAIN;
                else if(val.getStringValue().equals("adv_file"))
                    currentMediaType = MediaTypeStates.AFTD;
                else if(val.getStringValue().equals("Atmos COS"))
                    currentMediaType = MediaTypeStates.CLOUD;
                else
                    currentMediaType = MediaTypeStates.NORMAL;
            }
            else
                currentMediaType = MediaTypeStates.NORMAL;
            // Ranges are applied once the initial category is known, so the editor starts with
            // limits that match the stored media type.
            setSessionRanges();
        }
        if(e.getName().equals("media type") && e.getCommand().equals("selectionChanged"))
        {
            // Cleared so that after a media type change even a copied resource receives that
            // type's default sessions.
            isCopy = false;
            // The event data is expected to be the selected media type string.
            String value = (String)e.getData();
            if(value.equals("Data Domain"))
            {
                if(currentMediaType != MediaTypeStates.DATA_DOMAIN)
                {
                    currentMediaType = MediaTypeStates.DATA_DOMAIN;
                    setSessionRanges();
                }
            }
            else if(value.equals("adv_file"))
            {
                if(currentMediaType != MediaTypeStates.AFTD)
                {
                    currentMediaType = MediaTypeStates.AFTD;
                    setSessionRanges();
                }
            }
            else if(value.equals("Atmos COS"))
            {
                if(currentMediaType != MediaTypeStates.CLOUD)
                {
                    currentMediaType = MediaTypeStates.CLOUD;
                    setSessionRanges();
                }
            }
            else if(currentMediaType != MediaTypeStates.NORMAL)
            {
                currentMediaType = MediaTypeStates.NORMAL;
                setSessionRanges();
            }
            // Runs on every media type selection, even when the category did not change, and
            // overwrites any value the user typed.
            setDefaultMaxNSRMMDCount();
        }
    }
    // Update the session ranges for the current media type; new resources also get the defaults
    private void setSessionRanges()
    {
        // The values per category are: NORMAL targets 4 and 32 with a range of 1 to 512;
        // DATA_DOMAIN 6 and 60 with a range of 1 to 60; AFTD 4 under isNW80, otherwise 1, and 32
        // with 1 to 512; CLOUD 1 and 32 with 1 to 512. currentMediaType must be non-null here,
        // which processEvent ensures before each call.
        int targetDefault = 0;
        int maxDefault = 0;
        int minValue = 0;
        int maxValue = 0;
        switch(currentMediaType)
        {
            case NORMAL:
                targetDefault = 4;
                maxDefault = 32;
                minValue = 1;
                maxValue = 512;
                break;
            case DATA_DOMAIN:
                targetDefault = 6;
                maxDefault = 60;
                minValue = 1;
                maxValue = 60;
                break;
            case AFTD:
                if(isNW80())
                    targetDefault = 4;
                else
                    targetDefault = 1;
                maxDefault = 32;
                minValue = 1;
                maxValue = 512;
                break;
            case CLOUD:
                targetDefault = 1;
                maxDefault = 32;
                minValue = 1;
                maxValue = 512;
                break;
            default:
                break;
        }
        // One range list is applied to both "target sessions" and "max sessions".
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("range_min", new GtValue(minValue)));
        al.addAttr(new GtAttr("range_max", new GtValue(maxValue)));
        getResourceEditorDialog().getPanel().updateMeta(new GtAttr("target sessions", new GtValue(al)));
        getResourceEditorDialog().getPanel().updateMeta(new GtAttr("max sessions", new GtValue(al)));
        // Defaults are written only for brand-new resources; editing keeps the stored values and a
        // copy keeps the copied ones.
        if(newResource && !isCopy)
        {
            getResourceEditorDialog().getPanel()
                .setAttr("target sessions", new GtAttr("target sessions", new GtValue(targetDefault)));
            getResourceEditorDialog().getPanel()
                .setAttr("max sessions", new GtAttr("max sessions", new GtValue(maxDefault)));
        }
    }
    /**
     * Only under isNW80: "Data Domain" and "adv_file" get 4, while every other category, CLOUD
     * included, gets 1.
     */
    private void setDefaultMaxNSRMMDCount()
    {
        if(!isNW80())return;
        GtAttr attr = new GtAttr("max nsrmmd count");
        switch(currentMediaType)
        {
            case DATA_DOMAIN:
            case AFTD:
                attr.addValue(new GtValue(4));
                break;
            default:
                attr.addValue(new GtValue(1));
                break;
        }
        getResourceEditorDialog().getPanel().setAttr("max nsrmmd count", attr);
    }
    // New Keystone Actions
    public static class DeviceResourceNewAction extends RapResourceNewAction
    {
        public DeviceResourceNewAction()
        {
            super(GwtMenuConstants.GTV_MENU_FILE_NEW,
                  "i_tool_new_18",
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 
                                        10L, 10L),
                  new ToolBarLocation(10L, 10L),
                  null);
        }
        /**
         * Sets the folder into create mode with no media type cached before launching the editor.
         */
        public void launchResourceEditor(GtAttrList initialValues)
        {
        	((DevicesNWDeviceFolder)this.node).newResource = true;
        	((DevicesNWDeviceFolder)this.node).isCopy = false;
        	((DevicesNWDeviceFolder)this.node).currentMediaType = null;
            // Constructed after newResource is set, because its constructor passes the folder's
            // flag to the base listener.
            DeviceResourceEditorListener listener = new DeviceResourceEditorListener(node);
            node.launchResourceEditor(listener, "create_resource", initialValues);
        }
    }
    /**
     * Behaves like DeviceResourceNewAction; only the label and the menu placement differ, and it
     * has no toolbar entry.
     */
    public static class DeviceNewPropertiesAction extends RapResourceNewAction
    {
        public DeviceNewPropertiesAction()
        {
            super(I18N.JI18N(100354, "New Device Properties"), 
                  "i_tool_new_18",
                  null, null,
                  new MenuLocation(10L, 10L)
                  );
        }
        public void launchResourceEditor(GtAttrList initialValues)
        {
        	((DevicesNWDeviceFolder)this.node).newResource = true;
        	((DevicesNWDeviceFolder)this.node).isCopy = false;
        	((DevicesNWDeviceFolder)this.node).currentMediaType = null;
            DeviceResourceEditorListener listener = new DeviceResourceEditorListener(node);
            node.launchResourceEditor(listener, "create_resource", initialValues);
        }
    }
    /**
     * Opens the editor in edit mode, with newResource false so setSessionRanges changes only the
     * ranges and never the stored session values.
     */
    public static class DeviceResourcePropertiesAction extends RapResourcePropertiesAction
    {
        public DeviceResourcePropertiesAction()
        {
            super(GwtMenuConstants.GTV_MENU_FILE_PROPERTIES,
                  "i_tool_properties_18",
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 
                                        10L, 20L),
                  new ToolBarLocation(10L, 20L),
                  null);
        }
        protected void launchResourceEditor()
        {
        	((DevicesNWDeviceFolder)this.node).currentMediaType = null;
        	((DevicesNWDeviceFolder)this.node).newResource = false;
        	((DevicesNWDeviceFolder)this.node).isCopy = false;
            DeviceResourceEditorListener listener = new DeviceResourceEditorListener(node); 
            node.launchResourceEditor(listener,
                                      "edit_resource", null);
        }
    }
    /**
     * Same edit-mode launch as DeviceResourcePropertiesAction under a different label and menu
     * position.
     */
    public static class DeviceModifyPropertiesAction extends RapResourcePropertiesAction
    {
        public DeviceModifyPropertiesAction()
        {
            super(I18N.JI18N(100355, "Modify Device Properties"), 
                  "i_tool_new_18",
                  null, null,
                  new MenuLocation(10L, 11L)
                  );
        }
        protected void launchResourceEditor()
        {
        	((DevicesNWDeviceFolder)this.node).currentMediaType = null;
        	((DevicesNWDeviceFolder)this.node).newResource = false;
        	((DevicesNWDeviceFolder)this.node).isCopy = false;
            DeviceResourceEditorListener listener = new DeviceResourceEditorListener(node); 
            node.launchResourceEditor(listener,
                                      "edit_resource", null);
        }
    }
    /**
     * Loads the copy metadata and the instance first. If either fails it shows the error and
     * returns with the folder's fields untouched; otherwise it opens a create editor that is
     * pre-filled with the copied attributes and marked as a copy.
     */
    public static class DeviceResourceCopyAction extends RapResourceCopyAction
    {
        protected void launchResourceEditor()
        {
            GtObject instance = null;
            GtObject meta = null;
            try
            {
                meta = ((DevicesNWDeviceFolder)this.node).getEditorMetaForCopy();
                instance = ((DevicesNWDeviceFolder)this.node).getEditorInstanceForCopy(meta);
            }
            catch (Exception e)
            {
                GwtDialog.exceptionDialog(getServiceProvider(), e);
                return;
            }
        	((DevicesNWDeviceFolder)this.node).currentMediaType = null;
        	((DevicesNWDeviceFolder)this.node).newResource = true;
        	((DevicesNWDeviceFolder)this.node).isCopy = true;
            DeviceResourceEditorListener listener = new DeviceResourceEditorListener(node, meta);
            node.launchResourceEditor(listener,
                                      "create_resource", instance.getAttrList(),true);
        }
    }
    /**
     * Deletes the selected devices after confirmation and can also erase some of them.
     * userWantsToDelete stores the confirmation dialog in the dialog field, and userWantsErase
     * later reads the erase check box from it, so the confirmation must come first in the same
     * action.
     */
    public static class DeviceResourceDeleteAction extends RapResourceDeleteAction
    {
    	public static final String ERASE = "erase";
    	GwtDialog dialog=null;
        public void performAction(ActionEvent ev)
            throws BasicAction.UnsupportedSelectionException
        {
            DevicesNWNavigationNode node = (DevicesNWNavigationNode)getSelection();
            // These early returns happen outside the try block, so no refresh or redisplay follows
            // them.
            if(node == null || !node.identifySelectedResource())return ;
            if(!userWantsToDelete(node))return;
            try
            {
                // A false status check ends the action here, and the finally block still refreshes
                // and redisplays.
                if(!node.checkDeviceStatus(DevicesNWDeviceFolder.displayRODevices))return;

            	// Sort the devices by path id so that the erase option
            	// is not triggered for a reference device
            	
            	ArrayList<GtAttrList> devices = new ArrayList<GtAttrList>();
            	// The selected rows are copied into a list so sorting reorders only the list; the
            	// name lookup below still walks the original array.
            	GtAttrList devAttrs[] = node.getSelectedResourceAttributes();
                for(int i=0; i<devAttrs.length; i++)
                {
                	devices.add(devAttrs[i]);
                }
                DeviceComparator comp = new DeviceComparator();
            	// Sorting puts devices with equal path ids next to each other, and devices with no
            	// path id first, so the neighbour check below can find shared paths.
            	if(node.isNW80())
            	{
            		Collections.sort(devices, comp);  
            	}

                for(int i=0; i<devices.size(); i++)
                {
                	GtAttrList  al1 = devices.get(i);
                    String devName = al1.getSingleValueForAttr("name").getStringValue();
                	if(node.isNW80())
                	{
                        boolean canErase=true;
                        GtValue devTypeVal = al1.getSingleValueForAttr("media type");
                        String devType = devTypeVal==null?null:devTypeVal.getStringValue();                		
                        // Only "adv_file" and "Data Domain" devices are ever candidates for
                        // erasing; every other media type is just deleted.
                        if(devType != null && ( devType.equals("adv_file") 
                        		|| devType.equals("Data Domain")))
                        {                		
                        	// Example: sorted A and B with path p1 and C with p2: A matches the
                        	// next device B, so it is not erased, while B and C are each the last
                        	// of their path and may be erased.
                        	if(i < devices.size() - 1)
                        	{
                        		GtAttrList  al2 = devices.get(i+1);
                        		// a device sharing its path id with the next one is not erased
                        		if(comp.compare(al1, al2) == 0)
                        		{
                        			canErase = false;
                        		}
                        	}
                    		GtValue val = al1.getSingleValueForAttr("path id");
                    		//null implies the device is a reference device and cannot be erased
                    		if(val == null)
                    		{
                    			canErase = false;
                    		}
                        }
                         else
                         {
                             canErase = false;
                         }
                                            	
                	    // canErase can only be true under isNW80 for a device with a path id,
                	    // which is exactly when userWantsToDelete added the erase check box. The
                	    // erase runs before the resource itself is deleted.
                	    if(canErase)
                	    {
                	    	//ERASE has to be turned on
                	    	if(userWantsErase(node))
                        	{
                        		// Issue the Erase command
                            	DevicesNWDeviceAction.doOperation(node.getServiceProvider(),
                                        7L, 0L, null,
                                        null, node.getServer(), devName);
                        	}
                	    }
               
                	}

                    // Each selected entry whose name matches is deleted. The first "NSR device"
                    // result supplies the resource identifier, and "NSR jukebox" is tried only
                    // when no device matches.
                    for(int j=0; j<devAttrs.length; j++)
                    {
                        GtAttr nameAttr = devAttrs[j].getAttr("name");
                    	String name = nameAttr.getValueList().valueAt(0).getStringValue();
                        if(name.equals(devName))
                        {
		                	GtAttrList query= new GtAttrList();
                            GtAttrList showList= new GtAttrList();
                            query.addAttr(nameAttr);
                            // Only "name" is asked for; the resource identifier is read from the
                            // first result's attribute list.
                            showList.addAttr(new GtAttr("name" , new GtValue("string")));
                            GtObjectList res = 
                            node.performRapQuery("NSR device", query,
            					"networker/query_resources", showList);
                            if(res != null && res.size() > 0)
            				{
                            	GtObject obj = res.objectAt(0);
            				    deleteAResource(node, obj.getAttrList().getAttr("resource identifier"), devAttrs[j]);
            				}
                            else
                            {
                            	res = 
                                node.performRapQuery("NSR jukebox", query,
                					"networker/query_resources", showList);
                                if(res != null && res.size() > 0)
                				{
                                	GtObject obj = res.objectAt(0);
                				    deleteAResource(node, obj.getAttrList().getAttr("resource identifier"), devAttrs[j]);
                				}
                            }//code handling the jukebox types
                        }//Name comparison              
                    }//Inner Iteration through Resources             
                }// Iteration thru devices
            }
            catch (Exception exception)
            {
                // An exception stops the loop, so the devices not yet handled keep their
                // resources; the error is shown in a dialog.
                GwtDialog.exceptionDialog(node.getServiceProvider(), exception);
            }
            finally
            {
            	// Runs even after the status-check return: the selection is refreshed unless the
            	// node is a folder that does not allow children, and the node is always
            	// redisplayed.
            	if(!node.isFolder() || (node.isFolder() && node.allowsChildren())) getSelectionManager().refreshSelection();
            	node.displayObject();
            }
        }
        
        /**
         * True when any selected row carries a path id, whatever its media type; this decides
         * whether the erase check box is shown.
         */
        public boolean containsAnEraseableDevice(DevicesNWNavigationNode node)
        {
        	GtAttrList devAttrs[] = node.getSelectedResourceAttributes();
            for(int i=0; i<devAttrs.length; i++)
            {
            	GtValue val = devAttrs[i].getSingleValueForAttr("path id");
        		if(val != null)return true;
            }
			return false;
        }
        
        /**
         * Reads the erase check box from the last confirmation dialog, so that dialog must have
         * been built with the box.
         */
        public boolean userWantsErase(DevicesNWNavigationNode node)
        {
        	return dialog.getPanel().getAttr(ERASE).getValueList().valueAt(0).getBooleanValue();
        }
        
        /**
         * Asks for confirmation with a plural message for several rows or, for one row, a message
         * filled with the device type constant and the row's name. Under isNW80 the dialog also
         * gets an erase check box when some selected row has a path id.
         */
        public boolean userWantsToDelete(DevicesNWNavigationNode node)
        {
            String message = null;
            String resourceName;
            if(node.getNameSelected().length > 1)
            {
                message = I18N.JI18N(32954,"Are you sure you want to delete selected resources?");
            }
            else
            {
                resourceName= ((node.getNameSelected()[0].getValueList().valueAt(0)).getStringValue());
                Object[] arguments = { (NetWorkerConstants.GTV_NSRTYPE_DEVICE), resourceName };
                message = MessageFormat.format(I18N.JI18N(17166, "Are you sure you want to delete {0} {1}?"), arguments);
            }
	        String buttons[] = new String[2];
	        buttons[0] = GwtDialog.YES_BUTTON;
	        buttons[1] = GwtDialog.CANCEL_BUTTON;
	        GtObject dlgMeta = (GtObject)GwtDialog.messageDialogMeta.clone();
	        
	        // Attach the erase check box if the selection
	        // contains at least one device that can be erased
	        if (node.isNW80() && this.containsAnEraseableDevice(node)) 
	        { 
	        	// The extra components form one row: a filler in the first column and the erase
	        	// check box beside it.
	        	GtAttr ad = dlgMeta.getAttrList().findAttr("attribute_display");
	        	GtAttrList compList = new GtAttrList();		        
		        GtAttrList al = new GtAttrList();
		        al = new GtAttrList();
		        al.addAttr(new GtAttr("xPos", new GtValue(0)));
		        al.addAttr(new GtAttr("yPos", new GtValue(0)));
		        al.addAttr(new GtAttr("ornament", new GtValue("Filler")));
		        GtAttr attr = new GtAttr("size", new GtValue(30));
		        attr.addValue(new GtValue(0));
		
		        al.addAttr(attr);
		        compList.addAttr(new GtAttr("filler", new GtValue(al)));
		
		        al = new GtAttrList();
		        al.addAttr(new GtAttr("xPos", new GtValue(1)));
		        al.addAttr(new GtAttr("yPos", new GtValue(0)));
		        al.addAttr(new GtAttr("control", new GtValue("CheckBox")));
		        al.addAttr(new GtAttr("fill", new GtValue("none")));
		        al.addAttr(new GtAttr("type", new GtValue("boolean")));
		        al.addAttr(new GtAttr("display_name", new GtValue(I18N.JI18N(89095, "<html>Permanently erase all data and remove<br>media and index information for any<br>selected AFTDs or Data Domain devices?</html>"))));
		        al.addAttr(new GtAttr("label_type", new GtValue("label_skip")));
		        compList.addAttr(new GtAttr(ERASE, new GtValue(al)));

	        	// The new component list is appended to the "components" of the first
	        	// "attribute_display" entry of the cloned metadata.
	        	GtAttr comp = ad.getValueList().valueAt(0).getAttrListValue().getAttr("components");	        	
				comp.addValue(new GtValue(compList));
		    }
	                      
	        

            dialog = new GwtDialog(getServiceProvider(),
                         I18N.JI18N(17170, "Question"),
                         true,
                         message,
                         buttons,
                         buttons,
                         null,
                         GwtDialog.YES_BUTTON,
                         null,
                         dlgMeta,
                         null);
            dialog.show();
            // Only the Yes button confirms; any other result, including Cancel, returns false.
            boolean res = dialog.getResult().equals(GwtDialog.YES_BUTTON);
            return res;
        }
        
        // Orders devices by path id; devices without a path id come first
    	public static class DeviceComparator implements Comparator<GtAttrList>
    	{
    		/**
    		 * A missing path id sorts before any present one, two missing ones compare equal, and
    		 * otherwise the strings compare naturally. For example, "p1" against "p1" gives 0,
    		 * which the delete loop treats as a shared path.
    		 */
    		public int  compare(GtAttrList al1, GtAttrList al2)
    		{
    			String path1 = null;
    			String path2 = null;
    			
    			GtValue val = al1.getSingleValueForAttr("path id");
				if(val != null)
				{
					path1 = val.getStringValue();
				}
    			
    			val = al2.getSingleValueForAttr("path id");
				if(val != null)
				{
					path2 = val.getStringValue();
				}

				if(path1 == null && path2 == null)
				{
					return 0;  // equal
				}
				else if (path1 == null && path2 != null)
				{
					return -1;
				}
				else if (path1 != null && path2 == null)
				{
					return 1;
				}
				else
				{
					return path1.compareTo(path2);
				}
    		}
    	}
    }

    /**
     * Eject, mount, unmount and label differ here only in label constant and position: third
     * values 3, 0, 1 and 2 in the device operations submenu, and 40, 10, 20 and 30 in the context
     * menu. Their behaviour comes from the superclasses.
     */
    public static class DeviceEjectAction extends DevicesNWDeviceAction
    {
        public DeviceEjectAction()
        {
            super(NetWorkerConstants.GTV_EJECT_WITHDRAW,
                  null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK,
                                        30L, 10L,
                                        new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_DEVICE_OPS,
                                                              30L, 3L)),
                  null,
                  new MenuLocation(30L, 40L));
        }
    }
    public static class DeviceMountAction extends DevicesNWDeviceMountAction
    {
        public DeviceMountAction() 
        {
            super(NetWorkerConstants.NSRVAL_MNT,
                  null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 30L, 10L,
                                        new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_DEVICE_OPS,
                                                              30L, 0L)),
                  null,
                  new MenuLocation(30L, 10L));
        }
    }
    public static class DeviceUnmountAction extends DevicesNWDeviceAction
    {
        public DeviceUnmountAction() 
        {
            super(NetWorkerConstants.NSRVAL_UNMNT,
                  null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 30L, 10L,
                                        new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_DEVICE_OPS,
                                                              30L, 1L)),
                  null,
                  new MenuLocation(30L, 20L));
        }
    }
    public static class DeviceLabelAction extends DevicesNWDeviceLabelAction
    {
        public DeviceLabelAction() 
        {
            super(NetWorkerConstants.NSRVAL_LBL,
                  null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 30L, 10L,
                                        new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_DEVICE_OPS,
                                                              30L, 2L)),
                  null,
                  new MenuLocation(30L, 30L));
        }
        public boolean hasEllipsis() { return true; }
    }
    /**
     * Listener for the device editor that passes the folder's newResource flag to the base
     * listener when constructed. The node must therefore be a DevicesNWDeviceFolder, and the
     * launching action must set the flag first.
     */
    public static class DeviceResourceEditorListener extends RapResourceNode.ResourceEditorListener
    {
        public DeviceResourceEditorListener(RapResourceNode node)
        {
            super(node, ((DevicesNWDeviceFolder)node).newResource);
        }
        public DeviceResourceEditorListener(RapResourceNode node, GtObject meta)
        {
            super(node, ((DevicesNWDeviceFolder)node).newResource, meta);
        }
        /**
         * After the base commit it may verify the device. A new "adv_file" device is always
         * offered verification. An "Atmos COS" device, new or existing, is offered it only when
         * remote user, password, Server or Cloud CA Certificate changed. Example: editing an
         * existing cloud device and changing only the password prompts, while changing another
         * field does not.
         */
        public void commitChanges(GtActionEvent e)
            throws Exception
        {
            super.commitChanges(e);
            GtObject resource = getPanel().getObject(null, false);
            GtAttr mediaTypeAttr = resource.getAttrList().getAttr("media type");
            String mtype = mediaTypeAttr.getValueList().valueAt(0).getStringValue();
            if((mtype.equals("adv_file")
            		&& ((DevicesNWDeviceFolder)node).newResource)
               || mtype.equals("Atmos COS"))
            {
                // get only the changed attributes
                GtObject changed = getPanel().getObject(null, true);
                if((!((DevicesNWDeviceFolder)node).newResource || mtype.equals("Atmos COS")) &&
                   (changed.getAttrList().getAttr("remote user") == null &&
                    changed.getAttrList().getAttr("password") == null &&
                    changed.getAttrList().getAttr("Server") == null &&
                    changed.getAttrList().getAttr("Cloud CA Certificate") == null))
                {
                    return;
                }
                // call the media type specific verify method
                String question = null;
                String result = null;
                long opValue;
                // Cloud devices use the credential texts and their own operation value; file
                // devices use the path texts.
                if(mtype.equals("Atmos COS"))
                {
                    question = QUESTION_CHECK_CLOUD_DEV;
                    result = CLOUD_DEV_IS_GOOD;
                    opValue = 9L;
                }
                else
                {
                    question = QUESTION_CHECK_AFTD_DIR;
                    result = AFTD_IS_GOOD;
                    opValue = 8L;
                }
                // Answering No skips verification, and the committed resource stays as saved.
                if(GwtDialog.questionDialog(node.getServiceProvider(),
                        question)
                   .equals(GwtDialog.NO_BUTTON))
                    return;
                // The verification is retried up to twice on a recoverable RPC error
                DevicesNWDeviceAction action = new DevicesNWDeviceAction(null, null, null, null, null);
                action.setServiceProvider(node.getServiceProvider());
                action.serverName = node.getServer();
                action.deviceName = resource.getAttrList().getAttr("name").getValueList().valueAt(0).getStringValue();
                
                for (int i = 0;;)
                {
                    try
                    {
                        // wait before each verification attempt
                        Thread.currentThread().sleep(2000);
                        action.doOperation(opValue, 0, null, null);
                        break;
                    }
                    catch (Exception ex)
                    {
                        // i counts failed attempts. Only a recoverable RPC GtException with number
                        // 8 is retried, and only while i was below 2 before incrementing, so there
                        // are at most three attempts, each preceded by the two-second wait.
                        // Example: two matching failures lead to a third try, and a third failure
                        // falls through.
                        if (i < 2 && ex instanceof GtException)
                        {
                            i++;
                            GtException gte = (GtException)ex;
                            if (gte.getSeverity() == GtException.GT_RECOVERABLE && gte.getReason() == GtException.GT_RC_ERRTYPE_RPC && gte.getNumber() == 8)
                                continue;
                        }
                        // Inside this branch the media type check always holds, so a failed
                        // verification deletes the device only when it was newly created, before
                        // the error is rethrown.
                        if(((DevicesNWDeviceFolder)node).newResource && (mtype.equals("adv_file")
                           || mtype.equals("Atmos COS")))
                            deleteFailedDevice(action.deviceName);
                        throw ex;
                    }
                }
                // The success message appears only after an attempt completes without an
                // exception.
                GwtDialog.messageDialog(node.getServiceProvider(), result);
            }
        }

        /**
         * Looks up the device's resource identifier by name and, if found, sends a message
         * carrying server, type, name and identifier. Failures here are only logged, so the
         * verification error rethrown by commitChanges is the one the caller sees.
         */
        public void deleteFailedDevice(String deviceName)
        {
            try
            {
                GtAttrList al = new GtAttrList();
                al.addAttr(new GtAttr("name", new GtValue(deviceName)));
                GtAttrList wanted = new GtAttrList();
                wanted.addAttr(new GtAttr("resource identifier", new GtValue("string"))); 
                GtObjectList ol = node.performRapQuery("NSR device",
                                                   al, "networker/query_resources",
                        wanted);
                if(ol != null && ol.size()> 0)
                {
                    GtObject query = new GtObject();
                    query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
                    query.addAttr(new GtAttr("type", new GtValue("NSR device")));
                    query.addAttr(new GtAttr("name", new GtValue(deviceName)));
                    GtAttr resid = ol.objectAt(0).getAttrList().getAttr("resource identifier");
                    query.addAttr(resid);
                    node.getServiceProvider().sendMessage(node.getMessage(6), query);
                }
            }
            catch(Exception e)
            {
                Debug.println(e);
            }
        }
    }
}
