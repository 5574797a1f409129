// Stands in for the console host's class COM.ralvarex.ddomain.DDomainConstants: texts of the
// deduplication appliance support.
package COM.ralvarex.ddomain;

public class DDomainConstants {

    // Description of the managed application registered for an appliance.
    public static final String GTV_DATA_DOMAIN_DESCRIPTION = "Deduplication storage system";

    private DDomainConstants() {
    }
}
