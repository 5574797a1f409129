package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Drives the remote file browser: it lists directories through the agent and turns selected paths
 * into a "file_browser" tree attribute.
 */
public class RemoteFilesystemAction implements GtActionListener {
    public static final String FS_REMOTE_AGENT = "nsrfsra";

    RemoteAgentCommunicationApi communicationApi;

    /**
     * filesystem stays null until the first listing reply sets it. getPathSep and getTreeSelection
     * dereference it, so a listing must come before them.
     */
    Vector<String> treeRootNames = null; // set from the first listDirectory request
    String filesystem;
    String agentHost;
    String ndmpHost = null;
    boolean queryCriticalVolumes = false;
    boolean isBlockBasedBackup;

    private Vector<String> remoteMountPoints = null;

    public RemoteFilesystemAction(RemoteAgentCommunicationApi communicationApi) {
        this.communicationApi = communicationApi;
        treeRootNames = null;
        remoteMountPoints = null;
    }

    /**
     * When set, directories below the top level listing are not expanded, so
     * only the top level entries can be selected.
     */
    public void setIsBlockBasedBackup(boolean isBlockBasedBackup) {
        this.isBlockBasedBackup = isBlockBasedBackup;
    }

    public void setRemoteAgentHost(String agentHost) {
        this.agentHost = agentHost;
    }

    public void setNDMPHost(String ndmpHost) {
        this.ndmpHost = ndmpHost;
    }

    public void setQueryCriticalVolumes(boolean queryCriticalVolumes) {
        this.queryCriticalVolumes = queryCriticalVolumes;
    }

    public String getRemoteAgentHost() {
        if (agentHost != null) {
            return agentHost;
        }

        return communicationApi.getRemoteAgentHost();
    }

    public Vector<String> getRemoteMountPoints() {
        return remoteMountPoints;
    }

    public GtAttrList getInitialValues() {
        GtAttrList al = new GtAttrList();

        // An NDMP host, when set, names the browsed client in place of the agent host.
        if (ndmpHost != null) {
            al.addAttr(new GtAttr("name", new GtValue(ndmpHost)));
        } else {
            al.addAttr(new GtAttr("name", new GtValue(getRemoteAgentHost())));
        }

        al.addAttr(new GtAttr("object_type", new GtValue("client")));

        GtAttrList initial_values = new GtAttrList();
        initial_values.addAttr(new GtAttr("file_browser", new GtValue(al)));

        return initial_values;
    }

    public void close() {
        communicationApi.closeConnection();
    }

