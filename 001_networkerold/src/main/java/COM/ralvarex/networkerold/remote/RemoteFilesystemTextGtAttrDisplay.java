package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.BrowseEditableListGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.BrowseTextGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TreeGtAttrDisplay;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.TreePath;

public class RemoteFilesystemTextGtAttrDisplay
	extends BrowseTextGtAttrDisplay
{
	// client name from which the remote filesystem tree is to be fetched.
	protected String clientName;
	// meta info of tree filesystem
	protected GtAttrList treeInfoList;
	// client type name from which the remote filesystem tree is to be
	// fetched.
	protected String filesystem = "unix";
	
	private String allSelected = "All";
	
	public RemoteFilesystemTextGtAttrDisplay() {
	}
	
	public void buildValue(GtAttrList typeInfoList)
	throws IllegalStateException {
		super.buildValue(typeInfoList);
		
		// An "All" entry in the type info overrides the default "All" value; an entry with no
		// values makes it the empty string, otherwise the first value is used.
		GtAttr nativeAttr = typeInfoList.getAttr("All");
		if(nativeAttr != null) {
			if ((nativeAttr.getValueList() == null) ||
				(nativeAttr.getValueList().size() == 0))
				allSelected = "";
			else
				allSelected = nativeAttr.getValueList().valueAt(0).getStringValue();
		}		
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand() != null && e.getActionCommand().equals(buttonText)) {
			// Ask parent screen whether remote browse is supported
			Map map = new HashMap();
			// The parent fills the map in place; the keys read below are absent if it does not
			// handle the request.
			processGtActionEvent(this, "browse_is_supported", map);
			Boolean isSup = (Boolean)map.get("browse_is_supported");
			String notSupMsg = (String) map.get("browse_not_supported_msg");
			String client = (String) map.get("client");
			
			// A missing answer or false counts as unsupported.
			if(isSup != null && isSup.booleanValue() == true)
				isBrowseSupported = true;
			else
				isBrowseSupported = false;

			if (notSupMsg != null)
				browseNotSupportedMsg = notSupMsg;		
			

			// The filesystem type is kept from earlier presses unless the reply carries the key; a
			// present key with a null value sets it to null.
			if (map.containsKey("filesystem type"))
				filesystem = (String)map.get("filesystem type");
				
			clientName = client;
			
			// Without a client name there is nothing to browse, so it is treated as unsupported.
			if(clientName == null)
				isBrowseSupported = false;
		}
		super.actionPerformed(e);		
	}

	// build meta-info of the remote filesystem to 
	// query for a tree instance object
	protected GtObject getDialogInstance(){
		return RemoteFilesystemUtil.getTreeInstance(clientName,
							  getBrowserType(),
							  getAttr());
	}

	// create the meta-info for the remote browse dialog
	// based on captured tree level information
	protected GtObject getDialogMeta(){
		return RemoteFilesystemUtil.getTreeDialogMeta(treeInfoList,
								getBrowserType(),
								isNewFolderAllowed);
	}

	// called based on the type of dialog, and the information map
	// passed back to determine the captured tree level information
	protected void updateDialogMeta(GtAttrList typeInfoList){
		treeInfoList = RemoteFilesystemUtil.getTreeMeta(typeInfoList);
	}

	// return the specialized callback for remote browse
	// of filesystem
	protected BrowseEditableListGtAttrDisplay.BrowseCallback getBrowseCallback(){
		return new RemoteBrowseTextCallback(this);
	}

	protected String getBrowserType(){
		return "file_browser";
	}

	class RemoteBrowseTextCallback extends BrowseTextCallback{
		private TreeGtAttrDisplay tree;

		public RemoteBrowseTextCallback(BrowseTextGtAttrDisplay attrDisplay) {
			super(attrDisplay);
		}
		
		protected String getAllSelected(){
			return allSelected;
		}
		
		/**
		 * The tree is captured when the file browser signs on; a "new folder" event before that
		 * finds tree null.
		 */
		public void gtActionPerformed(GtActionEvent e) {
			if (e.isCommand("info_signed_on")) {
				if(e.isName("file_browser")) {
					tree = (TreeGtAttrDisplay) e.getSource();
				}			
			}else if(e.isName("new folder")) {
				TreePath tp = tree.selectionModel.getSelectionPath();
				// No folder is added without a selection or when the selection path has two or
				// fewer nodes.
				if(!(tp==null || tp.getPathCount()<=2)) {
					// The filesystem type from the last Browse press is passed on for the new
					// folder.
					tree.addNewFolderAtSelection("New_Folder","new folder",filesystem,true);
				}
			}
			else
				super.gtActionPerformed(e);
		}
		
		/**
		 * No selected paths falls back to the "All" value; unlike the list display, no mount point
		 * check is made.
		 */
		protected String getValue(){
	        GtAttr attr = getPanel().getAttr(getBrowserType());
			String val = RemoteFilesystemUtil.getPaths(attr);
			if(val == null){
				val = getAllSelected();
			}
			return val;	
		}
	}
}
