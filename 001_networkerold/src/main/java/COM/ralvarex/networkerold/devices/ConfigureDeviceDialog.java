package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

/**
    This class provides a base implemenation for the device
    configuration dialog.
    It contains code for helping the user select all or
    none of the nodes that need to be configured.

**/
public
abstract class ConfigureDeviceDialog extends GwtDialog {
    ////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////

    /**
        name for the button used for starting the configuration action.
    **/
    public static final String START_CONF_BUTTON =
        NetWorkerConstants.GTV_START_CONFIGURATION_BTN_NAME;

    /**
        Button name for the configure button.
    **/
    public static final String CONFIGURE = I18N.JI18N(16425, "Configure");
    public static final String CHK_ALL_BTTN =
        I18N.JI18N(17287, "Check All");
    public static final String CLR_ALL_BTTN =
        I18N.JI18N(17288, "Clear All");
    public static final String RECONFIGURE =
        I18N.JI18N(17289, "Re-configure");

    ////////////////////////////////////////////////////////////////////////////
    // instance vars
    ////////////////////////////////////////////////////////////////////////////

    protected GtObject m_instance;
    protected GtObject m_origInstance;
    protected ServiceProvider m_provider;

    ////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////

    /**
        create a new instance of ConfigureDeviceDialog
    **/
    protected
    ConfigureDeviceDialog(
        ServiceProvider p_provider,     // used for message passing
        String p_title,                 // the title of the dialog
        boolean modal,                  // whether modal or not
        GtObject meta,                  // meta data
        GtObject instance               // instance
    ) {
        // construct the object.
        super(
            p_provider,
            p_title,
            modal,
            null, //icon,
            buttons,
            closeButtons, // event buttons
            null,       // disable buttons
            CANCEL_BUTTON,      // action to take when closing
            makeCallback(), // listener to notify of event,
            meta,
            instance,
            null,
            null,
            true,
            null,
            null);

        // set the dialog for the callback (it was created before
        // this super class construct was called).
        ((DialogCallback)callback).dialog = this;

        // saves the provider and the instance, and keeps a clone
        // of the instance.
        m_provider = p_provider;
        m_instance = instance;
        if (instance != null) {
            // The clone is the snapshot that Reset restores; if the dialog is built with a null
            // instance it stays null, and a later Reset would then fail on it.
            m_origInstance = (GtObject)instance.clone();
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Constants for use in creating this dialog.
    // for the start configuration button and the cancel button
    /////////////////////////////////////////////////////////////////////
    private static String[] buttons     = new String[2];
    static {
        buttons[0] = START_CONF_BUTTON;
        buttons[1] = CANCEL_BUTTON;
    }
    // will cause this dialog to close.
    private static String[] closeButtons= new String[1];
    static {
        closeButtons[0] = CANCEL_BUTTON;
    }

    /**
        Method used by derived ConfigDialogs to make the callback used
        with this super class.
    **/
    protected static DialogCallback
    makeCallback() {
        return new DialogCallback();
    }

    /**
        The callback owned by this dialog; handles the
        user's interaction for the buttons.
    **/
    protected static class
    DialogCallback
    implements GtActionListener {
        /**
         * This is set by the dialog's constructor right after the super call; before that it is
         * null, so events must not arrive until construction has finished.
         */
        ConfigureDeviceDialog dialog;

        public void
        gtActionPerformed(GtActionEvent p_event) {
            String l_command = p_event.getCommand();
            String l_srcName = p_event.getName();

            // Both the command and the source name must match, so that an event from another
            // component with the same command text does not trigger this action.
            if (l_command.equals(CLR_ALL_BTTN) &&
                l_srcName.equals(CLR_ALL_BTTN)) {
                dialog.clearAll();
                return;
            }
            if (l_command.equals(CHK_ALL_BTTN) &&
                l_srcName.equals(CHK_ALL_BTTN)) {
                dialog.selectAll();
                return;
            }
            if (l_command.equals(NetWorkerConstants.NSRVAL_RESET) &&
                l_srcName.equals(NetWorkerConstants.NSRVAL_RESET)) {
                // Reset installs a fresh clone rather than the snapshot itself, so later edits
                // never touch m_origInstance and Reset can be used again.
                dialog.m_instance =
                    (GtObject)dialog.m_origInstance.clone();
                dialog.refreshInstance();
                return;
            }
            if (l_command.equals(START_CONF_BUTTON) &&
                l_srcName.equals(START_CONF_BUTTON) ) {
                try {
                    // The dialog is closed only after sendMessage returns normally; if any
                    // exception is thrown, the error is shown and the dialog stays open, so the
                    // user can retry or cancel.
                    dialog.m_provider.sendMessage(
                        dialog.getConfigMessage(),
                        dialog.getConfigData()
                    );
                    dialog.setResult(l_command);
                    dialog.dispose();
                } catch (Exception e) {
                    GwtDialog.exceptionDialog(dialog.m_provider, e);
                }
            }
        }
    }


    /**
        add the Check All, Clear All and Reset buttons to the panel
    **/
    protected static void
    addBttnPanel(
        MetaHelper p_dlgMeta)
    {
        MetaHelper l_bttnPanel = new MetaHelper();
        // The button panel goes at grid position (1,1) inside the dialog's layout.
        l_bttnPanel.setPos(1,1);
        MetaHelper l_currCmpnt = MetaHelper.getButtonHlp(CHK_ALL_BTTN);
        l_bttnPanel.addComponent(
                CHK_ALL_BTTN,
                l_currCmpnt.getMeta());
        l_currCmpnt = MetaHelper.getButtonHlp(CLR_ALL_BTTN);
        l_bttnPanel.addComponent(
                CLR_ALL_BTTN,
                l_currCmpnt.getMeta());
        l_currCmpnt =
            MetaHelper.getButtonHlp(NetWorkerConstants.NSRVAL_RESET);
        l_bttnPanel.addComponent(
                NetWorkerConstants.NSRVAL_RESET,
                l_currCmpnt.getMeta());

        // The three buttons are added as one panel under the name "selection buttons", so they
        // stay grouped in the dialog.
        p_dlgMeta.addComponent("selection buttons", l_bttnPanel.getMeta());
    }

    /**
        sets all of the check boxes on this panel to the p_newVal
    **/
    protected void
    setAll(GtValue p_newVal) {
        GtValueList l_snodeInstances = m_instance.getAttrList()
                .findAttr("table_display")
                .getValueList();
        // Each value in "table_display" is one row with its own attribute list; every attribute
        // whose first value is a boolean gets p_newVal.
        for (int i=0; i<l_snodeInstances.size(); i++) {
            GtAttrList l_snodeInstance =
                ((GtValue)l_snodeInstances.elementAt(i)).getAttrListValue();
            for (int j=0; j<l_snodeInstance.size(); j++) {
                GtAttr l_attr = (GtAttr)l_snodeInstance.elementAt(j);
                // type 5 marks a check box (boolean) value
                if (l_attr.getValueList().getFirstValue().getType()
                    == 5) {
                    // have to create a new attribute in order to set the
                    // value only for this attribute.
                    GtAttr l_newAttr = new GtAttr(l_attr.getName());
                    l_newAttr.addValue(p_newVal);
                    // The new attribute goes into the row's list under the existing name; this is
                    // meant to set the value for this one check box and leave any value object
                    // shared with other rows unchanged.
                    l_snodeInstance.set(j, l_newAttr); // in place: an appended one would be met again
                }
            }
        }
    }
    protected void
    refreshInstance() {
        GtObjectPanel l_panel = getPanel();
        // The old listeners are removed before the object is shown again and re-added after it, so
        // each button event is handled once and not once per refresh.
        l_panel.removeAllGtActionListeners();
        l_panel.displayObject(m_instance);
        this.addListeners();
    }

    /**
        mark all of the selection boxes
    **/
    protected void
    selectAll() {
        setAll(new GtValue(true));
        refreshInstance();
    }
    /**
        unmark all of the selection boxes
    **/
    protected void
    clearAll() {
        setAll(new GtValue(false));
        refreshInstance();
    }

    protected abstract String getConfigMessage();
    protected abstract GtObject getConfigData();
    /**
     * The base version never warns; it always returns false.
     */
    protected static boolean snodeWarn(GtAttrList p_snodeData) {
        return false;
    }

}
