// Stands in for the backup server's device and library handling (part of the backup-server stand-in): the
// Devices task's messages, answered from the store. A library ("NSR jukebox") keeps what it knows of its slots in
// the attributes "barcodes" (the cartridge in each slot of its "physical slots", "" for an empty slot),
// "volumes" (the label an inventory or a label operation found there, "" when unknown or unlabelled) and
// "loaded slots" (per entry of "devices", the slot whose cartridge is in that drive, "" for none); a withdrawn
// cartridge waits at its port ("port barcodes") until a deposit that names no barcodes takes it in. A device keeps
// the label of the volume it holds in "volume label" (and its pool in "volume pool") and the mounted volume in
// "volume name". The labels themselves are the rows of the "volumes" table, found by name or barcode. The drives a
// library holds are those of its row in the "hardware" table (what a scan finds), whether configured or not.
package standin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Devices task's messages: libraries, their operations, device operations, storage nodes' drives. */
class DevicesArea implements BackupServer.Area {
    private static final String NW = BackupServer.NW;
    /** The library operations by their code (start_autochanger_operation), as the operations table names them. */
    private static final String[] LIBRARY_OPERATIONS = {"", "Mount", "Unmount", "Load", "Label", "Label", "Inventory",
        "", "Reset", "Deposit", "Withdraw", "Add", "Remove", "Release", "Withdraw", "Deposit"};

    private final BackupServer store;
    /** The requests of the operations that wait for an answer to their prompt, by operation instance. */
    private final Map<String, GtAttrList> asking = new HashMap<>();

    DevicesArea(BackupServer store) {
        this.store = store;
    }

    public boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception {
        switch (message) {
        case NW + "get_library" -> reply.add(BackupServer.object(library(jukebox(q))));
        case NW + "poll_library_info" -> {
            GtAttrList library = library(jukebox(BackupServer.required(q, "poll_type_key")));
            for (String table : new String[] {"device_data", "slot_data"}) {
                BackupServer.row(reply, table, table, library.getAttr(table));
            }
        }
        case NW + "get_autochanger_type" -> reply.add(BackupServer.object(
            new GtAttr("type", new GtValue(autochangerType(BackupServer.text(q, "model"))))));
        case NW + "start_autochanger_operation" -> reply.add(BackupServer.object(
            new GtAttr("operation instance", new GtValue(libraryOperation(q)))));
        case NW + "start_device_operation" -> deviceOperation(q);
        case NW + "start_nsr_opstat_operation" -> { // the answer to a label operation's prompt: relabel or not
            GtAttrList op = BackupServer.find(store.table("operations"), "operation instance",
                String.valueOf(BackupServer.text(q, "operation instance")));
            String answer = String.valueOf(BackupServer.text(q, "operation"));
            if (op == null || !"Queued".equals(BackupServer.text(op, "status")) || !answer.startsWith("prompt_")) {
                return false;
            }
            GtAttrList request = asking.remove(BackupServer.text(op, "operation instance"));
            label(jukebox(request), request, answer.equals("prompt_yes"));
            BackupServer.put(op, "status", new GtValue("Succeeded"));
            BackupServer.put(op, "user_input", new GtValue(false));
            op.removeAttr("prompt");
        }
        case NW + "get_next_label_for_pool" -> reply.add(BackupServer.object(
            new GtAttr("volume_pool", new GtValue(nextLabel(BackupServer.required(q, "volume_pool"), false)))));
        case NW + "get_savesets_by_range" -> { // the client's save sets saved within the range, newest first
            String client = BackupServer.required(q, "client");
            long start = time(q, "start_time");
            long end = q.getAttr("end_time") == null ? Long.MAX_VALUE : time(q, "end_time");
            long count = q.getAttr("count") == null ? Long.MAX_VALUE : BackupServer.number(q, "count");
            store.table("save sets").stream().filter(r -> client.equals(BackupServer.text(r, "client"))
                    && BackupServer.number(r, "saveset_time") >= start && BackupServer.number(r, "saveset_time") <= end)
                .sorted((a, b) -> Long.compare(BackupServer.number(b, "saveset_time"),
                    BackupServer.number(a, "saveset_time")))
                .limit(count).forEach(r -> {
                    GtAttrList row = r.makeCopy();
                    BackupServer.put(row, "saveset_time",
                        GtValue.createGtValueTime(BackupServer.number(r, "saveset_time")));
                    reply.add(BackupServer.object(row));
                });
        }
        case NW + "scan_storage_node_devices" -> { // each storage node scanned keeps the options it was scanned with
            for (GtValue snode : values(q, "config_snode_data")) {
                GtAttrList row = snode.getAttrListValue();
                GtAttrList node = storageNode(BackupServer.required(row, "storage_node"));
                for (String option : new String[] {"search all luns", "use persistent names"}) {
                    GtValue on = row.getSingleValueForAttr(option.replace(' ', '_'));
                    BackupServer.put(node, option, new GtValue(on != null && on.getBooleanValue() ? "Yes" : "No"));
                }
                GtAttr skipped = BackupServer.put(node, "skip scsi targets", null);
                values(row, "exclude_scsi_paths").forEach(skipped::addValue);
                scan(BackupServer.text(node, "name"));
            }
        }
        case NW + "get_config_library", NW + "get_unconfig_library", NW + "get_config_drive",
             NW + "get_unconfig_drive", NW + "get_unconfig_device" ->
            libraries(message.substring(NW.length() + 4), q, reply);
        case NW + "reconfig_storage_node_library" -> configure(BackupServer.required(q, "storage_node"),
            BackupServer.required(q, "library_name"), BackupServer.number(q, "library_conf_type") == 1,
            values(q, "drive_data"));
        case NW + "test_silo_controller_connectivity" -> {
            for (GtValue snode : values(q, "config_snode_data")) {
                silo(snode.getAttrListValue(), false);
            }
        }
        case NW + "config_storage_node_library" -> {
            for (GtValue snode : values(q, "config_snode_data")) {
                String node = BackupServer.required(snode.getAttrListValue(), "storage_node");
                for (GtAttrList library : BackupServer.number(snode.getAttrListValue(), "config_type") == 3
                        ? List.of(silo(snode.getAttrListValue(), true)) : hardware(node, true)) {
                    if (!configured(library)) {
                        configure(node, BackupServer.text(library, "name"), true, null);
                        for (GtValue device : values(jukebox(BackupServer.text(library, "name")), "devices")) {
                            BackupServer.put(device(device.getStringValue()), "enabled", new GtValue(
                                "false".equals(BackupServer.text(q, "enable_device")) ? "No" : "Yes"));
                        }
                    }
                }
            }
        }
        case NW + "create_resource" -> { // a device made on its own: the family of its media type; its node lists it
            if (!"NSR device".equals(BackupServer.text(q, "type"))) {
                return false;
            }
            GtAttrList device = store.resource(BackupServer.text(store.create(q), BackupServer.RID));
            BackupServer.put(device, "media family", new GtValue(family(BackupServer.text(device, "media type"))));
            configuredDevice(BackupServer.text(device, "name"));
            reply.add(BackupServer.object(device.makeCopy()));
        }
        case NW + "delete_resource" -> { // a library deleted: no storage node lists it any more
            GtAttrList library = store.resource(q);
            if (!"NSR jukebox".equals(BackupServer.text(library, "type"))) {
                return false;
            }
            store.resources.remove(library);
            for (GtAttrList node : store.ofType("NSR Storage Node")) {
                GtAttr.valuesOf(node.getAttr("list of configured libraries"))
                    .remove(new GtValue(BackupServer.text(library, "name")));
            }
        }
        default -> {
            return false;
        }
        }
        return true;
    }

