// Stands in for the parts of the backup server that the Monitoring task commands: the job daemon (group,
// policy and clone runs, cancelling jobs, run details, the manual clone history), archive requests, the
// operations' details, the file access to job logs and the console's stored object type definitions. It works
// on the store of BackupServer (jobs, files, operations, resources, the server's log). A started run is active
// for RUN_SECONDS and then completes (interrupted if some of its jobs were stopped); the server's log tells of its
// start and its end.
package standin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.rpc.lg_uint64_t;
import COM.ralvarex.rpc.nulong_t;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import static standin.BackupServer.NW;
import static standin.BackupServer.RID;
import static standin.BackupServer.find;
import static standin.BackupServer.number;
import static standin.BackupServer.object;
import static standin.BackupServer.put;
import static standin.BackupServer.text;

class MonitoringArea implements BackupServer.Area {
    static final int RUN_SECONDS = 30;
    /** The job flag of a manual clone (a clone that no clone resource started). */
    static final int MANUAL_CLONE = 0x10;
    /**
     * The runs that the server's log tells of, by job type: what the log calls the run, what its parts are, and the
     * attribute that makes a child job one part (a clone's parts are the save sets it cloned, not jobs).
     */
    static final Map<String, String[]> RUNS = Map.of("savegroup job", new String[] {"savegroup", "save set", "client"},
        "policy job", new String[] {"policy", "action", "name"}, "clone job", new String[] {"clone", "save set", null});

    private final BackupServer server;
    /** The open file-access connections: the file's name by connection number. */
    private final Map<Integer, String> connections = new HashMap<>();
    private int nextConnection = 1;
    private final Timer timer = new Timer("standin runs", true);

    MonitoringArea(BackupServer server) {
        this.server = server;
        // A recover job names the recover resource that started it.
        for (GtAttrList job : server.table("jobs")) {
            GtAttrList recover = "recover job".equals(text(job, "type"))
                ? find(server.ofType("NSR recover"), "name", String.valueOf(text(job, "name"))) : null;
            if (recover != null && text(job, "NSR recover resource resid") == null) {
                put(job, "NSR recover resource resid", new GtValue(text(recover, RID)));
            }
        }
    }

