// Part of the backup-server stand-in: the messages of VM data protection. Pending policy and VBA states settle when
// they are polled, VBA checkpoints are listed and recovered, and VMs and their containers (hosts, clusters, ...) of the
// VM environment (the "environment" of each "NSR hypervisor" resource) are added to and removed from policy-VBA pairs.
package standin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.util.ArrayList;
import java.util.List;

class ProtectionArea implements BackupServer.Area {
    /** update_policy_association client statuses. */
    static final int SUCCESS = 0, FAILURE = 1, WARNING = 2;
    /** How long a pending change takes. */
    static final long SETTLE_MILLIS = 500;

    private final BackupServer server;

    ProtectionArea(BackupServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception {
        switch (message) {
        case BackupServer.NW + "resource_poll_async" -> settle(q, reply);
        case BackupServer.NW + "get_vba_checkpoint_backups" -> {
            for (GtAttrList c : checkpoints(BackupServer.required(q, "vba_name"))) {
                reply.add(BackupServer.object(BackupServer.pick(c, "saveset_name", "saveset time", "size")
                    .toArray(new GtAttr[0])));
            }
        }
        case BackupServer.NW + "vba_recover" -> recover(q);
        case BackupServer.NW + "update_policy_association" -> associate(q, reply);
        default -> {
            return false;
        }
        }
        return true;
    }

    /**
     * The pending resources that the query names finish their change a moment later (a deleted one goes, the others
     * are "Success"; the store is free meanwhile); the answer is what still matches, so it comes once the set has
     * changed.
     */
    private void settle(GtAttrList q, GtObjectList reply) throws InterruptedException {
        server.wait(SETTLE_MILLIS);
        GtValue filters = q.getSingleValueForAttr("query_attributes");
        GtAttrList query = filters == null ? new GtAttrList() : filters.getAttrListValue();
        for (GtAttrList r : new ArrayList<>(server.resources)) {
            if (BackupServer.matches(r, query)) {
                if ("delete pending".equals(BackupServer.text(r, "state"))) {
                    server.resources.remove(r);
                } else {
                    BackupServer.put(r, "state", new GtValue("Success"));
                }
            }
        }
        server.select(server.resources, q, reply);
    }

    private List<GtAttrList> checkpoints(String vba) throws Exception {
        if (BackupServer.find(server.ofType("NSR VBA Server"), "name", vba) == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no VBA " + vba);
        }
        return server.table("vba checkpoints").stream().filter(c -> vba.equals(BackupServer.text(c, "vba_name"))).toList();
    }

    /** Starts the recover of the VBA from its checkpoint: a queued recover job. */
    private void recover(GtAttrList q) throws Exception {
        String vba = BackupServer.required(q, "vba_name"), saveSet = BackupServer.required(q, "saveset_name");
        if (BackupServer.find(checkpoints(vba), "saveset_name", saveSet) == null) {
            throw BackupServer.error(BackupServer.NOT_FOUND, "no checkpoint " + saveSet + " of " + vba);
        }
        GtAttrList job = new GtAttrList();
        job.addAttr(new GtAttr("job id", new GtValue(Integer.toString(++server.nextId))));
        job.addAttr(new GtAttr("type", new GtValue("vba recover job")));
        job.addAttr(new GtAttr("name", new GtValue(saveSet)));
        job.addAttr(new GtAttr("client", new GtValue(vba)));
        job.addAttr(new GtAttr("job state", new GtValue("QUEUED")));
        job.addAttr(new GtAttr("start time", new GtValue(Long.toString(System.currentTimeMillis() / 1000))));
        server.tables.get("jobs").add(job);
    }

    /**
     * Adds (operation 0) or removes (1) each client of each policy-VBA pair (of every client_params_list): a VM or a
     * container named by "moref-id", or a virtual disk by "vm-morefid" and "filename". One row a pair lists its clients
     * that did not succeed, each with its status (1 failed: unknown policy, VBA, pair or client; 2 warning: nothing to
     * change) and reason.
     */
    private void associate(GtAttrList q, GtObjectList reply) {
        List<GtValue> pairs = new ArrayList<>();
        q.stream().filter(a -> a.getName().equals("client_params_list")).forEach(a -> pairs.addAll(GtAttr.valuesOf(a)));
        for (GtValue p : pairs) {
            GtAttrList pair = p.getAttrListValue();
            String policy = BackupServer.text(pair, "policy_name"), vba = BackupServer.text(pair, "vba_name");
            GtAttrList dpp = policy == null ? null
                : BackupServer.find(server.ofType("NSR data protection policy"), "name", policy);
            String pairError = dpp == null ? "no policy " + policy
                : vba == null || BackupServer.find(server.ofType("NSR VBA Server"), "name", vba) == null ? "no VBA " + vba
                : !BackupServer.holds(dpp, "VBA list", vba) ? "VBA " + vba + " is not in policy " + policy : null;
            GtAttr failed = new GtAttr("failed_clients", GtValue.ATTRLIST);
            GtAttr clients = pair.getAttr("client_list");
            for (GtValue c : GtAttr.valuesOf(clients)) {
                GtAttrList client = c.getAttrListValue();
                String reason = pairError;
                int status = FAILURE;
                if (reason == null) {
                    GtAttrList node = findClient(client);
                    boolean add = client.getSingleValueForAttr("operation").getIntValue() == 0;
                    if (node == null) {
                        reason = "no such VM";
                    } else if (add && node.getAttr("node_object_subtype") != null) {
                        reason = "the VM cannot be protected";
                    } else if (protect(node, policy, vba, add)) {
                        status = SUCCESS;
                    } else {
                        status = WARNING;
                        reason = add ? "already protected by this policy and VBA" : "not protected by this policy and VBA";
                    }
                }
                if (status != SUCCESS) {
                    GtAttrList entry = new GtAttrList(new GtAttr("status", new GtValue(status)));
                    for (String id : new String[] {"moref-id", "vm-morefid", "filename"}) {
                        if (client.getAttr(id) != null) {
                            entry.addAttr(client.getAttr(id).makeCopy());
                        }
                    }
                    entry.addAttr(new GtAttr("reason", new GtValue(reason)));
                    failed.addValue(new GtValue(entry));
                }
            }
            GtAttrList row = new GtAttrList(new GtAttr("policy_name", new GtValue(String.valueOf(policy))));
            row.addAttr(new GtAttr("vba_name", new GtValue(String.valueOf(vba))));
            row.addAttr(failed);
            reply.add(BackupServer.object(row));
        }
    }

    /** The environment node of the client the request names, or null. */
    private GtAttrList findClient(GtAttrList client) {
        String moref = BackupServer.text(client, "moref-id");
        String vm = BackupServer.text(client, "vm-morefid"), file = BackupServer.text(client, "filename");
        for (GtAttrList hypervisor : server.ofType("NSR hypervisor")) {
            GtAttr environment = hypervisor.getAttr("environment");
            GtAttrList found = environment == null ? null : find(GtAttr.valuesOf(environment), moref, vm, file);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static GtAttrList find(GtValueList nodes, String moref, String vm, String file) {
        for (GtValue v : nodes) {
            GtAttrList node = v.getAttrListValue();
            if (moref != null ? moref.equals(BackupServer.text(node, "moref-id"))
                    : vm != null && vm.equals(BackupServer.text(node, "vm-morefid"))
                      && (file == null || file.equals(BackupServer.text(node, "filename")))) {
                return node;
            }
            GtAttr children = node.getAttr("children");
            GtAttrList found = children == null ? null : find(GtAttr.valuesOf(children), moref, vm, file);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Records on the node that the policy-VBA pair protects it (a "policy" child holding the "vba", and the "policy",
     * "vba" ("vba(policy)") and "policyvba_protected_by" values) or no longer does; false when there was nothing to do.
     * The nodes below it (but its policy and VBA entries) hold the pair as well, with the node's "path" among their
     * "protected_containers", or no longer.
     */
    private static boolean protect(GtAttrList node, String policy, String vba, boolean add) {
        String pairName = vba + "(" + policy + ")";
        GtAttr protectedBy = node.getAttr("policyvba_protected_by");
        boolean has = GtAttr.valuesOf(protectedBy).stream().map(GtValue::getAttrListValue)
            .anyMatch(by -> policy.equals(BackupServer.text(by, "policy")) && vba.equals(BackupServer.text(by, "vba")));
        if (add ? BackupServer.holds(node, "vba", pairName) : !has) {
            return false;
        }
        GtAttr children = node.getAttr("children");
        if (children == null) {
            node.addAttr(children = new GtAttr("children", GtValue.ATTRLIST));
        }
        if (protectedBy == null) {
            node.addAttr(protectedBy = new GtAttr("policyvba_protected_by"));
        }
        if (add) {
            GtAttrList vbaNode = new GtAttrList(new GtAttr("name", new GtValue(vba)));
            vbaNode.addAttr(new GtAttr("object_type", new GtValue("vba")));
            vbaNode.addAttr(new GtAttr("node_id", new GtValue(vba)));
            GtAttrList policyNode = new GtAttrList(new GtAttr("name", new GtValue(policy)));
            policyNode.addAttr(new GtAttr("object_type", new GtValue("policy")));
            policyNode.addAttr(new GtAttr("node_id", new GtValue(policy)));
            policyNode.addAttr(new GtAttr("parent", new GtValue(BackupServer.text(node, "node_id"))));
            policyNode.addAttr(new GtAttr("children", new GtValue(vbaNode)));
            children.addValue(new GtValue(policyNode));
            GtAttrList by = new GtAttrList(new GtAttr("policy", new GtValue(policy)));
            by.addAttr(new GtAttr("vba", new GtValue(vba)));
            protectedBy.addValue(new GtValue(by));
        } else {
            GtAttr.valuesOf(children).removeIf(c -> "policy".equals(BackupServer.text(c.getAttrListValue(), "object_type"))
                && policy.equals(BackupServer.text(c.getAttrListValue(), "name"))
                && BackupServer.holds(c.getAttrListValue().getAttr("children").getValueList().get(0).getAttrListValue(),
                    "name", vba));
            GtAttr.valuesOf(protectedBy).removeIf(v -> policy.equals(BackupServer.text(v.getAttrListValue(), "policy"))
                && vba.equals(BackupServer.text(v.getAttrListValue(), "vba")));
        }
        hold(node, add, "policy", policy, "vba", pairName);
        for (GtValue child : GtAttr.valuesOf(node.getAttr("children"))) {
            inherit(child.getAttrListValue(), add, policy, pairName, BackupServer.text(node, "path"));
        }
        return true;
    }

    /** A node below a protected one (but a policy or VBA entry) and the nodes below it hold the pair, or no longer. */
    private static void inherit(GtAttrList node, boolean add, String policy, String pairName, String path) {
        String type = BackupServer.text(node, "object_type");
        if (!"policy".equals(type) && !"vba".equals(type)) {
            hold(node, add, "policy", policy, "vba", pairName, "protected_containers", path);
            for (GtValue child : GtAttr.valuesOf(node.getAttr("children"))) {
                inherit(child.getAttrListValue(), add, policy, pairName, path);
            }
        }
    }

    /**
     * Adds to (or removes from) each named attribute of the node one value (pairs of name and value; a null value is
     * left out); drops the attributes that are left without values. A node held by more than one pair is marked with
     * a "warning".
     */
    private static void hold(GtAttrList node, boolean add, String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = namesAndValues[i], value = namesAndValues[i + 1];
            if (value != null && add) {
                if (node.getAttr(name) == null) {
                    node.addAttr(new GtAttr(name));
                }
                node.getAttr(name).addValue(new GtValue(value));
            } else if (value != null) {
                GtAttr.valuesOf(node.getAttr(name)).remove(new GtValue(value));
            }
        }
        node.removeAttr("warning");
        if (GtAttr.valuesOf(node.getAttr("vba")).size() > 1) {
            node.addAttr(new GtAttr("warning", new GtValue(true)));
        }
        for (String name : new String[] {"children", "policy", "vba", "policyvba_protected_by", "protected_containers"}) {
            if (GtAttr.valuesOf(node.getAttr(name)).isEmpty()) {
                node.removeAttr(name);
            }
        }
    }
}
