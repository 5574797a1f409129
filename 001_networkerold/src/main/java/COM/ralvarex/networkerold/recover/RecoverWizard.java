/*
 * Drives a multi-page wizard that creates, modifies or copies a recover resource on the backup
 * server, combining a fixed set of common pages with plugin pages fetched from a remote agent for
 * the chosen client and backup type. The constructor loads the recover metadata, the clone pool
 * names and, for modify or copy, the existing resource into defaultValues; getWizardInstance and
 * initializeWizardContext then seed the panel and reopen the furthest saved page. The inner Client
 * class caches per-client details and lazily queries OS, versions, backup dates and recover types,
 * with getBackupsOverRange grouping media-database savesets into backups for the per-type counts.
 * Navigation runs through pageMap, which is rebuilt when a plugin is loaded or unloaded.
 */
package COM.ralvarex.networkerold.recover;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.devices.DevicesNWUtil;
import COM.ralvarex.networkerold.remote.RemoteAgentRecoverApi;
import COM.ralvarex.networkerold.remote.RemoteAgentRecoverWizardInteractionApi;
import COM.ralvarex.networkerold.remote.RemoteAgentWizard;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.networkerold.remote.RemoteCommunicationApiImpl;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Subclasses supply the common page titles and page objects through the abstract methods. The
 * constructor calls getCommonPages before a subclass constructor body runs, so that method must
 * not depend on fields the subclass initializes itself.
 */
public abstract class RecoverWizard extends RemoteAgentWizard implements RemoteAgentRecoverWizardInteractionApi {
  /**** Members ****/
  protected GtAttrList defaultValues;

  /**
   * Recover resource metadata fetched in the constructor; start and cancelRecover pass it to
   * handleResource when they submit a resource.
   */
  private GtObject recoverMeta;
  /**
   * Mode fixed at construction; isCreate, isModify and isCopy compare against it, and
   * initializeWizardContext uses it to adjust the reopened page.
   */
  private RecoverWizardTypes type;
  /**
   * When set for a create, getWizardInstance uses it as both the source and the destination client
   * and writes both into defaultValues.
   */
  private String clientName; // If create specific client then this is not null
  /**
   * Name of a marker attribute put on placeholder savesets that getBackupsOverRange creates for
   * clone-only entries; a backup whose first saveset carries it gets no saveset attribute.
   */
  private static final String DUMMY = "DUMMY";

  /**
   * Overwritten by each getBackupsOverRange call with the OS of the client passed in, which may be
   * null when the client is unknown.
   */
  protected String srcOS = "unix";

  /**
   * Backup-type attributes are compared with equals against entries in getRecoverTypeInfo. The
   * NDMP pair shows Filesystem under a display label while its key attribute keeps the plain type
   * name, and getRealRecoverType maps the label back.
   */
  private static final GtValue FILESYSTEM_BACKUPTYPE = new GtValue("Filesystem");
  private static final GtAttr FILESYSTEM_BACKUPTYPE_ATTR = new GtAttr("backup type", FILESYSTEM_BACKUPTYPE);
  private static final GtAttr NDMP_FILESYSTEM_BACKUPTYPE_ATTR = new GtAttr("backup type", new GtValue("Filesystem (NDMP)"));;
  private static final GtAttr NDMP_FILESYSTEM_BACKUPTYPE_KEY_ATTR = new GtAttr("backup type key", new GtValue("Filesystem"));

  /**
   * The NAS type uses the same value for both display and key, so NAS snapshot entries need no
   * translation when selected.
   */
  private static final GtValue NAS_FILESYSTEM_BACKUPTYPE = new GtValue("NAS Snapshots");
  private static final GtAttr NAS_FILESYSTEM_BACKUPTYPE_ATTR = new GtAttr("backup type", NAS_FILESYSTEM_BACKUPTYPE);
  private static final GtAttr NAS_FILESYSTEM_BACKUPTYPE_KEY_ATTR = new GtAttr("backup type key", NAS_FILESYSTEM_BACKUPTYPE);

  /**
   * Client objects keyed by resource name in the order the server returned them;
   * getAvailableClients fills it once while empty and every later lookup reuses it.
   */
  protected Map<String, Client> clients = new LinkedHashMap<String, Client>();
  /**
   * Set when a recover is reopened at its check results page; it suppresses plugin load and unload
   * notices and lets only the finish button reach the base action handler.
   */
  protected boolean showLastPageOnly = false;
  /**
   * Names of pools whose type is Backup Clone, filled by getClonePools in the constructor;
   * getBackupsOverRange folds savesets from these pools into the clones of their originals.
   */
  protected HashSet<String> clonePools = new HashSet<String>();

  /**
   * Page objects indexed like the titles in page; the pre, post and process dispatch methods only
   * index it for wizard pages below the common page count.
   */
  protected RecoverCommonPage[] commonPages;
  protected Page page;
  /**
   * Indices that link the plugin block into pageMap: the entry at pageBeforePlugin is pointed at
   * pluginPageIdx, and the plugin map's terminal -1 is redirected to pageAfterPlugin.
   */
  protected int pageAfterPlugin;
  protected int pageBeforePlugin;
  protected int pluginPageIdx;
  /**
   * showHideCheckResultsPage rewires the review and check results entries using these indices, and
   * closeConnection compares the furthest page with checkResultsPageIdx.
   */
  protected int reviewPageIdx;
  protected int checkResultsPageIdx;
  /**
   * The constructor changes its wizard data entry to list before querying an existing recover.
   */
  protected GtAttrList showList; // used to query for list of NSR recover resources.

  // storage nodes and devices get requires network hit, so keep it for future use
  protected GtObjectList resSnodes = null;
  /**
   * Only disk devices are kept here; getRecoverStorageNodes fetches devices of any other family on
   * every call.
   */
  protected GtObjectList resDevices = null;

  // default page map of the common pages
  protected int[] pageMapDefault = {1, 2, 3, -1};
  // skip GtA_NWRECWIZ_PAGE_GET_VOLUME_INFO_TITLE page
  protected int[] pageMapSkipVolPage = {2, -2, 3, -1};
  /**
   * Prefixes matched with startsWith in isNMMSaveset; queryMediaDatabase drops any saveset whose
   * upper-cased name starts with one of them.
   */
  protected static final Set<String> NMM_SAVESETS = new HashSet<String>() {{
    add("APPLICATIONS:");
    add("MSSQL:");
    add("MSEXCH:");
    add("MEDI:");
    add("DC=");
    add("OU=");
    add("CN=");
    add("VSS:");
    add("SYSTEM COMPONENTS:");
  }};
  /**
   * Entries differ in case, so isNMDASaveset is called with both the reported name and its
   * upper-cased form; notes_ and backint: only match as reported.
   */
  protected static final Set<String> NMDA_SAVESETS = new HashSet<String>() {{
    add("DB2:");
    add("INFORMIX:");
    add("MYSQL:");
    add("NOTES:");
    add("notes_");
    add("RMAN:");
    add("SYBASE:");
    add("backint:");
    add("SAPHANA:");
  }};
  /**
   * Prefixes checked by isWindowsLegacySaveset, which feeds isUnsupportedSaveset when Windows
   * system savesets are moved into WIN_BMR.
   */
  protected static final Set<String> WIN_LEGACY_SYSTEM_SAVESETS = new HashSet<String>() {{
    add("VSS SYSTEM BOOT");
    add("VSS SYSTEM SERVICES");
    add("VSS SYSTEM FILESET");
    add("VSS USER DATA");
    add("VSS OTHER");
    add("SYSTEM STATE");
    add("SYSTEM FILES");
    add("SYSTEM DB");
    add("SHAREPOINT");
    add("ASR");
  }};
    

  /**
   * Set true in notifyLoadedPlugin and false in unloadPlugin.
   */
  public boolean hasPluginBeenLoaded = false;

  /**
   * Shared by all wizards; closeConnection removes this wizard's node, so an entry only lasts
   * until the connection is closed.
   */
  public static HashMap<NavigationNode, RecoverWizard> openWizards
          = new HashMap<NavigationNode, RecoverWizard>();

  public static final int RECOVER_ACTION_PRIORITY = 1000;
  /**
   * Seconds, matching the epoch-second times of the saveset queries; getBackupsOverRange widens
   * the start of its range by this much.
   */
  public static final int TWO_HOURS = 7200;

  /**** Inner classes ****/
  public enum RecoverWizardTypes {
    // Wizard definition modes
    CREATE,
    MODIFY,
    COPY
  }

  /**** Accessor functions ****/

  /** Set of accessor functions passed onward to the plugin code. **/

  /**
   * Accessor function that returns the initial values of the recover.
   *
   * @return GtAttrList - the initial attributes of the recover.
   */
  @Override
  public GtAttrList getRecoverInitialValues() { return defaultValues; }

  /**
   * Accessor function that returns whether the current recover being defined is a create operation.
   *
   * @return boolean - true if the recover is a create operation, false otherwise.
   */
  @Override
  public boolean isCreate() { return type == RecoverWizardTypes.CREATE; }

  /**
   * Accessor function that returns whether the current recover is being modified.
   *
   * @return boolean - true if the recover is being modified, false otherwise.
   */
  @Override
  public boolean isModify() { return type == RecoverWizardTypes.MODIFY; }

  /**
   * Is this recover a Powersnap client?
   * @return always false
   */
  @Override
  public boolean isPowersnapClient() { return false; }

  /**
   * Accessor function that returns whether the current recover is a copy.
   *
   * @return boolean - true if the recover is being copied, false otherwise.
   */
  public boolean isCopy() { return type == RecoverWizardTypes.COPY; }

  /**
   * Accessor function that returns the meta data object of the recover.
   *
   * @return GtObject - the meta data object of the backup data to be recovered.
   */
  @Override
  public GtObject getRecoverResourceMeta() { return recoverMeta; }

  /**
   * Retrieves the earliest saveset of the specified client.
   *
   * @param client the client name to query savesets for
   * @return savesets for the client
   * @throws Exception if a communication error occurs
   */  
  public GtObjectList getEarliestBackupSaveset(String client) throws Exception {
    // Times are epoch seconds; the range runs from time zero to now with a count of 1, and
    // Client.getEarliestBackupDate takes saveset_time from the first result.
    long startTime = 0L;
    long endTime = System.currentTimeMillis()/1000;
    GtObject query = new GtObject();
    query.addAttr(new GtAttr("server_name",
                             new GtValue(this.getServiceProvider().getCurrentServer())));
    query.addAttr(new GtAttr("client", new GtValue(client)));
    query.addAttr(new GtAttr("start_time", GtValue.createGtValueTime(startTime)));
    query.addAttr(new GtAttr("end_time", GtValue.createGtValueTime(endTime)));
    query.addAttr(new GtAttr("count", new GtValue(1)));

    GtObjectList savesets = getServiceProvider().sendMessage("networker/get_savesets_by_range", query, "networker/get_savesets_by_range");

    return savesets;
  }

  public GtObjectList getLatestBackupSaveset(String client) throws Exception {
    // The largest int value as seconds lies far beyond the current time; it is sent as the start
    // time of the by-name query, and Client.getLatestBackupDate reads saveset_time from the first
    // result.
    long startTime = Integer.MAX_VALUE;
    GtObject query = new GtObject();
    query.addAttr(new GtAttr("server_name",
                             new GtValue(this.getServiceProvider().getCurrentServer())));
    query.addAttr(new GtAttr("client", new GtValue(client)));
    query.addAttr(new GtAttr("start_time", GtValue.createGtValueTime(startTime)));

    GtObjectList savesets = getServiceProvider().sendMessage("networker/get_savesets_by_name", query, "networker/get_savesets_by_name");

    return savesets;
  }

  /**
   * Retrieves list of savesets for the specified client.
   *
   * @param client the client name to query savesets for
   * @param startTime the start time of the saveset query range
   * @param endTime the end time of the saveset query range
   * @return savesets for the client
   * @throws Exception if a communication error occurs
   */
  @Override
  public GtObjectList queryMediaDatabase(String client, long startTime, long endTime) throws Exception {

    // The server and time range come from the caller, the other filter fields are fixed values
    // passed as the server message expects.
    GtObject query = new GtObject();
    query.addAttr(new GtAttr("server_name",
                             new GtValue(this.getServiceProvider().getCurrentServer())));
    query.addAttr(new GtAttr("client", new GtValue(client)));
    query.addAttr(new GtAttr("start_time", GtValue.createGtValueTime(startTime)));
    query.addAttr(new GtAttr("end_time", GtValue.createGtValueTime(endTime)));
    query.addAttr(new GtAttr("count", new GtValue(0)));
    query.addAttr(new GtAttr("count_op", new GtValue(">")));
    query.addAttr(new GtAttr("level", new GtValue(10)));
    query.addAttr(new GtAttr("status", new GtValue(0)));
    query.addAttr(new GtAttr("type", new GtValue(0)));

    GtObjectList savesets =
      getServiceProvider().sendMessage("networker/get_savesets_by_query", query, "networker/get_savesets_by_query");

    if (savesets != null && savesets.size() > 0) {
      // Removing the current element shifts the next one into index i, so i is advanced only when
      // an element is kept. The names are compared in upper case, so prefixes such as "DB2:" or
      // "MSSQL:" match whatever case the server reports. NMDA names are also compared as reported,
      // so lower-case prefixes such as "backint:" match.
      for (int i = 0; i < savesets.size();) {
        GtAttrList al = savesets.objectAt(i).getAttrList();
        String name = al.getSingleValueForAttr("saveset_name").getStringValue();
        // Bootstrap and index savesets are dropped along with the NMDA and NMM ones, so they are
        // never grouped into backups.
        if (name.equals("bootstrap") || name.startsWith("index:") ||
          this.isNMDASaveset(name) || this.isNMDASaveset(name.toUpperCase()) ||
          this.isNMMSaveset(name.toUpperCase())) {
          savesets.remove(i);
        } else {
          // Each kept saveset gets a media type class attribute at position 0; getMediaTypeClass
          // maps saveset_media_type, and the attribute stays without a value when that field is
          // missing.
          GtAttr attr = new GtAttr("media type class", 6);
          GtValue val = al.getSingleValueForAttr("saveset_media_type");
          GtValue mediaTypeClass = RecoverWizard.getMediaTypeClass(val);
          if (mediaTypeClass != null) {
            attr.addValue(mediaTypeClass);
          }

          al.insertElementAt(attr, 0);
          i++;
        }
      }
    }

    return savesets;
  }

