// Stands in for the recover part of the backup server: the recover_job_info poll (each "NSR recover" resource with
// its latest recover job), the recovers that a "Start now" status starts and a "stop now" stops, their job logs in
// the store's "files" table and the asynchronous fetch of such a file (which follows the log while its job runs),
// the save-set dates of a client, the directed-recover permission, and the remote agent's "get volumes" (its other
// sub-messages are not answered here).
package standin;

import static standin.BackupServer.NW;
import static standin.BackupServer.RID;
import static standin.BackupServer.find;
import static standin.BackupServer.number;
import static standin.BackupServer.object;
import static standin.BackupServer.put;
import static standin.BackupServer.required;
import static standin.BackupServer.text;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.rpc.nulong_t;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A recover started by its resource's status "Start now" (or "Start later" once its "start date" has come) becomes
 * a "recover job" (type, name, client, job id, "NSR recover resource resid", job state ACTIVE, "job log file") at the
 * next poll and completes at the poll after; "stop now" = "True" cancels its running job. The job log is a record of the "files" table ({name, text: lines}).
 * A recover that does not persist ("persist resource" No) is removed at the poll after the one that shows it ended.
 */
final class RecoverArea implements BackupServer.Area {
    private final BackupServer server;
    /** The jobs this area started and still runs, with the polls each has seen. */
    private final Map<GtAttrList, Integer> running = new IdentityHashMap<>();
    /** The open asynchronous fetches, by connection. */
    private final Set<Long> fetches = new HashSet<>();
    /** The recovers that do not persist ("persist resource" No) that a poll has shown ended: the next poll removes them. */
    private final List<GtAttrList> ended = new ArrayList<>();
    private long nextConnection = 1;

    RecoverArea(BackupServer server) {
        this.server = server;
    }

    public boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception {
        switch (message) {
        case NW + "poll_recover_job_info" -> {
            server.resources.removeAll(ended);
            ended.clear();
            advance();
            for (GtAttrList r : server.ofType("NSR recover")) {
                BackupServer.row(reply, "recover", text(r, "name"), row(r).toArray(new GtAttr[0]));
                GtAttrList job = server.lastJob("recover job", String.valueOf(text(r, "name")));
                if ("No".equalsIgnoreCase(text(r, "persist resource")) && job != null
                        && !String.valueOf(text(job, "job state")).endsWith("ACTIVE")) {
                    ended.add(r);
                }
            }
        }
        case NW + "fileaccess_fetchasync" -> {
            String name = required(q, "filename");
            GtAttrList file = find(server.table("files"), "name", name);
            if (file == null) {
                throw BackupServer.error(BackupServer.NOT_FOUND, "no file " + name);
            }
            long connection = nextConnection++;
            fetches.add(connection);
            reply.add(object(new GtAttr("connection", new GtValue(new nulong_t(connection)))));
            reply.add(object(new GtAttr(NW + "fileaccess_read", new GtValue(contents(file)))));
        }
        case NW + "fileaccess_cancelasync" -> {
            GtValue connection = q.getSingleValueForAttr("connection");
            if (connection == null || !fetches.remove(connection.getLongValue())) {
                throw BackupServer.error(BackupServer.NOT_FOUND, "no fetch on connection " + connection);
            }
        }
        case NW + "has_directed_recover_access_permission" -> {
            String source = required(q, "client_source"), destination = required(q, "client_destination");
            GtAttrList client = find(server.ofType("NSR client"), "name", source);
            GtAttr access = client == null ? null : client.getAttr("remote access");
            // an entry is a host, user@host or *@host; "*" stands for any host
            boolean allowed = source.equalsIgnoreCase(destination) || GtAttr.valuesOf(access).stream()
                .map(v -> v.getStringValue().substring(v.getStringValue().indexOf('@') + 1))
                .anyMatch(host -> host.equals("*") || host.equalsIgnoreCase(destination));
            reply.add(object(new GtAttr("has_directed_recover_access_permission", new GtValue(allowed))));
        }
        case NW + "get_savesets_by_range", NW + "get_savesets_by_name" -> {
            // by range: the oldest first within start_time..end_time, at most count (0 all); by name: the newest
            // first up to start_time
            boolean range = message.endsWith("range");
            String client = required(q, "client");
            long from = range ? q.getSingleValueForAttr("start_time").getLongValue() : 0;
            long to = q.getSingleValueForAttr(range ? "end_time" : "start_time").getLongValue();
            GtValue count = q.getSingleValueForAttr("count");
            server.table("save sets").stream()
                .filter(ss -> client.equals(text(ss, "client")) && number(ss, "saveset_time") >= from
                    && number(ss, "saveset_time") <= to)
                .sorted(Comparator.comparingLong(ss -> (range ? 1 : -1) * number(ss, "saveset_time")))
                .limit(count == null || count.getIntValue() <= 0 ? Long.MAX_VALUE : count.getIntValue())
                .forEach(ss -> {
                    GtAttrList row = new GtAttrList();
                    BackupServer.pick(ss, "saveset_id_as_string", "saveset_name", "client", "level", "volume",
                        "volume_pool", "size").forEach(a -> row.addAttr(a.makeCopy()));
                    row.addAttr(new GtAttr("saveset_time", GtValue.createGtValueTime(number(ss, "saveset_time"))));
                    reply.add(object(row));
                });
        }
        case NW + "remote_agent_sendmsg" -> {
            if (!"get volumes".equals(text(q, "message type"))) {
                return false; // the other sub-messages are the remote agent's
            }
            volumes(q, reply);
        }
        default -> {
            return false;
        }
        }
        return true;
    }

