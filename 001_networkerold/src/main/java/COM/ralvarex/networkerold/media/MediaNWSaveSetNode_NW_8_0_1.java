/*
 * Drives the save set view of the media navigation node for servers handled by this subclass,
 * letting the user switch between an all save set query panel and a VBA save set query panel on
 * one card panel. The constructor seeds a default filter for each mode and registers UI actions
 * for mode changes, tab changes, table sign-on and row selection. Switching to a list tab turns
 * the panel's filter into a query with getQueryAndSetInstanceData, sends it through getData and
 * stores the rows as an "sslist" attribute. Per-mode tab, count and selection fields, with the
 * shared gotData flag, decide when data is refetched and which details actions are enabled.
 */
package COM.ralvarex.networkerold.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.DateRangeGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.ManageSavesetsExpiration;
import COM.ralvarex.networkerold.NWAdminProductContext;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Keeps separate state for the VBA mode next to the all save set state it inherits (currentTab,
 * objectCount, sslistIsSelected), so each mode remembers its own tab, row count and selection.
 */
public class MediaNWSaveSetNode_NW_8_0_1 extends MediaNWSaveSetNode {
    /**
     * VBA server names from the last successful lookup in updateMetaObject; it stays null until
     * one succeeds and is kept if a later lookup fails.
     */
    private GtValueList vbaList = null;
    /**
     * The VBA panel starts on the query tab, matching the all save set panel, so the first switch
     * to the list tab triggers a fetch.
     */
    private String vbaCurrentTab = NetWorkerConstants.GTV_TAB_SS_QUERY;
    /**
     * Number of rows from the last VBA query; getDetailsTitle shows it as a suffix, and the query
     * tab clears it when no data is held.
     */
    private int vbaObjectCount = 0;
    /**
     * Set by the VBA table's selectionChanged event and read by isTabSelected to decide whether
     * row actions such as clone are enabled.
     */
    private boolean vbasslistIsSelected = false;

    /**
     * Each table is null until its TableGtAttrDisplay signs on; setChooseTableColumn only enables
     * the choose columns action for a table already recorded here.
     */
    private TableGtAttrDisplay allSaveSetTable;
    private TableGtAttrDisplay vbaSaveSetTable;

    public MediaNWSaveSetNode_NW_8_0_1() {}

    /**
     * Builds the initial instanceData with two default filters, one per mode, plus the mode
     * selector set to all save sets, so the first panel shows the all save set card with a
     * yesterday-to-today time range.
     */
    public MediaNWSaveSetNode_NW_8_0_1(String value,
                                     RootNavigationNode rootNode,
                                     ServiceProvider provider,
                                     String serverName) {

        super(value, rootNode, provider);

        setHelpID(NWAdminProductContext.HID_MEDIA_TASK_SAVESET);
        this.serverName = serverName;
        // Cleared so the first visit to a list tab always queries the server.
        gotData = false;

        instanceData = new GtObject();

        instanceData.addAttr(getDataAttr("save_set"));

        // The VBA filter gets its own default value, so switching modes does not share filter
        // settings between the two panels.
        instanceData.addAttr(getDataAttr("vmsave_set"));

        // Every method that reads the mode takes the first value of this attribute, so it must
        // stay present with at least one value.
        GtAttr initAttr = new GtAttr("saveset_selection",
						 new GtValue(NetWorkerConstants.GTV_ALL_SAVE_SET));

        instanceData.addAttr(initAttr);

        // Six handlers: tab changes, sign-on of both tables, row selection in both tables, and
        // mode switching.
        gtActions = new BasicGtAction[6];

        gtActions[0] = new TabSelectionGtAction_NW_8_0_1();

        gtActions[1] = new AllSaveSetTableSignOnGtAction();
        gtActions[2] = new VBASaveSetTableSignOnGtAction();
        gtActions[3] = new MediaNWAllSaveSetSelectionGtAction();
        gtActions[4] = new MediaNWVBASaveSetSelectionGtAction();
        gtActions[5] = new MediaNWSaveSetPanelSelectionGtAction();
    }

    /**
     * Replaces the inherited refresh action class with the subclass that knows about the VBA
     * panel, and on servers for which isNW82 is true appends the expiration-change action. For
     * example, a base array of 3 classes becomes 4 entries, the last being
     * MediaNWQueryManageSavesetsExpiration.
     */
    public Class[] getDetailsActionClasses() {
        Class[] baseClasses = super.getDetailsActionClasses();
        baseClasses[1] = QueryRefreshAction_NW_8_0_1.class;

        // The extra slot is only reserved when isNW82 holds; the copy below keeps the base classes
        // in their original order.
        Class[] classes = new Class[NetWorkerUtil.isNW82(getServiceProvider()) ? baseClasses.length + 1 : baseClasses.length];
        System.arraycopy(baseClasses, 0, classes, 0, baseClasses.length);

        if (NetWorkerUtil.isNW82(getServiceProvider())) {
            classes[baseClasses.length] = (MediaNWQueryManageSavesetsExpiration.class);
        }
        return classes;
    }

    /**
     * Returns the details actions to enable, picked in three cases. Servers that are not Keystone
     * only get refresh. Keystone servers with a row selected on the current mode's list tab get
     * expiration change (isNW82 only), clone, refresh and clone job history, so 4 or 3 entries.
     * Otherwise Keystone gets refresh and clone job history.
     */
    public BasicAction[] detailsActionsToEnable() {
        BasicAction[] actions = null;
        boolean isSelected = isTabSelected();
        int i = 0;
        boolean isKeystone = NetWorkerUtil.isKeystone(getServiceProvider());
        if (!isKeystone) {
            actions = new BasicAction[1];

            actions[0] = (BasicAction)(getRootNode().getDetailsActionForNode(getClass(),
					QueryRefreshAction_NW_8_0_1.class));
        } else if(isSelected){
            // The array size has to match the number of i++ assignments below: 4 when the
            // expiration action is added, 3 otherwise.
            actions = new BasicAction[NetWorkerUtil.isNW82(getServiceProvider()) ? 4 : 3];

            if (NetWorkerUtil.isNW82(getServiceProvider())) {
                actions[i++] = (BasicAction)(getRootNode().getDetailsActionForNode(getClass(),
					MediaNWQueryManageSavesetsExpiration.class));
            }

            actions[i++] = (BasicAction)(getRootNode().getDetailsActionForNode(getClass(),
					     SaveSetCloneAction.class));

            actions[i++] = (BasicAction)(getRootNode().getDetailsActionForNode(getClass(),
					QueryRefreshAction_NW_8_0_1.class));

            actions[i++] = (BasicAction)(getRootNode().getDetailsActionForNode(getClass(),
					MediaNWQueryManCloneJobHistoryAction.class));
        } else {
            // No row selected, so only actions that do not need a save set are offered.
            actions = new BasicAction[2];
            actions[0] = (BasicAction)(getRootNode().getDetailsActionForNode(getClass(),
					QueryRefreshAction_NW_8_0_1.class));

            actions[1] = (BasicAction)(getRootNode().getDetailsActionForNode(getClass(),
					MediaNWQueryManCloneJobHistoryAction.class));
        }

        return actions;
   }    