    /**
     * get the attrlist of the client selected, and the filebrowser
     * 
     * @param paths - the selected paths
     * @return an empty selection if paths is null
     */
    public GtAttr getTreeSelection(GtValueList paths) {
        GtAttr treeSelection = new GtAttr("file_browser", 9);

        GtAttrList top = new GtAttrList();

        if (ndmpHost != null) {
            top.addAttr(new GtAttr("name", new GtValue(ndmpHost)));
        } else {
            top.addAttr(new GtAttr("name", new GtValue(getRemoteAgentHost())));
        }

        // if no paths return the empty selection
        if (paths == null) {
            return treeSelection;
        }

        // A single "All", or on unix the single path "/", selects the whole client: top is added
        // with no children.
        if (paths.size() == 1 && (paths.valueAt(0).getStringValue().equalsIgnoreCase("All")
                || ("unix".equals(filesystem) && paths.valueAt(0).getStringValue().equals(getPathSep())))) {
            // this is how we express "All" for backups, set all in the AttrList
            // and put it as a listvalue
            treeSelection.addValue(new GtValue(top));
            return treeSelection;
        }

        // nothing listed: no roots to build on
        if (treeRootNames == null) {
            return treeSelection;
        }

        GtAttr children = new GtAttr("children", 9);
        // fill in all the children for clientnode
        for (int i = 0; i < paths.size(); i++) {
            GtAttr current = children;

            // Empty tokens are dropped, so "/usr//lib" and "usr/lib" build the same nodes.
            StringTokenizer st = new StringTokenizer(paths.valueAt(i).getStringValue(), getPathSep());
            boolean first = true;

            while (st.hasMoreTokens()) {
                String tok = st.nextToken();

                // reuse existing nodes so that they are not duplicated
                GtValueList vl = current.getValueList();

                // Only the first token of each path is matched against the root names from the
                // first fstab listing.
                if (first) {
                    // Check if tok directory is starting of any roots, if yes, will replace stokens with the root name
                    for (int j = 0; j < treeRootNames.size(); j++) {
                        String root = treeRootNames.elementAt(j);

                        if (root.startsWith(getPathSep())) {
                            // The root is trimmed of its leading and trailing separator before
                            // comparison. For example "/home/a/" becomes "home/a".
                            root = root.substring(1);
                        }

                        if (root.endsWith(getPathSep())) {
                            root = root.substring(0, root.length() - 1);
                        }

                        // A multi-level root such as "/home/a" replaces the first token "home" of a
                        // path that starts with it. The tokens it covers are then skipped, so
                        // "/home/a/x" yields the nodes "/home/a" and "x".
                        String selected = paths.valueAt(i).getStringValue() + getPathSep();
                        if ((root.indexOf(getPathSep()) > 0) && (selected.startsWith(root + getPathSep())
                                || selected.startsWith(getPathSep() + root + getPathSep()))) {
                            if (root.startsWith(tok)) {
                                tok = treeRootNames.elementAt(j);
                                StringTokenizer st1 = new StringTokenizer(tok, getPathSep(), false);

                                // The loop starts at 1 because the current token already stands
                                // for the root's first component.
                                for (int k = 1; k < st1.countTokens(); k++) {
                                    st.nextToken(); // skip the tokens covered by the root name
                                }

                                break;
                            }
                        } else {
                            if (tok.equals(root)) {
                                tok = treeRootNames.elementAt(j);
                                break;
                            }
                        }
                    }

                    first = false;
                }

                if (vl != null) {
                    GtAttrList match = null;

                    for (int j = 0; j < vl.size(); j++) {
                        GtAttrList al = vl.valueAt(j).getAttrListValue();

                        String name = al.getSingleValueForAttr("name").getStringValue();

                        // Reusing a node with the same name merges paths that share a prefix into
                        // one branch. A matching leaf that has no children is not reused, and a
                        // new sibling is added.
                        if (name.equals(tok)) {
                            match = al;
                            break;
                        }
                    }

                    if (match != null) {
                        GtAttr ch = match.getAttr("children");

                        if (ch != null) {
                            current = ch;
                            continue;
                        }
                    }
                }

                GtAttrList al = new GtAttrList();
                al.addAttr(new GtAttr("name", new GtValue(tok)));

                if (st.hasMoreTokens()) {
                    // we need to make a 'children' token, and set the current
                    // to it
                    al.addAttr(new GtAttr("children", 9));
                }

                current.addValue(new GtValue(al));

                // The search below starts from the last node, the one just added, so an earlier
                // leaf of the same name is not taken.
                if (st.hasMoreTokens()) {
                    // we have to set current to the children node
                    vl = current.getValueList();

                    for (int j = current.getValueList().size() - 1; j >= 0; j--) {
                        // find children and set current to it

                        al = current.getValueList().valueAt(j).getAttrListValue();

                        if (al.getSingleValueForAttr("name").getStringValue().equals(tok)) {
                            current = al.findAttr("children");
                            break;
                        }
                    }
                }
            }
        }

        top.addAttr(children);
        treeSelection.addValue(new GtValue(top));

        return treeSelection;
    }

