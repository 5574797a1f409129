/*
 * Relabels the selected device's volume through a dialog. performAction opens the dialog only for
 * the label command, after setupForLabeling has filled the shared fields (old and new label and
 * pool, the cloud flag, the previously-mounted flag and the pool domain). Dialog events arrive in
 * gtActionPerformed. OK runs doLabelOperation, which reads the dialog values back, may ask for
 * confirmation and then calls doOperation. Cancel mounts the old label again if a volume was
 * mounted before. A pool change generates a new label and redisplays the dialog, so
 * setupForLabeling must run before the dialog data and pool domain are read.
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
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class DevicesNWDeviceLabelAction extends DevicesNWDeviceAction implements GtActionListener
{
    public static final String ERR_NO_VOLUME_LABEL = I18N.JI18N(17328, "You must specify a volume label.");
    /**
     * Placeholders {0} to {3} are filled from the array built in doLabelOperation: old label, new
     * label, old pool, new pool; QUESTION_NEW_POOL has no {1} because the label stays the same.
     */
    public static final String QUESTION_NEW_POOL = I18N.JI18N(17329, "You are about to relabel volume {0} and move it from pool {2}" +
                                                              " to pool {3}.\nWould you like to continue?");
    public static final String QUESTION_NEW_LABEL_POOL = I18N.JI18N(17330, "You are about to relabel volume {0}" +
                                                                    " of pool {2} as volume {1} in pool {3}.\nWould you like to continue?");
    public static final String QUESTION_NEW_LABEL = I18N.JI18N(17331, "You are about to relabel volume {0} as {1}.\nWould you like to continue?");
    public static final String QUESTION_RECYCLE = I18N.JI18N(17332, "You are about to recycle volume {0}.\nWould you like to continue?");
    public static final String ERR_NO_MEDIA_FAMILY = I18N.JI18N(72449, "Unable to determine the type of device");
    
    // volume label to be written on label click
    private String volumeLabel;

    // pool to which the volume will belong on label click
    private String volumePool;

    // old label for the same device
    private String oldLabel;

    // old pool for the same device
    private String oldPool;

    // mount after label flag - setting for the label operation
    private boolean mountAfter = false;

    // recycle flag - setting for the label operation
    private boolean manualRecycle = false;
    
    // cloud device operation
    private boolean cloudDevice = false;

    // was the device online before opening the dialog
    private boolean previouslyMounted = false;

    // domain for the volume_pool attr - all the pools available
    private GtAttr poolDomain;

    // The label dialog - needed to display information while processing
    private GwtDialog labelDlg;

    /**
     * DevicesNWDeviceLabelAction constructor
     * @param name 
     * @param iconRootName 
     * @param menuLocation 
     * @param toolBarLocation
     * @param popupMenuLocation
     */
    public DevicesNWDeviceLabelAction(String name, 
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
        boolean retVal = false;
        // compareTo returning 0 means the name equals NSRVAL_LBL exactly, so only the label action
        // gets an ellipsis.
        if(this.getName().compareTo(NetWorkerConstants.NSRVAL_LBL) == 0)
        {
            retVal = true;
        }
        return retVal;
    }

    //
    // Method performing the label operation
    // <br>in:  n/a
    // <br>out: true if the operation was started
    //
    private boolean doLabelOperation() throws Exception
    {
        boolean result = false;
        String question = null;
        String pattern = null;
        // Values are read back from the dialog's panel object, so whatever the user edited
        // overwrites the fields set up before the dialog opened.
        GtAttrList attributes = labelDlg.getPanel().getObject().getAttrList();
        GtValue labelValue = attributes.getSingleValueForAttr("volume_label");
        this.volumeLabel =  labelValue == null ? null : labelValue.getStringValue();

        // Only a missing label is rejected here; any string value, even an empty one, passes this
        // check.
        if (this.volumeLabel == null) {
            throw new Exception(ERR_NO_VOLUME_LABEL);
        }

        // These three attributes are dereferenced directly, so the dialog object must always carry
        // them; getLabelDlgInstanceData supplies all three.
        this.volumePool = attributes.getSingleValueForAttr("volume_pool").getStringValue();
        this.manualRecycle = attributes.getSingleValueForAttr("recycle").getBooleanValue();
        this.mountAfter = attributes.getSingleValueForAttr("mount after label").getBooleanValue();

        Object[] arguments = { this.oldLabel, this.volumeLabel, this.oldPool, this.volumePool };
        
        // Same label and same pool means a recycle, same label and new pool a move, a new label a
        // relabel with or without a pool change. When oldLabel is null (a cloud device, or no
        // label found) no pattern is chosen and no question is asked. Example: old "A" in pool
        // "P", new "B" in pool "P" gives QUESTION_NEW_LABEL, "relabel volume A as B".
        if (this.volumeLabel.equals(this.oldLabel))
        {
            pattern = this.volumePool.equals(this.oldPool) ? QUESTION_RECYCLE : QUESTION_NEW_POOL;
        }
        else if (this.oldLabel != null)
        {
            pattern = this.volumePool.equals(this.oldPool) ? QUESTION_NEW_LABEL : QUESTION_NEW_LABEL_POOL;
        }
        if (pattern != null)
        {
            question = GstMessageFormat.format(pattern, arguments);
        }

        // The || short-circuits, so with no question the operation runs without a dialog; with a
        // question, only a YES answer proceeds and any other answer returns false.
        if (((question == null)
             ||(GwtDialog.questionDialog(this.getServiceProvider(), question).equals(GwtDialog.YES_BUTTON))))
        {

            // The first argument is 4 when mount-after is set and 5 otherwise; the second is 1
            // only for a manual recycle.
            this.doOperation(mountAfter ? 4L : 5L,
                             manualRecycle ? 1L : 0L,
                             volumeLabel,
                             volumePool);

            result = true;
        }
        return result;
    }

    //
    // Builds the instance data shown in the label dialog
    //
    public GtObject getLabelDlgInstanceData()
    {
        // Attribute names here must match the dialog metadata and the names read back in
        // doLabelOperation. The object is built from the current fields, both when the dialog
        // opens and after a pool change.
        GtObject labelData = new GtObject();
        labelData.addAttr(new GtAttr("name", new GtValue(this.deviceName)));
        labelData.addAttr(new GtAttr("volume_pool", new GtValue(this.volumePool)));
        labelData.addAttr(new GtAttr("volume_label", new GtValue(this.volumeLabel)));
        labelData.addAttr(new GtAttr("recycle", new GtValue(this.manualRecycle)));
        labelData.addAttr(new GtAttr("mount after label", new GtValue(this.mountAfter)));

        return labelData;
    }

    /**
     * Null until setupForLabeling has run; launchLabelDialog calls it only after that.
     */
    public GtAttr getPoolDomain()
    {
        return this.poolDomain;
    }

    //
    // This method pops up the label dialog UI.
    //
    private void launchLabelDialog()
    {
        try
        {
            // Must come first: it fills the fields and the pool domain that the metadata and
            // instance data below are built from.
            this.setupForLabeling();
            GtObject meta = 
                Util.getGuiMetaObject(DevicesNWDeviceLabelAction.class, 
                                      "/oily/nwadmin/meta", 
                                      "nw_devices_label");
            
            // add domain to the appropriate attribute
            NetWorkerUtil.updateMetaForAttribute(meta, "volume_pool", this.getPoolDomain());
            GtObject data = this.getLabelDlgInstanceData();
            String title;
            
            // popup the UI 
            if(this.cloudDevice)
            {
                title = I18N.JI18N(72458, "Create new cloud volume");
            }
            else
            {
                title = (String)this.getValue("Name");
            }
            // Passing this as the listener routes the dialog's button and field events to
            // gtActionPerformed. The dialog is kept in labelDlg so doLabelOperation and the
            // pool-change handler can read and redraw its panel.
            labelDlg = new GwtDialog(this.getServiceProvider(),
                                     title,
                                     false, null, GwtDialog.okcanButtons, 
                                     GwtDialog.okcanCloseButtons,
                                     null, GwtDialog.OK_BUTTON, this, meta, data);
            labelDlg.show();
        }
        catch(Exception e)
        {
            // A failure in setup or metadata loading is reported here, and no dialog is shown.
            GwtDialog.exceptionDialog(this.getServiceProvider(), e);
        }
    }
    
    //
    // This method prepares all the informaion required for the label UI
    //
    private void setupForLabeling()  throws Exception
    {

        GtAttrList attributes = this.node.getSelectedDevice();
        // Clears the label, pool and cloud state so values from an earlier labeling don't carry
        // into this dialog.
        this.oldLabel = null;
        this.volumePool = null;
        this.volumeLabel = null;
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
        // Cloud devices skip the device query below, so oldLabel stays null and doLabelOperation
        // asks no question.
        if(value.getStringValue().equals("cloud"))
        {
            this.cloudDevice = true;
        }
        
        // check whether device is previously mounted
        this.previouslyMounted = false;
        // A non-null volume name means a volume is mounted now; the Cancel handler uses this to
        // mount the old label again.
        value = attributes.getSingleValueForAttr("volume name");
        if(value != null && value.getStringValue() != null)
        {
            this.previouslyMounted = true;
        }

        if(!this.cloudDevice)
        {
            // first set focus on the proper device
            this.doOperation(3L, 0, null, null);
            // The device name is captured before the table is redisplayed, so the same row can be
            // selected again afterwards.
            GtAttr attr = new GtAttr("name", new GtValue(attributes.getSingleValueForAttr("name").getStringValue()));
            // Data Domain nodes redraw through the node and then get an explicit row selection;
            // other nodes redraw only through their panel.
            if (this.node instanceof DevicesNWDataDomainNode)
            {
                this.node.displayObject(this.node.getDetailsInstanceObject(), "table_display", "resnum");
                this.node.getPanel().setSelection("table_display", attr);
            }
            else
            {
                this.node.getPanel().displayObject(this.node.getDetailsInstanceObject(), "table_display", "resnum");
            }
    
            // get information about the device itself
            attributes = this.node.getSelectedDevice();
            if(attributes == null)
            {
                throw new Exception(ERR_INTERNAL_ERROR);
            }
    
            // information about the old label and pool to be used for the dialog
            value = attributes.getSingleValueForAttr("volume label");
            if (value != null)
            {
                this.oldLabel = value.getStringValue();
            }
            // The dialog starts with the current label and pool, while oldLabel and oldPool keep
            // them for comparison in doLabelOperation.
            this.volumeLabel = this.oldLabel;
    
            // information about the old pool and pool to be used for the dialog
            value = attributes.getSingleValueForAttr("volume pool");
            if (value != null)
            {
                this.volumePool = value.getStringValue();
            }
            this.oldPool = this.volumePool;
        }
    
        // set the default pool and label - if no info is available
        if (this.volumePool == null)
        {
            this.volumePool = "Default";
        }
        if (this.volumeLabel == null)
        {
            this.volumeLabel = DevicesNWUtil.getNextLabelForPool(this.getServiceProvider(), 
                                                                 this.serverName, 
                                                                 this.volumePool);
        }
        
        // obtain the pool list - the GtAttr to keep the volume pool domain
        GtValueList poolList = new GtValueList();

        // The pool domain is built from the names of the server's NSR pool resources; a null
        // result leaves the domain empty.
        GtObjectList res = NetWorkerUtil.getResourceNames(this.getServiceProvider(), 
                                                          this.serverName, 
                                                          "NSR pool");
        if(res != null)
        {
            for (int i = 0; i < res.size(); i++)
            {
                GtAttrList al = res.objectAt(i).getAttrList();
                String pool = al.getSingleValueForAttr("name").getStringValue();

                poolList.addValue(new GtValue(pool));
            }
        }
        this.poolDomain = new GtAttr("domain");
        this.poolDomain.addValueList(poolList);
        // Each opening starts with recycle off and mount-after on, whatever the previous dialog
        // held.
        this.manualRecycle = false;
        this.mountAfter = true;
    }

    //
    // BasicAction interface method. Called when the select button is pressed.
    // @param e AWT action event information
    //
    public void performAction(ActionEvent e)
        throws BasicAction.UnsupportedSelectionException
    {
        // The base action handling runs first; only the label command then opens the dialog.
        super.performAction(e);

        try
        {

            if(e.getActionCommand().equals(NetWorkerConstants.NSRVAL_LBL))
            {
                this.launchLabelDialog();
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
                // The selection is captured before labeling so the same device row can be selected
                // again after the details table is redrawn.
                GtAttrList attributes =  this.node.getSelectedDevice();

                // When the user declines the confirmation, nothing is refreshed.
                if (this.doLabelOperation())
                {
                    this.node.getPanel().displayObject(this.node.getDetailsInstanceObject());
                    if((attributes != null) && (attributes.getSingleValueForAttr("name") != null))
                    {
                        GtAttr attr = new GtAttr("name", 
                                                 new GtValue(attributes.getSingleValueForAttr("name").getStringValue()));
                        this.node.getPanel().setSelection("table_display", attr);
                    }

                }
            }
            catch(Exception exception)
            {
                GwtDialog.exceptionDialog(this.getServiceProvider(), exception);
                // After the error is shown, the event is cancelled.
                e.cancelEvent();
            }
        }
        else if (command.equals(GwtDialog.CANCEL_BUTTON))
        {
            // cancel handler in the case the volume is in the online state
            if (previouslyMounted)
            {
                try
                {
                    GtAttrList attributes = this.node.getSelectedDevice();
                    // This mounts the old label again, the same doOperation call the mount action
                    // uses, so a device that was mounted before the dialog opened is restored when
                    // the user cancels.
                    this.doOperation(1L, 0, this.oldLabel, null);

                    this.node.getPanel().displayObject(this.node.getDetailsInstanceObject(), 
                                                       "table_display", "resnum");
                    if((attributes != null) && (attributes.getSingleValueForAttr("name") != null))
                    {
                        GtAttr attr = new GtAttr("name", 
                                                 new GtValue(attributes.getSingleValueForAttr("name").getStringValue()));
                        this.node.getPanel().setSelection("table_display", attr);
                    }
                }
                catch (Exception exception)
                {
                    GwtDialog.exceptionDialog(this.getServiceProvider(), exception);
                }
            }
        }
        else if (command.equals("info_signed_on") || 
                 command.equals("info_signed_off"))
        {
            // Sign-on and sign-off notifications need no handling.
            return;
        }
        else if (e.getName().equals("volume_pool") && command.equals("selectionChanged"))
        {
            // volume pool changed - recompute the new volume label
            this.volumePool = e.getData().toString();
            try
            {
                // If label generation fails, the error is shown and the previous label stays; the
                // dialog is redrawn below either way.
                this.volumeLabel = DevicesNWUtil.getNextLabelForPool(this.getServiceProvider(), 
                                                                     this.serverName, 
                                                                     this.volumePool);
            }
            catch(Exception exception)
            {
                GwtDialog.exceptionDialog(this.getServiceProvider(), exception);
            }
            // Redrawing from the fields also resets recycle and mount-after on screen, which is
            // why the toggles below keep those fields in step with the checkboxes.
            this.labelDlg.getPanel().displayObject(this.getLabelDlgInstanceData());
        }
        else if (e.getName().equals("recycle"))
        {
            // Each event flips the flag, so the field follows the checkbox only if every click
            // sends exactly one event.
            this.manualRecycle = !this.manualRecycle;
        }
        else if (e.getName().equals("mount after label"))
        {
            this.mountAfter = !this.mountAfter;
        }

    }
}
