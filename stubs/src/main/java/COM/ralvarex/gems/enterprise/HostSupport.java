// Stands in for the console host's class COM.ralvarex.gems.enterprise.HostSupport: host name
// helpers. An address is turned into its host name by the local resolver; a name is kept as it is.
package COM.ralvarex.gems.enterprise;

import java.net.InetAddress;

import COM.ralvarex.gwt.api.ServiceProvider;

public class HostSupport {

    private HostSupport() {
    }

    // The host name of an IP address, or the name itself when it is not an address (or the
    // address has no name).
    public static String getHostNameByAddress(ServiceProvider provider, String nameOrAddress) {
        if (nameOrAddress == null || !isAddress(nameOrAddress)) {
            return nameOrAddress;
        }
        try {
            return InetAddress.getByName(nameOrAddress).getCanonicalHostName();
        } catch (Exception e) {
            return nameOrAddress;
        }
    }

    // Whether two names denote the same host: equal ignoring case, or a short name equal to the
    // first label of the other (full) name.
    public static boolean hostNameCompare(String name1, String name2) {
        if (name1 == null || name2 == null) {
            return false;
        }
        if (name1.equalsIgnoreCase(name2)) {
            return true;
        }
        if (isAddress(name1) || isAddress(name2)) {
            return false;
        }
        boolean short1 = name1.indexOf('.') < 0;
        boolean short2 = name2.indexOf('.') < 0;
        if (short1 == short2) {
            return false;
        }
        String shortName = short1 ? name1 : name2;
        String fullName = short1 ? name2 : name1;
        return fullName.regionMatches(true, 0, shortName + ".", 0, shortName.length() + 1);
    }

    // Whether two server names or addresses denote the same host.
    public static boolean sameServerNames(ServiceProvider provider, String server1, String server2) {
        return hostNameCompare(getHostNameByAddress(provider, server1), getHostNameByAddress(provider, server2));
    }

    private static boolean isAddress(String text) {
        return text.indexOf(':') >= 0 || text.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }
}