    /** The media family that the server gives a device of the media type: disk, cloud or tape. */
    static String family(String mediaType) {
        return switch (String.valueOf(mediaType)) {
        case "adv_file", "file", "Data Domain" -> "disk";
        case "Atmos COS" -> "cloud";
        default -> "tape";
        };
    }

    /**
     * The device's storage node (rd=node:path, else the server's) lists it among its configured devices and no
     * longer among the unconfigured ones a scan found.
     */
    void configuredDevice(String name) {
        Matcher m = Pattern.compile("rd=([^:]*):(.*)").matcher(name);
        String nodeName = m.matches() ? m.group(1) : store.serverName, path = m.matches() ? m.group(2) : name;
        GtAttrList node = BackupServer.find(store.ofType("NSR Storage Node"), "name", nodeName);
        if (node == null) {
            return;
        }
        if (!BackupServer.holds(node, "list of configured devices", name)) {
            add(node, "list of configured devices", name);
        }
        int i = GtAttr.valuesOf(node.getAttr("unconfig device names")).indexOf(new GtValue(path));
        if (i >= 0) {
            node.getAttr("unconfig device names").getValueList().remove(i);
            GtAttr serials = node.getAttr("unconfig device serial numbers");
            if (i < GtAttr.valuesOf(serials).size()) {
                serials.getValueList().remove(i);
            }
        }
    }

    /** A time attribute of the request, seconds since 1970. */
    static long time(GtAttrList q, String attr) {
        GtValue v = q.getSingleValueForAttr(attr);
        return v == null ? 0 : v.getType() == GtValue.TIME ? v.getTimeValue() : BackupServer.number(q, attr);
    }

    static List<GtValue> values(GtAttrList q, String attr) {
        GtAttr a = q.getAttr(attr);
        return new ArrayList<>(GtAttr.valuesOf(a));
    }

    // ---- storage nodes: what a scan finds on them, and its configuration

    /**
     * The hardware table's libraries (those with drive_data) or stand-alone drives of the storage node (all: null);
     * silos (those with silo_host_name: reached through their controller, not found by a scan) left out.
     */
    List<GtAttrList> hardware(String node, boolean libraries) {
        return store.table("hardware").stream().filter(h -> (node == null || node.equals(BackupServer.text(h,
            "storage_node"))) && (h.getAttr("drive_data") != null) == libraries && h.getAttr("silo_host_name") == null)
            .toList();
    }

    /**
     * The silo of the hardware table that a config_snode_data row names: reached from its storage_node through the
     * controller silo_host_name of silo_controller_type (and, with library, named silo_library_name); an error
     * when the storage node reaches no such controller.
     */
    GtAttrList silo(GtAttrList row, boolean library) throws GtException {
        String node = BackupServer.required(row, "storage_node");
        storageNode(node); // an error when there is none
        String host = BackupServer.required(row, "silo_host_name"), type = BackupServer.required(row,
            "silo_controller_type"), name = library ? BackupServer.required(row, "silo_library_name") : null;
        return store.table("hardware").stream().filter(h -> node.equals(BackupServer.text(h, "storage_node"))
                && host.equals(BackupServer.text(h, "silo_host_name"))
                && type.equals(BackupServer.text(h, "silo_controller_type"))
                && (name == null || name.equals(BackupServer.text(h, "silo_library_name")))).findFirst()
            .orElseThrow(() -> BackupServer.error(BackupServer.NOT_FOUND, node + " reaches no " + type + " controller "
                + host + (name == null ? "" : " with the library " + name)));
    }

    /** The full name of a device path on the storage node: remote ones as rd=node:path. */
    String deviceName(String node, String path) {
        return node.equals(store.serverName) || path.startsWith("rd=") ? path : "rd=" + node + ":" + path;
    }

    /** Whether the hardware (a library or a drive) is configured: a library or device resource bears its name. */
    boolean configured(GtAttrList hardware) {
        String type = hardware.getAttr("drive_data") != null ? "NSR jukebox" : "NSR device";
        return BackupServer.find(store.ofType(type), "name", BackupServer.text(hardware, "name")) != null;
    }

    GtAttrList storageNode(String name) throws GtException {
        GtAttrList node = BackupServer.find(store.ofType("NSR Storage Node"), "name", name);
        if (node == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no storage node " + name);
        }
        return node;
    }

    /**
     * A scan of the storage node: its unconfigured libraries and drives are those of its hardware not configured,
     * but for hardware at a SCSI target ("scsi target") that the node skips ("skip scsi targets").
     */
    void scan(String name) throws GtException {
        GtAttrList node = storageNode(name);
        Predicate<GtAttrList> found = h -> !configured(h) && !BackupServer.holds(node, "skip scsi targets",
            String.valueOf(BackupServer.text(h, "scsi target")));
        GtAttr names = BackupServer.put(node, "unconfig library names", null);
        GtAttr references = BackupServer.put(node, "unconfig library reference names", null);
        GtAttr drives = BackupServer.put(node, "unconfig device names", null);
        GtAttr serials = BackupServer.put(node, "unconfig device serial numbers", null);
        for (GtAttrList h : hardware(name, true)) {
            if (found.test(h)) {
                names.addValue(new GtValue(BackupServer.text(h, "name")));
                references.addValue(new GtValue(BackupServer.text(h, "unconfig library reference names")));
                for (GtValue drive : GtAttr.valuesOf(h.getAttr("drive_data"))) {
                    for (GtValue path : values(drive.getAttrListValue(), "devices")) {
                        drives.addValue(new GtValue(path.getStringValue().replaceFirst("^rd=[^:]*:", "")));
                        serials.addValue(new GtValue(BackupServer.text(drive.getAttrListValue(), "drive_serial_no")));
                    }
                }
            }
        }
        for (GtAttrList h : hardware(name, false)) {
            if (found.test(h)) {
                drives.addValue(new GtValue(BackupServer.text(h, "name").replaceFirst("^rd=[^:]*:", "")));
                serials.addValue(new GtValue(String.valueOf(BackupServer.text(h, "serial number"))));
            }
        }
    }

