// Stands in for the parts of the backup server that the Configuration task talks to beyond the resource store: the
// client-side resource program (ONC program 390113) of each host for its peer information, port ranges and local
// agent, the expansion of a schedule's overrides for one year, and the save-set status of a clone. Built on the
// server's store (BackupServer); the hosts' client-side resources are the seed's "client resources" table.
package standin;

import static standin.BackupServer.NW;
import static standin.BackupServer.RID;
import static standin.BackupServer.text;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

class ConfigurationArea implements BackupServer.Area {
    /** The client-side resource program and the types that the Configuration task reads and writes on it. */
    static final String CLIENT_PROGRAM = "390113";
    static final Set<String> CLIENT_TYPES = Set.of("NSR peer information", "NSR system port ranges", "NSRLA");

    private final BackupServer server;

    ConfigurationArea(BackupServer server) {
        this.server = server;
        for (GtAttrList r : server.table("client resources")) {
            r.addAttr(new GtAttr(RID, new GtValue(Integer.toString(++server.nextId))));
        }
    }

    public boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception {
        if (CLIENT_PROGRAM.equals(text(q, "ONC program number"))) {
            return clientResources(message, q, reply);
        }
        switch (message) {
        case NW + "get_schedule_overrides" -> reply.add(BackupServer.object(overrides(q)));
        case NW + "clone_status_saveset" -> reply.add(BackupServer.object(
            saveSets("status_successful_ss", q.getAttr("good")), saveSets("status_failed_ss", q.getAttr("failed"))));
        default -> {
            return false;
        }
        }
        return true;
    }

    /**
     * A clone's task set to "Start now" or "preview": the clone's "all" becomes the save sets it selects ("ssid/clone
     * id" of the instance it clones). A run clones them all ("good"), and its job is the Monitoring area's; a preview
     * ends at once and is not stored.
     */
    public void updating(GtAttrList task, GtAttrList q) {
        String run = String.valueOf(text(q, "autostart")), action = String.valueOf(text(task, "action"));
        GtAttrList clone = action.startsWith("NSR clone:")
            ? BackupServer.find(server.ofType("NSR clone"), "name", action.substring("NSR clone:".length())) : null;
        if (clone == null || !"Start now".equalsIgnoreCase(run) && !"preview".equals(run)) {
            return;
        }
        GtAttr all = BackupServer.put(clone, "all", null);
        for (GtAttrList ss : server.table("save sets")) {
            if (selects(clone, ss) && GtAttr.valuesOf(all).stream()
                    .noneMatch(v -> v.getStringValue().startsWith(text(ss, "saveset_id_as_string") + "/"))) {
                all.addValue(new GtValue(text(ss, "saveset_id_as_string") + "/" + text(ss, "clone_id")));
            }
        }
        if (run.equals("preview")) {
            String now = Long.toString(System.currentTimeMillis() / 1000);
            BackupServer.put(task, "last start", new GtValue(now));
            BackupServer.put(task, "last end", new GtValue(now));
            q.removeAttr("autostart");
        } else {
            BackupServer.put(clone, "good", null).addValueList(GtAttr.valuesOf(all).makeCopy(null));
        }
    }

    /**
     * Whether the clone selects the save set: by its ssids, or by every criterion it names (group: its clients; start
     * time: saved since then).
     */
    private boolean selects(GtAttrList clone, GtAttrList ss) {
        GtAttr ssids = clone.getAttr("ssids");
        if (!GtAttr.valuesOf(ssids).isEmpty()) {
            return ssids.getValueList().stream().anyMatch(v -> v.getStringValue().split("/")[0]
                .equals(text(ss, "saveset_id_as_string")));
        }
        List<String> clients = new ArrayList<>(values(clone, "clients"));
        for (String group : values(clone, "groups")) {
            server.ofType("NSR client").stream().filter(c -> BackupServer.holds(c, "group", group))
                .forEach(c -> clients.add(text(c, "name")));
        }
        boolean byClient = !values(clone, "clients").isEmpty() || !values(clone, "groups").isEmpty();
        return (!byClient || clients.contains(text(ss, "client")))
            && (values(clone, "source pools").isEmpty() || values(clone, "source pools").contains(text(ss, "volume_pool")))
            && (values(clone, "levels").isEmpty() || values(clone, "levels").contains(text(ss, "level")))
            && (values(clone, "save sets").isEmpty() || values(clone, "save sets").contains(text(ss, "saveset_name")))
            && BackupServer.number(ss, "saveset_time") >= since(text(clone, "start time"));
    }

    /** The time (seconds) that a start time "N day|week|month|year ago" names; 0 for any other text. */
    private static long since(String startTime) {
        String[] when = String.valueOf(startTime).trim().toLowerCase().split("\\s+");
        if (when.length != 3 || !when[0].matches("\\d+") || !when[2].equals("ago")) {
            return 0;
        }
        int field = when[1].startsWith("day") ? Calendar.DAY_OF_YEAR : when[1].startsWith("week") ? Calendar.WEEK_OF_YEAR
            : when[1].startsWith("month") ? Calendar.MONTH : when[1].startsWith("year") ? Calendar.YEAR : -1;
        if (field < 0) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.add(field, -Integer.parseInt(when[0]));
        return c.getTimeInMillis() / 1000;
    }

    static List<String> values(GtAttrList r, String attr) {
        GtAttr a = r.getAttr(attr);
        return GtAttr.valuesOf(a).stream().map(GtValue::getStringValue).toList();
    }