  /**
   * True only when the mode's list tab is current and its table reports a selection; with null
   * instanceData the answer is false, so row actions stay disabled.
   */
  private boolean isTabSelected(){
      boolean isSelected = false;
      if (instanceData != null) {
            String selection = (((GtValue)instanceData.getAttrList().
                                     getAttr("saveset_selection").
                                     getValueList().firstElement())).getStringValue(); 
            // The VBA mode checks its own tab and selection flag; any other mode value falls back
            // to the inherited all save set fields.
            if(selection.equals(NetWorkerConstants.GTV_VBA_SAVE_SET)){
                isSelected = vbaCurrentTab.equals(NetWorkerConstants.GTV_TAB_SS_LIST) && vbasslistIsSelected;
            } else {
                isSelected = currentTab.equals(NetWorkerConstants.GTV_TAB_SS_LIST) && sslistIsSelected;
            }
      }
      return isSelected;
  }

    /**
     * Refresh action that handles VBA mode here and passes every other mode to the inherited
     * refresh.
     */
    public static class QueryRefreshAction_NW_8_0_1 extends MediaNWSaveSetNode.QueryRefreshAction {
        /**
         * In VBA mode, on the query tab it reloads the combo box choices and resets the meta
         * description; on the list tab it clears gotData so getData always queries again. Either
         * way it shows the VBA card afterwards. Failures are shown in a dialog rather than thrown.
         */
        public void performAction(ActionEvent e) {
            MediaNWSaveSetNode_NW_8_0_1 node = (MediaNWSaveSetNode_NW_8_0_1) getSelection();
            if (node.instanceData != null) {
                String selection = (((GtValue)node.instanceData.getAttrList().
                                      getAttr("saveset_selection").
                                      getValueList().firstElement())).getStringValue(); 
                if(selection.equals(NetWorkerConstants.GTV_VBA_SAVE_SET)){

                    if (node.vbaCurrentTab.equals(NetWorkerConstants.GTV_TAB_SS_QUERY)) {
                        try {
                            // updateMetaObject reads the node's meta object, so this path relies
                            // on getDetailsMetaInfo having loaded it already.
                            node.updateMetaObject();
                            node.resetMeta(true);
                        } catch(Exception exp) {
                            GwtDialog.exceptionDialog(getServiceProvider(), exp);
                        }
                    } else {
                        // Without clearing this flag getData would still run, but
                        // respondToTabSelection skips fetches while gotData is true, so clearing
                        // it keeps the flag consistent with the fresh fetch.
                        node.gotData = false;
                        try {
                            node.getData();
                        } catch (Exception exp) {
                            GwtDialog.exceptionDialog(getServiceProvider(), exp);
                        }
                    }
                    node.getPanel().showCard("saveset_card_panel", "vbasaveset_card");
                } else {
                    super.performAction(e);
                }
            }
        }
    }

