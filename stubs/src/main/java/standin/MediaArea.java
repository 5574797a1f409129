// Stands in for the backup server's media database and client file indexes: the part of the server stand-in that
// answers the Media task's messages (volumes, save sets and their clones, expiration, client file indexes) from the
// store's "volumes", "save sets" and "indexes" tables.
package standin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.rpc.lg_uint64_t;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.BackupServer.error;
import static standin.BackupServer.find;
import static standin.BackupServer.number;
import static standin.BackupServer.object;
import static standin.BackupServer.put;
import static standin.BackupServer.required;
import static standin.BackupServer.text;

/**
 * A volume row: name, volume_id, media family, media type, volume_pool, mode, location, percent_used, read_only,
 * worm_volume, barcode, [recycle "manual"], [volume_scan_needed]. A save-set row is one copy (clone) of a save set on
 * one volume: saveset_id_as_string, clone_id, saveset_name, client, level, saveset_time, status, volume, volume_pool,
 * size, [vm_name, policy_name, saveset_type, saveset_browse_time, clretent, saveset_snapshot_managed_flag,
 * *BlockBasedBackup]. An index row is one save set in a
 * client's file index: client_name, saveset_name, saveset_id_as_string, saveset_time, level, size. Volume and save-set
 * ids go out as opaque values (the bytes of their text) and come back so.
 */
class MediaArea implements BackupServer.Area {
    static final long DAY = 86400;
    /** The status words of a save set and their bits in a query's status mask. */
    static final Map<String, Integer> STATUS_BITS = new LinkedHashMap<>();
    /** The kinds of a save set (saveset_type) and their bits in a query's type mask; "normal" when none is named. */
    static final Map<String, Integer> TYPE_BITS = new LinkedHashMap<>();
    static {
        STATUS_BITS.put("browsable", 1);
        STATUS_BITS.put("recyclable", 2);
        STATUS_BITS.put("scanned-in", 4);
        STATUS_BITS.put("recoverable", 8);
        STATUS_BITS.put("in progress", 0x10);
        STATUS_BITS.put("checkpoint", 0x800);
        STATUS_BITS.put("aborted", 0x10000);
        STATUS_BITS.put("suspect", 0x20000);
        TYPE_BITS.put("normal", 0x40000000);
        TYPE_BITS.put("dedupe", 0x20000000);
        TYPE_BITS.put("DD", 0x100);
        TYPE_BITS.put("NDMP", 0x200000);
        TYPE_BITS.put("raw", 0x100000);
        TYPE_BITS.put("snapshot", 0x4000000);
        TYPE_BITS.put("synthetic full", 0x200);
        TYPE_BITS.put("rehydrated", 0x400);
    }

    private final BackupServer s;

    MediaArea(BackupServer server) {
        s = server;
    }