    /**
     * get_config_library, get_unconfig_library, get_config_drive, get_unconfig_drive, get_unconfig_device: the
     * libraries or drives of the storage node (all nodes when none is named; unconfigured ones once a scan found
     * them), named ones only when the query names some (get_unconfig_device: "node:path").
     */
    void libraries(String what, GtAttrList q, GtObjectList reply) throws GtException {
        String node = BackupServer.text(q, "storage_node");
        GtValue filters = q.getSingleValueForAttr("query_attributes");
        GtAttr named = filters == null ? q.getAttr("name") : filters.getAttrListValue().getAttr("name");
        List<String> names = new ArrayList<>();
        GtAttr.valuesOf(named).forEach(v -> names.add(v.getStringValue()));
        List<GtAttrList> rows = new ArrayList<>();
        switch (what) {
        case "config_library" -> {
            for (GtAttrList jukebox : store.ofType("NSR jukebox")) {
                if (node == null || BackupServer.holds(storageNode(node), "list of configured libraries",
                        BackupServer.text(jukebox, "name"))) {
                    rows.add(configuredLibrary(jukebox));
                }
            }
        }
        case "config_drive" -> {
            for (GtAttrList device : store.ofType("NSR device")) {
                String name = BackupServer.text(device, "name");
                if (!"Yes".equals(BackupServer.text(device, "jukebox device")) && (node == null
                        || BackupServer.holds(storageNode(node), "list of configured devices", name)
                        || name.startsWith("rd=" + node + ":")
                        || node.equals(store.serverName) && !name.startsWith("rd="))) {
                    rows.add(device.makeCopy());
                }
            }
        }
        default -> {
            boolean libraries = what.endsWith("library");
            for (GtAttrList h : hardware(what.equals("unconfig_device") ? null : node, libraries)) {
                String path = BackupServer.text(h, "name").replaceFirst("^rd=[^:]*:", "");
                GtAttrList owner = storageNode(BackupServer.text(h, "storage_node"));
                if (configured(h) || !BackupServer.holds(owner, libraries ? "unconfig library names"
                        : "unconfig device names", libraries ? BackupServer.text(h, "name") : path)) {
                    continue; // configured, or not found by a scan yet
                }
                GtAttrList row = h.makeCopy();
                if (what.equals("unconfig_device")) {
                    row.removeAttr("name");
                    row.addAttr(new GtAttr("name", new GtValue(BackupServer.text(h, "storage_node") + ":" + path)));
                }
                rows.add(row);
            }
        }
        }
        for (GtAttrList row : rows) {
            if (names.isEmpty() || names.contains(BackupServer.text(row, "name"))) {
                reply.add(BackupServer.object(row));
            }
        }
    }

    /** Adds the value to the list attribute (made when absent). */
    static void add(GtAttrList r, String attr, String value) {
        if (r.getAttr(attr) == null) {
            r.addAttr(new GtAttr(attr));
        }
        r.getAttr(attr).addValue(new GtValue(value));
    }

    /**
     * A configured library as get_config_library answers it: ready, and drive_data: the drives of the library's
     * hardware (found by its serial number), each in the library (config_in_lib) when the library's devices name its
     * path; a library that no hardware holds, from its devices.
     */
    GtAttrList configuredLibrary(GtAttrList jukebox) {
        GtAttrList row = jukebox.makeCopy();
        if (row.getAttr("ready") == null) {
            row.addAttr(new GtAttr("ready", new GtValue("Yes")));
        }
        GtAttr drives = new GtAttr("drive_data", GtValue.ATTRLIST);
        String serial = BackupServer.text(jukebox, "jukebox serial number");
        GtAttrList hardware = store.table("hardware").stream().filter(h -> h.getAttr("drive_data") != null
            && serial != null && serial.equals(BackupServer.text(h, "jukebox serial number"))).findFirst().orElse(null);
        for (GtValue d : hardware == null ? List.<GtValue>of() : GtAttr.valuesOf(hardware.getAttr("drive_data"))) {
            GtAttrList drive = d.getAttrListValue().makeCopy();
            GtAttr inLibrary = BackupServer.put(drive, "config_in_lib", null);
            boolean configured = false;
            for (GtValue path : values(drive, "devices")) {
                boolean in = BackupServer.holds(jukebox, "devices", path.getStringValue());
                inLibrary.addValue(new GtValue(in ? "Yes" : "No"));
                configured |= in;
            }
            drive.addAttr(new GtAttr("drive_configured", new GtValue(configured)));
            drives.addValue(new GtValue(drive));
        }
        if (hardware != null) {
            row.addAttr(drives);
            return row;
        }
        List<GtValue> devices = values(jukebox, "devices");
        for (int i = 0; i < devices.size(); i++) {
            GtAttrList d = BackupServer.find(store.ofType("NSR device"), "name", devices.get(i).getStringValue());
            GtAttrList drive = new GtAttrList(new GtAttr("name", new GtValue("Drive " + (i + 1))));
            drive.addAttr(new GtAttr("element_address", new GtValue(Integer.toString(256 + i))));
            drive.addAttr(new GtAttr("drive_serial_no", new GtValue(d == null ? "" : String.valueOf(
                BackupServer.text(d, "hardware id")))));
            drive.addAttr(new GtAttr("device_type", new GtValue(d == null ? "" : String.valueOf(
                BackupServer.text(d, "media type")))));
            drive.addAttr(new GtAttr("devices", devices.get(i).makeCopy()));
            drive.addAttr(new GtAttr("config_in_lib", new GtValue("Yes")));
            drive.addAttr(new GtAttr("drive_configured", new GtValue(d != null)));
            drives.addValue(new GtValue(drive));
        }
        row.addAttr(drives);
        return row;
    }

