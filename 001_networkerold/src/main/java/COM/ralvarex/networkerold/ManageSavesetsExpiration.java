/*
 * Abstract menu and toolbar action that opens the save-set expiration dialog for whatever rows a
 * subclass supplies through getSelected, handing them to ChangeSavesetsExpirationAction without a
 * parent view, so no refresh follows a change.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;

import java.awt.event.ActionEvent;

/**
* This is the "Manage Saveset Expiration" action.
*/

public abstract class ManageSavesetsExpiration extends BasicAction
{
    protected NetWorkerResourceNode selNode;
    private COM.ralvarex.gst.GtAttrList[] selected = null;

    public ManageSavesetsExpiration(String name,
                            String iconRootName,
                            NamedMenuLocation menuLocation,
                            ToolBarLocation toolBarLocation,
                            MenuLocation popupMenuLocation)
    {
        super(name,iconRootName,menuLocation,toolBarLocation,popupMenuLocation);
    }

    public boolean hasEllipsis()
    {
        return true;
    }

    public void performAction(ActionEvent e)
    {
        selected = getSelected();
        // With no rows selected, the action returns without opening a dialog or showing a message.
        if ((selected == null) ||(selected.length == 0)) {
            return;
        }
        try {
            // The null parent dialog means gtActionPerformed skips its refresh step.
            ChangeSavesetsExpirationAction changeExp = new ChangeSavesetsExpirationAction(getServiceProvider(),
                                                                                          null,
                                                                                          selected);
            changeExp.performAction(null);
        } catch (Exception ex) {
            GwtDialog.exceptionDialog(getServiceProvider(), ex);
        }
    }

    /**
     * Subclasses give the rows to change; null or empty means nothing is done.
     */
    abstract protected GtAttrList[] getSelected();
}
