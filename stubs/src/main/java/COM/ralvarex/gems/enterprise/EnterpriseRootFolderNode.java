// Stands in for the console host's class COM.ralvarex.gems.enterprise.EnterpriseRootFolderNode,
// only for what it shares with the plug-ins: the events reported by managed deduplication
// appliances, and each appliance's most urgent alert priority (0 most urgent .. 7 no alert),
// keyed by host name. The console fills them; this stand-in starts them empty.
package COM.ralvarex.gems.enterprise;

import java.util.Hashtable;

import COM.ralvarex.gst.GtObjectList;

public class EnterpriseRootFolderNode {

    public static GtObjectList dataDomainManagedEvents = new GtObjectList();

    public static Hashtable<String, Integer> dataDomainSystemsPriority = new Hashtable<>();

    private EnterpriseRootFolderNode() {
    }
}
