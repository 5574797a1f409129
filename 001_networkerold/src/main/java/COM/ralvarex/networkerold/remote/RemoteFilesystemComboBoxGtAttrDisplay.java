/*
 * Wraps a combo box with a remote filesystem tree browser. When the browse button is pressed it
 * sends a "browse_is_supported" event with an empty map, and reads back the support flag, the
 * message and the client name. These are the keys RemoteFilesystemCallback fills. The stored
 * client name and tree metadata then feed the dialog built by the superclass.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.gtpanel.components.BrowseComboBoxGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.BrowseEditableListGtAttrDisplay;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * RemoteFilesystemComboBoxGtAttrDisplay is an implementation of BrowseComboBoxGtAttrDisplay
 * that overrides its abstract methods to provide an implementation of combo box
 * GtAttrDisplay with a filesystem tree browser.
 * 
 * @see BrowseComboBoxGtAttrDisplay
 */
public class RemoteFilesystemComboBoxGtAttrDisplay extends BrowseComboBoxGtAttrDisplay 
{
	
	protected String 				clientName;
	
	protected GtAttrList 			treeInfoList;
	
	// default value to change if the user browses to "All" 
	private String 					allSelected = "All";
	
	/**
	 * Builds the selected paths in the GtAttr data structure.
	 */
	public void buildValue(GtAttrList typeInfoList)
		throws IllegalStateException
	{
		super.buildValue(typeInfoList);
		
		// A missing "All" attribute keeps the default "All". An attribute with no values sets it
		// to the empty string.
		GtAttr attr = typeInfoList.getAttr("All");
		if (attr != null) {
			if (attr.getValueList() == null || attr.getValueList().size() == 0) {
				allSelected = "";	
			} else {
				allSelected = attr.getValueList().valueAt(0).getStringValue();
			}
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Only the browse button runs the support check. Other commands go straight to the
		// superclass.
		if (e.getActionCommand() != null && e.getActionCommand().equals(buttonText)) {
			Map map = new HashMap();
			processGtActionEvent(this, "browse_is_supported", map);
			Boolean isSup = (Boolean) map.get("browse_is_supported");
			String notSupMsg = (String) map.get("browse_not_supported_msg");
			String client = (String) map.get("client");
			// A null flag, for example when no handler filled the map, counts as unsupported.
			if (isSup != null && isSup) {
				isBrowseSupported = true;
			} else {
				isBrowseSupported = false;
			}
			if (notSupMsg != null) {
				browseNotSupportedMsg = notSupMsg;
			}
			clientName = client;
			// A missing client forces browsing off even if the flag came back TRUE.
			if (client == null) {
				isBrowseSupported = false;
			}
		}
		
		// This runs after the flags are set, so the superclass sees the updated support state.
		super.actionPerformed(e);
	}
	
	protected GtObject getDialogInstance()
	{
		// clientName holds whatever the last browse click stored, so it is null before any click.
		return RemoteFilesystemUtil.getTreeInstance(clientName, getBrowserType(), getAttr());
	}
	
	protected GtObject getDialogMeta()
	{
		return RemoteFilesystemUtil.getTreeDialogMeta(treeInfoList, getBrowserType());
	}
	
	protected void updateDialogMeta(GtAttrList typeInfoList)
	{
		// getDialogMeta reads treeInfoList, so this must run first.
		treeInfoList = RemoteFilesystemUtil.getTreeMeta(typeInfoList);
	}
	
	protected BrowseEditableListGtAttrDisplay.BrowseCallback getBrowseCallback()
	{
		return new RemoteBrowseComboBoxCallback(this);
	}
	
	protected String getBrowserType()
	{
		return "file_browser";
	}
	
	class RemoteBrowseComboBoxCallback extends BrowseComboBoxCallback 
	{
		
		public RemoteBrowseComboBoxCallback(BrowseComboBoxGtAttrDisplay attrDisplay)
		{
			super(attrDisplay);
		}
	
		protected String getAllSelected() {
			return allSelected;
		}
		
		protected String getValue()
		{
			GtAttr attr = getPanel().getAttr(RemoteFilesystemComboBoxGtAttrDisplay.this.getBrowserType());
			// With no paths selected this falls back to allSelected, which is "All" by default.
			String val = RemoteFilesystemUtil.getPaths(attr);
			if (val == null) {
				val = getAllSelected();
			}
			return val;
		}
	}

}
