/*
 * A recover-wizard page that decides where the volumes for a recovery come from and which storage
 * node reads them. When the user asks for volume information, getVolumes sends the wizard's
 * recover entries to the remote agent in a "get volumes" message. It splits the reply into
 * required non-clone volumes and clone volumes grouped by pool, caching them in the shared maps.
 * The table, pool and storage-node updaters all read those maps, so getVolumes must run before
 * them. A storage-node choice is offered only when it reaches every listed volume. preProcessPage
 * and processPage keep the panel and the Next button in step with the radio and pool choices, and
 * getPageAttrs packs the result into wizard data plus "-J"/"-b" recover options.
 */
package COM.ralvarex.networkerold.recover;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Page state lives in the maps and lists below. getVolumes replaces the maps wholesale, and
 * resetPage empties the two lists so that the next fetch is not skipped.
 */
public class RecoverGetVolumeInfoPage extends RecoverCommonPage {

    //HashMap<volume_name, volume_data>
    HashMap<String, GtAttrList> reqVolumes = new HashMap(); // reqVolumes has no clone volume

    /**
     * Maps each pool to GtValues that wrap the attribute lists of its clone volumes, with at most
     * one entry per volume name. Clones whose name is also a required volume are left out.
     */
    HashMap<String, GtValueList> altPoolVolumes = new HashMap(); // clone volumes per pool

    /**
     * Maps each pool to the distinct save-set names found on its clone volumes; isPoolContainsAll
     * checks these against recoverSSList.
     */
    HashMap<String, GtValueList> altVolPools = new HashMap(); // poolName, ssName

    HashMap<String, Set<String>> altSnodes = new HashMap();

    /**
     * The recover entries behind the last query, compared by getVolumes so the agent is not asked
     * again for the same entries.
     */
    GtValueList recoverList = new GtValueList();

    /**
     * Sorted merge of every entry's "recover list" values, rebuilt by updateRecoverSSList. A
     * non-empty list also marks that a fetch has already been made for recoverList.
     */
    GtValueList recoverSSList = new GtValueList();

    public RecoverGetVolumeInfoPage(RecoverWizard recoverWizard){
        super(recoverWizard);
    }

    /**
     * Nothing is loaded here; the volume data is fetched on demand from preProcessPage and
     * processPage.
     */
    public boolean init(GtObject obj) {
        return true;
    }

    /**
     * Handles navigation events before the page is shown: restoring it from saved wizard data,
     * resetting it, and deciding whether Next is enabled.
     */
    public boolean preProcessPage(GtActionEvent e) {

        GwtWizard wizard = recoverWizard.getWizard();
        boolean disable = false;
        GtValueList vl = null;

        String cloneSel = null;
        String snSel = null;

        // Replays saved selections: each radio gets a "select" meta update carrying the stored
        // value. The volume data is then refetched so that the tables and choosers match those
        // selections.
        if (e.isCommand("furthest page")) {
            GtAttrList al = new GtAttrList();
            recoverWizard.getVolInformationWizardData(al, recoverWizard.defaultValues);
            //update page with panel contents
            String sel = al.getAttr("fetch vol info radio").getValueList().
                                            getFirstValue().getStringValue();
            GtAttr attr = new GtAttr("select", new GtValue(sel));
            GtAttrList altAl = new GtAttrList();
            altAl.addAttr(attr);
            recoverWizard.getWizard().getPanel().updateMeta(new GtAttr("fetch vol info radio",
                                                                       new GtValue(altAl)));
            cloneSel = al.getAttr("pick clones radio").getValueList().
                                            getFirstValue().getStringValue();
            attr = new GtAttr("select", new GtValue(cloneSel));
            altAl = new GtAttrList();
            altAl.addAttr(attr);
            recoverWizard.getWizard().getPanel().updateMeta(new GtAttr("pick clones radio",
                                                                       new GtValue(altAl)));

            // Nothing more is restored when the user chose not to fetch volume information. A null
            // clone selection also stops here, which keeps the cloneSel.equals call below from
            // failing.
            if (sel.equals(NetWorkerConstants.GTA_NW_CHOOSE_VOLUMES) || cloneSel == null)
                return true;

            // The stored storage node, if any, is passed to setStorageNodeDomain below so it stays
            // selected instead of the panel's current value.
            if (al.getAttr("storage_node") != null &&
                al.getAttr("storage_node").getValueList() != null)
                snSel = al.getAttr("storage_node").getValueList().
                                                getFirstValue().getStringValue();

            getVolumes();
            updateReqVolumesTable();
            // For required volumes the storage-node domain comes from those volumes. Otherwise the
            // stored pool is restored as the pool selection first, and the domain is built from
            // that pool's clone volumes.
            if (cloneSel.equals(NetWorkerConstants.GTA_USE_REQUIRED_VOLUMES))
                setStorageNodeDomain(getReqVolumesSnodes(), snSel);
            else {
                String pool = null;
                if (al.getAttr("alternate pool") != null &&
                    al.getAttr("alternate pool").getValueList() != null)
                    pool = al.getAttr("alternate pool").getValueList().
                                                    getFirstValue().getStringValue();
                updateAltVolumePoolDomain(pool);
                setStorageNodeDomain(getAltPoolVolumesSnodes(pool), snSel);
            }
            return true;
        }

        // Every path below this point resets the button label to Next.
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);