    public GtValueList listDirectory(Vector pathComponents) {
        // for block based backups only the top level listing is returned,
        // directories are not expanded
        if (isBlockBasedBackup && pathComponents != null) {
            return null;
        }

        GtObject query = new GtObject();
        GtValueList filesAtRoot = null;
        boolean isFSTab = false;
        String path = "";

        if (ndmpHost != null) { // NDMP
            query.addAttr(new GtAttr("message type", new GtValue("ndmp list files")));
            // NDMP listings are capped at 80000 entries.
            query.addAttr(new GtAttr("maxentries", new GtValue(80000)));
        } else { // Regular Unix/Windows Remoteagent
            query.addAttr(new GtAttr("message type", new GtValue("list files")));
        }

        if (pathComponents != null) {
            // have to fill in the path, this is a list of GtValues, of 1 attr
            // name = name

            for (int i = 0; i < pathComponents.size(); i++) {
                GtValue val = (GtValue) pathComponents.elementAt(i);

                String name = val.getAttrListValue().getSingleValueForAttr("name").getStringValue();

                // On unix the first component gets a leading "/", and separators are added only
                // where missing. For example "/", "usr", "lib" gives "/usr/lib".
                if ((i == 0) && filesystem.equals("unix") && (name.startsWith(getPathSep()) == false)) {
                    name = getPathSep() + name;
                }

                if ((i != 0) && (path.endsWith(getPathSep()) == false)) {
                    path += getPathSep();
                }

                path += name;
            }

            query.addAttr(new GtAttr("dir", new GtValue(path)));
        } else {
            query.addAttr(new GtAttr("list fstab", 6));

            if (queryCriticalVolumes) {
                query.addAttr(new GtAttr("critical_vol", 6));
            }
            // The fstab root treatment below applies only to non NDMP agents.
            isFSTab = (ndmpHost == null);
        }

        GtObjectList res = new GtObjectList();

        Vector<String> types = new Vector<String>();
        types.addElement("client");
        types.addElement("disk");
        types.addElement("system volume");
        types.addElement("dir");
        types.addElement("file");
        types.addElement("mount point");
        try {
            // A directory listing on a non NDMP agent uses the async helper first. It falls back
            // to a direct send only when that helper is missing at run time.
            if ((ndmpHost == null) && (path.isEmpty() == false)) {
                try {
                    // Try to use the newer and asynchronous method. Could be
                    // too new, with NoSuchMethodError
                    RemoteFilesystemUtil.listDirectoryAsync(res, path, communicationApi,
                            getRemoteAgentHost(),"Filesystem");
                } catch (NoSuchMethodError e) {
                    // Try the normal messaging if async is not available
                    try {
                        res = communicationApi.sendRemoteAgentMessage(getRemoteAgentHost(), FS_REMOTE_AGENT, query,
                                types);
                    } catch (Exception ex) {

                        GwtDialog.exceptionDialog(communicationApi.getServiceProvider(), ex);

                        // if no files found we just return null
                        if ((res == null) || (res.size() == 0)) {
                            return null;
                        }
                    }
                }
            } else {
                res = communicationApi.sendRemoteAgentMessage(getRemoteAgentHost(), FS_REMOTE_AGENT, query, types);
            }
        } catch (Exception e) {
            GwtDialog.exceptionDialog(communicationApi.getServiceProvider(), e);

            // if no files found we just return null
            if ((res == null) || (res.size() == 0)) {
                return null;
            }
        }

        if (filesystem == null) {
            if (res.size() > 0) {
                // The filesystem type is taken from the first reply object and is kept for all
                // later calls.
                filesystem = res.objectAt(0).getAttrList().getSingleValueForAttr("filesystem type").getStringValue();
            }

            // if no files found we just return null
            if (filesystem == null) {
                return null;
            }
        }

        // we have to make a root directory, and add the filesAtRoot in
        if (isFSTab && filesystem.equals("unix")) {
            // use java.util.Vector because list files takes a vector of GtValues
            Vector v = new Vector();
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("name", new GtValue(getPathSep())));
            v.add(new GtValue(al));

            // use the new list directory functionality with pathComponets
            filesAtRoot = listDirectory(v);
        }

        GtValueList vl = RemoteFilesystemUtil.postProcessDirectoryListing(res, filesystem.equals("unix"), isFSTab,
                false, getPathSep(), filesAtRoot);

        // Find out tree root names for tree selection and path routines ,
        // remote mount point names, we will get tree root names from first listDirectory(FSTAb) request
        if ((treeRootNames == null) && (remoteMountPoints == null) && (pathComponents == null) && (vl != null)) {
            treeRootNames = new Vector<String>();
            remoteMountPoints = new Vector<String>();

            for (int i = 0; i < vl.size(); i++) {
                String objType = vl.valueAt(i).getAttrListValue().getSingleValueForAttr("object_type").getStringValue();
                String name = vl.valueAt(i).getAttrListValue().getSingleValueForAttr("name").getStringValue();

                if (!objType.equals("mount point")) {
                    treeRootNames.add(name);
                } else {
                    remoteMountPoints.add(name);
                }
            }
        }

