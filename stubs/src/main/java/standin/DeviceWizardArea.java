// Stands in for what the backup server and the console answer to the New Device Wizard besides the resource
// store: the dedup appliances it reaches through the server (ddsm/*), each a record of the seed's table
// "dedup appliances" (hostname, username, password, version, smt supported, folders: the paths of its storage
// units "/unit" and their folders "/unit/folder"), the appliances' SNMP agents (snmp/get, snmp/get_table: the
// entry's "snmp" objects, asked with its "community string"), and the port of the console's SNMP trap process.
package standin;

import COM.ralvarex.gems.enterprise.HostSupport;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static standin.BackupServer.BAD_REQUEST;
import static standin.BackupServer.EXISTS;
import static standin.BackupServer.NOT_FOUND;
import static standin.BackupServer.error;
import static standin.BackupServer.find;
import static standin.BackupServer.holds;
import static standin.BackupServer.number;
import static standin.BackupServer.object;
import static standin.BackupServer.required;
import static standin.BackupServer.text;

/**
 * ddsm/get_version → dd_sys_ver; ddsm/is_smt_supported → dd_smt_supported; ddsm/get_stunits → dd_storage_units;
 * ddsm/listdir {path} → a row {object_type "dir", name} per folder right below the path; ddsm/mkdir, rmdir,
 * create_stunit (a unit that is there already is kept), delete_stunit {path} change the folders. Each names the
 * appliance (hostname) and its storage user (username, password). An appliance error carries its number in the
 * message: 5004 no such path.
 * snmp/get {host, community, oid} → value; snmp/get_table {host, community, base_oid, oids, names, types} → a row
 * per index of the table (the objects base_oid + column + "." + index), its columns named by names, typed by types
 * ("int" or a string). A host that is no appliance, or a community that is not the appliance's, gets no answer.
 * snmp/getport → trapd_port; snmp/setport {trapd_port}.
 */
class DeviceWizardArea implements BackupServer.Area {
    private final BackupServer server;
    private int trapdPort = 162;

    DeviceWizardArea(BackupServer server) {
        this.server = server;
    }

    public boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception {
        if (message.equals("snmp/getport")) {
            reply.add(object(new GtAttr("trapd_port", new GtValue(trapdPort))));
            return true;
        }
        if (message.equals("snmp/setport")) {
            trapdPort = (int) number(q, "trapd_port");
            return true;
        }
        if (message.equals("snmp/get") || message.equals("snmp/get_table")) {
            snmp(message, q, reply);
            return true;
        }
        if (!message.startsWith("ddsm/")) {
            return false;
        }
        GtAttrList dd = appliance(q);
        GtAttr folders = dd.getAttr("folders");
        switch (message.substring("ddsm/".length())) {
        case "get_version" -> reply.add(object(new GtAttr("dd_sys_ver", new GtValue(text(dd, "version")))));
        case "is_smt_supported" ->
            reply.add(object(new GtAttr("dd_smt_supported", new GtValue("Yes".equals(text(dd, "smt supported"))))));
        case "get_stunits" -> {
            GtAttr units = new GtAttr("dd_storage_units");
            for (GtValue f : GtAttr.valuesOf(folders)) {
                if (f.getStringValue().lastIndexOf('/') == 0) {
                    units.addValue(new GtValue(f.getStringValue().substring(1)));
                }
            }
            reply.add(object(units));
        }
        case "listdir" -> {
            String path = existing(dd, required(q, "path"));
            for (GtValue f : GtAttr.valuesOf(folders)) {
                String name = f.getStringValue().startsWith(path + "/") ? f.getStringValue().substring(path.length() + 1) : "/";
                if (!name.contains("/")) {
                    reply.add(object(new GtAttr("object_type", new GtValue("dir")), new GtAttr("name", new GtValue(name))));
                }
            }
        }
        case "mkdir", "create_stunit" -> {
            String path = absolute(required(q, "path"));
            if (message.endsWith("create_stunit") && holds(dd, "folders", path) && path.lastIndexOf('/') == 0) {
                return true; // the storage unit is there
            }
            if (holds(dd, "folders", path)) {
                throw error(EXISTS, path + " already exists on " + text(dd, "hostname"));
            }
            if (path.lastIndexOf('/') > 0) {
                existing(dd, path.substring(0, path.lastIndexOf('/')));
            }
            folders.addValue(new GtValue(path));
        }
        case "rmdir", "delete_stunit" -> {
            String path = existing(dd, required(q, "path"));
            if (GtAttr.valuesOf(folders).stream().anyMatch(f -> f.getStringValue().startsWith(path + "/"))) {
                throw error(BAD_REQUEST, path + " is not empty");
            }
            GtAttr.valuesOf(folders).remove(new GtValue(path));
        }
        default -> throw error(BAD_REQUEST, "unknown message " + message);
        }
        return true;
    }

