/*
 * Shows the managed Data Domain systems used by this server's devices as a folder, with one
 * DevicesNWDataDomainNode child and one table row per system. getDataDomainServers finds these
 * systems by querying Data Domain devices and matching their hosts against the managed DataDomain
 * hosts. The result is kept in dataDomainServers, which is set at construction, refreshed by
 * buildChildren and read by the table, the closed icon and the children. Alert priorities come
 * from EnterpriseRootFolderNode.dataDomainSystemsPriority, default 7, and they pick icons from
 * DDomainUtil.treeDDFolderIcons. The node listens for datadomain_managed_event from construction
 * until nodeDestroyed.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.ddomain.DDomainUtil;
import COM.ralvarex.gems.enterprise.EnterpriseRootFolderNode;
import COM.ralvarex.gems.enterprise.HostSupport;
import COM.ralvarex.gems.sadmin.NMCConfigWizardAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

import java.util.Iterator;
import java.util.TreeSet;

public class DevicesNWDataDomainFolder extends NetWorkerResourceNode implements ChangeObserver {

    /**
     * Sorted, duplicate-free host names of the managed systems; the details table reads this
     * cached set without querying again.
     */
    private TreeSet<String> dataDomainServers = null;
      
    public DevicesNWDataDomainFolder() {
    }

    public DevicesNWDataDomainFolder(RootNavigationNode rootNode, ServiceProvider provider) {
        super(provider.getCurrentServer(),
            "NSR device",
            NetWorkerConstants.GTV_NSRTYPE_DDOMAIN_PL,
            "i_tree_dd-folder_16",
            rootNode,
            provider);
        // This registration pairs with the unregisterObserver call in nodeDestroyed, and
        // updateChanged receives the events.
        provider.registerObserver("datadomain_managed_event", null, this);
        dataDomainServers = getDataDomainServers(this);
    }

    public boolean isFolder() {
        return true;
    }
   
    public boolean allowsChildren() {
        return true;
    }
    
    public GtObject getDetailsMetaInfo() throws Exception {
        // The meta object is loaded from the data_domain_folder resource relative to
        // DevicesNWDedupeNodeFolder and kept in meta.
        meta = Util.getGuiMetaObject(DevicesNWDedupeNodeFolder.class,
                       "/oily/nwadmin/meta",
                       "data_domain_folder");
        Util.patchTableTitle(meta,"table_display", getDetailsTitle());
        return meta;
    }

    public GtObject getDetailsInstanceObject() {
        GtObject instanceData = new GtObject();
        // Rows are built from the cached set. Each row gets a name, a priority taken from the
        // priority map (or 7 if the name is absent), and a resnum counted from 0 in sorted order.
        // An empty set yields an object with no table_display attribute.
        objectCount = dataDomainServers.size();
        if (dataDomainServers.size() > 0) {
            Iterator<String> it = dataDomainServers.iterator();
            GtAttr attr = new GtAttr("table_display", 9);
            int i = 0;
            TreeSet<String> server = new TreeSet<String>();
            while (it.hasNext()) {
                String name = it.next();
                GtAttrList al = new GtAttrList();
                al.addAttr(new GtAttr("name", new GtValue(name)));
                server.clear();
                server.add(name);                
                Integer priority = 7;
                if (EnterpriseRootFolderNode.dataDomainSystemsPriority.containsKey(name)) {
                    priority = (Integer)EnterpriseRootFolderNode.dataDomainSystemsPriority.get(name);
                }
                al.addAttr(new GtAttr("priority", new GtValue(String.valueOf(priority))));
                al.addAttr(new GtAttr("resnum", new GtValue(String.valueOf(i++))));
                attr.addValue(new GtValue(al));
            }    
            instanceData.addAttr(attr);
        }
        setNodeData(instanceData);
        return instanceData;
    }

    public NavigationNode[] buildChildren() {
        NavigationNode[] children = null;
        // The set is queried again here, so rebuilding the children also refreshes what the table
        // and the closed icon read.
        dataDomainServers = getDataDomainServers(this);
        if (dataDomainServers.size() > 0) {
            Iterator<String> it = dataDomainServers.iterator();
            children = new NavigationNode[dataDomainServers.size()];
            int i = 0;
            TreeSet<String> server = new TreeSet<String>();
            while (it.hasNext()) {
                server.clear();
                String ddNode = it.next();
                server.add(ddNode);
                Integer priority = 7;
                if (EnterpriseRootFolderNode.dataDomainSystemsPriority.containsKey(ddNode)) {
                    priority = (Integer)EnterpriseRootFolderNode.dataDomainSystemsPriority.get(ddNode);
                }
                // The priority indexes the icon array directly; a system missing from the map uses
                // index 7.
                String icon = DDomainUtil.treeDDFolderIcons[priority];
                DevicesNWDataDomainNode node = new DevicesNWDataDomainNode(getRootNode(),
                                                                           getServiceProvider(),
                                                                           ddNode,
                                                                           icon);
                children[i++] = node;
            }    
        }
        return children;
    }
    
    /*
     * Return the managed Data Domain systems that are used by devices of this server
     */
    public static TreeSet<String> getDataDomainServers(NetWorkerResourceNode node) {
        TreeSet<String> serversFromDevices = new TreeSet<String>();
        // serversFromDevices collects the hosts seen in device access information; returnValues
        // keeps only the managed DataDomain hosts that match one of them.
        TreeSet<String> returnValues = new TreeSet<String>();
        try {
            GtAttrList query = new GtAttrList();
            query.addAttr(new GtAttr("media type", new GtValue("Data Domain")));
            GtAttrList show = new GtAttrList();
            show.addAttr(new GtAttr("name", new GtValue("string")));
            show.addAttr(new GtAttr("device access information", new GtValue("string")));
            show.addAttr(new GtAttr("mount point", new GtValue("string")));
            GtObjectList res = node.performRapQuery("NSR device", query, "networker/query_resources", show);
            
            GtAttr attr = new GtAttr("table_display", 9);
            int i = 0;
            if (res != null && res.size() > 0) {
                for (i = 0; i < res.size(); i++) {
                    GtValue val = res.objectAt(i).getAttrList().getSingleValueForAttr("device access information");
                    // The host is the text before the first ":" of "device access information", or
                    // the whole value when it has none.
                    int index = val.getStringValue().indexOf(":");
                    String name = val.getStringValue().substring(0, index < 0 ? val.getStringValue().length() : index);
                    // Each extracted host is passed through HostSupport.getHostNameByAddress
                    // before it is collected, and the TreeSet drops repeats.
                    name = HostSupport.getHostNameByAddress(node.getServiceProvider(), name);
                    serversFromDevices.add(name);
                }
            }
            TreeSet<String> existingDD = NMCConfigWizardAction.getHostsForManagedAppType(node.getServiceProvider(),"DataDomain");
            // With no managed DataDomain hosts, an empty set is returned.
            if (existingDD == null) {
                return returnValues;
            }
            for (Iterator<String> it = existingDD.iterator(); it.hasNext();) {
                String ddManagedHost = it.next();
                // When isHostInList finds a match, the managed host's own name is added, not the
                // name taken from the device.
                String host = NMCConfigWizardAction.isHostInList(node.getServiceProvider(), serversFromDevices, ddManagedHost);
                if (host != null) {
                    returnValues.add(ddManagedHost);
                }
            }
        } catch (Exception e) {
            // Any failure is shown in a dialog, and whatever returnValues holds so far is
            // returned.
            GwtDialog.exceptionDialog(node.getServiceProvider(), e);
        }
        return returnValues;
    }
        
    /*
     * Replace the generic new resource action with the new device wizard.
     */
    public Class[] getNodeActionClasses() {
        Class[] cltmp = super.getNodeActionClasses();    
        // The array keeps the inherited length: dropping RapResourceNewAction shifts the rest
        // forward, and the freed last slot takes the wizard action.
        Class[] classes = new Class[cltmp.length];
        int pos = 0;
        for (int i = 0; i < cltmp.length; i++) {
            if (!cltmp[i].equals(RapResourceNewAction.class)) {
                classes[pos++] = cltmp[i];
            }
        }
        classes[classes.length - 1] = DevicesNWNewDeviceWizardAction.class;
        
        return classes;
    }
    
    public Class[] getDetailsActionClasses() {
        // SelectSystem is offered and is the default details action, but detailsActionsToEnable
        // enables only refresh and the wizard.
        Class[] classes = new Class[3];
        classes[0] = NavigationNode.NodeRefreshAction.class;
        classes[1] = DevicesNWNewDeviceWizardAction.class;
        classes[2] = SelectSystem.class;

        return classes;
    }

    public BasicAction[] detailsActionsToEnable() {
        BasicAction[] actions = new BasicAction[2];
	    actions[0] = getRootNode().getDetailsActionForNode(this.getClass(), NavigationNode.NodeRefreshAction.class);
	    actions[1] = getRootNode().getDetailsActionForNode(this.getClass(), DevicesNWNewDeviceWizardAction.class);
        return actions;
    }
    
    public Class getDefaultDetailsActionClass() {
        return SelectSystem.class;
    }
    
    public static class SelectSystem extends DevicesNWUtil.ChangeSelection {
    	public SelectSystem() {
    		// Selection changes go to the devices task; the other constructor arguments are null.
    		super(NetWorkerConstants.GTV_TASK_DEVICES,null,null,null,null,null);
    	}
    }
    
    public String getClosedIcon() {
        // Starts at 7 and folds in each cached system's priority from the map through
        // getHighestAlertPriority; systems missing from the map leave it unchanged. The result
        // indexes the folder icon array.
        int priority = 7;
        if (!dataDomainServers.isEmpty()) {
            Iterator<String> it = dataDomainServers.iterator();
            while (it.hasNext()) {
                String name = it.next();
                Integer priority_tmp = 7;
                if (EnterpriseRootFolderNode.dataDomainSystemsPriority.containsKey(name)) {
                    priority_tmp = (Integer)EnterpriseRootFolderNode.dataDomainSystemsPriority.get(name);
                    priority = DDomainUtil.getHighestAlertPriority(priority, priority_tmp);
                }
            }
        }
        return DDomainUtil.treeDDFolderIcons[priority];
    }

    public synchronized void updateChanged(String key, Object arg) {
        // Only the managed-system event with a non-null argument is handled, and only once the
        // server set exists.
        if (key.equals("datadomain_managed_event") && arg != null && dataDomainServers != null) {
            GtObject obj = getNodeData();
            if (obj != null && obj.getAttrList() != null) {
                GtAttrList al = null;
                GtValueList vl = obj.getAttrList().getValueListForAttr("table_display");
                if (vl != null) {
                    for (int i = 0; i < vl.size(); i++) {
                        al = vl.valueAt(i).getAttrListValue();
                        String name = al.getSingleValueForAttr("name").getStringValue();
                        GtValue val = al.getSingleValueForAttr("priority");
                        // Each row's priority is rewritten in place as getHighestAlertPriority of
                        // 7 and the mapped value, or as 7 when the name is not in the map; the
                        // table is then redisplayed, keyed by name.
                        Integer highestPri = 7;
                        if (EnterpriseRootFolderNode.dataDomainSystemsPriority.containsKey(name)) {
                            Integer tmp = (Integer)EnterpriseRootFolderNode.dataDomainSystemsPriority.get(name);
                            highestPri = DDomainUtil.getHighestAlertPriority(highestPri, tmp);
                        }
                        val.setStringValue(String.valueOf(highestPri));
                    }    
                    displayObject(obj, "table_display", "name");
                }
            }
            // The tree is redrawn for every handled event, even when no table data exists.
            getSelectionManager().redrawTree();
        }
    }

    public void nodeDestroyed() {
        // Stops the events registered in the constructor.
        getServiceProvider().unregisterObserver("datadomain_managed_event", null, this);
    }

}