    public boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception {
        switch (message) {
        case NW + "do_group_operation" -> {
            for (String group : values(q, "name")) {
                groupOperation(group, (int) number(q, "operation"));
            }
        }
        case NW + "jobd_cancel_job" -> {
            for (String id : values(q, "job id")) {
                cancel(job(id));
            }
        }
        case NW + "poll_group_details" -> runDetails("savegroup job", q, reply);
        case NW + "get_group_details" -> {
            GtAttrList run = server.lastJob("savegroup job", BackupServer.required(q, "name"));
            GtAttrList d = new GtAttrList();
            for (GtAttrList j : run == null ? new ArrayList<GtAttrList>() : server.children(run)) {
                String table = "SESSION ACTIVE".equals(text(j, "job state")) ? "currently_running"
                    : !isFinished(j) ? "waiting_to_run"
                    : "succeeded".equals(text(j, "completion status")) ? "completed_successfully" : "failed";
                GtAttr rows = d.getAttr(table) != null ? d.getAttr(table) : put(d, table, null);
                GtAttrList row = new GtAttrList();
                BackupServer.pick(j, "client", "name", "level", "command", "size", "completion status")
                    .forEach(a -> row.addAttr(a.makeCopy()));
                rows.addValue(new GtValue(row));
            }
            reply.add(object(d));
        }
        case NW + "poll_data_protection_policy_details" -> runDetails("policy job", q, reply);
        case NW + "poll_job_history" -> {
            for (GtAttrList j : server.table("jobs")) {
                if (String.valueOf(q.getSingleValueForAttr("poll_type_key")).equals(text(j, "type"))
                        && (number(j, "flags") & MANUAL_CLONE) != 0) {
                    List<GtAttr> attrs = BackupServer.pick(j, "job id", "job state", "completion status", "start time",
                        "end time", "command");
                    attrs.add(new GtAttr("parent job id", new GtValue(String.valueOf(number(j, "parent job id")))));
                    BackupServer.row(reply, "job", text(j, "job id"), attrs.toArray(new GtAttr[0]));
                }
            }
        }
        case NW + "clone_details" -> reply.add(object(cloneDetails(BackupServer.required(q, "name"), null)));
        case NW + "clone_job_details" -> {
            GtAttrList job = job(BackupServer.required(q, "job id"));
            reply.add(object(cloneDetails(text(job, "name"), job)));
        }
        case NW + "start_archivereq_operation" -> {
            for (String name : values(q, "name")) {
                archiveOperation(resource("NSR archive request", name), (int) number(q, "operation"),
                    text(q, "start_time"));
            }
        }
        case NW + "get_archivereq_details" -> reply.add(object(details(
            resource("NSR archive request", BackupServer.required(q, "name")))));
        case NW + "get_nsr_opstat_details" -> {
            String instance = BackupServer.required(q, "operation instance");
            GtAttrList op = find(server.table("operations"), "operation instance", instance);
            if (op == null) {
                throw BackupServer.error(BackupServer.NOT_FOUND, "no operation " + instance);
            }
            reply.add(object(details(op)));
        }
        case NW + "fileaccess_connect" -> {
            String name = BackupServer.required(q, "filename");
            if (find(server.table("files"), "name", name) == null) {
                throw BackupServer.error(BackupServer.NOT_FOUND, "no file " + name);
            }
            connections.put(nextConnection, name);
            reply.add(object(new GtAttr("connection", new GtValue(nextConnection++))));
        }
        case NW + "fileaccess_getfilesize" -> reply.add(object(new GtAttr(message,
            new GtValue(new nulong_t(fileText(q).getBytes().length)))));
        case NW + "fileaccess_read" -> reply.add(object(new GtAttr(message, new GtValue(fileText(q)))));
        case NW + "fileaccess_disconnect" -> {
            connections.remove((int) number(q, "connection"));
            reply.add(object(new GtAttr("connection", new GtValue((int) number(q, "connection")))));
        }
        case "psm/fetch" -> {
            GtAttrList definition = find(server.table(BackupServer.required(q, "object_type")), "name",
                BackupServer.required(q, "name"));
            if (definition == null) {
                throw BackupServer.error(BackupServer.NOT_FOUND, "no " + text(q, "object_type") + " " + text(q, "name"));
            }
            reply.add(object(definition.makeCopy()));
        }
        default -> {
            return false;
        }
        }
        return true;
    }

    /**
     * A run is started by autostart "start now" on its group, policy or clone task, and stopped by "stop now" on its
     * policy (a recover's is RecoverArea's); neither is stored.
     */
    public void updating(GtAttrList r, GtAttrList q) throws GtException {
        String type = String.valueOf(text(r, "type")), name = text(r, "name");
        if ("start now".equalsIgnoreCase(text(q, "autostart"))) {
            q.removeAttr("autostart");
            if (type.equals("NSR task")) {
                GtAttrList job = start("clone job", String.valueOf(text(r, "action")).replaceFirst("^NSR clone:", ""), null);
                put(r, "status", new GtValue("running"));
                put(r, "last start", new GtValue(text(job, "start time")));
                put(r, "last job", new GtValue(text(job, "job id")));
                r.removeAttr("last end");
            } else if (type.equals("NSR group")) {
                groupOperation(name, 1);
            } else if (type.equals("NSR data protection policy")) {
                GtAttrList job = start("policy job", name, null);
                for (String action : values(r, "policy action list")) {
                    GtAttrList step = start("action job", action, job);
                    GtAttrList a = find(server.ofType("NSR action"), "name", action);
                    if (a != null && "VMware backup".equals(text(a, "action type"))) {
                        values(r, "VBA list").forEach(vba -> vmBackups(step, name, vba));
                    }
                }
            }
        }
        if ("True".equalsIgnoreCase(text(q, "stop now")) && type.equals("NSR data protection policy")) {
            q.removeAttr("stop now");
            for (GtAttrList j : new ArrayList<>(server.table("jobs"))) {
                if ("policy job".equals(text(j, "type")) && String.valueOf(name).equals(text(j, "name"))) {
                    cancel(j);
                }
            }
        }
    }