    /**
     * A fetch of the log of a recover job that runs: the lines the log gets, each second, until the job ends or the
     * fetch is cancelled.
     */
    public void follow(String message, GtAttrList q, GtObjectList reply, Consumer<GtObjectList> out) throws Exception {
        if (!message.equals(NW + "fileaccess_fetchasync")) {
            return;
        }
        long connection = reply.objectAt(0).getAttrList().getSingleValueForAttr("connection").getLongValue();
        int sent = reply.objectAt(1).getAttrList().getSingleValueForAttr(NW + "fileaccess_read").getStringValue().length();
        String name = text(q, "filename");
        for (boolean writing = true; writing; ) {
            String more;
            synchronized (server) {
                writing = fetches.contains(connection)
                    && running.keySet().stream().anyMatch(job -> name.equals(text(job, "job log file")));
                String all = contents(find(server.table("files"), "name", name));
                more = all.substring(sent);
                sent = all.length();
            }
            if (!more.isEmpty()) {
                GtObjectList part = new GtObjectList();
                part.add(object(new GtAttr(NW + "fileaccess_read", new GtValue(more))));
                out.accept(part);
            }
            if (writing) {
                Thread.sleep(1000);
            }
        }
    }

    /** The lines of a file of the "files" table, each ended by a line break. */
    private static String contents(GtAttrList file) {
        StringBuilder contents = new StringBuilder();
        GtAttr.valuesOf(file.getAttr("text")).forEach(line -> contents.append(line.getStringValue()).append('\n'));
        return contents.toString();
    }

    /**
     * "get volumes": for each save set that a recover entry names (its "recover list"), the volumes that hold the
     * client's latest save set of that name: the first copy's, then its clones' ("clone volume" true).
     */
    private void volumes(GtAttrList q, GtObjectList reply) throws Exception {
        String client = required(q, "client");
        List<String> names = new ArrayList<>();
        for (GtValue entry : GtAttr.valuesOf(q.getAttr("recover stdin"))) {
            GtAttr list = entry.getAttrListValue() == null ? null : entry.getAttrListValue().getAttr("recover list");
            GtAttr.valuesOf(list).forEach(v -> names.add(v.getStringValue()));
        }
        Set<String> done = new HashSet<>();
        for (String name : names) {
            GtAttrList latest = server.table("save sets").stream()
                .filter(ss -> client.equals(text(ss, "client")) && name.equals(text(ss, "saveset_name")))
                .max(Comparator.comparingLong(ss -> number(ss, "saveset_time"))).orElse(null);
            if (latest == null || !done.add(text(latest, "saveset_id_as_string"))) {
                continue;
            }
            List<GtAttrList> copies = server.table("save sets").stream()
                .filter(ss -> text(latest, "saveset_id_as_string").equals(text(ss, "saveset_id_as_string")))
                .sorted(Comparator.comparingLong(ss -> number(ss, "clone_id"))).toList();
            for (GtAttrList copy : copies) {
                GtAttrList volume = find(server.table("volumes"), "name", String.valueOf(text(copy, "volume")));
                GtAttrList row = new GtAttrList(new GtAttr("volume name", new GtValue(text(copy, "volume"))));
                row.addAttr(new GtAttr("clone volume", new GtValue(copy != copies.get(0))));
                row.addAttr(new GtAttr("volume pool", new GtValue(String.valueOf(text(copy, "volume_pool")))));
                row.addAttr(new GtAttr("save set", new GtValue(text(copy, "saveset_name"))));
                for (String[] a : new String[][] {{"volume location", "location"}, {"media type", "media type"},
                    {"media family", "media family"}, {"status", "mode"}}) {
                    row.addAttr(new GtAttr(a[0], new GtValue(volume == null ? "" : String.valueOf(text(volume, a[1])))));
                }
                reply.add(object(row));
            }
        }
    }

