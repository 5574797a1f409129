package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerUtil;
import COM.ralvarex.networkerold.remote.RemoteCommunicationApiImpl;
import COM.ralvarex.util.I18N;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wizard page that collects the NDMP user name and password and, on flip forward, queries
 * NetWorker for NDMP backup types and host info, handing them to the backup options page.
 */
@SuppressWarnings("serial")
public class ClientConfigNDMPCredentialsPage extends ClientConfigCommonPage {

    /**
     * The client name used for the last NDMP query. On flip forward from this page, we compare with this value to see if we need
     * to do NetWorker query for NDMP parameters such as Backup Options, Display Info/header Info, Array properties or not. TO avoid redundant
     * queries if nothing changed from last time.
     */
    private String clientName;
    /**
     * User name and password used for the last successful query; both are reset to null when the
     * query fails, so the next flip forward always queries again.
     */
    private String username;
    private String password;

    public ClientConfigNDMPCredentialsPage(ClientConfigWizard wizardObj) {
        super(wizardObj);
    }

    @Override
    public boolean init(GtObject obj) {
        return true;
    }

    @Override
    public boolean preProcessPage(GtActionEvent e) {
        // Only when editing an existing client are the stored remote user and password copied into
        // the fields; a null value leaves the field as it is.
        if (!configWizard.create && (configWizard.defaultValues != null)) {
            GtValue value = configWizard.defaultValues.getSingleValueForAttr("remote user");
            setTextInComponent("ndmp_username", "wizard_base.ndmp_username", value);

            value = configWizard.defaultValues.getSingleValueForAttr("password");
            setTextInComponent("ndmp_password", "wizard_base.ndmp_password", value);

        }

        // Runs the same validation as processPage so the Next button state matches the prefilled
        // fields.
        return processPage(e);
    }