  /**
   * Retrieves list of backups of the specified client in the range start to end specified.
   *
   * @param client the client name to query backups for
   * @param start the start time of the saveset query range
   * @param end the end time of the saveset query range
   * @return backups for the client, or an empty list if none found
   * @throws Exception if a communication error occurs
   */
  @Override
  public GtObjectList getBackupsOverRange(String client, long start, long end) throws Exception {
    // Returns backups oldest first, each an object holding a saveset_time, backup type, the
    // saveset list, optional WIN_BMR savesets and per-pool clones. Savesets are sorted, clone-pool
    // copies are folded into their originals, then consecutive savesets are grouped until a name
    // repeats or the type, group or snapshot id changes.
    GtObjectList bkups = new GtObjectList();
    boolean isWindows = false;
    // Updates the srcOS field as a side effect; isWindows only decides whether Windows system, NMM
    // and NMDA savesets move into WIN_BMR.
    srcOS = getClientOS(client);
    if (srcOS != null) {
      isWindows = srcOS.toLowerCase().startsWith("windows");
    }

    // start is in seconds, so a start of 10000 queries from 2800; the widened value is also what
    // the later filter compares each backup against. Starts of 7200 or less are not changed.
    if (start > TWO_HOURS) { // add 2 hours buffer
      start -= TWO_HOURS;
    }
    GtObjectList savesets = queryMediaDatabase(client, start, end);

    // Returns the fresh empty list rather than null when the query finds nothing.
    if (savesets == null || savesets.size() == 0) {
        return bkups;
    }

    // Sort savesets: non-BBB first, then by saveset time descending; if saveset time is the same,
    // sort by clone id smallest to biggest.
    Collections.sort(savesets, new Comparator<GtObject>() {
        @Override
        public int compare(GtObject obj1, GtObject obj2) {

          // Only the presence of the *BlockBasedBackup attribute is compared here, not its value,
          // so a saveset lacking it sorts ahead of any that has it.
          GtValue v1 = obj1.getAttrList().getSingleValueForAttr("*BlockBasedBackup");
          GtValue v2 = obj2.getAttrList().getSingleValueForAttr("*BlockBasedBackup");
          if (v1 == null && v2 != null) {
            return -1;
          } else if (v1 != null && v2 == null) {
            return 1;
          } else {
            // do further test to order them.
            v1 = obj1.getAttrList().getSingleValueForAttr("saveset_time");
            v2 = obj2.getAttrList().getSingleValueForAttr("saveset_time");
            int comp = v2.compareTo(v1); // want descending order, so we change the order here.
            if (comp != 0) {
              return comp;
            } else {
              v1 = obj1.getAttrList().getSingleValueForAttr("clone_id");
              v2 = obj2.getAttrList().getSingleValueForAttr("clone_id");

              // Savesets with equal time are ordered by clone id ascending, which fixes which copy
              // is kept before the clone-pool pass.
              return v1.compareTo(v2);
            }
          }
        }
    });

    // Savesets in clone pools are moved into the "clones" attribute of the
    // preceding saveset; a dummy entry is inserted when there is no saveset
    // with the same saveset time in front of them.
    GtValue prevSSTime = null;
    // i advances only past kept savesets and inserted dummies. A clone-pool saveset is removed and
    // attached to savesets[i-1], which is either the earlier saveset with the same time or a new
    // dummy. Example: A(t=100, Default), B(t=100, clone pool), C(t=90, clone pool) becomes A with
    // clone B, then a dummy for t=90 with clone C.
    for (int i = 0; i < savesets.size();) {
      GtAttrList al = savesets.objectAt(i).getAttrList();
      GtValue ssTime = al.getSingleValueForAttr("saveset_time");
      String pool = al.getSingleValueForAttr("volume_pool").getStringValue();
  
      if (this.clonePools.contains(pool)) {
        GtObject removed = savesets.remove(i);
        // When the very first saveset is a clone, prevSSTime is null, so a dummy is inserted at 0
        // and i moves to 1, keeping the later i-1 lookup in range.
        if (prevSSTime == null || !ssTime.equals(prevSSTime)) {
          GtObject dummy = new GtObject();
          // The dummy copies name, block-based and snapshot flags, group, snapshot id and time, so
          // the grouping loop below treats it like an ordinary saveset.
          dummy.addAttr(new GtAttr(DUMMY, 6));
          dummy.addAttr(removed.getAttrList().getAttr("saveset_name").makeCopy());
          GtAttr attr = removed.getAttrList().getAttr("*BlockBasedBackup");
          if (attr != null) { dummy.addAttr(attr.makeCopy()); }
          attr = removed.getAttrList().getAttr("snapshot");
          if (attr != null) { dummy.addAttr(attr.makeCopy()); }
          attr = removed.getAttrList().getAttr("group");
          if (attr != null) { dummy.addAttr(attr.makeCopy()); }
          attr = removed.getAttrList().getAttr("*snapid");
          if (attr != null) { dummy.addAttr(attr.makeCopy()); }
          attr = removed.getAttrList().getAttr("saveset_time");
          if (attr != null) { dummy.addAttr(attr.makeCopy()); }

          savesets.insertElementAt(dummy, i);
          prevSSTime = ssTime;
          i++;
        }

        al = savesets.objectAt(i - 1).getAttrList();
        GtAttr clones = al.getAttr("clones");
        if (clones == null) {
          clones = new GtAttr("clones", 9);
          al.addAttr(clones);
        }
        // The whole attribute list of the removed saveset becomes one value of clones, which
        // handleClones later regroups by pool.
        clones.addValue(new GtValue(removed.getAttrList()));
      } else {
        prevSSTime = ssTime;
        i++;
      }
    }

    // keys holds the names already seen in the backup being built, firstIndex is its first
    // saveset, and backupType, currentGroup and snapId describe it until the next split resets
    // them.
    HashSet<String> keys = new HashSet<String>();
    int firstIndex = 0;
    boolean first = true;
    String backupType = null;
    GtValue currentGroup = null;
    String snapId = null;
    for (int si = 0; si < savesets.size();) {
      boolean foundBackup = false;
      GtAttrList al = savesets.objectAt(si).getAttrList();
      String name = al.getSingleValueForAttr("saveset_name").getStringValue();
      boolean last = (savesets.size() - 1 == si);
      GtValue types = al.getSingleValueForAttr("type");
      // A synthetic saveset followed by one with the same name and a time exactly one second
      // earlier is skipped without adding its name to keys, so the following copy does not count
      // as a repeat and split the backup. Example: /data at 1001 synthetic then /data at 1000.
      if (types != null && !last &&
        types.getStringValue().contains(NetWorkerConstants.GTV_SS_TYPE_SYNTHETIC))
      {
        GtAttrList next = savesets.objectAt(si + 1).getAttrList();
        if (name.equals(next.getSingleValueForAttr("saveset_name").getStringValue())) {
          long t1 = al.getSingleValueForAttr("saveset_time").getTimeValue();
          long t2 = next.getSingleValueForAttr("saveset_time").getTimeValue();
          if (t1 == t2 + 1) {
            si += 1;
            continue;
          }
        }
      }

      // A name already in keys starts a new backup. Otherwise the type is derived:
      // *BlockBasedBackup Yes gives Block Based Backup, else snapshot Yes gives Snapshot
      // Management, else Filesystem, and a type different from the backup's first saveset also
      // starts a new backup.
      foundBackup = keys.contains(name);
      if (!foundBackup) {
        String thisBackupType = FILESYSTEM_BACKUPTYPE.getStringValue();
        GtValue val = al.getSingleValueForAttr("*BlockBasedBackup");
        if (val != null && val.getStringValue().equals("Yes")) {
          thisBackupType = "Block Based Backup";
        } else {
          val = al.getSingleValueForAttr("snapshot");
          if (val != null && val.getStringValue().equals("Yes")) {
            thisBackupType = "Snapshot Management";
          }
        }

        if (backupType == null) {
          backupType = thisBackupType;
        } else if (!backupType.equals(thisBackupType)) {
          foundBackup = true;
        }
      }

      // The first saveset of a backup fixes the group, even when it has none. If it had none, a
      // later saveset with a group splits; otherwise a missing or different group splits.
      GtValue thisGroup = al.getSingleValueForAttr("group");
      if (currentGroup == null) {
        if (first) {
          currentGroup = thisGroup;
        } else if (thisGroup != null) { // we should have seen the same value on the first saveset
          foundBackup = true; // show be the same, so new backup
        }
      } else if (thisGroup == null || !currentGroup.equals(thisGroup)) {
        foundBackup = true;
      }

      first = false;
      // The first snapshot id seen sticks; savesets before it without an id do not split, but
      // after it any missing or different id starts a new backup.
      if (!foundBackup) {
        GtValue thisSnapId = al.getSingleValueForAttr("*snapid");
        if (snapId == null) {
          if (thisSnapId != null) {
            snapId = thisSnapId.getStringValue();
          }
        } else if (thisSnapId == null || !snapId.equals(thisSnapId.getStringValue())) {
          foundBackup = true;
        }
      }

      // On a split at si the backup covers firstIndex to si-1 and si is not advanced, so that
      // saveset is examined again as the first of the next backup. At the last saveset without a
      // split the backup runs through si.
      if (foundBackup || last) {
        keys.clear();

        int lastIndex = foundBackup ? si - 1 : si;

        // create the saveset list and find the oldest time
        GtAttr ss = new GtAttr("saveset", 9);
        // Values are appended from lastIndex down to firstIndex, reversing the newest-first sort
        // within this backup.
        for (int j = lastIndex; j >= firstIndex; --j) {
          GtAttrList ssal = savesets.objectAt(j).getAttrList();
          ss.addValue(new GtValue(ssal));
        }

        if (ss.getValueList() != null && ss.getValueList().size() > 0) {
          // Because the savesets are sorted in descending order, the last
          // saveset_time in the list is the earliest one of the backup.
          // The backup is skipped unless it is newer than start.
          GtAttr lastSSTime = ss.getValueList().valueAt(ss.getValueList().size() - 1).
                                           getAttrListValue().getAttr("saveset_time");

          if (lastSSTime != null &&
              lastSSTime.getValueList() != null &&
              lastSSTime.getValueList().size() > 0 &&
              lastSSTime.getValueList().valueAt(0).getTimeValue() > start)
          {
            // move Windows system, NMM and NMDA savesets to a separate GtAttr
            GtAttr bmr = null;
            for (int j = 0; j < ss.getValueList().size();) {
              GtValue val = ss.getValueList().valueAt(j);
              GtValue nVal = val.getAttrListValue().getSingleValueForAttr("saveset_name");
              // Only for a Windows source, unsupported, NMM and NMDA savesets move to WIN_BMR in
              // the order met. j advances only when a value stays, because remove shifts the rest
              // down.
              if (nVal != null && isWindows &&
                  (isUnsupportedSaveset(nVal.getStringValue()) ||
                   isNMMSaveset(nVal.getStringValue()) ||
                   isNMDASaveset(nVal.getStringValue())))
              {
                if (bmr == null) {
                  bmr = new GtAttr("WIN_BMR", 9);
                }
                bmr.addValue(val);
                ss.getValueList().remove(j);
              } else {
                ++j;
              }
            }

            GtObject obj = new GtObject();
            obj.addAttr(lastSSTime);
            if (bmr != null) {
              obj.addAttr(bmr);
            }
            obj.addAttr(new GtAttr("backup type", new GtValue(backupType)));
            // The saveset list is attached only when its first value is a real saveset; a backup
            // led by a dummy holds only clones, and buildExecutableList recognizes it by the
            // missing saveset attribute.
            if (ss.getValueList() != null &&
              ss.getValueList().size() > 0 &&
              ss.getValueList().valueAt(0).getAttrListValue().getAttr(DUMMY) == null)
            {
              obj.addAttr(ss);
            }

            // Clones are read from every saveset in the list, including one whose saveset
            // attribute was left off.
            handleClones(obj, ss.getValueList());

            bkups.insertElementAt(obj, 0); // insert in ascending order: oldest first.
          }
  
          // These resets only happen when the closed range produced savesets, which puts the next
          // backup's grouping back to its first-saveset rules.
          backupType = null;
          currentGroup = null;
          snapId = null;
          first = true;
        }
      } else {
        keys.add(name);
        ++si;
        continue;
      }

      if (last && !foundBackup) {
        ++si;
      }

      // After a split firstIndex becomes the saveset that caused it; after the final backup si has
      // passed the end and the loop stops.
      firstIndex = si;
    }

    return bkups;
  } // end of getBackupsOverRange()

  // This function breaks up the save set clones into groups per pool, each
  // group holding at most one clone of each save set.
  private void handleClones(GtObject obj, GtValueList savesets) {
    // Collects every clone of every saveset into per-pool lists in the order met, then cuts each
    // list into runs without a repeated saveset name; each run becomes one clone entry tagged with
    // its pool. Example: pool P with clones a, b, a gives entries [a, b] and [a]. Pool order
    // follows the HashMap, and clones without a volume_pool are dropped.
    HashMap<String, GtValueList> poolMap = new HashMap<String, GtValueList>();
    for (int i = 0; i < savesets.size(); ++i) {
      GtAttrList al = savesets.valueAt(i).getAttrListValue();
      GtValueList vl = al.getValueListForAttr("clones");
      if (vl != null) { // found clone
        for (int j = 0; j < vl.size(); ++j) {
          al = vl.valueAt(j).getAttrListValue();
          GtValue val = al.getSingleValueForAttr("volume_pool");
          if (val != null) {
            GtValueList pList = poolMap.get(val.getStringValue());
            if (pList == null) { // new pool
              pList = new GtValueList();
              poolMap.put(val.getStringValue(), pList);
            }
            pList.insertElementAt(new GtValue(al), pList.size());
          }
        }
      }
    }

    if (poolMap.size() > 0) {
      GtAttr clones = new GtAttr("clones", 9);
      for (String key : poolMap.keySet()) {
        GtValueList vl = poolMap.get(key);
        while (vl.size() > 0) {
          HashSet<String> saveSets = new HashSet<String>();
          GtAttr clone = new GtAttr("clone", 9);
          while (vl.size() > 0) {
            GtValue val = vl.valueAt(0);
            String name = val.getAttrListValue().getSingleValueForAttr("saveset_name").getStringValue();
            // A repeated name ends the current run and leaves that clone at the head of the list
            // for the next run.
            if (saveSets.contains(name)) {
              break;
            }
            saveSets.add(name);
            clone.addValue(val);
            vl.remove(val);
          }

          GtAttrList al = new GtAttrList();
          al.addAttr(clone);
          al.addAttr(new GtAttr("volume_pool", new GtValue(key)));
          clones.addValue(new GtValue(al));
        }
      }
      obj.addAttr(clones);
    }
  }

  // This function fills the clonePools with pools whose type is clone
  public void getClonePools() throws Exception {
    // Queries pool resources whose pool type is Backup Clone, showing only the name, and adds each
    // name to clonePools; the set is only ever added to.
    GtObjectList res = null;
    GtAttrList query = new GtAttrList();
    GtAttrList showList = new GtAttrList();
    showList.addAttr(new GtAttr("name", new GtValue("string")));
    GtAttr attr = new GtAttr("pool type", 6);
    attr.addValue(new GtValue("Backup Clone"));
    query.addAttr(attr);
    res =
      this.node.performRapQuery("NSR pool", query, "networker/query_resources", showList);
    if (res != null) {
      for (int i = 0; i < res.size(); i++) {
        this.clonePools.add(res.objectAt(i).getAttrList().getSingleValueForAttr("name").getStringValue());
      }
    }
  }

  /*** public API functions ****/

  public static GtValue getMediaTypeClass(GtValue mediaType) {
    // Maps by exact match on toString(): the two disk media type names keep their own class and
    // every other value becomes tape. Each call returns a new value, so callers may change it.
    if (mediaType == null) {
      return null;
    }
    String medaiTypeString = mediaType.toString();
    if (medaiTypeString.equals("Data Domain")) {
      return new GtValue("Data Domain");
    } else if (medaiTypeString.equals("adv_file")) {
      return new GtValue("adv_file");
    } else {
      // all others are tape for now.
      return new GtValue("tape");
    }
  }

  public static void addMediaTypeClass(GtObjectList ol, String mediaTypeName) {
    // The class attribute is inserted at position 0 of each object, mirroring what
    // queryMediaDatabase does for savesets.
    for (int i = 0; i < ol.size(); i++) {
      GtObject obj = ol.objectAt(i);

      // change the media type class of tapes that are off-line.
      GtValue mediaTypeClass = RecoverWizard.getMediaTypeClass(obj.getAttrList().getSingleValueForAttr(mediaTypeName));
      if (mediaTypeClass != null && mediaTypeClass.getStringValue().equals("tape")) {
        GtValue val = obj.getAttrList().getSingleValueForAttr("status");
        // Only tape can become tape offline, when status equals the translated Off-line text;
        // setting the string in place affects only the new value from getMediaTypeClass.
        if (val != null && val.getStringValue().equals(I18N.JI18N(30325, "Off-line"))) {
          mediaTypeClass.setStringValue("tape offline");
        }
      }

      GtAttr attr = new GtAttr("media type class", 6);
      if (mediaTypeClass != null) {
        attr.addValue(mediaTypeClass);
      }
      obj.getAttrList().insertElementAt(attr, 0);
    }
  }

