// Stands in for the remote agents on the clients (the file-system agent and the application agents) as the
// backup server reaches them: connections opened with remote_agent_connect and closed with
// remote_agent_disconnect, the sub-messages of remote_agent_sendmsg answered from the request and the host's
// entry in the seed's "client hosts" (its agents, mount points and file tree, in which "make dir" and "delete dir"
// add and remove an empty folder), and the lockbox secrets. The one application plug-in that the agents serve
// ("get plugin") is the stand-in built from stubs/src/plugin.
package standin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.rpc.nulong_t;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A connection is the host's entry with the agent executable and what the sub-messages set on it. Each
 * sub-message has its own case in {@link #answer}; a sub-message that is not the plain agent's is left to the
 * other areas (false).
 */
final class RemoteAgent implements BackupServer.Area {
    private final BackupServer server;
    private final Map<Long, GtAttrList> connections = new HashMap<>();
    /** The storage-array frames whose credentials each host's agent keeps (its security file): host -> frame -> user. */
    private final Map<String, Map<String, String>> frames = new HashMap<>();
    /** Lockbox secrets by client name and secret name. */
    private final Map<String, GtValue> secrets = new LinkedHashMap<>();
    private long nextConnection = 1;

    RemoteAgent(BackupServer server) {
        this.server = server;
    }

    public boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception {
        switch (message.substring(message.indexOf('/') + 1)) {
        case "remote_agent_connect" -> {
            GtAttrList host = ClientWizardArea.agentHost(server, BackupServer.required(q, "remote_agent"));
            String executable = BackupServer.required(q, "remote agent executable");
            GtAttr agents = host.getAttr("remote agents");
            if (agents == null || GtAttr.valuesOf(agents).stream().noneMatch(
                    a -> executable.equals(BackupServer.text(a.getAttrListValue(), "remote agent executable")))) {
                throw BackupServer.error(BackupServer.NOT_FOUND, "no remote agent " + executable + " on host "
                    + BackupServer.text(host, "name"));
            }
            GtAttrList connection = host.makeCopy();
            BackupServer.put(connection, "remote agent executable", new GtValue(executable));
            long id = nextConnection++;
            connections.put(id, connection);
            reply.add(BackupServer.object(new GtAttr("connection", new GtValue(new nulong_t(id)))));
        }
        case "remote_agent_disconnect" -> connections.remove(connectionId(q));
        case "remote_agent_cancel" -> connection(q);
        case "remote_agent_sendmsg" -> {
            return answer(connection(q), BackupServer.required(q, "message type"), q, reply);
        }
        case "lockbox_store_secret" -> secrets.put(secretKey(q), value(q, "lockbox_secret_value"));
        case "lockbox_retrieve_secret" -> {
            GtValue secret = secrets.get(secretKey(q));
            if (secret == null) {
                throw BackupServer.error(BackupServer.NOT_FOUND, "no lockbox secret "
                    + BackupServer.text(q, "lockbox_secret_name") + " for " + BackupServer.text(q, "client_name"));
            }
            reply.add(BackupServer.object(new GtAttr("lockbox_secret_value", secret.makeCopy())));
        }
        case "lockbox_delete_secret" -> secrets.remove(secretKey(q));
        default -> {
            return false;
        }
        }
        return true;
    }

    /** Answers a sub-message over the connection; false when it is not the plain agent's. */
    private boolean answer(GtAttrList connection, String type, GtAttrList q, GtObjectList reply) throws Exception {
        switch (type) {
        case "set debug" -> BackupServer.put(connection, "debug value", value(q, "debug value"));
        case "get plugin" -> {
            String feature = BackupServer.required(q, "features");
            String executable = BackupServer.text(connection, "remote agent executable");
            if (values(connection, "remote agents").stream().map(GtValue::getAttrListValue).noneMatch(a -> executable.equals(
                BackupServer.text(a, "remote agent executable")) && BackupServer.holds(a, "features", feature))) {
                throw BackupServer.error(BackupServer.NOT_FOUND, executable + " on " + BackupServer.text(connection, "name")
                    + " has no plug-in for " + feature);
            }
            byte[] jar;
            try (InputStream in = RemoteAgent.class.getResourceAsStream("plugin.jar")) {
                jar = in.readAllBytes();
            }
            reply.add(typed("plugin", new GtAttr("plugin jars", new GtValue(jar)), new GtAttr("main classname",
                new GtValue("Configuration".equals(feature) ? "standin.plugin.ConfigPlugin" : "standin.plugin.RecoverPlugin"))));
        }
        case "ndmp connect", "nas snap connect" -> {
            String prefix = type.startsWith("ndmp") ? "ndmp" : "nas";
            GtAttrList device = ClientWizardArea.host(server, BackupServer.required(q, "client"));
            if (device == null || !String.valueOf(BackupServer.text(device, "ndmp user")).equals(BackupServer.text(q, prefix + "_username"))
                || !String.valueOf(BackupServer.text(device, "ndmp password")).equals(BackupServer.text(q, prefix + "_password"))) {
                throw BackupServer.error(BackupServer.BAD_REQUEST, "cannot log in to " + BackupServer.text(q, "client"));
            }
            connection.removeAttr("connected client");
            connection.addAttr(new GtAttr("connected client", new GtValue(device)));
        }
        case "ndmp get backuptypes" -> {
            for (GtValue backupType : values(connected(connection), "ndmp backup types")) {
                GtAttrList t = backupType.getAttrListValue();
                for (GtValue variable : values(t, "env_variable")) {
                    reply.add(typed(type, t.getAttr("name").makeCopy(), new GtAttr("env_variable", variable.makeCopy())));
                }
            }
        }
        case "ndmp get server and host info" -> reply.add(typed(type, BackupServer.pick(connected(connection),
            "vendor_name", "product_name", "server_revision", "os_type", "os_version", "ndmp_version",
            "ndmp_support_checkpoint_restart").toArray(new GtAttr[0])));
        case "list files", "ndmp list files" -> {
            GtAttrList host = type.startsWith("ndmp") ? connected(connection) : connection;
            String dir = BackupServer.text(q, "dir");
            if (dir == null) {
                for (GtValue mount : values(host, "mounts")) {
                    reply.add(entry(host, "disk", mount.getStringValue()));
                }
            } else {
                listDirectory(host, dir, reply);
            }
        }
        case "make dir", "delete dir" -> {
            String sep = unix(connection) ? "/" : "\\";
            String dir = BackupServer.required(q, "dir");
            String folder = dir.endsWith(sep) ? dir : dir + sep;
            String parent = folder.substring(0, folder.lastIndexOf(sep, folder.length() - 2) + 1);
            if (type.equals("make dir") && (exists(connection, dir) || !exists(connection, parent))) {
                throw BackupServer.error(exists(connection, dir) ? BackupServer.EXISTS : BackupServer.NOT_FOUND,
                    dir + (exists(connection, dir) ? ": already exists" : ": no such parent directory"));
            }
            if (type.equals("delete dir") && (!BackupServer.holds(connection, "files", folder)
                || values(connection, "files").stream().anyMatch(f -> f.getStringValue().startsWith(folder) && !f.getStringValue().equals(folder)))) {
                throw BackupServer.error(BackupServer.BAD_REQUEST, dir + ": not an empty directory");
            }
            for (GtAttrList tree : List.of(connection, ClientWizardArea.agentHost(server, BackupServer.text(connection, "name")))) {
                if (tree.getAttr("files") == null) {
                    tree.addAttr(new GtAttr("files"));
                }
                if (type.equals("make dir")) {
                    tree.getAttr("files").addValue(new GtValue(folder));
                } else {
                    GtAttr.valuesOf(tree.getAttr("files")).remove(new GtValue(folder));
                }
            }
        }
        case "ndmp check support filebrowse", "nas snap check support filebrowse" -> {
            String answer = type.startsWith("ndmp") ? "ndmp_support_filebrowse" : "nas snap support filebrowse";
            reply.add(typed(answer, new GtAttr(answer, new GtValue(connected(connection).getAttr("files") != null))));
        }
        case "is virtual" -> reply.add(typed(type, new GtAttr(type,
            new GtValue(Boolean.TRUE.equals(flag(connection, "virtual"))))));
        case "is dr supported" -> reply.add(typed(type, new GtAttr(type,
            new GtValue(!unix(connection)))));
        case "powersnap check mirrors" -> {
            List<String> missing = new ArrayList<>();
            for (GtValue set : values(q, "save set")) {
                if (!exists(connection, set.getStringValue())) {
                    missing.add(set.getStringValue());
                }
            }
            reply.add(typed("Reason string", new GtAttr("Reason string", new GtValue(missing.isEmpty()
                ? "Configuration validated successfully"
                : "Save sets not found on " + BackupServer.text(connection, "name") + ": " + String.join(", ", missing)))));
        }
        case "ps list datamovers" -> { // the eligible storage nodes: those on a host that can mount snapshots
            for (GtAttrList sn : server.ofType("NSR Storage Node")) {
                GtAttrList h = ClientWizardArea.host(server, BackupServer.text(sn, "name"));
                if (h != null && snapshots(h)) {
                    reply.add(typed(type, new GtAttr("dmname", new GtValue(BackupServer.text(sn, "name")))));
                }
            }
            GtAttr arrays = connection.getAttr("storage arrays");
            reply.add(typed("supported_scm", arrays == null ? new GtAttr("supported_scm") : renamed(arrays, "supported_scm")));
        }
        case "ps validate datamover" -> {
            String mover = BackupServer.required(q, "datamover");
            GtAttrList h = ClientWizardArea.host(server, mover);
            boolean valid = h != null && snapshots(h);
            reply.add(typed("valid datamover", new GtAttr("valid datamover", new GtValue(String.valueOf(valid))),
                new GtAttr("isSingleNode", new GtValue(mover.equalsIgnoreCase(BackupServer.text(connection, "name")))),
                new GtAttr("valid datamover error", new GtValue(valid ? "" : mover + " cannot mount snapshots"))));
        }
        case "update clar creds" -> {
            String frame = BackupServer.required(q, "frame ip");
            boolean known = frames.getOrDefault(BackupServer.text(connection, "name"), Map.of()).containsKey(frame);
            if (BackupServer.text(q, "username") != null) {
                frames.computeIfAbsent(BackupServer.text(connection, "name"), k -> new LinkedHashMap<>())
                    .put(frame, BackupServer.text(q, "username"));
            }
            reply.add(typed(type, new GtAttr(type, new GtValue(String.valueOf(known || BackupServer.text(q, "username") != null)))));
        }
        case "security file exists" -> {
            Map<String, String> known = frames.getOrDefault(BackupServer.text(connection, "name"), Map.of());
            reply.add(typed(type, new GtAttr(type, new GtValue(String.valueOf(!known.isEmpty())))));
            known.keySet().forEach(f -> reply.add(typed("frame ip", new GtAttr("frame ip", new GtValue(f)))));
        }
        default -> {
            return false;
        }
        }
        return true;
    }

    /** The NDMP device the connection logged in to ("ndmp connect"). */
    private static GtAttrList connected(GtAttrList connection) throws Exception {
        GtValue device = connection.getSingleValueForAttr("connected client");
        if (device == null) {
            throw BackupServer.error(BackupServer.BAD_REQUEST, "no NDMP device connected");
        }
        return device.getAttrListValue();
    }

    /** Whether the host's agents manage snapshots (it can mount them as a data mover). */
    private static boolean snapshots(GtAttrList host) {
        return values(host, "remote agents").stream().anyMatch(a -> BackupServer.holds(a.getAttrListValue(), "features",
            "Snapshot Management"));
    }

    private static GtAttr renamed(GtAttr a, String name) {
        GtAttr copy = a.makeCopy();
        copy.setName(name);
        return copy;
    }

    /** Adds the entries directly inside dir: a directory when a longer path goes through it, else a file. */
    private void listDirectory(GtAttrList connection, String dir, GtObjectList reply) throws Exception {
        String sep = unix(connection) ? "/" : "\\";
        String prefix = dir.endsWith(sep) ? dir : dir + sep;
        if (!exists(connection, dir)) {
            throw BackupServer.error(BackupServer.NOT_FOUND, dir + ": no such directory");
        }
        Map<String, Boolean> entries = new LinkedHashMap<>();
        for (GtValue file : values(connection, "files")) {
            String path = file.getStringValue();
            if (path.startsWith(prefix) && path.length() > prefix.length()) {
                String rest = path.substring(prefix.length());
                int end = rest.indexOf(sep);
                String name = end < 0 ? rest : rest.substring(0, end);
                entries.merge(name, end >= 0, Boolean::logicalOr);
            }
        }
        entries.forEach((name, isDir) -> reply.add(entry(connection, isDir ? "dir" : "file", name)));
    }

    /** Whether the path is a mount point or lies on the way to a file of the tree. */
    private boolean exists(GtAttrList connection, String path) {
        String sep = unix(connection) ? "/" : "\\";
        String trimmed = path.endsWith(sep) && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return values(connection, "mounts").stream().anyMatch(m -> m.getStringValue().equals(path))
            || values(connection, "files").stream().anyMatch(f -> f.getStringValue().equals(trimmed)
                || f.getStringValue().startsWith(trimmed.endsWith(sep) ? trimmed : trimmed + sep));
    }

    private GtObject entry(GtAttrList connection, String objectType, String name) {
        GtObject o = typed(objectType, new GtAttr("name", new GtValue(name)));
        o.addAttr(new GtAttr("filesystem type", new GtValue(unix(connection) ? "unix" : "windows")));
        return o;
    }

    /** A reply object of the type, named in its object_type attribute. */
    private static GtObject typed(String objectType, GtAttr... attrs) {
        GtObject o = BackupServer.object(attrs);
        o.addAttr(new GtAttr("object_type", new GtValue(objectType)));
        return o;
    }

    private static boolean unix(GtAttrList host) {
        return !"windows".equalsIgnoreCase(BackupServer.text(host, "filesystem type"));
    }

    private static Boolean flag(GtAttrList al, String name) {
        GtValue v = al.getSingleValueForAttr(name);
        return v == null ? null : v.getBooleanValue();
    }

    private static List<GtValue> values(GtAttrList al, String name) {
        GtAttr a = al.getAttr(name);
        return GtAttr.valuesOf(a);
    }

    private static GtValue value(GtAttrList q, String name) throws Exception {
        GtValue v = q.getSingleValueForAttr(name);
        if (v == null) {
            throw BackupServer.error(BackupServer.BAD_REQUEST, "the request has no '" + name + "'");
        }
        return v.makeCopy();
    }

    private static long connectionId(GtAttrList q) throws Exception {
        GtValue v = value(q, "connection");
        return v.get_nulong_t_value() != null ? v.get_nulong_t_value().intValue() : Long.parseLong(v.getStringValue());
    }

    private GtAttrList connection(GtAttrList q) throws Exception {
        GtAttrList connection = connections.get(connectionId(q));
        if (connection == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no remote agent connection " + BackupServer.text(q, "connection"));
        }
        return connection;
    }

    private static String secretKey(GtAttrList q) throws Exception {
        return BackupServer.required(q, "client_name") + "\n" + BackupServer.required(q, "lockbox_secret_name");
    }
}