    // ---- runs

    /** 1 starts the group, 2 stops its running run, 3 runs again the save jobs of its last run that did not succeed. */
    void groupOperation(String group, int operation) throws GtException {
        resource("NSR group", group);
        GtAttrList last = server.lastJob("savegroup job", group);
        boolean active = last != null && !isFinished(last);
        if (operation == 2) {
            if (active) {
                cancel(last);
            }
            return;
        }
        if (active) {
            return;
        }
        List<String[]> saves = new ArrayList<>();
        if (operation == 3 && last != null) {
            for (GtAttrList j : server.children(last)) {
                if (!"succeeded".equals(text(j, "completion status"))) {
                    saves.add(new String[] {text(j, "client"), text(j, "name")});
                }
            }
        } else {
            for (GtAttrList c : server.ofType("NSR client")) {
                GtAttr sets = c.getAttr("save set");
                for (GtValue set : BackupServer.holds(c, "group", group) && sets != null ? GtAttr.valuesOf(sets)
                        : new ArrayList<GtValue>()) {
                    saves.add(new String[] {text(c, "name"), set.getStringValue()});
                }
            }
        }
        GtAttrList run = start("savegroup job", group, null);
        for (String[] save : saves) {
            GtAttrList job = start("save job", save[1], run);
            put(job, "client", new GtValue(save[0]));
            put(job, "savegroup name", new GtValue(group));
            put(job, "level", new GtValue("incr"));
            put(job, "command", new GtValue("save -s " + server.serverName + " -g " + group + " " + save[1]));
        }
        progress(run);
    }

    /** A new active job of the type, a child of parent when given; it completes after RUN_SECONDS. */
    GtAttrList start(String type, String name, GtAttrList parent) {
        String id = Long.toString(server.table("jobs").stream().mapToLong(j -> number(j, "job id")).max().orElse(0) + 1);
        long now = System.currentTimeMillis() / 1000;
        GtAttrList job = new GtAttrList(new GtAttr("job id", new GtValue(id)));
        put(job, "type", new GtValue(type));
        put(job, "name", new GtValue(name));
        put(job, "parent job id", new GtValue(parent == null ? "0" : text(parent, "job id")));
        put(job, "job state", new GtValue("SESSION ACTIVE"));
        put(job, "completion status", new GtValue(""));
        put(job, "start time", new GtValue(Long.toString(now)));
        put(job, "end time", new GtValue("0"));
        put(job, "server_name", new GtValue(server.serverName));
        put(job, "job log file", new GtValue("/nsr/logs/jobs/" + id + ".log"));
        server.tables.computeIfAbsent("jobs", k -> new ArrayList<>()).add(job);
        log(job, type + " " + name + " started");
        if (RUNS.containsKey(type)) {
            serverLog(RUNS.get(type)[0] + " " + name + " started");
        }
        timer.schedule(new TimerTask() {
            public void run() {
                synchronized (server) {
                    end(job, "COMPLETED", "succeeded");
                }
            }
        }, RUN_SECONDS * 1000L);
        return job;
    }

    /**
     * The sessions of a VMware backup action's run through the VBA: a save job of each VM of the hypervisors'
     * environments that the policy protects through it, the VBA its client and its proxy host.
     */
    void vmBackups(GtAttrList step, String policy, String vba) {
        List<String> vms = new ArrayList<>();
        for (GtAttrList hypervisor : server.ofType("NSR hypervisor")) {
            protectedVms(GtAttr.valuesOf(hypervisor.getAttr("environment")), vba + "(" + policy + ")", vms);
        }
        for (String vm : vms) {
            GtAttrList save = start("save job", vm, step);
            put(save, "client", new GtValue(vba));
            put(save, "savegroup name", new GtValue(policy));
            put(save, "vba_name", new GtValue(vba));
            put(save, "proxy_hostname", new GtValue(vba));
        }
    }