  @Override
  public boolean isUnsupportedSaveset(String name) {
    // Matching is case sensitive. Example: WINDOWS ROLES AND FEATURES:\ stays listed, while a name
    // containing VOLUME or DISASTER, or starting with a legacy prefix such as SYSTEM STATE, is
    // unsupported.
    if (name == null) {
      return false;
    }

    if (name.startsWith("WINDOWS ROLES AND FEATURES")) {
      // Windows roles and features savesets are shown in the recovery list.
      return false;
    }
    // getBackupsOverRange passes names as reported, so lower-case names do not hit these uppercase
    // substrings.
    if (name.contains("WINDOWS") ||
        name.contains("DISASTER") ||
        name.contains("GLOBALROOT") ||
        name.contains("VOLUME") ||
        isWindowsLegacySaveset(name))
    {
      return true;
    }
    return false;
  }

  protected boolean isNMDASaveset(String name) {
    // Plain case-sensitive prefix check against NMDA_SAVESETS; queryMediaDatabase calls it twice
    // to cover upper-cased names too.
    if (name == null) {
      return false;
    }
    Iterator<String> itr = NMDA_SAVESETS.iterator();
    while (itr.hasNext()) {
      if (name.startsWith(itr.next())) {
        return true;
      }
    }
    return false;
  }

  protected boolean isNMMSaveset(String name) {
    // Rules out NMM savesets and LG_VSS client XML files
    if (name == null) {
      return false;
    }
    Iterator<String> itr = NMM_SAVESETS.iterator();
    while (itr.hasNext()) {
      if (name.startsWith(itr.next())) {
        return true;
      }
    }
    // Everything through the last backslash is stripped before the file-name pattern, unless the
    // backslash is at position 0; example: C:\dir\lg_vss_client_a.xml becomes LG_VSS_CLIENT_A.XML
    // after upper-casing and matches.
    int i = name.lastIndexOf("\\");
    if (i > 0) {
      name = name.substring(i + 1);
    }
    // LG_VSS client XML files are ruled out from the recover list.
    if (Pattern.matches("LG_VSS_CLIENT[a-zA-Z_\\.\\-0-9]+\\.XML", name.toUpperCase())) {
        return true;
    }
    return false;
  }

