package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.framework.GwtClientConnection;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This is a class that contains some utility methods for the
 * RemoteFilesystemComponent.
 */
public class RemoteFilesystemUtil {

    /**
     * This is the flag that indicates that a VSS save set represents a
     * DR save set.
     */
    public final static String CLIENT_SAVEOP_VSS_DR = "VSS:DISASTER_RECOVERY=";
    /**
     * Full token, for example, as written by insertDRFlag and matched by hasDRFlag.
     */
    public final static String CLIENT_SAVEOP_VSS_DR_OFF = CLIENT_SAVEOP_VSS_DR + "off";

    /**
     * This creates the top most node of the directory listing
     */
    public static GtObject getTreeInstance(String host, String treeAttrName, GtAttr connSettings)
    {
        // Without a host the root node cannot be named, so null is returned instead of a partial
        // object.
        if (host == null) {
            Debug.println(0, "RemoteFilesystemUtil.getTreeInstance: Client name cannot be null.");
            return null;
        }

        GtAttrList attrlist = new GtAttrList();
        GtAttr attr = null;

        attr = new GtAttr("name");
        attr.addValue(new GtValue(host));
        attrlist.addAttr(attr);

        attr = new GtAttr("object_type");
        attr.addValue(new GtValue("client"));
        attrlist.addAttr(attr);

        attr = new GtAttr("string_value");
        if (connSettings != null)
        {
            // The connection settings' values are copied into "string_value"; with no settings the
            // attribute is still added, but empty.
            attr.addValueList(connSettings.getValueList());
        }
        attrlist.addAttr(attr);

        GtObject obj = new GtObject();

        GtAttr att = new GtAttr(treeAttrName,new GtValue(attrlist));
        obj.addAttr(att);
        return obj;
    }

    /**
     * This obtains the attribute list for the tree display.  In this case
     * this is one big ugly Tree component.
     */
    public static GtObject getTreeDialogMeta(GtAttrList treeInfoList, String treeAttrName) {
        return getTreeDialogMeta(treeInfoList, treeAttrName, false);
    }