    /** Adds to vms the names of the VMs among the nodes and below them that hold the pair ("vba(policy)"). */
    static void protectedVms(GtValueList nodes, String pair, List<String> vms) {
        for (GtValue v : nodes) {
            GtAttrList node = v.getAttrListValue();
            if ("vm".equals(text(node, "object_type")) && BackupServer.holds(node, "vba", pair)) {
                vms.add(text(node, "name"));
            }
            protectedVms(GtAttr.valuesOf(node.getAttr("children")), pair, vms);
        }
    }

    /** Cancels the job and its unfinished child jobs. */
    void cancel(GtAttrList job) {
        end(job, "CANCELLED", "cancelled");
    }

    /** Ends the job if it is still active, with its children; a clone task shows the end of its last job. */
    void end(GtAttrList job, String state, String status) {
        if (isFinished(job)) {
            return;
        }
        List<GtAttrList> children = server.children(job);
        for (GtAttrList child : children) {
            end(child, state, status);
        }
        if (state.equals("COMPLETED")
                && children.stream().anyMatch(j -> "CANCELLED".equals(text(j, "job state")))) {
            state = "CANCELLED"; // a run some of whose jobs were stopped ends interrupted
            status = "cancelled";
        }
        put(job, "job state", new GtValue(state));
        put(job, "completion status", new GtValue(status));
        put(job, "end time", new GtValue(Long.toString(System.currentTimeMillis() / 1000)));
        log(job, text(job, "type") + " " + text(job, "name") + " " + status);
        progress(job);
        GtAttrList task = find(server.ofType("NSR task"), "last job", text(job, "job id"));
        if (task != null) {
            put(task, "status", new GtValue("idle"));
            if (status.equals("succeeded")) {
                put(task, "last end", new GtValue(text(job, "end time")));
                put(task, "last message", new GtValue("Successful"));
                GtAttrList clone = find(server.ofType("NSR clone"), "name",
                    String.valueOf(text(task, "action")).replaceFirst("^NSR clone:", ""));
                if (clone != null) { // the job keeps the save sets it cloned
                    put(job, "good", null).addValueList(GtAttr.valuesOf(clone.getAttr("good")).makeCopy(null));
                }
            }
        }
        String[] run = RUNS.get(String.valueOf(text(job, "type")));
        if (run != null) {
            Map<String, String> parts = new LinkedHashMap<>(); // each such job alone
            for (GtAttrList child : children) {
                if (run[2] != null && text(child, run[2]) != null) {
                    parts.put(text(child, "job id"), text(child, "completion status"));
                }
            }
            values(job, "good").forEach(ss -> parts.put(ss, "succeeded"));
            values(job, "failed").forEach(ss -> parts.put(ss, "failed"));
            serverLog(ended(run[0] + " " + text(job, "name") + " " + state.toLowerCase(), run[1], parts));
        }
    }

    /**
     * The server's log message of a run's end, in the form
     * "savegroup Default completed, 1 save set(s) (all succeeded)": the run and how it ended, then the number of its
     * parts (of the unit) and how they ended.
     */
    static String ended(String run, String unit, Map<String, String> parts) {
        Map<String, Integer> outcomes = new LinkedHashMap<>();
        parts.values().forEach(o -> outcomes.merge(o, 1, Integer::sum));
        String how = outcomes.size() == 1 ? "all " + outcomes.keySet().iterator().next()
            : outcomes.entrySet().stream().map(o -> o.getValue() + " " + o.getKey()).collect(Collectors.joining(", "));
        return run + ", " + parts.size() + " " + unit + "(s)" + (parts.isEmpty() ? "" : " (" + how + ")");
    }

    /**
     * The run's progress "total/succeeded/failed" from its child jobs; a cancelled job counts as neither, so a stopped
     * run reads as interrupted (total above succeeded + failed).
     */
    void progress(GtAttrList run) {
        List<GtAttrList> children = server.children(run);
        if (!children.isEmpty()) {
            long ok = children.stream().filter(j -> "succeeded".equals(text(j, "completion status"))).count();
            long failed = children.stream().filter(j -> "COMPLETED".equals(text(j, "job state"))
                && !"succeeded".equals(text(j, "completion status"))).count();
            put(run, "savegrp progress", new GtValue(children.size() + "/" + ok + "/" + failed));
            put(run, "activity progress", new GtValue(children.size() + "/" + ok + "/" + failed));
        }
    }

