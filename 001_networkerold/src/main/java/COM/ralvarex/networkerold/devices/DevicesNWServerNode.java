/*
 * Provides a NetWorker server navigation node whose child folders, and whose Keystone-only scan
 * and configure actions, depend on the server's version checks. The node also tracks running
 * library operations that ask the user yes/no questions. updateChanged feeds queued or running
 * nsr_opstat objects from "monitoring" responses into validateOpStore, which drops finished
 * operations from a static per-provider store, records each operation's newest sequence number and
 * prompt, and updates or closes the open question dialog. When no dialog is open,
 * handleNextInputRequest picks an operation with an unanswered prompt, and showSupplyInputDialog
 * asks the user and sends the answer to the server; this repeats until no prompt is pending.
 * validateOpStore, handleNextInputRequest and showSupplyInputDialog touch the shared static fields
 * only under the DevicesNWLibraryAction class lock.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerServerNode;
import COM.ralvarex.util.I18N;

import java.util.Enumeration;
import java.util.Hashtable;

public class DevicesNWServerNode extends NetWorkerServerNode {

    /**
     * The question dialog currently open, or null, so at most one is shown at a time across all
     * providers. showSupplyInputDialog sets and clears it, and validateOpStore uses its instNum to
     * update or close it when its operation changes. Guarded by the DevicesNWLibraryAction class
     * lock.
     */
    private static OpStatusDialog opStatusInputDialog = null;
    /**
     * True while a prompt chosen by handleNextInputRequest is being shown. Guarded by the
     * DevicesNWLibraryAction class lock.
     */
    private static boolean promptInProgress = false;
    /**
     * Per provider, maps an operation instance number to its OperationStatusRequest.
     * insertNewOperation adds entries, and validateOpStore removes them once the operation no
     * longer appears as queued or running.
     */
    private static Hashtable<ServiceProvider, Hashtable<Integer, OperationStatusRequest>>
            libraryOpsInstanceStore =
            new Hashtable<ServiceProvider, Hashtable<Integer, OperationStatusRequest>>();

    public DevicesNWServerNode() {
        super();
    }

    public DevicesNWServerNode(RootNavigationNode rn, ServiceProvider sp) {
        super(rn, sp);
    } // end DevicesNWServerNode constructor

    public boolean allowsChildren() {
        return true;
    } // end allowsChildren

    /**
     * The array length comes from the first version check that matches, from 6 down to 2. Slots 0
     * and 1 always hold the library and device folders, and the later checks fill the remaining
     * slots by fixed index.
     */
    public NavigationNode[] buildChildren() {
        NavigationNode children[] = null;
        if (isNW82()) {
            children = new NavigationNode[6];
        } else if (isNW761()) {
            children = new NavigationNode[5];
        } else if (isNewport()) {
            children = new NavigationNode[4];
        } else if (isKeystone()) {
            children = new NavigationNode[3];
        } else {
            children = new NavigationNode[2];
        }

        children[0] = new DevicesNWLibraryFolder(getServer(), getRootNode(), getServiceProvider());
        children[1] = new DevicesNWDeviceFolder(getServer(), getRootNode(), getServiceProvider());

        if (isKeystone()) {
            children[2] =
                    new DevicesCnfNWStorageNodeFolder(getRootNode(), getServiceProvider());
        }

        // On 7.6.1 slot 3 goes to the data domain folder below, so the dedupe folder takes slot 4;
        // otherwise it takes slot 3.
        if (isNewport()) {
            children[isNW761() ? 4 : 3] =
                    new DevicesNWDedupeNodeFolder(getRootNode(), getServiceProvider());
        }

        // The 8.1 data domain folder is checked first, so on a server that passes both checks it
        // gets slot 3 rather than the older folder.
        if (isNW81()) {
            children[3] = new DevicesNWDataDomainFolder81(getRootNode(), getServiceProvider());
        } else if (isNW761()) {
            children[3] = new DevicesNWDataDomainFolder(getRootNode(), getServiceProvider());
        }

        if (isNW82()) {
            children[5] = new DevicesNWNASDeviceFolder(getServer(), getRootNode(), getServiceProvider());
        }

        return children;
    } // end buildChildren

    /**
     * For Keystone the scan and configure action classes are appended after the inherited ones,
     * which keep their order. With 3 inherited classes the result has 5, with scan at index 3 and
     * configure at 4. Other servers get the inherited array unchanged.
     */
    public Class[] getNodeActionClasses() {

        //check if this is Keystone
        Class cltmp[] = super.getNodeActionClasses();
        if (!isKeystone()) {
            return cltmp;
        }

        Class classes[] = new Class[cltmp.length + 2];
        System.arraycopy(cltmp, 0, classes, 0, cltmp.length);

        classes[cltmp.length] = DevicesCnfNWServerActions.ScanServerAction.class;
        classes[cltmp.length + 1] = DevicesCnfNWServerActions.ConfigureServerAction.class;

        return classes;

    } // end getNodeActionClasses


    /**
     * Same extension as getNodeActionClasses, applied to the details view actions.
     */
    public Class[] getDetailsActionClasses() {

        //check if this is Keystone
        Class cltmp[] = super.getDetailsActionClasses();
        if (!isKeystone()) {
            return cltmp;
        }

        Class classes[] = new Class[cltmp.length + 2];
        System.arraycopy(cltmp, 0, classes, 0, cltmp.length);

        classes[cltmp.length] = DevicesCnfNWServerActions.ScanServerAction.class;
        classes[cltmp.length + 1] = DevicesCnfNWServerActions.ConfigureServerAction.class;
        return classes;

    } // end getDetailsActionClasses


    /**
     * Builds the action instances matching getDetailsActionClasses, in the same order, by asking
     * the root node for the details action registered for this node class and each action class.
     */
    public BasicAction[] detailsActionsToEnable() {

        //check if this is Keystone
        BasicAction batmp[] = super.detailsActionsToEnable();
        if (!isKeystone()) {
            return batmp;
        }

        BasicAction actions[] = new BasicAction[batmp.length + 2];
        System.arraycopy(batmp, 0, actions, 0, batmp.length);

        actions[batmp.length] =
                getRootNode().getDetailsActionForNode(this.getClass(),
                                                      DevicesCnfNWServerActions.ScanServerAction.class);


        actions[batmp.length + 1] =
                getRootNode().getDetailsActionForNode(this.getClass(),
                                                      DevicesCnfNWServerActions.ConfigureServerAction.class);


        return actions;

    } // end detailsActionsToEnable


    /**
     * Keystone servers only: from a "monitoring" response, keeps the nsr_opstat objects whose
     * status is Queued or Running and passes them to validateOpStore. Any tracked operation
     * missing from that list, including one now in another status, is treated there as finished.
     */
    public void updateChanged(String key, Object arg) {

        super.updateChanged(key, arg);

        //check if this is Keystone
        if (!isKeystone()) {
            return;
        }

        GtMessageResponse resp = (GtMessageResponse)arg;
        // Missing, empty or non-monitoring updates return here without touching the operation
        // store.
        if (resp == null || resp.responseData == null || resp.responseData.size() <= 0 ||
            !key.equals("monitoring")) {
            return;
        }

        GtValueList statusResources = new GtValueList();
        for (int i = 0; i < resp.responseData.size(); i++) {
            GtObject o = resp.responseData.objectAt(i);
            GtAttrList al = o.getAttrList();
            String type = al.getSingleValueForAttr("data_type").getStringValue();
            if (type.equals("nsr_opstat")) {
                String status = al.getSingleValueForAttr("status").getStringValue();
                if (status.equals("Queued") || status.equals("Running")) {
                    GtValue val = new GtValue(al);
                    statusResources.addValue(val);
                }
            }
        }

        validateOpStore(getServiceProvider(), statusResources);

    } // end updateChanged


    /**
     * Localized label of the third question button; showSupplyInputDialog compares the dialog
     * result against it.
     */
    public static final String IGNORE_BUTTON = I18N.JI18N(36574, "Ignore");
    public static final String DIALOG_CANCLED = "Dialog Cancled";

    /**
     * State kept for one tracked operation. A prompt is due for display when prompt is set, ignore
     * is false and seqNum is greater than promptSeqNum; promptSeqNum is raised to seqNum once that
     * prompt has been shown or answered.
     */
    public static class OperationStatusRequest {
        public int instNum;
        public int seqNum;            // the latest sequence number
        public int promptSeqNum;         // the seqence number of the last prompt input request
        public String prompt;            // prompt to be displayed in the input dialog
        public boolean ignore;           // the user chose to ignore further prompts

        public OperationStatusRequest(int instNum, int seqNum, int promptSeqNum, String prompt) {
            this.instNum = instNum;
            this.seqNum = seqNum;
            this.promptSeqNum = promptSeqNum;
            this.prompt = prompt;
        }
    } // end class OperationStatusRequest

    /**
     * Question dialog tied to one operation instance. validateOpStore sets cancled just before it
     * disposes the dialog, which tells showSupplyInputDialog not to send a reply.
     */
    public static class OpStatusDialog extends GwtDialog {
        public int instNum;
        public boolean cancled;

        public OpStatusDialog(ServiceProvider serviceProvider, String title, String message,
                       String[] buttonLabels, String defaultButtonLabel,
                       GtObject overrideMeta, int instNum) {
            super(serviceProvider, title, true, message, buttonLabels, buttonLabels, null,
                  defaultButtonLabel, null, overrideMeta, null);
            this.instNum = instNum;
        }
    } // end class OpStatusDialog

    /**
     * Creates the provider's table on first use. A new entry starts with sequence 0, prompt
     * sequence 0 and no prompt, so it is not offered for display until validateOpStore records a
     * prompt. Inserting an instance number already present replaces and resets its entry.
     */
    public static synchronized void insertNewOperation(ServiceProvider provider, Integer inst) {
        Hashtable<Integer, OperationStatusRequest> instStore =
            libraryOpsInstanceStore.get(provider);
        if (instStore == null) {
            instStore = new Hashtable<Integer, OperationStatusRequest>();
            libraryOpsInstanceStore.put(provider, instStore);
        }

        OperationStatusRequest osr = new OperationStatusRequest(inst, 0, 0, null);
        instStore.put(inst, osr);
    } // end insertNewOperation

    /**
     * Reconciles the provider's store with the current list of active operations in three steps
     * under the lock. It removes entries no longer listed, copies each listed operation's sequence
     * number and prompt into its entry, and, if no dialog is open, leaves the lock and calls
     * handleNextInputRequest. A missing or empty store returns at once.
     */
    public static void validateOpStore(ServiceProvider provider, GtValueList statusResources) {
        Hashtable instStore = null;
        synchronized (DevicesNWLibraryAction.class) {
            instStore = (Hashtable)libraryOpsInstanceStore.get(provider);
            if (instStore == null || instStore.size() == 0) {
                return;
            }

            Enumeration keys = instStore.keys();
            while (keys.hasMoreElements()) {
                Integer key = (Integer)keys.nextElement();
                boolean found = false;

                if (statusResources != null) {
                    for (int i = 0; i < statusResources.size(); i++) {
                        GtValue val = statusResources.valueAt(i);
                        GtAttrList al = val.getAttrListValue();
                        Integer instNum = getInstanceNumber(al);
                        if (instNum.intValue() == key.intValue()) {
                            found = true;
                        }
                    }
                }

                // An entry is dropped when no active resource carries its instance number. If its
                // question is open, the dialog is flagged and disposed so the pending answer is
                // not sent.
                if (found == false) {
                    //operation done, remove from the store
                    instStore.remove(key);
                    if (opStatusInputDialog != null &&
                        opStatusInputDialog.instNum == key.intValue()) {
                        // operation done, close the input dialog
                        OperationStatusRequest osr =
                            (OperationStatusRequest)instStore.get(key);
                        opStatusInputDialog.cancled = true;
                        opStatusInputDialog.dispose();
                    }
                }
            }

            for (int i = 0; i < statusResources.size(); i++) {
                GtValue val = statusResources.valueAt(i);
                GtAttrList al = val.getAttrListValue();
                Integer instNum = getInstanceNumber(al);
                Integer seqNum = getSequenceNumber(al);

                OperationStatusRequest osr =
                    (OperationStatusRequest)instStore.get(instNum);
                if (osr == null) {
                    continue;
                }

                GtValue userInput = al.getSingleValueForAttr("user_input");
                // No question is pending for this operation, so the prompt is cleared and
                // findNextRequest skips it; an open dialog for it is closed.
                if (userInput == null || userInput.getBooleanValue() == false) {
                    //no user_input is needed or user_input is no
                    osr.seqNum = seqNum.intValue();
                    osr.prompt = null;
                    // cancle the op input dialog if it is on
                    if (opStatusInputDialog != null &&
                        opStatusInputDialog.instNum == osr.instNum) {
                        opStatusInputDialog.cancled = true;
                        opStatusInputDialog.dispose();
                    }
                    continue;
                }

                GtValue prompt = al.getSingleValueForAttr("prompt");
                if (prompt == null) {

                    osr.seqNum = seqNum.intValue();
                    osr.prompt = null;
                } else {
                    osr.seqNum = seqNum.intValue();
                    osr.prompt = prompt.getStringValue();
                    // When the open dialog belongs to this operation and the sequence moved past
                    // the last prompted one, for example from 4 to 6, the dialog text is replaced
                    // and promptSeqNum becomes 6. That way the same prompt is not offered again as
                    // a new request.
                    if (opStatusInputDialog != null &&
                        opStatusInputDialog.instNum == osr.instNum &&
                        osr.seqNum > osr.promptSeqNum) {
                        // promp on the showing input dialog is updated
                        osr.promptSeqNum = osr.seqNum;
                        // update the op input dialog
                        GtAttr attr =
                            new GtAttr("msg", 9);
                        GtAttrList tal = new GtAttrList();
                        tal.addAttr(new GtAttr("text",
                                               new GtValue(osr.prompt)));
                        tal.addAttr(new GtAttr("flags",
                                               new GtValue("force_resize")));
                        GtValue tmpVal = new GtValue(tal);
                        attr.addValue(tmpVal);
                        opStatusInputDialog.updateMeta(attr);
                    }

                }
            }

            // An open dialog is still waiting for the user, and the next prompt is picked after it
            // closes. Otherwise the lock is released before handleNextInputRequest runs, because
            // that method shows a dialog and waits on the user.
            if (opStatusInputDialog != null) {
                return;
            }

        }

        // handle the next input request if any
        handleNextInputRequest(provider);
    } // end validateOpStore

    //returns the first request with a new, not ignored prompt, or null if there is none
    public static OperationStatusRequest findNextRequest(Hashtable instStore) {
        // Iteration follows Hashtable order, not insertion order, so which of several due prompts
        // comes first is unspecified. For example, seqNum 5 with promptSeqNum 3 qualifies, while
        // seqNum 5 with promptSeqNum 5 was already shown. osr is reset to null on each miss, so a
        // full pass without a match returns null.
        Enumeration elem = instStore.elements();
        OperationStatusRequest osr = null;
        for (; elem.hasMoreElements(); ) {
            osr = (OperationStatusRequest)elem.nextElement();
            if (osr != null && osr.prompt != null && !osr.ignore &&
                osr.seqNum > osr.promptSeqNum) {
                break;
            } else {
                osr = null;
            }
        }
        return osr;
    } // end findNextRequest

    /**
     * Shows at most one pending question at a time and returns at once if a prompt is being
     * prepared or a dialog is open. It searches the given provider's store first and then every
     * other provider's. Before leaving the lock it marks the chosen prompt as shown and sets
     * promptInProgress, so a concurrent call cannot pick a prompt while this dialog is being
     * created.
     */
    public static void handleNextInputRequest(ServiceProvider provider) {
        OperationStatusRequest osr = null;
        ServiceProvider currentProvider = provider;
        synchronized (DevicesNWLibraryAction.class) {
            if (promptInProgress || opStatusInputDialog != null) {
                return;
            }
            Hashtable instStore = (Hashtable)libraryOpsInstanceStore.get(provider);
            osr = findNextRequest(instStore);
            if (osr == null) {

                // no requests from the requesting server, need to check the other servers
                Enumeration returnKeys = libraryOpsInstanceStore.keys();
                while (returnKeys.hasMoreElements()) {
                    Object key = returnKeys.nextElement();
                    // Providers are compared by identity; the requesting provider's store was
                    // already searched.
                    if (key == provider) {
                        continue;
                    }
                    instStore = (Hashtable)libraryOpsInstanceStore.get(key);
                    osr = findNextRequest(instStore);
                    if (osr != null) {
                        currentProvider = (ServiceProvider)key;
                        break;
                    }
                }
                // checked all the operations in the instance store, still can't find one
                if (osr == null) {
                    return; // no one waiting for user input
                }
            }

            // Marking the prompt as shown before the dialog opens keeps findNextRequest from
            // returning it again.
            osr.promptSeqNum = osr.seqNum;
            promptInProgress = true;

        }

        // there is one unhandled user input request
        try {
            // Called outside the lock because it waits for the user, and meanwhile validateOpStore
            // needs the lock to update or close this dialog.
            showSupplyInputDialog(currentProvider, osr.prompt, osr.instNum);
        } finally {
            // The finally block clears the flag even if the dialog throws; otherwise every later
            // call would return early and no further prompt would be shown.
            synchronized (DevicesNWLibraryAction.class) {
                promptInProgress = false;
            }
        }

        // Repeats for the provider whose prompt was just handled, so pending prompts are shown one
        // after another until findNextRequest finds none in any store.
        handleNextInputRequest(currentProvider);
    } // end handleNextInputRequest


    /**
     * Asks a Yes/No/Ignore question for operation inst and returns the chosen button label. Unless
     * validateOpStore cancelled the dialog, Yes or No is sent to the server as prompt_yes or
     * prompt_no, and the store entry is then updated from the reply.
     */
    public static String showSupplyInputDialog(ServiceProvider provider, String prompt, int inst) {
        // provider supported operation, collect the user input
        GtObject request = new GtObject();
        String op = null;
        // The instance number goes out as a decimal string, so 7 becomes "7", the form
        // getInstanceNumber decodes.
        request.addAttr(new GtAttr("server_name",
                                   new GtValue(provider.getCurrentServer())));
        // setup the operation instance number
        request.addAttr(new GtAttr("operation instance",
                                   new GtValue(String.valueOf(inst))));

        String[] buttons = new String[3];
        buttons[0] = GwtDialog.YES_BUTTON;
        buttons[1] = GwtDialog.NO_BUTTON;
        buttons[2] = IGNORE_BUTTON;

        OpStatusDialog dialog = new OpStatusDialog(provider, I18N.JI18N(17170, "Question"),
                                                   prompt, buttons, GwtDialog.YES_BUTTON,
                                                   (GtObject)GwtDialog.messageDialogMeta.clone(),
                                                   inst);
        // Published under the lock so validateOpStore can find this dialog by instNum, update its
        // text or close it.
        synchronized (DevicesNWLibraryAction.class) {
            opStatusInputDialog = dialog;
        }

        dialog.show();
        // The result is read right after show() returns.
        String resp = dialog.getResult();
        GtObjectList res = null;
        if (!dialog.cancled && !resp.equals(IGNORE_BUTTON)) {
            if (resp.equals(GwtDialog.YES_BUTTON)) {
                op = "prompt_yes";
            } else if (resp.equals(GwtDialog.NO_BUTTON)) {
                op = "prompt_no";
            } else {
                // Any other result, such as a dialog closed without a button, clears the dialog
                // and returns null without sending a reply or changing the store entry.
                synchronized (DevicesNWLibraryAction.class) {
                    opStatusInputDialog = null;
                }
                return null;
            }
            request.addAttr(new GtAttr("operation",
                                       new GtValue(op)));
            // send the reply to the server
            try {
                res =
                        provider.sendMessage("networker/start_nsr_opstat_operation", request,
                                             "networker/start_nsr_opstat_operation");
            } catch (Exception e) {
                // A failed send is reported to the user; res stays null, so the entry keeps its
                // sequence numbers.
                GwtDialog.exceptionDialog(provider, e);
            }
        }

        synchronized (DevicesNWLibraryAction.class) {
            opStatusInputDialog = null;
            Hashtable<Integer, OperationStatusRequest> instStore =
                (Hashtable)libraryOpsInstanceStore.get(provider);
            OperationStatusRequest osr =
                (OperationStatusRequest)instStore.get(new Integer(inst));
            // Ignore sends nothing and sets ignore, so findNextRequest skips this operation's
            // prompts while validateOpStore keeps tracking its state.
            if (resp.equals(IGNORE_BUTTON)) {
                // the user doesn't want to see this kind of message for
                // the rest of the operation; still need to read the response
                // in case there is any message thereafter
                if (osr != null) {
                    osr.ignore = true;
                }
            }

            // we now use the returned res to set up the instance store
            // osr point to the corresponding instance
            if (res != null && res.size() > 0) {
                // The first object of the reply carries the operation's current instance and
                // sequence. Setting promptSeqNum equal to seqNum keeps the prompt just answered
                // from being shown again.
                GtObject obj = res.objectAt(0);
                if (osr != null) {
                    osr.instNum = getInstanceNumber(obj).intValue();
                    osr.seqNum = getSequenceNumber(obj).intValue();
                    osr.promptSeqNum = osr.seqNum;
                }
            }

        }

        return resp;

    } // end showSupplyInputDialog

    /**
     * Reads the instance number from the object's attribute list through the overload below.
     */
    public static Integer getInstanceNumber(GtObject obj) {
        GtAttrList al = obj.getAttrList();
        return getInstanceNumber(al);
    } // end getInstanceNumber

    /**
     * Decodes "operation instance" with Integer.decode, so "12" gives 12 and "0x10" gives 16. It
     * returns null when the attribute is absent or not a number.
     */
    public static Integer getInstanceNumber(GtAttrList al) {
        Integer inst = null;
        GtValue val = al.getSingleValueForAttr("operation instance");
        if (val != null) {
            try {
                inst = Integer.decode(val.getStringValue());
            } catch (NumberFormatException numberformatexception) {
            }
        }
        return inst;
    } // end getInstanceNumber

    public static Integer getSequenceNumber(GtObject obj) {
        GtAttrList al = obj.getAttrList();
        return getSequenceNumber(al);
    } // end getSequenceNumber

    /**
     * Decodes the text between the first "(" and the first ")" of "resource identifier", so an
     * identifier ending in "(42)" gives 42; non-numeric text gives null.
     */
    public static Integer getSequenceNumber(GtAttrList al) {
        Integer sequenceNumber = null;
        GtValue val = al.getSingleValueForAttr("resource identifier");
        String tmp = val.getStringValue();
        int beginSeqnum = tmp.indexOf("(");
        int endSeqnum = tmp.indexOf(")");
        try {
            sequenceNumber = Integer.decode(tmp.substring(beginSeqnum + 1, endSeqnum));
        } catch (NumberFormatException numberformatexception) {
        }

        return sequenceNumber;
    } // end getSequenceNumber

} // end class DevicesNWServerNode