    /**
     * Configures the storage node's library (fresh: from its hardware, as a new "NSR jukebox") or reconfigures a
     * configured one: its devices become those drive_data gives (each {element_address, drive_serial_no, model,
     * devices {storage_node, device_name}}; none given: every drive path of the hardware).
     */
    void configure(String nodeName, String libraryName, boolean fresh, List<GtValue> driveData) throws Exception {
        GtAttrList node = storageNode(nodeName);
        GtAttrList jukebox;
        if (fresh) {
            GtAttrList h = store.table("hardware").stream().filter(l -> nodeName.equals(BackupServer.text(l,
                    "storage_node")) && l.getAttr("drive_data") != null)
                .filter(l -> libraryName.equals(BackupServer.text(l, "name"))
                || libraryName.equals(BackupServer.text(l, "unconfig library reference names"))).findFirst()
                .orElseThrow(() -> BackupServer.error(BackupServer.NOT_FOUND, "no library " + libraryName + " on "
                    + nodeName));
            GtAttrList r = new GtAttrList(new GtAttr("type", new GtValue("NSR jukebox")));
            for (GtAttr a : BackupServer.pick(h, "name", "model", "physical slots", "jukebox serial number")) {
                r.addAttr(a.makeCopy());
            }
            r.addAttr(new GtAttr("control port",
                new GtValue(BackupServer.text(h, "unconfig library reference names"))));
            r.addAttr(new GtAttr("enabled", new GtValue("Yes")));
            jukebox = store.create(r);
            jukebox = BackupServer.find(store.ofType("NSR jukebox"), "name", BackupServer.text(jukebox, "name"));
            if (driveData == null) {
                driveData = new ArrayList<>();
                for (GtValue drive : GtAttr.valuesOf(h.getAttr("drive_data"))) {
                    GtAttrList d = drive.getAttrListValue().makeCopy();
                    d.addAttr(new GtAttr("model", new GtValue(BackupServer.text(d, "device_type"))));
                    GtAttr paths = new GtAttr("devices", GtValue.ATTRLIST);
                    for (GtValue path : values(drive.getAttrListValue(), "devices")) {
                        GtAttrList p = new GtAttrList(new GtAttr("storage_node", new GtValue(nodeName)));
                        p.addAttr(new GtAttr("device_name", path.makeCopy()));
                        paths.addValue(new GtValue(p));
                    }
                    d.removeAttr("devices");
                    d.addAttr(paths);
                    driveData.add(new GtValue(d));
                }
            }
            add(node, "list of configured libraries", libraryName);
        } else {
            jukebox = jukebox(libraryName);
        }
        GtAttr devices = BackupServer.put(jukebox, "devices", null);
        for (GtValue drive : driveData) {
            GtAttrList d = drive.getAttrListValue();
            for (GtValue path : values(d, "devices")) {
                String snode = BackupServer.required(path.getAttrListValue(), "storage_node");
                String name = deviceName(snode, BackupServer.required(path.getAttrListValue(), "device_name"));
                devices.addValue(new GtValue(name));
                if (BackupServer.find(store.ofType("NSR device"), "name", name) == null) {
                    GtAttrList r = new GtAttrList(new GtAttr("type", new GtValue("NSR device")));
                    r.addAttr(new GtAttr("name", new GtValue(name)));
                    r.addAttr(new GtAttr("media type", new GtValue(String.valueOf(BackupServer.text(d, "model")))));
                    r.addAttr(new GtAttr("media family", new GtValue("tape")));
                    r.addAttr(new GtAttr("jukebox device", new GtValue("Yes")));
                    r.addAttr(new GtAttr("hardware id", new GtValue(String.valueOf(BackupServer.text(d,
                        "drive_serial_no")))));
                    store.create(r);
                    add(storageNode(snode), "list of configured devices", name);
                }
            }
        }
        scan(nodeName);
    }

    // ---- libraries

    GtAttrList jukebox(GtAttrList q) throws GtException {
        return jukebox(BackupServer.required(q, "name"));
    }

    GtAttrList jukebox(String name) throws GtException {
        GtAttrList library = BackupServer.find(store.ofType("NSR jukebox"), "name", name);
        if (library == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no library " + name);
        }
        return library;
    }

    /** The first and last slot of the library's "physical slots" ("1-8"). */
    static int[] physicalSlots(GtAttrList library) {
        String[] range = String.valueOf(BackupServer.text(library, "physical slots")).split("-");
        try {
            return new int[] {Integer.parseInt(range[0].trim()), Integer.parseInt(range[range.length - 1].trim())};
        } catch (NumberFormatException e) {
            return new int[] {1, 0};
        }
    }

    /** The value of a per-slot (or per-device) list attribute at index, "" when it has none there. */
    static String at(GtAttrList r, String attr, int index) {
        GtAttr a = r.getAttr(attr);
        return index < 0 || index >= GtAttr.valuesOf(a).size() ? ""
                : a.getValueList().valueAt(index).getStringValue();
    }

    /** Sets a per-slot (or per-device) list attribute's value at index, growing the list with "". */
    static void setAt(GtAttrList r, String attr, int index, String value) {
        GtAttr a = r.getAttr(attr);
        if (a == null) {
            r.addAttr(a = new GtAttr(attr));
        }
        while (a.getLength() <= index) {
            a.addValue(new GtValue(""));
        }
        a.getValueList().valueAt(index).setStringValue(value);
    }