        if (e.getCommand().equals(GwtWizard.BACK_BUTTON)) {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
            wizard.enableWizardButton(GwtWizard.CLOSE_BUTTON);
            return true;
        }

        // When the furthest page reached lies before this page or beyond the check-results page,
        // the cached lists, radios, tables and domains are cleared.
        if (e.getCommand().equals(GwtWizard.NEXT_BUTTON)){
            int furthest = recoverWizard.getWizard().getFurthestPage();
            if (furthest < recoverWizard.getWizard().getPageIndex("page_get_volume_info") ||
                    furthest > recoverWizard.getWizard().getPageIndex("page_check_results"))
                resetPage();
        }

        // With alternate volumes by pool selected and pools known, Next stays off unless the
        // chosen pool holds every needed save set. isPoolContainsAll also sets or clears the pool
        // warning as it runs.
        if (isAltVolumeByPoolButtonSelected() && !altVolPools.isEmpty())
            disable = !isPoolContainsAll(wizard.getPanel().
                getStringValueForAttrInPanel("wizard_base.alternate pool", "alternate pool"));

        if (disable){
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            wizard.clearSidebar();
        } else {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        }

        return true;
    }

    /**
     * Reacts to radio and pool changes on this page by refetching or rebuilding tables and
     * domains. It then enables Next unless a pool is required but none is chosen.
     */
    public boolean processPage(GtActionEvent e) {

        GwtWizard wizard = recoverWizard.getWizard();
        boolean disable = false;
        String pool = "";

        // Events arriving while another wizard page is current are ignored.
        if (!wizard.isCurrentPageName("page_get_volume_info"))
            return true;

        if (e.isCommand("selectionChanged")){
            // Choosing to fetch volume information triggers the agent query. getVolumes returns
            // early when the recover entries are unchanged and already processed, so repeat clicks
            // reuse the cached maps.
            if (e.isName("fetch vol info radio") && e.isData(NetWorkerConstants.GTA_FETCH_VOL_INFO)){
                getVolumes();
                updateReqVolumesTable();
                setStorageNodeDomain(getReqVolumesSnodes(), null);
                if (isAltVolumeByPoolButtonSelected()){
                    pool = getSelectedAltVolumePool();
                    setStorageNodeDomain(getAltPoolVolumesSnodes(pool), null);
                    // An empty or unset pool disables Next, because no alternate volumes can be
                    // listed without one.
                    if (pool == null || pool.length() == 0)
                        disable = true;
                } else {
                    setStorageNodeDomain(getReqVolumesSnodes(), null);
                }
            }

            if (e.isName("pick clones radio")){
                // The pool domain is rebuilt from altVolPools, keeping the pool already shown in
                // the panel because null is passed.
                if (e.isData(NetWorkerConstants.GTA_PICK_ALTERNATE_VOLUMES)){
                    updateAltVolumePoolDomain(null);
                    updateAltVolumesTable();
                    pool = getSelectedAltVolumePool();
                    setStorageNodeDomain(getAltPoolVolumesSnodes(pool), null);
                    if (pool == null || pool.length() == 0)
                        disable = true;
                } else if (e.isData(NetWorkerConstants.GTA_USE_REQUIRED_VOLUMES)){
                    setStorageNodeDomain(getReqVolumesSnodes(), null);
                }

            }

            // Pool changes arrive both as selectionChanged and as dataChanged, and both rebuild
            // the alternate table and the storage-node domain for the trimmed pool name.
            if (e.isName("wizard_base.alternate pool")){
                updateAltVolumesTable();
                pool = getSelectedAltVolumePool();
                setStorageNodeDomain(getAltPoolVolumesSnodes(pool), null);
                if (pool == null || pool.length() == 0)
                    disable = true;
            }
        }

        if (e.isCommand("dataChanged")){
            if (e.isName("wizard_base.alternate pool")){
                updateAltVolumesTable();
                pool = getSelectedAltVolumePool();
                setStorageNodeDomain(getAltPoolVolumesSnodes(pool), null);
                if (pool == null || pool.length() == 0)
                    disable = true;
            }
        }

        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);

        // When the user chose not to fetch volume information, no pool is needed, so any earlier
        // reason to disable Next is dropped.
        if (recoverWizard.getPanel().isRadioSelectedInPanel("fetch vol info radio",
                                        NetWorkerConstants.GTA_NW_CHOOSE_VOLUMES)){
            disable = false;
        }

        if (disable){
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            wizard.clearSidebar();
        } else {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        }

        return true;
    }

    /**
     * No work is done after the page; the result is read later through getPageAttrs.
     */
    public boolean postProcessPage(GtActionEvent e) {

        GwtWizard wizard = recoverWizard.getWizard();


        return true;
    }

    public boolean getUserConfirmation() {
        return true;
    }

    /**
     * Builds the review text: one "Volume information" item chosen from the radio state, plus a
     * "Storage node" item when one is set. In the plain fetch case the item's value is the
     * GTA_USE_REQUIRED_VOLUMES constant itself.
     */
    public String getReviewContents() {

        GwtWizard wizard = recoverWizard.getWizard();
        StringBuffer results = new StringBuffer();
        String msg = null;

        if (recoverWizard.getPanel().isRadioSelectedInPanel("fetch vol info radio",
                                        NetWorkerConstants.GTA_NW_CHOOSE_VOLUMES)){
            addReviewItem(results, I18N.JI18N(97163, "Volume information"),
                                NetWorkerConstants.GTA_NW_CHOOSE_VOLUMES);
        } else if (isAltVolumeByPoolButtonSelected()){
            String pool = wizard.getPanel().getStringValueForAttrInPanel(
                          "wizard_base.alternate pool", "alternate pool");
            // The pool name fills the {0} slot, so a pool named P1 gives "Pick alternate volumes
            // in pool [P1]".
            Object[] arguments = new Object[] { pool };
            msg = MessageFormat.format(I18N.JI18N(97164,
                    "Pick alternate volumes in pool [{0}]"), arguments);
            addReviewItem(results, I18N.JI18N(97163, "Volume information"), msg);
        } else {
            addReviewItem(results, I18N.JI18N(97163, "Volume information"),
                                NetWorkerConstants.GTA_USE_REQUIRED_VOLUMES);
        }

        String snode = wizard.getPanel().getStringValueForAttrInPanel(
                        "wizard_base.storage_node", "storage_node");

        if (snode != null){
            addReviewItem(results, I18N.JI18N(33034, "Storage node"), snode);
        }

        return results.toString();
    }

    /**
     * Collects the page's panel values under "wizard_base", wraps that in "wizard data", and adds
     * a "recover options" attribute when a storage node or pool applies.
     */
    public GtAttrList getPageAttrs() {

        GwtWizard wizard = recoverWizard.getWizard();
        GtAttrList al = new GtAttrList();
        GtAttr attr = null;
        al = new GtAttrList();
        String snode = wizard.getPanel().getStringValueForAttrInPanel(
                        "wizard_base.storage_node", "storage_node");
        // A null storage node simply leaves the attribute out, so later readers must allow for it
        // being missing.
        if (snode != null)
            al.addAttr(new GtAttr("storage_node", new GtValue(snode)));

        //primary radio button
        al.addAttr(new GtAttr("fetch vol info radio", new GtValue(
                        wizard.getPanel().getRadioSelectedInPanel("fetch vol info radio"))));
        //secondary radio button
        al.addAttr(new GtAttr("pick clones radio", new GtValue(
                        wizard.getPanel().getRadioSelectedInPanel("pick clones radio"))));
        //reqVolumes
        if (wizard.getPanel().getValueListForAttrInPanel("wizard_base.required volumes",
                                        "required volumes") != null){
            // Uses the same type code 9 that resetPage and the table updaters use for the volume
            // tables.
            attr = new GtAttr("required volumes", 9);
            attr.addValueList(wizard.getPanel().getValueListForAttrInPanel(
                                "wizard_base.required volumes", "required volumes"));
            al.add(attr);
        }

        //alternate volumes
        if (wizard.getPanel().getValueListForAttrInPanel(
                        "wizard_base.alternate volumes", "alternate volumes") != null){
            attr = new GtAttr("alternate volumes", 9);
            attr.addValueList(wizard.getPanel().getValueListForAttrInPanel(
                                "wizard_base.alternate volumes", "alternate volumes"));
            al.add(attr);
        }
        //alternate pool
        if (wizard.getPanel().getNestedAttrInPanel(
                        "wizard_base.alternate pool") != null)
            al.add(wizard.getPanel().getNestedAttrInPanel("wizard_base.alternate pool"));
        else
            al.add(new GtAttr("alternate pool", 6));

        // finalize the attrlist
        attr = new GtAttr("wizard_base", new GtValue(al));
        // Wraps the list twice so the result has the shape "wizard data" → "wizard_base" → page
        // attributes.
        al = new GtAttrList();
        al.addAttr(attr);
        attr = new GtAttr("wizard data", new GtValue(al));
        al = new GtAttrList();
        al.addAttr(attr);

        // Node sn1 with pool Gold gives the string -J sn1 -b "Gold". A pool alone gives a string
        // that starts with a space, such as  -b "Gold". With neither, no "recover options"
        // attribute is added.
        String cmd = null;
        if (snode != null)
            cmd = "-J " + snode;
        if (isAltVolumeByPoolButtonSelected()){
            String pool = wizard.getPanel().getStringValueForAttrInPanel(
                          "wizard_base.alternate pool", "alternate pool");
            // The pool name is wrapped in double quotes so a name containing spaces stays one
            // argument.
            cmd = (cmd == null ? "" : cmd) + " -b " + '\"' + pool + '\"';
        }

        if (cmd != null){
            attr = new GtAttr("recover options", new GtValue(cmd));
            al.add(attr);
        }

        return al;
    }

    /**
     **  service functions
     **
     **/
    public void getVolumes(){

        // Fetches the volumes for the current recover entries and rebuilds reqVolumes,
        // altPoolVolumes and altVolPools in two passes over the same reply.
        GtObjectList res = null;
        GtAttrList al = new GtAttrList();
        GtAttr attr = null;
        GtValueList vl = recoverWizard.getRemoteAgent().getRecoverEntriesForGetVolumes();

        // With no recover entries, the earlier maps and lists are kept unchanged.
        if (vl == null || vl.size() == 0)
            return;

        // The same entries with an already built save-set list mean the cached maps are still
        // current, so no query is sent.
        if (recoverList.equals(vl) && recoverSSList != null && recoverSSList.size() > 0)
            return;
        else
            recoverList = vl;

        // The needed save-set list is rebuilt before the query, so isPoolContainsAll compares
        // against the new entries even if the query fails.
        updateRecoverSSList();

        // The entries travel in the query as "recover stdin".
        attr = new GtAttr("recover stdin", 6) ;
        attr.addValueList(recoverList);

        GtObject query = new GtObject();
        query.addAttr(new GtAttr("message type", new GtValue("get volumes")));
        query.addAttr(new GtAttr("server", new GtValue(recoverWizard.getNWServerNameFromClient())));
        query.addAttr(new GtAttr("client", recoverWizard.getWizardAttrValue("client")));
        query.addAttr(attr);

        try {
            Set<String> reqVolSet = new HashSet();
            // The maps are emptied before sending, so a failed or empty reply leaves no volumes
            // from an earlier query.
            reqVolumes = new HashMap();
            altPoolVolumes = new HashMap();
            altVolPools = new HashMap();
            Vector<String> types = new Vector();
            types.addElement("get volumes");

            res = recoverWizard.sendRemoteAgentMessage(query, types);

            if (res != null && res.size() > 0){

                // Run on the whole reply before either pass reads it, so both passes see any
                // attributes it adds.
                RecoverWizard.addMediaTypeClass(res, "media type");

                // First pass, which records every non-clone volume name. The second pass needs the
                // complete set to drop clones of required volumes.
                for (int i = 0; i < res.size(); i++){
                    al = res.objectAt(i).getAttrList();
                    String volName = al.getSingleValueForAttr("volume name").getStringValue();
                    boolean isCloneVol = al.getSingleValueForAttr("clone volume").getBooleanValue();
                    if (!isCloneVol){
                        reqVolSet.add(volName);
                        if (!reqVolumes.containsKey(volName))
                            reqVolumes.put(volName, al);
                    }
                }
            }

            // put alternative volumes to the hash
            if (res != null && res.size() > 0){
                // Second pass. For example, a reply of A (not a clone), A (clone in P1, "/x") and
                // B (clone in P1, save sets "/y" then "/z") yields reqVolumes {A}, altPoolVolumes
                // {P1: [B]} and altVolPools {P1: ["/y", "/z"]}.
                for (int i = 0; i < res.size(); i++){
                    al = res.objectAt(i).getAttrList();
                    String volName = al.getSingleValueForAttr("volume name").getStringValue();
                    boolean isCloneVol = al.getSingleValueForAttr("clone volume").getBooleanValue();

                    if (!isCloneVol || reqVolSet.contains(volName))
                        continue;

                    String pool = al.getSingleValueForAttr("volume pool").getStringValue();
                    String ss = al.getSingleValueForAttr("save set").getStringValue();

                    GtValueList altVl = new GtValueList();
                    altVl.add(new GtValue(al));
                    if (altPoolVolumes.containsKey(pool)){
                        GtValueList tmpVl = altPoolVolumes.get(pool);
                        boolean match = false;
                        // Compares whole "volume name" attributes to keep one entry per volume in
                        // the pool.
                        for (int j = 0; j < tmpVl.size(); j ++){
                            if (al.getAttr("volume name").equals(
                                ((GtValue)tmpVl.elementAt(j)).getAttrListValue().getAttr("volume name"))){
                                match = true;
                                break;
                            }
                        }
                        if (!match){
                            tmpVl.add(new GtValue(al));
                            altPoolVolumes.put(pool, tmpVl);
                        }
                    } else {
                        altPoolVolumes.put(pool, altVl);
                    }

                    // Save sets are recorded even for a volume skipped as a duplicate above, since
                    // one volume can carry several save sets.
                    if (altVolPools.containsKey(pool)){
                        vl = altVolPools.get(pool);
                        if (!vl.contains(new GtValue(ss))){
                            vl.add(new GtValue(ss));
                            altVolPools.put(pool, vl);
                        }
                    } else {
                        vl = new GtValueList();
                        vl.add(new GtValue(ss));
                        altVolPools.put(pool, vl);
                    }
                }
            }

        } catch(Exception e) {
            // Failures are shown in a dialog instead of being thrown, leaving whatever the maps
            // held when the error occurred.
            GwtDialog.exceptionDialog(recoverWizard.getServiceProvider(), e);
        }
    }

    /**
     * Returns the page to its defaults. Emptying both lists means the next getVolumes call queries
     * the agent again.
     */
    protected void resetPage(){
        recoverList = new GtValueList();
        recoverSSList = new GtValueList();
        recoverWizard.getPanel().selectRadioInPanel("pick clones radio",
                                                    NetWorkerConstants.GTA_USE_REQUIRED_VOLUMES);
        recoverWizard.getPanel().selectRadioInPanel("fetch vol info radio",
                                                    NetWorkerConstants.GTA_NW_CHOOSE_VOLUMES);
        GtAttrList al = new GtAttrList();
        GtAttr volEntries = new GtAttr("required volumes", 9);
        al.addAttr(volEntries);
        GtAttr attr = new GtAttr("wizard_base", new GtValue(al));
        recoverWizard.getPanel().setAttr("wizard_base.required volumes", attr);

        al = new GtAttrList();
        volEntries = new GtAttr("alternate volumes", 9);
        al.addAttr(volEntries);
        attr = new GtAttr("wizard_base", new GtValue(al));
        recoverWizard.getPanel().setAttr("wizard_base.alternate volumes", attr);

        // The empty domain removes every storage-node choice, while the current selection value is
        // kept because null is passed.
        Set<String> snodes = new HashSet();
        setStorageNodeDomain(snodes, null);

        GtAttr domain = new GtAttr("domain", 6);
        al = new GtAttrList();
        al.addAttr(domain);
        recoverWizard.getWizard().getPanel().updateMeta(new GtAttr("wizard_base.alternate pool",
                                                                        new GtValue(al)));
    }

    /**
     * Rebuilds the required-volumes table, one row per entry in reqVolumes. Rows follow HashMap
     * order, so their order is not fixed.
     */
    protected void updateReqVolumesTable(){
        GtAttrList al = new GtAttrList();
        GtValue val = null;
        GtAttr volEntries = new GtAttr("required volumes", 9);
        for (String vol : reqVolumes.keySet()) {
            GtAttrList reqVolAl = new GtAttrList();
            al = reqVolumes.get(vol);
            val = al.getSingleValueForAttr("volume name");
            GtAttr attr = new GtAttr("volume_name", val);
            reqVolAl.add(attr);

            val = al.getSingleValueForAttr("volume location");
            // A missing location leaves that column out of the row instead of adding an empty
            // cell.
            if (val != null) {
                attr = new GtAttr("device or location", val);
                reqVolAl.add(attr);
            }

            val = al.getSingleValueForAttr("media type");
            attr = new GtAttr("saveset_media_type", val);
            reqVolAl.add(attr);

            val = al.getSingleValueForAttr("media type class");
            attr = new GtAttr("media type class", val);
            reqVolAl.add(attr);
            val = al.getSingleValueForAttr("status");
            attr = new GtAttr("status", val);
            reqVolAl.add(attr);
            volEntries.addValue(new GtValue(reqVolAl));
        }

        al = new GtAttrList();
        al.addAttr(volEntries);
        GtAttr attr = new GtAttr("wizard_base", new GtValue(al));
        recoverWizard.getPanel().setAttr("wizard_base.required volumes", attr);
    }

    protected void updateAltVolumesTable(){
        String selPool = recoverWizard.getPanel().getStringValueForAttrInPanel(
                          "wizard_base.alternate pool", "alternate pool");
        updateAlternateVolumes(selPool);
    }

    /**
     * The pool chooser's domain becomes the pools found in altVolPools. The selection is set to
     * the given pool, or to the panel's current pool when none is given.
     */
    protected void updateAltVolumePoolDomain(String pool){
        String selPool = pool != null ? pool :
                recoverWizard.getPanel().getStringValueForAttrInPanel(
                                "wizard_base.alternate pool", "alternate pool");

        GtAttr domain = new GtAttr("domain", 6);
        if (!altVolPools.isEmpty()) {
            for (String poolName : altVolPools.keySet()) {
                domain.addValue(new GtValue(poolName));
            }
        }
        GtAttrList al = new GtAttrList();
        al.addAttr(domain);
        recoverWizard.getWizard().getPanel().updateMeta(new GtAttr("wizard_base.alternate pool",
                                                                    new GtValue(al)));

        GtAttr attr = new GtAttr("alternate pool", 6);
        // A pool that is no longer in the domain is still kept as the selection.
        if (selPool != null)
            attr.addValue(new GtValue(selPool));
        al = new GtAttrList();
        al.addAttr(attr);
        attr = new GtAttr("wizard_base", new GtValue(al));
        recoverWizard.getPanel().setAttr("wizard_base.alternate pool", attr);
    }

    /** The storage nodes that reach a volume; none where its location or media family is missing. */
    private Set<String> getVolumeSnodes(GtAttrList al) {
        String loc = null;
        if (al.getSingleValueForAttr("volume location") != null)
            loc = al.getSingleValueForAttr("volume location").getStringValue();

        String family = null;
        if (al.getSingleValueForAttr("media family") != null)
            family = al.getSingleValueForAttr("media family").getStringValue();

        Set<String> snSet = new HashSet();
        if (loc != null && family != null)
            snSet = recoverWizard.getRecoverStorageNodes(family, loc);
        return snSet;
    }

    /**
     * Returns only storage nodes that reach every required volume, or an empty set when there are
     * none.
     */
    public Set<String> getReqVolumesSnodes(){

        GtAttrList al = new GtAttrList();
        Set<String> snodes = new HashSet();
        HashMap<String, Set<String>> volSnodes = new HashMap();

        boolean found = true;
        if (reqVolumes.isEmpty())
            return snodes;

        for (String vol : reqVolumes.keySet()) {
            al = reqVolumes.get(vol);
            Set<String> snSet = getVolumeSnodes(al);

            // A single volume with no reachable node makes the result empty, since no node could
            // read all of them.
            if (snSet.isEmpty()){
                found = false;
                break;
            } else
                volSnodes.put(vol, snSet);
        }

        if (!found)
            return snodes;

        return getIntersectedElements(volSnodes);
    }

    /**
     * Returns the storage nodes that reach every clone volume in the given pool, or an empty set
     * for an unset or unknown pool.
     */
    public Set<String> getAltPoolVolumesSnodes(String pool){
        GtValueList vl = null;
        GtAttrList al = new GtAttrList();
        Set<String> snodes = new HashSet();

        if (pool == null || pool.length() == 0)
            return snodes;

        HashMap<String, Set<String>> volSnodes = new HashMap();
        boolean found = true;
        if (altPoolVolumes.isEmpty() || !altPoolVolumes.containsKey(pool))
            return snodes;

        vl = altPoolVolumes.get(pool);
        if (vl == null || vl.size() == 0)
            return snodes;

        for (int i = 0; i < vl.size(); i++){
            al = ((GtValue)vl.get(i)).getAttrListValue();
            String vol = al.getSingleValueForAttr("volume name").getStringValue();
            Set<String> snSet = getVolumeSnodes(al);

            // Same rule as for required volumes: one volume with no storage node empties the whole
            // result. As in getReqVolumesSnodes, a missing location or family counts as no
            // storage node.
            if (snSet.isEmpty()){
                found = false;
                break;
            } else
                volSnodes.put(vol, snSet);
        }
        if (!found)
            return snodes;

        return getIntersectedElements(volSnodes);
    }

    /**
     * Computes the intersection by first taking the union and then retaining each set in turn. For
     * {v1: {a, b}, v2: {b, c}}, the union {a, b, c} narrows to {b}. An empty map gives an empty
     * set.
     */
    protected Set<String> getIntersectedElements(HashMap<String, Set<String>> sets){
        Set<String> intersectedElms = new HashSet();
        for (String key : sets.keySet())
            intersectedElms.addAll(sets.get(key));

        for (String key : sets.keySet())
            intersectedElms.retainAll(sets.get(key));

        return intersectedElms;
    }

    /**
     * Rebuilds the alternate-volumes table from the chosen pool's clone volumes. An unset or
     * unknown pool leaves the table empty.
     */
    protected void updateAlternateVolumes(String pool){
        GtAttrList al = new GtAttrList();
        GtAttr attr = new GtAttr();
        GtValue val = null;
        GtAttr volEntries = new GtAttr("alternate volumes", 9);

        if (pool != null && pool.length() > 0 && altPoolVolumes.containsKey(pool)){

            for (int i = 0; i < altPoolVolumes.get(pool).size(); i++) {

                GtAttrList reqVolAl = new GtAttrList();
                al = ((GtValue)altPoolVolumes.get(pool).elementAt(i)).getAttrListValue();
                val = al.getSingleValueForAttr("volume name");
                attr = new GtAttr("volume_name", val);
                reqVolAl.add(attr);

                val = al.getSingleValueForAttr("volume location");
                // Unlike the required table, this column is added even when the location value is
                // null.
                attr = new GtAttr("device or location", val);
                reqVolAl.add(attr);

                val = al.getSingleValueForAttr("media type");
                attr = new GtAttr("saveset_media_type", val);
                reqVolAl.add(attr);

                val = al.getSingleValueForAttr("media type class");
                attr = new GtAttr("media type class", val);
                reqVolAl.add(attr);

                val = al.getSingleValueForAttr("status");
                attr = new GtAttr("status", val);
                reqVolAl.add(attr);

                volEntries.addValue(new GtValue(reqVolAl));
             }
        }

        al = new GtAttrList();
        al.addAttr(volEntries);
        attr = new GtAttr("wizard_base", new GtValue(al));
        recoverWizard.getPanel().setAttr("wizard_base.alternate volumes", attr);
    }

    /**
     * Replaces the storage-node domain with the given nodes and keeps the given node, or else the
     * panel's current one, as the selection. The selection is not checked against the new domain.
     */
    protected void setStorageNodeDomain(Set<String> nodes, String sn){
        String sel = sn != null ? sn : recoverWizard.getPanel().getStringValueForAttrInPanel(
                                        "wizard_base.storage_node", "storage_node");

        GtAttr domain = new GtAttr("domain", 6);
        Iterator iter = nodes.iterator();
        String node = null;
        while (iter.hasNext()) {
            node = (String)iter.next();
            domain.addValue(new GtValue(node));
        }
        GtAttrList al = new GtAttrList();
        al.addAttr(domain);
        recoverWizard.getWizard().getPanel().updateMeta(new GtAttr("wizard_base.storage_node",
                                                                        new GtValue(al)));

        GtAttr attr = new GtAttr("storage_node", 6);
        if (sel != null)
            attr.addValue(new GtValue(sel));
        al = new GtAttrList();
        al.addAttr(attr);
        attr = new GtAttr("wizard_base", new GtValue(al));
        recoverWizard.getPanel().setAttr("wizard_base.storage_node", attr);

    }

    /**
     * Returns whether each needed save set appears as a substring of some save set in the pool,
     * and shows the matching warning. For example, needed "/data" is found in pool save set
     * "/data/x". An unset or unknown pool returns false with the "No alternate volume found"
     * warning.
     */
    protected boolean isPoolContainsAll(String pool){

        GtValueList vl = null;
        String warning = I18N.JI18N(97165, "No alternate volume found");
        String ssPool = null;
        boolean containAll = true;

        if (pool == null || pool.length() == 0 || !altVolPools.containsKey(pool)){
            setPoolWarning(warning);
            return !containAll;
        }

        vl = altVolPools.get(pool);
        vl.sort(1);

        // A pool holding the "/" save set counts as holding every needed save set, so the per-set
        // search is skipped.
        if (vl.contains(new GtValue("/"))){
            warning = "";
        } else {
            // The outer loop stops at the first needed save set that no pool save set contains.
            for (int j = 0; j < recoverSSList.size() && containAll; j++){
                boolean found = false;
                String ssRecover = ((GtValue)recoverSSList.elementAt(j)).getStringValue();

                for (int i = 0; i < vl.size() && !found; i++) {
                    ssPool = ((GtValue)vl.elementAt(i)).getStringValue();
                    if (ssPool.contains(ssRecover))
                        found = true;
                }
                if (!found)
                    containAll = false;
            }
        }

        if (containAll)
            warning = "";
        else
            warning = I18N.JI18N(97166, "Not all needed save sets are available from the Pool");

        setPoolWarning(warning);
        return containAll;
    }

    // update pool warning
    protected void setPoolWarning(String msg){
        GwtWizard wizard = recoverWizard.getWizard();
        boolean set = true;

        if (msg == null || msg.length() == 0)
            set = false;

        GtAttrList al = new GtAttrList();

        if (set){
            al.addAttr(new GtAttr("icon_name", new GtValue("i_pri4_warning_16"))); //for yellow ball
            al.addAttr(new GtAttr("text", new GtValue(msg)));
        } else {
            al.addAttr(new GtAttr("icon_name", new GtValue("i_trans_placeholder"))); //transparent
            String str = "";
            al.addAttr(new GtAttr("text", new GtValue(str)));
        }
        wizard.getPanel().updateMeta(new GtAttr("partial pool warning", new GtValue(al)));
    }

    /**
     * Merges the "recover list" values of every recover entry into one list, sorted when it is
     * non-empty. isPoolContainsAll checks pools against this list.
     */
    protected void updateRecoverSSList(){
        GtValueList vl = null;
        recoverSSList = new GtValueList();
        for (int i = 0; i < recoverList.size(); i ++){
            vl =((GtValue)recoverList.elementAt(i)). getAttrListValue().getAttr("recover list").getValueList();
            recoverSSList.merge(vl);
        }
        if (recoverSSList.size() > 0)
            recoverSSList.sort(1);
    }

    /**
     * Returns the panel's pool name trimmed, or null when none is set. Callers treat null and
     * empty the same way.
     */
    protected String getSelectedAltVolumePool(){
        String pool = recoverWizard.getPanel().getStringValueForAttrInPanel(
                                        "wizard_base.alternate pool", "alternate pool");
        if (pool != null)
            return pool.trim();
        return null;
    }

    /**
     * True only when volume information is fetched and alternate volumes by pool are chosen.
     */
    protected boolean isAltVolumeByPoolButtonSelected(){
        if (recoverWizard.getPanel().isRadioSelectedInPanel("fetch vol info radio",
                                    NetWorkerConstants.GTA_FETCH_VOL_INFO) &&
            recoverWizard.getPanel().isRadioSelectedInPanel("pick clones radio",
                                    NetWorkerConstants.GTA_PICK_ALTERNATE_VOLUMES))
            return true;

        return false;
    }
}
