/*
 * Lists the backup volumes of one server and media family in a table and wires the per-volume task
 * actions to the row selection. getDetailsInstanceObject fetches volumes through getVolumes,
 * reshapes each row in convertVolumeName and turns the list into the table object shown by
 * displayObject. Selection changes reach TableSelectionGtAction, which records isSelected and
 * calls enableRelevantDetailsActions so that detailsActionsToEnable can choose the enabled set by
 * server version. The nested action classes read the chosen row back through the
 * get...FromSelVolume helpers, which take the first selected row of "table_display". The delete
 * action first checks whether the volume, or its ".RO" twin, is mounted on any device.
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
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.QueryJobHistoryAction;
import COM.ralvarex.networkerold.VolumeChgModeAction;
import COM.ralvarex.networkerold.VolumeOperations;
import COM.ralvarex.networkerold.VolumeRecycAction;
import COM.ralvarex.networkerold.VolumeRemoveAction;
import COM.ralvarex.networkerold.VolumeSetFlagAction;
import COM.ralvarex.networkerold.VolumeSetLocAction;
import COM.ralvarex.networkerold.VolumeShowSaveSetsAction;
import COM.ralvarex.networkerold.devices.DevicesNWDeviceFolder;
import COM.ralvarex.networkerold.devices.DevicesNWNavigationNode;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.KeyStroke;

public class MediaNWVolumeNode extends NavigationNode implements VolumeOperations {
   
    /**
     * Server queried for volumes; also part of the table title and used by the delete action to
     * look up that server's devices.
     */
    private String serverName;
	/**
	 * Media family sent in the volume query; the value "disk" also pulls in "cloud" volumes and
	 * selects the disk metadata.
	 */
	private String mediaFamily;
	/**
	 * One icon name serves both the open and the closed state.
	 */
	private String iconName;
    /**
     * Set by TableSelectionGtAction on each selection change and read by detailsActionsToEnable.
     */
    boolean isSelected = false;
    /**
     * Holds the single TableSelectionGtAction built in the full constructor and returned by
     * getDetailsGtActions.
     */
    BasicGtAction[] gtActions;
    
    //    NSR VOLUME DELETE ALERT
    public static final String DELETION_NOTE_INTRO_SAME = I18N.JI18N(83440, "Before deleting the selected volume, please unmount it.");
    public static final String DELETION_NOTE_INTRO_DIFF = I18N.JI18N(83441, "Before deleting the selected item, please unmount the following volume:");
    public static final String DELETION_NOTE_INTRO_TWO  = I18N.JI18N(83442, "Before deleting the selected item, please unmount the following volumes:");
    public static final String DELETION_NOTE_RO_VOLUMES = I18N.JI18N(83443, "\n\nNOTE: To display read-only (RO) volumes, select View->Display Read Only Devices and Volumes from the main menu.");
    
    /**
     * Leaves every field unset, gtActions included, so getDetailsGtActions returns null on an
     * instance built this way.
     */
    public MediaNWVolumeNode() {

    }
    
    public MediaNWVolumeNode(String menu, 
                              RootNavigationNode rootNode,
                              ServiceProvider sp,
                              String serverName,
                              String mediaFamily,
							  String iconName) {
        super(menu, rootNode, sp);
        this.serverName = serverName;
        this.mediaFamily = mediaFamily;
	    this.iconName = iconName;
	    
	    gtActions = new BasicGtAction[1];
	    gtActions[0] = new TableSelectionGtAction();
    }
    
    public void displayObject() {
        // Does nothing until a panel exists; otherwise it shows the freshly fetched volume object
        // under the "table_display" component, passing "volume_id" as the key attribute.
        if(getPanel() != null)
            super.displayObject(getDetailsInstanceObject(), "table_display", "volume_id");
        	
    }
    
    public Class getDefaultDetailsActionClass() {
        return MediaNWVolShowSaveSetsAction.class;        
    }
    
    /**
     * The column chooser is the only node action; tableSignedOn later gives it the table to work
     * on.
     */
    public Class[] getNodeActionClasses() {
        Class[] classes = new Class[1];
        classes[0] = TableGtAttrDisplay.ChooseColumnsAction.class;
        return classes;
    }
    
    
    /**
     * Copies the inherited subtask classes and, before NW 8.0, appends the read-only display
     * toggle. Example: two inherited classes on an older server give three entries, the last being
     * DisplayROModeAction. With no inherited classes on NW 8.0, the one-slot array stays empty and
     * null is returned instead.
     */
    public Class[] getSubtaskActionClasses() {
        Class[] cltmp = super.getSubtaskActionClasses();
		Class[] classes = new Class[1];
		if(cltmp != null) {
		    if(!NetWorkerUtil.isNW80(getServiceProvider())) {
		        classes = new Class[cltmp.length + 1];
		    }
		    else {
		        classes = new Class[cltmp.length]; 
		    }
		    for(int i=0; i<cltmp.length; i++) {
		        classes[i] = cltmp[i];
		    }
		}
		if(!NetWorkerUtil.isNW80(getServiceProvider())) {
		    classes[ classes.length-1] = DevicesNWDeviceFolder.DisplayROModeAction.class;
		}
		if(classes.length == 1 && classes[0] == null) {
		    classes = null;
		}
		return classes;
	}
	
    /**
     * Registers all nine detail actions; detailsActionsToEnable later picks the subset that is
     * active.
     */
    public Class[] getDetailsActionClasses() {
        Class[] classes = new Class[9];
        classes[0] = MediaNWVolShowSaveSetsAction.class;
        classes[1] = MediaNWVolChgModeAction.class;
        classes[2] = MediaNWVolSetLocAction.class;
        classes[3] = MediaNWVolRecycAction.class;
        classes[4] = MediaNWVolRemoveAction.class;
        classes[5] = MediaNWVolCloneAction.class;
        classes[6] = MediaNWQueryManCloneJobHistoryAction.class;
        classes[7] = MediaNWVolSetFlagAction.class;
        classes[8] = NavigationNode.NodeRefreshAction.class;
        
        return classes;
        
    }
    
    public BasicGtAction[] getDetailsGtActions() {
	    return gtActions;
	}
	
    /**
     * NW 7.4.2 is tested before Keystone, so a server matching both takes the eight-action branch.
     * With a row selected, 7.4.2 enables eight actions, Keystone seven (no scan flag) and other
     * servers six (no clone or clone history). With nothing selected, 7.4.2 and Keystone still
     * enable the clone job history query, and other servers enable none of these.
     */
    public BasicAction[] detailsActionsToEnable() {
        BasicAction[] actions = null;
        boolean isKeystone = NetWorkerUtil.isKeystone(getServiceProvider());
        boolean isNW742 = NetWorkerUtil.isNW742(getServiceProvider());
        BasicAction[] addactions = null;
        int counts = 0;
        if(isNW742) {
            if(isSelected == true) {
                actions = new BasicAction[8];
                actions[0] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolShowSaveSetsAction.class);
                actions[1] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolChgModeAction.class);
                actions[2] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolSetLocAction.class);
                actions[3] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolRecycAction.class);
                actions[4] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolRemoveAction.class);
                actions[5] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolCloneAction.class);
                actions[6] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWQueryManCloneJobHistoryAction.class);
                actions[7] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolSetFlagAction.class);
            } else {
                actions = new BasicAction[1];
                actions[0] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWQueryManCloneJobHistoryAction.class);
            }
        } else if(isKeystone) {
            if(isSelected == true) {
                   
                actions = new BasicAction[7];
                actions[0] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolShowSaveSetsAction.class);
                actions[1] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolChgModeAction.class);
                actions[2] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolSetLocAction.class);
                actions[3] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolRecycAction.class);
                actions[4] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolRemoveAction.class);
                actions[5] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolCloneAction.class);
                actions[6] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWQueryManCloneJobHistoryAction.class);
            } else {
                actions = new BasicAction[1];
                actions[0] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWQueryManCloneJobHistoryAction.class);
                
            }
        } else {
            if(isSelected) {
                actions = new BasicAction[6];
                actions[0] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolShowSaveSetsAction.class);
                actions[1] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolChgModeAction.class);
                actions[2] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolSetLocAction.class);
                actions[3] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolRecycAction.class);
                actions[4] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolRemoveAction.class);
                actions[5] = getRootNode().getDetailsActionForNode(this.getClass(),MediaNWVolSetFlagAction.class);
            } else {
                actions = null;
            }
        }
        // The refresh action is appended in every case. Example: another server with no selection
        // gives counts 0, so the result has one slot holding only NodeRefreshAction.
        if(actions != null) {
            counts = actions.length;
        }
        addactions = new BasicAction[counts+1];
		if(counts > 0){
			System.arraycopy(actions,0,addactions,0,counts);
	    }
		addactions[counts] = getRootNode().getDetailsActionForNode(this.getClass(),NodeRefreshAction.class);
		return addactions;
    }

	public String getServerName() {
		return serverName;
	}

	public String getPreferencesKey() {
		// Appending the node name gives each volume node its own preferences entry beneath the
		// inherited key.
		return super.getPreferencesKey() + "/" + getNodeName();
	}
	
	/**
	 * Hands the signed-on table to the column-chooser instance the root node keeps for this node
	 * class, so the chooser acts on this table.
	 */
	public void tableSignedOn(TableGtAttrDisplay table) {
	    ((TableGtAttrDisplay.ChooseColumnsAction)getRootNode().getNodeActionForNode(this.getClass(),
	        TableGtAttrDisplay.ChooseColumnsAction.class)).setTable(table);
	}

    /**
     * Loads the disk or the tape table metadata by media family, then sets the table title to the
     * rebranded type name, the server and this node's text.
     */
    public GtObject getDetailsMetaInfo() throws Exception {
        GtObject meta = Util.getGuiMetaObject(MediaNWVolumeNode.class, "/oily/nwadmin/meta", 
            mediaFamily.equals("disk")?"nw_media_disk_volumes":"nw_madia_tape_volumes");
            
        String title = Rebrand.convert(NetWorkerConstants.GTV_NSRTYPE_NSR) + " " + serverName + " - " + getText();
	    Util.patchTableTitle(meta, "table_display", title);
        
        return meta;
    }
    
    /**
     * objectCount is reset first, so a failed or empty fetch leaves the title count at 0 and
     * returns null. Example: two disk volumes plus one cloud volume give three rows before RO
     * filtering. When the disk list is empty or null, the cloud list replaces it; otherwise the
     * cloud rows are appended to it.
     */
    public GtObject getDetailsInstanceObject() {
        GtObject instanceData = null;
        objectCount = 0;
        GtObjectList res = getVolumes(this, serverName, mediaFamily, null);
		if( mediaFamily.equals("disk") ){
			GtObjectList resCloud = getVolumes(this, serverName, "cloud", null);
			if( res == null || res.size() == 0 )
				res = resCloud;
			else if( resCloud != null && resCloud.size() > 0 )
				res.addAll(resCloud);
		}	
		if( res != null && res.size() > 0 ) {                
		    // The count is taken after the conversion because hidden ".RO" rows are removed from
		    // the list there.
		    res = convertVolumeName(NetWorkerUtil.isNW80(getServiceProvider()), res);
	            objectCount = res.size();
	            instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
		}
        return instanceData;    
    }
    
    /**
     * Sends one "networker/get_volumes" request with the server name, media family and, when
     * given, media type. Any exception is shown in a dialog and null is returned, so callers must
     * handle null.
     */
    static public GtObjectList getVolumes(NavigationNode node, String serverName, String mediaFamily, String mediaType) {                
        GtObjectList volumes = null;
		try {
            GtObject query = new GtObject();
			query.addAttr(new GtAttr("server_name", 
            				new GtValue(serverName)));
			query.addAttr(new GtAttr("media family", 
            				new GtValue(mediaFamily)));
			if ( mediaType != null )
                query.addAttr(new GtAttr("media type", new GtValue(mediaType)));
            volumes = (GtObjectList)node.getServiceProvider().sendMessage(
                    "networker/get_volumes", query, "networker/get_volumes");                
            
		} catch(Exception e) {
		    GwtDialog.exceptionDialog(node.getServiceProvider(), e);
		}
		
		return volumes;
    }
   
   /**
    * Edits the rows in place and returns the same list. It walks from the end so that removing
    * index i does not shift rows still to be visited.
    */
   static public GtObjectList convertVolumeName(boolean is80, GtObjectList objlist) {
       for(int i= objlist.size()-1; i>=0; i--) {
		  GtObject o = (GtObject) objlist.elementAt(i);
		  GtAttrList vol = o.getAttrList(); 
		  String name = vol.getSingleValueForAttr("name").getStringValue();
		  // Before NW8.0, hide .RO volumes unless they are to be displayed.
		  if((!is80) && (!DevicesNWDeviceFolder.displayRODevices) &&
				  (name.endsWith(".RO"))) {
			  objlist.remove(i);
		  }
		  else {
			  // The read-only mark wins over WORM, so a row gets at most one three-character
			  // suffix, for example "V1" becomes "V1(R)". getVolumeNameFromSelVolume strips that
			  // suffix again.
			  boolean readonly = vol.getSingleValueForAttr("read_only").getBooleanValue();
			  if(readonly) {
				  name += "(R)";
				  vol.getSingleValueForAttr("name").setStringValue(name);
			  }
			  else {
				  boolean worm_vol = vol.getSingleValueForAttr("worm_volume").getBooleanValue();
				  if(worm_vol) {
					  name += "(W)";
					  vol.getSingleValueForAttr("name").setStringValue(name);
				  }
			  }

			  // The integer holds tenths of a percent: 457 becomes 45.7f in the float attribute.
			  // An exception here is only logged, and the row stays in the list.
			  GtValue percentUsedInt = vol.getSingleValueForAttr("percent_used_X10_as_int");
			  try
			  {
				  if(percentUsedInt != null)
					  vol.getSingleValueForAttr("percent_used_as_float").setFloatValue(percentUsedInt.getIntValue()/10.0f);
			  }
			  catch(Exception ex) {
				  Debug.println(ex);
			  }
		  }
       }
       return objlist;
   }
    
    public String getDetailsTitle() {
        // objectCount comes from the last getDetailsInstanceObject call, for example "Volumes
        // (3)".
        return getText() + " (" + objectCount + ")";
    }
    
    public String getClosedIcon() {
	    return iconName;
	}
	
	public String getOpenIcon() {
	    return getClosedIcon();
	}

    /**
     * Disables every registered detail action first, so anything left out of
     * detailsActionsToEnable ends up disabled.
     */
    public void enableRelevantDetailsActions() {
        enableDisableActionList(false, getDetailsActions());
        enableDisableActionList(true, detailsActionsToEnable());
    }

    /**
     * Inner class bound to its node, so it updates that node's isSelected and action state.
     */
    public class TableSelectionGtAction extends DefaultTableGtAction {
	    
	    public TableSelectionGtAction() {
		    super(MediaNWVolumeNode.this);
		}
	    
	    public void gtActionPerformed(GtActionEvent e) {
		    super.gtActionPerformed(e);
		    String cmd = e.getCommand();

			if(cmd.equals("selectionChanged")) {
			    // A null value list means no row is selected; any non-null list counts as
			    // selected, even for several rows.
			    isSelected = ((e.getValueList() != null)?true:false);
			    enableRelevantDetailsActions();
			}
		}
	}
    
    /**
     * This and the following nested actions each reuse a shared volume action and only supply its
     * label constant and its menu, toolbar and context-menu positions.
     */
    public static class MediaNWVolShowSaveSetsAction extends VolumeShowSaveSetsAction {
        public MediaNWVolShowSaveSetsAction() {
            super(NetWorkerConstants.GTV_MENU_MEDIA_TASK_SHOW, 
                  null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 0L, 0L),
                  null,
                  new MenuLocation(0L, 1L));             
        }
        public boolean hasEllipsis() {
            return true;
        }
    }
    
    public static class MediaNWVolChgModeAction extends VolumeChgModeAction {
        public MediaNWVolChgModeAction() {
            super(NetWorkerConstants.GTV_MENU_MEDIA_TASK_MODE, 
                  null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 0L, 1L),
                  null,
                  new MenuLocation(0L, 2L));             
        }
        public boolean hasEllipsis() {
            return true;
        }
    }
    
    public static class MediaNWVolSetFlagAction extends VolumeSetFlagAction {
        public MediaNWVolSetFlagAction() {
            super(NetWorkerConstants.GTV_MENU_MEDIA_TASK_FALG_SCAN, 
                  null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 0L, 2L),
                  null,
                  new MenuLocation(0L, 3L));             
        }
        public boolean hasEllipsis() {
            return true;
        }
    }
    
    public static class MediaNWVolSetLocAction extends VolumeSetLocAction {
        public MediaNWVolSetLocAction() {
            super(NetWorkerConstants.GTV_MENU_MEDIA_TASK_LOC, 
                  null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 0L, 3L),
                  null,
                  new MenuLocation(0L, 4L));         
        }
        public boolean hasEllipsis() {
            return true;
        }
    }
    
    public static class MediaNWVolRecycAction extends VolumeRecycAction {
        public MediaNWVolRecycAction() {
            super(NetWorkerConstants.GTV_MENU_MEDIA_TASK_RECYC, 
                  null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 0L, 4L),
                  null,
                  new MenuLocation(0L, 5L));         
        }
    }
    
    /**
     * The delete action also appears in the File menu and the toolbar with a delete icon, and is
     * bound to the Delete key with no modifier.
     */
    public static class MediaNWVolRemoveAction extends VolumeRemoveAction {
        public MediaNWVolRemoveAction() {
            super(GwtMenuConstants.GTV_MENU_FILE_DELETE,
                    "i_tool_delete_18",             
                    new NamedMenuLocation(GwtMenuConstants.GTV_MENU_FILE, 10L, 30L),
                    new ToolBarLocation(10L, 30L),
                    new MenuLocation(0L, 6L));
        }
        
        public KeyStroke getAccelerator() {
            return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        }

        /**
         *  If the volume is mounted, display warnings.
         */
        public void performAction(ActionEvent evt)
             throws BasicAction.UnsupportedSelectionException {
            // Steps run in order: no selection returns quietly, a multi-row selection throws, and
            // a mounted volume shows a dialog and stops before the inherited delete runs.
            MediaNWVolumeNode node = (MediaNWVolumeNode) getSelection();
            if (node == null)
                return;
            // Throw UnsupportedSelectionException if multiple volumes selected.
            node.checkMultiSelect();
            String volume = node.getVolumeNameFromSelVolume();
            // If the selected row has no name attribute, nothing is deleted and no message is
            // shown.
            if (volume != null) {
                try {
                    checkVolumeStatus(node, volume);
                } catch (Exception ex) {
                    GwtDialog.exceptionDialog(getServiceProvider(), ex);
                    return;
                }
                super.performAction(evt);
            }
        }
        
        /*
         * Make sure the selected volume is not mounted on any device.
         */
        public void checkVolumeStatus(MediaNWVolumeNode node, String volume)
            throws Exception {
            String server = node.getServerName();
            // A device node is built just to fetch the server's device list.
            DevicesNWNavigationNode deviceNode = 
                new DevicesNWNavigationNode(server, "NSR device", server, "",
                    null, getServiceProvider());
            GtObjectList devicesAll = deviceNode.getDeviceInfo();            						
            Vector volumeMounted = new Vector();  
            
            // A volume with the specified name, or the same with or
            // without ".RO" attached, may be mounted.
            String volumeRW = null;
            String volumeRO = null;
            // Example: "V1" checks "V1" and "V1.RO"; "V1.RO" checks "V1.RO" and "V1".
            if (volume.endsWith(".RO")) {
                volumeRO = volume;
                volumeRW = volume.substring(0, volume.length()-3);
            } else {
                volumeRW = volume;
                volumeRO = volume + ".RO";
            }
            
            for (GtObject deviceNext : devicesAll) {
                GtAttrList al = deviceNext.getAttrList();
                GtValue val = al.getSingleValueForAttr("volume name");
                if (val != null) {
                    String name = val.getStringValue();
                    if (name != null &&
                            (name.equals(volumeRW) || name.equals(volumeRO))) {
                        if (!volumeMounted.contains(name)) {
                            volumeMounted.add(name);
                        }
                        // At most two names can match, so the scan stops once both are recorded.
                        // Duplicate names are recorded once.
                        if (volumeMounted.size() == 2) {
                            break;
                        }
                    }
               }
            }
            if (volumeMounted.isEmpty()) {
                return;
            }
            // Construct the message to display.
            String message = null;
            // SAME is used only when the one mounted name is the selected name. If the twin alone
            // is mounted, DIFF lists it, and if both are mounted, TWO lists both, each on a new
            // tab-indented line.
            if (volumeMounted.size() == 1 &&
                    ((String)volumeMounted.elementAt(0)).equals(volume)) {
                message = DELETION_NOTE_INTRO_SAME;
            } else {
                message = (volumeMounted.size() == 1) ? DELETION_NOTE_INTRO_DIFF : 
                                            DELETION_NOTE_INTRO_TWO;
                for (Iterator it=volumeMounted.iterator(); it.hasNext();) {
                    String name = (String)it.next();
                    message = message + "\n\t" + name;
                }
                // The read-only note is added under the same condition in which convertVolumeName
                // hides ".RO" rows.
                if (!NetWorkerUtil.isNW80(getServiceProvider()) && 
                        !DevicesNWDeviceFolder.displayRODevices) {
                    message = message + DELETION_NOTE_RO_VOLUMES;
                }
            }
            throw new Exception(message);
        }
    }
    
    public static class MediaNWVolCloneAction extends VolumeCloneAction {
        public MediaNWVolCloneAction() {
            super(null,             
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 1L, 1L),
                  null,
                  new MenuLocation(1L, 1L));
        }
    }
    
    public static class MediaNWQueryManCloneJobHistoryAction extends QueryJobHistoryAction {
        public MediaNWQueryManCloneJobHistoryAction() {
            super( null, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 1L, 2L),
                    null, new MenuLocation(1L, 2L) );
        }        
    }
    
    /**
     * Reads only the first selected row and removes the display suffix. Example: "V1(R)" gives
     * "V1". Returns null when nothing is selected.
     */
    public String getVolumeNameFromSelVolume()
    {
        String volumeName = null;
        boolean read_only = false;
        boolean worm_vol = false;
        
        GtAttr attr = (GtAttr)getPanel().getSelection("table_display");
        if (attr != null)
        {
            // Each helper below reads the first value of the selection's value list, so with
            // several rows selected the first one decides.
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue found = al.getSingleValueForAttr("name");
            if (found != null)
                volumeName = found.getStringValue();
                
            found = al.getSingleValueForAttr("read_only");
            if (found != null)
                read_only = found.getBooleanValue();
                
            found = al.getSingleValueForAttr("worm_volume");
            if (found != null)
                worm_vol = found.getBooleanValue();
                
            // Strip the "(R)" or "(W)" suffix added for display.
            if(read_only || worm_vol)
            {
                volumeName = volumeName.substring(0, volumeName.length() - 3);
            }
        }
        
        return volumeName;
    }
    
    /**
     * Returns the raw opaque bytes of volume_id, or null when there is no selection or no such
     * attribute.
     */
    public byte[] getVolumeIDFromSelVolume()
    {
        byte[] volumeId = null;
        
        GtAttr attr = (GtAttr)getPanel().getSelection("table_display");
        if (attr != null)
        {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue found = al.getSingleValueForAttr("volume_id");
            if (found != null)
                volumeId = found.getOpaqueValue();
        }
        
        return volumeId;
    }
    
    public GtValueList getSelectedVolumes()
    {
        GtValueList vl = null;
        
        GtAttr attr = (GtAttr) getPanel().getSelection("table_display");
        if(attr != null)
        {
            // The caller gets the value list of makeCopy's result, not that of the panel's own
            // selection attribute.
            GtAttr newAttr = attr.makeCopy();
            vl = newAttr.getValueList();
        }
        
        return vl;
    }
    
    /**
     * True only when the mode string ends with "man"; no selection or no mode attribute gives
     * false.
     */
    public boolean getVolumeRecycFromSelVolume()
    {
        boolean recycMan = false;
        
        GtAttr attr = (GtAttr)getPanel().getSelection("table_display");
        if (attr != null)
        {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue found = al.getSingleValueForAttr("mode");
            if (found != null)
            {
                String volumeMode = found.getStringValue();
                if(volumeMode.endsWith("man"))
                    recycMan = true;
                else
                    recycMan = false;
            }
        }
        
        return recycMan;
    }
    
    /**
     * False when nothing is selected or the row has no volume_scan_needed attribute.
     */
    public boolean isVolumeScanNeededFromSelVolume()
    {
        boolean scanNeeded = false;
        
        GtAttr attr = (GtAttr)getPanel().getSelection("table_display");
        if (attr != null)
        {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue found = al.getSingleValueForAttr("volume_scan_needed");
            if (found != null)
                scanNeeded = found.getBooleanValue();
        }
        
        return scanNeeded;
    }
    
    /**
     * Returns the mode string as stored in the row, or null when it is absent or nothing is
     * selected.
     */
    public String getVolumeModeFromSelVolume()
    {
        String volumeMode = null;
        
        GtAttr attr = (GtAttr)getPanel().getSelection("table_display");
        if (attr != null)
        {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue found = al.getSingleValueForAttr("mode");
            if (found != null)
                volumeMode = found.getStringValue();
        }
        
        return volumeMode;
    }
    
    public String getVolumeLocFromSelVolume()
    {
        String location = null;
        
        GtAttr attr = (GtAttr)getPanel().getSelection("table_display");
        if (attr != null)
        {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue found = al.getSingleValueForAttr("location");
            if (found != null)
                location = found.getStringValue();
        }
        
        return location;
    }
    
    /**
     *  Throws UnsupportedSelectionException if multiple selections.
     *  Used by task menu actions.
     */
    public void checkMultiSelect()
        throws BasicAction.UnsupportedSelectionException
    {
        // The selection is cast and used with no null check, so this expects at least an empty
        // selection attribute; a single row or an empty list passes.
        GtValueList selection = ((GtAttr)getPanel().getSelection(
                            "table_display")).getValueList();
        if (selection.size() > 1)
        {
            throw new BasicAction.UnsupportedSelectionException();
        }
    }
}
