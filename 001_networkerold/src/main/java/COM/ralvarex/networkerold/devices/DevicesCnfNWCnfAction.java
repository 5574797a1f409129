package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
 * Represents the action of configuring devices; it currently only reports
 * that configuration is not implemented.
 *
 */
public class DevicesCnfNWCnfAction extends BasicAction
{
    /**
     * Constructor.
     *
     * @param name The common name to display for the menu item and/or button.
     * @param iconRootName The generic name for the various image icon sizes.
     * @param menuLocation The specification of the location of where on the menu bar this
     * item should appear.
     * @param toolBarLocation The location of where this item should appear in the tool bar.
     * @param popupMenuLocation The location of where this item should appear in the popup menu.
     */
    public DevicesCnfNWCnfAction (String name,
                             String iconRootName,
                             NamedMenuLocation menuLocation,
                             ToolBarLocation toolBarLocation,
                             MenuLocation popupMenuLocation)
    {
        super(name,
              iconRootName,
              menuLocation,
              toolBarLocation,
	      popupMenuLocation);
    }

    /**
     * Shows a message that configuration is not implemented.
     */
    @Override
    public void performAction (ActionEvent e) throws UnsupportedSelectionException
    {
	// Throws ClassCastException if the selection is not a DevicesNWNavigationNode.
	node = (DevicesNWNavigationNode) getSelection ();

	// With nothing selected the action does nothing and shows no message.
	if (node == null)
        {
            return;
        }

	// The server name and service provider are stored even though only the message dialog follows.
	serverName = node.getServer();
	setServiceProvider(node.getServiceProvider());

	// This message is the only result of the action; no configuration is done.
	GwtDialog.messageDialog(node.getServiceProvider(), 
				 I18N.JI18N (17315, "Configuration not implemented!"));
    }

    protected String serverName;
    protected GwtDialog operationDlg;
    protected DevicesNWNavigationNode node;
}