    public boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception {
        if (!message.startsWith(BackupServer.NW)) {
            return false;
        }
        switch (message.substring(BackupServer.NW.length())) {
        case "get_volumes" -> volumes(q, reply);
        case "start_volume_operation" -> volumeOperation(q);
        case "get_savesets_by_volume" -> s.table("save sets").stream()
            .filter(r -> text(q, "name") != null && text(q, "name").equals(text(r, "volume")))
            .forEach(r -> reply.add(saveSet(r)));
        case "get_savesets_by_query" -> {
            GtAttrList query = BackupServer.latest(q); // a per-VBA query adds its client after the others
            for (GtAttrList r : s.table("save sets")) {
                if (matches(r, query)) {
                    reply.add(saveSet(r));
                }
            }
        }
        case "get_savesets_by_range", "get_savesets_by_name" -> {
            // the client's save sets saved in the range, oldest first (up to count); by name: up to start_time, newest first
            boolean range = message.endsWith("range");
            long from = range ? number(q, "start_time") : 0, to = number(q, range ? "end_time" : "start_time");
            long count = q.getAttr("count") == null ? Long.MAX_VALUE : number(q, "count");
            Comparator<GtAttrList> byTime = Comparator.comparingLong(r -> number(r, "saveset_time"));
            s.table("save sets").stream().filter(r -> same(q, "client", r, "client")
                    && number(r, "saveset_time") >= from && number(r, "saveset_time") <= to)
                .sorted(range ? byTime : byTime.reversed()).limit(count).forEach(r -> reply.add(saveSet(r)));
        }
        case "change_ss_expiration" -> changeExpiration(q);
        case "start_volume_clone" -> {
            List<GtAttrList> copies = new ArrayList<>();
            for (GtValue id : GtAttr.valuesOf(q.getAttr("volume_id"))) {
                GtAttrList volume = volume(id);
                s.table("save sets").stream().filter(r -> text(volume, "name").equals(text(r, "volume")))
                    .forEach(copies::add);
            }
            cloneTo(copies, required(q, "volume_pool"));
        }
        case "start_saveset_clone" -> {
            List<GtAttrList> copies = new ArrayList<>();
            for (GtValue row : GtAttr.valuesOf(q.getAttr("saveset"))) {
                copies.add(copyOf(row.getAttrListValue()));
            }
            cloneTo(copies, required(q, "volume_pool"));
        }
        case "get_indexes" -> {
            for (GtAttrList client : s.ofType("NSR client")) {
                String name = text(client, "name");
                if (reply.stream().noneMatch(o -> name.equals(text(o.getAttrList(), "client_name")))) {
                    reply.add(summary(name, entries(name, null)));
                }
            }
        }
        case "get_saveset_summaries" -> {
            Map<String, List<GtAttrList>> byName = new LinkedHashMap<>();
            String client = required(q, "client_name");
            entries(client, null).forEach(e -> byName.computeIfAbsent(text(e, "saveset_name"),
                n -> new ArrayList<>()).add(e));
            byName.forEach((name, list) -> {
                GtObject o = summary(client, list);
                o.addAttr(new GtAttr("saveset_name", new GtValue(name)));
                reply.add(o);
            });
        }
        case "get_savesets_by_client" -> entries(required(q, "client_name"), required(q, "saveset_name"))
            .forEach(e -> reply.add(object(new GtAttr("saveset_id_as_string", GtAttr.firstValue(e.getAttr("saveset_id_as_string"))),
                new GtAttr("saveset_time", GtValue.createGtValueTime(number(e, "saveset_time"))),
                new GtAttr("level", GtAttr.firstValue(e.getAttr("level"))),
                new GtAttr("size", new GtValue(new lg_uint64_t(number(e, "size")))))));
        case "start_index_operation" -> indexOperation(q);
        default -> {
            return false;
        }
        }
        return true;
    }

    // ---- volumes

    /** The volumes of a media family (and media type), of a name, of a location, or all. */
    void volumes(GtAttrList q, GtObjectList reply) {
        for (GtAttrList v : s.table("volumes")) {
            if (!same(q, "media family", v, "media family") || !same(q, "media type", v, "media type")
                || !same(q, "name", v, "name") || !same(q, "volume_location", v, "location")) {
                continue;
            }
            GtAttrList pool = find(s.ofType("NSR pool"), "name", String.valueOf(text(v, "volume_pool")));
            GtObject o = object(new GtAttr("name", new GtValue(text(v, "name"))),
                new GtAttr("volume_id", opaque(text(v, "volume_id"))));
            for (String a : new String[] {"media type", "volume_pool", "location", "barcode"}) {
                o.addAttr(new GtAttr(a, new GtValue(String.valueOf(text(v, a)))));
            }
            o.addAttr(new GtAttr("mode", new GtValue(text(v, "mode") + ("manual".equals(text(v, "recycle")) ? ",man" : ""))));
            o.addAttr(new GtAttr("pool_type", new GtValue(pool == null ? "" : String.valueOf(text(pool, "pool type")))));
            o.addAttr(new GtAttr("percent_used_X10_as_int", new GtValue((int) number(v, "percent_used") * 10)));
            o.addAttr(new GtAttr("percent_used_as_float", new GtValue(0f)));
            for (String a : new String[] {"read_only", "worm_volume", "volume_scan_needed"}) {
                o.addAttr(new GtAttr(a, new GtValue("true".equals(text(v, a)))));
            }
            o.addAttr(new GtAttr("used_num", new GtValue((int) s.table("save sets").stream()
                .filter(r -> text(v, "name").equals(text(r, "volume"))).count())));
            reply.add(o);
        }
    }

    /** True when the request names no value (or an empty one) for key, or the row's attr holds it. */
    private static boolean same(GtAttrList q, String key, GtAttrList row, String attr) {
        String wanted = text(q, key);
        return wanted == null || wanted.isEmpty() || wanted.equals(text(row, attr));
    }