    /**
     * The job rows of one run of a group or policy (the run of the request's job id, else its latest), each with
     * the meta attribute id.
     */
    void runDetails(String type, GtAttrList q, GtObjectList reply) throws GtException {
        String id = text(q, "job id");
        GtAttrList run = id != null ? job(id) : server.lastJob(type, BackupServer.required(q, "poll_type_key"));
        for (GtAttrList j : run == null ? new ArrayList<GtAttrList>() : server.children(run)) {
            List<GtAttr> attrs = BackupServer.pick(j, "type", "job state", "completion status", "client", "name",
                "level", "command", "job log file", "server_name", "job id");
            attrs.add(new GtAttr("server_name", new GtValue(server.serverName)));
            if (text(j, "size") != null) {
                attrs.add(new GtAttr("size", new GtValue(new lg_uint64_t(number(j, "size")))));
            }
            GtAttrList log = find(server.table("files"), "name", String.valueOf(text(j, "job log file")));
            if (log != null) {
                attrs.add(new GtAttr("messages"));
                attrs.get(attrs.size() - 1).addValueList(GtAttr.valuesOf(log.getAttr("text")).makeCopy(null));
            }
            BackupServer.row(reply, "job", text(j, "job id"), attrs.toArray(new GtAttr[0]));
        }
    }

    /**
     * A clone's last run, or the clone job given: its status, start and duration, and the save sets it cloned or
     * failed to clone (the clone's "good" and "failed", or the job's own: a group's clone job has no clone).
     */
    GtAttrList cloneDetails(String name, GtAttrList job) throws GtException {
        GtAttrList clone = find(server.ofType("NSR clone"), "name", String.valueOf(name));
        GtAttrList cloned = job != null ? job : clone;
        GtAttrList task = find(server.ofType("NSR task"), "action", "NSR clone:" + name);
        if (job == null && task != null) {
            job = find(server.table("jobs"), "job id", String.valueOf(text(task, "last job")));
        }
        if (job == null && clone == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no clone " + name);
        }
        GtAttrList d = new GtAttrList(new GtAttr("name", new GtValue(String.valueOf(name))));
        if (job != null) {
            String state = text(job, "job state");
            put(d, "status_string", new GtValue(!isFinished(job) ? "Running" : state.equals("CANCELLED") ? "Interrupted"
                : "succeeded".equals(text(job, "completion status")) ? "Succeeded" : "Failed"));
            put(d, "last start", GtValue.createGtValueTime(number(job, "start time")));
            long end = isFinished(job) ? number(job, "end time") : System.currentTimeMillis() / 1000;
            put(d, "duration", new GtValue(Long.toString(end - number(job, "start time"))));
        }
        for (String[] list : new String[][] {{"good", "status_successful_ss"}, {"failed", "status_failed_ss"}}) {
            GtAttr rows = put(d, list[1], null);
            for (String ss : cloned == null ? new ArrayList<String>() : values(cloned, list[0])) {
                String[] ids = ss.split("/");
                for (GtAttrList s : server.table("save sets")) {
                    if (ids[0].equals(text(s, "saveset_id_as_string")) && (ids.length < 2 || ids[1].equals(text(s, "clone_id")))) {
                        GtAttrList row = new GtAttrList();
                        BackupServer.pick(s, "client", "saveset_name", "level").forEach(a -> row.addAttr(a.makeCopy()));
                        row.addAttr(new GtAttr("saveset_time", GtValue.createGtValueTime(number(s, "saveset_time"))));
                        rows.addValue(new GtValue(row));
                    }
                }
            }
        }
        return d;
    }