    /**
     * This obtains the attribute list for the tree display.  In this case
     * this is one big ugly Tree component.
     */
    public static GtObject getTreeDialogMeta(GtAttrList treeInfoList, String treeAttrName, boolean isNewFolderAllowed) {

        GtObject attributes = new GtObject();

        GtAttrList attribute_display = new GtAttrList();
        GtAttrList components = new GtAttrList();
        GtAttrList page_browse = new GtAttrList();
        GtAttrList treeComponentAttrList = null;

        // This next bit forces the insets to 0 for the single component.
        GtAttr banInsets = new GtAttr("insets");
        GtValueList vlInsets = new GtValueList();
        vlInsets.addValue(new GtValue(0));
        vlInsets.addValue(new GtValue(0));
        vlInsets.addValue(new GtValue(0));
        vlInsets.addValue(new GtValue(0));
        banInsets.addValueList(vlInsets);

        page_browse.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
        page_browse.addAttr(banInsets);
        page_browse.addAttr(new GtAttr("ipadx", new GtValue(0)));

        GtAttrList clist = new GtAttrList();
        GtAttrList layout = new GtAttrList();
        layout.addAttr(new GtAttr("type", new GtValue("forms")));
        layout.addAttr(new GtAttr("column_spec",
                new GtValue("8dlu,pref,8dlu,pref:grow(1.0),2dlu,pref,8dlu")));

        // This mutates the caller's list, which is then embedded directly in the returned
        // description.
        treeInfoList.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
        if (isNewFolderAllowed)
        {
            layout.addAttr(new GtAttr("row_spec",
                    new GtValue("4dlu,pref,4dlu,fill:pref:grow(1.0),8dlu")));
            page_browse.addAttr(new GtAttr("layout", new GtValue(layout)));


            GtAttrList buttonComponentAttrList = new GtAttrList();
            // The button sits in column 6, row 2 of the forms layout, above the tree, which spans
            // columns 2 to 6 in row 4 ("2,4,5,1").
            buttonComponentAttrList.add(new GtAttr("cell_constraints", new GtValue("6,2,1,1")));
            buttonComponentAttrList.add(new GtAttr("ornament", new GtValue("Button")));
            buttonComponentAttrList.add(new GtAttr("display_name", new GtValue(NetWorkerConstants.GTA_NEW_FOLDER_BTN_LBL)));

            treeInfoList.addAttr(new GtAttr("cell_constraints", new GtValue("2,4,5,1")));

            GtValueList nodeTypes = treeInfoList.getValueListForAttr("node types");
            // Removing before adding keeps exactly one "new folder" entry and always places it
            // last, which the size checks below rely on. This throws if "node types" is absent, so
            // getTreeMeta should have run first.
            nodeTypes.remove(new GtValue("new folder"));
            nodeTypes.add(new GtValue("new folder"));

            GtValueList isEditable = treeInfoList.getValueListForAttr("is editable");
            // The node type lists are parallel: the Nth entry of "is editable", "has children" and
            // the image lists describes the Nth node type. An entry is only appended when the list
            // is exactly one short, i.e. before "new folder" was added, so a list that already
            // covers it is left unchanged.
            if (isEditable != null
                    && isEditable.size() == (nodeTypes.size() - 1)) {
                isEditable.add(new GtValue(true));
            }
            else if(isEditable == null) {
                // No editability list was supplied, so one is built covering every node type, with
                // only "new folder" editable.
                isEditable = new GtValueList();
                for(GtValue node : nodeTypes)
                {
                    if(node.equals(new GtValue("new folder"))) {
                        isEditable.add(new GtValue(true));
                    }
                    else {
                        isEditable.add(new GtValue(false));
                    }
                }
                GtAttr isEditableAttr = new GtAttr("is editable");
                isEditableAttr.addValueList(isEditable);
                treeInfoList.addAttr(isEditableAttr);
            }


            GtValueList hasChildren = treeInfoList.getValueListForAttr("has children");
            if (hasChildren != null) {
                // A missing "has children" list is left missing; unlike "is editable" it is not
                // built here.
                if(hasChildren.size() == (nodeTypes.size() - 1))
                    hasChildren.add(new GtValue(true));
            }

            GtValueList imageList = treeInfoList.getValueListForAttr("open images");
            if (imageList != null)
            {
                if(imageList.size() == (nodeTypes.size() - 1))
                    imageList.addValue(new GtValue("i_tree_fldropen_16"));
            }
            imageList = treeInfoList.getValueListForAttr("closed images");
            if (imageList != null)
            {
                if(imageList.size() == (nodeTypes.size() - 1))
                    imageList.addValue(new GtValue("i_tree_fldrclosed_16"));
            }


            GtAttrList treeAndButtonAttrList = new GtAttrList();
            treeAndButtonAttrList.addAttr(new GtAttr("new folder", new GtValue(buttonComponentAttrList)));
            treeAndButtonAttrList.addAttr(new GtAttr(treeAttrName, new GtValue(treeInfoList)));
            page_browse.addAttr(new GtAttr("components", new GtValue(treeAndButtonAttrList)));
        }
        else
        {
            layout.addAttr(new GtAttr("row_spec",
                    new GtValue("2dlu,pref,2dlu,pref,4dlu,fill:pref:grow(1.0),8dlu")));
            page_browse.addAttr(new GtAttr("layout", new GtValue(layout)));
            // Without the button the tree sits in row 6 of a seven-row spec and still spans five
            // columns from column 2.
            treeInfoList.addAttr(new GtAttr("cell_constraints", new GtValue("2,6,5,1")));


            treeComponentAttrList = new GtAttrList();
            treeComponentAttrList.addAttr(new GtAttr(treeAttrName, new GtValue(treeInfoList)));
            page_browse.addAttr(new GtAttr("components", new GtValue(treeComponentAttrList)));
        }

        clist.addAttr(new GtAttr("page_browse", new GtValue(page_browse)));
        components.addAttr(new GtAttr("components", new GtValue(clist)));

        attribute_display.addAttr(new GtAttr("attribute_display", new GtValue(components)));

        attributes.addAttr(new GtAttr("display_desc", new GtValue(attribute_display)));

        return attributes;
    }