    /**
     * Operation 1 location, 2 mode (value 1 appendable, 2 read only, 3 recyclable), 3 recycle policy (4 auto, 5
     * manual), 4 removes the file-index entries of the volume's save sets (they stay recoverable), 5 removes the volume
     * and its save sets from the media database, 6 marks a save set of the volume normal (8) or suspect (9), 7 scan
     * needed (10) or not (11).
     */
    void volumeOperation(GtAttrList q) throws GtException {
        GtAttrList v = volume(GtAttr.firstValue(q.getAttr("volume_id")));
        String name = text(v, "name");
        int op = (int) number(q, "operation");
        int value = op == 4 || op == 5 ? 0 : (int) number(q, "operation_value");
        switch (op * 100 + value) {
        case 100 -> put(v, "location", new GtValue(String.valueOf(text(q, "location") == null ? "" : text(q, "location"))));
        case 201, 202, 203 -> put(v, "mode", new GtValue(List.of("appendable", "read only", "recyclable").get(value - 1)));
        case 304, 305 -> put(v, "recycle", new GtValue(value == 5 ? "manual" : "auto"));
        case 400 -> {
            for (GtAttrList r : s.table("save sets")) {
                if (name.equals(text(r, "volume"))) {
                    s.table("indexes").removeIf(e -> text(r, "saveset_id_as_string").equals(text(e, "saveset_id_as_string")));
                    setStatus(r, "recoverable", STATUS_BITS.get("browsable"));
                }
            }
        }
        case 500 -> {
            s.table("save sets").removeIf(r -> name.equals(text(r, "volume")));
            s.table("volumes").remove(v);
        }
        case 608, 609 -> {
            String ssid = idText(GtAttr.firstValue(q.getAttr("saveset_id")));
            GtAttrList r = s.table("save sets").stream().filter(c -> name.equals(text(c, "volume"))
                && String.valueOf(ssid).equals(text(c, "saveset_id_as_string"))).findFirst()
                .orElseThrow(() -> error(BackupServer.NOT_FOUND, "no save set " + ssid + " on " + name));
            setStatus(r, value == 9 ? "suspect" : null, STATUS_BITS.get("suspect"));
        }
        case 710, 711 -> put(v, "volume_scan_needed", new GtValue(value == 10 ? "true" : "false"));
        default -> throw error(BackupServer.BAD_REQUEST, "unknown volume operation " + op + "/" + value);
        }
    }

    GtAttrList volume(GtValue id) throws GtException {
        GtAttrList v = find(s.table("volumes"), "volume_id", String.valueOf(idText(id)));
        if (v == null) {
            throw error(BackupServer.NOT_FOUND, "no volume with id " + idText(id));
        }
        return v;
    }

    // ---- save sets

    /** The save set's row as the callers read it: ids, names, times, status, volume and its media type. */
    GtObject saveSet(GtAttrList r) {
        String ssid = text(r, "saveset_id_as_string");
        long time = number(r, "saveset_time");
        GtObject o = object(new GtAttr("saveset_name", new GtValue(text(r, "saveset_name"))),
            new GtAttr("saveset_id", opaque(ssid)), new GtAttr("saveset_id_as_string", new GtValue(ssid)),
            new GtAttr("clone_id", new GtValue(new lg_uint64_t(number(r, "clone_id")))));
        for (String a : new String[] {"client", "vm_name", "policy_name", "status", "level", "volume", "volume_pool",
            "*BlockBasedBackup"}) {
            if (text(r, a) != null) {
                o.addAttr(new GtAttr(a, new GtValue(text(r, a))));
            }
        }
        o.addAttr(new GtAttr("name", new GtValue(text(r, "volume"))));
        GtAttrList volume = find(s.table("volumes"), "name", String.valueOf(text(r, "volume")));
        if (volume != null) {
            o.addAttr(new GtAttr("saveset_media_type", new GtValue(text(volume, "media type"))));
        }
        if (r.getAttr("saveset_snapshot_managed_flag") != null) {
            o.addAttr(new GtAttr("saveset_snapshot_managed_flag", new GtValue("true".equals(text(r, "saveset_snapshot_managed_flag")))));
        }
        o.addAttr(new GtAttr("saveset_type", new GtValue(type(r))));
        o.addAttr(new GtAttr("size", new GtValue(new lg_uint64_t(number(r, "size")))));
        o.addAttr(new GtAttr("saveset_time", GtValue.createGtValueTime(time)));
        o.addAttr(new GtAttr("saveset_insert_time", GtValue.createGtValueTime(number(r, "clone_id"))));
        o.addAttr(new GtAttr("saveset_browse_time", GtValue.createGtValueTime(browseTime(r))));
        o.addAttr(new GtAttr("clretent", GtValue.createGtValueTime(retentionTime(r))));
        return o;
    }

