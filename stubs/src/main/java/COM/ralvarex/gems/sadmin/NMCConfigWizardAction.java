// Stands in for the console host's class COM.ralvarex.gems.sadmin.NMCConfigWizardAction, for its
// registry of the hosts the console manages and the applications managed on each. A managed
// application is an object with "name" (the application type), "description", "vendor",
// "attributes" (its settings) and "app_feature" (the features in use). Each service provider
// (console connection) has its own registry, held in memory.
package COM.ralvarex.gems.sadmin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

import COM.ralvarex.gems.enterprise.HostSupport;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;

public class NMCConfigWizardAction {

    private static class Host {
        final GtValue id;
        final String name;
        final GtObjectList apps = new GtObjectList();

        Host(GtValue id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final Map<ServiceProvider, List<Host>> registries = new WeakHashMap<>();
    private static int lastHostId;

    private NMCConfigWizardAction() {
    }

    // Names of the hosts that have an application of this type.
    public static synchronized TreeSet<String> getHostsForManagedAppType(ServiceProvider provider, String appType) {
        TreeSet<String> names = new TreeSet<>();
        for (Host host : hosts(provider)) {
            if (findApp(host, appType) != null) {
                names.add(host.name);
            }
        }
        return names;
    }

    // The entry of the list that names the same host as host, or null.
    public static String isHostInList(ServiceProvider provider, TreeSet<String> hostList, String host) {
        if (hostList == null || host == null) {
            return null;
        }
        String hostName = HostSupport.getHostNameByAddress(provider, host);
        for (String entry : hostList) {
            if (HostSupport.hostNameCompare(HostSupport.getHostNameByAddress(provider, entry), hostName)) {
                return entry;
            }
        }
        return null;
    }

    // Copies of the applications managed on the host; empty when the host is not registered.
    public static synchronized GtObjectList getManagedAppsForHost(ServiceProvider provider, String hostName) {
        GtObjectList result = new GtObjectList();
        Host host = findHost(provider, hostName);
        if (host != null) {
            for (GtObject app : host.apps) {
                result.add(app.makeCopy());
            }
        }
        return result;
    }

    // Registers the host with one managed application and adds the new host's id to hostIdOut.
    public static synchronized void addHostWithManagedAppAndFeatures(ServiceProvider provider, String hostName,
            String appType, String appDescription, String vendor, String hostDescription, GtAttr appAttributes,
            GtAttr features, GtValueList hostIdOut) throws Exception {
        if (hostName == null || hostName.isEmpty()) {
            throw new Exception("No host name given.");
        }
        if (findHost(provider, hostName) != null) {
            throw new Exception("Host \"" + hostName + "\" is already registered.");
        }
        GtObject app = new GtObject();
        app.addAttr(new GtAttr("name", new GtValue(appType)));
        app.addAttr(new GtAttr("description", new GtValue(appDescription)));
        app.addAttr(new GtAttr("vendor", new GtValue(vendor)));
        if (appAttributes != null) {
            app.addAttr(appAttributes.makeCopy());
        }
        if (features != null) {
            app.addAttr(features.makeCopy());
        }
        Host host = new Host(new GtValue(String.valueOf(++lastHostId)), hostName);
        host.apps.add(app);
        hosts(provider).add(host);
        if (hostIdOut != null) {
            hostIdOut.addValue(host.id.makeCopy());
        }
    }

    // Replaces the host's application of this type by managedApp with the given features. Where
    // managedApp holds an attribute more than once, the last one counts.
    public static synchronized void modifyManagedApp(ServiceProvider provider, String hostName, String appType,
            GtObject managedApp, GtAttr features) throws Exception {
        Host host = findHost(provider, hostName);
        if (host == null) {
            throw new Exception("Host \"" + hostName + "\" is not registered.");
        }
        GtObject old = findApp(host, appType);
        if (old == null) {
            throw new Exception("Host \"" + hostName + "\" has no " + appType + " application.");
        }
        GtAttrList attrs = new GtAttrList();
        for (GtAttr attr : managedApp.getAttrList()) {
            if (!attr.getName().equals("app_feature") || features == null) {
                attrs.removeAttr(attr.getName());
                attrs.addAttr(attr.makeCopy());
            }
        }
        if (features != null) {
            attrs.addAttr(features.makeCopy());
        }
        attrs.removeAttr("name");
        attrs.add(0, new GtAttr("name", new GtValue(appType)));
        GtObject app = new GtObject();
        app.setAttrList(attrs);
        host.apps.set(host.apps.indexOf(old), app);
    }

    // Removes the host with this id and its applications.
    public static synchronized void removeHost(ServiceProvider provider, GtValue hostId) {
        hosts(provider).removeIf(host -> host.id.equals(hostId));
    }

    private static List<Host> hosts(ServiceProvider provider) {
        return registries.computeIfAbsent(provider, p -> new ArrayList<>());
    }

    private static Host findHost(ServiceProvider provider, String hostName) {
        if (hostName == null) {
            return null;
        }
        String name = HostSupport.getHostNameByAddress(provider, hostName);
        for (Host host : hosts(provider)) {
            if (HostSupport.hostNameCompare(host.name, name)) {
                return host;
            }
        }
        return null;
    }

    private static GtObject findApp(Host host, String appType) {
        for (GtObject app : host.apps) {
            GtValue name = app.getAttrList().getSingleValueForAttr("name");
            if (name != null && name.getStringValue().equals(appType)) {
                return app;
            }
        }
        return null;
    }
}