    /** "stop now" = "True" on a recover stops its running job at once; it is not stored. */
    public void updating(GtAttrList r, GtAttrList q) {
        if ("NSR recover".equals(text(r, "type")) && "True".equalsIgnoreCase(text(q, "stop now"))) {
            q.removeAttr("stop now");
            GtAttrList job = server.lastJob("recover job", String.valueOf(text(r, "name")));
            if (job != null) {
                running.remove(job);
                end(job, "CANCELLED", "Interrupted", "recover interrupted by the user");
            }
        }
    }

    /**
     * Starts the recovers set to start now or whose "start date" (with "Start later") has come, and completes the jobs
     * that ran a poll.
     */
    private void advance() {
        long now = System.currentTimeMillis() / 1000;
        for (GtAttrList r : server.ofType("NSR recover")) {
            GtAttrList job = server.lastJob("recover job", String.valueOf(text(r, "name")));
            boolean due = "Start later".equalsIgnoreCase(text(r, "status")) && number(r, "start date") > 0
                && number(r, "start date") <= now;
            if ("Start now".equalsIgnoreCase(text(r, "status")) || due) {
                put(r, "status", new GtValue(""));
                String id = Integer.toString(++server.nextId);
                String log = "/nsr/logs/recover/" + text(r, "name") + "_" + id + ".raw";
                job = new GtAttrList();
                for (String[] a : new String[][] {{"job id", id}, {"type", "recover job"}, {"name", text(r, "name")},
                    {"client", String.valueOf(text(r, "client"))}, {"NSR recover resource resid", text(r, RID)},
                    {"job state", "ACTIVE"}, {"completion status", ""}, {"start time", Long.toString(now)},
                    {"end time", "0"}, {"job log file", log}}) {
                    job.addAttr(new GtAttr(a[0], new GtValue(a[1])));
                }
                tableOf("jobs").add(job);
                GtAttrList file = new GtAttrList(new GtAttr("name", new GtValue(log)));
                GtAttr lines = new GtAttr("text");
                lines.addValue(new GtValue("recover " + String.valueOf(text(r, "recover options"))
                    + " (" + text(r, "recover requestor") + ") started"));
                GtAttr stdin = r.getAttr("recover stdin");
                if (stdin != null) {
                    GtAttr.valuesOf(stdin).forEach(v -> lines.addValue(new GtValue(v.getStringValue())));
                }
                file.addAttr(lines);
                tableOf("files").add(file);
                running.put(job, 0);
            } else if (job != null && running.containsKey(job) && running.merge(job, 1, Integer::sum) > 1) {
                running.remove(job);
                end(job, "COMPLETED", "succeeded", "Received 1 file(s) from NSR server `" + server.serverName + "'");
            }
        }
    }

    /** Ends the job unless it has ended already (a job cancelled through jobd_cancel_job). */
    private void end(GtAttrList job, String state, String completion, String message) {
        if (!String.valueOf(text(job, "job state")).endsWith("ACTIVE")) {
            return;
        }
        put(job, "job state", new GtValue(state));
        put(job, "completion status", new GtValue(completion));
        put(job, "end time", new GtValue(Long.toString(System.currentTimeMillis() / 1000)));
        GtAttrList file = find(server.table("files"), "name", text(job, "job log file"));
        if (file != null) {
            file.getAttr("text").addValue(new GtValue(message));
        }
    }

    private List<GtAttrList> tableOf(String name) {
        return server.tables.computeIfAbsent(name, n -> new ArrayList<>());
    }

