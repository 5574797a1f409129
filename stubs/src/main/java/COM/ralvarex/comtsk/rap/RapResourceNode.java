// Stands in for the console host's class COM.ralvarex.comtsk.rap.RapResourceNode: a navigation node for
// the resources of one RAP type ("NSR client", "NSR group", ...) on one server, which its subclasses
// customise through the hooks below.
//
// Messages, named by getMessage(id): 1 list, 2 and 3 the type's description (edit, create), 4 create,
// 5 update, 6 delete, 7 update several. Requests carry "server_name" (getServer(), when known), the
// "ONC program number" / "ONC version number" of getRapProgramNumber() / getRapProgramVersion() (when
// not null) and the encryption meta attributes (client_encr, server_encr) that are set:
//   list:     query_attributes {type, filters...}, [wanted_attributes {names...}] -> one object per resource
//             (its attributes, "resource identifier", "type"); a resource is fetched with its
//             "resource identifier" among the filters;
//   describe: type -> one object whose attributes are the type's attributes, each holding its
//             description {type, display_name, [domain], [display_domain], [flags], [control],
//             [default] (the values of a new resource), [tab] (the editor page, "General" if none)};
//   create:   type, the attributes -> "resource identifier" of the new resource in the first object;
//   update:   type, "resource identifier", the attributes;
//   delete:   type, "resource identifier";
//   update several: type, resource_attributes {one attribute list per resource, with its
//             "resource identifier"}.
//
// Details: getDetailsMetaInfo() makes the view (the table getTableName()) from the type's description,
// getDetailsInstanceObject() lists the resources (getOptionalAttributes(1) as filters) into it. Editor:
// the New, Properties and Copy actions call launchResourceEditor, which shows a GwtDialog (not modal) of
// getResourceEditorMetaAndInstance() (a page per tab; editing an existing resource, "edit_resource", its name
// read-only; the title names the edited resource's type, and the resource, or each row of a column edit); its
// ResourceEditorListener commits on OK. The
// hooks run in this order: getResourceEditorMetaAndInstance, (copy: customizeCopyProcess, which calls
// customizeForCopy), processMeta, processInstance, buildHelpTable, updateRapResourceCallback,
// getResourceEditorTitle, getResourceEditorButtons, getResourceModifyButtons, getResourceEditorActions,
// getEditorPreferencesKey; then for each event processEvent; on OK processResult, the create or update,
// processAction (4 created, 5 updated), processPostCommit; on Cancel processCancelCommand. A column
// edit (contextMenuFiringForMultiSelect, then Edit / Add to / Remove from Column) shows the column's
// control (getMappedColumnName) in the view that processMeta left (with the data of the resource for
// Edit, only its name for Add to and Remove from, whose values start empty), and on OK calls processResult,
// writes each selected row (processMultiEditRow) with 7, then processMultiEditPostCommit. Delete calls
// deletingResource before each resource and processAction (6 deleted) after it. Errors are shown through processException.
package COM.ralvarex.comtsk.rap;

import java.awt.FlowLayout;
import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;

public class RapResourceNode extends NavigationNode {

    /** Whether hidden attributes are shown too (the console's diagnostic mode). */
    protected static boolean diagnosticMode = false;

    /** "name", "resource identifier" and all attributes of each selected resource. */
    protected GtAttr[] attrNameSelected;
    protected GtAttr[] attrResidSelected;
    protected GtAttrList[] resAttributes;
    /** The view last made for the details. */
    protected GtObject meta;
    /** The data of the resource editor (the resource being edited). */
    protected GtObject instance;
    /** The attributes the details ask for (wanted_attributes). */
    protected GtAttrList showList;
    /** The resource editor while it is open (or the last one). */
    protected GwtDialog editorDialog;
    /** The listeners of the details panel; null: a NavigationNode.DefaultTableGtAction. */
    protected BasicGtAction[] gtActions;
    protected String serverName;

    private String resourceType;
    private String iconName;
    private GtObject resourceMeta;
    private GtObject editorInstanceCopy;
    private String editorOperation;
    /** Whether the editor edits a column of the selected rows (else one whole resource). */
    private boolean columnEdit;
    /** Set while the view of the list is fetched (retrieveResourceMeta then builds the table). */
    private boolean listView;
    /** The column a column edit works on. */
    String editColumn;
    private final Map<String, GtAttr> encrMeta = new LinkedHashMap<>();
    private final List<Object> detailsComponents = new ArrayList<>();

    /** For making nodes by reflection, to learn their action classes. */
    public RapResourceNode() {
    }