    /** The library as get_library answers it: its attributes, physical slots first and last, device_data, slot_data. */
    GtAttrList library(GtAttrList jukebox) throws GtException {
        GtAttrList library = new GtAttrList();
        for (GtAttr a : BackupServer.pick(jukebox, "name", "model", "enabled", "devices", "match bar code labels",
                "STL device sharing", "jukebox features", "jukebox serial number")) {
            library.addAttr(a.makeCopy());
        }
        int[] slots = physicalSlots(jukebox);
        GtAttr physical = new GtAttr("physical slots");
        physical.addValue(new GtValue(Integer.toString(slots[0])));
        physical.addValue(new GtValue(Integer.toString(slots[1])));
        library.addAttr(physical);
        GtAttr devices = new GtAttr("device_data", GtValue.ATTRLIST);
        GtAttr names = jukebox.getAttr("devices");
        for (int i = 0; i < GtAttr.valuesOf(names).size(); i++) {
            String name = names.getValueList().valueAt(i).getStringValue();
            GtAttrList device = BackupServer.find(store.ofType("NSR device"), "name", name);
            String slot = at(jukebox, "loaded slots", i);
            GtAttrList row = new GtAttrList(new GtAttr("device_name", new GtValue(name)));
            row.addAttr(new GtAttr("has_volume", new GtValue(slot.isEmpty() ? "No" : "Yes")));
            if (!slot.isEmpty()) {
                row.addAttr(new GtAttr("slot_name", new GtValue(slot)));
            }
            String mounted = device == null ? null : BackupServer.text(device, "volume name");
            volume(row, mounted == null || mounted.isEmpty() ? null : BackupServer.find(store.table("volumes"), "name",
                mounted));
            if (device != null) {
                row.addAttr(new GtAttr("enabled", new GtValue(String.valueOf(BackupServer.text(device, "enabled")))));
            }
            devices.addValue(new GtValue(row));
        }
        library.addAttr(devices);
        GtAttr slotData = new GtAttr("slot_data", GtValue.ATTRLIST);
        for (int s = slots[0]; s <= slots[1]; s++) {
            String barcode = at(jukebox, "barcodes", s - slots[0]), label = at(jukebox, "volumes", s - slots[0]);
            boolean loaded = holdsSlot(jukebox, s);
            if (barcode.isEmpty() && !loaded) {
                continue;
            }
            GtAttrList row = new GtAttrList(new GtAttr("slot_name", new GtValue(Integer.toString(s))));
            row.addAttr(new GtAttr("has_volume", new GtValue(loaded ? "No" : "Yes")));
            row.addAttr(new GtAttr("barcode", new GtValue(barcode)));
            if (autochangerType(BackupServer.text(jukebox, "model")) != 1) { // a silo's cartridges by their barcode
                row.addAttr(new GtAttr("STL_barcodes", new GtValue(barcode)));
            }
            volume(row, label.isEmpty() ? null : BackupServer.find(store.table("volumes"), "name", label));
            slotData.addValue(new GtValue(row));
        }
        library.addAttr(slotData);
        return library;
    }

    /** The autochanger type of the library model: 2 a silo, 4 an STL library, 3 standard media, else 1 (SCSI). */
    static int autochangerType(String model) {
        String m = String.valueOf(model).toLowerCase();
        return m.contains("silo") ? 2 : m.contains("stl") ? 4 : m.contains("standard media") ? 3 : 1;
    }

    static boolean holdsSlot(GtAttrList jukebox, int slot) {
        GtAttr loaded = jukebox.getAttr("loaded slots");
        return GtAttr.valuesOf(loaded).contains(new GtValue(Integer.toString(slot)));
    }

    /** Adds a volume's attributes to a slot or device row (nothing for none). */
    static void volume(GtAttrList row, GtAttrList volume) {
        if (volume == null) {
            return;
        }
        long used = BackupServer.number(volume, "percent_used");
        row.addAttr(new GtAttr("volume_name", new GtValue(BackupServer.text(volume, "name"))));
        row.addAttr(new GtAttr("volume_id", MediaArea.opaque(BackupServer.text(volume, "volume_id"))));
        row.addAttr(new GtAttr("volume_pool", new GtValue(String.valueOf(BackupServer.text(volume, "volume_pool")))));
        row.addAttr(new GtAttr("mode", new GtValue(String.valueOf(BackupServer.text(volume, "mode")))));
        row.addAttr(new GtAttr("percent_used_X10_as_int", new GtValue((int) used * 10)));
        row.addAttr(new GtAttr("percent_used_as_float", new GtValue((float) used)));
        for (String flag : new String[] {"read_only", "worm_volume", "volume_scan_needed"}) {
            row.addAttr(new GtAttr(flag, new GtValue("true".equals(BackupServer.text(volume, flag)))));
        }
    }

    /**
     * The slots a library operation names: slot_list entries ("3" or a range "3-5"), else the range
     * first_slot_name_in_range..last_slot_name_in_range, else all physical slots. A slot outside the physical
     * slots is an error.
     */
    static List<Integer> slots(GtAttrList jukebox, GtAttrList q) throws GtException {
        int[] physical = physicalSlots(jukebox);
        List<String> ranges = new ArrayList<>();
        GtAttr list = q.getAttr("slot_list");
        if (!GtAttr.valuesOf(list).isEmpty()) {
            list.getValueList().forEach(v -> ranges.add(v.getStringValue()));
        } else if (BackupServer.text(q, "first_slot_name_in_range") != null) {
            ranges.add(BackupServer.text(q, "first_slot_name_in_range") + "-"
                + BackupServer.required(q, "last_slot_name_in_range"));
        } else {
            ranges.add(physical[0] + "-" + physical[1]);
        }
        List<Integer> slots = new ArrayList<>();
        for (String range : ranges) {
            String[] ends = range.trim().split("\\s*-\\s*");
            try {
                int first = Integer.parseInt(ends[0]), last = Integer.parseInt(ends[ends.length - 1]);
                if (ends.length > 2 || first > last || first < physical[0] || last > physical[1]) {
                    throw new NumberFormatException();
                }
                for (int s = first; s <= last; s++) {
                    if (!slots.contains(s)) {
                        slots.add(s);
                    }
                }
            } catch (NumberFormatException e) {
                throw BackupServer.error(BackupServer.BAD_REQUEST, "slot '" + range + "' is not within the slots "
                    + physical[0] + "-" + physical[1] + " of " + BackupServer.text(jukebox, "name"));
            }
        }
        return slots;
    }