    /** 1 runs the archive request now, 2 stops its run, 3 disables it, 4 schedules it at start_time. */
    void archiveOperation(GtAttrList request, int operation, String startTime) throws GtException {
        switch (operation) {
        case 1 -> {
            put(request, "status", new GtValue("start now"));
            serverLog("archive request " + text(request, "name") + " started");
            timer.schedule(new TimerTask() {
                public void run() {
                    synchronized (server) {
                        endArchive(request, "completed", "succeeded");
                    }
                }
            }, RUN_SECONDS * 1000L);
        }
        case 2 -> {
            endArchive(request, "cancelled", "cancelled");
            put(request, "status", new GtValue(""));
        }
        case 3 -> put(request, "status", new GtValue("disabled"));
        case 4 -> {
            if (startTime == null) {
                throw BackupServer.error(BackupServer.BAD_REQUEST, "the request has no 'start_time'");
            }
            put(request, "status", new GtValue("start later"));
            put(request, "start time", new GtValue(startTime));
        }
        default -> throw BackupServer.error(BackupServer.BAD_REQUEST, "unknown operation " + operation);
        }
    }

    /** Ends the archive request's run if it runs; each of its save sets ends with the status. */
    void endArchive(GtAttrList request, String state, String status) {
        if ("start now".equals(text(request, "status"))) {
            put(request, "status", new GtValue(""));
            Map<String, String> parts = new LinkedHashMap<>();
            values(request, "save set").forEach(ss -> parts.put(ss, status));
            serverLog(ended("archive request " + text(request, "name") + " " + state, "save set", parts));
        }
    }

    /** The record as the text "details": one line "attribute: values" each. */
    static GtAttrList details(GtAttrList record) {
        StringBuilder text = new StringBuilder();
        for (GtAttr a : record) {
            if (!a.getName().equals(RID)) {
                text.append(a.getName()).append(": ").append(String.join(", ", values(record, a.getName()))).append('\n');
            }
        }
        return new GtAttrList(new GtAttr("details", new GtValue(text.toString())));
    }

    // ---- helpers

    /** Adds a line to the job's log file (created when missing). */
    void log(GtAttrList job, String line) {
        String name = text(job, "job log file");
        if (name == null) {
            return;
        }
        List<GtAttrList> files = server.tables.computeIfAbsent("files", k -> new ArrayList<>());
        GtAttrList file = find(files, "name", name);
        if (file == null) {
            files.add(file = new GtAttrList(new GtAttr("name", new GtValue(name))));
            file.addAttr(new GtAttr("text"));
        }
        file.getAttr("text").addValue(new GtValue(line));
    }

    /** Adds the message to the server's log, which the Monitoring poll shows. */
    void serverLog(String message) {
        GtAttrList m = new GtAttrList(new GtAttr("server message time",
            new GtValue(Long.toString(System.currentTimeMillis() / 1000))));
        m.addAttr(new GtAttr("server message", new GtValue(message)));
        server.tables.computeIfAbsent("log", k -> new ArrayList<>()).add(m);
    }

    String fileText(GtAttrList q) throws GtException {
        String name = connections.get((int) number(q, "connection"));
        GtAttrList file = name == null ? null : find(server.table("files"), "name", name);
        if (file == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no open connection " + text(q, "connection"));
        }
        return String.join("\n", values(file, "text")) + "\n";
    }

    GtAttrList resource(String type, String name) throws GtException {
        GtAttrList r = server.ofType(type).stream().filter(o -> name.equalsIgnoreCase(text(o, "name"))).findFirst()
            .orElse(null);
        if (r == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no " + type + " '" + name + "'");
        }
        return r;
    }

    GtAttrList job(String id) throws GtException {
        GtAttrList job = find(server.table("jobs"), "job id", id);
        if (job == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no job " + id);
        }
        return job;
    }

    static boolean isFinished(GtAttrList job) {
        return List.of("COMPLETED", "CANCELLED").contains(String.valueOf(text(job, "job state")));
    }

    /** Every value of every attribute of the name (a request may carry one attribute several times). */
    static List<String> values(GtAttrList al, String name) {
        List<String> values = new ArrayList<>();
        for (GtAttr a : al) {
            if (a.getName().equals(name)) {
                GtAttr.valuesOf(a).forEach(v -> values.add(v.getStringValue()));
            }
        }
        return values;
    }
}