    /**
     * serverName: the server the resources live on; resourceType: their RAP type; nodeName: the label;
     * iconName: the tree image.
     */
    public RapResourceNode(String serverName, String resourceType, String nodeName, String iconName,
                           RootNavigationNode rootNode, ServiceProvider provider) {
        super(nodeName, rootNode, provider);
        this.serverName = serverName;
        this.resourceType = resourceType;
        this.iconName = iconName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getServer() {
        return serverName;
    }

    public String getClosedIcon() {
        return iconName;
    }

    public String getOpenIcon() {
        return iconName;
    }

    /** The message of an operation (see the top); the plug-in names them. */
    public String getMessage(int messageID) {
        return null;
    }

    /** Further query attributes for an operation; for 1 (list) the filters of the details. */
    protected GtAttrList getOptionalAttributes(int messageID) {
        return null;
    }

    protected String getRapProgramNumber() {
        return null;
    }

    protected String getRapProgramVersion() {
        return null;
    }

    /** The type's name for titles. */
    protected String getResourceTypeForDisplay() {
        return getResourceType();
    }

    /** The request base: server_name, the ONC program and the encryption meta. */
    private GtObject newRequest(String server, String program, String version) {
        GtObject query = new GtObject();
        if (server != null) {
            query.addAttr(new GtAttr("server_name", new GtValue(server)));
        }
        if (program != null) {
            query.addAttr(new GtAttr("ONC program number", new GtValue(program)));
        }
        if (version != null) {
            query.addAttr(new GtAttr("ONC version number", new GtValue(version)));
        }
        for (GtAttr a : encrMeta.values()) {
            query.addMetaAttr(a.makeCopy());
        }
        return query;
    }

    GtObject newRequest() {
        return newRequest(getServer(), getRapProgramNumber(), getRapProgramVersion());
    }

    // ----------------------------------------------------------------------------------------
    // Queries

    /**
     * Lists the resources of rapType that have the queryAttrs (null: all), with the wantedAttrs (null:
     * all attributes), by the message msgType.
     */
    public GtObjectList performRapQuery(String rapType, GtAttrList queryAttrs, String msgType,
                                        GtAttrList wantedAttrs) throws Exception {
        return query(newRequest(), rapType, queryAttrs, msgType, wantedAttrs);
    }

    /** The same against another RAP service: the program on hostName. */
    public GtObjectList performRapQuery(String hostName, String programNumber, String programVersion,
                                        String rapType, GtAttrList queryAttrs, String msgType,
                                        GtAttrList wantedAttrs) throws Exception {
        return query(newRequest(hostName, programNumber, programVersion), rapType, queryAttrs, msgType, wantedAttrs);
    }

    private GtObjectList query(GtObject request, String rapType, GtAttrList queryAttrs, String msgType,
                               GtAttrList wantedAttrs) throws Exception {
        GtAttrList qa = new GtAttrList();
        if (rapType != null && (queryAttrs == null || queryAttrs.getAttr("type") == null)) {
            qa.addAttr(new GtAttr("type", new GtValue(rapType)));
        }
        if (queryAttrs != null) {
            qa.addAll(queryAttrs.makeCopy());
        }
        request.addAttr(new GtAttr("query_attributes", new GtValue(qa)));
        if (wantedAttrs != null) {
            request.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs.makeCopy())));
        }
        return getServiceProvider().sendMessage(msgType, request, msgType);
    }

    /**
     * The view of type from its description; create: createInstance gets the values of a new resource; not
     * create: the view of the list (see below).
     */
    public GtObject retrieveResourceMeta(boolean create, String type, int messageID,
                                         GtObjectList createInstance) throws Exception {
        return listMeta(!create, create, type, messageID, createInstance);
    }

    /** retrieveResourceMeta, with list: the view of the list. */
    private GtObject listMeta(boolean list, boolean create, String type, int messageID,
                              GtObjectList createInstance) throws Exception {
        boolean was = listView;
        listView = list;
        try {
            return retrieveResourceMeta(create, type, messageID, false, createInstance);
        } finally {
            listView = was;
        }
    }

    /**
     * The view of type (its "name"), made from the description that getMessage(messageID) gives: attr_desc holds
     * the descriptions (of all attributes, whatever allAttrs says); display_desc names the type (object_display
     * display_name) and shows the attributes that are not hidden on a page per tab
     * (tab_names, components), or for the view of the list (getDetailsMetaInfo, the short form not create) in
     * the table getTableName() (the pages, in one value of components, beside it stay, for
     * Util.removeTableDisplayFromMeta to leave). create: createInstance gets an object with the described
     * default values.
     */
    public GtObject retrieveResourceMeta(boolean create, String type, int messageID, boolean allAttrs,
                                         GtObjectList createInstance) throws Exception {
        boolean forList = listView;
        GtObject request = newRequest();
        request.addAttr(new GtAttr("type", new GtValue(type)));
        String message = getMessage(messageID);
        GtObjectList res = getServiceProvider().sendMessage(message, request, message);
        GtAttrList descriptions = res != null && res.size() > 0 && res.objectAt(0).getAttrList() != null
            ? res.objectAt(0).getAttrList() : new GtAttrList();

        GtAttrList attrDesc = new GtAttrList();
        Map<String, GtAttrList> tabs = new LinkedHashMap<>();
        GtAttr columns = new GtAttr("columns", GtValue.STRING);
        GtAttrList columnDescs = new GtAttrList();
        GtObject defaults = new GtObject();
        for (GtAttr d : descriptions) {
            GtValue v = GtAttr.firstValue(d);
            GtAttrList desc = v == null ? null : v.getAttrListValue();
            if (desc == null) {
                continue;
            }
            attrDesc.addAttr(new GtAttr(d.getName(), new GtValue(desc.makeCopy())));
            GtAttr dflt = desc.getAttr("default");
            if (dflt != null) {
                GtAttr value = dflt.makeCopy();
                value.setName(d.getName());
                defaults.addAttr(value);
            }
            GtValueList flags = desc.getValueListForAttr("flags");
            if (flags != null && flags.contains(new GtValue("hidden")) && !diagnosticMode) {
                continue;
            }
            GtAttrList comp = desc.makeCopy();
            comp.removeAttr("default");
            comp.removeAttr("tab");
            if (comp.getAttr("control") == null) {
                comp.addAttr(new GtAttr("control", new GtValue(controlOf(desc))));
            }
            GtValue tab = desc.getSingleValueForAttr("tab");
            tabs.computeIfAbsent(tab == null ? "General" : tab.getStringValue(), t -> new GtAttrList())
                .addAttr(new GtAttr(d.getName(), new GtValue(comp)));
            columns.addValue(new GtValue(d.getName()));
            columnDescs.addAttr(new GtAttr(d.getName(), new GtValue(desc.makeCopy())));
        }

        // a type the product names none for is shown by its own name
        String shownType = getResourceTypeForDisplay() != null ? getResourceTypeForDisplay() : type;
        GtAttrList attributeDisplay = new GtAttrList();
        GtAttr components = new GtAttr("components", GtValue.ATTRLIST);
        if (forList) {
            GtAttrList tableDesc = new GtAttrList();
            tableDesc.addAttr(new GtAttr("type", new GtValue("list")));
            tableDesc.addAttr(new GtAttr("display_name", new GtValue(shownType)));
            tableDesc.addAttr(new GtAttr("attr_desc", new GtValue(columnDescs)));
            attrDesc.addAttr(new GtAttr(getTableName(), new GtValue(tableDesc)));
            GtAttrList table = new GtAttrList();
            table.addAttr(new GtAttr("control", new GtValue("Table")));
            table.addAttr(columns);
            attributeDisplay.addAttr(new GtAttr(getTableName(), new GtValue(table)));
            GtAttrList all = new GtAttrList(); // a page per tab, as in the editor's form
            tabs.forEach((tab, page) -> all.addAttr(new GtAttr(tab, new GtValue(new GtAttrList(
                new GtAttr("components", new GtValue(page)))))));
            components.addValue(new GtValue(all));
        } else {
            GtAttr tabNames = new GtAttr("tab_names", GtValue.STRING);
            for (Map.Entry<String, GtAttrList> tab : tabs.entrySet()) {
                tabNames.addValue(new GtValue(tab.getKey()));
                GtAttrList page = new GtAttrList();
                page.addAttr(new GtAttr("components", new GtValue(tab.getValue())));
                components.addValue(new GtValue(new GtAttrList(new GtAttr(tab.getKey(), new GtValue(page)))));
            }
            attributeDisplay.addAttr(tabNames);
        }
        attributeDisplay.addAttr(components);
        GtAttrList displayDesc = new GtAttrList();
        displayDesc.addAttr(new GtAttr("object_display",
            new GtValue(new GtAttrList(new GtAttr("display_name", new GtValue(shownType))))));
        displayDesc.addAttr(new GtAttr("attribute_display", new GtValue(attributeDisplay)));
        GtObject m = new GtObject();
        m.addAttr(new GtAttr("name", new GtValue(type)));
        m.addAttr(new GtAttr("display_desc", new GtValue(displayDesc))); // ahead: a search by name finds the control
        m.addAttr(new GtAttr("attr_desc", new GtValue(attrDesc)));
        if (create && createInstance != null) {
            createInstance.addElement(defaults);
        }
        return m;
    }

    /** The control for an attribute whose description names none. */
    private static String controlOf(GtAttrList desc) {
        GtValue type = desc.getSingleValueForAttr("type");
        if (type != null && "boolean".equals(type.getStringValue())) {
            return "CheckBox";
        }
        return desc.getAttr("domain") != null ? "ComboBox" : "SingleText";
    }

    /** The selected resource (attrResidSelected[0]) of type with the showList attributes; null if none. */
    public GtObject getResourceInstanceObject(String type, GtAttrList showList) throws Exception {
        if (attrResidSelected == null || attrResidSelected.length == 0 || attrResidSelected[0] == null) {
            return null;
        }
        GtAttr resid = attrResidSelected[0].makeCopy();
        resid.setName("resource identifier");
        GtObjectList res = performRapQuery(type, new GtAttrList(resid), getMessage(1), showList);
        return res != null && res.size() > 0 ? res.objectAt(0) : null;
    }

    /** The attributes a view describes (attr_desc, without its tables), each with its type as value. */
    public GtAttrList makeShowList(GtObject meta) {
        GtAttrList list = new GtAttrList();
        GtValue ad = meta == null ? null : meta.getAttrList().getSingleValueForAttr("attr_desc");
        if (ad != null && ad.getAttrListValue() != null) {
            for (GtAttr a : ad.getAttrListValue()) {
                GtValue desc = GtAttr.firstValue(a);
                if (java.util.Objects.equals(a.getName(), getTableName()) || desc == null || desc.getAttrListValue() == null) {
                    continue;
                }
                GtValue type = desc.getAttrListValue().getSingleValueForAttr("type");
                list.addAttr(new GtAttr(a.getName(), type == null ? new GtValue("string") : type.makeCopy()));
            }
        }
        return list;
    }

    public GtAttrList getShowList() {
        return showList;
    }

    /** The attributes the table asks for: its columns (with isTableMinQuery()), as a new list. */
    public GtAttrList getTableShowList() {
        GtAttrList list = new GtAttrList();
        GtValue ad = meta == null ? null : meta.getAttrList().getSingleValueForAttr("attr_desc");
        GtValue table = ad == null || ad.getAttrListValue() == null ? null
            : ad.getAttrListValue().getSingleValueForAttr(getTableName());
        GtValue cols = table == null || table.getAttrListValue() == null ? null
            : table.getAttrListValue().getSingleValueForAttr("attr_desc");
        if (cols == null || cols.getAttrListValue() == null) {
            return showList == null ? list : showList.makeCopy();
        }
        for (GtAttr c : cols.getAttrListValue()) {
            GtValue type = GtAttr.firstValue(c) == null || GtAttr.firstValue(c).getAttrListValue() == null ? null
                : GtAttr.firstValue(c).getAttrListValue().getSingleValueForAttr("type");
            list.addAttr(new GtAttr(c.getName(), type == null ? new GtValue("string") : type.makeCopy()));
        }
        return list;
    }

    /** Whether the details ask only for the table's columns rather than every attribute. */
    protected boolean isTableMinQuery() {
        return false;
    }

    /** The attribute of the details view that holds the resources. */
    public String getTableName() {
        return "table_display";
    }

    /** Numbers the objects: "resnum" 0, 1, ... */
    public void generateResnum(GtObjectList list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            GtObject o = list.objectAt(i);
            o.removeAttribute("resnum");
            o.addAttr(new GtAttr("resnum", new GtValue(i)));
        }
    }

    /** The description named name anywhere in the list (searched depth first), or null. */
    public GtAttr findControl(GtAttrList list, String name) {
        if (list == null || name == null) {
            return null;
        }
        for (GtAttr a : list) {
            if (name.equals(a.getName())) {
                return a;
            }
        }
        for (GtAttr a : list) {
            for (GtValue v : GtAttr.valuesOf(a)) {
                GtAttr found = v == null ? null : findControl(v.getAttrListValue(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ----------------------------------------------------------------------------------------
    // Details

    public GtObject getDetailsMetaInfo() throws Exception {
        meta = listMeta(true, false, getResourceType(), 2, null);
        if (showList == null) {
            showList = makeShowList(meta);
        } else { // the kept list asks too for what the type's description has gained since
            makeShowList(meta).stream().filter(a -> showList.getAttr(a.getName()) == null).forEach(showList::addAttr);
        }
        return meta;
    }

    /** As getDetailsMetaInfo(); the pane is laid out anew when the show list has grown with the type's description. */
    public GtObject getDetailsMetaInfo(boolean[] resetMeta) throws Exception {
        int shown = showList == null ? 0 : showList.size();
        GtObject m = getDetailsMetaInfo();
        resetMeta[0] = showList != null && showList.size() > shown;
        return m;
    }

    /** The resources of the type (getOptionalAttributes(1) as filters) in the table getTableName(). */
    public GtObject getDetailsInstanceObject() {
        try {
            GtObjectList res = performRapQuery(getResourceType(), getOptionalAttributes(1), getMessage(1),
                                               isTableMinQuery() ? getTableShowList() : getShowList());
            generateResnum(res);
            objectCount = res == null ? 0 : res.size();
            GtObject data = Util.convertGtObjectListToGtObject(res, getTableName());
            setNodeData(data);
            return data;
        } catch (Exception e) {
            showException(e);
            return null;
        }
    }

    public BasicGtAction[] getDetailsGtActions() {
        if (gtActions == null) {
            gtActions = new BasicGtAction[] {new NavigationNode.DefaultTableGtAction(this)};
        }
        return gtActions;
    }

    public Class[] getNodeActionClasses() {
        return new Class[] {RapResourceNewAction.class, TableGtAttrDisplay.ChooseColumnsAction.class};
    }

    public Class[] getDetailsActionClasses() {
        return new Class[] {RapResourceNewAction.class, RapResourcePropertiesAction.class,
                            RapResourceDeleteAction.class, RapResourceCopyAction.class,
                            NavigationNode.NodeRefreshAction.class, RapResourceEditColumnAction.class,
                            RapResourceAppendColumnAction.class, RapResourceRemoveColumnAction.class};
    }

    public Class getDefaultDetailsActionClass() {
        return RapResourcePropertiesAction.class;
    }

    /** With nothing selected: New and Refresh. */
    public BasicAction[] detailsActionsToEnable() {
        return new BasicAction[] {getNewResourceAction(),
                                  getDetailsAction(NavigationNode.NodeRefreshAction.class)};
    }

    public BasicAction[] nodeActionsToEnable() {
        return getNodesActions();
    }

    /** The action instances of getNodeActionClasses(). */
    public BasicAction[] getNodesActions() {
        Class[] classes = getNodeActionClasses();
        BasicAction[] actions = new BasicAction[classes.length];
        for (int i = 0; i < classes.length && getRootNode() != null; i++) {
            actions[i] = getRootNode().getNodeActionForNode(getClass(), classes[i]);
        }
        return actions;
    }

    /** The details action that creates a resource. */
    protected BasicAction getNewResourceAction() {
        return getDetailsAction(RapResourceNewAction.class);
    }

    public BasicAction getResourcePropertiesAction() {
        return getDetailsAction(RapResourcePropertiesAction.class);
    }

    /** Link buttons of the details title (ButtonGtOrnamentDisplay.LinkButton), one per getMoreDetailTitleInfo() label. */
    public List getDetailsComponents() {
        return detailsComponents;
    }

    @Override
    public JComponent openDetailsPane() throws Exception {
        JComponent pane = super.openDetailsPane();
        refreshDetailsTitle();
        return pane;
    }

    /**
     * Shows getDetailsTitle() as the details title again, with a link button beside it for each label of
     * getMoreDetailTitleInfo(); a click marks the link visited and runs getDetailTitleListener() (the link as source).
     */
    public void refreshDetailsTitle() {
        if (detailsTitle != null) {
            detailsTitle.setText(getDetailsTitle());
            detailsTitle.removeAll();
            detailsComponents.clear();
            List<?> labels = getMoreDetailTitleInfo();
            BasicAction listener = getDetailTitleListener();
            detailsTitle.setLayout(new FlowLayout(FlowLayout.RIGHT, 6, 0));
            for (Object label : labels == null ? List.of() : labels) {
                ButtonGtOrnamentDisplay.LinkButton link = new ButtonGtOrnamentDisplay.LinkButton(String.valueOf(label));
                link.addActionListener(e -> link.setLinkVisited(true));
                if (listener != null) {
                    link.addActionListener(listener);
                }
                detailsTitle.add(link);
                detailsComponents.add(link);
            }
            detailsTitle.revalidate();
        }
    }

    /** Labels for link buttons in the details title; none. */
    public List getMoreDetailTitleInfo() {
        return null;
    }

    /** The action of those link buttons; none. */
    public BasicAction getDetailTitleListener() {
        return null;
    }

    /** The node is kept in place of newNode, built anew by a refresh; nothing of its own to take over. */
    public void resetNodeInformation(NavigationNode newNode) {
    }

    public boolean drawOnExpand() {
        return true;
    }

    public boolean ignoreDiagnosticMode() {
        return false;
    }

    public boolean allowsResourceDrag() {
        return false;
    }

    public String getResourceDragActions() {
        return null;
    }

    /** Whether the dragged resources t may be dropped on the node; none by default. */
    public boolean allowsDrop(java.awt.datatransfer.Transferable t) {
        return false;
    }

    /** A drop of dragged resources on the node; nothing by default. */
    public void pasteTransferable(Object data, int action, Object target) {
    }

    public boolean notifyOnMouseClick() {
        return false;
    }

    // ----------------------------------------------------------------------------------------
    // Selection

    public GtAttr[] getNameSelected() {
        return attrNameSelected;
    }

    public GtAttr[] getResidSelected() {
        return attrResidSelected;
    }

    public GtAttrList[] getSelectedResourceAttributes() {
        return resAttributes;
    }

    /** The column of the selected rows of the table of the details panel; null when none. */
    public GtAttr getTableSelection(String tableName, String column) {
        GtObjectPanel panel = getPanel();
        return panel == null ? null : panel.getTableSelection(tableName, column);
    }

    /** Takes the selected rows of the details table; without a panel the selection set earlier stays. */
    public boolean identifySelectedResource() {
        GtObjectPanel panel = getPanel();
        if (panel == null) {
            return attrResidSelected != null && attrResidSelected.length > 0;
        }
        return identifySelectedResource(panel.getSelection(getTableName()));
    }

    /** Takes the rows that attr holds (one attribute list per value) as the selection; true if any. */
    public boolean identifySelectedResource(GtAttr attr) {
        GtValueList rows = attr == null ? null : attr.getValueList();
        int n = rows == null ? 0 : rows.size();
        attrNameSelected = n == 0 ? null : new GtAttr[n];
        attrResidSelected = n == 0 ? null : new GtAttr[n];
        resAttributes = n == 0 ? null : new GtAttrList[n];
        for (int i = 0; i < n; i++) {
            resAttributes[i] = rows.valueAt(i).getAttrListValue();
            attrNameSelected[i] = resAttributes[i] == null ? null : resAttributes[i].getAttr("name");
            attrResidSelected[i] = resAttributes[i] == null ? null : resAttributes[i].getAttr("resource identifier");
        }
        return n > 0;
    }

    /** Takes one resource's attributes as the selection. */
    public void identifyResourceFromAttrList(GtAttrList resource) {
        resAttributes = new GtAttrList[] {resource};
        attrNameSelected = new GtAttr[] {resource.getAttr("name")};
        attrResidSelected = new GtAttr[] {resource.getAttr("resource identifier")};
    }

    /**
     * The resource node selected in the window of action, which works with the node's provider from
     * now on; none selected: the action does not apply.
     */
    static RapResourceNode selectedFor(BasicAction action) throws BasicAction.UnsupportedSelectionException {
        NavigationNode selected = action.getSelection();
        if (!(selected instanceof RapResourceNode)) {
            throw new BasicAction.UnsupportedSelectionException();
        }
        action.setServiceProvider(selected.getServiceProvider());
        return (RapResourceNode) selected;
    }

    /**
     * For a node that stands for one resource of its parent's type: the parent, with that resource
     * (named getNodeName()) selected; null when there is none.
     */
    public RapResourceNode identifyNodeInParentFolder() {
        if (!(getParent() instanceof RapResourceNode)) {
            return null;
        }
        RapResourceNode parent = (RapResourceNode) getParent();
        try {
            GtObjectList res = parent.performRapQuery(parent.getResourceType(),
                new GtAttrList(new GtAttr("name", new GtValue(getNodeName()))), parent.getMessage(1), null);
            if (res != null && res.size() > 0) {
                parent.identifyResourceFromAttrList(res.objectAt(0).getAttrList());
                return parent;
            }
        } catch (Exception e) {
            showException(e);
        }
        return null;
    }

    // ----------------------------------------------------------------------------------------
    // Encryption meta

    /** The meta attribute (client_encr, server_encr) naming the attributes that travel encrypted. */
    public GtAttr getEncrMetaAttr(String name) {
        return encrMeta.get(name);
    }

    /** Sets (null: removes) the meta attribute name. */
    public void setEncrMetaAttr(GtAttr attr, String name) {
        if (attr == null) {
            encrMeta.remove(name);
        } else {
            GtAttr a = attr.makeCopy();
            a.setName(name);
            encrMeta.put(name, a);
        }
    }

    /** Sets the meta attribute name to the list of attribute names. */
    public void setEncrMetaAttr(GtAttrList list, String name) {
        GtAttr a = new GtAttr(name, GtValue.ATTRLIST);
        a.addValue(new GtValue(list));
        setEncrMetaAttr(a, name);
    }

    // ----------------------------------------------------------------------------------------
    // Resource editor

    /** The open resource editor (or the last one). */
    public GwtDialog getResourceEditorDialog() {
        return editorDialog;
    }

    /** The view of the resource editor. */
    public GtObject getResourceMeta() {
        return resourceMeta;
    }

    /** The data of the resource editor (edited in place by the dialog). */
    public GtObject getResourceInstance() {
        return instance;
    }

    /**
     * The editor's view for operation "create_resource" (reInstance gets the values of a new resource)
     * or "edit_resource" (reInstance gets the selected resource).
     */
    public GtObject getResourceEditorMetaAndInstance(String operation, GtObjectList reInstance) throws Exception {
        if ("create_resource".equals(operation)) {
            return retrieveResourceMeta(true, getResourceType(), 3, false, reInstance);
        }
        GtObject m = retrieveResourceMeta(false, getResourceType(), 2, false, null);
        GtObject resource = getResourceInstanceObject(getResourceType(), makeShowList(m));
        if (resource != null) {
            reInstance.addElement(resource);
        }
        return m;
    }

    public String[] getResourceEditorButtons() {
        return GwtDialog.okrstcanButtons;
    }

    /** The buttons enabled only once the editor was changed: none when creating, else OK and Reset. */
    public String[] getResourceModifyButtons(String operation) {
        return "create_resource".equals(operation) ? null : GwtDialog.okrstcanModifiedButtons;
    }

    /** The editor's tool-bar actions; none. */
    public BasicAction[] getResourceEditorActions() {
        return null;
    }

    /**
     * The title names the edited resource's type (the instance's "type"; the node's when it names none) as shown, and
     * the edited resource, or each row of a column edit.
     */
    protected String getResourceEditorTitle() {
        GtValue edited = instance == null ? null : instance.getAttrList().getSingleValueForAttr("type");
        String type = shownType(edited == null ? getResourceType() : edited.getStringValue());
        if ("create_resource".equals(editorOperation)) {
            return "Create " + type;
        }
        int rows = attrNameSelected == null ? 0 : columnEdit ? attrNameSelected.length
            : Math.min(1, attrNameSelected.length);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            GtValue name = GtAttr.firstValue(attrNameSelected[i]);
            if (name != null) {
                names.add(name.getStringValue());
            }
        }
        return type + " Properties" + (names.isEmpty() ? "" : " - " + String.join(", ", names));
    }

    /** The type as the node's getResourceTypeForDisplay() shows it as its own type (the type itself for none). */
    private String shownType(String type) {
        String own = resourceType;
        resourceType = type;
        try {
            return Objects.requireNonNullElse(getResourceTypeForDisplay(), type);
        } finally {
            resourceType = own;
        }
    }

    /** The key of the editor's stored layout; none. */
    protected String getEditorPreferencesKey() {
        return null;
    }

    /** The listener to install on the editor in place of the given one (which it may wrap). */
    protected GtActionListener updateRapResourceCallback(GtActionListener listener) {
        return listener;
    }

    /** The editor's view was fetched: change it before it is shown. */
    protected void processMeta(GtObject meta) throws Exception {
    }

    /** The editor's data (getResourceInstance()) was fetched: change it before it is shown. */
    protected void processInstance() throws Exception {
    }

    /** Adds field help to the editor's view; help is not shown by the stand-in. */
    protected void buildHelpTable(GtObject dialogMeta) {
    }

    /** The editor's field help was asked for; help is not shown by the stand-in. */
    protected void popupHelpDialog(Object source, Object data) {
    }

    /** An event of the resource editor (fields, buttons), before the listener acts on it. */
    protected void processEvent(GtActionEvent e) {
    }

    /** OK: the edited resource before it is written; overrides adjust it and call this. */
    public void processResult(GtObject resource, GtObject resourceMeta) throws Exception {
    }

    /** After resource was written: operation 4 created, 5 updated, 6 deleted. */
    protected void processAction(GtObject resource, int operation) throws Exception {
    }

    /** After the editor's changes were written. */
    protected void processPostCommit() throws Exception {
    }

    /** Cancel in the resource editor. */
    protected void processCancelCommand() {
    }

    /** The exception to show for e; null shows nothing. */
    protected Exception processException(Exception e) {
        return e;
    }

    /** The values a new resource starts with, besides its type's defaults; none. */
    protected GtAttrList getIntialCreateAttrs() {
        return null;
    }

    /**
     * Copy: initialValues (of the resource copied) lose what a new resource cannot take: its
     * "resource identifier", and the attributes meta does not describe or marks read-only ("ro"),
     * unless allowsToSkipForCopy says to keep them. A view without attr_desc describes the
     * attributes it shows (display_desc), so the copy holds what its dialog holds.
     */
    public void customizeForCopy(GtObject instance, GtObject meta, GtAttrList initialValues) throws Exception {
        if (initialValues == null) {
            return;
        }
        initialValues.removeAttr("resource identifier");
        GtValue ad = meta == null ? null : meta.getAttrList().getSingleValueForAttr("attr_desc");
        GtValue dd = meta == null || ad != null ? null : meta.getAttrList().getSingleValueForAttr("display_desc");
        GtAttrList described = ad != null ? ad.getAttrListValue() : dd != null ? dd.getAttrListValue() : null;
        if (described == null) {
            return;
        }
        initialValues.removeIf(a -> {
            GtValue desc = GtAttr.firstValue(ad != null ? described.getAttr(a.getName()) : findControl(described, a.getName()));
            GtAttrList d = desc == null ? null : desc.getAttrListValue(); // a description, not one of its keys
            GtValueList flags = d == null ? null : d.getValueListForAttr("flags");
            boolean settable = d != null && (flags == null || !flags.contains(new GtValue("ro")));
            return !settable && allowsToSkipForCopy(a.getName());
        });
    }

    /** Copy: prepares the new resource's view and data from initialValues; calls customizeForCopy. */
    public void customizeCopyProcess(GtObject dialogMeta, GtObject instance, GtAttrList initialValues) throws Exception {
        customizeForCopy(instance, dialogMeta, initialValues);
    }

    /** Whether a copy may leave out the attribute when a new resource cannot take it. */
    protected boolean allowsToSkipForCopy(String attrName) {
        return true;
    }

    /**
     * Whether a copy may be edited in the view of the resource copied (the Copy action's listener's); no, unless
     * the node says so: a copy is edited in the view of a new resource.
     */
    protected boolean isCopyMetaCompliant() {
        return false;
    }

    /** Before the resource with these attributes is deleted. */
    protected void deletingResource(GtAttrList resource) throws Exception {
    }

    public void launchResourceEditor(ResourceEditorListener listener, String operation, GtAttrList initialValues) {
        launchResourceEditor(listener, operation, initialValues, false);
    }

    /**
     * Opens the resource editor (not modal) for operation "create_resource" or "edit_resource" with
     * the listener (see the top for the hooks it runs); initialValues (may be null) are laid over the
     * data; copy: they are those of the resource copied.
     */
    public void launchResourceEditor(ResourceEditorListener listener, String operation, GtAttrList initialValues,
                                     boolean copy) {
        try {
            editorOperation = operation;
            columnEdit = listener.colEditType != RapResourceEditColumnAction.COLUMN_OP_TYPE.NO_OP;
            GtObjectList ol = new GtObjectList();
            GtObject editorMeta = copy && listener.meta != null && isCopyMetaCompliant() ? listener.meta.makeCopy()
                : getResourceEditorMetaAndInstance(operation, ol);
            GtObject data = ol.isEmpty() || ol.objectAt(0) == null ? new GtObject() : ol.objectAt(0);
            if (listener.colEditType != RapResourceEditColumnAction.COLUMN_OP_TYPE.NO_OP
                && listener.colEditType != RapResourceEditColumnAction.COLUMN_OP_TYPE.EDIT_COLUMN) {
                GtAttr name = data.getAttrList().getAttr("name"); // the values start empty; the resource keeps its name
                data = new GtObject();
                if (name != null) {
                    data.addAttr(name);
                }
            }
            GtAttrList createAttrs = !copy && "create_resource".equals(operation) ? getIntialCreateAttrs() : null;
            if (createAttrs != null) {
                data.addAttrList(createAttrs.makeCopy());
            }
            GtAttrList values = initialValues == null ? null : initialValues.makeCopy();
            resourceMeta = editorMeta;
            instance = data;
            if (copy && values != null) {
                customizeCopyProcess(editorMeta, data, values);
            }
            if (values != null) {
                data.addAttrList(values);
            }
            if ("edit_resource".equals(operation)) {
                showNameReadOnly(editorMeta);
            }
            processMeta(editorMeta);
            if (columnEdit) {
                editorMeta = columnMeta(editorMeta); // the node's view, as processMeta left it, cut to the column
                resourceMeta = editorMeta;
            }
            processInstance();
            buildHelpTable(editorMeta);
            editorInstanceCopy = instance.makeCopy();

            GtActionListener callback = updateRapResourceCallback(listener);
            if (callback instanceof ResourceEditorListener && callback != listener) {
                ((ResourceEditorListener) callback).colEditType = listener.colEditType;
            }
            String[] buttons = getResourceEditorButtons();
            editorDialog = new GwtDialog(getServiceProvider(), getResourceEditorTitle(), false, null, buttons,
                                         GwtDialog.okrstcanCloseButtons, getResourceModifyButtons(operation),
                                         GwtDialog.OK_BUTTON, callback, editorMeta, instance,
                                         getResourceEditorActions(), null, getEditorPreferencesKey(), null);
            listener.setPanel(editorDialog.getPanel());
            if (callback instanceof ResourceEditorListener && callback != listener) {
                ((ResourceEditorListener) callback).setPanel(editorDialog.getPanel());
            }
            editorDialog.show();
            holdMainPage(editorMeta);
        } catch (Exception e) {
            showException(e);
        }
    }

    /**
     * An existing resource keeps its name: the view's part "name" gets the flag "ro", in its own flags, or in its
     * entry in attr_desc when it names none and takes them from there.
     */
    private void showNameReadOnly(GtObject editorMeta) {
        GtValue dd = editorMeta.getAttrList().getSingleValueForAttr("display_desc");
        GtValue part = dd == null ? null : GtAttr.firstValue(findControl(dd.getAttrListValue(), "name"));
        GtAttrList desc = part == null ? null : part.getAttrListValue();
        if (desc == null) {
            return;
        }
        GtValue ad = editorMeta.getAttrList().getSingleValueForAttr("attr_desc");
        GtValue entry = ad == null || ad.getAttrListValue() == null ? null : ad.getAttrListValue().getSingleValueForAttr("name");
        if (desc.getAttr("flags") == null && entry != null && entry.getAttrListValue() != null) {
            desc = entry.getAttrListValue();
        }
        GtAttr flags = desc.getAttr("flags");
        if (flags == null) {
            flags = new GtAttr("flags", GtValue.STRING);
            desc.addAttr(flags);
        }
        if (!GtAttr.valuesOf(flags).contains(new GtValue("ro"))) {
            flags.addValue(new GtValue("ro"));
        }
    }

    /** A tabbed editor, once shown, holds the tabs of its view under the part "main page" (where the plug-in reads them then). */
    private static void holdMainPage(GtObject meta) {
        GtValue dd = meta.getAttrList().getSingleValueForAttr("display_desc");
        GtValue ad = dd == null || dd.getAttrListValue() == null ? null : dd.getAttrListValue().getSingleValueForAttr("attribute_display");
        GtAttrList display = ad == null ? null : ad.getAttrListValue();
        GtAttr tabs = display == null || display.getAttr("tab_names") == null ? null : display.getAttr("components");
        if (tabs != null) {
            display.removeAttr("components");
            display.addAttr(new GtAttr("components", new GtValue(new GtAttrList(new GtAttr("main page",
                new GtValue(new GtAttrList(tabs)))))));
        }
    }

    /** The editor's view cut down to the control of the column being edited (if the view has it). */
    private GtObject columnMeta(GtObject editorMeta) {
        String column = editColumn == null ? null : getMappedColumnName(editColumn);
        GtValue dd = editorMeta.getAttrList().getSingleValueForAttr("display_desc");
        GtAttr control = dd == null ? null : findControl(dd.getAttrListValue(), column);
        if (control == null) {
            return editorMeta;
        }
        GtAttrList attributeDisplay = new GtAttrList();
        attributeDisplay.addAttr(new GtAttr("components", new GtValue(new GtAttrList(control.makeCopy()))));
        GtAttrList displayDesc = new GtAttrList();
        displayDesc.addAttr(new GtAttr("attribute_display", new GtValue(attributeDisplay)));
        GtObject m = editorMeta.makeCopy();
        m.removeAttribute("display_desc");
        m.addAttr(new GtAttr("display_desc", new GtValue(displayDesc)));
        return m;
    }

    /** Writes resource: operation 4 creates it, 5 updates the selected resource. */
    void writeResource(GtObject resource, int operation) throws Exception {
        GtObject request = newRequest();
        GtValue type = resource.getAttrList().getSingleValueForAttr("type");
        if (type == null && operation == 5 && instance != null) {
            type = instance.getAttrList().getSingleValueForAttr("type"); // an update holds only what changed
        }
        request.addAttr(new GtAttr("type", type != null ? type.makeCopy() : new GtValue(getResourceType())));
        if (operation == 5 && attrResidSelected != null && attrResidSelected.length > 0 && attrResidSelected[0] != null) {
            GtAttr resid = attrResidSelected[0].makeCopy();
            resid.setName("resource identifier");
            request.addAttr(resid);
        }
        for (GtAttr a : resource.getAttrList()) {
            if (!a.getName().equals("type") && !a.getName().equals("resource identifier")) {
                request.addAttr(a.makeCopy());
            }
        }
        String message = getMessage(operation);
        GtObjectList res = getServiceProvider().sendMessage(message, request, message);
        if (operation == 4 && res != null && res.size() > 0 && resource.getAttrList().getAttr("resource identifier") == null) {
            GtAttr resid = res.objectAt(0).getAttrList().getAttr("resource identifier");
            if (resid != null) {
                resource.addAttr(resid.makeCopy());
            }
        }
    }

    /** The editor's data as it was shown: what Reset brings back. */
    GtObject getEditorInstanceCopy() {
        return editorInstanceCopy == null ? null : editorInstanceCopy.makeCopy();
    }

    /** The resources changed: the tree and the details are built again. */
    void resourcesChanged() {
        refresh();
        refreshDetailsPane();
    }

    void showException(Exception e) {
        Exception shown = processException(e);
        if (shown != null) {
            GwtDialog.exceptionDialog(getServiceProvider(), shown);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Column edits

    /**
     * A popup is about to open over column columnName of the table with rows selected: the column
     * actions take the column and are enabled when the node edits several rows at once.
     */
    public void contextMenuFiringForMultiSelect(String columnName) {
        for (Class c : new Class[] {RapResourceEditColumnAction.class, RapResourceAppendColumnAction.class,
                                    RapResourceRemoveColumnAction.class}) {
            BasicAction a = getDetailsAction(c);
            if (a instanceof RapResourceEditColumnAction) {
                ((RapResourceEditColumnAction) a).columnName = columnName;
                a.setEnabled(columnName != null && supportsMultiEdit());
            }
        }
    }

    /** The attribute of the editor's view that shows the table's column. */
    protected String getMappedColumnName(String columnName) {
        return columnName;
    }

    protected boolean supportsMultiEdit() {
        return true;
    }

    /** The attributes to write to one selected row in a column edit; null: the edited column. */
    protected GtAttrList processMultiEditRow(GtAttrList selectedRow) {
        return null;
    }

    /** After a column edit of several rows was written. */
    protected void processMultiEditPostCommit() throws Exception {
    }

    /**
     * The details action that edits one column of the selected rows: Edit sets the column to the
     * value entered; Append (RapResourceAppendColumnAction) adds the values entered; Remove
     * (RapResourceRemoveColumnAction) takes them away. The column is the one the popup opened over
     * (contextMenuFiringForMultiSelect).
     */
    public static class RapResourceEditColumnAction extends BasicAction {

        public static enum COLUMN_OP_TYPE {NO_OP, EDIT_COLUMN, APPEND_COLUMN, REMOVE_COLUMN}

        /** The column (attribute) of the table; null when none. */
        public String columnName;

        private final COLUMN_OP_TYPE operation;

        public RapResourceEditColumnAction() {
            this("Edit Column...", COLUMN_OP_TYPE.EDIT_COLUMN, 10L);
        }

        RapResourceEditColumnAction(String name, COLUMN_OP_TYPE operation, long position) {
            super(name, null, null, null, new MenuLocation(40L, position));
            this.operation = operation;
        }

        public void performAction(java.awt.event.ActionEvent e) throws UnsupportedSelectionException {
            if (columnName == null) {
                throw new UnsupportedSelectionException();
            }
            RapResourceNode node = selectedFor(this);
            if (!node.identifySelectedResource()) {
                throw new UnsupportedSelectionException();
            }
            ResourceEditorListener listener = new ResourceEditorListener(node, false);
            listener.colEditType = operation;
            node.editColumn = columnName;
            node.launchResourceEditor(listener, "edit_resource", null);
        }
    }

    public static class RapResourceAppendColumnAction extends RapResourceEditColumnAction {
        public RapResourceAppendColumnAction() {
            super("Add to Column...", COLUMN_OP_TYPE.APPEND_COLUMN, 20L);
        }
    }

    public static class RapResourceRemoveColumnAction extends RapResourceEditColumnAction {
        public RapResourceRemoveColumnAction() {
            super("Remove from Column...", COLUMN_OP_TYPE.REMOVE_COLUMN, 30L);
        }
    }

    // ----------------------------------------------------------------------------------------
    // The editor's listener

    /**
     * The listener of the resource editor. Every event goes to the node's processEvent first; then OK
     * commits (commitChanges; a failure is shown and keeps the editor open), Reset shows the data as
     * it was, Cancel calls processCancelCommand, field help calls popupHelpDialog. After a commit the tree and
     * details are built again.
     */
    public static class ResourceEditorListener implements GtActionListener {

        /** The column operation of the editor; NO_OP for the whole resource. */
        public RapResourceEditColumnAction.COLUMN_OP_TYPE colEditType = RapResourceEditColumnAction.COLUMN_OP_TYPE.NO_OP;

        protected RapResourceNode node;
        protected boolean newResource;

        private final GtObject meta;
        private GtObjectPanel panel;

        public ResourceEditorListener(RapResourceNode node, boolean newResource) {
            this(node, newResource, null);
        }

        /** meta: the view the editor shows (a Copy passes the view of the resource copied). */
        public ResourceEditorListener(RapResourceNode node, boolean newResource, GtObject meta) {
            this.node = node;
            this.newResource = newResource;
            this.meta = meta;
        }

        public boolean isNewResource() {
            return newResource;
        }

        /** The editor's panel (the node's editor's, until the dialog sets it). */
        public GtObjectPanel getPanel() {
            if (panel == null && node.getResourceEditorDialog() != null) {
                return node.getResourceEditorDialog().getPanel();
            }
            return panel;
        }

        public void setPanel(GtObjectPanel panel) {
            this.panel = panel;
        }

        public void gtActionPerformed(GtActionEvent e) {
            String command = e.getCommand();
            if (GwtDialog.RESET_BUTTON.equals(command) && getPanel() != null) {
                getPanel().displayObject(node.getEditorInstanceCopy());
                if (node.getResourceEditorDialog() != null) {
                    node.getResourceEditorDialog().hasBeenModified(false, null);
                }
            }
            node.processEvent(e);
            if (GwtDialog.OK_BUTTON.equals(command) && !e.isCanceled()) {
                try {
                    commitChanges(e);
                    node.resourcesChanged();
                } catch (Exception ex) {
                    e.cancelEvent();
                    node.showException(ex);
                }
            } else if (GwtDialog.CANCEL_BUTTON.equals(command)) {
                node.processCancelCommand();
            } else if (GtConstants.GTV_FIELD_HELP_BUTTON.equals(command)) {
                node.popupHelpDialog(e.getSource(), e.getData());
            }
        }

        /**
         * Writes the editor's changes: processResult, then create (4) or update (5) and processAction
         * and processPostCommit for the whole resource, or for a column edit processMultiSelect over the
         * selected rows and processMultiEditPostCommit. (The listener then shows the details again.)
         * A new resource is written with all its attributes, an update and a column edit with those
         * changed in the editor only (as the plug-in's editors read it: getObject(null, !newResource)).
         */
        public void commitChanges(GtActionEvent e) throws Exception {
            boolean column = colEditType != RapResourceEditColumnAction.COLUMN_OP_TYPE.NO_OP;
            GtObject resource = getPanel().getObject(null, column || !newResource);
            node.processResult(resource, node.getResourceMeta());
            if (column) {
                GtObject query = new GtObject();
                processMultiSelect(query, resource, node.getSelectedResourceAttributes(), node.getResidSelected());
                node.processMultiEditPostCommit();
            } else {
                int operation = newResource ? 4 : 5;
                node.writeResource(resource, operation);
                node.processAction(resource, operation);
                node.processPostCommit();
            }
        }

        /**
         * Writes the edit of resource to each selected row with getMessage(7): query (plus type, the
         * ONC program, encryption meta) and resource_attributes, one list per row with its
         * "resource identifier" from resids: the node's processMultiEditRow, else the column's values
         * (Edit), the row's values and those (Append), or the row's values without those (Remove).
         */
        protected void processMultiSelect(GtObject query, GtObject resource, GtAttrList[] rows, GtAttr[] resids)
            throws Exception {
            GtObject request = node.newRequest();
            request.addAttrList(query.getAttrList());
            if (request.getAttrList().getAttr("type") == null) {
                GtValue type = resource.getAttrList().getSingleValueForAttr("type");
                request.addAttr(new GtAttr("type", type != null ? type.makeCopy() : new GtValue(node.getResourceType())));
            }
            GtAttr perRow = new GtAttr("resource_attributes", GtValue.ATTRLIST);
            for (int i = 0; rows != null && i < rows.length; i++) {
                GtAttrList al = node.processMultiEditRow(rows[i]);
                if (al == null) {
                    al = new GtAttrList();
                    for (GtAttr a : resource.getAttrList()) {
                        if (a.getName().equals("type") || a.getName().equals("resource identifier")) {
                            continue;
                        }
                        GtAttr value = a.makeCopy();
                        GtAttr current = rows[i].getAttr(a.getName());
                        if (colEditType != RapResourceEditColumnAction.COLUMN_OP_TYPE.EDIT_COLUMN && current != null) {
                            value = current.makeCopy();
                            if (colEditType == RapResourceEditColumnAction.COLUMN_OP_TYPE.REMOVE_COLUMN) {
                                GtAttr.valuesOf(value).removeAll(GtAttr.valuesOf(a));
                            } else if (value.getValueList() == null) {
                                value.addValueList(a.getValueList());
                            } else {
                                value.getValueList().merge(a.getValueList());
                            }
                        }
                        al.addAttr(value);
                    }
                }
                al.removeAttr("resource identifier");
                if (resids != null && i < resids.length && resids[i] != null) {
                    GtAttr resid = resids[i].makeCopy();
                    resid.setName("resource identifier");
                    al.addAttr(resid);
                }
                perRow.addValue(new GtValue(al));
            }
            request.addAttr(perRow);
            node.getServiceProvider().sendMessage(node.getMessage(7), request);
        }
    }
}