    /** Runs a library operation on the store and records it in the operations table; returns its instance. */
    int libraryOperation(GtAttrList q) throws Exception {
        GtAttrList jukebox = jukebox(q);
        int operation = (int) BackupServer.number(q, "operation"), first = physicalSlots(jukebox)[0];
        if (operation < 1 || operation >= LIBRARY_OPERATIONS.length || LIBRARY_OPERATIONS[operation].isEmpty()) {
            throw BackupServer.error(BackupServer.BAD_REQUEST, "unknown library operation " + operation);
        }
        if (!"Yes".equals(BackupServer.text(jukebox, "enabled"))) {
            throw BackupServer.error(BackupServer.BAD_REQUEST, "library " + BackupServer.text(jukebox, "name")
                + " is disabled");
        }
        List<String> devices = new ArrayList<>();
        GtAttr named = q.getAttr("operation_device");
        GtAttr.valuesOf(named).forEach(v -> devices.add(v.getStringValue()));
        List<String> libraryDevices = new ArrayList<>();
        GtAttr.valuesOf(jukebox.getAttr("devices")).forEach(v -> libraryDevices.add(v.getStringValue()));
        switch (operation) {
        case 1, 3 -> { // mount, load without mount: the first named slot into the first named (or free) drive
            int slot = slots(jukebox, q).get(0);
            String device = devices.isEmpty() ? libraryDevices.stream()
                .filter(d -> at(jukebox, "loaded slots", libraryDevices.indexOf(d)).isEmpty()).findFirst()
                .orElseThrow(() -> BackupServer.error(BackupServer.BAD_REQUEST, "no free drive")) : devices.get(0);
            if (at(jukebox, "barcodes", slot - first).isEmpty() || holdsSlot(jukebox, slot)) {
                throw BackupServer.error(BackupServer.BAD_REQUEST, "slot " + slot + " holds no cartridge");
            }
            unload(jukebox, device);
            setAt(jukebox, "loaded slots", index(libraryDevices, device), Integer.toString(slot));
            holds(jukebox, device(device), slot, operation == 1);
        }
        case 2, 13 -> { // unmount, release: the named drives (all when none is named) give their cartridges back
            for (String device : devices.isEmpty() ? libraryDevices : devices) {
                unload(jukebox, device);
            }
        }
        case 8 -> libraryDevices.forEach(d -> unload(jukebox, d)); // reset
        case 4 -> label(jukebox, q, true);
        case 5 -> { // label, asking first about a cartridge that holds a label: the operation waits for the answer
            for (int slot : slots(jukebox, q)) {
                String label = labelOf(jukebox, slot);
                if (!label.isEmpty()) {
                    int instance = record(BackupServer.text(jukebox, "name"), "Label", "Volume " + label + " in slot "
                        + slot + " is already labeled. Relabel it?");
                    asking.put(Integer.toString(instance), q.makeCopy());
                    return instance;
                }
            }
            label(jukebox, q, true);
        }
        case 6 -> { // inventory: the label on each cartridge, read by its barcode
            for (int slot : slots(jukebox, q)) {
                GtAttrList volume = BackupServer.find(store.table("volumes"), "barcode", at(jukebox, "barcodes",
                    slot - first));
                setAt(jukebox, "volumes", slot - first, volume == null || at(jukebox, "barcodes", slot - first)
                    .isEmpty() ? "" : BackupServer.text(volume, "name"));
            }
        }
        case 10, 12, 14 -> { // withdraw: the cartridges of the named slots (or with the named barcodes) leave
            List<Integer> slots = new ArrayList<>();
            List<String> barcodes = barcodes(q);
            if (barcodes == null) {
                slots.addAll(slots(jukebox, q));
            } else {
                for (String b : barcodes) {
                    GtAttr all = jukebox.getAttr("barcodes");
                    int i = GtAttr.valuesOf(all).indexOf(new GtValue(b));
                    if (i >= 0) {
                        slots.add(i + first);
                    }
                }
            }
            for (int slot : slots) {
                drivesHolding(jukebox, slot).forEach(d -> unload(jukebox, d)); // the cartridge leaves its drive first
                String barcode = at(jukebox, "barcodes", slot - first);
                if (!barcode.isEmpty()) { // the cartridge leaves the library and waits at its port
                    GtAttrList volume = BackupServer.find(store.table("volumes"), "barcode", barcode);
                    if (volume != null) {
                        BackupServer.put(volume, "location", new GtValue(""));
                    }
                    setAt(jukebox, "port barcodes", GtAttr.valuesOf(jukebox.getAttr("port barcodes")).size(), barcode);
                }
                setAt(jukebox, "barcodes", slot - first, "");
                setAt(jukebox, "volumes", slot - first, "");
            }
        }
        case 9, 11, 15 -> { // deposit: the named barcodes (else those at the port) go into the first empty slots
            List<String> barcodes = barcodes(q);
            int[] physical = physicalSlots(jukebox);
            for (String b : barcodes == null ? ConfigurationArea.values(jukebox, "port barcodes") : barcodes) {
                int slot = physical[0];
                while (slot <= physical[1] && !at(jukebox, "barcodes", slot - first).isEmpty()) {
                    slot++;
                }
                if (slot > physical[1]) {
                    throw BackupServer.error(BackupServer.BAD_REQUEST, "no empty slot for " + b);
                }
                setAt(jukebox, "barcodes", slot - first, b);
                setAt(jukebox, "volumes", slot - first, "");
                GtAttr.valuesOf(jukebox.getAttr("port barcodes")).remove(new GtValue(b)); // it leaves the port
            }
        }
        default -> {
        }
        }
        return record(BackupServer.text(jukebox, "name"), LIBRARY_OPERATIONS[operation], null);
    }

    /**
     * The barcodes the request names in operation_barcodes (null when it names none): as listed, or, unless
     * barcode_as_list, each value a template, where a range "S00001-S00005" stands for the barcodes it spans.
     */
    static List<String> barcodes(GtAttrList q) {
        GtAttr named = q.getAttr("operation_barcodes");
        if (named == null) {
            return null;
        }
        List<String> barcodes = new ArrayList<>();
        for (GtValue v : GtAttr.valuesOf(named)) {
            Matcher range = Pattern.compile("(\\D*)(\\d+)-\\1(\\d+)").matcher(v.getStringValue().trim());
            if ("true".equals(BackupServer.text(q, "barcode_as_list")) || !range.matches()) {
                barcodes.add(v.getStringValue());
                continue;
            }
            for (long n = Long.parseLong(range.group(2)); n <= Long.parseLong(range.group(3)); n++) {
                barcodes.add(range.group(1) + String.format("%0" + range.group(2).length() + "d", n));
            }
        }
        return barcodes;
    }

    static int index(List<String> devices, String device) throws GtException {
        if (!devices.contains(device)) {
            throw BackupServer.error(BackupServer.BAD_REQUEST, "device " + device + " is not in the library");
        }
        return devices.indexOf(device);
    }

    /** Puts the cartridge in the library's drive back into its slot. */
    void unload(GtAttrList jukebox, String device) {
        GtAttr devices = jukebox.getAttr("devices");
        int i = GtAttr.valuesOf(devices).indexOf(new GtValue(device));
        if (i < 0) {
            return;
        }
        setAt(jukebox, "loaded slots", i, "");
        GtAttrList d = BackupServer.find(store.ofType("NSR device"), "name", device);
        if (d != null) {
            emptied(d);
        }
    }

