/*
 * Lets a user pick save sets from a remote client's filesystem tree and adds handling for a
 * Windows disaster-recovery (DR) option. checkSupported copies capability flags from a map into
 * boolean fields, which stay false until it runs. getDialogInstance and getDialogMeta read those
 * fields to seed the tree with a win_disaster_recovery value and to show the DR panel. The nested
 * callback keeps the fields in step with dialog events. It reacts to the DR checkbox, filters
 * system volumes when the tree expands, and on OK checks that critical volumes accompany a
 * DISASTER_RECOVERY selection.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.BrowseEditableListGtAttrDisplay;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class RemoteSavesetGtAttrDisplay extends RemoteFilesystemEditableListGtAttrDisplay 
{
	/**
	 * GtPath to the boolean in the dialog meta that decides whether the DR panel is visible.
	 */
	public static final String GTP_REMOTE_SS_DR_SUPPORT = "/display_desc/attribute_display/components/page_browse/components/win_disaster_recovery_panel/visible";
	protected boolean isWindowDR;
	/**
	 * True means DR is switched off; set from the map first, then by the checkbox handler in the
	 * callback.
	 */
	protected boolean hasDROffFlag;
	protected boolean isSteamWhistle;
	protected boolean isNDMPClient;
	
    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Delegates unchanged; all dialog-specific handling lives in the nested callback.
        super.actionPerformed(e);
    }
    
    /**
     * Absent keys count as false, and a value that is not a Boolean would throw
     * ClassCastException. An NDMP client forces isWindowDR and hasDROffFlag false whatever the map
     * says: {windows_dr_supported=true, ndmp client=true} leaves isWindowDR false. Two keys
     * contain spaces and must match exactly.
     */
    protected void checkSupported(Map map)
    {
        Boolean isDRSup = (Boolean) map.get("windows_dr_supported");
        Boolean hasDRFlag = (Boolean) map.get("windows_dr_off_flag");
        Boolean isSteamwhistle = (Boolean) map.get("is steamwhistle");
        Boolean ndmp = (Boolean) map.get("ndmp client");
        isNDMPClient = false;
        if((ndmp != null) && (ndmp.booleanValue()))
        	isNDMPClient = true;
        if(!isNDMPClient && isDRSup != null && isDRSup.booleanValue()) {
        	isWindowDR = true;
        }
        else {
        	isWindowDR = false;
        }
        if(!isNDMPClient && hasDRFlag != null && hasDRFlag.booleanValue() ) {
        	hasDROffFlag = true;
        }
        else {
        	hasDROffFlag = false;
        }
        if (isSteamwhistle != null) {
        	if (isSteamwhistle.booleanValue()) {
        		isSteamWhistle = true;
        	} else {
        		isSteamWhistle = false;
        	}
        } else {
        	isSteamWhistle = false;
        }
    }
    
    /**
     * Returns a saveset tree instance.
     * 
     * @return A filesystem tree.
     */
    protected GtObject getDialogInstance() 
    {
        // The DR attribute is added only for a DR-capable, non-NDMP, non-steamwhistle client, and
        // holds the inverse of hasDROffFlag, so the checkbox starts checked unless the off flag is
        // set.
        GtObject obj = RemoteFilesystemUtil.getTreeInstance(clientName, getBrowserType(), getAttr());
        if (!isNDMPClient && isWindowDR && !isSteamWhistle) {
        	if (hasDROffFlag)
        		obj.addAttr(new GtAttr("win_disaster_recovery", new GtValue(false)));
        	else {
        		obj.addAttr(new GtAttr("win_disaster_recovery", new GtValue(true)));
        	}
        }
        return obj;
    }
    
    /**
     * Returns a saveset tree meta.
     * 
     * @return A filesystem tree meta.
     */
    protected GtObject getDialogMeta() 
    {
        GtObject dialogMeta = Util.getGuiMetaObject(
                RemoteSavesetGtAttrDisplay.class,
                "/oily/nwadmin/meta",
                "client_saveset_dialog");
        if (!isNDMPClient && isWindowDR && !isSteamWhistle) {
        	// If the meta lacks this path, val is null and the panel keeps the visibility the meta
        	// defines.
        	GtValue val = GtPath.newInstance().selectFirstValue(dialogMeta, GTP_REMOTE_SS_DR_SUPPORT);
        	if (val != null) {
        		val.setBooleanValue(true);
        	}
        }
        return dialogMeta;
    }
    
    
    /**
     * Updates the tree meta data from the remote type information.
     * 
     * @param typeInfoList The remote type information for the saveset tree.
     */
    protected void updateDialogMeta(GtAttrList typeInfoList) 
    {
        // Stores into the inherited treeInfoList field rather than changing the dialog meta
        // object.
        this.treeInfoList = RemoteFilesystemUtil.getTreeMeta(typeInfoList);
    }
    
    /**
     * Gets the file browser attribute of the dialog panel.
     * 
     * @param typeInfoList The remote type information for the file tree.
     */
    public GtAttr getTreeSelection(GtAttrList typeInfoList) 
    {
        // typeInfoList is ignored; the answer comes from the dialog's current file_browser
        // attribute.
        return dialog.getPanel().getAttr("file_browser");
    }

	protected BrowseCallback getBrowseCallback()
	{
		return new RemoteBrowseSavesetCallback(this);
	}
	
	/**
	 * Inner class, so it reads and writes the outer display's DR flags and clientName directly.
	 */
	class RemoteBrowseSavesetCallback extends RemoteFilesystemEditableListGtAttrDisplay.RemoteBrowseEditableListCallback 
	{
		public RemoteBrowseSavesetCallback(BrowseEditableListGtAttrDisplay attrDisplay) 
		{
			super(attrDisplay);
		}
		
		public void gtActionPerformed(GtActionEvent e) 
		{
			if (e.getCommand().equals("selectionChanged") 
					&& e.getName().equals("win_disaster_recovery")) {
				// An unchecked box sets the off flag, and a missing value is treated as checked
				// (flag false).
				GtAttr drattr = dialog.getPanel().getAttr("win_disaster_recovery");
				GtValue val = GtPath.newInstance().selectFirstValue(drattr, "win_disaster_recovery");
				if (val != null) {
					if (!val.getBooleanValue()) {
						hasDROffFlag = true;
					} else {
						hasDROffFlag = false;
					}	
				} else {
					hasDROffFlag = false;
				}
				// The current selection is saved so it can be reapplied after the file_browser
				// root is replaced below.
				GtAttr ss = dialog.getPanel().getSelection("file_browser");
				//reset the tree view
				GtAttr attr = dialog.getPanel().getAttr("file_browser");
				// Builds a fresh client root node labelled All, so the tree is rebuilt and later
				// expansions are filtered with the updated flag.
				GtAttrList al = new GtAttrList();
				al.addAttr(new GtAttr("name", new GtValue(clientName)));
				al.addAttr(new GtAttr("object_type", new GtValue("client")));
				al.addAttr(new GtAttr("string_value", new GtValue("All")));
				attr = new GtAttr("file_browser", new GtValue(al));
				dialog.getPanel().setAttr("file_browser", attr);
				
				//restore the tree selection
				dialog.getPanel().setSelection("file_browser", ss);
			} else if (e.getCommand().equals("treeExpanded") 
					&& e.getName().equals("file_browser")) {
				super.gtActionPerformed(e);
				getAttr();
				if (!isNDMPClient && isWindowDR && !isSteamWhistle) {
					if (hasDROffFlag) {
						// With DR off, DISASTER_RECOVERY volumes are hidden; otherwise VSS volumes
						// are hidden.
						hideSystemVolume(e.getData(), "DISASTER_RECOVERY");
					} else {
						hideSystemVolume(e.getData(), "VSS");
					}
				}
			} else if (e.getCommand().equals(GwtDialog.OK_BUTTON) && 
					e.getName().equals(GwtDialog.OK_BUTTON)) {
				// Unlike the other DR checks, this one requires isSteamWhistle to be true.
				if (!isNDMPClient && isWindowDR && isSteamWhistle) {
					GtAttr sel = dialog.getPanel().getSelection("file_browser");
					GtValueList vl = new GtValueList();
					vl.add(new GtValue("DISASTER_RECOVERY:"));
					GtPath gtpath = GtPath.newInstance();
					// Matches only a top-level child named exactly "DISASTER_RECOVERY:", colon
					// included.
					boolean isDRChecked = gtpath.contains(sel, "/file_browser/children/name[@=?]", vl);
					if (isDRChecked) {
						// A null or non-GtAttr result skips the critical-volume check and lets OK
						// go through.
						Object res = processGtActionEvent(attrDisplay, "check_dr_saveset", sel);
						if (res != null && res instanceof GtAttr) {
							HashSet<String> userSelSS =  new HashSet<String>();
							// Only top-level children with no children of their own count as
							// wholly selected volumes; a partly selected volume is not added to
							// userSelSS.
							GtValueList selFolders = ((GtValue) sel.getValueList().
									elementAt(0)).getAttrListValue().getAttr("children").getValueList();
							for (GtValue v : selFolders) {
								GtAttr selSubFolder = v.getAttrListValue().getAttr("children");
								if (selSubFolder == null) {
									String name = v.getAttrListValue().getAttr("name").getValueList().getFirstValue().getStringValue();
									userSelSS.add(name);
								}
							}
							// Filled selection by the call back
							HashSet<String> callbackSelSS = new HashSet<String>();
							GtAttrList al = gtpath.selectAttrs((GtAttr) res, "/file_browser/children/name");
							Iterator it = al.iterator();
							while (it.hasNext()) {
								GtAttr attr = (GtAttr) it.next();
								callbackSelSS.add(attr.getValueList().getFirstValue().getStringValue());
							}
							
							//iterate each selected volume from callback, to check
							//if user selected it. Add the information to hashset
							HashSet<String> needCritVolumes = new HashSet<String>();
							it = callbackSelSS.iterator();
							while (it.hasNext()) {
								String volName = (String) it.next();
								if (!userSelSS.contains(volName))
									needCritVolumes.add(volName);
							}
							
							if (needCritVolumes.size() > 0) {
								Object[] arguments = {needCritVolumes};
								// {0} is filled from the set's string form, listing the missing
								// volumes.
								String str = GstMessageFormat.format(I18N.JI18N(88517,
									"All critical volumes must be selected when the " +
									"DISASTER_RECOVERY save set is selected.\n" +
									"Do you want to select these critical volumes?\n{0}"),
									arguments);
								String result = 
								GwtDialog.questionDialog(provider, str);
								// Either answer cancels the OK event and keeps the dialog open. NO
								// leaves the selection as it is, and YES replaces it with the
								// callback's selection so the user can review it and press OK
								// again.
								if (GwtDialog.NO_BUTTON.equals(result)) {
									e.cancelEvent();
									return;
								} else {
									//apply the critical volumes to be included to user select volumes
									getPanel().setSelection("file_browser", new GtAttr("clear_selection", 
											new GtValue(true)));
									getPanel().setSelection("file_browser", (GtAttr) res);
									e.cancelEvent();
									return;
								}
							}
						}
					}
				}
				// Reached when no DR check applies, no callback result came back, or every
				// critical volume was already selected.
				super.gtActionPerformed(e);
			} else {
				super.gtActionPerformed(e);
			}
		}
		
		
		/**
		 * Acts only when obj is a non-empty Vector whose first element is a GtValueList, and
		 * otherwise leaves it untouched. Element 0 is replaced by a filtered copy that drops an
		 * entry only when its object_type equals "system volume" ignoring case and its upper-cased
		 * name starts with volname. For example, a name "vss:" becomes "VSS:" and is dropped for
		 * "VSS".
		 */
		protected void hideSystemVolume(Object obj, String volname) {
			if (!(obj instanceof Vector))
				return;
			Vector<Object> v = (Vector) obj;
			if (v.size() == 0)
				return;
			if (v.get(0) instanceof GtValueList) {
				GtValueList vl = (GtValueList) v.get(0);
				GtValueList vallist = new GtValueList();
				for (GtValue val : vl) {
					GtValue name = val.getAttrListValue().getSingleValueForAttr("name");
					GtValue type =  val.getAttrListValue().getSingleValueForAttr("object_type");
					if (type != null) {
						if (type.getStringValue().equalsIgnoreCase("system volume")) {
							if (name != null ) {
								if (name.getStringValue().toUpperCase().startsWith(volname)) {
									continue;
								}
							}
						} 
					}
					vallist.add(val);
				}
				v.set(0, vallist);
				return;
			}
		}
		
	}

}