        return vl;
    }

    protected String getPathSep() {
        // Any type other than "unix" is treated as using backslash separators.
        if (filesystem.equals("unix")) {
            return "/";
        } else {
            return "\\";
        }
    }

    /**
     * Adds the full path of every leaf node below nodes to results.
     */
    public static void traverseChildren(GtValueList results, GtValueList nodes, String path, String filesystem,
            String pathSep) {
        for (int i = 0; i < nodes.size(); i++) {
            GtAttrList al = nodes.valueAt(i).getAttrListValue();

            GtValueList children = al.getValueListForAttr("children");

            String newPath = null;

            if (path == null) {
                newPath = al.getSingleValueForAttr("name").getStringValue();

                // For example, nodes "usr" then "lib" on unix give "/usr/lib". A node with an
                // empty children list counts as a leaf.
                if (filesystem.equals("unix") && (newPath.startsWith(pathSep) == false)) {
                    newPath = pathSep + newPath;
                }
            } else {
                newPath = path + (path.endsWith(pathSep) ? "" : pathSep)
                        + al.getSingleValueForAttr("name").getStringValue();
            }

            if ((children != null) && (children.size() > 0)) {
                traverseChildren(results, children, newPath, filesystem, pathSep);
            } else {
                results.addValue(new GtValue(newPath));
            }
        }
    }
    // required to support the filebrowser, this is on the tree browser

    @Override
    public void gtActionPerformed(GtActionEvent e) {
        if (e.getCommand().equals("treeExpanded") && e.getName().equals("file_browser")) {
            expandTree(e);
        }
    }

    public void expandTree(GtActionEvent e) {
        Vector vec = (Vector) e.getData();

        // The first element of the event data is dropped. Results are written back into the same
        // vector, which is how the tree receives them.
        if (vec.size() < 1) {
            return;
        }

        // drop the first element, the rest is the path to the expanded node
        vec.removeElementAt(0);

        GtValueList vl = null;
        boolean newFolder = false;

        // we have to detect if this is a new folder GtAttr List and not query
        if (vec.size() > 0) {
            GtAttrList al = ((GtValue) vec.elementAt(vec.size() - 1)).getAttrListValue();

            // A "new folder" node is created only on the client side, so its existing children are
            // shown and the agent is not queried.
            if (((al != null) && (al.getSingleValueForAttr("object_type") != null)
                    && (al.getSingleValueForAttr("object_type").getStringValue() != null))
                    && al.getSingleValueForAttr("object_type").getStringValue().equals("new folder")) {
                vl = al.getValueListForAttr("children");
                newFolder = true;
            }
        }

        if (!newFolder) {
            // Query for folder
            vl = listDirectory((vec.size() == 0) ? null : vec);
        }

        // The vector is left empty when nothing was listed.
        vec.removeAllElements();

        if (vl != null) {
            vec.addElement(vl);
        }
    }
    
    /**
     * Returns true, if the path can be listed on the remote agent host
     * @param path
     * @return true if the path exists
     */
    public boolean isPathValidOnRemoteAgentHost(String path) {
        boolean isValid = false;
        if (path != null && !path.isEmpty())
        {
            GtObject query = new GtObject();   
            query.addAttr(new GtAttr("message type", new GtValue("list files")));
            query.addAttr(new GtAttr("dir", new GtValue(path)));
            try {
                Vector<String> types = new Vector<String>();
                types.addElement("client");
                types.addElement("disk");
                types.addElement("system volume");
                types.addElement("dir");
                types.addElement("file");
            
                // Any exception counts as invalid, and the reply itself is not checked. Null or
                // empty paths are invalid without a query.
                communicationApi.sendRemoteAgentMessage(getRemoteAgentHost(), FS_REMOTE_AGENT, query, types);
                isValid = true;
            } catch (Exception ex) {
                isValid = false;
            }  
        }
        return isValid;
    }
}