    /* This method returns a list of the names of the type
     * "NSR data protection policy"
     */
    protected GtValueList getPolicyList() throws Exception {
        // Builds a query_resources request for this server filtered by resource type and asking
        // only for the name attribute.
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));

        GtAttrList queryAttrs = new GtAttrList();

        queryAttrs.addAttr(new GtAttr("type",
				  new GtValue("NSR data protection policy")));

        query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

        GtAttrList wantedAttrs = new GtAttrList();
        wantedAttrs.addAttr(new GtAttr("name"));

        query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));

        GtObjectList res = (GtObjectList)getServiceProvider().sendMessage("networker/query_resources",
									  query,
									  "networker/query_resources");
        // A null reply yields an empty list, so the policy combo box is cleared instead of left
        // unchanged.
        GtValueList policyList = new GtValueList();
        if (res != null) {
            for (int i = 0; i < res.size(); i++) {
                GtAttrList al = ((GtObject)(res.objectAt(i))).getAttrList();
                String policyName = al.getSingleValueForAttr("name").getStringValue();
                policyList.addValue(new GtValue(policyName));
            }
        }

        return policyList;
    }

    /*
     * This routine will return an GtValue array containing two elements,
     * The first GtValue being the beginning of yesterday
     * The second GtValue being the very end of today
     * both in seconds since the epoch.
     */
    private GtValue[] getDefaultStartAndEndTimes() {

        // Returns two time values in seconds: the midnight that starts yesterday and 23:59:59 of
        // today, both in local time. For example, on day D it yields D-1 00:00:00 and D 23:59:59.
        GtValue[] ret = new GtValue[2];

        GtValue timeValue;

        //
        // Get start and end times
        //
        Calendar rightNow = Calendar.getInstance();

        rightNow.set(Calendar.AM_PM, Calendar.PM);
        rightNow.set(Calendar.HOUR, 11);
        // HOUR_OF_DAY is set after AM_PM and HOUR, so it decides the hour: 23.
        rightNow.set(Calendar.HOUR_OF_DAY, 23);
        rightNow.set(Calendar.MINUTE, 59);
        rightNow.set(Calendar.SECOND, 59);
        rightNow.set(Calendar.MILLISECOND, 59);

        timeValue = new GtValue();
        // Dividing milliseconds by 1000 drops the sub-second part, turning the time into whole
        // seconds since the epoch.
        timeValue.setTimeValue(rightNow.getTimeInMillis() / 1000);

        ret[1] = timeValue;

        // The same Calendar is reused, so only the time of day changes and the date stays today;
        // it is moved back to midnight before one day of seconds (24*60*60 = 86400) is subtracted
        // below.
        rightNow.set(Calendar.HOUR_OF_DAY, 0);
        rightNow.set(Calendar.MINUTE, 0);
        rightNow.set(Calendar.SECOND, 0);
        rightNow.set(Calendar.MILLISECOND, 0);

        timeValue = new GtValue();
        timeValue.setTimeValue((rightNow.getTimeInMillis() / 1000) - (24 * 60 * 60));

        ret[0] = timeValue;

        rightNow = null;
        return ret;
    }

    /**
     * Builds the default filter attribute named by saveSet: every level, a count greater than 0,
     * and a last_end_time range from yesterday's start to the end of today. Each call computes its
     * own time range from the current clock.
     */
    private GtAttr getDataAttr(String saveSet) {


        GtAttr saveSetDataAttr, initAttr;

        saveSetDataAttr = new GtAttr(saveSet);

        GtAttrList attrList = new GtAttrList();

        //
        // Display all levels of save sets
        //
        initAttr = new GtAttr("level", new GtValue("All"));

        attrList.add(initAttr);

        // count_op and count together form the condition "count > 0", which
        // getQueryAndSetInstanceData copies into the query unchanged.
        initAttr = new GtAttr("count_op", new GtValue(">"));

        attrList.add(initAttr);

        initAttr = new GtAttr("count", new GtValue(0));

        attrList.add(initAttr);

        //
        // Default the latest end time to a valid time range.
        //
        GtValue startAndEndTimes[] = getDefaultStartAndEndTimes();

        GtAttr startTime = new GtAttr("begin date", startAndEndTimes[0]);

        GtAttr endTime = new GtAttr("end date", startAndEndTimes[1]);

        // The range is an attribute list with "begin date" and "end date", the form
        // getQueryAndSetInstanceData and nodeDeselected expect under last_end_time.
        GtAttrList al = new GtAttrList();
        al.addAttr(startTime);
        al.addAttr(endTime);

        initAttr = new GtAttr("last_end_time", new GtValue(al));

        attrList.add(initAttr);

        GtValue saveSetValue = new GtValue(attrList);

        saveSetDataAttr.addValue(saveSetValue);

        return saveSetDataAttr;
    }

    // This class is the panel select action class.
    // It switches the shown card, changes the title
    // and updates the choose columns action.

    public class MediaNWSaveSetPanelSelectionGtAction extends BasicGtAction {
        /**
         * Bound to the saveset_selection attribute; the event command is the mode value the user
         * chose.
         */
        public MediaNWSaveSetPanelSelectionGtAction() {
            super(null, "saveset_selection");
        }

        /**
         * For either known mode it shows the matching card, takes the current panel values as
         * instanceData and clears gotData so the next list tab visit queries again, then updates
         * the title. The choose columns state is recomputed for any command, known or not.
         */
        public void gtActionPerformed(GtActionEvent e) {
            MediaNWSaveSetNode node = MediaNWSaveSetNode_NW_8_0_1.this;
            String command = e.getCommand();
            if (command.equals(NetWorkerConstants.GTV_VBA_SAVE_SET)) {

                node.getPanel().showCard("saveset_card_panel", "vbasaveset_card");

                // Reading the panel here makes instanceData carry the new mode, which
                // getDetailsTitle and setChooseTableColumn read next.
                instanceData = ((GtObjectPanel)(getPanel())).getObject();
                gotData = false;

                if (detailsTitle != null) {
                    detailsTitle.setText(MediaNWSaveSetNode_NW_8_0_1.this.getDetailsTitle());
                }
            } else if (command.equals(NetWorkerConstants.GTV_ALL_SAVE_SET)) {

                node.getPanel().showCard("saveset_card_panel", "saveset_card");

                instanceData = ((GtObjectPanel)(getPanel())).getObject();
                gotData = false;

                if (detailsTitle != null) {
                    detailsTitle.setText(MediaNWSaveSetNode_NW_8_0_1.this.getDetailsTitle());
                }
            }
            setChooseTableColumn();
        }
    }

    /**
     * Enables the choose columns action only when the current mode is on its list tab and that
     * mode's table has signed on; the table is passed to tableSignedOn first. In every other case,
     * including an unknown mode, the action is disabled.
     */
    private void setChooseTableColumn() {

        TableGtAttrDisplay table = null;

        String selection = (((GtValue)instanceData.getAttrList().
                                 getAttr("saveset_selection").
                                 getValueList().firstElement())).getStringValue();

        if (selection.equals(NetWorkerConstants.GTV_ALL_SAVE_SET)) {
            if (currentTab.equals(NetWorkerConstants.GTV_TAB_SS_LIST) &&
                    (allSaveSetTable != null)) {
                table = allSaveSetTable;
            }
        } else if (selection.equals(NetWorkerConstants.GTV_VBA_SAVE_SET)){
            if (vbaCurrentTab.equals(NetWorkerConstants.GTV_TAB_SS_LIST) &&
                    (vbaSaveSetTable != null)) {
                table = vbaSaveSetTable;
            }
        }
        boolean enabled = false;
        if (table != null) {
            tableSignedOn(table);
            enabled = true;
        }
        getRootNode().getNodeActionForNode( getClass(), TableGtAttrDisplay.ChooseColumnsAction.class).
            setEnabled(enabled);
    }

    /**
     * Builds the details title from the node text plus the current mode's row count. For example,
     * objectCount 12 in all mode gives the text followed by " (12)"; a count of 0 gives the bare
     * text. Null instanceData is treated as all mode.
     */
    public String getDetailsTitle() {

	String selection = null;

	if (instanceData != null) {

            selection = (((GtValue)instanceData.getAttrList().
                               getAttr("saveset_selection").
                               getValueList().firstElement())).getStringValue();
	}

        if (selection == null ||
             ((selection != null) && selection.equals(NetWorkerConstants.GTV_ALL_SAVE_SET))) {
            return objectCount == 0 ?
                NetWorkerConstants.GTV_SAVESET_NODE_TEXT : NetWorkerConstants.GTV_SAVESET_NODE_TEXT +
                " (" + objectCount + ")";
        } else if (selection == null ||
                    ((selection != null) && selection.equals(NetWorkerConstants.GTV_VBA_SAVE_SET))) {
            return vbaObjectCount == 0 ?
                NetWorkerConstants.GTV_SAVESET_NODE_TEXT : NetWorkerConstants.GTV_SAVESET_NODE_TEXT +
                " (" + vbaObjectCount + ")";
        } else {
            return NetWorkerConstants.GTV_SAVESET_NODE_TEXT;
        }
    }

    /**
     * Saves the panel values into instanceData before leaving the node so they are restored on
     * return.
     */
    public void nodeDeselected(NavigationNode movingToNode) {
	//
	// We want to set the current object as
	// the instanceData of the node however the user may
        // have entered an invalid date for the last browse
	// time.
	//
	// We attempt to catch that.
	//
        try {
            instanceData =((GtObjectPanel)(getPanel())).getObject();
        }
        catch(GtObjectPanel.GetObjectException ex) {
            // Only an illegal date is repaired; any other GetObjectException is rethrown and the
            // inherited deselect is not reached.
            if(ex.getCause() instanceof DateRangeGtAttrDisplay.IllegalDateException) {
                try {
                    //
                    // if an invalid date was chosen then
                    // replace it with the default time range.
                    //
                    GtValue[] startAndEndTimes = getDefaultStartAndEndTimes();

                    // The offending range is reset to the default yesterday-to-today range and
                    // written back into the panel, so the second getObject below can succeed.
                    GtAttr from = new GtAttr("begin date", 10);
                    from.addValue(startAndEndTimes[0]);
                    GtAttr to = new GtAttr("end date", 10);
                    to.addValue(startAndEndTimes[1]);
                    GtAttrList al = new GtAttrList();
                    al.addAttr(from);
                    al.addAttr(to);

                    String compName = ((DateRangeGtAttrDisplay.IllegalDateException)ex.getCause()).getCompName();

                    // Only the last_end_time and clretent date ranges of the all save set panel
                    // are repaired; another component name leaves the panel unchanged and the
                    // retry fails again.
                    if(compName.equals("save_set.last_end_time"))
                        getPanel().setValueForAttrInPanel("save_set.last_end_time", new GtValue(al));
                    else if(compName.equals("save_set.clretent"))
                        getPanel().setValueForAttrInPanel("save_set.clretent", new GtValue(al));

                    // If this retry or anything above throws, the empty catch leaves instanceData
                    // at its earlier value and deselection goes on.
                    instanceData =((GtObjectPanel)(getPanel())).getObject();
                }
                catch(Exception e)
                {}
            }
            else
                throw ex;
        }

        super.nodeDeselected(movingToNode);
    }

    /**
     * The meta object is loaded and filled with server lists only on first use; later calls reuse
     * it and only patch the table title, which includes the server name and the node text.
     */
    public GtObject getDetailsMetaInfo() throws Exception {
        if (meta == null) {
            meta = Util.getGuiMetaObject(MediaNWSaveSetNode.class, "/oily/nwadmin/meta", "nw_saveset");

            updateMetaObject();
        }
        String title = Rebrand.convert(NetWorkerConstants.GTV_NSRTYPE_NSR) + " " + serverName + " - " + getText();
        Util.patchTableTitle(meta, "table_display", title);
        return meta;
    }

    /**
     * Fills the combo box domains of both query panels with names from the server: volumes and
     * pools for both panels and policies for the VBA panel. It also adds a client_name list to the
     * VBA filter with every VBA server marked selected. meta must already be loaded, because its
     * attribute_display entry is read directly.
     */
    protected void updateMetaObject() {
        GtValueList volumeList = null;
        GtValueList poolList = null;
        GtValueList policyList = null;

        // A failure in the policy, volume or pool lookup is shown in a dialog and leaves the later
        // lists null; the domains are still updated with whatever was fetched.
        try {
            policyList = getPolicyList();
            volumeList = getVolumeList();
            poolList = getComboListContents("NSR pool");

            // A failed VBA lookup is ignored on its own so the other lists are still used; vbaList
            // then keeps its previous value.
            try {
                vbaList = getComboListContents("NSR VBA Server");
            } catch (Exception e) {

            }
        } catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }

        // Both panel descriptions live in the first value of attribute_display; each panel's
        // attribute list holds the field definitions whose domain lists get replaced.
        GtAttr allSaveSetPanel = meta.getAttrList().
			findAttr("attribute_display").getValueList().valueAt(0).
                        getAttrListValue().findAttr("allsavesetpanel");

        GtAttrList allSaveSetPanelAttrList = allSaveSetPanel.getValueList().valueAt(0).getAttrListValue();

        GtAttr vbaSaveSetPanel = meta.getAttrList().
			findAttr("attribute_display").getValueList().valueAt(0).
                        getAttrListValue().findAttr("vbasavesetpanel");

        GtAttrList vbaSaveSetPanelAttrList = vbaSaveSetPanel.getValueList().valueAt(0).getAttrListValue();

        addDomainsToAtr(allSaveSetPanelAttrList,
                        volumeList,
                        "save_set.volume_name");

        addDomainsToAtr(allSaveSetPanelAttrList,
                        poolList,
                        "save_set.volume_pool");

        if (vbaList != null) {
            // Each entry is an attribute list holding vba_selected (true) and vba_name, the shape
            // getQueryAndSetInstanceData reads when it builds the VBA client list.
            GtAttr clientAttr = new GtAttr("client_name", 9);

            GtValue val;
            GtAttrList al;
            GtAttr attr;
            for (Iterator i = vbaList.iterator(); i.hasNext();) {
                val = (GtValue)i.next();
                al = new GtAttrList();
                attr = new GtAttr("vba_selected", new GtValue(true));
                al.addAttr(attr);
                attr = new GtAttr("vba_name", 6);
                attr.addValue(val);
                al.addAttr(attr);
                clientAttr.addValue(new GtValue(al));
            }

            // The client list goes into the VBA filter held in instanceData, not into meta, so it
            // shows as the panel's initial value.
            GtAttrList ss = instanceData.getAttrList().
                getAttr("vmsave_set").
                getValueList().
                getFirstValue().
                getAttrListValue();

            ss.addAttr(clientAttr);
        }
        addDomainsToAtr(vbaSaveSetPanelAttrList,
                        policyList,
                        "vmsave_set.policy_name");
        addDomainsToAtr(vbaSaveSetPanelAttrList,
                        poolList,
                        "vmsave_set.volume_pool");
        addDomainsToAtr(vbaSaveSetPanelAttrList,
                        volumeList,
                        "vmsave_set.volume_name");
    }

    /**
     * Returns the name of each resource of the given type on this server, in reply order; a null
     * reply gives an empty list.
     */
    private GtValueList getComboListContents(String nsrType) throws Exception {
        GtValueList list = new GtValueList();

        GtObjectList res = NetWorkerUtil.getResourceNames(getServiceProvider(),
                serverName, nsrType);
        if (res != null) {
            for (int i = 0; i < res.size(); i++) {
                GtAttrList al = ((GtObject)(res.objectAt(i))).getAttrList();
                String vbaName = al.getSingleValueForAttr("name").getStringValue();
                list.addValue(new GtValue(vbaName));
            }
        }
        return list;
    }

    /**
     * Replaces the allowed values of one panel field: the field's first value must hold a "domain"
     * attribute, whose old values are cleared before the new list is added.
     */
    private void addDomainsToAtr(GtAttrList panelAttrList, GtValueList valueList, String findAttrStr) {
        GtAttr attr = panelAttrList.findAttr(findAttrStr);
        GtAttr domainAttr = attr.getValueList().valueAt(0).getAttrListValue().getAttr("domain");

        if (domainAttr.getValueList() != null) {
            domainAttr.getValueList().removeAllElements();
        }
        domainAttr.addValueList(valueList);
    }

    // This class is the tab selection action.
    // It reacts to tab changes on the all and VBA save set panels.
    public class TabSelectionGtAction_NW_8_0_1 extends BasicGtAction {
        /**
         * Bound to attribute_display, which reports tab changes for both query panels.
         */
        public TabSelectionGtAction_NW_8_0_1() {
            super(null, "attribute_display");
        }

        /**
         * Reacts only to tabChange events while this node is selected. The mode is read from the
         * live panel, with a missing value treated as all save sets. An event from the panel of
         * the other mode, or naming the tab already current, is ignored; otherwise the mode's
         * current tab is updated before respondToTabSelection runs.
         */
        public void gtActionPerformed(final GtActionEvent e) {

            final MediaNWSaveSetNode node = MediaNWSaveSetNode_NW_8_0_1.this;
            // For a tabChange event the event data is the name of the newly selected tab.
            final String tab = e.isCommand("tabChange") ? (String)e.getData() : null;

            if (e.isCommand("tabChange")) {
                if (node.isSelected()) {

                    // Stored for every tab change of the selected node, even ones ignored below.
                    node.tabSelected = tab;
                    GtAttr selectionAttr;
                    String oldTab = null;

                    String selection = null;
                    // The panel value is used rather than instanceData, because instanceData is
                    // only refreshed at certain points and may still hold the previous mode.
                    selectionAttr = MediaNWSaveSetNode_NW_8_0_1.this.getPanel().getAttr("saveset_selection");
                    if ((selectionAttr != null) && selectionAttr.getValueList() != null) {
                            selection = selectionAttr.getValueList().valueAt(0).getStringValue();
                    }

                    if ((selection == null) || selection.equals(NetWorkerConstants.GTV_ALL_SAVE_SET)) {
                        // all save set
                        if (e.getName().equals("allsavesetpanel")) {
                            oldTab = currentTab;
                            if (tab.equals(currentTab)) {
                                return;
                            } else {
                                // The tab is recorded before the response, so
                                // respondToTabSelection and setChooseTableColumn see the new tab.
                                currentTab = tab;
                                MediaNWSaveSetNode_NW_8_0_1.this.respondToTabSelection(node, tab, oldTab, e, true);
                            }
                        } else {
                            return;
                        }
                    } else if (selection.equals(NetWorkerConstants.GTV_VBA_SAVE_SET)) {
                        // vba save set
                        if (e.getName().equals("vbasavesetpanel")) {
                            oldTab = vbaCurrentTab;
                            if (tab.equals(vbaCurrentTab)) {
                                return;
                            }

                            vbaCurrentTab = tab;
                            MediaNWSaveSetNode_NW_8_0_1.this.respondToTabSelection(node, tab, oldTab, e, false);
                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * On the list tab it fetches data unless gotData is already true; on the query tab it may drop
     * the stale row count. Either way it then updates the enabled details actions and the choose
     * columns state. isAllSaveSetSelected picks which filter, count and panel are affected.
     */
    private void respondToTabSelection(final MediaNWSaveSetNode node, final String tab, String oldTab,
                       final GtActionEvent e, boolean isAllSaveSetSelected) {

        if (tab.equals(NetWorkerConstants.GTV_TAB_SS_LIST)) {

            Debug.println(3, "Tab Select: " + NetWorkerConstants.GTV_TAB_SS_LIST);
            //
            // only get data if we have not already done so.
            //
            if (!gotData) {
                //
                // Get save set data
                //
                try {
                    // getData throws GTA_NO_DATASET_FOUND when the query matches nothing, which
                    // lands in the branch without a cause below.
                    getData();
                } catch (Exception exp) {
                    //
                    // We could not get data from the server.
                    //
                    // In the case of no result just clear the details
                    // pane.
                    //
                    if (exp.getCause() != null) {
                        // A failure with a cause is only reported; the stored list and count are
                        // left alone.
                        GwtDialog.exceptionDialog(getServiceProvider(), exp.getMessage());
                    } else {
                        // With no cause, such as an empty result, the mode's count is zeroed and
                        // any old sslist is removed from its filter, so the details pane no longer
                        // shows rows from an earlier query.
                        GtAttr saveSetDataAttr = null;
                        if (isAllSaveSetSelected) {
                            instanceData =((GtObjectPanel)(getPanel())).getObject();

                            saveSetDataAttr = instanceData.getAttrList().
                            findAttr("save_set");
                            objectCount = 0;
                        } else {
                            instanceData =((GtObjectPanel)(getPanel())).getObject();

                            saveSetDataAttr = instanceData.getAttrList().
                            findAttr("vmsave_set");
                            vbaObjectCount = 0;
                        }
                        GtAttr attr = ((GtValue)saveSetDataAttr.getValueList().get(0)).getAttrListValue().
                                findAttr("sslist");

                        if (attr != null) {
                            ((GtValue)saveSetDataAttr.getValueList().get(0)).getAttrListValue().remove(attr);
                        }

                        // The refresh runs through invokeFromWithinCallback because this code is
                        // itself inside a panel event callback.
                        getServiceProvider().invokeFromWithinCallback(new Runnable() {
                            public void run() {
                                refreshDetailsPane();
                            }
                        });
                        GwtDialog.exceptionDialog(getServiceProvider(), exp);
                    }

                    //
                    // Since we cannot seem to stop this change,
                    // I am cancelling it and setting it as
                    // the current tab.
                    //
                    e.cancelEvent();
                    //
                    // To make up for this problem I have put in the
                    // following.
                    //
                    if (detailsTitle != null) {
                        // After a failed fetch the event is cancelled and the old tab is sent back
                        // as the response, so the panel returns to the tab it came from; the title
                        // is updated first with the zeroed count.
                        detailsTitle.setText(getDetailsTitle());
                    }
                    e.respond(oldTab);
                }
            }
        } else if (tab.equals(NetWorkerConstants.GTV_TAB_SS_QUERY)) {
            if(isAllSaveSetSelected) {
                // Leaving for the query tab without data, while a count is still shown, clears the
                // count and repaints the pane so the old row total disappears.
                if ((objectCount != 0) && !gotData) {
                    objectCount = 0;
                    // remove the save set list
                    getServiceProvider().invokeFromWithinCallback(new Runnable() {
                        public void run() {
                            node.refreshDetailsPane();
                        }
                    });
                }
            } else {
                if ((vbaObjectCount != 0) && !gotData) {
                    vbaObjectCount = 0;
                    getServiceProvider().invokeFromWithinCallback(new Runnable() {
                        public void run() {
                            node.refreshDetailsPane();
                        }
                    });
                }
            }
            Debug.println(3, "Tab Select: " + NetWorkerConstants.GTV_TAB_SS_QUERY);
        }

        // Runs after each handled tab change, because the list tab decides whether row actions can
        // be enabled.
        node.enableRelevantDetailsActions();

        setChooseTableColumn();
    }

    /******************************************************************
     * Retrieve the save sets
     ******************************************************************/

  protected void getData() throws Exception {
        // Queries the server with the filter from the current panel and stores the rows as the
        // "sslist" attribute of the active mode's filter in instanceData. On success it sets the
        // row count and gotData. An empty result throws GTA_NO_DATASET_FOUND. It ends by
        // refreshing the details pane and showing the card of the mode.
        GtObjectList res = null;
        String selection = null;

        GtObject query = getQueryAndSetInstanceData();

        if (query != null) {

            // The mode is read again from the panel, so the result goes to the mode the user
            // currently sees.
            GtObject object = ((GtObjectPanel)(getPanel())).getObject();

            selection = (((GtValue)object.getAttrList().
                                  getAttr("saveset_selection").
                                  getValueList().firstElement())).getStringValue();

            res = null;
            GtAttr clientNameAttr = query.getAttrList().getAttr("client");
            // In VBA mode the client attribute built by getQueryAndSetInstanceData lists the
            // checked VBA names; without it nothing can be queried.
            if(selection.equals(NetWorkerConstants.GTV_VBA_SAVE_SET)) {
                vbaObjectCount = 0;
                //
                // No VBA selected. The query returns nothing.
                //
                if (clientNameAttr == null ||
                    clientNameAttr.getValueList() == null) {

                    throw new Exception(NetWorkerConstants.GTA_NO_DATASET_FOUND);
                }

                GtValueList selVBAList = clientNameAttr.getValueList();

                // One request is sent per VBA, adding a client attribute that holds only that VBA
                // name, and the replies are merged in VBA order. For example, with two VBAs
                // returning 3 and 5 rows, res ends with 8 rows.
                for (int i = 0; i < selVBAList.size(); i++) {
                    try {
                        GtAttr attr = new GtAttr("client");
                        attr.addValue((GtValue)selVBAList.get(i));
                        query.addAttr(attr); // query the save sets per VBA

                        if (res == null) {
                            res = (GtObjectList)getServiceProvider().sendMessage("networker/get_savesets_by_query",
										 query,
										 "networker/get_savesets_by_query");
                        } else {
                            GtObjectList tmp = (GtObjectList)getServiceProvider().sendMessage("networker/get_savesets_by_query",
											      query,
											      "networker/get_savesets_by_query");
                            res.addAll(tmp);
                        }
                    }
                    //
                    // Failures for individual VBAs are ignored.
                    //
                    catch(Exception e) {}
                }

                // Null means no VBA request succeeded; together with an empty reply it is reported
                // as no data.
                if (res == null ||
                    (res != null && res.size() == 0)) {

                    throw new Exception(NetWorkerConstants.GTA_NO_DATASET_FOUND);
                }
            } else {
                // All save set mode sends one request for the whole filter; an empty reply skips
                // the storing below without throwing.
                objectCount = 0;
                res = (GtObjectList)getServiceProvider().sendMessage("networker/get_savesets_by_query",
								     query, "networker/get_savesets_by_query");
            }

            if (res != null && res.size() > 0) {
                if(selection.equals(NetWorkerConstants.GTV_VBA_SAVE_SET)) {
                    //Update saveset size info by gsan size if exist
                    for(int i=0; i<res.size(); i++) {
                        // For VBA rows that carry nw_gsan_backup_size, that number is written into
                        // the size value, so the table shows it instead of the reported size; rows
                        // without it keep their size.
                        GtValue gsanVal = res.objectAt(i).getAttrList().findSingleValueForAttr("nw_gsan_backup_size");
                        if(gsanVal != null) {
                            GtValue sizeVal = res.objectAt(i).getAttrList().findSingleValueForAttr("size");
                            if(sizeVal != null) {
                                sizeVal.set_lg_uint64_t_value(gsanVal.getLongValue());
                            }
                        }
                    }
                }

                // The reply is turned into one object whose "table_display" attribute holds the
                // rows, the form the table display reads.
                GtObject listObj = Util.convertGtObjectListToGtObject(res,
								      "table_display");

                if (listObj.getAttrList().size() == 0) {

                    throw new Exception(NetWorkerConstants.GTA_NO_DATASET_FOUND);
                }

                GtAttr  resAttr = new GtAttr("sslist");

                resAttr.addValueList(listObj.getAttrList().
				     getValueListForAttr("table_display"));

                // Only a successful result replaces instanceData with the panel object, keeping
                // the user's filter values together with the new list.
                instanceData = object;

                GtAttr saveSetDataAttr = null;

                if (selection.equals(NetWorkerConstants.GTV_ALL_SAVE_SET)) {
                    saveSetDataAttr = instanceData.getAttrList().
                        findAttr("save_set");
                    objectCount = res.size();
                } else {
                    saveSetDataAttr = instanceData.getAttrList().
                        findAttr("vmsave_set");
                    vbaObjectCount = res.size();
                }

                // An existing sslist is removed before the new one is added, so the filter never
                // holds two lists.
                GtAttr attr = ((GtValue)saveSetDataAttr.getValueList().get(0)).getAttrListValue().
                    findAttr("sslist");

                if (attr != null) {
                    ((GtValue)saveSetDataAttr.getValueList().get(0)).getAttrListValue().remove(attr);
                }

                ((GtValue)saveSetDataAttr.getValueList().get(0)).getAttrListValue().add(resAttr);

                gotData = true;
            }

            // Runs even when no rows were stored, so the pane always matches the current state.
            getServiceProvider().invokeFromWithinCallback(new Runnable() {
                    public void run() {
                        refreshDetailsPane();
                    }
                });

            if (selection.equals(NetWorkerConstants.GTV_ALL_SAVE_SET)) {
                getPanel().showCard("saveset_card_panel",
                                    "saveset_card");
            } else {
                getPanel().showCard("saveset_card_panel",
                                    "vbasaveset_card");
            }

        }
    }

    /*
     * Build the save set query from the panel contents.
     */
    protected GtObject getQueryAndSetInstanceData() {
        // Builds the save set query from the active mode's filter on the panel: server name, then
        // each filter field that has a value, then the status mask, and in all save set mode also
        // level and type. It throws IllegalSelectException when a status or type subset is chosen
        // with no box checked.
        GtObject query = new GtObject();

        GtAttr attr = null;

        query.addAttr(new GtAttr("server_name", new GtValue(getServerName())));

        GtObject object = ((GtObjectPanel)(getPanel())).getObject();

        GtAttr selectionAttr = object.getAttrList().findAttr("saveset_selection");

        GtAttr selectedAttr = null;

        // The first value of saveset_selection decides the mode; any value other than all save
        // sets is handled as VBA.
        boolean isAllSaveSetSelected = selectionAttr.getValueList().getFirstValue().getStringValue().equals(
                                       NetWorkerConstants.GTV_ALL_SAVE_SET);

        if (isAllSaveSetSelected) {
            selectedAttr = object.getAttrList().getAttr("save_set");
        } else {
            selectedAttr = object.getAttrList().getAttr("vmsave_set");
        }

        GtValue selectedValue = (GtValue)selectedAttr.getValueList().firstElement();

        GtAttrList allAttrs = selectedValue.getAttrListValue();

        // Append attributes for query:
        //------------------
        // client

        attr =  allAttrs.getAttr("client_name");
        // A missing or empty client value adds no client attribute, so the query is not limited by
        // client.
        if (attr == null || attr.getValueList() == null ||
            attr.getValueList().isEmpty()) {
            // nothing chosen, take it all
        } else {
            // All save set mode sends only the first client value; VBA mode sends each VBA name
            // whose vba_selected flag is true. For example, entries A(true) and B(false) give a
            // client attribute holding only A; none checked gives a client attribute with no
            // values.
            if (isAllSaveSetSelected) {
                Debug.println(1, (String)("GTA_CLIENT_NAME: " +
						  attr.getValueList().valueAt(0).getStringValue()));
                query.addAttr(new GtAttr("client", attr.getValueList().valueAt(0)));
            } else {
                GtAttr clAttr = new GtAttr("client", 6);
                for (GtValue val : attr.getValueList()) {
                    GtAttrList al = val.getAttrListValue();
                    if (al.findSingleValueForAttr("vba_selected").getBooleanValue()) {
                        clAttr.addValue(new GtValue(al.findSingleValueForAttr("vba_name").
                                                    getStringValue()));
                    }
                }
                query.addAttr(clAttr);
            }
        }

        // volume name

        attr = allAttrs.getAttr("volume_name");
        // An empty volume name counts as not set; a value is sent under the attribute name "name",
        // not volume_name.
        if ((attr!= null) &&
            (attr.getValueList() != null) &&
             (attr.getValueList().valueAt(0) != null) &&
             !"".equals((attr.getValueList().valueAt(0)).getStringValue())) {
                Debug.println(1, (String)("GTA_VOLUME_NAME: " +
						  attr.getValueList().valueAt(0).getStringValue()));

                query.addAttr(new GtAttr("name",
				 attr.getValueList().valueAt(0)));
        }

        // vm name

        attr = allAttrs.getAttr("vm_name");
        // Attributes without the empty string check, like these, are copied into the query as they
        // are whenever their first value exists, even an empty string.
        if ( ( attr != null ) &&
             (attr != null) &&
             (attr.getValueList() != null) &&
             (attr.getValueList().valueAt(0) != null)) {
            query.addAttr(attr);
        }

        // vcenter server name

        attr = allAttrs.getAttr("vcenter_name");
        if ( ( attr != null ) &&
             (attr != null) &&
             (attr.getValueList() != null) &&
             (attr.getValueList().valueAt(0) != null)) {
            query.addAttr(attr);
        }

        // Save set name

        attr = allAttrs.getAttr("saveset_name");
        if ( ( attr != null ) &&
             (attr != null) &&
             (attr.getValueList() != null) &&
             (attr.getValueList().valueAt(0) != null)) {
            query.addAttr(attr);
        }

         // Policy name

        attr = allAttrs.getAttr("policy_name");
        if ((attr!= null) && (attr.getValueList() != null) &&
            (attr.getValueList().valueAt(0) != null) &&
             !"".equals((attr.getValueList().valueAt(0)).getStringValue()) ) {
            query.addAttr(attr);
        }

        // volume pool

        attr = allAttrs.getAttr("volume_pool");
        if ((attr!= null) &&
            (attr.getValueList() != null) &&
             (attr.getValueList().valueAt(0) != null) &&
             !"".equals((attr.getValueList().valueAt(0)).getStringValue())){
            query.addAttr(attr);
        }

        // start_time / end_time

        attr = allAttrs.getAttr("last_end_time");
        // The date range is only sent when last_end_time holds an attribute list; a missing begin
        // or end date gets a fallback below, so the query always carries both start_time and
        // end_time in that case.
        if ((attr!= null) &&
            (attr.getValueList() != null) &&
             (attr.getValueList().valueAt(0) != null) &&
             (attr.getValueList().valueAt(0)).getAttrListValue() != null) {

            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();

            GtValue startTime = al.getSingleValueForAttr("begin date");
            GtValue endTime = al.getSingleValueForAttr("end date");

            if (startTime != null) {
                query.addAttr(new GtAttr("start_time",
					 startTime));
            } else {

                //
                // Set the start time to something very early
                // if none has been selected
                //
                Calendar startDate = Calendar.getInstance();

                // clear() resets every field first, so only the date given next is set and the
                // time of day is midnight in local time.
                startDate.clear();
                startDate.set(1970, 1, 1);

                GtValue timeValue = new GtValue();
                timeValue.setTimeValue(startDate.getTimeInMillis() / 1000);

                query.addAttr(new GtAttr("start_time",
					 timeValue));

            }

            if (endTime != null) {
                query.addAttr(new GtAttr("end_time",
					 endTime));
            } else {
                //
                // Set the end time to now
                // if none has been selected
                //
                Calendar rightNow = Calendar.getInstance();

                // A missing end date becomes the current time in whole seconds.
                GtValue timeValue = new GtValue();
                timeValue.setTimeValue(rightNow.getTimeInMillis() / 1000);

                query.addAttr(new GtAttr("end_time",
					 timeValue));

            }
        }

        // save set ID

        attr = allAttrs.getAttr("saveset_id_as_string");
        if ((attr!= null) && (attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {

            query.addAttr(attr);
        }

        // checkpoint id and sequence

        attr = allAttrs.getAttr("checkpoint_id_and_seq");
        if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {
            query.addAttr(attr);
        }

        // count_op

        attr = allAttrs.getAttr("count_op");
        if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {
            query.addAttr(attr);
        }

        // count

        attr = allAttrs.getAttr("count");
        if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {
            query.addAttr(attr);
        }

         //-----------------
        // status
        int uiStatus = 0;

        // With the All radio chosen in a pane, the matching mask stays 0; the VBA pane has no type
        // radio, so allTypeSelected keeps its default there.
        boolean allStatusSelected = true;
        boolean allTypeSelected = true;

        if (isAllSaveSetSelected) {
            allStatusSelected = getPanel().isRadioSelectedInPanel("save_set_status_pane",
								 NetWorkerConstants.GTV_SELECT_ALL);

             allTypeSelected = getPanel().isRadioSelectedInPanel("save_set_type_pane",
								 NetWorkerConstants.GTV_SELECT_ALL);
        } else {
            allStatusSelected = getPanel().isRadioSelectedInPanel("vmsave_set_status_pane",
								 NetWorkerConstants.GTV_SELECT_ALL);
        }

    	// Each checked status box adds its bit to uiStatus. For example, browsable (1) and
    	// recoverable (8) give 9; aborted and suspect give 0x10000|0x20000 = 0x30000.
    	if (!allStatusSelected) {

            //
            // When All is not selected, accumulate the selected items
            // If non are selected then flag an error.
            //

            attr = allAttrs.getAttr("browsable");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {
                if((attr.getValueList().valueAt(0)).getBooleanValue()) {
                    uiStatus |= 1;
                }
            }

            attr = allAttrs.getAttr("recyclable");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {
                if((attr.getValueList().valueAt(0)).getBooleanValue()) {
                    uiStatus |= 2;
                }
            }

            attr = allAttrs.getAttr("recoverable");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {
                if((attr.getValueList().valueAt(0)).getBooleanValue()) {
                    uiStatus |= 8;
                }
            }

            attr = allAttrs.getAttr("scannedin");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {
                if((attr.getValueList().valueAt(0)).getBooleanValue()) {
                    uiStatus |= 4;
                }
            }

            attr = allAttrs.getAttr("aborted");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {
                if((attr.getValueList().valueAt(0)).getBooleanValue()) {
                    uiStatus |= 0x10000;
                }
            }

            attr = allAttrs.getAttr("suspect");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {
                if((attr.getValueList().valueAt(0)).getBooleanValue()) {
                    uiStatus |= 0x20000;
                }
            }

            attr = allAttrs.getAttr("inprogress");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {
                if((attr.getValueList().valueAt(0)).getBooleanValue()) {
                    uiStatus |= 0x10;
                }
            }

            attr = allAttrs.getAttr("checkpoint_enabled");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null)) {
                if((attr.getValueList().valueAt(0)).getBooleanValue()) {
                    uiStatus |= 0x800;
                }
            }

            // A subset of statuses with nothing checked is rejected before any request is sent.
            if (uiStatus == 0) {
                throw new MediaNWSaveSetNode.IllegalSelectException((String)(I18N.JI18N(60753,"Status is required")));
            }
     	}

        // Always sent: 0 when All was chosen, otherwise the combined mask.
        query.addAttr(new GtAttr("status", new GtValue(uiStatus)));


         //----------------- only in case of all save set
        if (isAllSaveSetSelected) {
        // level

            attr = allAttrs.findAttr("level");

            // Level text becomes a number: "Full" gives 0, "All" or an empty or missing value
            // gives 10, and any other text is parsed, so "5" gives 5 and non-numeric text throws
            // NumberFormatException.
            int level;
            if (attr != null &&
               (attr.getValueList() != null) &&
               (attr.getValueList().valueAt(0) != null) &&
               !"".equals((attr.getValueList().valueAt(0)).getStringValue())) {

                String level_str =
                attr.getValueList().valueAt(0).getStringValue();

                //
                // Convert string value into integer
                //
                if (level_str.equals("Full")) {
                    level = 0;
                } else if (level_str.equals("All")) {
                    level = 10;
                } else {
                    level = (new Integer(level_str)).intValue();
                }
            }
            else {
                level = 10;    //Default is All
            }

            query.addAttr(new GtAttr("level",
				 new GtValue(level)));


            //----------------
         // type

            int uiType = 0;

            // Each checked type box adds its bit. For example, nw (0x40000000) and ndmp (0x200000)
            // give 0x40200000; a subset with nothing checked throws "Type is required".
            if (!allTypeSelected) {

            attr = allAttrs.getAttr("nw");
            if ((attr!= null) &&
                (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null) &&
                ((attr.getValueList().valueAt(0)).getBooleanValue())) {
                uiType |= 0x40000000;
            }

            attr = allAttrs.getAttr("dedupe");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null) &&
                ((attr.getValueList().valueAt(0)).getBooleanValue())) {
                uiType |= 0x20000000;
            }

            attr = allAttrs.getAttr("datadomain_dedupe");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null) &&
                ((attr.getValueList().valueAt(0)).getBooleanValue())) {
                uiType |= 0x100;
            }

            attr = allAttrs.getAttr("ndmp");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null) &&
                ((attr.getValueList().valueAt(0)).getBooleanValue())) {
                uiType |= 0x200000;
            }

            attr = allAttrs.getAttr("raw");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null) &&
                ((attr.getValueList().valueAt(0)).getBooleanValue())) {
                uiType |= 0x100000;
            }

            attr = allAttrs.getAttr("snapshot");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null) &&
                ((attr.getValueList().valueAt(0)).getBooleanValue())) {
                uiType |= 0x4000000;
            }

            attr = allAttrs.getAttr("synthetic full");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null) &&
                ((attr.getValueList().valueAt(0)).getBooleanValue())) {
                uiType |= 0x200;
            }

            attr = allAttrs.getAttr("rehydrated");
            if ((attr!= null) && (attr.getValueList() != null) &&
                (attr.getValueList().valueAt(0) != null) &&
                ((attr.getValueList().valueAt(0)).getBooleanValue())) {
                uiType |= 0x400;
            }

            if (uiType == 0) {
                throw new MediaNWSaveSetNode.IllegalSelectException((String)(I18N.JI18N(60754,"Type is required")));
            }

     	}
        // The type attribute is only sent in all save set mode; VBA queries carry neither level
        // nor type.
        query.addAttr(new GtAttr("type",
				 new GtValue(uiType)));
     }

        return query;
    }

  /**
   * Reuses the inherited selection handling for the all save set table.
   */
  public class MediaNWAllSaveSetSelectionGtAction extends MediaNWSaveSetSelectionGtAction {
    public MediaNWAllSaveSetSelectionGtAction() {
        super("save_set.sslist");
        }
    }

    public  class MediaNWVBASaveSetSelectionGtAction extends BasicGtAction {
      public MediaNWVBASaveSetSelectionGtAction() {
        super(null, "vmsave_set.sslist");
        }

        /**
         * Only selectionChanged events count: a non-null value list marks a VBA row as selected,
         * and the details actions are re-evaluated so row actions follow the selection.
         */
        public void gtActionPerformed(GtActionEvent e) {
          if (e.getCommand().equals("selectionChanged")) {
            MediaNWSaveSetNode_NW_8_0_1 node = MediaNWSaveSetNode_NW_8_0_1.this;
            GtValueList vl = e.getValueList();
            node.vbasslistIsSelected = vl != null ? true : false;
            node.enableRelevantDetailsActions();
        }
        }
    }

    /**
     * Returns the values of the first attribute of the current mode's table selection, taken from
     * makeCopy of that attribute. It is null when the table has no selection or the mode is
     * neither known value. Null instanceData is handled as all save set mode.
     */
    public GtValueList getSelectedSaveSets() {
        GtValueList vl = null;
        GtAttr attr = null;
        String selection = null;

        if(instanceData != null) {
            selection = (((GtValue)instanceData.getAttrList().
                                      getAttr("saveset_selection").
                                      getValueList().firstElement())).getStringValue();
        }
        if(selection != null && !selection.equals(NetWorkerConstants.GTV_ALL_SAVE_SET)) {
                if(selection == null || selection.equals(NetWorkerConstants.GTV_VBA_SAVE_SET)) {
                    // getSelection returns the selected rows wrapped in one attribute; the first
                    // element of its first value's attribute list is the list of row values.
                    GtAttr vbaSaveSetAttr = getPanel().getSelection("vmsave_set.sslist");
                    if(vbaSaveSetAttr == null)
                        return null;
                    attr =  (GtAttr)vbaSaveSetAttr.getValueList().getFirstValue().
                      getAttrListValue().elementAt(0);
                }
        } else {
            GtAttr saveSetAttr = getPanel().getSelection("save_set.sslist");
            if(saveSetAttr == null)
                return null;
            attr = (GtAttr)saveSetAttr.getValueList().getFirstValue().
                getAttrListValue().elementAt(0);
        }

        if(attr != null) {
            GtAttr newAttr = attr.makeCopy();
            vl = newAttr.getValueList();
        }
        return vl;
    }

    /**
     * Records the all save set table when it signs on, so setChooseTableColumn can enable choose
     * columns for it; the inherited handling runs first.
     */
    public class AllSaveSetTableSignOnGtAction extends TableSignOnGtAction {
      public AllSaveSetTableSignOnGtAction() {
        super("save_set.sslist");
        }

        public void gtActionPerformed(final GtActionEvent e) {
            // call super first
            super.gtActionPerformed(e);

            if (e.getCommand().equals("info_signed_on")) { // table signed on
              if (e.getSource() instanceof TableGtAttrDisplay) {
                allSaveSetTable = (TableGtAttrDisplay) e.getSource();
	    }
	}
        }
    }

    /**
     * Same as the all save set version, for the VBA table.
     */
    public class VBASaveSetTableSignOnGtAction extends TableSignOnGtAction {
      public VBASaveSetTableSignOnGtAction() {
        super("vmsave_set.sslist");
        }

        public void gtActionPerformed(final GtActionEvent e) {
            // call super first
            super.gtActionPerformed(e);

            if (e.getCommand().equals("info_signed_on")) { // table signed on
              if (e.getSource() instanceof TableGtAttrDisplay) {
                vbaSaveSetTable = (TableGtAttrDisplay) e.getSource();
                    }
                }
            }
        }

        /**
         * Change-expiration action placed in the task menu, which collects the selected save sets
         * of the current mode and refuses the whole request if any of them is recyclable.
         */
        public static class MediaNWQueryManageSavesetsExpiration extends ManageSavesetsExpiration {
            public MediaNWQueryManageSavesetsExpiration() {
        super(NetWorkerConstants.GTV_CHANGE_EXPIRATION,
              null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 1L, 3L),
              null,
                  new MenuLocation(1L, 3L) );
            }

            /**
             * Returns one attribute list per selected save set, in selection order, or null when
             * no node or no rows are selected. The provider of the node is adopted first when it
             * reports a current server.
             */
            public GtAttrList[] getSelected() {
                GtAttrList[] selectedList = null;
                MediaNWSaveSetNode node = (MediaNWSaveSetNode) getSelection();
                if (node == null) {
                    return selectedList;
                }
                String serverName = (node.getServiceProvider()).getCurrentServer();
                if (serverName != null) {
                    setServiceProvider(node.getServiceProvider());
                }
                GtValueList vl = node.getSelectedSaveSets();
                if (vl == null || vl.size() == 0) {
                    return null;
                } else {
                    selectedList = new GtAttrList[vl.size()];
                    for (int i = 0; i < vl.size(); i++) {
                        GtAttrList al = vl.valueAt(i).getAttrListValue();
                        // Every selected row must carry a status value; the check compares against
                        // the localized word, so a status text containing it in the active
                        // language blocks the change.
                        String status = vl.valueAt(i).getAttrListValue().getValueListForAttr(
                                "status").getFirstValue().getStringValue();
                        // One recyclable row shows a dialog naming its save set id and returns
                        // null, so no row in the selection is changed.
                        if (status.contains(I18N.JI18N(8579, "recyclable"))) {
                            Object[] arguments = {vl.valueAt(i).getAttrListValue().getValueListForAttr(
                                    "saveset_id_as_string").getFirstValue().getStringValue()};
                            String message = MessageFormat.format(I18N.JI18N(106973,
                                    "Cannot change browse/retention time of recyclable save set {0}"), arguments);
                            GwtDialog.exceptionDialog(getServiceProvider(), message);
                            return null;
                        }
                        if (al != null) {
                            selectedList[i] = vl.valueAt(i).getAttrListValue();
                        }
                    }
                    return selectedList;
                }
            }
        }
}