    /**
     * The poll row of a recover: its attributes, "recover stdin MBT" (its recover stdin), "client OS" (of its client),
     * its latest job's state, times, duration and log, and status_string: Configured (Scheduled when it starts later)
     * before any job, else Running, Succeeded, Failed or Interrupted.
     */
    private List<GtAttr> row(GtAttrList r) {
        List<GtAttr> attrs = new ArrayList<>();
        r.forEach(attrs::add);
        GtAttr stdin = r.getAttr("recover stdin");
        if (!GtAttr.valuesOf(stdin).isEmpty()) {
            GtAttr mbt = new GtAttr("recover stdin MBT");
            mbt.addValueList(GtAttr.valuesOf(stdin).makeCopy(null));
            attrs.add(mbt);
        }
        GtAttrList client = find(server.ofType("NSR client"), "name", String.valueOf(text(r, "client")));
        if (client != null && text(client, "client OS type") != null) {
            attrs.add(new GtAttr("client OS", new GtValue(text(client, "client OS type"))));
        }
        GtAttrList job = server.lastJob("recover job", String.valueOf(text(r, "name")));
        String status = "Start later".equalsIgnoreCase(text(r, "status")) ? "Scheduled" : "Configured";
        if (job != null) {
            String state = String.valueOf(text(job, "job state"));
            status = state.endsWith("ACTIVE") ? "Running" : state.equals("CANCELLED") ? "Interrupted"
                : "succeeded".equals(text(job, "completion status")) ? "Succeeded" : "Failed";
            long start = number(job, "start time");
            long end = status.equals("Running") ? System.currentTimeMillis() / 1000 : number(job, "end time");
            attrs.addAll(BackupServer.pick(job, "job id", "job state", "completion status", "start time", "end time",
                "job log file"));
            attrs.add(new GtAttr("duration", new GtValue(Math.max(0, end - start))));
            attrs.add(new GtAttr("percentage_complete", new GtValue(status.equals("Running") ? 0 : 100)));
        }
        attrs.add(new GtAttr("status_string", new GtValue(status)));
        return attrs;
    }

    /** Replaces each string value of attr (the text form of an attribute list, GtAttrList.getAsString) by the list. */
    static void asList(GtAttr attr) {
        GtValueList values = GtAttr.valuesOf(attr);
        for (int i = 0; i < values.size(); i++) {
            String text = values.valueAt(i).getStringValue();
            if (values.valueAt(i).getType() == GtValue.STRING && text != null && !text.isBlank()) {
                values.set(i, new GtValue(new TextReader(text).list('\0')));
            }
        }
    }

    /** Reads the text form: {@code type name = value, value;} per attribute, lists in braces. */
    private static final class TextReader {
        private final String s;
        private int at;

        TextReader(String s) {
            this.s = s;
        }

        GtAttrList list(char end) {
            GtAttrList list = new GtAttrList();
            for (skip(); at < s.length() && s.charAt(at) != end; skip()) {
                String type = token();
                GtAttr attr = new GtAttr(token());
                skip();
                at++; // '='
                for (skip(); s.charAt(at) != ';'; skip()) {
                    if (s.charAt(at) == ',') {
                        at++;
                    } else if (s.charAt(at) == '{') {
                        at++;
                        attr.addValue(new GtValue(list('}')));
                        at++;
                    } else {
                        String v = token();
                        attr.addValue(switch (type) {
                            case "int" -> new GtValue(Integer.parseInt(v));
                            case "long", "time" -> new GtValue(Long.parseLong(v));
                            case "boolean" -> new GtValue(Boolean.parseBoolean(v));
                            default -> new GtValue(v);
                        });
                    }
                }
                at++; // ';'
                list.addAttr(attr);
            }
            return list;
        }

        /** A word, or a quoted string (a quote inside escaped with '\\'). */
        private String token() {
            skip();
            StringBuilder b = new StringBuilder();
            if (s.charAt(at) == '"') {
                for (at++; s.charAt(at) != '"'; at++) {
                    b.append(s.charAt(at) == '\\' && s.charAt(at + 1) == '"' ? s.charAt(++at) : s.charAt(at));
                }
                at++;
            } else {
                while (at < s.length() && " =,;{}".indexOf(s.charAt(at)) < 0) {
                    b.append(s.charAt(at++));
                }
            }
            return b.toString();
        }

        private void skip() {
            while (at < s.length() && Character.isWhitespace(s.charAt(at))) {
                at++;
            }
        }
    }
}
