/*
 * Mounts a volume on the selected device. For the mount command, launchMountDialog checks the
 * device's media family: a non-cloud device is mounted at once with no label. A cloud device first
 * has its volume list fetched from the server for its remote user location. One found volume is
 * mounted directly; several open a dialog whose OK handler mounts the chosen one. volumeDomain and
 * mountDlg are reset at each launch and decide where doMountOperation takes the label from.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class DevicesNWDeviceMountAction extends DevicesNWDeviceAction implements GtActionListener
{
    public static final String ERR_NO_MEDIA_FAMILY = I18N.JI18N(72449, "Unable to determine the type of device");
    public static final String ERR_NO_CLOUD_VOL = I18N.JI18N(73190, "Could not find any cloud volume to mount");

    // volume domain for this device
    private GtValueList volumeDomain;

    // The mount dialog - needed to display information while processing
    private GwtDialog mountDlg;

    // cloud device 
    private boolean cloudDevice = false;

    /**
     * DevicesNWDeviceMountAction constructor
     * @param name
     * @param iconRootName 
     * @param menuLocation 
     * @param toolBarLocation
     * @param popupMenuLocation
     */
    public DevicesNWDeviceMountAction(String name, 
                                      String iconRootName, 
                                      NamedMenuLocation menuLocation,
                                      ToolBarLocation toolBarLocation,
                                      MenuLocation popupMenuLocation)
    {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    //
    //  BasicAction interface method. If the menu to which this action belongs has
    //  an 'Options' menu, the 'Options' menu always contains a submenu. In this 
    //  case, the action should 'have an ellipsis'(...)
    //
    public boolean hasEllipsis()
    {
        // The mount action never shows an ellipsis.
        boolean retVal = false;

        return retVal;
    }

    //
    // Method performing the mount operation
    // <br>in:  n/a
    // <br>out: true if the operation was started
    //
    private boolean doMountOperation() throws Exception
    {
        boolean result = false;
        String volumeLabel = null;

        // The label comes from one of three places: no domain (non-cloud) gives a null label; an
        // open dialog gives the user's choice; otherwise the only entry of the domain is used.
        // Example: a domain of ["v1"] with no dialog mounts "v1".
        if (this.volumeDomain != null)
        {
            if (this.mountDlg != null)
            {
                GtAttrList attributes = this.mountDlg.getPanel().getObject().getAttrList();
                volumeLabel = attributes.getSingleValueForAttr("volume_label").getStringValue();
            } 
            else
            {
                volumeLabel = ((GtValue)this.volumeDomain.elementAt(0)).getStringValue();
            }
        }

        // Refreshes the details table right after mounting; the result is true whenever no
        // exception is thrown.
        this.doOperation(1L, 0, volumeLabel, null);
        this.node.getPanel().displayObject(this.node.getDetailsInstanceObject());

        result = true;
        return result;
    }

    //
    // Builds the instance data shown in the mount dialog
    //
    public GtObject getMountDlgInstanceData()
    {
        GtObject mountData = new GtObject();
        // Preselects the first volume, so volumeDomain must be non-empty; launchMountDialog calls
        // this only when there is more than one entry.
        mountData.addAttr(new GtAttr("volume_label", 
                                     new GtValue(((GtValue)this.volumeDomain.elementAt(0)).getStringValue())));
        return mountData;
    }

    private void getVolumeDomain()  throws Exception
    {
        // Redraws the table first so getSelectedDevice reflects the device's current state.
        this.node.getPanel().displayObject(this.node.getDetailsInstanceObject(), "table_display", "resnum");
        GtAttrList attributes = this.node.getSelectedDevice();
        if(attributes == null)
        {
            throw new Exception(ERR_INTERNAL_ERROR);
        }


        // The device's remote user serves as the volume location in the server query. A missing
        // attribute, a null value, a null reply or an empty list all end in ERR_NO_CLOUD_VOL.
        GtValue userValue = attributes.getSingleValueForAttr("remote user");

        if (userValue != null)
        {
            String cloudUserName;
            
            if ((cloudUserName = userValue.getStringValue()) != null)
            {
                GtObject query = new GtObject();
                query.addAttr(new GtAttr("server_name", new GtValue(this.serverName)));
                query.addAttr(new GtAttr("volume_location", new GtValue(cloudUserName)));
        
                // Asks the server for the volumes held at that location.
                GtObjectList res = this.getServiceProvider().sendMessage("networker/get_volumes", 
                                                                         query, "networker/get_volumes");
                
                // obtain the volume domain
                if(res != null)
                {
                    this.volumeDomain = new GtValueList();
                    for (int i = 0; i < res.size(); i++)
                    {
                        GtAttrList al = res.objectAt(i).getAttrList();
                        String vol = al.getSingleValueForAttr("name").getStringValue();
                    
                        this.volumeDomain.addValue(new GtValue(vol));
                    }
                }
        
                if(this.volumeDomain == null || this.volumeDomain.size() == 0)
                {
                    throw new Exception(ERR_NO_CLOUD_VOL);
                }
            }
            else
            {
                throw new Exception(ERR_NO_CLOUD_VOL);
            }
        }
        else
        {
            throw new Exception(ERR_NO_CLOUD_VOL);
        }
    }

    //
    // This method pops up the mount dialog UI 
    //
    private void launchMountDialog()
    {
        try
        {
            GtAttrList attributes = this.node.getSelectedDevice();
            // Reset on each launch so doMountOperation can't reuse a domain or dialog left from an
            // earlier mount.
            this.volumeDomain = null;
            this.mountDlg = null;
            this.cloudDevice = false;

            if(attributes == null)
            {
                throw new Exception(ERR_INTERNAL_ERROR);
            }

            GtValue value = attributes.getSingleValueForAttr("media family");
            if (value == null)
            {
                throw new Exception(ERR_NO_MEDIA_FAMILY);
            }

            if(value.getStringValue().equals("cloud"))
            {
                this.cloudDevice = true;
                
                // Get the volume domain list for the device
                this.getVolumeDomain();
                
                // getVolumeDomain guarantees at least one volume, so this splits into several
                // (choose in a dialog) or exactly one (mount directly).
                if(this.volumeDomain != null && this.volumeDomain.size() > 1)
                {
                    GtObject meta = 
                        Util.getGuiMetaObject(DevicesNWDeviceLabelAction.class, 
                                              "/oily/nwadmin/meta", 
                                              "nw_devices_mount");
            
                    GtObject data = this.getMountDlgInstanceData();
                    GtAttr volumeDomainAttr = new GtAttr("domain");
                    volumeDomainAttr.addValueList(this.volumeDomain);
    
                    // add domain to the appropriate attribute
                    NetWorkerUtil.updateMetaForAttribute(meta, "volume_label", volumeDomainAttr);
    
                    // popup the UI 
                    this.mountDlg = new GwtDialog(this.getServiceProvider(),
                                                  (String)this.getValue("Name"),
                                                  false, null, GwtDialog.okcanButtons, 
                                                  GwtDialog.okcanCloseButtons,
                                                  null, GwtDialog.OK_BUTTON, this, meta, data);
                    // The dialog's OK event reaches gtActionPerformed, which mounts the chosen
                    // volume.
                    this.mountDlg.show();
                }
                else
                {
                    this.doMountOperation();
                }
            }
            else
            {
                this.doMountOperation();
            }
                
            
            // Selects the device row again, whether it was mounted directly or a dialog was
            // opened.
            if((attributes != null) && (attributes.getSingleValueForAttr("name") != null))
            {
                GtAttr attr = new GtAttr("name", 
                                         new GtValue(attributes.getSingleValueForAttr("name").getStringValue()));
                this.node.getPanel().setSelection("table_display", attr);
            }
        }
        catch(Exception e)
        {
            GwtDialog.exceptionDialog(this.getServiceProvider(), e);
        }
    }

    //
    // BasicAction interface method. Called when the select button is pressed.
    // @param e AWT action event information
    //
    public void performAction(ActionEvent e)
        throws BasicAction.UnsupportedSelectionException
    {
        super.performAction(e);

        try
        {

            // Only the mount command starts anything; other commands get just the base handling.
            if(e.getActionCommand().equals(NetWorkerConstants.NSRVAL_MNT))
            {
                this.launchMountDialog();
            }
        }
        catch(Exception exception)
        {
            GwtDialog.exceptionDialog(this.getServiceProvider(), exception);
        }
    }

    //
    // Method performing the steps on button pressed in the dialog.
    //
    public void gtActionPerformed(GtActionEvent e)
    {
        String command = e.getCommand();

        if(command.equals(GwtDialog.OK_BUTTON))
        {
            // ok handler
            try
            {
                // doMountOperation reads the choice from mountDlg and refreshes the table itself;
                // the handler then redraws it again.
                if (this.doMountOperation())
                {
                    this.node.getPanel().displayObject(this.node.getDetailsInstanceObject());
                }
            }
            catch(Exception exception)
            {
                GwtDialog.exceptionDialog(this.getServiceProvider(), exception);
                // After the error is shown, the event is cancelled.
                e.cancelEvent();
            }
        }
        else if (command.equals("info_signed_on") || 
                 command.equals("info_signed_off"))
        {
            // Sign-on and sign-off notifications are ignored, and Cancel has no handler, so
            // closing the dialog mounts nothing.
            return;
        }
    }
}