    /**
     * The host's (server_name) client-side resources of the configuration's types: list, describe, create, update
     * (one or several) and delete, as the server's store does for its own. Other types, or a host without such a
     * resource, are left to the other areas.
     */
    private boolean clientResources(String message, GtAttrList q, GtObjectList reply) throws Exception {
        GtValue filters = q.getSingleValueForAttr("query_attributes");
        String type = filters != null ? text(filters.getAttrListValue(), "type") : text(q, "type");
        String host = text(q, "server_name");
        List<GtAttrList> rows = new ArrayList<>();
        for (GtAttrList r : server.table("client resources")) {
            if (String.valueOf(host).equalsIgnoreCase(text(r, "host")) && (type == null || type.equals(text(r, "type")))) {
                rows.add(r);
            }
        }
        if (!CLIENT_TYPES.contains(type) || rows.isEmpty() && !message.equals(NW + "create_resource")) {
            return false;
        }
        switch (message) {
        case NW + "query_resources" -> server.select(rows, q, reply);
        case NW + "get_resource_info" -> reply.add(server.resourceInfo(type));
        case NW + "create_resource" -> {
            String name = text(q, "name");
            if (name == null || name.isBlank()) {
                throw BackupServer.error(BackupServer.BAD_REQUEST, "a " + type + " needs a name");
            }
            GtAttrList r = new GtAttrList(new GtAttr("type", new GtValue(type)));
            r.addAttr(new GtAttr("host", new GtValue(host)));
            for (GtAttr a : q) {
                if (!BackupServer.ENVELOPE.contains(a.getName())) {
                    r.addAttr(a.makeCopy());
                }
            }
            r.addAttr(new GtAttr(RID, new GtValue(Integer.toString(++server.nextId))));
            server.tables.computeIfAbsent("client resources", k -> new ArrayList<>()).add(r);
            reply.add(BackupServer.object(r.makeCopy()));
        }
        case NW + "update_resource" -> reply.add(BackupServer.object(update(rows, q).makeCopy()));
        case NW + "update_multi_resource" -> {
            for (GtValue each : GtAttr.valuesOf(q.getAttr("resource_attributes"))) {
                update(rows, each.getAttrListValue());
            }
        }
        case NW + "delete_resource" -> server.table("client resources").remove(row(rows, q));
        default -> {
            return false;
        }
        }
        return true;
    }

    /** Sets the request's attributes on the row it names; returns the row. */
    private static GtAttrList update(List<GtAttrList> rows, GtAttrList q) throws Exception {
        GtAttrList r = row(rows, q);
        for (GtAttr a : q) {
            if (!BackupServer.ENVELOPE.contains(a.getName())) {
                BackupServer.put(r, a.getName(), null).addValueList(GtAttr.valuesOf(a).makeCopy(null));
            }
        }
        return r;
    }

    private static GtAttrList row(List<GtAttrList> rows, GtAttrList q) throws Exception {
        GtAttrList r = BackupServer.find(rows, RID, BackupServer.required(q, RID));
        if (r == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no resource with identifier " + text(q, RID));
        }
        return r;
    }

    /**
     * The schedule's overrides that fall in the year: each "level month/day/year" of the request's override list
     * as {day (of the year), action (the level), override ("month/day/year")}; the first one listed for a day wins.
     */
    static GtAttr overrides(GtAttrList q) throws Exception {
        int year = Integer.parseInt(BackupServer.required(q, "year"));
        GtAttr days = new GtAttr("days_override", GtValue.ATTRLIST);
        List<Integer> seen = new ArrayList<>();
        GtAttr given = q.getAttr("override");
        for (GtValue v : GtAttr.valuesOf(given)) {
            String[] parts = v.getStringValue().trim().split("\\s+", 2);
            String[] date = parts.length < 2 ? new String[0] : parts[1].split("/");
            if (date.length != 3 || Integer.parseInt(date[2]) != year) {
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, Integer.parseInt(date[0]) - 1, Integer.parseInt(date[1]));
            int day = c.get(Calendar.DAY_OF_YEAR);
            if (!seen.contains(day)) {
                seen.add(day);
                GtAttrList al = new GtAttrList(new GtAttr("day", new GtValue(day)));
                al.addAttr(new GtAttr("action", new GtValue(parts[0])));
                al.addAttr(new GtAttr("override", new GtValue(parts[1])));
                days.addValue(new GtValue(al));
            }
        }
        return days;
    }

    /** The save sets (client, name, level, time) that the "ssid/clone time" values name, as the attribute name. */
    private GtAttr saveSets(String name, GtAttr ids) {
        GtAttr rows = new GtAttr(name, GtValue.ATTRLIST);
        for (GtValue id : GtAttr.valuesOf(ids)) {
            GtAttrList ss = BackupServer.find(server.table("save sets"), "saveset_id_as_string",
                                              id.getStringValue().split("/")[0]);
            if (ss != null) {
                List<GtAttr> cells = BackupServer.pick(ss, "client", "saveset_name", "level");
                cells.add(new GtAttr("saveset_time", GtValue.createGtValueTime(BackupServer.number(ss, "saveset_time"))));
                GtAttrList row = new GtAttrList();
                cells.forEach(c -> row.addAttr(c.makeCopy()));
                rows.addValue(new GtValue(row));
            }
        }
        return rows;
    }
}