    /** The browse time the row names, else a month after the save. */
    static long browseTime(GtAttrList r) {
        return r.getAttr("saveset_browse_time") != null ? number(r, "saveset_browse_time")
            : number(r, "saveset_time") + 31 * DAY;
    }

    /** The retention time the row names, else a year after the save. */
    static long retentionTime(GtAttrList r) {
        return r.getAttr("clretent") != null ? number(r, "clretent") : number(r, "saveset_time") + 365 * DAY;
    }

    static String type(GtAttrList r) {
        return text(r, "saveset_type") == null ? "normal" : text(r, "saveset_type");
    }

    /**
     * Whether the save-set copy meets the query: client, volume (name), pool, save-set name and id, the save time
     * between start_time and end_time, the level (10 all, 0 full, else that level), the number of copies (count_op
     * count), a status word in the status mask and its kind in the type mask (a mask of 0 takes all), and from 8.1 the
     * policy, VM and vCenter.
     */
    boolean matches(GtAttrList r, GtAttrList q) {
        if (!same(q, "client", r, "client") || !same(q, "name", r, "volume") || !same(q, "volume_pool", r, "volume_pool")
            || !same(q, "saveset_name", r, "saveset_name") || !same(q, "saveset_id_as_string", r, "saveset_id_as_string")
            || !same(q, "policy_name", r, "policy_name") || !same(q, "vm_name", r, "vm_name")
            || !same(q, "vcenter_name", r, "vcenter_name")) {
            return false;
        }
        long time = number(r, "saveset_time");
        if (q.getAttr("start_time") != null && time < number(q, "start_time")
            || q.getAttr("end_time") != null && time > number(q, "end_time")) {
            return false;
        }
        int level = q.getAttr("level") == null ? 10 : (int) number(q, "level");
        if (level != 10 && !(level == 0 ? "full" : String.valueOf(level)).equals(text(r, "level"))) {
            return false;
        }
        if (q.getAttr("count") != null) {
            long copies = s.table("save sets").stream().filter(c -> text(r, "saveset_id_as_string")
                .equals(text(c, "saveset_id_as_string"))).count();
            long count = number(q, "count");
            String op = String.valueOf(text(q, "count_op"));
            boolean ok = switch (op) {
                case ">" -> copies > count;
                case ">=" -> copies >= count;
                case "<" -> copies < count;
                case "<=" -> copies <= count;
                default -> copies == count;
            };
            if (!ok) {
                return false;
            }
        }
        long status = number(q, "status"), type = number(q, "type");
        return (status == 0 || (statusBits(r) & status) != 0) && (type == 0 || (TYPE_BITS.getOrDefault(type(r), 0) & type) != 0);
    }

    static int statusBits(GtAttrList r) {
        int bits = 0;
        for (String word : String.valueOf(text(r, "status")).split(",\\s*")) {
            bits |= STATUS_BITS.getOrDefault(word.trim(), 0);
        }
        return bits;
    }

    /** Drops the status words whose bits are in drop, then adds word (when not null). */
    static void setStatus(GtAttrList r, String word, int drop) {
        List<String> words = new ArrayList<>();
        for (String w : String.valueOf(text(r, "status")).split(",\\s*")) {
            if (!w.isBlank() && (STATUS_BITS.getOrDefault(w.trim(), 0) & drop) == 0 && !w.trim().equals(word)) {
                words.add(w.trim());
            }
        }
        if (word != null) {
            words.add(word);
        }
        put(r, "status", new GtValue(String.join(", ", words)));
    }