    @Override
    public boolean processPage(GtActionEvent e) {
        // Always try to enable and disable as need so that GWT handles the disabling!
        String username = getNDMPUserName();
        String password = getNDMPPassword();
        // Next is enabled only when both fields hold a non-empty value; getTextFromComponent
        // returns "" rather than null when a field is missing.
        if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
            configWizard.getWizard().enableWizardButton(GwtWizard.NEXT_BUTTON);
        } else {
            configWizard.getWizard().disableWizardButton(GwtWizard.NEXT_BUTTON);
        }
        return true;
    }

    @Override
    public boolean postProcessPage(GtActionEvent e) {

        // Flip forward from this page. Check whether a fresh NetWorker query is required to get NDMP params
        if (!isQueryRequired()) {
            // The next page is looked up through the wizard's page index, so this relies on
            // getNextPage pointing into commonPages.
            ClientConfigCommonPage nextPage = configWizard.commonPages[configWizard.getWizard().getNextPage()];
            // No new query was run, so reset the next page attribute
            // "dataModified" to false so that the Display Names in the Next page Table Component of the wizard will
            // not be
            // overridden by default Display Names kept in Back end Network Worker
            if (nextPage instanceof ClientConfigNDMPBackupOptionsPage) {
                ClientConfigNDMPBackupOptionsPage page = (ClientConfigNDMPBackupOptionsPage) nextPage;
                page.setDataModified(false);
            }
            // Same/original client name as the one for which Backup Options were collected (i.e customized). Avoiding
            // redundant NetWorker query.
            return true;
        }

        // Remember the values used for this query so isQueryRequired can skip it on a later flip
        // forward with the same inputs.
        clientName = getNDMPClientName();
        username = getNDMPUserName();
        password = getNDMPPassword();

        RapResourceNode node = configWizard.getSelectedNode();
        // The connection is always closed in the finally block, whether the queries succeed or
        // throw.
        RemoteCommunicationApiImpl remoteComm = new RemoteCommunicationApiImpl(node.getServiceProvider(), node.getServiceProvider().getCurrentServer(), "nsrfsra"); // $NON-NLS-1$

        remoteComm.setNDMPParams(clientName, username, password);

        GtObjectList backupTypeResult = null;
        GtObjectList hostInfoResult = null;
        try {
            backupTypeResult = NetWorkerUtil.queryForNDMPBackupType(remoteComm, node);
            hostInfoResult = NetWorkerUtil.queryForNDMPServerAndHostInfo(remoteComm, node);
        } catch (Exception exp) {
            // Clearing the remembered credentials forces a fresh query on the next attempt;
            // returning false keeps the wizard on this page.
            username = null;
            password = null;
            GwtDialog.exceptionDialog(remoteComm.getServiceProvider(), exp);
            return false;
        } finally {
            remoteComm.closeConnection();
        }

        // Application Information property may be present other than Linux/Windows flex client.
        // So finding such value list to see whether its present or not.
        // Same for NDMP Array value.
        GtValueList vl = null;
        // defaultValues is dereferenced here without a null check, unlike preProcessPage, so it
        // must be set once a query has run.
        GtAttr appInfoAttr = configWizard.defaultValues.getAttr("application information"); //$NON-NLS-1$
        if ((appInfoAttr != null) && (appInfoAttr.getValueList() != null) && (appInfoAttr.getValueList().size() > 0)) {
            vl = appInfoAttr.getValueList();
        }

        GtAttr ndmpArrayNameAttr = configWizard.defaultValues.getAttr("NDMP array name");
        // Results go to the next page before the wizard stores the parameters below.
        saveResults(backupTypeResult, hostInfoResult, vl, ndmpArrayNameAttr);

        // Keep the values used for the query on the wizard for later pages.
        configWizard.setNDMPParams(clientName, username, password);

        return true;
    }

    /** Returns true if the client name, user name or password changed since the last query. */
    private boolean isQueryRequired() {
        // If Client name, User name and Password not changed, then they don't want any fresh query. Skip.
        if (getNDMPClientName().equals(clientName) &&
            getNDMPUserName().equals(username) &&
            getNDMPPassword().equals(password)) {
            // getNDMPUserName and getNDMPPassword never return null, so the stored fields may be
            // null without breaking these equals calls; a null stored value always compares
            // unequal and forces a query.
            return false;
        }

        return true;
    }

    @Override
    public boolean getUserConfirmation() {
        return false;
    }

    @Override
    public String getReviewContents() {
        StringBuffer results = new StringBuffer();
        addReviewItem(results, I18N.JI18N(3194, "User"), getNDMPUserName());
        // The password is always masked in the review, whatever its length.
        addReviewItem(results, I18N.JI18N(16506, "Password"), "***");

        return results.toString();
    }

    @Override
    public GtAttrList getPageAttrs() {
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("remote user", new GtValue(getNDMPUserName())));
        al.addAttr(new GtAttr("password", new GtValue(getNDMPPassword())));

        return al;
    }

    private String getNDMPClientName() {
        return configWizard.getClientName();
    }

    private String getNDMPUserName() {
        String userName = getTextFromComponent("ndmp_username", "wizard_base.ndmp_username");
        return userName;
    }

    private String getNDMPPassword() {
        String password = getTextFromComponent("ndmp_password", "wizard_base.ndmp_password");
        return password;
    }

    /**
     * Pushes query results onto the next page only if it is the backup options page; any other
     * next page receives nothing.
     */
    private void saveResults(GtObjectList backupTypeInfo, GtObjectList hostInfo, GtValueList appInfoProperties, GtAttr attrArrayName) {

        // The next page is expected to be the backup options page.
        ClientConfigCommonPage nextPage = configWizard.commonPages[configWizard.getWizard().getNextPage()];

        // Whenever query for any kind of NDMP server parameters is invoked, as a side effect we set the dataModified
        // parameter of
        // Client Configuration Table View, so that the displayednames there won't be set.
        // If dataModified is not set there, then the default display Header names populated in
        // ClientConfigNDMPBackupOptionsPage.java
        // never comes into the wizard pages. And the customized display names specified by the user is
        // lost.
        if (nextPage instanceof ClientConfigNDMPBackupOptionsPage) {

            ClientConfigNDMPBackupOptionsPage page = (ClientConfigNDMPBackupOptionsPage) nextPage;
            // Only the first object of the host info list is read; an empty list would throw here.
            if (hostInfo != null) {
                // There will be only one complex GT Object in the return list.
                // That will contain Vendor attributes as simple GT Attributes
                GtAttrList attributes = ((GtObject) hostInfo.get(0)).getAttrList();

                // Now set it on backup options page.
                page.setVendorAttributes(attributes);
            }

            if (backupTypeInfo != null) {
                // Map each backup type name to the list of its env variables.
                Map<GtValue, List<GtValue>> backupTypeMap = new HashMap<GtValue, List<GtValue>>();

                // Rows sharing a name are grouped, e.g. two rows named "dump" with env variables A
                // and B give "dump" -> [A, B], in query order.
                for (Iterator<GtObject> objects = backupTypeInfo.iterator(); objects.hasNext();) {
                    GtAttrList attrList = objects.next().getAttrList();

                    // For each of them extract name and env_variable properties
                    GtValue backupType = attrList.getSingleValueForAttr("name");
                    GtValue envVariable = attrList.getSingleValueForAttr("env_variable");

                    // A missing name gives a null key, which HashMap accepts, so such rows are
                    // grouped under null.
                    if (!backupTypeMap.containsKey(backupType)) {
                        backupTypeMap.put(backupType, new ArrayList<GtValue>());
                    }

                    backupTypeMap.get(backupType).add(envVariable);
                }

                page.setNDMPBackupTypes(backupTypeMap);
            }

            if (attrArrayName != null) {
                GtValueList valueList = attrArrayName.getValueList();
                if (valueList != null) {
                    // Only the first array name is used; an empty value list would fail at
                    // valueAt(0).
                    String arrayName = valueList.valueAt(0).getStringValue();
                    page.setNDMPArrayName(arrayName);
                }
            }

            // Hand the app information properties on to the next Backup options page.
            page.setAppInfoProperties(appInfoProperties);

            // Mark the page so that the display Header names populated from Query are retained
            page.setDataModified(true);
        }
    }

    private void setTextInComponent(String propertyName, String compName, GtValue value) {

        if (value != null) {
            // The panel expects the value nested as wizard_base -> propertyName -> value.
            GtAttr wrapper = new GtAttr("wizard_base", new GtValue(new GtAttr(propertyName, value)));

            configWizard.getWizard().getPanel().setAttr(compName, wrapper);
        }
    }

    private String getTextFromComponent(String propertyName, String compName) {
        // Defaults to an empty string so callers can call equals and isEmpty without null checks.
        String value = ""; //$NON-NLS-1$
        GtAttr attr = configWizard.getWizard().getPanel().getAttr(compName);
        if (attr != null) {
            // Assumes the component attribute holds at least one value wrapping an attribute list.
            attr = attr.getValueList().valueAt(0).getAttrListValue().getAttr(propertyName);
            if (attr != null) {
                GtValueList valueList = attr.getValueList();
                if (valueList != null) {
                    GtValue gtValue = valueList.getFirstValue();
                    if (gtValue != null) {
                        value = gtValue.getStringValue();
                    }
                }
            }
        }
        return value;
    }
}
