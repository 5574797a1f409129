// Stands in for the backup server's part in the client backup configuration wizard: whether a host name
// resolves (is_valid_host), and the client-side resource program of each host (ONC program 390113: "NSRLA" and
// "NSR remote agent"), answered for the host the request names from that host's entry in the seed's
// "client hosts".
package standin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;

import java.util.ArrayList;
import java.util.List;

/** The wizard's messages; a host is known when the seed lists it or a client of the store has it as name or alias. */
final class ClientWizardArea implements BackupServer.Area {
    private final BackupServer server;

    ClientWizardArea(BackupServer server) {
        this.server = server;
    }

    public boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception {
        if (message.equals(BackupServer.NW + "is_valid_host")) {
            String name = BackupServer.required(q, "hostname");
            boolean valid = host(server, name) != null || server.ofType("NSR client").stream()
                .anyMatch(c -> name.equalsIgnoreCase(BackupServer.text(c, "name")) || holdsIgnoreCase(c, "aliases", name));
            reply.add(BackupServer.object(new GtAttr("is_valid_host", new GtValue(valid))));
            return true;
        }
        if (!message.equals(BackupServer.NW + "query_resources")
            || !ConfigurationArea.CLIENT_PROGRAM.equals(BackupServer.text(q, "ONC program number"))) {
            return false;
        }
        GtAttrList host = host(server, BackupServer.required(q, "server_name"));
        GtValue filters = q.getSingleValueForAttr("query_attributes");
        String type = filters == null ? null : BackupServer.text(filters.getAttrListValue(), "type");
        if (host == null || !List.of("NSRLA", "NSR remote agent").contains(String.valueOf(type))) {
            return false; // another area's host or type
        }
        List<GtAttrList> rows = new ArrayList<>();
        GtAttrList nsrla = host.makeCopy();
        BackupServer.put(nsrla, "type", new GtValue("NSRLA"));
        rows.add(nsrla);
        for (GtValue agent : GtAttr.valuesOf(host.getAttr("remote agents"))) {
            GtAttrList row = agent.getAttrListValue().makeCopy();
            BackupServer.put(row, "type", new GtValue("NSR remote agent"));
            rows.add(row);
        }
        server.select(rows, q, reply);
        return true;
    }

    /** The seed's entry of the host, null when it lists none. */
    static GtAttrList host(BackupServer server, String name) {
        return server.table("client hosts").stream().filter(h -> name.equalsIgnoreCase(BackupServer.text(h, "name")))
            .findFirst().orElse(null);
    }

    /** The host's entry; an error (as the server's when no agent answers) when it lists none. */
    static GtAttrList agentHost(BackupServer server, String name) throws Exception {
        GtAttrList host = host(server, name);
        if (host == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no remote agent answers on host " + name);
        }
        return host;
    }

    private static boolean holdsIgnoreCase(GtAttrList r, String attr, String value) {
        GtAttr a = r.getAttr(attr);
        return GtAttr.valuesOf(a).stream().anyMatch(v -> value.equalsIgnoreCase(v.getStringValue()));
    }
}