    /**
     * Sets the browse and retention times of the named save sets (of one copy where a clone_id is named, else of all
     * copies). A retention time that has passed makes the copies recyclable.
     */
    void changeExpiration(GtAttrList q) throws GtException {
        long now = System.currentTimeMillis() / 1000;
        for (GtValue entry : GtAttr.valuesOf(q.getAttr("save sets"))) {
            GtAttrList e = entry.getAttrListValue();
            String ssid = idText(GtAttr.firstValue(e.getAttr("saveset_id")));
            GtAttr clone = e.getAttr("clone_id");
            List<GtAttrList> copies = s.table("save sets").stream().filter(r -> String.valueOf(ssid).equals(text(r, "saveset_id_as_string"))
                && (clone == null || number(r, "clone_id") == GtAttr.firstValue(clone).getLongValue())).toList();
            if (copies.isEmpty()) {
                throw error(BackupServer.NOT_FOUND, "no save set " + ssid);
            }
            for (GtAttrList r : copies) {
                if (q.getAttr("browse policy") != null) {
                    put(r, "saveset_browse_time", new GtValue(text(q, "browse policy")));
                }
                if (q.getAttr("retention policy") != null) {
                    long retention = number(q, "retention policy");
                    put(r, "clretent", new GtValue(Long.toString(retention)));
                    if (retention <= now) {
                        put(r, "saveset_browse_time", new GtValue(Long.toString(Math.min(browseTime(r), retention))));
                        setStatus(r, "recyclable", STATUS_BITS.get("browsable") | STATUS_BITS.get("recoverable"));
                    }
                }
            }
        }
    }

    /** The stored copy that a save-set row sent back names (by saveset_id and clone_id). */
    GtAttrList copyOf(GtAttrList row) throws GtException {
        GtAttr id = row.getAttr("saveset_id") != null ? row.getAttr("saveset_id") : row.getAttr("saveset_id_as_string");
        String ssid = idText(GtAttr.firstValue(id));
        GtAttr clone = row.getAttr("clone_id");
        return s.table("save sets").stream().filter(r -> String.valueOf(ssid).equals(text(r, "saveset_id_as_string"))
                && (clone == null || number(r, "clone_id") == GtAttr.firstValue(clone).getLongValue())).findFirst()
            .orElseThrow(() -> error(BackupServer.NOT_FOUND, "no save set " + ssid));
    }

    /**
     * Writes a new copy of each save set onto the first appendable volume of the pool ("Automatic Selection": the
     * first enabled clone pool that has one); a save set already on that volume is left out. Records the manual clone job
     * and its messages.
     */
    void cloneTo(List<GtAttrList> copies, String poolName) throws GtException {
        GtAttrList target = null;
        for (GtAttrList pool : s.ofType("NSR pool")) {
            String name = text(pool, "name");
            boolean auto = poolName.equals("Automatic Selection");
            if (auto ? "Yes".equals(text(pool, "enabled")) && String.valueOf(text(pool, "pool type")).endsWith("Clone")
                : name.equals(poolName)) {
                target = s.table("volumes").stream().filter(v -> name.equals(text(v, "volume_pool"))
                    && "appendable".equals(text(v, "mode"))).findFirst().orElse(null);
            }
            if (target != null) {
                break;
            }
        }
        if (target == null) {
            throw error(BackupServer.NOT_FOUND, "no appendable volume in pool " + poolName);
        }
        long cloneId = System.currentTimeMillis() / 1000;
        StringBuilder command = new StringBuilder("nsrclone -b " + text(target, "volume_pool") + " -S");
        List<GtAttrList> cloned = new ArrayList<>();
        for (GtAttrList c : copies) {
            command.append(' ').append(text(c, "saveset_id_as_string")).append('/').append(text(c, "clone_id"));
            String volume = text(target, "name"), ssid = text(c, "saveset_id_as_string");
            if (s.table("save sets").stream().noneMatch(r -> volume.equals(text(r, "volume"))
                && ssid.equals(text(r, "saveset_id_as_string")))) {
                GtAttrList copy = c.makeCopy();
                put(copy, "volume", new GtValue(volume));
                put(copy, "volume_pool", new GtValue(text(target, "volume_pool")));
                put(copy, "clone_id", new GtValue(Long.toString(cloneId++)));
                s.table("save sets").add(copy);
                cloned.add(c);
            }
        }
        // the manual clone job (flags 0x10) that the clone history shows
        long jobId = s.table("jobs").stream().mapToLong(j -> number(j, "job id")).max().orElse(0) + 1;
        GtAttrList job = record(new String[][] {{"job id", Long.toString(jobId)}, {"type", "clone job"}, {"name", text(target, "volume_pool")},
            {"flags", Integer.toString(MonitoringArea.MANUAL_CLONE)}, {"parent job id", "0"}, {"job state", "COMPLETED"}, {"completion status", "succeeded"},
            {"start time", Long.toString(cloneId)}, {"end time", Long.toString(cloneId)}, {"command", command.toString()}});
        s.table("jobs").add(job);
        for (GtAttrList c : cloned) { // its messages (job indications): the save sets it cloned
            s.table("jobs").add(record(new String[][] {{"job id", Long.toString(++jobId)}, {"type", "job indication"},
                {"producer jobid", text(job, "job id")}, {"timestamp", Long.toString(cloneId)}, {"message string",
                "cloned save set " + text(c, "saveset_id_as_string") + " to pool '" + text(target, "volume_pool") + "'"},
                {"severity", "info"}}));
        }
    }