    /**
     * This method can be used to capture the location of the data that is
     * sent back from the remote agent and populate a tree with more appropriate
     * data.
     */
    public static GtAttrList getTreeMeta(GtAttrList typeInfoList)
    {
        // Works on a copy so that removing the field-layout attributes below leaves the caller's
        // type description untouched.
        GtAttrList treeInfoList = typeInfoList.makeCopy();
        treeInfoList.remove(treeInfoList.findAttr("xPos"));
        treeInfoList.remove(treeInfoList.findAttr("yPos"));
        treeInfoList.remove(treeInfoList.findAttr("display_name"));
        treeInfoList.remove(treeInfoList.findAttr("browse_button_name"));
        treeInfoList.remove(treeInfoList.findAttr("browse_title"));
        treeInfoList.remove(treeInfoList.findAttr("type"));
        treeInfoList.remove(treeInfoList.findAttr("label_cell_constraints"));
        treeInfoList.remove(treeInfoList.findAttr("cell_constraints"));
        treeInfoList.remove(treeInfoList.findAttr("custom_package"));
        // The source list must carry a "control" attribute; its value is rewritten in the copy to
        // "Tree".
        GtValue control = treeInfoList.findSingleValueForAttr("control");
        control.setStringValue("Tree");

        // Defaults are only added when the attribute is absent, so supplied lists win. The
        // defaults are parallel lists in the order client, disk, system volume, dir, file.
        GtAttr attr=treeInfoList.findAttr("node types");
        if (attr == null) treeInfoList.addAttr(getNodeTypes());
        attr=treeInfoList.findAttr("open images");
        if (attr == null) treeInfoList.addAttr(getOpenIcons());
        attr= treeInfoList.findAttr("closed images");
        if (attr == null) treeInfoList.addAttr(getClosedIcons());
        attr= treeInfoList.findAttr("has children");
        if (attr == null) treeInfoList.addAttr(getNodeHasChildren());
        // An existing "flags" attribute is added back to the copy after the lookup, and a new
        // empty one is added when none exists.
        GtAttr flags = treeInfoList.findAttr("flags");
        if (flags == null) flags = new GtAttr("flags");
        treeInfoList.addAttr(flags);

        return treeInfoList;
    }

    protected static GtAttr getNodeTypes()
    {
        GtAttr nodeTypes = new GtAttr();
        nodeTypes = new GtAttr("node types");

        /*
            save_objects = client,disk,system volume,dir,file
        */
        nodeTypes.addValue(new GtValue("client"));
        nodeTypes.addValue(new GtValue("disk"));
        nodeTypes.addValue(new GtValue("system volume"));
        nodeTypes.addValue(new GtValue("dir"));
        nodeTypes.addValue(new GtValue("file"));
        return nodeTypes;
    }

    protected static GtAttr getNodeHasChildren()
    {
        GtAttr hasChildren = new GtAttr();
        hasChildren = new GtAttr("has children");

        /*
            save_objects = client,disk,system volume,dir,file
        */
        hasChildren.addValue(new GtValue(Boolean.TRUE.booleanValue()));
        hasChildren.addValue(new GtValue(Boolean.TRUE.booleanValue()));
        hasChildren.addValue(new GtValue(Boolean.FALSE.booleanValue()));
        hasChildren.addValue(new GtValue(Boolean.TRUE.booleanValue()));
        hasChildren.addValue(new GtValue(Boolean.FALSE.booleanValue()));
        return hasChildren;
    }

