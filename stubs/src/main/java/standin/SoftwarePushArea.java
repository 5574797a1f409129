// Stands in for the backup server's software-push service (resource program 390437), in process: its
// interface sessions ("NSR CP Interface"), the repository's products and the media kits ("NSR Distribution"), the
// products a client can be upgraded to ("NSR Software Selection"), and the push jobs that jobd_query_job reports.
// It installs nothing: it records each phase, moves an inventory or upgrade job through its states, and keeps the
// repository's products and each client's inventory in the store.
package standin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The seed's tables: "repository" (products: name, version, platform), "media kit" (the products found at a path),
 * "installed software" (client, name, version, platform, time of the inventory that found it). A session is an
 * interface resource with a session "id", its "operation" (10 add to the repository, 20 remove from it, 30 inventory,
 * 40 upgrade; 1 the connection) and "phase"; each phase's work is done when it is set, and the session's "status"
 * says how it went. A push job ends {@link #RUN_SECONDS} after it starts.
 */
class SoftwarePushArea implements BackupServer.Area {
    static final String PROGRAM = "390437";
    static final int RUN_SECONDS = 2;
    private static final String CP = "NSR CP Interface", DIST = "NSR Distribution", SEL = "NSR Software Selection";
    private static final String MASTER = "Client push master job", CLIENT_JOB = "Client push client job";

    private final BackupServer server;
    private int nextSession = 1;

    SoftwarePushArea(BackupServer server) {
        this.server = server;
    }

    public boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception {
        if (message.equals("networker/jobd_query_job")) {
            GtValue filters = q.getSingleValueForAttr("query_attributes");
            String type = filters == null ? null : BackupServer.text(filters.getAttrListValue(), "type");
            if (type == null || !type.startsWith("Client push")) {
                return false;
            }
            advanceJobs();
            server.select(server.table("jobs"), q, reply);
            return true;
        }
        if (!PROGRAM.equals(BackupServer.text(q, "ONC program number"))) {
            return false;
        }
        switch (message) {
        case "networker/create_resource" -> reply.add(BackupServer.object(open(q)));
        case "networker/update_resource" -> reply.add(BackupServer.object(phase(q)));
        case "networker/query_resources" -> server.select(server.resources, q, reply);
        default -> {
            return false;
        }
        }
        return true;
    }

    /** A new interface session: operation 1 connects, 30 and 40 reserve their master job, phase 03 restarts a job. */
    private GtAttrList open(GtAttrList q) throws Exception {
        GtAttrList session = server.create(q);
        GtAttrList r = server.resource(BackupServer.text(session, BackupServer.RID));
        BackupServer.put(r, "id", new GtValue(Integer.toString(nextSession++)));
        BackupServer.put(r, "cancelled", new GtValue("No"));
        BackupServer.put(r, "status", new GtValue("succeeded"));
        String operation = BackupServer.text(r, "operation");
        if ("03".equals(BackupServer.text(r, "phase"))) {
            restart(BackupServer.required(q, "job id"));
        } else if ("30".equals(operation) || "40".equals(operation)) {
            BackupServer.put(r, "job ID", new GtValue(Integer.toString(++server.nextId)));
        } else if ("20".equals(operation)) {
            for (GtAttrList p : server.table("repository")) {
                product(DIST, r, p, "Yes");
            }
        }
        return r.makeCopy();
    }

    /** Sets the request's attributes on the resource it names, then does the work of a session's new phase. */
    private GtAttrList phase(GtAttrList q) throws Exception {
        GtAttrList r = server.update(q);
        r = server.resource(BackupServer.text(r, BackupServer.RID));
        if (!CP.equals(BackupServer.text(r, "type"))) {
            return r.makeCopy();
        }
        GtAttrList answer = r.makeCopy();
        String phase = q.getAttr("phase") == null ? null : BackupServer.text(q, "phase");
        String operation = BackupServer.text(r, "operation");
        BackupServer.put(r, "status", new GtValue("succeeded"));
        r.removeAttr("status message_I18N");
        if ("99".equals(BackupServer.text(q, "operation")) || "02".equals(phase) && runningJob(r) == null) {
            server.resources.remove(r); // disconnect, or detach from a session that runs no job
        } else if ("Yes".equals(BackupServer.text(q, "cancelled"))) {
            cancel(BackupServer.text(r, "job ID"));
        } else if (phase != null) {
            switch (phase) {
            case "12" -> BackupServer.put(master(), "actual repository location", new GtValue(BackupServer.text(r, "path")));
            case "13" -> discover(r);
            case "15" -> {
                for (GtAttrList d : selected(r, DIST)) {
                    List<GtAttrList> repository = server.table("repository");
                    repository.removeIf(p -> same(p, d, "name", "platform"));
                    repository.add(list(d.getAttr("name").makeCopy(), d.getAttr("version").makeCopy(),
                        d.getAttr("platform").makeCopy()));
                    BackupServer.put(d, "in repository", new GtValue("Yes"));
                }
            }
            case "22" -> {
                for (GtAttrList d : selected(r, DIST)) {
                    server.table("repository").removeIf(p -> same(p, d, "name", "version", "platform"));
                    server.resources.remove(d);
                }
            }
            case "31" -> clientList(r);
            case "32" -> {
                if ("30".equals(operation)) {
                    startJob(r, "Inventory", ConfigurationArea.values(r, "clients selected"));
                } else {
                    for (GtValue client : GtAttr.valuesOf(r.getAttr("clients selected"))) {
                        offerUpgrades(r, client.getStringValue(), null);
                    }
                }
            }
            case "41" -> {
                if (ofSession(r, DIST).isEmpty()) {
                    for (GtAttrList p : server.table("repository")) {
                        product(DIST, r, p, "Yes");
                    }
                }
            }
            case "42" -> {
                for (GtAttrList d : selected(r, DIST)) {
                    for (String client : inventoried()) {
                        offerUpgrades(r, client, d);
                    }
                }
            }
            case "44" -> {
                List<String> clients = new ArrayList<>();
                for (GtAttrList s : selected(r, SEL)) {
                    if (!clients.contains(BackupServer.text(s, "client name"))) {
                        clients.add(BackupServer.text(s, "client name"));
                    }
                }
                startJob(r, "Upgrade", clients);
            }
            default -> {
            }
            }
        }
        return answer;
    }

    // ---- the repository and the media kits

    /** Phase 13: the products of the media kit at the session's path become the session's distribution. */
    private void discover(GtAttrList session) {
        String path = BackupServer.text(session, "path");
        boolean found = false;
        for (GtAttrList p : server.table("media kit")) {
            if (p.getAttr("path") != null && BackupServer.text(p, "path").equals(path)) {
                boolean in = server.table("repository").stream().anyMatch(o -> same(o, p, "name", "version", "platform"));
                product(DIST, session, p, in ? "Yes" : "No");
                found = true;
            }
        }
        if (!found) {
            fail(session, "No media kit was found at " + path + ".");
        }
    }

    /** A resource of the type for the session, with the product's name, version and platform. */
    private GtAttrList product(String type, GtAttrList session, GtAttrList p, String inRepository) {
        GtAttrList d = list(new GtAttr("type", new GtValue(type)), session.getAttr("id").makeCopy(),
            p.getAttr("name").makeCopy(), p.getAttr("version").makeCopy(), p.getAttr("platform").makeCopy());
        d.addAttr(new GtAttr(type.equals(DIST) ? "in repository" : "available", new GtValue(inRepository)));
        d.addAttr(new GtAttr("selected", new GtValue("No")));
        server.addResource(d);
        return d;
    }

    private GtAttrList master() {
        return server.ofType("NSR Client Push Master").get(0);
    }

    // ---- clients

    /** Phase 31: every client with its platform and the time of its last inventory ("0" never). */
    private void clientList(GtAttrList session) {
        GtAttr names = BackupServer.put(session, "clients selected", null);
        GtAttr platforms = BackupServer.put(session, "client platforms", null);
        GtAttr dates = BackupServer.put(session, "client inventory dates", null);
        for (GtAttrList c : server.ofType("NSR client")) {
            String name = BackupServer.text(c, "name");
            if (GtAttr.valuesOf(names).contains(new GtValue(name))) {
                continue;
            }
            names.addValue(new GtValue(name));
            String os = BackupServer.text(c, "client OS type");
            platforms.addValue(new GtValue(os == null ? "" : os));
            long last = 0;
            for (GtAttrList s : installed(name)) {
                last = Math.max(last, BackupServer.number(s, "time"));
            }
            dates.addValue(new GtValue(Long.toString(last)));
        }
    }

    private List<GtAttrList> installed(String client) {
        return server.table("installed software").stream()
            .filter(s -> client.equalsIgnoreCase(BackupServer.text(s, "client"))).toList();
    }

    private List<String> inventoried() {
        List<String> clients = new ArrayList<>();
        for (GtAttrList s : server.table("installed software")) {
            if (!clients.contains(BackupServer.text(s, "client"))) {
                clients.add(BackupServer.text(s, "client"));
            }
        }
        return clients;
    }

    /**
     * Offers the client, for the session's master job, each repository product (only the one of the distribution d
     * when given) of which it has an older version installed on the same platform.
     */
    private void offerUpgrades(GtAttrList session, String client, GtAttrList d) {
        for (GtAttrList have : installed(client)) {
            for (GtAttrList p : server.table("repository")) {
                if (same(p, have, "name", "platform") && (d == null || same(p, d, "name", "version", "platform"))
                        && BackupServer.text(p, "version").compareTo(BackupServer.text(have, "version")) > 0) {
                    GtAttrList s = product(SEL, session, p, "Yes");
                    s.addAttr(new GtAttr("client name", new GtValue(client)));
                    s.addAttr(new GtAttr("installed version", have.getAttr("version").getValueList().valueAt(0)));
                    s.addAttr(session.getAttr("job ID").makeCopy());
                }
            }
        }
    }

    // ---- jobs

    /** Starts the session's master job of the kind with one client job a client. */
    private void startJob(GtAttrList session, String kind, List<String> clients) {
        String id = BackupServer.text(session, "job ID");
        long now = System.currentTimeMillis() / 1000;
        List<GtAttrList> jobs = server.tables.computeIfAbsent("jobs", k -> new ArrayList<>());
        jobs.add(job(MASTER, id, kind, now, new GtAttr("type of operation", new GtValue(kind))));
        for (String client : clients) {
            jobs.add(job(CLIENT_JOB, Integer.toString(++server.nextId), kind, now,
                new GtAttr("parent job id", new GtValue(id)), new GtAttr("client name", new GtValue(client))));
        }
        if (clients.isEmpty()) {
            fail(session, "No client was selected.");
        }
    }

    private static GtAttrList job(String type, String id, String kind, long start, GtAttr... more) {
        GtAttrList j = list(new GtAttr("type", new GtValue(type)), new GtAttr("job id", new GtValue(id)),
            new GtAttr("status", new GtValue("Running")), new GtAttr("start time", new GtValue(Long.toString(start))),
            new GtAttr("kind", new GtValue(kind)));
        j.addAll(List.of(more));
        return j;
    }

    /**
     * Ends the jobs that ran their time: a client's inventory records what its host's seed entry ("client hosts")
     * says is installed, the Client at its "NetWorker version" (it fails for a client whose platform is not known or
     * whose host the seed does not list), an upgrade sets the installed version to the one selected; then the
     * master job is Completed, or Warning where a client job failed.
     */
    private void advanceJobs() {
        long now = System.currentTimeMillis() / 1000;
        for (GtAttrList j : server.table("jobs")) {
            if (CLIENT_JOB.equals(BackupServer.text(j, "type")) && running(j)
                    && now - BackupServer.number(j, "start time") >= RUN_SECONDS) {
                String client = BackupServer.text(j, "client name");
                GtAttrList c = BackupServer.find(server.ofType("NSR client"), "name", client);
                boolean ok = c != null && BackupServer.text(c, "client OS type") != null;
                if (ok && "Inventory".equals(BackupServer.text(j, "kind"))) {
                    GtAttrList host = ClientWizardArea.host(server, client);
                    ok = host != null && BackupServer.text(host, "NetWorker version") != null;
                    if (ok) {
                        List<GtAttrList> rows = server.tables.computeIfAbsent("installed software",
                            k -> new ArrayList<>());
                        rows.removeIf(s -> client.equalsIgnoreCase(BackupServer.text(s, "client")));
                        rows.add(list(new GtAttr("client", new GtValue(client)), new GtAttr("name", new GtValue("Client")),
                            new GtAttr("version", new GtValue(BackupServer.text(host, "NetWorker version"))),
                            new GtAttr("platform", new GtValue(BackupServer.text(c, "client OS type"))),
                            new GtAttr("time", new GtValue(Long.toString(now)))));
                    }
                } else if (ok) {
                    upgrade(client, BackupServer.text(j, "parent job id"));
                }
                end(j, ok ? "Succeeded" : "Failed", now);
            }
        }
        for (GtAttrList m : server.table("jobs")) {
            if (MASTER.equals(BackupServer.text(m, "type")) && running(m)
                    && clientJobs(BackupServer.text(m, "job id")).stream().noneMatch(SoftwarePushArea::running)) {
                boolean failed = clientJobs(BackupServer.text(m, "job id")).stream()
                    .anyMatch(c -> !"Succeeded".equals(BackupServer.text(c, "status")));
                end(m, failed ? "Warning" : "Completed", now);
            }
        }
    }

    private void upgrade(String client, String masterId) {
        for (GtAttrList s : server.ofType(SEL)) {
            if (client.equals(BackupServer.text(s, "client name")) && masterId.equals(BackupServer.text(s, "job ID"))
                    && "Yes".equals(BackupServer.text(s, "selected"))) {
                for (GtAttrList have : installed(client)) {
                    if (same(have, s, "name", "platform")) {
                        BackupServer.put(have, "version", new GtValue(BackupServer.text(s, "version")));
                    }
                }
            }
        }
    }

    /** A cancelled master job and its running client jobs are Aborted. */
    private void cancel(String masterId) {
        long now = System.currentTimeMillis() / 1000;
        for (GtAttrList j : server.table("jobs")) {
            if (running(j) && (masterId.equals(BackupServer.text(j, "job id"))
                    || masterId.equals(BackupServer.text(j, "parent job id")))) {
                end(j, "Aborted", now);
            }
        }
    }

    /** Runs a master job's client jobs that did not succeed again, or the one client job, and its master. */
    private void restart(String jobId) throws Exception {
        GtAttrList j = BackupServer.find(server.table("jobs"), "job id", jobId);
        if (j == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no job " + jobId);
        }
        List<GtAttrList> again = new ArrayList<>(List.of(j));
        if (MASTER.equals(BackupServer.text(j, "type"))) {
            clientJobs(jobId).stream().filter(c -> !"Succeeded".equals(BackupServer.text(c, "status"))).forEach(again::add);
        } else {
            again.add(BackupServer.find(server.table("jobs"), "job id", BackupServer.text(j, "parent job id")));
        }
        for (GtAttrList r : again) {
            BackupServer.put(r, "status", new GtValue("Running"));
            BackupServer.put(r, "start time", new GtValue(Long.toString(System.currentTimeMillis() / 1000)));
            r.removeAttr("end time");
        }
    }

    private List<GtAttrList> clientJobs(String masterId) {
        return server.table("jobs").stream().filter(c -> CLIENT_JOB.equals(BackupServer.text(c, "type"))
            && masterId.equals(BackupServer.text(c, "parent job id"))).toList();
    }

    private GtAttrList runningJob(GtAttrList session) {
        String id = BackupServer.text(session, "job ID");
        GtAttrList j = id == null ? null : BackupServer.find(server.table("jobs"), "job id", id);
        return j != null && running(j) ? j : null;
    }

    private static boolean running(GtAttrList job) {
        return "Running".equals(BackupServer.text(job, "status"));
    }

    private static void end(GtAttrList job, String status, long now) {
        BackupServer.put(job, "status", new GtValue(status));
        BackupServer.put(job, "end time", new GtValue(Long.toString(now)));
    }

    // ---- helpers

    private static GtAttrList list(GtAttr... attrs) {
        GtAttrList al = new GtAttrList();
        al.addAll(List.of(attrs));
        return al;
    }

    private static void fail(GtAttrList session, String why) {
        BackupServer.put(session, "status", new GtValue("failed"));
        BackupServer.put(session, "status message_I18N", new GtValue(why));
    }

    private List<GtAttrList> ofSession(GtAttrList session, String type) {
        String id = BackupServer.text(session, "id");
        return server.ofType(type).stream().filter(d -> id.equals(BackupServer.text(d, "id"))).toList();
    }

    private List<GtAttrList> selected(GtAttrList session, String type) {
        return ofSession(session, type).stream().filter(d -> "Yes".equals(BackupServer.text(d, "selected"))).toList();
    }

    private static boolean same(GtAttrList a, GtAttrList b, String... names) {
        for (String n : names) {
            if (!String.valueOf(BackupServer.text(a, n)).equalsIgnoreCase(String.valueOf(BackupServer.text(b, n)))) {
                return false;
            }
        }
        return true;
    }
}