    /** A record of the names and values. */
    private static GtAttrList record(String[][] attrs) {
        GtAttrList record = new GtAttrList();
        for (String[] a : attrs) {
            record.addAttr(new GtAttr(a[0], new GtValue(a[1])));
        }
        return record;
    }

    // ---- client file indexes

    /** The client's index entries (of the save-set name, when given), oldest first. */
    List<GtAttrList> entries(String client, String savesetName) {
        return s.table("indexes").stream().filter(e -> client.equals(text(e, "client_name"))
                && (savesetName == null || savesetName.equals(text(e, "saveset_name"))))
            .sorted(Comparator.comparingLong(e -> number(e, "saveset_time"))).toList();
    }

    /** client_name, the number of save sets and cycles (full saves) and the size of the entries, the newest save. */
    static GtObject summary(String client, List<GtAttrList> entries) {
        return object(new GtAttr("client_name", new GtValue(client)),
            new GtAttr("saveset_count", new GtValue(entries.size())),
            new GtAttr("cycles", new GtValue((int) entries.stream().filter(e -> "full".equals(text(e, "level"))).count())),
            new GtAttr("index_size", new GtValue(new lg_uint64_t(entries.stream().mapToLong(e -> number(e, "size")).sum()))),
            new GtAttr("saveset_time", GtValue.createGtValueTime(entries.stream().mapToLong(e -> number(e, "saveset_time")).max().orElse(0))));
    }

    /**
     * Operation 1 cross-checks the client's index: entries of save sets that the media database no longer holds go.
     * Operation 3 removes the oldest cycle of the save-set name: its oldest entries up to the second full save (all of
     * them when there is one); their save sets stay recoverable.
     */
    void indexOperation(GtAttrList q) throws GtException {
        String client = required(q, "client_name");
        switch ((int) number(q, "operation")) {
        case 1 -> s.table("indexes").removeIf(e -> client.equals(text(e, "client_name"))
            && s.table("save sets").stream().noneMatch(r -> text(e, "saveset_id_as_string").equals(text(r, "saveset_id_as_string"))));
        case 3 -> {
            List<GtAttrList> cycle = new ArrayList<>();
            for (GtAttrList e : entries(client, required(q, "saveset_name"))) {
                if ("full".equals(text(e, "level")) && cycle.stream().anyMatch(c -> "full".equals(text(c, "level")))) {
                    break;
                }
                cycle.add(e);
            }
            s.table("indexes").removeAll(cycle);
            for (GtAttrList e : cycle) {
                s.table("save sets").stream().filter(r -> text(e, "saveset_id_as_string").equals(text(r, "saveset_id_as_string")))
                    .forEach(r -> setStatus(r, "recoverable", STATUS_BITS.get("browsable")));
            }
        }
        default -> throw error(BackupServer.BAD_REQUEST, "unknown index operation " + text(q, "operation"));
        }
    }

    // ---- values

    static GtValue opaque(String id) {
        return new GtValue(String.valueOf(id).getBytes(StandardCharsets.UTF_8));
    }

    /** The text of an opaque id (or of any other value); null for none. */
    static String idText(GtValue v) {
        return v == null ? null : v.getOpaqueValue() != null ? new String(v.getOpaqueValue(), StandardCharsets.UTF_8) : v.getStringValue();
    }
}