    /** The library's drives that hold the slot's cartridge. */
    static List<String> drivesHolding(GtAttrList jukebox, int slot) {
        List<String> drives = new ArrayList<>();
        GtAttr devices = jukebox.getAttr("devices");
        for (int i = 0; i < GtAttr.valuesOf(devices).size(); i++) {
            if (at(jukebox, "loaded slots", i).equals(Integer.toString(slot))) {
                drives.add(devices.getValueList().valueAt(i).getStringValue());
            }
        }
        return drives;
    }

    /** The device holds the slot's cartridge: its label and that volume's pool, and the volume mounted when mounted. */
    void holds(GtAttrList jukebox, GtAttrList device, int slot, boolean mounted) {
        String label = at(jukebox, "volumes", slot - physicalSlots(jukebox)[0]);
        BackupServer.put(device, "volume label", label.isEmpty() ? null : new GtValue(label));
        BackupServer.put(device, "volume name", mounted && !label.isEmpty() ? new GtValue(label) : null);
        GtAttrList volume = label.isEmpty() ? null : BackupServer.find(store.table("volumes"), "name", label);
        BackupServer.put(device, "volume pool", volume == null ? null
            : new GtValue(String.valueOf(BackupServer.text(volume, "volume_pool"))));
    }

    /** The volume left the device: it names no volume, label or pool. */
    static void emptied(GtAttrList device) {
        for (String a : new String[] {"volume name", "volume label", "volume pool"}) {
            BackupServer.put(device, a, null);
        }
    }

    /**
     * Labels the cartridges of the named slots (those that hold a label only with relabel) into the pool "operation
     * volume pool", for manual recycle with "operation_value" bit 1: with "barcode" each gets its barcode as label,
     * else the first gets "operation_template" (when given) and the others the pool's next labels. A drive that holds
     * a labelled cartridge gets its new label, pool and (where one was mounted) volume name.
     */
    void label(GtAttrList jukebox, GtAttrList q, boolean relabel) throws GtException {
        String pool = BackupServer.required(q, "operation volume pool"), template = BackupServer.text(q,
            "operation_template");
        boolean barcodes = "true".equals(BackupServer.text(q, "barcode"));
        int first = physicalSlots(jukebox)[0];
        for (int slot : slots(jukebox, q)) {
            String barcode = at(jukebox, "barcodes", slot - first);
            if (barcode.isEmpty() || !relabel && !labelOf(jukebox, slot).isEmpty()) {
                continue;
            }
            String name = barcodes ? barcode
                : template != null && !template.isEmpty() ? template : nextLabel(pool, false);
            template = null;
            if (name.equals(nextLabel(pool, false))) {
                nextLabel(pool, true);
            }
            GtAttrList volume = labelVolume(BackupServer.find(store.table("volumes"), "barcode", barcode), name, pool,
                "tape", mediaType(jukebox));
            BackupServer.put(volume, "barcode", new GtValue(barcode));
            BackupServer.put(volume, "recycle", new GtValue((BackupServer.number(q, "operation_value") & 1) != 0
                ? "manual" : "auto"));
            BackupServer.put(volume, "location", new GtValue(BackupServer.text(jukebox, "name")));
            setAt(jukebox, "volumes", slot - first, name);
            for (String drive : drivesHolding(jukebox, slot)) { // a drive that holds the cartridge holds the new label
                GtAttrList d = device(drive);
                String mounted = BackupServer.text(d, "volume name");
                holds(jukebox, d, slot, mounted != null && !mounted.isEmpty());
            }
        }
    }

    /** The label of the cartridge in the slot (as the library knows it, else its volume's), "" for none. */
    String labelOf(GtAttrList jukebox, int slot) {
        String known = at(jukebox, "volumes", slot - physicalSlots(jukebox)[0]);
        String barcode = at(jukebox, "barcodes", slot - physicalSlots(jukebox)[0]);
        GtAttrList volume = barcode.isEmpty() ? null : BackupServer.find(store.table("volumes"), "barcode", barcode);
        return !known.isEmpty() ? known : volume == null ? "" : String.valueOf(BackupServer.text(volume, "name"));
    }

    String mediaType(GtAttrList jukebox) {
        GtAttr devices = jukebox.getAttr("devices");
        GtAttrList d = GtAttr.valuesOf(devices).isEmpty() ? null : BackupServer.find(
            store.ofType("NSR device"), "name", devices.getValueList().valueAt(0).getStringValue());
        return d == null ? "" : String.valueOf(BackupServer.text(d, "media type"));
    }

    /**
     * Gives the volume (a new row when null) a new label and pool: an empty, appendable volume; the save sets on it go.
     */
    GtAttrList labelVolume(GtAttrList volume, String name, String pool, String family, String mediaType)
            throws GtException {
        GtAttrList other = BackupServer.find(store.table("volumes"), "name", name);
        if (other != null && other != volume) {
            throw BackupServer.error(BackupServer.EXISTS, "volume " + name + " already exists");
        }
        if (BackupServer.find(store.ofType("NSR pool"), "name", pool) == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no pool " + pool);
        }
        if (volume == null) {
            volume = new GtAttrList();
            for (String[] a : new String[][] {{"name", name}, {"volume_id", Integer.toString(++store.nextId)},
                    {"media family", family}, {"media type", mediaType}, {"volume_pool", pool}}) {
                volume.addAttr(new GtAttr(a[0], new GtValue(a[1])));
            }
            store.tables.computeIfAbsent("volumes", t -> new ArrayList<>()).add(volume);
        } else { // a relabel: the save sets on the volume under its old label go
            String old = BackupServer.text(volume, "name");
            store.table("save sets").removeIf(r -> Objects.equals(old, BackupServer.text(r, "volume")));
        }
        BackupServer.put(volume, "name", new GtValue(name));
        BackupServer.put(volume, "volume_pool", new GtValue(pool));
        BackupServer.put(volume, "mode", new GtValue("appendable"));
        BackupServer.put(volume, "location", new GtValue(""));
        BackupServer.put(volume, "percent_used", new GtValue(0));
        BackupServer.put(volume, "read_only", new GtValue(false));
        BackupServer.put(volume, "worm_volume", new GtValue(false));
        BackupServer.put(volume, "barcode", new GtValue(""));
        return volume;
    }

