// Stands in for the backup server that the plug-in commands through the console host's service
// provider: a plain in-process store of resources, jobs and media records, seeded from
// /standin/backup-server.json, that answers the plug-in's messages from its current state.
package standin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.rpc.nulong_t;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * The server. {@link #handle} answers one message ("networker/query_resources", ...) with the
 * reply list the callers read; errors are thrown as {@link GtException} (severity GT_FATAL, reason
 * GT_RC_ERRTYPE_RAP, number 1 bad request, 2 no such resource, 3 resource exists, 4 server stopped). Messages that
 * no job reaches yet answer an empty list. Every request is recorded ({@link #getRequests}).
 * The version (int, major*1000 + minor*100 + patch*10 + hot fix, or dotted "8.1.1") comes from
 * the system property {@code standin.server.version}, read when the server is made; newest by
 * default.
 */
public class BackupServer {
    /** A received message: its name and a copy of its request. */
    public record Request(String message, GtObject query) {
    }

    /**
     * A part of the server that answers the messages of one task area from the same store (a class of this package
     * that uses the store's members). Registered in {@link #areas}; asked in turn for each message before the server
     * itself, it answers only the messages (or the requests of a message) that are its own.
     */
    interface Area {
        /** Answers the message into reply; false when the message is not this area's. */
        boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception;

        /**
         * Called before the update q is set on the resource r: does what q sets going (a run started by autostart, ...)
         * and removes from q the attributes that only set it going.
         */
        default void updating(GtAttrList r, GtAttrList q) throws GtException {
        }

        /**
         * Called after the reply of an asynchronous message: hands to out what follows that reply (parts of a file
         * still written), and returns when the reply ends. Nothing follows by default.
         */
        default void follow(String message, GtAttrList q, GtObjectList reply, Consumer<GtObjectList> out)
            throws Exception {
        }
    }

    public static final int NEWEST_VERSION = 9001;
    static final String NW = "networker/";
    static final String RID = "resource identifier";
    /** Request attributes that address the server rather than belong to a resource. */
    static final Set<String> ENVELOPE =
            Set.of("server_name", "type", RID, "ONC program number", "ONC version number");
    /** The attributes of a client's host, alike on every client resource of its name: its storage nodes and parallelism. */
    static final Set<String> CLIENT_WIDE =
            Set.of("parallelism", "storage nodes", "recover storage nodes", "autoselect storage node");
    static final int BAD_REQUEST = 1, NOT_FOUND = 2, EXISTS = 3, NOT_RUNNING = 4;
    /** The types that come with a version (the plug-in's 7.6.1, 8.1 and 8.2 gates); the others are there in every version. */
    static final Map<String, Integer> SINCE = Map.of("NSR data protection policy", 8100, "NSR action", 8100,
        "NSR VBA Server", 8100, "NSR Data Domain", 8100, "NSR recover", 8100, "NSR NAS Device", 8200, "NSR clone", 7610);

    final String serverName;
    final int version;
    final long startTime = System.currentTimeMillis() / 1000;
    final List<String> types = new ArrayList<>();
    final Map<String, GtAttrList> defaults = new LinkedHashMap<>();
    /** Per type, what describes some attributes beyond their type and name: tab, flags, choices ("choices of": a type). */
    final Map<String, GtAttrList> descriptions = new LinkedHashMap<>();
    /** Per "type/attribute", whether the seed gives it as a list (a JSON array, [] too) wherever it gives it. */
    final Map<String, Boolean> lists = new LinkedHashMap<>();
    final List<GtAttrList> resources = new ArrayList<>();
    /** "jobs", "volumes", "save sets", "log", "alerts", "operations": records that are no RAP resources. */
    final Map<String, List<GtAttrList>> tables = new LinkedHashMap<>();
    final List<Request> requests = new ArrayList<>();
    int nextId = 100;
    /** The task areas' parts of the server. */
    final List<Area> areas = new ArrayList<>();
    boolean running = true;

    /** A server named serverName (its "NSR" resource, storage node and client carry the name). */
    public BackupServer(String serverName) throws Exception {
        this.serverName = serverName;
        this.version = parseVersion(System.getProperty("standin.server.version"));
        String text;
        try (InputStream in = BackupServer.class.getResourceAsStream("/standin/backup-server.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@server@", serverName);
        }
        // "@t-N@" in the seed is the time N seconds before the server started (seconds since 1970).
        text = Pattern.compile("@t-(\\d+)@").matcher(text)
            .replaceAll(m -> Long.toString(startTime - Long.parseLong(m.group(1))));
        // An empty list in the seed is an attribute without values: no value list, as the server answers it.
        JsonObject seed = JsonParser.parseString(text.replace(": []", ": null")).getAsJsonObject();
        seed.getAsJsonArray("types").forEach(t -> types.add(t.getAsString()));
        seed.getAsJsonObject("defaults").entrySet().forEach(e -> {
            defaults.put(e.getKey(), Util.toAttrList(e.getValue().getAsJsonObject()));
            noteLists(e.getKey(), e.getValue().getAsJsonObject());
        });
        if (seed.has("descriptions")) {
            seed.getAsJsonObject("descriptions").entrySet()
                .forEach(e -> descriptions.put(e.getKey(), Util.toAttrList(e.getValue().getAsJsonObject())));
        }
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray() && !e.getKey().equals("types")) {
                List<GtAttrList> rows = new ArrayList<>();
                e.getValue().getAsJsonArray().forEach(r -> rows.add(Util.toAttrList(r.getAsJsonObject())));
                if (e.getKey().equals("resources")) {
                    rows.forEach(this::addResource);
                    e.getValue().getAsJsonArray()
                        .forEach(r -> noteLists(r.getAsJsonObject().get("type").getAsString(), r.getAsJsonObject()));
                } else {
                    tables.put(e.getKey(), rows);
                }
            }
        }
        GtAttrList nsr = find(resources, "type", "NSR");
        put(nsr, "version", new GtValue(versionString()));
        areas.add(new SoftwarePushArea(this));
        areas.add(new ConfigurationArea(this));
        areas.add(new MonitoringArea(this));
        areas.add(new ProtectionArea(this));
        areas.add(new MediaArea(this));
        areas.add(new ClientWizardArea(this));
        areas.add(new RemoteAgent(this));
        areas.add(new RecoverArea(this));
        areas.add(new DevicesArea(this));
        areas.add(new DeviceWizardArea(this));
        areas.add(new CertificateArea());
    }

    /** The requests received so far, oldest first. */
    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Stops or starts the server: a stopped one answers every message with an error. */
    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    /** An asynchronous message: the reply of handle, then what the areas follow of it. */
    public void handleAsync(String message, GtObject query, Consumer<GtObjectList> out) throws Exception {
        GtObjectList reply = handle(message, query);
        out.accept(reply);
        GtAttrList q = query == null || query.getAttrList() == null ? new GtAttrList() : query.getAttrList();
        for (Area area : areas) {
            area.follow(message, q, reply, out);
        }
    }

    public synchronized GtObjectList handle(String message, GtObject query) throws Exception {
        requests.add(new Request(message, query == null ? null : query.makeCopy()));
        if (!running) {
            throw error(NOT_RUNNING, "the server " + serverName + " is not responding");
        }
        GtAttrList q = query == null || query.getAttrList() == null ? new GtAttrList() : query.getAttrList();
        GtObjectList reply = new GtObjectList();
        for (Area area : areas) {
            if (area.handle(message, q, reply)) {
                return reply;
            }
        }
        switch (message) {
        case NW + "get_nw_server_version" -> reply.add(object(new GtAttr("version", new GtValue(version))));
        case NW + "is_keystone_server" -> reply.add(flag("is_keystone_server", 7300));
        case NW + "is_newport_server" -> reply.add(flag("is_newport_server", 7410));
        case NW + "is_nw75_server" -> reply.add(flag("is_nw75_server", 7500));
        case NW + "is_nw761_server" -> reply.add(flag("is_nw761_server", 7610));
        case NW + "query_resources" -> select(resources, q, reply);
        case NW + "jobd_query_job" -> select(table("jobs"), q, reply);
        case NW + "create_resource" -> reply.add(object(create(q)));
        case NW + "update_resource" -> reply.add(object(update(latest(q))));
        case NW + "update_multi_resource" -> {
            GtAttr rows = q.getAttr("resource_attributes");
            for (GtValue row : GtAttr.valuesOf(rows)) {
                update(row.getAttrListValue());
            }
        }
        case NW + "delete_resource" -> resources.remove(resource(q));
        case NW + "remove_client_from_group" -> {
            String group = text(q, "group");
            for (GtAttr a : q) {
                for (GtValue rid : RID.equals(a.getName()) ? GtAttr.valuesOf(a) : new ArrayList<GtValue>()) {
                    GtAttr groups = resource(rid.getStringValue()).getAttr("group");
                    if (groups != null) {
                        GtAttr.valuesOf(groups).removeIf(g -> g.getStringValue().equalsIgnoreCase(group));
                    }
                }
            }
        }
        case NW + "get_resource_info" -> reply.add(resourceInfo(required(q, "type")));
        case NW + "get_resource_names" -> {
            for (GtAttrList r : ofType(required(q, "type"))) {
                reply.add(object(new GtAttr("name", new GtValue(String.valueOf(text(r, "name"))))));
            }
        }
        case NW + "get_supported_restypes" -> {
            GtAttr created = new GtAttr("types created");
            types.stream().filter(t -> version >= SINCE.getOrDefault(t, 0))
                .forEach(t -> created.addValue(new GtValue(t)));
            reply.add(object(created));
        }
        case NW + "start_nsr_opstat_operation" -> opstatOperation(q);
        case NW + "poll_server_activities" -> activities(false, reply);
        case NW + "poll_server_activities_ex" -> activities(true, reply);
        default -> {
        }
        }
        return reply;
    }

    // ---- the resource store

    void addResource(GtAttrList r) {
        r.removeAttr(RID);
        r.addAttr(new GtAttr(RID, new GtValue(Integer.toString(++nextId))));
        resources.add(r);
    }

    /** Notes which attributes of the type the seed's object o gives as a list (an empty one is null by now). */
    void noteLists(String type, JsonObject o) {
        o.entrySet().forEach(e -> lists.merge(type + "/" + e.getKey(), e.getValue().isJsonArray() || e.getValue().isJsonNull(),
                                              Boolean::logicalAnd));
    }

    /** Creates the resource the request describes; unnamed attributes take the type's defaults. */
    GtAttrList create(GtAttrList q) throws GtException {
        String type = required(q, "type");
        GtAttrList r = new GtAttrList(new GtAttr("type", new GtValue(type)));
        for (GtAttr a : q) {
            if (!ENVELOPE.contains(a.getName())) {
                r.removeAttr(a.getName());
                r.addAttr(stored(type, a));
            }
        }
        for (GtAttr d : defaults.getOrDefault(type, new GtAttrList())) {
            if (r.getAttr(d.getName()) == null) {
                r.addAttr(d.makeCopy());
            }
        }
        String name = text(r, "name");
        refuseNoName(type, name);
        // Several client resources may share a host name; other types are unique by name.
        if (name != null && !type.equals("NSR client")) {
            for (GtAttrList o : resources) {
                if (type.equals(text(o, "type")) && name.equalsIgnoreCase(text(o, "name"))) {
                    throw error(EXISTS, type + " '" + name + "' already exists");
                }
            }
        }
        addResource(r);
        shareClientWide(r, q);
        // The server keeps a lockbox for each client: a new client's host gets one named after it.
        if (type.equals("NSR client")
            && ofType("NSR lockbox").stream().noneMatch(o -> name.equalsIgnoreCase(text(o, "name")))) {
            GtAttrList lockbox = new GtAttrList(new GtAttr("type", new GtValue("NSR lockbox")));
            lockbox.addAttr(new GtAttr("name", new GtValue(name)));
            lockbox.addAttr(new GtAttr("client", new GtValue(name)));
            create(lockbox);
        }
        return r.makeCopy();
    }

    /** A type described with a name (by its defaults or its resources) refuses a resource without one. */
    private void refuseNoName(String type, String name) throws GtException {
        if ((name == null || name.isBlank()) && (defaults.getOrDefault(type, new GtAttrList()).getAttr("name") != null
                || ofType(type).stream().anyMatch(o -> o.getAttr("name") != null))) {
            throw error(BAD_REQUEST, "a " + type + " needs a name");
        }
    }

    /** Sets the request's attributes on the resource it names (not an emptied name); returns a copy of the resource. */
    GtAttrList update(GtAttrList q) throws GtException {
        GtAttrList r = resource(q);
        if (q.getAttr("name") != null) {
            refuseNoName(text(r, "type"), text(q, "name"));
        }
        for (Area area : areas) {
            area.updating(r, q);
        }
        for (GtAttr a : q) {
            if (!ENVELOPE.contains(a.getName())) {
                put(r, a.getName(), null).addValueList(stored(text(r, "type"), a).getValueList());
            }
        }
        shareClientWide(r, q);
        return r.makeCopy();
    }

    /**
     * Keeps a client's host attributes ({@link #CLIENT_WIDE}) alike on the client resources of its name: those that the
     * request q sets go from the client r to the others, the rest r takes from them (a new one keeps no defaults).
     */
    void shareClientWide(GtAttrList r, GtAttrList q) {
        if (!"NSR client".equals(text(r, "type"))) {
            return;
        }
        for (GtAttrList o : ofType("NSR client")) {
            if (o != r && String.valueOf(text(o, "name")).equalsIgnoreCase(text(r, "name"))) {
                for (String a : CLIENT_WIDE) {
                    GtAttrList from = q.getAttr(a) != null ? r : o;
                    if (from.getAttr(a) != null) {
                        put(from == r ? o : r, a, null).addValueList(from.getAttr(a).makeCopy().getValueList());
                    }
                }
            }
        }
    }

    /**
     * A copy of the attribute as the server stores it: without values, with no value list; a value "?" (the
     * plug-in's mark for none, as a policy's "preceeding action") as no value (""), and true/false as the on/off
     * choice (Enabled/Disabled, Yes/No) where the type's description gives the attribute choices ("domain").
     */
    GtAttr stored(String type, GtAttr a) {
        GtValue d = descriptions.getOrDefault(type, new GtAttrList()).getSingleValueForAttr(a.getName());
        GtAttr domain = d == null ? null : d.getAttrListValue().getAttr("domain");
        GtAttr copy = a.getLength() == 0 ? new GtAttr(a.getName(), a.getType()) : a.makeCopy();
        for (int i = 0; i < copy.getLength(); i++) {
            String v = copy.getValueList().valueAt(i).getStringValue();
            if ("?".equals(v)) {
                copy.getValueList().set(i, new GtValue(""));
            }
            List<String> onOff = "true".equalsIgnoreCase(v) ? List.of("Enabled", "Yes")
                    : "false".equalsIgnoreCase(v) ? List.of("Disabled", "No") : List.of();
            for (GtValue c : GtAttr.valuesOf(domain)) {
                if (onOff.contains(c.getStringValue())) {
                    copy.getValueList().set(i, c.makeCopy());
                }
            }
        }
        return copy;
    }

    /** The request with each attribute named once: a later attribute of a name replaces an earlier one. */
    static GtAttrList latest(GtAttrList q) {
        GtAttrList named = new GtAttrList();
        for (GtAttr a : q) {
            named.removeAttr(a.getName());
            named.addAttr(a);
        }
        return named;
    }

    GtAttrList resource(GtAttrList q) throws GtException {
        return resource(required(q, RID));
    }

    GtAttrList resource(String rid) throws GtException {
        GtAttrList r = find(resources, RID, rid);
        if (r == null) {
            throw error(NOT_FOUND, "no resource with identifier " + rid);
        }
        return r;
    }

    /**
     * The type's attribute descriptions: one object whose attributes are {type, display_name[, default]} each, with
     * what the seed's descriptions add (a "choices of" type becomes the domain: the names of its resources); "type"
     * itself is hidden, its default the type. An attribute that the seed gives as a list wherever it gives it (in the
     * type's defaults and resources) and describes with no control and no choices is edited as a list: "EditableList".
     */
    GtObject resourceInfo(String type) {
        GtAttrList typeDefaults = defaults.getOrDefault(type, new GtAttrList());
        GtAttrList described = descriptions.getOrDefault(type, new GtAttrList());
        GtAttrList typeDesc = new GtAttrList(new GtAttr("type", new GtValue("string")));
        typeDesc.addAttr(new GtAttr("display_name", new GtValue("type")));
        typeDesc.addAttr(new GtAttr("default", new GtValue(type)));
        typeDesc.addAttr(new GtAttr("flags", new GtValue("hidden")));
        GtAttrList desc = new GtAttrList(new GtAttr("type", new GtValue(typeDesc)));
        List<GtAttrList> sources = new ArrayList<>();
        sources.add(typeDefaults);
        sources.addAll(ofType(type));
        // described attributes follow the defaults; in a type without defaults (a library) its resources' attributes
        sources.add(typeDefaults.isEmpty() ? sources.size() : 1, described);
        sources.add(new GtAttrList(new GtAttr("name")));
        sources.add(new GtAttrList(new GtAttr("comment")));
        for (GtAttrList s : sources) {
            for (GtAttr a : s) {
                if (!ENVELOPE.contains(a.getName()) && desc.getAttr(a.getName()) == null) {
                    GtAttrList d = new GtAttrList(new GtAttr("type", new GtValue("string")));
                    d.addAttr(new GtAttr("display_name", new GtValue(a.getName())));
                    GtAttr def = typeDefaults.getAttr(a.getName());
                    if (def != null) {
                        d.addAttr(new GtAttr("default"));
                        d.getAttr("default").addValueList(GtAttr.valuesOf(def).makeCopy(null));
                    }
                    GtValue more = described.getSingleValueForAttr(a.getName());
                    for (GtAttr m : more == null ? new GtAttrList() : more.getAttrListValue()) {
                        if (!m.getName().equals("choices of")) {
                            put(d, m.getName(), null).addValueList(GtAttr.valuesOf(m).makeCopy(null));
                        } else {
                            GtAttr domain = put(d, "domain", null);
                            ofType(m.getValueList().valueAt(0).getStringValue())
                                .forEach(r -> domain.addValue(new GtValue(text(r, "name"))));
                        }
                    }
                    if (lists.getOrDefault(type + "/" + a.getName(), false) && d.getAttr("control") == null
                            && d.getAttr("domain") == null) {
                        d.addAttr(new GtAttr("control", new GtValue("EditableList")));
                    }
                    desc.addAttr(new GtAttr(a.getName(), new GtValue(d)));
                }
            }
        }
        return object(desc);
    }

    /**
     * Adds to reply the rows that match every query_attributes filter (a filter matches when the
     * row's attribute holds one of its values; a filter without values matches all), each cut down
     * to wanted_attributes (all when none are named) plus its type and resource identifier.
     */
    void select(List<GtAttrList> rows, GtAttrList q, GtObjectList reply) {
        GtValue filters = q.getSingleValueForAttr("query_attributes");
        GtValue wanted = q.getSingleValueForAttr("wanted_attributes");
        for (GtAttrList r : rows) {
            if (filters != null && !matches(r, filters.getAttrListValue())) {
                continue;
            }
            // a resource has every attribute of its type: one it was not given holds the type's default
            GtAttrList typeDefaults = defaults.getOrDefault(text(r, "type"), new GtAttrList());
            if (wanted == null || wanted.getAttrListValue().isEmpty()) {
                GtAttrList all = r.makeCopy();
                typeDefaults.stream().filter(d -> all.getAttr(d.getName()) == null).forEach(d -> all.addAttr(d.makeCopy()));
                reply.add(object(all));
                continue;
            }
            GtAttrList out = new GtAttrList();
            for (GtAttr w : wanted.getAttrListValue()) {
                GtAttr have = r.getAttr(w.getName()) != null ? r.getAttr(w.getName()) : typeDefaults.getAttr(w.getName());
                if (out.getAttr(w.getName()) == null && have != null) {
                    out.addAttr(have.makeCopy());
                    if ("list".equals(text(wanted.getAttrListValue(), w.getName()))) { // the text form read as a list
                        RecoverArea.asList(out.getAttr(w.getName()));
                    }
                }
            }
            for (String keep : new String[] {"type", RID}) {
                if (out.getAttr(keep) == null && r.getAttr(keep) != null) {
                    out.addAttr(r.getAttr(keep).makeCopy());
                }
            }
            reply.add(object(out));
        }
    }

    static boolean matches(GtAttrList r, GtAttrList filters) {
        for (GtAttr f : filters) {
            // Attribute names are compared ignoring case, as the server does ("job ID" finds "job id").
            GtAttr have = r.stream().filter(a -> a.getName().equalsIgnoreCase(f.getName())).findFirst().orElse(null);
            if (!GtAttr.valuesOf(f).isEmpty() && (have == null || GtAttr.valuesOf(have).stream().noneMatch(
                    h -> f.getValueList().stream().anyMatch(v -> v.getStringValue().equalsIgnoreCase(h.getStringValue()))))) {
                return false;
            }
        }
        return true;
    }

    // ---- operations

    /** Answers an operation's prompt (prompt_yes / prompt_no) or cancels it (cancel_full). */
    void opstatOperation(GtAttrList q) throws GtException {
        String instance = required(q, "operation instance");
        GtAttrList op = find(table("operations"), "operation instance", instance);
        if (op == null) {
            throw error(NOT_FOUND, "no operation " + instance);
        }
        switch (required(q, "operation")) {
        case "prompt_yes", "prompt_no" -> op.removeAttr("prompt");
        case "cancel_full" -> put(op, "status", new GtValue("Cancelled"));
        default -> throw error(BAD_REQUEST, "unknown operation " + text(q, "operation"));
        }
        put(op, "user_input", new GtValue(false));
    }

    // ---- monitoring

    /**
     * The monitoring rows (each with data_type and the meta attribute id): server statistics,
     * groups (and policies from 8.1), clones (from 7.6.1), running sessions, devices, log,
     * alerts, operations, and with ex also the archive requests.
     */
    void activities(boolean ex, GtObjectList rows) {
        long recovers = table("jobs").stream().filter(j -> "recover job".equals(text(j, "type"))).count();
        row(rows, "statistics", "server", new GtAttr("server_start_time", GtValue.createGtValueTime(startTime)),
            new GtAttr("recover totals", new GtValue((int) recovers)));
        for (GtAttrList g : ofType("NSR group")) {
            List<GtAttr> attrs = new ArrayList<>(List.of(runStatus("savegroup job", text(g, "name"))));
            if (version >= 8100) {
                attrs.add(new GtAttr("nw_entity_type", new GtValue("group")));
            }
            row(rows, "savegroup", text(g, "name"), attrs.toArray(new GtAttr[0]));
        }
        for (GtAttrList p : version >= 8100 ? ofType("NSR data protection policy") : new ArrayList<GtAttrList>()) {
            List<GtAttr> attrs = new ArrayList<>(List.of(runStatus("policy job", text(p, "name"))));
            attrs.add(new GtAttr("nw_entity_type", new GtValue("data protection Policy")));
            attrs.add(new GtAttr("state", new GtValue(text(p, "state") == null ? "" : text(p, "state"))));
            row(rows, "savegroup_and_dppolicy", text(p, "name"), attrs.toArray(new GtAttr[0]));
        }
        for (GtAttrList c : version >= 7610 ? ofType("NSR clone") : new ArrayList<GtAttrList>()) {
            GtAttrList task = find(ofType("NSR task"), "name", "clone." + text(c, "name"));
            String s = task == null || text(task, "last start") == null ? "Never run"
                    : "running".equals(text(task, "status")) ? "Running"
                    : text(task, "last end") == null ? "Interrupted"
                    : "Successful".equalsIgnoreCase(text(task, "last message")) ? "Successful" : "Failed";
            int code = List.of("Never run", "Interrupted", "Failed", "Running", "Successful").indexOf(s) + 1;
            List<GtAttr> attrs = new ArrayList<>(List.of(new GtAttr("name", new GtValue(text(c, "name"))),
                new GtAttr("status", new GtValue(code)), new GtAttr("status_string", new GtValue(s)),
                new GtAttr("job id", new GtValue(task == null ? "0" : String.valueOf(text(task, "last job"))))));
            if (code > 1) {
                long start = number(task, "last start");
                long end = code == 4 ? System.currentTimeMillis() / 1000 : number(task, "last end");
                attrs.add(new GtAttr("last start", GtValue.createGtValueTime(start)));
                attrs.add(new GtAttr("duration", new GtValue((int) Math.max(0, end - start))));
            }
            row(rows, "clone", text(c, "name"), attrs.toArray(new GtAttr[0]));
        }
        for (GtAttrList j : table("jobs")) {
            String type = String.valueOf(text(j, "type"));
            if ("SESSION ACTIVE".equals(text(j, "job state")) && !type.equals("savegroup job") && !type.equals("policy job")) {
                List<GtAttr> attrs = pick(j, "type", "client", "savegroup name", "name", "level", "device", "volume",
                    "session message", "start time", "job id", "vba_name", "proxy_hostname");
                attrs.add(new GtAttr("flags", new GtValue(new nulong_t(number(j, "flags")))));
                row(rows, "session", text(j, "job id"), attrs.toArray(new GtAttr[0]));
            }
        }
        for (GtAttrList d : ofType("NSR device")) {
            String name = text(d, "name"), enabled = String.valueOf(text(d, "enabled"));
            List<GtAttr> attrs = pick(d, "hardware id", "name", "logical name", "volume name", "message", "enabled");
            attrs.add(new GtAttr("status", new GtValue(enabled.equals("Yes") ? "Enabled"
                    : enabled.equals("Service") ? "Service" : "Disabled")));
            GtAttrList node = ofType("NSR Storage Node").stream().filter(n -> holds(n, "list of configured devices", name))
                .findFirst().orElse(null);
            attrs.add(new GtAttr("storage_node", new GtValue(node == null ? serverName : text(node, "name"))));
            GtAttrList library = ofType("NSR jukebox").stream().filter(l -> holds(l, "devices", name))
                .findFirst().orElse(null);
            attrs.add(new GtAttr("library_name", new GtValue(library == null ? "" : text(library, "name"))));
            GtAttrList volume = find(table("volumes"), "name", String.valueOf(text(d, "volume name")));
            if (volume != null) {
                attrs.add(new GtAttr("volume pool", new GtValue(String.valueOf(text(volume, "volume_pool")))));
            }
            row(rows, "device", name, attrs.toArray(new GtAttr[0]));
        }
        List<GtAttrList> log = table("log"), alerts = table("alerts");
        for (int i = 0; i < log.size(); i++) {
            row(rows, "message", String.valueOf(i), pick(log.get(i), "server message time", "server message")
                .toArray(new GtAttr[0]));
        }
        for (int i = 0; i < alerts.size(); i++) {
            row(rows, "alert", String.valueOf(i), pick(alerts.get(i), "alert time", "alert priority", "alert category",
                "alert message").toArray(new GtAttr[0]));
        }
        for (GtAttrList o : table("operations")) {
            List<GtAttr> attrs = pick(o, "name", "status", "operation", "operation instance", RID, "user_input",
                "operation source", "prompt");
            attrs.add(new GtAttr("user_input", new GtValue(false)));
            attrs.add(new GtAttr("prompt", new GtValue("")));
            attrs.add(new GtAttr("server_name", new GtValue(serverName)));
            row(rows, "nsr_opstat", text(o, "operation instance"), attrs.toArray(new GtAttr[0]));
        }
        for (GtAttrList a : ex ? ofType("NSR archive request") : new ArrayList<GtAttrList>()) {
            String s = "start now".equals(text(a, "status")) ? "Running"
                    : "start later".equals(text(a, "status")) ? "Scheduled"
                    : "disabled".equals(text(a, "status")) ? "Disabled" : "Idle";
            row(rows, "archivereq", text(a, "name"), a.getAttr("name"), new GtAttr("status_string", new GtValue(s)));
        }
    }

    /**
     * The named attributes that the record holds with a non-empty value, in that order;
     * those named "... time" (seconds since 1970) become time values.
     */
    static List<GtAttr> pick(GtAttrList record, String... names) {
        List<GtAttr> attrs = new ArrayList<>();
        for (String n : names) {
            String value = text(record, n);
            if (value != null && !value.isEmpty()) {
                attrs.add(n.endsWith(" time") ? new GtAttr(n, GtValue.createGtValueTime(number(record, n)))
                        : record.getAttr(n));
            }
        }
        return attrs;
    }

    static boolean holds(GtAttrList r, String attr, String value) {
        GtAttr a = r.getAttr(attr);
        return GtAttr.valuesOf(a).stream().anyMatch(v -> value.equals(v.getStringValue()));
    }

    /**
     * A group's or policy's row attributes from its latest job of jobType: status 1 never run,
     * 2 interrupted, 3 failed, 4 succeeded, 5 running; last_run_time, duration and
     * percentage_complete (the share of its child jobs completed) once it ran.
     */
    GtAttr[] runStatus(String jobType, String name) {
        GtAttrList last = lastJob(jobType, name);
        GtAttr nameAttr = new GtAttr("name", new GtValue(name));
        if (last == null) {
            return new GtAttr[] {nameAttr, new GtAttr("status", new GtValue(1)),
                new GtAttr("status_string", new GtValue("Never run"))};
        }
        String state = text(last, "job state");
        int status = state.equals("CANCELLED") ? 2 : !state.equals("COMPLETED") ? 5
                : "succeeded".equals(text(last, "completion status")) ? 4 : 3;
        long start = number(last, "start time");
        long end = status == 5 ? System.currentTimeMillis() / 1000 : number(last, "end time");
        List<GtAttrList> children = children(last);
        long done = children.stream().filter(j -> "COMPLETED".equals(text(j, "job state"))).count();
        int percent = status != 5 ? 100 : children.isEmpty() ? 0 : (int) (done * 100 / children.size());
        return new GtAttr[] {nameAttr, new GtAttr("status", new GtValue(status)),
            new GtAttr("status_string", new GtValue(List.of("Interrupted", "Failed", "Succeeded", "Running").get(status - 2))),
            new GtAttr("last_run_time", GtValue.createGtValueTime(start)),
            new GtAttr("duration", new GtValue((int) Math.max(0, end - start))),
            new GtAttr("percentage_complete", new GtValue(percent))};
    }

    /** The latest job (by start time) of the type and name; null when there is none. */
    GtAttrList lastJob(String jobType, String name) {
        GtAttrList last = null;
        for (GtAttrList j : table("jobs")) {
            if (jobType.equals(text(j, "type")) && name.equals(text(j, "name"))
                    && (last == null || number(j, "start time") >= number(last, "start time"))) {
                last = j;
            }
        }
        return last;
    }

    /** The jobs whose parent is the job. */
    List<GtAttrList> children(GtAttrList job) {
        return table("jobs").stream().filter(j -> text(job, "job id").equals(text(j, "parent job id"))).toList();
    }

    static void row(GtObjectList rows, String dataType, String id, GtAttr... attrs) {
        GtObject row = new GtObject();
        row.addAttr(new GtAttr("data_type", new GtValue(dataType)));
        for (GtAttr a : attrs) {
            if (row.getAttrList().getAttr(a.getName()) == null) {
                row.addAttr(a.makeCopy());
            }
        }
        row.addMetaAttr(new GtAttr("id", new GtValue(dataType + ":" + id)));
        rows.add(row);
    }

    // ---- helpers

    GtObject flag(String name, int since) {
        return object(new GtAttr(name, new GtValue(version >= since)));
    }

    public List<GtAttrList> table(String name) {
        return tables.getOrDefault(name, Collections.emptyList());
    }

    List<GtAttrList> ofType(String type) {
        return resources.stream().filter(r -> type.equals(text(r, "type"))).toList();
    }

    static GtAttrList find(List<GtAttrList> rows, String attr, String value) {
        return rows.stream().filter(r -> value.equals(text(r, attr))).findFirst().orElse(null);
    }

    /** Replaces the values of the named attribute (adding it when absent; no value: no value list); returns it. */
    static GtAttr put(GtAttrList al, String name, GtValue value) {
        GtAttr a = al.getAttr(name);
        if (a == null) {
            al.addAttr(a = new GtAttr(name));
        } else {
            al.set(al.indexOf(a), a = new GtAttr(name, a.getType()));
        }
        if (value != null) {
            a.addValue(value);
        }
        return a;
    }

    static String text(GtAttrList al, String name) {
        return GtAttr.firstStringValue(al.getAttr(name));
    }

    static long number(GtAttrList al, String name) {
        try {
            return Long.parseLong(text(al, name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String required(GtAttrList q, String name) throws GtException {
        String value = text(q, name);
        if (value == null) {
            throw error(BAD_REQUEST, "the request has no '" + name + "'");
        }
        return value;
    }

    static GtException error(int number, String message) {
        return new GtException(GtException.GT_FATAL, GtException.GT_RC_ERRTYPE_RAP, number, 0, message);
    }

    static GtObject object(GtAttr... attrs) {
        GtObject o = new GtObject();
        for (GtAttr a : attrs) {
            o.addAttr(a);
        }
        return o;
    }

    static GtObject object(GtAttrList attrs) {
        GtObject o = new GtObject();
        o.setAttrList(attrs);
        return o;
    }

    static int parseVersion(String setting) {
        if (setting == null || setting.isBlank()) {
            return NEWEST_VERSION;
        }
        if (!setting.contains(".")) {
            return Integer.parseInt(setting.trim());
        }
        String[] parts = setting.trim().split("\\.");
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v += (i < parts.length ? Integer.parseInt(parts[i]) : 0) * new int[] {1000, 100, 10, 1}[i];
        }
        return v;
    }

    /** The version in the dotted form of the "NSR" resource, e.g. 8110 as "8.1.1". */
    String versionString() {
        String s = (version / 1000) + "." + (version / 100 % 10) + "." + (version / 10 % 10);
        return version % 10 == 0 ? s : s + "." + (version % 10);
    }
}