    protected static GtAttr getOpenIcons()
    {
        GtAttr icons = new GtAttr();
        icons = new GtAttr("open images");

        /*
            save_objects = client,disk,system volume,dir,file
        */
        icons.addValue(new GtValue("i_tree_client_16"));
        icons.addValue(new GtValue("i_tree_disk_16"));
        // The empty strings give system volumes and files no open image, while the closed list
        // gives them an icon.
        icons.addValue(new GtValue(""));
        icons.addValue(new GtValue("i_tree_fldropen_16"));
        icons.addValue(new GtValue(""));
        return icons;
    }

    protected static GtAttr getClosedIcons()
    {
        GtAttr icons = new GtAttr();
        icons = new GtAttr("closed images");

        /*
            save_objects = client,disk,system volume,dir,file
        */
        icons.addValue(new GtValue("i_tree_client_16"));
        icons.addValue(new GtValue("i_tree_disk_16"));
        icons.addValue(new GtValue("i_tree_sysvol_16"));
        icons.addValue(new GtValue("i_tree_fldrclosed_16"));
        icons.addValue(new GtValue("i_tree_document_16"));
        return icons;
    }

    /**
     * This transforms the value(s) that comes back from the tree into something
     * that the client and server can understand.
     */
    public static String getPaths(GtAttr attr) {
        GtAttr chrn = getChildrenAttr(attr);
        if (chrn == null) {
            return null;
        }

        String pathSep = getPathSeparator(attr);
        StringBuffer sb = new StringBuffer(120);
        GtValueList fvalist = chrn.getValueList();
        ArrayList<String> vl = new ArrayList<String>();

        // Only the first top-level child decides the style for the whole selection: its
        // "filesystem type" must be exactly "unix". A missing child list entry or attribute here
        // throws, since nothing is null-checked.
        boolean isUnix = fvalist.getFirstValue().getAttrListValue().getSingleValueForAttr(
                "filesystem type").getStringValue().equals("unix");
        // Passing true for treeSupportsSlash means root names are used as given, except that on
        // unix a leading separator is added when absent. The fresh set drops duplicate leaf paths.
        traverseChildren(true, isUnix, pathSep, null, fvalist, null, vl, new HashSet<String>());
        for (int i = 0; i < vl.size(); i++) {
            String path = vl.get(i);
            // A bare Windows drive such as "C:" becomes "C:\" so the result names the drive root
            // rather than a relative drive path.
            if (pathSep.equals("\\")) {
                if (path.endsWith(":")) {
                    path = path + "\\";
                }
            }
            sb.append(path).append("\n");
        }
        // Removes the trailing newline after the last path. A single path of one character plus
        // its newline (length 2) loses its newline too.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    protected static String getPathSeparator(GtAttr attr) {
        GtValue val = null;
        String fsType = null;
        String fileSep = "/";

        GtAttr chrn = getChildrenAttr(attr);
        if (chrn == null) {
            return fileSep;
        }
        GtValueList fvalist = chrn.getValueList();
        val = fvalist.getFirstValue();
        GtAttrList fal = val.getAttrListValue();
        fsType = fal.getSingleValueForAttr("filesystem type").getStringValue();
        // Only "windows" (any case) switches to a backslash; every other type, and a missing
        // children list, gives "/".
        if (fsType != null && fsType.equalsIgnoreCase("windows")) {
            fileSep = "\\";
        }
        return fileSep;
    }

    /**
     * Returns the "children" attribute of the first value of attr, or null when any step along the
     * way is missing.
     */
    protected static GtAttr getChildrenAttr(GtAttr attr) {
        GtValueList vl = attr.getValueList();
        if (vl != null) {
            GtValue val = vl.getFirstValue();
            if (val != null) {
                GtAttrList al = val.getAttrListValue();
                if (al != null) {
                    return al.getAttr("children");
                }
            }
        }
        return null;
    }