    /** The appliance the request names, once its storage user's name and password are right. */
    private GtAttrList appliance(GtAttrList q) throws Exception {
        GtAttrList dd = find(server.table("dedup appliances"), "hostname", required(q, "hostname"));
        if (dd == null) {
            throw error(NOT_FOUND, "cannot reach the system " + text(q, "hostname"));
        }
        if (!text(dd, "username").equals(text(q, "username")) || !text(dd, "password").equals(text(q, "password"))) {
            throw error(BAD_REQUEST, "the user name or password is wrong for " + text(dd, "hostname"));
        }
        return dd;
    }

    /** Answers snmp/get or snmp/get_table from the objects of the appliance the request names. */
    private void snmp(String message, GtAttrList q, GtObjectList reply) throws Exception {
        String host = required(q, "host");
        GtAttrList dd = server.table("dedup appliances").stream()
            .filter(d -> HostSupport.hostNameCompare(text(d, "hostname"), host)).findFirst().orElse(null);
        if (dd == null || !String.valueOf(text(dd, "community string")).equals(text(q, "community"))) {
            throw error(NOT_FOUND, "no SNMP answer from " + host);
        }
        GtValue objects = GtAttr.firstValue(dd.getAttr("snmp"));
        GtAttrList mib = objects == null ? new GtAttrList() : objects.getAttrListValue();
        if (message.equals("snmp/get")) {
            String value = text(mib, required(q, "oid"));
            if (value != null) {
                reply.add(object(new GtAttr("value", new GtValue(value))));
            }
            return;
        }
        String base = required(q, "base_oid");
        List<GtValue> oids = GtAttr.valuesOf(q.getAttr("oids")), names = GtAttr.valuesOf(q.getAttr("names"));
        List<GtValue> types = GtAttr.valuesOf(q.getAttr("types"));
        Set<String> indexes = new LinkedHashSet<>();
        for (GtAttr o : mib) {
            for (GtValue column : oids) {
                String prefix = base + column.getStringValue() + ".";
                if (o.getName().startsWith(prefix)) {
                    indexes.add(o.getName().substring(prefix.length()));
                }
            }
        }
        for (String index : indexes) {
            GtAttrList row = new GtAttrList();
            for (int i = 0; i < oids.size() && i < names.size(); i++) {
                String value = text(mib, base + oids.get(i).getStringValue() + "." + index);
                if (value != null) {
                    boolean number = i < types.size() && types.get(i).getStringValue().equals("int");
                    row.addAttr(new GtAttr(names.get(i).getStringValue(),
                        number ? new GtValue(Integer.parseInt(value)) : new GtValue(value)));
                }
            }
            reply.add(object(row));
        }
    }

    private static String absolute(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        return p.endsWith("/") && p.length() > 1 ? p.substring(0, p.length() - 1) : p;
    }

    /** The path in its plain form, when the appliance holds it. */
    private static String existing(GtAttrList dd, String path) throws Exception {
        String p = absolute(path);
        if (!holds(dd, "folders", p)) {
            throw error(NOT_FOUND, "error 5004: " + p + " does not exist on " + text(dd, "hostname"));
        }
        return p;
    }
}
