package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.gtpanel.components.BrowseEditableListGtAttrDisplay;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

/*
 * Class for an EditableList Browse field that will fetch
 * a remote filesystem tree.
 */

public class RemoteFilesystemEditableListGtAttrDisplay
	extends BrowseEditableListGtAttrDisplay
{

	// client name from which the remote filesystem tree is to be fetched.
	protected String clientName;
	// meta info of tree filesystem
	protected GtAttrList treeInfoList;
	
	//what the value of the "All" button is
	private String allSelected = "All";
	
	public RemoteFilesystemEditableListGtAttrDisplay() {
		super();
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
	
	// user pressed Browse button
	public void actionPerformed(ActionEvent e){
		if (e.getActionCommand() != null &&
			e.getActionCommand().equals(buttonText)){

			//Ask parent screen whether remote browse is supported
			Map map = new HashMap();
			// The parent fills the map in place; the keys read below are absent if it does not
			// handle the request.
			processGtActionEvent(this, "browse_is_supported", map);
			Boolean isSup = (Boolean)map.get("browse_is_supported");
			String notSupMsg = (String)map.get("browse_not_supported_msg");
			String client = (String)map.get("client");

			// A missing or non-Boolean-true answer counts as unsupported.
			if (isSup != null && isSup.booleanValue())
				isBrowseSupported = true;
			else
				isBrowseSupported = false;

			// Only a supplied message replaces the current one, so an earlier message survives a
			// reply without one.
			if (notSupMsg != null)
				browseNotSupportedMsg = notSupMsg;

			clientName = client;

			// If client is null, handle like remote browse not supported
			if(client == null)
				isBrowseSupported = false;

			// Runs after all support flags are set, so subclasses can override the decision with
			// the same map.
			checkSupported(map);
		}
		// Runs for every action, after the browse flags are refreshed for the Browse button.
		super.actionPerformed(e);
	}

	// no-op hook for subclasses
	protected void checkSupported(Map map){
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
								getBrowserType());
	}

	// called based on the type of dialog, and the information map
	// passed back to determine the captured tree level information
	protected void updateDialogMeta(GtAttrList typeInfoList){
		treeInfoList = RemoteFilesystemUtil.getTreeMeta(typeInfoList);
	}

	// return the specialized callback for remote browse
	// of filesystem
	protected BrowseCallback getBrowseCallback(){
		return new RemoteBrowseEditableListCallback(this);
	}

	protected String getBrowserType(){
		return "file_browser";
	}
	
	protected void updateTreeInstance(Object obj) {	
		// Anything other than a GtAttr, including null, is ignored.
		if (!(obj instanceof GtAttr))
			return;
		else {
			GtAttr attr = (GtAttr) obj;
						
			if (attr != null) {
				// Only an attribute named like the browser type replaces the tree in the dialog
				// panel.
				if(attr.getName().equals(getBrowserType())){
					dialog.getPanel().setAttr(getBrowserType(), attr);
					return ;
				}
			} 
			return;
		}
	}

	// specialized callback for remote browse of filesystem
	class RemoteBrowseEditableListCallback
		extends BrowseEditableListCallback
	{
		public RemoteBrowseEditableListCallback(BrowseEditableListGtAttrDisplay attrDisplay) {
			super(attrDisplay);
		}

		protected String getAllSelected(){
			return allSelected;
		}
		
		/**
		 * No selected paths falls back to the "All" value; otherwise the parent may rewrite the
		 * paths against mount points, and a null reply keeps them.
		 */
		protected String getValue(){
			GtAttr attr = getPanel().getAttr(getBrowserType());
			String val = RemoteFilesystemUtil.getPaths(attr);
			if(val == null){
				val = getAllSelected();
			}else {
				Object res = processGtActionEvent(attrDisplay, "check_mount_points", val);
				if (res != null){
					String newVal = (String)res;
					return newVal;
				}
					
			}
			return val;
		}
	}
}