    /**
     * @param treeSupportsSlash - this tells us whether or not nodes should be
     *            expected to begin with the most prefered path component start.
     *            The components are // and /
     * @param nodes - this are the set of directories (Server side representation).
     * @param newFolders - collects the paths of nodes of type "new folder"; may be null
     * @param results - the set of selections
     * @param set - the set that indicates that we have seen a string already.
     */
    public static void traverseChildren(boolean treeSupportsSlash, boolean isUnix, String pathSep, String path,
            GtValueList nodes, TreeSet<String> newFolders, ArrayList<String> results, Set<String> set) {
        // Walks depth first; only leaves (nodes without children) end up in results, so a selected
        // directory appears as one entry and its ancestors never do.
        for (int i = 0; i < nodes.size(); i++) {
            GtAttrList al = nodes.valueAt(i).getAttrListValue();
            GtValueList children = al.getValueListForAttr("children");
            String newPath = null;
            if (path == null) {
                newPath = al.getSingleValueForAttr("name").getStringValue();
                if (!treeSupportsSlash) {
                    newPath = pathSep + newPath;
                } else {
                    // With slash support a root name that already starts with the separator is
                    // kept, so "/usr" stays "/usr" and "usr" becomes "/usr" on unix, while Windows
                    // roots like "C:" are left alone.
                    if (isUnix && newPath.startsWith(pathSep) == false) {
                        newPath = pathSep + newPath;
                    }
                }
            } else {
                // Avoids a doubled separator when the parent already ends in one, e.g. parent "/"
                // plus "etc" gives "/etc" and parent "C:\" plus "tmp" gives "C:\tmp".
                newPath = path + (path.endsWith(pathSep) ? "" : pathSep)
                        + al.getSingleValueForAttr("name").getStringValue();
            }

            if (newFolders != null) {
                // Every node needs an "object_type" value when newFolders is given; otherwise this
                // call fails.
                if (al.getSingleValueForAttr("object_type").getStringValue()
                        .equals("new folder")) {
                    newFolders.add(newPath);
                }
            }

            // A node with an empty children list counts as a leaf just like one with none.
            if (children == null || children.size() <= 0) {
                // only windows needs this code
                if (!isUnix) {
                    if (newPath.endsWith(":")) {
                        newPath = newPath + "\\";
                    }
                }
                // Skip paths that were already seen
                if (set.add(newPath)) {
                    results.add(newPath);
                }
                continue;
            } else {
                traverseChildren(treeSupportsSlash, isUnix, pathSep, newPath, children, newFolders, results, set);
            }
        }
    }

