/*
 * Runs a multi-page wizard that either creates a new client resource or modifies an existing one,
 * built on the remote-agent wizard base. getWizardInstance loads the starting values: a server
 * template when creating, or the selected client's stored attributes when modifying. It fills the
 * policy, storage node and group choices and packs the initial field values under a single
 * "wizard_base" attribute. Common pages supplied by subclasses come first; once a backup type is
 * chosen, fetchPluginWizardPages loads the agent's pages and updateWizardPageMap splices them into
 * pageMap after the common pages, while the clear and reset methods remove them again. On the
 * review page, processReviewPage queues inner action objects that create the client, group,
 * policies, hypervisors and remote clients, and each of these can roll itself back. Fields such as
 * defaultValues, clientMeta, newPolicies and pageMap are set in getWizardInstance, so it must run
 * before the page and review methods.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gems.enterprise.HostSupport;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.devices.DevicesNWNASDeviceFolder;
import COM.ralvarex.networkerold.devices.DevicesNWUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentConfigApi;
import COM.ralvarex.networkerold.remote.RemoteAgentConfigWizardInteractionApi;
import COM.ralvarex.networkerold.remote.RemoteAgentWizard;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public abstract class ClientConfigWizard extends RemoteAgentWizard 
    implements RemoteAgentConfigWizardInteractionApi
{

    /**
     * Fixed action name, so processReviewPage can remove a proxy-host client action queued on an
     * earlier visit by asking for it by this name.
     */
    public static final String CREATE_PROXY_CLIENT_ACTION_NAME             = "Create client for Proxy Backup Host";

    

    /**
     * True when creating a new client and false when modifying one. It decides where
     * getWizardInstance takes its starting values, which button label processReviewPage sets, and
     * how fetchPluginWizardPages finds the backup type.
     */
    boolean create;
    /**
     * Set by setDedupNodeDomain: true only when at least one deduplication node name was added to
     * the field's domain.
     */
    boolean hasDedupNodes = false;
    /**
     * Set when creating with a tree item selected, from getIsVMOSWindows; it stays true when
     * nothing is selected.
     */
    boolean vmOSIsWindows = true;
    boolean pluginSupportDedup = true;     // assume plugin supports dedup backup if the agent-specific wizard does not override it.
	boolean pluginSupportClientDirect = false;  // client direct support in plugin  
    boolean pluginSupportDDPool = true;    // assume plugin supports dd pool enabled if the agent-specific wizard does not override it.
    boolean pluginSupportMediaPool = true;    // assume plugin supports Media pool enabled if the agent-specific wizard does not override it.
    /**
     * prevPickClientVirtual and curPickClientVirtual hold the virtual-client checkbox state for
     * the previous and current pick; isPickClientChanged reports a change when they differ even if
     * the name is the same.
     */
    boolean prevPickClientVirtual = false;
    boolean curPickClientVirtual = false;
    boolean isVCB = false;                 // store preselect vcb selection
    boolean isStateClearAlready = false;   // to state that user moved to the backup type page
    boolean fetchingPluginPages = false;    // to indicate the plugin pages are being fetched
    boolean is_7_5_2_ProxyBackupHost = false;
    /**
     * Backup type stored on the client when the wizard opened. updateWizardPageMap compares it
     * with the newly chosen type to decide how far ahead the user may jump.
     */
    String origBackupType = null;
    /**
     * Taken from the client's "Proxy backup type" in getWizardInstance; clearState puts it back to
     * the traditional-backup constant.
     */
    String prevVcbBackupType = NetWorkerConstants.GTV_TRADITIONAL_BACKUP;
    /**
     * Last proxy host for which processReviewPage made its decision. Once it is non-null, the
     * earlier proxy-client action is removed before the current host is considered.
     */
    String  prevProxyHost = null;
    /**
     * prevPickClient and curPickClient hold the earlier and current chosen client names. When
     * modifying, both start as the client's own name; clearState sets both to null, so
     * isPickClientChanged then reports a change.
     */
    String  prevPickClient = null;
    String  curPickClient = null;
    /**
     * Resource description for "NSR client" fetched in getWizardInstance.
     * CreateDefaultClientAction passes it to handleResource when it creates the client.
     */
    GtObject clientMeta;
    GtObject groupMeta;
    GtObject wizardMeta;
    /**
     * Holds the query result object for each distinct client name, filled together with allClients
     * by getProxyBackupHostDomain.
     */
    GtObjectList allClientsRes = null;
    /**
     * Holds the server template when creating, or the queried attributes of the selected client
     * when modifying. Many methods read it without a null check, so getWizardInstance must have
     * run first.
     */
    GtAttrList defaultValues; //initial values for client
    /**
     * Copy of the panel attribute holding the client's OS string, cached by fetchClientOSType.
     * isWinClient fetches it only while it is still null.
     */
    GtAttr osType = null;
    GtAttr nwVersion = null;
    GtAttr curBackupTypeAttr = null;
    /**
     * Domain of the browse policy field, read from clientMeta in getWizardInstance.
     */
    GtValueList policyDomains;
    /**
     * Names are kept without duplicates. processReviewPage uses the list to skip creating a client
     * for a proxy host that already exists.
     */
    GtValueList allClients = null;   // store all clients on server for proxy backup host
    /**
     * Each entry becomes a CreatePolicyAction on the review page. getWizardInstance creates the
     * list, and processReviewPage assumes it is non-null.
     */
    GtObjectList newPolicies;
    /**
     * Each entry becomes a CreateHypervisorAction on the review page; getWizardInstance sets it to
     * an empty list.
     */
    GtObjectList newHypervisors = null;
    /**
     * Hosts named in remote access that are not yet known clients, kept in the order they were
     * found. processReviewPage recomputes it on every visit.
     */
    Set<String> remoteClients;
    
    /**
     * Indexed by the page indexes the abstract getters return. getWizardAttrsFromPage also reads
     * fixed slots 5 to 8, so subclasses must put the matching pages there.
     */
    protected ClientConfigCommonPage[] commonPages;
    protected ClientConfigPowerSnapConfig snapConfig;
    
    /**
     * Computed in setGlobalClientValues. It is true when the name query returns any match while
     * creating, or more than one match while modifying, where the client itself is one of them.
     */
    boolean chosenClientHasSiblings; //if the selected client is duplicated another client with different network type.
    
    // action priority
    public static final int HYPERVISOR_ACTION_PRIORITY             = 3000;
    
    /**
     * Case-insensitive cache of every client name and alias, filled lazily by
     * getClientAndAliasNames. Because it starts empty, the first lookup queries the server.
     */
    private  TreeSet<String> clientAndAliasNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    
    /**
     * getVMOSType matches this with Pattern.matches, so an alternative must match the whole
     * identifier. For example "rhel5guest" matches as rhel, 5, then word characters, and
     * "rhel6_64Guest" matches because the underscore counts as a word character.
     */
    protected static String linuxOSRegex = "(rhel[4|5|6][-]{0,1}[\\w]+)|(oraclelinux[-]{0,1}[\\w]+)|((sles)(1[0]|1[1]){0,1}[-]{0,1}[\\w]+)|(oesGuest)|(asianux[3][-]{0,1}[\\w]+)|(centos[-]{0,1}[\\w]+)";

    /**
     * Passes the localized title and a Create or Modify label to the base wizard. snapConfig is
     * assigned before createCommonPages, so the pages that method builds can already use it.
     * createCommonPages is abstract and runs inside this constructor, which in Java is before any
     * subclass field initializers.
     */
    public ClientConfigWizard(RapResourceNode node, boolean create)
    {
        super(node,
              I18N.JI18N(66054, "Client Backup Configuration"),
              create ? I18N.JI18N(34107, "Create") : I18N.JI18N(64850, "Modify"));
        this.create = create;
        this.snapConfig = new ClientConfigPowerSnapConfig();
        createCommonPages();
    }
    /**
     * Returns the attributes of origAl that also appear by name in newAl with a different value.
     * The original attribute, not the new one, goes into the result, and names missing from newAl
     * are not reported. Example: orig {parallelism=4, comment=a} and new {parallelism=8} give
     * {parallelism=4}.
     */
    protected GtAttrList compareAttrList(GtAttrList newAl, GtAttrList origAl) {
        GtAttrList diffAl = new GtAttrList();
        for(GtAttr origAttr:origAl) {
            GtAttr newAttr = newAl.findAttr(origAttr.getName());
            if(newAttr != null && !origAttr.equals(newAttr)) {
                diffAl.addAttr(origAttr);
            }
        }
        return diffAl;
    }

    /**
     * Resets the label to the standard Next before disabling, because processReviewPage renames
     * the same button to Create or Modify.
     */
    protected void disableNext(){
        wizard.setNextButtonName(wizard.NEXT_BUTTON);
        wizard.disableWizardButton(wizard.NEXT_BUTTON);
    }

    protected void enableNext(){
        wizard.setNextButtonName(wizard.NEXT_BUTTON);
        wizard.enableWizardButton(wizard.NEXT_BUTTON);
    }
    
    /**
     * Asks the loaded agent and returns false when no agent is loaded. If the call throws an
     * Error, as the comments further down describe for older plugins, support is assumed only when
     * the agent backup type is exactly "Filesystem".
     */
    protected boolean isCheckpointRestartSupported()
    {
        boolean isCheckpointRestartSupported = false;
        try{
            if(getRemoteAgent() != null){
                isCheckpointRestartSupported = getRemoteAgent().isCheckpointRestartSupported();
            }
        }catch(Error e){
              if(("Filesystem").equals(this.getRemoteAgentBackupType())){
                  isCheckpointRestartSupported = true;
            }
        }
        return isCheckpointRestartSupported;
    }


    /**
     * The granularity selection is pushed only when the panel is shown, so a hidden panel keeps
     * its old selection.
     */
    protected void updateCheckpointRestartPanel()
    {
        boolean showPanel = isCheckpointRestartSupported();
        showCheckpointRestart(showPanel);
        if (showPanel) {
            showGranularityControls();
        }
    }

    /**
     * Swaps the card shown in "checkpoint restart pane" between the checkpoint page card and an
     * empty card.
     */
    protected void showCheckpointRestart(boolean show)
    {
        if (show) {
            wizard.getPanel().showCard("checkpoint restart pane", "page_checkpoint_restart_card");
        } else {
            wizard.getPanel().showCard("checkpoint restart pane", "empty_card");
        }
    }

    /**
     * Sends a meta update whose "select" entry names the checkpoint granularity field of the
     * panel.
     */
    protected void showGranularityControls()
    {
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("select", new GtValue("wizard_base.Checkpoint granularity")));
        wizard.getPanel().updateMeta(new GtAttr("checkpoint restart granularity card",
                                                new GtValue(al)));
    }
    
    /**
     * Picks the card for "backup to disk pane" from pluginSupportClientDirect, which
     * fetchPluginWizardPages sets after the plugin loads and which is false until then.
     */
    protected void updateBackupToDiskPanel()
    {
        GtAttrList al = new GtAttrList();
        if(this.pluginSupportClientDirect)
            al.addAttr(new GtAttr("select", new GtValue("page_backup_to_disk_card")));
        else
            al.addAttr(new GtAttr("select", new GtValue("page_backup_to_disk_empty_card")));
        
        wizard.getPanel().updateMeta(new GtAttr("backup to disk pane", new GtValue(al)));
    }

    protected void updateDeDuplicationPanel()
    {
        wizard.getPanel().showCard("page_deduplication_card","data target pane");
    }
    

    /**
     * Delegates to the backup type kept by the base wizard, which setRemoteAgentBackupType sets
     * and clears.
     */
    protected String getClientBackupType()
    {
        return getRemoteAgentBackupType();
    
    }
    
    /**
     * Finds the "domain" of the de-duplication node field inside meta's display description and
     * adds the server's node names to it. When isNW81 holds for the service provider, the field
     * sits one level deeper, under page_deduplication_card. hasDedupNodes is reset first, so a
     * later call that finds no nodes clears it.
     */
    protected void setDedupNodeDomain(GtObject meta)
    {
        GtAttr dispAttr = meta.getAttrList().getAttr("display_desc");
        String path = "/display_desc/attribute_display/components/"+
                      "page_specify_backup_target/components/"+					
                      "data target pane/components/"+
                      "wizard_base.De-duplication node";
        if(NetWorkerUtil.isNW81(this.getServiceProvider())) {
            path = "/display_desc/attribute_display/components/"+
                   "page_specify_backup_target/components/"+					
                   "page_deduplication_card/components/"+
                   "data target pane/components/"+
                   "wizard_base.De-duplication node";
        }
        
        // The path walks component names down to the field; findAttr then picks that field's
        // domain attribute, which the node names are appended to.
        GtAttr domainAttr  = GtPath.newInstance().selectAttrs(dispAttr, path).findAttr("domain");
                                                                         
	 
        hasDedupNodes = false;
        GtValueList vl = getDedupNodeList();
        if (vl != null) {
            domainAttr.addValueList(vl);
            hasDedupNodes = true;
        }
    }
    
    
    /**
     * Returns null, not an empty list, when the server reports no deduplication nodes;
     * setDedupNodeDomain uses that null to leave the domain alone.
     */
    protected GtValueList getDedupNodeList(){
        GtObjectList dnodes = DevicesNWUtil.getDedupNodeNames((NetWorkerResourceNode)node);
        GtValueList dNames = null;
        //populate dNames
        if(dnodes != null && dnodes.size()>0) {
            dNames = new GtValueList();
            for(int j = 0;j<dnodes.size();j++){
                String nodeName = ((GtObject)dnodes.elementAt(j)).getAttrList().getAttr("name").getValueList().getFirstValue().getStringValue();
                dNames.addValue(new GtValue(nodeName));
            }
        }
         
        return dNames;
    }


    /**
     * Queries name, start time and schedule of every "NSR group". A null or empty result is
     * treated as missing permission and throws a localized message, which aborts
     * getWizardInstance. Example: client groups {Default} against server groups Default and
     * Nightly gives rows Default=true and Nightly=false.
     */
    protected GtObject getGroups() throws Exception
    {

        GtAttrList wantedList = new GtAttrList();
        wantedList.addAttr(new GtAttr("name", 6));
        wantedList.addAttr(new GtAttr("start time", 6));
        wantedList.addAttr(new GtAttr("schedule", 6));
        
        GtObjectList res = node.performRapQuery("NSR group", null,"networker/query_resources", wantedList);
        if(res == null  || res.size() == 0){
            throw new Exception(I18N.JI18N(69683, "Permission denied. The user needs \"Configure NetWorker\" priviledge to launch the wizard."));
        }
        GtObject obj = Util.convertGtObjectListToGtObject(res, "group_list");
        // Adds a "select" flag set to false under "/group_list", so every row starts unchecked
        // before the client's current groups are marked.
        GtPath.newInstance().addAttr(obj,
                                     "/group_list",
                                     new GtAttr("select", new GtValue(false)));
        //pre-check the selected groups for the client
        GtAttr selGrp = defaultValues.getAttr("group");
        // For each group already on the client, the first server group with an equal name gets
        // select=true; the break stops the scan at that match.
        if(selGrp != null && selGrp.getValueList()!= null && selGrp.getValueList().size()>0) {
            GtValueList grpList = obj.getAttrList().getAttr("group_list").getValueList();
            for(int i = 0; i<selGrp.getValueList().size(); i++) {
                GtValue selGrpName = (GtValue)selGrp.getValueList().elementAt(i);
                for(int j = 0; j<grpList.size(); j++) {
                    if(((GtValue)grpList.elementAt(j)).getAttrListValue().getAttr("name").getValueList().getFirstValue().equals(selGrpName)) {
                        ((GtValue)grpList.elementAt(j)).getAttrListValue().getAttr("select").getValueList().getFirstValue().setBooleanValue(true);
                        break;
                    }
                }
            }
        }
        return obj;
    }
    
    /**
     * Powersnap clients read the snapshot-policy group table and all others read the plain group
     * list. Only names of rows with select=true are returned, or null when the panel lacks the
     * attribute. The base isPowersnapClient always returns false.
     */
    protected  GtValueList getSelectedExistingGroup(){
        GtValueList vl = new  GtValueList();
        if(isPowersnapClient()){
            GtAttr attr = wizard.getPanel().getAttr("wizard_base.group_with_snapshot_policy");
            if(attr == null)
                vl = null;
            else
                vl = GtPath.newInstance().selectValues(attr,
                                                       "/wizard_base/group_with_snapshot_policy/name[select=true]");              
        }
        else{
            GtAttr attr = wizard.getPanel().getAttr("wizard_base.group_list");
            if(attr == null)
                vl = null;
            else
                vl = GtPath.newInstance().selectValues(attr,
                                                       "/wizard_base/group_list/name[select=true]");
        }        
        
        return vl;
    }
    
    /**
     * Queries the "NSRLA" resource of the named host with the fixed arguments shown and returns
     * its first "client OS type" value. It returns null for an empty name, no result, no value, or
     * any exception, so callers cannot tell a failure from an unknown OS.
     */
    protected String getClientOSType(String clientName)
    throws Exception
    {
        if(clientName == null || clientName.isEmpty()) return null;
        
	GtAttrList showList = new GtAttrList();
	showList.addAttr(new GtAttr("client OS type", new GtValue("string")));
        showList.addAttr(new GtAttr("NetWorker version", new GtValue("string")));
	    
        GtObjectList res = null;
        try
        {
            res = node.performRapQuery(clientName,"390113","1", "NSRLA",null, "networker/query_resources", showList);
            if(res == null || res.size()<=0)
                return null;
            
            GtValueList vl = res.objectAt(0).getAttrList().getAttr("client OS type").getValueList();
            if(vl == null || vl.size()<=0)
                return null;
            
            return vl.getFirstValue().getStringValue();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Only when the server has backup pools is the "domain" of the pool field filled. When isNW81
     * holds, the field sits under page_target_pool_card inside the media pool pane.
     */
    protected void setPoolDomain(GtObject meta)
    {
        GtValueList vl = getMediaPool();
        if(vl!=null) {
            GtAttr dispAttr = meta.getAttrList().getAttr("display_desc");
            String path = "/display_desc/attribute_display/components/"+
                          "page_specify_backup_target/components/"+					
                          "media pool pane/components/"+
                          "wizard_base.Pool";
            if(NetWorkerUtil.isNW81(this.getServiceProvider())) {
                path = "/display_desc/attribute_display/components/"+
                       "page_specify_backup_target/components/"+					
                       "media pool pane/components/"+
                       "page_target_pool_card/components/"+
                       "wizard_base.Pool";
            }
        
            GtAttr mediaPool  = GtPath.newInstance().selectAttrs(dispAttr, path).findAttr("domain");
                                                               
            mediaPool.addValueList(vl);
        }
    }
    
    /**
     * Collects the "name" of each backup pool. It returns null when there are none, and
     * setPoolDomain checks for that.
     */
    protected  GtValueList getMediaPool(){
        GtObjectList  pools = DevicesNWUtil.getBackupPool((NetWorkerResourceNode)node);
        GtValueList poolNames = null;
        //populate poolNames
        if(pools != null && pools.size()>0) {
            poolNames = new GtValueList();
            for(int j = 0;j<pools.size();j++){
                String nodeName = ((GtObject)pools.elementAt(j)).getAttrList().getAttr("name").getValueList().getFirstValue().getStringValue();
                poolNames.addValue(new GtValue(nodeName));
            }
        }
            
        return poolNames;
    }

    
    /**
     * allClientsRes is recreated first because getProxyBackupHostDomain appends to it. The method
     * returns quietly when there are no candidates, and errors are shown in a dialog instead of
     * being passed on.
     */
    protected void setProxyBackupHostDomain(GtObject meta)
    {
        allClientsRes = new GtObjectList();
        GtValueList proxyClients = new GtValueList();
        try{
            proxyClients = getProxyBackupHostDomain();
        
            if(proxyClients==null || proxyClients.size()==0){
                return;
            }
            GtAttr dispAttr = meta.getAttrList().getAttr("display_desc");
            GtAttr domainAttr = GtPath.newInstance().selectAttrs(dispAttr,"/display_desc/attribute_display/components/"+
                                                                 "page_cfg_vcb_client/components/"+
                                                                 "vcb backup type pane/components/"+
                                                                 "wizard_base.Proxy backup host").findAttr("domain");
            
            if (proxyClients.size() > 0)
                domainAttr.addValueList(proxyClients);
        }catch (Exception e){
            GwtDialog.exceptionDialog(node.getServiceProvider(),
                                      e);
        }   
    }
    
    /**
     * Queries every "NSR client" on the server and rebuilds allClients as the distinct names. Each
     * client whose "virtual client" is "Yes" adds the first value of its "Proxy backup host" once.
     * The method returns those proxy hosts when any exist, otherwise the allClients field as it
     * stands. Example: a (virtual, proxy p1), b (virtual, proxy p1), c (not virtual) gives [p1];
     * with no virtual clients it gives [a, b, c].
     */
    protected GtValueList getProxyBackupHostDomain()
    {
        GtValueList vl = new GtValueList();
        GtValueList proxyClients = new GtValueList();
		GtObjectList res = null;
        try{
            //Query other clients
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
            GtAttrList queryAttrs = new GtAttrList();
            queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR client")));
            query.addAttr(new GtAttr("query_attributes",new GtValue(queryAttrs)));
            GtAttrList wantedAttrs = new GtAttrList();
            wantedAttrs.addAttr(new GtAttr("name", 6));
            wantedAttrs.addAttr(new GtAttr("virtual client", 6));
            wantedAttrs.addAttr(new GtAttr("Proxy backup host", 6));
            wantedAttrs.addAttr(new GtAttr("application information", 6));
            query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));
            String message = "networker/query_resources";
            res = node.getServiceProvider().sendMessage(message,
                                                        query,
                                                        message);
            if (res != null && res.size()>0)
            {
                allClients = new GtValueList();
            
                for(int i=0; i<res.size(); i++)
                {
                    GtAttrList al = ((GtObject)res.elementAt(i)).getAttrList();
                    GtValue name = al.getAttr("name").getValueList().getFirstValue();
                    if(!allClients.contains(name))
                    {
                        allClients.addValue(name);
                        // allClientsRes must already exist here; setProxyBackupHostDomain creates
                        // it before calling this method.
                        allClientsRes.add(res.elementAt(i));
                    }
                
                    // The equals test against "Yes" is case-sensitive, and a client with no
                    // "virtual client" value would stop the loop with an exception, which the
                    // catch below reports.
                    if(al.getAttr("virtual client").getValueList().getFirstValue().getStringValue().equals("Yes"))
                    {
                        vl = al.getAttr("Proxy backup host").getValueList();
                        if( vl!=null && !proxyClients.contains(vl.getFirstValue()) )
                        {
                            proxyClients.addValue(vl.getFirstValue());
                        }
                    }
                }
            }
        }catch (Exception e){
            GwtDialog.exceptionDialog(node.getServiceProvider(),
                                      e);
        }
        
        if(proxyClients.size()>0)
            return proxyClients;
        else
            return allClients;
        
    }
    
    
    /**
     * The same feature name that fetchBackupTypeContents, fetchPluginWizardPages and
     * isSupportedRAConfigType pass when they list agent executables.
     */
    public String getWizardFeature() throws Exception
    {
        return "Configuration";
    }
    
    
    /**
     * Builds the initial panel values. It first resets the per-run collections so that reopening
     * the wizard starts clean. It then fetches the "NSR client" description, filling cre with a
     * default instance. After the create or modify branch fills defaultValues, shared attributes
     * are copied into al, fixed defaults and domains are added, subclass hooks run, and the common
     * pages are initialized. The result is one object with a single "wizard_base" attribute whose
     * value is al.
     */
    public GtObject getWizardInstance(GtObject wizardMeta) throws Exception
    {
        this.wizardMeta = wizardMeta;
        GtObject instance = new GtObject();
        GtAttrList al = new GtAttrList();
        GtAttrList al761 = new GtAttrList();
        policyDomains = new GtValueList();
        newPolicies = new GtObjectList();
        newHypervisors = new GtObjectList();
        // LinkedHashSet keeps remote hosts in the order they are found, so the review actions
        // follow the order of the remote access entries.
        remoteClients = new LinkedHashSet<String>();
        clientMeta = null;
        defaultValues = null;
        if (!(node instanceof DevicesNWNASDeviceFolder)) {
            node.identifySelectedResource();
        }

        GtObjectList cre = new GtObjectList();
        // Besides returning the description, this fills cre with the template instance whose
        // attributes become defaultValues when creating.
        clientMeta = ((NetWorkerResourceNode)node).fetchResourceMeta(create, "NSR client", false, cre);
        if (create)
        {
            defaultValues = ((GtObject) cre.elementAt(0)).getAttrList();
            //add vm info
            GtAttr[] selected = node.getNameSelected();
            String nodeName = null;
 
            // Only the first selected tree item is used. Its name is pre-filled on both the main
            // panel list and the name validation list.
            if (selected != null && selected.length > 0) {
                nodeName = selected[0].getValueList().valueAt(0).getStringValue();
                al.addAttr(new GtAttr("name", new GtValue(nodeName)));
                al761.addAttr(new GtAttr("name", new GtValue(nodeName)));
                
                // Any VM information for that name marks the new client as virtual; the physical
                // host and the OS flag come from the same lookup.
                GtAttrList vmAttr = ConfigNWVirtualizationTopNode.getVMInfo(node, nodeName);
                if (vmAttr != null) {
                    defaultValues.getAttr("virtual client").getValueList().getFirstValue().setBooleanValue(true);
                }

                GtValue phyHost = getVMPhysicalHost(node, nodeName);
                if (phyHost != null) {
                    defaultValues.getAttr("physical host").addValue(phyHost);
                }
                this.vmOSIsWindows = getIsVMOSWindows(node, nodeName);
            }

        }
        else
        {
            // Modify mode needs a selection, and the query below uses the resource identifier of
            // the first selected item.
            GtAttrList[] tmp = node.getSelectedResourceAttributes();
            if (tmp == null || tmp.length == 0)
                throw new Exception("Unable to get selection");
            
            GtAttrList showList = node.getShowList().makeCopy();
            showList.addAttr(new GtAttr("backup config", 6));
            // The query is by resource identifier, so exactly the selected client is loaded even
            // when several clients share its name. "backup config" is added to the usual display
            // attributes.
            GtAttrList queryAttrs = new GtAttrList(node.getResidSelected()[0]);
            GtObjectList res = node.performRapQuery("NSR client", queryAttrs, "networker/query_resources", showList);
            if (res == null || res.size() == 0)
                throw new Exception("Unable to get selection");
            
            defaultValues = res.objectAt(0).getAttrList();
            // This one copy serves as mod_client_name and both name entries. prevPickClient and
            // curPickClient start equal, so isPickClientChanged reports no change until another
            // client is picked.
            GtValue val = defaultValues.getSingleValueForAttr("name").makeCopy(); 
            
            al.addAttr(new GtAttr("mod_client_name", val));
            prevPickClient = curPickClient = val.getStringValue();
            //add the client name in the client name and alias validation page.
            al761.addAttr(new GtAttr("name", val));
            al.addAttr(new GtAttr("name", val));
            // For NDMP and NAS clients the current server becomes the remote agent host; for all
            // others the client name does.
            if(isNDMPClient() || isNASClient()) {
                setRemoteAgentHost(getSelectedNode().getServiceProvider().getCurrentServer());
            } else {
                setRemoteAgentHost(val.getStringValue());
            }
            val =  defaultValues.getSingleValueForAttr("virtual client");
            if (val != null)
            {
                al.addAttr(new GtAttr("mod virtual client", val.makeCopy()));
                al.addAttr(new GtAttr("virtual client", val.makeCopy()));   
            }
            
            // OS, agent version and backup type are read only for clients that are neither NDMP
            // nor NAS. For those two kinds the agent backup type is left as it was.
            if(!isNDMPClient() && !isNASClient()) {
                GtObjectList resRA = getRemoteClientOSAndNWVersion(defaultValues.getSingleValueForAttr("name").getStringValue());
                if(resRA != null && resRA.size()>0) {
                    val = resRA.objectAt(0).getAttrList().getAttr("OS").getValueList().getFirstValue();
                    if(val != null) {
                        al.addAttr(new GtAttr("mod client OS type", val.makeCopy()));
                    }
                    
                    val = resRA.objectAt(0).getAttrList().getAttr("NetWorker version").getValueList().getFirstValue();
                    if(val != null) {
                        al.addAttr(new GtAttr("mod NetWorker version", val.makeCopy()));
                    }
                }
                
                val = defaultValues.getSingleValueForAttr("backup type");
                if (val != null)
                {
                    al.addAttr(new GtAttr("mod_backup_type", val));
                    // Setting the backup type here lets the plugin pages for the stored type load
                    // without the user choosing it again.
                    setRemoteAgentBackupType(val.getStringValue());
                } else {
                    setRemoteAgentBackupType(null);
                }
            }
        }
      
        // Copies of these attributes go into al, so edits in the panel leave defaultValues
        // unchanged. Each getAttr assumes the template or client carries the attribute. Restart
        // window and interval get the fixed defaults 12:00 and 24:00.
        al.addAttr(defaultValues.getAttr("comment").makeCopy());
        al.addAttr(defaultValues.getAttr("browse policy").makeCopy());
        al.addAttr(defaultValues.getAttr("retention policy").makeCopy());
        al.addAttr(defaultValues.getAttr("schedule").makeCopy());
        al.addAttr(defaultValues.getAttr("parallelism").makeCopy());
        al.addAttr(defaultValues.getAttr("storage nodes").makeCopy());
        al.addAttr(defaultValues.getAttr("recover storage nodes").makeCopy());
        al.addAttr(defaultValues.getAttr("De-duplication backup").makeCopy());
        al.addAttr(defaultValues.getAttr("De-duplication node").makeCopy());
        al.addAttr(defaultValues.getAttr("virtual client").makeCopy());
        al.addAttr(defaultValues.getAttr("physical host").makeCopy());
        al.addAttr(defaultValues.getAttr("Proxy backup type").makeCopy());
        
        al.addAttr(defaultValues.getAttr("application information").makeCopy());
        al.addAttr(defaultValues.getAttr("save set").makeCopy());
        
        al.addAttr(defaultValues.getAttr("remote access").makeCopy());
        al.addAttr(new GtAttr("restart window", new GtValue("12:00")));
        al.addAttr(new GtAttr("interval", new GtValue("24:00")));
        
        // When the stored proxy type is "VCB" or "VADP", isVCB is set and the proxy host field is
        // pre-filled. The base getDefaultProxyBackupHost returns a plain copy, and subclasses may
        // override it.
        if (defaultValues.getAttr("Proxy backup type").getValueList() != null)
        {
            prevVcbBackupType = defaultValues.getAttr("Proxy backup type").getValueList().getFirstValue().getStringValue();
            if (prevVcbBackupType.equals("VCB") || prevVcbBackupType.equals("VADP"))
            {
                isVCB = true; 
                GtAttr proxyHostAttr = getDefaultProxyBackupHost(defaultValues);
                al.addAttr(proxyHostAttr);
            }
        }
        
        // Kept for updateWizardPageMap, which limits forward jumps when the user picks a different
        // backup type.
        if(defaultValues.getAttr("backup type").getValueList() != null)
            origBackupType = defaultValues.getAttr("backup type").getValueList().getFirstValue().getStringValue();
      
        // Gives the "storage nodes" field of wizardMeta a "domain" made from the client's current
        // storage nodes. The copy is renamed so it does not replace the client's own attribute.
        // The recover storage nodes field below gets the same treatment.
        GtAttr snattr = wizardMeta.getAttrList().findAttr("storage nodes");
        GtAttr domain = defaultValues.getAttr("storage nodes").makeCopy();
        domain.setName("domain");
        snattr.getValueList().valueAt(0).getAttrListValue().addAttr(domain);
        
        snattr = wizardMeta.getAttrList().findAttr("recover storage nodes");
        domain = defaultValues.getAttr("recover storage nodes").makeCopy();
        domain.setName("domain");
        snattr.getValueList().valueAt(0).getAttrListValue().addAttr(domain);
    
        // getGroups throws when no groups can be read, so the wizard cannot open without group
        // access.
        GtObject obj = getGroups();
        if(obj != null){
            al.addAttr(obj.getAttrList().findAttr("group_list"));
        }
        

        // Defaults for a new group: one client retry, start at 21:00 and autostart off.
        // CreateGroupAction later reads these fields.
        al.addAttr(new GtAttr("client retries", new GtValue(1)));
        al.addAttr(new GtAttr("start time", new GtValue("21:00")));       
        al.addAttr(new GtAttr("autostart", new GtValue(false)));      
        
        // moveDomain and getDomain belong to the base wizard. Here they copy the policy and
        // schedule choices from the client description into the wizard fields, and policyDomains
        // keeps the browse policy choices.
        moveDomain(clientMeta, wizardMeta,"browse policy", "wizard_base.browse policy");
        moveDomain(clientMeta, wizardMeta,"retention policy", "wizard_base.retention policy");
        moveDomain(clientMeta, wizardMeta,"schedule", "wizard_base.schedule");
        policyDomains = getDomain(clientMeta, "browse policy", "wizard_base.browse policy");
        
        // Hooks run after the base values are in place, so subclass overrides can replace or add
        // fields and domains.
        setWizardSpecificAttrs(defaultValues, al);
        setWizardSpecificDomains(clientMeta, wizardMeta);

        //initialize common pages
        GtObject defaultObj = new GtObject();
        defaultObj.addAttrList(defaultValues);
        initializeWizardPages(defaultObj);

        // The panel addresses these values with names such as "wizard_base.name", matching the
        // paths "/wizard_base/..." used elsewhere in this class.
        GtAttr attr = new GtAttr("wizard_base", 9);
        attr.addValue(new GtValue(al));
        instance.addAttr(attr);
                
        return instance;
    }
    
    /**
     * No-op hook; subclasses fill extra panel fields from the defaults here. getWizardInstance
     * calls it after the shared fields are placed.
     */
    protected void setWizardSpecificAttrs(GtAttrList defaultValues, GtAttrList al)
    {
        // If anything is needed to fill in the actual wizard panel
        // fields, we'll do it here
    }
    
    /**
     * No-op hook for subclass domains, called right after setWizardSpecificAttrs.
     */
    protected void setWizardSpecificDomains(GtObject clientMeta, GtObject wizardMeta)
    {
        // If anything is needed to fill in the domains associated
        // with the fields in the wizard panel, we'll do it here
    }

    /**
     * When creating, the client-and-type page processes a null event so the backup types are
     * fetched before the wizard is shown. When modifying, setGlobalClientValues loads storage
     * nodes and parallelism for the existing client at once. It returns true in both cases.
     */
    public boolean initializeWizardContext() {
        //need to fetch the backup type for plugin before enter into the wizard
        if(create) {
            //select client page
            //fetch backup type wizard from the plugin
            //Determine if in the plug-in
            commonPages[getClientAndTypePageIdx()].processPage(null);
        } else {
            setGlobalClientValues();
        }
        
        return true;
    }
    
    /**
     * The order array must have exactly one entry per common page; otherwise an
     * IndexOutOfBoundsException is thrown before pageMap is touched. The entries are copied into a
     * new pageMap, which drops any plugin entries.
     */
    public void initializeDefaultPageMap(int []order) {
        int noOfCommonPages = getNumberOfCommonPages();
    
        if(order.length != noOfCommonPages) { 
            throw new IndexOutOfBoundsException("Default Page Map is wrong size");
        }
        
        pageMap = new int[noOfCommonPages];
        for(int i=0; i<order.length && i<noOfCommonPages; i++) {
            pageMap[i] = order[i];
        }
    }

    
    /**
     * Chooses the data target pane selection from the defaults. If "De-duplication backup" is true
     * its target constant is chosen and the second flag is not checked, so it wins when both are
     * set. If neither is true, an empty list is sent and no selection is forced.
     */
    public void initializeBackupTarget(){
	boolean defaultPool = true;
        GtAttrList al = new GtAttrList();
    	GtAttr attr = defaultValues.getAttr("De-duplication backup");
    	if(attr != null && attr.getValueList().getFirstValue().getBooleanValue()) {
    	    defaultPool = false;
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_AVAMAR_TARGET)));
    	}
    	
    	if(defaultPool){
    		attr = defaultValues.getAttr("Data Domain backup");
    		if(attr != null && attr.getValueList().getFirstValue().getBooleanValue()) {
    			defaultPool = false;
                al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_DATA_DOMAIN_TARGET)));
    		}
    	}
            
        wizard.getPanel().updateMeta(new GtAttr("data target pane", new GtValue(al)));
    }    
    
    /**
     * Plain copy of the stored proxy host; subclasses can override it, for example to use the
     * formatted form built below.
     */
    protected GtAttr getDefaultProxyBackupHost(GtAttrList defaultValues)
    {
        return defaultValues.getAttr("Proxy backup host").makeCopy();
    }
    
    /**
     * Builds a display form "host:hypervisor (type)" for the proxy host. For "VADP" the first
     * "application information" entry containing "VADP_HYPERVISOR" supplies the text after its
     * first "=". Example: host px1 and entry "VADP_HYPERVISOR=vc1" give "px1:vc1 (VADP)", and
     * without such an entry "px1 (VADP)". "VADP" with no application information falls through to
     * the plain copy at the end.
     */
    protected GtAttr getDefaultVADPProxyBackupHost(GtAttrList defaultValues)
    {
        String hypervisor = null;
	    String proxyHost = defaultValues.getAttr("Proxy backup host").getValueList().getFirstValue().getStringValue().trim();
	    
	    String type = defaultValues.getAttr("Proxy backup type").getValueList().getFirstValue().getStringValue();

        if(type.equals("VADP")){
	        GtAttr appAttr = defaultValues.getAttr("application information");
	    
	        if(appAttr != null && appAttr.getValueList() != null && appAttr.getValueList().size()>0){
	            GtValueList vl = appAttr.getValueList();
	            if(vl != null){
	                for(GtValue val : vl)
	                {
	                    if(val.getStringValue().contains("VADP_HYPERVISOR")){
	                        hypervisor = val.getStringValue();
	                        break;
	                    }
	                }
	    		
	                GtAttr proxyAttr = null;
	                if(hypervisor != null) {
	                    // indexOf returns -1 when there is no "=", so substring(0) keeps the whole
	                    // entry. "VADP_HYPERVISOR" alone would give "px1:VADP_HYPERVISOR (VADP)".
	                    proxyHost = proxyHost + ":" + hypervisor.substring(hypervisor.indexOf("=")+1).trim() + " ("+type+")";
	                    proxyAttr = new GtAttr("Proxy backup host", new GtValue(proxyHost));
	                }else{
	                    proxyHost = proxyHost + " ("+type+")";
	                    proxyAttr = new GtAttr("Proxy backup host", new GtValue(proxyHost));
	                }
	                return proxyAttr;
	            }
	        }
        }
        
        // For "VCB" the hypervisor host comes from the application information of the matching
        // proxy client, read by getVCBVirtualCenter.
        if(type.equals("VCB")){
            String vc = getVCBVirtualCenter(proxyHost);
            if (vc != null)
                proxyHost = proxyHost + ":" + vc.trim() + " ("+type+")";
            else
                proxyHost = proxyHost + " ("+type+")";
            GtAttr proxyAttr = new GtAttr("Proxy backup host", new GtValue(proxyHost));
            return proxyAttr;
        }
        
        return defaultValues.getAttr("Proxy backup host").makeCopy();
    }
    
    /**
     * Plugin pages are needed unless the backup type is "Filesystem" and the proxy backup type is
     * "VCB". Example: "Filesystem" with no proxy type gives true, and any other backup type gives
     * true.
     */
    public boolean isPluginNeededForModify()
    {
        boolean fetch = false;
        String backupType = defaultValues.getSingleValueForAttr("backup type").getStringValue();
        if(!backupType.equals("Filesystem")){
            fetch = true;
        }
        else{
            GtAttr proxyBackupTypeAttr = defaultValues.getAttr("Proxy backup type");
            if(proxyBackupTypeAttr.getValueList()!=null){
                String proxyBackupType = proxyBackupTypeAttr.getValueList().getFirstValue().getStringValue();
                if(proxyBackupType != null && proxyBackupType.equals("VCB")){
                    fetch = false;
                }
                else
                    fetch = true;
            }else
                fetch = true;
        }
        return fetch;
    }

    /**
     * Reverse-resolves each storage node entry and returns the first whose host name matches
     * serverHost by HostSupport.hostNameCompare, or null if none does.
     */
    private static GtValue searchSNs(ServiceProvider provider, 
                                     GtValueList vl, String serverHost)
    {
        for (int i = 0; i < vl.size(); i++) {
            //test the reverse lookup of the storage node
            String host = HostSupport.getHostNameByAddress(provider,
                                                           vl.valueAt(i).getStringValue());
            if (HostSupport.hostNameCompare(serverHost,
                                            host))
                return vl.valueAt(i);
        }
        return null;
    }
    
    /**
     * Finds which entry of vl names the server itself. It first compares against the host the
     * console is connected to. If none matches, it reads the "name" of the "NSR" resource and
     * tries again, since the connected host name may differ from the server's own name. Query
     * failures are ignored and give null.
     */
    public static GtValue findServerStorageNode(RapResourceNode node,
                                                GtValueList vl)
    {
        if (vl == null || vl.size() == 0) {
            return null;
        }
    
        String serverHost =
            HostSupport.getHostNameByAddress(node.getServiceProvider(),
                                             node.getServiceProvider().getCurrentServer());
        //check if there are SN on the current selected host
        GtValue stNode = searchSNs(node.getServiceProvider(),
                                   vl,
                                   serverHost);
        if (stNode == null) {
            try {
                // if there is no SN on the current logined host, check if
                // there are SN on server. serverHost may not be the server.
                GtAttrList showList = new GtAttrList();
                showList.addAttr(new GtAttr("name", new GtValue("string")));
                GtObjectList res =
                    node.performRapQuery("NSR",
                                         new GtAttrList(),
                                         "networker/query_resources",
                                         showList);
                if (res != null && res.size() > 0) {
                    String nsrServer =
                        res.objectAt(0).getAttrList().getSingleValueForAttr("name").getStringValue();
                    stNode = searchSNs(node.getServiceProvider(),
                                       vl,
                                       nsrServer);
                }
            } catch (Exception e) {
                //ignore the exception
            }
        }
    
        return stNode;
    }
    
    /**
     * Calls the base gtActionPerformed directly, so a subclass that overrides gtActionPerformed
     * can still reach the base handling.
     */
    public void gtBaseActionPerformed(GtActionEvent e) {
	    super.gtActionPerformed(e);
    }
    
    public void gtActionPerformed(GtActionEvent e)
    {
        super.gtActionPerformed(e);
    }
    
    /**
     * Loads the plugin pages, then refreshes storage node and parallelism values for the chosen
     * client. It returns false when loading fails, leaving those values untouched.
     */
    protected boolean moveIntoPlugin(){
        if (!fetchPluginWizardPages()) {
            return false;
        }
        setGlobalClientValues();

        return true;
    }
    /**
     * Only common pages other than the review page get preProcessPage. Plugin pages, whose indexes
     * are at or beyond the common page count, and the review page pass with true.
     */
    protected boolean preProcessNextPage(GtActionEvent e){
          if(wizard.getNextPage() < getNumberOfCommonPages() && wizard.getNextPage() != getReviewPageIdx()){
                return commonPages[wizard.getNextPage()].preProcessPage(e);
           }
           return true;
    }
    /**
     * Unlike preProcessNextPage, the review page is not excluded here, so leaving it runs its
     * postProcessPage.
     */
    protected boolean postProcessCurrentPage(GtActionEvent e){
          if(wizard.getCurrentPage() < getNumberOfCommonPages()){
              return commonPages[wizard.getCurrentPage()].postProcessPage(e);
          }
          return true;
    }
    protected boolean isClientOnVirtualMachine(){      
        return getValueForAttrInPanel("wizard_base.virtual client",
                                      "virtual client").getBooleanValue();
    }
    protected boolean isPickClientChanged(){
        // initializing the curPickClient so that there is always a
        // value for a single pick.  Also, to return that the pick
        // client has changed so that the virtual checkbox is checked
        // correctly
        if(prevPickClient == null) {
            return true;
        }
        //values are the same but virtual checkbox has been turned off/on
        return (!prevPickClient.equals(curPickClient) || (prevPickClientVirtual != curPickClientVirtual));
    }
    
    /**
     * Returns the first value of the pick client type pane, or null when the pane has no value
     * yet.
     */
    protected String getPickClientType()
    {
        GtAttr attr = wizard.getPanel().getAttr("pick client type pane");
        if (attr == null || attr.getValueList() == null || attr.getValueList().size() == 0)
            return null;
        
        return attr.getValueList().valueAt(0).getStringValue();
    }
    
    /**
     * Base version reports nothing as snappable by returning null; subclasses override it.
     */
    public GtValueList arePathsSnappable( GtValueList pathComponents )
    {
        return null;
    }
    
    /**
     * Starts from "symm-dmx". Only when modifying a powersnap client does it scan the application
     * information entries, and the last entry naming one of the three types decides. Example:
     * entries [..emcclar.., ..symm-dmx..] give "symm-dmx".
     */
    public String getPSClientMirrorType(){
        String type = "symm-dmx";
        if(!isCreate() && isPowersnapClient()){
            GtValueList vlAppInfo = defaultValues.getAttr("application information").getValueList();
            for(GtValue val : vlAppInfo){
                if(val.toString().contains("symm-dmx")){
                    type = "symm-dmx";
                }else if(val.toString().contains("emcclar")){
                    type = "emcclar";
                }else if(val.toString().contains("emcrp")){
                    type = "emcrp";
                }
            }
        }
        return type;
    }

    /**
     * Brings the proxy backup panes in line with the defaults. selectVCBackupType always sets the
     * backup type pane, and the rest runs only for "VCB". The first save set picks the level:
     * "*FULL*" gives image level, "ALLVMFS" gives all files, and anything else gives the file
     * list. Both panes receive the same selection list.
     */
    protected void initializeVcbSelections()
    {
        GtAttr attr = defaultValues.getAttr("Proxy backup type");
        if (attr == null)
            return;
        
        GtValue proxyType = selectVCBackupType(attr);
        if (proxyType == null)
            return;
        
        GtValueList vl = defaultValues.getAttr("save set").getValueList();
        if (vl == null || vl.getFirstValue() == null)
            return;

        String ss = vl.getFirstValue().getStringValue();
        GtAttrList al = new GtAttrList();
        boolean clearSS = true;

        if (ss.equals("*FULL*")) {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_IMAGE_LEVEL_BACKUP)));
        } else if (ss.equals("ALLVMFS")) {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_BACKUP_ALL_FILES)));
        } else {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_LIST_FILES_FOR_BACKUP)));
            clearSS = false;
        }
        wizard.getPanel().updateMeta(new GtAttr("vcb backup level pane",
                                                new GtValue(al)));
        
        wizard.getPanel().updateMeta(new GtAttr("Specify proxy backup options pane",
                                                new GtValue(al)));

        if (!clearSS)
            return;

        // if image level or copy all files, clear save set
        attr = new GtAttr("save set", 6);
        al = new GtAttrList();
        al.addAttr(attr);
        attr = new GtAttr("wizard_base", new GtValue (al));
        wizard.getPanel().setAttr("wizard_base.save set", attr);
    }
    
    /**
     * Returns the VCB constant only when the first "Proxy backup type" value is exactly "VCB".
     * "VADP" and all other values put the traditional choice in the pane and return null.
     */
    protected GtValue selectVCBackupType(GtAttr attr)
    {
        GtValue proxyType = null;
        if (attr.getValueList() != null) {
            GtValue val = attr.getValueList().getFirstValue();
            if (val != null && val.getStringValue().equals("VCB") ){
                proxyType = new GtValue (NetWorkerConstants.GTV_VCB_BACKUP);
            }
        }

        GtAttrList al = new GtAttrList();
        if (proxyType == null) {
            al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_TRADITIONAL_BACKUP)));
        } else {
            al.addAttr(new GtAttr("select", proxyType));
        }
        wizard.getPanel().updateMeta(new GtAttr("vcb backup type pane",
                                                new GtValue(al)));
        return proxyType;
    }
    
    /**
     * Among the proxy-host clients, finds the one named proxyHost. From its first "application
     * information" entry containing "VCB_HOST" with at least one character after the separator, it
     * returns the rest. Example: "VCB_HOST=vc1" gives "vc1", while "VCB_HOST=" is skipped. The
     * offset assumes the entry starts with "VCB_HOST".
     */
    protected String getVCBVirtualCenter(String proxyHost)
    {
        if (proxyHost==null)
            return null;
        
        GtPath gtpath = GtPath.newInstance();
        
        // get from all clients' properties
        GtObjectList ol = ClientConfigUtil.getProxyHosts(node);
        
        if(ol != null && ol.size()>0)
        {
            for (GtObject obj : ol)
            {
                GtValue name = gtpath.selectFirstValue(obj, "name");
                if (name.getStringValue().equals(proxyHost))
                {
                    GtValueList vl = gtpath.selectValues(obj, "application information");
                    for (GtValue v : vl)
                    {
                        String value = v.getStringValue();
                        if (value.contains("VCB_HOST") && value.length()>"VCB_HOST".length()+1)
                        {
                            String vc = value.substring("VCB_HOST".length()+1);
                    
                            return vc;
                        }
                    }
                }
            }
        }

        return null;
    }
    
    /*
     * check if the client name is resolvable
     * return false if not resolvable
     */
    protected boolean isValidClientHost()
    {
        // Returns false at once when the name field is empty. A reply with is_valid_host false
        // throws a localized message, which the catch turns into a dialog and false. A missing
        // reply leaves the result true, and any other exception also shows a dialog and gives
        // false.
        GtValue val = null;
        val = getValueForAttrInPanel("wizard_base.name", 
                                     "name");
        if (val == null)
            return false;

        boolean valid = true;
        String name = null;
        try{
            name = val.getStringValue();
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("hostname", new GtValue(name)));
            GtObjectList res = node.getServiceProvider().sendMessage("networker/is_valid_host", query, "networker/is_valid_host");
                    
            if(res!= null && res.size()>0){ 
                val = res.objectAt(0).getAttrList().getSingleValueForAttr("is_valid_host");
                if(val != null) { 
                    valid = val.getBooleanValue();
                }
                        
                if(!valid) { 
                    throw new Exception(GstMessageFormat.format(I18N.JI18N(68501, "Failed to resolve client host {0}."), new Object[]{ name } ));
                }
            }
                    
        }catch (Exception e){
            valid = false;
            GwtDialog.exceptionDialog(getServiceProvider(),
                                      e);
        }   
        
        return valid;

    }
    
    /*
     * check if traditional backup is selected
     */
    protected boolean isTraditionBackup()
    {
        // With no selection in the backup type pane this is false, so that state counts as
        // non-traditional.
        String backupType = getVirtualClientBackupType();
        if (backupType == null)
            return false;
        
        return backupType.equals(NetWorkerConstants.GTV_TRADITIONAL_BACKUP);
    }
    
    /**
     * The OS is fetched from the client's agent resource only while osType is still null. If it
     * stays unknown and the client is marked virtual, the VM's OS identifier decides. Otherwise
     * the answer is false.
     */
    protected boolean isWinClient()
    {
    	if (osType == null) {
    		fetchClientOSType(getClientName());
    	}
    	
        if (osType != null) {
            return isWinType(osType);
        }
        
        if (isClientOnVirtualMachine()){
            return getIsVMOSWindows(node, getClientName());
        }

        
        return false;
    }
    
    /**
     * Case-insensitive substring test for "window" in the cached OS value, read at the path
     * fetchClientOSType writes. Example: "Windows Server" gives true.
     */
    private boolean isWinType(GtAttr osType)
    {
    	boolean isWin = false;
    	if (osType != null) {
            GtValue val = GtPath.newInstance().selectFirstValue( osType, "/wizard_base/client OS type");            
            if( val != null && val.getStringValue().toLowerCase().indexOf("window")> -1){
            	isWin = true;
            }
    	}
        
        return isWin;
    }

    /**
     * Returns the first value of the backup type pane, or null when the pane is absent or empty.
     */
    protected String getVirtualClientBackupType()
    {
        GtAttr attr = wizard.getPanel().getAttr("vcb backup type pane");
        if (attr == null ||
        attr.getValueList() == null ||
        attr.getValueList().size() == 0)
        return null;
        
        return attr.getValueList().valueAt(0).getStringValue();

    }
    
    /**
     * Returns the first "host" value of the VM information, or null when the node, name,
     * information or host is missing.
     */
    protected GtValue getVMPhysicalHost(RapResourceNode node, String nodeName)
    {
        if (node == null || nodeName == null)
            return null;
        GtValue phyHost = null;

        GtAttrList vmAttr = ConfigNWVirtualizationTopNode.getVMInfo(node, nodeName);
        if (vmAttr != null) {      
            GtAttr esxServer = vmAttr.getAttr("host");
            if(esxServer != null && esxServer.getValueList() != null)
            {
                phyHost = esxServer.getValueList().getFirstValue();
            }
        }
        
        return phyHost;
    }
    
    /**
     * Edits the "physical host" value inside the panel attribute in place, then writes the whole
     * attribute back so the panel shows the change. The wizard parameter hides the field of the
     * same name.
     */
    protected void setVirtPhyscialHost(GwtWizard wizard, String name)
    {
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.physical host");
        GtValue val = attr.getValueList().getFirstValue().getAttrListValue().getSingleValueForAttr("physical host");
        if (val != null)
            val.setStringValue(name);
        
        wizard.getPanel().setAttr("wizard_base.physical host",
                                  attr);
    }
    /**
     * Returns true for a null node or name, so the unknown case counts as Windows. Otherwise it is
     * true only when getVMOSType returns "windows_vm", so unknown and other VMs give false.
     */
    protected boolean getIsVMOSWindows(RapResourceNode node, String nodeName)
    {
        if (node == null || nodeName == null)
            return true;

        if (getVMOSType(node, nodeName).equals("windows_vm"))
            return true;
        else
            return false;

    }

    /**
     * Maps the VM "os-identifier" to one of four strings. Example: "winNetStandardGuest" gives
     * windows_vm, "centos64Guest" matches the pattern and gives linux_vm, and "ubuntuGuest" gives
     * others_vm. A missing VM, or an empty or absent identifier, gives unknown_vm.
     */
    protected String getVMOSType(RapResourceNode node, String vmName)
    {
        String osType = "unknown_vm";

        GtAttrList vmAttr = ConfigNWVirtualizationTopNode.getVMInfo(node, vmName);
        if (vmAttr == null)
            return osType;

        GtAttr osIdentifier = vmAttr.getAttr("os-identifier");
        if (osIdentifier != null && osIdentifier.getValueList() != null
            && osIdentifier.getValueList().getFirstValue().getStringValue().length() > 0) {
            String osIdentStr = osIdentifier.getValueList().getFirstValue().getStringValue();

            if (osIdentStr.startsWith("win")) {
                osType = "windows_vm";
            } else if (Pattern.matches(linuxOSRegex, osIdentStr)) {
                osType = "linux_vm";
            } else {
                osType = "others_vm";
            }
        }
        return osType;
    }
    
    /**
     * Returns the trimmed proxy host from the panel, or null when the field or its value is
     * missing.
     */
    protected String getProxyBackupHost()
    {
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.Proxy backup host");
        if (attr == null)
            return null;
        GtValue val = GtPath.newInstance().selectFirstValue(attr, "/wizard_base/Proxy backup host");
        if (val != null)
            return val.getStringValue().trim();
        else
            return null;
    }
    
    /**
     * The button name selects both table and direction: "sn_down_btn" moves down in the backup
     * table, "sn_rec_up_btn" up and "sn_rec_down_btn" down in the recover table, and any other
     * name moves up in the backup table. Nothing happens when no row is selected, the name is not
     * found, or the row is already at the edge in that direction.
     */
    protected void moveStorageNode(String btnName)
    {
        String snWbaseData = "wizard_base.storage_node_data"; 
        String snName = "sn_name";
        String snData = "storage_node_data";
        boolean up = true;
        if (btnName.equals("sn_down_btn")){
            up = false;
        }else if (btnName.equals("sn_rec_up_btn")){
            snWbaseData = "wizard_base.storage_node_recover_data";
            snName = "sn_rec_name";
            snData = "storage_node_recover_data";
        }else if (btnName.equals("sn_rec_down_btn")){
            snWbaseData = "wizard_base.storage_node_recover_data";
            snName = "sn_rec_name";
            snData = "storage_node_recover_data";
            up = false;
        }
    
        GtAttr snSel = wizard.getPanel().getSelection(snWbaseData);
        if (snSel == null)
            return;
    
        // Matching is by the selected row's name, so the move works on the row's position in the
        // current list and not on the selection index.
        String name = snSel.getValueList().getFirstValue().getAttrListValue().findAttr(snName).getValueList().getFirstValue().getStringValue();
    
        GtAttr snTbl = wizard.getPanel().getAttr(snWbaseData);
        if (snTbl == null)
            return;
    
        GtValueList snVl = snTbl.getValueList().getFirstValue().getAttrListValue().getValueListForAttr(snData);
        boolean found = false;
        int idx = 0;
        for (idx = 0; idx < snVl.size(); idx++){
            if (((GtValue)snVl.elementAt(idx)).getAttrListValue().getAttr(snName).getValueList().getFirstValue().getStringValue().equals(name)) {
                found = true;
                break;
            }
        }
    
        if (!found || (up && idx == 0) || (!up && idx == snVl.size()-1))
            return;
            
        GtAttrList snVlCopy = ((GtValue)snVl.elementAt(idx)).getAttrListValue().makeCopy();
        GtValue sn = new GtValue(snVlCopy);
        
        // The row is removed before its copy is inserted, so after removal the neighbour below
        // sits at idx. Example: [a,b,c] moving a down removes it to give [b,c], then inserts at 1
        // to give [b,a,c]; moving c up gives [a,c,b].
        snVl.removeElementAt(idx);
        
        int newIdx = 0;
        if (up)
            newIdx = idx - 1;
        else
            newIdx = idx + 1;
        
        snVl.insertElementAt(sn, newIdx);
        // The table is written back and the moved row selected again, so repeated clicks keep
        // moving the same storage node.
        wizard.getPanel().setAttr(snWbaseData, snTbl);
        wizard.getPanel().setSelection(snWbaseData,
                                       snVlCopy.getAttr(snName));
    }
    
    protected ServiceProvider getConfigServiceProvider(){
        return node.getServiceProvider();
    }
    
    protected String getConfigServer(){
        return node.getServer();
    }
    
    protected RapResourceNode getSelectedNode(){
        return node;
    }
    
    /**
     * Edits the "Proxy backup host" value in place, then writes the attribute back, the same way
     * setVirtPhyscialHost does.
     */
    public void setProxyBackupHost(String name)
    {
        GtAttr attr = wizard.getPanel().getAttr("wizard_base.Proxy backup host");
        GtValue val =  attr.getValueList().getFirstValue().getAttrListValue().getSingleValueForAttr("Proxy backup host");
        if (val != null)
            val.setStringValue(name);
                
        wizard.getPanel().setAttr("wizard_base.Proxy backup host", attr);
    }
    
    /**
     * Returns the trimmed client name from the panel, or null when the field or value is missing.
     */
    public String getClientName()
    {
        GtAttr attr = null;

		attr = wizard.getPanel().getAttr("wizard_base.name");
			
        if (attr != null)
        {
            GtValue val = GtPath.newInstance().selectFirstValue(attr, "/wizard_base/name");
            if (val != null)
                return val.getStringValue().trim();
        }

        return null;
    }
    
    

    /**
     * Sets the final button label: Create when creating, or Modify together with the review
     * comment when modifying and a next page exists. It then queues the wizard actions for proxy
     * client, client, group, policies, hypervisors and remote clients before the base review
     * processing. Every visit to the review page re-runs these steps with the current panel
     * values.
     */
    public void processReviewPage()
    {

        if(create)
        {
            wizard.setNextButtonName(NetWorkerConstants.GTV_CREATE_BUTTON);
        }
        else if ( wizard.getNextPage() != -1){
            wizard.setPageComment(wizard.getNextPage(),
                                  NetWorkerConstants.GTA_NWCCWIZ_PAGE_REVIEW_MODIFY_COMMENT);
            wizard.setNextButtonName(NetWorkerConstants.GTV_MODIFY_BUTTON);
        }
                 
        if(getVirtualClientBackupType().equals(NetWorkerConstants.GTV_VCB_BACKUP))
        {
        //Allow creating with client when we support proxy backup.
        //Need to remove the action if the previous proxy
        //backup host name changes (if previous proxy
        //host is null, means the backup host changed to different one)
            String proxyHost = getProxyBackupHost();
            if (prevProxyHost != null) {
                actionFactory.removeWizardAction(CREATE_PROXY_CLIENT_ACTION_NAME);
            }
            if (proxyHost != null){
                boolean createClient = true;
                // No proxy client is created when the proxy host already names a client in
                // allClients, which getProxyBackupHostDomain filled.
                if(allClients!=null && allClients.size()>0 && allClients.contains(new GtValue(proxyHost)))
                    createClient = false;                    
                                
                if(createClient)
                    actionFactory.addWizardAction(new CreateProxyBackupHostClientAction(proxyHost));
                
                prevProxyHost = proxyHost;
            }
        }

        // The agent's review contents are passed only for traditional backup with an agent loaded;
        // otherwise the subclass builds the client action from null.
        if(isTraditionBackup() && getRemoteAgent()!=null)
        {
            GtAttrList review = getRemoteAgent().getClientCreateReviewContents();
            actionFactory.addWizardAction(getCreateClientActionClass(review));
        }
        else
        {
            actionFactory.addWizardAction(getCreateClientActionClass(null));
        }
	
        // A group action is queued only when the groups page radio button is set to create a new
        // group. Otherwise an earlier "Create Group" action, the name CreateGroupAction returns,
        // is removed.
        if (ClientConfigUtil.getSelectedRadioButton(wizard,
                                                    "page_groups").
            equals(NetWorkerConstants.GTA_CREATE_NEW_GRP)){
            actionFactory.addWizardAction(getCreateGroupActionClass());
        }else{
            actionFactory.removeWizardAction("Create Group");
        }

        //policy for immediate application
        if (newPolicies.size() > 0){
            for (int i = 0; i < newPolicies.size(); i++)
                actionFactory.addWizardAction(new CreatePolicyAction((GtObject)newPolicies.get(i)));
        }

        //HyperVisor
        if (newHypervisors.size() > 0){
            for (int i = 0; i < newHypervisors.size(); i++)
                actionFactory.addWizardAction(new CreateHypervisorAction((GtObject)newHypervisors.get(i)));
        }

        //remote host
        remoteClients = checkForRemoteClients();
        if (remoteClients.size() > 0) {
            Iterator iter = remoteClients.iterator();
		    while(iter.hasNext()) {       
	            String name = (String)iter.next();
        	    actionFactory.addWizardAction(new CreateRemoteClientAction(name));
            }
        }
        
        super.processReviewPage();
    }
    
    /**
     * For each remote access entry, the host is the text after the first "@", or the whole entry
     * when there is none. Example: "admin@hostA" gives "hostA", while "*@*" gives "*" and is
     * skipped. For traditional backup with an agent, the agent's own remote access values are
     * scanned the same way. Known clients and aliases are skipped, and the set collapses
     * duplicates.
     */
    protected Set<String> checkForRemoteClients()
    {
        LinkedHashSet<String> list = new LinkedHashSet<String>();
        GtValueList vl = getValueListForAttrInPanel ("wizard_base.remote access",
                                                     "remote access");
        if (vl == null || vl.isEmpty())
            return list;

        for (GtValue val : vl) {
            String token = val.getStringValue();
            String host = null;
            if (token.indexOf("@") > -1) {
                //get '@hostname'
                host = token.substring(token.indexOf("@")+1);
            } else {
                host = token;
            }
    
            //restricted format: 
            //'*', '*@', or '*@*'
            addClientResourceIfNeeded( host, list );
        }

        if(isTraditionBackup() && getRemoteAgent()!=null)
        {
            GtAttrList al = getRemoteAgent().getClientCreateAttrs();
            GtAttr attr = al.findAttr("remote access");
            if(attr != null)
            {
                vl = attr.getValueList();
                for (int i = 0; i < vl.size(); i++) {
                    String token = ((GtValue)vl.get(i)).getStringValue();
                    String host = null;
                    if (token.indexOf("@") > -1) {
                        //get '@hostname'
                        host = token.substring(token.indexOf("@")+1);
                    } else {
                        host = token;
                    }
    
                    //restricted format: 
                    //'*', '*@', or '*@*'
                    addClientResourceIfNeeded( host, list );
                }
            }
        }
        
        return list;
    }

    /**
     * Adds the name when it is non-null, contains no "*", and is not a known client or alias,
     * compared without case. It returns true whenever those tests pass, even if the set already
     * held the name.
     */
    protected boolean addClientResourceIfNeeded( String clientName, LinkedHashSet<String> set ) {
            if (clientName != null &&
                 !clientName.contains("*") &&
                 !getClientAndAliasNames().contains(clientName)) 
            {
                set.add(clientName);
                return true;
            }
            return false;
    }
    
    /**
     * Fills the cache from the "name" and every "aliases" value of all clients. The query runs
     * whenever the cache is empty, so a failed query, which is ignored, or a server with no
     * clients leads to a new query on the next call.
     */
    protected TreeSet<String> getClientAndAliasNames() {
        if (clientAndAliasNames == null || clientAndAliasNames.isEmpty()) {
            if (clientAndAliasNames == null) {
                clientAndAliasNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            }
            //fetch all client and cache it in 
            GtAttrList wantedList = new GtAttrList();
            wantedList.addAttr(new GtAttr("name", 6));
            wantedList.addAttr(new GtAttr("aliases", 6));
            GtObjectList res = null;
            
            try {
                res = node.performRapQuery("NSR client", 
                                           new GtAttrList(),
                                           "networker/query_resources",
                                           wantedList);
            } catch (Exception e) { }
            if (res != null) {
                for (int i = 0; i < res.size(); i++) {
                    GtAttrList al = res.objectAt(i).getAttrList();
                    clientAndAliasNames.add(al.getSingleValueForAttr("name").getStringValue());
                    GtValueList vl = al.getValueListForAttr("aliases");
                    if(vl != null) {
                        for (GtValue val : vl) {
                            clientAndAliasNames.add (val.getStringValue());
                        }
                    }
                }
            }
        }
        return clientAndAliasNames;
    }

    /**
     * When an agent is loaded, its pages are removed and the wizard moves back to the backup type
     * page. The connection is then closed, the agent dropped, and a new action factory replaces
     * the old one, which discards queued actions. The backup type is cleared, and errors are shown
     * in a dialog.
     */
    protected void clearBackupTypePageState() {
        try {
            if(remoteAgent != null) {
                resetPagesToBeforePluginLoaded();
                wizard.setCurrentPage(this.getBackupTypePageIdx());
            }
            
            closeConnection();
            remoteAgent = null;
            actionFactory = new RemoteAgentWizard.WizardActionFactory(wizard);
            setRemoteAgentBackupType(null);
            
        } catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(),
                                      e);
        }
    }

    //Clears the backup target page if it has been entered (applies for modify and create)
    protected void clearBackupTargetPageState() {
        try {
            if(remoteAgent != null) {
                resetPagesToBeforePluginLoaded();
                wizard.setCurrentPage(this.getBackupOptionsPageIdx());
                wizard.setFurthestPage(getBackupOptionsPageIdx());
            }
            
            closeConnection();
            remoteAgent = null;
            actionFactory = new RemoteAgentWizard.WizardActionFactory(wizard);
            
            wizard.getPanel().setSelection("wizard_base.avail_app_data",
                                           new GtAttr("avail_app", new GtValue(this.getRemoteAgentBackupType())));
            fetchPluginWizardPages();
            
            wizard.clearSidebar();
        } catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(),
                                      e);
        }
             
    }

    /**
     * Plugin pages are removed using the current pageMap length before setDefaultPageMap replaces
     * the map. Clearing the pick-client names makes isPickClientChanged report a change next time.
     * Only when the backup type itself did not change is the backup type table emptied and made
     * read-only and the siblings flag cleared.
     */
    protected void clearState(boolean bkupTypeChange) {
        //Clears pages, destroys a plugin object. Also clears stored values
        //from wizards and current values in fields
        super.clearState(bkupTypeChange);
        isStateClearAlready = true;
        if(this.isPluginWizardFetched()){
            wizard.removePagesFromWizard(getNumberOfCommonPages(),
                                         pageMap.length - 1);
        }

        setDefaultPageMap();
        setRemoteAgentBackupType(null);        
        curPickClient = null;
        prevPickClient = null;
        curPickClientVirtual = false;
        prevPickClientVirtual = false;
        curBackupTypeAttr = null;
        prevVcbBackupType = NetWorkerConstants.GTV_TRADITIONAL_BACKUP;
        if(!bkupTypeChange) {
            chosenClientHasSiblings = false;
            GtAttr attr = new GtAttr("backup type", 6);
            GtAttrList al = new GtAttrList();
            al.addAttr(attr);
            attr = new GtAttr("wizard_base", new GtValue (al));
            wizard.getPanel().setAttr("wizard_base.avail_app_data", attr);        
            enableDisableComponent("wizard_base.avail_app_data", false);
        }
    }
    
    /**
     * Builds a map of the common pages only. Any entry that pointed to the plugin start now points
     * to getPageAfterPlugin, and the last common entry is set to -1 so that page finishes the
     * wizard. Example: with four common pages and pageMap[1] equal to the plugin index, tmp[1]
     * becomes the page after the plugin and tmp[3] becomes -1.
     */
    protected void resetPagesToBeforePluginLoaded()
    {
        //move the pointer before the plugin.
        //cannot just change the  plugin page index directly because the page map may be modified
        int[] tmp = new int[getNumberOfCommonPages()];
        for(int i = 0;i< getNumberOfCommonPages()-1; i++){
            if(pageMap[i] == this.getPluginPageIdx()){
                tmp[i] = getPageAfterPlugin();
            }
            else{
                tmp[i] = pageMap[i];
            }
        }
        // Removal uses pageMap.length before pageMap is replaced, so every plugin page after the
        // common ones is dropped.
        wizard.removePagesFromWizard(getNumberOfCommonPages(),
                                     pageMap.length - 1);
        pageMap = (int[])tmp.clone();
        pageMap[getNumberOfCommonPages()-1] = -1;
        wizard.setNewPageMap((int []) pageMap.clone(),
                             create ? 0 : 1);
    }
    /**
     * The agent host is the server for NDMP and NAS clients and the chosen client otherwise. Once
     * buildExecutableList succeeds, each backup type becomes one "avail_app" row of the table.
     * When isNW81 holds, each row also gets "ps_enabled" Yes or No from the "Snapshot Management"
     * feature. It returns false when the executable list cannot be built, before the table
     * changes.
     */
    protected boolean fetchBackupTypeContents()
    {
        String name = null;
        if(isNDMPClient() || isNASClient()) {
            name = getSelectedNode().getServiceProvider().getCurrentServer();
        } else {
            name = getClientName();
        }
        if (!buildExecutableList(name,"Configuration"))
            return false;
        
        GtAttr data = new GtAttr("avail_app_data", 9);
        Set<String> keySet = remoteAgentResourcesByBackupType.keySet();
        if(keySet != null) {
            Iterator<String> keyIterator = keySet.iterator();
            while(keyIterator.hasNext()){
                GtAttr attr = new GtAttr("avail_app", 6);
                String backupType = keyIterator.next();
                attr.addValue(new GtValue(backupType));
                GtAttrList al = new GtAttrList();
                al.addAttr(attr);
                if(NetWorkerUtil.isNW81(getServiceProvider())) {
                    attr = new GtAttr("ps_enabled", 6);
                    boolean snapshopSupported = isFeatureSupportedByBackupType( backupType, 
													                            "Snapshot Management" );
								   
                    if( snapshopSupported ) {
                        attr.addValue(new GtValue("Yes"));
                    } else {
                        attr.addValue(new GtValue("No"));
                    }
                    al.addAttr(attr);
                }
                data.addValue(new GtValue(al));
            }
        }
        
        // Hook for subclasses to prune rows; the base version leaves the table unchanged.
        filterAvailApp(data);
        
        GtAttrList al = new GtAttrList();
        al.addAttr(data);
        
        GtAttr attr = new GtAttr("wizard_base", new GtValue (al));
        // The earlier selection is read before the table is replaced and applied again afterwards,
        // so a previous choice survives the refresh.
        GtAttr selection = wizard.getPanel().getSelection("wizard_base.avail_app_data");
        wizard.getPanel().setAttr("wizard_base.avail_app_data", attr);
        
        if (selection != null && selection.getValueList() != null 
            && selection.getValueList().size() != 0)
        {
            wizard.getPanel().setSelection("wizard_base.avail_app_data",
                                           selection);
        }
        
        setRemoteAgentHost(name);
        // The OS is fetched so isWinClient has it cached; NDMP and NAS hosts are skipped.
        if(!isNDMPClient() && !isNASClient()) {
            fetchClientOSType(getClientName());
        }
        enableDisableComponent("wizard_base.avail_app_data", true);

        return true;
    }

    protected void filterAvailApp( GtAttr availAppAttr) {}
    /**
     * Plugin pages are appended after the common pages, so a longer pageMap means they are loaded.
     */
    protected boolean isPluginWizardFetched() {
        return pageMap.length > getNumberOfCommonPages();
    }
    
    /**
     * Reads "OS" and the agent version from the host's "NSRLA" resource. Errors show a dialog and
     * give null.
     */
    private GtObjectList getRemoteClientOSAndNWVersion(String clientName)
    {
        GtObjectList res = null;
        try
        {
            GtAttrList showList = new GtAttrList();
            showList.addAttr(new GtAttr("OS", new GtValue("string")));
            showList.addAttr(new GtAttr("NetWorker version", new GtValue("string")));
            res = node.performRapQuery(clientName,
                                       "390113",
                                       "1", 
                                       "NSRLA",
                                       null, 
                                       "networker/query_resources", 
                                        showList);
        }
        catch (Exception e)
        {   
            GwtDialog.exceptionDialog(getServiceProvider(),
                                      e);
        }
        return res;
        
    }

    /**
     * The "OS" value is stored under the name "client OS type", matching the path isWinType reads,
     * and a copy is cached in osType; the version is stored the same way. An empty result changes
     * nothing, so isWinClient tries again on a later call.
     */
    private void fetchClientOSType(String clientName)
    {
        GtObjectList res = getRemoteClientOSAndNWVersion(clientName);
        
        if(res != null && res.size()>0)
        {
            GtAttrList al = new GtAttrList();
            //saving the client os type to hidden
            GtAttr osTypeAttr = new GtAttr("client OS type", res.objectAt(0).getAttrList().getAttr("OS").getValueList().getFirstValue());    
            al.addAttr(osTypeAttr);
            GtAttr attr = new GtAttr("wizard_base", new GtValue (al));
            wizard.getPanel().setAttr("wizard_base.client OS type", attr);
            this.osType = attr.makeCopy();
            
            al = new GtAttrList();
            al.addAttr(res.objectAt(0).getAttrList().getAttr("NetWorker version"));
            attr = new GtAttr("wizard_base", new GtValue (al));
            wizard.getPanel().setAttr("wizard_base.NetWorker version", attr);
            this.nwVersion = attr.makeCopy();
        }  
        
    }
    
    /**
     * Disabling sends the flag "ro", while enabling sends an empty flags attribute, which clears
     * it.
     */
    public void enableDisableComponent(String name, boolean enable){
        GtAttrList al  = new GtAttrList();
        GtAttr attr = new GtAttr("flags", 6);
        if(!enable){
            attr.addValue(new GtValue("ro"));
        }
        al.addAttr(attr);
        wizard.getPanel().updateMeta(new GtAttr(name, new GtValue(al)));
    }
    
    /**
     * Brings the client's storage node list in line with domain, then reorders domain. The
     * "nsrserverhost" placeholder is replaced by the server entry. Entries missing from domain are
     * replaced by the domain entry that names the same host. Finally each client entry found in
     * domain moves to the front, scanning backwards, so domain starts with the client's nodes in
     * the client's order.
     */
    protected void setupStorageNodeList(GtValueList clientValues, GtValueList domain, GtValue server)
    {
        if (clientValues == null || domain == null)
            return;

        //If server in the data, try the updating the name of 
        //the server with the server found in the domain
        int sIndex = clientValues.indexOf(new GtValue("nsrserverhost"));
        if (server != null && sIndex >= 0){
            clientValues.removeElementAt(sIndex);
            clientValues.insertElementAt(server.makeCopy(), sIndex);
        }
        
        //Replace the storage nodes that are in the format of host-alias
        //with the format of host-full-hostname
        for(int i = 0; i < clientValues.size(); i++) {
            if(!domain.contains(clientValues.valueAt(i))) {
                for(int j = 0; j < domain.size(); j++) {
                    if(HostSupport.hostNameCompare(clientValues.valueAt(i).getStringValue(),
                                                   domain.valueAt(j).getStringValue())) {
                        clientValues.removeElementAt(i);
                        clientValues.insertElementAt(domain.valueAt(j).makeCopy(), i);
                    }
                }
            }
        }

        // Example: client [b,a] and domain [a,b,c]. At i=1, a moves to the front, giving [a,b,c];
        // at i=0, b moves to the front, giving [b,a,c].
        for (int i = clientValues.size() - 1; i >= 0; i--){
            GtValue key = clientValues.valueAt(i);
            int index = domain.indexOf(key);
            if (index >= 0){
                GtValue val = domain.valueAt(index);
                domain.removeElementAt(index);
                domain.insertElementAt(val, 0);
            }
        }
    }
    
    
    /**
     * Queries the client by the agent host, or by the panel name when no host is set, for storage
     * nodes, recover nodes, parallelism and proxy type. With no match it falls back to
     * defaultValues, and a query exception ends the method without changes. It then fills both
     * storage node tables, their radio buttons and the parallelism field.
     */
    protected void setGlobalClientValues(){

        //fetch the values from the server for the client
        GtAttrList queryAttrs = new GtAttrList();
        if(this.getRemoteAgentHost() != null) {
            queryAttrs.addAttr(new GtAttr ("name", new GtValue (this.getRemoteAgentHost())));
        } else {
            queryAttrs.addAttr(new GtAttr ("name", new GtValue (this.getClientName())));
        }
        //fetch only the storage nodes, parallelism and name
        GtAttrList wantedList = new GtAttrList();
        wantedList.addAttr(new GtAttr("name", 6));
        wantedList.addAttr(new GtAttr("storage nodes", 6));
        wantedList.addAttr(new GtAttr("recover storage nodes", 6));
        wantedList.addAttr(new GtAttr("parallelism", 1));
        wantedList.addAttr(new GtAttr("Proxy backup type", 6));
        GtAttrList client = null;
        try {
            GtObjectList res = node.performRapQuery("NSR client",
                                                    queryAttrs,
                                                    "networker/query_resources",
                                                    wantedList);                                                                                         
            // Example: creating with one match gives true, while modifying with one match gives
            // false because that match is the client itself.
            if (res == null || !((create && res.size()>0 ) || res.size()>1)) {
                chosenClientHasSiblings = false;
            } else {
                chosenClientHasSiblings = true;
            }

            if (res == null || res.size() == 0) {
                client = defaultValues;
            } else {
                client = res.objectAt(0).getAttrList();
            }
        } catch (Exception e) {
            return;
        }

        GtObjectList snodes = DevicesNWUtil.getSnodes((NetWorkerResourceNode)this.node);
        
        
        
        //Storage nodes
        GtAttr domain = new GtAttr("domain", 6);
        for (int i = 0; i < snodes.size(); i++){
            domain.addValue(snodes.objectAt(i).getAttrList().getSingleValueForAttr("name"));
        }
        
        // The server's own entry is found once and used for both the backup and the recover lists.
        GtValue foundServer = findServerStorageNode(node, domain.getValueList());
        
        GtAttr curSN = client.getAttr("storage nodes");
        GtValueList curSNList = curSN.getValueList();
        setupStorageNodeList(curSNList, domain.getValueList(), foundServer);

        // The "?" in the path is filled from the value list passed to selectAttrs, so it selects
        // the storage node whose name equals the domain entry.
        String path = "/storage_node_data/name[name=?]";
        setBackupStorageNodeList(path, domain, curSNList, snodes, wizard);

        // The recover list gets its own copy of the domain because setupStorageNodeList reorders
        // the domain in place, and the backup table has already been built from the first order.
        GtAttr recDomain = domain.makeCopy();
        GtAttr curRecSN = client.getAttr("recover storage nodes");
        GtValueList curRecSNList = curRecSN.getValueList();
        setupStorageNodeList(curRecSNList, recDomain.getValueList(), foundServer);
        GtAttrList al = new GtAttrList();
        al.addAttr(recDomain);
        setRecoverStorageNodeList(path, recDomain, curRecSNList, snodes, wizard);
        
        setBackupStorageNodeRadioButton(curSNList, foundServer, wizard);
        setRecoverStorageNodeRadioButton(curRecSNList, foundServer, wizard);
        
        setParallelism(client, wizard);
        
    }
    
    /**
     * Builds one row per domain name, in domain order, with the current nodes first. The inner
     * loop stops at the storage node object whose name matches, and the row's name, type,
     * configured flag, sharing mode and device count come from that object. "sn_selected" is true
     * when the name is in the client's current list.
     */
    protected void setBackupStorageNodeList(String path, GtAttr domain, GtValueList curSNList, GtObjectList snodes, GwtWizard wizad)
    {
        GtAttr data = new GtAttr("storage_node_data", 9);
	    int i = 0;
        String name = null;
        for (int j = 0; domain.getValueList() != null && j < domain.getValueList().size(); j++){
            name = ((GtValue)domain.getValueList().elementAt(j)).getStringValue();
            for (i = 0; i < snodes.size(); i++){
                GtValueList vl = new GtValueList();
                vl.add(new GtValue(name));
                GtAttr snAttr = new GtAttr("storage_node_data", 9);
                snAttr.addValue(new GtValue(snodes.objectAt(i).getAttrList()));
                GtAttrList snAl = GtPath.newInstance().selectAttrs(snAttr,
                                                                   path,
                                                                   new GtValueList[] {vl});
                if (snAl != null && snAl.size() > 0){
                    break;
                }
            }

            GtAttr attr = new GtAttr("sn_name", 6);
            attr.addValue(snodes.objectAt(i).getAttrList().getSingleValueForAttr("name"));    
            GtAttrList snodeal = new GtAttrList();
            snodeal.addAttr(attr);
            boolean sel = false;
            if (curSNList != null){
                for (int k = 0; k < curSNList.size(); k++)
                    if (name.equals(((GtValue)curSNList.elementAt(k)).getStringValue())) {
                        sel = true;
                    }
            }

            attr = new GtAttr("sn_selected", new GtValue(sel));
            snodeal.addAttr(attr);

            attr = new GtAttr("sn_type", 6);
            GtValue nodeTypeVal = snodes.objectAt(i).getAttrList().getSingleValueForAttr("type of storage node"); 
            attr.addValue(nodeTypeVal);

            snodeal.addAttr(attr);

            attr = new GtAttr("sn_configured", 6);
            attr.addValue(snodes.objectAt(i).getAttrList().getSingleValueForAttr("storage node is configured"));
            snodeal.addAttr(attr);
            attr = new GtAttr("sn_dev_share_mode", 6);
            attr.addValue(snodes.objectAt(i).getAttrList().getSingleValueForAttr("device sharing mode"));
            snodeal.addAttr(attr);  
            attr = new GtAttr("sn_num_of_devices", 6);
            attr.addValue(snodes.objectAt(i).getAttrList().getSingleValueForAttr("number of devices"));
            snodeal.addAttr(attr); 
            data.addValue(new GtValue(snodeal));
        }
    
        GtAttrList al = new GtAttrList();
        al.addAttr(data);
        
        GtAttr attr = new GtAttr("wizard_base", new GtValue (al));
        wizard.getPanel().setAttr("wizard_base.storage_node_data", attr);
    }
    
    /**
     * Same as setBackupStorageNodeList, but uses the "sn_rec_" field names and fills the recover
     * storage node table.
     */
    private void setRecoverStorageNodeList(String path, GtAttr recDomain, GtValueList curRecSNList, GtObjectList snodes, GwtWizard wizad)
    {
        
        GtAttr data = new GtAttr("storage_node_recover_data", 9);
        String name = null;
	    int i = 0;
        for (int j = 0; recDomain.getValueList() != null && j < recDomain.getValueList().size(); j++){
            name = ((GtValue)recDomain.getValueList().elementAt(j)).getStringValue();
            for (i = 0; i < snodes.size(); i++){
                GtValueList vl = new GtValueList();
                vl.add(new GtValue(name));
                GtAttr snAttr = new GtAttr("storage_node_data", 9);
                snAttr.addValue(new GtValue(snodes.objectAt(i).getAttrList()));
                GtAttrList snAl = GtPath.newInstance().selectAttrs(snAttr,
                                                                   path,
                                                                   new GtValueList[] {vl});
                if (snAl != null && snAl.size() > 0){
                    break;
                }
            }

            GtAttr attr = new GtAttr("sn_rec_name", 6);
            attr.addValue(snodes.objectAt(i).getAttrList().getSingleValueForAttr("name")); 
            GtAttrList snodeal = new GtAttrList();
            snodeal.addAttr(attr);
            boolean sel = false;
            if (curRecSNList != null){
                for (int k = 0; k < curRecSNList.size(); k++)
                    if (name.equals(((GtValue)curRecSNList.elementAt(k)).getStringValue())) {
                        sel = true;
                    }
	        }
            attr = new GtAttr("sn_rec_selected", new GtValue(sel));
            snodeal.addAttr(attr);
            attr = new GtAttr("sn_rec_type", 6);
            GtValue nodeTypeVal = snodes.objectAt(i).getAttrList().getSingleValueForAttr("type of storage node"); 
            attr.addValue(nodeTypeVal);
            snodeal.addAttr(attr);
            attr = new GtAttr("sn_rec_configured", 6);
            attr.addValue(snodes.objectAt(i).getAttrList().getSingleValueForAttr("storage node is configured"));
            snodeal.addAttr(attr);
            attr = new GtAttr("sn_rec_dev_share_mode", 6);
            attr.addValue(snodes.objectAt(i).getAttrList().getSingleValueForAttr("device sharing mode"));
            snodeal.addAttr(attr);  
            attr = new GtAttr("sn_rec_num_of_devices", 6);
            attr.addValue(snodes.objectAt(i).getAttrList().getSingleValueForAttr("number of devices"));
            snodeal.addAttr(attr); 
            data.addValue(new GtValue(snodeal));
        }
    
        GtAttrList al = new GtAttrList();
        al.addAttr(data);
        
        GtAttr attr = new GtAttr("wizard_base", new GtValue (al));
        wizard.getPanel().setAttr("wizard_base.storage_node_recover_data", attr);
            
    }
    
    /**
     * Switches the backup radio pane to the affinity list when the client has more than one node.
     * It also does so when the client has exactly one node that is neither "nsrserverhost" nor the
     * server entry. Example: a single [sn1] with server entry srv selects the list. With no server
     * entry found, or an empty list, the pane is left unchanged.
     */
    protected void setBackupStorageNodeRadioButton(GtValueList curSNList, GtValue foundServer, GwtWizard wizard)
    {
        if(curSNList != null && curSNList.size()>0) {
            if(curSNList.size()>1) {
                GtAttrList al = new GtAttrList ();
                al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_AFFINITY_SN_LIST)));
		        wizard.getPanel().updateMeta(new GtAttr("sn_radio_pane", 
                                                        new GtValue(al)));
            }
            else if(!curSNList.valueAt(0).getStringValue().equals("nsrserverhost")
                    && foundServer != null && 
                    !curSNList.valueAt(0).getStringValue().equals(foundServer.getStringValue())) {
                GtAttrList al = new GtAttrList ();
                al.addAttr(new GtAttr("select", new GtValue (NetWorkerConstants.GTV_AFFINITY_SN_LIST)));
		        wizard.getPanel().updateMeta(new GtAttr("sn_radio_pane", 
                                                        new GtValue(al)));
            }
        }
    }
        
    /**
     * Same rule as the backup version, applied to the recover list and the recover radio pane.
     */
    private void setRecoverStorageNodeRadioButton(GtValueList curRecSNList, GtValue foundServer, GwtWizard wizard)
    {
        if(curRecSNList != null && curRecSNList.size()>0) {
            if(curRecSNList.size()>1) {
                GtAttrList al = new GtAttrList ();
                al.addAttr(new GtAttr("select", new GtValue(NetWorkerConstants.GTV_AFFINITY_REC_SN_LIST)));
		        wizard.getPanel().updateMeta(new GtAttr("rec_sn_radio_pane", 
                                                        new GtValue(al)));
            }
            else if(!curRecSNList.valueAt(0).getStringValue().equals("nsrserverhost")
                    && foundServer != null && 
                    !curRecSNList.valueAt(0).getStringValue().equals(foundServer.getStringValue())) {
                GtAttrList al = new GtAttrList ();
                al.addAttr(new GtAttr("select", new GtValue (NetWorkerConstants.GTV_AFFINITY_REC_SN_LIST)));
		        wizard.getPanel().updateMeta(new GtAttr("rec_sn_radio_pane", 
                                                        new GtValue(al)));
            }
        }
    }

    /**
     * Wraps the client's parallelism attribute under "wizard_base" and writes it to the panel
     * field.
     */
    protected void setParallelism(GtAttrList client, GwtWizard wizard)
    {
        
        GtAttr paraAttr = client.getAttr("parallelism");
        GtAttrList al = new GtAttrList();
        al.addAttr(paraAttr);
        GtAttr attr = new GtAttr("wizard_base", new GtValue (al));
        wizard.getPanel().setAttr("wizard_base.parallelism", attr);
    
    }
    private String getStorageNodeIcon(String type) {
       return "";
    }

    /**
     * True when any executable listed for the client's "Configuration" feature has a "backup type"
     * equal to type. Errors show a dialog and give false.
     */
    protected boolean isSupportedRAConfigType(String clientName, String type) {
        boolean supported = false;
        try{
            GtObjectList res = getExecutableList(node,clientName,"Configuration");
            if(res != null) {
                for (int i = 0; i < res.size(); i++){
                    GtObject obj = res.objectAt(i);
                    
                    GtValue val = obj.getAttrList().getSingleValueForAttr("backup type");
                    if (val.getStringValue().equals(type))
                    {
                        supported = true;
                        break;
                    }
                }
            }
        }catch (Exception e){
            GwtDialog.exceptionDialog(node.getServiceProvider(),
                                      e);
        }   
        
        return supported;
    }

    /**
     * Looks up a client whose aliases include the typed name. When the first match's name differs
     * other than by case, the panel name is replaced with that client's name and true is returned.
     * Example: typed hostA, an alias of client hostA-long, becomes hostA-long. An empty name gives
     * false, while errors show a dialog and give true.
     */
    protected boolean checkClientNameAlias () {
        GtValue val = null;
        val = getValueForAttrInPanel("wizard_base.name", 
                                                 "name");
        if (val == null)
            return false;

        boolean hasAlias = false;
        String name = null;
        try{
            name = val.getStringValue();
            GtObject query = new GtObject ();
            query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
            
            GtAttrList queryAttrs = new GtAttrList();
            queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR client")));
            queryAttrs.addAttr(new GtAttr("aliases", new GtValue(name)));
            query.addAttr(new GtAttr("query_attributes", new GtValue (queryAttrs)));
                                
            GtAttrList wantedAttrs = new GtAttrList();
            wantedAttrs.addAttr(new GtAttr("name", 6));
            wantedAttrs.addAttr(new GtAttr("aliases", 6));
            query.addAttr(new GtAttr("wanted_attributes",new GtValue( wantedAttrs)));
            String message = "networker/query_resources";
            GtObjectList res = node.getServiceProvider().sendMessage(message,
                                                                     query,
                                                                     message);                                                                                         
                    
            if(res != null && res.size()>0) {
                GtObject obj = (GtObject)res.get(0);
                GtValue cname = GtPath.newInstance().selectFirstValue(obj, "name");
                if (!cname.getStringValue().equalsIgnoreCase(name))
                {
                    GtAttr attr = new GtAttr("name", cname.makeCopy());
                    GtAttrList al = new GtAttrList();
                    al.addAttr(attr);
                    attr = new GtAttr("wizard_base", new GtValue (al));
                    wizard.getPanel().setAttr("wizard_base.name", attr);
                    hasAlias = true;
                }
            }
        }catch (Exception e){
            hasAlias = true;
            GwtDialog.exceptionDialog(getServiceProvider(),
                                      e);
        }   
        
        return hasAlias;
        
    }
    
    /**
     * Returns at once when an agent is already loaded. When creating, the backup type comes from
     * the selected table row, and no selection gives false. When modifying, the executable list is
     * rebuilt for the agent host. The flag below is set only during the base call, and on failure
     * the backup type is cleared. After loading, the virtual host, the remote access hint and the
     * plugin capability flags are set.
     */
    public boolean fetchPluginWizardPages() {
        if(getRemoteAgent() != null) {
            return true;
        }
        
        if(create) {
            GtValue val = getSelectedTableValueForAttrInPanel ("wizard_base.avail_app_data",
                                                               "avail_app_data",
                                                               "avail_app");
            if(val == null) {
                return false;
            }

            setRemoteAgentBackupType(val.getStringValue());
        } else {
            if (!buildExecutableList(getRemoteAgentHost(),"Configuration")) {
               return false;
            }
        }

        fetchingPluginPages = true;
        if(!super.fetchPluginWizardPages()) {
            this.setRemoteAgentBackupType(null);
            fetchingPluginPages = false;
            return false;
        }
        fetchingPluginPages = false;
        setVirtualHost(getRemoteAgentHost());
        String remoteAccessComment = "";
        if(isVirtual()) {
            remoteAccessComment = I18N.JI18N(68623, "This client is a virtual host. Please add the physical host below using username@hostname format");
        }

        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("text", new GtValue(remoteAccessComment)));
        wizard.getPanel().updateMeta(new GtAttr("wizard_base.remote_access_comment", 
                                         new GtValue(al)));

        // pluginSupportDedup means if the plugin supports dedup. Assume plugins other than NDMP support it.
        pluginSupportDedup = !isNDMPClient() && this.getRemoteAgent().isDedupSupported();
	    //For DD Pool
        try {
            // Each capability is reset to its default before the call, so a thrown Error leaves
            // the default even if an earlier plugin had changed it.
            this.pluginSupportDDPool = true;
            this.pluginSupportDDPool = this.getRemoteAgent().isDataDomainPoolSupported();
        } catch (Error e1) {
            //Catching the method not found error to support downward compatibility.
            //So that old plugin do not need to create this new method.
        }
	
    	//For Media Pool
        try {
            this.pluginSupportMediaPool = true;
            this.pluginSupportMediaPool = this.getRemoteAgent().isMediaPoolSupported();
        } catch (Error e1) {
            //Catching the method not found error to support downward compatibility.
            //So that old plugin do not need to create this new method.  
        }
		
	    //For Client Direct
        try {
	        this.pluginSupportClientDirect = false;
            this.pluginSupportClientDirect = this.getRemoteAgent().isClientDirectSupported();
        } catch (Error e1) {
            //Catching the method not found error to support downward compatibility.
            //So that old plugin do not need to create this new method.     
		}

        // The plugin start index is read from the page-before-plugin slot of pageMap, where
        // updateWizardPageMap writes it.
        this.setPluginPageIdx(pageMap[getPageBeforePluginIdx()]);
        isStateClearAlready = false;

        return true;
    }

    public RemoteAgentConfigApi getRemoteAgent() {
        return remoteAgent;
    }

    /**
     * Capability checks in the base class return false; subclasses override the ones their pages
     * support.
     */
    protected boolean isCheckpointRestartEnabled(){
        return false;
    }

    protected GtObjectList getNonSnapshotGroups(){
        return new GtObjectList();
    }

    protected boolean isBlockBackupSupported(){
        return false;
    }

    protected boolean isBlockBackupEnabled(){
        return false;
    }

    /**
     * Returns the current page, so clearBackupTargetPageState keeps the wizard on the page it was
     * on.
     */
    public int getBackupOptionsPageIdx(){
        return wizard.getCurrentPage();
    }

    protected boolean isPSSSupported() {
	    return false;
	}        
	
    protected boolean isPSSEnabled() {
	    return false;
	}
    
    /**
     * Subclasses supply the concrete client and group actions, the common pages, the page indexes
     * and the action priorities that the methods above rely on.
     */
    public abstract CreateClientAction getCreateClientActionClass(GtAttrList review);
    public abstract CreateGroupAction getCreateGroupActionClass();
    
    public abstract void createCommonPages();
    public abstract void initializeWizardPages(GtObject defaultObj);
    
    public abstract int getPageAfterPlugin();
    public abstract int getPluginPageIdx();
    public abstract int getPageBeforePluginIdx();
    public abstract int getNumberOfCommonPages();
    public abstract int getClientAndTypePageIdx();
    public abstract int getBackupTypePageIdx();   // backup type page index
    public abstract int getReviewPageIdx();
    public abstract void setPageBeforePluginIdx(int index);
    public abstract void setPluginPageIdx(int index);
    public abstract void setDefaultPageMap();
    //
    //Action Priorities
    //
    public abstract int getClientActionPriority();
    public abstract int getGroupActionPriority();
    public abstract int getPolicyActionPriority();
    public abstract int getPlainClientActionPriority();
    
    /**
     * Creates a minimal client with only a name and save set "All" through handleResource, using
     * clientMeta. The resource returned is kept in newResource so undo can delete it by its
     * resource identifier. The name is trimmed once in the constructor.
     */
    public class CreateDefaultClientAction extends RemoteAgentWizardInteractionApi.WizardAction
    {
	protected String clientName;
	protected GtObject newResource;
   
	public CreateDefaultClientAction(String clientName)
	    {
		this.clientName = clientName.trim(); //auto trim the name 
	    }
    
	public String getName(){return "Create client";}
	public String getActionTitle(){
	    Object[] arguments = {clientName};
	    return GstMessageFormat.format(I18N.JI18N(66840, "Adding new client \"{0}\""),
					   arguments); 
	}
        public int getPriority() {return getClientActionPriority();}

	protected GtObject getResource() {
	    GtObject resource = new GtObject();
	    resource.addAttr(new GtAttr("name", new GtValue(clientName)));
	    // Add "save set = All" to all created client by default
	    resource.addAttr(new GtAttr("save set", new GtValue("All")));
	    return resource;
	}

	/**
	 * Builds an HTML table fragment with one client name row. It returns an empty string when the
	 * panel object has no attribute list.
	 */
	public String getReviewContents(){
	    StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
	    GtAttrList resAl = wizard.getPanel().getObject().getAttrList();
	    if(resAl == null)
		return "";

	    if(clientName!=null && !clientName.equals(""))
	    	addReviewItem(results, I18N.JI18N(16470, "Client Name"), clientName);
	    
	    results.append("</table>");

	    return results.toString();
	}
    
	public String invokeAction()
	    throws Exception{
		return invokeAction(create);
	}
	
        protected String invokeAction(boolean action)
	    throws Exception
	{
	    GtObject resource = getResource();
	    newResource = handleResource(clientMeta, resource, "NSR client", true);
		
	    Object[] arguments = {clientName};
	    return GstMessageFormat.format(I18N.JI18N(66842, "Successfully added new client \"{0}\""), arguments);
	}

	/**
	 * Depends on newResource from invokeAction. The delete query carries the server name when
	 * known, the resource type, and the created resource's identifier.
	 */
	public String undo() throws Exception{
	    GtObject query = new GtObject();
	    if(node.getServer() != null)
		query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
	    query.addAttr(new GtAttr("type", new GtValue("NSR client")));
	    query.addAttr( newResource.getAttrList().findAttr("resource identifier"));
		
	    ClientConfigWizard.this.getServiceProvider().sendMessage(node.getMessage(6), query);
		
	    Object[] arguments = {clientName};
	    return GstMessageFormat.format(I18N.JI18N(66844, "Successfully rolled back client \"{0}\""), arguments) + "<BR>";
	}

	
    }

    /**
     * Uses the fixed name so processReviewPage can remove it, and the plain-client priority so it
     * is ordered apart from the main client action.
     */
    public class CreateProxyBackupHostClientAction extends CreateDefaultClientAction
    {
        public CreateProxyBackupHostClientAction(String clientName)
        {
	        super(clientName);
        }
        
        public String getName(){ return CREATE_PROXY_CLIENT_ACTION_NAME; }
	
        public String getActionTitle()
	    {
	        GtValue val = new GtValue(clientName);
            Object[] arguments = {val};
	        return GstMessageFormat.format(I18N.JI18N(68121, "Adding new client for Proxy Backup Host \"{0}\""), arguments); 
	    }
        public int getPriority() {return getPlainClientActionPriority();}

	public String invokeAction()
	    throws Exception
	    {
		return super.invokeAction(true);
	    }
    }
    
    /**
     * The host is part of the action name, so several remote client actions can be queued at once.
     */
    public class CreateRemoteClientAction extends CreateDefaultClientAction
    {
	public CreateRemoteClientAction(String clientName)
	{
		super(clientName);
	}
    
	public String getName() {return "Create Remote Client:"+clientName;}

	// Add "group" = "" to all remote client
    protected GtObject getResource() {
    	// Remote clients are created with an empty group in addition to the name and save set.
    	GtObject resource = super.getResource();
    	resource.addAttr(new GtAttr("group", new GtValue("")));
        return resource;
    }

    public String getReviewContents(){
        StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
        GtAttrList resAl = wizard.getPanel().getObject().getAttrList();
        if(resAl == null)
            return "";

        if(clientName!=null && !clientName.equals(""))
            addReviewItem(results, I18N.JI18N(66257, "Remote Client Name"), clientName);

        results.append("</table>");

        return results.toString();
    }
    
    }

    /**
     * Reads the group fields from the panel when it runs, not when it is queued, so edits made
     * after the review page was built are used. groupName is kept for the undo message.
     */
    public class CreateGroupAction extends RemoteAgentWizardInteractionApi.WizardAction {
	protected GtObject newResource;
        protected String groupName;

	public String getName(){return "Create Group";}

        public String getActionTitle(){
	    GtValue val = getValueForAttrInPanel("wizard_base.group_name", 
						 "group_name");
            Object[] arguments = {val};
	    return GstMessageFormat.format(I18N.JI18N(66845, "Adding new group \"{0}\""), 
					   arguments);
        }
        public int getPriority() {
             return getGroupActionPriority();
        }

	public String getReviewContents(){
	    StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
	    GtAttrList resAl = wizard.getPanel().getObject().getAttrList();
	    if(resAl == null)
		return "";

	    // Name
	    GtValue val = getValueForAttrInPanel("wizard_base.group_name", 
						 "group_name");
	    if(val != null && !val.getStringValue().equals("")) {
	    	addReviewItem(results, I18N.JI18N(16495, "Name"), val.toString());
	    }

	    // Comment
	    val = getValueForAttrInPanel("wizard_base.group_comment", 
					 "group_comment");
	    if(val != null && !val.getStringValue().equals("")) {
	    	addReviewItem(results, I18N.JI18N(16491, "Comment"), val.toString());
	    }
	    
	    // Client Retries
	    val = getValueForAttrInPanel("wizard_base.client retries", 
					 "client retries");
	    if(val != null) {
	    	addReviewItem(results, I18N.JI18N(66846, "Client Retries"), val.toString());
	    }

            // Start Time
	    val = getValueForAttrInPanel("wizard_base.start time",
					 "start time");
	    if(val != null && !val.getStringValue().equals("")) {
	    	addReviewItem(results, I18N.JI18N(16483, "Start Time"), val.toString());
	    }
	    
	    // Autostart
	    val = getValueForAttrInPanel("wizard_base.autostart",
					 "autostart");
	    if(val != null) {
	    	// Autostart is shown as a localized Yes or No instead of the raw boolean.
	    	addReviewItem(results, I18N.JI18N(17642, "Autostart"), val.getBooleanValue() ? I18N.JI18N(2392, "Yes") : I18N.JI18N(2393, "No"));
	    }
	    
	    results.append("</table>");
	    return results.toString();
	}

	public String invokeAction()
	    throws Exception
	{
	    // The "NSR group" template is fetched new each time, and the panel's group_name is copied
	    // and renamed to "name" so the template's own attributes are left as they are.
	    GtAttrList resAl = wizard.getPanel().getObject().getAttrList();
	    
	    GtObjectList cre = new GtObjectList();
	    GtObject meta = ((NetWorkerResourceNode)node).fetchResourceMeta(true, "NSR group", false, cre);
	    GtObject resource = (GtObject) cre.elementAt(0);

	    GtAttrList baseAl = resAl.getSingleValueForAttr("wizard_base").getAttrListValue();
	    
	    GtAttr attr = baseAl.getAttr("group_name").makeCopy();
            groupName = attr.getValueList().valueAt(0).getStringValue();
	    attr.setName("name");
	    resource.addAttr(attr);
	    resource.addAttr(baseAl.getAttr("client retries"));
	    resource.addAttr(baseAl.getAttr("start time"));
	    resource.addAttr(baseAl.getAttr("autostart"));

	    newResource = handleResource(meta, resource, "NSR group", true);
            Object[] arguments = {groupName};
	    return GstMessageFormat.format(I18N.JI18N(68635, "Successfully added new group \"{0}\""),
					   arguments);
	}

	/**
	 * Deletes the created group by its resource identifier; it relies on invokeAction having set
	 * newResource.
	 */
	public String undo()
	    throws Exception
	{
	    //Cancel
	    GtObject query = new GtObject();
	    if(node.getServer() != null)
		query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
	    query.addAttr(new GtAttr("type", new GtValue("NSR group")));
	    query.addAttr( newResource.getAttrList().findAttr("resource identifier"));
		
	    ClientConfigWizard.this.getServiceProvider().sendMessage(node.getMessage(6), query);

	    Object[] arguments = {groupName};
	    return GstMessageFormat.format(I18N.JI18N(66847, "Successfully rolled back group \"{0}\""), arguments);
	}
    }

    
    /**
     * Wraps one entry of newPolicies. The name is read once from "/policy_base/name" in the
     * constructor and is part of the action name, so several policies can be queued side by side.
     */
    public class CreatePolicyAction extends RemoteAgentWizardInteractionApi.WizardAction{
	protected GtObject newResource;
        private GtObject policy;
        private String policyName;

	public CreatePolicyAction(GtObject policy){
		this.policy = policy;
                setPolicyName();
	    }

	private void setPolicyName(){
		policyName = GtPath.newInstance().selectFirstValue(policy,
									"/policy_base/name").getStringValue();
	    }

	public String getName(){return "Create Policy " + policyName;}

        public String getActionTitle(){
            
	    Object[] arguments = {policyName};
	    return GstMessageFormat.format(I18N.JI18N(66848, "Adding new policy \"{0}\""), 
					   arguments);
        }
        public int getPriority() {
	    return getPolicyActionPriority();
        }

	public String getReviewContents() {
        
	    final StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
	    if(policy == null)
		return "";
        
	    // Name  
	    GtValue val = GtPath.newInstance().selectFirstValue(policy,
								"/policy_base/name");
	    if(val != null && !val.getStringValue().equals(""))
		addReviewItem(results,
			      I18N.JI18N(16495, "Name"),
			      val.toString());
        
	    // Period
	    GtValue numPeriod = GtPath.newInstance().selectFirstValue(policy,
								      "/policy_base/number of periods");
	    GtValue period = GtPath.newInstance().selectFirstValue(policy,
								   "/policy_base/period");
	    // Period is shown only when both parts exist. Example: 2 periods of "Weeks" shows "2
	    // Weeks".
	    if(numPeriod != null && period != null)
		addReviewItem(results,
			      I18N.JI18N(16799, "Period"),
			      numPeriod.toString()+" "+period.toString());
        
        
	    results.append("</table>");
	    return results.toString();
	}

	public String invokeAction()
	    throws Exception
	{
	    
	    // Builds the policy from the "NSR policy" template with name, number of periods and period
	    // taken from the wrapped object.
	    GtObjectList cre = new GtObjectList();
	    GtObject meta = ((NetWorkerResourceNode)node).fetchResourceMeta(true, "NSR policy", false, cre);
	    GtObject resource = (GtObject) cre.elementAt(0);
        
	    GtAttr attr = new GtAttr("name", GtPath.newInstance().selectFirstValue(policy,
										   "/policy_base/name"));
        
	    resource.addAttr(attr);
        
	    // Update the period
	    attr = new GtAttr("number of periods", GtPath.newInstance().selectFirstValue(policy,
											 "/policy_base/number of periods"));
	    resource.addAttr(attr);
        
	    attr = new GtAttr("period", GtPath.newInstance().selectFirstValue(policy,
									      "/policy_base/period"));
	    resource.addAttr(attr);

   	    newResource = handleResource(meta, resource, "NSR policy", true);

            Object[] arguments = {policyName};
	    return GstMessageFormat.format(I18N.JI18N(66849, "Successfully added new policy \"{0}\""),
					   arguments);
	}
    
	public String undo()
	    throws Exception
	{
	    //Cancel
	    GtObject query = new GtObject();
	    if(node.getServer() != null)
		query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
	    query.addAttr(new GtAttr("type", new GtValue("NSR policy")));
	    query.addAttr( newResource.getAttrList().findAttr("resource identifier"));
		
	    ClientConfigWizard.this.getServiceProvider().sendMessage(node.getMessage(6), query);
        
	    Object[] arguments = {policyName};
	    return GstMessageFormat.format(I18N.JI18N(66850, "Successfully rolled back policy \"{0}\""), arguments);
	}
    }
    
    
    /**
     * Wraps one entry of newHypervisors, reading name, username and password from
     * "/hypervisor_base"; any missing value stays null. The review masks the password with
     * asterisks.
     */
    public class CreateHypervisorAction extends RemoteAgentWizardInteractionApi.WizardAction{
	private GtObject newHypervisorRes = null;
	private GtObject newTaskRes = null;
	private GtObject hypervisor = null;
	private String  hypervisorName = null;
	private String  username = null;
	private String  password = null;
    
	public CreateHypervisorAction(GtObject hypervisor){
	    this.hypervisor = hypervisor;
	    setAttributes();
	}

	private void setAttributes(){
		GtValue val = GtPath.newInstance().selectFirstValue(hypervisor, "/hypervisor_base/name");
		
		if ( val != null ){
			hypervisorName = val.getStringValue();
		}
        
		val = GtPath.newInstance().selectFirstValue(hypervisor,"/hypervisor_base/username");
		
		if( val != null){	
			username = val.getStringValue();
		}
        
		val = GtPath.newInstance().selectFirstValue(hypervisor,"/hypervisor_base/password");
		
		if( val != null){	
			password = val.getStringValue();
		}
	}

	public String getName(){
		return "Create vCenter " + hypervisorName;
	}

	public String getActionTitle(){
		Object[] arguments = {hypervisorName};
		return GstMessageFormat.format(I18N.JI18N(83175, "Adding new vCenter \"{0}\""), 
					   arguments);
	}
        public int getPriority() {return getHypervisorActionPriority();}
	public String getReviewContents(){
		StringBuffer results = new StringBuffer("\n<table align=left frame=void cellpadding=0 cellspacing=1>");
	    
		addReviewItem(results,
					  I18N.JI18N(83176, "vCenter"),
					  hypervisorName);
    	
		addReviewItem(results,
					  I18N.JI18N(61734, "Username"),
					  username);
    	
		addReviewItem(results,
					  I18N.JI18N(16506, "Password"),
					  "********");
		
		results.append("</table>");
		
		return results.toString();
	}

	/**
	 * Creates the "NSR hypervisor" resource first, then an "NSR task" of the same name whose
	 * action refers to that hypervisor. Both resources are kept so undo can delete them.
	 */
	public String invokeAction()
	    throws Exception
	{

	    GtObjectList cre = new GtObjectList();
	    GtObject meta = ((NetWorkerResourceNode)node).fetchResourceMeta(true, "NSR hypervisor", false, cre);
	    GtObject resource = (GtObject) cre.elementAt(0);

	    //create hypervisor res
	    GtAttr attr = new GtAttr("name", new GtValue(hypervisorName));
	    resource.addAttr(attr);

	    attr = new GtAttr("username", new GtValue(username));
	    resource.addAttr(attr);

	    attr = new GtAttr("password", new GtValue(password));
	    resource.addAttr(attr);

	    newHypervisorRes = handleResource(meta, resource, "NSR hypervisor", true);
	    //create the task for the hypervisor
	    cre = new GtObjectList();
	    meta = ((NetWorkerResourceNode)node).fetchResourceMeta(true, "NSR task", false, cre);
	    resource = (GtObject) cre.elementAt(0);

	    attr = new GtAttr("name", new GtValue(hypervisorName));
	    resource.addAttr(attr);

	    GtValue val = new GtValue(hypervisorName);
	    attr = new GtAttr("action", new GtValue("NSR hypervisor:"+val));
	    resource.addAttr(attr);

	    newTaskRes = handleResource(meta, resource, "NSR task", true);

	    Object[] arguments = {hypervisorName};
	    return GstMessageFormat.format(I18N.JI18N(83177, "Successfully added new vCenter host  \"{0}\""),
					   arguments);
	}

	/**
	 * Deletes the hypervisor first and then its task, each by the resource identifier saved in
	 * invokeAction.
	 */
	public String undo()
	    throws Exception
	{

		GtObject query = new GtObject();
		if(node.getServer() != null)
			query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
		query.addAttr(new GtAttr("type", new GtValue("NSR hypervisor")));
		query.addAttr( newHypervisorRes.getAttrList().findAttr("resource identifier"));
		ClientConfigWizard.this.getServiceProvider().sendMessage(node.getMessage(6), query);

		query = new GtObject();
		if(node.getServer() != null)
			query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
		query.addAttr(new GtAttr("type", new GtValue("NSR task")));
		query.addAttr( newTaskRes.getAttrList().findAttr("resource identifier"));
		ClientConfigWizard.this.getServiceProvider().sendMessage(node.getMessage(6), query);

		Object[] arguments = {hypervisorName};
		return GstMessageFormat.format(I18N.JI18N(83178, "Successfully rolled back vCenter \"{0}\""),
				   arguments);
	}

    }
    
    /**
     * Base type that getCreateClientActionClass returns; subclasses provide the concrete client
     * creation.
     */
    abstract public class CreateClientAction extends RemoteAgentWizardInteractionApi.WizardAction{

    }
    
    /**
     * Appends the plugin map after the common entries. Non-negative entries are shifted by the
     * common page count, -1 becomes the page after the plugin, and other negative values are kept.
     * Example: five common pages, plugin map [1,-1] and start 0 give tmp[5]=6, tmp[6] set to the
     * page after the plugin, and plugin index 5.
     */
    public void updateWizardPageMap(int[] newPageMap) {
        //offsets the new Page map values
        //if the first page of the new panel is 0 and false page after then the
        //page map will be: <start> <start + 1> <page after>
        //otherwise all values up to the page after will be numbered starting at 0.
        //All remaining values will be start + x
        int startPage = GwtWizard.getStartPageNumInPageMap(newPageMap);
        int []tmp = new int [getNumberOfCommonPages() + newPageMap.length];
        for(int i = 0; i<getNumberOfCommonPages();i++){
            tmp[i] = pageMap[i];
        }
        for(int i = 0; i<newPageMap.length;i++){
            if(newPageMap[i] < 0){
                tmp[i+getNumberOfCommonPages()] = newPageMap[i];
            }else{
                tmp[i+getNumberOfCommonPages()] = newPageMap[i] + getNumberOfCommonPages();
            }
            if(newPageMap[i] == -1){
             tmp[i+getNumberOfCommonPages()] = getPageAfterPlugin();
            }
        }
        this.setPluginPageIdx(getNumberOfCommonPages()+startPage);
        // Writing the plugin start into the page-before-plugin slot makes navigation continue into
        // the plugin pages.
        tmp[getPageBeforePluginIdx()] = getPluginPageIdx();
        pageMap = tmp;
        
        // This applies only when modifying while still on a common page. A changed backup type
        // other than proxy backup blocks jumping ahead; otherwise the user may jump straight to
        // the review page.
        if(!create && wizard.getCurrentPage() < getNumberOfCommonPages()) {
            if(!isVCB && origBackupType != null && getRemoteAgentBackupType() != null && !getRemoteAgentBackupType().equals(origBackupType)){
                //if the backup type changed, then we want to wipe out all of the pages, so the furthestPage is the current page
                wizard.setFurthestPage(wizard.getCurrentPage());
            } else { 
                //if the original backup type is the same as the new backup type then allow the user to quickly jump through all of the pages
                wizard.setFurthestPage(getReviewAndAcceptPage (pageMap));
            }
        }
        
        wizard.setNewPageMap(pageMap, -3);
        
        
    }

    /**
     * finishPage is the last index whose entry is -1, and the result is the last index whose entry
     * points to finishPage. Example: [1,2,3,-1] gives finish 3 and review 2. It returns 0 when
     * neither is found.
     */
    static int getReviewAndAcceptPage(int[] pageMap) {
        int reviewPage = 0;
        int finishPage = 0;
            
        for(int i = 0; i < pageMap.length; i++) {
            if(pageMap[i] == -1) {
                finishPage = i;
            }
        }
        for(int i = 0; i < pageMap.length; i++) {
            if(pageMap[i] == finishPage) {
                reviewPage = i;
            }
        }
            
        return reviewPage;
    }

  /**
     * Interface method for RemoteAgentConfigWizardInteractionApi.
     */
    public void clearSidebarHyperLinks()
    {
        wizard.clearSidebar();
    }

  /**
   * Interface method for RemoteAgentConfigWizardInteractionApi.
   */
  public GtAttrList getClientInitialValues() {
    // Null until getWizardInstance has run.
    return defaultValues;
  }

  /**
   * Interface method for RemoteAgentConfigWizardInteractionApi.
   */
  public boolean isCreate() {
    return create;
  }

  /**
   * Interface method for RemoteAgentConfigWizardInteractionApi.
   */
  public GtObject getClientResourceMeta() {
    return clientMeta;
  }

  /**
   * Interface method for RemoteAgentConfigWizardInteractionApi.
   * 
   * What this does to the ClientConfigWizard depends on the specific plugin.
   * This is a no-op for the ClientConfigWizard.
   */
  public boolean isDedupBackupEnabled() {
    return false;
  }

  /**
   * Interface method for RemoteAgentConfigWizardInteractionApi.
   * 
   * What this does to the ClientConfigWizard depends on the specific plugin.
   * This is a no-op for the ClientConfigWizard.
   */
  public String getDedupNodeName() {
    return null;
  }

  /**
   * Interface method for RemoteAgentConfigWizardInteractionApi.
   * Returns the attribute with the given name from the page that owns it.
   * 
   * @param attrName The name of the attributes.
   * @return The list of attributes found for the given name.
   */
  public GtAttrList getWizardAttr(String attrName){
    // Returns a list holding at most one attribute: the first attribute of the owning page whose
    // name equals attrName. A null name, an unmapped name or no match gives an empty list.
    GtAttrList rtnAttrList = new GtAttrList();
    GtAttrList al = null;
   
    if (attrName == null) return rtnAttrList;

    al = getWizardAttrsFromPage(attrName);
    
    if(al==null||al.size()<=0) return rtnAttrList;
    for(int i=0;al.size()>i;i++){
      if(((GtAttr)al.elementAt(i)).getName().equals(attrName)){
        rtnAttrList.add(al.elementAt(i));
        return rtnAttrList;
      }
    }
    return rtnAttrList;
  }
  
  /**
   * Interface method for RemoteAgentConfigWizardInteractionApi.
   * 
   * Retrieves all the value's associated with the named attribute.
   */
  public GtValueList getWizardAttrValueList(String attrName){
    // Returns the value list of that single attribute, or an empty list when none is found.
    GtValueList rtnVl = new GtValueList();
    GtAttrList al = null;
   
    if (attrName == null) return rtnVl;

    al = getWizardAttr(attrName);
    
    if(al==null||al.size()<=0) return rtnVl;
    rtnVl = ((GtAttr)al.get(0)).getValueList();
    return rtnVl;
  }
  
  
              /** Returns all attributes that the Page Owns for
         *  a particular Page
         */
	public GtAttrList getWizardAttrsFromPage(String Name)
        {
            // Maps names to fixed common page slots: group to 6, storage node fields to 7, backup
            // target fields to 8 and remote access to 5. Any other name gives an empty list. This
            // depends on createCommonPages placing those pages at those slots.
            GtAttrList al = new GtAttrList();
            
            if(Name.equals("group"))
            {
                al = commonPages[6].getPageAttrs();
            }
            else if(Name.equals("storage nodes") ||
                    Name.equals("recover storage nodes")  ||
                    Name.equals("autoselect storage node"))
            {
                al = commonPages[7].getPageAttrs();
            }
            else if(Name.equals("De-duplication backup") ||
                    Name.equals("De-duplication node") ||
                    Name.equals("Data Domain backup")   ||
                    Name.equals("Checkpoint enabled")   ||
                    Name.equals("Checkpoint granularity") ||
                    Name.equals("Pool")     ||          
                    Name.equals("Client direct"))
            {
                al = commonPages[8].getPageAttrs();
            }
            else if(Name.equals("remote access"))
            {
                al = commonPages[5].getPageAttrs();
            }
            
            return al;
        }

  /**
   * Accepts only four field names. Client retries needs a value whose getType() is 1 and whose
   * value is from 0 to 5; restart window, interval and remote access need type 6. Only the first
   * value is checked, but the whole attribute is written. It returns true only when the field was
   * written. Example: retries 7 gives false.
   */
  public boolean setWizardAttr(GtAttr attrDef) {
    boolean status = false;
    if( attrDef == null ||
        attrDef.getValueList() == null ||
        attrDef.getValueList().size() == 0 )
      return false;
    
    GtAttrList al = new GtAttrList();
    
    String name = attrDef.getName();
    if (name.equals("client retries")){
      GtValue val = (GtValue)attrDef.getValueList().getFirstValue();
      if (val .getType() == 1 &&
          val.getIntValue() >= 0 && 
          val.getIntValue() <= 5 ){
        al.addAttr(attrDef);
        GtAttr attr = new GtAttr("wizard_base", new GtValue (al));
        wizard.getPanel().setAttr("wizard_base.client retries", attr);
        status = true;
      }
    } else if (name.equals("restart window")) {
      GtValue val = (GtValue)attrDef.getValueList().getFirstValue();
      if (val .getType() == 6 ) {
        al.addAttr(attrDef);
        GtAttr attr = new GtAttr("wizard_base", new GtValue (al));
        wizard.getPanel().setAttr("wizard_base.restart window", attr);
        status = true;
      }
    } else if (name.equals("interval")) {
      GtValue val = (GtValue)attrDef.getValueList().getFirstValue();
      if (val .getType() == 6 ) {
        al.addAttr(attrDef);
        GtAttr attr = new GtAttr("wizard_base", new GtValue (al));
        wizard.getPanel().setAttr("wizard_base.interval", attr);
        status = true;
      }
    } else if (name.equals("remote access")) {
      GtValue val = (GtValue)attrDef.getValueList().getFirstValue();
      if (val .getType() == 6 ) {
        al.addAttr(attrDef);
        GtAttr attr = new GtAttr("wizard_base", new GtValue (al));
        wizard.getPanel().setAttr("wizard_base.remote access", attr);
        status = true;
      }
    }
    return status;
  }
  
  /**
   * Client kind checks and target queries in the base class return false or null; subclasses
   * override them.
   */
  public boolean isPowersnapClient(){
      return false;
  }

  public boolean isNASClient(){
    return false;
  }
  
  public boolean isRolloverSnapPolicy(String name){
    return false;
  }
  
  /**
   * Case-insensitive linear search. Example: {"Yes","No"} with "yes" gives true.
   */
  public boolean hasValue( String[] strArray, String str ) {
    for( int i=0; i<strArray.length; i++ ) {
      if( strArray[i].equalsIgnoreCase( str ) ) return true;
    }
    return false;
  }
  
  public int getHypervisorActionPriority() {return HYPERVISOR_ACTION_PRIORITY;}

  public boolean isDataDomainBackupEnabled() {
    return false;
  }

  public String getDataDomainPool() {
    return null;
  }

  public boolean isPoolEnabled() {
    return false;
  }

  public String getPool() {
    return null;
  }

  public GtAttrList getPowerSnapCommonAttributes() {
    return null;
  }

  public boolean isNDMPClient() {
    return false;
  }

  public boolean isBlockBasedBackupClient() {
    return false;
  }

  public String getNDMPClientName() {
    return null;
  }

  public GtAttrList getSnapshotPolicyAttrsForGroup(String grpName) {
    //for power snap client
    return null;
  }
    
    /**
     * No-op hook for subclasses that refresh the existing group panel.
     */
    protected void updateExistingGroupPanel() {}

  /**
   * Returns the first value of the named wizard attribute, or null when it has none.
   */
  public GtValue getWizardAttrValue(String attrName) {
    GtValueList vl = getWizardAttrValueList( attrName );
    GtValue value = null;
    if( vl != null && vl.size() > 0 ) {
      value = (GtValue) vl.get(0);
    }

    return value;
  }
}