    /**
     * The next label of the pool's label template: its "next" value (fields joined by the separator, the last field
     * counting up when take advances it); a template without one starts from its fields' first values (of a range
     * such as A-Z or 01-50 its first value, any other field as it is).
     */
    String nextLabel(String pool, boolean take) throws GtException {
        GtAttrList p = BackupServer.find(store.ofType("NSR pool"), "name", pool);
        if (p == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no pool " + pool);
        }
        GtAttrList template = BackupServer.find(store.ofType("NSR label"), "name",
            String.valueOf(BackupServer.text(p, "label template")));
        String next = template == null ? null : BackupServer.text(template, "next");
        if (template != null && (next == null || next.isEmpty())) {
            List<String> first = new ArrayList<>();
            for (GtValue field : GtAttr.valuesOf(template.getAttr("fields"))) {
                Matcher range = Pattern.compile("(\\d+)-\\d+|([A-Za-z]+)-([A-Za-z]+)").matcher(field.getStringValue());
                boolean isRange = range.matches()
                    && (range.group(1) != null || range.group(2).length() == range.group(3).length());
                first.add(!isRange ? field.getStringValue() : range.group(1) != null ? range.group(1) : range.group(2));
            }
            next = String.join(Objects.requireNonNullElse(BackupServer.text(template, "separator"), ""), first);
        }
        if (next == null || next.isEmpty()) {
            return "";
        }
        if (take) {
            int digits = next.length();
            while (digits > 0 && Character.isDigit(next.charAt(digits - 1))) {
                digits--;
            }
            String number = next.substring(digits);
            String following = number.isEmpty() ? next : next.substring(0, digits)
                + String.format("%0" + number.length() + "d", Long.parseLong(number) + 1);
            BackupServer.put(template, "next", new GtValue(following));
        }
        return next;
    }

    /**
     * Adds an operation to the operations table: finished, or (with a prompt) queued until the prompt is answered;
     * its resource identifier ends in its sequence number "(1)". Returns its instance.
     */
    int record(String name, String operation, String prompt) {
        int instance = ++store.nextId;
        GtAttrList row = new GtAttrList(new GtAttr("operation instance", new GtValue(Integer.toString(instance))));
        row.addAttr(new GtAttr(BackupServer.RID, new GtValue(instance + "(1)")));
        row.addAttr(new GtAttr("name", new GtValue(name)));
        row.addAttr(new GtAttr("operation", new GtValue(operation)));
        row.addAttr(new GtAttr("status", new GtValue(prompt == null ? "Succeeded" : "Queued")));
        row.addAttr(new GtAttr("operation source", new GtValue("GUI jb op")));
        row.addAttr(new GtAttr("user_input", new GtValue(prompt != null)));
        if (prompt != null) {
            row.addAttr(new GtAttr("prompt", new GtValue(prompt)));
        }
        store.tables.computeIfAbsent("operations", t -> new ArrayList<>()).add(row);
        return instance;
    }

    // ---- devices

    GtAttrList device(String name) throws GtException {
        GtAttrList device = BackupServer.find(store.ofType("NSR device"), "name", name);
        if (device == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no device " + name);
        }
        return device;
    }

    /**
     * A device operation: 1 mount (volume_label, else the volume in the device), 2 unmount, 3 verify the label,
     * 4 label and mount, 5 label, 6 eject, 7 erase the volume, 8 verify the disk path, 9 verify the cloud
     * credentials.
     */
    void deviceOperation(GtAttrList q) throws GtException {
        GtAttrList device = device(BackupServer.required(q, "name"));
        String inDevice = BackupServer.text(device, "volume label"), held = inDevice == null ? "" : inDevice;
        int operation = (int) BackupServer.number(q, "operation");
        if (operation != 2 && !"Yes".equals(BackupServer.text(device, "enabled"))) {
            throw BackupServer.error(BackupServer.BAD_REQUEST, "device " + BackupServer.text(device, "name")
                + " is disabled");
        }
        switch (operation) {
        case 1 -> {
            String label = BackupServer.text(q, "volume_label") != null ? BackupServer.text(q, "volume_label") : held;
            if (label.isEmpty() || BackupServer.find(store.table("volumes"), "name", label) == null) {
                throw BackupServer.error(BackupServer.BAD_REQUEST, "no labelled volume in " + BackupServer.text(device,
                    "name"));
            }
            BackupServer.put(device, "volume label", new GtValue(label));
            BackupServer.put(device, "volume name", new GtValue(label));
        }
        case 2 -> BackupServer.put(device, "volume name", null);
        case 3 -> // the label was read when the volume came into the device: "volume label" holds it; none is
            // "volume error number" 170016 (no label)
            BackupServer.put(device, "volume error number", held.isEmpty() ? new GtValue("170016") : null);
        case 4, 5 -> {
            String pool = BackupServer.required(q, "volume_pool");
            String label = BackupServer.text(q, "volume_label");
            if (label == null || label.isEmpty()) {
                label = nextLabel(pool, false);
            }
            if (label.equals(nextLabel(pool, false))) {
                nextLabel(pool, true);
            }
            GtAttrList volume = labelVolume(held.isEmpty() ? null : BackupServer.find(store.table("volumes"), "name",
                held), label, pool, String.valueOf(BackupServer.text(device, "media family")),
                String.valueOf(BackupServer.text(device, "media type")));
            if (BackupServer.number(q, "operation_value") == 1) {
                BackupServer.put(volume, "mode", new GtValue("manual"));
            }
            BackupServer.put(device, "volume label", new GtValue(label));
            BackupServer.put(device, "volume pool", new GtValue(pool));
            BackupServer.put(device, "volume error number", null); // the volume now has a label
            BackupServer.put(device, "volume name", operation == 4 ? new GtValue(label) : null);
        }
        case 6 -> emptied(device);
        case 7 -> {
            store.table("volumes").removeIf(v -> held.equals(BackupServer.text(v, "name")));
            emptied(device);
        }
        case 8 -> { // the path (the first access path, else the name) must be absolute on its storage node
            String path = BackupServer.text(device, "device access information");
            path = path == null || path.isEmpty() ? BackupServer.text(device, "name") : path;
            path = path.replaceFirst("^rd=[^:]*:", "");
            if (!path.matches("(/|[A-Za-z]:\\\\|\\\\\\\\).*")) {
                throw BackupServer.error(BackupServer.BAD_REQUEST, "the path " + path
                    + " of the device is not absolute");
            }
        }
        case 9 -> {
            String user = BackupServer.text(device, "remote user");
            if (user == null || user.isEmpty()) {
                throw BackupServer.error(BackupServer.BAD_REQUEST, "device " + BackupServer.text(device, "name")
                    + " has no remote user");
            }
        }
        default -> throw BackupServer.error(BackupServer.BAD_REQUEST, "unknown device operation " + operation);
        }
    }
}