    /**
     * This sets some values in each node that is a root node of the tree.
     * @param filesAtRoot - entries found at the root, merged with the disks when
     *            a root node is present; may be null
     */
    public static GtValueList postProcessDirectoryListing(
            GtObjectList dirlist,
            boolean isUnix,
            boolean isFSTab,
            boolean skipSystemVols,
            String pathSep,
            GtValueList filesAtRoot) {
        GtValueList vl = null;
        if (dirlist == null) {
            return null;
        }

        if (filesAtRoot == null) {
            filesAtRoot = new GtValueList();
        }
        GtValueList unixDisks = null;
        GtValue root = null;

        // For unix fstab listings the entry named exactly the separator is held apart as the root,
        // and the other mounts are gathered separately so they can be merged with the root's
        // entries.
        if (isUnix && isFSTab) {
            unixDisks = new GtValueList();
        }
        vl = new GtValueList();

        for (int i = 0; i < dirlist.size(); i++) {
            GtAttrList al = dirlist.objectAt(i).getAttrList();
            String type = al.getSingleValueForAttr("object_type").getStringValue();
            // System volumes are only skipped when they come from an fstab listing.
            if (skipSystemVols && isFSTab) {
                if (type.equals("system volume")) {
                    continue;
                }
            }
            // Marks each node so that names are compared case-sensitively on unix and
            // case-insensitively elsewhere.
            GtValue matchCase = new GtValue(isUnix);
            al.add(new GtAttr("match_case", matchCase));
            if (unixDisks != null) {
                if (pathSep.equals(al.getSingleValueForAttr("name").getStringValue()) == false) {
                    unixDisks.addValue(new GtValue(al));
                } else {
                    root = new GtValue(al);
                }
            } else {
                vl.addValue(new GtValue(al));
            }
        }
        // With a root found, vl is still empty, so the result becomes the root's entries plus the
        // mounts. The root node itself is not added. Without a root, a unix fstab listing returns
        // an empty list.
        if (root != null) {
            if (unixDisks != null && unixDisks.size() > 0) {

                for (int i = 0; i < unixDisks.size(); i++) {
                    // Stops early once every root entry has been matched and removed.
                    if (filesAtRoot.size() <= 0) {
                        break;
                    }
                    String name = unixDisks.valueAt(i).getAttrListValue()
                            .getSingleValueForAttr("name").getStringValue();
                    // Removes a root entry that shadows a mount, e.g. entry "home" matches mount
                    // "/home", so each mount point appears once. j only advances when nothing was
                    // removed.
                    for (int j = 0; j < filesAtRoot.size();) {
                        String cmp = pathSep + filesAtRoot.valueAt(j).getAttrListValue()
                                .getSingleValueForAttr("name").getStringValue();
                        if (cmp.equals(name)) {
                            filesAtRoot.remove(j);
                        } else {
                            j++;
                        }
                    }
                }
                // This mutates the caller's filesAtRoot list.
                filesAtRoot.merge(unixDisks);
            }
            vl.merge(filesAtRoot);
        }
        return vl;
    }

    /**
     * Checks to see if we need to insert the DR flag into a remote backup
     * job. At the moment it only considers VSS save sets.
     * @return String for the saveop attribute
     */
    public static String insertDRFlag(String saveop)
    {
        // A null saveop becomes just the DR flag set to off.
        if (saveop == null)
        {
            return CLIENT_SAVEOP_VSS_DR_OFF;
        }
        StringBuffer sb = new StringBuffer();
        // StringTokenizer skips empty tokens, so ";;a;" becomes "a" before the flag is handled.
        StringTokenizer tz = new StringTokenizer(saveop, ";");
        boolean found = false;
        while (tz.hasMoreTokens())
        {
            String token = tz.nextToken();
            // Any existing DR setting, whatever its value, is replaced by "off" in place, keeping
            // the other tokens in order.
            if (token.startsWith(CLIENT_SAVEOP_VSS_DR))
            {
                found = true;
                token = CLIENT_SAVEOP_VSS_DR_OFF;
            }
            sb.append(token).append(";");
        }
        if (found == false)
        {
            sb.append(CLIENT_SAVEOP_VSS_DR_OFF);
        }
        // Drops the trailing separator added after the last token; a saveop made only of
        // separators yields the flag alone.
        if (sb.length() > 0 && (sb.charAt(sb.length() -1) == ';'))
        {
            sb.deleteCharAt(sb.length() -1);
        }
        return sb.toString();
    }

    /**
     * Removes the DR flag from a remote backup job's saveop.
     * At the moment it only considers VSS save sets.
     * @param saveop - may be null
     * @return String for the saveop attribute
     */
    public static String removeDRFlag(String saveop)
    {
        if (saveop == null)
        {
            return saveop;
        }
        StringBuffer sb = new StringBuffer();
        StringTokenizer tz = new StringTokenizer(saveop, ";");
        while (tz.hasMoreTokens())
        {
            String token = tz.nextToken();
            // Drops every DR token whatever its value. An empty result string is returned rather
            // than null.
            if (token.startsWith(CLIENT_SAVEOP_VSS_DR))
            {
                continue;
            }
            sb.append(token).append(";");
        }
        if (sb.length() > 0 && (sb.charAt(sb.length() -1) == ';'))
        {
            sb.deleteCharAt(sb.length() -1);
        }
        return sb.toString();
    }

