package COM.ralvarex.networkerold;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;

/**
* NetWorker System Preferences dialog.
*/
public class NetWorkerSystemPrefsAction extends BasicAction
{
	// constants for System Preferences dialog
	private static final String GTA_PREF_POLLING_INTERVAL = "polling_interval";

	public NetWorkerSystemPrefsAction( )
	{
	}

	public NetWorkerSystemPrefsAction( String name, String iconRootName )
	{
		super( name, iconRootName );
	}

	public NetWorkerSystemPrefsAction( String name, String iconRootName, NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation )
	{
		super( name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation );
	}

	/**
	 * If the meta or instance data cannot be built, an error dialog is shown and no preferences
	 * dialog opens.
	 */
	public void performAction(ActionEvent e)
	{
		GtObject metaInfo = null;
		GtObject instanceData = null;

		try
		{
			metaInfo = getDialogMetaInfo();
			instanceData = getDialogInstanceData();
		}
		catch (Exception ex)
		{
			GwtDialog.exceptionDialog( getSelection( ).getServiceProvider( ), ex );
			return;
		}

		GwtDialog dialog = new GwtDialog(getSelection().getServiceProvider(),
				Rebrand.convert(I18N.JI18N(17252,"NetWorker System Preferences")),  // Dialog title
				true,               // Display help callback
				null,               // helpID
				GwtDialog.okrstcanButtons,          // set of buttons to display
				GwtDialog.okrstcanCloseButtons,     // closed set of buttons to display (closes dialog)
				GwtDialog.okrstcanModifiedButtons,  // modifed set of buttons to enable when page modified
				GwtDialog.OK_BUTTON,  // default button
				null,               // Wizard display interface (null -- we don't support wizard for this)
				metaInfo,           // GtObject meta information for pages
				instanceData);      // GtObject containing the instance data for meta information
		dialog.show();

		String result = dialog.getResult();

		// Only OK reads the dialog's object. Reset and Cancel leave nothing to collect.
		if (result.equals(GwtDialog.OK_BUTTON)) {
			dialog.getObject(null);
		}
	}

	private GtObject getDialogInstanceData( )
	{
		GtObject instanceData = new GtObject( );
		// the dialog starts with no instance data
		return instanceData;
	}

	private GtObject getDialogMetaInfo() throws Exception
	{
		GtObject metaInfo = null;
		GtObject query = new GtObject();
		GtObjectList res = null;

		// get meta from OTD
		query.addAttr(new GtAttr("object_type", new GtValue("otd")));
		query.addAttr(new GtAttr("name", new GtValue("networker_system_prefs")));
		// The dialog layout comes from the OTD stored under "networker_system_prefs". Only the
		// first returned object is used.
		res = getServiceProvider().sendMessage("psm/fetch",query,"otd");

		// A null or empty reply throws. performAction catches this and reports it in the exception
		// dialog.
		if ( res == null || res.size() <= 0 )
		{
			// we can't continue without meta information for this dialog
			throw new IllegalStateException();
		}
		else
		{
			metaInfo = (GtObject)res.objectAt(0);
		}

		return metaInfo;
	}
}