  protected boolean isWindowsLegacySaveset(String name) {
    if (name == null) {
      return false;
    }
    Iterator<String> itr = WIN_LEGACY_SYSTEM_SAVESETS.iterator();
    while (itr.hasNext()) {
      if (name.startsWith(itr.next())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Pop up creation Exit dialog.
   */
  public String popupExitDialog() {
    // Initialize the Panel instance values
    GtPath gtpath = GtPath.newInstance();
    // Shows a save dialog built from GUI metadata and pre-filled with the current name and
    // comment, and returns the result of the pressed button; pressing save copies the fields back
    // into the wizard panel.
    GtObject metaInfo =
      Util.getGuiMetaObject(RecoverWizard.class,
                            "/oily/nwadmin/meta",
                            "recover_exit_dialog");
    // In modify mode the name field becomes read-only, so only the comment can be saved back.
    if (this.isModify()) {
      // change to ro from rw
      GtAttr attr = gtpath.selectFirstAttr(metaInfo, "/attr_desc/exitdialog_base/attr_desc/name/flags");
      attr.addValue(new GtValue("ro"));
    }

    GtAttrList al = new GtAttrList();
    String str = getRecoverName();
    if (str != null) {
      GtAttr attr = new GtAttr("name", new GtValue(str));
      al.add(attr);
    }
    str = getRecoverComment();
    if (str != null) {
      GtAttr attr = new GtAttr("comment", new GtValue(this.getRecoverComment()));
      al.add(attr);
    }

    GtAttr attr = new GtAttr("exitdialog_base", 9);
    attr.addValue(new GtValue(al));

    GtObject instanceData = new GtObject();
    instanceData.addAttr(attr);

    // Only the save button does work; sign-on and sign-off commands are ignored. For a new recover
    // the name must be non-blank and unused by any recover resource, otherwise a message is shown,
    // the event is cancelled and nothing is copied.
    BasicGtAction callback = new BasicGtAction(null, "exit_dialog") {
      public void gtActionPerformed(GtActionEvent e) {
        if (e.getCommand().equals("info_signed_on")) {
        } else if (e.getCommand().equals("info_signed_off")) {
        } else if (e.getCommand().equals(NetWorkerConstants.GTV_SAVE_BUTTON)) {
          if (! isModify()) {
            try {
              // Check to see if name already used
              GtPath gtpath = GtPath.newInstance();
              GtAttr attr = gtpath.selectFirstAttr(this.getPanel().getObject(), "/exitdialog_base/name");
              if (attr == null || attr.getValueList() == null || attr.getValueList().size() == 0 ||
                  attr.getValueList().getFirstValue().getStringValue().trim().isEmpty()) {
                GwtDialog.messageDialog(RecoverWizard.this.node.getServiceProvider(), 
                    I18N.JI18N(95006, "Recover name is required."));
                e.cancelEvent();
                return;
              }

              GtAttrList queryAttrs = new GtAttrList();
              queryAttrs.add(attr);
              // Any recover resource found with this name blocks the save, whatever its other
              // settings.
              GtObjectList res = RecoverWizard.this.node.performRapQuery("NSR recover", 
                  queryAttrs,
                  "networker/query_resources", null);
              if (res != null && res.size() > 0) {
                Object[] arguments = {attr.getValueList().getFirstValue().getStringValue()};
                GwtDialog.messageDialog(RecoverWizard.this.node.getServiceProvider(),
                                        GstMessageFormat.format(
                                          I18N.JI18N(95007,
                                                     "\"{0}\" is already exist."),
                                          arguments));
                e.cancelEvent();
                return;
              }

              // Name and comment are each wrapped in a wizard_base list so setAttr can place them
              // under their dotted panel paths.
              GtAttrList al = new GtAttrList();
              al.addAttr(attr);
              attr = new GtAttr("wizard_base", new GtValue(al));
              RecoverWizard.this.wizard.getPanel().setAttr("wizard_base.name", attr);

              attr = gtpath.selectFirstAttr(this.getPanel().getObject(), "/exitdialog_base/comment");
              al = new GtAttrList();
              al.addAttr(attr);
              attr = new GtAttr("wizard_base", new GtValue(al));
              RecoverWizard.this.wizard.getPanel().setAttr("wizard_base.comment", attr);
            } catch (Exception ex) {
              GwtDialog.exceptionDialog(RecoverWizard.this.getServiceProvider(), ex);
            }
          } else {
            // The modify branch copies only the comment, since the name is read-only there.
            GtPath gtpath = GtPath.newInstance();
            GtAttr attr = gtpath.selectFirstAttr(this.getPanel().getObject(), "/exitdialog_base/comment");
            GtAttrList al = new GtAttrList();
            al.addAttr(attr);
            attr = new GtAttr("wizard_base", new GtValue(al));
            RecoverWizard.this.wizard.getPanel().setAttr("wizard_base.comment", attr);
          }
        }
      }
    };

    // Save is both a dialog button and the default command, so the callback's save branch handles
    // the default action too.
    GwtDialog dialog = new GwtDialog(this.getRecoverServiceProvider(),
                                 I18N.JI18N(93798, "Save Progress"),
                                 true,
                                 null,
                                 RecoverWizard.saveDiscardCancelButtons,
                                 RecoverWizard.saveDiscardCancelButtons,
                                 null, NetWorkerConstants.GTV_SAVE_BUTTON,
                                 callback,
                                 metaInfo,
                                 instanceData);
    dialog.show();
    return dialog.getResult();
  } // popupExitDialog()

  protected Set<String> getRecoverStorageNodes(String family, String deviceName) {
    // Returns an empty set when family or device name is null. The storage node list is fetched
    // once into resSnodes, and the tape family is signalled to getDeviceSnodes by the final flag.
    Set<String> snodes = new HashSet<String>();
    if (family == null || deviceName == null) {
      return snodes;
    }

    // Disk devices and storage nodes are cached in the fields after their first fetch. Devices of
    // any other family are fetched for each lookup.
    GtObjectList devices = this.resDevices;
    if (!family.equals("disk")) {
      devices = DevicesNWUtil.getDevicesByMediaFamily((NetWorkerResourceNode) this.node, family);
    } else if (this.resDevices == null) {
      this.resDevices = DevicesNWUtil.getDevicesByMediaFamily((NetWorkerResourceNode) this.node, family);
      devices = this.resDevices;
    }
    if (this.resSnodes == null) {
      this.resSnodes = DevicesNWUtil.getSnodes((NetWorkerResourceNode) this.node);
    }

    if (devices != null && this.resSnodes != null) {
      snodes = DevicesNWUtil.getDeviceSnodes(this.resSnodes, devices, this.getServiceProvider().getCurrentServer(), deviceName, family.equals("tape"));
    }
 
    return snodes;
  }

  protected boolean isNDMPClient(String clientName) {
    // These base versions report false; fetchPluginWizardPages, initializeWizardContext,
    // getInitDestinationClient and getWizardAttrValue branch on them.
    return false;
  }

  protected boolean isNDMPClient() {
    return false;
  }

  protected boolean isNASClient(String clientName) {
    return false;
  }

  protected boolean isNASClient() {
    return false;
  }

  @Override
  public String getCurrentServer() {
    return this.getServiceProvider().getCurrentServer();
  }

  protected String getRealRecoverType(String selType) {
    // Maps the NDMP display label back to Filesystem and passes any other label through; selType
    // must not be null.
    if (selType.equals("Filesystem (NDMP)")) {
      selType = "Filesystem";
    }
    return selType;
  }

  /**** protected functions ****/

  protected class Client {
    // A client that may have recoverable data or may be a recover destination.
    private String name;
    /**
     * When set, this interface name is used as the remote agent host for an ordinary client in
     * getRecoverTypeInfo.
     */
    private String sni;
    private String OS;
    private String nwVersion;
    private String resid;
    private GtValueList aliases;
    private GtValueList access;  // remote access list
    private GtValue earliestBackupDate;
    private GtValue latestBackupDate;
    private GtObjectList recoverTypeObjs;

    /**
     * Each flag makes its lazy lookup run once. hasQueryRemoteAgent is set only after a
     * local-agent query returned nothing, so a failed lookup is not repeated.
     */
    private boolean hasQueryRemoteAgent;
    private boolean hasQueryLatestBackup;
    private boolean hasQueryEarliestBackup;
    private boolean hasQueryRecoverType = false;

    // following states are for NDMP client
    private boolean isNDMP;
    private String ndmpUsername;
    private String ndmpPassword;
    private String ndmpOSType;
    private String vendorName;
    private String productName;
    private String serverRevision;

    // following state are for NAS client
    private boolean isNAS;
    private String nasUsername;
    private String nasPassword;
    private String nasManagementName;
    /**
     * Null means not yet queried; an empty list after a query stops supportInplaceRecovery from
     * querying again.
     */
    private GtAttrList nasDeviceInfo = null;

    /**
     * Copies fields from a client resource attribute list, in which name must be present. NAS
     * credentials and NDMP settings are read only when their flag attribute is Yes.
     */
    public Client(GtAttrList al) {
      recoverTypeObjs = new GtObjectList();

      GtValue val = al.getSingleValueForAttr("name");
      this.name = val.getStringValue();
      val = al.getSingleValueForAttr("server network interface");
      if (val != null) {
        this.sni = val.getStringValue();
      }
      val = al.getSingleValueForAttr("NetWorker version");
      if (val != null) {
        this.nwVersion = val.getStringValue();
      }
      // We can get OS type from client OS type attribute
      val = al.getSingleValueForAttr("client OS type");
      if (val != null) {
        this.OS = val.getStringValue();
      }
      val = al.getSingleValueForAttr("resource identifier");
      if (val != null) {
        this.resid = val.getStringValue();
      }

      GtValueList vl = al.getValueListForAttr("aliases");
      if (vl != null) {
        this.aliases = al.getValueListForAttr("aliases");
      }
      vl = al.getValueListForAttr("remote access");
      if (vl != null) {
        this.access = al.getValueListForAttr("remote access");
      }

      val = al.getSingleValueForAttr("NAS device");
      if (val != null) {
        this.isNAS = val.getStringValue().equals("Yes");
        if (this.isNAS) {
          GtValue val1 = null;
          val1 = al.getSingleValueForAttr("NAS management user");
          if (val1 != null) {
            this.nasUsername = val1.getStringValue();
          }
          val1 = al.getSingleValueForAttr("NAS management password");
          if (val1 != null) {
            this.nasPassword = val1.getStringValue();
          }
          val1 = al.getSingleValueForAttr("NAS device management name");
          if (val1 != null) {
            this.nasManagementName = val1.getStringValue();
          } else {
            // Without a management name the NAS device is addressed by the client name.
            this.nasManagementName = this.name;
          }
        }
      }

      val = al.getSingleValueForAttr("ndmp");
      if (val != null) {
        this.isNDMP = val.getStringValue().equals("Yes");
        if (this.isNDMP) {
          GtValue val1 = null;
          val1 = al.getSingleValueForAttr("remote user");
          if (val1 != null) {
            this.ndmpUsername = val1.getStringValue();
          }
          val1 = al.getSingleValueForAttr("password");
          if (val1 != null) {
            this.ndmpPassword = val1.getStringValue();
          }
          // ndmp vendor information holds key=value entries:
          // os_type=<value>  vendor_name=<value> product_name=<value> server_revision=<value>
          GtValueList valueList = al.getValueListForAttr("ndmp vendor information");
          if (valueList != null) {
            for (GtValue value : valueList) {
              String keyValue = value.getStringValue();
              // Only key=value pairs with exactly two parts are used, so a value such as
              // os_type=a=b is ignored; unknown keys are skipped.
              String[] tokens = keyValue.split("=");
              if (tokens.length == 2) {
                if (tokens[0].equals("os_type")) {
                  this.ndmpOSType = tokens[1];
                } else if (tokens[0].equals("vendor_name")) {
                  this.vendorName = tokens[1];
                } else if (tokens[0].equals("product_name")) {
                  this.productName = tokens[1];
                } else if (tokens[0].equals("server_revision")) {
                  this.serverRevision = tokens[1];
                }
              }
            }
          }
        }
      }
    } // end of constructor

    protected String getName() { return this.name; }

    /**
     * For an ordinary client the OS comes from the resource or, once, from the client's local
     * agent; NDMP and NAS clients always return the NDMP OS type from the vendor information.
     */
    private String getOS(RapResourceNode node) {
      if (!this.isNDMP() && !this.isNAS()) {
        if (!this.hasQueryRemoteAgent && this.OS == null) {
          GtAttrList al =
            getClientInfoFromLocalAgent(name, false);
          if (al != null && al.size() > 0) {
            // OS and version are taken together, so this lookup also fills nwVersion for
            // getNWVersion.
            this.OS = al.getSingleValueForAttr("OS").getStringValue();
            this.nwVersion = al.getSingleValueForAttr("NetWorker version").getStringValue();
          } else {
            this.hasQueryRemoteAgent = true;
          }
        }
      } else { // NDMP or NAS
        this.OS = this.getNDMPOSType();
      }
      return this.OS;
    }

    /**
     * Needs a NAS client with non-empty credentials. Device information is queried once, and the
     * result is the in-place capability flag when the device reports it, otherwise false.
     */
    protected boolean supportInplaceRecovery() {
      boolean supported = false;
      if (this.isNAS
          && !nasUsername.isEmpty()
          && !nasPassword.isEmpty()
          && (nasDeviceInfo == null || !nasDeviceInfo.isEmpty()))
      {
        if (nasDeviceInfo == null) {
          nasDeviceInfo = getNASDeviceInfo();
        }
        if (!nasDeviceInfo.isEmpty() &&
            nasDeviceInfo.getAttr("capabilities_recovery_inplace") != null) {
          supported = nasDeviceInfo.getSingleValueForAttr("capabilities_recovery_inplace").getBooleanValue();
        }
      }
      return supported;
    }

    protected GtValueList getNASDupFileOptiions() {
      // Options follow a fixed order: rename, skip, overwrite, fail, each added only when its
      // capability exists and is true. The list stays empty until supportInplaceRecovery has
      // loaded the device information.
      GtValueList options = new GtValueList();
      if (nasDeviceInfo == null || nasDeviceInfo.isEmpty()) {
        return options;
      }
      if (nasDeviceInfo.getAttr("capabilities_recovery_conflict_rename") != null &&
          nasDeviceInfo.getSingleValueForAttr("capabilities_recovery_conflict_rename").getBooleanValue())
      {
        options.add(new GtValue(NetWorkerConstants.GTA_DUP_OPTION_RENAME));
      }
      if (nasDeviceInfo.getAttr("capabilities_recovery_conflict_skip") != null &&
          nasDeviceInfo.getSingleValueForAttr("capabilities_recovery_conflict_skip").getBooleanValue())
      {
        options.add(new GtValue(NetWorkerConstants.GTA_DUP_OPTION_SKIP));
      }
      if (nasDeviceInfo.getAttr("capabilities_recovery_conflict_overwrite") != null &&
          nasDeviceInfo.getSingleValueForAttr("capabilities_recovery_conflict_overwrite").getBooleanValue())
      {
        options.add(new GtValue(NetWorkerConstants.GTA_DUP_OPTION_OVERWRITE));
      }
      if (nasDeviceInfo.getAttr("capabilities_recovery_conflict_fail") != null &&
          nasDeviceInfo.getSingleValueForAttr("capabilities_recovery_conflict_fail").getBooleanValue())
      {
        options.add(new GtValue(NetWorkerConstants.GTA_DUP_OPTION_FAIL_RECOVER));
      }

      return options;
    }

    private GtAttrList getNASDeviceInfo() {
      // Opens a remote channel through the current server with the NAS credentials, copies the
      // attributes of the first result and closes the channel in all cases; any failure leaves the
      // empty list.
      GtAttrList al = new GtAttrList();

      RapResourceNode node = (RapResourceNode) getNode();
      RemoteCommunicationApiImpl remoteComm = new RemoteCommunicationApiImpl(node.getServiceProvider(), node.getServiceProvider().getCurrentServer(), "nsrfsra");
      remoteComm.setNASDeviceParams(nasManagementName, nasUsername, nasPassword);
      GtObjectList deviceInfoResult = null;
      try {
        // Query the capabilities of the NAS device.
        deviceInfoResult = NetWorkerUtil.queryForNASDeviceInfo(remoteComm, node);
        if (deviceInfoResult != null) {
          al = ((GtObject)deviceInfoResult.elementAt(0)).getAttrList().makeCopy();
        }
      } catch (Exception e) {
          // do nothing
      } finally {
        remoteComm.closeConnection();
      }
      return al;
    }

    private String getNWVersion(RapResourceNode node, boolean ignoreError) {
      // Same lazy local-agent lookup as getOS when the client is ordinary or already has a
      // version. An NDMP or NAS client without one takes the version from the server's own local
      // agent, queried again on each call until found.
      if (!this.isNDMP() && !this.isNAS() || this.nwVersion != null) {
        if (!this.hasQueryRemoteAgent && this.nwVersion == null) {
          GtAttrList al =
            getClientInfoFromLocalAgent(name, ignoreError);
          if (al != null && al.size() > 0) {
            this.OS = al.getSingleValueForAttr("OS").getStringValue();
            this.nwVersion = al.getSingleValueForAttr("NetWorker version").getStringValue();
          } else {
            this.hasQueryRemoteAgent = true;
          }
        }
      } else {
        GtAttrList al = getClientInfoFromLocalAgent(getServiceProvider().getCurrentServer(), ignoreError);
        if (al != null && al.size() > 0) {
          GtValue value = al.getSingleValueForAttr("NetWorker version");
          if (value != null) {
            this.nwVersion = value.getStringValue();
          }
        }
      }
      return this.nwVersion;
    }

    private String getResId() { return this.resid; }

    private GtValueList getRemoteAccessList() { return access; }

    private GtObjectList getRecoverTypeInfo() {
      // Callers get a copy, so they cannot alter the cached list.
      if (this.hasQueryRecoverType) {
        return this.recoverTypeObjs.makeCopy();
      }

      // The flag is set before building, so a build that finds nothing is not retried until
      // verifyBackupTypeList resets it.
      this.hasQueryRecoverType = true;
      if (this.recoverTypeObjs.isEmpty()) {
        // NDMP-only clients query the server's agent and keep just Filesystem entries, relabelled
        // for display with a Filesystem key.
        if (this.isNDMP() && !this.isNAS()) {
          buildExecutableList(getName(), getNode().getServiceProvider().getCurrentServer());
          Iterator<GtObject> objIterator = this.recoverTypeObjs.iterator();
          while(objIterator.hasNext())
          {
            GtObject obj = objIterator.next();
            GtAttr backupTypeAttr = obj.getAttrList().findAttr("backup type");
            if (!backupTypeAttr.equals(RecoverWizard.FILESYSTEM_BACKUPTYPE_ATTR)) {
              objIterator.remove();
            } else {
              obj.addAttr(RecoverWizard.NDMP_FILESYSTEM_BACKUPTYPE_ATTR);
              obj.addAttr(RecoverWizard.NDMP_FILESYSTEM_BACKUPTYPE_KEY_ATTR);
            }
          }
        } else if (this.isNAS()) {
          // NAS clients also query the server's agent and keep Filesystem and NAS Snapshots
          // entries; every kept entry gets a backup type key, which verifyBackupTypeList needs.
          buildExecutableList(getName(), getNode().getServiceProvider().getCurrentServer());
          Iterator<GtObject> objIterator = this.recoverTypeObjs.iterator();
          while(objIterator.hasNext())
          {
            GtObject obj = objIterator.next();
            GtAttr backupTypeAttr = obj.getAttrList().findAttr("backup type");
            if (!backupTypeAttr.equals(RecoverWizard.FILESYSTEM_BACKUPTYPE_ATTR) &&
                !backupTypeAttr.equals(RecoverWizard.NAS_FILESYSTEM_BACKUPTYPE_ATTR)){
              objIterator.remove();
            } else {
              if (backupTypeAttr.equals(RecoverWizard.FILESYSTEM_BACKUPTYPE_ATTR)) {
                // Filesystem backups of a NAS client are shown as "Filesystem (NDMP)".
                obj.addAttr(RecoverWizard.NDMP_FILESYSTEM_BACKUPTYPE_ATTR);
                obj.addAttr(RecoverWizard.NDMP_FILESYSTEM_BACKUPTYPE_KEY_ATTR);
              } else {
                obj.addAttr(RecoverWizard.NAS_FILESYSTEM_BACKUPTYPE_KEY_ATTR);
              }
            }
          }
        } else {
          // For an ordinary client the key is a copy of the backup type renamed to backup type
          // key, so display and key carry the same value.
          String sname = (this.sni != null) ? this.sni : this.name;
          buildExecutableList(this.name, sname);
          Iterator<GtObject> objIterator = this.recoverTypeObjs.iterator();
          while(objIterator.hasNext())
          {
            GtObject obj = objIterator.next();
            // create a new name/value pair of backup type key.
            GtAttr backupTypeAttr = obj.getAttrList().findAttr("backup type");
            GtAttr backupTypeKeyAttr = backupTypeAttr.makeCopy();
            backupTypeKeyAttr.setName("backup type key");
            obj.addAttr(backupTypeKeyAttr);
          }
        }
      } else {
        // A list filled by other means only rebuilds the wizard's map by backup type, adding the
        // plain Filesystem attribute to NDMP and NAS display entries first.
        remoteAgentResourcesByBackupType.clear();
        for(int i = 0; i < this.recoverTypeObjs.size(); i++) {
          GtAttrList al = this.recoverTypeObjs.objectAt(i).getAttrList();
          GtAttr backupTypeAttr = al.getAttr("backup type");
          if (this.isNDMP()) {
            if (backupTypeAttr.equals(RecoverWizard.NDMP_FILESYSTEM_BACKUPTYPE_ATTR)){
              al.addAttr(RecoverWizard.FILESYSTEM_BACKUPTYPE_ATTR);
            }
          } else if (this.isNAS()) {
            if (backupTypeAttr.equals(RecoverWizard.NAS_FILESYSTEM_BACKUPTYPE_ATTR)){
              al.addAttr(RecoverWizard.FILESYSTEM_BACKUPTYPE_ATTR);
            }
          }

          GtValue val = al.getSingleValueForAttr("backup type");
          remoteAgentResourcesByBackupType.put(val.getStringValue(), al);
        }
      }

      return this.recoverTypeObjs.makeCopy();
    }

    /*
     * verify each execution resource's backup type is still valid;
     * refresh the recover type info if one is missing.
     */
    public void verifyBackupTypeList() {
      for (GtObject obj : this.recoverTypeObjs) {
        GtValue backupTypeVal =
          obj.getAttrList().getSingleValueForAttr("backup type key");
        // An entry without a key ends the check early and leaves the cache as it is.
        if (backupTypeVal == null) {
          return;
        }
        String backupType = backupTypeVal.getStringValue();
        // A key missing from the wizard's map clears and rebuilds the cache; break is required
        // because the rebuild changes the list being iterated.
        if (RecoverWizard.this.remoteAgentResourcesByBackupType.get(backupType) == null) {
          this.hasQueryRecoverType = false;
          this.recoverTypeObjs.clear();
          getRecoverTypeInfo(); // refresh it.
          break;
        }
      }
    }

    /**
     * The flag is set before the query, so a failing query is not retried and null is returned
     * from then on.
     */
    private GtValue getEarliestBackupDate() {
      if (this.hasQueryEarliestBackup) {
        return earliestBackupDate;
      } else {
        try {
          this.hasQueryEarliestBackup = true;
          GtObjectList ol = getEarliestBackupSaveset(name);
          if (ol != null && ol.size() > 0) {
            this.earliestBackupDate = ol.get(0).getAttrList().getSingleValueForAttr("saveset_time");
          }
        } catch (Exception e) {}
        return earliestBackupDate;
      }
    }

    /**
     * Same once-only rule as the earliest date; a failed query leaves latestBackupDate null for
     * the rest of the wizard.
     */
    private GtValue getLatestBackupDate() {
      if (this.hasQueryLatestBackup) {
        return latestBackupDate;
      } else {
        try {
          this.hasQueryLatestBackup = true;
          GtObjectList ol = getLatestBackupSaveset(name);
          if (ol != null && ol.size() > 0) {
            this.latestBackupDate = ol.get(0).getAttrList().getSingleValueForAttr("saveset_time");
          }
        } catch (Exception e) {}
        return latestBackupDate;
      }
    }

    private boolean containType(String type) {
      if (type == null || type.length() == 0) {
        return false;
      }
      // recoverTypeObjs is empty when no recover types were found for the client.
      if (this.recoverTypeObjs.isEmpty()) {
        return false;
      }

      // Compares the first value of each entry's backup type. Asking for Filesystem also matches
      // the NDMP label for an NDMP client and NAS Snapshots for a NAS client; example: a NAS
      // client with only a NAS Snapshots entry answers true for Filesystem.
      for (int i = 0; i < this.recoverTypeObjs.size(); i++) {
        GtObject obj = this.recoverTypeObjs.objectAt(i);
        GtAttr backupTypeAttr = obj.getAttrList().getAttr("backup type");
        if (backupTypeAttr != null) {
          GtValue backupTypeValue = backupTypeAttr.getValueList().getFirstValue();
          if (type.equals(backupTypeValue.getStringValue())) {
            // Found backup of the same type.
            return true;
          } else if (this.isNDMP()) {
            // Here the string of the value is compared with the NDMP display label.
            if (type.equals(RecoverWizard.FILESYSTEM_BACKUPTYPE.getStringValue()) &&
                "Filesystem (NDMP)".equals(backupTypeValue.getStringValue()))
            {
              return true;
            }
          } else if (this.isNAS()) {
            if (type.equals(RecoverWizard.FILESYSTEM_BACKUPTYPE.getStringValue()) &&
                backupTypeValue.equals(RecoverWizard.NAS_FILESYSTEM_BACKUPTYPE))
            {
              return true;
            }
          }
        }
      }
      return false;
    }

    /**
     * Starts a type at 1 and increments it on each later call.
     */
    private void addBackup(Map<String, Integer> backupTypeCount, String backupType) {
      if (!backupTypeCount.containsKey(backupType)) {
        backupTypeCount.put(backupType, 1);
      } else {
        Integer current = backupTypeCount.get(backupType);
        backupTypeCount.put(backupType, current.intValue() + 1);
      }
    }

    /**
     * Looks at the first clone of each per-pool clone group; true as soon as one has a media type
     * other than the two disk types. Clones without a media type do not count.
     */
    private boolean isBBBOnTape(GtAttrList backup) {
      GtValueList vl = backup.getValueListForAttr("clones");
      if(vl != null) {
        for (int j = 0; j < vl.size(); ++j) {
          GtAttrList cl = vl.valueAt(j).getAttrListValue();
          if(cl != null) {
            GtValue val = cl.getSingleValueForAttr("clone");
            if (val != null) {
              val = val.getAttrListValue().getSingleValueForAttr("saveset_media_type");
              if (val != null && 
                  !val.getStringValue().equals("Data Domain") && 
                  !val.getStringValue().equals("adv_file"))
              {
                // anything not Data Domain or adv_file is treated as a tape.
                return true;
              }
            }
          }
        }
      }
      return false;
    }

    /**
     * Gets the agent host's Recover resources keyed by backup type, adds Filesystem copies for
     * advertised features, counts last week's backups per type through getBackupsOverRange, and
     * turns every resource into a recoverTypeObjs entry with found backups and number found.
     */
    private void buildExecutableList(String clientName, String remoteAgentHost) {
      GtObject recoverObj = null;

      // Get the available backup types for this client.
      if (!RecoverWizard.this.buildExecutableList(remoteAgentHost, "Recover")) {
        return; 
      }

      // Filesystem subtypes (Block Based Backup, snapshots) are added as copies
      // of the Filesystem resource, based on its features.
      GtAttrList fsal = remoteAgentResourcesByBackupType.get(FILESYSTEM_BACKUPTYPE.getStringValue());

      GtValueList features = fsal.getValueListForAttr("features");
      // Block-based backup support adds two derived entries: one for disk backups and one for
      // backups whose clones live on tape or cloud.
      if (features.contains(new GtValue("Block Based Backup"))) {
        GtAttrList newAl = fsal.makeCopy();
        newAl.addAttr(new GtAttr("backup type", new GtValue("Block Based Backup")));
        remoteAgentResourcesByBackupType.put("Block Based Backup", newAl);

        newAl = fsal.makeCopy();
        newAl.addAttr(new GtAttr(
          "backup type",
          new GtValue("Block Based Backup Clone (Tape or Cloud)")));

        remoteAgentResourcesByBackupType.put(
          "Block Based Backup Clone (Tape or Cloud)",
          newAl);
      }

      if (features.contains(new GtValue("Snapshot Management"))) {
        GtAttrList newAl = fsal.makeCopy();
        newAl.addAttr(new GtAttr("backup type", new GtValue("Snapshot Management")));

        remoteAgentResourcesByBackupType.put("Snapshot Management", newAl);
      }
  
      if (features.contains(new GtValue("NAS Snapshots"))) {
        GtAttrList newAl = fsal.makeCopy();
        newAl.addAttr(new GtAttr("backup type", new GtValue("NAS Snapshots")));

        remoteAgentResourcesByBackupType.put("NAS Snapshots", newAl);
      }

      // The loop below reads the map's live values, so the derived entries added above are
      // included.
      Collection<GtAttrList> listOfAttrlist = remoteAgentResourcesByBackupType.values();
      if (listOfAttrlist == null || listOfAttrlist.size() <= 0) {
        return; // can't find backup type
      }

      // Count the backups of the last week for each backup type.
      Map<String, Integer> backupTypeCount = new HashMap<String, Integer>();

      long endTime = Integer.MAX_VALUE;
      // End is the largest int in seconds; start is now minus 604800 seconds, seven days, before
      // getBackupsOverRange widens it by two hours. Example: now 1000000 gives start 395200.
      long startTime = (System.currentTimeMillis() / 1000) - (60 * 60 * 24 * 7);
      GtObjectList ob = null;
      try {
        ob = getBackupsOverRange(clientName, startTime, endTime);
      } catch (Exception e) {
        // A failed query is only logged; every type then reports no backups found.
        Debug.println(3, e.getMessage());
      }

      if (ob != null) {
        for (int i = 0; i < ob.size(); ++i) {
          GtAttrList al = ob.objectAt(i).getAttrList();
          GtValue saveset = al.getSingleValueForAttr("saveset");
          String backupType = null;
          // No saveset attribute means the backup is led by a dummy and holds only clones; its
          // type is read from the first clone of the first pool group, and block-based clones are
          // counted as tape or disk.
          if (saveset == null) {
            GtValue val = al.getSingleValueForAttr("clones");
            if (val != null) {
              val = val.getAttrListValue().getSingleValueForAttr("clone");
              if (val != null) {
                val = val.getAttrListValue().getSingleValueForAttr("*BlockBasedBackup");
                if (val != null && val.getStringValue().equals("Yes")) {
                  backupType = "Block Based Backup";
                  if (isBBBOnTape(al)) {
                    addBackup(backupTypeCount, "Block Based Backup Clone (Tape or Cloud)");
                  } else {
                    addBackup(backupTypeCount, "Block Based Backup");
                  }
                } else {
                  val = al.getSingleValueForAttr("snapshot");
                  if (val == null || !val.getStringValue().equals("Yes")) { // if not snapshot, it is filesystem.
                    addBackup(backupTypeCount, FILESYSTEM_BACKUPTYPE.getStringValue());
                  }
                }
              }
            }
          }
          else {
            // The first saveset decides the type; snapshot backups count as NAS Snapshots when the
            // wizard treats the source as a NAS client.
            GtAttrList ss = saveset.getAttrListValue();
            GtValue val = ss.getSingleValueForAttr("*BlockBasedBackup");
            if (val != null && val.getStringValue().equals("Yes")) {
              backupType = "Block Based Backup";
            } else {
              val = ss.getSingleValueForAttr("snapshot");
              if (val != null && val.getStringValue().equals("Yes")) {
                if (isNASClient()) {
                  backupType = "NAS Snapshots";
                } else {
                  backupType = "Snapshot Management";
                }
              } else {
                backupType = FILESYSTEM_BACKUPTYPE.getStringValue();
              }
            }
            addBackup(backupTypeCount, backupType);

            // A block-based backup with a tape clone counts toward both types. Example: three such
            // backups, one cloned to tape, give Block Based Backup 3 and the tape clone type 1.
            if (backupType != null && backupType.equals("Block Based Backup") &&
                isBBBOnTape(al)) {
              addBackup(backupTypeCount, "Block Based Backup Clone (Tape or Cloud)");
            }
          }
        }
      }

      // Add the found backups and their number to each backup type.
      for(GtAttrList al : listOfAttrlist)
      {
        // Every resource gets both attributes; counts for types without a matching resource are
        // not used.
        boolean backupFound = false;
        int totalBackupFound = 0;
        String backupType = al.getAttr("backup type").getValueList().getFirstValue().getStringValue();
        if (backupTypeCount.isEmpty() ||
            !backupTypeCount.containsKey(backupType)) {
          // No backups of this type were found.
        } else {
          backupFound = true;
          totalBackupFound = backupTypeCount.get(backupType).intValue();
        }
        al.addAttr(new GtAttr("found backups", new GtValue(backupFound)));
        al.addAttr(new GtAttr("number found", new GtValue(totalBackupFound)));

        recoverObj = new GtObject();
        recoverObj.addAttrList(al);
        recoverTypeObjs.add(recoverObj);
      }
    } // end of buildExecutableList(String clientName, String remoteAgentHost)

    protected boolean isNDMP() { return this.isNDMP; }

    protected String getNDMPUsername() {
      return this.ndmpUsername;
    }

    protected String getNDMPPassword() {
      return this.ndmpPassword;
    }

    protected String getNDMPOSType() {
      return this.ndmpOSType;
    }

    protected String getNDMPServerRevision() {
      return this.serverRevision;
    }

    protected boolean isCompatibleNDMP(Client other) {
      // Both clients must be NDMP. The same name is enough; otherwise vendor and product must both
      // be set and equal.
      boolean compatible = false;
      if (this.isNDMP && other != null && other.isNDMP) {
        if (this.name != null && this.name.equals(other.name)) {
          // if name is the same, we don't care about the rest.
          compatible = true;
        } else if (this.vendorName != null &&
                   this.vendorName.equals(other.vendorName) &&
                   this.productName != null &&
                   this.productName.equals(other.productName))
        {
          // make sure at least these two are the same.
          compatible = true;
        }
      }
      return compatible;
    }

    protected boolean isNAS() { return this.isNAS; }

    protected String getNASUsername() {
      return this.nasUsername;
    }

    protected String getNASPassword() {
      return this.nasPassword;
    }

    protected String getNASManagementName() {
      return this.nasManagementName;
    }

    public String toString() { return this.name; }

    protected String getServerNetworkInterface() { return this.sni; }

    protected boolean aggregateClientInfo(Client srcClient) {
      // Merges a second resource of the same client only when both are NDMP: each blank NDMP field
      // is filled from srcClient, and NAS settings are copied when only srcClient is NAS. Returns
      // false and changes nothing otherwise.
      boolean ret = true;
      if (this.isNDMP && srcClient.isNDMP) {
        // gather the rest of client info
        if (vendorName == null || "".equals(vendorName)) {
          vendorName = srcClient.vendorName;
        }
        if (productName == null || "".equals(productName)) {
          productName = srcClient.productName;
        }
        if (serverRevision == null || "".equals(serverRevision)) {
          serverRevision = srcClient.serverRevision;
        }
        if (ndmpOSType == null || "".equals(ndmpOSType)) {
          ndmpOSType = srcClient.ndmpOSType;
        }
        if (ndmpUsername == null || "".equals(ndmpUsername)) {
          ndmpUsername = srcClient.ndmpUsername;
        }
        if (ndmpPassword == null || "".equals(ndmpPassword)) {
          ndmpPassword = srcClient.ndmpPassword;
        }
        if (this.isNAS() && this.isNDMP()) {
          return ret;
        }
        // Refresh NAS info
        if (!this.isNAS() && srcClient.isNAS()) {
          this.isNAS = srcClient.isNAS;
          this.nasUsername = srcClient.nasUsername;
          this.nasPassword = srcClient.nasPassword;
          this.nasManagementName = srcClient.nasManagementName;
        }
      } else {
        ret = false;
      }
      return ret;
    }

  }  // end of Class Client

  /**
   * Ordered common page titles from getCommonPages; an index here is also the wizard page number
   * of that common page.
   */
  protected class Page {
    private String [] pages;
    protected Page(String[] page) {
      // The array is copied, so later changes to the caller's array do not affect lookups.
      this.pages = page.clone();
    }

    /**
     * Returns -1 for an unknown title; getCommonPage would then index commonPages with -1.
     */
    protected int getPageIndex(String title) {
      if (pages == null || pages.length <= 0) {
        return -1;
      }
      for (int i = 0; i < pages.length; i++) {
        if (pages[i].equals(title)) {
          return i;
        }
      }
      return -1;
    }

    protected String getPageName(int index) {
      if (index >= pages.length || index < 0) {
        return null;
      }
      return pages[index];
    }

    protected int getSize() { return (pages == null ? 0 : pages.length); }

  }

  protected Boolean processRecoverWizardActions() {
    // Runs the queued wizard actions; any exception is shown in a dialog and reported as false.
    try {
      this.actionFactory.invokeWizardAction();
    }
    catch (Exception e) {
      GwtDialog.exceptionDialog(getServiceProvider(), e);
      return false;
    }
    return true;
  }

  public void start() throws Exception {
    // Starts a saved recover only when its furthest page equals the run recover page; any other
    // state throws.
    GtValue val = getWizardDataValue("furthest page");
    if (val != null) {
      int furthestIndex = val.getIntValue();
      // The furthest page is changed before wizard data is converted to a string, so the stored
      // string already carries the check results index.
      if (furthestIndex == this.page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_TITLE)) {
        // The recover is set to start now.
        val.setIntValue(this.page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_CHECK_RESULTS_TITLE));

        GtAttr attr = new GtAttr("status", new GtValue("Start now"));
        this.defaultValues.addAttr(attr);
        attr = this.defaultValues.findAttr("wizard data");
        if (attr != null) {
          // Store the wizard data as a string value.
          attr = new GtAttr(
                    "wizard data",
                    new GtValue(
                      attr.getValueList().valueAt(0).
                        getAttrListValue().getAsString()));
          this.defaultValues.addAttr(attr);
        }

        // The whole of defaultValues, with status Start now, is submitted as the recover resource.
        GtObject resource = new GtObject();
        resource.addAttrList(this.defaultValues);
        this.handleResource(this.getRecoverResourceMeta(), resource, "NSR recover", false);
        return;
      }
    }

    throw new Exception(I18N.JI18N(98543, "This recover cannot be started because it's configuration is incomplete."));
  }

  public Boolean cancelRecover() {
    // Looks up the recover by name and sends only its resource identifier with stop now set to
    // True; a missing name returns false and a missing resource ends in an error dialog.
    GtAttrList al = null;
    GtObjectList res = null;
    GtObject resource = new GtObject();
    String recoverName = this.getRecoverName();

    if (recoverName == null) { return false; }

    try {
      GtAttrList queryAttrs =
        new GtAttrList(new GtAttr("name", new GtValue(recoverName)));
      res =
        this.node.performRapQuery("NSR recover", queryAttrs, "networker/query_resources", null);

      if (res != null && res.size() > 0) {
        al = res.objectAt(0).getAttrList();
      } else {
        Object[] arguments = {recoverName};
        throw new Exception(GstMessageFormat.format(
                              I18N.JI18N(96437,
                                         "Fail to cancel the recover, \"{0}\" resource does not exist."),
                              arguments));
      }

      GtAttr attr = al.getAttr("resource identifier");
      resource.addAttr(attr);
      attr = new GtAttr("stop now", new GtValue("True"));
      resource.addAttr(attr);
      this.handleResource(this.getRecoverResourceMeta(), resource, "NSR recover", false);
    } catch (Exception ex) {
      GwtDialog.exceptionDialog(getServiceProvider(), ex);
      Debug.println(0, ex.getMessage());
      return false;
    }

    return true;
  }

  /**** private members ****/
  private void setSrcDectClientsInstance(GtAttrList al, String src, String dest) {
    // Adds OS and version for the source and destination clients under different attribute names;
    // version errors for the source are ignored, while those for the destination are shown.
    if (al == null) {
      return;
    }

    String str = null;
    Client client = getClient(src);

    if (client != null) {
      if ((str = client.getOS(this.node)) != null) {
        al.addAttr(new GtAttr("client OS", new GtValue(str)));
      }
  
      if ((str = client.getNWVersion(this.node, true)) != null) {
        al.addAttr(new GtAttr("NetWorker version", new GtValue(str)));
      }
    }

    client = getClient(dest);
    if (client != null) {
      if ((str = client.getOS(this.node)) != null) {
        al.addAttr(new GtAttr("dest client os", new GtValue(str)));
      }

      if ((str = client.getNWVersion(this.node, false)) != null) {
        al.addAttr(new GtAttr("dest client nw version", new GtValue(str)));
      }
    }
  }

  private GtObjectList getClients() {
    try {
      // Asks for every client resource with these attributes so that Client can be built without
      // further queries.
      GtAttrList showList = new GtAttrList();

      showList.addAttr(new GtAttr("name", 6));
      showList.addAttr(new GtAttr("server network interface", 6));
      showList.addAttr(new GtAttr("NetWorker version", 6));
      showList.addAttr(new GtAttr("client OS type", 6));
      showList.addAttr(new GtAttr("aliases", 6));
      showList.addAttr(new GtAttr("remote access", 6));
      showList.addAttr(new GtAttr("resource identifier", 6));

      showList.addAttr(new GtAttr(NetWorkerConstants.NSRATTR_VBA_TYPE, 6));
      showList.addAttr(new GtAttr("ndmp", 6));
      showList.addAttr(new GtAttr("remote user", 6));
      showList.addAttr(new GtAttr("password", 6));
      showList.addAttr(new GtAttr("ndmp vendor information", 6));

      showList.addAttr(new GtAttr("NAS device", 6));
      showList.addAttr(new GtAttr("NAS management user", 6));
      showList.addAttr(new GtAttr("NAS management password", 6));
      showList.addAttr(new GtAttr("NAS device management name", 6));
      showList.addAttr(new GtAttr("NAS file access user", 6));
      showList.addAttr(new GtAttr("NAS file access password", 6));

      // The encryption metadata for client_encr and server_encr is replaced with the three
      // password attributes during the query and put back right after it.
      GtAttr clientEncrAttr = this.node.getEncrMetaAttr("client_encr");
      GtAttr serverEncrAttr = this.node.getEncrMetaAttr("server_encr");
      GtAttrList al = new GtAttrList();
      al.addAttr(new GtAttr("password", 9));
      al.addAttr(new GtAttr("NAS management password", 9));
      al.addAttr(new GtAttr("NAS file access password", 9));
      this.node.setEncrMetaAttr(al, "client_encr");
      this.node.setEncrMetaAttr(al, "server_encr");

      // List of clients
      GtObjectList res =
        this.node.performRapQuery("NSR client", null, "networker/query_resources", showList);

      this.node.setEncrMetaAttr(clientEncrAttr, "client_encr");
      this.node.setEncrMetaAttr(serverEncrAttr, "server_encr");

      // Removes NDMP and NAS clients the server version cannot list, and any client whose VBA type
      // marks it as a server host. Errors are logged and null is returned.
      Iterator<GtObject> iterator = res.iterator();
      while(iterator.hasNext())
      {
        GtObject eachObject = iterator.next();
        GtAttrList attrList = eachObject.getAttrList();
        GtValue isNDMP = attrList.getSingleValueForAttr("ndmp");
        if ("Yes".equals(isNDMP.getStringValue()) && !NetWorkerUtil.isNW811(getServiceProvider())) {
          // NDMP clients are only listed for NetWorker 8.1.1 and later.
          iterator.remove();
          continue;
        }
        GtValue isNAS = attrList.getSingleValueForAttr("NAS device");
        if (isNAS != null && "Yes".equals(isNAS.getStringValue()) && !NetWorkerUtil.isNW82(getServiceProvider())) {
          // NAS clients are only listed for NetWorker 8.2 and later.
          iterator.remove();
          continue;
        }
        GtValue eachObjectValue = attrList.getSingleValueForAttr(NetWorkerConstants.NSRATTR_VBA_TYPE);
        if (eachObjectValue != null) {
            String eachObjectValueStr = eachObjectValue.toString();
            if (eachObjectValueStr.equals("VBA Server Host"))
            {
              iterator.remove();
            }
        }
      }      
      return res;
    } catch (Exception e) {
      Debug.println(0, e.getMessage());
    }

    return null;
  }

  protected void buildClientDomain(GtObject wizardMeta) {
    /* 
     * Write all known clients into the meta data of the wizard.
     */

    // Add "Domain:" list "wizard_base.client"
    GtAttr domain = new GtAttr("domain");
    // The same domain attribute is added to both the client and destination client metadata, so
    // both choices list every known client name, without aliases.
    domain.addValueList(this.getAvailableClientNames());

    GtAttr attr = wizardMeta.getAttrList().findAttr("wizard_base.client");
    attr.getValueList().valueAt(0).getAttrListValue().addAttr(domain);

    // Add "Domain:" list "wizard_base.destination client"
    attr = wizardMeta.getAttrList().findAttr("wizard_base.destination client");
    attr.getValueList().valueAt(0).getAttrListValue().addAttr(domain);
  }

  private List<Client> getAvailableClients() {
    // Fills clients only while the map is empty: the first resource with a name wins, and a later
    // NAS or NDMP resource of the same name is merged into it. A new list is returned, so callers
    // cannot change the map through it.
    if (this.clients.isEmpty()) {
      GtObjectList res = getClients();
      if (res != null) {
        for (int i = 0; i < res.size(); i++) {
          GtAttrList al = res.elementAt(i).getAttrList();
          GtValue val = al.getSingleValueForAttr("name");
    
          // If we see a new client name, add it to the map
          if (!this.clients.containsKey(val.getStringValue())) {
            Client newClient = new Client(al);
            this.clients.put(val.getStringValue(), newClient);
          } else if (this.clients.containsKey(val.getStringValue())) {
            // A NAS or NDMP client with a known name adds its info to the existing client
            Client dupClient = new Client(al);
            // aggregateClientInfo only merges when both resources are NDMP, so a NAS-only
            // duplicate adds nothing.
            if (dupClient.isNAS() || dupClient.isNDMP()) {
              Client srcClient = this.clients.get(val.getStringValue());
              srcClient.aggregateClientInfo(dupClient);
            }
          }
        }
      }
    }
    List<Client> list = new ArrayList<Client>(this.clients.values());
    return list;
  }

  private GtValueList getAvailableClientNames() {
    List<Client> allClients = this.getAvailableClients();
    GtValueList clientList = new GtValueList();
    for (Client client : allClients) {
      clientList.add(new GtValue(client.getName()));
    }
    return clientList;
  }

  // Get list of client names, exclude NDMP\NAS clients and the given client name
  protected GtValueList getFilteredClientNames(String clientNameToExclude) {
    // Filters by exact name, so an alias of the excluded client is not treated as the same client.
    GtValueList filteredNames = new GtValueList();
    List<Client> allClients =  this.getAvailableClients();

    for (Client client : allClients) {
      if (!client.getName().equals(clientNameToExclude) && 
          !client.isNDMP() && 
          !client.isNAS()) {
        filteredNames.add(new GtValue(client.getName()));
      }
    }
    
    return filteredNames;
  }

  // Get list of client names which are compatible with the NDMP source client:
  // other clients with the same name, or NDMP clients with the same vendor
  // name and product name.
  protected GtValueList getFilteredNDMPClientNames(String ndmpClientName) {
    GtValueList filteredNames = new GtValueList();
    // Identity comparison leaves out only the source client's own entry; a non-NDMP source yields
    // an empty list.
    Client sourceClient = getClient(ndmpClientName);
    List<Client> allClients =  this.getAvailableClients();
  
    if (sourceClient.isNDMP()) {
      for (Client client : allClients) {
        if (client != sourceClient) {
          if (sourceClient.isCompatibleNDMP(client)) {
            filteredNames.add(new GtValue(client.getName()));
          }
        }
      }
    }
    return filteredNames;
  }

  public Client getClient(String name) {
    // Exact name first, then the first client, in insertion order, with an exactly matching alias.
    // It only sees clients already loaded by getAvailableClients.
    Client client = this.clients.get(name);
    if (client != null) {
      return client;
    }

    for (Client clnt : this.clients.values()) {
      if (clnt.aliases != null) {
        for (int i = 0; i < clnt.aliases.size(); ++i) {
          if (clnt.aliases.valueAt(i).getStringValue().equals(name)) {
            return clnt;
          }
        }
      }
    }

    return null;
  }

  // Queries the local agent of the host for its OS and NetWorker version.
  protected GtAttrList getClientInfoFromLocalAgent(String name, boolean ignoreErrors) {
    GtAttrList al = null;
    GtValue val = null;
    GtObjectList res = null;
    try {
      GtAttrList showList = new GtAttrList();
      showList.addAttr(new GtAttr("name", new GtValue("string")));
      showList.addAttr(new GtAttr("OS", new GtValue("string")));
      showList.addAttr(new GtAttr("NetWorker version", new GtValue("string")));

      // The query goes to the named host's agent rather than the server. A null result means
      // nothing came back or an error occurred; otherwise the list holds copies of OS, version and
      // name.
      res =
        this.node.performRapQuery(
                    name,
                    "390113",
                    "1",
                    "NSRLA",
                    null,
                    "networker/query_resources",
                    showList);

      if (res != null && res.size() > 0) {
        al = new GtAttrList();
        val = res.objectAt(0).getAttrList().getAttr("OS").getValueList().getFirstValue();
        if (val != null) {
          al.addAttr(new GtAttr("OS", val.makeCopy()));
        }
        val = res.objectAt(0).getAttrList().getAttr("NetWorker version").getValueList().getFirstValue();
        if (val != null) {
          al.addAttr(new GtAttr("NetWorker version", val.makeCopy()));
        }
        val = res.objectAt(0).getAttrList().getAttr("name").getValueList().getFirstValue();
        if (val != null) {
          al.addAttr(new GtAttr("name", val.makeCopy()));
        }
      }
    } catch (Exception e) {
      // With ignoreErrors set, failures are silent and the caller just gets null.
      if (!ignoreErrors) {
        GwtDialog.exceptionDialog(getServiceProvider(), e);
      }
    }
    return al;
  }

  protected ServiceProvider getRecoverServiceProvider() {
    return this.node.getServiceProvider();
  }

  protected boolean isValidClient(String name) {
    return (name == null) ? false : (this.getClient(name) != null);
  }

  public String canMapIPToClient(String name) {
    // Non-IP input returns null. An IP is resolved by the server and the hostname mapped to a
    // known client or alias; the client's resource name is returned, and errors also give null.
    String mappedName = null;

    if (!Util.isValidIPAddress(name)) {
      return mappedName;
    }

    try {
      GtObject query = new GtObject();
      query.addAttr(new GtAttr("ip-address", new GtValue(name)));
      GtObjectList hosts =
        this.getServiceProvider().sendMessage("networker/is_valid_host", query, "networker/is_valid_host");
      if (hosts != null && hosts.size() != 0) {
        String host = hosts.objectAt(0).getAttrList().getSingleValueForAttr("hostname").getStringValue();
        Client client = this.getClient(host);
        if (client != null) {
          mappedName = client.name;
        }
      }
    } catch (Exception e) {}

    return mappedName;
  }

  protected boolean isValidClientHost(String name) {
    // Unresolvable hosts and lookup errors both show a dialog and return false.
    boolean valid = true;
    if (name == null) {
      return false;
    }

    try {
      valid = NetWorkerUtil.isValidHost(this.node, name);
      if (!valid) {
        Object[] arguments = {name};
        throw new Exception(GstMessageFormat.format(
                              I18N.JI18N(68501,
                                         "Failed to resolve client host {0}."),
                              arguments));
      }
    } catch (Exception e) {
      valid = false;
      GwtDialog.exceptionDialog(getServiceProvider(), e);
    }

    return valid;
  }

  protected String getClientOS(String name) {
    // These name-based lookups return null when the name is null or matches no known client or
    // alias, and otherwise delegate to the Client's cached values.
    if (name == null) {
      return null;
    }
    Client client = this.getClient(name);
    if (client == null) {
      return null;
    }
    return client.getOS(this.node);
  }

  protected GtValue getClientEarliestBackupDate(String name) {
    if (name == null) {
      return null;
    }
    Client client = this.getClient(name);
    if (client == null) {
      return null;
    }
    return client.getEarliestBackupDate();
  }

  protected GtValue getClientLatestBackupDate(String name) {
    if (name == null) {
      return null;
    }
    Client client = this.getClient(name);
    if (client == null) {
      return null;
    }
    return client.getLatestBackupDate();
  }

  protected String getClientNWVersion(String name, boolean ignoreError) {
    if (name == null) {
      return null;
    }
    Client client = this.getClient(name);
    if (client == null) {
      return null;
    }
    return client.getNWVersion(this.node, ignoreError);
  }

  protected String getClientResId(String name) {
    if (name == null) {
      return null;
    }
    Client client = this.getClient(name);
    if (client == null) {
      return null;
    }
    return client.getResId();
  }

  protected GtObjectList getClientRecoverTypeInfo(String name) {
    if (name == null) {
      return null;
    }
    Client client = this.getClient(name);
    if (client == null) {
      return null;
    }
    return client.getRecoverTypeInfo();
  }

  protected boolean isClientSupportType(String name, String type) {
    // False also when the name is unknown; containType does the backup-type comparison.
    if (name == null || type == null) {
      return false;
    }
    Client client = this.getClient(name);
    if (client == null) {
      return false;
    }
    if (client.containType(type)) {
      return true;
    }
    return false;
  }

  protected boolean isSupportedByRA(String src) {
    // Returns false when src is null or no remote agent is loaded, and true otherwise.
    boolean support = true;

    if (src == null || getRemoteAgent() == null) {
      return false;
    }

    String raHost = getRemoteAgentHost();
    if (!support) {
      Object[] arguments =
        {raHost, src};
      String msg =
        GstMessageFormat.format(I18N.JI18N(95004, "{0} does not support recovery from {1}"),
                                arguments);
      GwtDialog.messageDialog(getServiceProvider(), msg);
      return false;
    }
    return true;
  }

  protected boolean updateAccessList(String src, String dest) {
    // Returns true when dest is already in the source client's remote access list by exact match.
    // Otherwise dest is appended and the client resource is updated with the full list; when the
    // cached list existed, the appended value stays in it.
    boolean found = false;

    if (src == null || dest == null) {
      return false;
    }

    Client client = this.getClient(src);
    String resid = client.getResId();
    GtValueList access = client.getRemoteAccessList();

    if (resid == null) {
      return false;
    }

    if (access != null && access.size() > 0) {
      for (int i = 0; i < access.size(); i++) {
        if (access.valueAt(i).getStringValue().equals(dest)) {
          found = true;
          break;
        }
      }
    }

    // Client already has remote access 
    if (found) {
      return true;
    }

    // Client does not have remote access, add it.
    if (access == null) {
      access = new GtValueList();
    }
    access.addValue(new GtValue(dest));

    GtObject updateObj = new GtObject();
    updateObj.addAttr(new GtAttr("server_name", new GtValue(this.node.getServer())));
    updateObj.addAttr(new GtAttr("type", new GtValue("NSR client")));
    GtAttr attr = new GtAttr("resource identifier", new GtValue(resid));
    updateObj.addAttr(attr);
    attr = new GtAttr("remote access");
    attr.addValueList(access);
    updateObj.addAttr(attr);

    try {
      this.getServiceProvider().sendMessage("networker/update_resource", updateObj);
    } catch (Exception e) {
      GwtDialog.exceptionDialog(getServiceProvider(), e);
      return false;
    }

    return true;
  }

  // Get recover type that user picked in the select source page
  protected String getRecoverType() {
    // Reads the backup type of the first selected row and maps the NDMP label back; null when
    // nothing is selected.
    GtAttr selection = this.wizard.getPanel().getSelection("wizard_base.recover types");
    if (selection == null || selection.getValueList() == null
        || selection.getValueList().size() == 0) {
      return null;
    }
    String recoverType = 
      selection.getValueList().getFirstValue().getAttrListValue().findAttr("backup type").getValueList().getFirstValue().getStringValue();
    return this.getRealRecoverType(recoverType);
  }

  protected void setDestClientWarning(String msg) {
    // A null or empty message clears the warning with a placeholder icon and empty text.
    boolean set = true;

    if (msg == null || msg.length() == 0) {
      set = false;
    }

    GtAttrList al = new GtAttrList();
    if (set) {
      al.addAttr(new GtAttr("icon_name", new GtValue("i_pri1_emerg_16")));
      al.addAttr(new GtAttr("text", new GtValue(msg)));
    } else {
      al.addAttr(new GtAttr("icon_name", new GtValue("i_trans_placeholder")));
      String str = "";
      al.addAttr(new GtAttr("text", new GtValue(str)));
    }
    this.wizard.getPanel().updateMeta(new GtAttr("missing destination", new GtValue(al)));
  }

  // get the GtValue(saved in wizard) according to the attr name
  public GtValue getWizardDataValue(String name) {
    // Follows wizard data, then wizard_base, then the requested name, returning null at any
    // missing level.
    GtValue val = this.defaultValues.getSingleValueForAttr("wizard data");
    if (val == null) {
      return null;
    }
    val = val.getAttrListValue().getSingleValueForAttr("wizard_base");
    if (val == null) {
      return null;
    }
    return val.getAttrListValue().getSingleValueForAttr(name);
  }

  public boolean initializeWizardContext() {
    // Create mode only initializes the common pages. Otherwise, with a destination client, a
    // callback restores the recover type selection, preprocesses the select client page, loads the
    // plugin and preprocesses common pages up to the furthest page; true is returned before the
    // callback runs.
    GtObject defaultObj = new GtObject();
    defaultObj.addAttrList(this.defaultValues);
    this.initializeCommonPages(defaultObj);
    if (!this.isCreate()) {
      // nothing to restore without a destination client
      if (this.defaultValues.getAttr("destination client").getValueList() == null) {
        return true;
      }

      this.node.getServiceProvider().invokeFromWithinCallback(
          new Runnable() {
            public void run() {
              String name = null;

              String recoverType = null;
              GtValue val = getWizardDataValue("backup type");
              if (val != null) {
                recoverType = val.getStringValue();
              }
              if (recoverType == null) { 
                return;
              }

              // An NDMP client's Filesystem recover is selected under its display label so the row
              // matches the relabelled entries.
              if (recoverType.equals(FILESYSTEM_BACKUPTYPE.getStringValue()) &&
                  isNDMPClient()) {
                wizard.getPanel().setSelection(
                  "wizard_base.recover types",
                  new GtAttr("backup type", new GtValue("Filesystem (NDMP)")));
              } else {
                wizard.getPanel().setSelection(
                  "wizard_base.recover types",
                  new GtAttr("backup type", new GtValue(recoverType)));
              }
              name = defaultValues.getAttr("destination client").getValueList().getFirstValue().getStringValue();
              if (name == null) { 
                return;
              } 

              // Find out furthest page of this recover
              val = getWizardDataValue("furthest page");
              if (val == null) { 
                return;
              }

              int furthestIndex = val.getIntValue();
              if (furthestIndex < 0) { 
                return;
              }

              if (RecoverWizard.this.type == RecoverWizardTypes.COPY &&
                  furthestIndex == RecoverWizard.this.page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_CHECK_RESULTS_TITLE)) {
                // For Copy, don't reopen the check results page.
                --furthestIndex; 
              } else if (RecoverWizard.this.type == RecoverWizardTypes.MODIFY &&
                  furthestIndex == RecoverWizard.this.page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_TITLE)) {
                // For Modify, go to the check results page if a recover job exists.
                GtObject job = getRecoverJob();
                if (job != null) {
                  furthestIndex = 
                    RecoverWizard.this.page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_CHECK_RESULTS_TITLE);
                }
              }

              GtActionEvent event = 
                new GtActionEvent(
                    RecoverWizard.this.wizard,
                    "furthest page",
                    "furthest page",
                    furthestIndex);
              // The select client page always gets the furthest page event first, even when the
              // furthest page is 0.
              RecoverWizard.this.commonPages[
                RecoverWizard.this.page.getPageIndex(
                  NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)].preProcessPage(event);

              if (furthestIndex == 0) return;

              // Set furthest page here, otherwise, next button will be greyed out.
              RecoverWizard.this.wizard.setFurthestPage(furthestIndex);

              if (furthestIndex == RecoverWizard.this.checkResultsPageIdx) {
                RecoverWizard.this.showLastPageOnly = true;
              }

              // fetch plugin wizard
              if (isNDMPClient() || isNASClient()) {
                // NDMP and NAS plug-ins are loaded from the server
                name = getServiceProvider().getCurrentServer(); 
              } 
              // A plugin that fails to load leaves the wizard at page 0 with next disabled and no
              // sidebar links.
              if (!RecoverWizard.this.fetchPluginWizardPages(name, recoverType)) {
                RecoverWizard.this.wizard.setFurthestPage(0);
                RecoverWizard.this.wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
                RecoverWizard.this.wizard.clearSidebar();
                return;
              }
              // use the wizard's furthest page if it was set
              if (RecoverWizard.this.wizard.getFurthestPage() != 0) {
                furthestIndex = RecoverWizard.this.wizard.getFurthestPage();
              }

              RecoverWizard.this.wizard.setCurrentPage(furthestIndex);

              // Pre-process the pages up to the furthest page, or only the
              // check results page if that is the only one to show.
              if (RecoverWizard.this.showLastPageOnly) {
                RecoverWizard.this.commonPages[RecoverWizard.this.page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_CHECK_RESULTS_TITLE)].preProcessPage(event);
              } else {
                // Follows the wizard's page order; only common pages up to check results are
                // preprocessed, and the loop ends once the furthest page is reached.
                for (int i = RecoverWizard.this.wizard.getFirstPage(); i != -1; i = RecoverWizard.this.wizard.getPageAfter(i)) {
                  if (i == RecoverWizard.this.page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)) {
                    // The select client page is already processed.
                    if (i == furthestIndex) return;
                    continue;
                  }

                  if (i <= RecoverWizard.this.page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_CHECK_RESULTS_TITLE)) {
                    RecoverWizard.this.commonPages[i].preProcessPage(event);
                  }

                  // Break as soon as we preprocessed the furthest page.
                  if (i == furthestIndex) return;
                }
              }
           }
        } 
      );
    } // end of if (isCreate())

    return true;
  } // end of initializeWizardContext()


  public GtObject getRecoverJob() {
    // Queries jobs named after this recover with type recover job and returns the first match;
    // errors and no match both give null.
    GtObject query = new GtObject();
    GtObjectList res = null;

    try {
      query.addAttr(new GtAttr("server_name",
                               new GtValue(this.getServiceProvider().getCurrentServer())));

      // Get recover job by name
      GtAttrList queryAttrs = new GtAttrList();
      queryAttrs.addAttr(new GtAttr("name", new GtValue(this.getRecoverName())));
      queryAttrs.addAttr(new GtAttr("type", new GtValue("recover job")));
      query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

      GtAttrList wantedAttrs = new GtAttrList();
      wantedAttrs.addAttr(new GtAttr("NSR recover resource resid", 6));
      wantedAttrs.addAttr(new GtAttr("job state", 6));
      wantedAttrs.addAttr(new GtAttr("completion status", 6));
      query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));

      res = getServiceProvider().sendMessage("networker/jobd_query_job",
                                             query,
                                             "networker/jobd_query_job");
      if (res != null && res.size() > 0) {
        return res.objectAt(0);
      }
    } catch (Exception e) {
      // Do nothing.
    }

    return null;
  }

  protected String getModClientRecoverType() {
    // The recovery type attribute must exist in defaultValues; null is returned when it has no
    // value.
    GtAttr attr = this.defaultValues.getAttr("recovery type");
    if (attr.getValueList() != null && attr.getValueList().size() > 0) {
      return attr.getValueList().getFirstValue().getStringValue();
    }

    return null;
  }

  public boolean fetchPluginWizardPages(String name, String type) {
    // Keeps the loaded plugin when host and type both match; otherwise the old one is unloaded
    // first, and a failed unload stops the fetch.
    if (name == null || type == null) {
      // name: client or destination client
      // type: recover type
      return false;
    }

    if (getRemoteAgent() != null) {
      String raName = getRemoteAgentHost();
      String raType = getRemoteAgentBackupType();
      if (raName.equals(name) &&
          raType.equals(type)) {
        return true;
      } else if (!unloadPlugin()) {
        return false;
      }
    }

    // Ordinary clients must be known; NDMP and NAS names are passed on unchecked, since they refer
    // to the server.
    if (!isNDMPClient() && !isNASClient()) {
      Client destClient = this.getClient(name);
      if (destClient == null) {
        return false;
      }
    }

    setRemoteAgentBackupType(type);
    setRemoteAgentHost(name);

    // On failure only the backup type is cleared. On success the plugin's first page index is read
    // from pageMap at the page before the plugin.
    if (!super.fetchPluginWizardPages()) {
      setRemoteAgentBackupType(null);
      return false;
    }

    setPluginPageIdx(pageMap[getPageBeforePluginIdx()]);

    return true;
  }

  protected boolean unloadPlugin() {
    // Nothing to do without a loaded agent. Otherwise the connection is closed, a fresh action
    // factory is created, the plugin pages from the common count onward are removed and the
    // default linear page map is restored.
    if (getRemoteAgent() == null) {
      return true;
    }

    try {
      this.hasPluginBeenLoaded = false;
      closeConnection();
      this.remoteAgent = null;
      this.actionFactory = new RemoteAgentWizard.WizardActionFactory(this.wizard);

      setRemoteAgentBackupType(null);
      setRemoteAgentHost(null);

      this.wizard.removePagesFromWizard(getNumberOfCommonPages(),
          this.pageMap.length - 1);

      setDefaultPageMap(); // set default page map

    } catch (Exception e) {
      GwtDialog.exceptionDialog(this.node.getServiceProvider(), e);
      return false;
    }

    return true;
  }

  public void closeConnection() {
    // Unless only the last page is shown, the agent is told it is being unloaded, with true only
    // when the furthest page is check results and the run page asks to start now; this notice is
    // sent before the base class closes the connection.
    if (!this.showLastPageOnly && this.getRemoteAgent() != null) {
      RecoverRunRecoverPage page = 
        (RecoverRunRecoverPage)this.getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_TITLE);
      this.getRemoteAgent().pluginBeingUnloaded((this.wizard.getFurthestPage() == this.checkResultsPageIdx) &&
                                                page.isStartRecoverNow());
    }
    super.closeConnection();

    // Remove node from openWizards.
    openWizards.remove(this.node);
  }

  public void notifyLoadedPlugin() {
    // The plugin gets its loaded notice only in the full wizard, and the flag is set in both
    // modes.
    super.notifyLoadedPlugin();

    if (!this.showLastPageOnly) {
      this.getRemoteAgent().pluginLoaded();
    }
    this.hasPluginBeenLoaded = true;
  }

  public void gtBaseActionPerformed(GtActionEvent e) {
    // In last-page-only mode every event except the finish button is dropped.
    if (!this.showLastPageOnly || e.isCommand(GwtWizard.FINISH_BUTTON)) {
      super.gtActionPerformed(e);
    }
  }

  public void gtActionPerformed(GtActionEvent e) {
    gtBaseActionPerformed(e);
  }

  public GtValue getWizardAttrValue(String attrName) {
    // Answers plugin queries by attribute name; client values come from the select client page,
    // and unknown names give null.
    if (attrName == null) {
      return null;
    }

    GtValue val = null;
    if (attrName.equals("client")) {
      String name =
        ((RecoverSelectClientPage) this.getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)).
        getClientName(true);
      if (name != null) {
        val = new GtValue(name);
      }
    }
    else if (attrName.equals("destination client")) {
      String name =
        ((RecoverSelectClientPage) this.getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)).
        getClientName(false);
      if (name != null) {
        val = new GtValue(name);
      }
    }
    else if (attrName.equals("recover types")) {
      String tmp  = this.getRecoverType();
      if (tmp == null) {
        return null;
      }
      val = new GtValue(tmp);
    }
    else if (attrName.equals("name")) {
      val = RemoteAgentWizard.getValueForAttr(this.wizard, "wizard_base.name", "name");
    }
    else if (attrName.equals("client OS type")) {
      String name =
        ((RecoverSelectClientPage) getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)).
        getClientName(true);
      if (name != null && this.getClientOS(name) != null) {
        val = new GtValue(getClientOS(name));
      }
    }
    else if (attrName.equals("earliest backup")) {
      val = getPanel().getValueForAttrInPanel("wizard_base.earliest backup", "earliest backup");
    }
    else if (attrName.equals("latest backup")) {
      val = getPanel().getValueForAttrInPanel("wizard_base.latest backup", "latest backup");
    }
    else if (attrName.equals("NAS device")) {
      if (this.isNASClient()) { 
        val = new GtValue("Yes");
      } else {
        val = new GtValue("No");
      }
    }
    else if (attrName.equals("ndmp")) {
      if (this.isNDMPClient()) { 
        val = new GtValue("Yes");
      } else {
        val = new GtValue("No");
      }
    }
    else if (attrName.equals("NAS device")) {
      if (this.isNASClient()) { 
        val = new GtValue("Yes");
      } else {
        val = new GtValue("No");
      }
    }
    else if (attrName.equals("filesystem_browsing_support")) {
      val = new GtValue(this.isFilesystemBrowsingSupportedByClient());
    }

    return val;
  }

  public GtValueList getWizardAttrValueList(String attrName) {
    // Only value lists for recovery_dup_options_src_host and
    // recovery_dup_options_dest_host are provided.
    String name = null;
    // Options come from the source or destination client's NAS device capabilities, and stay empty
    // until supportInplaceRecovery has loaded them.
    if (attrName.equals("recovery_dup_options_src_host") || 
        attrName.equals("recovery_dup_options_dest_host")
    ) {
      if (attrName.equals("recovery_dup_options_src_host")) {
        name =
          ((RecoverSelectClientPage) getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)).
          getClientName(true);
      } else {
        name =
          ((RecoverSelectClientPage) getCommonPage(NetWorkerConstants.GTA_NWRECWIZ_PAGE_SELECT_CLIENT_TITLE)).
          getClientName(false);
      }
      Client client = this.getClient(name);
      return client.getNASDupFileOptiions();
    } else {
      return null;
    }
  }

  public RecoverCommonPage getCommonPage(String pageName) {
    // A title not in page gives index -1, which throws ArrayIndexOutOfBoundsException.
    return commonPages[this.page.getPageIndex(pageName)];
  }

  /**
   * getCommonPages runs during the constructor; initializeCommonPages is called by
   * initializeWizardContext with defaultValues wrapped in an object.
   */
  protected abstract String[] getCommonPages();
  protected abstract void createCommonPages();
  protected abstract void initializeCommonPages(GtObject defaults);
  public abstract CreateRecoverAction getCreateRecoverActionClass();
  
  /**
   * processReviewPage queues the subclass's action of this type ahead of the base review
   * processing.
   */
  public abstract class CreateRecoverAction extends RemoteAgentWizardInteractionApi.WizardAction {
    /* marker class */
  }

  /**
   * Used as both the button labels and the commands of the save dialog.
   */
  public static String[] saveDiscardCancelButtons = {
    NetWorkerConstants.GTV_SAVE_BUTTON,
    NetWorkerConstants.GTV_DONT_SAVE_BUTTON,
    GwtDialog.CANCEL_BUTTON
  };

  /**** Constructors ****/

  /**
   * Initialization constructor for the RecoverWizard. The RecoverWizard is invoked to create,
   * modify, or copy a recover resource in NetWorker.
   *
   * @param node - the RapResourceNode representing the current context from the nwadmin application.
   * @param resid - the resource identifier of the recover to modify or copy.
   * @param clientName - the client to create the recover for, or null.
   * @param type - the type of recover resource to be worked on.
   */
  public RecoverWizard(RapResourceNode node,
                       GtAttr resid,
                       String clientName,
                       RecoverWizardTypes type)
  {
    // Errors while loading are shown in a dialog and not rethrown, so a failed construction can
    // leave recoverMeta, showList or defaultValues unset.
    super(node, I18N.JI18N(93796, "Recover Configuration"), NetWorkerConstants.GTV_RUN_RECOVER_BUTTON, true);
    this.type = type;
    this.clientName = clientName;

    this.page = new Page(this.getCommonPages());

    try {
      GtObjectList cre = new GtObjectList();
      this.recoverMeta = node.retrieveResourceMeta(true, "NSR recover", 2, true, cre);

      // Get list of attributes to be shown in the wizard.
      this.showList = node.makeShowList(this.recoverMeta);
      GtValue val = this.showList.getSingleValueForAttr("wizard data");

      // Wizard data is requested in list form, which getWizardDataValue and getWizardInstance read
      // as nested attribute lists.
      val.setStringValue("list");

      // Get and save the clone pool
      getClonePools();

      if (type == RecoverWizardTypes.CREATE) {
        // For a create, the defaults come from the first object filled into cre by
        // retrieveResourceMeta.
        this.defaultValues = ((GtObject) cre.elementAt(0)).getAttrList();
      } else {
        GtAttrList queryAttrs = new GtAttrList();
        queryAttrs.add(resid);

        GtObjectList res =
          node.performRapQuery("NSR recover",
                               queryAttrs, "networker/query_resources",
                               this.showList);

        if (res == null || res.size() == 0) {
          throw new Exception(I18N.JI18N(95208, "Unable to find selected recover"));
        }

        this.defaultValues = res.objectAt(0).getAttrList();

        // A copy prefixes the translated copy text to the name, so nightly becomes Copy of
        // nightly, removes the resource identifier and moves its furthest page back to the run
        // recover page.
        if (type == RecoverWizardTypes.COPY) {
          GtAttr attr = this.defaultValues.getAttr("name");

          if (attr != null) {
            val = GtAttr.firstValue(attr);
            val.setStringValue(I18N.JI18N(101189, "Copy of ") + val.getStringValue());
          }

          // Remove the resid so that a copy is created.
          attr = this.defaultValues.getAttr("resource identifier");
          this.defaultValues.remove(attr);

          // For Copy, reset the furthest page to the run recover page.
          val = getWizardDataValue("furthest page");
          if (val != null) {
            val.setIntValue(this.page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_TITLE));
          }
        }
      }
    } catch (Exception e) {
      GwtDialog.exceptionDialog(node.getServiceProvider(), e);
    }
  } // end of constructor

  @Override
  public GtObject getWizardMeta() throws Exception {
    GtObject meta = new GtObject();
    // Returns an empty object; the wizard metadata is built elsewhere and buildClientDomain adds
    // the client lists to it.
    return meta;
  }

  @Override
  public String getWizardFeature() throws Exception {
    return "Recover";
  }

  @Override
  public GtObject getWizardInstance(GtObject wizardMeta) throws Exception {
    // Builds the wizard_base instance from defaultValues: clients, options, comment, command and
    // wizard data copies, backup date range and calendar start and stop times.
    GtObject instance = new GtObject();
    GtAttrList al = new GtAttrList();
    String srcClient = null;
    String destClient = null;

    buildClientDomain(wizardMeta);

    if (isCreate()) {
      // For a create with a client name the defaults also gain client, destination, requestor and
      // options, the last two set to the current user.
      if (this.clientName != null) {
        srcClient = this.clientName;
        destClient = srcClient;
        al.addAttr(new GtAttr("client", new GtValue(srcClient)));
        al.addAttr(new GtAttr("destination client", new GtValue(srcClient)));
        this.defaultValues.addAttr(new GtAttr("client", new GtValue(srcClient)));
        this.defaultValues.addAttr(new GtAttr("destination client", new GtValue(destClient)));
        this.defaultValues.addAttr(new GtAttr("recover requestor",
                                              new GtValue(this.node.getServiceProvider().getCurrentUser())));
        this.defaultValues.addAttr(new GtAttr("recover options",
                                              new GtValue(this.node.getServiceProvider().getCurrentUser())));
      }
    } else {
      // For modify and copy, wizard data is required; a recover without it throws before the
      // instance is built.
      if (this.defaultValues.getAttr("client").getValueList() != null) {
        GtValue srcClientVal = this.defaultValues.getAttr("client").getValueList().getFirstValue();
        al.addAttr(new GtAttr("client", srcClientVal));
        srcClient = srcClientVal.getStringValue();
      }
      destClient = getInitDestinationClient(this.defaultValues);
      al.addAttr(new GtAttr("destination client", new GtValue(destClient)));
      al.addAttr(this.defaultValues.getAttr("recover options").makeCopy());
      al.addAttr(this.defaultValues.getAttr("recover requestor").makeCopy());

      GtAttr wizardData = this.defaultValues.getAttr("wizard data");
      if (wizardData == null || wizardData.getValueList() == null) {
        throw new Exception(I18N.JI18N(97960,
            "This recover recource has been configured outside of NMC, so Recover Configuration cannot be used."));
      }
      getVolInformationWizardData(al, this.defaultValues);
    }

    setSrcDectClientsInstance(al, srcClient, destClient);

    al.addAttr(this.defaultValues.getAttr("comment").makeCopy());
    al.addAttr(this.defaultValues.getAttr("application information").makeCopy());
    al.addAttr(this.defaultValues.getAttr("status").makeCopy());
    al.addAttr(this.defaultValues.getAttr("name").makeCopy());
    al.addAttr(this.defaultValues.getAttr("recover command").makeCopy());
    al.addAttr(this.defaultValues.getAttr("recover stdin").makeCopy());
    al.addAttr(this.defaultValues.getAttr("recovery type").makeCopy());
    al.addAttr(this.defaultValues.getAttr("wizard data").makeCopy());

    // A null or unknown source client leaves the date attributes without a value.
    GtValue ssDate = getClientEarliestBackupDate(srcClient);
    if (ssDate == null) {
      al.addAttr(new GtAttr("earliest backup", 10));
    } else {
      al.addAttr(new GtAttr("earliest backup", ssDate));
    }
    ssDate = getClientLatestBackupDate(srcClient);
    if (ssDate == null) {
      al.addAttr(new GtAttr("latest backup", 10));
    } else {
      al.addAttr(new GtAttr("latest backup", ssDate));
    }

    // Start and hard stop dates become calendar attributes only when they have a value and parse;
    // otherwise they are left out.
    GtAttr attr = this.defaultValues.getAttr("start date").makeCopy();
    if (attr.getValueList() != null) {
      GtAttr timeAttr = convertToCalendarTimeAttr("run at", attr);
      if (timeAttr != null) {
        al.addAttr(timeAttr);
      }
    }
    attr = this.defaultValues.getAttr("hard stop date").makeCopy();
    if (attr.getValueList() != null) {
      GtAttr timeAttr = convertToCalendarTimeAttr("hard stop", attr);
      if (timeAttr != null) {
        al.addAttr(timeAttr);
      }
    }

    attr = new GtAttr("wizard_base", 9);
    attr.addValue(new GtValue(al));
    instance.addAttr(attr);
    return instance;
  }

  // Copy the volume information saved in the wizard data
  protected void getVolInformationWizardData(GtAttrList al, GtAttrList defaults) {
    // Copies the saved volume and storage node choices from wizard_base in wizard data, each only
    // when present.
    GtAttr wizardData = this.defaultValues.getAttr("wizard data");
    GtValue val = wizardData.getValueList().getFirstValue().getAttrListValue().getSingleValueForAttr("wizard_base");
    if (val == null) {
      return;
    }
    if (val.getAttrListValue().findAttr("required volumes") != null) {
      al.add(val.getAttrListValue().findAttr("required volumes").makeCopy());
    }
    if (val.getAttrListValue().findAttr("alternate volumes") != null) {
      al.add(val.getAttrListValue().findAttr("alternate volumes").makeCopy());
    }
    if (val.getAttrListValue().findAttr("fetch vol info radio") != null) {
      al.add(val.getAttrListValue().findAttr("fetch vol info radio").makeCopy());
    }
    if (val.getAttrListValue().findAttr("pick clones radio") != null) {
      al.add(val.getAttrListValue().findAttr("pick clones radio").makeCopy());
    }
    if (val.getAttrListValue().findAttr("alternate pool") != null) {
      al.add(val.getAttrListValue().findAttr("alternate pool"));
    }
    if (val.getAttrListValue().findAttr("storage_node") != null) {
      al.add(val.getAttrListValue().findAttr("storage_node").makeCopy());
    }
  }

  public String getInitDestinationClient(GtAttrList defaults) {
    String destClient = null;
    // For a create the stored destination client is always used.
    if (defaults != null && defaults.getSingleValueForAttr("destination client") != null) {
      destClient = defaults.getSingleValueForAttr("destination client").getStringValue();
    }
    // NDMP and NAS recovers keep the destination client in the wizard data
    if (!isCreate() && (isNDMPClient() || isNASClient())) {
      GtAttr wizardData = defaults.getAttr("wizard data");
      if (wizardData != null) {
        String dest = NetWorkerUtil.getDestinationClientFromWizardData(wizardData);
        if (dest != null) {
          destClient = dest;
        }
      }
    }
    return destClient;
  }

  // Converts the time string of attr into a calendar attribute named newAttrName
  private GtAttr convertToCalendarTimeAttr(String newAttrName, GtAttr attr) {
    // Wraps the parsed time as begin date inside a nested attribute named newAttrName; unparseable
    // input or any exception gives null.
    GtAttr newAttr = null;
    if (newAttrName == null || attr == null) {
      return null;
    }
    try {
      GtValue val = attr.getValueList().getFirstValue();
      GtValue timeValue = GtAttrDisplay.getConvertedStringToTimeValue(val);
      if (timeValue != null) {
        GtAttr dateAttr = new GtAttr("begin date", timeValue);
        GtValueList vl = new GtValueList();
        vl.add(new GtValue(dateAttr));
        newAttr = new GtAttr(newAttrName, 9);
        newAttr.addValueList(vl);
      }
      return newAttr;
    } catch (Exception e) {
      return null;
    }
  }

  protected String getRecoverName() {
    // Modify uses the stored name, since the dialog keeps it read-only; otherwise the panel value
    // is trimmed.
    if (isModify()) {
      String name = this.defaultValues.getValueListForAttr("name").getFirstValue().getStringValue();
      return name;
    }
    GtValue val = RemoteAgentWizard.getValueForAttr(this.wizard, "wizard_base.name", "name");
    return (val == null) ? null : val.getStringValue().trim();
  }

  protected String getRecoverComment() {
    GtValue val = RemoteAgentWizard.getValueForAttr(this.wizard, "wizard_base.comment", "comment");
    return (val == null) ? null : val.getStringValue().trim();
  }

  public RemoteAgentRecoverApi getRemoteAgent() { return remoteAgent; }

  public void processReviewPage() {
    // The create action is queued before the base class processes the review page.
    this.actionFactory.addWizardAction(getCreateRecoverActionClass());
    super.processReviewPage();
  }

  public void setDefaultPageMap() {
    // Builds a linear map over the common pages, e.g. four pages give 1, 2, 3, -1. The wizard
    // receives a copy, so later edits to pageMap do not reach it.
    int totalCommonPages = this.page.getSize();
    pageMap = new int[totalCommonPages];
    for(int i = 0; i < totalCommonPages - 1; i++) {
      pageMap[i] = i + 1;
    }
    pageMap[totalCommonPages - 1] = -1;

    // set the default page map
    wizard.setNewPageMap(pageMap.clone(), 0);
  }

  public int getNumberOfCommonPages() { return this.page.getSize(); }

  public int getPageAfterPlugin() { return pageAfterPlugin; }

  public int getPluginPageIdx() { return this.pluginPageIdx; }

  public int getPageBeforePluginIdx() { return this.pageBeforePlugin; }

  public void setPluginPageIdx(int idx) { this.pluginPageIdx = idx; }

  public void setPageBeforePluginIdx(int idx) { pageBeforePlugin = idx; }

  public void setPageAfterPluginIdx(int idx) { this.pageAfterPlugin = idx; }

  public int getRecoverActionPriority() { return RECOVER_ACTION_PRIORITY; }

  public void updateWizardPageMap(int [] newPageMap) {
    // Chooses the common map by whether the agent needs the volume page; its terminal entry is
    // where the plugin returns.
    if (getRemoteAgent().showRequiredVolumesPage()) {
      pageAfterPlugin = this.page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_GET_VOLUME_INFO_TITLE);
      pageMap = pageMapDefault;
    } else {
      pageMap = pageMapSkipVolPage;
      pageAfterPlugin = this.page.getPageIndex(NetWorkerConstants.GTA_NWRECWIZ_PAGE_RUN_RECOVER_TITLE);
    }

    // find the start page of the plug-in page map
    int startPage = GwtWizard.getStartPageNumInPageMap(newPageMap);

    // Construct the new total pageMap;
    int [] tmp = new int[this.getNumberOfCommonPages() + newPageMap.length];
    // Common entries keep their values; plugin entries are shifted by the common count except
    // negatives, and a plugin -1 jumps to pageAfterPlugin. Example with four common pages: plugin
    // map 1, 2, -1 becomes 5, 6, then pageAfterPlugin.
    for (int i = 0; i < this.getNumberOfCommonPages(); ++i) {
      tmp[i] = this.pageMap[i];
    }
    for (int i = 0; i < newPageMap.length; ++i) {
      if (newPageMap[i] < 0) {
        tmp[i + this.getNumberOfCommonPages()] = newPageMap[i];
      } else {
        tmp[i + this.getNumberOfCommonPages()] = newPageMap[i] + this.getNumberOfCommonPages();
      }
      if (newPageMap[i] == -1) {
        // reset to the next page after the plugins
        tmp[i + this.getNumberOfCommonPages()] = getPageAfterPlugin();
      }
    }

    // The entry before the plugin is redirected to the plugin's start page, linking the common
    // flow into the plugin block.
    this.setPluginPageIdx(this.getNumberOfCommonPages() + startPage);

    tmp[this.getPageBeforePluginIdx()] = this.getPluginPageIdx();
    this.pageMap = tmp;

    this.wizard.setNewPageMap(this.pageMap, -3);
  }

  public boolean showHideCheckResultsPage(boolean show) {
    // we assume checkResultsPage is the last page.
    int [] newPageMap = new int[pageMap.length];
    // Works on a copy and installs it only when something changed, leaving the wizard untouched
    // otherwise; the next button name is set in both cases.
    System.arraycopy(pageMap, 0, newPageMap, 0, newPageMap.length);

    boolean changed = false;
    if (show) {
      // show checkResultsPage, change Next button to "Run Recover"
      wizard.setNextButtonName(NetWorkerConstants.GTV_RUN_RECOVER_BUTTON);
      // Showing links review to check results and ends the wizard there; hiding ends at review and
      // marks check results as left out.
      if (newPageMap[this.reviewPageIdx] != this.checkResultsPageIdx) {
        newPageMap[this.reviewPageIdx] = this.checkResultsPageIdx;
        newPageMap[this.checkResultsPageIdx] = -1;
        this.wizard.setFinishPage(this.checkResultsPageIdx);
        this.wizard.setFinishButtonName(GwtWizard.FINISH_BUTTON);

        changed = true;
      }
    } else {
      // hide checkResultsPage, change Next button to "Schedule Recover"
      wizard.setNextButtonName(NetWorkerConstants.GTV_SCHEDULE_RECOVER_BUTTON);
      if (newPageMap[this.reviewPageIdx] != -1) {
        newPageMap[this.reviewPageIdx] = -1;
        newPageMap[this.checkResultsPageIdx] = -2;
        this.wizard.setFinishPage(this.reviewPageIdx);
        this.wizard.setFinishButtonName(NetWorkerConstants.GTV_SCHEDULE_RECOVER_BUTTON);

        changed = true;
      }
    }

    if (changed) {
      this.pageMap = newPageMap;
      this.wizard.setNewPageMap(this.pageMap, -3);
    }
    return changed;
  }

  protected boolean preProcessNextPage(GtActionEvent e) {
    // user may click page name or next, so need to call the preProcessPage() function.
    if (this.wizard.getNextPage() < this.getNumberOfCommonPages()) {
      // Plugin pages, at or beyond the common count, are handled by the plugin and pass here.
      return commonPages[this.wizard.getNextPage()].preProcessPage(e);
    } else {
      return true;
    }
  }

  protected boolean preProcessPreviousPage(GtActionEvent e) {
    if (this.wizard.getPreviousPage() < this.getNumberOfCommonPages()) {
      return commonPages[this.wizard.getPreviousPage()].preProcessPage(e);
    } else {
      return true;
    }
  }

  protected boolean postProcessCurrentPage(GtActionEvent e) {
    if (this.wizard.getCurrentPage() < this.getNumberOfCommonPages()) {
      return commonPages[this.wizard.getCurrentPage()].postProcessPage(e);
    } else {
      return true;
    }
  }

  protected boolean processCurrentPage(GtActionEvent e) {
    if (this.wizard.getCurrentPage() < this.getNumberOfCommonPages()) {
      return commonPages[this.wizard.getCurrentPage()].processPage(e);
    } else {
      return true;
    }
  }

  protected boolean preProcessSidebarClickedPage(GtActionEvent e) {
    // Sidebar events carry the page title; clicks on plugin pages are not preprocessed here.
    int pageIdx = this.page.getPageIndex((String)e.getData());
    if (0 <= pageIdx) {
      return commonPages[pageIdx].preProcessPage(e);
    } else {
      return true;
    }
  }

  protected boolean isPluginWizardFetched() {
    // pageMap grows past the common count only after updateWizardPageMap appends plugin entries,
    // and unloadPlugin shrinks it back.
    return (this.pageMap.length > this.getNumberOfCommonPages());
  }

  public void clearSidebarHyperLinks() {
    this.wizard.clearSidebar();
  }
}