    /**
     * checks to see if we have the DR flag set to off in a saveop.
     */
    public static boolean hasDRFlag(String saveop)
    {
        if (saveop == null)
        {
            return false;
        }
        StringTokenizer tz = new StringTokenizer(saveop, ";");
        while (tz.hasMoreTokens())
        {
            String token = tz.nextToken();
            // Only an explicit "off" setting counts, compared case-insensitively; a DR token with
            // any other value returns false.
            if (token.equalsIgnoreCase(CLIENT_SAVEOP_VSS_DR_OFF))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * This method will gather the contents of a particular directory with
     * a file selection server running on the client. The GtObjectList
     * must be provided to this method. The contents returned via this
     * implementation must be cleaned up to transform the data to a form
     * that is more readable to humans.
     *
     * @param res - the object list to add to
     * @param path - the path to fetch contents from
     * @param agentCom - this is the communication api between the local
     * client and remote agent.
     * @param remoteAgentHost - the remote agent address
     */
    public static void listDirectoryAsync(GtObjectList res, String path, RemoteAgentCommunicationApi agentCom,
                                          String remoteAgentHost, String backupType) throws Exception
    {
        // Setup the query to the remote agent
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("message type", new GtValue("list files")));
        query.addAttr(new GtAttr("dir", new GtValue(path)));

        // Define types of nodes, the query would be limited to
        Vector<String> types = new Vector<String>();
        types.addElement("client");
        types.addElement("disk");
        types.addElement("system volume");
        types.addElement("dir");
        types.addElement("file");

        Object [] arguments = {path, remoteAgentHost};
        String message = MessageFormat.format(I18N.JI18N(136744, "Opening directory {0} on host {1}"), arguments);

        // The callback fills res as replies arrive, and waitForCompletion blocks this thread until
        // the exchange ends, so res is complete when the method returns.
        GwtClientConnection.SynchronusAsyncCallback callback =
                new GwtClientConnection.SynchronusAsyncCallback(
                        res,
                        agentCom.getServiceProvider(), message);

        agentCom.sendRemoteAgentMessageAsync(
                query, remoteAgentHost, backupType,
                types, callback);
        callback.waitForCompletion();
    }

    /**
     * This method will gather the contents of a particular directory with
     * a file selection server running on the client. The contents returned
     * via this implementation must be cleaned up to transform the data to
     * a form that is more readable to humans.
     *
     * @param path - the path to fetch contents from
     * @param agentCom - this is the communication api between the local
     * client and remote agent.
     * @param remoteAgentHost - the remote agent address
     * @return null if no contents or the actual results from the query
     */
    public static GtObjectList listDirectoryAsync(String path, RemoteAgentCommunicationApi agentCom, String remoteAgentHost, String backupType) throws Exception
    {
        GtObjectList res = new GtObjectList();

        // Setup the query to the remote agent
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("message type", new GtValue("list files")));
        query.addAttr(new GtAttr("dir", new GtValue(path)));

        // Define types of nodes, the query would be limited to
        Vector<String> types = new Vector<String>();
        types.addElement("client");
        types.addElement("disk");
        types.addElement("system volume");
        types.addElement("dir");
        types.addElement("file");

        Object [] arguments = {path, remoteAgentHost};
        String message = MessageFormat.format(I18N.JI18N(136744, "Opening directory {0} on host {1}"), arguments);

        GwtClientConnection.SynchronusAsyncCallback callback =
                new GwtClientConnection.SynchronusAsyncCallback(
                        res,
                        agentCom.getServiceProvider(), message);

        agentCom.sendRemoteAgentMessageAsync(
                query, remoteAgentHost, backupType,
                types, callback);
        callback.waitForCompletion();

        // An empty listing is reported as null, not as an empty list.
        return res.size() == 0 ? null : res;
    }

}
